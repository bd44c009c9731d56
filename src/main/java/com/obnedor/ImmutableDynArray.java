/*
 * Wraps an EDynArray so that, once isInitialized() reports true, every mutator overridden here
 * throws UnsupportedOperationException instead of changing the contents, while reads are inherited
 * unchanged. Before initialization, setValue(String) still reaches the parent, so the
 * constructor's super(data) can load the contents; the other overrides then change nothing and
 * return null.
 */
package com.obnedor;

import com.obnedor.files.FieldKey;

public class ImmutableDynArray extends EDynArray {

	public ImmutableDynArray(Object data) {
		super(data);
	}

	@Override
	public synchronized void setValue(String data) {
		// The check comes first so an initialized array throws before the parent changes anything;
		// only while uninitialized does the call fall through and store the data.
		invalidMethod();
		super.setValue(data);
	}

	@Override
	public synchronized void setValue(char[] data) {
		invalidMethod();
	}

	@Override
	public synchronized void setValue(EDynArray data) {
		invalidMethod();
	}

	@Override
	public synchronized void clearValue() {
		invalidMethod();
	}

	@Override
	public synchronized EDynArray set(int am, String value) {
		invalidMethod();
		// Returns null rather than this array; this return is only reached while uninitialized,
		// because invalidMethod throws otherwise.
		return null;
	}

	@Override
	public synchronized EDynArray set(int am, int vm, String value) {
		invalidMethod();
		return null;
	}

	@Override
	public synchronized EDynArray set(int am, int vm, int svm, String value) {
		invalidMethod();
		return null;
	}

	@Override
	public synchronized EDynArray insert(int am, String value) {
		invalidMethod();
		return null;
	}

	@Override
	public synchronized EDynArray insert(int am, int vm, String value) {
		invalidMethod();
		return null;
	}

	@Override
	public synchronized EDynArray insert(int am, int vm, int svm, String value) {
		invalidMethod();
		return null;
	}

	@Override
	public EDynArray append(String value) {
		invalidMethod();
		return null;
	}

	@Override
	public EDynArray append(int am, String value) {
		invalidMethod();
		return null;
	}

	@Override
	public EDynArray append(int am, int vm, String value) {
		invalidMethod();
		return null;
	}

	@Override
	public synchronized void delete(int am) {
		invalidMethod();
	}

	@Override
	public synchronized void delete(int am, int vm) {
		invalidMethod();
	}

	@Override
	public synchronized void delete(int am, int vm, int svm) {
		invalidMethod();
	}

	@Override
	public synchronized EDynArray remove(int am) {
		invalidMethod();
		return null;
	}

	@Override
	public synchronized EDynArray remove(int am, int vm) {
		invalidMethod();
		return null;
	}

	@Override
	public synchronized EDynArray remove(int am, int vm, int svm) {
		invalidMethod();
		return null;
	}

	@Override
	public synchronized EDynArray remove(FieldKey key) {
		invalidMethod();
		return null;
	}

	@Override
	public synchronized void resortAttributes(Integer[] array) {
		invalidMethod();
	}

	/**
	 * The guard depends on isInitialized(), so the same call does nothing while the parent is
	 * still being built and throws afterwards.
	 */
	protected void invalidMethod() {
		if (isInitialized()) {
			throw new UnsupportedOperationException("This EDynArray cannot be mutated!");
		}
	}

}
