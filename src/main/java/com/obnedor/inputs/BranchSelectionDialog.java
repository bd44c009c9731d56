package com.obnedor.inputs;

import com.obnedor.BranchTerritoryList;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EList;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
   Provides a dialog window for selecting
   branches and territories to define competition
   for a customer.
   <p>
   If Branches and/or Territories are initially
   given, then the corresponding lists are displayed
   with initial selections marked. The Branches and
   Territories lists are created during construction
   and may be displayed multiple times as
   a dialog window (though not more than once at a time).
*/

public class BranchSelectionDialog extends ContentPane
  implements ListSelectionListener, ActionListener {

  /** This value of <code>return_value</code> (hence, the return value of
      the <code>showDialog()</code> method) indicates the
      dialog OK button was pressed. */
  public static final int OK_OPTION     = 0;

  /** This value of <code>return_value</code> (hence, the return
      value of the <code>showDialog()</code> method) indicates the
      dialog Cancel button was pressed. */
  public static final int CANCEL_OPTION = 2;

  /** Number of characters in branch selection list. */
  protected static final int BR_LIST_WIDTH = 22;

  /** Indicates whether territories can be entered on the dialog. */
  protected boolean territory_ok;

  /** Indicates whether branches can be entered on the dialog. */
  protected boolean branch_ok;

  /** Indicates whether multiple selections can be made on the dialog. */
  protected boolean multi_ok;

  /** The list used to display branches for selection. */
  protected EList br_select_list;

  /** The list for territories for selection of territories. */
  protected EList terr_select_list;

  /** The button used to indicate selections are finished. */
  protected JButton ok_button;

  /** The button used to indicate selections are being cancelled. */
  protected JButton cancel_button;

  /** The list of branches having the branch info. */
  protected EDynArray branch_list;

  /** The list of territories having the territory info. */
  protected EDynArray territory_list;

  /**
     Creates the component displaying a branch and territory selection panel.
     @param terr_and_multi_ok <code>true</code> if territories may be
     defined and multiple selection is allowed, <code>false</code> otherwise
  */
  
  public BranchSelectionDialog( boolean terr_and_multi_ok ) {
    this( new EDynArray(""), new EDynArray(""), true, terr_and_multi_ok,
          terr_and_multi_ok );
  }

  /**
     Creates the component displaying a branch and territory selection panel.
     The created panel is ready for selection.
     @param branch_list list of branches displayed for selection
     @param territory_list list of territories displayed for selection
     @param branches_ok <code>true</code> if branches may
     be defined, <code>false</code> otherwise
     @param territories_ok <code>true</code> if territories may
     be defined, <code>false</code> otherwise
     @param mult_select_ok <code>true</code> if multiple selection
     is allowed, <code>false</code> otherwise; each entry in the <code>
     territory_list</code> defines a branch list which must be a
     subset of the branch list
     @see com.obnedor.EDynArray
     @see com.obnedor.BranchTerritoryList
  */

  public BranchSelectionDialog( EDynArray branch_list,
                                EDynArray territory_list, boolean
                                branches_ok, boolean territories_ok,
                                boolean mult_select_ok ) {

    territory_ok = territories_ok;
    branch_ok    = branches_ok;
    multi_ok     = mult_select_ok;
    // At least one list must exist; with neither flag set the dialog falls back to branches only,
    // so frameOpened always has a list to focus.
    if( !territory_ok && !branch_ok ) {
      branch_ok = true;
    }
    createPanel();
    // The one-argument constructor passes empty lists, so no list data is loaded until
    // setSelectionLists is called later.
    if( !branch_list.toString().equals("") ||
        !territory_list.toString().equals("") ) {
      setSelectionLists( branch_list, territory_list );
    }
  }

  /**
     Creates the display panel used by the constructor.
  */
  
  protected void createPanel() {

    JPanel panel;
    JScrollPane scroll_pane;

    Box list_box = Box.createHorizontalBox();

    if( territory_ok ) {
      terr_select_list = new EList();
      installActionMap( terr_select_list );
      terr_select_list.addListSelectionListener( this );
      scroll_pane = new JScrollPane( terr_select_list );
      scroll_pane.setVerticalScrollBarPolicy
        ( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
      panel = new JPanel( new BorderLayout() );
      panel.add( scroll_pane, BorderLayout.CENTER );
      panel.setBorder( BorderFactory.createTitledBorder( "Territories" ) );
      list_box.add( panel );
    }

    if( branch_ok ) {
      br_select_list = new EList();
      installActionMap( br_select_list );
      br_select_list.addListSelectionListener( this );
      scroll_pane = new JScrollPane( br_select_list );
      scroll_pane.setVerticalScrollBarPolicy
        ( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
      panel = new JPanel( new BorderLayout() );
      panel.add( scroll_pane, BorderLayout.CENTER );
      panel.setBorder( BorderFactory.createTitledBorder( "Branches" ) );
      list_box.add( panel );
    }

    ok_button = new EButton("","OK");
    ok_button.addActionListener( this );
    ok_button.setMnemonic( KeyEvent.VK_O );
    cancel_button = new EButton("","Cancel");
    cancel_button.setMnemonic( KeyEvent.VK_C );
    cancel_button.addActionListener( this );
    JPanel button_panel = new JPanel( new FlowLayout(FlowLayout.CENTER) );
    button_panel.add( ok_button );
    button_panel.add( cancel_button );
    setLayout( new BorderLayout() );
    add( list_box, BorderLayout.CENTER );
    add( button_panel, BorderLayout.SOUTH );
  }

  /**
     Returns the name of the window.
     Is useful for setting the
     title of a window.
     @return the title as used by the window
  */
  
  public String getTitle() {
    if( branch_ok && territory_ok ) {
      return "Branch and Territory Selection";
    }
    else if( territory_ok ) {
      return "Territory Input";
    }
    else {
      return "Branch Input";
    }
  }

  /**
     Returns the value of this frame;
     always returns a blank string.
  */
  
  public String getReturnValue() { return ""; }

  /**
     Installs an action map for the given list.
     Allows closing the selection dialog by pressing the
     enter key.
     @param list list to which the action map will be attached
  */

  protected void installActionMap( JList list ) {
    Action enter_action = createEnterAction();
    ActionMap amap = list.getActionMap();
    // Bound at the ancestor-of-focused level, so Enter triggers the action while focus is on the
    // list or anything inside it.
    InputMap imap = list.getInputMap
      ( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
    amap.put( "closeSelectAction", enter_action );
    imap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0, false ),
              "closeSelectAction" );
    list.addMouseListener( new MouseAdapter() {

        /**
           Handles closing the branch selection dialog
           when the pointer is double-clicked on a choice.
        */
        
        public void mouseClicked( MouseEvent evt ) {
          // A count of 2 or more accepts the dialog as OK, so a double-click acts like the OK
          // button.
          if( evt.getClickCount() >= 2 ) { 
            return_value = OK_OPTION;
            closeWindow();
          }
        }
      });
  }

  /**
     Creates the enter action for dismissing
     the dialog window (as if user pressed the OK button).
     @return the enter action for the list
  */

  protected Action createEnterAction() {
    return new AbstractAction() {

        /** Dismisses the dialog when the enter key is pressed
            while the cursor is in the list box. */
        
        public void actionPerformed( ActionEvent e ) {
          return_value = OK_OPTION;
          closeWindow();
        }
      };
  }

  /**
     Sets the branch and territory selection lists
     for the dialog. If either entry is null, a new
     null list is created otherwise the corresponding list
     is used in displaying the selection dialog. The given
     lists must be dcount-3 lists.
     @param branch_list list from which to select branches
     @param territory_list list from which to select territories
     */ 
  
  public void setSelectionLists( EDynArray branch_list,
                                 EDynArray territory_list ) {

    String branch_name;
    String territory_name;
    String[] br_array = new String[0];
    String[] terr_array = new String[0];

    if( branch_list == null ) {
      this.branch_list = new EDynArray();
    }
    else {
      this.branch_list = branch_list;
    }
    if( territory_list == null ) {
      this.territory_list = new EDynArray();
    }
    else {
      this.territory_list = territory_list;
    }

    int br_count;
    int br_pos;
    int terr_count;
    int terr_pos;

    if( branch_ok ) {
      // Entries are 1-based columns of field 1; field 2 holds an optional name. For example, id
      // "12" with name "North" displays "12 - North", while an empty name displays just "12".
      br_count = this.branch_list.dcount( 1 );
      br_array = new String[ br_count ];
      for( br_pos = 1; br_pos <= br_count; br_pos++ ) {
        branch_name = this.branch_list.get( 2, br_pos ).toString();
        br_array[ br_pos - 1 ] = this.branch_list.get( 1, br_pos )
          + ( branch_name.equals("") ? "" : " - " ) + branch_name;
      }
      br_select_list.setListData( br_array );
      if( multi_ok ) {
        br_select_list.setSelectionMode
          ( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
      }
      else {
        br_select_list.setSelectionMode
          ( ListSelectionModel.SINGLE_SELECTION );
      }
    }

    if( territory_ok ) {
      terr_count = this.territory_list.dcount( 1 );
      terr_array = new String[ terr_count ];
      for( terr_pos = 1; terr_pos <= terr_count; terr_pos++ ) {
        territory_name = this.territory_list.get( 2, terr_pos ).toString();
        terr_array[ terr_pos - 1 ] = this.territory_list.get( 1,terr_pos )
          + ( territory_name.equals("") ? "" : " - " ) + territory_name;
      }
      terr_select_list.setListData( terr_array );
      if( multi_ok ) {
        terr_select_list.setSelectionMode
          ( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
      }
      else {
        terr_select_list.setSelectionMode
          ( ListSelectionModel.SINGLE_SELECTION );
      }
      // Only when there is no branch list does the territory list take the initial selection and
      // focus here; otherwise frameOpened does this for the branch list.
      if( br_select_list == null ) { // branches not used
       terr_select_list.setSelectedIndex(0);
       terr_select_list.requestFocus();
      }
    }
  }

  /**
     Focuses and selects the first entry of the first shown list
     when the dialog opens.
     @param ev the frame event invoking this method
  */

  public void frameOpened( EclipseFrameEvent ev ) {
    if( br_select_list != null ) {
      br_select_list.requestFocus();
      br_select_list.setSelectedIndex(0);
      br_select_list.scrollRectToVisible
        ( br_select_list.getCellBounds( 0, 0 ) );
    }
    else {
      terr_select_list.requestFocus();
      terr_select_list.setSelectedIndex(0);
      terr_select_list.scrollRectToVisible
        ( terr_select_list.getCellBounds( 0, 0 ) );
    }
    // Defaults to Cancel so that closing the window by any route other than OK, Enter or
    // double-click reports Cancel.
    return_value = CANCEL_OPTION;
    is_showing = true;
  }
  
  /**
     Returns the selected branches.
     @return the list of selected branches
  */
  
  public EDynArray getSelectedBranches() {
    EDynArray selected_brs = new EDynArray();
    if( branch_ok ) {
      int[] indices = br_select_list.getSelectedIndices();
      for( int array_pos = 0; array_pos < indices.length; array_pos++ ) {
        int index = indices[ array_pos ];
        // List indices are 0-based and EDynArray positions 1-based, hence index + 1; a position of
        // -1 appends to the end of field 1.
        selected_brs.set( 1, -1, branch_list.get( 1, index + 1 ) );
      }
    }
    return selected_brs;
  }

  /**
     Returns the selected territories.
     @return the list of selected territories
  */
  
  public EDynArray getSelectedTerritories() {
    EDynArray selected_terrs = new EDynArray();
    if( territory_ok ) {
      int[] indices = terr_select_list.getSelectedIndices();
      for( int array_pos = 0; array_pos < indices.length; array_pos++ ) {
        int index = indices[ array_pos ];
        selected_terrs.set( 1, -1, territory_list.get( 1, index + 1 ) );
      }
    }

    //
    // If "ALL" is in the selected territories, only return "ALL".
    //
    if( selected_terrs.locate( "ALL", 1, 0 ) > 0 ) {
      selected_terrs.setValue( "ALL");
    }

    return selected_terrs;
  }
  
  /**
     Clears the selections made in the branch and territory lists.
  */
  
  public void clearSelection() {
    if( br_select_list != null ) {
      br_select_list.clearSelection();
    }
    if( terr_select_list != null ) {
      terr_select_list.clearSelection();
    }
  }

  /**
     Attaches the given parent window to this dialog and displays
     the select branch dialog.
     @param parent the parent on the dialog owner
     @return value indicating which button (OK or Cancel) was pressed
  */

  public int showDialog( ContentPane parent ) {
    return showDialog( parent, new EDynArray() );
  }
  
  /**
     Attaches the given parent window to this dialog and displays
     the select branch dialog, initially selecting the given branches
     and territories.
     @param parent the parent on the dialog owner
     @param init_brs initial branches (field 1) and territories (field 2)
     to select
     @return value indicating which button (OK or Cancel) was pressed
  */
  
  public int showDialog( ContentPane parent, EDynArray init_brs ) {
    // A dialog already on screen is not shown again; the caller gets Cancel at once rather than a
    // second modal display.
    if ( isShowing() ) {
      return CANCEL_OPTION;
    }
    // Selections from a previous showing persist in the lists, so they are cleared before the new
    // initial selections are applied.
    clearSelection();
    if( init_brs != null && !init_brs.equals("") ) {
      displayInitBranches( init_brs );
    }
    return_value = CANCEL_OPTION;
    is_showing = true;
    // Modal display: this call returns only after the window closes, by which time return_value
    // holds OK_OPTION or CANCEL_OPTION.
    EclipseWindowController.showDialog( parent, this, true );
    return return_value;
  }

  /**
     Displays the given initial branches and territories
     by selecting each entry.
     @param init_brs the initial branches (field 1) and
     territories (field 2) to select
  */
  
  protected void displayInitBranches( EDynArray init_brs ) {
    int x;
    EDynArray brs = init_brs.get( 1 );
    EDynArray terrs = init_brs.get( 2 );

    // Initial branches are selected only when the dialog has a branch list.
    int ct = br_select_list == null ? 0 : brs.dcount( 1 );
    for( int i = 1; i <= ct; i++ ) {
      x = Tools.locate( brs.get( 1, i ), branch_list, 1, 0 );
      if( x > 0 ) {
        // Tools.locate returns a 1-based position, or 0 or less when the value is not found;
        // subtract 1 to convert it to a list index.
        x--;
        br_select_list.addSelectionInterval( x, x );
      }
    }
    int tct = terrs.dcount( 1 );
    for( int i = 1; i <= tct; i++ ) {
      x = Tools.locate( terrs.get( 1, i ), territory_list, 1, 0 );
      if( x > 0 ) {
        x--;
        terr_select_list.addSelectionInterval( x, x );
      }
    }
  }

  /**
     Returns whether the dialog is showing or not.
     @return <code>true</code> if the dialog is displayed,
     <code>false</code> if not
  */
  
  public boolean isShowing() { return is_showing; }

  /**
     Handles switching the selected state of selected
     branches and territories for entries in the appropriate
     list boxes.
     @param evt the list selection event invoking this method
     by the appropriate list box
  */

  public void valueChanged( ListSelectionEvent evt ) {
    Object src = evt.getSource();
    // Events fired mid-drag, and those caused by this class's own selection changes, are ignored.
    if( !evt.getValueIsAdjusting() && update_allowed ) {
      // Cross-list syncing from a branch change happens only while at least one territory is
      // selected.
      if( src.equals( br_select_list ) && territory_ok &&
          terr_select_list.getSelectedIndex() >= 0   ) {
        if( multi_ok ) {
          // In multi-select mode, deselecting a branch drops every selected territory whose branch
          // list (field 3) contains that branch.
          updateSelectedTerritories( evt.getFirstIndex(), evt.getLastIndex() );
        }
        else {  // single selection: a branch choice clears the territories
          update_allowed = false;
          terr_select_list.removeSelectionInterval
            ( 0, terr_select_list.getModel().getSize() - 1 );
          update_allowed = true;
        }
      }
      else if( src.equals( terr_select_list ) && branch_ok ) {
        if( multi_ok ) {
          // In multi-select mode, the branch selection is rebuilt to match exactly the branches
          // covered by the selected territories.
          updateSelectedBranches( evt.getFirstIndex(), evt.getLastIndex() );
        }
        else {  // single selection: a territory choice clears the branches
          update_allowed = false;
          br_select_list.removeSelectionInterval
            ( 0, br_select_list.getModel().getSize() - 1 );
          update_allowed = true;
        }
      }
    }
  }

  /**
     Handles the Close action done on the window.
     Returns whether the window can be closed or not.
     @return <code>true</code>; a dialog may always
     be closed
  */
  
  public boolean windowCloseAllowed() {
    // Any close that did not come from OK, Enter or a double-click discards the selections, so
    // getSelectedBranches and getSelectedTerritories return empty lists after a cancel.
    if( return_value != OK_OPTION ) {
      clearSelection();
    }
    is_showing = false;
    return true;
  }

  /**
     Handles the buttons defined for the panel.
     @param evt action event invoking this method
  */
  
  public void actionPerformed( ActionEvent evt ) {
    Object src = evt.getSource();
    // Cancel clears the selections before closing, and the close handler's own clear then finds
    // nothing to remove.
    if( src.equals( cancel_button ) ) {
      clearSelection();
      return_value = CANCEL_OPTION;
      closeWindow();
    }
    else if( src.equals( ok_button ) ) {
      return_value = OK_OPTION;
      closeWindow();
    }
  }

  /**
     Changes the entries selected in the branch selection list
     to insure that the selected branches are consistent with
     what is defined by the selected territories.
     @param firstIndex the lowest list index changed
     @param lastIndex the highest list index changed
  */
  
  private void updateSelectedBranches( int firstIndex, int lastIndex ) {

    String br_id;

    EDynArray spoken_for_branches = new EDynArray();

    // Fill spoken_for_branches with branches that are spoken for by
    // the selected territories.

    int num_terrs = terr_select_list.getModel().getSize();
    for( int terr_index = 0; terr_index < num_terrs; terr_index++ ) {
      if( terr_select_list.isSelectedIndex( terr_index ) ) {
        // The id is appended to the running result and the whole set is expanded again on each
        // pass, so spoken_for_branches accumulates the constituent branches of every selected
        // territory.
        spoken_for_branches.set( -1, territory_list.get( 1, terr_index + 1 ) );
        spoken_for_branches =
          BranchTerritoryList.getConstituentBranches( spoken_for_branches );
      }
    }

    // Select branches that are spoken for and unselect branches that aren't.

    int num_branches = br_select_list.getModel().getSize();
    int br_pos;
    for( int br_index = 0; br_index < num_branches; br_index++ ) {
      br_id = branch_list.get( 1, br_index + 1 ).toString();
      // A position greater than 0 means the branch is covered; covered branches become selected
      // and uncovered ones deselected, and rows already in the right state are left untouched.
      br_pos = Tools.locate( br_id, spoken_for_branches, 0 );
      if( br_pos > 0 && !br_select_list.isSelectedIndex( br_index ) ) {
        changeBranchSelectState
          ( branch_list.get( 1, br_index + 1 ).toString(), true );
      }
      else if( br_pos <= 0 && br_select_list.isSelectedIndex( br_index ) ) {
        changeBranchSelectState
          ( branch_list.get( 1, br_index + 1 ).toString(), false );
      }
    }
  }

  /**
     Changes the selection state of the given branch
     in the branch select list to the given state.
     @param branch_id the branch id of the branch to change
     @param new_state the new state the branch is to be in
  */

  private void changeBranchSelectState( String branch_id,
                                        boolean new_state ) {
    int br_pos = Tools.locate
      ( branch_id, branch_list, 1, 0 );
    if( br_pos > 0 ) {
      // The flag is cleared first so that this programmatic change does not re-enter valueChanged
      // and rewrite the territory list.
      update_allowed = false;
      if( new_state ) {
        br_select_list.addSelectionInterval( br_pos - 1, br_pos - 1 );
      }
      else {
        br_select_list.removeSelectionInterval( br_pos - 1, br_pos - 1 );
      }
      update_allowed = true;
    }
  }

  /**
     Changes the entries selected in the territory selection list
     to insure that the selected territories are consistent with
     what is defined by the selected branches.
     @param firstIndex the lowest list index changed
     @param lastIndex the highest list index changed
  */

  private void updateSelectedTerritories( int firstIndex, int lastIndex ) {
    int[]       sel_terr_indices;
    EDynArray   terr_brchs;
    String      br;
    int         br_pos;
    if( territory_ok && terr_select_list.getSelectedIndex() >= 0) {
      sel_terr_indices = terr_select_list.getSelectedIndices();
      for( int index_pos = 0;
           index_pos < sel_terr_indices.length; index_pos++ ) {
        int terr_index = sel_terr_indices[ index_pos ];
        // Field 3 of a territory entry is its branch list, which is expected to be a subset of
        // branch_list.
        terr_brchs = territory_list.get( 3, terr_index + 1 );
        // Only the rows reported in the event are checked; any of them that is now unselected and
        // belongs to this territory's branches causes the territory to be deselected.
        for( int index = firstIndex; index <= lastIndex; index++ ) {
          if( !br_select_list.isSelectedIndex( index ) ) {
            br = branch_list.get( 1, index + 1 ).toString();
            br_pos = Tools.locate( br, terr_brchs, 1, 1, 0 );
            if( br_pos > 0 ) {
              update_allowed = false;
              terr_select_list.removeSelectionInterval( terr_index,terr_index );
              update_allowed = true;
            }
          }
        }
      }
    }
  }
  
  /**
   * Guards valueChanged against re-entry: every programmatic selection change in this class clears
   * it first and restores it after, so adjusting one list never triggers a cascade back into the
   * other.
   */
  protected boolean update_allowed = true;
  protected int return_value;

  /**
   * Set when the dialog is shown and cleared only in windowCloseAllowed; showDialog refuses to
   * open a second time while it is true.
   */
  private boolean is_showing = false;
}
