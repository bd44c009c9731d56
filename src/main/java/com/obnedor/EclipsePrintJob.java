package com.obnedor;

import com.obnedor.util.TimeZoneUtil;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Holds the header, footer and data, plus the page buffer built on the first page render; reuse
 * for a second document would print the old buffer.
 */
public class EclipsePrintJob implements Printable {
    /**
     * @param shrink_to_fit_chars this allows the user to specify how many characters
     *                            wide they want the edynarray data to fit.  If this
     *                            value is set to a valid number, then this print job
     *                            will always attempt to decrease the font size until either:
     *                            - <shrink_to_fit_chars> will fit in the printable area
     *                            - the font size reaches zero
     *                            This value is optional and can be defaulted to -1.
     */
    public EclipsePrintJob () {
        // -1 turns off shrink-to-fit, so the font stays at size 10.
        this (-1);
    }

    public EclipsePrintJob (int shrink_to_fit_chars) {
        fit_count = shrink_to_fit_chars;
        print_job = PrinterJob.getPrinterJob ();
    }

    /*****************************************************************
     * PAGE FORMAT METHODS                                           *
     *                                                               *
     * This section of the source deals with the page format set by  *
     * page dialog.							                         *
     *****************************************************************/
    public static PageFormat showPageDialog (PageFormat page_format) {
        PrinterJob print_job = PrinterJob.getPrinterJob ();

        if (page_format == null) {
            page_format = print_job.defaultPage ();
        }

        return (print_job.pageDialog (page_format));
    }

    /*****************************************************************
     * COPIES METHODS                                                *
     *                                                               *
     * This section of the source deals with the number of copies to *
     * print.							                             *
     *****************************************************************/
    public int getCopies () {
        return (print_job.getCopies ());
    }

    public void setCopies (int value) {
        print_job.setCopies (value);
    }

    /*****************************************************************
     * PRINT                                                         *
     *                                                               *
     *                                                               *
     *****************************************************************/
    public boolean print (EDynArray data) {
        return (print (data, null, null, null));
    }

    public boolean print (EDynArray data, PageFormat page_format) {
        return (print (data, null, null, page_format));
    }

    public boolean print (EDynArray data, EDynArray header) {
        return (print (data, header, null, null));
    }

    public boolean print (EDynArray data, EDynArray header, EDynArray footer) {
        return (print (data, header, footer, null));
    }

    /**
     * print - passes the data to be printed  to the print job.  This
     * method will display the print dialog box.
     *
     * @param data An EDynArray representing the data to be printed.
     *
     * @return A boolean representing the false if the user canceled
     * the print job from the dialog.  True otherwise.
     */
    public boolean print (EDynArray data, EDynArray header, EDynArray footer, PageFormat page_format) {
        this.data = data;
        this.header = header;
        this.footer = footer;

        // The dialog runs before the printable is set, and a cancel still skips printing. Print
        // errors are logged, not returned, so the result only shows a cancel.
        boolean result = print_job.printDialog ();

        if (page_format == null) {
            page_format = print_job.defaultPage ();
        }

        print_job.setPrintable (this, page_format);

        if (result) {
            try {
                print_job.print ();
            } catch (Exception e) {
                LOGGER.error ("Failed to print the job.", e);
            }
        }

        return (result);
    }

