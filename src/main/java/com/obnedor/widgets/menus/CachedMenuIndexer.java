package com.obnedor.widgets.menus;

/**
 * A cached version of a MenuIndexer.  Use this class to lessen the amount of
 * resources needed to create a menu indexer.  This will be helpfule when multiple
 * searches will be used thoughout the application life cycle or perhaps repeatedly
 * from the same screen.
 *
 */
public class CachedMenuIndexer {

	public static long serialVersionUID = 1L;
	
	private static MenuIndexer instance;
	
	protected CachedMenuIndexer() {
		
	}
	
	/**
	 * The shared indexer is built once, on first call, with no content pane, so it indexes the
	 * main menu manager's cache; later menu changes are not picked up.
	 */
	public static MenuIndexer getInstance() {
		if( instance == null ) {
			instance = new MenuIndexer(null);
		}
		
		return instance;
	}
	
}
