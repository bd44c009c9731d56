package com.obnedor.inputs;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.InvocationCanceledException;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.orderentry.OESubroutine;
import com.intuit.dms.framework.logging.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.event.EventListenerList;

/**
 * A <code>Validation</code> is used to perform the task of validating
 * an {@link InputField}'s data.  Most input fields will use an instance of
 * this class unless they need a specific <code>Validation</code> to pass
 * in specific parameters.
 *
 * @see InputField#setValidation(Validation)
 *
 */
public class Validation {
	protected EventListenerList listener_list;
	protected EDynArray hdr_info;
	protected String conversion;
	protected String multiConversion;
	protected String validation;
	protected Boolean should_call_from_thread;

/**
 *
 * Create a validationless, conversionless <code>Validation</code>.
 *
 */
	public Validation() {
		this(null,null);
	}

/**
 *
 * Creates a validation object with the passed in validation string
 * <code>validation</code> and conversion string <code>conversion</code>.
 *
 */
	public Validation(String validation, String conversion) {
		listener_list = new EventListenerList();

		// Null strings become empty so later equals checks never see null.
		this.validation = (validation == null) ? "" : validation;
		this.conversion = (conversion == null) ? "" : conversion;
		setMultiConversion( (conversion == null) ? "" : conversion );
	}

/**
 *
 * Completes a validation and returns the appropriate value based on
 * the results of validation.  See Validation class for return values.
 *
 * @param field the InputField to use for the validation
 * @param word the text to validate
 * @param help whether to display a list no matter what
 * @param mode the mode to pass into validation
 * @return the status of the validation request
 * @see #VALID_TRUE
 * @see #VALID_FALSE
 * @see #VALID_POSSIBLY
 */
	public int validate( InputField field, Object word, boolean help, String mode ) {
		setInitialValidationMode(mode);

		String target = word.toString();

		// A lone "." with last-list support on reopens the previous list instead of calling the
		// server.
		if (target.equals(".") && LastValidationList.isLastValidationListEnabled()) {
			EDynArray list = getLastValidationList(field);
			String selection = LastValidationList.getLastID(field);

			if ((list!=null)&&(!list.toString().equals(""))){
				buildHeader(list);

				int iSel;
				if(selection.isEmpty()){
					iSel=-1;
				}else{
					// The stored ID carries a one-character prefix, which is stripped; locate is
					// 1-based, so subtracting one gives a 0-based selection, and -1 means not
					// found.
					iSel = list.locate(selection.substring(1), 1, 1) - 1;
				}

				if (iSel>=0){
					fireAllData(field, list, iSel);
				}else{
					fireAllData( field, list );
				}
				return Validation.VALID_POSSIBLY;
			}
		}

		// If the InputField has Validation to perform against.
		if ( validation != null && ! validation.equals("") ) {
			EDynArray resultsPage = null;

			try {

				// The subroutine is kept in a field because getPageData reuses it for later pages
				// with its other arguments unchanged.
				validationSubroutine = getValidationSubroutine(field, target, help, mode);
				validationSubroutine.setCancelable(true);
				validationSubroutine.call(getTimeout());

				allRecordIds = new EDynArray( validationSubroutine.getArg(7) );
				resultsPage = new EDynArray( validationSubroutine.getArg(8) );
				String valMode = ( validationSubroutine.getArg(5) );

				// An "&PN.CAT&" marker entry is removed from the IDs and from all three rows of
				// the page; its presence forces the popup.
				int pos = allRecordIds.locate( "&PN.CAT&", 1, 1 );

				if (  pos > 0 ) {
					allRecordIds.delete(1,pos);
				}

				pos = resultsPage.locate( "&PN.CAT&", 1, 1 );

				if ( pos > 0 ) {
					resultsPage.delete(1,pos);
					resultsPage.delete(2,pos);
					resultsPage.delete(3,pos);
					setShowPopupAlways(true);
				}

				// If the mode is not main window, ensure that popup window is always shown
				if(! "0".equals(mode)){
					setShowPopupAlways(true);
				}

				// The server may switch modes; storing it lets validationModeChanged report the
				// switch.
				setFinalValidationMode(reverseTranslateMode(valMode));

				buildHeader(resultsPage);
				jpConvPasser = validationSubroutine.getArg(9);

				// Arg 10 must be numeric, or parseInt throws and the generic catch below leaves
				// the page unset.
				pageSize = Integer.parseInt( validationSubroutine.getArg(10) );

				if ( resultsPage.dcount(1) > 0 ) {
					fireAllData(field, resultsPage);
				}

			} catch ( InvocationCanceledException err ) {
				// On timeout a two-row placeholder list is shown so the user sees why and can
				// search again.
				resultsPage = new EDynArray();
				allRecordIds = new EDynArray();
				resultsPage.set( 1, 1, "%^REQUEST TIMEOUT%^");
				resultsPage.set( 1, 2, "%^REQUEST TIMEOUT%^" );
				resultsPage.set( 2, 1, "%^REQUEST TIMEOUT%^" );
				resultsPage.set( 2, 2, "%^REQUEST TIMEOUT%^" );
				resultsPage.set( 3, 1, "Request Timed Out" );
				resultsPage.set( 3, 2, "Please try a more specific search" );

				buildHeader(resultsPage);
				jpConvPasser = "";
				pageSize = 2;

				fireAllData(field, resultsPage);
				return Validation.VALID_POSSIBLY;
			}
			catch (Exception e){
				LOGGER.error("Failed to get and run validation subroutine.", e);
				if ( resultsPage == null ) {
					fireInvalidData(field);
					return Validation.VALID_FALSE;
				}
			}

			// If the generic catch ran before resultsPage was assigned, the field was already
			// marked invalid above.
			if ( resultsPage.dcount(1) == 0 ) {
				fireInvalidData(field);
				return Validation.VALID_FALSE;
			}
			else if ( resultsPage.dcount(1) == 1 )
				return Validation.VALID_TRUE;
			else
				return Validation.VALID_POSSIBLY;
		} else if ( !conversion.equals("") ) {
			// MTH conversions are handed to TimeValidation entirely; other conversions only
			// reformat the target.
			switch (conversion){
				case "MTH":
					return new TimeValidation().validate(field, word, help, mode);
				default:
					try {
						target = Tools.oconv(target, conversion);
					} catch (Exception e) {
						LOGGER.error("Failed to complete conversion on the target.", e);
					}
					break;
			}
		}

		fireAllData( field, new EDynArray(target +"\u00fe" + target) );

		// 0 equals VALID_TRUE.
		return 0;
	}

