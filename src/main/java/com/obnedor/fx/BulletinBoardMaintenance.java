/*
 * Hosts a JavaFX scene, loaded from FXML with this object as its controller, inside a Swing
 * ContentPane, to list, view and delete bulletin board messages and to open an edit dialog for new
 * or changed ones. initContent adds a JFXPanel and loads the FXML on the FX thread, and loading
 * calls initialize. initialize sets up the table, then fills the group list and the message rows
 * through named subroutines. Message rows are parsed into BulletinBoardMessage objects in
 * tableData, which backs the table, and selecting a row copies its fields into the detail
 * controls. File menu commands arrive through actionPerformed, keyed by each item's label.
 */
package com.obnedor.fx;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.BulletinBoardMessage;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.OpenWindowNotifier;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.web.HTMLEditor;
import javafx.util.Callback;

public class BulletinBoardMaintenance extends ContentPane implements ActionListener {

	@FXML
	private AnchorPane pane;
	@FXML
	private DatePicker startDate;
	@FXML
	private DatePicker endDate;
	@FXML
	private TextField startTime;
	@FXML
	private TextField endTime;
	@FXML
	private GridPane timeGrid;
	@FXML
	private ComboBox<String> messageGroup;
	@FXML
	private HTMLEditor messageEditor;
	@FXML
	private TableView<BulletinBoardMessage> messageTable;
	@FXML
	private Button saveMessageButton;
	@FXML
	private Label invalidFieldLabel;
	@FXML
	private TableColumn<BulletinBoardMessage, String> messageColumn;
	@FXML
	private TableColumn<BulletinBoardMessage, LocalDate> startDateColumn;
	@FXML
	private TableColumn<BulletinBoardMessage, LocalDate> endDateColumn;
	@FXML
	private TableColumn<BulletinBoardMessage, String> fromUserColumn;

	private Scene scene;
	/**
	 * Groups as returned by the group subroutine; they are handed to each edit dialog opened from
	 * actionPerformed.
	 */
	private EDynArray validMessageGroups;
	/**
	 * While true, deleteMessage returns at once; the shown code only ever sets it to false.
	 */
	private boolean newMessage = false;
	/**
	 * Written by getSelectedMessage on every single-row selection and used after an edit to
	 * reselect the same row.
	 */
	private int selectedIndex = 0;

	private EMenu[] menus;
	
	private static final Logger LOGGER = Logger.getLogger(BulletinBoardMaintenance.class);
	/**
	 * Backing list of the table; getMessages clears and refills it on the FX thread.
	 */
	private final ObservableList<BulletinBoardMessage> tableData = FXCollections.observableArrayList();
	/**
	 * Becomes the combo box's item list in initialize, so items added later through
	 * messageGroup.getItems() land in this list.
	 */
	private final ObservableList<String> validGroups = FXCollections.observableArrayList();

	/**
	 * Black, fully opaque text for the editor, date pickers and combo box.
	 */
	private static final String TEXT_STYLE = "-fx-text-fill: black; -fx-opacity: 1.0";

