package helper;

import android.content.Context;

/**
 * Holds the context of the screen that made it.
 */
public class AppStorage {
    private final Context context;

    public AppStorage(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
