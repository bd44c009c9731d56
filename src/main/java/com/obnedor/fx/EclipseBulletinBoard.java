/*
 * Shows bulletin board messages as a rotating HTML carousel in a 75-pixel-high JavaFX strip.
 * Messages are read into messageCache from the BB.MESSAGE.GET subroutine, turned by loadCarousel
 * into one HTML page held in messageContent, and pushed to the nested Browser on the FX thread.
 * Once built, the board listens through MessageDispatcher for add and remove messages and rebuilds
 * the page from the cache after each change. The Browser loads the page, then four seconds after
 * each successful load injects jQuery and Bootstrap and starts the carousel, showing a retry
 * banner if that fails. A static instance and a static Browser are shared, and clearInstance drops
 * both.
 */
package com.obnedor.fx;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.UserPreferences;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import javafx.beans.value.ChangeListener;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class EclipseBulletinBoard extends BorderPane implements MessageListener {

    private static EclipseBulletinBoard instance = null;
    /**
     * Static, so updateWebContent on any board targets the Browser created most recently by
     * initBulletinBoard or updateWebContent.
     */
    private static Browser webContent = null;
    /**
     * Full HTML page last built by loadCarousel; read by initBulletinBoard, messageReceived and
     * reload.
     */
    private String messageContent;
    private EDynArray messageData;
    /**
     * Message id to message text; being a HashMap, slide order follows hash order, not the order
     * messages arrived.
     */
    private Map<String, String> messageCache = new HashMap<>();
    private final static Logger LOGGER = Logger.getLogger(EclipseBulletinBoard.class);

    public EclipseBulletinBoard() {
        initBulletinBoard();
    }

    // singleton - will return/create instance of the bulletin board
    public static EclipseBulletinBoard getInstance() {
        if (instance == null) {
            instance = new EclipseBulletinBoard();
        }

        return instance;
    }

    // clear singleton instance, to reset and reload data
    // (recreated on next call of getInstance)
    public static void clearInstance() {
        // With both statics null, the next getInstance builds a new board, fetches the messages
        // again and creates a new Browser.
        instance = null;
        webContent = null;
    }

    public void initBulletinBoard() {
        // 75 pixels matches the fixed 75px carousel height in the generated CSS.
        this.setPrefHeight(75);
        this.setSnapToPixel(true);

        // get the messages and build carousel
        getMessages();
        loadCarousel();

        webContent = new Browser(messageContent);

        this.setCenter(webContent);

        // initialize message receiver
        initMessageDispatcher();
    }

    public void initMessageDispatcher() {
        // add message listener
        String[] types = {"!BB_MESSAGE_ADD!", "!BB_MESSAGE_REMOVE!"};
        MessageDispatcher.addMessageListener(types, this);
    }

    /**
     * Pushes an already built page; messageCache and messageContent are left untouched.
     */
    public void contentChanged(final String contentData) {
        // update web content on the FX thread
        updateWebContent(contentData);
    }

    protected void updateWebContent(final String newContent) {
        // WebView and WebEngine must be used on the FX thread; if clearInstance has nulled
        // webContent a new Browser is created with the page, otherwise the existing engine reloads
        // it.
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {

            @Override
            public Void run() {
                if (webContent == null) {
                    webContent = new Browser(newContent);
                } else {
                    webContent.setContent(newContent);
                }
                return null;
            }
        });
    }

    @Override
    public synchronized void messageReceived(MessageEvent e) {
        String messageId, message;

        if (e.getType().equals("!BB_MESSAGE_ADD!")) {
            // Field (1,1) of the message data is the id and (1,2) the text; an empty id ignores
            // the event. For example, an add for id 7 with text "Server restart" overwrites any
            // earlier text for id 7 and then rebuilds and pushes the page.
            messageId = e.getMessageData().toString(1, 1);
            message = e.getMessageData().toString(1, 2);
            if (!messageId.equals("")) {
                if (messageCache.containsKey(messageId)) {
                    messageCache.replace(messageId, message);
                } else {
                    messageCache.put(messageId, message);
                }
                loadCarousel();
                updateWebContent(messageContent);
            }
        }

        // The two type strings differ, so at most one of the two blocks runs for an event.
        if (e.getType().equals("!BB_MESSAGE_REMOVE!")) {
            messageId = e.getMessageData().toString(1, 1);
            if (!messageId.equals("")) {
                // Unknown ids are ignored, so removing the same message twice rebuilds the page
                // only once.
                if (messageCache.containsKey(messageId)) {
                    messageCache.remove(messageId);
                    loadCarousel();
                    updateWebContent(messageContent);
                }
            }
        }

    }

    @Override
    public ContentPane getMessageReceiverContentPane() {
        return null;
    }

    private void getMessages() {
        // The cache is cleared before the call, so if the subroutine throws the board is left with
        // no messages and loadCarousel shows the placeholder slide.
        messageCache.clear();
        messageData = new EDynArray();
        int msgCnt;
        String msgId, msg;

        try {
            //get all active messages
            EclipseSubroutine sub = new EclipseSubroutine("BB.MESSAGE.GET", 2);
            sub.setCloseOnError(false);
            sub.call();
            messageData.setValue(sub.getArg(0));
            // The loop reads entries 1 through the count Tools.dcount reports, taking field 1 as
            // id and field 2 as text; a repeated id keeps the last text read.
            msgCnt = Tools.dcount(messageData, '\u00fe');
            for (int i = 1; i <= msgCnt; i++) {
                msgId = messageData.get(i, 1).toString();
                msg = messageData.get(i, 2).toString();
                messageCache.put(msgId, msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LOGGER.error("Error encountered during call to BB.MESSAGE.GET!", ex);
        }
    }

    private void loadCarousel() {
        int duration = 10;
        // A non-empty preference value, converted by Tools.uniInt, replaces the 10-second default;
        // either way it is multiplied by 1000 because Bootstrap's data-interval is in
        // milliseconds, so a value of 6 gives data-interval 6000.
        String messageDuration = UserPreferences.getField(43);
        if (!messageDuration.equals("")) {
            duration = Tools.uniInt(messageDuration);
        }
        duration = duration * 1000;

        // The page is rebuilt from scratch on every call rather than patched.
        messageContent = "";
        messageContent += "<html>";
        messageContent += "\t<head>";
        messageContent += "\t\t<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">";
        messageContent += "  \t<link rel=\"stylesheet\" type=\"text/css\" href=\"http://netdna.bootstrapcdn.com/bootstrap/3.3.0/css/bootstrap.min.css\"></style>";
        messageContent += "  \t\t<style type=\"text/css\">";
        messageContent += "\t\t\t\tbody {";
        messageContent += "\t   \t\t\t\tpadding-top: 0px;";
        messageContent += "\t   \t\t\t\theight: 100%;";
        messageContent += "\t\t\t\t}";
        messageContent += "\t\t\t\thtml {";
        messageContent += "\t   \t\t\t\theight: 100%;";
        messageContent += "\t\t\t\t}";
        messageContent += "              .carousel {";
        messageContent += "                  height: 100%;";
        messageContent += "                  min-height: 75px;";
        messageContent += "                  max-height: 75px;";
        messageContent += "              }";
        messageContent += "    \t\t\t.message-container {";
        messageContent += "    \t\t\t\ttext-align: center;";
        // With more than one message the text takes 90% width, leaving room for the two 5% prev
        // and next controls styled below; otherwise the controls are hidden and the text spans
        // 100%.
        if (messageCache.size() > 1) {
            messageContent += "\t\t\t\t\twidth: 90%;";
        } else {
            messageContent += "\t\t\t\t\twidth: 100%;";
        }
        messageContent += "\t\t\t\t\theight: 75px;";
        messageContent += "\t   \t\t\t\tmargin: 0 auto;";
        messageContent += "                  overflow: auto;";
        messageContent += "\t\t\t\t}";
        messageContent += "          \t.container {";
        messageContent += "\t   \t\t\t\tmargin: 0px;";
        messageContent += "              \tpadding: 0px;";
        messageContent += "              \twidth: 100%;";
        messageContent += "          \t}";
        messageContent += "          \t.carousel-indicators {";
        messageContent += "\t   \t\t\t\tbottom: -10px;";
        messageContent += "          \t}";
        messageContent += "          \t.carousel-indicators li {";
        messageContent += "\t   \t\t\t\tborder: 1px solid rgb(75,75,75);";
        messageContent += "          \t}";
        messageContent += "          \t.carousel-indicators .active {";
        messageContent += "\t   \t\t\t\tbackground-color: rgb(75,75,75);";
        messageContent += "          \t}";
        if (messageCache.size() > 1) {
            messageContent += "          \t.carousel-control .icon-prev, .carousel-control .icon-next, .carousel-control .glyphicon-chevron-left, .carousel-control .glyphicon-chevron-right {";
            messageContent += "                  color: rgb(238,242,245);";
            messageContent += "          \t}";
            messageContent += "          \t.carousel-control.left {";
            messageContent += "\t   \t\t\t\tbackground-image: none;";
            messageContent += "                  width: 5%;";
            messageContent += "          \t}";
            messageContent += "          \t.carousel-control.right {";
            messageContent += "\t   \t\t\t\tbackground-image: none;";
            messageContent += "                  width: 5%;";
            messageContent += "          \t}";
        } else {
            messageContent += "          \t.carousel-control {";
            messageContent += "\t   \t\t\t\tvisibility: hidden;";
            messageContent += "          \t}";
        }
        messageContent += "  \t\t</style>";
        messageContent += "\t</head>";
        messageContent += "\t<body>";
        messageContent += "\t\t<div class=\"container\">";
        messageContent += "\t\t<div id=\"carousel-bulletin-board\" class=\"carousel slide\" data-ride=\"carousel\" data-interval=\""
                + duration + "\">";
        messageContent += "\t\t<!-- Indicators -->";
        messageContent += "\t\t  <ol class=\"carousel-indicators\">";

        // Only non-empty texts get a dot, so lnCtr stays in step with the slide index built below
        // and only the first dot is active; texts A, empty, B give dots 0 and 1 and slides A and
        // B.
        int lnCtr = 0;
        for (String message : messageCache.values()) {
            if (!message.equals("")) {
                if (lnCtr == 0) {
                    messageContent += "<li data-target=\"#carousel-bulletin-board\" data-slide-to=\""
                            + lnCtr + "\" class=\"active\"></li>";
                } else {
                    messageContent += "<li data-target=\"#carousel-bulletin-board\" data-slide-to=\""
                            + lnCtr + "\" class=\"\"></li>";
                }
                lnCtr++;
            }
        }

        messageContent += "\t\t  </ol>";
        messageContent += "\t\t  <!-- Wrapper for slides -->";
        messageContent += "\t\t  <div class=\"carousel-inner\">";

        // The placeholder appears only when the cache is empty; a cache holding only empty texts
        // produces no slides.
        if (messageCache.isEmpty()) {
            messageContent += "<div class=\"item active\">";
            messageContent += "<div class=\"message-container\" style=\"text-align:center;\"><br><font color=black><i>No Messages To Display</i></font></div>";
            messageContent += "</div>";
        } else {
            int msgCtr = 0;
            for (String message : messageCache.values()) {
                if (!message.equals("")) {
                    if (msgCtr == 0) {
                        messageContent += "<div class=\"item active\">";
                    } else {
                        messageContent += "<div class=\"item\">";
                    }
                    // The message text is inserted as raw HTML, so any markup in it is rendered.
                    messageContent += "<div class=\"message-container\">" + message + "</div>";
                    messageContent += "</div>";
                    msgCtr++;
                }
            }
        }

        messageContent += "            </div>";
        messageContent += "\t\t  <!-- Controls -->";
        // These controls are always emitted; with one message or none the CSS chosen above hides
        // them.
        messageContent += "\t\t  <a class=\"left carousel-control\" href=\"#carousel-bulletin-board\" role=\"button\" data-slide=\"prev\">";
        messageContent += "\t\t    <span class=\"glyphicon glyphicon-chevron-left\"></span>";
        messageContent += "\t\t  </a>";
        messageContent += "\t\t  <a class=\"right carousel-control\" href=\"#carousel-bulletin-board\" role=\"button\" data-slide=\"next\">";
        messageContent += "\t\t    <span class=\"glyphicon glyphicon-chevron-right\"></span>";
        messageContent += "\t\t  </a>";
        messageContent += "\t\t</div>";
        messageContent += "\t\t</div>";
        messageContent += "\t</body>";
        messageContent += "</html>";
    }

    /**
     * Full refresh: refetches from the subroutine, rebuilds the page and pushes it to the Browser.
     */
    public void reload() {
        getMessages();
        loadCarousel();
        updateWebContent(messageContent);
    }

    /**
     * Wraps a WebView with an error banner stacked over it, hidden until script injection fails.
     */
    class Browser extends BorderPane {

        //Creating a web view
        WebView bulletinBoard = new WebView();

        //Get the web engine of webview 
        WebEngine webEngine = bulletinBoard.getEngine();

        private String bootstrapJS;
        private String jqueryJS;
        private StackPane notificationIcon;

        public Browser(String content) {
            // start from an empty page and read the JS to inject later (from the webjars)
            webEngine.loadContent("<html><body></body></html>", "text/html; charset=utf8");
            // The \A delimiter makes Scanner return the whole resource as one token, so each
            // script is read in full.
            bootstrapJS = new Scanner(EclipseMainWindowFX.class.getResourceAsStream("/META-INF/resources/webjars/bootstrap/3.3.0/js/bootstrap.min.js"), "UTF-8").useDelimiter("\\A").next();
            jqueryJS = new Scanner(EclipseMainWindowFX.class.getResourceAsStream("/META-INF/resources/webjars/jquery/2.1.3/jquery.min.js"), "UTF-8").useDelimiter("\\A").next();

            // Fires after every successful load, including each setContent, so the scripts are
            // injected again for each new document; each time a new java.util.Timer is created and
            // its thread runs the delayed task.
            webEngine.getLoadWorker().stateProperty().addListener((ChangeListener) (ov, oldState, newState) -> {
                if (newState == Worker.State.SUCCEEDED) {
                    // wait 4 seconds before injecting/executing the JS
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer thread; loadJS moves the actual work onto the FX
                            // thread.
                            loadJS();
                        }
                    }, 4000);
                }
            });

            // Enable JavaScript
            webEngine.setJavaScriptEnabled(true);

            // load content into carousel
            webEngine.loadContent(content);

            // disable the native context menu
            bulletinBoard.setContextMenuEnabled(false);

            // notification icon (hidden by default)
            Rectangle rect = new Rectangle(450, 60);
            rect.setFill(Color.YELLOW);
            rect.setArcHeight(30);
            rect.setArcWidth(30);

            // notification label
            Label errLabel = new Label();
            errLabel.setText("Error loading Bulletin Board");
            errLabel.setStyle("-fx-font-family: sans-serif; -fx-font-size: 16px; -fx-text-fill: red");

            // "try again" button
            Button retryBtn = new Button("Try again!");
            retryBtn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // hide error message, and attempt to reload content
                    notificationIcon.setVisible(false);
                    // Retry reruns only the script injection against the current page; the content
                    // is not reloaded.
                    loadJS();
                }
            });

            // layout all items (label + button)
            HBox optBox = new HBox(5, errLabel, retryBtn);
            optBox.setAlignment(Pos.CENTER);
            // Bound to 20 pixels less than the rectangle width, 430 for the 450-pixel banner, so
            // the label and button stay inside the rounded edges.
            optBox.minWidthProperty().bind(rect.widthProperty().subtract(20));
            optBox.maxWidthProperty().bind(rect.widthProperty().subtract(20));

            notificationIcon = new StackPane();
            notificationIcon.getChildren().addAll(rect, optBox);
            notificationIcon.setVisible(false);

            // tie together webview & notification icon
            StackPane webPane = new StackPane();
            webPane.setAlignment(Pos.CENTER);
            StackPane.setMargin(notificationIcon, new Insets(0, 0, 0, 0));
            webPane.getChildren().addAll(bulletinBoard, notificationIcon);

            // set central pane
            this.setPrefHeight(75);
            this.setSnapToPixel(true);
            this.setCenter(webPane);
        }

        //  loads JS into web view DOM
        protected void loadJS() {
            EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {

                @Override
                protected Void run() {
                    try {
                        // jQuery must run before Bootstrap, whose plugins attach to it; the final
                        // call starts rotation using the data-interval in the markup.
                        webEngine.executeScript(jqueryJS);
                        webEngine.executeScript(bootstrapJS);
                        webEngine.executeScript("$('.carousel').carousel();");
                    } catch (Exception ex) {
                        LOGGER.error(ex);
                        ex.printStackTrace();
                        notificationIcon.setVisible(true);
                    }
                    return null;
                }
            });
        }

        public void setContent(String content) {
            // Replaces the whole document; the load listener then schedules a fresh script
            // injection four seconds after it succeeds.
            webEngine.loadContent(content);
        }
    }

}
