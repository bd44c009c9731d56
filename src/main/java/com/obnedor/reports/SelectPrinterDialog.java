package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.HyperlinkButton;
import com.obnedor.table.MenuTable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.EventListenerList;

//The Class SelectPrinterDialog.
public class SelectPrinterDialog extends ContentPane implements ActionListener
{
    private JLabel             helpLbl;

    /** boolean to represent whether the window can be closed. */
    private boolean            closeable = false;

    /** the type of document to be printed. */
    protected String           document;

    /** the column data. */
    protected EDynArray        displayData;

    /** the list of printer IDs. */
    protected EDynArray        printerIDs;

    /** the list of header values. */
    protected EDynArray        headerInfo;

    /** the table used to display the printer list. */
    protected MenuTable        printerTrayTable;

    /** the pane which hold the table. */
    protected JScrollPane      scrollPane;

    /** a list of listeners for this dialog. */
    protected EventListenerList listenerList;

    /** Serialization version ID. */
    private static final long  serialVersionUID = -2167087770476156252L;

    /**
     * Instantiates a new select printer dialog.
     * 
     * @param document
     *            The document to be printed
     * @param displayData
     *            the column data to display
     * @param printerIDs
     *            the printer IDs
     * @param headerInfo
     *            the header information
     * @param closeable
     *            boolean value of whether this window can be closed.
     */
    public SelectPrinterDialog(String document, EDynArray displayData, EDynArray printerIDs, EDynArray headerInfo,
            boolean closeable)
    {
        super("Select a Printer");

        // Give instance variables local variable values
        this.document = document;
        this.displayData = displayData;
        this.printerIDs = printerIDs;
        this.headerInfo = headerInfo;
        this.closeable = closeable;
    }

    /**
     * A listener event for the frameOpenedEvent.
     * 
     * @param evt
     *            frame opened event
     */
    @Override
    public void frameOpened(EclipseFrameEvent evt)
    {
        // A missing or empty printer list shows an error and closes the window, yet the code below
        // still runs and uses the table.
        if (printerIDs == null || printerIDs.equals(""))
        {
    		EclipseOptionPane.showErrorMessage("invalidPrinterList", this, "Invalid Printer Selection List");
            closeWindow(false);
        }

        addF12Action();
        printerTrayTable.requestFocus();
    }

    /**
     * A listener event for the frameClosingEvent.
     * 
     * @param evt
     *            the frame event object
     */
    @Override
    public void frameClosing(EclipseFrameEvent evt)
    {
        // Clearing the selection on close makes getSelectedRow return -1 for a window the user
        // closes.
        if (closeable)
        {
            // clearing selection in table object.
            printerTrayTable.clearSelection();
        }
    }

    /**
     * @see com.obnedor.ContentPane#initContent()
     * Init content.
     */
    @Override
    public void initContent()
    {
        JPanel messagePanel = createMessagePanel();
        
        // give panel a border layout and add the components created above to it.
        setLayout(new BorderLayout());
        add(messagePanel, BorderLayout.NORTH);
        add(createPrinterTrayTable(), BorderLayout.CENTER);
    }

