package com.bralano.exitexam.view.activity.battle;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bralano.exitexam.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Group battle screen opened by WaitingRoomActivity for the host and every guest once the host
 * starts the game. It shows the room code and whether this player hosts the room, from the extras
 * the waiting room passes on.
 */
public class MultiPlayerGame extends AppCompatActivity {
    String roomKey;
    String roomId;
    String fromScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_player_game);
        setTitle(R.string.multiplayer_game);

        roomKey = getIntent().getStringExtra("roomKey");
        roomId = getIntent().getStringExtra("roomId");
        fromScreen = getIntent().getStringExtra("from");

        TextView gameCodeText = findViewById(R.id.tvGameCode);
        TextView roleText = findViewById(R.id.tvRole);
        gameCodeText.setText(roomId);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        boolean isHost = user != null && roomKey != null && roomKey.equalsIgnoreCase(user.getUid());
        roleText.setText(isHost ? R.string.you_host : R.string.you_guest);
    }
}
