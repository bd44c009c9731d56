/*
 * Listener with three callbacks: session opened, session closed, and subroutine called, which
 * receives call statistics.
 */
package com.obnedor;

import com.obnedor.networkmonitor.SubroutineCallStats;

import java.util.EventListener;

public interface SessionListener extends EventListener {
    void sessionOpened();

    void subroutineCalled(SubroutineCallStats subroutineCallStats);

    void sessionClosed();
}
