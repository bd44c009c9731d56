/*
 * Edits the ENT.HM.BR.CHK control record through two choice inputs: the entity types the check is
 * enabled for (attribute 1) and how blank home branches are handled (attribute 2). The second
 * input is enabled only while an entity type other than blank or "None" is chosen; otherwise it is
 * cleared. Saving writes both input IDs over the record read in buildUI, without asking for a
 * reason.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import javax.swing.JPanel;

public class EntityHomeBranchCheck extends ControlRecordEditor
{
	private static final long serialVersionUID = 1L;
	private InputField enableForEntityType;
	private InputField blankHomeBrs;
	private EDynArray oldRecord;

	@Override
	protected JPanel buildUI()
	{
		InputPanel panel = new InputPanel();
		enableForEntityType = new InputField("EntityTypes",
				new DataValidation(",None,Customer,Vendor,Both"), 8, true);
		enableForEntityType.addInputChangeListener(this);

		blankHomeBrs = new InputField("BlankHomeBrs", new DataValidation(
				",Include,Exclude"), 8, true);

		panel.add("Enable for Entity Type(s)", enableForEntityType);
		panel.add("Blank Home Branches", blankHomeBrs);

		// Kept as the old record for updateRecord in saveImpl.
		oldRecord = Tools.readControlRecord("ENT.HM.BR.CHK");

		enableForEntityType.setValue(oldRecord.get(1));
		blankHomeBrs.setValue(oldRecord.get(2));

		// Runs after loading, so a stored attribute 2 is blanked on screen when attribute 1 is
		// empty or "None".
		setBlankHomeBrs();

		return panel;
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();
		if (src.equals(enableForEntityType))
			setBlankHomeBrs();
	}

	public void setBlankHomeBrs()
	{
		// For example, "Customer" enables the second input, while "None" clears and disables it,
		// so attribute 2 is saved empty.
		if (!enableForEntityType.getID().equals("")
				&& !enableForEntityType.getID().equals("None"))
			blankHomeBrs.setEnabled(true);
		else
		{
			blankHomeBrs.setValue("");
			blankHomeBrs.setEnabled(false);
		}
	}

	@Override
	public EDynArray getNewRecord()
	{
		return buildRecordData();
	}

	@Override
	protected int saveImpl()
	{
		Tools.updateRecord(this, controlID, buildRecordData(), oldRecord,
				false, "", "CONTROL", 0, true);

		// Returns 3 after the update without asking for a reason for the change.
		return 3;
	}

	private EDynArray buildRecordData()
	{
		EDynArray recData = new EDynArray();
		recData.set(1, enableForEntityType.getID());
		recData.set(2, blankHomeBrs.getID());
		return recData;
	}

}
