/*
 * Builds a dialog that creates a dimensioned child product from a template product, with inputs
 * that depend on the dimension type: length and width for FILTER, feet, inches and eighths for
 * STUD, and height, width, a model table and add-on checkboxes for DAMPER. initContent resolves
 * the price sheet first and then the dimension price record, because the record's key needs the
 * sheet ID and the DAMPER inputs are built from that record. When OK is pressed, saveNewProduct
 * builds a tilde-separated ID from the entries. It reuses a child already listed on the template
 * record or calls PROD.DIM.CREATE.CHILD, and getNewPN returns the resulting part number.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTable;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DimensionProductEntry 
	extends ContentPane 
	implements ActionListener, InputChangeListener
{
	private NumberInput filterLengthInput;
	private NumberInput filterWidthInput;
	
	/**
	 * Stud length is split into feet, inches and eighths of an inch, and inputValueChanged carries
	 * overflow between these fields.
	 */
	private NumberInput studFeetInput;
	private NumberInput studInchesInput;
	private NumberInput studEightInput;	

    private InputField damperHeightInput;
    private InputField damperWidthInput;

	private MenuTable modelTable;
	private EclipseTable addTable;	
	
	/**
	 * Dimension price record read by getDimPartData; it stays null when no PROD.DIM.EFF record
	 * exists, and the DAMPER setup then falls back to an empty array.
	 */
	private EDynArray dimPriceRec;
	
	private EButton okButton;
	private EButton cancelButton;	
	
	private String dimProdType = "";
	/**
	 * Empty until saveNewProduct sets it; LOCKED and NOTFOUND results from the create subroutine
	 * are reset to empty before getNewPN can return them.
	 */
	private String newPn = "";
	private String templatePn = "";
	/**
	 * Key of the price record, in the form template~date~sheet, built in getDimPartData.
	 */
	private String dimRecID = "";	
	
    private String priceBranch;
    private String priceSheetID;
    private int priceDate;

	/*****************************************************************************/
	/** Class constructor.                

		@param prcDate  		The Pricing Date of the current transaction.        
		@param br 				The Pricing Branch of the current transaction.	
		@param pn				The Template Product requesting the order entry window.
		@param dimProdType		The PROD.DIM type used for Product creation.		
	*/	 
	public DimensionProductEntry(int prcDate, String br, String pn, String dimProdType)
	{
		super();
		
		// Only stores the arguments; no record is read and no component is built until initContent
		// runs.
		templatePn = pn;
		this.dimProdType = dimProdType;
		
		priceBranch = br;
		priceDate = prcDate;
		
		return;
		
	}
	
	public String getTitle()
	{
		// Unknown types get a generic title; the same type strings choose the input layout in
		// initContent and the record layout in saveNewProduct.
		if (dimProdType.equals("FILTER"))
			return "Filter Product Entry";
		else if (dimProdType.equals("DAMPER"))
			return "Damper Product Entry";
		else if (dimProdType.equals("STUD"))
			return "Stud Product Entry";
		else
			return "Dimensioned Product Entry";
	}
		
	/******************************************************************************/
	/**
	 * Creates the GUI for this panel
	 */
	public void initContent()
    {                
		// The price sheet lookup must come first, because getDimPartData uses priceSheetID in both
		// the PROD.DIM.EFF and PROD.DIM.PRICE keys.
		getPriceSheet();
		getDimPartData();
		
        setLayout(new BorderLayout());

        JPanel inputPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        // One constraints object is reused for every cell, so each component is placed by
        // advancing gridx along row 0.
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weighty = 1.0D;
        gc.ipadx = 1;
        gc.anchor = GridBagConstraints.NORTH;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(2,2,2,2);
        gc.weightx = 1.0D;      
        
        if (dimProdType.equals("FILTER"))
        {
            inputPanel.add(new JLabel("Length"), gc);
            gc.gridx++;
            filterLengthInput = new NumberInput("filterLengthInput", 3, true);
            inputPanel.add(filterLengthInput, gc);
            
            gc.gridx++;
            inputPanel.add(new JLabel("Width"), gc);
            gc.gridx++;
            filterWidthInput = new NumberInput("filterWidthInput", 3, true);
            inputPanel.add(filterWidthInput, gc);

            add(createTitledBox("Dimensions", inputPanel), BorderLayout.NORTH);
        }
        else if (dimProdType.equals("STUD"))
        {
        	studFeetInput = new NumberInput("studFeetInput", 0, true);
        	// Each stud field starts at 0 so that new Integer and new Float can parse it; an empty
        	// string would throw NumberFormatException.
        	studFeetInput.setValue("0");
        	inputPanel.add(studFeetInput, gc);
        	
        	gc.gridx++;
        	inputPanel.add(new JLabel("ft"), gc);
           
        	gc.gridx++;
        	studInchesInput = new NumberInput("studInchesInput", 0, true);
        	// Only the inches and eighths fields notify this panel, so normalizing runs when one
        	// of those two changes.
        	studInchesInput.addInputChangeListener(this);
        	studInchesInput.setValue("0");
        	inputPanel.add(studInchesInput, gc);
        	
        	gc.gridx++;
        	inputPanel.add(new JLabel("in"), gc);
        	
        	gc.gridx++;
        	studEightInput = new NumberInput("studEightInput", 0, true);
        	studEightInput.addInputChangeListener(this);
        	studEightInput.setValue("0");
        	inputPanel.add(studEightInput, gc);
        	
        	gc.gridx++;
        	inputPanel.add(new JLabel("/8in"), gc);

            add(createTitledBox("Dimensions", inputPanel), BorderLayout.NORTH);
        }        
        else if (dimProdType.equals("DAMPER"))
        {
            // Missing price data yields an empty array, so the DAMPER inputs are still built, with
            // validation and table contents taken from its empty fields.
            EDynArray priceRec = (dimPriceRec != null) ? dimPriceRec : new EDynArray();
            inputPanel.add(new JLabel("Height"), gc);
            gc.gridx++;
            // Field 1 of the price record supplies the height validation and field 2 the width
            // validation.
            damperHeightInput = new InputField("heightInput",
                    new DataValidation(priceRec.get(1)), 3, true);
            inputPanel.add(damperHeightInput, gc);
            
            gc.gridx++;
            inputPanel.add(new JLabel("Width"), gc);
            gc.gridx++;
            damperWidthInput = new InputField("widthInput",
                    new DataValidation(priceRec.get(2)), 3, true);
            inputPanel.add(damperWidthInput, gc);

            add(createTitledBox("Dimensions", inputPanel), BorderLayout.NORTH);
            
            JPanel tablePanel = new JPanel(new BorderLayout());
            
            EDynArray headingInfo = new EDynArray();
            headingInfo.set(1,1,"Model");
            headingInfo.set(1,2,"Description");       	            
            headingInfo.set(1,3,"Multiplier");
            // Field 4 of the price record supplies the rows of the three-column model table.
            modelTable = new MenuTable("modelTable", headingInfo,priceRec.get(4),
            							priceRec.get(4));
            JScrollPane scrollPane = new JScrollPane(modelTable);

        	// Column 0 is the checkbox that saveNewProduct tests for an ID of 1; column 1 holds
        	// the add-on model that is appended to the new product.
        	EclipseTableColumn [] addCols = new EclipseTableColumn[4];
			addCols[0] = TableColumnFactory.createCheckBoxColumn("");
			addCols[1] = TableColumnFactory.createReadOnlyColumn("Model",false,10);
			addCols[2] = TableColumnFactory.createReadOnlyColumn("Description",false,30);
			addCols[3] = TableColumnFactory.createNumberColumn("Additional",6,3,0,false,-1);			
            addTable = new EclipseTable(addCols,false);

			EDynArray addlData = new EDynArray();
			// Each add-on entry in field 5 is copied into attributes 2 to 4 of a row, leaving
			// attribute 1, the checkbox column, unset.
			EDynArray rawAddlData = priceRec.get(5).raise(1);
			int addlCt = rawAddlData.dcount();
			for (int i = 1; i <= addlCt; i++)
			{
				addlData.set(i,2,rawAddlData.get(i, 1));
				addlData.set(i,3,rawAddlData.get(i, 2));
				addlData.set(i,4,rawAddlData.get(i, 3));
			}
			
			addTable.setData(addlData);

			tablePanel.add(createTitledBox("Model Options", scrollPane),BorderLayout.CENTER);
			tablePanel.add(createTitledBox("Add-On Options",addTable.getScrollContainer()),
					BorderLayout.SOUTH);
            
            add(tablePanel, BorderLayout.CENTER);
        }
        
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        // gridx and gridy are reset because the constraints carry over from the input panel;
        // weights, fill and insets carry over unchanged.
        gc.gridx = 0;
        gc.gridy = 0;
        
        okButton = new EButton("okButton","OK");
        okButton.addActionListener(this);
        cancelButton = new EButton("cancelButton","Cancel");
        cancelButton.addActionListener(this);
        
        buttonPanel.add(okButton,gc);
        gc.gridx++;
        buttonPanel.add(cancelButton, gc);        
        
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /*****************************************************************************/
	/** Wraps the given component in a panel with a titled border.
	 */
	protected JPanel createTitledBox(String title, Component component)
	{
		JPanel p = new JPanel(new BorderLayout());
		p.add(component, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return(p);		
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// Any source other than OK closes without saving; OK saves and then closes, even when
		// saveNewProduct returned early because no model was selected.
		if (e.getSource().equals(okButton))
			saveNewProduct();
		
		closeWindow();	
	}

	/*****************************************************************************/
	/** Method handles the inputChanged Event.
		@param evt  		The InputChangeEvent passed by the EclipseInput.
	*/		
	public void inputValueChanged(InputChangeEvent evt)
	{
		if (dimProdType.equals("STUD"))
		{
			// Update the feet and inches columns if greater
			// than eight or 12 were entered.

			Integer ftPrice = new Integer(studFeetInput.getID().toString());
			Integer inPrice = new Integer(studInchesInput.getID().toString());
			Integer eightsPrice = new Integer(studEightInput.getID().toString());
			
			// Example: 0 ft, 14 in, 10/8 gives 1 extra inch and 2 eighths, then 15 in becomes 1 ft
			// 3 in, so the fields end up 1, 3 and 2; eighths are carried first so the extra inch
			// counts in the 12-inch check.
			if (eightsPrice >= 8)
			{
				Integer addIn = eightsPrice/8;
				eightsPrice = eightsPrice%8; 
				inPrice += addIn;
			}
			
			if (inPrice >= 12)
			{
				Integer addFt = inPrice/12;
				inPrice = inPrice%12;
				ftPrice += addFt;
			}
			
			// All three fields are rewritten even when nothing overflowed.
			studFeetInput.setValue(ftPrice.toString());
			studInchesInput.setValue(inPrice.toString());
			studEightInput.setValue(eightsPrice.toString());
		}
	}
	
	/*****************************************************************************/
	/**This method calls for the creation of a new PRODUCT and sets the new PN to
	 * 	the value newPn.
	*/
	public void saveNewProduct()
	{
		// pos stays 0 when the template record cannot be read, which sends control to the create
		// branch.
		int pos = 0;
		String dimProdID = "";
		String dimProdDesc = "";
		EDynArray dimProdRec = new EDynArray();
		// Field 1 of the record passed to the create subroutine is the template part number, and
		// the type-specific branches fill fields 2 onward.
		dimProdRec.set(1, templatePn);
		
		if (dimProdType.equals("FILTER"))
		{
			dimProdRec.set(2, filterLengthInput.getID());
			dimProdDesc += filterLengthInput.getID();
			// Each dimension gets a leading tilde, so a 20 by 25 filter produces ID ~20~25 and
			// description 20X25.
			dimProdID += "~" + filterLengthInput.getID();		
			
			dimProdRec.set(3, filterWidthInput.getID());
			dimProdDesc += "X" + filterWidthInput.getID();
			dimProdID += "~" + filterWidthInput.getID();
			
		}
		else if (dimProdType.equals("STUD"))
		{	
			dimProdDesc += studFeetInput.getID() + "' ";
			dimProdID += "~" + studFeetInput.getID();
			dimProdDesc += studInchesInput.getID() + "\" ";
			dimProdID += "~" + studInchesInput.getID();
			dimProdDesc += studEightInput.getID() + "/8";
			dimProdID += "~" + studEightInput.getID();			
			
			Float ftPrice = new Float(studFeetInput.getID().toString());
			Float inPrice = new Float(studInchesInput.getID().toString());
			Float eightsPrice = new Float(studEightInput.getID().toString());
			
			// Field 2 holds the length in eighths of an inch: 8 ft 3 in 5/8 gives 8*96 + 3*8 + 5 =
			// 797.
			double perPrice = (ftPrice*12*8) + (inPrice*8) + (eightsPrice);
			dimProdRec.set(2, perPrice);
		}
		else if (dimProdType.equals("DAMPER"))
		{
			dimProdRec.set(2, damperHeightInput.getID());
			dimProdDesc += damperHeightInput.getID();
			dimProdID += "~" + damperHeightInput.getID();		
			
			dimProdRec.set(3, damperWidthInput.getID());
			dimProdDesc += "X" + damperWidthInput.getID();
			dimProdID += "~" + damperWidthInput.getID();
			
			// getSelectedRow() returns -1 when nothing is selected; no product is created then.
			if (modelTable.getSelectedRow() < 0)
			{
				EclipseOptionPane.showErrorMessage("noModelSelected", this,
					"No model was selected. Cannot create new product.", "No Model Selected");
				return;
			}
			// Column 0 of the selected model row fills field 4 and extends both the description
			// and the ID.
			dimProdRec.set(4, modelTable.getValueAt(modelTable.getSelectedRow(), 0).toString());
			dimProdDesc += " " + modelTable.getValueAt(modelTable.getSelectedRow(), 0).toString();
			dimProdID += "~" + modelTable.getValueAt(modelTable.getSelectedRow(), 0).toString();
			
			for (int i = 0; i < addTable.getRowCount(); i++)
			{
				// Every checked add-on appends its model to field 5 in table order, so a 12 by 10
				// damper with model M and one checked add-on A gets ID ~12~10~M~A.
				if (addTable.getIDValueAt(i, 0).toString().equals("1"))
				{
					dimProdRec.append(5, addTable.getValueAt(i, 1).toString());
					dimProdDesc += " " + addTable.getValueAt(i, 1).toString();
					dimProdID += "~" + addTable.getValueAt(i, 1).toString();
				}
			}
		}
		
		//Check to see if new product exists
		//Get product record and find value
		EDynArray dimTemplateRec =  Tools.readRecord("PRODUCT",templatePn);
		// A match in the list from field 168 of the template gives a position whose entry in field
		// 169 is the existing child part number, and creation is then skipped.
		if (dimTemplateRec != null)
			pos = Tools.locate(dimProdID, dimTemplateRec.get(168).raise(1), 0);	
		
		// Branch and pricing date reach the subroutine as fields 1 and 2 of argument 6.
		EDynArray dimInfo = new EDynArray();
		dimInfo.set(1, priceBranch);
		dimInfo.set(2, priceDate);
		
		if (pos <= 0)
		{			
			try
			{ 
				// Argument 4 is not set here; it is read back after the call as the new part
				// number.
				EclipseSubroutine subr = new EclipseSubroutine("PROD.DIM.CREATE.CHILD", 7);
				subr.setArg(0, templatePn);
				subr.setArg(1, dimProdDesc);
				subr.setArg(2, dimProdRec.lower(1));
				subr.setArg(3, dimProdID);
				subr.setArg(5, dimPriceRec != null ? dimPriceRec.lower(1) : "");
				subr.setArg(6, dimInfo);						
				subr.call();							
				newPn = subr.getArg(4);
				
				// Any other returned value, including an empty one, is kept as the new part
				// number.
				switch (newPn)
					{
						case "LOCKED":                							
							String lockMsg = "Template Product " + templatePn + " is locked. Cannot create new product.";
							EclipseOptionPane.showErrorMessage("templateLocked", this, 
								lockMsg, "Product Record Locked");
							newPn = "";
							break;
						case "NOTFOUND":
							String errMsg = "Template Product " + templatePn + " was not found. " +
								"Cannot create new product.";
							EclipseOptionPane.showErrorMessage("templateNotFound", this, 
								errMsg, "Product Record Not Found");
							newPn = "";
							break;
				}
			}
			catch (Exception e)
			{
				// A failed call is only printed, newPn keeps its previous value, and no message is
				// shown.
				e.printStackTrace();
			}
		}
		else
		{
			newPn = dimTemplateRec.get(169, pos).toString();
		}
	}
	
	public String getNewPN()
	{
		return newPn;
	}
	
	/***************************************************************************/
	/**Grabs the PROD.DIM.PRICE data for the product. The id value takes the form 
	 * 	of PN~Effective Date~Price Sheet, where the effective date is the latest
	 * 	one in PROD.DIM.EFF that is not after the pricing date.
	 */
	public void getDimPartData()
	{
		// The loop walks the dates in stored order and stops at the first one later than
		// priceDate.
		EDynArray effectiveDates = Tools.readRecord("PROD.DIM.EFF", templatePn+"~"+priceSheetID);
		
		if (effectiveDates != null)
		{
			int effCt = effectiveDates.dcount();
			String idDate = "";
			for (int e = 1; e <= effCt; e++)
			{				
				// Example with dates 100, 200, 300 and priceDate 250: 100 and 200 are kept, and
				// because 300 is later the loop steps back to entry 2 and uses 200. If the first
				// date is already later, entry 1 is still used, and if none is later, the last
				// date is used.
				Integer checkDate = new Integer(effectiveDates.get(e).toString());
				if (checkDate <= priceDate)
				{
					idDate = effectiveDates.get(e).toString();
				}
				else
				{
					if (e-1 != 0)
						e = e-1;
					
					idDate = effectiveDates.get(e).toString();
					break;
				}
			}
		
			// When no PROD.DIM.EFF record exists, dimRecID and dimPriceRec are left unset.
			dimRecID = templatePn + "~" + idDate + "~" + priceSheetID;
			dimPriceRec = Tools.readRecord("PROD.DIM.PRICE", dimRecID);			
		}		
	}

	/***************************************************************************/
	/**Looks up the price sheet for the branch and template product via PRD.BR.GET.VAL
	*/
	public void getPriceSheet()
	{
		// Arguments 0 to 2 carry the branch, the template part number and 20, and argument 3
		// returns the price sheet ID.
		EclipseSubroutine subr =  new EclipseSubroutine("PRD.BR.GET.VAL",4);
		subr.setArg(0, priceBranch);
		subr.setArg(1, templatePn);
		subr.setArg(2, 20);
	
		try
		{
			subr.call();
			priceSheetID = subr.getArg(3);
		}
		catch (Exception e)
		{
			// On failure the error is printed and priceSheetID keeps its previous value.
			e.printStackTrace();
		}
	}
}
