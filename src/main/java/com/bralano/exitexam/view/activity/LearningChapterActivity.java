/*
 * Fetches the list of learning chapters from the server and shows them in a swipe-to-refresh list,
 * with a banner ad below. onCreate wires the views and calls loadChapters. loadChapters either
 * sends the request or, when offline, shows a retry snackbar. The reply arrives in
 * handleChapterResponse, which parses the JSON into NotificationItem objects and hands them to a
 * ChapterAdapter. Pull-to-refresh and the snackbar's retry action both run loadChapters again, and
 * every outcome ends with the ViewFlipper on child 1.
 */
package com.bralano.exitexam.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bralano.exitexam.R;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.bralano.exitexam.model.data.NotificationItem;

import adapter.ChapterAdapter;
import app.ads.ApiRequests;
import app.ads.AppUtils;
import app.constants.ApiConstants;
import app.util.MessageToaster;
import app.util.NetworkChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearningChapterActivity extends AppCompatActivity {

    Toolbar toolbar;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    /**
     * Replaced with a new instance on each successful parse; its being non-null also marks that a
     * list has been shown before.
     */
    ChapterAdapter adapter;
    Snackbar snackbar;
    ViewFlipper viewFlipper;
    /**
     * Recreated at the start of every successful reply, so it only ever holds the latest server
     * data.
     */
    ArrayList<NotificationItem> chapters;
    String chapterKey;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();

        // The window needs this flag for the status bar colour set below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(this.getResources().getColor(R.color.main_bg));
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        setContentView(R.layout.activity_learning_chapter);
        chapterKey =getIntent().getStringExtra(ApiConstants.KEY_CHAPTER_ID);
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        // The title comes from the "title" intent extra; setSupportActionBar must run first or
        // getSupportActionBar would have no toolbar to return.
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeRefresh = findViewById(R.id.swipeLayout);
        recyclerView = findViewById(R.id.recyclerView);
        viewFlipper = findViewById(R.id.viewFlipper);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        loadChapters();
        swipeRefresh.setOnRefreshListener(this::refreshChapters);
        LinearLayout bannerContainer = findViewById(R.id.banner_AdView);
        AppUtils.showBannerAd(LearningChapterActivity.this, bannerContainer);
    }


    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate reports android.R.id.home, and it is handled exactly
        // like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void loadChapters()
    {
        // Child 0 is shown again on every load, including refresh and retry. handleChapterResponse
        // switches back to child 1 on every reply, a failed one included.
        viewFlipper.setDisplayedChild(0);
        // When offline, child 1 is shown straight away so the view from child 0 does not stay on
        // screen behind the snackbar.
        if (NetworkChecker.isNetworkAvailable(LearningChapterActivity.this))
        {
            requestChapters();
        }
        else
        {
            showNoInternet();
            viewFlipper.setDisplayedChild(1);
        }
    }

    public void requestChapters() {

        Map<String, String> params = new HashMap<>();
        // The request carries only the chapter-list flag and the access key; the result is
        // delivered to handleChapterResponse through the callback.
        params.put(ApiConstants.GET_LEARNING_CHAPTERS, "1");
        params.put(ApiConstants.KEY_ACCESS, ApiConstants.ACCESS_VALUE);
        ApiRequests.startSecondarySession((success, response) -> handleChapterResponse(success,response), params);
    }

    private void handleChapterResponse(boolean success, String response)
    {
        if (success) {
            try {
                chapters = new ArrayList<>();
                JSONObject object = new JSONObject(response);
                // The error field is compared case-insensitively with "false", so any other value
                // takes the else branch. A missing field throws JSONException and ends up in the
                // catch.
                if(object.getString(ApiConstants.KEY_ERROR).equalsIgnoreCase("false"))
                {
                    JSONArray array = object.getJSONArray(ApiConstants.KEY_DATA);
                    // Each entry must contain all six keys, because getString throws on a missing
                    // one. One bad entry aborts the whole list, and the adapter already on screen
                    // is kept.
                    for( int i=0;i<array.length();i++)
                    {
                        NotificationItem item=new NotificationItem();
                        JSONObject jsonObject= array.getJSONObject(i);
                        item.setId(jsonObject.getString(ApiConstants.KEY_ID));
                        item.setTitle(jsonObject.getString(ApiConstants.KEY_TITLE));
                        item.setMessage(jsonObject.getString(ApiConstants.KEY_MESSAGE));
                        item.setVideoId(jsonObject.getString(ApiConstants.KEY_VIDEO_ID));
                        item.setPdfFile(jsonObject.getString(ApiConstants.KEY_PDF_FILE));
                        item.setStatus(jsonObject.getString(ApiConstants.KEY_STATUS));
                        chapters.add(item);

                    }
                    adapter = new ChapterAdapter(LearningChapterActivity.this, chapters);
                    recyclerView.setAdapter(adapter);
                    viewFlipper.setDisplayedChild(1);
                }
                else {
                    viewFlipper.setDisplayedChild(1);
                    // On a server-reported error the list is cleared only if one was shown before,
                    // by swapping in an adapter over the new empty chapters list; on a first load
                    // nothing is attached.
                    if (adapter != null) {
                        adapter = new ChapterAdapter(LearningChapterActivity.this, chapters);
                        recyclerView.setAdapter(adapter);
                    }
                }

            } catch (JSONException e) {
                // A malformed reply only flips the view, with no toast, unlike a failed request
                // below.
                viewFlipper.setDisplayedChild(1);
            }
        }
        else {
            viewFlipper.setDisplayedChild(1);
            MessageToaster.show(LearningChapterActivity.this, getString(R.string.something_went_wrong));
        }
    }




    private void refreshChapters() {
        loadChapters();
        // The swipe spinner is stopped as soon as the reload starts rather than when the reply
        // arrives; during the wait only child 0 of the flipper is shown.
        swipeRefresh.setRefreshing(false);
    }

    public void showNoInternet() {
        // LENGTH_INDEFINITE keeps the message up until its action is used or it is replaced.
        snackbar = Snackbar
                .make(findViewById(android.R.id.content), getString(R.string.msg_no_internet),
                        BaseTransientBottomBar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.retry), this::onRetryClick);
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();
    }

    private void onRetryClick(View view) {
        // If still offline, this passes through showNoInternet again and a fresh snackbar replaces
        // the field's previous one.
        loadChapters();
    }
}
