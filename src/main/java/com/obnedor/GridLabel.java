/*
 * A centered label that records its grid row and column and recolors itself for the selected,
 * highlighted and focus states. Highlighting sets red text, which takes precedence over the
 * selection text colors. Selection paints an opaque background whose colors depend on the focus
 * flag set through setParentHasFocus. setSelected reads that flag at the moment it is called, so
 * focus should be reported before selecting.
 */
package com.obnedor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Class: com.obnedor.GridLabel
 * <p/>
 * GridLabel extends JLabel
 * <p/>
 * GridLabel implements row & col & selected indicator
 */
public class GridLabel extends JLabel {

    protected boolean selected;
    protected boolean highlighted;
    protected boolean parent_has_focus;

    private Color highlight_text_color;
    private Color selected_bg;
    private Color selected_fg;
    private Color no_focus_select_fg;
    private Color no_focus_select_bg;
    private int row;
    private int col;

    public GridLabel(int row, int col) {
        this("", row, col);
    }

    public GridLabel(String text, int row, int col) {
        super(text);
        setHorizontalAlignment(CENTER);
        this.row = row;
        this.col = col;
        this.selected = false;
        this.highlighted = false;
        this.highlight_text_color = Color.red;
        // Focused selection uses the system text-highlight colors, and unfocused selection uses
        // the info colors.
        this.selected_bg = SystemColor.textHighlight;
        this.selected_fg = SystemColor.textHighlightText;
        this.no_focus_select_fg = SystemColor.infoText;
        this.no_focus_select_bg = SystemColor.info;
        this.parent_has_focus = false;
    }

    // Gets the row
    public int getRow() {
        return row;
    }

    // Sets the row
    public void setRow(int row) {
        this.row = row;
    }

    // Gets the column
    public int getColumn() {
        return col;
    }

    // Sets the column
    public void setColumn(int col) {
        this.col = col;
    }

    // True if the label is selected
    public boolean isSelected() {
        return selected;
    }

    // Sets the selected boolean
    public void setSelected(boolean selected) {
        this.selected = selected;

        // Disabled labels revert to the default look, whatever the flags say.
        if (isEnabled()) {
            if (selected) {
                if (highlighted) setForeground(highlight_text_color);
                else if (parent_has_focus) setForeground(selected_fg);
                else setForeground(no_focus_select_fg);
                if (parent_has_focus) setBackground(selected_bg);
                else setBackground(no_focus_select_bg);
                // Opacity is needed for the selection background to be painted, because a
                // non-opaque label draws no background; deselecting turns it off again.
                setOpaque(true);
            } else {
                if (highlighted) setForeground(highlight_text_color);
                else setForeground(UIManager.getColor("Label.foreground"));
                setBackground(UIManager.getColor("Label.background"));
                setOpaque(false);
            }
        } else {
            setForeground(UIManager.getColor("Label.foreground"));
            setBackground(UIManager.getColor("Label.background"));
            setOpaque(false);
        }
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;

        if (isEnabled()) {
            // Only the foreground changes; background and opacity stay as setSelected left them,
            // and disabled labels are left untouched.
            if (highlighted) setForeground(highlight_text_color);
            else if (selected) setForeground(selected_fg);
            else setForeground(UIManager.getColor("Label.foreground"));
        }
    }

    public void setParentHasFocus(boolean has_focus) {
        this.parent_has_focus = has_focus;

        // Only selected labels are recolored here; the others keep their colors until the next
        // setSelected call.
        if (selected) {
            if (parent_has_focus) {
                setForeground(selected_fg);
                setBackground(selected_bg);
            } else {
                setForeground(no_focus_select_fg);
                setBackground(no_focus_select_bg);
            }
        }
    }

    public Dimension getPreferredSize() {
        Dimension result = super.getPreferredSize();
        // Adds padding, so text needing 40 by 16 pixels reports 50 by 20.
        result.width += 10;
        result.height += 4;
        return result;
    }
}