	/**
	 *  Validate a (potentially large) set with the validation framework. Uses JAVA.VALIDATE.INP.LIST to execute validation.
	 * @param validationSet			The input
	 * @param contentPane			The content pane, in case timeout dialog is displayed.
	 * @return						A {@link SetValidationResults} record containing the accepted values in
	 * 								{@link SetValidationResults#acceptedFields} and the rejected values in
	 * 								{@link SetValidationResults#rejectedFields}. Both are empty on timeout.
	 * @throws UnsupportedOperationException if the validation object does not have a validation.
	 */
	public SetValidationResults validateSet(Set<String> validationSet, ContentPane contentPane) {
		if ( validation == null || validation.equals("")) {
			throw new UnsupportedOperationException("Validation against validations is the only supported option at this time");
		}
		// The placeholder target only builds a subroutine whose arguments are copied; arg 0 is
		// replaced with the value list below.
		EclipseSubroutine templateSubroutine = getValidationSubroutine(null, "zzzz", false, null);
		EclipseSubroutine multiValidateSubroutine = null;
		if (templateSubroutine instanceof OESubroutine) {
			multiValidateSubroutine = new OESubroutine((OESubroutine) templateSubroutine, "JAVA.VALIDATE.INP.LIST", templateSubroutine.getArgumentCount(), false);
		} else {
			multiValidateSubroutine = new EclipseSubroutine("JAVA.VALIDATE.INP.LIST", templateSubroutine.getArgumentCount());
		}
		// Copies every argument from the template, last index first.
		for (int idx = templateSubroutine.getArgumentCount(); idx > 0; ) {
			idx--;
			multiValidateSubroutine.setArg(idx, templateSubroutine.getArg(idx));
		}
		EDynArray values = new EDynArray();
		for (String value: validationSet) {
			values.set(-1, new EDynArray(value).toString());
		}

		//Textual EDynArray format as JAVA.VALIDATE takes a textual EDA
		multiValidateSubroutine.setArg(0,values);

		multiValidateSubroutine.setCancelable(true);
		String resultString;
		try{
			// Sets get a fixed 600-second timeout rather than the per-call getTimeout value.
			multiValidateSubroutine.call(600);
			resultString = multiValidateSubroutine.getArg(0);
		} catch (InvocationCanceledException err) {
			LOGGER.error("Multi-validation Timeout", err);
			EclipseOptionPane.showWarningMessage("Multi-validate Timeout", contentPane, "Timeout while validating rows - empty-set returned");
			return new SetValidationResults(new HashSet<>(), new HashSet<>());
		} catch(SessionException err){
			EclipseSession.getInstance().handleFatalException(err, "Fatal error invoking JAVA.VALIDATE.INP.LIST", EclipseSession.FatalErrorTypes.FatalException);
			// handleFatalException is expected not to return; the Error satisfies the compiler
			// that resultString is assigned.
			throw new Error("Unreachable code reached");
		}
		EDynArray result = new EDynArray(resultString);
		Set<String> resultSet = new HashSet<>();
		for(int rowCount = result.dcount(), i = 1; i <=  rowCount; i++ ) {
			resultSet.add(result.lowerString(i,1));
		}
		//arg 8 is "Error Indices" delimited with Thorn.

		String[] rejects = multiValidateSubroutine.getArg(8).split("\u00fe");
		Set<String> rejectSet = new HashSet<>();
		for (String reject: rejects) {
			if(reject.isBlank()) {
				continue;
			}
			// Arg 8 holds 1-based positions into values, so each reject maps back to the value
			// sent.
			int idx = Integer.parseInt(reject);
			rejectSet.add(values.lowerString(idx,1));
		}
		SetValidationResults validationResults = new SetValidationResults(resultSet, rejectSet);
		return validationResults;
	}

