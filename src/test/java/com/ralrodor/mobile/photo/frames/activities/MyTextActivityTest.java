/*
 * Drives the text-styling screen through its real views and checks what each control does to the
 * shared preview TextView and to FrameAssets.selectedIds, the per-character colour list that the
 * assertions compare with the preview's spans. Each test starts from a freshly built activity.
 * Every tap or item click is followed by idle(), so delayed main-looper work finishes before
 * anything is asserted. The preview is read from the static MyTextActivity.previewTextView, so it
 * always refers to the activity built last.
 */
package com.ralrodor.mobile.photo.frames.activities;

import android.app.Activity;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrodor.mobile.photo.frames.FrameAssets;
import com.ralrodor.mobile.photo.frames.R;
import com.ralrodor.mobile.photo.frames.SeekbarSize.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTextActivityTest {

    /**
     * Rebuilt for every test by setUp; the helpers all look views up through it.
     */
    private MyTextActivity activity;
    /**
     * The same object as MyTextActivity.previewTextView, cached after setup so the tests can read
     * its paint, spans and shadow.
     */
    private TextView preview;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the views exist and are attached before the
        // first tap.
        activity = Robolectric.buildActivity(MyTextActivity.class).setup().get();
        idle();
        // Read only after idle(), once the activity has published its preview into the static
        // field.
        preview = MyTextActivity.previewTextView;
    }

    @Test
    public void tabsShowOneCardAtATime() {
        // cards[i] is opened by tabs[i]: the two arrays must stay in the same order for the i == j
        // check below.
        int[] cards = {R.id.color_card_view, R.id.font_card_view, R.id.shadow_card_view,
                R.id.shaders_card_view, R.id.gradients_card_view};
        int[] tabs = {R.id.tab_color, R.id.tab_font, R.id.tab_shadow, R.id.tab_shaders, R.id.tab_gradient};
        for (int i = 0; i < tabs.length; i++) {
            tap(tabs[i]);
            for (int j = 0; j < cards.length; j++) {
                // The other cards must be INVISIBLE, not GONE: the check compares against that
                // exact value.
                assertEquals(i == j ? View.VISIBLE : View.INVISIBLE, activity.findViewById(cards[j]).getVisibility());
            }
        }
        // The open card's own tab closes it.
        tap(R.id.tab_gradient);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.gradients_card_view).getVisibility());
    }

    @Test
    public void colourChoiceColoursEveryCharacterAndDropsAGradient() {
        // A gradient is applied first, so the later colour choice can be seen to clear the shader.
        tap(R.id.tab_gradient);
        clickItem(R.id.gradients_recycler_view, 1, R.id.gradient_touch_view);
        assertTrue(preview.getPaint().getShader() instanceof LinearGradient);

        tap(R.id.tab_color);
        // Position 2 of the colour list; the expected value is read from R.color.my_color_3, not
        // written out.
        clickItem(R.id.colors_recycle_view, 2, R.id.img_view);
        int red = ContextCompat.getColor(activity, R.color.my_color_3);
        Spanned text = (Spanned) preview.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // One span per character: "Preview Text" has 12 characters, so 12 spans, each covering
        // exactly one character.
        assertEquals("Preview Text".length(), spans.length);
        for (ForegroundColorSpan span : spans) {
            assertEquals(red, span.getForegroundColor());
            assertEquals(1, text.getSpanEnd(span) - text.getSpanStart(span));
        }
        // selectedIds holds one entry per span, in character order, so its equality with nCopies
        // also fixes its length.
        assertEquals(Collections.nCopies(spans.length, red), FrameAssets.selectedIds);
        assertNull(preview.getPaint().getShader());

        // Text typed after the choice keeps the colour for the sticker too, past the old length.
        String typed = "A longer line than the preview";
        EditText input = activity.findViewById(R.id.et_text);
        // Appended one character at a time so each keystroke goes through the text listener on its
        // own, as typing does.
        for (char c : typed.toCharArray()) {
            input.append(String.valueOf(c));
        }
        // Only the first typed.length() entries are compared, so any entries after the typed text
        // are not checked.
        assertEquals(Collections.nCopies(typed.length(), red), FrameAssets.selectedIds.subList(0, typed.length()));
    }

    @Test
    public void shaderChoiceFillsTheTextWithTheImage() {
        tap(R.id.tab_shaders);
        ViewPager pager = activity.findViewById(R.id.shaders_view_pager);
        // The pager's first fragment supplies the page; its view exists once the tab tap and
        // idle() have run.
        View page = ((MyTextActivity.ShaderPagerAdapter) pager.getAdapter()).getItem(0).getView();
        RecyclerView shaders = page.findViewById(R.id.shaders_recycler_view);
        // Not clickItem, because that helper looks the list up on the activity and this list sits
        // inside the fragment page.
        shaders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.shaders_img_view).performClick();
        idle();
        assertTrue(preview.getPaint().getShader() instanceof BitmapShader);
    }

    @Test
    public void fontChoiceChangesTheTypefaceAndTypingKeepsIt() {
        // Width stands in for the typeface: the same string measured with another face gives a
        // different width.
        float sans = preview.getPaint().measureText("Preview Text");
        tap(R.id.tab_font);
        clickItem(R.id.font_recycler_view, 1, R.id.font_touch);
        float serif = preview.getPaint().measureText("Preview Text");
        // A delta of 0.5 px means the two widths must differ by more than that for the font change
        // to count.
        assertNotEquals(sans, serif, 0.5f);

        EditText input = activity.findViewById(R.id.et_text);
        // Typing and then clearing makes the preview fall back to "Preview Text"; the width check
        // then shows the chosen font survived the edits.
        input.setText("Hi");
        input.setText("");
        assertEquals("Preview Text", preview.getText().toString());
        assertEquals(serif, preview.getPaint().measureText("Preview Text"), 0.01f);
    }

    @Test
    public void sizeBarMapsProgressToTextSize() {
        tap(R.id.tab_font);
        IndicatorSeekBar size = activity.findViewById(R.id.seek_bar_size);
        // Dragging to the bar's full width puts it at its top value; the test expects 75 sp there
        // and 35 sp at progress 20.
        drag(size, size.getWidth());
        assertEquals(75f, sp(preview.getTextSize()), 0.01f);
        size.setProgress(20f);
        assertEquals(35f, sp(preview.getTextSize()), 0.01f);
    }

    @Test
    public void shadowControlsKeepEachOthersValues() {
        tap(R.id.tab_shadow);
        ((IndicatorSeekBar) activity.findViewById(R.id.seek_bar_x_shadow)).setProgress(3f);
        // Progress 3 on the x bar is expected to give a shadow dx of -7.
        assertEquals(-7f, preview.getShadowDx(), 0f);

        // The right end of the colour strip is white.
        View shadowColour = activity.findViewById(R.id.shadow_color_seek_bar);
        drag(shadowColour, shadowColour.getWidth());
        assertEquals(Color.WHITE, preview.getShadowColor());
        // Changing the shadow colour must leave the x offset set a moment earlier unchanged.
        assertEquals(-7f, preview.getShadowDx(), 0f);
    }

    @Test
    public void randomGradientColourBarAndMulticolourRestyleTheWholeText() {
        tap(R.id.img_btn_gradient);
        assertTrue(preview.getPaint().getShader() instanceof LinearGradient);

        // The right end of the colour bar is white; the colour replaces the gradient.
        tap(R.id.tab_color);
        View bar = activity.findViewById(R.id.color_seek_bar);
        drag(bar, bar.getWidth());
        assertNull(preview.getPaint().getShader());
        // The white colour is stored once per character of the current preview text.
        assertEquals(Collections.nCopies(preview.length(), Color.WHITE), FrameAssets.selectedIds);

        tap(R.id.img_btn_multi_color);
        Spanned text = (Spanned) preview.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(preview.length(), spans.length);
        assertEquals(preview.length(), FrameAssets.selectedIds.size());
        for (ForegroundColorSpan span : spans) {
            // Each span is matched to the selectedIds entry at its start index, so the two must
            // agree character by character.
            assertEquals(FrameAssets.selectedIds.get(text.getSpanStart(span)).intValue(), span.getForegroundColor());
        }

        // Typed one key at a time, the text takes the preview's one colour on the sticker too.
        EditText input = activity.findViewById(R.id.et_text);
        input.append("H");
        input.append("i");
        // Exactly two entries: the list tracks the new text's length, not the longer text that was
        // there before.
        assertEquals(Collections.nCopies(2, preview.getCurrentTextColor()), FrameAssets.selectedIds);
    }

    @Test
    public void doneNeedsTextAndReturnsIt() {
        tap(R.id.img_btn_done);
        // Empty input gives a toast, and the activity keeps running.
        assertEquals("Please Enter Some Text", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_text)).setText("Hello");
        tap(R.id.img_btn_done);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The typed text comes back to the caller in the "text_view_text" extra.
        assertEquals("Hello", shadowOf(activity).getResultIntent().getStringExtra("text_view_text"));
    }

    private float sp(float px) {
        // Converts the pixel size from getTextSize() into sp with scaledDensity, so the expected
        // values do not depend on screen density.
        return px / activity.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * A finger put down at x and lifted there.
     */
    private void drag(View bar, float x) {
        // y is 1 so the touch falls inside the bar's height; the up event comes 10 ms after the
        // down.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));
    }

    private void clickItem(int listId, int position, int viewId) {
        RecyclerView list = activity.findViewById(listId);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so only
        // the first visible positions can be clicked this way.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        idle();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void idle() {
        // Runs everything posted to the main looper within the next 2 simulated seconds, including
        // delayed animations and callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
