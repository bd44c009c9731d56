/*
 * Shows and edits the extra settings held on a vendor Entity record. initContent builds a Main tab
 * from the left, right and UET/date panels, and adds a Form Types tab when forms are enabled.
 * display copies entity fields into the inputs, and save writes them back, often into one position
 * of a field with several parts. Every input reports to inputValueChanged, which sets the shared
 * changed flag and keeps dependent fields in step; changesMade combines that flag with the forms
 * table. The host calls initContent and getExternalMenus before frameOpened, which loads the data
 * and applies view-only mode; both the Save menu item and the close prompt lead into save.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ComponentBorderPanel;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.PriorityColorInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.forms.EclipseFormsTypesTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * The screen is its own listener for menu actions and field changes, so all editing logic meets in
 * actionPerformed and inputValueChanged.
 */
public class VendorAdditionalInfo extends ContentPane implements ActionListener, InputChangeListener{

  /**
   * Only stores the vendor record and the mode. No widgets exist until initContent runs, so
   * display and save must not be called before it.
   */
  public VendorAdditionalInfo(Entity en, boolean vonly){
    entity = en;
    view_only = vonly;
  }

  public void initContent(){
    installUserDefinedRequiredAbility();

    setLayout(new BorderLayout());
    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();
    // The left panel takes 60% of spare width and the right panel 40%.
    gc.gridx = 0; gc.weightx = 0.6;
    gc.gridy = 0;
    // leftPanel must run before the useEclipseForms test below, because leftPanel is what reads
    // that setting.
    p.add(leftPanel(),gc);

    gc.gridx++; gc.weightx = 0.4;
    p.add(rightPanel(),gc);

    JPanel center = new JPanel(new BorderLayout());
    center.add(p,BorderLayout.CENTER);
    center.add(UETPanel(),BorderLayout.SOUTH);

    tabs = new EclipseTabbedPane(SwingConstants.TOP);
    tabs.addTab("Main",center,'M');
    
    // With forms enabled the Form Types table takes the place of the Tiff/PDF field that leftPanel
    // would otherwise build, and its changes count through changesMade.
    if (useEclipseForms){
      formsTypes = new EclipseFormsTypesTable(this,entity);
      formsTypes.setMode("P");
      tabs.addTab("Form Types",formsTypes.getTablePanel(),'T');
    }
    
    add(tabs,BorderLayout.NORTH);
    
    add(createStatusBar(view_only),BorderLayout.SOUTH);
  }

  public String getTitle(){
    return "Additional Vendor Information - "+entity.getField(Entity.NAME).toString();
  }

  public boolean hasExternalMenus(){
    return true;
  }

  /**
   * Builds a fresh menu on each call and keeps it in menus. frameOpened reads item 0 of menus[0]
   * (Save), so this must be called before the frame opens.
   */
  public Component[] getExternalMenus(){
    menus = new EMenu[1];
    menus[0] = new EMenu("File",'F');
    menus[0].addItem("Save",'s',0,this);
    menus[0].addItem("Exit",'x',0,this);

    return menus;
  }