	/**
	 * Return an EDynArray that will be displayed in the validation list.
	 * The value returned can be {@code null}.
	 *
     * @return an {@link EDynArray} with the ids to be displayed. The array
     * 			should be exactly like what is returned from the
     * 			{@link #validate(InputField, Object, boolean, String)} method.
	 *
	 */

	protected EDynArray getLastValidationList( InputField field ){
		return LastValidationList.getLastValidationList(field);
	}

    /**
     * Returns a page of data starting from a given start position.  The current page size
     * is used to determine how many records should be included in the <code>EDynArray</code>
     * and how many records should be stored in the cache.
     *
     * @return an EDynArray containing descriptions and formatting information
     * @param start the start position to gather data for
     */
    public EDynArray getPage( int start ) {
		int pos = 1;
		EDynArray ids = new EDynArray();
		// Page covers start through start+pageSize-1, clipped to the ID count; e.g. start 11, size
		// 10 gives 11..20.
		int end = start + (pageSize-1);

		if ( end > allRecordIds.dcount(1) ) end = allRecordIds.dcount(1);

		int numVMs = allRecordIds.dcount();

		// Every value row is copied for each record so IDs keep their associated data.
		for ( int i=start; i <= end; ++i ) {
			for ( int vm = 1; vm <= numVMs; ++vm ){
				ids.set(vm,pos,allRecordIds.get(vm,i).toString());
			}
			++pos;
		}

		return getPageData( ids );
    }

    /**
     * Returns a page of data based on the indices passed into the program.
     *
     * @return an EDynArray containing descriptions and formatting information
     * @param ids the IDs to get description and formatting information on
     */
    public EDynArray getPageData( EDynArray ids ) {
		try {
	    	validationSubroutine.setArg( 7, ids );
	    	validationSubroutine.setArg( 9, jpConvPasser );
	    	validationSubroutine.call(getTimeout());
	    	return new EDynArray( validationSubroutine.getArg(8) );
		} catch ( InvocationCanceledException err) {
			// A timeout yields a one-entry message array; other failures return null.
			return new EDynArray("Query Timed out");
		}
		catch (Exception e){
			LOGGER.error("Failed to run validation subroutine.", e);
			return null;
		}
    }

