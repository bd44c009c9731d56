/*
 * Maintains an imaging profile record in the IMG.PROFILE file through a Swing pane. The pane has
 * header fields, and a table lists the profile's storage IDs, each with its branch, its force
 * flag, and a network path and count taken from IMG.ARCHIVES. When a Profile ID is entered,
 * displayProfile reads the record and flattens its non-branch and per-branch storage lists into
 * the shared disp_* arrays. displayArchive then turns those arrays into table rows. Save and Copy
 * confirm through checkForValidation, then saveData groups the table rows back into those
 * attributes and writes the record. Edits set the changed flag, which windowCloseAllowed checks
 * before the window may close.
 */
package com.obnedor.addon.documentImaging;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Terms;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JSeparator;

public class DocumentProfileMaintenance extends ContentPane{


	private static final long serialVersionUID = 1L;
	
    private InputField profileID;
    private TextAreaInput description;
    private InputField promptOnEachIndex;
    private InputField disableTempFolder;
    private InputField viewableInWeb;
    private InputField viewAuthKeyReqrd;
    private InputField referenceOnly;
    private InputField indexDescForRecall;
    
    private EButton newEntry;
    

    /**
     * Values read from the profile record by displayProfile; of these, saveData writes back only
     * pro_webt, unchanged, as attribute 8.
     */
    private String pro_desc;
    private String pro_temp;
    private EDynArray pro_sloc;
    private String pro_force;
    private String pro_prompt;
    private String pro_ref;
    private String pro_auth;
    /**
     * Starts empty, so a save done before any profile is loaded writes an empty attribute 8.
     */
    private String pro_webt = "";
    private String pro_idx;
    private EDynArray pro_brs;
    private EDynArray pro_brlocs;
    private EDynArray pro_brfrcs;
    private String pro_woe;
    
    /**
     * Set by any header edit other than Profile ID, by table edits and by a successful new-ID
     * prompt; cleared by delete and by choosing not to save on close.
     */
    private boolean changed;
    /**
     * Reset to empty by displayProfile, so after a load Test reports no path until a storage ID is
     * entered in the table.
     */
    private String tbl_storageID= "";
    /**
     * Rebuilt by showDialog on each Test; testData indexes it with the dialog's result.
     */
    String[] sourceOfTestList;
    private String source;

    /**
     * Holds the last profile record read; a missing record is replaced by an empty array.
     */
    private EDynArray img_profile_rec;
    /**
     * Overwritten by every archive lookup, including each row built in displayArchive.
     */
    private EDynArray img_archive_rec;
    /**
     * Row-by-attribute data given to the table: attributes 1 to 5 of a row match the five columns.
     */
    private EDynArray table_data;
    
	protected Terms terms;

	/**
	 * Order must match the columns built in buildColumnsHeader and the attribute positions used in
	 * displayArchive and saveData.
	 */
	private final String[] COLUMNNAMES = 
		{ 
			"Storage ID",
			"Local Brch",
			"Force", 
			"Network Path",
			"Count"
		};
	
	
	    private EclipseTable table = null;

   	private EMenu[] menus;
	private static final String MENU_COPY = "Copy";
	private static final String MENU_NEW = "New";
	private static final String MENU_TEST = "Test";
	private static final String MENU_DELETE = "Delete";
	private static final String MENU_EXIT = "Exit";
	private static final String MENU_SAVE = "Save";
    
    

    /**
     * Working lists in which position i is table row i; displayProfile fills them, displayArchive
     * reads them, and saveData replaces them with lists built from the table.
     */
    EDynArray disp_sloc = new EDynArray();
    EDynArray disp_brs = new EDynArray();
    EDynArray disp_force = new EDynArray();
    
    private static final Logger LOGGER = Logger.getLogger( DocumentProfileMaintenance.class);


	@Override
	public String getTitle() {
		return "Document Profile Maintenance";
	}

