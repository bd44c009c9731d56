/*
 * Abstracts how the current edition, the items disabled per feature and the testing flag are
 * determined.
 */
package com.obnedor.editions;

import java.util.HashMap;
import java.util.HashSet;

public interface SolarEditionResolver
{ // interface SolarEditionResolver
   SolarEditionType getCurrentEditionType();
   HashMap<EditionFeature, HashSet<String>> getDisabledFeatures();
   boolean isFeatureEnabled(EditionFeature featureType, String itemID);
   boolean isTestingEdition();
} // interface SolarEditionResolver