	/**
	 * Get a validation subroutine
	 */
	protected EclipseSubroutine getValidationSubroutine(InputField field, String target, boolean help, String mode){
	    EclipseSubroutine subr;
		if ( passer_ledger != null ) {
			// With order information the call uses the ledger and requires communication.
			subr = new OESubroutine(passer_ledger, "JAVA.VALIDATE.INP", 11,false);
			subr.setCommRequired(true);
		}
		else {
			subr = new EclipseSubroutine( "JAVA.VALIDATE.INP", 11, true );
		}

		subr.setArg( 0, target );  				//	Value to look for
	    subr.setArg( 1, validation );			//	Display string/ system ID/ unique index
	    subr.setArg( 2, conversion );			//	Conversion for main data
	    // Help asks for the jump-list data and the translated mode; otherwise mode "1" is sent.
	    subr.setArg( 4, (help ? "1" : "") );	// doJP?
	    subr.setArg( 5, (help ? translateMode(mode) : "1") );	// doVM?

		if(passer_ledger != null){
			subr.setArg(6, passer_ledger.getGen());
		}
		return subr;
	}


/**
 *
 * Determines whether or not this Validation has a button.
 *
 * @return whether there is Validation to perform against
 */
	public boolean hasButton(){
		return validation != null && ! validation.equals("");
	}

/**
 *
 * Gets the Validation string being used for this Validation.
 *
 * @return the Validation string
 */
	public String getValidationString(){
		return validation;
	}

/**
 *
 * Sets the Validation string to use for this Validation.
 *
 * @param validation the Validation string to use
 */
	public void setValidationString(String validation){
		String old_validation = this.validation;

		this.validation = (validation == null) ? "" : validation;

		// Listeners hear only of actual changes, compared after null becomes empty.
		if ( ! old_validation.equals(this.validation) ) {
			firePropertyChange( "validation_string", old_validation, this.validation );
		}

	}

/**
 *
 * Gets the Conversion string being used for this Validation.  Conversions
 * will always be run on the data returned from the validation.  This
 * method returns only the conversion part without the list/grid suffix.
 *
 * @return the Conversion string being used
 */
	public String getConversion(){
		return conversion;
	}

/**
 *
 * Gets the Conversion string being used for this Validation in a grid.  Conversions
 * will always be run on the data returned from the validation.  This
 * method returns only the conversion part without the list/grid suffix.
 *
 * @return the multi-conversion string being used
 */
	public String getMultiConversion(){
		return multiConversion;
	}

/**
 *
 * Sets the multi-Conversion string being used for this Validation.
 *
 * @param multiConversion the multi-Conversion string to use
 */
	public void setMultiConversion( String multiConversion ){
		this.multiConversion = multiConversion;
	}

/**
 *
 * Sets the Conversion string to use for this Validation.  Setting a Conversion
 * of null will result in no Conversion being used.
 *
 * @param conversion the Conversion string to use
 */
	public void setConversion( String conversion ){
		this.conversion = conversion == null ? "" : conversion;
	}

/**
 *
 * Gets the possible Validation modes for this object.  The returned list
 * should be in order starting with the mode that will be used when a normal
 * Validation is used in the Validation framework.  Any additional modes
 * returned, are used to choose a value other then the default.
 *
 * <p>By default, <code>Validation</code> only has one mode.
 *
 * @return the possible Validation modes for this object
 */
	public String[] getValidationModes(){
		return new String[]{};
	}

/**
 *
 * Gets the default Validation mode for this object.  This is the mode that
 * should be sent to the Lists window initially.  By default this is the
 * normal list mode (0).
 *
 * @return the default Validation mode for this object
 */
	public int getDefaultHelpMode(){
		return 0;
	}

