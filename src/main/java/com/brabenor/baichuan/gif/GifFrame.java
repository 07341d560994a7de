/*
 * Holds one decoded frame bitmap with its delay and a link to the next frame.
 */
package com.brabenor.baichuan.gif;

import android.graphics.Bitmap;

public class GifFrame {
	public GifFrame(Bitmap image, int delay) {
		this.image = image;
		this.delay = delay;
		nextFrame = null;
	}
	public Bitmap image;
	public int delay;
	public GifFrame nextFrame;
	

}
