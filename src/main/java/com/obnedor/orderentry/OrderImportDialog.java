/*
 * Dialog that imports a file into an order by passing its contents to a host subroutine chosen by
 * format. When the frame opens, getInitialData calls OE.IMPORT.INIT to load the format names,
 * their subroutine names and a default path; if that fails, the dialog closes. Otherwise
 * displayInitialData preselects the first format and the path. On OK, importOrder reads the file
 * into one string and calls the chosen format's subroutine under a processing dialog, passing the
 * order ID, generation and data.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.FileChooserValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OrderImportDialog extends ContentPane {

	private static final long serialVersionUID = 4170571384344922578L;
	private InputField format_input;
	private InputField path_input;
	/**
	 * Parallel value lists filled by getInitialData: the Nth name in format_names pairs with the
	 * Nth subroutine name in format_subrs.
	 */
	protected EDynArray format_names;
	protected EDynArray format_subrs;
	/**
	 * Default import path returned by OE.IMPORT.INIT.
	 */
	protected String path;
	protected Ledger order;
	
	/**
	 * Creates data import dialog.
	 * @param ord Order to receive data.
	 */
	public OrderImportDialog(Ledger ord) {
		super();
		setNoWindowCloseIfUnvalidated(true);
		order = ord;
	}
	
	@Override
	public void initContent() {
		format_input = new InputField("format_input", new Validation(), 40, false);
		path_input = new InputField("path_input", new FileChooserValidation(false), -1, true);
		format_input.setAsInitialIDField(true);
		path_input.setPreferredWidth(40);
		
		JPanel main_panel = new JPanel(new GridBagLayout());
		main_panel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0; gbc.gridy = 0; gbc.weightx = 0;
		main_panel.add(new JLabel("File Format"), gbc);
		gbc.gridy = 1;
		main_panel.add(new JLabel("Path Name"), gbc);
		gbc.gridx = 1; gbc.gridy = 0; gbc.weightx = 1;
		main_panel.add(format_input, gbc);
		gbc.gridy = 1;
		main_panel.add(path_input, gbc);
		
		EButton cancel_button = new EButton("", "Cancel");
		EButton ok_button = new EButton("", "OK");
		ok_button.setMnemonic('O');
		cancel_button.setMnemonic('C');
		// Lets Cancel take focus without first running the focused input's verifier, so an invalid
		// entry cannot block leaving.
		cancel_button.setVerifyInputWhenFocusTarget(false);
		JPanel button_panel = new JPanel();
		ok_button.addActionListener(this);
		cancel_button.addActionListener(this);
		button_panel.add(ok_button);
		button_panel.add(cancel_button);
		
		setLayout(new BorderLayout());
		add(main_panel, BorderLayout.CENTER);
		add(button_panel, BorderLayout.SOUTH);
		pack();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("OK")) {
			// An empty path is allowed only after the user confirms; any answer but Yes returns
			// focus to the path field and leaves the dialog open.
			if (path_input.getID().equals("")) {
				String msg = new String("You have not chosen a file to import."+"\n"+
						"Do you want to proceed anyway?");
				int ans = EclipseOptionPane.showConfirmDialog("actionPerformed", this, msg, getTitle(),
						EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
				if (ans != EclipseOptionPane.YES_OPTION) {
					path_input.requestFocus();
					return;
				}
			}
			importOrder();
			closeWindow();
		} else if (cmd.equals("Cancel")) {
			closeWindow(false);
		}
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent ev) {
		// If the formats fail to load, the window closes without validation, so displayInitialData
		// never runs against unset lists.
		if (!getInitialData()) {
			closeWindow(false);
			return;
		}
		displayInitialData();
	}
	
	protected void importOrder() {
		String fmt = format_input.getID();
		String pathname = path_input.getID();
		if (fmt == null || fmt.equals("")) {
			EclipseOptionPane.showErrorMessage("importOrder(1)", this, "You must choose a format.");
			return;
		}
		// A non-positive result means the format was not located, and the method then does nothing
		// further.
		int pos = Tools.locate(fmt, format_names, 1, 0);
		if (pos > 0) {
			String data;
			try {
				// The file is read on the calling thread before the host call, and any read error
				// stops the import with a message.
				data = readData(pathname);
			} catch (Exception e) {
				e.printStackTrace();
				EclipseOptionPane.showErrorMessage("importOrder(2)", this, "Unable to read file!");
				return;
			}
			
			// The same position selects the subroutine name: a format found at position 2 calls
			// the second entry of format_subrs.
			final String subr_name = format_subrs.get(1, pos).toString();
			final String final_data = data;
			// Runs inside the processing dialog; the order ID and generation are read when it
			// runs, and null data is sent as an empty string.
			Runnable r = new Runnable() {
				
				public void run() {
					try {
						OESubroutine subr = new OESubroutine(order, subr_name, 3);
						subr.setArg(0, order.getID());
						subr.setArg(1, order.getGen()+"");
						subr.setArg(2, (final_data == null ? "" : final_data));
						subr.call();
					} catch (SessionException e) {
						String msg = "Error encountered while calling " + subr_name + ".";
						String addlInfo = ErrorLogDialog.showDialog(OrderImportDialog.this, msg, CLASS_NAME, e);
						LOGGER.error(msg, e, addlInfo);
					}
				}
			};
			EclipseOptionPane.showProcessingDialog("Importing", this, "Importing Orders", r);
		}
	}
	
	protected String readData(String pathname) throws IOException, FileNotFoundException {
		String data = new String();
		// A null or empty path yields an empty string without touching the file system.
		if (pathname != null && !pathname.equals("")) {
			BufferedReader in = new BufferedReader(new FileReader(pathname));
			try {
				String temp;
				while ((temp = in.readLine()) != null) {
					// The separator goes only between lines, so lines "A" and "B" become "AþB",
					// and a single line gets none.
					if (data.length() > 0) {
						data += "þ";	// Add field separator between lines.
					}
					data += temp;
				}
			} finally {
				in.close();
			}
		}
		return data;
	}
	
	protected boolean getInitialData() {
		boolean has_valid_formats = false;
		try {
			EDynArray format_rec = null;
			EclipseSubroutine init = new EclipseSubroutine("OE.IMPORT.INIT", 3);
			init.call();
			
			String err_msg;
			// A null first argument means the host returned no format record; otherwise argument 0
			// holds the formats, argument 1 the default path and argument 2 any error text.
			if (init.getArg(0) == null) {
				err_msg = "Control Record not set";
			} else {
				format_rec = new EDynArray(init.getArg(0));
				path = init.getArg(1);
				err_msg = init.getArg(2);
			}
			
			// Success requires empty error text; attribute 1 of the record supplies the names and
			// attribute 2 the subroutine names, and the names also become the format field's
			// validation list.
			if (err_msg == null || err_msg.equals("")) {
				format_names = format_rec.get(1);			
				format_subrs = format_rec.get(2);
				has_valid_formats = true;
				format_input.setValidation(new Validation("D:"+format_names.toString(), ""));
			} else {
				EclipseOptionPane.showErrorMessage("getInitialData", this, err_msg);
			}
		} catch (SessionException e) {
			String msg = "Error encountered while calling OE.IMPORT.INIT.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		return has_valid_formats;
	}
	
	protected void displayInitialData() {
		setTitle("Order Entry Data Import"+" - "+order.getID());
		format_input.setValue(format_names.get(1,1));
		// The default path is filled in only when a file exists there.
		File temp = new File(path);
		if (temp.exists()) {
			path_input.setValue(path);
		}
	}
	
	private static final String CLASS_NAME = OrderImportDialog.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
