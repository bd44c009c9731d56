/*
 * Shows print options for one report document and reports the user's choice to the caller through
 * getReturnValue and the getters. initContent builds the fields and registers the dialog as their
 * listener. frameOpened then calls getData, which loads defaults from the JAVA.PRINT.OPTIONS
 * subroutine, builds the index-aligned printers and printerIDs lists in setPrinterValidation, and
 * usually picks a default printer. Edits to printer, page size, orientation or line spacing re-run
 * calculatePages, which asks the same subroutine for new page counts. Fax, email and FTP each open
 * their own dialog from here; fax_data is shared between getData, the fax flow and printer
 * changes.
 */
package com.obnedor.reports;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.email.EmailSetup;
import com.obnedor.fax.FaxMemoSetup;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.forms.EclipseForms;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Dialog for printing reports.
 */
public class ReportPrintDialog extends ContentPane implements ActionListener, InputChangeListener
{

/**
 * Create a new ReportPrintDialog
 * @param doc_id Document ID
 */
	public ReportPrintDialog( String doc_id )
	{
		// Delegates with a length of 0, which the class treats as no override, since every check
		// requires ovrdPageLength > 0.
		this( doc_id, 0 );
	}


/**
 * Create a new ReportPrintDialog with a general override for the length of the page.
 * @param doc_id Document ID
 * @param lgth general length override
 */
  	public ReportPrintDialog( String doc_id, int lgth )
  	{
  	  // Starts with a generic title; getData replaces it with the title returned for the document.
  	  super( "Print Options" );

    	// Only stores the arguments; fields are created in initContent and filled in getData, so
    	// no UI is touched here.
    	this.doc_id = doc_id;
      ovrdPageLength = lgth;
  	}


/**
 * Returns the return value from the print dialog.  Return values may be one of the following:
 * CANCEL_OPTION, PRINT_OPTION, or PDF_OPTION.
 *
 * @return the return value
 */
  	public String getReturnValue()
  	{
    	// Null until frameOpened sets CANCEL_OPTION; after that only Cancel, Print and Print To
    	// PDF change it, so fax, email and FTP leave it at CANCEL_OPTION.
    	return return_value;
  	}


/**
 * Processes the action of the buttons.
 * @param evt ActionEvent object
 */
    public void actionPerformed( ActionEvent evt )
    {
      // The command equals the button label, because createButton uses the same string for both.
      String cmd = evt.getActionCommand();
	    if ( cmd.equals( CANCEL_OPTION ) )
      {
        return_value = CANCEL_OPTION;
	      closeWindow();
	    }
      else
      if ( cmd.equals( PRINT_OPTION ) )
      {
        // Refuses to print when setPrinterValidation found no printer IDs or none is selected, and
        // keeps the dialog open so the user can choose another location.
        if (("".equals(printerIDs.toString())) || ("".equals(getPrinter())))
          {
            EclipseOptionPane.showErrorMessage("no_printers_error", this,
                               "A valid printer has not been selected.");
            return;
          }
        // Print closes the dialog and leaves all settings in the fields for the caller to read
        // through the getters.
        return_value = PRINT_OPTION;
  		  closeWindow();
      }
      else
      if ( cmd.equals( FAX_OPTION))
      {
        // Faxing keeps the dialog open; faxReport only swaps the printer selection, so the user
        // still presses Print afterwards.
        faxReport();
      }
      else
      if( cmd.equals( EMAIL_OPTION))
      {
        // emailReport closes the dialog itself once the email window returns.
        emailReport();
      }
      else if (cmd.equals(FTP_OPTION))
      {
        // FTP keeps the dialog open and leaves return_value unchanged.
        ftpReport();
      }
      else
      if( cmd.equals( "Print To PDF"))
        {
          // Print To PDF forces fixed printer and tray values, which the caller then receives
          // through getPrinter and getTray; this literal must match the label used in
          // createButtonPanel.
          printer_field.setValue("$DFG$");
          tray_field.setValue("1");
          return_value = PDF_OPTION;
          closeWindow();
  		  }

    }


/**
 *  Email the report as an attachment.
 */
    protected void emailReport()
    {
      String file_name;
      // Outgoing email setup record; fields 5, 10, 13 and 21 are always set here, then either
      // fields 17 and 18 or field 28 below, depending on the path taken.
      EDynArray data = new EDynArray();

      // Re-reads the stored report record so the attachment name and the forms-path page settings
      // come from current data.
      EDynArray reportData = Tools.readRecord("REPORTS", doc_id);

      file_name = reportData.get(64).toString();  // rptUploadUNV (as upload file record)

      data.set( 5, getTitle() ); //email sbjt
      data.set( 10, "1" );       //attachment
      data.set( 13, "1" );       //delete attachment
      data.set( 21, file_name ); //fax/email tmp file name

      //Determine if the file to be sent is an UP file.
      String file_uploaded = doc_id.substring(0,3);
      // With no '.', lastIndexOf returns -1 and the whole doc_id becomes file_ext; substring(0,3)
      // above requires doc_id to have at least three characters.
      int index = doc_id.lastIndexOf('.');
      String file_ext = doc_id.substring(index + 1);
      // For "UP:REPORT.PDF" the prefix is "UP:" and the extension "PDF", so up_pdf is true; both
      // comparisons ignore case.
      boolean up_pdf = file_uploaded.compareToIgnoreCase("UP:")==0 &&
                       file_ext.compareToIgnoreCase("PDF")==0;


      // The hold-file path is used when forms are off, for uploaded PDFs, or for an exact
      // lowercase "html" extension; otherwise the report is referenced by document ID after its
      // page settings are saved.
      if (!EclipseForms.isEclipseFormsEnabled() || up_pdf || file_ext.equals("html"))
      {
        data.set(17, "HOLD.FILE:" + doc_id); // hold filename
        // dcount counts '.'-delimited parts, so "A.B.PDF" has 3 and field 3 yields ".pdf"; a
        // doc_id with one part or none leaves field 18 empty and falls back to ".txt".
        if (Tools.dcount(doc_id, '.') > 1) // go with extension already in the hold filename
          data.set(18, "." + Tools.field(doc_id, ".", Tools.dcount(doc_id, '.')).toString().toLowerCase());
        if (data.get(18).equals(""))
          data.set(18, ".txt");
      }
      else
      {
        // The override length goes into field 3 only when one was given, with field 75 set to true
        // alongside it.
        if (ovrdPageLength > 0)
        {
          reportData.set(3, ovrdPageLength);
          reportData.set(75, true);
        }
        // The current page range and line spacing are written back before field 28 refers to the
        // record by ID, so the stored record matches the dialog.
        reportData.set(21, getStartPage());
        reportData.set(22, getEndPage());
        reportData.set(76, getLineSpacing());

        Tools.writeRecord("REPORTS", doc_id, reportData);

        data.set(28, doc_id);
      }

      EmailSetup dialog = new EmailSetup( new EDynArray(), data, true );

      // Modal; the print dialog closes afterwards however the email window was dismissed.
      EclipseWindowController.showDialog(this, dialog, true);
      closeWindow();
    }


/**
 *  Fax the report using the file as an attachment.
 */
  protected void faxReport()
  {
    // Field 29 starts from the fax data loaded by getData or kept from an earlier fax.
    EDynArray drpt = new EDynArray();
    drpt.set( 29, fax_data );

    FaxMemoSetup dialog = new FaxMemoSetup( drpt, false, false, true );

    // The current page range and document ID are passed on so the fax covers the same pages the
    // dialog shows.
    dialog.setStartPage( getStartPage() );
    dialog.setEndPage( getEndPage() );
    dialog.setDocumentID( doc_id );

    String ans = EclipseWindowController.showDialog(this, dialog, true );
    // Only an "OK" answer keeps the fax settings; any other answer leaves the printer selection
    // and fax_data unchanged.
    if (ans.equals("OK")) // Clicked on Send
    {

      //reset the printer box to an actual printer and display fax printer
      EDynArray fax_printers = Tools.readControlRecord("", "FAX.PTRS", true); // get this printer
      // With no fax printer record, the printer reset and page recount are skipped, but the fax
      // entry is still added and selected below.
      if (fax_printers != null) //its possible that there are no fax printers. if so, bypass.
      {
        // Selects the first fax printer, forces Portrait and recomputes page counts for that
        // printer and orientation.
        printer_field.setValue(fax_printers.get(1, 1)
          .toString()); //there can be many printers... just grab the first one
        orientation_field.setValue("Portrait");
        calculatePages(total_pages_field.getID(), false, false);
      }

      // Reads back field 29 after the fax dialog edited drpt.
      fax_data = drpt.get( 29 );
      String fax_printer_name;

      // More than one value in the first attribute is shown as a distribution list; for example,
      // two recipients give "FAX: ** Distribution List **".
      if (fax_data.dcount(1, 1) > 1) //printing to a distribution list
        fax_printer_name = "FAX: ** Distribution List **";
      else
        fax_printer_name = "FAX: " + fax_data.get(1, 1);
      // Appends the fax label to the validation list only; printerIDs is untouched, so the Print
      // check still depends on the real printer list.
      EDynArray printers = printer_validation.getIDList();
      printers.set(1, -1, fax_printer_name);
      printer_validation.setDataList(printers);
      printer_field.setValue(fax_printer_name);
    }
  }

