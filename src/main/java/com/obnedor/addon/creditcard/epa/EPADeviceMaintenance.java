/*
 * Provides a Swing screen for maintaining payment-device records, with one row per computer. Rows
 * are read and stored through the EPA.DEVICE.MAINT subroutine and shown in an editable, sortable
 * table. Double clicks on the Cloud Activated cell move a row through DEACTIVATED, REGISTERED and
 * ACTIVATED: registration writes a device agent config file and stamps a register time, activation
 * verifies the user code, authenticates a websocket and claims the device, and deregistration
 * releases the device. Edits are tracked by the pane-wide change flag, a hidden per-row UPDATED
 * flag and the oldData snapshot, while deleted record IDs wait in removedData until the next save.
 * initContent builds the table from the control records before frameOpened fills it through
 * loadData, and every save that reloads re-enters loadData.
 */
package com.obnedor.addon.creditcard.epa;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SuperUserActions;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DataValidation;
import com.obnedor.maintenance.control.ControlMaint;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.table.TableRowSorter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pane listens to its own buttons, menu items and table edits; the three key callbacks are
 * empty, so adding the key listener has no effect yet.
 */
public class EPADeviceMaintenance extends ContentPane implements ActionListener, TableInputChangeListener, KeyListener {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(EPADeviceMaintenance.class.getName());

	private EclipseTable dataTable;

	private EButton saveBtn;

	private EButton cancelBtn;

	/**
	 * Snapshot of the rows as last returned by getEPADeviceData. inputValueChanged compares an
	 * edit against attribute row+1, value col+1 of it, so a value typed back to its loaded state
	 * is not counted as a change.
	 */
	private EDynArray oldData;

	/**
	 * EPA.CLOUD.URI control record. Attribute CLOUD_MODE_ATT lists the mode names, and attributes
	 * HUB_URI_ATT and PROD_MODE_ATT hold, at the same value position, that mode's hub URI and
	 * production flag.
	 */
	private EDynArray epa_hub_uris;

	/**
	 * EPA.MAINT.SETTINGS control record, read in initContent and read again by getTenantURL;
	 * generateConfigFile takes the log path, level and retry counts from it by EPA_Settings
	 * position.
	 */
	private EDynArray epa_settings;

	/**
	 * Record IDs of rows deleted in the table, one per attribute. It stays null until the first
	 * delete and is passed as argument 4 of every save call.
	 */
	private EDynArray removedData;

	private EclipseTableModel model;
	
	private DefaultViewManager viewManager;

	private TableRowSorter<EclipseTableModel> sorter;

	/**
	 * True while the table holds edits not yet stored. The close, exit and save prompts key off
	 * it, and the save paths set it to the negation of the save result.
	 */
	private boolean change;

	/**
	 * Attribute positions within the EPA.CLOUD.URI record. Values inside each attribute line up by
	 * position, so the n-th mode name goes with the n-th hub URI and the n-th production flag.
	 */
	private final int CLOUD_MODE_ATT = 1;

	private final int HUB_URI_ATT = 2;

	private final int PROD_MODE_ATT = 5;

	/**
	 * Checked in the constructor to decide view-only mode, and again in deleteRow before any row
	 * may be removed.
	 */
	private final String EPA_AUTH_KEY = "EPA.MAINTENANCE";
	
	/**
	 * Computed once when the class loads, from EPAFileConfiguration rather than from InetAddress
	 * as loadData does. It decides which rows a non-super user may edit, delete, register or
	 * deregister.
	 */
	private static final String currentWorkstation = Tools.uniString(new EPAFileConfiguration().getWorkStationInfo()
			.get(1));

	/**
	 * Cloud states of a device row, stored by enum name in the hidden Cloud Status column.
	 * Comparisons in this class use toString(), so the stored text must match these names exactly,
	 * for example "ACTIVATED".
	 */
	public enum Device_Status {
		DEACTIVATED {
			@Override
			String getDisplayMessage() {
				return "Inactive";
			}
		},
		REGISTERED {
			@Override
			String getDisplayMessage() {
				return "Registered";
			}
		},
		ACTIVATED {
			@Override
			String getDisplayMessage() {
				return "Active";
			}
		};

		/**
		 * Each state supplies a display text, but the class stores and compares toString() values,
		 * so cells show the raw names.
		 */
		abstract String getDisplayMessage();
	}

	/**
	 * Declaration order fixes both addressing schemes: ordinal() is the table column index and
	 * getIndex() is the 1-based attribute position in EDynArray rows. For example, PC_NAME is
	 * table column 1 and attribute 2, so getData().get(row + 1, PC_NAME.getIndex(), 1) and
	 * getIDValueAt(row, PC_NAME.ordinal()) reach the same cell. Reordering the constants shifts
	 * every stored position.
	 */
	private enum Column {
		RECORD_ID("Record ID"), 
		PC_NAME("Computer Name"),
		PC_DESCRIPTION("Description"),
		BRANCH("Branch"),
		DEVICE_IP("Device IP Address"),
		DEVICE_PORT("Device Port"),
		SERIAL_NUMBER("Device Serial Number"),
		HW_SERIAL_NUMBER("Device HW Serial Number"),
		MODE("Mode"),
		LANE_ID("Lane ID"),
		CUSTOMER_ID("Customer ID"),
		STORE_NUMBER("Store Number"),
		USER_VERIFICATION_CODE("User Verification Code"),
		DEVICE_AGENT_ID("Device Agent ID"),
		DEVICE_ACCESS_TOKEN("Device Access Token"),
		CLOUD_ENABLED_MSG("Cloud Activated"),
		CLOUD_ENABLED_DESC("Cloud Status"),
		DEVICE_STATUS("Device Status"),
		UPDATED("Updated"),
		REGISTER_DAY("Register Day"),
		REGISTER_TIME("Register Time"),
		UVC_EXPIRED("UVC Expired"),
		BRANCH_VALIDATION("Branch Validation"),
		WEBSOCKET_URL("EPA Websocket URL");

		public String name;

		Column(String name) {
			this.name = name;
		}

		/**
		 * Adds one because EDynArray attributes count from 1. BRANCH_VALIDATION, ordinal 22, maps
		 * to attribute 23, the position inputValueChanged reads directly from getData.
		 */
		public int getIndex() {
			return this.ordinal() + 1;
		}

		public String getName() {
			return this.name;
		}
	}

	// Attribute positions in the EPA.MAINT.SETTINGS control record
	private enum EPA_Settings {
		SERVER_IP,
		DEVICE_AGENT_PATH,
		LOG_PATH,
		LOGGING_LEVEL,
		EPA_CONN_RETRY,
		PINPAD_CONN_RETRY,
		TENANT_URL;

		/**
		 * Uses the same 1-based shift as Column.getIndex: LOG_PATH is attribute 3 and TENANT_URL
		 * is attribute 7 of the settings record.
		 */
		public int getIndex() {
			return this.ordinal() + 1;
		}
	}

	/**
	 * Users without the maintenance key get a view-only pane. The flag is set before initContent,
	 * so getTablePanel already builds read-only PC name, branch, lane ID and code columns for
	 * them.
	 */
	public EPADeviceMaintenance() {
		if (!Authorization.checkKey(EPA_AUTH_KEY)) {
			this.view_only = true;
		}
	}

