/*
 * Builds and drives a Swing editor for one price matrix cell, adding to the inherited screen a
 * strategic-pricing core status selector, best cost, best price and split quantity choices, an
 * Additional tab, a Rebates tab and a Restrict Overrides tab. layoutComponents assembles the
 * panels and registers Alt-key shortcuts. The display methods copy matrix fields into the
 * controls, and the inputValueChanged and actionPerformed handlers write each user change back
 * into the shared matrix object and set the inherited changed flag. isChangeMade is also where
 * rebate and restriction data get written into the matrix, so it has side effects beyond answering
 * the question. Several controls and checks appear only when sprcDataLevel ranks above SILVER or
 * above NOT_AUTHORIZED.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.TabPanel;
import com.obnedor.Tools;
import com.obnedor.files.Matrix;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.sprc.SprcDataLevel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableInputChangeEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

public class SellMatrixMaintenance extends PriceMatrixMaintenance
{
    /**
     * Assigned by the MatrixRebateTab constructor, so it stays null until createRebateTable has
     * run; loadRebateInfo and the rebate tab's save depend on it.
     */
    private MatrixCellRebateInfo rebate_info;

    // Core Status fields
    private InputField coreStatusField;
    private JLabel     coreStatusLabel;
    /**
     * Stays DEFAULT unless the four-argument constructor runs with a data level above SILVER;
     * createTabbedPane uses it for the selector's first value and validateMatrix uses it to choose
     * the core status position to check.
     */
    private Matrix.CoreStatusDisplay init_core_status = Matrix.CoreStatusDisplay.DEFAULT;

    // Values from the layout methods that need to be accessed later
    private EclipseRadioButton split_qty_yes;
    private EclipseRadioButton split_qty_no;
    private EclipseRadioButton split_qty_extendable;
    private EclipseRadioButton best_cost_yes;
    private EclipseRadioButton best_cost_no;
    private EclipseRadioButton best_cost_all;
    private EclipseCheckBox    best_price_check;
    private EclipseCheckBox    disableSPA;
    private EclipseCheckBox enable_rounding;
    private EclipseCheckBox exclude_items;
    private InputField      commision_plan_inp;
    private InputField      promo_code_inp;
    private MatrixRebateTab rebate_tab;

    public SellMatrixMaintenance()
    {
        super("Sell Matrix Maintenance");
    }

    public SellMatrixMaintenance(String matrix_id, boolean view_only)
    {
        this(matrix_id, Matrix.CoreStatusDisplay.DEFAULT, view_only);
    }

    public SellMatrixMaintenance(String matrix_id, Matrix.CoreStatusDisplay core_status,
            boolean view_only)
    {
        this(matrix_id, core_status, view_only, false);
    }

    /**
     * init_cost_tab is stored after the core status so the inherited code can read it later; a
     * caller-supplied core status is ignored at SILVER and below.
     */
    public SellMatrixMaintenance(String matrix_id, Matrix.CoreStatusDisplay core_status,
            boolean view_only, boolean init_cost_tab)
    {
        super(matrix_id, view_only, "Sell Matrix Maintenance");
        
        if ( sprcDataLevel.compareTo(SprcDataLevel.SILVER) > 0 )
        {
            init_core_status = core_status;
        }
        
        this.init_cost_tab = init_cost_tab;
    }

    public String getType()
    {
        return "S";
    }

    /**
     * Copies entries 1 to 7 of the matrix rebate field into a two-row table. Part 1 of entry i
     * goes to row 1, column i, and part 2 goes to row 2, column i. MatrixRebateTab.save reverses
     * this mapping.
     */
    public void loadRebateInfo()
    {
        EDynArray rebate_data = matrix.getField(matrix.REBATE_DATA);

        EDynArray tbl_data = new EDynArray();

        for (int i = 1; i <= 7; i++)
        {
            tbl_data.set(1, i, rebate_data.toString(1, i, 1));
            tbl_data.set(2, i, rebate_data.toString(1, i, 2));
        }

        rebate_info.setTableData(tbl_data);

        // Warn when a rebate multiplier is set on the cost override.
        if ( !rebate_data.toString(1, 6, 1).isEmpty() ||
             !rebate_data.toString(1, 6, 2).isEmpty() )
        {
            String msg = "This matrix cell includes a rebate multiplier on the cost override (Rebate tab) " +
                         "which may affect the cost on sales orders.";
            // Because MatrixRebateTab.displayInformation calls this method, the message appears
            // each time the Rebates tab is shown while either part of entry 6 holds a value.
            showMessage(msg);
        }
    }

    /**
     * The tabbed pane must be created before center_panel is built, because the inherited tabs
     * field is read while the panel is being filled.
     */
    public void layoutComponents()
    {
        createTabbedPane();

        JPanel center_panel = new JPanel(new BorderLayout());
        center_panel.add(createBodyPanel(), BorderLayout.NORTH);
        center_panel.add(createSplitQtyPanel(), BorderLayout.CENTER);
        center_panel.add(tabs, BorderLayout.SOUTH);

        setLayout(new BorderLayout());

        add(createTopPanel(), BorderLayout.NORTH);

        add(center_panel, BorderLayout.CENTER);

        add(createStatusBar(), BorderLayout.SOUTH);

        // The key bindings use tab indexes, so they depend on the tab order set in
        // createTabbedPane: 0 Quantity Breaks, 1 Cost Override, 2 Additional, 3 Rebates.
        addAltBAction();

        addAltQAction();

        addAltCAction();

        addAltAAction();

        addAltRAction();

    }

    /**
     * Builds one row with three parts from left to right: the price check boxes, then the Best
     * Cost Check group, then the Split Quantity Pricing group. Each control is registered with
     * both addIDOnlyComponent and addViewOnlyComponent so the inherited code can manage it, and
     * each is wired back to this class's listeners.
     */
    public JPanel createSplitQtyPanel()
    {
        best_price_check = new EclipseCheckBox("bestpricecheck", "Best Price Check");
         best_price_check.addInputChangeListener(this);
        addViewOnlyComponent(best_price_check);
        addIDOnlyComponent(best_price_check);

        disableSPA = new EclipseCheckBox("disableSPA", "Disable Price Cube Factors");
        disableSPA.addInputChangeListener(this);
        addViewOnlyComponent(disableSPA);
        addIDOnlyComponent(disableSPA);

        best_cost_yes = new EclipseRadioButton("bestcostyes", "Yes");
        addIDOnlyComponent(best_cost_yes);
        best_cost_yes.addActionListener(this);

        best_cost_no = new EclipseRadioButton("bestcostno", "No");
        addIDOnlyComponent(best_cost_no);
        best_cost_no.addActionListener(this);
        addViewOnlyComponent(best_cost_no);

        addViewOnlyComponent(best_cost_yes);

        best_cost_all = new EclipseRadioButton("bestcostall", "All");
        best_cost_all.addActionListener(this);
        addIDOnlyComponent(best_cost_all);

        addViewOnlyComponent(best_cost_all);

        JPanel best_cost_panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 0));

        best_cost_panel.add(best_cost_yes);
        best_cost_panel.add(best_cost_no);
        best_cost_panel.add(best_cost_all);
        best_cost_panel.setBorder(BorderFactory.createTitledBorder("Best Cost Check"));

        split_qty_yes = new EclipseRadioButton("splityes", "Yes");
        addIDOnlyComponent(split_qty_yes);
        addViewOnlyComponent(split_qty_yes);
        split_qty_yes.addActionListener(this);

        split_qty_no = new EclipseRadioButton("splitno", "No");
        addIDOnlyComponent(split_qty_no);
        addViewOnlyComponent(split_qty_no);
        split_qty_no.addActionListener(this);

        split_qty_extendable = new EclipseRadioButton("splitext", "Extendable");
        split_qty_extendable.addActionListener(this);
        addIDOnlyComponent(split_qty_extendable);
        addViewOnlyComponent(split_qty_extendable);

        // Group Radio Buttons

        ButtonGroup best_cost_group = new ButtonGroup();
        best_cost_group.add(best_cost_yes);
        best_cost_group.add(best_cost_no);
        best_cost_group.add(best_cost_all);

        ButtonGroup split_qty_group = new ButtonGroup();
        split_qty_group.add(split_qty_yes);
        split_qty_group.add(split_qty_no);
        split_qty_group.add(split_qty_extendable);

        JPanel split_qty_panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 0));
        split_qty_panel.add(split_qty_yes);
        split_qty_panel.add(split_qty_no);
        split_qty_panel.add(split_qty_extendable);
        split_qty_panel.setBorder(BorderFactory.createTitledBorder("Split Quantity Pricing"));

        JPanel price_check_panel = new JPanel(new FlowLayout());
        price_check_panel.add(best_price_check);

        // disableSPA is always created and registered, but it is placed on screen only above
        // NOT_AUTHORIZED; setDisableSPAFlag and clearAllFields still use it when it is hidden.
        if ( sprcDataLevel.compareTo(SprcDataLevel.NOT_AUTHORIZED) > 0 )
        {
            price_check_panel.add(disableSPA);
        }

        JPanel result = new JPanel();
        result.setLayout(new GridBagLayout());

        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1;
        result.add(price_check_panel, gc);
        gc.gridx++;
        result.add(best_cost_panel, gc);
        gc.gridx++;
        result.add(split_qty_panel, gc);

        return result;
    }

    /**
     * Builds the Additional tab: rounding and exclusion check boxes, a commission plan field and a
     * promotional code field on the left, and the inherited comment panel in the centre. Values
     * are loaded from the matrix by displayAdditionalInfo each time the tab is shown, and written
     * back by inputValueChanged.
     */
    protected TabPanel createAdditionalPanel()
    {
        JPanel comp_border = super.createCommentPanel();

        enable_rounding = new EclipseCheckBox("enableroundingrules", "Enable Rounding Rules");
        enable_rounding.addInputChangeListener(this);
        addViewOnlyComponent(enable_rounding);
        addIDOnlyComponent(enable_rounding);

        exclude_items = new EclipseCheckBox("Excludeitem", "Exclude Items Using This Matrix");
         exclude_items.addInputChangeListener(this);
        addViewOnlyComponent(exclude_items);
        addIDOnlyComponent(exclude_items);

        commision_plan_inp = new InputField("commissionplan",
                                            new Validation("MISC.DATA,0,,COMM~", ""), -1, true);
        addViewOnlyComponent(commision_plan_inp);
        addIDOnlyComponent(commision_plan_inp);
        commision_plan_inp.addInputChangeListener(this);

        JPanel commission_panel = new JPanel(new BorderLayout());
        commission_panel.add(commision_plan_inp, BorderLayout.NORTH);
        commission_panel.setBorder(BorderFactory.createTitledBorder("Commission Plan"));

        // The list of valid promotional codes is read once, when the tab is built, so later edits
        // to that control record do not reach an open screen.
        EDynArray validPromoCodes = Tools.readRecord("CONTROL", "VALID.PROMO.CODES", 1);

        promo_code_inp = new InputField("promocode", new DataValidation(validPromoCodes), -1, true);
        addViewOnlyComponent(promo_code_inp);
        addIDOnlyComponent(promo_code_inp);
        promo_code_inp.addInputChangeListener(this);

        JPanel promo_panel = new JPanel(new BorderLayout());
        promo_panel.add(promo_code_inp, BorderLayout.NORTH);
        promo_panel.setBorder(BorderFactory.createTitledBorder("Promotional Code"));

        InputPanel box_panel = new InputPanel();
        box_panel.add("", enable_rounding);
        box_panel.add("", exclude_items);
        box_panel.add("", commission_panel);
        box_panel.add("", promo_panel);

        JPanel result = new JPanel(new BorderLayout());
        result.add(box_panel, BorderLayout.WEST);
        result.add(comp_border, BorderLayout.CENTER);
        result.setBorder(BorderFactory.createTitledBorder(""));

        // This tab never blocks leaving it or closing the window, because every edit is already
        // written into the matrix as it happens.
        TabPanel tab_panel = new TabPanel(this)
        {
            public void displayInformation()
            {
                displayAdditionalInfo();
            }

            public boolean isLeavingTabAllowed()
            {
                return true;
            }

            public boolean windowCloseAllowed()
            {
                return true;
            }
        };

        tab_panel.setLayout(new BorderLayout());
        tab_panel.add(result, BorderLayout.CENTER);

        return tab_panel;
    }

    /**
     * Each tab display reloads all four controls from the current matrix fields, overwriting
     * whatever they showed before.
     */
    protected void displayAdditionalInfo()
    {
        commision_plan_inp.requestFocus();

        enable_rounding.setValue(matrix.getField(matrix.ENABLE_ROUND_RULES).toString());

        exclude_items.setValue(matrix.getField(matrix.EXLC_DEMAND_CALC).toString());

        commision_plan_inp.setValue(matrix.getField(matrix.COMM_PLAN).toString());

        promo_code_inp.setValue(matrix.getField(matrix.PROMO_CODE).toString());
    }

    /**
     * Builds the bottom tabbed pane. The core status field and label are always created, even when
     * they are never shown, so that clearAllFields and updateQBDefaultValues can use them without
     * null checks.
     */
    protected void createTabbedPane()
    {
        tabs = new EclipseTabbedPane(JTabbedPane.BOTTOM);

        coreStatusField = new InputField("CoreStatusSelection", null, 10, false);
        coreStatusLabel = new JLabel();
        coreStatusLabel.setForeground(Color.blue);
        coreStatusLabel.setFont(coreStatusLabel.getFont().deriveFont(Font.ITALIC));

        // Above SILVER, the Quantity Breaks tab gets a restricted core status selector on top of
        // the break table. The selector's five display strings must stay in step with the strings
        // set in validateMatrix.
        if ( sprcDataLevel.compareTo(SprcDataLevel.SILVER) > 0 )
        {
            EDynArray csValidation = new EDynArray();
            csValidation.append(1, "Default");
            csValidation.append(1, "Core A");
            csValidation.append(1, "Core B");
            csValidation.append(1, "Non Core C");
            csValidation.append(1, "Non Core D");
            coreStatusField.setValidation(new DataValidation(csValidation));

            switch ( init_core_status )
            {
                case CORE_A:
                    coreStatusField.setValue("Core A");
                    break;

                case CORE_B:
                    coreStatusField.setValue("Core B");
                    break;

                case NONCORE_C:
                    coreStatusField.setValue("Non Core C");
                    break;

                case NONCORE_D:
                    coreStatusField.setValue("Non Core D");
                    break;

                case DEFAULT:
                default:
                    coreStatusField.setValue("Default");
                    break;
            }

            // The listener is added only after the initial value is set, which appears intended to
            // keep the initial setValue from triggering inputValueChanged.
            coreStatusField.addInputChangeListener(this);

            addIDOnlyComponent(coreStatusField);
            addViewOnlyComponent(coreStatusField);

            JPanel cPanel = new JPanel(new GridBagLayout());

            GridBagConstraints gc = new GridBagConstraints();
            gc.insets = new Insets(0, 3, 0, 2);
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.weightx = 0.3;
            gc.gridx = 0;
            gc.gridy = 0;
            cPanel.add(coreStatusField, gc);
            gc.weightx = 0.7;
            gc.gridx++;
            cPanel.add(coreStatusLabel, gc);

            InputPanel qbPanel = new InputPanel();
            qbPanel.add("Strategic Pricing Core Status Selection", cPanel);
            qbPanel.add(createQtyBreakPanel());

            // The integer passed with each tab is the character code of its mnemonic letter.
            tabs.addTab("Quantity Breaks", qbPanel, (int) 'Q');
        }
        else
        {
            tabs.addTab("Quantity Breaks", createQtyBreakPanel(), (int) 'Q');
        }

        tabs.addTab("Cost Override", createCostOverrideTable(), (int) 'C');
        tabs.addTab("Additional", createAdditionalPanel(), (int) 'A');

        tabs.addTab("Rebates", createRebateTable(), (int) 'R');

        tabs.addTab("Restrict Overrides", createRestrictPanel(), (int) 'O');
    }

    /**
     * Creating the MatrixRebateTab is also what assigns rebate_info, so this call must come before
     * any rebate loading or saving.
     */
    protected JPanel createRebateTable()
    {
        rebate_tab = new MatrixRebateTab(this);
        rebate_tab.setBorder(BorderFactory.createTitledBorder(""));

        addViewOnlyComponent(rebate_tab.getTable());
        addIDOnlyComponent(rebate_tab.getTable());

        return rebate_tab;
    }

    /**
     * restrictChanges is an inherited field. isChangeMade reads its data and clearAllFields
     * empties it.
     */
    protected JPanel createRestrictPanel()
    {
        restrictChanges = new RestrictPriceChanges(this);
        restrictChanges.addActionListener(this);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(restrictChanges, BorderLayout.CENTER);

        return panel;
    }

    /**
     * The Velocity Pricing item is handled in actionPerformed by matching its action command text,
     * so the label here and the string compared there must match.
     */
    public Component[] getExternalMenus()
    {
        EMenu[] menus = new EMenu[2];

        menus[0] = getFileMenu();

        menus[1] = new EMenu("Edit", 'E', this, this);
        menus[1].addSeparator();
        menus[1].addItem("Velocity Pricing", 'V', 0, false, true);

        return menus;
    }

    @Override
    protected void updateQBDefaultValues()
    {
        super.updateQBDefaultValues();

        // The text under the core status selector shows whether the matrix holds core status
        // overrides; it is refreshed every time the inherited quantity break defaults are updated.
        if ( matrix.hasCoreStatusDiscounts() )
        {
            coreStatusLabel.setText("Core status overrides exist on this matrix cell.");
        }
        else
        {
            coreStatusLabel.setText("");
        }
    }

    /**
     * Resets split quantity pricing to No (SPLIT_PRC 0) and clears the best price box, then writes
     * BEST_PRICE by way of setBestPriceCheckFlag, which gives 1 for a cleared box. The changed
     * flag is not set here.
     */
    public void resetStrategicFields()
    {
        split_qty_no.setSelected(true);
        matrix.setField(matrix.SPLIT_PRC, "0");
        best_price_check.setSelected(false);
        setBestPriceCheckFlag();
    }

    public void inputValueChanged(TableInputChangeEvent evt)
    {
        super.inputValueChanged(evt);
    }

    /**
     * The stored value is 0 when the box is selected and 1 when it is not; displayBestPriceChecks
     * reads this field back through the box's setValue.
     */
    protected void setBestPriceCheckFlag()
    {
        String value = "1";
        if ( best_price_check.isSelected() )
        {
            value = "0";
        }

        matrix.setField(matrix.BEST_PRICE, value);
    }

    /**
     * Stores 1 when the disable box is selected and 0 when it is not.
     */
    protected void setDisableSPAFlag()
    {
        String value = "0";
        if ( disableSPA.isSelected() )
        {
            value = "1";
        }

        matrix.setField(matrix.DISABLED_SPA, value);
    }

    /**
     * Validate that the matrix is valid. This is a callback method to the parent class. Note:
     * Validation will only be performed if the SPRC level is above Silver.
     */
    @Override
    protected void validateMatrix()
    {
        if ( sprcDataLevel.compareTo(SprcDataLevel.SILVER) <= 0 )
        {
            return;
        }

        // Validate the record. Remember the 1-based index offset on the basis and formula fields.

        int cs_pos = 0;
        String cs_display = "Default";

        switch ( init_core_status )
        {
            case CORE_A:
                cs_pos = 1;
                cs_display = "Core A";
                break;

            case CORE_B:
                cs_pos = 2;
                cs_display = "Core B";
                break;

            case NONCORE_C:
                cs_pos = 3;
                cs_display = "Non Core C";
                break;

            case NONCORE_D:
                cs_pos = 4;
                cs_display = "Non Core D";
                break;

            // A Default core status needs no check, so the method returns without touching the
            // matrix display.
            case DEFAULT:
            default:
                return;
        }

        if ( (matrix.getField(Matrix.CORE_STATUS_BASIS).toString(1, cs_pos).isEmpty()) &&
             (matrix.getField(Matrix.CORE_STATUS_FORMULA).toString(1, cs_pos).isEmpty()) )
        {
            coreStatusField.setValue("Default", "Default", false);

            matrix.setCoreStatusDisplay("Default");
        }
        else
        {
            matrix.setCoreStatusDisplay(cs_display);
        }
    }

    /**
     * A core status change only switches which status the quantity break table shows. It returns
     * before the inherited handler runs and before the changed flag is set, so it does not count
     * as an edit.
     */
    public void inputValueChanged(InputChangeEvent evt)
    {
        if ( evt.getSource().equals(coreStatusField) )
        {
            matrix.setCoreStatusDisplay(coreStatusField.getDisplayString());
            redisplayQuantityBreakTable();
            return;
        }

        // For every other source the inherited handler runs first. The field is then written from
        // the event's new ID, and changed is set to true even when the source matches none of the
        // branches below.
        super.inputValueChanged(evt);

        if ( evt.getSource().equals(best_price_check) )
        {
            setBestPriceCheckFlag();
        }
        else if ( evt.getSource().equals(disableSPA) )
        {
            setDisableSPAFlag();
        }
        else if ( evt.getSource().equals(exclude_items) )
        {
            matrix.setField(matrix.EXLC_DEMAND_CALC, evt.getNewID());
        }
        else if ( evt.getSource().equals(commision_plan_inp) )
        {
            matrix.setField(matrix.COMM_PLAN, evt.getNewID());
        }
        else if ( evt.getSource().equals(promo_code_inp) )
        {
            matrix.setField(matrix.PROMO_CODE, evt.getNewID());
        }
        else if ( evt.getSource().equals(enable_rounding) )
        {
            matrix.setField(matrix.ENABLE_ROUND_RULES, evt.getNewID());
        }
        changed = true;
    }

    /**
     * The inherited handler always runs first. After it, each radio button writes its own value:
     * best cost writes All, No or Yes, and split quantity writes 2 for Extendable, 1 for Yes and 0
     * for No.
     */
    public void actionPerformed(ActionEvent evt)
    {
        super.actionPerformed(evt);

        if ( evt.getSource().equals(best_cost_all) )
        {
            matrix.setField(matrix.BEST_COST, "All");
            changed = true;

        }
        else if ( evt.getSource().equals(best_cost_no) )
        {
            matrix.setField(matrix.BEST_COST, "No");
            changed = true;

        }
        else if ( evt.getSource().equals(best_cost_yes) )
        {
            matrix.setField(matrix.BEST_COST, "Yes");
            changed = true;

        }
        else if ( evt.getSource().equals(split_qty_extendable) )
        {
            // Yes and Extendable are refused while the inherited isStrategicBasis check holds. In
            // that case the No button is selected on screen and the method returns before
            // SPLIT_PRC or the changed flag is touched.
            if ( isStrategicBasis() && split_qty_extendable.isSelected() )
            {
                EclipseOptionPane.showErrorMessage("splitqtyerror", this,
                                                   "Split Quantity Pricing not allowed for Strategic Pricing!");
                split_qty_no.setSelected(true);
                return;

            }

            matrix.setField(matrix.SPLIT_PRC, "2");
            changed = true;

        }
        else if ( evt.getSource().equals(split_qty_yes) )
        {
            if ( isStrategicBasis() && split_qty_yes.isSelected() )
            {
                EclipseOptionPane.showErrorMessage("splitqtyerror", this,
                                                   "Split Quantity Pricing not allowed for Strategic Pricing!");
                split_qty_no.setSelected(true);
                return;

            }

            matrix.setField(matrix.SPLIT_PRC, "1");
            changed = true;

        }
        else if ( evt.getSource().equals(split_qty_no) )
        {
            matrix.setField(matrix.SPLIT_PRC, "0");
            changed = true;

        }
        else if ( evt.getActionCommand().equals("Velocity Pricing") )
        {
            showVelocity();
        }
    }

    /**
     * Opens a velocity editor. If ALT_RANK_NOS is true, the alternate editor opens directly, using
     * the first tilde-delimited part of that field as its mode; otherwise the user picks one of
     * four menu options. A dialog result of OK marks the screen as changed.
     */
    protected void showVelocity()
    {
        if ( matrix.getField(matrix.ALT_RANK_NOS).toBoolean() )
        {
            String mode = Tools.field(matrix.getField(matrix.ALT_RANK_NOS), "~", 1);
            String s = EclipseWindowController.showDialog(this, new MatrixAlternateVelocity(matrix,
                                                                                            mode,
                                                                                            isViewOnly()),
                                                          true);

            if ( s.equals("OK") )
            {
                changed = true;
            }
        }
        else
        {
            EDynArray disps = new EDynArray();
            disps.set(1, 1, "        Customer Additional       ");
            disps.set(1, 2, "        Customer Alternate        ");
            disps.set(1, 3, "        Product  Additional       ");
            disps.set(1, 4, "        Product  Alternate        ");

            // The padded labels serve as both IDs and display text, so the selected ID is looked
            // up again in disps to find its position, from 1 to 4.
            MenuTableDialog dialog = new MenuTableDialog(this, disps, disps);
            dialog.setTitle("Velocity Pricing");
            dialog.showDialog();

            String opt = dialog.getSelectedID();
            if ( opt.equals("") )
            {
                // A cancelled menu or a position outside 1 to 4 returns early, which also skips
                // the velocity label refresh at the end of the method.
                return;

            }
            int pos = Tools.locate(opt, disps, 1, 0);
            if ( (pos < 1) || (pos > 4) )
            {
                return;

            }
            // Even positions open the alternate editor and odd positions open the standard one;
            // positions 1 and 2 use mode C and positions 3 and 4 use mode P. For example, Product
            // Alternate is position 4, which opens MatrixAlternateVelocity in mode P.
            if ( (pos == 2) || (pos == 4) )
            {
                String mode = "C";
                if ( pos == 4 )
                {
                    mode = "P";

                }
                MatrixAlternateVelocity mxv = new MatrixAlternateVelocity(matrix, mode, isViewOnly());
                String s = EclipseWindowController.showDialog(this, mxv, true);
                if ( s.equals("OK") )
                {
                    changed = true;

                }
            }
            else if ( (pos == 1) || (pos == 3) )
            {
                String mode = "C";
                if ( pos == 3 )
                {
                    mode = "P";

                }
                MatrixVelocity mv = new MatrixVelocity(matrix, mode, isViewOnly());
                String s = EclipseWindowController.showDialog(this, mv, true);
                if ( s.equals("OK") )
                {
                    changed = true;

                }
            }
        }

        // Refreshed after every editor closes, whatever the result, so the label follows the
        // matrix's current velocity settings.
        vel_prc_label.setVisible(hasVelocityPricing(matrix));
    }

    /**
     * data holds three parts: 1 is best cost, where any value other than All or Yes selects No; 2
     * is the best price check value; 3 is the split setting, where 2 selects Extendable, 1 selects
     * Yes and anything else selects No.
     */
    protected void displayBestPriceChecks(EDynArray data)
    {

        if ( data.toString(1).equals("All") )
        {
            best_cost_all.setSelected(true);
        }
        else if ( data.toString(1).equals("Yes") )
        {
            best_cost_yes.setSelected(true);
        }
        else
        {
            best_cost_no.setSelected(true);

        }
        best_price_check.setValue(data.toString(2));

        if ( data.toString(3).equals("2") )
        {
            split_qty_extendable.setSelected(true);
        }
        else if ( data.toString(3).equals("1") )
        {
            split_qty_yes.setSelected(true);
        }
        else
        {
            // 0 is no and anything else not recognized.
            split_qty_no.setSelected(true);

        }

        // Matrix types O, D and C always lock the split quantity buttons, and view-only mode locks
        // them for every type.
        String type = matrix.getField(Matrix.MATRIX_TYPE).toString();
        boolean disabled = type.equals("O") || type.equals("D") || type.equals("C");

        split_qty_yes.setEnabled(!disabled && !view_only);
        split_qty_no.setEnabled(!disabled && !view_only);
        split_qty_extendable.setEnabled(!disabled && !view_only);
    }

    protected void displayDisableSPA(boolean selected)
    {
        disableSPA.setSelected(selected);
    }

    /**
     * Compares the restriction panel data with the matrix's RESTRIC_PRICE and AUTHS fields. On any
     * difference it may offer to enable a control setting, then copies the panel data into the
     * matrix. The result also covers the changed flag, the cost override table and the rebate tab,
     * and the rebate tab's own check saves its data as well.
     */
    public boolean isChangeMade()
    {
        boolean restriction_changed = false;
        EDynArray auth_data = new EDynArray("");

        auth_data = restrictChanges.getData();

        EDynArray ovrd = auth_data.get(1);
        EDynArray auths = auth_data.get(2);

        if ( (matrix != null) &&
             ((!ovrd.equals(matrix.getField(Matrix.RESTRIC_PRICE))) ||
              (!auths.equals(matrix.getField(Matrix.AUTHS)))) )
        {
            // Warn user that demand calculations are not being done based on this setting if not turned on.
            if ( !auth_data.get(1).equals("") )
            {
                EDynArray ctrl_enable = Tools.readControlRecord("DEMAND.EXCL.MATRIX");

                // A missing control record is treated as an empty one, so toBoolean below reads it
                // as not enabled and the prompt is shown.
                if ( ctrl_enable == null )
                {
                    ctrl_enable = new EDynArray();
                }

                if ( !ctrl_enable.toBoolean() )
                {
                    String mess = "Exclusions of Matrix Cells from Demand Calculations is not Enabled." +
                                  "\u00feDo you want to enable it?";

                    int op = EclipseOptionPane
                            .showConfirmDialog("123", this, mess, getTitle(),
                                               EclipseOptionPane.YES_NO_OPTION);

                    if ( op == EclipseOptionPane.YES_OPTION )
                    {
                        // Accepting the prompt writes the control record straight away, before the
                        // matrix itself is saved.
                        Tools.writeRecord("CONTROL", "DEMAND.EXCL.MATRIX", "1");
                    }
                }

            }

            matrix.setField(matrix.RESTRIC_PRICE, auth_data.get(1));
            matrix.setField(matrix.AUTHS, auth_data.get(2));
            restriction_changed = true;

        }

        // rebate_tab.isChangeMade is reached only when the earlier terms are false, so whether the
        // rebate tab saves during this call depends on those terms.
        return changed || cost_ovrd_table.isChanged() ||
               rebate_tab.isChangeMade() ||
               restriction_changed;
    }

    /**
     * Resets only the controls this class adds; the core status goes back to Default and the
     * override note is cleared. The split quantity and best cost buttons are not reset here.
     */
    public void clearAllFields()
    {
        super.clearAllFields();
        best_price_check.setValue("");
        disableSPA.setValue("");
        enable_rounding.setValue("");
        exclude_items.setValue("");

        coreStatusField.setValue("Default");
        coreStatusLabel.setText("");

        rebate_tab.clear();
        restrictChanges.clear();
    }

    /**
     * Rebates tab that holds the outer screen's rebate_info table. It loads from the matrix when
     * shown and saves back when the user leaves the tab, when the window closes, or when a change
     * check finds an edit.
     */
    public class MatrixRebateTab extends TabPanel
    {
        public MatrixRebateTab(ContentPane parent)
        {
            super(parent);

            rebate_info = new MatrixCellRebateInfo(parent);

            setLayout(new BorderLayout());
            add(rebate_info.getTable(), BorderLayout.CENTER);
        }

        public void displayInformation()
        {
            loadRebateInfo();
            rebate_info.requestFocus();
        }

        /**
         * Saving on every exit keeps the matrix REBATE_DATA field in step with the table, even
         * when nothing was edited.
         */
        public boolean isLeavingTabAllowed()
        {
            save();
            return true;
        }

        public boolean windowCloseAllowed()
        {
            save();
            return true;
        }

        public boolean isChangeMade()
        {
            boolean changed = rebate_info.wasChanged();

            if ( changed )
            {
                save();
            }

            return changed;
        }

        /**
         * Writes table row 0 into part 1 and row 1 into part 2 of entries 1 to 7, building a fresh
         * value that replaces the whole REBATE_DATA field.
         */
        protected void save()
        {
            EclipseTable table = rebate_info.getRebateTable();

            EDynArray data = new EDynArray();

            for (int i = 1; i <= 7; i++)
            {
                data.set(1, i, 1, table.getIDValueAt(0, i));
                data.set(1, i, 2, table.getIDValueAt(1, i));
            }

            matrix.setField(matrix.REBATE_DATA, data);
        }

        public EclipseTable getTable()
        {
            return rebate_info.getRebateTable();
        }

        /**
         * Empties every row from column 1 onward and leaves column 0 as it is; it writes only to
         * the table, not to the matrix.
         */
        public void clear()
        {
            for (int i = 0; i < getTable().getRowCount(); i++)
            {
                for (int j = 1; j < getTable().getColumnCount(); j++)
                {
                    getTable().setValueAtAbsolute("", i, j, false);
                }
            }
        }

    }

    /**
     * The binding uses WHEN_IN_FOCUSED_WINDOW, so Alt+B works wherever focus is in the window; it
     * opens Quantity Breaks and puts focus on cell (0, 1) of the break table.
     */
    private void addAltBAction()
    {
        ActionMap amap = getActionMap();
        InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        amap.put("altb-action", new EAction(this)
        {
            public void runAction(ActionEvent e)
            {
                tabs.setSelectedIndex(0);
                break_table.selectCellAt(0, 1);
                break_table.requestFocus();
            }
        });

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.ALT_MASK), "altb-action");
    }

    /**
     * Alt+Q does exactly what Alt+B does, under its own action key.
     */
    private void addAltQAction()
    {
        ActionMap amap = getActionMap();
        InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        amap.put("altq-action", new EAction(this)
        {
            public void runAction(ActionEvent e)
            {
                tabs.setSelectedIndex(0);
                break_table.selectCellAt(0, 1);
                break_table.requestFocus();
            }
        });

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_MASK), "altq-action");
    }

    /**
     * Index 1 is the Cost Override tab given the order in createTabbedPane.
     */
    private void addAltCAction()
    {
        ActionMap amap = getActionMap();
        InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        amap.put("altc-action", new EAction(this)
        {
            public void runAction(ActionEvent e)
            {
                tabs.setSelectedIndex(1);
            }
        });

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_MASK), "altc-action");
    }

    /**
     * Index 2 is the Additional tab.
     */
    private void addAltAAction()
    {
        ActionMap amap = getActionMap();
        InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        amap.put("alta-action", new EAction(this)
        {
            public void runAction(ActionEvent e)
            {
                tabs.setSelectedIndex(2);
            }
        });

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.ALT_MASK), "alta-action");
    }

    /**
     * Index 3 is the Rebates tab; inserting a tab before it in createTabbedPane would change which
     * tab this selects.
     */
    private void addAltRAction()
    {
        ActionMap amap = getActionMap();
        InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        amap.put("altr-action", new EAction(this)
        {
            public void runAction(ActionEvent e)
            {
                tabs.setSelectedIndex(3);
            }
        });

        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.ALT_MASK), "altr-action");
    }
}