  private JPanel leftPanel(){
    useEclipseForms = Tools.isEclipseFormsEnabled();
    freight_days = new InputField("freight_days",null,3,true);
    addViewOnlyComponent(freight_days);
    freight_days.addInputChangeListener(this);
    
    status_ovrd = new InputField("status_ovrd",null,38,true);
    addViewOnlyComponent(status_ovrd);
    status_ovrd.setPreferredWidth(18);
    status_ovrd.addInputChangeListener(this);
    
    gl_account = new InputField("gl_account",new Validation("S:VERF.GL.ID",""),38,true);
    addViewOnlyComponent(gl_account);
    gl_account.addInputChangeListener(this);

    // The three lists are parallel: entry n of each describes the same code, so Y pairs with Yes
    // Print. Commas become character 253 to separate entries, and in the third list the dash
    // becomes character 252 to split each code from its label.
    String s1 = "Y,N,F,A,H,E";
    String s2 = "Yes Print,No Print,Fax,Email,Hold For Printing,EDI";
    String s3 = "Y-Yes Print,N-No Print,F-Fax,A-Email,H-Hold For Printing,E-EDI";

    print_status = new InputField("print_status",
      new DataValidation(new EDynArray(s1.replace(',',(char)253)),
                         new EDynArray(s2.replace(',',(char)253)),
                         new EDynArray(s3.replace('-',(char)252).replace(',',(char)253))),38,true);
    print_status.addInputChangeListener(this);
    addViewOnlyComponent(print_status);
    
    EDynArray timez = Tools.readControlRecord("VALID.TIME.ZONES");
    
    if (timez == null)
      timez = new EDynArray(" ");

    // Both validation lists take part 1 of the control record, so each zone code is also its own
    // label. With no record the only entry is a single space.
    time_zone = new InputField("time_zone",new DataValidation(timez.get(1),timez.get(1)),20,true);
    addViewOnlyComponent(time_zone);
    time_zone.addInputChangeListener(this);
    
    proc_priority = new PriorityColorInput();
    addViewOnlyComponent(proc_priority);
    proc_priority.addInputChangeListener(this);
    
    freight_gl = new InputField("freight_gl",new Validation("S:VERF.GL.ID","TGENLED;X;3;3"),-1,true);
    addViewOnlyComponent(freight_gl);
    freight_gl.addInputChangeListener(this);
    
    EDynArray asl_list = Tools.readControlRecord("VALID.VENDOR.ASL.TYPES");
    
    if (asl_list == null)
      asl_list = new EDynArray();

    // Each ASL type i takes its code from part 1 and its text from part 3 of the control record,
    // giving three parallel lists. For example, code A with text Annual becomes "A - Annual" for
    // display and A, character 252, Annual for the table. A missing or empty record yields empty
    // lists.
    int ct = asl_list.dcount(1);
    EDynArray asl_ids = new EDynArray();
    EDynArray asl_disp = new EDynArray();
    EDynArray asl_tbl = new EDynArray();

    for (int i=1;i<=ct;i++){
      asl_ids.set(1,i,asl_list.get(1,i));
      asl_disp.set(1,i,asl_list.toString(1,i)+" - "+asl_list.get(3,i));
      asl_tbl.set(1,i,asl_list.toString(1,i)+(char)252+asl_list.toString(3,i));
    }
    DataValidation asl_val = new DataValidation(asl_ids,asl_disp,asl_tbl);
    
    asl_type = new InputField("asl_type",asl_val,-1,true);
    addViewOnlyComponent(asl_type);
    asl_type.addInputChangeListener(this);
    
    // These two amounts are not registered as view-only components; setTargetField enables or
    // disables them from the chosen type and view_only.
    target = new NumberInput("target");
    target.addInputChangeListener(this);
    vendor_target = new NumberInput("vendor_target");
    vendor_target.addInputChangeListener(this);
    
    // Target types pair by position: $ Dollars, # Weight, P Pieces, L Load Factor. One validation
    // object is shared by both target type fields.
    String tdisp_str = "$"+(char)252+"Dollars"+(char)253+"#"+(char)252+"Weight";
    tdisp_str += (char)253+"P"+(char)252+"Pieces"+(char)253+"L"+(char)252+"Load Factor";
    String tids_str = "$"+(char)253+"#"+(char)253+"P"+(char)253+"L";
    String field_disp = "Dollars"+(char)253+"Weight"+(char)253+"Pieces"+(char)253+"Load Factor";
    DataValidation dv = new DataValidation(new EDynArray(tids_str),new EDynArray(field_disp),new EDynArray(tdisp_str));
    target_type = new InputField("target_type",dv,-1,true);
    addViewOnlyComponent(target_type);
    target_type.addInputChangeListener(this);
    vendor_target_type = new InputField("vendor_target_type",dv,-1,true);
    addViewOnlyComponent(vendor_target_type);
    vendor_target_type.addInputChangeListener(this);
    
    email_po = new InputField("email_po",new Validation("PRINT.STYLES", ""),20,true);
    addViewOnlyComponent(email_po);
    email_po.addInputChangeListener(this);
    
    email_direct_po = new InputField("email_direct_po",new Validation("PRINT.STYLES", ""),20,true);
    addViewOnlyComponent(email_direct_po);
    email_direct_po.addInputChangeListener(this);
    
    // The Tiff/PDF choice exists only without forms. Stored codes are 1 to 4 or Disable, and
    // display maps a stored number back to its label by position.
    if (! useEclipseForms){
      tiffListSave = new EDynArray() ;
      tiffListSave.set(1,1,"1");
      tiffListSave.set(1,2,"2");
      tiffListSave.set(1,3,"3");
      tiffListSave.set(1,4,"4");
      tiffListSave.set(1,5,"Disable");
  
      tiffListDisp = new EDynArray() ;
      tiffListDisp.set(1,1,"Tiff of Print Form");
      tiffListDisp.set(1,2,"Tiff of Fax Form");
      tiffListDisp.set(1,3,"PDF of Print Form");
      tiffListDisp.set(1,4,"PDF of Fax Form");
      tiffListDisp.set(1,5,"Disable Tiff/PDF Output");
  
      tiffInput = new InputField("tiffInput", new DataValidation(tiffListSave,tiffListDisp,tiffListDisp), 24, true);
      tiffInput.setPreferredWidth(15);
      addViewOnlyComponent(tiffInput);
      tiffInput.addInputChangeListener(this);
    }
    manf_ucc = new InputField("manf_ucc",null,6,true);
    addViewOnlyComponent(manf_ucc);
    manf_ucc.addInputChangeListener(this);
    
    // Read-only: display sets it from the record, and nothing here enables it.
    tpcxRationalized = new EclipseCheckBox("TPCX_RATIONALIZED", "TPCx Rationalized");
    tpcxRationalized.setEnabled(false);
    
    freightAmtByPo = new EclipseCheckBox("FreightAmtByPO", "Exclude POs Freight In Discount For Payables");
    freightAmtByPo.setEnabled(true);
    addViewOnlyComponent(freightAmtByPo);
    freightAmtByPo.addInputChangeListener(this);
    
    // Labels go in column 0 and fields in columns 1 to 3 (gridwidth 3) for rows 0 to 7. Rows 8 and
    // 9 split into a type, a Target label and an amount across columns 1, 2 and 3.
    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();
    
    gc.gridy = 0; gc.weightx = .1;

    p.add(Tools.createLabel("Initial Status Override", 'I',status_ovrd),gc);

    gc.gridy++;
    p.add(new JLabel("Override G/L Account Number"),gc);
    gc.gridy++;
    p.add(new JLabel("Print Status Override"),gc);
    gc.gridy++;
    p.add(new JLabel("Time Zone"),gc);
    gc.gridy++;
    p.add(new JLabel("Procurement Priority"),gc);
    gc.gridy++;
    p.add(new JLabel("Freight Days"),gc);
    gc.gridy++;
    p.add(new JLabel("Freight G/L Override"),gc);
    gc.gridy++;
    p.add(new JLabel("ASL Vendor Type"),gc);


    gc.gridx++; gc.gridwidth = 3; gc.weightx = .9;
    gc.gridy = 0;
    p.add(status_ovrd,gc);

    gc.gridy++;
    p.add(gl_account,gc);
    gc.gridy++;
    p.add(print_status,gc);
    gc.gridy++;
    p.add(time_zone,gc);
    gc.gridy++;
    p.add(proc_priority,gc);
    gc.gridy++;
    p.add(freight_days,gc);
    gc.gridy++;
    p.add(freight_gl,gc);
    gc.gridy++;
    p.add(asl_type,gc);
    
    gc.gridx = 0; gc.gridy++; gc.weightx = 0;
    p.add(new JLabel("Vendor Minimum"),gc);
    gc.gridx++; gc.weightx = 0.6;
    gc.gridwidth = 1;
    p.add(target_type,gc);
    gc.gridx++; gc.weightx = 0;
    p.add(new JLabel("Target"),gc);
    gc.gridx++; gc.weightx =  0.4;
    p.add(target,gc);
    gc.gridx = 0; gc.gridy++; gc.weightx = 0;
    p.add(new JLabel("Vendor Prepaid Freight Amount"),gc);
    gc.gridx++; gc.weightx = 0.6;
    gc.gridwidth = 1;
    p.add(vendor_target_type,gc);
    gc.gridx++; gc.weightx = 0;
    p.add(new JLabel("Target"),gc);
    gc.gridx++; gc.weightx = 0.4;
    p.add(vendor_target,gc);

    // From row 10 the labels run down column 0 with single width. The two checkboxes are added
    // here too, so they sit in column 0.
    gc.gridy++; gc.gridwidth = 1; gc.weightx = 0; gc.gridx = 0;
    p.add(new JLabel("E-mail Print Style Override for P/O"),gc);
    
    gc.gridy++;
    p.add(new JLabel("E-mail Print Style Override for Direct P/O"),gc);

    if (! useEclipseForms){
      gc.gridy++;
      p.add(new JLabel("Tiff/PDF Options"),gc);
    }
    
    gc.gridy++;
    p.add(new JLabel("Manufacture Uniform Code Council (UCC)"),gc);
    
    gc.gridy++;
    p.add(tpcxRationalized,gc);
    
    gc.gridy++;
    p.add(freightAmtByPo,gc);
    
    // Rewinds to the first e-mail label row so the fields line up with their labels. Without forms
    // the labels fill rows 10 to 15, so 15 minus 5 gives 10; with forms there is no Tiff row, so
    // 14 minus 4 gives 10. Adding or removing a label row above means changing this offset too.
    if (! useEclipseForms)
      gc.gridy -= 5;
    else
      gc.gridy -= 4;
    
    // gridx was reset to 0 for the labels, so this puts the fields in column 1, spanning three
    // columns.
    gc.gridx++; gc.gridwidth = 3; gc.weightx = 1;
    p.add(email_po,gc);
    gc.gridy++;
    p.add(email_direct_po,gc);
    
    if (! useEclipseForms){
      gc.gridy++;
      p.add(tiffInput,gc);
    }
    gc.gridy++;
    p.add(manf_ucc,gc);
    p.setBorder(BorderFactory.createTitledBorder(""));
    return p;
  }
  
