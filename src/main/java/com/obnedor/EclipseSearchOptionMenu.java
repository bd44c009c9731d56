/*
 * Builds a popup menu of three check-box items (Equals, Starts With, Contains) that acts like a
 * radio group and maps the chosen item to a search operator string, read through
 * getUniQuerySearchOption. Contains starts selected, with "[=]". Selecting an item clears the
 * other two; unchecking Starts With or Equals falls back to Contains, and unchecking Contains
 * rechecks it, so one item stays selected after each action. Each item also has a Ctrl accelerator
 * on its mnemonic letter.
 */
package com.obnedor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 *  This Class is used to create the radio button menu for search option input from the user
 *  The selected options are saved as uni query search option
 *
 */
public class EclipseSearchOptionMenu extends EPopupMenu {

    private ECheckBoxMenuItem equalsMenuItem = new ECheckBoxMenuItem("Equals");
    private ECheckBoxMenuItem startsWithMenuItem;
    private ECheckBoxMenuItem containsMenuItem;
    private String uniQuerySearchOption;

    public EclipseSearchOptionMenu() {
        super();
        equalsMenuItem.setActionCommand("EQ");
        equalsMenuItem.setSelected(false);
        equalsMenuItem.addActionListener(this);
        equalsMenuItem.setMnemonic('E');
        equalsMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_E, ActionEvent.CTRL_MASK, false ) );
        add(equalsMenuItem);

        startsWithMenuItem = new ECheckBoxMenuItem("Starts With");
        startsWithMenuItem.setActionCommand("SW");
        startsWithMenuItem.setSelected(false);
        startsWithMenuItem.addActionListener(this);
        startsWithMenuItem.setMnemonic('S');
        startsWithMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_S, ActionEvent.CTRL_MASK, false ) );
        add(startsWithMenuItem);

        containsMenuItem = new ECheckBoxMenuItem("Contains");
        containsMenuItem.setActionCommand("CT");
        containsMenuItem.setSelected(true);
        containsMenuItem.addActionListener(this);
        containsMenuItem.setMnemonic('C');
        containsMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_C, ActionEvent.CTRL_MASK, false ) );
        add(containsMenuItem);
        
        // Matches the initial Contains selection.
        uniQuerySearchOption = "[=]";
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // The cast holds because this listener is registered only on the three check-box items.
        ECheckBoxMenuItem menuItem = ( ECheckBoxMenuItem )evt.getSource();
        // Dispatches on the action commands EQ, SW and CT set in the constructor.
        switch(menuItem.getActionCommand()) {
            case "CT":
                    // Set before the state check because Contains ends up selected on either
                    // branch.
                    uniQuerySearchOption = "[=]";
                    if(menuItem.getState() == true) {
                        equalsMenuItem.setSelected(false);
                        startsWithMenuItem.setSelected(false);
                    } else {
                        containsMenuItem.setSelected(true);
                    }
                    break;
            case "SW":
                    if(menuItem.getState() == true) {
                        equalsMenuItem.setSelected(false);
                        containsMenuItem.setSelected(false);
                        // Starts With maps to "[=", while Equals maps to "=" and Contains to
                        // "[=]".
                        uniQuerySearchOption = "[=";
                    } else {
                        containsMenuItem.setSelected(true);
                        uniQuerySearchOption = "[=]";
                    }
                    break;
            case "EQ":
                    if(menuItem.getState() == true) {
                        startsWithMenuItem.setSelected(false);
                        containsMenuItem.setSelected(false);
                        uniQuerySearchOption = "=";
                    } else {
                        containsMenuItem.setSelected(true);
                        uniQuerySearchOption = "[=]";
                    }
                    break;
            // Any other command leaves the selection and the option unchanged.
            default:
                    break;
        }
    }

    public String getUniQuerySearchOption() {
        return uniQuerySearchOption;
    }
}
