/*
 * Scroll view that turns the product header into a compact bar as the user scrolls. Between scroll
 * y 0 and the header's top offset, it blends the header, price and button colors from the first
 * color of each pair to the second. It also shrinks the title filler and price margins, fades the
 * in-page title out and the action bar title in, and finally shows the cover view. Views and
 * colors are looked up lazily on the first scroll event, after layout. On release, onTouchEvent
 * snaps a half-finished transition to either end, while showCover jumps straight to the end state
 * and freezes it there.
 */
package com.talronor.wszystko.activities.templates.wszystko;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talronor.wszystko.R;

public class WszystkoTemplateScroll extends ScrollView {
    private Context context;
    /**
     * Header top within the main layout, captured after layout. The transition completes when
     * scroll y reaches this value. Package-visible so that ScrollToOffsetRunnable can read it.
     */
    int headerTop = 0;
    /**
     * Title height plus the title's top margin dimension. The filler takes this height while the
     * title is expanded.
     */
    private int titleHeight = 0;
    private int contentMargin = 0;
    private int whiteColor;
    private int blueColor;
    private int textBlackColor;
    /**
     * White moved 25% toward blue. The title takes this color once it is fully faded.
     */
    private int blendedColor;
    private int textBlueColor;
    private int textWhiteColor;
    private int buttonColor;
    private int whiteButtonColor;
    private int buttonTextColor;
    private int buttonTextActiveColor;
    private int buttonStrokeColor;
    private int buttonStrokeActiveColor;
    /**
     * Single drawable reused for the button during the transition. Its colors are overwritten on
     * every scroll step.
     */
    private ButtonDrawable buttonBackground;
    private Drawable buttonDrawable;
    private Drawable whiteButtonDrawable;
    /**
     * Set once setupLayout or showCover has run, so views and colors are looked up only once.
     */
    private boolean initialized = false;
    /**
     * Set by showCover. It freezes the header in its end state and disables both the scroll
     * effects and the release snapping.
     */
    private boolean collapsed = false;

    private LinearLayout priceLayout;
    private Button addToCartButton;
    private TextView titleView;
    private TextView priceView;
    private View headerLayout;
    private View titleFiller;
    private View mainLayout;
    private View viewToCover;
    private ScrollListener scrollListener;
    /**
     * Last transition progress, from 0 to 1. It starts at -1 so the first computed value always
     * counts as a change.
     */
    private double scrollProgress = -1;
    /**
     * Value that scrollProgress held before its last change. Comparing the two tells whether the
     * transition last moved forward or back.
     */
    private double previousProgress = 0;

    public WszystkoTemplateScroll(Context context) {
        super(context);
        this.context = context;
    }

