package com.obnedor.dnd;

import com.intuit.dms.framework.logging.Logger;

import java.awt.datatransfer.DataFlavor;

import javax.swing.JComponent;

/**
 * This is the base for data flavors in Eclipse that handle import and
 * export of custom-defined data types. Notice however that most flavors
 * are handled using standard JDK flavors.  Eclipse data flavors are
 * used in several instances where more control is needed over
 * the data that is to be exported.
 *
 * @see TableDataFlavor
 */
public abstract class EDataFlavor
{
	/**
	 * Constructor.
	 * @param flavor
	 */
	public EDataFlavor(DataFlavor flavor)
	{
		this.flavor = flavor;
	}

	/**
	 * Returns the flavor.
	 * @return DataFlavor This is the data flavor assigned to this object.
	 */
	public DataFlavor getDataFlavor()
	{
		return flavor;
	}

	/**
	 * Imports data from the specified source.
	 * @param source
	 * @param data
	 * @return boolean
	 */
	public boolean importData(JComponent source, Object data)
	{
		// By default nothing is imported; subclasses that accept drops override this.
		return false;
	}

	/**
	 * Checks to see if the receiving component can accept this source
	 * type.
	 * @param target
	 * @param source
	 * @return boolean
	 */
	public boolean canImportTo(JComponent target, JComponent source)
	{
		// By default any target accepts this flavor; subclasses narrow it.
		return true;
	}
	
	/**
	 * This creates a DataFlavor based off of a mime type and a class to represent is
	 * @param mime_type The mime-type for this Flavor
	 * @param rep_class The Class of the object this represents. This can return null if there is an error making the Flavor
	 * @return a final data flavor fo this data
	 */
	public static DataFlavor createDataFlavor(String mime_type, Class rep_class)
	{
		try
		{
			// the representation class is loaded with EDataFlavor's class loader
			return new DataFlavor(mime_type+";class="+rep_class.getName(), mime_type, EDataFlavor.class.getClassLoader());
		}
		catch(Exception e)
		{
			// On failure the constant becomes null, so the static flavors below may be null and
			// callers must allow for it.
			LOGGER.error("Failed to make static final variable of DataFlavors.", e);
			return null;
		}
	}

	/**
	 * This creates a ReferenceDataFlavor based off of a mime type and a class to represent is
	 * @param reference The reference component
	 * @param mime_type The mime-type for this Flavor
	 * @param rep_class The Class of the object this represents. This can return null if there is an error making the Flavor
	 * @return a final data flavor fo this data
	 */
	public static ReferenceDataFlavor createReferenceDataFlavor(JComponent reference, String mime_type, Class rep_class)
	{
		try
		{
			// The reference component travels with the flavor so canImportTo can compare the drag
			// source.
			return new ReferenceDataFlavor(reference, (mime_type+";class="+rep_class.getName()));
		}
		catch(Exception e)
		{
			LOGGER.error("Failed to make ReferenceDataFlavor.", e);
			return null;
		}
	}
	
	/**
	 * Static final data flavor for HTML data
	 */
	public static final DataFlavor HTML_FLAVOR = createDataFlavor("text/html", String.class);

	/**
	 * Static final data flavor for simple text data
	 */
	public static final DataFlavor TEXT_FLAVOR = createDataFlavor("application/x-java-serialized-object", String.class);

	// data flavor handled by this object
	protected DataFlavor flavor;

	private static final Logger LOGGER = Logger.getLogger(EDataFlavor.class);
}