	@Override
	public void initContent() {
		// createInputs must run first, because the panels built next add the fields it creates;
		// createCenterTablePanel also sets the table field that later handlers use.
		this.setLayout( new BorderLayout());
		
		createInputs();

		add(createNorthPanel(), BorderLayout.NORTH );
		add(createCenterTablePanel().getScrollContainer(), BorderLayout.CENTER );
	}
	
	 /**
	  * Registers this pane as change listener on every header field, so inputValueChanged can load
	  * a profile or set the changed flag.
	  */
	 private void createInputs() {
   	  

	       // north pane inputs
	       profileID = new InputField("Profile ID : ", new Validation( "IMG.PROFILE,0", ""), 15, true );
	       profileID.addInputChangeListener( this );
	       description = new TextAreaInput("Description : " , 3, 60);
	       description.addInputChangeListener( this );

	       
	       promptOnEachIndex = new InputField( "Prompt on Each Index : ", new YNValidation(), 10, false );
	       promptOnEachIndex.addInputChangeListener( this );  
	       disableTempFolder = new InputField( "Disable Temp Folder : ", new YNValidation(), 10, true );
	       disableTempFolder.addInputChangeListener( this );
	       viewableInWeb = new InputField( "Viewable in Web : ", new YNValidation(), 10, true );
	       viewableInWeb.addInputChangeListener( this );
	       viewAuthKeyReqrd = new InputField( "View Auth Key Reqrd : ", new Validation("S:VERF.AUTH.KEY", ""), 25, true );
	       viewAuthKeyReqrd.addInputChangeListener( this );
	       referenceOnly = new InputField( "Reference Only : ", new YNValidation(), 10, true );
	       referenceOnly.addInputChangeListener( this );
	       indexDescForRecall = new InputField( "Index Desc for Recall : ", new YNValidation(), 10, true );
	       indexDescForRecall.addInputChangeListener( this );

	       // Its action command is set to MENU_NEW in profileIdPanel, so a click reaches createNew
	       // through actionPerformed.
	       newEntry = new EButton("newEntryBtn", "New Entry", 'N', this);
	       
	       

	   }
	    
	    
	    private InputPanel createNorthPanel() {
	       InputPanel iPanel = new InputPanel();   

	       iPanel.add( profileIdPanel());
	       iPanel.add("Description: ", description);
	       iPanel.add("Prompt on Each Index: ", promptOnEachIndex);
	       iPanel.add("Reference Only: ", referenceOnly);
	       iPanel.add("Disable Temp Folder: ", disableTempFolder);
	       iPanel.add("Index Desc for Recall: ", indexDescForRecall);
	       iPanel.add("Viewable in Web: ",  viewableInWeb);
	       iPanel.add("View Auth Key Reqrd: ",viewAuthKeyReqrd);

	       iPanel.add( new JSeparator() );

	       return iPanel;
	    }
	    /**
	     * Puts the Profile ID input in the centre of a BorderLayout and the New Entry button on
	     * the east side.
	     */
	    private JPanel profileIdPanel() {
	       JPanel jPanel = new JPanel( new BorderLayout());

	       InputPanel iPanel = new InputPanel();
	       iPanel.add("Profile ID: ", profileID);
	       
	       newEntry.setMnemonic('N');
	       newEntry.setActionCommand(MENU_NEW);
	       newEntry.setMargin(new Insets(3,20,3,20));		

	       
	       FlowLayout flt = new FlowLayout(FlowLayout.LEFT);
	       flt.setVgap(5);
	       flt.setHgap(10);
	       JPanel buttonPanel = new JPanel(flt);
	       buttonPanel.add( newEntry );
	       
	       jPanel.add( BorderLayout.EAST, buttonPanel);
	       jPanel.add( iPanel );
	       
	       return jPanel;
	    }
	    /**
	     * The table is kept in a field because the event handlers, displayProfile and saveData
	     * read and write it.
	     */
	    private EclipseTable createCenterTablePanel() {
	       EclipseTableColumn[] columns = buildColumnsHeader();
	       table = new EclipseTable( columns );
	       
	       table.addTableInputChangeListener( this );
	       
	       return table;            
	    }
	    
