/*
 * Runs a dialog, built in JavaFX and hosted in a Swing pane, that asks another user to grant
 * authorization keys on behalf of the current session user. loadRemoteAuthRequest loads the FXML
 * on the FX thread and returns its controller, whose scene is wrapped in a JFXPanel that
 * initContent later adds to the Swing pane; callers then set the request details and show it with
 * requestRemoteAuthorization. When the frame opens, the user picks a target user whose keys are
 * checked, and that user's schedule, image and online status are loaded off the UI thread. Sending
 * posts an "!AUTH_KEY_REQUEST!" notification behind a cancellable busy dialog. The reply arrives
 * as "!AUTH_KEY_RESPONSE!" and fills response, responseUser and authUser for the caller to read
 * once the dialog closes, while requestingAuth gates both reply handling and closing the window.
 */
package com.obnedor.fx;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseUIDefaults;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.Validation;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.messaging.fx.EclipseConversationHelper;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.queues.RemoteAuthorizationRequestQueue;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;

import java.awt.BorderLayout;
import java.io.IOException;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

public class RemoteAuthRequest extends ContentPane implements BusyDialogCancelListener, MessageListener
{
   @FXML
   private ImageView userImage;
   @FXML
   private Label userStatus;
   @FXML
   private Label labelUserName;
   @FXML
   private Label labelSchedule;
   @FXML
   private Label labelAuthKeys;
   @FXML
   private Label labelDetails;

   @FXML
   private TextArea textDetails;
   @FXML
   private TextArea textReason;

   @FXML
   private Button buttonSend;
   @FXML
   private Button buttonChange;
   @FXML
   private Button buttonCancel;
   
   @FXML
   private TableView<ObservableList<String>> itemsTable;

   private ContentPane parent;
   private Pane fxContent;
   private BusyDialogCancel busyDialog;
   /**
    * Built on the FX thread by setFXContent and added to the Swing layout by initContent, so
    * setFXContent must run before the pane is laid out.
    */
   private JFXPanel fxPanel;
   /**
    * Shown to the local user in textDetails, while remote_auth_prompt is sent as attribute 1 of
    * the request data.
    */
   private String local_auth_prompt;
   private String remote_auth_prompt;

   public RemoteAuthRequest()
   {
      super("Remote Authorization Request");
      // Registration lasts until frameClosed removes the same two types, so an instance that is
      // never opened and closed stays registered with the dispatcher.
      MessageDispatcher.addMessageListener(new String[] { "!AUTH_KEY_RESPONSE!", "USER_STATUS_EVENT" }, this);
   }

   public void setFXContent(ContentPane parent, Pane fxContent)
   {
      this.parent = parent;
      this.fxContent = fxContent;
      EclipseThreadHelper.executeFXUI(new EclipseThreadWorker()
      {
         @Override
         public Void run()
         {
            // Scene and JFXPanel are created inside an FX-thread worker; loadRemoteAuthRequest
            // already calls this from such a worker.
            fxPanel = new JFXPanel();
            Scene scene = new Scene(fxContent);
            scene.getStylesheets().add(EclipseUIDefaults.CSS);
            fxPanel.setScene(scene);
            return null;
         }
      });
   }

   /**
    * Sets the requested authorization details without any ledger information.
    *@param  auth_prompt - text for users of the dialog that will help to describe why the request for authorization is made.
    *@param  keys - list of authorization keys requested.
    *@param  levels - list of user authorization levels required.
    *@param  required_detail - list of authorization statements that must be met.
    */
   public void setRequestedInformation(String auth_prompt, EDynArray keys, EDynArray levels, EDynArray required_detail)
   {
      // Passes a null ledger, gen 0 and an empty ldids list, so the line-item lookup and table
      // setup are skipped.
      setRequestedInformation(auth_prompt, keys, levels, required_detail, null, 0, new EDynArray());
   }

   /**
    * Used to pre-set the request details, so that the user only needs to enter a user and reason.
    * @param auth_prompt - text for users of the dialog that will help to describe why the request for authorization is made.
    * @param keys - list of authorization keys requested.
    * @param levels - list of user authorization levels required.
    * @param required_detail - list of authorization statements that must be met.
    * @param ledger - if populated this is used to look up additional item details to present.
    * @param gen - may be used along with ledger/ldids to look up additional information on an item.
    * @param ldids - may be used along with ledger/gen to look up additional information on an item.
    */
   public void setRequestedInformation(String auth_prompt, EDynArray keys,EDynArray levels, EDynArray required_detail,
      Ledger ledger, int gen, EDynArray ldids)
   {
      // The same prompt is used for the local text and for the text sent to the remote user.
      setRequestedInformation(auth_prompt, keys, levels, required_detail, ledger, gen, ldids, auth_prompt);
   }

