package com.obnedor.graphing;

import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.swing.JFrame;

/** <b>GraphPrintable</b> prints an image snapshot of a graph component
* scaled to the printable area of the page.
*/
public class GraphPrintable extends JFrame implements Printable
{
	/**
	 * A snapshot taken once at construction; later changes to the graph do not reach a print
	 * already started.
	 */
	private BufferedImage image;

	protected GraphPrintable( Component graph_container )
	{
		// BufferedImage rejects a zero width or height, so the component must already be laid out.
		image = new BufferedImage( graph_container.getWidth(),
								   graph_container.getHeight(),
								   BufferedImage.TYPE_INT_RGB );

		// Paint the component into the image to be printed
		Graphics g = image.getGraphics();
		graph_container.paint( g );
	}
	/** GraphPrintable implementation for printing graph data <br>
	* @param g Graphics context
	* @param format Page format object to use
	* @param index index of page to be printed
	* @see PrinterJob
	*/
	public int print( Graphics g, PageFormat format, int index )
	{
		// The graph always fits on one page, so only page 0 exists.
		if ( index >= 1 ) return( Printable.NO_SUCH_PAGE );

		Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint( RenderingHints.KEY_INTERPOLATION,
        					   RenderingHints.VALUE_INTERPOLATION_BICUBIC );

		int pWidth = 0, pHeight = 0;

		// Portrait fits by width and landscape by height, keeping the aspect ratio and never
		// enlarging past the image size. For example, with a 1000x500 image and 468 points of
		// imageable width, the result is 468x234.
		if ( format.getOrientation() == PageFormat.PORTRAIT )
		{
			pWidth = (int)Math.min( format.getImageableWidth(), image.getWidth() );
			pHeight = pWidth * image.getHeight() / image.getWidth();
		}
		else
		{
			pHeight = (int)Math.min( format.getImageableHeight(), image.getHeight() );
			pWidth = pHeight * image.getWidth() / image.getHeight();
		}

		g2d.drawImage( image, (int)format.getImageableX(), (int)format.getImageableY(),
					   pWidth, pHeight, null );

		// Disposing the print graphics is the last step; nothing draws on g after this.
		g2d.dispose();
		return( Printable.PAGE_EXISTS );
	}
	/** Print a <code>GraphContainer</code>.
	* @param graph_container <code>GraphContainer</code> instance.
	* @param orientation Page orientation.
	* @see GraphContainer
	*/
	public static void printGraphPane( final Component graph_container,
									   final int orientation )
	{
		// Printing runs off the calling thread, so the print dialog and the job do not block the
		// UI.
		ApplicationThreadPool.submit(new Runnable()
		{
			public void run()
			{
				printImpl( graph_container, orientation );
			}
		} );
	}
	private static void printImpl( Component graph_container,
											int orientation )
	{
		PrinterJob pj = PrinterJob.getPrinterJob();
		PageFormat format = pj.defaultPage();
		format.setOrientation( orientation );

		printImpl( graph_container, format );
	}
	/** Print a <code>GraphContainer</code>.
	* @param graph_container <code>GraphContainer</code> instance.
	* @param format Page format to be used
	* @see PageFormat
	*/
	public static void printGraphPane( final Component graph_container,
									   final PageFormat format )
	{
		ApplicationThreadPool.submit(new Runnable()
		{
			public void run()
			{
				printImpl( graph_container, format );        // do the printing
			}
		} );
	}
	private static void printImpl( Component graph_container,
								   PageFormat format )
	{
		GraphPrintable printable = new GraphPrintable( graph_container );
		PrinterJob pj = PrinterJob.getPrinterJob();

		pj.setPrintable( printable, format );

		// A cancelled print dialog ends the job without printing.
		if ( pj.printDialog() )
		{
			try
			{
				pj.print();
			}
			catch ( Exception ex )
			{
				LOGGER.error("Failed to print.",ex);
			}
		}
	}
	/** Put up a printer page format dialog which allows the user to set up the
	* desired page format for printing the graph.
	* @param format Default page format. Changes made by user will be reflected.
	* @see PrinterJob
	*/
	public static PageFormat pageDialog( PageFormat format )
	{
		return( PrinterJob.getPrinterJob().pageDialog( format ) );
	}

	/**
	 * @return the default page format in landscape orientation
	 */
	public static PageFormat getDefaultFormat()
	{
		// Landscape is used because the graph pane defaults to a wide 600x400 size.
		PageFormat format = PrinterJob.getPrinterJob().defaultPage();
		format.setOrientation( PageFormat.LANDSCAPE );
		return( format );
	}
	private static final Logger LOGGER = Logger.getLogger(GraphPrintable.class);
}
