package com.obnedor.imaging;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.FileRegistry;
import com.obnedor.FileUtils;
import com.obnedor.PromptsManager;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.UVFileInputStream;
import com.obnedor.dnd.FileTransferable;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.system.EFileChooser;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableColumnModel;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;

public class ImagingTable extends EclipseTable {
	/**
	 * A common interface for performing operations on images selected from this table.
	 */
	private interface ImageHandler extends Runnable {
		/**
		 * Return the id of the prompt message to display to the user with the 
		 * operation about to be executed (e.g. "%276" for "copy image to clipboard",
		 * etc.). 
		 */
		public String getMessageID();
	}

	/**
	 * An ImageHandler subclass that views an image.
	 */
	private class ViewImage implements ImageHandler {
		private boolean use_internal;
        
		public ViewImage(boolean use_internal) {
			this.use_internal = use_internal;
		}

		public String getMessageID() {
			return "%275";
		}
		
        private boolean isWindowsShare(String path) {
        	return path.startsWith("\\\\");
        }

        private boolean shouldDownloadAttachment() {
            EDynArray e = Tools.readControlRecord("IMG.DOWNLOAD.CONFIG");
            return e.toString(1).equals("1");
        }
		
		public void run() {
			int row = getSelectedRow();
			if (row < 0) {
				return;	
			}

			String path = getAdditionalData(ImagingTable.FILE_PATHS, row).toString();
			String description = getDisplayValueAt(row, 0);

			// A path starting with two backslashes is a network share. When the download control
			// record holds "1", the file is copied to a local temp file first, and that temp path
			// is what gets opened.
			if (isWindowsShare(path) && shouldDownloadAttachment()) {
				try {
					String sharePath = path;
					File temp = File.createTempFile("ATTACHMENT-", "." + FileUtils.getExtension(path));
					// The temp copy is removed only when the JVM exits, so each view of a shared
					// file leaves one file behind until then.
					temp.deleteOnExit();
					path = temp.getAbsolutePath();
					UVFileInputStream input = new UVFileInputStream(sharePath, temp);
					input.readAll();
					input.close();
				} 
				catch (IOException e) {
					// On a failed copy nothing is opened; the error text carries the exception
					// message.
					EclipseOptionPane.showErrorMessage("", getContentPane(), "Attachment Viewing Failed: " + e.getMessage());
					return;
				}
			}
			
			if (use_internal) {
				FileRegistry.openFileInternally(getContentPane(), path, description);
			}
			else {
				FileRegistry.openFile(getContentPane(), path, description);
			}
		}
	}
	
	/**
	 * An ImageHandler subclass that performs a "save as" on a document from the table.
	 */
	private class SaveImage implements ImageHandler {
		public String getMessageID() {
			return "%797%";
		}

		/**
		 * Get a Runnable that calls FileUtils.copyFile with the chosen file and
		 * the image path.
		 * @param dest 	The file chosen by the user.
		 * @param path	The path of the selected image.
		 */
		private Runnable getCopyRunable(final File dest, final String path) {
			Runnable r = new Runnable() {
				public void run() {
					try {
						// The argument order follows FileUtils.copyFile: the chosen destination
						// comes first and the selected image path second.
						FileUtils.copyFile(dest, new File(path));
					}
					catch (IOException ioexc) {
						EclipseOptionPane.showErrorMessage("SaveImage", getContentPane(), "Image save failed");
					}
				}
				
			};
			return r;
		}
		
		/**
		 * Run the action.
		 */
		public void run() {
			int row = getSelectedRow();
			if (row < 0) {
				return;	
			}

			// get the target file
			EFileChooser jfc = new EFileChooser(ImagingTable.class);
			// Only an explicit cancel stops the save; any other return value goes on to the copy.
			if (jfc.showSaveDialog(getContentPane()) == JFileChooser.CANCEL_OPTION) {
				return;
			}
			
			String path = getAdditionalData(ImagingTable.FILE_PATHS, row).toString();
			
			String sext = FileUtils.getExtension(path);
			File dest = jfc.getSelectedFile();
			String dext = FileUtils.getExtension(dest.getName());
			// When the chosen name has no extension, the source file's extension is added, so a
			// "report" saved from a .pdf becomes "report.pdf". A name that already has an
			// extension is kept as it is.
			if (dext.equals("") && !sext.equals("")) {
				File f = new File(dest.getParent(), dest.getName() + "." + sext);
				dest = f;
			}
			
			// The copy runs inside the processing dialog, and failures are reported from within
			// the runnable.
			EclipseOptionPane.showProcessingDialog("indexingDialog", getContentPane(), "Saving ...    Please wait ...", "Saving Image", getCopyRunable(dest, path));
		}
	}