	/**
	 *
	 * Gets the Header Info that was built from the last validation that
	 * was performed.  This method will only work if the
	 * {@link #getPage(int)} method is used to gather pages.  If the
	 * {@link #validate(InputField, Object, boolean, String)} method is used
	 * this method will return null.
	 *
	 * @return the buit Header Info
	 *
	 */

	public EDynArray getHeaderInfo() {
		return hdr_info;
	}

/**
 *
 * Translates the passed in mode index (from Validation modes) to the
 * actual mode index to use.  By default the mode index will be 1 less
 * than what validation uses.
 *
 * <p>Technically only modes that are simple can be used (i.e. no AV
 * modes can be used).  Modes 0 and 1 will still match the only modes
 * that be returned from {@link #getValidationModes()}.
 *
 * @param mode_index the mode index
 * @return the translated mode index
 * @see #getValidationModes()
 */
	protected String translateMode( String mode_index ) {
		int mode;
		try {
			if(Tools.isNumeric(mode_index)) mode = Integer.parseInt(mode_index.toString());
			else mode = 0;
		} catch (Exception e) {
			LOGGER.error("Failed to convert the mode_index into an integer.", e);
			mode = 0;
		}
		// Client modes are 0-based and server modes 1-based: "0" becomes "1", non-numeric input
		// becomes "1".
		return new String("" + (mode + 1));
	}

	protected String reverseTranslateMode( String mode ) {
		int m;
		try {
			if(Tools.isNumeric(mode)) m = Integer.parseInt(mode.toString());
			else m = 0;
		} catch (Exception e) {
			LOGGER.error("Failed to convert the mode into an integer.", e);
			m = 0;
		}
		// Inverse of translateMode, floored at 0, so "0" and "1" both give "0".
		m--;
		if (m < 0) m = 0;

		return new String("" + m);
	}

	public void buildHeader(EDynArray list) {
		EDynArray tbl_disp = list.get( 3 );

		// Widths come from row 3, or row 2 if row 3 is empty; with neither, hdr_info stays as
		// before.
		if ( tbl_disp.equals("") ) tbl_disp = list.get( 2 );
		if ( tbl_disp.equals("") ) return;

		hdr_info = new EDynArray();

		// The column count is the most subvalues in any row, so ragged rows are all measured.
		int ct = tbl_disp.dcount(1,1);
		int rows = list.dcount(1);
		for ( int row=1; row <= rows; ++row ){
			ct = Math.max( ct, tbl_disp.dcount(1,row) );
		}

		// Loop over the columns
		for ( int col=1; col <= ct; ++col ) {
			// Determine the max width of any entry in this col
			int width = 0;
			for ( int row=1; row <= rows; ++row ) {
				width = Math.max( width, tbl_disp.toString(1,row,col).length() );
			}

			hdr_info.set( 1, col, "" );
			hdr_info.set( 2, col, Integer.toString(width) );
		}
	}

	/**
	 * Returns the icon for the primary button.
	 *
	 * @return the icon for the primary button
	 */
	public ImageIcon getPrimaryButtonIcon(){
		return null;
	}

	/**
	 * Returns the icon for the secondary button.
	 *
	 * @return the icon for the secondary button
	 */
	public ImageIcon getSecondaryButtonIcon(){
		return null;
	}

    public void setOrderInformation( Ledger ledger, String ld_ids, String ld_info ) {
		passer_ledger = ledger;
		this.ldid_list = ld_ids;
		this.ld_info = ld_info;
	}

	/**
	 * Returns the exact match flag.
	 *
	 * @return true if exact matches only were found
	 */
	public boolean getExactMatchFlag() {
		return exact_match_flag;
	}

/**
 *
 * Retrieves the validation mode used during the validation
 * @return the current validation mode
 */

	public String getValidationMode(){
		return val_mode;
	}

/**
 *
 * Returns whether the validation mode changed during the last validation
 * @return true if the validation mode changed
 */

	public boolean validationModeChanged(){
		return val_mode_changed;
	}

	protected void setInitialValidationMode(String mode){
		val_mode = mode;
		val_mode_changed = false;
	}

	protected void setFinalValidationMode(String mode){
		val_mode_changed = !val_mode.equals(mode);
		val_mode = mode;
	}

/**
 *
 * Sets the exact match flag.
 *
 * @param setting the new setting
 */

