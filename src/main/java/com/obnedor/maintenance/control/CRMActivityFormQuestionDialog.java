/*
 * A dialog for editing the list of form questions for one activity in a one-column table. The
 * caller builds it with the activity description and question rows, calls showDialog, and reads
 * getQuestions when RETURN_SAVE comes back. frameOpened loads the rows into the table. Save copies
 * the table data back into questions before closing, while Cancel leaves questions as given.
 */
package com.obnedor.maintenance.control;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseWindowController;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Dialog for editing the form questions of a CRM activity.
 */
public class CRMActivityFormQuestionDialog extends ContentPane implements ActionListener
{

    private String activityDescription;
    private EDynArray questions;
    private EclipseTable questionsTable;
    private EButton saveButton;
    private EButton cancelButton;
    /**
     * Set by the Save and Cancel buttons. showDialog resets it to 0 (RETURN_CANCEL) first, so
     * closing the window any other way reports a cancel.
     */
    private int return_value;
    public static final int RETURN_SAVE = 1;
    public static final int RETURN_CANCEL = 0;

    private static final long serialVersionUID = 1L;

    public CRMActivityFormQuestionDialog(String activityDescription, EDynArray questions)
    {
        super();
        this.questions = questions;
        this.activityDescription = activityDescription;
    }

    public void initContent()
    {
        setTitle("Form Questions for " + activityDescription);
        buildTable();

        setLayout(new BorderLayout());
        add(questionsTable.getScrollContainer(), BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        saveButton = new EButton("SaveActivityQuestions", "Save");
        saveButton.addActionListener(this);
        cancelButton = new EButton("CancelActivityQuestions", "Cancel");
        cancelButton.addActionListener(this);

        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    private void buildTable()
    {
        EclipseTableColumn[] cols = new EclipseTableColumn[1];
        cols[0] = TableColumnFactory.createInputTableColumn("Form Question", null,
                50, false, true);
        questionsTable = new EclipseTable(cols, true, false);

        questionsTable.addTableInputChangeListener(this);
        questionsTable.setEnterToTabMap();
        questionsTable.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Flattens the rows into a list of their first subvalues and drops empty ones; for example,
     * rows "A", "" and "B" give two values. Before Save, this reflects the questions passed in.
     */
    public EDynArray getQuestions()
    {
        EDynArray result = new EDynArray();
        int questionCount = questions.dcount();
        for(int i=1; i<=questionCount; i++){
            if(!questions.get(i,1,1).toString().equals("")){
                result.append(questions.get(i,1,1).toString());
            }
        }
        return result;
    }

    public int showDialog(ContentPane parent)
    {
        return_value = 0;
        EclipseWindowController.showDialog(parent, this, true);
        return return_value;
    }

    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        if(src.equals(saveButton)) {
            questions = questionsTable.getData();
            return_value = RETURN_SAVE;
            closeWindow();
        }
        else if(src.equals(cancelButton))
        {
            return_value = RETURN_CANCEL;
            closeWindow();
        }
    }

    public void frameOpened(EclipseFrameEvent e)
    {
        // The table is filled only when the window opens, from whatever questions holds at that
        // point.
        questionsTable.setData(questions);
    }

}
