package com.obnedor.editions;

import com.obnedor.EDynArray;
import com.obnedor.InitialLogOnData;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Builds the disabled-item map from logon field 18 as soon as it is constructed, so getters never
 * trigger a load.
 */
public class EditionMapperFactory implements FeatureEditionMapper<String>
{ // class EditionMapperFactory
   ///========================================================================================================
   /// MEMBERS
   private HashMap<EditionFeature, HashSet<String>> disabledFeatures;

   public EditionMapperFactory()
   {
      loadDisabledMap();
   }

   ///========================================================================================================
   /// NEEDED PRIVATE METHODS
   private void loadDisabledMap()
   { // loadDisabledMap()
      // this get the disabled map from the logon system
      EDynArray disabledMap = InitialLogOnData.getInstance().getField(18);
      disabledFeatures = setupFeatureMap(disabledMap);
   } // loadDisabledMap()

   /**
    * Every known feature gets an entry, even an empty set, so getDisabledItems never returns null
    * for a real feature.
    */
   private HashMap<EditionFeature, HashSet<String>> setupFeatureMap(EDynArray disabledMap)
   { // setupFeatureMap()
      HashMap<EditionFeature,HashSet<String>> disabledFeatures = new HashMap<>();
      // loop through all the features we recognize
      for ( EditionFeature feature : EditionFeature.values() )
      { // for each feature
         // The feature id picks which attribute of field 18 holds that feature's items, so ids
         // must match the logon layout.
         int featureID = feature.getId();
         // get it's respective mapped items
         EDynArray featureMap = disabledMap.get(featureID);
         // store it in a temp set
         HashSet<String> featureMapSet = new HashSet<>();
         // fill it up!
         for ( int i = 1; i <= featureMap.dcount(1); ++i )
         { // for each text item in the (maybe) multi-part item ID...
            StringBuilder itemIDBuilder = new StringBuilder();
            // Multi-valued items are joined with '~', e.g. parts "ORDERS" and "Print" give
            // "ORDERS~Print", matching the keys SolarEdition builds.
            int idCount = featureMap.dcount(1,i);
            for ( int j = 1; j<= idCount; ++j )
            { // build up the full item ID, resolving multi part IDs (like CMPs)
               itemIDBuilder.append(featureMap.toString(1,i,j));
               // separate the parts, but not after the last one
               if ( j < idCount )
                  itemIDBuilder.append('~');
            } // build up the full item ID, resolving multi part IDs (like CMPs)

            // crunch our string builder into an actual string and store it
            featureMapSet.add(itemIDBuilder.toString());
         } // fill it up!

         // store it in our features map
         disabledFeatures.put(feature, featureMapSet);
      } // for each feature

      return disabledFeatures;
   } // setupFeatureMap()


   ///========================================================================================================
   /// IMPLEMENTED METHODS FROM THE FeatureEditionMapper IFC
   @Override
   public HashMap<EditionFeature, HashSet<String>> getDisabledMap()
   { // getDisabledMap()
      return disabledFeatures;
   } // getDisabledMap()

   @Override
   public HashSet<String> getDisabledItems(EditionFeature feature)
   { // getDisabledItems()
      return disabledFeatures.get(feature);
   } // getDisabledItems()
} // class EditionMapperFactory