	public void setExactMatchFlag( boolean setting ) {
		exact_match_flag = setting;
	}

	protected int getReturn( InputField field, Object ids, Object disps, Object jp_data ) {
			return getReturn(field, new EDynArray(ids.toString() + '\u00fe' + disps + '\u00fe' + jp_data));
	}

	protected int getReturn( InputField field, Object ids, Object disps ) {
			return getReturn(field, new EDynArray(ids.toString() + '\u00fe' + disps));
	}

	protected int getReturn( InputField field, Object ids ) {
			return getReturn(field, new EDynArray(ids));
	}

	protected int getReturn( InputField field, EDynArray ids ) {
		int ct = (ids==null) ? 0 : ids.dcount(1);

        switch (ct) {
            case 0:
                fireInvalidData( field );
                return VALID_FALSE;
            case 1:
				fireAllData( field, ids );
                return VALID_TRUE;
            default:
                fireAllData(field, ids);
                return VALID_POSSIBLY;
        }
	}

	/**
	 * Adds a {@link PropertyChangeListener} to this object.  This object only fires changes
	 * when the {@link #setValidationString(String)} method is called with a Validation string
	 * that is different from the previous Validation string.
	 *
	 * @param l the <code>PropertyChangeListener</code> to add
	 */
	protected synchronized void addPropertyChangeListener(PropertyChangeListener l) {
		listener_list.add(PropertyChangeListener.class, l);
	}

	/**
	 * Removes a {@link PropertyChangeListener} from this object.  This object
	 * does fire changes when the {@link #setValidationString(String)} method
	 * is called with a Validation string that is different from the previous
	 * Validation string.
	 *
	 * @param l the <code>PropertyChangeListener</code> to remove
	 */
	protected synchronized void removePropertyChangeListener(PropertyChangeListener l) {
		listener_list.remove(PropertyChangeListener.class, l);
	}

	protected void firePropertyChange( String property, Object old_value, Object new_value ) {
		int i;
		Object[] listeners = listener_list.getListenerList();
		PropertyChangeEvent e = new PropertyChangeEvent( this, property, old_value, new_value );

		// EventListenerList stores class/listener pairs; stepping by two from the end notifies in
		// reverse order of adding.
		for ( i=listeners.length-2; i>=0; i-=2 ) {
			if ( listeners[i].equals(PropertyChangeListener.class) ) {
				((PropertyChangeListener)listeners[i+1]).propertyChange( e );
			}
		}
	}

	protected synchronized void fireAllData( InputField input, Object disps, Object ids ) {
		fireAllData( input, new EDynArray(disps.toString() + '\u00fe' + ids) );
	}

	protected synchronized void fireAllData( InputField input, Object disps, Object ids, Object jpdata ) {
		fireAllData( input, new EDynArray(disps.toString() + '\u00fe' + ids + '\u00fe' + jpdata) );
	}

	protected synchronized void fireAllData( InputField input, EDynArray data ) {
		fireAllData(input, data, -1);
	}

	protected synchronized void fireAllData( InputField input, EDynArray data, int selected ) {
		// Only real lists record a position; "_pos" stores the 0-based selection, or 0 when none
		// was given.
		if (data.dcount(1)>1){
			String identifier = LastValidationList.getIdentifier(input, false);
			if ((identifier != null)&&(! identifier.toString().equals(""))) {

                if (selected>=0){
                    StaticDataManager.setData(identifier+"_pos", Integer.toString(selected),true,false);
				}else{
					StaticDataManager.setData(identifier+"_pos", "0",true,false);
				}
			}
		}


		input.validateAllData( data );
	}

	protected synchronized void fireInvalidData( InputField input ) {
		input.validateInvalid();
	}

	protected synchronized void fireIncrementalStart( InputField input, EDynArray list, int total_num_ids ) {
		input.validateIncrementalStart( list, total_num_ids );
	}

