package com.obnedor;

import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
* This class is an extension of the EclipseOptionPane class that provides a way
* to force the user to change the initial value of a control.
*/
public class EclipseOptionPaneForceChangeInitial extends EclipseOptionPane {

   /**
    * Shown in the field when forceChangeInitial is set and the caller passes an empty initial
    * value, so the user starts from text that must be replaced.
    */
   private static final String DEFAULT_INITIAL_VALUE = "Please choose a valid option.";

           /**
        * This method will show a message dialog requesting user input. <br><br>
        *
        * There are alot of different combinations of potential parameters you can pass
        * in to the showInputDialog() method calls in order to respond the needs of
        * various applications. In general, the parameters you pass in will map to the
        * similarly named fields on a classic SE88 application screen unless noted below.<br><br>
        *
        *
        * <b>help_id</b> - The id parameter is used to uniquely identify a given screen. The
        * id can be any String to help identify the screen. <br><br>
        *
        * <b>Prompt</b> - The prompt value is what will appear in the top field. One
        * notable exception is when you wish the prompt to display in a read-only
        * text area in a bigger window. In which case, you should embed a thorn character
        * (Þ or 254d) between each line of the prompt. In that way a sole carraige return
        * will not cause the display to jump, but a carraige return followed by a thorn
        * will cause the prompt to jump to the next line.<br><br>
        *
        * <b>validation</b> - The validation determines what challenges an input
        * must pass in order to be submitted in the input field.<br><br>
        *
        * <b>initial_value</b> - The initial_value String determines what the input field
        * will display initially.<br><br>
        *
        * <b>forceChangeInitial</b> - The forceChangeInitial forces the user to change the
        * initial value; a blank initial value is replaced by a default prompt text.
        *
        * @param help_id ID to use so that we can identify the dialog/component
        * @param parent The ContentPane used to determine the dialog title
        * @param prompt The String to use as a prompt
        * @param validation The Validation to enforce within the input field.
        * @param initial_value The String to use as the initial_value
        * @param forceChangeInitial Forces the user to change the initial value.
        * @return The EDynArray containing the user's input.
        */
        public static EDynArray showInputDialog( String help_id, ContentPane parent,
                                                 String prompt, Validation validation,
                                                 String initial_value, boolean forceChangeInitial) {
                // Fills in the title from the parent, a width of -1 so the default width is kept,
                // a visible Cancel button and no null values.
                return showInputDialog( help_id, parent, prompt, validation,
                                initial_value, getTitle( parent ), -1, true, false, forceChangeInitial);
        }

        /**
        * This method will show a message dialog requesting user input. <br><br>
        *
        * There are alot of different combinations of potential parameters you can pass
        * in to the showInputDialog() method calls in order to respond the needs of
        * various applications. In general, the parameters you pass in will map to the
        * similarly named fields on a classic SE88 application screen unless noted below.<br><br>
        *
        *
        * <b>help_id</b> - The id parameter is used to uniquely identify a given screen. The
        * id can be any String to help identify the screen. <br><br>
        *
        * <b>Prompt</b> - The prompt value is what will appear in the top field. One
        * notable exception is when you wish the prompt to display in a read-only
        * text area in a bigger window. In which case, you should embed a thorn character
        * (Þ or 254d) between each line of the prompt. In that way a sole carraige return
        * will not cause the display to jump, but a carraige return followed by a thorn
        * will cause the prompt to jump to the next line.<br><br>
        *
        * <b>validation</b> - The validation determines what challenges an input
        * must pass in order to be submitted in the input field.<br><br>
        *
        * <b>initial_value</b> - The initial_value String determines what the input field
        * will display initially.<br><br>
        *
        * <b>title</b> - The title String determines what the dialog box will display
        * in the header.<br><br>
        *
        * <b>width</b> - The width determines how wide the input field shall be.
        * A value of -1 will set the width to default.<br><br>
        *
        * <b>cancel_allowed</b> - The cancel_allowed determines whether the cancel button
        * will be available to the user to cancel the input operation. A value of true
        * will display the Cancel button and a value of false will result in the Cancel
        * button remaining out of view. <br><br>
        *
        * <b>nullsAllowed</b> - The nullsAllowed determines whether the input field will allow null values.<br><br>
        *
        * <b>forceChangeInitial</b> - The forceChangeInitial forces the user to change the
        * initial value; a blank initial value is replaced by a default prompt text.
        *
        * @param help_id ID to use so that we can identify the dialog/component
        * @param parent The ContentPane to show the dialog for
        * @param prompt The String to use as a prompt
        * @param validation The Validation to enforce within the input field.
        * @param initial_value The String to use as the initial_value
        * @param title The name to display in the header bar of the window
        * @param width The exact width override or -1 if no override
        * @param cancel_allowed Cancel button visibility indicator
        * @param nullsAllowed Allows the user to set a value as Null
        * @param forceChangeInitial Forces the user to change the initial value.
        * @return The EDynArray containing the user's input.
        */
        public static EDynArray showInputDialog( String help_id, ContentPane parent,
                                                 String prompt, Validation validation,
                                                 String initial_value, String title, int width,
                                                 boolean cancel_allowed, boolean nullsAllowed,
                                                 boolean forceChangeInitial) {
                // A null id becomes an empty string so the InputField and the dialog below always
                // receive a non-null id.
                if(  help_id == null )
                        help_id = "";
                InputField input = new InputField( help_id, validation, width, nullsAllowed );
                // A null initial value leaves the field at whatever InputField starts with; only a
                // non-null value overwrites it.
                if( initial_value != null )
                        input.setValue( initial_value );

                // Only the empty string triggers the replacement; a null initial value is left
                // alone even when forceChangeInitial is set.
                if(forceChangeInitial && "".equals(initial_value)){
                	input.setValue(DEFAULT_INITIAL_VALUE);
                }
                // Zero and negative widths, including the -1 default, keep the InputField's own
                // width.
                if( width > 0 )
                        input.setPreferredWidth( width );
                // The prepared InputField goes to the overload that builds the panel and repeats
                // the dialog while forceChangeInitial holds.
                return showInputDialog( help_id, parent, prompt, input, title, cancel_allowed, forceChangeInitial );
        }

