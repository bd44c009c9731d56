/*
 * Runs the vendor maintenance screen on top of EntityMaint: it adds vendor-only inputs, type
 * checkboxes and menus, fills them from the loaded Entity, and writes them back into that Entity
 * on save. A vendor id typed into vendor_field passes through inputValueChanged to setVendorTitle
 * and setEntity, where a home-branch check runs before the superclass loads the record. The
 * display methods then copy the entity's fields into the inputs. Anything that replaces or closes
 * the current record (another id, Next Item, New, Copy, the wizard, closing) goes through
 * verifySave, which asks for a reason for change and then calls checkDuplicateVendor,
 * checkVendorData and saveVendorData in that order. The shared fields changed_flag, is_new_flag
 * and entity tie these paths together, and the check*FlagChange methods guard the Pay-To,
 * Ship-From and Freight boxes against changes that would move history.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.Authorization;
import com.obnedor.BranchTerritoryList;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.EtermProgram;
import com.obnedor.LabelBorder;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.addon.johnstone.JohnstoneVendorInfo;
import com.obnedor.edi.EDI845ContractBranchMaintenance;
import com.obnedor.files.AddressInformation;
import com.obnedor.files.Entity;
import com.obnedor.files.FieldKey;
import com.obnedor.files.ReminderMessage;
import com.obnedor.inputs.CurrencyInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.inquiry.InquirySummary;
import com.obnedor.maintenance.AccessControlListMaint;
import com.obnedor.maintenance.ActivityTriggerMaint;
import com.obnedor.maintenance.ClassificationMaint;
import com.obnedor.maintenance.EntityNewWizard;
import com.obnedor.maintenance.FieldLevelSecurity;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.maintenance.NotesMaintenance;
import com.obnedor.maintenance.ReminderMaint;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableColumnModel;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.userdefined.FormScreen;
import com.obnedor.userdefined.ScreenSettings;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

public class VendorMaint extends EntityMaint
{
    //////////////////////////////////////////////////////////
    // Public static items
    //////////////////////////////////////////////////////////
    public static final String MUST_PAYTO = "There is no Pay-To information for this vendor. You must specify a Pay-To.";
    //////////////////////////////////////////////////////////
    // Private static items
    //////////////////////////////////////////////////////////
    private static final Logger LOGGER = Logger.getLogger(VendorMaint.class);
    //////////////////////////////////////////////////////////
    // Private member data
    //////////////////////////////////////////////////////////
    private FieldLevelSecurity fld_lvl_security;
    /**
     * fld_lvl_security, built from VENDOR.MAINT.LEVEL with 2, secures every component registered
     * in addSecureComponents. fld_lvl_security_new, built from VENDOR.MAINT.LEVEL.NEW with 1, is
     * used only in setFieldLevelSecurity to decide whether the Pay-To and Ship-From boxes are
     * editable on a new vendor. Both are created in initContent, so both are null before that
     * runs.
     */
    private FieldLevelSecurity fld_lvl_security_new;
    /**
     * True when the window was opened to create a vendor, either by the private constructor or
     * with the id "new" without view-only. frameOpened then starts a new record at once,
     * createNewEntity skips the save prompt, and verifySave sets entity to null when such a record
     * is discarded.
     */
    private boolean is_new_dialog;
    
    /**
     * Set when createNewEntity starts a vendor and cleared when setEntity(String, String) loads an
     * existing one. While it is true, checkFRTFlagChange skips its history check, so a vendor
     * created in this session can switch freight type.
     */
    private boolean new_ven = false;
    /**
     * Keeps the view_only_flag that the constructor received; the Vendor Part # window is opened
     * with this value rather than the current view_only.
     */
    private boolean initViewOnly = false;
    /**
     * Display texts for the Freight field. createAddlPanel fills them from attribute 1 of the
     * VENDOR.FREIGHT.TERMS control record, or from a two-entry default when that record is missing
     * or empty.
     */
    private EDynArray freight_terms;
    /**
     * True when the control record supplied the freight terms. displayAddlLabel then passes the
     * stored value straight to the field; otherwise it maps 1 to Allowed and any other value to
     * Prepaid itself.
     */
    private boolean using_fterms = false;
    /**
     * Read from the DISABLE.VEND.HM.BR control record in initContent. When true, homeBranchCheck
     * lets every vendor load, whatever the user's branches are.
     */
    private boolean disableHomeBranchCheck = false;

    /**
     * These menu items are kept in fields so that addSecureComponents can place them under
     * field-level security, and so that createMenus can disable the wizard entry for low security
     * levels.
     */
    private EMenuItem edi_menu;
    private EMenuItem exp_dist_menu;
    private EMenuItem drop_pt_menu;
    private EMenuItem br_ovrd_menu;
    private EMenuItem ap_inq_menu;
    private EMenuItem job_mgmt_menu;
    private EMenuItem new_wizard_menu;
    //////////////////////////////////////////////////////////
    // User defined labels and menu items
    //////////////////////////////////////////////////////////
    //Input fields
    private InputField vendor_field;
    /**
     * Holds the pay-to vendor id. It is required only while the Pay-To box is clear, so each time
     * the box or the loaded record changes, the code adds or removes that requirement.
     */
    private InputField payto_field;
    private InputField vendor_type_field;
    /**
     * Accepts a day count, R or C through BackorderValidation. saveVendorData stores a number as
     * entered and a letter as its first character into BO_ACTION.
     */
    private InputField back_order_days;
    /**
     * The over/short percentage and dollar inputs are capped at 999999.9 and 99999.99 in
     * createAddlPanel.
     */
    private NumberInput over_short_per;
    private NumberInput over_short_amt;
    private InputField ship_via;
    private InputField terms_field;
    private InputField direct_terms_field;
    private InputField frt_allowed_field;
    private InputField currency_field;
    //Input checkboxes
    private JCheckBox payto_box;
    /**
     * The type boxes map to positions in the ENTITY_TYPE field. displayCheckBoxes reads, and
     * saveVendorData writes, 1 or empty at value 5 for pay-to, 6 for ship-from, 8 for freight and
     * 10 for manufacturer. Auto-delete maps to DELETE_FLAG instead.
     */
    private JCheckBox shipfrom_box;
    private JCheckBox freight_box;
    private JCheckBox manufacturer_box;
    private JCheckBox auto_del_box;

    //////////////////////////////////////////////////////////
    // General member data
    //////////////////////////////////////////////////////////
    private String      exit_err_msg;
    /**
     * The vendor id given to the constructor. Only the constructor assigns it, so frameOpened,
     * initContent and contentEquals act on the id the window was opened with, not on a vendor
     * loaded later.
     */
    private String      vn;
    /**
     * Component that checkVendorData focuses after a failed check; it is set together with
     * exit_err_msg.
     */
    private Component field_to_focus;

    private EMenuItem          delete_menu;
    /**
     * displayCheckBoxes disables this item when the vendor has no pay-to and no ship-froms other
     * than itself.
     */
    private EMenuItem ent_relation_menu;
    /**
     * Top-level menus returned by getExternalMenus: three entries normally, four when the add-on
     * vendor menu is enabled in createMenus.
     */
    private EMenu[] menu;
    /**
     * Authorization level for VENDOR.MAINT, read in the constructors. A level of 1 or less
     * disables the New Vendor button and the New menu entries, and -1 makes frameOpened close the
     * window.
     */
    private int sec_level;

    //////////////////////////////////////////////////////////
    // Public Constants
    //////////////////////////////////////////////////////////
    //Control names used by the field level security
    public static final String[]  CTRL_NAMES = {
        "",
            "INNAME",
            "INADDR1",
            "INADDR2",
            "INCITY",
            "INZIP",
            "INSORT",
            "INPT",
            "INSNAME",
            "INCONT",
            "INPHN",
            "INET1",
            "INET2",
            "INDEL",
            "INFGHT",
            "INMFG",
            "INVIA",
            "INTYP",
            "INOSP",
            "INOSD",
            "INTERMS",
            "INFRT",
            "EDI",
            "EXP.DIST",
            "DROP.PT",
            "BR.OVRD",
            "APINQ",
            "CHK.INFO",
            "JOB.MG",
            "DIRTERMS"
    };
    /**
     * Index 0 of CTRL_NAMES is an empty string, so each control name sits at its own position from
     * 1 up. INADDR2 at position 3 has no constant, so these constants go from ADDRESS1 at 2 to
     * CITY at 4. Each constant is a key passed to addSecureComponent or isAuthorizedToEdit.
     */
    public static final String CUST_NAME        = CTRL_NAMES[1];
    public static final String ADDRESS1         = CTRL_NAMES[2];
    public static final String CITY             = CTRL_NAMES[4];
    public static final String ZIP              = CTRL_NAMES[5];
    public static final String SORT_BY          = CTRL_NAMES[6];
    public static final String PAY_TO_ENTITY    = CTRL_NAMES[7];
    public static final String INDEX            = CTRL_NAMES[8];
    public static final String CONTACT_TYPE     = CTRL_NAMES[9];
    public static final String CONTACT_PHONE    = CTRL_NAMES[10];
    public static final String PAY_TO           = CTRL_NAMES[11];
    public static final String SHIP_FROM        = CTRL_NAMES[12];
    public static final String AUTO_DELETE      = CTRL_NAMES[13];
    public static final String FREIGHT_VENDOR   = CTRL_NAMES[14];
    public static final String MFG              = CTRL_NAMES[15];
    public static final String SHIP_VIA         = CTRL_NAMES[16];
    public static final String VEN_TYPE         = CTRL_NAMES[17];
    public static final String OVER_SHORT_PER   = CTRL_NAMES[18];
    public static final String OVER_SHORT_AMT   = CTRL_NAMES[19];
    public static final String VEN_TERMS        = CTRL_NAMES[20];
    public static final String FRT_TERMS        = CTRL_NAMES[21];
    public static final String EDI              = CTRL_NAMES[22];
    public static final String EXP_DIST         = CTRL_NAMES[23];
    public static final String DROP_PT          = CTRL_NAMES[24];
    public static final String BR_OVRD          = CTRL_NAMES[25];
    public static final String APINQ            = CTRL_NAMES[26];
    public static final String CHK_INFO         = CTRL_NAMES[27];
    public static final String JOB_MG           = CTRL_NAMES[28];
    public static final String DIR_VEN_TERMS    = CTRL_NAMES[29];

    /**
     * With a vendor id set, this reads the VALID.VEN.TYPES authorization detail and the vendor's
     * TYPE; when both are non-empty, it returns whether the type is located in that list. For
     * example, a type equal to the second code in the list gives a positive locate result and
     * true, while a type not in the list gives false. No id, an empty list or an empty type all
     * give true.
     */
    public boolean shouldShowPane(ContentPane parent)
    {
        if( vn != null )
        {
            EDynArray validVendors = new EDynArray(Authorization.getDetail("VALID.VEN.TYPES",this));
            Entity vendor = new Entity(vn);
            EDynArray vendorType = vendor.getField(Entity.TYPE);
            if( !validVendors.equals("") && !vendorType.equals(""))
            {
                int temp = Tools.locate(vendorType,validVendors,1,1);
                if(temp > 0)
                {
                    return true;
                }
                else
                    return false;
            }
        }
        return true;
    }

    ////////////////////////////////////////////////////////////
    // Construction
    ////////////////////////////////////////////////////////////
    /**
     * Called when no parameters are specified.
     */
    public VendorMaint()
    {
        // Delegates with a null id and no view-only, so the window opens with no vendor and
        // frameOpened puts it in ID-only mode, waiting for an id.
        this(null,false);
    }

    /**
     * Used by the new vendor dialog; always opens as a new vendor.
     */
    private VendorMaint(boolean unused)
    {
        // vn stays null, so frameOpened takes only the is_new_dialog branch and calls
        // createNewEntity. This path reads the security level but never calls setViewOnly.
        is_new_dialog = true;
        sec_level = Authorization.getLevel("VENDOR.MAINT");
    } // constructor

    /**
     * Called when a vendor id is sent to be set as initial vendor.
     */
    public VendorMaint(String vendor_id)
    {
        this(vendor_id, false);
    } // constructor

    /**
     * Called Used to set the vendor and read only status.  If vendor_id == "new" then a new vendor box opens.
     * If view_only is true, then no buttons in the UI are enabled, the user can only view the vendor's info.
     */
    public VendorMaint(String vendor_id, boolean view_only_flag)
    {
        // The id "new" opens a blank vendor only when the window is not view-only. With
        // view_only_flag true, "new" is kept in vn as an ordinary vendor id.
        sec_level = Authorization.getLevel("VENDOR.MAINT");
        //Open a new vendor
        initViewOnly = view_only_flag;
        if( vendor_id != null && vendor_id.equalsIgnoreCase("new") && !view_only_flag )
        {
            is_new_dialog = true;
        } // if
        else
        {
            vn = vendor_id;
            is_new_dialog = false;
            setViewOnly(view_only_flag);
        } // else
    } // constructor

    ////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////
    /**
     * This is a convenience method for those times when the caller wants to bring up a new vendor dialog from another application.
     * This will call the EclipseWindowController.showDialog method, so this application does not need to be opened as a window.
     *
     * @return Entity    Returns the entity of the dialog.
     */
    public static Entity showNewVendorDialog(ContentPane parent)
    {
        // After showDialog returns, the entity field is read. verifySave sets that field to null
        // when a new-dialog record is discarded, so callers can receive null.
        VendorMaint maint = new VendorMaint(true);
        EclipseWindowController.showDialog(parent, maint, true);
        return maint.getEntity();
    } // showNewVendorDialog

    /**
     * Returns the vendor id for this application.
     * 
     * @return String    Returns the vendor id.
     */
    public String getID()
    {
        // Returns an empty string when no record is loaded, so callers never get null from this
        // method.
        if( entity != null )
        {
            return entity.getID();
        } // if
        return "";
    }

    /**
     * @return the Entity object.
     */
    public Entity getEntity()
    {
        return entity;
    } // method getEntity

    /**
     * Order matters here. Both security objects must exist before addSecureComponents registers
     * components. createMenus must run before addSecureComponents, because the menu items it
     * stores are among the components that get secured. The home-branch flag is read before
     * setVendorTitle loads any vendor, because setEntity consults it.
     */
    public void initContent()
    {
        super.initContent();
        
        //Installs the UD interface if UD records or the screen.base record are available.
        installUserDefinedRequiredAbility();
        
        //The following installs field level security both for new and existing entities
        fld_lvl_security  = new FieldLevelSecurity(this, "VENDOR.MAINT.LEVEL", 2, "VENDOR.MAINT.LEVEL");
        fld_lvl_security_new = new FieldLevelSecurity(this, "VENDOR.MAINT.LEVEL.NEW", 1, "VENDOR.MAINT.LEVEL.NEW");

        EDynArray disableHomeCheckRecord = Tools.readControlRecord("DISABLE.VEND.HM.BR");
        disableHomeBranchCheck = Tools.uniBoolean(disableHomeCheckRecord.get(1));

        createMenus();
        addSecureComponents();

        // When the window was opened with a vendor id, that vendor is loaded here. Otherwise only
        // the title is set, and frameOpened later puts the window in ID-only mode.
        if( vn != null && ! vn.equals("") )
        {
            setVendorTitle(vn);
        } // if
        else 
        {
            setTitle("Vendor Maintenance");
        } // else
    } // method initContent

    /**
     * Copies the loaded entity's vendor fields into the Additional panel inputs. Only Freight and
     * Backorder get an id and a display string set by hand, because their stored codes differ from
     * the text shown.
     */
    protected void displayAddlLabel()
    {
        //The following sets the frieght allowed field.
        String frt_allowed = entity.getField(Entity.VEN_FRT_ALLOWED).toString();
        // With the default terms, a stored 1 shows Allowed, and 0, an empty value or any other
        // code shows Prepaid. With control-record terms, the stored id is handed to the field's
        // own validation.
        if( using_fterms )
        {
            //use the freight terms from the control record.
            frt_allowed_field.setValue(frt_allowed);
        } // if
        else
        {
            //It is using the default terms 0 = Prepaid, 1 = Allowed
            if( frt_allowed.equals( new String("1") ) )
            {
                frt_allowed_field.setID( frt_allowed );
                frt_allowed_field.setDisplayString( "Allowed" );
            } // if
            else
            {
                frt_allowed_field.setID( frt_allowed );
                frt_allowed_field.setDisplayString( "Prepaid" );
            } // else
        } // else
        ship_via.setValue(entity.getField(Entity.SHIP_VIA).toString());
        vendor_type_field.setValue(entity.getField(Entity.TYPE).toString());
        over_short_per.setValue(entity.getField(Entity.OVER_SHORT_PCT).toString());
        over_short_amt.setValue(entity.getField(Entity.OVER_SHORT_DOL).toString());
        terms_field.setValue(entity.getField(Entity.VEN_TERMS).toString());
        direct_terms_field.setValue(entity.getField(Entity.VEN_DIRECT_TERMS).toString());
        String backorder = entity.getField(Entity.BO_ACTION).toString();
        // BO_ACTION holds R, C or a number of days. R and C get their display words set directly;
        // any other value, such as 14, goes through setValue as stored.
        if( backorder.equals("R") )
        {
            back_order_days.setID(  "R" );
            back_order_days.setDisplayString( "Review" );
        }
        else if( backorder.equals("C") )
        {
            back_order_days.setID( "C" );
            back_order_days.setDisplayString( "Cancel" );
        }
        else
        {
            back_order_days.setValue(backorder);
        }
        
        currency_field.setValue(entity.getField(Entity.CURRENCY).toString());
    } // method displayAddlLabel

    /**
     * This will display the parent's label.
     */
    protected void displayParentLabel()
    {
        //The following sets the pay to name and id.
        String pt_cn = entity.getField(Entity.PAY_TO).toString();
        // Attribute 1 of the pay-to's ENTITY record is used as its display name. When the read
        // returns null, the field is cleared to an empty id and name.
        EDynArray tmp = Tools.readRecord("ENTITY",pt_cn,1);
        String pt_cn_name = ( tmp == null ? null : tmp.toString() );
        if (pt_cn_name != null) 
        {
            payto_field.setValue(pt_cn, pt_cn_name);
        } // if
        else
        {
            payto_field.setValue("","");
        } // else

        //If it is new then the id's will not be displayed. Checks for that.
        if( vendor_field.getID().equals("") )
            vendor_field.setValue(entity.getID(),entity.getField(Entity.NAME).toString());
    } // method displayParentLabel

    /**
     * Displays the check box's data for a vendor.
     */
    protected void displayCheckBoxes()
    {
        // A box is checked only when its ENTITY_TYPE position holds exactly "1"; any other value,
        // including empty, leaves it clear. Pay-To also drives payto_field: a pay-to vendor has no
        // pay-to of its own, so the field is disabled and its required check removed, while every
        // other vendor must name a pay-to.
        boolean payto = false;
        boolean shipfrom = false;
        boolean freight_vendor = false;
        boolean manufacturer = false;
        boolean auto_del = false;
        EDynArray vendor_type = entity.getField(Entity.ENTITY_TYPE);
        String sel = new String("1");
        
        if( vendor_type.get(1,5).toString().equals( sel ) ) 
        {
            payto = true;
        } // if
        payto_field.setEnabled(!payto);
        if( payto )
        {
            removeRequiredField(payto_field);
        }
        else
        {
            addRequiredField(payto_field,MUST_PAYTO);
        } // else
        
        if( vendor_type.get(1,6).toString().equals( sel ) )
        {
            shipfrom = true;
        } // if

        if( vendor_type.get(1,8).toString().equals( sel ) )
        {
            freight_vendor = true;
        } // if

        if( vendor_type.get(1,10).toString().equals( sel ) )
        {
            manufacturer = true;
        } // if
        
        if( entity.getField(Entity.DELETE_FLAG).toString().equals( sel ) )
        {
            auto_del = true;
        } // if
        
        payto_box.setSelected( payto );
        shipfrom_box.setSelected( shipfrom );
        freight_box.setSelected( freight_vendor );
        manufacturer_box.setSelected( manufacturer );
        auto_del_box.setSelected( auto_del );
        
        // Entity Relations has nothing to show when SHIP_FROMS is empty or lists only this vendor
        // and PAY_TO is empty, so the menu item is disabled in that case.
        if( (entity.getField(Entity.SHIP_FROMS).toString().equals("") || 
             entity.getField(Entity.SHIP_FROMS).toString().equals(entity.getID())) &&
            entity.getField(Entity.PAY_TO).toString().equals("") )
        {
            ent_relation_menu.setEnabled(false);
        } // if
    }//end method displayCheckBoxes

    /**
     * Starting a new vendor first clears the id field and allows it to be empty. It then offers to
     * save pending edits, except in the new-vendor dialog, which has nothing to save yet. If the
     * user cancels that prompt or a check fails, no new record is created.
     */
    public void createNewEntity()
    {
        vendor_field.setValue("");
        vendor_field.setNullsAllowed(true);
        boolean new_okay = true;
        if( !is_new_dialog )
        {
            new_okay = verifySave();
        } // if
        if( new_okay )
        {
            new_ven = true;
            // The record is created with type VEN and installed through the inherited
            // setEntity(Entity, String), which skips the home-branch check in this class's
            // setEntity(String, String). entity is then assigned again so this class holds the
            // same object.
            Entity rec = Entity.createNewEntity("VEN");
            setEntity(rec, "Vendor Maintenance");
            //Keep this class's entity in step with the new record.
            entity = rec;
            setNewItem(true);
            entity_name_field.requestFocus();
        }
    } // method createNewEntity

    /**
     * The first worker runs on the UI thread: it disables vendor_field while a new vendor is
     * entered, calls the superclass setNewItem and then releases the latch in a finally block. The
     * second worker waits up to 25 milliseconds for that latch and, if it is still held, calls
     * runWithContentPane on this window.
     */
    public void setNewItem(boolean new_item)
    {
        final CountDownLatch release = new CountDownLatch(1);
        new EclipseThreadWorker(){
            protected Void run()
            {
                try
                {
                    vendor_field.setEnabled(!new_item);
                    VendorMaint.super.setNewItem(new_item);
                }
                finally
                {
                    release.countDown();
                } // finally
                return null; 
            }
        }.runLaterWithSwingUI();

        new EclipseThreadWorker(){
            protected Void run() 
            {
                try {
                    release.await(25, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                }
                if( release.getCount() > 0 )
                {
                    runWithContentPane(VendorMaint.this);
                } // if
                return null;
            }
        }.runWithContentPane(this);
    } // method setNewItem

    /**
     * Used by copyVendor after the copy is installed: marks the item new, then passes the source
     * vendor id to setNewItemFromCopy.
     */
    public void setNewItemCopied(String old)
    {
        setNewItem(true);
        setNewItemFromCopy(old);
    }

    //////////////////////////////////////////////////////////
    // UI Element creation methods
    //////////////////////////////////////////////////////////
    /**
     * Creates the Pay-To label.
     */
    protected JComponent createParentLabel()
    {
        return new JLabel("Pay-To");
    } // method createParentLabel

    /**
     * Creates the Pay-To input field.
     */
    protected JComponent createParentInput()
    {
        // The pay-to is checked with the S:VERF.VEN.PT validation. The field is added to the
        // ID-only and view-only component lists, the same as every editable vendor input here, and
        // its changes reach inputValueChanged.
        payto_field = new InputField("payto_field",new Validation("S:VERF.VEN.PT","TENTITY;X;1;1"), 35, true);
        addIDOnlyComponent(payto_field);
        addViewOnlyComponent(payto_field);
        payto_field.addInputChangeListener(this);
        //Add a required ID field.  pay_to is required for all ship_from behavior vendors.
        addRequiredField(payto_field, MUST_PAYTO);
        return payto_field;
    } // createParentInput

    /**
     * Creates the panel that holds the vendor field and the New Vendor button.
     */
    protected JComponent createMainInput()
    {
        // Builds the id row: the Vendor label on the left, vendor_field in the centre, the New
        // Vendor button on the right and a separator below.
        JPanel main_input = new JPanel(new BorderLayout(5,5));
        main_input.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));
        vendor_field = new InputField( "vendor_field", new VendorValidation(), -1, false)
        {
            // When the window is closing, this returns 0 without asking the superclass, so the
            // usual focus check does not apply. Every other focus move goes through the superclass
            // check.
            public int canReleaseFocus(EComponent new_target, boolean help, boolean window_close)
            {
                if( window_close )
                {
                    return 0; 
                }
                return super.canReleaseFocus(new_target, help, window_close);
            }
        };
        EButton new_button= new EButton("new_button","New Vendor");
        addViewOnlyComponent(new_button);
        new_button.setMnemonic('d');
        new_button.addActionListener(this);
        // Swing's setVerifyInputWhenFocusTarget(false) lets the button take focus without first
        // running the focused field's input verifier, so New Vendor can be pressed even while the
        // current field holds a value that would fail validation.
        new_button.setVerifyInputWhenFocusTarget( false );
        vendor_field.setAsInitialIDField(true);
        vendor_field.addInputChangeListener(this);
        // Tab order runs from vendor_field straight to entity_name_field.
        setComponentAfter(vendor_field, entity_name_field);
        vendor_field.setVerifyOnDuplicates(true);
        main_input.add( Tools.createLabel("Vendor",'V',vendor_field),BorderLayout.WEST);
        main_input.add( vendor_field,BorderLayout.CENTER);
        main_input.add( new_button,BorderLayout.EAST);
        main_input.add( new JSeparator(javax.swing.SwingConstants.HORIZONTAL),BorderLayout.SOUTH);

        //If a user does not have proper authorization, disable the new option.
        if( sec_level <= 1 )
        {
            // Users at level 1 or below cannot create vendors; createMenus applies the same test
            // to the matching File menu items.
            new_button.setEnabled(false);
        } // if

        return main_input;
    } // method createMainInput

    protected JComponent createCheckBoxes()
    {
        //Establish the checkbox insets
        Insets i = new Insets(0,0,0,0);

        // Each type box gets zero margins, is added to the ID-only and view-only lists and reports
        // clicks to actionPerformed. There the Pay-To, Ship-From and Freight boxes are checked
        // before a change is kept.
        payto_box = new EclipseCheckBox("payto_box","Pay-To");
        payto_box.setName("payto_box");
        addIDOnlyComponent(payto_box);
        addViewOnlyComponent(payto_box);
        payto_box.setMargin(i);
        payto_box.addActionListener(this);
        shipfrom_box = new EclipseCheckBox("shipfrom_box","Ship-From");
        shipfrom_box.setName("shipfrom_box");
        addIDOnlyComponent(shipfrom_box);
        addViewOnlyComponent(shipfrom_box);
        shipfrom_box.setMargin(i);
        shipfrom_box.addActionListener(this);
        freight_box = new EclipseCheckBox("freight_box","Freight Vendor");
        addIDOnlyComponent(freight_box);
        addViewOnlyComponent(freight_box);
        freight_box.setMargin(i);
        freight_box.addActionListener(this);
        manufacturer_box = new EclipseCheckBox("manufacturer_box","Manufacturer");
        addIDOnlyComponent(manufacturer_box);
        addViewOnlyComponent(manufacturer_box);
        manufacturer_box.setMargin(i);
        manufacturer_box.addActionListener(this);
        auto_del_box = new EclipseCheckBox("auto_del_box","Auto-Delete");
        addIDOnlyComponent(auto_del_box);
        addViewOnlyComponent(auto_del_box);
        auto_del_box.setMargin(i);
        auto_del_box.addActionListener(this);
        
        JPanel boxes = new JPanel();
        GridBagLayout gb = new GridBagLayout();
        boxes.setLayout( gb );
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.WEST;
        gc.weightx = .25;
        gc.gridx = 0;
        gc.gridy = 0;
        // The layout order differs from the creation order: Pay-To, Ship-From, Auto-Delete,
        // Freight Vendor and Manufacturer, one per row in a single column.
        boxes.add( payto_box, gc );
        gc.gridy = 1;
        boxes.add( shipfrom_box, gc );
        gc.gridy = 2;
        boxes.add( auto_del_box, gc );
        gc.gridy = 3;
        boxes.add( freight_box, gc );
        gc.gridy = 4;
        boxes.add( manufacturer_box, gc);

        //Creates the label with the associated lines
        JLabel label = new JLabel("Vendor Type");
        // Alt+Y on the Vendor Type label moves focus to payto_box, the first box in the group.
        label.setDisplayedMnemonic('y');
        label.setLabelFor(payto_box);
        LabelBorder lb = new LabelBorder(this,label,2);
        boxes.setBorder(BorderFactory.createCompoundBorder(lb,BorderFactory.createEmptyBorder(0,5,0,5)));  
        
        return boxes;
    } // method createCheckBoxes
    
    /**
     * This creates the Addl field panel.  It creates the overshort fields and such.
     */
    protected JComponent createAddlPanel()
    {
        // Builds the Additional panel with nine inputs. Each is added to the ID-only and view-only
        // lists and reports changes to inputValueChanged. The grid places labels in columns 0 to 1
        // and inputs in columns 2 to 3, one row per field.
        JPanel addl_field = new JPanel();

        ship_via = new InputField("ship via", new Validation("SHIP.VIAS","MCU"), 15, true );
        addIDOnlyComponent(ship_via);
        addViewOnlyComponent(ship_via);

        //Creates the vendor type field, this is a small field or a box to contain the code.
        vendor_type_field = new InputField("vendor type", new Validation("C:VALID.VEN.TYPES","MCU"), 15, true);
        addIDOnlyComponent(vendor_type_field);
        addViewOnlyComponent(vendor_type_field);

        // The maximum ranges cap the percentage at 999999.9 and the dollar amount at 99999.99.
        over_short_per = new NumberInput("overshort%",1,1,true);
        over_short_per.setMaximumRange(999999.9);
        addIDOnlyComponent(over_short_per);
        addViewOnlyComponent(over_short_per);
        over_short_per.addInputChangeListener(this);

        over_short_amt = new NumberInput("oversort$",2,2,true);
        over_short_amt.setMaximumRange(99999.99);
        addIDOnlyComponent(over_short_amt);
        addViewOnlyComponent(over_short_amt);
        over_short_amt.addInputChangeListener(this);

        // Payment terms and direct terms use the same S:VERF.INP.PTERMS validation.
        terms_field = new InputField("terms", new Validation("S:VERF.INP.PTERMS", ""), 15, true);
        addIDOnlyComponent(terms_field);
        addViewOnlyComponent(terms_field);

        direct_terms_field = new InputField("direct_terms", new Validation("S:VERF.INP.PTERMS", ""), 15, true);
        addIDOnlyComponent(direct_terms_field);
        addViewOnlyComponent(direct_terms_field);

        //Pull the freight terms from the VENDOR.FREIGHT.TERMS control record
        freight_terms = Tools.readControlRecord("VENDOR.FREIGHT.TERMS");
        // freight_term_ids keeps the whole control record, while freight_terms is narrowed to
        // attribute 1 in the else branch below. So the DataValidation takes its ids from the full
        // record and its display strings from attribute 1.
        EDynArray freight_term_ids = freight_terms;
        using_fterms = true;
        // When the control record is missing or empty, a two-entry default is built, pairing ids 0
        // and 1 with Prepaid and Allowed. using_fterms is cleared so that displayAddlLabel maps
        // these codes itself.
        if( freight_terms == null || freight_terms.equals("") )
        {
            freight_terms = new EDynArray(); //had to initialize 
            freight_term_ids = new EDynArray();  //empty fields
            freight_terms.setValue("Prepaid\u00fdAllowed");
            freight_term_ids.setValue("0\u00fd1");
            using_fterms = false;
        } // if
        else
        {
            freight_terms = freight_terms.get(1);
        } // else
        frt_allowed_field = new InputField("frt_allowed_field", new DataValidation(freight_term_ids, freight_terms), 15, true );
        addIDOnlyComponent(frt_allowed_field);
        addViewOnlyComponent(frt_allowed_field);

        // BackorderValidation, defined at the end of this class, normalizes the entry to a number,
        // R or C.
        back_order_days = new InputField("back_order_days", new BackorderValidation(), 6, true);
        addIDOnlyComponent(back_order_days);
        addViewOnlyComponent(back_order_days);
        back_order_days.addInputChangeListener(this);

        currency_field = new CurrencyInputField("currency_field",true,false);
        addIDOnlyComponent(currency_field);
        addViewOnlyComponent(currency_field);

        frt_allowed_field.setPreferredWidth(15);
        
        ship_via.addInputChangeListener(this);
        vendor_type_field.addInputChangeListener(this);
        terms_field.addInputChangeListener(this);
        direct_terms_field.addInputChangeListener(this);
        frt_allowed_field.addInputChangeListener(this);
        currency_field.addInputChangeListener(this);

        addl_field.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();

        gc.anchor    = GridBagConstraints.NORTHWEST;
        gc.fill      = GridBagConstraints.BOTH;
        gc.insets    = new Insets(5,0,0,5);
        gc.weightx   = 0;
        gc.weighty   = 0;
        gc.gridwidth = 1;
        gc.gridheight= 1;

        gc.gridx = 0;
        gc.gridy = 0;
        gc.gridwidth = 2;
        addl_field.add(Tools.createLabel("Ship Via",'S',ship_via),gc);
        gc.gridy++;
        addl_field.add(new JLabel("Vendor Type"),gc);
        gc.gridy++;
        addl_field.add(new JLabel("Over/Short Percentage"),gc);
        gc.gridy++;
        addl_field.add(new JLabel("Over/Short Dollars"),gc);
        gc.gridy++;
        addl_field.add(new JLabel("Payment Terms"),gc);
        gc.gridy++;
        addl_field.add(new JLabel("Direct Terms"),gc);
        gc.gridy++;
        addl_field.add(new JLabel("Freight"),gc);
        gc.gridy++;
        addl_field.add(new JLabel("Backorder Days (#/R/C)"),gc);
        gc.gridy++;
        addl_field.add(new JLabel("Primary Currency"),gc);

        gc.weightx    = 1;
        gc.gridwidth  = 2;
        gc.gridx = 2;
        gc.gridy = 0;

        addl_field.add(ship_via,gc);
        gc.gridy++;
        addl_field.add(vendor_type_field,gc);
        gc.gridy++;
        addl_field.add(over_short_per,gc);
        gc.gridy++;
        addl_field.add(over_short_amt,gc);
        gc.gridy++;
        addl_field.add(terms_field,gc);
        gc.gridy++;
        addl_field.add(direct_terms_field,gc);
        gc.gridy++;
        addl_field.add(frt_allowed_field,gc);
        gc.gridy++;
        addl_field.add(back_order_days,gc);
        gc.gridy++;
        addl_field.add(currency_field,gc);

        addl_field.setBorder(BorderFactory.createEmptyBorder(5,5,5,0));

        return addl_field;
    } // method createAddlPanel

    /**
     * This method is here because it needs different functionality than the super class.
     */
    public void inputValueChanged(InputChangeEvent e)
    {
        // Handles changes from this class's fields and passes all others to the superclass. A
        // change to vendor_field first offers to save the current record. Only if that succeeds is
        // the new id loaded; an empty id returns the window to ID-only mode.
        Object src = e.getSource();
        
        if( src.equals(vendor_field) )
        {
            boolean next_okay = true;
            next_okay = verifySave();
            if( next_okay )
            {
                String vn = vendor_field.getID();
                if (vn != null && !vn.equals("")) {
                    setVendorTitle(vendor_field.getID());
                } else {
                    setIDOnly(true);
                }
            } // if
        } // if vendor_field
        else if( src.equals(payto_field) )
        {
            // old_dollar_ent and change_ent_type_ok come from the superclass. When entity types
            // may not change and the vendor already has a pay-to, switching to a different pay-to
            // id is refused, and the previous id and display string are restored.
            if ( !change_ent_type_ok && !payto_field.getID().equals(old_dollar_ent) && !entity.getField(Entity.PAY_TO).equals("") ) 
            {
                EclipseOptionPane.showErrorMessage("MaintEnt VdrMaint 1", this, "Multiple ship-froms on this pay-to vendor.  Cannot set pay-to flag.");
                payto_field.setValue(old_dollar_ent, e.getOldDisplayString());
            } // if
            else if( e.getNewID().equals(entity.getID() ) )
            {
                //A vendor can not be its own pay-to
                boolean payto = payto_box.isSelected();
                // A vendor that names itself as pay-to is refused with a beep, and the old pay-to
                // is restored. The box state read just before is put back unchanged.
                Toolkit.getDefaultToolkit().beep();
                EclipseOptionPane.showErrorMessage("no_change_bt",this,"Pay-to can not be the same as Vendor itself.");
                payto_box.setSelected(payto);
                payto_field.setValue(old_dollar_ent,e.getOldDisplayString());
            } // else if
            else
            {
                // verify if paying to frt entity, paying entity should be also frt vendor
                // if payto field is not empty
                if(!e.getNewID().equals("")){
                    // The chosen pay-to and this vendor must agree on freight type: the pay-to's
                    // FRT_VEN_FLAG is read from its ENTITY record and compared with the Freight
                    // box. For example, with Freight checked and a pay-to whose flag is false, the
                    // error says the pay-to must be a freight vendor and the old value is
                    // restored. An empty pay-to id skips this check.
                    boolean is_frt_ven = Tools.readRecord("ENTITY", e.getNewID(), Entity.FRT_VEN_FLAG).toBoolean();
                    boolean frt_ven = freight_box.isSelected();
                    if(frt_ven != is_frt_ven){
                        String err_msg = "";
                        if (frt_ven)
                        {
                            err_msg = "Pay-to must be a freight vendor!";
                        }
                        else {
                            err_msg = "Pay-to can not be a freight vendor";
                        }
                        EclipseOptionPane.showErrorMessage("not_same_type", this, err_msg);
                        payto_field.setValue(old_dollar_ent, e.getOldDisplayString());
                        return; 
                    }
                }
                // Only an accepted pay-to becomes the new old_dollar_ent, so later refusals
                // restore to it.
                old_dollar_ent = payto_field.getID();
                addRequiredField(payto_field,MUST_PAYTO);
                changed_flag = true;
            } // else
        } // else if payto_field
        else if( src.equals(back_order_days) )
        {
            String newValue = e.getNewID();
            // Empty, R and C are accepted as entered. Anything else is converted with Tools.uniInt
            // and must be above zero. For example, 10 is kept, while 0 or -3 shows the error,
            // restores the previous id and display string and returns focus to the field.
            if ( !newValue.isEmpty() && !newValue.equals("R") && !newValue.equals("C")) 
            {
                int days = Tools.uniInt( e.getNewID() );
                if( days <= 0 ) 
                {
                    EclipseOptionPane.showErrorMessage("daysError", this, "Number of Days must be greater than zero!");
                    back_order_days.setID(e.getOldID());
                    back_order_days.setDisplayString(e.getOldDisplayString());
                    back_order_days.requestFocus();
                } // if
                else
                {
                    changed_flag = true;
                } // else
            } // if
            else
            {
                changed_flag = true;
            } // else
        } // else if back_order_days
        else if( src.equals(ship_via) ||
            src.equals(vendor_type_field) ||
            src.equals(frt_allowed_field) ||
            src.equals(currency_field) ||
            src.equals(over_short_per) ||
            src.equals(over_short_amt) ||
            src.equals(terms_field) ||
            src.equals(direct_terms_field) 
            )
        {
            changed_flag = true;
        } // else if
        else
        {
            super.inputValueChanged(e);
        } // else
    } // method inputValueChanged

    public boolean isUDScreenAttachmentAllowed()
    {
        return true;
    } // method isUDScreenAttachmentAllowed

    //////////////////////////////////////////////////////////
    // Callback Methods
    //////////////////////////////////////////////////////////
    /**
     * Handle button pushes
     */
    public void actionPerformed( ActionEvent e )
    {
        // The superclass handles the event first. This method then dispatches on the source for
        // the type boxes and on the action command for menu items and buttons. Each accepted edit
        // sets changed_flag, so verifySave prompts later.
        super.actionPerformed(e);
        
        Object src = e.getSource();
        Object cmd = e.getActionCommand();

        // A user-defined form screen reports edits through the UD_CHANGE_FLAG command.
        if( src instanceof FormScreen )
        {
            if( cmd.equals("UD_CHANGE_FLAG") )
            {
                changed_flag = true;
            } // if
        } // if
        else if( src.equals( payto_box ) )
        {
            boolean payto = payto_box.isSelected();
            //Check whether the entity type may change.
            //At end sync the pay-to field with the box.
            if( checkPTFlagChange(payto) )
            {
                // Once the change is allowed, turning Pay-To on clears the pay-to both in the
                // field and on the entity. Focus is moved off the field first if it has it.
                payto_field.setEnabled(!payto);
                if( payto )
                {
                    payto_field.setNullsAllowed( true );
                    if( payto_field.getEditor().getEditorComponent().hasFocus() )
                    {
                        payto_field.transferFocus();
                    } // if
                    payto_field.setValue("","");
                    entity.setField(Entity.PAY_TO, "");
                } // if
                changed_flag = true;
            }
            else
            {
                // A refused change is undone by flipping the box back.
                payto_box.setSelected(!payto);
            } //else
            // Whatever the outcome, the field's enabled and required state is then synced to the
            // box's final state.
            if( payto_box.isSelected() )
            {
                removeRequiredField(payto_field);
                payto_field.setEnabled(false);
            } // if
            else
            {
                payto_field.setEnabled(true);
                addRequiredField(payto_field,MUST_PAYTO);
            } // else
        } // else if 
        else if( src.equals( shipfrom_box ) )
        {
            //Ship From
            boolean shipfrom = shipfrom_box.isSelected();
            // Ship-From changes go through checkSFFlagChange, which may pick a ship-from to take
            // over the history; a refusal flips the box back.
            if( checkSFFlagChange(shipfrom) )
            {
                 changed_flag = true;
            } // if
            else
            {
                shipfrom_box.setSelected(!shipfrom);
            } // else
        } // else if
        else if( src.equals( freight_box ) )
        {
            boolean frt_ven = freight_box.isSelected();
            //Cannot change this box if ap has been run or have the following items.
            if( checkFRTFlagChange(frt_ven) )
            {
                changed_flag = true;
            }
            else
            {
                freight_box.setSelected(!frt_ven);
            } // else
        } // else if
        else if( src.equals( auto_del_box ) )
        {
            changed_flag = true;
        } // else if
        else if( src.equals( manufacturer_box ) )
        {
            changed_flag = true;
        } // else if
        else if( cmd.equals("New Wizard") )
        {
            newWizard();
        } // else if
        else if( cmd.equals("New Vendor") )
        {
            //The NEW.OPTION screen setting picks between a plain new vendor and the wizard.
            String new_opt = ScreenSettings.getSetting("NEW.OPTION","maintenance.entity.VendorMaint");
            // The NEW.OPTION screen setting chooses the action: empty starts a blank vendor in
            // place, 1 opens the wizard, and any other value does nothing.
            if( new_opt.equals("") ) 
            {
                setIDOnly(false);
                createNewEntity();
            } // if 
            else if( new_opt.equals("1") )
            {
                newWizard();
            } // else if
        } // else if
        else if( cmd.equals("A/P Summary") )
        {
            // The A/P summary opens for the id in vendor_field, in the window's current view-only
            // mode.
            EclipseWindowController.createWindow(this,new InquirySummary("A/P",vendor_field.getID(),view_only));
        } // else if 
        else if( cmd.equals("Save") )
        {
            //Performs the duplicate vendor check.
            boolean dup_ok = checkDuplicateVendor();
            // Save runs the duplicate-address check, then the data checks, and writes only when
            // there are changes. changed_flag becomes the negation of the save result, so it stays
            // set if the rule check in saveVendorData fails. This path saves without any
            // reason-for-change text.
            if( dup_ok )
            {
                boolean save_ok = checkVendorData();
                if( save_ok && dup_ok && changed_flag )
                    changed_flag = !saveVendorData();
            } // if dup_ok
        } // else if
        else if( cmd.equals("Next Item") )
        {
            nextItem();
        } // else if
        else if( cmd.equals("Exit") )
        {
            closeWindow();
        } // else if
        else if( cmd.equals("Classify") )
        {
            ClassificationMaint cm = new ClassificationMaint( "V", vendor_field.getID(), view_only );
            EclipseWindowController.createWindow(this,cm);
        } // else if
        else if( cmd.equals("Delete") )
        {
            // Delete does nothing for an unsaved new vendor and is refused when deleteAllowed
            // reports open items.
            if( is_new_flag )
            {
                return;
            } // if
            if( ! entity.deleteAllowed() )
            {
                EclipseOptionPane.showErrorMessage("DeleteVendor", this, "Open Items are Pending -- Cannot Delete.");
                return;
            }
            int ret = EclipseOptionPane.showConfirmDialog("MaintEnt VdrMaint 2", this, "Are you sure you want to delete this vendor?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
            if( ret == EclipseOptionPane.YES_OPTION )
            {
                // changed_flag is cleared before the delete so that verifySave inside nextItem
                // does not prompt to save the record being deleted. Afterwards the window returns
                // to an empty id, with focus on the id field.
                changed_flag = false;
                entity.update(this,true);
                nextItem();
                vendor_field.requestFocus();
            } // if
            else
            {
                entity_name_field.requestFocus();
            } // else
        } // else if
        else if( cmd.equals("Vendor Part #") )
        {
            //Create a new vendor part number window
            EntityPNMaint epn_maint_cp = new EntityPNMaint(entity.getID(), "V", initViewOnly); 
            EclipseWindowController.createWindow(this,epn_maint_cp);
        } // else if
        else if( cmd.equals("Expense Distribution") )
        {
            // The dialog receives the entity's three expense arrays. On a save result, the same
            // three array objects are written back onto the entity and the record is marked
            // changed.
            VendorExpDistribution ved = new VendorExpDistribution(entity.getID(), view_only);
            //Get the data stored in the entity
            EDynArray code = entity.getField( Entity.EXP_DIST_CODE );
            EDynArray gl = entity.getField( Entity.EXP_ACCT_NUM );
            EDynArray percent = entity.getField( Entity.EXP_PERCENT );
            //Set data into the dialog
            ved.setData(code,gl,percent);
            String ret = EclipseWindowController.showDialog(this, ved,true);
            if( ret.equals("save") )
            {
                //Take the data and put it back into the entity
                entity.setField( Entity.EXP_DIST_CODE,code );
                entity.setField( Entity.EXP_ACCT_NUM,gl );
                entity.setField( Entity.EXP_PERCENT,percent );
                changed_flag = true;
            }
        } // else if
        else if( cmd.equals("Vendor Notes") )
        {
            NotesMaintenance c = new NotesMaintenance("V", entity.getID(), entity.getField(Entity.NAME).toString(), 0, view_only);
            EclipseWindowController.showDialog(this, c, true);
        }
        else if( cmd.equals("B2B Commerce Maintenance") )
        {
            B2BVendorMaintenance vendorMaintenance = new B2BVendorMaintenance(entity, view_only);
            String retVal = EclipseWindowController.showDialog(this, vendorMaintenance, true);
            if(retVal.equalsIgnoreCase("SAVE")){
                changed_flag = true;
            }
        }
        else if( cmd.equals("Additional Vendor Information") )
        {
            VendorAdditionalInfo vai = new VendorAdditionalInfo(entity,view_only);
            String s = EclipseWindowController.showDialog(this,vai,true);
            if( s.equals("save") )
            {
                changed_flag = true;
            }
        }
        else if( cmd.equals("Work Order Processing Maintenance") )
        {
            EDynArray data = entity.getField( Entity.VALID_WIP_IDS );
            VendorWorkOrderMaint vwom = new VendorWorkOrderMaint(entity.getID(), entity.getField(Entity.NAME).toString(), data, view_only);
            String s = EclipseWindowController.showDialog(this,vwom,true);
            if( s.equals("save") )
            {
                entity.setField( Entity.VALID_WIP_IDS, data );
                changed_flag = true;
            }
        }
        else if( cmd.equals("Drop Point") )
        {
            // Any non-empty result from the drop point dialog marks the vendor changed.
            VendorDropPointMaint vdpm = new VendorDropPointMaint(entity, view_only);
            String ret = EclipseWindowController.showDialog(this, vdpm, true);
            if( !ret.equals("") )
            {
                changed_flag = true;
            } // if
        }
        else if( cmd.equals("Reminder Notes") )
        {
            ReminderMaint rm = new ReminderMaint(entity.getID(), entity.getField(Entity.NAME).toString(), ReminderMaint.TypeIds.VENDOR_TYPE.getValue(), view_only );
            EclipseWindowController.showDialog(this, rm, true);
        }
        else if( cmd.equals("Activity Trigger") )
        {
            // After a non-empty dialog result, the value at field key 182 is compared with the
            // dialog's inherit flag. It is written back only when it differs, so an unchanged flag
            // does not mark the record edited.
            String flag = entity.getField(FieldKey.getFieldKey(182)).toString();
            ActivityTriggerMaint acm = new ActivityTriggerMaint(1, view_only, entity);
            String s = EclipseWindowController.showDialog(this, acm, true);
            if(!s.equals(""))
            {
                String inherit = acm.getInheritFlag();
                if(!inherit.equals(flag))
                {
                    entity.setField( FieldKey.getFieldKey(182), inherit );
                    changed_flag = true;
                } // if
            } // if
        } // else if
        else if( cmd.equals("Copy") )
        {
            copyVendor();
        }//end else if
        else if( cmd.equals("Maintenance Log") ) 
        {
            EclipseWindowController.createWindow( this, new MaintenanceLog("VENDOR", vendor_field.getID(), entity_name_field.getID()));
        } // else if
        else if( cmd.equals("Access List") )
        {
            EDynArray users = entity.getField( Entity.ACL_USERS );
            EDynArray levels = entity.getField( Entity.ACL_LEVEL );
            AccessControlListMaint acl = new AccessControlListMaint( users, levels, view_only );
            String s = EclipseWindowController.showDialog(this, acl, true);
            if( s.equals("Update") )
            {
                entity.setField( Entity.ACL_LEVEL, levels );
                entity.setField( Entity.ACL_USERS, users );
                changed_flag = true;
            } // if
        } // else if
        else if( cmd.equals("EDI Trading Partner Profile Maintenance") )
        {
            // The trading-partner program gets a tilde-joined argument: the first two pieces of
            // EDI_IDS plus a third piece that is 1 in view-only mode and empty otherwise, for
            // example A~B~1 or A~B~.
            String s = "";
            if (view_only) {
                s = "1";
            }
            EtermProgram edi = new EtermProgram("EDI.ISA.MAINT", Tools.field(entity.getField(Entity.EDI_IDS),"~",1)+"~"+Tools.field(entity.getField(Entity.EDI_IDS),"~",2)+"~"+s);
            EclipseWindowController.createWindow(this, edi);
        } // else if
        else if( cmd.equals("EDI 845 Vendor Branch/Territory Cross Reference") ) 
        {
            loadEDI845BranchCrossReference();
        } // else if
        else if( cmd.equals("Branch Overrides") ) 
        {
            EntityBranchMaint ebm = new EntityBranchMaint(entity, "VEN.BR.CATEGORY", view_only);
            EclipseWindowController.showDialog(this, ebm, true );
        } // else if
        else if( cmd.equals("Vendor Payment Information") ) 
        {
            // Payment information opens read-only when the window is view-only or when field-level
            // security denies CHK.INFO.
            boolean vonly = (view_only || !(isAuthorizedToEdit("CHK.INFO")) );
            VendorCheckInformation vci = new VendorCheckInformation(entity, vonly);
            String ret_val = EclipseWindowController.showDialog(this, vci, true);
            if( ret_val.equals("OK") )
            {
                changed_flag = true;
            } // if
        } // else if
        else if( cmd.equals( "Vendor Volume Rebate Program Setup" ) )
        {
            VendorVolumeRebateSetup vvrp = new VendorVolumeRebateSetup(entity);
            EclipseWindowController.createWindow(this,vvrp);
        }
        else if( cmd.equals( "Vendor Volume Rebate Summary" ) )
        {
            VendorVolumeRebateSummary vvrs = new VendorVolumeRebateSummary(entity);
            EclipseWindowController.showDialog(this,vvrs,true,true);
        }
        else if( cmd.equals("Additional Address" ) )
        {
             // The name passed to the address dialog joins NAME and ADDL_NAME as two values. On
             // OK, the returned first value becomes NAME and the second goes into value 1 of
             // ADDL_NAME. The address is written to both the entity and address_field.
             EDynArray name = new EDynArray( entity.getField(Entity.NAME).toString()+"\u00fd"+entity.getField(Entity.ADDL_NAME).toString() );
             EDynArray address = new EDynArray(entity.getField(Entity.ADDRESS));
             EntityAdditionalAddress a;
             // Outside view-only mode, the name and address parts are editable according to the
             // CUST_NAME and ADDRESS1 security keys.
             if (view_only)
             {
                 a = new EntityAdditionalAddress(name, address, true);
             }
             else
             {
                 a = new EntityAdditionalAddress(name, address, isAuthorizedToEdit(CUST_NAME), isAuthorizedToEdit(ADDRESS1));
             }
             String s = EclipseWindowController.showDialog(this, a, true);
             if( s.equals("OK") )
             {
                 EDynArray ename = a.getEntityName();
                 EDynArray addl_name = entity.getField(Entity.ADDL_NAME);
                 addl_name.set(1,1,ename.get(1,2));
                 entity.setField(Entity.ADDL_NAME, addl_name);
                 entity.setField(Entity.NAME, ename.get(1,1) );
                 entity.setField( Entity.ADDRESS,a.getEntityAddress());
                 address_field.setID(a.getEntityAddress().toString());
                 changed_flag = true;
             }
        }
        else if( cmd.equals("Entity Relations") )
        {
            // With a pay-to set, the relation shown is that pay-to, opened in another vendor
            // maintenance window. Without one, the vendor's ship-froms are listed.
            if (!payto_field.getID().equals(""))
            {
                EclipseWindowController.showDialog(this, new VendorMaint( payto_field.getID(), view_only), false );
            } // if
            else
            {
                EDynArray ship_froms = new EDynArray(entity.getField(Entity.SHIP_FROMS));
                EclipseWindowController.showDialog(this, new EntityRelationList( entity.getID(), "V", ship_froms), true);
            } // else
        }
        else if( cmd.equals("Additional Keywords") )
        {
            String s = entity.getField(Entity.KEYWORDS).toString();
            AdditionalKeywords kw = new AdditionalKeywords( entity.getID(), entity.getField(Entity.NAME).toString(), s, view_only, true);
            String ret = EclipseWindowController.showDialog(this, kw, true);
            if( ret == AdditionalKeywords.UPDATE )
            {
                entity.setField(Entity.KEYWORDS,kw.getData());
                changed_flag = true;
            }
        } //else if
        else if( cmd.equals("Work Order Suggested Buffer Days") )
        {
            // Buffer days are whole, non-negative numbers up to 999. A null or empty dialog result
            // leaves the entity unchanged.
            NumberInput suggestedBufferDays = new NumberInput("suggested_buffer_days",0,0,true);
            suggestedBufferDays.setNegativesAllowed(false);
            suggestedBufferDays.setMaximumRange(999);
            suggestedBufferDays.setValue(entity.getField(Entity.SUGGESTED_BUFFER_DAYS));

            EDynArray result = EclipseOptionPane.showInputDialog("SuggestedBufferDays", this, "Suggested Buffer Days", suggestedBufferDays, "Suggested Buffer Days");
            if( result != null && !(result.toString()).equals("") )
            {
                entity.setField( Entity.SUGGESTED_BUFFER_DAYS,suggestedBufferDays.getDisplayString() );
                changed_flag = true;
            }

        } //else if
        else if( cmd.equals("Johnstone Vendor Maintenance") )
        {
            // The add-on vendor window needs a loaded vendor id; with an empty id nothing opens.
            String vendorId = vendor_field.getID();
            if(vendorId != null && !vendorId.isEmpty())
            {
                JohnstoneVendorInfo jsVendorInfo = new JohnstoneVendorInfo(vendorId);
                EclipseWindowController.createWindow(this, jsVendorInfo);
            }
        } //else if
        else if( cmd.equals("Job Management") )
        {
            VendorJobManagementProduct vci = new VendorJobManagementProduct(entity, view_only);
            String ret_val = EclipseWindowController.showDialog(this, vci, true);
            if( ret_val.equals("OK") )
            {
                changed_flag = true;
            } // if
        } // else if
    } // method actionPerformed

    /**
     * Called when the user specifies a copy of this Vendor.
     */
    protected void copyVendor()
    {
        // Copying first offers to save pending edits. It then builds a new vendor with a blank
        // name and takes the address, type, pay-to, contacts, branches, terms and the other listed
        // fields from the current entity. The notes record is copied under the new id, with a
        // single space written when the source has none. Branch overrides are copied only if the
        // user agrees. The copy is then installed as a new item with changed_flag set, so leaving
        // it triggers the save prompt.
        boolean copy_ok = true;
        copy_ok = verifySave();
        EDynArray temp;
        if( copy_ok )
        {
            // Entity.createNewEntity can return null; in that case the method only shows an error.
            Entity copy_en = Entity.createNewEntity("V");

            if( copy_en != null )
            {
                //Copy name, address, address2, city, state, zipcode
                //copy id
                String old_id = entity.getID();
                String id = copy_en.getID();
                copy_en.setField(Entity.NAME, "");
                copy_en.setField(Entity.ADDRESS,entity.getField(Entity.ADDRESS));
                copy_en.setField(Entity.CITY, entity.getField(Entity.CITY));
                copy_en.setField(Entity.STATE, entity.getField(Entity.STATE));
                copy_en.setField(Entity.ZIP_CODE,entity.getField(Entity.ZIP_CODE));
                copy_en.setField(Entity.COUNTRY,entity.getField(Entity.COUNTRY));
                copy_en.setField(Entity.ENTITY_TYPE,entity.getField(Entity.ENTITY_TYPE));
                copy_en.setField(Entity.SORTBY,entity.getField(Entity.SORTBY));
                copy_en.setField(Entity.INDEX,entity.getField(Entity.INDEX));
                copy_en.setField(Entity.PAY_TO,entity.getField(Entity.PAY_TO));
                copy_en.setField(Entity.CLASS,entity.getField(Entity.CLASS));

                //Copy the contacts too.
                copy_en.setField(Entity.CONTACTS,entity.getField(Entity.CONTACTS));
                copy_en.setField(Entity.PHONES,entity.getField(Entity.PHONES));

                copy_en.setField(Entity.AUTH_BRCHS,entity.getField(Entity.AUTH_BRCHS));

                copy_en.setField(Entity.TYPE,entity.getField(Entity.TYPE));
                copy_en.setField(Entity.SHIP_VIA,entity.getField(Entity.SHIP_VIA));
                copy_en.setField(Entity.SHIP_INST_DFLT,entity.getField(Entity.SHIP_INST_DFLT));
                copy_en.setField(Entity.HOME_BR,entity.getField(Entity.HOME_BR));
                copy_en.setField(Entity.HOME_TERR,entity.getField(Entity.HOME_TERR));
                copy_en.setField(Entity.VEN_TERMS,entity.getField(Entity.VEN_TERMS));
                copy_en.setField(Entity.VEN_FRT_ALLOWED,entity.getField(Entity.VEN_FRT_ALLOWED));
                copy_en.setField(Entity.OVER_SHORT_PCT,entity.getField(Entity.OVER_SHORT_PCT));
                copy_en.setField(Entity.OVER_SHORT_DOL,entity.getField(Entity.OVER_SHORT_DOL));
                copy_en.setField(Entity.BO_ACTION,entity.getField(Entity.BO_ACTION));
                copy_en.setField(Entity.STMT_TYPE,entity.getField(Entity.STMT_TYPE));
                copy_en.setField(Entity.CURRENCY,entity.getField(Entity.CURRENCY));
                copy_en.setField(Entity.UBAP_OVRD,entity.getField(Entity.UBAP_OVRD));
                copy_en.setField(Entity.VALID_POS,entity.getField(Entity.VALID_POS));
                copy_en.setField(Entity.FRGHT_DAYS,entity.getField(Entity.FRGHT_DAYS));
                //Copy notes as well
                temp = Tools.readRecord("ENTITY.NOTES",old_id);
                if(temp == null){
                    temp = new EDynArray(" ");
                }
                Tools.writeRecord("ENTITY.NOTES",id,temp);
                //Copy branch specific overrides too
                temp = Tools.readRecord("ENTITY.BR",old_id);
                if( temp != null )
                {
                    int result = EclipseOptionPane.showConfirmDialog("copy branch overrides", this, "Copy Branch-Specific Overrides?", getParentFrame().getTitle(), EclipseOptionPane.YES_NO_OPTION);
                    if(  EclipseOptionPane.YES_OPTION == result )
                    {
                        Tools.writeRecord("ENTITY.BR",id,temp);
                    } // if
                } // if
                
                setEntity(copy_en, "Vendor Maintenance");
                entity_name_field.requestFocus();
                setNewItemCopied(old_id);
                changed_flag = true;
            } // if
            else
            {
                EclipseOptionPane.showErrorMessage("MaintEnt VdrMaint 3", this, "Can not create a new vendor");
            } // else
        } // if copy_ok
    } // method copyVendor

    /**
     * The wizard starts only if nextItem cleared the window, which includes offering to save. An
     * OK result installs the wizard's entity immediately. The mode changes run later on the UI
     * thread: on OK the item is marked new and changed; otherwise the window returns to ID-only
     * mode.
     */
    protected void newWizard()
    {
        if( nextItem() )
        {
            EntityNewWizard wizard = new EntityNewWizard(5, "V");
            String ret = EclipseWindowController.showDialog( this, wizard, true );
            if( ret.equals("OK") )
            {
                setEntity(wizard.getEntity(), "Vendor Maintenance");
            } // if
            final String ret_fin = ret;
            Runnable doRun = new Runnable()
            {
                public void run()
                {
                    if( ret_fin.equals("OK") )
                    {
                        setNewItem(true);
                        changed_flag = true;
                        setViewOnly(view_only);
                        setIDOnly(false);
                    } // if
                    else
                    {
                        setIDOnly(true);
                    } // else
                } // run
            };
            SwingUtilities.invokeLater(doRun);
         } // if
    } // method newWizard

    /**
     * Clears the window back to an empty id once verifySave allows it. It returns false and
     * changes nothing when the user cancels the save prompt or a check fails. A new item left this
     * way also leaves new-item mode.
     */
    protected boolean nextItem()
    {
        boolean clear_ok = true;
        clear_ok = verifySave();
        if( clear_ok )
        {
            clearFields(); 
            vendor_field.setValue("");
            setIDOnly(true);
            clearIDLabel();
            vendor_field.requestFocus();
            vendor_field.setNullsAllowed(false);
            vendor_field.resetIDFieldState();
            view_only_label.setText("");  
            if( is_new_flag )
            {
                setNewItem(false);
            } // if
            return true;
        } // if
        return false;
    } // method nextItem

    /**
     * View-only windows close without a prompt. Otherwise closing is allowed only when verifySave
     * succeeds, which includes the user choosing to discard.
     */
    public boolean windowCloseAllowed()
    {
        if( view_only == true )
        {
            return true;
        } // if

       boolean close_allowed = true;  
       close_allowed = verifySave();
       return close_allowed;
   } // method windowCloseAllowed

    //////////////////////////////////////////////////////////
    // External menu methods
    //////////////////////////////////////////////////////////
    public boolean hasExternalMenus()
    {
        return true;
    } // method hasExternalMenus
    
    public void createMenus()
    {
        // A true value in Common field 70 adds a fourth menu for the add-on vendor screen.
        // Otherwise the array holds only the File, Orders and Additional menus filled below.
        if( Tools.uniBoolean(Common.getField(70)) )
        {
            menu = new EMenu[4];
            menu[3] = new EMenu("Johnstone",'J',this,this);
            menu[3].addItem("Johnstone Vendor Maintenance",'h',KeyEvent.VK_D,this,false,true);
        } // if
        else
        {
            //Create a space for 3 top level menu items
            menu = new EMenu[3];
        } // else
        
        menu[0] = new EMenu("File",'F',this,this);
        menu[0].add( new_entity_menu );
        new_entity_menu.setVerifyInputWhenFocusTarget(false);
        new_wizard_menu = menu[0].addItem("New Wizard",'w','w',this);
        // Security level 1 or lower disables both ways to create a vendor from the File menu,
        // matching the button test in createMainInput.
        if( sec_level <= 1 )
        {
            new_wizard_menu.setEnabled(false);
            new_entity_menu.setEnabled(false);
        } // if
        new_wizard_menu.setVerifyInputWhenFocusTarget(false);
        menu[0].addSeparator();
        menu[0].addItem("Maintenance Log",'g',0,this,false,true);
        
        // Without the ENTITY.PN.EDIT key, Vendor Part # stays visible but disabled. Activity
        // Trigger follows the same pattern with ENTITY.TRIGGER.
        if( !Authorization.checkKey("ENTITY.PN.EDIT") )
        {
            menu[0].addItem("Vendor Part #",'#',KeyEvent.VK_3,this).setEnabled(false);
        } // if
        else
        {
            menu[0].addItem("Vendor Part #",'#',KeyEvent.VK_3,this,false,true);               
        }
        menu[0].addItem("Classify",'f',0,this,false,true);
        menu[0].addItem("Access List",KeyEvent.VK_L,0,this,false,true);

        menu[0].addSeparator();
        
        //Add the save option
        menu[0].addItem("Next Item",KeyEvent.VK_I,KeyEvent.VK_PERIOD,this,false,true);
        menu[0].addItem("Save",KeyEvent.VK_S,0,this,true,true);
        menu[0].addItem("Copy",'y',0,this,false,true);
        
        delete_menu = menu[0].addItem("Delete",KeyEvent.VK_D,0,this,true,true);
        
        menu[0].addSeparator();

        menu[0].addExitItem(this);

        //Add the Order menu.   
        menu[1] = new EMenu("Orders",'O',this,this);
        oe_instr_menu = menu[1].addItem("Vendor Order Entry Instructions",KeyEvent.VK_I,0,this,false,true);
        menu[1].addSeparator();
        menu[1].addItem("Accessible Branches",KeyEvent.VK_B,KeyEvent.VK_B,this,false,true);
        menu[1].addItem("Work Order Processing Maintenance",KeyEvent.VK_W,0,this,false,true);

        //Add the Additional Menu
        menu[2] = new EMenu("Additional",'A',this,this);
        ap_inq_menu = menu[2].addItem("A/P Summary",KeyEvent.VK_P,0,this,false,true);
        menu[2].addSeparator();
        menu[2].addItem("Vendor Payment Information",KeyEvent.VK_C,0,this,false,true);
        
        EMenu vvrMenu = new EMenu("Vendor Volume Rebates",'V',this,this);
        vvrMenu.addItem("Vendor Volume Rebate Program Setup",KeyEvent.VK_P,0,this,false,true);
        vvrMenu.addItem("Vendor Volume Rebate Summary",KeyEvent.VK_S,0,this,false,true);
        // The rebate submenu is enabled when the user holds either the edit key or the view key
        // for rebates.
        if( !Authorization.checkKey("VEND.REBATE.EDIT") &&  !Authorization.checkKey("VEND.REBATE.VIEW")  )
        {
            menu[2].add(vvrMenu).setEnabled(false);
        } // if
        else
        {
            menu[2].add( vvrMenu );
        } // if

        ent_relation_menu = menu[2].addItem("Entity Relations",KeyEvent.VK_E,0,this,false,true);
        menu[2].addItem("Additional Address",KeyEvent.VK_A,0,this,false,true);
        menu[2].addItem("Additional Vendor Information",KeyEvent.VK_M,0,this,false,true);
        menu[2].addItem("Additional Keywords",KeyEvent.VK_K,0,this,false,true);
        menu[2].addItem("Work Order Suggested Buffer Days",KeyEvent.VK_W,0,this,false,true);

        menu[2].addSeparator();

        exp_dist_menu = menu[2].addItem("Expense Distribution",'x',0,this,false,true);

        EMenu ediMenu = new EMenu("EDI", 'I', this, this);
        edi_menu = ediMenu.addItem("EDI Trading Partner Profile Maintenance",KeyEvent.VK_T,0,this,false,true);
        ediMenu.addItem("EDI 845 Vendor Branch/Territory Cross Reference", KeyEvent.VK_B,0,this,false,true);
        menu[2].add(ediMenu);

        menu[2].addItem("B2B Commerce Maintenance",KeyEvent.VK_2,KeyEvent.VK_2,this, true,true);
        
        menu[2].addItem("Vendor Notes", KeyEvent.VK_N, 0, this, false, true);
        menu[2].addItem("Reminder Notes", KeyEvent.VK_R, 0, this, false, true);
        br_ovrd_menu = menu[2].addItem("Branch Overrides", KeyEvent.VK_B, 0, this, false, true);

        if ( !Authorization.checkKey("ENTITY.TRIGGER") ) 
        {
            menu[2].addItem("Activity Trigger", KeyEvent.VK_T, 0, this).setEnabled(false);
        } // if
        else
        {
            menu[2].addItem("Activity Trigger", KeyEvent.VK_T, 0, this, false, true);
        } // else

        menu[2].addSeparator();
        drop_pt_menu = menu[2].addItem("Drop Point",KeyEvent.VK_P,0,this);

        menu[2].addSeparator();
        job_mgmt_menu = menu[2].addItem("Job Management",KeyEvent.VK_J,0,this);
    } // method createMenus

    public Component[] getExternalMenus()
    {
        return menu;
    } // method getExternalMenus

    /**
     * Either side without a vendor never matches. A match needs src's opening id to equal this
     * window's loaded id, plus either equal view-only modes or this window being editable; in the
     * editable case src is switched to editable as well. For example, an editable window on a
     * vendor matches a view-only request for it, but a view-only window does not match an editable
     * request.
     */
    public boolean contentEquals(Object src)
    {
        if (src instanceof VendorMaint)
        {
            VendorMaint vm = (VendorMaint)src;
            //In this method need to check to make sure that a valid vendor is set.  if vn is set to null or ""
            //then do not try to compare vendors
            if( vm.vn == null || vm.vn.equals("") || entity == null || entity.getID().equals("") )
            {
                return false;
            } // if
            if( vm.vn.equals(entity.getID()) && (vm.view_only == view_only || !view_only) )
            {
                if( !view_only )
                {
                    vm.setViewOnly(false);
                } // if
               return true;
            } // if
        }//end instanceof
        return false;
    }//end method contentEquals


    public void frameOpened(EclipseFrameEvent evt)
    {
        // A level of -1 closes the window. The authority error is shown only if the frame is
        // already visible.
        if(sec_level == -1)
        {
            if( parent_frame.isVisible() )
            {
                EclipseOptionPane.showErrorMessage("MaintEnt VdrMaint 4",this,"You do not have the proper authority!");
            } // if
            closeWindow();
        } // if
        
        if( is_new_dialog )
        {
            createNewEntity();
            vendor_field.setEnabled(false);
            entity_name_field.requestFocus();
        } // if is_new_dialog
        else if( vn != null && ! vn.equals("") )
        {
            //Check to make sure that the vendor being opened is of type ship-from or pay-to.  If it not the case,
            //then close the window.
            EDynArray entityType = Tools.readRecord("ENTITY", vn, Entity.ENTITY_TYPE);
            // A record counts as a vendor only when its ENTITY_TYPE has a value at position 5 or
            // 6, the pay-to and ship-from positions. When both are empty, the window reports this
            // and closes.
            if( entityType.get(1,5).toString().isEmpty() && entityType.get(1,6).toString().isEmpty() )
            {
                EclipseOptionPane.showErrorMessage("VendorMaintNoVendor", this, "You are trying to open a record which is not a Vendor. Click OK to close Vendor Maintenance.");
                closeWindow();
            } // if pay_to and ship_from not checked

            //Focus is being set in frameOpened so that the tabbing sequence can be set up before trying to transfer focus.
            entity_name_field.requestFocus();
        } // if Vendor id set
        else
        {
            setIDOnly(true);
            vendor_field.requestFocus();
        } // else Vendor id not set.  Same as New
        
        if( vn != null && ! vn.equals("") ) 
        {
            // Whenever the window opened with a vendor id, reminder messages for the vendor
            // maintenance area are shown for the loaded entity.
            ReminderMessage.Area reminder_id = ReminderMessage.Area.VENDOR_MAINT;
            ReminderMessage rm = new ReminderMessage(entity.getID(), this);
            rm.displayReminder(reminder_id);
        } // if
    } // method frameOpened

    //////////////////////////////////////////////////////////
    // Field level security methods
    //////////////////////////////////////////////////////////
    protected void setFieldLevelSecurity()
    {
        //This needs to be called first!
        fld_lvl_security.secureComponents();
        // On a new, editable vendor, the Pay-To and Ship-From boxes are enabled only if the
        // new-vendor security grants level 1. Every other component keeps the state
        // secureComponents applied just before.
        if( !isViewOnly() && is_new_flag)
        {
            boolean can_edit = fld_lvl_security_new.isAuthorized(1);

            //Only Pay to and Ship from are able to have their access changed on a new item.  All other fields are left
            //to the mercy of the standards.  
            //Give the user write access
            payto_box.setEnabled(can_edit);
            shipfrom_box.setEnabled(can_edit);
        } // if
    } // method setFieldLevelSecurity

    private void addSecureComponents()
    {
        // Components are registered only when the security record has restrictions, so without
        // restrictions nothing here is secured. The contact columns are secured one by one when
        // either contact key is editable; otherwise the whole contact table is secured under
        // CONTACT_TYPE.
        if( fld_lvl_security.hasRestrictions() )
        {
            fld_lvl_security.addSecureComponent( entity_name_field, CUST_NAME);
            fld_lvl_security.addSecureComponent( address_field, ADDRESS1);
            fld_lvl_security.addSecureComponent( city_field, CITY);
            fld_lvl_security.addSecureComponent( zip_field, ZIP);
            fld_lvl_security.addSecureComponent( sortby_field, SORT_BY);
            fld_lvl_security.addSecureComponent( payto_field, PAY_TO_ENTITY);
            fld_lvl_security.addSecureComponent( index_field, INDEX );
            if( isAuthorizedToEdit(CONTACT_TYPE) || isAuthorizedToEdit(CONTACT_PHONE) )
            {
                TableColumn col = (((EclipseTableColumnModel)company_table.getTable().getColumnModel()).getColumnAbsolute(0));    
                fld_lvl_security.addSecureComponent( (EclipseTableColumn)col, CONTACT_TYPE);
                col = ((EclipseTableColumnModel)company_table.getTable().getColumnModel()).getColumnAbsolute(1);
                fld_lvl_security.addSecureComponent( (EclipseTableColumn)col, CONTACT_PHONE);
            } // if
            else
            {
                fld_lvl_security.addSecureComponent( company_table.getTable(), CONTACT_TYPE);
            } // else
            fld_lvl_security.addSecureComponent( payto_box, PAY_TO);
            fld_lvl_security.addSecureComponent( shipfrom_box, SHIP_FROM);
            fld_lvl_security.addSecureComponent( auto_del_box, AUTO_DELETE );
            fld_lvl_security.addSecureComponent( freight_box, FREIGHT_VENDOR );
            fld_lvl_security.addSecureComponent( manufacturer_box, MFG );

            fld_lvl_security.addSecureComponent( ship_via, SHIP_VIA );
            fld_lvl_security.addSecureComponent( vendor_type_field, VEN_TYPE );
            fld_lvl_security.addSecureComponent( over_short_per, OVER_SHORT_PER );
            fld_lvl_security.addSecureComponent( over_short_amt, OVER_SHORT_AMT );
            fld_lvl_security.addSecureComponent( terms_field, VEN_TERMS );
            fld_lvl_security.addSecureComponent( direct_terms_field, DIR_VEN_TERMS );
            fld_lvl_security.addSecureComponent( frt_allowed_field, FRT_TERMS );

            fld_lvl_security.addSecureComponent( edi_menu, EDI );
            fld_lvl_security.addSecureComponent( exp_dist_menu, EXP_DIST );
            fld_lvl_security.addSecureComponent( drop_pt_menu, DROP_PT );
            fld_lvl_security.addSecureComponent( br_ovrd_menu, BR_OVRD );
            fld_lvl_security.addSecureComponent( ap_inq_menu, APINQ );
            fld_lvl_security.addSecureComponent( job_mgmt_menu, JOB_MG );
        } // if
    } // method addSecureComponents

    protected boolean isAuthorizedToEdit(String fName)
    {
        return fld_lvl_security.isAuthorized(fName);
    } // method isAuthorizedToEdit

    //////////////////////////////////////////////////////////
    // Other methods
    //////////////////////////////////////////////////////////
    protected void clearFields()
    {
        // After the superclass clears the shared fields, this resets the title, the type boxes and
        // every vendor input and empties the web panel. It also re-enables payto_field and makes
        // it required again, because a cleared window has Pay-To unchecked.
        super.clearFields();

        setTitle("Vendor Maintenance");

        //Clear the vendor type check boxes
        payto_box.setSelected(false);
        shipfrom_box.setSelected(false);
        freight_box.setSelected(false);
        manufacturer_box.setSelected(false);
        auto_del_box.setSelected(false);

        //Clear the label's values
        payto_field.setValue("","");
        ship_via.setValue("");
        vendor_type_field.setValue("");
        over_short_per.setValue("");
        over_short_amt.setValue("");
        terms_field.setValue("");
        direct_terms_field.setValue("");
        frt_allowed_field.setValue( "" );
        back_order_days.setValue("");
        currency_field.setValue("");
        www_panel.setHomePage(new EDynArray(""));
        www_panel.setTableData(new EDynArray(""));
        payto_field.setEnabled(true);
        addRequiredField(payto_field, MUST_PAYTO);
        clearUDScreens();
    } // method clearFields

    private void setVendorTitle(String cn)
    {
	    // Loads the vendor through setEntity(String, String), so the home-branch check applies,
	    // then leaves new-item mode.
	    setEntity(cn,"Vendor Maintenance");
	    setNewItem(false);
    } // method setVendorTitle

    /**
     * Loads the entity only if it passes the home branch check.
     */
    public void setEntity(String entity_number, String hdr)
    {
        // A vendor whose home branch the user cannot access is not loaded: the terminal beeps and
        // the typed id is cleared.
        if( homeBranchCheck(entity_number) )
        {
            new_ven = false;
            super.setEntity(entity_number, hdr);
        } // if
        else
        {
            Toolkit.getDefaultToolkit().beep();
            vendor_field.clearValue();
        } // else
    } // method setEntity

    /**
    * @return true if the vendor's home branch is one of the user's branches, or the check does not apply
    **/
    private boolean homeBranchCheck(String entity_number)
    {
        // Passes when the check is disabled, or when the value read from field 53 of the vendor's
        // ENTITY record is empty. Otherwise the user's branch list is fetched and flattened with
        // Tools.raise, and the branch must be located in it. For example, a vendor whose home
        // branch is missing from that list fails, and setEntity refuses to load it.
        if( disableHomeBranchCheck )
        {
           return true;
        } // if
        String vendorHomeBranch = Tools.readRecord("ENTITY", entity_number, 53).toString(); 
        if(vendorHomeBranch.equals(""))
        {
            return true;
        } // if
        EDynArray authBranches = new EDynArray(Tools.raise(BranchTerritoryList.getBranchList(1, -1, false)));
        boolean isAuthorized = Tools.locate(vendorHomeBranch, authBranches, 1) > 0;
        return isAuthorized;
    }

    /**
     * Called before anything replaces or closes the current record. A changed address first forces
     * zip validation through the service, and a failure stops here. Then, if anything changed or
     * the item is new, the reason-for-change dialog decides. Cancel or close returns false. No
     * discards the changes, leaves new-item mode and, for the new-vendor dialog, drops the entity.
     * Yes runs the duplicate and data checks and saves with the reason text.
     */
    private boolean verifySave()
    {
        // Force the zip code validation if the user has changed the vendor address
        if (zipCodeValidator.isChanged()) {
            changed_flag = true;
            if (!zipCodeValidator.doValidateWithService()) {
                return false;
            }
        }

        boolean next_okay = true;

        if( changed_flag || contact_panel.tableHasChanged() || www_panel.tableHasChanged() || isNewItem() )
        {
            StringBuffer buffy = new StringBuffer();
            int ans = EclipseOptionPane.showReasonForChangeDialog("saveVendor", this, false, buffy);
            switch ( ans ) {
                case EclipseOptionPane.CLOSED_OPTION:
                case EclipseOptionPane.CANCEL_OPTION: next_okay = false; break;
                case EclipseOptionPane.NO_OPTION:     next_okay = true; // discard the changes
                                                changed_flag = false;
                                                if( is_new_flag ) {
                                                    setNewItem(false);
                                                }
                                                if( is_new_dialog ) {
                                                    entity = null;
                                                }
                                                break;
                case EclipseOptionPane.YES_OPTION:    if( ! checkDuplicateVendor() ) return false;
                                                if( !checkVendorData() )       return false;
                                                next_okay = saveVendorData(buffy.toString());
                                                break;
            }
        } // if changed
        return next_okay;
    } // method verifySave

    /**
     * Asks the VENDOR.MAINT.CHECK.DUP subroutine for vendors with the same first address line and
     * zip. The call is skipped for an existing vendor whose address and zip are unchanged from the
     * saved record. The zip is joined with its extension, so 12345 and 6789 become 12345-6789 for
     * both the comparison and the call.
     */
    public boolean checkDuplicateVendor()
    {
        EclipseSubroutine sub = new EclipseSubroutine("VENDOR.MAINT.CHECK.DUP", 4);
        EDynArray dup_ven= new EDynArray("");
        String ven_id = entity.getID();
        String address_line1 = addressInfo.getField(AddressInformation.ADDRESS_LINE1);
        String zip_code = addressInfo.getField(AddressInformation.ZIPCODE);
        if(!addressInfo.getField(AddressInformation.ZIP_EXT).equals("")){
            zip_code = zip_code + "-" + addressInfo.getField(AddressInformation.ZIP_EXT);
        }

        String saved_address = entity.getField(Entity.ADDRESS).toString(1,1);
        String saved_zip = entity.getField(Entity.ZIP_CODE).toString();

        if (!is_new_flag && address_line1.equals(saved_address) && zip_code.equals(saved_zip)) {
            return true;
        }

        // If the call throws, the error is logged and dup_ven stays empty, so the check passes.
        try
        {
            sub.setArg(0, ven_id );
            sub.setArg(1, address_line1 );
            sub.setArg(2, zip_code);
            sub.call();
            dup_ven= new EDynArray(sub.getArg(3));
        } // try
        catch(Exception ex)
        {
            String msg = "Error encountered while calling VENDOR.MAINT.CHECK.DUP.";
            LOGGER.error(msg, ex);
        } // catch
        
        //Pop up a message to say that this is a duplicate ID
        if( dup_ven.toString().equals("") )
            return true;

        // The result is read as a list of ids in attribute 1 with matching descriptions in
        // attribute 2, and at most 10 are listed. With 13 matches, the first 10 lines appear,
        // followed by a line giving 13 matches total. Yes accepts the duplicate; No discards the
        // vendor and resets the window as nextItem does; Cancel or closing returns to editing. A
        // non-empty result with no entries in its first attribute returns false.
        int ct = dup_ven.dcount(1);
        if( ct >= 1 )
        {
              //Different message
              int cnt = dup_ven.dcount(1);
              EDynArray dup_ven_ids = dup_ven.raise(1,1);
              EDynArray dup_ven_string = dup_ven.raise(2,1);
              String dup_ven_output = "";
              int lastShown = cnt > 10 ? 10 : cnt;
              for(int cnt_x=1;cnt_x <= lastShown;cnt_x++)
              {
                    dup_ven_output = dup_ven_output+ "VN#"+dup_ven_ids.toString(cnt_x)+ " : "+ dup_ven_string.toString(cnt_x)+"\n";
              } // for
              if( cnt > 10 )
              {
                dup_ven_output = dup_ven_output+ "...\n(" + cnt + " matches total)\n";
              } // if
              int ret = EclipseOptionPane.showYesNoCancelDialog("dup_vendor",this,"Caution! This vendor's address and zip code match existing vendor data in the following vendor records.  \n\n"+dup_ven_output+"\nClick Yes to create the duplicate vendor.  Click No to exit without creating the vendor.\nClick Cancel to return to the Vendor Maintenance to edit the vendor's address.");
              boolean duplicate_okay = false;
              switch ( ret ) {
                    case EclipseOptionPane.CLOSED_OPTION:
                    case EclipseOptionPane.CANCEL_OPTION: duplicate_okay = false;break;
                    case EclipseOptionPane.NO_OPTION: duplicate_okay = false;
                                                changed_flag = false;
                                                //totally reset everything
                                                clearFields();
                                                vendor_field.setValue("");
                                                setIDOnly(true);
                                                clearIDLabel();
                                                vendor_field.requestFocus();
                                                vendor_field.setNullsAllowed(false);
                                                vendor_field.resetIDFieldState();
                                                view_only_label.setText("");  
                                                if( is_new_flag )
                                                {
                                                    setNewItem(false);
                                                } // if
                                                break;
                    case EclipseOptionPane.YES_OPTION: duplicate_okay = true; 
                                                break;
                } // switch
                return duplicate_okay;
            } // if
            return false;
    } // checkDuplicateVendor

    /**
     * Runs the required-field check first, then these rules in order: a pay-to must be named
     * unless Pay-To is checked; at least one type box must be checked; and at least one accessible
     * branch must be active. The first two failures set exit_err_msg and field_to_focus and end
     * with an error. The branch rule opens the branch dialog instead of failing.
     */
    private boolean checkVendorData(  )
    {
        if( !checkRequiredFields() )
        {
            return false;
        } // if
        boolean exit_okay = true;
        boolean has_auth_brs = false;
        EDynArray auth_brs = entity.getField(Entity.AUTH_BRCHS);
        // AUTH_BRCHS is scanned by counting the entries of its first value and looking for a 1 at
        // the same position in value 2; one active entry is enough.
        int brs_ct = Tools.dcount(auth_brs.get(1,1),'\u00fc');
        for( int bridx = 1; bridx <= brs_ct; bridx++ )
        {
            if( auth_brs.get(1,2,bridx).equals("1") )
            {
                has_auth_brs = true;
                break;
            } // if
        } // for

        if (payto_field.getID().equals("") && (!payto_box.isSelected()))
        {
            exit_okay = false;
            exit_err_msg = "Pay-To field is required";
            field_to_focus = payto_field;
        } // if
        else if (!payto_box.isSelected() && payto_field.getID().trim().equals(""))
        {
            exit_okay = false;
            exit_err_msg = "Pay To must be specified!";
            field_to_focus = payto_field;
        } // else if
        else if ( !payto_box.isSelected() && !shipfrom_box.isSelected() && !freight_box.isSelected() && !manufacturer_box.isSelected())
        {
            // With no type box checked but a history entity set, the user can confirm moving the
            // history. Confirming turns this vendor into a pay-to with an empty pay-to; refusing
            // fails with focus on the Pay-To box.
            if (entity != null  && entity.getHistoryEntity() != null && !entity.getHistoryEntity().equals("")) {
                int ans = EclipseOptionPane.showConfirmDialog("MaintEnt VdrMaint 5", this, "You are about to move all history for this entity to another\nship-from vendor and break the pay-to relationship for this entity.");
                if (ans == EclipseOptionPane.OK_OPTION) {
                    payto_box.setSelected(true);
                    payto_field.setValue("","");
                    entity.setField(Entity.PAY_TO, "");
                } else {
                    exit_okay = false;
                    exit_err_msg = "Pay-To or Ship-From must be selected.";
                    field_to_focus = payto_box;
                }
            } else {
                exit_okay = false;
                exit_err_msg = "Pay-To or Ship-From must be selected.";
                field_to_focus = shipfrom_box;
            } // else
        } //else if
        else if ( !has_auth_brs )
        {
            String warningMsg = "Vendor must have at least one active branches/territories assigned";
            EclipseOptionPane.showConfirmDialog("auth_brs", this, warningMsg,
                getTitle(), EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);

            // The branch dialog refuses to close while its first row is blank, and offers to save
            // unsaved branch edits when it closes, so it cannot be left without a territory. On a
            // save result its entity replaces this one. exit_okay stays true either way.
            AccessibleBranches br = new AccessibleBranches(entity, view_only,  "Vendor"){
                public boolean windowCloseAllowed(){
                    if(isTerritoryAssigned()) {
                        if (super.changed_flag){
                            int option = EclipseOptionPane.showSaveDialog("windowClose1",this);
                            if(option == EclipseOptionPane.YES_OPTION) {
                                saveData();
                                return true;
                            } else {
                                showWarningMessage();
                                return false;
                            }
                        }
                        return true;
                    } else {
                        showWarningMessage();
                        return false;
                    }
                }

                private void showWarningMessage() {
                    EclipseOptionPane.showConfirmDialog("auth_brs1", this, warningMsg
                        + " !", getTitle(), EclipseOptionPane.OK_OPTION, EclipseOptionPane.WARNING_MESSAGE);
                }

                private boolean isTerritoryAssigned() {
                    return !table.getDisplayValueAt(0, 0).isBlank();
                }
            };
            String s = EclipseWindowController.showDialog(this,br,true);
            if( s.equals("save") )
            {
                this.entity = br.getEntity();
            }
        }

        if (!exit_okay)
        {
            field_to_focus.requestFocus();
            EclipseOptionPane.showErrorMessage("MaintEnt VdrMaint 5", this, exit_err_msg );
        } // if
        return exit_okay;
    } // checkVendorData

    /**
     * Updates the entity object and writes it back to ENTITY file
     */
    private boolean saveVendorData(String reason_for_change)
    {
        // Stops before touching the entity when the rule-based required fields fail. Otherwise it
        // copies each type box to its ENTITY_TYPE position as 1 or empty, and sets PAY_TO to empty
        // for a pay-to vendor or to payto_field's id for any other vendor. It then writes the
        // remaining inputs onto the entity before saving the user-defined screens and calling the
        // superclass save.
        if(!checkRequiredFieldsByRule()){
            return false;
        }
        EDynArray etype_data = entity.getField(Entity.ENTITY_TYPE);
        if( payto_box.isSelected() )
        {
            etype_data.set(1,5, "1");
            entity.setField(Entity.PAY_TO, "");
        } // if
        else
        {
            etype_data.set(1,5, "");
            entity.setField(Entity.PAY_TO, payto_field.getID());
        } // else
        if( shipfrom_box.isSelected() )
        {
            etype_data.set(1,6,"1");
        } // if
        else
        {
            etype_data.set(1,6,"");
        } // else
        if( freight_box.isSelected() )
        {
            etype_data.set(1,8,"1");
        } // if
        else
        {
            etype_data.set(1,8,"");
        } // else
        if( manufacturer_box.isSelected() )
        {
            etype_data.set(1,10,"1");
        } //if
        else
        {
            etype_data.set(1, 10, "");
        } // else

        entity.setField(Entity.ENTITY_TYPE, etype_data.toString());
        if( auto_del_box.isSelected() )
        {
           entity.setField( Entity.DELETE_FLAG, "1" ); 
        } // if
        else
        {
           entity.setField( Entity.DELETE_FLAG, "" ); 
        } // else
        String bo_days = back_order_days.getID().toString();
        // A non-numeric backorder entry keeps only its first character, so R or Review stores R. A
        // number such as 21, or an empty entry, is stored as entered.
        if( !bo_days.equals("") && !Tools.isNumeric(bo_days) )
        {
            entity.setField(Entity.BO_ACTION,bo_days.substring(0,1));
        } // if
        else
        {
            entity.setField(Entity.BO_ACTION,back_order_days.getID());
        } // else

        entity.setField(Entity.SHIP_VIA, ship_via.getID());
        entity.setField(Entity.TYPE, vendor_type_field.getID());
        entity.setField(Entity.OVER_SHORT_PCT, over_short_per.getID());
        entity.setField(Entity.OVER_SHORT_DOL, over_short_amt.getID());
        entity.setField(Entity.VEN_TERMS, terms_field.getID());
        entity.setField(Entity.VEN_DIRECT_TERMS, direct_terms_field.getID());
        entity.setField(Entity.CURRENCY, currency_field.getID());

        //The following sets the frieght allowed field.
        entity.setField(Entity.VEN_FRT_ALLOWED, frt_allowed_field.getID());

        //Update the ud screens
        saveUDScreen();

        //Calls the parent class implementation which will finally save the record to the files
        saveEntityData(reason_for_change);

        //For a new vendor make sure the vendor field shows the saved vendor.
         if( is_new_flag )
         {
             // After the first save of a new vendor, the id field is made to show the saved id,
             // with its INDEX as display text, when the field is empty, holds a different id or
             // has no display string.
             if( vendor_field.getID().equals("") ||
                 !vendor_field.getID().equals(entity.getID()) ||
                  vendor_field.getDisplayString().equals("")  )
             {
                 vendor_field.setValue(entity.getID(),entity.getField(Entity.INDEX).toString());
             } // if

             setNewItem(false);
         } // if

        return true;
    } // method saveVendorData

    private boolean saveVendorData()
    {
        // Saves without any reason-for-change text.
        return saveVendorData(null);
    }

    /**
     * This will go out and determine if the user can actually change the state of the pay-to box.
     */ 
    private boolean checkPTFlagChange(boolean changed_to_pt)
    {
        // Rules are checked in order and the first match wins. With no entity the change is
        // refused silently, and a set history entity refuses it. When entity types may not change,
        // turning Pay-To on is refused and turning it off needs confirmation. A vendor that has a
        // pay-to and history may not become a pay-to, and a pay-to with history may stop being one
        // only after confirmation. A confirmed warning clears errmsg, so the method returns true.
        String errmsg = "";
        if( entity == null )
        {
            return false;
        } // if
        else if (entity.getHistoryEntity() != null && ! entity.getHistoryEntity().equals(""))
        {
            errmsg = "Cannot change both ship-from and pay-to flags at the same time on a multi-ship-from entity.";
        } // if
        else if ( !change_ent_type_ok && changed_to_pt )
        {
            errmsg = "Multiple ship-froms on this pay-to vendor.  Cannot set pay-to flag";
        } // if
        else if ( !change_ent_type_ok )
        {
            errmsg = "This will change history for multiple ship-froms and cannot be reversed!";
            if (EclipseOptionPane.showConfirmDialog("MaintEnt VdrMaint 6", this, errmsg ) != EclipseOptionPane.OK_OPTION)
            {
                return false;
            } // if
            else
            {
                errmsg = "";
            } // else
        } // else if
        else if ( changed_to_pt && !entity.getField(Entity.PAY_TO).equals("") && entity.hasHistory() )
        {
            errmsg = "The current pay-to account has closed transactions!\n It's ship-froms cannot be made into a pay-to.";
        } // if
        else if ( !changed_to_pt && entity.getField(Entity.PAY_TO).equals("") && entity.hasHistory() )
        {
            errmsg = "Warning!!! This change is irreversible!!";
            if (EclipseOptionPane.showConfirmDialog("MaintEnt VdrMaint 7", this, errmsg ) != EclipseOptionPane.OK_OPTION)
            {
                return false;
            } // if
            else
            {
                errmsg = "";
            } // else
        } // else if
        if( errmsg != null && !errmsg.equals("") ) 
        {
            EclipseOptionPane.showErrorMessage("MaintEnt VdrMaint 8",this,errmsg);
            return false;
        } // if
        return true;
    } // checkPTFlagChange

    /**
     * Turning Ship-From on clears any history entity left on the vendor and is always allowed.
     * Turning it off needs a ship-from to move history to, so this vendor is removed from
     * ship_ent_list first. With none left and history present, the change is refused. With more
     * than one left, the user picks one from a menu built with their names; with exactly one, it
     * is used directly. If history exists the user must still confirm, and refusing clears the
     * choice.
     */
    private boolean checkSFFlagChange(boolean changed_to_sf)
    {
        String errmsg = "";
        if ( entity == null )
        {
            return false;
        } // if
        
        if ( changed_to_sf )
        {
            //The reason for this is that if you have moved history off to another entity and reduced the id, then the
            //history flag is still there on the entity.
            entity.setHistoryEntity(null);            
        } // if
        if( !changed_to_sf ) 
        {
            EDynArray items = ship_ent_list;
            int pos = Tools.locate(entity.getID(),items,1,0);
            if (pos >= 0) {
                  items.delete(1,pos);
            } // if remove ourself from the list
            int sf_ct = items.dcount(1);
            if ( sf_ct < 1 && entity.hasHistory())
            {
                errmsg = "Cannot remove ship-from, no ship-from vendors left to move history to.";
                EclipseOptionPane.showErrorMessage("MaintEnt VdrMaint 9", this, errmsg);
                return false;
            } // if
            if (sf_ct > 1) 
            {
                //Let the user pick the ship-from to move history to.
                try {
                    EclipseSubroutine getNames = new EclipseSubroutine("JAVA.GET.CUS.NAMES", 2);
                    getNames.setArg(0, items);
                    getNames.call();
                    EDynArray disp_vals = new EDynArray( getNames.getArg(1) );
                    MenuTableDialog mt = new MenuTableDialog(this, "Select ship-from to move history to", disp_vals, items);
                    mt.showDialog();
                    entity.setHistoryEntity(mt.getSelectedID());
                } catch (SessionException e) {
                    LOGGER.error("Failed to complete call to subroutine JAVA.GET.CUS.NAMES.", e);
                    return false;
                } // catch
                if ( entity.getHistoryEntity() == null || entity.getHistoryEntity().equals("") )
                {
                    return false;
                } // if
            } // if mult ship froms
            else
            {
                entity.setHistoryEntity(items.get(1,1).toString());
            } // else 
            if ( entity.hasHistory() )
            {
                errmsg = "This may change history and cannot be reversed!";
                if (EclipseOptionPane.showConfirmDialog("MaintEnt VdrMaint 10", this, errmsg ) != EclipseOptionPane.OK_OPTION)
                {
                    entity.setHistoryEntity(null);
                    return false;
                } // if not confirmed
            } // if
        } // if
        return true;
    } // method checkSFFlagChange

    /**
     * This will go out and determine if the user can actually change the state of the frieght box.
     */ 
    private boolean checkFRTFlagChange(boolean changed_to_frt)
    {
        // Allows a freight-type change unless one of three cases holds. The first is turning
        // freight off on a freight pay-to that has ship-froms other than itself. The second is any
        // open orders. The third is history on a vendor not created in this session. An allowed
        // change clears the pay-to on the entity, in the field and in old_dollar_ent, so a pay-to
        // of the other freight type is not kept.
        if( entity == null )
        {
            return false;
        } // if
        String errmsg = "";
        String ship_from = entity.getField(Entity.SHIP_FROMS).toString();
        boolean has_ship_froms = !ship_from.equals("");
        boolean has_pay_tos = !entity.getField(Entity.PAY_TO).equals("");
        boolean has_open_ords = entity.hasOpenOrders();
        if ( !changed_to_frt && !has_pay_tos && has_ship_froms && !ship_from.equals(entity.getID()) )
        {
            errmsg = "This freight vendor has ship froms attached! It must remain a freight vendor payto.";
            EclipseOptionPane.showErrorMessage("MaintEnt VdrMaint 11",this,errmsg);
            return false;
        }
        else if( has_open_ords )
        {
            if( !changed_to_frt )
            {
                errmsg = "This freight vendor has open transactions! It can not be made into a non freight vendor.";
            }
            else
            {
                errmsg = "The material vendor has open transactions! It can not be made into a non material vendor.";
            }
            EclipseOptionPane.showErrorMessage("MaintEnt VdrMaint 12",this,errmsg);
            return false;
        }
        else if( entity.hasHistory() && !new_ven )
        {
            System.out.println(entity.hasHistory());
            errmsg = "History exists for this vendor! Can not change freight type.";
            EclipseOptionPane.showErrorMessage("MaintEnt VdrMaint 13",this,errmsg);
            return false;
        }
        //Remove any of the pay_to stuff
        entity.setField(Entity.PAY_TO,"");
        payto_field.setValue("","");
        old_dollar_ent = "";
        return true;
    } // checkFRTFlagChange

    /**
     * Builds the same two-piece EDI id as the trading-partner command and asks
     * GET.EDI845.CONTRACT.BRS for the partner and its branch rows. An empty partner id in
     * attribute 1 shows an error. Otherwise attribute 2 is raised and transposed into table rows,
     * and argument 3 passes any loading error to the cross-reference window. Exceptions are logged
     * and no window opens.
     */
    private void loadEDI845BranchCrossReference() 
    {
        try
        {
            String isaInit = Tools.field(entity.getField(Entity.EDI_IDS),"~",1)+"~"+Tools.field(entity.getField(Entity.EDI_IDS),"~",2);
            EclipseSubroutine subr = new EclipseSubroutine("GET.EDI845.CONTRACT.BRS", 4);
            subr.setArg(0, isaInit);
            subr.setArg(1, view_only);
            subr.call();
            EDynArray result = new EDynArray(subr.getArg(2));
            String isaId = result.get(1).toString();
            String errorLoading = "";
            if( isaId.equals("") )
            {
                errorLoading = "There is no EDI Trading Partner defined for this vendor.";
                EclipseOptionPane.showErrorMessage("errorNoPartner", this, errorLoading);
            } // if
            else
            {
                EDynArray tableOldData = result.get(2).raise(1).transpose();
                errorLoading = subr.getArg(3);

                EclipseWindowController.createWindow(this, new EDI845ContractBranchMaintenance(entity, isaId, tableOldData, view_only, errorLoading));
            } // else
        }
        catch (Exception e)
        {
            LOGGER.error("Failed to complete call to subroutine GET.EDI845.CONTRACT.BRS.", e);
        } // catch
    } // loadEDI845BranchCrossReference

    ////////////////////////////////////////////////////////////
    // Inner Classes
    ////////////////////////////////////////////////////////////
    /**
     * Validates the backorder days field: a number of days, R (Review) or C (Cancel).
     */
    protected class BackorderValidation extends Validation 
    {
       public BackorderValidation()
        {
        }
        /**
        * @return boolean always true
        */
        public boolean hasButton()
        {
            return true;
        } // hasButton

        /**
         * Returns 0 with an id and display pair for valid input, and 2 with the R and C choice
         * list for help or any other entry. A numeric entry such as 7 becomes id 7 shown as 7. R
         * or Review, in any case, becomes id R shown as Review, and C or Cancel becomes id C shown
         * as Cancel.
         */
        public int validate(InputField field, Object word, boolean help, String validation_mode)
        {
            String display = word.toString();
            if( help )
            {
                EDynArray array = new EDynArray("R\u00fdC\u00feReview\u00fdCancel");
                fireAllData(field, array);
                return 2;
            } // if
            if ( Tools.isNumeric(display) )
            {
                EDynArray array = new EDynArray(display+"\u00fe"+display);
                fireAllData(field, array);
                return 0;
            } // if
            else if( display.equalsIgnoreCase("Review") || display.equalsIgnoreCase("R") )
            {
                EDynArray array = new EDynArray("R\u00feReview");
                fireAllData(field, array);
                return 0;
            }
            else if( display.equalsIgnoreCase("Cancel") || display.equalsIgnoreCase("C") )
            {
                EDynArray array = new EDynArray("C\u00feCancel");
                fireAllData(field, array);
                return 0;
            }
            else
            {
                EDynArray array = new EDynArray("R\u00fdC\u00feReview\u00fdCancel");
                fireAllData(field, array);
                return 2;
            } // else
        } // validate 
     } //BackorderValidation

} // class VendorMaint
