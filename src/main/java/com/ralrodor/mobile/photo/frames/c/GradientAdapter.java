/*
 * Shows a fixed list of 17 two-color vertical gradients, each painted as the background of the
 * row's button. One bounce animation is shared by every row: a tap bounces that row's card, and
 * when the animation ends the adapter reports the position to the hosting context, stores it as
 * the selection and rebinds every row. Binding then draws the gradient image of every row at 0.2
 * alpha except the selected one. The item count and the switch cases in bindGradient must stay in
 * step.
 */
package com.ralrodor.mobile.photo.frames.c;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.ralrodor.mobile.photo.frames.R;

public class GradientAdapter extends RecyclerView.Adapter {
	/**
	 * Loaded once and reused by every row; because it is a single object, each tap replaces the
	 * listener attached by the previous tap, so only the most recently tapped position is
	 * reported.
	 */
	private Animation bounceAnimation;
	private String[] colorHexes = {
			"#3F51B5",
			"#FF4081",
			"#000000",
			"#FFFF00",
			"#FF4500",
			"#FF00FF",
			"#DC143C",
			"#C71585",
			"#BA55D3",
			"#000080",
			"#006400",
			"#00BFFF",
			"#191970",
			"#8B4513",
			"#F0DC82",
			"#FF007F",
			"#DE5D83",
			"#FF9966",
			"#7FFFD4",
			"#008B8B",
			"#872657",
			"#FF1C00",
			"#002147"
	};

	/**
	 * Used both to inflate rows and as the receiver of selections.
	 */
	private Context context;

	/**
	 * -1 matches no row, so until the first tap every gradient image is drawn at 0.2 alpha.
	 */
	private int selectedPosition = -1;

	public GradientAdapter(Context context) {
		this.context = context;
		this.bounceAnimation = AnimationUtils.loadAnimation(
				this.context,
				R.anim.bounce_animation_item);
	}

