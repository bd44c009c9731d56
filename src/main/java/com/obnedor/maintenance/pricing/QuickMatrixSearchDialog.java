/*
 * Shows a Swing pane that collects matrix search criteria: a start-at-beginning Y/N flag, a group
 * string, a product string and a specific product. On Search it sends these, together with the
 * matrix context stored by setSearchData, to the host subroutine JAVA.MATRIX.ALL.SEARCH. On
 * success it keeps the returned page, line and roots and closes; on failure it shows the error and
 * refocuses the search field edited last. setSearchData must be called before a search, and
 * getSearchResults, getReturnValue and wasError report the outcome afterwards.
 */
package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class QuickMatrixSearchDialog
	extends ContentPane
	implements ActionListener, InputChangeListener {
	public QuickMatrixSearchDialog(){
		this(new EDynArray());
	}

	/**
	 * Constructor for an EclipseFrame that is used as a select box.
	 * @param initial_data (Initial criteria, if any)
	 */
	public QuickMatrixSearchDialog(EDynArray initial_data) {
		// return_value starts empty, so getReturnValue reports CANCEL_OPTION until a button is
		// pressed.
		return_value = "";
		values       = initial_data;

		createContent();
	}

	/**
	 * This returns the frame's "return value".
	 * @return CANCEL_OPTION if the frame was cancelled, otherwise the chosen option
	 */
	public String getReturnValue() {
		// An empty return_value, as set by the constructor and by frameOpened, maps to
		// CANCEL_OPTION, so a frame closed without either button reads as a cancel.
		return (return_value.equals("")) ? CANCEL_OPTION : return_value;
	}

	public String getTitle() {
		return "Matrix Search Criteria";
	}

	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();

		if (command.equals(SEARCH_OPTION)) {
			// Set before the search runs, so it stays SEARCH_OPTION even when the search fails;
			// wasError is what tells a failure apart.
			return_value = SEARCH_OPTION;

			searchIt();
		} else
		    if (command.equals(CANCEL_OPTION)) {
			return_value = CANCEL_OPTION;
			// Clearing err_msg makes wasError false after a cancel, even if an earlier search
			// failed.
			err_msg      = "";
			closeWindow(); // cancel
		}
	}

//--------------------------------------------[ InputChangeListener Methods ]--------------------------------------------
	public void inputValueChanged(InputChangeEvent evt) {
		// The three search fields exclude each other: a change in one blanks the other two, and
		// focus_comp records which field changed so that a failed search returns focus there. For
		// example, editing the group string blanks the product string and both the display text
		// and the id of the specific product.
		Object obj = evt.getSource();

		// -- Clear product and specific product fields ----------------------------
		if (obj.equals(input_values[srch_grp])) {
			input_values[srch_prd].setDisplayString("");
			input_values[srch_spc].setDisplayString("");
			input_values[srch_spc].setID("");

			focus_comp = srch_grp;
		}

		// -- Clear group and specific product fields ------------------------------
		else if (obj.equals(input_values[srch_prd])) {
			input_values[srch_grp].setDisplayString("");
			input_values[srch_spc].setDisplayString("");
			input_values[srch_spc].setID("");

			focus_comp = srch_prd;
		} else
		    if (obj.equals(input_values[srch_spc])) {
			input_values[srch_grp].setDisplayString("");
			input_values[srch_prd].setDisplayString("");

			focus_comp = srch_spc;
		}
	}

//--------------------------------[ Subroutine Logic ]--------------------------------

	protected void searchIt() {
		try {
			// Argument 14 is output only and carries an error message that is empty on success.
			// Arguments 10-13 are sent and, only when no error is returned, read back as the new
			// page, line and roots. matrix_setup must be set first because toString is called on
			// it directly.
			EclipseSubroutine subr
				= new EclipseSubroutine("JAVA.MATRIX.ALL.SEARCH", 16);

			subr.setArg(0, input_values[srch_beg].getDisplayString());
			subr.setArg(1, input_values[srch_grp].getDisplayString());
			subr.setArg(2, input_values[srch_prd].getDisplayString());
			subr.setArg(3, input_values[srch_spc].getID());
			subr.setArg(4, matrix_setup.toString());
			subr.setArg(5, get_type);
			subr.setArg(6, branch_id);
			subr.setArg(7, mx_cc);
			subr.setArg(8, mx_pp);
			subr.setArg(9, mx_eff);
			subr.setArg(10, cur_page);
			subr.setArg(11, cur_line);
			subr.setArg(12, prev_root);
			subr.setArg(13, next_root);
			subr.setArg(15, minimum_display_lines);

			subr.call();

			err_msg = subr.getArg(14).toString();

			if (err_msg.equals("")) {
				cur_page = Tools.uniInt(subr.getArg(10));
				cur_line = Tools.uniInt(subr.getArg(11));
				prev_root = subr.getArg(12);
				next_root = subr.getArg(13);
			}
		} catch (Exception e) {
			// When the call throws, err_msg is set so the finally block shows an error instead of
			// closing the window as if the search had succeeded.
			LOGGER.error("Failed to complete call to JAVA.MATRIX.ALL.SEARCH.", e);
			err_msg = "Failed to complete call to JAVA.MATRIX.ALL.SEARCH.";
		} finally {
			// Display error if it exists
			if (err_msg.equals("")){
				closeWindow();
			} else {
				EclipseOptionPane.showErrorMessage("actionPerformed", this, err_msg);
				input_values[focus_comp].requestFocus();
			}
		}
	}

	/**
	 * Stores the context that searchIt sends; cur_page, cur_line, prev_root and next_root are then
	 * overwritten by each successful search.
	 */
	public void setSearchData(EDynArray matrix_setup,
	                          int get_type,
	                          String branch_id,
	                          String mx_cc,
	                          String mx_pp,
	                          String mx_eff,
	                          int cur_page,
	                          int cur_line,
	                          String prev_root,
	                          String next_root,
	                          String minimum_display_lines) {
		this.matrix_setup = matrix_setup;
		this.get_type = get_type;
		this.branch_id = branch_id;
		this.mx_cc = mx_cc;
		this.mx_pp = mx_pp;
		this.mx_eff = mx_eff;
		this.cur_page = cur_page;
		this.cur_line = cur_line;
		this.prev_root = prev_root;
		this.next_root = next_root;
		this.minimum_display_lines = minimum_display_lines;
	}

	public boolean wasError() {
		return !err_msg.equals("");
	}

	public EDynArray getSearchResults() {
		// Fills positions 1 to 3 with the page, line and previous root left by the last successful
		// search, or with the values from setSearchData if no search succeeded; next_root is not
		// included.
		EDynArray results = new EDynArray();

		results.set(1, cur_page);
		results.set(2, cur_line);
		results.set(3, prev_root);

		return results;
	}

	public void setValues(EDynArray values) {
		this.values = values;
	}

	public EDynArray getValues() {
		return values;
	}

	public void frameOpened(EclipseFrameEvent evt) {
		return_value = "";

		// Reset the displayed data

		for (int line = 1; line <= input_values.length; line++)
		    input_values[line-1].setValue(values.get(line));


	}

	/**
	 * Tells whether the frame is ready to close.<p>
	 * <pre>
	 * <b>NOTE:</b> This method is called by instances where a close all method
	 *               has been called.  If this frame should not be closed using
	 *               these methods, override this method and return false.
	 * </pre>
	 * @return true
	 */

	public boolean windowCloseAllowed() {
		return true;
	}


