/*
 * A dialog for viewing and editing variance notes on one purchase order. initContent loads a
 * POVariance through a POVarianceUtil built from the PO id, and frameOpened then builds the
 * widgets and fills them from it, so display depends on initContent having run first. Checkbox and
 * text changes are copied into the POVariance as they happen. OK writes it back through
 * setOverallData before closing, while Cancel closes without calling it.
 */
package com.obnedor.orderentry.ap;

import com.obnedor.EButton;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class VarianceDetails extends com.obnedor.ContentPane
implements ActionListener, InputChangeListener
{
	private String poId;
	private String apId;

	private POVarianceUtil poVarUtil;
	private POVariance poVarData;

	private TextAreaInput varTotalInput;
	private TextAreaInput poVarTotalInput;

	private EclipseCheckBox addlInvoiceLinesCB;
	private EclipseCheckBox differentLinesCB;
	private EclipseCheckBox addlPOLinesCB;

	private TextAreaInput otherDiffInput;

	public VarianceDetails(String poId) {
		this.poId = poId;
		setPreferredSize(new Dimension(280,280));
	}


	@Override
	public String getTitle()
	{
		return "P/O Variance Details";
	}

//	interface ActionListener
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();
		if (cmd.equals("OK"))
		{
			// Re-reads the text area before saving so the stored note matches the field as it
			// stands when OK is pressed.
			if(!poVarData.getOtherDiff().equals(otherDiffInput.getID())) {
				poVarData.setOtherDiff(otherDiffInput.getID());
			}
			update();
			closeWindow();
		}
		else if (cmd.equals("Cancel"))
		{
			closeWindow();
		}
	}

	protected void update() {
		poVarUtil.setOverallData(this, poVarData);
	}

	@Override
	public void inputValueChanged(com.obnedor.inputs.InputChangeEvent evt)
	{
		// Each input is matched to its own setter on the loaded variance object; other sources are
		// ignored.
		if (evt.getSource().equals(addlInvoiceLinesCB)) {
			boolean addLines = addlInvoiceLinesCB.isSelected();
			poVarData.setAddlInvoiceLines(addLines);
		} else if (evt.getSource().equals(addlPOLinesCB)) {
			boolean addPOLines = addlPOLinesCB.isSelected();
			poVarData.setAddlPOLines(addPOLines);
		} else if (evt.getSource().equals(differentLinesCB)) {
			boolean diffLines = differentLinesCB.isSelected();
			poVarData.setDifferentLines(diffLines);
		} else if (evt.getSource().equals(otherDiffInput)) {
			poVarData.setOtherDiff(otherDiffInput.getID());
		}
	}

	@Override
	public void frameOpened(com.obnedor.EclipseFrameEvent evt)
	{
		display();
	}

	protected void display()
	{
		// Both totals are shown disabled, so they display values but cannot be edited.
		varTotalInput = new TextAreaInput("varTotal",1,15);
		varTotalInput.setEnabled(false);

		poVarTotalInput = new TextAreaInput("poVarTotal",1,15);
		poVarTotalInput.setEnabled(false);

		addlInvoiceLinesCB = new EclipseCheckBox("addlInvoiceLines","Additional item(s) on invoice, but not on PO.");
		addlInvoiceLinesCB.addInputChangeListener(this);

		addlPOLinesCB = new EclipseCheckBox("addlPOLines","Additional item(s) on PO, but not on invoice.");
		addlPOLinesCB.addInputChangeListener(this);

		differentLinesCB = new EclipseCheckBox("diifLines","Item(s) received are different from both PO and invoice.");
		differentLinesCB.addInputChangeListener(this);

		otherDiffInput = new TextAreaInput("otherInp",4,35);
		otherDiffInput.addInputChangeListener(this);

		setLayout(new BorderLayout(5,5));

		add(createTotalPanel(),BorderLayout.NORTH);
		add(createNotesPanel(),BorderLayout.CENTER);
		add(createButtonPanel(),BorderLayout.SOUTH);

		// Controls are filled from the loaded data only after the panels are built and listeners
		// are attached.
		addlInvoiceLinesCB.setSelected(poVarData.isAddlInvoiceLines());
		differentLinesCB.setSelected(poVarData.isDifferentLines());
		addlPOLinesCB.setSelected(poVarData.isAddlPOLines());

		otherDiffInput.setDisplayString(poVarData.getOtherDiff());
		varTotalInput.setDisplayString(poVarData.getVarTotal());
		poVarTotalInput.setDisplayString(poVarData.getPoVarTotal());
	}

	private JPanel createTotalPanel()
	{
		InputPanel totalPanel = new InputPanel();

		totalPanel.add("Total Variance Amount",'A',varTotalInput);
		totalPanel.add("PO Variance Amount",'A',poVarTotalInput);

		JPanel cbPanel = new JPanel(new GridLayout(3,1));
		cbPanel.add(addlPOLinesCB);
		cbPanel.add(addlInvoiceLinesCB);
		cbPanel.add(differentLinesCB);

		totalPanel.add(cbPanel);

		return totalPanel;
	}

	private JPanel createNotesPanel()
	{
		JPanel ntoesPanel = new JPanel();

		ntoesPanel.add(createBorderPanel(otherDiffInput,"Other Variance (freight, handling, etc.)"));

		return ntoesPanel;
	}

	private JPanel createBorderPanel(Component comp, String title)
	{
		JPanel ret_panel = new JPanel(new BorderLayout(5, 5));
		ret_panel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(title),
				BorderFactory.createEmptyBorder(0,5,5,5)));
		ret_panel.add(comp, BorderLayout.CENTER);
		// Caps the panel's maximum height at its preferred height so layouts that respect maximum
		// size do not stretch it vertically.
		java.awt.Dimension size = ret_panel.getMaximumSize();
		size.height = ret_panel.getPreferredSize().height;
		ret_panel.setMaximumSize(size);
		return ret_panel;
	}


	private JPanel createButtonPanel()
	{
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		// The buttons are told apart by action command rather than by object, so actionPerformed
		// depends on the strings "OK" and "Cancel" set here.
		EButton ok = new EButton("","OK");
		EButton cancel = new EButton("","Cancel");
		ok.setMnemonic('O');
		ok.setActionCommand("OK");
		ok.addActionListener(this);

		cancel.setMnemonic('C');
		cancel.setActionCommand("Cancel");
		cancel.addActionListener(this);

		panel.add(ok);
		panel.add(cancel);

		return panel;
	}

	@Override
	public void initContent()
	{
		poVarUtil = new POVarianceUtil("", poId);
		poVarData = poVarUtil.getOverallData(this);
	}
}
