package com.obnedor.reports.purchase;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.util.TimeZoneUtil;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *  This class generates a purchase variance report.
 */
public class PurchaseVariance extends AbstractReportPane implements InputChangeListener, ActionListener {
    /**
     * Constructor.
     */
	public PurchaseVariance() {
		super("P");
	}
    /**
     * Builds and returns report title containing start and end dates.
     */
    @Override
	protected String getReportTitle() {
		// Both fields are created in buildComponents, so until that runs the title falls back to
		// the plain text without dates.
		if (start_date_field != null && end_date_field != null) {
			return "Purchase Variance for " + start_date_field.getDate() + " - " + end_date_field.getDate();
		}
		return "Purchase Variance";
	}
    /**
     * Formats a date as MM/dd/yyyy in the user's default time zone.
     *
     * @param d date entered into field
     *
     * @return date in new format
     */
	protected String dateConvert(Date d) {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe and
        // keeps the calendar state of its last format.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        sdf.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
        String conv_date = sdf.format(d);
        return conv_date;
    }
    /**
     * When the start date changes, fills in the end date to match.
     *
     * @param evt Input Change Event
     */
    @Override
    public void inputValueChanged(InputChangeEvent evt) {
        Object src = evt.getSource();
        if (src.equals(start_date_field)) {
            if (start_date_field.getID() == null || start_date_field.getID().equals("")) {
                end_date_field.setValue("");
                return;
            }
            String todays_date = dateConvert(new Date());
            // A start date whose internal form reads as zero is treated like a blank one, so the
            // end date is cleared rather than derived from it.
            if (Tools.uniInt(start_date_field.getEclipseDate()) == 0) {
                end_date_field.setValue("");
                return;
            }
            String conv_start_date = dateConvert(start_date_field.getDate());
            // Both dates go through the same MM/dd/yyyy text in the user's time zone, so the time
            // of day is ignored when testing whether the start is today.
            if (todays_date.equals(conv_start_date)) {
            	end_date_field.setDate(start_date_field.getDate());
            } else {
                SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy");
                sdf2.setTimeZone(TimeZoneUtil.getUsersDefaultTimeZone());
                // The formatted string is discarded; the call is made only so the formatter's
                // calendar is left holding the start date, split in the user's time zone.
                sdf2.format(start_date_field.getDate());
                Calendar c = sdf2.getCalendar();
                int day_of_month = c.get(Calendar.DATE);
                // Only a start on the first of a month pushes the end date out; any other start
                // day gets an end date equal to the start.
                if (day_of_month != 1) {
                	end_date_field.setDate(start_date_field.getDate());
                } else {
                    // December is month 11 in Calendar, so a start of 12/01/2023 rolls to
                    // 01/01/2024 before stepping back a day, instead of running past the end of the year.
                    if (c.get(Calendar.MONTH) == 11) {
                        c.set(Calendar.MONTH, 0);
                        c.set(Calendar.YEAR, c.get(Calendar.YEAR) + 1);
                    } else {
                        c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);
                    }
                    // The end lands on the last day of the start month, for example a start of 03/01
                    // gives an end of 03/31.
                    c.set(Calendar.DATE, 1);
                    c.add(Calendar.DATE, -1);
                    end_date_field.setDate(c.getTime());
                }
            }
        }
    }
    /**
     * Builds and initializes the components in the content pane.
     */
    @Override
	protected void buildComponents() {
		branch_field = new BranchInputField("Branch", 16, true);
		branch_field.setAsInitialIDField(true);

		start_date_field = new DateInput("start_date_field", true);
		start_date_field.addInputChangeListener(this);

		end_date_field = new DateInput("end_date_field", true);

		// The verifier is handed both date fields and this pane, which ties the two dates together
		// as one start and end pair.
		verifier = new StartEndDateVerifier(start_date_field, end_date_field, this);

		batch_field = new InputField("batch_field", null, -1, true);
		batch_field.setPreferredWidth(12);
		// The batch field reports changes to this pane, but inputValueChanged only acts on changes
		// to the start date.
		batch_field.addInputChangeListener(this);
		batch_field.setValue("ALL");

		vendor_field = new InputField("Vendor", new Validation("S:VERF.VEN.PT", "TENTITY;X;1;1"), 35, true);
		vendor_field.setPreferredWidth(20);

		InputPanel field_pane = new InputPanel();

		field_pane.add("Branch/Territory/All", branch_field);

		field_pane.add("Start Date", start_date_field);
		field_pane.add("End Date", end_date_field);

		field_pane.add("Batch", batch_field);
		field_pane.add("Vendor", vendor_field);

		unrecOnly = new EclipseCheckBox("Unreconciled Only", "", false);
		field_pane.add("Unreconciled Only", unrecOnly);

		String[] detButtons = {"Summary", "Detail"};
		// Summary and Detail form one group, and its value is passed as parameter 3 of the report.
		summary_field = new EclipseRadioButtonGroup("", detButtons, 1, 2, 0, "");
        field_pane.add(summary_field);

		setLayout(new BorderLayout(5, 5));
		add(field_pane, BorderLayout.NORTH);
	}
    /**
     * Returns the phantom routine to run.
     *
     * @return String phantom routine
     */
    @Override
	public String getPhantomRoutine() {
		return "POE.PHR.RECV.VAR";
	}
    /**
     * Returns a Boolean indicating whether the report can be run.
     *
     * @return Boolean true if allowed
     */
    @Override
	public boolean runReportAllowed() {
		// Only an empty date is refused here; the pane beeps and moves focus to the empty field
		// instead of showing a message.
		if (start_date_field.getID().equals("")) {
			start_date_field.requestFocus();
			Toolkit.getDefaultToolkit().beep();
			return false;
		}
		if (end_date_field.getID().equals("")) {
			end_date_field.requestFocus();
			Toolkit.getDefaultToolkit().beep();
			return false;
		}
		return true;
	}
    /**
     * Returns dynamic array containing parameter list.
     *
     * @return EDynArray containing parameter list
     */
    @Override
	public EDynArray getParameterList() {
		EDynArray list = new EDynArray();

		list.set(1, start_date_field.getID());
		list.set(2, end_date_field.getID());
		list.set(3, summary_field.getValue());
		list.set(4, batch_field.getID());
		list.set(5, branch_field.getID());
		list.set(6, vendor_field.getID());
		// The unreconciled flag goes to the routine as the text "1" or "0".
		if (unrecOnly.isSelected()) {
			list.set(7, "1");
		} else {
			list.set(7, "0");
		}
		// The selection criteria are fetched again on each call and kept in the selection field as
		// well as stored at position 8.
		selection = super.getSelectionCriteria();
		list.set(8, selection);
		return list;
	}

	protected BranchInputField branch_field;

	protected DateInput start_date_field;

	protected DateInput end_date_field;

	private InputField batch_field;

	private InputField vendor_field;

    protected StartEndDateVerifier verifier;

    private EclipseCheckBox unrecOnly;

    private EclipseRadioButtonGroup summary_field;

    protected String selection;
}
