/*
 * Builds and posts local notifications that open a given Intent when tapped, either with a picture
 * fetched from a URL or as plain text. Both public methods use the Context passed to the
 * constructor and build on the "notification" channel with NotificationCompat. On API 26 and later
 * they create that channel just before posting, then post under a fixed id. showNotification
 * downloads its image inline, so it blocks the calling thread for the whole fetch.
 */
package app.ads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.bralano.exitexam.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationHelper {

    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Creating a channel whose id already exists leaves the existing channel in place, so this
     * runs before every post. The id must match the one given to both builders.
     */
    private void createChannel(NotificationManager notificationManager) {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel notificationChannel = new NotificationChannel("notification", "notification", importance);
        notificationChannel.setDescription("Notifications for download status");
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.BLUE);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Returns null on any IOException, and BitmapFactory also returns null for data it cannot
     * decode. Android rejects network calls on the main thread, so this method and
     * showNotification must run on a background thread.
     */
    private Bitmap downloadBitmap(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            InputStream inputStream = httpURLConnection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            httpURLConnection.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void showNotification(String title, String message, String imageUrl, Intent intent) {
        // Request code 234 with FLAG_UPDATE_CURRENT means a later call reuses the same
        // PendingIntent and replaces its extras with the new intent's. FLAG_IMMUTABLE sets the
        // mutability that API 31 and later require.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 234, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        // The summary shows the message with its HTML markup stripped, while setContentText below
        // shows the raw message string.
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        // A null bitmap from a failed download leaves the expanded view without a picture.
        bigPictureStyle.bigPicture(downloadBitmap(imageUrl));
        Notification notification = new NotificationCompat.Builder(context, "notification")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(title)
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setStyle(bigPictureStyle)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentText(message)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .build();
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26. Older versions ignore the channel id given
        // to the builder. The channel must exist before the notification is posted to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationManager);
        }
        // Reusing id 234 replaces any earlier picture notification instead of adding another. The
        // plain variant uses 235, so the two kinds never overwrite each other.
        notificationManager.notify(234, notification);
    }

    public void showPlainNotification(String title, String message, Intent intent) {
        // Request code 235 keeps this PendingIntent separate from the picture notification's 234.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 235, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, "notification")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(title)
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(message)
                .build();

        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(notificationManager);
        }
        notificationManager.notify(235, notification);
    }
}
