/*
 * Drives a subledger inquiry screen where the user picks a verification G/L, a subledger,
 * branches, an as-of date and a summary flag, and Update calls the host subroutine
 * GL.SUBL.INQ.GET.DATA for one page of rows. Each fetched page is cached in pages under the page
 * number the host returns, so paging back to it redraws from the cache until clearFields empties
 * it. updateColumnPositions switches the table between a summary layout and a detail layout. From
 * a selected row the user can open a GLInquiry window, and Print opens a GeneralLedgerReport for
 * the current criteria.
 */
package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.PageScrollListener;
import com.obnedor.PageableScrollPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.SubGLValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.gl.GeneralLedgerReport;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableColumnModel;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.Hashtable;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Listens to its own pageable scroll pane for paging and to the table for double clicks, while
 * action and input change events reach it through the listeners registered in initContent.
 */
public class GLSubledgerInquiry extends ContentPane
	implements PageScrollListener, MouseListener {

	/**
	 * With no preset subledger, frameOpened only puts focus on the subledger field.
	 */
	public GLSubledgerInquiry() {

		this("", "");
	} //GLSubledgerInquiry()

	/**
	 * A non-empty sub_gl makes frameOpened fill the subledger and branch fields and fetch data at
	 * once, with br wrapped in an EDynArray as the branch selection.
	 */
	public GLSubledgerInquiry( String sub_gl, String br ) {

		this.sub_gl = sub_gl;
		this.br = br;
	}

	public void actionPerformed( ActionEvent ev ) {

		// Dispatches on the action command string, and any command not listed here is ignored.
		String cmd = ev.getActionCommand();
		if(cmd.equals("Exit")) {
			closeWindow();
		} // Exit
		else if(cmd.equals("Update")) {
			// Update needs a subledger, and the cache is dropped first so getData asks the host
			// again instead of reusing pages fetched under the previous criteria.
			if(subledger_input.getID().equals("")) {
				showMessage("Must Define a SubLedger");
				subledger_input.requestFocus();
			} else {
				clearFields(false, false);
				getData();
			}
		} // Update
		else if(cmd.equals("Show Account Summary")) {
			// This command only empties the cache and table, so rows for the new layout appear
			// only after the next Update.
			clearFields(false, false);
		} // Show Acct Summary
		else if(cmd.equals("G/L Inquiry")) {
			viewGLInquiry();
		} // viewGLInquiry
		else if(cmd.equals("Print")) {
			printReport();
		} // printReport

	} // actionPerformed

	protected void printReport() {

		// The as-of date is passed as both date bounds of the report, with empty strings for the
		// two arguments between the branches and the subledger.
		String sub_id = subledger_input.getID();
		GeneralLedgerReport glr = new GeneralLedgerReport(
			branch_input.getSelectedBranches(),
			"",
			"",
			sub_id,
			date_input.getID(),
			date_input.getID()
		);
		EclipseWindowController.createWindow(this, glr);
	} //printReport()

	/** Displays the GLInquiry window based on currently selected row in table.
	*/
	protected void viewGLInquiry() {

		// Returns without opening anything when no row is selected or the row's ID is empty.
		int row = table.getSelectedRow();
		if(row < 0)
			return;
		String id = ""+table.getIDValueAt(row, 0);
		if(id.equals(""))
			return;
		String desc = "";
		try {
			// Reads the account description through the same conversion the verification G/L field
			// uses, and on failure the error is logged and the window still opens with an empty
			// description.
			desc = Tools.oconv(id, "TGENLED;X;3;3");
		}
		catch(Exception e) {
			String msg = "Error encountered while reading the general ledger description.";
			String addlInfo = ErrorLogDialog.showDialog(
				this, msg, CLASS_NAME, e
			);
			LOGGER.error(msg,e,addlInfo);
		}
		// Position 2 carries the as-of date in summary mode and otherwise the row's first column
		// value, while position 3 is always the current calendar year.
		EDynArray dates = new EDynArray();
		if(summary_box.isSelected()) {
			dates.set(2,date_input.getID());
			dates.set(3,Calendar.getInstance().get(Calendar.YEAR));
		}
		else {
			dates.set(2,table.getValueAt(row, 0));
			dates.set(3,Calendar.getInstance().get(Calendar.YEAR));
		}
		GLInquiry inq = new GLInquiry(
			id,
			desc,
			branch_input.getID(),
			subledger_input.getID(),
			false,
			dates,
			true);
		EclipseWindowController.createWindow(this, inq);
	} //viewGLInquiry()

	public void inputValueChanged( InputChangeEvent ev ) {

		// A subledger change keeps branches and date, but a G/L change also resets them and the
		// subledger, shows the new ID in the status bar and rebuilds the subledger validation for
		// that G/L.
		Object src = ev.getSource();
		if(src.equals(subledger_input)) {
			clearFields(false, true);
		} // subledger_input
		else if(src.equals(verfgl_input)) {
			clearFields(true, false);
			id_label.setText(ev.getNewID());
			resetSLValidation();
		}
	} //inputValueChanged()

	protected void resetSLValidation() {

		// Three cases: no G/L restores the generic subledger lookup, a G/L that allows subledgers
		// gets a SubGLValidation tied to it, and any other G/L gets the generic lookup plus a
		// message, then is cleared and refocused so the user must pick another.
		String glId = verfgl_input.getID();
		if ( "".equals(glId) ) {
			subledger_valid = new Validation("S:VERF.GL.SUBLEDGER.ID", "MCU");
			subledger_valid.setValidationString("S:VERF.GL.SUBLEDGER.ID");
			subledger_input.setValidation(subledger_valid);
			
		} else if ( SubGLValidation.isSubGLAllowed( glId ) ) {
			subledger_valid = new SubGLValidation(glId, true, false);
			subledger_input.setValidation(subledger_valid);
			
		} else {
			subledger_valid = new Validation("S:VERF.GL.SUBLEDGER.ID", "MCU");
			subledger_valid.setValidationString("S:VERF.GL.SUBLEDGER.ID");
			subledger_input.setValidation(subledger_valid);
			EclipseOptionPane.showMessageDialog(
				"",
				this,
				"G/L \""+verfgl_input.getDisplayString()+"\" doesn't allow Subledger."
			);
			verfgl_input.setValue("");
			verfgl_input.requestFocus();
		}
	} //resetSLValidation()

	protected void getData() {

		// A cached page is redrawn without a host call and without changing the column layout or
		// the selection.
		if(pages.get(new Integer(current_page)) != null){
			EDynArray data = pages.get(new Integer(current_page));
			table.setData(data);
			page_label.setText("Page "+current_page+" of "+total_pages);
			id_label.setText(verfgl_input.getID());
			enablePages();
		}
		else {
			try{
				EclipseSubroutine sbr = new EclipseSubroutine(
					"GL.SUBL.INQ.GET.DATA", 12
				);
				// Arguments 0 to 4 carry the criteria and the requested page, and the host writes
				// back the actual page in 4, the rows in 5 and the page count in 6; after
				// clearFields the requested page is -1 and the returned page replaces it.
				sbr.setArg(0, subledger_input.getID());
				sbr.setArg(1, branch_input.getID());
				sbr.setArg(2, date_input.getID());
				sbr.setArg(3, summary_box.isSelected());
				sbr.setArg(4, current_page);
				sbr.call();
				current_page = Tools.uniInt(sbr.getArg(4));
				EDynArray data = new EDynArray(sbr.getArg(5));
				total_pages = Tools.uniInt(sbr.getArg(6));
				// The page is cached under the page number the host returned, not the one that was
				// requested.
				pages.put(new Integer(current_page), data);		
				page_label.setText("Page "+current_page+" of "+total_pages);
				id_label.setText(verfgl_input.getID());
				updateColumnPositions();
				table.setData(data);
				// Selecting a cell in the last row and requesting focus lands keyboard focus in
				// the table.
				int rows = table.getRowCount();
				if(rows > 0) {
					table.selectCellAt(rows-1, 0);
					table.requestFocus();
				}
				enablePages();
				setIDOnly(false);
			}
			catch(Exception e) {
				String msg = "Error encountered while calling GL.SUBL.INQ.GET.DATA.";
				String addlInfo = ErrorLogDialog.showDialog(
					this, msg, CLASS_NAME, e
				);
				LOGGER.error(msg,e,addlInfo);
			}
		}

	} //getData()

	protected void updateColumnPositions() {

		EclipseTableColumnModel model;
		// CR (index 4) shows in both layouts; summary orders Account, Debit, Credit, Balance, CR
		// at positions 0 to 4 with Post Date and Amount hidden, and detail hides Debit, Credit and
		// Balance and orders Post Date, Account, Amount, CR.
		cols[4].show();
		if(summary_box.isSelected()) {
			cols[5].hide();
			cols[6].hide();
			model = (EclipseTableColumnModel)table.getColumnModel();
			for ( int i = 1; i < 4; i++ ) {
				cols[i].show();
				model.setColumnPosition(cols[i],i);
			}
			model.setColumnPosition(cols[0],0);
			model.setColumnPosition(cols[4],4);
		}
		else {
			for ( int i = 1; i < 4; i++ ) {
				cols[i].hide();
			}
			cols[5].show();
			cols[6].show();
			model = (EclipseTableColumnModel)table.getColumnModel();
			model.setColumnPosition(cols[5],0);
			model.setColumnPosition(cols[0],1);
			model.setColumnPosition(cols[6],2);
			model.setColumnPosition(cols[4],3);
		}
	} //updateColumnPositions()

	//enable/disable pageing buttons
	protected void enablePages() {

		// Example: page 1 of 3 enables only Page Down, page 3 of 3 enables only Page Up, and a
		// single page disables both.
		if(current_page == total_pages)
			scroll_pane.enablePageDown(false);
		else
			scroll_pane.enablePageDown(true);
		if(current_page == 1)
			scroll_pane.enablePageUp(false);
		else
			scroll_pane.enablePageUp(true);
		if(total_pages==1) {
			scroll_pane.enablePageDown(false);
			scroll_pane.enablePageUp(false);
		}
	} //enablePages()

	/**
	 * Direct page jumps do nothing, so only next and previous move between pages.
	 */
	public void gotoPageSelected(){}

	public void nextPageSelected() {

		// The bound keeps current_page at or below total_pages, and a page already fetched is
		// served from the cache.
		if(current_page < total_pages) {
			current_page++;
			getData();
		}
	} //nextPageSelected()

	public void previousPageSelected() {

		if(current_page > 1) {
			current_page--;
			getData();
		}
	} //previousPageSelected()

	protected void clearFields( boolean isNewGL, boolean isNewSubGL ) {

		// Emptying the cache is what forces the next getData to call the host, which then receives
		// -1 as the requested page.
		pages.clear();
		table.clearTable();
		// Only a new G/L also resets the branches, sets the date to today and blanks the
		// subledger.
		if(isNewGL) {
			branch_input.setSelectedBranches(new EDynArray());
			date_input.setDate(Calendar.getInstance().getTime());
			subledger_input.setValue("");
		}
		current_page = -1;
		page_label.setText("");
	} //clearFields()

	public boolean hasExternalMenus() {

		return true;
	} //hasExternalMenus()

	public Component[] getExternalMenus() {

		// One File menu holds Print, G/L Inquiry, a separator and Exit, and each item routes to
		// actionPerformed through this pane.
		EMenu[] menu = new EMenu[1];
		menu[0] = new EMenu("File", 'F');
		menu[0].setParentPane(this);
		menu[0].addItem("Print", KeyEvent.VK_P, KeyEvent.VK_P, this, false, true);
		menu[0].addItem("G/L Inquiry", KeyEvent.VK_I, KeyEvent.VK_I, this, false, true);
		menu[0].addSeparator();
		menu[0].addItem("Exit", KeyEvent.VK_F9, 0, this);
		return menu;
	}

	public void frameOpened( EclipseFrameEvent ev ) {
		
		// getData calls setIDOnly(false) after a successful fetch.
		setIDOnly(true);
		if(!sub_gl.equals("")) {
			subledger_input.setValue(sub_gl);
			branch_input.setSelectedBranches(new EDynArray(br));
			if(!sub_gl.equals(""))
				getData();
		}
		else {
			subledger_input.requestFocus();
		}
		
	}

	public void initContent() {

		// The conversion on this field is reused by viewGLInquiry to read account descriptions.
		verfgl_input = new InputField(
			"VerfGL", 
			new Validation("S:VERF.GL,~~NODYN~NOPOST", "TGENLED;X;3;3"),
			30,
			true
		);
		verfgl_input.setPreferredWidth(20);
		verfgl_input.addInputChangeListener(this);
		// Starts with the generic subledger validation, which resetSLValidation replaces whenever
		// the G/L changes.
		subledger_valid = new Validation("S:VERF.GL.SUBLEDGER.ID", "MCU");
		subledger_input = new InputField(
			"Subledger",
			subledger_valid,
			20,
			true);
		subledger_input.setAsInitialIDField(true);
		subledger_input.setPreferredWidth(15);
		subledger_input.addInputChangeListener(this);
		branch_input = new BranchInputField("Branch", 7, true, false);
		date_input = new DateInput("Date");
		date_input.setNullsAllowed(false);
		date_input.setPreferredWidth(10);
		date_input.setDate(Calendar.getInstance().getTime());
		summary_box = new EclipseCheckBox("AccountSummary", "Show Account Summary");
		summary_box.addActionListener(this);
		summary_box.setSelected(true);
		final EButton button = new EButton("Update", "Update");
		button.addActionListener(this);
		button.setMnemonic('p');
		//register action for enter key event
		ActionMap amap = summary_box.getActionMap();
		// Enter on the summary box moves focus to the Update button rather than pressing it.
		amap.put(
			"enter",
			new EAction(this){
				public void runAction(ActionEvent e) {
					button.requestFocus();
				}
			}
		);
		InputMap imap = summary_box.getInputMap();
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),"enter");
		//use gridbag for fields
		JPanel top = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		top.add(new JLabel("Verf  G/L"), gc);
		gc.gridx++; gc.weightx = 1.0;
		top.add(verfgl_input, gc);
		JLabel label = new JLabel("SubLedger");
		label.setDisplayedMnemonic('S');
		label.setLabelFor(subledger_input);
		gc.gridx++; gc.weightx = 0.0;
		top.add(label, gc);
		gc.gridx++; gc.weightx = 1.0;
		top.add(subledger_input, gc);
		gc.gridx++; gc.weightx = 0.0;
		top.add(new JLabel("Branch"), gc);
		gc.gridx++; gc.weightx = 0.3;
		top.add(branch_input, gc);
		gc.gridx++; gc.weightx = 0.0;
		top.add(new JLabel("As Of"), gc);
		gc.gridx++; gc.weightx = 0.2;
		top.add(date_input, gc);
		gc.gridx++; gc.weightx = 0.0;
		gc.anchor = GridBagConstraints.CENTER;
		top.add(summary_box, gc);
		gc.gridx++; gc.weightx = 1.0;
		top.add(button);

		// Indexes 0 to 6 are fixed because updateColumnPositions addresses columns by them, and 4
		// to 6 start hidden until the first fetch picks a layout.
		cols = new EclipseTableColumn[7];
		cols[0] = TableColumnFactory.createReadOnlyColumn("G/L Account", false, 20);
        cols[1] = TableColumnFactory.createNumberColumn("Debit", 2, 2, false, 15);
        cols[2] = TableColumnFactory.createNumberColumn("Credit", 2, 2, false, 15);
        cols[3] = TableColumnFactory.createNumberColumn(
        	"Balance", 2, 2, false, false, false, true, 15, -1, -1, 0, null, true
        );
        cols[4] = TableColumnFactory.createCheckBoxColumn("CR", false, 2);		
        cols[5] = TableColumnFactory.createDateColumn("Post Date", false, 10);
        cols[6] = TableColumnFactory.createNumberColumn(
        	"Amount", 2, 2, false, false, false, true, 15, -1, -1, 0, null, true
        );
        table = new EclipseTable(cols, false);
        table.addMouseListener(this); //need this to service double clicks
        cols[4].hide();
        cols[5].hide();
		cols[6].hide();
		// The table's popup offers G/L Inquiry, which goes through actionPerformed like the menu
		// item of the same name.
		EMenuItem[] items = new EMenuItem[1];
		items[0] = new EMenuItem("G/L Inquiry");
		items[0].addActionListener(this);
		items[0].setParentPane(this);
		table.setPopupMenuItems(items);
		table.setVisibleRowCount(12);
		table.setHelpID("GLSubledgerTable");
		scroll_pane = new PageableScrollPane(table);
		scroll_pane.addPageScrollListener(this);
		// Status bar cells are the account ID, a spacer, the page label written by getData, and
		// the table's line info.
		EclipseStatusBar sbar = new EclipseStatusBar();
		id_label = new JLabel();
		sbar.add("Account ID : ", id_label, 0.4);
		sbar.add(new JLabel(), .5);
        page_label = new JLabel();
		sbar.add(page_label, 0.25);
		sbar.add(table.getLineInfoComponent(), 0.25);

		pages = new Hashtable<Integer,EDynArray>();
		setLayout(new BorderLayout());
		add(top, BorderLayout.NORTH);
		add(scroll_pane, BorderLayout.CENTER);
		add(sbar, BorderLayout.SOUTH);
		setTitle("G/L SubLedger Inquiry");
	} //initContent()

	public void mouseClicked( MouseEvent e ) {

		// Only a double click opens the G/L inquiry, and single clicks just select a row.
		if(e.getClickCount()==2)
			viewGLInquiry();
	} //mouseClicked()

	public void mouseEntered( MouseEvent e ) {}

	public void mouseExited( MouseEvent e ) {}

	public void mousePressed( MouseEvent e ) {}

	public void mouseReleased( MouseEvent e ) {}

	/**
	 * current_page is -1 after clearFields until the host returns a page, and enablePages compares
	 * it with total_pages.
	 */
	protected int current_page = 0, total_pages = 0;
	private JLabel id_label;
	/**
	 * Rows fetched for each page number, emptied by clearFields whenever the criteria or the
	 * layout change.
	 */
	protected Hashtable<Integer,EDynArray> pages;
	protected PageableScrollPane scroll_pane;
	protected BranchInputField branch_input;
	protected InputField verfgl_input, subledger_input;
	protected DateInput date_input;
	protected JLabel page_label;
	protected EclipseCheckBox summary_box;
	protected EclipseTable table;
	protected EclipseTableColumn[] cols;
	protected String sub_gl = "", br = "", verf_gl = "";
	protected Validation subledger_valid;
	private static final String CLASS_NAME = GLSubledgerInquiry.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	
} //GLSubledgerInquiry