   /**
    * Used to pre-set the request details, so that the user only needs to enter a user and reason.
    * @param local_auth_prompt - text for users of the dialog that will help to describe why the request for authorization is made.
    *     This would usually be more detailed than the remote_auth_prompt text.
    * @param keys - list of authorization keys requested.
    * @param levels - list of user authorization levels required.
    * @param required_detail - list of authorization statements that must be met.
    * @param ledger - if populated this is used to look up additional item details to present.
    * @param gen - may be used along with ledger/ldids to look up additional information on an item.
    * @param ldids - may be used along with ledger/gen to look up additional information on an item.
    * @param remote_auth_prompt - describes the authorization details to the user that is responding to the request.
    *     This would usually be a less detailed than the local_auth_prompt.
    */
   public void setRequestedInformation(String local_auth_prompt, EDynArray keys, EDynArray levels, EDynArray required_detail,
       Ledger ledger, int gen, EDynArray ldids, String remote_auth_prompt)
   {
      // Fields are stored on the calling thread before the FX update is queued, because
      // changeRequestedUser and handleSendRequest read keys, levels and requiredDetail from them
      // later.
      this.local_auth_prompt = local_auth_prompt;
      this.remote_auth_prompt = remote_auth_prompt;
      this.keys = keys;
      this.levels = levels;
      this.requiredDetail = required_detail;
      this.ledger = ledger;
      this.gen = gen;
      this.ldids = ldids;
      
      // Keys are joined with ", " using 1-based attribute indexes, so keys A and B give "A, B",
      // and an empty list keeps "Not Found"; keys must not be null because dcount is called on it.
      String key_message = "Not Found";

      if (keys.dcount() > 0)
      {
         key_message = "";

         for (int attb = 1; attb <= keys.dcount(); attb++)
         {
            if (attb > 1)
            {
               key_message += ", ";
            }
            key_message += keys.toString(attb);
         }
      }

      final String fxKeyMessage = key_message;
      
      EclipseThreadHelper.executeFXUI(new EclipseThreadWorker()
      {
         @Override
         public Void run()
         {
            labelAuthKeys.setText(fxKeyMessage);
            textDetails.setText(local_auth_prompt);
            
            if (ledger != null)
            {
               // Attribute 1 of the looked-up description fills labelDetails, and attribute 2
               // raised one level becomes the list of item lines.
               EDynArray eDetails = new EDynArray(OrderEntry.getOrderAndLineDescription(ledger.getID(),gen,ldids));
                labelDetails.setText(eDetails.get(1).toString());

               ObservableList<ObservableList<String>> data = FXCollections.observableArrayList();
               
               EDynArray itemDetails = eDetails.get(2).raise(1);
               
               // When no item lines are returned, the table gets no rows and no column.
               if (!itemDetails.equalsString(""))
               {
                  int ct = itemDetails.dcount();
                  
                  for(int idx=1;idx<=ct;idx++)
                  {
                     String item = Tools.fold(itemDetails.get(idx).toString(), 47);
                     data.add(FXCollections.observableArrayList(item.replace('\u00fd', '\n')));
                  }
                  
                  itemsTable.setVisible(true);
                  itemsTable.setEditable(false);
                  itemsTable.setItems(data);
                  itemsTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
                  
                  String columnTitle = "Line Item Detail";
                  // Example: with 3 items the header reads "Line Item Details (3)"; with 1 item it
                  // stays "Line Item Detail".
                  if (ct > 1)
                  {
                     columnTitle = "Line Item Details (" + ct + ")";
                  }

                  TableColumn<ObservableList<String>, String> column = new TableColumn<>(columnTitle);
                  // Each row holds a single string; show it as the column's value.
                  column.setCellValueFactory(cellData ->
                     new ReadOnlyObjectWrapper<String>(cellData.getValue().get(0)));
                  itemsTable.getColumns().add(column);
               }
            }
            return null;
         }
      });
   }

   public void requestRemoteAuthorization(ContentPane parent)
   {
      // Shows this pane as a dialog over parent; frameOpened then starts the user prompt.
      EclipseWindowController.showDialog(parent, this, true, true);
   }

