package com.obnedor.calltracking;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.CallTrackingValidation;
import com.obnedor.inputs.CustomerCallTrackingValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.UserCallTrackingValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorCallTrackingValidation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * Search window for call trackers by tracker, customer, user or vendor.
 */
public class CallTrackingSelect extends ContentPane implements ActionListener,
																InputChangeListener,SearchListener,MouseListener
{
	private static final long serialVersionUID = 1L;

	/**
	* Create a new selection dialog with default parameters.
	* Parameter of '.' (Tracker view) , no release fields, and new button allowed.
	*/
	public CallTrackingSelect()
	{
		this('.',false,true);
	}		

		/**
	* Create a new selection dialog from a menu option string.
	* Menu option string format = 'TYPE~OPTION'.
	* Valid Values:
	* TYPE 		= 'U' if user view, 'C' if Customer view, 'V' if Vendor, and '.' if tracker view.
	* OPTION	= 'REL' if release fields should be shown
	* OPTION	= 'NEW' if new button is allowed
	* OPTION	= '' means none of the above is used.
	*/
	public CallTrackingSelect(String passer)
	{
		this(passer,null);
		// Runs after the two-argument constructor, so it sees the values that constructor already
		// set.
		setMenuConstructorParameters (passer);
	}		
	
	/**
	* Create a new selection dialog from a menu option string.
	* Menu option string format = 'TYPE~OPTION'.
	* @see #CallTrackingSelect(String)
	* @param passer passer string
	* @param orig_trkr_info set of default values to intialize new trackers with.
	*/
	public CallTrackingSelect(String passer,EDynArray orig_trkr_info)
	{
		String stype = Tools.field(passer,"~",1).toUpperCase();
		String opt = Tools.field(passer,"~",2).toUpperCase();
		// REL and NEW are exclusive here: the option part is compared whole, so only one of them
		// can be switched on from a menu string.
		boolean show_release = opt.equals ("REL");
		boolean new_allowed = opt.equals ("NEW");
		// A TYPE that is not exactly one character, including an empty one, falls back to the
		// tracker view.
		char type = stype.length () == 1 ? stype.charAt (0) : TRACKER_VIEW;
		// The entity id is always null on this path, so no entity is preloaded from a menu string.
		init (type,show_release,new_allowed,null);
		this.orig_trkr_info = orig_trkr_info;
		constructorParameters = new Object[] {passer ,orig_trkr_info};

	}
	
	/**
	* Create a new selection dialog with the following parameters:
	* @param type TRACKER_VIEW, CUSTOMER_VIEW, USER_VIEW, or VENDOR_VIEW
	* @param show_release boolean indicating the display of release information
	* @param new_allowed boolean indicating the display of the new button
	*/
	public CallTrackingSelect(char type,boolean show_release,boolean new_allowed)
	{
		this(type,show_release,new_allowed,null);
	}		
	
		/**
	* Create a new selection dialog with the following parameters:
	* @param type TRACKER_VIEW, CUSTOMER_VIEW, USER_VIEW, or VENDOR_VIEW
	* @param show_release boolean indicating the display of release information
	* @param new_allowed boolean indicating the display of the new button
	* @param en_id id of the entity in question.  set to null if n/a.
	*/
	public CallTrackingSelect(char type,boolean show_release,boolean new_allowed,String en_id)
	{
		init (type,show_release,new_allowed,en_id);
		constructorParameters =  new Object[] {type,show_release,new_allowed,en_id};
		} 		

	/**
	 * Returns the parameters this window was constructed with.
	 */
	public  Object[] getConstructorParameters2()
	{
		return constructorParameters;
	}
	
	
	/** For internal use */
	protected void init (char type,boolean show_release,boolean new_allowed,String entity_id)
	{
		return_value = "";
		this.show_release = show_release;
		this.new_allowed = new_allowed;
		this.type = type;
		this.entity_id = entity_id;
	}
	
	/**
	* Get the return value for this dialog.
	* If the cancel button is selected, then CANCEL_OPTION will be returned, otherwise CLOSE_OPTION.
	*/
	public String getReturnValue()
	{
		return return_value.equals("") ? CLOSE_OPTION : return_value;
	}
	
	/**
	 * {@inheritDoc}
	 * @see com.obnedor.ContentPane#getTitle()
	 */
	@Override
	public String getTitle()
	{
		return "Call Tracking Search";
	}
	
	/**
	 * {@inheritDoc}
	 * @see com.obnedor.ContentPane#frameOpened(com.obnedor.EclipseFrameEvent)
	 */
	@Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		pack();
		return_value = "";
		// An entity id given at construction must exist in ENTITY; a missing record fails the
		// opening with an IllegalArgumentException, not a message.
		if (entity_id != null && !entity_id.equals (""))
		{
			EDynArray entity_record = Tools.readRecord (
				"ENTITY",entity_id,1);
			if (entity_record == null)
				throw new IllegalArgumentException("No such entity: "+entity_id);
			id_field.setID (entity_id);
			id_field.setDisplayString (entity_record.toString ());
		}
		// The key stays empty in the tracker view, so these look up ".ACTIVITY.EDIT" and
		// ".ACTIVITY.CMT.EDIT" with no prefix.
		edit_level = Authorization.getLevel (entity_key+".ACTIVITY.EDIT");
		cmt_level = Authorization.getLevel (entity_key+".ACTIVITY.CMT.EDIT");
		// This is a reference comparison with the empty literal, so it relies on entity_key still
		// being the initial "" in the tracker view. The tracker view never sets a key and is never
		// refused here.
		if (edit_level == -1 && entity_key != "")
		{
			EclipseOptionPane.showAuthorizationError (this);
			closeWindow();
		}
		id_field.requestFocus();
		addF12Action();
	}
	
	/**
	 * {@inheritDoc}
	 * @see com.obnedor.ContentPane#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String command = evt.getActionCommand();
		// The advanced button is matched by source because it has no action command of its own.
		if (evt.getSource ().equals (advanced_button))
		{
			// The criteria dialog is created once and reused, so criteria chosen earlier carry
			// into later searches.
			if ( criteria_dialog == null )
			{
				criteria_dialog = new CallTrackingCriteriaDialog ();
			}
			EclipseWindowController.showDialog (this,criteria_dialog,true);
		}
		else if (command.equals("Search"))
		{
			CallTrackingSearchDialog search_dialog = new CallTrackingSearchDialog (this,"SEL.CONV.TRACKER");
			search_dialog.addSearchListener (this);
			search_dialog.enableUDBackloading (id_table);
			EDynArray criteria;
			if (criteria_dialog == null)
				criteria = new EDynArray ();
			else
				criteria = criteria_dialog.getValues();
			// Clears the previous results before the search starts, since itemFound only appends
			// rows.
			id_table.setData(new EDynArray(),true,"IDS","");
			search_dialog.startSearch(id_field.getID(),"", 
				type_field.getID(),search_field.getID(),"",patch_level_field.getID(),
				Tools.uniBoolean(release_notes_field.getID()),criteria);
		}
		else if (command.equals("Cancel"))
		{
			return_value = CANCEL_OPTION;
			closeWindow();	
		}
		else if (command.equals("New"))
		{
			newTracker();
		}	
	}


	/**
	 *  
	 * {@inheritDoc}
	 * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent)
	 */
	public void inputValueChanged (InputChangeEvent evt)
	{
		Object src = evt.getSource();
		String id = evt.getNewID();
		// A six-character id whose last three characters are numeric opens the tracker at once.
		// For example, "ABC123" passes, and so does any three-character prefix before "123".
		if (src.equals (id_field) && id.length () == 6 && Tools.isNumeric (id.substring (3)))
		{
			openTracker(id);
		}	
		
	}

	/**
	 *  
	 * {@inheritDoc}
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked (MouseEvent e)
	{
		if (e.getClickCount () >= 2)
		{
			// Row ids come from the hidden "IDS" data stored by itemFound, not from the visible
			// cells.
			String id = (id_table.getAdditionalData("IDS",id_table.getSelectedRow())).toString();
			openTracker(id);
		}
	}

	/**
	 *  
	 * {@inheritDoc}
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered (MouseEvent e){}

	/**
	 *  
	 * {@inheritDoc}
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited (MouseEvent e){}

	/**
	 *  
	 * {@inheritDoc}
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed (MouseEvent e){}

	/**
	 *  
	 * {@inheritDoc}
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased (MouseEvent e){}
		
	/**
	 *  
	 * {@inheritDoc}
	 * @see SearchListener#itemFound(java.lang.Object, java.lang.String, java.lang.String)
	 */
	public void itemFound (Object source, String id, String data)
	{
		// The result pane stays hidden until the first hit and is then shown and repacked once.
		if (!id_pane.isVisible ())
		{
			id_pane.setVisible (true);
			pack ();
		}
		// The count is read before addRow, so it is the index of the new row that receives the id.
		int row = id_table.getRowCount ();
		id_table.addRow(new EDynArray(Tools.raise(data)));
		id_table.setAdditionalData(
			"IDS",id,row);
	}
	
	/**
	 *  
	 * {@inheritDoc}
	 * @see SearchListener#searchEnded(java.lang.Object)
	 */
	public void searchEnded (Object source)
	{
		// With no hits the focus and selection are left as they were.
		if (id_table.getRowCount() > 0)
		{
			id_table.selectCellAt (0,0);
			id_table.requestFocus ();
		}
	}
	
	/**
	* Set the id of the entity that initiated the search.
	* This information will be passed on to files created by this dialog
	*/
	public void setCallerID (String caller_id)
	{
		caller_ID = caller_id;
	}
	
	/**
	* Create a new tracker with the id, search fields.
	*/
	protected void newTracker()
	{
		// New trackers are keyed by the entered id, so an empty id is refused.
		if (id_field.getID().equals (""))
		{
			EclipseOptionPane.showErrorMessage (
				"newTracker",this,id_label.getText()+" must be entered first.",getTitle());
			return;
		}
		// Field 5 of the original info becomes the tracker's initial comment.
		String init_cmt = orig_trkr_info == null ? "" : orig_trkr_info.toString (5);
		TrackingLog tlog = TrackingLog.createNew (id_field.getID(),init_cmt);
		if (orig_trkr_info != null)
		{
			tlog.setInitialTrackerInfo (orig_trkr_info);
			// The initial tracker info is used for one new tracker only. Later New presses start
			// with an empty comment.
			orig_trkr_info = null;
		}
		openTracker(tlog);
	}
	
	/**
	* Open a Tracker for editing
	*/
	protected void openTracker(TrackingLog log)
	{
		openTracker(new CallTrackingEntry(log));
	}
	
	/**
	* Open a Tracker for editing
	*/
	protected void openTracker(String id)
	{
		openTracker(new CallTrackingEntry(id));
	}
	
	/**
	* Open a Tracker for editing
	*/
	protected void openTracker(CallTrackingEntry entry)
	{
		entry.setCallerID(caller_ID);
		EclipseWindowController.createWindow (this,entry);
	}
	

	/**
	 *  
	 * {@inheritDoc}
	 * @see com.obnedor.ContentPane#initContent()
	 */
	@Override
	public void initContent()
	{
		initComponents();
		createContent();
	}
	/** For internal use */
	protected void initComponents()
	{
		EDynArray valid_types = new EDynArray ();
		valid_types.set(1,1,"Show All Trackers");
		valid_types.set(1,2,"Open Trackers");
		valid_types.set(1,3,"Closed Trackers"); 
		valid_types.set(1,4,"Internal Open Trackers"); 
		Validation types = new DataValidation (valid_types);
		Validation patch_level = new DataValidation (valid_levels);
		Validation release_notes = new YNValidation ();
		id_label = new JLabel ();
		Validation validation;
		switch (type)
		{
			case CUSTOMER_VIEW:
				validation = new CustomerCallTrackingValidation (this);
				id_label.setText("Customer");
				id_label.setDisplayedMnemonic('u');
				entity_key = "CUST";
				break;
			case USER_VIEW:
				validation = new UserCallTrackingValidation (this);
				id_label.setText("User");
				id_label.setDisplayedMnemonic('U');
				entity_key = "USER";
				break;
			case VENDOR_VIEW:
				validation = new VendorCallTrackingValidation (this);
				id_label.setText("Vendor");
				id_label.setDisplayedMnemonic('V');
				entity_key = "VENDOR";
				break;
			default:
				validation = new CallTrackingValidation (this);
				id_label.setText("Tracker");
				id_label.setDisplayedMnemonic('T');
				// The tracker view never offers New, whatever the constructor was given.
				new_allowed = false;
				break;
		}
		CallTrackingCategories categories = new CallTrackingCategories ();
		category_field = categories.getCategoryField ();
		work_area_field = categories.getWorkAreaField ();
		sub_area_field = categories.getSubAreaField ();
		id_field = new InputField ("id_field",validation,-1,true);
		type_field = new InputField ("type_field",types,-1,false);
		search_field = new InputField ("search_field",null,-1,true);
		release_notes_field = new InputField ("release_notes_field",release_notes,3,false);
		patch_level_field = new InputField ("patch_level_field",patch_level,-1,true);
		// Duplicate matches go through verification instead of being taken silently.
		id_field.setVerifyOnDuplicates(true);
		id_field.setValidateOnEnter (true);
		id_field.addInputChangeListener (this);
		id_label.setLabelFor (id_field);
		release_notes_field.setValue (new EDynArray(
			"0\u00feNo"));
		type_field.setValue (valid_types.get(1,1));
		EclipseTableColumn[] column = new EclipseTableColumn[4];
		column[0] = TableColumnFactory.createReadOnlyColumn("ID",false,10);
		column[1] = TableColumnFactory.createReadOnlyColumn("Description",false,40);
		column[2] = TableColumnFactory.createReadOnlyColumn("Entity",false,20);
		column[3] = TableColumnFactory.createDateColumn("Date",false,15);
		// The table is built with four columns to match the rows that itemFound raises.
		id_table = new EclipseTable(column,false,true,false);
		id_table.setVisibleRowCount(5);
		id_table.addMouseListener (this);
		id_pane = (JScrollPane)id_table.getScrollContainer();
		id_pane.setVisible (false);
		id_pane.setBorder (BorderFactory.createCompoundBorder (
			new LabelBorder (id_pane,id_table.getLineInfoComponent(),LabelBorder.BOTTOM_RIGHT),
			BorderFactory.createLoweredBevelBorder())
			);
		EAction action = new EAction(this)
		{
			public void runAction(ActionEvent evt)
			{
				String id = (id_table.getAdditionalData("IDS",id_table.getSelectedRow())).toString();
				openTracker(id);
			}
		};
		ActionMap am = id_table.getActionMap ();
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Enter open the selected row while focus is
		// anywhere inside the table. This matches the double click.
		InputMap im = id_table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		am.put ("table_enter",action);
		im.put (KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),"table_enter");
	}
	
	/**
	 * Lays out the components built by {@link #initComponents()}.
	 */
	public void createContent()
	{
		JPanel center = new JPanel (new BorderLayout());
		setLayout (new BorderLayout());
		center.add (id_pane,BorderLayout.CENTER);
		// The release panel sits above the results in the centre area and appears only when
		// release fields were requested.
		if (show_release)
			center.add (createReleasePanel(),BorderLayout.NORTH);
		add (createMainPanel(),BorderLayout.NORTH);
		add (createButtonPanel(),BorderLayout.SOUTH);
		add (center,BorderLayout.CENTER);	
	}
	
	/** For internal use */
	protected JPanel createMainPanel()
	{
		JPanel panel = new JPanel (new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();
		panel.add (id_label,c);
		panel.add (Tools.createLabel("Type",'Y',type_field),c);
		panel.add (Tools.createLabel("Search String",'W',search_field),c);
		c.gridx++;
		c.weightx = 1;
		panel.add (id_field,c);
		panel.add (type_field,c);
		panel.add (search_field,c);
		panel.setBorder (BorderFactory.createCompoundBorder (			
			BorderFactory.createEmptyBorder(2,2,2,2),
			BorderFactory.createTitledBorder("")));
		return panel;
	}
	
	/** For internal use */
	protected JPanel createReleasePanel()
	{
		JPanel release_panel = new JPanel (new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();
		release_panel.add (Tools.createLabel("Release Notes Only",'R',release_notes_field),c);
		release_panel.add (Tools.createLabel("Patch Level",'P',patch_level_field),c);
		c.gridx++;
		c.weightx = 1;
		release_panel.add (release_notes_field,c);
		release_panel.add (patch_level_field,c);
		release_panel.setBorder (BorderFactory.createTitledBorder (
			"Release Options"));
		return release_panel;			
	}
	
	
	/** For internal use */
	protected JPanel createButtonPanel()
	{
		JPanel panel = new JPanel (new FlowLayout(FlowLayout.CENTER));
		EButton search = new EButton ("search_button","Search");
		EButton cancel = new EButton ("cancel_button","Cancel");
		advanced_button = new EButton ("advanced_button","Show Advanced");
		search.setMnemonic ('S');
		search.setActionCommand("Search");
		search.addActionListener(this);
		cancel.setMnemonic ('C');
		cancel.setActionCommand("Cancel");
		advanced_button.setMnemonic ('A');
		advanced_button.addActionListener (this);
		cancel.addActionListener(this);
		if (new_allowed)
		{
			EButton new_button = new EButton ("new_button","New");
			new_button.setMnemonic ('N');
			new_button.setActionCommand("New");
			new_button.addActionListener(this);
			panel.add(new_button);
		}
		panel.add (search);
		panel.add (cancel);
		panel.add (advanced_button);
		return panel;
	}
	protected CallTrackingCriteriaDialog criteria_dialog = null;
	protected JLabel id_label;
	protected InputField id_field,type_field,search_field,release_notes_field;
	protected InputField patch_level_field,category_field,work_area_field,sub_area_field;
	protected EclipseTable id_table;
	protected JScrollPane id_pane;
	protected char type;
	protected String return_value,entity_id,entity_key = "";
	protected int edit_level,cmt_level;
	protected EButton advanced_button;
	protected EDynArray orig_trkr_info = null;
	protected boolean new_allowed,show_release;
	private String caller_ID; 
	private Object[] constructorParameters;

	/** Table of valid releases + patch level info */
	protected static EDynArray valid_levels = Tools.readControlRecord("VALID.RELS");
    static {
        if ( valid_levels == null )
        {
            valid_levels = new EDynArray();
        }
    }
	/** Column headings and widths */
	protected static EDynArray heading_info = new EDynArray();
    static {
        // "ANY" is put in front of the loaded levels. It must come after the null guard above,
        // because the static blocks run in source order.
        valid_levels.insert( 1,1,"ANY");
        heading_info.set(1,"Date\u00fdDescription\u00fdEntity");
        heading_info.set(2,"10\u00fd50\u00fd15");
    }
	/** When OK in this dialog*/
	public final static String OK_OPTION = "Ok";
	/** When CANCEL in this dialog*/
	public final static String CANCEL_OPTION = "Cancel"; 
	/** When CLOSE in this dialog*/
	public final static String CLOSE_OPTION = "Close"; 
	/** Selector type for users **/
	public final static char USER_VIEW = 'U';
	/** Selector type for vendors **/
	public final static char VENDOR_VIEW = 'V';
	/** Selector type for customers **/
	public final static char CUSTOMER_VIEW = 'C';
	/** Selector type for Tracker **/
	public final static char TRACKER_VIEW = '.';


}
