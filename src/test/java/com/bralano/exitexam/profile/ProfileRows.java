package com.bralano.exitexam.profile;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bralano.exitexam.R;
import com.bralano.exitexam.TestApp;
import com.bralano.exitexam.view.activity.Home;

/** Screens as users reach them: Profile's rows, and the rows of a screen's list. */
final class ProfileRows {

    private ProfileRows() {
    }

    /** Logs in, opens the Profile tab, taps the row and returns the screen it opens. */
    static <T extends Activity> T open(String email, int rowId, Class<T> type) {
        Home home = TestApp.logIn(email);
        home.findViewById(R.id.nav_profile).performClick();
        TestApp.waitFor(() -> home.findViewById(rowId) != null);
        home.findViewById(rowId).performClick();
        return TestApp.next(home, type);
    }

    /** The view of the list row at the position (R.id.recyclerView), or null while not shown. */
    static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
