/*
 * Pairs a list selector on the west with a CardLayout panel in the center. Each added Switchable
 * gets one card, one list entry and one checkbox view menu item whose action command is its list
 * index. Choosing an entry from the list or from its menu item goes through attemptSwitch: the
 * current Switchable is asked to allow deselection, and then the new card is shown, the border
 * title and check marks are updated, and a selectedIndex property change is fired. When the
 * current Switchable refuses, the old list selection is put back. The panel also collects menus
 * from the selected Switchable and polls all of them before closing and for required fields.
 */
package com.obnedor.switcher;

import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EList;
import com.obnedor.EclipseMainWindow;
import com.obnedor.util.EclipseIcon;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel that contains an EList for items to select, a CardLayout, where
 * each item has a predefined keyed "card" pane to go instantly to (with a header above the card).
 * <br>
 * This class also provides support to aggregate the additional menu items a Panel might need
 * for the main program menu, or to utilize new items under the Panel's File menu.
 */
public class SwitcherPanel extends JPanel {
    /**
     * Returned to Switchables through getContentPane; its task manager also runs switches started
     * on the event thread.
     */
    private ContentPane parentContentPane;
    private CardLayout  cards;
    private JPanel      cardPanel;
    private TitledBorder cardBorder;

    private JPanel      centerPanel;
    private EList       selector;
    private DefaultListModel selectorModel;
    /**
     * The header currently shown above the cards, kept so that a replacement can remove it first.
     */
    private JComponent  header;

    /**
     * Kept in a field so that SwitchRunner can detach it while it restores a refused selection.
     */
    private ListSelectionListener selectionListener;
    private ActionListener viewMenuItemListener;

    public SwitcherPanel(String switcherHelpId,ContentPane parentContentPane) {
        this.parentContentPane = parentContentPane;
        viewMenuItemListener = new ViewMenuItemListener();
        createSelector(switcherHelpId);
        createCardPanel();
        centerPanel = new JPanel(new BorderLayout(0,5));
        centerPanel.add(cardPanel,BorderLayout.CENTER);

        setLayout(new BorderLayout(5,0));
        setBorder(BorderFactory.createEmptyBorder(6,5,5,5));
        add(new JScrollPane(selector),BorderLayout.WEST);
        add(centerPanel,BorderLayout.CENTER);

    }

    public final int getSelectedIndex() {
        return selector.getSelectedIndex();
    }
    
    public String getSelectedScreenHelpId(){
    	// Needs a selected entry: with none the index is -1, and DefaultListModel.getElementAt
    	// throws.
    	return ((SwitchableItem)selectorModel.getElementAt(getSelectedIndex())).helpId;
    }

    public final ContentPane getContentPane() {
        return parentContentPane;
    }

    public void setHeaderComponent(JComponent header) {
        // Only one header is shown at a time; the earlier one gives up the NORTH slot before the
        // new one is added.
        if (this.header!=null) centerPanel.remove(this.header);
        this.header = header;
        centerPanel.add(header,BorderLayout.NORTH);
    }

    /**
     * Add a Switchable component to this panel, with the name of the component as well as
     * how the view component can be shown on the UI (selector entry and view menu item).
     *
     * @param screenHelpId help id of the Switchable's screen
     * @param name Name of this Switchable, also used as the card key and title
     * @param mnemonic the mnemonic of the Switchable's view menu item (values up to 0 mean no mnemonic)
     * @param accelerator the accelerator key for this Switchable's view menu item
     * @param icon resource path of the icon shown in the selector for this Switchable
     * @param s the Switchable to add (card)
     */
    @Deprecated
    public void add(String screenHelpId,String name, int mnemonic,int accelerator,String icon,Switchable s)
    {
        int newIndex = selectorModel.getSize();
        // The name is also the CardLayout key that SwitchRunner shows by, so each Switchable needs
        // a name of its own.
        cardPanel.add(name,s);
        selectorModel.addElement(createSwitchableItem(newIndex,screenHelpId,name,mnemonic,accelerator,icon,null,null,s));
        s.setSwitcher(this);
        if (newIndex == 0) selector.setSelectedIndex(0);
    }

