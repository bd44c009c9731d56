package com.obnedor.fx;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPaneUI;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.messaging.fx.EclipseConversationHelper;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

/**
 * Dialog that answers a remote user's authorization request; the answer is sent back as a client
 * notification and the window cannot be closed without one.
 */
public class RemoteAuthResponse extends ContentPaneFX implements MessageListener
{
	@FXML private ImageView userImage;
	@FXML private Label userStatus;
	@FXML private Label labelUserName;
	@FXML private Label labelSchedule;
	@FXML private Label labelRequest;
	@FXML private Label labelAuthKeys;
	@FXML private Label labelReason;
	@FXML private Label labelDetails;
	@FXML private TextArea textResponse;
	@FXML private Button buttonAuthorize;
	@FXML private Button buttonDeny;
	@FXML private Button buttonIgnore;
	@FXML private Button buttonViewOrder;
	@FXML private TableView<ObservableList<String>> itemsTable;
	private Stage stage;
	private String statusStyle;
	private String user;
	
	// Order Entry view...
	private String oid="";
	private int gen=0;
	private EDynArray ldids = new EDynArray();
	
	// Response codes...
	public static final int AUTHORIZE = 0;
	public static final int DENY = 1;
	public static final int IGNORE_REQUEST = 2;
	
	public RemoteAuthResponse()
	{
		super("Remote Authorization Request");
	}
	
	//==========================================
	
	public void setAuthRequest(String user, String reason, String auth_message, EDynArray keys, EDynArray orderInfo)
	{
		// The stage must already be registered before this is called, otherwise this line throws.
		stage.setTitle("Remote Authorization Request from " + user);
		
		// Add a message listener in case the remote user cancels the request...
		MessageDispatcher.addMessageListener("!AUTH_KEY_CANCEL!", this);
		
		// Stored before refreshUser runs, since the background workers read this field to look up
		// the schedule, image and online status.
		this.user = user;
		
		// Check for order information to give a view option...
		if (orderInfo != null && orderInfo.dcount() > 0)
		{
			// Save Order Entry information for later...
			oid = orderInfo.toString(1);
			gen = orderInfo.toInt(2);
			// Field 3 is raised one level so each line id becomes its own attribute;
			// handleViewOrder later passes only the first one.
			ldids = orderInfo.get(3).raise(1);
			
			boolean has_order = (oid != null && !oid.isEmpty());
			buttonViewOrder.setDisable(!has_order);
		}
		else
		{
			// No order...
			buttonViewOrder.setDisable(true);
		}
		
		// Prepare auth key string for display...
		String key_message = "";
		// Keys are joined in order with ", ", so keys A, B, C display as "A, B, C"; an empty keys
		// array leaves an empty string.
		for (int attb=1; attb<=keys.dcount(); attb++)
		{
			if (attb > 1)
				key_message += ", ";
			
			key_message += keys.toString(attb);
		}
		
		// Check for line item details...
		if (oid != null && !oid.isEmpty())
		{
			// This lookup runs on the calling thread, before any worker is started.
			EDynArray eDetails = new EDynArray(OrderEntry.getOrderAndLineDescription(oid, gen, ldids));
			
			// Show order details...
			labelDetails.setText(eDetails.get(1).toString());
			
			ObservableList<ObservableList<String>> data = FXCollections.observableArrayList();
			EDynArray itemDetails = eDetails.get(2).raise(1);
			
			// An empty detail list leaves the table hidden and adds no column.
			if(!itemDetails.equalsString(""))
			{
				// Show line item details table...
				int ct = itemDetails.dcount();
				for (int idx=1; idx<=ct; idx++)
				{
					// Each item is folded to 47 characters and the char 253 separators become
					// newlines, so one table cell can show several lines.
					String item = Tools.fold(itemDetails.get(idx).toString(),47);
					data.add(FXCollections.observableArrayList(
							item.replace(EDynArray.VM,'\n')));
				}
				
				itemsTable.setVisible(true);
				itemsTable.setEditable(false);
				itemsTable.setItems(data);
				itemsTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

				String columnTitle = "Line Item Detail"; 
				// The count appears in the title only when there is more than one item, so 3 items
				// give "Line Item Details (3)".
				if (ct > 1)
					columnTitle = "Line Item Details (" + ct + ")"; 
						
				TableColumn<ObservableList<String>, String> column = 
						new TableColumn<ObservableList<String>, String>(columnTitle);
				column.setCellValueFactory(param -> new ReadOnlyObjectWrapper<>(param.getValue().get(0)));
				// A column is added on every call, so calling this method twice on the same
				// instance would show duplicate columns.
				itemsTable.getColumns().add(column);				
			}
		}
		else
			labelDetails.setText("No Additional Details");
		
		// Throws if reason is null; only an empty string is replaced.
		if (reason.isEmpty())
			reason = "None provided.";

		// Final copies are needed because the anonymous worker can only capture effectively final
		// locals, and reason is reassigned above.
		final String fx_message = auth_message;
		final String fx_key_message = key_message;
		final String fx_reason = reason;
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() 
		{
			@Override
			public Void run()
			{
				labelRequest.setText(fx_message);
				labelAuthKeys.setText(fx_key_message);
				labelReason.setText(fx_reason);
				
				return null;
			}
		});
		
