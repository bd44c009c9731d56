/*
 * Makes a component a drag source for the report source and dictionary behind a reportable field.
 * When the mouse enters, it looks up the field's ReportSource and, if one is found, shows a note,
 * outlines the draggable component and installs a ReportSourceTransferHandler. A press followed by
 * a move of more than 5 pixels then starts a copy drag through that handler. Clicking, leaving or
 * starting a drag restores the component's border. setDraggableComponent must be called before
 * mouse events arrive, since every handler works on that component.
 */
package com.obnedor.reports.export;

import com.obnedor.EComponent;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.border.Border;

public class DragableMouseListener implements MouseListener, MouseMotionListener {

	protected EComponent eComponent;
    protected String reportableFieldID;
    /**
     * Press that may begin a drag; it is cleared on release or once a drag starts, so a drag only
     * counts from a press this listener saw.
     */
    private MouseEvent firstMouseEvent = null;    
    /**
     * Border put back by clear; when it is null, an empty border is used instead.
     */
    private Border savedBorder;
    private JComponent draggableComponent;
    /**
     * Painted state that clear restores on button components, undoing the painting forced on mouse
     * entry.
     */
    private boolean borderPainted = false;
    
    public static final Color BORDER_COLOR = new Color(37, 194, 246);
    
    /**
     * Constructs a mouse listener to display info about reportable field IDs.
     * @param eComp - parent Eclipse component.
     * @param fid - field ID.
     */
    public DragableMouseListener(EComponent eComp, String fid){
        eComponent = eComp;
        reportableFieldID = fid;
    }
    
    public void mouseClicked(MouseEvent e) {
        clear(draggableComponent);
    }
    
    public void mouseEntered(MouseEvent e) {
        ReportSource s = ReportingTools.getReportSource(eComponent.getContentPane(), reportableFieldID);
        
        if (s != null){
            if (!"".equals(s.getDescription())){
                // The note appears only for sources that have a description, but the outline and
                // transfer handler are set either way.
                ReportingTools.showNote((JComponent)e.getSource(), s.getDescription(), s.getReportSourceID(),  s.getDictionaryID());
            }
            if (draggableComponent instanceof AbstractButton){
                ((AbstractButton)draggableComponent).setBorderPainted(true);
            }
            draggableComponent.setBorder(BorderFactory.createLineBorder(BORDER_COLOR));
            draggableComponent.setTransferHandler(new ReportSourceTransferHandler(s));
        }        
    }
    
    public void setSavedBorder(Border savedBorder) {
        this.savedBorder = savedBorder;
    }
    
    private void clear(JComponent comp) {
        if (comp instanceof AbstractButton) {
            ((AbstractButton) comp).setBorderPainted(borderPainted);
        }
        ReportingTools.hideNote();
        if (savedBorder != null) {
            comp.setBorder(savedBorder);
        } else {
            comp.setBorder(BorderFactory.createEmptyBorder());
        }
    }
    
    public void mouseExited(MouseEvent e) {
        clear(draggableComponent);
    }
    
    public void mousePressed(MouseEvent e) {
        firstMouseEvent = e;
        // The press is consumed and kept as the starting point for the drag threshold.
        e.consume();
    }
    
    public void mouseReleased(MouseEvent e) {
        firstMouseEvent = null;
    }
    
    public void mouseDragged(MouseEvent e) {
        if (firstMouseEvent != null) {
            e.consume();

            // Pressing at (10,10) and dragging to (16,12) gives dx 6, so a drag starts; reaching
            // (14,14) gives 4 and 4, so nothing happens yet.
            int dx = Math.abs(e.getX() - firstMouseEvent.getX());
            int dy = Math.abs(e.getY() - firstMouseEvent.getY());

            //Arbitrarily define a 5-pixel shift as the
            //official beginning of a drag.
            if (dx > 5 || dy > 5) {
                //This is a drag, not a click.
                JComponent c = draggableComponent;
                TransferHandler handler = c.getTransferHandler();
                //Tell the transfer handler to initiate the drag.
                if (handler != null && c != null) {
                    // The drag is a COPY with the original press as its trigger event, and it uses
                    // whatever handler the component holds, normally the one set by mouseEntered.
                    handler.exportAsDrag(c, firstMouseEvent,
                            TransferHandler.COPY);
                }
                // Resetting the press allows only one drag per press; further drag events are
                // ignored until the next press.
                firstMouseEvent = null;
                clear(draggableComponent);
            }
        }
    }
    
    /**
     * Left empty because only drags matter, but MouseMotionListener requires it.
     */
    public void mouseMoved(MouseEvent e) {
    }
    
    public JComponent getDraggableComponent() {
        return draggableComponent;
    }
    
    public void setDraggableComponent(JComponent borderComponent) {
        this.draggableComponent = borderComponent;
    }
    
    public void setBorderPainted(boolean borderPainted) {
        this.borderPainted = borderPainted;
    }

}
