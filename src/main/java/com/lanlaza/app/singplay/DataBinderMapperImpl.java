/*
 * Maps each of eight data-bound layouts to its binding class so that inflating one of those
 * layouts gets the right binding object. A layout resource id is first turned into a small local
 * index through INTERNAL_LAYOUT_ID_LOOKUP, and the root view's tag must then match the expected
 * tag string before the binding class is built. getLayoutId runs the reverse path, from a tag
 * string back to a layout id, through InnerLayoutIdLookup. Layouts that are not in this mapper's
 * tables are left to the mappers returned by collectDependencies.
 */
package com.lanlaza.app.singplay;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import app.ui.binding.FolderItemBindingImpl;
import app.ui.binding.GdprNoticeBindingImpl;
import app.ui.binding.ItemArtistBindingImpl;
import app.ui.binding.RecordingItemBindingImpl;
import app.ui.binding.SettingBindingImpl;
import app.ui.binding.ShareItemBindingImpl;
import app.ui.binding.SongItemBindingImpl;
import app.ui.binding.TransparentConfirmBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Both lookup tables must list the same eight layouts; a layout added to only one of them resolves
 * in one direction but not the other.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Returns the further mappers to try for layout ids this class does not know, here only the base
   * adapters mapper, so layouts from that library still get bindings.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
    /**
     * The local indexes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
     * has to stay free to mean "not one of our layouts".
     */
    private static final int LAYOUT_FRAGMENTGDPRNOTICE = 1;

    private static final int LAYOUT_FRAGMENTSETTINGS = 2;

    private static final int LAYOUT_FRAGMENTTRANSPARENTCONFIRM = 3;

    private static final int LAYOUT_ITEMARTISTLIST = 4;

    private static final int LAYOUT_ITEMFOLDERLIST = 5;

    private static final int LAYOUT_ITEMMYRECORDINGLIST = 6;

    private static final int LAYOUT_ITEMSHARELIST = 7;

    private static final int LAYOUT_ITEMSONGLIST = 8;

    /**
     * Keyed by layout resource id and filled once when the class loads; the switch in
     * getDataBinder branches on the values stored here.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_gdpr_notice, LAYOUT_FRAGMENTGDPRNOTICE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings, LAYOUT_FRAGMENTSETTINGS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_transparent_confirm, LAYOUT_FRAGMENTTRANSPARENTCONFIRM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_artist_list, LAYOUT_ITEMARTISTLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_folder_list, LAYOUT_ITEMFOLDERLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_myrecording_list, LAYOUT_ITEMMYRECORDINGLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_share_list, LAYOUT_ITEMSHARELIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_song_list, LAYOUT_ITEMSONGLIST);
    }

    /**
     * Resolves the layout id to a local index, checks the root view's tag and builds the binding.
     * For example, R.layout.item_song_list maps to 8, and a tag of "layout/item_song_list_0" gives
     * a SongItemBindingImpl.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
                                         int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Any layout id that is not in the table reads as 0, skips this block and falls through to
        // return null.
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A known layout whose root carries no tag cannot be checked, so it fails hard instead
            // of returning null.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_FRAGMENTGDPRNOTICE: {
                    // The tag string must match exactly. A view from the right layout id that
                    // carries a different tag throws instead of falling through to null.
                    if("layout/fragment_gdpr_notice_0".equals(tag)) {
                        return new GdprNoticeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_gdpr_notice is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSETTINGS: {
                    if("layout/fragment_settings_0".equals(tag)) {
                        return new SettingBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTTRANSPARENTCONFIRM: {
                    if("layout/fragment_transparent_confirm_0".equals(tag)) {
                        return new TransparentConfirmBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_transparent_confirm is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMARTISTLIST: {
                    if("layout/item_artist_list_0".equals(tag)) {
                        return new ItemArtistBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_artist_list is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMFOLDERLIST: {
                    if("layout/item_folder_list_0".equals(tag)) {
                        return new FolderItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_folder_list is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMMYRECORDINGLIST: {
                    if("layout/item_myrecording_list_0".equals(tag)) {
                        return new RecordingItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_myrecording_list is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMSHARELIST: {
                    if("layout/item_share_list_0".equals(tag)) {
                        return new ShareItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_share_list is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMSONGLIST: {
                    if("layout/item_song_list_0".equals(tag)) {
                        return new SongItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_song_list is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layout ids this mapper does not know.
        return null;
    }

    /**
     * Null or empty arrays return null before any lookup. For a known id, only the first view's
     * tag is checked, and it throws when missing; every id ends in null because no layout here has
     * a case for several root views.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
                                          int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Reverse lookup from tag to layout id. For example, "layout/fragment_settings_0" gives
     * R.layout.fragment_settings, while null or an unlisted tag gives 0.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // No BR class is generated for this app, so no id has a name.
        return null;
    }

    /**
     * Tag-to-layout table used by getLayoutId. Its keys are the same strings that getDataBinder
     * compares against view tags.
     */
    public static class InnerLayoutIdLookup {
        public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

        static {
            sKeys.put("layout/fragment_gdpr_notice_0", R.layout.fragment_gdpr_notice);
            sKeys.put("layout/fragment_settings_0", R.layout.fragment_settings);
            sKeys.put("layout/fragment_transparent_confirm_0", R.layout.fragment_transparent_confirm);
            sKeys.put("layout/item_artist_list_0", R.layout.item_artist_list);
            sKeys.put("layout/item_folder_list_0", R.layout.item_folder_list);
            sKeys.put("layout/item_myrecording_list_0", R.layout.item_myrecording_list);
            sKeys.put("layout/item_share_list_0", R.layout.item_share_list);
            sKeys.put("layout/item_song_list_0", R.layout.item_song_list);
        }
    }
}
