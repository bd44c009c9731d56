package com.obnedor.fx;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseUIDefaults;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.BulletinBoardMessage;
import com.obnedor.inputs.fx.AutoCompleteComboBox;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.TimeZone;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.effect.DropShadow;
import javafx.scene.input.InputEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.web.HTMLEditor;
import javafx.util.Callback;

/**
 * A UI which enables a user to edit the contents of a Bulletin Board Message to be broadcast
 */
public class BulletinBoardMaintenanceEdit extends ContentPane implements ActionListener, EventHandler<KeyEvent>
{
	/**
	 * The pane included in the fxml file
	 */
	@FXML private AnchorPane pane;

	/**
	 * The date condition area
	 */
	@FXML private DatePicker startDate;
	@FXML private DatePicker endDate;
	
	/**
	 * The time condition area
	 */
	@FXML private GridPane timeGrid;
	@FXML private TextField startTime;
	@FXML private TextField endTime;

	/**
	 * The message group condition area
	 */
	@FXML private GridPane msgGroupGrid;

	/**
	 * The message editor field
	 */
	@FXML private HTMLEditor messageEditor;
	
	/**
	 * The save message button
	 */
	@FXML private Button saveMessageButton;
	/**
	 * The label which displays the most recently clicked invalid field
	 */
	@FXML private Label invalidFieldLabel;
	
	/**
	 * The scene object tied to the AnchorPane object in the FXML file
	 */
	private Scene scene;
	
	/**
	 * Autocomplete combo box for messsage group field
	 */
	private AutoCompleteComboBox messageGroup;
	
	/**
	 * List of valid flags for the message group field
	 */
	private EDynArray validMessageGroups;
	
	/**
	 * Boolean flags to indicate if the message specified is a new message or not or if the message has been saved
	 */
	private boolean newMessage = false;
	private boolean messageSaved = false;
	
	/**
	 * The menus shown on this screen
	 */
	private EMenu[] menus;
	
	/**
	 * Logger for this screen
	 */
	private static final Logger LOGGER = Logger.getLogger(BulletinBoardMaintenance.class);
	
	/**
	 * ObservableList object which gets set with the allowed valid message groups in a bulletin board
	 */
	private final ObservableList<String> validGroups = FXCollections.observableArrayList();
	
	/**
	 * Bulletin board message object which is being edited/saved/added
	 */
	private BulletinBoardMessage bbMessage;
	
	/**
	 * String representing the css class which provides style for error fields on the screen
	 */
	private static final String INVALID_CLASS_CSS = "bulletinBoardInvalidField";
	
	/**
	 * Constructor with a message. Used when the user is going to edit an existing
	 * bulletin board message, or with null for a new message
	 * @param bbMessage Bulletin Board Message object to be edited
	 */
	public BulletinBoardMaintenanceEdit(BulletinBoardMessage bbMessage)
	{
		this.bbMessage = bbMessage;
		//If the bulletin board message is null, we have a new message
		if(bbMessage == null)
		{
			newMessage = true;
		}
	}
	
