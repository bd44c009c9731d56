package com.obnedor;

public class ControlCacheManager {
	/**
	 * The instance is created lazily, and synchronized so that concurrent first calls create only
	 * one.
	 */
	public synchronized static ControlCacheManager getInstance() {
		if (instance == null) {
			instance = new ControlCacheManager();
		}
		return instance;
	}

	public static EDynArray readBranchRecord(String id, String branch) {
		return getInstance().readBranchRecordImpl(id, branch);
	}

	public static EDynArray readRecord(String key) {
		return getInstance().readRecordImpl("CONTROL", key);
	}

	private EDynArray readBranchRecordImpl(String id, String branch) {
		String key;
		String file;
		if (branch == null) {
			// not a branch definition
			key = id;
			file = "CONTROL";
		} else {
			// Branch records are keyed as id~branch in CONTROL.BR.
			key = id + '~' + branch;
			file = "CONTROL.BR";
		}
		return readRecordImpl(file, key);
	}

	/**
	 * The cache key is the record key alone, not the file. A plain key and a branch key share one
	 * namespace, and only the ~ separator keeps them apart.
	 */
	private EDynArray readRecordImpl(String file, String key) {
		EDynArray result = (EDynArray)StaticDataManager.getData(key);
		// The hasData check, not a null result, decides whether to read, so a cached null is
		// returned without rereading the file.
		if (!StaticDataManager.hasData(key)) {
			result = Tools.readRecord(file, key);
			// put the value in the cache so that the next request does not need to access the
			// file again.
			StaticDataManager.setData(key, result, true, false);
		}
		return result;
	}

	private static ControlCacheManager instance;

}
