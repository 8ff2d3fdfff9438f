package com.talronor.wszystko.viewAddons.qrcodes;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback
{

	private static final String logTag = CameraPreviewView.class.getSimpleName();
	private CameraManager cameraManager;
	private SurfaceHolder surfaceHolder;

	public CameraPreviewView( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.

		surfaceHolder = getHolder();
		surfaceHolder.addCallback( this );
		// Push buffers are needed for camera preview surfaces on older Android versions. Newer
		// versions ignore this setting.
		surfaceHolder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
	}

	public void setCameraManager( CameraManager cameraManager )
	{
		this.cameraManager = cameraManager;
	}

	/**
	 * A size or format change restarts the preview on the changed surface.
	 */
	@Override
	public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
	{
		// Returns early when the holder has no surface.
		if ( surfaceHolder.getSurface() == null )
		{
			return;
		}

		// stop preview before making changes
		try
		{
			// Errors from stopping are swallowed so the restart below still runs.
			cameraManager.stopPreview();
		} catch ( Exception e )
		{
		}

		// start preview again
		try
		{
			cameraManager.setCameraDisplayOrientation( ( Activity ) getContext() );
			cameraManager.getCamera().setPreviewDisplay( surfaceHolder );
			cameraManager.startPreview();
		} catch ( Exception e )
		{
			Log.d( logTag, "Error starting camera preview: " + e.getMessage() );
		}
	}

	@Override
	public void surfaceCreated( SurfaceHolder holder )
	{
		// Needs setCameraManager to run before the surface exists, and the view must be hosted in
		// an Activity for the cast. Any failure is only logged.
		try
		{
			cameraManager.setCameraDisplayOrientation( ( Activity ) getContext() );
			cameraManager.getCamera().setPreviewDisplay( holder );
			cameraManager.startPreview();
		} catch ( Exception e )
		{
			Log.d( logTag, "Error setting camera preview: " + e.getMessage() );
		}
	}

	/**
	 * The preview stops with its surface; surfaceCreated starts it again. The activity's onPause
	 * may already have closed the camera, and then this does nothing.
	 */
	@Override
	public void surfaceDestroyed( SurfaceHolder holder )
	{
		cameraManager.stopPreview();
	}

}
