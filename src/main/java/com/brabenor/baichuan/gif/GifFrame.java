package com.brabenor.baichuan.gif;

import android.graphics.Bitmap;

public class GifFrame {
	public GifFrame(Bitmap im, int del) {
		image = im;
		delay = del;
		nextFrame = null;
	}
	public Bitmap image;
	public int delay;
	public GifFrame nextFrame;
	

}
