/*
 * Stand-in for the ERP host server (not part of the client): the subroutines it runs. The record
 * subroutines read and write the record store; the logon path, look-ups, the load and save pairs
 * of one record and a few more answer from the data files; any other subroutine answers with its
 * arguments unchanged.
 */
package standin.host;

import com.intuit.dms.framework.unitools.security.Crypt;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.logging.Logger;

/**
 * The subroutine table: name to handler. A handler gets the arguments as sent, padded to the
 * declared count, and changes them in place.
 */
final class Subroutines {

	private static final Logger LOGGER = Logger.getLogger(Subroutines.class.getName());

	/** the error text of a read of a record that does not exist */
	static final String NOT_FOUND = "Record does not exist";

	interface Handler {
		void call(Call call);
	}

	/**
	 * One subroutine call: the arguments and the session it runs in.
	 */
	static final class Call {
		final String[] args;
		final String userId;

		Call(String[] args, String userId) {
			this.args = args;
			this.userId = userId;
		}

		String arg(int index) {
			return args[index] == null ? "" : args[index];
		}
	}

	private final HostData data;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();

	/** add-on products a test turned on (Common option 63); none by default */
	private final Set<Integer> enabledAddOns = new TreeSet<Integer>();

	/** the names of the subroutines answered by echo, each logged once */
	private final Set<String> echoed = ConcurrentHashMap.newKeySet();

	/** validations.txt: the S: validations by name, as file, shown attributes, filled field, id prefix (null: none) */
	private final Map<String, String[]> validations = new HashMap<String, String[]>();

	/** printers.txt: location, printer id, tray, form, make */
	private final List<String[]> printers;

	/** the common options (number to value) each user's session sent with JAVA.REFRESH.COMMON */
	private final Map<String, Map<String, String>> commonValues = new ConcurrentHashMap<String, Map<String, String>>();

