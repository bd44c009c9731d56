/*
 * Builds a form where the user picks a UET code, names an original tracker and may add a comment,
 * then writes them as a new QUAL.LOG record when the window closes. initContent creates the fields
 * and loads the allowed codes and descriptions from the SEL.JT.UET.CODES subroutine, so it must
 * run before the other methods touch the fields. The OK button only asks the window to close.
 * windowCloseAllowed then validates the fields and calls save only when every check passes. tk_id
 * is split on "."; the first part is used as the tracker and the second as a revision number.
 */
package com.obnedor.calltracking;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.CallTrackingValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Allows user to enter UET code information for a job.
 *
 */
public class CallTrackingUET extends ContentPane {

    private InputField uet_code_field;
	private InputField orig_tracker_field;
	private TextAreaInput comment_field;

	private EDynArray codes;
	private EDynArray descs;

	private boolean from_rev;

	private String tk_id;

	// UET code for which a comment is required.
	private static final String CODE_OTHER = "I4009";


	/**
	 * When from_rev is true, initContent pre-fills the original tracker with the first
	 * dot-separated part of tk_id.
	 */
	public CallTrackingUET(String tk_id, boolean from_rev) {
		super();
		this.tk_id = tk_id;
		this.from_rev = from_rev;
	}

	public void initContent() {
        // The subroutine returns two values: argument 0 holds the codes and argument 1 the
        // matching descriptions. On any exception both become empty arrays, so the form still
        // builds, just without a code list.
        EclipseSubroutine sub = new EclipseSubroutine("SEL.JT.UET.CODES", 2);
        try {
            sub.call();
            codes = new EDynArray(sub.getArg(0));
            descs = new EDynArray(sub.getArg(1));
        } catch (Exception ex) {
            LOGGER.error("Failed to complete call to subroutine SEL.JT.UET.CODES.", ex);
            codes = new EDynArray();
            descs = new EDynArray();

        }

		uet_code_field = new InputField("UET_CODE_FIELD", new DataValidation(codes, descs, descs), -1, true);

		orig_tracker_field = new InputField("ORIG_TRACKER_FIELD", new TKValidation(), -1, true);

		comment_field = new TextAreaInput("UET_COMMENT_FIELD", 6, 65);

		InputPanel p = new InputPanel();
		p.setBorder(BorderFactory.createTitledBorder(""));
		p.add("UET Code", uet_code_field);

		p.add("Original Tracker", orig_tracker_field);

		JPanel temp = new JPanel(new BorderLayout());
		JLabel label = new JLabel("Comment");
		label.setDisplayedMnemonic('C');
		label.setLabelFor(comment_field);
		LabelBorder border = new LabelBorder(comment_field, label, LabelBorder.TOP_CENTER);
		comment_field.setBorder(border);
		temp.add(p, BorderLayout.NORTH);
		temp.add(comment_field, BorderLayout.CENTER);

		JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
		bp.add(new EButton("", "OK", 'O', this));
		bp.add(new EButton("", "View Orig. Tracker", 'V', this));

		setLayout(new BorderLayout());
		add(temp, BorderLayout.CENTER);
		add(bp, BorderLayout.SOUTH);

		setTitle("Job Tracking UET Logging - " + tk_id);

		if(from_rev) {
			// For example, a tk_id of "1234.2" pre-fills "1234".
			orig_tracker_field.setValue(Tools.field(tk_id, ".", 1));
		}
	}

	/**
	 * OK only requests a close. Validation and saving happen in windowCloseAllowed, which runs as
	 * part of closing.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getActionCommand().equals("OK"))
			closeWindow();
		else if(e.getActionCommand().equals("View Orig. Tracker"))
			Tools.viewEditString(this, orig_tracker_field.getID(), false);
	}

	/**
	 * Checks run in order: code, tracker, then comment, and the comment is required only when the
	 * code equals CODE_OTHER. Focus moves to the first field that fails, and save runs before true
	 * is returned.
	 */
	public boolean windowCloseAllowed() {
		if(uet_code_field.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("windowCloseAllowed1", this, "Please enter a UET code");
			uet_code_field.requestFocus();
			return false;
		} else if (orig_tracker_field.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("windowCloseAllowed2", this, "Please enter an original tracker");
			orig_tracker_field.requestFocus();
			return false;
		} else if (comment_field.getID().equals("") && uet_code_field.getID().equals(CODE_OTHER)) {
			EclipseOptionPane.showErrorMessage("windowCloseAllowed3", this, "Comments are required for this UET code");
			comment_field.requestFocus();
			return false;
		} else {
			save();

			return true;
		}
	}

	protected void save() {
		EDynArray e = new EDynArray();
		// If no new ID comes back, save returns without writing anything, and the window still
		// closes.
		String new_id = Tools.getNewID("NEXT.UET", "", "", "QUAL.LOG", false);

		if(new_id == null || new_id.equals(""))
			return;

		// Record layout: attribute 16 is the tracker part of tk_id, 6 the original tracker, 11 the
		// comment, 4 the code, 1 the user, 2 and 3 the host date and time parts, and 10 the
		// revision.
		e.set(16, Tools.field(tk_id, ".", 1));

		// Entering "NONE" in any case leaves attribute 6 unset.
		if (!orig_tracker_field.getID().equalsIgnoreCase("NONE"))
			e.set(6, orig_tracker_field.getID());

		e.set(11, comment_field.getID());
		e.set(4, uet_code_field.getID());	//v4

		e.set(1, EclipseSession.getUserID());	//v1
		EDynArray dt = ToolsDateTime.getHostDateTime();
		e.set(3, dt.toString(2));	//v3
		e.set(2, dt.toString(1));	//v2

		// For "1234.2", rev_num is "2" and is stored as an integer in attribute 10. For "1234",
		// rev_num is empty and attribute 10 stays unset.
		String rev_num = Tools.field(tk_id, ".", 2);
		if (!rev_num.equals("")) {
			e.set(10, Tools.uniInt(rev_num));
		}

		Tools.writeRecord("QUAL.LOG", new_id, e);
	}

	/**
	 * Accepts "NONE", ignoring case, as a valid tracker by firing "NONE" as both the ID and the
	 * description. Any other value goes through the normal call-tracking validation.
	 */
	private class TKValidation extends CallTrackingValidation {
		public TKValidation() {
			super(CallTrackingUET.this,true);
		}

		public int validate(InputField field, Object word, boolean help, String validation_mode) {
			if (word.toString().toUpperCase().equals("NONE")) {
                fireAllData(field, "NONE", "NONE");
                return 0;
            }

			return super.validate(field, word, help, validation_mode);
		}
	}

    private static final Logger LOGGER =  Logger.getLogger(CallTrackingUET.class);
}
