package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EList;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
* Provides a way for users to correct invalid
* price sheets.
* <p>Title: InvalidSheetsDialog</p>
*/
public class InvalidSheetsDialog
       extends ContentPane
       implements MouseListener {

   public static final String DONE_OPTION = "Done";
   public static final String CANCEL_OPTION = "Cancel";

   private EList sheet_list;
   private DefaultListModel model;
   private EDynArray invalid_sheets;
   private EButton done_button;
   private Border no_focus_border;
   private JPopupMenu list_popup;

   public InvalidSheetsDialog() {
      super("Invalid Price Sheets");
   }

   /**
    * Show the dialog which prompts the user to fix invalid sheets.
    * @param parent The parent ContentPane
    * @param invalid_sheets A sheet # -> boolean relation which indicates
    * which sheets are invalid. The boolean value is false by default and
    * is set to true when a sheet is corrected.
    * @return One of the static values corresponding to a button press
    */
   public String showDialog(ContentPane parent, Object invalid_sheets) {
      // Preset to Cancel so closing the window any other way than the Done or Cancel buttons
      // reports Cancel.
      setReturnValue(CANCEL_OPTION);
      // Wraps the passed relation so rows are read by 1-based index: field 1 holds the sheet
      // number, field 2 the corrected flag.
      this.invalid_sheets = new EDynArray(invalid_sheets);
      return EclipseWindowController.showDialog(parent, this, true);
   }

   /**
    * Initialize content panel components
    * @see ContentPane#initContent()
    */
   public void initContent() {

      setLayout(new BorderLayout());
      JPanel p = new InputPanel();
      p.add(new JLabel("The following price sheets must have an"));
      p.add(new JLabel("effective date defined to continue:"));
      add(p, BorderLayout.NORTH);
      model = new DefaultListModel();
      sheet_list = new EList(model);
      sheet_list.setCellRenderer(new SheetRenderer());
      sheet_list.addMouseListener(this);
      addCtrlEnterAction();
      p = new JPanel(new BorderLayout());
      p.setBorder(BorderFactory.createTitledBorder("Price Sheets"));
      p.add(new JScrollPane(sheet_list), BorderLayout.CENTER);
      add(p, BorderLayout.CENTER);
      // Done starts disabled and is enabled only by editCurrentSheet once every sheet is flagged
      // as corrected.
      done_button = new EButton("", DONE_OPTION, 'D', this);
      p = new JPanel();
      p.add(new EButton("", "Edit Price Sheet", 'E', this));
      p.add(done_button);
      p.add(new EButton("", CANCEL_OPTION, 'C', this));
      add(p, BorderLayout.SOUTH);
      done_button.setEnabled(false);
   }

   /**
    * When the Basic Window manager finishes opening the EclipseFrame that
    * contains this InvalidSheetsDialog ContentPane, this method will be
    * invoked. It fills the list with one entry per invalid sheet and
    * selects the first one.
    * @param evt An EclipseFrameEvent corresponding to the actual
    * EclipseFrame *generator* of this event.
    */
   public void frameOpened(EclipseFrameEvent evt) {

      // List entries are the 1-based row numbers, not the sheet numbers; the renderer and
      // editCurrentSheet map them back through invalid_sheets. With three rows the model holds 1,
      // 2, 3.
      int sheet_ct = invalid_sheets.dcount();
      for (int i = 1; i <= sheet_ct; i++)
         model.addElement(new Integer(i));
      // An empty relation leaves nothing selected, so Edit does nothing until a row exists.
      if (sheet_ct > 0)
         sheet_list.setSelectedIndex(0);
   }

   /**
    * Invoked when an action occurs. Opens the editor for the selected
    * sheet, or closes the dialog with the chosen option.
    * @param e the action event object that describes what event occurred
    */
   public void actionPerformed(ActionEvent e) {

      String cmd = e.getActionCommand();
      if (cmd.equals("Edit Price Sheet"))
         editCurrentSheet();
      else if (cmd.equals(DONE_OPTION) || cmd.equals(CANCEL_OPTION)) {
         setReturnValue(cmd);
         closeWindow();
      }
   }

   /**
    * Invoked when the mouse has been clicked on a component.
    * @param e A MouseEvent object describing the event.
    */
   public void mouseClicked(MouseEvent e) {
      if (e.getClickCount() == 2)
         editCurrentSheet();
   }

   /**
    * Invoked when the mouse enters a component.
    */
   public void mouseEntered(MouseEvent e) { }

   /**
    * Invoked when the mouse exits a component.
    */
   public void mouseExited(MouseEvent e) { }

   /**
    * Invoked when a mouse button is pressed on a component.
    */
   public void mousePressed(MouseEvent e) { }

   /**
    * Invoked when a mouse button is released on a component.
    */
   public void mouseReleased(MouseEvent e) {
      // Popup triggers are checked on release only; on platforms that report the trigger on press,
      // no menu appears.
      if (e.isPopupTrigger()) {
         Point click_pt = e.getPoint();
         int click_idx = sheet_list.locationToIndex(click_pt);
         if (click_idx >= 0) {
            // The popup is built lazily, only on the first right-click over a row.
            if (list_popup == null)
               createListPopup();
            // Selects the row under the pointer first, because the popup's Edit action works on
            // the current selection.
            sheet_list.setSelectedIndex(click_idx);
            list_popup.show(sheet_list, click_pt.x, click_pt.y);
         }
      }
   }

   private void createListPopup() {
      list_popup = new JPopupMenu();
      list_popup.add(new EMenuItem("Edit Price Sheet")).addActionListener(this);
   }

   private void editCurrentSheet() {

      // Null when nothing is selected; the edit is skipped but focus still returns to the list.
      Integer sel_index = (Integer)sheet_list.getSelectedValue();
      if (sel_index != null) {
         String sheet = invalid_sheets.toString(sel_index.intValue(), 1);
         // Show editor
         String res = EclipseWindowController.showDialog(this,
                                                         new PriceLineDates(sheet),
                                                         true);
         // Only the editor's "Update" result marks the row as corrected; any other result leaves
         // the flag as it was.
         if (res.equals("Update")) {
            // Field 2 of the row becomes "1"; the repaint is needed so the renderer shows the row
            // as fixed.
            invalid_sheets.set(sel_index.intValue(), 2, "1");
            sheet_list.repaint();
            if (allSheetsEdited())
               done_button.setEnabled(true);
         }
      }
      // Returns keyboard focus to the list so Ctrl+Enter works again after the editor closes.
      sheet_list.requestFocus();
   }

   private boolean allSheetsEdited() {
      boolean all_edited = true;
      int ct = invalid_sheets.dcount();
      for (int i = 1; i <= ct; i++) {
         // Stops at the first row whose flag is not true; an empty relation counts as all edited.
         if (!Tools.uniBoolean(invalid_sheets.get(i, 2))) {
            all_edited = false;
            break;
         }
      }
      return all_edited;
   }

   private void addCtrlEnterAction() {

      ActionMap amap = sheet_list.getActionMap();
      InputMap imap = sheet_list.getInputMap(JComponent.WHEN_FOCUSED);
      amap.put("ctrl-enter", new EAction(this) {
         public void runAction(ActionEvent e) {
            editCurrentSheet();
         }
      });
      // Registered only for WHEN_FOCUSED, so Ctrl+Enter works only while the list has focus.
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK), "ctrl-enter");
   }

   private class SheetRenderer
         extends InputPanel
         implements ListCellRenderer {

      private JLabel sheet_label;
      private JLabel fixed_label;

      public SheetRenderer() {

         // Assigns the outer class's field, so the border exists once the renderer is built in
         // initContent.
         no_focus_border = BorderFactory.createEmptyBorder(1, 1, 1, 1);
         // Create labels and set their properties
         sheet_label = new JLabel();
         fixed_label = new JLabel();
         fixed_label.setHorizontalAlignment(SwingConstants.RIGHT);
         sheet_label.setOpaque(false);
         fixed_label.setOpaque(false);
         add(sheet_label, fixed_label);
      }

      // Implements this method from the ListCellRenderer interface
      public Component getListCellRendererComponent(JList list,
                                                   Object value,
                                                   int index,
                                                   boolean is_selected,
                                                   boolean is_focused) {

         // The value is a model row number used as the index into invalid_sheets, not a sheet
         // number.
         int idx = ((Integer)value).intValue();
         boolean is_fixed = Tools.uniBoolean(invalid_sheets.get(idx, 2));
         sheet_label.setText(invalid_sheets.toString(idx, 1));
         fixed_label.setText(is_fixed ? "**fixed**" : "");

         if (is_focused)
            setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
         else
            setBorder(no_focus_border);

         Color fg;
         Color bg;
         if (is_selected) {
            fg = list.getSelectionForeground();
            bg = list.getSelectionBackground();
         }
         else {
            // Corrected rows that are not selected are drawn in gray; selection colors take
            // priority over this.
            fg = is_fixed ? Color.gray : list.getForeground();
            bg = list.getBackground();
         }
         sheet_label.setForeground(fg);
         fixed_label.setForeground(fg);
         setBackground(bg);
         return this;
      }
   }
}
