/*
 * Shows and edits the adjustment lines of one A/R or A/P entry as a table with Date, Source, G/L,
 * Sub G/L, Amount and running Balance columns. The constructor stores the caller's lists and sets
 * the tax flags and the adjustment limit. When the frame opens, the server subroutine
 * CR.ADJUSTMENT.GET.DATA is called and its results are loaded into the table on the Swing thread,
 * with a blank "This C/R" row added at the end when the screen is editable. Cell edits go through
 * inputValueChanged, which checks the G/L, splits multi-picked sub-ledgers into rows, asks for a
 * geocode, enforces the limit and recalculates balances. OK runs commitChanges, which rebuilds the
 * misc lists that callers read through the getters.
 */
package com.obnedor.orderentry.ar;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.SubGLValidation;
import com.obnedor.inputs.TextAreaDialog;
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
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;

public class ARAdjustments extends ContentPane implements EditabilityVerifier, TableInputChangeListener {

	private static final long serialVersionUID = 6037948356667959820L;
	/**
	 * Mode strings that prefix the title, choose the Customer/Vendor and Reference/Invoice labels,
	 * and set subroutine argument 15 to true only for A/P.
	 */
	public final static String AR_MODE = "A/R";
	public final static String AP_MODE = "A/P";
	/**
	 * Source value that marks rows belonging to the current entry; only these rows are editable,
	 * counted against the limit and saved by commitChanges.
	 */
	private final static String THIS_CR = "This C/R";
	
	/**
	 * Zero-based table column indexes. Rows built as EDynArrays use one-based positions, so
	 * BAL_COL 5 is position 6 in table_data.
	 */
	private final static int SRC_COL = 1;
	private final static int GLN_COL = 2;
	private final static int SUBGL_COL = 3;
	private final static int AMT_COL = 4;
	private final static int BAL_COL = 5;

	/**
	 * The misc strings are parsed into the initial misc lists and are also passed unparsed to the
	 * subroutine. view_only can still be forced to true below for users without an adjustment
	 * limit.
	 */
	public ARAdjustments(String mode, String arid, String cus_disp, String crid, String post_date, String mgl, String mamt, String cgln, String camt, String damt, boolean view_only, String sub_ledger_ids, String misc_ns) {

		super(mode + " Adjustments");
		
		misc_gl = new EDynArray(mgl);
		misc_amts = new EDynArray(mamt);
		misc_sub_ids = new EDynArray(sub_ledger_ids);
		misc_notes = new EDynArray(misc_ns);
		geocode_num = "";
		this.view_only = view_only;
		
		this.post_date = post_date;
		this.mode = mode;
		this.arid = arid;
		this.cus_disp = cus_disp;
		
		// Both tax flags stay false when post_date is empty. Otherwise each flag is set only when
		// its start value is no later than the post date, compared as integers. An empty
		// AVALARA.OPTIONS value leaves use_atax false.
		if( post_date != null && !post_date.equals("")){
			use_stax = Tools.uniBoolean( Common.getField( 52 ))
					&&Integer.parseInt(Common.getField(52))<= Integer.parseInt(post_date);
			String avaDate = Tools.readRecord( "CONTROL", "AVALARA.OPTIONS" ).get(1).toString();
			use_atax = !avaDate.equals("") && Integer.parseInt(avaDate) <= Integer.parseInt(post_date);
		}
		
		// The subroutine has 19 arguments. Positions 0–8, 15 and 16 are inputs; positions 9–14, 17
		// and 18 are read back in fetchData.
		subr = new EclipseSubroutine("CR.ADJUSTMENT.GET.DATA", 19);
		subr.setArg( 0, arid );
		subr.setArg( 1, crid );
		subr.setArg( 2, post_date );
		subr.setArg( 3, mgl );
		subr.setArg( 4, sub_ledger_ids );
		subr.setArg( 5, mamt );
		subr.setArg( 6, cgln );
		subr.setArg( 7, camt );
		subr.setArg( 8, damt );
		subr.setArg( 15, mode.equals( AP_MODE ));
		subr.setArg( 16, misc_ns );
		// A non-super user needs the CR.ADJUSTMENT.LIMIT key and a first detail value to edit, and
		// that value becomes limit. Super users keep limit 0, but the limit check is skipped for
		// them.
		if( !Authorization.isSuperUser()){
			boolean adj_allowed = Authorization.checkKey( "CR.ADJUSTMENT.LIMIT" );
			EDynArray ar_limit = new EDynArray( Authorization.getDetail( "CR.ADJUSTMENT.LIMIT", this ));
			if( adj_allowed && ar_limit.dcount( 1 ) > 0 ) limit = ar_limit.get( 1, 1 ).toLong();
			else this.view_only = true;
		}
	}
	
