package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.util.StringTokenizer;

/**
 * Looks up sales tax geo codes through FINDID, and asks the user to pick when more than one
 * matches.
 */
public class GeoCodeValidation extends Validation {

   /**
    * Remembered from the last validate call so that dialogs have a content pane; it is null before
    * the first call.
    */
   private InputField field;

   @Override
   public boolean hasButton() {
      return true;
   }

   /**
    * Returns a content pane for this validation's input.
    */
   private ContentPane getContentPane() {
      return field.getContentPane();
   }

   /**
    * Looks up the geo code for the entered text.
    * 
    * @param field Field being validated.
    * @param word String to convert.
    * @param help true if help was entered.
    * @param validation_mode validation_mode
    * @return 0 if a geo code was found, 1 otherwise.
    */
   @Override
   public int validate(InputField field, Object word, boolean help, String validation_mode) {
      this.field = field;
      int val_res = 1;
      String text = word.toString().toUpperCase();
      // Inputs shorter than 2 characters are rejected without a lookup and without firing invalid
      // data.
      if (text.length() < 2) {
         return 1;
      }
      String geoCode = getGeoCodes(text);

      if (geoCode.length() > 0) {
         // The display value is the part of the code before the first tilde.
         fireAllData(field, geoCode, Tools.field(geoCode, "~", 1));
         val_res = 0;
      }
      else {
         fireInvalidData(field);
         val_res = 1;
      }
      return val_res;
   }

   /**
    * Gets the geoCodes for the particular search.
    * 
    * @param word
    * @return ID of Geo code selected.
    */
   private String getGeoCodes(String word) {
      String geoID = "";
      EDynArray geoCodes;

      try {
         EclipseSubroutine subr = new EclipseSubroutine("FINDID", 14);
         subr.setArg(1, word);
         subr.setArg(2, "SALES.TAX");
         subr.setArg(3, "CALL GEOCODE.CONV");
         subr.setArg(7, 44);
         subr.setArg(9, "&INDEX&");
         subr.setArg(12, "Geocodes");
         subr.setArg(13, 1);
         subr.call();
         // Argument 0 returns IDs in attribute 1 and FINDID display lines in attribute 2.
         geoCodes = new EDynArray(subr.getArg(0));
      }
      catch (Exception e) {
         String msg = "Error encountered while calling FINDID.";
         String addlInfo = ErrorLogDialog.showDialog(this.getContentPane(), msg, CLASS_NAME, e);
         LOGGER.error(msg, e, addlInfo);
         // An empty result makes validate report the entry as invalid.
         return "";
      }

      int geoCnt = geoCodes.dcount(1);
      if (geoCnt > 0) {
         if(geoCnt==1) {
            geoID = geoCodes.get(1, 1).toString();
         }
         else {
            geoID = selectGeo(geoCodes);  
         }
      }

      return geoID;
   }

   /**
    * Converts a EDynArray of GeoCodes from FINDID format to the following format [<GEO ID>, <CITY>, <STATE>, <ZIP>]
    * 
    * @param orig FINDID formatted EDynArray
    * @return GeoCodes in the above format
    */
   private EDynArray convertGeoCodes(EDynArray orig) {
      EDynArray newVal = new EDynArray();
      orig = orig.raise(1);
      int cnt = orig.dcount();
      // Every raised entry is converted, up to and including cnt.
      for (int i = 1; i <= cnt; i++) {
         String tmp = orig.get(i).toString().trim();

         if ("".equals(tmp)) {
            continue;
         }

         StringTokenizer st = new StringTokenizer(tmp, " ");
         int stCnt = st.countTokens();

         // With four words or fewer, each space separates a column.
         if (stCnt <= 4) {
            tmp = tmp.replace(' ', '\u00fd');
         }
         else {
            // With more words, the city contains spaces. The zip is the last word, the state is
            // the two characters before the last space, and the ID is the first word. For "123 NEW
            // YORK NY 10001" this gives ID 123, city NEW YORK, state NY, zip 10001.
            int ind = tmp.lastIndexOf(' ');
            String zip = tmp.substring(ind + 1);
            String state = tmp.substring(ind - 2, ind);
            int stInd = tmp.indexOf(' ');
            String id = tmp.substring(0, stInd);
            String city = tmp.substring(stInd + 1, ind - 3);
            tmp = id + '\u00fd' + city + '\u00fd' + state + '\u00fd' + zip;
         }

         newVal.append(tmp);
      }

      return newVal.lower(1).get(1);
   }

   /**
    * Presents the user with the option of which geo to choose.
    * 
    * @param geoCodes
    * @return The Geo ID selected.
    */
   private String selectGeo(EDynArray geoCodes) {
      EDynArray data = convertGeoCodes(geoCodes.get(2));

      MenuTableDialog table = MenuTableDialog.create(getContentPane(), "Select a Geo Code From", geoCodeTableHeadings, data, geoCodes.get(1));
      table.showDialog();
      
      // Returns whatever the dialog reports as selected, which may be nothing if the user cancels.
      return table.getSelectedID();
   }

   /**
    * Gets the geoCodeTableHeadings.
    */
   private static EDynArray getGeoCodeTableHeadings() {
      // Attribute 1 holds the column titles and attribute 3 the settings. The alignment entries
      // overwrite the width values at the same positions.
      if (geoCodeTableHeadings == null) {
         geoCodeTableHeadings = new EDynArray();

         geoCodeTableHeadings.set(1, 1, "Geo Code#");
         geoCodeTableHeadings.set(1, 2, "City");
         geoCodeTableHeadings.set(1, 3, "State");
         geoCodeTableHeadings.set(1, 4, "Zip Code");

         geoCodeTableHeadings.set(3, 1, "12");
         geoCodeTableHeadings.set(3, 2, "30");
         geoCodeTableHeadings.set(3, 3, "5");
         geoCodeTableHeadings.set(3, 6, "8");

         geoCodeTableHeadings.set(3, 1, "Left");
         geoCodeTableHeadings.set(3, 2, "Left");
         geoCodeTableHeadings.set(3, 3, "Center");
         geoCodeTableHeadings.set(3, 4, "LEFT");
      }

      return geoCodeTableHeadings;
   }

   /** Headings for the GeoCode table. */
   private static EDynArray geoCodeTableHeadings = getGeoCodeTableHeadings();

   /** Classname for logging */
   private static final String CLASS_NAME = GeoCodeValidation.class.getName();

   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
