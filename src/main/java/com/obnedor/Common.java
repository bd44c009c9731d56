package com.obnedor;

import com.obnedor.client.ClientResources;
import com.obnedor.files.Initials;
import com.obnedor.fx.EclipseMainWindowBusyKeyManager;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.mainwindow.TrayIconManager;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.FilterableMenuTable;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Map;

import javafx.embed.swing.SwingNode;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Holds one session's option strings, keyed by the option numbers below. A single shared instance
 * is created on first access and dropped by clearInstance, so the next access starts with an empty
 * instance.
 */
public class Common implements UserSessionDataContainer
{
/**----------------------------------------------------------------------------
 *                      Protected Instance Variables                          *
 *----------------------------------------------------------------------------*/
   protected Map<Integer,String> options = null;
   /**
    * Becomes true on any write to GL_CLOSE_DT through setFieldInstance, including the empty write
    * in clearUserGLCloseDatesInstance. That method then sets it back to false.
    */
   protected boolean user_gl_override;

/**----------------------------------------------------------------------------
 *                      Protected Static Variables                            *
 *----------------------------------------------------------------------------*/
   protected static Common instance = null;

/**----------------------------------------------------------------------------
 *                         Public Constants                                   *
 *----------------------------------------------------------------------------*/
 
   public enum LocationSelection {ForcePopup, NoPopup, PopupOptional}