    public void add(String screenHelpId, String name, int mnemonic,int accelerator,EclipseIcon icon,Switchable s) {
    	// Passing a null color makes createSwitchableItem fall back to dark gray.
    	add(screenHelpId,name,mnemonic,accelerator,icon,null,s);
    }
    
    public void add(String screenHelpId,String name, int mnemonic,int accelerator,EclipseIcon icon,Color iconColor,Switchable s)
    {
        // The new entry's index is the model size before the add, and it becomes the menu item's
        // action command. The first Switchable added is selected at once, and the selection
        // listener shows its card.
        int newIndex = selectorModel.getSize();
        cardPanel.add(name,s);
        selectorModel.addElement(createSwitchableItem(newIndex,screenHelpId,name,mnemonic,accelerator,null,icon,iconColor,s));
        s.setSwitcher(this);
        if (newIndex == 0) selector.setSelectedIndex(0);
    }

    public void remove(Switchable s) {
    	int ct = selectorModel.getSize();
    	for (int i=0; i < ct; i++) {
    		SwitchableItem item = (SwitchableItem)selectorModel.getElementAt(i);
    		// Entries are matched by identity, and only the first match is removed.
    		if (item.switchable == s) {
    			// The selector entry and its card are removed; later items move down one index
    			// and their menu action commands are renumbered to match.
    			cardPanel.remove(s);
    			selectorModel.removeElementAt(i);
    			for (int j = i; j < selectorModel.getSize(); j++)
    				((SwitchableItem)selectorModel.getElementAt(j)).menu.setActionCommand(Integer.toString(j));
    			break;
    		}
    	}
    }
    
    public ECheckBoxMenuItem[] getViewMenuItems() {
        int ct = selectorModel.getSize();
        ECheckBoxMenuItem[] result = new ECheckBoxMenuItem[ct];

        for (int i=0; i < ct; i++) {
            SwitchableItem item = (SwitchableItem)selectorModel.getElementAt(i);
            result[i] = item.menu;
        }
        return result;
    }

    /**
     * @return any additional menus that the current selected Switchable needs
     */
    public Component[] getExternalMenus() {
        return ((SwitchableItem)selectorModel.getElementAt(getSelectedIndex())).switchable.getExternalMenus();
    }
    /**
     * @return any additional "File" menu items that the currently loaded screen needs
     */
    public JMenuItem[] getAdditionalFileMenuItems() {
        return ((SwitchableItem)selectorModel.getElementAt(getSelectedIndex())).switchable.getAdditionalFileMenuItems();
    }    

    public boolean windowCloseAllowed() {
        boolean closeOk = true;
        int ct = selectorModel.getSize();
        for (int i=0; i < ct; i++) {
            Switchable s = ((SwitchableItem)selectorModel.getElementAt(i)).switchable;
            // Switchables are asked in list order, and the first refusal stops the loop, so the
            // ones after it are never asked.
            closeOk = s.windowCloseAllowed();
            if (!closeOk) break;
        }
        return closeOk;
    }

    public boolean checkRequiredFields(boolean focusRequiredTab) {
        boolean requiredFieldsOK = true;
        int i=0;
        Switchable s;
        int ct = selectorModel.getSize();
        while (i < ct) {
            s = ((SwitchableItem)selectorModel.getElementAt(i)).switchable;
            // The first failing Switchable has already started its own prompt and focus request
            // inside checkRequiredFields.
            requiredFieldsOK = s.checkRequiredFields();
            if (requiredFieldsOK) {
                i++;
            } else {
            	if (focusRequiredTab) {
            		int from = selector.getSelectedIndex();
            		// When asked to, the panel moves to the failing Switchable's entry so that its
            		// missing field can be seen, unless that entry is already selected.
            		if (from != i) {
            			selector.getSelectionModel().setSelectionInterval(i,i);
            			attemptSwitch(from,i);
            		}
            	}
                break;
            }
        }
        return requiredFieldsOK;
    }

