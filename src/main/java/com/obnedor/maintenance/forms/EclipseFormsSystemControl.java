/*
 * A one-way screen for switching Eclipse Forms on for the whole system. init builds an HTML notice
 * above a single button, and this class listens to that button. A click asks the user to type a
 * confirmation phrase; only an exact match calls the ECLIPSE.FORMS.CMP.OVRD subroutine with
 * "ENABLE", reports success and closes the parent window. The subroutine object is created once in
 * init and reused on every click.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.RowPanel;
import com.obnedor.SessionException;
import com.obnedor.switcher.Switchable;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

/**
 *    Switchable screen to enable Eclipse Forms for the entire system.
 */
public class EclipseFormsSystemControl extends Switchable implements ActionListener {
  /**
   * actionPerformed recognises the click only when the event's action command equals this text, so
   * the button label and the check must stay in step.
   */
  private static String ENABLE_BUTTON_TEXT = "Enable Eclipse Forms (System)";
  private static Logger LOGGER = Logger.getLogger(EclipseFormsSystemControl.class);

  /**
   * Owner of the dialogs and the window closed after a successful enable.
   */
  private ContentPane parent;
  private EButton enableForms;
  /**
   * Built in init with two arguments; only argument 0 is set before each call.
   */
  private EclipseSubroutine subr;
  
  public EclipseFormsSystemControl(ContentPane parent){
    this.parent = parent;
    
    init();
  }
  
  protected void init() {
	  subr = new EclipseSubroutine("ECLIPSE.FORMS.CMP.OVRD", 2);
	    //set layout
	    setLayout(new BorderLayout());
	    //Build info panel
	    JEditorPane infoPanel = new JEditorPane();
	    // The background colour and non-opaque setting let the notice blend into the screen
	    // instead of showing as an editor box.
	    infoPanel.setBackground(getBackground());
	    infoPanel.setOpaque(false);
	    infoPanel.setContentType("text/html");
	    infoPanel.setEditable(false);
	    // Makes the HTML text use the component's font rather than the HTML default.
	    infoPanel.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
	    String msg = "<html><br>";
	    msg += "Eclipse Forms is currently <b>disabled</b> for the system. ";
	    msg += "Use this screen to enable Eclipse Forms for <b>all users</b><br>";
	    msg += "in the system. Note that, once this action has been taken, ";
	    msg += "it <i>cannot</i> be undone.<br>&nbsp;";
	    infoPanel.setText(msg);
	    JPanel topPanel = new JPanel();
	    topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));
	    topPanel.add(infoPanel);
	    //build middle panel
	    enableForms = new EButton("enable_forms", ENABLE_BUTTON_TEXT);
	    enableForms.addActionListener(this);
	    RowPanel buttonPanel = new RowPanel();
	    buttonPanel.add(enableForms);
	    JPanel midPanel = new JPanel(new BorderLayout());
	    midPanel.add(buttonPanel, BorderLayout.CENTER);
	    topPanel.add(midPanel);
	    
	    add(topPanel, BorderLayout.NORTH);
  }
  
  public void actionPerformed(ActionEvent evt){
    String action = evt.getActionCommand();
    
    if(action.equals(ENABLE_BUTTON_TEXT)){
      String prompt = "You are about to enable Eclipse Forms for the entire system.\u00FE";
      prompt += "Warning: This action cannot be undone!\u00FE\u00FE";
      prompt += "Type 'ENABLE ECLIPSE FORMS' below and click OK to\u00FE";
      prompt += "continue.";
      String ans = EclipseOptionPane.showInputDialog("enable_forms", parent, prompt).toString(1, 1);
      // The match is exact and case-sensitive, so "enable eclipse forms" fails and gets the
      // mismatch message, while an empty answer shows nothing.
      if(ans.equals("ENABLE ECLIPSE FORMS")){
        try {
          subr.setArg(0, "ENABLE");
          subr.call(); 
          String msg = "Eclipse Forms have been enabled for the system.\u00FE";
          msg += "All users must relog for changes to take effect.";
          EclipseOptionPane.showConfirmDialog("forms_on", parent, msg, parent.getTitle(), EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
          // Reached only after the call returns without an exception; on failure the window stays
          // open so the user can try again.
          parent.closeWindow(false);
        } catch ( SessionException se ) {
          String msg = "Unable to enable Eclipse Forms!";
          EclipseOptionPane.showErrorMessage("forms_error_3", parent, msg);
          LOGGER.error(msg, se);
        }
      } else if(!ans.equals("")){
        // The entered text is shown so the user can see how it differed.
        String msg = "The text entered (" + ans + ") did not match the required\u00FE"; 
        msg += "text (ENABLE ECLIPSE FORMS).\u00FE\u00FE";
        msg += "Eclipse Forms is not enabled for the system.";
        EclipseOptionPane.showConfirmDialog("forms_off", parent, msg, parent.getTitle(), EclipseOptionPane.OK_OPTION, EclipseOptionPane.ERROR_MESSAGE);
      }
    }
  } // end actionPerformed()
}