    /**
     * Creates the message panel to be added to window.
     * @return JPanel contains message label.
     */
    private JPanel createMessagePanel()
    {
        // build message in label for printer trays
        EDynArray controlRecord = Tools.readControlRecord("PRINTER.SETUP.VALID.FORMS");

        if (controlRecord == null)
            controlRecord = new EDynArray();

        JPanel p = new JPanel(new BorderLayout());
    
        String msg1 = "Select ";

        // An empty document or "PLAIN" asks for a default plain-paper printer, and "ALL" asks for
        // a printer to switch to.
        if (document.equals("") || document.equals("PLAIN"))
        {
            msg1 += "your default Plain Paper printer.";
        }
        else if (document.equals("ALL"))   // Doing All Trays
        {
            msg1 += "the printer you want to change to.";
        }
        else   // Printing a specific tray document like Sales Order, etc.
        {
            String documentName = "";
            // The document code is looked up in position 2 of the control record, and its display
            // name is read from position 1 at the same index; an unknown code is shown as it
            // stands.
            int    documentPos = Tools.locate(document, controlRecord, 2, 1);

            if (documentPos < 1) documentName = document;
            else documentName = controlRecord.get(1, documentPos).toString();

            msg1 += "the printer you want to print this " + documentName + " on.";
        }

        JLabel dispMsg = new JLabel(msg1);

        // Add button to link to help label
        HyperlinkButton helpLink = new HyperlinkButton("why_does_this_window_display",
                "Why does this window display?",
                'W',
                this);
        
        helpLink.setActionCommand("helpLink");

        // Set help label text.
        helpLbl = new JLabel("<html>This window displays when you log in to the system and the system<br>is searching for a default plain paper printer.  In addition, this window<br>displays when you have multiple printers assigned to the business<br>document or form you are trying to print.</html>");
        // The window grows by the label's height once the label is laid out, since it is hidden at
        // first.
        helpLbl.addComponentListener(new ComponentAdapter()
        {
            // Listens for the label to be resized
            @Override
            public void componentResized(ComponentEvent evt)
            {
                // Only resize the main window when the label height has changed.
                if(helpHeight == helpLbl.getHeight())
                   return;
                
                helpHeight = helpLbl.getHeight();

                // resize main window to accommodate help label size.
                int width       = 0;
                int height      = 0;
                int lblHeight   = helpLbl.getHeight();

                // A stage is used when there is one; otherwise the frame is resized.
                if(getParentStage() != null)
                {
                    width  = (int) getParentStage().getWidth();
                    height = (int) getParentStage().getHeight();

                    getParentStage().setHeight(height + lblHeight);
                }
                else
                {
                    width  = (int) getParentFrame().getSize().getWidth();
                    height = (int) getParentFrame().getSize().getHeight();

                    getParentFrame().setSize(width, height + lblHeight);
                }
            }
        });
        
        // add help link button and help label to window
        p.add(dispMsg,   BorderLayout.NORTH);
        p.add(helpLink,  BorderLayout.CENTER);
        
        // initially set label to not come up on window
        helpLbl.setVisible(false);
        p.add(helpLbl, BorderLayout.SOUTH);

        return p;
    }
    /**
     * Creates the printerTray table.
     * @return JPanel paner contains printerTrayTable
     */
    private JPanel createPrinterTrayTable()
    {
        JPanel mainPanel = new JPanel(new BorderLayout());
        
        listenerList     = new EventListenerList();
        // create printerTrayTable object
        printerTrayTable = new MenuTable("printerTrayTable", headerInfo, displayData, printerIDs);
        printerTrayTable.addActionListener(this);
        
        // add printerTrayTable to scrollpane and scrollpane to main panel.
        scrollPane       = new JScrollPane(printerTrayTable);
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        

        return mainPanel;
    }

    /**
     * A listener event for the mousePressed.
     * 
     * @param evt
     *            the mouse event
     */
    public void mousePressed(MouseEvent evt)
    {
    }

    /**
     * A listener event for the mouseClicked.
     * 
     * @param evt
     *            the mouse event
     */
    public void mouseClicked(MouseEvent evt)
    {
    }

    /**
     * A listener event for the mouseEntered.
     * 
     * @param evt
     *            the mouse event
     */
    public void mouseEntered(MouseEvent evt)
    {
    }

    /**
     * A listener event for the mouseExited.
     * 
     * @param evt
     *            the mouse event
     */
    public void mouseExited(MouseEvent evt)
    {
    }

    /**
     * Gets the selectedRow.
     * 
     * @return the index of selectedRow
     */
    public int getSelectedRow()
    {
        return printerTrayTable.getSelectedRow();
    }

    /**
     * Gets the selectedID.
     * 
     * @return the selectedID
     */
    public String getSelectedID()
    {
        int selectedRow = getSelectedRow();

        // With no row selected, the first printer is returned, so a list of at least one printer
        // is needed to get a real ID.
        if (selectedRow < 0) selectedRow = 0;

        return printerIDs.get(1, selectedRow + 1).toString();
    }

    /**
     * A listener event for the action performed.
     * 
     * @param evt
     *            the action Event
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // Choosing a row in the table closes the window, and the chosen printer is then read with
        // getSelectedID.
        if (evt.getSource().equals(printerTrayTable))
        {
            closeWindow(false);
        }
        else if(evt.getActionCommand().equals("helpLink"))
        {
            helpLbl.setVisible(true);
        }
    }

    /**
     * Allows the user to close the window only if it is closeable.
     * 
     * @return whether the window can be closed
     */
    @Override
    public boolean windowCloseAllowed()
    {
        // When a window is not closeable the user cannot dismiss it and must pick a printer.
        return closeable;
    }
    
    /** The previous help label height */
    private volatile int helpHeight = 0; 
}
