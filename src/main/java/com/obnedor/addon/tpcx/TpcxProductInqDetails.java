/*
 * Shows one detail record in a window, as a header of label and value pairs above a read-only
 * table of per-location rows. The constructor only stores the record id. initContent builds the
 * empty labels and table, and frameOpened then calls the TPCX.PA.GET.DET.INFO subroutine and fills
 * them, so the components must exist before the frame opens. The subroutine's extra text is kept
 * and shown in a text dialog when the File menu's "Additional Information" item reaches
 * actionPerformed.
 */
package com.obnedor.addon.tpcx;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

@SuppressWarnings("serial")
public class TpcxProductInqDetails extends ContentPane {
	private static final Logger LOGGER = Logger.getLogger(TpcxProductInqDetails.class); 
	
	/**
	 * Sent to the subroutine as argument 0. A null or empty value closes the window at open,
	 * before any call is made.
	 */
	private String recordId;
	private JLabel product, partner, type;
	private JLabel rationalized, quantity, tpPartNumber, tpDescription;
	private JLabel uom, uomQty, upc, status;
	private EclipseTable table;
	/**
	 * Text from subroutine argument 3. It stays null until a load succeeds and is handed to the
	 * dialog as it is.
	 */
	private String addlInfo;
	
	/**
	 * Only stores the id, because the labels that will hold the data are not created until
	 * initContent runs.
	 */
	public TpcxProductInqDetails(String detailsId) {
		recordId = detailsId;
	}

