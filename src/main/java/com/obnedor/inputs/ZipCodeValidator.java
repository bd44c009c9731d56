/*
 * Keeps a set of address input fields (zip, city, state, optional country, street text and
 * coordinates) consistent by listening to their edits and filling the others from zip lookups.
 * Each instance holds one AddressInformation as the shared model. Change handlers update the
 * model, findZip4 checks and corrects its zip+4, and displayAddressInformation copies it back into
 * the fields before this object's own listeners get an InputChangeEvent. A per-instance mode,
 * chosen by the static setMode from control records read once at class load, picks between local
 * JURISDICTION lookups and the AVALARA path, where doValidateWithService calls a verification
 * subroutine and lets the user pick a candidate. Zip and address lookups run as tasks on the
 * content pane's task manager; city lookups run under a processing dialog.
 */
package com.obnedor.inputs;

import com.obnedor.Authorization;
import com.obnedor.ChangeableInput;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.AddressInformation;
import com.obnedor.files.Zip4Tools;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.util.EventListener;

import javax.swing.event.EventListenerList;

public class ZipCodeValidator implements InputChangeListener, ChangeableInput
{
	public ZipCodeValidator( InputField zipField, InputField cityField,
							 InputField stateField )
	{
		this( zipField, cityField, stateField, null );
	}

	public ZipCodeValidator( InputField zipField, InputField cityField,
							 InputField stateField, InputField countryField )
	{
		this( zipField, cityField, stateField, countryField, null );
	}

	public ZipCodeValidator( InputField zipField, InputField cityField,
							 InputField stateField, InputField countryField,
							 TextAreaInput address )
	{
		this( zipField, cityField, stateField, countryField, address, null, null, null );
	}

	/**
	 * zipField, cityField and stateField must be non-null, because listeners are added to them
	 * unconditionally. The country field, address field, addressinf and the coordinate fields may
	 * be null.
	 */
	public ZipCodeValidator( InputField zipField, InputField cityField,
							 InputField stateField, InputField countryField,
	                         TextAreaInput address,	AddressInformation addressinf,
	                         NumberInput latitudeField, NumberInput longitudeField )

	{
		this.zipField = zipField;
		this.cityField = cityField;
		this.stateField = stateField;
		this.countryField = countryField;
		this.addressField = address;
		this.addressInfo = addressinf;
		this.latitudeField = latitudeField;
		this.longitudeField = longitudeField;

		// Without a supplied model, one is seeded from the fields' current IDs, with the zip ID
		// split on its dash into zip and extension pieces.
		if ( addressInfo == null )
		{
			addressInfo = new AddressInformation();
			addressInfo.setField( AddressInformation.CITY, cityField.getID() );
			addressInfo.setField( AddressInformation.STATE, stateField.getID() );
			addressInfo.setField( AddressInformation.ZIPCODE, Tools.field( zipField.getID(), "-", 1 ) );
			addressInfo.setField( AddressInformation.ZIP_EXT, Tools.field( zipField.getID(), "-", 2 ) );

			if ( countryField != null )
				addressInfo.setField( AddressInformation.COUNTRY, countryField.getID() );

			if ( addressField != null )
				addressInfo.setField( AddressInformation.ADDRESS, addressField.getID() );
		}

		// countryValidation is static, so every construction replaces the validation that
		// getCountryValidation returns to all callers. It is a VALID.COUNTRIES ControlValidation
		// only when international addresses are enabled.
		boolean ignoreCountry = true;
		countryValidation = iAddrEnabled ? new ControlValidation( "VALID.COUNTRIES" ) : new Validation();

		String country = addressInfo.getField( AddressInformation.COUNTRY );

		if ( ! country.equals( "" ) )
			ignoreCountry = false;

		mode = setMode( country, ignoreCountry );

		// Outside JURISDICTION mode, the zip, city and state fields are forced enabled and the
		// state field is made editable. In JURISDICTION mode their current state is left alone.
		if ( mode != JURISDICTION )
		{
			this.zipField.setEnabled( true );
			this.cityField.setEnabled( true );
			this.stateField.setEnabled( true );
			this.stateField.setEditable( true );
		}

		// Edits in each field reach inputValueChanged through these registrations; the optional
		// country and address fields are registered only when present.
		this.zipField.addInputChangeListener( this );
		this.cityField.addInputChangeListener( this );
		this.stateField.addInputChangeListener( this );

		if ( this.countryField != null )
			this.countryField.addInputChangeListener( this );

		if ( addressField != null )
			addressField.addInputChangeListener( this );

		// With international addresses on, the state field takes its length from the static
		// stateLength, and the country field gets the shared country validation.
		if ( iAddrEnabled )
		{
			this.stateField.setMaximumCharacters( stateLength );
			if ( countryField != null )
				this.countryField.setValidation( countryValidation );
		}
	}

