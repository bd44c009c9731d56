/*
 * Screen for previewing and transmitting EFT vendor payments for a chosen branch and bank account.
 * When the frame opens it loads the EFT.SETUP control record; picking a bank account then fills
 * the read-only file type and EFT batch fields from it. The File menu built by getExternalMenus
 * sends Preview, Transmit and Regenerate commands to actionPerformed. Preview calls
 * CD.ECHK.PREVIEW directly; Transmit first checks the EFT.TRMSSN record lock and then runs
 * EFT.PH.TRANS through JAVA.PH.EXE. Either route opens the returned document in a ReportViewer
 * when its ID is not empty. ID-only mode stays on until both branch and bank account have IDs.
 */
package com.obnedor.reports.ap;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Control;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.reports.ReportViewer;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 *	In order to use the report previewer and transmitter, they must have the following setup
 *	in control record called EFT.SETUP. A dynamic array is created with the keys as the bank # as line 1
 *	file type line 2 and EFT batch # as line 3. These can be read in from the client with readControlrecord.
 *	This is done in the frameOpened method.
 * 		Setting Up	EFT.SETUP
 * 		Key		Bank number	Bank Account
 * 		User Data	Line 2		File Type (such as NACHA)
 * 		line 3		EFT Batch
 */
public class EFTTransmissionRelease extends ContentPane implements InputChangeListener
{
	protected DateInput				start_date;
	protected DateInput				end_date;
	protected BranchInputField		branch_input;
	protected InputField			bank_account;
	private BankBranchValidation	bank_validation;
	protected InputField			vendor_input;
	protected InputField			file_type_input;
	protected InputField			eft_batch_input;
	protected InputField			vendor_type_input;
	/**
	 * Parallel lists read from EFT.SETUP: attribute 1 holds bank numbers, and attributes 2 and 3
	 * hold the file type and EFT batch at the same value position.
	 */
	private EDynArray 					eft_sup;

	/**
	 * Define and position the entry fields. Add the fields to the pane.
	 */
	public void initContent()
	{
		branch_input = new BranchInputField("branch_input", 35, true, false, true);
		branch_input.addInputChangeListener(this);

		bank_validation = new BankBranchValidation();
		bank_account = new InputField("bank_account", bank_validation, -1, false);
		bank_account.addInputChangeListener(this);
		// The bank account cannot be edited until a branch is chosen; inputValueChanged unlocks it
		// once the branch ID is non-empty.
		bank_account.setEditable(false);

		start_date = new DateInput("start_date", true);
		end_date = new DateInput("end_date", true);
		// No reference to the verifier is kept, so whatever pairing of the two dates it sets up
		// happens in its constructor.
		new StartEndDateVerifier(start_date, end_date, this);
		addIDOnlyComponent(start_date);
		addIDOnlyComponent(end_date);

		vendor_input = new InputField("vendor_input", new VendorValidation(), -1, true);
		addIDOnlyComponent(vendor_input);

		file_type_input = new InputField("file_type", null, -1, true);
		file_type_input.setEditable(false);

		eft_batch_input = new InputField("eft_batch", null, -1, true);
		eft_batch_input.setEditable(false);

		vendor_type_input = new InputField("vendor_type", new ControlValidation("VALID.VEN.TYPES", "ALL"), -1, true, "Multiple vendor types", "");
		// ID and display are both preset to "ALL", so an untouched form sends ALL as the vendor
		// type.
		vendor_type_input.setID("ALL");
		vendor_type_input.setDisplayString("ALL");
		addIDOnlyComponent(vendor_type_input);

		InputPanel panel = new InputPanel();
		panel.add(branch_input.getBranchLabel(), branch_input);
		panel.add("Bank Account", bank_account);
		panel.add("File Type", file_type_input);
		panel.add("Start Date", start_date);
		panel.add("End Date", end_date);
		panel.add("Vendor", vendor_input);
		panel.add("Vendor type", vendor_type_input);
		panel.add("EFT Batch ID", eft_batch_input);

		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
		setTitle("EFT Transmission Release");

	}

	/**
	 * @param evt EclipseFrameEvent
	 */
	public void frameOpened(EclipseFrameEvent evt)
	{
		setIDOnly(true);
		// A missing control record becomes an empty array, so lookups in inputValueChanged find
		// nothing and clear the derived fields.
		eft_sup = Tools.readControlRecord("EFT.SETUP");
		if (eft_sup == null) eft_sup = new EDynArray();
	}

	/**
	 * @param evt ActionEvent
	 */
	public void	actionPerformed(ActionEvent evt)
	{
		String		cmd = evt.getActionCommand();

		if (cmd.equals("Exit"))
		{
			closeWindow();
		}
		else if (cmd.equals("Preview"))
		{
			runReport();
		}
		else if (cmd.equals("Transmit"))
		{
			transmit();
		}
		else if (cmd.equals("Regenerate"))
		{
			EclipseWindowController.createWindow(this, new EFTRegenerateEFTChecks());
		}

	}