   /**
    * These numbers are the keys in the options map and match the 1-based value positions loaded by
    * setData. Positions with no constant, such as 14 or 18, are still stored and can be read by
    * number.
    */
   public static final int LOG_OVERRIDES = 1;
   public static final int TAG_COST_UPDATE = 2;
   public static final int TAG_COST_UPDATE_TO = 3;
   public static final int COST_OVRD_SEARCH = 4;
   public static final int EOMDS = 5;
   public static final int PRICE_PRECISION = 6;
   public static final int PRICE_PRECISION_SALES = 7;
   public static final int PRICE_ROUND = 8;
   public static final int SYSTEM_NAME = 9;
   public static final int HARDWARE_TYPE = 10;
   public static final int HARDWARE_MODEL = 11;
   public static final int OS_TYPE = 12;
   public static final int OS_VERSION = 13;
   public static final int VERF_SHIP_ADDRESS = 16;  // code to verify the ship address.
   public static final int RECHECK_MATRIX_COST = 17;
   public static final int AR_AGING_TYPE = 25;
   public static final int LAST_PRICE = 26;     // used for determining whether to price to an O/S customer's account
   public static final int CHECK_OPEN_ORDER = 27;  // set to 'D' if they don't want to see warning on open order screen
   public static final int FILTER_ACTIVE_PRD = 28;  // select only active products for search?
   public static final int UET_ENABLED = 29;
   public static final int ABC_ENABLED = 30;  // code for Activity Based Costing
   public static final int CWHSE_AVG_COST = 31;
   public static final int MIN_NET_HITS = 33;  // min net hits to process automatically in order entry
   public static final int DEFAULT_CW_TYPE = 34;
   public static final int MOC = 35;  // method of costing
   public static final int OS_CUTOFF = 36;  // default O/S cutoff in days.
   public static final int ORD_INV_FACTOR = 37;  // factor for inventory checking
   public static final int MAX_DATE_DAYS = 40;
   public static final int ADV_SHP_DAYS = 41;   // number of days to advance the ship date by in order entry
   public static final int RET_SER_ENTRY = 42;  // soe, moe, both
   public static final int COST_OVERRIDE_CODE = 43;
   public static final int DISP_LOT_SEL = 44;
   public static final int TOE_OUT_SER = 46;
   public static final int EXC_FUT_SOE = 47;  // exclude future priced items on SOE process screen
   public static final int HAJOCA_SITE = 48;
   public static final int USR_TZ_OFFSET = 49; // time zone offset
   public static final int CHECK_DUP_ORDER = 50; // check for duplicate customer PO?
   public static final int PRD_WEIGHT = 51;      // (U)nit or (L)ine
   public static final int USE_STAX = 52;        // (Y)es or (N)o
   public static final int USE_ZIP4 = 53;        // (Y)es or (N)o
   public static final int USE_Z4X = 54;         // (Y)es or (N)o
   public static final int PAST_DUE_PCT = 55;    // (I)nvoiced or opt[S]n6 or procedure number
   public static final int CLIMIT_PCT = 56;      // percent used for credit limit warning
   public static final int SOE_SERIAL_TICK = 57;  // (I)mmediate, (P)ost Save, (D)isabled
   public static final int JLI_LIMIT = 58;         // max jli's for soe
   public static final int CORPCN = 59;          // (Y)es or (N)o
   public static final int LOCATION = 60;
   public static final int DEFAULT_PRINTER = 61;
   public static final int USE_PDW_INDEX = 62;   // (Y)es or (N)o always prompt pdw index in SOE
   public static final int ADD_ON_ALLOWED = 63;  // (Y)es or (N)o - enter skus if not blank price
   public static final int GL_CLOSE_DT = 64;     // Override GL CLosing date for Invoice past date, and AP Estiamtor
   public static final int TIME_ZONE = 65;       // User's time zone defalt to the Domain Time Zone
   public static final int ENABLE_UID = 66;      // Enable the UID tracking outside of the F(orced)
   public static final int OID_LENGTH = 67;      // Order ID user defined length 0 or NULL not defined
   public static final int REPROMPT_PRC_BR = 68; // (Yes) or (N)o reprompt for branch if prices are location specific (True Gen Only)   
   public static final int JAVA_TZ_ID = 69;      // Holds the locales Java ID
   public static final int JOHNSTONE_SITE = 70;  // Hardcodes Payment Screen
   public static final int USE_ECLIPSE_FORMS = 71;
   public static final int SAVE_ECLIPSE_FORMS = 72;
   public static final int USE_ELEMENT_CC = 73;   // Controls use of Element credit card processing, enter manual if no value
   public static final int RELEASE_TIPS_ENABLED = 74;  // Toggle release tips on/off
   public static final int SCREEN_TIPS = 75; // global setting overide to turn off screen tips even if user enabled
   public static final int ECLIPSE_RELEASE = 76; // override option only by admin
   public static final int ECLIPSE_FORMS_BR_OVRD = 77; // An unsaved user override 'Y'/'N'
   public static final int SKIP_PO_LINE_NUM_REQD = 78; // 'Y'/'N' set 'Y' to skip requirement to provide a PO Line number
   public static final int SKIP_CUS_PART_NUM_REQD = 79; // 'Y'/'N' set 'Y' to skip requirement to provide a Customer Part number
   public static final int VALIDATION_TIMEOUT = 80; // how many core validation calls til timeout occurs
   public static final int ECLIPSE_CLOUD = 81; // Global setting to turn on/off Eclipse Cloud

/**----------------------------------------------------------------------------
 *                                  Logger                                    *
 *----------------------------------------------------------------------------*/
   private static final Logger LOGGER = Logger.getLogger(Common.class);

/**----------------------------------------------------------------------------
 * The constructor does not allow anyone outside of the package to create an
 * instance of this class.
 *----------------------------------------------------------------------------*/
   protected Common()
   {
   }

   @Override
   public String getDataKey()
   {
      return "Common";
   }

   @Override
   public void setData(EDynArray opts)
   {
      // Replaces the whole map, so earlier setField values are lost. user_gl_override is not reset
      // here and can stay true after a reload.
      options = new Hashtable<>();
      // Keys are 1-based positions in value 1. For example, the 60th entry becomes LOCATION.
      int ct = opts.dcount(1);
      for(int j=1; j <= ct; j++)
         options.put(new Integer(j),  Tools.raise(opts.get(1,j), 2));
   }

