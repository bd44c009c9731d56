/*
 * A MenuTableDialog whose window close check always returns false, so closing the window never
 * succeeds; the constructor passes the owner, display list and ID list straight to the superclass.
 */
package com.obnedor.orderentry.ap;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.table.MenuTableDialog;

/******************************************************************************/
class NonClosableMenuTableDialog
      extends MenuTableDialog {

   private static final long serialVersionUID = 1L;

   public NonClosableMenuTableDialog(ContentPane owner,
                                     EDynArray display_list, EDynArray id_list) {
      super(owner, display_list, id_list);
   }

   public boolean windowCloseAllowed() {
      return false;
   }
}
