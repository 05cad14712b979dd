/*
 * Relabels the onboarding button as pages change: the last page shows the get-started text and
 * every other page shows the next text, so with five items only position 4 gets the get-started
 * label.
 */
package com.bralano.exitexam.view.activity

import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.bralano.exitexam.R
import com.bralano.exitexam.model.data.OnboardingItem

class PageChangeListener(
    private val items: List<OnboardingItem>,
    private val button: Button?,
    private val activity: OnboardingActivity
) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageSelected(position: Int) {
        button!!.text = activity.getString(
            if (position == items.size - 1) R.string.let_get_started else R.string.next_btn
        )
    }
}
