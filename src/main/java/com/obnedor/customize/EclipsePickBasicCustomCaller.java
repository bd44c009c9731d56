package com.obnedor.customize;

import com.obnedor.ActiveIDList;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseOptionPaneUI;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.intuit.dms.framework.logging.Logger;

import java.util.ArrayList;

public class EclipsePickBasicCustomCaller
{
  private String pickCode;
  private EDynArray lastUpdate;
  private ContentPane pane;
  private ArrayList<String> errorsDisplayed;

  public EclipsePickBasicCustomCaller( String pickCode )
  {
    this( pickCode, (ContentPane)null );
  }
  public EclipsePickBasicCustomCaller( String pickCode, EDynArray lastUpdate )
  {
    this( pickCode, (ContentPane)null );
    setLastUpdate( lastUpdate );
  }
  public EclipsePickBasicCustomCaller( String pickCode, ContentPane pane )
  {
    this.pickCode = pickCode;
    errorsDisplayed = new ArrayList<String>();
    setContentPane( pane );
  }
  
  /**
   * The pane supplies the active IDs and field values that are passed to the pick code.
   * @param pane
   */
  public void setContentPane( ContentPane pane )
  {
    this.pane = pane;
  }
  /**
   * Set the last update text.
   * @param lastUpdate
   */
  public void setLastUpdate( EDynArray lastUpdate )
  {
    this.lastUpdate = lastUpdate;
  }
  /**
   * Get the last update text in a EDynArray.  See {@link EclipsePickBasicCustomEditor#getLastUpdate()} for details.
   * @return The last update text.
   */
  public EDynArray getLastUpdate()
  {
    return lastUpdate;
  }

  /**
   * Get the current pick BASIC source code for the customization in question.
   * @return The pick BASIC source code.
   */
  public String getPickCode()
  {
    return pickCode;
  }


  /**
   * Call this method directly to execute the pick customization related to the property passed to it.
   * @param component
   * @param property
   * @return The result of the pick code, or an empty string on error.
   */
  public String callProgram( EclipseCustomizableComponent component, String property )
  {
    String component_id = "";
    
    try
    {
      component_id = component.getComponentID();
    }
    catch (Exception ex)
    {
      return "";
    }    
    
    String result = "";
    String code = pickCode.replace( '\n', '\u00fe' );
    // The caller's pane, if any, supplies the values for the valid IDs.
    EDynArray idList = ActiveIDList.getValidIDList();
    EDynArray active_ids = new EDynArray();
    if( pane != null )
    {
      ActiveIDList activeIDs = pane.getActiveIDs();
      int idSize = idList.dcount( 1 );
      for( int idx=1; idx <= idSize; idx++ )
      {
        String id = idList.toString( 1, idx );
        String value = activeIDs.get( id );
        // IDs with a blank value are left out. Each entry is written as id, then a subvalue mark,
        // then the value.
        if( value != null && !value.trim().isEmpty() )
        {
          active_ids.append( id + "\u00fd" + value );
        }
      }
    }

    // Argument 0 is the program, 1 the flag, 2 the active IDs and 3 the field values. The host
    // fills 4 with the result and 5 with any compile or run error.
    EclipseSubroutine subr = new EclipseSubroutine( "JAVA.EXEC.PICK.ON.THE.FLY", 6 );
    // A failed call must not close the session, because it is only this field's customization that
    // failed.
    subr.setCloseOnError( false );
    try
    {
      subr.setArg( 0, code );         //Prog
      subr.setArg( 1, "1" );
      subr.setArg( 2, active_ids );   //All active ID's
      subr.setArg( 3, getFieldValuesFromHelpIDs() );
      
      subr.call();
      String errorMessage = subr.getArg( 5 );
      // If the host reports an error, an empty result is returned and nothing is shown to the
      // user.
      if( !errorMessage.isEmpty() )
      {
        return "";
      }
      result = subr.getArg( 4 );
    }
    catch( SessionException se )
    {
      //Show the error only once per component
      if( !errorsDisplayed.contains( component_id ) )
      {
        String message = "The user defined \"code on the fly\" failed for the field\n\"" +
          component_id + "\" and the property \"" + property + 
          "\".\nThe underlying call to \"JAVA.EXEC.PICK.ON.THE.FLY\" was\n" +
          "unsuccesful.";
        // The error is shown over the pane only while it is visible; otherwise a dialog with no
        // parent is used.
        if( pane != null && pane.isVisible() )
        {
          EclipseOptionPane.showErrorMessage( "pick_error", pane, message );
        }
        else
        {
          EclipseOptionPaneUI.showErrorDialog( "pick_error", null, message );
        }
        LOGGER.error( message, se );
        errorsDisplayed.add( component_id );
      }
    }
    
    return result;
  }
  private EDynArray getFieldValuesFromHelpIDs()
  {
    EDynArray fields = new EDynArray();
    if( pane == null ) return fields;
    
    ArrayList<EclipseCustomizableComponent> components = pane.getCustomizableComponentsWithHelpIDs();
    for( EclipseCustomizableComponent comp : components )
    {
      String help_id = "";
      String id = "";
      String display = "";
      if( comp instanceof InputField )
      {
        help_id = ((InputField)comp).getHelpID();
        id = ((InputField)comp).getID();
        display = ((InputField)comp).getDisplayString();
        
      }
      else if( comp instanceof EclipseCheckBox )
      {
        help_id = ((EclipseCheckBox)comp).getHelpID();
        boolean selected = ((EclipseCheckBox)comp).isSelected();
        // A checkbox is sent as "1" when checked and as an empty string when not, in both the ID
        // and the display slot.
        id = selected ? "1" : "";
        display = id;
      }
      else
      {
        continue;
      }
      // Delimiter characters inside values are changed to spaces, so they cannot split the entry
      // on the host.
      display = Tools.replace( display, Character.valueOf( '\u00fd' ), " " );
      display = Tools.replace( display, Character.valueOf( '\u00fc' ), " " );
      id = Tools.replace( id, Character.valueOf( '\u00fd' ), " " );
      id = Tools.replace( id, Character.valueOf( '\u00fc' ), " " );
      fields.append( help_id + "\u00fd" + id + "\u00fd" + display );
    }
    return fields;
  }
  protected static final Logger LOGGER = Logger.getLogger(EclipsePickBasicCustomCaller.class);
  
}
