/*
 * Callbacks for a coordinates request: a start signal, then a list of points.
 */
package com.talronor.wszystko.net.task;

import java.util.List;

public interface CoordinatesListener {

	public void onRequestStart();
	public void onResult(List points);
	
}
