/*
 * Lets the user type a line of text, style a live preview of it, and hand the plain text back to
 * the caller as an activity result. A bottom tab bar shows one of five option cards at a time:
 * colour, font with size, shadow, shader pages and gradients. Colour, font and gradient choices
 * arrive as adapter callbacks into this activity, while seek bars and buttons change the same
 * preview directly. Colour paths keep the static FrameAssets.selectedIds list holding one colour
 * per preview character, and any solid colour clears the paint shader that the gradient path
 * installs.
 */
package com.ralrodor.mobile.photo.frames.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrodor.mobile.photo.frames.FrameAssets;
import com.ralrodor.mobile.photo.frames.PickerOptions;
import com.ralrodor.mobile.photo.frames.R;
import com.ralrodor.mobile.photo.frames.SeekBarColor.SeekBarColorPicker;
import com.ralrodor.mobile.photo.frames.SeekbarSize.IndicatorSeekBar;
import com.ralrodor.mobile.photo.frames.c.GradientAdapter;
import com.ralrodor.mobile.photo.frames.c.OptionAdapter;
import com.ralrodor.mobile.photo.frames.shader.ShaderFragment;
import com.ralrodor.mobile.photo.frames.b.ShaderPageTransformer;
import com.ralrodor.mobile.photo.frames.ralrodor_text_files.BottomBar;
import com.ralrodor.mobile.photo.frames.ralrodor_text_files.TabSelectListener;

import java.util.ArrayList;
import java.util.Random;

public class MyTextActivity extends AppCompatActivity implements GradientAdapter.OnGradientClickListener, OptionAdapter.OnColorSelectedListener, OptionAdapter.OnFontSelectedListener {

    /**
     * Static, so the preview is reachable without a reference to this activity; every styling path
     * in this class writes to this one view.
     */
    public static TextView previewTextView;
    /**
     * Source of the typed text; the preview only copies it, and the done check reads this field
     * rather than the preview.
     */
    private EditText textInput;
    /**
     * These five codes are only switch keys: mapTabIdToCode turns bottom-bar view ids into them,
     * and the tab listener picks a card by them.
     */
    private final int colorTabCode = 33;
    private final int fontTabCode = 44;
    private final int shadowTabCode = 55;
    private final int shaderTabCode = 66;
    private final int gradientTabCode = 77;
    /**
     * The five option panels; toggleCard keeps at most one of them visible after each call.
     */
    private CardView colorCard, fontCard, shadowCard, shaderCard, gradientCard;
    /**
     * Current solid text colour, reapplied on every keystroke; random multicolour picks are not
     * stored here, so the next keystroke returns the text to this colour.
     */
    private int textColor = Color.BLACK;
    /**
     * Size in sp derived from the size seek bar; starts at 35, which is what progress 20 gives.
     */
    private int textSize = 0;
    /**
     * The three bounce animations are separate instances so each button's listener fires only for
     * its own button.
     */
    private Animation zoomInAnimation, zoomOutAnimation, multiColorAnimation, gradientAnimation, doneAnimation;
    private TabLayout shaderTabLayout;
    /**
     * Twenty colour resources; the colour grid position in onColorSelected indexes this array
     * directly.
     */
    private int[] colorResIds = {
            R.color.my_color_1,
            R.color.my_color_2,
            R.color.my_color_3,
            R.color.my_color_4,
            R.color.my_color_5,
            R.color.my_color_6,
            R.color.my_color_7,
            R.color.my_color_8,
            R.color.my_color_9,
            R.color.my_color_10,
            R.color.my_color_11,
            R.color.my_color_12,
            R.color.my_color_13,
            R.color.my_color_14,
            R.color.my_color_15,
            R.color.my_color_16,
            R.color.my_color_17,
            R.color.my_color_18,
            R.color.my_color_19,
            R.color.my_color_20
    };

