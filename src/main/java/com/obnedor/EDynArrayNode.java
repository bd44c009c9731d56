package com.obnedor;

import java.util.ArrayList;

// The internal data storage node
public class EDynArrayNode {

// Internal structure to hold mark offsets
private class MarkNode {
	/**
	 * Index of the mark that ends this entry: the next delimiter, or the end of the data for the
	 * last entry.
	 */
	public int offset;
	/**
	 * Sub-mark list, built lazily by buildTo(MarkNode, Offset, int); slot 0 is a placeholder so
	 * sub-value n sits at index n.
	 */
	public ArrayList list;
	/**
	 * Set once the sub-mark scan has reached the end of its field, so later misses can return null
	 * without rescanning.
	 */
	public boolean finished;

	// Constructors --------------------------------------------------------
	public MarkNode(int offset) {
		this.offset = offset;
		list = null;
		finished = false;
	}
}

// Internal structure to hold item offsets and lengths
private class Offset {
	public int offset;
	public int length;

	// Constructors --------------------------------------------------------
	public Offset() {
	}

	public Offset(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}
}

// Internal data -------------------------------------------------------
public char[] data;
/**
 * Count of chars in use; data may be longer after replaceData grows it, so every read must stop
 * here, not at data.length.
 */
public int length;
/**
 * Lazily built mark list with a dummy node at index 0, so value n ends at list.get(n).offset;
 * rebuilt from scratch once emptied.
 */
public ArrayList<MarkNode> list;
/**
 * True once the top-level scan has hit the end of the data; any index past list.size() then means
 * the value does not exist.
 */
public boolean finished;

// Constructors --------------------------------------------------------
public EDynArrayNode() { this(new char[0]); }
public EDynArrayNode(char[] data) {
	this.data = data;
	length = data.length;
	list = null;
	finished = false;
}

/**
 * Copies only the used chars, so the copy's array is exactly length long and shares nothing with
 * the source.
 */
public EDynArrayNode(EDynArrayNode data) {
	int length = data.length;
	this.data = new char[length];
	this.length = length;
	list = null;
	finished = false;
	System.arraycopy(data.data, 0, this.data, 0, length);
}

// Public methods --------------------------------------------------------
public boolean equals(int vm, String value) {
	Offset offset = getOffset(vm);
	if (offset == null)
		return value.equals("");

	return equalCompare(offset, value);
} 

public boolean equals(int vm, int svm, String value) {
	Offset offset = getOffset(vm, svm);
	if (offset == null)
		return value.equals("");

	return equalCompare(offset, value);
} 

// Compares the characters at the given offset against value without creating a String
private boolean equalCompare(Offset offset, String value) {
	// Differing lengths are rejected before the loop, so the index into data never runs past the
	// field.
	if (offset.length != value.length()) return false;
	int j = offset.offset;
	for (int k = 0; k < offset.length; k++) {
		if (data[j] != value.charAt(k)) return false;
		j++;
	}
	return true;
}
 
public int dcount() {
	if (length == 0) return 0;
	if (finished) {
		// The list has a dummy head plus one node per value, so size minus one is the value count.
		return getList().size() - 1;
	}
	else {
		int ct = 0;
		char[] data = this.data;
		int length = this.length;
		for (int j = 0; j < length; j++) {
			if (data[j] == '\u00fd') ct++;
		}
		return ct + 1;
	}
}

public int dcount(int vm) {
	Offset value = getOffset(vm);
	if (value == null)
		return 0;

	if (value.length == 0)
		return 0;
	else {
		int end_pos = value.offset + value.length;
		int ct = 0;
		for (int j = value.offset; j < end_pos; j++) {
			if (data[j] == '\u00fc') ct++;
		}
		return ct + 1;
	}
} 

public int dcount(int vm, int svm) {
	Offset value = getOffset(vm, svm);
	if (value == null)
		return 0;

	if (value.length == 0)
		return 0;
	else {
		int end_pos = value.offset + value.length;
		int ct = 0;
		for (int j = value.offset; j < end_pos; j++) {
			if (data[j] == '\u00fb') ct++;
		}
		return ct + 1;
	}
} 

public String toString() {
	return new String(data, 0, length);
}

public String toString(int vm) {
	Offset value = getOffset(vm);
	if (value == null)
		return "";

	return new String(data, value.offset, value.length);
} 

public String toString(int vm, int svm) {
	Offset value = getOffset(vm, svm);
	if (value == null)
		return "";

	return new String(data, value.offset, value.length);
} 

public EDynArrayNode get(int vm) {
	return new EDynArrayNode(getChars(vm));
}

public EDynArrayNode get(int vm, int svm) {
	return new EDynArrayNode(getChars(vm, svm));
}

public char[] getChars() {
	char[] new_data = new char[length];
	System.arraycopy(data, 0, new_data, 0, length);
	return new_data;
}

public char[] getChars(int vm) {
	Offset value = getOffset(vm);
	if (value == null)
		return new char[0];

	char[] new_data = new char[value.length];
	System.arraycopy(data, value.offset, new_data, 0, value.length);
	return new_data;
}

public char[] getChars(int vm, int svm) {
	Offset value = getOffset(vm, svm);
	if (value == null)
		return new char[0];

	char[] new_data = new char[value.length];
	System.arraycopy(data, value.offset, new_data, 0, value.length);
	return new_data;
}

public void set(int vm, String value) {
	Offset offset = getOffset(vm);
	if (offset == null) {
		//Add in delimiters to create field for new data
		StringBuffer buffer = new StringBuffer();

		// A field with no delimiters still counts as one value, so it is at least 1. Setting value
		// 4 on a 2-value record pads 2 delimiters, giving 4 values.
		int count = Math.max(dcount(), 1);
		for (int j = count; j < vm; j++)
			buffer.append('\u00fd');

		//set the data in the newly created field
		buffer.append(value);
		value = buffer.toString();

		// A zero-length range at the end makes replaceData append the padded value.
		offset = new Offset(length, 0);
	}

	//replace old data w/ new data
	replaceData(offset, value);
	// Marks from vm onward may have shifted, so they are dropped and rescanned on the next lookup;
	// earlier marks stay valid.
	clearList(vm);
}

public void set(int vm, int svm, String value) {
	Offset offset = getOffset(vm, svm);
	if (offset == null) {
		Offset vm_offset = getOffset(vm);
		if (vm_offset == null) {
			//Ensure a valid vm field to start a new sub-field
			set(vm, "");
			vm_offset = getOffset(vm);
		}

		//Add in delimiters to create field for new sub-data
		StringBuffer buffer = new StringBuffer();

		int count = Math.max(dcount(vm), 1);
		for (int j = count; j < svm; j++)
			buffer.append('\u00fc');

		//set the data in the newly created field
		buffer.append(value);
		value = buffer.toString();

		// The padded text is appended at the end of the value, inside its bounds.
		offset = new Offset(vm_offset.offset + vm_offset.length, 0);
	}

	//replace old data w/ new data
	replaceData(offset, value);
	clearList(vm);
}

public void delete(int vm) {
	Offset offset = getOffset(vm);
	if (offset != null) {
		//Update offset values to account for the adjoining delimiter
		if ((offset.offset + offset.length) < length)
			offset.length++;
		else if (offset.offset > 0 && data[offset.offset - 1] == '\u00fd') {
			offset.length++;
			offset.offset--;
		}

		replaceData(offset, "");
		// Removing a value shifts the mark that ends the value before it as well, so clearing
		// starts one earlier.
		clearList(vm - 1);
	}
}

public void delete(int vm, int svm) {
	Offset offset = getOffset(vm, svm);
	if (offset != null) {
		//Update offset values to account for the adjoining sub-delimiter
		int new_end = offset.offset + offset.length;
		if (new_end < length && data[new_end] == '\u00fc')
			offset.length++;
		else if (offset.offset > 0 && data[offset.offset - 1] == '\u00fc') {
			offset.length++;
			offset.offset--;
		}

		replaceData(offset, "");
		clearList(vm);
	}
}

public void insert(int vm, String value) {
	StringBuffer buffer = new StringBuffer(value);

	int dcount = dcount();
	// Inserting before an existing value prepends the new text plus a delimiter to that value. At
	// the end it does so only if the last value is non-empty, so empty slots are reused.
	if (vm < dcount)
		buffer.append('\u00fd').append(toString(vm));
	else if (vm == dcount) {
		if (!toString(vm).equals(""))
			buffer.append('\u00fd').append(toString(vm));
	}

	set(vm, buffer.toString());
}

public void insert(int vm, int svm, String value) {
	StringBuffer buffer = new StringBuffer(value);

	int dcount = dcount(vm);
	if (svm < dcount)
		buffer.append('\u00fc').append(toString(vm, svm));
	else if (svm == dcount) {
		if (!toString(vm, svm).equals(""))
			buffer.append('\u00fc').append(toString(vm, svm));
	}

	set(vm, svm, buffer.toString());
}

// Private methods -----------------------------------------------------
private Offset getOffset(int vm) {
	Offset value = new Offset();

	// Set first mark bounds
	ArrayList<MarkNode> list = getList();
	// Scan lazily, and only as far as needed to reach vm.
	if (vm >= list.size()) {
		if (finished)
			return null;

		//Handle partial building of list
		buildTo(list, vm);
		if (vm >= list.size())
			return null;
	}

	// Value 1 starts at 0; later values start just after the previous delimiter.
	if (vm == 1)
		value.offset = 0;
	else
		value.offset = (list.get(vm -1)).offset + 1;

	value.length = (list.get(vm)).offset - value.offset;

	return value;
} 

// Extends the mark list as far as vm, continuing from where it last stopped
private void buildTo(ArrayList<MarkNode> list, int vm) {
	int length = this.length;
	// Resume from the last found mark; cur_vm 0 means only the dummy head exists.
	int cur_vm = list.size() - 1;
	int cur_offset;
	if (cur_vm == 0)
		cur_offset = 0;
	else
		cur_offset = (list.get(cur_vm)).offset + 1;

	while (cur_vm < vm) {
		//Continue building offset list until total up to vm
		if (cur_offset >= length) {
			//Handle offset of past end of storage
			list.add(new MarkNode(cur_offset));
			cur_vm++;

			//Indicate that we have finished building list
			finished = true;
			break;
		}

		if (data[cur_offset] == '\u00fd') {
			list.add(new MarkNode(cur_offset));
			cur_vm++;
		}

		cur_offset++;
	}
}

private ArrayList<MarkNode> getList() {
	// An emptied list, for example after clearList(0) from delete(1), is reseeded with its dummy
	// head.
	if (list == null || list.size() == 0) {
		list = new ArrayList<MarkNode>();
		list.add(new MarkNode(0));
	}

	return list;
}

private Offset getOffset(int vm, int svm) {
	Offset vm_value = getOffset(vm);
	if (vm_value == null)
		return null;

	//Set second mark bounds
	Offset value = new Offset();

	//See if we have an offset object for the second mark we are looking for
	ArrayList list = getList();
	// getOffset(vm) above guarantees list holds index vm.
	MarkNode vm_node = (MarkNode)list.get(vm);
	list = getList(vm_node);

	if (svm >= list.size()) {
		//A new offset object will have to be created, so lets see if the vm has given it up yet...
		if (vm_node.finished)
			return null;

		//Handle partial building of list
		buildTo(vm_node, vm_value, svm);
		if (svm >= list.size())
			return null;
	}

	//New offset object created, so continue
	if (svm == 1)
		value.offset = vm_value.offset;
	else
		value.offset = ((MarkNode)list.get(svm - 1)).offset + 1;

	value.length = ((MarkNode)list.get(svm)).offset - value.offset;

	return value;
} 

// Extends the sub-mark list of node as far as svm, continuing from where it last stopped
private void buildTo(MarkNode node, Offset vm_value, int svm) {
	//New offset object will have to be created...
	ArrayList<MarkNode> list = getList(node);
	// Sub-values are scanned only within the parent value, so the next value's contents are never
	// counted.
	int end_pos = vm_value.offset + vm_value.length; //end of the current field

	//Get offset of last sub-mark, if no sub-marks then use the offset of vm as the offset
	int cur_svm = list.size() - 1;
	int cur_offset;
	if (cur_svm == 0)
		cur_offset = vm_value.offset;
	else
		cur_offset = (list.get(cur_svm)).offset + 1;

	//Continue building offset list until total up to svm
	while (cur_svm < svm) {
		if (cur_offset >= end_pos) {
			//Handle offset of past end of storage
			list.add(new MarkNode(cur_offset));
			cur_svm++;

			//Indicate that the vm has given up its last for the time being (until data is modified)
			node.finished = true;
			break;
		}

		if (data[cur_offset] == '\u00fc') {
			list.add(new MarkNode(cur_offset));
			cur_svm++;
		}

		cur_offset++;
	}
}

private ArrayList<MarkNode> getList(MarkNode node) {
	if (node.list == null) {
		node.list = new ArrayList<MarkNode>();
		node.list.add(new MarkNode(0));
		return node.list;
	}
	else
		return node.list;
}

private void replaceData(Offset offset, String value) {
	int length = this.length;
	int value_len = value.length();
	int diff = value_len - offset.length;
	int new_len = length + diff;
	int end_offset = offset.offset + offset.length;

	// Replace current data string w/ a new data string that has the new data inserted
	char[] new_data = data;
	char[] old_data = data;

	// Resize if needed
	if (new_len > new_data.length) {
		// Grows by about 1.5 times, or to the exact size if more is needed. Only the prefix is
		// copied here; the tail is moved below.
		int array_len = Math.max(((length * 3) / 2 + 1), new_len);
		new_data = new char[array_len];
		System.arraycopy(old_data, 0, new_data, 0, offset.offset);
	}

	// Copy data from old offsets into new offsets
	if (end_offset < length)
		System.arraycopy(old_data, end_offset, new_data, end_offset + diff, length - end_offset);

	// Copy value into new data
	int j = offset.offset;
	for (int k = 0; k < value_len; k++) {
		new_data[j] = value.charAt(k);
		j++;
	}

	// Set replaced data
	this.length = new_len;
	this.data = new_data;
}

private void clearList(int vm) {
	ArrayList<MarkNode> list = getList();
	// Keeps marks below vm, including the head at index 0, and drops the rest.
	for (int j = list.size() - 1; j >= vm; j--)
		list.remove(j);

	// Ensure finished is reset
	finished = false;
}

// Debug methods -------------------------------------------------------
public void debugPrint(String heading) {
	heading = "*-- " + heading + " --*";

	System.out.println(heading);
	System.out.println("data = \"" + toString() + "\"");
	// Builds the mark list as a side effect of printing.
	list = getList();
	for (int j = 1; j < list.size(); j++) {
		System.out.print(Tools.padRight(Integer.toString(list.get(j).offset), ' ', 10));
	}
	System.out.println();
	System.out.println("*" + Tools.padRight("-", '-', Math.max(1, heading.length() - 2)) + "*");
}

}
