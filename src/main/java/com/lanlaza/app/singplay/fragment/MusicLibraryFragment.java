/*
 * Hosts the music library as swipeable pages with a matching tab strip, built once the view
 * exists. onViewCreated gives the pager an adapter whose page list depends on the platform version
 * and links the tabs to it. setupTabs then gives each tab a custom icon-and-label view; its arrays
 * must line up with the adapter's page order. The library opens on the second page when the
 * favorites store is empty, may overlay a quick guide, and stops any playing audio when the view
 * is torn down.
 */
package com.lanlaza.app.singplay.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.consent.FavoriteStore;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.activity.MainActivity;
import com.lanlaza.app.singplay.common.manager.QuickGuideManager;
import com.lanlaza.app.singplay.service.Playback;

import java.util.ArrayList;
import java.util.List;

public class MusicLibraryFragment extends BaseFragment {
    public static final String TAG = MusicLibraryFragment.class.getSimpleName();

    public ViewPager viewPager;
    public TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            super.onCreateView(inflater, container, savedInstanceState);
            // Any failure during inflation is logged under this fragment's tag and rethrown
            // unchanged.
            return inflater.inflate(R.layout.fragment_music_library, container, false);
        } catch (Exception e) {
            Log.e(TAG, "onCreateView MusicLibrary", e);
            throw e;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewPager = view.findViewById(R.id.pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Switching pages collapses the activity's search field if it is open; the cast
                // means this fragment only works inside MainActivity.
                SearchView searchView = ((MainActivity)getActivity()).getSearchView();
                if ( searchView != null && !searchView.isIconified() )
                    searchView.setIconified(true);
            }
        });
        viewPager.setAdapter(new LibraryPagerAdapter(getChildFragmentManager()));
        // The adapter has at most four pages, so a limit of four keeps every page created and
        // alive instead of rebuilding it on each swipe.
        viewPager.setOffscreenPageLimit(4);

        tabLayout = view.findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page, so the tab count equals the page
        // count when setupTabs runs.
        tabLayout.setupWithViewPager(viewPager);

        setupTabs();
        // With no favorites, jump to page 1 (songs) without animation instead of showing an empty
        // favorites page.
        if ( FavoriteStore.getInstance(getContext()).size() == 0 )
            viewPager.setCurrentItem(1, false);


        viewPager.setId(R.id.pager);
        // createGuide may return null, meaning there is no guide to show; otherwise the guide is
        // added over the whole content area on the back stack, and the commit is allowed even
        // after state is saved.
        QuickGuideManager.QuickGuideFragment guide = QuickGuideManager.createGuide(getActivity());
        if ( guide != null ) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, guide)
                    .addToBackStack(guide.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        // Leaving the library stops anything still playing; the instance is checked for null
        // before use.
        Playback playback = Playback.getInstance(getContext());
        if ( playback != null && playback.isPlaying() )
            playback.stop();

        super.onDestroyView();
    }

    /**
     * Holds page fragments built up front rather than on demand, so getItem returns the same
     * instance for a position every time.
     */
    public static final class LibraryPagerAdapter extends FragmentStatePagerAdapter {
        public final List<Fragment> fragments;

        public LibraryPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
            fragments.add(new LibraryFavoriteFragment());
            fragments.add(new LibrarySongFragment());
            // Below Android 10 (API 29) an artist page sits between songs and folders, giving four
            // pages; from API 29 on there are three. Example: on API 28 position 2 is artists, and
            // on API 29 it is folders.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                fragments.add(new LibraryArtistFragment());
            }
            fragments.add(new LibraryFolderFragment());
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    public final void setupTabs() {
        // The icon and label arrays follow the same version split and order as
        // LibraryPagerAdapter; counter indexes both, so each array must be at least as long as the
        // tab count.
        final int tabIcon[], tabLabel[];
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            tabIcon = new int[]{ R.drawable.selector_tab_favorite, R.drawable.selector_tab_song,
                    R.drawable.selector_tab_artist, R.drawable.selector_tab_folder };
            tabLabel = new int[]{ R.string.text_tab_favorite, R.string.text_tab_song,
                    R.string.text_tab_artist, R.string.text_tab_folder };
        } else {
            tabIcon = new int[]{ R.drawable.selector_tab_favorite, R.drawable.selector_tab_song,
                    R.drawable.selector_tab_folder };
            tabLabel = new int[]{ R.string.text_tab_favorite, R.string.text_tab_song,
                    R.string.text_tab_folder };
        }

        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        for ( int counter = 0; counter < tabLayout.getTabCount(); counter++ ) {
            TabLayout.Tab tab = tabLayout.getTabAt(counter);
            if ( tab != null ) {
                // Each tab gets a freshly inflated view whose selected state is copied from the
                // tab, so the selector drawables start in the right state.
                final View view = layoutInflater.inflate(R.layout.item_tab_menu, null);
                view.setSelected(tab.isSelected());
                ((ImageView)view.findViewById(R.id.icon)).setImageResource(tabIcon[counter]);
                ((TextView)view.findViewById(R.id.label)).setText(tabLabel[counter]);
                tab.setCustomView(view);
            }
        }
    }
}