	    /**
	     * The Storage ID column is validated against IMG.ARCHIVES; columns 3 and 4 are read-only
	     * because they are filled from the archive record, not typed.
	     */
	    private EclipseTableColumn[] buildColumnsHeader() {
	    	EclipseTableColumn[] column = new EclipseTableColumn[5];
	    	
	    	column [0] = TableColumnFactory.createInputTableColumn(COLUMNNAMES[0], new Validation("IMG.ARCHIVES,2", "MCU"), -1,false,false, 16);
	    	column [1] = TableColumnFactory.createBranchColumn(COLUMNNAMES[1], true, -1, false, false, 8, true);
	    	column [2] = TableColumnFactory.createInputTableColumn(COLUMNNAMES[2], new YNValidation(), -1, false, false,true, 5);
	    	column [3] = TableColumnFactory.createReadOnlyColumn(COLUMNNAMES[3], false, 16);
	    	column [4] = TableColumnFactory.createReadOnlyColumn(COLUMNNAMES[4], false, 16);
			return column;
	    }
	    
	    
	@Override
	public void inputValueChanged(InputChangeEvent e) {
		
		e.getSource();

		// Any non-empty Profile ID loads that profile at once; edits to other fields only set the
		// changed flag.
		if( e.getSource().equals( profileID) ){

			
			String profile_ID = profileID.getID();
			if( !profile_ID.isEmpty() ){
				displayProfile( profile_ID );
			}
			
		}
		else{
			changed = true;
		}
	}
	
	/**
	 * Handles table edits: a change in the Storage ID column looks up the archive, rejects an ID
	 * already in the table, and fills the path and count columns.
	 */
	@Override
	public void  inputValueChanged(TableInputChangeEvent  evt) {
		
		changed = true;
		
		img_archive_rec = new EDynArray();

		// The last storage ID entered in the table is kept as the storage ID used by the Test
		// menu item.
		int row =evt.getRow();
		int col = evt.getColumn();
		if (col == 0) {
			tbl_storageID =  table.getIDValueAt(row, 0);
		}
		
		if (col == 0) {
			
			String storage_id = table.getIDValueAt(row, 0);
			// A missing archive record comes back as an empty array rather than null, so the get
			// calls below do not meet a null.
			img_archive_rec = getImgArchiveData( storage_id);
	
			
			EDynArray archiveTable =  table.getData().clone();
			int rows =  archiveTable.dcount();
			
			// Rows 1 to rows-1, other than the edited row, are compared with the new ID to reject
			// duplicates; on a match the edited row is removed and no archive details are filled in.
			if(rows > 1) {
				for (int column = 1; column < rows; column++) {
					String tempsloc = archiveTable.toString( column , 1, 1);
					
					// Table rows are 0-based while the cloned data is 1-based, so the edited row
					// is skipped as row + 1; editing row 0 skips data row 1.
					if(column != row + 1 && storage_id.equals(tempsloc)) {
						EclipseOptionPane.showErrorMessage("createNew2", this," \""+tempsloc + " \" already assigned to this profile.");
						table.deleteRow(row);
						return;
					}
					disp_sloc.set( column, tempsloc );
				}
			}
				
			table.setValueAtAbsolute( storage_id ,row , 0, false );
			// Archive attributes 2 and 6 fill the Network Path and Count columns, trimmed of
			// surrounding spaces.
			table.setValueAtAbsolute( img_archive_rec.get(2).toString().trim(), row, 3, false);
			table.setValueAtAbsolute( img_archive_rec.get(6).toString().trim(),row, 4, false);

		}
	
	}
	
	
	

