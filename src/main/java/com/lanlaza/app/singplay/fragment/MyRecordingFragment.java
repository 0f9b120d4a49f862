/*
 * Lists the user's recordings, loads them off the main thread, opens one in a player activity and
 * lets the user select several for deletion. setupList wires the adapter, initializes the project
 * file manager, registers a content observer and starts loader 0. The loader is forced again on
 * resume, after the player returns result 4 and after a delete. An adapter mode of 0 (browsing) or
 * 1 (selecting) drives the action bar: a long press or the delete action enters selection, and
 * resetSelectionMode returns to browsing. launching and pendingItem tie an open player to this
 * list until onActivityResult clears them.
 */
package com.lanlaza.app.singplay.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanlaza.app.singplay.R;
import com.lanlaza.app.singplay.activity.MainActivity;
import com.lanlaza.app.singplay.activity.MyRecordingPlayerActivity;
import com.lanlaza.app.singplay.common.SingPlay;
import com.lanlaza.app.singplay.common.analytics.EventName;
import com.lanlaza.app.singplay.common.manager.AdManager;
import com.lanlaza.app.singplay.common.manager.ProjectFileManager;
import com.lanlaza.app.singplay.model.RecItem;
import com.lanlaza.app.singplay.service.Karaoke;
import com.lanlaza.app.singplay.service.Playback;
import com.lanlaza.app.singplay.view.FastScroller;

import app.adapter.BaseItemAdapter;
import app.adapter.RecentAdapter;
import app.analytics.AnalyticsManager;
import ui.decoration.DividerItemDecoration;
import app.util.AppConstants;
import app.audio.decode.ViewAnimations;

import java.util.List;

