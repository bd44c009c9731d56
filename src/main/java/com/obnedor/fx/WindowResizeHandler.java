package com.obnedor.fx;

import com.intuit.dms.framework.logging.Logger;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

//TODO : On maximize change cursor back to default

/**
 * <p>Apply this handler to each control that is to be used for window resizing. Note that each scene must
 * be informed when you maximize the stage to disable the window resizing and set the cursor back to default.</p>
 *
 *
 */
public class WindowResizeHandler implements EventHandler<MouseEvent> {

    /**
     * Possible cursor/stage change types. None, NorthWest, SouthWest, NorthEast, SouthEast,
     * N (top or bottom edge) and E (left or right edge).
     */
    private enum DragType {
        None, NW, SW, NE, SE, N, E
    }

    /**
     * Distance from the pointer to the right/bottom edge, and change of x/y
     */
    private double dx, dy, deltaX, deltaY;

    /**
     * If the stage's x or y position needs to change during the resize event
     */
    private boolean moveH, moveV;

    /**
     * booleans to enable whether we need to change the width or height or both for resizing
     */
    private boolean resizeH = false, resizeV = false;

    /**
     * The minimum width/height of this stage.
     */
    private double stageMinimumWidth = 800, stageMinimumHeight = 600;

    /**
     * The Stage upon which this handler will work.
     */
    private Stage stage;

    /**
     * The Scene on which the stage this handler handles is on.
     */
    private Scene scene;

    /**
     * Setup this handler for the given Scene and Stage combo.
     *
     * @param scene The Scene
     * @param stage The Stage
     */
    public WindowResizeHandler(final Scene scene, final Stage stage) {
        this.scene = scene;
        this.stage = stage;
    }

    /**
     * Set the minimum size of the stage for dragging events.
     *
     * @param width  Minimum width of the stage.
     * @param height Minimum height of the stage.
     */
    public void setMinimumSize(final double width, final double height) {
        stageMinimumWidth = width;
        stageMinimumHeight = height;
    }

    @SuppressWarnings("unused")
    @Override
    public void handle(final MouseEvent event) {

        if (event.getEventType().equals(MouseEvent.MOUSE_MOVED)) {
            setDragCursor(event);
        } else if (event.getEventType().equals(MouseEvent.MOUSE_PRESSED)) {
            // Consumed even for non-primary buttons, so no press reaches later handlers.
            event.consume();

            // Return if the mouse button clicked wasn't the primary button.
            if (event.getButton() != MouseButton.PRIMARY) {
                return;
            }

            // Otherwise, lets determine if we're in a drag zone.
            final DragType dragType = isInResizeZone(event, stage.getWidth(), stage.getHeight());
            // Return if none
            if (dragType == DragType.None) {
                return;
            }

            // Otherwise lets set the dx and dy if there was a resize positive.
            dx = stage.getWidth() - event.getX();
            dy = stage.getHeight() - event.getY();
            setDragCursor(event);

        } else if (event.getEventType().equals(MouseEvent.MOUSE_DRAGGED)) {
            event.consume();

            // Resize width
            if (resizeH) {
                // Are we resizing width and moving x?
                if (stage.getWidth() <= stageMinimumWidth) {
                    // At or below the minimum only growth is applied. On the left edge that means
                    // the pointer is left of the stage (x < 0); on the right edge, the new width
                    // must exceed the current one.
                    if (moveH) {
                        // Positive when the pointer is left of the stage's screen x. E.g. stage x
                        // 100, width 900, pointer at screen x 80 gives deltaX 20, width 920, x 80.
                        deltaX = stage.getX() - event.getScreenX();
                        if (event.getX() < 0) {
                            // Width is set before x so the right edge stays where it was; deltaX
                            // was read from the old x.
                            stage.setWidth(deltaX + stage.getWidth());
                            stage.setX(event.getScreenX());
                        }
                    } else if (event.getX() + dx - stage.getWidth() > 0) {
                        stage.setWidth(event.getX() + dx);
                    }
                    // Or lets resize the width and keep x the same
                } else if (stage.getWidth() > stageMinimumWidth) {
                    // Above the minimum there is no clamp, so a drag can shrink the stage below
                    // the minimum; the release branch restores it.
                    if (moveH) {
                        deltaX = stage.getX() - event.getScreenX();
                        stage.setWidth(deltaX + stage.getWidth());
                        stage.setX(event.getScreenX());
                    } else {
                        stage.setWidth(event.getX() + dx);
                    }

                }

            }
            // Resize height
            if (resizeV) {
                // Are we resizing height and moving y?
                if (stage.getHeight() <= stageMinimumHeight) {
                    if (moveV) {
                        // Same as the horizontal case: the top edge follows the pointer while the
                        // bottom edge stays put.
                        deltaY = stage.getY() - event.getScreenY();
                        if (event.getY() < 0) {
                            stage.setHeight(deltaY + stage.getHeight());
                            stage.setY(event.getScreenY());
                        }
                    } else if (event.getY() + dy - stage.getHeight() > 0) {
                        stage.setHeight(event.getY() + dy);
                    }
                    // Or lets resize the height and keep y the same
                } else if (stage.getHeight() > stageMinimumHeight) {
                    if (moveV) {
                        deltaY = stage.getY() - event.getScreenY();
                        stage.setHeight(deltaY + stage.getHeight());
                        stage.setY(event.getScreenY());
                    } else {
                        stage.setHeight(event.getY() + dy);
                    }

                }

            }

        } else if (event.getEventType().equals(MouseEvent.MOUSE_RELEASED)) {
            // Snaps back any size that went below the minimum while dragging.
            if (stage.getWidth() < stageMinimumWidth) {
                stage.setWidth(stageMinimumWidth);
            }
            if (stage.getHeight() < stageMinimumHeight) {
                stage.setHeight(stageMinimumHeight);
            }
        }
    }