	/**
	 * @param evt InputChangeEvent
	 */
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();
		if (src == bank_account)
		{
			// A positive position means the bank was found in attribute 1; e.g. position 2 pulls
			// the file type from eft_sup.get(2,2) and the batch from eft_sup.get(3,2).
			int pos = Tools.locate(bank_account.getID(), eft_sup, 1, 0);
			if (pos > 0)
			{
				file_type_input.setValue(eft_sup.get(2, pos).toString());
				eft_batch_input.setValue(eft_sup.get(3, pos).toString());
			}
			else
			{
				file_type_input.clearValue();
				eft_batch_input.clearValue();
			}
		}
		else if (src == branch_input)
		{
			// Changing branch invalidates the bank and everything derived from it, then re-scopes
			// bank validation to the new branch.
			bank_account.clearValue();
			file_type_input.clearValue();
			eft_batch_input.clearValue();

			bank_validation.setBranch(branch_input.getID());
			bank_account.setEditable(branch_input.getID().length() > 0);
		}

        // Recomputed after every change; e.g. with a branch chosen but no bank account yet,
        // id_only stays true.
        boolean id_only = branch_input.getID().length() == 0 || bank_account.getID().length() == 0;
		setIDOnly(id_only);
	}


	/**
	 * Create and call the "CD.ECHK.PREVIEW" subroutine with the appropriate
	 * arguments.
	 */
	protected void runReport()
	{
		try{
			// The eight slots are 0–7; slot 6 is left unset here and read back after the call as
			// the report document ID.
			EclipseSubroutine sbr = new EclipseSubroutine("CD.ECHK.PREVIEW", 8);
			sbr.setArg(0, branch_input.getID());
			sbr.setArg(1, bank_account.getID());
			sbr.setArg(2, file_type_input.getID());
			sbr.setArg(3, start_date.getID());
			sbr.setArg(4, end_date.getID());
			sbr.setArg(5, vendor_input.getID());
			sbr.setArg(7, vendor_type_input.getID());
			sbr.call();

			viewReport(sbr.getArg(6));

        }catch(SessionException ue){
        	String msg = "Error encountered while calling CD.ECHK.PREVIEW.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ue);
			LOGGER.error(msg, ue, addlInfo);
		}
	}

	/**
	 *	Transmit report
	 */
	protected void transmit()
	{
		if (isTransmissionRunning())
		{
			String		msg = "Transmission already in process.";
			EclipseOptionPane.showErrorMessage("transmit(1)", this, msg);
		}
		else
		{
			try
			{
				// Slot 8 is left empty, and the document ID comes back in subroutine argument 9
				// after the call.
				EDynArray	args = new EDynArray();

				args.set(1, branch_input.getID());
				args.set(2, bank_account.getID());
				args.set(3, file_type_input.getID());
				args.set(4, start_date.getID());
				args.set(5, end_date.getID());
				args.set(6, vendor_input.getID());
				args.set(7, eft_batch_input.getID());
				args.set(9, vendor_type_input.getID());

				EclipseSubroutine	sbr = new EclipseSubroutine("JAVA.PH.EXE", 21);
				sbr.setArg(0, "EFT.PH.TRANS");
				sbr.setArg(1, args);
				sbr.setArg(2, "HOLD");
				sbr.call();
				viewReport(sbr.getArg(9));
			}
			catch (Exception e)
			{
				String msg = "Error encountered while calling JAVA.PH.EXE.";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
		}
	}

	/**
	 *	A transmission is running while the EFT.TRMSSN control record is locked.
	 */
	private boolean	isTransmissionRunning()
	{
		Control		ctrl = new Control(false);
		EDynArray	values = new EDynArray();

		int			status = ctrl.readRecord("EFT.TRMSSN", (EDynArray)null, values, true);
		// A locked record means a transmission is already running.
		if (status == Control.RECORD_LOCKED) return	true;
		// Any other status means this read took the lock, so it is released at once and the check
		// itself does not hold the record.
		ctrl.releaseLock("EFT.TRMSSN", true);

		return	false;
	}

	/**
	 * @param doc_id
	 */
	private void viewReport(String doc_id)
	{
		// An empty document ID means the subroutine produced no report, so no viewer window opens.
		if(doc_id.length() > 0)
		{
			ReportViewer rv = new ReportViewer(doc_id, true);
			EclipseWindowController.createWindow(this, rv);
		}
	}

	/**
	 * @return boolean
	 */
	public boolean	hasExternalMenus()
	{
		return	true;
	}

	/**
	 * @return Component[]
	 */
	public Component[] getExternalMenus()
	{
		EMenu []	menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		// Each item's command string matches a branch in actionPerformed, which dispatches by
		// command text rather than by component.
		menus[0].addItem("Preview", "Preview", KeyEvent.VK_P, KeyEvent.VK_P, this, false, true);
		menus[0].addItem("Transmit", "Transmit", KeyEvent.VK_T, KeyEvent.VK_T, this, false, true);
		menus[0].addItem("Regenerate", "Regenerate", KeyEvent.VK_R, KeyEvent.VK_R, this, false, false);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 120, 0, this);

		return	menus;
	}

	private static final String		CLASS_NAME = EFTTransmissionRelease.class.getName();

	/** Logger for this class */
	private static final Logger LOGGER = Logger.getLogger (CLASS_NAME);
}