	Subroutines(HostData data) throws IOException {
		this.data = data;
		printers = data.table("printers.txt");
		for (String[] row : data.table("validations.txt"))
			validations.put(row[0], Arrays.copyOfRange(row, 1, 5));

		// record store (argument layouts: see the client's com.obnedor.Tools)
		handlers.put("JAVA.READ.RECORD", this::readRecord);
		handlers.put("JAVA.WRITE.RECORD", this::writeRecord);
		handlers.put("JAVA.UPDATE.RECORD", this::updateRecord);
		handlers.put("JAVA.UPDATE.RECORD.BR", this::updateRecordAndBranch);
		handlers.put("JAVA.DELETE.RECORD", this::deleteRecord);
		handlers.put("JAVA.READ.CONTROL", this::readControl);
		handlers.put("READ.CONTROL.REC", this::readControlConverted);
		handlers.put("JAVA.CONV.IDS", this::convertIds);
		handlers.put("JAVA.GET.NEW.ID", this::getNewId);

		// look-ups (argument layouts: see the client's com.obnedor.inputs.Validation)
		handlers.put("JAVA.VALIDATE.INP", this::validate);
		handlers.put("JAVA.VALIDATE.INP.LIST", this::validateList);

		// logon path
		handlers.put("SOLAR.J2EE.GET.USER.DATA", this::getUserData);
		handlers.put("SOLAR.GET.LOGIN.DATA", call -> call.args[1] = data.getLoginData());
		handlers.put("JAVA.PREFETCH.IMAGES", call -> call.args[0] = "");
		handlers.put("JAVA.SCREEN.SETTINGS.GET", call -> {
			call.args[1] = "";
			call.args[2] = "";
		});
		handlers.put("J2EE.GET.ACCOUNT.LABEL", call -> {
			call.args[2] = "";
			call.args[3] = "";
		});
		handlers.put("JAVA.GET.ALL.AUTH.KEYS", call -> {
			call.args[0] = "";
			call.args[1] = "";
		});
		handlers.put("CLOG.GET.USER.REVIEW.CT", call -> call.args[1] = "0");
		handlers.put("RPTS.GET.USER.UNREAD.CT", call -> call.args[1] = "0");
		handlers.put("SELECT.PTR.READ", this::selectPrinter);
		handlers.put("JAVA.REFRESH.COMMON", this::refreshCommon);
		handlers.put("SOLAR.WIDGET.LOAD", call -> {
			call.args[1] = "";
			call.args[2] = "";
			call.args[3] = "";
		});
		handlers.put("SCHED.CHK.ONOFF", call -> call.args[2] = "");

		// branches, control records, entities, menus, times and zip codes from the data
		handlers.put("JAVA.GET.ALL.CMPS", this::getAllControlRecords);
		handlers.put("CONTROL.MAINT.GET.DATA", this::getControlFields);
		handlers.put("JAVA.BR.TERR.LOAD", this::loadBranches);
		handlers.put("JAVA.GET.HIER", this::getHierarchies);
		handlers.put("PROD.BR.MAINT.GET.DATA", this::branchAccessRows);
		handlers.put("JAVA.CREATE.ENTITY", this::createEntity);
		handlers.put("JAVA.ENTITY.BR.CHK.AUTH", this::checkEntityBranch);
		handlers.put("JAVA.GET.ENTITY.PNS", this::getEntityPartNumbers);
		// [0] → the accounts a user may be given (GLOBAL.DATA ACCOUNTS), [1] → commission plans: none (UserMaintenance)
		handlers.put("JAVA.INIT.USER.MAINT", call -> {
			String accounts = data.readRecord("GLOBAL.DATA", "ACCOUNTS");
			call.args[0] = accounts == null ? "" : accounts;
			call.args[1] = "";
		});
		// [0] → the product statuses, attribute 1 of control record PROD.STATUS; [1]-[4] stay empty: no product
		// types, the client's own weight unit and decimals, no matrix types (ProductMaint.frameOpened)
		handlers.put("JAVA.PRODUCT.MAINT.INFO", call -> call.args[0] = DynArrays.extract(Objects.toString(readControlRecord("", "PROD.STATUS"), ""), 1, 0));
		// [0] → the price classes the user may use: all, attribute 1 of control record VALID.CLASSES (EntityNewWizard.checkPricingAuthorization)
		handlers.put("UT.GET.PRICE.CLASSES", call -> call.args[0] = DynArrays.extract(Objects.toString(readControlRecord("", "VALID.CLASSES"), ""), 1, 0));
		// [0] → a new vendor's id, [1] → its record, as JAVA.CREATE.ENTITY gives them; [2] → no freight terms: the
		// wizard offers its own (EntityNewWizard.frameOpened)
		handlers.put("JAVA.VEN.WIZARD.NEW.ENT", call -> {
			Call vendor = new Call(new String[] { "V", "", "" }, call.userId);
			createEntity(vendor);
			call.args[0] = vendor.args[1];
			call.args[1] = vendor.args[2];
		});
		// [0] → the ids of the SHIP.VIAS records, each followed by an attribute mark (CustomerDeliveryMaint.frameOpened,
		// BranchMaint, BranchShipViaOverride)
		handlers.put("GET.ALL.SHIP.VIAS", call -> {
			call.args[0] = "";
			for (String id : data.records("SHIP.VIAS").keySet())
				call.args[0] += id + DynArrays.AM;
		});
		// [0] branches, values of attribute 1 → [1] their names (TERRITORY attribute 1) at the same positions (VendorDropPointMaint.display)
		handlers.put("GET.BRS.NAMES", names("TERRITORY"));
		// [0] customers, values of attribute 1 → [1] their names (ENTITY attribute 1) at the same positions (CustomerDeliveryMaint.initData)
		handlers.put("CUS.GET.NAMES", names("ENTITY"));
		// [3] a call tracker's entity → [0] C for a customer, V for a vendor, else none (CallTrackingEntry.getType)
		handlers.put("JAVA.CALL.TRACKING.TYPE", call -> call.args[0] = trackerType(call.arg(3)));
		// [0] call tracker, [4] a new one's entity (else the tracker's, TRACKING.LOG attribute 19) → [1] the entity's type, as
		// JAVA.CALL.TRACKING.TYPE gives it, [2] its name (ENTITY attribute 1); [6] set (no tracker read yet) → [7] to [12]
		// the tracker as JAVA.READ.TRACKING.LOG gives it at [1] to [6]: record, new flag, date/time opened, reader ids
		// and names, reason-required flag; the others come back as sent (CallTrackingEntry.getData)
		handlers.put("JAVA.JOB.TRACKING.ENTRY", call -> {
			String entity = !call.arg(4).isEmpty() ? call.arg(4) : DynArrays.extract(Objects.toString(data.readRecord("TRACKING.LOG", call.arg(0)), ""), 19, 0);
			call.args[1] = trackerType(entity);
			call.args[2] = DynArrays.extract(Objects.toString(data.readRecord("ENTITY", entity), ""), 1, 0);
			if (isTrue(call.arg(6)))
				System.arraycopy(call("JAVA.READ.TRACKING.LOG", 8, new String[] { call.arg(0) }, call.userId), 1, call.args, 7, 6);
		});
		// [2] "1" buy lines, else price lines → [0] the ids of the BUY.LINE or PRICE.LINE records, [1] their descriptions
		// (attribute 1), one a value at the same positions (MultiplePricelineInputDialog.getIDs)
		handlers.put("JAVA.PHYS.PLINE.GET.IDS", call -> {
			Map<String, String> lines = data.records(call.arg(2).equals("1") ? "BUY.LINE" : "PRICE.LINE");
			List<String> descriptions = new ArrayList<String>();
			for (String line : lines.values())
				descriptions.add(DynArrays.extract(line, 1, 0));
			call.args[0] = DynArrays.join(new ArrayList<String>(lines.keySet()), DynArrays.VM);
			call.args[1] = DynArrays.join(descriptions, DynArrays.VM);
		});
		// [0] customer, [3] mode: UPDATE [1] its reorder pad's excluded products, one a value: kept in the stand-in's file
		// REORDER.PAD.EXCL; any other → [1] them, one an attribute: product ü description (PRODUCT attribute 1); [2] → error:
		// none (CustomerMaint.callRoutine)
		handlers.put("CUS.REORDER.PAD.EXC.PRDS", call -> {
			List<String> rows = new ArrayList<String>();
			for (String product : DynArrays.split(Objects.toString(data.readRecord("REORDER.PAD.EXCL", call.arg(0)), ""), DynArrays.VM))
				if (!product.isEmpty())
					rows.add(product + DynArrays.SVM + DynArrays.extract(Objects.toString(data.readRecord("PRODUCT", product), ""), 1, 0));
			if (call.arg(3).equals("UPDATE"))
				data.writeRecord("REORDER.PAD.EXCL", call.arg(0), call.arg(1));
			else
				call.args[1] = DynArrays.join(rows, DynArrays.AM);
			call.args[2] = "";
		});
		handlers.put("MENUS.GET.SINGLE.MENU", this::getMenu);
		handlers.put("MENU.UPD", this::updateMenus);
		handlers.put("JAVA.CONV.TIME", this::convertTime);
		handlers.put("JAVA.OCONV", this::convertOut);
		handlers.put("LBL.GET.VALID.FORMATS", this::getLabelFormats);
		handlers.put("PRINTER.FAX.ARRAY", this::getPrinterFaxList);
		handlers.put("ZIP.CODE.GET", this::getZipCode);
		// [0] → the message groups, one an attribute (BulletinBoardMaintenance.loadValidMessageGroups)
		handlers.put("BB.MAINT.GET.MSG.GROUPS", call -> call.args[0] = String.join(String.valueOf(DynArrays.AM), data.records("MSG.GROUPS").keySet()));
		// [0] → the active widgets: none; [1] → the base widgets, the ids (value 1 of each attribute)
		// of control record SOLAR.WIDGETS in its order (WidgetAdministration.getNewRecord)
		handlers.put("GET.ACTIVE.WIDGETS", call -> {
			List<String> ids = new ArrayList<String>();
			for (String widget : DynArrays.split(Objects.toString(readControlRecord("", "SOLAR.WIDGETS"), ""), DynArrays.AM))
				ids.add(DynArrays.extract(widget, 1, 1));
			call.args[0] = "";
			call.args[1] = DynArrays.join(ids, DynArrays.VM);
		});

		// passwords (see the client's Tools.encryptPassword, PasswordChecker and ChangePassword)
		handlers.put("ENCRYPT.PASSWORD", call -> call.args[1] = Crypt.encryptPassword(call.arg(0).toCharArray()));
		handlers.put("UT.PASSWORD.CHECK", call -> call.args[0] = matches(call.arg(1), call.arg(2)) + DynArrays.AM + matches(call.arg(1), call.arg(0)));
		handlers.put("PASSWORD.UPDATE", this::updatePassword);
		handlers.put("JAVA.UT.GET.AUTH", this::authorize);

		// record-pairs.txt: the load, save and delete subroutines of one record of a file (a name on two rows: both;
		// a kind "load n=MODE" only when argument n is MODE)
		for (String[] row : data.table("record-pairs.txt")) {
			String[] kind = row[1].split("[ =]");
			Handler handler = kind[0].equals("load") ? call -> loadRecord(call, row)
					: kind[0].equals("save") ? call -> saveRecord(call, row) : call -> data.deleteRecord(row[2], recordId(call, row[3]));
			handlers.merge(row[0], kind.length < 3 ? handler : call -> {
				if (call.arg(toInt(kind[1])).equals(kind[2]))
					handler.call(call);
			}, Subroutines::both);
		}
		// a contact's load also gives its entities
		handlers.merge("JAVA.READ.CONTACT", this::readContactEntities, Subroutines::both);
		// a role's load also gives [2] its users, one an attribute: user ý name (INITIALS attribute 3), those whose INITIALS
		// record holds the role in attribute 117, one a value (UserRole.initRoleID, DefineRoleTab)
		handlers.merge("JAVA.USER.ROLES.GET", call -> {
			List<String> users = new ArrayList<String>();
			for (Map.Entry<String, String> user : data.records("INITIALS").entrySet())
				if (DynArrays.split(DynArrays.extract(user.getValue(), 117, 0), DynArrays.VM).contains(call.arg(0)))
					users.add(user.getKey() + DynArrays.VM + DynArrays.extract(user.getValue(), 3, 0));
			call.args[2] = DynArrays.join(users, DynArrays.AM);
		}, Subroutines::both);
		// AT.GET.SUBR at level [4] Control (TriggerSubroutineOverride): the subroutine that control record
		// ACTIVITY.TRIGGER.OVERRIDES gives trigger [2] and activity [3] (1 ATP~trigger, 2 ATD~activity, 3 subroutine, one a
		// value: ActivityTriggerOverrides.getNewRecord), where it gives one, over the default
		handlers.merge("AT.GET.SUBR", call -> {
			String overrides = Objects.toString(readControlRecord("", "ACTIVITY.TRIGGER.OVERRIDES"), "");
			for (int i = DynArrays.split(DynArrays.extract(overrides, 1, 0), DynArrays.VM).size(); i > 0; i--)
				if (call.arg(4).equals("Control") && !DynArrays.extract(overrides, 3, i).isEmpty()
						&& (DynArrays.extract(overrides, 1, i) + DynArrays.extract(overrides, 2, i)).equals("ATP~" + call.arg(2) + "ATD~" + call.arg(3)))
					call.args[0] = DynArrays.extract(overrides, 3, i);
		}, Subroutines::both);

		// the bulletin board's messages, records of the stand-in's file BB.MESSAGES: 1 message, 2 and 3 start
		// and end date (MM/dd/yyyy), 4 and 5 start and end time (HH:mm), 6 message group, 7 from user
		handlers.put("BB.MESSAGE.SAVE", this::saveBulletinMessage);
		handlers.put("BB.MAINT.MESSAGE.GET", call -> call.args[0] = bulletinMessages(false));
		handlers.put("BB.MESSAGE.GET", call -> call.args[0] = bulletinMessages(true));
		handlers.put("BB.MESSAGE.DELETE", call -> data.deleteRecord("BB.MESSAGES", call.arg(0)));
		handlers.put("JAVA.OE.CALL", this::orderEntryCall);
		handlers.put("JAVA.GL.REC", this::glAccount);
		handlers.put("TERR.MAINT.RECALL", this::recallTerritory);
		handlers.put("TERR.MAINT.SAVE", this::saveTerritory);
		handlers.put("JAVA.FORMS.API.MAINT", this::formsApi);
		// [0] procure group, [1] and [2] new and old master: alike (a group's load) → [3] its PROCURE.GROUP and [4] its
		// PROCURE.GROUP.BR record (ProcureGroupMaint.displayData); a master changed is the host's own merge: echoed
		handlers.put("PROC.GRP.MAINT.GET.DATA", call -> {
			if (call.arg(1).equals(call.arg(2))) {
				call.args[3] = Objects.toString(data.readRecord("PROCURE.GROUP", call.arg(0)), "");
				call.args[4] = Objects.toString(data.readRecord("PROCURE.GROUP.BR", call.arg(0)), "");
			}
		});
		// Buy Line Selection: [0] → the ids of its saved lists (WORK.MISC BLINES~<id>), one a value (JAVA.GET.BL.WRKIDS);
		// [0] buy lines, one an attribute (none: all) → the rows id ý description of those of file BUY.LINE (PHYS.BLINE.GET.IDS)
		handlers.put("JAVA.GET.BL.WRKIDS", call -> call.args[0] = String.join(String.valueOf(DynArrays.VM),
				data.records("WORK.MISC").subMap("BLINES~", "BLINES~\uffff").keySet()).replace("BLINES~", ""));
		handlers.put("PHYS.BLINE.GET.IDS", this::buyLineRows);
		handlers.put("GET.BANK", this::getBanks);
		handlers.put("JAVA.CALL.TRACKING.NEW", this::newTracker);
		handlers.put("JAVA.UPDATE.TRACKING.LOG", this::updateTracker);

		// answers.txt: arguments set to fixed answers
		for (String[] row : data.table("answers.txt"))
			handlers.merge(row[0], call -> call.args[toInt(row[1])] = row[2], Subroutines::both);
	}