  /**
   * Returns the label for a stored print status code, matching the lists built in leftPanel, so
   * display can show text without a lookup. Any other code, including empty, shows as blank.
   */
  private String getPrintStatus(Object o){
    String s = o.toString();
    if (s.equals("Y"))
     return "Yes Print";
    if (s.equals("N"))
      return "No Print";
    if (s.equals("F"))
      return "Fax";
    if (s.equals("A"))
      return "Email";
    if (s.equals("H"))
      return "Hold For Printing";
    if (s.equals("E"))
      return "EDI";
    return "";
  }
  
  /**
   * Builds the bottom strip in two equal halves: received dates on the left and UET day limits on
   * the right.
   */
  private JPanel UETPanel(){
    uet_early_days = new NumberInput("uet_early_days",0,true);
    uet_early_days.addInputChangeListener(this);
    
    uet_late_days = new NumberInput("uet_late_days",0,true);
    uet_late_days.addInputChangeListener(this);
    
    uet_early_days.setPreferredWidth(6);
    uet_late_days.setPreferredWidth(6);

    InputPanel p = new InputPanel();
    // The day fields follow view-only mode here; display also disables them when the user lacks
    // UET.MAINT.
    addViewOnlyComponent(uet_early_days);
    addViewOnlyComponent(uet_late_days);
    
    p.add("UET Early Days Allowed",uet_early_days);
    p.add("UET Late Days Allowed",uet_late_days);
    p.setBorder(BorderFactory.createTitledBorder("UET"));
    
    JPanel dp = createDatePanel();
    
    JPanel result = new JPanel(new GridLayout(1,2));
    result.add(dp);
    result.add(p);
    
    return result;

  }

  /**
   * Stacks the box panel above the tax section. createBoxPanel is what creates con_inv,
   * allow_variance, variance_amt and the other fields that display and save read.
   */
  private JPanel rightPanel(){
    tax_id = new InputField("tax_id",null,20,true);
    addViewOnlyComponent(tax_id);
    tax_id.addInputChangeListener(this);

    tax_cap_override = new EclipseCheckBox("tax_cap_override","Disallow Tax Capitalization");
    addViewOnlyComponent(tax_cap_override);
    tax_cap_override.addInputChangeListener(this);

    JPanel p = createBoxPanel();
    
    p.setBorder(BorderFactory.createTitledBorder(""));

    InputPanel p1 = new InputPanel();
    p1.add("Vendor 1099 Tax ID",tax_id);
    p1.add(tax_cap_override);
    p1.setBorder(BorderFactory.createTitledBorder("Tax Information"));

    JPanel p2 = new JPanel(new BorderLayout(5,5));
    p2.add(p,BorderLayout.NORTH);
    p2.add(p1,BorderLayout.CENTER);

    return p2;
  }

