/*
 * Shows the near-me stations list, in a screen with its own back button that starts HomeActivity
 * rather than just finishing. A ViewPager holds the list, and its adapter has one page, a
 * NearMeStationsFragment titled from a string resource.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.fragments.FragmentContainer;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.fragments.NearMeStationsFragment;

import java.util.ArrayList;
import java.util.List;

public class NearMeByNotificationActivity extends AppCompatActivity {
    private ImageButton backButton;
    private FragmentContainer mFragmentContainer;
    private ViewPagerAdapter mPagerAdapter;
    private ViewPager mViewPager ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near_me_notification_view);
        backButton = findViewById(R.id.back_arrow_iv);
        mViewPager = findViewById(R.id.viewpager);
        mPagerAdapter =new ViewPagerAdapter(getSupportFragmentManager());
        mFragmentContainer = new FragmentContainer();
        mPagerAdapter.addFragment(new NearMeStationsFragment(),R.string.bottom_menu_near);
        mViewPager.setAdapter(mPagerAdapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back starts HomeActivity instead of finishing, so leaving this screen always
                // lands on the home screen.
                Intent startMain =new Intent(NearMeByNotificationActivity.this,HomeActivity.class);
                startActivity(startMain);
            }

        });
    }
    private class ViewPagerAdapter extends FragmentPagerAdapter{
        /**
         * The two lists run in parallel: addFragment appends to both, so index i gives a page's
         * fragment and its title.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager){
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment,int title){
            mFragmentList.add(fragment);
            // The title resource is turned into text when the page is added, not each time the
            // pager asks for it.
            mFragmentTitleList.add(getString(title));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes the ViewPager treat every page as changed whenever the
            // adapter reports a data change, so pages are rebuilt instead of reused.
            return POSITION_NONE;
        }

}}
