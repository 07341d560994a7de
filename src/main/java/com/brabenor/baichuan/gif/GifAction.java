/*
 * Callback contract reporting whether parsing succeeded and which frame index it reached.
 */
package com.brabenor.baichuan.gif;

public interface GifAction {
	public void parseOk(boolean parseStatus, int frameIndex);
}
