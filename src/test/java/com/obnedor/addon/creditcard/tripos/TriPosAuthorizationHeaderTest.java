package com.obnedor.addon.creditcard.tripos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The triPOS authorization header: the derived key is the request date keyed with the nonce and
 * the developer secret, and it keys the signature.
 */
class TriPosAuthorizationHeaderTest {

	@Test
	void theDerivedKeyIsTheRequestDateKeyedWithNonceAndSecret() {
		TriPosAuthorizationHeader header = new TriPosAuthorizationHeader("devkey", "devsecret");
		header.createAuthHeader(null, URI.create("http://localhost:8080/api/v1/sale"), "{}", "POST", "1.0",
				TriPosAuthorizationHeader.Algorithm.TP_HMAC_SHA1);

		Map<String, String> fields = new HashMap<String, String>();
		for (String field : header.toString().split(", "))
			fields.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
		String date = fields.get("RequestDate");
		String canRequest = "POST\n/api/v1/sale\n\n\n\n" + header.hashAlgorithm("{}", "SHA1");
		String stringToSign = "TP-HMAC-SHA1\n" + date + "\ndevkey\n" + header.hashAlgorithm(canRequest, "SHA1");
		String key = header.keyHashAlgorithm(date, fields.get("Nonce") + "devsecret", "HmacSHA1");
		assertEquals(header.keyHashAlgorithm(stringToSign, key, "HmacSHA1"), fields.get("Signature"));
	}
}