    /**
     * Thirty font files read from the assets "fonts/" folder; a position from the font grid
     * indexes this array, and a missing file makes Typeface.createFromAsset throw.
     */
    private String[] fontFiles = {"arial_font_dfalt.ttf", "times_font.ttf",
            "AlexBrush-Regular.ttf",
            "disco_type_2.ttf",
            "discol__type_3.ttf",
            "good_times_rg_4.ttf",
            "kenyan_coffee_bad_it_5.ttf",
            "kenyan_coffee_bad_6.ttf",
            "kenyan_coffee_rag_it_7.ttf",
            "kenyan_coffee_rag_8.ttf",
            "negative_space_9.ttf",
            "actionj.ttf",
            "barbatrick.ttf",
            "BRICK.TTF",
            "BroadcastTitling.ttf",
            "Casper.ttf",
            "chant.ttf",
            "CHLORINR.TTF",
            "ChopinScript.ttf",
            "DancingScript-Bold.otf",
            "earwig factory rg.ttf",
            "Eutemia.ttf",
            "glazkrak.ttf",
            "giant tigers.ttf",
            "HOMOARAK.TTF",
            "GreatVibes-Regular.ttf",
            "If.ttf",
            "induction.ttf",
            "James Almacen.ttf",
            "LittleLordFontleroyNF.ttf",
    };

    /**
     * Last chosen font, kept so the text watcher can put the same typeface back after each
     * keystroke.
     */
    private int fontIndex = 0;
    /**
     * All four shadow values live in fields because setShadowLayer needs every one of them at
     * once, so each control reapplies the others' latest values.
     */
    private int shadowBlur = 1;
    private int shadowOffsetX = 1;
    private int shadowOffsetY = 1;
    private int shadowColor = Color.BLACK;
    private ScrollView scrollView;
    /**
     * Twenty-three colour strings; some gradient cases pick two of them by index.
     */
    private String hexColors[] = {"#3F51B5", "#FF4081", "#000000", "#FFFF00", "#FF4500", "#FF00FF",
            "#DC143C", "#C71585", "#BA55D3", "#000080", "#006400", "#00BFFF", "#191970", "#8B4513", "#F0DC82", "#FF007F",
            "#DE5D83", "#FF9966", "#7FFFD4", "#008B8B", "#872657", "#FF1C00", "#002147"};
    /**
     * Passed to each shader page under "orien_type"; setupShaderPager sets it to false before and
     * after building the pages.
     */
    private boolean orientationFlag = false;

