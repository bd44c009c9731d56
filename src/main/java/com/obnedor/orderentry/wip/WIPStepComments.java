/*
 * Edits the process comments of one generation of a work order ledger and lets the user append
 * standard comments read from a control record for the order's current step. The constructor
 * captures the ledger, generation and step. initContent builds the text area, status bar and
 * menus. frameOpened then fills them, so it must run after initContent. Edits set a changed flag,
 * and Save keeps the flattened text in memory, which callers read back through getComments.
 * Closing with unsaved edits asks whether to save.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.table.MenuTableDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/***************************************************************************************************/
//
//   Description: Input comments for a particular work order processing step.
// 
/***************************************************************************************************/

public class WIPStepComments extends ContentPane implements ActionListener, InputChangeListener
{
   /**
    * The step is read once here from the generation's transaction ID field; it feeds both the
    * status bar label and the standard comment lookup.
    */
   public WIPStepComments(Ledger order,int gen)
   {
      this.order = order;
      this.gen = gen;
      step = order.getField(Ledger.TRANSACTION_ID,gen);
   }

   public String getTitle()
   { 
      return "Work Order Process Comments";
   }

   public void frameOpened(EclipseFrameEvent evt)
   {
      order_label.setText(order.getID());
      step_label.setText(step);

      getInitialComments();
      getStandardComments();
   }
   
   private void getInitialComments()
   {
      // The separator character in the stored text is replaced with newlines so the text area
      // breaks lines at those points.
      String cmts = order.getField(Ledger.PROCESS_COMMENTS,gen).toString();
      cmts = cmts.replace('\u00fc','\n');
      comment_field.setID(cmts);
      comment_field.requestFocus();
   }

   private void getStandardComments()
   {
      // Both arrays are rebuilt on each call, so they stay empty when the control record is
      // missing or the step is not listed, and the menu item is then disabled below.
      standard_types = new EDynArray();
      standard_cmts = new EDynArray();

      EDynArray scmts = Tools.readControlRecord("VALID.WIP.IDS");
      if (scmts != null)
      {
         EDynArray steps = new EDynArray(scmts.get(STD_STEPS));
         // Attribute STD_STEPS of the control record lists the steps, and a position above zero
         // means the step was found. That same position selects the step's entries from attributes
         // STD_TYPES and STD_COMMENTS.
         int pos = Tools.locate(step,steps.get(1),1,0);

         if (pos > 0)
         {
            standard_types.set(STD_STEPS,scmts.get(STD_TYPES,pos).raise(1));
            standard_cmts.set(STD_STEPS,scmts.get(STD_COMMENTS,pos).raise(1));
         }
      }

      if (standard_types.dcount(STD_STEPS) < 1)
      {
         standard_menu.setEnabled(false);
      }
   }

   public void initContent()
   {
      createPanel();
      createMenus();

      // A view-only ledger gets a red status label, and the whole pane is switched to view-only
      // mode.
      if (order.isViewOnly())
      {
         view_label.setForeground(Color.red);
         view_label.setText("View Only");
         setViewOnly(true);
      }
   }

   private void createPanel()
   {
      comment_field = new TextAreaInput("f1",8,25);
      comment_field.setFont(EclipseFontManager.getEclipseMonoSpacedFont().deriveFont(Font.PLAIN));
      comment_field.addInputChangeListener(this);

      JPanel comment_panel = new JPanel(new BorderLayout());
      comment_panel.add(comment_field);
      comment_panel.setBorder(BorderFactory.createTitledBorder("Process Comments"));

      EclipseStatusBar status_bar = new EclipseStatusBar();

      order_label = new JLabel("");
      step_label = new JLabel("");
      view_label = new JLabel("");

      status_bar.add("Order ID: ",order_label,1.8);
      status_bar.add("Step: ",step_label,1.5);
      status_bar.add(view_label,1.0);

      setLayout(new BorderLayout());
      add(comment_panel,BorderLayout.CENTER);
      add(status_bar,BorderLayout.SOUTH);
   }

