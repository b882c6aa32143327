/*
 * Shows the tutorial as swipeable pages built in code: a ViewPager whose adapter makes one
 * TutorialFragment per position. The page count is the length of the tutorial_titles array.
 */
package com.raltalin.lamusica.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.raltalin.lamusica.R;
import com.raltalin.lamusica.ui.fragment.TutorialFragment;

/**
 * The tutorial: one TutorialFragment page per entry of the tutorial arrays, swiped through.
 */
public class TutorialActivity extends AppCompatActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, TutorialActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int pages = getResources().getStringArray(R.array.tutorial_titles).length;
        ViewPager pager = new ViewPager(this);
        // FragmentPagerAdapter adds its page fragments into the pager by the pager's view id, so
        // the pager needs one.
        pager.setId(R.id.tutorial_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The adapter calls getItem only when it holds no fragment for that position yet.
                // The position alone selects the page's content.
                return TutorialFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return pages;
            }
        });
        setContentView(pager);
    }
}
