package com.obnedor.table;

import com.obnedor.EDynArray;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * This component utilizes a regular MenuTable and turns it into a filterable menu.
 */
public class FilterableMenuTable extends JPanel implements KeyListener {
    /** The regular/standard MenuTable	 */
    private MenuTable menuTable;

    /**
     * The display underneath the filterable table.
     */
    private FilterDisplay display;

    /**
     * CTOR
     */
    public FilterableMenuTable(String helpId, EDynArray heading_info, EDynArray display_list, EDynArray id_list) {
        this.heading_info = heading_info;
        this.orig_display_list = display_list;
        this.orig_id_list = id_list;

        display = new FilterDisplay();

        menuTable = new MenuTable(helpId, heading_info, display_list, id_list);
        menuTable.addKeyListener(this);

        setLayout(new BorderLayout());
        add(new JScrollPane(menuTable), BorderLayout.CENTER);
        add(display, BorderLayout.SOUTH);

    }

    public void setEmptySelectionAllowed(boolean allowed) {
        empty_allowed = allowed;
    }

    public boolean isEmptySelectionAllowed() {
        return empty_allowed;
    }

    /**
     * Return the MenuTable object itself.
     * @return MenuTable object
     */
    public MenuTable getTable() {
        return menuTable;
    }

    /**
     * Requests focus for this table.
     *
     * @see javax.swing.JComponent#requestFocus()
     */
    @Override
    public void requestFocus() {
        menuTable.requestFocus();
    }

    /**
     * Fills the table with only the rows that have a column containing the filter string.
     */
    private synchronized void filterList(final String filter) {
        //begin by creating new/blank EDea's
        final EDynArray search_data = new EDynArray();
        final EDynArray search_id = new EDynArray();

        // A heading with no columns is treated as one column, so single-column data can still be
        // searched.
        int cols = heading_info.dcount(1);
        int rows = orig_display_list.dcount(1);

        if (cols == 0) {
            cols = 1;
        }

        // A row is added at most once; the break stops scanning its columns after the first match.
        for (int row = 1; row <= rows; row++) {
            for (int col = 1; col <= cols; col++) {
                // The match is a case-insensitive substring test done by upper-casing both sides.
                // An empty filter matches every row and restores the full list.
                if (orig_display_list.toString(1, row, col).toUpperCase().contains(filter.toUpperCase())) {
                    // Display and id rows are appended together so their 1-based positions stay
                    // aligned.
                    search_data.append(1, orig_display_list.get(1, row));
                    search_id.append(1, orig_id_list.get(1, row));
                    break;
                }
            }
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                display.setText(filter.toUpperCase());
                // The filtered lists replace the table's data, while the orig_ lists are kept untouched
                // for the next filter.
                menuTable.setData(search_id, search_data);
                invalidate();
                revalidate();
            }
        });
    }

    @Override
    public void keyTyped(KeyEvent evt) {
        //update the search string and remember the original
        String init = search_string;

        char key = evt.getKeyChar();

        synchronized (lockObject) {
            if (key == KeyEvent.VK_BACK_SPACE) {
                if (search_string.length() > 0) {
                    //remove the last key press
                    search_string = search_string.substring(0, search_string.length() - 1);
                }
            }
            else if (key == KeyEvent.VK_DELETE) {
                // Delete clears the whole filter, while Backspace removes only the last character.
                search_string = "";
            }
            else if (!Character.isISOControl(key)) {
                //append the new character, unless it is not readable
                search_string += key;
            }

            //only refilter if the search string changed
            if (!search_string.equals(init)) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // The task reads the field when it runs, not when it is submitted, so it
                        // may see a string typed after it was queued. filterList is synchronized,
                        // so refilters run one at a time.
                        filterList(search_string);
                    }
                };
                ApplicationThreadPool.submit(r);
            }
        }
    }

    @Override
    public void keyPressed(KeyEvent evt) {
        // if empty selection is not allowed and no row is selected and the enter key is pushed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && !empty_allowed && menuTable.getSelectedRow() < 0) {
            // The Enter key is consumed so it cannot act on an empty selection when empty
            // selection is not allowed.
            evt.consume();
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    // -------------------------------------------------------------------------
    // Inner Classes
    // -------------------------------------------------------------------------

    /**
     * The FilterDisplay is just a simple bordered JLabel to display what is being filtered
     */
    private class FilterDisplay extends JPanel {
        /**
         * JLabel that displays the filter
         */
        private JLabel filter;
        private Font standard;
        private Font italic;

        /**
         * CTOR
         * Make the needed calls to setup the panel
         */
        public FilterDisplay() {
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createTitledBorder("Filtered By"));
            filter = new JLabel();
            filter.setForeground(Color.BLUE);
            standard = filter.getFont();
            italic = standard.deriveFont(Font.ITALIC);
            setText("");
            add(filter, BorderLayout.CENTER);
        }

        /**
         * Updates the displayed text
         */
        public void setText(String text) {
            // An empty filter shows an italic prompt in place of blank text.
            if (text.isEmpty()) {
                // Set Italic version of the standard font
                filter.setFont(italic);
                filter.setText("Type to Filter");
            }
            else {
                filter.setFont(standard);
                filter.setText(text);
            }
        }

    }

    // -------------------------------------------------------------------------
    // Fields
    // -------------------------------------------------------------------------

    /**
     * The current filter text
     */
    private String search_string = "";
    /**
     * Table heading info and the unfiltered display and id lists
     */
    private EDynArray heading_info, orig_display_list, orig_id_list;
    /**
     * Flag to allow empty selection or not
     */
    private boolean empty_allowed = false;
    /**
     * Object to lock on string updates
     */
    private Object lockObject = new Object();

}
