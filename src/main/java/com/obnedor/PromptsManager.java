package com.obnedor;

import com.intuit.dms.framework.logging.Logger;

import java.util.LinkedList;

// Handles Prompt Ids and other funky things

public class PromptsManager {
	
	private PromptsManager() {}
	
	public static String getPrompt(String prompt_id) {
		return getPrompt(new EDynArray(prompt_id));}
	
	/**
	 * Ids without a leading % are returned unchanged. Otherwise field 1 is the key and fields 2..n
	 * replace &1&, &2&, ...; e.g. "%X" with fields "a","b" turns "&1& of &2&" into "a of b".
	 * Synchronized because the cache list is not thread-safe.
	 */
	public synchronized static String getPrompt(EDynArray prompt_id) {
		// does the id start with a %
		if (!prompt_id.toString(1).startsWith("%"))
			return prompt_id.toString();
		// check if its cached
		String data = getCachedPromptData(prompt_id);
		// not cached, download
		if (data == null)
			data = downloadPromptData(prompt_id);
		// data cannot be found
		if (data == null)
			return prompt_id.toString();
		// process substitutes
		int ct = prompt_id.dcount();
		for (int j=2; j<=ct; j++)
			data = Tools.replace(data, "&" + (j-1) + "&", prompt_id.toString(j));
		// return the data
		return data;
	}
	
	private static String downloadPromptData(EDynArray prompt_id) {
		try {
			EclipseSubroutine subr = new EclipseSubroutine("UT.GET.PROMPT",2);
			subr.setArg(0, prompt_id.toString(1));
			subr.call();
			String prompt_data = subr.getArg(1);
			// An empty reply is not cached, so later calls ask the host again.
			if (prompt_data.equals(""))
				// no prompt data
				return null;
			else {
				// set the prompt in itz place
				setCachedPromptData(prompt_id.toString(1), prompt_data);
				// all done
				return prompt_data;}
		} catch (SessionException e) {
			LOGGER.error("Error encountered while calling UT.GET.PROMPT.", e);
			return null;}
	}
	
	/**
	 * Most recent first; a hit is moved to the front, so removeLast drops the least recently used.
	 */
	private static String getCachedPromptData(EDynArray id) {
		String prompt_id = id.toString(1);
		int size = cache.size();
		for (int j=0;j<size;j++) {
			Node node = cache.get(j);
			if (node.id.equals(prompt_id)) {
				// bring it to the front
				cache.remove(j);
				cache.addFirst(node);
				return node.data;}}
		return null;
	}
	
	private static void setCachedPromptData(String id, String data) {
		cache.addFirst(new Node(id, data));
		// Keeps at most CACHE_SIZE (10) entries.
		if (cache.size() > CACHE_SIZE)
			cache.removeLast();
	}
	
	// inner class
	
	protected static class Node {
		public Node(String id, String data) {
			this.id = id;
			this.data = data;}
		
		public String id;
		public String data;
	}
	
	// members
	
	private static final LinkedList<Node> cache = new LinkedList<Node>();
	private static final int CACHE_SIZE = 10;
	private static final Logger LOGGER = Logger.getLogger(PromptsManager.class);
}
