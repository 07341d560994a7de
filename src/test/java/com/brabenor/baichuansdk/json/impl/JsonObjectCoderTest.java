/*
 * Decodes JSON text into nested maps and lists with JsonObjectCoder, encodes them back, quotes
 * strings, and returns null for text that is not a JSON object.
 */
package com.brabenor.baichuansdk.json.impl;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonObjectCoderTest {
	private JsonObjectCoder coder = new JsonObjectCoder();

	@Test
	public void decodesNestedListsAndMapsAndEncodesThemBack() {
		String json = "{\"ListContents\":[{\"AdId\":\"1\",\"RunTime\":3,\"tags\":[\"a\",null]},{}],\"ok\":true}";
		Map<String, ?> map = coder.decode(json, null);
		List<?> ads = (List<?>) map.get("ListContents");
		Map<?, ?> first = (Map<?, ?>) ads.get(0);
		assertEquals("1", first.get("AdId"));
		// A whole number decodes as an Integer, so it equals the boxed 3.
		assertEquals(3, first.get("RunTime"));
		assertEquals(Arrays.asList("a", null), first.get("tags"));
		// An empty object decodes to an empty map equal to a new HashMap.
		assertEquals(new HashMap<>(), ads.get(1));
		assertEquals(true, map.get("ok"));

		// Encoding then decoding gives back an equal map, so nested lists, nulls and booleans
		// survive the round trip.
		assertEquals(map, coder.decode(coder.encode(map, null), null));
		// getJsString wraps the text in quotes and escapes the inner quote with a backslash.
		assertEquals("\"a\\\"b\"", coder.getJsString("a\"b"));
	}

	@Test
	public void malformedTextDecodesToNull() {
		assertNull(coder.decode("no_login", null));
		// A top-level array is valid JSON but not an object, so it decodes to null as well.
		assertNull(coder.decode("[1,2]", null));
	}
}