public class MyRecordingFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<List<RecItem>>, BaseItemAdapter.ItemClickListener<RecItem>,
        BaseItemAdapter.ItemLongClickListener<RecItem> {

    public RecyclerView recyclerView;
    public TextView emptyView;
    public View loadingView;
    public RecentAdapter adapter;
    /**
     * Divider spacing in pixels: 4 dp converted with display density, for example 12 px at density
     * 3.
     */
    public int itemSpacing;
    public Menu menu;
    /**
     * Set when the player is started and cleared in onActivityResult; it blocks a second launch
     * from rapid taps.
     */
    public boolean launching;
    /**
     * The item handed to the player, kept so the content observer can refresh its memo.
     */
    public RecItem pendingItem;
    public ProjectFileManager fileManager;
    public AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        itemSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, getResources().getDisplayMetrics());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myrecording, container, false);

        final FastScroller fastScroller = rootView.findViewById(R.id.fastscroller);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL, itemSpacing));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            // After each layout, the fast scroller is hidden when there are no items. When the
            // list is at the top, it is shown only if some items lie off-screen: for example, 20
            // items with positions 0 to 7 visible gives 20 > 8, so it shows. When scrolled away
            // from the top, it keeps its previous visibility.
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                int firstItemIndex = findFirstVisibleItemPosition();
                if ( firstItemIndex < 0 )
                    fastScroller.setVisibility(View.GONE);
                else if ( firstItemIndex == 0 ) {
                    int lastVisibleIndex = findLastVisibleItemPosition();
                    // Show the scroller only when not all items fit on screen
                    fastScroller.setVisibility(adapter.getItemCount() > (lastVisibleIndex - firstItemIndex + 1) ? View.VISIBLE : View.GONE);
                }
            }
        });

        emptyView = rootView.findViewById(R.id.empty);
        loadingView = rootView.findViewById(R.id.loading);

        // Before API 17 the loading overlay gets a translucent black background (alpha 128 of
        // 255).
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 )
            loadingView.setBackgroundColor(Color.argb(128, 0, 0, 0));

        adView = rootView.findViewById(R.id.adBannerView);
        // A banner ad is requested into adView through the app-wide ad manager; the callback
        // ignores every event it receives.
        AdManager adManager = SingPlay.getAdManager();
        AdManager.AdLoadRequest<AdRequest> bannerRequest =
                new AdManager.AdMobBannerRequest(getContext(), getString(R.string.ADMOB_UNIT_ID_MYLIST_BANNER), adView, "mylist_banner");
        bannerRequest.withCallback(new AdManager.AdCallback<AdManager.AdMobBannerRequest>() {
            @Override
            public void onAdEvent(AdManager.AdMobBannerRequest request, Message msg) {
            }
        });
        adManager.load(bannerRequest);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList();
    }

    @Override
    public void onDestroyView() {
        // The observer and loader are released here to balance setupList, which runs from
        // onViewCreated each time a view is created.
        getContext().getContentResolver().unregisterContentObserver(recordingObserver);
        getLoaderManager().destroyLoader(0);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 5 is the player launch, and result 4 triggers a reload. Any result clears
        // the launch guard so another item can be opened.
        if (requestCode == 5) {
            if (resultCode == 4)
                getLoaderManager().initLoader(0, null, this).forceLoad();

            pendingItem = null;
            launching = false;
        }
    }

    public final void setupList() {
        adapter = new RecentAdapter(getContext(), recyclerView);
        adapter.setItemClickListener(this);
        adapter.setItemLongClickListener(this);
        recyclerView.setAdapter(adapter);

        fileManager = ProjectFileManager.Companion.getInstance(getContext());
        // The manager must be initialized before the loader asks it for recordings.
        fileManager.initialize();

        // Changes anywhere under the memo URI, descendants included, reach recordingObserver.
        getContext().getContentResolver().registerContentObserver(AppConstants.MEMO_URI, true, recordingObserver);

        // initLoader reuses loader 0 if it already exists; forceLoad makes it fetch again instead
        // of serving the previous result.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    @Override
    public android.support.v4.content.Loader<List<RecItem>> onCreateLoader(int id, Bundle args) {
        return new android.support.v4.content.AsyncTaskLoader<List<RecItem>>(getContext()) {
            @Override
            public List<RecItem> loadInBackground() {
                // loadInBackground runs off the main thread, so the spinner fade-in is posted to
                // the view's thread.
                loadingView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewAnimations.fadeIn(loadingView, 250);
                    }
                });

                List<RecItem> takes;
                try {
                    // Cached items are used when the manager has them; null means nothing is
                    // cached yet, so recordings are loaded from storage. Any exception yields
                    // null, which onLoadFinished shows as the empty state.
                    takes = fileManager.getRecItems();
                    if (takes == null) {
                        takes = fileManager.loadRecordings();
                    }
                } catch (Exception e) {
                    takes = null;
                    e.printStackTrace();
                }
                return takes;
            }
        };
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<List<RecItem>> loader, List<RecItem> data) {
        // Null or empty data shows the empty view; the adapter is still cleared and refilled with
        // what came back.
        if (data == null || data.size() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.clear();
        adapter.addItems(data);
        adapter.notifyDataSetChanged();

        loadingView.post(new Runnable() {
            @Override
            public void run() {
                ViewAnimations.fadeOut(loadingView, 250);
            }
        });
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<List<RecItem>> loader) {
        // NOP
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only this fragment's actions in the bar.
        menu.clear();
        inflater.inflate(R.menu.ab_myrecording, menu);

        // Kept so that selection changes can swap the delete icon later.
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // The first press enters selection mode and turns the icon into a done mark; the
                // second press acts on the selection.
                if (adapter.getMode() == 0) {
                    adapter.setMode(1);
                    item.setIcon(R.drawable.ic_ab_done);

                    if ( getActivity() instanceof MainActivity  )
                        ((MainActivity)getActivity()).setDrawerIndicator(false);

                    getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#999999")));
                    getActionBar().setHomeAsUpIndicator(R.drawable.ic_navigation_back_n);
                    getActionBar().setDisplayHomeAsUpEnabled(true);
                } else {
                    final List<RecItem> selected = adapter.getSelectedItems();
                    // With items selected, a confirmation popup opens; with nothing selected,
                    // selection mode simply ends.
                    if (selected != null && selected.size() > 0) {
                        final PopupFragment popup = new PopupFragment();
                        popup.setContentResId(R.string.msg_delete_confirm);
                        popup.setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The finally block resets selection mode and closes the popup
                                // even if deleting or reloading throws.
                                try {
                                    fileManager.deleteTakes(selected);
                                    getLoaderManager().initLoader(0, null, MyRecordingFragment.this).forceLoad();
                                } finally {
                                    resetSelectionMode();
                                    popup.dismiss();
                                }
                            }
                        });
                        popup.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resetSelectionMode();
                                popup.dismiss();
                            }
                        });

                        getFragmentManager().beginTransaction()
                                .add(android.R.id.content, popup)
                                .addToBackStack(PopupFragment.class.getSimpleName())
                                .commitAllowingStateLoss();
                    } else {
                        resetSelectionMode();
                    }
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads each time the fragment returns to the foreground, picking up recordings made
        // elsewhere.
        getLoaderManager().initLoader(0, null, this).forceLoad();
    }

    /**
     * Always consumes the back press, whether or not selection was active.
     */
    public boolean handleBackPress() {
        resetSelectionMode();
        return true;
    }

    /**
     * The adapter mode returns to 0 on every call; the action bar and drawer are restored only
     * once the options menu exists.
     */
    public final void resetSelectionMode() {
        adapter.setMode(0);

        if (menu != null) {
            final MenuItem menuItem = menu.findItem(R.id.action_delete);
            if ( menuItem != null ) {
                menuItem.setIcon(R.drawable.ic_ab_delete);
            }

            getActionBar().setBackgroundDrawable(new ColorDrawable(android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null)));
            getActionBar().setDisplayHomeAsUpEnabled(false);
            getActionBar().setDisplayShowHomeEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
            ActivityCompat.invalidateOptionsMenu(getActivity());

            if ( getActivity() instanceof  MainActivity )
                ((MainActivity)getActivity()).setDrawerIndicator(true);
        }
    }

    /**
     * Returns true and leaves selection only if it was active, so callers can fall back to default
     * back handling otherwise.
     */
    public boolean exitSelectionIfActive() {
        if ( adapter.getMode() == 1 ) {
            adapter.setMode(0);
            resetSelectionMode();
            return true;
        }

        return false;
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, RecItem item) {
        // Ignored while a player launched earlier has not yet returned.
        if (launching)
            return;

        // Any current playback is stopped before the player opens.
        if(Playback.getInstance(getContext()).isPlaying()){
            Playback.getInstance(getContext()).stop();
        }

        Intent intent = new Intent(getActivity(), MyRecordingPlayerActivity.class);
        intent.putExtra("extra_data", item);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivityForResult(intent, 5);
        } else {
            startActivityForResult(intent, 5);
        }

        // Zero animation resources make the player appear without a transition.
        getActivity().overridePendingTransition(0, 0);
        pendingItem = item;
        launching = true;
        // Sends an analytics event for each opened recording.
        AnalyticsManager.Companion.getInstance().createSimpleEvent(EventName.RECORDED_MUSIC_OPEN.getEventName()).send();
    }

    @Override
    public boolean onItemLongClick(RecyclerView parent, View view, int position, RecItem item) {
        // A long press while browsing enters selection with the pressed item already selected; in
        // selection mode it returns false, leaving the press unconsumed.
        if (this.adapter.getMode() == 0) {
            this.adapter.setMode(1);
            this.adapter.getSelectedItems().add(item);
            this.adapter.notifyDataSetChanged();

            // Treats the menu's first item as the delete action.
            if (menu != null)
                menu.getItem(0).setIcon(R.drawable.ic_ab_done);

            if ( getActivity() instanceof MainActivity )
                ((MainActivity)getActivity()).setDrawerIndicator(false);

            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#999999")));
            getActionBar().setHomeAsUpIndicator(R.drawable.ic_navigation_back_n);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            return true;
        }
        return false;
    }

    /**
     * The Handler is bound to the thread that constructs the fragment, so onChange runs there. It
     * acts only while pendingItem is set: it re-resolves that item's memo and redraws the list.
     */
    public final ContentObserver recordingObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (pendingItem != null) {
                Karaoke.resolveMemo(getContext(), pendingItem);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    };
}
