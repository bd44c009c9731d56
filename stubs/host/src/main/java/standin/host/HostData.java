/*
 * Stand-in for the ERP host server (not part of the client): its data, read from the plain text
 * files of the data folder (see data/README.txt), and its record store.
 */
package standin.host;

import com.intuit.dms.framework.unitools.security.Crypt;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Users with passwords, the menus, the logon data fields, the user data containers and the
 * records by file. Records written by the client are kept in memory for as long as the stand-in
 * runs; the files are only read.
 */
final class HostData {

	/** users by upper-cased id: the hash of the password as the client's Crypt.hashPw makes it (of the lower-cased password) */
	private final Map<String, String> passwords = new LinkedHashMap<String, String>();

	/** the SOLAR.GET.LOGIN.DATA fields by number, field 5 built from the menus */
	private final Map<Integer, String> loginData = new TreeMap<Integer, String>();

	/** user-data.txt: key to text */
	private final Map<String, String> userData = new LinkedHashMap<String, String>();

	/** inbox.txt: the messages queued for each user (upper-cased id), as type, message pairs */
	private final Map<String, List<String>> inbox = new LinkedHashMap<String, List<String>>();

	/** file name to (record id to record) */
	private final Map<String, Map<String, String>> files = new ConcurrentHashMap<String, Map<String, String>>();

	private final Path folder;

	HostData(Path folder) throws IOException {
		this.folder = folder;
		for (String line : lines(folder.resolve("users.txt"))) {
			String[] parts = line.split("\\|", -1);
			passwords.put(parts[0].trim().toUpperCase(), Crypt.hashPw((parts.length > 1 ? parts[1] : "").toLowerCase().toCharArray()));
		}
		for (Map.Entry<String, String> entry : keyValues(folder.resolve("login-data.txt")).entrySet()) {
			loginData.put(Integer.valueOf(entry.getKey().trim()), entry.getValue());
		}
		loginData.put(5, buildMenus(lines(folder.resolve("menus.txt"))));
		buildMenuRecords(lines(folder.resolve("menus.txt")));
		userData.putAll(keyValues(folder.resolve("user-data.txt")));
		Path inboxFile = folder.resolve("inbox.txt");
		if (Files.exists(inboxFile)) {
			for (String line : lines(inboxFile)) {
				String[] parts = line.split("\\|", 3);
				List<String> items = inbox.computeIfAbsent(parts[0].trim().toUpperCase(), key -> new ArrayList<String>());
				items.add(parts.length > 1 ? parts[1].trim() : "");
				items.add(parts.length > 2 ? parts[2] : "");
			}
		}
		try (DirectoryStream<Path> recordFiles = Files.newDirectoryStream(folder.resolve("records"), "*.txt")) {
			for (Path recordFile : recordFiles) {
				String name = recordFile.getFileName().toString();
				Map<String, String> records = file(name.substring(0, name.length() - ".txt".length()));
				records.putAll(keyValues(recordFile));
			}
		}
	}

	/**
	 * The hash of the user's password, or null for an unknown user.
	 */
	String getPassword(String userId) {
		return passwords.get(userId.trim().toUpperCase());
	}

	/**
	 * The first user whose password has the hash, or null when there is none.
	 */
	String userWithPassword(String hash) {
		for (Map.Entry<String, String> user : passwords.entrySet())
			if (user.getValue().equals(hash))
				return user.getKey();
		return null;
	}

	/**
	 * Changes the hash of the user's password for as long as the stand-in runs.
	 */
	void setPassword(String userId, String hash) {
		passwords.put(userId.trim().toUpperCase(), hash);
	}

	/**
	 * The login data: field n is attribute n.
	 */
	String getLoginData() {
		int last = loginData.isEmpty() ? 0 : ((TreeMap<Integer, String>) loginData).lastKey();
		List<String> attributes = new ArrayList<String>();
		for (int field = 1; field <= Math.max(last, 18); field++) {
			String value = loginData.get(field);
			attributes.add(value == null ? "" : value);
		}
		return DynArrays.join(attributes, DynArrays.AM);
	}

	/**
	 * The entry of user-data.txt, "" when absent.
	 */
	String getUserData(String key) {
		String value = userData.get(key);
		return value == null ? "" : value;
	}

	/**
	 * The values n of a container, from the entries &lt;container&gt;.&lt;n&gt;, as a list where
	 * index n-1 holds value n.
	 */
	List<String> getUserDataValues(String container) {
		List<String> values = new ArrayList<String>();
		for (Map.Entry<String, String> entry : userData.entrySet()) {
			String key = entry.getKey();
			if (key.startsWith(container + ".")) {
				int value = Integer.parseInt(key.substring(container.length() + 1).trim());
				while (values.size() < value)
					values.add("");
				values.set(value - 1, entry.getValue());
			}
		}
		return values;
	}