	/** a handler that runs the first, then the second */
	private static Handler both(Handler first, Handler second) {
		return call -> {
			first.call(call);
			second.call(call);
		};
	}

	/**
	 * Runs the subroutine on the arguments; the result has at least nArgs arguments.
	 */
	String[] call(String name, int nArgs, String[] args, String userId) {
		String[] padded = Arrays.copyOf(args == null ? new String[0] : args, Math.max(nArgs, args == null ? 0 : args.length));
		for (int i = 0; i < padded.length; i++) {
			if (padded[i] == null)
				padded[i] = "";
		}
		Handler handler = handlers.get(name);
		if (handler == null) {
			if (echoed.add(name))
				LOGGER.info("Subroutine " + name + " (" + nArgs + " arguments) is not known to the stand-in host: its arguments are returned unchanged");
			return padded;
		}
		handler.call(new Call(padded, userId));
		return padded;
	}

	/**
	 * Turns on an add-on product for the logons that follow (Common option 63). Only tests call
	 * this: the stand-in's own data enables none.
	 */
	synchronized void enableAddOn(int product) {
		enabledAddOns.add(product);
	}

	// ---- record store -------------------------------------------------------------------------

	/** [0] file, [1] id, [2] "", [3] → record, [4] → error */
	private void readRecord(Call call) {
		String record = data.readRecord(call.arg(0), call.arg(1));
		call.args[3] = record == null ? "" : record;
		call.args[4] = record == null ? NOT_FOUND : "";
	}

	/** [0] file, [1] id, [2] data, [3] attribute, [4] value, [5] subvalue, [6] → error */
	private void writeRecord(Call call) {
		String file = call.arg(0);
		String id = call.arg(1);
		String record = data.readRecord(file, id);
		record = DynArrays.replace(record == null ? "" : record, call.arg(2), toInt(call.arg(3)), toInt(call.arg(4)), toInt(call.arg(5)));
		data.writeRecord(file, id, record);
		call.args[6] = "";
	}

	/** [0] id, [1] new record (→ as stored), [2] old record, [3] → error, [4] delete flag, [5] comment, [6] file, [7] release locks */
	private void updateRecord(Call call) {
		String file = call.arg(6);
		String id = call.arg(0);
		if (isTrue(call.arg(4)))
			data.deleteRecord(file, id);
		else
			data.writeRecord(file, id, call.arg(1));
		call.args[3] = "";
	}

	/**
	 * [0] file, [1] id, [3] record, [4] branch file, [6] branch record, [9] delete flag; → [7]
	 * error, [8] changed: the record and its branch record, both under the id (UpdateHandler.writeRecord).
	 */
	private void updateRecordAndBranch(Call call) {
		for (int[] file : new int[][] { { 0, 3 }, { 4, 6 } }) {
			if (isTrue(call.arg(9)))
				data.deleteRecord(call.arg(file[0]), call.arg(1));
			else
				data.writeRecord(call.arg(file[0]), call.arg(1), call.arg(file[1]));
		}
		call.args[7] = "";
		call.args[8] = "1";
	}

	/** [0] file, [1] id, [2] → error */
	private void deleteRecord(Call call) {
		data.deleteRecord(call.arg(0), call.arg(1));
		call.args[2] = "";
	}

	/** [0] branch, [1] id, [2] → record, [3] → error */
	private void readControl(Call call) {
		String record = readControlRecord(call.arg(0), call.arg(1));
		call.args[2] = record == null ? "" : record;
		call.args[3] = record == null ? NOT_FOUND : "";
	}

	/** [0] branch, [1] id, [2] conversion, [3] → record with every value as "value ü converted" */
	private void readControlConverted(Call call) {
		String record = readControlRecord(call.arg(0), call.arg(1));
		if (record == null) {
			call.args[3] = "";
			return;
		}
		List<String> attributes = new ArrayList<String>();
		for (String attribute : DynArrays.split(record, DynArrays.AM)) {
			List<String> values = new ArrayList<String>();
			for (String value : DynArrays.split(attribute, DynArrays.VM))
				values.add(value.isEmpty() ? "" : value + DynArrays.SVM + value);
			attributes.add(DynArrays.join(values, DynArrays.VM));
		}
		call.args[3] = DynArrays.join(attributes, DynArrays.AM);
	}

	/**
	 * [0] ids, one a value (→ ids þ converted, in the same positions), [1] conversion: a translate conversion
	 * T<file>;X;<in>;<out> gives attribute out of each id's record of the file ("" when there is none), as
	 * JAVA.OCONV; CALL JAVA.CONV.FORWARD.LIST gives each user id ü name (INITIALS attribute 3), its schedule and editable
	 * flag (subvalues 3 and 4) left empty (CallTrackingFollowupPanel.display); the stand-in converts every id to itself by
	 * any other.
	 */
	private void convertIds(Call call) {
		Matcher translate = TRANSLATE.matcher(call.arg(1));
		boolean forward = call.arg(1).equals("CALL JAVA.CONV.FORWARD.LIST");
		List<String> converted = new ArrayList<String>();
		for (String id : DynArrays.split(call.arg(0), DynArrays.VM))
			converted.add(translate.matches() ? DynArrays.extract(Objects.toString(data.readRecord(translate.group(1), id), ""), toInt(translate.group(2)), 0)
					: forward ? id + DynArrays.SVM + DynArrays.extract(Objects.toString(data.readRecord("INITIALS", id), ""), 3, 0) : id);
		call.args[0] = call.arg(0) + DynArrays.AM + DynArrays.join(converted, DynArrays.VM);
	}

	/** [0] counter control record, [1] → new id, [2] prefix, [3] format, [4] file, [5] reserve, [6] → error */
	private void getNewId(Call call) {
		synchronized (data) {
			String counter = call.arg(0);
			String file = call.arg(4);
			String current = data.readRecord("CONTROL", counter);
			int next = toInt(current == null ? "" : DynArrays.extract(current, 1, 1));
			String id;
			do {
				next++;
				id = call.arg(2) + format(next, call.arg(3));
			} while (!file.isEmpty() && data.readRecord(file, id) != null);
			data.writeRecord("CONTROL", counter, String.valueOf(next));
			if (!file.isEmpty() && isTrue(call.arg(5)))
				data.writeRecord(file, id, "");
			call.args[1] = id;
			call.args[6] = "";
		}
	}

	/** [0] ids, values of attribute 1 → [1] the names (attribute 1) of their records of the file, at the same positions */
	private Handler names(String file) {
		return call -> {
			List<String> names = new ArrayList<String>();
			for (String id : DynArrays.split(DynArrays.extract(call.arg(0), 1, 0), DynArrays.VM))
				names.add(DynArrays.extract(Objects.toString(data.readRecord(file, id), ""), 1, 0));
			call.args[1] = DynArrays.join(names, DynArrays.VM);
		};
	}

	/** C for a customer (a bill-to or ship-to: ENTITY attribute 7 value 1 or 2), V for a vendor (a pay-to or ship-from: value 5 or 6), else "" */
	private String trackerType(String id) {
		String entity = Objects.toString(data.readRecord("ENTITY", id), "");
		return isTrue(DynArrays.extract(entity, 7, 1)) || isTrue(DynArrays.extract(entity, 7, 2)) ? "C"
				: isTrue(DynArrays.extract(entity, 7, 5)) || isTrue(DynArrays.extract(entity, 7, 6)) ? "V" : "";
	}

	/** record-pairs.txt row: name, "load", file, id argument(s), record argument (→ the record, "" when there is none) */
	private void loadRecord(Call call, String[] row) {
		String record = data.readRecord(row[2], recordId(call, row[3]));
		call.args[toInt(row[4])] = record == null ? "" : record;
	}

