/*
 * Keeps the current item plus a pixel offset and turns touch input into moves of that offset.
 * Drags call doScroll directly. A release either flings or justifies, and both run animationStep
 * on the animation clock, which feeds the Scroller's progress into doScroll. Every path ends in
 * justify, whose snap ends in finishScrolling, so scroll listeners see one start and one finish
 * per gesture. Change listeners fire from doScroll and setCurrentItem whenever whole items are
 * passed.
 */
package com.talronor.wszystko.viewAddons.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.talronor.wszystko.viewAddons.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A non-cyclic wheel of adapter items, scrolled by dragging and flinging along one axis and
 * snapping to an item when it settles. Subclasses give the axis, the item size and the drawing;
 * WheelVerticalView is the one to put in layouts.
 */
public abstract class AbstractWheel extends View {

    private static final int SNAP_DURATION = 200;

    protected AbstractWheelTextAdapter viewAdapter;
    protected int currentItem;
    /**
     * Pixels the items are moved from the rest position of currentItem; positive brings the earlier
     * items into view. Always less than one item size.
     */
    protected int scrollingOffset;

    private final List<OnWheelChangedListener> changeListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollListeners = new ArrayList<OnWheelScrollListener>();

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Obtained on the first event of a gesture and recycled on release or cancel.
     */
    private VelocityTracker velocityTracker;
    /**
     * True from the first move past the touch slop until finishScrolling; while true, moves scroll
     * without the slop check.
     */
    private boolean scrollingPerformed;
    /**
     * Tells animationStep whether the running animation is the final snap, which then finishes, or
     * a fling, which then snaps.
     */
    private boolean justifying;
    private float lastTouchedPosition;
    /**
     * Scroller position already applied: the scroller reports positions counted from 0, so each
     * step applies only the difference.
     */
    private int lastScrollerPosition;

    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            boolean running = scroller.computeScrollOffset();
            int position = scroller.getCurrY();
            int delta = position - lastScrollerPosition;
            lastScrollerPosition = position;
            if (delta != 0) {
                doScroll(delta);
            }
            // A fling stops early once it pins against the first or last item, where doScroll has
            // cleared the offset. Otherwise it would keep running with nothing left to move.
            boolean atEnd = delta != 0 && scrollingOffset == 0 && (currentItem == 0 || currentItem == getItemsCount() - 1);
            if (running && !atEnd) {
                postOnAnimation(this);
            } else if (!justifying) {
                scroller.forceFinished(true);
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /** Size in pixels of one item along the scrolling axis. */
    protected abstract int getItemDimension();

    /** Position of the event along the scrolling axis. */
    protected abstract float getMotionEventPosition(MotionEvent event);

    /** Velocity along the scrolling axis, already computed by the tracker. */
    protected abstract float getVelocity(VelocityTracker tracker);

    /** Called after a new adapter is set. */
    protected void onAdapterChanged() {
    }

    /**
     * The offset is cleared because it was measured in the old items' size, while currentItem is
     * kept. requestLayout follows because the measured size depends on the items.
     */
    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        scrollingOffset = 0;
        onAdapterChanged();
        requestLayout();
        invalidate();
    }

    protected int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Shows the item at index (kept within the items) without animation and tells the change
     * listeners when it differs from the current one.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // For example, with 10 items, index 12 becomes 9 and -3 becomes 0. Any partial offset is
        // dropped, so the item sits exactly in place.
        index = Math.max(0, Math.min(count - 1, index));
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangeListeners(old, index);
        }
        invalidate();
    }

    public void addChangeListener(OnWheelChangedListener listener) {
        changeListeners.add(listener);
    }

    public void addScrollListener(OnWheelScrollListener listener) {
        scrollListeners.add(listener);
    }

    protected void notifyChangeListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changeListeners) {
            listener.onWheelChanged(this, oldValue, newValue);
        }
    }

    /**
     * Moves the items by delta pixels, passing whole items to currentItem; stops at the first and
     * the last item.
     */
    protected void doScroll(int delta) {
        int count = getItemsCount();
        int itemSize = getItemDimension();
        if (count == 0 || itemSize <= 0) {
            return;
        }
        scrollingOffset += delta;
        // Integer division truncates toward zero, so only whole items are passed. Example: with
        // item size 50, item 5, offset 0 and delta 70, the offset becomes 70, the position 4, and
        // then the offset 20.
        int position = Math.max(0, Math.min(count - 1, currentItem - scrollingOffset / itemSize));
        scrollingOffset -= (currentItem - position) * itemSize;
        // At the first item there is nothing earlier to show, and at the last item nothing later,
        // so the offset is pinned to 0 there.
        if ((position == 0 && scrollingOffset > 0) || (position == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
        }
        if (position != currentItem) {
            int old = currentItem;
            currentItem = position;
            notifyChangeListeners(old, position);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float position = getMotionEventPosition(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running fling or snap, so the finger takes over from where the
                // items are.
                scroller.forceFinished(true);
                removeCallbacks(animationStep);
                lastTouchedPosition = position;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrollingPerformed) {
                    if (Math.abs(position - lastTouchedPosition) < touchSlop) {
                        break;
                    }
                    startScrolling();
                    // Measuring restarts here, so the slop distance itself is not applied as a
                    // scroll.
                    lastTouchedPosition = position;
                    break;
                }
                int delta = (int) (position - lastTouchedPosition);
                // Adding the truncated delta, rather than taking the position, keeps the
                // remainder. Moving from 10.0 to 13.7 scrolls 3 and leaves 13.0, so a following
                // 14.2 scrolls 1.
                lastTouchedPosition += delta;
                doScroll(delta);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) getVelocity(velocityTracker);
                velocityTracker.recycle();
                velocityTracker = null;
                // A touch that never passed the slop started no scrolling and is ignored.
                if (scrollingPerformed) {
                    if (Math.abs(velocity) > minFlingVelocity) {
                        fling(velocity);
                    } else {
                        justify();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startScrolling() {
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        scrollingPerformed = false;
        justifying = false;
        for (OnWheelScrollListener listener : scrollListeners) {
            listener.onScrollingFinished(this);
        }
    }

    private void fling(int velocity) {
        justifying = false;
        lastScrollerPosition = 0;
        // The scroller starts at 0 on its y axis whatever the subclass's axis. Its bounds are
        // practically unlimited because doScroll and the early stop in animationStep keep the
        // edges.
        scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
        postOnAnimation(animationStep);
    }

    /** Scrolls to the nearest whole item, then reports the end of the scrolling. */
    private void justify() {
        int itemSize = getItemDimension();
        // Snaps to whichever whole item is nearer. With item size 50, an offset of 30 gives a
        // distance of 20 and ends at offset 50, which doScroll turns into the previous item. An
        // offset of 20 gives -20, back to this item.
        int distance = -scrollingOffset;
        if (scrollingOffset > itemSize / 2) {
            distance = itemSize - scrollingOffset;
        } else if (scrollingOffset < -itemSize / 2) {
            distance = -itemSize - scrollingOffset;
        }
        // Set before the snap starts so that animationStep ends it with finishScrolling instead of
        // snapping again.
        justifying = true;
        if (distance == 0) {
            finishScrolling();
            return;
        }
        lastScrollerPosition = 0;
        scroller.startScroll(0, 0, 0, distance, SNAP_DURATION);
        postOnAnimation(animationStep);
    }
}
