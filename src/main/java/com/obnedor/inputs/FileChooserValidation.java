/*
 * Turns a field's text into a file path, opening an EFileChooser when help is requested or when
 * the typed path cannot be used as it is. The constructor configures one chooser for the object's
 * lifetime, and filter setters add to it. validate picks an open or save path type and falls back
 * to DefaultPathManager's remembered path when the field is empty. It then canonicalizes the
 * result, converts it to forward slashes, sends it through fireAllData and stores it as the new
 * default for that path type. The folder icon is loaded once and shared by every instance.
 */
package com.obnedor.inputs;

import com.obnedor.ImageLoader;
import com.obnedor.system.DefaultPathManager;
import com.obnedor.system.EFileChooser;
import com.obnedor.system.SolarPathType;
import com.intuit.dms.framework.logging.Logger;

import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.filechooser.FileFilter;

/**
 * Implements validation that uses a file selection dialog and returns the
 *      full path of the selected file.
 *
 */
public class FileChooserValidation extends Validation {

    private static final Logger LOGGER = Logger.getLogger(FileChooserValidation.class);
    protected boolean is_save_dialog;
    protected EFileChooser file_chooser;
    protected static ImageIcon FILE_ICON;

    public FileChooserValidation(boolean is_save_dialog) {
        this(is_save_dialog, (FileFilter[]) null);
    }

    public FileChooserValidation(boolean is_save_dialog, FileFilter fileFilter) {
        this(is_save_dialog, new FileFilter[]{fileFilter});
    }

    public FileChooserValidation(boolean is_save_dialog, FileFilter[] fileFilters) {
        super();
        this.is_save_dialog = is_save_dialog;
        file_chooser = new EFileChooser();
        file_chooser.setIgnoreDefaultDirectory(true);
        // The accept-all filter is removed only for save dialogs that were given a filter array;
        // open dialogs, or a null array, keep it.
        if (is_save_dialog && fileFilters != null) {
            file_chooser.setAcceptAllFileFilterUsed(false);
        }
        setFileFilters(fileFilters);
    }

    public void setFileFilter(FileFilter fileFilter) {
        setFileFilters(new FileFilter[]{fileFilter});
    }

    /**
     * Each call adds to the chooser's filter list, so filters from earlier calls stay available.
     */
    public void setFileFilters(FileFilter[] fileFilters) {
        if (fileFilters != null) {
            for (int i = 0; i < fileFilters.length; i++) {
                file_chooser.addChoosableFileFilter(fileFilters[i]);
            }
        }
    }

    public EFileChooser getFileChooser() {
        return file_chooser;
    }

    /**
     * A null argument or a path that is not an existing directory is ignored, and the chooser
     * keeps its current starting point.
     */
    public void setInitialDirectory(java.io.File init_dir) {
        if (init_dir != null && init_dir.isDirectory()) {
            file_chooser.setInitialDirectory(init_dir);
        }
    }

    /**
     * Activates the dialog box
     * <p>
     * Placed in own method so it can be easily overridden to provide customized Dialogs.
     *
     * @param fld field for which the returned value applies
     * @return dialog return value
     */
    protected int showFileChooser(InputField fld) {
        int result;
        if (is_save_dialog) {
            result = file_chooser.showSaveDialog(fld);
        } else {
            result = file_chooser.showOpenDialog(fld);
        }
        return result;
    }


    public int validate(InputField field, Object value, boolean help, String validation_mode) {
        String filename = value.toString();
        File selected_file = (filename.equals("") ? null : new File(filename));

        // Dialog shown if help requested OR selected_file can't be accessed
        boolean show_dialog = help || (selected_file == null)
                || (selected_file.exists() && selected_file.isDirectory())
                || (!selected_file.exists() && !is_save_dialog);

        //Use the user's default path if it's set
        SolarPathType pathType = SolarPathType.Generic;
        // The same path type is used below to read the default path and to store the chosen path,
        // keeping open and save defaults separate.
        if(is_save_dialog) {
        	pathType = SolarPathType.StandardSavePath;
        } else {
        	pathType = SolarPathType.StandardOpenPath;
        }
        // This fallback applies only to an empty field, and show_dialog is already true in that
        // case. For example, an empty field with a remembered save path opens the dialog inside
        // that folder.
        if(selected_file == null) {
        	String path = DefaultPathManager.getDefaultPath(pathType);
        	if(path != null && !path.isEmpty()) {
	        	selected_file = new File(path);
        	}
        }
        
        if (show_dialog) {
            // Activate the file chooser
            file_chooser.setSelectedFile(null);
            if (selected_file != null) {
                try {
                    // A directory opens the chooser inside it, while a file is preselected by its
                    // canonical form; an IOException leaves the chooser unseeded.
                    if (selected_file.isDirectory()) {
                        file_chooser.setInitialDirectory(selected_file);
                    } else {
                        file_chooser.setInitialFile(selected_file.getCanonicalFile());
                    }
                } catch (IOException ignore) {
                }
            }
            int result = showFileChooser(field);
            if (result == javax.swing.JFileChooser.APPROVE_OPTION) {
                selected_file = file_chooser.getSelectedFile();
                // In open mode, an approved name that does not exist is dropped, and cancelling
                // also clears the selection, so both end as an empty path.
                if (selected_file != null && !selected_file.exists() && !is_save_dialog) {
                    selected_file = null;
                }
            } else {
                selected_file = null;
            }
        }
        String result_path = "";
        if (selected_file != null) {
            try {
                result_path = selected_file.getCanonicalPath();
            } catch (IOException e) {
                LOGGER.error("Could not get Canonical Path for selected file.", e);
                result_path = "";
            }
        }

        // Separators are normalised so that, for example, C:\tmp\a.txt becomes C:/tmp/a.txt.
        result_path = result_path.replace('\\', '/');

        // Both outcomes return 0, so an empty path rather than the return code tells listeners
        // that nothing was chosen.
        if (result_path.equals("")) {
            fireAllData(field, "", "");
            return (0);
        } else {
        	//Remember the selected path as the user's default path
        	DefaultPathManager.setDefaultPath(pathType, result_path);
        	fireAllData(field, result_path, result_path);
            return (0);
        }
    }

    public boolean hasButton() {
        return (true);
    }

    public ImageIcon getPrimaryButtonIcon() {
        if (FILE_ICON == null) {
            return (super.getPrimaryButtonIcon());
        }
        return (FILE_ICON);
    }

    static {
        // On failure the icon stays null, and getPrimaryButtonIcon then falls back to the base
        // class icon.
        try {
            FILE_ICON = ImageLoader.getImageIcon("folder_icon.gif");
        } catch (Exception e) {
            FILE_ICON = null;
            LOGGER.error("com/obnedor/inputs/images/folder_icon.gif not found!", e);
        }
    }
}
