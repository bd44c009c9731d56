/*
 * Static helpers for the receipt printer and cash drawer. Each public entry point that talks to
 * the server first checks isPOSEnabled. It then calls a server subroutine whose output becomes a
 * Vector of printer text lines. Those lines go to a PrintingProgress dialog, whose frameOpened
 * writes them to the LPT1 port through sendToPrinter and then closes the dialog. If that write
 * fails, an error is shown over the original parent.
 */
package com.obnedor.pos;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.client.ClientResources;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class POSTools
{
    private static final Logger LOGGER = Logger.getLogger(POSTools.class);

    private POSTools()
    {
    }

    public static void openCashDrawer(ContentPane parent)
    {
        if (!isPOSEnabled())
        {
            return;
        }

        // The authorization check comes after the enable check. An unauthorized user sees an error
        // anchored on parent, and nothing is sent to the printer.
        if (!Authorization.checkKey("POS.OPEN.DRAWER"))
        {
            EclipseOptionPane.showErrorMessage("not auth", parent,
                                                 "You are not authorized to open the Cash Drawer");
            return;
        }

        EclipseSubroutine sub = new EclipseSubroutine("JAVA.GET.OPEN.DRAWER.SEQ", 1);
        try
        {
            sub.call();
            Vector<String> v = new Vector<String>();
            // The drawer sequence is read back from argument slot 0 after the call. An empty
            // string leaves the vector empty, yet the dialog still opens LPT1 and writes nothing.
            String s = sub.getArg(0);
            if (!s.equals(""))
            {
                v.add(s);
            }
            PrintingProgress pp = new PrintingProgress("Opening CashDrawer", parent, v);
            pp.showDialog();
        }
        catch (Exception ex)
        {
            // Any exception is only logged, including one thrown while the dialog is shown. The
            // caller gets no signal of the failure.
            LOGGER.error("Failed to complete call to subroutine JAVA.GET.OPEN.DRAWER.SEQ.",
                         ex);
        }
    }

    public static boolean isPOSEnabled()
    {
        // Both tests must pass: the add-on must be enabled, and at least one of the flags at
        // positions (1,1) and (1,2) of the terminal field must be true.
        if (!AddOnProducts.isAddOnEnabled(33))
        {
            return false;
        }

        EDynArray pos_data = new EDynArray(TTYData.getField(12));
        if (!pos_data.toBoolean(1, 1) && !pos_data.toBoolean(1, 2))
        {
            return false;
        }

        return true;
    }

    public static void printSOESlip(ContentPane parent, String oid, int gen,
                                    EDynArray pay_info, boolean reprint)
    {
        if (!isPOSEnabled())
        {
            return;
        }

        boolean print_copy = false;
        String terminal_id = ClientResources.getTerminalID();

        EclipseSubroutine sub = new EclipseSubroutine("JAVA.SOE.PRINT.SLIP", 7, true);
        // The listener gathers the non-empty messages it receives, and these become the receipt
        // lines. Slots are filled by index, so the order of the setArg calls below does not
        // matter.
        POSToolsUvSubroutineListener listener = new POSToolsUvSubroutineListener();
        sub.setUvSubroutineListener(listener);
        sub.setArg(0, oid);
        sub.setArg(1, gen);
        sub.setArg(3, reprint);
        sub.setArg(2, pay_info);
        sub.setArg(5, terminal_id);
        sub.setArg(6, print_copy);
        try
        {
            sub.call();
            Vector v = listener.getVector();
            // When the subroutine produced no lines, no dialog is shown and nothing is printed.
            if (!v.isEmpty())
            {
                PrintingProgress pp = new PrintingProgress("Printing Receipt", parent, v);
                pp.showDialog();
            }
        }
        catch (Exception ex)
        {
            LOGGER.error("Failed to complete call to subroutine JAVA.SOE.PRINT.SLIP.", ex);
        }
    }

    /**
     * Writes each element's toString as default-encoded bytes to LPT1, in order. It returns false
     * if opening, writing or closing the port throws, and any lines already written stay printed.
     */
    public static boolean sendToPrinter(Vector data, ContentPane parent)
    {
        boolean ok = true;
        try
        {
            FileOutputStream out = new FileOutputStream("LPT1");
            for (int i = 0; i < data.size(); i++)
            {
                String s = data.get(i).toString();
                boolean do_it = true;
                // A tagged line is replaced by element 2 of the EDynArray built from it. That text
                // is written only if the user answers Yes; otherwise the line is skipped.
                if (s.startsWith("%PRINT.CUST.COPY%"))
                {
                    s = new EDynArray(s).toString(2);
                    // option type and answer codes are those of EclipseOptionPane
                    int opt = EclipseOptionPane.showConfirmDialog("confirm", parent,
                                                                  "Do you want to print a copy for the customer?",
                                                                  "Print Copy",
                                                                  EclipseOptionPane.YES_NO_OPTION);
                    do_it = (opt == EclipseOptionPane.YES_OPTION);
                }

                if (do_it)
                {
                    out.write(s.getBytes());
                }
            }
            out.flush();
            out.close();
        }
        catch (Exception ex)
        {
            LOGGER.error("Failed to send data to printer.", ex);
            ok = false;
        }
        return ok;
    }

    /**
     * Called by PrintingProgress.frameOpened with the dialog's parent, since the dialog itself is
     * about to close.
     */
    private static void showErrorMessage(ContentPane parent)
    {
        EclipseOptionPane.showErrorMessage("error connecting", parent,
                                             "There was an error connecting to the Receipt Printer.\n" +
                                             "There Receipt Printer must be connected to this machine via LPT1 port\n" +
                                             "for the receipt to be printed");
    }

    /**
     * A modal dialog that does the printing itself. The work happens in frameOpened, so
     * initContent only builds the display.
     */
    public static class PrintingProgress extends ContentPane
    {
        Vector print_data;
        ContentPane parent;

        public PrintingProgress(String title, ContentPane parent, Vector print_data)
        {
            super(title);
            this.print_data = print_data;
            this.parent = parent;
        }

        public void initContent()
        {
            JProgressBar bar = new JProgressBar();
            // The bar is fixed at 7 of 10 and never updated. It only shows that printing is under
            // way, not how far it has got.
            bar.setMaximum(10);
            bar.setValue(7);
            bar.setStringPainted(true);
            bar.setString(" Connecting to Receipt Printer via LPT1 port ... ");

            EButton cancel = new EButton("Cancel", "Cancel", 'C', this);
            JPanel p = new JPanel(new GridBagLayout());
            GridBagConstraints gc = Tools.createConstraints();
            gc.gridx = 0;
            gc.weightx = 1.0;
            gc.gridy = 0;
            p.add(bar, gc);
            gc.gridx++;
            gc.weightx = 0.0;
            p.add(cancel, gc);

            setLayout(new BorderLayout());
            add(p, BorderLayout.NORTH);
        }

        public void actionPerformed(ActionEvent e)
        {
            if (e.getActionCommand().equals("Cancel"))
            {
                closeWindow(false);
            }
        }

        /**
         * The print runs synchronously when the frame opens. The dialog closes itself afterwards
         * whether or not sendToPrinter succeeded.
         */
        public void frameOpened(EclipseFrameEvent e)
        {
            if (!POSTools.sendToPrinter(print_data, this))
            {
                POSTools.showErrorMessage(parent);
            }
            closeWindow(false);
        }

        public void showDialog()
        {
            EclipseWindowController.showDialog(parent, this, true);
        }
    }
}
