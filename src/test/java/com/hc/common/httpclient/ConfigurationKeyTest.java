/*
 * Checks that a ConfigurationKey keeps its URL template until setRestUrlParams fills it, and that
 * its content type defaults to JSON in UTF-8.
 */
package com.hc.common.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConfigurationKeyTest {

	@Test
	void setRestUrlParamsFillsTheUrlTemplateAndTheContentTypeDefaultsToJsonUtf8() {
		ConfigurationKey key = new ConfigurationKey("orders", "http://127.0.0.1/orders/%s/items/%d",
				RequestMethod.GET, false, HttpPostParamType.BODY_JSON);
		assertEquals("http://127.0.0.1/orders/%s/items/%d", key.getUrl());

		// The %s slot takes "a1" and the %d slot takes 5, in that order.
		key.setRestUrlParams("a1", 5);

		assertEquals("http://127.0.0.1/orders/a1/items/5", key.getUrl());
		assertEquals("application/json; charset=UTF-8", key.getContentType().toString());
	}
}
