/*
 * Hosts four maintenance tabs in a switcher panel: cut settings, cut branches, cut groups and cut
 * group assignment. It also supplies a File menu whose Save and Delete items are enabled according
 * to the selected tab. Menu commands other than Exit are forwarded to the panel of the selected
 * tab. Opening the window requires the CUT.PRODUCT.CONTROL key. Closing asks the switcher first,
 * then offers to save every tab that reports changes. initContent must run before
 * changeMenuStatus() or actionPerformed, because both read switcherMainPanel.
 */
package com.obnedor.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.switcher.SwitcherPanel;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

public class CutProductMaint extends ContentPane implements ActionListener,InputChangeListener, 
															TableInputChangeListener{

	private SwitcherPanel switcherMainPanel;
	private CutSettingsMaint cutSettingsPanel;
	private CutBranchMaint cutBranchMaintPanel;
	private CutGroupMaint cutGroupMaintPanel;
	private CutGroupAssignMaint cutGropAssignPanel;
	/**
	 * Stays null until getExternalMenus first builds it, and changeMenuStatus(int) does nothing
	 * while it is null.
	 */
	private EMenu[] menus;
	private EMenuItem menuSave;
	private EMenuItem menuDel;
	
	public CutProductMaint() {
		super();
	}

	public String getTitle() {
		return "Cut Product Maintenance";
	}
	
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * The first call builds the menu and applies the state for tab 0; later calls return the same
	 * array.
	 */
	public Component[] getExternalMenus() {
		if (menus == null) {
			createMenus();
			changeMenuStatus(0);
		}
		return menus;
	}

	public void changeMenuStatus() {
		int tabIndex = switcherMainPanel.getSelectedIndex();
		changeMenuStatus(tabIndex);
	}
	
	/**
	 * Both items are disabled first, so an index outside 0 to 3 leaves them both off. For example,
	 * tab 1 enables Save only, and tab 2 enables Save and Delete.
	 */
	public void changeMenuStatus(int tabIndex) {
		if (menus != null) {
			menuSave.setEnabled(false);
			menuDel.setEnabled(false);
			switch (tabIndex) {
				case 0: menuSave.setEnabled(true);
						break;
				case 1: menuSave.setEnabled(true);
						break;
				case 2: menuSave.setEnabled(true);
						menuDel.setEnabled(true);
						break;
				case 3: menuSave.setEnabled(true);
						break;
			}
		}
	}
	
	public void initContent() {
		setLayout(new BorderLayout());

		this.switcherMainPanel = new SwitcherPanel("cutProductMaint",this);
		cutSettingsPanel = new CutSettingsMaint(this,false);
		cutBranchMaintPanel = new CutBranchMaint(this,false);
		cutGroupMaintPanel = new CutGroupMaint(this,false);
		cutGropAssignPanel = new CutGroupAssignMaint(this,false);
		
		// The order of these add calls fixes the tab indices 0 to 3 that changeMenuStatus and
		// actionPerformed switch on.
		this.switcherMainPanel.add("settings", "Settings", 84, 84, "images/48x48/applications-system-5.png",
				this.cutSettingsPanel);
		this.switcherMainPanel.add("cutbranch", "Cut Branches", 66,   66, "images/48x48/blockdevice.png",
				this.cutBranchMaintPanel);
		this.switcherMainPanel.add("cutgroup", "Cut Group Maintenance", 71, 71, "images/48x48/applications-other-3.png",
				this.cutGroupMaintPanel);
		this.switcherMainPanel.add("cutassign", "Cut Group Assignment", 65,   65, "images/48x48/application-pdf.png",
				this.cutGropAssignPanel);
		add(this.switcherMainPanel,BorderLayout.CENTER);
	}

	private void createMenus() {
		menus = new EMenu[1];
		menus[0] = new EMenu("File",'F');
		// Save and Delete are kept so changeMenuStatus can toggle them; Exit is not kept, so it is
		// never disabled.
		menuSave = menus[0].addItem("Save",KeyEvent.VK_S,0,this);
		menuDel = menus[0].addItem("Delete",KeyEvent.VK_D,0,this);
		menus[0].addSeparator();
		menus[0].addItem("Exit",KeyEvent.VK_F9,0,this);
	}

	public void frameOpened(EclipseFrameEvent e) {
		// Without the key, the error is shown and the window closes, so the panels never load
		// their data.
		if (Authorization.checkKey("CUT.PRODUCT.CONTROL")) {
			cutSettingsPanel.frameOpened();
			cutBranchMaintPanel.frameOpened();
			cutGropAssignPanel.frameOpened();
		} else {
			EclipseOptionPane.showErrorMessage("notAuth", this, "You are not authorized to access this screen.");
			closeWindow();
		}
			
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Exit is handled here; every other command goes to the selected tab's panel, which
		// decides from the command string what to do.
		if (cmd.equals("Exit")) {
			closeWindow();
		} else {
			int tabIndex = switcherMainPanel.getSelectedIndex();
			switch (tabIndex) {
				case 0: this.cutSettingsPanel.actionPerformed(e);
						break;
				case 1: this.cutBranchMaintPanel.actionPerformed(e);
						break;
				case 2: this.cutGroupMaintPanel.actionPerformed(e);
						break;
				case 3: this.cutGropAssignPanel.actionPerformed(e);
						break;
			}
		}
	}
	
	public boolean windowCloseAllowed() {
		boolean closeAllowed = false;
		// The save prompt appears only when the switcher allows closing and at least one panel has
		// changes.
		closeAllowed = this.switcherMainPanel.windowCloseAllowed();
		if (closeAllowed && hasChanges()) {
			// Yes saves all panels, No leaves closeAllowed true so the window closes without
			// saving, and Cancel keeps it open.
			int ans = EclipseOptionPane.showYesNoCancelDialog("saveDialog", this,
					"One or more tabs contain changes, do you want to save them?");
			// 6 = yes, 0 = cancel
			if (ans == EclipseOptionPane.YES_OPTION) {
				// Every panel's doSaveImpl is called even if an earlier one failed.
				this.cutSettingsPanel.doSaveImpl();
				this.cutBranchMaintPanel.doSaveImpl();
				this.cutGroupMaintPanel.doSaveImpl();
				this.cutGropAssignPanel.doSaveImpl();
				// Changes still present after saving mean some save failed, so the window stays
				// open.
				if (hasChanges()) {
					EclipseOptionPane.showErrorMessage("errorMsg",this,
							"An error ocurred while saving the changes","Error saving changes");
					closeAllowed = false;
				}
			} else if (ans == EclipseOptionPane.CANCEL_OPTION) {
					closeAllowed = false;
			}
		}
		return closeAllowed;
	}
	
	private boolean hasChanges() {
		boolean hasChanges = false;
		// The first panel is always asked; the || stops asking once any panel reports changes.
		hasChanges = this.cutSettingsPanel.hasChanges();
		hasChanges = hasChanges || this.cutBranchMaintPanel.hasChanges();
		hasChanges = hasChanges || this.cutGroupMaintPanel.hasChanges();
		hasChanges = hasChanges || this.cutGropAssignPanel.hasChanges();
		return hasChanges;
		
	}

}
