/*
 * Shows one conversation in a JavaFX pane, with a header for either a single user or a group of
 * users, a vertical list of MessageLabel nodes, and a text area with send, clear and close
 * buttons. init loads the ConversationInfo and its users, builds the header and the initial
 * message list, and registers this window as a listener on the conversation and user data. Later
 * conversation updates call refreshFromConversation, which compares the previously displayed
 * MessageInfo array with a fresh one on a background thread and then applies additions and
 * removals on the FX thread. Send, delete and refresh work is split between background, FX and
 * Swing threads through EclipseThreadHelper and EclipseThreadWorker. A weakly held frame listener
 * marks the conversation read when the host frame is activated and it has focus, and it empties
 * the message list when the frame closes.
 */
package com.obnedor.messaging.fx;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseFrameListener;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseOptionPaneUI;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.fx.EclipseWindow;
import com.obnedor.messaging.ConversationMode;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.fx.datamodel.ConversationInfo;
import com.obnedor.messaging.fx.datamodel.MessageInfo;
import com.obnedor.messaging.fx.datamodel.MessageType;
import com.obnedor.messaging.fx.datamodel.MessagingDataListener;
import com.obnedor.messaging.fx.datamodel.MessagingDataProvider;
import com.obnedor.messaging.fx.datamodel.MessagingThreadPool;
import com.obnedor.messaging.fx.datamodel.SearchCriteria;
import com.obnedor.messaging.fx.datamodel.UserInfo;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.KeyboardFocusManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import javax.swing.SwingUtilities;

/**
 * Display a single message conversation window with either a single user or a group of users using a message window.
 */

public class SingleMessageWindow implements EclipseWindow, EclipseMessageRefreshListener, TableInputChangeListener, MessagingDataListener {

	@FXML
	// root container
	private BorderPane messageNode;

	@FXML
	private HBox headerSingleContainer;

	@FXML
	private BorderPane southPanel;

	@FXML
	private ImageView userImage;

	@FXML
	private Label userName;

	@FXML
	private Label userSchedule;

	@FXML
	private Label userStatus;

	@FXML
	private ScrollPane messageScrollPane;

	@FXML
	private VBox messageContainer;

	@FXML
	private TextArea messageText;

	@FXML
	private HBox buttonPanel;

	@FXML
	private Button buttonClear;

	@FXML
	private Button buttonSend;

	@FXML
	private Button buttonClose;

	/**
	 * Built only by setHeader when the conversation has more than one user; they stay null in a
	 * single-user window.
	 */
	private BorderPane headerGroupPane;

	private ScrollPane headerScrollPane;

	private VBox headerGroupContainer;

	/**
	 * Host pane used as the parent for dialogs and child windows, closed on delete or close, and
	 * used by isFocused; init assigns it.
	 */
	private ContentPane parent = null;

	/**
	 * Node handed to every MessageLabel: this window's own messageNode when it stands alone, or
	 * the conversations node when a parentNode is given.
	 */
	private Node rootPane;
	private String conversationID;
	private ConversationInfo conversationInfo;
	/**
	 * Last message array rendered, used as the baseline for the diff in
	 * refreshFromConversationImpl_BG; it is not updated when a refresh is skipped because the
	 * window is hidden.
	 */
	private MessageInfo[] messagesDisplayed = null;
	/**
	 * Reassigned together with messagesDisplayed whenever a refresh completes or finds nothing
	 * changed.
	 */
	private MessageInfo[] messagesHardReference = null;
	private volatile String fromUser;
	private UserInfo[] users;
	private Stage stage;
	private String statusStyle;
	/**
	 * True when the conversation has more than one user; then no per-user status is tracked and
	 * the single-user labels are not used.
	 */
	private boolean isMultiUser = false;
	private int userCount = 0;
	/**
	 * Copied from UserInfo.isMessageOk in setHeader and again on every updateUserState call.
	 */
	private boolean messageAllowed = true;
	private boolean isEmbedded = false;
	/**
	 * Read and written only while holding sendMessageLock; it blocks a second send while
	 * handleSend is running.
	 */
	private boolean canSendMessage = true;
	private boolean isMessageGroup = false;
	private Object sendMessageLock = new Object();

	private ConversationMode mode;

	private EclipseConversations parentNode;

	private UserInfo userInfo;

	private SearchCriteria searchCriteria;
	/**
	 * refreshLock guards isRefreshing and isRefreshQueued, so only one refresh runs at a time and
	 * extra requests made meanwhile collapse into one follow-up run.
	 */
	private Object refreshLock = new Object();
	private boolean isRefreshing = false;
	private boolean isRefreshQueued = false;

	private static final Logger LOGGER = Logger.getLogger(SingleMessageWindow.class);

	public void init(ContentPane parent, EclipseConversations parentNode, String conversationID, boolean isEmbedded) {
		// Same as the full init, but with an empty search string and BOTH_MODE.
		init(parent, parentNode, conversationID, isEmbedded, new SearchCriteria(""), ConversationMode.BOTH_MODE);
	}