	/**
	 * record-pairs.txt row: name, "save", file, id argument(s), record argument[, argument → the
	 * record as stored[, "if n": stored only when argument n is set, "delete n": deleted when it is]]
	 */
	private void saveRecord(Call call, String[] row) {
		String[] flag = row.length > 6 ? row[6].split(" ") : new String[] { "" };
		boolean set = flag.length > 1 && isTrue(call.arg(toInt(flag[1])));
		String record = call.arg(toInt(row[4]));
		if (flag[0].equals("delete") && set)
			data.deleteRecord(row[2], recordId(call, row[3]));
		else if (!flag[0].equals("if") || set)
			data.writeRecord(row[2], recordId(call, row[3]), record);
		if (row.length > 5 && !row[5].isEmpty())
			call.args[toInt(row[5])] = record;
	}

	/** the id of a record-pairs.txt row: its id argument, or the arguments a*b joined by "*"; an id that is no number is the record's id itself */
	private static String recordId(Call call, String arguments) {
		List<String> parts = new ArrayList<String>();
		for (String argument : arguments.split("\\*"))
			parts.add(argument.matches("\\d+") ? call.arg(toInt(argument)) : argument);
		return String.join("*", parts);
	}

	/**
	 * [0] control record of label formats, [1] a word → [2] the titles (attribute 1, one a value)
	 * that hold the word, ignoring case (ProdLotBarcodeLabels.setFormats).
	 */
	private void getLabelFormats(Call call) {
		List<String> titles = new ArrayList<String>();
		for (String title : DynArrays.split(DynArrays.extract(Objects.toString(readControlRecord("", call.arg(0)), ""), 1, 0), DynArrays.VM)) {
			if (!title.isEmpty() && title.toUpperCase().contains(call.arg(1).toUpperCase()))
				titles.add(title);
		}
		call.args[2] = DynArrays.join(titles, DynArrays.VM);
	}

	/**
	 * [1] → the printers and faxes one may pick, one a value: New, then id-name of each PRINT.PORT
	 * record (attribute 9 the name), as AssignPrinterFax.inputValueChanged reads them.
	 */
	private void getPrinterFaxList(Call call) {
		List<String> printers = new ArrayList<String>(List.of("New"));
		for (Map.Entry<String, String> port : data.records("PRINT.PORT").entrySet())
			printers.add(port.getKey() + "-" + DynArrays.extract(port.getValue(), 9, 0));
		call.args[1] = DynArrays.join(printers, DynArrays.VM);
	}

	/**
	 * [1] menu id (none: MAIN) → [0] the menu, its entries one a value (fields subvalues), then
	 * one attribute each sub-menu it reaches: its id and its entries, one a value (read by
	 * MenuJTreeTraverse.createNodes).
	 */
	private void getMenu(Call call) {
		List<String> menus = new ArrayList<String>();
		List<String> ids = new ArrayList<String>(List.of(call.arg(1).isEmpty() ? "MAIN" : call.arg(1)));
		for (int i = 0; i < ids.size(); i++) {
			String menu = data.readRecord("MENUS", ids.get(i));
			menu = menu == null ? "" : menu;
			for (String entry : DynArrays.split(menu, DynArrays.AM)) {
				String program = DynArrays.extract(entry, 2, 0);
				if (program.startsWith("MENU-") && !ids.contains(program.substring(5)))
					ids.add(program.substring(5));
			}
			menus.add((i == 0 ? "" : ids.get(i) + DynArrays.VM) + DynArrays.lower(menu));
		}
		call.args[0] = DynArrays.join(menus, DynArrays.AM);
	}

	/**
	 * [0] the menus changed, one an attribute: value 1 the id, value 2 the entries, one a
	 * subvalue (fields sub-subvalues), as MenuMaint.createChangedArray sends them; → [1] error.
	 */
	private void updateMenus(Call call) {
		for (String menu : DynArrays.split(call.arg(0), DynArrays.AM)) {
			if (!menu.isEmpty())
				data.writeRecord("MENUS", DynArrays.extract(menu, 1, 1), DynArrays.extract(menu, 1, 2).replace(DynArrays.SVM, DynArrays.AM).replace(DynArrays.SSVM, DynArrays.VM));
		}
		call.args[1] = "";
	}

	/**
	 * [0] type (C customer, else vendor), [1] → new id (the next number of counter control record
	 * ENTITY.ID that no entity has), [2] → the new record: its type flags (attribute 7, values
	 * 1 and 2 bill-to and ship-to, 5 and 6 pay-to and ship-from, as the client's Entity reads
	 * them) and a customer's price class (attribute 13: the first of control record VALID.CLASSES,
	 * which CustomerMaint requires); the id is reserved.
	 */
	private void createEntity(Call call) {
		synchronized (data) {
			String current = data.readRecord("CONTROL", "ENTITY.ID");
			int next = toInt(current == null ? "" : current);
			while (data.readRecord("ENTITY", String.valueOf(++next)) != null)
				;
			data.writeRecord("CONTROL", "ENTITY.ID", String.valueOf(next));
			call.args[1] = String.valueOf(next);
			String priceClass = DynArrays.extract(Objects.toString(readControlRecord("", "VALID.CLASSES"), ""), 1, 1);
			call.args[2] = call.arg(0).equals("C") ? DynArrays.replace(DynArrays.replace("", "1\u00fd1", 7, 0, 0), priceClass, 13, 0, 0)
					: DynArrays.replace("", "\u00fd\u00fd\u00fd\u00fd1\u00fd1", 7, 0, 0);
			data.writeRecord("ENTITY", call.args[1], call.args[2]);
		}
	}

	/**
	 * [0] contact id → [3] the record of its first entity, [7] its entities (CONTACT attribute 16)
	 * þ their names (ENTITY attribute 1), one a value, as Contact and ContactMaint read them.
	 */
	private void readContactEntities(Call call) {
		List<String> ids = DynArrays.split(DynArrays.extract(Objects.toString(data.readRecord("CONTACT", call.arg(0)), ""), 16, 0), DynArrays.VM);
		List<String> names = new ArrayList<String>();
		for (String id : ids)
			names.add(DynArrays.extract(Objects.toString(data.readRecord("ENTITY", id), ""), 1, 0));
		call.args[3] = Objects.toString(data.readRecord("ENTITY", ids.get(0)), "");
		call.args[7] = ids.get(0).isEmpty() ? "" : DynArrays.join(ids, DynArrays.VM) + DynArrays.AM + DynArrays.join(names, DynArrays.VM);
	}

	/**
	 * [0] id ("" a new message: the next number), [1] message, [2] and [3] start and end date
	 * (yyyy-MM-dd, as LocalDate gives them), [4] and [5] start and end time, [6] message group,
	 * [7] from user; → [8] error (BulletinBoardMaintenanceEdit.saveMessage).
	 */
	private void saveBulletinMessage(Call call) {
		synchronized (data) {
			String id = call.arg(0);
			if (id.isEmpty()) {
				int last = 0;
				for (String old : data.records("BB.MESSAGES").keySet())
					last = Math.max(last, toInt(old));
				id = String.valueOf(last + 1);
			}
			List<String> fields = new ArrayList<String>(List.of(call.arg(1)));
			for (int arg = 2; arg <= 7; arg++)
				fields.add(call.arg(arg).replaceAll("^(\\d{4})-(\\d{2})-(\\d{2})$", "$2/$3/$1"));
			data.writeRecord("BB.MESSAGES", id, DynArrays.join(fields, DynArrays.AM));
			call.args[8] = "";
		}
	}

	/**
	 * The bulletin board's messages, one an attribute: for Bulletin Board Maintenance the seven
	 * fields of each, one a value, and its id (BulletinBoardMaintenance.getMessages); else id and
	 * message of those whose dates hold today (EclipseBulletinBoard.getMessages).
	 */
	private String bulletinMessages(boolean active) {
		String today = LocalDate.now().toString();
		List<String> messages = new ArrayList<String>();
		for (Map.Entry<String, String> message : data.records("BB.MESSAGES").entrySet()) {
			List<String> fields = new ArrayList<String>();
			for (int attribute = 1; attribute <= 7; attribute++)
				fields.add(DynArrays.extract(message.getValue(), attribute, 0));
			String start = fields.get(1).replaceAll("^(\\d{2})/(\\d{2})/(\\d{4})$", "$3-$1-$2");
			String end = fields.get(2).replaceAll("^(\\d{2})/(\\d{2})/(\\d{4})$", "$3-$1-$2");
			if (!active)
				messages.add(DynArrays.join(fields, DynArrays.VM) + DynArrays.VM + message.getKey());
			else if (start.compareTo(today) <= 0 && (end.isEmpty() || end.compareTo(today) >= 0))
				messages.add(message.getKey() + DynArrays.VM + fields.get(0));
		}
		return DynArrays.join(messages, DynArrays.AM);
	}