	/**
	 * An ImageHandler subclass that copies the image from the table to the clipboard.
	 */
	private class CopyImage implements ImageHandler {
		public String getMessageID() {
			return "%276";
		}

		public void run() {
			int row = getSelectedRow();
			if (row < 0) {
				return;	
			}
			
			String path = getAdditionalData(ImagingTable.FILE_PATHS, row).toString();
			
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable transferable = new FileTransferable(path);
			// The ownership listener does nothing, so losing the clipboard to another program
			// needs no cleanup.
			clipboard.setContents(transferable, new ClipboardOwner() {
				public void lostOwnership(Clipboard clipboard, Transferable contents) {
				}
			});
		}
	}

	private boolean getPath = false;
	private ContentPane parent;
	
	// accessors on column data by name
	public static final String IDS = "IDS";
	public static final String FILE_PATHS = "FILE_PATHS";
	public static final String FILE_TYPES = "FILE_TYPES";
	public static final String FILE_ERRS = "FILE_ERRS";
	
	/**
	 * A Border for cells without focus.
	 */
	protected static final Border noFocusBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);

	/**
	 * The content pane may be set explicitly by other objects using
	 * setContentPane().  If so, we return that (instead of the super's)
	 * when getContentPane() is called.  
	 */
	private ContentPane content_pane;

	/**
	 * When true a single-click event on any row will cause an action event
	 * to be fired, indicating to all action listeners that the row was 
	 * selected.
	 */
	private boolean single_click_enabled;
	
	/**
	 * ImagingTable constructs a table object using the default value in 
	 * ImagingPreferences for populating the columns.
	 */
	public ImagingTable() {
		super(new EclipseTableColumn[0], false, false, false);

		// set basic properties
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// now add columns
		setColumns(buildColumns());

		/* Set preferred viewport size.  Assume the current columns are the most
		 * recently used.  Just in case no columns have preferred widths. */
		Dimension pref = getPreferredScrollableViewportSize();
		((EclipseTableColumnModel) columnModel).initColumnPreferedWidths(this);
		((EclipseTableColumnModel) columnModel).recalcTotalPrefWidth();
		// The viewport width is set to the sum of the column preferred widths, computed after
		// those widths are initialised.
		pref.width = ((EclipseTableColumnModel) columnModel).getTotalPreferredColumnWidth();
		
		setPreferredScrollableViewportSize(pref);
		
		addMenus();
		setSaveSettingsEnabled(false);
		content_pane = null;
		single_click_enabled = false;
	}

	/**
	 * ImagingTable constructs a table object using the default value in 
	 * ImagingPreferences for populating the columns.  If getPath is true a
	 * 'Select Image' menu will be added to the popup menu which will trigger
	 * image selection (instead of the default behavior, image viewing).
	 */
	public ImagingTable(boolean getPath, ContentPane parent) {
		// The default constructor already added the popup items using the default getPath of
		// false. They are cleared and rebuilt here so that "Select Image" replaces "View Image"
		// when getPath is true.
		this();
		this.getPath = getPath;
		this.parent = parent;
		clearPopUpItems();
		addMenus();
	}
	
	/**
	 * Load document data as specified by <code>source</code>.
	 */
	public void loadImageData(ContentPane source) {
		try {
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.INDEX.IMGS", 7);
			// Arguments 1 to 6 are read back after the call, so the subroutine is created with 7
			// arguments.
			subr.setArg(0, source.getActiveIDs().parseToArray());
			subr.call();
			
			EDynArray sel_ids = new EDynArray(subr.getArg(1));
			EDynArray doc_ids = new EDynArray(subr.getArg(2));
			EDynArray err_msg = new EDynArray(subr.getArg(3));
			EDynArray file_paths = new EDynArray(subr.getArg(4));
			EDynArray file_types = new EDynArray(subr.getArg(5));
			EDynArray file_errs = new EDynArray(subr.getArg(6));
			
			// A non-empty error from the subroutine is shown, but the table is still filled with
			// whatever rows came back.
			if (!err_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("loadImageData", source, err_msg, source.getTitle());
			}
			
			// The keys and the additional arrays pair up by position; each key names the array at
			// the same index.
			Object[] keys = { IDS, FILE_PATHS, FILE_TYPES, FILE_ERRS };
			Object[] addl = { doc_ids, file_paths, file_types, file_errs };
			setData(sel_ids, false, keys, addl);
			
			if (ImagingPreferences.getShowFileSize()) {
				// The size column follows the optional type column, so it sits at index 5 when the
				// type column is shown and at 4 otherwise; this must match the order used in
				// buildColumns.
				int size_col = ImagingPreferences.getShowFileType() ? 5 : 4;
				for (int row = getRowCount() - 1; row >= 0; row--) {
					String file_path = getAdditionalData(FILE_PATHS, row).toString();
					if (!file_path.equals("")) {
						File file = new File(file_path);
						// Sizes are whole kilobytes of 1000 bytes, never below 1: a 2500 byte file
						// shows 2, and a 300 byte or missing file shows 1.
						int length = (int) Math.max(1, file.length() / 1000);
						setValueAt(Integer.toString(length), row, size_col);
					}
				}
			}
		}
		catch (SessionException e) {
			String msg = "Error encountered while calling JAVA.GET.INDEX.IMGS.";
            String addlInfo = ErrorLogDialog.showDialog(getContentPane(), msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
		}
	}

	public void mouseReleased(MouseEvent e) {
		// With single click enabled, every plain single click views the selected image instead of
		// running the table's normal mouse handling; popup triggers still go to the super.
		if (single_click_enabled && e.getClickCount() == 1 && !e.isPopupTrigger()) {
			viewImage();
		}
		else {
			super.mouseReleased(e);
		}
	}

	private void addMenus() {
		// getPath must be set before this runs, which is why the second constructor calls it again
		// after assigning the field.
		if (this.getPath) {
			addPopupItem("Select Image", this, false, true);
		} 
		else {
			addPopupItem("View Image", this, false, true);
		}
		addPopupItem("Copy Image to Clipboard", this, false, false);
		addPopupItem("Save As", this, false, false);
		addPopupItem("View Image Information", this, false, false);
	}

	/**
	 * Process actions from the popup menu and toolbar buttons.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		
		if (command.equals("View Image")) {
			viewImage();
		}
		else if (command.equals("Copy Image to Clipboard")) {
			copyImageToClipboard();
		}
		else if (command.equals("Save As")) {
			saveImage();            
		}
		else if (command.equals("View Image Information")) {
			showImageInformation();
		}
		else if (command.equals("Select Image")) {
			setPathAsReturnAndCloseWindow();
		}
		else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Returns whether single click is enabled for this table.  If so, a single 
	 * click will cause the object to fire an action event and the event will
	 * contain the selected ID.
	 */
	public boolean getSingleClickEnabled() {
		return single_click_enabled;
	}
	
	/** 
	 * If enabled, a single-click on any image will cause the table to display
	 * it.  If disabled, the mouse click will be processed normally.  This method
	 * provide a convenient handle for setting the enabled flag on the image
	 * table's assigned single click action.
	 */
	public void setSingleClickEnabled(boolean value) {
		single_click_enabled = value;
	}
	
	/**
	 * Save the a copy of the image to local storage via a file chooser.
	 */
	public void saveImage() {
		handleImage(new SaveImage(), false);
	}
	
	public void viewImage() {
		handleImage(new ViewImage(false), false);	
	}

	private void setPathAsReturnAndCloseWindow() {
		int row = getSelectedRow();
		if (row < 0) {
			return;	
		}

		String path = getAdditionalData(FILE_PATHS, row).toString();
		
		parent.setReturnValue(path);
		parent.closeWindow();
	}
	
	/**
	 * Display the ImageViewerDetail dialog with information for the image
	 * selected in the table.
	 */
	public void showImageInformation() {
		int row = getSelectedRow();
		if (row < 0) {
			return;	
		}

		String path = getAdditionalData(FILE_PATHS, row).toString();
		
		ImageViewerDetail dialog = new ImageViewerDetail(new File(path));
		EclipseWindowController.showDialog(getContentPane(), dialog, true);
	}
	
	/**
	 * Copy the selected image to the clipboard.
	 */
	public void copyImageToClipboard() {
		handleImage(new CopyImage(), false);	
	}

	/**
	 * Set the ContentPane that getContentPane() returns instead of the one
	 * defined for the super.
	 */
	public void setContentPane(ContentPane pane) {
		content_pane = pane;
	}

	/**
	 * Return the ContentPane associated with the ImagingTable.  If setContentPane
	 * was not called to explicitly set the pane to use for this instance then
	 * getContentPane() on the super will be called.
	 */
	public ContentPane getContentPane() {
		// A pane set through setContentPane takes priority; null falls back to the super's pane.
		if (content_pane != null) {
			return content_pane;	
		}
		else {
			return super.getContentPane(); 
		}
	}

	/**
	 * Execute the specified action on the selected row (if any).  errors are 
	 * detected and handled accordingly.
	 */
	protected void handleImage(ImageHandler handler, boolean skip_arch_message) {
		// Exactly one selected row is required. The row's ID must also hold a single value;
		// otherwise the same prompt %274 is shown.
		if (getSelectedRowCount() != 1) {
			EclipseOptionPane.showErrorMessage("handleImage(1)", getContentPane(), "%274");
			return;		
		}

		EDynArray id = getAdditionalData(IDS, getSelectedRow());
		if (id.dcount(1) != 1) {
			EclipseOptionPane.showErrorMessage("handleImage(2)", getContentPane(), "%274");
			return;
		}
		
		ContentPane parent = getContentPane();
		int row = getSelectedRow();
		EDynArray err_msg = getAdditionalData(FILE_ERRS, row);
		EDynArray type = getAdditionalData(FILE_TYPES, row);
		
		// A file error stored for the row stops the action before any archive check or listener
		// notification.
		if (!err_msg.equals("")) {	
			EclipseOptionPane.showErrorMessage("handleImage(3)", parent, err_msg);
			return;
		}
		
		// ensure this image is not archived
		if (skip_arch_message) {
			fireActionPerformed(id.toString());
			handler.run();
		}
		else if (type.equals("O")) {
			displayArchiveMessage(handler, row);
		}
		else {
			// Listeners are told the ID before the handler runs, in both branches.
			fireActionPerformed(id.toString());
			handler.run();
		}
	}

	/**
	 * Dialog version; delegates to displayArchiveMessageImpl.
	 */
	protected void displayArchiveMessage(ImageHandler handler, int row) {
		displayArchiveMessageImpl(handler, row);			
	}

	protected void displayArchiveMessageImpl(ImageHandler handler, int row) {
		String arch_id = getIDValueAt(row, 1);
		// The archive comment comes from field 5 of the IMG.ARCHIVES record keyed by the row's ID
		// value at column 1. A missing record gives an empty comment, and the prompt is appended
		// after it.
		EDynArray comment = Tools.readRecord("IMG.ARCHIVES", arch_id, 5);
		if (comment == null) {
			comment = new EDynArray();	
		}
		else {
			comment = comment.raise(1);
		}
		
		EDynArray msg_id = new EDynArray();
		msg_id.set(1, "%275");
		msg_id.set(2, arch_id);
		comment.append(PromptsManager.getPrompt(msg_id));
			
		int result = EclipseOptionPane.showConfirmDialog("displayArchiveMessageImpl", getContentPane(), comment);
		// Only a dialog result of 3 goes ahead with the action; any other answer drops it.
		if (result == EclipseOptionPane.OK_OPTION) {
			handleImage(handler, true);
		}
	}

	public synchronized void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public synchronized void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}
	
	protected void fireActionPerformed(String command) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		
		// Process the listeners last to first, notifying
		// those that are interested in this event
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
		// The listener list holds pairs of class and listener, so the loop steps by 2 from the
		// last pair down to the first.
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==ActionListener.class) {
				((ActionListener)listeners[i+1]).actionPerformed(e);
			}
		}	         
	}
	
	/**
	 * Return an array of EclipseTableColumns for use in this table.
	 */
	private EclipseTableColumn[] buildColumns() {
        int col_index = 0;
        // Four fixed columns, Name, Profile, Date and Time, plus one each for the optional Type
        // and Size. The preferences are read twice, so they must not change between the size count
        // and the fill, or the array will not match.
        int col_size = 4;
        if (ImagingPreferences.getShowFileType()) {
        	col_size++;		
        }
        if (ImagingPreferences.getShowFileSize()) {
        	col_size++;		
        }

        EclipseTableColumn[] columns = new EclipseTableColumn[col_size];
        columns[col_index++] = TableColumnFactory.createReadOnlyColumn("Name", false, 40);
        columns[col_index++] = TableColumnFactory.createReadOnlyColumn("Profile", false, 15);
        columns[col_index++] = TableColumnFactory.createReadOnlyColumn("Date", false, 8);
        columns[col_index++] = TableColumnFactory.createReadOnlyColumn("Time", false, 6);

		if (ImagingPreferences.getShowFileType()) {
	        columns[col_index++] = TableColumnFactory.createReadOnlyColumn("Type", false, 6);	
		}
		if (ImagingPreferences.getShowFileSize()) {
			columns[col_index++] = TableColumnFactory.createNumberColumn("Size", 0, 0, false, true, true, true, 8);
		}

        return columns;
	}

	// Logger
	private static final String CLASS_NAME = ImagingTable.class.getName();
	private static final Logger LOGGER = Logger.getLogger(ImagingTable.CLASS_NAME);
}
