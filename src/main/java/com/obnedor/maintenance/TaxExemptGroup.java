/*
 * Edits the tax exception groups of either a product or a price line in a three-column table. When
 * Avalara is enabled it also edits an Avalara tax code and an always-taxable flag. initContent
 * builds the widgets, frameOpened loads the record through getData, and both inputValueChanged
 * methods keep a per-row EXS number in step with edits and set the changed flag. EXS packs both
 * columns as twice the frequency (1 Always, 2 Never) plus 1 for reduced rate, so 3 means Always
 * with reduced rate. OK or a confirmed close calls saveChanges, which writes the groups back into
 * whichever record was supplied.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.PriceLine;
import com.obnedor.files.Product;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseCheckBoxRenderer;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

public class TaxExemptGroup extends ContentPane implements TableInputChangeListener, InputChangeListener
{
	/**
	 * Rows follow the order of the group control record; each row carries EXS and OVRDS additional
	 * data attached in getData.
	 */
	protected EclipseTable table;
	/**
	 * Set by getData when the group control record is empty.
	 */
	protected boolean no_code_defined = false;
	protected Product product;
	protected PriceLine price_line;
	/**
	 * Set by either listener on any edit; OK calls saveChanges only when this is true.
	 */
	protected boolean changed = false;
	protected boolean avalaraEnabled = false;
	protected InputField avalaraTaxCodeField;
	private String windowTitle = "NO TITLE";
    private EclipseCheckBox alwaysAvalaraTax;
	
	/**
	 * Leaves price_line null, so getData and saveChanges read and write the product's fields.
	 */
	public TaxExemptGroup(Product product, boolean view_only)
	{
		price_line = null;
		this.product = product;
		this.view_only = view_only;
	}
	
	/**
	 * Leaves product null, so the price line's tax fields are read and written.
	 */
	public TaxExemptGroup(PriceLine price_line, boolean view_only)
	{
		this.view_only = view_only;
		this.price_line = price_line;
		product = null;
	}
	
	public void setWindowTitle(String title)
	{
		windowTitle = title;
	}
	
	/**
	 * Avalara state is read once here and gates the renderers, the extra input panel and the
	 * status bar; getData and saveChanges test the same flag because the Avalara fields exist only
	 * when it is true.
	 */
	public void initContent()
	{	
		avalaraEnabled = Tools.isAvalaraEnabled();
		
		JPanel p = new JPanel(new BorderLayout());
		
		EclipseTableColumn cols[] = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Tax Exception Group", false, 22);
		cols[1] = TableColumnFactory.createInputTableColumn("Always/Never", new DataValidation(",Always,Never"), -1, true, false, true, 15);
		cols[2] = TableColumnFactory.createCheckBoxColumn("Reduced Rate", true, 15);
		
		if (avalaraEnabled)
		{
			// Overrides the renderers of the two text columns to paint a gray background and drop
			// the border while the table is disabled.
			for (int i = 0; i <= 1; i++)
			{
				cols[i].setCellRenderer(new EclipseDisplayRenderer() {
					public Component getTableCellRendererComponent(JTable tab, Object val, boolean isSelected, boolean hasFocus, int row, int col) {
						Component renderer = super.getTableCellRendererComponent(tab, val, isSelected, hasFocus, row, col);
						if (!tab.isEnabled()) {
							label.setBackground(Color.decode("#eeeeee"));
							setBorder(null);
						}
						return renderer;
					}
				});
			}
			
			cols[2].setCellRenderer(new EclipseCheckBoxRenderer() {
				public Component getTableCellRendererComponent(JTable tab, Object val, boolean isSelected, boolean hasFocus, int row, int col) {
					Component renderer = super.getTableCellRendererComponent(tab, val, isSelected, hasFocus, row, col);
					if (!tab.isEnabled()) setBackground(Color.decode("#eeeeee"));
					return renderer;
				}
			});
		}
		
		table = new EclipseTable(cols, false);
		table.setEditabilityVerifier(new EditabilityVerifier()
		{
			public boolean verifyEditability(int row, int col)
			{
				if (isViewOnly())
					return false;

				// A row marked Never cannot take a reduced rate, matching inputValueChanged, which
				// stores EXS as 4 and clears the check box for Never.
				if (col == 2 && table.getIDValueAt(row, 1).equalsIgnoreCase("Never"))
				{
					return false;
				}
				else
					return true;
			}
		});
		table.addTableInputChangeListener(this);
		table.setHelpID("taxExemptGroupTable");
		addViewOnlyComponent(table);

		if (avalaraEnabled)
		{
			avalaraTaxCodeField = new InputField("avalaraTaxCodeField", new Validation(), 12, true);
			avalaraTaxCodeField.setAsInitialIDField(true);
			avalaraTaxCodeField.addInputChangeListener(this);
			addViewOnlyComponent(avalaraTaxCodeField);
            
            alwaysAvalaraTax = new EclipseCheckBox("avalaraAlwaysTaxCheckbox", "");
            alwaysAvalaraTax.addInputChangeListener(this);
            addViewOnlyComponent(alwaysAvalaraTax);

			InputPanel avalaraPanel = new InputPanel();
			avalaraPanel.add(new ELabel("avalaraCodeLabel", "Avalara Tax Code:"), avalaraTaxCodeField);
            avalaraPanel.add(new ELabel("avalaraAlwaysTaxChk", "Always Taxable in Avalara:"), alwaysAvalaraTax);
			
			p.add(avalaraPanel, BorderLayout.NORTH);
		}
		
		p.add(table.getScrollContainer(), BorderLayout.CENTER);
		
		LabelBorder border = new LabelBorder(p, table.getLineInfoComponent(), 3);
		p.setBorder(border);
		
		// A price line title uses the caller-set window title; a product title is fixed text plus
		// the product description.
		if (price_line != null)
			setTitle(windowTitle + " - " + price_line.getField(PriceLine.DESCRIPTION));
		else if (product != null)
			setTitle("Product Tax Exception Groups - " + product.getEField(Product.DESCRIPTION).toString(1, 1, 1));
		else
			setTitle(windowTitle);
			
		EButton ok = new EButton("", "OK", 'O', this);
		EButton cancel = new EButton("", "Cancel", 'C', this);

		JPanel ok_pane = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		ok_pane.add(ok);
		ok_pane.add(cancel);

		setLayout(new BorderLayout());

		JPanel bigPanel = new JPanel(new BorderLayout());
		bigPanel.add(getViewOnlyLabel(), BorderLayout.NORTH);
		bigPanel.add(p, BorderLayout.CENTER);
		bigPanel.add(ok_pane, BorderLayout.SOUTH);
		
		if (view_only)
			setTitle(getTitle() + "[View Only]");

   		add(bigPanel, BorderLayout.CENTER);
		
		if (avalaraEnabled)
		{
			// Get Avalara activation date
			EDynArray avaRec = Tools.readControlRecord("AVALARA.OPTIONS");

			// A blank first field skips the indicator; a non-numeric value makes parseInt throw.
			if (!avaRec.get(1).toString().equals(""))
			{
				int activeDate = Integer.parseInt(avaRec.get(1).toString());
				int hostDate = Integer.parseInt(ToolsDateTime.getHostDate());

				// The red indicator appears only once the host date has reached the activation
				// date.
				if (hostDate >= activeDate)
				{
					// Create status bar at the bottom right of the window
					EclipseStatusBar status_bar = new EclipseStatusBar();

					JLabel avaLabel = new JLabel("Avalara Active");
					avaLabel.setForeground(Color.red);
					
					status_bar.add(new JLabel(), 10, 1.0);
					status_bar.add("", avaLabel, 10);

					add(status_bar, BorderLayout.SOUTH);
				}
			}
		}
	}

	public void frameOpened(EclipseFrameEvent e)
	{
		getData();
	}

	private void getData()
	{
		EDynArray codes = com.obnedor.Tools.readControlRecord("PROD.TAX.EXP.GRPS");
		EDynArray tx_groups = null;
		EDynArray tx_codes = null;
		
		String avalaraTaxCode = "";
		String avalaraAlwaysTaxValue = "";
		
		if (price_line != null)
		{
			tx_groups = price_line.getEField(PriceLine.TAX_EXP_GRPS);
			tx_codes = price_line.getEField(PriceLine.TAX_EXP_CODES);
			avalaraTaxCode = price_line.getField(PriceLine.AVALARA_TAX_CODE);
			avalaraAlwaysTaxValue = price_line.getField(PriceLine.AVALARA_ALWAYS_TAX);
		}
		else if (product != null)
		{
			tx_groups = product.getEField(Product.TAX_EXEMPT);
			tx_codes = product.getEField(Product.TAX_EXEMPT_CODE);
			avalaraTaxCode = product.getField(Product.AVALARA_TAX_CODE);
			avalaraAlwaysTaxValue = product.getField(Product.AVALARA_ALWAYS_TAX);
		}
		
		// With no groups defined, the error is shown and the window is closed, while the loop
		// below runs zero times over the empty array.
		if (codes == null || codes.toString().equals(""))
		{
			codes = new EDynArray();
			no_code_defined = true;
			com.obnedor.EclipseOptionPane.showErrorMessage("getData", this, "No product tax exempt groups defined!");
			closeWindow();
		}

		int ct = codes.dcount();
		EDynArray exs = new EDynArray();
		EDynArray ovrds = new EDynArray();
		EDynArray tableData = new EDynArray();
		
		for (int i = 1; i <= ct; i++)
		{
			String reduce = "";
			String freq = "";
			String code = codes.get(i).toString();
			// A group absent from the record leaves its row with blank Always/Never and Reduced
			// Rate cells and no EXS or OVRDS entry.
			int pos = Tools.locate(code, tx_groups, 1, 0);
			
			if (pos > 0)
			{
				// The first subvalue is the packed EXS number and the second is an override
				// carried through unchanged; for example, 3 gives reduce 1 and 3/2 = 1 (Always),
				// while 4 gives reduce 0 and 4/2 = 2 (Never).
				int exempt = Tools.uniInt(tx_codes.get(1, pos, 1));
				String ovrd = tx_codes.get(1, pos, 2).toString();
				
				ovrds.set(i, ovrd);
				exs.set(i, exempt+"");
				
				reduce = exempt%2 + "";
				
				if (exempt/2 == 1) {
					freq = "A\u00fcAlways";
				}
				else if (exempt/2 == 2) {
					freq = "N\u00fcNever";
				}
			}
			
			tableData.set(i, codes.get(i).toString() + "\u00fd" + freq + "\u00fd" + reduce);
		}
		
		Object[] keys = { "EXS", "OVRDS" };
		Object[] addl = { exs, ovrds };

		// EXS and OVRDS travel as per-row data, so saveChanges can rebuild the record without
		// parsing display text.
		table.setData(tableData, true, keys, addl);
		
		if (avalaraEnabled)
		{
			avalaraTaxCodeField.setValue(avalaraTaxCode);
			alwaysAvalaraTax.setValue(avalaraAlwaysTaxValue);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("Cancel"))
		{
			setReturnValue("Cancel");
			closeWindow(false);
		}
		else if (e.getActionCommand().equals("OK"))
		{
			// Without edits, OK closes without writing anything to the record.
			if (changed)
			{
				saveChanges();
			}
			setReturnValue("OK");
			closeWindow(false);
		}
	}

	public boolean windowCloseAllowed()
	{
		if (!changed)
		{
			setReturnValue("OK");
			return true;
		}

		// A 6 result saves and returns OK, a 1 result discards and returns Cancel, and any other
		// result keeps the window open.
		int op = com.obnedor.EclipseOptionPane.showSaveDialog("save", this);
		if (op == 6)
		{
			saveChanges();
			setReturnValue("OK");
			return true;
		}
		else if (op == 1)
		{
			setReturnValue("Cancel");
			return true;
		}

		return false;
	}
	
	public void saveChanges()
	{		
		EDynArray grps = new EDynArray();
		EDynArray codes = new EDynArray();
		
		int position = 1;
		for (int i = 0; i < table.getRowCount(); i++)
		{		
			String code = table.getIDValueAt(i, 0);
		
			int ex = Tools.uniInt(table.getAdditionalData("EXS", i));
			String ovrd = table.getAdditionalData("OVRDS", i).toString();
		
			// Rows with neither an exemption value nor an override are left out, so a group
			// cleared to blank with no override drops out of the record.
			if (ex > 0 || !ovrd.equals(""))
			{
				// A code already collected is skipped, so only its first row is written; position
				// keeps grps and codes aligned by value index.
				int pos = Tools.locate(code, grps, 1, 0);
				if (pos < 0)
				{
					grps.set(1, position, code);
					codes.set(1, position, 1, ex+"");
					if (!ovrd.equals(""))
						codes.set(1, position, 2, ovrd);
					position++;
				}
			}
		}
		
		// The product takes precedence over the price line; the Avalara fields are written only
		// when initContent created them.
		if (product != null)
		{
			product.setField(Product.TAX_EXEMPT, grps);
			product.setField(Product.TAX_EXEMPT_CODE, codes);
			
			if (avalaraEnabled)
			{
				String avalaraTaxCode = avalaraTaxCodeField.getDisplayString();
				product.setField(Product.AVALARA_TAX_CODE, avalaraTaxCode);
                
                String avalaraTaxAlways = alwaysAvalaraTax.getValue();
                product.setField(Product.AVALARA_ALWAYS_TAX, avalaraTaxAlways);
			}
		}
		else if (price_line != null)
		{
			price_line.setField(PriceLine.TAX_EXP_GRPS, grps);
			price_line.setField(PriceLine.TAX_EXP_CODES, codes);
			
			if (avalaraEnabled)
			{
				String avalaraTaxCode = avalaraTaxCodeField.getDisplayString();
				price_line.setField(PriceLine.AVALARA_TAX_CODE, avalaraTaxCode);
                
                String avalaraTaxAlways = alwaysAvalaraTax.getValue();
                price_line.setField(PriceLine.AVALARA_ALWAYS_TAX, avalaraTaxAlways);
			}
		}
	}
	
	public void inputValueChanged(TableInputChangeEvent e)
	{
		int col = e.getColumn();
		int row = e.getRow();
		String new_id = e.getNewID();

		// freq here is ex%2, the reduced-rate bit, which is kept when the frequency changes.
		int ex = Tools.uniInt(table.getAdditionalData("EXS", row));
		int freq = ex%2;

		if (col == 1)
		{
			// Blank keeps only the reduced bit, Always adds 2 (reduced 1 gives 3), and Never
			// forces 4 and clears the Reduced Rate cell.
			if (new_id.equals(""))
				table.setAdditionalData("EXS", freq+"", row);
			else if (new_id.startsWith("A"))
				table.setAdditionalData("EXS", 2+freq+"", row);
			else if (new_id.startsWith("N"))
			{
				table.setAdditionalData("EXS", "4", row);
				table.setValueAtAbsolute("", row, col+1, false);
			}
		}
		else if (col == 2) {
			// ex/2 keeps the frequency part and the check box value becomes the low bit, so Always
			// (2) checked gives 3 and unchecked gives 2.
			int i = Tools.uniInt(new_id);
			ex /= 2;
			table.setAdditionalData("EXS", 2*ex+i+"", row);
		}
		changed = true;
	}

	/**
	 * Edits to the Avalara code field or check box only mark the window changed; saveChanges reads
	 * their values.
	 */
	public void inputValueChanged(InputChangeEvent evt)
	{
		changed = true;
	}
}
