/*
 * Builds and runs a messaging panel: a searchable, sortable list of conversations on the west
 * side, the selected conversation's message panel in the centre, and a button row along the
 * bottom. Conversation headers flow from ConversationListInfo into ConversationsTableModel, which
 * keeps them ordered by ID. They then pass through ConversationsSorter, which filters them by the
 * search text and orders them by the chosen SortType, so the table's row indices are view indices.
 * Selection changes drive updateDisplayedConversation, which swaps SwingSingleMessageWindow panels
 * into the centre from a Swing-thread worker. Buttons and menu items are routed by action command,
 * and many actions run through EclipseThreadWorker variants, some on the Swing thread and some off
 * it. init must run before the other methods, since it builds every component they read.
 */
package com.obnedor.messaging;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EKeyboardFocusManager;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.PrintSubroutine;
import com.obnedor.Tools;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.laf.EclipseColorManager;
import com.obnedor.messaging.fx.EclipseConversationHelper;
import com.obnedor.messaging.fx.EclipseMessageManager;
import com.obnedor.messaging.fx.NewMessageUserSelection;
import com.obnedor.messaging.fx.datamodel.ConversationHeader;
import com.obnedor.messaging.fx.datamodel.ConversationInfo;
import com.obnedor.messaging.fx.datamodel.ConversationListInfo;
import com.obnedor.messaging.fx.datamodel.MessagingDataListener;
import com.obnedor.messaging.fx.datamodel.MessagingDataProvider;
import com.obnedor.messaging.fx.datamodel.SearchCriteria;
import com.obnedor.messaging.fx.datamodel.UserInfo;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Acts as a MessagingDataListener for ConversationListInfo and as the ActionListener for its own
 * buttons and menu items; init registers both roles.
 */
public class SwingEclipseConversations extends JPanel implements MessagingDataListener, ActionListener {
    private static final long serialVersionUID = 1L;
    /**
     * init gives this node an 800 by 500 preferred size and a 100 by 100 minimum;
     * getPreferredWidth and getPreferredHeight report that minimum, so both return 100.
     */
    private JPanel conversationNode;
    private ConversationsTable conversationListTable;
    private ConversationsTableModel conversationListTableModel;
    private ConversationsSorter conversationSorter;
    private JCheckBox checkPressEnter;
    private JButton buttonNewMessage;
    private JButton buttonClose;
    private JComponent conversationListPane;
    private JComboBox<SortType> sortConvChoiceBox;
    /**
     * The panel currently in the centre of content, or null; updateDisplayedConversationImpl's
     * worker and unselectConversations_FX replace it.
     */
    private SwingSingleMessageWindow displayedConversation;
    /**
     * The panel chosen to be shown next; null means the centre should be emptied. It is volatile
     * because it is written when the selection changes and read later by the worker that swaps the
     * panels.
     */
    private volatile SwingSingleMessageWindow conversationToDisplay;
    private InputField searchTextField;

