package com.obnedor;

import com.obnedor.editions.SolarEdition;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * The EMenu class is a derivation of the JMenu class.
 * <p>
 * Additional functionality has been added to ease the
 * development of menus on user screens.
 * <p>
 * This is the class from which all user defined screen
 * menus should be created.
 */
public class EMenu extends javax.swing.JMenu {
/**
 * Constant for no mnemonic denoting that it should be ignored.
 */
  public final static int NO_MNEMONIC = 0;

/**
 * Constant for no accelerator denoting that it should be ignored.
 */
  public final static int NO_ACCELERATOR = 0;

  public EMenu() {
    super();
    // Every constructor turns off input verification on focus, so opening a menu never triggers
    // the verifier of the component being edited.
    setVerifyInputWhenFocusTarget(false);
  }
  public EMenu(Action build_from_action) {
    super(build_from_action);
    setVerifyInputWhenFocusTarget(false);
  }
  public EMenu(String  menu_name) {
    super(menu_name);
    setVerifyInputWhenFocusTarget(false);
  }
  public EMenu(String  menu_name,ContentPane parent) {
    this(menu_name);
    this.content_pane = parent;
  }
  public EMenu(String  menu_name, int mnemonic) {
    super(menu_name);
    if (mnemonic!=NO_MNEMONIC) {
      setMnemonic((char)mnemonic);
      // indexOf finds the first occurrence and matches case exactly. If the mnemonic's case
      // differs from the text, nothing is underlined, but the mnemonic still works.
      int mnem_pos = this.getText().indexOf(mnemonic);
      if (mnem_pos>=0) {
        setDisplayedMnemonicIndex(mnem_pos);
      }
    }
    setVerifyInputWhenFocusTarget(false);
  }
  public EMenu(String  menu_name, char mnemonic) {
    this(menu_name, (int)mnemonic);
  }
  public EMenu(String  menu_name, boolean unused) {
    super(menu_name, unused);
    setVerifyInputWhenFocusTarget(false);
  }
  public EMenu(String  menu_name, char mnemonic,
               ContentPane parent, ActionListener listener) {
    this(menu_name, (int)mnemonic);
    content_pane = parent;
    default_listener = listener;
  }
  public EMenu(String  menu_name, int mnemonic, ContentPane parent, ActionListener listener) {
    this(menu_name, (char)mnemonic, parent, listener);
  }
  public EMenu(String  menu_name, char mnemonic, ActionListener listener) {
    this(menu_name, mnemonic, null, listener);
  }
  public EMenu(String  menu_name, char mnemonic, ContentPane parent) {
    this(menu_name, (int)mnemonic);
    content_pane = parent;
  }

  public boolean hasUserDefinedCustomMenus(){
    return contains_ud_menus;
  }

  /**
   * An unnamed menu falls back to its visible text, so lookups by name still work.
   */
  public String getName(){
    String n = super.getName();
    if (n==null) {
      n = this.getText();
    }
    return n;
  }

  public void setParentPane(ContentPane parent) {
    content_pane = parent;
  }
  public void setDefaultActionListener(ActionListener listener) {
    default_listener = listener;
  }

  /**
   * Only ASCII lowercase 'a' through 'z' (97 to 122) are shifted up by 32 to match the VK letter
   * codes; for example 'c' (99) becomes 'C' (67), which is VK_C. Every other value passes through
   * unchanged.
   */
  public int convertKeyToUpperCase(int vk) {
    if ((vk>=97) && (vk<=122)) {
      vk = vk - 32;
    }
    return vk;
  }

  public EMenuItem addItem(String name, int mnemonic, int accelerator,
                           ActionListener listener) {
    return addItem(name, name, mnemonic, accelerator, listener, false, false);
  }
  public EMenuItem addItem(String name, int mnemonic, int accelerator,
                           ActionListener listener,
                           boolean view_only, boolean id_only) {
    return addItem(name, name, mnemonic, accelerator, listener, view_only, id_only);
  }
  public EMenuItem addItem(String name, int mnemonic, int accelerator,
                           boolean view_only, boolean id_only) {
    if (default_listener==null) {
      throw new IllegalArgumentException(
          "The default listener must be set before calling "+
          "addItem(String name, int mnemonic, int accelerator, boolean view_only, boolean id_only)");
    }
    return addItem(name, name, mnemonic, accelerator, default_listener, view_only, id_only);
  }
  /**
   * The flag is set even if default_listener is null, in which case the call throws and no item is
   * added.
   */
  public EMenuItem addUserDefinedItem(String name, boolean view_only, boolean id_only){
    contains_ud_menus = true;
    return addItem(name, NO_MNEMONIC, NO_ACCELERATOR, view_only, id_only);
  }

