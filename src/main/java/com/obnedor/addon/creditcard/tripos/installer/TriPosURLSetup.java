package com.obnedor.addon.creditcard.tripos.installer;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Configures TriPOS cloud URLs.
 */
public class TriPosURLSetup extends ContentPane implements ActionListener, InputChangeListener {

	private static final long serialVersionUID = 1L;
	private boolean isChanged;

	protected InputField production;
	protected InputField certification;
	protected EMenu[] menus;
	protected ELabel branch_id_label;
	protected boolean view_only;
	/**
	 * Holds the record as passed in until a good save replaces it; displayData reads values 2 and
	 * 3 of field 1 as the production and certification URLs.
	 */
	private EDynArray URLs;

	public TriPosURLSetup(EDynArray URLs, boolean view_only) {
		super("Tripos Cloud URL Setup");
		this.view_only = view_only;
		this.URLs = URLs;

		setViewOnly(view_only);
	}

	public void initContent() {
		createMenus();

		setLayout(new BorderLayout());
		add(createMainPanel(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);

		isChanged = false;
	}

	private EclipseStatusBar createStatusBar() {
		EclipseStatusBar status_bar = new EclipseStatusBar();
		status_bar.add("", getViewOnlyLabel(), 20, 1.0);
		return status_bar;
	}

	protected void createMenus() {
		menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addSeparator();
		menus[0].addItem("Save", 'S', 0, this, false, false);
		menus[0].addExitItem(this);

	}

	protected JPanel createMainPanel() {
		JPanel main_panel = new JPanel(new BorderLayout());
		main_panel.setBorder(BorderFactory.createEtchedBorder());

		production = new InputField("production_inp", new Validation(), 75, false);
		certification = new InputField("cert_inp", new Validation(), 75, false);
		initializeInput(production);
		initializeInput(certification);

		InputPanel main_input_panel = new InputPanel();
		main_input_panel.add("Production Cloud", production);
		main_input_panel.add("Certification Cloud", certification);

		main_panel.add(main_input_panel, BorderLayout.CENTER);

		return main_panel;
	}

	private void initializeInput(InputField input) {
		input.addInputChangeListener(this);
		addViewOnlyComponent(input);
	}

	public boolean isViewOnly() {
		return view_only;
	}

	protected JLabel getViewOnlyLabel() {
		if (sb_viewonly_label == null) {
			// Created once and reused; its text is empty when the pane is editable.
			sb_viewonly_label = new ELabel("view_lbl", view_only ? "View Only" : "");
			sb_viewonly_label.setForeground(Color.red);
		}
		return sb_viewonly_label;
	}

	public void frameOpened(EclipseFrameEvent evt) {
		setReturnValue("");
		displayData();
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		return menus;
	}

	private void displayData() {
		production.setValue(URLs.get(1, 2));
		certification.setValue(URLs.get(1, 3));
		production.requestFocus();
	}

	public void actionPerformed(ActionEvent evt) {
		menuActionPerformed(evt);
	}

	public void inputValueChanged(InputChangeEvent evt) {
		isChanged = true;
	}

	public void menuActionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Save")) {
			doSave();
		}
	}

	protected void doSave() {
		// Without edits a Save does nothing, so an unchanged record is neither checked nor
		// rewritten.
		if (!isChanged) {
    		return;
    	}
		saveData();
	}

	protected void saveData() {
		String prodUrl = production.getDisplayString();
		String certUrl = certification.getDisplayString();

		// The && stops at the first bad URL, so at most one error dialog is shown; an invalid
		// production URL hides a bad certification URL until the next try.
		if (validateURL(prodUrl, "Production") && validateURL(certUrl, "Certification")) {
			// The record is rebuilt in full from fixed text and the two URLs, in the order
			// localhost, production, certification, then the labels DIRECT, PRODUCTION CLOUD and
			// CERTIFICATION CLOUD. Nothing else from the stored array is carried over.
			String val_urls = "http://localhost\u00fd" + prodUrl + "\u00fd" + certUrl
					+ "\u00feDIRECT\u00fdPRODUCTION CLOUD\u00fdCERTIFICATION CLOUD";
			URLs = new EDynArray(val_urls);
			Tools.writeRecord("CONTROL", "TRIPOS.CLOUD.URLS", val_urls);
			// Cleared only when the save was written, so a failed save keeps the change flag.
			isChanged = false;
		}
	}

	public EDynArray getURLs() {
		return URLs;
	}

	public boolean validateURL(String url, String desc) {
		boolean validUrl = true;
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			validUrl = false;
			EclipseOptionPane.showErrorMessage("url_error", this, "Please add either http:// or https:// before the WWW address",
					"Invalid " + desc + " WWW Address");
		}
		return validUrl;
	}

	public boolean windowCloseAllowed() {
		if (!isChanged) {
			return true;
		}

		int op = EclipseOptionPane.showSaveDialog("saveDialog", this);
		if (op == EclipseOptionPane.YES_OPTION) {
			// Stays open if validation rejected the URLs and nothing was written.
			doSave();
			return (!isChanged);
		} else if (op == EclipseOptionPane.NO_OPTION) {
			// No closes without saving; any other answer, such as cancelling the dialog, keeps the
			// window open.
			return (true);
		} else {
			return (false);
		}
	}

	/** Class name constant. */
	private static final String CLASS_NAME = TriPosURLSetup.class.getName();
	/** The logger. */
	private static final Logger	LOGGER = Logger.getLogger(CLASS_NAME);
}
