/*
 * Builds a signed authorization header value for an HTTP request. createAuthHeader joins the
 * method, trimmed path, re-encoded query, selected headers and a body digest into one
 * newline-separated canonical request and hashes it. It then signs a string of algorithm name, UTC
 * date, developer key and that hash with an HMAC whose key is itself an HMAC of the date under a
 * fresh nonce plus the developer secret. Results are kept in fields that toString prints, so
 * createAuthHeader must run before toString. The query helpers share the authHeaderKeyValue list,
 * which fillFromString appends to and returns.
 */
package com.obnedor.addon.creditcard.tripos;

import com.intuit.dms.framework.logging.Logger;

import java.net.URI;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class to generate the authorization header.
 */
public class TriPosAuthorizationHeader {
	//Domain attributes
	private final String VALID_URL_CHAR_RFC1738 = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.";
	/**
	 * Seven fractional digits: SimpleDateFormat zero-pads the millisecond count to that width, so
	 * 789 ms prints as 0000789, and X with the UTC zone prints Z.
	 */
	private final String ISO8601_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSX";
	/**
	 * A header name that starts with this text after lowercasing and trimming is left out of both
	 * the signed-name list and the canonical header lines.
	 */
	private final String PARAM_NAME_SUFFIX = "tp-";
	/**
	 * Reassigned by getCanonicalQueryString to the list fillFromString returns, which is this same
	 * list after its pairs are appended.
	 */
	private List<AuthHeaderKeyValue> authHeaderKeyValue = new ArrayList<AuthHeaderKeyValue>();
	
	//Authorization Header attributes
	private String version;
	private String algorithm;
	private String credential;
	private String signedHeaders;
	private String nonce;
	private String signature;
	private String requestDate;

	//Developer Identification attributes
	private String devKey;
	private String devSecret;

	private static final Logger LOGGER = Logger.getLogger(TriPosConfiguration.class.getName());
	
	/**
	 * A null or empty key or secret is replaced by a random UUID string; the credential printed in
	 * the header is always the resulting key.
	 */
	public TriPosAuthorizationHeader(String developerKey, String developerSecret) {
		this.devKey = (developerKey != null && !developerKey.isEmpty()) ? developerKey : generateUUID();
		this.devSecret = (developerSecret != null && !developerSecret.isEmpty()) ? developerSecret : generateUUID();
		this.credential = devKey;
	}
	
	public TriPosAuthorizationHeader(final Map<String, List<String>> headerKeyValues, URI uri, String data, 
			String method, String version, Algorithm algorithm, 
			String developerKey, String developerSecret) {
		// Key and secret must be set first, because createAuthHeader signs with them.
		this(developerKey, developerSecret);
		createAuthHeader(headerKeyValues, uri, data, method, version, algorithm);
	}

	public void createAuthHeader(final Map<String, List<String>> headerKeyValues, URI uri, String data, String method, 
			String version, Algorithm algorithm) {
		// The body is replaced by its hex digest; a null or empty body gives "" because
		// hashAlgorithm returns early, leaving the last canonical line empty.
		data = hashAlgorithm(data, algorithm.hashAlgorithm);

		String canSignedHeaders = getCanonicalSignedHeaders(headerKeyValues);
		// With no signable names the header block is "" and getCanonicalHeaders is not called,
		// which also covers a null map.
		String canHeaders = canSignedHeaders.isEmpty() ? "" : getCanonicalHeaders(canSignedHeaders, headerKeyValues);
		String canQuery = getCanonicalQueryString(uri);
		String canUri = getCanonicalUri(uri);

		// Six lines in fixed order; any change to the order, separators or content of a part
		// changes the hash and so the signature.
		String canRequest = String.format("%s\n%s\n%s\n%s\n%s\n%s", method, canUri, canQuery, canHeaders, canSignedHeaders, data);

		String hashedCanRequest = hashAlgorithm(canRequest, algorithm.hashAlgorithm);

		this.version = version;
		this.algorithm = algorithm.name;
		// Date and nonce are regenerated on every call, so two calls with identical input produce
		// different signatures.
		this.requestDate = getUTCDate();
		this.nonce = generateUUID();

		// The date string is the message and nonce + secret the key; the hex text of this HMAC
		// then becomes the key for the final signature.
		String keySignature = keyHashAlgorithm(requestDate, encodeUTF8(nonce + devSecret), algorithm.keyHashAlgorithm);
		String stringToSign = String.format("%s\n%s\n%s\n%s", this.algorithm, requestDate, devKey, hashedCanRequest); 

		this.signedHeaders = canSignedHeaders;
		this.signature = keyHashAlgorithm(encodeUTF8(stringToSign), encodeUTF8(keySignature), algorithm.keyHashAlgorithm);
	}

