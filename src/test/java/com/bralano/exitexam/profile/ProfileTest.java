/*
 * Drives the profile tab of Home under Robolectric against a freshly reset quiz backend. The tests
 * check that name and mobile edits, account deletion, photo upload and the navigation rows reach
 * both the screen and the backend's stored users. Each test starts with openProfile, which resets
 * the backend, logs a user in, switches to the profile tab and keeps the resulting Home in the
 * home field. The click, dialog and setOnline helpers all act on that Home. Assertions read the
 * backend's JSON state through user, the latest dialog and toast from Robolectric shadows, and the
 * next activity started from home.
 */
package com.bralano.exitexam.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.bralano.exitexam.R;
import com.bralano.exitexam.TestApp;
import com.bralano.exitexam.view.LoginTabActivity;
import com.bralano.exitexam.view.activity.BookmarkList;
import com.bralano.exitexam.view.activity.Home;
import com.bralano.exitexam.view.activity.InstructionActivity;
import com.bralano.exitexam.view.activity.InviteFriendActivity;
import com.bralano.exitexam.view.activity.NotificationList;
import com.bralano.exitexam.view.activity.PrivacyPolicy;
import com.bralano.exitexam.view.activity.SettingActivity;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import app.ads.SessionPrefs;
import app.constants.ApiConstants;
import stubs.backend.QuizBackend;

