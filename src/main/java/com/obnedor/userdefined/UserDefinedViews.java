/*
 * Lets a user keep named views of one screen's table, where each view is an ordered subset of the
 * screen's columns; the screen is keyed by className and uniqueId. Host subroutines load the views
 * into parallel dynamic arrays that share one position per view. A FieldSelectorPanel holds the
 * edits and splits column headings into used and unused lists. Changing the View Id field, or
 * choosing New, first passes through checkCloseAllowed so unsaved edits can be saved or dropped;
 * display then fills both lists, and saveData sends the used list back to the host as column
 * indexes. The Templates menu appears only for users holding the template authorization key.
 */
package com.obnedor.userdefined;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The column set is the caller's standard columns followed by any user-defined columns. viewIds,
 * viewNames, columns, users and templates are parallel arrays, so every add or remove must touch
 * all of them at the same position.
 */
public class UserDefinedViews extends ContentPane
{
    public UserDefinedViews(String className, String uniqueId, String title, EclipseTableColumn[] cols,
                            TableView[] views, EDynArray validScreenIDs)
    {
        // The class name is upper-cased before use, so every host call and every
        // "class~uniqueId~view" record key built later sees the upper-case form.
        this.className = className.toUpperCase();
        this.uniqueId = uniqueId;
        this.title = title;

        this.validScreenIDs = validScreenIDs;

        orig_cols = cols;
        // setupColumns must run before initContent, because getRequiredColumns and display index
        // into cols.
        setupColumns();

        this.views = views;

        has_template_auth = Authorization.checkKey("SOLAR.UD.VIEW.ASSIGN");
        // view_opt goes to JAVA.GET.UD.VIEWS as argument 2, sending 0 for users with template
        // authorization and 2 for all others.
        this.view_opt = has_template_auth ? 0 : 2;
    }

    @Override
    public void frameOpened(EclipseFrameEvent e)
    {
        setTitle("User Defined View Maintenance - " + title);
        // The pane opens in ID-only mode, so only the View Id field and New are usable until a
        // view is shown.
        setIDOnly(true);
    }

    @Override
    public void inputValueChanged(InputChangeEvent evt)
    {
        Object source = evt.getSource();
        String newVal = evt.getNewID();

        // The new id is written into the field only after checkCloseAllowed passes. When that
        // check is refused the field is left alone, and any save prompt has already put the old id
        // back.
        if (source.equals(viewIdField))
        {
            if (checkCloseAllowed(evt.getOldID()))
            {
                viewIdField.setValue(newVal);
                // "New" is the first entry of the id validation list built by getIdValidation, so
                // choosing it from the list starts creation instead of display.
                if (newVal.equals("New"))
                {
                    if (!createNewView())
                    {
                        // When creation is cancelled or rejected, the field is reset and refocused
                        // so the user can pick again.
                        viewIdField.resetIDFieldState();
                        viewIdField.requestFocus();
                    }
                }
                else
                {
                    display(newVal);
                }
            }
        }
        else if (source.equals(viewNameField))
        {
            // Any edit to the view name marks the view dirty. Column moves are tracked separately
            // by fieldSelectPane.isChanged.
            changed = true;
        }
    }

    @Override
    public void clearAllFields()
    {
        super.clearAllFields();
        resetStatusBar();
        changed = false;
        // The selector's own dirty flag has to be cleared as well, since checkCloseAllowed and
        // Save test both flags.
        fieldSelectPane.setChanged(false);
        newIdCreated = false;
    }

    @Override
    public void setIDOnly(boolean value)
    {
        super.setIDOnly(value);
        // The User Defined Table Columns item is enabled only in ID-only mode, which means no view
        // is open for editing.
        ud_column_menu.setEnabled(value);
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        String cmd = evt.getActionCommand();
        if (cmd.equals("New"))
        {
            if (checkCloseAllowed(viewIdField.getID()))
            {
                if (!createNewView())
                {
                    viewIdField.resetIDFieldState();
                    viewIdField.requestFocus();
                }
            }
        }
        else if (cmd.equals("Next Item"))
        {
            // Next Item goes back to ID-only mode only after any unsaved edits have been resolved.
            // It reloads the columns so changes made in the columns dialog are picked up.
            if (windowCloseAllowed())
            {
                clearAllFields();
                viewIdField.resetIDFieldState();
                viewIdField.requestFocus();
                setIDOnly(true);
                setupColumns();
            }
        }
        else if (cmd.equals("Save"))
        {
            // Save does nothing when neither the name nor the column lists have changed since the
            // last load or save.
            if (changed || fieldSelectPane.isChanged())
            {
                saveData();
            }
        }
        else if (cmd.equals("Delete"))
        {
            deleteView();
        }
        else if (cmd.equals("Start With Eclipse View"))
        {
            startWithEclipseView();
        }
        else if (cmd.equals("User Defined Table Columns"))
        {
            // The columns dialog is modal, so setupColumns runs only after it closes and rebuilds
            // cols with whatever user-defined columns now exist.
            UserDefinedColumns udColumns = new UserDefinedColumns(className, uniqueId, title, orig_cols, validScreenIDs);
            EclipseWindowController.showDialog(this, udColumns, true, true);
            setupColumns();
        }
        else if (cmd.equals("Create Template"))
        {
            createTemplate();
        }
        else if (cmd.equals("Delete Template"))
        {
            deleteTemplate();
        }
        else if (cmd.equals("Assign Users/Roles To Template"))
        {
            assignUsersToTemplate();
        }
        else if (cmd.equals("Assign Templates To View"))
        {
            assignViewToTemplates();
        }
        else if (cmd.equals("Assign Users/Roles To View"))
        {
            assignViewToUsers();
        }
        else if (cmd.equals("Exit"))
        {
            closeWindow();
        }
    }

