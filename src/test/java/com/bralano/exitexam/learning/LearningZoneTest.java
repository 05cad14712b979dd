/*
 * Robolectric tests for the learning flow: the category list, the chapter list
 * (LearningChapterActivity) and one chapter's topic screen (LearningZoneActivity), which can
 * launch the PDF viewer. Each test starts from a reset stub backend. Some tests edit QuizBackend
 * state, take the network away or stop the backend to reach the refresh, empty, offline and
 * failure paths. chapters() builds the chapter screen directly and waits for its three rows,
 * open() taps a row and returns the activity it starts, and pull() performs a swipe-to-refresh and
 * then runs its spinner animation to the end.
 */
package com.bralano.exitexam.learning;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.*;
import android.net.*;
import android.os.SystemClock;
import android.view.*;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralano.exitexam.R;
import com.bralano.exitexam.TestApp;
import com.bralano.exitexam.view.activity.*;
import com.google.gson.JsonArray;
import com.rajat.pdfviewer.PdfViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;


import app.constants.ApiConstants;
import stubs.backend.QuizBackend;

/** The learning chapters of a category and one chapter's topic screen. */
@RunWith(RobolectricTestRunner.class)
public class LearningZoneTest {

    /**
     * Tests change titles, empty the chapters array or stop the server, so each test needs a fresh
     * backend or those changes would carry over.
     */
    @Before
    public void setUp() {
        TestApp.freshBackend();
    }

    /** The chapter screen as CategoryActivity opens it for Physics, its list loaded. */
    private LearningChapterActivity chapters() {
        // Waiting for three child views means the list has loaded and the spinner is gone before
        // the caller uses the screen.
        Intent intent = new Intent(TestApp.context(), LearningChapterActivity.class)
                .putExtra(ApiConstants.KEY_CHAPTER_ID, "2").putExtra("title", "Physics");
        LearningChapterActivity screen = Robolectric.buildActivity(LearningChapterActivity.class, intent).setup().get();
        TestApp.waitFor(() -> rows(screen).getChildCount() == 3);
        return screen;
    }

