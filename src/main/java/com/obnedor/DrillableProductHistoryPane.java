/*
 * Shows an HTML product history for the product in a table row and turns its links into
 * maintenance dialogs. displayRow hands the work to the application thread pool. doDisplayRow
 * reads the row's product ID, calls the JAVA.GET.PRD.HIST.LINES subroutine with fileID and
 * recordID, builds HTML, caches it per product, and then sets the editor text on the Swing thread.
 * hyperlinkUpdate routes a clicked link by its first character, so setFileID and setRecordID
 * should be called before rows are displayed.
 */
package com.obnedor;

import com.obnedor.maintenance.pricing.PriceMatrixMaintenance;
import com.obnedor.maintenance.pricing.SellMatrixMaintenance;
import com.obnedor.maintenance.product.ProductFamilyMaintenance;
import com.obnedor.table.EclipseTable;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class DrillableProductHistoryPane extends JPanel implements HyperlinkListener
{
    /**
     * Owner of any dialog opened from a link. Its background is read while the components are
     * built, so it must not be null.
     */
    public ContentPane parent;

    //----------------------------------
    //  CONSTRUCTORS
    //----------------------------------

    /**
     * Creates a new instance of DrillableProductHistoryPane
     */
    public DrillableProductHistoryPane(ContentPane parent,
                                       EclipseTable table,
                                       int product_id_column)
    {
        if(table == null)
            throw new IllegalArgumentException("A table must be specified!");

        if(product_column < 0)
            throw new IllegalArgumentException("The Product ID must be specified!");

        // Fields are assigned before buildComponents runs, because building reads parent.
        this.parent = parent;
        this.table = table;
        this.product_column = product_id_column;

        buildComponents();
    }

    //----------------------------------
    //  Class Variables
    //----------------------------------

    public EclipseTable table = null;
    /**
     * Column of the table that holds the product ID. It is read both for display and for resolving
     * a family branch.
     */
    public int product_column;

    public JEditorPane historyPane;

    /**
     * Passed as the first two subroutine arguments. Changing them does not clear historyCache, so
     * a product already cached keeps its old text unless a refresh is forced.
     */
    public String fileID;
    public String recordID;

    /**
     * Maps a product ID to the HTML already built for it. It is read and written from pool threads
     * without any locking.
     */
    public HashMap<String, String> historyCache = new HashMap<>();

    private final static Logger LOGGER = Logger.getLogger(DrillableProductHistoryPane.class);

    //*******************************************************************
    // Component Creation Methods
    //*******************************************************************

    public void buildComponents()
    {
        historyPane = new JEditorPane();
        historyPane.addHyperlinkListener(this);
        historyPane.setEditable(false);
        historyPane.setBackground(parent.getBackground());
        // A non-opaque pane lets the panel behind it show through, so the background set above
        // only matters if opacity is turned back on.
        historyPane.setOpaque(false);
        historyPane.setContentType("text/html");
        // Makes the HTML renderer use the component's font and colour instead of the HTML
        // defaults.
        historyPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        historyPane.setCaretPosition(0);

        setLayout(new BorderLayout());

        add(historyPane, BorderLayout.WEST);
    }

    //-------------------------------------------
    //  HYPERLINK ACTIVATION CALLBACKS
    //-------------------------------------------

    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        // Hover enter and exit events are ignored, and only a click opens anything.
        boolean activated = e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED);
        String description = e.getDescription();

        if(activated && description != null)
        {
            // A first character of "#" means product family and "$" means sell matrix. Anything
            // else, including "^" links, goes to the string viewer with the prefix left in place.
            String prefix = description.substring(0, 1);

            if(prefix.equals("#"))
            {
                // For example, the description "#F100" opens family maintenance for "F100" with
                // the branch that getFamilyBranch resolves.
                String familyID = description.substring(1, description.length());

                ProductFamilyMaintenance pfm = new ProductFamilyMaintenance(familyID, getFamilyBranch(familyID));
                showDialog(parent, pfm, true);
            }
            else
            {
                if(prefix.equals("$"))
                {
                    String mxId = description.substring(1, description.length());
                    // The second constructor argument is passed as false.
                    PriceMatrixMaintenance mm = new SellMatrixMaintenance(mxId, false);
                    showDialog(parent, mm, true);
                }
                else
                {
                    Tools.viewEditString(parent, description, false);
                }
            }
        }
    }

    /**
     * The dialog is shown from a pool task, so this call returns before the dialog is visible.
     * Because showDialog is called with modal set to true, a modal dialog blocks that pool thread
     * and not the caller.
     */
    public void showDialog(final ContentPane parent, final Component comp, final boolean modal)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                EclipseWindowController.showDialog(parent, comp, modal);
            }
        };

       ApplicationThreadPool.submit(r);
    }

    //-------------------------------------------
    //  DISPLAY METHODS
    //-------------------------------------------

    public void clearDisplay()
    {
        historyPane.setText("");
    }

    /**
     * Returns at once. The subroutine call and the HTML build run on a pool thread, and only the
     * final setText runs on the Swing thread.
     */
    public void displayRow(final int row, final boolean force_refresh)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                DrillableProductHistoryPane.this.doDisplayRow(row, force_refresh);
            }
        };
        ApplicationThreadPool.submit(r);
    }

    public void doDisplayRow(final int row, final boolean force_refresh)
    {
        // The product ID is read from the table on the pool thread, not the Swing thread.
        final String prod_id = table.getIDValueAt(row, product_column);
        String historyInfo = historyCache.get(prod_id);

        // The subroutine is called on a forced refresh or when the cache has no text or empty text
        // for this product.
        if(force_refresh || (historyInfo == null || historyInfo.isEmpty()))
        {
            // An empty product ID skips the call, so whatever historyInfo holds (possibly null) is
            // cached and shown.
            if(!prod_id.equals(""))
            {
                EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.PRD.HIST.LINES", 4);

                subr.setArg(0, fileID);
                subr.setArg(1, recordID);
                subr.setArg(2, prod_id);

                try
                {
                    subr.call();

                    // The fourth argument holds the result. Attribute 1 holds the section titles,
                    // one value per section, and attribute 2 holds each section's link IDs as
                    // sub-values.
                    EDynArray histData = new EDynArray(subr.getArg(3));

                    historyInfo = "<html>";
                    historyInfo += "<body>";

                    // history sections are separated by value marks
                    int histCnt = Tools.dcount(histData.get(1), (char)253);

                    // dcount is 1-based, and so are the get indexes. For example, two titles give
                    // sections 1 and 2.
                    for(int histCtr = 1; histCtr <= histCnt; histCtr++)
                    {
                        historyInfo += "<font color=black size = '4'><b>" +
                                histData.get(1, histCtr).toString() + ":</b></font><br>";

                        // links within a section are separated by sub-value marks
                        int linkCnt = Tools.dcount(histData.get(2, histCtr), (char)252);

                        // With several links they are joined as "a, b, c", using a non-breaking
                        // space after each comma.
                        if(linkCnt > 1)
                        {
                            for(int linkCtr = 1; linkCtr <= linkCnt; linkCtr++)
                            {
                                if(linkCtr == 1)
                                {
                                    String linkId = histData.get(2,histCtr,1).toString();
                                    historyInfo += "<a href = \"" + linkId + "\">" + stripLinkPrefix(linkId) + "</a>";
                                }
                                else
                                {
                                    String linkId = histData.get(2,histCtr,linkCtr).toString();
                                    historyInfo += ",&nbsp;";
                                    historyInfo += "<a href = \"" + linkId + "\">" + stripLinkPrefix(linkId) + "</a>";
                                }
                            }
                            historyInfo += "<br><br>";
                        }
                        else
                           if(linkCnt < 1)
                           {
                               // A section with no links shows a green "No <title> history found"
                               // line instead.
                               historyInfo += "<font color='green'>No " + histData.get(1, histCtr).toString() +
                                       " history found</font><br><br>";
                           }
                           else
                           {
                              String linkId = histData.get(2,histCtr,1).toString();
                              // A single link is shown with no separator. For example, "$M7"
                              // renders as an anchor to "$M7" that reads "M7".
                              historyInfo += "<a href = \"" + linkId + "\">" + stripLinkPrefix(linkId) + "</a><br><br>";
                           }
                    }

                    historyInfo += "</body>";
                    historyInfo += "</html>";
                }
                catch (SessionException se)
                {
                    LOGGER.error("Unable to call JAVA.GET.PRD.HIST.LINES for Product History Information!", se);
                }
            }

            // On a SessionException, historyInfo still holds the value read from the cache, and
            // that value is stored again.
            historyCache.put(prod_id, historyInfo);
        }

        final String historyInfoFinal = historyInfo;

        new EclipseThreadWorker()
        {
            @Override
            protected Void run()
            {
                // If the pane is not on screen the text is dropped. The cache still holds it for
                // the next display.
                if(historyPane.isShowing())
                {
                    historyPane.setText(historyInfoFinal);
                    historyPane.setCaretPosition(0);
                }

                return null;
            }

        }.runLaterWithSwingUI();
    }

    /**
     * Only one leading marker is removed from the link's visible label. The href keeps the marker
     * so hyperlinkUpdate can route on it.
     */
    public String stripLinkPrefix(String linkId)
    {
        if(linkId.startsWith("^") || linkId.startsWith("#") || linkId.startsWith("$"))
            linkId = linkId.substring(1, linkId.length());

        return linkId;
    }

    //-------------------------------------------
    //  UTILITY METHODS
    //-------------------------------------------

    public String getFamilyBranch(String familyID)
    {
       // "ALL" is returned when the family record reads as empty or no branch lists the product.
       String branch = "ALL";

       EDynArray famRec = Tools.readRecord("PROD.FAM", familyID);

       if(!famRec.equals(""))
       {
           // The product is taken from the product ID column of the selected table row.
           int row = table.getSelectedRow();
           // The product comes from the row selected at click time, which may differ from the row
           // whose history is on screen.
           String prodID = table.getIDValueAt(row, product_column);

           EDynArray branches = famRec.get(1);

           int brCnt = Tools.dcount(branches, (char)253);

           for(int i = 1; i <= brCnt; i++)
           {
               EDynArray prodList = famRec.get(2,i);
               // Searches branch i's product list in attribute 2. The first branch whose list
               // contains the product wins.
               int pos = Tools.locate(prodID, prodList, 1,1,0);

               if(pos >0)
               {
                   // The branch name is the i-th value of attribute 1.
                   branch = branches.toString(1, i);
                   break;
               }
           }
        }

        return branch;
    }

    //----------------------------------
    //  Accessors/Mutators
    //----------------------------------

	public void setFileID(String file_id)
	{
	    fileID = file_id;
	}

    public void setRecordID(String record_id)
    {
        recordID = record_id;
    }
}
