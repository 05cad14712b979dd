package helper;

import android.content.Context;

/**
 * Made by the leaderboard screen with its context; it holds nothing the screen reads back.
 */
public class AppStorage {

    public AppStorage(Context context) {
    }
}
