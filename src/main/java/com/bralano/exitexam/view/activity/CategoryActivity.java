/*
 * Loads a category list from the server for one type and opens the screen that type needs when a
 * row is tapped. onCreate reads the type and the robot flag from the intent and calls
 * loadCategories, which posts the request. handleCategories parses the reply into NotificationItem
 * rows and switches the flipper between its loading, list and empty children. onCategoryClick
 * reads type and againstRobot again, and writes the tapped category's id and title into
 * ApiConstants statics before any screen is opened.
 */
package com.bralano.exitexam.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.NotificationItem;
import com.bralano.exitexam.view.mainfragment.HomeFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ads.ApiRequests;
import app.ads.SessionPrefs;
import app.constants.ApiConstants;
import app.util.MessageToaster;
import app.util.NetworkChecker;

/**
 * Lists the categories for the type in EXTRA_CATEGORY_TYPE. A tap opens, by type: learning the
 * category's chapters, battle with EXTRA_RANDOM the robot battle filtered to the category, battle
 * without it the player search, the group mode a new group room, and any other type follows
 * Home's category rule (price, coins, subcategories or levels).
 */
public class CategoryActivity extends AppCompatActivity {

    /**
     * Indexes of the flipper's children in layout order; every setDisplayedChild call uses them,
     * so they must match the order of the children in activity_category_list.
     */
    private static final int CHILD_LOADING = 0;
    private static final int CHILD_LIST = 1;
    private static final int CHILD_EMPTY = 2;