	public void frameOpened(EclipseFrameEvent evt){

		fetchData();
	}

	public void initContent(){
		
		setLayout( new BorderLayout( 0, 7 ));
		setBorder( BorderFactory.createEmptyBorder( 6, 5, 5, 5 ));

		// The table is built first because its scroll container and line-info component are placed
		// in the layout below.
		table = createTable();
		table.addTableInputChangeListener( this );
		
		JPanel top = new JPanel( new BorderLayout( 5, 0 ));
		JPanel p = new JPanel( new GridLayout( 2, 1, 0, 5 ));
		p.add( new JLabel( mode.equals( AR_MODE ) ? "Customer" : "Vendor" ));
		p.add( new JLabel( mode.equals( AR_MODE ) ? "Reference #" : "Invoice #" ));
		top.add( p, BorderLayout.WEST );
		// This right-hand column stays empty until applyFetchedData adds the name and id labels,
		// in the same order as the captions on the left.
		p = new JPanel( new GridLayout( 2, 1, 0, 5 ));
		top.add( p, BorderLayout.CENTER );
		panel = p;
		
		JPanel bottom = new JPanel( new FlowLayout( FlowLayout.CENTER, 10, 0 ));
		detail_button = new EButton( "", "Detail Notes", 'N', this );
		// In editable mode the button starts disabled; updateDetailNotesButton enables it once a
		// This C/R row with a G/L is selected.
		if( !view_only ) detail_button.setEnabled( false );
		bottom.add( detail_button );
		
		EButton b = new EButton( "", "OK", 'O', this );
		bottom.add( b );
		if( !view_only ){
			b = new EButton( "", "Cancel" );
			b.setMnemonic( 'C' );
			b.addActionListener( this );
			bottom.add( b );
		}
		JPanel tp = new JPanel( new BorderLayout() );
		tp.add( table.getScrollContainer(), BorderLayout.CENTER );
		tp.setBorder( new LabelBorder( tp, table.getLineInfoComponent(), 3 ));
		
		add( top, BorderLayout.NORTH );
		add( tp, BorderLayout.CENTER );
		add( bottom, BorderLayout.SOUTH );
	}
	
	public boolean getChanged(){
		
		return changed;
	}
	
	public EDynArray getMiscGL(){
		
		return misc_gl;
	}
	public String getGeoNum() {
		return geocode_num;
	}
	public void setGeoNum(String geocode_num) {
		this.geocode_num = geocode_num;
	}
	
	public EDynArray getMiscAmounts(){
		
		return misc_amts;
	}
	
	public EDynArray getMiscSubGL(){
		
		return misc_sub_ids;
	}
	
	public EDynArray getMiscNotes(){
		
		return misc_notes;
	}
	
	public void actionPerformed(ActionEvent e){
		
		if( e.getActionCommand().equals( "OK" )){
			
			if( !view_only ){
				
				// When editable, the window closes only if validation in commitChanges passes;
				// otherwise it stays open on the offending cell.
				if( commitChanges()) closeWindow();
			}
			else closeWindow();
		}
		else if( e.getActionCommand().equals( "Cancel" )) closeWindow();
		else if( e.getActionCommand().equals( "Detail Notes" )) showDetailNotes();
	}
	
	/**
	 * Notes for table row r are kept at position r + 1 of notes_data. A stored value containing
	 * "~" shows only its second "~" field. On OK, the note text replaces that position and its
	 * first value gets the arid prefix; with arid "123" and text "abc", the stored value becomes
	 * "123~abc".
	 */
	private void showDetailNotes(){
		
		int row = table.getSelectedRow();
		if( row < 0 ) return;
		String data = notes_data.get( row + 1 ).toString();
		TextAreaDialog dialog = new TextAreaDialog( "showDetailNotes", "Detail Notation", 5, 70, view_only, true, true );
		if( data.indexOf( "~" ) >= 0 ) data = Tools.field( data, "~", 2 );
		dialog.setID( data );
		String s = EclipseWindowController.showDialog( this, dialog, true );
		if( s.equals( "OK" ) && !view_only ){
			
			String dat = dialog.getID();
			notes_data.set( row + 1, dat );
			notes_data.set( row + 1, 1, arid + "~" + notes_data.get( row + 1, 1 ).toString() );
		}
	}
	
