package com.lanlaza.app.singplay.model;

/**
 * A share target app. compareTo orders targets by name; priority 1 marks a row followed by a
 * divider.
 */
public class ShareItem extends AppItem implements Comparable<ShareItem> {

    public int priority;

    public int getPriority() {
        return priority;
    }

    @Override
    public int compareTo(ShareItem other) {
        return getName().compareToIgnoreCase(other.getName());
    }
}
