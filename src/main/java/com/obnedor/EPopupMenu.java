/*
 * Popup menu that stacks its entries in one GridBagLayout column. When the full menu is taller
 * than the screen, it shows only a window of entries between an up arrow and a down arrow that
 * page through them. menu_elements keeps every added entry in order, menu_index is the first
 * visible entry and menus_shown is how many are visible. show() builds that window and shifts the
 * popup to stay on screen. The arrows drive incrementIndex/decrementIndex, then setMenuItems
 * rebuilds the visible rows and setButtons updates which arrows are enabled.
 */
package com.obnedor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.MenuElement;

public class EPopupMenu extends JPopupMenu
                        implements ActionListener
/***** EPopupMenu CLASS *****/
  {
  /***** Constructors *****/
  public EPopupMenu()
    {
    this("");
    }

  public EPopupMenu(String label)
    {
    super(label);

    // Holds every added item and separator in insertion order, including those taken off the popup
    // while it is scrolled.
    menu_elements = new Vector();

    // One constraints object is reused for every add; only gridy changes between calls, so all
    // entries share a single full-width column.
    constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.WEST;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = 1;
    constraints.weighty = 1;
    constraints.gridx = 0;

    up_button.addActionListener(this);
    up_button.setMaximumSize(up_button.getPreferredSize());

    down_button.addActionListener(this);
    down_button.setMaximumSize(up_button.getPreferredSize());

    setLayout(new GridBagLayout());
    } // Constructors

  /***** add METHOD *****/
  public JMenuItem add(JMenuItem menuItem)
    {
    // An item that was already added is not added again, but is still returned.
    if (!menu_elements.contains(menuItem))
      {
      menu_elements.addElement(menuItem);
      menus_shown++;
      // The +1 leaves row 0 free for the up arrow.
      constraints.gridy = getComponentCount()+1;
      add(menuItem, constraints);
      }

    // Row height is sampled once, from the first item, and later used to judge how many rows fit
    // on screen.
    if (menu_height == -1)
      menu_height = menuItem.getPreferredSize().height;

    return menuItem;
    } // add() METHOD

  /***** addSeparator METHOD *****/
  public void addSeparator()
    {
    // The separator takes the row after whatever gridy the previous add left behind, and counts as
    // an element, so it scrolls like an item.
    constraints.gridy++;
    JSeparator sep = new JSeparator(JSeparator.HORIZONTAL);
    add(sep, constraints);

    menu_elements.addElement(sep);
    menus_shown++;
    }

  /***** show METHOD *****/
  public void show(Component invoker, int x, int y)
    {
    Dimension screen = getToolkit().getScreenSize();
    Dimension panel = getPreferredSize();
    Point invoker_point = invoker.getLocationOnScreen();
    Point open_point = new Point(invoker_point.x + x, invoker_point.y + y);
    int size = menu_elements.size();

    // Scrolling is set up only when the whole menu is taller than the screen; otherwise every
    // entry stays shown.
    if (screen.height < panel.height)
      {
      removeAll();
      addButtons();

      menus_shown = 0;
      for (int j=0; j<size; j++)
        {
        menus_shown++;
        constraints.gridy = j+1;
        add((Component)menu_elements.elementAt(j), constraints);
  
        // The check runs after each add, so filling stops once height plus three item rows passes
        // the screen. For example, with an 800-pixel screen and 20-pixel rows, it stops after the
        // item that pushes the height past 740.
        if ((getPreferredSize().height+3*menu_height) > screen.height)
          break;
        } // for (int j LOOP)

      setButtons();
      }

    panel = getPreferredSize();
    // A popup that would run off the bottom opens above the point instead. For example, opening at
    // y=700 with height 200 on an 800-pixel screen gives y=500, clamped at 0.
    if ((open_point.y+panel.height) > screen.height)
      y = Math.max(0, open_point.y - panel.height);
    else
      y = Math.max(0, open_point.y);

    if ((open_point.x+panel.width) > screen.width)
      x = Math.max(0, open_point.x - panel.width);
    else
      x = Math.max(0, open_point.x);

    // super.show takes coordinates relative to the invoker, so the screen offsets are subtracted
    // back out.
    super.show(invoker, x-invoker_point.x, y-invoker_point.y);
    doLayout();
    pack();
    } // show() METHOD

  /********** actionPerformed METHOD **********/
  public void actionPerformed(ActionEvent evt)
    {
    Object source = evt.getSource();
    if (source.equals(up_button))
      {
      decrementIndex();
      setButtons();
      doLayout();
      pack();
      repaint();
      }
    else if (source.equals(down_button))
      {
      incrementIndex();
      setButtons();
      doLayout();
      pack();
      repaint();
      }
    } // actionPerformed() METHOD

  /********** incrementIndex METHOD **********/
  protected void incrementIndex()
    {
    // Pages forward, keeping the last visible entry as the new first, capped so the window never
    // runs past the end. For example, with 30 entries and 10 shown, the index goes 0, 9, 18, 20.
    menu_index = Math.min(menu_index + menus_shown - 1, menu_elements.size() - menus_shown);
    setMenuItems();
    } // incrementIndex() METHOD

  /********** decrementIndex METHOD **********/
  protected void decrementIndex()
    {
    // Mirror of incrementIndex, clamped at 0. For example, with 10 shown, 20 becomes 11, then 2,
    // then 0.
    menu_index = Math.max(0, menu_index - menus_shown + 1);
    setMenuItems();
    } // decrementIndex() METHOD

  /********** setMenuItems METHOD **********/
  protected void setMenuItems()
    {
    removeAll();
    addButtons();
    for (int j=0; j<menus_shown; j++)
      {
      constraints.gridy = j+1+menu_index;
      add((Component)menu_elements.elementAt(j+menu_index), constraints);
      }
    } // setMenuItems() METHOD

  /********** addButtons METHOD **********/
  protected void addButtons()
    {
    constraints.gridy = 0;
    add(up_button, constraints);

    // Row size+1 lies beyond the highest row any item can use, since j+1+menu_index never exceeds
    // size.
    constraints.gridy = menu_elements.size()+1;
    add(down_button, constraints);
    } // addButtons() METHOD

  /********** setButtons METHOD **********/
  protected void setButtons()
    {
    up_button.setEnabled(menu_index > 0);

    int size = menu_elements.size();
    // Down stays enabled while entries remain past the visible window.
    down_button.setEnabled(menu_index+menus_shown < size);
    } // setButtons() METHOD

  /***** getSubElements METHOD *****/
  public MenuElement[] getSubElements()
    {
    Vector tmp = new Vector();
    int i, c = getComponentCount();

    for (i=0; i<c; i++)
      {
      Component m = getComponent(i);
      // JButton and JSeparator are not MenuElements, so only the menu items are returned; the
      // arrows and separators are left out.
      if (m instanceof MenuElement)
        tmp.addElement(m);
      }

    MenuElement[] result = new MenuElement[tmp.size()];
    for (i=0, c=tmp.size(); i<c; i++)
      result[i] = (MenuElement)tmp.elementAt(i);

    return result;
    } // getSubElements() METHOD


  /*********************** ArrowButton CLASS *********************/
  protected class ArrowButton extends EclipseArrowButton
                              implements MouseListener
    {
    /********** ArrowButton CONSTRUCTOR **********/
    public ArrowButton(int direction)
      {
      super(direction);

      Insets i = getInsets();
      // Top and bottom margins are zeroed to keep the arrow rows thin.
      i.top = 0;
      i.bottom = 0;
      setMargin(i);
      setFocusPainted(false);
      setBorderPainted(false);
      addMouseListener(this);

      // Pins minimum, maximum and preferred size to the same value, so the layout cannot stretch
      // the button.
      setPreferredSize(getPreferredSize());
      setMinimumSize(getPreferredSize());
      setMaximumSize(getPreferredSize());
      } // ArrowButton CONSTRUCTOR

    /********** mouseEntered METHOD **********/
    public void mouseEntered(MouseEvent e)
      {
      // The border serves as a hover highlight, shown only while the button is enabled.
      if (isEnabled())
        setBorderPainted(true);
      } // mouseEntered() METHOD

    /********** mouseExited METHOD **********/
    public void mouseExited(MouseEvent e)
      { setBorderPainted(false); }

    /********** mouseReleased METHOD **********/
    public void mouseReleased(MouseEvent e)
      { setBorderPainted(isEnabled()); }

    /********** mousePressed METHOD **********/
    public void mousePressed(MouseEvent e)
      {}

    /********** mouseClicked METHOD **********/
    public void mouseClicked(MouseEvent evt)
      {}
    } // ArrowButton CLASS


/***** CLASS VARIABLES
***************************************************************************/
  /***** variables *****/
  protected int menu_index = 0;
  /**
   * Stays -1 until the first item is added.
   */
  protected int menu_height = -1;
  /**
   * Counts every added entry until show() switches to scrolling; after that it is the size of the
   * visible window.
   */
  protected int menus_shown = 0;

  protected Vector menu_elements;
  protected GridBagConstraints constraints;

  protected JButton up_button = new ArrowButton(0);
  protected JButton down_button = new ArrowButton(1);
  } // EPopupMenu CLASS
