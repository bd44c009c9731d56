package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.userdefined.ScreenSettings;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Generic wizard super-class that others will extend to provide functionality.
 * This wizard utilizes the cardlayout. It will create a panel, add a card layout
 * then called its own protected void setUpFieldsPanel() for subclasses to add
 * their panels. It creates a top panel that has the description label and line.
 * Every subclass should have a descrition label.
 * It also creates a bottom panel that has all of the buttons, Cancel, Back, Next, Finish.
 * <p>In addition to setting up the panels, this wizard through the use of method overriding
 * will also deactivate/enable buttons.
 */

public abstract class NewWizardPane extends ContentPane
{
   protected int   step=1;
   protected JPanel fields_panel;
   protected JPanel top_panel;
   protected JPanel bottom_panel;
   protected JLabel description=new JLabel("");
   protected EButton cancel, next, finish, previous;
   protected CardLayout card_layout=new CardLayout();
   protected int    num_steps;
   protected boolean all_steps_done=false;
   protected  String ret_val="";
   public final static String OK="OK";
   public final static String CANCEL="CANCEL";
   protected boolean prompt_cancel=false;

   protected String type;
   protected EclipseCheckBox wizard;

   public final static String CUSTOMER = "C";
   public final static String VENDOR = "V";
   public final static String PRODUCT = "P";

   /**
    * Sets up the screen. Creates the panel for the bottom buttons and the
    * top panel that has the row is in indication label
    */

