package com.obnedor.maintenance.pricing;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * This ContentPane is used to determine the real start point and ending
 * line/page of the given maintenance matrix.
 *
 */
public class EndLineDialog extends ContentPane implements ActionListener {

   //ending page/line entered
   private int page_entered = 0;
   private int line_entered = 0;
   private int page_ct = 0;

   protected int get_type;
   protected String branch_id;
   protected String mx_cc;
   protected String mx_pp;
   protected String mx_eff;
   protected String mx_exp; 
   protected String mx_pline; 
   protected EDynArray matrix_setup;
   protected int cur_line;
   protected int cur_page;
   private int true_start_line = 0;
   private int true_end_line = 0;
   protected String minimum_display_lines;
   
   /**
    * Attribute n holds one entry per line of page n; the value at page n, line m is that line's
    * absolute position in the whole matrix, read by getTrueLines.
    */
   private EDynArray total_count;

   private NumberInput page_field;
   private NumberInput line_field;
   private NumberInput st_page_field;
   private NumberInput st_line_field;
   
   private String button_action;
   
   //  [ OK ]       [ Cancel ]
   public static final String OK_ACTION = "OK";
   public static final String CANCEL_ACTION = "CANCEL";

   private static final Logger LOGGER = Logger.getLogger(EndLineDialog.class);
   
