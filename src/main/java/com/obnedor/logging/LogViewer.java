/*
 * A singleton window that shows the error log file as read-only text and lets the user refresh,
 * clear, print or email it. The file path is read from ClientResources once, when the class loads.
 * The static getLogs and clearLogs read and truncate that file, and the window calls them when it
 * opens, on Refresh, on confirmed Clear and when composing an email. Button clicks arrive at
 * actionPerformed as command strings matching the button labels.
 */
package com.obnedor.logging;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipsePrintJob;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseWindowController;
import com.obnedor.client.ClientResources;
import com.obnedor.email.EmailSetup;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class LogViewer extends ContentPane
{ 

    private static final long serialVersionUID = 1L;

    private static final String PRINT = "Print";

    private static final String CLEAR = "Clear Log File";

    private static final String CLOSE = "Close";

    private static final String REFRESH = "Refresh";

    private static final String EMAIL = "Email";

    /**
     * Resolved once at class load, so a later change to the configured path is not picked up.
     */
    private static String logFileName = ClientResources.getErrorLogPath();

    // Synchronizes the access to the log file.
    private final static Object accessLock = new Object();

    /**
     * Held by clearLogs while it truncates the file.
     */
    private final static Logger LOGGER = Logger.getLogger(LogViewer.class);

    // Singleton instance.
    private static LogViewer viewer = null;

    private JTextArea logList;

    private JTabbedPane tabs;

    private LogViewer()
    {
        super("Error Log");
        buildContent();
    }

    public static LogViewer getInstance()
    {
        // Created lazily on the first call; every later call returns the same window.
        if (viewer == null)
        {
            viewer = new LogViewer();
        }

        return viewer;
    }

    @Override
    public void frameOpened(EclipseFrameEvent evt)
    {
        // Each time the window opens it re-reads the file, so the view is never older than the
        // last open.
        refreshLogs();
    }

    public static String getLogs(boolean decode)
    {
        try
        {
            // ISO-8859-1 maps every byte to a character, so reading never fails on byte content;
            // only I/O errors reach the catch.
            String logText = Files.readString(new File(logFileName).toPath(), StandardCharsets.ISO_8859_1);
            if (!decode)
            {
                return logText;
            }
            return decode(logText);
        }
        catch (IOException e)
        {
            LOGGER.error("Fail to read error log file " + logFileName, e);
            // On failure the error text is returned as the log content, so callers always get a
            // displayable string.
            return "Unable to read error log:\n" + e.toString();
        }
    }

    public static void clearLogs()
    {
        synchronized (accessLock)
        {
            Path filePath = new File(logFileName).toPath();

            // Truncates the contents of the file
            try
            {
                // Opening with TRUNCATE_EXISTING alone empties an existing file; a missing file
                // makes the open throw, which is logged rather than rethrown.
                BufferedWriter buff = Files.newBufferedWriter(filePath, StandardOpenOption.TRUNCATE_EXISTING);
                if (buff != null)
                {
                    buff.close();
                }
            }
            catch (IOException err)
            {
                LOGGER.error("Unable to truncate the log file " + logFileName, err);
            }
        }
    }

    private void refreshLogs()
    {
        String data = getLogs(true);
        logList.setText(data);
    }

    private void buildContent()
    {
        setLayout(new BorderLayout(0, 5));
        setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));

        logList = new JTextArea(12, 70);
        logList.setName("logList");
        logList.setEditable(false);

        tabs = new JTabbedPane();
        tabs.addTab("Error Log", new JScrollPane(logList));

        add(tabs, BorderLayout.CENTER);

        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
        EButton b = new EButton("", REFRESH);
        b.setMnemonic('R');
        b.addActionListener(this);
        p.add(b);
        b = new EButton("", CLOSE);
        b.setMnemonic('C');
        b.addActionListener(this);
        p.add(b);
        b = new EButton("", CLEAR);
        b.setMnemonic('L');
        b.addActionListener(this);
        p.add(b);
        b = new EButton("", PRINT);
        b.addActionListener(this);
        b.setMnemonic('P');
        p.add(b);
        b = new EButton("", EMAIL);
        b.addActionListener(this);
        b.setMnemonic('E');
        p.add(b);
        add(p, BorderLayout.SOUTH);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        // Refresh is checked outside the else-if chain that follows; REFRESH matches none of the
        // later commands, so only one branch runs.
        if (cmd.equals(REFRESH))
        {
            refreshLogs();
        }

        if (cmd.equals(CLOSE))
        {
            closeWindow();
        }
        else if (cmd.equals(CLEAR))
        {
            int result = EclipseOptionPane
                    .showConfirmDialog("", this, "Are you sure you want to clear the error log?", "");
            if (result == EclipseOptionPane.OK_OPTION)
            {
                // The view is emptied before the file is truncated, so the user sees the cleared
                // state even if truncation fails.
                logList.setText("");
                clearLogs();
            }
        }
        else if (cmd.equals(PRINT))
        {
            printRecentTab();
        }
        else if (cmd.equals(EMAIL))
        {
            emailErrorLog();
        }
    }

    private void printRecentTab()
    {
        boolean selected;

        String text = logList.getSelectedText();
        // A null or empty selection counts as no selection, and then the whole log is printed.
        selected = text != null && !"".equals(text);

        if (!selected)
        {
            text = logList.getText();
        }

        printIt(text);
        if (selected)
        {
            // Collapsing the selection to position zero clears the highlight once the selected
            // part has been printed.
            logList.setSelectionStart(0);
            logList.setSelectionEnd(0);
        }
    }

    private void emailErrorLog()
    {
        EDynArray emailData = new EDynArray();

        emailData.set(5,"Error Log for " + EclipseSession.getUserID());
        emailData.set(10,"1");
        emailData.set(11,"1");
        emailData.set(17,"Error Log for " + EclipseSession.getUserID()); 
        emailData.set(18,".txt");

        // The decoded log text is wrapped in an EDynArray and the email dialog is shown modally
        // over this window.
        EmailSetup emailDialog = new EmailSetup(new EDynArray(), emailData, true, new EDynArray(getLogs(true)));
        EclipseWindowController.showDialog(this, emailDialog, true);
    }

    private void printIt(String text)
    {
        // Null or empty text is skipped, so no print job is created.
        if ((text != null) && !text.equals(""))
        {
            // Each newline becomes a single substitute character, and tabs and carriage returns
            // are turned into spaces before the text is wrapped in an EDynArray and printed.
            text = text.replace('\n', 'þ');
            text = text.replaceAll("\t", "   ");
            text = text.replace('\t', ' ');
            text = text.replace('\r', ' ');
            EclipsePrintJob job = new EclipsePrintJob();
            job.print(new EDynArray(text));
        }
    }
    
    private static String decode(String eventData)
    {
        // The log data is shown as it is.
        return eventData;
    }
}