	/**
	 * Inflates without attaching to viewGroup, since RecyclerView adds the item view itself; the
	 * parent is still passed so the layout params resolve against it.
	 */
	public GradientViewHolder createGradientViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater
				.from(this.context)
				.inflate(
						R.layout.gradient_item_layout,
						viewGroup,
						false);
		return new GradientViewHolder(view);
	}

	public void bindGradient(final GradientViewHolder holder,
							 final int position) {
		// A new drawable per bind, since each row needs its own shader; one PaintDrawable shared
		// across rows would make every button show the last gradient set on it.
		PaintDrawable paint = new PaintDrawable();
		paint.setShape(new RectShape());
		paint.setCornerRadius(5f);

		// Each case builds a vertical LinearGradient from y=0 to y=50; MIRROR reflects it past 50,
		// so on a taller button y=75 gets the same color as y=25 and y=100 the start color again.
		// Positions 0 to 16 each have a case; any other position would set no background and keep
		// whatever a recycled view had.
		switch (position) {
			case 0:
				int[] gradientColors1 = {
						Color.DKGRAY,
						Color.CYAN
				};
				// Stops 0 and 1 put the first color at y=0 and the second at y=50, blending
				// linearly between them.
				float gradientPositions1[] = {0, 1};
				LinearGradient linearGradient1 = new LinearGradient(
						0,
						0,
						0,
						50f,
						gradientColors1,
						gradientPositions1,
						Shader.TileMode.MIRROR);
				paint.getPaint().setShader(linearGradient1);

				// setBackground exists only from API 16 (Jelly Bean); older devices fall back to
				// the deprecated setBackgroundDrawable with the same drawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.applyButton.setBackground(paint);
				} else {
					holder.applyButton.setBackgroundDrawable(paint);
				}
				break;
			case 1:
				// linearGradient is declared here but assigned in later cases, since all cases
				// share one switch scope. Moving this declaration out of case 1 stops cases 2 to 16
				// from compiling.
				LinearGradient linearGradient;

				int[] gradientColors = {
						Color.parseColor("#DD5E89"),
						Color.parseColor("#F7BB97")
				};
				float gradientPositions[] = {0, 1};
				linearGradient = new LinearGradient(0, 0, 0, 50f, gradientColors, gradientPositions, Shader.TileMode.MIRROR);

				paint.getPaint().setShader(linearGradient);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.applyButton.setBackground(paint);
				} else {
					holder.applyButton.setBackgroundDrawable(paint);
				}
				break;
			case 2:
				int[] gradientColors3 = {
						Color.parseColor("#4CB8C4"),
						Color.parseColor("#3CD3AD")};
				float gradientPositions3[] = {0, 1};
				linearGradient = new LinearGradient(
						0,
						0,
						0,
						50f,
						gradientColors3,
						gradientPositions3,
						Shader.TileMode.MIRROR);

				paint.getPaint().setShader(linearGradient);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.applyButton.setBackground(paint);
				} else {
					holder.applyButton.setBackgroundDrawable(paint);
				}
				break;
			case 3:
				int[] gradientColors4 = {
						Color.parseColor("#1D2B64"),
						Color.parseColor("#F8CDDA")
				};
				float gradientPositions4[] = {0, 1};
				linearGradient = new LinearGradient(
						0,
						0,
						0,
						50f,
						gradientColors4,
						gradientPositions4,
						Shader.TileMode.MIRROR);

				paint.getPaint().setShader(linearGradient);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.applyButton.setBackground(paint);
				} else {
					holder.applyButton.setBackgroundDrawable(paint);
				}
				break;
			case 4:
				int[] gradientColors5 = {
						Color.parseColor("#FF512F"),
						Color.parseColor("#F09819")
				};
				float gradientPositions5[] = {0, 1};
				linearGradient = new LinearGradient(
						0,
						0,
						0,
						50f,
						gradientColors5,
						gradientPositions5,
						Shader.TileMode.MIRROR);

				paint.getPaint().setShader(linearGradient);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.applyButton.setBackground(paint);
				} else {
					holder.applyButton.setBackgroundDrawable(paint);
				}
				break;
			case 5:
				// From here through case 9 the two colors come from colorHexes by index instead of
				// literals; this case runs from entry 1 to entry 2.
				int[] gradientColors6 = {
						Color.parseColor(colorHexes[1]),
						Color.parseColor(colorHexes[2])
				};
				float gradientPositions6[] = {0, 1};
				linearGradient = new LinearGradient(
						0,
						0,
						0,
						50f,
						gradientColors6,
						gradientPositions6,
						Shader.TileMode.MIRROR);

				paint.getPaint().setShader(linearGradient);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.applyButton.setBackground(paint);
				} else {
					holder.applyButton.setBackgroundDrawable(paint);
				}
				break;
			case 6:
				int[] gradientColors7 = {
						Color.parseColor(colorHexes[3]),
						Color.parseColor(colorHexes[4])
				};
				float gradientPositions7[] = {0, 1};
				linearGradient = new LinearGradient(
						0,
						0,
						0,
						50f,
						gradientColors7,
						gradientPositions7,
						Shader.TileMode.MIRROR);

				paint.getPaint().setShader(linearGradient);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.applyButton.setBackground(paint);
				} else {
					holder.applyButton.setBackgroundDrawable(paint);
				}
				break;
			case 7:
				int[] gradientColors8 = {
						Color.parseColor(colorHexes[5]),
						Color.parseColor(colorHexes[6])
				};
				float gradientPositions8[] = {0, 1};
				linearGradient = new LinearGradient(
						0,
						0,
						0,
						50f,
						gradientColors8,
						gradientPositions8,
						Shader.TileMode.MIRROR);

				paint.getPaint().setShader(linearGradient);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.applyButton.setBackground(paint);
				} else {
					holder.applyButton.setBackgroundDrawable(paint);
				}
				break;
			case 8:
				// The indices are not consecutive here: entry 12 blends into entry 8.
				int[] gradientColors9 = {
						Color.parseColor(colorHexes[12]),
						Color.parseColor(colorHexes[8])
				};
				float gradientPositions9[] = {0, 1};
				linearGradient = new LinearGradient(
						0,
						0,
						0,
						50f,
						gradientColors9,
						gradientPositions9,
						Shader.TileMode.MIRROR);

				paint.getPaint().setShader(linearGradient);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.applyButton.setBackground(paint);
				} else {
					holder.applyButton.setBackgroundDrawable(paint);
				}
				break;
			case 9:
				int[] colors10 = {
						Color.parseColor(colorHexes[9]),
						Color.parseColor(colorHexes[10])
				};
				float pos10[] = {0, 1};
				linearGradient = new LinearGradient(
						0,
						0,
						0,
						50f,
						colors10,
						pos10,
						Shader.TileMode.MIRROR);
				paint.getPaint().setShader(linearGradient);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.applyButton.setBackground(paint);
				} else {
					holder.applyButton.setBackgroundDrawable(paint);
				}
				break;
			case 10:
				int[] colors11 = new int[]{
						Color.parseColor("#0b89d3"),
						Color.parseColor("#24e0f9")
				};
				float pos11[] = {0, 1};
				linearGradient = new LinearGradient(
						0,
						0,
						0,
						50f,
						colors11,
						pos11,
						Shader.TileMode.MIRROR);
				paint.getPaint().setShader(linearGradient);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.applyButton.setBackground(paint);
				} else {
					holder.applyButton.setBackgroundDrawable(paint);
				}
				break;
			case 11:
				int[] colors12 = new int[]{
						Color.parseColor("#ffff00"),
						Color.parseColor("#ff7900")
				};
				float pos12[] = {0, 1};
				linearGradient = new LinearGradient(
						0,
						0,
						0,
						50f,
						colors12,
						pos12,
						Shader.TileMode.MIRROR);
				paint.getPaint().setShader(linearGradient);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.applyButton.setBackground(paint);
				} else {
					holder.applyButton.setBackgroundDrawable(paint);
				}
				break;
			case 12:
				int[] colors13 = new int[]{
						Color.parseColor("#ff2242"),
						Color.parseColor("#ffa811")
				};
				float pos13[] = {0, 1};
				linearGradient = new LinearGradient(
						0,
						0,
						0,
						50f,
						colors13,
						pos13,
						Shader.TileMode.MIRROR);
				paint.getPaint().setShader(linearGradient);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.applyButton.setBackground(paint);
				} else {
					holder.applyButton.setBackgroundDrawable(paint);
				}
				break;
			case 13:
				int[] colors14 = new int[]{
						Color.parseColor("#73ff4d"),
						Color.parseColor("#1488a1")
				};
				float pos14[] = {0, 1};
				linearGradient = new LinearGradient(
						0,
						0,
						0,
						50f,
						colors14,
						pos14,
						Shader.TileMode.MIRROR);
				paint.getPaint().setShader(linearGradient);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.applyButton.setBackground(paint);
				} else {
					holder.applyButton.setBackgroundDrawable(paint);
				}
				break;
			case 14:
				int[] colors15 = new int[]{
						Color.parseColor("#7518a2"),
						Color.parseColor("#ffba4d")
				};
				float pos15[] = {0, 1};
				linearGradient = new LinearGradient(
						0,
						0,
						0,
						50f,
						colors15,
						pos15,
						Shader.TileMode.MIRROR);
				paint.getPaint().setShader(linearGradient);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.applyButton.setBackground(paint);
				} else {
					holder.applyButton.setBackgroundDrawable(paint);
				}
				break;
			case 15:
				int[] colors16 = new int[]{
						Color.parseColor("#55a0ff"),
						Color.parseColor("#c160ff")
				};
				float pos16[] = {0, 1};
				linearGradient = new LinearGradient(
						0,
						0,
						0,
						50f,
						colors16,
						pos16,
						Shader.TileMode.MIRROR);
				paint.getPaint().setShader(linearGradient);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.applyButton.setBackground(paint);
				} else {
					holder.applyButton.setBackgroundDrawable(paint);
				}
				break;
			case 16:
				int[] colors17 = new int[]{
						Color.parseColor("#ff6094"),
						Color.parseColor("#9c32e5")};
				float pos17[] = {0, 1};
				linearGradient = new LinearGradient(
						0,
						0,
						0,
						50f,
						colors17,
						pos17,
						Shader.TileMode.MIRROR);
				paint.getPaint().setShader(linearGradient);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.applyButton.setBackground(paint);
				} else {
					holder.applyButton.setBackgroundDrawable(paint);
				}
				break;
		}

		// position is captured at bind time; after notifyDataSetChanged every row is rebound and
		// gets a fresh listener carrying its current position.
		holder.touchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card bounces while the tap target is touchView; attaching the listener right
				// after startAnimation still works because the animation does not run until the
				// next frame is drawn.
				holder.cardView.startAnimation(bounceAnimation);

				// On end the context is cast to OnGradientClickListener, so a context that does
				// not implement it throws ClassCastException only when the first bounce finishes,
				// not at construction.
				bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						// The hosting context receives the selection
						((OnGradientClickListener) context).onGradientSelected(position);
						// Storing the position and then rebinding every row moves the full-alpha
						// highlight to the tapped item.
						selectedPosition = position;
						GradientAdapter.this.notifyDataSetChanged();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {

					}
				});
			}
		});

		// Only the selected row's image is fully opaque; all others, including every row while
		// selectedPosition is -1, are drawn at 0.2.
		if (selectedPosition == position)
			holder.gradientImage.setAlpha(1f);
		else
			holder.gradientImage.setAlpha(0.2f);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createGradientViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever creates GradientViewHolder
		// instances.
		bindGradient((GradientViewHolder) holder, position);
	}

	@Override
	public int getItemCount() {
		// Tied to the 17 switch cases 0 to 16 in bindGradient; changing one requires changing the
		// other.
		return 17;
	}

	/**
	 * Looks up the four child views once per inflated layout so binding only sets properties:
	 * applyButton carries the gradient, touchView takes taps, cardView bounces and gradientImage
	 * shows the selection.
	 */
	class GradientViewHolder extends RecyclerView.ViewHolder {

		private ImageView gradientImage;
		private CardView cardView;
		private Button applyButton;
		private View touchView;

		GradientViewHolder(View view) {
			super(view);

			this.gradientImage = view.findViewById(R.id.gradient_item_img_view);

			this.cardView = view.findViewById(R.id.gradient_item_card_view);
			this.applyButton = view.findViewById(R.id.bt_gradient);
			this.touchView = view.findViewById(R.id.gradient_touch_view);
		}
	}

	/**
	 * Implemented by the Context passed to the constructor; receives the tapped position, 0 to 16,
	 * after the bounce ends.
	 */
	public interface OnGradientClickListener {
		public void onGradientSelected(int position);
	}
}
