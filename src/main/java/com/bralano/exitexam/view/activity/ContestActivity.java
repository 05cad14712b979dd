/*
 * Shows contest lists in a three-tab pager. onCreate builds one ContestListFragment per tab
 * through newPage, passing the tab's title as its "current_page" argument. It then gives the
 * adapter to the ViewPager and ties the TabLayout to it; the up button closes the screen.
 */
package com.bralano.exitexam.view.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.bralano.exitexam.R;
import com.google.android.material.tabs.TabLayout;

import app.adapter.TabPagerAdapter;
import app.contest.ContestListFragment;

/**
 * The contests in three tabs: live, upcoming and past. Each tab is a ContestListFragment whose
 * "current_page" argument is the tab's title, which the fragment matches against the same strings.
 */
public class ContestActivity extends AppCompatActivity {

    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.contest));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        // Each tab's argument and label are read from the same string resource, so the two stay
        // equal in every locale.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(newPage(getString(R.string.live)), getString(R.string.live));
        adapter.addFragment(newPage(getString(R.string.upcoming)), getString(R.string.upcoming));
        adapter.addFragment(newPage(getString(R.string.past)), getString(R.string.past));
        // A limit of 2 keeps both other tabs alive beside the one shown, so all three lists stay
        // loaded while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private static ContestListFragment newPage(String page) {
        ContestListFragment fragment = new ContestListFragment();
        Bundle args = new Bundle();
        // The arguments are attached before the fragment is handed to the adapter, so they are in
        // place when the fragment is created.
        args.putString("current_page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
