package com.obnedor;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class ViewPane
        extends JEditorPane
        implements
        MouseListener,
        CaretListener,
        EComponent {

    /**
     * Creates a new ViewPane using the given location highlight color.
     */
    public ViewPane(Color c) {
        // The pane always holds an HTMLDocument, which getName relies on when it casts the
        // document.
        super("text/html", "");

        setEditable(false);

        // Highlight calls below only take effect while the highlighter is a ViewPaneHighlighter;
        // another highlighter turns them into no-ops.
        setHighlighter(new ViewPaneHighlighter(c));
        setSelectedTextColor(Color.blue);
        addMouseListener(this);
        addCaretListener(this);

        comp_delegate = new EComponentDelegate(this);

        // Determine the active background color.
        active_bg_color = UIManager.getColor("InputField.highlight");
        // Determine the inactive background color.
        inactive_bg_color = getBackground();
    }

    @Override
    public boolean isCurrentFocusOwner() {
        return this.hasFocus();
    }

    /**
     * Sets the text to this object's view.
     */
    @Override
    public void setText(String text) {
        setText(text, false);
    }

    /**
     * Sets the text to this object's view, optionally keeping the caret position.
     */
    public void setText(String text, boolean save_position) {
        // The caret is read before the text is replaced, because replacing the text moves it.
        int old_position = getCaretPosition();

        // remove highlighing during the update
        if (null != getHighlighter() &&
                getHighlighter() instanceof ViewPaneHighlighter) {
            ((ViewPaneHighlighter) getHighlighter()).removeAllHighlights();
        }

        // Set the text to the edit box.
        super.setText(text);

        // The old caret is clamped to the new length so shorter text can still restore a valid
        // position.
        if (old_position > getDocument().getLength()) {
            old_position = getDocument().getLength();
        }

        // The caret is restored only for non-empty text, and a position the document rejects is
        // silently ignored.
        if (text.length() > 0 && save_position) {
            try {
                setCaretPosition(old_position);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Render the given block of the view with the location highlight.
     */
    public void highlightLine(int offs) {
        if (null != getHighlighter() &&
                getHighlighter() instanceof ViewPaneHighlighter) {
            // setup the highlight offset
            ((ViewPaneHighlighter) getHighlighter()).addLocationHighlight(offs);
            invalidate();
            revalidate();
        }
    }

    public void removeAllHighlights() {
        if (null != getHighlighter() &&
                getHighlighter() instanceof ViewPaneHighlighter) {
            ((ViewPaneHighlighter) getHighlighter()).removeAllHighlights();
        }
    }

    /**
     * Get the cursor dot at the current position
     */
    public int getPosition() {
        // Offset 1 is reported as 0, matching the highlighter, which treats offsets 0 and 1 as the
        // same first row.
        int pos = getCaret().getDot();
        return (pos == 1 ? 0 : pos);
    }

    /**
     * Returns the NAME of the last anchor starting at or before pos, or null if no named anchor
     * precedes it.
     */
    public String getName(int pos) {
        HTMLDocument d = (HTMLDocument) getDocument();
        HTMLDocument.Iterator i;
        i = d.getIterator(HTML.Tag.A);
        String name = null;
        Object obj = null;

        while (i.isValid()) {
            obj = i.getAttributes().getAttribute(HTML.Attribute.NAME);
            if (obj != null) {
                // Anchors are visited in document order, so the first one past pos ends the
                // search.
                if (i.getStartOffset() > pos) {
                    return (name);
                }
                name = obj.toString();
            }
            i.next();
        }
        return (name);
    }

    @Override
    public void clearValue() {
        setText("");
    }

    // ----------------------------------------------------------------
    // implements CaretListener
    // ----------------------------------------------------------------
    @Override
    public void caretUpdate(CaretEvent evt) {
        // Every caret move redraws the row highlight at the new dot.
        highlightLine(evt.getDot());
    }

    @Override
    public int canReleaseFocus(EComponent new_target, boolean help, boolean close_window) {
        return 0;
    }

    @Override
    public void componentActivated(Object source) {
        // The active color is used only when it is defined and user preference field 4 is set;
        // otherwise the background stays unchanged.
        if (active_bg_color != null && UserPreferences.getBooleanField(UserPreferences.USE_HIGHLIGHT)) {
            setBackground(active_bg_color);
        }
    }

    @Override
    public void componentDeactivated(Object source) {
        setBackground(inactive_bg_color);
    }

    /**
     * Invoked when the mouse button has been clicked (pressed
     * and released) on a component.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        // A click highlights the row under the pointer even when the caret does not move.
        highlightLine(viewToModel(e.getPoint()));
    }

    /**
     * Invoked when the mouse enters a component.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Invoked when the mouse exits a component.
     */
    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Invoked when a mouse button has been pressed on a component.
     */
    @Override
    public void mousePressed(MouseEvent e) {
    }

    /**
     * Invoked when a mouse button has been released on a component.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public ContentPane getContentPane() {
        return this.comp_delegate.getParentContentPane();
    }

    @Override
    public EComponent getFocusParent() {
        return null;
    }

    @Override
    public boolean isTableCellEditor() {
        return false;
    }

    @Override
    public String getHelpID() {
        return(this.help_id);
    }

    public void setHelpID( String help_id ) {
        this.help_id = help_id;
    }

    private String help_id="";

    // ----------------------------------------------------------------
    // member variables
    // ----------------------------------------------------------------

    protected int line;
    private EComponentDelegate comp_delegate;
    private Color active_bg_color;
    private Color inactive_bg_color;

}
