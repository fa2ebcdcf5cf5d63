/*
 * Turns each child of a horizontal LinearLayout into a tab by giving every child one shared click
 * listener, which forwards the clicked view's id. The listener field is read at click time, so
 * setOnTabSelectListener works whether it is called before or after inflation.
 */
package com.ralrodor.mobile.photo.frames.ralrodor_text_files;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs. Each child view in the layout is one tab, and a tap on it reports the child's
 * id to the TabSelectListener. Tapping the same tab again reports it again.
 */
public class BottomBar extends LinearLayout {

    private TabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after the attributes are applied, so the bar is horizontal whatever
        // orientation the layout gives.
        setOrientation(HORIZONTAL);
    }

    public void setOnTabSelectListener(TabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        OnClickListener tabClick = new OnClickListener() {
            @Override
            public void onClick(View tab) {
                // Taps made while no listener is set are dropped.
                if (listener != null) {
                    listener.onTabSelected(tab.getId());
                }
            }
        };
        // Only children present at inflation get the listener; views added later are not tabs.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(tabClick);
        }
    }
}
