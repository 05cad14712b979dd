/*
 * Runs the waiting room of a multiplayer game that is stored in Firebase Realtime Database under
 * ROOMS_NODE/roomId. onCreate reads the intent extras, joins the room, and attaches two listeners:
 * a value listener on the whole room node and a child listener on its players node, which fills a
 * three-column grid of players. The host (roomKey equal to the signed-in uid) sees the room code,
 * a countdown and a start button that sets the started flag. Guests wait until that same room
 * listener sees the started flag or an inactive room. onDestroy cancels the timer and detaches
 * both listeners.
 */
package com.bralano.exitexam.view.activity.battle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.Room;
import com.bralano.exitexam.view.activity.RobotPlayActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.constants.ApiConstants;
import app.ads.SessionPrefs;
import app.util.MessageToaster;
import app.util.NetworkChecker;

public class WaitingRoomActivity extends AppCompatActivity {

    public Toolbar toolbar;
    TextView timerText;
    TextView gameTitleText;
    TextView gameCodeText;
    TextView gameStartText;
    LinearLayout gameCodeLayout;
    RecyclerView userView;
    TextView alertText;
    DatabaseReference roomRef;
    /**
     * Id of the room's host; each host-or-guest decision compares it with currentUserId.
     */
    String roomKey;
    String roomId;
    String fromScreen;
    String type;
    String currentUserId;
    /**
     * Player entries mirrored from the players node; the same list instance is handed to
     * UserAdapter, so listener edits show after notifyDataSetChanged. Stays null until
     * attachUserListener runs.
     */
    ArrayList<Room> rooms;
    CountDownTimer countDownTimer;
    ChildEventListener childListener;
    /**
     * Set true when joinRoom succeeds and false in startGame.
     */
    boolean inRoom;
    DatabaseReference roomUsersRef;
    ValueEventListener valueListener;
    /**
     * Starts at 1 and is decremented in onChildRemoved.
     */
    int playerCount = 1;
    Activity activity;
    /**
     * Pads a number to two digits for the mm:ss countdown text.
     */
    String timeFormat = "%02d";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.main_bg));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        setContentView(R.layout.activity_waiting_room);

        initViews();

        activity = this;

        // The extras must be read before roomRef is built, because roomId names the room's child
        // node.
        fromScreen = getIntent().getStringExtra("from");
        roomKey = getIntent().getStringExtra("roomKey");
        roomId = getIntent().getStringExtra("roomId");
        type = getIntent().getStringExtra("type");

        roomRef = FirebaseDatabase.getInstance().getReference(ApiConstants.ROOMS_NODE).child(roomId);
        // requireNonNull throws if no user is signed in, so this screen needs an authenticated
        // session.
        currentUserId = Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid();
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.multiplayer_game);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Joining happens before the host check, so the listeners are attached for host and guests
        // alike.
        joinRoom();
        // The host gets the start button, the shareable code and the countdown; guests only get a
        // waiting label and no timer.
        if (roomKey.equalsIgnoreCase(currentUserId)) {
            gameStartText.setText(getString(R.string.lets_start));
            gameCodeLayout.setVisibility(View.VISIBLE);
            gameCodeText.setText(roomId);
            startCountdown();

        } else {
            gameStartText.setText(getString(R.string.wait_for_players));
            timerText.setVisibility(View.GONE);
        }
        gameStartText.setOnClickListener(this::onStartClicked);
        gameCodeLayout.setOnClickListener(this::onCopyCodeClicked);

    }


    private void onStartClicked(View v) {
        // Does nothing until the players listener has filled the list, so an early tap is ignored.
        if (rooms != null && rooms.size() != 0) {
            // At least two joined entries are needed; for example host plus one joined guest gives
            // 2 and passes, while host alone gives 1 and shows the toast.
            if (countJoinedUsers() > 1) {
                // Only the host writes the started flag; guests get that flag through
                // attachRoomListener, which moves them into the game.
                if (roomKey.equalsIgnoreCase(currentUserId)) {
                    roomRef.child(ApiConstants.IS_STARTED).setValue(ApiConstants.VALUE_TRUE);
                    startGame();
                }
            } else {
                MessageToaster.show(this, getString(R.string.minmum_user_join_alert));
            }

        }

    }

    private void onCopyCodeClicked(View v) {

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The copied text is the app name, a newline, the share message and then the room id.
        ClipData clip = ClipData.newPlainText("label", getString(R.string.app_name) + "\n" + getString(R.string.share_code_msg) + roomId);
        clipboard.setPrimaryClip(clip);

        MessageToaster.show(getApplication(), ContextCompat.getString(getApplicationContext(), R.string.group_code_copied));

    }

    /**
     * Runs only when the host's countdown ends. The dialog cannot be cancelled, so the exit button
     * is the only way out, and it closes the room for the guests and the waiting room.
     */
    private void showJoinAlert() {
        try {

            // Stops the timer first so it cannot fire again while the dialog is open.
            cancelTimer();


            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_join_alert, null);
            builder.setView(layout);
            TextView tvExit = layout.findViewById(R.id.tvExit);


            androidx.appcompat.app.AlertDialog dialog = builder.create();
            tvExit.setOnClickListener(v -> onExitClicked(dialog, v));
            // Clears the window background so only the inflated layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // With cancel disabled, back and outside taps do nothing, leaving the exit button as
            // the only way out.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            // Any exception here is printed and no dialog is shown.
            e.printStackTrace();
        }

    }

    private void onExitClicked(androidx.appcompat.app.AlertDialog dialog, View v) {
        // Only the host's countdown leads here, so leaveRoom takes its host branch and marks the
        // room inactive, which guests' room listener reacts to.
        leaveRoom();
        finish();
        dialog.dismiss();
    }

    private void startCountdown() {
        timerText.setVisibility(View.VISIBLE);
        // Cancelling any earlier timer keeps two countdowns from updating the text at once.
        cancelTimer();
        countDownTimer = new CountDownTimer(ApiConstants.WAITING_TIME_MILLIS, ApiConstants.TIMER_INTERVAL_MILLIS) {
            public void onTick(long millisUntilFinished) {
                long millis = millisUntilFinished;

                // Minutes plus leftover seconds; for 95000 ms this gives 1 minute and 95 % 60 = 35
                // seconds, shown as "01:35".
                timerText.setText(String.format(timeFormat, TimeUnit.MILLISECONDS.toMinutes(millis)) + ":"
                        + String.format(timeFormat, TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)));

            }

            public void onFinish() {
                showJoinAlert();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimer();
        detachListeners();

    }

    public void initViews() {
        alertText = findViewById(R.id.tvAlert);
        timerText = findViewById(R.id.tvTimer);
        toolbar = findViewById(R.id.toolBar);
        gameCodeText = findViewById(R.id.tvGameCode);
        gameCodeText.setTextColor(Color.WHITE);
        gameStartText = findViewById(R.id.tvGameStart);
        gameTitleText = findViewById(R.id.tvGameTitle);
        gameTitleText.setTextColor(Color.WHITE);
        userView = findViewById(R.id.gameUserView);
        gameCodeLayout = findViewById(R.id.lytGameCode);
        // Lays the players out three per row.
        userView.setLayoutManager(new GridLayoutManager(activity, 3));
        userView.setNestedScrollingEnabled(false);

    }

    public void joinRoom() {
        // Without a network nothing is written and no listener is attached, so rooms stays null
        // and the start button stays inert.
        if (NetworkChecker.isNetworkAvailable(activity)) {
            inRoom = true;
            // Only the "invite" type writes the player entry here; for other types no entry is
            // written by this screen.
            if (type.equals("invite")) {
                HashMap<String, Object> joinMap = new HashMap<>();
                joinMap.put(ApiConstants.UID, currentUserId);
                joinMap.put(ApiConstants.IMAGE, SessionPrefs.getStringOrNull("profile", activity));
                joinMap.put(ApiConstants.NAME, SessionPrefs.getStringOrNull("name", activity));
                joinMap.put(ApiConstants.IS_JOINED, ApiConstants.VALUE_TRUE);
                joinMap.put(ApiConstants.USER_ID, SessionPrefs.getStringOrNull("userId", activity));

                // The entry is keyed by uid and written with setValue, so joining again replaces
                // the same child instead of adding another.
                roomRef.child(ApiConstants.PLAYERS_NODE).child(currentUserId).setValue(joinMap);
            }
            attachRoomListener();
            attachUserListener();
        }
    }

    public void attachRoomListener() {
        valueListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    Room room = dataSnapshot.getValue(Room.class);
                    // The host ignores room changes; only guests react to the active and started
                    // flags.
                    if (!roomKey.equalsIgnoreCase(currentUserId)) {
                        // A deactivated room removes this listener before showing the alert, so
                        // later updates do not raise the alert again.
                        if (room.getIsRoomActive().equalsIgnoreCase(ApiConstants.VALUE_FALSE)) {
                            roomRef.removeEventListener(this);
                            showRoomDeactivatedAlert();
                        }
                        // This check is independent of the one above, so a room that is both
                        // inactive and started triggers both actions.
                        if (room.getIsStarted().equalsIgnoreCase(ApiConstants.VALUE_TRUE)) {
                            roomRef.removeEventListener(this);
                            startGame();
                        }
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        };


        roomRef.addValueEventListener(valueListener);
    }

    public void attachUserListener() {
        // A fresh list and adapter each call, so the grid always shows only what this listener has
        // delivered.
        rooms = new ArrayList<>();
        UserAdapter adapter = new UserAdapter(activity, rooms);
        userView.setAdapter(adapter);

        roomUsersRef = roomRef.child(ApiConstants.PLAYERS_NODE);
        childListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Firebase calls this for every existing player first and then for each new one,
                // so the grid fills up with the players already present.
                Room room = dataSnapshot.getValue(Room.class);
                if (room != null) {


                    rooms.add(room);

                    adapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Room room = dataSnapshot.getValue(Room.class);
                if (room != null) {
                    // Finds the changed player by UID with a linear scan; an unknown UID is left
                    // out.
                    int index = -1;
                    for (int i = 0; i < rooms.size(); i++) {
                        if (rooms.get(i).getUID().equals(room.getUID())) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {

                        rooms.set(index, room);
                        adapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                Room room = dataSnapshot.getValue(Room.class);
                if (room != null) {
                    int index = -1;
                    // Same UID lookup as onChildChanged; the list is edited only when a match is
                    // found.
                    for (int i = 0; i < rooms.size(); i++) {
                        if (rooms.get(i).getUID().equals(room.getUID())) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) {
                        rooms.remove(index);
                        adapter.notifyDataSetChanged();
                    }
                    // The counter drops whenever a non-null entry is removed, whether or not it
                    // was in the list.
                    playerCount--;

                }

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        roomUsersRef.addChildEventListener(childListener);
    }

    public int countJoinedUsers() {
        int count = 0;
        for (Room room : rooms) {
            // Counts entries whose joined flag equals the true constant ignoring case; three
            // entries with one not joined give 2.
            if (room.getIsJoined().equalsIgnoreCase(ApiConstants.VALUE_TRUE)) {
                count++;
            }
        }
        return count;
    }

    public void startGame() {
        inRoom = false;
        // Passes the same room identifiers and source screen on to MultiPlayerGame.
        Intent multiIntent = new Intent(activity, MultiPlayerGame.class);
        multiIntent.putExtra("roomKey", roomKey);
        multiIntent.putExtra("roomId", roomId);
        multiIntent.putExtra("from", fromScreen);
        startActivity(multiIntent);
        // Finishing stops back navigation from returning to the waiting room.
        finish();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        // Back is replaced by a confirmation dialog, so the room is only left through its leave
        // button.
        showLeaveDialog();
    }

    public void showLeaveDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        // The host is warned that leaving ends the room for everyone; a guest is told they only
        // leave it.
        alertDialog.setMessage(getString(roomKey.equals(currentUserId) ? R.string.destroy_game_room_msg : R.string.leave_game_room_msg));

        alertDialog.setCancelable(false);
        AlertDialog dialog = alertDialog.create();
        alertDialog.setPositiveButton(getString(R.string.stay_back), (dialogInterface, i) -> dismissDialog(dialog, dialogInterface, i));
        // The leave button runs onLeaveConfirmed, which updates the room, detaches listeners and
        // finishes.
        alertDialog.setNegativeButton(getString(R.string.leave), (dialogInterface, i) -> onLeaveConfirmed(dialog, dialogInterface, i));

        alertDialog.show();
    }

    public void detachListeners() {
        // Listeners are only attached when the room was joined with a network connection
        if (roomUsersRef != null && childListener != null) {
            roomUsersRef.removeEventListener(childListener);
        }
        if (valueListener != null) {
            roomRef.removeEventListener(valueListener);
        }
    }

    public void showRoomDeactivatedAlert() {
        // Reached only by guests, from the room listener when the host has marked the room
        // inactive.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        alertDialog.setMessage(getString(R.string.room_deactivate_alert));

        alertDialog.setCancelable(false);
        AlertDialog dialog = alertDialog.create();
        alertDialog.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> onDestroyConfirmed(dialog, dialogInterface, i));

        alertDialog.show();

    }

    private void onDestroyConfirmed(AlertDialog dialog, DialogInterface dialogInterface, int i) {
        // Removes this guest's player entry, then detaches both listeners before closing.
        roomRef.child(ApiConstants.PLAYERS_NODE).child(currentUserId).removeValue();
        roomUsersRef.removeEventListener(childListener);
        roomRef.removeEventListener(valueListener);

        dialog.dismiss();
        finish();
    }


    private static void dismissDialog(AlertDialog dialog, DialogInterface dialogInterface, int i) {
        dialog.dismiss();
    }

    private void onLeaveConfirmed(AlertDialog dialog, DialogInterface dialogInterface, int i) {
        leaveRoom();
        detachListeners();
        dialog.dismiss();
        finish();
    }

    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();

        }
    }

    public void leaveRoom() {
        // The host does not delete the room; setting the active flag to false lets every guest's
        // room listener show the deactivated alert.
        if (roomKey.equals(currentUserId)) {

            roomRef.child(ApiConstants.IS_ROOM_ACTIVE).setValue(ApiConstants.VALUE_FALSE);

        } else {

            // A guest deletes only its own player entry, which fires onChildRemoved for everyone
            // watching the players node.
            roomRef.child(ApiConstants.PLAYERS_NODE).child(currentUserId).removeValue();
        }

    }

    /**
     * Binds each player entry to a name and round avatar; it reads the outer activity's list
     * instance and roomKey.
     */
    public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Context context;
        private ArrayList<Room> rooms;

        public UserAdapter(Context context, ArrayList<Room> rooms) {
            this.rooms = rooms;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user, parent, false);
            return new UserViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            Room room = rooms.get(position);


            UserViewHolder userViewHolder = (UserViewHolder) holder;
            userViewHolder.nameText.setText(room.getName());


            RobotPlayActivity.loadCircleImage(room.getImage(), userViewHolder.avatarImage, activity);
            // The host's avatar gets the circle background so it stands out in the grid.
            if (roomKey.equals(room.getUID())) {
                userViewHolder.avatarImage.setBackgroundResource(R.drawable.circle_bg);

            }
            // Players whose joined flag is false are shown with grey names; all others are white.
            if (room.getIsJoined().equals(ApiConstants.VALUE_FALSE)) {
                userViewHolder.nameText.setTextColor(Color.GRAY);
            } else
                userViewHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.white));

        }

        @Override
        public int getItemCount() {
            return rooms.size();
        }

        /**
         * Holds the name text, the avatar image and the avatar background layout for one grid
         * cell.
         */
        public class UserViewHolder extends RecyclerView.ViewHolder {

            TextView nameText;
            CircleImageView avatarImage;
            RelativeLayout avatarBackground;


            public UserViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tvName);
                avatarImage = itemView.findViewById(R.id.image);
                avatarBackground = itemView.findViewById(R.id.imageBg);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it shows the same leave dialog.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
