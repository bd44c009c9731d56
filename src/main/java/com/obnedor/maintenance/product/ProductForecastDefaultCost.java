/*
 * Shows a read-only table of a product's default cost in each branch of a given list. frameOpened
 * gathers each branch's price sheet in br_list order. It then passes the product ID, the branch
 * list and the price sheets to the host subroutine JAVA.PRD.FCST.DFLT.COST and loads the
 * subroutine's fourth argument into the table. The OK button closes the window.
 */
package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LabelBorder;
import com.obnedor.files.ProductBranch;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ProductForecastDefaultCost extends ContentPane {

	private ProductBranch prd_br;
	private EDynArray br_list;
	private EclipseTable table;
	private EButton okButton;



	public ProductForecastDefaultCost(ProductBranch prd_br, EDynArray br_list) {
		this.prd_br = prd_br;
		this.br_list = br_list;
	}

	public void initContent() {
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Branch", false, 10);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Default Cost", false, 20);

		okButton = new EButton("okButton", "OK", 'O', this);
		
		table = new EclipseTable(cols, false);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		buttonPanel.add(okButton);
		
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.setBorder(new LabelBorder(tablePanel, table.getLineInfoComponent(), TitledBorder.RIGHT));
		tablePanel.add(table.getScrollContainer(), BorderLayout.CENTER);
		
		setLayout(new BorderLayout());
		add(tablePanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		
		setTitle("Product Default Cost");
	}

	
	
	public void frameOpened(EclipseFrameEvent e) {
		EDynArray prc_sheets = new EDynArray();
		EDynArray temp = new EDynArray();
		
		int ct = br_list.dcount();
		// Positions 1 to dcount of br_list are read, and the price sheet for branch i goes to
		// position i of temp, so both lists stay aligned; for example, two branches give a
		// two-position price sheet list.
		for (int i=1; i<=ct; i++) 
			temp.set(i, prd_br.getField(br_list.get(i).toString(), ProductBranch.PRICE_SHEET));
		prc_sheets.setValue(temp.toString());

		EclipseSubroutine sub = new EclipseSubroutine("JAVA.PRD.FCST.DFLT.COST", 4);	
		sub.setArg(0, prd_br.getID());
		sub.setArg(1, br_list);
		sub.setArg(2, prc_sheets);
		try {
			sub.call();
			// Argument 3 is the subroutine's output and becomes the table rows.
			EDynArray u = new EDynArray(sub.getArg(3));
			table.setData(u);   
		}
		catch (Exception ex) {
			// A failed call is only logged, and the table stays empty.
			LOGGER.error("Failed to complete call to subroutine JAVA.PRD.FCST.DFLT.COST.", ex);
		}
		finally {
		 	// Runs whether or not the call succeeded: focus goes to the table when it has rows,
		 	// otherwise to the OK button.
		 	if (table.getRowCount()>0)
				table.requestFocus();
		 	else
				okButton.requestFocus();
		}
	}
	
	
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("OK"))
			closeWindow();
	}


	private static final Logger LOGGER = Logger.getLogger(ProductForecastDefaultCost.class);

}
