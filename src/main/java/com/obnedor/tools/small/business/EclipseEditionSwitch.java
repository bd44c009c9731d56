/*
 * Lets a user pick an edition from the values of SolarEditionType and stores its numeric ID for
 * the current user in the MISC.DATA record keyed "EDITION~" plus the upper-cased user name. When
 * the frame opens, loadData reads that record and fills the single input field. Any edit to the
 * field sets changed_flag through inputValueChanged. The OK button, the File menu's Save item and
 * the close prompt all go through saveImpl, which builds newRec with getNewRecord and writes it.
 * initContent must run before loadData, saveImpl or getNewRecord, since they all use the field it
 * creates.
 */
package com.obnedor.tools.small.business;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.editions.SolarEdition;
import com.obnedor.editions.SolarEditionType;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.inputs.GenericValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Testing interface to change the Eclipse Small Business flag. 
 * It will set the flag for the current user by writing MISC.DATA EDITION~USERNAME 
 **/
public class EclipseEditionSwitch extends ContentPane implements InputChangeListener {

	private static final String CLASS_NAME = Tools.class.getName();
	private static final Logger LOGGER = Logger.getLogger( CLASS_NAME);

	public EclipseEditionSwitch() {
		super();
		setTitle("Eclipse Edition Testing");

		mainWindow = EclipseMainWindowFX.getInstance();
		// The user name is upper-cased once here, so every read and write uses the same key; for
		// example "abc" gives the key "EDITION~ABC".
		system_user = mainWindow.getUserName().toUpperCase();
	}

	//=======================================
	public void initContent() {
	     JPanel standardPanel = new JPanel(new GridBagLayout());
		 GridBagConstraints gc = Tools.createConstraints();

		//* Create SmallBusinessFlag InputField *
		smallBusinessFlag = new InputField("SmallBusinessFlag", new GenericValidation(SolarEditionType.values()), -1, true);
		smallBusinessFlag.setPreferredWidth(10);
		smallBusinessFlag.addInputChangeListener(this);
		
		// * Important Notice */
		ELabel logLabel = new ELabel("editionNotice", "<html><b>Important:</b> You must log out of Eclipse completely and log back in to see changes to the Edition</html>");
		// Row 0 holds the notice spread over both columns. gridwidth and weightx are put back to 1
		// and 0 right after, so the later cells take a single column and do not stretch.
		gc.gridy = 0;
		gc.gridwidth = 2;
		gc.anchor = GridBagConstraints.CENTER;
		gc.insets = new Insets(10, 5, 2, 5);
		gc.weightx = 1;
		standardPanel.add(logLabel, gc);
		gc.gridwidth = 1;
		gc.weightx = 0;
		
		// * Eclipse Edition Label */
					
		gc.gridy++; 
		standardPanel.add(new ELabel("editionLabel", "Eclipse Edition:"), gc);
		gc.weightx = 1;
		// The field goes in the next column on the same row as its label, and the weightx of 1 set
		// just above lets it take the spare width.
		gc.gridx++;
		standardPanel.add(smallBusinessFlag, gc);

		JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		EButton ok_button = new EButton("Ok","OK");
		EButton cancel_button = new EButton("Cancel","Cancel");
		ok_button.setMnemonic('O');
		cancel_button.setMnemonic('C');
		ok_button.addActionListener(this);
		cancel_button.addActionListener(this);
		button_panel.add(ok_button);
		button_panel.add(cancel_button);
		
		setLayout(new BorderLayout());
		add(standardPanel, BorderLayout.CENTER);
		add(button_panel, BorderLayout.SOUTH);

	}

	public boolean shouldShowPane(ContentPane windowid) {
		// The pane is offered only when the running edition reports itself as a testing edition.
		return SolarEdition.getInstance().isTestingEdition();
	}

	public void frameOpened(EclipseFrameEvent e) {
		loadData();
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public java.awt.Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];

		menus[0] = new EMenu("File", 'F', this);
		menus[0].addItem("Save", 'S', java.awt.event.KeyEvent.VK_S, this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		return menus;
	}

	//*********************************************************************
	//*********************************************************************
	public EDynArray getNewRecord() {
		// The field's ID is turned into an int and placed in attribute 1 of a fresh record. newRec
		// is replaced on each call, so nothing from an earlier save carries over.
		int selectedEditionID = Tools.uniInt(smallBusinessFlag.getID()); 
		newRec = new EDynArray();

		newRec.set(1, selectedEditionID);

		return newRec;
	}

	//*********************************************************************
	//*********************************************************************
	protected void saveImpl() {
		// Called for its side effect of refilling newRec, which the write below uses.
		getNewRecord();

		try {
			Tools.writeRecord("MISC.DATA", "EDITION~" + system_user, newRec);
		} catch (Exception e) {
			// A failed write is logged and not rethrown, and changed_flag is cleared below either
			// way.
			LOGGER.error("Error writing MISC.DATA file: " + e);
		}

		changed_flag = false;
	}

	//*********************************************************************
	//*********************************************************************
	private void loadData() {
		oldRec = Tools.readRecord("MISC.DATA", "EDITION~" + system_user);
		// The whole record is converted with uniInt and looked up as an edition type, whose ID and
		// display string then set the field.
		SolarEditionType editionType = SolarEditionType.getTypeByID(Tools.uniInt(oldRec)); 
		newRec = new EDynArray();
		smallBusinessFlag.setValue(editionType.getID(), editionType.getDisplayString());
		// Cleared last, so the pane opens with no pending change.
		changed_flag = false;
	}

	//*********************************************************************
	// Events Methods
	//*********************************************************************
	public void inputValueChanged(InputChangeEvent evt) {
		changed_flag = true;
	}

	public boolean windowCloseAllowed() {
		boolean closeAllowed = true;

		// With no pending change the window closes. Otherwise the save dialog's result decides: 6
		// saves and closes, 0 keeps the window open, and any other value closes without saving.
		if (changed_flag){
			int i = EclipseOptionPane.showSaveDialog("saveSmallBusinessSwitch",this);
			if (i == 6) {
				saveImpl();
				closeAllowed = true;
			} else if (i == 0)
				closeAllowed = false;
		}
		return closeAllowed;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		// Commands come from the two buttons ("Cancel", "OK") and the File menu ("Save", "Exit").
		// OK and Save write only when something changed, and Save leaves the window open.
		if (e.getActionCommand().equals("Cancel")) {
			setReturnValue("Cancel");
			closeWindow(false);
		} else if (e.getActionCommand().equals("OK")) {
			if (changed_flag)
				saveImpl();
			setReturnValue("OK");
			closeWindow(false);
		} else if (e.getActionCommand().equals("Save")) {
			if (changed_flag)
				saveImpl();
		} else if (e.getActionCommand().equals("Exit")) {
			closeWindow();
		}
	}

	private InputField smallBusinessFlag;
	private boolean changed_flag;
	private EDynArray newRec;
	private EDynArray oldRec;
	private String system_user;
	private EclipseMainWindowFX mainWindow;
}
