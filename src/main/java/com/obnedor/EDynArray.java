package com.obnedor;

import com.obnedor.files.FieldKey;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class EDynArray implements Serializable {
  
  /*
   * Many methods are synchronized. All methods that will
   * modify the contents of the EDynArray instance need to be synchronized.
   */

  private ArrayList am_list;

  /**
   * Creates an empty EDynArray instance.
   */
  public EDynArray() {
    clearValue();
  }
  
  /**
   * Creates an EDynArray instance with the content of the specified Object.
   * 
   * @param data Object containing data.
   */
  public EDynArray(Object data) {
    // The Object is flattened with toString() and then parsed as marked text.
    this(data.toString());
  }

  /**
   * Creates an EDynArray instance with the content of the specified String.
   * 
   * @param data String containing data.
   */
  public EDynArray(String data) {
    setValue(data);
  }

  /**
   * Creates an EDynArray instance with the content of the specified char array.
   * 
   * @param data char array containing data.
   */
  public EDynArray(char[] data) {
    setValue(data);
  }

  /**
   * Creates an EDynArray instance with the content of the specified EDynArray instance.
   * 
   * @param data EDynArray instance containing data.
   */
  public EDynArray(EDynArray data) {
    // Copies through the flat text, so the new instance shares no nodes with data.
    setValue(data.toString());
  }
  
  // EDynArrayNode used internally for fast set/get.
  private EDynArray(EDynArrayNode node) {
    setValue(node);
  }

  /**
   * Sets a new value of an EDynArray instance replacing the previous value.
   * 
   * @param data The new value.
   */
  public void setValue(Object data) {
    setValue(data.toString());
  }
  
  /**
   * Sets a new value of an EDynArray instance replacing the previous value.
   * 
   * @param data String value.
   */
  public synchronized void setValue(String data) {
    am_list = buildList(data);
  }

  /**
   * Sets a new value of an EDynArray instance replacing the previous value.
   * 
   * @param data char array value.
   */
  public synchronized void setValue(char[] data) {
    am_list = buildList(data);
  }
  
  /**
   * Sets a new value of an EDynArray instance replacing the previous value.
   * 
   * @param data EDynArray value.
   */
  public synchronized void setValue(EDynArray data) {
    setValue(data.toString());
  }

  private synchronized void setValue(EDynArrayNode data) {
    // Builds the same layout as buildList: a placeholder at index 0 and the given node as
    // attribute 1. The node is used as-is, not copied.
    am_list = new ArrayList();
    am_list.add("");
    am_list.add(data);
  }

  /**
   * Sets an EDynArray instance to no value, the same as calling the class
   * constructor with no arguments.
   */
  public synchronized void clearValue() {
    // Only the placeholder remains after clearing, so dcount() is 0 and getNode(1) returns null
    // until something is set.
    am_list = new ArrayList();
    am_list.add("");
  }

  /**
   * Finds the length of the EDynArray instance, including delimiters.
   * 
   * @return Length of current data.
   */
  public synchronized int length() {
    // The length counts one delimiter between each pair of attributes plus the characters of every
    // attribute. Example: "A" + FM + "BC" has dcount 2, so the length is 1 + 1 + 2 = 4.
    int dcount = dcount();
    int length = Math.max(0, dcount - 1); // Delimiters
    for (int am = 1; am <= dcount; am++) {
      length += ((EDynArrayNode)am_list.get(am)).length;
    }
    return length;
  }
  
  /**
   * Transposes attrs/vals, returns a new EDynArray instance, existing instance is not affected.
   * 
   * @return Transposed EDynArray instance.
   */
  public synchronized EDynArray transpose() {
    // Attribute am value vm of this instance becomes attribute vm value am of the copy. Example:
    // "A" VM "B" in attribute 1 becomes "A" in attribute 1 and "B" in attribute 2.
    EDynArray transposed = new EDynArray();
    int am_ct = dcount(), vm_ct = 0;
    for (int am = 1; am <= am_ct; am++) {
      vm_ct = dcount(am);
      for (int vm = 1; vm <= vm_ct; vm++) {
        transposed.set(vm, am, toString(am, vm));
      }
    }
    return transposed;
  }
  
  /**
   * Returns true when the value of the EDynArray instance is consistent with the provided Object.
   * False otherwise. When the Object is a String, then it is compared to the current instance.
   * When the Object is an EDynArray, it passes the Object to the equalsEDynArray() method.
   * 
   * @param value String value to compare to.
   * 
   * @return true if strings are the same.
   */
  @Override
  public boolean equals(Object value) {
    // Accepts a String as well as an EDynArray, so a String comparison goes through the flattened
    // form checked by equalsString.
    if (this == value) {
      return true;
    }
    if (value instanceof String) {
      return equalsString((String) value);
    }
    else if (value instanceof EDynArray) {
      return equalsEDynArray((EDynArray) value);
    }
    return false;
  }

  /**
   * Returns true when the value of the EDynArray instance is consistent with the provided String.
   * False otherwise.
   * 
   * @param value The value to compare to.
   * 
   * @return true if strings are the same.
   */
  public synchronized boolean equalsString(String value) {
    // Walks the string in step with the attributes. It compares each attribute's characters, then
    // requires an attribute mark between attributes. The final check ensures no extra characters
    // follow the last attribute. An instance with dcount 0 matches only "".
    int str_ptr = 0;
    int dcount = dcount();
    char[] data;
    int length = value.length();
    for (int am = 1; am <= dcount; am++) {
      data = ((EDynArrayNode)am_list.get(am)).data;
      // Fails early when the string is too short for this attribute. This keeps charAt() below
      // from running past the end.
      if (data.length + str_ptr > length) {
        return false;
      }
      for (int j = 0; j < data.length; j++) {
        if (data[j] != value.charAt(str_ptr++)) {
          return false;
        }
      }
      if (am < dcount) {
        if (str_ptr == length || value.charAt(str_ptr++) != '\u00fe') {
          return false;
        }
      }
    }
    if (str_ptr == length) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Returns true when the value of the EDynArray instance is consistent with the
   * provided EDynArray instance. False otherwise.
   * 
   * @param value EDynArray instance to compare.
   * 
   * @return true if the data are the same.
   */
  public synchronized boolean equalsEDynArray(EDynArray value) {
    // Equal counts are checked first, so each index below exists in both lists. Nodes are compared
    // by length, then character by character.
    int dcount = dcount();
    if (dcount != value.dcount()) return false;
    for (int am = 1; am <= dcount; am++) {
      EDynArrayNode node1 = (EDynArrayNode)am_list.get(am);
      EDynArrayNode node2 = (EDynArrayNode)value.am_list.get(am);
      if (node1.length != node2.length) return false;
      char[] data1 = ((EDynArrayNode)am_list.get(am)).data;
      char[] data2 = ((EDynArrayNode)value.am_list.get(am)).data;
      for (int j = 0; j < node1.length; j++) {
        if (data1[j] != data2[j]) return false;
      }
    }
    return true;
  }

  /**
   * Trims trailing delimiters from copies of the current instance and the provided
   * EDynArray instance and then calls the EDynArray.equals()
   *  method on the trimmed copies and directly returns its result.
   *
   * @param value EDynArray to be compared
   * @return <code>true</code>: EDynArrays are equal, ignoring trailing
   *  multival or subval delimiters
   */
  public boolean equalsTrimTrailing(EDynArray value) {
    // Compares trimmed copies, so neither instance is changed.
    EDynArray thisTrimmed = new EDynArray(this).trimTrailing();
    EDynArray thatTrimmed = new EDynArray(value).trimTrailing();
    return thisTrimmed.equals(thatTrimmed);
  }
  
  /**
   * Returns true if the value is consistent with the attribute.
   * False otherwise.
   * 
   * @param am The attribute to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  public boolean equals(int am, int value) {
    return equals(am, Integer.toString(value));
  }
  
  /**
   * Returns true if the value is consistent with the attribute.
   * False otherwise.
   * 
   * @param am The attribute to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  public boolean equals(int am, long value) {
    return equals(am, Long.toString(value));
  }

  /**
   * Returns true if the value is consistent with the attribute.
   * False otherwise.
   * 
   * @param am The attribute to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  public boolean equals(int am, double value) {
    // Formatting goes through Tools.format, the same way set(am, double) stores doubles, so the
    // text forms line up.
    return equals(am, Tools.format(value));
  }

  /**
   * Returns true if the value is consistent with the attribute.
   * False otherwise.
   * 
   * @param am The attribute to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  @Deprecated
  public boolean equals(int am, float value) {
    return equals(am, (double)value);
  }
  
  /**
   * Returns true if the value is consistent with the attribute.
   * False otherwise. The Object is accepted but it is compared
   * using the String returned from its toString() method.
   * 
   * @param am The attribute to compare.
   * @param value Uses toString() to compare.
   * 
   * @return boolean
   */
  public boolean equals(int am, Object value) {
    return equals(am, value.toString());
  }

  /**
   * Returns true if the value is consistent with the attribute.
   * False otherwise.
   * 
   * @param am The attribute to compare.
   * @param data Value to compare.
   * 
   * @return boolean
   */
  public synchronized boolean equals(int am, String data) {
    // A missing or non-positive attribute counts as empty, so only "" matches it.
    if (am > 0 && am < am_list.size()) {
      EDynArrayNode node = (EDynArrayNode)am_list.get(am);
      if (node.length != data.length()) return false;
      char[] data1 = node.data;
      for (int j = 0; j < node.length; j++) {
        if (data1[j] != data.charAt(j)) return false;
      }
      return true;
    }
    return data.equals("");
  }

  /**
   * Returns true if the value is consistent with the attribute.
   * False otherwise.
   * 
   * @param am The attribute to compare.
   * @param value Value to compare.
   * 
   * @return boolean
   */
  public synchronized boolean equals(int am, EDynArray value) {
    // A value with more than one attribute never matches a single attribute.
    int dcount = value.dcount();
    if (dcount > 1) return false;
    if (am > 0 && am < am_list.size()) {
      EDynArrayNode node1 = (EDynArrayNode)am_list.get(am);
      // An empty value matches an empty attribute.
      if (dcount == 0) {
        return node1.length == 0;
      }
      // The value holds a single attribute
      EDynArrayNode node2 = (EDynArrayNode)value.am_list.get(1);
      if (node1.length != node2.length) return false;
      char[] data1 = node1.data;
      char[] data2 = node2.data;
      for (int j = 0; j < node1.length; j++) {
        if (data1[j] != data2[j]) return false;
      }
      return true;
    }
    // A missing attribute matches only an empty value.
    return dcount == 0;
  }

  /**
   * Returns true if the value is consistent with the attribute and value marks.
   * False otherwise.
   * 
   * @param am The attribute to compare.
   * @param vm The value mark to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  public boolean equals(int am, int vm, int value) {
    return equals(am, vm, Integer.toString(value));
  }

  /**
   * Returns true if the value is consistent with the attribute and value marks.
   * False otherwise.
   * 
   * @param am The attribute to compare.
   * @param vm The value mark to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  public boolean equals(int am, int vm, long value) {
    return equals(am, vm, Long.toString(value));
  }

  /**
   * Returns true if the value is consistent with the attribute and value marks.
   * False otherwise.
   * 
   * @param am The attribute to compare.
   * @param vm The value mark to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  public boolean equals(int am, int vm, double value) {
    return equals(am, vm, Tools.format(value));
  }

  /**
   * Returns true if the value is consistent with the attribute and value marks.
   * False otherwise.
   * 
   * @param am The attribute to compare.
   * @param vm The value mark to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  @Deprecated
  public boolean equals(int am, int vm, float value) {
    return equals(am, vm, (double)value);
  }

  /**
   * Returns true if the value is consistent with the attribute and value marks.
   * False otherwise. The Object is accepted but it is compared
   * using the String returned from its toString() method.
   * 
   * @param am The attribute to compare.
   * @param vm The value mark to compare.
   * @param value Uses toString() to compare.
   * 
   * @return boolean
   */
  public boolean equals(int am, int vm, Object value) {
    return equals(am, vm, value.toString());
  }

  /**
   * Returns true if the value is consistent with the attribute and value marks.
   * False otherwise.
   * 
   * @param am The attribute to compare.
   * @param vm The value mark to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  public synchronized boolean equals(int am, int vm, String value) {
    // A negative vm matches only "". A vm of 0 compares the whole attribute.
    if (vm < 0) {
      return value.equals("");
    }
    else if (vm == 0) {
      return equals(am, value);
    }
    else if (am > 0 && am < am_list.size()) {
      return ((EDynArrayNode)am_list.get(am)).equals(vm, value);
    }
    return value.equals("");
  }

  /**
   * Returns true if the value is consistent with the attribute and value marks.
   * False otherwise.
   * 
   * @param am The attribute to compare.
   * @param vm The value mark to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  public synchronized boolean equals(int am, int vm, EDynArray value) {
    return equals(am, vm, value.toString());
  }

  /**
   * Returns true if the value is consistent with the attribute, value and sub-value marks.
   * False otherwise.
   * 
   * @param am The attribute to compare.
   * @param vm The value mark to compare.
   * @param svm The sub-value mark to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  public boolean equals(int am, int vm, int svm, int value) {
    return equals(am, vm, svm, Integer.toString(value));
  }

  /**
   * Returns true if the value is consistent with the attribute, value and sub-value marks.
   * False otherwise.
   * 
   * @param am The attribute to compare.
   * @param vm The value mark to compare.
   * @param svm The sub-value mark to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  public boolean equals(int am, int vm, int svm, long value) {
    return equals(am, vm, svm, Long.toString(value));
  }

  /**
   * Returns true if the value is consistent with the attribute, value and sub-value marks.
   * False otherwise.
   * 
   * @param am The attribute to compare.
   * @param vm The value mark to compare.
   * @param svm The sub-value mark to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  public boolean equals(int am, int vm, int svm, double value) {
    return equals(am, vm, svm, Tools.format(value));
  }

  /**
   * Returns true if the value is consistent with the attribute, value and sub-value marks.
   * False otherwise.
   * 
   * @param am The attribute to compare.
   * @param vm The value mark to compare.
   * @param svm The sub-value mark to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  @Deprecated
  public boolean equals(int am, int vm, int svm, float value) {
    return equals(am, vm, svm, (double)value);
  }
  
  /**
   * Returns true if the value is consistent with the attribute, value and sub-value marks.
   * False otherwise. The Object is accepted but it is compared
   * using the String returned from its toString() method.
   * 
   * @param am The attribute to compare.
   * @param vm The value mark to compare.
   * @param svm The sub-value mark to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  public boolean equals(int am, int vm, int svm, Object value) {
    return equals(am, vm, svm, value.toString());
  }

  /**
   * Returns true if the value is consistent with the attribute, value and sub-value marks.
   * False otherwise.
   * 
   * @param am The attribute to compare.
   * @param vm The value mark to compare.
   * @param svm The sub-value mark to compare.
   * @param data The value to compare.
   * 
   * @return boolean
   */
  public synchronized boolean equals(int am, int vm, int svm, String data) {
    // A negative svm matches only "". An svm of 0 compares at the value level.
    if (svm < 0) {
      return data.equals("");
    }
    else if (svm == 0) {
      return equals(am, vm, data);
    }
    else if (am > 0 && am < am_list.size()) {
      return ((EDynArrayNode)am_list.get(am)).equals(vm, svm, data);
    }
    return data.equals("");
  }

  /**
   * Returns true if the value is consistent with the attribute, value and sub-value marks.
   * False otherwise.
   * 
   * @param am The attribute to compare.
   * @param vm The value mark to compare.
   * @param svm The sub-value mark to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  public boolean equals(int am, int vm, int svm, EDynArray value) {
    return equals(am, vm, svm, value.toString());
  }

  /**
   * Returns true if the value is consistent with the FieldKey.
   * False otherwise.
   * 
   * @param key The FieldKey to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  public boolean equals(FieldKey key, int value) {
    return equals(key, Integer.toString(value));
  }

  /**
   * Returns true if the value is consistent with the FieldKey.
   * False otherwise.
   * 
   * @param key The FieldKey to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  public boolean equals(FieldKey key, long value) {
    return equals(key, Long.toString(value));
  }

  /**
   * Returns true if the value is consistent with the FieldKey.
   * False otherwise.
   * 
   * @param key The FieldKey to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  public boolean equals(FieldKey key, double value) {
    return equals(key, Tools.format(value));
  }
  
  /**
   * Returns true if the value is consistent with the FieldKey.
   * False otherwise.
   * 
   * @param key The FieldKey to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  @Deprecated
  public boolean equals(FieldKey key, float value) {
    return equals(key, (double)value);
  }
  
  /**
   * Returns true if the value is consistent with the FieldKey.
   * False otherwise. The Object is accepted but it is compared
   * using the String returned from its toString() method.
   * 
   * @param key The FieldKey to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  public boolean equals(FieldKey key, Object value) {
    return equals(key, value.toString());
  }

  /**
   * Returns true if the value is consistent with the FieldKey.
   * False otherwise.
   * 
   * @param key The FieldKey to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  public boolean equals(FieldKey key, String value) {
    // Picks the deepest level whose key position is positive.
    if (key.svm_pos > 0) {
      return equals(key.am_pos, key.vm_pos, key.svm_pos, value);
    }
    else if (key.vm_pos > 0) {
      return equals(key.am_pos, key.vm_pos, value);
    }
    return equals(key.am_pos, value);
  }

  /**
   * Returns true if the value is consistent with the FieldKey.
   * False otherwise.
   * 
   * @param key The FieldKey to compare.
   * @param value The value to compare.
   * 
   * @return boolean
   */
  public boolean equals(FieldKey key, EDynArray value) {
    if (key.svm_pos > 0) {
      return equals(key.am_pos, key.vm_pos, key.svm_pos, value);
    }
    else if (key.vm_pos > 0) {
      return equals(key.am_pos, key.vm_pos, value);
    }
    return equals(key.am_pos, value);
  }

  /**
   * Trims trailing empty attributes from the EDynArray instance.
   * Does not affect the original EDynArray instance, it creates
   * and returns a new EDynArray instance with the trimmed value.
   *
   * @return EDynArray
   */
  public EDynArray trimTrailing() {
    EDynArray trimmed = new EDynArray(this);
    String value;
    // Walks down from the last attribute. It deletes each attribute that is empty after Tools.trim
    // with the value mark and stops at the first one that is not. Attributes before it are never
    // touched, even when empty.
    for (int attb = dcount(); attb > 0; attb--) {
      value = trimmed.get(attb).toString();
      value = Tools.trim(value, '\u00fd', 2);
      if (value.isEmpty()) {
        trimmed.delete(attb);
      }
      else {
        break;
      }
    }
    return trimmed;
  }

  /**
   * Returns the number of attributes in the EDynArray instance.
   * 
   * @return int
   */
  public synchronized int dcount() {
    // Slot 0 is a placeholder, so the attribute count is size - 1. A single attribute with no
    // characters counts as zero attributes. This makes "" and a freshly cleared instance both
    // report 0. Example: "A" gives 1, "" gives 0, and "" + FM + "" gives 2.
    int count = am_list.size() - 1;
    if (count == 1) {
      EDynArrayNode node = getNode(count);
      if (node.length < 1) {
        count--;
      }
    }
    return count;
  }

  /**
   * Returns the number of values in the specified attribute.
   * Returns zero if there is no such attribute.
   * 
   * @param am The attribute to check.
   * 
   * @return int.
   */
  public synchronized int dcount(int am) {
    // Attribute numbers start at 1. Zero or negative positions throw instead of returning 0.
    if (am < 1) {
      throw new IllegalArgumentException("Cannot dcount an index of zero.");
    }
    EDynArrayNode node = getNode(am);
    // A missing attribute counts as having no values.
    if (node == null) return 0;
    return node.dcount();
  }

  /**
   * Returns the number of values in the specified attribute and value.
   * Returns zero if there is no such attribute or value.
   * 
   * @param am The attribute to check.
   * @param vm The value to check.
   * 
   * @return int.
   */
  public synchronized int dcount(int am, int vm) {
    // Both levels must be 1 or more.
    if (am < 1 || vm < 1) {
      throw new IllegalArgumentException("Cannot dcount an index of zero.");
    }
    EDynArrayNode node = getNode(am);
    if (node == null) return 0;
    return node.dcount(vm);
  }

  /**
   * Returns the number of values in the specified attribute, value and sub-value.
   * Returns zero if there is no such attribute, value or sub-value.
   * 
   * @param am The attribute to check.
   * @param vm The value to check.
   * @param svm The sub-value to check.
   * 
   * @return int.
   */
  public synchronized int dcount(int am, int vm, int svm) {
    // All three levels must be 1 or more.
    if (am < 1 || vm < 1 || svm < 1) {
      throw new IllegalArgumentException("Cannot dcount an index of zero.");
    }
    EDynArrayNode node = getNode(am);
    if (node == null) return 0;
    return node.dcount(vm, svm);
  }

  /**
   * Returns the number of values at the FieldKey specified location.
   * Returns zero if there is no such attribute, value or sub-value.
   * 
   * @param key The FieldKey to check.
   * 
   * @return int.
   */
  public int dcount(FieldKey key) {
    // Dispatches on the deepest positive key level.
    if (key.svm_pos > 0) {
      return dcount(key.am_pos, key.vm_pos, key.svm_pos);
    }
    if (key.vm_pos > 0) {
      return dcount(key.am_pos, key.vm_pos);
    }
    return dcount(key.am_pos);
  }

  /**
   * Returns the whole EDynArray instance as a String.
   * 
   * @return Data as a String.
   */
  @Override
  public synchronized String toString() {
    // A size of 1 means a cleared instance. toString(1) then finds no node and yields "".
    int length = am_list.size();
    if (length < 1) return "";
    if (length == 1) return toString(1);
    // Joins attributes 1 onward with the attribute mark. The placeholder at index 0 is left out.
    StringBuffer buffer = new StringBuffer(toString(1));
    for (int j = 2; j < length; j++) {
      buffer.append('\u00fe').append(toString(j));
    }
    return buffer.toString();
  }

  /**
   * Returns the contents of the specified attribute as a String.
   * 
   * @param am The attribute to return.
   * 
   * @return Data as a String.
   */
  public synchronized String toString(int am) {
    // Position 0 means the whole content. Negative positions yield "".
    if (am < 0) {
      return "";
    }
    else if (am == 0) {
      return toString();
    }
    EDynArrayNode node = getNode(am);
    if (node == null) return "";
    return node.toString();
  }

  /**
   * Returns the contents at the specified location as a String.
   * 
   * @param am The attribute to return.
   * @param vm The value to return.
   *
   * @return Data as a String.
   */
  public synchronized String toString(int am, int vm) {
    // A vm of 0 returns the whole attribute. A negative vm yields "".
    if (vm < 0) {
      return "";
    }
    else if (vm == 0) {
      return toString(am);
    }
    EDynArrayNode node = getNode(am);
    if (node == null) return "";
    return node.toString(vm);
  }

  /**
   * Returns the contents at the specified location as a String.
   *
   * @param am Attribute to return.
   * @param vm Value to return.
   * @param svm Sub-value to return.
   *
   * @return Data as a String.
   */
  public synchronized String toString(int am, int vm, int svm) {
    // An svm of 0 returns the whole value. A negative svm yields "".
    if (svm < 0) {
      return "";
    }
    else if (svm == 0) {
      return toString(am, vm);
    }
    EDynArrayNode node = getNode(am);
    if (node == null) return "";
    return node.toString(vm, svm);
  }

  /**
   * Returns the contents at the specified location as a String.
   *
   * @param key FieldKey
   *
   * @return Data as a String.
   */
  public String toString(FieldKey key) {
    if (key.svm_pos > 0) {
      return toString(key.am_pos, key.vm_pos, key.svm_pos);
    }
    if (key.vm_pos > 0) {
      return toString(key.am_pos, key.vm_pos);
    }
    return toString(key.am_pos);
  }

  /**
   * Returns a new instance with the same value as the current instance.
   * 
   * @return A new EDynArray instance.
   */
  @Override
  public synchronized EDynArray clone() {
    // Copies through the flat text, so the clone shares no nodes with this instance.
    return new EDynArray(this);
  }

  /**
   * Returns the contents of the whole EDynArray instance as a new 
   * EDynArray instance.
   * 
   * @return A new EDynArray instance.
   */
  public synchronized EDynArray get() {
    return new EDynArray(this);
  }
  
  /**
   * Returns the contents of the specified attribute as a new 
   * EDynArray instance.
   * 
   * @param am The attribute to return.
   * 
   * @return A new EDynArray instance.
   */
  public synchronized EDynArray get(int am) {
    // A negative position gives an empty instance. Position 0 gives a copy of everything.
    if (am < 0) {
      return new EDynArray();
    }
    else if (am == 0) {
      return get();
    }
    // Wraps a copy of the node, so edits to the result do not reach this instance.
    EDynArrayNode node = getNode(am);
    if (node == null) return new EDynArray();
    return new EDynArray(new EDynArrayNode(node));
  }

  /**
   * Returns the contents at the specified location as a new 
   * EDynArray instance.
   * 
   * @param am The attribute to return.
   * @param vm The value to return.
   * 
   * @return A new EDynArray instance.
   */
  public synchronized EDynArray get(int am, int vm) {
    if (vm < 0) {
      return new EDynArray();
    }
    if (vm == 0) {
      return get(am);
    }
    EDynArrayNode node = getNode(am);
    if (node == null) return new EDynArray();
    return new EDynArray(node.get(vm));
  }

  /**
   * Returns the contents at the specified location as a new 
   * EDynArray instance.
   * 
   * @param am The attribute to return.
   * @param vm The value to return.
   * @param svm The sub-value to return.
   * 
   * @return A new EDynArray instance.
   */
  public synchronized EDynArray get(int am, int vm, int svm) {
    if (svm < 0) {
      return new EDynArray();
    }
    else if (svm == 0) {
      return get(am, vm);
    }
    EDynArrayNode node = getNode(am);
    if (node == null) return new EDynArray();
    return new EDynArray(node.get(vm, svm));
  }

  /**
   * Returns the contents at the specified location as a new 
   * EDynArray instance.
   * 
   * @param key FieldKey
   *
   * @return A new EDynArray instance.
   */
  public synchronized EDynArray get(FieldKey key) {
    if (key.svm_pos > 0) {
      return get(key.am_pos, key.vm_pos, key.svm_pos);
    }
    if (key.vm_pos > 0) {
      return get(key.am_pos, key.vm_pos);
    }
    return get(key.am_pos);
  }

  /**
   * Returns true or false based on the current value.
   * 
   * @return boolean.
   */
  public boolean toBoolean() {
    // The whole flat text, marks included, is passed to Tools.uniBoolean.
    return Tools.uniBoolean(toString());
  }
  
  /**
   * Returns true or false based on the current value.
   * 
   * @param am The attribute to return.
   *
   * @return boolean.
   */
  public boolean toBoolean(int am) {
    return Tools.uniBoolean(toString(am));
  }
  
  /**
   * Returns true or false based on the current value.
   * 
   * @param am The attribute to return.
   * @param vm The value to return.
   *
   * @return boolean.
   */
  public boolean toBoolean(int am, int vm) {
    return Tools.uniBoolean(toString(am, vm));
  }
  
  /**
   * Returns true or false based on the current value.
   * 
   * @param am The attribute to return.
   * @param vm The value to return.
   * @param svm The sub-value to return.
   *
   * @return boolean.
   */
  public boolean toBoolean(int am, int vm, int svm) {
    return Tools.uniBoolean(toString(am, vm, svm));
  }
  
  /**
   * Returns true or false based on the current value.
   * 
   * @param key FieldKey
   *
   * @return boolean.
   */
  public boolean toBoolean(FieldKey key) {
    return Tools.uniBoolean(toString(key));
  }

  /**
   * Translates the whole value to an integer value and returns it.
   * 
   * @return int.
   */
  public int toInt() {
    // The whole flat text, marks included, is passed to Tools.uniInt.
    return Tools.uniInt(toString());
  }
  
  /**
   * Translates the whole value to an integer value and returns it.
   * 
   * @param am The attribute to return.
   * 
   * @return int.
   */
  public int toInt(int am) {
    return Tools.uniInt(toString(am));
  }
  
  /**
   * Translates the whole value to an integer value and returns it.
   * 
   * @param am The attribute to return.
   * @param vm The value to return.
   * 
   * @return int.
   */
  public int toInt(int am, int vm) {
    return Tools.uniInt(toString(am, vm));
  }
  
  /**
   * Translates the whole value to an integer value and returns it.
   * 
   * @param am The attribute to return.
   * @param vm The value to return.
   * @param svm The sub-value to return.
   * 
   * @return int.
   */
  public int toInt(int am, int vm, int svm) {
    return Tools.uniInt(toString(am, vm, svm));
  }
  
  /**
   * Translates the whole value to an integer value and returns it.
   * 
   * @param key FieldKey.
   * 
   * @return int.
   */
  public int toInt(FieldKey key) {
    return Tools.uniInt(toString(key));
  }

  /**
   * Translates the whole value to an long value and returns it.
   * 
   * @return long.
   */
  public long toLong() {
    return Tools.uniLong(toString());
  }
  
  /**
   * Translates the whole value to an long value and returns it.
   * 
   * @param am The attribute to return.
   * 
   * @return long.
   */
  public long toLong(int am) {
    return Tools.uniLong(toString(am));
  }
  
  /**
   * Translates the whole value to an long value and returns it.
   * 
   * @param am The attribute to return.
   * @param vm The value to return.
   * 
   * @return long.
   */
  public long toLong(int am, int vm) {
    return Tools.uniLong(toString(am, vm));
  }
  
  /**
   * Translates the whole value to an long value and returns it.
   * 
   * @param am The attribute to return.
   * @param vm The value to return.
   * @param svm The sub-value to return.
   * 
   * @return long.
   */
  public long toLong(int am, int vm, int svm) {
    return Tools.uniLong(toString(am, vm, svm));
  }
  
  /**
   * Translates the whole value to an long value and returns it.
   * 
   * @param key FieldKey.
   * 
   * @return long.
   */
  public long toLong(FieldKey key) {
    return Tools.uniLong(toString(key));
  }

  /**
   * Translates the whole value to a double value and returns it.
   * 
   * @return double.
   */
  public double toDouble() {
    return Tools.uniDouble(toString());
  }
  
  /**
   * Translates the whole value to a double value and returns it.
   * 
   * @param am The attribute to return.
   * 
   * @return double.
   */
  public double toDouble(int am) {
    return Tools.uniDouble(toString(am));
  }
  
  /**
   * Translates the whole value to a double value and returns it.
   * 
   * @param am The attribute to return.
   * @param vm The value to return.
   * 
   * @return double.
   */
  public double toDouble(int am, int vm) {
    return Tools.uniDouble(toString(am, vm));
  }
  
  /**
   * Translates the whole value to a double value and returns it.
   * 
   * @param am The attribute to return.
   * @param vm The value to return.
   * @param svm The sub-value to return.
   * 
   * @return double.
   */
  public double toDouble(int am, int vm, int svm) {
    return Tools.uniDouble(toString(am, vm, svm));
  }
  
  /**
   * Translates the whole value to a double value and returns it.
   * 
   * @param key FieldKey.
   * 
   * @return double.
   */
  public double toDouble(FieldKey key) {
    return Tools.uniDouble(toString(key));
  }

  /**
   * Sets the specified attribute to the specified integer value.
   * 
   * @param am The attribute to set.
   * @param value The value to set.
   * 
   * @return This instance.
   */
  public EDynArray set(int am, int value) {
    return set(am, Integer.toString(value));
  }
  
  /**
   * Sets the specified attribute to the specified long value.
   * 
   * @param am The attribute to set.
   * @param value The value to set.
   * 
   * @return This instance.
   */
  public EDynArray set(int am, long value) {
    return set(am, Long.toString(value));
  }
  
  /**
   * Sets the specified attribute to the specified float value.
   * 
   * @param am The attribute to set.
   * @param value The value to set.
   * 
   * @return This instance.
   */
  @Deprecated
  public EDynArray set(int am, float value) {
    return set(am, Tools.format(value));
  }

  /**
   * Sets the specified attribute to the specified double value.
   * 
   * @param am The attribute to set.
   * @param value The value to set.
   * 
   * @return This instance.
   */
  public EDynArray set(int am, double value) {
    return set(am, Tools.format(value));
  }
  
  /**
   * Sets the specified attribute to the specified boolean value.
   * 
   * @param am The attribute to set.
   * @param value true sets 1, false sets nothing (empty).
   * 
   * @return This instance.
   */
  public EDynArray set(int am, boolean value) {
    // false stores an empty string rather than "0".
    return set(am, value ? "1" : "");
  }
  
  /**
   * Sets the specified attribute to the Object.toString() value.
   * 
   * @param am The attribute to set.
   * @param value Uses value.toString()
   * 
   * @return This instance.
   */
  public EDynArray set(int am, Object value) {
    return set(am, value.toString());
  }

  /**
   * Sets the specified attribute to the value.
   * When am is negative, it works like append().
   * When am == 0, it works like setValue().
   * 
   * @param am The attribute to set.
   * @param value The value to set.
   * 
   * @return This instance.
   */
  public synchronized EDynArray set(int am, String value) {
    // A negative position appends after the last attribute. Position 0 replaces the whole content.
    if (am < 0) {
      set(dcount() + 1, value);
    }
    else if (am == 0) {
      setValue(value);
    }
    else {
      // Slot 0 of am_list is a placeholder, so attribute am lives at list index am.
      am_list.ensureCapacity(am + 2);
      // Target is past the end. The loop fills the gap with empty attributes so that the new data
      // lands at index am. Example: with 2 attributes (size 3), set(5, "Z") adds empty nodes at 3
      // and 4, then "Z" at 5.
      if (am >= am_list.size()) {
        int length = am_list.size();
        for (int j = length; j < am; j++) {
          am_list.add(new EDynArrayNode());
        }
        // An empty value still adds one empty node, so the requested position exists afterwards.
        if (value.equals("")) {
          am_list.add(new EDynArrayNode());
        }
        else {
          ArrayList list = buildList(value);
          length = list.size();
          // A value containing attribute marks is appended as several consecutive attributes
          // starting at am.
          am_list.add(list.get(1));
          for (int j = 2; j < length; j++) {
            am_list.add(list.get(j));
          }
        }
      }
      else {
        if (value.equals("")) {
          am_list.set(am, new EDynArrayNode());
        }
        else {
          // The value is split on attribute marks. Its first attribute replaces the one at am, and
          // every further attribute is inserted after it, which pushes the later attributes down
          // instead of overwriting them. Example: set(2, "X" + FM + "Y") on "A,B,C" gives
          // "A,X,Y,C".
          ArrayList list = buildList(value);
          int length = list.size();
          am_list.set(am, list.get(1));
          for (int j = 2; j < length; j++) {
            am++;
            am_list.ensureCapacity(am + 1);
            am_list.add(am, list.get(j));
          }
        }
      }
    }
    return this;
  }

  /**
   * Sets the specified value to the provided integer value.
   * 
   * @param am The attribute of the value to set.
   * @param vm The value to set.
   * @param value The data to set.
   * 
   * @return This instance.
   */
  public EDynArray set(int am, int vm, int value) {
    return set(am, vm, Integer.toString(value));
  }

  /**
   * Sets the specified value to the provided long value.
   * 
   * @param am The attribute of the value to set.
   * @param vm The value to set.
   * @param value The data to set.
   * 
   * @return This instance.
   */
  public EDynArray set(int am, int vm, long value) {
    return set(am, vm, Long.toString(value));
  }
  
  /**
   * Sets the specified value to the provided float value.
   * 
   * @param am The attribute of the value to set.
   * @param vm The value to set.
   * @param value The data to set.
   * 
   * @return This instance.
   */
  @Deprecated
  public EDynArray set(int am, int vm, float value) {
    return set(am, vm, Tools.format(value));
  }
  
  /**
   * Sets the specified value to the provided double value.
   * 
   * @param am The attribute of the value to set.
   * @param vm The value to set.
   * @param value The data to set.
   * 
   * @return This instance.
   */
  public EDynArray set(int am, int vm, double value) {
    return set(am, vm, Tools.format(value));
  }

  /**
   * Sets the specified value to the provided Boolean value.
   * 
   * @param am The attribute of the value to set.
   * @param vm The value to set.
   * @param value Boolean value (true => 1, false ="").
   * 
   * @return This instance.
   */
  public EDynArray set(int am, int vm, boolean value) {
    return set(am, vm, value ? "1" : "");
  }

  /**
   * Sets the specified value to the provided Object value
   * using Object.toString() value.
   * 
   * @param am The attribute of the value to set.
   * @param vm The value to set.
   * @param value Data to set.
   * 
   * @return This instance.
   */
  public EDynArray set(int am, int vm, Object value) {
    return set(am, vm, value.toString());
  }

  /**
   * Sets the specified value to the provided String value.
   * 
   * @param am The attribute of the value to set.
   * @param vm The value to set.
   * @param data Data to set.
   * 
   * @return This instance.
   */
  public synchronized EDynArray set(int am, int vm, String data) {
    // A negative vm appends after the attribute's last value. A vm of 0 sets the whole attribute.
    if (vm < 0) {
      set(am, dcount(am) + 1, data);
    }
    else if (vm == 0) {
      set(am, data);
    }
    else {
      // Creates the attribute, padding any gap, before the node is asked to set the value.
      if (am >= am_list.size()) set(am, "");
      ((EDynArrayNode)am_list.get(am)).set(vm, data);
    }
    return this;
  }

  /**
   * Sets the specified value to the provided integer value.
   * 
   * @param am The attribute of the value to set.
   * @param vm The value to set.
   * @param svm The sub-value to set.
   * @param value The data to set.
   * 
   * @return This instance.
   */
  public EDynArray set(int am, int vm, int svm, int value) {
    return set(am, vm, svm, Integer.toString(value));
  }
  
  /**
   * Sets the specified value to the provided long value.
   * 
   * @param am The attribute of the value to set.
   * @param vm The value to set.
   * @param value The data to set.
   * 
   * @return This instance.
   */
  public EDynArray set(int am, int vm, int svm, long value) {
    return set(am, vm, svm, Long.toString(value));
  }
  
  /**
   * Sets the specified value to the provided float value.
   * 
   * @param am The attribute of the value to set.
   * @param vm The value to set.
   * @param value The data to set.
   * 
   * @return This instance.
   */
  @Deprecated
  public EDynArray set(int am, int vm, int svm, float value) {
    return set(am, vm, svm, Tools.format(value));
  }
  
  /**
   * Sets the specified value to the provided double value.
   * 
   * @param am The attribute of the value to set.
   * @param vm The value to set.
   * @param value The data to set.
   * 
   * @return This instance.
   */
  public EDynArray set(int am, int vm, int svm, double value) {
    return set(am, vm, svm, Tools.format(value));
  }

  /**
   * Sets the specified value to the provided boolean value.
   * 
   * @param am The attribute of the value to set.
   * @param vm The value to set.
   * @param svm The sub-value to set.
   * @param value boolean value (true => 1, false ="").
   * 
   * @return This instance.
   */
  public EDynArray set(int am, int vm, int svm, boolean value) {
    return set(am, vm, svm, value ? "1" : "");
  }
  
  /**
   * Sets the specified value to the provided Object value
   * using Object.toString() value.
   * 
   * @param am The attribute of the value to set.
   * @param vm The value to set.
   * @param svm The sub-value to set.
   * @param value Data to set uses toString() to get String.
   * 
   * @return This instance.
   */
  public EDynArray set(int am, int vm, int svm, Object value) {
    return set(am, vm, svm, value.toString());
  }

  /**
   * Sets the specified value to the provided String value.
   * 
   * @param am The attribute of the value to set.
   * @param vm The value to set.
   * @param svm The sub-value to set.
   * @param data Data to set.
   * 
   * @return This instance.
   */
  public synchronized EDynArray set(int am, int vm, int svm, String data) {
    // A negative svm appends after the value's last sub-value. An svm of 0 sets the whole value.
    if (svm < 0) {
      set(am, vm, dcount(am, vm) + 1, data);
    }
    else if (svm == 0) {
      set(am, vm, data);
    }
    else {
      // Same padding as in set(am, vm, data), so the node exists before the sub-value is set.
      if (am >= am_list.size()) set(am, "");
      ((EDynArrayNode)am_list.get(am)).set(vm, svm, data);
    }
    return this;
  }

  /**
   * Sets the specified FieldKey to the provided integer value.
   * 
   * @param key FieldKey of data.
   * @param value The data to set.
   * 
   * @return This instance.
   */
  public EDynArray set(FieldKey key, int value) {
    return set(key, Integer.toString(value));
  }
  
  /**
   * Sets the specified FieldKey to the provided long value.
   * 
   * @param key FieldKey of data.
   * @param value The data to set.
   * 
   * @return This instance.
   */
  public EDynArray set(FieldKey key, long value) {
    return set(key, Long.toString(value));
  }
  
  /**
   * Sets the specified FieldKey to the provided double value.
   * 
   * @param key FieldKey of data.
   * @param value The data to set.
   * 
   * @return This instance.
   */
  public EDynArray set(FieldKey key, double value) {
    return set(key, Tools.format(value));
  }
  
  /**
   * Sets the specified FieldKey to the provided boolean value.
   * 
   * @param key FieldKey of data.
   * @param value true sets 1, false sets empty
   * 
   * @return This instance.
   */
  public EDynArray set(FieldKey key, boolean value) {
    return set(key, value ? "1" : "");
  }

  /**
   * Sets the specified FieldKey value from the Object value.
   * 
   * @param key FieldKey of data.
   * @param value The data that uses Object.toString()
   * 
   * @return This instance.
   */
  public EDynArray set(FieldKey key, Object value) {
    return set(key, value.toString());
  }

  /**
   * Sets the specified FieldKey value from the String value.
   * 
   * @param key FieldKey of data.
   * @param value String data.
   * 
   * @return This instance.
   */
  public EDynArray set(FieldKey key, String value) {
    if (key.svm_pos > 0) {
      return set(key.am_pos, key.vm_pos, key.svm_pos, value);
    }
    else if (key.vm_pos > 0) {
      return set(key.am_pos, key.vm_pos, value);
    }
    return set(key.am_pos, value);
  }

  /**
   * Inserts the provided integer value at the provided attribute.
   *
   * @param am Attribute to insert at.
   * @param value Integer value to insert.
   *
   * @return This instance.
   */
  public EDynArray insert(int am, int value) {
    return insert(am, Integer.toString(value));
  }
  
  /**
   * Inserts the provided long value at the provided attribute.
   *
   * @param am Attribute to insert at.
   * @param value Long value to insert.
   *
   * @return This instance.
   */
  public EDynArray insert(int am, long value) {
    return insert(am, Long.toString(value));
  }
  
  /**
   * Compares the provided float value with the provided attribute;
   * nothing is inserted.
   *
   * @param am Attribute to compare.
   * @param value Float value to compare.
   *
   * @return true if the value is consistent with the attribute.
   */
  @Deprecated
  public boolean insert(int am, float value) {
    // This overload only compares the attribute with the value and returns the result. Nothing is
    // inserted.
    return equals(am, (double)value);
  }
  
  /**
   * Inserts the provided double value at the provided attribute.
   *
   * @param am Attribute to insert at.
   * @param value Double value to insert.
   *
   * @return This instance.
   */
  public EDynArray insert(int am, double value) {
    return insert(am, Tools.format(value));
  }
  
  /**
   * Inserts the provided Object.toString() value at the provided attribute.
   *
   * @param am Attribute to insert at.
   * @param value Uses toString() to get String.
   *
   * @return This instance.
   */
  public EDynArray insert(int am, Object value) {
    return insert(am, value.toString());
  }
  
  /**
   * Inserts the provided String value into the instance
   * at the value/position specified by am.
   * If the am specified is greater than the number of
   * attributes in the instance, then the data will be
   * appended as a new attribute and the delimiters prior to it.
   * If the am specified is negative, then the data will be
   * appended to the end of the EDynArray instance.
   *
   * @param am The value/position to insert at.
   * @param data The String to insert
   *
   * @return This instance.
   */
  public synchronized EDynArray insert(int am, String data) {
    // A negative position appends as a new last attribute. Position 0 is treated as 1.
    if (am < 0) {
      return set(dcount() + 1, data);
    }
    else if (am == 0) {
      am = 1;
    }
    // Past the last attribute, insert behaves like set, which pads the gap with empty attributes.
    if (am > dcount()) {
      set(am, data);
    }
    else if (data.equals("")) {
      // An empty string still inserts one empty attribute, shifting the rest down.
      am_list.add(am, new EDynArrayNode());
    }
    else {
      // Data holding attribute marks is inserted as consecutive attributes starting at am.
      ArrayList list = buildList(data);
      int length = list.size();
      for (int j = 1; j < length; j++) {
        am_list.add(am++, list.get(j));
      }
    }
    return this;
  }
  
  /**
   * Inserts the provided integer value into the instance
   * at the value/position specified by am and vm.
   * If the am and vm specified is greater than the
   * DCOUNT in the desired location, then the data will
   * be appended as a new value and the delimiters prior to it.
   * If the vm specified is negative, then the data will be
   * appended to the proper location.
   *
   * @param am Attribute to insert at.
   * @param vm Value to insert at.
   * @param value Integer value to insert.
   *
   * @return This instance.
   */
  public EDynArray insert(int am, int vm, int value) {
    return insert(am, vm, Integer.toString(value));
  }
  
  /**
   * Inserts the provided long value into the instance
   * at the value/position specified by am and vm.
   * If the am and vm specified is greater than the
   * DCOUNT in the desired location, then the data will
   * be appended as a new value and the delimiters prior to it.
   * If the vm specified is negative, then the data will be
   * appended to the proper location.
   *
   * @param am Attribute to insert at.
   * @param vm Value to insert at.
   * @param value Long value to insert.
   *
   * @return This instance.
   */
  public EDynArray insert(int am, int vm, long value) {
    return insert(am, vm, Long.toString(value));
  }
  
  /**
   * Inserts the provided double value into the instance
   * at the value/position specified by am and vm.
   * If the am and vm specified is greater than the
   * DCOUNT in the desired location, then the data will
   * be appended as a new value and the delimiters prior to it.
   * If the vm specified is negative, then the data will be
   * appended to the proper location.
   *
   * @param am Attribute to insert at.
   * @param vm Value to insert at.
   * @param value double value to insert.
   *
   * @return This instance.
   */
  public EDynArray insert(int am, int vm, double value) {
    return insert(am, vm, Tools.format(value));
  }

  /**
   * Inserts the provided float value into the instance
   * at the value/position specified by am and vm.
   * If the am and vm specified is greater than the
   * DCOUNT in the desired location, then the data will
   * be appended as a new value and the delimiters prior to it.
   * If the vm specified is negative, then the data will be
   * appended to the proper location.
   *
   * @param am Attribute to insert at.
   * @param vm Value to insert at.
   * @param value Float value to insert.
   *
   * @return This instance.
   */
  @Deprecated
  public EDynArray insert(int am, int vm, float value) {
    return insert(am, vm, (double)value);
  }

  /**
   * Inserts the provided Object.toString value into the instance
   * at the value/position specified by am and vm.
   * If the am and vm specified is greater than the
   * DCOUNT in the desired location, then the data will
   * be appended as a new value and the delimiters prior to it.
   * If the vm specified is negative, then the data will be
   * appended to the proper location.
   *
   * @param am Attribute to insert at.
   * @param vm Value to insert at.
   * @param value Object value to insert.
   *
   * @return This instance.
   */
  public EDynArray insert(int am, int vm, Object value) {
    return insert(am, vm, value.toString());
  }
  
  /**
   * Inserts the provided String value into the instance
   * at the value/position specified by am and vm.
   * If the am and vm specified is greater than the
   * DCOUNT in the desired location, then the data will
   * be appended as a new value and the delimiters prior to it.
   * If the vm specified is negative, then the data will be
   * appended to the proper location.
   *
   * @param am Attribute to insert at.
   * @param vm Value to insert at.
   * @param data String to insert.
   *
   * @return This instance.
   */
  public synchronized EDynArray insert(int am, int vm, String data) {
    // A negative vm appends to the attribute. A vm of 0 inserts a whole attribute.
    if (vm < 0) {
      set(am, dcount(am) + 1, data);
    }
    else if (vm == 0) {
      insert(am, data);
    }
    else {
      // Past the last attribute there is nothing to shift, so the value is set there with padding.
      if (am > dcount()) {
        set(am, vm, data);
      }
      else {
        ((EDynArrayNode)am_list.get(am)).insert(vm, data);
      }
    }
    return this;
  }
  
  /**
   * Inserts the provided integer value into the instance
   * at the value/position specified by am, vm, and svm.
   * If the am, vm, and svm specified is greater than the
   * DCOUNT in the desired location, then the data will
   * be appended as a new value and the delimiters prior to it.
   * If the svm specified is negative, then the data will be
   * appended to the proper location.
   *
   * @param am Attribute to insert at.
   * @param vm Value to insert at.
   * @param svm Sub-value to insert at.
   * @param value Integer value to insert.
   *
   * @return This instance.
   */
  public EDynArray insert(int am, int vm, int svm, int value) {
    return insert(am, vm, svm, Integer.toString(value));
  }
  
  /**
   * Inserts the provided long value into the instance
   * at the value/position specified by am, vm, and svm.
   * If the am, vm, and svm specified is greater than the
   * DCOUNT in the desired location, then the data will
   * be appended as a new value and the delimiters prior to it.
   * If the svm specified is negative, then the data will be
   * appended to the proper location.
   *
   * @param am Attribute to insert at.
   * @param vm Value to insert at.
   * @param svm Sub-value to insert at.
   * @param value Long value to insert.
   *
   * @return This instance.
   */
  public EDynArray insert(int am, int vm, int svm, long value) {
    return insert(am, vm, svm, Long.toString(value));
  }

  /**
   * Inserts the provided float value into the instance
   * at the value/position specified by am, vm, and svm.
   * If the am, vm, and svm specified is greater than the
   * DCOUNT in the desired location, then the data will
   * be appended as a new value and the delimiters prior to it.
   * If the svm specified is negative, then the data will be
   * appended to the proper location.
   *
   * @param am Attribute to insert at.
   * @param vm Value to insert at.
   * @param svm Sub-value to insert at.
   * @param value Float value to insert.
   *
   * @return This instance.
   */
  @Deprecated
  public EDynArray insert(int am, int vm, int svm, float value) {
    return insert(am, vm, svm, (double)value);
  }
  
  /**
   * Inserts the provided double value into the instance
   * at the value/position specified by am, vm, and svm.
   * If the am, vm, and svm specified is greater than the
   * DCOUNT in the desired location, then the data will
   * be appended as a new value and the delimiters prior to it.
   * If the svm specified is negative, then the data will be
   * appended to the proper location.
   *
   * @param am Attribute to insert at.
   * @param vm Value to insert at.
   * @param svm Sub-value to insert at.
   * @param value Double value to insert.
   *
   * @return This instance.
   */
  public EDynArray insert(int am, int vm, int svm, double value) {
    return insert(am, vm, svm, Tools.format(value));
  }

  /**
   * Inserts the provided Object.toString() value into the instance
   * at the value/position specified by am, vm, and svm.
   * If the am, vm, and svm specified is greater than the
   * DCOUNT in the desired location, then the data will
   * be appended as a new value and the delimiters prior to it.
   * If the svm specified is negative, then the data will be
   * appended to the proper location.
   *
   * @param am Attribute to insert at.
   * @param vm Value to insert at.
   * @param svm Sub-value to insert at.
   * @param value Object that uses toString() to get the String value.
   *
   * @return This instance.
   */
  public EDynArray insert(int am, int vm, int svm, Object value) {
    return insert(am, vm, svm, value.toString());
  }

  /**
   * Inserts the provided String value into the instance
   * at the value/position specified by am, vm, and svm.
   * If the am, vm, and svm specified is greater than the
   * DCOUNT in the desired location, then the data will
   * be appended as a new value and the delimiters prior to it.
   * If the svm specified is negative, then the data will be
   * appended to the proper location.
   *
   * @param am Attribute to insert at.
   * @param vm Value to insert at.
   * @param svm Sub-value to insert at.
   * @param data Data to insert.
   *
   * @return This instance.
   */
  public synchronized EDynArray insert(int am, int vm, int svm, String data) {
    // A negative svm appends to the value. An svm of 0 inserts a whole value.
    if (svm < 0) {
      set(am, vm, dcount(am, vm) + 1, data);
    }
    else if (svm == 0) {
      insert(am, vm, data);
    }
    else {
      // Past the last attribute the sub-value is set there with padding.
      if (am > dcount()) {
        set(am, vm, svm, data);
      }
      else {
        ((EDynArrayNode)am_list.get(am)).insert(vm, svm, data);
      }
    }
    return this;
  }

  /**
   * Inverts the attributes of the EDynArray instance.
   * This does not deep change value order, such as VM/SVM order.
   *
   * @return This instance.
   */
  public synchronized EDynArray invert() {
    // Copies the attributes out in reverse order first, because clearValue() below discards the
    // current list.
    EDynArray rev_array = new EDynArray();
    int am_count = dcount();
    for (int am = am_count; am > 0; am--) {
      rev_array.append(get(am));
    }
    // Clearing drops dcount() to 0, so each append below lands in the next attribute, starting at
    // 1.
    clearValue();
    for (int am = 1; am <= am_count; am++) {
      append(rev_array.get(am));
    }
    return this;
  }

  /**
   * Appends an integer as a new last attribute of the EDynArray instance.
   *
   * @param data The value to append.
   *
   * @return This instance.
   */
  public EDynArray append(int data) {
    return append(Integer.toString(data));
  }

  /**
   * Appends a long as a new last attribute of the EDynArray instance.
   *
   * @param data The value to append.
   *
   * @return This instance.
   */
  public EDynArray append(long data) {
    return append(Long.toString(data));
  }
  
  /**
   * Appends a float as a new last attribute of the EDynArray instance.
   *
   * @param data The value to append.
   *
   * @return This instance.
   */
  @Deprecated
  public EDynArray append(float data) {
    return append((double)data);
  }

  /**
   * Appends a double as a new last attribute of the EDynArray instance.
   *
   * @param data The value to append.
   *
   * @return This instance.
   */
  public EDynArray append(double data) {
    return append(Tools.format(data));
  }
  
  /**
   * Appends the Object.toString() value as a new last attribute of the EDynArray instance.
   *
   * @param data The value to append.
   *
   * @return This instance.
   */
  public EDynArray append(Object data) {
    return append(data.toString());
  }
  
  /**
   * Appends a String as a new last attribute of the EDynArray instance.
   *
   * @param data The value to append.
   *
   * @return This instance.
   */
  public EDynArray append(String data) {
    set(dcount() + 1, data);
    return this;
  }
  
  /**
   * Appends an integer at the end of an attribute in the EDynArray instance.
   *
   * @param am The attribute to append to.
   * @param value The value to append.
   *
   * @return This instance.
   */
  public EDynArray append(int am, int value) {
    return append(am, Integer.toString(value));
  }

  /**
   * Appends a long at the end of an attribute in the EDynArray instance.
   *
   * @param am The attribute to append to.
   * @param value The value to append.
   *
   * @return This instance.
   */
  public EDynArray append(int am, long value) {
    return append(am, Long.toString(value));
  }
  
  /**
   * Appends a double at the end of an attribute in the EDynArray instance.
   *
   * @param am The attribute to append to.
   * @param value The value to append.
   *
   * @return This instance.
   */
  public EDynArray append(int am, double value) {
    return append(am, Tools.format(value));
  }
  
  /**
   * Appends a float at the end of an attribute in the EDynArray instance.
   *
   * @param am The attribute to append to.
   * @param value The value to append.
   *
   * @return This instance.
   */
  @Deprecated
  public EDynArray append(int am, float value) {
    return append(am, (double)value);
  }
  
  /**
   * Appends Object.toString() value at the end of an attribute in the EDynArray instance.
   *
   * @param am The attribute to append to.
   * @param data The value to append.
   *
   * @return This instance.
   */
  public EDynArray append(int am, Object data) {
    return append(am, data.toString());
  }

  /**
   * Appends a String at the end of an attribute in the EDynArray instance.
   *
   * @param am The attribute to append to.
   * @param data The String to append.
   *
   * @return This instance.
   * @see append(int, int)
   */
  public EDynArray append(int am, String data) {
    // Assumes the value mark to append to is just the dcount+1 of the attribute.
    set(am, dcount(am) + 1, data);
    return this;
  }

  /**
   * Appends an integer at the end of an attribute and value of the EDynArray instance.
   *
   * @param am The attribute to append to.
   * @param vm The value to append to.
   * @param value The value to append.
   *
   * @return This instance.
   */
  public EDynArray append(int am, int vm, int value) {
    return append(am, vm, Integer.toString(value));
  }

  /**
   * Appends a long at the end of an attribute and value of the EDynArray instance.
   *
   * @param am The attribute to append to.
   * @param vm The value to append to.
   * @param value The value to append.
   *
   * @return This instance.
   */
  public EDynArray append(int am, int vm, long value) {
    return append(am, vm, Long.toString(value));
  }
  
  /**
   * Appends a double at the end of an attribute and value of the EDynArray instance.
   *
   * @param am The attribute to append to.
   * @param vm The value to append to.
   * @param value The value to append.
   *
   * @return This instance.
   */
  public EDynArray append(int am, int vm, double value) {
    return append(am, vm, Tools.format(value));
  }
  
  /**
   * Appends a float at the end of an attribute and value of the EDynArray instance.
   *
   * @param am The attribute to append to.
   * @param vm The value to append to.
   * @param value The value to append.
   *
   * @return This instance.
   */
  @Deprecated
  public EDynArray append(int am, int vm, float value) {
    return append(am, vm, (double)value);
  }
  
  /**
   * Appends Object.toString() value at the end of an attribute and value of the EDynArray instance.
   *
   * @param am The attribute to append to.
   * @param vm The value to append to.
   * @param data The value to append.
   *
   * @return This instance.
   */
  public EDynArray append(int am, int vm, Object data) {
    return append(am, vm, data.toString());
  }

  /**
   * Appends a String at the end of an attribute and value in the EDynArray instance.
   *
   * @param am The attribute to append to.
   * @param vm The value to append to.
   * @param data The String to append.
   *
   * @return This instance.
   * @see append(int, int, int)
   */
  public EDynArray append(int am, int vm, String data) {
    // Assumes the sub-value mark to append to is just the dcount+1 of the value.
    set(am, vm, dcount(am, vm) + 1, data);
    return this;
  }

  /**
   * Deletes the specified attribute from the EDynArray instance.
   *
   * @param am The attribute to delete.
   */
  public synchronized void delete(int am) {
    // Positions outside 1..last attribute are ignored, so index 0, the placeholder, is never
    // removed.
    if (am > 0 && am < am_list.size()) {
      am_list.remove(am);
    }
  }
  
  /**
   * Deletes the specified value from the EDynArray instance.
   *
   * @param am The attribute to delete at.
   * @param vm The value to delete.
   */
  public synchronized void delete(int am, int vm) {
    if (am > 0 && am < am_list.size()) {
      ((EDynArrayNode)am_list.get(am)).delete(vm);
    }
  }
  
  /**
   * Deletes the specified sub-value from the EDynArray instance.
   *
   * @param am The attribute to delete at.
   * @param vm The value to delete at.
   * @param svm The sub-value to delete.
   */
  public synchronized void delete(int am, int vm, int svm) {
    if (am > 0 && am < am_list.size()) {
      ((EDynArrayNode)am_list.get(am)).delete(vm, svm);
    }
  }

  /**
   * Deletes the specified value from the EDynArray instance.
   *
   * @param key FieldKey of the data to delete.
   */
  public void delete(FieldKey key) {
    if (key.svm_pos > 0) {
      delete(key.am_pos, key.vm_pos, key.svm_pos);
    }
    else if (key.vm_pos > 0) {
      delete(key.am_pos, key.vm_pos);
    }
    else if (key.am_pos > 0) {
      // A key with no positive level deletes nothing.
      delete(key.am_pos);
    }
  }

  /**
   * Removes the specified attribute from the EDynArray instance.
   * 
   * @param am The value to remove.
   * 
   * @return EDynArray.
   */
  public synchronized EDynArray remove(int am) {
    if (am > 0 && am < am_list.size()) {
      // The removed node is handed to the result without copying. This instance no longer holds
      // it.
      return new EDynArray((EDynArrayNode)am_list.remove(am));
    }
    return new EDynArray();
  }
  
  /**
   * Removes the specified value from the EDynArray instance.
   * 
   * @param am The attribute to remove from.
   * @param vm The value to remove.
   * 
   * @return EDynArray.
   */
  public synchronized EDynArray remove(int am, int vm) {
    // Reads the value before deleting it, because the copy must be taken while the data is still
    // there.
    EDynArray value = get(am, vm);
    if (am > 0 && am < am_list.size()) {
      ((EDynArrayNode)am_list.get(am)).delete(vm);
    }
    return value;
  }
  
  /**
   * Removes the specified sub-value from the EDynArray instance.
   * 
   * @param am The attribute to remove from.
   * @param vm The value to remove from.
   * @param svm The sub-value to remove.
   * 
   * @return EDynArray.
   */
  public synchronized EDynArray remove(int am, int vm, int svm) {
    // Reads the sub-value before deleting it, for the same reason.
    EDynArray value = get(am, vm, svm);
    if (am > 0 && am < am_list.size()) {
      ((EDynArrayNode)am_list.get(am)).delete(vm, svm);
    }
    return value;
  }
  
  /**
   * Removes the specified location from the EDynArray instance.
   * 
   * @param key FieldKey of data to remove.
   * 
   * @return EDynArray.
   */
  public synchronized EDynArray remove(FieldKey key) {
    if (key.svm_pos > 0) {
      return remove(key.am_pos, key.vm_pos, key.svm_pos);
    }
    else if (key.vm_pos > 0) {
      return remove(key.am_pos, key.vm_pos);
    }
    else if (key.am_pos > 0) {
      return remove(key.am_pos);
    }
    // A key with no positive level removes nothing and returns an empty instance.
    return new EDynArray();
  }

  // Copies each cell into sub-values 1 and 2 of the same position.
  public synchronized EDynArray inflateTableData() {
    // Each cell (attribute, value) is copied into sub-values 1 and 2. The result holds only cells
    // of this instance, and the instance itself is not changed.
    EDynArray data = new EDynArray();
    int rows = dcount();
    int columns;
    for (int attb = 1; attb <= rows; attb++) {
      columns = dcount(attb);
      for (int col = 1; col <= columns; col++) {
        data.set(attb, col, 1, toString(attb, col));
        data.set(attb, col, 2, toString(attb, col));
      }
    }
    return data;
  }

  // Keeps sub-value 2 (display string) or 1 of each cell as the cell value.
  public synchronized EDynArray deflateTableData(boolean useDisplayString) {
    EDynArray data = new EDynArray();
    int rows = dcount();
    int columns;
    String value;
    for (int attb = 1; attb <= rows; attb++) {
      columns = dcount(attb);
      for (int col = 1; col <= columns; col++) {
        // Sub-value 2 holds the display string and sub-value 1 the other form. Empty picks are
        // skipped, so an all-empty row leaves no values in that attribute.
        value = toString(attb, col, useDisplayString ? 2 : 1);
        if (!value.isEmpty()) {
          data.set(attb, col, value);
        }
      }
    }
    return data;
  }
  
  /**
   * Changes <= input levels of marks to the next higher level mark.
   *
   * @param level 1=<,2=<<,3=<<<
   * @return The resulting value.
   */
  public synchronized EDynArray raise(int level) {
    // Works on the flat characters of the whole content. The result is a new instance, and this
    // one is unchanged.
    EDynArray e = new EDynArray(Tools.raise(getCharsInternal(), level));
    return e;
  }

  /**
   * Changes <= input levels of marks to the next higher level mark
   * in the specified attribute.
   *
   * @param am The attribute to alter.
   * @param level 1=<,2=<<,3=<<<
   * @return The resulting value
   */
  public synchronized EDynArray raise(int am, int level) {
    // Missing attributes give an empty result instead of null.
    EDynArrayNode node = getNode(am);
    if (node == null) return new EDynArray();
    return new EDynArray(Tools.raise(node.getChars(), level));
  }

  /**
   * Changes <= input levels of marks to the next higher level mark
   * in the specified attribute and value.
   *
   * @param am The attribute to alter.
   * @param vm The Value to alter.
   * @param level 1=<,2=<<,3=<<<
   * @return The resulting value
   */
  public synchronized EDynArray raise(int am, int vm, int level) {
    EDynArrayNode node = getNode(am);
    if (node == null) return new EDynArray();
    return new EDynArray(Tools.raise(node.getChars(vm), level));
  }

  /**
   * Changes <= input levels of marks to the next higher level mark
   * in the specified attribute, value, and sub-value.
   *
   * @param am The attribute to alter.
   * @param vm The Value to alter.
   * @param svm The Sub-value to alter.
   * @param level 1=<,2=<<,3=<<<
   * @return The resulting value
   */
  public synchronized EDynArray raise(int am, int vm, int svm, int level) {
    EDynArrayNode node = getNode(am);
    if (node == null) return new EDynArray();
    return new EDynArray(Tools.raise(node.getChars(vm, svm), level));
  }

  /**
   * Changes <= input levels of marks to the next higher level mark.
   *
   * @param key The FieldKey that can affect a level of our data.
   * @param level 1=<,2=<<,3=<<<
   * @return The resulting value
   */
  public EDynArray raise(FieldKey key, int level) {
    if (key.svm_pos > 0) {
      return raise(key.am_pos, key.vm_pos, key.svm_pos, level);
    }
    else if (key.vm_pos > 0) {
      return raise(key.am_pos, key.vm_pos, level);
    }
    else if (key.am_pos > 0) {
      return raise(key.am_pos, level);
    }
    return raise(level);
  }

  /**
   * Changes <= input levels of marks to the next higher level mark.
   *
   * @param level 1=<,2=<<,3=<<<
   * @return The resulting value
   */
  public synchronized String raiseString(int level) {
    // Returns the raised flat text as a String without building a new instance.
    return new String(Tools.raise(getCharsInternal(), level));
  }

  /**
   * Changes <= input levels of marks to the next higher level mark
   * in the specified attribute.
   *
   * @param am The attribute to alter.
   * @param level 1=<,2=<<,3=<<<
   * @return The resulting value
   */
  public synchronized String raiseString(int am, int level) {
    EDynArrayNode node = getNode(am);
    if (node == null) return "";
    return new String(Tools.raise(node.getChars(), level));
  }

  /**
   * Changes <= input levels of marks to the next higher level mark
   * in the specified attribute and value.
   *
   * @param am The attribute to alter.
   * @param vm The Value to alter.
   * @param level 1=<,2=<<,3=<<<
   * @return The resulting value
   */
  public synchronized String raiseString(int am, int vm, int level) {
    EDynArrayNode node = getNode(am);
    if (node == null) return "";
    return new String(Tools.raise(node.getChars(vm), level));
  }

  /**
   * Changes <= input levels of marks to the next higher level mark
   * in the specified attribute, value, and sub-value.
   *
   * @param am The attribute to alter.
   * @param vm The Value to alter.
   * @param svm The Sub-value to alter.
   * @param level 1=<,2=<<,3=<<<
   * @return The resulting value
   */
  public synchronized String raiseString(int am, int vm, int svm, int level) {
    EDynArrayNode node = getNode(am);
    if (node == null) return "";
    return new String(Tools.raise(node.getChars(vm, svm), level));
  }

  /**
   * Changes <= input levels of marks to the next higher level mark.
   *
   * @param key The FieldKey that can affect a level of our data.
   * @param level 1=<,2=<<,3=<<<
   * @return The resulting value
   */
  public String raiseString(FieldKey key, int level) {
    if (key.svm_pos > 0) {
      return raiseString(key.am_pos, key.vm_pos, key.svm_pos, level);
    }
    else if (key.vm_pos > 0) {
      return raiseString(key.am_pos, key.vm_pos, level);
    }
    else if (key.am_pos > 0) {
      return raiseString(key.am_pos, level);
    }
    return raiseString(level);
  }
  
  /**
   * Lowers levels of marks that are >= to the level specified by one level.
   *
   * @param level 1=>,2=>>,3=>>>
   * @return The resulting value
   */
  public synchronized EDynArray lower(int level) {
    // Works on the flat characters of the whole content and leaves this instance unchanged.
    return new EDynArray(Tools.lower(getCharsInternal(), level));
  }

  /**
   * Lowers levels of marks that are >= to the level specified by one level.
   *
   * @param am The attribute to alter.
   * @param level 1=>,2=>>,3=>>>
   * @return The resulting value
   */
  public synchronized EDynArray lower(int am, int level) {
    EDynArrayNode node = getNode(am);
    if (node == null) return new EDynArray();
    return new EDynArray(Tools.lower(node.getChars(), level));
  }

  /**
   * Lowers levels of marks that are >= to the level specified by one level.
   *
   * @param am The attribute to alter.
   * @param vm The Value to alter.
   * @param level 1=>,2=>>,3=>>>
   * @return The resulting value
   */
  public synchronized EDynArray lower(int am, int vm, int level) {
    EDynArrayNode node = getNode(am);
    if (node == null) return new EDynArray();
    return new EDynArray(Tools.lower(node.getChars(vm), level));
  }

  /**
   * Lowers levels of marks that are >= to the level specified by one level.
   *
   * @param am The attribute to alter.
   * @param vm The Value to alter.
   * @param svm The Sub-value to alter.
   * @param level 1=>,2=>>,3=>>>
   * @return The resulting value
   */
  public synchronized EDynArray lower(int am, int vm, int svm, int level) {
    EDynArrayNode node = getNode(am);
    if (node == null) return new EDynArray();
    return new EDynArray(Tools.lower(node.getChars(vm, svm), level));
  }

  /**
   * Lowers levels of marks that are >= to the level specified by one level.
   *
   * @param key Field key to alter.
   * @param level 1=>,2=>>,3=>>>
   * @return The resulting value
   */
  public EDynArray lower(FieldKey key, int level) {
    if (key.svm_pos > 0) {
      return lower(key.am_pos, key.vm_pos, key.svm_pos, level);
    }
    else if (key.vm_pos > 0) {
      return lower(key.am_pos, key.vm_pos, level);
    }
    else if (key.am_pos > 0) {
      return lower(key.am_pos, level);
    }
    return lower(level);
  }

  /**
   * Lowers levels of marks that are >= to the level specified by one level.
   *
   * @param level 1=>,2=>>,3=>>>
   * @return The resulting value
   */
  public synchronized String lowerString(int level) {
    return new String(Tools.lower(getCharsInternal(), level));
  }

  /**
   * Lowers levels of marks that are >= to the level specified by one level.
   *
   * @param am The attribute to alter.
   * @param level 1=>,2=>>,3=>>>
   * @return The resulting value
   */
  public synchronized String lowerString(int am, int level) {
    EDynArrayNode node = getNode(am);
    if (node == null) return "";
    return new String(Tools.lower(node.getChars(), level));
  }

  /**
   * Lowers levels of marks that are >= to the level specified by one level.
   *
   * @param am The attribute to alter.
   * @param vm The Value to alter.
   * @param level 1=>,2=>>,3=>>>
   * @return The resulting value
   */
  public synchronized String lowerString(int am, int vm, int level) {
    EDynArrayNode node = getNode(am);
    if (node == null) return "";
    return new String(Tools.lower(node.getChars(vm), level));
  }

  /**
   * Lowers levels of marks that are >= to the level specified by one level.
   *
   * @param am The attribute to alter.
   * @param vm The Value to alter.
   * @param svm The Sub-value to alter.
   * @param level 1=>,2=>>,3=>>>
   * @return The resulting value
   */
  public synchronized String lowerString(int am, int vm, int svm, int level) {
    EDynArrayNode node = getNode(am);
    if (node == null) return "";
    return new String(Tools.lower(node.getChars(vm, svm), level));
  }

  /**
   * Lowers levels of marks that are >= to the level specified by one level.
   *
   * @param key Field key to alter.
   * @param level 1=>,2=>>,3=>>>
   * @return The resulting value
   */
  public String lowerString(FieldKey key, int level) {
    if (key.svm_pos > 0) {
      return lowerString(key.am_pos, key.vm_pos, key.svm_pos, level);
    }
    else if (key.vm_pos > 0) {
      return lowerString(key.am_pos, key.vm_pos, level);
    }
    else if (key.am_pos > 0) {
      return lowerString(key.am_pos, level);
    }
    return lowerString(level);
  }

  /**
   * Returns the attribute number where the word was found or the attribute number
   * where the word should be. If the word cannot be found, it returns a negative number.
   *
   * @param word text to locate.
   * @param key FieldKey from location to start locate.
   *
   * @return int attribute.
   */
  public int locate(Object word, FieldKey key) {
    return locate(word, key, 1, null);
  }

  /**
   * Returns the attribute number where the word was found or the attribute number
   * where the word should be. If the word cannot be found, it returns a negative number.
   *
   * @param word text to locate.
   * @param key FieldKey from location to start locate.
   * @param start 1-DCOUNT, starting point to locate.
   *
   * @return int attribute.
   */
  public int locate(Object word, FieldKey key, int start) {
    return locate(word, key, start, null);
  }

  /**
   * Returns the attribute number where the word was found or the attribute number
   * where the word should be. If the word cannot be found, it returns a negative number.
   * With 'AL' the values are compared as ascending text, with 'AR' as ascending
   * numbers; the negative result then gives the position where the word should be.
   *
   * @param word text to locate.
   * @param key FieldKey from location to start locate.
   * @param start 1-DCOUNT, starting point to locate.
   * @param sequence "" (default), 'al', or 'ar'.
   *
   * @return int attribute.
   */
  public int locate(Object word, FieldKey key, int start, String sequence) {
    // Keys naming a sub-value are refused here, since locate searches at most the sub-values of a
    // value.
    if (key.svm_pos > 0) {
      throw new IllegalArgumentException("Cannot locate at the sub-sub-value level.");
    }
    else if (key.vm_pos > 0) {
      return locate(word, key.am_pos, key.vm_pos, start, sequence);
    }
    return locate(word, key.am_pos, start, sequence);
  }

  /**
   * Returns the attribute number where the word was found or the attribute number
   * where the word should be. If the word cannot be found, it returns a negative number.
   *
   * @param word text to locate.
   * @param start 1-DCOUNT, starting point to locate.
   *
   * @return int attribute.
   */
  public int locate(Object word, int start) {
    return locate(word, start, null);
  }

  /**
   * Returns the attribute number where the word was found or the attribute number
   * where the word should be. If the word cannot be found, it returns a negative number.
   *
   * @param word text to locate.
   * @param start 1-DCOUNT, starting point to locate.
   *
   * @return int attribute.
   */
  public synchronized int locate(Object word, int start, String by) {
    if (by == null) by = "";
    String word_str = word.toString();
    boolean al_search = by.equalsIgnoreCase("AL"),
      ar_search = by.equalsIgnoreCase("AR");
    int am_count = dcount();
    int comp;
    String value;
    // Starts below 1 are treated as 1.
    for (int am = Math.max(start, 1); am <= am_count; am++) {
      value = toString(am);
      comp = compareLocateString(word_str, value, al_search, ar_search);
      // A match returns the positive position. An insertion point returns the negative position.
      if (comp != 0) return am * comp;
    }
    // No match and no insertion point: the word belongs after the last attribute. Example: with 3
    // attributes this returns -4.
    return -(am_count + 1);
  }

  /**
   * Returns the attribute number where the word was found or the attribute number
   * where the word should be. If the word cannot be found, it returns a negative number.
   *
   * @param word text to locate.
   * @param am 1-DCOUNT.
   * @param start 1-DCOUNT, starting point to locate.
   *
   * @return int attribute.
   */
  public int locate(Object word, int am, int start) {
    return locate(word, am, start, null);
  }

  /**
   * Returns the attribute number where the word was found or the attribute number
   * where the word should be. If the word cannot be found, it returns a negative number.
   *
   * @param word text to locate.
   * @param am 1-DCOUNT.
   * @param start 1-DCOUNT, starting point to locate.
   *
   * @return int attribute.
   */
  public synchronized int locate(Object word, int am, int start, String by) {
    // An attribute below 1 searches across attributes instead of within one.
    if (am < 1) {
      return locate(word, start, by);
    }
    if (by == null) by = "";
    String word_str = word.toString();
    boolean al_search = by.equalsIgnoreCase("AL"),
      ar_search = by.equalsIgnoreCase("AR");
    int vm_count = dcount(am);
    int comp;
    String value;
    for (int vm = Math.max(start, 1); vm <= vm_count; vm++) {
      value = toString(am, vm);
      comp = compareLocateString(word_str, value, al_search, ar_search);
      if (comp != 0) return vm * comp;
    }
    return -(vm_count + 1);
  }

  /**
   * Returns the value number where the word was found or the value number
   * where the word should be. If the word cannot be found, it returns a negative number.
   *
   * @param word text to locate.
   * @param am 1-DCOUNT.
   * @param vm 1-DCOUNT.
   * @param start 1-DCOUNT, starting point to locate.
   *
   * @return int attribute.
   */
  public int locate(Object word, int am, int vm, int start) {
    return locate(word, am, vm, start, null);
  }

  /**
   * Returns the value number where the word was found or the value number
   * where the word should be. If the word cannot be found, it returns a negative number.
   *
   * @param word text to locate.
   * @param am 1-DCOUNT.
   * @param vm 1-DCOUNT.
   * @param start 1-DCOUNT, starting point to locate.
   *
   * @return int attribute.
   */
  public synchronized int locate(Object word, int am, int vm, int start, String by) {
    // A value below 1 falls back to searching the values of the attribute.
    if (vm < 1) {
      return locate(word, am, start, by);
    }
    if (by == null) by = "";
    String word_str = word.toString();
    boolean al_search = by.equalsIgnoreCase("AL"),
      ar_search = by.equalsIgnoreCase("AR");
    int svm_count = dcount(am, vm);
    int comp;
    String value;
    for (int svm = Math.max(start, 1); svm <= svm_count; svm++) {
      value = toString(am, vm, svm);
      comp = compareLocateString(word_str, value, al_search, ar_search);
      if (comp != 0) return svm * comp;
    }
    return -(svm_count + 1);
  }

  /**
   * Returns 1 for an exact text match. It returns -1 when the sort order puts the word before this
   * value, marking the insertion point. It returns 0 to keep scanning. Empty values are always
   * skipped, even in sorted searches. An exact match is checked as text first, so "01" does not
   * match "1" even with AR.
   */
  private int compareLocateString(String word_str, String value, boolean al_search, boolean ar_search) {
    if (!value.equals("")) {
      int comp = word_str.compareTo(value);
      if (comp == 0) return 1;
      // AL works on text order. Example: with values "B" and "D", the word "C" passes "B" and
      // returns -2 at "D".
      if (al_search) {
        if (comp < 0) return -1;
      }
      else if (ar_search) {
        // AR works on numbers via Tools.uniLong. A value that parses as the integer 0 is a real
        // zero. Any other value that converts to 0 also stops the scan and marks the insertion
        // point there.
        boolean is_zero_value = false;
        try {
          int tmp_conv = Integer.parseInt(value);
          if (tmp_conv==0) is_zero_value = true;
        } catch (NumberFormatException e) {
        }
        long conv_word = Tools.uniLong(word_str),
                conv_token = Tools.uniLong(value);
        if (conv_token > conv_word || conv_token == 0 && ! is_zero_value) return -1;
      }
    }
    return 0;
  }

  /**
   * Finds the 1st attribute, value, and sub-value position of the provided
   * contained within our data.
   *
   * @param word Object to locate in our data.
   *
   * @return FieldKey of found data or null if not found.
   */
  public FieldKey findString(Object word) {
    return findString(word, 1);
  }

  /**
   * Finds the attribute, value, and sub-value position of the provided
   * contained within our data for the occurrence provided.
   *
   * @param word Object to locate in our data.
   * @param occurrence occurrence to return. 1=1st, etc.
   *
   * @return FieldKey of found data or null if not found.
   */
  public synchronized FieldKey findString(Object word, int occurrence) {
    // Scans each attribute's raw characters. vm and svm count the value and sub-value marks seen
    // before a match. A match never runs past the end of its attribute. After a match the scan
    // moves on one character, so overlapping occurrences each count toward occurrence.
    int am_dcount = dcount();
    String value = word.toString();
    int value_len = value.length(), value_oc = 0;
    // An empty word would match everywhere, so it returns null.
    if (value_len == 0) {
      return null;
    }
    char[] data;
    int node_len, vm, svm;
    char c;
    EDynArrayNode node;
    for (int am = 1; am <= am_dcount; am++) {
      node = getNode(am);
      data = node.data;
      node_len = node.length;
      vm = svm = 1;
      for (int i = 0; i < node_len; i++) {
        c = data[i];
        if (c == VM) {
          vm++;
        }
        else if (c == SVM) {
          svm++;
        }
        else if (c == value.charAt(0)) {
          // Is word here?
          int j = 1, k = i + 1;
          while (j < value_len && k < node_len) {
            if (value.charAt(j) == data[k]) {
              j++;
              k++;
            }
            else {
              break;
            }
          }
          // j reached the word length, so every character matched inside this attribute.
          if (j >= value_len) {
            // Yes
            if (++value_oc == occurrence) {
              return FieldKey.getFieldKey(am, vm, svm);
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Finds the FieldKey of the requested data.
   *
   * @param value data to find.
   *
   * @return FieldKey of found data or NULL.
   */
  public FieldKey find(String value) {
    // Tries the whole word as an attribute first, then as a value within each attribute, then as a
    // sub-value. The first hit wins, and levels below the hit are reported as 1.
    int pos = Tools.locate(value, this, 0);
    if (pos > 0) {
      return FieldKey.getFieldKey(pos, 1, 1);
    }
    int ct = dcount();
    int vm_ct;
    for (int i = 1; i <= ct; i++) {
      pos = Tools.locate(value, this, i, 0);
      if (pos > 0) {
        return FieldKey.getFieldKey(i, pos, 1);
      }
      vm_ct = dcount(i);
      for (int j = 1; j <= vm_ct; j++) {
        pos = Tools.locate(value, this, i, j, 0);
        if (pos > 0) {
          return FieldKey.getFieldKey(i, j, pos);
        }
      }
    }
    return null;
  }

  /**
   * Replaces all instances of the <from> String with the <to> String
   * in the current EDynArray instance.
   *
   * @param from String
   * @param to String
   */
  public synchronized void change(String from, String to) {
    // Rebuilds the flat string with every occurrence replaced, then re-parses it. A replacement
    // that adds or removes marks therefore changes the structure. Matching resumes after each
    // replaced occurrence, so occurrences do not overlap.
    StringBuffer buffer = new StringBuffer();
    String source = toString();
    int pos, len = from.length();
    if (len == 0) return;
    int loc = 0;
    while ((pos = source.indexOf(from, loc)) >= 0) {
      buffer.append(source.substring(loc, pos)).append(to);
      loc = pos + len;
    }
    buffer.append(source.substring(loc));
    setValue(buffer.toString());
  }

  /**
   * Replaces all instances of the character <from> with the character <to>
   * in the current EDynArray instance.
   *
   * @param from char
   * @param to char
   */
  public void change(char from, char to) {
    // Replaces the character throughout the flat form, marks included, then re-parses.
    setValue(toString().replace(from, to));
  }

  /**
   * Sort attributes as specified by an Integer array
   *
   * @param array Integer array with specified re-sort/deletion
   */
  public synchronized void resortAttributes(Integer[] array) {
    // Rebuilds the attribute list from the array. Each entry is a 1-based index into the old list,
    // and the array's order becomes the new attribute order. Old attributes that are not listed
    // are dropped. An index listed twice puts the same node object in two places, so a later edit
    // through one position also shows at the other. Example: for old "A,B,C" and array {3,1}, the
    // result is "C,A".
    int length = array.length;
    ArrayList old_list = am_list;
    ArrayList new_list = new ArrayList(length + 1);
    // The field is switched to the new list before it is filled. All of this happens under this
    // instance's lock, so no other synchronized caller sees the half-built list.
    am_list = new_list;
    new_list.ensureCapacity(length + 1);
    new_list.add("");
    
    int old_length = old_list.size() - 1;
    // Pads the old list with empty nodes when the new list has more entries than the old one had
    // attributes. This lets indices up to the array length resolve to an empty attribute instead
    // of failing in get().
    if (old_length < length) {
      for (int i=old_length;i<length;i++) {
        old_list.add(new EDynArrayNode());
      }
    }
    
    for (int j = 0; j < length; j++) {
      new_list.add(old_list.get(array[j].intValue()));
    }
  }

  /**
   * Returns null past the last attribute. Callers check for null instead of catching an index
   * error.
   */
  private EDynArrayNode getNode(int am) {
    if (am < am_list.size()) {
      return (EDynArrayNode)am_list.get(am);
    }
    return null;
  }

  /**
   * Splits a string on attribute marks into nodes. Index 0 always holds a placeholder that is
   * never read as data. The result always has at least one attribute node, so "" yields
   * [placeholder, empty]. A trailing mark yields a trailing empty attribute. Example: "A" + FM +
   * "" gives three entries: placeholder, "A" and empty.
   */
  private ArrayList buildList(String data) {
    ArrayList list = new ArrayList();
    int length = data.length(), last_offset = 0;
    EDynArrayNode node;
    list.add("");
    for (int j = 0; j < length; j++) {
      if (data.charAt(j) == FM) {
        char[] chars = new char[j - last_offset];
        data.getChars(last_offset, j, chars, 0);
        node = new EDynArrayNode(chars);
        list.add(node);
        last_offset = j + 1;
      }
    }
    if (length > last_offset) {
      char[] chars = new char[length - last_offset];
      data.getChars(last_offset, length, chars, 0);
      list.add(new EDynArrayNode(chars));
    }
    else {
      list.add(new EDynArrayNode());
    }
    return list;
  }
  
  /**
   * Same split as the String version. Here the placeholder at index 0 is an empty node rather than
   * "", and no code reads slot 0 as data.
   */
  private ArrayList buildList(char[] data) {
    ArrayList list = new ArrayList();
    int length = data.length, am_len, last_offset = 0;
    list.add(new EDynArrayNode());
    char[] chars;
    for (int j = 0; j < length; j++) {
      if (data[j] == FM) {
        am_len = j - last_offset;
        chars = new char[am_len];
        System.arraycopy(data, last_offset, chars, 0, am_len);
        list.add(new EDynArrayNode(chars));
        last_offset = j + 1;
      }
    }
    if (length > last_offset) {
      am_len = length - last_offset;
      chars = new char[am_len];
      System.arraycopy(data, last_offset, chars, 0, am_len);
      list.add(new EDynArrayNode(chars));
    }
    else {
      list.add(new EDynArrayNode());
    }
    return list;
  }

  /**
   * Returns the contents of the EDynArray as a char array.
   * 
   * @return char[]
   */
  public synchronized char[] getChars() {
    return getCharsInternal();
  }
  
  private char[] getCharsInternal() {
    // The array is sized by length(), which uses the same dcount() as the loop below. The copied
    // characters and the marks between them therefore fill it exactly, with no trailing mark.
    char[] data = new char[length()];
    int dcount = dcount(), pos = 0;
    EDynArrayNode node;
    for (int am = 1; am <= dcount; am++) {
      node = (EDynArrayNode)am_list.get(am);
      System.arraycopy(node.data, 0, data, pos, node.length);
      pos += node.length;
      if (am < dcount) data[pos++] = FM;
    }
    return data;
  }
  
  /**
   * False only while am_list has never been set, such as before readObject has restored it.
   */
  protected final boolean isInitialized() {
    return am_list != null;
  }
  
  /**
   * Only the flat text is written, two bytes per char with no length prefix. The list itself is
   * never serialized.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.writeChars(toString());
  }
  
  /**
   * Reads chars until the end of this object's data raises EOFException. It then rebuilds am_list
   * by parsing, the same way setValue does.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    StringBuffer buffer = new StringBuffer();
    try {
      while (true) {
        buffer.append(in.readChar());
      }
    }
    catch (EOFException e) {
      setValue(buffer.toString());
    }
  }
  
  /**
   * One-character string forms of the mark characters above. They are declared before the chars
   * they read, which works because constant chars are inlined at compile time.
   */
  public static final String AT_IM = new String(new char[] { EDynArray.IM });
  public static final String AT_FM = new String(new char[] { EDynArray.FM });
  public static final String AT_AM = AT_FM;
  public static final String AT_VM = new String(new char[] { EDynArray.VM });
  public static final String AT_SVM = new String(new char[] { EDynArray.SVM });
  public static final String AT_SSVM = new String(new char[] { EDynArray.SSVM });
  public static final String AT_SSSVM = new String(new char[] { EDynArray.SSSVM });
  
  public static final char IM = (char)255;
  public static final char FM = (char)254;
  public static final char AM = FM;
  public static final char VM = (char)253;
  public static final char SVM = (char)252;
  public static final char SSVM = (char)251;
  public static final char SSSVM = (char)250;
  
}
