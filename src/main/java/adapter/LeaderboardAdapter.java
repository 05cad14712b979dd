/*
 * Shows a paged leaderboard in a RecyclerView where each list item picks its row type. A null item
 * becomes a loading row, an item flagged isPodium becomes the podium row filled from its
 * getTopEntries, and any other item becomes a row with rank, name, score and picture. The
 * constructor hooks a scroll listener onto the given RecyclerView. The loading flag that listener
 * sets, and that setLoaded clears, allow one load-more call per page. The adapter never changes
 * the list itself.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.LeaderboardEntry;
import com.bralano.exitexam.view.activity.RobotPlayActivity;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Leaderboard rows: the podium row (ranks 1 to 3) first, then one row per entry, and a loading
 * row for a null item while the next page is on its way. When the list is scrolled to its end the
 * load-more listener is called once, until setLoaded says the page has arrived.
 */
public class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called from the scroll listener when the end of the list comes into view and no page is
     * being loaded.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int VIEW_TYPE_PODIUM = 0;
    private static final int VIEW_TYPE_ENTRY = 1;
    private static final int VIEW_TYPE_LOADING = 2;
    // how close to the last row a scroll must come before the next page is asked for
    private static final int VISIBLE_THRESHOLD = 1;

    private final Activity activity;
    private final ArrayList<LeaderboardEntry> entries;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from the scroll that asks for a page until setLoaded runs. It is set even when no
     * listener is registered, so only setLoaded lets the next request through.
     */
    private boolean loading;

    public LeaderboardAdapter(Activity activity, ArrayList<LeaderboardEntry> entries, RecyclerView recyclerView) {
        this.activity = activity;
        this.entries = entries;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Only a LinearLayoutManager, or a subclass such as GridLayoutManager, gives the
                // last visible position; with any other manager no page is ever asked for.
                if (!(view.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // With 10 items and the last visible row at position 9, 10 <= 9 + 1 holds and a
                // page is asked for; at position 8, 10 <= 9 fails. The totalItemCount check stops
                // an empty list, where the last visible position is -1 and 0 <= 0 would hold, from
                // asking.
                if (!loading && totalItemCount > 0 && totalItemCount <= lastVisibleItem + VISIBLE_THRESHOLD) {
                    loading = true;
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * The requested page has been added, so the next scroll to the end may ask for another.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item stands for the loading row, so it is checked before isPodium is called on
        // it.
        LeaderboardEntry entry = entries.get(position);
        if (entry == null) {
            return VIEW_TYPE_LOADING;
        }
        return entry.isPodium() ? VIEW_TYPE_PODIUM : VIEW_TYPE_ENTRY;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it moves with the row when entries are inserted or
        // removed above it.
        return position;
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_PODIUM) {
            return new PodiumViewHolder(inflater.inflate(R.layout.lyt_leaderboard_podium, parent, false));
        } else if (viewType == VIEW_TYPE_LOADING) {
            return new LoadingViewHolder(inflater.inflate(R.layout.lyt_leaderboard_loading, parent, false));
        }
        // Any type other than podium and loading lands here, so the entry row is the fallback.
        return new EntryViewHolder(inflater.inflate(R.layout.lyt_leaderboard_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LeaderboardEntry entry = entries.get(position);
        // Loading rows match neither branch below and get nothing bound.
        if (holder instanceof PodiumViewHolder) {
            PodiumViewHolder podium = (PodiumViewHolder) holder;
            // All three places are hidden first because podium holders are recycled. A podium with
            // only ranks 1 and 2 then leaves the third place invisible instead of showing an
            // earlier binding's user.
            podium.bindSlot(podium.first, null);
            podium.bindSlot(podium.second, null);
            podium.bindSlot(podium.third, null);
            for (LeaderboardEntry top : entry.getTopEntries()) {
                // Ranks are compared as strings, so only exactly "1", "2" and "3" fill a place.
                // Other ranks are skipped, and a later duplicate rank overwrites an earlier one.
                if ("1".equals(top.getRank())) {
                    podium.bindSlot(podium.first, top);
                } else if ("2".equals(top.getRank())) {
                    podium.bindSlot(podium.second, top);
                } else if ("3".equals(top.getRank())) {
                    podium.bindSlot(podium.third, top);
                }
            }
        } else if (holder instanceof EntryViewHolder) {
            EntryViewHolder row = (EntryViewHolder) holder;
            row.rankText.setText(entry.getRank());
            row.nameText.setText(entry.getName());
            row.scoreText.setText(entry.getScore());
            RobotPlayActivity.loadImage(entry.getProfile(), row.profileImage, activity);
        }
    }

    static class Slot {
        final View layout;
        final CircleImageView image;
        final TextView name;
        final TextView score;

        Slot(View itemView, int layoutId, int imageId, int nameId, int scoreId) {
            layout = itemView.findViewById(layoutId);
            image = itemView.findViewById(imageId);
            name = itemView.findViewById(nameId);
            score = itemView.findViewById(scoreId);
        }
    }

    /**
     * The class is not static, because bindSlot needs the adapter's activity to load the picture.
     */
    class PodiumViewHolder extends RecyclerView.ViewHolder {
        final Slot first;
        final Slot second;
        final Slot third;

        PodiumViewHolder(View itemView) {
            super(itemView);
            first = new Slot(itemView, R.id.lytFirst, R.id.imgFirst, R.id.tvFirstName, R.id.tvFirstScore);
            second = new Slot(itemView, R.id.lytSecond, R.id.imgSecond, R.id.tvSecondName, R.id.tvSecondScore);
            third = new Slot(itemView, R.id.lytThird, R.id.imgThird, R.id.tvThirdName, R.id.tvThirdScore);
        }

        void bindSlot(Slot slot, LeaderboardEntry entry) {
            if (entry == null) {
                // INVISIBLE keeps the place's space, so the other podium places stay where they
                // are.
                slot.layout.setVisibility(View.INVISIBLE);
                return;
            }
            slot.layout.setVisibility(View.VISIBLE);
            slot.name.setText(entry.getName());
            slot.score.setText(entry.getScore());
            RobotPlayActivity.loadCircleImage(entry.getProfile(), slot.image, activity);
        }
    }

    static class EntryViewHolder extends RecyclerView.ViewHolder {
        final TextView rankText;
        final TextView nameText;
        final TextView scoreText;
        final CircleImageView profileImage;

        EntryViewHolder(View itemView) {
            super(itemView);
            rankText = itemView.findViewById(R.id.tvRank);
            nameText = itemView.findViewById(R.id.tvName);
            scoreText = itemView.findViewById(R.id.tvScore);
            profileImage = itemView.findViewById(R.id.imgProfile);
        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
