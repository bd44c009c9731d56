/*
 * Groups four Automation Studio settings panels as tabs: general, webhook, logging and file. Save
 * calls each panel's own save in turn. Becoming selected reloads the general, logging and file
 * panels. Leaving the view or closing the window is allowed only when all four panels agree.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.switcher.Switchable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class AutomationStudioConfigure extends Switchable implements ActionListener {

	private static final long serialVersionUID = 1L;
	private APILoggingConfigure logging;
	private ContentPane parent;
	private AutomationStudioWebhookSettings webhookSettings;
	private AutomationStudioGeneralSettings generalSettings;
	private AutomationStudioFileSettings fileSettings;
	
	public AutomationStudioConfigure(ContentPane parent) {
		this.parent = parent;
		
		logging = new APILoggingConfigure(8, parent);

		webhookSettings = new AutomationStudioWebhookSettings(parent);
		generalSettings = new AutomationStudioGeneralSettings(parent);
		fileSettings = new AutomationStudioFileSettings(parent);
		
		EclipseTabbedPane tabs = new EclipseTabbedPane();
		tabs.addTab("General settings", generalSettings);
		// Mnemonic indexes follow the order of the addTab calls, so reordering the tabs means
		// changing these indexes too.
		tabs.setMnemonicAt(0, KeyEvent.VK_G);
		tabs.addTab("Webhook settings", webhookSettings);
		tabs.setMnemonicAt(1, KeyEvent.VK_W);
		tabs.addTab("Logging", logging);
		tabs.setMnemonicAt(2, KeyEvent.VK_L);
		tabs.addTab("File Settings", fileSettings);
		tabs.setMnemonicAt(3, KeyEvent.VK_F);
		
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0,5,5,5));
		add(tabs, BorderLayout.CENTER);
	}
	/**
	 * Adds one Save item with Ctrl+S; this class handles its action.
	 */
	protected JMenuItem[] getAdditionalFileMenuItems() {
		EMenuItem[] items = new EMenuItem[1];
		items[0] = new EMenuItem("Save");
		items[0].setMnemonic('S');
		items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK, false));
		items[0].addActionListener(this);
		
		return items;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Save")) {
			
			//Logging update
			logging.saveData();
			
			//Webhook update
			int resp = webhookSettings.saveImpl();
			// The webhook message needs result 3 with isChanged false, while the general and file
			// messages below need result 3 with isChanged true. After a general or file message,
			// that panel's flag is set back to false.
			boolean isChanged = webhookSettings.isChanged;
			if (resp == 3 && isChanged == false) {
				EclipseOptionPane.showMessageDialog(
						"saved", parent,
						"Web hook Settings saved.");
				webhookSettings.isChanged = isChanged;
			}
			
			//General settings update 
			resp = generalSettings.saveData();
			isChanged = generalSettings.isChanged;
			if (resp == 3 && isChanged == true) {
				EclipseOptionPane.showMessageDialog(
						"saved", parent,
						"General Settings saved.");
				generalSettings.isChanged = !isChanged;
			}
			
			//File settings update
			resp = fileSettings.saveData();
			isChanged = fileSettings.isChanged;
			if (resp == 3 && isChanged == true) {
				EclipseOptionPane.showMessageDialog(
						"saved", parent,
						"File Settings saved.");
				fileSettings.isChanged = !isChanged;
			}
		}
	}

	/**
	 * The webhook panel is not reloaded here.
	 */
	protected void wasSelected() {
		generalSettings.setData();
		logging.setData();
		fileSettings.setData();
	}

	/**
	 * The && chain stops at the first panel that refuses, so the panels after it are never asked.
	 */
	protected boolean willBeDeselected() {
		return generalSettings.windowCloseAllowed() && 
				logging.windowCloseAllowed() && 
				webhookSettings.windowCloseAllowed()
				&& fileSettings.windowCloseAllowed();
	}

	/**
	 * Same check as willBeDeselected, but with the webhook and logging panels asked in a different
	 * order.
	 */
	public boolean windowCloseAllowed() {
		return generalSettings.windowCloseAllowed() && 
				logging.windowCloseAllowed()
				&& webhookSettings.windowCloseAllowed()
				&& fileSettings.windowCloseAllowed();
	}
}