  /**
   * FTP the report.
   */
  protected void ftpReport()
  {
    // Field 65 of the report record holds the FTP settings that the FTP dialog edits.
    EDynArray reportData = Tools.readRecord("REPORTS", doc_id);
    EDynArray ftpData = new EDynArray(reportData.get(65));

    FTPTransferMaintenanceDialog ftpDialog = new FTPTransferMaintenanceDialog(ftpData);
    String result = EclipseWindowController.showDialog(this, ftpDialog, true);
    // An empty result means the dialog was cancelled, so nothing is saved or sent; otherwise the
    // settings are written first, because the job below receives only the document ID.
    if (!result.equals(""))
    {
      reportData.set(65, ftpDialog.getFtpData());
      Tools.writeRecord("REPORTS", doc_id, reportData);
      // Starts the FTP.SEND.REPORT routine with the document ID as its argument.
      PhantomExecute.startReport(this, 6, "", "FTP.SEND.REPORT", new EDynArray(doc_id), null, "", null, true);
    }
  }


/**
 * Process various input changes for this form.
 * @param evt InputChangeEvent
 */
  public void inputValueChanged( InputChangeEvent evt )
  {
    // Only the eight fields registered in initContent report here; each branch handles one field
    // or a group of them.
    Object src = evt.getSource();
    if ( src.equals( start_page_field ) )
    {
      // Values are compared numerically; on a rejected edit the field reverts to its previous ID
      // and regains focus, for example start 5 with end 3 restores the old start.
      if ( start_page_field.getLongValue() > end_page_field.getLongValue() )
      {
        String message = "Cannot set the start page > the end page.";
        EclipseOptionPane.showErrorMessage("inputValueChanged(1)",this, message);
        start_page_field.setValue( evt.getOldID() );
        start_page_field.requestFocus();
      }
    }
    else
    if ( src.equals( end_page_field ) )
    {
      // The end page is checked against the start page first and then against the total, so only
      // one error is shown per edit.
      if ( start_page_field.getLongValue() > end_page_field.getLongValue() )
      {
        String message = "Cannot set the end page < the start page.";
        EclipseOptionPane.showErrorMessage("inputValueChanged(2)",this, message);
        end_page_field.setValue( evt.getOldID() );
        end_page_field.requestFocus();
      }
      else
      if ( end_page_field.getLongValue() > total_pages_field.getLongValue() )
      {
        String message = "Cannot set the end page > the total number of pages.";
        EclipseOptionPane.showErrorMessage("inputValueChanged(3)",this, message);
        end_page_field.setValue( evt.getOldID() );
        end_page_field.requestFocus();
      }
    }
    else
    if ( src.equals( printer_field )
    || src.equals( page_length_field )
    || src.equals( page_width_field )
    || src.equals( orientation_field )
    || src.equals( lineSpacingField))
    {
      // old_length tells calculatePages the length before this change: the event's old ID when the
      // length itself changed, otherwise the current length, which implies no length change.
      String old_length;
      if ( src.equals( page_length_field ) )
        old_length = evt.getOldID();
      else
        old_length = page_length_field.getID();


      if (src.equals(printer_field))
      {
        // Any printer change drops the fax data, since the fax entry is no longer the selected
        // printer.
        fax_data = new EDynArray("");
        if (EclipseForms.isEclipseFormsEnabled())
        {
          // In forms mode entries display as "printer - tray" with IDs "printer.tray"; for example
          // "P1 - 2" and "P1.2" become printer P1 and tray 2.
          String newPrinterDisplay = printer_field.getDisplayString();
          String newPrinterID = printer_field.getID();

          printer_field.setDisplayString(Tools.trim(Tools.field(newPrinterDisplay, Character.valueOf(
            '-'), 1)));
          printer_field.setID(Tools.field(newPrinterID, ".", 1));
          tray_field.setDisplayString(Tools.trim(Tools.field(newPrinterDisplay, Character.valueOf('-'), 2)));
          tray_field.setID(Tools.field(newPrinterID, ".", 2));
        }
      }
      // Uses the four-argument overload so a line spacing change selects the line-spacing count
      // mode.
      calculatePages(old_length, src.equals(page_width_field), src.equals(orientation_field), src.equals(lineSpacingField));
    }
    else
    if ( src.equals( location_field ) )
    {
      // Clears the printer, then rebuilds the list for the new location; an empty list sends focus
      // back to the location field instead of picking a printer.
      printer_field.setValue( "" );
      setPrinterValidation();
      if ( "".equals( printerIDs.toString() ) )
      {
        EclipseOptionPane.showErrorMessage("no_valid_printers_error", this,
                           "No printers available for your selected location.");
        location_field.requestFocus();
      }
      else
      {
        pickPrinterForLocation();
      }
    }
  }


/**
 *  Initializes the report dialog.
 * @param evt EclipseFrameEvent
 */
  public void frameOpened( EclipseFrameEvent evt )
  {
    // Resetting here means any close other than Print or Print To PDF reports a cancel.
    return_value = CANCEL_OPTION;
  	getData();
  }

/**
 * Retrieves the print options from the subroutine
 */
  public void getData()
  {
    // Declared outside the try so the result arguments can be read after the call.
    EclipseSubroutine subr = null;
    EDynArray data = null;

    try
    {
      subr = new EclipseSubroutine( "JAVA.PRINT.OPTIONS", 4 );
      subr.setArg( 0, doc_id );
      // With an override, mode INIT.FS sends the length in field 17 of argument 2; otherwise mode
      // INIT is used and argument 2 is left unset.
      if (ovrdPageLength > 0)
      {
        data = new EDynArray("");
        data.set(17, ovrdPageLength);
        subr.setArg(1, "INIT.FS");
        subr.setArg(2, data);
      }
      else
        subr.setArg( 1, "INIT" );
	  	// Any exception shows the error log dialog, logs it and closes the window before any field
	  	// is filled.
	  	subr.call();
   	}
	  catch( Exception e )
    {
      String msg = "Error encountered while calling JAVA.PRINT.OPTIONS in getData().";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
      closeWindow();
      return;
    }

    String error_message = "";
    // Argument 3 carries an error text; a non-empty one stops loading and leaves the dialog open
    // with its fields unfilled.
    error_message = subr.getArg( 3 );
    if ( !error_message.equals( "" ) )
    {
      EclipseOptionPane.showErrorMessage("getData",this, error_message);
      return;
	  }

    // Argument 2 returns the defaults; the field positions read below must match the subroutine's
    // layout, and field 13 is kept for calculatePages.
    data = new EDynArray( subr.getArg( 2 ) );
    setTitle( data.get( 1 ).toString() );
    // A blank title falls back to "Print Options".
    if ( data.toString( 1 ).trim().equals( "" ) )
      setTitle( "Print Options" );

    location_field.setValue( data.get( 2 ).toString() );
    page_width_field.setValue( data.get( 3 ).toString() );
    page_length_field.setValue( data.get( 4 ).toString() );
    form_field.setValue( data.get( 5 ).toString() );
    duplex_box.setSelected( Tools.uniBoolean( data.get( 6 ) ) );
    fax_data = data.get( 7 );
    purge_box.setSelected( Tools.uniBoolean( data.get( 8 ) ) );
    suppress_ff_box.setSelected( Tools.uniBoolean( data.get( 9 ) ) );
    total_pages_field.setValue( data.get( 10 ).toString() );
    start_page_field.setValue( data.get( 11 ).toString() );
    end_page_field.setValue( data.get( 12 ).toString() );
    header_lines = data.get( 13 ).toString();
    // Field 15 supplies the location choices, while field 2 is the default location.
    location_validation.setDataList( data.get( 15 ) );
    orientation_field.setID( data.get( 16 ).toString() );

    // Only forms mode takes line spacing from field 17; otherwise it is fixed at 1, matching the
    // field made read-only in initContent.
    if ( use_eclipse_forms )
      lineSpacingField.setValue(data.toString(17));
    else
      lineSpacingField.setValue("1");

    // The orientation ID from field 16 is kept as is; "P" displays Portrait and any other value
    // displays Landscape.
    if (data.get(16).toString().equals("P"))
      orientation_field.setDisplayString("Portrait");
    else
      orientation_field.setDisplayString("Landscape");

    // Copies always start at 1.
    copies_field.setValue( "1" );

    // The printer lists must exist before pickPrinterForLocation looks up IDs in printerIDs.
    setPrinterValidation();

    // When the location offers Print To PDF, no default printer is picked here.
    if (!userPDFEnabled)
      pickPrinterForLocation();
  }

