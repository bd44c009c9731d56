/*
 * Builds a popup notification for an incoming chat message, showing the sender's picture, a title
 * with their name and at most four lines of the message. Clicking the popup runs queueAction by
 * default. While the pointer is over the reply icon, a click runs replyAction instead, and leaving
 * the icon switches back. The notification registers itself as a listener on the sender's
 * UserInfo, so dataUpdated can swap in a new picture later.
 */
package com.obnedor.messaging.fx;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.fx.EclipseNotification;
import com.obnedor.fx.EclipseNotificationAction;
import com.obnedor.fx.Tooltip;
import com.obnedor.messaging.fx.datamodel.MessagingDataListener;
import com.obnedor.messaging.fx.datamodel.MessagingDataProvider;
import com.obnedor.messaging.fx.datamodel.UserInfo;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.util.Duration;

public class EclipseMessageNotification extends EclipseNotification implements MessagingDataListener {

    public EclipseMessageNotification(String messageID, UserInfo[] userList, String fromUser, String message) {
        init(messageID, userList, fromUser, message);

        setAction(queueAction);
    }

    private void init(String messageID, UserInfo[] userList, String fromUserId, String message) {
        this.messageID = messageID;
        
        // fromUser is kept in a field because dataUpdated compares update sources against it and
        // reloads its image.
        fromUser = UserInfo.getUserInfo(fromUserId);
        String name = fromUser.getName();
        
        // The case-insensitive match on the user id picks the phantom-specific position and
        // duration and also hides the reply icon.
        isPhantom = "PHANTOM".equalsIgnoreCase(fromUser.getUserId());
        Position position = UserInformation.getInstance().getMessageNotificationPosition(isPhantom);
        Duration duration = UserInformation.getInstance().getMessageNotificationDuration(isPhantom);
        
        // The text is folded at width 50 after one separator character is swapped for another, and
        // dcount and remove then work on the resulting entries.
        EDynArray arrayMessage = new EDynArray(Tools.fold(Tools.replace(message, '\u00fc', '\u00fd'), 50));

        int line_count = arrayMessage.dcount(1);
        // Entries are removed from the last one back to the fifth. With 6 entries, entries 6 and 5
        // go and 4 remain.
        if (line_count > 4) {
            for (int line = line_count; line > 4; line--) {
                arrayMessage.remove(1, line);
            }
        }

        // The kept entries are joined with newlines for display, and "..." is added only when
        // something was cut.
        String widgetMessage = arrayMessage.toString().replace('\u00fd', '\n');

        if (line_count > 4) {
            widgetMessage += "...";
        }

        Image image = fromUser.getImageFX();
        imageView = new ImageView(image);
        // Registering here makes dataUpdated fire for this sender's later changes.
        fromUser.addListener(this);

        imageView.setFitHeight(HEIGHT);
        imageView.setFitWidth(WIDTH);
        
        setDisplayDuration(duration);
        setPosition(position);

        Label reply = EclipseIcon.REPLY.createFXIconLabel(16);
        // The transparent background is appended to the style the icon factory set, not put in its
        // place.
        reply.setStyle(reply.getStyle() + "-fx-background-color: rgb(0, 0, 0, 0);");
        reply.setPrefWidth(WIDTH);
        reply.setPadding(new Insets(5, 0, 5, 18));
        reply.setTooltip(new Tooltip("Breakout Conversation"));
        // The pre-hover style is saved so the exit handler can restore it exactly. Appending on
        // each hover without restoring would keep lengthening the style string.
        final String replyStyle = reply.getStyle();
        reply.addEventHandler(MouseEvent.MOUSE_ENTERED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Hovering retargets the whole notification's click action, so a click on the icon
                // opens the single conversation.
                setAction(replyAction);
                reply.setStyle(reply.getStyle() + "-fx-text-fill: rgb(0, 150, 201);");
            }
        });

        reply.addEventHandler(MouseEvent.MOUSE_EXITED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                setAction(queueAction);
                reply.setStyle(replyStyle);
            }
        });

        BorderPane pane = new BorderPane();
        pane.setCenter(imageView);
        
        
        //Cannot Reply To Phantom or While Busy
        if (!isPhantom && !EclipseMainWindowFX.getInstance().isBusy()) {
            pane.setBottom(reply);
        }

        setGraphic(pane);
        setTitle("New Message From " + name);
        setMessage(widgetMessage);
    }

    @Override
    public void dataUpdated(MessagingDataProvider updateSource) {
        // Only changes from this sender matter, and the image is set through runLaterWithFXUI so
        // the ImageView is touched on the FX thread.
        if (updateSource.equals(fromUser)) {
            new EclipseThreadWorker() {
                @Override
                protected Void run() {
                    imageView.setImage(fromUser.getImageFX());
                    return null;
                }
            }.runLaterWithFXUI();
        }
    }

    private boolean isPhantom = false;

    private ImageView imageView;
    
    private UserInfo fromUser;

    private String messageID;

    protected static final String CSS = EclipseMainWindowFX.class.getResource("css/solar.css").toExternalForm();

    protected static final int HEIGHT = 50;
    protected static final int WIDTH = 50;

    protected static final Logger LOGGER = Logger.getLogger(EclipseMessageNotification.class);

    /**
     * Field initializers run before the constructor body, so this action already exists when the
     * constructor and the exit handler call setAction.
     */
    private EclipseNotificationAction queueAction = new EclipseNotificationAction(new EclipseThreadWorker() {
        @Override
        public Void run() {
            EclipseMessageManager.getInstance().openConversationsExternal();
            return null;
        }
    });

    /**
     * messageID is read when the action runs, not when the field is created, so it sees the value
     * init assigns.
     */
    private EclipseNotificationAction replyAction = new EclipseNotificationAction(new EclipseThreadWorker() {
        @Override
        public Void run() {
            EclipseMessageManager.getInstance().displayConversation(messageID);
            return null;
        }
    });
}