	/**
	 * Reads profile id and shows it; attribute 3 holds non-branch storage IDs, 4 their force
	 * flags, 11 branches, and 12 and 13 each branch's storage IDs and force flags.
	 */
	public void displayProfile( String id ){

		tbl_storageID = "";
		// A missing record becomes an empty array, so an unknown ID opens as a blank profile
		// rather than failing.
		img_profile_rec = Tools.readRecord( "IMG.PROFILE", id );
		
		if( img_profile_rec == null ){
			img_profile_rec = new EDynArray("");
		}
		pro_desc 		= img_profile_rec.toString( 1 );
		pro_temp 		= img_profile_rec.toString( 2 );
		pro_sloc 		= img_profile_rec.get( 3 );
		pro_force 		= img_profile_rec.toString( 4 );
		pro_prompt 		= img_profile_rec.toString( 5 );
		pro_ref 		= img_profile_rec.toString( 6 );
		pro_auth 		= img_profile_rec.toString( 7 );
		pro_webt 		= img_profile_rec.toString( 8 );
		pro_idx 		= img_profile_rec.toString( 9 );
		pro_brs 		= img_profile_rec.get( 11 );
		pro_brlocs 		= img_profile_rec.get( 12 );
		pro_brfrcs 		= img_profile_rec.get( 13 );
		pro_woe 		= img_profile_rec.get( 14 ).toString();

		disp_sloc.set( 1, Tools.raise( pro_sloc ));
		// Non-branch rows keep an empty branch, because only the branch loop below writes into
		// disp_brs.
		disp_brs = new EDynArray();
		disp_force.set( 1, Tools.raise( pro_force ));
 
		// disp_ct begins at the number of non-branch storage IDs, so branch entries are appended
		// after them.
		int disp_ct 	= Tools.dcount( pro_sloc, '\u00FD' );
		int bloc_ct 	= Tools.dcount( pro_brlocs, '\u00FD' );


		// Each branch t adds one row per storage ID in value t of attribute 12. Example: 2
		// non-branch IDs and a branch B with 3 IDs give rows 3, 4 and 5, each with branch B and
		// its force flag from attribute 13.
		for( int t=1; t<=bloc_ct; t++ ){
			String cur_br 	= pro_brs.toString( 1, t );
			
			int id_ct 		= Tools.dcount( pro_brlocs.get(1,t), '\u00FC' );

			for ( int x=1; x<=id_ct; x++ ){
				disp_ct++;
				disp_brs.set( disp_ct, cur_br );
				disp_sloc.set( disp_ct, pro_brlocs.get( 1, t, x ).toString() );
				disp_force.set( disp_ct, pro_brfrcs.get( 1, t, x ).toString() );
			}
		}
		
		profileID.setValue( id );
		
		description.setValue( pro_desc );
		
        // A stored flag shows as Yes unless it is empty or "0"; for example, "1" shows Yes and ""
        // shows No.
        promptOnEachIndex.setValue( pro_prompt, (( !pro_prompt.equals( "" ) && !pro_prompt.equals( "0"))? "Yes" : "No"));
        referenceOnly.setValue( pro_ref, (( !pro_ref.equals( "" ) && !pro_ref.equals( "0"))? "Yes" : "No"));
        disableTempFolder.setValue( pro_temp, (( !pro_temp.equals( "" ) && !pro_temp.equals( "0"))? "Yes" : "No"));
        indexDescForRecall.setValue( pro_idx, (( !pro_idx.equals( "" ) && !pro_idx.equals( "0"))? "Yes" : "No"));
        viewableInWeb.setValue( pro_woe, (( !pro_woe.equals( "" ) && !pro_woe.equals( "0"))? "Yes" : "No"));
       
		viewAuthKeyReqrd.setValue(pro_auth);

		// displayArchive writes into this field rather than a local, so it must be a fresh array
		// or rows from the previous profile would remain.
		table_data = new EDynArray();
		table_data = displayArchive( );
		table.setData(table_data);
		
		// Cleared after the table is built, so the next load or table edit starts from empty
		// lists.
		disp_sloc = new EDynArray();
		disp_brs = new EDynArray();
		disp_force = new EDynArray();
		
	}
		