   /** Allows the user to enter the user to send the request to. */
   private void changeRequestedUser()
   {
      // Loops until the entered user holds every requested key, or until a blank entry ends the
      // prompt.
      String newUser = "";
      boolean needAuth = true;
      EDynArray ans;
      String previousUser = this.requestUser;

      while (needAuth)
      {
         ans = EclipseOptionPane.showInputDialog("request_user", this, "Enter user to send authorization request to",
            new Validation("S:VERF.USER.ID", "MCU"), "", getTitle(), 35, true, false);
         newUser = ans.toString(1, 1);

         // A blank entry restores the previous target; on the first open there is none, so the
         // window closes with no user chosen and no refresh is done.
         if (newUser.isEmpty())
         {
            this.requestUser = previousUser;
            if (this.requestUser.isEmpty())
            {
               closeWindow(false);
            }

            return;
         }

         this.requestUser = newUser;
         
         String message;
         // needAuth is cleared before the checks, and any failing key sets it again; a user
         // lacking 2 of 3 keys sees two errors and is then prompted again.
         needAuth = false;

         for (int attb = 1; attb <= keys.dcount(); attb++)
         {
            // Each key is checked together with the full requiredDetail and levels lists.
            if (!Authorization.checkKeyForUser(this.requestUser, keys.toString(attb), requiredDetail, levels))
            {
               message = "\"" + this.requestUser + "\" is not authorized to perform the requested action.";
               EclipseOptionPane.showErrorMessage("user_not_auth", this, message, "Not Authorized");
               
               needAuth = true;
            }
         }
      }

      // Here newUser is the user who passed every key check, so this repeats the value set inside
      // the loop before the display is refreshed.
      this.requestUser = newUser;
      refreshUser();
   }

   private void refreshUser()
   {
      // The schedule and image lookups run off the UI thread, and only the label and image updates
      // are sent back to the FX thread; value 1 of attribute 1 is the display name and value 2 is
      // the schedule.
      EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker()
      {
         @Override
         public Void run()
         {
            EDynArray userData = EclipseConversationHelper.getUserSchedule(new EDynArray(requestUser));
            final Image image = UserInformation.getUserImageFx(requestUser, 75, 75);
            final String userName = userData.toString(1,1);
            final String schedule = userData.toString(1,2);

            EclipseThreadHelper.executeFXUI(new EclipseThreadWorker()
            {
               @Override
               public Void run()
               {
                  userImage.setImage(image);
                  labelUserName.setText(userName);
                  labelSchedule.setText(schedule);
                  return null;
               }
            });

            return null;
         }
      });

