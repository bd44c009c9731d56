/*
 * Drives a JavaFX messaging window with two parts: a left list of Conversation entries, filtered
 * by the search field and ordered by the sort choice box, and a center pane that shows one
 * conversation in a SingleMessageWindow. ConversationListInfo and ConversationInfo push changes
 * through dataUpdated, which rebuilds the list on the FX thread or refreshes the shown window.
 * Work runs through ParallelTaskQueue, where background and FX tasks are counted so the controls
 * go busy, and new-message and close clicks are ignored, until those tasks finish. The FXML fields
 * must be injected before init(parent) runs, and setBusy_FX needs the stage from registerStage.
 * Delete, print, hold, forward and resend actions read the selection from the list or from the
 * displayed window.
 */
package com.obnedor.messaging.fx;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.PrintSubroutine;
import com.obnedor.Tools;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.files.TrackingLog;
import com.obnedor.fx.EclipseGenericFXMLController;
import com.obnedor.fx.EclipseWindow;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.fx.ETextField;
import com.obnedor.messaging.ConversationMode;
import com.obnedor.messaging.fx.datamodel.ConversationHeader;
import com.obnedor.messaging.fx.datamodel.ConversationInfo;
import com.obnedor.messaging.fx.datamodel.ConversationListInfo;
import com.obnedor.messaging.fx.datamodel.MessageInfo;
import com.obnedor.messaging.fx.datamodel.MessagingDataListener;
import com.obnedor.messaging.fx.datamodel.MessagingDataProvider;
import com.obnedor.messaging.fx.datamodel.SearchCriteria;
import com.obnedor.messaging.fx.datamodel.UserInfo;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.controlsfx.control.PopOver;

/**
 * Serves as the FXML controller, with getFXMLFile naming the layout and registerStage receiving
 * the stage, and as a data listener registered on the conversation list and on each conversation
 * it shows.
 */
public class EclipseConversations implements EclipseWindow, MessagingDataListener {

	@FXML
	private BorderPane          conversationNode;
	@FXML
	private VBox                conversationContainer;
	@FXML
	private ScrollPane          scrollPane;
	@FXML
	private CheckBox            checkPressEnter;
	@FXML
	private Button              buttonNewMessage;
	@FXML
	private Button              buttonClose;
	@FXML
	private BorderPane          conversationListPane;
	@FXML
	private ChoiceBox<SortType> sortConvChoiceBox;

	/**
	 * Built in code inside init rather than injected from FXML, then placed at the top of
	 * conversationListPane.
	 */
	private ETextField                     searchTextField;
	/**
	 * Cached search criteria; getSearchCriteria replaces it only when the field text differs from
	 * its search text, and searchCriteriaUpdated replaces it when the manager pushes new criteria.
	 */
	private SearchCriteria                 searchCriteria           = new SearchCriteria("");
	private Stage                          stage;
	/**
	 * Owner dialog; it is the parent of every option pane, supplies the task manager for no-blur
	 * tasks, and is closed by handleClose.
	 */
	private EclipseConversationsDialog parent;
	/**
	 * Window currently set as the center of conversationNode, or null when nothing is shown; most
	 * readers copy it into a local first so the value they null-check is the value they use.
	 */
	private SingleMessageWindow    displayedConversation;
	/**
	 * Pop-over shown under the search field when a finished search has no results; it hides itself
	 * on outside clicks and is hidden when a refresh selects the first result.
	 */
	private PopOver                        searchTooltip;
	/**
	 * Non-null only while the recipient picker is open, so a second new-message request brings
	 * that picker to the front instead of opening another one.
	 */
	private NewMessageUserSelection        userSelection            = null;
	/**
	 * While true, the next list refresh that returns at least one conversation selects and shows
	 * the top entry and then clears the flag; refreshCleanConversations_FX sets it again.
	 */
	private volatile boolean               firstRefresh             = true;
	/**
	 * Becomes true at the end of the first refreshConversationList_FX whose search returns a
	 * non-null result.
	 */
	private volatile boolean               isInitialized            = false;
	/**
	 * Busy state last applied to the controls; setBusy_FX uses it only to skip repeated calls,
	 * while isBusy() reads the task queue instead.
	 */
	private boolean                        busy                     = false;
	/**
	 * Never reassigned here, because setConversationMode only logs, so every cached window is
	 * initialised with BOTH_MODE.
	 */
	private ConversationMode               mode                     = ConversationMode.BOTH_MODE;
	/**
	 * Label for the delete menu items; updateDeleteLabels switches it between the singular and
	 * plural forms and sets the prompt text with it.
	 */
	private String                         prefDeleteText           = "Delete Conversation";
	private String                         prefDeletePromptText     = "the Current displayed Conversation";
	/**
	 * Tracks in-flight background and FX tasks so the window can show busy.
	 */
	private ParallelTaskQueue              taskQueue                = new ParallelTaskQueue();
	/**
	 * Message windows by conversation ID, held weakly so the garbage collector can reclaim a
	 * window nothing else references; a lookup that finds a reclaimed window builds a new one.
	 */
	private Hashtable<String, WeakReference<SingleMessageWindow>> conversationMap = new Hashtable<String, WeakReference<SingleMessageWindow>>();
	/**
	 * Non-null while a SearchResultsWatcher is polling; updateUIForSearch sets it and the watcher
	 * clears it when it exits, so at most one watcher is started per running search.
	 */
	private volatile SearchResultsWatcher  resultWatcher            = null;

	private static final Logger LOGGER      = Logger.getLogger(EclipseConversations.class);
	/**
	 * Subroutine that printMessages calls for both print and hold; the argument count of 6 matches
	 * the argument slots 0 to 5 that printMessages fills.
	 */
	public static final String  PRINT_SUBR  = "MESSAGE.QUEUE.PRINT";
	public static final int     PRINT_SUBR_ARG_CNT = 6;

	/**
	 * Shared by all instances and read from the control record on first use; it holds
	 * milliseconds, and 0 disables the delayed reload.
	 */
	private static Integer hackReloadDelay = null;

	/**
	 * Wires the controls and loads the list, and must be called after FXML injection. The sort box
	 * is filled and selected before its listener is attached, so that first selection neither
	 * refreshes nor notifies the parent. The search field, tooltip and empty criteria are set up,
	 * this object starts listening, the list is built synchronously, and the top entry is marked
	 * read.
	 */
	public void init(EclipseConversationsDialog parent) {

		// Started first so its delayed reload runs on a background thread while the rest of init
		// continues.
		initHackForMisload();

		this.parent = parent;

		// values() follows declaration order, so selectFirst picks NEWEST_ON_TOP.
		this.sortConvChoiceBox.getItems().addAll(SortType.values());
		this.sortConvChoiceBox.getSelectionModel().selectFirst();
		// A later change of sort re-queries the list and reports the new sort to the parent
		// dialog.
		this.sortConvChoiceBox.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<SortType>() {

			@Override
			public void changed(ObservableValue<? extends SortType> arg0, SortType arg1, SortType arg2) {

				refreshConversationList();

				parent.sortCriteriaUpdated(sortConvChoiceBox.getSelectionModel().getSelectedItem());

			}

		});

		this.searchTextField = new ETextField();
		this.searchTextField.setPromptText("Search sender or message");
		this.searchTextField.disableValidationTimer();
		this.searchTextField.setMaxWidth(Double.MAX_VALUE);
		this.searchTextField.setPrefHeight(25);
		this.searchTextField.getStyleClass().add("search-field");
		// Two handler instances are added: key events restart the debounce timer, and the text
		// listener reacts at once when the field is cleared.
		this.searchTextField.addEventHandler(KeyEvent.ANY, new SearchEventHandler());
		this.searchTextField.textProperty().addListener(new SearchEventHandler());
		BorderPane.setMargin(searchTextField, new Insets(5, 10, 5, 10));
		this.conversationListPane.setTop(this.searchTextField);

		this.searchTooltip = new PopOver();
		this.searchTooltip.setAutoHide(true);
		this.searchTooltip.setAutoFix(true);
		
		this.conversationContainer.setFocusTraversable(true);
		
		// A fresh empty criteria object is published to EclipseMessageManager so the manager
		// agrees with the empty search field.
		this.searchCriteria = new SearchCriteria("");
		EclipseMessageManager.getInstance().setSearchCriteria(this.searchCriteria);

		// Registered before updateData is requested, so any notification that call triggers
		// reaches dataUpdated.
		ConversationListInfo.getInstance().addListener(this); //start listening for data model updates

		ConversationListInfo.updateData();

		// Called directly because init is expected on the FX thread; since firstRefresh is still
		// true, a non-empty result also selects and shows the top entry.
		refreshConversationList_FX();

		ObservableList<Node> kids = this.conversationContainer.getChildren();

