/*
 * Lets a user pick an image attached to the active records, edit its description, document
 * profile, view key, recall flag and index points, then write the changes to its ImageProfile and
 * move on to the next image. A subroutine call supplies the image list. The chosen image's field
 * 10 list of prefixed index points is split, one control-record line at a time, into the parallel
 * in_* and x_data arrays that back the three-column table. Point deletions and whole-index
 * deletions are kept in field 10 as 'T'- and 'D'-prefixed entries, which display, save and the
 * popup menu all read. save only changes fields in memory; windowCloseAllowed calls file.update
 * when changed is set. nextItem clears the state through init and then reopens the picker.
 */
package com.obnedor.imaging;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.FileRegistry;
import com.obnedor.Tools;
import com.obnedor.files.ImageProfile;
import com.obnedor.inputs.CallTrackingValidation;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.LedgerIDValidation;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.TableColumn;

/**
 * This Dialog allows users to edit existing images in the system.  Calls the
 * JAVA.IMG.EDIT.TABLE to generate a list of appropriate images for the index
 * points selected.
 */
public class ImageEditingDialog extends ContentPane implements InputChangeListener, TableInputChangeListener
{
    /**
     * Owner of the modal dialog, and the source of the active IDs passed to the image-list
     * subroutine.
     */
    protected ContentPane       parent_pane;
    protected InputField        image_id;
    protected InputField        image_desc;
    protected InputField        doc_profile;
    protected InputField        view_auth_key;
    protected EclipseCheckBox   index_for_recall;
    /**
     * Row i-1 shows control-record line i. Column 0 holds the type, column 1 the deletion status
     * and column 2 the index point values.
     */
    protected EclipseTable      table;

    /**
     * Supplies the row prompts, the prefixes, the verification names and the conversions that
     * drive table rows, validation and display.
     */
    protected ImageIndexingDialog.AttachmentControlRecord  attach_control;

    protected JPopupMenu        pop_up;
    protected EMenuItem         point_delete;
    protected EMenuItem         point_undo;
    protected EMenuItem         index_delete;
    protected EMenuItem         index_undo;
    /**
     * Anchor for the popup menu; the popup hides it while shown and restores it when hidden.
     */
    protected EButton           option_button;

    /**
     * Image rows returned in argument 3 of the subroutine; they are shown in the picker and also
     * serve as its selection IDs.
     */
    protected EDynArray         image_data;
    /**
     * Paths in the same order as image_data, but 1-based, so picker row r uses element r+1.
     */
    protected EDynArray         image_paths;
    /**
     * Argument 0 of the image-list subroutine; the one-argument constructor sets it to "*".
     */
    protected EDynArray         passer;
    protected String            border_title;
    /**
     * Image record being edited; null means the next display call loads it from the ID it is
     * given.
     */
    protected ImageProfile      file;
    /**
     * The in_* arrays and x_data are parallel: attribute i belongs to control-record line i and to
     * table row i-1.
     */
    protected EDynArray         in_type;
    protected EDynArray         in_pos;
    protected EDynArray         in_verf;
    protected EDynArray         in_pref;
    protected EDynArray         in_data;
    /**
     * Working list of index point values per row, which save turns back into field 10; in_data
     * mirrors it for display.
     */
    protected EDynArray         x_data;
    protected EDynArray         in_length;
    protected EDynArray         in_conv;
    /**
     * 'T'-marked entries recovered from 'DT' entries of a deleted image, put back by save when the
     * whole-index deletion is undone.
     */
    protected EDynArray         saved_undel_ips;
    /**
     * True when field 12 of the loaded image is non-empty or the whole index has just been
     * deleted; save then prefixes every entry with "D".
     */
    protected boolean           del_img;
    /**
     * Set only by undoEntireIndexDeletion, so that save restores saved_undel_ips instead of the
     * current 'T' entries.
     */
    protected boolean           undel_img;
    /**
     * Path of the displayed image, used by the "View Document" action.
     */
    protected String            current_img_path;

    /**
     * Construct a new ImageEditingDialog with the default "*" passer.
     * @param source the ContentPane opening this dialog.
     */
    public ImageEditingDialog(ContentPane source)
    {
        parent_pane = source;
        // With this constructor the subroutine receives "*" as its first argument.
        passer = new EDynArray("*");
    }

    /**
     * Construct a new ImageEditingDialog with a passer for the JAVA.IMG.EDIT.TABLE
     * subroutine.
     * @param source the ContentPane opening this dialog.
     * @param passer the passer for the JAVA.IMG.EDIT.TABLE subroutine.
     */
    public ImageEditingDialog(ContentPane source, EDynArray passer)
    {
        this.passer = passer;
        parent_pane = source;
    }

    /**
     * Shows the ImageEditingDialog as a modal dialog.
     * @return the EclipseWindowController's return code.
     * @see EclipseWindowController#showDialog(ContentPane, ContentPane, boolean)
     */
    public String showDialog()
    {
        return EclipseWindowController.showDialog(parent_pane, this, true);
    }

