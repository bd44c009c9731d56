/*
 * Hosts a JavaFX conversations screen inside a Swing content pane through a JFXPanel, and keeps
 * one shared dialog reachable from static methods. The static entry points move onto the Swing
 * thread, then create the dialog or raise the existing one, and pass calls on to it. initContent
 * binds Alt shortcuts and builds the FX controller (conversationWindow) on the FX thread; nearly
 * every action, menu command and callback is then forwarded to that controller. Opening the frame
 * subscribes the dialog to the message manager, and closing it closes the controller, unsubscribes
 * and clears the shared instance so the next request builds a new dialog.
 */
package com.obnedor.messaging.fx;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseFrameListener;
import com.obnedor.EclipseWindowController;
import com.obnedor.fx.EclipseGenericFXMLController;
import com.obnedor.messaging.fx.datamodel.SearchCriteria;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.security.InvalidParameterException;

import javafx.embed.swing.JFXPanel;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.StageStyle;

import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class EclipseConversationsDialog extends ContentPane implements EclipseMessageRefreshListener{
    
	/**
	 * Hands sendInstanceToFrontImpl to runLaterWithSwingUI, so creating or raising the dialog is
	 * done there rather than on the caller's thread.
	 */
	public static void sendInstanceToFront() {
		new EclipseThreadWorker() {
			protected Void run() {
				sendInstanceToFrontImpl();
				return null;
			}
		}.runLaterWithSwingUI();
	}
	
	private static void sendInstanceToFrontImpl() {
		// Reads the volatile field once so the check and the later use refer to the same dialog. A
		// dialog that exists but is no longer showing is replaced by a new one rather than raised;
		// the lock orders the assignment with frameClosed clearing the field.
		EclipseConversationsDialog instanceRef = instance;
		if (instanceRef == null || !instanceRef.isShowing()) {
			synchronized (instanceLock) {
				instanceRef = new EclipseConversationsDialog();
				EclipseWindowController.createWindow(null, instanceRef);
				instance = instanceRef;
			}
		}
		else {
			instanceRef.toFront();
			instanceRef.requestFocus();
		}
	}
	
	public static void instanceTriggerNewMessage() {
		new EclipseThreadWorker() {
			protected Void run() {
				sendInstanceToFrontImpl();
				// Re-reads the field because sendInstanceToFrontImpl may have just stored a new
				// dialog in it.
				EclipseConversationsDialog instanceRef = instance;
				if (instanceRef != null) {
					instanceRef.triggerNewMessage();
				}
				return null;
			}
		}.runLaterWithSwingUI();
	}
	
	public static void setInstancePressEnterToSend( boolean pressEnterToSend ) {
		// Does nothing when no dialog is open; unlike the methods above, it runs on the caller's
		// thread.
		EclipseConversationsDialog instanceRef = instance;
		if (instanceRef != null) {
			instanceRef.setPressEnterToSend(pressEnterToSend);
		}
	}
	
	/**
	 * Get the conversation ID shown by the open dialog.
	 * @return The conversation ID, or null when no dialog is open.
	 */
	public static String getDisplayedConversationId() {
		// A local copy keeps the null check and the call on one reference even if frameClosed
		// clears the field in between.
		EclipseConversationsDialog instanceRef = instance;
		if (instanceRef == null) {
			return null;
		}
		return instanceRef.getConversationID();
	}
	
	public void triggerNewMessage() {
    	// Runs without the UI so it can block: it polls every 100 ms until initContent's FX task
    	// has set conversationWindow and the controller reports itself initialized, then hands
    	// handleNewMessage to the FX thread. This lets a new message be requested right after the
    	// dialog is created. An interrupt is caught and the polling continues.
    	EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
    		public Void run() {
    			// wait until the FX conversation window has been initialized
    			while (true) {
    				if (conversationWindow != null && conversationWindow.isInitialized()) {
    					break;
    				}
    				else {
    					try { Thread.sleep(100); }
    					catch (InterruptedException e) { };
    				}
    			}
    			EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
    				public Void run() {
    					conversationWindow.handleNewMessage();
    					return null;
    				}
    			});
    			return null;
    		}
    	});
    }
	
     
    /**
     * Private, so dialogs are only created by sendInstanceToFrontImpl.
     */
    private EclipseConversationsDialog(){
    	super("Eclipse Conversations");
    }
    
    @Override    
    public void initContent(){
    	setLayout(new BorderLayout());
    	// The JFXPanel fills the centre of the pane and later receives the controller's scene.
    	JFXPanel fxPanel = new JFXPanel();
    	
    	add(fxPanel, BorderLayout.CENTER);

        // These shortcut actions assume conversationWindow has already been set by the FX task at
        // the end of this method.
        EAction closeAction = new EAction(this){
            @Override
            public void runAction(ActionEvent e) {
                conversationWindow.handleClose();
            }
        };
        

        EAction newMessageAction = new EAction(this){
            @Override
            public void runAction(ActionEvent e) {
                conversationWindow.handleNewMessage();
            }
        };
        
        EAction clickCheckPressEnterAction = new EAction(this){
            @Override
            public void runAction(ActionEvent e) {
                conversationWindow.clickCheckPressEnter();
            }
        };
        
        // Send and clear act on whichever conversation the controller currently displays.
        EAction sendAction = new EAction(this){
            @Override
            public void runAction(ActionEvent e) {
            	conversationWindow.getDisplayedConversation().handleSend();
            }
        };
        
        EAction clearAction = new EAction(this){
            @Override
            public void runAction(ActionEvent e) {
            	conversationWindow.getDisplayedConversation().handleClear();
            }
        };
        

        ActionMap amap = getActionMap();
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the bindings fire while focus is on any
        // component inside this pane, not only on the pane itself.
        InputMap imap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        
        // Each stroke is mapped to a name in the input map and that name to an action in the
        // action map, so the two strings must match exactly; here Alt+C closes, Alt+N starts a
        // message, Alt+E toggles press-Enter-to-send, Alt+S sends and Alt+D deletes.
        KeyStroke closeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.ALT_MASK);
        amap.put("Close", closeAction);
        imap.put(closeStroke, "Close");
        
        KeyStroke newMessageStroke = KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.ALT_MASK);
        amap.put("New Message", newMessageAction);
        imap.put(newMessageStroke, "New Message");
        
        KeyStroke clickCheckPressEnterStroke = KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.ALT_MASK);
        amap.put("Press Enter to send", clickCheckPressEnterAction);
        imap.put(clickCheckPressEnterStroke, "Press Enter to send");
        

        KeyStroke sendStroke = KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.ALT_MASK);
        amap.put("Send", sendAction);
        imap.put(sendStroke, "Send");
        
        KeyStroke clearStroke = KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.ALT_MASK);
        amap.put("Delete Conversation", clearAction);
        imap.put(clearStroke, "Delete Conversation");
        
        // The FX screen is built on the FX thread; triggerNewMessage polls for the finished
        // controller instead of assuming this task is already done.
        EclipseThreadHelper.executeFXUI(new EclipseThreadWorker() {
        	public Void run() {
                EclipseGenericFXMLController<EclipseConversations> controller = new EclipseGenericFXMLController<>();
                
                try {
					// Creates a transparent, non-modal screen, then passes this dialog to init so
					// the controller can call back into it.
					conversationWindow = controller.createFXMLScreen(EclipseConversations.class, null, StageStyle.TRANSPARENT, Modality.NONE);
		            conversationWindow.init(EclipseConversationsDialog.this);
		            
		            // The node with id conversationNode is cast to BorderPane and only used for
		            // its minimum width.
		            BorderPane rootPane = (BorderPane)conversationWindow.getStage().getScene().lookup("#conversationNode");
		            
		            // The scene from the controller's own stage is shown inside the embedded
		            // JFXPanel.
		            fxPanel.setScene(conversationWindow.getStage().getScene());
		            // Minimum width is the root pane's minimum plus 10 pixels, e.g. 600 becomes
		            // 610; the height of 0 leaves the minimum height unconstrained.
		            EclipseConversationsDialog.this.setMinimumSize(new Dimension((int)rootPane.getMinWidth() + 10, 0));
					}
				catch (InvalidParameterException | IOException e) {
					// On failure the error is only logged and conversationWindow may stay null.
					LOGGER.error("Unable to generate Eclipse Conversations Window!", e);
					}
				
				return null;
        	}
        });
    }
        
	@Override
	public boolean isDetachedWindow() {
		return false;
	}

    @Override
    public String getConversationID(){
        // Null until the FX task in initContent has set the controller.
        return conversationWindow == null ? null : conversationWindow.getConversationID();
    }
    
    @Override
    public void setPressEnterToSend( boolean value ) {
    	// No null check here, so setInstancePressEnterToSend reaches the controller only once it
    	// exists.
    	conversationWindow.setPressEnterToSend(value);
    }
	
    @Override
    public void toFront() {
    	// Raising the window is passed to runLaterWithSwingUI rather than done on the caller's
    	// thread.
    	new EclipseThreadWorker() {
    		protected Void run() {
    			toFrontImpl();
    			return null;
    		}
    	}.runLaterWithSwingUI();
    }
    
    private void toFrontImpl() {
		// Climbs to the top-level ancestor, e.g. pane to panel to JFrame; it is raised only if it
		// is a JFrame, and anything else is left as it is.
		Component c = this;
		Component parent = getParent();
		while (parent != null) {
			c = parent;
			parent = parent.getParent();
		}
		if (c instanceof JFrame) {
			((JFrame) c).toFront();
		}
    }
    
    @Override
    public void frameOpened(EclipseFrameEvent evt) {    
    	// When the hosting frame opens, a listener is added so the frame closing purges the FX UI
    	// and activation is passed to the controller, and the dialog subscribes to the message
    	// manager until frameClosed below.
    	EclipseFrame frame = getParentFrame();
    	frame.addEclipseFrameListener(new EclipseFrameListener() {
    		
    		@Override
    		public void frameOpened(EclipseFrameEvent evt) {
    			// Unused
    		}

    		@Override
    		public void frameIconified(EclipseFrameEvent evt) {
    			// Unused
    		}

    		@Override
    		public void frameDeiconified(EclipseFrameEvent evt) {
    			// Unused
    		}

    		@Override
    		public void frameDeactivated(EclipseFrameEvent evt) {
    			// Unused
    		}

    		@Override
    		public void frameClosing(EclipseFrameEvent evt) {
    			// Unused
    		}

    		@Override
    		public void frameClosed(EclipseFrameEvent evt) {
    			conversationWindow.purgeUi();
    		}

    		@Override
    		public void frameActivated(EclipseFrameEvent evt) {
    			conversationWindow.frameActivated();
    		}
    		
		});
        EclipseMessageManager.getInstance().addMessageListener(EclipseConversationsDialog.this);
    }
    
    @Override
    public void frameClosed(EclipseFrameEvent evt) {
        // Undoes frameOpened: closes the controller, unsubscribes, and clears the shared instance
        // under the lock so the next sendInstanceToFront builds a fresh dialog.
        conversationWindow.close();
        EclipseMessageManager.getInstance().removeMessageListener(EclipseConversationsDialog.this);
        
        synchronized (instanceLock) {
        	instance = null;
        }
    }

    @Override
    public int getPrefWidth() {
       return 900;
    }

    @Override
    public int getPrefHeight(){
    	return 700;
    }
    
    /**
     * Built once by getExternalMenus and cached; null until then.
     */
    private EMenu[] menus;
    protected void createMenus()
    {
        // Four menus: File, Edit (disabled), Message and Sorting.
        menus = new EMenu[4];

        menus[0] = new EMenu("File", 'F');  // File
        

        // actionPerformed compares incoming commands against these same strings, so renaming an
        // item here needs the same change there.
        menus[0].addItem("New", KeyEvent.VK_N, KeyEvent.VK_N, this);
        
        
        menus[0].addSeparator();
        menus[0].addItem("Print", KeyEvent.VK_P, KeyEvent.VK_P, this);
        menus[0].addItem("Hold", KeyEvent.VK_H, KeyEvent.VK_H, this);
        menus[0].addItem("HoldAllConv", KeyEvent.VK_A, KeyEvent.VK_A, this);
        menus[0].addSeparator();
        
        menus[0].addExitItem(this);

        menus[1] = new EMenu("Edit", 'E');  // Edit
        menus[1].setEnabled(false);

        // Message
        menus[2] = new EMenu("Message", 'M');
        menus[2].addItem("Reply", KeyEvent.VK_R, KeyEvent.VK_R, this);
        menus[2].addItem("Forward", KeyEvent.VK_F, KeyEvent.VK_F, this);
        menus[2].addItem("Resend", KeyEvent.VK_S, 0, this);
        menus[2].addSeparator();
        menus[2].addItem("Delete Selected Conversations", KeyEvent.VK_D, 0, this);
        menus[2].addItem("Delete Selected Messages", KeyEvent.VK_M, 0, this);
        menus[2].addItem("Delete Visible Conversations", KeyEvent.VK_A, 0, this);
        menus[2].addItem("Delete Duplicates", KeyEvent.VK_T, KeyEvent.VK_T, this);
        menus[2].addSeparator();
        menus[2].addItem("Create Job Queue", KeyEvent.VK_Q, 0, this);        
        menus[2].addItem("View Item", KeyEvent.VK_F8, KeyEvent.VK_W, this);

        // Sorting
        menus[3] = new EMenu("Sorting", 'T');
        // The ButtonGroup keeps the three sort items mutually exclusive; newest-on-top starts
        // selected.
        sort_grp = new ButtonGroup();
        sort_by_newer = new ECheckBoxMenuItem("Newest conversations on top");
        sort_by_newer.setParentPane(this);
        sort_by_newer.setMnemonic('N');
        sort_by_newer.setActionCommand("Sort Newest");
        sort_by_newer.addActionListener(this);
        sort_by_newer.setSelected(true);
        sort_grp.add(sort_by_newer);
        menus[3].add(sort_by_newer);

        sort_by_older = new ECheckBoxMenuItem("Oldest conversations on top");
        sort_by_older.setParentPane(this);
        sort_by_older.setMnemonic('O');
        sort_by_older.setActionCommand("Sort Oldest");
        sort_by_older.addActionListener(this);
        sort_grp.add(sort_by_older);
        menus[3].add(sort_by_older);
        
        sort_by_sender = new ECheckBoxMenuItem("Sort by Sender name");
        sort_by_sender.setParentPane(this);
        sort_by_sender.setMnemonic('S');
        sort_by_sender.setActionCommand("Sort Sender");
        sort_by_sender.addActionListener(this);
        sort_grp.add(sort_by_sender);
        menus[3].add(sort_by_sender);

    }

    @Override
    public boolean hasExternalMenus()
    {
        return true;
    }

    @Override
    public Component[] getExternalMenus()
    {
        // Menus are created on first request only.
        if (menus == null)
            createMenus();
        return menus;
    }

    @Override
    protected boolean isCutMenuEnabled()
    {
        return false;
    }

    @Override
    protected boolean isCopyMenuEnabled()
    {
        return false;
    }
    @Override
    protected boolean isPasteMenuEnabled()
    {
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Dispatches on the command string. "New" and "Reply" are sent to the FX thread; the other
        // commands call the controller on the current thread. "Single Mode" and "Full Mode" store
        // MultiLineFlag as "" and "1".
        String cmd = e.getActionCommand();
        if (cmd.equals("Print")) {
        	conversationWindow.printMessages(true);        
        } else if (cmd.equals("Hold")) {
        	conversationWindow.printMessages(false);
        } else if (cmd.equals("HoldAllConv")) {
        	conversationWindow.printToHoldAllConversations();
    	} else if (cmd.equals("New")) {
    		EclipseThreadHelper.executeFXUI(new EclipseThreadResultsWorker<Void>(){
    			@Override
    			protected Void run() {
    				conversationWindow.handleNewMessage();
    				return null;
    			}
    		});
    	} else if (cmd.equals("Reply")) {
    		EclipseThreadHelper.executeFXUI(new EclipseThreadResultsWorker<Void>(){
    			@Override
    			protected Void run() {
    				conversationWindow.requestFocus();
    				return null;
    			}
    		});
    	} else if (cmd.equals("Forward")) {
            conversationWindow.forwardMessages();
        } else if (cmd.equals("Resend")) {
            conversationWindow.resendMessages();
        } else if (cmd.equals("Single Mode")) {
            setScreenSetting("MultiLineFlag", "");
        } else if (cmd.equals("Full Mode")) {
            setScreenSetting("MultiLineFlag", "1");
        } else if (cmd.equals("Delete Selected Messages")) {
            conversationWindow.deleteSelectedMessages();
        } else if (cmd.equals("Delete Selected Conversations")) {
            conversationWindow.deleteSelectedConversations();
        } else if (cmd.equals("Delete Visible Conversations")) {
            conversationWindow.deleteAll();
        } else if (cmd.equals("Delete Duplicates")) {
            conversationWindow.deleteDups();
        } else if (cmd.equals("Exit")) {
            closeWindow();
        } else if (cmd.equals("Create Job Queue")) {
            conversationWindow.createJobQueue();
        } else if (cmd.equals("Sort Oldest")) {
            // Each sort branch sets all three check items explicitly before asking the controller
            // to re-sort.
            sort_by_older.setSelected(true);
            sort_by_newer.setSelected(false);
            sort_by_sender.setSelected(false);
            conversationWindow.sortConversationsBy(EclipseConversations.SortType.OLDEST_ON_TOP);
        } else if (cmd.equals("Sort Newest")) {
            sort_by_older.setSelected(false);
            sort_by_newer.setSelected(true);
            sort_by_sender.setSelected(false);
            conversationWindow.sortConversationsBy(EclipseConversations.SortType.NEWEST_ON_TOP);
        } else if (cmd.equals("Sort Sender")) {
            sort_by_older.setSelected(false);
            sort_by_newer.setSelected(false);
            sort_by_sender.setSelected(true);
            conversationWindow.sortConversationsBy(EclipseConversations.SortType.SENDER_NAME);
        } else if (cmd.equals("View Item")) {
        	conversationWindow.viewSelectedItem();
        } else if (cmd.equals("Copy")) {
        }
    }
    
    @Override
    public void searchCriteriaUpdated(SearchCriteria searchCriteria) {
        // Forwards new search criteria straight to the controller.
        conversationWindow.searchCriteriaUpdated(searchCriteria);
    };
    
    public void sortCriteriaUpdated(EclipseConversations.SortType sort) {
        // Mirrors a sort chosen elsewhere into the menu check items without calling the controller
        // back. The sort items are null until createMenus has run.
        switch (sort) {
            case NEWEST_ON_TOP: {
                sort_by_older.setSelected(false);
                sort_by_newer.setSelected(true);
                sort_by_sender.setSelected(false);
                break;
            }
            case OLDEST_ON_TOP: {
                sort_by_older.setSelected(true);
                sort_by_newer.setSelected(false);
                sort_by_sender.setSelected(false);
                break;
            }
            case SENDER_NAME: {
                sort_by_older.setSelected(false);
                sort_by_newer.setSelected(false);
                sort_by_sender.setSelected(true);
                break;
            }
        }
    };
    
    
    /**
     * Set by the FX task in initContent and null until it finishes; read from the Swing thread,
     * the FX thread and worker threads.
     */
    private EclipseConversations conversationWindow;
    
    protected ECheckBoxMenuItem received_cb;
    protected ECheckBoxMenuItem sent_cb;
    protected ECheckBoxMenuItem both_cb;
    protected ECheckBoxMenuItem single_line_cb;
    protected ECheckBoxMenuItem multi_line_cb;
    /**
     * Created in createMenus and kept in sync by actionPerformed and sortCriteriaUpdated.
     */
    protected ECheckBoxMenuItem sort_by_older;
    protected ECheckBoxMenuItem sort_by_newer;
    protected ECheckBoxMenuItem sort_by_sender;
    protected ButtonGroup button_grp;
    protected ButtonGroup sort_grp;
    
    /**
     * The one shared dialog, or null when none is open; assignments take instanceLock.
     */
    private static volatile EclipseConversationsDialog instance = null;
    private static Object instanceLock = new Object();
    
    private static final Logger LOGGER = Logger.getLogger(EclipseConversationsDialog.class);

}