	/**
	 * True only in AVALARA mode, and only when verificationRec's attribute 4 value, at the
	 * position that locate returns for the literal below, does not start with "M". Any other mode
	 * gives false.
	 */
	public boolean isValidationAuto()
	{
		if ( mode == AVALARA )
		{
			int avaPos = verificationRec.locate( "Avalara", 2, 1 );
			if ( verificationRec.get( 4, avaPos ).toString().startsWith( "M" ) )
				return false;
			else
				return true;
		}

		return false;
	}

	/**
	 * Returns true when the address may be kept and false when the user rejects it or cancels.
	 * When validation is not automatic, it accepts at once. Otherwise it sends the entered address
	 * to the VERF.ADDR.WITH.SRVC subroutine, then either reports the returned error or offers the
	 * returned candidates in a table.
	 */
	public boolean doValidateWithService()
	{
		if ( ! isValidationAuto() )
		{
			changed = false;
			return true;
		}

		EDynArray address = new EDynArray();

		if ( addressField != null )
		{
			addressField.getValue().raise( 1 );
			// Newlines in the street text are replaced by (char)254 before the text becomes the
			// array. City, state, country and zip then go to positions 4, 5, 6 and 7.
			address = new EDynArray( addressField.getTextArea().getText().replace( '\n', (char)254 ) );
		}

		address.set( 4, cityField.getID() );
		address.set( 5, stateField.getID() );

		// A blank or absent country falls back to verificationRec attribute 1, the same default
		// that setMode uses.
		if ( countryField != null && ! countryField.getID().equals( "" ) )
			address.set( 6, countryField.getID() );
		else
			address.set( 6, verificationRec.get( 1 ) );

		address.set( 7, zipField.getID() );

		try
		{
			// The subroutine takes five arguments: argument 0 is the address and argument 1 the
			// caller's id. After the call, argument 2 holds the candidates and argument 4 the
			// error text.
			EclipseSubroutine subr = new EclipseSubroutine( "VERF.ADDR.WITH.SRVC", 5 );
			subr.setArg( 0, address );
			subr.setArg( 1, id );
			subr.call();

			String error = new EDynArray( subr.getArg( 4 ) ).get( 1 ).toString();

			if ( ! error.equals( "" ) )
			{
				boolean shouldShowOnlyValid = false;
				String question = " Do you wish to proceed?";

				// Mode is always AVALARA here because isValidationAuto returned true.
				// avalaraOptions attribute 22 then decides whether the user may still accept the
				// address despite the error.
				if ( mode == AVALARA )
				{
					shouldShowOnlyValid = avalaraOptions.get( 22 ).toBoolean();
					question = shouldShowOnlyValid ? "" : question;
				}

				error += question;
				// The message is folded to 150 characters, and each (char)253 is turned into a
				// newline for display.
				error = Tools.fold( error, 150 );
				error = error.replaceAll(String.valueOf((char)253), "\n" );

				if ( shouldShowOnlyValid )
				{
					EclipseOptionPane.showErrorMessage( "errorShow",parent, error );
					return false;
				}

				int retVal = EclipseOptionPane.showConfirmDialog(
					"verify_error",	parent, error, "Validation Error"
				);

				// OK accepts the entered address unchanged and clears changed; any other answer
				// rejects it and leaves changed as it was.
				if ( retVal == EclipseOptionPane.OK_OPTION )
				{
					changed = false;
					return true;
				}

				return false;
			}

			// Display a list and let user select which one
			EDynArray headers = new EDynArray();
			headers.append( 1, "Street" );
			headers.append( 1, "City" );
			headers.append( 1, "State" );
			headers.append( 1, "Zip" );
			headers.append( 1, "Country" );

			EDynArray validAddresses = new EDynArray( subr.getArg( 2 ) );
			EDynArray dispAddresses = new EDynArray();
			int validAddressCount = validAddresses.dcount();

			// Each candidate becomes one display row whose column order matches the headers:
			// street, city, state, zip (source position 7), country (source position 6). Street
			// parts 2 and 3 are appended after a comma only when non-empty; for example, "12 MAIN
			// ST", "" and "APT 4" give "12 MAIN ST, APT 4".
			for ( int x = 1; x <= validAddressCount; x++ )
			{
				String dispStreet = validAddresses.get( x, 1 ).toString();

				if ( ! validAddresses.get( x, 2 ).toString().equals( "" ) )
					dispStreet += ", " + validAddresses.get( x, 2 ).toString();

				if ( ! validAddresses.get( x, 3 ).toString().equals( "" ) )
					dispStreet += ", " + validAddresses.get( x, 3 ).toString();

				dispAddresses.append( 1, x, dispStreet );
				dispAddresses.append( 1, x, validAddresses.get( x, 4 ).toString() );
				dispAddresses.append( 1, x, validAddresses.get( x, 5 ).toString() );
				dispAddresses.append( 1, x, validAddresses.get( x, 7 ).toString() );
				dispAddresses.append( 1, x, validAddresses.get( x, 6 ).toString() );
			}

			// If the service returns no candidates, no dialog is shown and the entered address is
			// kept.
			if ( validAddressCount < 1 )
			{
				changed = false;
				return true;
			}

			int row = 0;

			if ( validAddressCount >= 1 )
			{
				MenuTableDialog addresses = new MenuTableDialog(
					parent, "Select Address", headers, dispAddresses, dispAddresses
				);

				addresses.showDialog();
				row = addresses.getSelectedRow();
			}

			// A row of -1 means the dialog closed without a selection, so the address is rejected.
			// Otherwise the 0-based row maps to candidate row + 1.
			if ( row == -1 )
				return false;

			EDynArray validAddress = new EDynArray( validAddresses.get( row + 1 ).raise( 1 ) );

			String addressLine1 = validAddress.get( 1 ).toString();
			String addressLine2 = validAddress.get( 2 ).toString();
			String addressLine3 = validAddress.get( 3 ).toString();
			String city = validAddress.get( 4 ).toString();
	        String state = validAddress.get( 5 ).toString();
	        String country = validAddress.get( 6 ).toString();
	        // The candidate zip is split on its dash into zip and extension, the inverse of the
	        // join in displayAddressInformation.
	        String zip = Tools.field( validAddress.get( 7 ).toString(), "-", 1 );
	        String zipExt = Tools.field( validAddress.get( 7 ).toString(), "-", 2 );

			addressInfo.setField( AddressInformation.ADDRESS_LINE1, addressLine1 );
			addressInfo.setField( AddressInformation.ADDRESS_LINE2, addressLine2 );
			addressInfo.setField( AddressInformation.ADDRESS_LINE3, addressLine3 );
	        addressInfo.setField( AddressInformation.CITY, city );
	        addressInfo.setField( AddressInformation.STATE, state );
	        addressInfo.setField( AddressInformation.COUNTRY, country );
	        addressInfo.setField( AddressInformation.ZIPCODE, zip );
	        addressInfo.setField( AddressInformation.ZIP_EXT, zipExt );

	        displayAddressInformation();
	        // Listeners get empty old and new values, so they learn that the address changed but
	        // not what it was before.
	        fireInputChangeEvent( "", "" );
	        changed = false;
		}
		catch ( SessionException e1 )
		{
			// A session failure is logged and returns true, so the caller proceeds as if the
			// address were accepted, and changed keeps its value.
			LOGGER.error( "Error encountered calling AVA.VERIFY.ADDRESS" );
			return true;
		}

		return true;
	}

