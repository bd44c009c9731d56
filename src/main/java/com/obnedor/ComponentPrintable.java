package com.obnedor;

import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

/**
 * Prints a component whose drawing can be larger than one page by cutting it into a grid of
 * page-sized tiles. The constructor sets up the default page with the given orientation and a
 * printable area that starts half an inch from the paper's edge. startPrint reads the component's
 * print size, counts the tiles, queues them as one Book entry and prints once the user confirms
 * the dialog. The print callback then shifts the graphics so the tile for the requested page lands
 * in the printable area. print reads job_size, so startPrint must run first.
 */
public class ComponentPrintable implements Printable
{
	private PrinterJob printer_job;
	private PageFormat page_format;
	private EPrintable printable;
	private Dimension job_size;

   public ComponentPrintable(EPrintable object)
   { this(object, PageFormat.PORTRAIT);
   } //end constructor

	public ComponentPrintable(EPrintable object, int orientation)
   {
		printable = object;
		printer_job = PrinterJob.getPrinterJob();
	   page_format = printer_job.defaultPage();
		Paper paper = page_format.getPaper();
		double half_inch = 72*0.5;  // 72 points per inch
		// Puts the printable origin half an inch from the top and left and makes the printable
		// width and height one inch larger than the default.
		paper.setImageableArea(half_inch, half_inch,
			paper.getImageableWidth()+2*half_inch,
			paper.getImageableHeight()+2*half_inch);

		page_format.setOrientation(orientation);
		page_format.setPaper(paper);
	} //end constructor

	public void showPageDialog()
	{ page_format = printer_job.pageDialog(page_format);
   } //end pageDialog

	public void startPrint(ContentPane parent)
	{
		job_size = printable.getPrintDimension();
		int cols, rows, pages;
		// Tiles are counted in each direction and rounded up: a 1000-point-wide component on a
		// 468-point printable width needs 3 columns.
		cols = (int)Math.ceil(job_size.width/page_format.getImageableWidth());
		rows = (int)Math.ceil(job_size.height/page_format.getImageableHeight());
		pages = rows*cols;

		Book book = new Book();
		book.append(this, page_format, pages);
		printer_job.setPageable(book);

		// Now actually print the page...
		if(printer_job.printDialog())
      {
			try
         {	printer_job.print();
			} //end try
         catch(Exception e)
         {
            String msg = "Error encountered while attempting to print the document.";
            String addlInfo = ErrorLogDialog.showDialog(parent, msg, CLASS_NAME, e);
            LOGGER.error(msg, e, addlInfo);
         } //end catch
		} //end if
	} //end startPrint

	public int print(Graphics g, PageFormat page_format, int page_index)
	{
		Rectangle clip = g.getClipBounds();
		int cols = (int)Math.ceil((double)job_size.width/(double)clip.width);
		int rows = (int)Math.ceil((double)job_size.height/(double)clip.height);
		// Pages are numbered row by row: with 3 columns, page index 4 is column 1, row 1, so the
		// drawing shifts left by one clip width and up by one clip height.
		int col = page_index % cols;
		int row = (int)Math.floor((double)page_index/(double)cols);

		if ((row > rows) || (col > cols))
			return NO_SUCH_PAGE;

		int x = clip.x - col*clip.width;
		int y = clip.y - row*clip.height;

		// The shift is undone after drawing, so the Graphics is left as it came in.
		g.translate(x, y);
		printable.print(g);
		g.translate(-x, -y);

		return Printable.PAGE_EXISTS;
	} //end print

/**----------------------------------------------------------------------------
 *                                  Logger                                    *
 *----------------------------------------------------------------------------*/
   private static final String CLASS_NAME = ComponentPrintable.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);


} //end class ComponentPrintable
