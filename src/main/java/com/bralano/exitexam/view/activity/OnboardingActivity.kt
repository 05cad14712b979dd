/*
 * Shows a five-slide onboarding pager the first time the app runs, then forwards the user to Home
 * when logged in or to LoginTabActivity otherwise. onCreate builds the slides, wires the dots
 * indicator and the page listener that relabels the button, applies the stored language, and skips
 * straight to the next screen if the "isfirsttimescreen" flag was saved earlier. The button
 * advances one page, and on the last page it saves that flag so later launches skip onboarding.
 * The companion keeps the FirebaseAuth instance fetched in onCreate so other code can read it
 * through getFirebaseAuth.
 */
package com.bralano.exitexam.view.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.adapters.OnboardingPagerAdapter
import app.ads.SessionPrefs
import com.bralano.exitexam.R
import com.bralano.exitexam.view.LoginTabActivity
import com.bralano.exitexam.model.data.OnboardingItem
import com.google.firebase.auth.FirebaseAuth
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import java.util.Locale

class OnboardingActivity : AppCompatActivity() {
    private var currentLocale: Locale? = null
    private var viewFlipper: ViewFlipper? = null

    private var isFirstRun : Boolean = true

    companion object{
        /**
         * Null until an OnboardingActivity's onCreate has run; it lives in the companion, so it is
         * shared by the whole process rather than held per activity.
         */
        private var firebaseAuth: FirebaseAuth? = null

        fun getFirebaseAuth(): FirebaseAuth? {
            return firebaseAuth
        }

        /**
         * With five items the last index is 4: a click there saves the flag, shows the flipper's
         * second child and leaves for the next screen, while a click on index 0 to 3 moves to the
         * following page.
         */
        private fun onNextClicked(
            viewPager: ViewPager, items: List<OnboardingItem>, activity: OnboardingActivity,
            view: View?
        ) {
            if (viewPager.currentItem == items.size - 1) {

                SessionPrefs.setFlag("isfirsttimescreen",true,activity)
                activity.viewFlipper?.displayedChild = 1
                activity.openNextScreen()

            } else {
                viewPager.currentItem = viewPager.currentItem + 1
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        setTheme(R.style.AppTheme)

        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.main_bg)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        viewFlipper = findViewById(R.id.viewFlipper)
        viewFlipper?.displayedChild = 0

        firebaseAuth = FirebaseAuth.getInstance()

        val trustedByHeading = getString(R.string.trusted_by_20k_title)
        val trustedByDesc = getString(R.string.trusted_by_20k_desc)

        val onboardingItems: List<OnboardingItem> = listOf(
            OnboardingItem(R.drawable.first, getString(R.string.first_slide_title), getString(R.string.first_slide_desc)),
            OnboardingItem(R.drawable.first_second, trustedByHeading, trustedByDesc),
            OnboardingItem(R.drawable.second, getString(R.string.second_slide_title), getString(R.string.second_slide_desc)),
            OnboardingItem(R.drawable.third, getString(R.string.third_slide_title), getString(R.string.third_slide_desc)),
            OnboardingItem(R.drawable.forth, getString(R.string.fourth_slide_title), getString(R.string.fourth_slide_desc)),

            )
        val onboardingPager : ViewPager? = findViewById(R.id.onboarding)
        onboardingPager?.adapter = OnboardingPagerAdapter(onboardingItems)

        val dotsIndicator : DotsIndicator? = findViewById(R.id.dots_indicator)
        dotsIndicator?.setViewPager(onboardingPager!!)

        val button : Button? = findViewById(R.id.get_started_btn)



        onboardingPager?.addOnPageChangeListener(PageChangeListener(onboardingItems, button, this))
        setAppLanguage(SessionPrefs.getAppLanguage(this))
        // When onboarding was finished on an earlier run, this starts the next activity and
        // finishes this one right away; the click listener below is still attached, but the screen
        // is already closing.
        if(SessionPrefs.getBoolean("isfirsttimescreen",this)){

            openNextScreen()
        }
        button?.setOnClickListener {
            onNextClicked(
                onboardingPager!!,
                onboardingItems,
                this,
                it
            )
        }


    }

    private fun setAppLanguage(value: String) {
        // An empty value changes nothing and leaves the current locale in place.
        if(value.equals("", ignoreCase = true)) return
        val locale = Locale(value)
        currentLocale = locale
        SessionPrefs.setAppLanguage(this, value)
        Locale.setDefault(locale)


        // Changing the default locale does not change the resources on its own, so the base
        // context's configuration is updated as well; string lookups after this point use the
        // chosen language.
        val config = Configuration()
        config.locale = locale
        baseContext.resources.updateConfiguration(config, baseContext.resources.displayMetrics)
    }

    private fun openNextScreen() {
        val isLoggedIn = SessionPrefs.isLoggedIn(this)
        isFirstRun = false
        val destination: Class<out AppCompatActivity?> = if (isLoggedIn) Home::class.java else LoginTabActivity::class.java
        val intent = Intent(this, destination)
        intent.putExtra("type", "default")
        startActivity(intent)
        // Finishing takes onboarding off the back stack, so Back from the next screen does not
        // return here.
        finish()
    }

}
