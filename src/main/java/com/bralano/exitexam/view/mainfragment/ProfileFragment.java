/*
 * Runs the profile screen: it fills the view from values kept in SessionPrefs, wires each menu row
 * to another screen or an external link, and drives three server flows. Editing opens a bottom
 * sheet whose submit calls updateProfile or updateMobileNumber; the matching response handler
 * saves the new values, refreshes the labels and closes the sheet kept in bottomSheetDialog. The
 * photo flow runs in this order: permission checks, the source dialog, the gallery pick, a square
 * crop, a multipart upload, and then handleProfilePhotoResponse. Account deletion removes the
 * Firebase user and, in parallel, posts a server request whose reply clears the session and
 * restarts at the login screen.
 */
package com.bralano.exitexam.view.mainfragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.bralano.exitexam.R;
import com.bralano.exitexam.utils.helper.AudienceProgress;
import com.bralano.exitexam.view.LoginTabActivity;
import com.bralano.exitexam.view.activity.BookmarkList;
import com.bralano.exitexam.view.activity.InstructionActivity;
import com.bralano.exitexam.view.activity.InviteFriendActivity;
import com.bralano.exitexam.view.activity.NotificationList;
import com.bralano.exitexam.view.activity.SplashActivity;
import com.bralano.exitexam.view.activity.PrivacyPolicy;
import com.bralano.exitexam.view.activity.RobotPlayActivity;
import com.bralano.exitexam.view.activity.SettingActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import app.constants.ApiConstants;

import de.hdodenhof.circleimageview.CircleImageView;

import app.util.MessageToaster;
import app.util.NetworkChecker;

import imagecrop.ImageCropper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.tasks.Task;

import app.ads.ApiRequests;
import app.ads.AppUtils;
import app.ads.SessionPrefs;

public class ProfileFragment extends Fragment {
    /**
     * Created anew on each showEditProfileDialog call and null until the first one. The edit
     * response handlers and showNoInternetSnackbar dismiss whichever sheet this field holds at
     * that time.
     */
    BottomSheetDialog bottomSheetDialog;
    TextView emailText, nameText;
    AudienceProgress audienceProgress;
    CircleImageView profileImage;
    /**
     * Local copies of the stored profile. The edit sheet pre-fills email and mobile from them, and
     * the update handlers overwrite userEmail or userMobile after a successful save, so a reopened
     * sheet shows the saved value.
     */
    String userName, userMobile, userEmail;
    /**
     * Sent with the gallery pick intent. onActivityResult turns a result with this code into a
     * crop request for the picked image.
     */
    int galleryRequestCode = 110;
    int cameraRequestCode = 100;
    /**
     * Shared by both runtime permission requests, so onRequestPermissionsResult cannot tell the
     * storage request from the camera request.
     */
    int permissionRequestCode = 2;
    int fileProviderRequestCode = 120;
    /**
     * Read only in the fileProviderRequestCode branch of onActivityResult, where FileProvider
     * turns it into a content Uri.
     */
    File photoFile = null;
    /**
     * Local path of the cropped image, set just before it is passed to uploadProfilePhoto.
     */
    String croppedImagePath = null;
    LinearLayout ContactUS, Telegram;
    /**
     * Created lazily by showProgress and reused on later calls; hideProgress only dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Set from the gallery result. The camera branch of onActivityResult crops whatever Uri this
     * field holds at that point.
     */
    Uri imageUri;
    ConstraintLayout mainLayout;
    ProgressBar progressBar;
    LinearLayout Bookmark, inviteFriends, fabProfile, notification, instruction, setting, logout, aboutUs, privacyPolicy, terms, edit_profile, deleteAccount;
    ImageView facebookImage, youtubeImage, instaImage;

    /**
     * The two steps run without waiting on each other: the sign-in account removal starts and the
     * server deletion request is posted. The success message waits for the server's reply.
     */
    private void deleteAccount() {
        // Deleting the Firebase user is asynchronous. Its completion goes to onDeleteComplete, and
        // execution moves on at once without waiting for it.
        FirebaseAuth.getInstance().getCurrentUser().delete().addOnCompleteListener(task -> onDeleteComplete(task));
        // The server request goes out in parallel with the Firebase removal. The session is
        // cleared only from the server's reply, not from the Firebase result.
        requestAccountDeletion();
    }

