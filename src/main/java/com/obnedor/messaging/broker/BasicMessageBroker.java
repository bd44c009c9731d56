/*
 * Receives messages on a local server socket and dispatches them by type to registered listeners;
 * it sends outbound messages through server subroutines. The constructor opens the socket.
 * startListening starts a thread running run, which accepts one connection at a time, reads it to
 * end of stream, checks the leading key and fires the remainder as a MessageEvent. stopListening
 * clears the flag and closes the socket so the blocked accept ends. Listeners tied to a content
 * pane get events through that pane's task manager, and all others are called in turn on one
 * pooled thread.
 */
package com.obnedor.messaging.broker;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.system.EclipseUncaughtExceptionHandler;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicMessageBroker implements EclipseMessageBroker, Runnable {
	/**
	 * Numbers listener thread names across all broker instances.
	 */
	private static int bmbNextThreadId = 1;

	public BasicMessageBroker() {
		createServerSocket();
	}

	public synchronized void startListening() {
		// A second call while already listening starts no extra thread.
		if (listening)
			return;
		Thread listeningThread = new Thread(this, "MessageBroker-" + bmbNextThreadId++);
		listeningThread.setUncaughtExceptionHandler(new EclipseUncaughtExceptionHandler());
		// Set before start so the new thread's loop sees true on its first check.
		listening = true;
		listeningThread.start();
	}

	public synchronized void stopListening() {
		listening = false;
		try {
			if (serverSocket != null) {
				// Closing the socket makes the pending accept throw, and since listening is now
				// false, run skips logging that exception and exits.
				serverSocket.close();
			}
		} catch (IOException ioe) {
			LOGGER.error("Error while closing local message socket: " + ioe.getMessage(), ioe);
		}
	}

	public String getLocalMessagingAddress() {
		String address = "";
		try {
			// Returns the empty string if the local host cannot be resolved.
			address = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			LOGGER.error("Error getting local host address", e, "");
		}
		return address;
	}

	public int getLocalMessagingPort() {
		if (serverSocket != null)
			return serverSocket.getLocalPort();
		// -1 means no server socket could be opened.
		return -1;
	}

	public String getMessagingKey() {
		return messageKey;
	}

	public void setMessagingKey(String key) {
		messageKey = key;
	}

	public void sendClientNotification(Object to, String type, Object msgData, boolean localOnly) {
		if (localOnly) {
			MessageEvent e = new MessageEvent(type, msgData);
			fireMessageEvent(e);
		} else {
			// Non-local sends go through SOLAR.MSG.SEND and need both to and msgData non-null for
			// toString.
			sendSolarOnlyMessage(to.toString(), type, msgData.toString());
		}
	}

	public EDynArray sendMessage(String from, Object to, String type, Object message, boolean no_re_wrap,
			Object addl_data) {
		// JAVA.SEND.MSG(sent_from, sent_to, message, no_re_wrap, msg_type, addl_data,
		// sent_data)
		EDynArray sendData = null;
		try {
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.SEND.MSG", 7);
			subr.setArg(0, from);
			subr.setArg(1, to);
			subr.setArg(2, message);
			// The flag travels as "1" for true and an empty string for false; argument 6 is the
			// output read back after the call.
			subr.setArg(3, no_re_wrap ? "1" : "");
			subr.setArg(4, type);
			subr.setArg(5, addl_data);
			subr.call();
			sendData = new EDynArray(subr.getArg(6));
		} catch (Exception e) {
			LOGGER.error("Error calling SEND.MESSAGE", e);
		}
		// Null when the subroutine call failed.
		return sendData;
	}

	protected void sendSolarOnlyMessage(Object to, String type, Object message) {
		try {
			EclipseSubroutine subr = new EclipseSubroutine("SOLAR.MSG.SEND", 3);
			subr.setArg(0, to);
			subr.setArg(1, type);
			subr.setArg(2, message);
			subr.call();
		} catch (Exception e) {
			LOGGER.error("Error calling SOLAR.MSG.SEND", e);
		}
	}

	public void addMessageListener(String[] messageTypes, MessageListener l) {
		// The whole map is locked so two threads registering the same type create only one list;
		// adding a listener twice makes it receive each event twice.
		synchronized (messageListeners) {
			for (String messageType : messageTypes) {
				List<MessageListener> listeners = messageListeners.get(messageType);
				if (listeners == null) {
					listeners = Collections.synchronizedList(new ArrayList<MessageListener>());
					messageListeners.put(messageType, listeners);
				}
				listeners.add(l);
			}
		}
	}

	public void removeMessageListener(String[] messageTypes, MessageListener l) {
		for (String messageType : messageTypes) {
			synchronized (messageListeners) {
				List<MessageListener> listeners = messageListeners.get(messageType);
				if (listeners != null)
					listeners.remove(l);
			}
		}
	}

	protected void fireMessageEvent(final MessageEvent e) {
		final ArrayList<MessageListener> contentListeners = new ArrayList<MessageListener>();
		final ArrayList<MessageListener> otherListeners = new ArrayList<MessageListener>();

		// With no listeners for the type, nothing is dispatched beyond an empty pooled task.
		List<MessageListener> allListeners = messageListeners.get(e.getType());

		if (allListeners != null) {
			for (MessageListener listener : allListeners) {
				// A listener that reports a content pane is routed to that pane's task manager;
				// every other listener goes to the shared pooled task.
				if (listener.getMessageReceiverContentPane() != null) {
					contentListeners.add(listener);
				} else {
					otherListeners.add(listener);
				}
			}
		}

		for (final MessageListener ml : contentListeners) {
			ml.getMessageReceiverContentPane().getTaskManager().submitTask(new Runnable() {

				public void run() {
					ml.messageReceived(e);

				}

			});
		}

		// Each failure is logged and the loop continues, so one failing listener does not stop the
		// rest.
		ApplicationThreadPool.submit(new Runnable() {

			public void run() {
				if (otherListeners != null) {
					for (MessageListener listener : otherListeners) {
						try {
							listener.messageReceived(e);
						} catch (Throwable err) {
							LOGGER.error("Error forwarding message:", err);
						}
					}
				}
			}

		});
	}

	public void run() {
		while (listening) {
			Socket clientSocket = null;
			try {
				clientSocket = serverSocket.accept();
			} catch (Exception e) {
				// Accept failures after stopListening are expected and not logged; continue
				// re-checks the flag.
				if (listening)
					LOGGER.error("Error Accepting Connection", e);
				continue;
			}
			try {
				EDynArray message = readLocalSocketData(clientSocket);
				// The payload starts with the key and then the type; deleting field 1 twice
				// removes both, so key, type, a, b leaves a, b.
				String key = message.get(1).toString();
				String type = message.get(2).toString();
				message.delete(1); // remove the key field
				message.delete(1); // remove the type field

				// A message with the wrong key is dropped silently, but its socket is still
				// closed.
				if (key.equals(getMessagingKey())) {
					final MessageEvent e = new MessageEvent(type, message);
					try {
						fireMessageEvent(e);
					} catch (Throwable t) {
						LOGGER.error("Error dispatching message to client", t);
					}
				}
				clientSocket.close();

			} catch (SocketException e) {
				LOGGER.error("Error reading incomming message", e);
				// Subclasses can react to read failures through this hook.
				localReadErrorOccurred(e);
			} catch (Exception e) {
				LOGGER.error("Error in message Dispatcher", e);
			}
		}
	}

	protected void createServerSocket() {
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (Exception e) {
				LOGGER.error("Server Socket Cannot be Closed on Client", e);
			}
		}
		try {
			// Port 0 lets the OS choose a free port; a timeout of 0 makes accept wait
			// indefinitely.
			serverSocket = new ServerSocket(0); // open up a random local port
			serverSocket.setSoTimeout(0);
		} catch (Exception e) {
			// One retry; if it also fails, serverSocket keeps its previous value, which at
			// construction is null.
			try {
				serverSocket = new ServerSocket(0); // open up a random local port, on 2nd
													// try
				serverSocket.setSoTimeout(0);
			} catch (Exception exc) {
				LOGGER.error("Cannot Close Server Socket", exc);
				return;
			}
		}
	}

	/**
	 * Reads the data off of a local socket.
	 * 
	 * @param socket
	 *            the socket.
	 * @return the data on the socket as an {@link EDynArray}.
	 * @throws IOException
	 *             if any error occurs while reading from the socket.
	 */
	protected EDynArray readLocalSocketData(Socket socket) throws IOException {
		BufferedInputStream input_stream = new BufferedInputStream(socket.getInputStream());
		StringBuffer string_buffer = new StringBuffer();

		byte[] buffer = new byte[256];
		int bytes_read = -1;

		// Reads in chunks of up to 256 bytes until the sender closes its side, decoding each chunk
		// with the platform default charset.
		while ((bytes_read = input_stream.read(buffer, 0, buffer.length)) > 0)
			string_buffer.append(new String(buffer, 0, bytes_read));
		input_stream.close();

		return new EDynArray(string_buffer.toString());
	}

	/**
	 * Called when a SocketException error occurs in reading an incoming message. Allows sub-classes
	 * to add additional behavior.
	 * 
	 * @param se
	 *            the SocketException.
	 */
	protected void localReadErrorOccurred(SocketException se) {
	}

	/**
	 * Maps a message type to its listeners; each list is itself synchronized.
	 */
	protected Map<String, List<MessageListener>> messageListeners = Collections
			.synchronizedMap(new HashMap<String, List<MessageListener>>());
	protected ServerSocket serverSocket;
	protected String messageKey;
	protected boolean listening;

	private static final Logger LOGGER = Logger.getLogger(BasicMessageBroker.class);
}
