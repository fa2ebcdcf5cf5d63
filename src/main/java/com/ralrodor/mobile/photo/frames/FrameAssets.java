/*
 * Static tables of drawable resource IDs: forty frames and three nine-item themed sets, plus one
 * static list that other code can fill with chosen IDs. The class has no methods, so callers index
 * the arrays and change the list directly.
 */
package com.ralrodor.mobile.photo.frames;

import java.util.ArrayList;

public class FrameAssets {

    /**
     * Boxed Integer values, unlike the int arrays below; index 0 holds frame 1, so frame n sits at
     * index n-1, and the last valid index is 39.
     */
    public static final Integer[] frameResIds = {R.drawable.mobile_frame_1, R.drawable.mobile_frame_2, R.drawable.mobile_frame_3,
            R.drawable.mobile_frame_4, R.drawable.mobile_frame_5, R.drawable.mobile_frame_6, R.drawable.mobile_frame_7, R.drawable.mobile_frame_8, R.drawable.mobile_frame_9,
            R.drawable.mobile_frame_10, R.drawable.mobile_frame_11, R.drawable.mobile_frame_12, R.drawable.mobile_frame_13, R.drawable.mobile_frame_14, R.drawable.mobile_frame_15,
            R.drawable.mobile_frame_16, R.drawable.mobile_frame_17, R.drawable.mobile_frame_18, R.drawable.mobile_frame_19, R.drawable.mobile_frame_20, R.drawable.mobile_frame_21,
            R.drawable.mobile_frame_22, R.drawable.mobile_frame_23, R.drawable.mobile_frame_24, R.drawable.mobile_frame_25, R.drawable.mobile_frame_26, R.drawable.mobile_frame_27,
            R.drawable.mobile_frame_28, R.drawable.mobile_frame_29, R.drawable.mobile_frame_30, R.drawable.mobile_frame_31, R.drawable.mobile_frame_32, R.drawable.mobile_frame_33,
            R.drawable.mobile_frame_34, R.drawable.mobile_frame_35, R.drawable.mobile_frame_36, R.drawable.mobile_frame_37, R.drawable.mobile_frame_38, R.drawable.mobile_frame_39,
            R.drawable.mobile_frame_40};

    /**
     * Nine IDs in numbered order, indexes 0 to 8; the candy, wood and wall sets have the same
     * length, so one index picks the matching slot in each.
     */
    public static int[] candyResIds = {R.drawable.candy_item_1, R.drawable.candy_item_2, R.drawable.candy_item_3, R.drawable.candy_item_4, R.drawable.candy_item_5,
            R.drawable.candy_item_6, R.drawable.candy_item_7, R.drawable.candy_item_8, R.drawable.candy_item_9};

    public static int[] woodResIds = {R.drawable.wood_item_1, R.drawable.wood_item_2, R.drawable.wood_item_3, R.drawable.wood_item_4, R.drawable.wood_item_5,
            R.drawable.wood_item_6, R.drawable.wood_item_7, R.drawable.wood_item_8, R.drawable.wood_item_9};

    public static int[] wallResIds = {R.drawable.wall_item_1, R.drawable.wall_item_2, R.drawable.wall_item_3, R.drawable.wall_item_4, R.drawable.wall_item_5,
            R.drawable.wall_item_6, R.drawable.wall_item_7, R.drawable.wall_item_8, R.drawable.wall_item_9};

    /**
     * Starts empty and, being static, keeps its contents for as long as the class stays loaded;
     * ArrayList itself has no synchronization.
     */
    public static ArrayList<Integer> selectedIds = new ArrayList<Integer>();
}
