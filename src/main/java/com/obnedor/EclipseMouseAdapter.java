/*
 * Routes each mouse callback through a final method to an overridable mouseWas hook, sending popup
 * triggers to doPopupMenu instead. The trigger is tested on press except on Windows, where it is
 * tested on release. A press or release that is not tested, or is not a trigger, goes to the
 * normal hook.
 */
package com.obnedor;

import com.obnedor.util.OSVersion;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * Convenience class containing empty methods corresponding
 * to the methods defined in MouseListener and MouseMotionListener.  Also encapsulates
 * the high level details required to support popup menus.
 */
public abstract class EclipseMouseAdapter extends MouseAdapter {
    public final void mouseClicked(MouseEvent e) {
        mouseWasClicked(e);
    }

    public final void mousePressed(MouseEvent e) {
        // On systems other than Windows, a trigger press goes to doPopupMenu and skips
        // mouseWasPressed. On Windows every press reaches mouseWasPressed, and the trigger is
        // caught in mouseReleased instead.
        if ((!OSVersion.getInstance().isWindows() && e.isPopupTrigger())) {
            doPopupMenu(e);
        } else {
            mouseWasPressed(e);
        }
    }

    public final void mouseReleased(MouseEvent e) {
        if ((OSVersion.getInstance().isWindows() && e.isPopupTrigger())) {
            doPopupMenu(e);
        } else {
            mouseWasReleased(e);
        }
    }

    public final void mouseEntered(MouseEvent e) {
        mouseWasEntered(e);
    }

    public final void mouseExited(MouseEvent e) {
        mouseWasExited(e);
    }

    public final void mouseWheelMoved(MouseWheelEvent e) {
        mouseWheelWasMoved(e);
    }

    public final void mouseDragged(MouseEvent e) {
        mouseWasDragged(e);
    }

    public final void mouseMoved(MouseEvent e) {
        mouseWasMoved(e);
    }

    /**
     * Every hook is empty, so a subclass overrides only the ones it needs, while the final
     * dispatchers above stay fixed.
     */
    public void mouseWasClicked(MouseEvent e) {
    }

    public void mouseWasPressed(MouseEvent e) {
    }

    public void mouseWasReleased(MouseEvent e) {
    }

    public void mouseWasEntered(MouseEvent e) {
    }

    public void mouseWasExited(MouseEvent e) {
    }

    public void mouseWheelWasMoved(MouseWheelEvent e) {
    }

    public void mouseWasDragged(MouseEvent e) {
    }

    public void mouseWasMoved(MouseEvent e) {
    }

    public void doPopupMenu(MouseEvent e) {
    }

}