	/**
	 * Must run after FXML injection. The fields are assigned before setHeader because it reads
	 * users, conversationInfo, searchCriteria and rootPane.
	 */
	public void init(ContentPane parent, EclipseConversations parentNode, String conversationID, boolean isEmbedded, SearchCriteria searchCriteria, ConversationMode mode) {

		this.parent = parent;
		this.conversationID = conversationID;
		this.conversationInfo = ConversationInfo.getConversationInfo(this.conversationID);
		this.users = this.conversationInfo.getUserList();
		this.isEmbedded = isEmbedded;
		this.searchCriteria = searchCriteria;
		this.mode = mode;
		this.parentNode = parentNode;
		userInfo = null;

		if (parentNode == null) {
			rootPane = messageNode;
		} else {
			rootPane = parentNode.getConversationNode();
		}

		// Embedded window does not need the close button.
		if (isEmbedded) {

			// Embedded windows drop the close button and keep the clear button, labelled with the
			// parent's preferred delete text. parentNode must therefore be non-null whenever
			// isEmbedded is true.
			buttonPanel.getChildren().remove(buttonClose);
			setDeleteText(parentNode.getPrefDeleteText());

		} else {
			// A standalone window keeps send and close but not clear.
			buttonPanel.getChildren().remove(buttonClear);
		}

		setHeader();
		// Registered after setHeader has filled messagesDisplayed, which the refresh diff uses as
		// its starting point.
		this.conversationInfo.addListener(this);
		// Messages are marked read at open only if this conversation has keyboard focus, using the
		// same test as later refreshes.
		if (isFocused()) {
			this.conversationInfo.markRead();
		}
		this.conversationInfo.updateIfStale();
		EclipseFrame frame = parent.getParentFrame();
		if (frame != null) {
			// The listener adds itself to the frame in its constructor, so the new instance does
			// not need to be stored.
			new WeakEclipseFrameFocusListener(this, frame);
		}

		messageText.getStyleClass().add("message-text");
	}

	/**
	 * Clears and rebuilds the header, then fills messageContainer with the current messages. A
	 * group header lists one GroupUser row per user; a single header shows the one user's name,
	 * picture, schedule and status.
	 */
	private void setHeader() {
		messageNode.setTop(null);

		userCount = users.length;

		isMultiUser = (userCount > 1);

		if (isMultiUser) {
			this.headerGroupPane = new BorderPane();
			headerScrollPane = new ScrollPane();
			headerGroupContainer = new VBox();

			headerScrollPane.setContent(headerGroupContainer);
			headerScrollPane.setMaxHeight(150);

			Label headerLabel = new Label();

			headerLabel.getStyleClass().add("message-HeaderLabel");
			headerLabel.getStyleClass().add("message-HeaderLabelBold");
			// For example, three users give the text "Group Message (3 Other Users)".
			headerLabel.setText("Group Message (" + userCount + " Other Users)");
			userInfo = null;
			for (UserInfo user : users) {
				GroupUser groupUser = new GroupUser(user);
				headerGroupContainer.getChildren().add(groupUser);
			}

			BorderPane.setMargin(headerLabel, new Insets(5, 10, 0, 10));
			BorderPane.setMargin(headerScrollPane, new Insets(0, 10, 5, 10));
			headerGroupPane.setTop(headerLabel);
			headerGroupPane.setCenter(headerScrollPane);

			messageNode.setTop(headerGroupPane);
		} else {
			messageNode.setTop(headerSingleContainer);
			// An empty users array also reaches this branch, so a conversation must have at least
			// one user, or users[0] throws.
			userInfo = users[0];
			fromUser = userInfo.getUserId();
			String name = fromUser;
			userInfo.updateImageFx();
			name = userInfo.getName();

			messageAllowed = userInfo.isMessageOk();
			isMessageGroup = userInfo.isGroup();

			userName.setText(name);
			// Registering here lets dataUpdated refresh this header whenever this user's data
			// changes.
			userInfo.addListener(this);
			updateUserState();
			refreshLoggedInStatus();

		}

		messagesDisplayed = conversationInfo.getMessages(searchCriteria);

		if (messagesDisplayed != null) {
			MessageLabel messageLabel = null;
			MessageLabel previousReadLabel = null;

			// Labels are added in array order. Only the latest label with a read timestamp keeps
			// it: each newly stamped label clears the one before. For example, if A is read, B
			// unread and C read, only C shows a read time.
			for (int idx = 0; idx < messagesDisplayed.length; idx++) {
				MessageInfo messageData = messagesDisplayed[idx];

				// Entries of type NULL get no label.
				if (messageData.getMessageType() != MessageType.NULL) {

					String readDateTime = messageData.getReadTimestamp();
					messageLabel = new MessageLabel(this, parent, this.rootPane, messageData);

					// An empty timestamp means unread; getReadTimestamp must not return null here.
					if (!readDateTime.isEmpty()) {
						messageLabel.setReadDateTime(readDateTime);

						if (previousReadLabel != null) {
							previousReadLabel.clearReadDateTime();
						}

						previousReadLabel = messageLabel;
					}

					messageContainer.getChildren().add(messageLabel);

					messageLabel.bindWidth(messageContainer);
				}
			}

		}

		scrollToBottom();
	}

	// display group members when the corresponding menu item is chosen.
	private void showGroupMembers(String userId) {
		GroupMemberWindow userSelection = new GroupMemberWindow(userId);
		// Opens the member list as its own window in the host pane.
		EclipseWindowController.createWindow(parent, userSelection);
	}

	/**
	 * set the record users status (online/offline)
	 */

