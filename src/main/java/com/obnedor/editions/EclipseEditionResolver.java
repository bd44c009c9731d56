package com.obnedor.editions;

import com.obnedor.InitialLogOnData;
import com.obnedor.Tools;
import com.obnedor.fx.EclipseMainWindowFX;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Decides the current edition and which features are disabled, reading both from the logon data
 * once and caching them for the life of this resolver.
 */
public class EclipseEditionResolver implements SolarEditionResolver
{ // class EclipseEditionResolver
   ///========================================================================================================
   /// MEMBERS
   private HashMap<EditionFeature,HashSet<String>> disabledFeatures;
   private SolarEditionType currentEdition;

   ///========================================================================================================
   /// IMPLEMENTED METHODS FROM THE SolarEditionResolver IFC
   @Override
   public SolarEditionType getCurrentEditionType()
   { // getCurrentEditionType()
      // check to see if we've already loaded up our edition
      if ( currentEdition != null )
         return currentEdition;

      // if not, fetch it from the logon data
      int editionID = Tools.uniInt(InitialLogOnData.getInstance().getField(16));
      // Any unrecognised edition number from logon field 16 resolves to DEFAULT, so this is never
      // null once loaded.
      currentEdition = SolarEditionType.getTypeByID(editionID);
      return currentEdition;
   } // getCurrentEditionType()

   private String getEditionUserName()
   {
      // Upper-cased so the "E:" prefix check in isTestingEdition matches regardless of how the
      // user name was typed.
      return EclipseMainWindowFX.getInstance().getUserName().toUpperCase();
   }


   @Override
   public HashMap<EditionFeature, HashSet<String>> getDisabledFeatures()
   { // getDisabledFeatures()
      // The map is built once; later calls return the same instance, so changes made to it by
      // callers stay visible to every lookup.
      if ( disabledFeatures != null )
         return disabledFeatures;

      disabledFeatures = loadDisabledMap();
      return disabledFeatures;
   } // getDisabledFeatures()

   private HashMap<EditionFeature, HashSet<String>> loadDisabledMap()
   { // loadDisabledMap()
      // setup the wrapper for feature/edition information
      FeatureEditionMapper<String> featuresMap = new EditionMapperFactory();
      return featuresMap.getDisabledMap();
   } // loadDisabledMap()

   @Override
   public boolean isFeatureEnabled(EditionFeature featureType, String itemID)
   { // isFeatureEnabled()
      // A feature with no entry is treated as enabled; an item is disabled only when it appears in
      // that feature's set.
      HashMap<EditionFeature, HashSet<String>> disabledFeatures = getDisabledFeatures();
      // if there's no section for the feature type, then it's enabled
      if ( !disabledFeatures.containsKey(featureType) )
         return true;

      // Get the list of items in the feature
      HashSet<String> itemsInFeature = disabledFeatures.get(featureType);

      // if the requested itemID is in there, then it's disabled (return false!)
      return !itemsInFeature.contains(itemID);
   } // isFeatureEnabled()

   /**
    * Testing is on when logon field 17 says so or when the user name starts with "E:", either one
    * being enough.
    */
   @Override
   public boolean isTestingEdition()
   {
      // allow our logon data to toggle testing on and off
      boolean hasTestingFlag = Tools.uniBoolean(InitialLogOnData.getInstance().getField(17));
      // then check the special user authorization that turns on beta things
      return hasTestingFlag || getEditionUserName().startsWith("E:");
   }
} // class EclipseEditionResolver
