/*
 * Runs the waiting screen for a one-to-one match, where both players are synchronised through a
 * room node in Firebase Realtime Database. onCreate reads the room key, room id and join type from
 * the intent, builds roomRef under the room node for that id, and treats the signed-in user as
 * host when its uid equals the room key. startWaiting writes the invited player's entry and
 * attaches a value listener on the room and a child listener on its players node. The host sees
 * the room code and a countdown and starts the match by setting the room's started flag; the
 * guest's room listener reacts to that flag, and each side leaves through dialogs that update the
 * room before finishing.
 */
package com.bralano.exitexam.view.activity.one_to_one;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.Room;
import com.bralano.exitexam.view.activity.RobotPlayActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.constants.ApiConstants;
import app.ads.SessionPrefs;
import app.util.MessageToaster;
import app.util.NetworkChecker;

public class OneToOneWait extends AppCompatActivity {
    CircleImageView player1Image;

    CircleImageView player2Image;
    TextView player1NameText;
    TextView player2NameText;
    Activity activity;
    /**
     * roomKey holds the host's uid; comparing it with userId decides the host or guest role
     * everywhere below.
     */
    String roomKey, roomId, userId;
    Toolbar toolbar;
    TextView gameStartText, alertText, gameCodeText, timerText, gameTitleText;
    LinearLayout gameCodeLayout;
    String fromScreen;
    ImageView vsImage;
    /**
     * Set once in onCreate, whereas playerRef is only assigned inside listenToPlayers, so it stays
     * null when no network was available at start.
     */
    DatabaseReference roomRef;
    DatabaseReference playerRef;
    ValueEventListener vsRoomEventListener;
    ChildEventListener vsPlayerEventListener;
    /**
     * Refreshed from the room's joined flag on every room change and required by the start button.
     */
    boolean isOpponentJoined;
    /**
     * The opponent fields start empty and are filled by onChildAdded; startGame passes whatever
     * they hold at that moment as extras.
     */
    String opponentId = "";
    String opponentUserId = "";
    String opponentName = "";
    String opponentImage = "";
    boolean isSearching;
    /**
     * Null until startCountdown runs, which is why cancelCountdown checks for null.
     */
    CountDownTimer countDownTimer;
    String type;

    /**
     * Only closes the dialog for "stay back"; the room and both listeners are left as they were.
     */
    private static void dismissDialog(AlertDialog alertDialog, DialogInterface dialogInterface, int i) {
        alertDialog.dismiss();
    }

    /**
     * The room is updated before listeners are detached and the activity finished, so the changes
     * this exit writes are not delivered back to a closing screen.
     */
    private void leaveRoom(AlertDialog alertDialog, DialogInterface dialogInterface, int i) {
        updateRoomOnExit();
        removeListeners();
        alertDialog.dismiss();
        finish();
    }

    /**
     * Only the host, and only after an opponent has joined, can start; writing the started flag is
     * what the guest's room listener reacts to in order to launch its own game.
     */
    private void onStartGameClick(View view) {
        if (isOpponentJoined && roomKey.equalsIgnoreCase(userId)) {
            roomRef.child(ApiConstants.IS_STARTED).setValue(ApiConstants.VALUE_TRUE);
            startGame();
        }
    }

