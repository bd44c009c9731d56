/*
 * Shows one product record for viewing and editing. The product field or the New commands pick a
 * record, host subroutine calls load it into a Product and a ProductBranch, and displayData copies
 * those records into the input fields, the UM table, the side panel and the status bar. Each edit
 * reaches inputValueChanged, which writes the value straight back into the records and may open a
 * lookup dialog, revert the field, or have the host re-check the status or price line. Saving runs
 * checkFields, a save dialog and JAVA.UPDATE.PRODUCT, and windowCloseAllowed runs the same save
 * path before the pane closes or switches products. buildMenus creates the field-level security
 * object and the menus that menuActionPerformed dispatches by label text, and frameOpened must
 * fill the status and GL type lists before displayData reads them.
 */
package com.obnedor.maintenance.product;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipsePassThroughMenuHandler;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.EtermProgram;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.addon.johnstone.JohnstoneProductInfo;
import com.obnedor.customize.properties.PropertyConstants;
import com.obnedor.files.BuyLineBranch;
import com.obnedor.files.Initials;
import com.obnedor.files.PriceLine;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.BranchAccessMaint;
import com.obnedor.maintenance.BuyLineMaint;
import com.obnedor.maintenance.ClassificationMaint;
import com.obnedor.maintenance.FieldLevelSecurity;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.maintenance.MinimumGPMaint;
import com.obnedor.maintenance.NotesMaintenance;
import com.obnedor.maintenance.PointMaintenance;
import com.obnedor.maintenance.PriceLineMaintenance;
import com.obnedor.maintenance.ProcureGroupMaint;
import com.obnedor.maintenance.ReminderMaint;
import com.obnedor.maintenance.TaxExemptGroup;
import com.obnedor.maintenance.UETParamMaint;
import com.obnedor.maintenance.epdw.PDWDataViewer;
import com.obnedor.maintenance.epdw.PDWFileBatchUpdate;
import com.obnedor.maintenance.epdw.PDWFileSyncSearch;
import com.obnedor.maintenance.epdw.PDWTools;
import com.obnedor.maintenance.product.relationship.ProductRelationshipMaintenance;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.reports.purchase.AdvancedUpdateDemandForecast;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.userdefined.FormScreen;
import com.obnedor.userdefined.ScreenSettings;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Product Maintenance user interface
 */
public class ProductMaint extends ContentPane
{
    /**
     * Field-level security object, created only in buildMenus. addSecureComponents,
     * setFieldLevelSecurity and every handler that checks a CTRL_NAMES key read it, so the menus
     * must be built before initContent and displayData run.
     */
    private FieldLevelSecurity fld_lvl_security;
    /**
     * Menu items are kept so security, status and authorization checks can enable or disable them
     * after buildMenus; m_subs is only read, behind a null check, in setProductSpecificMenus.
     */
    private EMenuItem m_del, m_copy, m_class, m_work, m_gp, m_wiz, m_mod, m_loc, m_subs, m_kits;
    private EMenu reseq_menu;
    /**
     * View-only flag for the Additional Data dialogs. setFieldLevelSecurity forces it true when
     * ADDITIONAL is not authorized and otherwise copies the pane's view-only state.
     */
    private boolean addl_view_only;

    private ELabel product_id_label;
    private InputField price_line_field, commodity_field, license_field, buy_line_field, product_field, procure_field,
        cuttable_field, budget_field, select_field, status_field, index_field, sort_field;
    private NumberInput weight_field, load_field;
    private JLabel weight_um1, weight_um2, weight_label,sb_dimprod_label,kit_prod_label;
    private ELabel pdw_label;
    private ELabel limits_label;
    /**
     * Decimal places for weight, taken from argument 3 of JAVA.PRODUCT.MAINT.INFO in frameOpened,
     * or 4 when that value does not parse. It is still 0 when createComponents builds
     * weight_field.
     */
    private int prd_wght;
    /**
     * Holds either a GL account or a product type code; setGLValidation swaps its validation
     * between gl_validation at status 3 and type_validation built from gl_types.
     */
    private InputField gl_field;
    private Validation  gl_validation;
    private DataValidation type_validation;

    public ProductMaint()
    {
        // Opens with no product, so frameOpened puts focus on the product field instead of
        // loading.
        this(null, false);
        has_Valid_Plines = Authorization.checkKey("VALID.PLINES");
        has_Valid_Blines = Authorization.checkKey("VALID.BLINES");
        valid_Plines = Authorization.getDetail("VALID.PLINES", this);
        valid_Blines = Authorization.getDetail("VALID.BLINES", this);
    }

    public ProductMaint(String pn)
    {
        this(pn, false);
    }

    /**
     * pn is the product that frameOpened loads, and in_view_only is the starting view-only state,
     * which displayData can still tighten. The VALID.PLINES and VALID.BLINES key and detail are
     * stored here because createComponents later chooses the price line and buy line validations
     * from them.
     */
    public ProductMaint(String pn, boolean in_view_only)
    {
        super("Product Maintenance");
        this.pn = pn;
        init_view_only = in_view_only;
        setImageIndexingAllowed(true);
        has_Valid_Plines = Authorization.checkKey("VALID.PLINES");
        has_Valid_Blines = Authorization.checkKey("VALID.BLINES");
        valid_Plines = Authorization.getDetail("VALID.PLINES", this);
        valid_Blines = Authorization.getDetail("VALID.BLINES", this);
    }

    private ProductMaint(Product product, ProductBranch prod_br, boolean in_view_only)
    {
        // Used by copyProduct to open a window on an already built, unsaved Product and
        // ProductBranch. Because product is set, frameOpened displays it instead of calling
        // loadProduct.
        this(product.getID(), in_view_only);
        this.product = product;
        this.prod_br = prod_br;
        has_Valid_Plines = Authorization.checkKey("VALID.PLINES");
        has_Valid_Blines = Authorization.checkKey("VALID.BLINES");
        valid_Plines = Authorization.getDetail("VALID.PLINES", this);
        valid_Blines = Authorization.getDetail("VALID.BLINES", this);
    }

    /**
     * Lays out the pane: product field and New button at the top; description and optional image
     * viewer in the centre, with keywords and line fields below; UM and code groups on the right;
     * the status bar at the bottom.
     */
    @Override
    public void initContent()
    {
    	installUserDefinedRequiredAbility();
        // The PROD.IMAGE.VIEWER control record decides whether the image viewer is placed here and
        // later fed or cleared, so it must be read before the layout below.
        showImageViewer = Tools.readControlRecord("PROD.IMAGE.VIEWER").toBoolean(1,1,1);
        createComponents();
        Container input_panel = createPrdInputPanel();
        JPanel bottom_panel = new JPanel();
        bottom_panel.setLayout(new BoxLayout(bottom_panel, BoxLayout.Y_AXIS));

        bottom_panel.add(createGroup(addl_keywords, "Additional Key Words"));
        bottom_panel.add(createLineInputPanel());

        JPanel center_panel = new JPanel(new BorderLayout());

        // Image and Description
        JPanel product_panel = new JPanel(new GridBagLayout());
        // Description sits in column 0 with weightx 0 and keeps its own width. When the viewer is
        // shown it goes in column 1 with weightx 1.0 and takes all the extra horizontal space.
        GridBagConstraints gc = Tools.createConstraints();
        gc.insets = new Insets(0, 0, 0, 0);
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 0.0;
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        JScrollPane description_pane = (JScrollPane)description.getEditor().getEditorComponent();
        // The minimum size is pinned to the preferred size so the description box keeps its 5 by
        // 35 size when space is short, and the vertical bar always shows.
        description_pane.setMinimumSize(description_pane.getPreferredSize());
        description_pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        description_pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        product_panel.add( createGroup(description, "Description"), gc);
        if (showImageViewer)
        {
            gc.weightx = 1.0;
            gc.gridx++;
            gc.weightx = 1.0;
            product_panel.add(imageViewer, gc);
        }
        center_panel.add(product_panel, BorderLayout.CENTER);
        center_panel.add(bottom_panel, BorderLayout.SOUTH);

        Container side_panel = createSidePanel();
        setLayout(new BorderLayout());
        add(input_panel, BorderLayout.NORTH);
        add(center_panel, BorderLayout.CENTER);
        add(side_panel, BorderLayout.EAST);
        add(createStatusBar(), BorderLayout.SOUTH);

        // Starts in ID-only mode, which clear restores and displayData turns off once a product is
        // shown.
        setIDOnly(true);
    	installUserDefinedRequiredAbility();
    }

