/*
 * Binds ParallaxItem rows into cards whose cover image shifts vertically as the list scrolls.
 * getView builds or reuses a row, fills its title and prices, and starts an asynchronous image
 * load whose listener scales the bitmap and sets the item's translation bounds. It also fades the
 * header in when rows are bound in quick succession and attaches the click listeners. The scroll
 * listener created here calls computeParallaxOffset for each visible row to weight the shift. Each
 * bind resets the item's translation and selection.
 */
package com.talronor.wszystko.viewAddons.parallax;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.talronor.wszystko.R;
import com.talronor.wszystko.util.PriceNotation;
import com.talronor.wszystko.util.PriceUtil;

import java.math.BigDecimal;
import java.util.List;

public class ParallaxAdapter extends BaseParallaxAdapter {
	/**
	 * Half the screen width in pixels, used as the cover width and as the width the image load
	 * listener scales to. Field initializers run after the base constructor, so this reads metrics
	 * as it stands once that constructor has returned.
	 */
	int halfScreenWidth = metrics.widthPixels / 2;

	public ParallaxAdapter(OnParallaxItemClickListener onItemClickListener,
			Context context, List items) {
		super(onItemClickListener, context, items);

		// itemWidth, inherited, is the cover height: a 1080-pixel-wide screen gives a half width
		// of 540 and (int)(540 × 0.71428573) = 385.
		itemWidth = (int) ((halfScreenWidth) * 0.71428573f);
	}

	@Override
	public OnDetectScrollListener createScrollListener(
			ParallaxListView listView) {
		// The list view is handed over so the listener can read the visible rows and their items.
		return new ParallaxScrollListener(this, listView);
	}