  /**
   * The vendor ID label takes the spare width. The red marker is added even in edit mode, with
   * empty text.
   */
  protected EclipseStatusBar createStatusBar(boolean view_only){
    EclipseStatusBar status_bar = new EclipseStatusBar();
    JLabel vonly_label = new JLabel("");
    vonly_label.setForeground(Color.red);
    if (view_only)
      vonly_label.setText("View Only");

    JLabel en_id = new JLabel("");
    if (entity != null)
      en_id.setText("Vendor : "+entity.getID());

    status_bar.add("",en_id,20,1.0);
    status_bar.add("",vonly_label,10);
    return status_bar;
  }

  /**
   * Handles the File menu. Save runs only when something changed and the required-field rules
   * pass. If save refused because the variance amount is missing, the flags and ret_val are left
   * alone, so the screen still counts as edited.
   */
  public void actionPerformed(ActionEvent e){
    // Actions from these checkboxes also mark the screen as edited.
    if (e.getSource().equals(con_inv) || e.getSource().equals(ex_index) || e.getSource().equals(ap_invoice) || e.getSource().equals(freightAmtByPo)){
      changed = true;
    }
    String cmd = e.getActionCommand();
    if (cmd.equals("Save") && changesMade() && checkRequiredFieldsByRule()){
      save();
      // save returns early on this same condition, so repeating the test here is how this method
      // knows nothing was written.
      if (!allow_variance.getID().equals("N") && variance_amt.getID().equals(""))
        return;
      changed = false;
      if (useEclipseForms){
        formsTypes.clearChangesFlag();
      }
      // Lets getReturnValue report a save even after the change flags are cleared.
      ret_val = "save";
    }
    if (cmd.equals("Exit"))
      closeWindow();
  }

  /**
   * Every field change marks the screen as edited; after that, some fields drive others.
   */
  public void inputValueChanged( InputChangeEvent e ){
    changed = true;
    if (e.getSource().equals(con_inv)){
      if (Tools.uniBoolean(e.getNewID())){
        consign_transfer.setEnabled(!view_only);
      }else{
        consign_transfer.setValue("");
        consign_transfer.setEnabled(false);
      }
    }else if (e.getSource().equals(target_type))
      setTargetField(false,e.getNewID(),"");
    else if (e.getSource().equals(vendor_target_type))
      setTargetField(true,e.getNewID(),"");
    else if (e.getSource().equals(allow_variance))
      setVarianceField(e.getNewID(),"");
  }

  /**
   * Sets the variance type and amount together. The code first goes through Tools.uniBoolean, and
   * only when that returns true is it matched against N, D and P. D gives 2 decimals and P gives
   * 1, each enabled unless view-only. Every other path shows None with the amount cleared and
   * disabled.
   */
  private void setVarianceField(String remote32, String var_amt){
    if (Tools.uniBoolean(remote32)){
      // None disables the amount but keeps any text it holds.
      if (remote32.equals("N")){
        allow_variance.setValue("N","None");
        variance_amt.setEnabled(false);
      }else if (remote32.equals("D")){
        allow_variance.setValue("D","Dollar Amount");
        variance_amt.setEnabled(!view_only);
        variance_amt.setMRAndDecimalPlaces(2);
        variance_amt.setValue(var_amt);
      }else if (remote32.equals("P")){
        allow_variance.setValue("P","Percentage");
        variance_amt.setMRAndDecimalPlaces(1);
        variance_amt.setValue(var_amt);
        variance_amt.setEnabled(!view_only);
      }else{
        allow_variance.setValue("N","None");
        variance_amt.setEnabled(false);
        variance_amt.setValue("");
      }
    }else{
      allow_variance.setValue("N","None");
      variance_amt.setEnabled(false);
      variance_amt.setValue("");
    }
  }

  /**
   * Shared by both target rows: is_vendor_target picks the prepaid freight pair, otherwise the
   * vendor minimum pair. The type sets the amount's decimal places: dollars 2, load factor 4,
   * pieces 0, and weight takes its count from Common.getField(51) through Tools.uniInt. For
   * example, type L with level 1.5 shows Load Factor and a 4-decimal amount. An unknown or empty
   * type clears and disables the amount, overriding the enable done first.
   */
  private void setTargetField(boolean is_vendor_target,String po_target_type, String target_level){
    NumberInput ref_target;
    InputField ref_target_type;
    if (is_vendor_target){
      ref_target = vendor_target;
      ref_target_type = vendor_target_type;
    }
    else{
      ref_target = target;
      ref_target_type = target_type;
    }
    int prd_weight = Tools.uniInt(Common.getField(51));
    ref_target.setEnabled(!view_only);
    if (po_target_type.equals("$")){
      ref_target_type.setValue("$","Dollars");
      ref_target.setMRAndDecimalPlaces(2);
      ref_target.setValue(target_level);
    }else if (po_target_type.equals("#")){
      ref_target_type.setValue("#","Weight");
      ref_target.setMRAndDecimalPlaces(prd_weight);
      ref_target.setValue(target_level);
    }else if (po_target_type.equals("L")){
      ref_target_type.setValue("L","Load Factor");
      ref_target.setMRAndDecimalPlaces(4);
      ref_target.setValue(target_level);
    }else if (po_target_type.equals("P")){
      ref_target_type.setValue("P","Pieces");
      ref_target.setMRAndDecimalPlaces(0);
      ref_target.setValue(target_level);
    }else{
      ref_target.setValue("");
      ref_target.setEnabled(false);
    }


  }