	@Override
	public void initContent() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		// Both control records must be read before getTablePanel runs: the Mode column's
		// validation list is built from epa_hub_uris, and generateConfigFile later relies on
		// epa_settings.
		this.epa_settings = Tools.readControlRecord("EPA.MAINT.SETTINGS");
		this.epa_hub_uris = getEPACloudModeData();
		this.setTitle("EPA Device Maintenance");
		this.setLayout(new BorderLayout());
		mainPanel.add(getTablePanel(), BorderLayout.CENTER);
		mainPanel.add(createButtonPanel(), BorderLayout.SOUTH);
		this.add(mainPanel);
	}

	/**
	 * Reads EPA.CLOUD.URI into the field and returns the same array, so the caller's assignment
	 * stores the same reference again.
	 */
	private EDynArray getEPACloudModeData() {
		this.epa_hub_uris = Tools.readControlRecord("EPA.CLOUD.URI");
		return this.epa_hub_uris;
	}

	@Override
	public boolean shouldShowPane(ContentPane parent) {
		// The pane opens when either add-on 9 or add-on 108 is enabled; otherwise an error is
		// shown against the parent and the pane is refused.
		if (AddOnProducts.isAddOnEnabled(9) || AddOnProducts.isAddOnEnabled(108)) {
			return true;
		}
		EclipseOptionPane.showErrorMessage("no_addon", parent, "Epicor Payment Application Companion not authorized.",
				"EPA Maintenance");
		return false;
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// Rows are loaded only once the frame is open, after initContent has built the table,
		// because loadData writes straight into dataTable and may pop dialogs over the pane.
		loadData();
	}

	/**
	 * Reloads all rows from the database and rebuilds the derived display cells. For each row it
	 * sets the Cloud Activated button text and the Device Status text from the hidden Cloud Status
	 * value and forces the port to 12000. For this workstation's REGISTERED rows it also checks
	 * the 29-minute code window and expires and saves a row whose window has passed.
	 */
	private void loadData() {
		// The workstation name here is the local host name at attribute 1 of getWorkStationInfo,
		// not the currentWorkstation value used for permissions.
		EDynArray workstation = this.getWorkStationInfo();
		String workstation_name = workstation.get(1).toString();
		EDynArray data = this.getEPADeviceData();
		this.dataTable.setData(data);
		// Rows are 1-based attributes in the EDynArray but 0-based in the table accessors used in
		// the loop, so i runs from 0 to dcount() - 1.
		int count = this.dataTable.getData().dcount();
		for (int i = 0; i < count; i++) {
			String cloudEnabledDesc = this.dataTable.getIDValueAt(i, Column.CLOUD_ENABLED_DESC.ordinal());

			// An activated row shows its state on the button and gets a clickable "Check Status"
			// cell. Any other row shows its stored state, or DEACTIVATED when the stored value is
			// blank, and "N/A" as device status, which getDeviceStatus ignores.
			boolean activated = cloudEnabledDesc.equals(Device_Status.ACTIVATED.toString());

			if (activated) {
				this.dataTable.setValueAtAbsolute(Device_Status.ACTIVATED.toString(), i,
						Column.CLOUD_ENABLED_MSG.ordinal(), false);
				this.dataTable.setValueAtAbsolute("Check Status", i, Column.DEVICE_STATUS.ordinal(), false);
			} else {
				String cloudMessage = cloudEnabledDesc.isBlank() ? Device_Status.DEACTIVATED.toString()
						: cloudEnabledDesc;
				this.dataTable.setValueAtAbsolute("N/A", i, Column.DEVICE_STATUS.ordinal(), false);
				this.dataTable.setValueAtAbsolute(cloudMessage, i, Column.CLOUD_ENABLED_MSG.ordinal(), false);
			}
			// Every loaded row gets port 12000 written over its stored value; getData,
			// validateRequiredData and generateConfigFile read this value later.
			this.dataTable.setValueAtAbsolute("12000", i, Column.DEVICE_PORT.ordinal(), false);// Default Port
			String pcName = this.dataTable.getIDValueAt(i, Column.PC_NAME.ordinal());
			String registerTime = this.dataTable.getIDValueAt(i, Column.REGISTER_TIME.ordinal());
			String userCode = this.dataTable.getIDValueAt(i, Column.USER_VERIFICATION_CODE.ordinal());
			boolean uvcExpired = Tools.uniBoolean(dataTable.getIDValueAt(i, Column.UVC_EXPIRED.ordinal()));

			/*
			 * Device of this workstation in REGISTERED status, with a register time set
			 * and a User Verification Code that is not flagged as expired.
			 */
			
			if (workstation_name.equals(pcName) && cloudEnabledDesc.equals(Device_Status.REGISTERED.toString())
					&& !registerTime.isBlank() && !uvcExpired) {
				if (!userCode.isBlank()) {
					String deviceIP = dataTable.getIDValueAt(i, Column.DEVICE_IP.ordinal());
					long now = System.currentTimeMillis();
					long reg_time = Tools.uniLong(registerTime);
					// The window ends 1,740,000 ms after the stored register time. A row
					// registered at 1,000,000 ms expires at 2,740,000 ms, so a load at 2,740,001
					// takes the expired branch below.
					long exp_time = reg_time + 1740000; // 29 mins. in milliseconds
					
					// User Verification Code is about to expire 
					if (exp_time == now) {
						String notification = "User Verification Code " + userCode + " for " + pcName + "~" + deviceIP
								+ " is about to expire!. \n" + "If you dont complete the code validation, "
								+ "you will need to initiate the register process again.\n";
						showWarningMessage(notification);
					}

					// User Verification Code has expired					
					if (now > exp_time) {
						String notification = "User Verification Code " + userCode + " for " + pcName + "~" + deviceIP
								+ " has expired! \n" + "You will need to initate the register process again.";
						showWarningMessage(notification);
						// Clearing the code, register time and register day and setting the state
						// to DEACTIVATED returns the row to a state from which a double click
						// starts registration again.
						dataTable.setValueAtAbsolute("", i, Column.USER_VERIFICATION_CODE.ordinal(), false);
						// Cloud Status should be set to Inactive
						dataTable.setValueAtAbsolute(Device_Status.DEACTIVATED.toString(), i,
								Column.CLOUD_ENABLED_DESC.ordinal(), false);
						// clear register time
						dataTable.setValueAtAbsolute("", i, Column.REGISTER_TIME.ordinal(), false);
						// clear register day
						dataTable.setValueAtAbsolute("", i, Column.REGISTER_DAY.ordinal(), false);
						// set Updated
						dataTable.setValueAtAbsolute(true, i, Column.UPDATED.ordinal(), false);
						// save
						boolean save = this.saveData(getData(i), false);
						// The save above passes load_data false, so saveData does not re-enter
						// loadData while this loop is still walking the rows. UPDATED is cleared
						// only when the save succeeds, and change stays true on failure so closing
						// the pane prompts again.
						if (save)
							// saved -> set Updated to false
							dataTable.setValueAtAbsolute(false, i, Column.UPDATED.ordinal(), false);

						// set change to true in case of save fail
						change = !save;
					}
				} else {
					// A REGISTERED row of this workstation with no code yet only gets a reminder
					// to type the code shown on the device.
					String message = "You should be able to see the User Device Code on Device's screen. Please enter\n"
							+ "the code to continue with the activation process. This code will expire in the next\n"
							+ "30 mins, after that, you will have to initate the registration process again.";
					EclipseOptionPane.showMessageDialog("", this, message);
				}
			}
		}
	}

	/**
	 * Reads all device rows through EPA.DEVICE.MAINT. The request puts the workstation name from
	 * EPAFileConfiguration at attribute 1, value 2. Argument 0 comes back with the rows, argument
	 * 2 with an error text and argument 3 with a notification. On an exception the request array
	 * itself is returned and kept as oldData, so the table then holds only that request.
	 */
	private EDynArray getEPADeviceData() {
		EDynArray ws = new EPAFileConfiguration().getWorkStationInfo();
		EDynArray data = new EDynArray();
		data.set(1, 2, ws.get(1));
		EDynArray resp = data;
		try {
			EclipseSubroutine subr = new EclipseSubroutine("EPA.DEVICE.MAINT", 5);
			subr.setArg(0, data);
			subr.call();

			resp = new EDynArray(subr.getArg(0).toString());
			String errorMsg = subr.getArg(2).toString();
			String notifMsg = subr.getArg(3).toString();

			// An error text takes precedence; the notification is shown only when there is no
			// error.
			if (!errorMsg.isEmpty()) {
				EclipseOptionPane.showErrorMessage("Error", this, errorMsg);
				LOGGER.error(errorMsg);
			} else if (!notifMsg.isBlank()) {
				EclipseOptionPane.showConfirmDialog("", this, notifMsg, "EPA Device Maintenance - Notification",
						EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
				LOGGER.info(notifMsg);
			}
		} catch (Exception e) {
			String errorMsg = "Error encountered while getting EPA Device Information.\n"
					+ "Please contact Support Team for more assistance.";
			EclipseOptionPane.showErrorMessage("", this, errorMsg, "EPA Maintenance");
			LOGGER.error("Error encountered while calling EPA.DEVICE.MAINT: ", e);
		}
		// oldData is replaced on every read, so after a save with reload the baseline for change
		// detection is the freshly stored state.
		this.oldData = resp;
		return resp;
	}

	/**
	 * Builds the 24-column table, its default view, the delete and mouse overrides and the
	 * editability rules, then wraps the table in a panel. view_only decides between read-only and
	 * input columns for PC name, branch, lane ID and verification code.
	 */
	private Component getTablePanel() {
		// Sized from Column.values() so every constant has a slot at its ordinal. Each assignment
		// below must fill its slot, because the hidden-column calls and the view manager
		// dereference them.
		EclipseTableColumn[] cols = new EclipseTableColumn[Column.values().length];

		// Column Record ID
		cols[Column.RECORD_ID.ordinal()] = TableColumnFactory.createReadOnlyColumn(Column.RECORD_ID.getName(), false,
				50);

		// Column PC Name
		cols[Column.PC_NAME.ordinal()] = this.view_only
				? TableColumnFactory.createReadOnlyColumn(Column.PC_NAME.getName(), false, 25)
				: TableColumnFactory.createInputTableColumn(Column.PC_NAME.getName(), null, -1, false, false, true, 25);

		// Column PC Description
		cols[Column.PC_DESCRIPTION.ordinal()] = TableColumnFactory.createInputTableColumn(
				Column.PC_DESCRIPTION.getName(), null, -1, true, true, true, 25);

		// Column Branch
		cols[Column.BRANCH.ordinal()] = this.view_only
				? TableColumnFactory.createReadOnlyColumn(Column.BRANCH.getName(), false, 10)
				: TableColumnFactory.createBranchColumn(Column.BRANCH.getName(), true, 7, true, false, 10, true);

		// Column Branch Validation
		cols[Column.BRANCH_VALIDATION.ordinal()] = TableColumnFactory
				.createCheckBoxColumn(Column.BRANCH_VALIDATION.getName(), true);

		// Column Device IP
		cols[Column.DEVICE_IP.ordinal()] = TableColumnFactory.createInputTableColumn(Column.DEVICE_IP.getName(), null,
				-1, false, false, true, 20);

		// Column Device Port
		cols[Column.DEVICE_PORT.ordinal()] = TableColumnFactory.createInputTableColumn("Device PORT",
				null, -1, false, false, true, 10);

		// Column Serial Number
		cols[Column.SERIAL_NUMBER.ordinal()] = TableColumnFactory.createInputTableColumn(Column.SERIAL_NUMBER.getName(),
				null, -1, false, false, true, 25);

		// Column HW Serial Number
		cols[Column.HW_SERIAL_NUMBER.ordinal()] = TableColumnFactory
				.createInputTableColumn(Column.HW_SERIAL_NUMBER.getName(), null, -1, false, false, true, 25);

		// Column Mode
		cols[Column.MODE.ordinal()] = TableColumnFactory.createInputTableColumn(Column.MODE.getName(),
				this.modeValidation(), -1, false, false, 18);

		// Column LANE_ID
		cols[Column.LANE_ID.ordinal()] = this.view_only
				? TableColumnFactory.createReadOnlyColumn(Column.LANE_ID.getName(), false, 20)
				: TableColumnFactory.createNumberColumn(Column.LANE_ID.getName(), 0, 0, true, true, false, false, 15, 1,
						15, 0, null);

		// Column Customer ID
		cols[Column.CUSTOMER_ID.ordinal()] = TableColumnFactory.createInputTableColumn("Customer Identifier",
				null, -1, false, false, true, 25);

		// Column Store Number
		cols[Column.STORE_NUMBER.ordinal()] = TableColumnFactory.createInputTableColumn(Column.STORE_NUMBER.getName(),
				null, -1, true, false, true, 15);

		// Column User Verification Code
		cols[Column.USER_VERIFICATION_CODE.ordinal()] = this.view_only
				? TableColumnFactory.createReadOnlyColumn("Verification Code", false, 20)
				: TableColumnFactory.createInputTableColumn("Verification Code", null, -1, false,
						false, true, 20);

		// Column Device Agent ID
		cols[Column.DEVICE_AGENT_ID.ordinal()] = TableColumnFactory
				.createReadOnlyColumn(Column.DEVICE_AGENT_ID.getName(), false, 50);

		// Column  Access Token
		cols[Column.DEVICE_ACCESS_TOKEN.ordinal()] = TableColumnFactory
				.createReadOnlyColumn("Device Token", false, 50);

		// Column Cloud Status (button)
		cols[Column.CLOUD_ENABLED_MSG.ordinal()] = TableColumnFactory
				.createReadOnlyColumn(Column.CLOUD_ENABLED_MSG.getName(), new EclipseButtonRenderer(0), 30, 25, 30);

		// Column Cloud Status Description
		cols[Column.CLOUD_ENABLED_DESC.ordinal()] = TableColumnFactory
				.createReadOnlyColumn("Cloud Activated Desc", false, 15);

		// Column Device Status (Button)
		cols[Column.DEVICE_STATUS.ordinal()] = TableColumnFactory.createReadOnlyColumn(Column.DEVICE_STATUS.getName(),
				new EclipseButtonRenderer(0), 12, 12, 12);

		// Column Updated
		cols[Column.UPDATED.ordinal()] = TableColumnFactory.createCheckBoxColumn(Column.UPDATED.getName());

		// Column Register Day
		cols[Column.REGISTER_DAY.ordinal()] = TableColumnFactory.createReadOnlyColumn(Column.REGISTER_DAY.getName(),
				false, 5);

		// Column Register Hr 
		cols[Column.REGISTER_TIME.ordinal()] = TableColumnFactory.createReadOnlyColumn("Register Hr",
				false, 15);

		// Column User Verification Expired
		cols[Column.UVC_EXPIRED.ordinal()] = TableColumnFactory.createCheckBoxColumn(Column.UVC_EXPIRED.getName());

		// Column Websocket
		cols[Column.WEBSOCKET_URL.ordinal()] = TableColumnFactory
				.createInputTableColumn("Websocket URL", null, -1, false, false, false, 30);

		// Hidden Columns 
		cols[Column.RECORD_ID.ordinal()].setIsUDHidden(true);
		// Hidden columns still carry data that getData, loadData and the editability verifier
		// read: record ID, cloud state, agent ID, token, UPDATED flag, register day and time, and
		// UVC expiry.
		cols[Column.CLOUD_ENABLED_DESC.ordinal()].setIsUDHidden(true);
		cols[Column.DEVICE_AGENT_ID.ordinal()].setIsUDHidden(true);
		cols[Column.DEVICE_ACCESS_TOKEN.ordinal()].setIsUDHidden(true);
		cols[Column.UPDATED.ordinal()].setIsUDHidden(true);
		cols[Column.REGISTER_DAY.ordinal()].setIsUDHidden(true);
		cols[Column.REGISTER_TIME.ordinal()].setIsUDHidden(true);
		cols[Column.UVC_EXPIRED.ordinal()].setIsUDHidden(true);

		// The single Default view lists 15 columns by ordinal. Record ID, Device Port, the token,
		// the agent ID and the hidden bookkeeping columns stay out of it.
		TableView[] views = new TableView[1];
		views[0] = new TableView("Default", new int[] { Column.PC_NAME.ordinal(), Column.PC_DESCRIPTION.ordinal(),
				Column.BRANCH.ordinal(), Column.DEVICE_IP.ordinal(), Column.SERIAL_NUMBER.ordinal(),
				Column.HW_SERIAL_NUMBER.ordinal(), Column.MODE.ordinal(), Column.LANE_ID.ordinal(),
				Column.CUSTOMER_ID.ordinal(), Column.STORE_NUMBER.ordinal(), Column.BRANCH_VALIDATION.ordinal(),
				Column.WEBSOCKET_URL.ordinal(), Column.USER_VERIFICATION_CODE.ordinal(),
				Column.CLOUD_ENABLED_MSG.ordinal(), Column.DEVICE_STATUS.ordinal() });

		// The view manager receives the finished column array and the pane itself, and the table
		// below is built on it, so columns and views must be complete by this point.
		this.viewManager = new DefaultViewManager(cols, views, this);

		// Anonymous subclass that overrides row deletion and mouse release. Both overrides read
		// dataTable, which this same statement assigns before any event can reach them.
		this.dataTable = new EclipseTable(this.viewManager, false, false) {
			
			@Override
			public void deleteRow(int pos) {
				// pos is a view index, so it is converted to the model row to stay correct after
				// the sorter reorders rows. The EDynArray lookups add 1 because its rows start at
				// 1.
				int row = dataTable.convertRowIndexToModel(pos);
				String pc_name = dataTable.getData().get(row + 1, Column.PC_NAME.getIndex(), 1).toString();
				
				// Delete only with the maintenance key and either EPA super user rights or the same PC
				if (Authorization.checkKey(EPA_AUTH_KEY) && 
						(SuperUserActions.EPA.isAuthorized() || !SuperUserActions.EPA.isAuthorized() &&
						currentWorkstation.equals(pc_name))) {
					// Rows with Cloud Status Active cannot be deleted
					String cloudEnabledDesc = dataTable.getData().get(row + 1, Column.CLOUD_ENABLED_DESC.getIndex(), 1)
							.toString();
					// A device in ACTIVATED state must first be deregistered through a double
					// click on its Cloud Activated cell. Until then deletion is refused, and the
					// error is queued with runLaterWithoutUI rather than shown inline.
					boolean activated = cloudEnabledDesc.equals(Device_Status.ACTIVATED.toString());
					if (activated) {
						String errorMsg = "Device information cannot be deleted. You need first to deactivated the device.";
						new EclipseThreadWorker() {
							@Override
							protected Void run() {
								EclipseOptionPane.showErrorMessage("", EPADeviceMaintenance.this, errorMsg,
										"EPA Maintenance");
								return null;
							}
						}.runLaterWithoutUI();
					} else {
						String msg = "Are you sure you want to delete device information linked to " + pc_name + "?";
						int opt = EclipseOptionPane.showConfirmDialog("", EPADeviceMaintenance.this, msg,
								"EPA Device Maintenance", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
						if (opt == EclipseOptionPane.YES_OPTION) {
							// Each record ID goes to the next free attribute of removedData, so
							// deletions accumulate until a save. For example, after two deletions
							// the IDs sit at attributes 1 and 2, and a third goes to 3. Only the
							// model row is removed here; the ID travels with the next save call.
							int nextRow = 0;
							if (removedData == null) {
								removedData = new EDynArray();
							}
							nextRow = removedData.dcount() + 1;
							removedData.set(nextRow, 1, dataTable.getData().get(row + 1, Column.RECORD_ID.getIndex()));
							change = true;
							model.deleteRow(row);
						}
					}
				} else {
					// Reached when the maintenance key is missing, or when the user is neither an
					// EPA super user nor working on the row's own computer.
					String errorMsg = "You need right permission to delete Device information!";
					new EclipseThreadWorker() {
						@Override
						protected Void run() {
							EclipseOptionPane.showErrorMessage("", EPADeviceMaintenance.this, errorMsg,
									"EPA Maintenance");
							return null;
						}
					}.runLaterWithoutUI();
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {

				// Converts the click point to a model row and column so that sorting or moved
				// columns do not change which cell is acted on.
				int row = dataTable.rowAtPoint(e.getPoint());
				int col = dataTable.columnAtPoint(e.getPoint());
				int modRow = dataTable.convertRowIndexToModel(row);
				int modCol = dataTable.convertColumnIndexToModel(col);

				// A double click on Cloud Activated acts on the row's current stored state:
				// REGISTERED goes on to activation, ACTIVATED goes to deregistration, and a blank
				// or DEACTIVATED state starts registration once validateRequiredData passes.
				if (e.getClickCount() == 2) {
					if (modCol == Column.CLOUD_ENABLED_MSG.ordinal()) {
						String cloud_enabled_desc = dataTable.getIDValueAt(modRow,
								Column.CLOUD_ENABLED_DESC.ordinal());
						if (!cloud_enabled_desc.isEmpty()
								&& !cloud_enabled_desc.equals(Device_Status.DEACTIVATED.toString())) {
							if (cloud_enabled_desc.equals(Device_Status.REGISTERED.toString())) {
								// Test if it has User Code
								String user_code = dataTable.getIDValueAt(modRow,
										Column.USER_VERIFICATION_CODE.ordinal());
								// A missing code only produces a warning; updateStatus is still
								// called below, and it asks the user whether the device shows a
								// code.
								if (user_code.isBlank()) {
									String errorMsg = "User Verification Code is required to continue the activation process. If the code is not\n"
											+ "displayed on device screen any longer, you need to initate the registration process again.";
									new EclipseThreadWorker() {
										@Override
										protected Void run() {
											EclipseOptionPane.showWarningMessage("", EPADeviceMaintenance.this,
													errorMsg, "EPA Device Maintenance");

											return null;
										}

									}.runLaterWithoutUI();
								}
								// Complete activation process
								updateStatus(modRow, modCol, Device_Status.REGISTERED);
							} else if (cloud_enabled_desc.equals(Device_Status.ACTIVATED.toString())) {
								updateStatus(modRow, modCol, Device_Status.ACTIVATED);
							}
						} else {
							boolean validation = validateRequiredData(modRow);
							if (validation) {
								updateStatus(modRow, modCol, Device_Status.DEACTIVATED);
							}
						}
					}
				}
				// A single click on Device Status starts the discovery check. Every other click,
				// single or double, still reaches the default table handling.
				if (e.getClickCount() == 1) {
					if (modCol == Column.DEVICE_STATUS.ordinal()) {
						getDeviceStatus(modRow);
					} else {
						super.mouseReleased(e);
					}
				} else {
					super.mouseReleased(e);
				}
			}
		};

		this.dataTable.setName("EPA Devices Data");

		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());

		this.dataTable.addTableInputChangeListener(this);
		this.dataTable.setEnterToTabMap();
		this.dataTable.setHelpID("EPADataTable");
		this.dataTable.addKeyListener(this);

		// Rules are checked in order and the first match wins: view-only refuses everything, an
		// ACTIVATED row allows only Branch Validation, a non-super user may touch only this
		// workstation's rows, and then the listed cases grant editing. For example, a non-super
		// user clicking Branch Validation on another computer's ACTIVATED row passes the second
		// check but is refused at the third.
		this.dataTable.setEditabilityVerifier(new EditabilityVerifier() {
			
			@Override
			public boolean verifyEditability(int row, int col) {
				// row arrives as a view index and is replaced by the model index before any
				// lookup; col is compared against ordinals directly.
				row = dataTable.convertRowIndexToModel(row);

				String cloud_enabled = dataTable.getData().get(row + 1, Column.CLOUD_ENABLED_DESC.getIndex(), 1)
						.toString();
				// A blank stored state counts as DEACTIVATED, matching what loadData shows for
				// such rows.
				cloud_enabled = cloud_enabled.isBlank() ? Device_Status.DEACTIVATED.toString() : cloud_enabled;

				String pc_name = Tools.uniString(dataTable.getData().get(row + 1, Column.PC_NAME.getIndex(), 1));

				boolean uvc_exprired = Tools.uniBoolean(dataTable.getData().get(row + 1, Column.UVC_EXPIRED.getIndex(), 1));

				String code = Tools.uniString(dataTable.getData().get(row + 1, Column.USER_VERIFICATION_CODE.getIndex(), 1));

				if (isViewOnly()) {
					return false;
				} else if (Device_Status.ACTIVATED.toString().equals(cloud_enabled)
						&& col != Column.BRANCH_VALIDATION.ordinal()) {
					return false;
				} else if (!SuperUserActions.EPA.isAuthorized() && !currentWorkstation.equals(pc_name)) {
					return false;
				}
				// Control PC Name field
				else if (col == Column.PC_NAME.ordinal() && !currentWorkstation.equals(pc_name)
						// Empty User Verification Code 
						|| Device_Status.REGISTERED.toString().equals(cloud_enabled)
								&& col == Column.USER_VERIFICATION_CODE.ordinal() && code.isBlank()
						// Editing User Verification Code
						|| col == Column.USER_VERIFICATION_CODE.ordinal()
								&& cloud_enabled.equals(Device_Status.REGISTERED.toString()) && !uvc_exprired
						// Editing Description, Branch, IP, Serial, HW Serial, Mode, CustID, Store No, Lane ID
						// Cloud Status Inactive and a PC Name is set
						|| (col == Column.PC_DESCRIPTION.ordinal() || col == Column.BRANCH.ordinal() || col == Column.DEVICE_IP.ordinal()
								|| col == Column.SERIAL_NUMBER.ordinal() || col == Column.HW_SERIAL_NUMBER.ordinal()
								|| col == Column.MODE.ordinal() || col == Column.CUSTOMER_ID.ordinal()
								|| col == Column.STORE_NUMBER.ordinal() || col == Column.LANE_ID.ordinal())
								&& cloud_enabled.equals(Device_Status.DEACTIVATED.toString()) && Tools.uniBoolean(pc_name)
						// Branch Validation when a PC Name is set
						|| col == Column.BRANCH_VALIDATION.ordinal() && Tools.uniBoolean(pc_name)

				) {
					// The two code clauses overlap: a blank code on a REGISTERED row is editable
					// even when UVC Expired is set, because that clause does not test expiry.
					return true;
				} else {
					return false;
				}
			}
		});

		// The sorter is built on the table's own model, which is why deleteRow, mouseReleased and
		// the verifier convert view rows with convertRowIndexToModel before reading data.
		this.model = (EclipseTableModel) this.dataTable.getModel();
		this.sorter = new TableRowSorter<>(this.model);
		this.dataTable.setRowSorter(this.sorter);
		this.dataTable.setNewDeleleteOk(true);
		// The table starts empty; frameOpened fills it through loadData.
		this.dataTable.setData(new EDynArray(""));
		this.addViewOnlyComponent(this.dataTable);
		tablePanel.add(this.dataTable.getScrollContainer());
		return tablePanel;
	}

	/**
	 * Runs the discovery lookup for an ACTIVATED row on a worker; rows in any other state are left
	 * alone. When the returned service URL differs from the stored one, the new URL is saved, and
	 * if the row belongs to this workstation the connection is rebuilt. The cell shows
	 * "Checking..." during the call and "Check Status" afterwards.
	 */
	protected void getDeviceStatus(int row) {
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				String cloudEnabledDesc = dataTable.getIDValueAt(row, Column.CLOUD_ENABLED_DESC.ordinal());
				if (cloudEnabledDesc.equalsIgnoreCase(Device_Status.ACTIVATED.toString())) {
					dataTable.setValueAtAbsolute("Checking...", row, Column.DEVICE_STATUS.ordinal(), false);
					String resultMessage = "Failed to assign Dynamic URL";
					String computerName = dataTable.getIDValueAt(row, Column.PC_NAME.ordinal());
					String custId = dataTable.getIDValueAt(row, Column.CUSTOMER_ID.ordinal());
					String storeNo = dataTable.getIDValueAt(row, Column.STORE_NUMBER.ordinal());
					String deviceAgentId = dataTable.getIDValueAt(row, Column.DEVICE_AGENT_ID.ordinal());
					String deviceSerialNum = dataTable.getIDValueAt(row, Column.SERIAL_NUMBER.ordinal());
					EPAProcessing epaProc = new EPAProcessing(false);
					// Discovery uses the customer ID, store number, agent ID and serial number. A
					// blank result means no URL was assigned, and only the failure text is shown.
					String epaServiceUrl = epaProc.doDiscoveryAPI(custId, storeNo, deviceAgentId, deviceSerialNum);
					if (epaServiceUrl.isBlank()) {
						EclipseOptionPane.showErrorMessage("", dataTable.getContentPane(),
								"Computer Name:" + computerName + " Status:" + resultMessage);
					} else {
						String oldEpaUrl = dataTable.getIDValueAt(row, Column.WEBSOCKET_URL.ordinal());
						if (!oldEpaUrl.equalsIgnoreCase(epaServiceUrl)) {
							dataTable.setIDValueAt(epaServiceUrl, row, Column.WEBSOCKET_URL.ordinal(), false);
							dataTable.setValueAtAbsolute(true, row, Column.UPDATED.ordinal(), false);
							// Saves with load_data true and show_notif false, so the table is
							// reloaded from the database without the update dialog.
							saveData(getData(row), true, false);
							if (currentWorkstation.equals(computerName)) {
								// For this computer, the old processor's websocket flag is cleared
								// and a fresh EPAProcessing is initialised so the new URL takes
								// effect while the application runs. An init failure is rethrown
								// unchecked out of the worker.
								epaProc.setWebSocketAuthorized(false);
								try {
									// This would establish a new connection with cloud for existing Windows Pc connected
									// to DMS while it is running
									epaProc = new EPAProcessing(false);
									epaProc.init();
								} catch (Exception e) {
									throw new RuntimeException(e);
								}
							}
						}

						// Success is reported whether the URL changed or already matched.
						resultMessage = "Successfully assigned Dynamic URL";
						EclipseOptionPane.showWarningMessage("", dataTable.getContentPane(),
								"Status:" + resultMessage);
					}
					dataTable.setValueAtAbsolute("Check Status", row, Column.DEVICE_STATUS.ordinal(), false);
				}
				return null;
			}
		}.runLaterWithoutUI();
	}

	/**
	 * Collects the labels of blank required fields (PC name, branch, IP, port, store number, mode)
	 * into one space-separated string and shows it in a single queued error. For example, a blank
	 * branch and store number give "Branch Store Number " before the last character is cut. The
	 * method returns false when anything is missing.
	 */
	private boolean validateRequiredData(int row) {
		boolean validation_ok = true;
		StringBuilder data = new StringBuilder("");

		String pc_name = dataTable.getIDValueAt(row, Column.PC_NAME.ordinal());
		String branch = dataTable.getIDValueAt(row, Column.BRANCH.ordinal());
		String devecie_ip = dataTable.getIDValueAt(row, Column.DEVICE_IP.ordinal());
		String device_port = dataTable.getIDValueAt(row, Column.DEVICE_PORT.ordinal());
		String store_number = dataTable.getIDValueAt(row, Column.STORE_NUMBER.ordinal());
		String epa_mode = dataTable.getIDValueAt(row, Column.MODE.ordinal());

		if (pc_name.isBlank()) {
			data.append("PC Name ");
		}

		if (branch.isBlank()) {
			data.append(Column.BRANCH.getName() + " ");
		}

		if (devecie_ip.isBlank()) {
			data.append("Device IP ");
		}

		if (device_port.isBlank()) {
			data.append(Column.DEVICE_PORT.getName() + " ");
		}

		if (store_number.isBlank()) {
			data.append(Column.STORE_NUMBER.getName() + " ");
		}

		if (epa_mode.isBlank()) {
			data.append(Column.MODE.getName() + " ");
		}

		if (!data.toString().isBlank()) {
			String req_data = data.toString();
			req_data.replace(" ", ", ");
			// Drops the trailing space that every appended label ends with. The string cannot be
			// empty here, because this block runs only when something was appended.
			req_data = req_data.substring(0, req_data.length() - 1);
			validation_ok = false;
			String errorMsg = "Please enter the required information: \n" + req_data;
			new EclipseThreadWorker() {

				@Override
				protected Void run() {
					EclipseOptionPane.showErrorMessage("", EPADeviceMaintenance.this, errorMsg,
							"EPA Device Maintenance");

					return null;
				}

			}.runLaterWithoutUI();
		}

		return validation_ok;
	}

	/**
	 * Save and Cancel both report to actionPerformed: Save is matched by its command, and Cancel
	 * by its source button.
	 */
	private Component createButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		String helpid = "epaconfig~";

		this.saveBtn = new EButton(helpid + "savebutton", "Save");
		this.saveBtn.setActionCommand("Save");
		this.saveBtn.setMnemonic('S');
		this.saveBtn.addActionListener(this);

		this.cancelBtn = new EButton(helpid + "cancelbutton", "Cancel");
		this.cancelBtn.setActionCommand("Cancel");
		this.cancelBtn.setMnemonic('C');
		this.cancelBtn.addActionListener(this);

		buttonPanel.add(this.saveBtn, this);
		buttonPanel.add(this.cancelBtn, this);

		return buttonPanel;
	}
	
	/**
	 * This helper and the two after it pass their dialog to executeContentPaneWorker together with
	 * the pane, unlike the direct option-pane calls used elsewhere. The message is captured by the
	 * anonymous worker.
	 */
	private void showWarningMessage(String message) {
		EclipseThreadHelper.executeContentPaneWorker(this, new EclipseThreadWorker() {
			
			@Override
			protected Void run() {
				EclipseOptionPane.showWarningMessage("", EPADeviceMaintenance.this, message);
				return null;
			}
		});
	}
	
	private void showMessageDialog(String message) {
		EclipseThreadHelper.executeContentPaneWorker(this, new EclipseThreadWorker() {
			
			@Override
			protected Void run() {
				EclipseOptionPane.showMessageDialog("", EPADeviceMaintenance.this, message);
				return null;
			}
		});
	}
	
	private void showErrorMessage(String message) {
		EclipseThreadHelper.executeContentPaneWorker(this, new EclipseThreadWorker() {
			
			@Override
			protected Void run() {
				EclipseOptionPane.showErrorMessage("", EPADeviceMaintenance.this, message);
				return null;
			}
		});
	}
	

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		// The item labels "Save", "Exit", "EPA Control Maintenance" and "Configuration" match the
		// strings actionPerformed tests, so renaming one here needs the same change there.
		EMenu[] menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Save", 'S', 0, this, false, false);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 0, 0, this, false, false);

		menus[1] = new EMenu("Additional", 'A');
		menus[1].setParentPane(this);
		menus[1].addItem("EPA Control Maintenance", 'M', 'M', this, true, true);
		menus[1].addItem("Configuration", 'O', 'O', this, true, true);
		
		return menus;
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// Invoked when a key has been typed.
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Invoked when a key has been pressed.
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Invoked when a key has been released.
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		// Reacts to each committed cell edit. Branch Validation compares IDs, and every other
		// column compares trimmed display text. When oldData exists, the old value is replaced by
		// the loaded value, so an edit is measured against the database state rather than the
		// previous keystroke.
		int row = evt.getRow();
		int col = evt.getColumn();
		String newValue = col == Column.BRANCH_VALIDATION.ordinal() ? evt.getNewID()
				: evt.getNewDisplayString().trim();
		String oldValue = col == Column.BRANCH_VALIDATION.ordinal() ? evt.getOldID()
				: evt.getOldDisplayString().trim();

		boolean updated = true;
		if (this.oldData != null) {
			// get old value from old data (original DB)
			oldValue = oldData.get(row + 1, col + 1).toString();

			// Example: a loaded description changed to another text and then back to its loaded
			// text reaches this line with equal values, so the second edit sets neither change nor
			// UPDATED.
			if (newValue.equals(oldValue)) {
				updated = false;
			}
		}

		if (!newValue.equals(oldValue)) {
			// cloudMode holds the row's stored cloud state from the hidden column, which selects
			// the branch below.
			String cloudMode = Tools.uniString(dataTable.getIDValueAt(row, Column.CLOUD_ENABLED_DESC.ordinal()));
			// Validate "Cloud Status Desc" values for REGISTERED Cloud Status
			if (cloudMode.equals(Device_Status.REGISTERED.toString())
					&& col == Column.USER_VERIFICATION_CODE.ordinal()) {

				// set Change flag in memory and Database
				if (updated) {
					// A new code on a REGISTERED row is saved at once with a reload, because the
					// REGISTERED branch of updateStatus refuses rows whose UPDATED flag is still
					// set. A failed save leaves change true.
					change = true;
					this.dataTable.setValueAtAbsolute(true, row, Column.UPDATED.ordinal(), false);

					EDynArray data = this.getData(row);
					boolean save = this.saveData(data, true);
					if (!save) {
						String error_msg = "Saving User Verification Code is mandatory to continue the Activation Process.";
						this.showErrorMessage(error_msg);
					}
					// set  Change flag as a result of save 
					change = !save;
				}
			} else if (col == Column.BRANCH_VALIDATION.ordinal()) {
				// Writes the new ID back and marks the row. Unlike other columns, this applies on
				// any state, matching the verifier, which allows this column even on ACTIVATED
				// rows.
				dataTable.setValueAtAbsolute(newValue, row, Column.BRANCH_VALIDATION.ordinal(), false);
				
				// set both Change flag and Updated
				dataTable.setValueAtAbsolute(true, row, Column.UPDATED.ordinal(), false);				
				change = true;

				// Branch Validation enabled with an empty Branch -> warn and move to the Branch cell
				if (!this.dataTable.getData().get(row + 1, Column.BRANCH.getIndex()).toBoolean() && this.getData(row).get(23).toBoolean()) {
					EclipseOptionPane.showWarningMessage("", this, "Branch Validation flag is enabled. Branch is required.");
					dataTable.changeSelection(row, dataTable.getColumnModel().getColumnIndex("Branch"), false, false);
				} 
			} else if(!cloudMode.equals(Device_Status.DEACTIVATED.toString()) && !cloudMode.isBlank()) {
				// Edits to any other column of a REGISTERED or ACTIVATED row are undone by writing
				// the old value back.
				EclipseOptionPane.showErrorMessage("", this, "No changes are allowed!");
				dataTable.setValueAtAbsolute(oldValue, row, col, false);
			} else if (updated) {
				// On DEACTIVATED or blank-state rows, an edit only marks the row and the pane; it
				// is stored on Save or on close.
				change = true;
				this.dataTable.setValueAtAbsolute(true, row, Column.UPDATED.ordinal(), false);
			}
		}
	}

	@Override
	public boolean windowCloseAllowed() {
		// Yes saves the whole table after verifySave and allows closing only if the save succeeds.
		// Cancel keeps the window open. No has no case, so it leaves the switch and closes without
		// saving.
		if (this.change) {
			String msg = "There are changes that have not been saved. Do you want to save them?";
			int opt = EclipseOptionPane.showConfirmDialog("", this, msg, "EPA Device Maintenance",
					EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

			switch (opt) {

			case EclipseOptionPane.YES_OPTION:
				if (verifySave()) {
					return saveData();
				} else {
					return false;
				}

			case EclipseOptionPane.CANCEL_OPTION:

				return false;
			}
		}
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Dispatches buttons and menu items by command text, except Cancel, which is matched by
		// its source.
		String cmd = evt.getActionCommand();

		if (cmd.equals("Exit")) {
			if (this.change) {
				String msg = "There are changes that have not been saved. Do you want to save them?";
				int opt = EclipseOptionPane.showConfirmDialog("", this, msg, "EPA Device Maintenance",
						EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

				switch (opt) {
				case EclipseOptionPane.NO_OPTION:
					closeWindow(false);
					break;
				// With Yes, the window closes after saveData returns, whatever it returns, as long
				// as verifySave passed. With Cancel or a dismissed dialog no case matches, and the
				// window stays open.
				case EclipseOptionPane.YES_OPTION:
					if (verifySave()) {
						saveData();
						closeWindow(false);
					}
					break;
				}
			} else {
				closeWindow(false);
			}
		} else if (cmd.equals("Save")) {
			if (this.change) {
				String msg = "Do you want to save the changes?";
				int opt = EclipseOptionPane.showConfirmDialog("", this, msg, "EPA Device Maintenance",
						EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
				if (opt == EclipseOptionPane.YES_OPTION && verifySave()) {
					// Yes stores the whole table and reloads it; change stays true if storing
					// failed. With no pending change, the Save command does nothing.
					this.change = !saveData(true);
				}
			}
		} else if (evt.getSource().equals(this.cancelBtn)) {
			if (this.change) {
				String msg = "Are you sure you want to cancel your changes?";
				int opt = EclipseOptionPane.showConfirmDialog("", this, msg, "EPA Device Maintenance",
						EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
				if (opt == EclipseOptionPane.YES_OPTION) {
					this.closeWindow(false);
				}
			} else {
				this.closeWindow(false);
			}
		} else if(cmd.equals("EPA Control Maintenance")) {
			// Opens control record maintenance for EPA in a dialog over this pane; the
			// Configuration item opens EPAConfig the same way.
			ControlMaint controlMaintenance = new ControlMaint("ACCT", "EPA", "EPA Control Record Maint");
			EclipseWindowController.showDialog(this, controlMaintenance, true, false);
		} else if(cmd.equals("Configuration")) {
			EPAConfig configuration = new EPAConfig();
			EclipseWindowController.showDialog(this, configuration, true, true);
		}
	}

	/**
	 * Builds the allowed values of the Mode column from attribute CLOUD_MODE_ATT of the cloud URI
	 * record. An empty record gives an empty list, and epa_hub_uris must already be read when this
	 * runs.
	 */
	private DataValidation modeValidation() {
		DataValidation val;
		if (this.epa_hub_uris.dcount() > 0) {
			String val_disp_string = this.epa_hub_uris.get(CLOUD_MODE_ATT).toString();
			EDynArray display = new EDynArray(val_disp_string);
			val = new DataValidation(display);
		} else {
			val = new DataValidation("");
		}
		return val;
	}

	/**
	 * Advances a row from the state passed in. DEACTIVATED starts registration: save if needed,
	 * write the agent config file, mark the row REGISTERED. ACTIVATED starts deregistration:
	 * release and deregister, then setRegisterData. REGISTERED completes activation through
	 * completeActivation. col is only passed along to the recursive call.
	 */
	protected void updateStatus(int row, int col, Device_Status status) {
		if (status.equals(Device_Status.DEACTIVATED) || status.equals(Device_Status.ACTIVATED)) {

			String pc_name = Tools.uniString(dataTable.getData().get(row + 1, Column.PC_NAME.getIndex(), 1));
			// Registration and deregistration need the EPA super user right or a PC name equal to
			// currentWorkstation.
			if (SuperUserActions.EPA.isAuthorized() || currentWorkstation.equals(pc_name)) {
				"C:\\\\Program Files (x86)\\\\Epicor\\\\CRE\\\\PaymentCompanionWindows".replace("\\", "\\\\");
				String device_agent_exe = "C:\\Program Files (x86)\\Epicor\\CRE\\PaymentCompanionWindows\\payment_companion_windows.exe";
				File exe_file = new File(device_agent_exe);
				// Both paths stop with an error when the agent executable is not present at the
				// fixed install path.
				if (exe_file.exists()) {

					String config_file_name = "";
					String config_file_path = "";

					switch (status) {
					case DEACTIVATED:
						// Complete registration process
						boolean updated = Tools.uniBoolean(dataTable.getValueAtAbsolute(row, Column.UPDATED.ordinal()));

						// Rows with unsaved edits are stored first, with a reload, so the config
						// file is written from stored values; a failed save stops registration.
						if (updated) {
							EDynArray data = this.getData(row);

							if (saveData(data, true)) {
								config_file_name = generateConfigFile(row);
								this.dataTable.setValueAtAbsolute(false, row, Column.UPDATED.ordinal(), false);

							} else {
								String message = "Device Registration Process was stoped.";
								this.showWarningMessage(message);
								break;
							}
						} else {
							config_file_name = generateConfigFile(row);
						}

						// generateConfigFile returns the file name on success, an empty string on
						// error, or the marker "RESTART_REQUERIED" when the file has to be placed
						// by hand. Only a real name moves the row to REGISTERED.
						if (config_file_name.equalsIgnoreCase("RESTART_REQUERIED")) {
							this.showWarningMessage("Device Registration Process was stoped.");
						} else if (!config_file_name.isBlank()) {
							setRegisterData(row);
						} else {
							String message = "Device Registration Process was stoped.";
							this.showWarningMessage(message);
						}

						break;
					case ACTIVATED:
						String device_ip = dataTable.getIDValueAt(row, Column.DEVICE_IP.ordinal());
						this.dataTable.setIDValueAt("",row, Column.WEBSOCKET_URL.ordinal(), false);
						// The config name is derived as in generateConfigFile, with the dots of
						// the IP removed, so octets 10, 0, 0 and 25 give
						// device_agent_app_ip_100025.cfg. The websocket URL cell is cleared before
						// the check.
						config_file_name = "device_agent_app_ip_" + device_ip.replace(".", "") + ".cfg";
						config_file_path = "C:\\\\Program Files (x86)\\\\Epicor\\\\CRE\\\\PaymentCompanionWindows\\\\Configs\\"
								+ config_file_name;
						File file = new File(config_file_path);
						
						if (file.exists()) {
							
							// deRegisterDevice returns a blank text on success, and only then does
							// setRegisterData stamp and save the row.
							String errMsg = deRegisterDevice(row);
							
							if(errMsg.isBlank()) {
								setRegisterData(row);
							}
							
						} else {
							pc_name = dataTable.getIDValueAt(row, Column.PC_NAME.ordinal());
							String message = "\"Configuration file for Device IP " + pc_name + "~" +  device_ip +
									" does not exist. You\ncannot continue deactivating the device. Contact Eclipse Support Team for more assistance.";
							this.showErrorMessage(message);
						}
						break;
					}
				} else {
					// Check if Device Agent application has been installed
					String message = "Device Agent application has not been installed yet.\t\n"
							+ "Please contact Eclipse Support for more assistance.";
					this.showErrorMessage(message);

				}
			} else {
				String message = "You need right permission to start Device "
						.concat(status.equals(Device_Status.DEACTIVATED) ? "Registration." : "De-Registration.");
				this.showWarningMessage(message);
			}
		} else if (status.equals(Device_Status.REGISTERED)) {
			// Customer Verification Code field validation
			String user_code = dataTable.getIDValueAt(row, Column.USER_VERIFICATION_CODE.ordinal());
			// Without a code, the user is asked whether the device shows one, where index 0 is
			// Yes. Any other answer releases and deregisters the device and, if the required
			// fields are present, restarts registration by calling this method with DEACTIVATED
			// and returning. If validation fails, the method goes on to the activation attempt.
			if(user_code.isBlank()) {
				String question = "Is the device showing the Verify code?";
				String[] button_titles = { "Yes", "No" };
				char[] mnemonics = { 'Y', 'N' };
				int response = EclipseOptionPane.showOptionDialog("QuestionAboutCode", this, question, this.getTitle(),
						EclipseOptionPane.QUESTION_MESSAGE, button_titles, mnemonics, 1);

				if (response != 0) {
					// Release and deregister the device
					deRegisterDevice(row);
					
					// Set status to DEACTIVATED
					boolean validation = validateRequiredData(row);
					if (validation) {
						updateStatus(row, col, Device_Status.DEACTIVATED);
						return;
					}
				}
			}
			
			// Check if the Device Agent Application is running
			String ipDevice = dataTable.getIDValueAt(row, Column.DEVICE_IP.ordinal());
			if(!ipDevice.isBlank()) {
				try {
					// A stopped device agent only produces a message, and activation is still
					// attempted below; an IOException from the check is printed and ignored.
					boolean isRunning = EPAProcessing.isDeviceAgentRunning();
					if(!isRunning) {
						EclipseOptionPane.showErrorMessage("deviceAgentnotAvailable", this,
								"Device Agent is not running, Please start it from the\n"
										+ "Epicor Payment Companion Master Application",
								"Epicor Payment Companion App");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Complete Activation Process
			boolean updated = Tools.uniBoolean(dataTable.getIDValueAt(row, Column.UPDATED.ordinal()));
			// Activation runs only when UPDATED is clear, meaning the row as shown matches what
			// was last stored; a row with pending edits gets a refusal instead.
			if (!updated) {
				setActivationMessage(row, "0% - Starting Activation");
				String errorMessage = completeActivation(row);
				if (!errorMessage.isBlank()) {
					this.showErrorMessage(errorMessage);
					LOGGER.error(errorMessage);
					// Recovery depends on the exact error text: a missing device agent triggers
					// release and deregistration, and an authentication failure offers the same if
					// the user picks Yes.
					if (errorMessage.equalsIgnoreCase("No Device Data found - No device agent found")) {
						// Release and deregister the device to reset
						deRegisterDevice(row);
					} else if (errorMessage.equalsIgnoreCase("Authentication failed")) {
						String question = "Do you want to restart the Activation process?";
						int response = EclipseOptionPane.showYesNoCancelDialog("QuestionAboutCode", this,
								question);
						if (response == EclipseOptionPane.YES_OPTION) {
							// Release and deregister the device to reset
							deRegisterDevice(row);
						}

					}
				}
			} else {
				
				String pc_name = Tools.uniString(dataTable.getIDValueAt(row, Column.PC_NAME.ordinal()));
				String message = "Changing data of " + pc_name + " is not allowed since registration was done.";
				this.showErrorMessage(message);
			}
		}
	}

	/**
	 * Releases the device by its agent ID and, only when that returns a blank text, deregisters it
	 * by IP. Any failure text is shown and returned; a blank return means both steps succeeded.
	 */
	private String deRegisterDevice(int row) {
		
		String errMsg = "";
		EPAProcessing processing = new EPAProcessing(false);
		String agentID = dataTable.getIDValueAt(row, Column.DEVICE_AGENT_ID.ordinal());
		errMsg = processing.doDeviceRelease(agentID);
		if(errMsg.isBlank()) {
			String deviceIP = dataTable.getIDValueAt(row, Column.DEVICE_IP.ordinal());
			errMsg = EPAProcessing.deRegisterDevice(deviceIP);
		}
		
		if (!errMsg.isBlank()) {
			EclipseOptionPane.showErrorMessage("deregister", this, errMsg);
		}
		
		return errMsg;
		
	}

	/**
	 * Writes progress or state text into the Cloud Activated button cell only; the hidden Cloud
	 * Status value is not touched.
	 */
	private void setActivationMessage(int row, String message) {
		this.dataTable.setValueAtAbsolute(message, row, Column.CLOUD_ENABLED_MSG.ordinal(), false);
	}

	/**
	 * Runs the activation steps for a REGISTERED row and returns an error text, which is blank
	 * when nothing was reported. The steps are: look up the row's mode, verify the user code
	 * against that mode's hub, store a changed websocket URL, wait ten seconds, authenticate the
	 * websocket, claim the device, push brand images, then mark the row ACTIVATED and save.
	 * Progress appears as 0 to 90 percent in the Cloud Activated cell.
	 */
	private String completeActivation(int modRow) {
	
		String cloudMode = dataTable.getIDValueAt(modRow, Column.MODE.ordinal());
		// The mode's value position in attribute CLOUD_MODE_ATT selects the matching hub URI. A
		// result of 0 means the mode is not configured, and the else branch at the end reports it.
		int cloudPos = Tools.locate(cloudMode, this.epa_hub_uris, CLOUD_MODE_ATT, 1);
		EPAProcessing epaProcessing = new EPAProcessing(true);
		String errorMessage = "";
		if (cloudPos > 0) {
			// Code verification data: record ID, mode, user code, tenant URL, customer ID, store number
			String recID = dataTable.getIDValueAt(modRow, Column.RECORD_ID.ordinal());
			String customerID = dataTable.getIDValueAt(modRow, Column.CUSTOMER_ID.ordinal());
			String storeNumb = dataTable.getIDValueAt(modRow, Column.STORE_NUMBER.ordinal());
			String userCode = dataTable.getIDValueAt(modRow, Column.USER_VERIFICATION_CODE.ordinal());
			String epa_hub_uri = epa_hub_uris.get(HUB_URI_ATT, cloudPos).toString();
			String tenantURL = getTenantURL();
			EDynArray data = new EDynArray();
			EDynArray response;
			data.set(1, recID);
			data.set(2, cloudMode);
			data.set(3, userCode);
			data.set(4, tenantURL);
			data.set(5, customerID);
			data.set(6, storeNumb);

			// The EPA.DYNAMIC.URL control record decides the request type: true uses
			// USER_CODE_VERIFICATION_V1, otherwise USER_CODE_VERIFICATION. The failure branch
			// below reads the same record again to pick the type for error parsing.
			boolean isDynamicURL = Tools.readControlRecord("EPA.DYNAMIC.URL").toBoolean();
			

			try {
				setActivationMessage(modRow, "20% - Code Verification");
				HashMap<String, String> header = new HashMap<String, String>();
				header.put("Accept", "application/json");
				header.put("Content-Type", "application/json");
				EPARequestType requestType = EPARequestType.USER_CODE_VERIFICATION_V1;
				
				if(!isDynamicURL) {
					requestType = EPARequestType.USER_CODE_VERIFICATION;
				}
				
				String jsonReq = epaProcessing.buildCodeVerificationJsonRequest(data, requestType, epa_hub_uri, header);
				if(jsonReq.isBlank()) {
					// A blank JSON request ends the method with null rather than an error string.
					return null;
				}
				response = epaProcessing.doRestRequest(epa_hub_uri, jsonReq, requestType, header);
				
			} catch (EPAException e) {
				// A rejected code is reported with a hint to review it. The response becomes a new
				// empty array for the checks below, and the cell reverts to REGISTERED.
				errorMessage = e.getMessage() + " - Please review your code.";
				response = new EDynArray();
				// Controlling User Verification Code error messages
				setActivationMessage(modRow, Device_Status.REGISTERED.toString());
				
			}
			
			// Response positions used here: 1 is the success flag, 2 the JSON body, 3 the HTTP
			// status code.
			boolean verf_complete = response.get(1).toBoolean();
			if (verf_complete) {
				
				// Get the dynamic url and do a web socket authentication
				try {
					setActivationMessage(modRow, "50% - Authenticating");
					String oldUrl = dataTable.getIDValueAtAbsolute(modRow, Column.WEBSOCKET_URL.ordinal());
					String jsonResp = response.get(2).toString();
					String websocketUrl = "";
					try {
						JSONObject json = new JSONObject(jsonResp);
						// The websocket URL is read from the epa_service_url field. Unparsable
						// JSON is logged and yields an empty URL, which is still stored when it
						// differs from the old one.
						websocketUrl = json.getString("epa_service_url");		
					} catch (JSONException e) {
						LOGGER.error(jsonResp, e);
						websocketUrl = "";
					}
					
					if (!websocketUrl.equalsIgnoreCase(oldUrl)) {
						dataTable.setIDValueAt(websocketUrl, modRow, Column.WEBSOCKET_URL.ordinal(), false);
						dataTable.setValueAtAbsolute(true, modRow, Column.UPDATED.ordinal(), false);
						saveData(getData(modRow), true, false);
						// Reapplied because the reload inside the save above rebuilt the Cloud
						// Activated cell from the stored REGISTERED state.
						setActivationMessage(modRow, "50% - Authenticating");
					}

					//
					// Wait for CP to connect and dynamic url to be changed
					//
					TimeUnit.SECONDS.sleep(10);

					// Show a message in the device agent app "Verification has been completed"
					String codeDeviceMsg = "Please wait for a \"Verification Completed\" message to appear on\n" + 
												"the Device's screen.";
					EclipseOptionPane.showMessageDialog("codeDeviceMsgDialog", this, codeDeviceMsg);
					epaProcessing.reloadSocketUrl(false);

					// doDeviceAuth response positions: 1 is the auth flag, 2 the error text, 3 the
					// device agent ID.
					response = epaProcessing.doDeviceAuth(true);

					boolean auth = response.get(1).toBoolean();
					if (auth) {
						
						epaProcessing.setWebSocketAuthorized(true);
						String deviceAgentID = response.get(3).toString();

						// Claim Device
						// ----------------------------------------------------------------
						// Should use agentID when claiming the device, not device_id
						// ----------------------------------------------------------------
						setActivationMessage(modRow, "80% - Claiming device");
						boolean claimed = epaProcessing.doDeviceClaim(deviceAgentID, false);
						
						// A failed claim with the agent still running offers one retry. If the
						// agent is stopped, or the user answers No, the failure path below runs.
						if(!claimed && EPAProcessing.isDeviceAgentRunning()) {
							String claimFailedMsg = "Claim failed but the device agent is running. If you would".concat(
								" like to try again, please read the instructions below.").concat(
								" Otherwise feel free to close this window or to click on NO.").concat(
								"\nInstructions:").concat(
								"\n1-Open \"Epicor Payment Companion Master App\".").concat(
								"\n2-Locate your device's agent.").concat(
								"\n3-Is the \"AGENT CURRENT STATE\" set to \"Registered\"?");
							int result = EclipseOptionPane.showConfirmDialog("claimFailedDialog", 
									this, claimFailedMsg, "Claim Error", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.ERROR_MESSAGE);
							if(result == EclipseOptionPane.YES_OPTION) {
								claimed = epaProcessing.doDeviceClaim(deviceAgentID, false);
							}
						}
						
						if (claimed) {
							
							epaProcessing.setWebSocketIsCPClaimed(true);
							setActivationMessage(modRow, "90% - Setting Images");
							epaProcessing.doBrandImagesSettingToDevice();
							
							// If claim device completes successfully, set Cloud Status to ACTIVATED and
							// if the updated flag is ON, save the value to Database
							this.dataTable.setValueAtAbsolute(Device_Status.ACTIVATED.toString(), modRow,
									Column.CLOUD_ENABLED_DESC.ordinal(), false);

							// UPDATED is set so the save below carries the ACTIVATED state and the
							// agent ID. That save passes load_data false, so modRow still points
							// at the same row for the writes that follow.
							this.dataTable.setValueAtAbsolute(true, modRow, Column.UPDATED.ordinal(), false);
							this.dataTable.setValueAtAbsolute(deviceAgentID, modRow, Column.DEVICE_AGENT_ID.ordinal(), false);

							boolean save = this.saveData(getData(modRow), false);

							if (save) {
								// UPDATED is set to false only if save completes successfully
								this.dataTable.setValueAtAbsolute(false, modRow, Column.UPDATED.ordinal(), false);
							}
							String message = "Device Activation Completed";
							setActivationMessage(modRow, Device_Status.ACTIVATED.toString());
							this.showMessageDialog(message);
						} else {
							// On claim failure the device is released and deregistered, the URL
							// and code are cleared, and the row is saved without dialogs. The
							// Cloud Activated cell reads DEACTIVATED, while the hidden state
							// column is not rewritten here.
							deRegisterDevice(modRow);
							
							errorMessage = "Device Claim Failed";
							dataTable.setValueAtAbsolute("", modRow, Column.WEBSOCKET_URL.ordinal(), false);
							dataTable.setValueAtAbsolute("", modRow, Column.USER_VERIFICATION_CODE.ordinal(), false);
							dataTable.setValueAtAbsolute(true, modRow, Column.UPDATED.ordinal(), false);
							setActivationMessage(modRow, Device_Status.DEACTIVATED.toString());
							
							boolean saved = saveData(getData(modRow), false, false);
							if (saved) {
								dataTable.setValueAtAbsolute(false, modRow, Column.UPDATED.ordinal(), false);
							}
						}

					} else {
						errorMessage = response.get(2).toString();
						setActivationMessage(modRow, Device_Status.REGISTERED.toString());
					}
				} catch (Exception e) {
					// Any exception during authentication or claim, including an interrupted
					// sleep, becomes its message text and leaves the row showing REGISTERED.
					errorMessage = e.getMessage();
					response = new EDynArray();
					setActivationMessage(modRow, Device_Status.REGISTERED.toString());
				}
			} else {
				// Failed verification sends the HTTP status from position 3 and the JSON body from
				// position 2 to parseErrorResponse. errorMessage stays blank here unless the
				// EPAException path above set it.
				int resp_code = response.get(3).toInt();
				String jsonResp = response.get(2).toString();
				EPARequestType requestType = EPARequestType.USER_CODE_VERIFICATION_V1;
				if(!Tools.readControlRecord("EPA.DYNAMIC.URL").toBoolean()) {
					requestType = EPARequestType.USER_CODE_VERIFICATION;
				}
				this.parseErrorResponse(jsonResp, requestType, resp_code);
				setActivationMessage(modRow, Device_Status.REGISTERED.toString());
			}
		} else {
			// An unknown mode is returned as an error and the row keeps showing REGISTERED.
			errorMessage = "Please review EPA Hub URIs configuration. " + cloudMode
					+ " does not match with none of settings.\n"
					+ "Please contact Eclipse Support Team for more assistance.";
					setActivationMessage(modRow, Device_Status.REGISTERED.toString());
		}
		return errorMessage;
	}

	/**
	 * Only code-verification responses with HTTP status 400 are parsed, and attribute 1 of the
	 * parsed detail is shown. Other statuses show nothing here, and other request types get a
	 * generic message.
	 */
	private void parseErrorResponse(String json, EPARequestType type, int resp_code) {
		String message = "";
		if(type.equals(EPARequestType.USER_CODE_VERIFICATION_V1) ||
				type.equals(EPARequestType.USER_CODE_VERIFICATION)) {
			if(resp_code == 400) {
				EDynArray errorDetail = parseRESTResponse(json, type, resp_code);
				if(errorDetail != null) {
				message = errorDetail.get(1).toString();
				EclipseOptionPane.showErrorMessage("Error", this, message);
				}
				
			}
		} else {
			message = "Error activating device";
			EclipseOptionPane.showErrorMessage("Error", this, message);
		}
		
		
	}

	/**
	 * Delegates JSON parsing to EPA.PARSE.JSON.ACTIVATION with 6 arguments: 1 the JSON, 2 the
	 * request type name, 3 the status code, with 4 returning the parsed detail and 5 an error. It
	 * returns null after showing a message when argument 5 is set or the call throws.
	 */
	private EDynArray parseRESTResponse(String json, EPARequestType type, int resp_code) {
		
		String errorMsg = "";
		
		try {
			EclipseSubroutine subr = new EclipseSubroutine("EPA.PARSE.JSON.ACTIVATION", 6);
			subr.setArg(1, json);
			subr.setArg(2, type.toString());
			subr.setArg(3, resp_code);
			subr.call();
			errorMsg = subr.getArg(5).toString();
			
			if(!errorMsg.isBlank()) {
				EclipseOptionPane.showErrorMessage("Error", this, errorMsg);
				errorMsg = "Error encountered while calling EPA.PARSE.JSON.ACTIVATION. Json response:" + json;
				LOGGER.error(errorMsg);
				return null;
			}
			
			String resp = subr.getArg(4).toString();
			EDynArray dataResp = new EDynArray(resp);
			return dataResp;
			
		} catch (Exception e) {
			EclipseOptionPane.showErrorMessage("Error", this, "An error has occurred while reading EPA Device Activation response.\n"
								+ "Please contact Eclipse Support Team for more assistance");
			errorMsg = "Error encountered while calling EPA.PARSE.JSON.ACTIVATION. Json response:" + json;
			LOGGER.error(errorMsg, e);
		}
		return null;
	}

	/**
	 * Reads EPA.MAINT.SETTINGS again on each call, so a tenant URL changed through control
	 * maintenance is picked up. It also refreshes the epa_settings field that generateConfigFile
	 * uses.
	 */
	private String getTenantURL() {
		this.epa_settings = Tools.readControlRecord("EPA.MAINT.SETTINGS");
		String tenantURL = Tools.uniString(epa_settings.get(EPA_Settings.TENANT_URL.getIndex()));
		return tenantURL;
	}

	/**
	 * Puts the row into REGISTERED: both cloud cells get the state name, the code is cleared,
	 * register day gets today's date in the internal date form, and register time gets the current
	 * epoch milliseconds that loadData compares against its 29-minute window. The row is saved
	 * without reload. UPDATED is cleared and the code prompt shown only on success, so after a
	 * failed save the REGISTERED branch of updateStatus refuses activation.
	 */
	private void setRegisterData(int row) {
		// Set Cloud Status Description to "Registered"
		int today_date = Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(Calendar.getInstance().getTime()));
		this.dataTable.setValueAtAbsolute(true, row, Column.UPDATED.ordinal(), false);
		this.dataTable.setValueAtAbsolute(Device_Status.REGISTERED.toString(), row,
				Column.CLOUD_ENABLED_DESC.ordinal(), false);
		this.dataTable.setValueAtAbsolute(Device_Status.REGISTERED.toString(), row, Column.CLOUD_ENABLED_MSG.ordinal(),
				false);

		// Clear User Verification Code
		this.dataTable.setValueAtAbsolute("", row, Column.USER_VERIFICATION_CODE.ordinal(), false);

		this.dataTable.setValueAtAbsolute(today_date, row, Column.REGISTER_DAY.ordinal(), false);

		this.dataTable.setValueAtAbsolute(System.currentTimeMillis(), row, Column.REGISTER_TIME.ordinal(), false);

		EDynArray data = this.getData(row);
		if (this.saveData(data, false)) {
			String message = "You should be able to see the User Device Code on Device's screen. Please enter\n"
					+ "the code to continue with the activation process. This code will expire in the next \n"
					+ "30 mins, after that, you will have to initate the registration process again.";

			this.showMessageDialog(message);
			this.dataTable.setValueAtAbsolute(false, row, Column.UPDATED.ordinal(), false);
		}
	}

	/**
	 * Builds one device record from a model row, with attribute n holding the column whose
	 * getIndex() is n. Attribute 16, the Cloud Activated display text, is left unset. The result
	 * passes through Tools.lower, and that form is what saveData sends to the subroutine.
	 */
	private EDynArray getData(int modRow) {
		EDynArray data = new EDynArray();
		data.set(1, this.dataTable.getIDValueAt(modRow, Column.RECORD_ID.ordinal()));
		data.set(2, this.dataTable.getIDValueAt(modRow, Column.PC_NAME.ordinal()));
		data.set(3, this.dataTable.getIDValueAt(modRow, Column.PC_DESCRIPTION.ordinal()));
		data.set(4, this.dataTable.getIDValueAt(modRow, Column.BRANCH.ordinal()));
		data.set(5, this.dataTable.getIDValueAt(modRow, Column.DEVICE_IP.ordinal()));
		data.set(6, this.dataTable.getIDValueAt(modRow, Column.DEVICE_PORT.ordinal()));
		data.set(7, this.dataTable.getIDValueAt(modRow, Column.SERIAL_NUMBER.ordinal()));
		data.set(8, this.dataTable.getIDValueAt(modRow, Column.HW_SERIAL_NUMBER.ordinal()));
		data.set(9, this.dataTable.getIDValueAt(modRow, Column.MODE.ordinal()));
		data.set(10, this.dataTable.getIDValueAt(modRow, Column.LANE_ID.ordinal()));
		data.set(11, this.dataTable.getIDValueAt(modRow, Column.CUSTOMER_ID.ordinal()));
		data.set(12, this.dataTable.getIDValueAt(modRow, Column.STORE_NUMBER.ordinal()));
		data.set(13, this.dataTable.getIDValueAt(modRow, Column.USER_VERIFICATION_CODE.ordinal()));
		data.set(14, this.dataTable.getIDValueAt(modRow, Column.DEVICE_AGENT_ID.ordinal()));
		data.set(15, this.dataTable.getIDValueAt(modRow, Column.DEVICE_ACCESS_TOKEN.ordinal()));
		data.set(17, this.dataTable.getIDValueAt(modRow, Column.CLOUD_ENABLED_DESC.ordinal()));
		data.set(18, this.dataTable.getIDValueAt(modRow, Column.DEVICE_STATUS.ordinal()));
		data.set(19, this.dataTable.getIDValueAt(modRow, Column.UPDATED.ordinal()));
		data.set(20, this.dataTable.getIDValueAt(modRow, Column.REGISTER_DAY.ordinal()));
		data.set(21, this.dataTable.getIDValueAt(modRow, Column.REGISTER_TIME.ordinal()));
		data.set(22, this.dataTable.getIDValueAt(modRow, Column.UVC_EXPIRED.ordinal()));
		data.set(23, this.dataTable.getIDValueAt(modRow, Column.BRANCH_VALIDATION.ordinal()));
		data.set(24, this.dataTable.getIDValueAt(modRow, Column.WEBSOCKET_URL.ordinal()));

		data = new EDynArray(Tools.lower(data));
		return data;
	}

	/**
	 * Returns the local host name at attribute 1 and its address at attribute 2. When the host
	 * cannot be resolved, the error is logged and an empty array comes back.
	 */
	private EDynArray getWorkStationInfo() {
		EDynArray data = new EDynArray();
		try {
			InetAddress localHost = InetAddress.getLocalHost();
			data.set(1, localHost.getHostName());
			data.set(2, localHost.getHostAddress());
		} catch (UnknownHostException e) {
			LOGGER.error("Error trying to obtain the WorkStation Name." + e);
		}
		return data;

	}

	/**
	 * Writes the device agent configuration for a row and returns its file name, an empty string
	 * on failure, or "RESTART_REQUERIED" when the user must place the file by hand. Settings come
	 * from epa_settings, device values from the row, and the hub URI and dev-mode flag from the
	 * cloud URI entry of the row's mode.
	 */
	private String generateConfigFile(int row) {

		String log_path = Tools.uniString(this.epa_settings.get(EPA_Settings.LOG_PATH.getIndex()));
		String logging_level = Tools.uniString(this.epa_settings.get(EPA_Settings.LOGGING_LEVEL.getIndex()));
		String epa_conn_retry = Tools.uniString(this.epa_settings.get(EPA_Settings.EPA_CONN_RETRY.getIndex()));
		String pinpad_conn_retry = Tools.uniString(this.epa_settings.get(EPA_Settings.PINPAD_CONN_RETRY.getIndex()));
		String device_ip = dataTable.getIDValueAt(row, Column.DEVICE_IP.ordinal());
		String device_port = dataTable.getIDValueAt(row, Column.DEVICE_PORT.ordinal());
		String customer_id = dataTable.getIDValueAt(row, Column.CUSTOMER_ID.ordinal());
		String store_number = dataTable.getIDValueAt(row, Column.STORE_NUMBER.ordinal());
		String cloud_mode = dataTable.getIDValueAt(row, Column.MODE.ordinal());
		String config_file_name = "device_agent_app_ip_" + device_ip.replace(".", "") + ".cfg";
		String config_file_path = "C:\\\\Program Files (x86)\\\\Epicor\\\\CRE\\\\PaymentCompanionWindows\\\\Configs\\\\"
				+ config_file_name;
		// Each device gets its own log subfolder named by the IP without dots; for octets 10, 0, 0
		// and 25 the folder is the configured log path plus 100025.
		log_path = log_path + "\\" + device_ip.replace(".", "");

		String dev_mode = "false";

		int sv_pos = Tools.locate(cloud_mode, this.epa_hub_uris, CLOUD_MODE_ATT, 1);

		if (sv_pos > 0) {
			boolean prod_mode = this.epa_hub_uris.get(PROD_MODE_ATT, sv_pos).toBoolean();
			// A production flag that reads false at the mode's position turns on is_dev_mode in
			// the file.
			if (!prod_mode) {
				// Enable Development Mode
				dev_mode = "true";
			}

			String epa_hub_uri = this.epa_hub_uris.get(HUB_URI_ATT, sv_pos).toString();
			String enable_device_agent = "true";

			try {
				String file_content = "[AppData]\r\n"
						+ "# App data path would have most of runtime files created including logs in respective sub folders\r\n"
						+ "app_data_path={app_data_path}\r\n"
						+ "\r\n" + "[Logging]\r\n"
						+ "# Application level logs supported log levels are CRITICAL, ERROR, WARNING, INFO, DEBUG\r\n"
						+ "app_log_level={app_log_level}\r\n" + "\r\n"
						+ "[DevModeOptions]\r\n" + "# Default value false\r\n" + "is_dev_mode={dev_mode}\r\n" + "\r\n"
						+ "[EpaHubConfig]\r\n" + "# EPA_HUB URI that device agent consumes\r\n"
						+ "epa_hub_uri={epa_hub_uri}  \r\n" + "\r\n" + "[DeviceAgentConfig]\r\n"
						+ "enable_device_agent={enable_device_agent}\r\n" + "[ConsumingAppConfig]\r\n"
						+ "# Consuming application configs\r\n" + "customer_identifier={customer_identifier}\r\n"
						+ "store_no={store_no}\r\n" + "\r\n" + "[IP]\r\n"
						+ "#To configure IP model of communication\r\n" + "ip_address={device_ip_address}\r\n"
						+ "ip_port={device_port}\r\n" + "pinpad_conn_retry_count={pinpad_conn_retry_count}\r\n" + "\r\n"
						+ "[EpaConnRetryConfig]\r\n" + "#To configure no of reconnection attempt for EPA service\r\n"
						+ "epa_conn_retry_count={epa_conn_retry_count}";

				// String.replace swaps every occurrence of each placeholder, and values are
				// inserted as they are, without escaping.
				file_content = file_content.replace("{app_data_path}", log_path).replace("{app_log_level}", logging_level)
						.replace("{dev_mode}", dev_mode).replace("{epa_hub_uri}", epa_hub_uri)
						.replace("{enable_device_agent}", enable_device_agent)
						.replace("{customer_identifier}", customer_id).replace("{store_no}", store_number)
						.replace("{device_ip_address}", device_ip).replace("{device_port}", device_port)
						.replace("{pinpad_conn_retry_count}", pinpad_conn_retry)
						.replace("{epa_conn_retry_count}", epa_conn_retry);

				File file = new File(config_file_path);
				File folder = new File("C:\\\\Program Files (x86)\\\\Epicor\\\\CRE\\\\PaymentCompanionWindows\\\\Configs");
				BufferedWriter bw = null;

				// File.canWrite is false for a file that does not exist yet, so a first-time
				// config always takes the temporary-directory and robocopy route below; only an
				// existing writable file is overwritten directly.
				if (file.canWrite()) {
					bw = new BufferedWriter(new FileWriter(file));
					bw.write(file_content);
					bw.close();

				} else {
					File tmpdir = Files.createTempDirectory("epicor").toFile();
					String tempPath = tmpdir.getCanonicalPath() + "\\" + config_file_name;

					file = new File(tempPath);
					bw = new BufferedWriter(new FileWriter(file));
					bw.write(file_content);
					bw.close();

					// robocopy copies the named file from the temporary directory into the Configs
					// folder, and /is and /it make it copy even when the target looks the same.
					// runProcess counts any standard-error text as failure.
					String[] commandToMove = { "robocopy", "\"" + tmpdir.getCanonicalPath() + "\"",
							"\"C:\\\\Program Files (x86)\\\\Epicor\\\\CRE\\\\PaymentCompanionWindows\\\\Configs\"",
							"\"" + config_file_name + "\"", "/is", "/it" };

					boolean wasCopied = runProcess(commandToMove) ;

					// The temporary directory is only scheduled for deletion when the JVM exits,
					// so the copy stays available while the user moves it by hand.
					tmpdir.deleteOnExit();

					if (wasCopied) {
						return config_file_name;
					} else {

						String warningMessage = "Due to system restrictions, we are unable to save the file in the final destination "
								+ "\nGenerated configuration file will be saved into a temporal directory, please copy or cut it.\n"
								+ "At closing this message the file explorer with file will be shown.";
						EclipseOptionPane.showWarningMessage("", this, warningMessage);

						// When copying fails, the desktop handler opens the temporary folder and
						// then the Configs folder, and the restart marker is returned so
						// updateStatus stops the registration.
						Desktop.getDesktop().open(tmpdir);
						warningMessage = "Please paste it in his final directory (it will be automatically open at closing this message) \n"
								+ "And please restart process again.";
						EclipseOptionPane.showWarningMessage("", this, warningMessage);
						Desktop.getDesktop().open(folder);
						config_file_name = "RESTART_REQUERIED";
						return config_file_name;
					}

				}

				return config_file_name;
			} catch (Exception e) {
				config_file_name = "";
				String errMsg = "An error has ocurred during configuration file creation.\n"
						+ "Please contact Eclipse Support Team for more assistance.";
				this.showErrorMessage(errMsg);
				LOGGER.error(errMsg, e);

				return config_file_name;
			}
		} else {
			config_file_name = "";
			String errMsg = "Please review EPA Hub URIs configuration. " + cloud_mode
					+ " does not match with none of settings.\n"
					+ "Please contact Eclipse Support Team for more assistance.";
			EclipseOptionPane.showErrorMessage("Error", this, errMsg);
			LOGGER.error(errMsg);

			return config_file_name;

		}

	}

	/**
	 * Runs a command, reads all standard output and then all standard error, and returns true when
	 * standard error held nothing but whitespace. The exit code is not read, and both failure
	 * cases show an error dialog.
	 */
	private boolean runProcess(String[] statement) {

		boolean error = false;
		Runtime rt = Runtime.getRuntime();
		StringBuilder out = new StringBuilder("");
		StringBuilder err = new StringBuilder("");

		try {
			Process pr = rt.exec(statement);
			BufferedReader br_out = new BufferedReader(new InputStreamReader(pr.getInputStream()));

			String line_out = "";
			while ((line_out = br_out.readLine()) != null) {
				out.append(line_out);
			}

			if (!out.toString().isBlank()) {
				LOGGER.debug("*** OUT *** :" + out.toString());
			}

			BufferedReader br_err = new BufferedReader(new InputStreamReader(pr.getErrorStream()));

			String line_err = "";
			while ((line_err = br_err.readLine()) != null) {
				err.append(line_err);
			}

			if (!err.toString().isBlank()) {
				error = true;
				LOGGER.error("No out was registered from running " + statement[0]);
				LOGGER.error("*** Error: " + err.toString());
				EclipseOptionPane.showErrorMessage("", this,
						"Error occurred while Device Registration.\n" + "Please contact Support Team for more assistance");
			}

			br_out.close();
			br_err.close();

		} catch (IOException e) {
			LOGGER.error("An error ocurred while running statement to intiate the Device Registration.", e);
			EclipseOptionPane.showErrorMessage("", this, "Error was thrown while Device Registration.\n"
					+ "Please contact Support Team for more assistance");
			error = true;
		}

		return !error;
	}

	/**
	 * Saves the whole table with notifications and reloads it when load_data is set; the Save
	 * command uses this overload.
	 */
	private boolean saveData(boolean load_data) {
		EDynArray data = this.dataTable.getData();
		return this.saveData(data, load_data);
	}

	/**
	 * Saves the whole table with notifications but without reload; the close and Exit paths use
	 * this overload.
	 */
	private boolean saveData() {
		EDynArray data = this.dataTable.getData();
		return this.saveData(data, false, true);
	}

	/**
	 * Saves the given device data, showing notifications.
	 *
	 * @param data      device data to store
	 * @param load_data reload the table after saving
	 */
	private boolean saveData(EDynArray data, boolean load_data) {
		return this.saveData(data, load_data, true);
	}
	
	/**
	 * Saves the given device data through EPA.DEVICE.MAINT.
	 *
	 * @param data       device data to store
	 * @param load_data  reload the table after saving
	 * @param show_notif show the subroutine notification and the update message
	 */
	private boolean saveData(EDynArray data, boolean load_data, boolean show_notif) {
		String errorMsg = "";
		try {
			EclipseSubroutine subr = new EclipseSubroutine("EPA.DEVICE.MAINT", 5);
			subr.setArg(0, data);
			// Argument 1 set to true marks a store request, unlike the read in getEPADeviceData.
			// Argument 4 carries the record IDs collected by deleteRow, or null when nothing was
			// deleted.
			subr.setArg(1, true);
			subr.setArg(4, this.removedData);
			subr.call();

			errorMsg = subr.getArg(2).toString();
			
			// An error text from the subroutine is always shown and fails the save, even when
			// show_notif is false.
			if (!errorMsg.isBlank()) {
				EclipseOptionPane.showErrorMessage("Error", this, errorMsg);
				LOGGER.error(errorMsg);
				return false;
			}
			
			String notifMsg = subr.getArg(3).toString();
			if (!notifMsg.isBlank() && show_notif) {
				EclipseThreadHelper.executeContentPaneWorker(this, new EclipseThreadWorker() {

					@Override
					protected Void run() {
						EclipseOptionPane.showConfirmDialog("", EPADeviceMaintenance.this, notifMsg,
								"EPA Device Maintenance - Notification", EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
						return null;
					}
					
				});
				LOGGER.info(notifMsg);
			}

		} catch (Exception e) {
			errorMsg = "Error encountered while calling EPA.DEVICE.MAINT.";
			LOGGER.error(errorMsg, e);
			EclipseOptionPane.showErrorMessage("", this, "Error was thrown while Device Data was being stored.\n"
					+ "Please contact Support Team for more assistance");
			return false;
		}

		// The confirmation and the reload happen only after a successful call; with load_data set,
		// the table, oldData and every derived cell are rebuilt.
		if (show_notif) {
			this.showMessageDialog("EPA Device information has been updated.");
		}
		
		if (load_data) {
			loadData();
		}
		return true;
	}

	/**
	 * Checks every row flagged UPDATED for branch, computer name and IP. The first incomplete row
	 * is named in a warning and stops the save, and rows without the flag are not checked.
	 */
	private boolean verifySave() {
		// Verify all data has been entered for added/updated Computer Name
		EDynArray tableData = dataTable.getData();
		for (int i = 0; i < tableData.dcount(); i++) {
			boolean updated = Tools.uniBoolean(tableData.get(i + 1, Column.UPDATED.getIndex(), 1));
			String branch = tableData.get(i + 1, Column.BRANCH.getIndex()).toString();
			String computerName = tableData.get(i + 1, Column.PC_NAME.getIndex(), 1).toString();
			String deviceIP = tableData.get(i + 1, Column.DEVICE_IP.getIndex()).toString();
			boolean isAllSet = !branch.isBlank() && !computerName.isBlank() && !deviceIP.isBlank();
			String msg = "";
			if (updated & !isAllSet) {
				msg = "Computer: " + computerName + " requires branch and IP set.";
				EclipseOptionPane.showWarningMessage("", this, msg);
				return false;
			}
		}
		return true;
	}

}
