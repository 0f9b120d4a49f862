// Plain stand-in for the video editor engine.
package com.lanlaza.kminternal.kinemaster.fonts;

public class Font {
    public static class TypefaceLoadException extends Exception {
    }
}