    /**
     * Builds cols as orig_cols followed by one read-only column per user-defined column returned
     * by JAVA.GET.UD.COLUMNS. It also fills ud_col_data with the starred heading in attribute 1
     * and the column id in attribute 2, both at the same value position. For example, with 10
     * standard columns and two user-defined ones, cols has 12 entries and the new ones sit at
     * indexes 10 and 11.
     */
    private void setupColumns()
    {
        // ud_col_data is reset before the call, so when the call fails it stays empty and no
        // heading can be matched to a user-defined id.
        ud_col_data = new EDynArray();
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.UD.COLUMNS", 6);
        try
        {
            subr.setArg(0, className);
            subr.setArg(1, uniqueId);
            subr.call();
            EDynArray col_ids = new EDynArray(subr.getArg(3));
            EDynArray col_names = new EDynArray(subr.getArg(4));

            int size = col_names.dcount();
            cols = new EclipseTableColumn[orig_cols.length + size];
            System.arraycopy(orig_cols, 0, cols, 0, orig_cols.length);

            for (int ct = 0; ct < size; ct++)
            {
                // A trailing "*" on the heading marks a user-defined column. display and
                // getUsedIds depend on this marker to tell them apart from standard headings.
                cols[orig_cols.length + ct] = TableColumnFactory.createReadOnlyColumn(col_names.toString(ct + 1) + "*", false);
                ud_col_data.set(1, ct + 1, col_names.toString(ct + 1) + "*");
                ud_col_data.set(2, ct + 1, col_ids.toString(ct + 1));
            }
        }
        catch (Exception ex)
        {
            LOGGER.warn("Unable to retrieve User Defined Columns", ex);
            // When the lookup fails, only the standard columns are used, so the screen still works
            // without user-defined ones.
            cols = new EclipseTableColumn[orig_cols.length];
            System.arraycopy(orig_cols, 0, cols, 0, orig_cols.length);
        }
    }

    /**
     * Seeds the selector lists from one of the built-in views and marks the pane changed; nothing
     * is saved until the user saves.
     */
    private void startWithEclipseView()
    {
        EDynArray eclipseViews = new EDynArray();
        for (int i = 0; i < views.length; i++)
        {
            eclipseViews.append(1, views[i].getName());
        }
        MenuTableDialog selectView = new MenuTableDialog(this, "Select Eclipse View", new EDynArray("Eclipse Views"),
                eclipseViews, eclipseViews);
        selectView.showDialog();
        String selected_view = selectView.getSelectedDisplayData().toString(1, 1, 1);

        // An empty first cell means no view was chosen, and the current lists are then left
        // untouched.
        if (selected_view.isEmpty())
            return;

        for (int i = 0; i < views.length; i++)
        {
            if (views[i].getName().equals(selected_view))
            {
                changed = true;
                fieldSelectPane.getUsedData().clearValue();
                fieldSelectPane.getUnusedData().clearValue();
                int column_count = views[i].getColumnCount();
                EDynArray usedColumns = new EDynArray();
                EDynArray unusedColumns = new EDynArray();
                int col;
                int col_id;
                // The used list keeps the built-in view's column order but drops columns the user
                // is not authorized for or that are hidden from user-defined views.
                for (col = 0; col < column_count; col++)
                {
                    col_id = views[i].getColumnAtIndex(col);
                    if (cols[col_id].isColumnAuthorized() && !cols[col_id].isUDHidden())
                        usedColumns.append(views[i].getColumnAtIndex(col));
                }
                // Every other visible, authorized column goes to the unused list in cols order.
                for (col = 0; col < cols.length; col++)
                {
                    if (usedColumns.locate(col, 1) < 0 && cols[col].isColumnAuthorized() && !cols[col].isUDHidden())
                        unusedColumns.append(col);
                }

                for (col = 1; col <= usedColumns.dcount(); col++)
                {
                    col_id = usedColumns.toInt(col);
                    String columnHeading = cols[col_id].getHeaderValue().toString();
                    // Both tables hold headings rather than indexes. getUsedIds later maps the
                    // headings back to column indexes when saving.
                    fieldSelectPane.getUsedData().set(col, 1, 1, columnHeading);
                }
                for (col = 1; col <= unusedColumns.dcount(); col++)
                {
                    col_id = unusedColumns.toInt(col);
                    String columnHeading = cols[col_id].getHeaderValue().toString();
                    fieldSelectPane.getUnusedData().set(col, 1, 1, columnHeading);
                }
                fieldSelectPane.getUsedTable().setData(fieldSelectPane.getUsedData());
                fieldSelectPane.getUnusedTable().setData(fieldSelectPane.getUnusedData());
                break;
            }
        }
        fieldSelectPane.updateRowColors(); // Assign table row colors
    }

