/*
 * Edits, for each automatic-posting item, the G/L account it posts to, and sends the changes back
 * through server subroutines. loadData() fills gl_auto from GL.AUTO.MAINT.INIT and keeps a copy in
 * old_gl_auto. Table row r maps to value position r+1 in gl_auto, where attribute 1 is the item
 * code, attribute 2 the account or accounts, attribute 3 the item name and attribute 4 the account
 * count. Items with more than one account are edited through the Multiple dialog. The OK button
 * compares both arrays, asks the user to confirm, and passes both to GL.AUTO.MAINT.UPD.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GLAutoMaint extends ContentPane 
	implements ActionListener, TableInputChangeListener, ListSelectionListener,
	EditabilityVerifier {

	/**
	 * Shared by the account column and the Multiple dialog; verifyEditability swaps its validation
	 * string for each row before an edit.
	 */
	protected Validation account_validation;
	protected EDynArray gl_auto;
	protected EDynArray locked_accounts;
	/**
	 * Snapshot taken at load, used to detect edits, list them in the warning and go to the server
	 * together with the new values.
	 */
	protected EDynArray old_gl_auto;
	protected EclipseTable table;
	protected boolean changed;
	protected EButton multi;



	@Override
	public void actionPerformed( ActionEvent ev ){
		String cmd = ev.getActionCommand();
		if( cmd.equals("OK") ) saveAndClose();
		else if( cmd.equals("Cancel") ) closeWindow();
		else if( cmd.equals("Multiple"))
			selectMultiples();
	}//actionPerformed

	protected void selectMultiples(){
		int row = table.getSelectedRow();
		if( row < 0) return;
		int pos = row + 1;
		String title =	table.getIDValueAt(row, 0);
		// Takes the row's accounts from attribute 2 and adds each stored description as subvalue
		// 2, so the dialog shows account and description pairs.
		EDynArray gl_acct = gl_auto.get( 2, pos ).raise(2);
		EDynArray gl_desc = table.getAdditionalData("GL_DESC", row);
		int ct = gl_acct.dcount();
		for (int i = 1; i <= ct; i++)
			gl_acct.set(i, 1, 2, gl_desc.get(1, i));

		MultipleInputDialog dg = new MultipleInputDialog("selectMultiples", account_validation,
		   "G/L Account", title, gl_acct, 30, 10, true, "" );
		dg.showDialog(this);
		String ret_val = dg.getReturnValue();
		if( ret_val.equals("OK") ){
			EDynArray data = dg.getTableData();
			EDynArray gl = new EDynArray();
			EDynArray desc = new EDynArray();
			int dct = data.dcount();
			// The loop stops at i < dct, leaving out the dialog table's blank entry row.
			for(int i=1; i<dct; i++){
				gl.set(1,1,i, data.get(i, 1, 1));
				desc.set( 1,i, data.get(i, 1, 2));
			}
			// Replaces the row's whole account set; the cell then shows the first account's ID
			// with all descriptions joined for display.
			gl_auto.set( 2, pos, gl );
			table.setAdditionalData("GL_DESC", desc, row);
			table.setIDValueAt(data.toString(1, 1, 1), row, 1, false);
			table.setDisplayValueAt( Tools.lower(Tools.lower(desc)), row, 1, false );
		}//if
	}//selectMultiples

	protected void saveAndClose(){
		// An unchanged array closes at once, with no warning and no server call.
		if (gl_auto.equals(old_gl_auto)){
			closeWindow();
		}//if
		else{
			if (checkChanges() && saveData())
				closeWindow();
		}//else
	}//saveAndClose


	private boolean checkChanges(){
		int ct = gl_auto.dcount(3);
		String changedAutoAccounts = "Autopost Accounts Changed: \n";
		int count = 0;
		int count_old = 0;
		for(int i = 1; i <= ct; i++){
			count = gl_auto.dcount(2,i);
			// Items with several accounts are flagged when their account count differs from the
			// snapshot; single-account items are flagged when their account values, read as
			// integers, differ.
			if (count > 1){
				count_old = old_gl_auto.dcount(2, i);
				if (count != count_old)
					changedAutoAccounts = changedAutoAccounts+"-"+gl_auto.toString(3, i)+"\n";
			}//if
			else{
				if (gl_auto.toInt(2, i) != old_gl_auto.toInt(2, i))
					changedAutoAccounts = changedAutoAccounts+"-"+gl_auto.toString(3, i)+"\n";
			}//else
		}//for
		// The confirmation appears whenever this runs, even if no item was added to the list.
		int ret_val = EclipseOptionPane.showConfirmDialog("AutoPostConfirm", this,
		  "WARNING! "+changedAutoAccounts+"Do you want to continue?", "G/L Automatic Posting",
			EclipseOptionPane.YES_NO_OPTION,
			EclipseOptionPane.QUESTION_MESSAGE);
		return ret_val == EclipseOptionPane.YES_OPTION;
	}//checkChanges


	@Override
	public void inputValueChanged( TableInputChangeEvent ev ){
		String id = ev.getNewID();
		String old_id = ev.getOldID();
		String old_display = ev.getOldDisplayString();
		int row = ev.getRow();
		int col = ev.getColumn();

		// A locked entry that already has an account rejects the edit: the error is shown through
		// executeWithoutUI and the cell gets back its old ID and display text.
		if( ! isGLAccountEditable( row)){
			EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
				@Override
				protected Void run(){
					String msg = "This autopost entry cannot be changed once defined." +
										" Call ECLIPSE support office for assistance.";
					EclipseOptionPane.showErrorMessage("verifyEditability",
						GLAutoMaint.this, msg);
					return null;
				}//run
			});
			table.setValueAtAbsolute( old_id, row, col, false);
			table.setDisplayValueAt( old_display, row, col, false );
			return;
		}

		// Only accepted edits reach gl_auto, at value position row+1 of attribute 2.
		gl_auto.set( 2, row+1, id );
	}//inputValueChanged

	@Override
	public void valueChanged( ListSelectionEvent ev ){
		if( ev.getValueIsAdjusting() ) return;
		int row = table.getSelectedRow();
		if( row < 0 ) return;
		// The Multiple button is enabled only for rows whose attribute 4 count is above 1, the
		// same rows verifyEditability blocks.
		int count = gl_auto.toInt( 4, row+1 );
		if( count > 1 )
			multi.setEnabled( true );
		else multi.setEnabled( false );
	}//valueChanged

	protected void loadData(){
	    try
	    {
    		EclipseSubroutine sbr = new EclipseSubroutine("GL.AUTO.MAINT.INIT", 3);
    		sbr.call();
			EDynArray account_data = new EDynArray(sbr.getArg(0));
			gl_auto = new EDynArray(sbr.getArg(1));
			// Copied right after loading, so old_gl_auto matches the server state at the moment
			// this call succeeds.
			old_gl_auto = new EDynArray(gl_auto);
			EDynArray descs = new EDynArray(sbr.getArg(2));
			int ct = gl_auto.dcount(3);
			EDynArray data = new EDynArray();
			for (int i=1; i <= ct; i++){
				data.set( i, 1, gl_auto.toString( 3, i));
				data.set( i, 2, account_data.toString(i));
			}
			// Descriptions are attached as GL_DESC row data, which selectMultiples reads and
			// updates.
			table.setData(data, true, "GL_DESC", descs);
	    }
	    catch (Exception e)
	    {
	        String msg = "Error encountered while calling GL.AUTO.MAINT.INIT.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
	    }
	}//loadData


	protected boolean saveData(){
	    try
	    {
    		EclipseSubroutine sbr = new EclipseSubroutine("GL.AUTO.MAINT.UPD", 3);
    		sbr.setArg(0, gl_auto);
    		sbr.setArg(1, old_gl_auto);
    		sbr.call();
    		String errMsg = sbr.getArg(2);
    		// An empty message means success; any text is shown, and the data is reloaded, which
    		// replaces both gl_auto and old_gl_auto and drops the user's edits.
    		if(errMsg.isEmpty()) return true;

    		EclipseOptionPane.showErrorMessage("alreadyUpdated", this, errMsg);
    		loadData();
    		return false;
	    }
	    catch (Exception e)
	    {
	        String msg = "Error encountered while calling GL.AUTO.MAINT.UPD.";
            String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
	    }
		// A thrown exception is logged and returns false, so saveAndClose keeps the window open.
		return false;
	}//saveData

	@Override
	public void frameOpened( EclipseFrameEvent ev ){
		loadData();
	}//frameOpened

	protected void createTable(){
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Autoposting Item", false, 30);
		cols[1] = TableColumnFactory.createInputTableColumn("G/L Account", account_validation,
			35, true, true, true, 35);
		table = new EclipseTable(cols, false);
		table.getSelectionModel().addListSelectionListener(this);
		table.addTableInputChangeListener(this);
		table.setVisibleRowCount(10);
		table.setEditabilityVerifier(this);
		table.setHelpID("glAutoTable");

		JPanel cp = new JPanel( new BorderLayout() );
		cp.add(table.getScrollContainer(), BorderLayout.CENTER);
		JPanel bottom = new JPanel();
		multi = new EButton("", "Multiple");
		multi.setMnemonic('M');
		multi.addActionListener(this);
		multi.setEnabled(false);
		EButton ok = new EButton("", "OK");
		ok.addActionListener(this);
		ok.setMnemonic('O');
		EButton close_button = new EButton("", "Cancel");
		close_button.addActionListener(this);
		close_button.setMnemonic('C');
		bottom.add(multi);
		bottom.add(ok);
		bottom.add(close_button);
		setLayout(new BorderLayout());
		add(cp, BorderLayout.CENTER);
		add(bottom, BorderLayout.SOUTH);
	}//createTable

	@Override
	public void initContent(){
		// Entries for these item codes can only be changed while their account is empty, unless
		// the session user is ECLIPSE.
		locked_accounts = new EDynArray("AP");
		locked_accounts.set(2, "AR");
		locked_accounts.set(3, "UBAP");
		locked_accounts.set(4, "XCH");
		locked_accounts.set(5, "XFER.AP");
		locked_accounts.set(6, "XFER.AR");
		// Must be built before createTable, whose account column is created with this object.
		account_validation = new Validation("S:VERF.GL.POSTABLE,1",
			"TGENLED;X;3;3");
		createTable();
		pack();
		setTitle("G/L Automatic Posting");
	}//initContent

	private boolean isGLAccountEditable(int row){
		String acct = gl_auto.toString( 2, row+1 );
		String gl_id = gl_auto.toString( 1, row+1);
		// For example, item AR that already posts to an account, edited by any user other than
		// ECLIPSE, returns false; an AR entry with no account yet returns true.
		if( Tools.locate(gl_id, locked_accounts, 0) > 0 && ! acct.equals("") &&
		    !EclipseSession.getUserID().equals("ECLIPSE") )
		  return false;
		else return true;
	}//isGLAccountEditable

	@Override
	public boolean verifyEditability( int row, int col ) {
		int count = gl_auto.toInt( 4, row+1 );
		// Rows with more than one account can only be changed through the Multiple dialog.
		if( count > 1 ) return false;
		// The PRFT item is checked with VERF.GL.ID; every other item must pass VERF.GL.POSTABLE,1.
		if( gl_auto.toString( 1, row+1).equals("PRFT") )
			account_validation.setValidationString("S:VERF.GL.ID");
		else
			account_validation.setValidationString("S:VERF.GL.POSTABLE,1");
		return true;
	}//verifyEditability

	private static final String CLASS_NAME = GLAutoMaint.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}//GLAutoMaint
