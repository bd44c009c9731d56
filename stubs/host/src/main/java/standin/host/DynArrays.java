/*
 * Stand-in for the ERP host server (not part of the client): helpers for the host's dynamic
 * arrays, the strings whose fields are separated by the mark characters.
 */
package standin.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dynamic arrays: attributes separated by AM (0xFE), values by VM (0xFD), subvalues by SVM (0xFC)
 * and sub-subvalues by 0xFB. Positions count from 1.
 */
final class DynArrays {

	static final char AM = 0xFE;
	static final char VM = 0xFD;
	static final char SVM = 0xFC;
	static final char SSVM = 0xFB;

	private DynArrays() {
	}

	/**
	 * Moves every mark one level down (AM to VM, VM to SVM, SVM to 0xFB), so a whole record fits
	 * into one attribute of another dynamic array.
	 */
	static String lower(String record) {
		return record.replace(SVM, SSVM).replace(VM, SVM).replace(AM, VM);
	}

	/**
	 * The parts of text split on the mark (empty text has one empty part).
	 */
	static List<String> split(String text, char mark) {
		return new ArrayList<String>(Arrays.asList(text.split(String.valueOf(mark), -1)));
	}

	static String join(List<String> parts, char mark) {
		return String.join(String.valueOf(mark), parts);
	}

	/**
	 * Replaces the attribute, value or subvalue at the given position (0 = the whole level above),
	 * adding empty fields as needed.
	 */
	static String replace(String record, String data, int attribute, int value, int subvalue) {
		if (attribute <= 0)
			return data;
		List<String> attributes = split(record, AM);
		pad(attributes, attribute);
		String attr = attributes.get(attribute - 1);
		if (value <= 0) {
			attr = data;
		} else {
			List<String> values = split(attr, VM);
			pad(values, value);
			if (subvalue <= 0) {
				values.set(value - 1, data);
			} else {
				List<String> subvalues = split(values.get(value - 1), SVM);
				pad(subvalues, subvalue);
				subvalues.set(subvalue - 1, data);
				values.set(value - 1, join(subvalues, SVM));
			}
			attr = join(values, VM);
		}
		attributes.set(attribute - 1, attr);
		return join(attributes, AM);
	}

	/**
	 * The text at the given position, "" when there is none (0 = the whole level above).
	 */
	static String extract(String record, int attribute, int value) {
		if (attribute <= 0)
			return record;
		List<String> attributes = split(record, AM);
		if (attribute > attributes.size())
			return "";
		String attr = attributes.get(attribute - 1);
		if (value <= 0)
			return attr;
		List<String> values = split(attr, VM);
		return value > values.size() ? "" : values.get(value - 1);
	}

	private static void pad(List<String> parts, int size) {
		while (parts.size() < size)
			parts.add("");
	}
}
