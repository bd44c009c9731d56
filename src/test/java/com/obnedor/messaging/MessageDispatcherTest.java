package com.obnedor.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A message event reaches the listeners registered for its type, through the dispatcher, with its
 * type and data.
 */
class MessageDispatcherTest {

    private static class Recorder implements MessageListener {
        final BlockingQueue<MessageEvent> received = new LinkedBlockingQueue<MessageEvent>();

        @Override
        public void messageReceived(MessageEvent e) {
            received.add(e);
        }

        @Override
        public ContentPane getMessageReceiverContentPane() {
            return null;
        }
    }

    private final Recorder trackerListener = new Recorder();
    private final Recorder reportListener = new Recorder();

    @AfterEach
    void removeListeners() {
        MessageDispatcher.removeMessageListener(MessageDispatcher.TRACKER_UPDATE, trackerListener);
        MessageDispatcher.removeMessageListener(MessageDispatcher.REPORT, reportListener);
    }

    @Test
    void aLocalNotificationReachesTheListenerOfItsTypeWithItsData() throws Exception {
        MessageDispatcher.addMessageListener(MessageDispatcher.TRACKER_UPDATE, trackerListener);
        MessageDispatcher.addMessageListener(MessageDispatcher.REPORT, reportListener);

        MessageDispatcher.sendClientNotification("JSMITH", MessageDispatcher.TRACKER_UPDATE, "T1001\u00FDOPEN\u00FEsecond", true);

        MessageEvent event = trackerListener.received.poll(5, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals(MessageDispatcher.TRACKER_UPDATE, event.getType());
        EDynArray data = event.getMessageData();
        assertEquals("T1001", data.toString(1, 1));
        assertEquals("OPEN", data.toString(1, 2));
        assertEquals("second", data.toString(2));
        assertNull(reportListener.received.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    void dataSentAsADynamicArrayArrivesUnchanged() throws Exception {
        MessageDispatcher.addMessageListener(new String[] { MessageDispatcher.REPORT }, reportListener);
        EDynArray sent = new EDynArray("RPT42\u00FEHOLD");

        MessageDispatcher.sendClientNotification("JSMITH", MessageDispatcher.REPORT, sent, true);

        MessageEvent event = reportListener.received.poll(5, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals(sent.toString(), event.getMessageData().toString());
    }
}
