/*
 * Builds one step of the setup dialog as a switcher of condition pages that all edit the same
 * field configuration, either its execute conditions or its exception conditions.
 */
package com.obnedor.customize.setup;

import com.obnedor.ContentPane;
import com.obnedor.files.SolarFieldUDConfig;
import com.obnedor.switcher.SwitcherPanel;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ConditionsPanel extends JPanel {
  
  private SwitcherPanel switcher;
  
  public ConditionsPanel(CustomizationPropertiesSetup setupPane, ContentPane rootPane, SolarFieldUDConfig fieldConfig, boolean is_exception) {
    super();
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createTitledBorder(""));

    switcher = new SwitcherPanel("switch_conditions", setupPane);
    
    // The General page is added only for execute conditions; the exception side gets just the auth
    // key, user and subroutine pages.
    if(!is_exception) {
      switcher.add("GENERAL", "General", KeyEvent.VK_G, 0, "images/exec.png",new GeneralConditionPanel(setupPane, fieldConfig, is_exception));
    }
    switcher.add("AUTH_KEYS", "Auth Keys", KeyEvent.VK_K, 0, "images/keys.png", new AuthKeysConditionPanel(setupPane, fieldConfig, is_exception));
    switcher.add("USERS", "Users", KeyEvent.VK_U, 0, "images/family_select.png", new UserConditionPanel(setupPane, fieldConfig, is_exception));
    // Only the subroutine page also receives the root pane.
    switcher.add("SUBROUTINE", "Subroutine Call", KeyEvent.VK_S, 0, "images/network.png", new SubroutineConditionPanel(setupPane,rootPane,fieldConfig, is_exception));
    add(switcher, BorderLayout.CENTER);
  }

}
