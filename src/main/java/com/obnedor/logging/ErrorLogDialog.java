/*
 * Shows a modal error dialog with a message, a severity icon, a note box and a hidden details
 * panel, and hands back the note the user typed. The constructor fixes the message and turns the
 * caller's exception into a log event. initContent then builds the message, detail and button
 * panes, and the detail pane renders that event as XML-like text. Buttons, mnemonic key bindings
 * and the details popup menu all send a command string to performAction. Each edit of the note box
 * updates the dialog's return value.
 */
package com.obnedor.logging;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EclipseWindowController;
import com.obnedor.inputs.EclipseHtmlLabel;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.logging.factory.SolarLogEventFactory;
import com.intuit.dms.framework.logging.Level;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.apache.logging.log4j.core.LogEvent;

/**
 * Provides an Error dialog box interface similar to Swing's default error
 * dialog to augment it.
 */
@SuppressWarnings("serial")
public class ErrorLogDialog extends ContentPane implements InputChangeListener
{
    /**
     * Text shown at the top of the dialog; the constructor guarantees it is neither null nor
     * empty.
     */
    private String message;
    /**
     * Event built once in the constructor; it drives both the severity icon and the details text.
     */
    private LogEvent logEvent;
    private ContentPane parentWindow;
    /**
     * Null until createDetailPane runs, so toggleDetails depends on initContent having built the
     * panes first.
     */
    private JPanel detailPane;
    private EButton toggleButton;
    private JPopupMenu popupMenu;
    /**
     * Read-only area holding the rendered event; copyToClipboard selects and copies its whole
     * content.
     */
    private JTextArea detailText;
    /**
     * Assigned in createMessagePane rather than at construction, so inputValueChanged only works
     * once the content is built.
     */
    private TextAreaInput noteArea;

    /**
     * @return the note entered in the dialog
     */
    public static String showDialog(final ContentPane parent,
            final String message, final String rootClassName, 
            final Throwable ex)
    {
        // The dialog's return value comes from inputValueChanged, which copies the note text on
        // each change; if the note is never edited, that method never sets it.
        ErrorLogDialog dialog = new ErrorLogDialog(parent, message,
                rootClassName, ex);
        return EclipseWindowController.showDialog(parent, dialog,
                true);
    }

    public ErrorLogDialog(final ContentPane parent, final String message,
            final String rootClassName, final Throwable ex)
    {
        super();
        parentWindow = parent;
        
        if (message == null || "".equals(message))
        {
            // Null and empty messages are both replaced by this default before anything is
            // displayed.
            this.message = "An error has occurred, please try the action again.";
        }
        else
        {
            this.message = message;
        }
        
        // The event receives the caller's original message argument, not the defaulted field, so
        // its message can be null or empty even when the dialog shows the default text.
        logEvent = SolarLogEventFactory.getInstance().createEvent(message, null, 
                rootClassName, Level.ERROR.toLevel(), null, null, ex);
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
        performAction(e.getActionCommand());
    }

    private void performAction(final String command)
    {
        // Dispatches the three command strings used by the buttons and the popup menu; any other
        // string is ignored.
        if (command.equals("OK"))
        {
            closeWindow();
        }
        else if (command.equals("toggle"))
        {
            toggleDetails();
        }
        else if (command.equals("copy"))
        {
            copyToClipboard();
        }
    }
    
    @Override
    public void inputValueChanged(final InputChangeEvent e)
    {
        // Replaces the return value with the full current note text, not just the latest change.
        setReturnValue(noteArea.getDisplayString());
    }

    private void copyToClipboard()
    {
        JTextArea textArea = getDetailText();
        // Selecting everything first makes copy() send the whole details text, not whatever range
        // the user had selected.
        textArea.selectAll();
        textArea.copy();
    }

    private void toggleDetails()
    {
        JPanel detailPane = getDetailPane();
        detailPane.setVisible(!detailPane.isVisible());
        if (detailPane.isVisible())
        {
            getToggleButton().setText("Hide Details");
        }
        else
        {
            getToggleButton().setText("Show Details");
        }
        // Repacking resizes the window so the panel that was shown or hidden actually gains or
        // gives back its space.
        pack();
    }

    /**
     * Initializes panels for the eclipse error window.
     */
    @Override
    public void initContent()
    {
        // Message pane at the top, details in the centre and buttons at the bottom, so the details
        // panel takes the extra space when it is shown.
        setLayout(new BorderLayout(5, 5));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        add(createMessagePane(), BorderLayout.NORTH);
        add(createDetailPane(), BorderLayout.CENTER);
        add(createButtonPane(), BorderLayout.SOUTH);
    }
    
