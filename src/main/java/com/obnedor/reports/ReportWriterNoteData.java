package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.inputs.TextAreaInput;

import java.awt.BorderLayout;

/** The Report Driver note view panel.  Contains a read-only 
    text area.
    */
public class ReportWriterNoteData extends AbstractReportTabPanel {
   
/** Notes display. */
   protected TextAreaInput notes_input;
   
/** Constructor taking parent parameter. */
   public ReportWriterNoteData(ContentPane parent) {
      super(parent);
   }   
   
/** Sets the notes into display. */
   public void displayInformation() {
      // Nothing is shown until report data has been set.
      if (getReportData() != null) {
         notes_input.setID(getReportData().getHelpNotes().toString());
      }
   }
   
   protected void buildContent() {
      notes_input = new TextAreaInput("notesInput");
      notes_input.setEditable(false);
      setLayout(new BorderLayout());
      add(notes_input, BorderLayout.CENTER);
   }
   
}