    /**
     * Last gradient built; it is also stored as the generic shader that gets set on the preview
     * paint.
     */
    private LinearGradient gradient;
    private Shader shader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is set before setContentView so the layout is measured without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_text);

        // The list is static and outlives earlier instances of this activity, so it is emptied
        // before this screen starts filling it.
        FrameAssets.selectedIds.clear();

         textInput = findViewById(R.id.et_text);
        // Placed with the other static-view setup; everything below assumes this view is found.
        previewTextView = findViewById(R.id.tv_preview);
        scrollView = findViewById(R.id.scroll_view);
        //load animations
        zoomInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomin);
        zoomOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomout);
        // The multicolour, gradient and done buttons each play this bounce, and their real work
        // runs only in onAnimationEnd.
        multiColorAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);
        gradientAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);
        doneAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);

        //initialize view Ids
        BottomBar tabBar = findViewById(R.id.options_bottom_Bar);

        // Each card is a panel whose visibility toggleCard flips; they start in whatever state the
        // layout gives them.
        colorCard = findViewById(R.id.color_card_view);
        fontCard = findViewById(R.id.font_card_view);
        shadowCard = findViewById(R.id.shadow_card_view);
        shaderCard = findViewById(R.id.shaders_card_view);
        gradientCard = findViewById(R.id.gradients_card_view);

        //fonts bars
        IndicatorSeekBar fontSizeSeekBar = findViewById(R.id.seek_bar_size);

        //shadow bars
        IndicatorSeekBar intencitySeekBar = findViewById(R.id.seek_bar_intencity);
        IndicatorSeekBar xShadowSeekBar = findViewById(R.id.seek_bar_x_shadow);
        IndicatorSeekBar yShadowSeekBar = findViewById(R.id.seek_bar_y_shadow);

        //color bars
        SeekBarColorPicker seekBarColorPicker = findViewById(R.id.color_seek_bar);
        // Picks only the shadow colour; the other shadow values come from the fields.
        SeekBarColorPicker shadowColorPicker = findViewById(R.id.shadow_color_seek_bar);

        //recyclers
        RecyclerView colorRecyclerView = findViewById(R.id.colors_recycle_view);
        RecyclerView fontRecyclerView = findViewById(R.id.font_recycler_view);
        RecyclerView gradientsRecyclerView = findViewById(R.id.gradients_recycler_view);
        //initialize view pager

        shaderTabLayout = findViewById(R.id.shader_tab_layout);
        ViewPager viewPager = findViewById(R.id.shaders_view_pager);
        shaderTabLayout.setupWithViewPager(viewPager);
        setupShaderPager(viewPager);
        setupTabIcons();
        // The custom transformer animates pages as they scroll; true draws them in reverse order.
        viewPager.setPageTransformer(true, new ShaderPageTransformer());

        //buttons
        ImageButton mullticolorButton = findViewById(R.id.img_btn_multi_color);
        ImageButton gradientButton = findViewById(R.id.img_btn_gradient);
        ImageButton doneButton = findViewById(R.id.img_btn_done);

        // Colours show five per row, fonts and gradients two per row, all scrolling vertically.
        colorRecyclerView.setLayoutManager(new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false));
        fontRecyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        gradientsRecyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));

        // Each OptionAdapter gets this activity, so its taps come back through onColorSelected or
        // onFontSelected according to the category.
        colorRecyclerView.setAdapter(new OptionAdapter(MyTextActivity.this, colorResIds, PickerOptions.Category.COLOR_LIST));
        fontRecyclerView.setAdapter(new OptionAdapter(MyTextActivity.this, fontFiles, PickerOptions.Category.FONTS));
        // Gradient taps come back through onGradientSelected with the tapped position.
        gradientsRecyclerView.setAdapter(new GradientAdapter(MyTextActivity.this));

        // Applies the first font at start, matching fontIndex of 0.
        previewTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[0]));

        // Seeds one black entry per character already in the preview, matching textColor's
        // starting value of black.
        for (int i = 0; i < previewTextView.length(); i++) {
            FrameAssets.selectedIds.add(Color.BLACK);
        }
        // Rebuilds the preview from the input on every keystroke; plain setText drops any
        // per-character spans, so multicolour results are replaced by textColor, while a gradient
        // shader on the paint stays.
        textInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newText = textInput.getText().toString();
                // The preview below takes one colour, so the list is made again to match it.
                FrameAssets.selectedIds.clear();
                for (int i = 0; i < newText.length(); i++) {
                    FrameAssets.selectedIds.add(textColor);
                }

                // With no input the preview shows a placeholder string instead of staying blank,
                // so the list above is empty while the preview still shows text.
                if (newText.isEmpty()) {
                    previewTextView.setText(getString(R.string.text_preview));
                    previewTextView.setTextColor(textColor);
                    previewTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[fontIndex]));
                } else {
                    previewTextView.setText(newText);
                    previewTextView.setTextColor(textColor);
                    previewTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[fontIndex]));
                    previewTextView.invalidate();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The new text can change the preview's size, so layout is requested again.
                previewTextView.requestLayout();
                // Scrolls by the view's own height; ScrollView clamps this to its child, so in
                // effect it moves toward the bottom to keep the preview in sight.
                scrollView.scrollTo(0, scrollView.getHeight());
            }
        });

        tabBar.setOnTabSelectListener(new TabSelectListener() {
            @Override
            public void onTabSelected(int id) {
                // An id the mapper does not know yields 0 and falls to the default branch, which
                // toggles the colour card.
                switch (mapTabIdToCode(id)) {
                    case colorTabCode:
                        toggleCard(colorCard);
                        break;
                    case fontTabCode:
                        toggleCard(fontCard);
                        break;
                    case shadowTabCode:
                        toggleCard(shadowCard);
                        break;
                    case shaderTabCode:
                        toggleCard(shaderCard);
                        break;
                    case gradientTabCode:
                        toggleCard(gradientCard);
                        break;
                    default:
                        toggleCard(colorCard);
                }
            }
        });


        // Progress 0..100 maps to 25..75 sp; the start of 20 gives 20 × 0.5 + 25 = 35, the same as
        // textSize below.
        fontSizeSeekBar.setMax(100);
        fontSizeSeekBar.setProgress(20);
        fontSizeSeekBar.setMin(0);

        textSize = 35;
        fontSizeSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // The int cast truncates, so odd progress loses half a step: progress 21 gives
                // 10.5, cut to 10, plus 25 = 35.
                textSize = (int) (progress * 0.5f) + 25;
                // setTextSize(float) reads the value as sp, so the size follows the user's font
                // scale.
                previewTextView.setTextSize(textSize);
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosition) {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosition, String textBelowTick, boolean fromUserTouch) {
            }
        });

        seekBarColorPicker.setOnSeekBarColorChangedListener(new SeekBarColorPicker.OnSeekBarColorChangedListener() {
            @Override
            public void onColorChanged(int color, int valueOnChangedListener) {
                // The colour list is rebuilt in step with the spans below, one entry per
                // character.
                FrameAssets.selectedIds.clear();
                textColor = color;
                SpannableString spannableString;
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                spannableString = new SpannableString(previewTextView.getText().toString());
                // One span per character, covering i to i+1; empty preview text adds no span and
                // leaves the list empty.
                for (int i = 0; i < previewTextView.getText().toString().length(); i++) {
                    ForegroundColorSpan foregroundColor = new ForegroundColorSpan(color);
                    spannableString.setSpan(foregroundColor, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    FrameAssets.selectedIds.add(color);
                    ssb.append(spannableString);
                }
                // A shader on the paint is drawn in place of the paint colour, so it is removed
                // for the solid colour to show.
                previewTextView.getPaint().setShader(null);
                // SPANNABLE keeps the per-character spans on the text that the view holds.
                previewTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
                previewTextView.invalidate();

            }

            @Override
            public void onStartTrackingTouch(int color, int valueOnChangedListener) {
            }

            @Override
            public void onStopTrackingTouch(int color, int valueOnChangedListener) {
            }
        });

        // The click only starts the bounce; random colouring runs when the animation ends.
        mullticolorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mullticolorButton.startAnimation(multiColorAnimation);
            }
        });

        multiColorAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Same per-character rebuild as a solid colour, but each character gets its own
                // random colour, and the list records each one in order.
                FrameAssets.selectedIds.clear();

                SpannableString spannableString;
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                spannableString = new SpannableString(previewTextView.getText().toString());
                for (int i = 0; i < previewTextView.getText().toString().length(); i++) {
                    int color = randomColor();
                    ForegroundColorSpan foregroundColor = new ForegroundColorSpan(color);
                    spannableString.setSpan(foregroundColor, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    FrameAssets.selectedIds.add(color);
                    ssb.append(spannableString);
                }
                // Clears any gradient so the random colours are what is drawn.
                previewTextView.getPaint().setShader(null);
                previewTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
                previewTextView.invalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        shadowColorPicker.setOnSeekBarColorChangedListener(new SeekBarColorPicker.OnSeekBarColorChangedListener() {
            @Override
            public void onColorChanged(int color, int valueOnChangedListener) {
                // Stores the colour and reapplies the whole shadow using the current blur and
                // offsets.
                shadowColor = color;
                previewTextView.setShadowLayer(shadowBlur, shadowOffsetX, shadowOffsetY, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(int color, int valueOnChangedListener) {

            }

            @Override
            public void onStopTrackingTouch(int color, int valueOnChangedListener) {

            }
        });

        // Blur runs from 0 to 25; a radius of 0 passed to setShadowLayer removes the shadow layer.
        intencitySeekBar.setMax(25.0f);
        intencitySeekBar.setProgress(0.0f);
        intencitySeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                shadowBlur = progress;
                previewTextView.setShadowLayer(shadowBlur, shadowOffsetX, shadowOffsetY, shadowColor);
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosition) {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosition, String textBelowTick, boolean fromUserTouch) {
            }
        });

        // progress 0..20 maps to a shadow offset of -10..10
        xShadowSeekBar.setMax(20.0f);
        // Starting at 10 puts the thumb in the middle of the range.
        xShadowSeekBar.setProgress(10.0f);
        xShadowSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // All three branches give progress − 10; for example progress 3 gives −7 (left)
                // and 15 gives 5 (right).
                if (progress == 10) {
                    shadowOffsetX = 0;
                } else if (progress > 10) {
                    shadowOffsetX = progress - 10;
                } else if (progress < 10) {
                    shadowOffsetX = (progress - 10);
                }
                previewTextView.setShadowLayer(shadowBlur, shadowOffsetX, shadowOffsetY, shadowColor);
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosition) {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosition, String textBelowTick, boolean fromUserTouch) {

            }
        });

        // Same mapping as the x bar, where negative values move the shadow up and positive values
        // move it down.
        yShadowSeekBar.setMax(20.0f);
        yShadowSeekBar.setProgress(10.0f);
        yShadowSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                // Progress 4 gives −6 and 18 gives 8; 10 is the centre with no vertical offset.
                if (progress == 10) {
                    shadowOffsetY = 0;
                } else if (progress > 10) {
                    shadowOffsetY = progress - 10;
                } else if (progress < 10) {
                    shadowOffsetY = progress - 10;
                }
                previewTextView.setShadowLayer(shadowBlur, shadowOffsetX, shadowOffsetY, shadowColor);
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosition) {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosition, String textBelowTick, boolean fromUserTouch) {

            }
        });

        // The click only starts the bounce; the random gradient is built when the animation ends.
        gradientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gradientButton.startAnimation(gradientAnimation);
            }
        });

        gradientAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                    // Two random opaque colours, one at each end of the gradient.
                    int[] mColors = {randomColor(), randomColor()};
                    float[] mPositions = {0f, 1f};
                    // Runs top to bottom over 50 px, and MIRROR reflects it back the other way
                    // every 50 px, so tall text shows repeating bands.
                    gradient = new LinearGradient(0f, 0f, 0f, 50f, mColors, mPositions, Shader.TileMode.MIRROR);
                shader = gradient;
                // Setting the shader on the paint leaves any colour spans on the text, but the
                // shader is what gets drawn until a solid colour clears it.
                previewTextView.getPaint().setShader(shader);
                previewTextView.invalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Leaving waits for the bounce to finish; the result is decided in
                    // onAnimationEnd.
                    doneButton.startAnimation(doneAnimation);
            }
        });

        doneAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Checks the input field because an empty input still leaves placeholder text in
                // the preview, which would otherwise be sent back.
                if(textInput.getText().toString().isEmpty()){
                    Toast.makeText(MyTextActivity.this, "Please Enter Some Text", Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent results = new Intent();
                    // Only the plain string goes back under "text_view_text"; colour, font, size,
                    // shadow and shader stay in this screen, with colours also left in
                    // FrameAssets.selectedIds.
                    results.putExtra("text_view_text", previewTextView.getText().toString());
                    setResult(RESULT_OK, results);
                    finish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Flips the chosen card and hides every other visible card with a zoom-out; e.g. with the font
     * card open, choosing colour hides font and shows colour, and choosing colour again hides it
     * too.
     */
    private void toggleCard(View view) {
        View[] cards = {fontCard, colorCard, shadowCard, shaderCard, gradientCard};
        for (View card : cards) {
            if (view == card) {
                // Only INVISIBLE counts as hidden here; a chosen card in any other state is sent
                // through the hide branch.
                if (card.getVisibility() == View.INVISIBLE) {
                    card.startAnimation(zoomInAnimation);
                    // The animation is started before the visibility change, so it plays on the
                    // card as it appears.
                    view.setVisibility(View.VISIBLE);
                } else {
                    card.startAnimation(zoomOutAnimation);
                    view.setVisibility(View.INVISIBLE);
                }
            } else {
                if (card.getVisibility() == View.VISIBLE) {
                    card.startAnimation(zoomOutAnimation);
                    card.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Alpha 255 makes the colour fully opaque; nextInt(256) gives each channel a value from 0 to
     * 255 inclusive.
     */
    private int randomColor() {
        // A new Random on each call, seeded by the runtime.
        Random random = new Random();
        return Color.argb(255,
                random.nextInt(256),
                random.nextInt(256),
                random.nextInt(256));
    }

    /**
     * Called by the colour grid's adapter; position must be a valid index into colorResIds or the
     * lookup throws.
     */
    @Override
    public void onColorSelected(int position) {
        FrameAssets.selectedIds.clear();
        // ContextCompat resolves the colour resource to an ARGB int that works on every API level.
        textColor = ContextCompat.getColor(getApplicationContext(), colorResIds[position]);

         SpannableString spannableString;
         SpannableStringBuilder ssb = new SpannableStringBuilder();
         spannableString = new SpannableString(previewTextView.getText().toString());
        // Same per-character span rebuild as the colour seek bar, so the list again holds one
        // entry for each preview character.
        for (int i = 0; i < previewTextView.getText().toString().length(); i++) {
            ForegroundColorSpan foregroundColor = new ForegroundColorSpan(textColor);
            spannableString.setSpan(foregroundColor,i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            FrameAssets.selectedIds.add(textColor);
            ssb.append(spannableString);
        }
        // Clears any gradient so the chosen solid colour is drawn.
        previewTextView.getPaint().setShader(null);
        previewTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
        previewTextView.invalidate();
    }

    /**
     * Called by the font grid's adapter; the position indexes fontFiles and is kept for later
     * keystrokes.
     */
    @Override
    public void onFontSelected(int position) {
        fontIndex = position;
        // A new Typeface is loaded from assets on each choice and on each keystroke, with no
        // cache.
        previewTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]));
        previewTextView.invalidate();
    }

    /**
     * Builds three ShaderFragment pages that differ only in their "from_type" argument; the order
     * of addFragment calls sets the tab order that setupTabIcons depends on.
     */
    private void setupShaderPager(ViewPager viewPager) {
        orientationFlag = false;
        String[] tabTitles = { "Candy", "Wood", "Texture"};
        // getSupportFragmentManager ties the pages to this activity's fragment manager.
        ShaderPagerAdapter adapter = new ShaderPagerAdapter(getSupportFragmentManager());

        ShaderFragment candyFragment = new ShaderFragment();
        Bundle candyBundle = new Bundle();
        // Each page reads which shader set to show from this argument and the orientation flag
        // from "orien_type".
        candyBundle.putString("from_type", "CandyType");
        candyBundle.putBoolean("orien_type", orientationFlag);
        candyFragment.setArguments(candyBundle);
        adapter.addFragment(candyFragment, tabTitles[0]);

        ShaderFragment woodFragment = new ShaderFragment();
        Bundle woodBundle = new Bundle();
        woodBundle.putString("from_type", "WoodType");
        woodBundle.putBoolean("orien_type", orientationFlag);
        woodFragment.setArguments(woodBundle);
        adapter.addFragment(woodFragment, tabTitles[1]);

        ShaderFragment textureFragment = new ShaderFragment();
        Bundle textureBundle = new Bundle();
        textureBundle.putString("from_type", "TextureType");
        textureBundle.putBoolean("orien_type", orientationFlag);
        textureFragment.setArguments(textureBundle);
        adapter.addFragment(textureFragment, tabTitles[2]);

        // Setting the adapter is what makes the bound tab layout create its three tabs.
        viewPager.setAdapter(adapter);
        orientationFlag = false;
    }

    /**
     * Keeps pages and titles in two parallel lists; addFragment appends to both, so one position
     * always indexes the same page and title.
     */
    public class ShaderPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();

        ShaderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when the fragment manager has no fragment yet for
         * that position, and keeps built pages in memory afterwards.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Must be called before the adapter is given to the pager; pages added later would need
         * notifyDataSetChanged.
         */
        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * These titles become the tab labels through setupWithViewPager.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Icons are matched to tabs by position, so the icon order must follow the page order from
     * setupShaderPager.
     */
    private void setupTabIcons() {
        int[] tabIcons = { R.drawable.candy_icon, R.drawable.wood_icon, R.drawable.texture_icon };

        for (int i = 0; i < tabIcons.length; i++) {
            // getTabAt returns null for a position with no tab, so a shorter tab list is skipped
            // instead of failing.
            if(shaderTabLayout.getTabAt(i) != null) {
                shaderTabLayout.getTabAt(i).setIcon(tabIcons[i]);
            }
        }

        // Give every tab view a small margin
        for (int i = 0; i < shaderTabLayout.getTabCount(); i++) {
            // The tab layout's first child is its internal strip, whose children are the
            // individual tab views.
            View view = ((ViewGroup)shaderTabLayout.getChildAt(0)).getChildAt(i);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Margins are in pixels, not dp, so they look smaller on dense screens.
            p.setMargins(5, 5, 5, 5);
            view.requestLayout();
        }
    }

    /**
     * Maps grid positions 0..16 to fixed two-colour gradients; any other position changes nothing.
     */
    @Override
    public void onGradientSelected(int position) {
        // Every case builds the same 50 px vertical MIRROR gradient and differs only in its two
        // end colours.
        switch (position) {
            case 0:
                // First preset runs from dark grey to cyan.
                int mColors[] = {Color.DKGRAY, Color.CYAN};
                float mPositions[]= {0,1};
                // Start and end are (0,0) and (0,50), so colour changes top to bottom and repeats
                // by reflection every 50 px.
                gradient = new LinearGradient(0, 0, 0, 50, mColors, mPositions, Shader.TileMode.MIRROR);
                shader = gradient;
                // Spans and FrameAssets.selectedIds are left as they are; the shader simply draws
                // over them until a solid colour is chosen.
                previewTextView.getPaint().setShader(shader);
                previewTextView.invalidate();
                break;
            case 1:
                int gradient_2Colors[] = {
                        Color.parseColor("#DD5E89"),
                        Color.parseColor("#F7BB97")
                };
                float gradient_2Positions[]= {0,1};
                gradient = new LinearGradient(0, 0, 0, 50, gradient_2Colors, gradient_2Positions, Shader.TileMode.MIRROR);
                shader = gradient;
                previewTextView.getPaint().setShader(shader);
                previewTextView.invalidate();
                break;
            case 2:
                int gradient_3Colors[] = {
                        Color.parseColor("#4CB8C4"),
                        Color.parseColor("#3CD3AD")
                };
                float gradient_3Positions[]= {0,1};
                gradient = new LinearGradient(0, 0, 0, 50, gradient_3Colors, gradient_3Positions, Shader.TileMode.MIRROR);
                shader = gradient;
                previewTextView.getPaint().setShader(shader);
                previewTextView.invalidate();
                break;
            case 3:
                int gradient_4Colors[] = {
                        Color.parseColor("#1D2B64"),
                        Color.parseColor("#F8CDDA")
                };
                float gradient_4Positions[]= {0,1};
                gradient = new LinearGradient(0, 0, 0, 50, gradient_4Colors, gradient_4Positions, Shader.TileMode.MIRROR);
                shader = gradient;
                previewTextView.getPaint().setShader(shader);
                previewTextView.invalidate();
                break;
            case 4:
                int gradient_5Colors[] = {
                        Color.parseColor("#FF512F"),
                        Color.parseColor("#F09819")
                };
                float gradient_5Positions[]= {0,1};
                gradient = new LinearGradient(0, 0, 0, 50, gradient_5Colors, gradient_5Positions, Shader.TileMode.MIRROR);
                shader = gradient;
                previewTextView.getPaint().setShader(shader);
                previewTextView.invalidate();
                break;
            case 5:
                // This case and the next four take their ends from hexColors by index rather than
                // from literal strings.
                int gradient_6Colors[] = {
                        Color.parseColor(hexColors[1]),
                        Color.parseColor(hexColors[2])
                };
                float gradient_6Positions[]= {0,1};
                gradient = new LinearGradient(0, 0, 0, 50, gradient_6Colors, gradient_6Positions, Shader.TileMode.MIRROR);
                shader = gradient;
                previewTextView.getPaint().setShader(shader);
                previewTextView.invalidate();
                break;
            case 6:
                int gradient_7Colors[] = {
                        Color.parseColor(hexColors[3]),
                        Color.parseColor(hexColors[4])
                };
                float gradient_7Positions[]= {0,1};
                gradient = new LinearGradient(0, 0, 0, 50, gradient_7Colors, gradient_7Positions, Shader.TileMode.MIRROR);
                shader = gradient;
                previewTextView.getPaint().setShader(shader);
                previewTextView.invalidate();
                break;
            case 7:
                int gradient_8Colors[] = {
                        Color.parseColor(hexColors[5]),
                        Color.parseColor(hexColors[6])
                };
                float gradient_8Positions[]= {0,1};
                gradient = new LinearGradient(0, 0, 0, 50, gradient_8Colors, gradient_8Positions, Shader.TileMode.MIRROR);
                shader = gradient;
                previewTextView.getPaint().setShader(shader);
                previewTextView.invalidate();
                break;
            // Unlike its neighbours, this case takes its two ends from entries 12 and 8.
            case 8:
                int gradient_9Colors[] = {
                        Color.parseColor(hexColors[12]),
                        Color.parseColor(hexColors[8])
                };
                float gradient_9Positions[]= {0,1};
                gradient = new LinearGradient(0, 0, 0, 50, gradient_9Colors, gradient_9Positions, Shader.TileMode.MIRROR);
                shader = gradient;
                previewTextView.getPaint().setShader(shader);
                previewTextView.invalidate();
                break;
            case 9:
                int gradient_10Colors[] = {
                        Color.parseColor(hexColors[9]),
                        Color.parseColor(hexColors[10])
                };
                float gradient_10Positions[]= {0,1};
                gradient = new LinearGradient(0, 0, 0, 50, gradient_10Colors, gradient_10Positions, Shader.TileMode.MIRROR);
                shader = gradient;
                previewTextView.getPaint().setShader(shader);
                previewTextView.invalidate();
                break;
            case 10:
                int gradient_11Colors[] = {
                        Color.parseColor("#0b89d3"),
                        Color.parseColor("#24e0f9")
                };
                float gradient_11Positions[]= {0,1};
                gradient = new LinearGradient(0, 0, 0, 50, gradient_11Colors, gradient_11Positions, Shader.TileMode.MIRROR);
                shader = gradient;
                previewTextView.getPaint().setShader(shader);
                previewTextView.invalidate();
                break;
            case 11:
                int gradient_12Colors[] = {
                        Color.parseColor("#ffff00"),
                        Color.parseColor("#ff7900")
                };
                float gradient_12Positions[]= {0,1};
                gradient = new LinearGradient(0, 0, 0, 50, gradient_12Colors, gradient_12Positions, Shader.TileMode.MIRROR);
                shader = gradient;
                previewTextView.getPaint().setShader(shader);
                previewTextView.invalidate();
                break;
            case 12:
                int gradient_13Colors[] = {
                        Color.parseColor("#ff2242"),
                        Color.parseColor("#ffa811")
                };
                float gradient_13Positions[]= {0,1};
                gradient = new LinearGradient(0, 0, 0, 50, gradient_13Colors, gradient_13Positions, Shader.TileMode.MIRROR);
                shader = gradient;
                previewTextView.getPaint().setShader(shader);
                previewTextView.invalidate();
                break;
            case 13:
                int gradient_14Colors[] = {
                        Color.parseColor("#73ff4d"),
                        Color.parseColor("#1488a1")
                };
                float gradient_14Positions[]= {0,1};
                gradient = new LinearGradient(0, 0, 0, 50, gradient_14Colors, gradient_14Positions, Shader.TileMode.MIRROR);
                shader = gradient;
                previewTextView.getPaint().setShader(shader);
                previewTextView.invalidate();
                break;
            case 14:
                int gradient_15Colors[] = {
                        Color.parseColor("#7518a2"),
                        Color.parseColor("#ffba4d")
                };
                float gradient_15Positions[]= {0,1};
                gradient = new LinearGradient(0, 0, 0, 50, gradient_15Colors, gradient_15Positions, Shader.TileMode.MIRROR);
                shader = gradient;
                previewTextView.getPaint().setShader(shader);
                previewTextView.invalidate();
                break;
            case 15:
                int gradient_16Colors[] = {
                        Color.parseColor("#55a0ff"),
                        Color.parseColor("#c160ff")
                };
                float gradient_16Positions[]= {0,1};
                gradient = new LinearGradient(0, 0, 0, 50, gradient_16Colors, gradient_16Positions, Shader.TileMode.MIRROR);
                shader = gradient;
                previewTextView.getPaint().setShader(shader);
                previewTextView.invalidate();
                break;
            case 16:
                int gradient_17Colors[] = {
                        Color.parseColor("#ff6094"),
                        Color.parseColor("#9c32e5")
                };
                float gradient_17Positions[]= {0,1};
                gradient = new LinearGradient(0, 0, 0, 50, gradient_17Colors, gradient_17Positions, Shader.TileMode.MIRROR);
                shader = gradient;
                previewTextView.getPaint().setShader(shader);
                previewTextView.invalidate();
                break;
        }
    }

    /**
     * Only defers to the default handling, which finishes the activity without setting a result,
     * so the caller gets RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Translates bottom-bar view ids into the tab codes used by the listener's switch; an unknown
     * id gives 0, which matches none of them.
     */
    private int mapTabIdToCode(int tabId) {
        switch (tabId) {
            case R.id.tab_color:
                return colorTabCode;
            case R.id.tab_font:
                return fontTabCode;
            case R.id.tab_shadow:
                return shadowTabCode;
            case R.id.tab_shaders:
                return shaderTabCode;
            case R.id.tab_gradient:
                return gradientTabCode;
            default:
                return 0;
        }
    }
}