		if (kids.size() > 0) {

			// The cast holds because every node added to conversationContainer in this class is a
			// Conversation; the same holds for every cast below.
			Conversation topConvo = (Conversation) kids.get(0);
			topConvo.conversation.markRead();

		}

	}

	/**
	 * Reads MESSAGING.RELOAD.INTERVAL once into hackReloadDelay, waits that many milliseconds on a
	 * background thread, then refreshes the list. A missing record, an empty first field or a
	 * negative number gives 0, which skips the reload; a value of 25000 is clamped to 10000, a
	 * 10-second wait.
	 */
	private void initHackForMisload() {

		new EclipseThreadWorker() {

			@Override
			protected Void run() {

				if (hackReloadDelay == null) {

					EDynArray array = Tools.readControlRecord("MESSAGING.RELOAD.INTERVAL");
					if (array == null) { hackReloadDelay = 0; return null; }
					String text = array.toString(1);
					if (text.isEmpty()) { hackReloadDelay = 0; return null; }
					int number = Tools.uniInt(text);
					if (number < 0) { hackReloadDelay = 0; return null; }
					if (number > 10000) number = 10000;
					hackReloadDelay = number;

				}

				if (hackReloadDelay <= 0) return null;

				// The worker waits on its own monitor, so the wait acts as a timed sleep; an
				// interrupt ends it early and the refresh still runs.
				synchronized (this) {

					try {
						this.wait(hackReloadDelay);
					} catch (InterruptedException e) {
						//skip the "wait" if we get interrupted
					}

				}

				refreshConversationList();

				return null;

			}

		}.runLaterWithoutUI();

	}

	/**
	 * Clears only the selection flag and style of each entry; the center pane and
	 * displayedConversation are left as they are.
	 */
	protected void deselectConversations_FX() {

		for (Node node : this.conversationContainer.getChildrenUnmodifiable()) {

			Conversation conversation = (Conversation) node;
			conversation.deselectMessage_FX();

		}

	}

	/**
	 * Queued as an FX task, so it counts toward isBusy until refreshCurrentConversation_FX has
	 * finished.
	 */
	public void showConversation(String conversationID) {

		EclipseThreadWorker doRun = new EclipseThreadWorker() {

			@Override
			protected Void run() {

				//I have to update the conversation
				refreshCurrentConversation_FX(conversationID);

				return null;

			}

		};

		this.taskQueue.submitFXTask(doRun);

	}

	protected void unselectConversations_FX() {

		deselectConversations_FX();
		// Empties the center pane but leaves displayedConversation set.
		this.conversationNode.setCenter(null);

	}

	/**
	 * Returns the first selected entry in list order, or null; rangeSelect uses it as the anchor
	 * and createJobQueue takes its first user as the sender.
	 */
	public Conversation getSelectedConversation_FX() {

		for (Node node : this.conversationContainer.getChildrenUnmodifiable()) {

			Conversation conversation = (Conversation) node;
			if (conversation.isMessageSelected()) { return conversation; }

		}
		return null;

	}

	public BorderPane getConversationNode() {

		return this.conversationNode;

	}

	public void frameActivated() {

		SingleMessageWindow displayedConversation = this.displayedConversation;
		if (displayedConversation != null) {

			displayedConversation.frameActivated();

		}

	}

	/**
	 * Reloads the content of the shown window in place; the overload with an ID can switch to a
	 * different conversation.
	 */
	public void refreshCurrentConversation() {

		SingleMessageWindow displayedConversation = this.displayedConversation;
		if (displayedConversation != null) {

			displayedConversation.refreshFromConversation();

		}

	}

	protected void refreshCurrentConversation(String conversationID) {

		EclipseThreadWorker doRun = new EclipseThreadWorker() {

			@Override
			protected Void run() {

				refreshCurrentConversation_FX(conversationID);

				return null;

			}

		};

		this.taskQueue.submitFXTask(doRun);

	}

	/**
	 * When the pane already shows the requested conversation, it only queues a focus request.
	 * Otherwise it continues only if a list entry has that ID, then fetches or builds the window,
	 * subscribes to that ConversationInfo so later changes refresh the pane, shows it with the
	 * current search criteria, and records it as displayed. An ID with no list entry changes
	 * nothing.
	 */
	protected synchronized void refreshCurrentConversation_FX(String conversationID) {

		//try to avoid resetting the UI if it is already displaying something.
		//I'm not sure how it can rebuild if something else deletes a message from the
		//conversation while someone is browsing it though.
		boolean fullRefresh = true;

		Node messageNode = this.conversationNode.getCenter();
		SingleMessageWindow displayedConversation = this.displayedConversation;

		if ((messageNode != null) && (displayedConversation != null) &&
				displayedConversation.getConversationID().equals(conversationID)) {

			EclipseThreadWorker doRun = new EclipseThreadWorker() {

				@Override
				protected Void run() {

					displayedConversation.requestFocus();

					return null;

				}

			};

			// Focus is requested from a background task and the UI is not rebuilt, so the reader
			// keeps their place in the conversation.
			this.taskQueue.submitBackgroundTask(doRun);
			fullRefresh = false;

		}

		if (fullRefresh == false) {
			return;
		}

		for (Node node : this.conversationContainer.getChildrenUnmodifiable()) {

			Conversation conversation = (Conversation) node;

			if (conversation.getConversationID().equals(conversationID) == false) {
				continue;
			}

			SingleMessageWindow messageWindow = getInternalConversationFor_FX(conversationID);

			createSingleMessageWindow();

			if (messageWindow != null) {

				// Subscribing here makes dataUpdated refresh the pane when this conversation's
				// data changes.
				ConversationInfo conversationInfo = ConversationInfo.getConversationInfo(conversationID);
				conversationInfo.addListener(this);

				this.conversationNode.setCenter(messageWindow.getMessageNode());

				messageWindow.setSearchCriteria(getSearchCriteria());
				this.displayedConversation = messageWindow;

				messageWindow.requestFocus();

				return;

			}

		}

	}

	public SingleMessageWindow getDisplayedConversation() {

		return this.displayedConversation;

	}

	/**
	 * Returns the cached window for the ID after refreshing its content, or builds, initialises
	 * and caches a new one. A reference whose window has been reclaimed, or that wraps a failed
	 * build, sends the next lookup back to creation.
	 */
	private SingleMessageWindow getInternalConversationFor_FX(String conversationId) {

		SingleMessageWindow internalConversation = null;
		WeakReference<SingleMessageWindow> internalConversationRef = this.conversationMap.get(conversationId);
		if (internalConversationRef != null) internalConversation = internalConversationRef.get();

		if (internalConversation != null) {

			internalConversation.refreshFromConversation();
			return internalConversation;

		}

		internalConversation = createSingleMessageWindow();
		if (internalConversation != null) internalConversation.init(this.parent, this, conversationId, true, getSearchCriteria(), this.mode);
		this.conversationMap.put(conversationId, new WeakReference<SingleMessageWindow>(internalConversation));

		return internalConversation;

	}

	/**
	 * Leaves the mode field untouched; the warning includes an exception so the log shows the
	 * caller's stack.
	 */
	@Deprecated(since = "9.0.3 (approx)")
	public void setConversationMode(ConversationMode mode) {

		// Conversation mode is no longer supported; this only logs a warning.
		LOGGER.warn("Unsupported method, setConversationMode()", new UnsupportedOperationException("Conversation Mode is an ETerm artifact"));

	}

	/**
	 * Runs through the parent content pane instead of a ThreadWorker, so it does not count toward
	 * isBusy and does not set the busy state on the window.
	 */
	public void deleteSelectedConversations() {

		EclipseThreadWorker doRun = new EclipseThreadWorker() {

			@Override
			protected Void run() {

				deleteSelectedConversations_BG();

				return null;

			}

		};

		this.taskQueue.submitNonUIWithoutBlur(doRun);

	}

	/**
	 * Reads the selected IDs and reports an error if there are none. It then asks once, with
	 * singular or plural wording (for example "all 3 selected conversations"), and on Yes deletes
	 * each conversation through its ConversationInfo. Any other answer deletes nothing.
	 */
	public void deleteSelectedConversations_BG() {

		EDynArray selectedConv = getSelectedConversations();

		if (selectedConv.dcount() <= 0) {

			EclipseOptionPane.showErrorMessage("del_error", this.parent, "No conversation was selected, select one from the left first.", "Select a conversation to delete" );
			return;

		}

		int op;

		if (selectedConv.dcount() == 1) {

			op = EclipseOptionPane.showConfirmDialog(
					"delete_all",
					this.parent,
					"Are you sure you want to delete the selected conversation?",
					"Delete Conversation",
					EclipseOptionPane.YES_NO_OPTION);

		} else {

			op = EclipseOptionPane.showConfirmDialog(
					"delete_all",
					this.parent,
					"Are you sure you want to delete all " + selectedConv.dcount() + " selected conversations?",
					"Delete Multiple Conversations",
					EclipseOptionPane.YES_NO_OPTION);

		}

		if (op == EclipseOptionPane.YES_OPTION) {

			int dcount = selectedConv.dcount();
			// EDynArray fields are addressed from 1, so the loop runs from 1 through dcount
			// inclusive.
			for (int i = 1; i <= dcount; i++) ConversationInfo.getConversationInfo(selectedConv.toString(i)).deleteConversation();

		}

	}

	/**
	 * Returns the IDs of the selected conversations, one per field.
	 */
	public EDynArray getSelectedConversations() {

		// IDs are appended in list order; with nothing selected the array has a dcount of 0.
		EDynArray selectedConv = new EDynArray();

		for (Node node : this.conversationContainer.getChildrenUnmodifiable()) {

			Conversation eclipseConversation = (Conversation) node;

			if (eclipseConversation.isMessageSelected()) selectedConv.append(eclipseConversation.getConversationID());

		}

		return selectedConv;

	}

	/**
	 * Collects every listed ID in display order, selected or not, for printToHoldAllConversations.
	 */
	public EDynArray getAllConversationIds_FX() {

		EDynArray convId = new EDynArray();

		for (Node node : this.conversationContainer.getChildrenUnmodifiable()) {

			Conversation eclipseConversation = (Conversation) node;
			convId.append(eclipseConversation.getConversationID());

		}

		return convId;

	}

	/**
	 * Returns the selected conversation entries of the list.
	 */
	public ArrayList<Conversation> getSelectedConversationsArray() {

		// Holds the entry nodes themselves, so callers can change their menu text directly.
		ArrayList<Conversation> selectedConv = new ArrayList<>();

		for (Node node : this.conversationContainer.getChildrenUnmodifiable()) {

			Conversation eclipseConversation = (Conversation) node;

			if (eclipseConversation.isMessageSelected()) selectedConv.add(eclipseConversation);

		}

		return selectedConv;

	}

	/**
	 * Queued as a background task, so the window is busy while deleteAll_BG runs.
	 */
	public void deleteAll() {

		EclipseThreadWorker doRun = new EclipseThreadWorker() {

			@Override
			protected Void run() {

				deleteAll_BG();

				return null;

			}

		};

		this.taskQueue.submitBackgroundTask(doRun);

	}

	/**
	 * A worker on the FX thread takes a snapshot of the IDs listed at that moment. A second
	 * worker, run with the parent pane, asks for confirmation and on Yes deletes the snapshot in
	 * one call to ConversationListInfo. Conversations filtered out by the search are not in the
	 * snapshot and are never touched.
	 */
	public void deleteAll_BG() {

		EclipseThreadResultsWorker<String[]> fxWorker = new EclipseThreadResultsWorker<String[]>() {

			@Override
			protected String[] run() {

				Vector<String> visibleConversations = new Vector<String>();

				for (Node node : EclipseConversations.this.conversationContainer.getChildrenUnmodifiable()) {

					Conversation eclipseConversation = (Conversation) node;
					visibleConversations.add(eclipseConversation.getConversationID());

				}

				return visibleConversations.toArray(new String[0]);

			}

		};

		fxWorker.runLaterWithFXUI();

		EclipseThreadResultsWorker<Void> nonUIWorker = new EclipseThreadResultsWorker<Void>() {

			@Override
			protected Void run() {

				int op = EclipseOptionPane.showConfirmDialog(
						"delete_all",
						EclipseConversations.this.parent,
						"Are you sure you want to delete all the visible conversations in the list?",
						"Delete Entire Conversations",
						EclipseOptionPane.YES_NO_OPTION);

				// getResult hands over the ID array built by fxWorker, so the deletion covers
				// exactly the listed IDs it captured.
				if (op == EclipseOptionPane.YES_OPTION) ConversationListInfo.deleteConversations(fxWorker.getResult());

				return null;

			}

		};

		this.taskQueue.submitNonUIWithoutBlur(nonUIWorker);

	}

	/**
	 * Asks first and deletes duplicated messages across all conversations only on Yes; it does not
	 * count toward isBusy.
	 */
	public void deleteDups() {

		EclipseThreadWorker doRun = new EclipseThreadWorker() {

			@Override
			protected Void run() {

				int op = EclipseOptionPane.showConfirmDialog(
						"delete_dups",
						EclipseConversations.this.parent,
						"Are you sure you want to delete all duplicated messages?",
						"Delete Duplicates",
						EclipseOptionPane.YES_NO_OPTION);

				if (op == EclipseOptionPane.YES_OPTION) ConversationListInfo.deleteDuplicates();

				return null;

			}

		};

		this.taskQueue.submitNonUIWithoutBlur(doRun);

	}

	/**
	 * Passes the work to the displayed window's own background deletion, queued so the window
	 * shows busy.
	 */
	public void deleteSelectedMessages() {

		EclipseThreadWorker doRun = new EclipseThreadWorker() {

			@Override
			protected Void run() {

				EclipseConversations.this.displayedConversation.deleteSelectedMessages_BG();

				return null;

			}

		};

		this.taskQueue.submitBackgroundTask(doRun);

	}

	/**
	 * Loads SingleMessageWindow from FXML in a transparent, non-modal stage; on a load error it
	 * logs and returns null, and callers then see a null window.
	 */
	private SingleMessageWindow createSingleMessageWindow() {

		EclipseGenericFXMLController<SingleMessageWindow> controller =
				new EclipseGenericFXMLController<SingleMessageWindow>();

		try {

			return controller.createFXMLScreen(SingleMessageWindow.class, null, StageStyle.TRANSPARENT, Modality.NONE);

		} catch (InvalidParameterException | IOException ex) {

			LOGGER.error("Unable to create Eclipse Single Message Window!", ex);
			return null;

		}

	}

	/**
	 * Creates a job queue entry on the call tracking screen
	 */
	public void createJobQueue() {

		// Asks for the user ID to queue to; an empty first value stops here. Otherwise it builds a
		// redirect note and opens a new call tracking entry for that user. The note starts with a
		// fixed header and, when messages are selected, adds the first user of the first selected
		// list entry and the first selected message text.
		EclipseThreadResultsWorker<Void> swingWorker = new EclipseThreadResultsWorker<Void>() {

			@Override
			protected Void run() {

				ArrayList<MessageLabel> selectedMsgs = EclipseConversations.this.displayedConversation.getSelectedMessages();

				InputField inp = new InputField("", new Validation("INITIALS", "MCU"), 10, false);
				inp.setPreferredWidth(10);

				EDynArray tmp = EclipseOptionPane.showInputDialog(
						"actionPerformed4",
						EclipseConversations.this.parent,
						"Enter user id to queue message to",
						inp,
						"Creating Job Queue");

				// Takes field 1, value 1, subvalue 1 of the dialog result as the user ID.
				String to = tmp.toString(1, 1, 1);

				if (to.equals("") == false) {

					String msg = "** Redirected Message From : ";

					if (selectedMsgs.size() > 0) {

						MessageLabel selectedMsg = selectedMsgs.get(0);

						String from = EclipseConversations.this.getSelectedConversation_FX().getUserList()[0].getName();

						msg = "** Redirected Message From : " + from + "\u00fd" + selectedMsg.getText().replace('\n', '\u00fd');

					}

					TrackingLog elog = TrackingLog.createNew(to, msg);
					CallTrackingEntry cte = new CallTrackingEntry(elog);
					EclipseWindowController.createWindow(EclipseConversations.this.parent, cte);

				}

				return null;

			}

		};


		EclipseThreadHelper.executeWithoutUI( swingWorker );

	}

	/**
	 * Shows the text of the first selected message in the parent's string viewer, and reports an
	 * error when nothing is selected in the displayed conversation.
	 */
	public void viewSelectedItem() {

		EclipseThreadResultsWorker<Void> swingWorker = new EclipseThreadResultsWorker<Void>() {

			@Override
			protected Void run() {

				ArrayList<MessageLabel> selectedMsgs = EclipseConversations.this.displayedConversation.getSelectedMessages();

				if (selectedMsgs.size() <= 0) {

					EclipseOptionPane.showErrorMessage(
							"del_error",
							EclipseConversations.this.parent,
							"Select one message from the current conversation.",
							"No messages selected");
					return null;

				}

				MessageLabel selectedMsg = selectedMsgs.get(0);

				String message = selectedMsg.getText();
				Tools.viewEditString(EclipseConversations.this.parent, message, false);

				return null;

			}

		};

		EclipseThreadHelper.executeWithoutUI(swingWorker);

	}

	/**
	 * Selecting a new value fires the sort box listener, which refreshes and notifies the parent;
	 * the explicit refresh after it still runs when the value was already selected, because JavaFX
	 * does not fire the listener when the selection is unchanged.
	 */
	public void sortConversationsBy(SortType sortType) {

		EclipseThreadHelper.executeFXUI(new EclipseThreadResultsWorker<Void>() {

			@Override
			protected Void run() {

				EclipseConversations.this.sortConvChoiceBox.getSelectionModel().select(sortType);
				refreshConversationList_FX();
				return null;

			}

		});

	}

	/**
	 * Returns early when the state is unchanged. It marks the scene busy through
	 * EclipseWindowController and disables the buttons, the press-enter box and the list's scroll
	 * pane; stage must already be registered.
	 */
	protected void setBusy_FX(boolean isBusy) {

		if (this.busy == isBusy) { return; }

		this.busy = isBusy;

		EclipseWindowController.setWindowBusy(this.stage.getScene(), this.conversationNode, isBusy);

		this.buttonNewMessage.setDisable(isBusy);
		this.buttonClose.setDisable(isBusy);
		this.checkPressEnter.setDisable(isBusy);
		this.scrollPane.setDisable(isBusy);

	}

	/**
	 * Flips the checkbox in code and pushes the new value to EclipseMessageManager itself, since
	 * the handler set in initialize reacts to user actions on the box.
	 */
	protected void clickCheckPressEnter() {

		boolean pressEnter = !this.checkPressEnter.isSelected();
		this.checkPressEnter.setSelected(pressEnter);
		EclipseMessageManager.getInstance().setPressEnterToSend(pressEnter);

	}

	/**
	 * Counts only tasks wrapped in ThreadWorker, meaning those sent through submitBackgroundTask
	 * or submitFXTask; tasks sent through submitNonUIWithoutBlur are not counted.
	 */
	public boolean isBusy() {

		return this.taskQueue.isEmpty() == false;

	}

	public boolean isInitialized() {

		return this.isInitialized;

	}

	/**
	 * Uses the node's minimum size cast to int, so a minimum width of 640.7 reports 640.
	 */
	public int getPreferredWidth() {

		return (int) this.conversationNode.getMinWidth();

	}

	public int getPreferredHeight() {

		return (int) this.conversationNode.getMinHeight();

	}

	/**
	 * Closes the recipient picker without committing a selection, if one is open.
	 */
	public void close() {

		if (this.userSelection != null) this.userSelection.closeWindow(false);

	}

	/**
	 * Sends the messages of the passed in conversations out the hold system
	 *
	 * @param conversationIds - the conversations whose messages are sent out the hold system
	 */
	public void printToHold(EDynArray conversationIds) {

		// The fixed false, empty string and BOTH_MODE arguments are the same as in
		// printToHoldAllConversations.
		EclipseConversationHelper.sendConversationMessagesToHold(conversationIds, false, "", ConversationMode.BOTH_MODE);

	}

	/**
	 * More than one selected conversation sends all of them to hold. Otherwise it works on the
	 * displayed conversation: zero or one selected message leads to an offer to use every message,
	 * and zero with that offer declined ends with a warning. The chosen rows are packed into
	 * EdynArrays and passed to PRINT_SUBR, with a print subroutine when isPrint is true and a
	 * plain one otherwise.
	 */
	public void printMessages(boolean isPrint) {

		EDynArray selectedConvs = getSelectedConversations();

		if (selectedConvs.dcount() > 1) {

			printToHold(selectedConvs);

		} else {

			ArrayList<MessageLabel> selectedMsgs = this.displayedConversation.getSelectedMessages();
			int rowCnt = selectedMsgs.size();
			boolean printAll = false;

			// A single selected message also gets the offer, so answering Yes prints the whole
			// conversation rather than the one message.
			if (rowCnt <= 1) printAll = promptPrintAll(isPrint);

			if ((rowCnt <= 0) && (printAll == false)) {

				EclipseOptionPane.showWarningMessage(
						"print_err",
						this.parent,
						"No messages were selected ",
						(isPrint ? "Print" : "Send to Hold") + " cancelled");

				return;

			}

			EDynArray selRows = new EDynArray();

			if (printAll) {

				selectedMsgs = this.displayedConversation.getAllMessages();
				rowCnt = selectedMsgs.size();

			}

			// Marks each chosen row with 1 in field 1; for rowCnt 3 positions 1, 2 and 3 hold 1.
			for (int i = 1; i <= rowCnt; i++) selRows.set(1, i, 1);

			EDynArray printMsgs = new EDynArray();

			// For each row, printMsgs holds the date in field 1, the sender in field 2 and the
			// text in field 3; row i of the list goes to position i+1.
			for (int i = 0; i < rowCnt; i++) {

				MessageLabel msg = selectedMsgs.get(i);
				EDynArray dateTime = EclipseConversationHelper.getDateTimeFromLabel(msg.getDateTimeText());
				printMsgs.set(1, i + 1, dateTime.lower(2));
				printMsgs.set(2, i + 1, msg.getFromUser());
				printMsgs.set(3, i + 1, msg.getText().replace('\n', '\u00fc'));

			}

			if ( isPrint ) {

				// Only the print path passes the parent pane and sets the document-delete option
				// to "1"; both paths fill the same six arguments in the same order.
				PrintSubroutine ps = new PrintSubroutine( this.parent, PRINT_SUBR, PRINT_SUBR_ARG_CNT );
				ps.setArg( 0, isPrint );
				ps.setArg( 1, rowCnt );
				ps.setArg( 2, EclipseSession.getUserID() );
				ps.setArg( 3, printAll );
				ps.setArg( 4, selRows );
				ps.setArg( 5, printMsgs );
				ps.setDeleteDocument( "1" );

				try {
					ps.call();
				} catch (Exception e) {

					LOGGER.error( "fail printing messages", e);

				}

			} else {

				EclipseSubroutine ps = new EclipseSubroutine( PRINT_SUBR, PRINT_SUBR_ARG_CNT );
				ps.setArg( 0, isPrint );
				ps.setArg( 1, rowCnt );
				ps.setArg( 2, EclipseSession.getUserID() );
				ps.setArg( 3, printAll );
				ps.setArg( 4, selRows );
				ps.setArg( 5, printMsgs );

				try {
					ps.call();
				} catch (Exception e) {

					LOGGER.error( "fail printing messages", e);

				}

			}

		}

	}

	/**
	 * Sends every listed conversation, selected or not, to hold.
	 */
	public void printToHoldAllConversations() {

		EDynArray conversationIds = getAllConversationIds_FX();
		EclipseConversationHelper.sendConversationMessagesToHold(conversationIds, false, "", ConversationMode.BOTH_MODE);

	}

	/**
	 * Shows a Yes/No option dialog with Y and N mnemonics and returns true only when the answer is
	 * index 0, Yes; every other return value counts as No.
	 */
	private boolean promptPrintAll(boolean isPrint) {

		String prompt = "Would you like to " + ((isPrint) ? "Print" : "Hold") +
				" all messages in this conversation?";

		int ans = EclipseOptionPane.showOptionDialog(
				"",
				this.parent,
				prompt,
				"Message Queue",
				EclipseOptionPane.QUESTION_MESSAGE,
				new String[] { "Yes", "No" },
				new char[] { 'Y', 'N' },
				1);

		return (ans == 0);

	}

	/**
	 * Runs on the FX thread; with at least one selected message it starts the new-message flow
	 * carrying those messages, and they are sent to whatever conversation the user picks.
	 */
	public void forwardMessages() {

		EclipseThreadHelper.executeFXUI(new EclipseThreadResultsWorker<Void>() {

			@Override
			protected Void run() {

				ArrayList<MessageLabel> selectedMsgs = EclipseConversations.this.displayedConversation.getSelectedMessages();

				if (selectedMsgs.size() <= 0) {

					EclipseOptionPane.showErrorMessage(
							"del_error",
							EclipseConversations.this.parent,
							"Select at least one message from the current conversation.",
							"No messages selected");
					return null;

				}

				EclipseConversations.this.handleNewMessage(selectedMsgs);
				return null;

			}

		});

	}

	/**
	 * Sends the selected messages again to the conversation they came from, the displayed one.
	 */
	public void resendMessages() {

		ArrayList<MessageLabel> selectedMsgs = this.displayedConversation.getSelectedMessages();

		if (selectedMsgs.size() <= 0) {

			EclipseOptionPane.showErrorMessage(
					"del_error",
					this.parent,
					"Select at least one message from the current conversation.",
					"No messages selected");
			return;

		}

		sendMessages(selectedMsgs);

	}

	/**
	 * A null target means the displayed conversation, resolved when the background task runs
	 * rather than at this call.
	 */
	public void sendMessages(List<MessageLabel> msgs) {

		sendMessages(msgs, null);

	}

	public void sendMessages(List<MessageLabel> msgs, SingleMessageWindow conversation) {

		EclipseThreadWorker doRun = new EclipseThreadWorker() {

			@Override
			protected Void run() {

				sendMessages_BG(msgs, conversation);
				return null;

			}

		};

		// Runs through the parent pane, so sending does not set the busy state.
		this.taskQueue.submitNonUIWithoutBlur(doRun);

	}

	/**
	 * Checks every recipient first and sends nothing when any cannot receive messages, listing
	 * those names in one error. When all can receive, each message text is sent in list order
	 * through the target window.
	 */
	private void sendMessages_BG(List<MessageLabel> msgs, SingleMessageWindow conversation) {

		if (conversation == null) conversation = this.displayedConversation;

		UserInfo[] userList = conversation.getUsers();
		Vector<UserInfo> badUsers = new Vector<UserInfo>();

		for (UserInfo user : userList) if (user.isMessageOk() == false) badUsers.add(user);

		if (badUsers.isEmpty() == false) {

			StringBuilder badRecipientString = new StringBuilder();

			for (UserInfo badUser : badUsers) badRecipientString.append(", " + badUser.getName());

			// Each name is appended with a leading ", " and the first two characters are then
			// removed; names A and B build ", A, B", which becomes "A, B".
			badRecipientString.delete(0, 2);

			EclipseOptionPane.showErrorMessage(
					"send_error",
					this.parent,
					"Can't send messages to " + badRecipientString.toString(),
					"Unavailable Recipient");

			return;

		}

		for (MessageLabel msg : msgs) {

			String basicMsg = msg.getText();
			conversation.dispatchMessage(basicMsg);

		}

	}

	/**
	 * Uses the plural label unless exactly one entry is selected, so zero selected also gives the
	 * plural form. The label is applied to the selected entries and to the displayed window, and
	 * new entries take it from getPrefDeleteText when they are built.
	 */
	public void updateDeleteLabels() {

		ArrayList<Conversation> selected = getSelectedConversationsArray();

		this.prefDeleteText = "Delete Selected Conversations";
		this.prefDeletePromptText = "ALL the Selected Conversations";

		if (selected.size() == 1) {

			this.prefDeleteText = "Delete Conversation";
			this.prefDeletePromptText = "the Current displayed Conversation";

		}

		for (Conversation conversation : selected) conversation.setDeleteText(this.prefDeleteText);

		SingleMessageWindow displayedConversation = this.displayedConversation;
		if (displayedConversation != null) displayedConversation.setDeleteText(this.prefDeleteText);

	}

	public String getPrefDeleteText() {

		return this.prefDeleteText;

	}

	/**
	 * FXMLLoader calls this after injection; it loads the press-enter setting from
	 * EclipseMessageManager and writes it back each time the user toggles the box.
	 */
	@FXML
	protected void initialize() {

		this.checkPressEnter.setSelected(EclipseMessageManager.getInstance().isPressEnterToSend());
		this.checkPressEnter.setOnAction(event -> {

			boolean pressEnter = this.checkPressEnter.isSelected();
			EclipseMessageManager.getInstance().setPressEnterToSend(pressEnter);

		});

	}

	/**
	 * Button handler that starts a conversation with no messages to send.
	 */
	@FXML
	public void handleNewMessage() {

		handleNewMessage(null);

	}

	public void handleNewMessage(List<MessageLabel> msgs) {

		// Ignored while any counted task is pending, which also stops a double click from opening
		// two flows.
		if (isBusy()) return;

		EclipseThreadWorker doRun = new EclipseThreadWorker() {

			@Override
			protected Void run() {

				handleNewMessageImpl_BG(msgs);

				return null;

			}

		};

		this.taskQueue.submitBackgroundTask(doRun);

	}

	/**
	 * When no picker is open, it shows one and reads the chosen users after showDialog returns,
	 * then clears userSelection. No users, or a conversation ID the helper cannot build, ends the
	 * flow. Otherwise an FX task selects or creates the entry and, when messages were passed,
	 * sends them to that conversation's window.
	 */
	private void handleNewMessageImpl_BG(List<MessageLabel> msgs) {

		if (this.userSelection == null) {

			this.userSelection = new NewMessageUserSelection();
			EclipseWindowController.showDialog(this.parent, this.userSelection, true, true);

			EDynArray userList = this.userSelection.getUserList();
			this.userSelection = null;

			if (userList.dcount(1) == 0) { return; }

			String conversationID = EclipseConversationHelper.getConversationID(userList);

			if (conversationID.isEmpty()) {

				EclipseOptionPane.showErrorMessage(
						"new_error",
						this.parent,
						"Unable to set Conversation ID! Cannot create new conversation!",
						"Conversation Error");
				return;

			}

			// The stored ID prefixes the session user to the helper's ID; user AB and ID X give
			// AB~X.
			String completeConversationID = EclipseSession.getUserID() + '~' + conversationID;

			EclipseThreadWorker doRun = new EclipseThreadWorker() {

				@Override
				protected Void run() {

					handleNewMessageImpl_FX(userList, completeConversationID);

					if (msgs != null) {

						// Reuses the cached window when it exists, so the forwarded messages go
						// out through the same window that is shown.
						SingleMessageWindow sendToConversation = getInternalConversationFor_FX(completeConversationID);
						if (sendToConversation == null) { return null; }

						sendMessages(msgs, sendToConversation);

					}

					return null;

				}

			};

			this.taskQueue.submitFXTask(doRun);

		} else {

			// A picker is already open, so it is brought to the front and no second one is made.
			EclipseThreadWorker doRun = new EclipseThreadWorker() {

				@Override
				protected Void run() {

					EclipseConversations.this.userSelection.getParentFrame().toFront();
					return null;

				}

			};

			this.taskQueue.submitBackgroundTask(doRun);

		}

	}

	/**
	 * An existing entry with the ID is simply selected and shown. Otherwise a new ConversationInfo
	 * is marked new and placed at the top of the list. Other entries are deselected, and a fresh
	 * window is built and shown at once instead of going through showConversation.
	 */
	private void handleNewMessageImpl_FX(EDynArray userList, String conversationId) {

		Conversation eclipseConversation = null;

		for (Node node : this.conversationContainer.getChildrenUnmodifiable()) {

			eclipseConversation = (Conversation) node;

			if (eclipseConversation.getConversationID().equals(conversationId)) {

				eclipseConversation.selectMessage(true, true);
				this.displayedConversation.requestFocus();
				return;

			}

		}

		ConversationInfo conversationData = ConversationInfo.getConversationInfo(conversationId, userList);
		// Entries marked new are kept at the top by refreshConversationList_FX even when the
		// search would not match them.
		conversationData.setNew(); //just set it as new here, automatically add it
		eclipseConversation = new Conversation(conversationData);
		this.conversationContainer.getChildren().add(0, eclipseConversation);

		// false avoids a second showConversation, since the window is set directly below.
		eclipseConversation.selectMessage(false, true);

		for (Node node : this.conversationContainer.getChildrenUnmodifiable()) {

			Conversation conversation = (Conversation) node;

			if (conversation.getConversationID().equals(conversationId) == false) {

				conversation.deselectMessage_FX();

			}

		}

		// create and display the message window for the new conversation
		SingleMessageWindow messageWindow = createSingleMessageWindow();

		messageWindow.init(this.parent, this, conversationId, true, getSearchCriteria(), ConversationMode.BOTH_MODE);

		this.conversationNode.setCenter(messageWindow.getMessageNode());

		this.displayedConversation = messageWindow;

		messageWindow.requestFocus();

	}

	/**
	 * Does nothing without a parent or while tasks are pending; otherwise the parent window is
	 * closed from a background task.
	 */
	@FXML
	public void handleClose() {

		if ( this.parent == null ) return;

		if (isBusy()) return;

		EclipseThreadWorker doRun = new EclipseThreadWorker() {

			@Override
			protected Void run() {

				ContentPane parentReference = EclipseConversations.this.parent;

				if (parentReference != null) parentReference.closeWindow();

				return null;

			}

		};

		this.taskQueue.submitBackgroundTask(doRun);

	}

	/**
	 * Releases UI resources of every cached message window on the FX thread.
	 */
	public void purgeUi() {

		new EclipseThreadWorker() {

			@Override
			protected Void run() {

				purgeUi_FX();

				return null;

			}

		}.runLaterWithFXUI();

	}

	private void purgeUi_FX() {

		// Iterates over a copied array of the map values, so changes to the map during the loop
		// cannot break iteration; reclaimed windows are skipped.
		for (WeakReference<SingleMessageWindow> conversationUiCompRef : this.conversationMap.values().toArray(new WeakReference[0])) {

			SingleMessageWindow conversationUiComponent = conversationUiCompRef.get();
			if (conversationUiComponent != null) conversationUiComponent.purgeUi_FX();

		}

	}

	/**
	 * Returns the cached criteria while the field text is unchanged, so callers share one object;
	 * typing "inv" after searching "in" replaces it with a new SearchCriteria("inv").
	 */
	private SearchCriteria getSearchCriteria() {

		String filterText = this.searchTextField.getText();

		if (filterText.equals(this.searchCriteria.getSearchText()) == false) {

			SearchCriteria searchCriteria = new SearchCriteria(filterText);
			this.searchCriteria = searchCriteria;

		}

		return this.searchCriteria;

	}

	public void setPressEnterToSend(boolean value) {

		SingleMessageWindow displayedConversation = this.displayedConversation;
		if (displayedConversation != null) displayedConversation.setPressEnterToSend(value);

	}

	public void requestFocus() {

		SingleMessageWindow displayedConversation = this.displayedConversation;
		if (displayedConversation != null) displayedConversation.requestFocus();

	}

	/**
	 * Returns the ID of the displayed conversation, or null when none is shown.
	 */
	public String getConversationID() {

		SingleMessageWindow displayedConversation = this.displayedConversation;
		if (displayedConversation == null) { return null; }

		return displayedConversation.getConversationID();

	}

	/**
	 * Takes criteria pushed from outside. It applies them to the displayed window at once, then on
	 * the FX thread copies their text into the field and refreshes the list; setting an empty text
	 * also triggers the field's clear handling.
	 */
	public void searchCriteriaUpdated(SearchCriteria criteria) {

		this.searchCriteria = criteria;

		SingleMessageWindow displayedConversation = this.displayedConversation;
		if (displayedConversation != null) displayedConversation.setSearchCriteria(criteria);

		new EclipseThreadWorker() {

			@Override
			protected Void run() {

				EclipseConversations.this.searchTextField.setText(EclipseConversations.this.searchCriteria.getSearchText());
				refreshConversationList_FX();

				return null;

			}

		}.runLaterWithFXUI();

	}

	/**
	 * A list-level change rebuilds the list on the FX thread and checks whether a search is still
	 * running. A change to one conversation refreshes the displayed window only when its ID
	 * matches; other conversation changes are ignored here.
	 */
	@Override
	public void dataUpdated(MessagingDataProvider updateSource) {

		if (updateSource instanceof ConversationListInfo) {

			new EclipseThreadWorker() {

				@Override
				protected Void run() {

					refreshConversationList_FX();

					return null;

				}

			}.runLaterWithFXUI();

			// Runs on the notifying thread right after the refresh is posted, so the watcher can
			// start while the search is still running.
			updateUIForSearch();

		} else if (updateSource instanceof ConversationInfo) {

			SingleMessageWindow displayedConversation = this.displayedConversation;
			if (displayedConversation == null) { return; }

			String conversationId = ((ConversationInfo) updateSource).getId();
			if (displayedConversation.getConversationID().equals(conversationId)) {

				displayedConversation.refreshFromConversation();

			}

		}

	}

	/**
	 * While a search runs and no watcher exists, it starts one as a background task, which keeps
	 * the window busy until the search ends. Once the search has ended, it wakes the waiting
	 * watcher so it exits without finishing its 250 ms wait.
	 */
	private void updateUIForSearch() {

		if (ConversationListInfo.isPerformingSearch()) {

			if (this.resultWatcher == null) {

				SearchResultsWatcher resultWatcher = new SearchResultsWatcher();

				this.resultWatcher = resultWatcher;

				this.taskQueue.submitBackgroundTask(resultWatcher);

			}

		} else {

			SearchResultsWatcher resultWatcher = this.resultWatcher;

			if (resultWatcher != null) synchronized (resultWatcher) { resultWatcher.notifyAll(); }

		}

	}

	/**
	 * Setting firstRefresh makes the rebuilt list select and show its top entry, after the old
	 * selection and pane are cleared.
	 */
	protected void refreshCleanConversations_FX() {

		this.firstRefresh = true;
		unselectConversations_FX();
		refreshConversationList_FX();

	}

	/**
	 * Posts the rebuild to the FX thread so any thread can call it.
	 */
	public void refreshConversationList() {

		new EclipseThreadWorker() {

			@Override
			protected Void run() {

				refreshConversationList_FX();

				return null;

			}

		}.runLaterWithFXUI();

	}

	/**
	 * Rebuilds the list from the IDs that match the current search in the chosen order. Existing
	 * entries marked new and not deleted come first, then the results, each ID once, reusing the
	 * existing node for an ID when there is one. For example, children A (new) and B with results
	 * C, A, B become A, C, B. A null result leaves the list untouched.
	 */
	public void refreshConversationList_FX() {

		SortType sortType = this.sortConvChoiceBox.getSelectionModel().getSelectedItem();
		// Captured before the rebuild so a removed displayed conversation can be replaced by
		// whatever entry takes its position.
		int oldSelection = getSelectedConversationIndex_FX();

		SearchCriteria searchCriteria = getSearchCriteria();

		String[] searchResults = ConversationListInfo.getConversationIdsMatching(searchCriteria, sortType);
		if (searchResults == null) return;

		int count = searchResults.length;

		HashSet<String> listedConversations = new HashSet<String>(count + 5);
		Vector<Conversation> cList = new Vector<Conversation>(count + 5);
		ObservableList<Node> kids = this.conversationContainer.getChildrenUnmodifiable();

		// Iterates over an array copy of the children; ConversationInfo is looked up by ID to find
		// entries marked new.
		for (Node kid : kids.toArray(new Node[0])) {

			Conversation conversation = (Conversation) kid;

			String id = conversation.getConversationID();
			ConversationInfo convInfo = ConversationInfo.getConversationInfo( id );

			if (convInfo.isNew() == false) continue;
			if (convInfo.isDeleted()) continue;

			// HashSet.add returns false for an ID already seen, so an ID appears only once in the
			// list.
			if (listedConversations.add(id) == false) continue; //failed add means it's already in the list

			cList.add(conversation);

		}

		for (int idx = 0; idx < count; idx++) {

			Conversation conversation = null;
			String conversationId = searchResults[idx];
			ConversationInfo conversationData = ConversationInfo.getConversationInfo(conversationId);

			if (listedConversations.add(conversationId) == false) continue; //failed add means it's already in the list

			// Reuses the existing node so its selection state and listener survive the rebuild.
			for (Node node : this.conversationContainer.getChildrenUnmodifiable()) {

				Conversation candidate = (Conversation) node;

				if (candidate.getConversationID().equals(conversationData.getId())) {

					conversation = candidate;
					break;

				}

			}

			if (conversation == null) conversation = new Conversation(conversationData);
			// A reused entry that is still selected reloads its conversation into the pane.
			if (conversation.isMessageSelected()) { refreshCurrentConversation_FX(conversationData.getId()); }

			cList.add(conversation);

		}

		// The old children are replaced in one pass by the kept new entries followed by the
		// ordered results.
		kids = this.conversationContainer.getChildren();
		kids.clear();

		for (int index = 0; index < cList.size(); index++) {

			Node node = cList.get(index);
			kids.add(node);

		}

		// Runs only on the first non-empty refresh after firstRefresh is set, hiding any "no
		// results" tooltip and selecting the top entry.
		if ((count > 0) && (this.firstRefresh)) {

			this.searchTooltip.hide();
			Node node = kids.get(0);
			((Conversation) node).selectMessage(true, true);
			this.firstRefresh = false;

		}

		String searchText = this.searchTextField.getText();

		// Shows the tooltip only when the list is empty, there is search text and the search has
		// finished, so a search still running shows nothing.
		if ((count <= 0) && ((searchText != null) && (searchText.isEmpty() == false)) &&
				(ConversationListInfo.isPerformingSearch() == false)) {

			TextFlow flow = new TextFlow();
			Text text1 = new Text("No results found containing ");
			text1.setStyle("-fx-font-weight: regular");
			Text text2 = new Text(this.searchTextField.getText());
			text2.setStyle("-fx-font-weight: bold");
			Text text3 = new Text(".\nTry searching names, messages or dates.");
			text1.setStyle("-fx-font-weight: regular");
			flow.getChildren().addAll(text1, text2, text3);
			flow.setPadding(new Insets(10, 10, 5, 10));

			this.searchTooltip.setContentNode(flow);
			this.searchTooltip.show(this.searchTextField);

		}

		SingleMessageWindow displayedConversation = this.displayedConversation;
		if (displayedConversation != null) {

			ConversationInfo displayedConversationInfo = displayedConversation.getConversation();

			// The pane is cleared only when the displayed conversation is empty, not marked new
			// and deleted.
			if ((displayedConversationInfo.isEmpty() == true) && (displayedConversationInfo.isNew() == false) &&
					(displayedConversationInfo.isDeleted())) {

				this.conversationNode.setCenter(null);
				this.displayedConversation = null;

				// Selects the entry now at the old index; if the deleted conversation was at index
				// 2, the entry that moved into index 2 is shown, and nothing is selected when the
				// list became shorter.
				if (oldSelection >= 0) {

					ObservableList<Node> nodes = this.conversationContainer.getChildrenUnmodifiable();
					if (oldSelection < nodes.size()) {

						Conversation selectMe = (Conversation) nodes.get(oldSelection);
						selectMe.selectMessage(true, true);

					}

				}

			}

		}

		this.isInitialized = true;

	}

	/**
	 * Returns the position of the displayed conversation in the list, or -1 when none is shown or
	 * its ID is not listed.
	 */
	private int getSelectedConversationIndex_FX() {

		String id = getConversationID();
		if (id == null) return -1;

		ObservableList<Node> kids = this.conversationContainer.getChildren();
		int idx = 0;

		for (Node conversation : kids) {

			if (((Conversation) conversation).getConversationID().equals(id)) return idx;

			idx++;

		}

		return -1;

	}

	/**
	 * setBusy_FX reads the scene from this stage, so this must be called before any task sets the
	 * busy state.
	 */
	@Override
	public void registerStage(Stage stage) {

		this.stage = stage;

	}

	@Override
	public Stage getStage() {

		return this.stage;

	}

	@Override
	public String getFXMLFile() {

		return "EclipseConversations.fxml";

	}

	/**
	 * One fixed-size list entry showing the conversation's description, last message time and
	 * text, and an unread badge. Clicks and focus drive selection, and it listens to its own
	 * ConversationInfo to redraw. Selection here is only a flag and a style class; the center pane
	 * changes only when showConversation is asked for.
	 */
	private class Conversation extends BorderPane implements MessagingDataListener {

		private String                conversationID;
		private ConversationInfo      conversation;
		private boolean               isSelected = false;
		private ContextMenu           menuContextMenu;
		private MenuItem              menuBreakoutConversation;
		private MenuItem              menuDeleteConversation;
		private Label                 notificationLabel;
		private Label                 userLabel;
		private Label                 dateTimeLabel;
		private Label                 messageLabel;
		private Line                  divider;

		protected Conversation(ConversationInfo details) {

			super();

			this.conversation = details;
			this.conversationID = conversation.getId();

			this.getStyleClass().add("message-conversation");
			// Min, preferred and max are all 250 by 65, so entries never stretch or shrink in the
			// VBox.
			this.setMinSize(250, 65);
			this.setPrefSize(250, 65);
			this.setMaxSize(250, 65);
			this.setFocusTraversable(true);

			this.menuContextMenu = new ContextMenu();
			this.menuContextMenu.getStyleClass().add("context-menu");

			this.menuBreakoutConversation = new MenuItem("Breakout Conversation");
			this.menuBreakoutConversation.getStyleClass().add("context-menu-item");
			this.menuBreakoutConversation.setOnAction(event -> { breakoutCurrentConversation(); });

			// Takes the current delete label so new entries match the selection count when they
			// are built.
			this.menuDeleteConversation = new MenuItem(getPrefDeleteText());
			this.menuDeleteConversation.getStyleClass().add("context-menu-item");
			this.menuDeleteConversation.setOnAction(event -> { deleteCurrentConversation(); });

			this.menuContextMenu.getItems().add(this.menuBreakoutConversation);
			this.menuContextMenu.getItems().add(new SeparatorMenuItem());
			this.menuContextMenu.getItems().add(this.menuDeleteConversation);

			this.notificationLabel = EclipseIcon.BADGE_CIRCLE.createFXIconLabel("10px");
			this.notificationLabel.setStyle(notificationLabel.getStyle() + "-fx-text-fill: rgb(0, 150, 210);");
			this.notificationLabel.setPadding(new Insets(3));
			this.notificationLabel.setVisible(false);

			this.userLabel = new Label();
			this.userLabel.getStyleClass().addAll("message-HeaderLabel", "message-HeaderLabelBold");
			this.userLabel.prefWidthProperty().bind(this.widthProperty());

			this.dateTimeLabel = new Label();
			this.dateTimeLabel.getStyleClass().add("message-Label");
			this.dateTimeLabel.prefWidthProperty().bind(this.widthProperty());

			this.messageLabel = new Label();
			this.messageLabel.getStyleClass().add("message-Label");
			this.messageLabel.setWrapText(true);
			this.messageLabel.setPrefHeight(40);
			this.messageLabel.setAlignment(Pos.TOP_LEFT);
			this.messageLabel.setPadding(new Insets(5, 0, 0, 0));
			this.messageLabel.prefWidthProperty().bind(this.widthProperty());

			// The line runs from -250 to 250, wider than the 250-pixel entry, and is centered in
			// the bottom slot.
			this.divider = new Line(-250, 0, 250, 0);
			this.divider.getStyleClass().add("message-conversationBar");
			this.divider.setTranslateY(-3);
			BorderPane.setAlignment(divider, Pos.CENTER);

			VBox panel = new VBox();
			panel.getChildren().addAll(this.userLabel, this.dateTimeLabel, this.messageLabel);

			this.setLeft(this.notificationLabel);
			this.setCenter(panel);
			this.setBottom(divider);

			this.setOnMouseClicked(event -> handleClick(event));

			// Gaining focus, for example by keyboard traversal, selects the entry and shows its
			// conversation through a background task.
			this.focusedProperty().addListener(new ChangeListener<Boolean>() {

				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldVal, Boolean newVal) {

					boolean focused = newVal;

					if (focused) {

						EclipseThreadWorker doRun = new EclipseThreadWorker() {

							@Override
							protected Void run() {

								selectMessage(true, true);
								return null;

							}

						};

						EclipseConversations.this.taskQueue.submitBackgroundTask(doRun);

					}

				}

			});

			// The context menu is attached to each label and the badge, so a right click on those
			// parts opens it.
			this.notificationLabel.setContextMenu(this.menuContextMenu);
			this.userLabel.setContextMenu(this.menuContextMenu);
			this.dateTimeLabel.setContextMenu(this.menuContextMenu);
			this.messageLabel.setContextMenu(this.menuContextMenu);

			// Subscribing before refreshImpl means later data changes redraw the entry through
			// dataUpdated.
			this.conversation.addListener(this);
			refreshImpl();

		}//end constructor

		/**
		 * setAll replaces every style class, so the base class is removed while the entry is
		 * selected.
		 */
		protected void setSelected_FX() {

			this.getStyleClass().setAll("message-conversation-selected");

		}

		/**
		 * Posts the work to the FX thread, so the flag and style change after this call returns.
		 */
		protected void selectMessage(boolean showConversation, boolean deselectAll) {

			new EclipseThreadWorker() {

				@Override
				protected Void run() {

					selectMessageImpl(showConversation, deselectAll);
					return null;

				}

			}.runLaterWithFXUI();

		}

		/**
		 * Optionally clears the other entries first, then marks this entry selected and hides its
		 * badge. It optionally shows the conversation, then refreshes the delete labels for the
		 * new selection count.
		 */
		protected void selectMessageImpl(boolean showConversation, boolean deselectAll) {

			if (deselectAll) deselectConversations_FX();

			this.isSelected = true;
			this.notificationLabel.setVisible(false);
			setSelected_FX();

			if (showConversation) showConversation(this.conversationID);

			updateDeleteLabels();

		}

		protected void deselectMessage_FX() {

			this.isSelected = false;
			this.getStyleClass().setAll("message-conversation");

		}

		/**
		 * Control-click toggle: deselecting takes effect at once, selecting is posted and keeps
		 * the other selections.
		 */
		protected void toggleSelectMessage() {

			if (isMessageSelected()) deselectMessage_FX();
			else selectMessage(false, false);

		}

		protected boolean isMessageSelected() {

			return this.isSelected;

		}

		protected String getConversationID() {

			return this.conversationID;

		}

		protected UserInfo[] getUserList() {

			return this.conversation.getUserList();

		}

		public String getUserListAsString() {

			return this.conversation.getUserListAsString();

		}

		/**
		 * A null or empty description keeps the previous user label text; with no last message the
		 * time and text are blanked.
		 */
		protected void refreshImpl() {

			String description = this.conversation.getDescription();

			if ((description != null) && (description.isEmpty() == false)) {

				this.userLabel.setText(description);

			}

			MessageInfo lastMessage = this.conversation.getLastMessage();

			if (lastMessage == null) {

				this.dateTimeLabel.setText("");
				this.messageLabel.setText("");
				setNotificationOrbVisible();

			} else {

				this.dateTimeLabel.setText(lastMessage.getWhen());
				String messageText = lastMessage.getMessageText();
				messageText = messageText.replaceAll("\u00fd", " ");
				this.messageLabel.setText(messageText);
				setNotificationOrbVisible();

			}

		}//end refreshImpl()

		protected void setNotificationOrbVisible() {

			this.notificationLabel.setVisible(this.conversation.hasUnreadMessages());

		} //end setNotificationOrbVisible()

		/**
		 * Runs off the UI thread; secondary clicks are left to the context menu. Control toggles,
		 * Shift selects a range, and a plain click selects only this entry and shows it.
		 */
		private void handleClick(MouseEvent evt) {

			new EclipseThreadWorker() {

				@Override
				protected Void run() {

					if (isRightClick(evt) == false) {

						if (evt.isControlDown()) toggleSelectMessage();
						else if (evt.isShiftDown()) rangeSelect();
						else selectMessage(true, true);

					}

					return null;

				}

			}.runLaterWithoutUI();

		}

		/**
		 * Only a secondary-button click counts as a right click, so a Control plus primary click
		 * reaches the Control toggle branch in handleClick.
		 */
		private boolean isRightClick(MouseEvent evt) {

			return evt.getButton().equals(MouseButton.SECONDARY);

		}

		/**
		 * Selects every entry between the anchor and this one and deselects the rest. The anchor
		 * is the first selected entry, or the last selected one when the click is above it. With
		 * entries 2 and 5 selected, clicking 0 selects 0 to 5, and clicking 7 selects 2 to 7; with
		 * no selection only this entry is selected.
		 */
		private void rangeSelect() {

			Conversation prevSelected = getSelectedConversation_FX();
			ObservableList<Node> convList = EclipseConversations.this.conversationContainer.getChildrenUnmodifiable();

			if (prevSelected != null) {

				int thisPos = convList.indexOf(this);
				int prevPos = convList.indexOf(prevSelected);

				if (thisPos < prevPos) {

					for (int i = 0; i < convList.size(); i++) {

						Conversation conversation = (Conversation) convList.get(i);
						if (conversation.isMessageSelected()) prevPos = i;

					}

				}

				int start = Math.min(prevPos, thisPos);
				int stop = Math.max(prevPos, thisPos);

				for (int i = 0; i < convList.size(); i++) {

					Conversation conversation = (Conversation) convList.get(i);

					if ((i >= start) && (i <= stop)) {
						conversation.selectMessage(false, false);
					}
					else {
						conversation.deselectMessage_FX();
					}

				}

			}

			selectMessage(false, false);

		}

		/**
		 * Passes this conversation's ID to EclipseMessageManager.displayConversation.
		 */
		private void breakoutCurrentConversation() {

			 EclipseMessageManager.getInstance().displayConversation( this.conversationID );

		}

		/**
		 * Deletes every selected conversation, not only this one, which is why the menu text
		 * switches to the plural form.
		 */
		public void deleteCurrentConversation() {

			deleteSelectedConversations();

		}

		public void setDeleteText(String deleteText) {

			this.menuDeleteConversation.setText(deleteText);

		}

		/**
		 * Any ConversationInfo notification redraws this entry on the FX thread.
		 */
		@Override
		public void dataUpdated(MessagingDataProvider updateSource) {

			if (updateSource instanceof ConversationInfo) {

				new EclipseThreadWorker() {

					@Override
					protected Void run() {

						refreshImpl();
						return null;

					}

				}.runLaterWithFXUI();

			}

		}

	}

	/**
	 * Tracks the ThreadWorkers in flight and turns the window busy when the first one starts and
	 * idle when the last one finishes. Its two no-blur methods run tasks through the parent
	 * instead and are not tracked.
	 */
	private class ParallelTaskQueue {

		/**
		 * Synchronized access only goes through the methods below; workers are added when they are
		 * constructed.
		 */
		Vector<ThreadWorker> backingList = new Vector<ThreadWorker>();

		/**
		 * Wraps the task so it is counted from submission, then runs it off the UI thread.
		 */
		public void submitBackgroundTask(EclipseThreadResultsWorker<?> doRun) {

			new ThreadWorker(doRun).runLaterWithoutUI();

		}//end submitBackgroundTask()


		public void submitNonUIWithoutBlur(Runnable doRun) { EclipseConversations.this.parent.getTaskManager().submitTask(doRun); }

		public void submitNonUIWithoutBlur(EclipseThreadResultsWorker<?> doRun) { doRun.runWithContentPane(EclipseConversations.this.parent); }

		/**
		 * Same counting as submitBackgroundTask, but the task runs on the FX thread.
		 */
		public void submitFXTask(EclipseThreadResultsWorker<?> doRun) {

			new ThreadWorker(doRun).runLaterWithFXUI();

		}//end submitFXTask()

		public synchronized int size() {

			return this.backingList.size();

		}

		public synchronized boolean isEmpty() {

			return this.backingList.isEmpty();

		}

		/**
		 * Only the change from empty to non-empty posts a busy update, so nested or overlapping
		 * jobs do not post repeated updates.
		 */
		public synchronized void jobStarted(ThreadWorker e) {

			boolean wasEmpty = this.backingList.isEmpty();
			this.backingList.add(e);

			if (wasEmpty) {

				updateBusy();

			}

		}

		/**
		 * Only the change to empty posts an update, which turns busy off.
		 */
		public synchronized void jobDone(ThreadWorker e) {

			this.backingList.remove(e);

			if (this.backingList.isEmpty()) {

				updateBusy();

			}

		}

		private void updateBusy() {

			new EclipseThreadWorker() {

				@Override
				protected Void run() {

					updateBusyImpl();

					return null;

				}

			}.runLaterWithFXUI();

		}

		/**
		 * Reads the queue again on the FX thread, so an update posted late still applies the
		 * current state.
		 */
		private void updateBusyImpl() {

			if (isEmpty()) {

				EclipseConversations.this.setBusy_FX(false);

			} else {

				EclipseConversations.this.setBusy_FX(true);

			}

		}

	}

	/**
	 * Wraps a task so the queue counts it from construction until the task ends.
	 */
	private class ThreadWorker extends EclipseThreadWorker {

		EclipseThreadResultsWorker<?> nestedTask;

		public ThreadWorker(EclipseThreadResultsWorker<?> task) {

			super();
			this.nestedTask = task;
			// Registers in the constructor, so the job counts as pending before it is scheduled.
			EclipseConversations.this.taskQueue.jobStarted(this);

		}

		@Override
		protected Void run() {

			try {

				// The finally block removes the job even when the task throws, so the window
				// cannot stay busy forever.
				this.nestedTask.execute();

			} finally {

				EclipseConversations.this.taskQueue.jobDone(this);

			}

			return null;

		}

		/**
		 * Identity equality makes Vector.remove drop exactly this worker, never another one that
		 * compares equal.
		 */
		@Override
		public boolean equals(Object obj) {

			return this == obj;

		}

		@Override
		public int hashCode() {

			return super.hashCode();

		}

	}

	/**
	 * Debounces typing in the search field: each key release restarts a one-shot 1000 ms Swing
	 * timer, and its firing publishes the criteria and rebuilds the list. Clearing the field,
	 * caught by the text listener, applies the empty search at once without waiting.
	 */
	public class SearchEventHandler implements EventHandler<KeyEvent>, ChangeListener<String>, ActionListener {

		private static final int SEARCH_VALIDATION_DELAY = 1000;

		private javax.swing.Timer timer;

		public SearchEventHandler() {

			// setRepeats(false) makes the timer fire once per start, 1000 ms after the last key
			// release.
			this.timer = new javax.swing.Timer(SEARCH_VALIDATION_DELAY, this); //1 second delay
			this.timer.setRepeats(false);

		}

		@Override
		public void handle(KeyEvent evt) {

			// Only key releases restart the timer; presses and typed events are ignored.
			if (evt.getEventType().equals(KeyEvent.KEY_RELEASED)) {

				if (this.timer.isRunning()) this.timer.stop();
				this.timer.start();

			}

		}

		/**
		 * Runs on the Swing event thread, so the criteria are published there and the list rebuild
		 * is posted to the FX thread.
		 */
		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {

			EclipseThreadWorker doRun = new EclipseThreadWorker() {

				@Override
				protected Void run() {

					refreshCleanConversations_FX();
					return null;

				}

			};

			EclipseMessageManager.getInstance().setSearchCriteria(getSearchCriteria());
			doRun.runLaterWithFXUI();

		}

		/**
		 * Only null or empty text is handled here; non-empty text waits for the timer.
		 */
		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

			if ((newValue == null) || (newValue.isEmpty() == true)) {

				EclipseMessageManager.getInstance().setSearchCriteria(getSearchCriteria());
				refreshCleanConversations_FX();

			}

		}

	}

	/**
	 * Polls every 250 ms while a search runs, which keeps this task counted and the window busy.
	 * It clears resultWatcher when the search ends so the next search starts a new watcher;
	 * updateUIForSearch can wake it early with notifyAll.
	 */
	private class SearchResultsWatcher extends EclipseThreadResultsWorker<Void> {

		@Override
		protected Void run() {

			synchronized (this) {

				while (ConversationListInfo.isPerformingSearch()) {

					try {

						// wait releases this monitor, so updateUIForSearch can enter it and call
						// notifyAll.
						this.wait(250);

					} catch (InterruptedException e) {

						//skip the "wait" if we get interrupted
					}

				}

			}

			EclipseConversations.this.resultWatcher = null;
			return null;

		}

	}

	/**
	 * Sort orders shown in the choice box, with toString giving the visible label. Each constant
	 * also compares conversation headers or infos; both time orders fall back to sender order on
	 * equal timestamps.
	 */
	public enum SortType implements Comparator<Object> {

		NEWEST_ON_TOP("Newest on Top", 0),
		OLDEST_ON_TOP("Oldest on Top", 1),
		SENDER_NAME("Sender Name", 2);

		private String name;
		private int    id;

		private SortType(String name, int id) {

			this.name = name;
			this.id = id;

		}

		/**
		 * Finds the constant with the given id, or null when none has it; it is an instance
		 * method, so it needs a constant to call it on.
		 */
		public SortType getSortType(int id) {

			SortType[] vals = values();

			for (SortType type : vals) if (type.getId() == id) { return type; }

			return null;

		}

		@Override
		public String toString() {

			return this.name;

		}

		public int getId() {

			return this.id;

		}

		/**
		 * Reads the description and timestamp from either argument; anything that is not a
		 * ConversationHeader is cast to ConversationInfo.
		 */
		@Override
		public int compare(Object o1, Object o2) {

			String sender1;
			long timestamp1;

			if (o1 instanceof ConversationHeader) {

				sender1 = ((ConversationHeader) o1).getDescription();
				timestamp1 = ((ConversationHeader) o1).getTimestamp();

			} else {

				sender1 = ((ConversationInfo) o1).getDescription();
				timestamp1 = ((ConversationInfo) o1).getTimestamp();

			}

			String sender2;
			long timestamp2;

			if (o2 instanceof ConversationHeader) {

				sender2 = ((ConversationHeader) o2).getDescription();
				timestamp2 = ((ConversationHeader) o2).getTimestamp();

			} else {

				sender2 = ((ConversationInfo) o2).getDescription();
				timestamp2 = ((ConversationInfo) o2).getTimestamp();

			}

			switch (this) {

				case NEWEST_ON_TOP: {

					// Newer first: with timestamps 200 for o1 and 100 for o2, the delta is -100
					// and the result is -1, so o1 sorts ahead.
					long delta = (timestamp2 - timestamp1);

					if (delta < 0) { return -1; }
					if (delta > 0) { return 1; }

					return SENDER_NAME.compare(o1, o2);

				}

				// Older first: with the same timestamps 200 and 100, the delta is 100 and the
				// result is 1, so o2 sorts ahead.
				case OLDEST_ON_TOP: {

					long delta = (timestamp1 - timestamp2);

					if (delta < 0) { return -1; }
					if (delta > 0) { return 1; }

					return SENDER_NAME.compare(o1, o2);

				}

				case SENDER_NAME: {

					// Uses String.compareTo, which is case-sensitive, so "Zed" sorts before
					// "adam".
					return sender1.compareTo(sender2);

				}

				// All three constants have cases, so this branch runs only for a constant added
				// without one; it logs and treats the pair as equal.
				default:

					LOGGER.error("Unsupported sort type encountered", new IllegalStateException( "Sort type " + this + " is unknown"));
					return 0;

			}

		}

	}

}
