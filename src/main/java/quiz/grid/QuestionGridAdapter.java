/*
 * Shows one numbered grid cell per question, styled by whether it has been attended, and turns a
 * tap on a cell into navigation. onBindViewHolder sets each cell's label, background and click
 * listener; a click closes the bottom sheet dialog and moves the view pager to the page at the
 * same index.
 */
package quiz.grid;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.Question;

import java.util.ArrayList;

public class QuestionGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<Question> questions;
    public Activity activity;
    ViewPager viewPager;

    com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet ;
    public QuestionGridAdapter(ArrayList<Question> questions, Activity activity, com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet, ViewPager viewPager){
        this.questions = questions;
        this.activity = activity;
        this.viewPager =viewPager;
        this.bottomSheet = bottomSheet;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Every cell inflates the same layout, whatever viewType is.
        View itemView = layoutInflater.inflate(R.layout.bottom_layout,parent,false);
        return new QuestionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        QuestionViewHolder questionViewHolder  = (QuestionViewHolder) holder;
        Question question = questions.get(position);
        // Labels are 1-based: position 0 shows "1".
        questionViewHolder.textView.setText(String.valueOf(position+1));
        questionViewHolder.textView.setBackgroundResource(question.isAttended()?R.drawable.ic_attended_bg:R.drawable.bottom_view_bg);
        // The listener captures the position at bind time and passes it on when the cell is
        // tapped.
        questionViewHolder.textView.setOnClickListener(view -> onNumberClicked(position, view));
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for that same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public static class QuestionViewHolder extends RecyclerView.ViewHolder{
        TextView textView;
        public QuestionViewHolder(View itemView) {
            super(itemView);
            textView =  itemView.findViewById(R.id.tvQueNo);
        }
    }
    private void onNumberClicked( int position, View v) {
        bottomSheet.dismiss();
        // The grid position is used directly as the pager page index.
        viewPager.setCurrentItem(position);
    }
}
