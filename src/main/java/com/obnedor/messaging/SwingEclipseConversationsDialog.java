/*
 * Swing content pane that hosts a single shared conversations window and wires menus, key bindings
 * and message-manager notifications to it. The static methods create the one dialog instance, or
 * raise it if it already exists. The static instance field is set only after the window has been
 * created, and frameClosed clears it so that the next request builds a fresh dialog. Menu and
 * keyboard commands are forwarded to SwingEclipseConversations; some of them run on the FX UI
 * thread through EclipseThreadHelper. frameOpened and frameClosed register and unregister the pane
 * with EclipseMessageManager as a refresh listener.
 */
package com.obnedor.messaging;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseWindowController;
import com.obnedor.messaging.fx.EclipseMessageManager;
import com.obnedor.messaging.fx.EclipseMessageRefreshListener;
import com.obnedor.messaging.fx.datamodel.SearchCriteria;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class SwingEclipseConversationsDialog extends ContentPane implements EclipseMessageRefreshListener
{

	/**
	 * Created together with the dialog, so the constructor can call init(this) on it straight
	 * away; every forwarding method depends on it.
	 */
	private SwingEclipseConversations conversationWindow = new SwingEclipseConversations();

	/**
	 * Built lazily by createMenus the first time getExternalMenus is called, then reused on later
	 * calls.
	 */
	private EMenu[] menus;

	protected ECheckBoxMenuItem	received_cb, sent_cb, both_cb, single_line_cb,
									multi_line_cb, sort_by_older, sort_by_newer, sort_by_sender;

	protected ButtonGroup button_grp, sort_grp;

	/**
	 * Private constructor, so sendInstanceToFrontImpl is the only place in the shown code that
	 * creates a dialog.
	 */
	private SwingEclipseConversationsDialog() {
		super("Eclipse Conversations");
		conversationWindow.init(this);
	}

	/**
	 * Defers the work through runLaterWithSwingUI, so callers from any thread return at once.
	 */
	public static void sendInstanceToFront() {
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				sendInstanceToFrontImpl();
				return null;
			}
		}.runLaterWithSwingUI();
	}

	/** The currently open dialog, if any. */
	private static volatile SwingEclipseConversationsDialog instance = null;
	/**
	 * Per-thread nesting counter; a value of 1 means this thread is already inside createWindow.
	 */
	private static ThreadLocal<Integer> recursionDepth = new ThreadLocal<>();
	/**
	 * Guards creation of the instance and its clearing in frameClosed.
	 */
	private static Object instanceLock = new Object();
	private static void sendInstanceToFrontImpl() {
		// Reading the volatile field once into a local keeps the null check and the later calls on
		// the same object.
		SwingEclipseConversationsDialog instance = SwingEclipseConversationsDialog.instance;
		// A dialog that exists but is not showing is treated like a missing one, and a new dialog
		// is created.
		if (instance == null || !instance.isShowing()) {
			synchronized (instanceLock) {
				Integer depth = recursionDepth.get();
				if (depth == null) {
					depth = 0;
				}
				// If createWindow leads back into this method on the same thread, depth is 1 and
				// creation is skipped, which prevents a second nested dialog.
				if (depth == 0) {
					recursionDepth.set(depth + 1);
					try {
						instance = new SwingEclipseConversationsDialog();
						EclipseWindowController.createWindow(null, instance);
						// Published only after createWindow returns, so other readers see null
						// while creation is still in progress.
						SwingEclipseConversationsDialog.instance = instance;
					}
					finally {
						// The finally block restores the depth to 0 even when construction or
						// createWindow throws, so a later call can try again.
						depth = recursionDepth.get();
						recursionDepth.set(depth - 1);
					}
				}
			}
		}
		else {
			instance.toFront();
			instance.requestFocus();
		}
	}

	/**
	 * Ensures the dialog exists and is in front, then starts a new message in it, all on a
	 * deferred Swing task.
	 */
	public static void instanceTriggerNewMessage() {
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				sendInstanceToFrontImpl();
				// If instance is being created asynchronously, instance may be null so need to retrieve again.
				SwingEclipseConversationsDialog instance = SwingEclipseConversationsDialog.instance;
				// The instance can still be null here, for example when creation was skipped
				// because of re-entry; in that case no new message is started.
				if (instance != null) {
					instance.triggerNewMessage();
				}
				return null;
			}
		}.runLaterWithSwingUI();
	}

	/**
	 * Runs in the background without UI and polls every 100 ms until the conversation window
	 * reports it is initialized, then hands handleNewMessage to the FX UI thread.
	 */
	public void triggerNewMessage() {
		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
			@Override
			public Void run() {
				while (true) {
					if (conversationWindow == null || !conversationWindow.isInitialized()) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException ex) {}
					} else {
						EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
							@Override
							public Void run() {
								conversationWindow.handleNewMessage();
								return null;
							}
						});
						// Returning ends the polling loop right after the FX task is queued; the
						// worker does not wait for it to run.
						return null;
					}
				}
			}
		});
	}

	/* may be called before dialog is shown */
	public static void setInstancePressEnterToSend(boolean pressEnterToSend) {
		// When no dialog exists the setting is dropped, so callers may invoke this before the
		// dialog is shown.
		SwingEclipseConversationsDialog instanceRef = instance;
		if (instanceRef != null) {
			instanceRef.setPressEnterToSend(pressEnterToSend);
		}
	}

	/**
	 * Returns null when no dialog is open; otherwise the ID comes from its conversation window.
	 */
	public static String getDisplayedConversationId() {
		SwingEclipseConversationsDialog instance = SwingEclipseConversationsDialog.instance;
		if (instance == null) {
			return null;
		}
		return instance.getConversationID();
	}

	public void initContent() {

		setLayout(new BorderLayout());

		EAction closeAction = new EAction(this) {
			@Override
			public void runAction(ActionEvent e) {
				conversationWindow.handleClose();
			}
		};

		EAction newMessageAction = new EAction(this) {
			@Override
			public void runAction(ActionEvent e) {
				conversationWindow.handleNewMessage();
			}
		};

		EAction clickCheckPressEnterAction = new EAction(this) {
			@Override
			public void runAction(ActionEvent e) {
				conversationWindow.clickCheckPressEnter();
			}
		};

		EAction sendAction = new EAction(this) {
			@Override
			public void runAction(ActionEvent e) {
				conversationWindow.getDisplayedConversation().handleSend();
			}
		};

		EAction clearAction = new EAction(this) {
			@Override
			public void runAction(ActionEvent e) {
				conversationWindow.getDisplayedConversation().handleClear();
			}
		};

		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes these Alt shortcuts work while any descendant
		// of the pane has focus: Alt+C closes, Alt+N starts a new message, Alt+E toggles
		// press-Enter-to-send, Alt+S sends and Alt+D clears the displayed conversation.
		ActionMap amap = getActionMap();
		InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		KeyStroke closeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK);
		amap.put("Close", closeAction);
		imap.put(closeStroke, "Close");
		KeyStroke newMessageStroke = KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.ALT_DOWN_MASK);
		amap.put("New Message", newMessageAction);
		imap.put(newMessageStroke, "New Message");
		KeyStroke clickCheckPressEnterStroke = KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.ALT_DOWN_MASK);
		amap.put("Press Enter to send", clickCheckPressEnterAction);
		imap.put(clickCheckPressEnterStroke, "Press Enter to send");
		KeyStroke sendStroke = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_DOWN_MASK);
		amap.put("Send", sendAction);
		imap.put(sendStroke, "Send");
		KeyStroke clearStroke = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.ALT_DOWN_MASK);
		amap.put("Delete Conversation", clearAction);
		imap.put(clearStroke, "Delete Conversation");

		// The center area is the conversation window's own panel, so all visible content besides
		// the menus comes from SwingEclipseConversations.
		JPanel centerPanel = conversationWindow.getContent();

		add(centerPanel, BorderLayout.CENTER);

	}

	@Override
	public boolean isDetachedWindow() {
		return false;
	}

	@Override
	public String getConversationID() {
		// Copies the field to a local before the null check, so the check and the call use the
		// same reference.
		SwingEclipseConversations window = conversationWindow;
		if (window == null) {
			return null;
		}
		return window.getConversationID();
	}

	public void setPressEnterToSend(boolean value) {
		conversationWindow.setPressEnterToSend(value);
	}


	@Override
	public void toFront() {
		// The override defers raising the frame to a Swing task, so the frame-state change runs
		// there.
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				toFrontImpl();
				return null;
			}
		}.runLaterWithSwingUI();
	}

	private void toFrontImpl() {
		Component root = this;
		// Walks up the parent chain until getParent returns null, leaving root at the top-level
		// container.
		for (Component candidate = this.getParent(); candidate != null; candidate = root.getParent()) {
			root = candidate;
		}
		// Only a JFrame root is restored and raised; any other root type is left as it is.
		if (root instanceof JFrame) {
			JFrame frame = (JFrame) root;
			int frameState = frame.getState();
			if ((frameState & Frame.ICONIFIED) != 0) {
				// Clears only the ICONIFIED bit and keeps any other state bits; for example, state
				// 1 (iconified) becomes 0 (normal) before toFront is called.
				frame.setState(frameState & (~Frame.ICONIFIED));
			}
			((JFrame) root).toFront();
		}
	}

	/**
	 * Subscribes the pane to message refreshes for as long as the frame stays open.
	 */
	public void frameOpened(EclipseFrameEvent evt) {
		EclipseMessageManager.getInstance().addMessageListener(this);
	}

	/**
	 * Closes the window, unsubscribes, then clears the static instance under the lock, so a later
	 * sendInstanceToFront builds a new dialog.
	 */
	public void frameClosed(EclipseFrameEvent evt) {
		conversationWindow.close();
		EclipseMessageManager.getInstance().removeMessageListener(this);
		synchronized (instanceLock) {
			SwingEclipseConversationsDialog.instance = null;
		}
	}

	/**
	 * Preferred size is 900 by 700 pixels.
	 */
	@Override
	public int getPrefWidth() {
		return 900;
	}

	@Override
	public int getPrefHeight() {
		return 700;
	}

	/**
	 * Builds four menus: File, a disabled Edit menu, Message and Sorting. Each item sends its
	 * command string back to actionPerformed.
	 */
	protected void createMenus() {
		menus = new EMenu[4];

		// File menu
		menus[0] = new EMenu("File",'F');
		menus[0].addItem("New",'N','N',this);
		menus[0].addSeparator();
		menus[0].addItem("Print",'P','P',this);
		menus[0].addItem("Hold",'H','H',this);
		menus[0].addItem("HoldAllConv",'A','A',this); // Couldn't have two H as the shortcut key.
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		// Edit menu
		menus[1] = new EMenu("Edit",'E');
		menus[1].setEnabled(false);

		// Message menu
		menus[2] = new EMenu("Message",'M');
		menus[2].addItem("Reply",'R','R',this);
		menus[2].addItem("Forward",'F','F',this);
		menus[2].addItem("Resend",'S',0,this);
		menus[2].addSeparator();
		menus[2].addItem("Delete Selected Conversations",'D',0,this);
		menus[2].addItem("Delete Selected Messages",'M',0,this);
		menus[2].addItem("Delete Visible Conversations",'A',0,this);
		menus[2].addItem("Delete Duplicates",'T','T',this);
		menus[2].addSeparator();
		menus[2].addItem("Create Job Queue",'Q',0,this);
		menus[2].addItem("View Item",KeyEvent.VK_F8,'W',this);

		// Sort menu
		menus[3] = new EMenu("Sorting",'T');
		// The ButtonGroup keeps at most one sort item selected, and "Newest" is selected first to
		// match the default order.
		sort_grp = new ButtonGroup();

		sort_by_newer = new ECheckBoxMenuItem("Newest conversations on top");
		sort_by_newer.setParentPane(this);
		sort_by_newer.setMnemonic('N');
		sort_by_newer.setActionCommand("Sort Newest");
		sort_by_newer.addActionListener(this);
		sort_by_newer.setSelected(true);
		sort_grp.add(sort_by_newer);
		menus[3].add(sort_by_newer);

		sort_by_older = new ECheckBoxMenuItem("Oldest conversations on top");
		sort_by_older.setParentPane(this);
		sort_by_older.setMnemonic('O');
		sort_by_older.setActionCommand("Sort Oldest");
		sort_by_older.addActionListener(this);
		sort_grp.add(sort_by_older);
		menus[3].add(sort_by_older);

		sort_by_sender = new ECheckBoxMenuItem("Sort by Sender name");
		sort_by_sender.setParentPane(this);
		sort_by_sender.setMnemonic('S');
		sort_by_sender.setActionCommand("Sort Sender");
		sort_by_sender.addActionListener(this);
		sort_grp.add(sort_by_sender);
		menus[3].add(sort_by_sender);

	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Creates the menus on first use, so later calls return the same array and the same checkbox
	 * items.
	 */
	@Override
	public Component[] getExternalMenus() {
		if (menus == null) {
			this.createMenus();
		}
		return(menus);
	}

	@Override
	protected boolean isCutMenuEnabled() {
		return false;
	}

	@Override
	protected boolean isCopyMenuEnabled() {
		return false;
	}

	@Override
	protected boolean isPasteMenuEnabled() {
		return false;
	}

	/**
	 * Dispatches on the command string; commands not matched by any branch are ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if(cmd.equals("Print"))
			conversationWindow.printMessages(true);
		else if(cmd.equals("Hold"))
			conversationWindow.printMessages(false);
		else if(cmd.equals("HoldAllConv"))
			conversationWindow.printToHoldAllConversations();
		else if(cmd.equals("New")) {
			// New and Reply go through executeFXUI, unlike the other commands, which call the
			// window directly on the current thread.
			EclipseThreadHelper.executeFXUI(new EclipseThreadResultsWorker<Void>() {
				@Override
				protected Void run() {
					conversationWindow.handleNewMessage();
					return null;
				}
			});
		}
		else if (cmd.equals("Reply")) {
			EclipseThreadHelper.executeFXUI(new EclipseThreadResultsWorker<Void>() {
				@Override
				protected Void run() {
					conversationWindow.requestFocus();
					return null;
				}
			});
		}
		else if (cmd.equals("Forward"))
			conversationWindow.forwardMessages();
		else if (cmd.equals("Resend"))
			conversationWindow.resendMessages();
		else if(cmd.equals("Single Mode"))
			setScreenSetting("MultiLineFlag","");
		else if(cmd.equals("Full Mode"))
			setScreenSetting("MultiLineFlag","1");
		else if (cmd.equals("Delete Selected Messages"))
			conversationWindow.deleteSelectedMessages();
		else if (cmd.equals("Delete Selected Conversations"))
			conversationWindow.deleteSelectedConversations();
		else if(cmd.equals("Delete Visible Conversations"))
			conversationWindow.deleteAll();
		else if (cmd.equals("Delete Duplicates"))
			conversationWindow.deleteDups();
		else if(cmd.equals("Exit"))
			closeWindow();
		else if (cmd.equals("Create Job Queue"))
			conversationWindow.createJobQueue();
		else if (cmd.equals("Sort Oldest")) {
			// The sort branches set all three checkboxes explicitly, then re-sort the conversation
			// window.
			sort_by_older.setSelected(true);
			sort_by_newer.setSelected(false);
			sort_by_sender.setSelected(false);
			conversationWindow.sortConversationsBy(SwingEclipseConversations.SortType.OLDEST_ON_TOP);
		}
		else if (cmd.equals("Sort Newest")) {
			sort_by_older.setSelected(false);
			sort_by_newer.setSelected(true);
			sort_by_sender.setSelected(false);
			conversationWindow.sortConversationsBy(SwingEclipseConversations.SortType.NEWEST_ON_TOP);
		}
		else if (cmd.equals("Sort Sender")) {
			sort_by_older.setSelected(false);
			sort_by_newer.setSelected(false);
			sort_by_sender.setSelected(true);
			conversationWindow.sortConversationsBy(SwingEclipseConversations.SortType.SENDER_NAME);
		}
		else if (cmd.equals("View Item"))
			conversationWindow.viewSelectedItem();
		else if (cmd.equals("Copy")) {
			// do nothing
		}
	}

	/**
	 * Forwards new search criteria from the message manager straight to the conversation window.
	 */
	public void searchCriteriaUpdated(SearchCriteria criteria) {
		conversationWindow.searchCriteriaUpdated(criteria);
	}

	/**
	 * Updates only the menu checkmarks to match a sort chosen elsewhere; it does not call
	 * sortConversationsBy again.
	 */
	public void sortCriteriaUpdated(SwingEclipseConversations.SortType sort) {
		switch (sort) {
			case NEWEST_ON_TOP:
				sort_by_newer.setSelected(true);
				sort_by_older.setSelected(false);
				sort_by_sender.setSelected(false);
				break;
			case OLDEST_ON_TOP:
				sort_by_older.setSelected(true);
				sort_by_newer.setSelected(false);
				sort_by_sender.setSelected(false);
				break;
			case SENDER_NAME:
				sort_by_sender.setSelected(true);
				sort_by_older.setSelected(false);
				sort_by_newer.setSelected(false);
				break;
		}
	}

}