  /**
   * Copies the record into every input, so initContent must already have built all the panels.
   * frameOpened calls this before status validation and view-only mode are applied.
   */
  public void display(){
    // Procurement priority is used only when part 1,6 of the entity type reads as true. Otherwise
    // the field is disabled, and save skips it under the same test.
    boolean is_sf = Tools.uniBoolean(entity.getField(Entity.ENTITY_TYPE).get(1,6));
    if (is_sf){
      // save stores the display string and ID joined by character 253; here both are read back
      // from positions 1 and 2 after raise(1). An empty value is treated as 0.
      String pri = entity.getField(Entity.SOLAR_PROCURE_PRI).toString();
      if (pri.equals(""))
        pri = "0";
      proc_priority.setDisplayString(new EDynArray(pri).raise(1).toString(1));
      proc_priority.setID(new EDynArray(pri).raise(1).toString(2));
    }else{
      proc_priority.setEnabled(false);
    }

    // The freight G/L description comes from part 3 of the GENLED record. When the ID is empty or
    // the read gives nothing, the ID itself is shown.
    String frt_gl = entity.getField(Entity.VEN_GL_FRT_OVRD).toString();
    String gl_desc = frt_gl;
    if (! frt_gl.equals("")){
      EDynArray e = Tools.readRecord("GENLED",frt_gl,3);
      if (e != null && ! e.equals("")){
        gl_desc = e.toString();
      }
    }

    String cxfer = "";
    if (entity.getField(Entity.CONSIGNMENT_XFER).toString().equals("I"))
      cxfer = "Consigned to Inventory";
    else if (entity.getField(Entity.CONSIGNMENT_XFER).toString().equals("C"))
      cxfer = "Consignment to Consigned";

    status_ovrd.setValue(entity.getField(Entity.INIT_STAT_OVRD).toString());
    
    String gl_acc = entity.getField(Entity.UBAP_OVRD).toString();
    // Same fallback as the freight G/L: the account ID is shown when GENLED gives no text.
    EDynArray desc = Tools.readRecord("GENLED",gl_acc,3);
    if (desc == null || desc.equals(""))
      desc = new EDynArray(gl_acc);
    
    gl_account.setValue(gl_acc,desc.toString());
    
    print_status.setValue(entity.getField(Entity.PRINT_STATUS_OVRD).toString(),getPrintStatus(entity.getField(Entity.PRINT_STATUS_OVRD)));

    tax_id.setValue(entity.getField(Entity.ID_1099).toString());
    tax_cap_override.setValue(entity.getField(Entity.TAX_CAP_OVERRIDE).toString());
    w9_form.setID(entity.getField(Entity.RECEIVED_W9).toString());
    cert_ins.setID(entity.getField(Entity.REC_CERT_INS).toString());
    freight_days.setValue(entity.getField(Entity.FRGHT_DAYS).toString());
    cage_code.setValue(entity.getField(Entity.CAGE_CODE).toString());
    con_inv.setValue(entity.getField(Entity.CONSIGNMENT).toString()); //use getValue() method for checkboxes.
    // The transfer field is usable only when consignment is ticked, matching inputValueChanged.
    if(con_inv.isSelected())
      consign_transfer.setEnabled(!view_only);
    else
      consign_transfer.setEditable(false);
    consign_transfer.setValue(entity.getField(Entity.CONSIGNMENT_XFER).toString(),cxfer);
    ex_index.setValue(entity.getField(Entity.EXCL_FROM_INDEX).toString());
    ap_invoice.setValue(entity.getField(Entity.REBATE_AP_INVOICE).toString());
    apOpenOrders.setValue(entity.getField(Entity.AP_LOAD_OPEN_ORDERS).toString());
    time_zone.setValue(entity.getField(Entity.TIMEZONE).toString());
    freight_gl.setValue(entity.getField(Entity.VEN_GL_FRT_OVRD).toString(),gl_desc);

    String po_target_type = entity.getField(Entity.PO_TARGET_TYPE).toString();
    String target_level = entity.getField(Entity.PO_TARGET_LEVEL).toString();
    setTargetField( false,po_target_type,target_level);

    String vendor_target_type = entity.getField(Entity.VENDOR_TARGET_TYPE).toString();
    String vendor_target_level = entity.getField(Entity.VENDOR_TARGET_LEVEL).toString();
    setTargetField( true,vendor_target_type,vendor_target_level);

    // Only the first value of PO_NUM_REQ is read, and an unlisted code leaves order_with as it
    // was.
    String ow = entity.getField(Entity.PO_NUM_REQ).toString(1,1);
    if (ow.equals("I"))
      order_with.setValue("I","Order ID");
    else if (ow.equals("W"))
      order_with.setValue("W","Order With");
    else if (ow.equals("B"))
      order_with.setValue("B","Both");
    else if (ow.equals("N"))
      order_with.setValue("N","None");

    no_order.setValue(entity.getField(Entity.CREDIT_INFO).toString(1,5)); //use getValue() method for checkboxes.

    asl_type.setValue(entity.getField(Entity.ASL_INFO).toString());

    // The variance type and amount live in subvalues 1 and 2 of position 1,32 of the remote data,
    // and save writes them back to the same place.
    String remote32 = entity.getField(Entity.REMOTE_DATA).toString(1,32,1);
    String var_amt = entity.getField(Entity.REMOTE_DATA).toString(1,32,2);
    setVarianceField(remote32,var_amt);
    // Without the UET.MAINT key the day fields stay blank and disabled. save writes them only when
    // both are enabled, so in that case the stored days are kept.
    if (!Authorization.checkKey("UET.MAINT")){
      uet_early_days.setEnabled(false);
      uet_late_days.setEnabled(false);
    } else {
      uet_early_days.setValue(entity.getField(Entity.UET_EARLY_DAYS).toString());
      uet_late_days.setValue(entity.getField(Entity.UET_LATE_DAYS).toString());
    }
    
    email_po.setValue(entity.getField(Entity.EMAIL_PSTYLE_PO).toString());
    
    email_direct_po.setValue(entity.getField(Entity.EMAIL_PSTYLE_DPO).toString());
    
    // Disable maps to label 5, and a numeric code picks the label at that position; for example, 3
    // shows PDF of Print Form. An empty value, or a number of zero or less, leaves the field
    // unset.
    if (! useEclipseForms){
      String m = entity.getField(Entity.TIFF_OVRD).toString();
      if (! m.equals("")){
        if (m.equals("Disable")){
          tiffInput.setValue(m, tiffListDisp.get(1,5).toString());
        }else{
          int tiffInit = Tools.uniInt(m);
          if (tiffInit > 0)
            tiffInput.setValue(m, tiffListDisp.get(1, tiffInit).toString());
        }
      }
    }
    
    manf_ucc.setValue(entity.getField(Entity.MANF_UCC).toString());
    
    // Only the first value of each flag field is read as a boolean.
    boolean tpcxRat = entity.getField(Entity.TPCX_RATIONALIZED).toBoolean(1,1);
    tpcxRationalized.setSelected(tpcxRat);
    
    boolean freightAmtPO = entity.getField(Entity.EXCLUDE_POS_FREIGHT).toBoolean(1,1);
    freightAmtByPo.setSelected(freightAmtPO);

  }