      // The status check starts right away and does not wait for the schedule lookup.
      refreshUserStatus();
   }
   
   private void refreshUserStatus()
   {
      // Run on the FX thread with getResult waiting for it, so Send is already disabled before the
      // online check begins, and a stale Online state can't be used for a new user.
      EclipseThreadResultsWorker<Void> worker = new EclipseThreadResultsWorker<Void>()
      {
         @Override
         public Void run()
         {
            // Disable the send button until the user's online status is known.
            buttonSend.setDisable(true);
            return null;
         }
      };
      
      EclipseThreadHelper.executeFXUI(worker);
      worker.getResult();

      EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker()
      {
         @Override
         public Void run()
         {
            boolean logged_on = EclipseSession.isUserOnline(requestUser, true);

            EclipseThreadHelper.executeFXUI(new EclipseThreadWorker()
            {
               @Override
               public Void run()
               {
                  if (logged_on)
                  {
                     // statusStyle keeps the base style from the FXML and appends the colour; in
                     // the Offline branch Send stays disabled.
                     userStatus.setStyle(statusStyle + "-fx-font-weight:bold; -fx-text-fill:green;");
                     userStatus.setText("Online");

                     // Allow the send button if the user is logged on.
                     buttonSend.setDisable(false);
                  }
                  else
                  {
                     userStatus.setStyle(statusStyle + "-fx-text-fill:red;");
                     userStatus.setText("Offline");
                  }

                  return null;
               }
            });

            return null;
         }
      });
   }

   /**
    * Controls are disabled on the FX thread, but requestingAuth changes right away on the calling
    * thread, and that flag is what handleRequestResults and windowCloseAllowed read.
    */
   private void setAuthRequested(boolean requested)
   {
      EclipseThreadHelper.executeFXUI(new EclipseThreadWorker()
      {
         @Override
         public Void run()
         {
            buttonSend.setDisable(requested);
            buttonChange.setDisable(requested);
            buttonCancel.setDisable(requested);

            textReason.setDisable(requested);
            return null;
         }
      });

      requestingAuth = requested;
   }

   private void handleRequestResults(MessageEvent evt)
   {
      // Responses that arrive while no request is outstanding, such as after the busy dialog was
      // canceled, are dropped.
      if (!requestingAuth)
      {
         return;
      }

      EDynArray response_data = evt.getMessageData();

      // Response data: attribute 1 is the result code, attribute 2 the user who responded and
      // attribute 3 an optional reason.
      this.response = response_data.toInt(1);
      this.responseUser = response_data.toString(2);

      String reason = response_data.toString(3);
      String message = "";
      boolean request_ack = false;

      // Code 0 grants and sets authUser to the responder, and code 1 denies and clears authUser;
      // both set request_ack so the window closes. Any other code is reported as ignored and
      // leaves the window open, so the user can change the target or send again.
      switch (this.response)
      {
         case 0:
            this.authUser = this.responseUser;
            message = "The request was granted.";
            request_ack = true;
            break;

         case 1:
            this.authUser = "";
            message = "The request was denied.";
            if (!reason.isEmpty())
               message += "\nReason: " + reason;
            request_ack = true;
            break;

         default:
            message = "The request was ignored.";
            if (!reason.isEmpty())
               message += "\nReason: " + reason;
            break;
      }

      // Log the request and its outcome.
      RemoteAuthorizationRequestQueue.logRemoteRequest(EclipseSession.getUserID(), this.requestUser,
         this.keys, this.levels, this.response);

      // The result message is shown before the busy dialog is hidden.
      EclipseOptionPane.showConfirmDialog("request_result", this, message, "Request Result", EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);

      // Make sure the dialog is no longer up.
      if (busyDialog != null)
      {
         // Re-enables the controls and clears requestingAuth, which windowCloseAllowed reports,
         // before the window may close below.
         setAuthRequested(false);
         busyDialog.hideDialog();
         busyDialog = null;
      }

      if (request_ack)
      {
         closeWindow(false);
      }
   }

   public int getResponse()
   {
      // Starts at 2, the code that is reported as ignored, so it stays 2 when no reply was ever
      // handled.
      return this.response;
   }

   public String getResponseUser()
   {
      return this.responseUser;
   }

   public String getAuthorizedUser()
   {
      // Non-empty only after a code 0 reply; a denial clears it.
      return this.authUser;
   }

   public boolean wasCanceled()
   {
      // Set only by the Cancel button, so a window closed after a reply, or after a blank first
      // user entry, reports false.
      return this.canceled;
   }

   @Override
   public void initContent()
   {
      setLayout(new BorderLayout());
      // fxPanel must already exist, which loadRemoteAuthRequest ensures through setFXContent.
      add(fxPanel, BorderLayout.CENTER);
   }

   @Override
   public void busyDialogCanceled()
   {
      // Tells the target user to drop the pending request, and clears requestingAuth so any later
      // reply is ignored.
      MessageDispatcher.sendClientNotification(this.requestUser, "!AUTH_KEY_CANCEL!", "");
      setAuthRequested(false);
   }

   @Override
   public void messageReceived(MessageEvent evt)
   {
      String messageType = evt.getType();

      if (messageType.equals("!AUTH_KEY_RESPONSE!"))
      {
         handleRequestResults(evt);
      }
      else if (messageType.equals("USER_STATUS_EVENT"))
      {
         // Status events for any user other than the current target are ignored, which also covers
         // the empty target before one is chosen.
         String userID = evt.getMessageData().toString();

         if (userID == null || !userID.equals(this.requestUser))
         {
            return;
         }

         refreshUserStatus();
      }
   }

   @Override
   public ContentPane getMessageReceiverContentPane()
   {
      return null;
   }

   @Override
   public void frameOpened(EclipseFrameEvent evt)
   {
      // Opening the frame goes straight to choosing the target user.
      changeRequestedUser();
   }

   @Override
   public void frameClosed(EclipseFrameEvent evt)
   {
      // Unregisters exactly the types registered in the constructor.
      MessageDispatcher.removeMessageListener(new String[] { "!AUTH_KEY_RESPONSE!", "USER_STATUS_EVENT" }, this);
   }

   @Override
   public boolean windowCloseAllowed()
   {
      // The window cannot be closed while a request is waiting for a reply.
      return !this.requestingAuth;
   }

   @FXML
   protected void initialize()
   {
      // Saves the style from the FXML as the base that every status colour is appended to.
      statusStyle = userStatus.getStyle();

      userStatus.setStyle(statusStyle + "-fx-text-fill:blue;");
      userStatus.setText("Pending...");
      labelUserName.setText("Select User...");
      labelSchedule.setText("");
      labelDetails.setText("No Additional Details");
   }
   
   @FXML
   protected void handleSendRequest()
   {
      // The busy dialog is set up through an FX worker, while the request data is gathered and
      // sent on the calling thread.
      EclipseThreadHelper.executeFXUI(new EclipseThreadWorker()
      {
         @Override
         public Void run()
         {
            setAuthRequested(true);

            busyDialog = new BusyDialogCancel(fxContent, RemoteAuthRequest.this);
            busyDialog.showDialog("Waiting For Remote Authorization...");
            
            return null;
         }
      });

      // Gather up info.
      EDynArray data = new EDynArray();

      // Attribute 1 is the remote prompt, 2 the typed reason, 3 the requesting session user, and 4
      // and 5 the keys and levels, each passed through lowerString(1) so the whole list fits in
      // one attribute.
      data.set(1, this.remote_auth_prompt);
      data.set(2, this.textReason.getText());

      data.set(3, EclipseSession.getUserID());
      data.set(4, keys.lowerString(1));
      data.set(5, levels.lowerString(1));
      
      // Attribute 6 is sent only with a ledger, holding its ID, gen and ldids as values 1 to 3,
      // with an empty array when ldids is null.
      if (ledger != null)
      {
         data.set(6, 1, ledger.getID());
         data.set(6, 2, gen);
         data.set(6, 3, ldids == null ? new EDynArray() : ldids.lower(2));
      }
      
      // The reply comes back as "!AUTH_KEY_RESPONSE!" through messageReceived.
      MessageDispatcher.sendClientNotification(requestUser, "!AUTH_KEY_REQUEST!", data);
   }
   
   @FXML
   protected void handleChangeUser()
   {
      changeRequestedUser();
   }

   @FXML
   protected void handleCancelRequest()
   {
      // Set before closing so the caller can tell an explicit cancel apart from a denial or an
      // ignored request.
      this.canceled = true;
      closeWindow(false);
   }

   /**
    * The FX worker returns either the controller or the exception it caught as an Object; an
    * IOException is thrown again as is, and any other result becomes a generic Exception.
    */
   public static RemoteAuthRequest loadRemoteAuthRequest(final ContentPane parent) throws Exception
   {
      EclipseThreadResultsWorker<Object> worker = new EclipseThreadResultsWorker<Object>()
      {
         @Override
         public Object run()
         {
            final FXMLLoader loader = new FXMLLoader();
            // FXMLLoader uses this class's loader to resolve the FXML resource's classes and its
            // controller.
            loader.setClassLoader(RemoteAuthRequest.class.getClassLoader());
            loader.setLocation(RemoteAuthRequest.class.getResource("RemoteAuthRequest.fxml"));

            BorderPane rootPane;

            try
            {
               rootPane = loader.load();
            }
            catch (IOException e)
            {
               return e;
            }

            try
            {
               // The controller is the instance the FXML created, so it is the dialog that is
               // returned, and setFXContent wraps the loaded root pane in its JFXPanel.
               final RemoteAuthRequest controller = loader.getController();
               controller.setFXContent(parent, rootPane);
               return controller;
            }
            catch (Exception ex)
            {
               return ex;
            }
         }
      };

      EclipseThreadHelper.executeFXUI(worker);

      // Wait for results.
      Object result = worker.getResult();

      if (result instanceof IOException)
      {
         throw (IOException) result;
      }
      else if (result instanceof RemoteAuthRequest)
      {
         return (RemoteAuthRequest) result;
      }
      else
      {
         throw new Exception("Unable to load Remote Authorization Request!");
      }
   }
    
   // Request information...
   private EDynArray keys = new EDynArray();
   private EDynArray levels = new EDynArray();
   private EDynArray requiredDetail = new EDynArray();
   private Ledger ledger;
   /**
    * Sent only together with a ledger, as value 2 of attribute 6.
    */
   private int gen = 0;
   private EDynArray ldids = new EDynArray();

   // Requested user.
   private String requestUser = "";

   // Authorized user.
   private String authUser = "";

   // Style(s).
   private String statusStyle;

   /**
    * True from Send until a handled reply or a cancel, and it blocks closing the window during
    * that time.
    */
   private boolean requestingAuth = false;
   private boolean canceled = false;

   // Results...
   private int response = 2;
   /**
    * Set by every handled reply, including ignored and denied ones, unlike authUser.
    */
   private String responseUser = "";
   

}
