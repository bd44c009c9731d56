/*
 * Edits the NSF setup control record through a grid of header fields (payment terms, invoice
 * status, print flag, sales source, ship via) placed above a four-column table of product, bank,
 * NSF fee product and service charge amount. buildUI lays out the fields, then the table, then
 * calls getData, which fills both from the subroutine NSF.SETUP.GET.DATA. On save, required fields
 * are checked, getNewRecord builds attributes 1 to 8 from the screen, and the result is written
 * against the record read by getOldRecord before the screen is cleared. Sales source is shown as
 * one value of GL.SALES.TYPE but stored as its parallel value, and it is translated in both
 * directions.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Product;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class NSFSetup extends ControlRecordEditor {

        private InputField termsCode;
        private InputField statusCode;
        private InputField printFlag;
        private InputField salesSource;
        private InputField shipVia;
        private EclipseTable table;
        /**
         * Appended to each required field's label to form the message passed to addRequiredField.
         */
        private static String reqMsg = " is a required field.";
        

        
        /**
         *  The constant logger to handle logging the messages.
         */
        private static final Logger LOGGER = Logger.getLogger(NSFSetup.class);

        @Override
	protected JPanel buildUI() {

            // The order matters: getData writes into the fields created by buildInputPanel and
            // into the table created by buildTable, so it has to run after both.
            JPanel panel = buildInputPanel();
            buildTable(panel);
            getData();

            return panel;
	}

        private JPanel buildInputPanel() {

            JPanel panel = new JPanel(new GridBagLayout());


            // One constraints object is reused for every component, so each add first resets
            // gridx, gridy and the weights it needs.
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = 0;
            gc.gridy = 0;
            gc.gridheight = 1;
            gc.gridwidth = 1;
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.fill = GridBagConstraints.BOTH;
            gc.insets = new Insets(2, 2, 2, 2);

            // Labels sit at gridx 0, 2 and 4 with weightx 0, and their fields sit at gridx 1, 3
            // and 5, which take the horizontal weights.
            termsCode = new InputField("terms", new Validation("S:VERF.INP.STERMS", "MCU"), -1, true);
            termsCode.setPreferredWidth(8);
            addRequiredField(termsCode, "Terms Code" + reqMsg);
            gc.weightx = 0;
            gc.weighty = .05;
            gc.gridx = 0;
            gc.gridy = 0;
            panel.add(new JLabel("Payment Terms"), gc);
            gc.gridx = 1;
            gc.weightx = 33;
            gc.weighty = .05;
            panel.add(termsCode, gc);

            statusCode = new InputField("invoice status", new ControlValidation("VALID.USER.INV.STATUSES"), -1, true);
            statusCode.setPreferredWidth(8);
            addRequiredField(statusCode, "Invoice Status Code" + reqMsg);
            gc.gridx = 0;
            gc.gridy = 1;
            gc.weightx = 0;
            gc.weighty = .05;
            panel.add(new JLabel("Invoice Status Code"), gc);
            gc.weightx = 1;
            gc.weighty = .05;        	
            gc.gridx = 1;
            panel.add(statusCode, gc);


            // Both lists come from the same string, so every print flag's ID and display text are
            // identical.
            EDynArray idList = new EDynArray("N,P,Q,B,H".replace(',', (char)0xFD)); //list of IDs separated by standard EPRO mark
            EDynArray dispList = new EDynArray("N,P,Q,B,H".replace(',', (char)0xFD)); //list of Display values separated by standard EPRO mark
            
            printFlag = new InputField("print flag", new DataValidation(idList, dispList), -1, true);
            printFlag.setPreferredWidth(15);
            addRequiredField(printFlag, "Print Flag" + reqMsg);
            gc.weightx = 0;
            gc.weighty = .05;
            gc.gridx = 2;
            gc.gridy = 0;
            panel.add(new JLabel("Print Flag"), gc);
            gc.gridx = 3;
            gc.weightx = 33;
            gc.weighty = .05;        	
            panel.add(printFlag, gc);


            // Sales source and ship via are not registered with addRequiredField, so they may be
            // saved blank.
            salesSource = new InputField("salesSouce", new Validation("S:VERF.USER.SALES.SOURCE", ""), -1, true);
            salesSource.setPreferredWidth(15);
            gc.gridx = 2;
            gc.gridy = 1;
            gc.weightx = 0;
            gc.weighty = .05;
            panel.add(new JLabel("Sales Source"), gc);
            gc.weighty = .05;       	
            gc.weightx = 33;
            gc.gridx = 3;
            panel.add(salesSource, gc);

            shipVia = new InputField("ship via", new Validation("SHIP.VIAS", ""), -1, true);
            shipVia.setPreferredWidth(15);
            gc.weightx = 0;
            gc.weighty = .05;
            gc.gridx = 4;
            gc.gridy = 0;
            panel.add(new JLabel("Ship Via"), gc);
            gc.weightx = 34;
            gc.weighty = .05;        	
            gc.gridx = 5;
            panel.add(shipVia, gc);

            return panel;
        }
        
        private void buildTable(JPanel panel) {
            
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridx = 0;
            // The table starts below the two field rows and spans all six field columns. Its
            // weighty of .95, against .05 for the fields, gives it almost all extra vertical
            // space.
            gc.gridy = 3;
            gc.gridheight = 4;
            gc.gridwidth = 6;
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.fill = GridBagConstraints.BOTH;
            gc.insets = new Insets(2, 2, 2, 2);
            gc.weightx = 100;
            gc.weighty = .95;
            

            // Column 1 (Bank) is read-only and is filled by inputValueChanged. getNewRecord never
            // reads it.
            EclipseTableColumn cols[] = new EclipseTableColumn[4];
            cols[0] = TableColumnFactory.createInputTableColumn("Product", new ProductValidation(), -1, false, false, 30);
            cols[1] = TableColumnFactory.createReadOnlyColumn("Bank", false, 20);
            cols[2] = TableColumnFactory.createInputTableColumn("NSF Fee Product", new ProductValidation(), -1, false, false, 30);
            cols[3] = TableColumnFactory.createNumberColumn("Service Charge Amount", 2, 9, true, 5);
            table = new EclipseTable(cols, true);
            table.addTableInputChangeListener(this);
            table.setEnterToTabMap();
            table.getTableHeader().setReorderingAllowed(false);
            table.setHelpID("nsfsTable");

            panel.add(table.getScrollContainer(), gc);
        }
        
	@Override
	public EDynArray getNewRecord() {

		EDynArray newRec = new EDynArray();
                
                // Rows with a blank product are skipped but keep their position. For example,
                // products A, blank and C are written at values 1 and 3 of attributes 1 to 3,
                // leaving value 2 empty.
                for(int i = 0; i < table.getRowCount(); i++){
                    if(!table.getIDValueAt(i,0).equals("")){
                        newRec.set(1,i+1,table.getIDValueAt(i,0));
                        newRec.set(2,i+1,table.getIDValueAt(i,2));
                        newRec.set(3,i+1,table.getIDValueAt(i,3));
                    }
                }
                
                newRec.set(4,termsCode.getID());
                newRec.set(5,statusCode.getID());
                newRec.set(6,printFlag.getID());
                
                
                String src = "";
                // The field holds a value from attribute 1 of GL.SALES.TYPE. Its position there
                // selects the value from attribute 2 that is stored in attribute 7.
                EDynArray salesTypes = Tools.readControlRecord("GL.SALES.TYPE");
                int typePos = Tools.locate(salesSource.getID(), salesTypes.get(1),1,1);
                src = salesTypes.get(2, typePos).toString();
                
                newRec.set(7,src);
               
                
                newRec.set(8,shipVia.getID());
                
		return newRec;
	}

	@Override
	public EDynArray getOldRecord() {

		// The record is re-read on each call, and saveData passes it as the old record to
		// updateRecord.
		return Tools.readControlRecord("NSF.SETUP");
	}

	@Override
	protected int saveImpl() {
		
                boolean saveResult = saveData();

		// Returns 3 after a save and 0 when the required-field check stops it.
		if (saveResult) {
			return 3;
		} else {
			return 0;
		}
	}
  
        @Override
        public void inputValueChanged(TableInputChangeEvent evt){
            
            // Only edits to the product column trigger a lookup. The bank is derived from the
            // product's GL_TYPE through the conversion code passed to oconv.
            if (evt.getColumn() == 0)
            {
                String productID = table.getIDValueAt(evt.getRow(), evt.getColumn());
                Product product = new Product(productID);
                String bankID = "";
                
                try{
                    bankID = Tools.oconv(product.getField(Product.GL_TYPE), "TGENLED;X;3;3");
                }
                catch(Exception e){
                    // On failure bankID stays empty, so the bank cell is overwritten with an empty
                    // value.
                    LOGGER.error("Error converting bank id", e);
                }
                table.setValueAt(bankID, evt.getRow(), 1);
            }
        }
        
        private void getData(){
            
            EclipseSubroutine subr = new EclipseSubroutine("NSF.SETUP.GET.DATA", 2);
            EDynArray dataRec = new EDynArray();
            EDynArray tableData = new EDynArray();
            // If the call fails, dataRec and tableData remain the empty arrays created above, so
            // the code below still runs against them instead of a null.
            try{
                subr.call();
                dataRec = new EDynArray(subr.getArg(0));
                tableData = new EDynArray(subr.getArg(1));
            }
            catch(SessionException e){
                LOGGER.error("Error calling NSF.SETUP.GET.DATA", e);
            }
            
            termsCode.setValue(dataRec.get(4).toString());
            statusCode.setValue(dataRec.get(5).toString());
            printFlag.setValue(dataRec.get(6).toString());
            
            
            String src = "";
            EDynArray salesTypes = Tools.readControlRecord("GL.SALES.TYPE");
            // This is the reverse of the translation in getNewRecord. The stored code is located
            // in attribute 2, and the matching value from attribute 1 is shown.
            int typePos = Tools.locate(dataRec.get(7).toString(), salesTypes.get(2),1,0);
            src = salesTypes.get(1, typePos).toString();
            salesSource.setValue(src);

            shipVia.setValue(dataRec.get(8).toString());
            
            // Table rows come from the subroutine's second argument, not from the record's
            // attributes 1 to 3.
            table.setData(tableData);
        }
        
       private boolean saveData(){
           
           if(checkRequiredFields()){
               // The return value depends only on checkRequiredFields, and the updateRecord call
               // passes false for its prompt flag. After the write, the screen is cleared rather
               // than reloaded.
               Tools.updateRecord(this, this.controlID, this.getNewRecord(), this.getOldRecord(), false, "", "CONTROL", false, true);
               resetFields();
               return true;
           }
           else
               return false;
       }

       private void resetFields(){
           // Clears every input, including the optional sales source and ship via.
           table.clearTable();
           termsCode.clearValue();
           statusCode.clearValue();
           printFlag.clearValue();
           salesSource.clearValue();
           shipVia.clearValue();
       }
}
