package com.ralrodor.mobile.photo.frames.ralrodor_text_files;

/**
 * Told which tab of a BottomBar was tapped.
 */
public interface TabSelectListener {
    /**
     * id is the view id of the tapped tab, as given in the layout.
     */
    void onTabSelected(int id);
}
