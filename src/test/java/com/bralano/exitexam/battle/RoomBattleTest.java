/*
 * Plays both sides of battle rooms in one process. create logs in the host and taps Create in
 * Home's battle dialog; join logs in the guest and submits the code in the join sheet; each
 * returns the waiting screen Home started. Both accounts share one FirebaseAuth instance, so once
 * the guest logs in uid() returns the guest's id, and a test needing the host's id reads it first.
 * Rooms live under the mode name and the five-character code; read fetches a path once and waits
 * on the looper.
 */
package com.bralano.exitexam.battle;

import static com.bralano.exitexam.TestApp.*;
import static com.bralano.exitexam.battle.RobotBattleTest.idle;
import static com.bralano.exitexam.battle.RobotBattleTest.text;
import static com.bralano.exitexam.battle.RobotBattleTest.withText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralano.exitexam.R;
import com.bralano.exitexam.view.activity.Home;
import com.bralano.exitexam.view.activity.battle.MultiPlayerGame;
import com.bralano.exitexam.view.activity.battle.WaitingRoomActivity;
import com.bralano.exitexam.view.activity.one_to_one.OneToOneWait;
import com.bralano.exitexam.view.activity.one_to_one.PlayOneToOne;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.constants.ApiConstants;
import stubs.backend.QuizBackend;

/** Battle rooms in the Realtime Database, host and guest played in one process. */
@RunWith(RobolectricTestRunner.class)
public class RoomBattleTest {

    /**
     * The host always logs in with the first account, the guest with the second; the backend
     * matches users by e-mail.
     */
    static final String HOST = "abebe@example.com", GUEST = "sara@example.com";
    /**
     * The mode names double as database roots, so a one-to-one room sits at ONE + "/" + code.
     */
    static final String ONE = ApiConstants.MODE_ONE_TO_ONE, GROUP = ApiConstants.MODE_GROUP;

    @Before
    public void setUp() {
        // Reseeds the backend, so users and room records start the same for each test.
        freshBackend();
    }

    /** What the database holds at the path, read as a client does. */
    static Object read(String path) {
        // value[1] stays null until the listener fires, telling an absent path, whose value is
        // null, from a read not yet answered.
        Object[] value = {null, null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            // A cancelled read leaves value[1] null, so waitFor fails after ten seconds.
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> value[1] != null);
        return value[0];
    }

