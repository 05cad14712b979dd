package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the "QuizToCashPref" file with one shared editor. saveString commits synchronously and
 * blocks until the disk write finishes.
 */
public class QuizToCashStore {
    Context context;
    int i = 0;
    SharedPreferences.Editor spe;
    SharedPreferences sp;


    public QuizToCashStore(Context context) {
        this.context = context;
        this.sp = context.getSharedPreferences("QuizToCashPref", 0);
        this.spe = this.sp.edit();

    }

    public void saveString(String str, String str2) {
        this.spe.putString(str, str2);
        this.spe.commit();
    }
}