    @Override
    public String getTitle()
    {
        String title = super.getTitle();
        if (title == null || title.equals(""))
        {
            // Falls back to a fixed title when the superclass supplies none or an empty one.
            title = "Solar Eclipse";
        }
        return title;
    }

    /**
     * @return panel object for message.
     */
    public Container createMessagePane()
    {
        // lump into one panel and fix at the top
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.add(getMessageIcon(), BorderLayout.WEST);
        panel.add(getMessageComp(), BorderLayout.CENTER);

        String strMessage = "<html><br>Also, if you have the time, please let us know what you were doing when the error occurred.<br>";
        strMessage += "The information you enter in the text box below will be sent to our support team. This<br>";
        strMessage += "information will help us diagnose and fix the error in a future release.</html>";
        
        JPanel notePanel = new JPanel(new BorderLayout(5,5));
        JLabel noteLabel = new JLabel(strMessage);
        // The note area is kept in a field because inputValueChanged reads its text later.
        noteArea = new TextAreaInput("createDetailPane", 3, 56);
        JScrollPane noteScroller = new JScrollPane(noteArea);
        notePanel.add(noteLabel, BorderLayout.NORTH);
        notePanel.add(noteScroller, BorderLayout.CENTER);
        
        panel.add(notePanel, BorderLayout.SOUTH);

        // The listener is registered only after the note area is fully placed, and it is the hook
        // that keeps the return value current.
        noteArea.addInputChangeListener(this);
        
        return panel;
    }
    
    private Container getMessageIcon()
    {
        Icon icon;
        // Compares the level's name with each framework level's string form: DEBUG and INFO get
        // the information icon, WARN gets the warning icon, and any other name, ERROR included,
        // gets the error icon.
        String severity = logEvent.getLevel().name();
        if (Level.DEBUG.toString().equals(severity)
                || Level.INFO.toString().equals(severity))
        {
            icon = UIManager.getIcon("OptionPane.informationIcon");
        }
        else if (Level.WARN.toString().equals(severity))
        {
            icon = UIManager.getIcon("OptionPane.warningIcon");
        }
        else
        {
            icon = UIManager.getIcon("OptionPane.errorIcon");
        }
        return new JLabel(icon);
    }
    
    private Container getMessageComp()
    {
        // Copies a plain label's background into a new Color built from its RGB value, giving a
        // plain opaque Color whatever object the look and feel returns.
        Color background = new Color(new JLabel().getBackground().getRGB());
        EclipseHtmlLabel messageLabel = new EclipseHtmlLabel(background);
        messageLabel.setText(getMessage());
        return messageLabel;
    }

