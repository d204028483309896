/*
 * Pins mayBeJSON down as a look at only the first and last characters: matching braces or brackets
 * pass even around invalid content, while null, empty, surrounding whitespace or mismatched pairs
 * fail.
 */
package com.hc.common.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HttpResponsePojoTest {

	@Test
	void mayBeJSONLooksOnlyAtTheOuterBrackets() {
		String[] json = { "{\"a\":1}", "[1,2]", "{not json}" };
		String[] notJson = { null, "", "null", " {\"a\":1}", "{\"a\":1}\n", "[1,2}", "plain" };
		for (String entity : json) {
			assertEquals(true, mayBeJSON(entity), entity);
		}
		for (String entity : notJson) {
			assertEquals(false, mayBeJSON(entity), entity);
		}
	}

	private static boolean mayBeJSON(String entity) {
		HttpResponsePojo pojo = new HttpResponsePojo(200, "OK", null);
		pojo.setStringEntity(entity);
		return pojo.mayBeJSON();
	}
}
