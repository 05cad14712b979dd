/*
 * Shows a paged leaderboard with a podium for the top three and a banner for the current user's
 * rank. onCreateView resets state and calls loadLeaderboard at offset 0. parseLeaderboard builds
 * the first page and the adapter. Scrolling to the end calls loadMore, which adds a loading row
 * and, after a delay, has requestNextPage fetch the next page. parseLeaderboardPage then appends
 * that page to the same list. The methods share entries, adapter, pageOffset and totalCount, so
 * the first page must be parsed before any load-more call.
 */
package com.bralano.exitexam.view.mainfragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.LeaderboardEntry;
import com.bralano.exitexam.view.activity.RobotPlayActivity;

import app.ads.ApiRequests;
import helper.AppStorage;
import app.ads.SessionPrefs;
import app.constants.ApiConstants;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.util.MessageToaster;
import app.util.NetworkChecker;

import adapter.LeaderboardAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllLeaderboardFragment extends Fragment {
    RecyclerView recyclerView;
    AppStorage apiHelper ;
    /**
     * Backs the adapter: index 0 holds the podium entry, then one entry per rank, and a trailing
     * null while a further page is loading.
     */
    public ArrayList<LeaderboardEntry> entries;
    /**
     * Collects ranks 1 to 3 of the first page, which are wrapped into the single podium entry.
     */
    public ArrayList<LeaderboardEntry> topEntries;
    LeaderboardAdapter adapter;
    private String lastRank;
    /**
     * Set while parsing a later page; requestNextPage has its own local userIdKey that shadows
     * this field.
     */
    public String userIdKey, scoreKey;
    /**
     * pageOffset is the offset of the last later page asked for, and totalCount is the server's
     * TOTAL, which loadMore compares against.
     */
    int offset = 0, pageOffset = 0, totalCount;
    private CircleImageView profileImage;
    private TextView rankText, scoreText,nameText,reloadButton;
    private RelativeLayout rankLayout ;
    private ViewFlipper viewFlipper;
    String today;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Colours the status bar with the screen background on every view creation.
        Window window = requireActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.main_bg));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        View v = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        apiHelper = new AppStorage(getActivity());
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        rankText = (TextView) v.findViewById(R.id.tvRank);
        nameText = (TextView) v.findViewById(R.id.tvName);
        scoreText = (TextView) v.findViewById(R.id.tvScore);
        profileImage = (CircleImageView) v.findViewById(R.id.imgProfile);
        rankLayout = (RelativeLayout) v.findViewById(R.id.rankLyt);
        reloadButton = (TextView) v.findViewById(R.id.reload);
        viewFlipper = (ViewFlipper) v.findViewById(R.id.viewFlipper);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // today is formatted as yyyy-MM-dd in the default time zone, and the same string is reused
        // for reloads.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        today = df.format(c);
        rankLayout.setVisibility(View.GONE);
        // The fragment's fields outlive its view, so lists and counters are reset when the view is
        // rebuilt.
        if (entries != null) {
            entries.clear();

        }
        if (topEntries!=null){
            topEntries.clear();
        }
        offset = 0;
        pageOffset = 0;
        totalCount = 0;
        reloadButton.setOnClickListener(view -> onReloadClick(view));
        loadLeaderboard(today, "", 0);
        return v;
    }

    public void loadLeaderboard(String currentDate, String timeZone, int offset) {
        // Child 0 shows while loading. Child 1 covers no network, a failed request, an empty first
        // page and JSON errors, and child 2 shows data.
        viewFlipper.setDisplayedChild(0);
        if (NetworkChecker.isNetworkAvailable(getActivity())) {
            // Every request sends the leaderboard flag, an offset, PAGE_LIMIT as the page size and
            // the stored user id, which may be null.
            Map<String, String> params = new HashMap();
            params.put(ApiConstants.LEADERBOARD_REQUEST, "1");
            params.put(ApiConstants.OFFSET, String.valueOf(offset));
            params.put(ApiConstants.LIMIT, String.valueOf(ApiConstants.PAGE_LIMIT));
            params.put(ApiConstants.USER_ID, SessionPrefs.getStringOrNull("userId", getActivity()));
            // The lambda captures this call's offset, so the parser knows whether this was the
            // first page.
            ApiRequests.startSecondarySession(((success, response) -> parseLeaderboard(offset, success, response)), params);
        } else {
            viewFlipper.setDisplayedChild(1);
            showNoInternet();
        }
    }

    private void parseLeaderboard(int offset, boolean success, String response) {
        try {
            if (success) {
                // Parsing is skipped entirely when getActivity() returns null.
                if (getActivity() != null) {
                    // Fresh lists on each response mean an offset 0 reload replaces the old rows
                    // rather than adding to them.
                    entries = new ArrayList<LeaderboardEntry>();
                    topEntries = new ArrayList<LeaderboardEntry>();
                    JSONObject jObject = new JSONObject(response);
                    viewFlipper.setDisplayedChild(2);
                    JSONArray jsonArray = jObject.getJSONArray("data");
                    // Element 0 of data carries my_rank, so ranked rows start at index 1 here and
                    // in parseLeaderboardPage.
                    JSONObject myRankObject = jsonArray.getJSONObject(0).getJSONObject("my_rank");
                    if (myRankObject.length() > 0) {
                        // The banner shows only for a non-zero rank belonging to the logged-in
                        // user; otherwise it keeps the visibility set earlier, which is GONE after
                        // onCreateView.
                        if (!myRankObject.getString(ApiConstants.RANK).equals("0") && myRankObject.getString(ApiConstants.USER_ID).equals(SessionPrefs.getStringOrNull("userId", getActivity()))) {
                            rankLayout.setVisibility(View.VISIBLE);
                            RobotPlayActivity.loadImage(SessionPrefs.getStringOrNull(ApiConstants.PROFILE, getActivity()), profileImage, requireActivity());
                            scoreText.setText(""+myRankObject.getString(ApiConstants.SCORE));
                            nameText.setText(SessionPrefs.getStringOrNull(ApiConstants.USER_NAME, getActivity()));
                            rankText.setText("" + myRankObject.getString(ApiConstants.RANK));
                        }
                    } else {
                        rankLayout.setVisibility(View.GONE);
                    }
                    viewFlipper.setDisplayedChild(2);
                    if (jsonArray.length() > 1) {
                        // totalCount counts server rows, while entries holds the podium as one
                        // row; with ranks 1 to 10 loaded, entries has 8 items (podium plus ranks 4
                        // to 10).
                        totalCount = Integer.parseInt(jObject.getString(ApiConstants.TOTAL));

                        for (int i = 1; i < jsonArray.length(); i++) {
                            String rank;
                            JSONObject entryObject = jsonArray.getJSONObject(i);
                            rank =entryObject.getString(ApiConstants.RANK);
                            lastRank = rank;
                            // Maps rank "1", "2" and "3" to "0", "1" and "2" and every other rank
                            // to "-1", so the following check picks out the podium ranks.
                            switch (rank){
                                case "1": rank="0";
                                    break;
                                case "2": rank="1";
                                    break;
                                case "3": rank="2";
                                    break;
                                default:rank="-1";
                                    break;
                            }
                            // the first three ranks go to the podium entry, the rest to the list
                            if (rank.equals("0")||rank.equals("1")||rank.equals("2")){
                                topEntries.add(new LeaderboardEntry(entryObject.getString(ApiConstants.RANK), entryObject.getString(ApiConstants.NAME),  entryObject.getString(ApiConstants.SCORE),
                                        entryObject.getString(ApiConstants.USER_ID),
                                        entryObject.getString(ApiConstants.PROFILE)));
                            }else {
                                LeaderboardEntry entry = new LeaderboardEntry(entryObject.getString(ApiConstants.RANK), entryObject.getString(ApiConstants.NAME),  entryObject.getString(ApiConstants.SCORE),
                                        entryObject.getString(ApiConstants.USER_ID),
                                        entryObject.getString(ApiConstants.PROFILE));
                                entries.add(entry);
                            }
                        }
                        // Each branch inserts the podium at index 0, even if topEntries is empty
                        // because the page held none of ranks 1 to 3.
                        if (jsonArray.length()==2){
                            entries.add(0,new LeaderboardEntry(topEntries));
                        }else if (jsonArray.length()==3){
                            entries.add(0,new LeaderboardEntry(topEntries));
                        }else if (jsonArray.length()==4){
                            entries.add(0,new LeaderboardEntry(topEntries));
                        }else {
                            entries.add(0,new LeaderboardEntry(topEntries));
                        }
                        // The adapter is built only for offset 0. Each call in this class passes
                        // 0, so each successful load swaps in a new adapter over the new list.
                        if (offset == 0) {
                            adapter = new LeaderboardAdapter(getActivity(), entries, recyclerView);
                            adapter.setHasStableIds(true);
                            recyclerView.setAdapter(adapter);
                            adapter.setOnLoadMoreListener(()-> loadMore());
                        }
                    } else {
                        // A data array holding only the my_rank element counts as an empty
                        // leaderboard and shows the error child.
                        viewFlipper.setDisplayedChild(1);
                        RecyclerView.Adapter listAdapter = adapter;
                        if (listAdapter!=null){

                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                viewFlipper.setDisplayedChild(1);
            }
        } catch (JSONException e) {
            viewFlipper.setDisplayedChild(1);
            e.printStackTrace();
        }
    }

    private void loadMore() {
        // Nothing happens once entries reaches totalCount. Because the podium counts as one row,
        // the comparison is against the item count, not the number of ranks.
        if (entries.size() < totalCount) {
            // a null item stands for the loading row
            entries.add(null);
            adapter.notifyItemInserted(entries.size() - 1);
            // The no-argument Handler posts to the calling thread's looper; the next page is
            // requested 1000 ms later.
            new Handler().postDelayed(()-> requestNextPage(),
                    1000);
        }
    }

    private void requestNextPage() {
        // The offset is advanced before the request. The first call asks for offset PAGE_LIMIT,
        // the next for 2 × PAGE_LIMIT, and a failure takes it back.
        pageOffset += ApiConstants.PAGE_LIMIT;
        String userIdKey;
        Map<String, String> params = new HashMap();
        params.put(ApiConstants.LEADERBOARD_REQUEST, "1");
        params.put(ApiConstants.OFFSET, String.valueOf(pageOffset));
        params.put(ApiConstants.LIMIT, String.valueOf(ApiConstants.PAGE_LIMIT));
        // The user id is sent only while the fragment is attached, because SessionPrefs needs the
        // activity.
        if (getActivity()!=null){
            userIdKey = ApiConstants.USER_ID;
            params.put(userIdKey, SessionPrefs.getStringOrNull("userId", getActivity()));
        }

        ApiRequests.startSecondarySession(((success, response) ->parseLeaderboardPage(success, response)), params);
    }

    private void parseLeaderboardPage(boolean success, String response) {
        try {
            if (success) {
                // This assumes the last item is the null that loadMore added. After removal,
                // entries.size() equals that row's old index, which is what notifyItemRemoved
                // needs.
                entries.remove(entries.size() - 1);
                adapter.notifyItemRemoved(entries.size());
                scoreKey = ApiConstants.SCORE;
                userIdKey = ApiConstants.USER_ID;
                JSONObject jObject = new JSONObject(response);
                JSONArray jsonArray = jObject.getJSONArray("data");
                if (jsonArray.length() > 1) {
                    // Later pages have no podium grouping; each row after my_rank is appended in
                    // server order.
                    for (int i = 1; i < jsonArray.length(); i++) {
                        JSONObject entryObject = jsonArray.getJSONObject(i);
                        lastRank = entryObject.getString(ApiConstants.RANK);
                        LeaderboardEntry entry = new LeaderboardEntry(entryObject.getString(ApiConstants.RANK), entryObject.getString(ApiConstants.NAME), entryObject.getString(scoreKey),
                                entryObject.getString(userIdKey),
                                entryObject.getString(ApiConstants.PROFILE));
                        entries.add(entry);
                    }
                    adapter.notifyDataSetChanged();
                    // setLoaded follows both an appended page and a failed one, so the adapter's
                    // loading state ends either way.
                    adapter.setLoaded();
                } else {
                    // A later page with no rows keeps the data child visible and leaves the rows
                    // already loaded.
                    viewFlipper.setDisplayedChild(2);
                }
            } else {
                // A failed page drops its loading row and gives its offset back, so the next
                // scroll to the end asks for the same page again.
                entries.remove(entries.size() - 1);
                adapter.notifyItemRemoved(entries.size());
                pageOffset -= ApiConstants.PAGE_LIMIT;
                adapter.setLoaded();
            }
        } catch (JSONException e) {
            // A parse error on a later page is only logged, and the view stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Also used as the retry for the error child; it reloads with the date captured in
     * onCreateView.
     */
    private void onReloadClick(View view) {
        // Reloading starts again from offset 0, which also builds a fresh adapter, and the next
        // page again follows the first.
        pageOffset = 0;
        loadLeaderboard(today, "", 0);
    }

    public void showNoInternet() {
        // requireContext throws if the fragment is detached, so this must only run while attached,
        // as it does from loadLeaderboard.
        MessageToaster.show(requireContext(), ContextCompat.getString(getContext(), R.string.msg_no_internet));
    }
}
