/*
 * Shows a list of notifications fetched from the server, with a shimmer placeholder while loading
 * and a swipe-to-refresh gesture to fetch again. onCreate and each refresh call loadNotifications,
 * which checks connectivity and either sends the request through requestNotifications or shows a
 * retry snackbar. The response arrives in onNotificationsResponse, which parses the JSON into
 * NotificationItem objects, stores them in the static notifications list and installs a fresh
 * NotificationAdapter. The adapter styles and fills each row, and reads both its own items list
 * and the shared static list.
 */
package com.bralano.exitexam.view.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.NotificationItem;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.ads.ApiRequests;
import app.ads.AppUtils;
import app.ads.SessionPrefs;
import app.constants.ApiConstants;
import app.util.NetworkChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationList extends AppCompatActivity {

    Activity activity;
    private TextView emptyText;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private Snackbar snackbar;
    /**
     * Static, so the list is shared by every instance of this activity; onNotificationsResponse
     * replaces it with a new list on each successful response, and
     * NotificationAdapter.getItemViewType reads it.
     */
    private static ArrayList<NotificationItem> notifications;
    private CardView cardQuiz;
    private Toolbar toolbar;
    private ShimmerFrameLayout shimmerContainer;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window paint the status bar so the main_bg color takes effect.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.main_bg));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);



        setContentView(R.layout.activity_category);
        activity = NotificationList.this;
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.notification));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        shimmerContainer = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        cardQuiz = (CardView) findViewById(R.id.cardQuiz);
        emptyText = (TextView) findViewById(R.id.txtblanklist);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The quiz card in this layout is hidden on this screen.
        cardQuiz.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The shimmer placeholder is started inside loadNotifications, so it runs until a response
        // arrives or the offline path stops it.
        try {
            loadNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opening the screen resets the stored unread-notification count to zero.
        SessionPrefs.setNotificationCount(0, getApplicationContext());

        swipeRefresh.setOnRefreshListener(this::refreshNotifications);

        LinearLayout bannerAdView = findViewById(R.id.banner_AdView);

        AppUtils.showBannerAd(NotificationList.this, bannerAdView);


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The no-internet snackbar is indefinite, so it is dismissed here or it would stay on
        // screen.
        if (snackbar != null)
            snackbar.dismiss();
    }



    /**
     * Binds NotificationItem rows into the notification_lyt layout; every row, whatever its view
     * type, uses the same NotificationViewHolder.
     */
    public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<NotificationItem> items;
        private final int viewTypeNormal = 0;
        private final int viewTypeHighlight = 1;
        private Context context;

        public NotificationAdapter(Context context, ArrayList<NotificationItem> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.notification_lyt, parent, false);
            return new NotificationViewHolder(v);

        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty so the RecyclerView shows no rows.
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from the static notifications list, which holds the same list
            // the adapter was built with in onNotificationsResponse.
            if (notifications.get(position).isHighlighted())
                return viewTypeHighlight;
            else
                return viewTypeNormal;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only rows of the normal type are filled in here.
            if (getItemViewType(position) == viewTypeNormal) {

                final NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
                final NotificationItem item = items.get(position);

                // Binding any row hides the empty or error text left from an earlier failed load.
                emptyText.setVisibility(View.GONE);

                // Cycle through six background styles by position
                if (position % 6 == 0) {
                    viewHolder.layoutContainer.setBackgroundResource(R.drawable.blue_white_bg);
                } else if (position % 6 == 1) {
                    viewHolder.layoutContainer.setBackgroundResource(R.drawable.purple_white_bg);
                } else if (position % 6 == 2) {
                    viewHolder.layoutContainer.setBackgroundResource(R.drawable.pink_white_bg);
                } else if (position % 6 == 3) {
                    viewHolder.layoutContainer.setBackgroundResource(R.drawable.green_white_bg);
                } else if (position % 6 == 4) {
                    viewHolder.layoutContainer.setBackgroundResource(R.drawable.orange_white_bg);
                } else if (position % 6 == 5) {
                    viewHolder.layoutContainer.setBackgroundResource(R.drawable.sky_white_bg);
                }

                if (item.getTitle().length() > 0) {
                    // The first two characters of the title become the initials; a one-character
                    // title such as "A" gives min(2, 1) = 1 and shows just "A".
                    viewHolder.initialsView.setText(item.getTitle().substring(0, Math.min(2, item.getTitle().length())));
                }
                viewHolder.titleView.setText(item.getTitle());
                // The message is parsed as HTML, so tags in it render as formatted text.
                viewHolder.messageView.setText(Html.fromHtml(item.getMessage()));

                // With an empty image value the image view is hidden, so a recycled row shows no
                // other notification's picture.
                if (!item.getImage().isEmpty()) {
                    // RobotPlayActivity.loadImage fetches the picture into the NetworkImageView.
                    RobotPlayActivity.loadImage(item.getImage(), viewHolder.imageView, activity);
                    viewHolder.imageView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imageView.setVisibility(View.GONE);
                }
            }
        }

        public class NotificationViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView initialsView;
            public TextView messageView;
            public NetworkImageView imageView;
            LinearLayout layoutContainer;


            public NotificationViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tvTitle);
                initialsView = (TextView) itemView.findViewById(R.id.tvPre);
                messageView = (TextView) itemView.findViewById(R.id.tvDes);
                imageView = (NetworkImageView) itemView.findViewById(R.id.img);
                layoutContainer = itemView.findViewById(R.id.Lytnotify);

            }
        }
    }

    /**
     * When offline, the shimmer is stopped and hidden right away because no response will come to
     * stop it.
     */
    private void loadNotifications() {
        shimmerContainer.startShimmer();
        if (NetworkChecker.isNetworkAvailable(NotificationList.this)) {
            try {
                // When online, the shimmer keeps running; onNotificationsResponse stops and hides
                // it.
                requestNotifications();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showNoInternetSnackbar();
            shimmerContainer.stopShimmer();
            shimmerContainer.setVisibility(View.GONE);
        }

    }

    /**
     * A failed request shows an error message in place of the list. Each successful response
     * builds a new list and a new adapter, so a refresh replaces the rows rather than adding to
     * them.
     */
    private void onNotificationsResponse(boolean success, String response) {
        if (success) {
            try {
                // The list is replaced before parsing, so earlier rows are not kept.
                notifications = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(response);
                // The server signals "no notifications" through the error flag; that case shows
                // the no_notification text instead of a list.
                boolean error = jsonObject.getBoolean(ApiConstants.KEY_ERROR);
                if (!error) {
                    JSONArray jsonArray = jsonObject.getJSONArray(ApiConstants.KEY_DATA);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        NotificationItem notification = new NotificationItem();
                        JSONObject jsonSubObject = jsonArray.getJSONObject(i);
                        // getString throws JSONException when a key is absent; the catch below
                        // then skips setting a new adapter.
                        notification.setTitle(jsonSubObject.getString("title"));
                        notification.setMessage(jsonSubObject.getString("message"));
                        notification.setImage(jsonSubObject.getString(ApiConstants.IMAGE));
                        notification.setDate(jsonSubObject.getString(ApiConstants.KEY_DATE));

                        notifications.add(notification);
                    }

                    // A new adapter over the new list replaces any earlier one, so a refresh swaps
                    // the rows rather than appending to them.
                    NotificationAdapter mAdapter = new NotificationAdapter(NotificationList.this, notifications);
                    recyclerView.setAdapter(mAdapter);

                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.no_notification);
                    shimmerContainer.stopShimmer();
                    shimmerContainer.setVisibility(View.GONE);
                }
                // The shimmer is stopped in both server-flag branches, once the response has been
                // parsed.
                shimmerContainer.stopShimmer();
                shimmerContainer.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A failed request shows something_went_wrong in place of the list.
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.something_went_wrong);
            shimmerContainer.stopShimmer();
            shimmerContainer.setVisibility(View.GONE);
        }
    }

    private void refreshNotifications() {
        try {
            loadNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The refresh spinner is turned off as soon as loadNotifications returns; the shimmer is
        // what signals loading.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Retry from the snackbar repeats the connectivity check, so staying offline shows the
     * snackbar again.
     */
    private void onRetryClicked(View view) {
        loadNotifications();
    }

    public void requestNotifications() {
        Map<String, String> params = new HashMap<>();
        // The GET_NOTIFICATIONS parameter set to "1" selects the notifications call, and the
        // response comes back to onNotificationsResponse with a success flag and the body text.
        params.put(ApiConstants.GET_NOTIFICATIONS, "1");
        ApiRequests.startSecondarySession(this::onNotificationsResponse, params);
    }

    public void showNoInternetSnackbar() {
        // LENGTH_INDEFINITE keeps the message up until Retry is tapped or onPause dismisses it; it
        // is kept in the snackbar field so onPause can reach it.
        snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.msg_no_internet), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.retry), this::onRetryClicked);
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();
    }


}
