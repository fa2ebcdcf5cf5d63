/*
 * Enum naming three picker categories: a color list, fonts and shaders.
 */
package com.ralrodor.mobile.photo.frames;

public class PickerOptions {
    public static enum Category {
        COLOR_LIST,
        FONTS,
        SHADERS;
    }
}