	/**
	 * Replaces the shared model without refreshing the fields; displayAddressInformation must be
	 * called to show it.
	 */
	public void setAddressInformation( AddressInformation address )
	{
		addressInfo = address;
	}

	public AddressInformation getAddressInformation()
	{
		return addressInfo;
	}

	/**
	 * Copies the model into the fields. The zip is rejoined with its extension, so "12345" and
	 * "6789" show as "12345-6789", while an empty extension shows "12345" alone.
	 */
	public void displayAddressInformation()
	{
		String zip = addressInfo.getField(AddressInformation.ZIPCODE );
		String zipExt = addressInfo.getField(AddressInformation.ZIP_EXT );

		if( ! zipExt.equals(""))
			zip +=  "-" + zipExt;

		zipField.setValue( zip, zip, false );
		cityField.setValue( addressInfo.getField( AddressInformation.CITY ) );
		stateField.setValue( addressInfo.getField( AddressInformation.STATE ) );

		if ( countryField != null )
			countryField.setValue( addressInfo.getField( AddressInformation.COUNTRY ) );

		if ( addressField != null )
			addressField.setID( addressInfo.getField( AddressInformation.ADDRESS ) );
	}

	/**
	 * Listeners of any other type are ignored without error.
	 */
	@Override
	public void addInputChangeListener(EventListener listener)
	{
		if ( listener instanceof InputChangeListener )
			addInputListener( ( InputChangeListener ) listener );
	}

