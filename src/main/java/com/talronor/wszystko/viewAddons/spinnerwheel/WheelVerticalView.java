/*
 * Supplies the vertical axis, the item height and the drawing for the wheel. Items are real views
 * with no parent: prepareItem binds them through the adapter, measures them and keeps one per row
 * slot. onDraw lays each out at the origin and draws it through a translated canvas. The item
 * height is measured once from the current item and cached until the adapter changes.
 */
package com.talronor.wszystko.viewAddons.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel: the current item in the middle between two lines, neighbours above and below.
 * Only the items inside the view are bound and drawn, reusing one item view per row.
 */
public class WheelVerticalView extends AbstractWheel {

    private static final int VISIBLE_ITEMS = 3;

    /**
     * Row slots, counted from the first item drawn; onMeasure also uses slots 0 and 1 as scratch.
     */
    private final List<View> itemViews = new ArrayList<View>();
    private final Paint dividerPaint = new Paint();
    /**
     * 0 until measured.
     */
    private int itemHeight;

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dividerPaint.setColor(0xFF999999);
        dividerPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onAdapterChanged() {
        // The old views come from the old adapter's layout and the height may differ, so both are
        // dropped.
        itemViews.clear();
        itemHeight = 0;
    }

    /** Binds item index into the reused view of row slot and measures it. */
    private View prepareItem(int slot, int index, int widthSpec, int heightSpec) {
        // Callers pass only indices within the items, because getItem returns null outside them.
        View view = viewAdapter.getItem(index, slot < itemViews.size() ? itemViews.get(slot) : null, null);
        // The item has no parent; a TextView needs layout params once its text changes after layout.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (slot < itemViews.size()) {
            itemViews.set(slot, view);
        } else {
            itemViews.add(view);
        }
        view.measure(widthSpec, heightSpec);
        return view;
    }

    @Override
    protected int getItemDimension() {
        if (itemHeight == 0 && getItemsCount() > 0) {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            itemHeight = prepareItem(0, currentItem, unspecified, unspecified).getMeasuredHeight();
        }
        return itemHeight;
    }

    @Override
    protected float getMotionEventPosition(MotionEvent event) {
        return event.getY();
    }

    @Override
    protected float getVelocity(VelocityTracker tracker) {
        return tracker.getYVelocity();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int count = getItemsCount();
        if (count > 0) {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // The width is the wider of the first and last item, for example 1 and 100 in a
            // numeric range; the items in between are not measured.
            width = Math.max(prepareItem(0, 0, unspecified, unspecified).getMeasuredWidth(),
                    prepareItem(1, count - 1, unspecified, unspecified).getMeasuredWidth());
        }
        // The height asks for three rows: the current item and one neighbour on each side.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(getItemDimension() * VISIBLE_ITEMS, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int itemSize = getItemDimension();
        if (count == 0 || itemSize == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int centreTop = (height - itemSize) / 2;
        int currentTop = centreTop + scrollingOffset;
        // Worked case: height 150, item 50 and offset 20 give a centre top of 50 and a current top
        // of 70. First is then current-2, drawn from -30, and last is current+1, drawn from 120
        // and partly below. The extra -1 covers the row above that truncation would miss.
        int first = Math.max(0, currentItem - currentTop / itemSize - 1);
        int last = Math.min(count - 1, currentItem + (height - currentTop) / itemSize);
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
        for (int index = first; index <= last; index++) {
            // Slots follow screen rows, so as the wheel scrolls, a row's view is rebound to a new
            // item instead of being inflated again.
            View item = prepareItem(index - first, index, widthSpec, heightSpec);
            item.layout(0, 0, width, itemSize);
            canvas.save();
            canvas.translate(0, currentTop + (index - currentItem) * itemSize);
            item.draw(canvas);
            canvas.restore();
        }
        // Drawn after the items so the lines stay on top, each one density-scaled pixel thick.
        canvas.drawLine(0, centreTop, width, centreTop, dividerPaint);
        canvas.drawLine(0, centreTop + itemSize, width, centreTop + itemSize, dividerPaint);
    }
}
