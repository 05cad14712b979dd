/*
 * Drives the home screen. onCreateView binds the views, then either starts loadHomeData and
 * loadSlider or shows the offline child. It also handles a category deep link from the host intent
 * and deletes Firebase rooms the signed-in user hosts. The server replies write static fields on
 * ApiConstants and flags in SessionPrefs, which the click handlers and other screens read. To
 * create a battle, the battle dialog leads to createBattleRoom, which writes the Firebase room,
 * then to createRoom on the server, then to handleRoomCreated. To join, the join sheet and
 * onJoinCodeSubmit lead to JoinRoomListener, then to joinGroupRoom or joinOneToOneRoom.
 */
package com.bralano.exitexam.view.mainfragment;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.adapter.SliderAdapter;
import app.ads.ApiRequests;
import app.ads.AppUtils;
import app.ads.SessionPrefs;
import app.constants.ApiConstants;
import app.contest.PaymentInfoFragment;
import app.util.MessageToaster;
import app.util.NetworkChecker;

import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.NotificationItem;
import com.bralano.exitexam.model.data.Question;
import com.bralano.exitexam.model.data.Room;
import com.bralano.exitexam.model.data.SliderItem;
import com.bralano.exitexam.view.LoginTabActivity;
import com.bralano.exitexam.view.activity.CategoryActivity;
import com.bralano.exitexam.view.activity.ContestActivity;
import com.bralano.exitexam.view.activity.LevelActivity;
import com.bralano.exitexam.view.activity.RobotPlayActivity;
import com.bralano.exitexam.view.activity.SearchPlayerActivity;
import com.bralano.exitexam.view.activity.SettingActivity;
import com.bralano.exitexam.view.activity.SubcategoryActivity;
import com.bralano.exitexam.view.activity.battle.WaitingRoomActivity;
import com.bralano.exitexam.view.activity.one_to_one.OneToOneWait;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen. The flipper shows child 0 while loading, child 1 when offline or when the category
 * request fails, and child 2 once a category reply has been handled. Profile, status, bookmark and
 * category data come from four separate requests whose replies can arrive in any order.
 */
