/*
 * Draws a translucent rectangle over the camera preview to mark where a code should be held, once
 * a CameraManager has been set.
 */
package com.talronor.wszystko.viewAddons.qrcodes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class BoundingView extends View
{

	private CameraManager cameraManager;

	public BoundingView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );

		if ( cameraManager != null )
		{
			Paint maskPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
			maskPaint.setARGB( 110, 110, 110, 50 );
			// The rectangle is sized from the canvas, not the camera preview, so it matches this
			// view; with no manager set, nothing is drawn.
			Rect frame = cameraManager.calculateFramingRect( canvas.getWidth(), canvas.getHeight() );
			canvas.drawRect( frame, maskPaint );
		}
	}

	public void setCameraManager( CameraManager cameraManager )
	{
		this.cameraManager = cameraManager;
		// Redraws at once so the rectangle appears as soon as the manager is set.
		invalidate();
	}
}