  /**
   * Asks ReportPrintJob for the printer ID it would choose for the current form and location, then
   * selects the matching entry in printerIDs.
   */
  protected void pickPrinterForLocation()
  {

    String printer;
    String tray;

    String result = ReportPrintJob.selectSystemPrinter(this, form_field.getID(), location_field.getID(), false,
      false, -1, false, EclipseForms.isEclipseFormsEnabled(), EclipseForms.isEclipseFormsEnabled());

    if (EclipseForms.isEclipseFormsEnabled())
    {
      // locate gives the 1-based position of the ID; the display entry at the same position is
      // split on " - ", so "P1 - 2" yields printer P1 and tray 2.
      int ptrPos = Tools.locate(result, printerIDs, 1, 1);

      printer = Tools.trim(Tools.field(printers.get(1, ptrPos), " - ", 1));
      tray = Tools.trim(Tools.field(printers.get(1, ptrPos), " - ", 2));

      printer_field.setDisplayString(printer);
      printer_field.setID(Tools.field(result, ".", 1));
      // The tray is set only when the entry has a tray part; otherwise the tray field keeps its
      // previous value.
      if (!tray.equals(""))
      {
        tray_field.setDisplayString(tray);
        tray_field.setID(Tools.field(result, ".", 2));
      }
    }
    else
    {
      // Without forms, an exact ID match is tried first; zero or less means not found.
      int ptrPos = Tools.locate(result, printerIDs, 1, 1);
      if (ptrPos <= 0)
      {
        // no exact match, so match on the printer part of the ID only
        String matchNeeded = Tools.field(result, ".", 1);

        // Falls back to the first entry whose part before "." equals the wanted printer, so "P1.3"
        // matches "P1.1" when no "P1.3" exists.
        int size = printerIDs.dcount(1);
        for (int idx = 1; idx <= size; idx++)
        {
          String matchHave = Tools.field(printerIDs.toString(1, idx), ".", 1);
          if (matchNeeded.equals(matchHave))
          {
            ptrPos = idx;
            break;
          }
        }

      }


      // printers and printerIDs are filled in step, so the matched position selects the display
      // line for that ID.
      printer = printers.toString(1, ptrPos);

      printer_field.setValue(printer);
      tray = "";
      // The tray is the part after the first ".", so "P1.3" gives tray 3; with no dot the tray
      // field is left as it was.
      if (result.contains("."))
      {
        tray = Tools.field(result, ".", 2);
      }
      if (!tray.equals(""))
      {
        tray_field.setValue(tray);
      }
    }
  }


/**
 * Sets the printer validation based on the location field value.
 */
  protected void setPrinterValidation()
  {
    // Both lists are reset so nothing from a previous location remains; they are always appended
    // together so position i of one matches position i of the other.
    printers  = new EDynArray();
    printerIDs = new EDynArray();
    try
    {
      EclipseSubroutine subr = null;
      // Argument 0 is the location; argument 1 returns lines whose second subvalue is tested
      // against SLAVE and LOCAL, and argument 2 returns the matching IDs by position.
      subr = new EclipseSubroutine("UT.GET.PTRS", 4);
      subr.setArg( 0, location_field.getID() );
      subr.call();
   	  EDynArray sel_lines = new EDynArray( subr.getArg( 1 ) );
   	  EDynArray ptrIDs    = new EDynArray( subr.getArg( 2 ) );
      boolean slave_ok = false;
      EDynArray slavePtrID = new EDynArray();
  	  int printer_count = sel_lines.dcount( 1 );
      for ( int i = 1; i <= printer_count; i++ )
      {
        // SLAVE, in any case, and exactly "LOCAL" are not listed individually; they set slave_ok,
        // and the last such ID is used for a single LOCAL entry.
        if ( !sel_lines.toString( 1, i, 2 ).equalsIgnoreCase( "SLAVE" ) &&
             !sel_lines.toString( 1, i, 2 ).equals( "LOCAL" ) )
        {
          // A "Print To PDF" line is not listed; it only sets userPDFEnabled, which nothing in
          // this class resets.
          if (sel_lines.get(1, i, 1).toString().equalsIgnoreCase("Print To PDF"))
          {
           userPDFEnabled = true;
          }
          else
          {
            String line = "";
            // Without forms each line gets an "LP" prefix, so name P1 and second part Q give "LPP1
            // - Q", or "P1 - Q" in forms mode.
            if(!EclipseForms.isEclipseFormsEnabled())
              line = "LP";
            line += sel_lines.get(1,i,1).toString() +
                    " - " +
                    sel_lines.get(1,i,2).toString();
            // A duplicate display line is skipped together with its ID, keeping both lists
            // aligned; a negative result means not yet present.
            if (printers.locate(line, 1, 1) < 0)
            {
              printers.set(1, -1, line);
              printerIDs.set(1, -1, ptrIDs.get(1, i));
            }
          }
        }
        else
        {
          slave_ok = true;
          slavePtrID = ptrIDs.get(1,i);
        }
      }
      // LOCAL is appended last, after the real printers.
      if (slave_ok)
      {
        printers.set( 1, -1, "LOCAL" );
        printerIDs.set( 1, -1, slavePtrID );
      }
      if(EclipseForms.isEclipseFormsEnabled())
      {
        // Forms mode validates against IDs with display lines, and the first entry is preselected
        // unless Print To PDF is offered.
        printer_validation.setDataList(printerIDs, printers);

        if (!userPDFEnabled)
        {
          String initPrinterDisplay = printers.get(1, 1).toString();
          String initPrinterID = printerIDs.get(1, 1).toString();
          printer_field.setDisplayString(Tools.trim(Tools.field(initPrinterDisplay, Character.valueOf(
            '-'), 1)));
          printer_field.setID(Tools.field(initPrinterID, ".", 1));
          tray_field.setDisplayString(Tools.trim(Tools.field(initPrinterDisplay, Character.valueOf('-'), 2)));
          tray_field.setID(Tools.field(initPrinterID, ".", 2));
        }
      }
      else
      {
        // Without forms the display lines serve as both values and labels, and the first one is
        // selected.
        printer_validation.setDataList(printers, printers);
        printer_field.setValue(printers.get(1, 1));
      }

      // show a placeholder entry when no printers are available
      if ("".equals(printerIDs.toString()))
      {
        // The placeholder exists only in the validation list; printerIDs stays empty, so Print is
        // still refused.
        EDynArray list = new EDynArray("None Configured");
        printer_validation.setDataList(list, list);
      }


 	  }
    catch( Exception e )
    {
      // A failed lookup closes the dialog, unlike a failed page count, which leaves it open.
      String msg = "Error encountered while calling UT.GET.PTRS";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
      closeWindow();
      return;
    }
  }

/*
* Same as calculatePages below, for a change that did not come from
* the line spacing field.
*/
  public void calculatePages(String old_length, boolean from_width, boolean from_orien)
  {
    // Passes false for the line-spacing flag, so the mode is PAGE.COUNT or PAGE.COUNT.FS.
    calculatePages(old_length, from_width, from_orien, false);
  }

/**
 * Call calculate pages logic
 * @param old_length old page length (used to figure out if change happened).
 * @param from_width came from the width field update?
 * @param from_orien came from the orientation (portrait/landscape) field update?
 * @param fromLineSpace came from the line spacing field update?
 */
  public void calculatePages(String old_length, boolean from_width, boolean from_orien, boolean fromLineSpace)
  {
    try
    {
      // Request record: fields 1 to 11 and 17 are sent and fields 12 to 16 stay empty; the same
      // array is reused for the reply.
      EDynArray data = new EDynArray();
      data.set( 1, doc_id );                         // Document ID
      data.set( 2, printer_field.getID() );          // Printer Name
      data.set( 3, header_lines );                 // Header Lines
      data.set( 4, orientation_field.getID() );      // Orientation
      data.set( 5, total_pages_field.getID() );      // Total Pages
      data.set( 6, end_page_field.getID() );         // End Page
      data.set( 7, page_width_field.getID() );       // Page Width
      data.set( 8, page_length_field.getID() );      // Page Length
      data.set( 9, old_length );                     // Old Page Length
      data.set( 10, from_width ? "1" : "" );         // Came from width change?
      data.set( 11, from_orien ? "1" : "" );         // Came from orientation change?
      data.set( 17, lineSpacingField.getID() );      // Line Spacing
      EclipseSubroutine subr = new EclipseSubroutine( "JAVA.PRINT.OPTIONS", 4 );
      subr.setArg( 0, doc_id );
      // An override length wins over a line spacing change, so both together still give
      // PAGE.COUNT.FS.
      if (ovrdPageLength > 0)
      {
        subr.setArg(1, "PAGE.COUNT.FS");
      }
      else
      if (fromLineSpace)
        subr.setArg(1, "PAGE.COUNT.LS");
      else
        subr.setArg( 1, "PAGE.COUNT" );
      subr.setArg( 2, data );
	    subr.call();
      String error_message = subr.getArg(3);
      if ( !error_message.equals( "" ) )
      {
        EclipseOptionPane.showErrorMessage("calculatePages",this, error_message);
        return;
      }
      // Reply fields 1 to 5 are total pages, end page, length, width and orientation.
      data.setValue( subr.getArg( 2 ) );
      total_pages_field.setValue( data.toString( 1 ) );
      end_page_field.setValue( data.toString( 2 ) );
      page_length_field.setValue( data.toString( 3 ) );
      page_width_field.setValue( data.toString( 4 ) );
      // Only an orientation starting with "P" or "L" updates the field; any other value leaves it
      // unchanged.
      String orientation = data.toString(5);
      if(orientation != null)
      {
        if(orientation.startsWith("P"))
          orientation_field.setValue("Portrait");
        else if(orientation.startsWith("L"))
          orientation_field.setValue("Landscape");
      }

   	}
	  catch( Exception e )
    {
      // Errors here are logged and shown, but the dialog stays open with its previous values.
      String msg = "Error encountered while calling JAVA.PRINT.OPTIONS in calculatePages";
      String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
      LOGGER.error(msg, e, addlInfo);
    }
  }



/**
 * Initialize the print provider dialog.
 **/
  public void initContent()
  {
    // Cached once here and used by getData; the other methods query EclipseForms each time.
    use_eclipse_forms = EclipseForms.isEclipseFormsEnabled();

  	// Builds one list holding the two orientation choices as separate values, split by that
  	// separator character.
  	Validation o_val = new DataValidation( new EDynArray( "Portrait" + (char) 253 + "Landscape" ) );

  	// The printer and location lists start empty and are filled by setPrinterValidation and
  	// getData.
  	printer_validation = new DataValidation( "" );
  	printer_field = new InputField( "printer_field", printer_validation, -1, true );
  	location_validation = new DataValidation( "" );
  	location_field = new InputField( "location_field", location_validation, -1, false );
  	total_pages_field = new NumberInput( "total_pages_field" );
   	start_page_field = new NumberInput( "start_page_field" );
  	end_page_field = new NumberInput( "end_page_field" );
  	copies_field = new NumberInput( "copies_field" );
  	page_width_field = new NumberInput( "page_width_field" );
  	page_length_field = new NumberInput( "page_length_field" );
  	form_field = new InputField( "form_field", null, -1, false );
 	  orientation_field = new InputField( "orientation_field", o_val, -1, false );
  	tray_field = new NumberInput( "tray_field" );

  	duplex_box = new EclipseCheckBox( "duplex_box", "Duplexing" );
 	  purge_box =  new EclipseCheckBox( "purge_box", "Purge After Print" );
    suppress_ff_box =  new EclipseCheckBox( "suppess_ff_box", "Suppress FormFeed" );

    lineSpacingField = new NumberInput("spacing_field");

	 	// Only these eight fields notify inputValueChanged; copies, tray, form and the check boxes
	 	// are read only through the getters.
	 	printer_field.addInputChangeListener(this);
 		page_length_field.addInputChangeListener(this);
 		page_width_field.addInputChangeListener(this);
 		orientation_field.addInputChangeListener(this);
 		start_page_field.addInputChangeListener(this);
		end_page_field.addInputChangeListener(this);
    location_field.addInputChangeListener(this);
    lineSpacingField.addInputChangeListener(this);

    printer_field.setPreferredWidth( 30 );
    location_field.setPreferredWidth( 20 );
    total_pages_field.setPreferredWidth( 5 );
    tray_field.setPreferredWidth( 6 );
    // Line spacing is a whole number of at least 1 with one integer place.
    lineSpacingField.setIntegerPlaces( 1 );
    lineSpacingField.setMinimumRange(1.0);

    // Total pages is computed, never typed; forms mode locks the length and allows spacing,
    // otherwise spacing stays at 1 and the length is editable.
    total_pages_field.setEditable( false );
    if (use_eclipse_forms)
      page_length_field.setEnabled( false );
    else
      lineSpacingField.setEditable( false );

    // Panels are built after the fields because they add them.
    JPanel top_panel = createTopPanel();
    JPanel middle_panel = createMiddlePanel();
    JPanel button_panel = createButtonPanel();

    JPanel center_panel = new JPanel( new BorderLayout() );
    center_panel.add( top_panel, "North" );
    center_panel.add( middle_panel, "Center" );

    setLayout( new BorderLayout() );
    add( center_panel, "North" );
    add( button_panel, "South" );
  }

/**
 * Creates the top panel
 * @return top panel
 **/
  private JPanel createTopPanel()
  {
    InputPanel panel = new InputPanel();
    panel.add( "Location", location_field );
    panel.add( "Printer", printer_field );
    panel.setBorder( BorderFactory.createTitledBorder( "" ) );
    return panel;
  }

/**
 * Creates the middle panel
 * @return middle panel
 **/
  private JPanel createMiddlePanel()
  {
    InputPanel left_panel = new InputPanel();

    left_panel.add( "Total Pages", total_pages_field );
    left_panel.add( "Start Page", start_page_field );
    left_panel.add( "End Page", end_page_field );
    left_panel.add( "Copies", copies_field );
    left_panel.add( "Tray / Path", tray_field );

    InputPanel right_panel = new InputPanel();
    right_panel.add( "Form", form_field );
    right_panel.add( "Orientation", orientation_field );
    right_panel.add( "Page Width", page_width_field );
    right_panel.add( "Page Length", page_length_field );
    right_panel.add("Line Spacing", lineSpacingField);

    JPanel cbPanel = new JPanel(new FlowLayout());
    cbPanel.add( duplex_box );
    cbPanel.add( purge_box );
    cbPanel.add( suppress_ff_box );

    JPanel panel = new JPanel( new BorderLayout() );
    panel.add( left_panel, BorderLayout.WEST );
    panel.add( right_panel, BorderLayout.CENTER );
    // The check box row sits below both field columns.
    panel.add(cbPanel, BorderLayout.AFTER_LAST_LINE);
    panel.setBorder( BorderFactory.createTitledBorder( "" ) );

    return panel;
  }

/**
 * Creates the buttons
 * @return button panel
 **/
  private JPanel createButtonPanel()
  {
    JPanel panel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );

    // Print and Cancel are always shown; the others depend on authorization, the FTP add-on and
    // forms mode.
    panel.add( createButton( PRINT_OPTION, 'P' ) );

    // Fax needs a FAX.ALLOWED level above 2.
    if( Authorization.getLevel("FAX.ALLOWED") > 2 )
      panel.add( createButton( FAX_OPTION, 'F' ) );

    if ( Authorization.checkKey("EMAIL.SEND") )
      panel.add( createButton( EMAIL_OPTION, 'E' ) );

    if (hasFTP() && Authorization.checkKey("DOWN.LOAD"))
    {
      panel.add(createButton(FTP_OPTION, 'T'));
    }

    if ( EclipseForms.isEclipseFormsEnabled() )
    {
      // This label is also the command tested in actionPerformed.
      panel.add( createButton( "Print To PDF", 'D' ) );
    }

    panel.add( createButton( CANCEL_OPTION, 'C' ) );

    return panel;
  }

/**
 * Creates a button for the print options window.
 **/
  protected EButton createButton( String name, char mnemonic )
  {
    // The name serves as both label and action command, which actionPerformed relies on.
    EButton button = new EButton("", name);
    button.setActionCommand(name);
    button.setMnemonic(mnemonic);
    button.addActionListener( this );
    return button;
  }