	@Override
	public void initContent() {
		setTitle("Price and Availability Detail");
		setLayout(new BorderLayout());
		add(createHeader(), BorderLayout.NORTH);
		add(createTable(), BorderLayout.CENTER);
	}
	
	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this, this);
		// actionPerformed matches this item by its text, since no separate action command is set,
		// so renaming the item means changing that check too.
		menus[0].addItem("Additional Information", 'm', KeyEvent.VK_M, this);
		menus[0].addExitItem();
		return menus;
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// The null test comes first so that equals is never called on a null id.
		if((recordId == null) || (recordId.equals(""))) {
			EclipseOptionPane.showErrorMessage("NO_ID_ERROR", this, "No Detail Record Selected");
			closeWindow();
			return;
		}
		
		try {
			// Five arguments: 0 is the record id, 1 returns the header fields, 2 the location
			// rows, 3 the additional text and 4 an error message that is empty on success.
			EclipseSubroutine subr = new EclipseSubroutine("TPCX.PA.GET.DET.INFO", 5);
			subr.setArg(0, recordId);
			subr.call();
			String errMsg = subr.getArg(4);
			// A non-empty error message is shown to the user. The window stays open with blank
			// labels, an empty table and addlInfo still null.
			if(errMsg.equals("")) {
				EDynArray headerInfo = new EDynArray(subr.getArg(1));
				EDynArray locInfo = new EDynArray(subr.getArg(2));
				addlInfo = subr.getArg(3);
				
				// Header field positions 1 to 11 map in order to product, partner, type,
				// rationalized, quantity, UOM, UOM qty, partner part number, UPC, status and
				// partner description, which differs from the order on screen.
				product.setText(headerInfo.toString(1));
				partner.setText(headerInfo.toString(2));
				type.setText(headerInfo.toString(3));
				rationalized.setText(headerInfo.toString(4));
				quantity.setText(headerInfo.toString(5));
				uom.setText(headerInfo.toString(6));
				uomQty.setText(headerInfo.toString(7));
				tpPartNumber.setText(headerInfo.toString(8));
				upc.setText(headerInfo.toString(9));
				status.setText(headerInfo.toString(10));
				tpDescription.setText(headerInfo.toString(11));
				
				// Each location row must follow the six table columns in order: ID, Name, Price,
				// Quantity, UOM, UOM Qty.
				table.setData(locInfo);
			} else {
				EclipseOptionPane.showErrorMessage("GET_DATA_ERROR", this, errMsg);
				LOGGER.error("Error loading detail info: " + errMsg);
			}
		} catch (Exception e) {
			// Any exception, including one from the call itself, gives the same generic message
			// and is logged with its stack trace, and the window stays open.
			EclipseOptionPane.showErrorMessage("GET_DATA_ERROR", this, "Error loading detailed information");
			LOGGER.error("Error loading detail info", e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if(cmd.equals("Additional Information")) {
			TextAreaDialog diag = new TextAreaDialog("ADDL_INFO", "Additional Information", 5, 35, true);
			// If the load failed, addlInfo is still null when it is passed here.
			diag.setID(addlInfo);
			EclipseWindowController.showDialog(this, diag, true);
		}
	}

	/**
	 * Builds the caption labels and assigns every value-label field. The labels form a two-column
	 * grid in which the quantity row and the part-number row each hold three label and value
	 * pairs.
	 */
	private JPanel createHeader() {
		JLabel productLabel = new JLabel("Produt");
		product = createValueLabel();
		
		JLabel partnerLabel = new JLabel("Trading Partner");
		partner = createValueLabel();
		
		JLabel typeLabel = new JLabel("Partner Type");
		type = createValueLabel();
		
		JLabel ratLabel = new JLabel("Rationalized");
		rationalized = createValueLabel();
		
		JLabel qtyLabel = new JLabel("Quantity");
		quantity = createValueLabel();
		
		JLabel tpPnLabel = new JLabel("Trading Partner's PN#");
		tpPartNumber = createValueLabel();
		
		JLabel tpDescLabel = new JLabel("Trading Partner's Desc");
		tpDescription = createValueLabel();
		
		JLabel uomLabel = new JLabel("UOM");
		uom = createValueLabel();
		
		JLabel uomQtyLabel = new JLabel("UOM Qty");
		uomQty = createValueLabel();
		
		JLabel upcLabel = new JLabel("UPC");
		upc = createValueLabel();
		
		JLabel statusLabel = new JLabel("Status");
		status = createValueLabel();
		
		JPanel header = new JPanel();
		header.setBorder(BorderFactory.createTitledBorder("Product Details"));
		
		GroupLayout layout = new GroupLayout(header);
		header.setLayout(layout);
		layout.setAutoCreateContainerGaps(false);
		layout.setAutoCreateGaps(true);
		// Value labels get a minimum and preferred size of 0 and an unbounded maximum. They
		// therefore share the leftover width instead of sizing to their text, so a long value is
		// clipped rather than widening the panel.
		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup()
						.addComponent(productLabel)
						.addComponent(partnerLabel)
						.addComponent(typeLabel)
						.addComponent(ratLabel)
						.addComponent(qtyLabel)
						.addComponent(tpPnLabel)
						.addComponent(tpDescLabel)
				)
				.addGroup(layout.createParallelGroup()
						.addComponent(product, 0, 0, Integer.MAX_VALUE)
						.addComponent(partner, 0, 0, Integer.MAX_VALUE)
						.addComponent(type, 0, 0, Integer.MAX_VALUE)
						.addComponent(rationalized, 0, 0, Integer.MAX_VALUE)
						.addComponent(tpDescription, 0, 0, Integer.MAX_VALUE)
						.addGroup(layout.createSequentialGroup()
								.addGroup(layout.createParallelGroup()
										.addComponent(quantity, 0, 0, Integer.MAX_VALUE)
										.addComponent(tpPartNumber, 0, 0, Integer.MAX_VALUE)
								)
								.addGroup(layout.createParallelGroup()
										.addComponent(uomLabel)
										.addComponent(upcLabel)
								)
								.addGroup(layout.createParallelGroup()
										.addComponent(uom, 0, 0, Integer.MAX_VALUE)
										.addComponent(upc, 0, 0, Integer.MAX_VALUE)
								)
								.addGroup(layout.createParallelGroup()
										.addComponent(uomQtyLabel)
										.addComponent(statusLabel)
								)
								.addGroup(layout.createParallelGroup()
										.addComponent(uomQty, 0, 0, Integer.MAX_VALUE)
										.addComponent(status, 0, 0, Integer.MAX_VALUE)
								)
						)
				)
		);
		// Each row is baseline-aligned. The fifth and sixth rows list the same three pairs that
		// the nested sequential group places side by side horizontally.
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(productLabel)
						.addComponent(product)
				)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(partnerLabel)
						.addComponent(partner)
				)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(typeLabel)
						.addComponent(type)
				)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(ratLabel)
						.addComponent(rationalized)
				)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(qtyLabel)
						.addComponent(quantity)
						.addComponent(uomLabel)
						.addComponent(uom)
						.addComponent(uomQtyLabel)
						.addComponent(uomQty)
				)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(tpPnLabel)
						.addComponent(tpPartNumber)
						.addComponent(upcLabel)
						.addComponent(upc)
						.addComponent(statusLabel)
						.addComponent(status)
				)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(tpDescLabel)
						.addComponent(tpDescription)
				)
		);
		
		return header;
	}
	
	private JPanel createTable() {
		JPanel tp = new JPanel(new BorderLayout());
		tp.setBorder(BorderFactory.createTitledBorder("Location Specific Info"));
		EclipseTableColumn[] cols = { 
				TableColumnFactory.createReadOnlyColumn("ID", false, 8),
				TableColumnFactory.createReadOnlyColumn("Name", false, 20),
				TableColumnFactory.createNumberColumn("Price", 2, 2, false, 12),
				TableColumnFactory.createNumberColumn("Quantity", 0, 0, false, 12),
				TableColumnFactory.createReadOnlyColumn("UOM", false, 8),
				TableColumnFactory.createNumberColumn("UOM Qty", 0, 0, false, 12),
		};
		// Assigns the table field that frameOpened later fills with the location rows.
		table = new EclipseTable(cols, false);
		tp.add(table.getScrollContainer());
		
		return tp;
	}
	
	private JLabel createValueLabel() {
		JLabel result = new JLabel();
		// If the look and feel defines no such key, getColor returns null and the label falls back
		// to its inherited foreground.
		result.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		return result;
	}
	
}
