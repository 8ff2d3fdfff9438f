/*
 * Runs off the main thread once per preview frame, so each execute call carries one frame's bytes
 * in params[0], and width and height must be that frame's size for the luminance crop. The camera
 * manager and decoder are reached through the callback. The result goes back only as a message to
 * the callback's handler.
 */
package com.talronor.wszystko.viewAddons.qrcodes;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import com.talronor.wszystko.R;

/**
 * Decodes one preview frame in the background: the framing part of the frame goes through the
 * callback's reader, and the decode handler gets R.id.decoded with the text and format name, or
 * R.id.decode_failed (it then asks for the next frame).
 */
class DecodeTask extends AsyncTask<byte[], Void, Void> {
	final PreviewFrameCallback callback;
	final int width;
	final int height;

	DecodeTask(PreviewFrameCallback callback, int width, int height) {
		this.callback = callback;
		this.width = width;
		this.height = height;
	}

	@Override
	protected Void doInBackground(byte[]... params) {
		Result result = null;
		// Null while no framing rectangle is known; the frame is then skipped and reported as a
		// failure.
		Rect framingRect = callback.cameraManager.getPreviewFramingRect();
		if (framingRect != null) {
			PlanarYUVLuminanceSource source = callback.cameraManager.buildLuminanceSource(params[0], width, height, framingRect);
			try {
				result = callback.decoder.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				// no code in this frame
			} finally {
				// Reset after every attempt, found or not, before the next frame is tried.
				callback.decoder.reset();
			}
		}

		Message message;
		if (result != null) {
			message = Message.obtain(callback.handler, R.id.decoded);
			Bundle bundle = new Bundle();
			// The receiving handler must read these same two keys.
			bundle.putString("decoded_data", result.getText());
			bundle.putString("decoded_format", result.getBarcodeFormat().toString());
			message.setData(bundle);
		} else {
			message = Message.obtain(callback.handler, R.id.decode_failed);
		}
		message.sendToTarget();
		return null;
	}
}