	/**
	 * The previous changed flag is kept so that a rejected edit can restore it instead of leaving
	 * the window marked dirty.
	 */
	public void inputValueChanged(TableInputChangeEvent e) {
		final boolean was_changed = changed;
		changed = true;
		final int row = e.getRow();
		updateDetailNotesButton();

		int col = e.getColumn();
		switch(col) {
			case GLN_COL: {
				String new_gl = e.getNewID();
				// Choosing the tax-service G/L is rejected: the old id and display are put back,
				// the error is shown through the thread pool, and changed is restored. If this row
				// is not the first and both it and the next row have a blank G/L and sub G/L, the
				// next row is deleted.
				if(use_atax) {
					String ava_gl = Tools.readRecord( "CONTROL", "AVALARA.OPTIONS" ).get(6).toString();
					if(new_gl.equals(ava_gl)) {
						table.setIDValueAt(e.getOldID(), table.getSelectedRow(), GLN_COL, false);
						table.setDisplayValueAt(e.getOldDisplayString(), table.getSelectedRow(), GLN_COL, false);
						Runnable r = new Runnable() {
							public void run() {
								EclipseOptionPane.showErrorMessage( "avalara_gl", ARAdjustments.this, "Cannot make adjustments to Avalara G/L Account" );
							}
						};
						ApplicationThreadPool.submit(r);
						changed = was_changed;
						if(row > 0 && table.getIDValueAtAbsolute(row, GLN_COL).equals("") && table.getIDValueAtAbsolute(row, SUBGL_COL).equals("") && table.getIDValueAtAbsolute(row + 1, GLN_COL).equals("") && table.getIDValueAtAbsolute(row + 1, SUBGL_COL).equals(""))
							table.deleteRow(row + 1);
						updateDetailNotesButton();
						break;
					}
				}
				// A sub-ledger belongs to its parent account, so changing the G/L clears any sub
				// G/L already chosen.
				table.setValueAtAbsolute("", row, SUBGL_COL, false);
				//Read and cache the sub-ledger allowed flag for the new G/L account now
				if(new_gl.length() != 0){
						SubGLValidation.getSubledgerAllowedFlag(new_gl);
					}
			}
			break;
			case SUBGL_COL:
				EDynArray ids = new EDynArray(e.getNewID().replace('\u03a0', '\375'));
				EDynArray descs = new EDynArray(e.getNewDisplayString().replace('\u03a0', '\375'));
				int ct = ids.dcount(1);
				if(ct > 0) {
					table.setValueAtAbsolute("^" + ids.get(1, ct).toString() + '\374' + descs.get(1, ct).toString(), row, col, false);
					for(int i = ct - 1; i > 0; i--) {
						EDynArray u = new EDynArray();
						u.set(1, 1, table.getValueAtAbsolute(row, 0));
						u.set(1, 2, table.getValueAtAbsolute(row, 1));
						u.set(1, 3, table.getValueAtAbsolute(row, 2));
						u.set(1, 4, "^" + ids.get(1, i).toString() + '\374' + descs.get(1, i).toString());
						u.set(1, 5, table.getValueAtAbsolute(row, 4));
						table.insertRow(row, u);
					}
				}
				/*
				 * Recalculate the running balance from this row on.
				 */
				recalculateBalance(row);
				break;
			case AMT_COL:
				/*
				 * get the geocode only if the Sales Tax amount is being modified.
				 */
				if(use_stax) {
					String gl_id = table.getIDValueAt( row, GLN_COL );
					EDynArray glArr = Tools.readControlRecord("GL.AUTO");
					int stax_pos = glArr.get(1).find("STAX").vm_pos;
					EDynArray staxArr = glArr.get(2, stax_pos);
					if(staxArr.find(gl_id) != null) {
						String geocode = EclipseOptionPane.showInputDialog("geocode", this, "Enter Sales Tax Geocode: ", 
								new Validation("S:VERF.GEOCODE","G~1"), geocode_num, 20).get(1).toString(); 
						geocode_num = ("".equals(geocode.trim()))?geocode_num:Tools.field(geocode,"~",1);
					}
				}
				// The total is the sum of the absolute amounts of all This C/R rows, so 50 and -30
				// count as 80 against the absolute limit. Every dialog choice restores the old
				// amount and returns before the balance is recalculated. Choice 0 reopens the
				// cell, choice 1 clears changed and closes the window, and dismissing the dialog
				// restores the earlier changed flag.
				final long temAmt = getAmmount();
				if( !Authorization.isSuperUser() && Math.abs(temAmt)>Math.abs(limit)){
					final String[] ops = new String[]{ "Lower the Limit", "Remove Adjustment" };
					final char[] mnemonics = new char[]{'w','j'};
					int op = EclipseOptionPane.showOptionDialog( "limit_id", this, "You have exceeded authorized limit, how do you want to proceed?", getTitle(), EclipseOptionPane.WARNING_MESSAGE, ops, mnemonics, 1 );
					switch(op){
						case 0:
							table.setIDValueAt(e.getOldID(), row, col, false);
							table.editCellAt(row, col);
							return ;
						case 1:
							table.setIDValueAt(e.getOldID(), row, col, false);
							changed = false;
							closeWindow();
							return ;
						default:
							table.setIDValueAt(e.getOldID(), row, col, false);
							changed = was_changed;
							return ;
					}
				}
				recalculateBalance(row);
				break;
			default:
				changed = false;
		}
	}
	private void recalculateBalance(int start_row) {
		int row_ct = table.getRowCount();
		// Running balance restarts from the row above start_row, so that row's balance must
		// already be right; with start_row 0 it starts from 0. Example: above balance 100,
		// amounts 20 and -5 give 120 then 115.
		long bal = start_row > 0 ? Tools.uniLong(table.getIDValueAt(start_row - 1, BAL_COL)) : 0L;
		for(int row = start_row;row < row_ct;row++){
			long amt = Tools.uniLong(table.getIDValueAt(row, AMT_COL));
			bal+=amt;
			table.setIDValueAt(Long.toString(bal), row, BAL_COL, false);
		}
	}

