/*
 * Edits and stores the FTP connection settings for a batch of statements or invoices, and opens
 * the results and retransmit actions for that batch. The constructor builds the input fields and
 * fills them from a control record chosen by batch type. Any edit sets a shared changed flag.
 * saveRequired checks that flag and hands off to saveFTPInfo, which writes only when setFTPSource
 * has supplied both a file and a record name and the user confirms. The FTP Options menu's
 * Retransmit item saves first, then opens the retransmit dialog unless a transmission is already
 * marked in process.
 */
package com.obnedor.orderentry.ar;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class BatchFTPMaint extends ContentPane {

	/**
	 * "STMT" selects the statement settings record; any other value, including empty, selects the
	 * invoice settings record.
	 */
	private String batchType = "";

	private String sourceFile = "";
	private String sourceRecord = "";

	private String ftpSubroutine = "";
	/**
	 * Set by every field's change listener and cleared only after a confirmed save, so a declined
	 * save leaves it set and the prompt returns on the next saveRequired.
	 */
	private boolean ftp_changed = false;
	private ContentPane parentPane;
	private InputField communication_profile;
	private InputField ftp_address;
	private InputField ftp_user;
	private InputField ftp_password;
	private InputField ftp_root;
	/**
	 * Holds the whole settings record as read, so attributes this pane does not edit are written
	 * back unchanged on save.
	 */
	EDynArray ftp_info;
	ReportOptions reportOptions;
	EDynArray transmitParameters;

	/**
	 * @param parentPane the parentPane use to get the full title of the pane.
	 */
	public BatchFTPMaint(final ContentPane parentPane, String batchType, EDynArray transmitParameters, ReportOptions reportOptions) {
		super();
		this.parentPane = parentPane;
		this.batchType = batchType;
		this.transmitParameters = transmitParameters;
		this.reportOptions = reportOptions;
		
		// createFTPInfo reads batchType, so it must run after the assignments above.
		createFTPInfo();
		
	}
	
	/**
	 * Sets the source of the record when saving the FTP information
	 * @param sourceFile the file name, or empty for none
	 * @param sourceRecord the record name
	 */
	public void setFTPSource(String sourceFile, String sourceRecord) {
		this.sourceFile = sourceFile;
		this.sourceRecord = sourceRecord;
	}
	
	
	/**
	 * Allows retransmission of the batch.
	 */
	public void ftpRetransmit() {
		// When a transmission is in process, transmitInprocess has already shown the error, so
		// nothing more is done here.
		if (!transmitInprocess()) {
			EclipseWindowController.showDialog(parentPane, new BatchFTPRetransmit(batchType), true);
		}
	}
	/**
	 * Transmits the batch files.
	 */
	public void ftpTransmit() {
		// Does nothing while ftpSubroutine is empty.
		if (!ftpSubroutine.equals("")) {
			PhantomExecute.startReport(parentPane, 3, parentPane.getTitle(), ftpSubroutine, 
										transmitParameters, reportOptions, "", null, false);
		}
	}

	/**
	 * Saves the FTP information if it has changed.
	 */
	public void saveRequired() {
		if (ftp_changed) {
			saveFTPInfo();
		}
	}
	

	/**
	 * Views the FTP results.
	 */
	public void ftpResult() {
		TextAreaDialog dialog = new TextAreaDialog("f2", "FTP Results", 15, 75, true, false) {
			public void initContent() {
				super.initContent();
				EDynArray ftp_result = Tools.readRecord("LAST.ACTION", "FTP.LAST.RESULTS");
				// A missing results record is shown as empty text rather than failing.
				if (ftp_result == null) {
					ftp_result = new EDynArray();
				}

				setID(ftp_result.lower(1).toString());
			} 
		};
		EclipseWindowController.showDialog(parentPane, dialog, false);
	}

	/**
	 * Asks the user and saves the FTP information.
	 */
	private void saveFTPInfo() {
		// With no source file or record set, nothing is saved and no prompt is shown.
		if ((!sourceFile.equals("")) && (!sourceRecord.equals(""))) {
			int opt = EclipseOptionPane.showConfirmDialog("e8", parentPane, " FTP information has been changed. Do you want to save it?", parentPane.getTitle(), EclipseOptionPane.YES_NO_OPTION);
			if (opt == EclipseOptionPane.YES_OPTION) {
				// Each value goes back to the same attribute it was loaded from in createFTPInfo:
				// 2 address, 3 user, 4 password, 5 root, 10 profile.
				ftp_info.set(2, ftp_address.getID());
				ftp_info.set(3, ftp_user.getID());
				ftp_info.set(4, ftp_password.getID());
				ftp_info.set(5, ftp_root.getID());
				ftp_info.set(10, communication_profile.getID());
				Tools.writeRecord(sourceFile, sourceRecord, ftp_info);
				ftp_changed = false;
			}
		}
	}

	/**
	 * Used to show an error message if the transmit is in process
	 * @return true if the transmit is in inprocess, false if not
	 */
	private boolean transmitInprocess() {
		boolean xmitInProcess = false;
		
		// A missing control record is treated as not in process.
		EDynArray xmit_inprocess = Tools.readControlRecord("XMIT.INPROCESS");
		if (xmit_inprocess == null) {
			xmit_inprocess =  new EDynArray();
		}
		if (xmit_inprocess.toBoolean()) {
			EclipseOptionPane.showErrorMessage("e2", parentPane, "Tranmission is already in process. Please try again later!");
			xmitInProcess = true;
		}
	
		return xmitInProcess;
	}
	
	/**
	 * Creates the InputField items needed.
	 */
	private void createFTPInfo() {
		ftp_address = new InputField("FTPaddress", null, -1, true);
		ftp_address.setPreferredWidth(20);
		ftp_address.addInputChangeListener( new InputChangeListener() {
			public void inputValueChanged(InputChangeEvent ev) {
				ftp_changed = true;
			}
		});
		
		ftp_user = new InputField("ftpuser", null, -1, true);
		ftp_user.addInputChangeListener( new InputChangeListener() {
			public void inputValueChanged(InputChangeEvent ev) {
				ftp_changed = true;
			}
		});
		
		ftp_password = new InputField("ftppassword", null, -1, true);
		ftp_password.addInputChangeListener( new InputChangeListener() {
			public void inputValueChanged(InputChangeEvent ev) {
				ftp_changed = true;
			}
		});
		
		ftp_root = new InputField("ftproot", null, -1, true);
		ftp_root.addInputChangeListener( new InputChangeListener() {
			public void inputValueChanged(InputChangeEvent ev) {
				ftp_changed = true;
			}
		});
		
		communication_profile = new InputField("profile", new Validation("S:VERF.FTP.PROFILE", "MCU"), 32, true);
		communication_profile.addInputChangeListener( new InputChangeListener() {
			public void inputValueChanged(InputChangeEvent ev) {
				String id = communication_profile.getID();
				// Clearing the profile neither marks the settings changed nor prompts.
				if (! id.isEmpty()) {
					ftp_changed = true;
					int answer = EclipseOptionPane.showConfirmDialog("replace_info", parentPane, "Would you like to replace the BillTrust FTP settings with the settings from the FTP Profile?", "Replace Settings with Profile", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
					if (answer == EclipseOptionPane.YES_OPTION) {
						// Copies profile attributes 1, 3, 5 and 6 into address, root, user and
						// password respectively.
						EDynArray profile = Tools.readRecord("COMM.PROFILE", id);
						ftp_address.setValue(profile.get(1).toString());
						ftp_root.setValue(profile.get(3).toString());
						ftp_user.setValue(profile.get(5).toString());
						ftp_password.setValue(profile.get(6).toString());
					}
				}
			}
		});
		
		InputPanel p = new InputPanel();
		p.add("Communication Profile", communication_profile);
		p.add("FTP Address", ftp_address);
		p.add("User ID", ftp_user);
		p.add("Password", ftp_password);
		p.add("Root Directory", ftp_root);
		
		// For example, batchType "STMT" reads BATCH.STMT.FTP.INFO, while "INV" or "" reads
		// BATCH.INV.FTP.INFO.
		String ftpSettings = batchType.equals("STMT")? "BATCH.STMT.FTP.INFO": "BATCH.INV.FTP.INFO";
		ftp_info = Tools.readControlRecord(ftpSettings);
		// A missing record starts the fields empty, and a later save creates the attributes.
		if (ftp_info == null) {
			ftp_info = new EDynArray();
		}

		ftp_address.setValue(ftp_info.toString(2));
		ftp_user.setValue(ftp_info.toString(3));
		ftp_password.setValue(ftp_info.toString(4));
		ftp_root.setValue(ftp_info.toString(5));
		communication_profile.setValue(ftp_info.toString(10));
		
		setLayout(new BorderLayout());
		add(p, BorderLayout.CENTER);
	
	}
	
	/** 
	 * Creates the FTP Menu
	 * @return the FTP Options menu with its two items
	 */
	
	private EMenu[] createFTPMenu() {
		EMenu[] batchFTPMenu = new EMenu[1];
		
		batchFTPMenu[0] = new EMenu("FTP Options", 'T');
		batchFTPMenu[0].addItem("FTP Results", 'T', 0, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ftpResult();
			} 
		});
		
		batchFTPMenu[0].addItem("Retransmit", 'R', 0, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Offers to save pending edits before the retransmit dialog opens.
						saveRequired();
						ftpRetransmit();
					} 
				});
		
		return batchFTPMenu;	
	}
	
	/**
	 * @return items for the FTP Options menu
	 */
	public EMenu[] getFTPMenu() {
		// Each call builds new menu and listener objects.
		return createFTPMenu();
	}

}