	private void addInputListener( InputChangeListener l )
	{
		listenerList.add( InputChangeListener.class, l );
	}

	public void removeInputChangeListener( InputChangeListener listener )
	{
		listenerList.remove( InputChangeListener.class, listener );
	}

	/**
	 * EventListenerList keeps class and listener in alternating slots, so the loop steps by two
	 * from the end and notifies the most recently added listener first.
	 */
	private void fireInputChangeEvent( String oldValue, String newValue )
	{
		Object[] listeners = listenerList.getListenerList();

		// The same old and new strings fill both the ID pair and the value pair of the event.
		InputChangeEvent event = new InputChangeEvent(
			this, oldValue, newValue, oldValue, newValue
		);

		for ( int i = listeners.length - 2; i >= 0; i -= 2 )
		{
			if ( listeners[i] == InputChangeListener.class )
				( ( InputChangeListener ) listeners[i + 1] ).inputValueChanged( event );
		}
	}

	@Override
	public void inputValueChanged( InputChangeEvent e )
	{
		// Any field edit clears latitude and longitude first, so coordinates are not kept
		// alongside an edited address.
		if ( latitudeField != null )
			latitudeField.clearValue();

		if ( longitudeField != null )
			longitudeField.clearValue();

		// A country edit recomputes the mode, passing the international-address flag as
		// ignoreCountry. With that flag on, setMode returns AVALARA whenever verificationRec's
		// attribute 3 switch is "1", whatever country was typed.
		if ( countryField != null && e.getSource().equals( countryField ) )
		{
			String country = countryField.getID().toUpperCase();
			mode = setMode( country, isInternationalAddressEnabled() );
		}

		// Zip edits are always looked up. In JURISDICTION mode, city and address edits run their
		// own lookups, and state or country edits rerun the zip lookup on the current zip with an
		// empty old value. In other modes, non-zip edits only mark the address as changed for the
		// service check.
		if ( e.getSource().equals( zipField ) )
			zipFieldChanged( e.getOldID(), e.getNewID().toUpperCase() );
		else if ( mode == JURISDICTION )
		{
			if ( e.getSource().equals( cityField ) )
				cityFieldChanged( e );
			else if ( e.getSource().equals( addressField ) )
				addressFieldChanged( e );
			else if ( e.getSource().equals( stateField ) || e.getSource().equals( countryField ) )
				zipFieldChanged( "", zipField.getID().toUpperCase() );
		}
		else
			changed = true;
	}

