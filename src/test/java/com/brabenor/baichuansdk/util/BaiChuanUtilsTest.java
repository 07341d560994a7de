/*
 * Pins down three BaiChuanUtils helpers on a Robolectric application: when an ad end time still
 * allows showing, what counts as an empty response, and that the device id stays the same between
 * calls.
 */
package com.brabenor.baichuansdk.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaiChuanUtilsTest {
	private BaiChuanUtils utils = BaiChuanUtils.getBaiChuanUtils(RuntimeEnvironment.getApplication());

	@Test
	public void anAdIsShownUntilItsEndTime() {
		// An empty end time never expires. Text that does not parse, such as "tomorrow", is
		// treated as already past.
		assertTrue(utils.isLimitTime(""));
		assertTrue(utils.isLimitTime("2099-12-31 23:59:59"));
		assertFalse(utils.isLimitTime("2013-01-01 00:00:00"));
		assertFalse(utils.isLimitTime("tomorrow"));
	}

	@Test
	public void onlyAnEmptyResponseHasNoContent() {
		assertTrue(utils.isEmpty(null));
		// Text made only of whitespace counts as empty.
		assertTrue(utils.isEmpty(" "));
		assertFalse(utils.isEmpty("{}"));
	}

	@Test
	public void theDeviceIdStaysTheSame() {
		String id = utils.getDeviceId(RuntimeEnvironment.getApplication());
		assertFalse(id.isEmpty());
		assertEquals(id, utils.getDeviceId(RuntimeEnvironment.getApplication()));
	}
}
