/*
 * Creates one onboarding page per item when the ViewPager asks for it, fills it from the
 * OnboardingItem and adds it to the container. destroyItem removes the same view, which also
 * serves as the page's key.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bralano.exitexam.R;
import com.bralano.exitexam.model.data.OnboardingItem;

import java.util.List;

/**
 * One onboarding page per item: the slide's image, heading and description.
 */
public class OnboardingPagerAdapter extends PagerAdapter {

    private final List<OnboardingItem> items;

    public OnboardingPagerAdapter(List<OnboardingItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key object from instantiateItem is the page view, so identity is the match.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_onboarding, container, false);
        OnboardingItem item = items.get(position);

        ImageView image = page.findViewById(R.id.onboarding_image);
        TextView heading = page.findViewById(R.id.onboarding_heading);
        TextView description = page.findViewById(R.id.onboarding_description);

        // getImageResId is a drawable resource id, set directly with no network loading.
        image.setImageResource(item.getImageResId());
        heading.setText(item.getHeading());
        description.setText(item.getDescription());

        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removing the view the pager hands back keeps the container from holding pages that are
        // off screen.
        container.removeView((View) object);
    }
}
