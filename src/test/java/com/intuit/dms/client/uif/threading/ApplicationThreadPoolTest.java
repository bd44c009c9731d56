package com.intuit.dms.client.uif.threading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ApplicationThreadPoolTest {

    @Test
    void runsTheTaskOnAPoolThreadAndReportsItsEnd() throws Exception {
        AtomicReference<Thread> ranOn = new AtomicReference<Thread>();
        Future<?> done = ApplicationThreadPool.submit(() -> ranOn.set(Thread.currentThread()));

        assertNull(done.get(5, TimeUnit.SECONDS));
        assertFalse(ranOn.get() == Thread.currentThread());
        assertFalse(SwingUtilities.isEventDispatchThread());
        assertEquals(true, ranOn.get().isDaemon());
    }

    @Test
    void reportsAFailedTask() {
        IllegalStateException failure = new IllegalStateException("host down");
        Future<?> done = ApplicationThreadPool.submit(() -> {
            throw failure;
        });

        ExecutionException reported = assertThrows(ExecutionException.class, () -> done.get(5, TimeUnit.SECONDS));
        assertSame(failure, reported.getCause());
    }
}