/**
 * Returns the printer ID
 * @return printer ID
 */
  public String getPrinter() { return printer_field.getID(); }

  /**
   * In forms mode this is the part of the printer entry ID after ".".
   */
  public String getTray() { return tray_field.getID(); }

/**
 * Returns the printer location
 * @return printer location
 */
  public String getPrinterLocation() { return location_field.getID(); }

/**
 * Returns the starting page number
 * @return the starting page number
 */
  public int getStartPage() { return ( int ) start_page_field.getLongValue(); }

/**
 * Returns the ending page number
 * @return the ending page number
 */
  public int getEndPage() { return ( int ) end_page_field.getLongValue(); }

/**
 * Returns the total number of pages
 * @return total number of pages
 */
  public int getTotalPages() { return ( int ) total_pages_field.getLongValue(); }

/**
 * Returns the number of copies
 * @return number of copies
 */
  public int getCopies() { return ( int ) copies_field.getLongValue(); }

/**
 * Returns the page width
 * @return the page width
 */
	public int getPageWidth() { return ( int ) page_width_field.getLongValue(); }

/**
 * Returns the page length
 * @return the page length
 */
	public int getPageLength() { return ( int ) page_length_field.getLongValue(); }

/**
 * Returns the form
 * @return the form
 */
  public String getForm() { return form_field.getID(); }