	/**
	 * Fields not yet set by createAuthHeader print as null.
	 */
	@Override
	public String toString() {
		StringBuilder toString = new StringBuilder();
		toString.append("Version=").append(version).append(", ")
		.append("Algorithm=").append(algorithm).append(", ")
		.append("Credential=").append(credential).append(", ")
		.append("SignedHeaders=").append(signedHeaders).append(", ")
		.append("Nonce=").append(nonce).append(", ")
		.append("RequestDate=").append(requestDate).append(", ")
		.append("Signature=").append(signature);

		return toString.toString();
	}
	
	/**
	 * Carries only version and credential, with no date, nonce or signature.
	 */
	public String getTestModeAuth(){
		StringBuilder auth = new StringBuilder();
		auth.append("Version=").append(version).append(", ")
		.append("Credential=").append(credential);
		return auth.toString();
	}

	/**
	 * Sorted, lowercased, trimmed names joined by ';' with no trailing ';'. Example: keys "Host",
	 * " Content-Type" and "tp-x" give "content-type;host"; a null map or no eligible name gives
	 * "".
	 */
	private String getCanonicalSignedHeaders(Map<String, List<String>> header) {
		StringBuilder canSignedHeaders = new StringBuilder();
		TreeSet<String> keySet = new TreeSet<String>();

		if (header == null) {
			return "";
		}

		Set<String> headerKeys = header.keySet();
		for (String key : headerKeys) {
			if (key != null) {
				key = key.toLowerCase().trim();
				if (!key.startsWith(PARAM_NAME_SUFFIX) && !keySet.contains(key)) {
					keySet.add(key);
				}
			}
		}

		Iterator<String> i = keySet.iterator();
		while (i.hasNext()) {
			canSignedHeaders.append(i.next()).append(";");
		}

		String signedHeaders = canSignedHeaders.toString().isEmpty() ? "" : canSignedHeaders.substring(0, canSignedHeaders.length() - 1);
		return signedHeaders;
	}
	
	/**
	 * Emits "name:value" lines in the order of canSignedHeaders; several values, including those
	 * under keys that differ only in case, are joined with ", ". Example: Host=[a], Accept=[x, y]
	 * gives "accept:x, y" then "host:a".
	 */
	private String getCanonicalHeaders(String canSignedHeaders, Map<String, List<String>> header) {		
		StringBuilder canHeaders = new StringBuilder();
		HashMap<String, String> headerValues = new HashMap<String, String>();

		Set<String> headerKeys = header.keySet();
		for (String key : headerKeys) {
			if (key != null && !key.toLowerCase().trim().startsWith(PARAM_NAME_SUFFIX)) {
				List<String> values = header.get(key);
				for (String value : values) {
					// A raw newline would break the one-line-per-header layout of the canonical
					// request.
					value = value.replace("\n", " ");
					if(headerValues.containsKey(key.toLowerCase())){
						String newValue = headerValues.get(key.toLowerCase());
						newValue = newValue+", "+value;
						headerValues.put(key.toLowerCase(), newValue);
					} else {
						headerValues.put(key.toLowerCase(), value);
					}
				}
			}
		}
		
		String[] canSigHeaderKeys = canSignedHeaders.split(";");
		for (String hdrKey : canSigHeaderKeys) {
			if(headerValues.containsKey(hdrKey)){
				String v = headerValues.get(hdrKey.toLowerCase());
				canHeaders.append(hdrKey).append(":").append(v).append("\n");
			}
		}
		
		// The final newline is dropped because the format string in createAuthHeader adds its own
		// separator after this block.
		String headers = canHeaders.toString();
		if (canHeaders.toString().endsWith("\n")) {
			headers = canHeaders.toString().substring(0, canHeaders.length() - 1);
		}

		return headers;
	}
	
