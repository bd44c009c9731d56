package com.obnedor.messaging.fx;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.messaging.fx.datamodel.MessageInfo;
import com.obnedor.messaging.fx.datamodel.MessageType;
import com.obnedor.messaging.fx.datamodel.UserInfo;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Point;
import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;

/**
 * A single message in the conversations window
 */
public class MessageLabel extends BorderPane {

    private SingleMessageWindow messageWindow;
    private ContentPane parent;
    private Node rootPane;

    private MessageInfo messageData;

    private BorderPane messageAdditionalContainer;
    private VBox messageAdditional;
    private Label userTimeLabel;
    private TextFlow messageLabel;
    private Label readLabel = null;

    private ContextMenu menuContextMenu;
    private MenuItem menuDeleteMessage;
    private MenuItem menuCopyToClipboard;

    private MenuItem menuCopyToClipboardHeader;

    /** The raw text to display */
    private String messageText;

    /** Used to determine if this label has been selected */
    private boolean isSelected;

    private static final Logger LOGGER = Logger.getLogger(MessageLabel.class);

    /** Construct the content of this message */
    public MessageLabel(SingleMessageWindow messageWindow, ContentPane parent, Node rootPane, MessageInfo messageData) {
        super();

        this.messageWindow = messageWindow;
        this.parent = parent;
        this.rootPane = rootPane;
        this.messageData = messageData;

        menuContextMenu = new ContextMenu();
        menuContextMenu.getStyleClass().add("context-menu");
        menuCopyToClipboard = new MenuItem("Copy Message To Clipboard");
        menuCopyToClipboard.getStyleClass().add("context-menu-item");
        menuCopyToClipboard.setOnAction(event -> copyToClipboard(false));

        menuCopyToClipboardHeader = new MenuItem("Copy Message To Clipboard (With Date/Time)");
        menuCopyToClipboardHeader.getStyleClass().add("context-menu-item");
        menuCopyToClipboardHeader.setOnAction(event -> copyToClipboard(true));

        menuDeleteMessage = new MenuItem("Delete Selected Messages");
        menuDeleteMessage.getStyleClass().add("context-menu-item");
        menuDeleteMessage.setOnAction(event -> deleteMessage_FX());

        menuContextMenu.getItems().add(menuCopyToClipboard);
        menuContextMenu.getItems().add(menuCopyToClipboardHeader);
        menuContextMenu.getItems().add(new SeparatorMenuItem());
        menuContextMenu.getItems().add(menuDeleteMessage);

        userTimeLabel = new Label();
        messageLabel = new TextFlow();
        setText(messageData.getMessageText());
        setFocusTraversable(true);

        // Determine Left/Right
        BorderPane userTimePane = new BorderPane();
        userTimeLabel.setText(messageData.getWhen());
        if (getMessageType() == MessageType.Sent) {
            // Own Message
            userTimePane.setRight(userTimeLabel);
            userTimeLabel.getStyleClass().setAll("message-SentMessageTime");
            messageLabel.getStyleClass().setAll("message-SentMessage");
            setRight(messageLabel);
        } else {
            // Another User's Message
            userTimePane.setLeft(userTimeLabel);
            userTimeLabel.getStyleClass().setAll("message-ReceivedMessageTime");
            messageLabel.getStyleClass().setAll("message-ReceivedMessage");
            setLeft(messageLabel);
        }
        setTop(userTimePane);
        setPadding(new Insets(0, 0, 5, 0));

        setOnMouseClicked(evt -> handleMessageClick(evt));
        setOnContextMenuRequested(event -> showContextMenu());
        focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldVal,
                                Boolean newVal) {
                boolean focused = newVal;
                // Gaining focus selects this message alone, because the argument true clears all
                // others. Losing focus deselects only this one.
                if (focused) {
                    selectMessage(true);
                } else {
                    deselectMessage();
                }
            }
        });

        // message additional info/actions
        messageAdditionalContainer = new BorderPane();
        messageAdditional = new VBox();
        if (getMessageType() == MessageType.Sent) {
            messageAdditionalContainer.setRight(messageAdditional);
        } else {
            messageAdditionalContainer.setLeft(messageAdditional);
        }
        setBottom(messageAdditionalContainer);

        Label linkLabel;
        ArrayList<String> links = getLinks(messageData.getMessageText());
        if (links.size() > 0) {
            for (String link : links) {
                // Every web address is shown under the same caption. Several distinct http words
                // therefore produce several identical "Click to View Web Links" labels.
                if (link.startsWith("http")) {
                    link = "Web Links";
                }
                linkLabel = new Label("Click to View " + link);
                if (getMessageType() == MessageType.Sent) {
                    linkLabel.getStyleClass().setAll("message-SentMessageLink");
                } else {
                    linkLabel.getStyleClass().setAll("message-ReceivedMessageLink");
                }
                linkLabel.setOnMouseClicked(evt -> handleLinkClick(evt));
                messageAdditional.getChildren().add(linkLabel);
            }
        }
    }

    /**
     * Scans the text word by word and returns each distinct word for which Tools.getReference
     * gives a non-null result, in order of first appearance. Words are runs of characters that
     * Tools.isLinkStripable rejects.
     */
    private ArrayList<String> getLinks(String text) {

        ArrayList<String> links = new ArrayList<String>();
        // A mutable copy is needed because separator characters are rewritten in place while
        // scanning; the rewritten buffer is only used to cut out words and is never returned.
        StringBuffer words = new StringBuffer(text);

        int end = 0;
        int len = words.length();
        int begin = 0;
        char c;
        while (begin < len) {

            while (begin < len && Tools.isLinkStripable(c = words.charAt(begin))) {
                // Characters 253 and 252 become a single newline, so the length stays the same and
                // begin moves on by one.
                if (c == EDynArray.VM || c == EDynArray.SVM) // replace chars 253/252 with \n
                {
                    words.replace(begin, begin + 1, "\n");
                    begin++;
                } else if (c == '<') { // replace < with &lt;
                    // One character becomes four, so begin jumps past the whole entity and len
                    // grows by 3 to keep matching the buffer. For example, "a<b" grows from length
                    // 3 to 6.
                    words.replace(begin, begin + 1, "&lt;");
                    begin = begin + 4;
                    len = len + 3;
                } else {
                    begin++;
                }
            }
            for (end = begin; end < len; end++) {
                if (Tools.isLinkStripable(words.charAt(end))) {
                    break;
                }
            }
            String word = words.substring(begin, end);
            // Single-character words are never treated as links, even if getReference would
            // resolve them.
            if (end > begin + 1 && Tools.getReference(word) != null) {
                // Duplicates are dropped, so a reference repeated in the message gets only one
                // link label.
                if (!links.contains(word)) {
                    links.add(word);
                }
            }
            begin = end;
        }
        return links;
    }

    /** Create the text message */
    private void setText(String text) {

        messageText = text;

        int start = 0;

        // Clear Out Initial Label
        if (text.equals("")) {
            messageLabel.getChildren().clear();
            return;
        }

        text = EclipseConversationHelper.pruneMessage(text);

        String fromUser = messageData.getSenderUserId();

        // Messages from these system senders are shown verbatim, with no emoticon substitution.
        // The comparison ignores case.
        if (fromUser.toUpperCase().equals("PHANTOM") || fromUser.toUpperCase().equals("REPORT PHANTOM")
                || fromUser.toUpperCase().equals("*EDI*") || fromUser.toUpperCase().equals("SYSTEM")) {
            messageLabel.getChildren().add(createText(text));
        } else {
            try {
                for (int pos = 0; pos < text.length(); pos++) {
                    int skipCount = 0;
                    boolean smile = true;
                    // The two-character patterns are checked before the three-character ones. Both
                    // sets use different middle characters, so ":-)" never matches a two-character
                    // pattern and falls through to the three-character check.
                    if (pos + 2 <= text.length() && (text.substring(pos, pos + 2).equals(":)") || text.substring(pos, pos + 2).equals("=)") || text.substring(pos, pos + 2).equals("(:") || text.substring(pos, pos + 2).equals("(="))) {
                        skipCount = 2;
                        smile = true;
                    } else if (pos + 3 <= text.length() && (text.substring(pos, pos + 3).equals(":-)") || text.substring(pos, pos + 3).equals("=-)") || text.substring(pos, pos + 3).equals("(-:") || text.substring(pos, pos + 3).equals("(-="))) {
                        skipCount = 3;
                        smile = true;
                    } else if (pos + 2 <= text.length() && (text.substring(pos, pos + 2).equals(":(") || text.substring(pos, pos + 2).equals("=(") || text.substring(pos, pos + 2).equals("):") || text.substring(pos, pos + 2).equals(")="))) {
                        skipCount = 2;
                        smile = false;
                    } else if (pos + 3 <= text.length() && (text.substring(pos, pos + 3).equals(":-(") || text.substring(pos, pos + 3).equals("=-(") || text.substring(pos, pos + 3).equals(")-:") || text.substring(pos, pos + 3).equals(")-="))) {
                        skipCount = 3;
                        smile = false;
                    }
                    if (skipCount > 0) {
                        // Emits the plain text run that comes before the emoticon. When the
                        // emoticon starts at position 0 there is nothing to emit.
                        if (pos > 0 && start < pos) {
                            messageLabel.getChildren().add(createText(text.substring(start, pos)));
                        }
                        messageLabel.getChildren().add(smile ? createSmile() : createFrown());
                        start = pos + skipCount;
                        // Moves past the emoticon. The loop's own pos++ supplies the final step,
                        // so pos ends up at start.
                        pos += skipCount - 1;
                    } else if (pos == text.length() - 1 && start < text.length()) {
                        messageLabel.getChildren().add(createText(text.substring(start, pos + 1)));
                    }
                }
            } catch (Throwable t) {
                LOGGER.warn("Unable to properly parse message label!", t);
                messageLabel.getChildren().clear();
                messageLabel.getChildren().add(createText(text));
            }
        }
    }

    /**
     * Get the raw text to display
     *
     * @return raw text to display
     */
    public String getText() {

        return messageText;
    }

    /**
     * Generate the basic text node
     *
     * @param text the text to display
     * @return the built text node
     */
    private Text createText(String text) {

        Text textItem = new Text(text);
        if (getMessageType() == MessageType.Sent) {
            textItem.getStyleClass().setAll("message-SentMessage");
        } else {
            textItem.getStyleClass().setAll("message-ReceivedMessage");
        }

        return textItem;
    }

    /**
     * Create text to display a "smile"
     *
     * @return the built text node
     */
    private Text createSmile() {

        Text textSmile = new Text(EclipseIcon.EMOTE_SMILE.toString());
        if (getMessageType() == MessageType.Sent) {
            textSmile.getStyleClass().setAll("message-SentMessage");
        } else {
            textSmile.getStyleClass().setAll("message-ReceivedMessage");
        }
        textSmile.getStyleClass().add("awesome");
        textSmile.setStyle("-fx-font-family: \"Font Awesome 5 Free Regular\"; -fx-font-weight: bold");

        return textSmile;
    }

    /**
     * Create text to display a "frown"
     *
     * @return the built text node
     */
    private Text createFrown() {

        Text textFrown = new Text(EclipseIcon.EMOTE_FROWN.toString());
        if (getMessageType() == MessageType.Sent) {
            textFrown.getStyleClass().setAll("message-SentMessage");
        } else {
            textFrown.getStyleClass().setAll("message-ReceivedMessage");
        }
        textFrown.getStyleClass().add("awesome");
        textFrown.setStyle("-fx-font-family: \"Font Awesome 5 Free Regular\"; -fx-font-weight: bold");

        return textFrown;
    }

    /** Clear out the date/time of when this message was read */
    public void clearReadDateTime() {

        new EclipseThreadWorker() {
            @Override
            public Void run() {

                // Runs on the FX thread, so this check and the removal happen in order with
                // setReadDateTime's builder on the same thread.
                if (readLabel == null) {
                    return null;
                }

                messageAdditional.getChildren().remove(readLabel);
                readLabel = null;

                return null;
            }
        }.runLaterWithFXUI();
    }

    /**
     * Display the date/time this message was read
     *
     * @param dateTime date/time string data
     */
    public void setReadDateTime(final String dateTime) {

        // do not add for non-sent messages
        if (getMessageType() != MessageType.Sent) {
            return;
        }

        new EclipseThreadWorker() {
            @Override
            public Void run() {

                // already built, only update the text
                if (readLabel != null) {
                    readLabel.setText("Read " + dateTime);
                    return null;
                }

                // build
                readLabel = new Label("Read " + dateTime);
                readLabel.setTextAlignment(TextAlignment.RIGHT);
                readLabel.minWidthProperty().bind(messageAdditional.widthProperty());
                readLabel.getStyleClass().setAll("message-ReadMessageTime");

                // Inserted at index 0 so the read time sits above any link labels in the same
                // VBox.
                messageAdditional.getChildren().add(0, readLabel);

                return null;
            }
        }.runLaterWithFXUI();
    }

    /**
     * Bind the width of this message label to the specified region. This prevents the data from overflowing in
     * situations with large messages.
     *
     * @param region the region to bind to
     */
    public void bindWidth(Region region) {

        try {
            // Keeps a 120-pixel margin from the region's width. A 500 px region, for example, caps
            // the body at 380 px.
            messageLabel.maxWidthProperty().bind(region.widthProperty().subtract(120));
        } catch (Throwable t) {
            LOGGER.warn("Unable to bind message label width to parent region!", t);
        }
    }

    /**
     * Get the message type. Sent vs Received
     *
     * @return the message type
     */
    public MessageType getMessageType() {

        return messageData.getMessageType();
    }

    /**
     * Set the style class(es) for the date/time label
     *
     * @param styleClass the class(es) to bind
     */
    public void setUserTimeStyleClass(String... styleClass) {

        userTimeLabel.getStyleClass().setAll(styleClass);
    }

    /**
     * Set the style class(es) for the message body label
     *
     * @param styleClass the class(es) to bind
     */
    public void setMessageLabelStyleClass(String... styleClass) {

        messageLabel.getStyleClass().setAll(styleClass);
    }

    /** Reset the text, forcing a build */
    public void resetText() {

        String text = getText();
        setText("");
        setText(text);
    }

    /**
     * Get the unique message id
     *
     * @return the message id
     */
    public String getMessageID() {
        return messageData.getMessageId();
    }

    /**
     * Handle Message Label Click
     *
     * @param evt the mouse event triggering this handle
     */
    private void handleMessageClick(MouseEvent evt) {

        if (isRightClick(evt)) {
            return;
        }

        if (evt.isControlDown()) {
            // multi-select
            toggleSelectMessage();
        } else if (evt.isShiftDown()) {
            // range-select
            rangeSelect();
        } else {
            // single select
            selectMessage(true);
        }
    }

    /** Hide the context menu if it is being displayed */
    public void hideContextMenu() {
        menuContextMenu.hide();
    }

    /** Show a context menu for this message which allows common operations */
    public void showContextMenu() {
        Point mousePoint = Tools.getMousePositionOnScreen();
        double x = mousePoint.x;
        double y = mousePoint.y;
        menuContextMenu.show(this, x, y);
    }

    /**
     * Handle Link Click within message (show message)
     *
     * @param evt the mouse event triggering the click
     */
    private void handleLinkClick(MouseEvent evt) {

        if (isRightClick(evt)) {
            return;
        }

        new EclipseThreadWorker() {

            @Override
            protected Void run() {

                // Marks the window busy for the duration of the view/edit call and clears the flag
                // afterward. If the call throws, the flag is not cleared.
                EclipseWindowController.setWindowBusy(rootPane, true);
                Tools.viewEditString(parent, getText(), false, false, false);
                EclipseWindowController.setWindowBusy(rootPane, false);
                return null;
            }
        }.runLaterWithoutUI();
    }

    /**
     * Determine if a click is a right-click (context menu) or not
     *
     * @param evt the mouse event triggering this event
     * @return true if this was a right click
     */
    private boolean isRightClick(MouseEvent evt) {

        // Only a secondary-button click counts as a right-click, so Ctrl plus a primary click
        // reaches the Ctrl multi-select branch in handleMessageClick.
        return evt.getButton().equals(MouseButton.SECONDARY);
    }

    /** Delete the selected messages */
    private void deleteMessage_FX() {

        new EclipseThreadWorker() {
            @Override
            protected Void run() {
                messageWindow.deleteSelectedMessages_BG();
                return null;
            }
        }.runLaterWithoutUI();
    }

    /**
     * Copy this message to the clipboard
     *
     * @param includeHeader true to include user and date/time headers
     */
    private void copyToClipboard(boolean includeHeader) {

        String clipboard = "";
        if (includeHeader) {
            clipboard = "User(s): ";

            UserInfo[] userList = messageWindow.getUsers();
            StringBuilder buff = new StringBuilder();
            for (UserInfo user : userList) {
                buff.append(", ").append(user.getUserId());
            }
            // Drops the leading ", " that the loop puts before the first id. This assumes getUsers
            // returns at least one user.
            clipboard += buff.substring(2);

            clipboard += "\nDate/Time: " + userTimeLabel.getText();
            clipboard += "\n" + getText();
        } else {
            clipboard = getText();
        }

        Tools.copyStringToClipboard(clipboard);
    }

    /** Select all messages from the last selected message to this one */
    private void rangeSelect() {

        ArrayList<MessageLabel> prevSelected = messageWindow.getSelectedMessages();
        ArrayList<MessageLabel> messageList = messageWindow.getAllMessages();
        int start, stop, thisPos, prevPos;

        // Anchors the range on the first selected message. When the click lands above that anchor,
        // the last selected message becomes the other end instead, so the range spans the full
        // block. If nothing was selected yet, only this message becomes selected.
        if (prevSelected.size() > 0) {
            thisPos = messageList.indexOf(this);
            prevPos = messageList.indexOf(prevSelected.get(0));

            if (thisPos < prevPos) {
                prevPos = messageList.indexOf(prevSelected.get(prevSelected.size() - 1));
            }

            start = Math.min(prevPos, thisPos);
            stop = Math.max(prevPos, thisPos);

            // Select messages within the range, deselect the rest
            for (int i = 0; i < messageList.size(); i++) {
                MessageLabel msg = messageList.get(i);
                if (i >= start && i <= stop) {
                    msg.selectMessage(false);
                } else {
                    msg.deselectMessage();
                }
            }
        }
        selectMessage(false);
    }

    /** Toggle selection of this message */
    public void toggleSelectMessage() {

        if (isSelected()) {
            deselectMessage();
        } else {
            selectMessage(false);
        }
    }

    /**
     * Select this specific message
     *
     * @param deselectAll true to deselect all of the other messages
     */
    public void selectMessage(boolean deselectAll) {

        if (deselectAll) {
            messageWindow.deselectMessages();
        }

        getStyleClass().setAll("single-message-selected");
        isSelected = true;
    }

    /** Deselect this message */
    public void deselectMessage() {
        isSelected = false;
        getStyleClass().setAll("single-message");
    }

    /**
     * Has this message been selected
     *
     * @return true if it has
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Get the from user
     *
     * @return the from user id
     */
    public String getFromUser() {
        return messageData.getSenderUserId();
    }

    /**
     * Get the sent date/time string
     *
     * @return the date/time string
     */
    public String getDateTimeText() {
        return userTimeLabel.getText();
    }
}
