/*
 * An undecorated, non-modal yellow dialog that tells the user their window is blocked and lists
 * the blocking windows as links. Callers fill the list with addBlockingWindowTitle, or empty it
 * with clearBlockingWindows, and then call showMessageWindow, which renders the HTML and sizes and
 * centres the dialog on its parent. Clicking a link asks EclipseWindowController to bring the
 * window with that title to the front.
 */
package com.obnedor;

import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A window that notifies a user that the current window is being blocked by other windows
 */
public class WaitingMessageWindow extends JDialog implements HyperlinkListener, ComponentListener {

    private static final long serialVersionUID = 1L;
    private final String WAITING_TEXT = "THIS WINDOW IS BEING BLOCKED BY THE FOLLOWING WINDOW(S)";
    private final String EXPLAIN_TEXT = "Blocking window(s) must be closed before this window becomes active again";
    private final String INSTRUCT_TEXT = "(Click on the link to open blocking windows)";
    private static final Logger LOGGER = Logger.getLogger(WaitingMessageWindow.class);
    private JTextPane textPane;
    private EDynArray blockingWindows = new EDynArray();
    private Component parent;

    /**
     * Only this constructor registers the listener, so only a frame parent keeps the dialog
     * recentred as it moves, resizes or is shown.
     */
    public WaitingMessageWindow(JFrame parent) {
        super(parent);
        init(parent);
        this.parent = parent;
        this.parent.addComponentListener(this);
    }

    public WaitingMessageWindow(JDialog parent) {
        super(parent);
        init(parent);
        this.parent = parent;
    }

    /**
     * Swing allows setUndecorated only before the dialog is first made displayable, which holds
     * here because this runs during construction.
     */
    private void init(Component parent) {

        setLocationRelativeTo(parent);

        setModal(false);
        setUndecorated(true);

        textPane = new JTextPane();
        textPane.addHyperlinkListener(this);
        textPane.setContentType("text/html");
        textPane.setBackground(Color.YELLOW);
        textPane.setForeground(Color.YELLOW);

        textPane.setEditable(false);

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(textPane, BorderLayout.CENTER);

    }

    // Builds the html for the text pane
    private String getHtmlText() {

        String text = "<html><center>";
        text += "<h4>" + WAITING_TEXT + "</h4>";
        text += EXPLAIN_TEXT + "<hr></center>";

        // Add a line for each window that is blocking this one
        for (int i = 1; i <= blockingWindows.dcount(); i++) {
            // The title is both the link target and its text, so hyperlinkUpdate gets the title
            // back from getDescription.
            text += "<a href=\"" + blockingWindows.toString(i) + "\">" + blockingWindows.toString(i);
            if (i != blockingWindows.dcount()) {
                text += "<br>";
            }
        }

        text += "<hr>";
        text += "<center><font color=red size+=2>" + INSTRUCT_TEXT + "</center><br>";
        text += "</html>";

        return text;
    }

    public void showMessageWindow() {

        // Show the window and make sure it is centered correctly
        textPane.setText(getHtmlText());

        // pack sizes the dialog to the new text before it is centred, so the position uses the
        // final size.
        this.pack();
        this.setLocationRelativeTo(parent);

        this.setVisible(true);

        LOGGER.info("Modal Dialog Problem Detected. Blocking windows:" + blockingWindows.toString());
    }

    public void hideMessageWindow() {
        this.setVisible(false);
    }

    // Add a formatted window title to the list of blocking windows
    public void addBlockingWindowTitle(String title) {
        blockingWindows.set(-1, title);
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            EclipseWindowController.getInstance().findAndBringFrameToFront(e.getDescription());
        }
    }

    // clear the list of blocking windows
    public void clearBlockingWindows() {
        blockingWindows.setValue("");
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        // not needed
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        // Every move or resize of the parent recentres the dialog over it.
        this.setLocationRelativeTo(parent);
    }

    @Override
    public void componentResized(ComponentEvent e) {
        this.setLocationRelativeTo(parent);
    }

    @Override
    public void componentShown(ComponentEvent e) {
        this.setLocationRelativeTo(parent);

    }
}
