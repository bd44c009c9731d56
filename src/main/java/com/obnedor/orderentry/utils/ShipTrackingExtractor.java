package com.obnedor.orderentry.utils;

import com.obnedor.ContentPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.util.SelectableFieldsDialog;
import com.intuit.dms.framework.logging.Logger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilities for extracting shipment tracking numbers from order text and
 * displaying them in a dialog. This utility never writes to the order data.
 */
public class ShipTrackingExtractor {

	private static final String UPS_CARRIER = "UPS";
	private static final String USPS_CARRIER = "USPS";
	private static final String FEDEX_CARRIER = "FedEx";
	private static final String DHL_CARRIER = "DHL";

	private static final String UPS_SEARCH_STRING = "UPS";
	private static final String USPS_SEARCH_STRING = "USPS";
	private static final String FEDEX_SEARCH_STRING = "FEDEX";
	private static final String DHL_SEARCH_STRING = "DHL";

	/**
	 * The patterns are compiled on first use and kept. Initialization is not synchronized.
	 */
	private static Pattern matchingPattern = null;
	private static Pattern carrierPattern = null;

	public static String[][] extractTrackingNumbers(String oeViewString) {

		// Matches TRACKER or TRACKING followed by a tracking number at the end of a line.
		if (matchingPattern == null) {
			// The three groups are the keyword, the separators, and the number, which runs to the
			// end of the line. For "Tracking #: 1Z999" the number is "1Z999".
			matchingPattern = Pattern.compile("(" + Pattern.quote("TRACKER") + "|" + Pattern.quote("TRACKING") + ")(\\W*)(\\w+)$", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.CANON_EQ);
		}

		if (carrierPattern == null) {
			carrierPattern = Pattern.compile("(" + Pattern.quote(UPS_SEARCH_STRING) + "|" + Pattern.quote(USPS_SEARCH_STRING) + "|" + Pattern.quote(FEDEX_SEARCH_STRING) + "|" + Pattern.quote(DHL_SEARCH_STRING) + ")", Pattern.CASE_INSENSITIVE);
		}
		// Special case for line terminator
		// when broken lines run on there is a special character, \u00fb,
		// we need to replace this with \n so the end-of-line anchor matches.
		oeViewString = oeViewString.replace("û", "\n");

		boolean foundAnyMatch = false;

		ArrayList<String[]> fields = new ArrayList<String[]>(10);

		Matcher trackingMatcher = matchingPattern.matcher(oeViewString);
		Matcher carrierMatcher = carrierPattern.matcher(oeViewString);

		String carrierMatchString = "";
		int lastTrackerFind = 0;
		int lastCarrierFind = 0;

		// Each tracking match is paired with the next carrier mention after the previous carrier
		// match. Pairing is by order only, so the carrier may come after the number or belong to
		// another line.
		while (trackingMatcher.find(lastTrackerFind)) {

			if (carrierMatcher.find(lastCarrierFind)) {
				carrierMatchString = carrierMatcher.group(0).toUpperCase();

				// We know where it's at now, so we can start here on the next run
				lastCarrierFind = carrierMatcher.end();
			} else {
				carrierMatchString = "";
			}

			// The pattern always has three groups, so this check always passes and foundAnyMatch
			// becomes true on the first match.
			if (trackingMatcher.groupCount() > 1) {

				// toggle the flag so that we return a valid array at the end
				foundAnyMatch = true;

				// the tracking number is the last capture group
				String tracking = trackingMatcher.group(3);

				// set the beginning character of next match
				lastTrackerFind = trackingMatcher.end();

				String[] matchArray = new String[4];

				if (tracking != null && !tracking.isEmpty()) {

					boolean matchesUSPS = carrierMatchString.contains(USPS_SEARCH_STRING);
					// "USPS" contains "UPS", so matchesUPS is also true for USPS. The UPS branch
					// therefore wins in both cases.
					boolean matchesUPS = carrierMatchString.contains(UPS_SEARCH_STRING);

					if (matchesUPS || matchesUSPS) {

						matchArray[1] = tracking;
						String fullUrl = "";

						if (matchesUPS) {
							fullUrl = getCarrierUrl(UPS_CARRIER, tracking);
						} else {
							fullUrl = getCarrierUrl(USPS_CARRIER, tracking);
						}

						if(!fullUrl.isEmpty()){
							matchArray[2] = fullUrl;
						} else {
							// use google search
							matchArray[2] = "http://www.google.com/search?hl=en&client=firefox-a&rls=org.mozilla%3Aen-US%3Aofficial&hs=ECH&q=" + tracking + "&ignore=&track.x=0&track.y=0";
						}

						matchArray[3] = "Locate via Google";

						if (matchesUPS) {
							matchArray[0] = "Tracking number (UPS)";
						} else {
							matchArray[0] = "Tracking number (USPS)";
						}

					} else if (carrierMatchString.contains(FEDEX_SEARCH_STRING)) {

						// FedEx passes the search string "FEDEX" to the host, not the display name
						// "FedEx" that DHL's call uses in the same way.
						String fullUrl = getCarrierUrl(FEDEX_SEARCH_STRING, tracking);
						matchArray[0] = "Tracking number (FedEx)";
						matchArray[1] = tracking;
						if(!fullUrl.isEmpty()){
							matchArray[2] = fullUrl;
						} else {
							matchArray[2] = "http://www.fedex.com/Tracking?ascend_header=1&clienttype=dotcom&cntry_code=us&language=english&tracknumbers=" + tracking;
						}

						matchArray[3] = "Locate via FedEx.com";
					} else if (carrierMatchString.contains(DHL_SEARCH_STRING)) {

						String fullUrl = getCarrierUrl(DHL_CARRIER, tracking);
						matchArray[0] = "Tracking number (DHL)";
						matchArray[1] = tracking;
						if(!fullUrl.isEmpty()){
							matchArray[2] = fullUrl;
						} else {
							matchArray[2] = "http://www.dhl.com/publish/g0/en/eshipping/track.high.html?pageToInclude=RESULTS&AWB=" + tracking + "&type=fasttrack";
						}
						matchArray[3] = "Locate via DHL.com";
					} else { // no match for a shipping carrier
						// we've got a tracking number we don't know the carrier for

						matchArray[0] = "Tracking Number";
						matchArray[1] = tracking;
						matchArray[2] = "";
						matchArray[3] = "";
					}

					fields.add(matchArray);
				}
			}
		}

		// Returns null when nothing matched, never an empty array. showShippingDialog does nothing
		// on null.
		if(foundAnyMatch) {
			String[][] fieldsStringArray = new String[fields.size()][];
			fields.toArray(fieldsStringArray);
			return fieldsStringArray;
		}

		return null;
	}

	public static void showShippingDialog(String[][] fields, ContentPane owner) {

		if(fields != null) {
			SelectableFieldsDialog sfd = new SelectableFieldsDialog("Shipping Info", fields);

			// The false argument is passed to EclipseWindowController.showDialog. Its effect is
			// defined there.
			EclipseWindowController.showDialog(owner, sfd, false);
		}

	}

	/**
	 * Returns an empty string when the host call fails or gives no URL, so callers fall back to
	 * their own link.
	 */
	private static String getCarrierUrl(String carrier, String trackingNumber) {

		String fullUrl = "";

		try {
			EclipseSubroutine subr = new EclipseSubroutine("GET.TRACKING.URL", 3);
			subr.setArg(0, carrier); // carrier UPS, FEDEX, whatever
			subr.setArg(1, trackingNumber); // user-entered tracking number
			subr.call();
			fullUrl = subr.getArg(2);

		} catch (SessionException ex) {
			String errorMessage = "Error calling GET.TRACKING.URL on the host!";
			LOGGER.error(errorMessage, ex);
		}

		return fullUrl;
	}

	private static final Logger LOGGER = Logger.getLogger(ShipTrackingExtractor.class);

}