	/**
	 * Builds row i from disp_* position i: storage ID, branch, force ("1" becomes Yes, "0" becomes
	 * No, anything else blank), then archive attributes 2 and 6.
	 */
	private EDynArray displayArchive( ){

		int row = disp_sloc.dcount();
		
		   for (int i=1; i <= row; i++ ){
			   String storage_id =  disp_sloc.toString(i);
			   img_archive_rec = getImgArchiveData( storage_id);
			   
			   table_data.set( i, 1, disp_sloc.get(i));
			   table_data.set( i, 2, disp_brs.toString(i));

			   String force = disp_force.toString(i);

		       if (force.equals("1")) {
		    	   force = ("Yes");
		       } else if (force.equals("0")) {
		    	   force = ("No");
		       } else { 
		    	   force = ("");
		       }
		       
			   table_data.set( i, 3, force);

			   table_data.set( i, 4, img_archive_rec.get(2));
			   table_data.set( i, 5, img_archive_rec.get(6));
		   }
		
		return table_data;
	}
	
	/**
	 * Also stores the result in img_archive_rec; a missing record yields an empty array so callers
	 * can index it without a null check.
	 */
	private EDynArray getImgArchiveData( String storage_id ) {
		
		img_archive_rec = Tools.readRecord( "IMG.ARCHIVES", storage_id );
		if( img_archive_rec == null ){
			img_archive_rec = new EDynArray("");
		}
		
		return img_archive_rec;
	}		

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		   // Only the File menu is built, holding New, Save, Copy, Test, Delete and Exit; Exit is
		   // bound to F9.
		   int menu_size = 3;
		   menus = new EMenu[ menu_size ];

		   menus[0] = new EMenu( "File", 'F', this, this );
		   menus [0].setParentPane( this );
		   menus [0].addItem( MENU_NEW, KeyEvent.VK_N, KeyEvent.VK_N, this, true, true );
		   menus[0].addSeparator();
		   menus[0].addItem( MENU_SAVE, KeyEvent.VK_S, KeyEvent.VK_S, this, true, true );
		   menus [0].addItem( MENU_COPY, KeyEvent.VK_C, KeyEvent.VK_C, this, true, true );
		   menus [0].addItem( MENU_TEST, KeyEvent.VK_T, KeyEvent.VK_T, this, false, true );
		   menus [0].addItem( MENU_DELETE, KeyEvent.VK_D, KeyEvent.VK_D, this, true, true );
		   menus[0].addSeparator();
		   menus[0].addItem( MENU_EXIT, KeyEvent.VK_F9, KeyEvent.VK_UNDEFINED, this );
		   