	private void updateUserStatus(Boolean online) {
		if (messageAllowed && !isMessageGroup) {
			if (online == null) {
				userStatus.setStyle(statusStyle + "-fx-font-style:italic; -fx-text-fill:blue;");
				userStatus.setText("Checking...");
			} else if (online) {
				userStatus.setStyle(statusStyle + "-fx-font-weight:bold; -fx-text-fill:green;");
				userStatus.setText("Online");
			} else {
				userStatus.setStyle(statusStyle + "-fx-text-fill:red;");
				userStatus.setText("Offline");
			}
		} else {
			userStatus.setText("");
		}
	}

	/**
	 * First asks for confirmation by running a dialog through executeWithoutUI and reading the
	 * answer with getResult; a "no" returns before anything is changed. Then it empties the
	 * visible list on the FX thread and runs the delete subroutine on a background thread, and
	 * finally closes the window if it stands alone.
	 */
	public void deleteConversation() {

		EclipseThreadResultsWorker<Boolean> swingWorker = new EclipseThreadResultsWorker<Boolean>() {

			@Override
			protected Boolean run() {
				String message = "You are about to delete this conversation and it cannot be recovered.\nDo you want to continue?";
				int ans = EclipseOptionPane.showConfirmDialog("del_conv", parent, message, "Eclipse Conversations", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
				if (ans == EclipseOptionPane.YES_OPTION) {
					return true;
				}

				return false;
			}

		};

		EclipseThreadHelper.executeWithoutUI(swingWorker);

		if (!swingWorker.getResult()) {
			return;
		}

		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {

			@Override
			public Void run() {
				// Remove all the message label from the window
				messageContainer.getChildren().clear();

				return null;
			}

		});

		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {

			@Override
			public Void run() {

				// Kill conversation and all associated messages.
				EclipseSubroutine subr = new EclipseSubroutine("MSG.DELETE.CONVERSATION", 2);
				subr.setArg(0, conversationID);

				try {
					subr.call();
				} catch (SessionException se) {
					LOGGER.error("Unable to delete conversation!", se);
				}

				return null;
			}

		});

