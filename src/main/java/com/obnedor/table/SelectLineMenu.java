package com.obnedor.table;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;

/**
 * <b><code>SelectLineMenu</code></b> - Static interface for creating a pop-up menu easily.
 * <p/>
 * The SelectLineMenu class provides a static interface for generating a pop-up
 * menu using Eclipse's table. The only constraint is that all the data has to
 * be in the dynamic array format.
 * 
 */
public class SelectLineMenu 
{
	   
		/**
		 * 
		 * Creates a new dialogue menu.
		 * 
		 * @param parent_table the table the menu is opened from
		 * @param display_list Data to be displayed in the menu
		 * @param id_list ID's of data to be returned if user selection is made.
		 * @param header A header title if more than one column of data (list) is
		 * to be displayed
		 * @return The dialog using the table
		 */
		public static MenuTableDialog createDialog(EclipseTable parent_table, EDynArray display_list, EDynArray id_list, String header) 
		{
			ContentPane content_pane = parent_table.getContentPane();
			EDynArray heading_info = parent_table.getColumnData();
			String title = parent_table.getContentPane().getTitle();

			// Overrides the heading when a header is given
			if(header != null && !header.equals(""))
				heading_info.set(4, header);

			MenuTableDialog menu_dialog = new MenuTableDialog(content_pane, title, heading_info, display_list, id_list);

			return menu_dialog;
		}

		/**
		 * 
		 * Creates a new popup menu.
		 * 
		 * @param parent_table the table the menu is opened from
		 * @param display_list Data to be displayed in the menu
		 * @param id_list ID's of data to be returned if user selection is made.
		 * @return The menu using the table
		 */
		public static MenuTablePopup createPopup(EclipseTable parent_table, EDynArray display_list, EDynArray id_list) 
		{
			EDynArray heading_info = parent_table.getColumnData();
			String title = parent_table.getContentPane().getTitle();

			MenuTablePopup menu_popup = new MenuTablePopup(heading_info, display_list, id_list, title);

			return menu_popup;
		}

}
