/*
 * Binds ParallaxItem objects to list rows, each made of an itemWidth-tall cover image, price and
 * text fields, and a set of icon buttons. The constructor derives the row and button sizes from
 * the display metrics and scales the icons once, so every row reuses the same drawables. getView
 * resets all per-item state on recycled views, starts the image load through ImageLoadListener,
 * and decides from the time of the previous bind whether to fade the row in.
 * ParallaxScrollHandler, ImageLoadListener and the click and animation-end listeners are all given
 * this adapter as an argument.
 */
package com.talronor.wszystko.viewAddons.parallax;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talronor.wszystko.R;
import com.talronor.wszystko.util.ListUtils;
import com.talronor.wszystko.util.PriceNotation;
import com.talronor.wszystko.util.PriceUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * Adapter for the parallax list. Each row has a cover image whose matrix is shifted while
 * scrolling, plus a row of buttons. A button animation runs when the share button is tapped. The
 * list may hold only ParallaxItem objects, because they are cast on every access.
 */
public class BaseParallaxAdapter extends BaseAdapter{

	protected Context context;
	/**
	 * A raw list whose elements are cast to ParallaxItem on access. The count and lookup methods
	 * treat null the same as an empty list.
	 */
	protected List items;
	protected OnParallaxItemClickListener itemClickListener;

	/**
	 * Wall-clock time in milliseconds of the previous getView bind, compared with the current time
	 * to decide whether to fade a row in.
	 */
	protected long lastAnimationTime;
	/**
	 * Side length in pixels of every icon. computeButtonSize sets it once and loadIcons uses it.
	 */
	protected float buttonSize = 0;
	/**
	 * Row height in pixels. The cover image is this tall, and computeParallaxOffset measures
	 * against it.
	 */
	protected int itemWidth = 0;
	/**
	 * Set from outside through setScrolling. While it is true, getView starts no fade-in.
	 */
	protected boolean scrolling = false;
	protected int barsHeight = 0;
	protected DisplayMetrics metrics;
	/**
	 * Icon drawables already scaled to buttonSize and shared by every row.
	 */
	protected Drawable twitterIcon;
	protected Drawable facebookIcon;
	protected Drawable mailIcon;
	protected Drawable shareIcon;
	protected Drawable cartIcon;
	protected Drawable likeIcon;
	protected Drawable geoIcon;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions displayOptions;

	/**
	 * The order matters here. computeButtonSize needs metrics and itemWidth, and loadIcons needs
	 * the buttonSize it sets.
	 */
	public BaseParallaxAdapter(OnParallaxItemClickListener listener, Context context,
							List items){
		this.itemClickListener = listener;
		this.context = context;
		this.metrics = context.getResources().getDisplayMetrics();
		// The list is stored as given, not copied.
		this.items = items;

		// This uses the landscape navigation bar height whatever the current orientation. The part
		// taken from getNavigationBarHeight is 0 when the system dimen is absent.
		this.barsHeight = getNavigationBarHeight(context) + ListUtils.getStatusBarHeight(context);

		this.metrics = context.getResources().getDisplayMetrics();
		// Rows are 5/7 of the screen width tall. For example, 1080 px wide gives (int) 771.43 =
		// 771.
		this.itemWidth = (int) (metrics.widthPixels * 5.0f / 7.0f);
		this.computeButtonSize(context, itemWidth);
		loadIcons(buttonSize);

		// Starting the clock now lets the rows bound in the first 750 ms fade in, as checked in
		// getView.
		this.lastAnimationTime = System.currentTimeMillis();

		this.imageLoader = ImageLoader.getInstance();
		// resetViewBeforeLoading clears a recycled ImageView, so an earlier row's picture does not
		// show while the new one loads.
		this.displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.resetViewBeforeLoading(true).build();
	}

