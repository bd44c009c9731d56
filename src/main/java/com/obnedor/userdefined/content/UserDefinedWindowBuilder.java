/*
 * Builds a Swing form from a user-defined screen record read by window ID, and reports the
 * record's title, routine name and command flags. The constructor loads the record and checks that
 * its type text matches the requested WindowTypes value, leaving any problem in load_error.
 * addWindowComponent then walks the record's component rows, creates an input for each, groups
 * consecutive text-style inputs into InputPanels and stacks everything in one column on the given
 * pane. While doing so it fills the required-input list, the Parameter list and the settings map,
 * so getParameters, getRequiredInputs and the screen-settings methods only have content after that
 * call.
 */
package com.obnedor.userdefined.content;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButtonGroup;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class UserDefinedWindowBuilder {

   /**
    * Loads and checks the record at once, so a caller should read getWindowLoadError before
    * building the window; an empty string means the load succeeded.
    */
   public UserDefinedWindowBuilder( String window_id, WindowTypes window_type ) {
      this.window_id = window_id;
      this.window_type = window_type;
      loadData();
   }
   //: End Constructor UserDefinedWindowBuilder

   public String getWindowLoadError() {
      return load_error;
   }//: End method getWindowLoadError [String]

   /**
    * Attribute 1 of the record holds the title; the fallback text is returned when loading failed
    * or no record was read.
    */
   public String getTitle() {
      if( load_error.isEmpty() && data != null ) {
         return data.toString( 1, 1 );
      }
      return "Error Loading Window";
   }//: End method getTitle [String]

   /**
    * Attribute 8 holds the routine name; an empty string is returned when the record could not be
    * loaded.
    */
   public String getPhantomRoutine() {
      if( load_error.isEmpty() && data != null ) {
         return data.toString( 8, 1 );
      }
      return "";
   }//: End method getPhantomRoutine [String]

   /**
    * Determines whether or not user selected print command is enabled.
    * @return true, if the print command is enabled, false otherwise
    */
   public boolean hasPrintAbility() {
      // The flags in attributes 4 to 7 count as enabled only when they are exactly "1"; any other
      // text, including an empty one, reads as false.
      if( load_error.isEmpty() && data != null ) {
         return data.toString( 4, 1 ).equals( "1" );
      }
      return false;
   }//: End method hasPrintAbility [boolean]

   /**
    * Determines whether or not user selected hold command is enabled.
    * @return true, if the hold command is enabled, false otherwise
    */
   public boolean hasHoldAbility() {
      if( load_error.isEmpty() && data != null ) {
         return data.toString( 5, 1 ).equals( "1" );
      }
      return false;
   }//: End method hasHoldAbility [boolean]

   /**
    * Determines whether or not user selected email command is enabled.
    * @return true, if the email command is enabled, false otherwise
    */
   public boolean hasEmailAbility() {
      if( load_error.isEmpty() && data != null ) {
         return data.toString( 6, 1 ).equals( "1" );
      }
      return false;
   }//: End method hasEmailAbility [boolean]

   /**
    * Determines whether or not user selected fax command is enabled.
    * @return true, if the fax command is enabled, false otherwise
    */
   public boolean hasFaxAbility() {
      if( load_error.isEmpty() && data != null ) {
         return data.toString( 7, 1 ).equals( "1" );
      }
      return false;
   }//: End method hasFaxAbility [boolean]

   /**
    * Reads attribute 9 directly, so it should be called only after a successful load, when data is
    * not null.
    */
   public String getAdditionalSelectionType() {
      return data.toString( 9, 1 );
   }//: End method getAdditionalSelectionType [String]

   private void loadData() {
      // Reset first so that an earlier message does not survive; each failing branch below
      // overwrites it.
      load_error = "";
      if( window_id.isEmpty() ) {
         load_error = "No Window ID has been specified. Cannot display Report Driver.";
      } else {
         // The record is read from the SOLAR.UD.SCREENS file keyed by window ID; a null result
         // means no such record exists.
         data = Tools.readRecord( "SOLAR.UD.SCREENS", window_id );
         if( data == null ) {
            load_error = "Window \"" + window_id + "\" was not found.";
            return;
         }
         // Attribute 2 holds the record's type text, which must equal the label for the requested
         // type exactly; a mismatch keeps data set but records an error, so the getters above
         // still fall back.
         switch( window_type ) {
            case REPORT_DRIVER:
               if( !data.toString( 2, 1 ).equals( "Report Driver" ) ) {
                  load_error = "Window \"" + window_id + "\" is not a Report Driver.";
               }
               return;
            case WINDOW:
               if( !data.toString( 2, 1 ).equals( "Window" ) ) {
                  load_error = "Window \"" + window_id + "\" is not a Generic Window.";
               }
               return;
         }
      }
   }//: End method loadData [void]

   public ArrayList< InputField> getRequiredInputs() {
      return required_inputs;
   }//: End method getRequiredInputs [ArrayList< InputField>]

   public String getWarningMessage() {
      return warning;
   }//: End method getWarningMessage [String]

   public String getErrorMessage() {
      return error;
   }//: End method getErrorMessage [String]

   /**
    * Rebuilds the array on each call from the current input values; each Parameter writes its
    * value at its own attribute and value position. For example, with 17 parameters the 15th is at
    * attribute 15 value 1, and the 16th and 17th are at values 2 and 3.
    */
   public EDynArray getParameters() {
      EDynArray params = new EDynArray();
      for( int index = 0; index < parameters.size(); index++ ) {
         Parameter param = parameters.get( index );
         int position = param.getParameterPosition();
         int vm_pos = param.getVM();
         String value = param.getValue();
         params.set( position, vm_pos, value );
      }
      return params;
   }//: End method getParameters [EDynArray]

   /**
    * Only Branch, Date, String and Number inputs with a non-empty field key are in settings, so
    * other inputs keep their defaults. This must follow addWindowComponent, which fills the map.
    */
   public void loadScreenSettings( ContentPane parent ) {
      for( InputField comp : settings.keySet() ) {
         String key = settings.get( comp );
         String value = parent.getScreenSetting( key );
         comp.setValue( value );
      }
   }//: End method loadScreenSettings [void]

   /**
    * Stores, under each field key, the text the component's getID returns.
    */
   public void saveScreenSettings( ContentPane parent ) {
      for( InputField comp : settings.keySet() ) {
         String key = settings.get( comp );
         parent.setScreenSetting( key, comp.getID() );
      }
   }//: End method saveScreenSettings [void]

   /**
    * Requires a successfully loaded record, because data is used here without a null check.
    */
   public void addWindowComponent( ContentPane pane ) {
      // Attribute 3 holds one row per component, and columns 1 to 12 of each row hold its type,
      // prompt, flags, sizes, options and keys as read below.
      EDynArray input_data = data.raise( 3, 1 );
      int comp_count = input_data.dcount();
      ArrayList< Component> components = new ArrayList<Component>();
      // param_pos and vm_pos carry across rows so that each new Parameter gets the next slot; ip
      // holds the InputPanel currently being filled with consecutive text-style inputs.
      int param_pos = 0;
      int vm_pos = 0;
      boolean non_parameter = false;
      InputPanel ip = null;
      for( int row = 1; row <= comp_count; row++ ) {
         String type = input_data.toString( row, 1, 1 );
         String prompt = input_data.toString( row, 2, 1 );
         boolean required = input_data.toString( row, 3, 1 ).equals( "1" );
         int length = Tools.uniInt( input_data.toString( row, 4, 1 ) );
         String validation = input_data.toString( row, 5, 1 );
         String conversion = input_data.toString( row, 6, 1 );
         int decimals = Tools.uniInt( input_data.toString( row, 7, 1 ) );
         String options = input_data.toString( row, 8, 1 );
         boolean multi = input_data.toString( row, 9, 1 ).equals( "1" );
         String additional = input_data.toString( row, 10, 1 );
         String field_key = input_data.toString( row, 11, 1 );
         String parameter = input_data.toString( row, 12, 1 );
         // Separators are laid out even without a parameter name; any other row with an empty
         // parameter column is skipped entirely.
         non_parameter = type.equals( "Separator" );
         if( non_parameter || !parameter.isEmpty() ) {
            // After the first 15 parameters, further ones become values of parameter 15
            if( !non_parameter ) {
               // Trace: the 15th parameter gets position 15 with value 1; the 16th finds param_pos
               // already at 15 and gets position 15 with value 2.
               if( param_pos < 15 ) {
                  vm_pos = 1;
                  param_pos++;
               } else {
                  vm_pos++;
               }
               // Stored in the field so that the group builders below can attach their components
               // to it; a Separator row leaves the previous Parameter in place.
               param = new Parameter( param_pos, vm_pos );
            }
            if( type.equals( "Separator" ) ) {
               // Closing the open InputPanel before a full-width component keeps the on-screen
               // order the same as the row order.
               if( ip != null ) {
                  components.add( ip );
                  ip = null;
               }
               components.add( new JSeparator( SwingConstants.HORIZONTAL ) );
            } else if( type.equals( "Branch" ) ) {
               // Consecutive Branch, Date, String and Number rows share one InputPanel, which is
               // created on the first of them.
               if( ip == null ) {
                  ip = new InputPanel();
               }
               InputField comp = createBranchInput( prompt, length, multi, options, required );
               param.setComponents( comp );
               parameters.add( param );
               if( !field_key.isEmpty() ) {
                  settings.put( comp, field_key );
               }
               ip.add( prompt, ( BranchInputField )comp );
            } else if( type.equals( "Date" ) ) {
               if( ip == null ) {
                  ip = new InputPanel();
               }
               InputField comp = createDateInput( prompt, options, required );
               param.setComponents( comp );
               parameters.add( param );
               if( !field_key.isEmpty() ) {
                  settings.put( comp, field_key );
               }
               ip.add( prompt, ( DateInput )comp );
            } else if( type.equals( "String" ) ) {
               if( ip == null ) {
                  ip = new InputPanel();
               }
               InputField comp = createStringInput( prompt, required, length, validation, conversion, multi );
               param.setComponents( comp );
               parameters.add( param );
               if( !field_key.isEmpty() ) {
                  settings.put( comp, field_key );
               }
               ip.add( prompt, comp );
            } else if( type.equals( "Number" ) ) {
               if( ip == null ) {
                  ip = new InputPanel();
               }
               InputField comp = createNumberInput( prompt, required, decimals, options, conversion );
               param.setComponents( comp );
               parameters.add( param );
               if( !field_key.isEmpty() ) {
                  settings.put( comp, field_key );
               }
               ip.add( prompt, ( NumberInput )comp );
            } else if( type.equals( "Yes/No" ) ){
               if( ip != null ) {
                  components.add( ip );
                  ip = null;
               }
               // A check box stands alone in the column and, unlike the text-style inputs, is not
               // registered for screen settings or required checks.
               EclipseCheckBox comp = createYesNoInput( prompt );
               param.setComponents( comp );
               parameters.add( param );
               components.add( comp );
            } else if( type.equals( "Check Box Group" ) ) {
               if( ip != null ) {
                  components.add( ip );
                  ip = null;
               }
               // The group builders add the shared param to parameters themselves.
               components.add( createCheckBoxGroup( prompt, additional ) );
            } else if( type.equals( "Radio" ) ) {
               if( ip != null ) {
                  components.add( ip );
                  ip = null;
               }
               components.add( createRadioButtonGroup( prompt, additional ) );
            } else if( type.equals( "Include/Exclude" ) ) {
               if( ip != null ) {
                  components.add( ip );
                  ip = null;
               }
               components.add( createIncludeExclude( prompt, options ) );
            }
         }
      }
      // Flushes the panel left open by trailing text-style rows.
      if( ip != null ) {
         components.add( ip );
      }
      int rows = components.size();
      JPanel windowPanel = new JPanel( new GridBagLayout() );
      GridBagConstraints gc = new GridBagConstraints();
      gc.gridx = 0;
      gc.gridy = 0;
      gc.weightx = 1.0;
      gc.fill = GridBagConstraints.HORIZONTAL;
      // One column with one component per grid row; separators get 5 pixels above and below, and
      // everything else gets only 5 below.
      for( int index = 0; index < rows; index++ ) {
         if( components.get( index ) instanceof JSeparator ) {
            gc.insets = new Insets( 5, 0, 5, 0 );
         } else {
            gc.insets = new Insets( 0, 0, 5, 0 );
         }
         windowPanel.add( components.get( index ), gc );
         gc.gridy++;
      }
      pane.setLayout( new BorderLayout() );
      // NORTH keeps the column at its preferred height at the top instead of stretching it over
      // the pane.
      pane.add( windowPanel, BorderLayout.NORTH );
   }//: End method addWindowComponent [void]

   private InputField createBranchInput( String prompt, int length, boolean multi, String options, boolean required ) {
      // Only the exact option text "All Branches" sets the flag passed as ignore_auth.
      boolean ignore_auth = ( options.equals( "All Branches" ) );
      BranchInputField input = new BranchInputField( "branch~" + prompt, length, multi, ignore_auth, !required );
      // A length of 0 disables the field, and such a field is left out of required_inputs even
      // when the row marks it required.
      if( length == 0 ) {
         input.setEnabled( false );
      } else if( required ) {
         required_inputs.add( input );
      }
      return input;
   }//: End method createBranchInput [InputField]

   private InputField createDateInput( String prompt, String options, boolean required ) {
      // Variable dating is turned on only for the exact option text; date inputs have no length
      // check, so a required one is always tracked.
      boolean use_variable_dating = options.equals( "Variable Dating" );
      DateInput input = new DateInput( "date~" + prompt, use_variable_dating );
      if( required ) {
         required_inputs.add( input );
      }
      return input;
   }//: End method createDateInput [InputField]

   private InputField createStringInput( String prompt, boolean required, int length, String validation, String conversion, boolean multi ) {
      // The plural label is built only for multi-value inputs; for example "Code" becomes
      // "Multiple Codes" while "Items" becomes "Multiple Items". Otherwise an empty label is
      // passed.
      String multiple_prompt = "";
      if( multi ) {
         multiple_prompt = "Multiple " + prompt;
         if( !prompt.endsWith( "s" ) && !prompt.endsWith( "S" ) ) {
            multiple_prompt += "s";
         }
      }
      // The stored validation and conversion names are mapped through SkeletonCodeBuilder before
      // use.
      Validation val = new Validation( SkeletonCodeBuilder.getRealValidation( validation ), SkeletonCodeBuilder.getRealConversion( conversion ) );
      InputField input = new InputField( "input~" + prompt, val, length, !required, multiple_prompt, "WORK.MISC" );
      // A zero-length field is shown disabled on a light red background with the text Length=0,
      // and it is not tracked as required.
      if( length == 0 ) {
         input.setDisabledBackground( new Color( 255, 230, 230 ) );
         input.setDisplayString( "Length=0" );
         input.setEnabled( false );
      } else if( required ) {
         required_inputs.add( input );
      }
      return input;
   }//: End method createStringInput [InputField]

   private InputField createNumberInput( String prompt, boolean required, int decimals, String options, String conversion ) {
      // The conversion column is parsed as an integer here, unlike the String input, which maps it
      // by name.
      int mr_conversion = Tools.uniInt( conversion );
      boolean neg_allowed = options.equals( "Allow Negative" );
      NumberInput input = new NumberInput( "number~" + prompt, decimals, mr_conversion, true );
      input.setNegativesAllowed( neg_allowed );
      if( required ) {
         required_inputs.add( input );
      }
      return input;
   }//: End method createNumberInput [InputField]

   private EclipseCheckBox createYesNoInput( String prompt ) {
      EclipseCheckBox input = new EclipseCheckBox( "checkbox~" + prompt, prompt );
      return input;
   }//: End method createYesNoInput [EclipseCheckBox]

   /**
    * Splitting on commas gives one check box per option; an empty option string still yields one
    * box, since split returns a single empty element.
    */
   private JPanel createCheckBoxGroup( String prompt, String options ) {
      String[] inputs = options.split( "," );
      int count = inputs.length;
      int rows,cols;
      // Up to four options get a fixed shape; beyond that, three columns are used with count/3
      // rows, so 6 options give 2 by 3 and 9 give 3 by 3.
      if( count == 1 ) {
         rows = 1;
         cols = 1;
      } else if( count == 2 ) {
         rows = 1;
         cols = 2;
      } else if( count == 3 ) {
         rows = 1;
         cols = 3;
      } else if( count == 4 ) {
         rows = 2;
         cols = 2;
      } else {
         rows = count/3;
         cols = 3;
      }
      JPanel panel = new JPanel( new GridLayout( rows, cols ) );
      panel.setBorder( BorderFactory.createTitledBorder( prompt ) );
      EComponent[] comps = new EComponent[ count ];
      for( int ct = 0; ct < count; ct++ ) {
         String option = inputs[ ct ];
         EclipseCheckBox input = new EclipseCheckBox( "checkbox~" + prompt + "~" + option, option );
         comps[ ct ] = input;
         panel.add( input );
      }
      // All boxes share the Parameter built for this row in addWindowComponent, so that field must
      // be set before this method runs.
      param.setComponents( comps );
      parameters.add( param );
      return panel;
   }//: End method createCheckBoxGroup [JPanel]

   private EclipseRadioButtonGroup createRadioButtonGroup( String prompt, String options ) {
      String[] inputs = options.split( "," );
      int count = inputs.length;
      int rows,cols;
      if( count == 1 ) {
         rows = 1;
         cols = 1;
      } else if( count == 2 ) {
         rows = 1;
         cols = 2;
      } else if( count == 3 ) {
         rows = 1;
         cols = 3;
      } else if( count == 4 ) {
         rows = 2;
         cols = 2;
      } else {
         rows = count/3;
         cols = 3;
      }
      EclipseRadioButtonGroup panel = new EclipseRadioButtonGroup( "radio~" + prompt, inputs, rows, cols, 0 );
      panel.setBorder( BorderFactory.createTitledBorder( prompt ) );
      // The buttons are collected from the group panel's direct children so that the Parameter can
      // read their state.
      param.setComponents( getEComponentsOnJPanel( panel ) );
      parameters.add( param );
      return panel;
   }//: End method createRadioButtonGroup [EclipseRadioButtonGroup]

   private EclipseRadioButtonGroup createIncludeExclude( String prompt, String options ) {
      // Only this exact option text adds the third choice, which gives one row of three buttons
      // instead of two.
      boolean add_only = options.equals( "Add \"Only\" Option" );
      String[] inputs;
      int rows = 1;
      int cols;
      if( add_only ) {
         inputs = new String[]{ "Include", "Exclude", "Only" };
         cols = 3;
      } else {
         inputs = new String[]{ "Include", "Exclude" };
         cols = 2;
      }
      EclipseRadioButtonGroup panel = new EclipseRadioButtonGroup( "radio~" + prompt, inputs, rows, cols, 0 );
      panel.setBorder( BorderFactory.createTitledBorder( prompt ) );
      param.setComponents( getEComponentsOnJPanel( panel ) );
      parameters.add( param );
      return panel;
   }//: End method createIncludeExclude [EclipseRadioButtonGroup]

   /**
    * Keeps the direct children that implement EComponent in their panel order; nested panels are
    * not searched.
    */
   private EComponent[] getEComponentsOnJPanel( JPanel panel ) {
      ArrayList< EComponent> list = new ArrayList< EComponent>();
      for( int ct = 0; ct < panel.getComponentCount(); ct++ ) {
         Component comp = panel.getComponent( ct );
         if( comp instanceof EComponent ) {
            list.add( ( EComponent )comp );
         }
      }
      EComponent[] comps = new EComponent[ 1 ];
      return list.toArray( comps );
   }//: End method getEComponentsOnJPanel [EComponent[]]

   private String window_id = "";
   private WindowTypes window_type;
   private String load_error = "";
   private EDynArray data;
   /**
    * The current Parameter, shared between addWindowComponent and the group builders; it is
    * replaced for each row that has a parameter name.
    */
   private Parameter param;

   /**
    * Filled by the input builders with the inputs marked required, except those disabled for a
    * zero length.
    */
   private ArrayList< InputField> required_inputs = new ArrayList< InputField>();
   private ArrayList< Parameter> parameters = new ArrayList< Parameter>();
   /**
    * Maps each text-style input to the screen-setting key taken from column 11 of its row.
    */
   private HashMap< InputField, String> settings = new HashMap< InputField, String>();
   private String warning = "";
   private String error = "";
   private boolean duplicate_parameter = false;



   /**
    * Each value matches one type text in attribute 2 of the record, which loadData checks.
    */
   public enum WindowTypes {
      WINDOW, REPORT_DRIVER;
   }



}//: End Class UserDefinedWindowBuilder
