package com.obnedor.inputs;

import com.obnedor.ContentPane;
import com.obnedor.EComponent;
import com.obnedor.EComponentDelegate;
import com.obnedor.EDynArray;
import com.obnedor.EFocusHandler;
import com.obnedor.EclipseFontManager;
import com.obnedor.ReadWriteLockTools;
import com.obnedor.Tools;
import com.obnedor.UserPreferences;
import com.obnedor.laf.ui.EclipseTextAreaUI;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.framework.logging.Logger;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.text.Utilities;

/**
* <p>A multi-line text input.  Unlike other {@link InputField InputFields} the option to
* select the text from a lookup list is not provided.
*/

public class TextAreaInput extends InputField
{
    private static final long serialVersionUID = 1L;

    /**
     * Modes for setEditable(boolean, int): STD_VO_MODE uses the inherited InputField handling both
     * ways, while DISP_VO_MODE makes the field read-only by locking only the editor and turning
     * highlighting off.
     */
    public static final int STD_VO_MODE = 0;
    public static final int DISP_VO_MODE = 1;

    /**
    * Constructs a TextArea field with no preset rows or columns.
    * @param help_id the 'shortID' or 'help' id for the TextAreaInput
    */
    public TextAreaInput(String help_id)
    {
        // Passing -1 for both keeps the JTextArea defaults and, through the cols == -1 check
        // below, turns on automatic column sizing in setColumnsImpl.
        this(help_id, -1, -1);
    }

    /**
    * Constructs a TextArea field.
    * @param help_id the 'shortID' or 'help' ID for the TextAreaInput.
    * @param rows the number of rows in the TextArea.
    * @param cols The number of columns in the TextArea.  This uses the font metrics to
    * determine the size in pixels this width should be.
    */
    public TextAreaInput(String help_id, int rows, int cols)
    {
        super(help_id);
        // A rows value of zero or below keeps the JTextArea default row count.
        if (rows > 0)
        {
            getTextArea().setRows(rows);
        }
        if( cols > 0 )
        {
            // With an explicit column count a plain monospaced font is installed before
            // setColumns, so every character is one column wide and the requested count matches
            // the text's character width.
            Font font = EclipseFontManager.getEclipseMonoSpacedFont();
            font = font.deriveFont(Font.PLAIN);
            getTextArea().setFont( font );
            getTextArea().setColumns(cols);
        }
        setSelectWhenFocused( false );
        // Only exactly -1 enables automatic sizing; a cols of 0 or another negative value neither
        // sets columns nor auto-sizes. This runs after the field initializer at the bottom of the
        // class has set set_columns to false.
        if (cols == -1) set_columns = true;
        enableReporting();
        initializeContextMenu();
    }

	/** This method gets the TextArea component.
	 * @return	the JTextArea
	 */
    public JTextArea getTextArea()
    {
        // The cast relies on editor being the TextAreaEditor returned by createEditor, which
        // extends JTextArea.
        return (JTextArea)editor;
    }

    public void setID(String id)
    {
        this.id = setColumns(id);
        setDisplayString(id.replace('\u00fd', '\n'));
    }

	/** This method sets the item value in the Window.
	 * @param	value	a String object containing the value
	 */
    public void setValue(String value)
    {
        // Column sizing and any folding happen before the inherited setValue sees the string.
        value = setColumns(value);
        super.setValue(value);
    }

    public void setDisplayString(String disp)
    {
        disp = setColumns(disp);
        super.setDisplayString(disp);
    }

    private String setColumns(final String id)
    {
        // setColumnsImpl reads font metrics and calls setColumns, so it runs inside a runner that
        // EventThreadRunner executes on the event thread; result starts empty and holds
        // setColumnsImpl's return once run has finished.
        AbstractThreadSafeRunner runner = new AbstractThreadSafeRunner(){
            String result = "";

            public void run()
            {
                result = setColumnsImpl(id);
            }

            public String getResult()
            {
                return result;
            }
        };

        // The runner's outcome comes back from runMethod and toString turns it into the String the
        // callers store.
        return EventThreadRunner.runMethod(runner).toString();
    }

    private void initializeContextMenu()
    {
        // This input listens on both the text area and the scroll pane from getEditorComponent, so
        // mousePressed and mouseReleased see clicks on either one.
        getTextArea().addMouseListener(this);
        getEditor().getEditorComponent().addMouseListener(this);
    }

