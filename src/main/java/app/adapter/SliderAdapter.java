/*
 * Builds each slider page on demand from its SliderItem, adds it to the ViewPager's container and
 * removes it again in destroyItem. The page view itself is the key object that isViewFromObject
 * matches.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.SliderItem;
import com.bumptech.glide.Glide;

import java.util.List;

import app.constants.ApiConstants;

/**
 * Pages of the home screen's slider: each slide shows its image (an address relative to
 * ApiConstants.BASE_URL, or a full one) with its title over it.
 */
public class SliderAdapter extends PagerAdapter {
    private final Context context;
    private final List<SliderItem> items;

    public SliderAdapter(Context context, List<SliderItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        SliderItem item = items.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_slider_item, container, false);
        ImageView image = view.findViewById(R.id.sliderImage);
        TextView title = view.findViewById(R.id.sliderTitle);

        String text = item.getTitle();
        // A null title is shown as empty text and, like an empty one, hides the view.
        title.setText(text == null ? "" : text);
        title.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);

        String url = item.getImage();
        // With no image address nothing is loaded, and the ImageView keeps whatever the layout
        // gives it.
        if (url != null && !url.isEmpty()) {
            // startsWith("http") also covers https; a relative "img/a.jpg" becomes BASE_URL
            // followed by "img/a.jpg".
            if (!url.startsWith("http")) {
                url = ApiConstants.BASE_URL + url;
            }
            Glide.with(context).load(url).placeholder(R.drawable.placeholder).into(image);
        }
        // The pager expects instantiateItem to add the page itself, so the page is added before
        // being returned.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