/**
 * Returns the orientation
 * @return the orientation
 */
  public String getOrientation() { return orientation_field.getID(); }

/**
 * Returns the duplexing
 * @return the duplexing
 */
  public String getDuplex() { return duplex_box.isSelected() ? "1" : ""; }

/**
 * Returns whether to purge the report
 * @return the purge flag
 */
  public String getPurgeReport() { return purge_box.isSelected() ? "1" : "0"; }

/**
 * Returns the fax's data
 * @return the fax's data
 */
  public EDynArray getFaxData() { return fax_data; }

/**
 * Returns whether to suppress the page feed character.
 * @return the suppressFF flag
 */
  public String getSuppressFF() { return suppress_ff_box.isSelected() ? "1" : "0"; }

/**
 * Returns the line spacing as an int.
 * @return the line spacing
 */
  public int getLineSpacing()
  {
    // Read as a long and narrowed to int; initContent sets a minimum of 1.
    int space = (int)lineSpacingField.getLongValue();
    return space;
  }

/**
 * Determines whether FTP support is available
 * @return the available/not-available flag
 */
  private boolean hasFTP()
  {
    // The FTP constant identifies the add-on that must be enabled.
    return AddOnProducts.isAddOnEnabled(FTP);
  }

  //**********************
  // INSTANCE VARS
  //**********************

  protected EDynArray printers = new EDynArray();
  /**
   * Kept aligned with printers by setPrinterValidation; pickPrinterForLocation relies on the
   * shared positions.
   */
  protected EDynArray printerIDs = new EDynArray();
  protected boolean use_eclipse_forms;//Will be initialized in initContent.
  /**
   * Set by setPrinterValidation when a Print To PDF line appears; it stops getData and
   * setPrinterValidation from preselecting a printer.
   */
  protected boolean userPDFEnabled = false;


  protected InputField printer_field;
  protected DataValidation printer_validation;

  protected InputField location_field;
  protected DataValidation location_validation;

  protected NumberInput total_pages_field;
  protected NumberInput start_page_field;
  protected NumberInput end_page_field;
  protected NumberInput copies_field;
  protected NumberInput page_width_field;
  protected NumberInput page_length_field;
  protected InputField form_field;
  protected InputField orientation_field;
  protected NumberInput tray_field;

  protected EclipseCheckBox duplex_box;
  protected EclipseCheckBox purge_box;
  protected EclipseCheckBox suppress_ff_box;

  protected EButton fax_button;
  protected EButton email_button;
  protected EButton ftpButton;
  protected EButton pdfButton;

  /**
   * Key for every record read, record write and subroutine call in this dialog.
   */
  protected String doc_id;
  /**
   * Loaded from field 13 in getData and sent back as field 3 by calculatePages.
   */
  protected String header_lines;
  protected String return_value;

  protected NumberInput lineSpacingField;

  /**
   * Zero means no override; positive values switch the subroutine modes to their FS variants and
   * are written into the record when emailing.
   */
  private int ovrdPageLength = 0;
  /**
   * Loaded by getData, replaced after a confirmed fax, and reset when the printer changes.
   */
  protected EDynArray fax_data;

  //dialog return vals
  public final static String CANCEL_OPTION = "Cancel";
  /**
   * These strings are also the button labels and action commands.
   */
  public final static String PRINT_OPTION = "Print";
  public final static String EMAIL_OPTION = "Email";
  public final static String FAX_OPTION = "Fax";
  public final static String FTP_OPTION = "FTP";
  public final static String PDF_OPTION = "PDF";

  /**
   * Add-on number checked by hasFTP.
   */
  private static final int FTP = 62;

  /** Name of this class. */
  private static final String CLASS_NAME = ReportPrintDialog.class.getName();

  /** Logger for this class. */
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