	/**
	 * Rebuilds the query as key=value pairs joined by '&', percent-encoding the value but not the
	 * key and skipping pairs whose value is null. URI.getQuery returns decoded text, so "a=b%20c"
	 * is read as "b c" and encoded back to "b%20c".
	 */
	private String getCanonicalQueryString(URI uri) {
		String query = uri.getQuery();
		String canQuery = "";

		if (query != null && !query.isEmpty()) {
			if (query.length() > 0 && query.startsWith("?")) {
				query = query.substring(1);
			}
			authHeaderKeyValue = fillFromString(query, true);
			if (!authHeaderKeyValue.isEmpty()) {
				StringBuilder data = new StringBuilder(512);

				Iterator<AuthHeaderKeyValue> i = authHeaderKeyValue.iterator();
				AuthHeaderKeyValue keyValue = null;
				while (i.hasNext()) {
					keyValue = i.next();
					if (keyValue.getValue() != null) {
						String value =  encodeURL(keyValue.getValue(), false);
						data.append(keyValue.getKey()).append("=").append(value).append("&");
					}
				}
				canQuery = data.toString();
				if (!data.toString().isEmpty()) {
					canQuery = data.substring(0, data.length() - 1);
				}
			}

		}

		return canQuery;
	}

	/**
	 * Splits on '&'; each segment splits at its first '=', and a segment without '=' gets a null
	 * key with the whole segment as value. Example: "a=1=2&b" gives (a, "1=2") and (null, "b"). A
	 * trailing '&' adds one extra pair (null, "").
	 */
	private List<AuthHeaderKeyValue> fillFromString(String query, boolean urlEncoded) {
		String key = null, value = null;
		int startIndex, equalsIndex, queryLength;

		queryLength = (query != null) ? query.length() : 0;

		for (int i = 0; i < queryLength; i++) {
			startIndex = i;
			equalsIndex = -1;
			while (i < queryLength) {
				char ch = query.charAt(i);
				if (ch == '=') {
					if (equalsIndex < 0) {
						equalsIndex = i;
					}
				} else if (ch == '&') {
					break;
				}
				i++;
			}

			// split the pair at the first '='
			key = value = null;
			if (equalsIndex >= 0) {
				key = query.substring(startIndex, equalsIndex);
				value = query.substring(equalsIndex + 1, i);
			} else {
				value = query.substring(startIndex, i);
			}

			if (urlEncoded) {
				addAuthHeaderKeyValue(key, value);
			} else {
				addAuthHeaderKeyValue(key, value);

			}

			if (i == queryLength - 1) {
				if (query.charAt(i) == '&') {
					addAuthHeaderKeyValue(null, "");
				}
			}
		}

		return authHeaderKeyValue;
	}
	
	/**
	 * Percent-encodes every UTF-8 byte outside letters, digits and "-_." (plus "/" and ":" when
	 * path is true), with lowercase hex. Bytes of multi-byte characters are negative and never
	 * match the set, so "é" (C3 A9) becomes %c3%a9 and a space becomes %20.
	 */
	private String encodeURL(final String data, boolean path) {
		StringBuilder encoded = new StringBuilder(data.length() * 2);
		final String validUrlCharacters = VALID_URL_CHAR_RFC1738;
		String unreservedChars = validUrlCharacters + (path ? "/:" : "");
		byte[] dataBytes = data.getBytes(Charset.forName("UTF-8"));
		String hex;

		for (byte theByte : dataBytes) {
			if (unreservedChars.indexOf(theByte) != -1) {
				encoded.append((char) theByte);
			} else {
				hex = Integer.toHexString(0xFF & theByte);
				encoded.append("%").append(hex);
			}
		}
		
		return encoded.toString();
	}
	
	/**
	 * Keeps the path from the first "/api/", or failing that the first "/v1/", dropping one
	 * trailing '/'. Example: "/svc/api/v1/sale/" gives "/api/v1/sale". If neither occurs, indexOf
	 * returns -1 and substring(-1) throws StringIndexOutOfBoundsException.
	 */
	private String getCanonicalUri(URI target) {
		StringBuilder result = new StringBuilder();
		String url = target.getPath();
		
		//Start over /api
		int isTransactionRequest = url.indexOf("/api/");
		int indx = isTransactionRequest < 0 ? url.indexOf("/v1/") : isTransactionRequest;
		String bucket = url.substring(indx);
		if (bucket != null && !bucket.isEmpty()) {
			if (!bucket.startsWith("/")) {
				bucket = "/" + bucket;
			}
			if (bucket.endsWith("/")) {
				bucket = bucket.substring(0, bucket.length() - 1);
			}
			result.append(bucket);
		}
		
		return result.toString();
	}

