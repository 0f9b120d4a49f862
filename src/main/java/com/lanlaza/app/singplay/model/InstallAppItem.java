package com.lanlaza.app.singplay.model;

/**
 * An app offered for install.
 */
public class InstallAppItem extends AppItem {
}
