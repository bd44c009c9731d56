/*
 * Form panel for an RSDictionary held by EditorPanel. loadData copies fields 1 to 7 into the
 * inputs, and saveData writes them back into the same object. Every input change reruns
 * enableFields, which ties the association, drill-in, data-object and grouping inputs to the
 * web-exposure box. Neither the web-exposure box nor the data-object input is loaded or saved.
 */
package com.obnedor.reports.source.maintenance.ui;

import com.obnedor.EDynArray;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.source.maintenance.RSDictionary;

import java.awt.BorderLayout;

public class DictionaryEditor extends EditorPanel<RSDictionary> implements InputChangeListener {

	private static final long serialVersionUID = -9160480159934343732L;

	protected InputField idField, promptField;
	protected TextAreaInput descField;
	protected EclipseCheckBox webExposedBox;
	protected EclipseCheckBox multiValueBox;
	protected InputField authKeyField, assocField, drillInField, doExposedField, groupingField;
	
	/**
	 * Parallel id and label lists: position n of each pairs up, and three labels share the id
	 * Order.
	 */
	public static final EDynArray LINK_IDS,LINK_DISPS;
	
	static{
		String disp="Order\u00FDPayable\u00FDCash Receipts\u00FDCustomer\u00FDVendor\u00FDProduct\u00FDContact\u00FDTracker\u00FDShipment";
		String id="Order\u00FDOrder\u00FDOrder\u00FDCN\u00FDVN\u00FDPN\u00FDCNT\u00FDEL\u00FDSH";
		LINK_IDS=new EDynArray(id);
		LINK_DISPS=new EDynArray(disp);
	}

	public InputField getIDField() {
		return this.idField;
	}

	/**
	 * Must run before loadData or saveData, which use the inputs created here. Each input reports
	 * changes to this panel.
	 */
	public void init() {
		idField = new InputField("i1",null,-1,true);
		idField.setEditable(false);
		promptField = new InputField("i2",null,-1,true);
		promptField.addInputChangeListener(this);
		descField = new TextAreaInput("i3", 4, 35);
		descField.addInputChangeListener(this);
		
		webExposedBox = new EclipseCheckBox("i4","Exposed In Web Reporting");
		webExposedBox.addInputChangeListener(this);
		multiValueBox = new EclipseCheckBox("i5","Is Multi-Valued");
		multiValueBox.addInputChangeListener(this);
		
		authKeyField = new InputField("i6", new Validation("AUTH.KEYS","MCU"),-1,true);
		authKeyField.addInputChangeListener(this);
		assocField = new InputField("i7",null ,-1,true);
		assocField.addInputChangeListener(this);
		drillInField = new InputField("i8", new DataValidation(this.LINK_IDS, this.LINK_DISPS),-1,true);
		drillInField.addInputChangeListener(this);
		doExposedField = new InputField("i9", new Validation("REP.DOBJS,1",""),-1,true,"Exposed In Reporting Data Objects","");
		doExposedField.addInputChangeListener(this);
		
		groupingField = new InputField("i10", null,-1,true);
		groupingField.addInputChangeListener(this);;

		
		InputPanel p = new InputPanel();
		p.add("Dictionary ID", idField);
		p.add("Dictionary Prompt", promptField);
		p.add("Description", descField);
		
		p.add(webExposedBox, multiValueBox);
		p.add("Multi Value Association", assocField);
		p.add("Authorization Key", authKeyField);
		p.add("Drilling In Type", drillInField);
		p.add("Exposed In Reporting Data Objects", doExposedField);
		p.add("Reporting Grouping", groupingField);
		
		setLayout(new BorderLayout());
		add(p, java.awt.BorderLayout.NORTH);

	}

	/**
	 * Any change only reapplies the enabling rules.
	 */
	public void inputValueChanged(InputChangeEvent evt) {
		enableFields();
	}
	

	public void loadData() {
		RSDictionary d = this.getData();
		idField.setValue(d.getId());
		promptField.setValue(d.getField(1));
		descField.setID(d.getField(2));
		multiValueBox.setSelected(d.getEField(3).toBoolean());
		assocField.setValue(d.getField(4));
		// The first matching position gives the label; for example, stored "CN" is at position 4
		// and shows "Customer". An id with no match is shown as is.
		int pos=this.LINK_IDS.locate(d.getField(6),1,0);
		String s=d.getField(6);
		if(pos>0)s=this.LINK_DISPS.toString(1,pos);
		drillInField.setValue(d.getField(6),s);
		groupingField.setValue(d.getField(7));
		authKeyField.setValue(d.getField(5));
		enableFields();
	}
	
	/**
	 * The association is enabled only when both boxes are ticked. Without web exposure, drill-in
	 * becomes read-only rather than disabled, and the data-object and grouping inputs are
	 * disabled.
	 */
	protected void enableFields() {
		assocField.setEnabled(multiValueBox.isSelected() && webExposedBox.isSelected());
		drillInField.setEditable(webExposedBox.isSelected());
		doExposedField.setEnabled(webExposedBox.isSelected());
		groupingField.setEnabled(webExposedBox.isSelected());
	}

	/**
	 * Field map: 1 prompt, 2 description, 3 multi-value ("1" or empty), 4 association, 5
	 * authorization key, 6 drill-in id, 7 grouping. Stored ids are written, not display labels.
	 */
	public void saveData() {
		RSDictionary d = this.getData();
		d.setField(1, promptField.getID());
		d.setField(2, descField.getID());
		d.setField(3,multiValueBox.isSelected() ? "1" : "");
		d.setField(4,assocField.getID());
		d.setField(6, drillInField.getID());
		d.setField(7, groupingField.getID());
		d.setField(5,authKeyField.getID());

	}

	/**
	 * Closing is allowed only once a prompt has been entered.
	 */
	public boolean isClosable() {
		return !promptField.getID().equals("");
	}


}
