package com.obnedor.customize;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * This is the editor used to edit the Pick BASIC code of a customizable component.
 * <b>This is for advanced customers only - implementation knowledge is required!</b>
 */
public class EclipsePickBasicCustomEditor extends ContentPane implements KeyListener, AdjustmentListener
{
  /**
   * NONE is the starting value and is set again by "Delete Code". UNCOMPILED and COMPILED follow
   * the compiled flag each time updateCompiledStatus runs.
   */
  public enum CodeStatus
  {
    NONE,
    UNCOMPILED,
    COMPILED;
  }
  /**
   * 
   * @param rootPane Not used.
   */
  public EclipsePickBasicCustomEditor( ContentPane rootPane, ContentPane parent, String pickCode, EDynArray lastUpdate )
  {
    super("Eclipse Customizeable Component Pick BASIC Editor" );
    this.parent = parent;
    // Kept by reference and changed in place by refreshUpdateDateTime. It must not be null,
    // because initContent reads it.
    this.lastUpdate = lastUpdate;
    if( pickCode != null && !pickCode.isEmpty() )
    {
      //Take the first line ("SUBROUTINE (RESULT)") off the pick code. It is
      //displayed to the user separately as line "00001".
      EDynArray code = new EDynArray( pickCode.replace( '\n', '\u00fe' ) );
      code.delete( 1 ); //Remove SUBROUTINE (RESULT)
      this.pickCode = code.toString().replace( '\u00fe','\n' );
    }
    else
    {
      this.pickCode = "";
    }
  }
  public void showDialog()
  {
    EclipseWindowController.showDialog( parent, this, true, true );
  }
  public CodeStatus getCodeStatus()
  {
    return codeStatus;
  }
  public String getPickCode()
  {
    // Reads the text area, so this is only valid after initContent. Empty text comes back empty,
    // without the header line.
    String pickCode = pickCodeField.getText();
    if( !pickCode.isEmpty() )
    {
      pickCode = "SUBROUTINE (RESULT)\n" + pickCode;
    }
    return pickCode;
  }
  public EDynArray getLastUpdate()
  {
    return lastUpdate;
  }
  /**
   * Create the content for the screen.
   */
  public void initContent()
  {
    updateLabel = new JLabel();
    updateLabel.setForeground( Color.blue );
    statusLabel = new JLabel();
    statusLabel.setHorizontalAlignment( JLabel.CENTER );
    headerLine = new JTextArea( "00001" + " " );
    headerCode = new JTextArea( "SUBROUTINE (RESULT)" );
    headerLine.setEditable( false );
    headerCode.setEditable( false );
    pickCodeField = new JTextArea( pickCode );
    pickLinesField = new JTextArea();
    pickLinesField.setEditable( false );
    // Runs before the scroll panes exist; the deferred scroll sync inside it checks them for null.
    setLineField();
    Font font = pickCodeField.getFont();
    pickLinesField.setFont( new Font( "Courier New", Font.BOLD, font.getSize() ) );
    pickCodeField.setFont( new Font( "Courier New", Font.PLAIN, font.getSize() ) );
    headerLine.setFont( pickLinesField.getFont() );
    headerCode.setFont( pickCodeField.getFont() );
    pickCodeField.setTabSize( 3 );
    pickCodeField.addKeyListener( this );
  
    linesScrollPane = new JScrollPane( pickLinesField, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
    codeScrollPane = new JScrollPane( pickCodeField, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
    // Keeps the line-number column scrolled with the code area; see adjustmentValueChanged.
    codeScrollPane.getVerticalScrollBar().addAdjustmentListener( this );
    linesScrollPane.setBorder( null );
    codeScrollPane.setBorder( null );
    statusBar = new EclipseStatusBar();
    statusBar.add( updateLabel, 0.6 );
    statusBar.add( new JLabel(), 0.2 );
    statusBar.add( statusLabel, 0.2 );
    JPanel headerPanel = new JPanel( new BorderLayout() );
    headerPanel.add( headerLine, BorderLayout.WEST );
    headerPanel.add( headerCode, BorderLayout.CENTER );
    headerPanel.add( new JSeparator(), BorderLayout.SOUTH );
    JPanel codePanel = new JPanel( new BorderLayout() );
    codePanel.add( linesScrollPane, BorderLayout.WEST );
    codePanel.add( codeScrollPane, BorderLayout.CENTER );
    
    setLayout( new BorderLayout() );
    add( headerPanel, BorderLayout.NORTH );
    add( codePanel, BorderLayout.CENTER );
    add( statusBar, BorderLayout.SOUTH );
    // Compiles on open without an error dialog, so stored code that still compiles starts as
    // COMPILED, and empty code starts as NOT COMPILED.
    compiled = compile( false );
    refreshUpdateText();
    updateCompiledStatus();
  }
  private boolean compile( boolean displayError )
  {
    String code = pickCodeField.getText();
    // Empty code makes no host call: the line column is reset to "00002" and the result is false.
    if( code.isEmpty() )
    {
      pickLinesField.setText( "00002"  + " " );
      return false;
    }
  
    // This label stays until updateCompiledStatus replaces it with the outcome.
    statusLabel.setForeground( Color.green.darker().darker() );
    statusLabel.setText( "COMPILING..." );
  
    code = "SUBROUTINE (RESULT)" + "\n" + code;
  
    EclipseSubroutine subr = new EclipseSubroutine( "JAVA.EXEC.PICK.ON.THE.FLY", 6 );
    subr.setCloseOnError( false );
    try
    {
       subr.setArg( 0, code.replace( '\n', '\u00fe' ) );         //Prog
       subr.call();
       // A non-empty argument 5 means the compile failed. The message is shown only when
       // displayError is true, which is the menu Compile and not the compile on open.
       String errorMessage = subr.getArg( 5 );
       if( errorMessage.isEmpty() )
       {
        return true;
      }
       else
       {
         if( displayError )
         {
          EclipseOptionPane.showErrorMessage( "error", this, errorMessage, "Compile Error!" );
         }
        return false;
       }
      }
      catch( SessionException se )
      {
        String message = "Unable to call \"JAVA.EXEC.PICK.ON.THE.FLY\" on the host! Cannot use editor!";
        EclipseOptionPane.showErrorMessage( "pick_error", this, message );
        LOGGER.error( message, se );
        // The host subroutine could not be called, so the editor closes itself; the true result
        // sets the compiled flag.
        closeWindow( false );   
        return true;
      }
    }
  private void updateCompiledStatus()
  {
    // Shows whatever lastUpdateText holds, so a change to lastUpdate appears only after
    // refreshUpdateText and then this method have run.
    updateLabel.setText( lastUpdateText );
    if( compiled )
    {
      codeStatus = CodeStatus.COMPILED;
      statusLabel.setText( "COMPILED" );
      statusLabel.setForeground( Color.blue );
    }
    else
    {
      codeStatus = CodeStatus.UNCOMPILED;
      statusLabel.setText( "NOT COMPILED" );
      statusLabel.setForeground( Color.red );
    }
  }
  /**
  *  Keeps the line number area scrolled in unison with the code area.
  *
  *@param  evt  The adjustment event
  */
  public void adjustmentValueChanged( AdjustmentEvent evt )
  {
    // The line column never shows scroll bars, but its scroll model is set to the code area's
    // value. Both areas use Courier New at the same size, so their lines match.
    linesScrollPane.getVerticalScrollBar().setValue( evt.getValue() );
  }
  /**
   * Ignored
   */
  @Override
  public void keyTyped( KeyEvent evt )
  {
    
  }
  /**
   * Ignored
   * @param evt
   */
  @Override
  public void keyPressed(KeyEvent evt )
  {
    
  }
  
  /**
   *  Marks the code as changed and keeps the line numbers in step with the code.
   *
   *@param  evt  The key event
   */
  @Override
  public void keyReleased( KeyEvent evt )
  {
    String keyText = KeyEvent.getKeyText( evt.getKeyCode() );
    String modifier = KeyEvent.getKeyModifiersText( evt.getModifiers() );
    // Releasing a modifier key alone changes nothing.
    if( keyText.equals( "Ctrl" ) || keyText.equals( "Alt" ) || keyText.equals( "Shift" ) )
    {
      return;
    }
    // While compiled, any key except Ctrl+C or Ctrl+A marks the code changed and NOT COMPILED.
    // After that, only Enter, Backspace, Delete, Ctrl+X and Ctrl+V go on to recount lines. For
    // example, typing "a" changes the status but returns before setLineField.
    if( compiled )
    {
      //If they hit the Ctrl C or Ctrl A keys, the code does not change.
      //Any other key press - the code will change.
      if( !( modifier.equals( "Ctrl" ) && 
      ( keyText.equals( "C" ) || keyText.equals( "c" ) || 
        keyText.equals( "A" ) || keyText.equals( "a" ) 
      ) ) )
      {
        // The user, date and time stamp is refreshed at most once per 60000 ms of editing.
        // lastUpdateTime starts at 0, so the first edit always stamps.
        if( System.currentTimeMillis() - lastUpdateTime > 60000 ) //The user has done some keystrokes and waited for some time before doing anything else.
        {
          lastUpdateTime = System.currentTimeMillis();
          refreshUpdateDateTime();
        }
        compiled = false;
        changed = true;
        updateCompiledStatus();
      }
      //Only keys that may change the number of lines need the lines fixed.
      if( !keyText.equals( "Enter" ) && !keyText.equals( "Backspace" ) && !keyText.equals( "Delete" ) &&
          !(   modifier.equals( "Ctrl" ) &&
              ( keyText.equals( "X" ) || keyText.equals( "x" ) || 
                keyText.equals( "V" ) || keyText.equals( "v" ) )
          ) 
      )
      {
        return;
      }
    }
    else
    {
      // When the code is already uncompiled, only the one-minute stamp refresh runs here, and
      // every key then reaches setLineField.
      if( System.currentTimeMillis() - lastUpdateTime > 60000 ) //The user has done some keystrokes and waited for some time before doing anything else.
      {
        lastUpdateTime = System.currentTimeMillis();
        refreshUpdateDateTime();
        updateCompiledStatus();
      }
    }
    //Whatever code change happened - fix the lines.
    setLineField();
  }
  private void refreshUpdateDateTime()
  {
    String user_id = com.obnedor.EclipseSession.getUserID();
    String date = com.obnedor.ToolsDateTime.getHostDate();
    String time = com.obnedor.ToolsDateTime.getHostTime();
    // Fields 1 to 3 are user ID, host date and host time. refreshUpdateText rebuilds the label
    // text, but updateCompiledStatus must run to display it.
    lastUpdate.set( 1, user_id );
    lastUpdate.set( 2, date );
    lastUpdate.set( 3, time );
    refreshUpdateText();
  }
  private void refreshUpdateText()
  {
    String date = lastUpdate.toString( 2 );
    // An empty date in field 2 means there has been no update yet, so the label stays blank.
    if( date.isEmpty() )
    {
      lastUpdateText = "";
      return;
    }
    // The displayed user is the one stored in field 1.
    String time = com.obnedor.ToolsDateTime.convertSystemTimeToUserTime( lastUpdate.toString( 3 ) );
    lastUpdateText = "Last Updated By " + lastUpdate.toString( 1 ) + " on " +
                     com.obnedor.ToolsDateTime.convertEclipseDate( date ) + " at " +
                     com.obnedor.ToolsDateTime.convertEclipseTime( time ) + " " +
                     com.obnedor.util.TimeZoneUtil.getTimeZone();
  }
  private void setLineField()
  {
    EDynArray code = new EDynArray( pickCodeField.getText().replace( '\n', '\u00fe' ) );
    // The column is rebuilt only when the line count changes. For 3 lines it becomes "00002
    // \n00003 \n00004 \n", and for zero lines the fallback "00002 " is used.
    int lines = code.dcount();
    if( lines == lastLines ) return;
    lastLines = lines;
    String text = "";
    for( int line = 0; line < lines; line++ )
    {
      text += String.format( "%05d", line + 2 ) + " " + "\n";  //The SUBROUTINE (RESULT) has been removed - need to add (2 to shift up).
    }
    if( text.isEmpty() ) text = "00002" + " ";
    pickLinesField.setText( text );
  
  
     // Deferred so the sync reads the code area's scroll value after pending events are handled.
     SwingUtilities.invokeLater(
                                 new Runnable()
                                 {
                                   public void run()
                                   {
                                     if( linesScrollPane == null || codeScrollPane == null )
                                     {
                                       return;
                                     }
                                     linesScrollPane.getVerticalScrollBar().setValue( codeScrollPane.getVerticalScrollBar().getValue() );
                                   }
                                 }
                               );
  }
  public boolean hasExternalMenus()
  {
    return true;
  }
  public EMenu[] getExternalMenus()
  {
    EMenu[] menu = new EMenu[1];
    menu[0] = new EMenu( "File", 'F', this, this );
    // Both items report back to actionPerformed, which matches them by these exact labels.
    menu[0].addItem( "Compile", 'P','S', this, true, false );
    menu[0].addItem( "Delete Code", 'D','D', this, true, false );
    menu[0].addSeparator();
    menu[0].addExitItem();
    return menu;
  }
  public void actionPerformed( ActionEvent evt )
  {
    String command = evt.getActionCommand();
    if( command.equals( "Compile" ) )
    {
      // Shows compile errors. The stamp is refreshed only if an edit set changed since the last
      // compile, and changed is cleared even when the compile fails.
      compiled = compile( true );
      if( changed )
      {
        refreshUpdateDateTime();
      }
      changed = false;
      updateCompiledStatus();
    }
    else if( command.equals( "Delete Code" ) )
    {
      int ans = EclipseOptionPane.showDeleteDialog( "delete", parent, "", null );
      if( ans == EclipseOptionPane.YES_OPTION )
      {
        // The text area is left as it is; the NONE status alone marks the code as deleted.
        codeStatus = CodeStatus.NONE;
        closeWindow( false );
      }
    }
  }
  public boolean windowCloseAllowed()
  {
    // A prompt appears only for non-empty uncompiled code. Any answer other than yes returns focus
    // to the code and keeps the window open.
    if( !compiled && !pickCodeField.getText().isEmpty() )
    {
      String message = "This code is not compiled. The code will not be used if" + "\u00fe" + "the screen is closed now. Do you want to continue?";
      int ans = EclipseOptionPane.showConfirmDialog( "not_compiled", this, message, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE );
      if( ans != EclipseOptionPane.YES_OPTION )
      {
        pickCodeField.requestFocus();
        return false;
      }
    }
    return true;
  }
  private ContentPane parent;
  private JTextArea headerLine;
  private JTextArea headerCode;
  private JTextArea pickCodeField;
  private JTextArea pickLinesField;
  private JLabel updateLabel;
  private JLabel statusLabel;
  /**
   * Constructor-trimmed code, used only to seed the text area.
   */
  private String pickCode = "";
  private String lastUpdateText = "";
  private EDynArray lastUpdate = new EDynArray();
  private boolean compiled = false;
  private boolean changed = false;
  /**
   * Cached line count that lets setLineField skip rebuilding the column; starts at 0.
   */
  private int lastLines = 0;
  /**
   * Time in milliseconds of the last stamp refresh; 0 makes the first edit stamp.
   */
  private long lastUpdateTime = 0;
  private CodeStatus codeStatus = CodeStatus.NONE;
  private JScrollPane linesScrollPane;
  private JScrollPane codeScrollPane;
  private EclipseStatusBar statusBar;

  protected static final Logger LOGGER = Logger.getLogger(EclipsePickBasicCustomEditor.class);
}