	// Weight (0..1) of the parallax shift for a visible row, from its position on screen
	float computeParallaxOffset(View view) {
		// The result is 0 once delta reaches itemCenter, else 1 − |delta|/itemCenter. Example with
		// screen height 1920, itemWidth 385, row top 200 and bottom 700: screenCenter 960,
		// itemCenter 1345, delta = 960 − 200 = 760, result ≈ 0.435. A row with top −100 gets delta
		// 1060 and ≈ 0.212.
		float screenCenter = metrics.heightPixels / 2f;
		float itemCenter = (metrics.heightPixels + itemWidth * 2) / 2f;
		// Both branches come to bottom − top − itemWidth, the row height beyond itemWidth; for top
		// −100 and bottom 400 that is 400 + 100 − 385 = 115.
		float itemOffsetFromTop = view.getTop() < 0 ? view.getBottom() + view.getTop() * -1
				- itemWidth
				: view.getBottom() - view.getTop() - itemWidth;

		// There are three cases. A row at or above the top gets the distance scrolled past plus
		// screenCenter. A row whose top, less half of itemWidth, lies in the upper half gets its
		// distance to the center. A lower row uses its bottom minus the extra height minus
		// screenCenter.
		float delta = view.getTop() <= 0 ? view.getTop() * -1 + screenCenter
				: view.getTop() - itemWidth / 2f <= screenCenter ? screenCenter
						- view.getTop() : view.getBottom() - itemOffsetFromTop
						- screenCenter;

		if (delta >= itemCenter) {
			return 0;
		} else {
			return 1 - (Math.abs(delta) / itemCenter);
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Only a fresh row inflates the layout and caches its child views in a holder stored as
		// the tag. A recycled row reuses that holder, so every per-item value below has to be set
		// again on each call.
		if (view == null) {
			ParallaxViewHolder holder = new ParallaxViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.history_item_layout, null, false);
			holder.headerLayout = (RelativeLayout) view
					.findViewById(R.id.parallax_item_main_RL);
			holder.coverImage = (ImageView) view
					.findViewById(R.id.parallax_item_background_image_IV);
			// The cover is sized half the screen width by itemWidth, and the MATRIX scale type
			// lets the load and scroll listeners place the bitmap through its image matrix.
			holder.coverImage
					.setLayoutParams(new RelativeLayout.LayoutParams(
							halfScreenWidth, itemWidth));
			holder.coverImage.setScaleType(ImageView.ScaleType.MATRIX);
			holder.progressBar = (ProgressBar) view
					.findViewById(R.id.parallax_item_PB);
			holder.topRow = (LinearLayout) view
					.findViewById(R.id.parralax_item_LL);
			holder.upperRow = (LinearLayout) view
					.findViewById(R.id.parallax_item_content_layout_LL);
			holder.bottomRow = (LinearLayout) view
					.findViewById(R.id.parallax_item_layout_buttons_right_LL);
			holder.lowerRow = (LinearLayout) view
					.findViewById(R.id.parallax_item_layout_buttons_left_LL);
			holder.middleRow = (LinearLayout) view
					.findViewById(R.id.parallax_item_layout_buttons_share_LL);
			holder.leftButton = (ImageButton) view
					.findViewById(R.id.parallax_item_twitter_IBtn);
			holder.rightButton = (ImageButton) view
					.findViewById(R.id.parallax_item_facebook_IBtn);
			holder.reloadButton = (ImageButton) view
					.findViewById(R.id.parallax_item_mail_IBtn);
			holder.stopButton = (ImageButton) view
					.findViewById(R.id.parallax_item_share_IBtn);

			holder.homeButton = (ImageButton) view
					.findViewById(R.id.parallax_item_cart_IBtn);

			holder.menuButton = (ImageButton) view
					.findViewById(R.id.parallax_item_favourite_IBtn);
			holder.zoomInButton = (ImageButton) view
					.findViewById(R.id.parallax_item_map_IBtn);
			holder.zoomOutButton = (ImageButton) view
					.findViewById(R.id.parallax_item_filler_IBtn);
			holder.titleText = (TextView) view
					.findViewById(R.id.parallax_item_title_TV);
			holder.subtitleText = (TextView) view
					.findViewById(R.id.parallax_item_previous_price_TV);
			holder.detailText = (TextView) view
					.findViewById(R.id.parallax_item_previous_price_currency_TV);
			holder.countText = (TextView) view
					.findViewById(R.id.parallax_item_current_price_TV);
			holder.statusText = (TextView) view
					.findViewById(R.id.parallax_item_current_price_currency_TV);
			holder.messageText = (TextView) view
					.findViewById(R.id.parallax_item_description_TV);
			holder.footerText = (TextView) view
					.findViewById(R.id.parallax_item_new_offer_TV);

			holder.leftButton.setImageDrawable(twitterIcon);
			holder.rightButton.setImageDrawable(facebookIcon);
			holder.reloadButton.setImageDrawable(mailIcon);
			holder.stopButton.setImageDrawable(shareIcon);
			holder.homeButton.setImageDrawable(cartIcon);
			holder.menuButton.setImageDrawable(likeIcon);
			holder.zoomInButton.setImageDrawable(geoIcon);
			holder.zoomOutButton.setImageDrawable(geoIcon);

			holder.middleRow.invalidate();
			holder.lowerRow.invalidate();
			holder.bottomRow.invalidate();

			view.setTag(holder);
		}

		ParallaxItem item = getParallaxItem(position);

		// The shift restarts from zero on each bind; the scroll listener adds to it, checking
		// against the bounds the image listener sets.
		item.setTranslationY(0);

		ParallaxViewHolder holder = (ParallaxViewHolder) view.getTag();

		// A null, empty or whitespace-only title clears and hides the view, so a recycled row
		// shows no stale text.
		if (item.getTitle() != null && !item.getTitle().trim().equals("")) {
			holder.titleText.setText(item.getTitle());
			holder.titleText.setVisibility(View.VISIBLE);
		} else {
			holder.titleText.setText("");
			holder.titleText.setVisibility(View.GONE);
		}

		if (item.getDescription() != null
				&& !item.getDescription().trim().equals("")) {
			holder.messageText.setText(item.getDescription());
			holder.messageText.setVisibility(View.VISIBLE);
		} else {
			holder.messageText.setText("");
			holder.messageText.setVisibility(View.GONE);
		}

		// The description stays hidden regardless of its content
		holder.messageText.setVisibility(View.GONE);

		// A non-blank price must be a decimal string that BigDecimal accepts, such as "12.50", or
		// the constructor throws NumberFormatException. The price container follows only the
		// current price.
		if (item.getCurrentPrice() != null
				&& !item.getCurrentPrice().trim().equals("")) {
			holder.upperRow.findViewById(R.id.paralax_item_price_ll)
					.setVisibility(View.VISIBLE);

			holder.countText.setText(PriceUtil.formatPrice(new BigDecimal(item
					.getCurrentPrice()),
					PriceNotation.COMA_NOTATION_WITHOUT_ZEROS, true, false));
			holder.countText.setVisibility(View.VISIBLE);
		} else {
			holder.upperRow.findViewById(R.id.paralax_item_price_ll)
					.setVisibility(View.GONE);

			holder.countText.setText("");

			holder.countText.setVisibility(View.GONE);
		}

		if (item.getPreviousPrice() != null
				&& !item.getPreviousPrice().trim().equals("")) {
			holder.subtitleText.setText(PriceUtil.formatPrice(new BigDecimal(
					item.getPreviousPrice()),
					PriceNotation.COMA_NOTATION_WITHOUT_ZEROS, true, false));
			holder.subtitleText.setVisibility(View.VISIBLE);
		} else {
			holder.subtitleText.setText("");
			holder.subtitleText.setVisibility(View.GONE);
		}

		// Each currency label appears only beside a non-blank price, prefixed with a space.
		// Without a non-blank currency, both prices and both labels are hidden whatever they hold,
		// while the price container keeps the visibility set above.
		if (item.getCurrency() != null
				&& !item.getCurrency().trim().equals("")) {

			if (item.getPreviousPrice() != null
					&& !item.getPreviousPrice().trim().equals("")) {
				holder.detailText.setText(" " + item.getCurrency());
				holder.detailText.setVisibility(View.VISIBLE);
			} else {
				holder.detailText.setText("");
				holder.detailText.setVisibility(View.GONE);
			}

			if (item.getCurrentPrice() != null
					&& !item.getCurrentPrice().trim().equals("")) {
				holder.statusText.setText(" " + item.getCurrency());
				holder.statusText.setVisibility(View.VISIBLE);
			} else {
				holder.statusText.setText("");
				holder.statusText.setVisibility(View.GONE);
			}

		} else {
			if (item.getPreviousPrice() == null) {
				holder.detailText.setText("");
				holder.detailText.setVisibility(View.GONE);

				holder.subtitleText.setText("");
				holder.subtitleText.setVisibility(View.GONE);
			} else {
				holder.detailText.setText("");
				holder.detailText.setVisibility(View.GONE);

				holder.subtitleText.setText("");
				holder.subtitleText.setVisibility(View.GONE);
			}

			if (item.getCurrentPrice() == null) {
				holder.statusText.setText("");
				holder.statusText.setVisibility(View.GONE);

				holder.countText.setText("");
				holder.countText.setVisibility(View.GONE);
			} else {
				holder.statusText.setText("");
				holder.statusText.setVisibility(View.GONE);

				holder.countText.setText("");
				holder.countText.setVisibility(View.GONE);
			}
		}

		// With an image URL, the cover and progress bar are shown and the loader fetches in the
		// background; its listener then sets the matrix and the translation bounds. Both branches
		// hide the button rows and the footer text.
		if (item.getImageUrl() != null
				&& !item.getImageUrl().trim().equals("")) {
			holder.coverImage.setVisibility(View.VISIBLE);
			// A recycled row may still have the placeholder's scale type; the listener's image
			// matrix needs MATRIX.
			holder.coverImage.setScaleType(ImageView.ScaleType.MATRIX);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.lowerRow.setVisibility(View.GONE);
			holder.bottomRow.setVisibility(View.GONE);
			holder.middleRow.setVisibility(View.GONE);
			holder.footerText.setVisibility(View.GONE);

			imageLoader.displayImage(item.getImageUrl(), holder.coverImage,
					displayOptions, new ParallaxImageLoadListener(this, holder,
							item));

		} else {
			// Without a URL, the placeholder is centered inside the cover and no load listener
			// runs, so this bind sets no translation bounds for the item.
			holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			holder.coverImage.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.no_picture_placeholder));
			holder.coverImage.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			holder.lowerRow.setVisibility(View.GONE);
			holder.bottomRow.setVisibility(View.GONE);
			holder.middleRow.setVisibility(View.GONE);
			holder.footerText.setVisibility(View.GONE);
		}
		holder.topRow.invalidate();
		holder.topRow.requestLayout();

		// The header fades from alpha 0 to 1 over 1000 ms only when this bind comes within 750 ms
		// of the previous one and the scrolling flag is clear. Binds at 1000 and 1500 ms fade,
		// since 1750 > 1500; a next bind at 2400 does not, since 2250 < 2400. The time is stored
		// on every call, faded or not.
		long now = System.currentTimeMillis();
		if ((lastAnimationTime + 750 > now) && !scrolling) {
			com.nineoldandroids.animation.AnimatorSet renderingEffects = new com.nineoldandroids.animation.AnimatorSet();
			com.nineoldandroids.animation.ObjectAnimator headerFade = com.nineoldandroids.animation.ObjectAnimator
					.ofFloat(holder.headerLayout, "alpha", new float[] { 0f, 1f });
			renderingEffects.setDuration(1000);
			renderingEffects.addListener(new ClearAnimationListener(this, holder));

			renderingEffects.playTogether(headerFade);
			renderingEffects.start();

		}
		lastAnimationTime = now;

		// Listeners are rebuilt on each bind because they capture this position's item. The stop
		// button toggles the action buttons, and taps on the cover or content report the item.
		holder.stopButton.setOnClickListener(new ActionClickListener(this,
				item, holder));

		ItemClickListener itemClickListener = new ItemClickListener(this,
				item, holder);
		holder.coverImage.setOnClickListener(itemClickListener);
		holder.upperRow.setOnClickListener(itemClickListener);

		// Rows after the first are disabled, so ActionClickListener ignores their taps; the first
		// row keeps its current enabled flag. Both branches then hide the two button rows and
		// three buttons by alpha. Below Honeycomb this goes through ViewHelper, since
		// View.setAlpha does not exist there.
		if (position != 0) {

			item.setEnabled(false);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ViewHelper.setAlpha(holder.bottomRow, 0);
				ViewHelper.setAlpha(holder.lowerRow, 0);

				ViewHelper.setAlpha(holder.leftButton, 0);
				ViewHelper.setAlpha(holder.rightButton, 0);
				ViewHelper.setAlpha(holder.reloadButton, 0);

			} else {

				holder.bottomRow.setAlpha(0f);
				holder.lowerRow.setAlpha(0f);

				holder.leftButton.setAlpha(0f);
				holder.rightButton.setAlpha(0f);
				holder.reloadButton.setAlpha(0f);

			}

		} else {

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ViewHelper.setAlpha(holder.bottomRow, 0);
				ViewHelper.setAlpha(holder.lowerRow, 0);

				ViewHelper.setAlpha(holder.leftButton, 0);
				ViewHelper.setAlpha(holder.rightButton, 0);
				ViewHelper.setAlpha(holder.reloadButton, 0);

			} else {

				holder.bottomRow.setAlpha(0f);
				holder.lowerRow.setAlpha(0f);

				holder.leftButton.setAlpha(0f);
				holder.rightButton.setAlpha(0f);
				holder.reloadButton.setAlpha(0f);

			}

		}

		// Cleared so the row starts with its buttons hidden, which means a first enabled tap on
		// the stop button calls showButtons.
		item.setSelected(false);

		return view;
	}
}