    private String setColumnsImpl(String id)
    {
        // Without automatic sizing (any constructor cols other than -1) the string passes through
        // untouched and the configured columns stay.
        if (!set_columns) return id;
        String vm_id = id.replace('\n', '\u00fd');
        EDynArray id_array = new EDynArray(vm_id);
        int count = id_array.dcount(1);
        int max_width = 0, max_width_index = 1;
        // Keeps the length and index of the longest entry among get(1, i); the strict greater-than
        // means the first of several equally long entries wins, and with a count of zero max_width
        // stays 0 and index 1 is used.
        for (int i = 1; i <= count; i++)
        {
            int width = id_array.get(1, i).toString().length();
            if (width > max_width)
            {
                max_width = width;
                max_width_index = i;
            }
        }
        // Leading and trailing spaces are trimmed only for the pixel measurement; they still
        // counted toward max_width and so toward the 60-character test.
        String max_width_string = id_array.get(1, max_width_index).toString().trim();

        // Over 60 characters the width is capped: the measured sample is cut to 59 characters and
        // the returned id is folded at 60 with Tools.fold.
        if (max_width > 60)
        {
            max_width_string = max_width_string.substring(0, Math.min(59, max_width_string.length()));
            id = Tools.fold(id, 60);
        }

        // Columns are the sample's pixel width in this input's font (not the text area's) divided
        // by the editor's column width, rounded up; for example 245 pixels at 7 per column gives
        // 35 columns, and 246 pixels gives 36.
        int max_size = getFontMetrics(getFont()).stringWidth(max_width_string);
        double max_size_d = (double) max_size;
        double column_width_d = (double) ((TextAreaEditor) editor).getColumnWidth();
        double d = max_size_d / column_width_d;
        int column_width = (int) Math.ceil(d);
        getTextArea().setColumns(column_width);
        return id;
    }

    /**
    * Gets the Eclipse format string (ie contents separated by Eclipse row markers).
    * When folding is enabled, carriage returns are converted into Eclipse row marks.
    */
    public String getID()
    {
        // The ID is rebuilt from the current display string on every call, so the folding, tab and
        // column settings at that moment decide its form.
        return convertDispToID(getDisplayString());
    }

    /**
    * Returns the internal component that will cause an auxilary window
    * to detach if it is dragged outside of the boundries of the current
    * window.
    */
    public JComponent getDraggableComponent() 
    { 
        // Returns the TextAreaHolder panel that wraps the text area inside the scroll pane.
        return ( (TextAreaEditor) editor ).getTextAreaHolder();
    }

    /**
    * Gets all the child JComponents, which may encompass more than simply the JTextField.
    * @return an array of child JComponents that should never be re-parented to another JFrame
    * during the EDragHandler supplied as a MouseListener.
    */
    public JComponent[] getMouseComponents()
    {
        // Both the text area and its holder are listed because a press can land on the panel
        // outside the area's west-aligned bounds.
        return new JComponent[] {(TextAreaEditor)editor, getDraggableComponent() };
    }

    public int doValidation( boolean help, int validation_mode,
        boolean is_transfering_focus, boolean force_validation )
    {
        // In help mode nothing is compared or stored and 1 is returned.
        if( help )
        {
            return 1;
        }else
        {
            // A change is detected by comparing the area's live text with the stored display
            // string; identical text returns 0 without converting or notifying.
            String old_disp = getDisplayString();
            String new_disp = getTextArea().getText();

            if (!new_disp.equals(old_disp))
            {
                // Only the ID is converted; the raw text with its newlines and tabs is passed on
                // as the display value.
                String new_id = convertDispToID( new_disp );
                doSelectionMadeTask(new_id, new_disp, false );
            }

            return 0;
        }
    }

    public void mousePressed( MouseEvent e )
    {
        popup_menu_action_handler( e );
    }

    public void mouseReleased( MouseEvent e )
    {
        popup_menu_action_handler( e );
    }

    protected void selectionMade( String new_id, String new_disp )
    {
        // Without caller-supplied previous values, the four-argument form derives them from the
        // current display string.
        selectionMade( new_id, new_disp, null, null );
    }