	/**
	 * Scales all seven icons to a buttonSize-by-buttonSize square. Each resource must be a
	 * BitmapDrawable, or the cast throws ClassCastException.
	 */
	private void loadIcons(float buttonSize){
		// Each of the seven blocks repeats the same steps: read the resource, take its bitmap, and
		// scale it to a square without filtering, which is what the false argument selects.
		Drawable geo        = context.getResources().getDrawable(
				R.drawable.icon_geo);
		Bitmap geoBitmap = null;
		if (geo != null) {
			geoBitmap = ((BitmapDrawable) geo).getBitmap();
		}
		// createScaledBitmap receives (int) buttonSize, so a fractional size is truncated. For
		// example, 47.9 becomes 47.
		this.geoIcon = new BitmapDrawable(context.getResources(), Bitmap
				.createScaledBitmap(geoBitmap, (int) buttonSize,
						(int) buttonSize, false));


		Drawable like         = context.getResources().getDrawable(
				R.drawable.icon_like);
		Bitmap likeBitmap = null;
		if (like != null) {
			likeBitmap = ((BitmapDrawable) like).getBitmap();
		}
		this.likeIcon = new BitmapDrawable(context.getResources(), Bitmap
				.createScaledBitmap(likeBitmap, (int) buttonSize,
						(int) buttonSize, false));


		Drawable cart         = context.getResources().getDrawable(
				R.drawable.icon_cart);
		Bitmap cartBitmap = null;
		if (cart != null) {
			cartBitmap = ((BitmapDrawable) cart).getBitmap();
		}
		this.cartIcon = new BitmapDrawable(context.getResources(), Bitmap
				.createScaledBitmap(cartBitmap, (int) buttonSize,
						(int) buttonSize, false));


		Drawable share        = context.getResources().getDrawable(
				R.drawable.icon_share);
		Bitmap shareBitmap = null;
		if (share != null) {
			shareBitmap = ((BitmapDrawable) share).getBitmap();
		}
		this.shareIcon = new BitmapDrawable(context.getResources(), Bitmap
				.createScaledBitmap(shareBitmap, (int) buttonSize,
						(int) buttonSize, false));


		Drawable mail         = context.getResources().getDrawable(
				R.drawable.icon_email);
		Bitmap mailBitmap = null;
		if (mail != null) {
			mailBitmap = ((BitmapDrawable) mail).getBitmap();
		}
		this.mailIcon = new BitmapDrawable(context.getResources(), Bitmap
				.createScaledBitmap(mailBitmap, (int) buttonSize,
						(int) buttonSize, false));


		Drawable facebook     = context.getResources().getDrawable(
				R.drawable.icon_fb);
		Bitmap facebookBitmap = null;
		if (facebook != null) {
			facebookBitmap = ((BitmapDrawable) facebook).getBitmap();
		}
		this.facebookIcon = new BitmapDrawable(context.getResources(), Bitmap
				.createScaledBitmap(facebookBitmap, (int) buttonSize,
						(int) buttonSize, false));


		Drawable twitter      = context.getResources().getDrawable(
				R.drawable.icon_twitter);
		Bitmap twitterBitmap = null;
		if (twitter != null) {
			twitterBitmap = ((BitmapDrawable) twitter).getBitmap();
		}
		this.twitterIcon = new BitmapDrawable(context.getResources(), Bitmap
				.createScaledBitmap(twitterBitmap, (int) buttonSize,
						(int) buttonSize, false));
	}

	/**
	 * The margin is read from resources and divided by density. The base size is the intrinsic
	 * height of icon_share.
	 */
	private void computeButtonSize(Context context, int itemWidth) {
		// Example: a margin of 24 px at density 3 gives a buttonsMargin of 8.
		float buttonsMargin = context.getResources().getDimension(
				R.dimen.parallax_item_buttons_margin)
				/ metrics.density;
		// The intrinsic height is in pixels for the current density.
		float size = context.getResources()
				.getDrawable(R.drawable.icon_share).getIntrinsicHeight
						();
		// The icons keep their intrinsic size when they fit. Otherwise each becomes a fifth of
		// what is left of itemWidth after five margins.
		if (4 * size + 5 * buttonsMargin > itemWidth) {
			float space = 5 * buttonsMargin;
			// Example of the shrinking case: with itemWidth 500, size 144 and margin 8, 616 > 500,
			// so buttonSize = (500 - 40) / 5 = 92.
			this.buttonSize = (((itemWidth - space) / 5)
					/ size)
					* size;
		} else {
			this.buttonSize = size;
		}
	}