    /**
     * Creates the panel that holds the appropriate buttons: Show Details/Hide
     * Details, OK, etc.
     * 
     * @return panel of the buttons.
     */
    private Container createButtonPane()
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        EButton close = createButton("OK","OK", "OK", 'O');
        // The toggle button is kept in a field because toggleDetails relabels it between Show
        // Details and Hide Details.
        EButton toggle = createButton("toggle", "toggle", "Show Details", 'd');
        setToggleButton(toggle);
        // The OK button receives initial focus even though the toggle button is added to its left.
        setDefaultFocus(close);
        panel.add(toggle);
        panel.add(close);
        panel.setRequestFocusEnabled(true);
        return panel;
    }

    private EButton createButton(final String helpId, final String command,
            final String name, final char mnemonic)
    {
        EButton button = new EButton(helpId, name, mnemonic, this);
        button.setActionCommand(command);
        // Each button also gets a keyboard binding derived from its mnemonic.
        addKeystroke(button);
        return button;
    }

    private void addKeystroke(final EButton button)
    {
        // The action name is the mnemonic character plus "-action"; a mnemonic value of 'O' gives
        // "O-action", so buttons with different mnemonics never overwrite each other's entry in
        // the action map.
        final String actionName = new StringBuffer((char) button.getMnemonic())
                .append("-action").toString();
        getActionMap().put(actionName, new EAction(this)
        {
            @Override
            public void runAction(final ActionEvent e)
            {
                // Key presses reach the same dispatcher as button clicks, passing on the event's
                // action command.
                ErrorLogDialog.this.performAction(e.getActionCommand());
            }
        });
        // The binding fires while any component inside the dialog has focus, not only the button
        // itself.
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke((char) button.getMnemonic()),
                actionName);
    }

    /**
     * Creates the panel that holds the details of the exception: stack trace,
     * etc.
     * 
     * @return panel of the details.
     */
    public Container createDetailPane()
    {
        // The panel starts hidden and is shown only through toggleDetails.
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        JTextArea textArea = new JTextArea(10, 60);

        JScrollPane scroller = new JScrollPane(textArea);


        JLabel label = new JLabel("Error details:");
        panel.add(label, BorderLayout.NORTH);
        panel.add(scroller, BorderLayout.CENTER);
        panel.setVisible(false);

        // The details text is rendered once, when the pane is built, and is not refreshed
        // afterwards.
        textArea.setText(eventToXml());
        textArea.setEditable(false);

        // The popup menu must exist before any right-click, because TextAreaListener reads it
        // through getPopupMenu.
        createPopupMenu();

        textArea.addMouseListener(new TextAreaListener());

        // Both references are stored for later use by copyToClipboard and toggleDetails.
        setDetailText(textArea);
        setDetailPane(panel);
        return panel;
    }
    
    private String eventToXml() 
    {
        if (logEvent == null)
        {
            // A missing event still yields one well-formed self-closing element, so the details
            // area is never empty.
            return "<LogEvent briefFormat=\"true\" isNull=\"true\"/>";
        }
        
        StringBuilder ret = new StringBuilder();
        ret.append("<LogEvent briefFormat=\"true\">\n");
        
        // iterate across each of the context entries and build xml
        // using the entry key and value.
        Map<String, String> context = logEvent.getContextMap();
        String[] contextKeys = context.keySet().toArray(new String[0]);
        // Sorting the keys gives a stable order; keys "user" and "host" come out as host first,
        // then user.
        Arrays.sort(contextKeys);
        for (String key : contextKeys)
        {
            String value = context.get(key);
            // Each context entry becomes an element named after its key, with the raw value
            // written as its content.
            ret.append("  <").append(key).append('>').append(value);
            ret.append("</").append(key).append(">\n");
        }
        
        Throwable err = logEvent.getThrown();
        if (err != null)
        {
            // print the throwable stack trace
            ret.append(" <Exception>");
            // The stack trace is printed into a StringWriter so it can be embedded as text; the
            // catch is required because StringWriter.close declares IOException.
            try (StringWriter sw = new StringWriter(); 
                    PrintWriter pw = new PrintWriter(sw))
            {
                err.printStackTrace(pw);
                ret.append(sw.toString());
                ret.append("</Exception>\n");
            }
            catch (IOException unexpected)
            {
                err.addSuppressed(unexpected);
                ret.append("!!PARSE-FAULT!!</Exception>\n");
                ret.append("  <ExceptionParseInternalFault>");
                ret.append(unexpected.getClass()).append(": ");
                ret.append(unexpected.getMessage()).append("</ExceptionParseInternalFault>\n");
                unexpected.printStackTrace();
            }
        }
        
        ret.append("</LogEvent>");
        return ret.toString();
    }

    private void createPopupMenu()
    {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem("Copy to Clipboard", KeyEvent.VK_C);
        item.setActionCommand("copy");
        item.addActionListener(this);
        menu.add(item);
        setPopupMenu(menu);
    }

    private class TextAreaListener extends MouseAdapter
    {
        @Override
        public void mouseReleased(final MouseEvent ev)
        {
            // The popup is tested on mouse release and opens at the click point, in the text
            // area's coordinates.
            if (ev.isPopupTrigger())
            {
                Component source = (Component) ev.getSource();
                Point loc = ev.getPoint();
                getPopupMenu().show(source, loc.x, loc.y);
            }
        }
    }
    
    /**
     * @return the parentWindow
     */
    public ContentPane getParentWindow()
    {
        return parentWindow;
    }

    /**
     * @return the message
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * @param pane
     *          pane to set.
     */
    private void setDetailPane(final JPanel pane)
    {
        this.detailPane = pane;
    }

    /**
     * @return pane.
     */
    private JPanel getDetailPane()
    {
        return detailPane;
    }

    /**
     * @param button
     *          to use.
     */
    private void setToggleButton(final EButton button)
    {
        this.toggleButton = button;
    }

    /**
     * @return toggle button.
     */
    private EButton getToggleButton()
    {
        return toggleButton;
    }

    /**
     * @param menu
     *          to use.
     */
    private void setPopupMenu(final JPopupMenu menu)
    {
        this.popupMenu = menu;
    }

    /**
     * @return popup menu.
     */
    private JPopupMenu getPopupMenu()
    {
        return popupMenu;
    }

    /**
     * @param area
     *          text area to use.
     */
    private void setDetailText(final JTextArea area)
    {
        this.detailText = area;
    }

    /**
     * @return detail text.
     */
    private JTextArea getDetailText()
    {
        return detailText;
    }
}
