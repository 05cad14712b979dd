/*
 * Turns a list of NotificationItem chapters into rows inflated from lyt_chapter and opens the
 * tapped chapter in LearningZoneActivity. onBindViewHolder fills each row and gives it a click
 * listener that calls openChapter. openChapter passes the chapter's id, video id, pdf address and
 * message as intent extras, but hands the title over through the static ApiConstants.TOPIC_TITLE,
 * which the rest of the app shares.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.NotificationItem;
import com.bralano.exitexam.view.activity.LearningZoneActivity;

import java.util.ArrayList;

import app.constants.ApiConstants;

/**
 * The learning chapters of LearningChapterActivity: each row shows the chapter's title and state;
 * a tap opens the chapter in LearningZoneActivity.
 */
public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder> {
    private final Activity activity;
    /**
     * The list is held by reference, not copied, so the caller's later changes show once the
     * adapter is notified.
     */
    private final ArrayList<NotificationItem> chapters;

    public ChapterAdapter(Activity activity, ArrayList<NotificationItem> chapters) {
        this.activity = activity;
        this.chapters = chapters;
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyt_chapter, parent, false);
        return new ChapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChapterViewHolder holder, int position) {
        NotificationItem chapter = chapters.get(position);
        holder.title.setText(chapter.getTitle());
        // The status is the format argument of the chapter_state string resource.
        holder.state.setText(activity.getString(R.string.chapter_state, chapter.getStatus()));
        // The lambda captures this bind's chapter, and a recycled row gets a new listener on each
        // rebind, so a tap opens the chapter the row shows now.
        holder.itemView.setOnClickListener(v -> openChapter(chapter));
    }

    private void openChapter(NotificationItem chapter) {
        // This is set before startActivity, and opening another chapter overwrites it, since the
        // static holds one title at a time.
        ApiConstants.TOPIC_TITLE = chapter.getTitle();
        Intent intent = new Intent(activity, LearningZoneActivity.class);
        intent.putExtra("id", chapter.getId());
        intent.putExtra("videoid", chapter.getVideoId());
        // LearningZoneActivity hides "start reading" when this is the bare folder, i.e. no pdf.
        intent.putExtra("pdfile", ApiConstants.BASE_URL + "pdf_files/" + chapter.getPdfFile());
        intent.putExtra("message", chapter.getMessage());
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    public static class ChapterViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView state;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvChapterTitle);
            state = itemView.findViewById(R.id.tvChapterState);
        }
    }
}
