/*
 * Abstract serializable base that RecItem and SongItem extend; it carries only a log tag.
 */
package com.lanlaza.app.singplay.model;

import java.io.Serializable;

public abstract class Item implements Serializable {

    public static final String TAG = Item.class.getSimpleName();

}
