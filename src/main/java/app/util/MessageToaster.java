package app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages for the user, shown as toasts. Errors and warnings stay up longer than the rest.
 * A null context is ignored.
 */
public class MessageToaster {

    private MessageToaster() {
    }

    /** A plain message. */
    public static void show(Context context, String message) {
        toast(context, message, Toast.LENGTH_SHORT);
    }

    /** Tells that something the user did has worked. */
    public static void showSuccess(Context context, String message) {
        toast(context, message, Toast.LENGTH_SHORT);
    }

    /** Tells that something has failed. */
    public static void showError(Context context, String message) {
        toast(context, message, Toast.LENGTH_LONG);
    }

    /** A hint or notice. */
    public static void showInfo(Context context, String message) {
        toast(context, message, Toast.LENGTH_SHORT);
    }

    /** A caution, for example an action that was cancelled or refused. */
    public static void showWarning(Context context, String message) {
        toast(context, message, Toast.LENGTH_LONG);
    }

    private static void toast(Context context, String message, int duration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), message, duration).show();
    }
}