    /**
     * Calls the image-list subroutine for the owner's active IDs, shows the returned rows in a
     * picker, and displays the chosen image. An error message from the subroutine or an empty
     * selection closes the whole window, which ends the select-edit-next cycle.
     */
    protected void showImageInfoPopup()
    {
        // Select an available record from the list
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.IMG.EDIT.TABLE", 6);
        // Argument 0 is the passer and argument 1 the active IDs. Arguments 2 to 5 come back as
        // error text, image rows, border title and image paths.
        sub.setArg(0, passer);
        sub.setArg(1, parent_pane.getActiveIDs().parseToArray());
        try
        {
            sub.call();
            // Any non-empty error text aborts before the picker is shown.
            String err_msg = sub.getArg(2);
            if (!err_msg.equals(""))
            {
                EclipseOptionPane.showErrorMessage("showImageInfoPopup", this, err_msg);
                closeWindow();
                return;
            }
            this.image_data = new EDynArray(sub.getArg(3));
            border_title = sub.getArg(4);
            this.image_paths = new EDynArray(sub.getArg(5));
        }
        catch (Exception ex)
        {
            LOGGER.error("Failed to complete call to subroutine JAVA.IMG.EDIT.TABLE.", ex);
        }
        
        // Five column headings, stored as entries 1 to 5 of attribute 1.
        EDynArray header = new EDynArray();
        header.set(1, 1, "Image ID");
        header.set(1, 2, "Description");
        header.set(1, 3, "Attachment Date");
        header.set(1, 4, "Deleted");
        header.set(1, 5, "Index Point");

        // The same array is given as both display data and IDs, so getSelectedID returns the whole
        // chosen row; its first element, taken with get(1, 1, 1) below, is the image ID.
        MenuTableDialog table_dialog = new MenuTableDialog(this, header, this.image_data, this.image_data);
        table_dialog.setTitle("Attached Documents");
        table_dialog.getDialogParent().setBorder(BorderFactory.createTitledBorder(border_title));
        table_dialog.showDialog();
        String selected_id = table_dialog.getSelectedID();
        int row = table_dialog.getSelectedRow();
        // An empty ID means the picker was cancelled.
        if (selected_id.equals(""))
        {
            // Aborted selection.
            closeWindow();
        }
        else
        {
            if (row >= 0)
            {
                // The picker row is 0-based and image_paths is 1-based: row 0 reads path element
                // 1.
                String img_path = image_paths.get(row + 1).toString();
                display(new EDynArray(selected_id).get(1, 1, 1).toString().trim(), img_path);
            }
        }
    }

    /**
     * Loads the image record if needed, fills the header inputs, splits field 10 into per-line
     * value lists, and renders each table row with its type, deletion status and values. A deleted
     * image ends in view-only mode. It must run after init has allocated the in_* arrays.
     */
    protected void display(String img_id, String img_path)
    {
        char[] a;
        // The record is only reloaded after init cleared it. undoEntireIndexDeletion calls display
        // again with the record already loaded and modified.
        if (file == null)
        {
            try
            {
                file = new ImageProfile(img_id);
            }
            catch (IllegalArgumentException ex)
            {
                EclipseOptionPane.showErrorMessage("display", this, ex.getMessage());
                return;
            }            
        }
        // When field 2 of the record is not true, the image is skipped: the record is dropped and
        // nextItem reopens the picker.
        if (!Tools.uniBoolean(file.getField(2)))
        {
            file = null;
            nextItem();
            return;
        }
        // Display all of the info from the file.
        current_img_path = img_path;
        // Field 12 holds the whole-index deletion flag, written as "1" by save.
        del_img = !file.getField(12).toString().equals("");
        image_id.setValue(img_id);
        image_desc.setValue(file.getField(1).toString());
        view_auth_key.setValue(file.getField(11).toString());
        doc_profile.setValue(file.getField(6).toString());
        index_for_recall.setValue(file.getField(14).toString());
        // Now IDS
        EDynArray idx_types = new EDynArray(Tools.replace(attach_control.getPrefixes().toString(), "~", ""));
        EDynArray idx_data =  new EDynArray();
        EDynArray img_idxs = file.getField(10);
        int ct = img_idxs.dcount(1);
        for (int i = 1; i <= ct; i++)
        {
            String img_idx = img_idxs.get(1, i).toString();
            String idx_type = Tools.field(img_idx, "~", 1);
            // For entry "DAB~5" the type "DAB" becomes "AB" and is matched normally. For "DTAB~5"
            // the whole entry minus its first character, "TAB~5", is saved into saved_undel_ips,
            // and its type keeps the leading "D".
            if (idx_type.startsWith("D"))
            {
                if (idx_type.startsWith("DT"))
                {
                    a = img_idx.toCharArray();
                    String stemp = "";
                    for (int ai = 1; ai < a.length; ai++) stemp += a[ai];
                    saved_undel_ips.set(1, -1, stemp);
                }
                else
                {
                    a = idx_type.toCharArray();
                    idx_type = "";
                    for (int k = 1; k < a.length; k++) idx_type += a[k];
                }
            }
            // pos is the 1-based position of the type among the prefixes. For example, if "AB" is
            // the second prefix, value "5" is appended to attribute 2 of idx_data. Unknown types
            // and empty values are dropped.
            int pos = Tools.locate(idx_type, idx_types, 0);
            if (pos > 0)
            {
                if (!Tools.field(img_idx, "~", 2).equals(""))
                {
                    idx_data.set(pos, -1, Tools.field(img_idx, "~", 2));
                }
            }
        }
        // Now extract info from the control record for display.
        EDynArray line_info = attach_control.getRecord();
        // Attributes of the control record, one entry per line: 1 type, 2 prefix position, 3
        // verification, 4 prefix, 5 length, 6 conversion.
        int type_ct = line_info.get(1).dcount(1);
        for (int type_line = 1; type_line <= type_ct; type_line++)
        {
            in_type.set(type_line, line_info.get(1, type_line));
            in_pos.set(type_line, line_info.get(2, type_line));
            in_pref.set(type_line, line_info.get(4, type_line));
            in_verf.set(type_line, line_info.get(3, type_line));
            // The prefix position links a control line to its collected values; a position of 0
            // leaves that line's data unset.
            int pos = in_pos.get(type_line).toInt();
            if (pos > 0)
            {
                in_data.set(type_line, idx_data.get(pos));
                x_data.set(type_line, idx_data.get(pos));
            }
            in_length.set(type_line, line_info.get(5, type_line));
            in_conv.set(type_line, line_info.get(6, type_line));
        }
        int line_ct = in_type.dcount();
        for (int i = 1; i <= line_ct; i++)
        {
            table.setValueAtAbsolute(in_type.get(i).toString(), i - 1, 0, false);
            int multi_ct = in_data.get(i).dcount(1);
            // The image is not deleted here, so the status column reflects only 'T'-marked points
            // for this row's prefix.
            if (! Tools.uniBoolean(file.getField(12)))
            {
            	int del_ct = 0;
            	// A row with no remaining values but some 'T' + prefix text in field 10 counts as
            	// one deletion, and so shows "Deleted".
            	if (multi_ct == 0)
            	{
            		String chk = 'T' + in_pref.get(i).toString();
            		if (Tools.findString(chk, img_idxs.get(1)))
            		{
            			del_ct++;
            		}
            	}
            	// chk does not change from pass to pass, so del_ct ends either at 0 or at
            	// multi_ct. A row with values and any 'T' match therefore shows "Partially
            	// Deleted".
            	for (int chk_del = 1; chk_del <= multi_ct; chk_del++)
            	{
            		String chk = 'T' + in_pref.toString(i);
            		if (Tools.findString(chk, img_idxs.get(1).toString()))
            		{
            			del_ct++;
            		}
            	}
            	// No T-marked entry shows blank, T-marked entries with remaining points show
            	// Partially Deleted, and with no remaining points show Deleted.
            	if (del_ct == 0)
            	{
            		table.setValueAtAbsolute("", i - 1, 1, false);
            	}
            	else if (del_ct > 0 && multi_ct > 0)
            	{
            		table.setValueAtAbsolute("Partially Deleted", i - 1, 1, false);
            	}
            	else if (del_ct > 0 && multi_ct == 0)
            	{
            		table.setValueAtAbsolute("Deleted", i - 1, 1, false);
            	}
            	else if (del_ct == multi_ct)
            	{
            		table.setValueAtAbsolute("Deleted", i - 1, 1, false);	// fully deleted
            	}
            }
            else
            {
                // The image is deleted. The row shows "Deleted" unless it has no values and "D" +
                // prefix is not located in field 10.
                String chk = 'D' + in_pref.toString(i);
                int pos = Tools.locate(chk, img_idxs, 1, 0);
                if (multi_ct == 0 && pos < 1)
                {
                    table.setValueAtAbsolute("", i - 1, 1, false);
                }
                else
                {
                    table.setValueAtAbsolute("Deleted", i - 1, 1, false);
                }
            }
            // For several values, attribute 1 collects the IDs and attribute 2 the converted
            // display text. When the conversion returns null, returns empty or throws, the ID
            // itself is shown.
            if (multi_ct > 1)
            {
                EDynArray multiValues = new EDynArray();
                if (!in_conv.toString(i).equals(""))
                {
                    for (int multipos = 1; multipos <= multi_ct; multipos++)
                    {
                        String id = in_data.toString(i, multipos);
                        String disp;
                        try
                        {
                            disp = Tools.oconv(in_data.toString(i, multipos), in_conv.toString(i));
                            if (disp == null || disp.toString().equals(""))
                            {
                                multiValues.set(1, multipos, id);
                                multiValues.set(2, multipos, id);
                            }
                            else
                            {
                                multiValues.set(1, multipos, id);
                                multiValues.set(2, multipos, disp);
                            }
                        }
                        catch (Exception ex)
                        {
                            LOGGER.error("Failed to display string.", ex);
                            multiValues.set(1, multipos, id);
                            multiValues.set(2, multipos, id);
                        }
                    }
                }
                else
                {
                    multiValues = in_data.get(i);
                }
                // Both lists are lowered two levels before they become the cell's ID value and
                // display value.
                multiValues.set(1, multiValues.get(1).lower(2));
                multiValues.set(2, multiValues.get(2).lower(2));
                table.setIDValueAt(multiValues.get(1), i - 1, 2, false);
                table.setDisplayValueAt(multiValues.get(2), i - 1, 2, false);
            }
            else
            {
                // A single value is taken back from x_data. It is shown converted when a
                // conversion exists and yields text, otherwise raw.
                in_data.set(i, x_data.get(i));
                if (!in_conv.toString(i).equals(""))
                {
                    String disp;
                    try
                    {
                        disp = Tools.oconv(in_data.toString(i), in_conv.toString(i));
                        if (disp == null || disp.toString().equals(""))
                        {
                            table.setValueAtAbsolute(in_data.toString(i), i - 1, 2, false);
                        }
                        else
                        {
                            table.setDisplayValueAt(disp, i - 1, 2, false);
                            table.setIDValueAt(in_data.toString(i), i - 1, 2, false);
                        }
                    }
                    catch (Exception ex)
                    {
                        LOGGER.error("Failed to display string.", ex);
                        table.setValueAtAbsolute(in_data.toString(i), i - 1, 2, false);
                    }
                }
                else
                {
                    table.setValueAtAbsolute(in_data.toString(i), i - 1, 2, false);
                }
            }
        }
        // A deleted image may only be viewed until its whole-index deletion is undone from the
        // popup menu.
        if (Tools.uniBoolean(file.getField(12)))
        {
            showMessage("This image has been deleted. \n" +
                    "Please undo the image deletion before editing this image!");
            setViewOnly(true);
        }
    }