    /**
     * Order matters here: createConversationsTable reads sortConvChoiceBox and contextMenu, so
     * both must exist first. The listener registration and ConversationListInfo.updateData come
     * last, so the first data update finds a complete table and sorter.
     */
    public void init(SwingEclipseConversationsDialog parent) {
        this.parent = parent;

        // Build the actual content pane.
        content = new JPanel(new BorderLayout());
        content.setOpaque(true);
        content.setBackground(EclipseColorManager.CONVERSATION_BACKGROUND);

        // Misc init;
        this.parent = parent;

        conversationListPane = new JPanel(new BorderLayout());

        // The list pane takes the west side, the button row goes south, and the centre is left for
        // the displayed conversation, which is added later.
        content.add(conversationListPane, "West");

        // Right panel
        conversationNode = new JPanel(new BorderLayout());
        conversationNode.setPreferredSize(new Dimension(800, 500));
        conversationNode.setMinimumSize(new Dimension(100, 100));

        // Choice box for sorting
        sortConvChoiceBox = new JComboBox<SortType>(SortType.values());
        sortConvChoiceBox.setBackground(EclipseColorManager.CONVERSATION_BACKGROUND);
        // Index 0 is NEWEST_ON_TOP, the same default the sorter starts with.
        sortConvChoiceBox.setSelectedIndex(0);
        sortConvChoiceBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Each change of choice fires a DESELECTED event for the old item and a SELECTED
                // event for the new one; acting only on SELECTED limits the resort and the parent
                // notification to one per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    final SortType sortBy = (SortType) sortConvChoiceBox.getSelectedItem();
                    conversationSorter.setSort(sortBy);
                    parent.sortCriteriaUpdated(sortBy);
                }
            }
        });

        searchTextField = new InputField("search_field", null, -1, true);

        // Init placeholder
        searchTextField.createTextPrompt();
        searchTextField.getTextPrompt().setText("Search sender or message");
        // The field keeps a fixed 25-pixel height but may stretch to the widest size Swing layouts
        // allow, so it spans the list pane.
        searchTextField.setMaximumSize(new Dimension(32767, 25));
        searchTextField.setMinimumSize(new Dimension(0, 25));

        // Add an input listener to detect changes in search text.
        var searchInputListener = new SearchEventHandler();
        // One handler listens to raw document edits, which start the debounce timer, and to the
        // field's own input-change events, which apply the search at once.
        searchTextField.getEditor().getDocument().addDocumentListener(searchInputListener);
        searchTextField.addInputChangeListener(searchInputListener);

        searchTextField.setBackground(EclipseColorManager.CONVERSATION_BACKGROUND);
        searchTextField.setOpaque(true);
        searchTextField.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

        conversationListPane.add(searchTextField, "North");

        // The delete item is kept in a field because updateDeleteLabels renames it. Its text is
        // also the action command that actionPerformed switches on.
        contextMenu = new JPopupMenu();
        EMenuItem breakout = new EMenuItem("Breakout Conversation");
        deleteContextMenuItem = new EMenuItem("Delete Conversation");
        breakout.addActionListener(this);
        deleteContextMenuItem.addActionListener(this);
        contextMenu.add(breakout);
        contextMenu.addSeparator();
        contextMenu.add(deleteContextMenuItem);

        // Rows
        conversationListTable = createConversationsTable();
        // Loads every known header into the model and builds the first view mapping.
        refreshConversationList();

        conversationListTable.setBackground(EclipseColorManager.CONVERSATION_BACKGROUND);
        JScrollPane tablePane = new JScrollPane(conversationListTable);
        // With horizontal scrolling off, rows always fit the column width, which the renderer uses
        // as its fixed width. The vertical bar always shows, so that width does not jump when rows
        // overflow.
        tablePane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        tablePane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        conversationListPane.add(tablePane, BorderLayout.CENTER);

        // Add to panels
        conversationListPane.add(sortConvChoiceBox, BorderLayout.SOUTH);
        conversationListPane.setBackground(EclipseColorManager.CONVERSATION_BACKGROUND);
        conversationListPane.setOpaque(true);

        // Bottom button node
        checkPressEnter = new JCheckBox("Press Enter to send");
        checkPressEnter.setMnemonic('e');
        // Index 6 of "Press Enter to send" is the capital E of Enter, so that letter is underlined
        // rather than the lowercase e in Press.
        checkPressEnter.setDisplayedMnemonicIndex(6);
        checkPressEnter.setBackground(EclipseColorManager.CONVERSATION_BACKGROUND);
        checkPressEnter.setVerticalAlignment(JLabel.CENTER);
        // The box starts from the manager's stored setting, and each user click writes the new
        // value straight back to the manager.
        checkPressEnter.setSelected(EclipseMessageManager.getInstance().isPressEnterToSend());
        checkPressEnter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean pressEnter = checkPressEnter.isSelected();
                EclipseMessageManager.getInstance().setPressEnterToSend(pressEnter);
            }

        });

        // Bottom button node
        JPanel buttonPane = new JPanel(new GridBagLayout());
        buttonPane.setBackground(EclipseColorManager.CONVERSATION_BACKGROUND);

        var gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;

        // The gap is one font height, so spacing scales with the configured font; the check box
        // gets this gap on both sides.
        int spacer = (int) EclipseFontManager.getEclipseFontHeight();
        gbc.insets = new Insets(0, spacer, 0, spacer);
        buttonPane.add(checkPressEnter, gbc);

        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx++;
        gbc.weightx = 1.0;
        // The glue column takes all spare width, which pushes the buttons that follow to the right
        // edge.
        buttonPane.add(Box.createHorizontalGlue(), gbc);

        gbc.gridx++;
        gbc.weightx = 0.0;
        // From here on the buttons get a bottom and right gap of one font height and no left gap.
        gbc.insets = new Insets(0, 0, spacer, spacer);

        // Apply the new message button
        gbc.gridx++;

        float fontHeight = EclipseFontManager.getEclipseFontHeight();
        float widthFactor = 11.923077f;
        float heightFactor = 3.0769231f;
        // Both buttons share one size derived from the font height; for example, a font height of
        // 13 gives 155 by 40 pixels once the casts truncate.
        int buttonWidth = (int) (fontHeight * widthFactor), buttonHeight = (int) (fontHeight * heightFactor);

        Dimension buttomDimensions = new Dimension(buttonWidth, buttonHeight);

        buttonNewMessage = new EButton("buttonNewMessage", "New Message");
        buttonNewMessage.setMnemonic('n');
        buttonNewMessage.setMinimumSize(buttomDimensions);
        buttonNewMessage.setPreferredSize(buttomDimensions);
        buttonNewMessage.setMaximumSize(buttomDimensions);
        buttonNewMessage.addActionListener(this);
        buttonPane.add(buttonNewMessage, gbc);

        // Apply the new close message button
        gbc.gridx++;

        buttonClose = new EButton("buttonClose", "Close");
        buttonClose.setMnemonic('c');
        buttonClose.addActionListener(this);
        buttonClose.setMinimumSize(buttomDimensions);
        buttonClose.setPreferredSize(buttomDimensions);
        buttonClose.setMaximumSize(buttomDimensions);
        buttonPane.add(buttonClose, gbc);
        content.add(buttonPane, BorderLayout.SOUTH);

        // Initialize the search criteria with a blank search.
        this.searchCriteria = new SearchCriteria("");

        // Registration happens before ConversationListInfo.updateData, so no update notification
        // that call leads to is missed.
        ConversationListInfo.getInstance().addListener(this);

        EclipseMessageManager.getInstance().setSearchCriteria(searchCriteria);

        ConversationListInfo.updateData();

        // So, now wrap things up and display it...
        updateDisplayedConversation();
    }

    /**
     * Expects the Swing event thread; it only delegates, so callers on other threads must move to
     * the EDT first.
     */
    private void updateDisplayedConversation() {
        // ASSERT: EDT
        updateDisplayedConversationImpl();
    }

    /**
     * Decides which conversation panel belongs in the centre and queues the swap. With no rows
     * selected it removes any shown panel, or, in a window opened less than 5 seconds ago that has
     * rows, selects the top row once. With a selection it keeps the shown panel if it matches the
     * anchor row or any other selected row. Otherwise it builds a SwingSingleMessageWindow for the
     * anchor row, unless that ID is already queued, and a worker swaps it in.
     */
    private void updateDisplayedConversationImpl() {
        // The anchor is a view index; a stale one past the end throws IndexOutOfBoundsException,
        // which is treated as no value.
        int selected = conversationListTable.getSelectionModel().getAnchorSelectionIndex();
        ConversationHeader selectedValue = null;
        if (selected >= 0) {
            try {
                selectedValue = conversationListTable.getValueAt(selected, 0).header;
            } catch (IndexOutOfBoundsException err) {
                selectedValue = null;
            }
        }

        if (conversationListTable.getSelectedRowCount() == 0) {
            // Disable any active conversation
            if (displayedConversation != null) {
                conversationToDisplay = null;
                content.remove(displayedConversation);
                displayedConversation = null;

                // Repaint on a small delay to avoid rendering glitches.
                content.repaint(150);

                // Clearing the flag stops a later empty selection, after the user dismissed a
                // conversation, from auto-selecting the top row again.
                isNewWindow = false;
            } else if (isNewWindow) {
                // firstOpen is taken when this object is built. Only within 5000 ms of it does an
                // empty selection select row 0; after that the flag is dropped so the check never
                // repeats. If the list is still empty inside that time, the flag stays set so a
                // later call can still select.
                if (System.currentTimeMillis() < firstOpen + 5000) {
                    if (conversationListTable.getRowCount() > 0) {
                        // select the top row
                        conversationListTable.changeSelection(0, 0, false, false);
                        isNewWindow = false;
                    }
                } else {
                    isNewWindow = false;
                }
            }

            return;
        }

        // A selection whose anchor row could not be read gets this placeholder ID rather than
        // null.
        String newId = selectedValue == null ? "noFocusedRow" : selectedValue.getId();

        if (displayedConversation != null) {
            isNewWindow = false;

            if (displayedConversation.getConversationID().equals(newId)) {
                // Already activated.
                return;
            }

            // Multiple-interval selection is allowed, so the shown panel stays while it matches
            // any selected row; shift-extending a selection, for example, does not swap the panel.
            int[] selectedRows = conversationListTable.getSelectedRows();

            for (int row : selectedRows) {
                ConversationHeader datum = conversationListTable.getValueAt(row, 0).header;

                if (displayedConversation.getConversationID().equals(datum.getId())) {
                    return; // We have an active option.
                }
            }
        }

        if (newId != null && !newId.isBlank()) {
            // A local copy of the volatile field, so the null check and the ID comparison see the
            // same object.
            var c2d = this.conversationToDisplay;

            if (c2d != null && c2d.getConversationID().equals(newId)) {
                // Already queued for activation.
                return; // Exit early;
            }

            // Create the window.  It isn't shown quite yet.
            conversationToDisplay = new SwingSingleMessageWindow(this, newId, true, searchCriteria, ConversationMode.BOTH_MODE);
        } else {
            conversationToDisplay = null;
        }

        // Activate or deactivate any relevant windows here.
        var doRun = new EclipseThreadWorker() {

            // The worker reads conversationToDisplay when it runs, not when it is queued. If
            // several selections happen first, only the latest panel is added and the earlier ones
            // are never shown.
            @Override
            protected Void run() {
                // ASSERT: EDT
                var c2d = conversationToDisplay;

                if (displayedConversation == c2d) {
                    // Already displayed.
                } else {
                    // remove the active conversation & show the conversation we selected,
                    if (displayedConversation != null) {
                        // Remove any active conversation
                        content.remove(displayedConversation);
                        // Repaint on a small delay to avoid rendering glitches.
                        content.repaint(150);
                    }

                    // NOTE: It might be null!
                    if (c2d != null) {
                        // Show the new conversation.
                        content.add(c2d, BorderLayout.CENTER);
                        c2d.revalidate();
                    }

                    // Mark the conversation as active.
                    displayedConversation = c2d;
                }

                return null;
            }
        };

        doRun.runLaterWithSwingUI();
    }

    /**
     * A linear scan over view rows that returns the first row whose header ID equals
     * conversationId, or -1; conversationId must not be null, because equals is called on it.
     */
    private int getConversationRow(String conversationId) {
        int i = -1, numRows = conversationListTable.getRowCount();
        while (++i < numRows) {
            ConversationHeader header = conversationListTable.getValueAt(i, 0).header;

            if (conversationId.equals(header.getId())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Builds the model, sorter and table together and stores the model and sorter in fields that
     * later code relies on. The sorter starts with whatever sort the combo box shows, so
     * sortConvChoiceBox must already exist.
     */
    private ConversationsTable createConversationsTable() {
        conversationListTableModel = new ConversationsTableModel();

        final var table = new ConversationsTable(conversationListTableModel);

        // Build the sorter alongside the model
        conversationSorter = new ConversationsSorter(conversationListTableModel);
        conversationSorter.setSort((SortType) sortConvChoiceBox.getSelectedItem());

        table.setRowSorter(conversationSorter);
        // Two selection listeners end up on the table: this one updates the displayed
        // conversation, and the one added below renames the delete labels.
        table.getSelectionModel().addListSelectionListener(new ConversationListSelectionListener());
        table.setDefaultRenderer(java.lang.Object.class, new ConversationHeaderRenderer());

        float lineHeight = EclipseFontManager.EclipseFontMetric.HEIGHT.getMetric();
        float ascent = EclipseFontManager.EclipseFontMetric.ASCENT.getMetric();
        // The row height fits two lines plus a little more than one ascent; for example, a height
        // of 16 and an ascent of 12 give 32 + 12.6, truncated to 44 pixels.
        table.setRowHeight((int) (lineHeight * 2f + ascent * 1.05));

        ConversationListInfo.getInstance().addListener(this);
        table.setFillsViewportHeight(true);

        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // The viewport asks for 22 font heights of width and 45 of height, so the list scales with
        // the font.
        int preferredWidth = (int) (EclipseFontManager.getEclipseFontHeight() * 22);
        int preferredHeight = (int) (EclipseFontManager.getEclipseFontHeight() * 45);
        table.setPreferredScrollableViewportSize(new Dimension(preferredWidth, preferredHeight));
        table.setColumnSelectionAllowed(false);
        // With no header, only the single rendered column is visible.
        table.setTableHeader(null);
        table.setComponentPopupMenu(contextMenu);

        // This ensures the right-click menu pops up from a right click, but right clicking an alternate
        // row selects that row before showing.
        table.addMouseListener(new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Only the right button (BUTTON3) is handled; other presses go to the table's
                // normal handling.
                if (e.getButton() == MouseEvent.BUTTON3) {

                    Point p = e.getPoint();
                    int row = table.rowAtPoint(e.getPoint());

                    if (row >= 0 && row < table.getRowCount()) {
                        // Row is in view-range
                        int[] selected = table.getSelectedRows();

                        // If the row under the pointer is already selected, the method returns at
                        // once. A multi-row selection then survives, and the event is left
                        // unconsumed for the table's own handling.
                        for (int selRow : selected) {
                            if (row == selRow) {
                                return; // don't change active rows.
                            }
                        }
                        // A right click on an unselected row replaces the selection with that row
                        // before the menu opens, so menu actions apply to the row clicked.
                        table.setRowSelectionInterval(row, row); // make this row the active row
                    }

                    // Use this point where the mouse is.
                    if (contextMenu != null) {
                        contextMenu.show(SwingEclipseConversations.this, p.x, p.y);
                    }

                    // Consuming the event keeps the table from also treating the press as an
                    // ordinary click.
                    e.consume(); // don't invoke normal handling.  Only pop the thing up.
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }

        });

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateDeleteLabels();
            }

        });

        return table;
    }

    /**
     * Routes by action command; for these controls the commands match the labels given in init. A
     * renamed label without a matching case falls to the default branch, which only logs. Both
     * delete texts are listed because updateDeleteLabels switches the menu item between them.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        switch (e.getActionCommand()) {
            case "New Message": // Buttons and Menu Items
                handleNewMessage();
                break;
            case "Close": // Buttons and Menu Items
                handleClose();
                break;
            case "Breakout Conversation":
                breakoutSelectedConversations();
                break;
            case "Delete Conversation": // On Context Menu
            case "Delete Conversations": // On Context Menu
                deleteSelectedConversations();
                break;
            default:
                LOGGER.info("Unhandled action in conversations window: " + e.getActionCommand());
                break;
        }
    }

    /**
     * Acts only on the lowest selected view row (getSelectedRow), even when several rows are
     * selected, and passes its ID to EclipseMessageManager.displayConversation.
     */
    private void breakoutSelectedConversations() {
        int row = conversationListTable.getSelectedRow();
        if (row < 0) {
            return;
        }
        ConversationHeader datum = conversationListTable.getValueAt(row, 0).header;

        if (datum != null) {
            EclipseMessageManager.getInstance().displayConversation(datum.getId());
        }
    }

    /**
     * Clears the selection and removes the shown panel directly. conversationToDisplay is nulled
     * too, so a swap still queued finds nothing to add.
     */
    protected void unselectConversations_FX() {
        conversationListTable.clearSelection();

        conversationToDisplay = null;
        if (displayedConversation != null) {
            content.remove(displayedConversation);
            content.repaint(150);
        }
        displayedConversation = null;
    }

    /**
     * The field is read once into a local, so the null check and the call see the same panel.
     */
    public void refreshCurrentConversation() {
        SwingSingleMessageWindow displayedConversation = this.displayedConversation;
        if (displayedConversation != null) {
            displayedConversation.refreshFromConversation();
        }
    }

    /**
     * Returns the cached panel for the ID, refreshed from its conversation, or builds and caches a
     * new one. The cache holds weak references, so a panel nothing else holds can be collected;
     * its cleared entry is overwritten on the next lookup.
     */
    private SwingSingleMessageWindow getInternalConversationFor(String conversationId) {
        SwingSingleMessageWindow internalConversation = null;
        WeakReference<SwingSingleMessageWindow> internalConversationRef = conversationMap.get(conversationId);

        if (internalConversationRef != null) {
            internalConversation = internalConversationRef.get();
        }

        if (internalConversation != null) {
            internalConversation.refreshFromConversation();
            return internalConversation;
        }

        internalConversation = new SwingSingleMessageWindow(this, conversationId, true);
        conversationMap.put(conversationId, new WeakReference<SwingSingleMessageWindow>(internalConversation));
        return internalConversation;
    }

    @Deprecated(since = "9.0.3 (approx)")
    public void setConversationMode(ConversationMode mode) {
        // The requested mode is ignored; the call only logs a warning with a stack trace.
        LOGGER.warn("Unsupported method, setConversationMode()", new UnsupportedOperationException());
    }

    /**
     * Loop through the currently selected conversations and delete them.
     */
    public void deleteSelectedConversations() {
        // ASSERT: EDT
        EclipseThreadWorker doRun = new EclipseThreadWorker() {

            @Override
            protected Void run() {
                deleteSelectedConversations_BG();
                return null;
            }

        };
        // The deletion, with its dialogs, runs inside the worker against the parent content pane
        // rather than inline.
        doRun.runWithContentPane(parent);
    }

    /**
     * Reads the selection before asking, so the set to delete is fixed before the dialog opens.
     * One conversation gets singular wording, and three read "delete all 3 selected
     * conversations". Only a YES answer deletes, one conversation at a time through
     * ConversationInfo.
     */
    public void deleteSelectedConversations_BG() {
        // ASSERT: BG: NO EDT
        ConversationHeader[] selectedConvs = getSelectedConversations();

        if (selectedConvs.length <= 0) {
            EclipseOptionPane.showErrorMessage("del_error", parent, "Nothing selected - select a conversation first.", "Select a conversation to delete");
            return;
        }

        String dialogText, dialogTitle;
        if (selectedConvs.length == 1) {
            dialogText = "Are you sure you want to delete the currently selected conversation?";
            dialogTitle = "Delete Conversation";
        } else {
            dialogText = "Are you sure you want to delete all " + selectedConvs.length + " selected conversations?";
            dialogTitle = "Delete Conversations";
        }

        // Confirm if delete all
        int op = EclipseOptionPane.showConfirmDialog("delete_all", parent, dialogText, dialogTitle, EclipseOptionPane.YES_NO_OPTION);
        if (op == EclipseOptionPane.YES_OPTION) {
            for (ConversationHeader conversation : selectedConvs) {
                ConversationInfo.getConversationInfo(conversation.getId()).deleteConversation();
            }
        }
    }

    /**
     * @return the headers of the selected conversations
     */
    private ConversationHeader[] getSelectedConversations() {
        // Each selected view row is mapped through the sorter to its model header, in ascending
        // view order.
        ArrayList<ConversationHeader> selectedConv = new ArrayList<ConversationHeader>();

        int[] selectedConversations = conversationListTable.getSelectedRows();
        for (int row : selectedConversations) {
            selectedConv.add(conversationListTable.getValueAt(row, 0).header);
        }

        return selectedConv.toArray(new ConversationHeader[0]);
    }

    /**
     * @return the IDs of all conversations in the list
     */
    private EDynArray getAllConversationIds() {
        // Walks view rows from 0 until getValueAt runs past the sorter's mapping array and throws
        // ArrayIndexOutOfBoundsException, which ends the loop. Only rows that pass the current
        // search are collected, in display order.
        EDynArray convId = new EDynArray();

        try {
            for (int row = 0;;row++) {
                convId.append(conversationListTable.getValueAt(row, 0).header.getId());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Reached the end of the list.
        }

        return convId;
    }

    /**
     * Deletes all visible conversations in the list after confirmation.
     */
    public void deleteAll() {
        // ASSERT: EDT
        EclipseThreadWorker doRun = new EclipseThreadWorker() {

            @Override
            protected Void run() {
                deleteAll_CP();
                return null;
            }
        };
        doRun.runWithContentPane(parent);
    }

    /**
     * Called in caller-provided thread.
     */
    private void deleteAll_CP() {
        // Collects the rows under the model edit lock held inside getVisibleRows, so only
        // conversations passing the current search are included. All of them go in one
        // deleteConversations call after a single confirmation, and an empty list shows an error
        // instead of a prompt.
        ConversationWrappedHeader[] conversationsToDelete = conversationListTable.getVisibleRows();
        final ArrayList<String> work = new ArrayList<>();
        for (ConversationWrappedHeader conversation : conversationsToDelete) {
            work.add(conversation.header.getId());
        }

        final String[] conversationIds = work.toArray(new String[0]);

        if (conversationIds.length > 0) {
            int op = EclipseOptionPane.showConfirmDialog("delete_all", parent, "Are you sure you want to delete all " + conversationIds.length + " visible conversations in the list?", "Delete Visible Conversations", EclipseOptionPane.YES_NO_OPTION);
            if (op == EclipseOptionPane.YES_OPTION) {
                ConversationListInfo.deleteConversations(conversationIds);
            }
        } else {
            EclipseOptionPane.showErrorMessage("delete_unable", parent, "No conversations present to delete.", "Delete Visible Conversations");
        }
    }

    /**
     * Deletes all duplicate messages in the system
     */
    public void deleteDups() {
        // ASSERT: EDT
        EclipseThreadWorker doRun = new EclipseThreadWorker() {

            @Override
            protected Void run() {
                // Confirm if delete all duplicates
                int op = EclipseOptionPane.showConfirmDialog("delete_dups", parent, "Are you sure you want to delete all duplicated messages?", "Delete Duplicates", EclipseOptionPane.YES_NO_OPTION);
                // Nothing is deleted unless the user answers YES; finding the duplicates is left
                // to ConversationListInfo.
                if (op == EclipseOptionPane.YES_OPTION) {
                    ConversationListInfo.deleteDuplicates();
                }
                return null;
            }
        };
        doRun.runWithContentPane(parent);
    }

    public void deleteSelectedMessages() {
        // Delegates to the shown panel, so a conversation must be displayed when this is called.
        displayedConversation.deleteSelectedMessages();
    }

    public void createJobQueue() {
        EclipseThreadResultsWorker<Void> worker = new EclipseThreadResultsWorker<Void>() {

            @Override
            protected Void run() {
                if (displayedConversation == null) {
                    return null;
                }
                List<SwingMessageLabel> selectedMsgs = displayedConversation.getSelectedMessages();
                InputField inp = new InputField("", new Validation("INITIALS", "MCU"), 10, false);
                inp.setPreferredWidth(10);
                EDynArray tmp = EclipseOptionPane.showInputDialog("actionPerformed4", parent, "Enter user id to queue message to", inp, "Creating Job Queue");
                // Position 1,1,1 of the dialog result is read as the target user ID; an empty
                // string ends the job.
                String to = tmp.toString(1, 1, 1);
                if (to.equals("")) {
                    return null;
                }
                String from = "";
                String msg = "** Redirected Message From : ";
                if (selectedMsgs.size() > 0) {
                    final SwingMessageLabel selectedMsg = selectedMsgs.get(0);
                    from = displayedConversation.getUserList().toString(1, 1, 1);
                    msg = "** Redirected Message From : " + from + "\u00fd" + selectedMsg.getRawText().replace('\n', '\u00fd');
                }
                final TrackingLog elog = TrackingLog.createNew(to, msg);

                CallTrackingEntry cte = new CallTrackingEntry(elog);
                EclipseWindowController.createWindow(parent, cte);
                return null;
            }
        };
        worker.runWithContentPane(parent);
    }

    /**
     * Shows the raw text of the first selected message through Tools.viewEditString, or an error
     * when none is selected. It runs through executeWithoutUI and reads displayedConversation,
     * which must be non-null.
     */
    public void viewSelectedItem() {
        final EclipseThreadResultsWorker<Void> swingWorker = new EclipseThreadResultsWorker<Void>() {
            @Override
            protected Void run() {
                // ASSERT: BG (no EDT )
                final List<SwingMessageLabel> selectedMsgs = displayedConversation.getSelectedMessages();

                if (selectedMsgs.size() <= 0) {
                    EclipseOptionPane.showErrorMessage("del_error", parent, "Select one message from the current conversation.", "No messages selected");
                    return null;
                }

                SwingMessageLabel selectedMsg = selectedMsgs.get(0);
                String message = selectedMsg.getRawText();
                Tools.viewEditString(parent, message, false);

                return null;
            }
        };

        EclipseThreadHelper.executeWithoutUI(swingWorker);
    }

    /**
     * This method should be called on the EDT thread in case of GUI updates.
     * @param sortType the sort order to apply
     */
    public void sortConversationsBy(final SortType sortType) {
        EclipseThreadWorker doRun = new EclipseThreadWorker() {

            @Override
            public Void run() {
                // Setting the combo box fires its item listener only when the value actually
                // changes, which updates the sorter and tells the parent; the model is reloaded
                // either way.
                sortConvChoiceBox.setSelectedItem(sortType);
                refreshConversationList();
                return null;
            }

        };

        doRun.runLaterWithSwingUI();
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Reports the conversation node's minimum width, which init fixes at 100; getPreferredHeight
     * likewise returns 100.
     */
    public int getPreferredWidth() {
        return conversationNode.getMinimumSize().width;
    }

    public int getPreferredHeight() {
        return conversationNode.getMinimumSize().height;
    }

    /**
     * Only tears down a recipient-selection dialog that is still open.
     */
    public void close() {
        // Break down any open user selection
        if (userSelection != null) {
            userSelection.closeWindow(false);
        }
    }

    /**
     * Collects the IDs in the given order and sends every message of those conversations to hold
     * in BOTH_MODE.
     */
    public void printToHold(final ConversationHeader[] conversations) {
        EDynArray ids = new EDynArray();
        for (ConversationHeader conversation : conversations) {
            ids.append(conversation.getId());
        }

        EclipseConversationHelper.sendConversationMessagesToHold(ids, false, "", ConversationMode.BOTH_MODE);
    }

    /**
     * Handles printing or holding for the currently selected conversation
     *
     * @param isPrint whether or not to print messages ( if false sends to hold);
     */
    public void printMessages(boolean isPrint) {
        // With more than one conversation selected, all of them are sent to hold, whatever isPrint
        // says. Otherwise the shown conversation's messages are used, so a conversation must be
        // displayed.
        ConversationHeader[] selectedConvs = getSelectedConversations();
        if (selectedConvs.length > 1) {
            printToHold(selectedConvs);
            return;
        }

        List<SwingMessageLabel> selectedMsgs = displayedConversation.getSelectedMessages();
        int rowCnt = selectedMsgs.size();
        boolean printAll = false;

        // With zero or one message selected, the user may widen the job to every message. Saying
        // no with one selected prints just that one; with none selected the job is cancelled with
        // a warning.
        if (rowCnt <= 1) { // user didn't select a msg or selected only 1 to print. Ask them if they want to print all
            printAll = promptPrintAll(isPrint);
        }

        if (rowCnt <= 0 && !printAll) { // there were no selected messages to print and they canceled
            EclipseOptionPane.showWarningMessage("print_err", parent, "No messages were selected ", (isPrint ? "Print" : "Send to Hold") + " cancelled");
            return;
        }

        EDynArray selRows = new EDynArray();

        if (printAll) {
            // create a new ArrayList and add all of the labels from conversation to it
            selectedMsgs = new ArrayList<>();
            Collections.addAll(selectedMsgs, displayedConversation.getAllMessages());

            // set the new count
            rowCnt = selectedMsgs.size();
        }

        // selRows gets the value 1 at positions 1 through rowCnt, one flag per message; for three
        // messages, positions 1, 2 and 3 hold 1.
        for (int i = 1; i <= rowCnt; i++) {
            selRows.set(1, i, 1);
        }

        EDynArray printMsgs = new EDynArray();

        for (int i = 0; i < rowCnt; i++) {
            final SwingMessageLabel msg = selectedMsgs.get(i);

            EDynArray dateTime = EclipseConversationHelper.getDateTimeFromLabel(msg.getDateTimeText());

            printMsgs.set(1, i + 1, dateTime.lower(2));
            printMsgs.set(2, i + 1, msg.getFromUser());
            printMsgs.set(3, i + 1, msg.getRawText().replace('\n', '\u00fc'));
        }

        // Printing goes through PrintSubroutine, bound to the parent and told to delete its
        // document, while holding uses a plain EclipseSubroutine. Both pass the same six
        // arguments, matching PRINT_SUBR_ARG_CNT, and any failure is only logged.
        if (isPrint) {
            final PrintSubroutine ps = new PrintSubroutine(parent, "MESSAGE.QUEUE.PRINT", 6);
            ps.setArg(0, isPrint);
            ps.setArg(1, rowCnt);
            ps.setArg(2, EclipseSession.getUserID());
            ps.setArg(3, printAll); // use the all flag arg to identify function 0=print selected, 1 = print all messages
            ps.setArg(4, selRows);
            ps.setArg(5, printMsgs);
            ps.setDeleteDocument("1");
            try {
                ps.call();
            } catch (Exception e) {
                LOGGER.error("fail printing messages", e);
            }
        } else {
            EclipseSubroutine ps = new EclipseSubroutine("MESSAGE.QUEUE.PRINT", 6);
            ps.setArg(0, isPrint);
            ps.setArg(1, rowCnt);
            ps.setArg(2, EclipseSession.getUserID());
            ps.setArg(3, printAll); // use the all flag arg to identify function 0=print selected, 1 = print all messages
            ps.setArg(4, selRows);
            ps.setArg(5, printMsgs);
            try {
                ps.call();
            } catch (Exception e) {
                LOGGER.error("fail printing messages", e);
            }
        }
    }

    /**
     * Holds the messages of every conversation visible in the list, so an active search narrows
     * what is held.
     */
    public void printToHoldAllConversations() {
        EDynArray conversationIds = getAllConversationIds();

        EclipseConversationHelper.sendConversationMessagesToHold(conversationIds, false, "", ConversationMode.BOTH_MODE);
    }

    /**
     * Returns true only when the dialog answers index 0, the Yes button; any other result counts
     * as no.
     */
    private boolean promptPrintAll(boolean isPrint) {
        String prompt = "Would you like to " + (isPrint ? "Print" : "Hold") + " all messages in this conversation?";

        int ans = EclipseOptionPane.showOptionDialog("", parent, prompt, "Message Queue",
                EclipseOptionPane.QUESTION_MESSAGE, new String[]{"Yes", "No"}, new char[]{'Y', 'N'}, 1);

        return (ans == 0); // If yes, print all
    }

    /**
     * Reads the selection inside a Swing UI worker. With none selected it shows an error through a
     * separate content-pane worker; otherwise it starts the new-message flow with the selected
     * messages, which are sent once recipients are chosen.
     */
    public void forwardMessages() {
        EclipseThreadHelper.executeSwingUI(new EclipseThreadResultsWorker<Void>() {
            @Override
            protected Void run() {
                List<SwingMessageLabel> selectedMsgs = displayedConversation.getSelectedMessages();
                if (selectedMsgs.size() <= 0) {
                    EclipseThreadWorker worker = new EclipseThreadWorker() {
                        @Override
                        protected Void run() {
                            EclipseOptionPane.showErrorMessage("del_error", parent, "Select at least one message from the current conversation.", "No messages selected");
                            return null;
                        }
                    };
                    worker.runWithContentPane(parent);
                    return null;
                }
                handleNewMessage(selectedMsgs);
                return null;
            }
        });
    }

    public void resendMessages() {
        // Sends the selected messages again into the same displayed conversation; the error dialog
        // is shown on the calling thread.
        List<SwingMessageLabel> selectedMsgs = displayedConversation.getSelectedMessages();
        if (selectedMsgs.size() <= 0) {
            EclipseOptionPane.showErrorMessage("del_error", parent, "Select at least one message from the current conversation.", "No messages selected");
            return;
        }
        sendMessages(selectedMsgs);
    }

    public void sendMessages(final List<SwingMessageLabel> selectedMsgs) {
        sendMessages(selectedMsgs, null);
    }

    /**
     * A null conversation means the one displayed when the worker runs, not when this method is
     * called.
     */
    public void sendMessages(final List<SwingMessageLabel> selectedMsgs, final SwingSingleMessageWindow conversation) {
        EclipseThreadWorker doRun = new EclipseThreadWorker() {

            @Override
            protected Void run() {
                sendMessages_BG(selectedMsgs, conversation);
                return null;
            }
        };
        doRun.runWithContentPane(parent);
    }

    /**
     * All or nothing: if any recipient reports isMessageOk false, nothing is sent and one error
     * names every such recipient. Otherwise each message's raw text is dispatched in list order.
     */
    private void sendMessages_BG(List<SwingMessageLabel> selectedMsgs, SwingSingleMessageWindow conversation) {
        // ASSERT: bg no edt
        if (conversation == null) {
            conversation = displayedConversation;
        }
        UserInfo[] userList = conversation.getUsers();
        Vector<UserInfo> badUsers = new Vector<UserInfo>();
        for (UserInfo user : userList) {
            if (!user.isMessageOk()) {
                badUsers.add(user);
            }
        }
        if (!badUsers.isEmpty()) {
            // Each name is prefixed with ", " and the first two characters are dropped afterwards;
            // for Ann and Bob the builder holds ", Ann, Bob" and the dialog shows "Ann, Bob".
            StringBuilder badRecipientString = new StringBuilder();
            for (UserInfo badUser : badUsers) {
                badRecipientString.append(", ").append(badUser.getName());
            }

            // Clean up the leading ", "...
            badRecipientString.delete(0, 2);

            // Alert the user
            EclipseOptionPane.showErrorMessage("send_error", parent, "Can't send messages to " + badRecipientString.toString(), "Unavailable Recipient");

            return; // No attempt to send messages if we can't send all messages
        }

        for (SwingMessageLabel msg : selectedMsgs) {
            String basicMsg = msg.getRawText();
            conversation.dispatchMessage(basicMsg);
        }
    }

    /**
     * The label doubles as the action command, so the menu item must carry one of the two texts
     * actionPerformed handles; with zero selected the plural form is used. The texts are computed
     * now from the selection but applied later by a Swing worker, which also updates the shown
     * panel's delete text.
     */
    private void updateDeleteLabels() {
        // ASSERT: EDT
        ConversationHeader[] selected = getSelectedConversations();
        final String promptText, actionText;
        if (selected.length == 1) {
            promptText = "Delete the selected conversation?";
            actionText = "Delete Conversation";
        } else if (selected.length > 0) {
            promptText = "Delete all " + selected.length + " selected conversations?";
            actionText = "Delete Conversations";
        } else {
            promptText = "Delete zero selected conversations?";
            actionText = "Delete Conversations";
        }

        EclipseThreadWorker worker = new EclipseThreadWorker() {

            @Override
            protected Void run() {
                // ASSERT: EDT
                deleteContextMenuItem.setText(actionText);
                if (displayedConversation != null) {
                    displayedConversation.setDeleteText(actionText);
                }
                return null;
            }
        };

        worker.runLaterWithSwingUI();
    }

    /**
     * Starts the new-message flow with no messages to forward.
     */
    public void handleNewMessage() {
        handleNewMessage(null);
    }

    /**
     * Allows the user to select a user list for the new message and then pops up the message create window
     * @param selectedMsgs messages to send to the new conversation, or null
     */
    public void handleNewMessage(final List<SwingMessageLabel> selectedMsgs) {
        EclipseThreadWorker doRun = new EclipseThreadWorker() {

            @Override
            protected Void run() {
                handleNewMessageImpl_BG(selectedMsgs);
                return null;
            }

        };
        // The flow runs in a worker started with runLaterWithoutUI, so the recipient dialog is not
        // opened on the caller's stack.
        doRun.runLaterWithoutUI();
    }

    /**
     * userSelection doubles as a guard: while a recipient dialog is open, a second request only
     * brings that dialog to the front. The field is reset to null once showDialog returns and the
     * chosen list is read. An empty list ends the flow, and an empty generated ID shows an error.
     */
    private void handleNewMessageImpl_BG(final List<SwingMessageLabel> selectedMsgs) {

        //Create a new conversation that holds userList selected for the conversation.
        //And then, invoke this new conversation to display the message create window.
        if (userSelection == null) {
            userSelection = new NewMessageUserSelection();
            EclipseWindowController.showDialog(parent, userSelection, true, true);

            final EDynArray userList = userSelection.getUserList();
            userSelection = null; // Mark the user selection as no longer required.

            if (userList.dcount(1) == 0) {
                return;
            }

            // BUILD CONVERSATION ID HERE
            String conversationID = EclipseConversationHelper.getConversationID(userList);
            if (conversationID.isEmpty()) {
                EclipseOptionPane.showErrorMessage("new_error", parent, "Unable to set Conversation ID! Cannot create new conversation!", "Conversation Error");
                return;
            }
            // The session user ID is prefixed; user U1 and generated ID X give U1~X.
            String completeConversationID = EclipseSession.getUserID() + "~" + conversationID;

            // Schedule the conversation list manipulation on the Swing Event Dispatching Thread.
            EclipseThreadWorker doRun = new EclipseThreadWorker() {

                @Override
                protected Void run() {
                    // ASSERT: EDT
                    handleNewMessageImpl_EDT(userList, completeConversationID);

                    // Forwarded messages go to the panel cached for the new ID, not to the
                    // displayed one, so they reach the chosen recipients even before the centre
                    // panel is swapped.
                    if (selectedMsgs != null) {
                        // Send the messages from here directly.
                        SwingSingleMessageWindow sendToConversation = getInternalConversationFor(completeConversationID);

                        if (sendToConversation == null) {
                            return null;
                        }

                        sendMessages(selectedMsgs, sendToConversation);
                    }
                    return null;
                }
            };

            doRun.runLaterWithSwingUI();
        } else {
            // Send the user selection to the front.
            EclipseThreadWorker worker = new EclipseThreadWorker() {
                @Override
                protected Void run() {
                    // A second request only raises the open dialog; no new conversation is
                    // started.
                    userSelection.getParentFrame().toFront();
                    return null;
                }
            };
            worker.runLaterWithoutUI();
        }
    }

    /**
     * Tries in order: select the conversation in the current view; if it exists but the search
     * hides it, clear the search, reload and select. Otherwise create it, marked new, add it to
     * the model and select it, clearing the search if that still hides it. Each successful select
     * fires the selection listener, which displays the conversation.
     */
    private void handleNewMessageImpl_EDT(EDynArray userList, String conversationId) {
        // Implicitly on EDT
        if (selectConversation(conversationId)) {
            return;
        }

        // Simplest case - we have prior conversation
        if (conversationExists(conversationId)) {
            searchTextField.setValue("");

            SearchCriteria criteria = new SearchCriteria("");

            // The list is reloaded only when the criteria actually differ, so an unfiltered list
            // is not reloaded again.
            if (!searchCriteria.equals(criteria)) {
                searchCriteria = criteria;
                refreshConversationList();
            }

            // Now we can try selecting the search result.
            selectConversation(conversationId);
            return;
        }

        // Not seen so far; create the conversation entry.
        ConversationInfo conversationData = ConversationInfo.getConversationInfo(conversationId, userList);
        conversationData.setNew();

        ConversationHeader conversation = new ConversationHeader(conversationData);

        ((ConversationsTableModel) conversationListTable.getModel()).addRow(conversation);

        // Now we can try selecting the search result, if it still is implied by search criteria.
        if (selectConversation(conversationId)) {
            return;
        }

        // Clear the search criteria, refresh the list and select.
        searchTextField.setValue("");

        var criteria = new SearchCriteria("");
        if (!searchCriteria.equals(criteria)) {
            searchCriteria = criteria;
            refreshConversationList();
        }

        selectConversation(conversationId);
    }

    /**
     * Scans view rows until a match, or until getValueAt runs past the sorter mapping and throws,
     * which means not found. On a match only that row stays selected, replacing any multi-row
     * selection.
     */
    public boolean selectConversation(String conversationId) {
        try {
            for (int row = 0; ; row++) {
                ConversationHeader conversation = conversationListTable.getValueAt(row, 0).header;

                if (conversationId.equals(conversation.getId())) {
                    conversationListTable.getSelectionModel().setSelectionInterval(row, row);
                    return true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) { /* We failed to locate the conversation.  Treat it same as if we looped to end. */ }

        return false;  // Could not switch to an old conversation.
    }

    /**
     * Checks every known header from ConversationListInfo, ignoring the search, whereas
     * selectConversation sees only visible rows.
     */
    private boolean conversationExists(String conversationId) {
        ConversationHeader[] conversations = ConversationListInfo.getAllConversationHeaders();
        for (ConversationHeader conversation : conversations) {
            if (conversationId.equals(conversation.getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Does nothing if init has not set parent; otherwise a worker closes the parent window,
     * reading parent into a local there first.
     */
    public void handleClose() {
        if (parent == null) {
            return;
        }
        EclipseThreadWorker doRun = new EclipseThreadWorker() {

            @Override
            protected Void run() {
                ContentPane parentReference = parent;
                if (parentReference != null) {
                    parentReference.closeWindow();
                }
                return null;
            }
        };
        doRun.runLaterWithoutUI();
    }

    private SearchCriteria getSearchCriteria() {
        // The criteria object is replaced only when the field text differs, so repeated calls with
        // unchanged text return the same object.
        String filterText = searchTextField.getValue().toString(1, 1, 1);

        if (!filterText.equals(searchCriteria.getSearchText())) {
            SearchCriteria searchCriteria = new SearchCriteria(filterText);
            this.searchCriteria = searchCriteria;
        }

        return this.searchCriteria;
    }

    public void setPressEnterToSend(boolean value) {
        if (displayedConversation != null) {
            displayedConversation.setPressEnterToSend(value);
        }
    }

    @Override
    public void requestFocus() {
        // Focus goes to the shown conversation panel; with none shown, the request is dropped and
        // this panel does not take focus either.
        if (displayedConversation != null) {
            displayedConversation.requestFocus();
        }
    }

    /**
     * Null when no conversation is displayed.
     */
    public String getConversationID() {
        SwingSingleMessageWindow displayedConversation = this.displayedConversation;
        if (displayedConversation == null) {
            return null;
        }
        return displayedConversation.getConversationID();
    }

    public JPanel getContent() {
        return content;
    }

    /**
     * Stores the criteria for this panel and passes them to the shown conversation, then starts or
     * wakes the search watcher.
     */
    public void searchCriteriaUpdated(SearchCriteria criteria) {
        this.searchCriteria = criteria;
        if (displayedConversation != null) {
            displayedConversation.setSearchCriteria(criteria);
        }

        updateUIForSearch();
    }

    @Override
    public void dataUpdated(MessagingDataProvider updateSource) {
        // Only updates from ConversationListInfo reload the list, and the reload is queued to a
        // Swing UI worker, so the model and sorter change on the Swing thread.
        if (updateSource instanceof ConversationListInfo) {
            EclipseThreadWorker doRun = new EclipseThreadWorker() {

                @Override
                protected Void run() {
                    // ASSERT: EDT
                    refreshConversationList();
                    return null;
                }
            };

            doRun.runLaterWithSwingUI();
        }
    }

    public boolean isSearchInProgress() {
        return ConversationListInfo.isPerformingSearch();
    }

    /**
     * While a search runs, a single SearchResultsWatcher is created by double-checked locking on
     * this panel; the volatile field makes the second check see a write from another thread. When
     * no search runs, any watcher is woken with notifyAll on its own monitor, the one its wait
     * uses, so it sees the end without sleeping out its 100 ms.
     */
    private void updateUIForSearch() {
        if (ConversationListInfo.isPerformingSearch()) {
            if (resultWatcher == null) {
                synchronized (this) {
                    if (resultWatcher == null) {
                        // Instantiate the search results watcher.
                        SearchResultsWatcher resultWatcher = new SearchResultsWatcher();
                        this.resultWatcher = resultWatcher;
                        resultWatcher.runWithContentPane(parent);
                    }
                }
            }
        } else {
            SearchResultsWatcher resultWatcher = this.resultWatcher;

            if (resultWatcher != null) {
                synchronized (resultWatcher) {
                    resultWatcher.notifyAll();
                }
            }
        }
    }

    /**
     * The model always receives every known header; filtering happens only in the sorter.
     */
    private void refreshConversationList() {
        ((ConversationsTableModel) conversationListTable.getModel()).setData(ConversationListInfo.getAllConversationHeaders());
        conversationSorter.doSort();
    }

    /**
     * This panel's copy of the search; ConversationsSorter keeps its own separate copy, and that
     * copy is the one filtering uses.
     */
    private SearchCriteria searchCriteria = new SearchCriteria("");
    /**
     * Creation time; auto-selecting the top row is allowed only within 5000 ms of it.
     */
    private final long firstOpen = System.currentTimeMillis();
    /**
     * True until the window's first conversation is shown or the 5-second auto-select period ends.
     */
    private boolean isNewWindow = true;
    private JPanel content = null;
    private SwingEclipseConversationsDialog parent;
    private JPopupMenu contextMenu;
    private EMenuItem deleteContextMenuItem;
    /**
     * Non-null only while a recipient dialog is open; handleNewMessageImpl_BG uses it as a guard,
     * and close tears it down.
     */
    private NewMessageUserSelection userSelection = null;
    private volatile boolean isInitialized = false;
    /**
     * Panels built for forwarding, keyed by conversation ID; the values are weak, so cached panels
     * do not outlive their other users.
     */
    private Hashtable<String, WeakReference<SwingSingleMessageWindow>> conversationMap = new Hashtable<String, WeakReference<SwingSingleMessageWindow>>();
    /**
     * Set while a watcher is running; the watcher clears it itself when the search ends.
     */
    private volatile SearchResultsWatcher resultWatcher = null;
    /**
     * Keeps each header's update listener alive. The keys are weak and each listener refers to its
     * header only weakly, so an entry can go once nothing else holds the header.
     */
    private WeakHashMap<ConversationHeader, ConversationHeaderUpdateListener> listenees = new WeakHashMap<>();
    private static final Logger LOGGER = Logger.getLogger(SwingEclipseConversations.class);
    /**
     * Same name and argument count as the literals printMessages passes.
     */
    public static final String PRINT_SUBR = "MESSAGE.QUEUE.PRINT";
    public static final int PRINT_SUBR_ARG_CNT = 6;

    /**
     * Table model holding the wrapped conversation headers, kept sorted by conversation ID.
     */
    public class ConversationsTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        /**
         * Always sorted by conversation ID, the wrapper's natural order; the binary search in
         * stateChanged depends on that.
         */
        private ConversationWrappedHeader[] conversations = new ConversationWrappedHeader[0];
        /**
         * The owner thread and re-entry count of the edit lock, guarded by this model's monitor.
         */
        private Thread editLockThread = null;
        private int editLockDepth = 0;

        public ConversationsTableModel() {
        }


        /**
         * Notifies the listeners, logging and swallowing any error they throw.
         */
        @Override
        public void fireTableChanged(final TableModelEvent e) {
            // Walks the listener list from the end as AbstractTableModel does, but isolates each
            // listener, so one that throws cannot keep the rest from the event.
            Object[] listeners = listenerList.getListenerList();

            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == TableModelListener.class) {
                    try {
                        ((TableModelListener) listeners[i + 1]).tableChanged(e);
                    } catch (ArrayIndexOutOfBoundsException err) {
                        // May be caused by asynchronous updates; logged as info only.
                        LOGGER.info("Bounds error (harmless?) in table update", err);
                    } catch (Throwable err) {
                        // Keep notifying the remaining listeners.
                        LOGGER.warn("Error in table update", err);
                    }
                }
            }
        }

        @Override
        public int getRowCount() {
            return conversations.length;
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        /**
         * The column index is ignored because the model has a single column.
         */
        @Override
        public ConversationWrappedHeader getValueAt(int rowIndex, int ignored) {
            return conversations[rowIndex];
        }


        /**
         * Lock data in anticipation of an edit of the data.
         */
        protected synchronized void editLock() {
            // A per-thread reentrant lock built on the model's monitor: other threads wait in
            // editLockCheck, whose wait releases the monitor, while the owner only raises the
            // count. Every editLock must be matched by an editUnlock in a finally block.
            editLockCheck();
            editLockThread = Thread.currentThread();
            editLockDepth++;
        }

        /**
         * Unlock check in anticipation of completed updates.
         */
        protected synchronized void editUnlock() {
            // An unlock from a thread other than the owner is ignored. When the count drops to 0,
            // the owner is cleared and waiting threads are woken.
            if (editLockThread == Thread.currentThread()) {
                editLockDepth--;
                if (editLockDepth <= 0) {
                    editLockDepth = 0;
                    editLockThread = null;
                    notifyAll();
                }
            }
        }


        /**
         * Used by other threads to wait until the lock request can be granted.  This only waits
         * if it's required by a (presumed other) thread holding the exclusive right to edit the table model data.
         */
        private synchronized void editLockCheck() {
            // Interrupts are swallowed and the loop retries, so a waiting thread leaves only once
            // the lock is free or already its own.
            while (editLockThread != null && editLockThread != Thread.currentThread()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // Continue to allow retry...
                }
            }
        }

        /**
         * Wraps each header, applies the rows under the edit lock and resorts. The sorter's doSort
         * takes the same lock, which works because the lock is reentrant for this thread.
         */
        public synchronized void setData(ConversationHeader[] newConversations) {
            editLock();
            try {
                ConversationWrappedHeader[] newWrappedConversations = new ConversationWrappedHeader[newConversations.length];

                for (int idx = 0; idx < newConversations.length; idx++) {
                    newWrappedConversations[idx] = new ConversationWrappedHeader(newConversations[idx]);
                }

                setData(newWrappedConversations);
                conversationSorter.doSort(); // Table row ordering is likely new
            } finally {
                editUnlock();
            }
        }


        /**
         * Sorts the new rows by ID in place and swaps them in, then fires the narrowest event it
         * can work out. Added rows with none removed fire rowsInserted when they form one block;
         * for example, old A, C and new A, B, C add B at index 1 and fire rowsInserted(1, 1). A
         * mirrored test fires rowsDeleted for a single block of removals, and anything else fires
         * rowsUpdated from 0 to the larger length.
         */
        private synchronized void setData(ConversationWrappedHeader[] newConversations) {
            ConversationWrappedHeader[] oldConversations = conversations;

            // Sort the new results.  We do this so we can be sure of an equivalent ordering
            Arrays.sort(newConversations);

            // Assign our new data in sorted order
            conversations = newConversations;

            boolean changeAll = false;

            // Arrays.equals compares through equals, which uses the ID, so the same IDs in the
            // same order count as unchanged even when header contents differ.
            if (!Arrays.equals(oldConversations, newConversations)) {
                // Identify the range of changed records.  If the added or removed records are not
                // contiguous, the whole table is updated.
                if (newConversations.length > oldConversations.length) {
                    ArrayList<ConversationWrappedHeader> newConversationsSet = new ArrayList<>();
                    ArrayList<ConversationWrappedHeader> oldConversationsSet = new ArrayList<>();

                    /*
                     * For our old and new conversation sets, we construct set-like view so we can do set-like operations on such as equals.
                     */
                    Collections.addAll(newConversationsSet, newConversations);
                    Collections.addAll(oldConversationsSet, oldConversations);

                    boolean rowsDeleted = !newConversationsSet.containsAll(oldConversationsSet);

                    if (!rowsDeleted) {
                        ArrayList<ConversationWrappedHeader> addedConvs = new ArrayList<>();
                        addedConvs.addAll(newConversationsSet);
                        addedConvs.removeAll(oldConversationsSet);

                        final ConversationWrappedHeader first = addedConvs.get(0);
                        final ConversationWrappedHeader last = addedConvs.get(addedConvs.size() - 1);
                        final int firstIndex = newConversationsSet.indexOf(first);
                        final int lastIndex = newConversationsSet.indexOf(last);

                        // addedConvs keeps the sorted order, so first and last are the outermost
                        // additions. For old A, C and new A, B, C, D, B and D sit at 1 and 3; 3 -
                        // 1 + 1 = 3 is not 2, so the whole table is flagged.
                        boolean contiguous = (lastIndex - firstIndex + 1) == addedConvs.size();

                        if (contiguous) {
                            fireTableRowsInserted(firstIndex, lastIndex);
                        } else {
                            changeAll = true;
                        }
                    } else {
                        changeAll = true;
                    }
                } else if (newConversations.length < oldConversations.length) {
                    // Rows were removed.
                    ArrayList<ConversationWrappedHeader> newConversationsSet = new ArrayList<>();
                    ArrayList<ConversationWrappedHeader> oldConversationsSet = new ArrayList<>();

                    /*
                     * For our old and new conversation sets, we construct set-like view so we can do set-like operations on such as equals.
                     */
                    Collections.addAll(newConversationsSet, newConversations);
                    Collections.addAll(oldConversationsSet, oldConversations);

                    boolean rowsAdded = !oldConversationsSet.containsAll(newConversationsSet);

                    if (!rowsAdded) {
                        ArrayList<ConversationWrappedHeader> deletedConvs = new ArrayList<>();
                        deletedConvs.addAll(oldConversationsSet);
                        deletedConvs.removeAll(newConversationsSet);

                        final ConversationWrappedHeader first = deletedConvs.get(0);
                        final ConversationWrappedHeader last = deletedConvs.get(deletedConvs.size() - 1);
                        final int firstIndex = oldConversationsSet.indexOf(first);
                        final int lastIndex = oldConversationsSet.indexOf(last);

                        boolean contiguous = (lastIndex - firstIndex + 1) == deletedConvs.size();

                        if (contiguous) {
                            fireTableRowsDeleted(firstIndex, lastIndex);
                        } else {
                            changeAll = true;
                        }
                    } else {
                        changeAll = true;
                    }
                } else { // Something changed ordering; don't bother trying to figure out a contiguous range.
                    changeAll = true;
                }

                if (changeAll) {
                    int lastRow = Math.max(oldConversations.length, newConversations.length);
                    fireTableRowsUpdated(0, lastRow);
                }
            } else { // Conversation set Same, and order the same.  Therefore do individual updates.

                ArrayList<ConversationWrappedHeader> oldConversationsSet = new ArrayList<>();

                Collections.addAll(oldConversationsSet, oldConversations);

                boolean mustRepaint = false;

                // Same IDs in the same order, so only a repaint is needed. mustRepaint stays true
                // once set, so the first row that needs painting and every row after it record
                // their painted values through notifyPaint.
                for (ConversationWrappedHeader conversation : oldConversationsSet) {
                    mustRepaint |= conversation.isPaintRequired();

                    if (mustRepaint) {
                        // Record the values painted so we won't repaint again for them.
                        conversation.notifyPaint();
                    }
                }

                if (mustRepaint) {
                    // One table repaint within 100 ms covers all changed rows.
                    conversationListTable.repaint(100);
                }
            }
        }

        /**
         * Appends the wrapped header, then setData re-sorts by ID, so a new ID lands in its sorted
         * place and fires rowsInserted for that one index.
         */
        public synchronized void addRow(ConversationHeader newConversation) {
            editLock();
            try {
                ConversationWrappedHeader[] newConversations = Arrays.copyOf(conversations, conversations.length + 1);

                newConversations[newConversations.length - 1] = new ConversationWrappedHeader(newConversation);

                setData(newConversations);
                conversationSorter.doSort(); // Table row ordering is likely new
            } finally {
                editUnlock();
            }
        }

        public ConversationWrappedHeader[] getRows() {
            // A shallow copy of the current array, so callers such as doSort iterate over a fixed
            // set of rows.
            return conversations.clone();
        }

        /**
         * Finds the row by ID with a binary search, which works because conversations is kept
         * sorted by ID; a header not in the model fires nothing.
         */
        public void stateChanged(ConversationHeader header) {
            final ConversationWrappedHeader wrappedHeader = new ConversationWrappedHeader(header);
            final int index = Arrays.binarySearch(conversations, wrappedHeader);

            if (index >= 0) {
                fireTableRowsUpdated(index, index);
            }
        }

    }

    /**
     * A table whose row arguments are view indices; JTable maps them through ConversationsSorter
     * before reaching the model.
     */
    public class ConversationsTable extends JTable {
        private static final long serialVersionUID = 1L;

        public ConversationsTable(ConversationsTableModel model) {
            super(model);
        }

        @Override
        protected void paintComponent(Graphics gIgnored) {

            // While a search runs, a "Searching" message is painted instead of rows; "No search
            // results." appears when the sorter reports an empty filtered result; otherwise rows
            // paint normally.
            if (isSearchInProgress()) {
                String text = "Searching";

                // The dot count cycles every 600 ms through none, one, two and three, so the cycle
                // repeats every 2.4 seconds; a clock reading of 1800 ms gives 3 % 4 = 3, three
                // dots. The watcher's repaint every 100 ms keeps it moving.
                switch ((int)((System.currentTimeMillis() / 600) % 4)) {
                    case 1:
                        text = text + ".";
                        break;
                    case 2:
                        text = text + "..";
                        break;
                    case 3:
                        text = text + "...";
                        break;
                }

                // Copy the graphics object & avoid using the parent's painting features
                Graphics2D g = (Graphics2D) gIgnored.create();
                // Blank the renderer
                g.clearRect(getX(), getY(), getWidth(), getHeight());

                Font defaultFont = EclipseFontManager.getEclipseFont();
                // The text uses double the standard font size, with its baseline three font
                // heights down and 1.5 font heights in from the left.
                g.setFont(defaultFont.deriveFont(2f * defaultFont.getSize2D()));

                float fontHeight = EclipseFontManager.getEclipseFontHeight();
                float baselineIndex = 3.0f * fontHeight;
                int xOffset = (int) (1.5f * fontHeight);
                g.setColor(EclipseColorManager.DISTRIBUTION_LILAC);
                g.drawString(text, getX() + xOffset, getY() + baselineIndex);
                g.dispose();

                // Restart the results watcher if it was lost.
                if (resultWatcher == null) {
                    System.err.println("Failsave startup of results watcher");
                    updateUIForSearch();
                }
            } else if (getRowCount() == 0 && conversationSorter.isNoResults()) {
                // if search results found 0 rows, display no matches found
                String text = "No search results.";

                // Copy the graphics object & avoid using the parent's painting features
                Graphics2D g = (Graphics2D) gIgnored.create();
                // Blank the renderer
                g.clearRect(getX(), getY(), getWidth(), getHeight());

                g.setFont(EclipseFontManager.getEclipseFont());
                float fontHeight = EclipseFontManager.getEclipseFontHeight();
                float baselineIndex = 6.0f * fontHeight/5;
                int textWidth = g.getFontMetrics().stringWidth(text);
                // Centres the text horizontally with its baseline 1.2 font heights down, 19.2
                // pixels for a font height of 16.
                int xOffset = (getWidth() - textWidth) / 2;
                g.setColor(EclipseColorManager.RED);
                g.drawString(text, getX() + xOffset, getY() + baselineIndex);
                g.dispose();
            } else {
                super.paintComponent(gIgnored);
            }
        }

        @Override
        public void setRowSelectionInterval(int index0, int index1) {

            super.setRowSelectionInterval(index0, index1);
        }


        /**
         * Return conversation header data in the first column.
         */
        @Override
        public ConversationWrappedHeader getValueAt(int row, int column) {
            // The cast holds because the model stores only ConversationWrappedHeader values.
            return (ConversationWrappedHeader) super.getValueAt(row, column);
        }


        /**
         * Copies the rows in view order while holding the model edit lock, so setData and doSort
         * on other threads cannot swap the data mid-copy.
         */
        public ConversationWrappedHeader[] getVisibleRows() {
            // Lock the ConversationsTableModel to make sure the most recent copy doesn't change during iteration.
            conversationListTableModel.editLock();
            try {
                ArrayList<ConversationWrappedHeader> rows = new ArrayList<>();

                int tableSize = getRowCount();
                for (int row = 0; row < tableSize; row++) {
                    rows.add(getValueAt(row, 0));
                }

                return rows.toArray(new ConversationWrappedHeader[0]);
            } finally {
                conversationListTableModel.editUnlock();
            }
        }


    }

    /**
     * Wraps a header with identity by ID and a snapshot of the values it was last painted with.
     */
    public static class ConversationWrappedHeader implements Comparable<ConversationWrappedHeader> {

        public final ConversationHeader header;
        private String lastMessage = null;
        private String lastTime = "";
        private boolean wasUnread = false;

        public ConversationWrappedHeader(ConversationHeader header) {
            // Null is rejected up front because hashing, equality and ordering all read
            // header.getId().
            if (header == null) {
                throw new IllegalArgumentException("Header may not be null");
            }

            this.header = header;
        }

        @Override
        public int hashCode() {
            // Hashing, equality and ordering all use only the ID, so wrappers of two header
            // objects for one conversation are interchangeable in lists, Arrays.equals and binary
            // searches.
            return header.getId().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }

            ConversationWrappedHeader other = (ConversationWrappedHeader) obj;

            return Objects.equals(header.getId(), other.header.getId());
        }

        @Override
        public int compareTo(ConversationWrappedHeader o) {
            return header.getId().compareTo(o.header.getId());
        }

        /**
         * Records the last message, the date-time and whether any message was unread, the three
         * values isPaintRequired compares.
         */
        public void notifyPaint() {
            lastMessage = header.getLastMessage();
            lastTime = header.getDateTime();
            wasUnread = header.getUnreadCount() != 0;
        }

        /**
         * A wrapper never painted, with lastMessage still null, always needs painting; otherwise
         * any change in the three snapshot values does. Unread is compared only as yes or no, so
         * going from 2 to 3 unread does not count.
         */
        public boolean isPaintRequired() {
            if (lastMessage == null) {
                return true; // Not painted yet.
            }

            boolean mustRepaint = false;

            mustRepaint |= !lastMessage.equals(header.getLastMessage());
            mustRepaint |= !lastTime.equals(header.getDateTime());
            mustRepaint |= wasUnread != (header.getUnreadCount() != 0);

            return mustRepaint;
        }

        @Override
        public String toString() {
            return "ConversationWrappedHeader[\"" + Arrays.toString(header.getUserList()) + "\"]";
        }

    }

    /**
     * Marks the newly selected conversation as read and displays it.
     */
    public class ConversationListSelectionListener implements ListSelectionListener {

        @Override
        public synchronized void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                return;
            }

            int selected = conversationListTable.getSelectionModel().getLeadSelectionIndex();
            ConversationHeader datum = null;

            try {
                datum = selected < 0 ? null : conversationListTable.getValueAt(selected, 0).header;
            } catch (IndexOutOfBoundsException err) {
                // Selection out of range; treated as no selection.
            }

            if (datum == null) {
                // With no row and nothing shown, there is nothing to clear.
                if (displayedConversation == null) {
                    return;
                }
            } else if (displayedConversation != null && displayedConversation.getConversationID().equals(datum.getId())) {
                // Already displayed.
                return;
            }

            if (focusInWindow() && selected >= 0 && datum != null) {
                ConversationInfo conv = ConversationInfo.getConversationInfo(datum.getId());
                if (conv != null) {
                    conv.markRead();
                }
            }

            updateDisplayedConversation();
        }

        /**
         * @return true if the conversation list is inside the focused window
         */
        private boolean focusInWindow() {
            // Walks up from the table through its parents; the result is true only when the
            // focused window is one of them.
            Window focusedWindow = EKeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();

            if (focusedWindow == null) {
                return false;
            }

            for (Container comp = conversationListTable; comp != null; comp = comp.getParent()) {
                if (comp == focusedWindow) {
                    return true;
                }
            }

            return false;
        }

    }

    /**
     * Needs to:
     * <ul>
     * <li>be able to access underlying model row based on the view row
     * <li>support sorting</li>
     * <li>filter the rows by the current search criteria</li>
     * </ul>
     */
    public class ConversationsSorter extends RowSorter<ConversationsTableModel> {
        /**
         * A row sorter that does its own filtering and ordering and rebuilds both index mappings
         * in full on every model event.
         */
        private ConversationsTableModel model;
        private SortType sort = SortType.NEWEST_ON_TOP;
        /**
         * mappingViewToModel has one entry per visible row; mappingModelToView has one per model
         * row, holding -1 for rows the search hides.
         */
        private int[] mappingViewToModel = new int[0];
        private int[] mappingModelToView = new int[0];
        // Internal search criteria
        private SearchCriteria searchCriteria = new SearchCriteria("");
        /**
         * True only when a search is set and no row passes it.
         */
        private boolean noResults = false;

        public ConversationsSorter(ConversationsTableModel model) {
            this.model = model;
        }

        @Override
        public ConversationsTableModel getModel() {
            return model;
        }

        @Override
        @Deprecated(since = "forever")
        public void toggleSortOrder(int column) {
            // Sorting by column click is refused; the order changes only through setSort.
            throw new UnsupportedOperationException("Not implemented.  Use setSort()");
        }

        /**
         * Set the required sort type
         * @param sort SortType to sort on
         */
        public synchronized void setSort(SortType sort) {

            // The list is resorted only when the type actually changes.
            if (this.sort != sort) {
                this.sort = sort;
                doSort();
            }
        }

        public SortType getSort() {
            return sort;
        }

        /**
         * The search results are updated here.
         */
        public void refreshSearchCriteria() {
            EclipseThreadWorker doRun = new EclipseThreadWorker() {

                @Override
                protected Void run() {
                    refreshSearchCriteria_Impl();
                    return null;
                }
            };

            // The update runs in a worker with the parent content pane.
            doRun.runWithContentPane(parent);
        }

        /**
         * Update the search criteria & check if it has changed
         */
        public synchronized void refreshSearchCriteria_Impl() {
            // Reads the editor text directly. When it yields criteria different from the last
            // ones, they are stored, pushed to EclipseMessageManager and the list is reloaded; the
            // search watcher check runs either way.
            SearchCriteria criteria = new SearchCriteria(searchTextField.getEditor().getText());

            if (!searchCriteria.equals(criteria)) {
                searchCriteria = criteria;
                EclipseMessageManager.getInstance().setSearchCriteria(searchCriteria);
                refreshConversationList();
            }

            updateUIForSearch();
        }

        @Override
        public int convertRowIndexToModel(int index) {
            // Maps a view index to a model index; an index past the visible count throws
            // ArrayIndexOutOfBoundsException, which several outer loops use to find the end.
            return mappingViewToModel[index];
        }

        @Override
        public int convertRowIndexToView(int index) {
            // Returns -1 for a model row the search hides.
            return mappingModelToView[index];
        }

        @Override
        public void setSortKeys(List<? extends SortKey> keys) {
            throw new UnsupportedOperationException("Sort keys are not supported.");
        }

        @Override
        public List<? extends SortKey> getSortKeys() {
            // No sort keys are exposed, since the order comes from SortType rather than from
            // columns.
            return null;

        }

        @Override
        public int getViewRowCount() {
            return mappingViewToModel.length;
        }

        @Override
        public int getModelRowCount() {
            // Counts the model rows seen at the last sort, which can trail the model until the
            // next doSort.
            return mappingModelToView.length;
        }

        // Row data reorganized/replaced entirely
        @Override
        public void modelStructureChanged() {
            // Every model notification triggers a full rebuild; the given row ranges are ignored.
            doSort();
        }

        // Data contained within rows (ignore columns) completely replaced.  View order may flip about.
        @Override
        public void allRowsChanged() {
            doSort();
        }

        @Override
        public void rowsInserted(int firstRow, int endRow) {
            doSort();
        }

        @Override
        public void rowsDeleted(int firstRow, int endRow) {
            doSort();

        }

        @Override
        public void rowsUpdated(int firstRow, int endRow) {
            doSort();
        }

        // Case with specific column.
        @Override
        public void rowsUpdated(int firstRow, int endRow, int column) {
            doSort();
        }

        /**
         * Sort the data.  Does a safe view-builder for the case that the model was changed under the hood.
         */
        private synchronized void doSort() {
            // Make sure the model isn't changed part-way through.
            model.editLock();

            // Holds the model edit lock throughout, so rows cannot change mid-build. New mappings
            // are built in locals and assigned only at the end, so readers never see a half-built
            // pair.
            try {
                // We build new mappings then swap them in.  We change only when the entire view state is built.
                SortType sort = this.sort;
                SearchCriteria searchCriteria = this.searchCriteria;

                ConversationWrappedHeader[] modelWrappedRows = model.getRows();
                ConversationHeader[] modelRows = new ConversationHeader[modelWrappedRows.length];

                for (int idx = 0; idx < modelRows.length; idx++) {
                    modelRows[idx] = modelWrappedRows[idx].header;
                }

                // Filters first, then sorts only the surviving rows with the chosen SortType.
                ConversationHeader[] viewRows = searchCriteria.filter(modelRows);

                // Arrays.sort and Arrays.binarySearch use the same comparator, so they interoperate.
                Arrays.sort(viewRows, sort);

                int[] toView = new int[modelRows.length];
                int[] toModel = new int[viewRows.length];

                boolean changed = (viewRows.length != mappingViewToModel.length);

                HashSet<Integer> dupCheckSet = new HashSet<>();

                for (int modelIndex = 0; modelIndex < modelRows.length; modelIndex++) {
                    final ConversationHeader datum = modelRows[modelIndex];
                    // Each model row is found in the sorted view by binary search with the same
                    // comparator; a negative result means the search hid it. For model A, B, C
                    // where only A and C pass and C sorts first, toView becomes 1, -1, 0 and
                    // toModel becomes 2, 0. Every comparison falls back to the ID, so two rows
                    // compare equal only when their IDs match, which the duplicate check reports.
                    int viewIndex = Arrays.binarySearch(viewRows, datum, sort);
                    // If it's negative -- not found.
                    // If positive (>=0) -- This position is it.
                    // Warn for duplicates
                    if (viewIndex >=  0) {
                        if (!dupCheckSet.add(viewIndex)) {
                            LOGGER.error("Duplicate row index in list of visible conversations!", new IllegalStateException("View index " + viewIndex + " duplicated in model"));
                        }
                    }

                    toView[modelIndex] = (viewIndex < 0) ? -1 : viewIndex;

                    if (viewIndex >= 0) {
                        toModel[viewIndex] = modelIndex;
                    }
                }

                // An event fires only when the visible count or the model-to-view mapping changed.
                changed = changed || !Arrays.equals(mappingModelToView, toView);

                // Replace the old array.
                int[] oldModelToView = mappingViewToModel;

                mappingViewToModel = toModel;
                mappingModelToView = toView;

                // This lets the table tell "no results" apart from an empty list.
                noResults = !searchCriteria.isEmpty() && mappingViewToModel.length == 0;

                // Fire model update
                if (changed) {
                    // The previous view-to-model array is what RowSorter events use to translate
                    // old view indices, such as those of the current selection.
                    fireRowSorterChanged(oldModelToView);
                }
            } catch (Throwable err) {
                // Any failure falls back to an identity mapping with every model row visible; 3
                // rows map to 0, 1, 2 both ways, and a change event is always fired.
                LOGGER.error("Fault sorting conversations - failsafe sort applied.", err);

                ConversationWrappedHeader[] modelRows = model.getRows();

                // Set our new mappings (same each way).
                int[] newMap = new int[modelRows.length];
                for (int idx = modelRows.length - 1; idx >= 0; idx--) {
                    newMap[idx] = idx;
                }

                int[] oldModelToView = mappingViewToModel;

                mappingViewToModel = newMap;
                mappingModelToView = newMap;
                fireRowSorterChanged(oldModelToView);
            } finally {
                model.editUnlock();
            }
        }


        /**
         * Reports if we have no results and a criteria exists.
         *
         * @return the noResults
         */
        public boolean isNoResults() {
            return noResults;
        }

    }

    /**
     * Sorts conversation headers by their ID.
     */
    public class IntrinsicSort implements Comparator<ConversationHeader> {


        @Override
        public int compare(ConversationHeader o1, ConversationHeader o2) {
            // Orders by ID alone, the same order ConversationWrappedHeader uses.
            return o1.getId().compareTo(o2.getId());
        }

    }

    /**
     * Presents one Conversation.header to the conversation list.
     */
    public class ConversationHeaderRenderer implements TableCellRenderer {

        /**
         * One Conversation panel is reused for every cell; configureFor resets all its labels and
         * icons before each paint.
         */
        Conversation renderer = new Conversation();

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Marks the row as painted with its current values, so the repaint check in setData
            // skips it until they change.
            final ConversationHeader datum = ((ConversationWrappedHeader) value).header;
            ((ConversationWrappedHeader) value).notifyPaint();

            final int colWidth = table.getColumnModel().getColumn(0).getWidth();
            final int rowHeight = table.getRowHeight();

            renderer.configureFor(datum, isSelected, hasFocus, colWidth, rowHeight);

            // Create a listener on the datum if required, and store it so it is retained while the header is in use.
            if (!listenees.containsKey(datum)) {
                listenees.put(datum, new ConversationHeaderUpdateListener(datum));
            }

            return renderer;
        }
    }


    /**
     * Listener for the conversation header.  Is responsible for asking the table model to update the header when the userInfo changes state.
     */
    public class ConversationHeaderUpdateListener implements MessagingDataListener {

        WeakReference<ConversationHeader> headerReference;

        /**
         * Get a listener for a conversation header, registered with the single user of the conversation.
         */
        public ConversationHeaderUpdateListener(final ConversationHeader conversationHeader) {
            this.headerReference = new WeakReference<>(conversationHeader);

            UserInfo[] users = conversationHeader.getUserList();

            if (users.length == 1) {
                users[0].addListener(this);
            }
        }

        @Override
        public void dataUpdated(MessagingDataProvider updateSource) {
            // The header is held weakly; once it has been collected, updates are ignored.
            ConversationHeader header = headerReference.get();

            if (header != null) {
                ConversationsTableModel tableModel = (ConversationsTableModel) conversationListTable.getModel();
                tableModel.stateChanged(header);
            }
        }

    }

    /**
     * This JComponent puts on the clothes that look like what a conversation header should look like.
     */
    private class Conversation extends JPanel {
        private static final long serialVersionUID = 1L;
        /**
         * Width and height from the last configureFor call; all three size getters return them, so
         * the panel always matches the column width and row height.
         */
        private int fixedWidth;
        private int fixedHeight;
        /**
         * Both unread icons have the same size, the second fully transparent (alpha 0), so the
         * marker keeps its space with or without unread messages; a font height of 16 makes them
         * 12 pixels.
         */
        private Icon newMessageHave = EclipseIcon.UNREAD.getImage((EclipseFontManager.getEclipseFontHeight() * 3f / 4f), EclipseColorManager.CONVERSATION_NEW_MESSAGE);
        private Icon newMessageNope = EclipseIcon.UNREAD.getImage((EclipseFontManager.getEclipseFontHeight() * 3f / 4f), new Color(0, 0, 0, 0));
        private ConversationInfo conversation;

        // Subcomponents of the conversation header panel.
        JLabel unreadMarker;
        JLabel whenLabel;
        JLabel nameLabel;
        JLabel lastTextLabel;
        JLabel userIcon;

        /**
         * Lays out three columns: the unread marker spanning all rows on the left, the name, time
         * and last-message labels stacked in the stretching middle column, and the user icon
         * spanning all rows on the right. The fixed 250 by 65 sizes set here give way to the size
         * getters.
         */
        protected Conversation() {
            super(new GridBagLayout());

            setMinimumSize(new Dimension(250, 65));
            setPreferredSize(new Dimension(250, 65));
            setMaximumSize(new Dimension(250, 65));

            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            gbc.gridheight = GridBagConstraints.REMAINDER;
            gbc.anchor = GridBagConstraints.NORTHWEST;

            unreadMarker = new JLabel(EclipseIcon.UNREAD.getImage());
            add(unreadMarker, gbc);

            gbc.gridx++;
            gbc.gridheight = 1;
            gbc.weightx = 1.0;
            nameLabel = new JLabel("Conversation Name");
            Font labelFont = nameLabel.getFont();
            float fontSize1 = labelFont.getSize2D();
            nameLabel.setFont(labelFont.deriveFont(labelFont.getStyle() | Font.BOLD));
            add(nameLabel, gbc);

            // Make a smaller font for the subtitle
            Font labelFont1 = nameLabel.getFont();
            fontSize1 = labelFont1.getSize2D();
            // The time and last-message lines use 80% of the bold name font's size, 10 points from
            // a 12.5-point font.
            Font subFont = labelFont1.deriveFont(fontSize1 * 0.8f);
            gbc.gridy++;
            whenLabel = new JLabel("12:34pm");
            whenLabel.setFont(subFont);
            add(whenLabel, gbc);

            gbc.gridy++;
            lastTextLabel = new JLabel("<Latest Message>");
            lastTextLabel.setFont(subFont);
            add(lastTextLabel, gbc);

            gbc.gridx++;
            gbc.gridy = 1;
            gbc.weightx = 0.0;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.gridheight = GridBagConstraints.REMAINDER;
            userIcon = new JLabel(EclipseIcon.MSG_USER.getImage());
            add(userIcon, gbc);

            setOpaque(true);
        }

        private void configureFor(ConversationHeader conversation, boolean isSelected, boolean hasFocus,
                /*Custom fixed size assurance.*/ int fixedWidth, int fixedHeight) {
            this.fixedWidth = fixedWidth;
            this.fixedHeight = fixedHeight;

            ConversationInfo conversationInfo = ConversationInfo.getConversationInfo(conversation.getId());

            nameLabel.setText(conversation.getDescription());
            whenLabel.setText(conversation.getDateTime());

            // Set last message text
            String lastMessage = conversation.getLastMessage();
            String first = lastMessage.split("\\u00FD")[0];
            lastTextLabel.setText(first);

            // Assign image logic
            userIcon.setIcon(getIconFor(conversation, (int)(fixedHeight * 0.9f)));

            // Set background according to selection
            if (isSelected) {
                setBackground(EclipseColorManager.CONVERSATION_SELECTED);
            } else {
                setBackground(EclipseColorManager.CONVERSATION_UNSELECTED);
            }

            if (conversationInfo.hasUnreadMessages()) {
                unreadMarker.setIcon(newMessageHave);
            } else {
                unreadMarker.setIcon(newMessageNope);
            }
        }

        @Override
        public Dimension getMinimumSize() {
            return new Dimension(fixedWidth, fixedHeight);
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(fixedWidth, fixedHeight);
        }

        @Override
        public Dimension getMaximumSize() {
            return new Dimension(fixedWidth, fixedHeight);
        }

        /**
         * No users gives the no-image icon, and several users give the multi-user icon. One user
         * gives a group, phantom or picture icon, checked in that order, with the generic user
         * icon when no picture exists; pictures are scaled to fit an iconSize square.
         */
        private Icon getIconFor(ConversationHeader conversation, int iconSize) {
            UserInfo[] users = conversation.getUserList();

            if (users.length < 1) {
                return EclipseIcon.NO_IMAGE.getImage(iconSize, EclipseColorManager.CONVERSATION_USER);
            }
            if (users.length == 1) {
                Boolean isGroup = users[0].isGroup();
                isGroup = isGroup == null ? false : isGroup;
                if (users[0].isGroup()) {
                    return EclipseIcon.MSG_GROUP.getImage(iconSize, EclipseColorManager.CONVERSATION_USER);
                } else if (users[0].isPhantom()) {
                    return EclipseIcon.MSG_PHANTOM.getImage(iconSize, EclipseColorManager.CONVERSATION_USER);
                } else {
                    Image image = users[0].getImageSwing();
                    if (image == null) {
                        return EclipseIcon.MSG_USER.getImage(iconSize, EclipseColorManager.CONVERSATION_USER);
                    } else { // Scale the image to fit.
                        ImageLoader.ScaledImageIcon icon = new ImageLoader.ScaledImageIcon(new ImageIcon(image));
                        icon.scaleToFit(iconSize, iconSize);
                        return icon;
                    }
                }
            } else {
                return EclipseIcon.MSG_USERS.getImage(iconSize, EclipseColorManager.CONVERSATION_USER);
            }
        }

        protected boolean isMessageSelected() {
            throw new UnsupportedOperationException("Unimplemented.");
        }

        protected UserInfo[] getUserList() {
            return conversation.getUserList();
        }

        public String getUserListAsString() {
            return conversation.getUserListAsString();
        }
    }

    /**
     * Sort the conversation headers
     */
    public enum SortType implements Comparator<ConversationHeader> {
        /**
         * Each constant is both a combo-box entry, labelled by toString, and the comparator doSort
         * uses.
         */
        NEWEST_ON_TOP("Newest on Top", 0),
        OLDEST_ON_TOP("Oldest on Top", 1),
        SENDER_NAME("Sender Name", 2);

        private String name;

        private int id;

        SortType(String name2, int id) {
            this.name = name2;
            this.id = id;
        }

        /**
         * Looks up a constant by its id; an unknown id returns null.
         */
        public SortType getSortType(int id) {
            SortType[] vals = values();

            for (SortType type : vals) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return name;
        }

        public int getId() {
            return id;
        }

        @Override
        public int compare(ConversationHeader o1, ConversationHeader o2) {
            // The same object compares equal at once, without reading any fields.
            if (o1 == o2) {
                return 0;
            }

            String sender1 = o1.getDescription();
            long timestamp1 = o1.getTimestamp();
            String sender2 = o2.getDescription();
            long timestamp2 = o2.getTimestamp();

            switch (this) {
                case NEWEST_ON_TOP: { // 0; /* Newest on top */
                    // Newest first: for timestamps 200 and 100 the delta is -100, so o1 sorts
                    // before o2. Equal timestamps fall back to sender name and then ID, which
                    // gives a total order.
                    long delta = timestamp2 - timestamp1;
                    if (delta < 0) { // y2 before y1
                        return -1;
                    } else if (delta > 0) {
                        return 1;
                    } else {
                        return SENDER_NAME.compare(o1, o2);
                    }
                }

                case OLDEST_ON_TOP: { // 1; // Oldest on top
                    // Oldest first mirrors that: for 100 and 200 the delta is -100, so the older
                    // o1 comes first.
                    long delta = timestamp1 - timestamp2;
                    if (delta < 0) { // y1 before y2
                        return -1;
                    } else if (delta > 0) {
                        return 1;
                    } else {
                        return SENDER_NAME.compare(o1, o2);
                    }
                }

                case SENDER_NAME: { // 2; // Sender name
                    // String.compareTo is case-sensitive, so "Zoe" sorts before "adam"; equal
                    // descriptions fall back to the ID.
                    int ret = sender1.compareTo(sender2);

                    if (ret == 0) {
                        String id1 = o1.getId(); // Natural order
                        String id2 = o2.getId(); // Natural order

                        ret = id1.compareTo(id2);
                    }

                    return ret;
                }

                default: {

                    LOGGER.error("Unsupported sort type encountered", new IllegalStateException("Sort type " + this + " is unknown"));
                    return 0;
                }
            }
        }

    }

    /**
     * This class can handle changes in the underlying document as well as changes coming from the update method in InputField.
     *
     */
    public class SearchEventHandler implements ActionListener, DocumentListener, InputChangeListener {
        /**
         * Each edit restarts a one-shot 1000 ms timer, so a search starts one second after the
         * last acceptable edit.
         */
        private static final int SEARCH_VALIDATION_DELAY = 1000; // in ms
        private Timer timer = new Timer(SEARCH_VALIDATION_DELAY, this);

        public SearchEventHandler() {
            timer.setRepeats(false);
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            searchTextUpdated();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            searchTextUpdated();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            searchTextUpdated();
        }

        /**
         * Central handling for text field document updates.
         */
        private void searchTextUpdated() {
            // Text that cannot start a search stops the timer, so a pending search does not fire
            // after the text shrinks below the minimum.
            if (canStartSearch()) {
                timer.restart();
            } else {
                timer.stop(); // It's possible for the search query to become too short
            }
        }

        /**
         * Blank text is allowed and clears the search. Other text needs at least 3 trimmed
         * characters, or 4 when it starts with a digit, and no search may already be running: "ab"
         * fails, "abc" passes, "123" fails and "1234" passes.
         */
        private boolean canStartSearch() {
            // No new search while one is running
            if (isSearchInProgress()) {
                return false;
            }

            String searchText = searchTextField.getEditor().getText();

            // blank is allowed
            if (searchText.isBlank()) {
                return true;
            }

            // We need at least three characters
            if (searchText.trim().length() < 3) {
                return false;
            }

            // A search starting with a digit needs at least four characters
            if (searchText.trim().length() < 4 && Character.isDigit(searchText.trim().charAt(0))) {
                return false;
            }

            return true;
        }

        @Override
        public void inputValueChanged(InputChangeEvent evt) {
            // A value set through the InputField skips the delay: the timer is stopped and the
            // search applied at once.
            timer.stop();
            actionPerformed(null);
        }

        /**
         * Pushes the field's criteria to EclipseMessageManager on the calling thread, then a
         * worker started with runLaterWithoutUI rechecks canStartSearch and has the sorter refresh
         * its own criteria. e is null when called from inputValueChanged and is never read.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Handle the timer's running out, or a need to set the search expression immediately.

            var doRun = new EclipseThreadWorker() {

                @Override
                protected Void run() {
                    if (canStartSearch()) {
                        conversationSorter.refreshSearchCriteria();
                    }

                    return null;
                }
            };

            EclipseMessageManager.getInstance().setSearchCriteria(getSearchCriteria());

            doRun.runLaterWithoutUI();
        }

    }

    /**
     * Placeholder; does nothing.
     */
    protected void refreshCleanConversations() {

    }

    /**
     * Polls every 100 ms while ConversationListInfo reports a search, repainting the table to
     * animate the searching text; notifyAll from updateUIForSearch can wake it sooner. It then
     * clears resultWatcher and reapplies the search criteria, in case results arrived after the
     * last refresh.
     */
    private class SearchResultsWatcher extends EclipseThreadResultsWorker<Void> {

        @Override
        protected Void run() {

            synchronized(this) {
                while (ConversationListInfo.isPerformingSearch()) {
                    try {
                        wait(100);

                        // Hint to inject a repaint.
                        conversationListTable.repaint();
                    } catch (InterruptedException e) {
                        // Do nothing.  Fall through to seeing if we're still active.
                    }
                }
            }

            // We're not doing this anymore.
            resultWatcher = null;

            // Case that we started the search, but have not applied the results.
            conversationSorter.refreshSearchCriteria();

            return null;
        }

    }

    protected void clickCheckPressEnter() {
        // Toggle the checkbox on the Swing EDT
        var doRun = new EclipseThreadWorker() {

            @Override
            protected Void run() {
                // ASSERT: EDT
                boolean pressEnter = !checkPressEnter.isSelected();

                // setSelected does not fire the box's action listener, so the new value is written
                // to EclipseMessageManager here as well.
                checkPressEnter.setSelected(pressEnter);

                EclipseMessageManager.getInstance().setPressEnterToSend(pressEnter);

                return null;
            }
        };

        doRun.runLaterWithSwingUI();
    }


    /**
     * Null when nothing is displayed.
     */
    public SwingSingleMessageWindow getDisplayedConversation() {
        return displayedConversation;
    }


}
