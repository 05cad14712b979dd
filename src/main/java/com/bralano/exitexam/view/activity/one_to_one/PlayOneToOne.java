/*
 * Fills the one-to-one battle screen in a single pass. onCreate copies the room code and opponent
 * details from the launching intent into fields, then writes the room code, this player's name and
 * picture from SessionPrefs, and the opponent's name and picture into the layout. Both pictures go
 * through RobotPlayActivity.loadCircleImage.
 */
package com.bralano.exitexam.view.activity.one_to_one;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bralano.exitexam.R;
import com.bralano.exitexam.view.activity.RobotPlayActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import app.ads.SessionPrefs;

/**
 * One-to-one battle screen opened by OneToOneWait on both sides once the host starts the game. It
 * shows the room code and both players, taken from the extras the wait screen passes on.
 */
public class PlayOneToOne extends AppCompatActivity {
    /**
     * Each of these fields holds null when the launching intent has no extra under the matching
     * key.
     */
    String gameId;
    String opponentId;
    String opponentUserId;
    String opponentName;
    String opponentImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_one_to_one);
        setTitle(R.string.one_to_one_battle);

        gameId = getIntent().getStringExtra("gameid");
        opponentId = getIntent().getStringExtra("opponentId");
        opponentUserId = getIntent().getStringExtra("user_id2");
        opponentName = getIntent().getStringExtra("player2Name");
        opponentImage = getIntent().getStringExtra("player2Profile");

        TextView gameCodeText = findViewById(R.id.tvGameCode);
        TextView player1NameText = findViewById(R.id.tv_player1_name);
        TextView player2NameText = findViewById(R.id.tv_player2_name);
        CircleImageView player1Image = findViewById(R.id.imgPlayer1);
        CircleImageView player2Image = findViewById(R.id.imgPlayer2);

        gameCodeText.setText(gameId);
        // This player's own name comes from the session store, not from the intent.
        player1NameText.setText(SessionPrefs.getStringOrNull("name", this));
        player2NameText.setText(opponentName);
        String profile = SessionPrefs.getStringOrNull("profile", this);
        // A null picture value skips the load, so the layout's own image stays in place rather
        // than being handed to the loader.
        if (profile != null) {
            RobotPlayActivity.loadCircleImage(profile, player1Image, this);
        }
        if (opponentImage != null) {
            RobotPlayActivity.loadCircleImage(opponentImage, player2Image, this);
        }
    }
}