    private static void onDeleteComplete(Task task) {
        task.getResult();
    }

/**
 * Clears the session only when the deletion request succeeds and the server reports no error.
 * The body must parse as a JSON object; otherwise the JSONException is caught here and nothing is
 * cleared, so the user stays signed in on this screen. A failed request or an error reply shows
 * an error instead of the success message.
 */
private void handleDeleteAccountResponse(boolean isSuccess, String response) {
    if (isSuccess) {
        try {
            JSONObject obj = new JSONObject(response);
            // A true error flag shows the server's message and returns before any session data is
            // touched, so the user stays signed in.
            if (obj.getBoolean(ApiConstants.ERROR)) {
                MessageToaster.showError(getActivity(), obj.getString(ApiConstants.MESSAGE));
                return;
            }
            MessageToaster.show(getActivity(), getString(R.string.delete_successfully));

            // Clear session and navigate to login screen
            SessionPrefs.clearUserData(requireActivity());
            SplashActivity.signInClient.signOut();
            FirebaseAuth.getInstance().signOut();

            Intent intent = new Intent(requireActivity(), LoginTabActivity.class);
            // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK.
            // Together they drop every activity in the current task, so Back cannot return to this
            // profile screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            requireActivity().startActivity(intent);
            // Finishes the hosting activity as well, after the login screen has been started.
            requireActivity().finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    } else {
        // isSuccess is false when the request itself failed. No body is parsed in that case.
        MessageToaster.showError(getActivity(), getString(R.string.something_went_wrong));
    }
}


    /**
     * Posts the account deletion request for the stored userId. Its reply goes to
     * handleDeleteAccountResponse, which clears the session.
     */
    public void requestAccountDeletion() {
        Map<String, String> params = new HashMap<>();
        // A DELETE_ACCOUNT value of "1" marks the request as a deletion. The update and upload
        // requests below use their own keys in the same way.
        params.put(ApiConstants.DELETE_ACCOUNT,   "1");
        params.put(ApiConstants.USER_ID, SessionPrefs.getStringOrNull("userId", requireActivity()));

        // The callback gets a success flag and the raw response body, and hands both to
        // handleDeleteAccountResponse.
        ApiRequests.startSecondarySession((isSuccess, response) -> {
            handleDeleteAccountResponse(isSuccess,response);
        }, params);
    }


    /**
     * Inflates a custom layout in which the No option only closes the dialog and the Yes option
     * starts the deletion. The View argument plays no part in building it.
     */
    public void showDeleteAccountDialog(View v) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
        LayoutInflater layoutInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dailog_delete, null);
        builder.setView(view);
        // Overridden by dialog.setCancelable(false) below, which is the later call. Back and
        // outside taps therefore do not close this dialog; only Yes or No do.
        builder.setCancelable(true);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();

        TextView tvYes = (TextView) view.findViewById(R.id.tvYes);
        TextView tvNo = (TextView) view.findViewById(R.id.tvNo);

