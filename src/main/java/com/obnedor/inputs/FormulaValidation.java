package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.PromptsManager;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;

/**
 * Validates a formula by passing it to the PARSE.FORMULA subroutine and reporting errors to the
 * parent pane, either inline or as a dialog.
 */
public class FormulaValidation extends Validation {    
    private Component parent;
    private boolean display_in_dialog;

    /**
     *  Constructor for the FormulaValidation object
     *
     * @param  parent  Parent window of validation
     */
    public FormulaValidation(Component parent) {
        this(parent, false);
    }

    /**
     *  Constructor for the FormulaValidation object
     *
     * @param  parent             Parent window of validation
     * @param  display_in_dialog  Will display error messages as dialogs if
     *      true.
     */
    public FormulaValidation(Component parent, boolean display_in_dialog) {
        this.parent    = parent;
        this.display_in_dialog = display_in_dialog;
    }


    /**
     *  Checks the formula through PARSE.FORMULA.
     *
     * @param  field        Field being validated.
     * @param  word  String to convert.
     * @param  help                true if help was entered.
     * @param  validation_mode validation_mode
     * @return 1 if the formula is invalid, 0 otherwise.
     */
    @Override
    public int validate(InputField field, Object word, boolean help, String validation_mode) {
        boolean error_flag = false;
        try {
            EclipseSubroutine subr = new EclipseSubroutine("PARSE.FORMULA",4);
            subr.setArg(0,word);
            subr.call();
            // Argument 3 of the subroutine carries the error flag; any true value marks the
            // formula invalid.
            error_flag = Tools.uniBoolean(subr.getArg(3));
        } catch (Exception e) {
          LOGGER.error("Failed to complete call to subroutine PARSE.FORMULA.",e);
          // A failed subroutine call is treated as an invalid formula, so the field never accepts
          // unchecked input.
          error_flag = true;
        }
        

        if (error_flag) {
          fireInvalidData(field);
          try {
            if (parent instanceof ContentPane) {
              ContentPane ct =((ContentPane) parent);
              if (display_in_dialog) {
                String msg = PromptsManager.getPrompt("%8");
                // The prompt uses value marks as line breaks; they are turned into newlines so the
                // dialog shows separate lines.
                msg = msg.replace('\u00fd', '\n');

                EclipseOptionPane.showMessageDialog("validate",ct, msg.toString());

              } else {

                // Inline messages are shown without the value mark conversion.
                ct.showMessage(PromptsManager.getPrompt("%8"));
              }
            } else {
              // Without a ContentPane parent, a fresh ContentPane is created only to host the
              // dialog, so a message is always shown.
              ContentPane ct = new ContentPane();
              String msg = PromptsManager.getPrompt("%8");
              msg = msg.replace('\u00fd', '\n');
              EclipseOptionPane.showMessageDialog("validate2",ct, msg.toString());

            }
          } catch (NullPointerException e) {
            LOGGER.error("No Parent Specified in FormulaValidation",e);
          }
          return 1;
        } else {
          // On success the raw text is used as both the ID and the display value.
          fireAllData(field,word,word);
          return 0;
        }
    }
    
   /** Logger for this class */
    private static final Logger LOGGER = Logger.getLogger(FormulaValidation.class);
}
