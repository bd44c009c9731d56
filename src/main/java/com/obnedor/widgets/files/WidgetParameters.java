/*
 * Keeps widget parameters as a name-to-value map, read from and written to EDynArray form with
 * names at (1,1,i) and values at (1,2,i).
 */
package com.obnedor.widgets.files;

import com.obnedor.EDynArray;

import java.util.HashMap;
import java.util.Iterator;

public class WidgetParameters {

	protected HashMap<String, String> paramMaps = new HashMap<String, String>();

	public WidgetParameters() {
		this(new EDynArray(), new EDynArray());
	}

	/**
	 * Pairs the i-th name with the i-th value; a repeated name keeps its last value.
	 */
	public WidgetParameters(EDynArray paramNames, EDynArray paramValues) {
		int ct = paramNames.dcount(1, 1);
		for (int i = 1; i <= ct; i++) {
			paramMaps.put(paramNames.toString(1, 1, i),
					paramValues.toString(1, 1, i));
		}
	}
	
	public void addParameter(String paramName, String paramValue) {
		paramMaps.put(paramName, paramValue);
	}

	public String getParammeterValue(String paramName) {
		return paramMaps.get(paramName);
	}

	public String getNonNullParamValue(String paramName) {
		String val = getParammeterValue(paramName);
		if (val == null) {
			val = "";
		}
		return val;
	}

	/**
	 * Null values are skipped without leaving a gap, and the order follows HashMap iteration.
	 */
	public EDynArray getEParameters() {
		EDynArray e = new EDynArray();
		int idex = 1;
		Iterator itr = paramMaps.keySet().iterator();
		while (itr.hasNext()) {
			String key = itr.next().toString();
			String value = paramMaps.get(key);
			if (value != null) {
				e.set(1, 1, idex, key);
				e.set(1, 2, idex, value);
				idex += 1;
			}
		}
		return e;
	}

	/**
	 * Checks that each name in param is a key here and its value occurs among any values here,
	 * without pairing them: {a=1,b=2} against {a=2} gives true.
	 */
	public boolean isTheSame(WidgetParameters param) {
		EDynArray e = param.getEParameters();
		int ct = e.dcount(1, 1);
		for (int i = 1; i <= ct; i++) {
			if (!paramMaps.keySet().contains(e.toString(1, 1, i))
					|| !paramMaps.values().contains(e.toString(1, 2, i))) {
				return false;
			}
		}
		return true;
	}
}
