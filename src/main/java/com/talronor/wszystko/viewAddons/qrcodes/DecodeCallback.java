/*
 * Receives the text and format name of a decoded code.
 */
package com.talronor.wszystko.viewAddons.qrcodes;

public interface DecodeCallback
{

	public void onDecoded( String decodedData, String decodedFormat );
}