	/**
	 * The messages queued for the user, as type, message pairs; each is delivered once.
	 */
	synchronized List<String> takeInbox(String userId) {
		List<String> items = inbox.remove(userId.trim().toUpperCase());
		return items == null ? new ArrayList<String>() : items;
	}

	/**
	 * The record, or null when the file holds no record with that id.
	 */
	String readRecord(String file, String id) {
		return file(file).get(id);
	}

	/**
	 * The records of the file by id, in id order.
	 */
	TreeMap<String, String> records(String file) {
		return new TreeMap<String, String>(file(file));
	}

	void writeRecord(String file, String id, String record) {
		file(file).put(id, record);
	}

	void deleteRecord(String file, String id) {
		file(file).remove(id);
	}

	private Map<String, String> file(String name) {
		return files.computeIfAbsent(name, key -> new ConcurrentHashMap<String, String>());
	}

	/**
	 * The menus in the wire form of login field 5: one value per menu, the root first. A menu is
	 * its id followed by its entries; an entry is name, id, accelerator and the parameter its
	 * screen's constructor takes (none when the line has no fifth field).
	 */
	private static String buildMenus(List<String> lines) {
		Map<String, List<String>> menus = new LinkedHashMap<String, List<String>>();
		menus.put("ROOT", new ArrayList<String>());
		for (String line : lines) {
			String[] parts = line.split("\\|", -1);
			String entry = String.join(String.valueOf(DynArrays.SSVM), parts[1].trim(), parts[2].trim(),
					parts.length > 3 ? parts[3].trim() : "0");
			if (parts.length > 4 && !parts[4].trim().isEmpty())
				entry += DynArrays.SSVM + parts[4].trim();
			menus.computeIfAbsent(parts[0].trim(), key -> new ArrayList<String>()).add(entry);
		}
		List<String> values = new ArrayList<String>();
		for (Map.Entry<String, List<String>> menu : menus.entrySet()) {
			List<String> subvalues = new ArrayList<String>();
			if (!menu.getKey().equals("ROOT"))
				subvalues.add(menu.getKey());
			subvalues.addAll(menu.getValue());
			values.add(DynArrays.join(subvalues, DynArrays.SVM));
		}
		return DynArrays.join(values, DynArrays.VM);
	}

	/**
	 * The records of file MENUS, as Menu Maintenance reads and writes them, from the same lines:
	 * one a menu (ROOT is MAIN), one attribute an entry with the values 1 title, 2 host program
	 * (a sub-menu's MENU-id), 6 window title, 7 accelerator (none for 0), 8 package, 9 class, 10 parameter,
	 * 11 where it shows (see the client's MenuMaint.createChangedArray).
	 */
	private void buildMenuRecords(List<String> lines) {
		Map<String, String> menus = file("MENUS");
		for (String line : lines) {
			String[] parts = (line + "||||").split("\\|", -1);
			String id = parts[2].trim();
			int dot = id.lastIndexOf('.');
			boolean screen = !id.startsWith("MENU-") && !id.startsWith("*");
			String entry = String.join(String.valueOf(DynArrays.VM), parts[1].trim(), screen ? "" : id, "", "", "", parts[1].trim(),
					parts[3].trim().replaceAll("^0$", ""), screen ? id.substring(0, dot) : "", screen ? id.substring(dot + 1) : "", parts[4].trim(),
					screen ? "SOLAR" : id.startsWith("*") ? "ETERM" : "BOTH");
			menus.merge(parts[0].trim().equals("ROOT") ? "MAIN" : parts[0].trim(), entry, (menu, more) -> menu + DynArrays.AM + more);
		}
	}

	/**
	 * The lines of a table file of the data folder, each split on '|' into trimmed fields.
	 */
	List<String[]> table(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : lines(folder.resolve(name))) {
			String[] fields = line.split("\\|", -1);
			for (int i = 0; i < fields.length; i++)
				fields[i] = fields[i].trim();
			rows.add(fields);
		}
		return rows;
	}

	/**
	 * The lines of a file that are neither blank nor comments (starting with #).
	 */
	private static List<String> lines(Path file) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.trim().startsWith("#"))
				lines.add(line);
		}
		return lines;
	}

	/**
	 * The key=value lines of a file; the key ends at the first '='.
	 */
	private static Map<String, String> keyValues(Path file) throws IOException {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String line : lines(file)) {
			int pos = line.indexOf('=');
			if (pos < 0)
				values.put(line.trim(), "");
			else
				values.put(line.substring(0, pos).trim(), line.substring(pos + 1));
		}
		return values;
	}
}