  /**
   * Writes every input back into the entity. The variance check comes first, so nothing, not even
   * the forms table, is written when a variance type other than None has no amount; callers
   * re-test the same condition to detect this.
   */
  public void save(){
    if (!allow_variance.getID().equals("N") && variance_amt.getID().equals("")){
      EclipseOptionPane.showErrorMessage("MaintEnt VdrAddlInfo 1",this,"You must enter a price variance value!");
      variance_amt.requestFocus();
      return;
    }
    
    if (useEclipseForms){
      formsTypes.saveTableData();
    }
    
    // Only the first character of the status override ID is kept.
    String s = status_ovrd.getID();
    if (! s.equals(""))
      s = s.substring(0,1);
    entity.setField(Entity.INIT_STAT_OVRD,s);
    boolean is_sf = Tools.uniBoolean(entity.getField(Entity.ENTITY_TYPE).get(1,6));
    // Uses the same joined format that display reads back.
    if (is_sf)
      entity.setField(Entity.SOLAR_PROCURE_PRI,proc_priority.getDisplayString() + (char)253 + proc_priority.getID());
    entity.setField(Entity.VEN_GL_FRT_OVRD,freight_gl.getID());
    entity.setField(Entity.CONSIGNMENT_XFER,consign_transfer.getID());
    entity.setField(Entity.UBAP_OVRD,gl_account.getID());
    entity.setField(Entity.PRINT_STATUS_OVRD,print_status.getID());
    entity.setField(Entity.EMAIL_PSTYLE_PO,email_po.getID());
    entity.setField(Entity.EMAIL_PSTYLE_DPO,email_direct_po.getID());
    if (! useEclipseForms)
      entity.setField(Entity.TIFF_OVRD,tiffInput.getID());
    entity.setField(Entity.ID_1099,tax_id.getID());
    entity.setField(Entity.TAX_CAP_OVERRIDE,tax_cap_override.getValue());
    entity.setField(Entity.RECEIVED_W9,w9_form.getID());
    entity.setField(Entity.REC_CERT_INS,cert_ins.getID());
    entity.setField(Entity.FRGHT_DAYS,freight_days.getID());
    entity.setField(Entity.CAGE_CODE,cage_code.getID());
    entity.setField(Entity.CONSIGNMENT,con_inv.getValue());

    // The transfer field holds label text, so this maps it back to a one-letter code, overwriting
    // the value written above. Matching ignores case, and any other text is stored as it is.
    if(consign_transfer.getID().equalsIgnoreCase("Consigned to Consigned")){
      entity.setField(Entity.CONSIGNMENT_XFER,"C");
    }
    else if(consign_transfer.getID().equalsIgnoreCase("Consigned to Inventory")){
      entity.setField(Entity.CONSIGNMENT_XFER,"I");
    }

    entity.setField(Entity.EXCL_FROM_INDEX,ex_index.getValue());
    entity.setField(Entity.REBATE_AP_INVOICE,ap_invoice.getValue());
    entity.setField(Entity.AP_LOAD_OPEN_ORDERS,apOpenOrders.getValue());
    entity.setField(Entity.TIMEZONE,time_zone.getID());
    entity.setField(Entity.VEN_GL_FRT_OVRD,freight_gl.getID());
    entity.setField(Entity.PO_TARGET_TYPE,target_type.getID());
    entity.setField(Entity.PO_TARGET_LEVEL,target.getID());
    
    entity.setField(Entity.VENDOR_TARGET_TYPE,vendor_target_type.getID());
    entity.setField(Entity.VENDOR_TARGET_LEVEL,vendor_target.getID());

    // Fields with several parts are read, changed in one position and written back, so their other
    // parts are kept.
    EDynArray ow = entity.getField(Entity.PO_NUM_REQ);
    ow.set(1,1,order_with.getID());
    entity.setField(Entity.PO_NUM_REQ,ow);

    EDynArray cr_info = entity.getField(Entity.CREDIT_INFO);
    cr_info.set(1,5,no_order.getValue());
    entity.setField(Entity.CREDIT_INFO,cr_info);

    entity.setField(Entity.ASL_INFO,asl_type.getID());

    EDynArray remote_data = entity.getField(Entity.REMOTE_DATA);
    remote_data.set(1,32,1,allow_variance.getID());
    remote_data.set(1,32,2,variance_amt.getID());
    entity.setField(Entity.REMOTE_DATA,remote_data);
    // Skipped when either day field is disabled; see display.
    if (uet_early_days.isEnabled() && uet_late_days.isEnabled()){
      entity.setField(Entity.UET_EARLY_DAYS,uet_early_days.getID());
      entity.setField(Entity.UET_LATE_DAYS,uet_late_days.getID());
    }
    entity.setField(Entity.MANF_UCC,manf_ucc.getID());
    entity.setField(Entity.EXCLUDE_POS_FREIGHT,freightAmtByPo.getValue());
  }