        /**
        * This method will show a message dialog requesting user input. <br><br>
        *
        * <b>help_id</b> - The id parameter is used to uniquely identify a given screen. The
        * id can be any String to help identify the screen. <br><br>
        *
        * <b>Prompt</b> - The prompt value is what will appear in the top field. One
        * notable exception is when you wish the prompt to display in a read-only
        * text area in a bigger window. In which case, you should embed a thorn character
        * (Þ or 254d) between each line of the prompt. In that way a sole carraige return
        * will not cause the display to jump, but a carraige return followed by a thorn
        * will cause the prompt to jump to the next line.<br><br>
        *
        * <b>title</b> - The title String determines what the dialog box will display
        * in the header.<br><br>
        *
        * <b>cancel_allowed</b> - The cancel_allowed determines whether the cancel button
        * will be available to the user to cancel the input operation. A value of true
        * will display the Cancel button and a value of false will result in the Cancel
        * button remaining out of view. <br><br>
        *
        * <b>forceChangeInitial</b> - The forceChangeInitial keeps showing the dialog until
        * the returned value differs from the input field's initial value.
        *
        * @param help_id ID to use so that we can identify the dialog/component
        * @param parent The ContentPane to show the dialog for
        * @param prompt The String to use as a prompt
        * @param input The InputField to use for gathering input from the user
        * @param title The name to display in the header bar of the window
        * @param cancel_allowed Cancel button visibility indicator
        * @param forceChangeInitial Forces the user to change the initial value.
        * @return The EDynArray containing the user's input.
        */
        public static EDynArray showInputDialog( String help_id, ContentPane parent,
                                                 String prompt, InputField input,
                                                 String title, boolean cancel_allowed, boolean forceChangeInitial) {
                // The panel holds the prompt and the input field; it is built once and shown again
                // on every pass of the loop below.
                JPanel panel = new JPanel();
                panel.setRequestFocusEnabled( false );
                EDynArray temp = new EDynArray( prompt );
                // A non-empty element 2 of the prompt array chooses the multi-line text area
                // layout; otherwise the prompt is a single label to the left of the field.
                if( temp.get( 2 ).toString().equals( "" ) == false ) {
                        panel.setLayout( new BorderLayout() );
                        // Each 0xFE character becomes a newline, so the lines of the prompt are
                        // split only at those marks.
                        prompt = prompt.replace( ( char )0xFE, '\n' );
                        prompt = prompt.trim();
                        // The read-only text area gets the prompt through setID, and only its
                        // inner text area is added to the panel.
                        Component label = new TextAreaInput( "labelAreaInput", -1, -1 );
                        ( ( TextAreaInput )label).setEditable( false );
                        ( ( TextAreaInput )label).setID( prompt );
                        label = ( ( TextAreaInput )label).getTextArea();
                        panel.add( label, BorderLayout.CENTER );
                        // In this layout the input sits below the prompt rather than beside it.
                        panel.add( input, BorderLayout.SOUTH );
                } else {
                        // A 5 pixel horizontal gap keeps the label from touching the input field.
                        panel.setLayout( new BorderLayout( 5, 0 ) );
                        Component label = new JLabel( prompt );
                        panel.add( label, BorderLayout.WEST );
                        panel.add(input, BorderLayout.CENTER);
                }
                // option type 3 shows OK only, 2 shows OK and Cancel
                int option = 3;
                // Only the OK button is shown unless cancelling is allowed.
                if(cancel_allowed){
                	option = 2;
                }
                EDynArray return_value;
                // Captured before the first showing, so the loop compares every answer with the
                // value the field opened with, including DEFAULT_INITIAL_VALUE.
                String initialValue = Tools.uniString(input.getValue().get(1));
                // Runs at least once; with forceChangeInitial it shows the dialog again for as
                // long as the answer still equals the opening value.
                do{
                // The last argument, 1, is passed to showConfirmDialog unchanged; only a result of
                // 3 counts as confirmed.
                int result =  showConfirmDialog( help_id, parent, panel, title, option, EclipseOptionPane.PLAIN_MESSAGE );
                // Any result other than 3, such as a cancel or a closed window, yields an empty
                // EDynArray instead of the field's value.
                if( result == EclipseOptionPane.OK_OPTION ){
                    	return_value = input.getValue().get( 1 );
                }else {
                	return_value = new EDynArray();
                }
                }while(forceChangeInitial && return_value.equals( initialValue ));
                return return_value;
        }

}
