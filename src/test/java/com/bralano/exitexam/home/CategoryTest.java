/*
 * Robolectric tests that tap categories on Home's feed and on the category list screens. They
 * check which activity each tap starts, which dialog or toast appears instead, and what the
 * QuizBackend state holds afterwards. Each test may first change the server JSON with
 * QuizBackend.edit, then logs in through Feed.open, which waits until the feed is shown. The
 * helpers read the next started intent from Robolectric's shadow, so each read consumes it. Static
 * ApiConstants fields that the app sets on a tap are read back as a second result.
 */
package com.bralano.exitexam.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bralano.exitexam.R;
import com.bralano.exitexam.TestApp;
import com.bralano.exitexam.view.activity.*;
import com.bralano.exitexam.view.activity.battle.WaitingRoomActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.constants.ApiConstants;
import stubs.backend.QuizBackend;

/** A tap on a home category, and the category screens reached from Home. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @Before
    public void setUp() {
        // TestApp.freshBackend runs before every test, so the edits below (an added category,
        // removed unlocks, raised coins) start from the same server state each time.
        TestApp.freshBackend();
    }

    /** Taps the category on Home; returns the screen it opened, if any. */
    private static String tap(Home home, String title) {
        // Feed.tap waits until some view in the list shows the title, climbs to the list's direct
        // child and clicks that row.
        Feed.tap(home.findViewById(R.id.recyclerView), title);
        // getNextStartedActivity removes the intent it returns, so this is null when the tap only
        // showed a dialog or a toast.
        return Feed.started(home);
    }

    private static final String LEVELS = LevelActivity.class.getName();

    @Test
    public void freeOrUnlockedCategoriesOpenAndOneWithoutQuestionsOnlyWarns() {
        // The added Chemistry category is free and has subcategory_count 0. The third seeded
        // category gets subcategory_count 2, which the Programming assertion below expects to
        // route to SubcategoryActivity instead of the levels.
        QuizBackend.edit(s -> {
            s.getAsJsonArray("categories").add(JsonParser.parseString("{\"id\":\"4\",\"title\":\"Chemistry\",\"image\":\"\","
                    + "\"price\":\"0\",\"price_type\":\"Free\",\"subcategory_count\":\"0\",\"language_id\":\"1\"}"));
            s.getAsJsonArray("categories").get(2).getAsJsonObject().addProperty("subcategory_count", "2");
        });
        Home home = Feed.open("abebe@example.com");
        assertEquals(LEVELS, tap(home, "Mathematics"));
        assertEquals(2, ApiConstants.selectedLevelMax);
        assertEquals("paid but unlocked", LEVELS, tap(home, "Physics"));
        assertEquals(SubcategoryActivity.class.getName(), tap(home, "Programming"));
        // A free category with no subcategories and no questions starts nothing; the only sign of
        // the tap is the question_not_available toast.
        assertNull(tap(home, "Chemistry"));
        assertEquals(home.getString(R.string.question_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPricedCategoryAsksForPaymentOrCoinsAndUnlocksOnConfirm() throws Exception {
        Home home = Feed.open("sara@example.com");
        // The pull reloads the feed, so the coins the app compares with the price come from the
        // server.
        Feed.pull(home);
        assertNull(tap(home, "Physics"));
        // With 40 coins against a price of 50, the tap opens a BottomSheetDialog that offers a
        // money payment, not the coin dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue("40 coins < 50: the payment sheet", sheet instanceof BottomSheetDialog && sheet.isShowing());
        assertEquals("Pay 50 ETB", ((TextView) sheet.findViewById(R.id.payIt)).getText().toString());
        sheet.dismiss();

        // users[1] is the record payForPhysics later checks as id "2". At 100 coins the price
        // fits, and 100 − 50 leaves the 50 that payForPhysics waits for.
        QuizBackend.edit(s -> s.getAsJsonArray("users").get(1).getAsJsonObject().addProperty("coins", 100));
        Feed.pull(home);
        assertNull(tap(home, "Physics"));
        payForPhysics(home, "2", 50);
    }

    /**
     * Reads whichever dialog was created last, so it must be called right after the tap that
     * opened the pay dialog.
     */
    private static String payMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    /** Confirms the pay dialog for Physics (50 coins): the levels open, the server takes the coins and unlocks it. */
    private static void payForPhysics(Activity screen, String userId, int coinsLeft) {
        assertEquals("To unlock Physics,you need to pay 50 coins.", payMessage());
        // The levels intent is checked at once, but the coin charge and the unlock reach the
        // server asynchronously, so the next step polls.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(LEVELS, Feed.started(screen));
        // The condition holds only when the user's coins equal coinsLeft and the unlocked JSON
        // text contains "userId":["2"], an unlock list holding exactly category id 2.
        TestApp.waitFor(() -> Feed.user(userId).get("coins").getAsInt() == coinsLeft
                && QuizBackend.state().getAsJsonObject("unlocked").toString().contains("\"" + userId + "\":[\"2\"]"));
    }

    /** Taps the category on the list screen that Home opened last; returns the list screen. */
    private static Activity onList(Home home, String category) {
        // Robolectric does not start the CategoryActivity on its own. The test builds it from the
        // same intent, so the list gets the extras that Home set for this entry.
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), list.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(CategoryActivity.class, list).setup().get();
        Feed.tap(screen.findViewById(R.id.category_list), category);
        return screen;
    }

    /** Taps the Home entry, then the category on the list it opens; returns what the list opened. */
    private static Intent viaList(Home home, int entry, String category) {
        // The entry clicked decides what the list does with a row tap; the intent returned is what
        // that tap started from the list screen.
        home.findViewById(entry).performClick();
        return shadowOf(onList(home, category)).getNextStartedActivity();
    }

    @Test
    public void homeEntriesOpenTheCategoryListsAndATapOpensTheScreenOfItsType() {
        Home home = Feed.open("abebe@example.com");
        assertEquals(LEVELS, viaList(home, R.id.view_all, "Mathematics").getComponent().getClassName());
        Intent chapters = viaList(home, R.id.LearningCard, "Physics");
        assertEquals(LearningChapterActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals("2", chapters.getStringExtra(ApiConstants.KEY_CHAPTER_ID));
        assertEquals("Physics", chapters.getStringExtra("title"));
        Intent robot = viaList(home, R.id.play_with_ai, "Programming");
        assertEquals(RobotPlayActivity.class.getName(), robot.getComponent().getClassName());
        // Under play_with_ai, the Programming tap turns the filter on with value "3", the id that
        // the group battle test also sees for Programming.
        assertTrue(ApiConstants.filterEnabled && "3".equals(ApiConstants.filterValue));
        Intent search = viaList(home, R.id.randomBattle, "Mathematics");
        assertEquals(SearchPlayerActivity.class.getName(), search.getComponent().getClassName());
        home.findViewById(R.id.ContestCard).performClick();
        assertEquals(ContestActivity.class.getName(), Feed.started(home));
    }

    /** The login brings the coins, so the first Home asks for them without a refresh. */
    @Test
    public void theFirstHomeAfterLoginKnowsTheUsersCoins() {
        // With the static count at 0, the coin dialog at the end can only appear if the login
        // reply itself supplied at least 50 coins.
        ApiConstants.coins = 0; // a new app process
        // unlocked is keyed by user id, and "1" is abebe (see payForPhysics below), so removing it
        // makes Physics priced again for this user.
        QuizBackend.edit(s -> s.getAsJsonObject("unlocked").remove("1"));
        Home home = Feed.open("abebe@example.com");
        assertNull(tap(home, "Physics"));
        assertEquals("To unlock Physics,you need to pay 50 coins.", payMessage());
    }

    /** View all keeps the price check; with enough coins the pay dialog unlocks and opens. */
    @Test
    public void viewAllAsksForCoinsAndUnlocksOnConfirm() {
        QuizBackend.edit(s -> s.getAsJsonObject("unlocked").remove("1"));
        Home home = Feed.open("abebe@example.com");
        home.findViewById(R.id.view_all).performClick();
        // payForPhysics receives the list screen, so the levels intent must come from
        // CategoryActivity. Abebe ends with 70 coins, 50 below what he had before.
        payForPhysics(onList(home, "Physics"), "1", 70);
    }

    /** View all with too few coins opens the payment sheet. */
    @Test
    public void viewAllWithTooFewCoinsOpensThePaymentSheet() {
        Home home = Feed.open("sara@example.com");
        home.findViewById(R.id.view_all).performClick();
        Activity screen = onList(home, "Physics");
        // The price check on the list starts nothing when coins are short (40 < 50).
        assertNull(Feed.started(screen));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        assertEquals("Pay 50 ETB", ((TextView) sheet.findViewById(R.id.payIt)).getText().toString());
    }

    /** With battle mode on, group Create goes through the list, and the tap there makes the room. */
    @Test
    public void aGroupBattleWithBattleModeOnIsCreatedFromTheCategoryTap() {
        Home home = Feed.open("abebe@example.com");
        // This precondition depends on the seeded settings; with battle mode off the group Create
        // would not take this route.
        assertTrue(ApiConstants.battleModeEnabled);
        home.findViewById(R.id.GroupBattle).performClick();
        // Create in the group battle dialog opens the category list; no room exists yet.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCreate).performClick();
        Activity screen = onList(home, "Programming");
        assertEquals("3", ApiConstants.selectedCategoryId);
        // The room is made asynchronously. peekNextStartedActivity leaves the intent in place, so
        // the next line can still take it.
        TestApp.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent wait = shadowOf(screen).getNextStartedActivity();
        assertEquals(WaitingRoomActivity.class.getName(), wait.getComponent().getClassName());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid(), code = wait.getStringExtra("roomId");
        assertEquals(uid, wait.getStringExtra("roomKey"));
        // Feed.read waits for one value event. The room must list the creator under PLAYERS_NODE
        // in the database and also appear under rooms on the quiz server.
        Map<?, ?> room = (Map<?, ?>) Feed.read(FirebaseDatabase.getInstance().getReference(ApiConstants.MODE_GROUP).child(code));
        assertTrue(((Map<?, ?>) room.get(ApiConstants.PLAYERS_NODE)).containsKey(uid));
        assertTrue(QuizBackend.state().getAsJsonObject("rooms").has(code));
    }
}
