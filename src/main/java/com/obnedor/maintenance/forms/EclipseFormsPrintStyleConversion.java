package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.ImageObserver;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>Eclipse Forms Maintenance - Print Styles Conversion Window</p>
 *
 */
public class EclipseFormsPrintStyleConversion extends ContentPane implements ListSelectionListener {

	/**
	 * Left side lists print styles; right side shows form types for the selected style.
	 */
	private JSplitPane splitPane;
	private EclipseTable printStyleTable;
	private EclipseFormsTypesTable formTypeTable;
	protected static Image infoImg;
	private EMenuItem convertRowMenu;

	/**
	 * Eclipse Forms Maintenance - Conversion Window Constructor
	 */
	public EclipseFormsPrintStyleConversion() {
		super("Print Style to Form Type Mapping");
		// Static and replaced on every construction; all renderers share this image.
		infoImg = ImageLoader.getImage("accept.png");
	}

	/**
	 * Initialize the content pane display
	 */
	public void initContent() {
		// set the layout
		setLayout(new BorderLayout());

		//init table 1 columns
		EclipseTableColumn[] cols = new EclipseTableColumn[3];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Print Style", false);
		cols[1] = TableColumnFactory.createDateColumn("Last Conv Date", false);
		cols[2] = TableColumnFactory.createReadOnlyColumn("", false, 3);
		cols[2].setCellRenderer(new EclipseFormsPrintStyleConvCellRenderer());

		//init print style conversion table
		printStyleTable = new EclipseTable(cols) ;
		// Created before the split pane is built, because the pane needs its panel.
		formTypeTable = new EclipseFormsTypesTable(this, "") ;
		printStyleTable.setNewDeleleteOk(false);

		printStyleTable.setHelpID("printStyleTable");
		printStyleTable.getSelectionModel().addListSelectionListener(this);

		// combine table and detail table on a split pane
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, printStyleTable.getScrollContainer(), formTypeTable.getTablePanel());
		add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Frame has been opened. Load data.
	 *
	 * @param evt	Frame event
	 */
	public void frameOpened(EclipseFrameEvent evt) {
		loadData();
	}