	/**
	 * [8] the program, its arguments from [11]: JAVA.READ.LEDGER [11] order id (with or without
	 * ".generation") → [13] its LEDGER record, "" when there is none (Ledger.readLedger); every
	 * other program is order entry's own work and comes back unchanged.
	 */
	private void orderEntryCall(Call call) {
		if (call.arg(8).equals("JAVA.READ.LEDGER"))
			call.args[13] = Objects.toString(data.readRecord("LEDGER", call.arg(11).replaceFirst("\\.\\d+$", "")), "");
		else if (echoed.add("JAVA.OE.CALL " + call.arg(8)))
			LOGGER.info("Order entry program " + call.arg(8) + " (JAVA.OE.CALL) is the host's own work: its arguments are returned unchanged");
	}

	/**
	 * [0] G/L account, [1] mode: GET.REC → [2] its GENLED record, [5] INVALID when there is none;
	 * UPDATE [2] the record, [6] delete flag: stores (deletes) it; UNLOCK: no lock to release (GLFile).
	 */
	private void glAccount(Call call) {
		String record = data.readRecord("GENLED", call.arg(0));
		if (call.arg(1).equals("GET.REC")) {
			call.args[2] = Objects.toString(record, "");
			call.args[5] = record == null ? "INVALID" : "";
		} else if (call.arg(1).equals("UPDATE") && isTrue(call.arg(6))) {
			data.deleteRecord("GENLED", call.arg(0));
		} else if (call.arg(1).equals("UPDATE")) {
			data.writeRecord("GENLED", call.arg(0), call.arg(2));
		}
	}

	/**
	 * [0] territory → [1] its branches (TERRITORY attribute 2), [2] its description (1), [3] the
	 * branches' names (their attribute 1), one a value, [5] and [6] its customer and product
	 * priorities (attributes 25 and 26, the stand-in's place for them) (TerritoryMaintenance.recallTerr);
	 * with [4] set it deletes the territory (deleteTerritory).
	 */
	private void recallTerritory(Call call) {
		if (!call.arg(4).isEmpty()) {
			data.deleteRecord("TERRITORY", call.arg(0));
			return;
		}
		String territory = Objects.toString(data.readRecord("TERRITORY", call.arg(0)), "");
		List<String> names = new ArrayList<String>();
		for (String branch : DynArrays.split(DynArrays.extract(territory, 2, 0), DynArrays.VM))
			names.add(DynArrays.extract(Objects.toString(data.readRecord("TERRITORY", branch), ""), 1, 0));
		call.args[1] = DynArrays.extract(territory, 2, 0);
		call.args[2] = DynArrays.extract(territory, 1, 0);
		call.args[3] = DynArrays.join(names, DynArrays.VM);
		call.args[5] = DynArrays.extract(territory, 25, 0);
		call.args[6] = DynArrays.extract(territory, 26, 0);
	}

	/** [0] territory, [1] its branches, each followed by an attribute mark, [2] description, [3] and [4] priorities: as recallTerritory reads them */
	private void saveTerritory(Call call) {
		String territory = Objects.toString(data.readRecord("TERRITORY", call.arg(0)), "");
		territory = DynArrays.replace(territory, call.arg(2), 1, 0, 0);
		territory = DynArrays.replace(territory, call.arg(1).replaceAll("\u00fe$", "").replace(DynArrays.AM, DynArrays.VM), 2, 0, 0);
		territory = DynArrays.replace(territory, call.arg(3), 25, 0, 0);
		data.writeRecord("TERRITORY", call.arg(0), DynArrays.replace(territory, call.arg(4), 26, 0, 0));
	}

	/**
	 * [0] action, [1] API id, [2]-[8] API fields, data elements, include-all flag, foreign keys, conf fields, pre- and
	 * post-process routines → [10] result (EclipseFormsAPIMaintenance): GET → [2]-[8] and 1, 0 when there is none; CHECK →
	 * 2 when [2]-[8] differ from the record, else 3; UPDATE stores them, NEW an empty record (4 when it exists), DELETE
	 * deletes it → 1. The API's record of file XML.API (which the screen's id look-up searches) holds argument n lowered
	 * one mark level in attribute n-1, trailing marks (a table's blank entry row) dropped.
	 */
	private void formsApi(Call call) {
		String record = data.readRecord("XML.API", call.arg(1));
		List<String> slots = new ArrayList<String>();
		for (int arg = 2; arg <= 8; arg++)
			slots.add(DynArrays.lower(call.arg(arg).replaceAll("[\u00fb-\u00fe]+$", "")));
		String sent = DynArrays.join(slots, DynArrays.AM).replaceAll("[\u00fb-\u00fe]+$", "");
		call.args[10] = "1";
		if (call.arg(0).equals("GET") && record == null)
			call.args[10] = "0";
		else if (call.arg(0).equals("GET"))
			for (int arg = 2; arg <= 8; arg++)
				call.args[arg] = DynArrays.extract(record, arg - 1, 0).replace(DynArrays.VM, DynArrays.AM).replace(DynArrays.SVM, DynArrays.VM).replace(DynArrays.SSVM, DynArrays.SVM);
		else if (call.arg(0).equals("CHECK"))
			call.args[10] = sent.equals(record) ? "3" : "2";
		else if (call.arg(0).equals("UPDATE"))
			data.writeRecord("XML.API", call.arg(1), sent);
		else if (call.arg(0).equals("NEW") && record != null)
			call.args[10] = "4";
		else if (call.arg(0).equals("NEW"))
			data.writeRecord("XML.API", call.arg(1), "");
		else if (call.arg(0).equals("DELETE"))
			data.deleteRecord("XML.API", call.arg(1));
	}

	/**
	 * [2] branch ("": every one) → [0] the banks that serve it, [1] their descriptions, one a
	 * value, [4] error (BankBranchValidation, EFTAccountSetup): the records of the stand-in's file
	 * BANK, 1 description, 2 the branches a bank serves, one a value (none: every branch).
	 */
	private void getBanks(Call call) {
		List<String> ids = new ArrayList<String>();
		List<String> descriptions = new ArrayList<String>();
		for (Map.Entry<String, String> bank : data.records("BANK").entrySet()) {
			List<String> branches = DynArrays.split(DynArrays.extract(bank.getValue(), 2, 0), DynArrays.VM);
			if (call.arg(2).isEmpty() || branches.get(0).isEmpty() || branches.contains(call.arg(2))) {
				ids.add(bank.getKey());
				descriptions.add(DynArrays.extract(bank.getValue(), 1, 0));
			}
		}
		call.args[0] = DynArrays.join(ids, DynArrays.VM);
		call.args[1] = DynArrays.join(descriptions, DynArrays.VM);
		call.args[4] = "";
	}

	/**
	 * [0] entity, [1] comment, [6] source → [2] the new call tracker's record (1 entered by, 2 and 3 date and time
	 * as the host keeps them, 5 comment, 6 source, 19 entity), [3] its id, the next number of counter control record
	 * TRACKING.LOG.ID that no tracker has, [4] the date þ time opened (TrackingLog.createNew); stored once saved.
	 */
	private void newTracker(Call call) {
		Call id = new Call(new String[] { "TRACKING.LOG.ID", "", "", "", "TRACKING.LOG", "", "" }, call.userId);
		getNewId(id);
		LocalDateTime now = LocalDateTime.now();
		call.args[4] = (now.toLocalDate().toEpochDay() + 732) + String.valueOf(DynArrays.AM) + now.toLocalTime().toSecondOfDay();
		call.args[2] = DynArrays.replace(DynArrays.join(List.of(call.userId, call.args[4], "", call.arg(1), call.arg(6)), DynArrays.AM), call.arg(0), 19, 0, 0);
		call.args[3] = id.args[1];
	}

	/**
	 * [0] tracker, [1] unset: [3] its whole record, set: [2] the changes, one an attribute: attribute ý value (0: the
	 * whole attribute, its marks lowered one level) ý new value, applied to its stored record; → [5] error
	 * (TrackingLog.update, getChangeRecord).
	 */
	private void updateTracker(Call call) {
		String record = call.arg(3);
		if (isTrue(call.arg(1))) {
			record = Objects.toString(data.readRecord("TRACKING.LOG", call.arg(0)), "");
			for (String change : DynArrays.split(call.arg(2), DynArrays.AM)) {
				String text = DynArrays.extract(change, 1, 3);
				int value = toInt(DynArrays.extract(change, 1, 2));
				if (!change.isEmpty())
					record = DynArrays.replace(record, value > 0 ? text : text.replace(DynArrays.SVM, DynArrays.VM).replace(DynArrays.SSVM, DynArrays.SVM),
							toInt(DynArrays.extract(change, 1, 1)), value, 0);
			}
		}
		data.writeRecord("TRACKING.LOG", call.arg(0), record);
		call.args[5] = "";
	}