   /**
    * Created lazily without locking, so the first call should not race across threads.
    */
   public static Common getInstance()
   {
      if(instance == null)
         instance = new Common();
      return instance;
   }

   public static void clearInstance()
   {
      instance = null;
   }

   public static void setField(int option, Object value)
   {
      getInstance().setFieldInstance(option, value);
   }

   /**
    * setData must have run first, or options is null. value must be non-null because it is stored
    * through toString.
    */
   public void setFieldInstance(int option, Object value)
   {
      options.put(new Integer(option), value.toString());
      switch(option)
      {
          // Location and printer are also copied into the session, so both stores hold the same
          // value.
          case LOCATION:
          case DEFAULT_PRINTER:
               EclipseSession.getInstance().setCommonValue(option, value.toString());
               break;
          case GL_CLOSE_DT:
               user_gl_override = true;
               break;
          case SKIP_PO_LINE_NUM_REQD:
          case SKIP_CUS_PART_NUM_REQD:
             EclipseSession.getInstance().setCommonValue(option, value.toString());
             break;
      }
   }

   public static boolean hasGLOverride()
   {
      return getInstance().hasGLOverrideInstance();
   }

   public boolean hasGLOverrideInstance()
   {
      return user_gl_override;
   }

   public static void clearUserGLCloseDates()
   {
      getInstance().clearUserGLCloseDatesInstance();
   }

   public void clearUserGLCloseDatesInstance()
   {
      // The write sets user_gl_override to true, so the flag must be reset after it, not before.
      setFieldInstance(GL_CLOSE_DT, "");
      user_gl_override = false;
   }

   public static String getField(int option)
   {
      return getInstance().getFieldInstance(option);
   }

   public String getFieldInstance(int option)
   {
      // An option that is absent or never loaded reads as "", so callers test with equals("")
      // rather than for null.
      String value = options.get(new Integer(option));
      return value == null ? "" : value;
   }

   public static void checkLocation()
   {
      getInstance().checkLocationInstance();
   }

   public void checkLocationInstance()
   {
      String location = getField(LOCATION);
      boolean selectFirstPrinter = false;
      // An empty location means none has been chosen yet for this session.
      if(location.equals(""))
      {
         LocationSelection popupOption;
         // Silent startup must not open a dialog, so NoPopup forces the first listed location.
         if (EclipseMainWindowFX.isSilentStartupMode())
         {
            popupOption = LocationSelection.NoPopup;
            // In silent mode select the first printer instead of prompting
            selectFirstPrinter = true;
         }
         else
         {
            popupOption = LocationSelection.PopupOptional;
         }
         changeLocationInstance(popupOption, null, selectFirstPrinter);
      }
      else
      {
         String id = getField(LOCATION);
         // A location is already set, so the printer is looked up without prompting.
         String printer = ReportPrintJob.selectSystemPrinter(null, "PLAIN", id, false, false);
         if(printer == null)
         {
            LOGGER.error("Error setting Default Printer, ReportPrintJob.selectSystemPrinter() returned null");
            // Stored as "" because setField calls toString on the value and would fail on null.
            printer = "";
         } //end if
         setField(DEFAULT_PRINTER, printer);
      } //end else
   }  //end checkLocationInstance  


   public static void changeLocation(LocationSelection popupOption, ContentPane parent)
   {
      getInstance().changeLocationInstance(popupOption, parent, true);
   }

   public static void changeLocation()
   {
      getInstance().changeLocationInstance(LocationSelection.PopupOptional, null, true);
   }

