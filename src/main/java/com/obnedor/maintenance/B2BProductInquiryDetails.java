/*
 * Shows the result of a B2B product inquiry in a window with two tabs. "Stock Info" holds the
 * product id, the total available quantity and a warehouse table; "Response Data" holds the raw
 * response text. The constructor only stores the data, initContent builds the components, and
 * frameOpened fills them. frameOpened therefore relies on initContent having run first, since the
 * fields it uses are null until then. rawJsonData is read by position: index 1 for the product id,
 * index 2 for text appended to the quantity, and index 3 for the response text.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class B2BProductInquiryDetails extends ContentPane
{
	private static final long serialVersionUID = -344861320524085188L;
	
	protected EclipseTable table;
	protected EDynArray tableData;
	protected InputField produtId;
	protected TextAreaInput product_desc;
	protected InputField totalAvaiQty;
	protected TextAreaInput responseJsonField;
	protected EDynArray rawJsonData;
	protected String totalQuantity;
	/**
	 * Compared case-insensitively with "ERROR" in frameOpened, so it must not be null.
	 */
	protected String errorMessage;
	protected EclipseTabbedPane inquiryTab;
	
	protected final static int KEY = 0;
	protected final static int VALUE = 1;
	
	public B2BProductInquiryDetails(EDynArray tableData,String productDescription,String totalQuantity,EDynArray rawJsonData,String errorMessage)
	{
		// productDescription is used only in the window title and is not stored.
		super("B2B Product Inquiry Details - "+productDescription);
		this.tableData = tableData;		
		this.rawJsonData = rawJsonData;
		this.totalQuantity = totalQuantity;
		this.errorMessage = errorMessage;
	}

	@Override
	public void initContent()
	{
		inquiryTab = new EclipseTabbedPane();
		inquiryTab.addTab("Stock Info",createProductComponent(),KeyEvent.VK_S);
		inquiryTab.addTab("Response Data",getJsonPane(),KeyEvent.VK_R);
		
		setLayout(new BorderLayout());
		add(inquiryTab);		
	}
	
	private JPanel getJsonPane()
	{
		JPanel productDescPanel = new JPanel(new BorderLayout()); 
		
		responseJsonField = new TextAreaInput("responseJson",-1,100);
        // Disabling makes the area read-only, and the next line resets its background so it does
        // not look greyed out.
        responseJsonField.setEnabled(false);
        responseJsonField.setDisabledBackground(UIManager.getColor("TextArea.background"));
        productDescPanel.setBorder(BorderFactory.createTitledBorder("Raw Response Data"));
        productDescPanel.add(responseJsonField,BorderLayout.CENTER);
        
        return productDescPanel;		
	}

	private EclipseTable createWareHouseTable()
	{
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		
		cols[0] = TableColumnFactory.createReadOnlyColumn("Warehouse",true,-1);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Warehouse Quantity",true,-1);
		
		// Kept in the table field so that frameOpened can load tableData into it later.
		table = new EclipseTable(cols,false,true);
		table.setHelpID("b2bProductInquiryDetailsTable");
		
		return table;
	}
	
	private JPanel createProductComponent(){
		
		JPanel productInfoPanel = new JPanel(new BorderLayout());
		InputPanel productInputPanel = new InputPanel();

		produtId = new InputField("ProductId");
		produtId.setEditable(false);
		
		totalAvaiQty = new InputField("Total avail");
		totalAvaiQty.setEditable(false);
		
		productInputPanel.add("Product Id", produtId);
		productInputPanel.add("Total Available Quantity", totalAvaiQty);
		
		productInfoPanel.add(productInputPanel,BorderLayout.NORTH);		
		productInfoPanel.add(createWareHouseTable().getScrollContainer(), BorderLayout.CENTER);
		
		return productInfoPanel;
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		// In the error case the Stock Info tab is disabled and the Response Data tab is selected.
		// The product fields and the table are then left empty.
		if(errorMessage.equalsIgnoreCase("ERROR")){
			inquiryTab.setEnabledAt(0, false);
			inquiryTab.setSelectedHeading("Response Data");
			responseJsonField.setDisplayString(rawJsonData.get(3).toString());				
		}
		else{
			
			// tableData is passed to the table as it is, with no conversion in this method.
			table.setData(tableData); //product warehouse data
			
			produtId.setDisplayString(rawJsonData.get(1).toString()); //produtId
			// The literal text "null" counts as missing, and so does a real null quantity. For
			// example, a quantity of "12" and an index 2 value of "B" display as "12 B"; if either
			// is missing, "0" is shown instead.
			if(totalQuantity != null && !totalQuantity.equals("null") && !rawJsonData.get(2).equals("null")){
				totalAvaiQty.setValue(totalQuantity+" "+rawJsonData.get(2));
			}
			else{
				totalAvaiQty.setValue("0");
			}
			
			// The raw response at index 3 is shown in both branches.
			responseJsonField.setDisplayString(rawJsonData.get(3).toString()); //ResponseData
		}	
	}
}
