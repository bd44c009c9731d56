/*
 * Screen for printing and previewing a batch of transfer orders for one branch and location.
 * Changing the branch makes inputValueChanged call displaySelectedCount, which fetches that
 * branch's open transfer ids from the OPEN.TRANSFER.LIST.GET subroutine, stores them in
 * transferIds, shows the count and enables or disables both preview controls. The Preview menu
 * item (Ctrl+W) and the toolbar button both call previewReport, which sends transferIds to
 * OPEN.TRANSFER.PREVIEW and opens a ReportViewer on the returned document id. displaySelectedCount
 * uses previewMenu and previewButton, so addAdditionalFileMenuItems and
 * getPredefinedToolbarButtons must have run before the branch first changes. Running the report
 * itself only needs a branch and sends branch and location ids.
 */
package com.obnedor.reports.transfer;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.obnedor.reports.ReportViewer;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The class for the printing (and previewing) of batch transfers.
 * 
 */
public class PrintBatchTransferOrderReport extends AbstractReportPane implements InputChangeListener
{
  /**
   * Records subroutine failures from displaySelectedCount and previewReport.
   */
  private static final Logger LOGGER = Logger.getLogger( PrintBatchTransferOrderReport.class );

  protected BranchInputField branchInput;

  protected InputField       locationInput;

  protected JLabel           transfersSelectedLabel;

  /**
   * Built from the user's LOCATIONS field with a "D:" prefix and passed to the location input.
   */
  private Validation         location_validation;

  /**
   * Created in getPredefinedToolbarButtons and enabled only while the current branch has at least
   * one open transfer.
   */
  protected EButton          previewButton;

  /**
   * Created in addAdditionalFileMenuItems and enabled under the same rule as previewButton.
   */
  protected EMenuItem        previewMenu;

  /** The list of currently selected transfer id's for printing. */
  private EDynArray          transferIds;

  /** Id of current preview document. */
  private String             previewDocId;

  protected String getReportTitle()
  {
    return "Print Batch Transfer Order";
  }

  protected String getPhantomRoutine()
  {
    return "TOE.PH.PRINT.BATCH";
  }

  protected void buildComponents()
  {
    setLayout( new BorderLayout() );
    add( createCenterPanel(), BorderLayout.CENTER );
  }

  /**
   * Creates the center panel of the window.
   */
  protected JPanel createCenterPanel()
  {
    branchInput = new BranchInputField( "Branch", 10, true, false, true );
    // Registering this pane lets a branch change refresh the transfer count and the preview
    // controls.
    branchInput.addInputChangeListener( this );
    
    String userLocations = UserInformation.getField( Initials.LOCATIONS ).toString();
    location_validation = new Validation( "D:" + userLocations, "" );
    locationInput = new InputField( "Location", location_validation, 15, true );

    // Same text that displaySelectedCount sets when no transfers come back.
    transfersSelectedLabel = new JLabel( "none selected" );

    InputPanel field_pane = new InputPanel();
    field_pane.add( "From Branch/Territory", branchInput );
    field_pane.add( "Location", locationInput );
    field_pane.add( "Transfers Selected", transfersSelectedLabel );

    return field_pane;
  }

