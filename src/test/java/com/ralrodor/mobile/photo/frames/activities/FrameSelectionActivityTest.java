/*
 * Exercises the frame picker grid under Robolectric. The setup preloads one native ad. The first
 * test checks that 40 frames are laid out with four ad slots, and that a tap on a frame past two
 * slots starts GalleryCameraActivity with the frame's own index. The second test starts with no
 * stored ads and no network, so the grid has only frames. It then brings the network up, scrolls
 * so slots are added, and checks that they stay when the network drops again.
 */
package com.ralrodor.mobile.photo.frames.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrodor.mobile.photo.frames.FrameAssets;
import com.ralrodor.mobile.photo.frames.R;
import com.ralrodor.mobile.photo.frames.ads.NativeAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FrameSelectionActivityTest {

    @Before
    public void preloadAnAd() {
        // The ad manager is set up before any activity exists, so the activity finds one preloaded
        // ad when it builds its grid.
        NativeAdManager.initialize();
        NativeAdManager.getInstance().preloadAd(RuntimeEnvironment.getApplication(), 1);
        // Idling the main looper runs whatever the preload posted to it before a test builds the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridHoldsFortyFramesWithAdSlotsAndATapOpensThePhotoSourceWithTheFrameIndex() {
        FrameSelectionActivity activity = Robolectric.buildActivity(FrameSelectionActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.frames_recycle_view);
        RecyclerView.Adapter adapter = grid.getAdapter();
        assertAdSlots(adapter);

        // findViewHolderForAdapterPosition returns only holders that are laid out, so position 20
        // is scrolled into view first; otherwise the next line would dereference null.
        grid.scrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.img_view_mobile_frame).performClick();
        // Advancing two seconds runs whatever the tap scheduled on the main looper before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryCameraActivity.class.getName(), started.getComponent().getClassName());
        // Position 20 has the slots at 8 and 17 before it, so it shows frame 20 - 2 = 18.
        assertEquals(18, started.getIntExtra("clickItemId", -1));
    }

    @Test
    public void slotsThatComeWithTheNetworkAreLaidOutAsAdsAndStayAdsWithoutIt() {
        // With the static ad list emptied and no active network, the activity has nothing to put
        // in slots.
        NativeAdManager.nativeAds.clear();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(null);
        FrameSelectionActivity activity = Robolectric.buildActivity(FrameSelectionActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.frames_recycle_view);
        grid.scrollToPosition(8);
        shadowOf(Looper.getMainLooper()).idle();
        // Without ads, the grid holds the 40 frames and no slot positions.
        assertEquals(40, grid.getAdapter().getItemCount());

        // The network arrives while frames 8 and 9 are on screen; scrolling brings in the slots,
        // and the cell after the first slot shows frame 8.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        grid.scrollBy(0, 100);
        shadowOf(Looper.getMainLooper()).idle();
        // View type 1 marks an ad slot, and position 8 is the first slot.
        assertEquals(1, grid.findViewHolderForAdapterPosition(8).getItemViewType());
        // Glide keeps a cell's request on its image view; the full-size request's model is the frame.
        View frame = grid.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.img_view_mobile_frame);
        Object glideRequest = ReflectionHelpers.getField(frame.getTag(), "full");
        // Because the slot at 8 shifts every later frame by one, position 9 shows frame index 8.
        assertEquals(FrameAssets.frameResIds[8], ReflectionHelpers.getField(glideRequest, "model"));

        // Losing the network again must not take the slots back out, so the full 44-item layout is
        // checked once more.
        network.setActiveNetworkInfo(null);
        assertAdSlots(grid.getAdapter());
    }

    private static void assertAdSlots(RecyclerView.Adapter adapter) {
        // 40 frames plus 4 slots gives 44 items. The slots sit at every ninth position starting at
        // 8 (8, 17, 26, 35), each followed by eight frames.
        assertEquals(44, adapter.getItemCount());
        for (int position = 0; position < 44; position++) {
            boolean adSlot = position == 8 || position == 17 || position == 26 || position == 35;
            // The position in the message names the first cell whose type is wrong.
            assertEquals("position " + position, adSlot ? 1 : 0, adapter.getItemViewType(position));
        }
    }
}
