/*
 * Shows one editable number, the force stop timer, in a window with a File menu holding Save and
 * Exit, and writes it back to the CONTROL record. The caller passes the current settings array,
 * and frameOpened fills the input from it. Any edit sets isChanged. Save, or a confirmed close,
 * writes only while that flag is set. After a save the caller reads the updated array through
 * getTimers.
 */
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
import com.obnedor.inputs.NumberInput;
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
 * Force stop timer setup.
 */
public class TriPosForceStopTimer extends ContentPane implements ActionListener, InputChangeListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Read by isViewOnly and the status bar label; the constructor also passes the same value to
	 * the base pane through setViewOnly.
	 */
	protected boolean view_only;
	protected EMenu[] menus;
	protected NumberInput force_stop_input;
	private EDynArray ForceStopTimers;
	/**
	 * Set by any input change event and cleared by initContent and by a completed save; it decides
	 * whether Save writes anything and whether closing asks first.
	 */
	private boolean isChanged;

	public TriPosForceStopTimer(EDynArray ForceStopTimer, boolean view_only) {
		super("Tripos Force Stop Timer");
		this.view_only = view_only;
		ForceStopTimers = ForceStopTimer;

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
		// menuActionPerformed acts on the commands "Save" and "Exit" and ignores any other
		// command.
		menus[0].addItem("Save", 'S', 0, this, false, false);
		menus[0].addExitItem(this);
	}

	protected JPanel createMainPanel() {
		JPanel main_panel = new JPanel(new BorderLayout());
		main_panel.setBorder(BorderFactory.createEtchedBorder());

		force_stop_input = new NumberInput(null);
		initializeInput(force_stop_input);

		InputPanel main_input_panel = new InputPanel();
		main_input_panel.add("Force Stop Timer", force_stop_input);

		main_panel.add(main_input_panel, BorderLayout.CENTER);

		return main_panel;
	}

	private void initializeInput(InputField input) {
		input.addInputChangeListener(this);
		// Each input both reports its edits to this pane and is registered with the base pane as a
		// view-only component.
		addViewOnlyComponent(input);
	}

	public boolean isViewOnly() {
		return (view_only);
	}

	protected JLabel getViewOnlyLabel() {
		// Created once and then reused; when the pane is editable the label text is empty, so the
		// status bar slot is present but blank.
		if (sb_viewonly_label == null) {
			sb_viewonly_label = new ELabel("view_lbl", view_only ? "View Only" : "");
			sb_viewonly_label.setForeground(Color.red);
		}
		return (sb_viewonly_label);
	}

	public void frameOpened(EclipseFrameEvent evt) {
		// Clears the return value before filling the input, so the window opens with the stored
		// timer shown and focused.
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
		// Shows field 1, value 0 of the stored array; a save replaces field 1 with the entered
		// string.
		force_stop_input.setValue(ForceStopTimers.get(1, 0));
		force_stop_input.requestFocus();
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
		// A Save with no edits since opening or since the last save writes nothing.
		if (!isChanged) {
    		return;
    	}
		saveData();
	}

	protected void saveData() {
		String fs_timer = force_stop_input.getDisplayString();
		// Field 1 of the array that getTimers returns now holds the same entered text that is
		// written to the record below.
		ForceStopTimers = new EDynArray(ForceStopTimers).set(1, fs_timer);
		// Writes field 1 only, so any other settings held in the record stay.
		Tools.writeRecord("CONTROL", "TRIPOS.MAINT.ADDITIONAL.SETTINGS", fs_timer, 1);
		isChanged = false;
	}

	public EDynArray getTimers() {
		return ForceStopTimers;
	}

	public boolean windowCloseAllowed() {
		if (!isChanged) {
			return true;
		}

		// Yes saves and closes; here a save has no check that can reject it, so Yes always closes.
		// No closes without saving, and any other answer keeps the window open.
		int op = EclipseOptionPane.showSaveDialog("saveDialog", this);
		if (op == EclipseOptionPane.YES_OPTION) {
			doSave();
			return (true);
		} else if (op == EclipseOptionPane.NO_OPTION) {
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
