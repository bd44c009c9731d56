/*
 * Opens a table cell's context menu by driving a real right-click at the cell's screen position,
 * replacing PopMenu's rightClick for tables addressed by row and column.
 */
package com.obnedor.automation;

import com.obnedor.table.EclipseTable;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;

import javax.swing.SwingUtilities;

/**
 * This class will pop up the menu on a table cell given a row and column
 */
public class TablePopMenu extends PopMenu {
    private int row;
    private int col;

    public TablePopMenu( String componentID, String menuText, int row, int col ) {
        super(componentID, menuText);
        this.row = row;
        this.col = col;
    }

    protected void rightClick( AutomationContext context ) throws SolarRobotException {
        Component comp = AutomationTools.findComponent(context.getContent(), componentID);
        if (comp == null) {
            throw new SolarRobotException("Cannot find table: " + componentID);
        }

        if (comp instanceof EclipseTable) {
            EclipseTable table = (EclipseTable) comp;
            if (row >= 0 && row < table.getRowCount() && col >= 0 && col < table.getColumnCount()) {
                Rectangle rec = table.getCellRect(row, col, true);

                // Scrolling first keeps the cell on screen, so the computed point lands on the
                // cell itself.
                table.scrollRectToVisible(rec);
                Point p = rec.getLocation();

                // getCellRect is in table coordinates. Converting its origin to screen coordinates
                // and adding half the width and height aims at the cell centre. Example: a cell at
                // table (40,20) sized 100x18, on a table whose origin is at screen (300,200),
                // gives a click at (390,229).
                SwingUtilities.convertPointToScreen(p, table);
                context.getRobot().mouseMove(p.x + rec.width/2, p.y + rec.height/2);
                context.sleep(100);
                context.getRobot().mousePress(InputEvent.BUTTON3_MASK);
                context.sleep(100);
                context.getRobot().mouseRelease(InputEvent.BUTTON3_MASK);
                context.sleep(1000);
            } else {
                throw new SolarRobotException("Invalid cell [" + row + "," + col + "]");
            }
        } else {
            throw new SolarRobotException("Component found is not of type EclipseTable");
        }
    }



}
