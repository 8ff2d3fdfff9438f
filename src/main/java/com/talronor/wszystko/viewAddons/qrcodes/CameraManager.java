/*
 * Wraps one camera for code scanning: the constructor opens it, setCameraDisplayOrientation stores
 * the rotation that the framing and luminance methods read later, and the preview methods start,
 * stop or request single frames. Portrait frames are transposed in place before being cropped to
 * the framing rectangle. After closeCamera or a failed open, startPreview, stopPreview and
 * requestPreviewFrame do nothing and getPreviewFramingRect returns null.
 */
package com.talronor.wszystko.viewAddons.qrcodes;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import com.google.zxing.PlanarYUVLuminanceSource;

public class CameraManager
{

	private int cameraId;
	private int displayOrientation;
	private Camera camera;

	public CameraManager()
	{
		camera = openCamera();
	}

	private static void swap( byte[] vektor, int i, int j )
	{
		byte temp = vektor[ i ];
		vektor[ i ] = vektor[ j ];
		vektor[ j ] = temp;
	}

	private Camera openCamera()
	{

		Camera ret = null;
		// If setting the focus mode throws, the already opened camera is still returned, just
		// without that mode; if opening fails, null is returned.
		try
		{

			cameraId = 0;
			ret = Camera.open();
			Camera.Parameters params = ret.getParameters();
			params.setFocusMode( Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE );
			ret.setParameters( params );

		} catch ( Exception e )
		{
			Log.e( CameraManager.class.getSimpleName(), "Camera error", e );
		}

		return ret;
	}

	public final synchronized Rect calculateFramingRect( int width, int height )
	{

		double proportion = 0.6d;

		// portrait orientations use a lower framing height
		if ( displayOrientation == 90 || displayOrientation == 270 )
		{
			proportion = 0.3d;
		}

		// Width always uses 0.6 and only the height follows proportion: a 1000x2000 canvas gives
		// Rect(200, 400, 800, 1600) at 0 degrees and Rect(200, 700, 800, 1300) at 90.
		int x = ( int ) ( ( ( 1d - 0.6d ) / 2d ) * width );

		int y = ( int ) ( ( ( 1d - proportion ) / 2d ) * height );
		int w = ( int ) ( width * 0.6d );
		int h = ( int ) ( height * proportion );

		Rect proposedRect = new Rect( x, y, x + w, y + h );

		return proposedRect;
	}

	public Camera getCamera()
	{
		return camera;
	}

	public synchronized PlanarYUVLuminanceSource buildLuminanceSource( byte[] data, int width, int height, Rect framing )
	{

		PlanarYUVLuminanceSource buildedSource;

		// At 90 and 270 the transposed buffer is read as height x width, so the frame's top/left and
		// height/width swap roles.
		switch ( displayOrientation )
		{
			// rotateImage overwrites the caller's buffer, moving only the first width*height
			// bytes.
			case 90:
			case 270:
				// rotated data: width x height -> height x width
				rotateImage( data, width, height );
				buildedSource = new PlanarYUVLuminanceSource(data, height, width, framing.top, framing.left, framing.height(), framing.width(), false );
				break;
			default:
				buildedSource = new PlanarYUVLuminanceSource(data, width, height, framing.left, framing.top, framing.width(), framing.height(), false );
		}

		return buildedSource;
	}

	public void setCameraDisplayOrientation( Activity activity )
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo( cameraId, info );

		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch ( rotation )
		{
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}

		int result;
		if ( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT )
		{
			result = ( info.orientation + degrees ) % 360;
			result = ( 360 - result ) % 360;  // compensate the mirror
		} else
		{  // back-facing
			result = ( info.orientation - degrees + 360 ) % 360;
		}

		// The value is only stored, and the preview is told 0, so it steers just the framing and
		// the rotation before decoding; a back camera with sensor orientation 90 on an unrotated
		// display gives (90 - 0 + 360) % 360 = 90.
		displayOrientation = result;
		camera.setDisplayOrientation( 0 );
	}

	public synchronized void requestPreviewFrame( Camera.PreviewCallback previewCallback )
	{

		if ( camera != null )
		{
			// A one-shot callback fires for one frame only, so each further frame needs another
			// call, which DecodeHandler makes after a failed decode.
			camera.setOneShotPreviewCallback( previewCallback );
		}
	}

	// in-place transposition of a sirka x vyska byte matrix by following permutation cycles
	public void rotateImage( byte[] vektor, int sirka, int vyska )
	{

		// With N = sirka * vyska, the byte at index m belongs at (m * vyska) mod (N - 1), and
		// indices 0 and N - 1 stay put. Each i follows that chain down to i or below and swaps
		// that byte in: with sirka 2 and vyska 3, bytes 0..5 end as 0,2,4,1,3,5.
		int i = 0;
		int j;
		do
		{
			j = ( i * vyska ) % ( ( sirka * vyska ) - 1 );
			while ( j > i )
				j = ( j * vyska ) % ( ( sirka * vyska ) - 1 );
			if ( j != i )
				swap( vektor, j, i );
			i++;
		} while ( i <= ( ( sirka * vyska ) - 2 ) );
	}

	public synchronized void startPreview()
	{

		if ( camera != null )
		{
			camera.startPreview();
		}
	}

	public synchronized void stopPreview()
	{

		if ( camera != null )
		{
			camera.stopPreview();
		}
	}

	public synchronized void closeCamera()
	{
		if ( camera != null )
		{
			camera.release();
			// Nulling the field makes isOpen false and turns later preview calls into no-ops.
			camera = null;
		}
	}

	public synchronized boolean isOpen()
	{
		return camera != null;
	}

	public final synchronized Rect getPreviewFramingRect()
	{

		Rect framingRect = null;
		if ( camera != null )
		{
			Camera.Size cameraSize = camera.getParameters().getPreviewSize();
			int previewHeight = cameraSize.height;
			int previewWidth = cameraSize.width;

			double proportion = 0.6d;

			// portrait orientations use a narrower framing width
			if ( displayOrientation == 90 || displayOrientation == 270 )
			{
				proportion = 0.3d;
			}

			// This rectangle is in preview pixels, and portrait narrows its width instead of its
			// height: a 1280x720 preview at 90 degrees gives Rect(448, 144, 832, 576).
			int x = ( int ) ( ( ( 1d - proportion ) / 2d ) * previewWidth );
			int y = ( int ) ( ( ( 1d - 0.6d ) / 2d ) * previewHeight );
			int w = ( int ) ( previewWidth * proportion );
			int h = ( int ) ( previewHeight * 0.6d );

			framingRect = new Rect( x, y, x + w, y + h );
		}

		return framingRect;
	}
}
