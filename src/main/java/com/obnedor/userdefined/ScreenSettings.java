/*
 * Keeps one shared, in-memory cache of each screen's string settings and help data, which is
 * loaded from and saved back to the server through subroutines. The static methods all forward to
 * one lazily created instance. initSettings fills a screen's entry once while logged in.
 * setSetting and setHelpInformation edit the cache and flag the screen as changed. saveSettings
 * sends the whole screen back only when it is flagged. saveSettingForUsers skips the cache and
 * rewrites each listed user's stored record directly.
 */
package com.obnedor.userdefined;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

import java.util.Enumeration;
import java.util.Hashtable;

// Objects of this class are intended to be instantiated only once by
// the Java Client.  To that end the prohibition on public
// constructors.  If external classes need to interface with the 
// settings table they should do so through the public static methods

public class ScreenSettings
{

   /**
    * A screen with no entry, or a key with no entry, reads back as an empty string through
    * getSettingInstance.
    */
   private Hashtable<String, Hashtable<String, String>> setting_table = new Hashtable<String, Hashtable<String, String>>(); // <screen_id, <key, setting_data> >
   /**
    * Only TRUE is ever stored. A missing entry means the screen has nothing to save.
    */
   private Hashtable<String, Boolean> changed_table = new Hashtable<String, Boolean>(); // <screen_id, changed?>
   private Hashtable<String, EDynArray> help_table = new Hashtable<String, EDynArray>(); // <screen_id, help_info>
   private static ScreenSettings instance; // The only instance

   // The following 3 screen settings keys are publicly defined so
   // they can be referred to elsewhere.

   public static final String TOOLBAR = "TOOLBAR";
   public static final String TABLE = "TABLE";
   public static final String UD_MENU_ITEM = "UD.MENU.ITEM";


   private ScreenSettings() {}


   public static void clearScreenSettings()
   {

      // The next getInstance call builds a new instance with empty tables, so cached settings and
      // unsaved changes are dropped.
      instance = null;

   } // clearScreenSettings


   public static ScreenSettings getInstance()
   {

      if (instance == null)
         // Make sure to only get one
         instance = new ScreenSettings();

      return instance;

   } // getInstance


   public static String getSetting(String key, String screen_id)
   {

      return getInstance().getSettingInstance(key, screen_id);

   } // getSetting


   public static void setSetting(String key, String screen_id, String setting_data)
   {

      getInstance().setSettingInstance(key, screen_id, setting_data);

   } // setSetting


   public static EDynArray getHelpInformation(String screen_id)
   {

      return getInstance().getHelpInfoInstance(screen_id);

   } // getHelpInformation


   public static void setHelpInformation(String screen_id, EDynArray help_info)
   {

      getInstance().setHelpInfoInstance(screen_id, help_info);

   } // setHelpInformation


   public static void initSettings(String screen_id)
   {

      getInstance().initSettingsInstance(screen_id);

   } // initSettings


   public static void saveSettings(String screen_id)
   {

      getInstance().saveSettingsInstance(screen_id);

   } // saveSettings


   public static void saveSettingForUsers(EDynArray user_list, String setting_data, String screen_id, String key)
   {

      getInstance().saveUserSettings(user_list, setting_data, screen_id, key);

   } // saveSettingForUsers


   private String getSettingInstance(String key, String screen_id) // getSetting
   {

      Hashtable<String, String> internal_settings = setting_table.get(screen_id); 
      String setting = "";

      if (internal_settings != null) {
         Object temp_setting = internal_settings.get(key);
         if (temp_setting != null)
            setting = temp_setting.toString();
      }

      return setting;

   } // getSettingInstance


   private void setSettingInstance(String key, String screen_id, String setting_data) // setSetting
   {

      Hashtable<String, String> internal_settings = setting_table.get(screen_id);
      if (internal_settings == null)
         // If there's nothing for the screen, create a new table
         internal_settings = new Hashtable<String, String>();

      String old_data = internal_settings.get(key);
      if (old_data == null)
         old_data = "";

      // For example, setting "" on a key that has no entry compares "" with "", so nothing happens
      // and the screen is not flagged.
      if (!old_data.equals(setting_data)) {
         // Only bother changing the setting if it is really changed
         changed_table.put(screen_id, Boolean.TRUE);

         // An empty value deletes the key rather than storing "", so it is not sent on save.
         if (setting_data.equals(""))
            internal_settings.remove(key);
         else
            internal_settings.put(key, setting_data);

         setting_table.put(screen_id, internal_settings);
      }

   } // setSettingInstance


   private EDynArray getHelpInfoInstance(String screen_id)
   {

      return help_table.get(screen_id);

   } // getHelpInfoInstance


   private void setHelpInfoInstance(String screen_id, EDynArray help_info)
   {

      EDynArray old_info = help_table.get(screen_id);

      // With no help stored, even a null help_info passes this test, so the screen is flagged as
      // changed.
      if (old_info == null || !old_info.equals(help_info)) {

         changed_table.put(screen_id, Boolean.TRUE);
         if (help_info == null)
            help_table.remove(screen_id);
         else
            help_table.put(screen_id, help_info);
      }

   } // setHelpInfoInstance


