package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * The class <code>DefaultBranchOptions</code> lets the user choose the default branch/territory
 * and stores the choice as screen settings of the given pane.
 */
public class DefaultBranchOptions extends ContentPane implements InputChangeListener
{
   private InputField dflt_line_field;
   private BranchInputField dflt_branch_field;
   /**
    * Compared with "Yes" exactly, so null here fails in initContent.
    */
   private String dflt_ln_br;
   private String dflt_br;
   private String dflt_disp;
   private ContentPane vendor_pane;

   /**
    * Creates a new instance of <code>DefaultBranchOptions</code>
    *
    * @param dflt_ln_br "Yes" to default from the current line.
    * @param dflt_br The default branch/territory id.
    * @param dflt_disp The display string of the default branch/territory.
    * @param vendor_pane The pane whose screen settings receive the choice.
    */
   public DefaultBranchOptions(String dflt_ln_br, String dflt_br, String dflt_disp, ContentPane vendor_pane)
   {
      this.dflt_ln_br = dflt_ln_br;
      this.dflt_br = dflt_br;
      this.dflt_disp = dflt_disp;
      this.vendor_pane = vendor_pane;
   }
   
   /**
    * Called to initialize the content pane for the default branch options.  All objects must be created,
    * initialized, and laid out in this method.
    */
   public void initContent()
   {
      // Allowed values are empty, Yes or No.
      dflt_line_field = new InputField("dfltline", new DataValidation(",Yes,No"), 3, false);
      dflt_branch_field = new BranchInputField("branch", 10, 1, false, true);
      dflt_line_field.addInputChangeListener(this);

      // With Yes the branch comes from the current line, so the branch field is cleared and
      // locked; otherwise the saved branch and its display text are restored and left editable.
      if (dflt_ln_br.equals("Yes"))
      {
         dflt_line_field.setValue("Yes");
         dflt_branch_field.setValue("");
         dflt_branch_field.setDisplayString("");
         dflt_branch_field.setEditable(false);
      }
      else
      {
         dflt_line_field.setValue("No");
         dflt_branch_field.setValue(dflt_br);
         dflt_branch_field.setDisplayString(dflt_disp);
         dflt_branch_field.setEditable(true);
      }
      // Marks the line field as the initial ID field of the pane.
      dflt_line_field.setAsInitialIDField(true);

      InputPanel branch_panel = new InputPanel();
      branch_panel.add("Default From Current Line", dflt_line_field);
      branch_panel.add("Default Branch/Territory", dflt_branch_field);
      branch_panel.setBorder(BorderFactory.createTitledBorder(""));

      setLayout(new BorderLayout(5, 5));
      add(branch_panel, BorderLayout.NORTH);
   }
   
   public void inputValueChanged(InputChangeEvent evt)
   {
      Object src = evt.getSource();
      // Only the line field has this listener attached, but the source is checked anyway.
      if (src.equals(dflt_line_field))
      {
         if (dflt_line_field.getID().equals("Yes"))
         {
            // Switching to Yes throws away any branch already typed; switching back to No does not
            // bring it back.
            dflt_branch_field.setValue("");
            dflt_branch_field.setDisplayString("");
            dflt_branch_field.setEditable(false);
            return;
         }
         else
         {
            dflt_branch_field.setEditable(true);
            return;
         }
      }
   }
   
   /**
    * Closing is always allowed; the choice is written to the pane's screen settings here as a side
    * effect.
    */
   public boolean windowCloseAllowed()
   {
      if (dflt_line_field.getID().equals("Yes"))
      {
         // This setting is saved as "1" or empty, not the "Yes" value taken in by the constructor.
         vendor_pane.setScreenSetting("DFLT.LN.BR", "1");
         vendor_pane.setScreenSetting("DFLT.BR", "");
         vendor_pane.setScreenSetting("DFLT.DISP", "");
      }
      else
      {
         vendor_pane.setScreenSetting("DFLT.LN.BR", "");
         vendor_pane.setScreenSetting("DFLT.BR", dflt_branch_field.getID());
         vendor_pane.setScreenSetting("DFLT.DISP", dflt_branch_field.getDisplayString());
      }
      
      return true;
   }
}
