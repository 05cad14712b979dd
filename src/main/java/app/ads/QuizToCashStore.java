/*
 * Writes string values to the private "QuizToCashPref" preferences file through one editor that is
 * created in the constructor and reused for every save.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class QuizToCashStore {
    Context context;
    int i = 0;
    SharedPreferences.Editor spe;
    SharedPreferences sp;


    public QuizToCashStore(Context context) {
        this.context = context;
        this.sp = context.getSharedPreferences("QuizToCashPref", Context.MODE_PRIVATE);
        this.spe = this.sp.edit();

    }

    public void saveString(String key, String value) {
        this.spe.putString(key, value);
        // commit writes to disk synchronously on the calling thread.
        this.spe.commit();
    }
}