   private void createMenus()
   {
      menus = new EMenu[2];

      menus[0] = new EMenu("File",this);
      menus[0].setMnemonic('F');
      menus[1] = new EMenu("Edit",this);
      menus[1].setMnemonic('E');

      menus[0].addItem("Save",KeyEvent.VK_S,0,this,true,false);
      menus[0].addItem("Exit",'x',0,this,false,false);

      menus[1].addItem("Standard Comments",KeyEvent.VK_S,0,this,true,false);
      // The item is kept so getStandardComments can disable it when the step has no standard
      // comments; index 0 is right because it is the only item added to Edit.
      standard_menu = (EMenuItem)menus[1].getItem(0);
      standard_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,java.awt.Event.CTRL_MASK,false));
   }

   public void inputValueChanged(InputChangeEvent evt)
   {
      // Only edits to the comment field mark the pane as changed, and that flag makes
      // windowCloseAllowed prompt before closing.
      if (evt.getSource().equals(comment_field))
      {
         changed = true;
      }
   }

   public void actionPerformed(ActionEvent e)
   {
      String cmd = e.getActionCommand();

      if (cmd.equals("Save"))
      {
         saveComments();
      }
      else if (cmd.equals("Exit"))
      {
         closeWindow();
      }
      else if (cmd.equals("Standard Comments"))
      {
         addStandardComments();
      }
   }

   private void addStandardComments()
   {
      MenuTableDialog cmt_dialog = MenuTableDialog.create(
            this,
            "Standard Comments",
            null,
         standard_types,
         standard_cmts);
      cmt_dialog.showDialog();
      String new_comment = cmt_dialog.getSelectedID();

      // An empty selection leaves the text and the changed flag untouched.
      if (! new_comment.equals(""))
      {
         new_comment = new_comment.replace('\u00fc','\n');

         String comments = comment_field.getID();
         // The chosen comment goes on a new line after any existing text, so existing "A" plus
         // chosen "B" gives "A\nB"; an empty field just receives the comment.
         if (! comments.equals(""))
         {
            new_comment = comments + "\n" + new_comment;
         }

         comment_field.setID(new_comment);
         changed = true;
      }
   }

   public boolean hasExternalMenus()
   {
      return true;
   }

   public Component[] getExternalMenus()
   {
      return menus;
   }

   public void saveComments()
   {
      // The field text is wrapped in a dynamic array, and lowerString(1) gives the string that
      // getComments returns; nothing is written to the ledger here.
      EDynArray cmts = new EDynArray(comment_field.getID());
      updatedComments = cmts.lowerString(1);
      saved = true;
      changed = false;
   }
   
   public String getComments()
   {
      // After saveComments has run, callers get the saved text; otherwise they get the ledger's
      // unchanged value, so a declined save still yields the original comments.
      if (saved)
      {
         return updatedComments;
      }

      return order.getField(Ledger.PROCESS_COMMENTS,gen).toString();
   }

   public boolean windowCloseAllowed()
   {
      if (! view_only && changed)
      {
         int ans = EclipseOptionPane.showSaveDialog(
            "saveOK",this);

         // 0 = cancel, 6 = yes
         if (ans == EclipseOptionPane.CANCEL_OPTION)
         {
            return false;
         }

         // A cancel answer keeps the window open, yes saves first, and any other answer closes
         // without saving.
         if (ans == EclipseOptionPane.YES_OPTION)
         {
            saveComments();
         }
      }

      return true;
   }

   private Ledger order;
   private int gen;
   private boolean changed = false;
   private String step;

   private String updatedComments = "";
   private boolean saved = false;

   private EDynArray standard_types;
   private EDynArray standard_cmts;

   private EMenu[] menus;
   private EMenuItem standard_menu;
   
   private TextAreaInput comment_field;

   private JLabel order_label;
   private JLabel step_label;
   private JLabel view_label;

   /**
    * Attribute numbers in the VALID.WIP.IDS control record: the step list, the per-step types and
    * the per-step comments.
    */
   protected static final int STD_STEPS = 1;
   protected static final int STD_TYPES = 2;
   protected static final int STD_COMMENTS = 3;
}
