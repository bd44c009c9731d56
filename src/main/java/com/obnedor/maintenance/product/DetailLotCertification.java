package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Dialog for editing detail-lot certification records — one row per
 * certification (date / code / number triple).
 *
 * <p>The input is three parallel multi-valued {@link EDynArray}s
 * (dates, codes, numbers) whose value positions are aligned. This
 * dialog combines them into a single table for editing and returns
 * them as one EDynArray on OK.</p>
 *
 * <p>In view-only mode the table is not editable and OK returns the
 * empty string, the same as Cancel.</p>
 */
public class DetailLotCertification
	extends ContentPane
	implements ActionListener
{

	/** Editable table with three columns: Date / Code / Number. */
	protected EclipseTable datatable;

	/** Input: multi-value EDynArray of cert codes — one per row. */
	protected EDynArray codes;

	/** Input: multi-value EDynArray of cert dates — one per row. */
	protected EDynArray dates;

	/** Input: multi-value EDynArray of cert numbers — one per row. */
	protected EDynArray numbers;

	/** Table contents: filled in {@link #initContent} and re-read from
	 *  the table in {@link #getReturnValue}. */
	protected EDynArray tabledata;


	/**
	 * Constructs the dialog in editable mode.
	 *
	 * @param Dates   multi-value EDynArray of cert dates
	 * @param Codes   multi-value EDynArray of cert codes
	 * @param nums    multi-value EDynArray of cert numbers
	 */
	public DetailLotCertification(EDynArray Dates, EDynArray Codes, EDynArray nums) {
		// Defaults to editable mode.
		this(Dates, Codes, nums, false);
	}

	/**
	 * @param Dates     multi-value EDynArray of cert dates
	 * @param Codes     multi-value EDynArray of cert codes
	 * @param nums      multi-value EDynArray of cert numbers
	 * @param view_only {@code true} for read-only display
	 */
	public DetailLotCertification(EDynArray Dates, EDynArray Codes, EDynArray nums, boolean view_only) {
		dates = Dates;
		codes = Codes;
		numbers = nums;
		this.view_only = view_only;
	}

	/**
	 * Sets {@link #RETURN_OK} (true on OK unless view-only, false on
	 * Cancel), then closes the window.
	 */
	@Override
	public void actionPerformed(ActionEvent ev){
		// Both command checks run on every event; only the commands "OK" and "Cancel" close the
		// window.
		if (ev.getActionCommand().equals("OK")) {
			// In view-only mode OK acts like Cancel, so getReturnValue returns the empty string
			// and no edits are passed back.
			if ( view_only ) {
				RETURN_OK = false;
			} else {
				RETURN_OK = true;
			}
			closeWindow();
		}
		if (ev.getActionCommand().equals("Cancel")) {
			RETURN_OK = false;
			closeWindow();
		}
	}

	/**
	 * Reassembles the table rows into field 1 of an EDynArray: value 1
	 * holds the dates, value 2 the codes and value 3 the numbers, one
	 * subvalue per row.
	 *
	 * @return the assembled EDynArray as a string, or empty on
	 *         Cancel / view-only
	 */
	@Override
	public String getReturnValue() {
		// The table is never read when RETURN_OK is false, so Cancel and view-only always return
		// the empty string.
		if (!RETURN_OK) return "";
		tabledata = datatable.getData();
		EDynArray returndata = new EDynArray();
		for (int i=1; i<Tools.dcount(tabledata, '\u00fe')+1; i++) {
			// The result is column-major: field 1, value 1 holds every date as subvalues, value 2
			// the codes and value 3 the numbers.
			returndata.set(1, 1, i, tabledata.get(i, 1));
			returndata.set(1, 2, i, tabledata.get(i, 2));
			returndata.set(1, 3, i, tabledata.get(i, 3));
		}
		return returndata.toString();
	}

	/**
	 * Builds the column descriptors: Date (date column), Code (validated
	 * against the {@code VALID.CERT} control record when present,
	 * otherwise free input), and Number (numeric column).
	 *
	 * @return the three column descriptors
	 */
	public EclipseTableColumn[] createTableColumns() {
		EclipseTableColumn[] tablecolumns = new EclipseTableColumn[3];
		tablecolumns[0] = TableColumnFactory.createDateColumn("Dates", true, 10);

		// Pull the valid cert-code list from the VALID.CERT control
		// record; null → fall back to free-text input.
		EDynArray tmp = Tools.readControlRecord("", "VALID.CERT", true);
		// One "code - description" entry per non-empty code; used as
		// the display list of the validation, with the plain codes as values.
		EDynArray valid_certs = new EDynArray("");
		EDynArray valid_codes = new EDynArray("");
		if ( tmp != null ) {
			for (int i=1; i<Tools.dcount(tmp.get(1), '\u00fd')+1; i++) {
				// Blank codes are skipped, so valid_certs can be shorter than the record and
				// positions may not line up.
				if ( !tmp.toString(1, i).equals("") ) {
					// Position -1 appends a value to field 1.
					valid_certs.set(1, -1, tmp.get(1, i)+" - "+tmp.get(2, i));
					valid_codes.set(1, -1, tmp.toString(1, i));
				}
			}
			// The plain codes are the values and the "code - description" text is the display, so
			// the stored value is the code alone.
			tablecolumns[1] = TableColumnFactory.createInputTableColumn("Code", new DataValidation(valid_codes, valid_certs), 30, true, false);
		} else {
			tablecolumns[1] = TableColumnFactory.createInputTableColumn("Code", new Validation(), 30, true, false);
		}
		tablecolumns[2] = TableColumnFactory.createNumberColumn("Number", 0, 0, true, -1);
		return tablecolumns;
	}

	/**
	 * Builds the table, wires the OK / Cancel buttons, and marks the
	 * title when the dialog was opened in view-only mode.
	 */
	@Override
	public void initContent() {
		datatable = new EclipseTable(createTableColumns());
		JPanel tablepanel = new JPanel(new BorderLayout());
		tablepanel.add(datatable.getScrollContainer(), BorderLayout.CENTER);

		tabledata = new EDynArray("");
		// Recombine the three parallel arrays into one 3-column grid
		// input; row i takes value i of each array.
		for (int i=1; i<Tools.dcount(dates, '\u00fd')+1; i++) {
			tabledata.set(i, 1, dates.get(1, i));
			tabledata.set(i, 2, codes.get(1, i));
			tabledata.set(i, 3, numbers.get(1, i));
		}
		datatable.setData(tabledata);
		// Editing is turned off here only; the OK button stays active and view-only is handled
		// again in actionPerformed.
		datatable.setEditable(!view_only);

		EButton okbutton = new EButton("", "OK");
		okbutton.setMnemonic('O');
		EButton cancelbutton = new EButton("", "Cancel");
		cancelbutton.setMnemonic('C');
		okbutton.addActionListener(this);
		cancelbutton.addActionListener(this);

		JPanel buttonpanel = new JPanel();
		buttonpanel.add(okbutton);
		buttonpanel.add(cancelbutton);

		setLayout(new BorderLayout());
		add(tablepanel, BorderLayout.CENTER);
		add(buttonpanel, BorderLayout.SOUTH);

		pack();
		// The title is set after pack().
		setTitle("Detail Lot Certification"+(view_only?" - *View Only*":""));
	}

	/** {@code false} default = Cancel-equivalent; flipped to {@code true}
	 *  only on OK click outside view-only mode. */
	protected boolean RETURN_OK = false;
	/** View-only mode flag: when {@code true} the table is read-only and
	 *  OK-button presses return the empty string instead of the
	 *  re-assembled three fields. */
	protected boolean view_only;

}
