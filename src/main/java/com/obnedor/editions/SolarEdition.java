/*
 * Answers edition questions for the whole program through a single instance, created when the
 * class is initialized, that delegates to a resolver obtained from SolarEditionResolverFactory.
 * Each check pairs an EditionFeature with an item ID, and each Disabled method negates its Enabled
 * counterpart. Screen menu items and components key on the class name joined to a second name with
 * '~'.
 */
package com.obnedor.editions;

import com.obnedor.EclipseSession;

public class SolarEdition
{ // class SolarEdition
   ///========================================================================================================
   /// MEMBERS
   private static final SolarEdition INSTANCE = new SolarEdition();
   private SolarEditionResolver editionResolver;
   ///========================================================================================================
   /// CTOR
   private SolarEdition()
   { // ctor()
      initEdition();
   } // ctor()

   ///========================================================================================================
   /// PRIVATE METHODS
   private void initEdition()
   { // initEdition()
      editionResolver = SolarEditionResolverFactory.createEditionResolver();
   } // initEdition()


   ///========================================================================================================
   /// PUBLIC METHODS
   public static SolarEdition getInstance()
   { // getInstance()
      // Every caller shares this one instance, and so shares its resolver with the edition and
      // disabled map that resolver caches.
      return INSTANCE;
   } // getInstance()

   public SolarEditionType getCurrentEdition()
   { // getCurrentEdition()
      // With EclipseEditionResolver, the first call reads the edition from logon data and later
      // calls return the cached value.
      return editionResolver.getCurrentEditionType();
   } // getCurrentEdition()

   public boolean isCMPEnabled(String cmpID)
   { // isCMPEnabled()
      // An ID counts as enabled when it is absent from the CMP feature's disabled set, or when
      // that feature has no set at all.
      return editionResolver.isFeatureEnabled(EditionFeature.CMP,cmpID);
   } // isCMPEnabled()
   public boolean isCMPDisabled(String cmpID)
   { // isCMPDisabled
      return !isCMPEnabled(cmpID);
   } // isCMPDisabled

   public boolean isMainMenuItemEnabled(String className)
   { // isMainMenuItemEnabled()
      return editionResolver.isFeatureEnabled(EditionFeature.MAIN_MENU_ITEM,className);
   } // isMainMenuItemEnabled()

   public boolean isMainMenuItemDisabled(String className)
   { // isMainMenuItemDisabled()
      return !isMainMenuItemEnabled(className);
   } // isMainMenuItemDisabled()

   public boolean isScreenMenuItemEnabled(String className, String menuName)
   { // isScreenMenuItemEnabled()
      // The key joins the two names with '~', so "Orders" and "Print" give "Orders~Print"; this
      // matches the '~'-joined multi-part IDs that EditionMapperFactory builds from logon data.
      return editionResolver.isFeatureEnabled(EditionFeature.SCREEN_MENU_ITEM,className+"~"+menuName);
   } // isScreenMenuItemEnabled()

   public boolean isScreenMenuItemDisabled(String className, String menuName)
   { // isScreenMenuItemDisabled()
      return !isScreenMenuItemEnabled(className,menuName);
   } // isScreenMenuItemDisabled()

   public boolean isAuthKeyEnabled(String keyID)
   { // isAuthKeyEnabled()
      return editionResolver.isFeatureEnabled(EditionFeature.AUTH_KEY, keyID);
   } // isAuthKeyEnabled()

   public boolean isAuthKeyDisabled(String keyID)
   { // isAuthKeyDisabled()
      return !isAuthKeyEnabled(keyID);
   } // isAuthKeyDisabled()

   public boolean isTestingEdition()
   { // isTestingEdition()
      return editionResolver.isTestingEdition();
   } // isTestingEdition()

   public boolean isScreenComponentDisabled(String className, String helpID)
   { // isScreenComponentDisabled()
      // Before login no component is reported as disabled, so the logon screen keeps all of its
      // components; after login the className~helpID key is checked.
      if ( EclipseSession.amILoggedIn() )
         return !editionResolver.isFeatureEnabled(EditionFeature.COMPONENT, className+"~"+helpID);
      else // the user is not logged in
         return false; // return "false" because they're not logged in yet, and are at the logon screen.
   } // isScreenComponentDisabled()

} // class SolarEdition