	/**
	 * Method which sets up FX content on the content pane
	 */
	public void initContent()
	{
	    // Implicit exit is turned off so the FX runtime keeps running after this panel's window
	    // closes and later FX screens can still open.
	    Platform.setImplicitExit(false);
	    final JFXPanel fxPanel = new JFXPanel();
	    setLayout(new BorderLayout());
	    fxPanel.setPreferredSize(new Dimension(650, 400));
        add(fxPanel, BorderLayout.CENTER);
        setTitle("Bulletin Board Maintenance");
        setBackground(java.awt.Color.WHITE);
        // The FX scene has to be built on the FX thread. Packing afterwards goes back to the Swing
        // thread, once the scene has set its size.
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
            
            @Override
            public Void run() {
                initFX(fxPanel);
                EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker() {

					@Override
					protected Void run() {
						pack();
						getDialogParent().pack();
						return null;
					}
					
				});
                return null;
            }

        });

 
	}
	
	/**
	 * Method which initializes all the FX content on the FX panel passed in
	 * @param fxPanel JFXPanel where all FX content is added
	 */
    protected void initFX(final JFXPanel fxPanel) 
    {
        try 
        {
            FXMLLoader loader = new FXMLLoader();
            loader.setClassLoader(getClass().getClassLoader());
            loader.setLocation(getClass().getResource(getFXMLFile()));
            // This object is set as the controller, so loading injects the @FXML fields and then
            // calls initialize() on it.
            loader.setController(this);
            loader.setRoot(pane);
            Pane pane = (AnchorPane)loader.load();
            scene = new Scene(pane);
     		scene.getStylesheets().add(EclipseUIDefaults.CSS);
            fxPanel.setScene(scene);
        } 
        catch (Exception e) 
        {
        	// A load failure is only logged, so the panel stays empty and the @FXML fields stay
        	// null. That is why later methods check those fields for null.
        	LOGGER.error("Error encountered loading BulletinBoardMaintenanceEdit.fxml", e);
        }
    }
	
    /**
	 * Method which creates the menu which exists on this screen
	 */
	private void createMenus()
	{
		menus = new EMenu[1];
		menus[0] = new EMenu("File",'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Save Message", 'S',java.awt.event.KeyEvent.VK_S, this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);
	}
	
	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}
	
	/**
	 * Overridden method from ContentPane object which is called to build external menus for
	 * Session Editor.
	 */
	public Component[] getExternalMenus()
	{
		// The menus are built on first request and reused after that.
		if(menus == null)
		{
			createMenus();
		}
		return menus;
	}
	
	/**
	 * Helper method which translates 12 hour time format string into LocalTime 24 hour time. Set as a helper
	 * method so that the actual ui can display the simple AM/PM time format to the user
	 * @param time String representation of 12 hour format time
	 * @return LocalTime 24 hour format time
	 */
	private LocalTime fixTime12To24(String time)
	{
		String tempTm = time;
		String meridiem = "";
		int plusHr = 0;
		int hour = 0;
		int min = 0;
		if (time != null)
		{
			if (Tools.findString("PM", time)) {
				// The part before the "P" is kept, so "3:15 PM" becomes "3:15 " and the trim below
				// removes the space.
				tempTm = Tools.field(time, "P", 1);
				meridiem = "PM";
				plusHr = 12;
			}
			else if (Tools.findString("AM", time)) {
				tempTm = Tools.field(time, "A", 1);
				meridiem = "AM";
			}
			tempTm = tempTm.trim();

			hour = Tools.uniInt(Tools.field(tempTm, ":", 1));
			// 12AM becomes hour 0 and 12PM becomes 0 plus 12, i.e. 12; any other PM hour gets 12
			// added, so "3:15PM" gives 15:15.
			if (!meridiem.isEmpty() && hour == 12) hour = 0;
			hour = hour + plusHr;
			min = Tools.uniInt(Tools.field(tempTm, ":", 2));
		}
		// Without a PM or AM marker the hour is taken as written, so "14:30" gives 14:30. A null
		// time gives midnight, and an hour above 23 or a minute above 59 makes LocalTime.of throw.
		return LocalTime.of(hour,min);
	}
	
	/**
	 * Method which saves a message through the BB.MESSAGE.SAVE subroutine on a background thread. When the
	 * save succeeds the updated message is stored, the message is flagged as saved and the window is closed
	 * @param bbMessage BulletinBoardMessage object which is being modified from the on screen edits or created by
	 * the user
	 */
	private void saveMessage(BulletinBoardMessage bbMessage)
	{
		//Disable the button until the thread to save is complete
		saveMessageButton.setDisable(true);
		
		// A new message is sent with a blank id. bbMessage is not read in that case, so it may be
		// null.
		String msgId = "";
		if(!newMessage)
		{
			msgId = bbMessage.getId();
		}
		final String messageId = msgId;
		final String message = messageEditor.getHtmlText();
		final LocalDate startDte = startDate.getValue();
		final LocalDate endDte = endDate.getValue();
		final LocalTime startTme = fixTime12To24(validateTime(startTime.getText()).get(2).toString());
		final LocalTime endTme = fixTime12To24(validateTime(endTime.getText()).get(2).toString());
		final String msgGroup = messageGroup.getSelectionModel().getSelectedItem();
		final String fromUser = EclipseSession.getUserID();
		EclipseThreadResultsWorker<Boolean> saveThread = new EclipseThreadResultsWorker<Boolean>()
		{
			@Override
			public Boolean run() 
			{
				try
				{
					EclipseSubroutine sub = new EclipseSubroutine("BB.MESSAGE.SAVE", 9); 
					sub.setCloseOnError(false);
					sub.setArg(0, messageId); //This will be blank if this is a new message
					sub.setArg(1, message);
					sub.setArg(2, startDte); //LocalDate
					sub.setArg(3, endDte); //LocalDate
					sub.setArg(4, startTme); //LocalTime
					sub.setArg(5, endTme); //LocalTime
					sub.setArg(6, msgGroup);
					sub.setArg(7, fromUser);
					sub.call();
					// Arg 8 is the error text from the subroutine. An empty string means the save
					// worked.
					String errMsg = sub.getArg(8);
					if(!errMsg.equals(""))
					{
						EclipseOptionPane.showErrorMessage("saveError", BulletinBoardMaintenanceEdit.this, errMsg);
						return false;
					}
				}
				catch(Exception ex)
				{
					LOGGER.error("Error encountered during call to BB.MESSAGE.SAVE!", ex);
					return false;
				}
				return true;
			}
		};
		EclipseThreadHelper.executeWithoutUI(saveThread);
		// The result is read straight after executeWithoutUI returns, so this relies on that call
		// finishing the worker before it returns.
		Boolean saveOk = saveThread.getResult();
		if(!saveOk)
		{
			saveMessageButton.setDisable(false);
			return;
		}else
		{
			// The stored copy is built from the values captured before the save, not from anything
			// the subroutine returned. For a new message the id stays blank.
			BulletinBoardMessage newBBMessage = new BulletinBoardMessage(message, startDte, endDte, startTme, endTme, msgGroup, fromUser);
			newBBMessage.setId(messageId);
			setUpdatedMessage(newBBMessage);
			setMessageSaved(true);
			closeWindow();
		}
	}
	
	/**
	 * Method which stores the valid EDynArray list of message groups, later converted to the ObservableList
	 * used by the auto complete combo box
	 * @param messageGroups EDynArray that contains valid flag values to be associated with a message
	 */
	public void setValidMessageGroups(EDynArray messageGroups)
	{
		validMessageGroups = messageGroups;
	}
	
	/**
	 * Helper method which converts an EDynArray object to ObservableList object that can be used by a standard
	 * AutoCompleteComboBox JFX control
	 */
	private void loadValidMessageGroups()
	{
		// A null or empty group list leaves validGroups empty, so no group can be selected.
		if(validMessageGroups == null || validMessageGroups.equals(""))
		{
			return;
		}
		// EDynArray positions start at 1, so the loop runs from 1 to dcount.
		for(int i = 1; i <= validMessageGroups.dcount(); i++)
		{
			validGroups.add(validMessageGroups.toString(i));
		}
	}
	
	/**
	 * Method used to determine if key events were fired from the time fields in the form
	 */
	public void handle(KeyEvent event)
	{
		// This is registered as a key-pressed filter on the time fields. Enter reformats a valid
		// time, and an invalid entry is selected so it can be retyped.
		if((event.getCode() == KeyCode.ENTER) && (event.getSource() instanceof TextField))
        {
            TextField field = (TextField)event.getSource();
            if(field.equals(startTime) || field.equals(endTime))
            {
            	EDynArray value = validateTime(field.getText());
	            if(!value.get(1).toString().isEmpty())
	            {
	            	field.setText(value.get(2).toString());
	                clearErrorMessage(field);
	            }
	            else
	            {
	                field.selectAll();
	            }
            }
        }
	}
	/**
	 * Helper method which converts the incoming string to a time. If valid the display value will
	 * be in time such as "9:03AM"
	 * @param word String which contains a local time. Can be pure number or string
	 * @return EDynArray 1=internal time value (empty if invalid), 2=display value
	 */
	public EDynArray validateTime(String word) {
		EDynArray result = new EDynArray();
		String timeDisp = word;
		try
		{
			// The "h:mma" pattern gives the display form such as "9:03AM". fixTime12To24 reads
			// this form back when saving.
			SimpleDateFormat time_format = new SimpleDateFormat("h:mma");
			time_format.setTimeZone(TimeZone.getTimeZone("GMT"));
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.CONV.TIME", 3);
			subr.setArg(0, word);
			subr.call();
			EDynArray vals = new EDynArray(subr.getArg(1));
			int eclTimeId = Tools.uniInt(vals.get(1));
			// The converted value is read as a count of seconds and formatted in GMT, so the
			// display shows the time of day with no local offset. For example, 32580 seconds
			// displays as "9:03AM".
			timeDisp = time_format.format(new Date(1000*eclTimeId));				
			vals.set(2, timeDisp);
			result.setValue(vals);
		}
		catch(SessionException e)
		{
			LOGGER.error("Failed to complete call to subroutine JAVA.CONV.TIME.", e);
		}
		
		// If the subroutine call throws, the result is an empty EDynArray, so field 1 is empty and
		// callers treat the input as invalid.
		return result;
	}

	/**
	 * Method which determines if the incoming string is a valid date or not
	 * @param word String representing a date value
	 * @return boolean representing if the string is a valid day or not
	 */
	public boolean validateDate(String word)
	{
		boolean result = true;
		try {
		    // The check uses the editor's text, not the picker value, so a typed value that
		    // doesn't match M/d/yyyy fails even when a value was chosen earlier.
		    LocalDate.parse(word, DateTimeFormatter.ofPattern("M/d/yyyy"));
		} 
		catch (DateTimeParseException ex) 
		{
			result = false;
		}
		
		return result;
	}
	/**
	 * Adds the listeners needed by the on screen components
	 */
	private void configureComponents()
	{
		//Listener for the date pickers for a commit
		startDate.valueProperty().addListener(new PickDateChangeListener(startDate));
		startDate.focusedProperty().addListener(new FocusListener(startDate));
		endDate.valueProperty().addListener(new PickDateChangeListener(endDate));
		endDate.focusedProperty().addListener(new FocusListener(endDate));
		//Listeners for the start and end time fields
		startTime.addEventFilter(KeyEvent.KEY_PRESSED, this);
		startTime.focusedProperty().addListener(new FocusListener(startTime));
		endTime.addEventFilter(KeyEvent.KEY_PRESSED, this);
		endTime.focusedProperty().addListener(new FocusListener(endTime));
		//Listener for the combo box for a commit
		messageGroup.valueProperty().addListener(new ComboBoxListener(messageGroup));
		//Listener for editor content changes
		messageEditor.addEventHandler(InputEvent.ANY, new HTMLEditorHandler());
		//Listener for focus changes on the editor
		messageEditor.focusedProperty().addListener(new FocusListener(messageEditor));
	}
	
	/**
	 * Method which set the on screen components to values stored in the incoming BulletinBoardMessage
	 * @param bbMessage BulletinBoardMessage to be used to set data elements on screen
	 */
	private void updateMessageDetails(BulletinBoardMessage bbMessage)
	{
		if(bbMessage != null)
		{
			if(messageEditor != null)
			{
				messageEditor.setHtmlText(bbMessage.getMessage());
			}
			if(startDate != null)
			{
				startDate.setValue(bbMessage.getStartDate());	
			}
			if(endDate != null)
			{
				endDate.setValue(bbMessage.getEndDate());	
			}
			if(messageGroup != null)
			{
				messageGroup.getSelectionModel().select(bbMessage.getMessageGroup());
			}
			if(startTime != null)
			{
				// The saved LocalTime prints as 24-hour text, for example "15:15". validateTime
				// turns it into the display form, and an unconvertible value is left as that raw
				// text.
				startTime.setText(bbMessage.getStartTime().toString());
			    EDynArray value = validateTime(startTime.getText());
	            if(!value.get(1).toString().isEmpty())
	            {
	            	startTime.setText(value.get(2).toString());
	            }
			}
			if(endTime != null)
			{
				endTime.setText(bbMessage.getEndTime().toString());
			    EDynArray value = validateTime(endTime.getText());
	            if(!value.get(1).toString().isEmpty())
	            {
	            	endTime.setText(value.get(2).toString());
	            }
			}
		}
	}

	/**
	 * Method which determines if the input fields are valid or not, flagging the first invalid field
	 */
	@FXML
	private boolean validInputFields()
	{
		//Check start date
		if(startDate == null || startDate.getValue() == null || !validateDate(startDate.getEditor().getText()))
		{
			if(startDate != null)
			{
				setErrorMessage(startDate, "Select a message start date");
				startDate.requestFocus();
			}
			return false;
		}
		//Check end date
		if(endDate == null || endDate.getValue() == null || !validateDate(endDate.getEditor().getText()))
		{
			if(endDate != null)
			{
				setErrorMessage(endDate, "Select a message end date");
				endDate.requestFocus();
			}
			return false;
		}
		//Check the start time
		if(startTime == null || validateTime(startTime.getText()).get(1).equalsString(""))
		{
			if(startTime != null)
			{
				setErrorMessage(startTime, "Type a valid start time");
				startTime.requestFocus();
			}
			return false;
		}
		//Check the end time
		if(endTime == null || validateTime(endTime.getText()).get(1).equalsString(""))
		{
			if(endTime != null)
			{
				setErrorMessage(endTime, "Type a valid end time");
				endTime.requestFocus();
			}
			return false;
		}
		// The selection must be non-null and also accepted by the combo box itself. Free text
		// typed into the box does not count.
		if(messageGroup == null || messageGroup.getSelectionModel().getSelectedItem() == null || !messageGroup.isValidSelection())
		{
			if(messageGroup != null)
			{
				setErrorMessage(messageGroup, "Select a valid message group");
				messageGroup.requestFocus();
			}
			return false;
		}
		// Checking for text after the markup is stripped means an editor that holds only empty
		// tags or non-breaking spaces counts as empty.
		if(messageEditor == null || getMessageNoHtml(messageEditor.getHtmlText()).equals(""))
		{
			if(messageEditor != null)
			{
				setErrorMessage(messageEditor, "Message content is required");
			}
			return false;
		}
		// Both dates are known to be non-null here because the first two checks already returned
		// on null.
		if(endDate.getValue().isBefore(startDate.getValue()))
		{
			Toolkit.getDefaultToolkit().beep();
			String errMsg = "End Date cannot be before Start Date!";
			EclipseOptionPane.showErrorMessage("dateError", BulletinBoardMaintenanceEdit.this, errMsg);
			endDate.requestFocus();
			return false;
		}
		else
		{
			return true;
		}
	}
	

	/**
	 * Method which clears the error on a specified on screen field
	 * @param control Control to clear whose error status message needs to be cleared
	 */
	@FXML
	private void clearErrorMessage(final Control control)
	{
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() 
		{
			public Void run() 
			{
				// removeAll takes out every copy of the class. setErrorMessage adds it again on
				// each failure, so one field can hold it more than once.
				control.getStyleClass().removeAll(INVALID_CLASS_CSS);
				invalidFieldLabel.setText("");
				invalidFieldLabel.setVisible(false);
				return null;
			}
		});
		
	}
	
	/**
	 * Method which sets an error on a specified on screen field
	 * @param control Control to set whose error status message needs to be set
	 */
	@FXML
	private void setErrorMessage(final Control control, final String message)
	{	
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() 
		{
			public Void run() 
			{
				Toolkit.getDefaultToolkit().beep();
				control.getStyleClass().add(INVALID_CLASS_CSS);
				invalidFieldLabel.setText(message);
				invalidFieldLabel.setVisible(true);
				return null;
			}
		});
		
	}
	
	/**
	 * Method which sets the initial display on the screen
	 */
	@FXML
	protected void initialize() 
	{
		//Set the initial view for the message editor to be blank
		messageEditor.setHtmlText("");
		messageEditor.setPrefWidth(400);
		messageEditor.setPrefHeight(300);
		//Program logic to highlight invalid dates/days based upon the location in the calendar
		//Start date used to prevent dates before todays date
		Callback<DatePicker, DateCell> startDayCellFactory = (final DatePicker dp) -> {
			return new DateCell() {
				@Override
				public void updateItem(LocalDate item, boolean empty) {
					super.updateItem(item, empty);
					// This assumes every cell passed in has a date. Dates before today are shown
					// pink and can't be picked.
					if (item.isBefore(LocalDate.now())) {
						setStyle("-fx-background-color: #ffc0cb;");
						setDisable(true); // <-- Also disable these dates
					}
				}
			};
		};
		//End date used to prevent dates before todays date and the end date cannot be before the start date
		Callback<DatePicker, DateCell> endDayCellFactory = (final DatePicker dp) -> {
			return new DateCell() {
				@Override
				public void updateItem(LocalDate item, boolean empty) {
					super.updateItem(item, empty);
					if (item.isBefore(LocalDate.now())
							|| (startDate.getValue() != null && item.isBefore(startDate.getValue()))) {
						setStyle("-fx-background-color: #ffc0cb;");
						setDisable(true); // <-- Also disable these dates
					}
				}
			};
		};
		startDate.setDayCellFactory(startDayCellFactory);
		endDate.setDayCellFactory(endDayCellFactory);
		// The groups must be loaded before the combo box is created, because the box is built from
		// validGroups. setValidMessageGroups has to be called before the FXML is loaded.
		loadValidMessageGroups();
		messageGroup = new AutoCompleteComboBox(validGroups);
		msgGroupGrid.add(messageGroup, 1, 0);
		//Set up the drop shadow to add prominence to the error location label
		DropShadow ds = new DropShadow();
        ds.setOffsetY(4.5);
        ds.setColor(javafx.scene.paint.Color.color(0.4f, 0.4f, 0.4f));
        invalidFieldLabel.setFont(Font.font(null, FontWeight.BOLD, 12));
        invalidFieldLabel.setEffect(ds);  
        invalidFieldLabel.setTextFill(javafx.scene.paint.Color.RED);        
        //Add listeners and style the fields
        configureComponents();
        //Set components to values from a bulletin board message object
        updateMessageDetails(bbMessage);
	}
	
	/**
	 * Overridden method from ActionListener interface which is used to capture events from the menu
	 * options that exist on the screen
	 */
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd.equals("Save Message"))
		{
			handleSaveMessage();
		}
		else if (cmd.equals("Exit"))
		{
			closeWindow(true);
		}
	}
	
	/**
	 * Method used to determine if a bbMessage was changed. If so the user is
	 * asked if they would like to save the changes.
	 * 
	 * @return ok to close
	 */
	public boolean handleSaveMessage()
	{
		boolean closeOk = true;
		// With nothing changed, closing is allowed without validating or asking.
		if(!this.changed())
		{
			return closeOk;
		}
		if(this.validInputFields())
		{
			String msg = "Changes have been made. Do you want to save the changes?";
			int ret = EclipseOptionPane.showYesNoCancelDialog("saveChanges", BulletinBoardMaintenanceEdit.this, msg);
			//6 is the yes answer, 0 the cancel answer of the dialog
			if(ret == EclipseOptionPane.YES_OPTION)
			{
				saveMessage(bbMessage);
			} 
			else if(ret == EclipseOptionPane.CANCEL_OPTION) 
			{
				closeOk = false;
			}
		}
		else
		{
			// Invalid input blocks the close, and the first bad field has already been flagged.
			closeOk = false;
		}
		return closeOk;
	}

	/**
	 * Method used to store a brand new message or an updated existing message
	 * @param newBBMessage BulletinBoardMessage object to set
	 */
	public void setUpdatedMessage(BulletinBoardMessage newBBMessage)
	{
		bbMessage = newBBMessage;
	}
	
	/**
	 * Method used to get the edited message
	 * @return BulletinBoardMessage object which is either newly created or updated from existing
	 */
	public BulletinBoardMessage getUpdatedMessage()
	{
		return bbMessage;
	}
	
	/**
	 * Method used to flag whether a message was saved
	 * @param saved Boolean representing if a message was saved or not
	 */
	public void setMessageSaved(boolean saved)
	{
		messageSaved = saved;
		//If it was a new message it is now saved, so it is no longer treated as new
		newMessage = false;
	}
	
	/**
	 * Method used to see if a message was saved
	 * 
	 * @return Boolean representing if a message was saved or not
	 */
	public boolean wasMessageSaved()
	{
		return messageSaved;
	}
	
	@Override
	public boolean windowCloseAllowed()
	{
		return handleSaveMessage();
	}
	
	/**
	 * Method which determines if the on screen values differ from the message being edited
	 * @return true if anything was changed
	 */
	public boolean changed()
	{
		// Until the FXML fields and the combo box exist, the screen reports no change, so closing
		// is allowed before the UI is built.
		boolean instanced = true;
		instanced &= (messageEditor != null);
		instanced &= (startDate != null);
		instanced &= (endDate != null);
		instanced &= (messageGroup != null);
		if(!instanced) return false;
		String message = messageEditor.getHtmlText();
		LocalDate startDte = startDate.getValue();
		LocalDate endDte = endDate.getValue();
		String msgGroup = messageGroup.getSelectionModel().getSelectedItem();
		
		//Check to see if this is a new message
		if(newMessage)
		{
			//Check to see if all initial input fields are still in their defaulted values
			if(getMessageNoHtml(message).equals("") && startDte == null && endDte == null && msgGroup == null)
			{
				return false;
			}
			return true;
		}
		//At this point it is not a new message, so let's see if any values have changed
		boolean changed = false;
		// Message text is compared as raw HTML, so a change in markup alone counts as a change.
		changed |= !(bbMessage.getMessage().equals(message));
		changed |= !(bbMessage.getStartDate().equals(startDte));
		changed |= !(bbMessage.getEndDate().equals(endDte));
		// The stored time and the field's text are both run through the same display conversion
		// before they are compared, so a time typed as "5:00pm" matches a saved 17:00.
		changed |= !(validateTime(bbMessage.getStartTime().toString()).get(2).equalsString(validateTime(startTime.getText()).get(2).toString()));
		changed |= !(validateTime(bbMessage.getEndTime().toString()).get(2).equalsString(validateTime(endTime.getText()).get(2).toString()));
		changed |= !(bbMessage.getMessageGroup().equals(msgGroup));
		return changed;
	}
	
    /**
     * Method which returns the name of the FXML file for this screen
     * @return String filename of the fxml file
     */
	public String getFXMLFile() {
		return "BulletinBoardMaintenanceEdit.fxml"; 
	}
	
	/**
	 * Helper method which strips out any html language from the message specified
	 * @param message String which is the message that the user has typed
	 * @return String String representing the incoming message without any html-based syntax
	 */
	public String getMessageNoHtml(String message)
	{
        String textMessage = "";
        if (!(message.equals("")))
        {
	        //Remove HTML tags
	        textMessage = message.toString().replaceAll("\\<.*?>","");
	        //Remove HTML non-breaking space entities
	        textMessage = textMessage.replace("&nbsp;", "");
        }
        return textMessage;

	}
	
	
	private class ComboBoxListener implements ChangeListener<java.lang.String> {
	
		Object source;
		
		ComboBoxListener(Object src) {
			source = src;
		}
		
		@Override
		public void changed(ObservableValue<? extends java.lang.String> observable,
				String oldValue, String newValue) {
			AutoCompleteComboBox field = (AutoCompleteComboBox)source;
			// The first test compares references, so any two distinct string objects count as a
			// change even when their text matches.
			if((oldValue != newValue) || (oldValue != null && newValue != null && !oldValue.toString().equals(newValue.toString())))
	        {
	            // The new value is clear only if it appears in the raw group list. Otherwise focus
	            // is pulled back to the box.
	            if (newValue != null && validMessageGroups.locate(newValue, 1) > 0)
	                clearErrorMessage(field);
	            else
	                field.requestFocus();
	        }
	        
		}
		
	}
	
	private class PickDateChangeListener implements ChangeListener<LocalDate> {
		
		Object source;
		
		PickDateChangeListener(Object src) {
			source = src;
		}

		@Override
		public void changed(ObservableValue<? extends LocalDate> observable,
				LocalDate oldValue, LocalDate newValue) {
			DatePicker field = (DatePicker)source;
			if((oldValue != newValue) || (oldValue != null && newValue != null && !oldValue.toString().equals(newValue.toString())))
	        {
	            if (newValue != null)
	                clearErrorMessage(field);
	            else
	                field.requestFocus();
	        }
			
		}
		
	}
	
	private class HTMLEditorHandler implements EventHandler<InputEvent> {

		@Override
		public void handle(InputEvent event) {
			HTMLEditor source = (HTMLEditor)event.getSource();
			if(!getMessageNoHtml(source.getHtmlText()).equals(""))
			{
				clearErrorMessage(source);
			}
		}
		
	}
	
	
	private class FocusListener implements ChangeListener<Boolean> {
	
		Object source;
		
		FocusListener(Object src) {
			source = src;
		}
		
		@Override
		public void changed(ObservableValue<? extends Boolean> observable,
				Boolean oldValue, Boolean newValue) {
			if(source instanceof DatePicker) {
				DatePicker field = (DatePicker)source;
				// A true old value means the field just lost focus, so it is validated when you
				// leave it. An invalid date pulls focus back.
				if(oldValue)
				{
					if(validateDate(field.getEditor().getText()))
		                clearErrorMessage(field);
		            else
		                field.requestFocus();
				}
			}
			else if(source instanceof TextField) {
				TextField field = (TextField)source;
				if(field.equals(startTime) || field.equals(endTime)) {
					if(oldValue)
		            {
			            EDynArray value = validateTime(field.getText());
			            if(!value.get(1).toString().isEmpty())
			            {
			                field.setText(value.get(2).toString());
			                clearErrorMessage(field);
			            }
			            else
			            {
			                field.requestFocus();
			            }
		            }
		            else
		            {
		                // On gaining focus the whole time text is selected so it can be typed
		                // over.
		                field.selectAll();
		            }
				}
			}
			else if(source instanceof HTMLEditor) {
				HTMLEditor field = (HTMLEditor)source;
				if(oldValue)
				{
					if(!getMessageNoHtml(field.getHtmlText()).equals(""))
					{
						clearErrorMessage(field);
					}
				}
			}
			
		}
		
	}
}