    /**
     * Blanks columns 1 and 2 and the header inputs, leaves view-only mode, clears all per-image
     * state through init, and reopens the picker for the next image.
     */
    protected void nextItem()
    {
        int ct = table.getRowCount();
        for (int i = 0; i < ct; i++)
        {
            table.setValueAtAbsolute("", i, 1, false);
            table.setValueAtAbsolute("", i, 2, false);
        }
        image_id.setValue("");
        index_for_recall.setValue("");
        image_desc.setValue("");
        view_auth_key.setValue("");
        doc_profile.setValue("");
        setViewOnly(false);
        // init drops the loaded record, so the next display call reads the newly chosen image.
        init();

        showImageInfoPopup();
    }

    /**
     * {@inheritDoc}
     */
    public void frameOpened(EclipseFrameEvent e)
    {
        // Without the IMG.EDIT.ALLOWED key the window closes before any image list is fetched.
        if (!Authorization.checkKey("IMG.EDIT.ALLOWED"))
        {
            EclipseOptionPane.showAuthorizationError(this);
            this.closeWindow();
            return;
        }
        showImageInfoPopup();
    }

    /**
     * {@inheritDoc}
     */
    public void inputValueChanged(InputChangeEvent e)
    {
        // Changing the document profile while a description exists offers to replace it with field
        // 1 of that profile's IMG.PROFILE record. An empty description is left empty.
        if (e.getSource().equals(doc_profile))
        {
            if (!image_desc.getID().equals(""))
            {
                int op = EclipseOptionPane.showConfirmDialog("inputValueChanged", this, "Do you want to replace current description " +
                        "with the default description for this profile?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
                if (op == EclipseOptionPane.NO_OPTION)
                {
                    // Answering No returns before changed is set, so the profile edit alone does
                    // not force an update.
                    return;
                }
                else
                {
                    EDynArray desc = Tools.readRecord("IMG.PROFILE", doc_profile.getID(), 1);
                    if (desc != null) image_desc.setValue(desc.toString());
                }
            }
        }
        changed = true;
    }

    /**
     * {@inheritDoc}
     */
    public void inputValueChanged(TableInputChangeEvent e)
    {
        // Only edits to the index point column are tracked; e.getRow() + 1 addresses the matching
        // attribute of the parallel arrays.
        if (e.getColumn() == 2)
        {
            // raise(2) brings the cell's ID text up to the level at which checkChanges and
            // dcount(1) read separate values.
            EDynArray new_id = new EDynArray(e.getNewID()).raise(2);
            EDynArray old_id = new EDynArray(e.getOldID()).raise(2);
            // in_data keeps a list only when there are several values; x_data always receives the
            // full new list, and save builds field 10 from x_data.
            if (new_id.dcount(1) > 1)
            {
                this.in_data.set(e.getRow() + 1, new_id);
            }
            else this.in_data.set(e.getRow() + 1, "");
            this.x_data.set(e.getRow() + 1, new_id);
            // Only a non-empty, changed value list is compared with the old one to mark removed
            // points.
            if (!new_id.equals(old_id))
            {
                if (!new_id.equals(""))
                {
                    this.checkChanges(new_id, old_id, this.in_pref.toString(e.getRow() + 1));
                }
            }
            // With at most one value, the cell shows the converted description when the conversion
            // yields text, and otherwise keeps what the editor set.
            if (new_id.dcount(1) <= 1)
            {
                try
                {
                    String desc = Tools.oconv(new_id, this.in_conv.toString(e.getRow() + 1));
                    if (desc != null && !desc.toString().equals(""))
                    {
                        this.table.setDisplayValueAt(desc, e.getRow(), e.getColumn(), false);
                    }
                }
                catch (Exception ex)
                {
                    LOGGER.error("Failed to convert display description.", ex);
                }
            }
        }
        changed = true;
    }

    /**
     * Marks each old value that is missing from the new list as deleted in field 10. It locates
     * prefix + value and, when found, prefixes that entry with 'T'. Example: old values "1","2",
     * new value "1", prefix "AB~": "AB~2" becomes "TAB~2", unless "TAB~2" is already present, in
     * which case nothing is changed.
     */
    private void checkChanges(EDynArray new_inps, EDynArray old_inps, String prefix)
    {
        int old_ct = old_inps.dcount(1);
        String search_str = "";
        EDynArray img_idxs = this.file.getField(10);
        for (int i = 1; i <= old_ct; i++)
        {
            int pos = Tools.locate(old_inps.get(1, i), new_inps, 1, 0);
            if (pos < 1)
            {
                search_str = prefix + old_inps.toString(1, i);
                pos = Tools.locate(search_str, img_idxs, 1, 0);
                if (pos > 0)
                {
                    search_str = 'T' + search_str;
                    // The "T" is added only when no T-marked copy already exists for the located
                    // position's key.
                    int test_pos = Tools.locate(search_str, img_idxs, 1, 0);
                    if (test_pos < 1) img_idxs.set(1, pos, 'T' + img_idxs.get(1, pos).toString());
                }
            }
        }
        // search_str is set only when some old value is missing from the new list, so field 10 is
        // rewritten only then.
        if (!search_str.equals("")) this.file.setField(10, img_idxs);
        changed = true;
    }

    /**
     * Rebuilds field 10 from x_data and the deletion markers and copies the header inputs into
     * fields 1, 6, 11 and 14 and the flag into field 12. It changes the record only in memory;
     * windowCloseAllowed performs the write.
     */
    protected void save()
    {
        EDynArray img_indexes = new EDynArray();

        EDynArray del_ips = new EDynArray();
        EDynArray del2_ips = new EDynArray();
        String ip = "";
        int ip_ct = this.file.getField(10).dcount(1);
        // Collects 'T'-marked point deletions and "DP" entries from the current field 10 before it
        // is replaced.
        for (int ips = 1; ips <= ip_ct; ips++)
        {
            ip = this.file.getField(10).get(1, ips).toString();
            if (ip.startsWith("T")) del_ips.set(1, -1, ip);
            if (ip.startsWith("DP")) del2_ips.set(1, -1, ip);
        }

        int type_ct = in_type.dcount();
        // Each value becomes prefix + value. Rows whose prefix is "Program" use "UD~" instead.
        for (int idx = 1; idx <= type_ct; idx++)
        {
            int sub_cnt = x_data.get(idx).dcount(1);
            for (int sub_idx = 1; sub_idx <= sub_cnt; sub_idx++)
            {
                if (in_pref.get(idx).equals("Program"))
                {
                    img_indexes.set(1, -1, "UD~" + x_data.get(idx, sub_idx));
                }
                else img_indexes.set(1, -1, in_pref.get(idx).toString() + x_data.toString(idx, sub_idx));
            }
        }
        ip_ct = img_indexes.dcount(1);
        // A 'T' entry whose unmarked form is now among the live values is dropped. Example: if
        // "AB~7" was re-entered, "TAB~7" is removed from del_ips.
        for (int yy = 1; yy <= ip_ct; yy++)
        {
            String ip_id = 'T' + img_indexes.toString(1, yy);
            int pos = Tools.locate(ip_id, del_ips, 1, 0);
            if (pos > 0) del_ips.delete(1, pos);
        }
        // Remaining point deletions are kept, except during an undo of the whole-index deletion,
        // when saved_undel_ips supplies them instead.
        if (!del_ips.toString().equals("") && !undel_img)
        {
            img_indexes.set(1, -1, del_ips);
        }
        if (this.undel_img && !this.del_img)
        {
            img_indexes.set(1, -1, saved_undel_ips);
        }
        // Every entry, including appended 'T' entries, gets a "D" prefix. Example: "AB~5" becomes
        // "DAB~5" and "TAB~7" becomes "DTAB~7", which display later splits apart again.
        if (this.del_img)
        {
            int index_cnt = img_indexes.dcount(1);
            for (int i = 1; i <= index_cnt; i++) img_indexes.set(1, i, "D" + img_indexes.get(1, i).toString());
        }
        // "DP" entries are appended after the "D" prefixing, so they are stored once as found,
        // without a second "D".
        if (!del2_ips.toString().equals("") && !this.undel_img && this.del_img)
        {
            img_indexes.set(1, -1, del2_ips);
        }

        this.file.setField(1, this.image_desc.getID());
        this.file.setField(6, this.doc_profile.getID());
        this.file.setField(10, img_indexes);
        this.file.setField(11, this.view_auth_key.getID());
        this.file.setField(14, this.index_for_recall.getValue());
        // Field 12 follows del_img, and this is what display and the popup menu test.
        if (this.del_img)
        {
            this.file.setField(12, "1");
        }
        else this.file.setField(12, "");
        // Setting changed makes the next windowCloseAllowed call write the record.
        changed = true;
    }

    /**
     * Deletes one or all index points of the selected row by 'T'-marking them in field 10. It
     * removes them from x_data and in_data, then refreshes the row's status and value cells. With
     * several values the user picks from a menu that starts with "All".
     */
    protected void deletePoints()
    {
        MenuTableDialog tbl;
        int pos;
        EDynArray disp;
        EDynArray ids;
        int ppos;
        int row = this.table.getSelectedRow();
        if (row < 0)
        {
            return;
        }
        int line = row + 1;
        EDynArray img_idxs = this.file.getField(10);
        // A row with no values has nothing to delete, so an error is shown instead.
        if (this.x_data.get(line).toString().equals(""))
        {
            EclipseOptionPane.showErrorMessage("deletePoints", this, "There are no Index Points to delete on this line");
            return;
        }
        String var = "";
        var = in_pref.toString(line);
        int chk_ct = this.x_data.get(line).dcount(1);
        EDynArray del_list = new EDynArray();
        EDynArray del_data = new EDynArray();
        int del_list_ct = 0;
        // Several values: the menu shows "All" followed by each value, using the converted
        // descriptions in attribute 2 when convertIDS returns any.
        if (chk_ct > 1)
        {
            del_list.setValue(x_data.get(line));
            del_list_ct = del_list.dcount(1);
            EDynArray e = Tools.convertIDS(del_list, this.in_conv.get(line));
            disp = new EDynArray("");
            if (e == null || e.equals(""))	// no converted descriptions available
            {
                disp.setValue("All                          " + (char)253 + del_list.toString());
            }
            else
            {
                disp.setValue("All                         " + (char)253 + e.toString(2));
            }
            ids = new EDynArray("All" + ((char)253) + del_list.toString());
            tbl = new MenuTableDialog(this, disp, ids);
            tbl.setTitle("Delete " + in_type.toString(line) + " Index Point");
            tbl.showDialog();
            // An empty selection, that is a cancelled menu, ends the method below without changes.
            del_data.setValue(tbl.getSelectedID());
        }
        else
        {
            del_data.setValue(x_data.get(line));
        }
        if (del_data.toString().equals(""))
        {
            return;
        }
        // "All": each value's entry is 'T'-marked. A value with no matching entry gets a new 'T' +
        // prefix + value entry, so save still sees it as deleted.
        if (del_data.toString().equals("All"))
        {
            for (int del_ln = 1; del_ln <= del_list_ct; del_ln++)
            {
                pos = Tools.locate(var + del_list.toString(1, del_ln), img_idxs, 1, 0);
                if (pos > 0)
                {
                    img_idxs.set(1, pos, 'T' + img_idxs.get(1, pos).toString());
                }
                else
                {
                    img_idxs.set(1, -1, 'T' + var + del_list.get(1, del_ln));
                }
            }
            x_data.set(line, "");
            in_data.set(line, "");
        }
        else
        {
            // Single value: its entry is 'T'-marked when located, and the value is removed from
            // the row's x_data list.
            pos = Tools.locate(var + del_data.toString(), img_idxs, 1, 0);
            if (pos > 0)
            {
                img_idxs.set(1, pos, 'T' + img_idxs.get(1, pos).toString());
            }
            ppos = Tools.locate(del_data, x_data, line, 0);
            if (ppos > 0)
            {
                x_data.delete(line, ppos);
                this.in_data.set(line, x_data.get(line));
            }
        }
        int new_ct = 0;
        new_ct = x_data.get(line).dcount(1);
        // "Partially Deleted" only when the row had several values and at least one remains;
        // otherwise "Deleted".
        if (chk_ct > 1 && new_ct >= 1)
        {
            this.table.setValueAtAbsolute("Partially Deleted", row, 1, false);
        }
        else
        {
            table.setValueAtAbsolute("Deleted", row, 1, false);	// fully deleted
        }
        // The value cell is refreshed by remaining count: none shows the emptied data, one is
        // converted when possible, several are lowered into one cell.
        if (new_ct == 0)
        {
            table.setValueAtAbsolute(in_data.toString(line), row, 2, false);
        }
        else if (new_ct == 1)
        {
            if (!in_conv.toString(line).equals(""))
            {
                try
                {
                    table.setDisplayValueAt(Tools.oconv(in_data.toString(line), in_conv.toString(line)), row, 2, false);
                    table.setIDValueAt(in_data.toString(line), row, 2, false);
                }
                catch (Exception ex)
                {
                    LOGGER.error("Failed to convert display value.", ex);
                    table.setValueAtAbsolute(in_data.toString(line), row, 2, false);
                }
            }
            else
            {
                table.setValueAtAbsolute(in_data.toString(line), row, 2, false);
            }
        }
        else if (new_ct > 1)
        {
            table.setValueAtAbsolute(in_data.get(line).lower(2), row, 2, false);
        }
        // The marked list is written back to field 10 of the in-memory record.
        this.file.setField(10, img_idxs);
        changed = true;
    }

    /**
     * Reverses point deletions on the selected row. It finds entries containing 'T' + prefix, lets
     * the user pick one or "All" when there are several, removes the 'T' in field 10, and appends
     * the restored values to x_data. It then refreshes the value and status cells.
     */
    protected void undoPointsDeletion()
    {
        EDynArray del_data;
        int idx_cnt;
        MenuTableDialog tbl;
        EDynArray disp;
        EDynArray disps;
        EDynArray ids;
        String selected;
        int pos;
        int row = table.getSelectedRow();
        if (row < 0)
        {
            return;
        }
        // Nothing is loaded before the first display, so the method exits.
        if (this.file == null || this.in_pref == null) return;	// file hasn't been setup yet
        del_data = new EDynArray();
        EDynArray del_list = new EDynArray();
        EDynArray img_idxs = this.file.getField(10);
        String var = in_pref.toString(row + 1);
        idx_cnt = img_idxs.dcount(1);
        // indexOf matches 'T' + prefix anywhere in the entry, so a "DT" entry also qualifies.
        for (int j = 1; j <= idx_cnt; j++)
        {
            if (img_idxs.toString(1, j).indexOf('T' + var) >= 0)
            {
                del_list.set(-1, img_idxs.get(1, j));
            }
        }
        // Stripping 'T' + prefix leaves only the values. Example: "TAB~7" with prefix "AB~" gives
        // "7".
        String s = Tools.replace(del_list, 'T' + var, "");
        del_list.setValue(s);
        int del_ct = del_list.dcount();
        // Zero or one deleted value is restored directly without a menu.
        if (del_ct <= 1)
        {
            del_data.setValue(del_list);
        }
        else
        {
            del_list = del_list.lower(1);
            EDynArray e = Tools.convertIDS(del_list, this.in_conv.get(row + 1));
            // A null result from convertIDS is replaced by an empty array, so each raw value is
            // shown instead.
            if (e == null) e = new EDynArray();	// error occured in convertIDS()
            int ct = del_list.dcount(1);
            disp = new EDynArray();
            for (int i = 1; i <= ct; i++)
            {
                if (e.get(2, i).equals(""))
                {
                    disp.set(1, i, del_list.get(1, i));
                }
                else
                {
                    disp.set(1, i, e.get(2, i));
                }
            }
            ids = new EDynArray("All" + ((char)253) + del_list.toString());
            disps = new EDynArray("All                                        " + (char)253 + disp.toString());
            tbl = new MenuTableDialog(this, disps, ids);
            tbl.setTitle("Undo " + this.in_type.get(row + 1).toString() + " Index Point Deletion");
            tbl.showDialog();
            selected = tbl.getSelectedID().trim();
            del_data.setValue(selected);
        }
        if (del_data.equals(""))
        {
            return;
        }
        // "All" removes the 'T' from every 'T' + prefix occurrence in attribute 1 and restores all
        // listed values.
        if (del_data.toString().equals("All"))
        {
            String temp_img_refs = img_idxs.get(1).toString();
            String ss = Tools.replace(temp_img_refs, 'T' + var, var);
            img_idxs.set(1, ss);
            del_data.setValue(del_list.toString());
        }
        else
        {
            // Single value: the exact 'T' + prefix + value entry must exist, otherwise nothing is
            // restored.
            pos = Tools.locate('T' + var + del_data.toString(), img_idxs, 1, 0);
            if (pos < 1)
            {
                return;
            }
            String test = img_idxs.get(1, pos).toString();
            String sss = Tools.replace(test, 'T' + var, var);
            img_idxs.set(1, pos, sss);
        }
        // Restored values are appended to the row's list and mirrored into in_data for display.
        x_data.set(row + 1, -1, del_data);
        in_data.set(row + 1, x_data.get(row + 1));
        int new_ct = in_data.get(row + 1).dcount(1);
        if (new_ct == 1)
        {
            if (!in_conv.get(row + 1).toString().equals(""))
            {
                try
                {
                    String dsp = Tools.oconv(in_data.get(row + 1), in_conv.get(row + 1));
                    if (dsp == null || dsp.toString().equals("")) table.setValueAtAbsolute(in_data.get(row + 1), row, 2, false);
                    else
                    {
                        table.setDisplayValueAt(dsp, row, 2, false);
                        table.setIDValueAt(in_data.get(row + 1).toString(), row, 2, false);
                    }
                }
                catch (Exception ex)
                {
                    LOGGER.error("Failed to convert display string.", ex);
                    table.setValueAtAbsolute(in_data.get(row + 1), row, 2, false);
                }
            }
            else
            {
                table.setValueAtAbsolute(in_data.get(row + 1), row, 2, false);
            }
        }
        else
        {
            table.setValueAtAbsolute(in_data.get(row + 1).lower(2), row, 2, false);
        }
        // The status becomes blank once no 'T' + prefix remains. With one value left and 'T'
        // entries still present, the status is left unchanged.
        if (new_ct > 0)
        {
            if (Tools.findString('T' + in_pref.toString(row + 1), img_idxs))
            {
                if (new_ct > 1)
                {
                    table.setValueAtAbsolute("Partially Deleted", row, 1, false);
                }
            }
            else
            {
                table.setValueAtAbsolute("", row, 1, false);
            }
        }
        else
        {
            if (Tools.findString("T" + in_pref.get(row + 1), img_idxs))
            {
                table.setValueAtAbsolute("Deleted", row, 1, false);
            }
            else
            {
                table.setValueAtAbsolute("", row, 1, false);
            }
        }

        this.file.setField(10, img_idxs);
        changed = true;
    }

    /**
     * {@inheritDoc}
     */
    public void initContent()
    {
        // createPopup runs before createButtonPanel sets option_button, and the popup reads that
        // button only when shown. init must run before the first display so the in_* arrays exist.
        createPopup();
        createTable();
        this.setLayout(new BorderLayout());
        add(createInputs(), BorderLayout.NORTH);
        add(this.table.getScrollContainer(), BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);
        this.setTitle("Edit Images ");
        addF12Action();
        init();
    }

    /**
     * The first call allocates the per-image arrays; later calls empty the same objects in place.
     * The record and all flags are then cleared.
     */
    protected void init()
    {
        if (this.in_type == null)
        {
            in_type = new EDynArray();
            in_pos = new EDynArray();
            in_verf = new EDynArray();
            in_pref = new EDynArray();
            x_data = new EDynArray();
            in_length = new EDynArray();
            in_conv = new EDynArray();
            in_data = new EDynArray();
            saved_undel_ips = new EDynArray();
        }
        else
        {
            in_type.setValue("");
            in_pos.setValue("");
            in_verf.setValue("");
            in_pref.setValue("");
            x_data.setValue("");
            in_length.setValue("");
            in_conv.setValue("");
            in_data.setValue("");
            saved_undel_ips.setValue("");
        }
        // A null record makes the next display load the chosen image afresh.
        this.file = null;
        changed = false;
        del_img = false;
        undel_img = false;
    }

    protected void createPopup()
    {
        // Overriding setVisible recomputes which menu items are enabled each time the menu opens,
        // and hides the Edit Options button while the menu is shown.
        this.pop_up = new JPopupMenu()
        {
            public void setVisible(boolean b)
            {
                super.setVisible(b);
                if (b)
                {
                    point_delete.setEnabled(false);
                    point_undo.setEnabled(false);
                    index_delete.setEnabled(false);
                    index_undo.setEnabled(false);
                    option_button.setVisible(false);
                    // Before any image is loaded, every item stays disabled.
                    if (file == null || in_pref == null) return;	// file hasn't been setup yet
                    // A deleted image only allows undoing the whole-index deletion; otherwise the
                    // whole index may be deleted and the point items are evaluated.
                    if (!file.getField(12).toString().equals(""))
                    {
                        index_undo.setEnabled(true);
                    }
                    else
                    {
                        index_delete.setEnabled(true);
                    }
                    if (file.getField(12).toString().equals(""))
                    {
                        int row = table.getSelectedRow();
                        if (row < 0)
                        {
                            return;
                        }
                        EDynArray img_idxs = file.getField(10);
                        // When the row's prefix is 'T'-marked, undo is offered, and further
                        // deletion only while some points remain ("Partially Deleted"). A row
                        // without marks only offers deletion.
                        if (Tools.findString('T' + in_pref.toString(row + 1), img_idxs))
                        {
                            point_undo.setEnabled(true);
                            if (table.getIDValueAt(row, 1).equals("Partially Deleted"))
                            {
                                point_delete.setEnabled(true);
                            }
                        }
                        else
                        {
                            point_delete.setEnabled(true);
                        }
                    }
                }
                else
                {
                    option_button.setVisible(true);
                }
            }
        };
        this.point_delete = new EMenuItem("Delete Index Point");
        // Buttons and menu items share actionPerformed, which dispatches on the action command
        // text.
        point_delete.addActionListener(this);
        point_delete.setEnabled(false);
        point_delete.setParentPane(this);
        this.point_undo = new EMenuItem("Undo Index Point Deletion");
        point_undo.addActionListener(this);
        point_undo.setEnabled(false);
        point_undo.setParentPane(this);
        this.index_delete = new EMenuItem("Delete Entire Index");
        index_delete.addActionListener(this);
        index_delete.setEnabled(false);
        index_delete.setParentPane(this);
        this.index_undo = new EMenuItem("Undo Entire Index Deletion");
        index_undo.addActionListener(this);
        index_undo.setEnabled(false);
        index_undo.setParentPane(this);

        pop_up.add(point_delete);
        pop_up.add(point_undo);
        pop_up.addSeparator();
        pop_up.add(index_delete);
        pop_up.add(index_undo);
        pop_up.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.black), "Edit Options"));
    }


    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        // Each label maps to one action; the popup opens next to the Edit Options button.
        if (cmd.equals("Edit Options >>")) pop_up.show(this.option_button, 60, 0);
        else if (cmd.equals("Undo Index Point Deletion")) undoPointsDeletion();
        else if (cmd.equals("Delete Index Point")) deletePoints();
        else if (cmd.equals("Undo Entire Index Deletion")) undoEntireIndexDeletion();
        else if (cmd.equals("Delete Entire Index")) deleteEntireIndex();
        else if (cmd.equals("OK"))
        {
            // OK saves, writes through windowCloseAllowed, which always returns true, and moves on
            // to the next image.
            save();
            if (windowCloseAllowed())
            {
                nextItem();
            }
        }
        else if (cmd.equals("Exit"))
        {
            closeWindow();
        }
        else if (cmd.equals("View Document"))
        {
            // The document opens only when a path was returned and the file exists; a missing file
            // is reported instead.
            if (this.current_img_path != null)
            {
                if (new File(this.current_img_path).exists())
                {
                    FileRegistry.openFile(this, this.current_img_path);
                }
                else EclipseOptionPane.showErrorMessage("actionPerformed", this, "File : " + current_img_path +  " doesn't exist !");
            }
        }
    }

    private JPanel createInputs()
    {
        EDynArray e;

        // The image ID is shown but cannot be edited and is not a view-only component.
        image_id = new InputField("", null, -1, true);
        image_id.setPreferredWidth(15);
        image_id.setEditable(false);

        image_desc = new InputField("", null, -1, true);
        addViewOnlyComponent(image_desc);
        image_desc.addInputChangeListener(this);

        // The profile is validated against the IMG.PROFILE file. Each editable input reports to
        // inputValueChanged so that changed is set.
        doc_profile = new InputField("", new Validation("IMG.PROFILE,1", "MCU"), -1, true);
        addViewOnlyComponent(doc_profile);
        doc_profile.setPreferredWidth(15);
        doc_profile.addInputChangeListener(this);

        index_for_recall = new EclipseCheckBox("recallCheckBox", "Index Description For Recall");
        addViewOnlyComponent(index_for_recall);
        index_for_recall.addInputChangeListener(this);

        Validation auth_val = null;
        // When control record VALID.IMG.AUTH.KEYS is true, keys are checked against that control
        // record; otherwise the S:VERF.AUTH.KEY subroutine validation is used.
        e = Tools.readControlRecord("VALID.IMG.AUTH.KEYS");
        if (e != null && Tools.uniBoolean(e))
        {
            auth_val = new ControlValidation("VALID.IMG.AUTH.KEYS");
        }
        else
        {
            auth_val = new Validation("S:VERF.AUTH.KEY", "");
        }

        view_auth_key = new InputField("", auth_val, -1, true);
        addViewOnlyComponent(view_auth_key);
        view_auth_key.addInputChangeListener(this);

        // Four-column grid: the ID with a spacer and the recall checkbox, then the description
        // spanning three columns, then profile and view key side by side.
        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();
        gc.gridx = 0;
        gc.weightx = 0.0;
        gc.gridy = 0;
        p.add(new JLabel("Image ID"), gc);
        gc.gridx++;
        gc.weightx = 0.5;
        p.add(image_id, gc);
        gc.gridx++;
        gc.weightx = 0.5;
        p.add(new JLabel(), gc);
        gc.gridx++;
        gc.weightx = 0.0;
        p.add(this.index_for_recall, gc);
        gc.gridx = 0;
        gc.weightx = 0.0;
        gc.gridy++;
        p.add(new JLabel("Image Description"), gc);
        gc.gridx++;
        gc.weightx = 1.0;
        gc.gridwidth = 3;
        p.add(image_desc, gc);
        gc.gridx = 0;
        gc.weightx = 0.0;
        gc.gridy++;
        // gridwidth goes back to 1 after the three-column description, so the last row has four
        // separate cells.
        gc.gridwidth = 1;
        p.add(new JLabel("Document Profile"), gc);
        gc.gridx++;
        gc.weightx = 0.5;
        p.add(doc_profile, gc);
        gc.gridx++;
        gc.weightx = 0.0;
        p.add(new JLabel("View Auth Key"), gc);
        gc.gridx++;
        gc.weightx = 0.5;
        p.add(this.view_auth_key, gc);
        p.setBorder(BorderFactory.createTitledBorder(""));

        return p;
    }

    protected JPanel createButtonPanel()
    {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p.add(new EButton("", "OK", 'O', this));
        p.add(new EButton("", "Exit", 'x', this));
        p.add(new EButton("", "View Document", 'V', this));
        // The Edit Options button is stored because the popup is anchored to it and hides it.
        p.add(this.option_button = new EButton("", "Edit Options >>", 'P', this));
        return p;
    }

    protected void deleteEntireIndex()
    {
        // After confirmation, marks the whole index deleted, saves with "D" prefixes, writes the
        // record, then shows the next image.
        int op = EclipseOptionPane.showConfirmDialog("deleteEntireIndex", this, "Are you sure you want to delete this entire index?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
        if (op == EclipseOptionPane.YES_OPTION)
        {
            // del_img must be set before save, which prefixes the entries and keeps field 12 at
            // "1".
            del_img = true;
            this.file.setField(12, "1");
            changed = true;
            save();
            if (windowCloseAllowed())
            {
                setViewOnly(true);
                nextItem();
            }
        }
    }

    /**
     * Clears the deletion flag and saves with undel_img, which restores the saved 'T' entries. It
     * then redraws the same image from the in-memory record and re-enables editing; the write
     * waits for the next windowCloseAllowed.
     */
    protected void undoEntireIndexDeletion()
    {
        file.setField(12, "");
        del_img = false;
        undel_img = true;
        changed = true;
        save();
        display(this.file.getID(), this.current_img_path);
        setViewOnly(false);
    }



    /**
     * Builds the three-column table with one row per attachment prompt. Columns 1 and 2 open the
     * edit popup, and validation for column 2 is chosen per row just before editing starts.
     */
    private void createTable()
    {
        int i, ct;
        attach_control = new ImageIndexingDialog.AttachmentControlRecord(true);
        Validation validation = new Validation("  ", "MCU");
        EclipseTableColumn cols[] = new EclipseTableColumn[3];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Type", false, 15, 15, 15);
        cols[0].setCellRenderer(new EclipseButtonRenderer(SwingConstants.LEFT));
        cols[1] = TableColumnFactory.createReadOnlyColumn("Deleted", false, 15, 15, 15);
        // Column 2 has one shared input-field editor; its validation is replaced for each row by
        // the editability verifier below.
        cols[2] = new EclipseTableColumn("Index Points", new EclipseInputFieldEditor(validation, -1, true, "Multiple Entries", ""),
                                         new EclipseDisplayRenderer(), null, true, 35);
        table = new EclipseTable(cols, false, false, false)
        {
            public JPopupMenu getPopupMenu(int col)
            {
                if (col == 1 || col == 2)
                {
                    return pop_up;
                }
                return null;
            }
        };
        addViewOnlyComponent(table);
        // Row count equals the number of prompt names, so table row i-1 matches control line i.
        ct = this.attach_control.getPromptNames().dcount();
        table.setVisibleRowCount(ct);
        for (i = 1; i <= ct; i++) table.addRow(this.attach_control.getPromptNames().get(i));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.addTableInputChangeListener(this);

        // Set the appropriate validation right before editing has begun.
        table.setEditabilityVerifier(new EditabilityVerifier()
        {
            // Called before each edit. It sets the shared editor's validation from the row's
            // verification name: three special names get dedicated classes, and any other gets a
            // generic Validation with the row's conversion.
            public boolean verifyEditability(int row, int col)
            {
                int index = row + 1;
                TableColumn column = table.getColumnModel().getColumn(2);
                String validation_name = attach_control.getVerifications().get(index).toString();
                EclipseInputFieldEditor editor = (EclipseInputFieldEditor) column.getCellEditor();
                InputField field = (InputField) editor.getEditor();

                if (!validation_name.equals("S:VERF.LEDGER.ID") &&
                    !validation_name.equals("S:VERF.TRACK.LAST") &&
                    !validation_name.equals("S:VERF.PRD.ID"))
                {
                    field.setValidation(new Validation(attach_control.getVerifications().toString(index),
                                                       attach_control.getConversions().toString(index)));
                }
                else if (validation_name.equals("S:VERF.LEDGER.ID"))
                {
                    field.setValidation(new LedgerIDValidation(attach_control.getVerifications().toString(index),
                                                               attach_control.getConversions().toString(index)));
                }
                else if (validation_name.equals("S:VERF.TRACK.LAST"))
                {
                    field.setValidation(new CallTrackingValidation(ImageEditingDialog.this));
                }
                else if (validation_name.equals("S:VERF.PRD.ID"))
                {
                    field.setValidation(new ProductValidation());
                }
                // The type column is never editable; columns 1 and 2 are reported editable.
                if (col == 0) return false;
                else return true;
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    public boolean windowCloseAllowed()
    {
        // Writes the in-memory record when anything changed; a failed update is only logged.
        if (changed)
        {
            try
            {
                file.update();
            }
            catch (Exception ex)
            {
                LOGGER.error("Failed to complete the update of the file.", ex);
            }
        }
        // Closing is never blocked, whether the update succeeded or not.
        return true;
    }
    
    /**
     * Set by every edit and save, cleared by init; it decides whether windowCloseAllowed writes
     * the record.
     */
    private boolean changed = false;
    private static final Logger LOGGER = Logger.getLogger(ImageEditingDialog.class);
}