	/**
	 * The lookup runs as a task on the zip field's task manager, and the model is read and written
	 * inside that task.
	 */
	protected void zipFieldChanged( String old, String nw )
	{
		final String oldVal = old;
		final String newVal = nw;

		Runnable r = new Runnable()
		{
			public void run()
			{
				// oldZip is the model's previous zip joined with its extension; findZip4 restores
				// it if the user chooses to override.
				String oldZip = addressInfo.getField( AddressInformation.ZIPCODE );
				String old4 = addressInfo.getField( AddressInformation.ZIP_EXT );
				if(!old4.equals(""))
					oldZip +=  "-" + old4;

				AddressInformation info;

				// Outside JURISDICTION mode the service lookup runs first and marks changed. A
				// non-null result, or international addresses being off, returns at once, before
				// the copy, display and event steps below.
				if(mode != JURISDICTION)
				{
					info = Zip4Tools.getZipCodeWithService( zipField.getContentPane(), addressInfo, newVal );
					changed = true;

					if(info != null || !isInternationalAddressEnabled() )
						return;

					// Otherwise the zip is checked locally: a known zip is loaded, and its ZIPCODE
					// is trimmed to the piece before the first "~".
					boolean zipExist = Zip4Tools.checkZipCode( newVal );

					if(zipExist)
					{
						info = Zip4Tools.getZipCode( zipField.getContentPane(), newVal );
						String zip = info.getField(AddressInformation.ZIPCODE);

						info.setField(AddressInformation.ZIPCODE,  Tools.field( zip, "~", 1 ));
					}
					else
					{
						// An unknown zip may be created only with ZIP.CODE.ENTRY level 2 or
						// higher, after a yes answer. A refusal, a blank created code or a lower
						// level clears the zip field, refocuses it and stops.
						int auth_level = Authorization.getLevel( "ZIP.CODE.ENTRY" );

						if(auth_level >= 2)
						{
							String message = "The Postal Code is not in the system. Do you want to add it?";
							int op = EclipseOptionPane.showConfirmDialog(
								"zip4create", zipField.getContentPane(), message, "Zip Creation",
						    	EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE
						    );

							if( op != EclipseOptionPane.YES_OPTION)
							{
								zipField.setValue("");
					        	zipField.requestFocus();
								return;
							}

							String zipcode = Zip4Tools.createNewZipCode( parent, newVal );

					         if( zipcode.isBlank() )
					         {
					        	 zipField.setValue("");
					        	 zipField.requestFocus();
					        	 return;
					         }

					         String zip = Tools.field( zipcode, "~", 1 );
					         info = Zip4Tools.getZipCode( zipField.getContentPane(), zip );
					         info.setField(AddressInformation.ZIPCODE, zip);
						}
						else
						{
							zipField.setValue("");
							zipField.requestFocus();
							return;
						}
					}
				}
				else
					info = Zip4Tools.getZipCode( zipField.getContentPane(), newVal );

				// Only country, zip, extension, state and city are taken from the lookup; the
				// address lines keep their values.
				addressInfo.setField( AddressInformation.COUNTRY, info.getField(AddressInformation.COUNTRY));
				addressInfo.setField( AddressInformation.ZIPCODE, info.getField(AddressInformation.ZIPCODE));
				addressInfo.setField( AddressInformation.ZIP_EXT, info.getField(AddressInformation.ZIP_EXT));
				addressInfo.setField( AddressInformation.STATE, info.getField( AddressInformation.STATE ));
				addressInfo.setField( AddressInformation.CITY, info.getField( AddressInformation.CITY ));

				// The zip+4 check runs only in JURISDICTION mode with validation on. zip_override
				// is reset first so findZip4 may prompt again for this zip. findZip4 runs when the
				// previous extension was four numeric digits or the new zip is non-empty. It
				// receives the new full zip when there is one, else the previous one.
				if(!no_validation && mode == JURISDICTION)
				{
					zip_override = false;
					if(old4.length() == 4 && Tools.isNumeric(old4))
				    {
				    	if(!addressInfo.getFullZipCode().equals( "" ))
							findZip4( addressInfo.getFullZipCode() );
				    	else // If old zip code has four digit then replace original zip code.
				    		findZip4( oldZip );
				    }
			        else if(!addressInfo.getField( AddressInformation.ZIPCODE ).equals("") )
			        {
			        	if(!addressInfo.getFullZipCode().equals( "" ))
							findZip4( addressInfo.getFullZipCode() );
			        	else
			        		findZip4( oldZip );
			        }
				}

		        // Fields are refreshed before listeners hear of the change, and focus returns to
		        // the zip field when no zip was found.
		        displayAddressInformation();
		        fireInputChangeEvent( oldVal, newVal );

		        if(addressInfo.getField( AddressInformation.ZIPCODE ).equals( "" ))
		        	zipField.requestFocus();
			}
		};

		zipField.getContentPane().getTaskManager().submitTask(r);
	}