    /**
     * Set the drag cursor for the mouse event.
     *
     * @param evt The MouseEvent.
     */
    private void setDragCursor(final MouseEvent evt) {
        // Called on every move, so the resize flags always follow the last pointer position.
        final DragType dragType = isInResizeZone(evt, stage.getWidth(), stage.getHeight());
        final Cursor lastCursor = scene.getCursor();
        final Cursor cursor;

        // Lets setup the cursor based upon which type was return or None for default cursor.
        if (dragType == DragType.NW) {
            cursor = Cursor.NW_RESIZE;
        } else if (dragType == DragType.NE) {
            cursor = Cursor.NE_RESIZE;
        } else if (dragType == DragType.SE) {
            cursor = Cursor.SE_RESIZE;
        } else if (dragType == DragType.SW) {
            cursor = Cursor.SW_RESIZE;
        } else if (dragType == DragType.N) {
            cursor = Cursor.N_RESIZE;
        } else if (dragType == DragType.E) {
            cursor = Cursor.E_RESIZE;
        } else {
            cursor = Cursor.DEFAULT;
        }
        // Return no need to change the cursor where they match.
        if (lastCursor != null && cursor.toString().equals(lastCursor.toString())) {
            return;
        }
        scene.setCursor(cursor);

    }

    private void debugCursorChange(final Cursor oldCursor, final Cursor newCursor) {
        String message = "Cursor changed from \"";
        if (oldCursor == null) {
            message += "(null)";
        } else {
            message += oldCursor.toString();
        }
        message += "\" to \"" + newCursor.toString() + "\" for Stage : " + stage.getTitle();
        LOGGER.debug(message);
    }

    // Screen border resize
    private static final double RESIZE_MARGIN = 20;

    /**
     * Returns a DragType enumeration given the MouseEvent and the height/width of the stage. This will also
     * change the booleans for operations upon stage resizing.
     *
     * @param event  The mouse event.
     * @param width  Width of stage.
     * @param height Height of stage.
     * @return the applicable DragType enumeration.
     */
    private DragType isInResizeZone(final MouseEvent event, final double width, final double height) {
        // Cannot slide when maximized.
        if (stage.isMaximized()) {
            resizeH = false;
            resizeV = false;
            moveH = false;
            moveV = false;
            return DragType.None;
        }

        // North West (top left)
        if (event.getX() < RESIZE_MARGIN && event.getY() < RESIZE_MARGIN) {
            resizeH = true;
            resizeV = true;
            moveH = true;
            moveV = true;
            return DragType.NW;
        }

        // South West (bottom left)
        if (event.getX() < RESIZE_MARGIN && event.getY() > stage.getHeight() - RESIZE_MARGIN) {
            resizeH = true;
            resizeV = true;
            moveH = true;
            moveV = false;
            return DragType.SW;
        }

        // North East (top right)
        if (event.getX() > stage.getWidth() - RESIZE_MARGIN && event.getY() < RESIZE_MARGIN) {
            resizeH = true;
            resizeV = true;
            moveH = false;
            moveV = true;
            return DragType.NE;
        }
        // South East (bottom right)
        if (event.getX() > stage.getWidth() - RESIZE_MARGIN && event.getY() > stage.getHeight() - RESIZE_MARGIN) {
            resizeH = true;
            resizeV = true;
            moveH = false;
            moveV = false;
            return DragType.SE;
        }

        // Is it on the X axis
        if (event.getX() < RESIZE_MARGIN || event.getX() > stage.getWidth() - RESIZE_MARGIN) {
            resizeH = true;
            resizeV = false;
            moveH = (event.getX() < RESIZE_MARGIN);
            moveV = false;
            return DragType.E;
        }

        // Is on the Y axis
        if (event.getY() < RESIZE_MARGIN || event.getY() > stage.getHeight() - RESIZE_MARGIN) {
            resizeH = false;
            resizeV = true;
            moveH = false;
            moveV = (event.getY() < RESIZE_MARGIN);
            return DragType.N;
        }

        // No resize in progress
        resizeH = false;
        resizeV = false;
        moveH = false;
        moveV = false;
        // default no resize dir
        return DragType.None;
    }

    /**
     * Logger for this class.
     */
    private static final Logger LOGGER = Logger.getLogger(WindowResizeHandler.class);
}