   public void initContent()
   {
      // Subclasses build fields_panel here, so it must run before fields_panel is added to the
      // layout below; type must already be set, since the checkbox setup reads it.
      setUpFieldsPanel();
      cancel   = new EButton("","Cancel");
      cancel.setMnemonic('C');
      cancel.addActionListener(this);
      next=new EButton("","Next >");
      next.setActionCommand("Next");
      next.setMnemonic('N');
      next.addActionListener(this);
      previous=new EButton("","< Back");
      previous.setActionCommand("Previous");
      previous.setMnemonic('B');
      previous.addActionListener(this);
      finish=new EButton("","Finish");
      finish.setMnemonic('F');
      finish.addActionListener(this);

      // add wizard checkbox
      JPanel wizard_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      wizard = new EclipseCheckBox("wizardCheckBox", "Use new wizard by default");
      wizard.addActionListener(this);
      wizard.setActionCommand("Wizard");
      wizard_panel.add(wizard);

      // initialize current wizard setting info
      String screen = "maintenance.product.ProductMaint";
      // The same type-to-screen mapping is repeated in the "Wizard" branch of actionPerformed;
      // change both together or the setting is read from one screen and saved to another.
      if(type.equals(CUSTOMER)) screen = "maintenance.entity.CustomerMaint";
      else if(type.equals(VENDOR)) screen = "maintenance.entity.VendorMaint";
      String val = ScreenSettings.getSetting("NEW.OPTION", screen);
      // The stored setting is "1" when checked and empty when not, as written by the "Wizard"
      // branch.
      wizard.setSelected( Tools.uniBoolean(val) );

      bottom_panel=new JPanel(new FlowLayout(FlowLayout.CENTER));
      bottom_panel.add(previous);
      bottom_panel.add(next);
      bottom_panel.add(finish);
      bottom_panel.add(cancel);

      // bottom panel may now consist of two panels
      JPanel bottom_main = new JPanel(new GridLayout(2,1));
      bottom_main.add(wizard_panel);
      bottom_main.add(bottom_panel);

      top_panel=new JPanel(new BorderLayout());
      description.setFont(UIManager.getFont("Label.font").deriveFont(Font.BOLD, 14.0F));
      JPanel temp=new JPanel(new FlowLayout(FlowLayout.CENTER));
      temp.add(description);
      top_panel.add(temp,BorderLayout.CENTER);
      top_panel.add(new JSeparator(),BorderLayout.SOUTH);
      setLayout(new BorderLayout());
      add(top_panel, BorderLayout.NORTH);
      add(fields_panel,BorderLayout.CENTER);
      add(bottom_main,BorderLayout.SOUTH);

      // Runs after the buttons exist, so the first description and button states match step 1.
      setDescription(step);
      enableButtons();

      // F12 cancels the wizard
    ActionMap amap = getActionMap();
    amap.put("F12", new AbstractAction(){
      public void actionPerformed(ActionEvent ev)
      {
        cancelIt();
      }
      });

    InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    // F12 with no modifiers fires while any child of this pane has focus.
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), "F12");
   }

   /**
    * Sets the description for which row it is in and the subject of the row, like
    * Selection #2 is for editing
    * @param _step - what row/step are we on.
    */

   protected abstract void setDescription(int _step);

   /**
    * Creates all the panels that are on each row.
    */

   protected abstract void setUpFieldsPanel();

   /**
    * Validates the next screen. Will override to check data and return true in
    * the end if all is ok
    * @return <code>true<code> if this screen can go onto the next one,
    * <code>false<code> if the stay on the same screen. By default, it is true.
    */
   protected boolean nextOK()
   {
      return true;
   }

   /**
    * Enables all the buttons based on the conditions: 1. step = 1 or not, 2. step = to num_steps or not.
    */
   protected void enableButtons()
   {
      if(step==1) previous.setEnabled(false);
       else
          previous.setEnabled(true);
      // Next is disabled only on the exact last step, so num_steps must be set by the subclass
      // before initContent runs.
      if(step==num_steps) next.setEnabled(false);
       else
          next.setEnabled(true);
      // Finish depends on finishOK, which returns false here, so subclasses must override it to
      // ever allow finishing.
      finish.setEnabled(finishOK());
   }

   /**
    * Handles Next, Previous, Cancel, Finish and the wizard checkbox.
    */
   public void actionPerformed(ActionEvent e)
   {
      // The superclass gets every event first; the commands below are matched on exact strings set
      // in initContent.
      super.actionPerformed(e);
      String cmd=e.getActionCommand();
      if(cmd.equals("Next"))
      {
         if(nextOK())
         {
            card_layout.next(fields_panel);
            step++;
            setDescription(step);
            // all_steps_done stays true once the last step is reached, even if the user goes back.
            if(step==num_steps) all_steps_done=true;
            enableButtons();
            // After the first successful Next, cancelling asks for confirmation.
            prompt_cancel=true;
         }
      }
      else if(cmd.equals("Previous"))
      {
         card_layout.previous(fields_panel);
         step--;
         setDescription(step);
         enableButtons();
      }
      else if(cmd.equals("Cancel"))
      {
         cancelIt();
      }
      else if(cmd.equals("Finish"))
      {
          // Finish runs the same validation as Next, and ret_val is set to OK before saveData so
          // subclasses can check it.
          if(nextOK())
          {
             ret_val=OK;
             saveData();
             closeWindow();
          }
      }
      else if(cmd.equals("Wizard"))
      {
         // An unchecked box stores an empty string rather than "0".
         String sel = wizard.isSelected() ? "1" : "";
         String screen = "maintenance.product.ProductMaint";
         if(type.equals(CUSTOMER)) screen = "maintenance.entity.CustomerMaint";
         else if(type.equals(VENDOR)) screen = "maintenance.entity.VendorMaint";

         // update proper user setting
         ScreenSettings.setSetting("NEW.OPTION",screen,sel);
         ScreenSettings.saveSettings(screen);
      }
   }

   /**
    * Cancels the wizard. Once the user has moved past the first step, asks
    * "Are you sure you want to cancel...?" first; if confirmed, or if no prompt is
    * needed, sets the return value to Cancel and closes the window.
    */
   protected void cancelIt()
   {
      if(prompt_cancel)
      {
         int op=EclipseOptionPane.showConfirmDialog("cancelIt",this,"Are you sure you want to cancel the creation of this entity ?",getTitle(),EclipseOptionPane.YES_NO_OPTION);
         // 6 is the confirm result that closes the wizard; any other answer leaves it open.
         if(op==EclipseOptionPane.YES_OPTION)
         {
            ret_val=CANCEL;
            closeWindow();
         }
      }
      else
      {
         ret_val=CANCEL;
         closeWindow();
      }
   }

   /**
    * This method will be called to save all inputed data.
    * It should check the value of <code>ret_val</code> to determine that @link {@link #OK} was passed
    * in before taking any action.
    */
   public abstract void saveData();

   /**
    * Returns a value indicating the user's choice
    * @return either OK or CANCEL
    */
   public String getReturnValue()
   {
      return ret_val;
   }

   /**
    * Checks to see if enough data exists to warrant the Finish button to be active.
    */
   public boolean finishOK()
   {
      return false;
   }
}
