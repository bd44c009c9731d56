/*
 * Stand-in for the ERP host server (not part of the client): the subroutines it runs. The record
 * subroutines read and write the record store; a few subroutines of the logon path answer from
 * the data files; any other subroutine answers with its arguments unchanged.
 */
package standin.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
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

	Subroutines(HostData data) {
		this.data = data;

		// record store (argument layouts: see the client's com.obnedor.Tools)
		handlers.put("JAVA.READ.RECORD", this::readRecord);
		handlers.put("JAVA.WRITE.RECORD", this::writeRecord);
		handlers.put("JAVA.UPDATE.RECORD", this::updateRecord);
		handlers.put("JAVA.DELETE.RECORD", this::deleteRecord);
		handlers.put("JAVA.READ.CONTROL", this::readControl);
		handlers.put("READ.CONTROL.REC", this::readControlConverted);
		handlers.put("JAVA.CONV.IDS", this::convertIds);
		handlers.put("JAVA.GET.NEW.ID", this::getNewId);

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
		handlers.put("SELECT.PTR.READ", call -> call.args[0] = data.getUserData("Printer"));
		handlers.put("SOLAR.WIDGET.LOAD", call -> {
			call.args[1] = "";
			call.args[2] = "";
			call.args[3] = "";
		});
		handlers.put("SCHED.CHK.ONOFF", call -> call.args[2] = "");
		handlers.put("JAVA.GET.ALL.CMPS", call -> {
			call.args[0] = "";
			call.args[1] = "";
		});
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

	/** [0] ids (→ ids þ converted), [1] conversion: the stand-in converts every id to itself */
	private void convertIds(Call call) {
		call.args[0] = call.arg(0) + DynArrays.AM + call.arg(0);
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