        tvNo.setOnClickListener(clicked -> dismissDialog(dialog, clicked));
        tvYes.setOnClickListener(clicked -> confirmDelete(dialog, clicked));
        // A transparent window background lets the inflated layout's own shape and corners show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        dialog.setCancelable(false);
        dialog.show();
    }


    private static void dismissDialog(androidx.appcompat.app.AlertDialog dialog, View v) {
        dialog.dismiss();
    }


    /**
     * Deletion starts before the dialog closes. Its outcome is reported only by the message shown
     * in handleDeleteAccountResponse.
     */
    private void confirmDelete(androidx.appcompat.app.AlertDialog dialog, View v) {
        deleteAccount();
        dialog.dismiss();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Changes the hosting activity's window, not just this fragment. The status bar colour
        // therefore stays after the user moves to another fragment in the same activity.
        Window window = requireActivity().getWindow();
        // setStatusBarColor has an effect only while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so
        // the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.main_bg));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Must run before any field below is used, because every view field is assigned in
        // bindViews.
        bindViews(view);
        // Replaces the listener bindViews just set on the same row. Both listeners call
        // showEditProfileDialog, so the result is the same.
        edit_profile.setOnClickListener(this::onEditProfileClick);

        // Shows the photo value saved in SessionPrefs. handleProfilePhotoResponse updates that
        // value after an upload.
        RobotPlayActivity.loadImage(SessionPrefs.getStringOrNull("profile", requireActivity()), profileImage, new Activity());
        fabProfile.setOnClickListener(this::onProfilePhotoClick);
        // These values are read when the view is created and follow each saved update. The edit
        // sheet pre-fills email and mobile from these copies.
        userName = SessionPrefs.getStringOrNull("name", requireActivity());
        userMobile = SessionPrefs.getStringOrNull("mobile", requireActivity());
        userEmail = SessionPrefs.getStringOrNull("email", requireActivity());
        nameText.setText(userName);
        emailText.setText(userEmail);
        facebookImage.setOnClickListener(this::openFacebook);
        instaImage.setOnClickListener(this::openInstagram);
        youtubeImage.setOnClickListener(this::openYoutube);

        return view;
    }

    /**
     * Builds a new sheet on each call. The name field is pre-filled from SessionPrefs, but email
     * and mobile come from the userEmail and userMobile fields.
     */
    public void showEditProfileDialog() {
        bottomSheetDialog = new BottomSheetDialog(requireActivity(), R.style.BottomSheetTheme);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottomsheet_profileupdate, null);
        bottomSheetView.findViewById(R.id.cancel_submit).setOnClickListener(this::dismissBottomSheet);
        TextInputEditText update_user_name = (TextInputEditText) bottomSheetView.findViewById(R.id.edtName);
        TextInputEditText update_user_mob = (TextInputEditText) bottomSheetView.findViewById(R.id.editTextPhone);
        TextInputEditText update_email = (TextInputEditText) bottomSheetView.findViewById(R.id.edtEmail);
        TextInputLayout inputEmail = (TextInputLayout) bottomSheetView.findViewById(R.id.inputEmail);

        LinearLayout mobilelyt = (LinearLayout) bottomSheetView.findViewById(R.id.mobilelyt);
        update_user_name.setText(SessionPrefs.getStringOrNull("name", requireActivity()));
        // Accounts whose stored type is "mobile" edit their email and have the mobile row hidden.
        // Every other type edits its mobile number and has the email field hidden.
        if (SessionPrefs.getStringOrNull("type", requireActivity()).equals("mobile")) {
            mobilelyt.setVisibility(View.GONE);
            inputEmail.setVisibility(View.VISIBLE);
            update_email.setText(userEmail);
        } else {
            inputEmail.setVisibility(View.GONE);
            mobilelyt.setVisibility(View.VISIBLE);
            update_user_mob.setText(userMobile);
        }

        // The field values are read when submit is tapped, not when the sheet is built.
        bottomSheetView.findViewById(R.id.emailsubmit).setOnClickListener(view -> submitProfileUpdate(update_user_name, update_user_mob, update_email, inputEmail, mobilelyt, view));
        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();
    }

    private void dismissBottomSheet(View view) {
        bottomSheetDialog.dismiss();
    }

    /**
     * Trims the inputs and checks only that the name is not empty. An empty name puts an error on
     * the name field and sends no request. For a "mobile" account, an input of "  A  " becomes
     * "A", and the stored mobile is sent in place of the hidden field's value.
     */
    private void submitProfileUpdate(TextInputEditText update_user_name, TextInputEditText update_user_mob, TextInputEditText update_email, TextInputLayout inputEmail, LinearLayout mobilelyt, View view) {
        String userNameTxt = update_user_name.getText().toString().trim();
        String userMobileTxt = update_user_mob.getText().toString().trim();
        String userEmailTxt = update_email.getText().toString().trim();

        if (SessionPrefs.getStringOrNull("type", requireActivity()).equals("mobile")) {
            // Re-shows the field that showEditProfileDialog already made visible for this account
            // type. Nothing is hidden here.
            inputEmail.setVisibility(View.VISIBLE);
            if (userNameTxt.isEmpty()) {
                update_user_name.setError(getString(R.string.empty_alert_msg));
            } else {
                // The email comes from the input, and the mobile is the stored one, sent
                // unchanged.
                updateProfile(userNameTxt, userEmailTxt, SessionPrefs.getStringOrNull("mobile", requireActivity()));
            }
        } else {
            mobilelyt.setVisibility(View.VISIBLE);
            if (userNameTxt.isEmpty()) {
                update_user_name.setError(getString(R.string.empty_alert_msg));
            } else {
                // The email is not passed here; updateMobileNumber sends the stored email
                // unchanged.
                updateMobileNumber(userNameTxt, userMobileTxt);
            }
        }
    }

    /**
     * Asks for one permission at a time. Storage is asked first; camera is asked only once storage
     * is granted. The source dialog opens only when both are granted, and
     * onRequestPermissionsResult does not reopen it, so after a grant the user has to tap again.
     */
    public void checkPermissionsAndPickImage() {
        // Before Android 6.0 (API 23), permissions are granted at install time, so the dialog
        // opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writeStoragePermission = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            } else {
                int cameraPermission = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA);
                if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
                } else {
                    try {
                        showImageSourceDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            try {
                showImageSourceDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * If no installed app can handle ACTION_VIEW for the Uri, startActivity throws
     * ActivityNotFoundException, and a warning is shown instead.
     */
    private void openFacebook(View view) {
        try {
            Uri uri = Uri.parse(ApiConstants.FACEBOOK_URL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException w) {
            MessageToaster.showWarning(getActivity(), "Invalid Url");
        }
    }

    private void openInstagram(View view) {
        try {
            Uri uri = Uri.parse(ApiConstants.INSTAGRAM_URL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException w) {
            MessageToaster.showWarning(getActivity(), "Invalid Url");
        }
    }


    private void openYoutube(View view) {
        try {
            Uri uri = Uri.parse(ApiConstants.YOUTUBE_URL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException w) {
            MessageToaster.showWarning(getActivity(), "Invalid Url");
        }
    }


    private void openInviteFriends(View view) {
        startActivity(new Intent(requireActivity(), InviteFriendActivity.class));
        // Called after startActivity so the transition applies to the screen just launched.
        AppUtils.applyTransition(requireActivity());
    }

    private void openNotifications(View view) {
        startActivity(new Intent(requireActivity(), NotificationList.class));
        AppUtils.applyTransition(requireActivity());
    }

    private void openInstructions(View view) {
        Intent intentAbout = new Intent(requireActivity(), InstructionActivity.class);
        intentAbout.putExtra("type", "instruction");
        startActivity(intentAbout);
        AppUtils.applyTransition(requireActivity());
    }

    private void openSettings(View view) {
        startActivity(new Intent(requireActivity(), SettingActivity.class));
        AppUtils.applyTransition(requireActivity());
    }

    /**
     * PrivacyPolicy is opened by three rows that differ only in the "type" extra: "about", "terms"
     * or "privacy".
     */
    private void openAboutUs(View view) {
        Intent intentAbout = new Intent(requireActivity(), PrivacyPolicy.class);
        intentAbout.putExtra("type", "about");
        startActivity(intentAbout);
        AppUtils.applyTransition(requireActivity());
    }

    private void openTerms(View view) {
        Intent intentAbout = new Intent(requireActivity(), PrivacyPolicy.class);
        intentAbout.putExtra("type", "terms");
        startActivity(intentAbout);
        AppUtils.applyTransition(requireActivity());
    }

    private void openPrivacyPolicy(View view) {
        Intent intent = new Intent(requireActivity(), PrivacyPolicy.class);
        intent.putExtra("type", "privacy");
        startActivity(intent);
        AppUtils.applyTransition(requireActivity());
    }

    /**
     * Any exception from the logout dialog helper is printed and otherwise ignored.
     */
    private void logoutUser(View view) {
        try {
            AppUtils.showLogoutDialog(requireActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A broad catch covers ActivityNotFoundException when no app can open the link. Unlike the
     * social links, nothing is shown to the user.
     */
    private void openTelegramChannel(View view) {
        String telegramChannelUrl = "https://t.me/sample_channel";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(telegramChannelUrl)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onEditProfileLayoutTapped(View view) {
        showEditProfileDialog();
    }

    /**
     * The first argument is the fragment's root view, captured in bindViews. The second is the
     * tapped row, which is not used.
     */
    private void onDeleteAccountTapped(View view, View v) {
        showDeleteAccountDialog(view);
    }

    private void onEditProfileClick(View view) {
        showEditProfileDialog();
    }

    private void onProfilePhotoClick(View view) {
        checkPermissionsAndPickImage();
    }


    private void openBookmarks(View view) {
        startActivity(new Intent(requireActivity(), BookmarkList.class));
        AppUtils.applyTransition(requireActivity());
    }


    private void openSalesChat(View view) {
        String telegramUrl = "https://t.me/sample_sales";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(telegramUrl)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the new name and mobile with the stored email unchanged. When offline, no request is
     * made and the retry snackbar appears instead. The response handler gets the same name and
     * mobile, so it saves exactly what was sent.
     */
    public void updateMobileNumber(String name, String mobile) {
        if (NetworkChecker.isNetworkAvailable(requireActivity())) {

            Map<String, String> ob1 = new HashMap<>();
            ob1.put(ApiConstants.UPDATE_PROFILE, "1");
            ob1.put(ApiConstants.USER_ID, SessionPrefs.getStringOrNull("userId", requireActivity()));
            ob1.put(ApiConstants.NAME, name);
            ob1.put(ApiConstants.EMAIL,SessionPrefs.getStringOrNull("email", requireActivity()));
            ob1.put(ApiConstants.MOBILE, mobile);

            ApiRequests.startSecondarySession((isSuccess, response) -> {
                handleMobileUpdateResponse(mobile,name,isSuccess,response);
            }, ob1);
        } else {
            showNoInternetSnackbar();
        }
    }


    /**
     * Sends the new name and email with the stored mobile. Offline handling matches
     * updateMobileNumber.
     */
    public void updateProfile(String name, String email, String mobile) {
        if (NetworkChecker.isNetworkAvailable(requireActivity())) {
            Map<String, String> ob1 = new HashMap<>();
            ob1.put(ApiConstants.UPDATE_PROFILE, "1");
            ob1.put(ApiConstants.USER_ID, SessionPrefs.getStringOrNull("userId", requireActivity()));
            ob1.put(ApiConstants.EMAIL, email);
            ob1.put(ApiConstants.MOBILE, mobile);
            ob1.put(ApiConstants.NAME, name);

            ApiRequests.startSecondarySession((isSuccess, response) -> {
                handleEmailUpdateResponse(name,email,isSuccess,response);
            }, ob1);
        } else {
            showNoInternetSnackbar();
        }
    }


    /**
     * The server message is shown whether error is true or false. Only when it is false are the
     * prefs, userEmail and both labels updated and the sheet closed; on error the sheet stays open
     * so the input can be corrected. A failed request shows nothing.
     */
    private void handleEmailUpdateResponse(String name, String email, boolean isSuccess, String response) {
        if (isSuccess) {
            try {
                JSONObject obj = new JSONObject(response.toString());
                boolean error = obj.getBoolean(ApiConstants.ERROR);
                String msg = obj.getString(ApiConstants.MESSAGE);
                MessageToaster.show(getActivity(), msg);
                if (!error) {
                    SessionPrefs.setString("name", name, requireActivity());
                    SessionPrefs.setString("email", email, requireActivity());
                    userEmail = email;
                    nameText.setText(name);
                    emailText.setText(email);
                    bottomSheetDialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Mirrors handleEmailUpdateResponse, but the email label is left alone because this flow does
     * not change the email.
     */
    private void handleMobileUpdateResponse(String mobile, String name, boolean isSuccess, String response) {
        if (isSuccess) {
            try {
                JSONObject obj = new JSONObject(response.toString());
                boolean error = obj.getBoolean(ApiConstants.ERROR);
                String msg = obj.getString(ApiConstants.MESSAGE);
                MessageToaster.show(getActivity(), msg);
                if (!error) {
                    SessionPrefs.setString("mobile", mobile, requireActivity());
                    userMobile = mobile;
                    SessionPrefs.setString("name", name, requireActivity());
                    nameText.setText(name);
                    bottomSheetDialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Shown from onRequestPermissionsResult for each permission the system will no longer ask for.
     * Its only button closes it.
     */
    public void showPermissionDialog() {
        final AlertDialog.Builder b = new AlertDialog.Builder(requireActivity());
        LayoutInflater layoutInflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.permission_dialog, null);
        b.setView(view);
        TextView ok = (TextView) view.findViewById(R.id.ok);
        final AlertDialog dialog = b.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        // Still takes effect even though the dialog is already showing.
        dialog.setCancelable(false);
        ok.setOnClickListener(v -> dismissAlert(dialog, v));
    }

    private static void dismissAlert(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Assigns every view field and sets each row's click listener. Nothing may read those fields
     * before this runs.
     */
    public void bindViews(View view) {
        mainLayout = (ConstraintLayout) view.findViewById(R.id.mainLayout);
        nameText = (TextView) view.findViewById(R.id.edtUserName);
        emailText = (TextView) view.findViewById(R.id.tvEmailId);
        ContactUS = (LinearLayout) view.findViewById(R.id.ContactUS);
        Telegram = (LinearLayout) view.findViewById(R.id.Telegram);
        ContactUS.setOnClickListener(this::openSalesChat);
        Telegram.setOnClickListener(this::openTelegramChannel);
        fabProfile = (LinearLayout) view.findViewById(R.id.fabProfile);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        audienceProgress = (AudienceProgress) view.findViewById(R.id.progress);
        profileImage = (CircleImageView) view.findViewById(R.id.imgProfile);
        youtubeImage = (ImageView) view.findViewById(R.id.imgYoutube);
        instaImage = (ImageView) view.findViewById(R.id.imgInsta);
        facebookImage = (ImageView) view.findViewById(R.id.imgFacebook);

        Bookmark = (LinearLayout) view.findViewById(R.id.Bookmark);
        inviteFriends = (LinearLayout) view.findViewById(R.id.inviteFriends);

        notification = (LinearLayout) view.findViewById(R.id.notification);
        instruction = (LinearLayout) view.findViewById(R.id.instruction);
        setting = (LinearLayout) view.findViewById(R.id.setting);
        aboutUs = (LinearLayout) view.findViewById(R.id.aboutUs);
        terms = (LinearLayout) view.findViewById(R.id.terms);
        privacyPolicy = (LinearLayout) view.findViewById(R.id.privacyPolicy);
        logout = (LinearLayout) view.findViewById(R.id.logout);
        edit_profile = (LinearLayout) view.findViewById(R.id.edit_profile);
        deleteAccount = (LinearLayout) view.findViewById(R.id.deleteAccount);
        edit_profile.setOnClickListener(this::onEditProfileLayoutTapped);
        // The lambda captures the root view passed to bindViews and forwards it together with the
        // tapped row.
        deleteAccount.setOnClickListener(v -> onDeleteAccountTapped(view, v));
        Bookmark.setOnClickListener(this::openBookmarks);
        inviteFriends.setOnClickListener(this::openInviteFriends);
        notification.setOnClickListener(this::openNotifications);
        instruction.setOnClickListener(this::openInstructions);
        setting.setOnClickListener(this::openSettings);
        aboutUs.setOnClickListener(this::openAboutUs);
        terms.setOnClickListener(this::openTerms);
        privacyPolicy.setOnClickListener(this::openPrivacyPolicy);
        logout.setOnClickListener(this::logoutUser);
    }

    /**
     * Builds the dialog only on first use: indeterminate, and not cancelable by the user, so it
     * closes only through hideProgress.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * The null and isShowing checks make this call harmless before showProgress has ever run or
     * after the dialog has already closed.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // Each request asks for one permission, so this loop checks a single entry and can
            // show the dialog at most once per result.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // After a denial, shouldShowRequestPermissionRationale returns false once the
                    // system will not prompt again. Only then is the explanation dialog shown.
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        showPermissionDialog();
                    }
                }
            }
        }
    }

    public void showImageSourceDialog() {
        // Offers two items, the library option and cancel. onImageSourceSelected tells them apart
        // by comparing their text with the same string resources.
        final CharSequence[] items = {getString(R.string.from_library), getString(R.string.cancel)};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, (dialog, item) -> {
            onImageSourceSelected(items, dialog, item);
        });
        builder.show();
    }

    private void onImageSourceSelected(CharSequence[] items, DialogInterface dialog, int item) {
        if (items[item].equals(getString(R.string.from_library))) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // The picked image comes back to onActivityResult under galleryRequestCode.
            startActivityForResult(intent, galleryRequestCode);
        }
        else if (items[item].equals(getString(R.string.cancel))) {
            dialog.dismiss();
        }
    }

    public void showNoInternetSnackbar() {
        // Closes the edit sheet before the snackbar appears. Retry opens a fresh sheet, so
        // anything typed earlier is lost.
        bottomSheetDialog.dismiss();
        Snackbar snackbar = Snackbar
                .make(getView().findViewById(android.R.id.content), getString(R.string.msg_no_internet), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.retry), this::retryConnection);
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();
    }

    private void retryConnection(View view) {
        showEditProfileDialog();
    }

    /**
     * Sends the text fields in one map and the file path under IMAGE in a second map for the
     * multipart body. When offline, nothing is shown and no request is made.
     */
    public void uploadProfilePhoto(String photoPath) {
        if (NetworkChecker.isNetworkAvailable(requireActivity())) {
            showProgress();
            Map<String, String> ob1 = new HashMap<>();
            ob1.put(ApiConstants.UPLOAD_PROFILE, "1");
            ob1.put(ApiConstants.USER_ID, SessionPrefs.getStringOrNull("userId", requireActivity()));

            Map<String, String> ob2 = new HashMap<>();
            ob2.put(ApiConstants.IMAGE, photoPath);

            ApiRequests.postMultipart((isSuccess, response) -> {
                handleProfilePhotoResponse(isSuccess,response);
            }, ob1, ob2);
        }

    }


    /**
     * The new profile value is saved and displayed only when error is false. The server message is
     * shown either way. A failed request only closes the progress dialog.
     */
    private void handleProfilePhotoResponse(boolean isSuccess, String response) {
        if (isSuccess) {
            try {

                JSONObject obj = new JSONObject(response.toString());
                boolean error = obj.getBoolean(ApiConstants.ERROR);
                if (!error) {
                    String profile = obj.getString(ApiConstants.PROFILE);
                    SessionPrefs.setString("profile", profile, requireActivity());
                    // Loads the image from the value the server returned, which has just been
                    // stored under "profile".
                    RobotPlayActivity.loadImage(profile, profileImage, new Activity());
                }
                String msg = obj.getString(ApiConstants.MESSAGE);
                MessageToaster.show(getActivity(), msg);
                // Each branch of this handler, including the parse failure and the failed request,
                // closes the progress dialog that uploadProfilePhoto opened.
                hideProgress();
            } catch (JSONException e) {
                e.printStackTrace();
                hideProgress();
            }

        } else {
            hideProgress();
        }
    }

    /**
     * Only RESULT_OK results and the crop screen's error result (204) are handled. Each request
     * code must stay distinct from the others and from 203, the crop screen's result. A picked or
     * captured image starts a crop whose result returns here as 203.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            ImageCropper.Builder requestBuilder = null;

            if (requestCode == galleryRequestCode) {
                // The picked image's Uri is kept in the imageUri field before the crop is built.
                imageUri = data.getData();

                // Requests a 1:1 crop with guidelines, saved as JPEG at quality 90 with a
                // requested size of 300 by 300.
                requestBuilder = ImageCropper.forImage(imageUri).setGuidelines(CropImageView.Guidelines.ON).setOutputCompressQuality(90).setRequestedSize(300, 300).setOutputCompressFormat(Bitmap.CompressFormat.JPEG).setAspectRatio(1, 1);
            } else if (requestCode == cameraRequestCode) {
                requestBuilder = ImageCropper.forImage(imageUri).setGuidelines(CropImageView.Guidelines.ON).setOutputCompressQuality(90).setRequestedSize(300, 300).setOutputCompressFormat(Bitmap.CompressFormat.JPEG).setAspectRatio(1, 1);
            } else if (requestCode == fileProviderRequestCode) {
                // The content Uri authority is the app's package name followed by ".provider".
                // This crop sets none of the size, format or aspect options used above.
                requestBuilder = ImageCropper.forImage(FileProvider.getUriForFile(getContext(), requireActivity().getPackageName() + ".provider", photoFile));
            } else if (requestCode == ImageCropper.CROP_IMAGE_REQUEST_CODE) {
                // Result of the crop screen
                CropImageView.CropResult result = ImageCropper.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {

                    // Turns the crop result into a local file path, because the upload takes a
                    // path rather than a Uri.
                    croppedImagePath = result.getUriFilePath(requireActivity(), true);

                    try {
                        uploadProfilePhoto(croppedImagePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // Reached through the 204 result code that the outer check lets through.
                    MessageToaster.showError(requireActivity(), ContextCompat.getString(requireActivity(), R.string.something_went_wrong));
                }
            }
            // The builder is still null for a crop result or any other request code, so a finished
            // crop never starts another crop.
            if (requestBuilder != null) {
                // Started with this fragment so that the crop result is delivered to this
                // fragment's onActivityResult.
                requestBuilder.start(getContext(), this);
            }
        }
    }


}
