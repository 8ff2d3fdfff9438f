/*
 * The constructor moves the activity's content under this view, so every later layout, touch and
 * transform passes through it. open, close and onLayout all end in applyState, which sets the
 * target views' scale and shift from the open flag and hides the menu once a close has run its
 * course. onInterceptTouchEvent decides on press and move whether this view takes a gesture, and
 * onTouchEvent acts on its release. A target view added later is transformed only at the next
 * applyState.
 */
package com.talronor.wszystko.activities.menu.widget;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.talronor.wszystko.R;
import com.talronor.wszystko.activities.menu.MenuAction;
import com.talronor.wszystko.activities.menu.MenuListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Slide-in menu on the left of the window. It puts itself between the window's decor view and the
 * activity's content, so the menu (R.layout.side_menu with R.id.menu_fragment_container) lies
 * behind the content. Opening scales the target views by the scale value and moves them right of
 * the menu; a tap on them or a swipe to the left closes it again. A swipe to the right from the
 * left edge opens it, unless that direction is disabled.
 */
public class SideMenu extends FrameLayout {

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	/**
	 * Milliseconds for the slide, and also the delay before a closed menu is hidden, so the hide
	 * never cuts the slide short.
	 */
	private static final int ANIMATION_DURATION = 250;

	private final Activity activity;
	private final View backgroundView;
	private final View menuView;
	private final View menuContainer;
	private final List<View> targetViews = new ArrayList<View>();
	/**
	 * Only DIRECTION_LEFT is ever looked up here; it blocks the edge swipe that opens, while taps
	 * and swipes that close still work.
	 */
	private final List<Integer> disabledSwipeDirections = new ArrayList<Integer>();
	private MenuListener menuListener;
	private float scaleValue = 0.5f;
	private boolean shadowVisible = true;
	private boolean open;

	private final int touchSlop;
	private final float edgeSize;
	private float downX;
	private float downY;