   private void initSettingsInstance(String screen_id) // initSettings
   {

      // A screen that already has an entry is not reloaded. This includes an entry created earlier
      // by setSetting.
      if (EclipseSession.amILoggedIn() && setting_table.get(screen_id) == null) {
         // Only initialize settings if logged in and they
         // haven't been loaded for this screen yet

         try {

            EclipseSubroutine subr = new EclipseSubroutine("JAVA.SCREEN.SETTINGS.GET", 3);
            subr.setArg(0, screen_id);

            subr.call();

            // Argument 1 holds one attribute per setting: the key is its first value and the data
            // is what follows.
            EDynArray settings = new EDynArray(subr.getArg(1));
            EDynArray help_info = new EDynArray(subr.getArg(2));

            Hashtable<String, String> internal_settings = new Hashtable<String, String>();

            int item_count = settings.dcount();

            for (int setting_pos = 1; setting_pos <= item_count; setting_pos++) {

               String key = settings.toString(setting_pos, 1);
               String setting = settings.toString(setting_pos);

               // With "TOOLBAR" VM "A" VM "B", the key is "TOOLBAR" and the data is "A" VM "B",
               // because only the first mark is cut. With no mark, indexOf gives -1, so the whole
               // attribute becomes the data.
               int start_pos = setting.indexOf(EDynArray.VM) + 1;
               setting = setting.substring(start_pos);

               internal_settings.put(key, setting);
            }

            // Storing the table, even when it is empty, marks the screen as loaded. If the call
            // throws, nothing is stored, so a later initSettings tries again.
            setting_table.put(screen_id, internal_settings); // Even if there are no internal_settings

            if (!help_info.equals("")) {

               help_table.put(screen_id, help_info);
            }
         }

         catch (Exception e) {

            LOGGER.error("Failed to complete call to subroutine JAVA.SCREEN.SETTINGS.GET.", e);
         }

      }

   } // initSettingsInstance


   private void saveSettingsInstance(String screen_id) // saveSettings
   {

      // The flag is removed before the server call, so a failed save is not retried unless another
      // change flags the screen again.
      if (changed_table.get(screen_id) == null)
         // Don't save if there is nothing to save
         return;
      else
         changed_table.remove(screen_id);

      EDynArray settings = new EDynArray();
      Hashtable internal_settings = setting_table.get(screen_id);

      if (internal_settings != null) {

         Enumeration key_set = internal_settings.keys();

         while (key_set.hasMoreElements()) {

            String key = key_set.nextElement().toString();
            String data = internal_settings.get(key).toString();

            // Each setting is appended as its own attribute in key-then-data form. The order
            // follows Hashtable enumeration, which is unspecified.
            settings.set(-1, key + '\u00fd' + data);
         }
      }

      try {

         EDynArray help_info = help_table.get(screen_id);

         EclipseSubroutine subr = new EclipseSubroutine("JAVA.SCREEN.SETTINGS.UPD", 3);
         subr.setArg(0, screen_id);
         subr.setArg(1, settings);

         // When the screen has no help data, argument 2 is left unset.
         if (help_info != null)
            // Only send help data if there is any
            subr.setArg(2, help_info);

         subr.call();
      }

      catch (Exception e) {

         LOGGER.error("Failed to complete call to subroutine JAVA.SCREEN.SETTINGS.UPD.", e);
      }

   } // saveSettingsInstance
   

   private void saveUserSettings(EDynArray user_list, String setting_data, String screen_id, String key)
   {

      // User ids are read as the values of attribute 1.
      int user_ct = user_list.dcount(1);

      for (int user_pos = 1 ; user_pos <= user_ct ; user_pos++) {
      
         // For example, user "U1" and screen "INV" give the record key "U1.INV".
         String record_key = user_list.toString(1,user_pos) + "." + screen_id;
         EDynArray settings = Tools.readRecord("SOLAR.SCREEN.INFO", record_key);
         
         if (settings != null) {
        
            int setting_count = settings.dcount();

            boolean found_setting = false;

            // The search stops at the first attribute whose first value equals key, and that
            // attribute is replaced in place.
            for (int setting_pos = 1 ; setting_pos <= setting_count && !found_setting ; setting_pos++) {

               if (settings.equals(setting_pos,1,key)) { found_setting = true; settings.set(setting_pos, key + '\u00fd' + setting_data); }
            }

            if (!found_setting) {

               settings.set(-1, key + '\u00fd' + setting_data);
            }

         } else {

            // A user with no stored record gets a new record that holds only this setting. None of
            // these writes touch setting_table, so this session's cached values stay as they were.
            settings = new EDynArray(key + '\u00fd' + setting_data);
         }

         Tools.writeRecord("SOLAR.SCREEN.INFO", record_key, settings);
      }

   } // saveUserSettings

   private static final Logger LOGGER = Logger.getLogger(ScreenSettings.class);

} // ScreenSettings