    /**
     * Never null after onCreate, because a missing extra falls back to TYPE_ALL; the value goes
     * into both the request and the tap routing.
     */
    private String type;
    /**
     * Read for every type, but only consulted when the type is the battle type.
     */
    private boolean againstRobot;
    private ViewFlipper flipper;
    private RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);

        type = getIntent().getStringExtra(ApiConstants.EXTRA_CATEGORY_TYPE);
        if (type == null) {
            type = ApiConstants.TYPE_ALL;
        }
        againstRobot = getIntent().getBooleanExtra(ApiConstants.EXTRA_RANDOM, false);

        flipper = findViewById(R.id.category_flipper);
        list = findViewById(R.id.category_list);
        list.setLayoutManager(new LinearLayoutManager(this));

        loadCategories();
    }

    private void loadCategories() {
        // Without a network no request is made: the empty child is shown with an error toast, and
        // nothing here retries later.
        if (!NetworkChecker.isNetworkAvailable(this)) {
            flipper.setDisplayedChild(CHILD_EMPTY);
            MessageToaster.showError(this, getString(R.string.msg_no_internet));
            return;
        }
        flipper.setDisplayedChild(CHILD_LOADING);
        Map<String, String> params = new HashMap<>();
        // The language parameters are either-or: in language mode only KEY_LANG_MODE is sent,
        // otherwise the flag and the stored language are sent together.
        if (SessionPrefs.getBoolean("lang_mode", this)) {
            params.put(ApiConstants.KEY_LANG_MODE, "1");
        } else {
            params.put(ApiConstants.KEY_LANG_FLAG, "1");
            params.put(ApiConstants.KEY_LANG_PARAM, SessionPrefs.getLanguage(this));
        }
        // May be null when no user id is stored; it is sent as given.
        params.put(ApiConstants.KEY_USER_ID, SessionPrefs.getStringOrNull("userId", this));
        params.put(ApiConstants.CATEGORY_TYPE, type);
        // handleCategories receives the success flag and the raw reply text.
        ApiRequests.startSecondarySession(this::handleCategories, params);
    }

    private void handleCategories(boolean success, String response) {
        // The reply can arrive after the screen has closed; returning here keeps the code from
        // touching the list and flipper of a finished activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        List<NotificationItem> categories = new ArrayList<>();
        if (success) {
            try {
                JSONObject reply = new JSONObject(response);
                // Only an error value equal to "false", in any letter case, reads the data; any
                // other value leaves the list empty and shows the empty child with no toast.
                if (reply.getString(ApiConstants.KEY_ERROR).equalsIgnoreCase("false")) {
                    JSONArray data = reply.getJSONArray(ApiConstants.KEY_DATA);
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        NotificationItem item = new NotificationItem();
                        item.setId(object.getString(ApiConstants.KEY_ID));
                        item.setTitle(object.getString(ApiConstants.KEY_TITLE));
                        // Levels, question count and subcategory count fall back to "0" when their
                        // key is absent, while id, title, price, course and unlocked are required.
                        item.setMaxLevel(object.optString(ApiConstants.KEY_LEVELS, "0"));
                        item.setQuestionCount(object.optString(ApiConstants.KEY_COUNT, "0"));
                        item.setSubCount(object.optString(ApiConstants.KEY_SUBCATEGORY_COUNT, "0"));
                        item.setCost(object.getString(ApiConstants.KEY_PRICE));
                        item.setPriceType(object.getString(ApiConstants.KEY_COURSE));
                        // Boolean.parseBoolean is true only for "true" in any letter case, so a
                        // value such as "1" leaves the category locked.
                        item.setUnlocked(Boolean.parseBoolean(object.getString(ApiConstants.KEY_UNLOCKED)));
                        categories.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // One bad row throws away every row parsed before it, so a partly broken reply
                // shows the empty child rather than a partial list.
                categories.clear();
            }
        } else {
            MessageToaster.showError(this, getString(R.string.something_went_wrong));
        }
        // A new adapter is set on every outcome, including failure, so an old list is never left
        // showing under the empty child.
        list.setAdapter(new CategoryListAdapter(categories));
        flipper.setDisplayedChild(categories.isEmpty() ? CHILD_EMPTY : CHILD_LIST);
    }

    private void onCategoryClick(NotificationItem item) {
        // Written before the branches so every destination, including the Home routing and the
        // group room, finds the chosen category in these statics.
        ApiConstants.selectedCategoryId = item.getId();
        ApiConstants.selectedCategoryName = item.getTitle();
        Intent intent;
        if (ApiConstants.TYPE_LEARNING.equals(type)) {
            intent = new Intent(this, LearningChapterActivity.class);
            intent.putExtra(ApiConstants.KEY_CHAPTER_ID, item.getId());
            intent.putExtra("title", item.getTitle());
        } else if (ApiConstants.TYPE_BATTLE.equals(type)) {
            // For a robot battle the filter statics narrow play to this category; the player
            // search is started with no extras.
            if (againstRobot) {
                ApiConstants.filterEnabled = true;
                ApiConstants.filterValue = item.getId();
                intent = new Intent(this, RobotPlayActivity.class);
            } else {
                intent = new Intent(this, SearchPlayerActivity.class);
            }
        } else if (ApiConstants.MODE_GROUP.equals(type)) {
            // Both remaining branches hand the work to HomeFragment's static helpers and return
            // before startActivity, since no intent is built for them.
            HomeFragment.createBattleRoom(this, ApiConstants.MODE_GROUP);
            return;
        } else {
            HomeFragment.onCategoryClick(this, item);
            return;
        }
        startActivity(intent);
    }

    /**
     * Binds one title row per category. The list is kept as passed, and handleCategories builds a
     * fresh list and adapter for each reply instead of changing this one.
     */
    private class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.RowHolder> {

        private final List<NotificationItem> items;

        CategoryListAdapter(List<NotificationItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_row, parent, false);
            return new RowHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            NotificationItem item = items.get(position);
            holder.title.setText(item.getTitle());
            // The listener captures the item for this position, so a recycled row gets a new
            // listener bound to its new item.
            holder.itemView.setOnClickListener(v -> onCategoryClick(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class RowHolder extends RecyclerView.ViewHolder {
            final TextView title;

            RowHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.category_row_title);
            }
        }
    }
}
