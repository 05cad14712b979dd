/*
 * Shows a two-page swipeable screen with a login page and a sign-up page, switched by tabs.
 * onCreate styles the status bar, loads the layout, builds the page titles, then fills the pager
 * through setupPager and links the tab strip to it, so the titles must exist before the pager is
 * set up.
 */
package com.bralano.exitexam.view;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.bralano.exitexam.R;
import com.google.android.material.tabs.TabLayout;

import app.adapter.TabPagerAdapter;
import app.contest.LoginFragment;
import app.contest.SignUpFragment;

public class LoginTabActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private String[] pageTitles;
    private ViewPager viewPager;
    public static boolean tabShown = false;
    // Set by login and sign-up; HomeFragment reads and clears it on its first status check.
    public static boolean firstLogin = false;
    public TabPagerAdapter pagerAdapter;

    /**
     * Pages are added in order, so login is page 0 and sign-up is page 1, each labelled by the
     * matching entry of pageTitles.
     */
    private void setupPager(ViewPager pager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        pagerAdapter.addFragment(new LoginFragment(), pageTitles[0]);
        pagerAdapter.addFragment(new SignUpFragment(), pageTitles[1]);

        pager.setAdapter(pagerAdapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow closes this screen, and returning true marks the event as handled.
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.main_bg));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        setContentView(R.layout.activity_tablogin);

        pageTitles = new String[] {
                getString(R.string.act_login),
                getString(R.string.new_act)
        };

        viewPager = findViewById(R.id.pager);
        setupPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        // If linking the tabs throws, the error is only printed and onCreate carries on with the
        // pager already filled.
        try {
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