  public EMenuItem addItem(String name, String command, int mnemonic, int accelerator,
                           ActionListener listener,
                           boolean view_only, boolean id_only) {
    EMenuItem i = null;
    // A null or empty name adds a separator instead and returns null, so callers must be ready for
    // a null result.
    if ( (name!=null) && (!name.equals("")) ) {
      i = new EMenuItem(name);
      i.setActionCommand(command);
      // Exit ignores the requested mnemonic and accelerator in every case.
      if ( (name.equalsIgnoreCase("exit")) ) {
        // Exit always uses the X mnemonic and the F12 accelerator
        i.setMnemonic('X');
        i.setAccelerator(KeyStroke.getKeyStroke("F12"));
      } else {
        if (mnemonic!=NO_MNEMONIC) {
          i.setMnemonic(mnemonic);
        }
        if (accelerator!=NO_ACCELERATOR) {
          accelerator = convertKeyToUpperCase(accelerator);
          // The accelerator is always Ctrl combined with the key.
          i.setAccelerator(KeyStroke.getKeyStroke(accelerator, KeyEvent.CTRL_MASK));
        }
      }
      i.addActionListener(listener);
      if (content_pane!=null) {
        i.setParentPane(content_pane);
        if (view_only) {
          // Items are registered with the content pane before the edition check, so an item the
          // edition hides is still registered and still returned.
          content_pane.addViewOnlyComponent(i);
        }
        if (id_only) {
          content_pane.addIDOnlyComponent(i);
        }
      }
      // This check is repeated inside add(JMenuItem); both must pass for the item to be added.
      if ((content_pane==null) || (SolarEdition.getInstance().isScreenMenuItemEnabled(content_pane.getClass().getCanonicalName(),name))){
        add(i);
      }
    } else {
      addSeparator();
    }
    return i;
  }

  /**
   * Append the specified component to the end of this menu,
   * unless the edition disables it for the content pane.
   *
   * @param   menuItem   the <code>JMenuItem</code> component to add
   * @return  the <code>JMenuItem</code> added, or null if it was not added
   */
  @Override
  public JMenuItem add(JMenuItem menuItem){
    // This applies to every add made through a JMenuItem, including items from callers outside
    // this class. Returning null lets a caller detect that the edition hid the item.
    if ((content_pane==null) || SolarEdition.getInstance().isScreenMenuItemEnabled(content_pane.getClass().getCanonicalName(),menuItem.getText())){
      return super.add(menuItem);
    }
    return null;
  }

  public ECheckBoxMenuItem addCheckBoxItem(String name, int mnemonic, int accelerator,
                                           boolean view_only, boolean id_only){
    if (default_listener==null) {
      throw new IllegalArgumentException(
          "The default listener must be set before calling "+
          "addCheckBoxItem(String name, int mnemonic, int accelerator, boolean view_only, boolean id_only)");
    }
    return addCheckBoxItem(name, name, mnemonic, accelerator, default_listener, view_only, id_only);
  }

  public ECheckBoxMenuItem addCheckBoxItem(String name, String command, int mnemonic, int accelerator,
                                           ActionListener listener,
                                           boolean view_only, boolean id_only){
    if ( (name!=null) && (!name.equals("")) ) {
      // Create the correct item
      ECheckBoxMenuItem i = new ECheckBoxMenuItem(name);
      // Initialize it
      i.setActionCommand(command);
      if (mnemonic!=NO_MNEMONIC) {
        i.setMnemonic(mnemonic);
      }
      if (accelerator!=NO_ACCELERATOR) {
        accelerator = convertKeyToUpperCase(accelerator);
        i.setAccelerator(KeyStroke.getKeyStroke(accelerator, KeyEvent.CTRL_MASK));
      }
      i.addActionListener(listener);
      if (content_pane!=null) {
        i.setParentPane(content_pane);
        if (view_only) {
          content_pane.addViewOnlyComponent(i);
        }
        if (id_only) {
          content_pane.addIDOnlyComponent(i);
        }
      }
      // Add it
      if ((content_pane==null) || (SolarEdition.getInstance().isScreenMenuItemEnabled(content_pane.getClass().getCanonicalName(),name))){
        add(i);
      }
      return i;
    }else {
      // Unlike addItem, a blank name throws here rather than adding a separator.
      throw new IllegalArgumentException("Cannot create an ECheckBoxMenuItem with a blank name.");
    }
  }