  /**
   * Reports save while edits are pending. Otherwise it returns the value left by the last save or
   * close, which stays empty unless a save went through.
   */
  public String getReturnValue(){
    if (changesMade())
      return "save";

    return ret_val;
  }

  /**
   * Order matters: display fills the fields, setStatusValidation then checks the loaded status
   * against the control list, and setViewOnly is applied after both. menus must already exist from
   * getExternalMenus.
   */
  public void frameOpened( EclipseFrameEvent e ){
    display();
    menus[0].getItem(0).setEnabled(!view_only);
    setStatusValidation();
    setViewOnly(view_only);
    if (!view_only){
    // In edit mode the freight vendor flag leaves only one G/L override usable: freight vendors
    // edit only the freight G/L, and other vendors only the account override.
    boolean fven = entity.getField(Entity.FRT_VEN_FLAG).toBoolean();
    if(fven){
      gl_account.setEnabled(false);
    }else{
      freight_gl.setEnabled(false);
    }
    }
    
  }

  /**
   * Builds the status override choices from the POE.STATUS control record, with IDs in part 2 and
   * labels in part 1, and drops the R entry. If the loaded status is not among the IDs it is
   * cleared and focused; otherwise its label is shown. With no control record the field's
   * validation is not replaced, and the lookup runs against empty lists.
   */
  private void setStatusValidation(){
    EDynArray statuses = Tools.readControlRecord("POE.STATUS");
    EDynArray ids = new EDynArray();
    EDynArray recs = new EDynArray();
    if (statuses != null){
      ids = statuses.get(2);
      recs = statuses.get(1);
      int pos = ids.locate("R",1,1); //remove the 'R' entry
      if (pos > 0){
        ids.remove(1,pos);
        recs.remove(1,pos);
      }
      DataValidation valid = new DataValidation(ids,recs);
      status_ovrd.setValidation(valid);
    }
    
    EDynArray fids = new EDynArray(ids);
    EDynArray frecs = new EDynArray(recs);

    if (! status_ovrd.getID().equals("")){
      int dpos = fids.locate(status_ovrd.getID(),1,1);
      if (dpos < 0){
        status_ovrd.setValue("","");
        status_ovrd.requestFocus();
      }else{
        status_ovrd.setDisplayString(frecs.toString(1,dpos));
      }
    }
  }

  public boolean windowCloseAllowed(){
    // Only an edited, editable screen asks. Returning false keeps the window open, which happens
    // on cancel and when required fields or the variance amount fail after choosing to save.
    if (changesMade() && !view_only){
      int op = EclipseOptionPane.showSaveDialog("saveDialog",this);
      if (op == EclipseOptionPane.YES_OPTION){
        if (!checkRequiredFieldsByRule())
          return false;
        save();
        if (!allow_variance.getID().equals("N") && variance_amt.getID().equals(""))
          return false;
        changed = true;
        ret_val = "save";
        return true;
      }
      else if (op == JOptionPane.NO_OPTION){
        changed = false;
        if (useEclipseForms){
          formsTypes.clearChangesFlag();
        }
        return true;
      }
      else{
        return false;
      }
    }
    return true;
  }
  
  /**
   * True when this screen's own flag is set or, with forms enabled, when the Form Types table
   * reports changes.
   */
  protected boolean changesMade(){
    if (changed){
      return true;
    }
    if (useEclipseForms){
      return formsTypes.changesMade();
    }
    return false;
  }