   /**
    * Creates a dialog for determining the values of the begin/end line and begin/end page
    * variables used to break up pricing matrices from get_type, branch_id, matrix_setup, 
    * minimum_display_lines, mx_cc, mx_pp, and mx_eff.
    * 
    * @param get_type
    * @param branch_id
    * @param mx_cc
    * @param mx_pp
    * @param mx_eff
    * @param matrix_setup
    * @param cur_page
    * @param cur_line
    * @param minimum_display_lines
    * @param mx_exp
    * @param mx_pline
    */
   public EndLineDialog(int get_type, String branch_id, String mx_cc, String mx_pp, String mx_eff, 
                         EDynArray matrix_setup, int cur_page, int cur_line, 
                         String minimum_display_lines, String mx_exp, String mx_pline) {
      super("Ending Line");
      this.get_type = get_type;
      this.branch_id = branch_id;
      this.mx_cc = mx_cc;
      this.mx_pp = mx_pp;
      this.mx_eff = mx_eff;
      this.matrix_setup = matrix_setup;
      this.cur_page = cur_page;
      this.cur_line = cur_line;
      this.mx_exp = mx_exp;
      this.mx_pline = mx_pline;
      this.minimum_display_lines = minimum_display_lines;
   }
   @Override
   public void initContent() {
      button_action = CANCEL_ACTION;
      this.setLayout(new BorderLayout());
      getTotalLines();
      page_field = new NumberInput("pageInput", 0);
      line_field = new NumberInput("lineInput", 0);
      st_page_field = new NumberInput("stPageInput", 0);
      st_line_field = new NumberInput("stLineInput", 0);

      st_page_field.setEditable(false);
      st_line_field.setEditable(false);
      
      st_page_field.setID(cur_page + "");
      st_line_field.setID(cur_line + "");
      
      // Page count is the number of attributes in the count array; an empty result gives 0, so the
      // End Page field defaults to 0.
      page_ct = total_count.dcount() ;
      //if page is < 1, that should mean we're on the first and only page
      //line count needs to reflect that by not trying to compare with a page
      //that does not exist
      int line_ct = (page_ct < 1) ? 0 : total_count.dcount(page_ct);
      // The end fields default to the last line of the last page, while the start fields show the
      // current position read-only.
      page_field.setID(page_ct + "");
      line_field.setID(line_ct + "");

      InputPanel panel = new InputPanel();
      panel.add("Start Page", st_page_field);
      panel.add("Start Line", st_line_field);
      panel.add("End Page", page_field);
      panel.add("End Line", line_field);

      //action for the ok button
      EButton ok_button = new EButton("", "OK", 'O',
             new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                   button_action = OK_ACTION;
                   // The true lines are computed before closeWindow, which runs
                   // windowCloseAllowed; if that rejects the input, the values computed here
                   // remain set even though the dialog stays open.
                   getTrueLines();
                   closeWindow();
                }
           });
      
      //action for the cancel button
      EButton cancel_button = new EButton("", "Cancel", 'C',
             new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                   button_action = CANCEL_ACTION;
                   closeWindow();
                }
           });
      
      JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      button_panel.add(ok_button);
      button_panel.add(cancel_button);
      
      add(panel, BorderLayout.NORTH);
      add(button_panel, BorderLayout.SOUTH);
      

   }   
   
   @Override
   public boolean windowCloseAllowed() {
      
      // Cancel always closes without validation; only OK runs the range checks below.
      if (button_action.equals(CANCEL_ACTION)) {
         return true;
      } else {
      
         // The entered values are reread here because the user may have edited the fields after
         // the dialog opened.
         page_entered = Tools.uniInt(page_field.getID());
         line_entered = Tools.uniInt(line_field.getID());
   
         //check for page entered to be less than start
         if (page_entered < cur_page) {
            EclipseOptionPane.showErrorMessage("windowCloseAllowed1", this, "Page Entered Must Be Greater Than or Equal To " + cur_page);
            page_field.requestFocus();
            return false;
         }
   
         // On the same page as the start point, the line must not precede the current line; on a
         // later page any line number passes this check.
         if (page_entered == cur_page) {
            if (line_entered < cur_line) {
               EclipseOptionPane.showErrorMessage("windowCloseAllowed2", this, "Line Entered Must Be Greater Than or Equal To " + cur_line);
               line_field.requestFocus();
               return false;
            }
         }
   
         //check for page entered to be greater than the last page in that matrix
         if (page_entered > page_ct) {
            EclipseOptionPane.showErrorMessage("windowCloseAllowed3", this, "Page Entered Must Be Less Than or Equal To " + page_ct);
            page_field.requestFocus();
            return false;
         }
   
         //check for line entered to be greater than the last line in that page in that matrix
         int last_line = total_count.dcount(page_entered);
         if (line_entered > last_line) {
            EclipseOptionPane.showErrorMessage("windowCloseAllowed4", this, "Line Entered Must Be Less Than or Equal To " + last_line);
            line_field.requestFocus();
            return false;
         }
   
         return true;
      }
   }
   
   /**
    * call JAVA.MATRIX.ALL.GET.COUNT to get the number of lines in the matrix
    */
   protected void getTotalLines() {
      // The true lines are reset so a failed count call leaves start and end at 0.
      true_start_line = 0;
      true_end_line = 0;
      
      try {
         // The subroutine takes ten arguments; argument 6 is left unset because the count array
         // comes back through it.
         EclipseSubroutine subr = new EclipseSubroutine("JAVA.MATRIX.ALL.GET.COUNT", 10);
         subr.setArg(0, get_type);
         subr.setArg(1, branch_id);
         subr.setArg(2, mx_cc);
         subr.setArg(3, mx_pp);
         subr.setArg(4, mx_eff);
         subr.setArg(5, matrix_setup.toString());
         // The minimum display lines value is passed as an integer, so a non-numeric string
         // reaches the subroutine as whatever Tools.uniInt makes of it.
         subr.setArg(7, Tools.uniInt(minimum_display_lines));
         subr.setArg(8, mx_exp);
         subr.setArg(9, mx_pline);
   
         subr.call();
         total_count = new EDynArray(subr.getArg(6));
   
      } catch(Exception e) {
         LOGGER.error("Failed to complete call to subroutine JAVA.MATRIX.ALL.GET.COUNT.", e);
      }
   }
   
   /**
    * Sets the true lines for the range of pages/lines
    */
   protected void getTrueLines() {
      int end_page = Tools.uniInt(page_field.getID());
      int end_line = Tools.uniInt(line_field.getID());
      
      // The start point is the page and line the dialog was opened with, not the read-only start
      // fields.
      true_start_line = Tools.uniInt(total_count.get(cur_page,cur_line).toString());
      // The end point uses the current field values, which may not yet have passed
      // windowCloseAllowed.
      true_end_line = Tools.uniInt(total_count.get(end_page,end_line).toString());
   }
   /**
    * Returns the button action OK/CANCEL
    */
   public String getButtonAction() {
      
      return button_action;
   }
   /**
    * Returns the true start line
    */
   public int getStartLine() {
      
      return true_start_line;
   }
   /**
    * Returns the true end line
    */
   public int getEndLine() {
      
      return true_end_line;
   }
}