    private static RecyclerView rows(LearningChapterActivity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    /**
     * getChildAt counts the row views that are laid out, not adapter positions, so this reaches
     * only rows that are on screen.
     */
    private LearningZoneActivity open(LearningChapterActivity screen, int row) {
        rows(screen).getChildAt(row).performClick();
        return TestApp.next(screen, LearningZoneActivity.class);
    }

    @Test
    public void learningCategoryListsItsChaptersAndATapOpensOne() {
        Home home = TestApp.logIn("abebe@example.com");
        home.findViewById(R.id.LearningCard).performClick();
        // Row 1 of the category list leads to the Physics chapters, as the title check below
        // confirms.
        CategoryActivity categories = TestApp.next(home, CategoryActivity.class);
        RecyclerView list = categories.findViewById(R.id.category_list);
        TestApp.waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(1).performClick();
        LearningChapterActivity screen = TestApp.next(categories, LearningChapterActivity.class);
        TestApp.waitFor(() -> rows(screen).getChildCount() == 3);

        assertEquals("Physics", screen.getSupportActionBar().getTitle());
        assertTrue(TestApp.texts(screen).containsAll(java.util.List.of("Algebra basics", "Status: 1", "Forces and motion", "Programming style")));
        rows(screen).getChildAt(0).performClick();
        // Robolectric only records the intent, so its extras can be read here without a new screen
        // starting.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(LearningZoneActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("id"));
        assertEquals("algebra01", intent.getStringExtra("videoid"));
        // The PDF extra is a full URL, built from ApiConstants.BASE_URL plus the path under
        // pdf_files.
        assertEquals(ApiConstants.BASE_URL + "pdf_files/algebra-basics.pdf", intent.getStringExtra("pdfile"));
        assertTrue(intent.getStringExtra("message").startsWith("# Algebra basics"));
    }

    @Test
    public void offlineRetryPullToRefreshAndAnErrorReply() {
        ConnectivityManager network = (ConnectivityManager) TestApp.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current NetworkInfo is kept so the network can be restored before the retry. Setting
        // null makes the screen see no connection.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Intent intent = new Intent(TestApp.context(), LearningChapterActivity.class).putExtra("title", "Physics");
        LearningChapterActivity screen = Robolectric.buildActivity(LearningChapterActivity.class, intent).setup().get();
        TestApp.waitFor(() -> TestApp.texts(screen).contains(screen.getString(R.string.msg_no_internet)));

        shadowOf(network).setActiveNetworkInfo(online);
        // The snackbar's retry reloads the list only because the network was restored on the line
        // before.
        screen.findViewById(R.id.snackbar_action).performClick();
        TestApp.waitFor(() -> rows(screen).getChildCount() == 3);

        // Changing the first title and pulling again must still leave 3 items. A refresh that
        // appended to the list would show 6.
        QuizBackend.edit(state -> state.getAsJsonArray("chapters").get(0).getAsJsonObject().addProperty("title", "Algebra 2"));
        pull(screen.findViewById(R.id.swipeLayout));
        TestApp.waitFor(() -> TestApp.texts(screen).contains("Algebra 2"));
        assertEquals("a refresh replaces the list", 3, rows(screen).getAdapter().getItemCount());

        // An empty chapters array must clear the adapter to 0 items, not leave the old rows in
        // place.
        QuizBackend.edit(state -> state.add("chapters", new JsonArray()));
        pull(screen.findViewById(R.id.swipeLayout));
        TestApp.waitFor(() -> rows(screen).getAdapter().getItemCount() == 0);
    }

    @Test
    public void aFailedRequestEndsTheSpinnerWithAMessage() {
        // With the backend stopped, the request fails. The screen must show the toast and switch
        // the flipper away from its spinner.
        QuizBackend.stop();
        Intent intent = new Intent(TestApp.context(), LearningChapterActivity.class).putExtra("title", "Physics");
        LearningChapterActivity screen = Robolectric.buildActivity(LearningChapterActivity.class, intent).setup().get();
        TestApp.waitFor(() -> screen.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // Child 1 of the ViewFlipper is the list, as the assertion message says.
        assertEquals("the list, not the spinner", 1, ((android.widget.ViewFlipper) screen.findViewById(R.id.viewFlipper)).getDisplayedChild());
    }

    /**
     * Pulls the list down as a user does. Robolectric draws no frames, so the spinner's real animation
     * is run out and ended by drawing frames, as the next real frames would.
     */
    private static void pull(ViewGroup swipe) {
        // Real animations are turned on only inside this method and turned off again at its end,
        // so other tests keep Robolectric's default.
        ShadowView.setUseRealViewAnimations(true);
        long t = SystemClock.uptimeMillis();
        // The touch runs down the middle of the view, from y 10 to 1000 in 40-pixel moves (25
        // moves), far enough to trigger the refresh.
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 1000; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1000, 0));
        // The spinner is taken as the last child of the swipe layout.
        View spinner = swipe.getChildAt(swipe.getChildCount() - 1);
        // A start time 10 000 ms in the past makes the first frame drawn find the animation
        // already over.
        spinner.getAnimation().setStartTime(-10_000);
        // The bitmap matches the layout's size, so draw() covers the whole view, spinner included.
        Canvas frame = new Canvas(Bitmap.createBitmap(swipe.getWidth(), swipe.getHeight(), Bitmap.Config.ARGB_8888));
        swipe.draw(frame);
        swipe.draw(frame); // an animation ends on the frame after the one that finds it expired
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void chapterShowsItsMarkdownVideoAndOpensThePdf() {
        LearningZoneActivity zone = open(chapters(), 0);
        assertEquals("Algebra basics", zone.getSupportActionBar().getTitle());
        // The chapter's markdown reaches the WebView as HTML through loadDataWithBaseURL, so
        // headings and bold text appear as tags.
        String markdown = shadowOf((WebView) zone.findViewById(R.id.markDown)).getLastLoadDataWithBaseURL().data;
        assertTrue(markdown, markdown.contains("<h1>Algebra basics</h1>") && markdown.contains("<strong>equation</strong>"));
        WebView video = zone.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The embed URL carries the chapter's videoid, here "algebra01".
        assertTrue(shadowOf(video).getLastLoadData().data.contains("src=https://www.youtube.com/embed/algebra01?"));

        zone.findViewById(R.id.startReading).performClick();
        Intent pdf = shadowOf(zone).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(ApiConstants.BASE_URL + "pdf_files/algebra-basics.pdf", pdf.getStringExtra("pdf_file_url"));
        assertEquals("Algebra basics", pdf.getStringExtra("pdf_file_title"));

        // no viewer to open: the start fails and the user is told
        shadowOf(TestApp.context().getPackageManager()).removeActivity(new ComponentName(TestApp.context(), PdfViewerActivity.class));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        zone.findViewById(R.id.startReading).performClick();
        assertEquals(zone.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chapterWithoutVideoOrPdfHidesThemAndALongTitleIsCut() {
        String title = "Programming style for readable and safe code";
        // The title is 44 characters long. The action bar keeps characters 0–29, "Programming
        // style for readable", and adds "...".
        QuizBackend.edit(state -> state.getAsJsonArray("chapters").get(2).getAsJsonObject().addProperty("title", title));
        LearningZoneActivity zone = open(chapters(), 2);
        assertEquals(title.substring(0, 30) + "...", zone.getSupportActionBar().getTitle());
        // Chapter row 2 has neither a video nor a PDF, so both views are GONE, not just empty.
        assertEquals(View.GONE, zone.findViewById(R.id.webView).getVisibility());
        assertEquals(View.GONE, zone.findViewById(R.id.startReading).getVisibility());
    }
}