	/**
	 * Returns a factor from 0 to 1 that is largest for rows near the middle of the screen and 0
	 * once the distance reaches maxDistance. For example, with height 1920 and itemWidth 771:
	 * screenCenter = 960 and maxDistance = 1731. A row with top 0 gives distance 960 and
	 * 1 - 960/1731 ≈ 0.45.
	 */
	float computeParallaxOffset(View layout) {
		float screenCenter = metrics.heightPixels / 2.0f;
		float maxDistance = (2.0f * itemWidth + metrics.heightPixels) / 2.0f;

		// belowImageHeight is the height of the row below the cover image. For example, top -100,
		// bottom 900 and itemWidth 771 give 900 + 100 - 771 = 229.
		float belowImageHeight = 0;
		if ((layout.getTop()) < 0) {
			belowImageHeight = layout.getBottom()
					+ layout.getTop() * -1.0f - itemWidth;
		} else {
			belowImageHeight = layout.getBottom() - layout.getTop() - itemWidth;
		}
		float distance;
		// There are three cases: the row starts above the screen top, its centre is above
		// mid-screen, or it lies further down. In the second case distance can go negative, down
		// to -itemWidth/2, which is why abs is used below.
		if (layout.getTop() <= 0) {
			// Example: top -200 with screenCenter 960 gives a distance of 1160.
			distance = layout.getTop() * -1.0f + screenCenter;
		} else if (layout.getTop() - itemWidth/2.0f <= screenCenter) {
			// Example: top 500 gives 960 - 500 = 460. Top 1300 with itemWidth 771 also passes the
			// test, because 1300 - 385.5 <= 960, and gives -340.
			distance = screenCenter - layout.getTop();
		} else {
			// Here getBottom() - belowImageHeight equals getTop() + itemWidth, so the distance
			// reduces to getTop() - screenCenter. For example, top 1400 gives 440.
			distance = layout.getBottom() - belowImageHeight - itemWidth - screenCenter;
		}

		// A distance past maxDistance would give a negative factor, so 0 is returned instead.
		if (distance >= maxDistance) {
			return 0;
		}

		// Example: a distance of -340 with maxDistance 1731 gives 1 - 340/1731 ≈ 0.80.
		return 1.0f - Math.abs(distance) / maxDistance;
	}

	/**
	 * getIdentifier returns 0 when the platform has no such dimen, and then this returns 0.
	 */
	public int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();
		int resourceId      = resources.getIdentifier(
				"navigation_bar_height_landscape", "dimen", "android");
		if (resourceId > 0) {
			// getDimensionPixelSize converts the dimen to whole pixels.
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/**
	 * Each call builds a new ParallaxScrollHandler bound to this adapter and the given list.
	 */
	public OnDetectScrollListener createScrollListener(
			final ParallaxListView listView) {
		return new ParallaxScrollHandler(this, listView);
	}

	/**
	 * Only the reference changes. The list on screen is not refreshed until notifyDataSetChanged
	 * is called.
	 */
	public void setItems(List items) {
		this.items = items;
	}

	/**
	 * getView reads this flag at bind time to skip the fade-in.
	 */
	public void setScrolling(boolean isScrolling) {
		this.scrolling = isScrolling;
	}

	/**
	 * Returns null for a null or empty list or an index past the end. The index must not be
	 * negative, since that case reaches items.get.
	 */
	public ParallaxItem getParallaxItem(int index) {
		// Example: for a list of three items, index 3 returns null and index 2 returns the last
		// item.
		if (items == null || items.isEmpty() || index > items.size() - 1) {
			return null;
		}

		return (ParallaxItem) items.get(index);
	}

	@Override
	public int getCount() {
		return items == null || items.isEmpty() ? 0 : items.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns null for the same indexes that getParallaxItem does.
		return getParallaxItem(index);
	}

	@Override
	public long getItemId(int index) {
		// Out-of-range indexes get id 0. Otherwise the id is the item's own position, not the
		// adapter index.
		if (items == null || items.isEmpty() || index > items.size() - 1) {
			return 0;
		}

		// Because the id comes from the item, two items with the same getPosition value share an
		// id.
		return ((ParallaxItem) items.get(index)).getPosition();
	}

	/**
	 * expanded stays true until ShowButtonsEndListener clears it. Until then
	 * FavouriteClickListener ignores taps.
	 */
	protected void showButtons(ParallaxItem item, ParallaxViewHolder holder) {
		// selected marks the row as showing its buttons. The next getView bind of this item clears
		// it again.
		item.setSelected(true);
		item.setExpanded(true);

		// Each fade lasts 200 ms and starts 50 ms after the previous one, so reloadButton,
		// rightButton and leftButton appear in turn and the whole set ends at 300 ms.
		com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet();
		com.nineoldandroids.animation.ObjectAnimator first
				= com.nineoldandroids.animation.ObjectAnimator.ofFloat(holder.reloadButton,
				"alpha", new float[]{0, 1});
		com.nineoldandroids.animation.ObjectAnimator second
				= com.nineoldandroids.animation.ObjectAnimator.ofFloat(holder.rightButton,
				"alpha", new float[]{0, 1});
		com.nineoldandroids.animation.ObjectAnimator third
				= com.nineoldandroids.animation.ObjectAnimator.ofFloat(holder.leftButton,
				"alpha", new float[]{0, 1});
		first.setStartDelay(0);
		second.setStartDelay(50);
		third.setStartDelay(100);
		first.setDuration(200);
		second.setDuration(200);
		third.setDuration(200);
		set.addListener(new ShowButtonsEndListener(this, holder, item));
		// playTogether starts all three at once. The order of the arguments does not matter,
		// because the start delays set the sequence.
		set.playTogether(first, third, second);
		set.start();
		// API levels below 11 take a separate path. From 11 on, setAlpha makes the share row fully
		// opaque.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			ViewHelper.setAlpha(holder.middleRow, 1.0f);
		} else {
			holder.middleRow
					.setAlpha(1.0f);
		}
	}