    /**
     * Builds the bottom bar from labels that displayData and the PDW and limit handlers fill in:
     * product ID, red new-item, kit and dimension notes, a blue underlined PDW ID, a blue limits
     * note and the view-only label.
     */
    private EclipseStatusBar createStatusBar()
    {
        product_id_label = new ELabel("prdID_label");
        product_id_label.setName("prodIdLbl");
        new_item_label = new JLabel("");
        new_item_label.setForeground(Color.red);
        sb_dimprod_label = new JLabel("");
        sb_dimprod_label.setForeground(Color.red);
        kit_prod_label = new JLabel("");
        kit_prod_label.setForeground(Color.red);
        
        pdw_label = new ELabel("pdwLbl");
        pdw_label.setForeground(Color.blue);
        pdw_label.setLabelUnderline(true);
        pdw_label.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Only a single left click opens the PDW viewer, and only when the loaded product
                // has a PDW ID, so clicking an empty label does nothing.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1)
                {
                    if (!product.getEField(Product.PDW_ID).equals(""))
                    {
                        showPDWDataViewer();
                    }
                }
            }

        });
        
        limits_label = new ELabel("");
        limits_label.setForeground(Color.blue);
        
        EclipseStatusBar status_bar = new EclipseStatusBar();
        status_bar.add("Product : ", product_id_label, 15, 0.00);
        status_bar.add("", new_item_label, 12, 0.00);
        status_bar.add("", kit_prod_label, 4, 0.00);
        status_bar.add("", sb_dimprod_label, 15, .33);
        status_bar.add("", pdw_label, 15, .33);
        status_bar.add("", limits_label, 15, .33);

        status_bar.add("", getViewOnlyLabel(), 15, 1.00);

        return status_bar;
    }

    private void initInput(InputField input)
    {
        // The pane listens to the field, and the field comes under both view-only and ID-only
        // control; product_field gets only the listener.
        input.addInputChangeListener(this);
        addViewOnlyComponent(input);
        addIDOnlyComponent(input);
    }

    private JPanel createGroup(Component comp, String title)
    {
        // Wraps a component in a titled, padded panel. Its maximum height is capped at its
        // preferred height, so a BoxLayout parent stretches it only horizontally.
        JPanel ret_panel = new JPanel(new BorderLayout(5, 5));
        ret_panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(title), BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        ret_panel.add(comp, BorderLayout.CENTER);
        Dimension size = ret_panel.getMaximumSize();
        size.height = ret_panel.getPreferredSize().height;
        ret_panel.setMaximumSize(size);
        return ret_panel;
    }

    private void createComponents()
    {
        // The product field never blocks a window close: canReleaseFocus returns 0 at once when
        // the window is closing and runs the normal check only otherwise.
        product_field = new InputField("product_field", new ProductValidation(), -1, false)
        {
            @Override
            public int canReleaseFocus(EComponent new_target, boolean help, boolean window_close)
            {
                if (window_close)
                {
                    return 0;
                }
                return super.canReleaseFocus(new_target, help, window_close);
            }
        };
        // Screen customization may not disable the product field or change its required state.
        product_field.addCustomizationPropertyNotAllowed(PropertyConstants.Properties.Disabled);
        product_field.addCustomizationPropertyNotAllowed(PropertyConstants.Properties.Required);

        ControlValidation commodity_validation = new ControlValidation("VALID.PRD.COMM");

        // The viewer reports 0 x 0 for its preferred, minimum and maximum sizes whenever
        // description exists. description is assigned a few lines below, so after setup the
        // viewer's width comes only from its GridBag weightx of 1.0 in initContent.
        imageViewer = new ProductImageViewer(this, true, false, false)
        {
            @Override
            public Dimension getPreferredSize()
            {
                if (description != null)
                {
                    return new Dimension(0, 0);
                }
                return super.getPreferredSize();
            }

            @Override
            public Dimension getMinimumSize()
            {
                if (description != null)
                {
                    return new Dimension(0, 0);
                }
                return super.getMinimumSize();
            }

            @Override
            public Dimension getMaximumSize()
            {
                if (description != null)
                {
                    return new Dimension(0, 0);
                }
                return super.getMaximumSize();
            }
        };

        // type_validation starts empty and setGLValidation fills it from gl_types. glTypeRequired
        // is still false here, so gl_field starts without validation until displayData calls
        // setGLValidation.
        type_validation = new DataValidation("");
        gl_validation = new Validation("S:VERF.GL.MISC", "TGENLED;X;4;4");
        gl_field = new InputField("gl_field",
                                  glTypeRequired ? gl_validation : null, 30, true);
        select_field = new InputField("select_field", new ControlValidation("VALID.PRD.SELECT"), 20, true);
        status_field = new InputField("status_field", new ControlValidation("PROD.STATUS"), -1, true);
        index_field = new InputField("index_field", new DataValidation(",Primary,Catalog"), 7, true);
        commodity_field = new InputField("commodity_field", commodity_validation, 20, true);
        license_field = new InputField("license_field", new YNValidation(), 20, true);
        price_line_field = new InputField("price_line_field", getPriceLineValidation(), 8, true);
        buy_line_field = new InputField("buy_line_field", getBuyLineValidation(), 8, true);
        budget_field = new InputField("budget_field", new Validation("SALES.BUDGET.GRP,1", "MCU"), 15, true);
        // Level 2 or above on PROCURE.GROUP.MAINT selects the PROCURE.GROUP_PROCURE.GRP.MAINT
        // lookup, and lower levels get the plain PROCURE.GROUP lookup.
        if (Authorization.getLevel("PROCURE.GROUP.MAINT") >= 2)
        {
            procure_field = new InputField("procure_field", new Validation("PROCURE.GROUP_PROCURE.GRP.MAINT,1", "MCU"), 15, true);
        }
        else
        {
            procure_field = new InputField("procure_field", new Validation("PROCURE.GROUP,1", "MCU"), 15, true);
        }
        sort_field = new InputField("sort_field", new ControlValidation("VALID.SORT.CODES"), 11, true);
        // The leading comma puts an empty choice first, and updateBranchCutMenuItem treats that
        // empty choice like 'Use Priceline'.
        cuttable_field = new InputField("cuttable_field", new DataValidation(",Allow Cut,Do Not Cut,Use Priceline"), 13, true);
        addl_keywords = new TextAreaInput("addl_keywords", 3, 35);
        description = new TextAreaInput("description", 5, 35);

        weight_um1 = new JLabel("ea");
        weight_um2 = new JLabel("ea");
        load_field = new NumberInput("load_field", 4, 4, true);
        // prd_wght is still 0 at this point; frameOpened sets the real decimal places and
        // conversion once the host reports them.
        weight_field = new NumberInput("weight_field", prd_wght, prd_wght, true);

        // Edits to the UM table arrive through the TableInputChangeEvent overload of
        // inputValueChanged, registered with addUOMTableListener below.
        um_table = new UMTable();

        load_field.setPreferredWidth(12);
        weight_field.setPreferredWidth(12);

        product_field.addInputChangeListener(this);
        // Marks product_field as the initial ID field; when it changes, inputValueChanged loads
        // the chosen product.
        product_field.setAsInitialIDField(true);

        initInput(price_line_field);
        initInput(commodity_field);
        initInput(license_field);
        initInput(buy_line_field);
        initInput(procure_field);
        initInput(cuttable_field);
        initInput(addl_keywords);
        initInput(select_field);
        initInput(budget_field);
        initInput(status_field);
        initInput(weight_field);
        initInput(description);
        initInput(index_field);
        initInput(load_field);
        initInput(gl_field);
        initInput(sort_field);

        addViewOnlyComponent(um_table.getTable());
        addIDOnlyComponent(um_table.getTable());
        um_table.addUOMTableListener(this);

        // checkRequiredFields enforces these registrations during checkFields. The buy line entry
        // is removed and added again as the status moves to and from MiscChrg.
        addRequiredField(description, "Please enter a description.");
        addRequiredField(price_line_field, "Price Line is a required field.");
        addRequiredField(buy_line_field, "Buy Line is a required field.");
        addRequiredField(status_field, "Status is a required field.");

        // Relies on fld_lvl_security, which only buildMenus creates, so getExternalMenus must have
        // run before initContent.
        addSecureComponents();
    }

    /**
     * Without the VALID.BLINES key, or with an empty detail list, buy lines use S:VERF.BLNE.ID
     * with the New and NoSuper options; otherwise S:VERF.BLINE.IN.KEY is used. displayData
     * separately makes a saved product view-only when its buy line is missing from that list.
     */
    private Validation getBuyLineValidation() {
        return ((!has_Valid_Blines || valid_Blines.isEmpty()) ?  new Validation("S:VERF.BLNE.ID,New,NoSuper", "MCU") : new Validation("S:VERF.BLINE.IN.KEY", "MCU"));
    }

    /**
     * Same rule for price lines: PRICE.LINE with NEW when the VALID.PLINES key or its list is
     * missing, S:VERF.PLINE.IN.KEY otherwise.
     */
    private Validation getPriceLineValidation() {
        return ((!has_Valid_Plines || valid_Plines.isEmpty()) ? new Validation("PRICE.LINE,1,NEW", "MCU") : new Validation("S:VERF.PLINE.IN.KEY", "MCU"));
    }

    /**
     * Top strip with the product field and the New Product button. The button fires the 'New
     * Product' command, which menuActionPerformed routes by the NEW.OPTION setting.
     */
    private Container createPrdInputPanel()
    {
        boolean ed_enabled = Authorization.getLevel("PRODUCT.MAINT") >= 2;
        JPanel input_panel = new JPanel(new BorderLayout(5, 5));
        EButton new_button = new EButton("createPanel~NewProduct", "New Product");
        new_button.addActionListener(this);
        new_button.setMnemonic('e');
        // With this set to false, clicking the button does not run input verification on the field
        // that has focus, so a half-entered product does not stop the user from starting a new
        // one.
        new_button.setVerifyInputWhenFocusTarget(false);
        if (!ed_enabled)
        {
            new_button.setEnabled(false);
        }
        input_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        input_panel.add(Tools.createLabel("Product", 't', product_field), BorderLayout.WEST);
        input_panel.add(product_field, BorderLayout.CENTER);
        input_panel.add(new_button, BorderLayout.EAST);
        input_panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);
        return input_panel;
    }

    /**
     * Six-column grid: labels in columns 0 and 3, fields in columns 1 and 4 that share extra width
     * with weightx 0.5 each, and the UM labels in columns 2 and 5 on the first row, beside weight
     * and load.
     */
    private Container createLineInputPanel()
    {
        JPanel line = new JPanel();
        GridBagConstraints c = new GridBagConstraints();
        line.setLayout(new GridBagLayout());

        // column 1
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 5, 2, 5);
        // weight_label is kept so frameOpened can replace 'lbs' with the unit from
        // JAVA.PRODUCT.MAINT.INFO.
        weight_label = Tools.createLabel("Weight (lbs)", 'W', weight_field);
        line.add(weight_label, c);
        c.gridy++;
        line.add(Tools.createLabel("Price Line", 'L', price_line_field), c);
        c.gridy++;
        line.add(Tools.createLabel("Buy Line", 'B', buy_line_field), c);
        c.gridy++;
        line.add(Tools.createLabel("Status", 'S', status_field), c);

        // column 2
        c.gridx++;
        c.gridy = 0;
        c.weightx = .5;
        c.insets = new Insets(2, 5, 2, 2);
        line.add(weight_field, c);
        c.gridy++;
        line.add(price_line_field, c);
        c.gridy++;
        line.add(buy_line_field, c);
        c.gridy++;
        line.add(status_field, c);

        // column 3
        c.gridx++;
        c.gridy = 0;
        c.weightx = 0.0;
        c.insets = new Insets(2, 2, 2, 2);
        line.add(weight_um1, c);

        // column 4
        c.gridx++;
        c.gridy = 0;
        c.weightx = 0.0;
        c.insets = new Insets(2, 5, 2, 5);
        line.add(Tools.createLabel("Load", 'O', load_field), c);
        c.gridy++;
        line.add(Tools.createLabel("Budget Group", 'G', budget_field), c);
        c.gridy++;
        line.add(Tools.createLabel("Procure Group", 'R', procure_field), c);
        c.gridy++;
        line.add(Tools.createLabel("Cut Product", 'R', cuttable_field), c);

        // column 5
        c.gridx++;
        c.gridy = 0;
        c.weightx = .5;
        c.insets = new Insets(2, 5, 2, 2);
        line.add(load_field, c);
        c.gridy++;
        line.add(budget_field, c);
        c.gridy++;
        line.add(procure_field, c);
        c.gridy++;
        line.add(cuttable_field, c);

        // column 6
        c.gridx++;
        c.gridy = 0;
        c.weightx = 0.0;
        c.insets = new Insets(2, 2, 2, 2);
        line.add(weight_um2, c);

        return line;
    }

    /**
     * Stacks UM defaults, select code, GL field and two two-column rows from the top, with
     * vertical glue last so the groups stay at the top.
     */
    private Container createSidePanel()
    {
        // Commodity Code / License
        JPanel dual_panel1 = new JPanel(new GridLayout(1, 2));
        dual_panel1.add(createGroup(commodity_field, "Commodity Code"));
        dual_panel1.add(createGroup(license_field, "License"));
        // Caps each two-column row at its preferred height, as createGroup does for single groups,
        // so BoxLayout does not stretch it.
        Dimension dual_size1 = dual_panel1.getMaximumSize();
        dual_size1.height = dual_panel1.getPreferredSize().height;
        dual_panel1.setMaximumSize(dual_size1);

        // Index / Sort Code
        JPanel dual_panel2 = new JPanel(new GridLayout(1, 2));
        dual_panel2.add(createGroup(index_field, "Index Type"));
        dual_panel2.add(createGroup(sort_field, "Sort Code"));
        Dimension dual_size2 = dual_panel2.getMaximumSize();
        dual_size2.height = dual_panel2.getPreferredSize().height;
        dual_panel2.setMaximumSize(dual_size2);

        JPanel side_panel = new JPanel();
        JPanel uom_panel = new JPanel(new BorderLayout());
        // The label shows the required-field icon beside the UM table, which is not registered
        // through addRequiredField.
        JLabel reqd_label = new JLabel("");
        reqd_label.setForeground(Color.red);
        reqd_label.setIcon(InputField.getRequiredIcon(-1));
        reqd_label.setToolTipText("Required Field");
        uom_panel.add(reqd_label, BorderLayout.WEST);
        uom_panel.add(um_table, BorderLayout.EAST);
        side_panel.setLayout(new BoxLayout(side_panel, BoxLayout.Y_AXIS));
        side_panel.add(createGroup(uom_panel, "UM Defaults"));
        side_panel.add(createGroup(select_field, "Product Select Code"));
        side_panel.add(createGroup(gl_field, "GL Account / Product Type"));
        side_panel.add(dual_panel1);
        side_panel.add(dual_panel2);
        side_panel.add(Box.createVerticalGlue());
        return side_panel;
    }

    @Override
    public boolean contentEquals(Object src)
    {
        // Another ProductMaint counts as showing the same content when both hold the same
        // non-empty pn and either this pane is editable or both share one view-only state; the
        // matched pane then takes this pane's view-only setting. For example, an editable request
        // for product 100 matches a view-only window on 100 and makes it editable, while a
        // view-only request does not match an editable window.
        if (src instanceof ProductMaint)
        {
            ProductMaint pm = (ProductMaint)src;
            boolean vo = isViewOnly();
            if (pn != null && !pn.equals("")
                    && pn.equals(pm.pn)
                    && (!vo || vo == pm.isViewOnly()))
            {

                pm.setViewOnly(vo);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldShowPane(ContentPane parent)
    {
        // Level -1 on PRODUCT.MAINT refuses to open the pane with an error. Any other level opens
        // it, and displayData later makes levels below 2 view-only.
        if (Authorization.getLevel("PRODUCT.MAINT") == -1)
        {
            EclipseOptionPane.showErrorMessage("NO_ENTRY", parent, "You do not have the proper authority!");
            return false;
        }
        return true;
    }

    @Override
    public void setHasImages(boolean has_images)
    {
        super.setHasImages(has_images);
    }

    @Override
    public void frameOpened(EclipseFrameEvent evt)
    {
        // JAVA.PRODUCT.MAINT.INFO returns five values: status descriptions, GL types, the weight
        // unit, weight decimal places and product matrix types. The rest of the pane reads them.
        try
        {
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.PRODUCT.MAINT.INFO", 5);
            subr.call();
            statuses = new EDynArray(subr.getArg(0));
            gl_types = new EDynArray(subr.getArg(1));
            String weight_txt = subr.getArg(2);
            // An empty unit falls back to 'lbs', the text createLineInputPanel started the label
            // with.
            if (weight_txt == null || weight_txt.equals(""))
            {
                weight_txt = "lbs";
            }
            weight_label.setText("Weight (" + weight_txt +")");
            // we are using this value from the subroutine
            // to determine the decimal places to display
            // for weight and Unit Measure factors
            try
            {
                prd_wght = Integer.parseInt(subr.getArg(3));
            }
            catch (Exception e)
            {
                prd_wght = 4;
            }
            weight_field.setMRConversion(prd_wght);
            weight_field.setDecimalPlaces(prd_wght);
            product_matrix_types = new EDynArray(subr.getArg(4));
            // Any GL type at all makes the GL field required; checkFields then asks for 'Product
            // Type' when the field is empty.
            if (gl_types.dcount(1) > 0)
            {
                glTypeRequired = true;
                gl_field.setIsRequired(true);
            }
        }
        catch (SessionException e)
        {
            e.printStackTrace();
        }
        // When a product ID was passed in, the product field is disabled so this window stays on
        // that product. Windows from copyProduct display their prebuilt record instead of loading.
        if (pn != null && !pn.equals(""))
        {
            if (product == null)
            {
                loadProduct();
            }
            else
            {
                displayData();
                setNewItem(product.isNewItem());
            }
            EclipseThreadHelper.threadsafeEnable(product_field, false);
        }
        else
        {
            product_field.requestFocus();
        }
    }

    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }

    @Override
    public Component[] getExternalMenus()
    {
        // Menus are built on the first request and cached in menus; building them also creates
        // fld_lvl_security.
        if (menus == null)
        {
            buildMenus();
        }
        return menus;
    }

    private void buildMenus()
    {
        // The PDW menu appears when add-on 25 or 94 is enabled. The PDW handlers below pick their
        // behaviour by which of the two is on.
        is_pdw_auth = AddOnProducts.isAddOnEnabled(25) || AddOnProducts.isAddOnEnabled(94);
        boolean is_johnstone = Tools.uniBoolean(Common.getField(70));
        isKykloAuth = AddOnProducts.isAddOnEnabled(118);

        // Five fixed menus plus one each for PDW and the Common field 70 add-on. With both, the
        // array has 7 slots: PDW at 5 and the add-on menu at 6. With only the add-on, it has 6
        // slots and the add-on menu at 5.
        int menu_size = 5;
        if (is_pdw_auth)
        {
        	menu_size++;
        }
        
        if (is_johnstone)
        {
        	menu_size++;
        }

        menus = new EMenu[menu_size];

        fld_lvl_security = new FieldLevelSecurity(this, "PRODUCT.MAINT.LEVEL",
                2, "PRODUCT.MAINT.LEVEL");
        // hasRestrictions is also called in addSecureComponents, where its result decides whether
        // fields are registered for security.
        fld_lvl_security.hasRestrictions();

        // Level 2 on PRODUCT.MAINT is needed for New, New Wizard and Delete. The location and
        // substitute keys gate Location Maintenance and Product Relationship.
        ed_enabled = Authorization.getLevel("PRODUCT.MAINT") >= 2;
        loc_enabled = Authorization.checkKey("PRD.LOCATION.MAINT");
        sub_enabled = Authorization.checkKey("PRD.SUBS.MAINT");

        if (is_johnstone)
        {
	        int johnstone_menu_id = (is_pdw_auth) ? 6 : 5;
	        // The add-on menu is built when the user holds either the view key or the edit key;
	        // otherwise its slot in menus stays null.
	        boolean js_add_to_menu = Authorization.checkKey("JS.PROD.INFO.VIEW");
	
	        if (!js_add_to_menu)
	        {
	            js_add_to_menu = Authorization.checkKey("JS.PROD.INFO.EDIT");
	        }
	
	        if (js_add_to_menu)
	        {
	            menus[johnstone_menu_id] = new EMenu("Johnstone", 'J', this, this);
	            menus[johnstone_menu_id].addItem("Johnstone Product Maintenance", KeyEvent.VK_W, KeyEvent.VK_D, this, false, true);
	        }
    	}
        
        // Menu labels double as action commands. menuActionPerformed compares the text, so
        // renaming an item here also needs the matching string changed there.
        menus[0] = new EMenu("File", 'F');
        menus[0].setParentPane(this);
        EMenuItem m_new = menus[0].addItem("New", KeyEvent.VK_N, KeyEvent.VK_N, this);
        EMenuItem m_new_wiz = menus[0].addItem("New Wizard", KeyEvent.VK_W, 0, this);
        m_new.setVerifyInputWhenFocusTarget(false);
        m_new_wiz.setVerifyInputWhenFocusTarget(false);
        menus[0].addSeparator();
        menus[0].addItem("Maintenance Log", KeyEvent.VK_G, 0, this, false, true);
        menus[0].addItem("UET", KeyEvent.VK_U, 0, this, false, true);
        m_class = menus[0].addItem("Classify", KeyEvent.VK_F, 0, this, false, true);
        menus[0].addSeparator();
        EMenuItem m_next = menus[0].addItem("Next Item", KeyEvent.VK_I, KeyEvent.VK_PERIOD, this);
        menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, true);
        m_copy = menus[0].addItem("Copy", KeyEvent.VK_Y, 0, this, true, true);
        m_del = menus[0].addItem("Delete", KeyEvent.VK_D, 0, this, ed_enabled, ed_enabled);
        menus[0].addSeparator();
        menus[0].addExitItem(this);

        menus[1] = new EMenu("Notes", 'N');
        menus[1].setParentPane(this);
        menus[1].addItem("Product Notes", KeyEvent.VK_P, 0, this, false, true);
        menus[1].addItem("Reminders", KeyEvent.VK_R, 0, this, false, true);
        menus[1].addItem("Alternate Description", KeyEvent.VK_A, 0, this, false, true);
        menus[1].addItem("Certification", KeyEvent.VK_C, 0, this, false, true);
        menus[1].addItem("Hazard / MSDS", KeyEvent.VK_H, 0, this, false, true);
        menus[1].addItem("Mill Test Report Maintenance", KeyEvent.VK_M, 0, this, false, true);

        menus[2] = new EMenu("Inventory", 'I');
        menus[2].setParentPane(this);
        menus[2].addItem("Primary Inventory Maintenance", KeyEvent.VK_I, KeyEvent.VK_I, this, false, true);
        m_loc = menus[2].addItem("Location Maintenance", KeyEvent.VK_L, KeyEvent.VK_L, this, false, loc_enabled);
        m_kits = menus[2].addItem("Kit Maintenance", KeyEvent.VK_K, KeyEvent.VK_K, this, false, true);
        menus[2].addItem("Product Limit Maintenance", KeyEvent.VK_P, 0, this, false, true);

        menus[3] = new EMenu("Pricing", 'P');
        menus[3].setParentPane(this);
        menus[3].addItem("Product Price Maintenance",KeyEvent.VK_P,KeyEvent.VK_P, this, false, true);
        menus[3].addItem("Point Maintenance", KeyEvent.VK_O, 0, this, false, true);

        // The Resequence submenu is under view-only and ID-only control, and SEQHK in
        // setFieldLevelSecurity can also turn it off. Both of its items pass through
        // windowCloseAllowed before opening.
        reseq_menu = new EMenu("Resequence", 'R');
        addViewOnlyComponent(reseq_menu);
        addIDOnlyComponent(reseq_menu);
        reseq_menu.addItem("Buy Line", KeyEvent.VK_B, 0, this);
        reseq_menu.addItem("Price Line", KeyEvent.VK_P, 0, this);

        menus[3].add(reseq_menu);
        menus[3].addSeparator();
        menus[3].addItem("Price Sheet Maintenance", KeyEvent.VK_S, 0, this, false, true);
        menus[3].addItem("Price Line Maintenance", KeyEvent.VK_L, 0, this, false, true);
        menus[3].addItem("Buy Line Maintenance", KeyEvent.VK_B, 0, this, false, true);
        menus[3].addItem("Group Maintenance", KeyEvent.VK_G, 0, this, false, true);

        menus[4] = new EMenu("Additional Data", 'A', this, this);

        // Product Relationship is disabled below unless PRD.SUBS.MAINT is held, and like the
        // branch cut and dimension items it follows ID-only mode.
        EMenuItem prdItem = menus[4].addItem("Product Relationship", KeyEvent.VK_R, KeyEvent.VK_R, this);
        addIDOnlyComponent(prdItem);
        
        menus[4].addSeparator();
        menus[4].addItem("UPC Code Maintenance",KeyEvent.VK_U, KeyEvent.VK_U, false, true);
        menus[4].addItem("Catalog Maintenance", KeyEvent.VK_C, 0, false, true);
        m_work = menus[4].addItem("Work Order Processing", KeyEvent.VK_W, 0, false, true);
        menus[4].addItem("Miscellaneous Data", KeyEvent.VK_M, 0, false, true);
        m_gp = menus[4].addItem("Minimum GP %", KeyEvent.VK_P, 0, false, true);
        menus[4].addItem("Accessible Branches", KeyEvent.VK_B, 0, false, true);
        menus[4].addItem("Secondary Buy Lines", KeyEvent.VK_S, 0, false, true);
        menus[4].addItem("Product Shipment Restriction", KeyEvent.VK_N, 0, false, true);
        menus[4].addItem("External References", KeyEvent.VK_F, 0, false, true);
        menus[4].addItem("Product Zones", KeyEvent.VK_Z, 0, false, true);
        menus[4].addItem("Tax Group Maintenance", KeyEvent.VK_T, 0, false, true);
        menus[4].addItem("Gift Card Maintenance", KeyEvent.VK_G, 0, false, true);
        // The branch cut and dimension items are created directly and kept in fields so
        // updateBranchCutMenuItem and the status handling can toggle them later. Dimension
        // maintenance is enabled only at status 2.
        branchCutMenu = new EMenuItem("Branch Cut Maintenance", KeyEvent.VK_A);
        branchCutMenu.addActionListener(this);
        menus[4].add(branchCutMenu);
        addIDOnlyComponent(branchCutMenu);
        dimProdMenu = new EMenuItem("Product Dimension Maintenance", KeyEvent.VK_D);
        dimProdMenu.addActionListener(this);
        menus[4].add(dimProdMenu);
        addIDOnlyComponent(dimProdMenu);
        menus[4].addItem("Product Bin Maintenance", KeyEvent.VK_B, 0, false, true);
        menus[4].addItem("Work Order Suggested Buffer Days", KeyEvent.VK_W, 0, this, false, true);
        menus[4].addItem("License Fields", KeyEvent.VK_L, 0, this, false, true);
        menus[4].addSeparator();
        m_wiz = menus[4].addItem("Product Wizard Maintenance", KeyEvent.VK_O, 0, true, true);
        m_mod = menus[4].addItem("Modified Product Maintenance", KeyEvent.VK_I, 0, true, true);
        if (isKykloAuth)
        {
            menus[4].addSeparator();
            menus[4].addItem("Kyklo Maintenance", KeyEvent.VK_K, 0, true, true);
        }

        // New and New Wizard skip ID-field validation, so an incomplete product field does not
        // stop a new product.
        m_new.setIgnoreValidationForIDFields(true);
        m_new_wiz.setIgnoreValidationForIDFields(true);
        if (!sub_enabled)
        {
            prdItem.setEnabled(false);
        }
        if (!loc_enabled)
        {
            m_loc.setEnabled(false);
        }
        if (!ed_enabled)
        {
            m_new.setEnabled(false);
            m_new_wiz.setEnabled(false);
            m_del.setEnabled(false);
        }
        // Next Item is disabled in windows opened for a given product, in step with the product
        // field that frameOpened disables.
        if (pn != null && !pn.equals(""))
        {
            m_next.setEnabled(false);
        }
        if (is_pdw_auth)
        {
            pdwSynMenuItem = new EMenuItem("PDW / Eclipse Product File Sync");
            pdwSynMenuItem.setMnemonic('S');
            pdwSynMenuItem.addActionListener(this);
            pdwUnsyncMenuItem = new EMenuItem("PDW / Eclipse Product File Un-Sync");
            pdwUnsyncMenuItem.setMnemonic('U');
            pdwUnsyncMenuItem.addActionListener(this);
            EMenuItem[] pdwMenus = new EMenuItem[4];
            menus[5] = new EMenu("PDW", 'D', this, this);
            menus[5].addItem("PDW Data Viewer",KeyEvent.VK_D, 0, false, true);
            pdwMenus[0] = menus[5].addItem("PDW Batch Update",KeyEvent.VK_B, 0, this);
            menus[5].add(pdwSynMenuItem);
            pdwMenus[1] = pdwSynMenuItem;
            menus[5].add(pdwUnsyncMenuItem);
            pdwMenus[2] = pdwUnsyncMenuItem;
            pdwMenus[3] = menus[5].addItem("Product Master Upload to PDW",KeyEvent.VK_M, 0, this);
            // Only batch update, sync, un-sync and master upload follow IDWVIEW. The data viewer
            // item stays enabled and passes the IDWVIEW result into the viewer. displayData later
            // enables only one of sync and un-sync, depending on whether a PDW ID is stored.
            boolean PDW_enabled = fld_lvl_security.isAuthorized(IDWVIEW);
            for (int i = 0; i < pdwMenus.length; i++)
            {
                pdwMenus[i].setEnabled(PDW_enabled);
            }
        }
    }

    private void setProductSpecificMenus()
    {
        // At status 9, location, kit and substitute items are disabled; otherwise kits are enabled
        // and location follows the PRD.LOCATION.MAINT key. It is called after a load and after
        // each accepted status change.
        if (product != null && product.getField(Product.STATUS).equals("9"))
        {
            if (m_subs != null)
            {
                m_subs.setEnabled(false);
            }
            m_loc.setEnabled(false);
            m_kits.setEnabled(false);
        }
        else
        {
            m_kits.setEnabled(true);
            m_loc.setEnabled(loc_enabled);
        }
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt)
    {
        // Routes each field change by its source. Most branches copy the field's ID straight into
        // the matching Product field, so the record always holds what save sends.
        Object src = evt.getSource();

        if (src.equals(product_field))
        {
            // Text starting with '*** PRESS F10 TO' is a prompt, not a product, so the field is
            // reset instead of loading.
            if (product_field.getDisplayString().toUpperCase().startsWith("*** PRESS F10 TO"))
            {
                product_field.setValue("");
                product_field.requestFocus();
                product_field.resetIDFieldState();
            }
            else if (windowCloseAllowed())
            {
                pn = product_field.getID();
                loadProduct();
                setNewItem(false);
            }
            else
            {
                product_field.setValue(evt.getOldID(), evt.getOldDisplayString());
            }
        }
        else if (src.equals(status_field))
        {
        	EDynArray giftCard = new EDynArray(product.getField(Product.GIFT_CARD));
            // A product with gift card data must keep status MiscChrg. Leaving it is refused and
            // the field reverted before the host is asked.
            if(evt.getOldID().equals("MiscChrg") && !product.getField(Product.GIFT_CARD).isEmpty())
            {
            	EclipseOptionPane.showErrorMessage("StatusChangeError", this, "Product is Gift Card, must be MiscChrg", "Status Change Error");
                status_field.setValue(evt.getOldID());
            	return;
            }
            // MiscChrg products need no buy line, so the required check is dropped, and any other
            // status restores it. updateStatus may still revert the status after this.
            if (evt.getNewID().equals("MiscChrg"))
            {
                removeRequiredField(buy_line_field);
            }
            else
            {
                addRequiredField(buy_line_field, "Buy Line is a required field.");
            }
            updateStatus(evt.getNewID(), evt.getOldID(), giftCard);
            // Read after updateStatus, so the menu follows the stored status code, which stays
            // unchanged when the host refuses the change.
            dimProdMenu.setEnabled(product.getField(Product.STATUS).equals("2"));
        }
        else if (src.equals(gl_field))
        {
            // A GL type flagged invalid at load makes the field verify even an unchanged value. A
            // new choice clears that flag and turns the extra verification off.
            product.setField(Product.GL_TYPE, gl_field.getID());
            if (invalid_gl_type && glTypeRequired)
            {
                invalid_gl_type = false;
                gl_field.setVerifyOnDuplicates(false);
            }
        }
        else if (src.equals(index_field))
        {
            // The index type is stored as its first letter, "P" or "C". An empty selection from
            // the ",Primary,Catalog" list is stored as empty.
            String index_id = index_field.getID();
            product.setField(Product.INDEX_TYPE, index_id.isEmpty() ? "" : index_id.substring(0, 1));
        }
        else if (src.equals(commodity_field))
        {
            product.setField(Product.COMMODITY_CODE, commodity_field.getID());
        }
        else if (src.equals(license_field))
        {
        	// Choosing a true value stores it and opens license field setup at once. Turning it
        	// off clears the flag and stored license fields only if the product had the flag set.
        	if (Tools.uniBoolean(license_field.getID()))
        	{
        		product.setField(Product.LICENSE_FLAG, license_field.getID());
        		doSetupLicenseFields();
        	}
        	else if (Tools.uniBoolean(product.getField(Product.LICENSE_FLAG)))
        	{
        		product.setField(Product.LICENSE_FLAG, "");
        		product.setField(Product.LICENSE_FIELDS, "");
        	}
        }
        else if (src.equals(price_line_field))
        {
            String newId = evt.getNewID();
            // 'NEW' opens price line maintenance, seeded with whatever the user typed unless that
            // was 'NEW' or blank. Value 2 of the dialog result becomes the new line ID and must
            // exist in PRICE.LINE; otherwise the old line is restored and nothing else changes.
            if (newId.equalsIgnoreCase("NEW"))
            {
                PriceLineMaintenance price_maint;
                String pre_text = price_line_field.getPreValidationText().toUpperCase();

                if (pre_text.equals("NEW") || pre_text.equals(""))
                {
                    price_maint = new PriceLineMaintenance(true);
                }
                else
                {
                    price_maint = new PriceLineMaintenance(pre_text, false);
                }
                String new_price_line = EclipseWindowController.showDialog(this, price_maint, true);
                EDynArray new_price_array = new EDynArray(new_price_line);
                newId = new_price_array.toString(2);
                EDynArray test_rec = Tools.readRecord("PRICE.LINE", newId);
                if (test_rec == null)
                {
                    price_line_field.setValue(evt.getOldID());
                    return;
                }
                price_line_field.setValue(newId);
            }
            // updatePriceLine may still revert the field. The branch cut item is re-checked
            // because 'Use Priceline' reads the price line's cuttable flag.
            updatePriceLine(evt, newId);
            updateBranchCutMenuItem();
        }
        else if (src.equals(buy_line_field))
        {
            String new_buy_line = evt.getNewID();
            // Same flow as the price line, except the buy line dialog returns the ID directly and
            // the ID must exist in BUY.LINE.
            if (new_buy_line.equalsIgnoreCase("NEW"))
            {
                BuyLineMaint buy_maint;
                String pre_text = buy_line_field.getPreValidationText().toUpperCase();

                if (pre_text.equals("NEW") || pre_text.equals(""))
                {
                    buy_maint = new BuyLineMaint(true);
                }
                else
                {
                    buy_maint = new BuyLineMaint(pre_text, false);
                }
                new_buy_line = EclipseWindowController.showDialog(this, buy_maint, true);
                EDynArray test_rec = Tools.readRecord("BUY.LINE", new_buy_line);
                if (test_rec == null)
                {
                    buy_line_field.setValue(evt.getOldID());
                    return;
                }

                buy_line_field.setValue(new_buy_line);
            }
            updateBuyLine(new_buy_line);
            // Records that the buy line changed in this window; saveProduct uses it to decide
            // whether to send the average cost message.
            buy_line_updated = true;
        }
        else if (src.equals(budget_field))
        {
            product.setField(Product.BUDGET_GROUP, budget_field.getID());
        }
        else if (src.equals(procure_field))
        {
            String newProcGroup = evt.getNewID();
            // 'NEW' opens procure group maintenance seeded with the typed text. The returned ID
            // must exist in PROCURE.GROUP, or the old group is restored.
            if (newProcGroup.equalsIgnoreCase("NEW"))
            {
                String pre_text = procure_field.getPreValidationText().toUpperCase();
                ProcureGroupMaint procureMaint = new ProcureGroupMaint(pre_text);
                newProcGroup = EclipseWindowController.showDialog(this, procureMaint, true);
                EDynArray test_rec = Tools.readRecord("PROCURE.GROUP", newProcGroup);
                if (test_rec == null)
                {
                    procure_field.setValue(evt.getOldID());
                    return;
                }
                procure_field.setValue(newProcGroup);
            }
            product.setField(Product.PROCURE_GROUP, procure_field.getID());
        }
        else if (src.equals(cuttable_field))
        {
            product.setField(Product.CUT_PRODUCT, cuttable_field.getID());
            // A new cut setting changes whether Branch Cut Maintenance may be offered.
            updateBranchCutMenuItem();
        }
        else if (src.equals(weight_field))
        {
            // The field shows weight per default purchase UM, and updateWeight converts it back to
            // a single-unit value before storing.
            updateWeight();
        }
        else if (src.equals(load_field))
        {
            updateLoad();
        }
        else if (src.equals(description))
        {
            product.setField(Product.DESCRIPTION, description.getID());
        }
        else if (src.equals(addl_keywords))
        {
            product.setAddlKeywords(addl_keywords.getID());
        }
        else if (src.equals(select_field))
        {
            product.setField(Product.SELECT_CODE, select_field.getID());
        }
        else if (src.equals(sort_field))
        {
            updateSortField();
        }
    }

    /**
     * Handles edits in the UM table. The lowest UOM may be locked from
     * editing, and a warning is shown when it is changed.
     */
    @Override
    public void inputValueChanged(TableInputChangeEvent evt)
    {
        Object src = evt.getSource();
        if (src.equals(um_table.getModel()))
        {
        	// The table's count of valid UMs decides below whether the lowest UM code may be
        	// cleared.
        	int umCnt = um_table.getValidUMCnt();
            String qty_msg;
            int col = evt.getColumn();
            int row = evt.getRow();
            String new_id = evt.getNewID();
            // Row 0 is the lowest UOM. A quantity change there (column 1) is written back only for
            // a saved product whose lowest quantity is unlocked, after the warning; for new or
            // locked products nothing is copied here, and saveProduct writes a new product's table
            // before saving.
            if (row == 0)
            {
                qty_msg = "Changing the lowest UOM can affect pricing of this product.";
                if (col == 1)
                {
                    if (!lowest_lock && !product.isNewItem())
                    {
                        showMessage(qty_msg);
                    	updateUMTable();
                    }
                }else if (col  == 0)
                {
                	// Clearing the lowest UM code is allowed only for a saved, unlocked product
                	// with at least one valid UM: after the warning the row is cleared and written
                	// back. Otherwise the old code goes back into the cell and focus returns to
                	// the table.
                	if ("".equals(new_id))
                	{
                		if (umCnt > 0 && !lowest_lock && !product.isNewItem())
                		{
                            showMessage(qty_msg);
                            um_table.clearRow(row);
                        	updateUMTable();
                		}
                		else
                		{
                			EclipseOptionPane.showErrorMessage("checkRequiredFields", this, "First Unit of Measure must exist. Check Price Line.");
                			um_table.getTable().setValueAtAbsolute(evt.getOldID(), row, col, false);
                			focusComponent(um_table);
                		}
                	}
                	else
                	{
                		updateUMTable();
                	}
                }
                else
                {
                    updateUMTable();
                }
            }
            else
            {
                // For rows below the first, a quantity must not be less than the row above. If the
                // row above is blank, the saved UOM_QTY value at position row stands in, since
                // table row r-1 is value r. For example, entering 10 in row 2 while row 1 holds 12
                // shows 'Quantity must be >= 12' and leaves the product unchanged.
                if (col == 1)
                {
                    // A blank quantity counts as 0, so blanking a lower row always fails the
                    // check, because prevQty is never below 1 unless an earlier quantity is 0.
                    int curQty = "".equals(new_id) ? 0 : Integer.valueOf(new_id);
                    int prevQty = 1;
                    
                    String q = um_table.getTable().getIDValueAt(row - 1, col);
                    if ("".equals(q))
                    {
                        EDynArray oldQtys = product.getOldValue().get(Product.UOM_QTY);
                        q = oldQtys.get(1, row).toString();
                    }
                    
                    if (!"".equals(q))
                    {
                        prevQty = Integer.valueOf(q);
                    }
                    
                    if (curQty < prevQty)
                    {
                        showMessage("Quantity must be >= " + prevQty);
                    } else {
                        updateUMTable();
                    }
                } else {
                    updateUMTable();
                }
            }
        }
    }

    @Override
    public boolean isUDScreenAttachmentAllowed()
    {
        return true;
    }

    /**
     * Action handler, triggered by buttons on page
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // A user-defined form screen reports edits with UD_CHANGE_FLAG. The flag lets saveProduct
        // go ahead even when neither record changed. Every other action is a menu or button
        // command.
        if (evt.getSource() instanceof FormScreen)
        {
           if (evt.getActionCommand().equals("UD_CHANGE_FLAG"))
           {
        	   ud_change_flag = true;
           }
        }
        else
        {
            menuActionPerformed(evt);
        }
    }

    public void copyProduct()
    {
        // After confirmation, JAVA.COPY.PN gets this product ID and all branch sheets and returns
        // the new ID in argument 2. The new records start as copies of the current arrays, unsaved
        // edits included, are flagged new, and have the fields below cleared before they open in a
        // separate window.
        String message = "Are you sure you want to copy this to a new product?";
        int ret_val = EclipseOptionPane.showConfirmDialog("ConfirmCopy", this, message, "Confirm Copy");
        if (ret_val == EclipseOptionPane.OK_OPTION)
        {
            try
            {
                EclipseSubroutine subr = new EclipseSubroutine("JAVA.COPY.PN", 3);
                subr.setArg(0, pn);
                subr.setArg(1, prod_br.getAllSheets());
                subr.call();
                String new_pn_id = subr.getArg(2);
                EDynArray new_prd_array = new EDynArray(product.getValue());
                EDynArray new_prod_br_array = new EDynArray(prod_br.getValue());
                EDynArray new_plne_dflt_ums = new EDynArray(product.getPriceLineDfltUMs());
                EDynArray new_plne_ums = new EDynArray(product.getPriceLineUMs());

                // Price line UM data is copied as well, because the new window displays its record
                // without a load call that would fetch that data.
                Product new_prd = new Product(new_pn_id, new_prd_array, true);
                new_prd.setPriceLineData(new_plne_dflt_ums, new_plne_ums);
                ProductBranch new_prod_br = new ProductBranch(new_pn_id, new_prod_br_array, true);

                // Don't copy last demand calculation information over
                new_prd.setField(Product.LAST_DEMAND_CALC, "");

                // Don't copy Sales Hits.
                new_prd.setField(Product.SALES_HITS, "");

                // Don't copy DEMAND_DAY-Information to new product
                new_prd.setField(Product.DEMAND_DAY, "");

                // Don't copy Median Sale information.
                new_prd.setField(Product.MIN_MEDIAN_SALE, "");

                // Don't copy Economic Order Quantity information and
                // Recommended OQ.
                new_prd.setField(Product.ECONOMIC_ORDER_QTY, "");
                new_prd.setField(Product.REC_OQ, "");

                // Don't copy Demand Period
                new_prd.setField(Product.DEMAND_PERIOD, "");

                // Don't copy raw hits, raw demand and days out
                new_prd.setField(Product.RAW_HITS, "");
                new_prd.setField(Product.RAW_DEMAND, "");
                new_prd.setField(Product.DAYS_OUT, "");

                // Don't copy Transaction information.
                new_prd.setField(Product.HI_TRANSACTION_QTY, "");

                // Don't copy exceptional quantity information.
                new_prd.setField(Product.EXCEPTIONAL_QTY_EXCLUDE, "");

                // Do not copy kit products
                new_prd.setField(Product.KIT_PNS, "");

                // Do not copy UPC #'s
                new_prd.setField(Product.UPC_NUMBERS, "");

                // Do not copy WIP Data
                new_prd.setField(Product.WIP_ORDER_DATA, "");

                // Do not copy Master product data
                new_prd.setField(Product.MASTER_PN, "");
                
                // PDW Sync ID
                new_prd.setField(Product.PDW_ID, "");

                // Dimensioned Product Type
                new_prd.setField(Product.DIM_PROD_TYPE, "");
                new_prd.setField(Product.DIM_PROD_CHILD_INFO, "");
                
                // EAN Code field
                new_prd.setField(Product.EAN_CODE, "");

                // The private constructor is used so the new window shows the prebuilt records.
                // This window keeps its own product and pending edits.
                ProductMaint new_prd_maint = new ProductMaint(new_prd, new_prod_br, false);
                EclipseWindowController.createWindow(this, new_prd_maint);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

	private void createNewItem()
	{
		// Saves or discards the current product, then asks NEXT.PN for a new ID. An empty ID
		// leaves the pane cleared and shows a message.
		if (windowCloseAllowed())
		{
			clear();
			um_table.setDefaultTransactionTypes();
			pn = Tools.getNewID("NEXT.PN", "", "", "PRODUCT", true);

			if (pn != null && !pn.equals(""))
			{
				product = new Product(pn, new EDynArray(), true);
				// translateStatus returns the position of 'Stock' in the status list, and that
				// position becomes the stored status code. Index type P shows as Primary.
				product.setField(Product.STATUS, Integer.toString(translateStatus("Stock")));
				product.setField(Product.INDEX_TYPE, "P");
				prod_br = new ProductBranch(pn, new EDynArray(), true);
				setNewItem(true);
				displayData();
				setTitle("Product Maintenance -  New Product Creation");
				// Location maintenance stays off until this product is first saved, so choosing it
				// saves first.
				location_maint_enabled = false;
			}
			else
			{
				EclipseOptionPane.showMessageDialog("NEXT.PN", this, "System can not create a new product. Please try again later!");
			}
		}
	}

    private void newProductWizard()
    {
        // Clears the pane and runs NewProductWizard with the status and GL type lists. Only a
        // 'FINISH' result adopts the wizard's records; any other result resets the product field
        // for a new entry.
        if (windowCloseAllowed())
        {
            clear();
            NewProductWizard wizard = new NewProductWizard(gl_types, statuses);
            String ret = EclipseWindowController.showDialog(this, wizard, true);
            if (ret.equals("FINISH"))
            {
                product = wizard.getNewProduct();
                prod_br = wizard.getNewProductBranch();
            	pn = product.getID();
                setNewItem(true);
                displayData();
                location_maint_enabled = false;
            }
            else
            {
                product_field.resetIDFieldState();
            }
        }
    }

    /**
     * Menu handler, fires off the different menu actions
     */
    public void menuActionPerformed(ActionEvent evt)
    {
        // Commands are the menu labels from buildMenus and the New Product button text; an unknown
        // command does nothing.
        String cmd = evt.getActionCommand();
        if (cmd.equals("Exit"))
        {
            closeWindow();
        }
        else if (cmd.equals("New"))
        {
            createNewItem();
        }
        else if (cmd.equals("Next Item"))
        {
            nextItem();
        }
        else if (cmd.equals("Save"))
        {
            saveProductItem();
        }
        else if (cmd.equals("Delete"))
        {
            deleteProduct();
        }
        else if (cmd.equals("Product Price Maintenance"))
        {
            editProductPrice();
        }
        else if (cmd.equals("Primary Inventory Maintenance"))
        {
            editPrimaryInventory();
        }
        else if (cmd.equals("Product Limit Maintenance"))
        {
            productLimitMaintenance();
        }
        else if (cmd.equals("Reminders"))
        {
            editReminders();
        }
        else if (cmd.equals("Alternate Description"))
        {
           getAlternateDescription();
        }
        else if (cmd.equals("Certification"))
        {
           getCertification();
        }
        else if (cmd.equals("Hazard / MSDS"))
        {
           getMSDSInformation();
        }
        else if (cmd.equals("Mill Test Report Maintenance"))
        {
            getMTRMaintenance();
        }
        else if (cmd.equals("UPC Code Maintenance"))
        {
            productUPCCodeMaintenance();
        }
        else if (cmd.equals("Location Maintenance"))
        {
            // A product never saved in this window is saved first, and the maintenance opens only
            // if that save set location_maint_enabled.
            if (!location_maint_enabled)
            {
                saveProductItem();
            }
            if (location_maint_enabled)
            {
                prodLocMaint();
            }
        }
        else if (cmd.equals("Maintenance Log"))
        {
            EclipseWindowController.createWindow(this, new MaintenanceLog("PRODUCT",
                product.getID(), product.getField(Product.DESCRIPTION).replace('\u00fd', ' ')));
        }
        else if (cmd.equals("Product Notes"))
        {
            // Sub-dialogs follow one pattern: start from the pane's view-only state and force
            // view-only when the field-level key for that area, here SPECS, is not authorized.
            boolean notes_view_only = isViewOnly();
            if (!fld_lvl_security.isAuthorized(SPECS))
            {
                notes_view_only = true;
            }
            EclipseWindowController.showDialog(this, new NotesMaintenance(
                "P", product.getID(), notes_view_only), true);
        }
        else if (cmd.equals("Catalog Maintenance"))
        {
            EclipseWindowController.showDialog(this, new CatalogPageMaint(product, addl_view_only), true);
        }
        else if (cmd.equals("Substitutes"))
        {
            boolean sub_view_only = isViewOnly();
            if (!fld_lvl_security.isAuthorized(SUBST))
            {
                sub_view_only = true;
            }
            ProductSubstituteMaint psm = new ProductSubstituteMaint(product, sub_view_only);
            EclipseWindowController.showDialog(this, psm, true);
        }
        else if (cmd.equals("Copy"))
        {
            copyProduct();
        }
        else if (cmd.equals("Classify"))
        {
            ClassificationMaint c_maint = new ClassificationMaint("P", product.getID(), isViewOnly());
            EclipseWindowController.createWindow(this, c_maint);
        }
        else if (cmd.equals("Miscellaneous Data"))
        {
            EclipseWindowController.showDialog(this,
                new ProductMiscellaneousData(product, addl_view_only), true, true);
        }
        else if (cmd.equals("Point Maintenance"))
        {
            boolean point_view_only = isViewOnly();
            if (!fld_lvl_security.isAuthorized(PNTS))
            {
                point_view_only = true;
            }
            // Point maintenance works on the branch record and receives the product's point
            // calculation type.
            EclipseWindowController.showDialog(this, new PointMaintenance("Product",
                prod_br, product.getField(Product.POINT_CALC_TYPE), point_view_only), true, true);
        }
        else if (cmd.equals("Buy Line"))
        {
            resequence('B');
        }
        else if (cmd.equals("Price Line"))
        {
            resequence('P');
        }
        else if (cmd.equals("Price Sheet Maintenance"))
        {
            // Price sheet and group maintenance both open product price maintenance, with a
            // pass-through handler carrying 'Price Sheet' or 'Groups' as menu data.
            EclipsePassThroughMenuHandler handler = new EclipsePassThroughMenuHandler();
            handler.addMenuData("Price Sheet");
            editProductPrice(handler);
        }
        else if (cmd.equals("Price Line Maintenance"))
        {
            String price_line = price_line_field.getID();
            // Price line and buy line maintenance open on the line currently in the field, even if
            // it is unsaved, in the pane's view-only state.
            EclipseWindowController.showDialog(this, new PriceLineMaintenance(price_line, isViewOnly()), false, true);
        }
        else if (cmd.equals("Buy Line Maintenance"))
        {
            String buy_line = buy_line_field.getID();
            EclipseWindowController.showDialog(this, new BuyLineMaint(buy_line, isViewOnly()), false, true);
        }
        else if (cmd.equals("Group Maintenance"))
        {
            EclipsePassThroughMenuHandler handler = new EclipsePassThroughMenuHandler();
            handler.addMenuData("Groups");
            editProductPrice(handler);
        }
        else if (cmd.equals("Work Order Processing"))
        {
            EclipseWindowController.showDialog(this, new PrdGetWIPOrder(product, isViewOnly()), true);
        }
        else if (cmd.equals("UET"))
        {
            boolean uet_view_only = isViewOnly();
            if (!fld_lvl_security.isAuthorized(UET))
            {
                uet_view_only = true;
            }
            EclipseWindowController.showDialog(this, new UETParamMaint('P', prod_br, 40, 53,
                product.getField(Product.DESCRIPTION).replace('\u00fd', ' '), uet_view_only), true);
        }
        else if (cmd.equals("Minimum GP %"))
        {
            EclipseWindowController.showDialog(this, new MinimumGPMaint(prod_br,
                product.getEField(Product.DESCRIPTION), isViewOnly()), true, true);
        }
        else if (cmd.equals("Accessible Branches"))
        {
            EclipseWindowController.showDialog(this, new BranchAccessMaint(product, addl_view_only), true);
        }
        else if (cmd.equals("Kit Maintenance"))
        {
            kitMaintenance();
        }
        else if (cmd.equals("Secondary Buy Lines"))
        {
            EclipseWindowController.showDialog(this, new ProductBuyLineMaint(product, addl_view_only), true);
        }
        else if (cmd.equals("New Wizard"))
        {
            newProductWizard();
        }
        else if (cmd.equals("New Product"))
        {
            // Needs the INDESC key. The NEW.OPTION screen setting picks the path: empty gives a
            // blank new product after leaving ID-only mode, '1' runs the wizard, and any other
            // value does nothing.
            if (fld_lvl_security.isAuthorized(INDESC))
            {
                String new_opt = ScreenSettings.getSetting("NEW.OPTION", "maintenance.product.ProductMaint");
                if (new_opt.equals(""))
                {
                    setIDOnly(false);
                    createNewItem();
                }
                else if (new_opt.equals("1"))
                {
                    newProductWizard();
                }
            }
        }
        else if (cmd.equals("External References"))
        {
            boolean xref_view_only = isViewOnly();
            if (!fld_lvl_security.isAuthorized(XREFS))
            {
                xref_view_only = true;
            }
            EclipseWindowController.showDialog(this, new ProductXRefMaint(product, xref_view_only), true);
        }
        else if (cmd.equals("Product Zones"))
        {
        	ProductZoneMaintenance zone = new ProductZoneMaintenance(product, addl_view_only);
        	EclipseWindowController.showDialog(this, zone, true);
        }
        else if (cmd.equals("Product Shipment Restriction"))
        {
            ProductShipmentRestriction prd_ship_rest = new ProductShipmentRestriction(product);
            EclipseWindowController.showDialog(this, prd_ship_rest, true);
        }
        else if (cmd.equals("Tax Group Maintenance"))
        {
            boolean tax_view_only = isViewOnly();
            if (!fld_lvl_security.isAuthorized(TAXEX))
            {
                tax_view_only = true;
            }
            TaxExemptGroup teg = new TaxExemptGroup(product, tax_view_only);
            teg.setWindowTitle("Tax Group Maintenance");
            EclipseWindowController.showDialog(this, teg, true);
        }
        else if (cmd.equals("Gift Card Maintenance"))
        {
            EclipseWindowController.showDialog(this, new GiftCertificateMaint(product, isViewOnly()), true);
        }
        else if (cmd.equals("Branch Cut Maintenance"))
        {
            EclipseWindowController.showDialog(this, new ProductBranchCutMaintenance(product, prod_br, isViewOnly()), true, true);
        }
        else if (cmd.equals("Product Bin Maintenance"))
        {
            EclipseWindowController.showDialog(this, new ProductBinMaint(product, isViewOnly()), true, true);
        }
        else if (cmd.equals("Work Order Suggested Buffer Days"))
        {
            // Buffer days are limited to 0 through 999 and stored only when the dialog returns a
            // non-empty value; the stored text is value 1,1,1 of the result.
            NumberInput suggestedBufferDays = new NumberInput("suggested_buffer_days", 0 ,0, true);
            suggestedBufferDays.setNegativesAllowed(false);
            suggestedBufferDays.setMaximumRange(999);
            suggestedBufferDays.setValue(product.getField(Product.WOE_SUGGESTED_BUFFER_DAYS));
            EDynArray result = EclipseOptionPane.showInputDialog("SuggestedBufferDays", this, "Suggested Buffer Days", suggestedBufferDays, "Suggested Buffer Days");
            if (result != null && !result.toString().equals(""))
            {
                product.setField(Product.WOE_SUGGESTED_BUFFER_DAYS, result.toString(1, 1, 1));
            }
        }
        else if (cmd.equals("Product Dimension Maintenance"))
        {
            EDynArray displayList = new EDynArray();
            // A product without a dimension type first picks Filter, Damper or Stud. Closing the
            // picker without a choice leaves the type empty, and nothing opens.
            String dimProdType = product.getEField(Product.DIM_PROD_TYPE).toString();
            boolean newDimProd = dimProdType.equals("");
            if (newDimProd)
            {
                displayList.set(1, 1, "Filter Product");
                displayList.set(1, 2, "Damper Product");
                displayList.set(1, 3, "Stud Product");
                MenuTableDialog productTypeDialog = new MenuTableDialog(this, "Select Product Dimension Type", displayList, displayList);
                productTypeDialog.showDialog();
                if (productTypeDialog.getSelectedID().equals("Filter Product"))
                {
                    dimProdType = "FILTER";
                }
                else if (productTypeDialog.getSelectedID().equals("Damper Product"))
                {
                    dimProdType = "DAMPER";
                }
                else if (productTypeDialog.getSelectedID().equals("Stud Product"))
                {
                    dimProdType = "STUD";
                }
            }

            // canceled is set only by the three dialogs. On the steel stud message path it stays
            // false, so a newly picked STUD type is still stored below.
            boolean canceled = false;
            if (dimProdType.equals("FILTER"))
            {
                FilterProductMaintenance fpm = new FilterProductMaintenance(product);
                EclipseWindowController.showDialog(this, fpm, true, true);
                canceled = fpm.isCanceled();
            }
            else if (dimProdType.equals("DAMPER"))
            {
                DamperProductMaintenance dpm = new DamperProductMaintenance(product);
                EclipseWindowController.showDialog(this, dpm, true, true);
                canceled = dpm.isCanceled();
            }
            else if (dimProdType.equals("STUD"))
            {
                // When the new steel stud logic is set, stud prices are entered in Price Sheet Maintenance instead.
                 if (!Tools.readControlRecord("STEEL.STUD.NEW.LOGIC").get(1).toString().isEmpty())
                {
                    EclipseOptionPane.showMessageDialog("steelStudNewLogic",
                            this, "Please use Price Sheet Maintenance to enter prices for Steel Stud Products.");
                }
                else
                {
                    StudProductMaintenance spm = new StudProductMaintenance(product);
                    EclipseWindowController.showDialog(this, spm, true, true);
                    canceled = spm.isCanceled();
                }
            }

            // If dimension product type got set we need to make sure to set cut product to no and disable the field
            if (!canceled && newDimProd && !dimProdType.equals(""))
            {
                product.setField(Product.DIM_PROD_TYPE, dimProdType);
                product.setField(Product.CUT_PRODUCT, "No");
                cuttable_field.setValue("No");
                // The cut field stays read-only; displayData applies the same lock whenever a
                // dimension type exists.
                cuttable_field.setEditable(false);
                updateBranchCutMenuItem();
            }
        }
        else if (cmd.equals("Product Wizard Maintenance"))
        {
            ProductWizardMaintenance pwm = new ProductWizardMaintenance(product);
            EclipseWindowController.showDialog(this, pwm, true, true);
        }
        else if (cmd.equals("Modified Product Maintenance"))
        {
        	ProductModifiedMaintenance prdm;
            prdm = new ProductModifiedMaintenance(product);
            EclipseWindowController.showDialog(this, prdm, true, true);
        }
        else if (cmd.equals("PDW Data Viewer"))
        {
            showPDWDataViewer();
        }
        else if (cmd.equals("PDW Batch Update"))
        {
            doPDWBatchUpdate();
        }
        else if (cmd.equals("PDW / Eclipse Product File Sync"))
        {
            doPDWProductSync();
        }
        else if (cmd.equals("PDW / Eclipse Product File Un-Sync"))
        {
            doPDWProductUnsync();
        }
        else if (cmd.equals("Product Master Upload to PDW"))
        {
            // The master upload program opens through checkPDWUpdate, so unsaved product changes
            // must be saved first.
            checkPDWUpdate(new PDWMasterUpload());
        }
        else if (cmd.equals("Product Relationship"))
        {
        	productRelationship();
        }
        else if (cmd.equals("Johnstone Product Maintenance"))
        {
            // Opens the add-on product info window only for a loaded product with a non-empty ID.
            if (product != null && product.getID() != null && !product.getID().isEmpty())
            {
                JohnstoneProductInfo jsProductInfo = new JohnstoneProductInfo(product.getID());
                EclipseWindowController.createWindow(this, jsProductInfo);
            }
        }
        else if (cmd.equals("License Fields"))
        {
        	doSetupLicenseFields();
        }
        else if (cmd.equals("Kyklo Maintenance"))
        {
            EclipseWindowController.showDialog(this, new ProductKykloMaint(product, isViewOnly()), true, true);
        }
    }

	private void doSetupLicenseFields()
	{
		// Only products whose LICENSE_FLAG is true may set up license fields. The dialog is
		// view-only when the pane is view-only or INLIC is not authorized.
		if (!Tools.uniBoolean(product.getField(Product.LICENSE_FLAG)))
		{
			EclipseOptionPane.showErrorMessage("LicenseError", this, "Product must be License.", "License Error");
			return;
		}

		boolean licenseViewOnly = isViewOnly();
		if (!fld_lvl_security.isAuthorized(INLIC))
		{
			licenseViewOnly = true;
		}
		LicenseItemFieldsMaint lFieldsMaint = new LicenseItemFieldsMaint(product, licenseViewOnly);
		EclipseWindowController.showDialog(this, lFieldsMaint, true, true);
	}
    
    private void doPDWBatchUpdate()
    {
        // Add-on 94 checks PDW authorization first, where value 2 true allows it and value 1 holds
        // the refusal text, then opens the file batch dialog. Add-on 25 runs the host batch
        // program through checkPDWUpdate instead. With neither on, the file batch dialog opens
        // directly.
        if (AddOnProducts.isAddOnEnabled(94))
        {
            EDynArray pdwAuth = PDWTools.checkAuth();
            if (!pdwAuth.toBoolean(2))
            {
                EclipseOptionPane.showErrorMessage("no_auth", this, pdwAuth.toString(1));
                return;
            }
        }
        else if (AddOnProducts.isAddOnEnabled(25))
        {
            checkPDWUpdate(new PDWBatchUpdate());
            return;
        }
        PDWFileBatchUpdate m = new PDWFileBatchUpdate(product.getID());
        EclipseWindowController.showDialog(this, m, true, true);
    }

    private void doPDWProductSync()
    {
    	// Authorization and add-on routing work as in doPDWBatchUpdate, with the sync wrapper
    	// program for add-on 25.
    	if (AddOnProducts.isAddOnEnabled(94))
    	{
    		EDynArray pdwAuth = PDWTools.checkAuth();
            if (!pdwAuth.toBoolean(2))
            {
                EclipseOptionPane.showErrorMessage("no_auth", this, pdwAuth.toString(1));
                return;
            }
		}
    	else if (AddOnProducts.isAddOnEnabled(25))
    	{
    		checkPDWUpdate(new PDWProductSync());
    		return;
    	}
		final PDWFileSyncSearch m = new PDWFileSyncSearch(product.getID());
        EclipseWindowController.showDialog(this, m, true, true);
        // A non-empty value 1 in the accepted data is the new PDW ID: it is stored and shown, and
        // the menus switch so only Un-Sync is enabled. An empty result changes nothing.
        String newPdwId = m.getAcceptedData().toString(1);
        if (!newPdwId.isEmpty())
	    {
            product.setField(Product.PDW_ID, newPdwId);
            pdw_label.setText("PDW ID: " + product.getEField(Product.PDW_ID));

	        pdwUnsyncMenuItem.setEnabled(true);
	        pdwSynMenuItem.setEnabled(false);
		}
    }
    
    private void doPDWProductUnsync()
    {
    	// Needs add-on 94 with PDW authorization, or add-on 25; with neither it returns without
    	// asking.
    	if (AddOnProducts.isAddOnEnabled(94))
    	{
    		EDynArray pdwAuth = PDWTools.checkAuth();
            if (!pdwAuth.toBoolean(2))
            {
                EclipseOptionPane.showErrorMessage("no_auth", this, pdwAuth.toString(1));
                return;
            }
		}
    	else if (!AddOnProducts.isAddOnEnabled(25))
    	{
    		return;
    	}
    	
    	String unsyncMessage = "This will Un-Sync this Item from the PDW.";
    	int result = EclipseOptionPane.showConfirmDialog("", this, unsyncMessage, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
        if (result != EclipseOptionPane.YES_OPTION)
        {
        	return;
        }
     	try
        {
    		// PDW.UNSYNC.PRODUCT gets the product and PDW IDs and returns error text in argument
    		// 2. Only an empty error clears the PDW ID and label and switches the menus back to
    		// Sync.
    		EclipseSubroutine sbr = new EclipseSubroutine("PDW.UNSYNC.PRODUCT", 3);
            sbr.setArg(0, product.getID());
            sbr.setArg(1, product.getField(Product.PDW_ID));
            sbr.call();
            String err_msg = sbr.getArg(2);
    		
    		if (!err_msg.isEmpty())
    		{
    			EclipseOptionPane.showErrorMessage("Delete Error", this, err_msg);
    		}
    		else 
    		{
    			product.setField(Product.PDW_ID, "");
    			pdw_label.setText("");
    			pdwUnsyncMenuItem.setEnabled(false);
    	        pdwSynMenuItem.setEnabled(true);
    		}
    	}
    	catch (Exception ex)
        {
            LOGGER.error("Unable to call PDW.UNSYNC.PRODUCT", ex);
        }
    }
    
    private void showPDWDataViewer()
    {
    	Container e_pdw;
        // The flag is true when the pane is view-only or IDWVIEW is not authorized, and either
        // viewer receives it as given.
        boolean allowEdit = isViewOnly() || !fld_lvl_security.isAuthorized(IDWVIEW);
        // Add-on 94 uses the epdw viewer and add-on 25 the pdw package viewer; with neither
        // enabled nothing opens.
        if (AddOnProducts.isAddOnEnabled(94))
        {
           
            e_pdw = new PDWDataViewer(product.getID(), allowEdit);
        }
        else
        {
            if (!AddOnProducts.isAddOnEnabled(25)) return;
            
            e_pdw = new com.obnedor.maintenance.pdw.PDWDataViewer(product.getID(), allowEdit);
        }
        checkPDWUpdate(e_pdw);
    }

    protected void productRelationship()
    {
    	// Read-only when the pane is view-only or SUBST is not authorized; protected, so a
    	// subclass can override it.
    	ProductRelationshipMaintenance m = new ProductRelationshipMaintenance(product, isViewOnly() || !fld_lvl_security.isAuthorized(SUBST));
    	EclipseWindowController.showDialog(this, m, true, true);
    }



    /**
     * These host program wrappers take the current product ID when they are built, so they may
     * only be created while a product is loaded.
     */
    private class PDWBatchUpdate extends EtermProgram
    {
    	
        public PDWBatchUpdate()
        {
            super("SOLAR.PDW.DVR.BATCH.UPD", product.getID());
        }
    }

    private class PDWProductSync extends EtermProgram
    {
        public PDWProductSync()
        {
            // The argument is the product ID, '~', then '1' when the pane is view-only or nothing
            // otherwise, for example '12345~1'.
            super("PDW.PRODUCT.SYNC.WRAPPER", product.getID() + "~" + getViewOnlyString());
        }
    }
    
    private String getViewOnlyString()
    {
    	return isViewOnly() ? "1" : "";
    }


    private class PDWMasterUpload extends EtermProgram
    {
        public PDWMasterUpload()
        {
            super("PDW.PRD.PM.UPLOAD", product.getID());
        }
    }

    /**
     * 
     * If there are unsaved edits on this product already, stop the user and ask him to save work before accessing these menu items. After saving work, re-open these items. 
     */
    private void checkPDWUpdate(Container window)
    {
        // Only the Product arrays are compared, so unsaved branch edits alone do not bring up the
        // prompt. When there are changes, a yes runs a full save with download and opens the
        // window only if that save succeeds.
        EDynArray oldTest = product.getOldValue();
        EDynArray newTest = product.getValue();
        if (oldTest.equals(newTest))
        {
            EclipseWindowController.createWindow(this, window);
        }
        else
        {
            int result = EclipseOptionPane.showConfirmDialog("", this, "%186", getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
            if (result != EclipseOptionPane.YES_OPTION)
            {
                return;
            }
            if (saveProduct(true))
            {
                EclipseWindowController.createWindow(this, window);
            }
        }
    }

    private void prodLocMaint()
    {
        EclipseWindowController.createWindow(this, new ProductLocationMaintenance(product, false));
    }

    private void kitMaintenance()
    {
        // Whether the product was a dynamic kit is read before the dialog. A product that becomes
        // one there goes straight on to price maintenance, provided the user has branches and the
        // product has a price line.
        boolean was_dynamic_kit = isDynamicKit();
        boolean kit_view_only = isViewOnly();
        if (!fld_lvl_security.isAuthorized(KITMA))
        {
            kit_view_only = true;
        }
        EclipseWindowController.showDialog(this, new ProductKitMaintenance(product, null, kit_view_only), true, true);
        if (!was_dynamic_kit && isDynamicKit() && !UserInformation.getField(Initials.AUTH_BRANCHES).equals("")
            && !product.getField(Product.PRICE_LINE).equals(""))
        {
            editProductPrice();
        }
    }

    private void nextItem()
    {
        // Saves or discards the current product, then clears the pane, re-enables the product
        // field that frameOpened may have disabled, and drops view-only for the next entry.
        if (windowCloseAllowed())
        {
            clear();
            product_field.setEnabled(true);
            product_field.resetIDFieldState();
            product_field.requestFocus();
            setNewItem(false);
            setViewOnly(false);
        }
    }

    public void clear()
    {
        // Resets to the empty state: active IDs blank, fields cleared, records dropped and ID-only
        // mode restored. Handlers that read product must not run until a product is loaded or
        // created again.
        setActiveID("PRODUCT_ID", "");
        setActiveID("ACTIVE_ID", "");
        clearAllFields();
        setTitle("Product Maintenance");
        product_field.requestFocus();
        product_field.setNullsAllowed(false);
        pdw_label.setText("");
        limits_label.setText("");
        product = null;
        prod_br = null;
        // Reset so that saveProduct writes the UM table for the next new product.
        umTableUpdated = false;

        if (showImageViewer)
        {
            imageViewer.clearImage();
        }
        setIDOnly(true);
    }

    protected void setFieldLevelSecurity()
    {
        // Called from displayData after view-only is decided. It secures components, then disables
        // Delete, Resequence, Copy and the additional items for keys the user lacks.
        fld_lvl_security.secureComponents();
        if (!fld_lvl_security.isAuthorized(DELHK))
        {
            m_del.setEnabled(false);
        }
        if (!fld_lvl_security.isAuthorized(SEQHK))
        {
            reseq_menu.setEnabled(false);
        }
        if (!fld_lvl_security.isAuthorized(COPYHK))
        {
            m_copy.setEnabled(false);
        }
        if (!fld_lvl_security.isAuthorized(ADDITIONAL))
        {
            addl_view_only = true;
            m_class.setEnabled(false);
            m_work.setEnabled(false);
            m_gp.setEnabled(false);
            m_wiz.setEnabled(false);
            m_mod.setEnabled(false);
        }
        else
        {
            addl_view_only = isViewOnly();
        }
    }

    private void addSecureComponents()
    {
        // Links each input to its CTRL_NAMES key, but only when the user has field restrictions.
        if (fld_lvl_security.hasRestrictions())
        {
            fld_lvl_security.addSecureComponent(description, INDESC);
            fld_lvl_security.addSecureComponent(addl_keywords, INKEYS);
            fld_lvl_security.addSecureComponent(select_field, INSEL);
            fld_lvl_security.addSecureComponent(price_line_field, INLINE);
            fld_lvl_security.addSecureComponent(budget_field, INBGP);
            fld_lvl_security.addSecureComponent(weight_field, INWGHT);
            fld_lvl_security.addSecureComponent(load_field, INLOAD);
            fld_lvl_security.addSecureComponent(commodity_field, INCOMM);
            fld_lvl_security.addSecureComponent(license_field, INLIC);
            fld_lvl_security.addSecureComponent(buy_line_field, INBUY);
            fld_lvl_security.addSecureComponent(procure_field, INPRCGRP);
            fld_lvl_security.addSecureComponent(status_field, INSTAT);
            fld_lvl_security.addSecureComponent(cuttable_field, INCUT);
            fld_lvl_security.addSecureComponent(index_field, INIDX);
            fld_lvl_security.addSecureComponent(sort_field, INSORT);
            fld_lvl_security.addSecureComponent(gl_field, INGL);
            fld_lvl_security.addSecureComponent(um_table, INUM);
        }
    }

    private void deleteProduct()
    {
        StringBuffer reason = new StringBuffer();
        // The dialog collects a reason for the deletion, and JAVA.PROD.DELETE receives it with the
        // product ID; argument 2 holds any error.
        int ret_val = EclipseOptionPane.showReasonForChangeDialog("deleteProduct", this, false,
                "Are you sure you want to delete this product ?", reason, true);
        if (ret_val == EclipseOptionPane.YES_OPTION)
        {
            try
            {
                EclipseSubroutine sbr = new EclipseSubroutine("JAVA.PROD.DELETE", 3);
                sbr.setArg(0, product.getID());
                sbr.setArg(1, reason.toString());
                sbr.call();
                String err_msg = sbr.getArg(2);
                if (!err_msg.equals(""))
                {
                    // On a refused delete the user may set the status to Discontinued instead; the
                    // current stored status code is what gets restored on no.
                    errorSetStatToDelete("Delete Error", err_msg, product.getField(Product.STATUS));
                }
                else
                {
                    // The records are dropped before nextItem so windowCloseAllowed finds no
                    // product and does not offer to save the deleted one.
                    product = null;
                    prod_br = null;
                    nextItem();
                }
            }
            catch (Exception ex)
            {
                LOGGER.error("Unable to call \"JAVA.PROD.DELETE\" on the host!", ex);
            }
        }
    }

    /**
     * Validate and save the product.
     */
    private void saveProductItem()
    {
        // An explicit save asks the host to download the product, unlike the save run by
        // windowCloseAllowed.
        saveProduct(true);
    }

    private boolean saveProduct(boolean downloadProduct)
    {
        // Returns true when the pane may move on: nothing to save, a successful save, or the user
        // chose not to save. downloadProduct goes to the host as argument 10.
        boolean save_ok = checkFields();
        if (!save_ok)
        {
            return false;
        }
        // With no change in either record and no user-defined screen edit, there is no dialog and
        // no host call.
        if (!product.isChanged() && !prod_br.isChanged() && !ud_change_flag)
        {
            return true;
        }

        // Status 9 products get fixed UM values first; then, if no table edit has written it yet,
        // a new product's UM table is written into the record.
        updateLotItemUM();

        if (product.isNewItem() && !umTableUpdated)
        {
            updateUMTable();
        }

        boolean close_ok = false;
        StringBuffer comment = new StringBuffer();
        EDynArray avgSettingsCtr = Tools.readControlRecord("OE.AVG.CST.SETTINGS");
        // When the buy line changed, CWHSE.AVG.COST is 'Y' and value 3 of OE.AVG.CST.SETTINGS is
        // '1', a message goes to the recipient in value 2. It is sent before the save dialog, so
        // it goes out even if the save is then cancelled.
        if (buy_line_updated && Tools.readControlRecord("CWHSE.AVG.COST").equals("Y") && avgSettingsCtr.get(1,1,3).equals("1"))
        {        			
        	MessageDispatcher.sendMessage("SYSTEM", avgSettingsCtr.get(1,1,2), "MESSAGE", "Procure Group changed in Product: " +pn+", It is recommended to run the Recalculate Average Cost utility on Eterm (UT.DVR.RECALC.AVG.COST) to update the Average Cost data.", "");
        }

        // Yes saves after the rule-based required checks, No discards and lets the pane move on,
        // and any other answer cancels.
        int ans = EclipseOptionPane.showSaveDialog("saveProduct", this, product.getFileCode(), comment);
        if (ans == EclipseOptionPane.YES_OPTION)
        {
            if (!checkRequiredFieldsByRule())
            {
                close_ok = false;
            }
            else
            {
            	 // Saving is refused with an exception while either record still has an open
            	 // change stack.
            	 if (product.hasChangeStack() || prod_br.hasChangeStack())
                 {
                     throw new IllegalArgumentException("Attempted to update a file with an active change stack.");
                 }
                close_ok = saveProductImpl(comment, downloadProduct);
            }
        }
        else if (ans == EclipseOptionPane.NO_OPTION)
        {
            close_ok = true;
        }
        else
        {
            close_ok = false;
        }
        if (close_ok)
        {
			// The user-defined screen is saved and its flag cleared whenever the pane may move on,
			// including when the user chose not to save.
			saveUDScreen();
			ud_change_flag = false;
		}
        return close_ok;
    }

    /**
     * Save all product data calling the stored procedure(which validates)
     */
    private boolean saveProductImpl(StringBuffer change_comment, final boolean downloadProduct)
    {
        // Arguments sent: 0 product ID, 1 and 2 old and new Product, 3 and 4 old and new
        // ProductBranch, 5 and 6 the empty strings below, 7 the change comment, 10 the download
        // flag. Returned: invalid sheets in 8, error text in 9, stored records in 11 and 12.
        boolean close_ok = false;
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("Saving product record...");

        try
        {
            String upd_old_low_um = "";
            String upd_old_low_per = "";
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.UPDATE.PRODUCT", 13);
            subr.setArg(0, pn);
            subr.setArg(1, product.getOldValue());
            subr.setArg(2, product.getValue());
            subr.setArg(3, prod_br.getOldValue());
            subr.setArg(4, prod_br.getValue());
            subr.setArg(5, upd_old_low_um);
            subr.setArg(6, upd_old_low_per);
            subr.setArg(7, change_comment.toString());
            subr.setArg(10, downloadProduct);
            subr.call();
            EDynArray bad_sheets = new EDynArray(subr.getArg(8));
            String error_message = subr.getArg(9);
            boolean no_errors = error_message.equals("");
            // Invalid price sheets are shown to the user, and 'Done' runs the whole save again
            // with the same comment. The save repeats until no sheets come back or the dialog ends
            // another way.
            if (!bad_sheets.equals(""))
            {
                InvalidSheetsDialog sheets_dialog = new InvalidSheetsDialog();
                String ret = sheets_dialog.showDialog(this, bad_sheets);
                if (ret.equals("Done"))
                {
                    close_ok = saveProductImpl(change_comment, downloadProduct);
                }
                else
                {
                    close_ok = false;
                }
            }
            else if (no_errors)
            {
                product.updateLastRecordAccessed();
                // Price line UM data is held aside and put back after the records are replaced
                // with the host's stored versions.
                EDynArray plne_um_data = product.getPriceLineUMs();
                EDynArray plne_dflt_data = product.getPriceLineDfltUMs();
                // Demand methods are compared before prod_br is replaced, while getAllBranches
                // still reads the edited record.
                reviewDemandMethod(prod_br.getOldValue(), prod_br.getValue());
                product.setValue(pn, new EDynArray(subr.getArg(11)), false, false);
                product.setPriceLineData(plne_dflt_data, plne_um_data);
                prod_br.setValue(pn, new EDynArray(subr.getArg(12)), false, false);
                // Only a response other than UPDATE.ERROR: counts as saved and unlocks location
                // maintenance. The records have been refreshed either way.
                if (!subr.getResponse().equals("UPDATE.ERROR:"))
                {
                    location_maint_enabled = true;
                    close_ok = true;
                }
            }
            else
            {
                EclipseOptionPane.showErrorMessage("saveProductImpl", this, error_message);
                close_ok = false;
            }
        }
        catch (Exception e)
        {
            // Any exception leaves close_ok false, so callers treat it as not saved.
            e.printStackTrace();
        }
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("Product record saved.");
        return close_ok;
    }

    private void focusComponent(Component comp)
    {
        if (comp != null)
        {
            comp.requestFocus();
        }
    }

    private void editProductPrice()
    {
        editProductPrice(null);
    }

    private void editProductPrice(EclipsePassThroughMenuHandler handler)
    {
        // Price maintenance opens only when the user has authorized branches, the product has a
        // stored price line and price line UM data, and no UM is missing a quantity.
        if (UserInformation.getField(Initials.AUTH_BRANCHES).equals(""))
        {
            EclipseOptionPane.showErrorMessage("AUTH_BRANCHES", this, "You do not have access to any branches \n"
                + "and therefore cannot access pricing.");
            return;
        }
        if (product.getField(Product.PRICE_LINE).equals("") || product.getPriceLineUMs() == null)
        {
            EclipseOptionPane.showErrorMessage("PRICE_LINE", this, "PriceLine must be entered first.");
            price_line_field.requestFocus();
            return;
        }
        if (um_table.checkQuantities())
        {
            EclipseOptionPane.showMessageDialog("checkQuantities", this, "Product U/M Quantities must be entered first.");
            return;
        }
        boolean pp_view_only = isViewOnly();
        if (!fld_lvl_security.isAuthorized(PRICING))
        {
            pp_view_only = true;
        }
        // The dialog also receives fld_lvl_security; PRICING decides whether it starts view-only.
        pp_maint = new ProductPriceMaint(product, prod_br, pp_view_only, fld_lvl_security);
        if (handler != null)
        {
            pp_maint.setPassThroughMenuHandler(handler);
        }
        EclipseWindowController.showDialog(this, pp_maint, true, true);
    }

    private void editPrimaryInventory()
    {
        if (product != null)
        {
            boolean inv_view_only = isViewOnly();
            if (!fld_lvl_security.isAuthorized(INVMA))
            {
                inv_view_only = true;
            }
            PrimaryInventoryMaint pim = new PrimaryInventoryMaint(product, prod_br, inv_view_only);
            EclipseWindowController.showDialog(this, pim, true, true);
        }
    }

    private void productLimitMaintenance()
    {
        if (product != null)
        {
            boolean view_only = isViewOnly();
            ProductLimitMaintenance plm = new ProductLimitMaintenance(pn, product, view_only);
            EclipseWindowController.showDialog(this, plm, true, true);
            // The limits note is refreshed after the dialog, since the dialog may have changed
            // PRODUCT_LIMITS.
            if (!product.getEField(Product.PRODUCT_LIMITS).equals(""))
            {
            	limits_label.setText("*Limits Apply*");           
            }
            else
            {
            	limits_label.setText("");  
            }
        }
    }

    private void editReminders()
    {
        if (product != null)
        {
            // Reminders open on the product ID and description, view-only when the pane is or
            // OEREMD is not authorized.
            boolean rem_view_only = isViewOnly();
            if (!fld_lvl_security.isAuthorized(OEREMD))
            {
                rem_view_only = true;
            }
            EclipseWindowController.showDialog(this,new ReminderMaint(product.getID(),
                product.getDescription(), ReminderMaint.TypeIds.PRD_TYPE.getValue(),
                rem_view_only), true);
        }
    }

    private void productUPCCodeMaintenance()
    {
        boolean upc_view_only = isViewOnly();
        if (!fld_lvl_security.isAuthorized(UPCS))
        {
            upc_view_only = true;
        }
        EclipseWindowController.showDialog(this, new ProductUPCCodeMaintenance(product, upc_view_only), true, true);
    }

    private void getAlternateDescription()
    {
       if (product == null) return;
       // Only an 'OK' result stores the text; view-only follows the pane and ADESC.
       TextAreaDialog tad = new TextAreaDialog( "AlternateDescription", "Alternate Description", 5, 35, "AlternateDescription");
       tad.setID(product.getField(Product.ALTERNATE_DESCRIPTION));
       boolean tad_view_only = isViewOnly();
       if (!fld_lvl_security.isAuthorized(ADESC))
       {
           tad_view_only = true;
       }
       tad.setViewOnly(tad_view_only);

       String retval = EclipseWindowController.showDialog(this, tad, true);
       if (retval.equals("OK"))
       {
           product.setField(Product.ALTERNATE_DESCRIPTION, tad.getID());
       }
    }

    private void getCertification()
    {
       if (product == null) return;
       EDynArray valid_codes = Tools.readControlRecord("VALID.CERT.CODES");
       if (valid_codes == null) valid_codes = new EDynArray();
       // The table shows at least 7 rows, or one per valid certification code when there are more;
       // a missing control record counts as no codes.
       int page_length = Math.max(valid_codes.dcount(1), 7);
       ControlValidation cert_val = new ControlValidation("VALID.CERT.CODES");
       JLabel id_label = new JLabel("Product : " + product.getID());
       JLabel vo_label = new JLabel("");
       vo_label.setForeground(Color.red);
       if (isViewOnly()) vo_label.setText("View Only");

       MultipleInputDialog codes = new MultipleInputDialog("CertificationCodes",
                                                           "Certification Codes",
                                                           cert_val,
                                                           page_length,
                                                           15,
                                                           id_label, vo_label);
       codes.setData(product.getEField(Product.CERTIFICATION_REQUIRED));

       boolean cert_view_only = isViewOnly();
       if (!fld_lvl_security.isAuthorized(CERT))
       {
           cert_view_only = true;
       }

       codes.setViewOnly(cert_view_only);

       codes.showDialog(this);
       // Codes are stored only when the dialog returns 'OK' and the table changed.
       if (codes.getReturnValue().equals("OK") && codes.tableHasChanged())
       {
           product.setField(Product.CERTIFICATION_REQUIRED, codes.getData());
       }
    }

    private void getMSDSInformation()
    {
       if (product == null) return;
       // Needs the MSDS.MAINT key. Editing also needs level 2 on it, an editable pane and the MSDS
       // field key.
       if (!Authorization.checkKey("MSDS.MAINT"))
       {
          EclipseOptionPane.showAuthorizationError(this);
          return;
       }

       int msds_level = Authorization.getLevel("MSDS.MAINT");

       boolean msds_view_only = isViewOnly() ||
                                msds_level < 2;

       if (!fld_lvl_security.isAuthorized(MSDS))
       {
           msds_view_only = true;
       }

       EclipseWindowController.showDialog(this,
                                          new ProductMSDSInformation(product,
                                                                     msds_view_only), true);
    }

    private void getMTRMaintenance()
    {
        if (product != null)
        {
            EclipseWindowController.showDialog(this, new MillTestReportMaintenance(product, view_only), true);
        }
    }

    @Override
    public boolean windowCloseAllowed()
    {
        // Editable panes with a product go through saveProduct without download, so closing,
        // switching, next item and resequence share one save prompt. View-only and empty panes
        // close freely.
        boolean close_ok = true;
        if (!isViewOnly() && product != null)
        {
            close_ok = saveProduct(false);
        }
        return close_ok;
    }

    private boolean checkFields()
    {
        // The status code is the position of the status text in the list; a text missing from the
        // list gives a negative code, which is reported below as invalid.
        int curr_stat = translateStatus(status_field.getID());
        String err_msg = "";

        // Checks run in a fixed order: view-only or no product passes, then required fields, GL,
        // status, the status 6 shortcut, UM quantities and finally matrix type. Only the first
        // failure is reported, and focus moves to its field.
        if (isViewOnly())
        {
            return true;
        }

        if (product == null)
        {
            return true;
        }

        if (!checkRequiredFields())
        {
            return false;
        }

        // An empty GL field only blocks the save when it is required. The message becomes "GL
        // Account" when the status is 3, and "Product Type" when GL types exist. Otherwise the
        // status and quantity checks still run.
        if (gl_field.getID().equals("") && (glTypeRequired || curr_stat == 3))
        {
            focus_comp = gl_field;
            if (glTypeRequired) err_msg = "Product Type is a required field";
            if (curr_stat == 3) err_msg = "GL Account is a required field";
        } else if (curr_stat < 0)
        {
            focus_comp = status_field;
            err_msg = "Invalid product status";
        } else if (curr_stat == 6)
        {
            // Status 6 passes without the UM quantity and matrix type checks.
            return true;
        } else if (um_table.checkQuantities())
        {
            focus_comp = um_table;
            err_msg = "A Quantity must be entered for every unit of measure!";
        }

        if (!err_msg.equals(""))
        {
        	EclipseOptionPane.showErrorMessage("IncompleteData", this, err_msg, "Incomplete Data");
            focusComponent(focus_comp);
            return false;
        }
        if (Tools.dcount(product_matrix_types, '\u00fd') > 0)
        {
            return checkMatrixType();

        }

        return true;
    }

    /**
     * Stores the entered sort code on the product.
     */
    private void updateSortField()
    {
        String sort = sort_field.getID();
        product.setField(Product.SORT_CODE, sort);

    }

    /**
     * This method will call a stored procedure on the host to verify that
     * the price line which the user has entered is valid.
     */
    private void updatePriceLine(InputChangeEvent evt, String newID)
    {
        // For a saved product the host compares the new and old lines over all branch sheets. Code
        // 1 warns that the new sheet has fewer effective dates and reverts unless confirmed; code
        // 2 reports a missing UM and always reverts.
        if (!product.isNewItem())
        {
            try
            {
                EclipseSubroutine subr = new EclipseSubroutine("PRD.MAINT.CHECK.PLINE", 4);
                subr.setArg(0, newID);
                subr.setArg(1, evt.getOldID());
                subr.setArg(2, prod_br.getAllSheets());
                subr.call();

                String err_code = subr.getArg(3);
                if (!err_code.equals(""))
                {
                    if (err_code.equals("1"))
                    {
                        String msg = "Your price line's price sheet has fewer effective\n"
                            + "dates than line " + evt.getOldID() + "'s price sheet.  Continue?";
                        int result = EclipseOptionPane.showConfirmDialog("PriceLine1", this, msg, "Price Line",
                                                             EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
                        if (result == EclipseOptionPane.CLOSED_OPTION || result == EclipseOptionPane.NO_OPTION)
                        {
                            price_line_field.setValue(evt.getOldID());
                            return;
                        }
                    }
                    else if (err_code.equals("2"))
                    {
                        String msg = "Your new price line is missing a unit of measure.";
                        EclipseOptionPane.showErrorMessage("PriceLine2", this, msg);
                        price_line_field.setValue(evt.getOldID());
                        return;
                    }
                }
            }
            catch (SessionException e)
            {
                // A host failure skips these checks, and the new line is still stored below.
                e.printStackTrace();
            }
        }
        else
        {
            // A new product copies the line to every branch's SELL_GRP and takes its MTR flag from
            // the price line record.
            prod_br.setField("ALL", ProductBranch.SELL_GRP, newID);
            EDynArray mtrFlag = Tools.readRecord("PRICE.LINE", price_line_field.getID(), PriceLine.REQUIRE_MTRS);
            product.setField(Product.MTR_REQUIRED, mtrFlag);
        }
        product.setField(Product.PRICE_LINE, newID);
        // The UM table is reloaded from the product once the new line is stored.
        um_table.setData(product);
    }

    /**
     * This method will compare the demand method of the new data to the old data and, if it
     * has changed for any branch, offer to update the product's demand forecast.
     */
    private void reviewDemandMethod(EDynArray oldProdBr, EDynArray updatedProdBr)
    {
    	// Walks every branch of the product and gets the demand method from the old and the new
    	// branch data, using the buy line branch record when there is a buy line. Branches where
    	// the two differ are collected.
    	EDynArray brs 					= prod_br.getAllBranches().raise(1);
    	ProductBranch oldPrdBr		= null;
    	ProductBranch updatedPrdBr	= null;
    	BuyLineBranch buyLineBr		= null;
    	EDynArray brsChanged 			= new EDynArray();
    	EDynArray blRec					= null;
    	String br 						= "";
    	String buyLineID				= "";
    	int oldDemandMethod 			= 0;
    	int updatedDemandMethod 	= 0;
    	int pos 							= 1;

    	// Read the Buy Line for the product (if available).
    	buyLineID = product.getField(Product.BUY_LINE);
    	blRec = Tools.readRecord("BUY.LINE.BR", buyLineID);
    	
    	// A missing buy line branch record becomes an empty one; buyLineBr stays null when the
    	// product has no buy line.
    	if (blRec == null){ blRec = new EDynArray(); }
    	
    	oldPrdBr = new ProductBranch(pn, oldProdBr, false);
    	updatedPrdBr = new ProductBranch(pn, updatedProdBr, false);
			
    	if (!product.getField(Product.BUY_LINE).equals(""))
    		buyLineBr = new BuyLineBranch(product.getField(Product.BUY_LINE), blRec, false, false);
    	
    	// Review the demand methods for all branches to be updated.
    	while (pos <= brs.dcount())
    	{
    		br = brs.get(pos).toString();

    		oldDemandMethod 			= AdvancedDemandForecast.getDemandMethod(br, oldPrdBr, buyLineBr);
    		updatedDemandMethod 		= AdvancedDemandForecast.getDemandMethod(br, updatedPrdBr, buyLineBr);
    		
    		// If the new method differs from the old method, add the branch to the changed list.
    		if (oldDemandMethod != updatedDemandMethod)
    		{
    			brsChanged.append(br);
    		}
    		pos++;
    	}

    	// If there is at least one branch where the demand method has changed.
    	int ct = Tools.dcount(brsChanged, '\u00fe');
    	// If any branch changed and the user agrees, demand is recalculated for those branches
    	// with every method flag set to '1' and today's date in host format. For example, branches
    	// 10 and 20 give 'Branch(es) 10, 20' in the question.
    	if (ct > 0)
    	{
    		int i = 0;
    		String brsText = "";
    		for (i = 1; i <= ct; i++)
    		{
    			if (!brsText.equals("")) brsText = brsText + ", ";
    			brsText = brsText + brsChanged.get(i);
    		}
    		String msg = "Do you want to update the demand for this product in Branch(es) " + brsText + " now?";
    		int res = EclipseOptionPane.showConfirmDialog("updateDemand", this, msg, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
    		if (res == EclipseOptionPane.YES_OPTION)
    		{
    			brsChanged = new EDynArray(Tools.lower(brsChanged));
    			EDynArray methods = new EDynArray();
    			for (i = 1; i <= AdvancedDemandForecast.demandMethodsLength; i++)
    			{
    				methods.set(1,i,"1");
    			}
    			Date date = new Date();
    			String eclDate = ToolsDateTime.convertDateJavaToEclipse(date);
                EclipseOptionPane.showProcessingDialog("productType", this,
                    "Calculating, please wait...", getTitle(),
                    AdvancedUpdateDemandForecast.getProductRunnable(brsChanged,pn,eclDate,methods,"0",this));
    		}
    	}
    }

    /**
     * Stores the entered buy line on the product, and on all branches for a new product.
     */
    private void updateBuyLine(String newID)
    {
        // Only new products copy the buy line to every branch's BUY_GRP; saved products keep their
        // branch buy groups.
        product.setField(Product.BUY_LINE, newID);
        if (product.isNewItem())
        {
            prod_br.setField("ALL", ProductBranch.BUY_GRP, newID);
        }
    }

    private void updateStatus(String new_id, String old_id, EDynArray giftCard)
    {
        try
        {
            // Both status texts are turned into codes before PRD.MAINT.CHECK.STATUS checks the
            // change. Gift card data goes in argument 4, and argument 3 returns the error text.
            String new_stat = Integer.toString(translateStatus(new_id));
            String old_stat = Integer.toString(translateStatus(old_id));
            EclipseSubroutine subr = new EclipseSubroutine("PRD.MAINT.CHECK.STATUS", 5);
            subr.setArg(0, pn);
            subr.setArg(1, old_stat);
            subr.setArg(2, new_stat);
            subr.setArg(4, giftCard);
            subr.call();
            String err_msg = subr.getArg(3);
            if (!err_msg.equals(""))
            {
                // A refused change to status 7, unless the old status was 9, offers Discontinued
                // instead. Other refusals revert the field, and reverting to MiscChrg drops the
                // buy line requirement that the change handler added.
                if (new_stat.equals("7") && !old_stat.equals("9"))
                {
                    errorSetStatToDelete("Status Change Error", err_msg, old_id);
                }
                else
                {
                    EclipseOptionPane.showErrorMessage("StatusChangeError", this, err_msg, "Status Change Error");
                    if (old_id.equals("MiscChrg"))
                    {
                        removeRequiredField(buy_line_field);
                    }
                    status_field.setValue(old_id);
                }
            }
            else
            {
                product.setField(Product.STATUS, new_stat);
                // Moving into or out of status 3 switches the GL field between account and product
                // type, so the old GL value is cleared.
                if (old_stat.equals("3") || new_stat.equals(("3")))
                {
                    setGLValidation();
                    gl_field.setValue("");
                    product.setField(Product.GL_TYPE, "");
                }
                else if (old_stat.equals("9") || new_stat.equals("9"))
                {
                    // Moving into or out of status 9 resets UMs to 'ea' with quantity 1 and five
                    // default UM flags of '1', the same values updateLotItemUM applies at save.
                    EDynArray dflt_ums = new EDynArray();
                    for (int i = 1; i <= 5; i++)
                    {
                        dflt_ums.set(1, i, "1");
                    }
                    product.setField(Product.PRODUCT_UMS, "ea");
                    product.setField(Product.UOM_QTY, "1");
                    product.setField(Product.DEFAULT_UMS, dflt_ums);
                    um_table.setData(product);
                }
                setProductSpecificMenus();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
      * Sets the product UM, UM quantity and default UMs of a lot item
      * product so they are never left empty.
      */
     protected void updateLotItemUM()
     {
         // Runs at every save for status 9 products, so these values are written back even if the
         // UM table was edited.
         if (product.getField(Product.STATUS).equals("9"))
         {
             EDynArray dflt_ums = new EDynArray();
             for (int i = 1; i <= 5; i++)
             {
                 dflt_ums.set(1, i, "1");
             }
             product.setField(Product.PRODUCT_UMS, "ea");
             product.setField(Product.UOM_QTY, "1");
             product.setField(Product.DEFAULT_UMS, dflt_ums);
         }

     }
    /**
     * Opens the resequence window for the buy line or price line.
     */
    private void resequence(int type)
    {
        // Saves or discards first; type is 'B' for buy line or 'P' for price line.
        if (windowCloseAllowed())
        {
            EclipseWindowController.createWindow(this, new ProductResequenceLine(product, type));
        }
    }

    private void errorSetStatToDelete(String err_title, String err_msg, String old_stat)
    {
        // Yes sets status 4 and shows 'Discontinued'. No restores the old status: a numeric code
        // above 0 maps to its text, so '2' shows entry 2, while a text such as the one
        // updateStatus passes is logged and put back as it is.
        String disp_err = err_msg + "\nSet Status to \"Discontinued\"?";
        int r_val = EclipseOptionPane.showConfirmDialog("SetStautsToDelete", this, disp_err, err_title,
                                            EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
        if (r_val == EclipseOptionPane.YES_OPTION)
        {
            product.setField(Product.STATUS, "4");
            status_field.setValue("Discontinued");
        }
        else
        {
            try
            {

                int stat_val = Integer.parseInt(old_stat);
                status_field.setValue(stat_val > 0 ? statuses.toString(1, stat_val) : old_stat);
            }
            catch (NumberFormatException e)
            {
            	LOGGER.error("Error trying to set status to Discontinued", e, old_stat);
                status_field.setValue(old_stat);
            }
        }

    }

    private void setNewItem(boolean n_item)
    {
        new_item_label.setText(n_item ? "New Item" : "");
    }

    private void loadProduct()
    {
        // Without a product ID there is nothing to load and the pane is left as it is.
        if (pn == null || pn.equals(""))
        {
            return;
        }
        EDynArray prd = new EDynArray();
        EDynArray prd_br = new EDynArray();
        EDynArray plne_dflt_ums = new EDynArray();
        EDynArray plne_ums = new EDynArray();

        try
        {
            // JAVA.PROD.MAINT.LOAD.PRD returns the Product (1), ProductBranch (2), price line
            // default UMs (3), price line UMs (4) and an error code (5), where '1' marks an
            // invalid GL type; it also checks for images.
            EclipseSubroutine subr = new EclipseSubroutine("JAVA.PROD.MAINT.LOAD.PRD", 6);
            subr.setArg(0, pn);
            subr.doImageCheckOnCall(pn, "P");
            subr.call();
            prd.setValue(subr.getArg(1));
            prd_br.setValue(subr.getArg(2));
            plne_dflt_ums.setValue(subr.getArg(3));
            plne_ums.setValue(subr.getArg(4));
            String err_code = subr.getArg(5);
            invalid_gl_type = err_code.equals("1");
            setHasImages(subr.getImageFlag());
            setActiveID("PRODUCT_ID", pn);
            setActiveID("ACTIVE_ID", pn);
        }
        catch (Exception e)
        {
            // A failed call is shown and logged, and the pane then shows a product built from the
            // empty arrays.
            String msg = "Error encountered while calling JAVA.PROD.MAINT.LOAD.PRD.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
        }

        product = new Product(pn, prd);
        // Price line UM data is attached only when the host returned some.
        if (!plne_dflt_ums.equals(""))
        {
            product.setPriceLineData(plne_dflt_ums, plne_ums);
        }

        this.prod_br = new ProductBranch(pn, prd_br);
        displayData();
        setProductSpecificMenus();

        // An invalid GL type is reported as a GL account at status 3 and as a product type
        // otherwise. The field is then set to verify even an unchanged value.
        if (invalid_gl_type)
        {
            String err_type;
            if (product.getField(Product.STATUS).equals("3"))
            {
                err_type = "Invalid GL Account";
            }
            else
            {
                err_type = "Invalid Product Type";
            }
            EclipseOptionPane.showErrorMessage("invalid_gl_type", this, err_type);
            invalid_gl_type = true;
            gl_field.setVerifyOnDuplicates(true);
            gl_field.requestFocus();
        }

        if (showImageViewer)
        {
            imageViewer.setProduct(pn);
        }
    }

    private void displayData()
    {
        // Copies the current Product into every control, then derives view-only, ID-only, menu and
        // status bar state from it. It is the one refresh path after load, new, wizard and copy.
        String desc1;
        if (product.isNewItem())
        {
            desc1 = "New";
        }
        else
        {
            desc1 = product.getEField(Product.DESCRIPTION).toString(1, 1);
        }

        String title = new String("Product Maintenance - " + desc1);
        setTitle(title);

        product_field.setValue(product.getID(), desc1);
        product_id_label.setText(product.getID());

        um_table.setData(product);

        // Status codes are positions in the status list: code 2 shows entry 2, and 0 or a
        // non-numeric value shows blank.
        int stat_val = Tools.uniInt(product.getField(Product.STATUS));
        status_field.setValue(stat_val > 0 ? statuses.toString(1, stat_val) : "");

        // Only 'C', in either case, shows Catalog; anything else, including empty, shows Primary.
        if (product.getField(Product.INDEX_TYPE).toString().toUpperCase().equals("C"))
        {
            index_field.setValue("Catalog");
        }
        else
        {
            index_field.setValue("Primary");
        }

        displayWeight();
        procure_field.setValue(product.getField(Product.PROCURE_GROUP).toString());
        cuttable_field.setValue(product.getField(Product.CUT_PRODUCT).toString());
        budget_field.setValue(product.getField(Product.BUDGET_GROUP).toString());
        buy_line_field.setValue(product.getField(Product.BUY_LINE).toString());
        price_line_field.setValue(product.getField(Product.PRICE_LINE).toString());
        commodity_field.setValue(product.getField(Product.COMMODITY_CODE).toString());
        // The license field takes the raw flag as its ID and shows Yes or No from its truth value.
        license_field.setID(product.getField(Product.LICENSE_FLAG).toString());
        boolean licenseFlag = Tools.uniBoolean(product.getField(Product.LICENSE_FLAG));
        if (licenseFlag)
        {
            license_field.setDisplayString("Yes");
        }
        else
        {
            license_field.setDisplayString("No");
        }
        sort_field.setValue(product.getField(Product.SORT_CODE).toString());
        select_field.setValue(product.getField(Product.SELECT_CODE).toString());
        description.setID(product.getDescription());
        addl_keywords.setID(product.getAddlKeywords());

        if (status_field.getID().equals("MiscChrg"))
        {
            removeRequiredField(buy_line_field);
        }
        else
        {
            addRequiredField(buy_line_field, "Buy Line is a required field.");
        }
        // displayGLValidation and setGLValidation read status_field, so they run after the status
        // is set above.
        displayGLValidation();
        setGLValidation();

        // View only check
        boolean vo = init_view_only;
        // Users without update permission are always in view only mode
        if (Authorization.getLevel("PRODUCT.MAINT") < 2)
        {
            vo = true;
        }
        else if (product.isNewItem())
        {
            vo = false;
        }
        else
        {
            // A saved product is view-only when the user has a valid price line list that lacks
            // its line, or a valid buy line list that lacks its buy line. For example, with valid
            // lines A and B, a product on line C opens view-only.
            EDynArray valid_plines = new EDynArray(Authorization.getDetail("VALID.PLINES", this));
            EDynArray valid_blines = new EDynArray(Authorization.getDetail("VALID.BLINES", this));
            if ((valid_plines.dcount(1) > 0
                 && 0 > Tools.locate(price_line_field.getID(), valid_plines, 1, 1))
                ||
                (valid_blines.dcount(1) > 0
                 && 0 > Tools.locate(buy_line_field.getID(), valid_blines, 1, 1)))
            {
                vo = true;
            }
        }
        setViewOnly(vo);

        // ID-only ends here, before updateBranchCutMenuItem, which reads isIDOnly.
        setIDOnly(false);
        updateBranchCutMenuItem();
        validateJMDtsProduct();
        dimProdMenu.setEnabled(product.getField(Product.STATUS).equals("2"));
        if (!product.getField(Product.DIM_PROD_TYPE).equals(""))
        {
            if (!product.getEField(Product.DIM_PROD_CHILD_INFO).equals(""))
            {
                // Shows value 1,1 of the child info when there is any, and a plain label
                // otherwise.
                sb_dimprod_label.setText("Dimensioned Product: " + product.getEField(Product.DIM_PROD_CHILD_INFO).get(1, 1).toString());
            }
            else
            {
                sb_dimprod_label.setText("Dimensioned Product");
            }
        }
        else
        {
            sb_dimprod_label.setText("");
        }
        if (!product.getField(Product.COMPONENT_PNS).equals(""))
        {
        	kit_prod_label.setText("Kit");
        }
        else
        {
        	kit_prod_label.setText("");
        }

        description.requestFocus();

        // JAVA.CHECK.UOM.AUTH returns in argument 1 whether the lowest UM quantity is locked; a
        // failed call keeps the previous lock value.
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.CHECK.UOM.AUTH", 2);
        sub.setArg(0, product.getID());
        try
        {
            sub.call();
            // Lock the lowest UM quantity when the host reports it may not be changed
            lowest_lock = Tools.uniBoolean(sub.getArg(1));
            um_table.lockLowestQuantity(lowest_lock);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Runs after view-only is settled, so setFieldLevelSecurity copies the final state into
        // addl_view_only.
        setFieldLevelSecurity();
        // A dimensioned product always shows cut 'No' in a read-only field; the branch cut item is
        // re-checked against that value.
        if (!product.getEField(Product.DIM_PROD_TYPE).equals(""))
        {
            cuttable_field.setValue("No");
            updateBranchCutMenuItem();
            cuttable_field.setEditable(false);
        }
        // Exactly one of sync and un-sync is enabled, depending on whether a PDW ID is stored.
        if (is_pdw_auth)
        {
            if (!product.getEField(Product.PDW_ID).equals(""))
            {
                pdw_label.setText("PDW ID: " + product.getEField(Product.PDW_ID));
                pdwUnsyncMenuItem.setEnabled(true);
                pdwSynMenuItem.setEnabled(false);
            }
            else
            {
                pdw_label.setText("");
                pdwUnsyncMenuItem.setEnabled(false);
                pdwSynMenuItem.setEnabled(true);
            }
        }
        else
        {
            pdw_label.setText("");
        }
        
        if (!product.getEField(Product.PRODUCT_LIMITS).equals(""))
        {
        	limits_label.setText("*Limits Apply*");          
        }
        else
        {
        	limits_label.setText("");
        }
    }

    private void updateBranchCutMenuItem()
    {
        // 'Allow Cut' enables Branch Cut Maintenance outside ID-only mode. Blank or 'Use
        // Priceline' follows the CUTTABLE flag of the price line and is disabled when no line is
        // set. 'Do Not Cut' disables it.
        if (cuttable_field.getDisplayString().equals("Allow Cut"))
        {
            branchCutMenu.setEnabled(!isIDOnly());
        }
        else if (cuttable_field.getDisplayString().isEmpty() ||
                cuttable_field.getDisplayString().equals("Use Priceline"))
        {
            // The price line is taken from the field's display string and read from PRICE.LINE on
            // every call.
            String pline = price_line_field.getDisplayString();
            if (pline.isEmpty())
            {
                branchCutMenu.setEnabled(false);
            }
            else
            {
                boolean cuttable = Tools.uniBoolean(Tools.readRecord("PRICE.LINE", pline, PriceLine.CUTTABLE));
                branchCutMenu.setEnabled(cuttable);
            }
        }
        else
        {
            branchCutMenu.setEnabled(false);
        }
    }

    private void displayWeight()
    {
        // Weight and load are stored per single unit and shown per default 'P' UM, multiplied by
        // that UM's quantity, with 0 treated as 1. For example, a unit weight of 0.5 with a per of
        // 12 shows 6.0.
        weight_um1.setText(um_table.getDefaultUM('P'));
        weight_um2.setText(um_table.getDefaultUM('P'));
        int per = um_table.getDefaultPer('P');
        per = per == 0 ? 1 : per;
        double weight_val = Tools.uniDouble(product.getField(Product.UNIT_WEIGHT)) * per;
        weight_field.setValue("" + weight_val);
        long load_val = product.getEField(Product.LOAD_FACTOR).toLong() * per;
        load_field.setValue("" + load_val);
    }

    private void updateWeight()
    {
        // The reverse of displayWeight: 6 entered with a per of 12 stores 0.5.
        int per = um_table.getDefaultPer('P');
        per = per == 0 ? 1 : per;
        double weight_val = Tools.uniDouble(weight_field.getID()) / per;
        product.setField(Product.UNIT_WEIGHT, "" + weight_val);
    }

    private void updateLoad()
    {
        // Load uses whole numbers, so the division truncates: 10 entered with a per of 3 stores 3.
        int per = um_table.getDefaultPer('P');
        per = per == 0 ? 1 : per;
        long load_val = Tools.uniLong(load_field.getID()) / per;
        product.setField(Product.LOAD_FACTOR, "" + load_val);
    }

    private void updateUMTable()
    {
        // Writes table edits into the product, refreshes weight and load for a default UM that may
        // be new, and records the write so saveProduct does not write the table again for a new
        // product.
        um_table.writeData(product);
        displayWeight();
        umTableUpdated = true;
    }

    private boolean checkMatrixType()
    {
        if (product.getField(Product.MATRIX_TYPE).toString().equals(""))
        {
            EclipseOptionPane.showErrorMessage("MatrixType", this, "Matrix Type is required.", "Incomplete Data");
            return false;
        }
        return true;
    }

    private int translateStatus(String stat)
    {
        // Status codes are positions of the text in value list 1 of statuses; checkFields treats a
        // negative result as an invalid status.
        return Tools.locate(stat, statuses, 1, 1);
    }

    private void displayGLValidation()
    {
        // At status 3 the GL account is shown with a description from the TGENLED conversion, or
        // the raw ID if the conversion fails. Otherwise the type code is found in gl_types list 1,
        // and the text at the same position in list 2 is shown.
        String gl_id = product.getField(Product.GL_TYPE);

        if (FMS_GL_REQUIRED == translateStatus(status_field.getID()))
        {
            String gl_desc;
            try
            {
                gl_desc = Tools.oconv(gl_id, "TGENLED;X;4;4");
            }
            catch (Exception e)
            {
                gl_desc = gl_id;
            }
            gl_field.setValue(gl_id, gl_desc);
        }
        else
        {
            int pos = Tools.locate(gl_id, gl_types, 1, 1);
            gl_field.setValue(gl_types.toString(2, pos));
        }
    }

    private void setGLValidation()
    {
        // Status 3 validates against GL accounts; any other status validates against the GL type
        // codes and descriptions that frameOpened loaded.
        if (FMS_GL_REQUIRED == translateStatus(status_field.getID()))
        {
            gl_field.setValidation(gl_validation);
        }
        else
        {
            type_validation.setDataList(gl_types.get(1), gl_types.get(2));
            gl_field.setValidation(type_validation);
        }
    }

    private boolean isDynamicKit()
    {
        // Only products with component product numbers can be dynamic kits; for those, DYNAMIC_KIT
        // decides.
        boolean result = false;
        if (product != null && !product.getField(Product.COMPONENT_PNS).equals(""))
        {
            result = Tools.uniBoolean(product.getField(Product.DYNAMIC_KIT));
        }
        return result;
    }

    /**
     * Locks the status field from editing for JM Dts products,
     * flagged by the product rank.
     */
    private void validateJMDtsProduct()
    {
        boolean isJMDtsProduct = Tools.uniBoolean(product.getField(Product.RANK));
        status_field.setEnabled(!isJMDtsProduct);
    }

    /**
     * Records being edited: both null when nothing is loaded, and the handlers that read them
     * assume a product is loaded.
     */
    private Product product = null;
    private ProductBranch prod_br = null;
    private UMTable um_table;
    /**
     * Status texts from frameOpened; the position of a text in value list 1 is its stored status
     * code.
     */
    private EDynArray statuses;
    /**
     * GL types from frameOpened: list 1 holds codes and list 2 descriptions. Any entries make the
     * GL field required.
     */
    private EDynArray gl_types;
    /**
     * Matrix types from frameOpened; when there are any, checkFields requires a matrix type.
     */
    private EDynArray product_matrix_types;
    /**
     * ID of the current record, also used by contentEquals and as the host key for load, save,
     * copy and status checks.
     */
    private String pn;
    /**
     * The field checkFields moves focus to after reporting an error.
     */
    private Component focus_comp;
    private ProductPriceMaint pp_maint = null;

    private TextAreaInput description;

    private ProductImageViewer imageViewer;
    private boolean showImageViewer;
    private TextAreaInput addl_keywords;
    private EMenu[] menus;

    private EMenuItem branchCutMenu;
    private EMenuItem dimProdMenu;
    private EMenuItem pdwSynMenuItem;
    private EMenuItem pdwUnsyncMenuItem;


    private JLabel new_item_label;

    /** Flag to check whether additional screen is updated */
    private boolean  ud_change_flag			= false;
    /**
     * True when the host locks the lowest UM quantity; while set, row 0 quantity edits are not
     * written back.
     */
    private boolean  lowest_lock;
    /**
     * View-only state requested at construction; displayData starts from it before applying
     * authorization and line checks.
     */
    private boolean  init_view_only;
    /**
     * Set by loadProduct when the host reports an invalid GL type, and cleared when the user picks
     * a new one.
     */
    private boolean  invalid_gl_type;
    /**
     * Authorization results from buildMenus: edit level, location key and substitute key.
     */
    private boolean  ed_enabled;
    private boolean  loc_enabled;
    private boolean  sub_enabled;
    /**
     * True once the UM table has been written into the product; clear resets it.
     */
    private boolean  umTableUpdated 		= false;
    /**
     * Becomes true in frameOpened when any GL types exist, making the GL field required.
     */
    private boolean  glTypeRequired 		= false;
    /**
     * False for products not yet saved in this window; a successful save sets it true.
     */
    private boolean  location_maint_enabled = true;
    private boolean	 is_pdw_auth			= false;
    private boolean	 isKykloAuth			= false;
    /**
     * Set by any accepted buy line change; saveProduct reads it for the average cost message.
     */
    private boolean  buy_line_updated    = false;
    

    /**
     * VALID.PLINES and VALID.BLINES key flags and details, stored by the constructors for the
     * validation choice in createComponents.
     */
    private boolean  has_Valid_Plines;
    private boolean  has_Valid_Blines;
    private String   valid_Plines;
    private String   valid_Blines;

    /**
     * Status code at which the GL field holds a GL account instead of a product type.
     */
    private final static int FMS_GL_REQUIRED          = 3;


    /**
     * Field-level security key names by position. The constants below read fixed indexes, so
     * inserting or removing an entry shifts every later key; entries 0 and 28 are empty.
     */
    public final static String[] CTRL_NAMES =
    {
        "",			// 0
        "INDESC",	// 1
        "INKEYS",
        "INSEL",
        "INLINE",
        "INBGP",	// 5
        "INWGHT",
        "INLOAD",
        "INCOMM",
        "INBUY",
        "INPRCGRP",	// 10
        "INSTAT",
        "INIDX",
        "INSORT",
        "INGL",
        "INUM", 	// 15
        "INUMQ",
        "DELHK",
        "ADESC",
        "UPCS",
        "COPYHK",	// 20
        "PRICING",
        "TAXEX",
        "KITMA",
        "INVMA",
        "LOCS",		// 25
        "ADDITIONAL",
        "MSDS",
        "",
        "PNTS",
        "CERT",		// 30
        "XREFS",
        "UET",
        "SUBST",
        "SPECS",
        "SEQHK",	// 35
        "OEREMD",
        "IDWVIEW",
        "INCUT",
        "WEB",
        "SPA",		// 40
        "INLIC",	    // 41
    };

    /**
     * Static keys copied from CTRL_NAMES when the class loads; they are passed to fld_lvl_security
     * for components and dialogs.
     */
    public static String INDESC       		= CTRL_NAMES[1];
    public static String INKEYS       		= CTRL_NAMES[2];
    public static String INSEL        		= CTRL_NAMES[3];
    public static String INLINE       		= CTRL_NAMES[4];
    public static String INBGP        		= CTRL_NAMES[5];

    public static String INWGHT       		= CTRL_NAMES[6];
    public static String INLOAD       		= CTRL_NAMES[7];
    public static String INCOMM       		= CTRL_NAMES[8];
    public static String INBUY        		= CTRL_NAMES[9];
    public static String INPRCGRP     		= CTRL_NAMES[10];

    public static String INSTAT       		= CTRL_NAMES[11];
    public static String INIDX        		= CTRL_NAMES[12];
    public static String INSORT       		= CTRL_NAMES[13];
    public static String INGL         		= CTRL_NAMES[14];
    public static String INUM         		= CTRL_NAMES[15];

    public static String INUMQ        		= CTRL_NAMES[16];
    public static String DELHK        		= CTRL_NAMES[17];
    public static String ADESC        		= CTRL_NAMES[18];
    public static String UPCS         		= CTRL_NAMES[19];
    public static String COPYHK       		= CTRL_NAMES[20];

    public static String PRICING      		= CTRL_NAMES[21];
    public static String TAXEX        		= CTRL_NAMES[22];
    public static String KITMA        		= CTRL_NAMES[23];
    public static String INVMA        		= CTRL_NAMES[24];
    public static String LOCS         		= CTRL_NAMES[25];

    public static String ADDITIONAL      	= CTRL_NAMES[26];
    public static String MSDS      		= CTRL_NAMES[27];
    public static String BLANK            = CTRL_NAMES[28];
    public static String PNTS   			= CTRL_NAMES[29];
    public static String CERT    			= CTRL_NAMES[30];

    public static String XREFS      		= CTRL_NAMES[31];
    public static String UET      		= CTRL_NAMES[32];
    public static String SUBST     		= CTRL_NAMES[33];
    public static String SPECS 			= CTRL_NAMES[34];
    public static String SEQHK 			= CTRL_NAMES[35];

    public static String OEREMD 			= CTRL_NAMES[36];
    public static String IDWVIEW 			= CTRL_NAMES[37];
    public static String INCUT 			= CTRL_NAMES[38];
    public static String WEB 				= CTRL_NAMES[39];
    public static String SPA 				= CTRL_NAMES[40];
    public static String INLIC 			= CTRL_NAMES[41];

    /**
     * Class-named logger for host call failures and status restore errors.
     */
    private static final String CLASS_NAME = ProductMaint.class.getName();
 	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