		if (!isEmbedded && parent != null) {
			// Close the conversation window
			parent.closeWindow();
		}

	}

	/**
	 * The label is removed on the FX thread and the message is deleted through ConversationInfo. A
	 * later refresh then diffs against data that no longer holds this message.
	 */
	public void deleteMessageFromConversation(MessageLabel messageLabel) {

		// First: Remove the message label from the window
		
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {

			@Override
			public Void run() {
				messageContainer.getChildren().remove(messageLabel);
				return null;
			}

		});

		// Second: Delete the message from the database
		conversationInfo.deleteMessage(messageLabel.getMessageID());

	}

	/**
	 * With an empty selection it shows an error and stops. Otherwise, after a yes, it collects the
	 * message IDs, deletes them in one deleteMessages call, and then removes the same labels on
	 * the FX thread.
	 */
	public void deleteSelectedMessages_BG() {
		ArrayList<MessageLabel> selectedMsgs = getSelectedMessages();

		if (selectedMsgs.size() <= 0) {

			EclipseOptionPane.showErrorMessage("del_error", parent, "Select at least one message from the current conversation.", "No messages selected");
			return;
		}

		int op = EclipseOptionPane.showConfirmDialog("delete_all", parent, "Are you sure you want to delete the selected messages of this conversation?", "Delete Messages", EclipseOptionPane.YES_NO_OPTION);

		if (op == EclipseOptionPane.YES_OPTION) {

			// Batch the message deletion
			Vector<String> messageIds = new Vector<String>();
			for (MessageLabel msg : selectedMsgs) {
				messageIds.add(msg.getMessageID());
			}

			conversationInfo.deleteMessages(messageIds.toArray(new String[0]));

			// Delete the message labels from here on wards
			EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {

				@Override
				public Void run() {
					for (MessageLabel msg : selectedMsgs) {
						messageContainer.getChildren().remove(msg);
					}

					return null;
				}

			});
		}

	}

	/**
	 * Only a single-user window that may message its user asks that UserInfo to update. This
	 * window was registered as its listener in setHeader, so any notification it sends reaches
	 * dataUpdated.
	 */
	public void refreshLoggedInStatus() {
		if (isMultiUser || !messageAllowed) {
			return;
		}

		if (userInfo == null) {
			return;
		}
		userInfo.updateData();
	}

	public UserInfo[] getUsers() {
		// Returns a copy of the array, so callers cannot replace or reorder this window's entries;
		// the UserInfo objects themselves are shared.
		return users.clone();
	}

	/**
	 * Builds the user IDs in users order; dispatchMessage uses this as the recipient list.
	 */
	public EDynArray getUserList() {
		EDynArray ret = new EDynArray();
		for (UserInfo user : users) {
			ret.append(user.getUserId());
		}
		return ret;
	}

	public String getFromUser() {
		return fromUser;
	}

	public Node getMessageNode() {
		return messageNode;
	}

	/**
	 * Sleeps 100 ms on a background thread, then runs on the FX thread to set the scroll position
	 * to its maximum and reset the last label's text. The pause gives the FX thread time to lay
	 * out labels that were just added before vmax is read. An interrupt only cuts the pause short.
	 */
	public void scrollToBottom() {

		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {

			@Override
			public Void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {}

				new EclipseThreadWorker() {

					@Override
					public Void run() {

						messageScrollPane.setVvalue(messageScrollPane.getVmax());

						ObservableList<Node> list = messageContainer.getChildrenUnmodifiable();

						if (list.size() < 1) {
							return null;
						}

						// The container holds only MessageLabel nodes, so the cast is expected to
						// succeed.
						MessageLabel label = (MessageLabel) list.get(list.size() - 1);
						label.resetText();

						return null;
					}

				}.runLaterWithFXUI();
				return null;
			}

		});

	}

	/**
	 * Returns the checked labels in display order. Every child of messageContainer is cast to
	 * MessageLabel.
	 */
	public ArrayList<MessageLabel> getSelectedMessages() {
		ArrayList<MessageLabel> selectedMessages = new ArrayList<>();

		ObservableList<Node> list = messageContainer.getChildrenUnmodifiable();

		for (Node node : list) {
			MessageLabel msg = (MessageLabel) node;
			if (msg.isSelected()) {
				selectedMessages.add(msg);
			}
		}

		return selectedMessages;
	}

	/**
	 * Returns a new list, so callers can change it without touching the container.
	 */
	public ArrayList<MessageLabel> getAllMessages() {
		ArrayList<MessageLabel> selectedMessages = new ArrayList<>();
		ObservableList<Node> list = messageContainer.getChildrenUnmodifiable();

		for (Node node : list) {
			MessageLabel msg = (MessageLabel) node;
			selectedMessages.add(msg);
		}

		return selectedMessages;

	}

	public void deselectMessages() {
		ObservableList<Node> list = messageContainer.getChildrenUnmodifiable();

		for (Node node : list) {
			MessageLabel msg = (MessageLabel) node;
			if (msg.isSelected()) {
				msg.deselectMessage();
			}
		}
	}

	/**
	 * Called by the FXML loader after injection and before init. The original status style is
	 * saved for updateUserStatus. Binding managed to visible makes a hidden send button take no
	 * layout space.
	 */
	@FXML
	protected void initialize() {
		statusStyle = userStatus.getStyle();

		buttonSend.managedProperty().bind(buttonSend.visibleProperty());

		if (EclipseMessageManager.getInstance().isPressEnterToSend()) {
			buttonSend.setVisible(false);
		}

		// Bind the message container VBox width to the parent scroll pane width
		messageContainer.prefWidthProperty().bind(messageScrollPane.widthProperty());

		// Only when press-enter-to-send is on is Enter taken over. Shift or the shortcut key
		// inserts a newline at the caret, and a plain Enter sends. When the option is off the
		// event is not consumed, so the TextArea adds its own newline.
		messageText.addEventHandler(KeyEvent.KEY_PRESSED, event -> {
			if (event.getCode() == KeyCode.ENTER && EclipseMessageManager.getInstance().isPressEnterToSend()) {
				event.consume();
				if (event.isShiftDown() || event.isShortcutDown()) // Handle new line case.
				{

					int pos = messageText.getCaretPosition();
					String text = messageText.getText();
					if (pos == text.length()) {
						text = text + "\n";
					} else {
						// For example, text "ab" with the caret at 1 becomes "a\nb" with the caret
						// moved to 2.
						text = text.substring(0, pos) + "\n" + text.substring(pos, text.length());
					}
					messageText.setText(text);
					messageText.positionCaret(pos + 1);
				} else {
					handleSend();
				}
			}
		});
	}

	@FXML
	protected void handleClear() {
		// Embedded windows pass the clear action to the parent's delete of its selected
		// conversations; standalone windows delete this whole conversation.
		if (isEmbedded) {

			// Call the delete method of the embedded node
			parentNode.deleteSelectedConversations();

		} else {
			deleteConversation();
		}
	}

	@FXML
	protected void handleSend() {

		// Checked under the lock so that a send already in progress makes this call return at
		// once.
		synchronized (sendMessageLock) {
			if (!canSendMessage) {
				return;
			}
		}

		// The text is pruned first, so the length and blank checks in isOkToSend apply to the
		// pruned text.
		String basicReply = EclipseConversationHelper.pruneMessage(messageText.getText());

		if (!isOkToSend(basicReply)) {
			return;
		}

		messageText.clear();

		// Disable buttons until send is done
		buttonClear.setDisable(true);
		buttonSend.setDisable(true);

		synchronized (sendMessageLock) {
			canSendMessage = false;
		}

		// dispatchMessage only submits a task to MessagingThreadPool and returns, so the buttons
		// below are enabled again once the message is queued.
		dispatchMessage(basicReply);

		buttonClear.setDisable(false);
		buttonSend.setDisable(false);

		// Put the focus back in the message text area for the operator's convenience.
		messageText.requestFocus();

		synchronized (sendMessageLock) {
			canSendMessage = true;
		}

	}

	/**
	 * Rejects text longer than 5120 characters and shows a warning asynchronously, keeping the
	 * text so it can be shortened. Text made only of newlines and spaces is rejected silently and
	 * the box is cleared; for example "\n \n" becomes "   ", which trims to empty.
	 */
	private boolean isOkToSend(String reply) {

		int length = reply.length();

		if (length > 5120) {

			new EclipseThreadResultsWorker<Void>() {

				@Override
				protected Void run() {

					String message = "This message is to large to send.";
					EclipseOptionPane.showWarningMessage("tooBig", parent, message, "Eclipse Conversations");

					return null;
				}
			}.runLaterWithoutUI();

			return false;
		}

		if (reply.replace('\n', ' ').trim().isEmpty()) {
			messageText.clear();
			return false;
		}

		return true;
	}

	public void setDeleteText(String text) {
		buttonClear.setText(text);
	}

	public void dispatchMessage(String basicReply) {

		EclipseThreadWorker worker = new EclipseThreadWorker() {

			@Override
			public Void run() {

				// convert new lines to a character that we will never see.
				String reply = basicReply.replace('\n', '\u00FD');
				EDynArray sendData = MessageDispatcher.sendMessage(getUserList(), "MESSAGE", reply, true, "");

				// Report a failed delivery to the user.
				if (sendData == null) {
					EclipseOptionPaneUI.showErrorDialog("error_sending", SingleMessageWindow.this, "Unable to confirm delivery of message!", "Delivery Error");
				}

				conversationInfo.processSentMessage(sendData, reply);

				return null;
			}

		};

		MessagingThreadPool.submitTask(worker);

	}

	@FXML
	protected void handleClose() {
		if (!isEmbedded && parent != null) {
			EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {

				@Override
				public Void run() {
					parent.closeWindow();
					return null;
				}

			});
		}
	}

	public void clearMessages() {
		messageContainer.getChildren().clear();
	}

	public ConversationMode getMode() {
		return mode;
	}

	public void setMode(ConversationMode mode) {
		this.mode = mode;
	}

	/**
	 * Called from the frame listener when the host frame closes, on the FX thread.
	 */
	protected void purgeUi_FX() {

		// Empty the container of message labels
		messageContainer.getChildren().clear();

	}

	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {}

	@Override
	public boolean isDetachedWindow() {
		return false;
	}

	@Override
	public String getConversationID() {
		return conversationID;
	}

	public ConversationInfo getConversation() {
		return conversationInfo;
	}

	/**
	 * Returns at once; the refresh runs on a background thread.
	 */
	public void refreshFromConversation() {

		new EclipseThreadWorker() {

			@Override
			protected Void run() {
				refreshFromConversation_BG();
				return null;
			}

		}.runLaterWithoutUI();
	}

	/**
	 * If a refresh is already running, this only sets the queued flag. When the running refresh
	 * ends, one new refresh is scheduled, so three requests made during one run lead to a single
	 * extra run.
	 */
	private void refreshFromConversation_BG() {
		synchronized (this.refreshLock) {
			if (this.isRefreshing) {
				this.isRefreshQueued = true;
				return;
			}
			this.isRefreshing = true;
		}

		try {
			refreshFromConversationImpl_BG();
		} finally {
			this.isRefreshing = false;
			if (this.isRefreshQueued) {
				this.isRefreshQueued = false;
				refreshFromConversation();
			}
		}
	}

	/**
	 * Compares the new array with the displayed one. Old messages are put in a map by ID, and the
	 * new array is walked from its end toward its start, taking matches out of the map. A match
	 * whose content differs, or a missing ID after a match has been seen, marks scenario four,
	 * which means a full rebuild. Otherwise, old IDs left in the map are to be pruned. For
	 * example, old [A,B,C] and new [B,C,D] prune A and append D. Old [A,B,C] and new [A,X,C] hit X
	 * after C matched, so the list is rebuilt.
	 */
	private void refreshFromConversationImpl_BG() {

		MessageInfo[] newMsgs = conversationInfo.getMessages(searchCriteria);
		if (newMsgs == null) {
			newMsgs = new MessageInfo[0];
		}
		final MessageInfo[] newMessages = newMsgs;

		MessageInfo[] oldMessagesWork = this.messagesDisplayed;
		if (oldMessagesWork == null) {
			oldMessagesWork = new MessageInfo[0];
		}
		final MessageInfo[] oldMessages = oldMessagesWork;

		if (Arrays.equals(newMessages, oldMessages)) {
			// just keep the same objects.
			this.messagesDisplayed = newMessages;
			this.messagesHardReference = newMessages;
			return;
		}

		// Treat this as one of four cases.
		// 1) Data has only added messages to the conversation.
		// 2) Data has only removed messages from the conversation.
		// 3) Data has both added and removed messages to/from the conversation.
		// 4) Data has completely changed for some reason.

		HashSet<String> leftOverMessageIds = null;
		HashMap<String, MessageInfo> oldMessageMap = new HashMap<>(oldMessages.length);
		for (MessageInfo message : oldMessages) {
			oldMessageMap.put(message.getMessageId(), message);
		}

		boolean foundExisting = false;
		boolean scenarioApplies = false;
		boolean conversationIDsWereReset = false;

		for (int i = newMessages.length - 1; i >= 0; --i) {
			MessageInfo message = newMessages[i];
			String messageId = message.getMessageId();
			MessageInfo oldMessage = oldMessageMap.remove(messageId);

			if (oldMessage != null) {
				if (!oldMessage.equals(message)) {
					// The data for this conversation was probably reset and messages were
					// corrupted.
					conversationIDsWereReset = true;
					break;
				}
				foundExisting = true;
			} else if (foundExisting) {
				// Already found a matching message.
				// Now we no longer have a matching message.
				scenarioApplies = true;
				break;
			}

		}
		boolean isScenarioFour = scenarioApplies || conversationIDsWereReset;

		if (!isScenarioFour) {
			leftOverMessageIds = new HashSet<>();
			leftOverMessageIds.addAll(oldMessageMap.keySet());
		}

		boolean isScenarioThree = false;
		if (!isScenarioFour) {
			// In scenario four the prune set stays empty, because the FX step clears the container
			// anyway.
			isScenarioThree = leftOverMessageIds.isEmpty() == false;
		}

		final HashSet<String> messageIdsToPrune;
		if (isScenarioThree) {
			messageIdsToPrune = new HashSet<>(leftOverMessageIds);
		} else {
			messageIdsToPrune = new HashSet<>();
		}

		EclipseThreadResultsWorker<Void> doRun = new EclipseThreadResultsWorker<Void>() {

			@Override
			protected Void run() {
				refreshFromConversation_FX(oldMessages, newMessages, messageIdsToPrune, isScenarioFour);
				return null;
			}

		};
		doRun.runLaterWithFXUI();
		doRun.getResult();
	}

	/**
	 * Runs on the FX thread. If the window is hidden it returns without updating
	 * messagesDisplayed, so the next refresh diffs against the same old baseline.
	 */
	private void refreshFromConversation_FX(MessageInfo[] oldMessages, MessageInfo[] newMessages, HashSet<String> messageIdsToPrune, boolean isScenarioFour) {

		if (!isShowing()) {
			// This window is not even being shown in the UI.
			return;
		}

		if (isScenarioFour) {

			messageContainer.getChildren().clear();

		}

		MessageLabel label;
		ObservableList<Node> messagesNodes = messageContainer.getChildrenUnmodifiable();

		// An empty container, whether new or just cleared for scenario four, is filled in array
		// order. Only the first message in that order with a read timestamp shows it.
		if (messagesNodes.size() == 0) {

			boolean readSet = false;
			for (MessageInfo message : newMessages) {
				String readDateTime = message.getReadTimestamp();

				MessageLabel newLabel = new MessageLabel(this, parent, this.rootPane, message);
				if (!readSet && !readDateTime.isEmpty()) {
					newLabel.setReadDateTime(readDateTime);
					readSet = true;
				}

				messageContainer.getChildren().add(newLabel);

				newLabel.bindWidth(messageContainer);
			}

		} else {
			// Otherwise the last label is the anchor. New messages are walked from newest to
			// oldest and each is inserted right after the anchor until the anchor's own ID is
			// reached. Inserting at the same index puts them in order: with C at index 2 and new
			// messages D then E, E goes in at 3 and D then pushes it to 4, giving C, D, E.
			int pos = messagesNodes.size() - 1;
			label = (MessageLabel) messagesNodes.get(pos);
			boolean readSet = false;

			MessageInfo[] reverseMessages = new MessageInfo[newMessages.length];
			for (int i = newMessages.length - 1; i >= 0; i--) {
				int j = (newMessages.length - 1) - i;
				reverseMessages[i] = newMessages[j];
			}

			for (MessageInfo message : reverseMessages) {
				// Now add new messages after the last displayed one
				String messageID = message.getMessageId();
				if (label.getMessageID().equals(messageID)) {
					break;
				}

				String readDateTime = message.getReadTimestamp();

				MessageLabel newLabel = new MessageLabel(this, parent, this.rootPane, message);
				if (!readSet && !readDateTime.isEmpty()) {
					newLabel.setReadDateTime(readDateTime);
					readSet = true;
				}

				messageContainer.getChildren().add(pos + 1, newLabel);

				newLabel.bindWidth(messageContainer);
			}

			if (!messageIdsToPrune.isEmpty()) {
				ObservableList<Node> kids = this.messageContainer.getChildren();
				// Walks backwards so that removing a child does not shift the indexes still to be
				// visited.
				for (int i = kids.size() - 1; i >= 0; --i) {
					MessageLabel node = (MessageLabel) kids.get(i);
					String messageId = node.getMessageID();
					if (messageIdsToPrune.contains(messageId)) {
						kids.remove(i);
					}
				}
			}

			// If no inserted label took a read time, the newest message that is not Received and
			// has a read time is found, and its existing label is stamped. messagesNodes is a live
			// view, so it already reflects the inserts and removals above.
			if (!readSet) {
				String readMessageId = null;
				String readTimestamp = null;

				for (MessageInfo message : reverseMessages) {
					if (message.getMessageType() != MessageType.Received) {
						String readTime = message.getReadTimestamp();
						if (!readTime.isEmpty()) {
							readMessageId = message.getMessageId();
							readTimestamp = readTime;
							break;
						}
					}
				}

				if (readMessageId != null) {

					for (int i = messagesNodes.size() - 1; i >= 0; --i) {
						MessageLabel node = (MessageLabel) messagesNodes.get(i);
						if (node.getMessageID().equals(readMessageId)) {
							node.setReadDateTime(readTimestamp);
							break;
						}
					}
				}
			}

		}
		//All the new messages are added successfuly so (re)set the messagesDisplay object
		this.messagesDisplayed = newMessages;
		// The baseline is set only after the container has been changed, so a refresh that fails
		// midway keeps the old baseline.
		this.messagesHardReference = this.conversationInfo.getMessages();

		scrollToBottom();

		if (this.isFocused()) {
			this.conversationInfo.markRead();
		}
	}

	/**
	 * False whenever the container, its scene or its window is missing; otherwise true only if the
	 * window is currently showing.
	 */
	private boolean isShowing() {

		if (this.messageContainer == null) {
			return false;
		}

		javafx.scene.Scene scene = this.messageContainer.getScene();
		if (scene == null) {
			return false;
		}

		javafx.stage.Window window = scene.getWindow();
		if (window == null) {
			return false;
		}

		return window.isShowing();
	}

	/*
	 * Based on if it is currently being shown and also if active Conversation
	 */
	public boolean isFocused() {
		// When hosted in the conversations dialog, this conversation must be the one the dialog is
		// showing. Then the host pane must lie inside the window that AWT reports as holding
		// keyboard focus.
		if (this.parent instanceof EclipseConversationsDialog) {
			// If this conversation is being shown in the dialog then it needs
			// to be the open active one in the conversations dialog.
			String shownId = ((EclipseConversationsDialog) this.parent).getConversationID();
			if (shownId == null) {
				return false;
			}

			if (this.conversationID.equals(shownId) == false) {
				return false;
			}
		}

		if (this.parent == null) {
			return false;
		}
		java.awt.Window focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
		if (focused == null) {
			return false;
		}
		return SwingUtilities.isDescendingFrom(this.parent, focused);
	}

	public void frameActivated() {

		// Runs on the Swing thread, where isFocused makes its AWT focus query.
		new EclipseThreadWorker() {

			@Override
			protected Void run() {
				if (isFocused()) {
					conversationInfo.markRead();
				}

				return null;
			}
		}.runLaterWithSwingUI();

	}

	@Override
	public void setPressEnterToSend(boolean value) {
		// Because managed is bound to visible, hiding the send button also removes its space.
		buttonSend.setVisible(!value);
	}

	@Override
	public void toFront() {
		// stage is null until registerStage has been called.
		stage.toFront();
	}

	@Override
	public void requestFocus() {
		new EclipseThreadWorker() {

			@Override
			protected Void run() {
				messageText.requestFocus();
				return null;
			}

		}.runLaterWithFXUI();
	}

	@Override
	public void registerStage(Stage stage) {
		this.stage = stage;
	}

	@Override
	public Stage getStage() {
		return stage;
	}

	@Override
	public String getFXMLFile() {
		return "SingleMessageWindow.fxml";
	}

	@Override
	public void dataUpdated(MessagingDataProvider updateSource) {

		// collect only the desired user changes.
		if (updateSource instanceof UserInfo userInfo) {
			if (userInfo.getUserId().equals(this.userInfo.getUserId())) {
				new EclipseThreadWorker() {

					@Override
					protected Void run() {

						updateUserState();

						return null;
					}
				}.runLaterWithFXUI();
			}
		} else if (updateSource instanceof ConversationInfo) {
			EclipseThreadResultsWorker<Void> doRun = new EclipseThreadResultsWorker<Void>() {

				@Override
				protected Void run() {
					// refreshFromConversation only schedules background work, so the FX task
					// returns quickly.
					refreshFromConversation();
					conversationInfo.updateIfStale();
					return null;
				}

			};
			doRun.runLaterWithFXUI();
			doRun.getResult();
		}
	}

	/**
	 * Runs on the FX thread. When messaging is not allowed, the send button and text area are
	 * removed from their panes, not just hidden. An empty schedule hides its label, and group
	 * users get a context menu that opens the member list.
	 */
	private void updateUserState() {
		messageAllowed = userInfo.isMessageOk();

		if (!messageAllowed) {
			buttonPanel.getChildren().remove(buttonSend);
			southPanel.getChildren().remove(messageText);
		}

		userImage.setImage(userInfo.getImageFX());
		String name = userInfo.getName();
		userName.setText(name);

		String schedule = userInfo.getSchedule();

		if (schedule.isEmpty()) {
			userSchedule.setVisible(false);
		} else {
			userSchedule.setVisible(true);
			userSchedule.setText(schedule);
		}
		if (userInfo.isGroup()) {
			ContextMenu menuContextMenu = new ContextMenu();
			menuContextMenu.getStyleClass().add("context-menu");

			MenuItem menuGroupMembers = new MenuItem("View Group Members");
			menuGroupMembers.getStyleClass().add("context-menu-item");

			menuGroupMembers.setOnAction(event -> {
				showGroupMembers(userInfo.getUserId());
			});
			menuContextMenu.getItems().add(menuGroupMembers);
			userName.setContextMenu(menuContextMenu);
		}
		updateUserStatus(userInfo.isLoggedOn());
	}

	@Override
	public void searchCriteriaUpdated(SearchCriteria criteria) {

	}

	public void setSearchCriteria(SearchCriteria searchCriteria) {
		// The new criteria take effect on the next getMessages call, made by the refresh scheduled
		// right after.
		this.searchCriteria = searchCriteria;
		new EclipseThreadWorker() {

			@Override
			protected Void run() {
				refreshFromConversation();
				return null;
			}
		}.runLaterWithoutUI();

	}

	/**
	 * One row in the group header for a single user. Each row listens to its own UserInfo and
	 * redraws itself on the FX thread.
	 */
	private class GroupUser extends BorderPane implements MessagingDataListener {

		private volatile String userID;

		private UserInfo userInfo;
		private ImageView userImage;
		private Label userName;
		private Label userSchedule;
		private Label userStatus;
		private final String originalStyle;

		public GroupUser(UserInfo user) {
			userInfo = user;
			userID = userInfo.getUserId();

			userImage = new ImageView();
			userName = new Label();
			userSchedule = new Label();
			userStatus = new Label();

			userName.getStyleClass().add("message-GroupNameLabel");
			userSchedule.getStyleClass().add("message-GroupLabel");
			userStatus.getStyleClass().add("message-GroupLabel");

			// The original inline style, kept so each status style adds to it.
			originalStyle = userStatus.getStyle();
			userImage.setFitHeight(50);
			userImage.setFitWidth(50);
			BorderPane.setMargin(userImage, new Insets(0, 5, 4, 0));

			VBox vBox = new VBox();
			vBox.getChildren().addAll(userName, userSchedule, userStatus);
			setLeft(userImage);
			setCenter(vBox);

			userInfo.addListener(this);
			// Fills the labels once at creation through the same FX-thread path used for later
			// updates.
			this.dataUpdated(userInfo);
		}

		/**
		 * Same rules as updateUserStatus: null shows "Checking...", and groups or users who cannot
		 * be messaged show nothing.
		 */
		public void setUserStatus(Boolean loggedOn) {

			if (userInfo.isMessageOk() && !userInfo.isGroup()) {
				if (loggedOn == null) {

					userStatus.setStyle(originalStyle + "-fx-text-fill:blue;");
					userStatus.setText("Checking...");

				} else if (loggedOn) {
					userStatus.setStyle(originalStyle + "-fx-font-weight:bold; -fx-text-fill:green;");
					userStatus.setText("Online");
				} else {
					userStatus.setStyle(originalStyle + "-fx-text-fill:red;");
					userStatus.setText("Offline");
				}
			} else {
				userStatus.setText("");
			}
		}

		public String getUserID() {
			return userID;
		}

		@Override
		public void dataUpdated(MessagingDataProvider data) {
			new EclipseThreadWorker() {

				@Override
				protected Void run() {
					// Compared by identity, so only notifications from this row's own UserInfo
					// object change it.
					if (data == userInfo) {
						userName.setText(userInfo.getName());
						userSchedule.setText(userInfo.getSchedule());
						userImage.setImage(userInfo.getImageFX());
						setUserStatus(userInfo.isLoggedOn());
						setGroupMenu(userInfo.isGroup());
					}
					return null;
				}

				private void setGroupMenu(Boolean group) {
					if (group) {
						ContextMenu menuContextMenu = new ContextMenu();
						menuContextMenu.getStyleClass().add("context-menu");
						MenuItem menuGroupMembers = new MenuItem("View Group Members");
						menuGroupMembers.getStyleClass().add("context-menu-item");

						menuGroupMembers.setOnAction(event -> {
							showGroupMembers(userInfo.getUserId());
						});
						menuContextMenu.getItems().add(menuGroupMembers);
						userName.setContextMenu(menuContextMenu);
					}
				}
			}.runLaterWithFXUI();
		}
	}

	/**
	 * Holds both the window and the frame through weak references, so registering with the frame
	 * does not keep the window from being collected. Once the window is gone, the next activation
	 * or deactivation removes this listener.
	 */
	public static class WeakEclipseFrameFocusListener implements EclipseFrameListener {

		private WeakReference<SingleMessageWindow> owner;
		private WeakReference<EclipseFrame> listenee;

		public WeakEclipseFrameFocusListener(SingleMessageWindow owner, EclipseFrame listenee) {
			this.owner = new WeakReference<SingleMessageWindow>(owner);
			this.listenee = new WeakReference<EclipseFrame>(listenee);

			listenee.addEclipseFrameListener(this);
		}

		public SingleMessageWindow getOwner() {
			return this.owner.get();
		}

		/**
		 * Waits 10 seconds on a background thread, then removes this listener from the frame if it
		 * still exists and clears both references. The synchronized block covers only the
		 * scheduling, not the delayed removal.
		 */
		public synchronized void tearDownListener() {
			new EclipseThreadWorker() {

				@Override
				protected Void run() {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						// do nothing.
					}
					EclipseFrame listenee = WeakEclipseFrameFocusListener.this.listenee.get();
					if (listenee == null) {
						return null;
					}

					listenee.removeEclipseFrameListener(WeakEclipseFrameFocusListener.this);
					WeakEclipseFrameFocusListener.this.listenee = new WeakReference<EclipseFrame>(null);
					WeakEclipseFrameFocusListener.this.owner = new WeakReference<SingleMessageWindow>(null);

					return null;
				}
			}.runLaterWithoutUI();
		}

		@Override
		public void frameOpened(EclipseFrameEvent evt) {}

		@Override
		public void frameClosing(EclipseFrameEvent event) {

		}

		@Override
		public void frameClosed(EclipseFrameEvent evt) {
			// Empties the window's message list on the FX thread if the window still exists.
			new EclipseThreadWorker() {

				@Override
				protected Void run() {
					SingleMessageWindow owner = WeakEclipseFrameFocusListener.this.owner.get();
					if (owner != null) {
						owner.purgeUi_FX();
					}

					return null;
				}
			}.runLaterWithFXUI();
		}

		@Override
		public void frameIconified(EclipseFrameEvent evt) {

		}

		@Override
		public void frameDeiconified(EclipseFrameEvent evt) {}

		@Override
		public void frameActivated(EclipseFrameEvent evt) {
			// If the window has been collected, the listener removes itself; otherwise the window
			// decides whether to mark the conversation read.
			SingleMessageWindow owner = this.owner.get();
			if (owner == null) {
				tearDownListener();
				return;
			}
			owner.frameActivated();
		}

		@Override
		public void frameDeactivated(EclipseFrameEvent evt) {
			SingleMessageWindow owner = this.owner.get();
			if (owner == null) {
				tearDownListener();
				return;
			}
		}

	}

}
