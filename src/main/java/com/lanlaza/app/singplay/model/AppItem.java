/*
 * Plain holder for an app shown in a list: package name, display name, description, icon drawable
 * and an image resource id, each with a getter and a setter. The fields are public, so they can be
 * written directly as well as through the setters. ShareItem and InstallAppItem build on it.
 */
package com.lanlaza.app.singplay.model;

import android.graphics.drawable.Drawable;

/**
 * An app shown to the user: its package, name, description, icon and a picture resource.
 */
public class AppItem {

    public String packageName;
    public String name;
    public String description;
    public Drawable icon;
    /**
     * Stays 0, the int default, until set.
     */
    public int imageRes;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }
}
