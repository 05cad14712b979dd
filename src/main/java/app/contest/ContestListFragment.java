/*
 * Shows one tab of contests (live, upcoming or past, chosen by the "current_page" argument) and
 * lets the user open, join or inspect each contest. onCreateView binds the views and then calls
 * fetchContests, which posts a request whose callback hands the JSON to parseContests; that method
 * fills the shared contests list and swaps the ViewFlipper between its loading, message and list
 * children. ContestAdapter binds each row by pageType: upcoming rows show the start date, past
 * rows lead to a leaderboard, and live rows get a per-holder CountDownTimer from startCountdown.
 * Joining a live contest spends coins from the static ApiConstants.coins balance, and the info
 * icon opens a prize dialog listed by PriceAdapter.
 */
package app.contest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.Contest;
import com.bralano.exitexam.view.activity.RewardActivity;
import com.bralano.exitexam.view.activity.TournamentPlay;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.ads.AppUtils;
import app.ads.ApiRequests;
import app.ads.SessionPrefs;
import app.constants.ApiConstants;
import app.util.NetworkChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContestListFragment extends Fragment {

    /**
     * Fields are bound by initViews, which must run before any fetch because parseContests writes
     * to recyclerView, emptyText and viewFlipper.
     */
    RecyclerView recyclerView;
    TextView emptyText;
    ViewFlipper viewFlipper;
    /**
     * Shared between the fragment and the adapter it builds; parseContests clears and refills this
     * same list on each successful response.
     */
    List<Contest> contests = new ArrayList<>();
    ContestAdapter contestAdapter;
    /**
     * Set once from the arguments and never reassigned, so every row of a given fragment goes
     * through the same branch in onBindViewHolder.
     */
    String pageType;

    /**
     * Does nothing when the request failed, page is null or the fragment has left its activity, so
     * the flipper stays on the loading child. The page must match one of the live, upcoming or
     * past strings (case is ignored) for mainObject to be set.
     */
    private void parseContests(String page, boolean isSuccess, String data) {
        if (isSuccess && page != null && getActivity() != null) {

            try {
                JSONObject object = new JSONObject(data);
                JSONObject mainObject = null;
                if (page.equalsIgnoreCase(getActivity().getString(R.string.live))) {
                    mainObject = object.getJSONObject(ApiConstants.LIVE);
                } else if (page.equalsIgnoreCase(getActivity().getString(R.string.upcoming))) {
                    mainObject = object.getJSONObject(ApiConstants.UPCOMING);
                } else if (page.equalsIgnoreCase(getActivity().getString(R.string.past))) {
                    mainObject = object.getJSONObject(ApiConstants.PAST);
                }


                // When the ERROR flag is true, the MESSAGE text from the same object is shown in
                // place of the list.
                boolean isError = Boolean.valueOf(mainObject.getBoolean(ApiConstants.ERROR));

                if (!isError) {
                    // If a later entry is malformed, the exception ends the loop and child 1 is
                    // shown, leaving contests with only the entries parsed before it.
                    contests.clear();
                    JSONArray contestArray = mainObject.getJSONArray(ApiConstants.DATA);
                    for (int i = 0; i < contestArray.length(); i++) {
                        JSONObject contestObject = contestArray.getJSONObject(i);
                        Contest contest = new Contest(
                                contestObject.getString(ApiConstants.ID),
                                contestObject.getString(ApiConstants.NAME),
                                contestObject.getString(ApiConstants.START_DATE),
                                contestObject.getString(ApiConstants.END_DATE),
                                contestObject.getString(ApiConstants.DESCRIPTION),
                                contestObject.getString(ApiConstants.IMAGE),
                                contestObject.getString(ApiConstants.ENTRY),
                                contestObject.getString(ApiConstants.DATE_CREATED),
                                contestObject.getString(ApiConstants.POINTS),
                                contestObject.getString(ApiConstants.TOP_USERS),
                                contestObject.getString(ApiConstants.PARTICIPANTS),
                                ""
                        );
                        contests.add(contest);
                    }
                    // Child 2 holds the list; child 0 is the loading view set by fetchContests,
                    // and child 1 holds emptyText.
                    viewFlipper.setDisplayedChild(2);
                    // A new adapter is attached on every parse instead of notifying the old one;
                    // it wraps the same contests list.
                    contestAdapter = new ContestAdapter(contests);
                    recyclerView.setAdapter(contestAdapter);
                } else {
                    viewFlipper.setDisplayedChild(1);
                    emptyText.setText(mainObject.getString(ApiConstants.MESSAGE));
                }
            } catch (JSONException e) {
                viewFlipper.setDisplayedChild(1);
                e.printStackTrace();
            }


        }
    }

    /**
     * Relaunches the host activity with its own launch intent and FLAG_ACTIVITY_CLEAR_TOP, so the
     * whole screen reloads and fetches again.
     */
    private void onRetry(View v) {
        Intent intent = getActivity().getIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quiz_list, container, false);
        initViews(view);
        // The fragment must be created with arguments that hold a "current_page" string; it is
        // then compared, ignoring case, with the live, upcoming and past strings.
        pageType = getArguments().getString("current_page");
        if (getActivity() != null)
            fetchContests(pageType);
        return view;
    }

    /**
     * The page string is captured by the callback lambda, so the response is parsed for the tab
     * that issued the request even if it arrives later.
     */
    private void fetchContests(final String page) {
        if (NetworkChecker.isNetworkAvailable(getActivity())) {
            viewFlipper.setDisplayedChild(0);
            final Map<String, String> params = new HashMap<>();
            params.put(ApiConstants.GET_CONTEST, ApiConstants.REQUEST_VALUE);
            // The user id comes from session preferences and may be absent there; the request
            // sends whatever value is returned.
            params.put(ApiConstants.USER_ID, SessionPrefs.getStringOrNull("userId", getActivity()));
            ApiRequests.startSecondarySession((isSuccess, data) -> parseContests(page, isSuccess, data), params);
        } else {
            // Without a network the flipper is left unchanged, and an indefinite snackbar offers a
            // retry that restarts the activity through onRetry.
            View contentView = getActivity().findViewById(android.R.id.content);
            Snackbar.make(contentView, getString(R.string.msg_no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(Color.YELLOW).setAction(getString(R.string.retry), this::onRetry).show();
        }
    }

    /**
     * Builds the live-row timer from an end date written as day and month only, for example
     * "05-Mar", which becomes "05-Mar-" plus the current year. That string is parsed as midnight
     * in the device's default time zone. The end's epoch milliseconds are used as the timer
     * length, so the timer keeps ticking about once a second. If parsing fails, expectTime stays 0
     * and the timer gets a zero length.
     */
    public void startCountdown(String endDatetime, final ContestAdapter.ContestViewHolder holder) {
        // The server writes English month abbreviations (for example "31-Dec"), whatever the
        // device language.
        DateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        // Non-lenient parsing rejects impossible dates such as "31-Feb" instead of rolling them
        // into the next month.
        simpleDateFormat1.setLenient(false);
        long expectTime = 0;
        // the end date carries only day and month, so the current year is appended
        String newDate = endDatetime + "-" + Calendar.getInstance().get(Calendar.YEAR);
        try {
            Date date1 = simpleDateFormat1.parse(newDate);
            System.out.println("GetValues::=" + date1);
            expectTime = date1.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long millisInFuture = expectTime;
        long countDownInterval = 1000;
        // A one-element array so the anonymous timer can change the start time it captured.
        long[] myTem = {System.currentTimeMillis()};
        // A rebound holder stops the timer of the row it showed before.
        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
        }
        holder.countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                myTem[0] = myTem[0] - 1;
                // millisUntilFinished starts at the end's epoch time and falls with elapsed time,
                // and myTem holds the start time, so the difference is roughly the time left until
                // the end; the decrement adds one millisecond per tick.
                long milliSecs = millisUntilFinished - myTem[0];

                // Example: 90061 seconds gives days 1, hours 01, minutes 01 and seconds 01, so the
                // row shows "1 day". With 3661 seconds, days is "0" and the row shows "01:01:01".
                Long l = milliSecs / 1000;
                String days = String.format("%d", l / 86400);
                String hours = String.format("%02d", l % 86400 / 3600);
                String minutes = String.format("%02d", (l % 86400 % 3600) / 60);
                String seconds = String.format("%02d", (l % 86400 % 3600) % 60);
                // Less than a day left shows a clock; otherwise only whole days are shown,
                // singular for exactly one.
                if (days.equals("0")) {
                    holder.txtEndDate.setText(hours + ":" + minutes + ":" + seconds);
                } else {
                    String t = days.equals("1") ? "day" : "days";
                    holder.txtEndDate.setText(days + " " + t);
                }


            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Recycling the rows stops their countdowns; onCreateView fetches and binds them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView.setAdapter(null);
    }

    /**
     * Only finds the views and gives the list a vertical linear layout manager; loading state and
     * adapter are set later by fetchContests and parseContests.
     */
    public void initViews(View view) {

        recyclerView = view.findViewById(R.id.recycleview);
        emptyText = view.findViewById(R.id.tvAlert);
        viewFlipper = view.findViewById(R.id.viewFlipper);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);


    }

    /**
     * Shown when a live contest's entry fee exceeds the coin balance; it uses the shared
     * lifeline_dialog layout with its title and message replaced.
     */
    public void showNotEnoughCoinDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflaters = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layouts = inflaters.inflate(R.layout.lifeline_dialog, null);
        builder.setView(layouts);
        TextView dismiss = layouts.findViewById(R.id.ok);
        TextView title = layouts.findViewById(R.id.title);
        TextView message = layouts.findViewById(R.id.message);
        message.setText(getResources().getString(R.string.not_enough_entry_coin));
        title.setText(getResources().getString(R.string.not_enough_coin));
        AlertDialog dialog = builder.create();
        // A transparent window background lets the inflated layout's own shape show as the
        // dialog's outline.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Back and outside touches are ignored, so the OK text view is the only way to close it.
        dialog.setCancelable(false);

        dismiss.setOnClickListener(e -> dialog.dismiss());
    }

    /**
     * Lists a contest's prizes. data must be a JSON array of objects that each hold TOP_WINNER and
     * POINTS; onInfoClick passes the contest's points string here. Each entry becomes a two-field
     * Contest for PriceAdapter.
     */
    public void showPriceDialog(Activity activity, String data) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        LayoutInflater inflaters = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layouts = inflaters.inflate(R.layout.lyt_price_dialog, null);
        builder.setView(layouts);
        RecyclerView recyclerView = layouts.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        try {
            JSONArray array = new JSONArray(data);

            ArrayList<Contest> prices = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Contest price = new Contest(
                        object.getString(ApiConstants.TOP_WINNER),
                        object.getString(ApiConstants.POINTS)
                );
                prices.add(price);
            }

            PriceAdapter adapter = new PriceAdapter(activity, prices);
            recyclerView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        dialog.show();
    }

    /**
     * Row types come from Contest.isHeader, but only item rows are bound; header rows are inflated
     * with the same layout and left as inflated.
     */
    public class ContestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<Contest> contests;
        private final int viewTypeItem = 0;
        private final int viewTypeHeader = 1;

        public ContestAdapter(List<Contest> contests) {
            this.contests = contests;
        }

        @Override
        public int getItemViewType(int position) {
            if (contests.get(position).isHeader()) {
                return viewTypeHeader;
            } else
                return viewTypeItem;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // A single layout and holder class serve both view types, so the cast in
            // onBindViewHolder always holds.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lyt_contestpage, viewGroup, false);

            return new ContestViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == viewTypeItem) {
                ContestViewHolder contestViewHolder = (ContestViewHolder) holder;
                Contest contest = contests.get(position);
                contestViewHolder.txtTitle.setText(contest.getName());
                contestViewHolder.txtDesc.setText(contest.getDescription());
                contestViewHolder.txtEntry.setText(contest.getEntry() + getString(R.string._coins));
                contestViewHolder.txtParticipants.setText(contest.getParticipants());

                // An empty image URL skips loading, so the view keeps the layout's image or
                // whatever it showed when last bound.
                if (!contest.getImage().equalsIgnoreCase("")) {
                    Glide.with(requireContext())
                            .load(contest.getImage())
                            .placeholder(R.drawable.banner)
                            .error(R.drawable.banner)
                            .centerCrop().dontAnimate()
                            .into(contestViewHolder.imgQuiz);
                }

                if (pageType.equalsIgnoreCase(getString(R.string.upcoming))) {
                    // Upcoming contests cannot be joined yet, so the play button and participant
                    // count are hidden and the start date is shown instead.
                    contestViewHolder.btnPlay.setVisibility(View.INVISIBLE);
                    contestViewHolder.lytParticipants.setVisibility(View.INVISIBLE);
                    contestViewHolder.txtDateHeader.setText(getResources().getString(R.string.start_on));
                    contestViewHolder.txtEndDate.setText(contest.getStartDate());
                } else if (pageType.equalsIgnoreCase(getString(R.string.live))) {
                    contestViewHolder.txtDateHeader.setText(getResources().getString(R.string.ends_on));
                    // Live rows show a running countdown rather than a fixed date; startCountdown
                    // cancels any timer the holder already had.
                    startCountdown(contest.getEndDate(), contestViewHolder);
                } else if (pageType.equalsIgnoreCase(getString(R.string.past))) {
                    contestViewHolder.txtDateHeader.setText(getResources().getString(R.string.ending_on));
                    contestViewHolder.txtEndDate.setText(contest.getEndDate());
                    // On past rows the play button opens the leaderboard, which onPlayClick routes
                    // to RewardActivity.
                    contestViewHolder.btnPlay.setText(getResources().getString(R.string.leaderboard));
                }


                // Tapping the row toggles the description and flips the arrow icon to match.
                contestViewHolder.lytMain.setOnClickListener(e -> {
                    if (contestViewHolder.txtDesc.getVisibility() == View.VISIBLE) {
                        contestViewHolder.btnArrow.setImageResource(R.drawable.ic_arrow_expand);
                        contestViewHolder.txtDesc.setVisibility(View.GONE);

                    } else {
                        contestViewHolder.btnArrow.setImageResource(R.drawable.ic_arrow_collapse);
                        contestViewHolder.txtDesc.setVisibility(View.VISIBLE);
                    }
                });

                contestViewHolder.btnPlay.setOnClickListener(v -> onPlayClick(contest, v));
                contestViewHolder.imgInfo.setOnClickListener(v -> onInfoClick(contest, v));


            }
        }
        /**
         * Past contests open RewardActivity with the contest id under "data". Otherwise the entry
         * fee is checked against the static coin balance. The balance is compared as a double but
         * deducted with Integer.parseInt, so the entry must be an integer string there. Example:
         * entry "10" with 25 coins leaves 15 and reports "-10" through AppUtils.fetchRank before
         * TournamentPlay opens. The host activity is then finished, so returning from play does
         * not come back to this list.
         */
        private void onPlayClick(Contest contest, View v) {
            if (pageType.equalsIgnoreCase(getString(R.string.past))) {
                Intent intent = new Intent(getActivity(), RewardActivity.class);
                intent.putExtra("data",contest.getId());
                startActivity(intent);
            } else {
                if ((ApiConstants.coins) < Double.parseDouble(contest.getEntry())) {
                    ContestListFragment.this.showNotEnoughCoinDialog();
                } else {
                    ApiConstants.coins -= Integer.parseInt(contest.getEntry());
                    AppUtils.fetchRank(getActivity(), "-" + contest.getEntry());
                    Intent intent = new Intent(getActivity(), TournamentPlay.class);
                    intent.putExtra("id", contest.getId());
                    intent.putExtra("entrypoint", contest.getEntry());
                    intent.putExtra("title", contest.getName());
                    intent.putExtra("from", "contest");
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }

        /**
         * The contest's points field carries the prize table as a JSON array string, which
         * showPriceDialog parses.
         */
        private void onInfoClick(Contest contest, View v) {
            showPriceDialog(getActivity(), contest.getPoints());

        }

        @Override
        public int getItemCount() {
            return contests.size();
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (holder instanceof ContestViewHolder && ((ContestViewHolder) holder).countDownTimer != null) {
                ((ContestViewHolder) holder).countDownTimer.cancel();
            }
        }

        public class ContestViewHolder extends RecyclerView.ViewHolder {
            public TextView txtTitle;
            public TextView txtDesc;
            public TextView txtEndDate;
            public TextView txtEntry;
            public TextView btnPlay;
            public TextView txtParticipants;
            public TextView txtDateHeader;
            ImageView imgQuiz;
            ImageView btnArrow;
            ImageView imgInfo;
            LinearLayout lytParticipants;
            LinearLayout lytMain;
            /**
             * Owned by this holder and replaced on each bind of a live row; null until
             * startCountdown first runs for it.
             */
            CountDownTimer countDownTimer;

            public ContestViewHolder(View v) {
                super(v);

                btnPlay = v.findViewById(R.id.btnplay);
                // Forced visible at creation; upcoming rows hide it again in onBindViewHolder.
                btnPlay.setVisibility(View.VISIBLE);
                lytMain = v.findViewById(R.id.lytmain);
                btnArrow = v.findViewById(R.id.btnarrow);
                imgInfo = v.findViewById(R.id.imgInfo);

                txtTitle = v.findViewById(R.id.txttitle);
                txtDesc = v.findViewById(R.id.txtdesc);
                txtEndDate = v.findViewById(R.id.txtendDate);
                txtEntry = v.findViewById(R.id.txtentry);
                imgQuiz = v.findViewById(R.id.imgquiz);
                txtDateHeader = v.findViewById(R.id.txtdateheader);
                txtParticipants = v.findViewById(R.id.txtparticipatns);
                lytParticipants = v.findViewById(R.id.lytparticipats);

            }
        }
    }

    /**
     * Static and independent of the fragment; it needs the passed context only to read the coins
     * and top-user strings.
     */
    public static class PriceAdapter extends RecyclerView.Adapter<PriceAdapter.PriceViewHolder> {
        ArrayList<Contest> prices;
        Context context;

        public PriceAdapter(Context context, ArrayList<Contest> prices) {
            this.prices = prices;
            this.context = context;
        }

        public static class PriceViewHolder extends RecyclerView.ViewHolder {
            TextView txtWinner;
            TextView txtPrice;

            public PriceViewHolder(View v) {
                super(v);
                txtWinner = v.findViewById(R.id.tvWinner);
                txtPrice = v.findViewById(R.id.tvPrice);
            }
        }

        @Override
        public int getItemCount() {
            return prices.size();

        }

        @Override
        public PriceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lyt_price, viewGroup, false);
            return new PriceViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final PriceViewHolder holder, final int position) {
            Contest price = prices.get(position);
            // Example: points "50" shows " - 50" followed by the coins suffix string.
            holder.txtPrice.setText(" - " + price.getPoints() + context.getResources().getString(R.string._coins));
            // The top-user label is prefixed directly to the winner value, with no separator added
            // here.
            holder.txtWinner.setText(context.getResources().getString(R.string.top_user) + price.getTopWinner());

        }
    }
}