    /**
     * The clipboard text is the app name, a newline, the share message and the room id joined into
     * one plain-text clip.
     */
    private void onShareCodeClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        String shareLink = getString(R.string.app_name) + "\n"
                + getString(R.string.share_code_msg) + roomId;
        ClipData clip = ClipData.newPlainText("label", shareLink);
        clipboard.setPrimaryClip(clip);
        MessageToaster.showSuccess(getApplication(), ContextCompat.getString(getApplicationContext(), R.string.group_code_copied));
    }

    /**
     * Same exit path as leaving by choice: a host deletes the room, a guest marks its own entry as
     * left.
     */
    private void exitRoomAfterOpponentLeft(AlertDialog alertDialog, DialogInterface dialogInterface, int i) {
        updateRoomOnExit();
        removeListeners();
        alertDialog.dismiss();
        finish();
    }

    /**
     * A guest whose host deactivated the room removes its own player entry instead of flagging it,
     * then detaches both listeners directly; both exist because the room listener that shows this
     * dialog is attached together with the players listener.
     */
    private void onRoomDeactivatedOk(AlertDialog alertDialog, DialogInterface dialogInterface, int i) {
        roomRef.child(ApiConstants.PLAYERS_NODE).child(userId).removeValue();
        playerRef.removeEventListener(vsPlayerEventListener);
        roomRef.removeEventListener(vsRoomEventListener);
        alertDialog.dismiss();
        finish();
    }

    /**
     * Listeners are not detached here; finishing leads to onDestroy, which removes them.
     */
    private void onExitDialogClick(androidx.appcompat.app.AlertDialog dialog, View view) {
        updateRoomOnExit();
        finish();
        dialog.dismiss();
    }

    /**
     * Shown when the countdown expires: the countdown is cancelled first, and the dialog cannot be
     * dismissed except through its exit button.
     */
    private void showJoinAlert() {
        try {
            cancelCountdown();
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.dialog_join_alert, null);
            builder.setView(dialogView);
            TextView exitButton = dialogView.findViewById(R.id.tvExit);
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            exitButton.setOnClickListener(view -> onExitDialogClick(dialog, view));
            // The transparent window background lets the inflated layout supply its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCountdown() {
        timerText.setVisibility(View.VISIBLE);
        // Any earlier timer is cancelled before a new one is created, so only one countdown ticks
        // at a time.
        cancelCountdown();
        countDownTimer = new CountDownTimer(ApiConstants.WAIT_TIME_MILLIS, ApiConstants.COUNTDOWN_INTERVAL_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 9500 ms left shows as "09".
                long seconds = millisUntilFinished / 1000;
                timerText.setText(String.format("%02d", seconds));
            }

            @Override
            public void onFinish() {
                // The countdown ran out with no opponent, so the host is told and leaves through
                // the alert's button, which closes the room.
                showJoinAlert();
            }
        }.start();
    }

    /**
     * A value listener delivers the whole room once on attach and again after every change to any
     * field below it.
     */
    public void listenToRoom() {
        vsRoomEventListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {

            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing room, such as after the host removes it, is ignored here.
                if (dataSnapshot.exists()) {
                    Room qbRoom = dataSnapshot.getValue(Room.class);
                    if (qbRoom != null) {
                        isOpponentJoined = qbRoom.getIsJoined().equalsIgnoreCase(ApiConstants.VALUE_TRUE);
                        // Once the opponent has joined, the timer is hidden and the countdown
                        // stopped so the timeout alert cannot appear.
                        if (isOpponentJoined) {
                            gameStartText.setVisibility(View.VISIBLE);
                            timerText.setVisibility(View.GONE);
                            cancelCountdown();
                        }
                        // For a guest the start text becomes a plain status label; tapping it does
                        // nothing because onStartGameClick requires the host.
                        if (!roomKey.equalsIgnoreCase(userId)) {
                            gameStartText.setVisibility(View.VISIBLE);
                            gameStartText.setBackgroundColor(Color.TRANSPARENT);
                            gameStartText.setTextColor(Color.WHITE);
                            gameStartText.setText(getResources().getString(R.string.game_start_msg));
                            // A missing field on the room makes equalsIgnoreCase throw, which is
                            // caught and printed here.
                            try {
                                if (qbRoom.getIsRoomActive().equalsIgnoreCase(ApiConstants.VALUE_FALSE)) {
                                    showRoomDeactivatedDialog();
                                }
                                if (qbRoom.getIsStarted().equalsIgnoreCase(ApiConstants.VALUE_TRUE)) {
                                    startGame();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Reached when the snapshot exists but cannot be mapped to a Room.
                        MessageToaster.showError(getApplicationContext(), getString(R.string.something_went_wrong));
                    }
                }
            }
        };
        roomRef.addValueEventListener(vsRoomEventListener);
    }

    /**
     * Must run after setContentView and before any code that touches these views.
     */
    public void bindViews() {
        vsImage = findViewById(R.id.imgVs);
        alertText = findViewById(R.id.tvAlert);
        timerText = findViewById(R.id.tvTimer);
        gameCodeText = findViewById(R.id.tvGameCode);
        gameCodeText.setTextColor(Color.WHITE);
        gameStartText = findViewById(R.id.tvGameStart);
        gameTitleText = findViewById(R.id.tvGameTitle);
        gameTitleText.setTextColor(Color.WHITE);
        gameCodeLayout = findViewById(R.id.lytGameCode);
        player1NameText = findViewById(R.id.tv_player1_name);
        player2NameText = findViewById(R.id.tv_player2_name);
        player1Image = findViewById(R.id.imgPlayer1);
        player2Image = findViewById(R.id.imgPlayer2);
    }

    public void startWaiting() {
        // Without a network nothing is written or attached, and the screen shows only local data.
        if (NetworkChecker.isNetworkAvailable(activity)) {
            isSearching = true;
            // An invited player marks the room as joined and adds itself to the players list
            if (type.equals("invite")) {
                Map<String, Object> playerEntry = new HashMap<>();
                playerEntry.put(ApiConstants.UID, userId);
                playerEntry.put(ApiConstants.IMAGE, SessionPrefs.getStringOrNull("profile", activity));
                playerEntry.put(ApiConstants.NAME, SessionPrefs.getStringOrNull("name", activity));
                playerEntry.put(ApiConstants.IS_JOINED, ApiConstants.VALUE_TRUE);
                playerEntry.put(ApiConstants.USER_ID, SessionPrefs.getStringOrNull("userId", activity));
                // The room-level joined flag is what the host's room listener reads to enable the
                // start button.
                roomRef.child(ApiConstants.IS_JOINED).setValue(ApiConstants.VALUE_TRUE);
                // The entry is keyed by uid; the host's onChildAdded reads it to fill in the
                // opponent's name and picture.
                roomRef.child(ApiConstants.PLAYERS_NODE).child(userId).setValue(playerEntry);
            }
            Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in_out);
            vsImage.startAnimation(myAnim);
            listenToRoom();
            listenToPlayers();
        }
    }

    /**
     * Listens to each player entry individually rather than the whole room, so joins and leaves
     * arrive one child at a time.
     */
    public void listenToPlayers() {
        playerRef = roomRef.child(ApiConstants.PLAYERS_NODE);

        vsPlayerEventListener = new ChildEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChild) {
                Room player = dataSnapshot.getValue(Room.class);
                if (player != null) {
                    // Only the opponent's entry matters; a change to the user's own entry is
                    // skipped by comparing uids.
                    if (!userId.equalsIgnoreCase(player.getUID())) {
                        // The leave flag is written by the other side's updateRoomOnExit on a
                        // guest exit.
                        if (player.getIsLeave().equalsIgnoreCase(ApiConstants.VALUE_TRUE)) {
                            showOpponentLeftDialog();
                        }
                    }
                } else {
                    MessageToaster.showError(getApplicationContext(), getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChild) {
                Room player = dataSnapshot.getValue(Room.class);
                if (player != null) {
                    if (!userId.equalsIgnoreCase(player.getUID())) {
                        opponentId = player.getUID();
                        opponentUserId = player.getUserID();
                        opponentName = player.getName();
                        opponentImage = player.getImage();
                        RobotPlayActivity.loadCircleImage(opponentImage, player2Image, activity);
                        player2NameText.setText(player.getName());
                    }
                } else {
                    MessageToaster.showError(getApplicationContext(), getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChild) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Room player = dataSnapshot.getValue(Room.class);
                if (player == null) {
                    MessageToaster.showError(getApplicationContext(), getString(R.string.something_went_wrong));
                }
            }
        };
        playerRef.addChildEventListener(vsPlayerEventListener);
    }

    /**
     * Opponent details captured by onChildAdded travel as extras; finishing takes the waiting
     * screen off the back stack, and onDestroy then stops the timer and listeners.
     */
    public void startGame() {
        isSearching = false;
        Intent intent = new Intent(activity, PlayOneToOne.class).putExtra("gameid", roomId).
                putExtra("opponentId", opponentId).putExtra("user_id2", opponentUserId).
                putExtra("player2Name", opponentName).putExtra("player2Profile", opponentImage);
        startActivity(intent);
        finish();
    }

    public void showLeaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String msg;
        // The host sees a different message because leaving deletes the whole room rather than
        // just its own entry.
        if (roomKey.equals(userId)) {
            msg = getString(R.string.destroy_game_room_msg);
        } else {
            msg = getString(R.string.leave_game_room_msg);
        }
        builder.setMessage(msg);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        // Positive button stays in the room; negative button leaves through leaveRoom.
        builder.setPositiveButton(getString(R.string.stay_back), (dialog, which) -> dismissDialog(alertDialog, dialog, which));
        builder.setNegativeButton(getString(R.string.leave), (dialog, which) -> leaveRoom(alertDialog, dialog, which));
        builder.show();
    }

    public void showOpponentLeftDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.oppentent_leave);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        // The only button exits the room, since the match cannot go on without the opponent.
        builder.setNegativeButton(getString(R.string.ok), (dialog, which) -> exitRoomAfterOpponentLeft(alertDialog, dialog, which));
        builder.show();
    }

    public void removeListeners() {
        // Each listener is removed only if it was attached, since startWaiting skips both when
        // offline.
        if (playerRef != null) {
            playerRef.removeEventListener(vsPlayerEventListener);
        }
        if (vsRoomEventListener != null) {
            roomRef.removeEventListener(vsRoomEventListener);
        }
    }

    public void showRoomDeactivatedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(getString(R.string.room_deactivate_alert));
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> onRoomDeactivatedOk(alertDialog, dialog, which));
        builder.show();
    }

    public void cancelCountdown() {
        // Safe to call before any countdown exists or after it has finished.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    // The host deactivates and deletes the room; a guest only marks itself as having left
    public void updateRoomOnExit() {
        // The inactive flag is written before the room is deleted, so a listening guest can
        // receive the deactivated state and show its dialog before the node disappears.
        if (roomKey.equals(userId)) {
            roomRef.child(ApiConstants.IS_ROOM_ACTIVE).setValue(ApiConstants.VALUE_FALSE);
            roomRef.removeValue();
        } else {
            // A guest touches only its own entry's leave flag, which the host's onChildChanged
            // turns into the opponent-left dialog.
            roomRef.child(ApiConstants.PLAYERS_NODE).child(userId).child(ApiConstants.IS_LEAVE).setValue(ApiConstants.VALUE_TRUE);
        }
    }

    /**
     * Back never closes the screen directly; it always asks first through the leave dialog.
     */
    @Override
    public void onBackPressed() {
        showLeaveDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status bar colour and a visible system UI are set before the layout is inflated.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.main_bg));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        setContentView(R.layout.activity_one_to_one_wait);
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.one_to_one_battle));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Keeps the screen awake while waiting, so the countdown and listeners stay in front of
        // the user.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bindViews();
        // activity must be set before startWaiting, which uses it for the network check and for
        // reading preferences.
        activity = this;
        fromScreen = getIntent().getStringExtra("from");
        roomKey = getIntent().getStringExtra("roomKey");
        roomId = getIntent().getStringExtra("roomId");
        type = getIntent().getStringExtra("type");
        // roomId from the intent must be non-null, because child() rejects a null path.
        roomRef = FirebaseDatabase.getInstance().getReference(ApiConstants.ROOM_NODE).child(roomId);
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Throws at once when no user is signed in, instead of failing later on userId.
        Objects.requireNonNull(firebaseUser);
        userId = firebaseUser.getUid();
        startWaiting();
        // The host gets the start label, the copyable room code and the countdown; a guest has its
        // timer hidden.
        if (roomKey.equalsIgnoreCase(userId)) {
            gameStartText.setText(getString(R.string.lets_start));
            gameCodeLayout.setVisibility(View.VISIBLE);
            gameCodeText.setText(roomId);
            startCountdown();
        } else {
            timerText.setVisibility(View.GONE);
        }
        // Player one is always the local user, loaded from stored session values.
        RobotPlayActivity.loadCircleImage(SessionPrefs.getStringOrNull("profile", activity), player1Image, activity);
        player1NameText.setText(SessionPrefs.getStringOrNull("name", activity));
        gameStartText.setOnClickListener(this::onStartGameClick);
        gameCodeLayout.setOnClickListener(this::onShareCodeClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so a finished screen never shows the join alert.
        cancelCountdown();
        removeListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through the same confirmation as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
