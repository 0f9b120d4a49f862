// Plain stand-in for the video editor engine.
package com.lanlaza.nexeditorsdk;

import android.content.Context;

public class nexTemplateComposer {
    public Context mResContext;
}