	/** [0] buy lines, one an attribute (none: all) → the rows id ý description (BUY.LINE attribute 1), one an attribute (BuyLineSelection.display) */
	private void buyLineRows(Call call) {
		List<String> rows = new ArrayList<String>();
		Map<String, String> buyLines = data.records("BUY.LINE");
		Iterable<String> ids = call.arg(0).isEmpty() ? buyLines.keySet() : DynArrays.split(call.arg(0), DynArrays.AM);
		for (String id : ids)
			rows.add(id + DynArrays.VM + DynArrays.extract(Objects.toString(buyLines.get(id), ""), 1, 0));
		call.args[0] = DynArrays.join(rows, DynArrays.AM);
	}

	/**
	 * [0] entity, [1] branch → [2] 1 when the entity is active in the branch: it has no branches
	 * (ENTITY attribute 24 value 1), or the branch is among them with its flag (value 2) set, else 0;
	 * [4] the activation levels (values 3 and 4), [5] its name (read by BranchAuthorization).
	 */
	private void checkEntityBranch(Call call) {
		String entity = Objects.toString(data.readRecord("ENTITY", call.arg(0)), "");
		List<String> branches = DynArrays.split(DynArrays.extract(entity, 24, 1), DynArrays.SVM);
		List<String> flags = DynArrays.split(DynArrays.extract(entity, 24, 2), DynArrays.SVM);
		int pos = branches.indexOf(call.arg(1));
		call.args[2] = branches.get(0).isEmpty() || pos >= 0 && pos < flags.size() && flags.get(pos).equals("1") ? "1" : "0";
		call.args[4] = DynArrays.extract(entity, 24, 3) + DynArrays.VM + DynArrays.extract(entity, 24, 4);
		call.args[5] = DynArrays.extract(entity, 1, 0);
	}

	/**
	 * [0] entity → [2] its name (ENTITY attribute 1), [3] its alternate entity (attribute 66) and
	 * [4] that one's name, [5] 1 for a customer (a bill-to or ship-to: attribute 7 value 1 or 2)
	 * else 0, [6] its bill-to (attribute 10); [1] the part-number rows and [7]-[10] the lists of
	 * each row stay empty: the host's own program saves them (JAVA.ENTITY.PN.EDIT). Read by
	 * EntityPNMaint.getPNInformation.
	 */
	private void getEntityPartNumbers(Call call) {
		String entity = Objects.toString(data.readRecord("ENTITY", call.arg(0)), "");
		call.args[2] = DynArrays.extract(entity, 1, 0);
		call.args[3] = DynArrays.extract(entity, 66, 0);
		call.args[4] = DynArrays.extract(Objects.toString(data.readRecord("ENTITY", call.args[3]), ""), 1, 0);
		call.args[5] = isTrue(DynArrays.extract(entity, 7, 1)) || isTrue(DynArrays.extract(entity, 7, 2)) ? "1" : "0";
		call.args[6] = DynArrays.extract(entity, 10, 0);
	}

	/**
	 * [0] a time typed as h[:mm[:ss]] with an optional AM or PM → [1] the host's internal time,
	 * the seconds after midnight ("" for no time), as TimeValidation reads it.
	 */
	private void convertTime(Call call) {
		Matcher time = TIME.matcher(call.arg(0).trim());
		String seconds = "";
		if (time.matches()) {
			int hour = toInt(time.group(1));
			if (time.group(4) != null)
				hour = hour % 12 + (time.group(4).equalsIgnoreCase("P") ? 12 : 0);
			if (hour < 24)
				seconds = String.valueOf(hour * 3600 + toInt(Objects.toString(time.group(2), "")) * 60 + toInt(Objects.toString(time.group(3), "")));
		}
		call.args[1] = seconds;
	}

	/** a translate conversion: the file and the attribute it gives */
	private static final Pattern TRANSLATE = Pattern.compile("T([^;]+);X;\\w*;(\\d+)");

	/**
	 * [1] value, [2] conversion → [0]: a translate conversion T<file>;X;<in>;<out> gives attribute
	 * out of the value's record of the file ("" when there is none), as Tools.oconv reads it; any
	 * other conversion is the host's own work and comes back unchanged.
	 */
	private void convertOut(Call call) {
		Matcher translate = TRANSLATE.matcher(call.arg(2));
		if (translate.matches())
			call.args[0] = DynArrays.extract(Objects.toString(data.readRecord(translate.group(1), call.arg(1)), ""), toInt(translate.group(2)), 0);
		else if (echoed.add("JAVA.OCONV " + call.arg(2)))
			LOGGER.info("Conversion " + call.arg(2) + " (JAVA.OCONV) is the host's own work: its arguments are returned unchanged");
	}

	/**
	 * [0] a zip code or city → [1] city, [2] state, [3] zip code, [4] tax jurisdiction, [5]
	 * country of the ZIP record with that id or city (ZIP attributes 3, 1, 2, 5), all "" when
	 * there is none (read by Zip4Tools.getZipCode).
	 */
	private void getZipCode(Call call) {
		Arrays.fill(call.args, 1, 6, "");
		for (Map.Entry<String, String> zip : data.records("ZIP").entrySet()) {
			String record = zip.getValue();
			if (zip.getKey().equalsIgnoreCase(call.arg(0).trim()) || DynArrays.extract(record, 3, 0).equalsIgnoreCase(call.arg(0).trim())) {
				call.args[1] = DynArrays.extract(record, 3, 0);
				call.args[2] = DynArrays.extract(record, 1, 0);
				call.args[3] = zip.getKey();
				call.args[4] = DynArrays.extract(record, 2, 0);
				call.args[5] = DynArrays.extract(record, 5, 0);
				return;
			}
		}
	}

	// ---- branches, printers, control records, passwords ---------------------------------------

	/**
	 * [0] → the branches, one an attribute: id, authorised flag (the branch is among the user's
	 * INITIALS attribute 9), stock flag (TERRITORY attribute 21), name (TERRITORY attribute 1),
	 * one value each, as BranchTerritoryList.loadData reads them; every TERRITORY record is a
	 * branch. [1] → the territories: none.
	 */
	private void loadBranches(Call call) {
		List<String> authorised = authorisedBranches(call.userId);
		List<String> branches = new ArrayList<String>();
		for (Map.Entry<String, String> branch : data.records("TERRITORY").entrySet()) {
			branches.add(String.join(String.valueOf(DynArrays.VM), branch.getKey(), authorised.contains(branch.getKey()) ? "1" : "0",
					DynArrays.extract(branch.getValue(), 21, 0), DynArrays.extract(branch.getValue(), 1, 0)));
		}
		call.args[0] = DynArrays.join(branches, DynArrays.AM);
		call.args[1] = "";
	}

	/** the branches the user is authorised for, INITIALS attribute 9 */
	private List<String> authorisedBranches(String userId) {
		String user = data.readRecord("INITIALS", userId);
		return DynArrays.split(user == null ? "" : DynArrays.extract(user, 9, 0), DynArrays.VM);
	}

	/**
	 * → [0] the hierarchies of the branches the user is authorised for, [1] those of every branch (the TERRITORY
	 * records), as BranchatedFile.readHierarchies reads them: attribute 1 the branches, one a value, attribute 2
	 * at the same position each one's hierarchy, one a subvalue: the branch alone (the stand-in's branches have no
	 * higher level).
	 */
	private void getHierarchies(Call call) {
		List<String> all = new ArrayList<String>(data.records("TERRITORY").keySet());
		List<String> authorised = new ArrayList<String>(all);
		authorised.retainAll(authorisedBranches(call.userId));
		call.args[0] = DynArrays.join(authorised, DynArrays.VM) + DynArrays.AM + DynArrays.join(authorised, DynArrays.VM);
		call.args[1] = DynArrays.join(all, DynArrays.VM) + DynArrays.AM + DynArrays.join(all, DynArrays.VM);
	}

