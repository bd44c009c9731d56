/*
 * Extends the field position key with a flag that marks generation-specific positions, and hands
 * out shared instances through static factory methods. Every getFieldKey overload ends in the
 * five-argument one. That one fills missing value and subvalue positions with 0 and encryption
 * with false, builds a text key from all five settings, and returns the instance cached under that
 * key, creating and storing one on first request.
 */
package com.obnedor.files;

import java.util.concurrent.ConcurrentHashMap;

/**
 * FieldKey that also records whether the position is generation-specific.
 * Instances are cached and shared per position/flag combination.
 */

public class OrderFieldKey extends FieldKey {
	public final boolean gen_specific;

	protected OrderFieldKey(int am_pos, int vm_pos, int svm_pos, boolean gen_specific, boolean encrypted) {
		super(am_pos, vm_pos, svm_pos, encrypted);
		this.gen_specific = gen_specific;
	}

	@Override
	public String toString() {

		String result;

		if (encrypted) {
			result = "OrderFieldKeyE[";
		} else {
			result = "OrderFieldKey[";
		}

		// A position of 0 counts as absent, so am 4, vm 2, svm 0, generation-specific and
		// unencrypted prints "OrderFieldKey[4,2,true]".
		if (svm_pos > 0) {
			result += (am_pos + "," + vm_pos + "," + svm_pos);
		} else if (vm_pos > 0) {
			result += (am_pos + "," + vm_pos);
		} else {
			result += am_pos;
		}

		return result + "," + gen_specific + "]";
	}

	public boolean isGenSpecific() {
		return gen_specific;
	}

	public static OrderFieldKey getFieldKey(int am_pos, boolean gen_specific) {
		return getFieldKey(am_pos, 0, 0, gen_specific);
	}

	public static OrderFieldKey getFieldKey(int am_pos, int vm_pos, boolean gen_specific) {
		return getFieldKey(am_pos, vm_pos, 0, gen_specific);
	}

	public static OrderFieldKey getFieldKey(int am_pos, int vm_pos, int svm_pos, boolean gen_specific) {
		return getFieldKey(am_pos, vm_pos, svm_pos, gen_specific, false);
	}

	private static String buildKey(int am, int vm, int svm, boolean gen_specific, boolean encryption) {
		// Including both flags keeps keys such as "4~2~0~true~false" and "4~2~0~false~false" as
		// separate cache entries.
		return String.format("%d~%d~%d~%b~%b", am, vm, svm, gen_specific, encryption);
	}

	public static OrderFieldKey getFieldKey(int am_pos, int vm_pos, int svm_pos, boolean gen_specific, boolean encrypted) {
		String key = buildKey(am_pos, vm_pos, svm_pos, gen_specific, encrypted);
		if (fieldKeyMap.containsKey(key)) {
			return fieldKeyMap.get(key);
		} 
		OrderFieldKey newFieldKey = new OrderFieldKey(am_pos, vm_pos, svm_pos, gen_specific, encrypted);
		fieldKeyMap.putIfAbsent(key, newFieldKey);
		return newFieldKey;
	}

	private static final ConcurrentHashMap<String, OrderFieldKey> fieldKeyMap = new ConcurrentHashMap<String, OrderFieldKey>();
}
