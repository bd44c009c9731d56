/*
 * Swing settings pane that loads the ECC.SETTINGS control record into selection fields,
 * related-type fields and two editable tables. It keeps every edit in a working copy of the record
 * and writes that copy back when the window closes. The constructor builds the widgets with
 * createInputs, lays them out in four bordered sections, then calls loadData, which reads oldRec,
 * builds newRec from it and fills the widgets. The two inputValueChanged overloads copy widget
 * values into numbered attributes of newRec, and handleFieldSetup enables or clears the status,
 * catalog and include/exclude controls according to the price line. windowCloseAllowed compares
 * oldRec with newRec and calls saveData when they differ, while the build button runs a subroutine
 * and statusCheck polls a sync record to re-enable the button.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.PriceLineInput;
import com.obnedor.inputs.Validation;
import com.obnedor.table.CellChangeNotifier;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

public class ECCProductSettings extends ContentPane implements
		CellChangeNotifier {
	
	/**
	 * The three selection fields feed newRec attributes 5 (statuses), 6 (price lines) and 7
	 * (catalog).
	 */
	private InputField selectionStatus; 
	private InputField selectionPriceLine; 
	private InputField selectionCatalog;
	
	/**
	 * Related, cross-sell, upsell and add-on types are stored in attributes 8, 9, 10 and 45.
	 */
	private InputField relatedField;
	private InputField crossSellField;
	private InputField upSellField;
	private InputField addOnField;

	/**
	 * uomField is stored in attribute 19; the two radio buttons are stored in attribute 20 as "1"
	 * for Include and "0" for Exclude.
	 */
	private InputField uomField;
	private EclipseRadioButton inclPriceLine;
	private EclipseRadioButton exclPriceLine;

	
	/**
	 * oldRec holds the record as last read or saved and newRec is the working copy edited by the
	 * handlers; saveData and windowCloseAllowed compare the two to decide whether a write is
	 * needed.
	 */
	private EDynArray oldRec;
	private EDynArray newRec;
	/**
	 * PROD.STATUS list with a blank inserted at position 1, used both as the status field's
	 * choices and to translate stored status numbers to names.
	 */
	private EDynArray productStatuses;
	
    /**
     * Lists that tableCellChanged uses to build the value-column validation for the "Product File"
     * and "User Defined" sources.
     */
    private EDynArray prodFileDescriptions = ECCStaticAttributes.getProdFileDescs();
    private EDynArray prodFileDicts = ECCStaticAttributes.getProdFileDicts();
    private EDynArray prodClassDescriptions = ECCStaticAttributes.getProdClassList();

    private EclipseTableColumn[] cols;
	private EclipseTable attributeTable;
	private EclipseTable skuTable;
	
	/**
	 * Static, so every instance shares it and each constructor overwrites it; it is the owner of
	 * the dialogs opened from the anonymous workers, the save and the build.
	 */
	private static ContentPane parent;
	private EButton buildECCList;

    /**
     * Keeps the two radio buttons mutually exclusive; handleFieldSetup clears it when no price
     * line is chosen.
     */
    private ButtonGroup bgr;
    
	private static final Logger LOGGER = Logger.getLogger(Product.class);
	
	/**
	 * Set by statusCheck and cancelled by windowCloseAllowed.
	 */
	private SwingWorker<Void, Void> worker;
	
	public ECCProductSettings(final ContentPane parent) {
		// Must run before the layout code, because the panels below add the fields and tables it
		// creates, and loadData fills them.
		createInputs();
		ECCProductSettings.parent = parent;

		// The price line field spans five grid columns with weight 0.98, then each radio button
		// takes one column (gridx 5 and 6) with weight 0.02, so the field takes nearly all extra
		// width.
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0; gc.gridy = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 0.98;
        gc.gridwidth = 5;
        
		InputPanel ip = new InputPanel();
		final JPanel selectionPanel = new JPanel(new BorderLayout());
		
        final JPanel priceLinePanel = new JPanel(new GridBagLayout());
        selectionPanel.add(new JLabel("Select configurations to use for synchronizing products to ECC"), BorderLayout.NORTH);
        
        priceLinePanel.add(selectionPriceLine, gc);
        gc.weightx = 0.02;
        gc.gridx += 5;
        gc.gridwidth = 1;
        
        priceLinePanel.add(inclPriceLine, gc);
        gc.gridx++;
        priceLinePanel.add(exclPriceLine, gc);
        
		ip.add("Price Line", priceLinePanel);
		ip.add("Status", selectionStatus);
		ip.add("Index Type", selectionCatalog);
        ip.add("Units of Measure", uomField);
        buildECCList = new EButton("buildECCList", "Build ECC Products", 'E',this);   

        JPanel p = new JPanel(new BorderLayout());
        p.add(buildECCList, BorderLayout.EAST);
        
        selectionPanel.add(p, BorderLayout.SOUTH);
        selectionPanel.add(ip, BorderLayout.CENTER);
        JLabel webReadyLabel = new JLabel("Web-Ready Items");
        LabelBorder lb = new LabelBorder(this, webReadyLabel, 2);
        selectionPanel.setBorder(BorderFactory.createCompoundBorder(lb, BorderFactory.createEmptyBorder(0, 5, 0, 5)));

        InputPanel ip2 = new InputPanel();
		JPanel relatedPanel = new JPanel(new BorderLayout());
		ip2.add("ECC Related", relatedField);
		ip2.add("ECC Cross-sell", crossSellField);
		ip2.add("ECC Upsell", upSellField);
		ip2.add("ECC Add-on", addOnField);
		relatedPanel.add(ip2, BorderLayout.CENTER);
        JLabel relatedLabel = new JLabel("Related Items");
        LabelBorder lb2 = new LabelBorder(this, relatedLabel, 2);
        relatedPanel.setBorder(BorderFactory.createCompoundBorder(lb2, BorderFactory.createEmptyBorder(0, 5, 0, 5)));
		
        JPanel detailsPanel = new JPanel(new BorderLayout());
		detailsPanel.add(attributeTable.getScrollContainer(), BorderLayout.CENTER);
        JLabel detailsLabel = new JLabel("ECC Static Attribute Mappings");
        LabelBorder lb3 = new LabelBorder(this, detailsLabel, 2);
        detailsPanel.setBorder(BorderFactory.createCompoundBorder(lb3, BorderFactory.createEmptyBorder(0, 5, 0, 5)));

		JPanel skuPanel = new JPanel(new BorderLayout());
        skuPanel.add(skuTable.getScrollContainer(), BorderLayout.CENTER);
        JLabel skuLabel = new JLabel("Alternate SKU Mappings");
        LabelBorder lb4 = new LabelBorder(this, skuLabel, 2);
        skuPanel.setBorder(BorderFactory.createCompoundBorder(lb4, BorderFactory.createEmptyBorder(0, 5, 0, 5)));

        InputPanel mainPanel = new InputPanel();
        mainPanel.add(selectionPanel);
        mainPanel.add(relatedPanel);
		mainPanel.add(detailsPanel);
		mainPanel.add(skuPanel);
		
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.NORTH);
		// Runs after layout so that every widget exists before values are pushed into it.
		loadData();
		
		// An ECC.PRE.SYNC.STAT record in ECC.SYNC.FILE is treated as a build in progress: the
		// button starts disabled and statusCheck polls until the record is gone.
		EDynArray buildIsInProcess = Tools.readRecord("ECC.SYNC.FILE", "ECC.PRE.SYNC.STAT");
		if (buildIsInProcess != null) {
			buildECCList.setEnabled(false);
			statusCheck();
		}
		else {
			buildECCList.setEnabled(true);
		}
		
	}
	
	
	// Switches the value column's validation to match the selected source
	@Override
	public void tableCellChanged(final int row, final int col) {
		// Index of the source column: 1 in attributeTable, where column 0 is the read-only
		// attribute name, and 0 in skuTable. The value editor is always column + 1. Focus decides
		// which table fired, because both tables notify this same pane, and the row comes from
		// getSelectedRow rather than the row argument.
		int column = 1;
		EclipseTable table;
		if (attributeTable.hasFocus()) {
			table = attributeTable;
		} else if (skuTable.hasFocus()) {
			table = skuTable;
			column = 0;
		} else {
			table = new EclipseTable(new EclipseTableColumn[1]);
		}

		EclipseInputFieldEditor e = 
				(EclipseInputFieldEditor) table.getCellEditor(table.getSelectedRow(), column + 1);
		// "Product File" pairs dictionary names with descriptions, "User Defined" uses the class
		// list for both, "PDW" uses a lookup validation, and "Empty" or any other source removes
		// validation.
		if (table.getIDValueAt(table.getSelectedRow(), column).equals("Product File")) {
			e.setValidation(new DataValidation(prodFileDicts, prodFileDescriptions));
		} 
		else if (table.getIDValueAt(table.getSelectedRow(), column).equals("User Defined")) {
			e.setValidation(new DataValidation(prodClassDescriptions, prodClassDescriptions));
		}
		else if (table.getIDValueAt(table.getSelectedRow(), column).equals("PDW")) {
			e.setValidation(new Validation("S:VERF.PDW.META", "TPDW.META;X;1;1"));
		}
		else {
			e.setValidation(null);
		}
	}

	/**
	 * Creates input fields.
	 */	
	public void createInputs() {
		
	    // The blank at position 1 gives the status list an empty choice but moves every status one
	    // place right; the minus one in inputValueChanged and the plus one in handleFieldSetup
	    // offset that shift.
	    productStatuses = Tools.readControlRecord("PROD.STATUS");
	    productStatuses.insert(1,1,"");
	    
		selectionStatus = new InputField("status", new DataValidation(productStatuses), -1, true, "Multiple Status Selection", "");

		// The anonymous subclass replaces the field's multi-select with a PriceLineInput dialog
		// seeded with the current IDs.
		selectionPriceLine = new InputField("price_line", new Validation("PRICE.LINE,1,ALL", "MCU"), -1, true, "Multiple Price Line Selection", "") 
		{
			@Override
			protected void doMultiSelect() {

				// The field is only updated when the dialog returns something different from the
				// current IDs. A result holding two values gives dcount 2 and shows
				// "**Multiple**", while a single value is shown as itself. handleFieldSetup then
				// re-applies enablement for the new price line.
				EclipseThreadHelper.executeWithoutUI(
					new EclipseThreadWorker() {
						@Override
						protected Void run() {
							EDynArray ids = new EDynArray(getID());
							PriceLineInput multiInput = new PriceLineInput("Select Multiple Price Lines", ids);
							
							String ret_val = EclipseWindowController.showDialog(parent, multiInput, true);
							
							if (!ret_val.equals(ids.toString())) {
								setID(ret_val);
								newRec.set(6, ret_val);
								
								EDynArray idsArray = new EDynArray(ret_val);
								
							    if (idsArray.dcount(1) > 1) {
						            setDisplayString("**Multiple**");
							    } else {
							        setDisplayString(ret_val);
							    }
							    handleFieldSetup();
							}
							return null;
						}
					});
			};
		}; 
		
        inclPriceLine = new EclipseRadioButton("include_priceline", "Include");
        exclPriceLine = new EclipseRadioButton("exclude_priceline", "Exclude");
        bgr = new ButtonGroup();
        bgr.add(inclPriceLine);
        bgr.add(exclPriceLine);

		// Catalog choices are blank, Primary and Include Catalog at values 1 to 3 of attribute 1.
		EDynArray catalogValues = new EDynArray();
		
		catalogValues.set(1,1,"");
		catalogValues.set(1,2,"Primary");
		catalogValues.set(1,3,"Include Catalog");

	    DataValidation catalogValidation = new DataValidation(catalogValues);
	    selectionCatalog = new InputField("catalog", catalogValidation, -1, true);
	    
		// "Substitutes" is inserted as the first choice, and this one validation object is shared
		// by all four related-type fields.
		EDynArray prodTypeList = Tools.readControlRecord("VALID.ADD.TYPES");
		prodTypeList.insert(1, 1, "Substitutes");
		Validation prodTypeValidation = new DataValidation(prodTypeList);
		
		relatedField = new InputField("related_field", prodTypeValidation, -1, true, "Multiple Related Types Selection", "");
		crossSellField = new InputField("cross_sell_field", prodTypeValidation, -1, true, "Multiple Cross-sell Types Selection", "");
		upSellField  = new InputField("upsell_field", prodTypeValidation, -1, true, "Multiple Upsell Types Selection", "");
		addOnField  = new InputField("addon_field", prodTypeValidation, -1, true, "Multiple Addon Types Selection", "");

		// attributeTable columns are a read-only attribute name, a source picked from the four
		// sources, and a value whose validation tableCellChanged sets per row.
		cols = new EclipseTableColumn[3];
		
		EDynArray sources = new EDynArray();
		sources.append(1, "Product File");
		sources.append(1, "User Defined");
		sources.append(1, "PDW");
		sources.append(1, "Empty");

		cols[0] = TableColumnFactory.createReadOnlyColumn("Attribute", false);
	    cols[1] = TableColumnFactory.createInputTableColumn("Source", new DataValidation(sources), 30, true, false);	    
    	cols[2] = TableColumnFactory.createInputTableColumn("Value", null, 30, true, false);
		attributeTable = new EclipseTable(cols, false);
	    attributeTable.setCellChangeNotifier(this);
		attributeTable.setVisibleRowCount(5);
		attributeTable.setHelpID("static_attribute_table");

		EclipseTableColumn[] skuCols = new EclipseTableColumn[2];
	    skuCols[0] = TableColumnFactory.createInputTableColumn("Source", new DataValidation(sources), 30, true, false);
	    skuCols[1] = TableColumnFactory.createInputTableColumn("Value", null, 30, true, false);
		skuTable = new EclipseTable(skuCols, true);
	    skuTable.setCellChangeNotifier(this);
		skuTable.setVisibleRowCount(3);
		skuTable.setHelpID("sku_table");
		
		EDynArray uomList = new EDynArray();
		uomList.append(1,"All UOM's");
        uomList.append(1,"Sales UOM and greater");
        uomList.append(1,"Sales UOM Only");

        Validation uomValidation = new DataValidation(uomList);
        uomField = new InputField("uom_field", uomValidation, -1, true);

        // This pane listens to every field, both radio buttons and both tables, so every edit
        // reaches newRec through one of the inputValueChanged overloads.
        selectionStatus.addInputChangeListener(this);
        selectionPriceLine.addInputChangeListener(this);
        selectionCatalog.addInputChangeListener(this);
 
        relatedField.addInputChangeListener(this);
        crossSellField.addInputChangeListener(this);
        upSellField.addInputChangeListener(this);
        addOnField.addInputChangeListener(this);
        uomField.addInputChangeListener(this);

        inclPriceLine.addInputChangeListener(this);
        exclPriceLine.addInputChangeListener(this);
        attributeTable.addTableInputChangeListener(this);
        skuTable.addTableInputChangeListener(this);
        
	}

	public void loadData() {

		oldRec = Tools.readControlRecord("ECC.SETTINGS");
		newRec = new EDynArray(oldRec);
		
		// Attribute 5 stores statuses as numbers; this loop replaces each number with a name from
		// productStatuses before display.
		EDynArray selectionStatuses = oldRec.get(5);

		for (int x = 1; x <= selectionStatuses.dcount(1) ; x++) {
			selectionStatuses.set(1, x, productStatuses.get(1, Integer.parseInt(selectionStatuses.get(1, x).toString())));
		}

		selectionStatus.setValue(selectionStatuses);
		selectionPriceLine.setValue(oldRec.get(6));
		selectionCatalog.setValue(oldRec.get(7));

		relatedField.setValue(oldRec.get(8));
		crossSellField.setValue(oldRec.get(9));
		upSellField.setValue(oldRec.get(10));
		addOnField.setValue(oldRec.get(45));
		
		// Five fixed rows. Value 2 holds the source, and value 3 holds the value's ID in subvalue
		// 1 and its display text in subvalue 2. Rows map to attributes in this order: Title 11,
		// Description 13, Short Description 12, Supplier Brand 21, MPN 23. inputValueChanged
		// writes them back by row index, so the order must match.
		EDynArray tableData = new EDynArray();
		
		tableData.set(1, 1, "Title");
		tableData.set(2, 1, "Description");
		tableData.set(3, 1, "Short Description");
		tableData.set(4, 1, "Supplier Brand");
		tableData.set(5, 1, "MPN");
		
		// An empty attribute defaults to the Product File source with PRODUCT~DESCRIPTION for the
		// three text rows; Supplier Brand and MPN default to Empty.
		if (oldRec.get(11).equals("")) {
			tableData.set(1, 2, "Product File");
			tableData.set(1, 3, 1, "PRODUCT~DESCRIPTION");
			tableData.set(1, 3, 2, "Product Description");
		} 
		else {
			tableData.set(1, 2, oldRec.get(11).get(1, 1));
			tableData.set(1, 3, 1, oldRec.get(11).get(1, 2));
			tableData.set(1, 3, 2, oldRec.get(11).get(1, 3));
		}
		
	
		if (oldRec.get(13).equals("")) {
			tableData.set(2, 2, "Product File");
			tableData.set(2, 3, 1, "PRODUCT~DESCRIPTION");
			tableData.set(2, 3, 2, "Product Description");
		} 
		else {
			tableData.set(2, 2, oldRec.get(13).get(1, 1));
			tableData.set(2, 3, 1, oldRec.get(13).get(1, 2));
			tableData.set(2, 3, 2, oldRec.get(13).get(1, 3));
		}

		if (oldRec.get(12).equals("")) {
			tableData.set(3, 2, "Product File");
			tableData.set(3, 3, 1, "PRODUCT~DESCRIPTION");
			tableData.set(3, 3, 2, "Product Description");
		} 
		else {
			tableData.set(3, 2, oldRec.get(12).get(1, 1));
			tableData.set(3, 3, 1, oldRec.get(12).get(1, 2));
			tableData.set(3, 3, 2, oldRec.get(12).get(1, 3));
		}

		if (oldRec.get(21).equals("")) {
			tableData.set(4, 2, "Empty");
			tableData.set(4, 3, "");
		} 
		else {
			tableData.set(4, 2, oldRec.get(21).get(1, 1));
			tableData.set(4, 3, 1, oldRec.get(21).get(1, 2));
			tableData.set(4, 3, 2, oldRec.get(21).get(1, 3));
		}
		
		if (oldRec.get(23).equals("")) {
			tableData.set(5, 2, "Empty");
			tableData.set(5, 3, "");
		} 
		else {
			tableData.set(5, 2, oldRec.get(23).get(1, 1));
			tableData.set(5, 3, 1, oldRec.get(23).get(1, 2));
			tableData.set(5, 3, 2, oldRec.get(23).get(1, 3));
		}
        
        attributeTable.setData(tableData);
        // Attribute 24 is raised one delimiter level so each entry becomes a table row; the table
        // handler lowers it back.
        skuTable.setData(oldRec.get(24).raise(1));
        
        // A blank UOM shows "All UOM's", and the later check maps a stored "1" to "Sales UOM
        // Only".
        if (oldRec.get(19).equals("")) {
        	uomField.setValue("All UOM's");
        } else {
        	uomField.setValue(oldRec.get(19));
        }
        
        // Only "1" selects Include; any other value, including blank, selects Exclude.
        if (oldRec.get(20).toString().equals("1")) {
        	inclPriceLine.setSelected(true);
        } else {
        	exclPriceLine.setSelected(true);
        }
        
        
        if (oldRec.get(19).toString().equals("1")) {
        	uomField.setValue("Sales UOM Only");
        } else if (!oldRec.get(19).equals("")) {
        	uomField.setValue(oldRec.get(19));
        }
	    // Runs last so that enablement follows the loaded price line and radio selection.
	    handleFieldSetup();
		
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {

		// Every table edit rebuilds all five attributes from every row, whichever cell changed.
		// Value 1 is the source text, value 2 the value ID and value 3 the value display text.
		newRec.set(11, 1, attributeTable.getDisplayValueAt(0,1));
		newRec.set(11, 2, attributeTable.getIDValueAt(0,2));
		newRec.set(11, 3, attributeTable.getDisplayValueAt(0,2));

		newRec.set(13, 1, attributeTable.getDisplayValueAt(1,1));
		newRec.set(13, 2, attributeTable.getIDValueAt(1,2));
		newRec.set(13, 3, attributeTable.getDisplayValueAt(1,2));

		newRec.set(12, 1, attributeTable.getDisplayValueAt(2,1));
		newRec.set(12, 2, attributeTable.getIDValueAt(2,2));
		newRec.set(12, 3, attributeTable.getDisplayValueAt(2,2));

		newRec.set(21, 1, attributeTable.getDisplayValueAt(3,1));
		newRec.set(21, 2, attributeTable.getIDValueAt(3,2));
		newRec.set(21, 3, attributeTable.getDisplayValueAt(3,2));
		
		newRec.set(23, 1, attributeTable.getDisplayValueAt(4,1));
		newRec.set(23, 2, attributeTable.getIDValueAt(4,2));
		newRec.set(23, 3, attributeTable.getDisplayValueAt(4,2));

	    // Reverses the raise in loadData, folding the SKU rows back into attribute 24.
	    newRec.set(24, skuTable.getData().lower(1));
	}
	private void handleFieldSetup() {
		// Three cases on the price line ID. A blank ID clears and disables everything below it,
		// including the radio buttons, and blanks attributes 5 and 7. "ALL" with Exclude clears
		// status and catalog but leaves the radios usable. Every other path restores attributes 5
		// and 7 from oldRec into newRec and the widgets, which discards unsaved edits to them.
		if (selectionPriceLine.getID().equalsIgnoreCase("")) {
			selectionCatalog.setValue("", "");
			selectionStatus.setValue("", "");
			newRec.set(5, ""); 
			newRec.set(7, "");
			selectionStatus.setEnabled(false);
			selectionCatalog.setEnabled(false);
			inclPriceLine.setEnabled(false);
			exclPriceLine.setEnabled(false);
			bgr.clearSelection();
		}
		
		else if (selectionPriceLine.getID().equalsIgnoreCase("ALL")) {	
				if (exclPriceLine.isSelected()) {
					selectionCatalog.setValue("", "");
					selectionStatus.setValue("", "");
					newRec.set(5, ""); 
					newRec.set(7, "");
					selectionStatus.setEnabled(false);
					selectionCatalog.setEnabled(false);
					inclPriceLine.setEnabled(true);
					exclPriceLine.setEnabled(true);
					exclPriceLine.setSelected(true);
				}
				else if (inclPriceLine.isSelected()) {
					newRec.set(5, oldRec.get(5));
					newRec.set(7, oldRec.get(7));
					EDynArray selectionStatuses = oldRec.get(5);
					for (int x = 1; x <= selectionStatuses.dcount(1) ; x++) {
						// Stored numbers are shifted by the blank at position 1: a stored 2 reads
						// productStatuses position 3.
						selectionStatuses.set(1, x, productStatuses.get(1, Integer.parseInt(selectionStatuses.get(1, x).toString()) + 1));
					}
					
					selectionStatus.setValue(selectionStatuses);
					selectionCatalog.setValue(oldRec.get(7));
					
					selectionStatus.setEnabled(true);
					selectionCatalog.setEnabled(true);
					inclPriceLine.setEnabled(true);
					exclPriceLine.setEnabled(true);
				    inclPriceLine.setSelected(true);	
				}
				else {
					// Under "ALL" with neither radio selected, Include becomes the default.
					newRec.set(5, oldRec.get(5));
					newRec.set(7, oldRec.get(7));
					EDynArray selectionStatuses = oldRec.get(5);
					for (int x = 1; x <= selectionStatuses.dcount(1) ; x++) {
						selectionStatuses.set(1, x, productStatuses.get(1, Integer.parseInt(selectionStatuses.get(1, x).toString()) + 1));
					}
					
					selectionStatus.setValue(selectionStatuses);
					selectionCatalog.setValue(oldRec.get(7));
					
					selectionStatus.setEnabled(true);
					selectionCatalog.setEnabled(true);
				    inclPriceLine.setSelected(true);	
				    inclPriceLine.setEnabled(true);
					exclPriceLine.setEnabled(true);

				}
		}
		else {
			// For a specific price line list the existing radio choice is kept, and Exclude is
			// selected when neither is.
			newRec.set(5, oldRec.get(5));
			newRec.set(7, oldRec.get(7));
			EDynArray selectionStatuses = oldRec.get(5);
			for (int x = 1; x <= selectionStatuses.dcount(1) ; x++) {
				selectionStatuses.set(1, x, productStatuses.get(1, Integer.parseInt(selectionStatuses.get(1, x).toString()) + 1));
			}
			
			selectionStatus.setValue(selectionStatuses);
			selectionCatalog.setValue(oldRec.get(7));
			
			selectionStatus.setEnabled(true);
			selectionCatalog.setEnabled(true);
			inclPriceLine.setEnabled(true);
			exclPriceLine.setEnabled(true);
			
			if (exclPriceLine.isSelected()) {
				exclPriceLine.setSelected(true);
			}
			else if(inclPriceLine.isSelected()) {
				inclPriceLine.setSelected(true);
			}
			else {
				exclPriceLine.setSelected(true);
			}
				
		}
	}
	@Override
	public void inputValueChanged(InputChangeEvent evt) {

        // Dispatches on the event source, and each widget writes only its own attribute of newRec.
        Object src = evt.getSource();
        
        if (src.equals(selectionStatus)) {
        	// store the selected statuses as zero-based positions, skipping the blank first entry
		    EDynArray selectionStatuses = new EDynArray(selectionStatus.getID());
		    
		    for (int x = 1; x <= selectionStatuses.dcount(1) ; x++) {
		    	// locate returns the 1-based position in the list that includes the blank, so a
		    	// status at position 3 is stored as 2.
		    	int statNum = productStatuses.locate(selectionStatuses.get(1, x), 1, 1);
		    	selectionStatuses.set(1, x, (statNum - 1));
		    }
		    newRec.set(5, selectionStatuses);
        }
        else if (src.equals(selectionPriceLine)) {
        	// handleFieldSetup reads the field's ID directly rather than newRec, so it can run
        	// before attribute 6 is stored.
        	handleFieldSetup();
			newRec.set(6, selectionPriceLine.getID());
        }
        else if (src.equals(selectionCatalog)) {
        	newRec.set(7, selectionCatalog.getID());

        }
        else if (src.equals(relatedField)) {
        	newRec.set(8, relatedField.getID());
        }
        else if (src.equals(crossSellField)) {
        	newRec.set(9, crossSellField.getID());
        }
        else if (src.equals(upSellField)) {
        	newRec.set(10, upSellField.getID());
        }
        else if (src.equals(addOnField)) {
        	newRec.set(45, addOnField.getID());
        }
        else if (src.equals(uomField)) {
        	newRec.set(19, uomField.getID());
        }
        else if (src.equals(inclPriceLine)) {
			// handleFieldSetup may itself change the radio selection; attribute 20 is then set
			// from whichever button fired.
			handleFieldSetup();
			newRec.set(20, "1");
        }
        else if (src.equals(exclPriceLine)) {
			handleFieldSetup();
			newRec.set(20, "0");
        }
    }
	
	@Override
	public void actionPerformed(
			ActionEvent e) {
		// Calls ECC.SOLAR.PROD.SYNC with five arguments and shows argument 4 as the message. The
		// button stays disabled until statusCheck sees the sync record removed. On an exception
		// the button is re-enabled and the error is logged without a dialog.
		String cmd = e.getActionCommand();
		if (cmd.equals("Build ECC Products")) {
			try {
				buildECCList.setEnabled(false);
				EclipseSubroutine subr = new EclipseSubroutine("ECC.SOLAR.PROD.SYNC", 5);
				subr.call();
				String message = subr.getArg(4);
				
				EclipseOptionPane.showMessageDialog("message", parent, message);
				statusCheck();
				return;
			} catch (Exception error) {
				buildECCList.setEnabled(true);
				LOGGER.error("Failed to complete call to subroutine ECC.SOLAR.PROD.SYNC.", error);
			}
		}
	}
	
	// Polls every 5 seconds and re-enables the build button once the sync status record is gone
	public void statusCheck() {
		worker = new SwingWorker<Void, Void>() {
		@Override
		protected Void doInBackground() throws Exception {
			// Cancelling with interrupt, as windowCloseAllowed does, ends the loop either at this
			// check or by interrupting the sleep.
			while (!worker.isCancelled()) {
				if (Tools.readRecord("ECC.SYNC.FILE", "ECC.PRE.SYNC.STAT") == null) {
					buildECCList.setEnabled(true);
					return null;
				}
				else {
					Thread.sleep(5000);
				}
			}
			return null;
		}
		
	};
	worker.execute();
    }
	
	@Override
	public boolean windowCloseAllowed() {
		// Polling stops before anything else, so it ends even when the close is refused.
		if (worker != null)
			worker.cancel(true);
		
		if (!checkRequiredFields())
			return false;

		if (!oldRec.equals(newRec)) {
			// Only a return of 0 keeps the window open. Any other result, such as a declined
			// reason dialog whose code is not 0, lets it close without writing.
			int retVal = saveData();
			if (retVal == 0) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Checks to see that all required fields are filled out correctly.
	 * 
	 * @return boolean, true if fields have passed validation, false if one or more fields are in error
	 */
	@Override
	public boolean checkRequiredFields() {
		
		// required_fields and required_prompts are parallel lists indexed together.
		if (required_fields == null)
			return true;
		
		int size = required_fields.size();
		
		for (int i = 0; i < size; i++) {
			final InputField field = required_fields.get(i);
			final String prompt = required_prompts.get(i);
			
			// A field fails when it is blank and has a prompt, or when its validation returns
			// nonzero. The first failure focuses that field, shows its prompt as an error and
			// stops the check.
			if ((field.getID().equals("") && (prompt != null)) || 
					(field.doValidation(false, false) != 0)) {
				EclipseThreadHelper.executeWithoutUI(
					new EclipseThreadWorker() {
						@Override
						protected Void run() {
							field.requestFocus();
							EclipseOptionPane.showErrorMessage("checkRequiredFields", parent, prompt);
							return null;
						}
					});
				return false;
			}
		}
		return true;
	}

	/**
	 * Updates rec with changed data and writes to the appropriate file
	 * assuming the data is valid.
	 * 
	 * @return int, the dialog result (0 or 1) if the save was not done, 0 if required fields fail, 3 otherwise
	 */
	public int saveData() {
		
		// Returns 3 with no dialog when nothing changed.
		if (oldRec.equals(newRec)) {
			return 3;
		}
		
		StringBuffer reason = new StringBuffer();
		// The reason dialog comes before the required-field check, so the user is asked for a
		// reason even when validation then fails and returns 0.
		int res = EclipseOptionPane.showReasonForChangeDialog("reasonForChangeECC", parent, false, reason);
		
		if ((res == EclipseOptionPane.NO_OPTION) || (res == EclipseOptionPane.CANCEL_OPTION)) {
			return res;
		}
		
		if (!checkRequiredFields()) {
			return 0;
		}
		
		String changeReason = reason.toString();
		if (changeReason.equals("")) {
			// An empty reason is replaced with "**" before the record is written.
			changeReason = "**";
		}
		
		Tools.updateRecord(parent, "ECC.SETTINGS", newRec, oldRec, false, changeReason, "CONTROL", false, true);

		// After the write oldRec matches newRec, so a later close sees no pending change.
		updateOldRec();
		
		return 3;
	}
	
	public void updateOldRec() {
		
		// oldRec becomes a new EDynArray built from newRec, so the next comparison finds the two
		// equal.
		oldRec = new EDynArray(newRec);		
	}
	
}
