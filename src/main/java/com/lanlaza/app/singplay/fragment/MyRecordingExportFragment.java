/*
 * Declares a class in the fragment package that has no members.
 */
package com.lanlaza.app.singplay.fragment;

public class MyRecordingExportFragment {}