    // factories
    private void createSelector(String switcherHelpId) {
        selectionListener = new SelectionListener();
        selectorModel = new DefaultListModel();
        selector = new EList(selectorModel);
        selector.setHelpID(switcherHelpId);
        selector.setCellRenderer(new SwitchableRenderer());
        selector.setVisibleRowCount(5);
        // With single selection, the event's first and last indexes are the old and new entries
        // that SelectionListener needs.
        selector.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        selector.getSelectionModel().addListSelectionListener(selectionListener);
    }

    private void createCardPanel() {
        // card panel
        cards = new CardLayout();
        cardPanel = new JPanel(cards);
        // Starts with an empty title; SwitchRunner fills in the shown card's name.
        cardBorder = BorderFactory.createTitledBorder("");
        cardPanel.setBorder(cardBorder);
    }

    private SwitchableItem createSwitchableItem(int listIndex,String screenHelpId,String name,int mnemonic,
                                                int accelerator,String icon,EclipseIcon eclipseIcon,Color color,Switchable s) {
        SwitchableItem result = new SwitchableItem();
        result.name = name;
        result.switchable = s;
        result.helpId = screenHelpId;
        
        // set icon
        if(eclipseIcon != null){
        	if(color == null){
        		color = Color.darkGray;
        	}
        	result.icon = eclipseIcon.getSwitchableImage(color);
        }else if (icon != null && !icon.equals("")) {
            // The path is resolved against EclipseMainWindow's class. A failure while loading,
            // such as a missing resource, falls back to the not-found image.
            try {
                result.icon = new ImageIcon(EclipseMainWindow.class.getResource(icon));
            } catch (Exception ex) {
                result.icon = new ImageIcon(EclipseMainWindow.class.getResource("images/image_not_found.gif"));
            }
        }
        // view menu item
        result.menu = new ECheckBoxMenuItem(name);
        // Values of zero or below leave the item without a mnemonic; the accelerator below follows
        // the same rule.
        if (mnemonic > 0) result.menu.setMnemonic(mnemonic);
        // The list index is stored as text so that ViewMenuItemListener can parse it back, and
        // remove renumbers later items to keep it correct.
        result.menu.setActionCommand(Integer.toString(listIndex));
        result.menu.addActionListener(viewMenuItemListener);
        if (accelerator > 0) {
            // Modifier is CTRL_DOWN_MASK|SHIFT_DOWN_MASK: the accelerator fires on release of
            // Ctrl+Shift plus the key.
            KeyStroke ks = KeyStroke.getKeyStroke(accelerator, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, true);
            result.menu.setAccelerator(ks);
        }
        return result;
    }

    private static class SwitchableItem {
        public Switchable switchable;
        public String name;
        public ECheckBoxMenuItem menu;
        public Icon icon;
		private String helpId;
    }

    private static class SwitchableRenderer extends JLabel implements ListCellRenderer {
        private Color   selColor;
        private Border focusBorder,noFocusBorder;

        public SwitchableRenderer() {
            setHorizontalAlignment(JLabel.CENTER);
            setHorizontalTextPosition(JLabel.CENTER);
            setVerticalTextPosition(JLabel.BOTTOM);
            setOpaque(true);
            selColor = new Color(135,170,215);
            noFocusBorder = BorderFactory.createEmptyBorder(5,5,5,5);
            focusBorder = BorderFactory.createCompoundBorder(
                            BorderFactory.createLineBorder(Color.black,2),
                            BorderFactory.createEmptyBorder(3,3,3,3));


        }


        public Component getListCellRendererComponent(JList list,
            Object value,
            int     index,
            boolean isSelected,
            boolean cellHasFocus
            )
        {
            SwitchableItem item = (SwitchableItem)value;
            setIcon(item.icon);
            setText(item.name);
            setBackground(isSelected ? selColor : Color.white);
            setForeground(isSelected ? Color.white : Color.black);
            // The focus border appears only on the selected entry and only while the list itself
            // has focus; cellHasFocus is not used.
            setBorder(isSelected && list.hasFocus() ? focusBorder : noFocusBorder);
            return this;
        }
    }

