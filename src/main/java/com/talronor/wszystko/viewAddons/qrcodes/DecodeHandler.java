/*
 * Handles the two decode results by message id and ignores any other id. After a failure it
 * requests another preview frame with a fresh PreviewFrameCallback, so scanning repeats until
 * something decodes. After a success it shows the text in a Toast and passes the text and format
 * to the optional callback.
 */
package com.talronor.wszystko.viewAddons.qrcodes;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talronor.wszystko.R;

public class DecodeHandler extends Handler
{

	private Context context;
	private CameraManager cameraManager;
	private DecodeCallback callback;

	public DecodeHandler( CameraManager cameraManager, Context context, DecodeCallback callback )
	{
		this.cameraManager = cameraManager;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void handleMessage( Message message )
	{

		switch ( message.what )
		{
			case R.id.decode_failed:
				// repeatedly ask for another frame
				cameraManager.requestPreviewFrame( new PreviewFrameCallback( this, cameraManager ) );
				break;
			case R.id.decoded:

				// show decoded content in a Toast
				String decodedData = message.getData().getString( "decoded_data" );
				String decodedFormat = message.getData().getString( "decoded_format" );
				Toast.makeText( context, decodedData, Toast.LENGTH_LONG ).show();

				// A null callback is allowed, and the Toast is shown either way.
				if ( callback != null )
				{
					callback.onDecoded( decodedData, decodedFormat );
				}
				break;
		}
	}
}
