package com.obnedor.imaging;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.files.IndexedImage;
import com.obnedor.table.MenuTableDialog;

import java.awt.Component;
import java.awt.Toolkit;

/**
 *	Functions & Class representing Imaging within E5
 *
 *
 */
public abstract class Imaging
{				
	/**
	 * This is used to reference imaging by the imaging ledger table ID's. 
	 * 
	 */
	public static final String LEDGER_TYPE = "L";
	
	/**
	 * This is used to reference imaging by the imaging product 
	 * table ID's. 
	 * 
	 */
	public static final String PRODUCT_TYPE = "P";
	
	/**
	 * This is used to reference imaging by the imaging entity table ID's. 
	 * 
	 */
	public static final String ENTITY_TYPE = "E";
	
	/**
	 * This is used to reference imaging by the imaging entity log table ID's. 
	 * 
	 */
	public static final String ENTITY_LOG_TYPE = "EL";
	
	/**
	 * This is used to reference imaging by the imaging user table ID's.
	 * 
	 */
	public static final String USER_TYPE = "U";
	
	/**
	 * Static-only holder; the private constructor keeps it from being instantiated, and since it
	 * is also abstract it cannot be subclassed from outside either.
	 */
	private Imaging()
	{}	

	/**
	 * This is used to access the imaging image indexing add on product id. 
	 * 
	 */
	public static boolean isImageIndexingEnabled()
	{ return AddOnProducts.isAddOnEnabled(2); }
	
	
	/**
	 * This is used to access the imaging image viewing add on product id.
	 * 
	 */	
	public static boolean isImageViewingEnabled()
	{ return AddOnProducts.isAddOnEnabled(1); }
	

	/**
     * These are used to reference imaging table display options.
     */	
	public final static int IMAGING_DEFAULT = 0;
	public final static int IMAGING_DIALOG = 1;
	public final static int IMAGING_POPUP = 2;
	
	/**
	 * This is used to view all eclipse images associated with the 
	 * displayed entity of the given container (content pane).
	 * 
	 */
	public static void viewImages( ContentPane source )
	{ viewImages( source, IMAGING_DEFAULT ); }

	/**
	 * This is used to view all eclipse images associated with the 
	 * displayed entity of the given container (content pane).
	 * With IMAGING_DEFAULT the display mode comes from the imaging preferences.
	 *		
	 */
	public static void viewImages(ContentPane source, int type)
	{
		// With no parent frame, nothing is shown. The popup would have no imaging button to anchor
		// to.
		EclipseFrame frame = source.getParentFrame();
		if (frame == null)
			return;
		Component target = frame.getImagingButton();
		// IMAGING_DEFAULT is resolved here into a concrete mode. A popup is forced when the
		// preference asks for one or when the frame has no imaging button.
		if (type == IMAGING_DEFAULT)
		{
			// The popup is anchored to the imaging button. If the button is null, the popup is
			// still chosen and receives a null target.
			if (ImagingPreferences.getDisplayAsPopup() || target == null)
			{
				type = IMAGING_POPUP;
			}
			else
			{
				type = IMAGING_DIALOG;
			}
		}
		
		switch (type)
		{
			case IMAGING_DIALOG:
			{
				ImagingDialog dialog = new ImagingDialog(source);				
				EclipseWindowController.showDialog(source, dialog, false);
				break;
			}
			case IMAGING_POPUP:
				new ImagingPopup(source, target).showPopup();
				break;
			// Any value other than the three constants is silently ignored.
			default:
				break;
		}
    }
	
	/**
	 * Opens the dialog modally in path mode and returns the string from showDialog. It returns
	 * null when the source has no parent frame.
	 */
	public static String viewImagesInDialogAndGetSource(ContentPane source)
	{
		EclipseFrame frame = source.getParentFrame();
		if (frame == null)
			return null;
		ImagingDialog dialog = new ImagingDialog(source, true);	
		String code = EclipseWindowController.showDialog(source, dialog, true);
		return code;
	}

	/**
	 * This is used to invoke the Imaging Indexing Dialog Function.  We
	 * access it via an action listener (popup menu).
	 * 
	 */
	public static void indexImages(ContentPane source)
	{
	    indexImages(source, null);
	}

	/**
	 * This is used to invoke the Imaging Indexing Dialog Function.  We
	 * access it via an action listener (popup menu).
	 * 
	 */
	public static void indexImages( ContentPane source,
									IndexedImage file_to_index )
	{			
		// All three checks must pass. These are the indexing add-on being enabled, a non-null
		// source, and the pane allowing indexing. Otherwise the call does nothing.
		if(isImageIndexingEnabled() &&
		   source != null &&
		   source.isImageIndexingAllowed())
        {
			ImageIndexingDialog idialog = (file_to_index == null) ? 
					new ImageIndexingDialog( source ) :
					new ImageIndexingDialog( source, file_to_index );
			// The dialog is modal, so res is read only after it closes. A null res would throw
			// here.
			String res = EclipseWindowController.showDialog(source, idialog, true);
			// Only an "OK" result marks the pane as having images. A cancel leaves the flag
			// untouched.
			if(res.equals("OK"))
				source.setHasImages(true);
        }
	}

	/**
	 * Edit Images/Print Barcodes
	 * 
	 */
	public static void editImagesPrintBarcodes(ContentPane source)
	{	
		EDynArray data = new EDynArray("Edit Images\u00fdPrint Barcodes");
		
		MenuTableDialog dialog = new MenuTableDialog(source, data, data);
		dialog.setTitle("Imaging");
		dialog.showDialog();
		
		if (dialog.getSelectedID().equals("Edit Images"))
			editImages(source);
		else if (dialog.getSelectedID().equals("Print Barcodes"))
			printBarcodes(source);
	}
	
	/**
	 * Opens the Edit Images Dialog
	 * @param source the content pane containing the items to be edited
	 */
	public static void editImages(ContentPane source)
	{
		// The editor opens only when the pane has at least one active ID. A null or empty list
		// beeps and shows an error instead.
		if(source != null &&
		   source.getActiveIDs() != null &&
		  !source.getActiveIDs().isEmpty())
		{
			ImageEditingDialog dialog = new ImageEditingDialog(source);
			dialog.showDialog();
		}
		else
		{
			Toolkit.getDefaultToolkit().beep();
			EclipseOptionPane.showErrorMessage("editImages", source,
					"No image attached to this screen");
		}
	}
	
	/**
	 * Barcode printing is not supported; shows a message saying so.
	 */
	public static void printBarcodes(ContentPane source)
	{
		EclipseOptionPane.showMessageDialog("printBarcodes", source, "This is not currently supported!");
	}
}
