package com.intuit.dms.client.uif.threading;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class EventThreadRunnerTest {

    @Test
    void runsTheRunnerOnTheEventThreadAndReturnsItsResult() {
        // As InputField.isCurrentFocusOwner does: the runner leaves a Boolean in result.
        AbstractThreadSafeRunner runner = new AbstractThreadSafeRunner() {
            @Override
            public void run() {
                result = Boolean.valueOf(SwingUtilities.isEventDispatchThread());
            }
        };

        assertEquals(Boolean.TRUE, EventThreadRunner.runMethod(runner));
    }
}