	/**
	 * Digests the UTF-8 bytes, giving 40 hex characters for SHA1 and 32 for MD5. An unknown
	 * algorithm name is logged and yields "".
	 */
	public String hashAlgorithm(String data, String alghorithm) {
		if (data == null || data.isEmpty()) {
			return "";
		}

		MessageDigest md = null;
		StringBuffer hexData = new StringBuffer();
		try {
			md = MessageDigest.getInstance(alghorithm);
		} catch (NoSuchAlgorithmException e) {
			LOGGER.error(e.getMessage(),e);
		}

		if (md != null) {
			byte[] dataBytes = data.getBytes(Charset.forName("UTF-8"));
			md.update(dataBytes);
			byte[] mdbytes = md.digest();

			//Lower case hex, two digits per byte
			for (int i = 0; i < mdbytes.length; i++) {
				String hex = Integer.toHexString(0xFF & mdbytes[i]);
				if (hex.length() == 1) {
					hexData.append('0');
				}

				hexData.append(hex);
			}
		}

		return hexData.toString();
	}

	/**
	 * HMAC of data's UTF-8 bytes keyed by secret's UTF-8 bytes, as zero-padded lowercase hex. A
	 * missing algorithm or rejected key is logged and yields "", since both exceptions occur
	 * before any digit is appended.
	 */
	public String keyHashAlgorithm(String data, String secret, String algorithm) {
		StringBuilder hexData = new StringBuilder();
		
		try {
			byte[] keyBytes = secret.getBytes(Charset.forName("UTF-8"));
			SecretKeySpec key = new SecretKeySpec(keyBytes, algorithm);
			
			Mac mac = Mac.getInstance(key.getAlgorithm());
			mac.init(key);
			
			byte[] utf8 = data.getBytes(Charset.forName("UTF-8"));
			byte[] digest = mac.doFinal(utf8);
			
			for (byte mdbyte : digest) {
				String hex = Integer.toHexString(0xFF & mdbyte);
				if (hex.length() == 1) {
					hexData.append('0');
				}
				hexData.append(hex);
			}
		}catch (NoSuchAlgorithmException e) {
			LOGGER.error(e.getMessage(),e);
		} catch (InvalidKeyException e) {
			LOGGER.error(e.getMessage(),e);
		}

		return hexData.toString();
	}
	
	/**
	 * Decodes with the platform default charset, so the string returns unchanged only when that
	 * default is UTF-8.
	 */
	public String encodeUTF8(String data) {
		byte[] dataBytes = data.getBytes(Charset.forName("UTF-8"));
		data = new String(dataBytes);
		return data;
	}

	private String toHexaDecimal(String data, boolean lower) {
		StringBuffer hexData = new StringBuffer();

		byte[] dataBytes = data.getBytes(Charset.forName("UTF-8"));
		for (byte mdbyte : dataBytes) {
			hexData.append(Integer.toHexString(0xFF & mdbyte));
		}
		
		if (lower) {
			return hexData.toString().toLowerCase();
		}

		return hexData.toString().toUpperCase();
	}
	
	/**
	 * A new formatter per call means no SimpleDateFormat instance is shared across threads.
	 */
	private String getUTCDate() {
		final String m;
		TimeZone tz = TimeZone.getTimeZone("UTC");
		DateFormat df = new SimpleDateFormat(ISO8601_DATE_FORMAT);
		
		df.setTimeZone(tz);
		m = df.format(new Date());

		return m;
	}
	
	/**
	 * Method used to generate a nonce/Developer Key/secret
	 * @return the UUID
	 */
	public static String generateUUID() {
	     UUID idone = UUID.randomUUID();
	     return idone.toString();
	}

	private void addAuthHeaderKeyValue(String key, String value) {
		authHeaderKeyValue.add(new AuthHeaderKeyValue(key,value));
	}
	
	/**
	 * Key may be null when its query segment had no '='.
	 */
	private class AuthHeaderKeyValue {
		private String key;
		private String value;

		private AuthHeaderKeyValue(String key, String value) {
			this.key = key;
			this.value = value;
		}

		private String getKey() {
			return key;
		}

		private String getValue() {
			return value;
		}
	}
	
	/**
	 * Each constant pairs the name printed in the header with the Mac name for the signing steps
	 * and the MessageDigest name for body and request hashes.
	 */
	public static enum Algorithm {
		TP_HMAC_SHA1("TP-HMAC-SHA1", "HmacSHA1", "SHA1"), 
		TP_HMAC_MD5("TP-HMAC-MD5", "HmacMD5", "MD5");

		private String name;
		private String keyHashAlgorithm;
		private String hashAlgorithm;
		
		private Algorithm(String name, String keyHashAlgorithm, String hashAlgorithm) {
			this.name = name;
			this.keyHashAlgorithm = keyHashAlgorithm;
			this.hashAlgorithm = hashAlgorithm;
		}
	}


}