    /**
     * print - this method prints the data to the graphic context object
     * passed as an argument.  This method will print each page of the
     * data passed to the EclipsePrintJob constructor.
     *
     * @param graphics A java.awt.Graphics object to which to print the data.
     *
     * @param page_format A java.awt.print.PageFormat object representing
     * the page format of the data
     *
     * @param page_index An int representing the page of which to print.
     * The first page of which is 0.
     */
    @Override
    public int print (Graphics graphics, PageFormat page_format, int page_index) {
        num_times++;

        // The font is set before the buffer is built so that wrap widths are measured with the
        // font actually drawn.
        graphics.setFont (buildFont (graphics, page_format));

        // The buffer is built once and reused for every page; the printer calls this method
        // repeatedly and may request the same page more than once.
        if (buffer == null) {
            buffer = getBuffer (graphics, page_format);
        }

        //The pageIndex is 0 based whereas JAVA buffer is 1 based.
        if (page_index >= buffer.dcount ()) {
            return (Printable.NO_SUCH_PAGE);
        } else {
            //Shift the origin for the buffer.
            ((Graphics2D) graphics).translate (page_format.getImageableX (), page_format.getImageableY ());

            int line_ct = buffer.dcount (page_index + 1);
            int font_height = graphics.getFontMetrics ().getHeight ();
            int page_width = (int) page_format.getImageableWidth ();
            // Lines use the font's full height, so the footer stays at the same bottom rows
            // whatever the body length.
            int lines_per_pg = (int) page_format.getImageableHeight () / font_height;
            int line = 1;
            int i;

            if (header != null) {
                EDynArray temp = convHdrFtrTags (header, page_index + 1);
                int hdr_lines = temp.dcount ();

                for (i = 1; i <= hdr_lines; i++) {
                    printLine (graphics, line++, temp.get (i).toString (), page_width, font_height);
                }
            }

            /*
             * This will print all the contents of the actual printout
             */
            for (i = 1; i <= line_ct; i++) {
                //The pageIndex is 0 based whereas JAVA buffer is 1 based.
                printLine (graphics, line++, buffer.get (page_index + 1, i).toString (), page_width, font_height);
            }

            if (footer != null) {
                EDynArray temp = convHdrFtrTags (footer, page_index + 1);
                int ftr_lines = temp.dcount ();
                // Puts the last footer line on the last printable line; for example 60 lines per
                // page and 2 footer lines start the footer at line 59.
                line = lines_per_pg - (ftr_lines - 1);

                for (i = 1; i <= ftr_lines; i++) {
                    printLine (graphics, line++, temp.get (i).toString (), page_width, font_height);
                }
            }

            return (Printable.PAGE_EXISTS);
        }
    }

    /**
     * printLine - this method will print out a single line of text onto the
     * Graphics object provided
     *
     * @param graphics The java.awt.Graphics object to print onto
     * @param line The line number to print the text on.
     * @param text The text to print
     * @param page_width The width of the page to print
     * @param font_height The height of the font.
     *
     */
    protected void printLine (Graphics graphics, int line, String text, int page_width, int font_height) {
        // Text is drawn with its baseline at line * height, so line 1 ends one font height below
        // the top.
        int y = font_height * line;

        if (text.equals (LINE)) {
            graphics.drawLine (0, y, page_width, y);
        } else if (text.equals (BOX)) {
            // The box is 6 units tall, centred on the baseline.
            graphics.drawRect (0, y - 3, page_width, 6);
        } else {
            graphics.drawString (text, 0, y);
        }
    }

    /**
     * Handles replacing the tags in the header and footer.
     */
    protected EDynArray convHdrFtrTags (EDynArray src, int page_no) {
        EDynArray temp = new EDynArray (src);

        //This handles replaces the page counters in the header/footer.
        temp.change ("#PAGE#", "" + page_no);

        //This handles replacing the Eclipse style counter "^####"
        StringBuffer sb = new StringBuffer (temp.toString ());
        int idx = sb.toString ().indexOf ("^#");

        if (idx != -1) {
            int end = sb.length ();

            // Finds where the run of '#' after the caret ends; "^###" becomes the page number
            // padded to 4 characters, with the caret counting as one.
            for (int i = idx + 1; i < end; i++) {
                if (sb.charAt (i) != '#') {
                    end = i;
                }
            }

            String pg_str = Integer.toString (page_no);
            pg_str = Tools.padRight (pg_str, ' ', end - idx);
            sb.replace (idx, end, pg_str);
            temp.setValue (sb.toString ());
        }

        return (temp);
    }

