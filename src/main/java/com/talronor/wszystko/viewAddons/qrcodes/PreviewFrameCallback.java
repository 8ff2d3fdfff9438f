/*
 * Takes one preview frame and passes its bytes and the preview size to a new DecodeTask, so
 * decoding runs off the camera callback.
 */
package com.talronor.wszystko.viewAddons.qrcodes;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.google.zxing.MultiFormatReader;

public class PreviewFrameCallback implements Camera.PreviewCallback
{

	final static String logTag = PreviewFrameCallback.class.getSimpleName();
	final MultiFormatReader decoder;
	Handler handler;
	CameraManager cameraManager;

	public PreviewFrameCallback( Handler decodeHandler, CameraManager cameraManager )
	{
		decoder = new MultiFormatReader();
		this.handler = decodeHandler;
		this.cameraManager = cameraManager;
	}

	@Override
	public void onPreviewFrame( byte[] data, Camera camera )
	{
		try
		{
			Camera.Size previewSize = camera.getParameters().getPreviewSize();

			// From Honeycomb on, plain execute runs tasks one after another, so the thread pool
			// executor is named here.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			{
				new DecodeTask( this, previewSize.width, previewSize.height ).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						data );
			} else
			{
				new DecodeTask(this, previewSize.width, previewSize.height ).execute( data );
			}

		} catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
}
