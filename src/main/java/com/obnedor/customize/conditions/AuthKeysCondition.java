/*
 * Holds an ordered set of authorization keys, each with a minimum level, and passes a component
 * only when the current user meets every key. addAuthKey and removeAuthKey keep the key list and
 * the level map in step. isConditionTrue checks the keys in insertion order against Authorization.
 * getConditionText renders the same keys as one comma-separated sentence.
 */
package com.obnedor.customize.conditions;

import com.obnedor.Authorization;
import com.obnedor.AuthorizationKey;
import com.obnedor.customize.EclipseCustomizableComponent;

import java.util.HashMap;
import java.util.Vector;

public class AuthKeysCondition extends AbstractCondition {
	
	/**
	 * Keeps insertion order for evaluation and text, while levelMap holds each key's level; both
	 * must always change together.
	 */
	private Vector<String> keyList = new Vector<String>();
	private HashMap<String, Integer> levelMap = new HashMap<String, Integer>();

	public void addAuthKey(String key) {
		addAuthKey(key, 0);
	}

	/**
	 * A duplicate key keeps the higher of its old and new level, so adding "X" at 3 and then at 1
	 * leaves level 3, while adding it at 1 and then at 3 raises it to 3.
	 */
	public void addAuthKey(String key, int level) {
		if (keyList.contains(key)) {
			int cur_level = levelMap.get(key).intValue();
			if (level > cur_level) {
				levelMap.put(key, level);
			}
		} else {
			keyList.add(key);
			levelMap.put(key, level);
		}
	}

	public void removeAuthKey(String key) {
		keyList.remove(key);
		levelMap.remove(key);
	}
	
	public AuthorizationKey[] getAuthKeys() {
		AuthorizationKey[] keys = new AuthorizationKey[keyList.size()];
		for (int index = 0; index < keyList.size(); index++) {
			String key = keyList.get(index);
			int level = levelMap.get(key).intValue();
			keys[index] = new AuthorizationKey(key, level);
		}
		return keys;
	}

	public void clear() {
		keyList.clear();
		levelMap.clear();
	}

	@Override
	public boolean isConditionTrue(EclipseCustomizableComponent component) {
		String key = "";
		int level = 0;
		for (int ct = 0; ct < keyList.size(); ct++) {
			key = keyList.get(ct);
			level = levelMap.get(key).intValue();
			// A level above zero compares the user's level for the key, and zero only checks that
			// the key is held; the first failing key returns false, and an empty list passes.
			if (level > 0) {
				if (Authorization.getLevel(key) < level) {
					return false;
				}
			} else {
				if (!Authorization.checkKey(key)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public String getConditionText() {
		String auth_keys = "";
		String start = "User has auth key";
		String key = "";
		int level = 0;
		for (int ct = 0; ct < keyList.size(); ct++) {
			key = keyList.get(ct);
			level = levelMap.get(key).intValue();
			// The "s" is added once, when the second key is reached, so one key reads "User has
			// auth key: A" and two read "User has auth keys: A, B (Level 2)"; an empty list yields
			// an empty string.
			if (ct == 1) {
				start += "s";
			}
			if (ct > 0) {
				auth_keys += ", ";
			}
			auth_keys += key;
			if (level > 0) {
				auth_keys += " (Level " + level + ")";
			}
		}
		if (!auth_keys.isEmpty()) {
			auth_keys = start + ": " + auth_keys;
		}
		return auth_keys;
	}

}
