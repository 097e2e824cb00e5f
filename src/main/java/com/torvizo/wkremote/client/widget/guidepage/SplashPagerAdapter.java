/*
 * Gives a ViewPager one fragment per layout in PAGES. Each fragment reads its index from its
 * arguments and inflates the matching layout. A view with id guide_start, on a page whose layout
 * has one, opens MainActivity2 and finishes the hosting activity.
 */
package com.torvizo.wkremote.client.widget.guidepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvizo.wkremote.client.MainActivity2;
import com.torvizo.wkremote.client.R;

/**
 * The first-launch guide pages. The last page's button leaves the guide for the main screen.
 */
public class SplashPagerAdapter extends FragmentPagerAdapter {

    /**
     * Array order is page order, and getCount follows the array length.
     */
    static final int[] PAGES = {R.layout.guide_page_1, R.layout.guide_page_2, R.layout.guide_page_3};

    public SplashPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        GuidePageFragment page = new GuidePageFragment();
        Bundle args = new Bundle();
        // The index travels in the arguments, so a fragment that Android recreates shows the same
        // page.
        args.putInt("position", position);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    public static class GuidePageFragment extends Fragment implements View.OnClickListener {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The index is always within PAGES, because getItem is asked only for 0..getCount() -
            // 1.
            View view = inflater.inflate(PAGES[getArguments().getInt("position")], container, false);
            View start = view.findViewById(R.id.guide_start);
            // Pages without the button simply show their layout.
            if (start != null) {
                start.setOnClickListener(this);
            }
            return view;
        }

        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), MainActivity2.class));
            // Finishing removes the guide activity, so Back from the main screen doesn't return to
            // it.
            getActivity().finish();
        }
    }
}