  public EMenuItem[] addAdditionalFileMenuItems()
  {
    EMenuItem[] previewItem = new EMenuItem[1];
    previewMenu = new EMenuItem( "Preview", KeyEvent.VK_W );
    previewItem[0] = previewMenu;
    previewItem[0].setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_W, ActionEvent.CTRL_MASK ) );
    previewItem[0].addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent ev )
      {
        previewReport();
      }
    } );
    // Starts disabled because transferIds is not loaded until a branch is chosen.
    previewItem[0].setEnabled( false );
    
    previewItem[0].setParentPane( this );
    return previewItem;
  }

  /**
   * Puts the preview button first and shifts the parent's buttons one place right; for example, 3
   * parent buttons give an array of 4 with parent[0..2] at [1..3].
   */
  public EButton[] getPredefinedToolbarButtons()
  {
    EButton[] parentButtons = super.getPredefinedToolbarButtons();
    EButton[] thisButtons = new EButton[parentButtons.length + 1];
    for( int i = 1; i < parentButtons.length + 1; i++ )
    {
      thisButtons[i] = parentButtons[i - 1];
    }
    ImageIcon previewIcon = ImageLoader.getImageIcon( "view_icon.gif" );
    if( previewIcon == null )
    {
      // Uses a text label when the icon image is not found.
      previewButton = new EButton( "", "Preview" );
    }
    else
    {
      previewButton = new EButton( "", previewIcon );
    }

    previewButton.setMargin( new Insets( 2, 0, 2, 0 ) ); // squeeze
                                                          // margins
                                                          // a bit
    previewButton.setBorderPainted( false );
    previewButton.setFocusPainted( false );
    previewButton.setFocusable( false );
    // The border appears only while the mouse is over the button.
    previewButton.addMouseListener( new MouseAdapter()
    {
      public void mouseEntered( MouseEvent e )
      {
        previewButton.setBorderPainted( true );
      }

      public void mouseExited( MouseEvent e )
      {
        previewButton.setBorderPainted( false );
      }
    } );
    previewButton.setToolTipText( "Preview Report" );
    previewButton.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent ev )
      {
        previewReport();
      }
    } );
    previewButton.setEnabled( false );
    thisButtons[0] = previewButton;

    return thisButtons;
  }

  public void inputValueChanged( InputChangeEvent e )
  {
    Object src = e.getSource();
    // Only branch changes act; location changes are ignored, and a null branch id skips the
    // refresh.
    if( src.equals( branchInput ) )
    {
      if (branchInput.getID() != null)
      {
        displaySelectedCount();
      }
    }
    else if( src.equals( locationInput ))
    {
    }
  }
  
  protected EDynArray getParameterList()
  { 
    EDynArray param_list = new EDynArray();
    // Position 1 is the branch id and position 2 the location id, passed to TOE.PH.PRINT.BATCH.
    param_list.set( 1, branchInput.getID() );
    param_list.set( 2, locationInput.getID() );

    return param_list;
  }

  protected boolean runReportAllowed()
  {
    // An empty branch blocks the run, shows an error and moves focus back to the branch field.
    if( branchInput.getID().equals( "" ) )
    {
      EclipseOptionPane.showErrorMessage( "runReportAllowed",
    	                                  this,
    	                                  "Branch is required and must be filled in.",
                                          getTitle() );
      branchInput.requestFocus();
      return false;
    }
    return true;
  }

  private void displaySelectedCount()
  {
    // Runs while the processing dialog is shown; it replaces transferIds, which previewReport
    // reads later.
    Runnable r = new Runnable()
    {
      public void run() 
      {
        try 
        {
          // Two arguments: arg 1 carries the branch id in and arg 0 holds the returned id list.
          EclipseSubroutine subr = new EclipseSubroutine( "OPEN.TRANSFER.LIST.GET", 2 );
          subr.setArg( 1, branchInput.getID() );
          subr.call();
          transferIds = new EDynArray( subr.getArg( 0 ) );
          // An empty result disables both preview controls; for example, 5 ids give the label "5
          // selected." and enable them.
          if( transferIds.dcount() == 0 )
          {
            transfersSelectedLabel.setText( "none selected" );
            previewMenu.setEnabled( false );
            previewButton.setEnabled(false);
          }
          else
          {
            transfersSelectedLabel.setText( Integer.toString( transferIds.dcount() ) + " selected." );
            previewMenu.setEnabled( true );
            previewButton.setEnabled(true);
          }
        } 
        catch( Exception e ) 
        {
          // Only logged, so the label and controls keep their previous state.
          LOGGER.error( "Failed to complete call to subroutine " + "OPEN.TRANSFER.LIST.GET.", e );
        }
      }
    };
    EclipseOptionPane.showProcessingDialog( "Selecting open transfers...",
                                            this,
                                            "Selecting Open Transfers",
                                            r );
  }

  private void previewReport()
  {
    // Guards against previewing before any ids are loaded or when the branch has none.
    if( ( transferIds != null ) && ( transferIds.dcount() != 0 ) )
    {
      try 
      {
        // Arg 1 sends the id list and arg 0 returns the preview document id, which is also kept in
        // previewDocId.
        EclipseSubroutine subr = new EclipseSubroutine( "OPEN.TRANSFER.PREVIEW", 2 );
        subr.setArg( 1, transferIds );
        subr.call();
        previewDocId = subr.getArg( 0 );
        ReportViewer reportView = new ReportViewer( previewDocId, true );
        EclipseWindowController.createWindow( this, reportView );
      } 
      catch( Exception e ) 
      {
        LOGGER.error( "Failed to complete call to subroutine " + "OPEN.TRANSFER.PREVIEW.", e );
        // Shows the subroutine's exception message to the user, not only in the log.
        EclipseOptionPane.showErrorMessage( "PreviewFailed",
    	                                    this,
    	                                    "The call to produce a preview could not complete - "+
    	                                    e.getMessage(),
                                            getTitle() );
      }
    }
    else
    {
      String msg = "You must first select IDs to preview the items to be printed";
      EclipseOptionPane.showErrorMessage( "NoPreviewIds", this, msg );
    }
  }
}
