/*
 * Collects a host print subroutine name and its string arguments, calls it through the fixed
 * wrapper JAVA.PRINT.CALL, and sends each document id it returns to its own ReportPrintJob.
 * Setters store the print options, and call() copies them unchanged onto every job. Options left
 * unset keep the defaults from the constructor or field initialisers.
 */
package com.obnedor;

import com.obnedor.reports.ReportPrintJob;

// Calls a host print subroutine and prints the documents it produces

public class PrintSubroutine {
	public PrintSubroutine(ContentPane parent, String subr, int args) {
		this(parent,subr,args,-1);
	}
	
	/**
	 * The argument count is fixed here, and every slot starts as an empty string. A session of -1
	 * comes from the shorter constructor.
	 */
	public PrintSubroutine(ContentPane parent, String subr, int args, int session) {
		subroutine = subr;
		arguments = new String[args];
		this.parent = parent;
		session_id = session;
		location = "";
		form_override = "";
		copies = -1;
		page_length = 0;
		block_on_print = false;
		for (int j=0; j<args; j++) {
			arguments[j] = "";}
	}
	
	public void call() throws SessionException {
		// Slot 2 holds the argument count, slot 3 the subroutine name, and caller argument j goes
		// in slot j+4. After the call, slot 0 returns the document ids and slot 1 the form.
		EclipseSubroutine subr = new EclipseSubroutine("JAVA.PRINT.CALL", 44, session_id);
		subr.setArg(2, arguments.length);
		subr.setArg(3, subroutine);
		for (int j=0; j<arguments.length; j++)
			subr.setArg(j+4, arguments[j]);
		subr.call();
		EDynArray docs_ids = new EDynArray(subr.getArg(0));
		String form = subr.getArg(1);
		// Only the first id is checked for the "DOC#" prefix. A reply without it throws before
		// anything prints.
		String doc_id = docs_ids.get(1,1).toString();
		if (!doc_id.startsWith("DOC#"))
			throw new IllegalArgumentException("Cannot print doc id \"" + doc_id + "\"");
		// A non-empty setForm value takes precedence. Otherwise the returned form loses its
		// "FORM#" prefix, so "FORM#A4" becomes "A4", and any other reply gives an empty form.
		if (!form_override.equals(""))
			form = form_override;
		else if (form.startsWith("FORM#"))
			form = form.substring(5);
		else
			form = "";
		int numDOCs = Tools.dcount(docs_ids.get(1) , '\u00fd');
		for (int doc=1;doc<=numDOCs;doc++) {
			// The first four characters are dropped, so "DOC#123" is printed as document "123".
			doc_id = docs_ids.get(1, doc).toString().substring(4);
			ReportPrintJob print_job = new ReportPrintJob(doc_id);
			print_job.setOrientation(orientation);
			print_job.setForm(form);
			print_job.setPrinterLocation(location);
			print_job.setPrinterID(printer_id);
			print_job.setCopies(copies);
			print_job.setPageLength(page_length);
			print_job.setSuppressFF(suppress_ff);
			print_job.setDeleteDocument(delete_document);
			print_job.setBlockOnPrint(block_on_print);
			print_job.setPageWidth(page_width);
			print_job.setLineSpacing(lineSpacing);
			// The start and end pages are passed on only when they are positive. An unset value
			// stays at 0 and leaves the job's own range in place.
			if (start_page > 0)
				print_job.setStartPage(start_page);
			if (end_page > 0)
				print_job.setEndPage(end_page);
			print_job.print(parent);
		}
	}
	
	public void setStartPage(int start_page) {
		this.start_page = start_page;
	}
	
	public void setEndPage(int end_page) {
		this.end_page = end_page;
	}
	
	public void setLocation(String value) {
		location = value;
	}
	
	public void setForm(String value) {
		form_override = value;
	}
	
	public void setCopies(int value) {
		copies = value;
	}
	
	public void setPageLength(int value) {
		page_length = value;
	}
	
	public void setPageWidth(int value) {
		page_width = value;
	}
	
	public void setBlockOnPrint(boolean value) {
		block_on_print = value;
	}
	
	public void setSuppressFormFeed(String value) {
		suppress_ff = value;
	}
	
	public void setDeleteDocument(String value) {
		delete_document = value;
	}
	
	public void setOrientation(String value) {
		orientation = value;
	}
	
	public void setPrinterID(String value) {
		printer_id = value;
	}
	public void setLineSpacing(int ls) {
		lineSpacing = ls;
	}
	
	public void setArg(int arg, boolean value) {
		setArg(arg,value?"1":"0");
	}
	
	public void setArg(int arg, int value) {
		setArg(arg,String.valueOf(value));
	}
	
	public void setArg(int arg, long value) {
		setArg(arg,String.valueOf(value));
	}
	
	public void setArg(int arg, double value) {
		setArg(arg,String.valueOf(value));
	}
	
	/**
	 * The index must lie within the count given at construction, or an IllegalArgumentException is
	 * thrown. The value is stored as its toString, and booleans become "1" or "0".
	 */
	public void setArg(int arg, Object value) {
		if (arg < 0 || arg >= arguments.length)
			throw new IllegalArgumentException(arg + " is an illegal argument index.");
		arguments[arg] = value.toString();
	}
	
	public String getArg(int arg) {
		if (arg < 0 || arg >= arguments.length)
			throw new IllegalArgumentException(arg + " is an illegal argument index.");
		return arguments[arg];
	}
	
	protected String subroutine;
	protected String[] arguments;
	protected int session_id;
	protected ContentPane parent;
	protected String location;
	protected String form_override;
	protected int copies;
	protected int page_length;
	protected int lineSpacing = 1;
	protected boolean block_on_print;
	protected int start_page, end_page, page_width;
	protected String suppress_ff="", delete_document="", orientation="", printer_id="";
}