	/**
	 * Reverse of showButtons. The button order is flipped, with leftButton first.
	 */
	protected void hideButtons(ParallaxItem info,
							   ParallaxViewHolder holder) {
		// expanded is set to true here as well. It blocks further taps until
		// HideButtonsEndListener resets it.
		info.setExpanded(true);

		com.nineoldandroids.animation.AnimatorSet first = new com.nineoldandroids.animation.AnimatorSet();
		com.nineoldandroids.animation.ObjectAnimator s1          = com.nineoldandroids.animation.ObjectAnimator
				.ofFloat(holder.reloadButton, "alpha", new float[]{1, 0});
		com.nineoldandroids.animation.ObjectAnimator s2          = com.nineoldandroids.animation.ObjectAnimator
				.ofFloat(holder.rightButton, "alpha", new float[]{1, 0});
		com.nineoldandroids.animation.ObjectAnimator s3          = com.nineoldandroids.animation.ObjectAnimator
				.ofFloat(holder.leftButton, "alpha", new float[]{1, 0});
		// The delays run the other way: leftButton starts at 0 ms, rightButton at 50 and
		// reloadButton at 100, and all are done by 300 ms.
		s1.setStartDelay(100);
		s2.setStartDelay(50);
		s3.setStartDelay(0);
		s1.setDuration(200);
		s2.setDuration(200);
		s3.setDuration(200);
		first.addListener(new HideButtonsEndListener(this, holder, info));
		first.playTogether(s3, s2, s1);
		first.start();
	}

