/*
 * Opens the conversations view through the message manager; the string constructor passes true
 * only when the flag is exactly "1".
 */
package com.obnedor.messaging.fx;

public class EclipseConversationsWindow{

   public EclipseConversationsWindow() {
        EclipseMessageManager.getInstance().openConversationsExternal();
    }

    public EclipseConversationsWindow( String newFlag ) {
        boolean openNew = newFlag.equals("1");
        EclipseMessageManager.getInstance().openConversationsExternal(openNew);
    }
}
