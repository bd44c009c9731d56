/*
 * Hosts one conversation's JavaFX message window inside a Swing content pane that reports itself
 * as a detached window. The constructor looks up the conversation and builds the title from its
 * user count. initContent adds a JFXPanel, binds Alt+S, Alt+C and Alt+D to the window's send,
 * close and clear handlers, and builds the FXML screen on the FX thread. The ID, enter-to-send,
 * front and focus calls are passed straight to that window, so they need initContent's FX work to
 * have finished. Closing the frame removes this pane from the message manager's listeners.
 */
package com.obnedor.messaging.fx;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.fx.EclipseGenericFXMLController;
import com.obnedor.messaging.fx.datamodel.ConversationInfo;
import com.obnedor.messaging.fx.datamodel.SearchCriteria;
import com.obnedor.messaging.fx.datamodel.UserInfo;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.security.InvalidParameterException;

import javafx.embed.swing.JFXPanel;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.StageStyle;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

public class SingleMessageWindowDialog extends ContentPane implements EclipseMessageRefreshListener {
  private static final Logger LOGGER = Logger.getLogger(SingleMessageWindowDialog.class);

  private String conversationID;
  private ConversationInfo conversation;
  private UserInfo[]       userList;
  /**
   * Assigned on the JavaFX thread inside initContent and read from Swing actions and listener
   * calls; volatile makes that assignment visible across the threads.
   */
  private volatile SingleMessageWindow messageWindow;

  // *** CONSTRUCTOR ***
  public SingleMessageWindowDialog(String conversationID) {
    this.conversationID = conversationID;
    conversation = ConversationInfo.getConversationInfo(conversationID);
    userList = conversation.getUserList();
    // With more than one user the title shows the count, e.g. three users give "Eclipse Group
    // Message with 3 Users"; otherwise the first user's ID is used, which needs at least one user
    // in the list.
    if (userList.length > 1) {
      setTitle("Eclipse Group Message with " + userList.length + " Users");
    }
    else {
      setTitle("Eclipse Message with " + userList[0].getUserId());
    }
  }

  // --------------------------------------------------------//
  // - Create the content for this frame and set its layout. -//
  // --------------------------------------------------------//
  @Override
  public void initContent() {
    // - Establish the layout for this frame. -//

    setLayout(new BorderLayout());

    // The panel is added now but gets its scene later, once the FX thread has built the message
    // window.
    JFXPanel fxPanel = new JFXPanel();
    this.add(fxPanel, BorderLayout.CENTER);
    
    // Each action forwards to messageWindow, so it needs the FX build below to have assigned it
    // first.
    EAction sendAction = new EAction(this) {
      @Override
      public void runAction(ActionEvent e) {
        SingleMessageWindowDialog.this.messageWindow.handleSend();
      }
    };

    EAction closeAction = new EAction(this) {
      @Override
      public void runAction(ActionEvent e) {
        SingleMessageWindowDialog.this.messageWindow.handleClose();
      }
    };

    EAction clearAction = new EAction(this) {
      @Override
      public void runAction(ActionEvent e) {
        SingleMessageWindowDialog.this.messageWindow.handleClear();
      }
    };
    
    final ActionMap amap = getActionMap();
    // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets the Alt shortcuts fire while focus is anywhere
    // inside this pane, not only on the pane itself.
    final InputMap imap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    KeyStroke sendStroke = KeyStroke.getKeyStroke('S', InputEvent.ALT_MASK);
    amap.put("Send", sendAction);
    imap.put(sendStroke, "Send");
    KeyStroke closeStroke = KeyStroke.getKeyStroke('C', InputEvent.ALT_MASK);
    amap.put("Close", closeAction);
    imap.put(closeStroke, "Close");
    // Alt+D is registered under the name "Delete Conversation" but runs the window's clear
    // handler.
    KeyStroke clearStroke = KeyStroke.getKeyStroke('D', InputEvent.ALT_MASK);
    amap.put("Delete Conversation", clearAction);
    imap.put(clearStroke, "Delete Conversation");
    
    // The FXML screen and its scene must be created on the JavaFX application thread, so this work
    // is handed to the FX helper instead of running on the Swing thread.
    EclipseThreadHelper.executeFXUI(new EclipseThreadWorker<Void>() {
      @Override
      public Void run() {
        EclipseGenericFXMLController<SingleMessageWindow> controller = new EclipseGenericFXMLController<SingleMessageWindow>();
        try {
          messageWindow = controller.createFXMLScreen(SingleMessageWindow.class, null, StageStyle.TRANSPARENT, Modality.NONE);
          messageWindow.init(SingleMessageWindowDialog.this, null, conversationID, false);
          // The node with id messageNode is looked up only to read its minimum width.
          BorderPane rootPane = (BorderPane)messageWindow.getStage().getScene().lookup("#messageNode");
          
          // The stage's scene becomes the embedded panel's scene, so the FX content is drawn
          // inside this Swing pane.
          fxPanel.setScene(messageWindow.getStage().getScene());

          // Minimum width is the FX node's minimum plus 10 pixels, e.g. 400 becomes 410; a minimum
          // height of 0 leaves the height unconstrained.
          SingleMessageWindowDialog.this.setMinimumSize(new Dimension((int)rootPane.getMinWidth()+10, 0));
        }
        catch (InvalidParameterException | IOException ex) {
          LOGGER.error("Unable to general Eclipse Single Message Window!", ex);
        }
        
        return null;
      }
    });
  }
  
  /* (non-Javadoc)
   * @see com.obnedor.messaging.fx.EclipseMessageRefreshListener#searchCriteriaUpdated(com.obnedor.messaging.fx.datamodel.SearchCriteria)
   */
  @Override
  public void searchCriteriaUpdated(SearchCriteria criteria) {
    // Stub: Method not used in dialog.
  }   

  @Override
  public boolean isDetachedWindow() {
    return true;
  }

  @Override
  public String getConversationID() {
    return messageWindow.getConversationID();
  }

  /* (non-Javadoc)
   * @see com.obnedor.messaging.fx.EclipseMessageRefreshListener#setPressEnterToSend(boolean)
   */
  @Override
  public void setPressEnterToSend(boolean value) {
    messageWindow.setPressEnterToSend(value);
  }

  @Override
  public void toFront() {
    messageWindow.toFront();
  }

  @Override
  public void requestFocus() {
    messageWindow.requestFocus();
  }

  /**
   * Removes this pane from the message manager's listeners when the frame closes.
   */
  @Override
  public void frameClosed(EclipseFrameEvent evt) {
    EclipseMessageManager.getInstance().removeMessageListener(this);
  }

}
