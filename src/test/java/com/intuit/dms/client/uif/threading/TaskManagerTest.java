package com.intuit.dms.client.uif.threading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseWindowController;
import com.obnedor.LoggedOnClient;
import com.obnedor.StandInClient;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.inputs.DateInput;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A button clicked while the date typed into the focused field is refused, the release reaching
 * the button before the focus change of the click (a quick click): the field is validated after
 * that focus change, not by the click's task and the focus change at once (which froze the client).
 */
class TaskManagerTest {

    @BeforeAll
    static void logOn() throws Exception {
        LoggedOnClient.logOn(Collections.emptyMap());
    }

    @AfterAll
    static void stop() {
        LoggedOnClient.stop();
    }

    /** A date and the button that uses it, as the EIS inquiries have them. */
    public static class Inquiry extends ContentPane {

        final DateInput date = new DateInput("date_inp");
        final EButton update = new EButton("update_btn", "Update");
        final AtomicInteger updates = new AtomicInteger();

        public Inquiry() {
            super("Inquiry");
        }

        @Override
        public void initContent() {
            update.addActionListener(e -> updates.incrementAndGet());
            setLayout(new BorderLayout());
            add(date, BorderLayout.CENTER);
            add(update, BorderLayout.EAST);
        }
    }

    @Test
    @Timeout(60)
    void aButtonClickedWhileItsFieldIsRefusedLeavesTheClientResponsive() throws Exception {
        // opened once the main window is up, so that it does not take the focus afterwards
        StandInClient.await(() -> StandInClient.onFx(() -> !EclipseMainWindowFX.getInstance().isSplashScreenVisible()));
        Inquiry inquiry = new Inquiry();
        EclipseWindowController.createWindow(null, inquiry);
        StandInClient.await(() -> inquiry.getParentFrame() != null && inquiry.getParentFrame().isVisible());
        JTextField editor = (JTextField) inquiry.date.getEditor().getEditorComponent();
        StandInClient.await(() -> {
            SwingUtilities.invokeLater(() -> editor.requestFocusInWindow());
            return editor.isFocusOwner();
        });

        SwingUtilities.invokeAndWait(() -> {
            inquiry.date.getPopupMenu(); // built, as once the field has shown its list
            editor.setText("2");
            // a quick click: press and release are queued before the press asks for the focus, and
            // the event thread has a moment's other work before it comes to that focus change
            EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
            long now = System.currentTimeMillis();
            queue.postEvent(new MouseEvent(inquiry.update, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
            queue.postEvent(new MouseEvent(inquiry.update, MouseEvent.MOUSE_RELEASED, now, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            SwingUtilities.invokeLater(() -> {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        });
        for (int i = 0; i < 4; i++) {
            assertTrue(throughEventThread(), "the event thread froze on the click");
        }
        CountDownLatch tasks = new CountDownLatch(1);
        inquiry.getTaskManager().submitTask(tasks::countDown);
        assertTrue(tasks.await(10, TimeUnit.SECONDS), "the screen's tasks froze on the click");

        SwingUtilities.invokeAndWait(() -> {
            assertEquals("2", editor.getText(), "the refused date stays in the field");
            assertEquals(0, inquiry.updates.get(), "the refused date holds the button back");
            inquiry.getParentFrame().closeWindow(false);
        });
    }

    /** Whether the event thread gets through what is queued before this within 10 s. */
    private static boolean throughEventThread() throws InterruptedException {
        CountDownLatch through = new CountDownLatch(1);
        SwingUtilities.invokeLater(through::countDown);
        return through.await(10, TimeUnit.SECONDS);
    }
}
