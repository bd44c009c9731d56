package com.obnedor.inputs;

import com.obnedor.EButton;
import com.obnedor.ImageLoader;
import com.obnedor.system.EFileChooser;
import com.intuit.dms.framework.logging.Logger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * A field that is meant to hold the name of a file selected from the user with
 * a file selection dialog box.  The <code>FileInputField</code> field
 * displays a button that activates the dialog
 * <p/>
 */
public class FileInputField extends InputField implements ActionListener {

    private static final Logger LOGGER = Logger.getLogger(FileInputField.class);
    protected File selected_file;
    protected boolean is_save_dialog;
    protected EFileChooser file_chooser;
    protected static ImageIcon FILE_ICON;

    /**
     * Constructor.
     *
     * @param help_id         help id of the field
     * @param columns         preferred display field columns
     * @param nulls_allowed   whether an empty value is allowed
     * @param is_save_dialog  use Save Dialog (otherwise the user must select an existing file).
     */
    public FileInputField(String help_id, int columns, boolean nulls_allowed, boolean is_save_dialog) {
        super();
        this.is_save_dialog = is_save_dialog;
        setNullsAllowed(nulls_allowed);
        setPreferredWidth(columns);
        file_chooser = new EFileChooser(FileInputField.class);
        this.help_id = help_id;
    }

    /**
     * Activates the dialog box
     * <p>
     * Placed in own method so it may be easily overridden to provide customized Dialogs.
     */
    protected int showFileChooser() {
        int result;
        if (is_save_dialog) {
            result = file_chooser.showSaveDialog(this);
        } else {
            result = file_chooser.showOpenDialog(this);
        }
        return result;
    }

    /**
     * override to add funtionality to selection event
     */
    protected void selectionMade() {
        String result;
        // An empty or unset file produces an empty value instead of a path.
        if (selected_file == null) {
            result = new String("");
        } else {
            try {
                result = selected_file.getCanonicalPath();
            } catch (IOException e) {
                LOGGER.error("Failed to get Canonical Path for selected file.", e);
                result = new String("");
            }
        }
        setValue(result);
    }

    protected javax.swing.JButton createButton() {
        EButton b = new EButton();
        b.setFocusable(false);
        return (b);
    }

    protected void configureButton(javax.swing.JButton button) {
        button.setMargin(new java.awt.Insets(1, 0, 0, 1));
        button.setFocusPainted(false);
        button.setRequestFocusEnabled(false);
        if (FILE_ICON == null) {
            button.setText("??");
        } else {
            button.setIcon(FILE_ICON);
        }
    }

    protected ActionListener createEditorActionListener() {
        return (this);
    }

    protected Action createSecondaryAction() {
        return (null);
    }


    /**
     * Validates the field
     *
     * @param help <code>boolean</code> specifying if help was requested
     * @return <code>boolean</code> true if successful, <code>false</code> otherwise
     */
    public boolean doValidation(boolean help) {
        boolean is_valid = true;
        boolean cancelled_help = false;
        String filename = editor.getText();
        // A null or empty editor text means no file, which is judged against nulls_allowed below.
        if (filename == null || filename.equals("")) {
            selected_file = null;
        } else {
            selected_file = new File(filename);
        }
        if (help) {
            if (selected_file != null) {
                try {
                    file_chooser.setSelectedFile(selected_file.getCanonicalFile());
                } catch (IOException ignore) {
                }
            }

            int result = showFileChooser();
            if (result == javax.swing.JFileChooser.APPROVE_OPTION) {
                selected_file = file_chooser.getSelectedFile();
                // Only the bare file name is kept here; the full path is taken from selected_file
                // in selectionMade().
                filename = selected_file.getName();
            } else {
                cancelled_help = true;
            }
        }
        if (!getNullsAllowed() && filename.equals("")) {
            is_valid = false;
        } else if (is_save_dialog || filename.equals("")) {
            is_valid = true;
        } else {
            if (selected_file.exists()) {
                is_valid = true;
            } else {
                is_valid = false;
                if (!cancelled_help) {
                    // For a missing file in an open dialog the chooser is reopened later on the
                    // event thread, after this validation returns; a cancelled chooser does not
                    // reopen, so the loop stops.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            doValidation(true);
                        }
                    });
                }
            }
        }
        if (is_valid) {
            selectionMade();
        }
        return is_valid;
    }

    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        // Only the editor's action, such as Enter, triggers validation; on failure the user hears
        // a beep and focus stays put.
        if (src.equals(editor)) {
            if (doValidation(false) == false) {
                java.awt.Toolkit.getDefaultToolkit().beep();
            } else {
                editor.transferFocus();
            }
        }
    }

    public void setFileFilter(FileFilter fileFilter) {
        if (fileFilter != null) {
            file_chooser.setFileFilter(fileFilter);
        }
    }

    public EFileChooser getFileChooser() {
        return file_chooser;
    }

    public void setInitialDirectory(java.io.File init_dir) {
        if (init_dir != null) {
            // Unlike FileChooserValidation, this does not check that the directory exists.
            file_chooser.setCurrentDirectory(init_dir);
        }
    }

    static {
        try {
            FILE_ICON = ImageLoader.getImageIcon("folder_icon.gif");
        } catch (Exception e) {
            System.err.println("com/obnedor/inputs/images/folder_icon.gif not found!");
            e.printStackTrace();
        }
    }
}