	/**
	 * Looks up the uppercased city text with the same Zip4Tools.getZipCode call used for zips and
	 * copies the result into the model, all under a processing dialog that names the search.
	 */
	protected void cityFieldChanged( InputChangeEvent e )
	{
		final String oldCity = e.getOldID();
		final String newCity = e.getNewID().toUpperCase();

		Runnable r = new Runnable()
		{
			public void run()
			{

				AddressInformation info = Zip4Tools.getZipCode( zipField.getContentPane(), newCity );

				addressInfo.setField( AddressInformation.COUNTRY, info.getField(AddressInformation.COUNTRY));
				addressInfo.setField( AddressInformation.CITY, info.getField(AddressInformation.CITY));
				addressInfo.setField( AddressInformation.ZIPCODE, info.getField(AddressInformation.ZIPCODE));
				addressInfo.setField( AddressInformation.ZIP_EXT, info.getField(AddressInformation.ZIP_EXT));
				addressInfo.setField( AddressInformation.STATE,	info.getField( AddressInformation.STATE ));

				if(!no_validation)
				{
					zip_override = false;
					// oldZip is built from the values just copied in, so an override answer in
					// findZip4 keeps the looked-up zip rather than an earlier one.
					String oldZip = addressInfo.getField( AddressInformation.ZIPCODE );
					String old4 = addressInfo.getField( AddressInformation.ZIP_EXT );
					if(!old4.equals(""))
						oldZip += "-" + old4;

			        findZip4( oldZip );
			        displayAddressInformation();
			        fireInputChangeEvent( oldCity, newCity );

			        // Focus returns to the city field when the lookup left the city empty; the
			        // path without validation changes no focus.
			        if(addressInfo.getField( AddressInformation.CITY ).equals( "" ))
			        	cityField.requestFocus();
			    }
				else
				{
					displayAddressInformation();
			        fireInputChangeEvent( oldCity, newCity );
				}
			}
		};

		EclipseOptionPane.showProcessingDialog( "city Search",
				cityField.getContentPane(), "Searching Cities for :" + newCity + " Please wait ...", "City Search", r);
	}

	/**
	 * With validation on, the new address text is stored and the zip+4 rechecked as a task.
	 * Without it, the text is stored and shown at once on the caller's thread. In both paths
	 * listeners are told before the fields are refreshed, the reverse of the zip and city
	 * handlers.
	 */
	protected void addressFieldChanged( InputChangeEvent e )
	{
		final String oldVal = e.getOldID();
		final String newVal = e.getNewID();

		if(!no_validation)
		{
			Runnable r = new Runnable()
			{
				public void run()
				{
					addressInfo.setField(AddressInformation.ADDRESS, newVal);
					zip_override = false;
					String oldZip = addressInfo.getField( AddressInformation.ZIPCODE );
					String old4 = addressInfo.getField( AddressInformation.ZIP_EXT );
					if(!old4.equals(""))
						oldZip +=  "-" + old4;

					findZip4( oldZip );
			        fireInputChangeEvent( oldVal, newVal );
			        displayAddressInformation();
			    }
			};
			addressField.getContentPane().getTaskManager().submitTask(r);
		}
		else
		{
			addressInfo.setField(AddressInformation.ADDRESS, newVal);
			fireInputChangeEvent( oldVal, newVal );
	        displayAddressInformation();
		}
	}