    public WszystkoTemplateScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public WszystkoTemplateScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Mixes each channel linearly, so progress 0 gives color1 and progress 1 gives color2. Alpha
     * is dropped and the result is opaque. Example: red channels 255 and 0 at progress 0.25 give
     * 0*0.25 + 255*0.75 = 191.25, truncated to 191.
     */
    private int blendColor(int color1, int color2, float progress) {
        final float inverseProgress = 1.0f - progress;
        float r = Color.red(color2) * progress + Color.red(color1) * inverseProgress;
        float g = Color.green(color2) * progress + Color.green(color1) * inverseProgress;
        float b = Color.blue(color2) * progress + Color.blue(color1) * inverseProgress;
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Needs setMainLayout first. The header views are looked up inside the main layout, while the
     * title filler is searched from this view.
     */
    private void initViews() {
        headerLayout = mainLayout.findViewById(R.id.header_LL);
        titleView = (TextView) headerLayout.findViewById(R.id.title);
        titleFiller = findViewById(R.id.title_filler);
        priceView = (TextView) headerLayout.findViewById(R.id.price_TV);
        priceLayout = (LinearLayout) headerLayout.findViewById(R.id.price_LL);
        addToCartButton = (Button) headerLayout.findViewById(R.id.addToCartBtn);
    }

    /**
     * Must run after layout, because it reads view heights and tops that are 0 before then.
     * onScrollChanged calls it on the first scroll event.
     */
    private void setupLayout() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleFiller.getLayoutParams();
        titleHeight = (int) (titleView.getHeight() + context.getResources().getDimension(R.dimen.template_title_margin_top));
        lp.height = titleHeight;
        titleFiller.setLayoutParams(lp);
        whiteColor = context.getResources().getColor(R.color.white);
        blueColor = context.getResources().getColor(R.color.blue);
        textBlackColor = context.getResources().getColor(R.color.text_black);
        blendedColor = blendColor(whiteColor, blueColor, 0.25f);
        textBlueColor = context.getResources().getColor(R.color.text_blue);
        textWhiteColor = context.getResources().getColor(R.color.text_white);
        headerTop = headerLayout.getTop();
        contentMargin = (int) context.getResources().getDimension(R.dimen.template_wszystko_content_margin);
        // Fill and stroke start out equal. Because buttonStrokeActiveColor equals
        // buttonStrokeColor, the stroke keeps this color across the whole blend.
        buttonBackground = new ButtonDrawable(
                context.getResources().getColor(R.color.button),
                context.getResources().getColor(R.color.button),
                context
        );
        buttonColor = context.getResources().getColor(R.color.button);
        whiteButtonColor = context.getResources().getColor(R.color.white_button);
        buttonStrokeColor = context.getResources().getColor(R.color.button);
        buttonStrokeActiveColor = buttonStrokeColor;
        buttonTextColor = context.getResources().getColor(R.color.text_white);
        buttonTextActiveColor = context.getResources().getColor(R.color.text_blue);
        buttonDrawable = context.getResources().getDrawable(R.drawable.custom_button);
        whiteButtonDrawable = context.getResources().getDrawable(R.drawable.custom_white_button);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int[] loc = new int[2];
        mainLayout.getLocationOnScreen(loc);
        int mainLayoutY = loc[1];
        // Pads the content so it can scroll far enough for the header to reach the top with a full
        // screen below it. Example: header top 300, title height 80 and margin 16 give
        // headerBottomY 412. With screen height 1920 and the main layout at y 200, desiredHeight
        // is 2132, so a main layout ending at 1500 gets a 632 px bottom filler.
        int headerBottomY = headerLayout.getTop() + titleHeight + 2 * contentMargin;
        int desiredHeight = headerBottomY + metrics.heightPixels - mainLayoutY;
        if (mainLayout.getBottom() < desiredHeight) {
            int bottomFillerHeight = desiredHeight - mainLayout.getBottom();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    bottomFillerHeight
            );
            View bottomFiller = mainLayout.findViewById(R.id.template_wszystko_bottom_filler_V);
            bottomFiller.setLayoutParams(params);
            bottomFiller.setVisibility(VISIBLE);
            bottomFiller.invalidate();
            mainLayout.invalidate();
            invalidate();
        }