  public ERadioButtonMenuItem addRadioButtonItem(String name, String command, ButtonGroup group,
                                                 int mnemonic, int accelerator,
                                                 ActionListener listener,
                                                 boolean view_only, boolean id_only, boolean selected){
    if ( (name!=null) && (!name.equals("")) ) {
      // Create the correct item
      ERadioButtonMenuItem i = new ERadioButtonMenuItem(name);
      // Initialize it
      i.setActionCommand(command);
      i.setSelected(selected);
      // A null group throws a NullPointerException.
      group.add(i);      // Add into the button group for mutual exclusion
      if (mnemonic!=NO_MNEMONIC) {
        i.setMnemonic(mnemonic);
      }
      if (accelerator!=NO_ACCELERATOR) {
        accelerator = convertKeyToUpperCase(accelerator);
        i.setAccelerator(KeyStroke.getKeyStroke(accelerator, KeyEvent.CTRL_MASK));
      }
      i.addActionListener(listener);
      if (content_pane!=null) {
        i.setParentPane(content_pane);
        if (view_only) {
          content_pane.addViewOnlyComponent(i);
        }
        if (id_only) {
          content_pane.addIDOnlyComponent(i);
        }
      }
      // Add it
      add(i);
      return i;
    }else {
      throw new IllegalArgumentException("Cannot create an ERadioButtonMenuItem with a blank name.");
    }
  }

  /**
   * Adds a "Next Item" menu item to the menu, with the
   * period key as accelerator. The item is always registered
   * as an ID only component.
   * @param mnemonic An int signifying the shortcut key to
   * use to select the menu item. So specifiying 'Y' means
   * the alt-Y key sequence will select the menu item.
   * @param view_only If true, the menu item will be disabled
   * when the screen is in view only mode.
   * @param listener An implementation of ActionListener
   * which will be registered on the menu item.
   * @return The menu item that was just added (not the entire
   * menu).
   */
  public EMenuItem addNextItem(int mnemonic, boolean view_only, ActionListener listener) {
    // VK_PERIOD is 46, which is outside 97 to 122, so the accelerator is Ctrl plus period.
    EMenuItem i = addItem("Next Item", "Next Item", mnemonic, KeyEvent.VK_PERIOD, listener, view_only, true);
    return i;
  }

  /**
   * Adds an "Exit" menu item with the signature listener
   * to the menu.
   * @param listener An implementation of ActionListener
   * which will be registered on the menu item.  Typically
   * this comes from the content pane to which this menu is
   * added.
   * @return The menu item that was just added (not the entire
   * menu).
   */
  public EMenuItem addExitItem(ActionListener listener) {
    // The mnemonic and accelerator passed here are overridden inside addItem because the name is
    // "Exit".
    EMenuItem i = addItem("Exit", KeyEvent.VK_F9, NO_ACCELERATOR, listener);
    // This relies on "Exit" being non-empty, so the item is never null at this point.
    i.setIgnoreValidationForIDFields(true);
    return i;
  }
  /**
   * Exactly the same as the other
   * addExitItem(<listener>) except this uses the
   * default action listener that has been set.
   */
  public EMenuItem addExitItem() {
    if (default_listener==null) {
      throw new IllegalArgumentException(
          "The default listener must be set before calling addExitItem(<no parameter>)");
    }
    return addExitItem(default_listener);
  }

/**
 * The main content pane from which the menu should retrieve
 * needed services.
 */
  private ContentPane content_pane;

/**
 * The default action listener for the menu
 */
  private ActionListener default_listener;

/**
 * State flag, indicating whether the menu has ever contained a user defined menu or
 * not.
 */
  private boolean contains_ud_menus=false;
}