public class HomeFragment extends Fragment {
    public  String            type;
    public RelativeLayout     categoryLayout;
    public TextView           playText;
    public Toolbar            toolbar;
    public RecyclerView       categoryRecycler;
    public TextView           nameText;
    public CategoryAdapter    categoryAdapter;
    public TextView           alertText;
    public TextView           battleZoneText;
    public TextView           quizZoneText;
    public TextView           itemTitleText;
    public TextView           contestZoneText;
    public TextView           contestText;
    public TextView           contestTitleText;
    public TextView           reloadButton;
    public String             unusedStatus   = "0";
    androidx.appcompat.app.AlertDialog maintenanceDialog;
    androidx.appcompat.app.AlertDialog languageDialog;
    /**
     * Rebuilt on every category reply, including error replies, and handed by reference to each
     * new CategoryAdapter.
     */
    ArrayList<NotificationItem> categories;
    RelativeLayout            viewAllLayout, contestLayout, learningLayout;
    /**
     * Bound to the main looper, so the slider runnable posted here always runs on the UI thread.
     * onDestroyView removes it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable          sliderRunnable;
    private ViewPager         sliderPager;
    private SliderAdapter     sliderAdapter;
    private CardView          sliderCard;
    CircleImageView           profileImage;
    private LinearLayout      battleModeLayout;
    CardView                  groupBattleCard, oneVsOneCard, randomBattleCard, contestCard, learningCard, playWithAiCard;
    String                    currentUserId;
    private ViewFlipper       mainFlipper;
    private SwipeRefreshLayout swipeRefresh;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // These calls change the host activity's window, so the status bar colour and flags apply
        // to the whole activity, not only this fragment's view.
        Window window = requireActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.main_bg));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Must run before the listeners below: bindViews assigns the fields they use and also
        // wires the battle cards, the AI card and swipe refresh.
        bindViews(view);
        viewAllLayout.setOnClickListener(this::onViewAllClick);
        // If the stored name is null, string concatenation appends the literal text null after the
        // greeting.
        nameText.setText(getString(R.string.hello) + SessionPrefs.getStringOrNull("name", requireActivity()));
        RobotPlayActivity.loadCircleImage(SessionPrefs.getStringOrNull("profile",requireActivity()),profileImage,requireActivity());

        reloadButton.setOnClickListener(this::onReloadClick);

        categoryRecycler = view.findViewById(R.id.recyclerView);
        // With HORIZONTAL orientation the span count of 3 means three rows that scroll sideways,
        // so items fill column by column.
        categoryRecycler.setLayoutManager(new GridLayoutManager(requireActivity(), 3, GridLayoutManager.HORIZONTAL, false));

        learningCard.setOnClickListener(this::onLearningClick);

        // Offline, no request starts. A later reload tap or swipe refresh calls loadHomeData, but
        // loadSlider runs only from this check.
        if (NetworkChecker.isNetworkAvailable(requireActivity())) {
            mainFlipper.setDisplayedChild(0);
            loadHomeData();
            loadSlider();
        } else {
            mainFlipper.setDisplayedChild(1);
            MessageToaster.showError(getActivity(), getString(R.string.msg_no_internet));
        }

        // The "type" extra is compared with the literal text "null"; a missing extra reads as
        // "null". For "category", maxLevel must be decimal integer text or parseInt throws. A
        // no_of of "0" goes to LevelActivity; anything else goes to SubcategoryActivity.
        type = String.valueOf(getActivity().getIntent().getStringExtra("type"));
        if (!type.equals("null")) {
            if (type.equals("category")) {
                ApiConstants.selectedLevelMax = Integer.parseInt(requireActivity().getIntent().getStringExtra("maxLevel"));
                ApiConstants.selectedCategoryId = requireActivity().getIntent().getStringExtra("cateId");
                Intent intent;
                String noOfChild = requireActivity().getIntent().getStringExtra("no_of");
                if (noOfChild.equals("0")) {
                    intent = new Intent(requireActivity(), LevelActivity.class);
                } else {
                    intent = new Intent(requireActivity(), SubcategoryActivity.class);
                }
                startActivity(intent);
            }
        }

        AppUtils.loadInterstitial(requireActivity());

        // This also runs again from onResume, so each pass re-scans both room roots for rooms
        // hosted by currentUserId, the signed-in user's uid (null when signed out: nothing matches).
        currentUserId = FirebaseAuth.getInstance().getCurrentUser() != null
                ? FirebaseAuth.getInstance().getCurrentUser().getUid() : null;
        removeHostedRooms();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the self-reposting slider runnable so it no longer moves sliderPager after the
        // view is destroyed.
        handler.removeCallbacks(sliderRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also follows onCreateView on first display, so on first show the hosted-room
        // cleanup runs twice.
        removeHostedRooms();
        onConfigurationChanged(SettingActivity.config);
        // One-shot flag. It is cleared before the hint is shown, so the hint, the settings fetch
        // and the reload each run once per time the flag is set to true.
        if (ApiConstants.showDepartmentHint) {
            ApiConstants.showDepartmentHint = false;
            MessageToaster.showInfo(requireActivity(), "Check your department's status by clicking on it!");
            AppUtils.fetchSettings(requireActivity());
            loadHomeData();
        }
    }

    public void loadHomeData() {
        try {
            // Only handleCategories moves the flipper off child 0. The profile, status and
            // bookmark replies never change it. The catch covers only failures while the requests
            // are being started, such as requireActivity throwing when the fragment is detached.
            // Reply handling runs later in the callbacks.
            mainFlipper.setDisplayedChild(0);
            fetchUserStatus();
            fetchBookmarks();
            fetchProfile(getActivity());
            fetchCategories();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchBookmarks() {
        Map<String, String> data = new HashMap<>();
        // GET_BOOKMARK set to "1" selects the bookmark action. The reply goes to cacheBookmarks.
        data.put(ApiConstants.GET_BOOKMARK, "1");
        data.put(ApiConstants.KEY_USER_ID, SessionPrefs.getStringOrNull("userId", requireActivity()));
        ApiRequests.startSecondarySession(this::cacheBookmarks, data);
    }

    /**
     * Marks each bookmarked question id in preferences. For example, a reply entry with id "42"
     * writes key question_42 as true. Keys are only ever set to true here, so an id missing from a
     * later reply keeps its earlier key.
     */
    private void cacheBookmarks(boolean success, String result) {
        if (success) {
            try {
                JSONObject reply = new JSONObject(result);
                if (!reply.getBoolean(ApiConstants.KEY_ERROR)) {
                    JSONArray bookmarks = reply.getJSONArray(ApiConstants.KEY_DATA);
                    for (int q = 0; q < bookmarks.length(); q++) {
                        Question question = new Question();
                        JSONObject bookmark = bookmarks.getJSONObject(q);
                        // The id must be decimal integer text. Otherwise parseInt throws
                        // NumberFormatException, which the JSONException catch below does not
                        // catch.
                        question.setId(Integer.parseInt(bookmark.getString(ApiConstants.KEY_ID)));

                        try {
                            // The inner try keeps one failed preference write from stopping the
                            // loop over the remaining bookmarks.
                            SessionPrefs.setBoolean(requireActivity(), "question_" + question.getId(), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows ApiConstants.maintenanceMessage, which fetchProfile sets before calling this. Touches
     * outside do not close it, but the back key and the back button do.
     */
    public void showMaintenanceDialog() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams")
        View dialogView = inflater.inflate(R.layout.dialog_maintaince, null);
        builder.setView(dialogView);

        TextView messageText = dialogView.findViewById(R.id.text);
        TextView backBtn = dialogView.findViewById(R.id.btnBack);

        messageText.setText(ApiConstants.maintenanceMessage);

        // Kept in a field so the back button and the key listener can reach it. A second call
        // replaces the reference with a new dialog.
        maintenanceDialog = builder.create();
        AppUtils.clearDialogBackground(maintenanceDialog);

        backBtn.setOnClickListener(v->{ maintenanceDialog.dismiss(); });

        maintenanceDialog.setCancelable(false);

        // Returning true consumes the back key after dismissing. Other keys return false and get
        // the default handling.
        maintenanceDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                maintenanceDialog.dismiss();
                return true;
            }
            return false;
        });

        maintenanceDialog.show();
    }

    public void fetchProfile(Activity act) {
        Map<String, String> data = new HashMap<>();
        data.put(ApiConstants.KEY_ACTION_PROFILE, "1");
        data.put(ApiConstants.KEY_USER_ID, SessionPrefs.getStringOrNull("userId", requireActivity()));
        // The lambda runs when the reply arrives. Every value it writes is static state that
        // screens outside this fragment read.
        ApiRequests.startSecondarySession((success, result) -> {
            if (success) {
                try {
                    JSONObject reply = new JSONObject(result);
                    if (!reply.getBoolean("error")) {
                        JSONObject profile = reply.getJSONObject("data");
                        // These getString calls need their keys. A missing key throws
                        // JSONException, and the catch at the end then skips every later field and
                        // all visibility updates.
                        ApiConstants.userName = profile.getString(ApiConstants.KEY_NAME);
                        ApiConstants.userProfile = profile.getString(ApiConstants.KEY_PROFILE);
                        ApiConstants.userEmail = profile.getString(ApiConstants.KEY_EMAIL);
                        ApiConstants.userEmailAlt = profile.getString(ApiConstants.KEY_EMAIL);
                        ApiConstants.dailyQuizModeFlag = profile.getString(ApiConstants.DAILY_QUIZ_MODE);
                        ApiConstants.userRole = profile.getString(ApiConstants.KEY_ROLE);
                        // The true/false mode field is optional; when it is absent,
                        // trueFalseModeFlag keeps whatever it held before.
                        if(profile.has(ApiConstants.TRUE_FALSE_MODE))
                          ApiConstants.trueFalseModeFlag = profile.getString(ApiConstants.TRUE_FALSE_MODE);

                        ApiConstants.contestModeFlag = profile.getString(ApiConstants.CONTEST_MODE);
                        ApiConstants.userGender = profile.getString(ApiConstants.KEY_GENDER);

                        if (profile.has(ApiConstants.MAINTENANCE)) {
                            ApiConstants.maintenanceFlag = profile.getString(ApiConstants.MAINTENANCE);

                            // Maintenance flag "1" shows the maintenance dialog and returns, so the
                            // learning, daily and battle flags and the section visibility all keep
                            // their previous state.
                            if (ApiConstants.maintenanceFlag.equals("1")) {

                                if (profile.has(ApiConstants.MAINTENANCE_MESSAGE)) {
                                    ApiConstants.maintenanceMessage = profile.getString(ApiConstants.MAINTENANCE_MESSAGE);
                                }
                                showMaintenanceDialog();
                                return;
                            }

                        } else {
                            ApiConstants.maintenanceFlag = "0";
                        }

                        // The learning section's visibility changes only when the key is present.
                        // When the key is absent, learningFlag becomes "0" but learningLayout
                        // keeps its current visibility.
                        if (profile.has(ApiConstants.KEY_LEARNING_FLAG)) {
                            ApiConstants.learningFlag = profile.getString(ApiConstants.KEY_LEARNING_FLAG);

                            if (ApiConstants.learningFlag.equals("1")) {

                                learningLayout.setVisibility(View.VISIBLE);
                            } else
                                learningLayout.setVisibility(View.GONE);


                        } else {
                            ApiConstants.learningFlag = "0";
                        }

                        // The daily flag falls back to "0" when the key is absent. The two battle
                        // flags below instead keep their previous values.
                        if(profile.has(ApiConstants.KEY_DAILY))
                            ApiConstants.dailyFlag = profile.getString(ApiConstants.KEY_DAILY);
                        else
                            ApiConstants.dailyFlag = "0";

                        // For example, KEY_RANDOM_BATTLE "1" gives true and "0" gives false. A
                        // reply without the key leaves randomBattleEnabled as it was.
                        if(profile.has(ApiConstants.KEY_RANDOM_BATTLE)){
                            ApiConstants.randomBattleEnabled = profile.getString(ApiConstants.KEY_RANDOM_BATTLE).equals("1");
                        }

                        if(profile.has(ApiConstants.KEY_BATTLE_MODE)){
                            ApiConstants.battleModeEnabled = profile.getString(ApiConstants.KEY_BATTLE_MODE).equals("1");
                        }

                        // Each stored flag is true only when its source field equals the text "1".
                        // For example, contest mode "1" sets getcontest to true and contest mode
                        // "25" sets it to false.
                        SessionPrefs.setFlag("getdaily", ApiConstants.dailyQuizModeFlag.equals("1"), requireActivity());
                        SessionPrefs.setFlag("truefalse", ApiConstants.trueFalseModeFlag.equals("1"), requireActivity());
                        SessionPrefs.setFlag("getcontest", ApiConstants.contestModeFlag.equals("1"), requireActivity());

                        // Reads back the flag written two lines above, so the contest section is
                        // visible exactly when contestModeFlag equals "1".
                        if (SessionPrefs.getBoolean("getcontest", requireActivity()))
                            contestLayout.setVisibility(View.VISIBLE);
                        else
                            contestLayout.setVisibility(View.GONE);

                        // battleModeEnabled also controls onCreateBattleClick: when it is true,
                        // group creation goes through CategoryActivity first.
                        if(ApiConstants.battleModeEnabled)
                            battleModeLayout.setVisibility(View.VISIBLE);
                        else
                            battleModeLayout.setVisibility(View.GONE);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, data);
    }

    /**
     * Shows a dialog on the given activity. The user cannot cancel it, so dismissProgressDialog
     * has to close it.
     */
    public static ProgressDialog showProgressDialog(Activity activity) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }
    /**
     * Fetches the account status. A blocked account is signed out. Otherwise the coin count is
     * updated and the push token is registered when it has changed.
     */
    public void fetchUserStatus() {
        Map<String, String> data = new HashMap<>();
        data.put(ApiConstants.KEY_ACTION_STATUS, "1");
        // The user id goes under KEY_ID here, unlike the other requests in this class, which use
        // KEY_USER_ID.
        data.put(ApiConstants.KEY_ID, SessionPrefs.getStringOrNull("userId", requireActivity()));

        ApiRequests.startSecondarySession((success, result) -> {
            if (success) {
                try {
                    JSONObject o = new JSONObject(result);
                    if (!o.getBoolean("error")) {
                        JSONObject data_1 = o.getJSONObject("data");

                        // Order on a blocked status: the session is cleared, Firebase signs out,
                        // the login screen starts and the host activity finishes, so returning to
                        // Home needs a new login.
                        if (data_1.getString(ApiConstants.KEY_STATUS).equals(ApiConstants.STATUS_BLOCKED)) {

                            SessionPrefs.clearUserData(requireActivity());
                            FirebaseAuth.getInstance().signOut();
                            Intent intent = new Intent(requireActivity(), LoginTabActivity.class);
                            startActivity(intent);
                            requireActivity().finish();

                        } else {
                            // On the first status reply after login, coins keep the value already
                            // in ApiConstants.coins and firstLogin is cleared. Every later reply
                            // overwrites coins from KEY_COINS.
                            if (LoginTabActivity.firstLogin) {
                                if (Math.abs(Integer.parseInt(String.valueOf(ApiConstants.coins)) / 1000000) > 1) {
                                    int shortCoins = Integer.parseInt(String.valueOf(ApiConstants.coins)) / 1000000;
                                } else {
                                    if (Math.abs(Integer.parseInt(String.valueOf(ApiConstants.coins)) / 1000) > 1) {
                                        int shortCoins = Integer.parseInt(String.valueOf(ApiConstants.coins)) / 1000;
                                    } else {
                                        String.valueOf(ApiConstants.coins);
                                    }
                                }
                                LoginTabActivity.firstLogin = false;
                            } else {
                                // KEY_COINS must be decimal integer text. For example, "1500" sets
                                // coins to 1500.
                                ApiConstants.coins = Integer.parseInt(data_1.getString(ApiConstants.KEY_COINS));
                                if (Math.abs(Integer.parseInt(String.valueOf(ApiConstants.coins)) / 1000000) > 1) {
                                    int shortCoins = Integer.parseInt(String.valueOf(ApiConstants.coins)) / 1000000;
                                } else {
                                    if (Math.abs(Integer.parseInt(String.valueOf(ApiConstants.coins)) / 1000) > 1) {
                                        int shortCoins = Integer.parseInt(String.valueOf(ApiConstants.coins)) / 1000;
                                    } else {
                                        String.valueOf(ApiConstants.coins);
                                    }
                                }
                            }
                            // The token is registered only when it differs from the one stored
                            // under "fcm". If the token task failed, getResult throws, and the
                            // catch below takes that exception.
                            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                                try {
                                    String toke = (String) task.getResult();
                                    if (!toke.equals(SessionPrefs.getStringOrNull("fcm", requireActivity()))) {
                                        AppUtils.registerFcmToken(requireActivity(), toke);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, data);
    }

    /**
     * Builds the create-or-join dialog for a battle mode. Both buttons close it and pass the same
     * mode on to the create or join flow.
     */
    public void showBattleModeDialog(String mode) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams")
        View dialogView = inflater.inflate(R.layout.dialog_join_create_battle, null);
        builder.setView(dialogView);

        TextView titleText = dialogView.findViewById(R.id.tvTitle);
        TextView createBattleBtn = dialogView.findViewById(R.id.tvCreate);
        TextView joinBattleBtn = dialogView.findViewById(R.id.tvJoin);
        TextView tvDesc = dialogView.findViewById(R.id.tvDescription);

        // The title compares with MODE_GROUP ignoring case, while the description compares with
        // MODE_ONE_TO_ONE exactly. For the two constants that the card handlers pass, both pick
        // the matching text.
        titleText.setText(mode.equalsIgnoreCase(ApiConstants.MODE_GROUP) ? requireActivity().getResources().getString(R.string.group_battle) : requireActivity().getResources().getString(R.string.one_to_one_battle));
        tvDesc.setText(getString(mode.equals(ApiConstants.MODE_ONE_TO_ONE) ? R.string.one_to_desc : R.string.multiroomdesc));


        androidx.appcompat.app.AlertDialog battleDialog = builder.create();

        // A transparent window background lets only the inflated layout's own background show.
        battleDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        battleDialog.show();

        createBattleBtn.setOnClickListener(v -> onCreateBattleClick(battleDialog,mode,v));

        joinBattleBtn.setOnClickListener(v -> onJoinBattleClick(battleDialog,mode,v));

    }


    /**
     * Join sheet for a room code. The mode parameter carries the battle mode, not the typed room
     * code.
     */
    public void showJoinRoomSheet(String mode) {
        BottomSheetDialog joinBattleSheet = new BottomSheetDialog(requireActivity(), R.style.BottomSheetTheme);
        @SuppressLint("InflateParams") View sheetView = this.getLayoutInflater().inflate(R.layout.join_room_dialog, null);
        joinBattleSheet.setContentView(sheetView);


        EditText gameCodeInput = sheetView.findViewById(R.id.edtGameCode);
        CardView joinCard = sheetView.findViewById(R.id.joinRoom);
        ImageView sendButton = sheetView.findViewById(R.id.joinRoomImageView);

        // Root reference. onJoinCodeSubmit resolves the mode and the typed code under it.
        DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        sendButton.setOnClickListener(v -> onJoinCodeSubmit(gameCodeInput,database,mode,joinBattleSheet,v));

        gameCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This method is called before the text is changed
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The join card shows only when the trimmed text is exactly 5 characters, the same
                // length onJoinCodeSubmit accepts. For example, " AB12C " trims to 5 characters
                // and shows it.
                if (s.toString().trim().length() == 5) {
                    joinCard.setVisibility(View.VISIBLE);
                } else {
                    joinCard.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This method is called after the text is changed
            }
        });

        joinCard.setOnClickListener(v -> { });

        joinBattleSheet.show();
        // Forces the sheet fully open after show, instead of leaving it at its default partly open
        // height.
        BottomSheetBehavior.from((FrameLayout) joinBattleSheet.findViewById(R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
    }



    public void fetchCategories() {
        // Hides the category section until the reply arrives. handleCategories shows it again only
        // on a non-error reply.
        categoryLayout.setVisibility(View.GONE);
        Map<String, String> data = new HashMap<>();
        // With lang_mode on, only KEY_LANG_MODE is sent. With it off, the language flag and the
        // stored language are sent instead.
        if (SessionPrefs.getBoolean("lang_mode", requireActivity())) {
            data.put(ApiConstants.KEY_LANG_MODE, "1");
        } else {
            data.put(ApiConstants.KEY_LANG_FLAG, "1");
            data.put(ApiConstants.KEY_LANG_PARAM, SessionPrefs.getLanguage(requireActivity()));
        }
        data.put(ApiConstants.KEY_USER_ID, SessionPrefs.getStringOrNull("userId", requireActivity()));
        ApiRequests.startSecondarySession(this::handleCategories, data);
    }

    /**
     * Turns the category reply into the list. A non-error reply fills the recycler and shows the
     * section. An error reply shows child 2 with the section hidden. A JSON failure or a failed
     * request shows child 1.
     */
    private void handleCategories(boolean success, String result) {
        if (success) {
            try {
                // Replaced before parsing, so an error reply leaves an empty list for the else
                // branch below.
                categories = new ArrayList<>();
                JSONObject object = new JSONObject(result);
                // Compared as text. getString turns a JSON boolean false into "false", so both the
                // boolean false and the string "false" pass.
                if (object.getString(ApiConstants.KEY_ERROR).equalsIgnoreCase("false")) {
                    JSONArray dataArray = object.getJSONArray(ApiConstants.KEY_DATA);
                    for (int i = 0; i < dataArray.length(); i++) {
                        NotificationItem notificationItem = new NotificationItem();
                        JSONObject jsonObject1 = dataArray.getJSONObject(i);
                        notificationItem.setId(jsonObject1.getString(ApiConstants.KEY_ID));
                        notificationItem.setTitle(jsonObject1.getString(ApiConstants.KEY_TITLE));
                        notificationItem.setImage(jsonObject1.getString(ApiConstants.KEY_IMAGE));
                        notificationItem.setMaxLevel(jsonObject1.getString(ApiConstants.KEY_LEVELS));
                        notificationItem.setQuestionCount(jsonObject1.getString(ApiConstants.KEY_COUNT));
                        notificationItem.setCost(jsonObject1.getString(ApiConstants.KEY_PRICE));
                        notificationItem.setPriceType(jsonObject1.getString(ApiConstants.KEY_COURSE));
                        notificationItem.setSubCount(jsonObject1.getString(ApiConstants.KEY_SUBCATEGORY_COUNT));
                        // parseBoolean gives true only for "true" in any letter case. For example,
                        // "1" or "yes" leave the item locked.
                        notificationItem.setUnlocked(Boolean.parseBoolean(jsonObject1.getString(ApiConstants.KEY_UNLOCKED)));
                        categories.add(notificationItem);
                    }
                    // Adapter errors are caught here, so the section still becomes visible and the
                    // flipper still moves to child 2.
                    try {
                        categoryAdapter = new CategoryAdapter(requireActivity(), categories);
                        categoryRecycler.setAdapter(categoryAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    categoryLayout.setVisibility(View.VISIBLE);
                    mainFlipper.setDisplayedChild(2);
                } else {
                    mainFlipper.setDisplayedChild(2);
                    categoryLayout.setVisibility(View.GONE);
                    // With no adapter yet, nothing is shown and the method returns. Otherwise a
                    // new adapter over the just-emptied list clears the categories shown before.
                    if (categoryAdapter == null) {
                        return;
                    }
                    try {
                        categoryAdapter = new CategoryAdapter(requireActivity(), categories);
                        categoryRecycler.setAdapter(categoryAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mainFlipper.setDisplayedChild(1);
            }
        } else
            mainFlipper.setDisplayedChild(1);
    }

    /**
     * Dismisses only a non-null dialog that is still showing, so a second call on the same dialog
     * does nothing.
     */
    public static void dismissProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Joining needs the room active (VALUE_YES) and not started (VALUE_NO). The players list is
     * then read once, and the user joins only when fewer than gameRoomCapacity players are in it.
     * With a capacity of 4, three players lets the user in and four shows the full message.
     */
    public void joinGroupRoom(Room room, DatabaseReference roomRef, String gameCode) {
        if (room.getIsRoomActive().equals(ApiConstants.VALUE_YES) && room.getIsStarted().equals(ApiConstants.VALUE_NO)) {
            roomRef.child(ApiConstants.PLAYERS_NODE).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError error) {

                }

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    int mCount = (int) snapshot.getChildrenCount();
                    if (mCount < ApiConstants.gameRoomCapacity) {
                        Intent intent = new Intent(requireActivity(), WaitingRoomActivity.class);
                        intent.putExtra("from", "private");
                        // Joiners get type "invite". The host path in handleRoomCreated uses
                        // "regular" with the same roomKey and roomId extras.
                        intent.putExtra("roomKey", room.getAuthId());//Host ID
                        intent.putExtra("roomId", gameCode);//Room Code
                        intent.putExtra("type", "invite");
                        startActivity(intent);
                    } else {
                        MessageToaster.showError(getActivity(), getString(R.string.gameroom_full));
                    }
                }
            });
        } else {
            MessageToaster.showError(getActivity(), getString(R.string.game_deactive_alert));
        }
    }

    /**
     * Same checks as joinGroupRoom, but exactly one player, the host, must be present. Zero or two
     * players both show the full message.
     */
    public void joinOneToOneRoom(Room room, DatabaseReference roomRef, String gameCode) {
        if (room.getIsRoomActive().equals(ApiConstants.VALUE_YES) && room.getIsStarted().equals(ApiConstants.VALUE_NO)) {
            roomRef.child(ApiConstants.PLAYERS_NODE).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError error) {

                }

                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    int mCount = (int) snapshot.getChildrenCount();
                    if (mCount == 1) {
                        Intent intent = new Intent(requireActivity(), OneToOneWait.class);
                        intent.putExtra("from", "private");
                        intent.putExtra("roomKey", room.getAuthId());//Host ID
                        intent.putExtra("roomId", gameCode);//Room Code
                        intent.putExtra("type", "invite");
                        startActivity(intent);
                    } else {
                        MessageToaster.showError(getActivity(), getString(R.string.gameroom_full));
                    }
                }
            });
        } else {
            MessageToaster.showError(getActivity(), getString(R.string.game_deactive_alert));
        }
    }

    /**
     * Advances one page every 3000 ms and wraps to 0 after the last page. With 4 pages the order
     * is 0, 1, 2, 3, 0. Each run posts itself again, so the chain stops only through
     * removeCallbacks.
     */
    private void startSliderAutoScroll() {
        sliderRunnable = new Runnable() {
            @Override
            public void run() {
                int currentItem = sliderPager.getCurrentItem();
                if (currentItem < sliderAdapter.getCount() - 1) {
                    sliderPager.setCurrentItem(currentItem + 1);
                } else {
                    sliderPager.setCurrentItem(0);
                }
                handler.postDelayed(this, 3000);
            }
        };
        handler.postDelayed(sliderRunnable, 3000);
    }

    /**
     * Fetches BASE_URL plus "slider.json" and parses it with Gson into SliderItem objects. OkHttp
     * runs both callbacks on a background thread, so every view change goes through runOnUiThread.
     */
    private void loadSlider() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(ApiConstants.BASE_URL + "slider.json").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                getActivity().runOnUiThread(() -> hideSlider());  // Hide slider on failure
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it. The unsuccessful branch closes
                    // the response itself, because its body is never read.
                    String jsonData = response.body().string();
                    Gson gson = new Gson();
                    List<SliderItem> sliderList = (List<SliderItem>) gson.fromJson(
                            jsonData,
                            new TypeToken<ArrayList<SliderItem>>() {
                            }.getType()
                    );

                    getActivity().runOnUiThread(() -> showSlides(sliderList));
                } else {
                    response.close();
                    getActivity().runOnUiThread(() -> hideSliderOnError());
                }
            }

            private void showSlides(List<SliderItem> sliderList) {
                // An empty list hides the card. A non-empty list installs the adapter and starts
                // auto-scroll.
                if (!sliderList.isEmpty()) {
                    sliderCard.setVisibility(View.VISIBLE);
                    sliderAdapter = new SliderAdapter(requireContext(), sliderList);
                    sliderPager.setAdapter(sliderAdapter);
                    startSliderAutoScroll();
                } else {
                    sliderCard.setVisibility(View.GONE);
                }
            }

            private void hideSliderOnError() {
                sliderCard.setVisibility(View.GONE);
            }

            private void hideSlider() {
                sliderCard.setVisibility(View.GONE);
            }
        });
    }

    /**
     * One-to-one always creates a room directly. Group creates directly only when
     * battleModeEnabled is false. When it is true, CategoryActivity opens with MODE_GROUP as the
     * category type instead.
     */
    private void onCreateBattleClick(androidx.appcompat.app.AlertDialog battleDialog, String mode, View view) {
        battleDialog.dismiss();
        if (mode.equals(ApiConstants.MODE_ONE_TO_ONE) || !ApiConstants.battleModeEnabled)
            createBattleRoom(requireActivity(), mode);
        else
            openCategoryScreen(ApiConstants.MODE_GROUP);
    }

    private void onJoinBattleClick(androidx.appcompat.app.AlertDialog battleDialog, String mode, View view) {
       battleDialog.dismiss();
       // Passes the battle mode on. The room code is typed later in the sheet.
       showJoinRoomSheet(mode);
    }

    /**
     * mode is the battle mode passed down from showBattleModeDialog, and gameCode is the typed
     * room code. Empty input writes a hint to alertText, a length other than 5 shows a toast, and
     * only a 5-character code is looked up.
     */
    private void onJoinCodeSubmit(EditText gameCodeInput, DatabaseReference database, String mode, BottomSheetDialog joinBattleSheet, View view) {
        String gameCode = gameCodeInput.getText().toString().trim();
        if (gameCode.isEmpty())
            alertText.setText(getString(R.string.enter_code));
        else {
            if (gameCode.length() != 5)
                MessageToaster.showError(getActivity(), getString(R.string.game_code_alert));
            else {
                // Reads root/<mode>/<code>, the same path createBattleRoom writes a new room to.
                DatabaseReference roomRef = database.child(mode).child(gameCode);
                roomRef.addListenerForSingleValueEvent(new JoinRoomListener(this,mode,roomRef,gameCode,joinBattleSheet));
            }
        }
    }

    /**
     * Runs on the payment dialog's confirm button. Coins drop locally before the server answers.
     * For example, 120 coins and cost "50" leave 70, and fetchRank receives "-50". openCategory
     * then starts at once, without waiting for unlockCategory's reply.
     */
    private static void onUnlockConfirmed(Activity activity, String cost, String cateId, NotificationItem item, AlertDialog dialog, View v1) {

        ApiConstants.coins -= Integer.parseInt(cost);
        AppUtils.fetchRank(activity,"-" + cost);
        unlockCategory(activity, cateId, item);
        MessageToaster.showSuccess(activity, "Category Unlocked!! Enjoy Exam");
        openCategory(activity, item);
        dialog.dismiss();
    }

    // Requests Results

    private static void handleRoomCreated(Activity activity, ProgressDialog progressDialog, String mode, String gameCode, boolean success, String result) {
        // Handles the server reply for a new room. The progress dialog is closed before parsing, so
        // it also closes when the reply carries an error message, and a failed request closes it
        // too. The group mode, matched ignoring case, opens WaitingRoomActivity; any other mode
        // opens OneToOneWait.
        if (success) {
            try {
                dismissProgressDialog(progressDialog);
                JSONObject o = new JSONObject(result);
                if (!o.getBoolean(ApiConstants.KEY_ERROR)) {
                    Intent intent;
                    if (mode.equalsIgnoreCase(ApiConstants.MODE_GROUP))
                        intent = new Intent(activity, WaitingRoomActivity.class);
                    else
                        intent = new Intent(activity, OneToOneWait.class);
                    intent.putExtra("from", "private");
                    //Host ID
                    intent.putExtra("roomKey", Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid());
                    //Room Code
                    intent.putExtra("roomId", gameCode);
                    // "regular" marks the host's entry into the wait screen. Joiners arrive with
                    // "invite".
                    intent.putExtra("type", "regular");
                    activity.startActivity(intent);
                } else {
                    MessageToaster.showError(activity, o.getString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                MessageToaster.showError(activity, activity.getString(R.string.something_went_wrong));
            }
        } else {
            dismissProgressDialog(progressDialog);
            MessageToaster.showError(activity, activity.getString(R.string.something_went_wrong));
        }
    }

    private void onGroupBattleClick(View v) {
        showBattleModeDialog(ApiConstants.MODE_GROUP);
    }

    private void onOneVsOneClick(View v) {
        showBattleModeDialog(ApiConstants.MODE_ONE_TO_ONE);
    }

    /**
     * If lang_mode is on and the stored language is "-1", the tap only shows languageDialog, and
     * does nothing while that field is null. Otherwise a human random battle starts.
     */
    private void onRandomBattleClick(View v) {
        if (SessionPrefs.getBoolean("lang_mode", requireActivity()) && SessionPrefs.getLanguage(requireActivity()).equals("-1")) {
            if (languageDialog != null)
                languageDialog.show();
        } else
            openRandomBattle(Boolean.FALSE);
    }

    private void onContestClick(View v) {
        startActivity(new Intent(requireActivity(), ContestActivity.class));
    }

    private void onViewAllClick(View v) {
        openCategoryScreen(ApiConstants.TYPE_ALL);
    }

    private void onReloadClick(View v) {
        loadHomeData();
    }

    private void onLearningClick(View v) {
        openCategoryScreen(ApiConstants.TYPE_LEARNING);
    }

    /**
     * Same language guard as onRandomBattleClick, but continues with a robot opponent.
     */
    private void onPlayWithAiClick(View v){
        if (SessionPrefs.getBoolean("lang_mode", requireActivity()) && SessionPrefs.getLanguage(requireActivity()).equals("-1")) {
            if (languageDialog != null)
                languageDialog.show();
        } else
            openRandomBattle(Boolean.TRUE);
    }

    /**
     * Waits 1000 ms before reloading. new Handler() binds to the calling thread's looper, the main
     * thread for a swipe-refresh callback.
     */
    private void onRefresh(){
        new Handler().postDelayed(this::refreshContent, 1000);
    }

    private void refreshContent() {
        // The spinner stops once the requests have started, not when their replies arrive.
        loadHomeData();
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    private static void dismissDialog(AlertDialog d, View v) { d.dismiss(); }

    // Main Communication

    public static void unlockCategory(Activity activity, String categoryId, NotificationItem item) {
        // Tells the server the category is unlocked. On success the item, which the list that
        // shows it holds, is marked unlocked.
        Map<String, String> data = new HashMap<>();
        data.put(ApiConstants.KEY_ACTION_UNLOCK, "1");
        data.put(ApiConstants.KEY_USER_ID, SessionPrefs.getStringOrNull("userId", activity));
        data.put(ApiConstants.KEY_CATEGORY_ID, categoryId);
        ApiRequests.startSecondarySession((success, result3) -> {
            try {
                if (success) {
                    JSONObject mainObj = new JSONObject(result3);
                    if (!mainObj.getBoolean(ApiConstants.KEY_ERROR)) {
                        // Only the passed item is marked unlocked. Failed requests and error
                        // replies leave it locked, and nothing here refreshes the list.
                        item.setUnlocked(true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, data);
    }

    /**
     * Asks the user to confirm paying coins for a category. Confirm runs onUnlockConfirmed and
     * cancel only closes the dialog. Any exception while building it is caught and printed, and
     * then no dialog appears.
     */
    public static void showPaymentDialog(Activity activity, String title, String cost, String cateId, NotificationItem item) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_leave_battle, null);
            builder.setView(dialogView);
            builder.setCancelable(true);

            AlertDialog dialog = builder.create();
            TextView messageTextView = dialogView.findViewById(R.id.tv_message);
            TextView titleTextView = dialogView.findViewById(R.id.tvTitle);

            titleTextView.setText("Payment");
            TextView confirmButton = dialogView.findViewById(R.id.btn_ok);
            TextView cancelButton = dialogView.findViewById(R.id.btnNo);

            // For title "Math" and cost "50", this reads "To unlock Math,you need to pay 50
            // coins."
            messageTextView.setText("To unlock " + title + ",you need to pay " + cost + " coins.");

            confirmButton.setOnClickListener(v -> onUnlockConfirmed(activity, cost, cateId, item, dialog, v));

            cancelButton.setOnClickListener(v -> dismissDialog(dialog, v));

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Overrides the builder's setCancelable(true), so neither an outside tap nor back
            // closes the dialog. Only its two buttons do.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A tap on a category, on Home and on the category list. An item with question count "0" only
     * shows an error. Free, empty-price or unlocked items open directly. Otherwise a balance at
     * least equal to the cost opens the payment dialog, and a lower one opens PaymentInfoFragment.
     * With 120 coins and a cost of "50", the dialog shows.
     */
    public static void onCategoryClick(FragmentActivity activity, NotificationItem item) {
        // The selection is stored before any check, even when the tap ends in the no-questions
        // error.
        ApiConstants.selectedCategoryId = item.getId();
        ApiConstants.selectedCategoryName = item.getTitle();
        if (!item.getQuestionCount().equals("0")) {
            if (item.getPriceType().equals("Free") || item.getPriceType().equals("") || item.isUnlocked()) {
                openCategory(activity, item);
            } else {
                // The cost must be decimal integer text. Otherwise parseInt throws
                // NumberFormatException.
                if (ApiConstants.coins >= Integer.parseInt(item.getCost())) {
                    showPaymentDialog(activity, item.getTitle(), item.getCost(), item.getId(), item);
                } else {
                    PaymentInfoFragment paymentFragment = PaymentInfoFragment.FACTORY.newInstance(item.getCost(),item.getTitle());
                    paymentFragment.show(activity.getSupportFragmentManager(), paymentFragment.getTag());
                }
            }
        } else {
            MessageToaster.showError(activity, activity.getString(R.string.question_not_available));
        }
    }

// Helpers

    public static void openCategory(Activity activity, NotificationItem item) {
        Intent intent;
        String subCount = item.getSubCount();
        if (!subCount.equals("0")) {
            intent = new Intent(activity, SubcategoryActivity.class);
        } else {
            // getString turns a JSON null into the text "null", which is why that text counts as
            // missing here.
            if (item.getMaxLevel() == null || item.getMaxLevel().equals("null"))
                ApiConstants.selectedLevelMax = 0;
            else
                ApiConstants.selectedLevelMax = Integer.parseInt(item.getMaxLevel());
            intent = new Intent(activity, LevelActivity.class);
            intent.putExtra("fromQue", "cate");
        }
        activity.startActivity(intent);
    }

    /**
     * Creates a room with a 5-character code. The room entry holds active yes, the host id,
     * started no and joined no. The callback then adds the host's own entry keyed by its auth id
     * with joined yes, and registers the room through createRoom. requireNonNull throws if the auth
     * lookup returns null.
     */
    public static void createBattleRoom(Activity activity, String mode) {
        // Five characters, the same length the join sheet and onJoinCodeSubmit require.
        final String gameCode = ApiConstants.generateCode(5);
        // Shown before any write. Either handleRoomCreated or the failure listener below closes
        // it.
        ProgressDialog progressDialog = showProgressDialog(activity);
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        String authId = Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid();
        DatabaseReference roomRef = database.getReference(mode).child(gameCode);

        Map<String, String> roomData = new HashMap<>();
        roomData.put(ApiConstants.KEY_IS_ROOM_ACTIVE, ApiConstants.VALUE_YES);
        roomData.put(ApiConstants.KEY_HOST, authId);
        roomData.put(ApiConstants.KEY_IS_STARTED, ApiConstants.VALUE_NO);
        roomData.put(ApiConstants.IS_JOINED, ApiConstants.VALUE_NO);

        // Only after the room entry is written is the host's player entry added and the server
        // call started. The player write is not awaited before createRoom runs.
        roomRef.setValue(roomData).addOnSuccessListener(v1 -> {
            MessageToaster.showSuccess(activity, activity.getString(R.string.room_created_msg));
            Map<String, String> data = new HashMap<>();
            data.put(ApiConstants.UID, authId);
            data.put(ApiConstants.KEY_IMAGE, SessionPrefs.getStringOrNull("profile", activity));
            data.put(ApiConstants.KEY_NAME_ROOM, SessionPrefs.getStringOrNull("name", activity));
            data.put(ApiConstants.IS_JOINED, ApiConstants.VALUE_YES);
            data.put(ApiConstants.KEY_USER_ID_ROOM, SessionPrefs.getStringOrNull("userId", activity));
            roomRef.child(ApiConstants.PLAYERS_NODE).child(authId).setValue(data);
            createRoom(activity, progressDialog, gameCode,mode);
        }).addOnFailureListener(e -> {
            dismissProgressDialog(progressDialog);
            MessageToaster.showError(activity, activity.getString(R.string.something_went_wrong));
        });
    }

    /**
     * Assigns the view fields from the inflated layout and wires the click and refresh listeners.
     * categoryRecycler is assigned separately in onCreateView.
     */
    public void bindViews(View v) {
        sliderPager = v.findViewById(R.id.view_pager);
        sliderCard = v.findViewById(R.id.card);
        toolbar = v.findViewById(R.id.toolBar);
        reloadButton = v.findViewById(R.id.reload);
        battleModeLayout = v.findViewById(R.id.battle_mode_parent);
        learningCard = v.findViewById(R.id.LearningCard);
        mainFlipper = v.findViewById(R.id.main_flipper);
        viewAllLayout = v.findViewById(R.id.view_all);
        nameText = v.findViewById(R.id.tvName);
        categoryLayout = v.findViewById(R.id.lytCategory);
        profileImage = v.findViewById(R.id.imgProfile);
        contestLayout = v.findViewById(R.id.lytContest);
        alertText = v.findViewById(R.id.tvAlert);
        playText = v.findViewById(R.id.tvPlay);
        battleZoneText = v.findViewById(R.id.txtBattleZone);
        quizZoneText = v.findViewById(R.id.txtQuiZone);
        itemTitleText = v.findViewById(R.id.item_title);
        playWithAiCard = v.findViewById(R.id.play_with_ai);
        contestZoneText = v.findViewById(R.id.txtContestZone);
        contestText = v.findViewById(R.id.txtContest);
        contestTitleText = v.findViewById(R.id.tvContest);
        learningLayout = v.findViewById(R.id.lytLearning);
        groupBattleCard = v.findViewById(R.id.GroupBattle);
        oneVsOneCard = v.findViewById(R.id.oneVsOneBattle);
        randomBattleCard = v.findViewById(R.id.randomBattle);
        contestCard = v.findViewById(R.id.ContestCard);
        SessionPrefs.setLanguage("1", getContext());

        playWithAiCard.setOnClickListener(this::onPlayWithAiClick);

        swipeRefresh = v.findViewById(R.id.swipeLayout);
        // A pull-to-refresh reloads after onRefresh's one-second delay.
        swipeRefresh.setOnRefreshListener(this::onRefresh);

        groupBattleCard.setOnClickListener(this::onGroupBattleClick);
        oneVsOneCard.setOnClickListener(this::onOneVsOneClick);
        randomBattleCard.setOnClickListener(this::onRandomBattleClick);
        contestCard.setOnClickListener(this::onContestClick);

    }

    public void openCategoryScreen(String categoryType) {
        startActivity(new Intent(requireActivity(), CategoryActivity.class).putExtra(ApiConstants.EXTRA_CATEGORY_TYPE, categoryType));
    }

    /**
     * Three outcomes. A robot game opens CategoryActivity for battle with random true. A human
     * game with randomBattleEnabled false opens SearchPlayerActivity. A human game with
     * randomBattleEnabled true opens CategoryActivity with random false.
     */
    public void openRandomBattle(Boolean againstRobot) {
        Intent intent;
        if(againstRobot) {
            intent = new Intent(requireActivity(), CategoryActivity.class).putExtra(ApiConstants.EXTRA_CATEGORY_TYPE, ApiConstants.TYPE_BATTLE).putExtra(ApiConstants.EXTRA_RANDOM, againstRobot);
        }
            else if(!ApiConstants.randomBattleEnabled)
            intent = new Intent(requireActivity(), SearchPlayerActivity.class);
        else
            intent =  new Intent(requireActivity(), CategoryActivity.class).putExtra(ApiConstants.EXTRA_CATEGORY_TYPE, ApiConstants.TYPE_BATTLE).putExtra(ApiConstants.EXTRA_RANDOM, againstRobot);
        startActivity(intent);
    }

    /**
     * Reads the whole group root and the whole one-to-one root once each. It then deletes every
     * room whose host child equals currentUserId, ignoring case. The two reads are independent and
     * may finish in either order. A null currentUserId matches nothing, since
     * equalsIgnoreCase(null) is false.
     */
    public void removeHostedRooms() {
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        DatabaseReference groupRooms = rootRef.child(ApiConstants.MODE_GROUP);

        groupRooms.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot roomSnapshot : snapshot.getChildren()) {
                    if (roomSnapshot.exists() && roomSnapshot.getKey() != null) {
                        // Check if the host matches the current user's ID
                        if (snapshot.child(roomSnapshot.getKey()).child(ApiConstants.KEY_HOST).exists()
                                && snapshot.child(roomSnapshot.getKey()).child(ApiConstants.KEY_HOST).getValue().toString().equalsIgnoreCase(currentUserId)) {
                            groupRooms.child(roomSnapshot.getKey())
                                    .removeValue(); // Delete the room
                        }
                    }
                }
            }
        });


        DatabaseReference oneToOneRooms = rootRef.child(ApiConstants.MODE_ONE_TO_ONE);

        oneToOneRooms.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot roomSnapshot : snapshot.getChildren()) {
                    if (roomSnapshot.exists() && roomSnapshot.getKey() != null) {
                        // Check if the host matches the current user's ID
                        if (snapshot.child(roomSnapshot.getKey()).child(ApiConstants.KEY_HOST).exists()
                                && snapshot.child(roomSnapshot.getKey()).child(ApiConstants.KEY_HOST).getValue().toString().equalsIgnoreCase(currentUserId)) {
                            oneToOneRooms.child(roomSnapshot.getKey())
                                    .removeValue(); // Delete the room
                        }
                    }
                }
            }
        });

    }

    /**
     * Registers the room with the server. The room code goes in KEY_ROOM_CODE, KEY_COUNT is fixed
     * at 10, and the language is sent only when lang_mode is on.
     */
    public static void createRoom(Activity activity, ProgressDialog progressDialog, String code, String mode) {
        Map<String, String> data = new HashMap<>();
        data.put(ApiConstants.KEY_CREATE_ROOM, "1");
        data.put(ApiConstants.KEY_USER_ID, SessionPrefs.getStringOrNull("userId", activity));
        data.put(ApiConstants.KEY_ROOM_CODE, code);
        data.put(ApiConstants.KEY_ROOM_TYPE, "private");
        // KEY_COUNT is always sent as "10".
        data.put(ApiConstants.KEY_COUNT, String.valueOf(10));
        if (SessionPrefs.getBoolean("lang_mode", activity))
            data.put(ApiConstants.KEY_LANG_PARAM, SessionPrefs.getStringOrNull("language", activity));

        // The same code and mode go on to handleRoomCreated, which puts them in the wait-screen
        // extras.
        ApiRequests.startSecondarySession((success, result) -> handleRoomCreated(activity,progressDialog,mode,code,success,result) , data);
    }

// Local Classes

    public class CategoryAdapter extends RecyclerView.Adapter<HomeFragment.CategoryAdapter.CategoryViewHolder> {
        private final ArrayList<NotificationItem> items;
        public Context context;

        public CategoryAdapter(Context context, ArrayList<NotificationItem> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Returning the position gives every row its own view type, so RecyclerView never reuses a
         * holder across positions and inflates one per item.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_maincat, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
            // The bound item is captured final, so the click handler acts on the category that was
            // bound to this row.
            final NotificationItem item = items.get(position);

            holder.titleText.setText(item.getTitle());
            RobotPlayActivity.loadImage(item.getImage(), holder.categoryImage, requireActivity());
            if (!item.getPriceType().equals("Free")
                    && !item.getPriceType().equals("")) {
            }

            // requireActivity throws IllegalStateException if the tap arrives after the fragment
            // has detached.
            holder.itemView.setOnClickListener(v -> onCategoryClick(requireActivity(), item));

        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText, countText;
            public ImageView categoryImage;
            RelativeLayout cardTitleLayout;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                categoryImage = itemView.findViewById(R.id.cateImg);
                titleText = itemView.findViewById(R.id.item_title);
                countText = itemView.findViewById(R.id.noofcate);
                cardTitleLayout = itemView.findViewById(R.id.cardTitle);
            }
        }
    }
}