    /**
     * getBuffer - parses the data given to print and parses it to
     * fit on the page.
     *
     * @param graphics java.awt.Graphics object to which to print the data.
     *
     * @param page_format - java.awt.print.PageFormat object representing
     * the page format of the data
     *
     * @return EdynArray with the data boken up into pages and lines.
     */
    protected EDynArray getBuffer (Graphics graphics, PageFormat page_format) {
        FontMetrics metrics = graphics.getFontMetrics (graphics.getFont ());
        int page_width = (int) page_format.getImageableWidth ();
        int page_height = (int) page_format.getImageableHeight ();
        int lines_per_page = page_height / metrics.getHeight ();
        int header_lines = (header == null ? 0 : header.dcount ());
        int footer_lines = (footer == null ? 0 : footer.dcount ());
        // Header and footer rows are taken out of each page, so the data never runs into them.
        int effective_lines = lines_per_page - header_lines - footer_lines;
        int line_width = 0;
        String word, old_line;
        EDynArray result = new EDynArray ();
        StringBuffer new_line;
        StringTokenizer tokenizer;
        int page = 1, line = 1;

        int ct = data.dcount ();

        for (int i = 1; i <= ct; i++) {
            try {
                old_line = data.get (i).toString ();
                new_line = new StringBuffer ();
                // Delimiters are returned as tokens so that spaces and punctuation are kept in the
                // output and form the break points; "\f" forces a new page.
                tokenizer = new StringTokenizer (old_line, " ,();-\f", true);
                line_width = 0;

                while (tokenizer.hasMoreTokens ()) {
                    try {
                        word = tokenizer.nextToken ();

                        if (word.equals ("\f")) {
                            result.set (page++, line, new_line.toString ());
                            line = 1;
                            new_line.delete (0, new_line.length ());
                            line_width = 0;
                        } else {
                            line_width += metrics.stringWidth (word);

                            if (line_width > page_width) {
                                // A single token wider than the page still goes on a line of its
                                // own, and then overflows.
                                result.set (page, line++, new_line.toString ());
                                line_width = metrics.stringWidth (word);
                                new_line.delete (0, new_line.length ());

                                if (line > effective_lines) {
                                    page++;
                                    line = 1;
                                }
                            }

                            new_line.append (word);
                        }
                    } catch (Throwable t) {
                        LOGGER.error ("Failed to print the page.", t);
                    }
                }

                result.set (page, line++, new_line.toString ());

                if (line > effective_lines) {
                    page++;
                    line = 1;
                }
            } catch (Throwable t) {
                LOGGER.error ("Failed to print the document.", t);
            }
        }

        // Date and time are filled in once into the shared header and footer, so every page shows
        // the same stamp.
        if (header != null || footer != null) {
            SimpleDateFormat time_format = new SimpleDateFormat ("h:mma");
            time_format.setTimeZone (TimeZoneUtil.getUsersDefaultTimeZone ());
            String time = time_format.format (new Date ());
            String date = ToolsDateTime.convertEclipseDate (ToolsDateTime.convertDateJavaToEclipse (new Date ()));

            if (header != null) {
                header.change ("#DATE#", date);
                header.change ("#TIME#", time);
            }

            if (footer != null) {
                footer.change ("#DATE#", date);
                footer.change ("#TIME#", time);
            }
        }

        // Clearing data means a later page call cannot rebuild the buffer from it.
        data = null;
        return (result);
    }

    /**
     * Builds a font to just fit the number of characters in the string.
     */
    protected Font buildFont (Graphics g, PageFormat fmt) {
        Font result = EclipseFontManager.getEclipseMonoSpacedFont (Font.PLAIN, 10);

        if (fit_count > 0) {
            int size = 10;
            boolean fit = false;
            int page_width = (int) fmt.getImageableWidth ();

            // Shrinks one point at a time from 10. If even size 1 is too wide, size 0 is tried
            // last and the loop ends without a fit.
            while (size > 0 && !fit) {
                result = EclipseFontManager.getEclipseMonoSpacedFont (Font.PLAIN, size);

                FontMetrics fm = g.getFontMetrics (result);
                // Using the width of 'x' assumes every character is the same width, which holds
                // for the monospaced font.
                int width = fm.charWidth ('x') * fit_count;

                if (width <= page_width) {
                    fit = true;
                } else {
                    size--;
                }
            }
        }

        return (result);
    }

    /*****************************************************************
     * CONSTANTS                                                     *
     *                                                               *
     * These strings are used to differentiate between a horizontal  *
     * line and a box.						 *
     *****************************************************************/
    public static final String LINE = "ü";
    public static final String BOX = "û";
    public static final String PAGE_BREAK = "\f";

    protected PrinterJob print_job = null;
    protected EDynArray buffer = null;
    protected EDynArray data = null;
    protected EDynArray header = null;
    protected EDynArray footer = null;
    protected int fit_count = -1;
    public static int num_times = 1;

    private static final Logger LOGGER = Logger.getLogger (EclipsePrintJob.class);
}