	/**
	 * [0] a product's branches, one a value → [1] the rows of those the user is authorised for, one an attribute:
	 * branch ý name (TERRITORY attribute 1), [2] the others, one a value, kept hidden (BranchAccessMaint.doDisplay).
	 */
	private void branchAccessRows(Call call) {
		List<String> rows = new ArrayList<String>();
		List<String> hidden = new ArrayList<String>();
		for (String branch : DynArrays.split(DynArrays.extract(call.arg(0), 1, 0), DynArrays.VM)) {
			if (authorisedBranches(call.userId).contains(branch))
				rows.add(branch + DynArrays.VM + DynArrays.extract(Objects.toString(data.readRecord("TERRITORY", branch), ""), 1, 0));
			else if (!branch.isEmpty())
				hidden.add(branch);
		}
		call.args[1] = DynArrays.join(rows, DynArrays.AM);
		call.args[2] = DynArrays.join(hidden, DynArrays.VM);
	}

	/**
	 * [2] form (ALL or none: every form), [3] location ("": the session's, common option 60), [4] first
	 * only; → [0] the printer ids, [1] the rows (id ü name ü tray ü form ü make), one value a
	 * printer, as ReportPrintJob.selectSystemPrinter reads them: the printers of the location in
	 * printers.txt, the name PRINT.PORT attribute 9 of the port (the id up to ".").
	 */
	private void selectPrinter(Call call) {
		String location = call.arg(3).isEmpty() ? commonValue(call.userId, 60) : call.arg(3);
		List<String> ids = new ArrayList<String>();
		List<String> rows = new ArrayList<String>();
		for (String[] printer : printers) {
			if (!printer[0].equals(location) || !call.arg(2).matches("|ALL") && !printer[3].equals(call.arg(2))
					|| isTrue(call.arg(4)) && !ids.isEmpty())
				continue;
			String port = data.readRecord("PRINT.PORT", printer[1].split("\\.")[0]);
			ids.add(printer[1]);
			rows.add(String.join(String.valueOf(DynArrays.SVM), printer[1], port == null ? "" : DynArrays.extract(port, 9, 0),
					printer[2], printer[3], printer[4]));
		}
		call.args[0] = DynArrays.join(ids, DynArrays.VM);
		call.args[1] = DynArrays.join(rows, DynArrays.VM);
	}

	/**
	 * [0] control record → [2] its CMP record, [4] its fields, one a value: attribute 1 their
	 * values (of the CONTROL record's attribute 1, a field a subvalue of value 1, as the editors
	 * save it, or a value), 2-8 prompts, look-ups, formats, conversions, input width, widest
	 * input and log ids, kept in CMP attributes 22-28 (GenericEditor.buildUI, MultiInputEditor).
	 */
	private void getControlFields(Call call) {
		String cmp = Objects.toString(data.readRecord("CMP", call.arg(0)), "");
		List<String> fields = new ArrayList<String>();
		fields.add(DynArrays.extract(Objects.toString(readControlRecord("", call.arg(0)), ""), 1, 0).replace(DynArrays.SVM, DynArrays.VM));
		for (int attribute = 22; attribute <= 28; attribute++)
			fields.add(DynArrays.extract(cmp, attribute, 0));
		call.args[2] = cmp;
		call.args[4] = DynArrays.join(fields, DynArrays.AM);
	}

	/** [0] the session's common options that changed, one an attribute: number ý value (EclipseSession.getCommonValues) */
	private void refreshCommon(Call call) {
		Map<String, String> values = commonValues.computeIfAbsent(call.userId, key -> new ConcurrentHashMap<String, String>());
		for (String option : DynArrays.split(call.arg(0), DynArrays.AM)) {
			if (!option.isEmpty())
				values.put(DynArrays.extract(option, 1, 1), DynArrays.extract(option, 1, 2));
		}
	}

	/** common option n of the user's session: as its session last sent it, else as logged on (user-data.txt) */
	private String commonValue(String userId, int option) {
		String value = commonValues.getOrDefault(userId, Map.of()).get(String.valueOf(option));
		List<String> logOn = data.getUserDataValues("Common");
		return value != null ? value : option <= logOn.size() ? logOn.get(option - 1) : "";
	}

	/**
	 * [0] → the control records of the browser, one an attribute: id, name, category, area,
	 * branch flag (read by ControlRecordCache), from the CMP records: attribute 1 the name, 4 and
	 * 5 the category and area (where the stand-in keeps them), 6 the branch flag.
	 */
	private void getAllControlRecords(Call call) {
		List<String> rows = new ArrayList<String>();
		for (Map.Entry<String, String> cmp : data.records("CMP").entrySet()) {
			List<String> row = new ArrayList<String>(List.of(cmp.getKey()));
			for (int attribute : new int[] { 1, 4, 5, 6 })
				row.add(DynArrays.extract(cmp.getValue(), attribute, 0));
			rows.add(DynArrays.join(row, DynArrays.VM));
		}
		call.args[0] = DynArrays.join(rows, DynArrays.AM);
		call.args[1] = "";
	}

	/** "1" when the hash is that of the user's password, else "0" */
	private String matches(String userId, String hash) {
		return hash.equals(data.getPassword(userId)) ? "1" : "0";
	}

	/**
	 * [1] keys, one an attribute, [3] their levels at the same positions, [4] user (none: the user whose password
	 * it is), [5] password → [2] "1" and [4] the user's id when the password is the user's and the user holds each
	 * key at no less than its level (SUPERUSER: every key), else [2] "0" (UserAuthorizationDialog.verifyPassword).
	 */
	private void authorize(Call call) {
		String hash = Crypt.hashPw(call.arg(5).toLowerCase().toCharArray());
		String user = call.arg(4).trim().isEmpty() ? data.userWithPassword(hash) : call.arg(4).trim().toUpperCase();
		Map<String, Integer> levels = new HashMap<String, Integer>();
		for (String key : authorizationKeys(Objects.toString(user, ""))) {
			String[] parts = (key + DynArrays.SVM).split(String.valueOf(DynArrays.SVM), -1);
			levels.put(parts[0], toInt(parts[1]));
		}
		boolean authorized = user != null && matches(user, hash).equals("1");
		List<String> keys = DynArrays.split(call.arg(1), DynArrays.AM);
		for (int i = 0; i < keys.size(); i++)
			authorized &= levels.containsKey("SUPERUSER") || levels.getOrDefault(keys.get(i), -1) >= toInt(DynArrays.extract(call.arg(3), i + 1, 0));
		call.args[2] = authorized ? "1" : "0";
		if (authorized)
			call.args[4] = user;
	}