		// Display user information...
		refreshUser();
	}
	
	/**
	 * Focus starts on Ignore so an accidental Enter ignores the request rather than authorizing or
	 * denying it.
	 */
	public void requestAuthorization()
	{
		// Set the ignore button as the default...
		buttonIgnore.requestFocus();
		
		// Make sure we're in front of other windows...
		stage.setAlwaysOnTop(true);
		
		// Open the window and wait...
		stage.showAndWait();
	}
	
	//==========================================

	private void refreshUser()
	{
		// Get the user image and schedule off the UI thread...
		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() 
		{
			@Override
			public Void run()
			{
				// Get the user's current schedule...
				EDynArray userData = EclipseConversationHelper.getUserSchedule(new EDynArray(user));
				
				// Get the user's image...
				final Image image = UserInformation.getUserImageFx(user, 75, 75);
				// Field 1 holds the name in value 1 and the schedule in value 2.
				final String userName = userData.toString(1,1);
				final String schedule = userData.toString(1,2);
				
				EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() 
				{
					@Override
					public Void run()
					{
						// Display user information...
						userImage.setImage(image);
						labelUserName.setText(userName);
						labelSchedule.setText(schedule);
						
						return null;
					}
				});
				
				return null;
			}
		});
			
		// Refresh the user's online status...
		refreshUserStatus();
	}

	/**
	 * Sets the online or offline label once a background session check finishes.
	 */
	private void refreshUserStatus()
	{
		// Empty worker used to sync with the UI thread...
		final EclipseThreadResultsWorker<Void> worker = new EclipseThreadResultsWorker<Void>()
		{
			@Override
			public Void run()
			{
				return null;
			}			
		};
		
		// Run on the UI thread and wait for it to complete...
		EclipseThreadHelper.executeFXUI(worker);
		// Blocks until the empty worker has run on the UI thread, so any UI work queued before it
		// has finished before the status check starts.
		worker.getResult();
		
		// Now perform the actual status check off the UI thread...
		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() 
		{
			@Override
			public Void run()
			{
				final boolean logged_on = EclipseSession.isUserOnline(user, true);
				
				EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() 
				{
					@Override
					public Void run()
					{
						// Now set the actual user status...
						if (logged_on)
						{
							// ONLINE...
							userStatus.setStyle(statusStyle + "-fx-font-weight:bold; -fx-text-fill:green;");
							userStatus.setText("Online");
						}
						else
						{
							// OFFLINE...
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
	 * The response has three fields in this order: result code, responding user id, response text.
	 */
	private void sendResult(String result)
	{
		// Set up response...
		EDynArray response = new EDynArray();
		response.set(1, result);
		response.set(2, EclipseSession.getUserID());
		response.set(3, textResponse.getText());

		// Send response message...
		MessageDispatcher.sendClientNotification(user, "!AUTH_KEY_RESPONSE!", response);
		
		// The cancel listener is removed before closing, so a cancel that arrives later does not
		// open a second dialog for a window already answered.
		removeMessageListener();
		
		closeWindow(false);
	}
	
	// Remote message listener...
	
	private void removeMessageListener()
	{
		// Remove the remote user cancel listener...
		MessageDispatcher.removeMessageListener("!AUTH_KEY_CANCEL!", this);
	}
	
	//==========================================
	
	@Override
	public void registerStage(Stage stage)
	{
		this.stage = stage;
	}

	@Override
	public Stage getStage()
	{
		return stage;
	}

	@Override
	public String getFXMLFile()
	{
		return "RemoteAuthResponse.fxml";
	}

	@Override
	public void initContent()
	{
		// Do nothing...
	}

	//==========================================
	// EVENT LISTENERS
	//==========================================
	
	@Override
	public void messageReceived(MessageEvent evt)
	{
		// Remote user has canceled the request...
		EclipseOptionPaneUI.showConfirmDialog("request_canceled", this, 
				"The remote user canceled the request.", "Remote Request Canceled");
		
		removeMessageListener();
			
		closeWindow(false);
	}
	
	@Override
	public ContentPane getMessageReceiverContentPane()
	{
		// A null content pane is returned deliberately; the cancel message is handled in
		// messageReceived.
		return null;
	}
	
	@Override
	public boolean windowCloseAllowed()
	{
		// The user can't just leave without selecting a response...
		EclipseOptionPaneUI.showConfirmDialog("no_close", this, 
				"You must choose a response to the request!", "Remote Request");
		
		// Always refuses, so the window only closes through sendResult or a remote cancel, both of
		// which call closeWindow directly.
		return false;
	}
	
	
	//==========================================
	// FXML event handlers...
	//==========================================
	
	@FXML
	protected void initialize()
	{
		// Make sure the pending color will actually show...
		statusStyle = userStatus.getStyle();
		// The original style is kept in statusStyle so later status styles append to it rather
		// than replace it.
		userStatus.setStyle(statusStyle + "-fx-text-fill:blue;");
		userStatus.setText("Pending...");
		
		// Reset user labels...
		labelUserName.setText("Select User...");
		labelSchedule.setText("");
	}

	@FXML
	protected void handleAuthorize()
	{
		sendResult(String.valueOf(AUTHORIZE));
	}

	@FXML
	protected void handleDeny()
	{
		sendResult(String.valueOf(DENY));
	}


	@FXML
	protected void handleIgnore()
	{
		sendResult(String.valueOf(IGNORE_REQUEST));
	}

	@FXML
	protected void handleViewOrder()
	{
		// Open the associated order...
		if (oid == null || oid.isEmpty())
			return;
		
		// The first character of the order id is passed as the order entry mode.
		String mode = oid.substring(0,1);
		OrderEntry oe = new OrderEntry(mode, oid, true, gen, true, "", false, "", ldids.toString(1));
		EclipseWindowController.createWindow(null, oe);
	}
}