	/**
	 * Adds up the absolute amount of each This C/R row and ignores rows from other sources.
	 */
	private long getAmmount(){
		int row_ct = table.getRowCount();
		long amt = 0L;
		for(int row = 0;row < row_ct;row++){
			if(table.getIDValueAt(row,SRC_COL).equals(THIS_CR))
				amt += Math.abs(Tools.uniLong(table.getIDValueAt(row, AMT_COL)));
		}
		return amt;
	}

	/**
	 * Called by the table before a cell is edited, because the table is registered as the
	 * editability verifier in createTable. Rows from other sources are read-only. Sub G/L is
	 * editable only when the parent account allows sub-ledgers, Amount only once a G/L is set, and
	 * any other column of a This C/R row is allowed here.
	 */
	public boolean verifyEditability ( int row, int column ){
		
		if(table.getIDValueAt(row, SRC_COL).equals(THIS_CR)) {
			switch(column){
				case SUBGL_COL:
					return setSubLedgerValidation();
				case AMT_COL:
					return table.getIDValueAt(row, GLN_COL).length() > 0;
			}
			return true;
		}
		return false;
	}

	/**
	 * Uses the selected row, not the row passed to verifyEditability. It points the shared
	 * sub-ledger validation at the row's G/L so lookups are scoped to that parent, and it refuses
	 * when the flag is null or "N".
	 */
	private boolean setSubLedgerValidation(){
		
		int row = table.getSelectedRow();
		if(row < 0) return false;
		String gl_id = table.getIDValueAt(row, GLN_COL);
		
		sub_gl_val.setParentGL(gl_id);
		
		String sl_allowed_flag = SubGLValidation.getSubledgerAllowedFlag(gl_id,true);
		if(sl_allowed_flag == null  || sl_allowed_flag.equals("N")) 
			return false;
		else return true;
	}
	