	/**
	 * Returns a new <code>Validation</code> object based on the passed in Validation
	 * and Conversion strings.
	 *
	 * @param validation the Validation string
	 * @param conversion the Conversion string
	 * @return a new <code>Validation</code> object
	 */
	public static Validation getValidation(String validation, String conversion) {
		return getValidation(validation, conversion, "");
	}

	/**
	 * Returns a new <code>Validation</code> object based on the passed in Validation
	 * and Conversion strings. If the format starts with 'L#', then the length will
	 * be used to truncate the ID list.
	 *
	 * @param validation the Validation string
	 * @param conversion the Conversion string
	 * @param format the field format string
	 * @return a new <code>Validation</code> object
	 */
	public static Validation getValidation(String validation, String conversion, String format) {
		Validation result;
		EDynArray eid_list,edisp_list;
		String disp_list;
		int width, ct, pos;

		// YN conversion wins over any validation string; D: lists values, C: names a control, and
		// null results when both are empty.
		if ( conversion.equals("YN") ) {
			result = new YNValidation();
		} else if ( validation.startsWith("D:") ) {
			disp_list = validation.substring(2).replace(',', '\u00fd');
			if (format.startsWith("L#")){
				edisp_list = new EDynArray(disp_list);
				eid_list = new EDynArray();
				// With an L#n format each ID is the display text cut to n characters; e.g. L#3
				// makes "Alpha" into "Alp".
				width = Tools.uniInt(format.substring(2));
				ct = Tools.dcount(disp_list,'\u00fd');
				for (pos = 1; pos <= ct; pos++){
					if (edisp_list.toString(1, pos).length()>width){
						eid_list.set(1, pos, edisp_list.toString(1, pos).substring(0,width));
					}else{
						eid_list.set(1, pos, edisp_list.toString(1, pos));
					}
				}
				result = new DataValidation(eid_list, edisp_list);
			}else{
				result = new DataValidation(disp_list);
			}
		} else if ( validation.startsWith("C:") ) {
			result = new ControlValidation( validation.substring(2) );
		} else if ( !(validation.equals("") && conversion.equals("")) ) {
			result = new Validation( validation, conversion );
		} else {
			result = null;
		}

		return result;
	}
/**
 *
 * Sets whether we should always show the popup window even if a list is possible
 * @param show_it boolean value on whether to always show the validation list
 */

	public void setShowPopupAlways( boolean show_it ){
		always_show_popup = show_it;
	}

	public boolean getShowPopupAlways(){
		return always_show_popup;
	}

/**
 *
 * Gets all the record IDs that are available depending on the last query.
 *
 * @return an EDynArray of all the available record IDs
 */

	public EDynArray getAllRecordIds(){
		return allRecordIds;
	}

	public int getPageSize() {
		return pageSize;
	}

	@Override
	public String toString(){
		return this.getClass().getName() + "[validation=" + validation + ",conversion=" + conversion + "]";
	}

	public static int getTimeout(){
		String timeoutText = Common.getField(80);
		// An empty field 80 means a 60-second default.
		if (timeoutText.isEmpty()){
			return 60;
		}else{
			return Tools.uniInt(timeoutText);
		}
	}

	public static class SetValidationResults {
		public SetValidationResults(final Set<String> acceptedFields, Set<String> rejectedFields) {
			this.acceptedFields = acceptedFields;
			this.rejectedFields = rejectedFields;
		}
		public final Set<String> acceptedFields;
		public final Set<String> rejectedFields;
	}

	protected boolean exact_match_flag = false;
	protected boolean always_show_popup = false;
	private EDynArray allRecordIds;
	private String jpConvPasser;
	private int pageSize;
	protected Ledger passer_ledger;
	protected String ldid_list;
	protected String ld_info;
	private EclipseSubroutine validationSubroutine;
	/**
	 * Starts at "0" so setFinalValidationMode never compares against null.
	 */
	protected String val_mode = "0";
	protected boolean val_mode_changed;

	/**
	 * Returned by validate: exact match, no match, or a list to choose from.
	 */
	public static final int VALID_TRUE = 0;
	public static final int VALID_FALSE = 1;
	public static final int VALID_POSSIBLY = 2;
	private static final Logger LOGGER = Logger.getLogger(Validation.class);
}