        initialized = true;
    }

    /**
     * Puts the header straight into its final state: blue background, white price text, white
     * button, no title or filler, no price margins and the cover visible. setMainLayout and
     * setViewToCover must be called first, and afterwards scrolling no longer changes the header.
     */
    public void showCover() {
        initViews();
        // Loaded here too, as setupLayout has not run when this comes before any scroll.
        blueColor = context.getResources().getColor(R.color.blue);
        textWhiteColor = context.getResources().getColor(R.color.text_white);
        buttonTextActiveColor = context.getResources().getColor(R.color.text_blue);
        whiteButtonDrawable = context.getResources().getDrawable(R.drawable.custom_white_button);
        headerLayout.setBackgroundColor(blueColor);
        priceView.setTextColor(textWhiteColor);
        addToCartButton.setBackground(whiteButtonDrawable);
        addToCartButton.setTextColor(buttonTextActiveColor);
        LinearLayout.LayoutParams fillerParams = (LinearLayout.LayoutParams) titleFiller.getLayoutParams();
        LinearLayout.LayoutParams priceParams = (LinearLayout.LayoutParams) priceLayout.getLayoutParams();
        fillerParams.height = 0;
        titleFiller.setLayoutParams(fillerParams);
        titleFiller.setVisibility(GONE);
        titleView.setVisibility(GONE);
        priceParams.topMargin = 0;
        priceParams.bottomMargin = 0;
        priceLayout.setLayoutParams(priceParams);
        viewToCover.setVisibility(VISIBLE);
        titleView.invalidate();
        priceView.invalidate();
        addToCartButton.invalidate();
        titleFiller.invalidate();
        priceLayout.invalidate();
        headerLayout.invalidate();
        invalidate();
        collapsed = true;
        initialized = true;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        if (!collapsed) {
            // Lazy setup on the first scroll event, once layout has given the views their sizes.
            if (!initialized) {
                setSmoothScrollingEnabled(true);
                initViews();
                setupLayout();
            }

            // progress simplifies to y / headerTop. This branch covers 0 < y <= headerTop. With
            // headerTop 200 and y 50, progress is 0.25, so every color is a quarter of the way to
            // its end value.
            if (headerTop - y < headerTop && headerTop - y >= 0) {
                float progress = (headerTop - ((float) headerTop - y)) / headerTop;
                // scrollProgress changes only when the value differs, so previousProgress keeps
                // the last distinct value for the direction check in onTouchEvent.
                if (scrollProgress != progress) {
                    previousProgress = scrollProgress;
                    scrollProgress = progress;
                }
                headerLayout.setBackgroundColor(blendColor(
                        whiteColor,
                        blueColor,
                        progress
                ));
                priceView.setTextColor(blendColor(
                        textBlueColor,
                        textWhiteColor,
                        progress
                ));
                buttonBackground.setFillColor(blendColor(
                        buttonColor,
                        whiteButtonColor,
                        progress
                ));
                buttonBackground.setStrokeColor(blendColor(
                        buttonStrokeColor,
                        buttonStrokeActiveColor,
                        progress
                ));
                // Reassigned on every step so the button picks up the drawable's new colors.
                addToCartButton.setBackground(buttonBackground);
                addToCartButton.setTextColor(blendColor(
                        buttonTextColor,
                        buttonTextActiveColor,
                        progress
                ));
                viewToCover.setVisibility(GONE);
            } else if (headerTop - y >= headerTop) {
                if (scrollProgress != 0) {
                    previousProgress = scrollProgress;
                    scrollProgress = 0;
                }
                headerLayout.setBackgroundColor(whiteColor);
                priceView.setTextColor(textBlueColor);
                addToCartButton.setBackground(buttonDrawable);
                addToCartButton.setTextColor(buttonTextColor);
                viewToCover.setVisibility(GONE);
            } else {
                if (scrollProgress != 1) {
                    previousProgress = scrollProgress;
                    scrollProgress = 1;
                }
                headerLayout.setBackgroundColor(blueColor);
                priceView.setTextColor(textWhiteColor);
                addToCartButton.setBackground(whiteButtonDrawable);
                addToCartButton.setTextColor(buttonTextActiveColor);
                viewToCover.setVisibility(VISIBLE);
            }
            // Second pass over 0 <= y <= headerTop, this time for the title and spacing. The title
            // changes four times faster than the colors and finishes at a quarter of headerTop.
            // With headerTop 0, y 0 gives 0/0 = NaN, which fails every comparison below and lands
            // in the last branch.
            if (headerTop - y <= headerTop && headerTop - y >= 0) {
                float progress = (headerTop - ((float) headerTop - y)) / headerTop;
                float acceleratedProgress = progress * 4;
                LinearLayout.LayoutParams fillerParams = (LinearLayout.LayoutParams) titleFiller.getLayoutParams();
                LinearLayout.LayoutParams priceParams = (LinearLayout.LayoutParams) priceLayout.getLayoutParams();
                // Past the first quarter of the way, the in-page title is gone and the action bar
                // title is fully opaque.
                if (acceleratedProgress >= 1f) {
                    titleView.setVisibility(GONE);
                    titleView.setTextColor(blendedColor);
                    scrollListener.setTitleAlpha(1f);
                    if (progress < 0.25f) {
                        fillerParams.height = titleHeight;
                        titleFiller.setLayoutParams(fillerParams);
                        priceParams.topMargin = contentMargin;
                        priceParams.bottomMargin = contentMargin;
                        priceLayout.setLayoutParams(priceParams);
                    } else if (progress >= 1) {
                        fillerParams.height = 0;
                        titleFiller.setLayoutParams(fillerParams);
                        priceParams.topMargin = 0;
                        priceParams.bottomMargin = 0;
                        priceLayout.setLayoutParams(priceParams);
                    } else {
                        // 0.25 <= progress <1
                        progress = progress - 0.25f;
                        // Maps 0.25..1 onto 0..1. At progress 0.625 this gives 0.375 * 1.333 =
                        // 0.5, so the filler height and the price margins are half their full
                        // size.
                        progress = progress * 1.33333334f;
                        fillerParams.height = (int) (titleHeight * (1f - progress));
                        titleFiller.setLayoutParams(fillerParams);
                        priceParams.topMargin = (int) (contentMargin * (1f - progress));
                        priceParams.bottomMargin = (int) (contentMargin * (1f - progress));
                        priceLayout.setLayoutParams(priceParams);
                    }
                } else if (acceleratedProgress > 0f && acceleratedProgress < 1f) {
                    titleView.setVisibility(VISIBLE);
                    titleView.setTextColor(blendColor(textBlackColor, blendedColor, acceleratedProgress));
                    fillerParams.height = titleHeight;
                    titleFiller.setLayoutParams(fillerParams);
                    scrollListener.setTitleAlpha(acceleratedProgress);
                } else {
                    titleView.setVisibility(VISIBLE);
                    titleView.setTextColor(textBlackColor);
                    fillerParams.height = titleHeight;
                    titleFiller.setLayoutParams(fillerParams);
                    scrollListener.setTitleAlpha(0f);
                }
            } else if (headerTop - y > headerTop) {
                titleView.setVisibility(VISIBLE);
                titleView.setTextColor(textBlackColor);
            } else {
                titleView.setVisibility(GONE);
                titleView.setTextColor(blendedColor);
            }

            // super runs after the header has been updated, and the collapsed branch calls it as
            // well.
            super.onScrollChanged(x, y, oldX, oldY);
            titleView.invalidate();
            headerLayout.invalidate();
        } else {
            super.onScrollChanged(x, y, oldX, oldY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret;
        if (collapsed) {
            ret = super.onTouchEvent(event);
        } else {
            // On release, a transition left strictly between 0 and 1 is finished by a posted
            // smooth scroll. It goes forward to headerTop if progress last increased, and back
            // otherwise. Posting lets the current event finish first.
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                if (scrollProgress < 1 && scrollProgress > 0) {
                    if (previousProgress < scrollProgress) {
                        post(new ScrollToOffsetRunnable(this));
                    } else {
                        post(new ScrollToTopRunnable(this));
                    }
                }
            }
            ret = super.onTouchEvent(event);
        }
        return ret;
    }

    /**
     * This, setScrollListener and setViewToCover must all be called before the first scroll event
     * or showCover, since both paths use these fields without checks.
     */
    public void setMainLayout(View mainLayout) {
        this.mainLayout = mainLayout;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setViewToCover(View viewToCover) {
        this.viewToCover = viewToCover;
    }
}
