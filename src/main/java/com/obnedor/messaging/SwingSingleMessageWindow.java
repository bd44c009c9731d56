/*
 * Shows one conversation as a Swing panel. It has a header for the single partner or the group
 * members, a one-column table of message labels, and an input box with Delete Conversation, Send
 * and Close buttons. The constructor only stores its arguments and derives fonts. A deferred init
 * builds the widgets, shows a loading placeholder and subscribes to the ConversationInfo and
 * UserInfo objects, whose dataUpdated callbacks refresh the table. Message text is broken into
 * TextLayouts and cached in RenderContextCache per render context and wrap width; labels and row
 * heights read from that cache.
 */
package com.obnedor.messaging;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EKeyboardFocusManager;
import com.obnedor.EMenuItem;
import com.obnedor.EPopupMenu;
import com.obnedor.EclipseFontManager;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.dnd.ETransferHandler;
import com.obnedor.laf.EclipseColorManager;
import com.obnedor.messaging.fx.EclipseConversationHelper;
import com.obnedor.messaging.fx.EclipseConversationsDialog;
import com.obnedor.messaging.fx.EclipseMessageManager;
import com.obnedor.messaging.fx.EclipseMessageRefreshListener;
import com.obnedor.messaging.fx.GroupMemberWindow;
import com.obnedor.messaging.fx.datamodel.ConversationInfo;
import com.obnedor.messaging.fx.datamodel.MessageInfo;
import com.obnedor.messaging.fx.datamodel.MessagingDataListener;
import com.obnedor.messaging.fx.datamodel.MessagingDataProvider;
import com.obnedor.messaging.fx.datamodel.MessagingThreadPool;
import com.obnedor.messaging.fx.datamodel.SearchCriteria;
import com.obnedor.messaging.fx.datamodel.UserInfo;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.client.uif.threading.SerialTaskAuditor;
import com.intuit.dms.framework.logging.Logger;

import java.awt.AWTEvent;
import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.undo.UndoManager;

/**
 * Listens to conversation and user data through dataUpdated and handles every button and menu item
 * in one actionPerformed that switches on the action command text. Most fields are declared at the
 * end of the class. The layout caches lastAttributeMap, lastFrc and cachedWrapWidth are volatile.
 */
public class SwingSingleMessageWindow extends JPanel implements EclipseMessageRefreshListener, MessagingDataListener, ActionListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Context menu that MessagesCursorManager.showPopup shows on the message table. Its three
	 * items are relabelled singular or plural there before each display.
	 */
	private EPopupMenu contextMenu;
	private JMenuItem contextCopyBrief;
	private JMenuItem contextCopyFull;
	private JMenuItem contextDelete;
	
	/**
	 * Renderer on the table's only column. sizeRows clones it to measure rows, and setData and
	 * tableChanged read its attribute map and render context.
	 */
	private SwingMessageLabel.MessageLabelCellRenderer defaultMessageRenderer;
	
	/**
	 * Delegates with no parent, a null conversation ID and the standalone (not embedded) layout.
	 */
	public SwingSingleMessageWindow() {
		this(null,null,false);
	}
	
	/**
	 * Uses an empty SearchCriteria and BOTH_MODE, so the table shows whatever the empty criteria's
	 * filter returns.
	 */
	public SwingSingleMessageWindow(SwingEclipseConversations parentNode,String conversationID, boolean isEmbedded) {
		this(parentNode,conversationID,isEmbedded,new SearchCriteria(""),ConversationMode.BOTH_MODE);
	}
	
	/**
	 * Only stores arguments, resolves the conversation and its users, and derives fonts. Every
	 * widget is created later by init inside the deferred worker below, so fields such as
	 * messageTable are null until that worker has run.
	 */
	public SwingSingleMessageWindow(SwingEclipseConversations parentNode,String conversationID, boolean isEmbedded, SearchCriteria searchCriteria,ConversationMode mode) {
		super();
		
		this.conversationID = conversationID;
		this.isEmbedded = isEmbedded;
		this.searchCriteria = searchCriteria;
		this.mode = mode;
		this.parentContainer = parentNode;
		
		userInfo = null;
		// The conversation is looked up by ID. Its user count picks the header style: exactly one
		// user gives the picture-and-status header, more than one gives the group member list.
		conversationInfo = ConversationInfo.getConversationInfo(conversationID);
		users = conversationInfo.getUserList();
		// A null or empty user list is replaced by a single NULLUSER, so users[0] exists and the
		// window takes the single-user path.
		if (users == null || users.length == 0) {
			users = new UserInfo[1];
			users[0] = UserInfo.NULLUSER;
		}
		userCount = users.length;
		isMultiUser = userCount > 1;
		
		Font eclipseLabelFont = UIManager.getFont("Label.font");
		
		Font eclipseTextAreaFont = UIManager.getFont("TextArea.font");
		// Status fonts keep the label font's style and add italic for Checking... and bold for
		// Online. Offline uses the plain label font.
		statusCheckingFont = eclipseLabelFont.deriveFont(eclipseLabelFont.getStyle()|Font.ITALIC);
		statusOnlineFont = eclipseLabelFont.deriveFont(eclipseLabelFont.getStyle()|Font.BOLD);
		statusOfflineFont = eclipseLabelFont;
		// Name, schedule and input fonts are scaled to 16/12 of the label font size, so a 12 pt
		// label font gives 16 pt text. The input font keeps the text area's face but takes that
		// label-derived size.
		userNameFont = eclipseLabelFont.deriveFont(eclipseLabelFont.getSize2D() * (16.0f/12.0f)).deriveFont(eclipseLabelFont.getStyle()|Font.BOLD);
		userScheduleFont = eclipseLabelFont.deriveFont(eclipseLabelFont.getSize2D() * (16.0f/12.0f));
		inputFont = eclipseTextAreaFont.deriveFont(eclipseLabelFont.getSize2D() * (16.0f/12.0f));
		
		// Widget creation is deferred out of the constructor. Code that reaches the widgets right
		// after construction finds them null until this worker runs init.
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				init();
				return null;
			}
		}.runLaterWithSwingUI();
		
	}
	
	private void init() {
		// Order matters here. createComponents makes the widgets that loadData fills and
		// arrangeComponents places, and updateUserState needs userImageStatus, bottomContainer and
		// buttonArea, which exist only after those steps.
		setBackground(Color.white);
		
		createComponents();
		
		loadData();
		
		arrangeComponents();
		
		// Group conversations skip updateUserState because loadData leaves userInfo null for them.
		// Each GroupUser row keeps its own member current instead.
		if (!isMultiUser) updateUserState();
		
		//Add listener following initial load so the UI is already configured when updates arrive
		conversationInfo.addListener(this);
		
		// Opening a window that already has keyboard focus counts as reading the conversation.
		if (isFocused()) {
			conversationInfo.markRead();
		}
		//Catches up on any updates missed between construction and the listener being attached
		conversationInfo.updateIfStale();
		
		//Lay out and size all message rows again once the components are in place
		new EclipseThreadWorker() {

			@Override
			protected Void run() {
				updateAllMessageLayouts();
				sizeRows();
				return null;
			}
		}.runLaterWithSwingUI();

		// These items dispatch through actionPerformed by their text. showPopup renames them,
		// which is why actionPerformed matches both the singular and plural wordings.
		contextMenu = new EPopupMenu();
		contextCopyBrief = new EMenuItem("Copy Message To Clipboard",KeyEvent.VK_C);
		contextCopyBrief.addActionListener(this);
		contextCopyFull = new EMenuItem("Copy Message To Clipboard (With Date/Time)",KeyEvent.VK_T);
		contextCopyFull.addActionListener(this);
		contextDelete = new EMenuItem("Delete Selected Messages",KeyEvent.VK_D);
		contextDelete.addActionListener(this);
		
		contextMenu.add(contextCopyBrief);
		contextMenu.add(contextCopyFull);
		contextMenu.addSeparator();
		contextMenu.add(contextDelete);
		contextMenu.setFocusable(true);

	}
	
	private void createComponents() {
		// The name label serves both header styles. The group path builds its two boxes here; the
		// single-user path builds the picture label and the schedule label.
		userName = new JLabel();
		userName.setFont(userNameFont);
		
		if (isMultiUser) {
			headerGroupContainer = Box.createVerticalBox();
			headerGroupContainer.setBackground(COMPONENT_BACKGROUNG_COLOR);
			headerGroupContainer.setOpaque(true);
			headerGroupContainer.setFocusable(true);
			
			// Header box whose preferred height is capped at the maximum set in arrangeComponents,
			// and whose minimum is raised to that capped preferred height, so the layout can
			// neither stretch nor squeeze it. Example: maximum 183 with content wanting 400 gives
			// a preferred and minimum height of 183.
			headerContainer = new Box(BoxLayout.Y_AXIS) {
				private static final long serialVersionUID = 1L;

				@Override
				public Dimension getPreferredSize() {
					Dimension preferredSize = super.getPreferredSize();
					if(preferredSize.height > this.getMaximumSize().height)
						preferredSize.height = this.getMaximumSize().height;
					return preferredSize;
				}
				
				@Override
				public Dimension getMinimumSize() {
					Dimension minimumSize = super.getMinimumSize();
					if(minimumSize.height < this.getPreferredSize().height)
						minimumSize.height = this.getPreferredSize().height;
					return minimumSize;
				}
			};
			
			
		} else {
			userImageStatus = new JLabel();
			// Placeholder picture scaled to 75 by 75 pixels until updateUserState sets the user's
			// own image. The status text is drawn centred below the icon with a gap of -1 pixel.
			ImageIcon rawImage = ImageLoader.getImageIcon("noprofile.jpg");
			Image tempImage = rawImage.getImage();
	        Image newimg = tempImage.getScaledInstance(75, 75,Image.SCALE_SMOOTH);
			ImageIcon userIcon = new ImageIcon( newimg );
			userImageStatus.setIcon(userIcon);		
			userImageStatus.setVerticalTextPosition(SwingConstants.BOTTOM);
			userImageStatus.setHorizontalTextPosition(SwingConstants.CENTER);
			userImageStatus.setIconTextGap(-1);	
			userImageStatus.setText("");
			userSchedule = new JLabel();
			userSchedule.setFont(userScheduleFont);
		}
		
		initMessageArea();
		
		initBottomArea();
	}
	private void initMessageArea() {
		// The table's constructor can fire model events before rowHeightManager is assigned, which
		// is why MessageTable.tableChanged checks it for null.
		messageTableModel = new MessagesTableModel();
		
		messageTable = new MessageTable(messageTableModel);
		
		//The table checks the row height manager for null, so it is created right after the table
		rowHeightManager = new TableRowHeightManager(messageTable);
				
		messageTable.setFillsViewportHeight(true);
		// Selection is one contiguous run of rows. Copy and delete both act on getSelectedRows.
		messageTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		messageTable.setColumnSelectionAllowed(false);
		messageTable.setTableHeader(null);
		
		// One manager receives motion, ancestor and button events and keeps the pointer position
		// in its fields for cursor, link and popup handling.
		MessagesCursorManager cursorManager = new MessagesCursorManager();
		messageTable.addMouseMotionListener(cursorManager);
		messageTable.addAncestorListener(cursorManager);
		messageTable.addMouseListener(cursorManager);
		
		defaultMessageRenderer = new SwingMessageLabel.MessageLabelCellRenderer();
		// The same renderer is set on column 0 and as the Object default, so every value the table
		// shows is drawn by it.
		messageTable.getColumnModel().getColumn(0).setCellRenderer(defaultMessageRenderer);
		messageTable.setDefaultRenderer(Object.class,defaultMessageRenderer);
		
		messageTable.setShowGrid(false);
		messageTable.setIntercellSpacing(new Dimension(0,0));
		messageTable.setBackground(COMPONENT_BACKGROUNG_COLOR);
		messageTable.setFocusable(true);
		
		//CellForwardFocusAction to de-trap focus from the JTable to the next focus-able component in the focus traversal (i.e. TAB key to select next)
		new CellForwardFocusAction(messageTable,javax.swing.KeyStroke.getKeyStroke("TAB"));
		//CellBackwardFocusAction to de-trap focus from the JTable to the next focus-able component in the focus traversal (i.e. SHIFT+TAB key to select previous)
		new CellBackwardFocusAction(messageTable,javax.swing.KeyStroke.getKeyStroke("shift TAB"));
		
		messageTablePopupMenu = new EPopupMenu();
		JMenuItem copyItem = new EMenuItem("Copy Message To Clipboard");
		copyItem.addActionListener(this);
		JMenuItem menuCopyToClipboardHeader = new EMenuItem("Copy Message To Clipboard (With Date/Time)");
		menuCopyToClipboardHeader.addActionListener(this);
		JMenuItem menuDeleteMessage = new EMenuItem("Delete Selected Messages");
		menuDeleteMessage.addActionListener(this);
		messageTablePopupMenu.add(copyItem);
		messageTablePopupMenu.add(menuCopyToClipboardHeader);
		messageTablePopupMenu.addSeparator();
		messageTablePopupMenu.add(menuDeleteMessage);
		messageTablePopupMenu.setFocusable(true);
		
		// Focus swaps the scroll pane's border. The focused and unfocused borders have the same
		// 2-pixel depth, so swapping does not move the table.
		messageTable.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				messagesScrollPane.setBorder(FOCUSED_BORDER);
			}

			@Override
			public void focusLost(FocusEvent e) {
				messagesScrollPane.setBorder(UNFOCUSED_BORDER);
			}
		
		});
		
		messagesScrollPane = new JScrollPane(messageTable);
		messagesScrollPane.setColumnHeader(null);
		// The unbounded maximum lets the GridBag row with weighty 1 give all spare height to the
		// messages.
		messagesScrollPane.setMaximumSize(new Dimension(Short.MAX_VALUE,Short.MAX_VALUE));
		messagesScrollPane.setBorder(UNFOCUSED_BORDER);
		
		verticalScrollBar = messagesScrollPane.getVerticalScrollBar();
		//setting scroll sensitivity with TABLE_SCROLL_INCREMENT
		int TABLE_SCROLL_INCREMENT = 35;
		// Scrollbar clicks and the wheel move by 35 pixels. The UP and DOWN key actions below use
		// the same step.
		verticalScrollBar.setUnitIncrement(TABLE_SCROLL_INCREMENT);
		
		//ScrollActionUp to control scrolling using UP key on scrollpane (otherwise selectors)
		new ScrollActionUp(messageTable, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0),verticalScrollBar.getModel(), TABLE_SCROLL_INCREMENT);
		//ScrollActionDown to control scrolling using DOWN key on scrollpane (otherwise selectors)
		new ScrollActionDown(messageTable, javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0),verticalScrollBar.getModel(), TABLE_SCROLL_INCREMENT);
		
		// Sticky-bottom listener: it remembers the last maximum and extent and whether the view
		// was at the bottom. Example: max 1000, extent 400, value 600 is at the bottom; a new
		// message raises max to 1100, so the value is set to 700. Had the user scrolled to 300,
		// wasAtBottom would be false and the value would stay.
		verticalScrollBar.getModel().addChangeListener(new ChangeListener() {
			
			int previousMax = -1;
			int previousExtent = -1;
			boolean wasAtBottom = true;
			
			@Override
			public void stateChanged(ChangeEvent e) {
				BoundedRangeModel scrollbarModel = (BoundedRangeModel) e.getSource();

				int newMax = scrollbarModel.getMaximum();
				int newVal = scrollbarModel.getValue();
				int newExtent = scrollbarModel.getExtent();
				
				// When everything fits (max minus extent at or below zero) there is nothing to
				// scroll, so the view counts as at the bottom for the next growth.
				if (newMax - newExtent <= 0) {
					wasAtBottom = true;
					previousMax = newMax;
					return;
				}
				
				//If the max or extent has changed, keep the scrollbar fully down if it was at the bottom before the update
				if ((newMax != previousMax || newExtent != previousExtent) && wasAtBottom) {
					// newVal is overwritten with the forced position, clamped to at least 0, so
					// the at-bottom test below sees where the view now is.
					scrollbarModel.setValue(newMax - newExtent);
					newVal = newMax - newExtent;
					newVal = newVal < 0 ? 0 : newVal;
				}

				previousMax = newMax;
				previousExtent = newExtent;
				// A value at or past max minus extent marks the bottom, and the next change in
				// content size will keep the view there.
				wasAtBottom = newVal >= newMax - newExtent;
			}
			
		});
	}
	
	int sizeCompCount = 0;
	double avgCompResize = 0;
	double totalCompResize = 0;
	private void initBottomArea() {
		// Five rows set both the text area's row count and the fixed height of its scroll pane
		// computed below.
		int inputRows = 5;
		messageInputArea = new HintTextArea("Enter Message");
		messageInputArea.setRows(inputRows);
		messageInputArea.setLineWrap(true);
		messageInputArea.setWrapStyleWord(true);
		messageInputArea.setFont(inputFont);
		messageInputArea.setFocusable(true);
		
		// Any key counts as reading the conversation. With press-Enter-to-send on, Enter is
		// consumed and sends, while Shift+Enter or Ctrl+Enter inserts a newline at the caret. With
		// it off, Enter reaches the text area normally.
		messageInputArea.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyPressed(KeyEvent e) {
				conversationInfo.markRead();	//Mark read on key event
				if (e.getKeyCode() == KeyEvent.VK_ENTER  && EclipseMessageManager.getInstance().isPressEnterToSend()){
					e.consume();	//should no longer show up as input to the TextArea or impact focus traversal
					if(e.isShiftDown() || e.isControlDown()) {				
						// Example: text "ab" with the caret at 1 becomes "a" newline "b", and the
						// caret moves to 2, just after the inserted newline. A caret at the end
						// appends the newline.
						int pos = messageInputArea.getCaretPosition();
						String text = messageInputArea.getText();
						
						if(pos == text.length())
					{
						text = text + "\n";	
					} else {
							text = text.substring(0,pos) + "\n" + text.substring(pos,text.length());	
					}
						
						messageInputArea.setText(text);
						messageInputArea.setCaretPosition(pos + 1); 	//Without this, the caret will move to the end of the document so we place it one after the new line
					} else {
						handleSend();
					}
					
				} else if(e.isControlDown()) {
					// Ctrl+Z and Ctrl+Y go to the area's own UndoManager, which records edits to
					// its PlainDocument.
					if(e.getKeyCode() == KeyEvent.VK_Z) {
						e.consume();	//should no longer show up as input to the TextArea or impact focus traversal
						messageInputArea.undo();
					} if (e.getKeyCode() == KeyEvent.VK_Y) {
						e.consume();
						messageInputArea.redo();
					}
				}
			}
		});
		
		messageInputArea.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				messageInputScroll.setBorder(FOCUSED_BORDER);
			}

			@Override
			public void focusLost(FocusEvent e) {
				messageInputScroll.setBorder(UNFOCUSED_BORDER);
			}
			
		});
		
		// handleTextAreaPopup enables or disables these items just before showing the menu.
		// setVerifyInputWhenFocusTarget(false) keeps the focused component's input verifier from
		// running when an item is clicked.
		messageInputPopupMenu = new EPopupMenu();
		messageInputPopupMenu.setFocusable(true);
		
		undoMenuItem = messageInputPopupMenu.add(new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				messageInputArea.undo();
			}
		});
		undoMenuItem.setText("Undo");
		undoMenuItem.setVerifyInputWhenFocusTarget(false);
		
		redoMenuItem = messageInputPopupMenu.add(new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				messageInputArea.redo();
			}
		});
		redoMenuItem.setText("Redo");
		redoMenuItem.setVerifyInputWhenFocusTarget(false);
		
		// Cut, copy and paste reuse the actions supplied by ETransferHandler; only the menu text
		// is set here.
		cutMenuItem = messageInputPopupMenu.add(ETransferHandler.getCutAction());
		cutMenuItem.setText("Cut");
		cutMenuItem.setVerifyInputWhenFocusTarget(false);
		
		copyMenuItem = messageInputPopupMenu.add(ETransferHandler.getCopyAction());
		copyMenuItem.setText("Copy");
		copyMenuItem.setVerifyInputWhenFocusTarget(false);
		
		pasteMenuItem = messageInputPopupMenu.add(ETransferHandler.getPasteAction());
		pasteMenuItem.setText("Paste");
		pasteMenuItem.setVerifyInputWhenFocusTarget(false);
		
		deleteMenuItem = messageInputPopupMenu.add(new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Delete removes the selection by replacing it with an empty string, without
				// touching the clipboard.
				messageInputArea.replaceSelection("");
			}
		});
		deleteMenuItem.setText(DELETE);
		deleteMenuItem.setVerifyInputWhenFocusTarget(false);
		
		messageInputPopupMenu.addSeparator();
		
		selectAllMenuItem = messageInputPopupMenu.add(new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				messageInputArea.selectAll();
			}
		});
		messageInputPopupMenu.add(selectAllMenuItem);
		selectAllMenuItem.setText("Select All");
		selectAllMenuItem.setVerifyInputWhenFocusTarget(false);
		
		// A press focuses the input area first. The popup trigger is checked on both press and
		// release because platforms differ on which event carries it.
		messageInputArea.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				messageInputArea.requestFocusInWindow();
				if (e.isPopupTrigger())
				handleTextAreaPopup(e);
			}
			
			@Override
			public void mouseReleased(MouseEvent e)
			{
				if (e.isPopupTrigger())
					handleTextAreaPopup(e);
			}
		});
		
		//Keep the input scroll area from growing beyond its maximum height so the message table keeps its space
		messageInputScroll = new JScrollPane(messageInputArea) {
			@Override
			public Dimension getPreferredSize() {
				Dimension preferredDimension = super.getPreferredSize();
				if(preferredDimension.height > this.getMaximumSize().height)
					preferredDimension.height = this.getMaximumSize().height;
				return preferredDimension;
			}
		};
		messageInputScroll.setBorder(UNFOCUSED_BORDER);
		
		//Height of the input area is derived from the font's line height:
		//total height = rows of text * line height + half a line of extra space
		JLabel proxy = new javax.swing.JLabel("Enter Message");
		proxy.setFont(inputFont);
		int lineHeight = proxy.getPreferredSize().height;
		int addedSpace = lineHeight / 2;
		// Example: a 16-pixel line gives 8 pixels of extra space and 16 × 5 + 8 = 88 pixels. That
		// value is both the minimum and the maximum height, so the input box keeps a fixed height.
		int minimumHeight = (lineHeight * inputRows) + addedSpace;
		messageInputScroll.setMinimumSize(new Dimension(0, minimumHeight));
		messageInputScroll.setMaximumSize(new Dimension(Short.MAX_VALUE,minimumHeight));
		
		// Buttons scale with the font height, at 155/13 wide and 40/13 high: a 13-pixel font gives
		// 155 by 40 pixels and a 26-pixel font 310 by 80. Minimum, preferred and maximum are all
		// set, so the layout keeps that size.
		float fontHeight = EclipseFontManager.getEclipseFontHeight();
		float widthFactor = 155.0f / 13.0f;
		float heightFactor = 40.0f / 13.0f;
		int buttonWidth = (int)(fontHeight * widthFactor);
		int buttonHeight = (int)(fontHeight * heightFactor);
		Dimension buttomDimensions = new Dimension(buttonWidth, buttonHeight);
		
		// actionPerformed matches these buttons through the DELETE_CONVERSATION, SEND and CLOSE
		// command strings.
		clearButton = new EButton("delete_conversation",DELETE_CONVERSATION);
		clearButton.setMnemonic(KeyEvent.VK_D);
		clearButton.addActionListener(this);
		clearButton.setPreferredSize(buttomDimensions);
		clearButton.setMinimumSize(buttomDimensions);
		clearButton.setMaximumSize(buttomDimensions);
		clearButton.setMargin(new Insets(0, 0, 0, 0));
		
		
		sendButton = new EButton("send",SEND);
		sendButton.setMnemonic(KeyEvent.VK_S);
		sendButton.addActionListener(this);
		sendButton.setPreferredSize(buttomDimensions);
		sendButton.setMinimumSize(buttomDimensions);
		sendButton.setMaximumSize(buttomDimensions);
		sendButton.setMargin(new Insets(0, 0, 0, 0));
		
		closeButton = new EButton("close",CLOSE);
		closeButton.setMnemonic(KeyEvent.VK_C);
		closeButton.addActionListener(this);
		closeButton.setPreferredSize(buttomDimensions);
		closeButton.setMinimumSize(buttomDimensions);
		closeButton.setMaximumSize(buttomDimensions);
		closeButton.setMargin(new Insets(0, 0, 0, 0));
	}
	