   /**
    * Lists are resolved in this order: the user's locations, then all locations if the user has
    * none, then the physical-branch list if the terminal names a branch. The terminal's own
    * location is used unless a popup is forced.
    */
   public void changeLocationInstance(LocationSelection popupOption, ContentPane parent, boolean selectFirstPrinter)
   {
      String location = "";
      String physical_branch = "";
      EDynArray locations = UserInformation.getField(Initials.LOCATIONS);
      String term_id = ClientResources.getTerminalID();
      EDynArray tty_location = null;
      EDynArray all_user_locations = new EDynArray(locations);
      EDynArray physical_branch_locations = new EDynArray();

      // Falls back to the lower-cased global list only when the user has no locations of their
      // own.
      if(all_user_locations.equals("") && StaticDataManager.getData("ALL.LOCATIONS") != null)
      {
         all_user_locations = (EDynArray) StaticDataManager.getData("ALL.LOCATIONS");
         all_user_locations = new EDynArray(Tools.lower(all_user_locations));
      } //end if

      if(StaticDataManager.getData("PHYS.BR.LOCS") != null)
      {
         physical_branch_locations = (EDynArray) StaticDataManager.getData("PHYS.BR.LOCS");
      } //end if

      // get location/physical branch from the TTY.DEFINE file
      if(!InitialLogOnData.instanceCreated())
         tty_location = Tools.readRecord("TTY.DEFINE", term_id);
      else
         tty_location = InitialLogOnData.getInstance().getField(10);

      if(tty_location != null)
      {
         location = tty_location.get(2).toString();
         physical_branch = tty_location.get(13).toString();
      } //end if

      // A physical branch on the terminal record replaces the user's list with the lower-cased
      // physical-branch list.
      if(!physical_branch.equals(""))
         locations = new EDynArray(Tools.lower(physical_branch_locations));

      // The user is asked only when the terminal gives no location or a popup is forced.
      if(location.equals("") || popupOption.equals(LocationSelection.ForcePopup))
      {
         // If no list is available, the terminal location becomes the only choice.
         if(locations.equals("") && !location.equals(""))
            locations = new EDynArray(location);

         // Adds a way to reach the full list when the offered list is narrower and popups are
         // allowed.
         if(!all_user_locations.equals("") && !locations.equals(all_user_locations) && !popupOption.equals(LocationSelection.NoPopup))
            locations.append(1, "Show All Locations");

         if(Tools.dcount(locations.get(1), '\u00fd') > 1 && !popupOption.equals(LocationSelection.NoPopup))
            location = showLocationSelection(locations, parent);
         else
            location = locations.get(1,1).toString();


         // The extra entry is not a real location, so a second choice is made from the full list.
         if(location.equals("Show All Locations"))
            location = showLocationSelection(all_user_locations, parent);
      } //end if

      setField(LOCATION, location);
      String printer = null;
      // selectFirstPrinter is passed through, so silent startup picks the first printer instead of
      // prompting.
      printer = ReportPrintJob.selectSystemPrinter(null, "PLAIN", getField(LOCATION), selectFirstPrinter, false);
      if(printer == null)
      {
         LOGGER.error("Error setting Default Printer, ReportPrintJob.selectSystemPrinter() returned null");
         printer = "";
      } //end if

      setField(DEFAULT_PRINTER, printer);
   } //end changeLocationInstance

/**-------------------------------------------------------------------------*
* This method displays a clean table with a list of choices, and waits for *
* the user to make a selection.                                            *
*--------------------------------------------------------------------------*/
   private String showLocationSelection(EDynArray locationList, ContentPane parent)
   {
      FilterableMenuTable table;

      // The location list serves as both the IDs and the displayed values
      table = new FilterableMenuTable("LocationTable", new EDynArray("\u00fe40"), locationList, locationList);
      
      // With no parent the picker is a JavaFX stage. With a parent it is a modal Swing dialog
      // owned by the parent's frame or dialog.
      if (parent == null)
      {
         // Runs on the FX thread, and getResult hands back the selected ID to this caller.
         EclipseThreadResultsWorker<String> fxRun = new EclipseThreadResultsWorker<String>()
         {
            @Override
            protected String run()
            {
               final BorderPane pane = new BorderPane()
               {
                  // Repaint the table on each layout so it renders at the right size.
                  @Override  // Repaint the table on each layout so it renders at the right size
                  protected void layoutChildren()
                  {
                     super.layoutChildren();
                     table.repaint();
                  }
               };
               pane.setPrefSize(200, 300);
               
               SwingNode node = EclipseMainWindowFX.generateSwingNode(table);
               pane.setCenter(node);
               final Scene scene = new Scene(pane);
               scene.addEventFilter(KeyEvent.KEY_PRESSED, EclipseMainWindowBusyKeyManager.keyListener());
               final Stage stage = new Stage();
               stage.setScene(scene);
               stage.setTitle("Select a Location");
               stage.initModality(Modality.WINDOW_MODAL);
               stage.initStyle(StageStyle.UTILITY);
               EclipseMainWindowFX mainWindow = EclipseMainWindowFX.getInstance();
               // Owned by the splash stage while it is showing, so the picker stays above it
               // during startup.
               if(mainWindow.isSplashScreenVisible())
               {
                  stage.initOwner(mainWindow.getSplashScreenStage());
               }
               else
               {
                  stage.initOwner(EclipseMainWindowFX.getInstance().getMainWindowStage());
               }
               // Consuming the close request means only a selection can dismiss the stage.
               stage.setOnCloseRequest(new EventHandler<WindowEvent>()
               {
                  public void handle(WindowEvent evt)
                  {
                     evt.consume();
                  }
               });
      
               // When the user selects a value, wake up...
               table.getTable().addActionListener(new ActionListener()
               {
                  public void actionPerformed(ActionEvent evt)
                  {
                     // The listener fires on the Swing side, so the stage is hidden on the FX
                     // thread.
                     EclipseThreadHelper.executeFXUI(new EclipseThreadWorker()
                     {
                        @Override
                        protected Void run()
                        {
                           stage.hide();
                           return null;
                        }
                     });
                  }
               });
               
               // Request focus once the table has been added
               EclipseThreadHelper.executeSwingUILater(new EclipseThreadResultsWorker<Void>()
               {
                  @Override
                  protected Void run()
                  {
                     table.requestFocus();
                     return null;
                  }
               });
               
               // Marks the main window busy for as long as the picker is open. The call after
               // showAndWait clears it.
               EclipseMainWindowFX.getInstance().setBusy(true, stage);
               EclipseThreadHelper.repaintUntoClose(table, stage);
               stage.showAndWait();
               EclipseMainWindowFX.getInstance().setBusy(false, stage);
               // Removes the filter added when the scene was built.
               scene.removeEventFilter(KeyEvent.KEY_PRESSED, EclipseMainWindowBusyKeyManager.keyListener());
               return table.getTable().getSelectedID();
            }
         };
         EclipseThreadHelper.executeFXUI(fxRun);
         return fxRun.getResult();
      }
      else
      {
         Container parentContainer = parent.getParentFrame().getActualContainer();
         JDialog dialog;
         if(parentContainer instanceof JFrame)
         {
            dialog = new JDialog((JFrame)parentContainer, "Select a Location", true);
            TrayIconManager.getInstance().setWindowToFocus(dialog);
         }
         else if(parentContainer instanceof JDialog)
         {
            dialog = new JDialog((JDialog)parentContainer, "Select a Location", true);
            TrayIconManager.getInstance().setWindowToFocus(dialog);
         }
         else
         {
            return "HERE";
         }
         dialog.getContentPane().add(table);
         // Caps the visible height. For example, 25 locations show 10 rows and 4 locations show 4.
         table.getTable().setVisibleRowCount(Math.min(10, table.getTable().getRowCount()));
         dialog.pack();
         Dimension size = dialog.getSize();
         // pack sets the height from the visible rows. Only the width is then fixed at 150.
         size.width = 150;
         dialog.setSize(size);
         dialog.setLocationRelativeTo(parentContainer);
         // The window close button does nothing, so the dialog ends only through a selection.
         dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

         // When the user selects a value, wake up...
         table.getTable().addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent evt)
            {
               dialog.setVisible(false);
            }
         });

         // Make sure we get mouse and/or keyboard events...
         table.requestFocus();

         // Blocks until the user makes a selection
         dialog.setVisible(true);

         return table.getTable().getSelectedID();
      }
   }

    /**
     * Lets the user choose a printer from all printers for the current location.
    */
   public void changePrinter()
   {
      // Lists every printer for the current location, not only those matching the default type
      // used at startup.
      String printer = ReportPrintJob.selectSystemPrinter(null, "ALL", getField(LOCATION), false, false);
      if(printer != null)
         setField(DEFAULT_PRINTER, printer);
   } //end changePrinter()

   /**
    * Named versions of the option numbers. getFieldKey returns the same key used by getField and
    * setField.
    */
   public enum CommonNames
   {
      LOG_OVERRIDES(1),
      TAG_COST_UPDATE(2),
      TAG_COST_UPDATE_TO(3),
      COST_OVRD_SEARCH(4),
      EOMDS(5),
      PRICE_PRECISION(6),
      PRICE_PRECISION_SALES(7),
      PRICE_ROUND(8),
      SYSTEM_NAME(9),
      HARDWARE_TYPE(10),
      HARDWARE_MODEL(11),
      OS_TYPE(12),
      OS_VERSION(13),
      VERF_SHIP_ADDRESS(16),
      RECHECK_MATRIX_COST(17),
      AR_AGING_TYPE(25),
      LAST_PRICE(26),
      CHECK_OPEN_ORDER(27),
      FILTER_ACTIVE_PRD(28),
      UET_ENABLED(29),
      CWHSE_AVG_COST(31),
      MIN_NET_HITS(33),
      DEFAULT_CW_TYPE(34),
      MOC(35),
      OS_CUTOFF(36),
      ORD_INV_FACTOR(37),
      MAX_DATE_DAYS(40),
      ADV_SHP_DAYS(41),
      RET_SER_ENTRY(42),
      COST_OVERRIDE_CODE(43),
      DISP_LOT_SEL(44),
      TOE_OUT_SER(46),
      EXC_FUT_SOE(47),
      HAJOCA_SITE(48),
      USR_TZ_OFFSET(49),
      CHECK_DUP_ORDER(50),
      PRD_WEIGHT(51),
      USE_STAX(52),
      USE_ZIP4(53),
      USE_Z4X(54),
      PAST_DUE_PCT(55),
      CLIMIT_PCT(56),
      SOE_SERIAL_TICK(57),
      JLI_LIMIT(58),
      CORPCN(59),
      LOCATION(60),
      DEFAULT_PRINTER(61),
      USE_PDW_INDEX(62),
      ADD_ON_ALLOWED(63),
      GL_CLOSE_DT(64),
      TIME_ZONE(65),
      ENABLE_UID(66),
      OID_LENGTH(67),
      REPROMPT_PRC_BR(68),
      JAVA_TZ_ID(69),
      JOHNSTONE_SITE(70),
      USE_ECLIPSE_FORMS(71),
      SAVE_ECLIPSE_FORMS(72),
      USE_ELEMENT_CC(73),
      RELEASE_TIPS_ENABLED(74),
      SCREEN_TIPS(75),
      ECLIPSE_RELEASE(76),
      ECLIPSE_FORMS_BR_OVRD(77),
      SKIP_PO_LINE_NUM_REQD(78),
      SKIP_CUS_PART_NUM_REQD(79),
      VALIDATION_TIMEOUT(80),
      ECLIPSE_CLOUD(81);

      private int fieldKey;

      CommonNames(int fk)
      {
         fieldKey = fk;
      }

      /**
       * A constant declared without a number would get key -1, which matches no loaded option.
       */
      CommonNames()
      {
         fieldKey = -1;
      }

      public int getFieldKey()
      {
         return fieldKey;
      }
   }

}  // end class Common
