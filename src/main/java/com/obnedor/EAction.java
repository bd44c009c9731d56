package com.obnedor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Base action whose work is handed to the parent pane's task manager
 * instead of running directly on the event thread.
 */
public abstract class EAction extends AbstractAction
{
    private ContentPane parent;

    public EAction(ContentPane parent)
    {
        this.parent = parent;
    }

    public EAction(ContentPane parent, String name)
    {
        super(name);

        this.parent = parent;
    }

    /**
     * Final, so subclasses cannot bypass the task manager. Their work goes into runAction, which
     * may therefore not run on the event thread.
     */
    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        parent.getTaskManager().submitTask(new Runnable()
        {
            @Override
            public void run()
            {
                // The captured event is handed on unchanged to whichever thread the task manager
                // uses.
                runAction(e);
            }
        });
    }

    public abstract void runAction(ActionEvent evt);
}