	/**
	 * Looks up the zip+4 for the model's first two address lines and decides which zip and
	 * extension the model keeps. oldZip is the dash-joined zip restored on an override. Only
	 * ZIPCODE and ZIP_EXT are written; the looked-up city and state are only compared.
	 */
	protected void findZip4(String oldZip)
	{
		// The whole check is skipped unless Tools.uniBoolean accepts Common.getField(53), and also
		// when both zip and address are empty.
		if ( ! Tools.uniBoolean( Common.getField( 53 ) ) )
			return;

		if(addressInfo.getField( AddressInformation.ZIPCODE ).equals("")
			&& addressInfo.getField(AddressInformation.ADDRESS).equals("") )
			return;

		String search_id = addressInfo.getField( AddressInformation.ADDRESS_LINE1 ) +
						   (char)253 +  addressInfo.getField( AddressInformation.ADDRESS_LINE2 );

		String s_city = addressInfo.getField( AddressInformation.CITY );
		String s_state = addressInfo.getField( AddressInformation.STATE );
		String s_zip = addressInfo.getField( AddressInformation.ZIPCODE );
		String s_zip4 = addressInfo.getField( AddressInformation.ZIP_EXT );
		if(!s_zip4.equals(""))
			s_zip += "-" + s_zip4;

		// new_zip_ext keeps the extension entered before the lookup, for comparison with the one
		// returned.
		String new_zip_ext = s_zip4;

		AddressInformation info = Zip4Tools.getZipCode( zipField.getContentPane(), search_id,  addressInfo);
		s_zip = info.getField( AddressInformation.ZIPCODE );
		String temp4 = info.getField( AddressInformation.ZIP_EXT );

		s_city = info.getField( AddressInformation.CITY );
		s_state = info.getField( AddressInformation.STATE );

		// valid_zip becomes false when the returned zip or state differs exactly, or the city
		// differs ignoring case.
		boolean valid_zip= true;

		if(!s_zip.equals( addressInfo.getField( AddressInformation.ZIPCODE )))
				valid_zip = false;

		if(!s_city.toUpperCase().equals( addressInfo.getField( AddressInformation.CITY ).toUpperCase()))
				valid_zip = false;

		if(!s_state.equals( addressInfo.getField( AddressInformation.STATE ) ))
				valid_zip = false;

		String sv_zip_ext = temp4;

		// zip_warn marks a non-empty entered extension that the lookup would replace, for example
		// an entered "1234" against a returned "5678". An empty entered extension never warns and
		// simply takes the returned one.
		boolean zip_warn = (!sv_zip_ext.equals( new_zip_ext )) &&
						(!new_zip_ext.equals( "" ));
		if(zip_warn)
				valid_zip = false;

		// Because zip_warn already forces valid_zip false, the prompt depends on zip_warn, no
		// earlier override and prompting being enabled. Yes keeps oldZip's parts and sets
		// zip_override; no takes the lookup result.
		if(zip_warn && !zip_override && !valid_zip && prompt_for_zip4_override)
		{
			String message = "You are about to override valid zip+4 data. Do you want to continue?";

			int op = EclipseOptionPane.showConfirmDialog(
			    "zip4override",
			    zipField.getContentPane(),message,
			    "Zip+4 Override",
			    EclipseOptionPane.YES_NO_OPTION,
			    EclipseOptionPane.QUESTION_MESSAGE
			);

			if( op == EclipseOptionPane.YES_OPTION)
			{
				addressInfo.setField( AddressInformation.ZIPCODE, Tools.field( oldZip, "-", 1 ) );
				addressInfo.setField( AddressInformation.ZIP_EXT,  Tools.field( oldZip, "-", 2 ) );
				zip_override = true;
			}
			else
			{
				addressInfo.setField( AddressInformation.ZIPCODE, s_zip );
				addressInfo.setField( AddressInformation.ZIP_EXT, temp4 );
			}
		}
		else if(zip_override)
		{
			addressInfo.setField( AddressInformation.ZIPCODE,  Tools.field( oldZip, "-", 1 ) );
			addressInfo.setField( AddressInformation.ZIP_EXT,  Tools.field( oldZip, "-", 2 ) );
		}
		else
		{
			addressInfo.setField( AddressInformation.ZIPCODE, s_zip );
			addressInfo.setField( AddressInformation.ZIP_EXT, temp4 );
		}
	}

	/**
	 * With false, findZip4 never prompts, and it takes the looked-up zip+4 unless zip_override is
	 * already set.
	 */
	public void setPromptForZip4Override ( boolean b)
	{
		this.prompt_for_zip4_override = b;
	}

	/**
	 * Passes the flag to the zip and address fields when they are the specialised input types. Set
	 * here, it skips findZip4 in the zip and city handlers and all lookups for address edits.
	 */
	public void setNoValidationFlag(boolean flag)
	{
		if (addressField != null && (addressField instanceof AddressInputArea))
			((AddressInputArea) addressField).setNoValidationFlag( flag );

		if( zipField != null && (zipField instanceof ZipcodeInputField))
			((ZipcodeInputField) zipField).setNoValidationFlag( flag );

		no_validation = flag;
	}

	/**
	 * Set by edits outside JURISDICTION mode and by zip service lookups; cleared only by
	 * doValidateWithService when it accepts.
	 */
	public boolean isChanged()
	{
		return changed;
	}

