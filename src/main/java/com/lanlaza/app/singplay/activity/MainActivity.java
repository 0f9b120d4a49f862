/*
 * Runs the app's main screen: a drawer menu picks which page fills the content area, and the
 * toolbar's search view pushes a search result page above it. onCreate wires the drawer toggle
 * and, on a first creation, shows the music library and the first unread notice. showPage and
 * showSearchResult both go through showFragment, which replaces the content fragment. Drawer pages
 * clear the back stack, while search results are added to it. onBackPressed closes the drawer
 * first, then lets the recordings page leave its selection mode, and only then falls back to the
 * back stack.
 */
package com.lanlaza.app.singplay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.common.SingPlay;
import com.lanlaza.app.singplay.common.manager.NoticeManager;
import com.lanlaza.app.singplay.fragment.MusicLibraryFragment;
import com.lanlaza.app.singplay.fragment.MyRecordingFragment;
import com.lanlaza.app.singplay.fragment.SearchResultFragment;
import com.lanlaza.app.singplay.fragment.SettingFragment;

/**
 * The main screen: a drawer switches between the music library, my recordings and settings; the toolbar's
 * search opens the search results.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Set only when onCreateOptionsMenu runs, so getSearchView returns null until the menu exists.
     */
    public SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initToolbar();

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle draws its icon on the toolbar, so it is built after initToolbar has run.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // With the drawer indicator off (a page's selection mode), home acts as back.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // syncState matches the icon to the drawer's current open or closed state once the
        // listener is attached.
        drawerToggle.syncState();
        ((NavigationView) findViewById(R.id.navigation)).setNavigationItemSelectedListener(this);

        // A recreated activity gets its content fragment back from the fragment manager. Showing
        // the start page and notice only on a first creation keeps a rotation from replacing the
        // page or reopening the notice.
        if (savedInstanceState == null) {
            showPage(R.id.nav_music_library);
            showUnreadNotice();
        }
    }

    /**
     * Shows the first unread notice of the notice provider; its OK marks it read.
     */
    public void showUnreadNotice() {
        NoticeManager noticeManager = SingPlay.getNoticeManager();
        // The notices are loaded before the loop so the list it walks is current.
        noticeManager.loadNotices();
        for (NoticeManager.Notice notice : noticeManager.notices) {
            // Status 0 is what this loop treats as unread. The return opens at most one notice
            // screen per call, and nothing opens when no notice has status 0.
            if (notice.getStatus() == 0) {
                startActivity(new Intent(this, NoticeActivity.class).putExtra("extra_notice", notice));
                return;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Focus leaves the field before the results page replaces the content.
                searchView.clearFocus();
                Bundle args = new Bundle();
                args.putString("extra_keyword", query);
                // Each submit adds another result page to the back stack, so back steps through
                // earlier searches.
                showSearchResult(args);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the search view's own handling; only a submit
                // searches.
                return false;
            }
        });
        return true;
    }

    public SearchView getSearchView() {
        return searchView;
    }

    public void setDrawerIndicator(boolean enabled) {
        // When disabled, the drawer is locked closed and the up arrow replaces the drawer icon. A
        // navigation click then reaches the listener set in onCreate.
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(!enabled);
        }
        drawerToggle.setDrawerIndicatorEnabled(enabled);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // For an id showPage doesn't know, no page changes, but the drawer still closes. Returning
        // true marks the item as selected.
        showPage(item.getItemId());
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows the page of a drawer item in place of the current one.
     */
    public void showPage(int itemId) {
        Fragment page = null;
        if (itemId == R.id.nav_music_library) {
            page = new MusicLibraryFragment();
        } else if (itemId == R.id.nav_my_recording) {
            page = new MyRecordingFragment();
        } else if (itemId == R.id.nav_settings) {
            page = new SettingFragment();
        }
        if (page != null) {
            // Popping up to and including the first entry removes any stacked search results. Back
            // from the new page then leaves the activity instead of revealing an old result.
            getSupportFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            showFragment(page, false);
        }
    }

    /**
     * Search results over the current page, on the back stack: args hold "extra_keyword", or
     * "extra_artist_id" and "extra_artist_name".
     */
    public void showSearchResult(Bundle args) {
        SearchResultFragment fragment = SearchResultFragment.newInstance();
        fragment.setArguments(args);
        showFragment(fragment, true);
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment);
        if (addToBackStack) {
            // The entry is named after the fragment class, for example "SearchResultFragment".
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        // commitAllowingStateLoss does not throw after the state has been saved, but such a change
        // can be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // The recordings page leaves its selection mode first.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.content);
        if (page instanceof MyRecordingFragment && ((MyRecordingFragment) page).exitSelectionIfActive()) {
            return;
        }
        // super pops a stacked result page, or finishes the activity when the stack is empty.
        super.onBackPressed();
    }
}
