/*
 * Declares a source of item IDs disabled under each edition feature, given either as the whole map
 * or as the set for one feature.
 */
package com.obnedor.editions;

import java.util.HashMap;
import java.util.HashSet;

public interface FeatureEditionMapper<T>
{ // interface FeatureEditionMapper
   HashMap<EditionFeature, HashSet<String>> getDisabledMap();
   HashSet<T> getDisabledItems(EditionFeature feature);
} // interface FeatureEditionMapper