	/**
	 * Calls the server on the current thread. On a SessionException it shows the error log dialog,
	 * logs the error and returns, leaving the table empty. The outputs are copied into final
	 * arrays so the Swing-thread worker can use them; notes_data is filled before that worker
	 * runs.
	 */
	private void fetchData(){
		
		try {
			subr.call();
		} catch (SessionException e) {
			String msg = "Error encountered while calling CR.ADJUSTMENT.GET.DATA.";
			String addlInfo = ErrorLogDialog.showDialog(ARAdjustments.this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			return;
		}
		final EDynArray dates = new EDynArray(subr.getArg(9));
		final EDynArray sources = new EDynArray(subr.getArg(10));
		final EDynArray glns = new EDynArray(subr.getArg(11));
		final EDynArray gldescs = new EDynArray(subr.getArg(12));
		final EDynArray amts = new EDynArray(subr.getArg(13));
		final EDynArray sub_ledgers = new EDynArray(subr.getArg(14));
		final EDynArray glAddl = new EDynArray(subr.getArg(18));
		
		notes_data.setValue(subr.getArg(17));

		EclipseThreadWorker doRun = new EclipseThreadWorker() {
			@Override
			protected Void run() {
				applyFetchedData(dates, sources, glns, gldescs, amts, sub_ledgers, glAddl);
				return null;
			}
		};
		EclipseThreadHelper.executeSwingUI(doRun);
	}
	
	/**
	 * The first source starting with "Y" whose ledger entity has the general-vendor flag replaces
	 * the display name with "*" plus the first ship-address line, and the scan stops there. Each
	 * fetched line then becomes six values, with the G/L and sub G/L stored as id + '\374' + text
	 * and a running balance from 0; for example, amounts 100 and -40 give balances 100 and 60.
	 */
	private void applyFetchedData(EDynArray dates, EDynArray sources, EDynArray glns, EDynArray gldescs, EDynArray amts, EDynArray sub_ledgers, EDynArray glAddl){
		int pcount = Tools.dcount(sources,'\376');
		for(int i=1;i<=pcount;i++){
			String pay_id = sources.get(i).toString();
			if(pay_id.startsWith("Y")){
				Ledger led_info = Ledger.readLedger(ARAdjustments.this, pay_id, true,null);
				String cn = led_info.getField(Ledger.DOLLAR_ENTITY);
				Entity cus = new Entity(cn);
				if(cus!= null && cus.getField( Entity.GEN_VDR_FLAG).toBoolean() ){
					String vdr_name = led_info.getEField(Ledger.SHIP_ADDRESS).get(1, 1).toString();
					cus_disp = "*" + vdr_name;
					break;
				}
			}
		}
		panel.add(new JLabel(cus_disp));
		panel.add(new JLabel(arid));

		EDynArray table_data = new EDynArray();
		// The number of lines is taken from dates, so every other output list is read at the same
		// positions.
		int ct = dates.dcount();
		long amt, balance = 0;
		String s, gl_id;
		for(int line = 1; line <= ct; line++){
			table_data.set(line, 1, dates.get(line));
			table_data.set(line, 2, sources.get(line));
			table_data.set(line, 3, glns.get(line).toString() + '\374' + gldescs.get(line).toString());
			s = sub_ledgers.get(line).toString();
			gl_id = glns.get(line).toString();
			/*
			 * Cache the parent account's sub-ledger allowed flag
			 * for later use in sub-ledger validation.
			 */
			EDynArray subGLAllowed = glAddl.get(line, 1);
			SubGLValidation.cacheSubledgerAllowedFlag(gl_id,subGLAllowed);
			// The displayed sub-ledger text is the part after "^" when present, while the full
			// value is kept as the id.
			if(s.indexOf("^") >= 0) s = Tools.field(s, "^", 2);
			table_data.set(line, 4, sub_ledgers.get(line).toString() + '\374' + s);
			table_data.set(line, 5, amts.get(line));
			amt = Tools.uniLong(amts.get(line));
			balance += amt;
			table_data.set(line, 6, Long.toString(balance));
		}
		dataAcquired(table_data);
	}
	
	/**
	 * In editable mode a new This C/R row is added with the post date and the last fetched
	 * balance, or "0" when nothing was fetched, and its G/L cell is selected. Its zero-based index
	 * equals the fetched count: with 3 lines it is stored at position 4 and shown as row 3. In
	 * view-only mode no row is added and the first cell is selected when there is one.
	 */
	private void dataAcquired(EDynArray table_data){
		
		int last_row;
		last_row = table_data.dcount();
		if(!view_only){
			if( last_row <= 0 ) lastAmount = "0" ;
			else lastAmount = table_data.get( last_row, 6 ).toString();
			table_data.set( last_row + 1, 1, post_date );
			table_data.set( last_row + 1, 2, THIS_CR );
			table_data.set( last_row + 1, 6, lastAmount );
		}
		
		table.setData( table_data );
		if( !view_only ){
			
			table.getSelectionModel().setSelectionInterval( last_row, last_row );
			table.getColumnModel().getSelectionModel().setSelectionInterval(GLN_COL, GLN_COL);
		}
		if( table.getRowCount() > 0 ){
			if( !view_only ) table.selectCellAt( last_row, GLN_COL );
			else table.selectCellAt( 0, 0 );
		}
	}

	/**
	 * G/L, Sub G/L and Amount are editable only when view_only is false; Balance is never
	 * editable. The Detail Notes popup item sends the same action command as the button, so both
	 * reach showDetailNotes.
	 */
	private EclipseTable createTable(){
		
		sub_gl_val = new SubGLValidation();
		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		
		cols[0] = TableColumnFactory.createDateColumn( "Date", false, 8 );
		cols[1] = TableColumnFactory.createReadOnlyColumn( "Source", false, 12 );
		cols[2] = TableColumnFactory.createInputTableColumn( "G/L Account", new Validation( "S:VERF.CR.GL.ID", "" ), -1, false, false, !view_only, 15 );
		cols[3] = TableColumnFactory.createInputTableColumn( "Sub G/L Account", sub_gl_val, -1, true, false, !view_only, 15);
		cols[4] = TableColumnFactory.createNumberColumn( "Amount", 2, 2, !view_only, true, false, true, 10 );
		cols[5] = TableColumnFactory.createNumberColumn( "Balance", 2, 2, false, true, false, true, 10 );

		detail_item = new EMenuItem("Detail Notes");
		detail_item.setParentPane(this);
		detail_item.addActionListener(this);
		EMenuItem[] items = new EMenuItem[1];
		items[0] = detail_item;
		
		EclipseTable result = new EclipseTable( cols, false, false, false ){
			private static final long serialVersionUID = 1L;

			// The candidate row holds today's date, This C/R and the last row's balance. Every
			// non-empty cell of the last row is copied into tst, except the last column, which is
			// copied only when it is non-zero. If the two match, the last row is still blank and
			// no row is added.
			public void addRow(){
				
				int row = getRowCount() - 1;
				if(row < 0) return;
				
				EDynArray e = new EDynArray();
				e.set(1, 1, ToolsDateTime.convertDateJavaToEclipse(new Date()));
				e.set(1, 2, THIS_CR);
				e.set(1, BAL_COL + 1, getIDValueAt(row, BAL_COL));
				
				/*
				 * Don't add another row while the last row is still
				 * an untouched new row.
				 */
				EDynArray tst = new EDynArray();
				for(int i=0;i<getColumnCount();i++){
					if( !getIDValueAt( row, i ).equals( "" ) && ( Tools.uniInt( getIDValueAt( row, i )) != 0 || i != getColumnCount() - 1))
						tst.set(1, i + 1, getIDValueAt(row, i));
				}
				if(tst.equals(e)) return;
				super.addRow(e);
			}
			
			// Both selection changes and clicks refresh the Detail Notes button while editing.
			public void valueChanged( ListSelectionEvent evt ){
				if( !view_only ) updateDetailNotesButton();
				super.valueChanged( evt );
			}

			public void mouseClicked( MouseEvent e ){
				
				if( !view_only ) updateDetailNotesButton();
				super.mouseClicked( e );
			}
		};
		result.setNewOk( true );
		result.setPopupMenuItems(items);
		result.getTableHeader().setReorderingAllowed(false);
		result.setEditabilityVerifier(this);
		result.setEnterToTabMap();
		result.setHelpID("adjustmentTable");
		return result;
	}

	/**
	 * With no row selected the button keeps its current state. Otherwise it is enabled only for a
	 * This C/R row that has a G/L.
	 */
	public void updateDetailNotesButton(){
		
		int row = table.getSelectedRow();
		if(row < 0) return;
		if(!table.getIDValueAt(row, SRC_COL).equals(THIS_CR)){
			detail_button.setEnabled(false);
		}else if(!table.getIDValueAt(row, GLN_COL).equals("")){
			detail_button.setEnabled(true);
		}else {
			detail_button.setEnabled(false);
		}
	}
	
	/**
	 * Validation checks every row; the lists are rebuilt only if it passes. Qualifying rows are
	 * numbered consecutively from 1, so if rows 0 and 2 qualify they get indexes 1 and 2. The loop
	 * stops before the last table row. changed is set here only when the rebuilt notes differ from
	 * misc_notes.
	 */
	private boolean commitChanges() {
		
		int ct = table.getRowCount();
		String gl_id = "";
		/*
		 * Several rows may share a parent G/L account, so the sub-ledger
		 * requirement is only looked up when the account changes.
		 */
		String prevGlId = "";
		boolean prevGlRequired = false;
		// Starts at row 0, so every row is checked for a required sub-ledger.
		for(int row = 0; row < ct; row++) {
			gl_id = table.getIDValueAt(row, GLN_COL);
			String sgl_id = table.getIDValueAt(row, SUBGL_COL);
			boolean isGlRequired = prevGlRequired;
			if(!prevGlId.equals(gl_id))
			{	
				isGlRequired = SubGLValidation.isSubGLRequired(gl_id);
				prevGlId = gl_id;
				prevGlRequired = isGlRequired;
			}
			if(sgl_id.length() == 0 & isGlRequired) {
				String gl_name = table.getDisplayValueAt(row, GLN_COL);
				String err = "A SubLedger Account is required for " + gl_name;
				EclipseOptionPane.showErrorMessage("commitChanges", this, err);
				table.selectCellAt(row, SUBGL_COL);
				return false;
			}
		}
		
		// The lists are replaced rather than edited, so callers holding the old EDynArrays keep
		// the previous contents.
		misc_gl = new EDynArray();
		misc_amts = new EDynArray();
		misc_sub_ids = new EDynArray();
		int index = 1;
		EDynArray temp_notes = new EDynArray();
		
		for(int row = 0; row < ct - 1; row++) {
			if(table.getIDValueAt(row, SRC_COL).equals(THIS_CR) && !table.getIDValueAt(row, GLN_COL).equals("")) {
				misc_gl.set(1, 1, index, table.getIDValueAt(row, GLN_COL));
				misc_amts.set(1, 1, index, table.getIDValueAt(row, AMT_COL));
				// misc_sub_ids is rebuilt like the other lists, so no entries past the new count
				// remain from the input.
				misc_sub_ids.set(1, 1, index, table.getIDValueAt(row, SUBGL_COL));
				temp_notes.set(1, 1, index, Tools.lower(Tools.lower(notes_data.get(row + 1))));
				index++;
			}
		}
		
		if(!misc_notes.equals(temp_notes)) {
			misc_notes.setValue(temp_notes);
			changed = true;
		}
		
		return true;
	}

	/**
	 * View-only or unchanged windows always close. From the save dialog, Yes closes only after
	 * commitChanges succeeds, No discards the edits, and any other answer keeps the window open.
	 */
	public boolean windowCloseAllowed(){
		
		if(view_only) return true;
		
		if(changed){

			int op = EclipseOptionPane.showSaveDialog("saveAdjustment", this);
			if(op == EclipseOptionPane.YES_OPTION) {
				if(commitChanges()){
					closeWindow();
					return true;
				}else return false;
			} else if(op == EclipseOptionPane.NO_OPTION) {
				changed = false;
				return true;
			}
			return false;
		}
		return true;
	}

	private boolean use_stax = false;
	private boolean use_atax = false;
	private String post_date;
	private String mode;
	private SubGLValidation sub_gl_val;
	private EDynArray misc_gl;
	private EDynArray misc_amts;
	private EDynArray misc_sub_ids;
	private EDynArray misc_notes;
	private boolean view_only;
	private String arid;
	private EclipseTable table;
	private EButton detail_button;
	private EMenuItem detail_item;
	/**
	 * Holds one position per table row, offset by one, and is filled from subroutine argument 17.
	 */
	private EDynArray notes_data = new EDynArray();
	private String cus_disp;
	private EclipseSubroutine subr;
	/**
	 * Set by cell edits and by commitChanges when the notes differ; windowCloseAllowed reads it to
	 * decide whether to offer saving.
	 */
	private boolean changed = false;
	private JPanel panel;
	private String geocode_num;

	private static final String CLASS_NAME = ARAdjustments.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	/**
	 * Largest allowed total absolute adjustment for a non-super user; it is 0 and unused for super
	 * users.
	 */
	private long limit = 0;
	/**
	 * The balance of the last fetched line, or "0" when none, carried into the added This C/R row.
	 */
	private String lastAmount;
}