	public SideMenu(Activity activity) {
		super(activity);
		this.activity = activity;
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		// This is 24 dp in pixels; at density 2.0 an opening swipe must start within 48 px of the
		// left edge.
		edgeSize = 24 * getResources().getDisplayMetrics().density;

		backgroundView = new View(activity);
		backgroundView.setVisibility(View.INVISIBLE);
		// Children are added as background, then menu, then content, and a FrameLayout draws later
		// children on top, so the content covers the menu.
		addView(backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		menuView = LayoutInflater.from(activity).inflate(R.layout.side_menu, this, false);
		menuView.setVisibility(View.INVISIBLE);
		addView(menuView);
		menuContainer = menuView.findViewById(R.id.menu_fragment_container);

		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		// The content must leave the decor before it is added here, because a view that has a
		// parent cannot be added to another; this view then takes its place at index 0.
		decor.removeViewAt(0);
		addView(content);
		decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSwipeDirectionDisable(int direction) {
		disabledSwipeDirections.add(direction);
	}

	public void setBackground(int resource) {
		backgroundView.setBackgroundResource(resource);
	}

	public void setShadowVisible(boolean visible) {
		shadowVisible = visible;
	}

	public void setScaleValue(float scale) {
		scaleValue = scale;
	}

	public void setMenuListener(MenuListener listener) {
		menuListener = listener;
	}

	/**
	 * Views that are scaled when the menu opens. A null view, or one inside a view already added,
	 * is skipped.
	 */
	public void addTargetView(View view) {
		if (view != null)
			targetViews.add(view);
	}

	/**
	 * Opens the menu on the given side; only the left side (0) has a menu.
	 */
	public void open(int direction) {
		open = true;
		backgroundView.setVisibility(View.VISIBLE);
		menuView.setVisibility(View.VISIBLE);
		applyState(true);
	}

	/**
	 * Opens the menu on page number page of its screens: the menu screens above it are popped.
	 */
	public void showPage(int page) {
		// The cast needs a FragmentActivity. With three entries and page 1, entries 1 and 2 are
		// popped and one is left; popBackStack is asynchronous, so the pop runs after this call
		// returns.
		FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
		if (manager.getBackStackEntryCount() > page)
			manager.popBackStack(manager.getBackStackEntryAt(page).getId(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		open(DIRECTION_LEFT);
	}

	public void close() {
		open = false;
		applyState(true);
	}

	public void toggle() {
		if (open)
			close();
		else
			open(DIRECTION_LEFT);
	}

	public boolean isOpen() {
		return open;
	}

	public boolean isMenuOpen() {
		return open;
	}

	/**
	 * A target whose ancestor is also a target would get the ancestor's scale and shift on top of
	 * its own, so applyState skips it.
	 */
	private boolean isInsideTarget(View view) {
		for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
			if (targetViews.contains(parent))
				return true;
		}
		return false;
	}

	/**
	 * Scales the target views about the left middle of this view and moves them by the menu's
	 * width, so they sit as one picture on the right of the menu. Before the first layout the
	 * sizes are unknown, and onLayout applies the state.
	 */
	private void applyState(boolean animate) {
		if (getWidth() == 0)
			return;
		// Example: with scale value 0.5, a menu container 300 px wide and density 3, an open menu
		// gives scale 0.5, a shift of 300 px and an elevation of 24 px.
		float scale = open ? scaleValue : 1f;
		float translation = open ? menuContainer.getWidth() : 0f;
		float elevation = open && shadowVisible ? 8 * getResources().getDisplayMetrics().density : 0f;
		for (View view : targetViews) {
			if (isInsideTarget(view))
				continue;
			// The offsets are summed up to this view, so a pivot at -left lands on this view's
			// left edge; a target 100 px down in a 1000 px tall menu gets pivot y 400.
			int left = 0;
			int top = 0;
			for (View v = view; v != this && v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				left += v.getLeft();
				top += v.getTop();
			}
			view.setPivotX(-left);
			view.setPivotY(getHeight() / 2f - top);
			if (animate) {
				ViewCompat.animate(view).scaleX(scale).scaleY(scale).translationX(translation)
						.translationZ(elevation).setDuration(ANIMATION_DURATION);
			} else {
				ViewCompat.animate(view).cancel();
				view.setScaleX(scale);
				view.setScaleY(scale);
				view.setTranslationX(translation);
				ViewCompat.setTranslationZ(view, elevation);
			}
		}
		if (!open) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// Checked again when the hide runs, because an open during the delay must
					// leave the menu visible.
					if (!open) {
						backgroundView.setVisibility(View.INVISIBLE);
						menuView.setVisibility(View.INVISIBLE);
					}
				}
			}, animate ? ANIMATION_DURATION : 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed)
			applyState(false);
	}

	/**
	 * While the menu is open, touches right of it belong to the menu (tap or swipe left closes);
	 * while it is closed, a swipe to the right that starts at the left edge opens it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		// A press is taken at once only while the menu is open and the press lies right of the
		// menu's width, so a tap on the shrunken content never reaches it; a press on the menu
		// goes to its children.
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			return open && downX >= menuContainer.getWidth();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY))
				return false;
			return open ? dx < 0
					: downX <= edgeSize && dx > 0 && !disabledSwipeDirections.contains(DIRECTION_LEFT);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only the release acts, and returning true keeps the rest of each gesture here. With the
		// menu open, 300 px wide and a slop of 16, a press at x 500 released at 505 counts as a
		// tap and closes the menu.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (open && (dx < -touchSlop || downX >= menuContainer.getWidth() && Math.abs(dx) <= touchSlop)) {
				close();
			} else if (!open && downX <= edgeSize && dx > touchSlop
					&& !disabledSwipeDirections.contains(DIRECTION_LEFT)) {
				open(DIRECTION_LEFT);
				// The listener hears only swipe openings; open and toggle called from code send
				// nothing.
				if (menuListener != null)
					menuListener.onMenuAction(MenuAction.RefreshMainMenu);
			}
		}
		return true;
	}
}
