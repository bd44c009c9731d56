package com.obnedor.reports.export;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.BevelBorder;

/**
 * Utility class for Eclipse reporting functionality.
 */
public class ReportingTools {
    
    /**
     * One note window is shared by every caller.
     */
    static ExportableFieldNote note = new ExportableFieldNote();

    private ReportingTools() {
    }

    /**
     * Hook for displaying a note about a reportable field; does nothing.
     *
     * @param forComp - The component that the note should be associated with.
     * @param desc - A descriptive message about the field.
     * @param source - The report source ID.
     * @param dict - The dictionary ID.
     */
    static public void showNote(Component forComp, String desc, String source, String dict) {
    }

    /**
     * Hook for hiding a note about a reportable field; does nothing.
     */
    static public void hideNote() {
    }

    /**
     * Tells whether reportable fields can be dragged; always false.
     */
    public static boolean isReportingDraggable() {
        // Since this is always false, callers that check it never enable dragging.
        return false;
    }

    /**
     * Returns a ReportSource for the given screen and field; always null.
     * @param screen Eclipse screen implementation.
     * @param fieldID Field ID we're getting report info about.
     */
    public static ReportSource getReportSource(ContentPane screen, String fieldID) {
        // Always null, so DragableMouseListener.mouseEntered never highlights a component or
        // installs a handler.
        return null;
    }
    
    /**
     * Hook for loading reportable fields of the given screen into a registry; does nothing.
     * 
     * @param registry The registry to load.
     * @param screen The Eclipse screen to load reportable fields for.
     */
    public static void loadRegistry(ReportSourceRegistry registry, ContentPane screen) {
    }

    /**
     * Hook for collecting the reportable fields of the given container; does nothing.
     * @param p Container to search.
     * @param reportableFields Container to be populated with reportable fields.
     */
    public static void getReportableFields(Container p, EDynArray reportableFields) {
    }

    /**
     * Small window showing quick info about a reportable field.
     */
    public static class ExportableFieldNote extends JWindow {

        JLabel text = new JLabel();
        JLabel rSourceLabel = new JLabel();
        JLabel rDictLabel = new JLabel();
        protected final Color bgColor = new Color(185, 236, 247);

        public ExportableFieldNote() {
            getContentPane().setBackground(bgColor);
            getContentPane().setLayout(new BorderLayout());
            text = new JLabel("");
            text.setForeground(Color.BLUE);

            InputPanel p = new InputPanel();
            p.setBackground(bgColor);
            rSourceLabel = new JLabel();
            rSourceLabel.setForeground(Color.blue);
            rDictLabel.setForeground(Color.blue);

            p.add("Report Source:", rSourceLabel);
            p.add("Report Dictionary:", rDictLabel);

            JPanel pp = new JPanel(new BorderLayout());
            pp.setBackground(bgColor);

            pp.add(text, BorderLayout.NORTH);
            pp.add(p, BorderLayout.CENTER);

            pp.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

            getContentPane().add(pp, BorderLayout.CENTER);
        }

        public void show(Component comp, String desc, String source, String dict) {

            text.setText(desc);
            rSourceLabel.setText(source);
            rDictLabel.setText(dict);

            Point p = comp.getLocationOnScreen();

            int x = 10;
            if (comp instanceof EclipseTable) {
                // add room for the table header
                x = 35;
            }

            // The note is placed above the component: its height plus a gap of 10 pixels, or 35
            // for tables to clear the header.
            p.y -= (this.getHeight() + x);

            // The height is read before pack, so on the first show it may still be 0 and the note
            // can overlap the component.
            pack();
            setLocation(p);
            setVisible(true);
        }

        public void hideNote() {
            setVisible(false);
        }
    }
}
