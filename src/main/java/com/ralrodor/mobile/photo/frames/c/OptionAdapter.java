/*
 * Backs one of three picker lists, chosen by the Category passed at construction: color swatches,
 * font samples or shader thumbnails. The constructor used decides which inputs exist: the two
 * Context constructors fill values or fontFiles for COLOR_LIST or FONTS, and the Fragment
 * constructor fills values and screen metrics for SHADERS while leaving context null. optionType
 * then drives inflation, view lookups, binding and item count, so the type must match the
 * constructor. A tap bounces the item and, when the shared animation ends, reports the position to
 * the context or fragment.
 */
package com.ralrodor.mobile.photo.frames.c;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrodor.mobile.photo.frames.PickerOptions;
import com.ralrodor.mobile.photo.frames.R;

public class OptionAdapter extends RecyclerView.Adapter {

	private Fragment fragment;
	private Context context;
	private DisplayMetrics displayMetrics;
	/**
	 * Resource ids: color resources for COLOR_LIST, drawable resources for SHADERS.
	 */
	private int[] values;
	private String[] fontFiles;

	private boolean useHeight = false;

	/**
	 * One label per font row, indexed by position, so a FONTS list longer than these 30 entries
	 * throws ArrayIndexOutOfBoundsException while binding.
	 */
	private String[] sampleTexts = {
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC",
			"ABC"
	} ;

	private PickerOptions.Category optionType;

	/**
	 * Only FONTS reads or updates this; starting at 0 highlights the first font before any tap.
	 */
	private int selectedPosition = 0;
	private Animation bounceAnimation;

	public OptionAdapter(Context context,
						 int[] values,
						 PickerOptions.Category type) {
		this.context = context;
		this.values = values;
		this.optionType = type;

		this.displayMetrics = this.context.getResources().getDisplayMetrics();

		this.bounceAnimation = AnimationUtils.loadAnimation(
				this.context,
				R.anim.bounce_animation_item);
	}

	/**
	 * displayMetrics stays null here; only the SHADERS binding reads it.
	 */
	public OptionAdapter(Context context,
						 String[] fontFiles,
						 PickerOptions.Category type) {
		this.context = context;
		this.fontFiles = fontFiles;
		this.optionType = type;

		this.bounceAnimation = AnimationUtils.loadAnimation(
				this.context,
				R.anim.bounce_animation_item);
	}

	/**
	 * context stays null, so this constructor fits only SHADERS, whose inflation uses
	 * fragment.getContext(); the animation is loaded from getActivity(), so the fragment must
	 * already be attached.
	 */
	public OptionAdapter(Fragment fragment,
						 int[] values,
						 PickerOptions.Category type,
						 boolean useHeight) {
		this.fragment = fragment;
		this.values = values;
		this.optionType = type;
		this.useHeight = useHeight;

		this.displayMetrics = this.fragment.getResources().getDisplayMetrics();

		this.bounceAnimation = AnimationUtils.loadAnimation(
				this.fragment.getActivity(),
				R.anim.bounce_animation_item);
	}

	/**
	 * Each type has its own layout, and OptionViewHolder looks up ids only for the same type.
	 */
	public OptionViewHolder createOptionViewHolder(ViewGroup viewGroup, int viewType) {
		View view = null;

		switch (optionType) {
			case COLOR_LIST:
				view = LayoutInflater.from(this.context).inflate(
						R.layout.color_img_layout,
						viewGroup,
						false);
				break;

			case FONTS:
				view = LayoutInflater.from(this.context).inflate(
						R.layout.font_item_layout,
						viewGroup,
						false);
				break;

			case SHADERS:
				view = LayoutInflater.from(this.fragment.getContext()).inflate(
						R.layout.shaders_item_layout,
						viewGroup,
						false);
				break;

		}

		return new OptionViewHolder(view);
	}