/**
 * Fills the header and starts the table with a single loading placeholder. refreshFromConversation
 * then reads the real messages in the background and replaces the placeholder.
 */
private void loadData() {
		
		if (isMultiUser) {
			userInfo = null;
			// Example: three users give the header "Group Message (3 Other Users)" and three
			// GroupUser rows, each listening to its own member.
			userName.setText("Group Message (" + userCount + " Other Users)");

			userGroupList = new ArrayList<GroupUser>();

			for(UserInfo user: users) {
				userGroupList.add(new GroupUser(user));
			}
		} else {
			// users has at least one entry after the constructor, so this null test only catches a
			// null first element.
			UserInfo thisUser = users.length > 0 ? users[0] : null;
			userInfo = thisUser != null ? thisUser : UserInfo.NULLUSER;
			
			userInfo.updateImageSwing();
			
			// fromUser and messageAllowed are read once here. updateUserState refreshes
			// messageAllowed on later updates; fromUser keeps this first value.
			fromUser = userInfo.getUserId();
			messageAllowed = userInfo.isMessageOk();
			
			userName.setText(userInfo.getName());
			
			// The listener is registered before refreshLoggedInStatus, so an update that the
			// refresh causes can reach dataUpdated.
			userInfo.addListener(this);
			
			refreshLoggedInStatus();
		}
		
		MessageInfo[] loadingMessage = new MessageInfo[1];
		loadingMessage[0] = MessageInfo.getLoadingMessageInstance();
		messageTableModel.setData(loadingMessage);

		refreshFromConversation();
	}
	
	private void arrangeComponents() {
		// The group header is the name label above a scroll pane of GroupUser rows. Clicking the
		// rows' background focuses the container, and its focus switches the scroll pane's border.
		if (isMultiUser) {
			//Add listeners so we properly set focus when user clicks on the GroupMembers JPanel
			//Make the Container Scrollable for large set of users
			final JScrollPane headerGroupScrollPane = new JScrollPane(headerGroupContainer);
			headerGroupScrollPane.getVerticalScrollBar().setUnitIncrement(10);
			headerGroupScrollPane.setBorder(UNFOCUSED_BORDER);
			
			headerGroupContainer.addMouseListener(new MouseAdapter() {

				@Override
				public void mousePressed(MouseEvent e) {
					e.getComponent().requestFocusInWindow();
				}
			});
			
			headerGroupContainer.addFocusListener(new FocusAdapter() {

				@Override
				public void focusGained(FocusEvent e) {
					headerGroupScrollPane.setBorder(FOCUSED_BORDER);
				}

				@Override
				public void focusLost(FocusEvent e) {
					headerGroupScrollPane.setBorder(UNFOCUSED_BORDER);
				}
			});
			
			// singleGroupUserHeight ends as the minimum height of the last row added and is used
			// as the height of one row. With no rows it stays 0.
			int singleGroupUserHeight = 0;
			for(GroupUser groupUser: userGroupList) {
				groupUser.setOpaque(false);
				headerGroupContainer.add(groupUser);
				singleGroupUserHeight = groupUser.getMinimumSize().height;
			}
			headerGroupContainer.add(Box.createVerticalGlue());
			
			//Size it to show the group name and up to three group users
			int headerContainerHeight = userName.getPreferredSize().height + (singleGroupUserHeight * 3);
			// Example: a 21-pixel name label and 54-pixel rows give 21 + 3 × 54 = 183. That cap
			// feeds headerContainer's size overrides, so members past the third scroll.
			headerContainer.setMaximumSize(new Dimension(Short.MAX_VALUE,headerContainerHeight));
			
			//Set the proper alignment
			userName.setAlignmentX(Component.LEFT_ALIGNMENT);
			headerGroupScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
			headerContainer.add(userName);
			headerContainer.add(headerGroupScrollPane);
			
			headerContainer.setOpaque(true);
			headerContainer.setBackground(EclipseColorManager.CONVERSATION_BACKGROUND);
			
		} else {
			// Picture on the left. The name and schedule are stacked beside it with 5-pixel gaps,
			// and glue keeps them at the top.
			JComponent userNameScheduleContainer = Box.createVerticalBox();
			userNameScheduleContainer.setFocusable(false);
			userNameScheduleContainer.add(userName);
			userNameScheduleContainer.add(Box.createVerticalStrut(5));
			userNameScheduleContainer.add(userSchedule);
			userNameScheduleContainer.add(Box.createVerticalStrut(5));
			userNameScheduleContainer.add(Box.createVerticalGlue());
			
			headerContainer = Box.createHorizontalBox();
			headerContainer.setFocusable(false);
			headerContainer.add(userImageStatus);
			headerContainer.add(Box.createHorizontalStrut(10));
			headerContainer.add(userNameScheduleContainer);
		}

		//Button Area
		buttonArea = new JPanel(new java.awt.GridBagLayout());
		buttonArea.setOpaque(false);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		
		//Kick everything to the right by adding this empty container
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		buttonArea.add(Box.createHorizontalGlue(),gbc);
		gbc.weightx = 0.0;
		
		gbc.gridx++;
		int spacer = (int)EclipseFontManager.getEclipseFontHeight();
		gbc.insets = new Insets(spacer,spacer,0,0);	//spacers
		buttonArea.add(clearButton,gbc);
		
		gbc.gridx++;
		buttonArea.add(sendButton,gbc);
		
		gbc.gridx++;
		buttonArea.add(closeButton,gbc);
		
		// Embedded windows show Delete Conversation and hide Close; standalone windows do the
		// reverse. handleClose and handleClear branch on isEmbedded the same way.
		if (isEmbedded) {
			closeButton.setVisible(false);
		} else {
			clearButton.setVisible(false);
		}
		
		//hide send button if press enter to send
		if (EclipseMessageManager.getInstance().isPressEnterToSend())
		{
			sendButton.setVisible(false);
		}
		
		buttonArea.setOpaque(true);
		buttonArea.setBackground(EclipseColorManager.CONVERSATION_BACKGROUND);
		
		//Bottom Container
		bottomContainer = new Box(BoxLayout.Y_AXIS);
		bottomContainer.add(messageInputScroll);
		bottomContainer.add(buttonArea);
		bottomContainer.setOpaque(true);
		bottomContainer.setBackground(EclipseColorManager.CONVERSATION_BACKGROUND);
		
		//Done arranging components, add them to this panel
		setLayout(new GridBagLayout());
		
		int xMargin = (int) EclipseFontManager.getEclipseFontHeight();
		GridBagConstraints gc = new GridBagConstraints();

		// Single column of three rows. The header and bottom area have no vertical weight, the
		// messages take weighty 1 and so absorb all spare height, and each row is indented by the
		// font height on both sides.
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 0;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.weightx = 1;
		
		// Group headers get tighter top and bottom insets (2 and 5 pixels) than the single-user
		// header (10 and 10).
		Insets headerInsets = isMultiUser ? new Insets(2,xMargin,5,xMargin) : new Insets(10,xMargin,10,xMargin) ;
		
		gc.insets = headerInsets;
		gc.gridy = 0;
		gc.weighty = 0;
		add(headerContainer,gc);
		
		gc.gridy++;
		gc.weighty = 1.0f;
		gc.insets = new Insets(0,xMargin,10,xMargin);
		add(messagesScrollPane,gc);
		
		gc.gridy++;
		gc.weighty = 0;
		gc.insets = new Insets(0,xMargin,10,xMargin);
		add(bottomContainer,gc);
	}
	
	/**
	 * Shows a three-state status. A null isLoggedOn means not yet known and shows Checking...,
	 * true shows Online and false shows Offline, each with its own colour and font. Groups and
	 * users that cannot be messaged get a single space. A null label returns at once.
	 */
	private void updateUserStatus(UserInfo userInfo, JLabel statusLabel) {
		if(statusLabel == null) return;
		
		if (userInfo.isMessageOk() && !userInfo.isGroup()) {
			Boolean loggedOn = userInfo.isLoggedOn();
			if(loggedOn == null) {
				statusLabel.setForeground(CHECKING_STATUS_COLOR);
				statusLabel.setFont(statusCheckingFont);
				statusLabel.setText("Checking...");
			} else if (loggedOn) {
				statusLabel.setForeground(ONLINE_STATUS_COLOR);
				statusLabel.setFont(statusOnlineFont);
				statusLabel.setText("Online");
			} else {
				statusLabel.setForeground(OFFLINE_STATUS_COLOR);
				statusLabel.setFont(statusOfflineFont);
				statusLabel.setText("Offline");
			}
		} else {
			statusLabel.setText(" ");
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Switches on the action command text. Copy and delete accept both singular and plural
		// wordings because showPopup relabels those items by selection size. An empty or unknown
		// command does nothing.
		String cmd = e.getActionCommand();
		
		switch (cmd) {
			case "Copy Message To Clipboard":		// Deliberate Fall Through
			case "Copy Messages To Clipboard": {
				copySelectedMessages(false);
			} break;
			case "Copy Message To Clipboard (With Date/Time)":
			case "Copy Messages To Clipboard (With Date/Time)": {
				copySelectedMessages(true);
			} break;
			case "View Group Members": {
				// userInfo here is the single conversation partner; GroupUser handles the same
				// command for its own member.
				showGroupMembers(userInfo.getUserId());
			} break;
			case "Delete Selected Messages":	// Deliberate Fall Through
			case "Delete Selected Message": {
				deleteSelectedMessages();
			} break;
			case SEND: {
				handleSend();
			} break;
			case CLOSE: {
				handleClose();
			} break;
			case DELETE_CONVERSATION: {
				deleteConversation();
			} break;
			case DELETE_CONVERSATIONS: {
				// Deleting several conversations is handed to the parent conversations view.
				parentContainer.deleteSelectedConversations();
			} break;
			case "":
			default:
				break;
		}
	}
	
	/**
	 * Sets item states from the current input before showing the menu at the click point. Undo and
	 * redo follow the undo manager; cut, copy and delete need selected text; paste and select all
	 * are always enabled.
	 */
	protected void handleTextAreaPopup(MouseEvent e)
	{
		JTextComponent textInputSource = (JTextComponent) e.getSource();
		undoMenuItem.setEnabled(messageInputArea.canUndo());
		redoMenuItem.setEnabled(messageInputArea.canRedo());
		cutMenuItem.setEnabled(textInputSource.getSelectedText() != null);
		copyMenuItem.setEnabled(textInputSource.getSelectedText() != null);
		pasteMenuItem.setEnabled(true);
		deleteMenuItem.setEnabled(textInputSource.getSelectedText() != null);
		selectAllMenuItem.setEnabled(true);
		messageInputPopupMenu.show((Component)e.getSource(), e.getX(), e.getY());
	}
	
	/**
	 * The members window is created through runLaterWithoutUI rather than on the calling thread,
	 * against this panel's content pane.
	 */
	private void showGroupMembers(final String userId) {
		new EclipseThreadWorker() {
			@Override
			protected Void run() {

				showGroupMembers_BG(userId);
				
				return null;
			}
		}.runLaterWithoutUI();
		
	}
	private void showGroupMembers_BG(String userId) {
		GroupMemberWindow userSelection = new GroupMemberWindow(userId);
		EclipseWindowController.createWindow(getContentPane(), userSelection);
	}
	
	/**
	 * Asks for confirmation and stops on any answer but Yes. On Yes, a worker calls the
	 * MSG.DELETE.CONVERSATION subroutine with the conversation ID as argument 0, then deletes the
	 * local conversation even if the call threw SessionException, which is only logged. A
	 * standalone window then closes; an embedded one stays.
	 */
	public void deleteConversation() {
		
		EclipseThreadResultsWorker<Boolean> swingWorker = new EclipseThreadResultsWorker<Boolean>() {
			
			@Override
			protected Boolean run() {
				
				String message = "You are about to delete this conversation and it cannot be recovered.\nDo you want to continue?";
				
				int ans = EclipseOptionPane.showConfirmDialog("del_conv",getContentPane(),message,"Eclipse Conversations",EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);
				if(ans == EclipseOptionPane.YES_OPTION) {

					return true;
				}
				return false;
			}
		};
		
		EclipseThreadHelper.executeWithoutUI(swingWorker);
		
		// The worker returns true only for YES_OPTION, so No or any other answer leaves the
		// conversation alone.
		if (!swingWorker.getResult().booleanValue()) {
			return;
		}

		//Invoke the subroutine outside the UI thread
		EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
			
			@Override
			public Void run() {
				EclipseSubroutine subr = new EclipseSubroutine("MSG.DELETE.CONVERSATION",2);
				subr.setArg(0,conversationID);
				try {
					subr.call();
				} catch(SessionException se) {
					LOGGER.error("Unable to delete conversation!",se);
				}
				conversationInfo.deleteConversation();
				return null;
			}
		});

		if(!isEmbedded && getContentPane() != null) {
			getContentPane().closeWindow();
		}	
	}

	/**
	 * One row copies the bare message, or full detail with its header when includeHeaders is set.
	 * Several rows use light or full detail, pass true only for the first row, and join them with
	 * newlines: rows A, B and C build newline-A-newline-B-newline-C, and substring(1) drops the
	 * leading newline. No selection copies nothing.
	 */
	private void copySelectedMessages(boolean includeHeaders) {
		int[] selectedRows = messageTable.getSelectedRows();
		String text;
		if(selectedRows.length == 0) {
			return;
		} else if(selectedRows.length == 1) {
			SwingMessageLabel datum = (SwingMessageLabel) messageTable.getValueAt(selectedRows[0], 0);
			if (includeHeaders) {
				text = datum.asText(SwingMessageLabel.DetailLevel.FULL_DETAIL, true);
			} else {
				text = datum.asText(SwingMessageLabel.DetailLevel.NO_DETAIL, false);
			}
		} else {
			SwingMessageLabel.DetailLevel detailLevel = includeHeaders ? SwingMessageLabel.DetailLevel.FULL_DETAIL : SwingMessageLabel.DetailLevel.LIGHT_DETAIL;
			StringBuilder buff = new StringBuilder();
			for(int i = 0 ; i < selectedRows.length ; ++i) {
				int row = selectedRows[i];
				SwingMessageLabel datum = (SwingMessageLabel) messageTable.getValueAt(row, 0);
				buff.append("\n").append(datum.asText(detailLevel, i == 0));
			}
			text = buff.substring(1);
		}
		Tools.copyStringToClipboard(text);
	}
	
	/**
	 * Deletes the messages selected in the message table.<br>
	 * The delete runs with the enclosing ContentPane when one is found, otherwise on a thread chosen from the current one.
	 */
	protected void deleteSelectedMessages() {
		
		// Walks up the parents to the nearest ContentPane. Unlike getContentPane, this neither
		// reads nor fills the cached field.
		ContentPane cp = null;
		
		Container inspected = this.getParent();
		while(inspected != null) {
			if(inspected instanceof ContentPane) {
				cp = (ContentPane)inspected;
				break;
			}
			inspected = inspected.getParent();
		}
		
		//Capture the current selection for the worker
		SwingMessageLabel[] messages = getSelectedMessages().toArray(new SwingMessageLabel[0]);
		
		final EclipseThreadWorker doRun = new EclipseThreadWorker() {

			@Override
			protected Void run() {
				deleteSelectedMessagesImpl(messages);
				return null;
			}
		};
		
		// Only logs a warning when called neither on the Swing thread nor in a serialized task;
		// the delete still goes ahead.
		if(!SerialTaskAuditor.isCurrentThreadSerialized() && !EclipseThreadHelper.isThreadForSwingUI()) {
			LOGGER.warn("Invalid GUI container/state: Must be on EDT or in a serialized thread.  Fingers crossed, trying message delete anyway.",
					new javax.resource.spi.IllegalStateException("Unsupported state, behavior can be erratic."));
		}
		
		//Run with the ContentPane if one was found, otherwise pick a thread based on the current one
		if(cp != null) {
			doRun.runWithContentPane(cp);
		} else {
			LOGGER.warn("ContentPane not found.", new javax.resource.spi.IllegalStateException("Unsupported state, behavior may be erratic."));
			
			// Without a content pane, a call made on the Swing thread is moved off it with
			// runLaterWithoutUI, and any other thread starts the worker with execute.
			if(EclipseThreadHelper.isThreadForSwingUI()) {
				doRun.runLaterWithoutUI();
			} else {
				doRun.execute();
			}
		}
	}
	
	/**
	 * An empty array shows an error and stops. Otherwise the user confirms, and on Yes the IDs go
	 * to the conversation's deleteMessages and the MessageInfo objects to removeRows. removeRows
	 * also remembers them for 10 seconds so a stale update cannot bring them back.
	 */
	private void deleteSelectedMessagesImpl(SwingMessageLabel[] selectedMessages) {

		if(selectedMessages.length == 0) {
			EclipseOptionPane.showErrorMessage("del_error",getContentPane(),"Select at least one message from the current conversation.",
					"No messages selected");
			 return;
		}
		
		int op = EclipseOptionPane.showConfirmDialog("delete_all",getContentPane(),
				"Are you sure you want to delete the selected messages of this conversation?", "Delete Messages", EclipseOptionPane.YES_NO_OPTION);
		if(op == EclipseOptionPane.YES_OPTION) {
			ArrayList<String> messageIds = new ArrayList<String>();
			ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();
			for(SwingMessageLabel msg: selectedMessages) {
				messages.add(msg.getMessageInfo());
				messageIds.add(msg.getMessageID());
			}
			this.conversationInfo.deleteMessages(messageIds.toArray(new String[0]));
			messageTableModel.removeRows(messages.toArray(new MessageInfo[0]));
		}
        
	}
	
	/**
	 * Only a single-user conversation whose partner can be messaged asks its UserInfo to update.
	 * Groups, read-only partners and a null userInfo return at once.
	 */
	public void refreshLoggedInStatus() {
		if ( isMultiUser || !messageAllowed) return;
		
		if(userInfo == null) return;
		
		userInfo.updateData();
	}
	
	/**
	 * Returns a copy, so callers cannot change the window's own array.
	 */
	public UserInfo[] getUsers() { return users.clone(); }
	
	/**
	 * Collects user IDs in the order of users. dispatchMessage sends to this list, so a group
	 * conversation addresses every member.
	 */
	public EDynArray getUserList() {
		EDynArray ret = new EDynArray();
		for(UserInfo user : users) {
			ret.append(user.getUserId());
		}
		return ret;
	}
	
	public String getFromUser() { return fromUser; }
	
	/**
	 * Sets the value to the maximum; the scrollbar model holds it at maximum minus extent. The
	 * change also marks the view as at the bottom for the sticky-bottom listener.
	 */
	public void scrollToBottom() {
        new EclipseThreadWorker() {
			@Override
			public Void run() {
				verticalScrollBar.getModel().setValue(verticalScrollBar.getModel().getMaximum());
				return null;
			}
        }.runLaterWithSwingUI();
	}
	
	/**
	 * Rows come in getSelectedRows order, and each value is the table's SwingMessageLabel for that
	 * row.
	 */
	public List<SwingMessageLabel> getSelectedMessages() {
		ArrayList<SwingMessageLabel> selectedMessages = new ArrayList<SwingMessageLabel>();
		int[] selectedRowsIndexes = messageTable.getSelectedRows();
		
		for(int row : selectedRowsIndexes) {
			selectedMessages.add((SwingMessageLabel) messageTable.getValueAt(row, 0));
		}
		return selectedMessages;
	}
	
	public SwingMessageLabel[] getAllMessages() { return messageTableModel.getRows(); }
	
	/**
	 * Embedded windows delete through the parent's selection; standalone windows delete this
	 * conversation.
	 */
	protected void handleClear() {
		if(isEmbedded) {
			parentContainer.deleteSelectedConversations();
		} else {
			deleteConversation();
		}
	}
	
	/**
	 * Entry point for the Send button and the Enter key; the actual work is deferred through
	 * runLaterWithSwingUI.
	 */
	protected void handleSend() {
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				handleSendImpl();
				return null;
			}
		}.runLaterWithSwingUI();
	}
	/**
	 * canSendMessage, read and written under sendMessageLock, turns away a second send while one
	 * is in progress. The text is pruned and checked, then cleared with its undo history. The
	 * buttons are disabled before dispatchMessage and re-enabled as soon as it returns; it only
	 * submits a task, so that is not after delivery.
	 */
	private void handleSendImpl() {
		synchronized (sendMessageLock) {
			if(!canSendMessage) return;
		}
		
		String basicReply = EclipseConversationHelper.pruneMessage( messageInputArea.getText() );
		// A refused message keeps its text, except whitespace-only input, which isOkToSend clears.
		// Focus returns to the input either way.
		if(!isOkToSend(basicReply)) {
			messageInputArea.requestFocusInWindow();
			return;
		}
		
		//Quick and dirty way of 'disabling UI' 
		messageInputArea.clear();
		clearButton.setEnabled(false);
		sendButton.setEnabled(false);
		synchronized (sendMessageLock) {
			canSendMessage = false;
		}
		
		dispatchMessage(basicReply);
		clearButton.setEnabled(true);
		sendButton.setEnabled(true);
		messageInputArea.requestFocusInWindow();
		synchronized (sendMessageLock) {
			canSendMessage = true;
		}
	}
	
	/**
	 * Text over 5120 characters is refused with a warning shown from a worker and left in place
	 * for editing: 5120 passes, 5121 fails. Text of only newlines and whitespace is cleared
	 * without a prompt. Everything else may be sent.
	 */
	private boolean isOkToSend(String reply) {
		int length = reply.length();
		//We don't support exceptionally large messages
		if(length > 5120) {
			
			EclipseThreadResultsWorker<Void> threadResultsSwingWorker = new EclipseThreadResultsWorker<Void>() {
				@Override
				protected Void run() {
					
					String message = "This message is too large to send.";
					EclipseOptionPane.showWarningMessage("tooBig",getContentPane(),message,"Eclipse Conversations");
					return null;
				}
			};
			threadResultsSwingWorker.runLaterWithoutUI();
			return false;
		}

		if(reply.replace('\n', ' ').trim().isEmpty()) {
			//Our text area contains only hard returns or whitespace - clear it and don't bother the user this time.
			messageInputArea.setText("");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Lets the parent relabel the delete button; like other widget changes, the update is
	 * deferred.
	 */
	public void setDeleteText(final String text) {
		new EclipseThreadWorker() {
			
			@Override
			protected Void run() {

				clearButton.setText(text);
				return null;
			}
		}.runLaterWithSwingUI();
	}
	
	/**
	 * Sending runs as a task on MessagingThreadPool. The converted reply, not the original text,
	 * is what processSentMessage receives. A null result from MessageDispatcher shows an error,
	 * and that null is still passed on to processSentMessage.
	 */
	public void dispatchMessage(final String basicReply) {
		final EclipseThreadWorker worker = new EclipseThreadWorker() {
			@Override
			public Void run() {
				//Hard returns are sent as value marks
				String reply = basicReply.replace('\n', (char)0x00FD);

				EDynArray sendData = MessageDispatcher.sendMessage(getUserList(), "MESSAGE", reply, true, "");
				
				if(sendData == null) {
					EclipseOptionPane.showErrorMessage("error_sending",getContentPane(),"Unable to confirm delivery of message!");
				}
				
				conversationInfo.processSentMessage(sendData, reply);
												
				return null;
			}
			
		};
		MessagingThreadPool.submitTask(worker);
	}
	
	/**
	 * Only a standalone window that has a content pane closes; embedded windows ignore Close.
	 */
	protected void handleClose() {
		if(!isEmbedded && this.getContentPane() != null) {
			new EclipseThreadWorker() {
				
				@Override
				public Void run() {
					getContentPane().closeWindow();
					return null;
				}
			}.runLaterWithSwingUI();
		}
	}
	
	/**
	 * Empties the table only. The conversation data is untouched, so the next refresh fills the
	 * table again.
	 */
	public void clearMessages() {

		new EclipseThreadWorker() {

			@Override
			public Void run() {
				messageTableModel.setData(new MessageInfo[0]);
				return null;
			}
		}.runLaterWithSwingUI();
	}

	public ConversationMode getMode() {
		return mode;
	}

	public void setMode(ConversationMode mode) {
		this.mode = mode;
	}
	
	/**
	 * Measures each row with a clone of the default renderer, so the installed renderer's state
	 * stays as it was, and applies the measured height. A height of zero or less leaves that row
	 * as it is.
	 */
	private void sizeRows() {
		SwingMessageLabel.MessageLabelCellRenderer rendererDummy = defaultMessageRenderer.clone();
		for(int i = 0 ; i < messageTable.getRowCount() ; ++i) {
			Component rendererComponent = rendererDummy.getDummyTableCellRendererComponent(messageTable, messageTable.getValueAt(i, 0), false, false, i, 0);
			int rowHeight = rendererComponent.getHeight();
			if(rowHeight > 0) {
				messageTable.setRowHeight(i, rowHeight);
			}
		}
	}
	
	private void updateAllMessageLayouts() {
		// Relays out every row with the current caches: the last attribute map (or a freshly built
		// one), lastFrc and cachedWrapWidth. Without a known width it uses 25 font heights, so a
		// 16-pixel font gives 400 pixels; this fallback is not stored. Rows already laid out for
		// the same context and text return early, and sizeRows then sets heights.
		final EclipseThreadWorker doRun = new EclipseThreadWorker() {
			
			@Override
			protected Void run() {
				Map<TextAttribute, Object> map = lastAttributeMap;
				if(lastAttributeMap == null || lastAttributeMap.isEmpty()) {
					map = SwingMessageLabel.buildMessageAttributeMap();
				}
				FontRenderContext frc = lastFrc;
				int scratchWidth = cachedWrapWidth;
				if(scratchWidth <= 0) {
					//No width known yet, fall back to a width of 25 lines of height
					float lineHeight = EclipseFontManager.getEclipseFontHeight();
					scratchWidth = (int)(lineHeight * 25.0f);
				}
				int wrapWidth = scratchWidth;
				for(int i = 0 ; i < messageTable.getRowCount() ; ++i) {
					SwingMessageLabel oneMessage = (SwingMessageLabel) messageTable.getValueAt(i, 0);
					updateSingleMessageLayout(oneMessage.getAttributedText(), oneMessage.getRawText(), map, frc, wrapWidth);
				}
				sizeRows();
				return null;
			}
		};
		
		// On the event dispatch thread the worker starts with execute; anywhere else it goes
		// through runLaterWithSwingUI.
		if(SwingUtilities.isEventDispatchThread()) {
			doRun.execute();
		} else {
			doRun.runLaterWithSwingUI();
		}
	}
	
	/**
	 * Fills in missing defaults before laying out. Unlike updateAllMessageLayouts, it stores a
	 * built attribute map in lastAttributeMap and, with no known width, 25 font heights in
	 * cachedWrapWidth, so later lookups use the same context.
	 */
	private void updateSingleMessageLayout(AttributedString attributedText, String rawText) {
		if(lastAttributeMap == null || lastAttributeMap.isEmpty()) {
			lastAttributeMap = SwingMessageLabel.buildMessageAttributeMap();
		}
		if(cachedWrapWidth <= 0) {
			float lineHeight = EclipseFontManager.getEclipseFontHeight();
			float defaultLineWidth = lineHeight * 25.0f;
			cachedWrapWidth = (int) defaultLineWidth;
		}
		updateSingleMessageLayout(attributedText, rawText, lastAttributeMap, lastFrc, cachedWrapWidth);
	}
	
	/**
	 * Breaks the message into wrapped lines for the given render context and caches the layouts and size.
	 */
	private void updateSingleMessageLayout(AttributedString message, String messageText, Map<TextAttribute, Object> attributeMap, FontRenderContext frc, int wrapWidth) {
		// With no render context nothing is measured or cached, so getLayoutsFor keeps returning
		// null for this text.
		if(frc == null) return;
		
		// Each distinct pair of render context and wrap width has its own state, so a new width
		// lays every message out again from scratch.
		RenderContextState stateCache = renderContextCache.getStateFor(frc, wrapWidth);
		if(renderStateHandle == null) {
			renderStateHandle = stateCache;
		}
		
		String originalString = messageText;
		AttributedCharacterIterator iterator = message.getIterator();
		StringBuilder buff = new StringBuilder();
		// Copies the attributed text's characters into a plain string so newline positions can be
		// found with indexOf.
		for(char ch = iterator.current() ; ch != AttributedCharacterIterator.DONE ; ch = iterator.next()) {
			buff.append(ch);
		}
		String parsedString = buff.toString();
		
		//Already laid out for this context
		if(stateCache.getHeightFor(originalString) >= 0) return;
		
		ArrayList<TextLayout> layoutList = new ArrayList<TextLayout>();
		char breakChar = '\n';
		float widestLine = 0;
		float layoutHeight = 0;
		// A blank string becomes one space. This changes only the string searched for newlines,
		// not the text being measured.
		if(parsedString.isBlank()) {
			parsedString = " ";
		}
		
		AttributedCharacterIterator paragraph = message.getIterator();
		int paragraphStart = paragraph.getBeginIndex();
		int paragraphEnd = paragraph.getEndIndex();
		LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, frc);
		lineMeasurer.setPosition(paragraphStart);
		
		boolean firstLine = true;
		// Each pass takes the next line that fits in wrapWidth and ends it early at a newline.
		// Example: for "hi", newline, "there" from position 0, nextOffset gives 8 and the newline
		// is at 2, so the line covers "hi". The next pass starts at the newline and, with no later
		// newline, runs to the end.
		while(lineMeasurer.getPosition() < paragraphEnd) {
			int next = lineMeasurer.nextOffset(wrapWidth);
			int limit = next;
			//End the line early at a hard return
			int breakCharAt = parsedString.indexOf('\n', lineMeasurer.getPosition() + 1);
			if(breakCharAt != -1 && next > breakCharAt - lineMeasurer.getPosition()) {
				limit = breakCharAt - lineMeasurer.getPosition();
			}
			lineMeasurer.getPosition();
			TextLayout layout = lineMeasurer.nextLayout(wrapWidth, lineMeasurer.getPosition() + limit, false);
			// Height sums ascent, descent and leading for each line, minus the first line's
			// leading, so a one-line message counts no leading.
			layoutHeight += layout.getAscent() + layout.getDescent() + layout.getLeading();
			if(firstLine) {
				layoutHeight -= layout.getLeading();
				firstLine = false;
			}
			if(layout.getAdvance() > widestLine) {
				widestLine = layout.getAdvance();
			}
			layoutList.add(layout);
		}
		
		//More lines than hard returns means a line was wrapped, so the text fills the wrap width
		long nBreakCount = originalString.chars().filter(c -> c == '\n').count();
		// Example: one newline and three layouts means at least one line wrapped, so the width
		// becomes the full wrap width instead of the widest advance.
		if(layoutList.size() > nBreakCount + 1) {
			widestLine = wrapWidth;
		}
		
		float textHeight = layoutHeight;
		float textWidth = widestLine;
		Rectangle2D.Float size = new Rectangle2D.Float(0, 0, textWidth, textHeight);
		// Results are keyed by raw text, so messages with equal text share one entry within a
		// state.
		stateCache.configureFor(originalString, size, layoutList);
	}
	
	/**
	 * Reads from the state for lastFrc and cachedWrapWidth. On a miss it lays the text out with
	 * the current attribute map and reads again.
	 */
	List<TextLayout> getTextLayout(AttributedString attributedString, String rawText) {
		List<TextLayout> returnLayout = renderContextCache.getStateFor(lastFrc, cachedWrapWidth).getLayoutsFor(rawText);
		if(returnLayout == null) {
			updateSingleMessageLayout(attributedString, rawText, lastAttributeMap, lastFrc, cachedWrapWidth);
			return renderContextCache.getStateFor(lastFrc, cachedWrapWidth).getLayoutsFor(rawText);
		}
		return returnLayout;
	}
	
	/**
	 * A height of -1 means the text is not laid out yet. The two-argument layout then fills the
	 * defaults and computes it, and the height is read again.
	 */
	protected float getTextHeight(AttributedString attributedText, String rawText) {
		float textHeight = renderContextCache.getStateFor(lastFrc, cachedWrapWidth).getHeightFor(rawText);
		if(textHeight < 0) {
			updateSingleMessageLayout(attributedText, rawText);
			textHeight = renderContextCache.getStateFor(lastFrc, cachedWrapWidth).getHeightFor(rawText);
		}
		return textHeight;
	}
	
	/**
	 * Triggers no layout: the width stays -1 until a height or layout request has cached this
	 * text.
	 */
	protected float getTextWidth(String originalString) {
		return renderContextCache.getStateFor(lastFrc, cachedWrapWidth).getWidthFor(originalString);
	}
	
	//Messages take at most three quarters of the column width, but never less than 70
	private int getMessageWidth() {
		// Example: a 400-pixel column gives 300, while an 80-pixel column gives 60, which is
		// raised to 70.
		int currentMessageAreaWidth = messageTable.getColumnModel().getColumn(0).getWidth();
		int maxWidth = 3 * currentMessageAreaWidth / 4;
		int minWidth = 70;
		int messageMaxWidth = Math.max(maxWidth, minWidth);
		return messageMaxWidth;
	}
	
	/**
	 * Handles only INSERT events. It lays out the event's last row with the renderer's attribute
	 * map and render context at getMessageWidth, then sets that row's height from the renderer
	 * component when the height is positive.
	 */
	public void tableChanged(TableModelEvent e) {
		if(e.getType() == TableModelEvent.INSERT) {
			int row = e.getLastRow();
			DefaultTableModel changedModel = (DefaultTableModel) e.getSource();
			SwingMessageLabel insertedMessage = (SwingMessageLabel) changedModel.getValueAt(row, 0);
			Map<TextAttribute, Object> map = defaultMessageRenderer.getMessageAttributes();
			FontRenderContext frc = defaultMessageRenderer.getFontRendererContext();
			int wrapWidth = getMessageWidth();
			updateSingleMessageLayout(insertedMessage.getAttributedText(), insertedMessage.getRawText(), map, frc, wrapWidth);
			Component rendererComponent = defaultMessageRenderer.getTableCellRendererComponent(messageTable, messageTable.getValueAt(row, 0), false, false, row, 0);
			int rowHeight = rendererComponent.getHeight();
			if(rowHeight > 0) {
				messageTable.setRowHeight(row, rowHeight);
			}
		}
	}
	
	/**
	 * Layout caches shared by all rows. A cachedWrapWidth of -1 means no width is known yet; the
	 * attribute map starts empty and is built on first use.
	 */
	private RenderContextCache renderContextCache = new RenderContextCache();
	@Deprecated
	private RenderContextState renderStateHandle = null;
	private volatile Map<TextAttribute, Object> lastAttributeMap = new Hashtable<TextAttribute, Object>();
	private volatile FontRenderContext lastFrc = new FontRenderContext(null, true, true);
	private volatile int cachedWrapWidth = -1;
	
	@Override
	public boolean isDetachedWindow() {
		return false;
	}
	
	@Override
	public String getConversationID() {
		return conversationID;
	}
	
	public ConversationInfo getConversation() {
		return conversationInfo;
	}
	
	/**
	 * Reads the messages through runLaterWithoutUI. The filtered array reaches the table model
	 * through a nested worker started with runLaterWithSwingUI.
	 */
	public void refreshFromConversation() {
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				refreshFromConversation_BG();
				return null;
			}
		}.runLaterWithoutUI();
	}
	
	private void refreshFromConversation_BG() {
		// refreshLock serializes overlapping refreshes from reading through filtering. The
		// unfiltered array stays referenced by messagesHardReference after this call.
		synchronized (refreshLock) {
			messagesHardReference = conversationInfo.getMessages();
			MessageInfo[] messagesDisplayed = searchCriteria.filter(messagesHardReference);
			// A null filter result is treated as data not yet available, so the loading
			// placeholder is shown again.
			if(messagesDisplayed == null) {
				messagesDisplayed = new MessageInfo[1];
				messagesDisplayed[0] = MessageInfo.getLoadingMessageInstance();
			}
			final MessageInfo[] messagesToShow = messagesDisplayed;
			new EclipseThreadWorker() {
				@Override
				protected Void run() {
					messageTableModel.setData(messagesToShow);
					return null;
				}
			}.runLaterWithSwingUI();
		}
	}
	
	/**
	 * Inside the conversations dialog, the panel can count as focused only while that dialog shows
	 * this conversation ID. After that check, it needs a content pane that descends from the
	 * window holding keyboard focus.
	 */
	public boolean isFocused() {
		//In the conversations dialog only the conversation being shown counts as focused
		if(getContentPane() instanceof EclipseConversationsDialog) {
			String shownId = ((EclipseConversationsDialog) getContentPane()).getConversationID();
			if(shownId == null) return false;
			if(!conversationID.equals(shownId)) return false;
		}
		
		if(getContentPane() == null) return false;
		
		Window focused = EKeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
		if(focused == null) return false;
		
		return SwingUtilities.isDescendingFrom(getContentPane(), focused);
	}
	
	/**
	 * Marks the conversation read when the frame is activated and the panel passes isFocused.
	 */
	public void frameActivated() {
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				if(isFocused()) {
					conversationInfo.markRead();
				}
				return null;
			}
		}.runLaterWithSwingUI();
	}
	
	@Override
	public void setPressEnterToSend(final boolean value) {
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				sendButton.setVisible(!value);
				return null;
			}
		}.runLaterWithSwingUI();
	}
	
	@Override
	public void toFront() {
		// Brings forward the frame that holds this panel's content pane.
		getContentPane().getParentFrame().toFront();
	}
	
	@Override
	public void requestFocus() {
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				messageInputArea.requestFocusInWindow();
				return null;
			}
		}.runLaterWithSwingUI();
	}
	
	@Override
	public void dataUpdated(MessagingDataProvider updateSource) {
		if(updateSource instanceof UserInfo) {
			UserInfo updatedUser = (UserInfo) updateSource;
			if(updatedUser.getUserId().equals(this.userInfo.getUserId())) {
				new EclipseThreadWorker() {
					@Override
					protected Void run() {
						updateUserState();
						return null;
					}
				}.runLaterWithSwingUI();
			}
		} else if(updateSource instanceof ConversationInfo) {
			refreshFromConversation();
			conversationInfo.updateIfStale();
		}
	}
	
	/**
	 * Rebuilds the single-user header from userInfo. A partner who cannot be messaged loses the
	 * input box and send button; they are removed, not hidden. Phantom users get a 75-size phantom
	 * icon, others their own image. An empty schedule hides its label, and a group gets a View
	 * Group Members popup on the name.
	 */
	private void updateUserState() {
		messageAllowed = userInfo.isMessageOk();
		//Users that can't be messaged get a read-only view
		if(!messageAllowed) {
			bottomContainer.remove(messageInputScroll);
			buttonArea.remove(sendButton);
		}
		
		if(userInfo.isPhantom()) {
			userImageStatus.setIcon(EclipseIcon.MSG_PHANTOM.getImage(75.0f, EclipseColorManager.CONVERSATION_USER));
		} else {
			ImageIcon userIcon = new ImageIcon(userInfo.getImageSwing());
			userImageStatus.setIcon(userIcon);
		}
		
		String name = userInfo.getName();
		userName.setText(name);
		
		String schedule = userInfo.getSchedule();
		if(schedule.isEmpty()) {
			userSchedule.setVisible(false);
		} else {
			userSchedule.setVisible(true);
			userSchedule.setText(schedule);
		}
		
		if(userInfo.isGroup()) {
			EMenuItem viewGroupMembersItem = new EMenuItem("View Group Members");
			viewGroupMembersItem.addActionListener(this);
			JPopupMenu groupPopupMenu = new EPopupMenu();
			groupPopupMenu.add(viewGroupMembersItem);
			groupPopupMenu.setFocusable(true);
			userName.setComponentPopupMenu(groupPopupMenu);
		}
		
		updateUserStatus(userInfo, userImageStatus);
	}
	
	@Override
	public void searchCriteriaUpdated(SearchCriteria criteria) {}
	
	public void setSearchCriteria(SearchCriteria searchCriteria) {
		this.searchCriteria = searchCriteria;
		refreshFromConversation();
	}
	
	/**
	 * Time of the latest press on any window's message table. The field is static, so all windows
	 * share it.
	 */
	public static long getArmStamp() {
		return armStamp;
	}
	
	//Finds the enclosing ContentPane and caches it once found
	private ContentPane getContentPane() {
		// Once found, the pane is cached and never searched for again. While the panel has no
		// ContentPane ancestor this returns null.
		ContentPane cp = contentPane;
		if(cp == null) {
			for(Container inspecting = getParent() ; inspecting != null ; inspecting = inspecting.getParent()) {
				if(inspecting instanceof ContentPane) {
					cp = (ContentPane) inspecting;
					contentPane = cp;
					return cp;
				}
			}
		}
		return cp;
	}
	
	public boolean isMultiUser() {
		return isMultiUser;
	}
	
	public boolean isReadOnly() {
		return !messageAllowed;
	}
	
	/**
	 * Table that forwards model changes and row-height invalidation events to rowHeightManager. It
	 * also exposes the shared layout settings, so changing the wrap width or render context lays
	 * every message out again.
	 */
	public class MessageTable extends JTable {
		private static final long serialVersionUID = 1L;

		public MessageTable(MessagesTableModel model) {
			super(model);
		}

		@Override
		public void tableChanged(TableModelEvent e) {
			super.tableChanged(e);
			
			//Events from within the constructor are fired before the row height manager exists
			if(rowHeightManager != null)
				rowHeightManager.tableChanged(e);
		}
		
		@Override
		protected void processEvent(AWTEvent e) {
			// Events with the RowHeightInvalidationEvent ID go to the manager instead of JTable's
			// normal processing. Before the manager exists, they fall through to super.
			if(e.getID() == RowHeightInvalidationEvent.EVENT_ID && rowHeightManager != null) {
				rowHeightManager.processRowHeightInvalidationEvent((RowHeightInvalidationEvent) e);
			} else {
				super.processEvent(e);
			}
		}
		
		/**
		 * Returns the current message wrap width
		 * @return the wrap width
		 */
		public int getWrapWidth() {
			return cachedWrapWidth;
		}
		
		/**
		 * Sets the message wrap width and recomputes all layouts if it changed
		 * 
		 * @param wrapWidth
		 */
		public void setWrapWidth(int wrapWidth) {
			
			// The unlocked compare avoids taking the table's monitor when nothing changed.
			// cachedWrapWidth is volatile, so this read sees writes from other threads.
			boolean unchanged = cachedWrapWidth == wrapWidth;
			if(!unchanged)
				synchronized(this) {			//Check again under the lock so the layouts are only recomputed once per change
					unchanged = cachedWrapWidth == wrapWidth;
					if(!unchanged) {
						cachedWrapWidth = wrapWidth;
						//Changed -- need to recompute all layouts
						updateAllMessageLayouts();
					}
				}
		}
		
		/**
		 * Configures the message FontRenderContext parameters
		 * 
		 * @param frc
		 */
		public void setFontRenderContext(FontRenderContext frc) {
			// Compares only antialiasing, fractional metrics and transform, the same properties
			// ContextKey uses. The new context is stored even when it compares equal; layouts are
			// redone only on a difference.
			boolean unchanged = true;
			unchanged &= lastFrc.isAntiAliased() == frc.isAntiAliased(); 
			unchanged &= lastFrc.usesFractionalMetrics() == frc.usesFractionalMetrics();
			unchanged &= lastFrc.getTransform().equals(frc.getTransform());
			lastFrc = frc;
			if(!unchanged) {
				updateAllMessageLayouts();
			}
		}
		
		/**
		 * Gets the current message font rendering context
		 * @return FontRenderContext instance
		 */
		public FontRenderContext getFontRenderContext() {
			return lastFrc;
		}	
    }

	//Table model holding one SwingMessageLabel per message; labels of messages already shown are reused
	public class MessagesTableModel extends AbstractTableModel {
		
		private static final long serialVersionUID = 1L;

		/**
		 * messageLabels is replaced with a new array, never changed in place. backRefMap maps each
		 * shown MessageInfo to its label so setData can reuse labels.
		 */
		SwingMessageLabel[] messageLabels = new SwingMessageLabel[0];
		HashMap<MessageInfo, SwingMessageLabel> backRefMap = new HashMap<MessageInfo, SwingMessageLabel>();
		
		@Override
		public int getRowCount() {
			return messageLabels.length;
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public SwingMessageLabel getValueAt(int rowIndex, int ignored) {
			return messageLabels[rowIndex];	//We ignore the column parameter, this renderer does not contain column-specific information
		}
		
		/**
		 * Builds the new row array, reusing labels for messages already shown and creating labels
		 * for new ones, then decides whether the rows changed.
		 */
		public synchronized void setData(MessageInfo[] newMessages) {

			// removeRows sets deleteTimestamp 10 seconds ahead, so within that window recently
			// deleted messages are removed by MessageInfo equality.
			boolean cullDeleted = deleteTimestamp > System.currentTimeMillis();
			if(cullDeleted) {
				//Drop recently deleted messages, a stale update might still contain them
				ArrayList<MessageInfo> rows = new ArrayList<MessageInfo>(newMessages.length);
				Collections.addAll(rows, newMessages);
				rows.removeAll(deletedMessages);
				newMessages = rows.toArray(new MessageInfo[0]);
			}
			
			boolean changed = false;
			SwingMessageLabel[] oldMessageLabels = messageLabels;
			SwingMessageLabel[] newMessageLabels = new SwingMessageLabel[newMessages.length];
			HashMap<MessageInfo, SwingMessageLabel> newBackRefMap = new HashMap<MessageInfo, SwingMessageLabel>();
			// Different lengths count as a change at once. Equal lengths compare message IDs row
			// by row until the first difference, treating a null ID as empty. Example: [A,B] to
			// [A,C] changes at row 1, while [A,B] to [A,B] does not.
			changed = oldMessageLabels.length != newMessageLabels.length;

			Map<TextAttribute, Object> map = null;
			int wrapWidth = cachedWrapWidth;
			for(int i = 0 ; i < newMessages.length ; ++i) {
				MessageInfo message = newMessages[i];
				SwingMessageLabel label = backRefMap.get(message);
				
				if(label == null) {
					if(map == null) {
						map = defaultMessageRenderer.getMessageAttributes();
						wrapWidth = getMessageWidth();
					}
					label = new SwingMessageLabel(SwingSingleMessageWindow.this, message);
				}
					
				newBackRefMap.put(message, label);
				newMessageLabels[i] = label;
				
				if(!changed) {	//Once a difference is found we can stop comparing
					String oldId = oldMessageLabels[i].getMessageID();
					String newId = newMessageLabels[i].getMessageID();
					newId = newId == null ? "" : newId;
					oldId = oldId == null ? "" : oldId;
					changed |= !oldId.equals(newId);
				}
			}
			
			backRefMap = newBackRefMap;
			messageLabels = newMessageLabels;
			
			// A change relays out, fires a full data change and resizes rows, all deferred. No
			// change only schedules a repaint within 150 ms.
			if(changed) {
				new EclipseThreadWorker() {
					
					@Override
					protected Void run() {
						updateAllMessageLayouts();
						fireTableDataChanged();
						sizeRows();
						return null;
					}
				}.runLaterWithSwingUI();
				
			} else {
				//Nothing changed, a repaint is enough
				repaint(150);
			}
		}

		/**
		 * Drops labels whose MessageInfo is in selectedMsgs and records the lowest and highest
		 * dropped index. Example: removing rows 2 and 5 of 8 fires rows-deleted for 2 through 5,
		 * after which the row height manager invalidates every line. If nothing matched, no state
		 * changes and no event fires.
		 */
		public synchronized void removeRows(MessageInfo[] selectedMsgs) {
			
			//Clip out all messages identified in the selectedMsgs list
			SwingMessageLabel[] messageLabels = this.messageLabels;
			HashSet<MessageInfo> thingsToDelete = new HashSet<MessageInfo>();
			Collections.addAll(thingsToDelete,selectedMsgs);
			ArrayList<SwingMessageLabel> newMessages = new ArrayList<SwingMessageLabel>(messageLabels.length);
			HashMap<MessageInfo, SwingMessageLabel> newBackRefMap = new HashMap<MessageInfo, SwingMessageLabel>();
			
			int firstRow = Integer.MAX_VALUE, lastRow = -1;
			for(int idx = 0 ; idx < messageLabels.length ; ++idx) {
				SwingMessageLabel label = messageLabels[idx];
				if(!thingsToDelete.contains(label.getMessageInfo())) {
					newMessages.add(label);
					newBackRefMap.put(label.getMessageInfo(), label);
				} else {
					firstRow = firstRow < idx ? firstRow : idx;
					lastRow = lastRow > idx ? lastRow : idx;
				}
			}
			
			//If the message array is shorter than before, apply the delete - set the timestamp
			if(newMessages.size() != messageLabels.length) {
				
				//An update arriving shortly after the delete may still contain the deleted messages.
				//Remember them for a short while so setData can drop them.
				synchronized(MessagesTableModel.class) {
					HashSet<MessageInfo> scratch = new HashSet<MessageInfo>(selectedMsgs.length);
					Collections.addAll(scratch, selectedMsgs);
					deletedMessages = scratch;
					deleteTimestamp = System.currentTimeMillis() + 10000;
				}
				
				this.messageLabels = newMessages.toArray(new SwingMessageLabel[0]);
				backRefMap = newBackRefMap;
				
				final int firstUpdated = firstRow, lastUpdated = lastRow;
				new EclipseThreadWorker() {
					
					@Override
					protected Void run() {
						fireTableRowsDeleted(firstUpdated, lastUpdated);
						rowHeightManager.invalidateAllLines();
						return null;
					}
				}.runLaterWithSwingUI();
				
			}
		}

		/**
		 * Returns a copy, so callers cannot change the model's rows.
		 */
		public SwingMessageLabel[] getRows() {
			return messageLabels.clone();
		}
		
	}
	
	/**
	 * When invoked, this action forwards the focus to the next focusable component if 
	 * the selected table cell is the last cell in the table.
	 */
	class CellForwardFocusAction extends WrappedAction implements ActionListener {
		private JTable table;

		public CellForwardFocusAction(JTable table, KeyStroke keyStroke) {
			super(table, keyStroke);
			this.table = table;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Both sides are one-based. With 10 rows and one column, selected row 9 and column 0
			// give 10 and 1, the last cell, so Tab leaves the table; anywhere else the table's
			// original Tab action runs.
			int lastRow = table.getRowCount();
			int lastColumn = table.getColumnCount();
			int originalRow = table.getSelectedRow() + 1;
			int originalColumn = table.getSelectedColumn() + 1;
			boolean isLastCell = originalRow == lastRow && originalColumn == lastColumn;
			
			if (isLastCell)
				EKeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
			else
				invokeOriginalAction(e);

		}

	}
	
	/**
	 * When invoked, this action forwards the focus to the previous focusable component if 
	 * the selected table cell is the first cell in the table.
	 */
	class CellBackwardFocusAction extends WrappedAction implements ActionListener {
		private JTable table;

		public CellBackwardFocusAction(JTable table, KeyStroke keyStroke) {
			super(table, keyStroke);
			this.table = table;
		}

		@Override
		public void actionPerformed(ActionEvent e) {			
			// Row 0, column 0 is the first cell, where Shift+Tab moves focus backward. Elsewhere,
			// including with no selection (-1), the table's original action runs.
			boolean isFirstCell = table.getSelectedRow() == 0 && table.getSelectedColumn() == 0;			
			
			if (isFirstCell)
				EKeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
			else
				invokeOriginalAction(e);
		}
	}

	/**
	 * Tracks the pointer over the message table: shows a hand cursor over links,
	 * arms and fires links and shows the context menu.
	 */
	public class MessagesCursorManager implements MouseMotionListener, AncestorListener, MouseListener {
		
		/**
		 * isLink is the cursor state last applied, so the cursor is set only when it changes. The
		 * two points hold the pointer position in table and screen coordinates.
		 */
		boolean isLink = false;
		Point componentPoint = new Point();
		Point screenPoint = new Point();
		
		@Override
		public void mouseDragged(MouseEvent e) {
			Point componentPoint = e.getPoint();
			Point screenPoint = (Point) componentPoint.clone();
			SwingUtilities.convertPointToScreen(screenPoint, messageTable);
			this.componentPoint = componentPoint;
			this.screenPoint = screenPoint;
			updateCursor();
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			Point componentPoint = e.getPoint();
			Point screenPoint = (Point) componentPoint.clone();
			SwingUtilities.convertPointToScreen(screenPoint, messageTable);
			this.componentPoint = componentPoint;
			this.screenPoint = screenPoint;
			updateCursor();
		}
		
		/**
		 * When the table moves in its hierarchy, the last screen position is converted back to
		 * table coordinates, so the cursor matches what is now under the pointer.
		 */
		public void componentHierarchyUpdated() {
			Point componentPoint = (Point) this.screenPoint.clone();
			SwingUtilities.convertPointFromScreen(componentPoint, messageTable);
			this.componentPoint = componentPoint;
			updateCursor();
		}
		
		private void updateCursor() {
			boolean isLink = isHoverLink();
			if(isLink != this.isLink) {
				if(isLink) {
					messageTable.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				} else {
					messageTable.setCursor(Cursor.getDefaultCursor());
				}
				
				this.isLink = isLink;
			}
		}
		
		/**
		 * True only when the pointer is over a row whose label has links, and one of that label's
		 * link rectangles, taken relative to the cell origin, contains the point.
		 */
		private boolean isHoverLink() {

			//First step is to determine if we are in a cell at all and if that cell is a part of the message area
			int rowNum = messageTable.rowAtPoint(componentPoint);
			if(rowNum < 0 || rowNum >= messageTable.getRowCount()) {
				return false;
			}
			
			//...if so what's the label it's rendering
			SwingMessageLabel datum = (SwingMessageLabel) messageTable.getValueAt(rowNum, 0);
			if(datum == null) {
				return false;
			}
			
			//...and are there any links?
			List<String> links = datum.getLinkList();
			boolean isEmptySet = links == null || links.isEmpty();
			if(isEmptySet) {
				return false;
			}
			
			//The spanning cell rect is calculated from the top left of the table.  We want to work from the cell origin.
			Rectangle cellRect = messageTable.getCellRect(rowNum, 0, false);
			Point cellPoint = new Point(componentPoint.x - cellRect.x, componentPoint.y - cellRect.y);
			
			Hashtable<String,Rectangle2D> hotSpots = datum.getLinkPositions();
			for(Rectangle2D spot : hotSpots.values()) {
				if(spot.contains(cellPoint)) {
					return true;
				}
			}
			
			return false;
		}
		
		@Override
		public void ancestorAdded(AncestorEvent event) { componentHierarchyUpdated(); }

		@Override
		public void ancestorRemoved(AncestorEvent event) { componentHierarchyUpdated(); }

		@Override
		public void ancestorMoved(AncestorEvent event) { componentHierarchyUpdated(); }

		@Override
		public void mouseClicked(MouseEvent e) {
			
			// The popup trigger is checked on click, press and release. Press and release first
			// run armLink and fireLink, which consume the event over a link, so no menu opens on a
			// link.
			if(!e.isConsumed() && e.isPopupTrigger()) {
				showPopup(e);
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {

			armLink(e);
			
			if(!e.isConsumed() && e.isPopupTrigger()) {
				showPopup(e);
			}
		}
		
		/**
		 * Finds the row from componentPoint, which armLink or fireLink has just set from this
		 * event, and shows nothing outside the rows. Item texts switch between singular and plural
		 * with the selection size; with nothing selected, all three are disabled.
		 */
		private void showPopup(MouseEvent e) {
			Point point = e.getPoint();
			int rowNum = messageTable.rowAtPoint(componentPoint);
			if(rowNum < 0 || rowNum >= messageTable.getRowCount()) {
				return;
			}
			int[] selectedRows = messageTable.getSelectedRows();
	
			if (selectedRows.length == 0) {
				contextCopyBrief.setEnabled(false);
				contextCopyBrief.setText("Copy Messages To Clipboard");
				contextCopyFull.setEnabled(false);
				contextCopyFull.setText("Copy Messages To Clipboard (With Date/Time)");
				contextDelete.setEnabled(false);
				contextDelete.setText("Delete Selected Messages");
			} else if (selectedRows.length == 1) {
				contextCopyBrief.setEnabled(true);
				contextCopyBrief.setText("Copy Message To Clipboard");
				contextCopyFull.setEnabled(true);
				contextCopyFull.setText("Copy Message To Clipboard (With Date/Time)");
				contextDelete.setEnabled(true);
				contextDelete.setText("Delete Selected Message");
			} else {
				contextCopyBrief.setEnabled(true);
				contextCopyBrief.setText("Copy Messages To Clipboard");
				contextCopyFull.setEnabled(true);
				contextCopyFull.setText("Copy Messages To Clipboard (With Date/Time)");
				contextDelete.setEnabled(true);
				contextDelete.setText("Delete Selected Messages");
			}
			contextMenu.show(messageTable, point.x, point.y);

		}
		
		/**
		 * Records the press time in the static armStamp, then arms the first link rectangle
		 * containing the point, repaints that row and consumes the event. Otherwise the label's
		 * link is disarmed.
		 */
		private void armLink(MouseEvent e) {
			long now = System.currentTimeMillis();
			armStamp = now;
			
			componentPoint = e.getPoint();
			
			//First step is to determine if we are in a cell at all and if that cell is a part of the message area
			int rowNum = messageTable.rowAtPoint(componentPoint);
			if(rowNum < 0 || rowNum >= messageTable.getRowCount()) {
				return;
			}
			
			//...if so what's the label it's rendering
			SwingMessageLabel datum = (SwingMessageLabel) messageTable.getValueAt(rowNum, 0);
			
			//The spanning cell rect is calculated from the top left of the table.  We want to work from the cell origin.
			Rectangle cellRect = messageTable.getCellRect(rowNum, 0, false);
			Point cellPoint = new Point(componentPoint.x - cellRect.x, componentPoint.y - cellRect.y);
			
			//...and arm it if it is indeed over a link
			Hashtable<String,Rectangle2D> hotSpots = datum.getLinkPositions();
			for(String link : hotSpots.keySet()) {
				Rectangle2D spot = hotSpots.get(link);
				if(spot != null && spot.contains(cellPoint)) {
					datum.armLink(link, armStamp);
					messageTableModel.fireTableRowsUpdated(rowNum, rowNum);
					e.consume();
					return;
				}
			}
			
			datum.disarmLink();
			return;
			
		}
		
		@Override
		public void mouseReleased(MouseEvent e) {

			fireLink(e);
			
			if(!e.isConsumed() && e.isPopupTrigger()) {
				showPopup(e);
			}
		}

		/**
		 * Fires the link under the release point with the stamp from the last press, repaints the
		 * row and consumes the event. Off any link it disarms and repaints the row; outside the
		 * rows it does nothing.
		 */
		private void fireLink(MouseEvent e) {

			//First step is to determine if we are in a cell at all and if that cell is a part of the message area
			componentPoint = e.getPoint();
			int rowNum = messageTable.rowAtPoint(componentPoint);
			if(rowNum < 0 || rowNum >= messageTable.getRowCount()) {
				return;
			}
			
			//...if so what's the label it's rendering
			SwingMessageLabel datum = (SwingMessageLabel) messageTable.getValueAt(rowNum, 0);
			
			//The spanning cell rect is calculated from the top left of the table.  We want to work from the cell origin.
			Rectangle cellRect = messageTable.getCellRect(rowNum, 0, false);
			Point cellPoint = new Point(componentPoint.x - cellRect.x, componentPoint.y - cellRect.y);
			
			//...and fire it if it is indeed over a link
			Hashtable<String,Rectangle2D> hotSpots = datum.getLinkPositions();
			for(String link : hotSpots.keySet()) {
				Rectangle2D spot = hotSpots.get(link);
				if(spot != null && spot.contains(cellPoint)) {
					datum.fireLink(link, armStamp);
					messageTableModel.fireTableRowsUpdated(rowNum, rowNum);
					e.consume();
					return;
				}
			}
			
			datum.disarmLink();
			messageTableModel.fireTableRowsUpdated(rowNum, rowNum);
			return;
		}

		@Override
		public void mouseEntered(MouseEvent ignored) {}
		@Override
		public void mouseExited(MouseEvent ignored) {}

	}
	
	/**
	 * Text area with its own PlainDocument and UndoManager. It paints a grey hint while empty and
	 * unfocused, and uses Tab and Shift+Tab for focus traversal.
	 */
	private class HintTextArea extends JTextArea implements FocusListener {
		
		private static final long serialVersionUID = 1L;
		protected String help_id;
		private final String hintText;
		private Document inputDocument = new PlainDocument();
		private UndoManager inputUndoManager = new UndoManager();
		
		public HintTextArea(String hint) {
			this(hint,"");
		}
		public HintTextArea(String hint, String help_id) { 
			super();
			setHelpID(help_id);

			// Plain Tab and Shift+Tab replace the traversal key sets, so Tab moves focus instead
			// of typing a tab character.
			HashSet<AWTKeyStroke> backKeys = new HashSet<AWTKeyStroke>(1);
			backKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB,KeyEvent.SHIFT_DOWN_MASK,false));
			setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backKeys);

			HashSet<AWTKeyStroke> forwardKeys = new HashSet<AWTKeyStroke>(1);
			forwardKeys.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB,0,false));
			setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
			
			setFocusTraversalKeysEnabled(true);
			
			hintText = hint;
			// The undo listener is attached to the document just installed, so it records only
			// edits to that document, and clear can discard them.
			setDocument(inputDocument);
			inputDocument.addUndoableEditListener(inputUndoManager);
			addFocusListener(this);		}
		
		//Without focus and content the hint text is drawn instead of the regular text
		@Override
		protected void paintComponent(Graphics g) {
			
			// Painting uses a copy of the Graphics, disposed in finally, so the rendering hints
			// set here stay out of other painting.
			final Graphics2D g2d = g == null? null : (Graphics2D)g.create();
			try {				
				// With focus or text the normal painting runs with text antialiasing. Otherwise
				// ui.update paints the background and the hint is drawn at the left inset, one
				// height metric below the top inset.
				if (hasFocus() || inputDocument.getLength() > 0) {
					g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
					super.paintComponent(g2d);
				} else {
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
					if(ui != null) ui.update(g2d, this);
					
					g2d.setColor(EclipseColorManager.LIGHT_GREY.darker());
					
					g2d.setFont(getFont());
					
					float ascent = EclipseFontManager.EclipseFontMetric.HEIGHT.getMetric();
					
					g2d.drawString(hintText, getInsets().left, getInsets().top + ascent);
				}
			} finally {
				g2d.dispose();
			}
		}

		@Override
		public void focusGained(FocusEvent e) {
			if(conversationInfo != null) {
				// Focusing the input counts as reading the conversation.
				conversationInfo.markRead();
			}
			
			repaint(50);	//Repaint so the hint text is shown or hidden
		}

		@Override
		public void focusLost(FocusEvent e) {
			repaint(50);	//Repaint so the hint text is shown or hidden
		}

		/**
		 * Clearing also discards the undo history, so Ctrl+Z after a send cannot bring back the
		 * sent text.
		 */
		public void clear() {
			setText("");
			inputUndoManager.discardAllEdits();
		}

		public void undo() {
			if (inputUndoManager.canUndo()) {
				inputUndoManager.undo();
			}
		}

		public void redo() {
			if (inputUndoManager.canRedo()) {
				inputUndoManager.redo();
			}
		}

		public boolean canUndo() {
			return inputUndoManager.canUndo();
		}

		public boolean canRedo() {
			return inputUndoManager.canRedo();
		}

		/**
		 * The help ID doubles as the component name.
		 */
		public final void setHelpID(String help_id) {
			this.help_id = help_id;
			this.setName(help_id);
		}

		public String getHelpID() {
			return help_id;
		}
		
	}
 
	/**
	 * Value identity for a render setting: antialiasing, fractional metrics, transform and wrap
	 * width. equals accepts any RenderContext subclass, so a mutable ContextKey can find an equal
	 * RenderContextState in a hash map.
	 */
	public static abstract class RenderContext {
		/**
		 * Indicates whether the message should appear antialiased.
		 * 
		 * @see FontRenderContext#isAntiAliased()
		 */
		public abstract boolean isAntiAliased();
		
		/**
		 * Indicates whether the message should apply fractional metrics.
		 * 
		 * @see FontRenderContext#usesFractionalMetrics()
		 */
		public abstract boolean isFractionalMetrics();
		
		/**
		 * Indicates the font render context in the current scale.
		 * 
		 * @see FontRenderContext#getTransform()
		 */
		public abstract AffineTransform getTransform();
		
		/**
		 * Indicates how wide the layout can be without wrapping.
		 * 
		 * @see LineBreakMeasurer#nextOffset(float)
		 */
		public abstract int getWidth();

		@Override
		public int hashCode() {
			return Objects.hash(isAntiAliased(), isFractionalMetrics(), getTransform(), getWidth());
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof RenderContext))
				return false;
			RenderContext other = (RenderContext) obj;
			return isAntiAliased() == other.isAntiAliased() && isFractionalMetrics() == other.isFractionalMetrics()
					&& Objects.equals(getTransform(), other.getTransform()) && getWidth() == other.getWidth();
		}

	}
	
	/**
	 * Mutable key with public fields. RenderContextCache reuses a single instance for every
	 * lookup.
	 */
	public static class ContextKey extends RenderContext {
		
		public boolean isAntiAliased = false;
		public boolean isFractionalMetrics = false;
		public int width = 0;
		public AffineTransform transform = null;

		public ContextKey() {}
		
		public ContextKey(boolean isAntiAliased, boolean isFractionalMetrics, AffineTransform transform, int width) {
			this.isAntiAliased = isAntiAliased;
			this.isFractionalMetrics = isFractionalMetrics;
			this.transform = transform;
			this.width = width;
		}
		
		public ContextKey(FontRenderContext frc, int width) {
			this(frc.isAntiAliased(),frc.usesFractionalMetrics(),frc.getTransform(),width);
		}
		
		@Override
		public boolean isAntiAliased() {
			return this.isAntiAliased;
		}

		@Override
		public boolean isFractionalMetrics() {
			return this.isFractionalMetrics;
		}

		@Override
		public AffineTransform getTransform() {
			return transform;
		}

		@Override
		public int getWidth() {
			return width;
		}
		
	}
	
	/**
	 * Keeps one RenderContextState per distinct render setting. The WeakHashMap holds its keys
	 * weakly, and its values are weak references to those same keys, so an entry lasts only while
	 * something else still refers to that state.
	 */
	public static class RenderContextCache {
		
		private WeakHashMap<RenderContextState,WeakReference<RenderContextState>> cannonContexts = new WeakHashMap<RenderContextState,WeakReference<RenderContextState>>(1);
		private ContextKey lookupKey = new ContextKey();
		
		/**
		 * Synchronized because lookupKey is shared and overwritten by each call. A miss, or an
		 * entry whose state was collected, creates and stores a new state, with the state serving
		 * as its own key.
		 */
		public synchronized RenderContextState getStateFor(FontRenderContext frc, int width) {
			
			lookupKey.isAntiAliased = frc.isAntiAliased();
			lookupKey.isFractionalMetrics = frc.usesFractionalMetrics();
			lookupKey.transform = frc.getTransform();
			lookupKey.width = width;
			
			WeakReference<RenderContextState> contextRef = cannonContexts.get(lookupKey);
			if(contextRef != null) {
				RenderContextState context = contextRef.get();
				if(context != null) {
					return context;
				}
			}
			RenderContextState context = new RenderContextState(frc.isAntiAliased(),frc.usesFractionalMetrics(),frc.getTransform(),width);
			contextRef = new WeakReference<RenderContextState>(context);
			cannonContexts.put(context, contextRef);
			
			return context;
		}
		
	}

	/**
	 * Fixed context fields plus two maps keyed by raw message text, one for sizes and one for line
	 * layouts; configureFor fills both together.
	 */
	public static class RenderContextState extends RenderContext {

		private final boolean isAntiAliased;
		private final boolean isFractionalMetrics;
		private final AffineTransform transform;
		private final int width;
		private final HashMap<String,Rectangle2D.Float> sizeMap = new HashMap<String,Rectangle2D.Float>();
		private final HashMap<String,ArrayList<TextLayout>> layoutsMap = new HashMap<String,ArrayList<TextLayout>>(); 
		
		private RenderContextState(boolean isantiAliased, boolean isFractionalMetrics, AffineTransform transform, int width) {
			isAntiAliased = isantiAliased;
			this.isFractionalMetrics = isFractionalMetrics;
			this.transform = transform;
			this.width = width;
		}

		@Override
		public boolean isAntiAliased() {
			return isAntiAliased;
		}

		@Override
		public boolean isFractionalMetrics() {
			return isFractionalMetrics;
		}

		@Override
		public int getWidth() {
			return width;
		}

		@Override
		public AffineTransform getTransform() {
			return transform;
		}
		
		/**
		 * -1 marks text not laid out in this context. Callers test for a negative height to decide
		 * whether to lay the text out.
		 */
		public float getHeightFor(String rawText) {
			Rectangle2D.Float size = sizeMap.get(rawText);
			if(size == null) return -1;
			return size.height;
		}
		
		public float getWidthFor(String rawText) {
			Rectangle2D.Float size = sizeMap.get(rawText);
			if(size == null) return -1;
			return size.width;
		}
		
		/**
		 * @deprecated Not implemented
		 */
		@Deprecated
		public Rectangle2D.Float getSizeFor(String rawText) {
			throw new UnsupportedOperationException("Not implemented");
		}

		public ArrayList<TextLayout> getLayoutsFor(String rawText) {
			return layoutsMap.get(rawText);
		}
		
		public void configureFor(String rawText, Rectangle2D.Float size, ArrayList<TextLayout> layouts) {
			sizeMap.put(rawText, size);
			layoutsMap.put(rawText, layouts);
		}
		
	}
	
	//ScrollAction - To support Scrolling using UP/DOWN keys with the scroll pane (otherwise it selects the rows)
	abstract class ScrollAction extends WrappedAction implements ActionListener {
		
		/**
		 * Model of the message scrollbar that the key actions move, and the step they move it by.
		 */
		protected BoundedRangeModel scrollBarModel;
		protected int scrollableIncrement;
		
		public ScrollAction(JTable table, KeyStroke keyStroke,BoundedRangeModel model,int scrollableIncrement) {
			super(table, keyStroke);
			scrollBarModel = model;
			this.scrollableIncrement = scrollableIncrement;
		}	
	}
	
	//Scrolls the messageTable portion up, decreasing the BoundedRangeModel value by scrollableIncrement
	class ScrollActionUp extends ScrollAction {	

		public ScrollActionUp(JTable table, KeyStroke keyStroke,BoundedRangeModel model,int scrollableIncrement) {
			super(table, keyStroke, model, scrollableIncrement);
		}
	
		@Override
		public void actionPerformed(ActionEvent e) {
			// Example: value 100 with a step of 35 becomes 65. At either end the model keeps the
			// value within its range.
			int value = scrollBarModel.getValue();
			value -= scrollableIncrement;
			scrollBarModel.setValue(value);
		}
	
	}
	
	//Scrolls the messageTable portion down, increasing the BoundedRangeModel value by scrollableIncrement
	class ScrollActionDown extends ScrollAction {	
		
		public ScrollActionDown(JTable table, KeyStroke keyStroke,BoundedRangeModel model,int scrollableIncrement) {
			super(table, keyStroke, model, scrollableIncrement);
		}
	
		@Override
		public void actionPerformed(ActionEvent e) {
			int value = scrollBarModel.getValue();
			value += scrollableIncrement;
			scrollBarModel.setValue(value);
		}
	
	}
	
	/**
	 * WrappedAction - replaces the Action bound to a key stroke on a component with this one,
	 * keeping the original so it can still be invoked and delegated to.
	 */
	abstract class WrappedAction implements Action {
		private Action originalAction; //Previous action instance bound to the component's input/action maps
		private JComponent component; //JComponent to which this WrappedAction has to be set
		private Object actionKey; //Action map key the original action was bound to, and this action is now bound to
		
		//Finds the key associated with the given key stroke and then installs this as the action
		public WrappedAction(JComponent component, KeyStroke keyStroke){
			 this.component = component;
			 Object actionKey = getKeyForActionMap(component, keyStroke);
			 
			 if (actionKey == null){
				 String message = "no input mapping for KeyStroke: " + keyStroke;
				 throw new IllegalArgumentException(message);
			}
			
			setActionForKey(actionKey);	
		 }
	
		 //Gets the key, if any, assigned to the given keystroke associated with component
		 private Object getKeyForActionMap(JComponent component, KeyStroke keyStroke){
	
			// Indexes 0, 1 and 2 are JComponent's WHEN_FOCUSED, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
			// and WHEN_IN_FOCUSED_WINDOW maps, searched in that order; the first binding found
			// wins.
			for (int i = 0; i < 3; i++){
				InputMap inputMap = component.getInputMap(i);
	
				if (inputMap != null){
					Object key = inputMap.get(keyStroke);
	
					if (key != null)
						return key;
				}
			}
	
			return null;
		}
	
		//Saves away the original action bound to the given input/action maps key
		//and installs this action
		private void setActionForKey(Object actionKey)	{
			this.actionKey = actionKey;
			// A key stroke with no binding, or a binding with no action in the action map, throws
			// IllegalArgumentException, so construction fails instead of installing an action with
			// nothing to delegate to.
			originalAction = component.getActionMap().get(actionKey);
	
			if (originalAction == null){
				String message = "no Action for action key: " + actionKey;
				throw new IllegalArgumentException(message);
			}
	
			install();
		}
		
		//Invokes the original action to passover the functionality to the original action
		public void invokeOriginalAction(ActionEvent e){
			originalAction.actionPerformed(e);
		}
	
		//Binds this action to the original action's key
		private void install(){
			 component.getActionMap().put(actionKey, this);
		}
	
		//The following delegates to the original action
		@Override
		public Object getValue(String key) {
			// Values, listeners and the enabled state all go to the original action, so the key
			// stays enabled exactly when the original is.
			return originalAction.getValue(key);
		}
	
		@Override
		public boolean isEnabled() {
			return originalAction.isEnabled();
		}
	
		@Override
		public void putValue(String key, Object newValue) {
			originalAction.putValue(key, newValue);
		}
	
		@Override
		public void addPropertyChangeListener(PropertyChangeListener listener) {
			originalAction.addPropertyChangeListener(listener);
		}
	
		@Override
		public void removePropertyChangeListener(PropertyChangeListener listener) {
			originalAction.removePropertyChangeListener(listener);
			
		}
	
		@Override
		public void setEnabled(boolean newValue) {
			originalAction.setEnabled(newValue);
		}
	}
	
	/**
	 * One member row in the group header: a 50 by 50 picture beside name, schedule and status
	 * labels, kept current by listening to that member's UserInfo. The constructor calls
	 * dataUpdated itself to fill the row the first time.
	 */
	private class GroupUser extends JComponent implements MessagingDataListener, ActionListener {
		private static final long serialVersionUID = 1L;

		private volatile String oneUserID;
		private UserInfo oneUserInfo;
		private javax.swing.JLabel oneUserImage = new javax.swing.JLabel();
		private javax.swing.JLabel oneUserName = new javax.swing.JLabel();
		private javax.swing.JLabel oneUserSchedule = new javax.swing.JLabel();
		private javax.swing.JLabel oneUserStatus = new javax.swing.JLabel();
		
		private JComponent infoContainer;
		
		private final Dimension imageSize;
		
		public GroupUser(UserInfo user) {

			Font eclipseLabelFont = UIManager.getFont("Label.font");
			Font userNameFont = eclipseLabelFont.deriveFont(Font.BOLD);
			
			oneUserName.setFont(userNameFont);
			oneUserName.setForeground(Color.BLACK);
			
			oneUserSchedule.setFont(eclipseLabelFont);
			oneUserSchedule.setForeground(Color.BLACK);

			oneUserStatus.setFont(eclipseLabelFont);
			oneUserStatus.setForeground(Color.BLACK);

			this.oneUserInfo = user;

			oneUserID = oneUserInfo.getUserId();
			imageSize = new Dimension(50,50);
			oneUserImage.setMinimumSize(imageSize);
			oneUserImage.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 5));
			
			infoContainer = Box.createVerticalBox();
			infoContainer.add(oneUserName);
			infoContainer.add(oneUserSchedule);
			infoContainer.add(oneUserStatus);
			infoContainer.add(Box.createVerticalGlue());
			
			this.setOpaque(false);
			this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
			this.setAlignmentX(Component.LEFT_ALIGNMENT);
			
			this.add(oneUserImage);
			this.add(infoContainer);
			
			oneUserInfo.addListener(this);
			dataUpdated(oneUserInfo);
		}
		
		public String getUserID() {
			return oneUserID;
		}
		
		@Override
		public void dataUpdated(MessagingDataProvider data) {

			new EclipseThreadWorker() {

				@Override
				protected Void run() {
					// Identity check: only updates from this row's own UserInfo object redraw it.
					if (data == oneUserInfo) { //Ensure correct user update
						ImageIcon rawImage = new ImageIcon(oneUserInfo.getImageSwing());
						Image tempImage = rawImage.getImage();
					    Image resizedImage = tempImage.getScaledInstance(imageSize.width,imageSize.height,Image.SCALE_SMOOTH);
					    ImageIcon userIcon = new ImageIcon( resizedImage );
						oneUserImage.setIcon(userIcon);
						
						// An empty name or schedule becomes a single space.
						oneUserName.setText(oneUserInfo.getName().isEmpty() ? " " : oneUserInfo.getName());
						oneUserSchedule.setText(oneUserInfo.getSchedule().isEmpty() ? " " : oneUserInfo.getSchedule());
						SwingSingleMessageWindow.this.updateUserStatus(oneUserInfo, oneUserStatus);
						
						// A member that is itself a group gets a View Group Members popup on its
						// info labels. Pressing there focuses the header container, so its border
						// shows focus.
						if (oneUserInfo.isGroup()) {
							JMenuItem viewGroupMembersItem = new EMenuItem("View Group Members");
							viewGroupMembersItem.addActionListener(GroupUser.this);
							JPopupMenu groupPopupMenu = new EPopupMenu();
							groupPopupMenu.add(viewGroupMembersItem);
							groupPopupMenu.setFocusable(true);
							infoContainer.setComponentPopupMenu(groupPopupMenu);
							infoContainer.addMouseListener(new MouseAdapter() {
								
								@Override
								public void mousePressed(MouseEvent e) {
									headerGroupContainer.requestFocusInWindow();
								}
							});
						}
						
					}

					return null;
				}
				
			}.runLaterWithSwingUI();
			
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			// Opens the members window for this row's member, not for the conversation partner.
			if (cmd.equals("View Group Members")) {
				showGroupMembers(oneUserInfo.getUserId());
			}
		}
	}

	/**
	 * Filled by getContentPane after its first successful search up the parent chain.
	 */
	private ContentPane contentPane = null;
	private JComponent headerContainer;
	private JComponent headerGroupContainer;
	private JComponent bottomContainer;
	
	private JLabel userName;
	private JLabel userSchedule;
	private JLabel userImageStatus;
	private MessageTable messageTable;
	/**
	 * Created right after the table in initMessageArea. Until then, MessageTable's forwarding
	 * skips it.
	 */
	private TableRowHeightManager rowHeightManager;
	private MessagesTableModel messageTableModel;
	private JScrollPane messagesScrollPane;
	private JScrollBar verticalScrollBar;
	private HintTextArea messageInputArea;
	private JScrollPane messageInputScroll;
	private JComponent buttonArea;
	private JButton clearButton;
	private JButton sendButton;
	private JButton closeButton;
	private JPopupMenu messageTablePopupMenu;
	private JPopupMenu messageInputPopupMenu;
	private JMenuItem undoMenuItem;
	private JMenuItem redoMenuItem;
	private JMenuItem cutMenuItem;
	private JMenuItem copyMenuItem;
	private JMenuItem pasteMenuItem;
	private JMenuItem deleteMenuItem;
	private JMenuItem selectAllMenuItem;
	
	private String conversationID;
	
	private final Font statusCheckingFont;
	private final Font statusOnlineFont;
	private final Font statusOfflineFont;
	private final Font userNameFont;
	private final Font userScheduleFont;
	private final Font inputFont;

	private static final String DELETE_CONVERSATION = "Delete Conversation";
	private static final String DELETE_CONVERSATIONS = "Delete Conversations";
	private static final String SEND = "Send";
	private static final String CLOSE = "Close";
	private static final String DELETE = "Delete";

	//Messages just deleted, dropped from incoming data until the delete timestamp passes
	private static HashSet<MessageInfo> deletedMessages = new HashSet<MessageInfo>(0);
	/**
	 * Epoch milliseconds until which setData drops deletedMessages. Both fields are static, so a
	 * delete in one window also filters those messages out of data arriving in any other window
	 * for 10 seconds.
	 */
	private static long deleteTimestamp = 0;

	/**
	 * Pure green darkened twice with Color.darker.
	 */
	private static final Color ONLINE_STATUS_COLOR = (new Color(0,255,0,255)).darker().darker();
	private static final Color OFFLINE_STATUS_COLOR = Color.RED;
	private static final Color CHECKING_STATUS_COLOR = Color.BLUE;

	private static final Color UNFOCUSED_BORDER_COLOR = new Color(206, 206, 206);
	private static final Color FOCUSED_BORDER_COLOR = new Color(107, 198, 229);
	private static final Color COMPONENT_BACKGROUNG_COLOR = new Color(249, 249, 247);
	private static final Border FOCUSED_BORDER = BorderFactory.createLineBorder(FOCUSED_BORDER_COLOR, 2);
	/**
	 * A 1-pixel empty border around a 1-pixel rounded line, 2 pixels deep in total, the same depth
	 * as the 2-pixel focused line.
	 */
	private static final Border UNFOCUSED_BORDER = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1,1,1,1),BorderFactory.createLineBorder(UNFOCUSED_BORDER_COLOR, 1, true));
	
	private ConversationInfo conversationInfo;
	/**
	 * Last unfiltered message array read by refreshFromConversation_BG.
	 */
	private MessageInfo[] messagesHardReference = null;
	private volatile String fromUser;
	private UserInfo[] users;
	private boolean isMultiUser = false;
	private int userCount = 0;
	private boolean messageAllowed = true;	//true until the user data says otherwise
	private boolean isEmbedded = false;
	
	//Boolean to indicate to the UI that a message is currently sending. Should not allow another message to be sent until this returns to true
	private boolean canSendMessage = true;
	/**
	 * Guards only the reads and writes of canSendMessage, not the send itself.
	 */
	private Object sendMessageLock = new Object();

	private ConversationMode mode;
	private SwingEclipseConversations parentContainer;
	private UserInfo userInfo;
	private List<GroupUser> userGroupList;
	private SearchCriteria searchCriteria;
	
	/**
	 * Serializes refreshFromConversation_BG across background workers.
	 */
	private Object refreshLock = new Object();
	
	/**
	 * Set by armLink on each press in a message table and handed to the labels' armLink and
	 * fireLink.
	 */
	private static long armStamp;
	
	private static final Logger LOGGER = Logger.getLogger(SwingSingleMessageWindow.class);
}
