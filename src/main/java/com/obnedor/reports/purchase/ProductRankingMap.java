package com.obnedor.reports.purchase;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * ProductRankingMap
 *
 * Lets the user map each item rank to a user defined rank.
 */
public class ProductRankingMap extends ContentPane
    implements ActionListener, TableInputChangeListener
{

    protected String returnValue;
    public static final String OK_OPTION = "Ok";
    public static final String CANCEL_OPTION = "Cancel";
    public static final String CLOSE_OPTION = "Close";

    /**
     * changed is set on any committed edit, including one that brings back the original value.
     */
    private boolean changed;
    private EDynArray tableData;
    private EclipseTable table;
    private EDynArray validRanks;

    /**
     * Creates the frame for the given rank mapping and sets the
     * display name.
     */
    public ProductRankingMap(EDynArray tableData)
    {
        this.tableData = tableData;
        changed = false;
        setTitle("User Defined Product Ranking");
        createContent();
    }//------------------------

    /**
     * Create the components for this frame.
     */
    private void createContent()
    {
        setLayout(new BorderLayout());
        add(createInputPanel(), BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);
        setPreferredSize(new Dimension(180,250));
    }//------------------------------

    /*
     *  Called when an after commit editing event occurs and the table cell's
     *  value has changed
     */
    public void inputValueChanged(TableInputChangeEvent ev)
    {
		changed = true;

    }//------------------------------------

    /*
     *  Constructs the input panel for this frame.
     */
    private JPanel createInputPanel()
    {
        // Uppercase letters and digits, one character each, are both the allowed values and the
        // displayed choices for the UD Rank column.
        String strValidRanks = "A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z,0,1,2,3,4,5,6,7,8,9";
        strValidRanks =
            strValidRanks.replaceAll(",", EDynArray.AT_VM);
        validRanks = new EDynArray(strValidRanks);

        InputPanel ip = new InputPanel();

        // Initialize TableColumns
        EclipseTableColumn[] columns =
            new EclipseTableColumn[2];
        //creates read only ranking column
        columns[0] =
            new EclipseTableColumn("Item Rank", false);
        //creates UD ranking column
        DataValidation udRankVal =
            new DataValidation(validRanks, validRanks);
        // The UD Rank input is limited to one character and must be one of validRanks.
        columns[1] = TableColumnFactory.createInputTableColumn("UD Rank", udRankVal, 1, true, false);

        table = new EclipseTable(columns, false);
        table.setVisibleRowCount(7);
        table.addTableInputChangeListener(this);

        // Rows are separated by \u00fe, columns by \u00fd
        EDynArray rankData = new EDynArray();
        // tableData is compared with a String here; unless EDynArray.equals treats a String
        // specially, this is always true and the first branch always runs.
        if(!tableData.equals("")){
	        // Seven fixed rows, 'A' through 'G', with the saved UD rank in column 2;
	        // tableData.get(1..7) must line up with those rows.
	        rankData = new EDynArray("'A' Item" + "\u00fd"   + tableData.get(1)
	        		  + "\u00fe" + "'B' Item" + "\u00fd"  + tableData.get(2)
	        		  + "\u00fe" + "'C' Item" + "\u00fd"  + tableData.get(3)
	        		  + "\u00fe" + "'D' Item" + "\u00fd"  + tableData.get(4)
	        		  + "\u00fe" + "'E' Item" + "\u00fd"  + tableData.get(5)
	        		  + "\u00fe" + "'F' Item" + "\u00fd"  + tableData.get(6)
	        		  + "\u00fe" + "'G' Item" + "\u00fd"  + tableData.get(7));
		}else{
        // Column 2 of every row is left empty, so the user fills in each mapping.
        rankData = new EDynArray("'A' Item" + "\u00fd"   //[1,1]
                + "\u00fe" + "'B' Item" + "\u00fd"   //[2,1]
                + "\u00fe" + "'C' Item" + "\u00fd"   //[3,1]
                + "\u00fe" + "'D' Item" + "\u00fd"   //[4,1]
                + "\u00fe" + "'E' Item" + "\u00fd"   //[5,1]
                + "\u00fe" + "'F' Item" + "\u00fd"   //[6,1]
                + "\u00fe" + "'G' Item" + "\u00fd"); //[7,1]
		}
         table.setData(rankData);

        ip.add(table.getScrollContainer());

        return(ip);   // return the list of input components

    }//------------------------------------

    /**
     *  Constructs the Button Panel for this frame.
     */
    private JPanel createButtonPanel()
    {

	    // FlowLayout(1) is FlowLayout.CENTER.
	    JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        EButton ok = new EButton("", "OK");
        EButton cancel = new EButton("", "Cancel");


        ok.setMnemonic('O');
        // The OK command is the literal "OK", while Cancel uses CANCEL_OPTION, and actionPerformed
        // compares against the same values.
        ok.setActionCommand("OK");
        ok.addActionListener(this);

        cancel.setMnemonic('C');
        cancel.setActionCommand(CANCEL_OPTION);
        cancel.addActionListener(this);

        panel.add(ok);
        panel.add(cancel);


        return(panel);
    }//------------------------------------

    /**
     * Invoked when a button on the frame is pressed
     *
     * This will catch button clicks from the ok and cancel buttons.
     *
     * @param evt    the information about the event
     */
    public void actionPerformed(ActionEvent evt)
    {
        String command = evt.getActionCommand();
        if( command.equals("OK") )
        {
            int tableCt = table.getRowCount();
            for(int row = 0; row < tableCt; row++)
			{
                // Writes each row's UD rank back into the caller's tableData in place, so the
                // caller's array changes on OK even before getTableData is called.
                tableData.set(row+1, table.getIDValueAt(row, 1));
            }//endfor

	        returnValue = OK_OPTION;
	        closeWindow();
        }//endif
        else if( command.equals(CANCEL_OPTION) )
        {
			returnValue = CANCEL_OPTION;
			closeWindow();
		}//endelse
    }//------------------------------------

    /**
     *  Returns the correct string for the action taken
     */
    public String getReturnValue()
    {
        // Null until OK or Cancel is pressed, so a window closed any other way returns null, never
        // CLOSE_OPTION.
        return(returnValue);
    }//------------------------------------

    /**
     *  Returns true if the data has changed
     */
    public boolean isChanged()
    {
        return(changed);
    }//------------------------------------

    /**
     *  Returns the rank mapping data
     */
    public EDynArray getTableData()
    {
        return(tableData);
    }//------------------------------------

}//-------------------------------------------------