  /**
   * Creates the consignment, variance, order-with, checkbox and cage code fields and stacks them
   * in one column, with separators between the groups.
   */
  private JPanel createBoxPanel(){
    consign_transfer = new InputField("consign_transfer",new DataValidation(",Consigned to Inventory,Consigned to Consigned"),-1,true);
    consign_transfer.setPreferredWidth(14);
    consign_transfer.addInputChangeListener(this);
    addViewOnlyComponent(consign_transfer);

    DataValidation ov = new DataValidation(new EDynArray("N"+(char)253+"W"+(char)253+"I"+(char)253+"B"),new EDynArray("None"+(char)253+"Order With"+(char)253+"Order ID"+(char)253+"Both"), new EDynArray("N"+(char)252+"None"+(char)253+"W"+(char)252+"Order With"+(char)253+"I"+(char)252+"Order ID"+(char)253+"B"+(char)252+"Both"));
    order_with = new InputField("order_with",ov,-1,true);
    addViewOnlyComponent(order_with);
    order_with.addInputChangeListener(this);

    no_order = new EclipseCheckBox("no_order","No Order Entry");
    addViewOnlyComponent(no_order);
    no_order.addInputChangeListener(this);
    
    con_inv = new EclipseCheckBox("con_inv","Consignment Inventory");
    addViewOnlyComponent(con_inv);
    con_inv.addInputChangeListener(this);

    ex_index = new EclipseCheckBox("ex_index","Exclude From Index");
    addViewOnlyComponent(ex_index);
    ex_index.addInputChangeListener(this);
    
    ap_invoice = new EclipseCheckBox("ap_invoice","Create A/P Invoice When Booking Rebate Letter of Credit");
    addViewOnlyComponent(ap_invoice);
    ap_invoice.addInputChangeListener(this);
     
    apOpenOrders = new EclipseCheckBox("apOpenOrders","Avoid loading Open Orders when A/P Entry is opened");
    addViewOnlyComponent(apOpenOrders);
    apOpenOrders.addInputChangeListener(this);

    InputPanel con_panel = new InputPanel();
    con_panel.add("Consignment Transfers",consign_transfer);

    // Starts disabled; setVarianceField enables it only for the Dollar or Percentage types.
    variance_amt = new NumberInput("variance_amt");
    addViewOnlyComponent(variance_amt);
    variance_amt.setEnabled(false);
    variance_amt.setPreferredWidth(8);
    variance_amt.addInputChangeListener(this);

    // Variance codes pair by position: N None, P Percentage, D Dollars. The third list joins each
    // code to its label with character 252.
    EDynArray ids = new EDynArray("N"+(char)253+"P"+(char)253+"D");
    EDynArray tbl_disp = new EDynArray("N"+(char)252+"None"+(char)253+"P"+(char)252+"Percentage"+(char)253+"D"+(char)252+"Dollars");
    EDynArray disp = new EDynArray("None"+(char)253+"Percentage"+(char)253+"Dollars");
    allow_variance = new InputField("allow_variance",new DataValidation(ids,disp,tbl_disp),-1,true);
    allow_variance.addInputChangeListener(this);
    addViewOnlyComponent(allow_variance);
    allow_variance.setPreferredWidth(8);
    JPanel allow_p = new JPanel(new GridBagLayout());
    GridBagConstraints g = Tools.createConstraints();
    g.gridx = 0; g.gridy = 0;
    allow_p.add(new JLabel("Allowed Pricing Variance"),g);
    g.gridx++; g.weightx = 0.5;
    allow_p.add(allow_variance,g);
    g.gridx++; g.weightx = 0.5;
    allow_p.add(variance_amt,g);

    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints gc = Tools.createConstraints();

    gc.weightx = 1;

    // Groups the consignment checkbox with the transfer field.
    ComponentBorderPanel cbp = new ComponentBorderPanel(con_inv,con_panel);

    p.add(cbp,gc);
    p.add(allow_p,gc);
    p.add(new JSeparator(SwingConstants.HORIZONTAL),gc);
    InputPanel owp = new InputPanel();
    owp.add("Order With/Order ID Required",order_with);
    p.add(owp,gc);
    p.add(no_order,gc);
    p.add(new JSeparator(SwingConstants.HORIZONTAL),gc);
    p.add(ex_index,gc);
    p.add(new JSeparator(SwingConstants.HORIZONTAL),gc);
    p.add(ap_invoice,gc);
    p.add(new JSeparator(SwingConstants.HORIZONTAL),gc);
    p.add(apOpenOrders,gc);
    p.add(new JSeparator(SwingConstants.HORIZONTAL),gc);
    InputPanel ccp = new InputPanel();
    cage_code = new InputField("cage_code",null,20,false);
    addViewOnlyComponent(cage_code);
    cage_code.addInputChangeListener(this);
    ccp.add("Cage Code",cage_code);
    p.add(ccp,gc);
    return p;
  }
  
  /**
   * Creates the two received-date inputs that display and save read by ID.
   */
  private JPanel createDatePanel(){
    w9_form = new DateInput("w9_form");
    addViewOnlyComponent(w9_form);
    w9_form.addInputChangeListener(this);
    
    cert_ins = new DateInput("cert_ins");
    addViewOnlyComponent(cert_ins);
    cert_ins.addInputChangeListener(this);

    InputPanel p = new InputPanel();
    p.add("W-9 Forms Received Date",w9_form);
    p.add("Certificate of Insurance Received Date",cert_ins);

    p.setBorder(BorderFactory.createTitledBorder("Received Dates"));

    return p;
  }

  private InputField status_ovrd;
  private InputField gl_account;
  private InputField print_status;
  private InputField tax_id;
  private EclipseCheckBox tax_cap_override;
  private InputField freight_days;
  private InputField cage_code;
  private InputField time_zone;
  private PriorityColorInput proc_priority;
  private EclipseCheckBox con_inv;
  private EclipseCheckBox ex_index;
  private EclipseCheckBox ap_invoice, apOpenOrders;
  /**
   * Set to save after a save from the menu or from the close prompt, and read by getReturnValue.
   */
  private String ret_val = "";
  private boolean view_only;
  /**
   * Filled by getExternalMenus; item 0 of the first menu is Save.
   */
  private EMenu[] menus;
  private EclipseCheckBox no_order;
  private InputField consign_transfer;
  private InputField order_with;
  private DateInput w9_form;
  private DateInput cert_ins;
  private InputField freight_gl;
  private InputField asl_type;
  private InputField target_type;
  private InputField vendor_target_type;
  private InputField email_po;
  private InputField email_direct_po;
  /**
   * Set in leftPanel from Tools.isEclipseFormsEnabled. It chooses between the Tiff/PDF field and
   * the Form Types table in layout, display, save and change tracking.
   */
  private boolean useEclipseForms;
  private InputField tiffInput;
  /**
   * Parallel lists for tiffInput: stored codes and their labels, matched by position.
   */
  private EDynArray tiffListSave;
  private EDynArray tiffListDisp;
  private Entity entity;
  private NumberInput uet_early_days;
  private NumberInput uet_late_days;
  private NumberInput target;
  private NumberInput variance_amt;
  private NumberInput vendor_target;
  private InputField allow_variance;
  /**
   * Local edit flag. It is set by any field change or tracked checkbox action, and cleared after a
   * menu save or on discard.
   */
  private boolean changed;
  private InputField manf_ucc;
  private EclipseCheckBox tpcxRationalized;
  private EclipseCheckBox freightAmtByPo;
  /**
   * Created only when forms are enabled; every use is guarded by useEclipseForms.
   */
  private EclipseFormsTypesTable formsTypes;
  private EclipseTabbedPane tabs;
}