    static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static String toast() {
        // Only the latest toast is read, so each check must follow the action that shows it.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Home after logging in, with the screens the login started already taken. */
    static Home home(String email) {
        Home home = logIn(email);
        // Drains the screens the login started, so later next calls see only what the test
        // triggers.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        return home;
    }

    static View battleDialog(Home home, String mode, int button) {
        // The group card for GROUP, the one-to-one card otherwise. The given button on its dialog
        // opens the next dialog, whose content view is returned.
        home.findViewById(GROUP.equals(mode) ? R.id.GroupBattle : R.id.oneVsOneBattle).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    }

    /** The host logs in, creates a room from Home and lands on its waiting screen. */
    static <T extends Activity> T create(String mode, Class<T> screen) {
        Home home = home(HOST);
        if (GROUP.equals(mode)) {
            // The group card is awaited until Home shows it.
            waitFor(() -> home.findViewById(R.id.battle_mode_parent).isShown());
            // The static battleModeEnabled flag is set false before Create and is not set back
            // here.
            ApiConstants.battleModeEnabled = false;
        }
        battleDialog(home, mode, R.id.tvCreate);
        // Room creation waits on replies; peek leaves the intent in place so next can still take
        // it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return next(home, screen);
    }

    static void submit(View sheet, String code) {
        ((EditText) sheet.findViewById(R.id.edtGameCode)).setText(code);
        sheet.findViewById(R.id.joinRoomImageView).performClick();
        // An already-true condition idles the looper once, running what the join tap posted.
        waitFor(() -> true);
    }

    /** The guest logs in and joins the room through the join sheet. */
    static <T extends Activity> T join(String mode, String code, Class<T> screen) {
        Home home = home(GUEST);
        submit(battleDialog(home, mode, R.id.tvJoin), code);
        return next(home, screen);
    }

    static void answer(Activity screen, int message, int button) {
        // Checks the latest AlertDialog's message against the expected string, then taps the given
        // button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        idle(0);
    }

    static void leave(Activity screen) {
        screen.onBackPressed();
        // A screen opened with type "regular" asks about destroying the room, any other type about
        // leaving. The negative button confirms in both cases, as the finishing check shows.
        answer(screen, screen.getIntent().getStringExtra("type").equals("regular") ? R.string.destroy_game_room_msg : R.string.leave_game_room_msg, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
    }

    static TextView player(Activity screen, String name) {
        // 100 ms of clock let the player grid refresh before it is searched; null when the name is
        // not listed.
        idle(100);
        return (TextView) withText(screen.findViewById(R.id.gameUserView), name);
    }

    @Test
    public void creatingAOneToOneRoomWritesItRegistersItAndOpensTheHostsWait() {
        OneToOneWait host = create(ONE, OneToOneWait.class);
        assertEquals(host.getString(R.string.room_created_msg), toast());
        String code = text(host, R.id.tvGameCode);
        // Codes are five characters.
        assertEquals(5, code.length());
        Map<?, ?> room = (Map<?, ?>) read(ONE + "/" + code);
        // Fields are stored as strings: active, owned by the host's id, not started, no guest yet.
        assertEquals(List.of("true", uid(), "false", "false"),
                Arrays.asList(room.get("isRoomActive"), room.get("authId"), room.get("isStarted"), room.get("isJoined")));
        Map<?, ?> me = (Map<?, ?>) ((Map<?, ?>) room.get("players")).get(uid());
        // The host is already listed, with backend user id 1, as joined.
        assertEquals(List.of("Abebe Kebede", "1", "true"), Arrays.asList(me.get("name"), me.get("user_id"), me.get("isJoined")));
        // The backend also records the room under that code for user 1.
        assertEquals("1", QuizBackend.state().getAsJsonObject("rooms").getAsJsonObject(code).get("user_id").getAsString());
    }

    @Test
    public void aWaitThatRunsOutShowsTheJoinAlertAndHomeThenRemovesTheRoomLeftBehind() {
        // Another host's room, written first, must survive the cleanup at the end.
        FirebaseDatabase.getInstance().getReference(ONE + "/00H00").setValue(Map.of("authId", "another-host", "isRoomActive", "true"));
        OneToOneWait host = create(ONE, OneToOneWait.class);
        String code = text(host, R.id.tvGameCode);
        int seconds = Integer.parseInt(text(host, R.id.tvTimer));
        idle(10_000);
        // The wait timer drops one per second: ten seconds lower it by ten.
        assertEquals(seconds - 10, Integer.parseInt(text(host, R.id.tvTimer)));
        // Sixty more seconds end the wait and bring the alert with its exit option.
        idle(60_000);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.findViewById(R.id.tvJoinAlert).isShown());
        alert.findViewById(R.id.tvExit).performClick();
        assertTrue(host.isFinishing());
        // Exiting finishes the host's screen and deletes the room.
        assertNull("the host's exit closes the room", read(ONE + "/" + code));
        // a room left behind, as by an app closed while waiting
        FirebaseDatabase.getInstance().getReference(ONE + "/" + code).setValue(Map.of("authId", uid(), "isRoomActive", "true"));
        // A new host login on Home removes rooms left with the host's authId, but not another
        // host's.
        home(HOST);
        assertNull(read(ONE + "/" + code));
        assertNotNull(read(ONE + "/00H00"));
    }

    @Test
    public void aGroupHostWhoseWaitRunsOutClosesTheRoomForItsGuests() {
        WaitingRoomActivity host = create(GROUP, WaitingRoomActivity.class);
        WaitingRoomActivity guest = join(GROUP, text(host, R.id.tvGameCode), WaitingRoomActivity.class);
        idle(60_000);
        // The wait has run out; the latest dialog is the host's alert.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvExit).performClick();
        assertTrue(host.isFinishing());
        // Delivers the closed room to the guest, who is told and leaves with the positive button.
        idle(0);
        answer(guest, R.string.room_deactivate_alert, AlertDialog.BUTTON_POSITIVE);
        assertTrue(guest.isFinishing());
    }

    @Test
    public void joinSheetChecksTheCodeThenOpensTheRoomAsGuest() {
        String code = text(create(ONE, OneToOneWait.class), R.id.tvGameCode);
        // Taken before the guest logs in and becomes current.
        String hostId = uid();
        Home home = home(GUEST);
        View sheet = battleDialog(home, ONE, R.id.tvJoin);
        submit(sheet, "");
        assertEquals(home.getString(R.string.enter_code), ((TextView) home.findViewById(R.id.tvAlert)).getText().toString());
        // A four-character code is refused with a toast, and the join view is hidden.
        submit(sheet, "AB12");
        assertEquals(View.GONE, sheet.findViewById(R.id.joinRoom).getVisibility());
        assertEquals(home.getString(R.string.game_code_alert), toast());
        // A well-formed code without a room shows the join view again and another toast.
        submit(sheet, "11111");
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.joinRoom).getVisibility());
        assertEquals(home.getString(R.string.gameroom_code_alert), toast());
        submit(sheet, code);
        // The real code opens the wait screen as guest, keyed by the host's id.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(OneToOneWait.class.getName(), opened.getComponent().getClassName());
        assertEquals("invite", opened.getStringExtra("type"));
        assertEquals(hostId, opened.getStringExtra("roomKey"));
        assertEquals(code, opened.getStringExtra("roomId"));
    }

    @Test
    public void joinRefusesStartedInactiveAndFullRooms() {
        // Two entries fill a one-to-one room, four a group room.
        Map<String, Object> two = Map.of("a", Map.of("uid", "a"), "b", Map.of("uid", "b"));
        Map<String, Object> four = Map.of("a", 1, "b", 1, "c", 1, "d", 1);
        // Each row holds mode, code, the room written directly and the expected toast: started or
        // inactive rooms count as closed, full ones are refused.
        Object[][] rooms = {
                {ONE, "22S22", Map.of("isRoomActive", "true", "isStarted", "true"), R.string.game_deactive_alert},
                {GROUP, "22I22", Map.of("isRoomActive", "false", "isStarted", "false"), R.string.game_deactive_alert},
                {ONE, "22F22", Map.of("isRoomActive", "true", "isStarted", "false", "players", two), R.string.gameroom_full},
                {GROUP, "22G22", Map.of("isRoomActive", "true", "isStarted", "false", "players", four), R.string.gameroom_full}};
        Home home = home(GUEST);
        for (Object[] room : rooms) {
            FirebaseDatabase.getInstance().getReference(room[0] + "/" + room[1]).setValue(room[2]);
            submit(battleDialog(home, (String) room[0], R.id.tvJoin), (String) room[1]);
            // The code is the failure message, so a failing row names its room; no screen opens
            // for any.
            assertEquals((String) room[1], home.getString((Integer) room[3]), toast());
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    /** Host and guest in one one-to-one room, both on their waiting screens. */
    static OneToOneWait[] pair() {
        OneToOneWait host = create(ONE, OneToOneWait.class);
        // Host first, then guest, who is the current user afterwards.
        return new OneToOneWait[]{host, join(ONE, text(host, R.id.tvGameCode), OneToOneWait.class)};
    }

    @Test
    public void oneToOneGuestJoinsAndTheHostsStartTakesBothIntoTheGame() {
        OneToOneWait host = create(ONE, OneToOneWait.class);
        String code = text(host, R.id.tvGameCode);
        // Tapping the code copies the app name, a newline, the share message and the code, with a
        // toast.
        host.findViewById(R.id.lytGameCode).performClick();
        String shared = host.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(host.getString(R.string.app_name) + "\n" + host.getString(R.string.share_code_msg) + code, shared);
        assertEquals(host.getString(R.string.group_code_copied), toast());
        // Start stays hidden until a guest joins.
        assertFalse(host.findViewById(R.id.tvGameStart).isShown());
        OneToOneWait guest = join(ONE, code, OneToOneWait.class);
        // Joining writes the guest's entry and sets the room's isJoined.
        Map<?, ?> entry = (Map<?, ?>) read(ONE + "/" + code + "/players/" + uid());
        assertEquals("Sara Tesfaye", entry.get("name"));
        assertEquals("true", read(ONE + "/" + code + "/isJoined"));
        // The host sees the guest's name, the start button and no timer; the guest sees the host's
        // name and a wait message.
        assertEquals("Sara Tesfaye", text(host, R.id.tv_player2_name));
        assertEquals(host.getString(R.string.lets_start), text(host, R.id.tvGameStart));
        assertTrue(host.findViewById(R.id.tvGameStart).isShown());
        assertFalse(host.findViewById(R.id.tvTimer).isShown());
        assertEquals("Abebe Kebede", text(guest, R.id.tv_player2_name));
        assertEquals(guest.getString(R.string.game_start_msg), text(guest, R.id.tvGameStart));
        // The host's start sets isStarted, and both screens open PlayOneToOne with the opponent's
        // name and the code.
        host.findViewById(R.id.tvGameStart).performClick();
        idle(0);
        assertEquals("true", read(ONE + "/" + code + "/isStarted"));
        PlayOneToOne guestGame = next(guest, PlayOneToOne.class);
        assertEquals("Abebe Kebede", text(guestGame, R.id.tv_player2_name));
        assertEquals(code, text(guestGame, R.id.tvGameCode));
        assertEquals("Sara Tesfaye", text(next(host, PlayOneToOne.class), R.id.tv_player2_name));
    }

    @Test
    public void oneToOneHostLeavingRemovesTheRoomAndTheGuestIsTold() {
        OneToOneWait[] p = pair();
        String code = text(p[0], R.id.tvGameCode);
        // The host leaving deletes the room, and the guest is told it is closed.
        leave(p[0]);
        assertNull(read(ONE + "/" + code));
        answer(p[1], R.string.room_deactivate_alert, AlertDialog.BUTTON_POSITIVE);
        assertTrue(p[1].isFinishing());
    }

    @Test
    public void oneToOneGuestLeavingIsMarkedAndTheHostIsTold() {
        OneToOneWait[] p = pair();
        String code = text(p[0], R.id.tvGameCode);
        // A leaving guest is only marked with isLeave. The host, told the opponent left, exits
        // with the negative button, and then the room is deleted.
        leave(p[1]);
        assertEquals("true", read(ONE + "/" + code + "/players/" + uid() + "/isLeave"));
        answer(p[0], R.string.oppentent_leave, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(p[0].isFinishing());
        assertNull(read(ONE + "/" + code));
    }

    @Test
    public void groupPlayersGatherAndFollowTheHostIntoTheGame() {
        WaitingRoomActivity host = create(GROUP, WaitingRoomActivity.class);
        String code = text(host, R.id.tvGameCode);
        // Alone, the host's start is refused with a toast asking for more players.
        host.findViewById(R.id.tvGameStart).performClick();
        assertEquals(host.getString(R.string.minmum_user_join_alert), toast());
        WaitingRoomActivity guest = join(GROUP, code, WaitingRoomActivity.class);
        assertEquals(guest.getString(R.string.wait_for_players), text(guest, R.id.tvGameStart));
        assertNotNull(player(host, "Sara Tesfaye"));
        assertNotNull(player(guest, "Abebe Kebede"));
        // The guest's start does not start the game.
        guest.findViewById(R.id.tvGameStart).performClick();
        assertEquals("false", read(GROUP + "/" + code + "/isStarted"));
        // The host's start sets isStarted and takes both into MultiPlayerGame with the code.
        host.findViewById(R.id.tvGameStart).performClick();
        idle(0);
        assertEquals("true", read(GROUP + "/" + code + "/isStarted"));
        assertEquals(code, text(next(host, MultiPlayerGame.class), R.id.tvGameCode));
        assertEquals(code, text(next(guest, MultiPlayerGame.class), R.id.tvGameCode));
    }

    @Test
    public void theGridRingsTheHostGreysPlayersNotJoinedWhoDoNotCountToStart() {
        WaitingRoomActivity host = create(GROUP, WaitingRoomActivity.class);
        String code = text(host, R.id.tvGameCode);
        // An entry written straight into the room with isJoined "false".
        FirebaseDatabase.getInstance().getReference(GROUP + "/" + code + "/players/lidya")
                .setValue(Map.of("uid", "lidya", "name", "Lidya", "isJoined", "false", "image", ""));
        TextView listed = player(host, "Lidya");
        TextView me = player(host, "Abebe Kebede");
        // Unjoined players are grey and joined ones white; the host's image has a background, the
        // unjoined player's none.
        assertEquals(Color.GRAY, listed.getCurrentTextColor());
        assertEquals(Color.WHITE, me.getCurrentTextColor());
        assertNotNull(((View) me.getParent()).findViewById(R.id.image).getBackground());
        assertNull(((View) listed.getParent()).findViewById(R.id.image).getBackground());
        // The unjoined entry does not count, so start is still refused.
        host.findViewById(R.id.tvGameStart).performClick();
        assertEquals(host.getString(R.string.minmum_user_join_alert), toast());
    }

    @Test
    public void aGroupGuestLeavingDropsItsEntryAndTheHostLeavingClosesTheRoomForGuests() {
        WaitingRoomActivity host = create(GROUP, WaitingRoomActivity.class);
        String code = text(host, R.id.tvGameCode);
        // A guest leaving deletes its own entry, and the host's grid drops the name.
        leave(join(GROUP, code, WaitingRoomActivity.class));
        assertNull(read(GROUP + "/" + code + "/players/" + uid()));
        assertNull(player(host, "Sara Tesfaye"));
        WaitingRoomActivity guest = join(GROUP, code, WaitingRoomActivity.class);
        leave(host);
        // A group host leaving keeps the room but marks it inactive. The guest is told, and
        // leaving removes the guest's entry.
        assertEquals("false", read(GROUP + "/" + code + "/isRoomActive"));
        answer(guest, R.string.room_deactivate_alert, AlertDialog.BUTTON_POSITIVE);
        assertTrue(guest.isFinishing());
        assertNull(read(GROUP + "/" + code + "/players/" + uid()));
    }
}