    /**
     * Prompts until a valid id is entered or the dialog is left empty. A duplicate id ends the
     * prompting with an error. On success a new entry is appended to every parallel array and then
     * displayed.
     */
    public boolean createNewView()
    {
        int newPos;
        String id = "";

        clearAllFields();
        newIdCreated = false;
        while (!newIdCreated)
        {
            EDynArray ans = EclipseOptionPane.showInputDialog("enterNewView", this, "Enter New ID", "", 20);

            // An empty answer, whether from cancel or a blank entry, leaves the loop with
            // newIdCreated still false, so the caller resets the id field.
            if (ans.toString(1, 1).isEmpty())
                break;

            // Ids are stored upper-case and trimmed, so the duplicate check and later lookups
            // compare the stored form.
            id = ans.toString(1, 1).toUpperCase().trim();
            // An id that fails checkNewID brings the prompt back, while a duplicate id stops the
            // loop.
            if (checkNewID(id))
            {
                if (viewIds.locate(id, 1) >= 0)
                {
                    EclipseOptionPane.showErrorMessage("newIdDup", this, "View ID " + id + " is already in use!");
                    break;
                }
                newIdCreated = true;
            }
        }

        if (newIdCreated)
        {
            newPos = viewIds.dcount() + 1;
            viewIds.set(newPos, id);
            viewNames.set(newPos, "");
            // A new view starts out with the required columns already in use, so display puts them
            // in the used list straight away.
            columns.set(newPos, reqCols);
            // The new view is owned by the user who was signed on when this pane was constructed.
            users.set(newPos, currentUserId);
            templates.set(newPos, "");
            viewIdField.setValue(id);
            viewNameField.requestFocus();
            changed = true;
            display(id);
            // display already calls setIDOnly(false); the repeated call leaves the pane in edit
            // mode either way.
            setIDOnly(false);
        }

        return newIdCreated;
    }

    /**
     * Rejects the reserved word NEW in any case, along with any id containing a space, single or
     * double quote, or square bracket. An error message is shown for each rejection.
     */
    public boolean checkNewID(String id)
    {
        if (id.equalsIgnoreCase("NEW"))
        {
            EclipseOptionPane.showErrorMessage("newIdNEW", this, "Do not create a new ID called 'NEW'.");
            return false;
        }
        if (id.indexOf(" ") >= 0 || id.indexOf("'") >= 0 || id.indexOf("[") >= 0 || id.indexOf("]") >= 0 ||
                id.indexOf('\"') >= 0)
        {
            EclipseOptionPane.showErrorMessage("newIdError", this, "Invalid character or space in new ID.");
            return false;
        }
        return true;
    }

