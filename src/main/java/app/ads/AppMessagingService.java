package app.ads;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.bralano.exitexam.view.activity.Home;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * The app's push messaging service: each received message is shown as a notification that opens
 * Home (with its picture when it carries one), and a new token is sent to the server.
 */
public class AppMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        // A notification message carries its texts in the notification part, a data message in
        // its data ("title", "message", "image").
        Map<String, String> data = message.getData();
        String title = data.get("title");
        String body = data.get("message");
        String image = data.get("image");
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            title = notification.getTitle();
            body = notification.getBody();
            image = notification.getImageUrl() != null ? notification.getImageUrl().toString() : null;
        }
        Intent intent = new Intent(this, Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationHelper helper = new NotificationHelper(this);
        if (image != null && !image.isEmpty()) {
            helper.showNotification(title, body, image, intent);
        } else {
            helper.showPlainNotification(title, body, intent);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        AppUtils.registerFcmToken(this, token);
    }
}