	public int getMode()
	{
		return mode;
	}

	/**
	 * Returns AVALARA only when verificationRec attribute 3 at the located position is "1" and
	 * either country is ignored or the normalised country is found in attribute 5 at that
	 * position. Every other case gives JURISDICTION.
	 */
	public static int setMode( String country, boolean ignoreCountry )
	{
		int avaPos = verificationRec.locate( "Avalara", 2, 1 );

		if ( verificationRec.get(  3, avaPos ).toString().equals( "1" ) )
		{
			if ( ignoreCountry )
				return AVALARA;

			if ( country.equals( "" ) )
				country = verificationRec.get( 1 ).toString();

			// Normalises the country through validCountries. A two-letter value is matched with
			// locate(country, 2, 1), a three-letter value with (country, 3, 1), and any still
			// unmatched value with (country, 1, 1). A match becomes validCountries.get(1, pos); no
			// match falls back to the default country.
			int pos = -1;
			if ( country.length() == 2 )
				pos = validCountries.locate( country, 2, 1 );

			if ( pos < 0 && country.length() == 3 )
				pos = validCountries.locate( country, 3, 1 );

			if ( pos < 0 )
				pos = validCountries.locate( country, 1, 1 );

			if ( pos > 0 )
				country = validCountries.get( 1, pos ).toString();
			else
				country = verificationRec.get( 1 ).toString();

			int validPos = verificationRec.locate( country, 5, avaPos, 1 );

			if ( validPos > 0)
				return AVALARA;
		}

		return JURISDICTION;
	}

	/**
	 * id is passed to the verification subroutine as its second argument.
	 */
	public void setId( String id )
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * @param p The parent to set.
	 */
	public void setParent( ContentPane p )
	{
		// Owner pane for the service dialogs and for zip creation; it is null until set.
		parent = p;
	}

	public static boolean isInternationalAddressEnabled()
	{
		return iAddrEnabled;
	}

	public static int getStateLength()
	{
		return stateLength;
	}

	/**
	 * Null until the first instance is constructed, then the validation chosen by the most recent
	 * construction.
	 */
	public static Validation getCountryValidation()
	{
		return countryValidation;
	}

	/**
	 * Listeners of this validator itself, notified by fireInputChangeEvent after the fields are
	 * refreshed.
	 */
	private EventListenerList listenerList = new EventListenerList();

	private InputField zipField;
	private InputField cityField;
	private InputField stateField;
	private InputField countryField;
	private TextAreaInput addressField;
	private AddressInformation addressInfo;

	/**
	 * Set when the user accepts overriding zip+4 data in findZip4; the handlers reset it before
	 * each check.
	 */
	private boolean zip_override = false;
	private boolean prompt_for_zip4_override = true;
	private boolean no_validation;
	private boolean changed;

	private int mode;
	/**
	 * Control records are read once when the class loads and shared by all instances. Later
	 * statics depend on them, so they must be initialised first.
	 */
	private static EDynArray validCountries = Tools.readControlRecord( "VALID.COUNTRIES" );
	private static EDynArray verificationRec = Tools.readControlRecord( "ADDRESS.VERF" );
	private static EDynArray interAdd = Tools.readControlRecord( "ALLOW.INTERNATIONAL.ADDR" ).raise( 2 );
	private ContentPane parent;
	private String id;
	private NumberInput latitudeField;
	private NumberInput longitudeField;
	private static boolean iAddrEnabled = interAdd.toBoolean( 1 );
	/**
	 * State length is the second interAdd value when international addresses are on and that value
	 * is positive, else 5.
	 */
	private static int stateLength = ( ( iAddrEnabled && interAdd.toInt( 2 ) > 0 ) ? interAdd.toInt( 2 ) :  5 );
	private static Validation countryValidation;

	private static EDynArray avalaraOptions = Tools.readControlRecord( "AVALARA.OPTIONS" );

	/**
	 * Values of mode: JURISDICTION takes local lookups and zip+4 checks, AVALARA the service path.
	 */
	public static final int JURISDICTION = 0;
	public static final int AVALARA = 1;

	private static final String CLASS_NAME = ZipCodeValidator.class.getName();
	private static final Logger LOGGER  = Logger.getLogger( CLASS_NAME );
}
