package com.obnedor.inputs;

import com.obnedor.DirectoryTreeDialog;
import com.obnedor.EButton;
import com.obnedor.EclipseWindowController;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.Document;

/**
 * A text field for entering a path, with a "..." button (and the F10 key)
 * that opens a directory selection dialog.
 */
public class PathInput extends JPanel
                       implements FocusListener,
                                  ActionListener
{

  public PathInput(int column_size)
  {
    this(column_size, null);
  }


  /**
   * Construct a JPanel using the specified number of columns that has a input field and a button in it.  This allows an input field
   * along with a button necessary for showing a popup or something.
   * To add functionality to this components, use the
   * textField and button in your class as you see fit.  The JTextField's name is
   * set to the value "field"
   */
  public PathInput(int column_size, String initial_text)
  {
    field = new JTextField(column_size);
    field.setName("field");
    if (initial_text != null)
    {
      field.setText(initial_text);
      old_value = initial_text;
    }
    else
    {
      old_value = "";
    }
    // The button is left out of keyboard focus so Tab moves between fields only; it is reached by
    // click or by F10.
    browse_button = new EButton("" , "...");


    browse_button.setFocusable(false);
    browse_button.setFocusPainted(false);
    Font f = browse_button.getFont();
    Font bold_font = new Font(f.getName(), Font.BOLD, f.getSize());
    browse_button.setFont(bold_font);
    /**
     * The following code keeps the button's width at its preferred width.
     */


    browse_button.setMargin(new Insets(0, 3, 0, 3));

    Dimension pref_size = browse_button.getPreferredSize();

    Dimension size = browse_button.getMinimumSize();
    // Pinning the minimum and maximum widths to the preferred width keeps BoxLayout from
    // stretching or squeezing the button; only the field absorbs extra width.
    size.width = pref_size.width;
    browse_button.setMinimumSize(size);

    size = browse_button.getMaximumSize();
    size.width = pref_size.width;
    browse_button.setMaximumSize(size);

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(field);
    add(browse_button);

    browse_button.addActionListener(this);
    field.addActionListener(this);
    field.addFocusListener(this);



    // Registered on the panel for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so F10 works while the text
    // field has focus.
    InputMap im = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap am = getActionMap();

    /**
     * Create a short cut for the F10 key.
     * It's used to show the path selection dialog.
     */
    AbstractAction f10 = new AbstractAction(){
      public void actionPerformed(ActionEvent e){
        showPathSelectionDialog();
      }
    };
    final String F10_ACTION = "F10_ACTION";
    am.put(F10_ACTION, f10);
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, false), F10_ACTION);
  }

  protected String old_value;
  protected JTextField    field;
  protected EButton browse_button;

  public String getValue(){
    return field.getText();
  }

  public void setValue(String value){
    old_value = value;
    field.setText(value);
  }

  public Document getDocument(){
    return field.getDocument();
  }

  public void selectAll(){
    field.selectAll();
  }

  public void requestFocus(){
    field.requestFocus();
  }

  public void actionPerformed(ActionEvent e){
    Object src = e.getSource();
    // Enter in the field fires only when the text differs from old_value; the button opens the
    // dialog.
    if (src.equals(field))
    {
      checkForChange();
    }
    else if (src.equals(browse_button))
    {
      showPathSelectionDialog();
    }
  }

  /**
   * This shows a popup telling the user to select a path
   * and changes the path's value to the selected path.
   */
  protected void showPathSelectionDialog()
  {
    DirectoryTreeDialog d = new DirectoryTreeDialog();
    // The dialog result is compared with OK_OPTION; any other result leaves the field untouched.
    String result = EclipseWindowController.showDialog(null, d, true);
    if (result.equals(d.OK_OPTION)){
      field.setText(d.getSelectedPath());
      checkForChange();
    }
  }

  /**
   * Fires on every focus loss, even when the text is unchanged, then records the text as the new
   * baseline.
   */
  public void focusLost(FocusEvent e){
    fireInputChange();
    old_value = field.getText();
  }
  public void focusGained(FocusEvent e){
  }

  /**
   * Add an InputChangeListener to the list being used by this
   * component.
   */
  public synchronized void addInputChangeListener(InputChangeListener l) {
          listenerList.add(InputChangeListener.class, l);
  }

  /**
   * Remove this InputChangeListener from the list being used by this
   * component.
   */
  public synchronized void removeInputChangeListener(InputChangeListener l) {
          listenerList.remove(InputChangeListener.class, l);
  }

  /**
   * Fire an InputChangeEvent to all listeners registered on this
   * component.
   */
  protected void fireInputChange(){
    Object[] listeners = listenerList.getListenerList();
    String new_value = field.getText();

    // Old and new values are passed twice each, once in each pair of event slots.
    InputChangeEvent evt = new InputChangeEvent(this, old_value, old_value, new_value, new_value);

    // Iterate through the listeners and send them the event.
    // Remember, the list alternates between the class of the event and
    // and instance of the class, so it must be verified before
    // sending it a message.
    for (int i = listeners.length-2; i>=0; i-=2){
      if (listeners[i]==InputChangeListener.class){
        ((InputChangeListener)listeners[i+1]).inputValueChanged(evt);
      }
    }
  }
  /**
   * Fires and moves focus on only when the text differs from old_value, so repeated Enter with no
   * edit does nothing.
   */
  protected void checkForChange()
  {
    String new_value = field.getText();
    if (!new_value.equals(old_value))
    {
      fireInputChange();
      old_value = new_value;
      // Moving focus on triggers focusLost, which fires the change event a second time.
      field.transferFocus();
    }
  }
}