/** The profile tab, its photo and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Set only by openProfile and read by every other helper, so openProfile has to run first in
     * each test.
     */
    private Home home;

    /**
     * Resets the backend before logging in so edits and deletions from earlier tests are gone. It
     * then waits for edtUserName, because the profile content exists only once the tab click has
     * been handled.
     */
    private Home openProfile(String email) {
        TestApp.freshBackend();
        home = TestApp.logIn(email);
        home.findViewById(R.id.nav_profile).performClick();
        TestApp.waitFor(() -> home.findViewById(R.id.edtUserName) != null);
        return home;
    }

    /**
     * Clicks a view of home, then calls waitFor with a condition that already holds, so pending
     * work gets a turn before the caller asserts.
     */
    private void click(int id) {
        home.findViewById(id).performClick();
        TestApp.waitFor(() -> true);
    }

    /**
     * Returns Robolectric's most recently shown dialog; if the last click opened none, this is
     * still the earlier dialog.
     */
    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Linear search of the backend's users array by id string. It returns null when no user has
     * that id, which the deletion tests use to prove the record is gone.
     */
    private static JsonObject user(String id) {
        for (var u : QuizBackend.state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsString().equals(id)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Sets what the shadowed ConnectivityManager reports as the active network: the given info
     * when on, null when off. Callers must capture info before going offline, because once it is
     * null there is nothing left to read back.
     */
    private void setOnline(boolean on, NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? info : null);
    }

    /**
     * User 1 starts as Abebe Kebede; a save must show up in the toast, in the tab's name label and
     * in both backend fields.
     */
    @Test
    public void editSheetSavesTheNewNameAndMobile() {
        openProfile("abebe@example.com");
        assertTrue(TestApp.texts(home).containsAll(java.util.List.of("Abebe Kebede", "abebe@example.com")));
        click(R.id.edit_profile);
        Dialog sheet = dialog();
        ((EditText) sheet.findViewById(R.id.edtName)).setText("Abebe Tadesse");
        ((EditText) sheet.findViewById(R.id.editTextPhone)).setText("0911222333");
        sheet.findViewById(R.id.emailsubmit).performClick();
        // The sheet closing marks the save response as handled, so the assertions below see its
        // effects.
        TestApp.waitFor(() -> !sheet.isShowing());

        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Abebe Tadesse", ((TextView) home.findViewById(R.id.edtUserName)).getText().toString());
        assertEquals("Abebe Tadesse", user("1").get("name").getAsString());
        assertEquals("0911222333", user("1").get("mobile").getAsString());
        // the sheet opened again offers the saved mobile
        click(R.id.edit_profile);
        assertEquals("0911222333", ((EditText) dialog().findViewById(R.id.editTextPhone)).getText().toString());
    }

    @Test
    public void emptyNameAndOfflineKeepTheServerCopy() {
        openProfile("abebe@example.com");
        click(R.id.edit_profile);
        Dialog sheet = dialog();
        EditText name = sheet.findViewById(R.id.edtName);
        // An empty name must put the empty-alert error on the field and leave the sheet open.
        name.setText("");
        sheet.findViewById(R.id.emailsubmit).performClick();
        TestApp.waitFor(() -> true);
        assertEquals(home.getString(R.string.empty_alert_msg), name.getError().toString());
        assertTrue(sheet.isShowing());

        // Reads the current network info before going offline, since setOnline(false, …) replaces
        // it with null.
        NetworkInfo info = ((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setOnline(false, info);
        name.setText("Offline Name");
        sheet.findViewById(R.id.emailsubmit).performClick();
        TestApp.waitFor(() -> true);
        // Offline, the sheet closes and the no-internet text appears in Home's views instead of a
        // request going out.
        assertFalse(sheet.isShowing());
        assertTrue(TestApp.texts(home).contains(home.getString(R.string.msg_no_internet)));
        // Retry opens a fresh sheet filled from the stored user
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        TestApp.waitFor(() -> true);
        // Requiring a different dialog object proves that a new sheet was built rather than the
        // old one shown again.
        assertTrue(dialog() != sheet && dialog().isShowing());
        assertEquals("Abebe Kebede", ((EditText) dialog().findViewById(R.id.edtName)).getText().toString());
        // The backend keeps the original name because the offline submit never reached it.
        assertEquals("Abebe Kebede", user("1").get("name").getAsString());
    }

    @Test
    public void deletingTheAccountRemovesItAndOpensLogin() {
        openProfile("t6-delete@example.com");
        // The id is read from the session before deleting, because the record lookup afterwards
        // needs it.
        String id = SessionPrefs.getStringOrNull("userId", home);
        click(R.id.deleteAccount);
        dialog().findViewById(R.id.tvYes).performClick();
        // Home finishing marks the delete response as handled.
        TestApp.waitFor(home::isFinishing);
        assertNull(user(id));
        // Login must be the next activity started after the deletion.
        assertEquals(LoginTabActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(home.getString(R.string.delete_successfully), ShadowToast.getTextOfLatestToast());
    }

    /** A failed deletion request says so and keeps the user on the screen. */
    @Test
    public void aFailedDeletionIsNotReportedAsDone() {
        openProfile("t6-delete@example.com");
        String id = SessionPrefs.getStringOrNull("userId", home);
        // With the backend stopped, the delete request fails. The test therefore waits for the
        // something-went-wrong toast instead of for Home to finish.
        QuizBackend.stop();
        click(R.id.deleteAccount);
        dialog().findViewById(R.id.tvYes).performClick();
        TestApp.waitFor(() -> home.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowToast.showedToast(home.getString(R.string.delete_successfully)));
        assertFalse(home.isFinishing());
        assertNotNull(user(id));
    }

    @Test
    public void rowsOpenTheirScreensAndLinks() {
        openProfile("abebe@example.com");
        // Map.of has no fixed iteration order, so each row is checked only against its own
        // expected class. About, terms and privacy all open PrivacyPolicy.
        Map<Integer, Class<? extends Activity>> screens = Map.of(R.id.Bookmark, BookmarkList.class, R.id.inviteFriends, InviteFriendActivity.class,
                R.id.notification, NotificationList.class, R.id.instruction, InstructionActivity.class,
                R.id.setting, SettingActivity.class, R.id.aboutUs, PrivacyPolicy.class, R.id.terms, PrivacyPolicy.class,
                R.id.privacyPolicy, PrivacyPolicy.class);
        for (Map.Entry<Integer, Class<? extends Activity>> row : screens.entrySet()) {
            click(row.getKey());
            // The simple class name is the assertion message, naming the row that failed.
            assertNotNull(row.getValue().getSimpleName(), TestApp.next(home, row.getValue()));
        }
        Map<Integer, String> links = Map.of(R.id.imgFacebook, ApiConstants.FACEBOOK_URL, R.id.imgInsta, ApiConstants.INSTAGRAM_URL,
                R.id.imgYoutube, ApiConstants.YOUTUBE_URL);
        for (Map.Entry<Integer, String> link : links.entrySet()) {
            click(link.getKey());
            // Each social link must start an activity whose data is exactly the parsed constant
            // URL.
            assertEquals(Uri.parse(link.getValue()), shadowOf(home).getNextStartedActivity().getData());
        }
        click(R.id.Telegram);
        // The Telegram row is checked by host only.
        assertEquals("t.me", shadowOf(home).getNextStartedActivity().getData().getHost());
        // no app for the link: the warning
        shadowOf(home.getApplication()).checkActivities(true);
        click(R.id.imgFacebook);
        assertEquals("Invalid Url", ShadowToast.getTextOfLatestToast());
    }

    /** Picks a photo from the gallery and returns the crop screen's result, which starts the upload. */
    private void pickAndCrop() throws IOException {
        // Granting both permissions up front lets the fab click go straight to the chooser instead
        // of the permission request.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(R.id.fabProfile);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Writes a few bytes to the cache dir so the picked Uri points at a real file.
        File photo = new File(home.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // Returning the pick as RESULT_OK with the file Uri makes Home start the crop screen for a
        // result.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestApp.waitFor(() -> true);

        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Builds the crop result directly instead of running CropImageActivity, with the same file
        // as both original and cropped Uri.
        CropImage.ActivityResult cropped = new CropImage.ActivityResult(Uri.fromFile(photo), Uri.fromFile(photo), null, new float[0], new android.graphics.Rect(), 0, new android.graphics.Rect(), 1);
        // Delivering this result starts the upload, so callers assert on upload effects after
        // pickAndCrop returns.
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, cropped));
    }

    @Test
    public void pickedAndCroppedPhotoIsUploadedStoredAndShown() throws IOException {
        openProfile("abebe@example.com");
        pickAndCrop();
        // The success toast appears once the upload response is handled.
        TestApp.waitFor(() -> "Profile image updated".equals(ShadowToast.getTextOfLatestToast()));

        String stored = user("1").get("profile").getAsString();
        // Only the uploads/profile-1- prefix is fixed, and the stored value is the assertion
        // message so a mismatch shows what was actually saved.
        assertTrue(stored, stored.startsWith("uploads/profile-1-"));
        // The session keeps the full URL, which is the exitexam.baseUrl system property followed
        // by the stored path.
        assertEquals(System.getProperty("exitexam.baseUrl") + stored, SessionPrefs.getStringOrNull("profile", home));
    }

    /** A failed upload closes the progress dialog. */
    @Test
    public void aFailedPhotoUploadClosesTheProgressDialog() throws IOException {
        openProfile("abebe@example.com");
        // Stopping the backend makes the upload fail. The progress dialog must be showing right
        // after the crop result and then close by itself.
        QuizBackend.stop();
        pickAndCrop();
        Dialog progress = dialog();
        assertTrue(progress instanceof android.app.ProgressDialog && progress.isShowing());
        TestApp.waitFor(() -> !progress.isShowing());
    }

    @Test
    public void deniedPermissionShowsTheSettingsHint() {
        openProfile("abebe@example.com");
        click(R.id.fabProfile);
        // Without granted permissions, the fab click requests WRITE_EXTERNAL_STORAGE first.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // -1 is PERMISSION_DENIED; the denial must lead to a showing dialog that holds
        // tvPermissionMsg.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        TestApp.waitFor(() -> true);
        assertTrue(dialog().isShowing());
        assertTrue(dialog().findViewById(R.id.tvPermissionMsg) != null);
    }

    @Test
    public void aboutAndSettingsScreensShowAndKeepTheirValues() {
        openProfile("abebe@example.com");
        click(R.id.aboutUs);
        PrivacyPolicy about = TestApp.next(home, PrivacyPolicy.class);
        assertTrue(TestApp.texts(about).contains("Exit Exam helps students prepare for their exit exams."));

        click(R.id.setting);
        SettingActivity settings = TestApp.next(home, SettingActivity.class);
        // Each switch is clicked once from its default state and the font bar is set to 8; a
        // second SettingActivity must show all three kept.
        settings.findViewById(R.id.switchSound).performClick();
        settings.findViewById(R.id.switchVibrate).performClick();
        ((SeekBar) settings.findViewById(R.id.seekFontSize)).setProgress(8);
        click(R.id.setting);
        SettingActivity again = TestApp.next(home, SettingActivity.class);
        assertFalse(((SwitchCompat) again.findViewById(R.id.switchSound)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.switchVibrate)).isChecked());
        // Progress 8 is shown as 20, so the label is not the raw progress value.
        assertEquals("20", ((TextView) again.findViewById(R.id.tvFontSize)).getText().toString());
    }
}