    protected void selectionMade( String new_id, String new_disp, String oldId, String oldDisplay )
    {
        // The old ID is rebuilt with convertDispToID rather than read from a stored id, so it has
        // the same form as the ID doValidation builds.
        String old_disp = internalGetDisplayString();
        String old_id = convertDispToID( old_disp );

        //Previous values supplied by the caller take precedence.
        if( oldId != null )
        {
            // Both previous values are replaced when oldId is non-null, so oldDisplay is taken as
            // given even when it is null.
            old_id = oldId;
            old_disp = oldDisplay;
        }

        // Only the display string is stored; getID later derives the ID from it, so new_id serves
        // only the change test below.
        setDisplayString( new_disp );

        handleFocusAfterSelect();

        // The event fires only when the IDs differ, so a tab typed where spaces were, which
        // converts to the same spaces, stays silent; a null new_id counts as a change.
        if( !old_id.equals( new_id ) )
        {
           fireInputChangedWithoutTask( old_id, old_disp, new_id, new_disp );
        }

        //Take user to next field, if this is not a table cell editor
        if (!isTableCellEditor()) EFocusHandler.runTransferTargetAction( this );
    }

    private String convertDispToID( String disp )
    {
        String txt;
        int tab_size = getTabSize();

        if (!folding_enabled)
        {
            txt = disp;
            if( txt.indexOf("\t") >= 0 )
            {
                char[] out = new char[ tab_size ];
                Arrays.fill( out, ' ' );
                String spaces = new String( out );
                // replaceAll takes a regular expression; the literal tab matches itself, and the
                // replacement contains no $ or backslash, so it is inserted as written.
                txt = disp.replaceAll("\t", spaces);
            }
        } else
        {
            txt = disp.replace( '\n', '\u00fd' );
            if( ((TextAreaEditor)editor).getUseTabs() &&
                txt.indexOf( "\t" ) >= 0 )
            {
                // Tabs are expanded one line at a time so tab stops restart at column 0 on each
                // line; pos is the column within the current line.
                EDynArray lines = new EDynArray(txt);
                StringBuffer result = new StringBuffer();
                int count = lines.dcount( 1 );
                int len, pos;
                char c;
                for( int j = 1; j <= count; j++ )
                {
                    String line = lines.toString( 1, j );
                    len = line.length();

                    pos = 0;

                    for( int k = 0; k < len; k++ )
                    {
                        c = line.charAt(k);
                        if( c == '\t' )
                        {
                            // A tab always emits at least one space, then pads until pos reaches
                            // the next multiple of tab_size: with tab_size 4, "ab\tc" becomes "ab
                            // c" and a leading tab becomes four spaces. tab_size must be positive
                            // here, since pos % 0 throws ArithmeticException.
                            do
                            {
                                result.append(' ');
                                pos++;
                            } while ( ( pos % tab_size ) != 0 );
                        } else
                        {
                            result.append( c );
                            pos++;
                        }
                    }

                    // Markers go only between lines, so none follows the last line.
                    if( j < count )
                    {
                        result.append( '\u00fd' );
                    }
                }

                txt = result.toString();
            }

            // Folding uses the current column count, which setColumnsImpl may have recalculated;
            // with zero columns the text is not folded.
            int cols = getTextArea().getColumns();

            if( cols > 0 )
            {
                txt = Tools.fold( txt, cols );
            }
        }

        return txt;
    }

    protected InputFieldEditor createEditor()
    {
        // Builds the TextAreaEditor that every cast in this class relies on, keeping this input as
        // its parent for focus and release callbacks.
        return new TextAreaEditor( help_id, this );
    }

    public void createTextPrompt()
    {
        // The prompt has empty text, is attached directly to the text area and is drawn on its
        // west side at all times.
        textPrompt = new TextPrompt( "", (JTextComponent)editor, TextPrompt.Show.ALWAYS, BorderLayout.WEST);
    }