	/**
	 * Views are recycled through the ParallaxViewHolder stored as the tag. Everything that varies
	 * per item is reset on every call, not only on inflate.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ParallaxViewHolder holder;
		// With no view to recycle, the row is inflated and its views are looked up once and cached
		// in a new holder.
		if (view == null) {
			holder = new ParallaxViewHolder();
			// The view is inflated without a parent, so the cover image height is set in code just
			// below.
			view = LayoutInflater.from(context).inflate(R.layout.parallax_item_layout, null, false);
			holder.headerLayout = (RelativeLayout) view
					.findViewById(R.id.parallax_item_main_RL);
			holder.coverImage = (ImageView) view
					.findViewById(R.id.parallax_item_background_image_IV);
			// The cover image is exactly itemWidth tall. ImageLoadListener and
			// computeParallaxOffset both rely on that height.
			holder.coverImage.setLayoutParams(
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							itemWidth));
			// MATRIX scale type is required so the matrix set by ImageLoadListener and
			// ParallaxScrollHandler is what gets drawn.
			holder.coverImage.setScaleType(ImageView.ScaleType.MATRIX);
			holder.progressBar = (ProgressBar) view
					.findViewById(R.id.parallax_item_PB);
			holder.upperRow = (LinearLayout) view
					.findViewById(R.id.parallax_item_content_layout_LL);


			holder.bottomRow = (LinearLayout) view
					.findViewById(R.id.parallax_item_layout_buttons_right_LL);
			holder.lowerRow = (LinearLayout) view
					.findViewById(R.id.parallax_item_layout_buttons_left_LL);
			holder.middleRow = (LinearLayout) view
					.findViewById(R.id.parallax_item_layout_buttons_share_LL);
			// The field names do not match the ids. stopButton is the share button, homeButton the
			// cart, menuButton the favourite, zoomInButton the map and zoomOutButton the filler.
			// leftButton, rightButton and reloadButton are the three buttons that showButtons and
			// hideButtons fade.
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
			// The text fields map to ids as follows: subtitleText is the previous price,
			// detailText its currency, countText the current price, statusText its currency,
			// messageText the description and footerText the new-offer text.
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

			// Icons are set only when a view is inflated, because every row shows the same scaled
			// drawables.
			holder.leftButton
					.setImageDrawable(twitterIcon);
			holder.rightButton
					.setImageDrawable(facebookIcon);
			holder.reloadButton.setImageDrawable(mailIcon);
			holder.stopButton.setImageDrawable(shareIcon);
			holder.homeButton.setImageDrawable(cartIcon);
			holder.menuButton.setImageDrawable(likeIcon);
			holder.zoomInButton
					.setImageDrawable(geoIcon);
			// The filler button gets the same geoIcon as the map button.
			holder.zoomOutButton
					.setImageDrawable(geoIcon);
			holder.middleRow.invalidate();
			holder.lowerRow.invalidate();
			holder.bottomRow.invalidate();
			// Fresh and recycled views alike reach their holder through this tag further down.
			view.setTag(holder);
		}
		ParallaxItem item = getParallaxItem(position);
		// A row with no item is hidden rather than filled with data from the recycled view.
		if (item == null) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			// ImageLoadListener rebuilds the matrix from scratch through setScale, so the tracked
			// translation restarts at zero.
			item.setTranslationY(0);
			holder = (ParallaxViewHolder) view.getTag();
			// --title
			if (item.getTitle() == null || item.getTitle()
					.trim().equals("")) {
				holder.titleText.setText("");
				holder.titleText.setVisibility(View.GONE);
			} else {
				holder.titleText.setText(item.getTitle());
				holder.titleText.setVisibility(View.VISIBLE);
			}
			// --description
			if (item.getDescription() == null || item.getDescription().trim()
					.equals("")) {
				holder.messageText.setText("");
				holder.messageText.setVisibility(View.GONE);
			} else {
				holder.messageText.setText(item.getDescription());
				holder.messageText.setVisibility(View.VISIBLE);
			}

			// --current price
			if (item.getCurrentPrice() == null || item.getCurrentPrice().trim()
					.equals("")) {
				holder.countText.setText("");
				holder.countText.setVisibility(View.GONE);
			} else {
				// The price must be a plain decimal string, or new BigDecimal throws
				// NumberFormatException.
				holder.countText.setText(PriceUtil.formatPrice(
						new BigDecimal(item.getCurrentPrice()),
						PriceNotation.COMA_NOTATION_WITHOUT_ZEROS, true,
						false));
				holder.countText.setVisibility(View.VISIBLE);
			}
			// --old price
			if (item.getPreviousPrice() == null || item.getPreviousPrice()
					.trim()
					.equals("")) {
				holder.subtitleText.setText("");
				holder.subtitleText.setVisibility(View.GONE);
			} else {
				// The same parsing rule as the current price applies: a previous price that is not
				// blank must parse as a BigDecimal.
				holder.subtitleText.setText(PriceUtil.formatPrice(
						new BigDecimal(item.getPreviousPrice()),
						PriceNotation.COMA_NOTATION_WITHOUT_ZEROS, true,
						false));

				holder.subtitleText.setVisibility(View.VISIBLE);
			}

			// currency
			if (item.getCurrency() == null || item.getCurrency().trim()
					.equals(
							"")) {
				// With a blank currency, both prices and both currency labels end up hidden
				// whichever way these checks go, which overrides the price text set above.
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
			} else {
				// The currency is shown only next to a price that is not blank, with a leading
				// space as separator.
				if (item.getPreviousPrice() == null || item.getPreviousPrice()
						.trim()
						.equals("")) {
					holder.detailText.setText("");
					holder.detailText.setVisibility(View.GONE);
				} else {
					holder.detailText.setText(" " + item.getCurrency());
					holder.detailText.setVisibility(View.VISIBLE);
				}
				if (item.getCurrentPrice() == null || item.getCurrentPrice()
						.trim()
						.equals("")) {
					holder.statusText.setText("");
					holder.statusText.setVisibility(View.GONE);
				} else {
					holder.statusText.setText(" " + item.getCurrency());
					holder.statusText.setVisibility(View.VISIBLE);
				}
			}

			// --image
			if (item.getImageUrl() == null || item.getImageUrl().trim()
					.equals("")) {
				// Without an image URL, the buttons and the footer are hidden along with the
				// image.
				holder.coverImage.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.lowerRow.setVisibility(View.GONE);
				holder.bottomRow.setVisibility(View.GONE);
				holder.middleRow.setVisibility(View.GONE);
				holder.footerText.setVisibility(View.GONE);
			} else {
				// Visibility is restored here because a recycled view may come from a row that had
				// no image.
				holder.coverImage.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.lowerRow.setVisibility(View.VISIBLE);
				holder.bottomRow.setVisibility(View.VISIBLE);
				holder.middleRow.setVisibility(View.VISIBLE);
				holder.footerText.setVisibility(View.VISIBLE);


				// The listener captures this holder and item. It sets their matrix and translation
				// limits when the load finishes.
				imageLoader.displayImage(item.getImageUrl(), holder.coverImage, displayOptions,
						new ImageLoadListener(this, holder, item));


			}
			long current = System.currentTimeMillis();
			// A fade runs only when this bind follows the previous one within 750 ms and the list
			// is not scrolling up. For example, rows bound together on first layout fade, but rows
			// bound one at a time during an upward scroll do not.
			if (lastAnimationTime + 750 > current && !scrolling) {
				com.nineoldandroids.animation.AnimatorSet
						animatorSet
						= new com.nineoldandroids.animation.AnimatorSet();
				com.nineoldandroids.animation.ObjectAnimator
						alpha
						=
						com.nineoldandroids.animation.ObjectAnimator
								.ofFloat(holder.headerLayout, "alpha", new float[]{0, 1});
				// The header fades from 0 to 1 over 1000 ms, and FadeInEndListener is given the
				// holder for when the fade ends.
				animatorSet.setDuration(1000);
				animatorSet.addListener(new FadeInEndListener(this, holder));
				animatorSet.playTogether(alpha);
				animatorSet.start();
			}

			// The time is updated on every bind, so any gap longer than 750 ms stops further
			// fades.
			lastAnimationTime = current;

			// Fresh listeners replace those from the recycled view's previous item.
			holder.stopButton.setOnClickListener(new FavouriteClickListener
					(this, item, holder));

			// One listener object serves both the image and the text area, so a tap on either is
			// handled the same way.
			ItemTouchListener listener = new ItemTouchListener(this, item, holder);
			holder.coverImage.setOnClickListener(listener);
			holder.upperRow.setOnClickListener(listener);

			// Every row except position 0 is disabled, so FavouriteClickListener ignores its share
			// button. From API 11 on, both branches set the button rows and three buttons to alpha
			// 0.
			if (position != 0) {
				item.setEnabled(false);
				// View.setAlpha does not exist below API 11, so ViewHelper from NineOldAndroids
				// applies the alpha there instead.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ViewHelper
							.setAlpha(holder.bottomRow, 0.0f);
					ViewHelper
							.setAlpha(holder.lowerRow, 0.0f);
					ViewHelper
							.setAlpha(holder.leftButton, 0.0f);
					ViewHelper.setAlpha(holder.rightButton, 0.0f);
					ViewHelper
							.setAlpha(holder.reloadButton, 0.0f);
				} else {
					// On every bind, the bottom and lower rows and the three animated buttons
					// start fully transparent. showButtons later fades only the three buttons back
					// to 1.
					holder.bottomRow
							.setAlpha(0.0f);
					holder.lowerRow
							.setAlpha(0.0f);
					holder.leftButton
							.setAlpha(0.0f);
					holder.rightButton
							.setAlpha(0.0f);
					holder.reloadButton
							.setAlpha(0.0f);
				}
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ViewHelper
							.setAlpha(holder.bottomRow, 0.0f);
					ViewHelper
							.setAlpha(holder.lowerRow, 0.0f);
					ViewHelper
							.setAlpha(holder.leftButton, 0.0f);
					ViewHelper.setAlpha(holder.rightButton, 0.0f);
					ViewHelper
							.setAlpha(holder.reloadButton, 0.0f);
				} else {
					holder.bottomRow
							.setAlpha(0.0f);
					holder.lowerRow
							.setAlpha(0.0f);
					holder.leftButton
							.setAlpha(0.0f);
					holder.rightButton
							.setAlpha(0.0f);
					holder.reloadButton
							.setAlpha(0.0f);
				}
			}
			// Every bind leaves the item deselected.
			item.setSelected(false);
		}


		// For a missing item, the same view is returned, hidden with GONE.
		return view;
	}

}