	/**
	 * The user's authorization keys as KEYüLEVEL: its INITIALS attributes 10 and 11 (keys, their levels, one a
	 * value), else, where these hold none, the Authorization entries of user-data.txt.
	 */
	private List<String> authorizationKeys(String userId) {
		String initials = Objects.toString(data.readRecord("INITIALS", userId), "");
		List<String> ids = DynArrays.split(DynArrays.extract(initials, 10, 0), DynArrays.VM);
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < ids.size(); i++)
			if (!ids.get(i).isEmpty())
				keys.add(ids.get(i) + DynArrays.SVM + DynArrays.extract(initials, 11, i + 1));
		return keys.isEmpty() ? data.getUserDataValues("Authorization") : keys;
	}

	/** [1] user, [3] hash of the current password, [4] hash of the new one; → [0] error */
	private void updatePassword(Call call) {
		if (matches(call.arg(1), call.arg(3)).equals("1")) {
			data.setPassword(call.arg(1), call.arg(4));
			call.args[0] = "";
		} else {
			call.args[0] = "Old Password does NOT verify, Please Re-Enter";
		}
	}

	// ---- look-ups ------------------------------------------------------------------------------

	/** a typed time: hours, minutes, seconds, A or P */
	private static final Pattern TIME = Pattern.compile("(\\d{1,2}):?(\\d{2})?:?(\\d{2})?\\s*(?:([AaPp])[Mm]?)?");

	/** the number of records on a page of a look-up's list */
	static final int PAGE_SIZE = 20;

	/**
	 * [0] typed text, [1] validation, [7] ids of the page asked for (→ all ids found), [8] → the
	 * page: ids, shown texts and table rows (id ü text), one value a record (read by Validation
	 * and InputFieldPopup.appendData), [10] → page size. NEW typed finds NEW when the validation
	 * has the argument NEW (MessageGroupMaint then starts a new group).
	 */
	private void validate(Call call) {
		String[] lookUp = lookUp(call.arg(1));
		List<String> ids;
		if (call.arg(7).isEmpty()) {
			boolean isNew = call.arg(0).trim().equalsIgnoreCase("NEW") && List.of(call.arg(1).split(",")).contains("NEW");
			ids = isNew ? List.of("NEW") : find(lookUp, call.arg(0));
			call.args[7] = DynArrays.join(ids, DynArrays.VM);
		} else {
			ids = DynArrays.split(DynArrays.extract(call.arg(7), 1, 0), DynArrays.VM);
		}
		List<String> shown = new ArrayList<String>();
		List<String> rows = new ArrayList<String>();
		Map<String, String> records = lookUp == null ? Map.of() : lookUpRecords(lookUp[0]);
		ids = ids.subList(0, Math.min(ids.size(), PAGE_SIZE));
		for (String id : ids) {
			String text = shownText(lookUp, records.get(id));
			shown.add(text.isEmpty() ? id : text);
			rows.add(text.isEmpty() ? id : id + DynArrays.SVM + text);
		}
		call.args[8] = DynArrays.join(ids, DynArrays.VM) + DynArrays.AM + DynArrays.join(shown, DynArrays.VM)
				+ DynArrays.AM + DynArrays.join(rows, DynArrays.VM);
		call.args[10] = String.valueOf(PAGE_SIZE);
	}

	/**
	 * [0] the values, one an attribute (→ the id each found, one an attribute), [1] validation,
	 * [8] → the positions of the values that found no single record (read by
	 * Validation.validateSet).
	 */
	private void validateList(Call call) {
		String[] lookUp = lookUp(call.arg(1));
		List<String> found = new ArrayList<String>();
		List<String> rejected = new ArrayList<String>();
		List<String> values = DynArrays.split(call.arg(0), DynArrays.AM);
		for (int i = 0; i < values.size(); i++) {
			List<String> ids = find(lookUp, values.get(i));
			if (ids.size() == 1)
				found.add(ids.get(0));
			else
				rejected.add(String.valueOf(i + 1));
		}
		call.args[0] = DynArrays.join(found, DynArrays.AM);
		call.args[8] = DynArrays.join(rejected, DynArrays.AM);
	}

	/**
	 * What a validation searches, as file, shown attributes (space separated, none: the id), id
	 * prefix and the field (attribute.value) each record must fill: [F:]FILE[,shown[,,prefix]] names
	 * the file itself, S:NAME[,...] is looked up in validations.txt (a file R:FILE there gets the
	 * first argument as R:FILE,id), D:list is its list; null for an unknown name.
	 */
	private String[] lookUp(String validation) {
		if (validation.startsWith("D:"))
			return new String[] { validation, "", "", "" };
		String[] parts = (validation + ",,,").split(",", -1);
		if (!parts[0].startsWith("S:"))
			return new String[] { parts[0].replaceFirst("^F:", ""), parts[1], parts[3], "" };
		String[] row = validations.get(parts[0].substring(2));
		if (row == null && echoed.add(parts[0]))
			LOGGER.info("Validation " + parts[0] + " is not in validations.txt: it finds nothing");
		return row == null ? null : new String[] { row[0].startsWith("R:") ? row[0] + "," + parts[1] : row[0], row[1], Objects.toString(row[3], ""), row[2] };
	}

	/**
	 * The ids of the records that match the typed text, in id order: the id typed alone when it
	 * is a record, else the ids that begin with the text and the records whose shown text holds
	 * it (ignoring case), as the host's own id and name search; text after a "." is an id alone. An id is typed
	 * with or without the look-up's id prefix.
	 */
	private List<String> find(String[] lookUp, String typed) {
		List<String> ids = new ArrayList<String>();
		if (lookUp == null)
			return ids;
		boolean idOnly = typed.startsWith(".");
		String text = typed.substring(idOnly ? 1 : 0).trim().toUpperCase();
		for (Map.Entry<String, String> record : lookUpRecords(lookUp[0]).entrySet()) {
			String id = record.getKey();
			if (!id.startsWith(lookUp[2]) || !lookUp[3].isEmpty() && field(record.getValue(), lookUp[3]).isEmpty())
				continue;
			if (id.substring(lookUp[2].length()).equalsIgnoreCase(text) || id.equalsIgnoreCase(text))
				return new ArrayList<String>(List.of(id));
			if (!idOnly && (id.substring(lookUp[2].length()).toUpperCase().startsWith(text)
					|| shownText(lookUp, record.getValue()).toUpperCase().contains(text)))
				ids.add(id);
		}
		return ids;
	}

	/**
	 * The records a look-up searches by id: those of its file, or for C:ID one a value of
	 * attribute 1 of control record ID, with value n of attribute 2 as its attribute 1 (the
	 * layout of the VALID.* control records, VALID.CLASSES say), the same of record ID of FILE for
	 * R:FILE,ID, or for D:list a record with no fields for each value of the list, values separated
	 * by commas or value marks, in its order.
	 */
	private Map<String, String> lookUpRecords(String file) {
		if (file.startsWith("D:")) {
			Map<String, String> values = new LinkedHashMap<String, String>();
			for (String value : file.substring(2).split("[,\u00fd]"))
				if (!value.isEmpty())
					values.put(value, "");
			return values;
		}
		if (!file.startsWith("C:") && !file.startsWith("R:"))
			return data.records(file);
		String[] record = file.substring(2).split(",", 2);
		String control = Objects.toString(file.startsWith("C:") ? readControlRecord("", file.substring(2)) : data.readRecord(record[0], record[1]), "");
		TreeMap<String, String> records = new TreeMap<String, String>();
		List<String> ids = DynArrays.split(DynArrays.extract(control, 1, 0), DynArrays.VM);
		for (int i = 0; i < ids.size(); i++) {
			if (!ids.get(i).isEmpty())
				records.put(ids.get(i), DynArrays.extract(control, 2, i + 1));
		}
		return records;
	}

	/** the shown attributes of the record, values separated by spaces */
	private String shownText(String[] lookUp, String record) {
		List<String> texts = new ArrayList<String>();
		for (String attribute : lookUp[1].split(" ")) {
			String text = record == null || toInt(attribute) <= 0 ? "" : DynArrays.extract(record, toInt(attribute), 0);
			if (!text.isEmpty())
				texts.add(text.replace(DynArrays.VM, ' '));
		}
		return String.join(" ", texts);
	}

	/** the field attribute[.value] of the record */
	private static String field(String record, String field) {
		String[] position = field.split("\\.");
		return DynArrays.extract(record, toInt(position[0]), position.length > 1 ? toInt(position[1]) : 0);
	}

	/**
	 * A control record: the branch's own (CONTROL.BR id~branch) first, then the company's
	 * (CONTROL id).
	 */
	String readControlRecord(String branch, String id) {
		if (!branch.isEmpty()) {
			String record = data.readRecord("CONTROL.BR", id + "~" + branch);
			if (record != null)
				return record;
		}
		return data.readRecord("CONTROL", id);
	}

	// ---- logon path ---------------------------------------------------------------------------

	/**
	 * [0] the container keys, one attribute each (Authorization, Common, TTYData,
	 * UserInformation, UserSounds, UserLastIDs); → the data of each container in its attribute.
	 * [1] → account name, [2] → debug flag, [3] terminal id.
	 */
	private void getUserData(Call call) {
		List<String> answers = new ArrayList<String>();
		for (String key : DynArrays.split(call.arg(0), DynArrays.AM)) {
			answers.add(getContainerData(key, call));
		}
		call.args[0] = DynArrays.join(answers, DynArrays.AM);
		call.args[1] = data.getUserData("AccountName");
		call.args[2] = data.getUserData("Debug");
	}

	private String getContainerData(String key, Call call) {
		List<String> values = data.getUserDataValues(key);
		switch (key) {
		case "Common":
			synchronized (this) {
				if (!enabledAddOns.isEmpty()) {
					List<String> products = new ArrayList<String>();
					for (int product : enabledAddOns) {
						while (products.size() < product)
							products.add("");
						products.set(product - 1, "1");
					}
					while (values.size() < 63)
						values.add("");
					values.set(62, DynArrays.join(products, DynArrays.SVM));
				}
			}
			break;
		case "Authorization":
			values = authorizationKeys(call.userId);
			break;
		case "TTYData":
			// value 1 the terminal id, then the TTY record, one value per attribute
			if (values.isEmpty())
				values.add("");
			values.set(0, call.arg(3));
			break;
		case "UserInformation":
			// value 1 the user id, value 2 the time zone, then the INITIALS record
			String initials = data.readRecord("INITIALS", call.userId);
			values = new ArrayList<String>();
			values.add(call.userId);
			values.add(data.getUserData("TimeZone"));
			if (initials != null)
				values.add(DynArrays.lower(initials));
			break;
		default:
			break;
		}
		return DynArrays.join(values, DynArrays.VM);
	}

	private static String format(int number, String format) {
		if (format.startsWith("R%")) {
			int width = toInt(format.substring(2));
			String text = String.valueOf(number);
			while (text.length() < width)
				text = "0" + text;
			return text;
		}
		return String.valueOf(number);
	}

	private static int toInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean isTrue(String text) {
		return toInt(text) != 0 || text.trim().equalsIgnoreCase("Y");
	}
}