    public void componentActivated( Object src )
    {
        super.componentActivated( src );
        // Highlighting needs both this input's flag and the user preference.
        boolean do_highlight = isHighlightEnabled() && UserPreferences.getBooleanField(UserPreferences.USE_HIGHLIGHT);

        // The scroll pane's border is saved on each activation, before any active border replaces
        // it, so componentDeactivated can restore it.
        originalOuterBorder = ( (TextAreaEditor)editor ).scroll_pane.getBorder();
        // An enabled field with an active border puts that border on the outer scroll pane and
        // gives the text area originalFieldBorder; otherwise the highlight is only active_bg on
        // the holder panel.
        if( do_highlight )
        {
            //
            // Set the line border on the scroll pane.
            //
            if (is_enabled && active_border != null)
            {
                ( (TextAreaEditor)editor ).scroll_pane.setBorder(active_border);
                editor.setBorder(originalFieldBorder);
            }else
            {
                ( (TextAreaEditor) editor ).dummy.setBackground(active_bg);
            }
        }
    }

    public void setEditable( boolean editable )
    {
        // The one-argument form uses STD_VO_MODE.
        setEditable( editable, STD_VO_MODE );
    }

    public void setEditable( final boolean editable, final int vo_mode )
    {
        // Runs on the event thread and holds the write side of the shared lock for the whole
        // change, releasing it in finally even if a setter throws.
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner()
        {
            public void run()
            {
                ReadWriteLockTools.getWriteLock( lock );

                try
                {
                    // A vo_mode matching neither constant changes nothing here; in every mode the
                    // holder panel background is then reset to inactive_bg.
                    switch( vo_mode )
                    {
                       case STD_VO_MODE:
                        TextAreaInput.super.setEditable( editable );
                        break;
                      // Making the field editable goes through InputField as usual, but making it
                      // read-only only sets the editor's own flag and switches highlighting off,
                      // bypassing the inherited setEditable.
                      case DISP_VO_MODE:
                        if( editable )
                        {
                            TextAreaInput.super.setEditable( editable );
                        } else
                        {
                            ( (TextAreaEditor) editor ).setEditable( editable );
                            TextAreaInput.this.setHighlightEnabled( false );
                        }
                        break;
                    }

                    ( (TextAreaEditor) editor ).dummy.setBackground(inactive_bg);
                } finally
                {
                   ReadWriteLockTools.releaseWriteLock( lock );
                } 
            }
        });
    }

    public boolean isEditable()
    {
        boolean b = false;
        // Takes the read side of the lock that setEditable and setEnabled hold for writing, and
        // releases it in finally.
        ReadWriteLockTools.getReadLock( lock );

        try
        {
            b = super.isEditable();
        } finally
        {
            ReadWriteLockTools.releaseReadLock( lock );
        }

        return b;
    }

    public void setEnabled( final boolean enabled )
    {
        EventThreadRunner.runMethod(new AbstractThreadSafeRunner()
        {
            public void run()
            {
                ReadWriteLockTools.getWriteLock(lock);

                try
                {
                    // The holder panel follows the input's enabled state and is repainted with
                    // inactive_bg, dropping any active_bg highlight.
                    TextAreaInput.super.setEnabled(enabled);

                    ((TextAreaEditor) editor).dummy.setEnabled(enabled);

                    ((TextAreaEditor) editor).dummy.setBackground(inactive_bg);
                } finally
                {
                    ReadWriteLockTools.releaseWriteLock( lock );
                }
            }
        });
    }

    public boolean isEnabled()
    {
        boolean b = false;
        // Same read-lock pattern as isEditable.
        ReadWriteLockTools.getReadLock( lock );

        try
        {
            b = super.isEnabled();
        }finally
        {
            ReadWriteLockTools.releaseReadLock( lock );
        }

        return b;
    }

    public void componentDeactivated( Object src )
    {
        // Undoes componentActivated: the holder background returns to inactive_bg and the scroll
        // pane gets the border saved at activation.
        super.componentDeactivated( src );
        ( (TextAreaEditor) editor ).dummy.setBackground(inactive_bg);
        ( (TextAreaEditor) editor ).scroll_pane.setBorder(originalOuterBorder);
    }

    protected void configureEditor()
    {
        // Lines wrap at word boundaries, and a new PlainDocument replaces whatever document the
        // area had, so earlier text is dropped.
        JTextArea tmp = getTextArea();
        tmp.setLineWrap(true);
        tmp.setWrapStyleWord(true);
        tmp.setDocument( new PlainDocument() );
    }

    protected JButton createButton()
    {
        // Returning null means no lookup button is created.
        return null;
    }

    /**
     * Sets the number of spaces that 1 tab space is to be comprised of.
     */
    public void setTabSize( int size )
    {
        ( (TextAreaEditor)editor ).setTabSize( size );
    }

    public int getTabSize()
    {
        // This is the JTextArea's own tab size, so it governs both how tabs are painted and how
        // convertDispToID expands them.
        return ( (TextAreaEditor)editor ).getTabSize();
    }

    /**
     * Enables or disables usage of the tab key as a navigation key. Note tabs
     * inserted programmatically are not affected by this setting.
     */
    public void setUseTabs( boolean value )
    {
        ( (TextAreaEditor)editor ).setUseTabs( value );
    }

    public boolean getUseTabs()
    {
        return ( (TextAreaEditor)editor ).getUseTabs();
    }

    /**
     * Make this method API so that there is a way for users to get control over
     * the keyboard input. This method allows the caller to inspect a key event
     * prior to painting it onto the panel.
     *
     * @return whether or not processing of the key event is finished
     */
    public boolean processTextKeyBinding(KeyStroke ks, KeyEvent e, boolean pressed )
    {
        // Runs the key through the area's normal WHEN_FOCUSED binding lookup; true means a bound
        // action handled it.
        return ( (TextAreaEditor)editor ).processTextKeyBinding( ks, e, JComponent.WHEN_FOCUSED, pressed );
    }

    /**
     * Sets whether the ID is folded to the column width of the text area when it is
     * converted from the display text. Folding is enabled by default.
     */
    public void setFoldingEnabled( boolean folding_enabled )
    {
        // Only convertDispToID reads this flag, so the change affects the next getID or
        // validation, not a value already stored.
        this.folding_enabled = folding_enabled;
    }

    public boolean getFoldingEnabled()
    {
        return folding_enabled;
    }

    /**
     * The actual editor: a JTextArea placed in a TextAreaHolder inside a JScrollPane, with the
     * scroll pane exposed as the visible editor component. It adds Tab and Shift+Tab focus
     * traversal, arrow-key moves to neighbouring fields at the text's edges, and an overwrite mode
     * toggled by Insert.
     */
    public static class TextAreaEditor extends JTextArea implements InputFieldEditor
    {
        private JScrollPane scroll_pane;
        private EComponentDelegate comp_delegate;
        private InputField parent_input;
        private boolean use_tabs;
        /**
         * The TextAreaHolder wrapping this area; TextAreaInput reaches it directly for enabled
         * state and highlight backgrounds.
         */
        private JPanel dummy;
        private String help_id;

        public TextAreaEditor( String help_id, InputField parent_input )
        {
            // The one-argument constructor builds the component tree; this one adds the help ID
            // and a component name derived from it.
            this( parent_input );
            this.help_id = help_id;
            setName( "taEditor~" + help_id );
        }

       /**
        * Gets the preferred size of the view with an increased margin
        * to accomodate the caret.
        */
        public Dimension getPreferredSize()
        {
            Dimension d = super.getPreferredSize();
            // A null from the superclass is replaced by a fixed 400 by 400 fallback.
            d = (d == null) ? new Dimension(400, 400) : d;
            Insets insets = getInsets();

            int columns = getColumns();
            int rows = getRows();
            int caretMargin = 1;
            TextUI ui = getUI();
            if (ui instanceof EclipseTextAreaUI)
            {
                caretMargin = ((EclipseTextAreaUI)ui).getCaretMargin();
            }

            // With columns or rows set, the size is at least the count times the column width or
            // row height plus insets, and the width also gets the caret margin: 20 columns of 7
            // pixels with 2-pixel side insets and a margin of 1 give at least 145 pixels.
            if (columns != 0)
            {
                d.width = Math.max(d.width, columns * getColumnWidth() +
                                   insets.left + insets.right +
                                   caretMargin);
            }
            if (rows != 0)
            {
                d.height = Math.max(d.height, rows * getRowHeight() +
                        insets.top + insets.bottom);
            }
            return d;
        }

       /**
        * Gets the preferred size of the viewport for a view
        * component with an increased margin to accomodate the caret.
        */
        public Dimension getPreferredScrollableViewportSize()
        {
            // Unlike getPreferredSize, this sets width and height outright from columns and rows
            // instead of taking a maximum, so a set column count fixes the viewport width even
            // when the text is wider.
            Dimension size = super.getPreferredScrollableViewportSize();
            size = (size == null) ? new Dimension(400, 400) : size;

            Insets insets = getInsets();

            int columns = getColumns();
            int rows = getRows();
            TextUI ui = getUI();
            int caretMargin = 1;
            if (ui instanceof EclipseTextAreaUI)
            {
                caretMargin = ((EclipseTextAreaUI)getUI()).getCaretMargin();
            }
            size.width = (columns == 0) ? size.width :
                         columns * getColumnWidth() +
                         insets.left + insets.right +
                         caretMargin;
            size.height = (rows == 0) ? size.height :
                          rows * getRowHeight() + insets.top +
                          insets.bottom;
            return size;
        }

        public boolean isCurrentFocusOwner()
        {
            return hasFocus();
        }

        public TextAreaEditor( InputField parent_input )
        {
            super();
            this.parent_input = parent_input;
            // BorderLayout with the area at WEST keeps the area at its preferred width, while the
            // panel, painted in the area's background, fills the rest.
            dummy = new TextAreaHolder(this);
            dummy.setLayout(new BorderLayout());
            dummy.setBackground( getBackground() );
            dummy.add( this, BorderLayout.WEST );
            // Clicks on the bare panel send focus to the text area.
            dummy.addMouseListener( new MouseAdapter()
            {
                public void mousePressed( MouseEvent e )
                {
                    requestFocus();
                }

                public void mouseReleased( MouseEvent e )
                {
                    requestFocus();
                }
            });
            // The scroll pane stays out of focus traversal so Tab goes between the text area and
            // other fields without stopping on the scroll pane.
            scroll_pane = new JScrollPane(dummy)
            {
               public boolean isFocusTraversable()
               {
                  return false;
               }
            };  
            comp_delegate = new EComponentDelegate( this );

            // Forward traversal becomes exactly Tab and backward exactly Shift+Tab, both on key
            // press; setUseTabs(false) then enables these keys, so by default Tab leaves the field
            // rather than inserting a tab.
            HashSet keys = new HashSet(1);
            keys.add( AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, 0, false) );
            setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, keys );

            keys = new HashSet(1);
            keys.add( AWTKeyStroke.getAWTKeyStroke( KeyEvent.VK_TAB,
                KeyEvent.SHIFT_MASK, false) );

            setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, keys );
            setUseTabs( false );

            // Arrow keys try to hand focus to a neighbouring field; the event is not consumed, so
            // the area also processes the key.
            addKeyListener( new KeyAdapter()
            {
                public void keyPressed( KeyEvent e )
                {
                    if( e.getKeyCode() == KeyEvent.VK_LEFT )
                    {
                        doArrowTransfer( SwingConstants.WEST );
                    } else if( e.getKeyCode() == KeyEvent.VK_RIGHT )
                    {
                        doArrowTransfer( SwingConstants.EAST );
                    } else if( e.getKeyCode() == KeyEvent.VK_UP )
                    {
                        doArrowTransfer( SwingConstants.NORTH );
                    } else if( e.getKeyCode() == KeyEvent.VK_DOWN )
                    {
                        doArrowTransfer( SwingConstants.SOUTH );
                    }
                }
            } );

            initializeDefaultActions();
            
            // isOverwriting and toggleInsertMode depend on this caret type; installing another
            // caret turns overwrite mode off for good.
            setCaret(new OverwritableCaret()); 

            // The look and feel's text field font is the default; the outer constructor may later
            // replace it with a monospaced font for an explicit column count.
            setFont( UIManager.getFont( "TextField.font" ) );
        }
        /**
        * Does a focus request to the field in the given direction if the
        * caret position is at the edge of the text in that direction. For
        * example, if the caret is at the beginning of the line and the
        * direction is left, focus moves to the field on the left.
        */
        public boolean doArrowTransfer( int dir )
        {
            // start_row and end_row bound the visual (wrapped) row around the caret and stay -1 if
            // Utilities fails; line, beginning_pos and end_line describe the logical line holding
            // the caret.
            try{
                int caret_pos = getCaretPosition();
                int start_row = -1, end_row = -1;

                try
                {
                    start_row = Utilities.getRowStart( this, caret_pos );
                    end_row = Utilities.getRowEnd( this, caret_pos );
                }catch( Exception e ){}

               int line = getLineOfOffset( caret_pos );

             int end_line = getLineEndOffset( line );
               int beginning_pos = getLineStartOffset( line );

                if( start_row == 0 && line == 0 && dir ==
                    SwingConstants.NORTH )
                {
                    EFocusHandler.focusNextComponentInDirection( this, dir );
                    return true;
                } else if( end_row == end_line &&
                    dir == SwingConstants.SOUTH )
                {
                    EFocusHandler.focusNextComponentInDirection( this, dir );
                    return true;  
                }else if( beginning_pos == caret_pos &&
                    dir == SwingConstants.WEST )
                {
                    EFocusHandler.focusNextComponentInDirection( this, dir );
                    return true;  
                } else if( caret_pos >= end_line-1 &&
                    dir == SwingConstants.EAST )
                {
                    EFocusHandler.focusNextComponentInDirection( this, dir );
                    return true;
                }
                return false;
            } catch( BadLocationException e )
            {
                // A BadLocationException from the offset lookups means no move; other exceptions
                // are logged and also give false.
                return false;
            } catch( Exception e )
            {
                LOGGER.warn("Failed to complete arrow transfer.", e);
            }
            return false; 
        }
        
        public void clearValue()
        {
            setText("");
        }
        
        /**
         * Activation highlighting is handled by TextAreaInput, so the editor's own hooks do
         * nothing.
         */
        public void componentActivated( Object src ){}
        public void componentDeactivated( Object src ){}

        public int canReleaseFocus( EComponent new_target, boolean help, boolean close_window )
        {
            // Whether focus may leave is decided by the owning input.
            return getInputField().canReleaseFocus( new_target, help, close_window );   
        }

        public boolean processTextKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed )
        {
            return super.processKeyBinding( ks, e, condition, pressed );
        }

        public Component getEditorComponent()
        {
            // The scroll pane, not the area, is the component this editor exposes for layout and
            // mouse listening.
            return scroll_pane;
        }

        public JPanel getTextAreaHolder() { return dummy; }

        /**
         * Enables or disables usage of the tab key as a navigation key. Note tabs
         * inserted programmatically are not affected by this setting.
         */
        public void setUseTabs( boolean use_tabs )
        {
            // With use_tabs on, traversal keys are disabled, so Tab and Shift+Tab reach the area
            // as input; off, they move focus using the sets installed by the constructor.
            this.use_tabs = use_tabs;
            setFocusTraversalKeysEnabled( !use_tabs );
        }

        /**
        * Sets editability while keeping the current focus traversal keys.
        */
        public void setEditable( boolean enabled )
        {
           // All four traversal key sets are captured before and reinstalled after the superclass
           // call, keeping the constructor's Tab-only sets in place.
           Set fkeys = getFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS );
           Set bkeys = getFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS );
           Set ukeys = getFocusTraversalKeys( KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS );
           Set dkeys = getFocusTraversalKeys( KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS );
           super.setEditable( enabled );
           setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, fkeys );
           setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, bkeys );
           setFocusTraversalKeys( KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS, ukeys );
           setFocusTraversalKeys( KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS, dkeys );
        }

        public boolean getUseTabs()
        {
            return use_tabs;
        }

        public boolean isFocusTraversable()
        {
            return isEnabled() || isEditable();
        }

        public ContentPane getContentPane()
        {
            return comp_delegate.getParentContentPane();
       }
  
        public EComponent getFocusParent(){ return parent_input; }

        public String getHelpID() { return help_id; }

        public boolean hasFocus()
        {
            return super.hasFocus();
        }

        public InputField getInputField() { return parent_input; }


        public void transferFocus()
        {
           super.transferFocus();
        }
        public boolean isTableCellEditor() { return parent_input.isTableCellEditor(); }

        /**
         * Action listeners are ignored, since a text area fires no action events.
         */
        public void addActionListener( ActionListener l ){}

        public void removeActionListener( ActionListener l ){}

        private void initializeDefaultActions() {
               ActionMap amap = getActionMap();

               // The Insert key in the focused input map toggles overwrite mode through the caret.
               amap.put("insert-action", new AbstractAction() {
                       public void actionPerformed(ActionEvent e) {
                           toggleInsertMode();
                          }
                   });
               InputMap imap = getInputMap();
               // 155 is the keycode for Insert;
               imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "insert-action");
             }

             private boolean isOverwriting() {
               return (
                 getCaret() instanceof OverwritableCaret &&
                 ((OverwritableCaret) getCaret()).isOverwriting());
             }


             /**
              * Unless the area is both editable and enabled nothing is inserted. In overwrite mode
              * with no selection, the characters after the caret are removed first, as many as the
              * new text has but no more than remain: in "hello" with the caret at 3, typing "XYZ"
              * removes "lo" and gives "helXYZ".
              */
             public void replaceSelection(String text) {
                 // full editability manipulation
                 if(isEditable() && isEnabled()) {
                   Document doc = getDocument();
                   if (doc != null &&
                       isOverwriting() && getSelectionStart() == getSelectionEnd()) {
                        int pos = getCaretPosition();
                        int len = Math.min(doc.getLength() - pos, text.length());
                        try {
                            doc.remove(pos, len);
                        } catch (BadLocationException e) {
                              // A failed removal is logged and the insert still goes ahead.
                              LOGGER.error("Failed to support insert-mode editing.", e);
                        }
                   }
                   super.replaceSelection(text);
                   }
             }


             private void toggleInsertMode() {
                   // The cast fails when another caret has been installed, and the toggle is then
                   // silently skipped.
                   try {
                       ((OverwritableCaret) getCaret()).toggleOverwriteMode();
                   }
                   catch (ClassCastException cce) {}
             }

            /**
            * Overrides the protected method in JTextArea to make it public.
            */
            public int getColumnWidth()
            {
                // setColumnsImpl and the size calculations need this pixel width of one column.
                return super.getColumnWidth();  
            }

    }

    /**Caret used for viewer window
     * @see 	InputField
     */
    private static class ViewerCaret extends DefaultCaret
    {
      /**
       * DefaultCaret shows the caret on focus only for an editable component; forcing it visible
       * afterwards keeps it shown in a read-only viewer too.
       */
      public void focusGained( FocusEvent e )
        {
            super.focusGained( e );
          setVisible( true );  //Keep the caret visible once focus is gained
        }
      }


    /**
     * A Scrollable panel that forwards viewport size and scroll increments to the wrapped text
     * area, so the scroll pane scrolls it as if viewing the area directly.
     */
    protected static class TextAreaHolder extends JPanel implements Scrollable
    {
        protected JTextArea text_area;

        public TextAreaHolder( JTextArea ta )
        {
            text_area = ta;
        }

        public Dimension getPreferredScrollableViewportSize()
        {
            return text_area.getPreferredScrollableViewportSize();
        }

        public int getScrollableBlockIncrement( Rectangle visible_rect, int orientation, int direction )
        {
            return text_area.getScrollableBlockIncrement( visible_rect, orientation, direction );
        }

        public int getScrollableUnitIncrement( Rectangle visible_rect, int orientation, int direction )
        {
            return text_area.getScrollableUnitIncrement( visible_rect, orientation, direction );
        }

        public boolean getScrollableTracksViewportHeight()
        {
            boolean b;
            if( getParent() instanceof JViewport )
            {
                // The panel stretches to the viewport height only while the viewport is taller
                // than its preferred height, so short text still fills the visible area and longer
                // text scrolls.
                b = ((JViewport)getParent()).getHeight() > getPreferredSize().height;
            } else
            {
                b = false;
            }

            return b;
        }

        public boolean getScrollableTracksViewportWidth()
        {
            // With line wrap on (see configureEditor) JTextArea tracks the viewport width, so the
            // panel is sized to the viewport and text wraps instead of scrolling sideways.
            return text_area.getScrollableTracksViewportWidth();
        }
    }


    /**
     * True only when the constructor got cols == -1; gates setColumnsImpl's automatic column
     * sizing.
     */
    private boolean set_columns = false;
    /**
     * Read only by convertDispToID; true by default.
     */
    private boolean folding_enabled = true;
    /**
     * Scroll pane border saved by componentActivated and restored by componentDeactivated.
     */
    private Border originalOuterBorder;
    private static final Logger LOGGER = Logger.getLogger(TextAreaInput.class);

   

  }
