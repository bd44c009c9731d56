/*
 * Shows one conversation in a detached pane by wrapping a SwingSingleMessageWindow and titling the
 * pane from the conversation's user count. The constructor only looks up the conversation and sets
 * the title. initContent builds the window, and the later methods forward to it, so they need
 * initContent to have run first. On frame close the pane unregisters itself from
 * EclipseMessageManager.
 */
package com.obnedor.messaging;

import com.obnedor.ContentPane;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.messaging.fx.EclipseMessageManager;
import com.obnedor.messaging.fx.EclipseMessageRefreshListener;
import com.obnedor.messaging.fx.datamodel.ConversationInfo;
import com.obnedor.messaging.fx.datamodel.SearchCriteria;
import com.obnedor.messaging.fx.datamodel.UserInfo;

import java.awt.BorderLayout;

public class SwingSingleMessageWindowDialog extends ContentPane
                            implements EclipseMessageRefreshListener
{

    private String conversationID;
    private ConversationInfo conversation;
    private UserInfo [] userList;
    /**
     * Stays null until initContent runs; every forwarding method below dereferences it.
     */
    private volatile SwingSingleMessageWindow messageWindow;

    public SwingSingleMessageWindowDialog (String conversationID)
    {
        this.conversationID = conversationID;
        conversation = ConversationInfo.getConversationInfo(conversationID);
        userList = conversation.getUserList();

        // Needs at least one user: with more than one the title gives the count, otherwise it
        // names userList[0], so an empty list fails here.
        if (userList.length > 1)
            setTitle("Eclipse Group Message with " + userList.length + " Users");
        else
            setTitle("Eclipse Message with " + userList[0].getUserId());
    }


    @Override
    public void initContent()
    {
        messageWindow = new SwingSingleMessageWindow(null, conversationID, false);
        setLayout(new BorderLayout());
        add(messageWindow, BorderLayout.CENTER);
        messageWindow.requestFocus();

    }

    public void searchCriteriaUpdated(SearchCriteria e)
    {
    }

    @Override
    public boolean isDetachedWindow()
    {
        return true;
    }


    public String getConversationID()
    {
        // Answers from the window, not from the conversationID field kept by the constructor.
        return messageWindow.getConversationID();
    }

    public void setPressEnterToSend(boolean value)
    {
        messageWindow.setPressEnterToSend(value);
    }

    @Override
    public void toFront()
    {
        messageWindow.toFront();
    }


    @Override
    public void requestFocus()
    {
        messageWindow.requestFocus();
    }

    @Override
    public void frameClosed(EclipseFrameEvent evt)
    {
        // Unregisters this pane so the manager no longer calls back into a closed frame.
        EclipseMessageManager.getInstance().removeMessageListener(this);
    }

    @Override
    public void frameActivated(EclipseFrameEvent evt)
    {
        messageWindow.frameActivated();
    }


}