	public void bindOption(final OptionViewHolder holder,
						   final int position) {
		if (optionType == PickerOptions.Category.COLOR_LIST) {
			holder.colorImage.setImageResource(R.drawable.fixed_color_bg);
			// setImageResource first puts the fixed swatch drawable in place, then MULTIPLY tints
			// it by the color resource at values[position].
			holder.colorImage
					.getDrawable()
					.setColorFilter(
							this.context.getResources().getColor(values[position]),
							PorterDuff.Mode.MULTIPLY);
		}

		if (optionType == PickerOptions.Category.FONTS) {
			holder.fontLabel.setText(sampleTexts[position]);
			holder.fontLabel.setTypeface(Typeface.createFromAsset(
					this.context.getAssets(),
					"fonts/" + fontFiles[position]));
		}

		if (optionType == PickerOptions.Category.SHADERS) {
			holder.shadersImage.setImageResource(values[position]);

			// Cards are square at one fifth of the screen height or width; for example widthPixels
			// 1080 gives 216 by 216 px. The RelativeLayout params assume the card sits in a
			// RelativeLayout.
			if (useHeight) {
				holder.shadersCard.setLayoutParams(new RelativeLayout.LayoutParams(
						displayMetrics.heightPixels / 5,
						displayMetrics.heightPixels / 5));
			} else {
				holder.shadersCard.setLayoutParams(new RelativeLayout.LayoutParams(
						displayMetrics.widthPixels / 5,
						displayMetrics.widthPixels / 5));
			}
		}

		// Only FONTS records the selection and rebinds all rows to move the highlight; color and
		// shader taps report the position and leave the list unchanged.
		switch (optionType) {
			case COLOR_LIST:
				holder.colorImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.colorImage.startAnimation(bounceAnimation);
						bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								// Throws ClassCastException at the end of the bounce if the
								// context does not implement OnColorSelectedListener.
								OnColorSelectedListener listener = (OnColorSelectedListener) context;
								listener.onColorSelected(position);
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
				break;

			case FONTS:
				holder.fontTouch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.fontCard.startAnimation(bounceAnimation);
						bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								// Same rule as for colors: the context must implement
								// OnFontSelectedListener.
								OnFontSelectedListener listener = (OnFontSelectedListener) OptionAdapter.this.context;
								listener.onFontSelected(position);
								selectedPosition = position;
								OptionAdapter.this.notifyDataSetChanged();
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

				// The chosen font's marker is opaque; every other font row shows it at 0.2 alpha.
				if (selectedPosition == position) {
					holder.fontSelectedImage.setAlpha(1f);
				} else {
					holder.fontSelectedImage.setAlpha(0.2f);
				}
				break;

			case SHADERS:
				holder.shadersImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.shadersCard.startAnimation(bounceAnimation);
						bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								// For SHADERS the fragment, not a context, must implement
								// OnShaderSelectedListener.
								OnShaderSelectedListener listener = (OnShaderSelectedListener) OptionAdapter.this.fragment;
								listener.onShaderSelected(position);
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
				break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createOptionViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only creates OptionViewHolder instances.
		bindOption((OptionViewHolder) holder, position);
	}

	@Override
	public int getItemCount() {
		// Counts whichever array the active type's constructor filled.
		int size = 0;

		switch (optionType) {
			case COLOR_LIST:
				size = values.length;
				break;
			case FONTS:
				size = fontFiles.length;
				break;
			case SHADERS:
				size = values.length;
				break;
		}

		return size;
	}

	/**
	 * Non-static so it can read optionType; fields for the other two types stay null, so binding
	 * must only touch fields of the active type.
	 */
	class OptionViewHolder extends RecyclerView.ViewHolder {


		private ImageView colorImage;

		private View fontTouch;
		private TextView fontLabel;
		private CardView fontCard;
		private ImageView fontSelectedImage;

		private ImageView shadersImage;
		private CardView shadersCard;

		OptionViewHolder(View view) {
			super(view);

			switch (optionType) {
				case COLOR_LIST:
					colorImage = view.findViewById(R.id.img_view);
					break;
				case FONTS:
					fontTouch = view.findViewById(R.id.font_touch);
					fontLabel = view.findViewById(R.id.tv_font);
					fontCard = view.findViewById(R.id.font_item_card_view);
					fontSelectedImage = view.findViewById(R.id.font_seletd_img_view);
					break;
				case SHADERS:
					shadersCard = view.findViewById(R.id.shaders_item_card_view);
					shadersImage = view.findViewById(R.id.shaders_img_view);
					break;
			}
		}
	}

	public interface OnColorSelectedListener {
		public void onColorSelected(int position);
	}

	public interface OnFontSelectedListener {
		public void onFontSelected(int position);
	}

	public interface OnShaderSelectedListener {
		public void onShaderSelected(int position);
	}
}
