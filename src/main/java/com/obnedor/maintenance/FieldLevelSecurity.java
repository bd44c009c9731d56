package com.obnedor.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.maintenance.product.UMTable;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

/**
* This class handles the field level security. It basically 
* blocks any UI component from updating values. It only 
* blocks, not hides any field component.<br>
*/
public class FieldLevelSecurity {

	/**
	* Constructor.
	* @param maint_screen - calling maintenance screen.
	* @param control_record - name of the control record.
	* @param am - attribute mark.
	* @param authorization_key - authorization key that identifies the maintainability 
	* program.
	*/
	public FieldLevelSecurity(ContentPane maint_screen, String control_record, int am, String authorization_key) {
		// A missing authorization level (-1) becomes 99, the level at which hasRestrictions always
		// reports false.
		ctrl_rec = control_record;
		am_pos = am;
		maint_level = Authorization.getLevel(authorization_key);
		maint_level = maint_level == -1 ? 99 : maint_level; //don't restrict if no level is found
		secure_components = new ArrayList<Object>();
	}

	/**
	* Reads The control record.
	*/
	private void initialize() {
		// The control record is read lazily, once. A read failure or null result leaves an empty
		// record, which means no restrictions apply.
		if (initialized) return;
		try {
		  maint_ctrl_rec = Tools.readControlRecord(ctrl_rec);
		  if (maint_ctrl_rec == null) {
		  maint_ctrl_rec = new EDynArray();
		 }
		} catch(Exception ex) {
			maint_ctrl_rec = new EDynArray();
			LOGGER.error("Failed to read control record " + ctrl_rec, ex);
		}
		initialized = true;
	}
			
	/**
	* Checks if there are any restrictions based on security levels 
	* @return true/false
	*/
	public boolean hasRestrictions() {
		initialize();
		// Restrictions apply only when the user is below 99 and the control record has content.
		return maint_level < 99 && maint_ctrl_rec.dcount() > 0;
	}
	
	/**
	* Blocks any UI components from updating values
	*/
	public void secureComponents() {
		// Components are only collected when unauthorized, but they are disabled only when this
		// method is called.
		if (hasRestrictions()) {
			Iterator i = secure_components.iterator();
			while(i.hasNext()) {
				disableUIObject(i.next());
			}
		}
	}	
	
	/**
	* Blocks individual UI component from updating values
	* @param obj - UI Component to block.
	*/
	private void disableUIObject(Object obj) {
	
		// The specific editable types are checked before the general Component case, since they
		// may also be Components and need setEditable rather than setEnabled.
		if (obj instanceof InputField) {
			if (((InputField)obj).isEditable()) {
				((InputField)obj).setEditable(false);
			}
		} else if (obj instanceof com.obnedor.table.EclipseTable) {
			if (((com.obnedor.table.EclipseTable)obj).isEditable()) {
				com.obnedor.table.EclipseTable table = (com.obnedor.table.EclipseTable)obj;
				table.setEditable(false);
				table.setNewDeleleteOk(false);
			}
		} else if (obj instanceof EclipseTableColumn) {
			if (((EclipseTableColumn)obj).isEditable()) {
				((EclipseTableColumn)obj).setEditable(false);
			}
		} else if (obj instanceof com.obnedor.maintenance.product.UMTable) {
			if (((com.obnedor.maintenance.product.UMTable)obj).isEditable()) {
				((com.obnedor.maintenance.product.UMTable)obj).setEditable(false);
			}
		} else if (obj instanceof Component) {
			if (((Component)obj).isEnabled()) {
				((Component)obj).setEnabled(false);
			}		
		}
	}
	
	/**
	* Allows to secure specific UI component  
	* @param obj - Object to add for blocking
	* @param pos - position in control record.
	* The component gets secured only if the control record is restricted
	* and the user's authorization level is below the level stored at that position.
	*/
	public void addSecureComponent(Object obj, int pos) {
		initialize();
		if (!isAuthorized(pos)) {
			// Duplicates are skipped, so adding the same component twice is harmless.
			if (!secure_components.contains(obj)) {
				secure_components.add(obj);
			}
		}
	}

	/**
	* Adds a field name with the UI component and controls  
	* the components against the authorization level. 
	* @param obj - Object with user access restrictions.
	* @param fName is the name of the field being restricted.
	*/
	public void addSecureComponent(Object obj, String fName) {
		addSecureComponent(obj, findPos(fName));
	}

	/**
	* Allows to free the secured component
	* @param obj - component to be freed.
	*/
	public void removeSecureComponent(Object obj) {
		secure_components.remove(obj);
	}

	/**
	* Checks the authorization level for the particular component.
	* @param pos - Position of the field in control record.
	* @return - true if the user is authorized.
	*/
	public boolean isAuthorized(int pos) {
		boolean auth = false;
		initialize();
		if (hasRestrictions()) {
			// The level is read from attribute am_pos at value pos. A negative level leaves the
			// user unauthorized whatever their own level is.
			final int ctrlLevel = maint_ctrl_rec.toInt(am_pos,pos);
			if (ctrlLevel >= 0) {
				if (maint_level >= ctrlLevel) auth = true;
			}
		} else {
			auth = true;
		}
		
		return auth;		
	}

	/**
	* Checks the authorization level for the particular field/component.
	* @param fName is the name or key of the field to be checked.
	* @return - true if the user is authorized.
	*/		
	public boolean isAuthorized(String fName) {
		return isAuthorized(findPos(fName));
	}

	/**
	* Searches for a dynamic array to find the position of the field 
	* with the supplied field name.
	* @param fName is the name or the key of the field.
	*/
	private int findPos(String fName) {
		int fPos;
		initialize();
		if (maint_ctrl_rec.dcount() == 0) {
			fPos = 0;
		} else {
			int loc = maint_ctrl_rec.locate(fName,1,1);
			// A field name that is not found maps to position 0. That position is then passed to
			// isAuthorized like any other.
			fPos = (loc <= 0) ? 0 : loc;		
		}
		return fPos;
	}	
	
	private com.obnedor.EDynArray maint_ctrl_rec;
	private boolean initialized = false;
	private java.util.ArrayList<Object> secure_components;
	private int maint_level;
	private String ctrl_rec;
	private int am_pos;
	private static final Logger LOGGER = Logger.getLogger(FieldLevelSecurity.class);
}
