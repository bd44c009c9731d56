package com.obnedor.messaging;

import static com.obnedor.StandInClient.await;
import static com.obnedor.StandInClient.find;
import static com.obnedor.StandInClient.findShowing;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obnedor.EButton;
import com.obnedor.LoggedOnClient;
import com.obnedor.messaging.fx.NewMessageUserSelection;
import com.obnedor.table.EclipseTable;

import java.lang.reflect.Field;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The conversations window against the stand-in host. */
@Timeout(180)
class SwingEclipseConversationsTest {

	@BeforeAll
	static void logOn() throws Exception {
		LoggedOnClient.logOn(Collections.emptyMap());
	}

	@AfterAll
	static void stop() {
		LoggedOnClient.stop();
	}

	@Test
	void unselectingTakesTheShownConversationAway() throws Exception {
		SwingEclipseConversationsDialog.sendInstanceToFront();
		SwingEclipseConversationsDialog dialog = await(() -> findShowing(SwingEclipseConversationsDialog.class, null));
		// the panel whose content the window shows
		Field window = SwingEclipseConversationsDialog.class.getDeclaredField("conversationWindow");
		window.setAccessible(true);
		SwingEclipseConversations conversations = (SwingEclipseConversations) window.get(dialog);
		// a new message to JSMITH, as the New Message button starts it
		conversations.handleNewMessage();
		NewMessageUserSelection users = await(() -> findShowing(NewMessageUserSelection.class, null));
		EclipseTable table = await(() -> find(users, EclipseTable.class, null));
		SwingUtilities.invokeAndWait(() -> table.setIDValueAt("JSMITH", 0, 0, true));
		SwingUtilities.invokeAndWait(() -> find(users, EButton.class, "OK").doClick());
		SwingSingleMessageWindow shown = await(conversations::getDisplayedConversation);

		SwingUtilities.invokeAndWait(conversations::unselectConversations_FX);

		assertNull(conversations.getDisplayedConversation());
		assertNull(shown.getParent());
	}
}