		   return menus;
	}
	@Override
	public void actionPerformed( ActionEvent e){
		
		// Routes menu items, and the New Entry button that shares MENU_NEW, by their action
		// command text.
		String cmd = e.getActionCommand();

		if(cmd.equals(MENU_COPY)) { 
			copyChanges();
		}
		
		else if(cmd.equals(MENU_SAVE)) { 
			saveChanges (); 
		}
		
		else if(cmd.equals(MENU_TEST)) { 
			testData();
		}
		
		else if(cmd.equals(MENU_NEW)) { 
			createNew (); 
		}
		
		else if(cmd.equals(MENU_DELETE)){ 
			deleteRecord();
		}
		
		else if(cmd.equals(MENU_EXIT)) { 
			closeWindow();
		}
	}
	
	/**
	 * Copy confirms, then asks for an unused new Profile ID that replaces the current one, so
	 * saveData writes the screen's contents under the new ID.
	 */
	public void copyChanges() {
		
		if (checkForValidation( "copy" )) {
			
			if(!checkForValidation( "new" )) {
				return;
			}
				
			if ( saveData()) {
				return; 
			}

		}
	}
	  
	/**
	 * "copy" and "save" need a Profile ID and a Yes answer. "new" keeps prompting until an unused
	 * ID is entered, or returns false when the input is blank. Any other key returns false.
	 */
	public boolean checkForValidation(String key) {
		
		if (key == "copy" || key == "save") {

			if( profileID.getID().equals("")) {
			
				EclipseOptionPane.showErrorMessage("saveData1", this,"Please enter a Profile ID");
				profileID.requestFocus();
				return false;
			
			}
			String msg = "";
			
			if (key == "save"){
				msg = "Are you sure, you want to save the changes to the current profile?" ;
			}
			else {
				msg = "Are you sure, you want to copy the changes to the new profile?" ;
			}
			
			int op = EclipseOptionPane.showConfirmDialog("saveProfile", this, msg , "Save Profile", EclipseOptionPane.YES_NO_OPTION);
			
			if (op == EclipseOptionPane.YES_OPTION) {
				return  true  ;
			}
			else {
				return  false ;
			}
		}
		else if (key == "new") {
			
			boolean status = false;
			
			while(!status) {

				InputField field = new InputField( "Profile ID: ", new Validation("", "MCU"), 12, false );
				field.setPreferredWidth( 10 );
				
				EDynArray ret = EclipseOptionPane.showInputDialog( "createNew1",this, "Enter new Profile ID", field );
		
				if (!ret.toString( 1, 1, 1 ).equals( "" ) ){
					
					// Trailing spaces are removed before the existence check, so "ABC " is checked
					// and stored as "ABC".
					String id = ret.toString( 1, 1, 1 ).stripTrailing();
					
					if( Tools.readRecord( "IMG.PROFILE", id ) != null ) {
						EclipseOptionPane.showErrorMessage("createNew2", this," \""+id + "\" Profile ID already exist.");
						status = false;
					}
					
					else{
						profileID.setValue( id );
						// Disabled so the accepted new ID cannot be edited before the save;
						// saveData enables it again.
						profileID.setEnabled( false );    
						changed  = true;
						status= true;
						return  true  ;
					}
					
				}
				else {
					status = true;
					return  false ;
				}
				
			}
		}
		return  false ;

	}
	
	
	/**
	 * Confirms, then writes the record through saveData.
	 */
	private boolean saveChanges( ) {
		if (checkForValidation( "save" )) {
			
			if ( !saveData()) {
				
			}
		}
		return false;
		
	}
	
	/**
	 * Rebuilds the whole profile record from the header fields and table rows 1 to rows-1, then
	 * writes it under the current Profile ID.
	 */
	private boolean saveData() {

		EDynArray profile = new EDynArray();
	
		EDynArray slocarr = new EDynArray();
		EDynArray brsarr = new EDynArray();
		EDynArray brfrcsarr = new EDynArray();
		
		EDynArray archiveTable =  table.getData().clone();
		int rows =  archiveTable.dcount();
		
		for (int column = 1; column < rows; column++) {
			
			slocarr.set( 1, column, archiveTable.toString(column , 1 ,1 ));
			brsarr.set( 1, column, archiveTable.toString(column , 2 ,1 ));
			String force = archiveTable.toString(column , 3 ,1 );

		       // Accepts both display and stored forms: "Yes" or "1" becomes "1", "No" or "0"
		       // becomes "0", and anything else becomes empty.
		       if (force.equals("Yes") || force.equals("1")) {
		    	   force = ("1");
		       } else if (force.equals("No") || force.equals("0")) {
		    	   force = ("0");
		       } else { 
		    	   force = ("");
		       }
			brfrcsarr.set( 1, column, force );
		}
		
		
		profile.set(  1, description.getID() );
        profile.set(  2, disableTempFolder.getID() );
        profile.set(  5, promptOnEachIndex.getID() );
        profile.set(  6, referenceOnly.getID() );
        profile.set(  7, viewAuthKeyReqrd.getID());
        profile.set(  8, pro_webt) ;
        profile.set(  9, indexDescForRecall.getID() );
        profile.set( 14, viewableInWeb.getID() );
        
        disp_sloc = slocarr;
        disp_brs = brsarr;
        disp_force = brfrcsarr;

		int nonbr_ct = 0;

		int line_ct 	= disp_sloc.dcount( 1 );
		
		 for ( int y=1; y<=line_ct; y++ ) {
			 
			 String cur_br 	= disp_brs.toString( 1, y );
			 // Rows without a branch go to attributes 3 and 4 in table order; rows with a branch
			 // are grouped under that branch in attributes 11 to 13.
			 if ( cur_br.equals( "" ) || cur_br == null ) {
				 nonbr_ct++;
				 profile.set( 3, nonbr_ct, disp_sloc.toString( 1, y ) ); 
				 profile.set( 4, nonbr_ct, disp_force.toString( 1, y ) );
			 }
			 else {
				 // A positive lpos means the branch is already in attribute 11; otherwise its
				 // absolute value is used as the insert position for a new branch entry.
				 int lpos = Tools.locate( cur_br, profile.get( 11 ), 1, 0 );
				 if ( lpos > 0 ){
					EDynArray temp = profile.get( 12 );
					// Appends after the branch's existing storage IDs. Example: rows (S2, B1) then
					// (S3, B1) put S2 at subvalue 1 and S3 at dpos 2 under B1.
					int dpos = Tools.dcount( temp.get( 1, lpos ), '\u00FC' ) + 1;
					profile.insert( 12, java.lang.Math.abs( lpos ), dpos, disp_sloc.toString( 1, y ) );
					profile.insert( 13, java.lang.Math.abs( lpos ), dpos, disp_force.toString( 1, y ) );
				 }
				 else {
					profile.insert( 11, java.lang.Math.abs( lpos ), cur_br );
					profile.insert( 12, java.lang.Math.abs( lpos ), disp_sloc.toString( 1, y ) );
					profile.insert( 13, java.lang.Math.abs( lpos ), disp_force.toString( 1, y ) );
				}
			 }
		}

		Tools.writeRecord( "IMG.PROFILE", profileID.getID(), profile );

		// Re-enables the Profile ID field that the new-ID prompt disabled, and returns focus to
		// it.
		profileID.setValue( profileID.getID() );
		profileID.setEnabled( true );
		profileID.requestFocus();
		
		return true;
	}
	
	/**
	 * Tests the storage ID last entered in the Storage ID column, using its archive path from
	 * IMG.ARCHIVES attribute 2.
	 */
	private void testData() {
			
		String sloc_id = tbl_storageID;
		
		if (sloc_id == null || "".equals( sloc_id ) ) {
			EclipseOptionPane.showErrorMessage("testDialog", this,"No Path Specified", "");
			return ;
		}

		String arch_path = Tools.readRecord("IMG.ARCHIVES", sloc_id, 2).toString();
		
		if (arch_path == null ) {
			EclipseOptionPane.showErrorMessage("testDialog", this,"Invalid archive ID", "");
			return ;
		}

		
		int resp = showDialog();
		
		source = sourceOfTestList[resp];
		
		// Choosing PC only shows guidance; the other option calls STOR.TEST with the path in
		// argument 0, an empty branch in argument 3 and the chosen source in argument 4.
		if ( source == "PC" ) {  
			String msg  = "To test the storage location from an individual PC, please use the 'Eterm screen'";
			EclipseOptionPane.showMessageDialog("dialogbox", this, msg , "Testing in progress!.");
			return;
		}
	    else {
	    	String brs = "";
	    	
	    	EclipseSubroutine subr = new EclipseSubroutine( "STOR.TEST", 5 );
	    	subr.setArg( 0, arch_path  );
	    	subr.setArg( 3, brs  );
	    	subr.setArg( 4, source  );
	    	
	    	try {
				subr.call();
				// Argument 1 of the subroutine holds the result text shown to the user; a
				// SessionException is only logged.
				EclipseOptionPane.showMessageDialog("testDialog", this, subr.getArg( 1 ), "");
			} catch (SessionException e) {
				 LOGGER.error("Unable to call the STOR.TEST", e);
			}
	    	return;
	    }
	}
	
	 /**
	  * Index 1 of the option list is always PC, so only index 0 depends on the control record.
	  */
	 private int showDialog() {

		  sourceOfTestList = new String[2];

		  // Any first value in the USE.NT.SERVICES control record offers the non-PC option as
		  // SERVICE; an empty one offers HOST.
		  String use_srv 	= Tools.readControlRecord("USE.NT.SERVICES").get(1).toString();
		  if (!use_srv.isEmpty()){
			  sourceOfTestList[0] = "SERVICE";
			  sourceOfTestList[1] = "PC";
		  }
		  else{
			  sourceOfTestList[0] = "HOST";
			  sourceOfTestList[1] = "PC";
		  }
		  
			String message = "Select one of the following: ";

		  //show the dialog, which returns the index of the chosen value

	 	  int res =
			EclipseOptionPane.showRadioButtonDialog( "SourceOfTest", this, "",  message,EclipseOptionPane.PLAIN_MESSAGE,sourceOfTestList, -1);
					 
		  return res;
	 }

	 
	 /**
	  * Clears the screen, then prompts for a new unused ID; if the prompt is cancelled the fields
	  * are cleared again.
	  */
	 public void createNew() {
		 
		clearAllFields();
		profileID.setValue( "" );

		if (checkForValidation( "new" )) {
		
			changed = true;
			return;
		}

		clearAllFields();

	}
	 
	/**
	 * Does nothing without a Profile ID; after a Yes answer it deletes the IMG.PROFILE record,
	 * clears the changed flag and clears the screen.
	 */
	private void deleteRecord() {

		if ( profileID.getID().equals("") ){
			return ;
		}

		String msg  = "Are you sure, you want to delete this item?" ;
		int op = EclipseOptionPane.showConfirmDialog("deleteRecord1", this, msg , "Delete Terminal", EclipseOptionPane.YES_NO_OPTION);
		if (op == EclipseOptionPane.YES_OPTION) {
			Tools.deleteRecord("IMG.PROFILE", profileID.getID());
			changed = false;
			clearAllFields();
		}
		else {
			return  ;
		}
		
	}  

	
	
    /**
     * Saves without a confirmation prompt, because it is reached from the close dialog, which has
     * already asked.
     */
    public boolean updateChanges() {
    	
    	if( profileID.getID().equals("")) {
    		
    		EclipseOptionPane.showErrorMessage("updateData", this,"Please enter a Profile ID");
        	profileID.requestFocus();
        	return false;
       
    	}

    	if (saveData()) {
            return true;
         

        }

        return false;
        
    }
    
    /**
     * Unchanged screens close at once. With changes, Yes allows closing only if the save succeeds,
     * No discards and closes, and any other answer keeps the window open.
     */
    @Override
    public boolean windowCloseAllowed() {

    	if (changed) {
			
			String msg  = "Do you wish to save the changes?" ;
			int op = EclipseOptionPane.showConfirmDialog("saveData", this, msg , "Save the Data", EclipseOptionPane.YES_NO_OPTION);
			if (op == EclipseOptionPane.YES_OPTION) {
                if (updateChanges()){
                	return  true  ;
                } else {
                	return false;
                }
	              }
	        else if (op == EclipseOptionPane.NO_OPTION) {
	        	changed = false;
	        	closeWindow(true);
	        	return  true  ;
	        }
	        else{
	                 return false;
	        } 	
			
    	}
    	else{
		   return  true  ;
    	}
     }
}
