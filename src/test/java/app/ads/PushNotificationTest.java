/*
 * Runs the app's messaging service under Robolectric with a notification manager shadow that drops
 * posts to unknown channels, then checks what reaches the manager. Each test resets the backend,
 * builds a Firebase-style intent and delivers it by creating and starting the service. The image
 * message is expected under id 234 with a picture and the plain one under 235 without; both must
 * open Home. The token test waits until the login token is stored in SessionPrefs, then expects a
 * new token both stored locally and saved on the server.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bralano.exitexam.TestApp;
import com.bralano.exitexam.view.activity.Home;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

import app.ads.AppMessagingService;
import app.ads.SessionPrefs;
import app.constants.ApiConstants;
import stubs.backend.QuizBackend;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushNotificationTest.ChannelFirstNotificationManager.class)
public class PushNotificationTest {

    /** As on Android 8+, a notification posted to a channel that does not exist yet is dropped. */
    @Implements(NotificationManager.class)
    public static class ChannelFirstNotificationManager extends ShadowNotificationManager {
        /**
         * Posting only when the channel already exists makes a test fail if the service posts
         * before creating its channel, since the notification is then dropped.
         */
        @Implementation
        @Override
        protected void notify(String tag, int id, Notification notification) {
            if (getNotificationChannel(notification.getChannelId()) != null) {
                super.notify(tag, id, notification);
            }
        }
    }

    @Before
    public void setUp() {
        // A fresh backend per test keeps users and tokens written by one test out of the next.
        TestApp.freshBackend();
    }

    /** Hands the intent to the app's messaging service as Firebase does. */
    private static void deliver(Intent intent) {
        // create followed by startCommand runs the service lifecycle as the system would, so the
        // intent is handled on the service's start path.
        Robolectric.buildService(AppMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static Intent message(String title, String body, String image) {
        return new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.title", title)
                .putExtra("gcm.notification.body", body).putExtra("gcm.notification.image", image);
    }

    /** The notification posted under the id, checked to open Home. */
    private static Notification shown(int id) {
        NotificationManager manager = (NotificationManager) TestApp.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one posted notification is required, so a duplicate post fails here, and a post
        // under another id leaves getNotification without the expected notification.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(id);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Home.class.getName(), opens.getComponent().getClassName());
        return notification;
    }

    @Test
    public void aMessageWithAnImageShowsItsPictureAndOpensHome() {
        deliver(message("Weekly contest", "Play now", ApiConstants.BASE_URL + "images/contest.png"));
        Notification picture = shown(234);
        assertEquals("Weekly contest", picture.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(picture.extras.get(Notification.EXTRA_PICTURE) != null);
    }

    @Test
    public void aMessageWithoutImageShowsAPlainNotification() {
        // An empty image string must count as no image, giving the plain notification without a
        // picture extra.
        deliver(message("Welcome", "Start with a free category", ""));
        Notification plain = shown(235);
        assertEquals("Start with a free category", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(plain.extras.containsKey(Notification.EXTRA_PICTURE));
    }

    @Test
    public void aNewTokenIsSentToTheServer() {
        TestApp.logIn("abebe@example.com");
        String installToken = FirebaseMessaging.getInstance().getToken().getResult();
        // Waiting for the login token first means the later wait cannot pass on a value stored
        // before the new token arrived.
        TestApp.waitFor(() -> installToken.equals(SessionPrefs.getStringOrNull("fcm", TestApp.context())));
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t7-new-token"));
        TestApp.waitFor(() -> "t7-new-token".equals(SessionPrefs.getStringOrNull("fcm", TestApp.context())));
        assertEquals("t7-new-token", fcmIdOnServer());
    }

    private static String fcmIdOnServer() {
        return QuizBackend.state().getAsJsonArray("users").get(0).getAsJsonObject().get("fcm_id").getAsString();
    }
}