//-----------------------------//
// Methods to display the form //
//-----------------------------//
	protected void createContent() {
		setLayout(new BorderLayout());

		add(createCenterPanel(), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
	}

	protected InputPanel createCenterPanel() {
		InputPanel panel;

		// Slots follow the srch_* constants, and frameOpened relies on that order to map values
		// positions 1-4 onto the fields.
		input_values    = new InputField[4];

		// "Start at Beginning" YNValidation
		input_values[srch_beg] = new InputField("StartSearch",
		                                        new YNValidation(),
		                                        3,
		                                        false);

		// Group search string
		input_values[srch_grp] = new InputField("GroupString",
		                                        new Validation("", "MCU"),
		                                        -1,
		                                        true);

		// Product search string
		input_values[srch_prd] = new InputField("ProductString",
		                                        new Validation(),
		                                        -1,
		                                        true);

		// Specific product
		input_values[srch_spc] = new InputField("Product",
		                                        new Validation("S:VERF.PRD.ID",
		                                                       "TPRODUCT;X;1;1"),
		                                        -1,
		                                        true);

		input_values[srch_grp].addInputChangeListener(this);
		input_values[srch_prd].addInputChangeListener(this);
		input_values[srch_spc].addInputChangeListener(this);

		// Only the start-at-beginning field is widened to 300 pixels and keeps its preferred
		// height. Setting the minimum size as well keeps the layout from shrinking it below that
		// width.
		Dimension size = input_values[srch_beg].getPreferredSize();

		size.width = 300;

		input_values[srch_beg].setPreferredSize(size);
		input_values[srch_beg].setMinimumSize(size);

		panel = new InputPanel();
		panel.add("Start Search at Beginning", 'B', input_values[srch_beg]);
		panel.add("Enter Group Search String", 'G', input_values[srch_grp]);
		panel.add("Enter Product Search String", 'P', input_values[srch_prd]);
		panel.add("Enter Specific Product", 'E', input_values[srch_spc]);

		//Add border
		panel.setBorder(BorderFactory.createTitledBorder(""));

		return panel;
	}

	protected JPanel createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		// actionPerformed tells the two buttons apart only by the action commands set below.
		search          = new EButton("", SEARCH_OPTION);
		cancel          = new EButton("", CANCEL_OPTION);

		search.setMnemonic('S');
		search.setActionCommand(SEARCH_OPTION);
		search.addActionListener(this);

		cancel.setMnemonic('C');
		cancel.setActionCommand(CANCEL_OPTION);
		cancel.addActionListener(this);

		panel.add(search);
		panel.add(cancel);

		return panel;
	}

	/**
	 * Starts at srch_beg, so a failed search before any search field changes puts focus on the
	 * start-at-beginning field.
	 */
	protected int focus_comp = 0;
	protected EDynArray matrix_setup;
	protected int get_type;
	protected String branch_id;
	protected String mx_cc;
	protected String mx_pp;
	protected String mx_eff;
	protected int cur_page;
	protected int cur_line;
	protected String prev_root;
	protected String next_root;
	protected String minimum_display_lines;

	/**
	 * Starts empty, so wasError is false before any search; only searchIt and the cancel branch
	 * change it.
	 */
	protected String err_msg = "";
	protected String return_value;
	protected EDynArray values;

	protected InputField[] input_values;
	protected EButton search;
	protected EButton cancel;

	private static final int srch_beg = 0;
	private static final int srch_grp = 1;
	private static final int srch_prd = 2;
	private static final int srch_spc = 3;

	public static final String SEARCH_OPTION = "Search";
	public static final String CANCEL_OPTION = "Cancel";

	private final static Logger LOGGER = Logger.getLogger(QuickMatrixSearchDialog.class);
}