	@Override
	public void initContent() {
		// Keeps the JavaFX runtime alive after its last window closes, so the FX thread is still
		// there when another pane of this kind is opened in the same session.
		Platform.setImplicitExit(false);

		final JFXPanel fxPanel = new JFXPanel();
		this.setLayout(new BorderLayout());
		fxPanel.setPreferredSize(new Dimension(700, 500));
		this.add(fxPanel);
		this.setTitle("Bulletin Board Maintenance");
		this.setBackground(Color.WHITE);

		// The FXML must load on the FX thread; the Swing pack calls are queued after loading so
		// sizes are taken from the finished scene.
		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {

			@Override
			public Void run() {

				initFX(fxPanel);
				EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker() {

					@Override
					protected Void run() {
						BulletinBoardMaintenance.this.pack();
						getDialogParent().pack();
						return null;
					}

				});
				return null;

			}

		});

	}

	protected void initFX(JFXPanel fxPanel) {
		try {

			FXMLLoader loader = new FXMLLoader();
			loader.setClassLoader(this.getClass().getClassLoader());
			loader.setLocation(this.getClass().getResource(this.getFXMLFile()));
			loader.setController(this);
			loader.setRoot(pane);
			Pane parent = (AnchorPane) loader.load();
			scene = new Scene(parent);
			fxPanel.setScene(scene);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Built lazily by the first call to getExternalMenus. Each item's label is the command string
	 * that actionPerformed compares against.
	 */
	private void createMenus() {

		this.menus = new EMenu[1];

		this.menus[0] = new EMenu("File", 'F');
		this.menus[0].setParentPane(this);
		this.menus[0].addItem("New Message", KeyEvent.VK_N, KeyEvent.VK_N, this);
		this.menus[0].addItem("Edit Message", KeyEvent.VK_E, KeyEvent.VK_E, this);
		this.menus[0].addItem("Delete Message", KeyEvent.VK_D, KeyEvent.VK_D, this);
	    this.menus[0].addSeparator();
		this.menus[0].addExitItem(this);

	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		if (this.menus == null)
			this.createMenus();
		return this.menus;
	}

	/**
	 * Calls the get subroutine with two arguments: argument 0 returns the data and argument 1 an
	 * error text. A non-empty error text shows a dialog and returns without touching the table. If
	 * the call throws, the error is logged and the empty array still reaches the FX step, so the
	 * table ends up cleared.
	 */
	private void getMessages() {

		EDynArray mdata = new EDynArray();

		try
		{
			EclipseSubroutine sub = new EclipseSubroutine("BB.MAINT.MESSAGE.GET", 2);
			sub.setCloseOnError(false);
			sub.call();

			String errMsg = sub.getArg(1);
			if (!(errMsg.equals(""))) {

				EclipseOptionPane.showErrorMessage("messageGetError", BulletinBoardMaintenance.this, errMsg);
				return;
			}

			mdata.setValue(sub.getArg(0));

		} catch (Exception ex) {
			ex.printStackTrace();
			BulletinBoardMaintenance.LOGGER.error("Error encountered during call to BB.MESSAGE.GET!", ex);
		}

		EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {

			@Override
			public Void run() {

				tableData.clear();
				// Each attribute i is one message, and values 1 to 8 are the text, start date, end
				// date, start time, end time, group, sender and id. Rows whose text is empty are
				// skipped.
				int msg_cnt = mdata.dcount();
				for (int i = 1; i <= msg_cnt; i++) {

					String msg = mdata.toString(i, 1);
					if (!(msg.equals(""))) {

						String message = mdata.toString(i, 1);

						String tmpStrDt = mdata.toString(i, 2);
						String tmpEndDt = mdata.toString(i, 3);
						// Dates must match MM/dd/yyyy, that is a two-digit month and day and a
						// four-digit year; an empty value leaves the date null.
						DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM/dd/yyyy");
						LocalDate strDt = null;
						if (!(tmpStrDt.equals(""))) {
							strDt = LocalDate.parse(tmpStrDt, formatter);
						}
						LocalDate endDt = null;
						if (!(tmpEndDt.equals(""))) {
							endDt = LocalDate.parse(tmpEndDt, formatter);
						}

						String tmpStrTime = mdata.toString(i, 4);
						LocalTime strTme = null;
						if (!(tmpStrTime.equals(""))) {
							// Times are split on the colon, so "14:30" gives the hour from "14"
							// and the minute from "30", which becomes a LocalTime of 14:30.
							int stHour = Tools.uniInt(Tools.field(tmpStrTime, ":", 1));
							int stMin = Tools.uniInt(Tools.field(tmpStrTime, ":", 2));
							strTme = LocalTime.of(stHour, stMin);
						}
						String tmpEndTime = mdata.toString(i, 5);
						LocalTime endTme = null;
						if (!(tmpEndTime.equals(""))) {
							int edHour = Tools.uniInt(Tools.field(tmpEndTime, ":", 1));
							int edMin = Tools.uniInt(Tools.field(tmpEndTime, ":", 2));
							endTme = LocalTime.of(edHour, edMin);
						}

						String msgGrp = mdata.toString(i, 6);

						String fromUser = mdata.toString(i, 7);
						
						String messageId = mdata.toString(i, 8);

						BulletinBoardMessage newMessage = new BulletinBoardMessage(message, strDt, endDt, strTme,
								endTme, msgGrp, fromUser);
						
						// The id does not go through the constructor; deleteMessage later sends it
						// to the delete subroutine.
						newMessage.setId(messageId);

						tableData.add(newMessage);

					}
				}

				return null;
			}

		});

	}

	/**
	 * Runs on the FX thread and uses the current selection, which is null unless exactly one row
	 * is selected. The message id goes in argument 0. A non-empty error text in argument 1 shows a
	 * dialog and keeps the row; otherwise the row is removed from tableData.
	 */
	private void deleteMessage() {

		if (this.newMessage) {
			return;
		} else {

			EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {

				@Override
				public Void run() {
					final BulletinBoardMessage selectedMessage = getSelectedMessage();

					if (selectedMessage == null)
						return null;

					final String messageId = selectedMessage.getId();

					try {

						EclipseSubroutine sub = new EclipseSubroutine("BB.MESSAGE.DELETE", 2);

						sub.setCloseOnError(false);
						sub.setArg(0, messageId);

						sub.call();

						String errMsg = sub.getArg(1);
						if (!(errMsg.equals(""))) {

							EclipseOptionPane.showErrorMessage("messageDeleteError", BulletinBoardMaintenance.this, errMsg);
							return null;
						}

					} catch (Exception ex) {
						ex.printStackTrace();
						BulletinBoardMaintenance.LOGGER.error("Error encountered during call to BB.MESSAGE.DELETE!", ex);
					}

					tableData.remove(selectedMessage);
					return null;
				}

			});
			this.newMessage = false;
		}
	}

	/**
	 * Clears the combo items, then adds values 1 to dcount of the subroutine's result in order. If
	 * the call throws, the error is logged and the array stays as newly created.
	 */
	private void loadValidMessageGroups() {

		this.validMessageGroups = new EDynArray();
		messageGroup.getItems().clear();

		try {

			EclipseSubroutine sub = new EclipseSubroutine("BB.MAINT.GET.MSG.GROUPS", 1);

			sub.setCloseOnError(false);
			sub.call();

			this.validMessageGroups.setValue(sub.getArg(0));

		} catch (Exception ex) {
			ex.printStackTrace();
			BulletinBoardMaintenance.LOGGER.error("Error encountered during call to SEL.MESSAGE.IDS!", ex);
		}

		if (validMessageGroups.equals(""))
			return;

		// Populate list
		for (int i = 1; i <= this.validMessageGroups.dcount(); i++) {
			BulletinBoardMaintenance.this.messageGroup.getItems().add(this.validMessageGroups.toString(i));

		}

	}

	public EDynArray getValidMessageGroups() {
		return this.validMessageGroups;
	}

	/**
	 * The message column shows text with the HTML removed. The date and sender columns read bean
	 * properties by name, so these names must match getters on BulletinBoardMessage. Dates are
	 * drawn by DateFormatRenderer, and each change of selection refreshes the detail fields.
	 */
	private void configureTable() {
		this.messageTable.setPrefWidth(650);
		this.messageColumn.setCellValueFactory(
				new Callback<TableColumn.CellDataFeatures<BulletinBoardMessage, String>, ObservableValue<String>>() {
					@Override
					public ObservableValue<String> call(TableColumn.CellDataFeatures<BulletinBoardMessage, String> data) {
						return new ReadOnlyStringWrapper(data.getValue().getMessageNoHtml());
					}
				});
		this.startDateColumn.setCellValueFactory(new PropertyValueFactory<BulletinBoardMessage, LocalDate>("startDate"));
		this.endDateColumn.setCellValueFactory(new PropertyValueFactory<BulletinBoardMessage, LocalDate>("endDate"));
		this.fromUserColumn.setCellValueFactory(new PropertyValueFactory<BulletinBoardMessage, String>("fromUser"));
		this.startDateColumn.setCellFactory(new DateFormatRenderer());
		this.endDateColumn.setCellFactory(new DateFormatRenderer());

		this.messageTable.setEditable(false);
		this.messageTable.setItems(tableData);
		this.messageTable.getSelectionModel().selectedItemProperty()
				.addListener((observableValue, oldValue, newValue) -> {
					updateMessageDetails();
				});

	}

	/**
	 * Fills the detail controls from the selected message and shows times in 12-hour form, so
	 * 14:30 appears as "2:30 PM". When no single row is selected, nothing is cleared and the
	 * previous values stay on screen.
	 */
	private void updateMessageDetails() {
		final BulletinBoardMessage selectedMessage = getSelectedMessage();
		if (selectedMessage != null) {
			this.messageEditor.setHtmlText(selectedMessage.getMessage().toString());
			this.startDate.setValue(selectedMessage.getStartDate());
			this.endDate.setValue(selectedMessage.getEndDate());
			this.messageGroup.getSelectionModel().select(selectedMessage.getMessageGroup().toString());
			
			if(selectedMessage.getStartTime() == null) {				
				this.startTime.setText("");
			} else {
				this.startTime.setText(selectedMessage.getStartTime().format(DateTimeFormatter.ofPattern("h:mm a")).toString());				
			}
			if(selectedMessage.getEndTime() == null) {
				this.endTime.setText("");
			} else {
				this.endTime.setText(selectedMessage.getEndTime().format(DateTimeFormatter.ofPattern("h:mm a")).toString());				
			}
		}
	}

	/**
	 * Returns a message only when exactly one row is selected, and as a side effect records that
	 * row's index in selectedIndex. Returns null before the table has been injected.
	 */
	public BulletinBoardMessage getSelectedMessage() {
		if (this.messageTable != null) {
			final List<BulletinBoardMessage> selectedMessages = this.messageTable.getSelectionModel()
					.getSelectedItems();

			if (selectedMessages.size() != 1) {
				return null;
			}
			this.selectedIndex = this.messageTable.getSelectionModel().getSelectedIndex();
			final BulletinBoardMessage selectedMessage = selectedMessages.get(0);

			return selectedMessage;
		} else {
			return null;
		}
	}

	/**
	 * Called by FXMLLoader after injection. The table is bound to tableData before getMessages
	 * fills it, and the selection of row 0 is queued to run later on the FX thread.
	 */
	@FXML
	protected void initialize() {

		this.messageEditor.setStyle(BulletinBoardMaintenance.TEXT_STYLE);
		
		this.startDate.setStyle(BulletinBoardMaintenance.TEXT_STYLE);
		this.endDate.setStyle(BulletinBoardMaintenance.TEXT_STYLE);

		this.messageGroup.setItems(this.validGroups);
		this.messageGroup.setStyle(BulletinBoardMaintenance.TEXT_STYLE);
		this.messageGroup.setPrefWidth(200);
		this.messageEditor.setPrefWidth(650);

		this.configureTable();
		this.loadValidMessageGroups();
		this.getMessages();
		
		if(this.messageTable != null) {
			selectTableRow(0);
		}
		
		
		// A background worker waits four seconds, then fires REFRESH_IMAGE for the parent frame;
		// an interrupt only cuts the wait short.
		new EclipseThreadWorker() {
			@Override  
			protected Void run() {
				//Give it a little time to finish opening the window
				try {
					Thread.sleep(4000);
				} catch (InterruptedException ignored) {}
				OpenWindowNotifier.fireWindowUpdate(BulletinBoardMaintenance.this.parent_frame, null,
						OpenWindowNotifier.OpenWindowActions.REFRESH_IMAGE);	
				return null; 
			}
		}.runLaterWithoutUI();


	}

	/**
	 * Queued on the FX thread; it focuses the table, selects the row and moves the focus to it.
	 */
	public void selectTableRow(final int row){
		EclipseThreadHelper.executeFXUILater(new EclipseThreadWorker() {

			@Override
			public Void run() {
				BulletinBoardMaintenance.this.messageTable.requestFocus();
				BulletinBoardMaintenance.this.messageTable.getSelectionModel().select(row);
				BulletinBoardMaintenance.this.messageTable.getFocusModel().focus(row);
				return null;
			}

		});
	}
	
	/**
	 * For New and Edit, wasMessageSaved is read after showDialog returns, and only a save reloads
	 * the list. After a new message the last row is selected; after an edit, the row recorded in
	 * selectedIndex. Edit requires exactly one selected row.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		String cmd = e.getActionCommand();

		if (cmd.equals("New Message")) {

			BulletinBoardMaintenanceEdit bbMaint = new BulletinBoardMaintenanceEdit(null);
			bbMaint.setValidMessageGroups(this.validMessageGroups);
			EclipseWindowController.showDialog(this, bbMaint, true);
			if (bbMaint.wasMessageSaved()){
				getMessages();
				selectTableRow(this.tableData.size()-1);
			}
		} else if (cmd.equals("Edit Message")) {
			final BulletinBoardMessage bbMessage = getSelectedMessage();
			if(bbMessage == null) {
				EclipseOptionPane.showMessageDialog("selectMessageError",this, "Please select message to Edit.");
				return;
			}

			BulletinBoardMaintenanceEdit bbMaint = new BulletinBoardMaintenanceEdit(bbMessage);
			bbMaint.setValidMessageGroups(this.validMessageGroups);
			EclipseWindowController.showDialog(this, bbMaint, true);
			if (bbMaint.wasMessageSaved()){
				getMessages();
				selectTableRow(this.selectedIndex);
			}
		} else if (cmd.equals("Delete Message")) {
			handleDeleteMessage();
		} else if (cmd.equals("Exit")) {
			this.closeWindow(true);
		}

	}

	/**
	 * Only a Yes answer deletes; No and Cancel leave the list unchanged.
	 */
	protected void handleDeleteMessage() {

		String msg = "Do you want to delete this message?";
		int ret = EclipseOptionPane.showYesNoCancelDialog("delete", this, msg);

		// 6 is the "Yes" answer
		if (ret == EclipseOptionPane.YES_OPTION) {
			deleteMessage();
		}

	}

	public String getFXMLFile() {
		return "BulletinBoardMaintenance.fxml";
	}

	/**
	 * Cell factory for both date columns: it shows dates as MM/dd/yyyy, aligned right.
	 */
	public class DateFormatRenderer
			implements Callback<TableColumn<BulletinBoardMessage, LocalDate>, TableCell<BulletinBoardMessage, LocalDate>> {

		private DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("MM/dd/yyyy");

		@Override
		public TableCell<BulletinBoardMessage, LocalDate> call(TableColumn<BulletinBoardMessage, LocalDate> param) {

			return new TableCell<BulletinBoardMessage, LocalDate>() {

				@Override
				protected void updateItem(LocalDate date, boolean empty) {

					super.updateItem(date, empty);

					// Cells are reused, so an empty or null cell must have its text cleared, or it
					// would keep showing an old date.
					if ((date == null) || empty) {
						setText(null);
					} else {
						setText(dateFormatter.format(date));
						setAlignment(Pos.CENTER_RIGHT);
					}
				}

			};

		}
	}

}