    private void deleteView()
    {
        int ans = EclipseOptionPane.showConfirmDialog("deleteView", this, "Are you sure you want to delete this view?",
                                                      getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

        if (ans == EclipseOptionPane.YES_OPTION)
        {
            String id = viewIdField.getID().toString();
            // The host record key is the class name, unique id and view id joined with "~", the
            // same key shape used by checkForAssignedUpdate and assignViewToUsers.
            Tools.deleteRecord("UD.VIEWS", className + "~" + uniqueId + "~" + id);
            removeId(id);
        }
    }

    /**
     * Removes the view at one position from all five parallel arrays so they stay aligned. It then
     * drops the id from the validation list and clears the pane. An id that is not found changes
     * nothing.
     */
    private void removeId(String id)
    {
        int pos = viewIds.locate(id, 1);
        if (pos > -1)
        {
            viewIds.remove(pos);
            viewNames.remove(pos);
            columns.remove(pos);
            templates.remove(pos);
            users.remove(pos);

            removeIdValidation(id);
            clearAllFields();
        }
    }

    /**
     * Loops until a template is created, the prompt is left empty, the host reports an abort, or
     * the host call fails. Any other host error shows the message and prompts again.
     */
    private void createTemplate()
    {
        String new_id;
        String err_msg;
        EclipseSubroutine subr;

        boolean skip_err = false;
        while (true)
        {
            String prompt = "Enter New Template ID";
            EDynArray new_id_data = EclipseOptionPane.showInputDialog("new_template", this, prompt, null, "", getTitle(),
                                                                      20, true, false);
            new_id = new_id_data.toString(1, 1);
            if (new_id.isEmpty())
            {
                return;
            }
            if (!checkNewID(new_id))
            {
                continue;
            }

            subr = new EclipseSubroutine("JAVA.UDV.TEMPLATE.ACTION", 5);
            try
            {
                subr.setArg(0, new_id);
                subr.setArg(1, "NEW");
                // Argument 2 is sent as the string "1" or "0" from skip_err.
                subr.setArg(2, skip_err ? "1" : "0");
                subr.call();
                err_msg = subr.getArg(3);
                boolean abort = Tools.uniBoolean(subr.getArg(4));
                // An empty error message in argument 3 means the template was created, and the
                // method returns without refreshing the status bar.
                if (err_msg.isEmpty())
                {
                    return;
                }

                EclipseOptionPane.showErrorMessage("create_error", this, err_msg);
                // The host decides through argument 4 whether the error is final. When it is not,
                // the user gets another prompt.
                if (abort)
                {
                    return;
                }
            }
            catch (SessionException se)
            {
                String message = "Unable to call host (JAVA.UDV.TEMPLATE.ACTION) to create template";
                LOGGER.error(message, se);
                EclipseOptionPane.showErrorMessage("error1", this, message);
                return;
            }
            checkForAssignedUpdate();
        }
    }

    /**
     * Asks for a template to delete and confirms the choice. It then sends the DEL action and
     * reports the result. The assigned-to label is refreshed afterwards whether or not the host
     * call worked.
     */
    private void deleteTemplate()
    {
        String delete_id = selectTemplate("Delete");
        if (!delete_id.isEmpty())
        {
            int opt = EclipseOptionPane.showConfirmDialog("delete", this, "Are you sure you want to delete template " +
                    delete_id + "?");
            if (opt != EclipseOptionPane.OK_OPTION)
            {
                return;
            }
        }
        else
        {
            return;
        }

        EclipseSubroutine subr = new EclipseSubroutine("JAVA.UDV.TEMPLATE.ACTION", 5);
        try
        {
            subr.setArg(0, delete_id);
            subr.setArg(1, "DEL");
            subr.call();

            // Argument 3 carries the host's error text, and it is empty on success.
            String err_msg = subr.getArg(3);
            if (!err_msg.isEmpty())
            {
                EclipseOptionPane.showErrorMessage("delete_error", this, err_msg);
            }
            else
            {
                String message = "Template " + delete_id + " deleted.";
                EclipseOptionPane.showConfirmDialog("delete_ok", this, message, title, EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
            }
        }
        catch (SessionException se)
        {
            String message = "Unable to call host (JAVA.UDV.TEMPLATE.ACTION) to delete template";
            LOGGER.error(message, se);
            EclipseOptionPane.showErrorMessage("error1", this, message);
        }
        checkForAssignedUpdate();
    }

    /**
     * Asks the host for the current view's assignment summary and shows it on the status bar. A
     * failed call is only logged, and the label keeps its old text.
     */
    private void checkForAssignedUpdate()
    {
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.UDV.GET.VIEW.ASSIGN", 3);
        subr.setArg(0, className + "~" + uniqueId + "~" + viewIdField.getID());
        try
        {
            subr.call();
            updateAssignedToLabel(subr.getArg(2));
        }
        catch (SessionException se)
        {
            LOGGER.error("Could not update assigned to information!", se);
        }
    }

    /**
     * Shows every template with its count of assigned views and returns the chosen template id. An
     * empty string is returned when nothing is chosen or the host call fails, and callers treat
     * that empty result as cancel.
     */
    private String selectTemplate(String title_function)
    {
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.UDV.TEMPLATE.VIEW.CT", 2);
        try
        {
            subr.call();
        }
        catch (SessionException se)
        {
            String message = "Unable to call host (JAVA.UDV.TEMPLATE.VIEW.CT) to get template data";
            LOGGER.error(message, se);
            EclipseOptionPane.showErrorMessage("error2", this, message);
            return "";
        }

        // This local list shadows the templates field. It holds template ids from the host, with
        // view counts aligned by value position in view_cts.
        EDynArray templates = new EDynArray(subr.getArg(0));
        EDynArray view_cts = new EDynArray(subr.getArg(1));
        EDynArray headers = new EDynArray();
        headers.set(1, 1, "Template");
        headers.set(1, 2, "Views Assigned To Template");
        // Attribute 3 of the second header column is set to "Center".
        headers.set(3, 2, "Center");

        EDynArray id_list = new EDynArray();
        for (int i = 1; i <= templates.dcount(); i++)
        {
            // Each template takes one value position, with the id in subvalue 1 and its view count
            // in subvalue 2. The selected row's first subvalue is the return value.
            id_list.set(1, i, 1, templates.toString(i));
            id_list.set(1, i, 2, view_cts.toString(i));
        }

        MenuTableDialog menuTableDialog = new MenuTableDialog(this, title_function + " User-Defined View Template",
                headers, id_list, id_list);
        menuTableDialog.showDialog();
        return menuTableDialog.getSelectedDisplayData().toString(1, 1, 1);
    }

    private void assignUsersToTemplate()
    {
        String template_id = selectTemplate("Select");
        if (template_id.isEmpty())
        {
            return;
        }

        // The same AssignTemplate dialog serves both template and view assignment. Here the key is
        // the bare template id and the type is UDV.TEMPLATE.
        AssignTemplate assignTemplate =
                new AssignTemplate("AssignUDViewTemplate", "User-Defined View Customization - Assign " +
                        "Users/Roles To " + "Template (" + template_id + ")", template_id, "USERS.SOLAR.UD.VIEW",
                                   "UDV.TEMPLATE");
        EclipseWindowController.showDialog(this, assignTemplate, true);

        // The assignment is sent only when the dialog closed with OK. Any other result leaves the
        // template's users unchanged.
        if (assignTemplate.getReturnValue().equals("OK"))
        {
            EDynArray idList = assignTemplate.getData();

            try
            {
                EclipseSubroutine subr = new EclipseSubroutine("UT.ASSIGN.USERS", 4);
                subr.setArg(0, idList);
                subr.setArg(1, template_id);
                subr.setArg(2, "UDV.TEMPLATE");
                subr.call();

                String errorMessage = subr.getArg(3);
                if (!errorMessage.equals(""))
                {
                    String message = "Error when attempting to update assigned template users : " + errorMessage;
                    EclipseOptionPane.showErrorMessage("error3", this, message);
                }
            }
            catch (SessionException se)
            {
                String message = "Unable to call host (UT.ASSIGN.USERS) to update assigned " +
                        "template users";
                LOGGER.error(message, se);
                EclipseOptionPane.showErrorMessage("error3", this, message);
            }
        }
    }

    private void assignViewToTemplates()
    {
        AssignViewsToTemplate assignViews = new AssignViewsToTemplate(className, uniqueId, viewIdField.getID());
        EclipseWindowController.showDialog(this, assignViews, true);

        String assigned_to = assignViews.getAssignedTo();
        // An empty result means the dialog changed nothing worth showing, so the label keeps its
        // text.
        if (!assigned_to.isEmpty())
        {
            updateAssignedToLabel(assigned_to);
        }
    }

    private void assignViewToUsers()
    {
        // With no view selected there is nothing to assign to, so the dialog is not opened.
        if (viewIdField.getID().isEmpty())
        {
            return;
        }
        String view_id = className + "~" + uniqueId + "~" + viewIdField.getID();
        AssignTemplate assignTemplate =
                new AssignTemplate("AssignUDViewUser",
                        "User-Defined View Customization - Assign Users/Roles To View (" + viewIdField.getID() +
                                ")",
                        view_id, "USERS.SOLAR.UD.VIEW",
                        "UDV.USER");
        EclipseWindowController.showDialog(this, assignTemplate, true);

        if (assignTemplate.getReturnValue().equals("OK"))
        {
            EDynArray idList = assignTemplate.getData();

            EDynArray ud_view = Tools.readRecord("UD.VIEWS", view_id);
            // Attribute 1 of the view's UD.VIEWS record holds its assigned users and roles. It is
            // cleared and rebuilt from the dialog's list, so the dialog's selection replaces the
            // old assignments completely.
            ud_view.set(1, "");
            for (int i = 1; i <= idList.dcount(1); i++)
            {
                ud_view.append(1, idList.toString(1, i));
            }
            Tools.writeRecord("UD.VIEWS", view_id, ud_view);
            checkForAssignedUpdate();
        }
    }

    @Override
    public void initContent()
    {
        // View data must load before createTopPanel, because getIdValidation reads viewIds and
        // viewNames. getRequiredColumns needs cols, which the constructor has already built.
        getInitialData();
        getRequiredColumns();

        setLayout(new BorderLayout());
        add(createTopPanel(), "North");

        fieldSelectPane = new FieldSelectorPanel("On Panel", "Not Used")
        {
            // A column counts as required when its heading is in reqColNames. When show_message is
            // set, the user is told why the column cannot be removed.
            @Override
            protected boolean columnRequired(String colName, boolean show_message)
            {
                if (reqColNames.locate(colName, 1, 1) > 0)
                {
                    if (show_message)
                    {
                        EclipseOptionPane.showErrorMessage("columnRequired", UserDefinedViews.this,
                                                           colName + " is Required.");
                    }
                    return true;
                }
                return false;
            }
        };
        add(fieldSelectPane, BorderLayout.CENTER);
        fieldSelectPane.setName("fieldSelectPane");

        statusBar = new EclipseStatusBar();
        assigned_to_label = new JLabel("Assigned To : ");
        created_by_label = new JLabel("Created By : ");
        assigned_to_label.setForeground(Color.blue);
        created_by_label.setForeground(Color.blue);
        // The assigned-to label takes all extra width at weight 1.0; the created-by label is added
        // with 20.
        statusBar.add(assigned_to_label, 1.0);
        statusBar.add(created_by_label, 20);
        add(statusBar, BorderLayout.SOUTH);
    }

    private void resetStatusBar()
    {
        assigned_to_label.setText("Assigned To : ");
        created_by_label.setText("Created By : ");
        // Only the assigned-to label changes colour, because updateAssignedToLabel may have turned
        // it red.
        assigned_to_label.setForeground(Color.blue);
    }

    /**
     * Loads every view for this screen from JAVA.GET.UD.VIEWS into the parallel arrays. Arguments
     * 3 to 8 all use the same value position per view, and argument 10 carries the assigned-to and
     * created-by details.
     */
    protected void getInitialData()
    {
        EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.UD.VIEWS", 11);
        subr.setArg(0, className);
        subr.setArg(1, uniqueId);
        subr.setArg(2, view_opt);

        try
        {
            subr.call();
            String err_msg = subr.getArg(9);
            // A host error in argument 9 is shown and the method returns before any array is
            // assigned.
            if (!err_msg.isEmpty())
            {
                EclipseOptionPane.showErrorMessage("error_get_data1", this, err_msg);
                return;
            }
            viewIds = new EDynArray(subr.getArg(3));
            viewNames = new EDynArray(subr.getArg(4));
            columns = new EDynArray(subr.getArg(5));
            used_ud_cols = new EDynArray(subr.getArg(6));
            users = new EDynArray(subr.getArg(7));
            templates = new EDynArray(subr.getArg(8));
            addl_details = new EDynArray(subr.getArg(10));
        }
        catch (Exception ex)
        {
            String error_message = "Failed to complete call to subroutine JAVA.GET.UD.VIEWS.";
            LOGGER.error(error_message, ex);
            EclipseOptionPane.showErrorMessage("error_get_data2", this, error_message);
        }
    }

    /**
     * Collects the cols index (into reqCols) and heading (into reqColNames) of every required
     * column, both at value positions 1, 2 and so on. For example, if cols[0] and cols[3] are
     * required, reqCols holds 0 and 3. createNewView uses reqCols as a new view's column list, and
     * the selector's columnRequired override uses reqColNames.
     */
    public void getRequiredColumns()
    {
        reqCols = new EDynArray();
        reqColNames = new EDynArray();
        int index = 1;
        for (int i = 0; i < cols.length; i++)
        {
            if (cols[i].isUDRequired())
            {
                reqCols.set(1, index, i);
                reqColNames.set(1, index, cols[i].getHeaderValue().toString());
                ++index;
            }
        }
    }


    /**
     * Rebuilds both selector lists for one view. The used list follows the view's stored column
     * order, and the unused list takes the remaining visible, authorized columns in cols order.
     * The status bar labels are then refreshed and the pane leaves ID-only mode. An unknown id
     * only clears the name.
     */
    public void display(String id)
    {
        // Fresh arrays and cleared tables make sure nothing from the previous view remains when
        // the new one is shorter.
        fieldSelectPane.setUsedData(new EDynArray());
        fieldSelectPane.setUnusedData(new EDynArray());
        fieldSelectPane.getUsedTable().clearTable();
        fieldSelectPane.getUnusedTable().clearTable();

        int viewPos = Tools.locate(id, viewIds, 1);
        if (viewPos > 0)
        {
            viewNameField.setValue(viewNames.get(viewPos).toString());

            String columnHeading = "";
            int index = 1;
            int colCnt = columns.dcount(viewPos);
            for (int i = 1; i <= colCnt; i++)
            {
                int colPos = columns.toInt(viewPos, i);

                // A non-negative entry is an index into cols. A negative entry marks a
                // user-defined column, whose id is at the same position in used_ud_cols.
                if (colPos >= 0)
                {
                    if (cols[colPos].isColumnAuthorized() && !cols[colPos].isUDHidden())
                    {
                        columnHeading = cols[colPos].getHeaderValue().toString();
                        fieldSelectPane.getUsedData().set(index, 1, 1, columnHeading);
                        // index counts only the rows actually added, so skipped hidden or
                        // unauthorized columns leave no gaps in the used table.
                        ++index;
                    }
                }
                else
                {
                    String col_id = className + "~" + uniqueId + "~" + used_ud_cols.get(viewPos, i).toString();
                    try
                    {
                        EDynArray data = Tools.readRecord("UD.COLUMNS", col_id);
                        if (data != null)
                        {
                            // The user-defined heading comes from attribute 2 of the UD.COLUMNS
                            // record. The "*" is added so it matches the headings setupColumns
                            // created.
                            columnHeading = data.toString(2) + "*";
                            fieldSelectPane.getUsedData().set(index, 1, 1, columnHeading);
                            ++index;
                        }
                    }
                    catch (Exception ex)
                    {
                        // A user-defined column that cannot be read is reported by its full key,
                        // and the remaining columns are still listed.
                        EclipseOptionPane.showErrorMessage("error", this, "UD Column Not Found! -> " + col_id);
                    }
                }
            }

            index = 1;
            for (int i = 0; i < cols.length; i++)
            {
                // A column goes to the unused list only when its plain heading is not already in
                // the used list.
                if (Tools.locate(cols[i].getHeaderValue().toString(), fieldSelectPane.getUsedData(), 1) < 0)
                {
                    if (cols[i].isColumnAuthorized() && !cols[i].isUDHidden())
                    {
                        String ud_hdr = cols[i].getHeaderValue().toString() + "*";
                        int ud_hdr_pos = Tools.locate(ud_hdr, fieldSelectPane.getUsedData(), 0);
                        // The starred form of the heading is also looked up in the used list, and
                        // the column is added only when that lookup returns 1 or less.
                        if (ud_hdr_pos <= 1)
                        {
                            columnHeading = cols[i].getHeaderValue().toString();
                            fieldSelectPane.getUnusedData().set(index, columnHeading);
                            ++index;
                        }
                    }
                }
            }
        }
        else
        {
            viewNameField.setValue("");
        }

        fieldSelectPane.getUsedTable().setData(fieldSelectPane.getUsedData());
        fieldSelectPane.getUnusedTable().setData(fieldSelectPane.getUnusedData());

        fieldSelectPane.updateRowColors();

        // addl_details holds, for each view position, the assigned-to text in subvalue 1 and the
        // creator in subvalue 2.
        String assigned_to = addl_details.toString(viewPos, 1);
        String created_by = addl_details.toString(viewPos, 2);

        updateCreatedByLabel(created_by);
        updateAssignedToLabel(assigned_to);

        setIDOnly(false);
    }

    private void updateCreatedByLabel(String created_by)
    {
        created_by_label.setText("Created By : " + created_by);
    }

    private void updateAssignedToLabel(String assigned_to)
    {
        assigned_to_label.setText("Assigned To : " + assigned_to.trim());
        // The exact host text "No Users and No Templates", compared without regard to case, turns
        // the label red so an unassigned view stands out. Every other value resets it to blue.
        if (assigned_to.equalsIgnoreCase("No Users and No Templates"))
        {
            assigned_to_label.setForeground(Color.red);
        }
        else
        {
            assigned_to_label.setForeground(Color.blue);
        }
    }

    private JPanel createTopPanel()
    {
        // The validation list must exist before the View Id field is built, because the field is
        // created with it.
        getIdValidation();
        viewIdField = new InputField("View Id", idValidation, -1, false);
        viewIdField.setAsInitialIDField(true);
        viewIdField.addInputChangeListener(this);
        viewIdField.setAsInitialIDField(true);

        newButton = new EButton("New", "New", 'N', this);
        newButton.setFocusable(false);

        viewNameField = new InputField("View Name", null, 60, false);
        viewNameField.addInputChangeListener(this);
        // Registering the name as required lets the base pane enforce it. saveData also checks it
        // directly through requiredFields.
        addRequiredField(viewNameField, "View Name is required");

        JPanel groupPanel = new JPanel();
        groupPanel.setLayout(new GridBagLayout());
        GridBagConstraints gc = Tools.createConstraints();

        groupPanel.add(new ELabel("View Id", "View ID"), gc);
        gc.gridx++;
        gc.weightx = .1;
        groupPanel.add(viewIdField, gc);
        // Skipping one grid column leaves an empty cell between the id field and the New button.
        gc.gridx += 2;
        gc.weightx = 0.0;
        groupPanel.add(newButton, gc);

        InputPanel panel = new InputPanel();
        panel.add(groupPanel);
        panel.add("View Name", viewNameField);
        return panel;
    }

    /**
     * Builds the View Id choices with "New" in first place and each loaded view after it, with
     * display text "id - name". For example, views A and B named X and Y give ids New, A, B and
     * displays New, "A - X", "B - Y".
     */
    private void getIdValidation()
    {
        EDynArray valIds = new EDynArray("New");
        EDynArray dispIds = new EDynArray("New");

        int cnt = viewIds.dcount();
        for (int i = 1; i <= cnt; i++)
        {
            valIds.set(1, i + 1, viewIds.get(i).toString());
            String disp = viewIds.get(i).toString() + " - " + viewNames.get(i).toString();
            dispIds.set(1, i + 1, disp);
        }

        idValidation = new DataValidation(valIds, valIds, dispIds);
    }

    /**
     * Keeps the View Id choices in step with a save. For a known id only the display text is
     * rewritten. Otherwise the id and its text are inserted at the position locate returned. An
     * empty id changes nothing.
     */
    private void updateIdValidation(String id, String disp)
    {
        EDynArray valIds = new EDynArray(idValidation.getIDList());
        EDynArray dispIds = new EDynArray(idValidation.getTableDisplayList());

        if (!id.isEmpty())
        {
            int pos = valIds.locate(id, 1, 1);
            if (pos >= 0)
            {
                dispIds.set(1, pos, id + " - " + disp);
            }
            else
            {
                valIds.insert(1, pos, id);
                dispIds.insert(1, pos, id + " - " + disp);
            }
            idValidation.setDataList(valIds, valIds, dispIds);
        }
    }

    /**
     * Drops a deleted view from both the id and display lists at the same position, so the two
     * stay aligned.
     */
    private void removeIdValidation(String id)
    {
        EDynArray valIds = new EDynArray(idValidation.getIDList());
        EDynArray dispIds = new EDynArray(idValidation.getTableDisplayList());

        int pos = valIds.locate(id, 1, 1);
        if (pos >= 0)
        {
            valIds.remove(1, pos);
            dispIds.remove(1, pos);
            idValidation.setDataList(valIds, valIds, dispIds);
        }
    }

    @Override
    public Component[] getExternalMenus()
    {
        EMenu[] menus = new EMenu[2];
        menus[0] = new EMenu("File", 'F');
        menus[0].setParentPane(this);

        // New and the Templates items that come after it pass false as the fifth argument; Save,
        // Delete and the user-defined columns item keep the default.
        menus[0].addItem("New", KeyEvent.VK_N, 0, this, false, false);
        menus[0].addItem("Next Item", KeyEvent.VK_I, KeyEvent.VK_PERIOD, this, true, true);
        menus[0].addSeparator();
        menus[0].addItem("Save", KeyEvent.VK_S, 0, this);
        menus[0].addItem("Delete", KeyEvent.VK_D, 0, this);
        menus[0].addSeparator();
        menus[0].addItem("Start With Eclipse View", KeyEvent.VK_E, KeyEvent.VK_E, this, false, true);
        menus[0].addSeparator();
        // This item is kept in a field so setIDOnly can enable it only while no view is open.
        ud_column_menu = new EMenuItem("User Defined Table Columns", KeyEvent.VK_U);
        ud_column_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK));
        ud_column_menu.addActionListener(this);
        menus[0].add(ud_column_menu);
        menus[0].addSeparator();
        menus[0].addExitItem(this);

        menus[1] = new EMenu("Templates", 'T');
        menus[1].setParentPane(this);
        menus[1].addItem("Create Template", KeyEvent.VK_C, 0, this, false, false);
        menus[1].addItem("Delete Template", KeyEvent.VK_D, 0, this, false, false);
        menus[1].addItem("Assign Users/Roles To Template", KeyEvent.VK_O, KeyEvent.VK_O, this, false, false);
        menus[1].addSeparator();
        menus[1].addItem("Assign Templates To View", KeyEvent.VK_T, KeyEvent.VK_T, this, false, true);
        menus[1].addItem("Assign Users/Roles To View", KeyEvent.VK_U, KeyEvent.VK_U, this, false, true);
        // Without the SOLAR.UD.VIEW.ASSIGN key the Templates menu is built but hidden.
        menus[1].setVisible(has_template_auth);

        return menus;
    }

    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }

    /**
     * Returns false to stop leaving the current view. If there are unsaved changes and an id, the
     * user is asked to save. Yes saves, and a failed save blocks leaving. Cancel blocks leaving.
     * No throws away a view created by New that was never saved.
     */
    public boolean checkCloseAllowed(String id)
    {
        if ((changed || fieldSelectPane.isChanged()) && !id.isEmpty())
        {
            // The field is put back to the view being left so that saveData, which reads the id
            // from this field, saves that view and not the newly picked one.
            viewIdField.setValue(id);
            int ans = EclipseOptionPane.showSaveDialog("saveDialog", this);

            if (ans == EclipseOptionPane.YES_OPTION)
            {
                if (!saveData())
                {
                    return false;
                }
            }
            else if (ans == EclipseOptionPane.CANCEL_OPTION)
            {
                return false;
            }
            else if (newIdCreated)
            {
                // An unsaved new view is removed from every parallel array so it does not appear
                // as if it existed.
                removeId(id);
            }
        }
        return true;
    }

    @Override
    public boolean windowCloseAllowed()
    {
        return checkCloseAllowed(viewIdField.getID());
    }

    /**
     * Returns false when the name is missing, the id is not loaded, or the host call fails. In
     * those cases the cached arrays and dirty flags are left as they were, so the user can try
     * again.
     */
    public boolean saveData()
    {
        if (requiredFields())
        {
            return false;
        }

        String id = viewIdField.getID();
        int viewPos = viewIds.locate(id, 1);
        if (viewPos < 0)
        {
            return false;
        }

        // The used list is turned into column indexes in attribute 1 and user-defined column ids
        // in attribute 2, one value position per used row.
        EDynArray newUsedIds = new EDynArray(getUsedIds(viewPos));
        EclipseSubroutine sub = new EclipseSubroutine("JAVA.SET.UD.VIEWS", 5);
        sub.setArg(0, className);
        sub.setArg(1, uniqueId);
        sub.setArg(2, viewIds.get(viewPos));
        sub.setArg(3, viewNameField.getID());
        sub.setArg(4, newUsedIds.toString());
        try
        {
            sub.call();
        }
        catch (Exception ex)
        {
            LOGGER.error("Failed to complete call to subroutine JAVA.SET.UD.VIEWS.", ex);
            return false;
        }

        // The local name and column caches change only after the host accepted the save, so a
        // failed call leaves them matching the host.
        viewNames.set(viewPos, viewNameField.getID());
        columns.set(viewPos, newUsedIds);

        updateIdValidation(id, viewNameField.getID());

        changed = false;
        fieldSelectPane.setChanged(false);
        newIdCreated = false;
        return true;
    }

    /**
     * Returns true when something is missing, which is the reverse of a validity check. A true
     * result tells saveData to stop.
     */
    public boolean requiredFields()
    {
        if (viewNameField.getID().equals(""))
        {
            EclipseOptionPane.showErrorMessage("viewNameRequired", this, "View Name is required.", getTitle());
            viewNameField.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Walks cols in order and places each column that appears in the used list at that list's row.
     * The result therefore follows the on-screen order and not cols order. For example, used rows
     * "Name" (cols[2]) and "Cost*" (cols[11], a user-defined id) give indexes 2 and 11, with an
     * empty id first and Cost's id second.
     */
    private EDynArray getUsedIds(int viewPos)
    {
        EDynArray usedIds = new EDynArray();
        String colHeading = "";
        String ud_col_id = "";
        for (int i = 0; i < cols.length; i++)
        {
            colHeading = cols[i].getHeaderValue().toString();
            int usedPos = fieldSelectPane.getUsedData().locate(colHeading, 1);
            if (usedPos > 0)
            {
                // Only starred user-defined headings are in ud_col_data, so this lookup finds the
                // host column id for those headings alone.
                int udPos = Tools.locate(colHeading, ud_col_data, 1, 0);
                if (udPos > 0)
                    ud_col_id = ud_col_data.get(2, udPos).toString();

                usedIds.set(1, usedPos, i + 0);
                usedIds.set(2, usedPos, ud_col_id == null ? "" : ud_col_id);
            }
        }
        return usedIds;
    }

    /**
     * Passed unchanged to the user-defined columns dialog.
     */
    private EDynArray validScreenIDs = null;
    private int view_opt;
    /**
     * Set by name edits, New and Start With Eclipse View, and cleared by save or clear. Column
     * moves are tracked in fieldSelectPane.
     */
    private boolean changed = false;
    /**
     * True while a New view exists only in memory, so checkCloseAllowed can discard it if the user
     * declines to save.
     */
    private boolean newIdCreated = false;
    /**
     * User-defined column ids, at the same view and value positions as the negative entries in
     * columns.
     */
    private EDynArray used_ud_cols;
    /**
     * Attribute 1 holds starred user-defined headings and attribute 2 their host column ids,
     * aligned by value position.
     */
    private EDynArray ud_col_data;
    private EDynArray viewIds;
    private EDynArray viewNames;
    /**
     * The column list for each view, as cols indexes, at the same view position as viewIds.
     */
    private EDynArray columns;
    private EDynArray users;
    private EDynArray templates;
    private EclipseTableColumn[] orig_cols;
    /**
     * orig_cols followed by the current user-defined columns. It is rebuilt by setupColumns, while
     * orig_cols never changes.
     */
    private EclipseTableColumn[] cols;
    private TableView[] views;
    private EDynArray reqCols;
    private EDynArray reqColNames;
    /**
     * Read once when the pane is constructed and used as the owner of views created by New.
     */
    private String currentUserId = EclipseSession.getUserID();
    private EDynArray addl_details;
    private EMenuItem ud_column_menu;
    private FieldSelectorPanel fieldSelectPane;
    private EclipseStatusBar statusBar;
    private JLabel assigned_to_label;
    private JLabel created_by_label;

    private String className;
    private String uniqueId;
    private String title;
    private InputField viewIdField;
    private InputField viewNameField;
    private EButton newButton;
    private DataValidation idValidation;
    private boolean has_template_auth;

    private static final Logger LOGGER = Logger.getLogger(UserDefinedViews.class);
}
