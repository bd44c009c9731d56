/*
 * Collects purge criteria, checks them, and hands them to the phantom routine named by
 * getPhantomRoutine as a positional parameter list. The type, import-date and effective-date
 * inputs drive an input-change listener that shows, hides, clears and locks the dependent fields.
 * runReportAllowed must pass, including a final user confirmation, before the run goes ahead. When
 * the window opens, PDWTools.checkAuth is consulted and the window closes if the user is not
 * authorized; otherwise the select-options pane is collapsed.
 */
package com.obnedor.maintenance.epdw;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseCollapsiblePane;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JPanel;

/**
* Report pane for the PDW purge utility
*/


public class PDWPurge extends AbstractReportPane implements
		InputChangeListener {
	
	private static final long serialVersionUID = 1L;

	/** The purge type input */
	protected InputField typeInput;
	/**
	 * Holds the comparison for the import date (blank, Before, After or On); a blank value hides
	 * and clears importDate and its label.
	 */
	protected InputField importDateInput;
	protected ELabel importDateLabel;
	protected DateInput importDate;
	
	protected InputField sourceInput;
	protected InputField metaInput;
	protected InputField zoneInput;
	
	/**
	 * Comparison for the effective date; it works like importDateInput, but it is cleared and
	 * locked when the type is Data.
	 */
	protected InputField effectiveDateInput;
	protected ELabel effectiveDateLabel;
	protected DateInput effectiveDate;
	/**
	 * Count of price effective dates to keep, limited to three integer places; it and
	 * purgeOnlyEffectiveDate lock each other out through the listener.
	 */
	protected NumberInput effectivaDateKeepNum;
	
	private EclipseCheckBox purgeOnlyEffectiveDate;
	
	/**
	 * The indexed meta and its value are checked as a pair: both must be filled or both left
	 * blank.
	 */
	protected InputField selIndexInput;
	protected InputField selValueInput;
	
	
	/**
	 * Kept as a field so reportFrameOpened can collapse it once authorization passes.
	 */
	private EclipseCollapsiblePane collapsiblePane;
	
	@Override
	public String getReportTitle() {		
		return "PDW Purge Utility";
	}
	
	@Override
	public String getPhantomRoutine() {
		return "EPDW.PH.PURGE";
	}
	
	@Override
	public void reportFrameOpened(EclipseFrameEvent evt) {
		// Attribute 2 of the result is the authorization flag and attribute 1 is the message shown
		// when it is false.
		EDynArray pdwAuth = PDWTools.checkAuth();
		if (!pdwAuth.toBoolean(2)) {
			EclipseOptionPane.showErrorMessage("no_auth",this,pdwAuth.toString(1));
			closeWindow(false);
			return;
		}else{				
			collapsiblePane.collapse();
		}		
	}

	@Override
	public boolean hasPrintAbility() {		
		return false;
	}
	
	@Override
	public boolean hasHoldAbility() {
		return false;
	}
	
	@Override
	public boolean hasEmailAbility() {
		return false;
	}
	
	@Override
	public boolean hasFaxAbility() {
		return false;
	}
	
	@Override
	public boolean runReportAllowed() {	
				
		// typeInput is registered as required in buildMainPanel, so a blank purge type stops the
		// run here.
		if(!checkRequiredFields()){			
			return false;
		}
				
		// A comparison was chosen but no date was entered.
		if(!importDateInput.getID().trim().isEmpty() && importDate.getID().isEmpty()){
			importDateInput.requestFocus();
			EclipseOptionPane.showErrorMessage("checkRequiredFields", this, "Purge By Import Date Error - Date cannot be blank");
			return false;
		}
		if(!effectiveDateInput.getID().trim().isEmpty() && effectiveDate.getID().isEmpty()){
			effectiveDateInput.requestFocus();
			EclipseOptionPane.showErrorMessage("checkRequiredFields", this, "Purge By Eff Date Error - Date cannot be blank");
			return false;
		}
		
		// Only the actual dates, source, meta and zone count as criteria. For example, type Price
		// with only a keep count of 5 is rejected here.
		if(importDate.getID().isEmpty() && effectiveDate.getID().isEmpty() && 
				sourceInput.getID().isEmpty() && metaInput.getID().isEmpty() && 
				zoneInput.getID().isEmpty()){
			EclipseOptionPane.showErrorMessage("checkRequiredFields", this, "At least one of the 'Purge By' options must be specified.");
			return false;
		}
		
		// Rejects a half-filled index/value pair in either direction.
		if(!selIndexInput.getID().isEmpty()  && selValueInput.getID().isEmpty()){
			EclipseOptionPane.showErrorMessage("missingSelValue",this,"No Value Specified for the Indexed Meta.");
			return false;
		}else if(!selValueInput.getID().isEmpty() && selIndexInput.getID().isEmpty()){
			EclipseOptionPane.showErrorMessage("missingSelValue",this,"No Indexed Meta Specified for the Value..");
			return false;
		}
		// 3 is the confirm dialog's "yes" answer
		if(EclipseOptionPane.showConfirmDialog("DeleteWarn",this,"Are you sure you want to Purge Data?") != EclipseOptionPane.OK_OPTION)
			return false;
		
		return true;
	}


	@Override
	public EDynArray getParameterList() {
		
		// Each attribute position carries one input. For each date, the date comes before its
		// comparison (2 then 3, 7 then 8).
		EDynArray param_list = new EDynArray();
		
		param_list.set(1, typeInput.getID());
		param_list.set(2, importDate.getID());
		param_list.set(3,importDateInput.getID());
		param_list.set(4,sourceInput.getID());
		param_list.set(5,metaInput.getID());
		param_list.set(6,zoneInput.getID());
		param_list.set(7,effectiveDate.getID());
		param_list.set(8,effectiveDateInput.getID());
		param_list.set(9,effectivaDateKeepNum.getID());
		// Attribute 10 holds the nested index/value pair, or nothing when both are blank.
		param_list.set(10,getSelOptions());
		param_list.set(11,purgeOnlyEffectiveDate.getValue());

		return param_list;
	}


	/**
	 * Puts the index in value 1 and the value in value 2 of attribute 1. If both are blank, the
	 * array is replaced with an empty one so no empty pair is sent.
	 */
	private EDynArray getSelOptions() {
		EDynArray selOptions = new EDynArray();
		selOptions.set(1,1,selIndexInput.getID());
		selOptions.set(1,2,selValueInput.getID());
		
		if(selValueInput.getID().isEmpty() && selIndexInput.getID().isEmpty())
			selOptions = new EDynArray();
		return selOptions;
	}


	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		// Price unlocks the effective-date controls. Data clears, locks and hides them. Any other
		// value, including blank, returns the pane to the ID-only state.
		if(evt.getSource().equals(typeInput)){
			if(typeInput.getID().equals("Price")){				
				setIDOnly(false);
				effectiveDateInput.setEditable(true);
				purgeOnlyEffectiveDate.setEnabled(true);
			}else if (typeInput.getID().equals("Data")){				
				setIDOnly(false);
				effectiveDateInput.clearValue();
				effectiveDateInput.setEditable(false);
				purgeOnlyEffectiveDate.clearValue();
				purgeOnlyEffectiveDate.setEnabled(false);
				effectiveDateLabel.setVisible(false);
				effectiveDate.clearValue();
				effectiveDate.setVisible(false);	
			}else{				
				setIDOnly(true);
			}
		}else if(evt.getSource().equals(importDateInput)){
			// Clearing the date along with hiding it keeps attribute 2 of the parameter list empty
			// when no comparison is chosen.
			if(importDateInput.getID().equals("")){
				importDate.clearValue();
				importDate.setVisible(false);
				importDateLabel.setVisible(false);
			}else{
				importDateLabel.setVisible(true);
				importDate.setVisible(true);
			}
		}else if(evt.getSource().equals(effectiveDateInput)){
			if(effectiveDateInput.getID().equals("")){
				effectiveDate.clearValue();
				effectiveDate.setVisible(false);
				effectiveDateLabel.setVisible(false);
			}else{				
				effectiveDate.setVisible(true);
				effectiveDateLabel.setVisible(true);
			}
		}else if(evt.getSource().equals(effectivaDateKeepNum)){
			// A non-blank keep count clears and disables the checkbox. A ticked checkbox, handled
			// below, clears and locks the keep count, so only one of them carries a value.
			if(!evt.getNewID().equals("")){
				purgeOnlyEffectiveDate.clearValue();
				purgeOnlyEffectiveDate.setEnabled(false);
			}else{				
				purgeOnlyEffectiveDate.setEnabled(true);
			}
		}else if(evt.getSource().equals(purgeOnlyEffectiveDate)){
			if(Tools.uniBoolean(evt.getNewID())){
				effectivaDateKeepNum.clearValue();
				effectivaDateKeepNum.setEditable(false);
			}else{
				effectivaDateKeepNum.setEditable(true);
			}
		}
	}
	
	@Override
	public void buildComponents() {
		// The purge criteria sit at the top and the collapsible select options sit below them.
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(buildMainPanel(),BorderLayout.NORTH);
		panel.add(buildSelectPanel(),BorderLayout.SOUTH);
		setLayout(new BorderLayout());
		add(panel,BorderLayout.CENTER);
	}


	private Component buildSelectPanel() {
		selIndexInput = new InputField("selIndexInput", 
				new Validation("S:VERF.PDW.META,$$INDEXED$$", "TPDW.META;X;1;1"), 35, true);

		selValueInput = new InputField("selValueInput", null, 35, true);
		
		// Registered as ID-only components so they follow setIDOnly together with the main inputs.
		addIDOnlyComponent(selIndexInput);
		addIDOnlyComponent(selValueInput);
		
		collapsiblePane = new EclipseCollapsiblePane(new BorderLayout(), "Select Options");
		InputPanel ip = new InputPanel();

		ip.add("Indexed Meta", selIndexInput);
		ip.add("Value", selValueInput);
		collapsiblePane.add(ip, BorderLayout.CENTER);
		
		return collapsiblePane;
	}


	private InputPanel buildMainPanel() {
		// The value list starts with an empty entry; the listener treats a blank type as neither
		// Data nor Price.
		typeInput = new InputField("typeInput", 
				new DataValidation(",Data,Price"), 10, true);
		
		importDateInput = new InputField("importDateInput", 
				new DataValidation(",Before,After,On"), 10, true);
		
		importDateLabel = new ELabel("importDateLabel","        Date:");
		importDate = new DateInput("importDate");

		
		sourceInput = new InputField("sourceInput", 
				new Validation("S:VERF.PDW.SRC", null), 25, true, "PDW Source Selection", "");
		
		metaInput = new InputField("metaInput", 
				new Validation("S:VERF.PDW.META", "TPDW.META;X;1;1"), 35, true, "PDW Meta Selection", "");
		zoneInput = new InputField("zoneInput", 
				new Validation("S:VERF.PDW.ZNSHT,;Y", null), 25, true, "PDW Zone Selection", "");
		

		effectiveDateInput = new InputField("effectiveDateInput", 
				new DataValidation(",Before,After,On"), 10, true);		
		effectiveDateLabel = new ELabel("effectiveDateLabel","        Date:");
		effectiveDate = new DateInput("effectiveDate");
		
		effectivaDateKeepNum = new NumberInput("effectivaDateKeepNum");
		effectivaDateKeepNum.setIntegerPlaces(3);		
		
		purgeOnlyEffectiveDate = new EclipseCheckBox("purgeEffectiveDate","",false);
		

		// Three columns put the comparison, the label and the date on one row; the same layout is
		// used for the effective date.
		JPanel importDatePanel = new JPanel(new GridLayout(0,3));
		importDatePanel.add(importDateInput);
		importDatePanel.add(importDateLabel);
		importDatePanel.add(importDate);
		
		Tools.readControlRecord("").toBoolean();
		JPanel effDatePanel = new JPanel(new GridLayout(0,3));
		effDatePanel.add(effectiveDateInput);
		effDatePanel.add(effectiveDateLabel);
		effDatePanel.add(effectiveDate);

		// Only these five inputs report changes; source, meta, zone and the select inputs are read
		// only when the run is checked.
		typeInput.addInputChangeListener(this);
		importDateInput.addInputChangeListener(this);
		effectiveDateInput.addInputChangeListener(this);
		effectivaDateKeepNum.addInputChangeListener(this);
		purgeOnlyEffectiveDate.addInputChangeListener(this);
		
		InputPanel ip = new InputPanel();
		ip.add("Purge Type", typeInput);
		ip.add("Purge By Import Date",importDatePanel);
		ip.add("Purge By Source", sourceInput);		
		ip.add("Purge By Meta", metaInput);
		ip.add("Purge By Zone/Sheet", zoneInput);
		
		ip.add("Purge By Eff Date", effDatePanel);
		ip.add("Number Of Price Eff. Dates To Keep", effectivaDateKeepNum);
		ip.add("Purge Eff Date Only", purgeOnlyEffectiveDate);
		
		addRequiredField(typeInput, "Price Line cannot be blank.");
		addIDOnlyComponent(sourceInput);
		addIDOnlyComponent(metaInput);
		addIDOnlyComponent(importDate);
		addIDOnlyComponent(zoneInput);
		
		addIDOnlyComponent(effectivaDateKeepNum);
		addIDOnlyComponent(purgeOnlyEffectiveDate);
		addIDOnlyComponent(effectiveDate);
		addIDOnlyComponent(effectiveDateInput);
		addIDOnlyComponent(importDateInput);
		
		// The pane starts in the ID-only state until a type of Data or Price is chosen.
		setIDOnly(true);
		
		// The date fields stay hidden until a comparison is chosen in the matching input.
		effectiveDate.setVisible(false);
		effectiveDateLabel.setVisible(false);
		importDate.setVisible(false);
		importDateLabel.setVisible(false);
		
		return ip;
	}

}