	/**
	 * Load data from the host
	 */
	private void loadData() {
		//Get list of print styles on the server
		EDynArray pstyles = new EDynArray();
		// On failure the window is closed, but the code below still runs with an empty list.
		try {
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.PSTYLES.CONV", 1);
			subr.call();
			pstyles = new EDynArray(subr.getArg(0));
		}
		catch(SessionException se) {
			String msg = "Unable to contact host to retrieve list of print styles. Cannot run conversion";
			LOGGER.error("Unable to retrieve print styles for Eclipse Forms Conversion!",se);
			EclipseOptionPane.showErrorMessage("conv_error", this, msg);
			// we can't do anything here so close window
			closeWindow(false);
		}
		// The conversion marks are filled in later by a background task, so column 2 can be blank
		// for a short time after loading.
		printStyleTable.setData(pstyles);

		//mark completed conversions
		final EDynArray printStlyes = pstyles;
		ApplicationThreadPool.submit(new Runnable() {

			// Runs off the calling thread; row i-1 matches dynamic-array entry i, which is
			// 1-based.
			public void run() {

				//Get data for the print style, if it has data, then
				//mark the row as having been converted
				int pStyleCt = printStlyes.dcount();
				for (int pPos = 1; pPos <= pStyleCt; pPos++) {
					final String pStyle = printStlyes.get(pPos,1).toString();
					final int row = pPos - 1;
					if(formTypeTable.isFormDataForPrintStyleFilled(pStyle))
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (row < printStyleTable.getData().dcount() && pStyle.equals(printStyleTable.getIDValueAt(row, 0)))
									printStyleTable.setIDValueAt("1", row, 2,false);
							}
						});
				}
			}
		});



		//initial definition for print style to convert
		String init_print_style = pstyles.toString(1, 1, 1);
		formTypeTable.setPrintStyle(init_print_style);

		//set menu options
		convertRowMenu.setText("Convert Print Style \"" + init_print_style + "\"");

		splitPane.setDividerLocation(.3);
		splitPane.setDividerSize(10);

		//set focus back at top of table
		printStyleTable.requestFocus();

	}

	/**
	 * Do the conversion of print styles to form types
	 *
	 * @param current_row_only	if true then just convert the current row
	 */
	private void doConvertPrintStyles(boolean current_row_only) {

		//check before we do this...
		String question = "You are about to run the Print Style Conversion.\u00fe" + 
		"This may change existing Form Types setup for\u00fe"	+
		"existing customers. This process may take several\u00fe"		+
		"minutes to complete.\u00fe\u00fe" + 
		"Do you wish to continue?";

		//prompt to continue
		int ans = EclipseOptionPane.showConfirmDialog("confirm", this, question, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		// Only answer 6 continues; any other answer cancels.
		if(ans != EclipseOptionPane.YES_OPTION) return;

		//we may need to save any changes made first.
		if (formTypeTable.changesMade())
			formTypeTable.saveTableData();

		// determine what print styles we will convert
		final EDynArray convertStyles = new EDynArray();
		if (current_row_only) {
			int row = printStyleTable.getSelectedRow();
			convertStyles.append(printStyleTable.getIDValueAt(row, 0));
		}
		else {
			int pstyleCt = printStyleTable.getData().dcount();
			// Convert All takes only rows whose column 2 is "1", meaning rows already marked as
			// having form data.
			for (int curPstyle = 0; curPstyle < pstyleCt; curPstyle++)
				if (printStyleTable.getIDValueAt(curPstyle, 2).equals("1"))
					convertStyles.append(printStyleTable.getIDValueAt(curPstyle, 0));
		}

		Runnable r = new Runnable() {
			public void run() {
				try {
					EclipseSubroutine subr = new EclipseSubroutine("UT.DO.CONV.PSTYLES.EFORMS", 1);
					subr.setArg(0, convertStyles);
					subr.call();
				}
				catch (SessionException se) {
					String msg = "Call to host failed. Could not run Print Style Conversion.";
					LOGGER.error("Unable to call host to run Print Style Conversion!", se);
					EclipseOptionPane.showErrorMessage("run_error", EclipseFormsPrintStyleConversion.this, msg);
				}
				// Runs even when the call failed, so the list is always reloaded.
				printStyleTable.clearTable();
				//reload data from host
				loadData();
			}
		};
		String msg = "Running Print Style Conversion...";
		EclipseOptionPane.showProcessingDialog("run_conv", this, msg, getTitle(), r);
	}

	/**
	 * Are there any external menus?, Yes
	 */
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Get the menus for this window
	 */
	public Component[] getExternalMenus() {
		EMenu[] result = new EMenu[1];
		// Must be created before loadData runs, since loadData sets its text.
		convertRowMenu = new EMenuItem("Convert Current Row", KeyEvent.VK_R);
		convertRowMenu.addActionListener(this);
		convertRowMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK, false));
		convertRowMenu.setParentPane(this);

		result[0] = new EMenu("File", 'F', this, this);
		result[0].add(convertRowMenu);
		result[0].addItem("Convert All Print Styles", KeyEvent.VK_A, KeyEvent.VK_A, this);
		result[0].addSeparator();
		result[0].addExitItem();
		return result;
	}

	/**
	 *Is window may close at this time, yes
	 */
	public  boolean windowCloseAllowed()
	{
		//Check for unsaved changes in the detail table
		if (formTypeTable.changesMade())
			formTypeTable.saveTableData();
		return true;
	}

	/**
	 * perform actions
	 */
	public void actionPerformed(ActionEvent evt) {

		String cmd = evt.getActionCommand();

		// Checked by source because its text changes to name the selected style.
		if (evt.getSource().equals(convertRowMenu))
			doConvertPrintStyles(true);
		else
			if(cmd.equals("Convert All Print Styles"))
				doConvertPrintStyles(false);
			else
				if (cmd.equals("Exit"))
					closeWindow();
	}

	/**
	 * Current selection has been changed, change the detail table
	 * to show the information for the selected print style
	 */
	public void valueChanged(ListSelectionEvent e) {

		// A selection of -1 happens during clearing, so nothing is done.
		int row = printStyleTable.getSelectedRow();
		if (row < 0)
			return;
			
		// The changed index that is not the current row is taken as the row being left; the mark
		// on that row is then set again from its saved form data.
		int oldRow = (e.getFirstIndex() == row) ? e.getLastIndex() : e.getFirstIndex();
		int last_change = e.getLastIndex();
		if (last_change >= 0 ) {

			//Check for unsaved changes in the detail table
			if (!printStyleTable.getIDValueAt(last_change, 0).isEmpty() && formTypeTable.changesMade()) {
				formTypeTable.saveTableData();
				//there have been changes to this print style. set the "changed" column.
				if(formTypeTable.isFormDataForPrintStyleFilled(printStyleTable.getIDValueAt(oldRow, 0)))
					printStyleTable.setIDValueAt("1", oldRow, 2,false);
				else
					printStyleTable.setIDValueAt("0", oldRow, 2,false); //it may have been deleted by the user
				
			}
		}

		//print style to convert has changed, change the detail
		//table to show information for current selection
		String print_style = printStyleTable.getIDValueAt(row, 0);
		convertRowMenu.setText("Convert Print Style \"" + print_style + "\"");
		formTypeTable.setPrintStyle(print_style);
	}

	private static final Logger LOGGER = Logger.getLogger(EclipseFormsPrintStyleConversion.class);


	/**
	 * Replaces the text "1" with the shared image centered in the cell; any other value draws an
	 * empty cell.
	 */
	public class EclipseFormsPrintStyleConvCellRenderer extends EclipseDisplayRenderer implements ImageObserver {
		private boolean hasImg = false;
	    public Component getTableCellRendererComponent (JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	    {
	        super.getTableCellRendererComponent (jtable, value, isSelected, hasFocus, row, col);
	        if(this.getTextLabel().getText().equals("1"))
	            hasImg = true;
	        else
	        	hasImg = false;
	        this.getTextLabel().setText("");
	        return this;
	    }
	    public void paint(Graphics g)	{
	    	super.paint(g);
           if( hasImg )
        	   drawImageInCellCenter(infoImg, g, this);
	    }
	    
	    private void drawImageInCellCenter(Image img, Graphics g, JComponent comp) {
	        int w = img.getWidth(comp);
	        int h = img.getHeight(comp);
	        int x = comp.getWidth()/2 - w/2;
	        // This equals (height-h)/2 rounded up; with a cell 20 high and an image 16 high, y=2.
	        int y = comp.getHeight() - h - (comp.getHeight() - h)/2;
	        g.drawImage(img, x, y, comp);
	    }
	}


}
