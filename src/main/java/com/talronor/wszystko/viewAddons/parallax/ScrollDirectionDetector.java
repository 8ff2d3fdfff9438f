/*
 * Acts as the list's scroll listener, passing each raw event on to ParallaxListView.scrollListener
 * when one is set. While onDetectScrollListener is set, it also turns successive onScroll calls
 * into scroll-up or scroll-down callbacks. The direction comes from comparing the first visible
 * position and its child's top with the values kept from the previous call. Because of this, the
 * detector holds per-list state and must see the events in order.
 */
package com.talronor.wszystko.viewAddons.parallax;

import android.view.View;
import android.widget.AbsListView;

/** Forwards scroll events to the list view's scroll listener and reports the scroll direction. */
class ScrollDirectionDetector implements AbsListView.OnScrollListener
{

	/**
	 * Position and pixel offset of the first visible row at the previous event. Both start at 0.
	 */
	private int lastFirstVisible;
	private int lastTop;
	final ParallaxListView listView;

	ScrollDirectionDetector( final ParallaxListView listView )
	{
		this.listView = listView;
	}

	/**
	 * The stored state is compared before it is overwritten. Updating it first would make every
	 * comparison see equal values and report nothing.
	 */
	private void dispatchScroll( AbsListView view, int firstVisible )
	{
		int top = 0;
		// An empty list has no child, so top stays 0.
		View firstChild = view.getChildAt( 0 );
		if ( firstChild != null )
		{
			top = firstChild.getTop();
		}

		// The first row is unchanged, so the pixel offset decides. A larger top means the content
		// moved down, which is reported as scroll up. An equal top reports nothing.
		if ( firstVisible == lastFirstVisible )
		{
			// Example: with row 3 first both times, a lastTop of -40 and a top of -25, top >
			// lastTop holds and onScrollUp fires.
			if ( top > lastTop )
			{
				listView.onDetectScrollListener.onScrollUp();
			} else if ( top < lastTop )
			{
				listView.onDetectScrollListener.onScrollDown();
			}

		} else
		{
			// The first row changed, so the index alone decides the direction.
			if ( firstVisible < lastFirstVisible )
			{
				listView.onDetectScrollListener.onScrollUp();
			} else
			{
				listView.onDetectScrollListener.onScrollDown();
			}
		}

		lastTop = top;
		lastFirstVisible = firstVisible;
	}

	@Override
	public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
	{
		if ( listView.scrollListener != null )
		{
			listView.scrollListener.onScroll( view, firstVisibleItem, visibleItemCount, totalItemCount );
		}

		// Tracking runs only while a detect listener is set. Without one, lastTop and
		// lastFirstVisible are not updated.
		if ( listView.onDetectScrollListener != null )
		{
			dispatchScroll( view, firstVisibleItem );
		}
	}

	@Override
	public void onScrollStateChanged( AbsListView view, int scrollState )
	{

		if ( listView.scrollListener != null )
		{
			listView.scrollListener.onScrollStateChanged( view, scrollState );
		}
	}
}