    private class SelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // Adjusting events and an empty selection are ignored, so dragging through the list or
            // clearing it starts no switch.
            if (!e.getValueIsAdjusting() && selector.getSelectedIndex() >= 0) {
                int newIdx = selector.getSelectedIndex();
                int first = e.getFirstIndex();
                int last  = e.getLastIndex();
                // The event spans the old and new indexes, so whichever end is not the new one is
                // the old one. Moving from entry 3 to entry 1 gives first 1 and last 3, so oldIdx
                // is 3. On the very first selection both ends equal the new index.
                int oldIdx = first==newIdx ? last : first;
                attemptSwitch(oldIdx,newIdx);
            }
        }
    }
    
    private void attemptSwitch(int fromIndex,int toIndex) {
    	SwitchRunner task = new SwitchRunner(fromIndex,toIndex);
    	// On the event dispatch thread the switch is handed to the content pane's task manager; on
    	// any other thread it runs at once in the caller.
    	if (SwingUtilities.isEventDispatchThread())
    		getContentPane().getTaskManager().submitTask(task);
    	else
    		task.run();
    }

    private class SwitchRunner implements Runnable {
        private int fromIndex;
        private int toIndex;
        
        public SwitchRunner(int fromIndex,int toIndex) {
        	this.fromIndex = fromIndex;
        	this.toIndex = toIndex;
        }
        
        public void run() {
            boolean canSwitch = true;
            SwitchableItem oldItem = null;
            // With no old entry (-1), or the same entry, nothing needs deselecting, so the switch
            // goes ahead.
            if (fromIndex >= 0 && fromIndex != toIndex) {
                oldItem = (SwitchableItem)selectorModel.getElementAt(fromIndex);
                canSwitch = oldItem.switchable.attemptDeselect();
            }
            if (canSwitch) {
                SwitchableItem item = (SwitchableItem)selectorModel.getElementAt(toIndex);
                // The card is found by the entry's name, the key it was added under.
                cards.show(cardPanel,item.name);
                cardBorder.setTitle(item.name);
                // Changing the border title alters the card panel's insets, so it is laid out
                // again and repainted to show the new title and card.
                cardPanel.invalidate();
                cardPanel.revalidate();
                cardPanel.repaint();
                // The new Switchable is marked selected, and its wasSelected hook runs, before the
                // menu check marks move.
                item.switchable.selectPanel();
                if (oldItem != null)
                    oldItem.menu.setSelected(false);
                item.menu.setSelected(true);
                selector.requestFocusInWindow();
                // Listeners receive the old and new list indexes; Component does not fire the
                // event when the two are equal, as on the first selection.
                firePropertyChange("selectedIndex",fromIndex,toIndex);
            } else {
                ListSelectionModel selModel = selector.getSelectionModel();
                // The listener is detached while the old entry is selected again, so restoring it
                // does not start another switch.
                selModel.removeListSelectionListener(selectionListener);
                selModel.setSelectionInterval(fromIndex,fromIndex);
                selModel.addListSelectionListener(selectionListener);
            }
        }
    }

    private class ViewMenuItemListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The action command set in createSwitchableItem is the entry's list index.
            int newIndex = Integer.parseInt(e.getActionCommand());
            // Choosing the view already shown does not switch; instead the item is ticked again,
            // so the shown view keeps its check mark.
            if (newIndex != getSelectedIndex()) {
                // Setting the list selection sends the change through SelectionListener and
                // attemptSwitch, like a click in the list.
                selector.setSelectedIndex(newIndex);
            } else {
                ((ECheckBoxMenuItem)e.getSource()).setSelected(true);
            }
        }
    }

	public EList getSelector() {
		return selector;
	}
	
}
