package com.obnedor.userdefined;

import com.obnedor.ActiveIDList;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The ContentPaneUDScreenAttachment allows attaching user defined screens to the
 * west, east and south sides of a core screen. Each attached user defined screen
 * can be given a screen key.
 */
public class ContentPaneUDScreenAttachment extends ContentPane
{
	/**
	 * This private class stores authorization key labels, allowing you to set the text of
	 * the label without having to add the "Authorization Key Required to View/Edit UD Screen"
	 * phrase
	 */
	private class AuthKeyLabel extends JLabel
	{
		//---------------------------------------------------------------------------
		// Initialize global variables
		//---------------------------------------------------------------------------
		private boolean is_edit;

		//---------------------------------------------------------------------------
		// Static constants
		//---------------------------------------------------------------------------
		private static final String VIEW_TEXT = "Authorization Key Required to View UD Screen : ";
		/**
		 * The key text is appended to these prefixes by setText, so callers pass only the key
		 * part.
		 */
		private static final String EDIT_TEXT = "Authorization Key Required to Edit UD Screen : ";

		
		/**
		 * Constructor, sets whether it is an edit or view authorization key label. Also
		 * sets default text.
		 * 
		 * @param is_edit flag indicating if this an edit or view label
		 */
		public AuthKeyLabel(boolean is_edit)
		{
			this.is_edit = is_edit;
			reset();
		}

		
		/**
		 * Sets the text to be the default text
		 */
		public void reset()
		{
			// Calls the parent's setText directly, because the overridden setText would add the
			// prefix a second time.
			super.setText(is_edit ? EDIT_TEXT : VIEW_TEXT);
		}

		
		/**
		 * Sets the full text, including the default text. Displays the text
		 * as "Authorization Key Required to View/Edit UD Screen : KEY"
		 * 
		 * @param text the key for the authorization key
		 */
		public void setText(String text)
		{
			// Every text set on this label gets the view or edit prefix, e.g. "ABC (Level 3)" is
			// shown as "Authorization Key Required to Edit UD Screen : ABC (Level 3)".
			super.setText((is_edit ? EDIT_TEXT : VIEW_TEXT) + text);
		}
	}

	
	//---------------------------------------------------------------------------
	// Content pane to edit
	//---------------------------------------------------------------------------
	private ContentPane contentPane;

	//---------------------------------------------------------------------------
	// Pass verification data
	//---------------------------------------------------------------------------
	private DataValidation pass_verf;

	//---------------------------------------------------------------------------
	// GUI objects
	//---------------------------------------------------------------------------
  private InputField userDefinedScreenWest;
  private InputField userDefinedScreenSouth;
  private InputField userDefinedScreenEast;
  private InputField screenKeyWest;
  private InputField screenKeySouth;
  private InputField screenKeyEast;
  private AuthKeyLabel viewAuthKeyWest;
  private AuthKeyLabel viewAuthKeySouth;
  private AuthKeyLabel viewAuthKeyEast;
  private AuthKeyLabel editAuthKeyWest;
  private AuthKeyLabel editAuthKeySouth;
  private AuthKeyLabel editAuthKeyEast;
  
  //---------------------------------------------------------------------------
  // Change information
  //---------------------------------------------------------------------------
  private boolean changed = false;
  /**
   * button_pressed and do_save together record an OK press, so windowCloseAllowed saves without
   * asking.
   */
  private boolean button_pressed = false;
  private boolean do_save = false;
  
  //---------------------------------------------------------------------------
  // OK and Cancel buttons
  //---------------------------------------------------------------------------
  private EButton ok_button;
  private EButton cancel_button;
  
  //---------------------------------------------------------------------------
  // Constants
  //---------------------------------------------------------------------------
  private static final String SCREEN_FILE = "SOLAR.UD.SCREEN.ATTACHMENT";
  private static final Logger LOGGER      = Logger.getLogger(ContentPaneUDScreenAttachment.class);

  /**
   * Side constants are zero-based; the record stores each side in value position constant + 1.
   */
  public static final int WEST      = 0;
  public static final int EAST      = 1;
  public static final int SOUTH     = 2;


  /**
   * Constructor.
   */
  public ContentPaneUDScreenAttachment(ContentPane contentPane)
	{
		super("User Defined Screen Attachment (" + contentPane.getTitle() + ")");

		this.contentPane = contentPane;
	}


  /**
   * This routine is called by the frame to allow the content pane
   * to initialize itself.
   */
	public void initContent()
  {
		try
    {
  		//-----------------------------------------------------------------------
  		// Get screen activation IDs.
  		//-----------------------------------------------------------------------
  		ActiveIDList act_ids = contentPane.getActiveIDs();
  		// A screen with no active IDs sends an empty array to the host instead of failing.
  		EDynArray act_id_data = (act_ids == null) ? new EDynArray() : act_ids.parseToArray();
  
  		//-----------------------------------------------------------------------
  		// Pull the pass verification data from the host
  		//-----------------------------------------------------------------------
  		EclipseSubroutine subr;
			
			subr = new EclipseSubroutine("JAVA.UD.SCREEN.ASSGN.INIT", 4);
  		subr.setArg(0, contentPane.getScreenID());
  		subr.setArg(3, Tools.lower(act_id_data, 2));

  		//-----------------------------------------------------------------------
  		// Make the call
  		//-----------------------------------------------------------------------
  		subr.call();
  		
  		// Argument 1 returns the pass verification list: its first attribute is given to
  		// setDataList as the first list and its second attribute as the second.
  		EDynArray verf = new EDynArray(subr.getArg(1));

			pass_verf = new DataValidation();
			pass_verf.setDataList(verf.get(1), verf.get(2));
		}
    catch (Exception e)
    {
			// Any failure leaves pass_verf null; the key inputs built later are then created with
			// a null validation.
			String message = "Failed to complete a call to the host (Subroutine JAVA.UD.SCREEN.ASSGN.INIT).";
			LOGGER.error(message + " The window will now close.", e);
      closeWindow(false);
		}

		//-----------------------------------------------------------------------
  	// Create a center section with a label and border description
		//-----------------------------------------------------------------------
    JPanel center_panel = new JPanel(new BorderLayout());
    
    JLabel label = new JLabel("Core Screen");
    
    Font font = label.getFont();
    label.setFont(new Font(font.getName(), Font.BOLD, 18));
    label.setHorizontalAlignment(SwingConstants.CENTER);

    center_panel.add(label, BorderLayout.CENTER);
    center_panel.setBorder(BorderFactory.createEtchedBorder());
    
		//-----------------------------------------------------------------------
  	// Create a main panel
		//-----------------------------------------------------------------------
    JPanel main_panel = new JPanel(new BorderLayout());
    
    // The input panels are built after the host call so that the key fields receive pass_verf.
    main_panel.add(createWestInputs(), BorderLayout.WEST);
    main_panel.add(createSouthInputs(), BorderLayout.SOUTH);
    main_panel.add(createEastInputs(), BorderLayout.EAST);
    main_panel.add(center_panel, BorderLayout.CENTER);

		//-----------------------------------------------------------------------
  	// Add the main panel and ok/cancel buttons to the window
		//-----------------------------------------------------------------------
    setLayout(new BorderLayout());
    add(main_panel, BorderLayout.CENTER);

		//-----------------------------------------------------------------------
    // Create the OK button
		//-----------------------------------------------------------------------
    ok_button = new EButton("ok~button", "OK", 'O', this);

		//-----------------------------------------------------------------------
    // Create the Cancel button
		//-----------------------------------------------------------------------
    cancel_button = new EButton("cancel~button", "Cancel", 'C', this);

		//-----------------------------------------------------------------------
    // Create a panel for the buttons and add them to the content pane
		//-----------------------------------------------------------------------
		JPanel button_panel = new JPanel(new FlowLayout());
    button_panel.add(ok_button);
    button_panel.add(cancel_button);
    add(button_panel, BorderLayout.SOUTH);
  }

  
	/**
   * Creates a input panel to display on the west side of the window
   */
	private JPanel createWestInputs()
  {
    JPanel panel = new JPanel(new BorderLayout());
		
		userDefinedScreenWest = new InputField("screen~id", new Validation("UD.FORMS,1", "MCU"), 20, true);
    // The key fields check their entries against the pass verification list loaded in initContent.
    screenKeyWest = new InputField("key~id", pass_verf, 7, true);
    viewAuthKeyWest = new AuthKeyLabel(false);
    editAuthKeyWest = new AuthKeyLabel(true);

    //---------------------------------------------------------------------------
  	// Adjust description sizes
  	//---------------------------------------------------------------------------
    userDefinedScreenWest.setPreferredWidth(20);
    screenKeyWest.setPreferredWidth(20);

  	//---------------------------------------------------------------------------
  	// Add change listeners
  	//---------------------------------------------------------------------------
    userDefinedScreenWest.addInputChangeListener(this);
    screenKeyWest.addInputChangeListener(this);

    viewAuthKeyWest.setForeground(Color.blue);
    editAuthKeyWest.setForeground(Color.blue);

    //---------------------------------------------------------------------------
  	// Add an input panel with the view and edit key panels
  	//---------------------------------------------------------------------------
    InputPanel ip = new InputPanel();
    ip.add("UD Screen ID", userDefinedScreenWest);
    ip.add("Screen Key", screenKeyWest);
    ip.add(viewAuthKeyWest);
    ip.add(editAuthKeyWest);

    panel.add(ip, BorderLayout.CENTER);
    panel.setBorder(BorderFactory.createTitledBorder("West User Defined Screen"));

    return panel;
  }


  /**
   * Creates a input panel to display on the east side of the window
   */
	private JPanel createEastInputs()
  {
    JPanel panel = new JPanel(new BorderLayout());
    
  	//---------------------------------------------------------------------------
  	// Create screen inputs and view and edit key labels
  	//---------------------------------------------------------------------------
    userDefinedScreenEast = new InputField("screen~id", new Validation("UD.FORMS,1", "MCU"), 20, true);
    screenKeyEast = new InputField("key~id", pass_verf, 7, true);
    viewAuthKeyEast = new AuthKeyLabel(false);
    editAuthKeyEast = new AuthKeyLabel(true);

    //---------------------------------------------------------------------------
  	// Adjust description sizes
  	//---------------------------------------------------------------------------
    userDefinedScreenEast.setPreferredWidth(20);
    screenKeyEast.setPreferredWidth(20);

  	//---------------------------------------------------------------------------
  	// Add change listeners
  	//---------------------------------------------------------------------------
    userDefinedScreenEast.addInputChangeListener(this);
    screenKeyEast.addInputChangeListener(this);

    viewAuthKeyEast.setForeground(Color.blue);
    editAuthKeyEast.setForeground(Color.blue);

    //---------------------------------------------------------------------------
  	// Add an input panel with the view and edit key panels
  	//---------------------------------------------------------------------------
    InputPanel ip = new InputPanel();
    ip.add("UD Screen ID", userDefinedScreenEast);
    ip.add("Screen Key", screenKeyEast);
    ip.add(viewAuthKeyEast);
    ip.add(editAuthKeyEast);

    panel.add(ip, BorderLayout.CENTER);
    panel.setBorder(BorderFactory.createTitledBorder("East User Defined Screen"));

    return panel;
  }


  /**
   * Creates a input panel to display on the south side of the window
   */
	private JPanel createSouthInputs()
  {
    JPanel panel = new JPanel(new BorderLayout());
    
  	//---------------------------------------------------------------------------
  	// Create screen inputs and view and edit key labels
  	//---------------------------------------------------------------------------
    userDefinedScreenSouth = new InputField("screen~id", new Validation("UD.FORMS,1", "MCU"), 20, true);
    screenKeySouth = new InputField("key~id", pass_verf, 7, true);
    viewAuthKeySouth = new AuthKeyLabel(false);
    editAuthKeySouth = new AuthKeyLabel(true);

    //---------------------------------------------------------------------------
  	// Adjust description sizes
  	//---------------------------------------------------------------------------
    userDefinedScreenSouth.setPreferredWidth(20);
    screenKeySouth.setPreferredWidth(20);
    
  	//---------------------------------------------------------------------------
  	// Add change listeners
  	//---------------------------------------------------------------------------
    userDefinedScreenSouth.addInputChangeListener(this);
    screenKeySouth.addInputChangeListener(this);

    viewAuthKeySouth.setForeground(Color.blue);
    editAuthKeySouth.setForeground(Color.blue);

    //---------------------------------------------------------------------------
  	// Add an input panel with the view and edit key panels
  	//---------------------------------------------------------------------------
    InputPanel ip = new InputPanel();
    ip.add("UD Screen ID", userDefinedScreenSouth);
    ip.add("Screen Key", screenKeySouth);
    ip.add(viewAuthKeySouth);
    ip.add(editAuthKeySouth);

    panel.add(ip, BorderLayout.CENTER);
    panel.setBorder(BorderFactory.createTitledBorder("South User Defined Screen"));

    return panel;
  }
	
	
  /**
   * This routine is called when the frame is first opened.
   * @param evt  The frame event that caused this method to be called.
   */
  public void frameOpened(EclipseFrameEvent evt)
  {
    String ud_screen_id = "";

    String screen_id = contentPane.getScreenID();
    EDynArray data = Tools.readRecord(SCREEN_FILE, screen_id);
    
    if (data != null)
    {
      //---------------------------------------------------------------------------
      // Set west screen values
      //---------------------------------------------------------------------------
      ud_screen_id = data.toString(1, WEST+1);
      userDefinedScreenWest.setValue(ud_screen_id);
      // Attribute 2 holds the key as two subvalues: 1 is the display text and 2 is the ID.
      screenKeyWest.setDisplayString(data.toString(2, WEST+1, 1));
      screenKeyWest.setID(data.toString(2, WEST+1, 2));

      //---------------------------------------------------------------------------
      // Set east screen values
      //---------------------------------------------------------------------------
      ud_screen_id = data.toString(1, EAST+1);
      userDefinedScreenEast.setValue(ud_screen_id);
      screenKeyEast.setDisplayString(data.toString(2, EAST+1, 1));
      screenKeyEast.setID(data.toString(2, EAST+1, 2));

      //---------------------------------------------------------------------------
      // Set south screen values
      //---------------------------------------------------------------------------
      ud_screen_id = data.toString(1, SOUTH+1);
      userDefinedScreenSouth.setValue(ud_screen_id);
      screenKeySouth.setDisplayString(data.toString(2, SOUTH+1, 1));
      screenKeySouth.setID(data.toString(2, SOUTH+1, 2));

    }

    // A side with no saved key starts with its key field disabled; inputValueChanged enables it
    // once a screen ID is entered.
    if (screenKeyWest.getDisplayString().isEmpty()) { screenKeyWest.setEnabled(false); }
    if (screenKeySouth.getDisplayString().isEmpty()) { screenKeySouth.setEnabled(false); }
    if (screenKeyEast.getDisplayString().isEmpty()) { screenKeyEast.setEnabled(false); }

    setAuthorizationLabels(userDefinedScreenWest, viewAuthKeyWest, editAuthKeyWest);
    setAuthorizationLabels(userDefinedScreenSouth, viewAuthKeySouth, editAuthKeySouth);
    setAuthorizationLabels(userDefinedScreenEast, viewAuthKeyEast, editAuthKeyEast);

    userDefinedScreenSouth.requestFocus();

    String message = "Warning! Any changes made to this screen will force the parent window"
      + "\u00fe(" + contentPane.getTitle() + ") to close without saving any changes."
      + "\u00fe\u00feIf you have made changes in the parent window, hit \"Cancel\" and save"
      + "\u00feyour changes before continuing.";

    showMessage(message);
  }


  /**
   * This routine is called when the frame is closed. If changes were made,
   * the parent window is closed without saving.
   */
  public void frameClosed(EclipseFrameEvent evt)
  {
    // Closing after any change also closes the parent without saving, as the opening warning says.
    if (changed)
    {
      contentPane.closeWindow(false);
    }
  }


  /**
   * This routine allows the content pane to stop closing.
   * @return boolean indicating whether the window should be allowed to
   *                 close.
   */
  public boolean windowCloseAllowed()
  {
    // OK saves without prompting; saveChanges itself still writes nothing unless changed is true.
    if (button_pressed && do_save)
    {
      saveChanges();
    }
    else if (changed)
    {
      //-----------------------------------------------------------------------
      // Ask user if changes should be saved or not
      //-----------------------------------------------------------------------
      int ans = EclipseOptionPane.showSaveDialog("ud~save", this, "User Defined screen attachments");

      // 6 is taken as Yes and 0 as Cancel; any other answer is treated as No.
      if (ans == EclipseOptionPane.YES_OPTION)
      {
        //---------------------------------------------------------------------
        // Yes
        //---------------------------------------------------------------------
        saveChanges();
      }
      else if (ans == EclipseOptionPane.CANCEL_OPTION)
      {
        //---------------------------------------------------------------------
        // Cancel
        //---------------------------------------------------------------------
        button_pressed = false;
        return false;
      }
      else
      {
        //---------------------------------------------------------------------
        // No
        //---------------------------------------------------------------------
        changed = false;
      }		
    }

    return true;
  }


  /**
   * This routine puts the view and edit keys and levels on the respective labels
   *
   * @param udScreen An InputField containing the user defined screen Id
   * @param viewLabel An AuthKeyLabel to hold the view authorization label
   * @param editLabel An AuthKeyLabel to hold the edit authorization label
   */
  private void setAuthorizationLabels(InputField udScreen, JLabel viewLabel, JLabel editLabel)
  {
    //---------------------------------------------------------------------------
    // Description of the view and edit keys and levels
    //---------------------------------------------------------------------------
    String view_key_label = "";
    String edit_key_label = "";

    //---------------------------------------------------------------------------
    // Initialize these pieces as empty strings in case they are not set
    //---------------------------------------------------------------------------
    String view_key = "";
    String view_level = "";
    String edit_key = "";
    String edit_level = "";

    String ud_screen_id = udScreen.getDisplayString();

    if (!ud_screen_id.isEmpty())
    {
      // UD.FORMS attributes 5 to 8 hold the view key, view level, edit key and edit level; a
      // missing record leaves all four empty.
      EDynArray ud_data = Tools.readRecord("UD.FORMS", ud_screen_id);

      if (ud_data != null)
      {
        //---------------------------------------------------------------------------
        // Pull the different authorization pieces and set them to the variables
        //---------------------------------------------------------------------------
        view_key = ud_data.toString(5);
        view_level = ud_data.toString(6);
        edit_key = ud_data.toString(7);
        edit_level = ud_data.toString(8);
      }
    }

    // An empty key shows "NONE", and a level is shown only next to a key, e.g. key "PAY" with
    // level "2" gives "PAY (Level 2)".
    if (view_key.isEmpty())
    {
      view_key_label = "NONE";
    }
    else
    {
      view_key_label = view_key;

      if (!view_level.isEmpty())
      {
        view_key_label += " (Level " + view_level + ")";
      }
    }

    if (edit_key.isEmpty())
    {
      edit_key_label = "NONE";
    }
    else
    {
      edit_key_label = edit_key;

      if (!edit_level.isEmpty())
      {
        edit_key_label += " (Level " + edit_level + ")";
      }
    }

    viewLabel.setText(view_key_label);
    editLabel.setText(edit_key_label);
  }


  /**
   * This routine handles button pushes.
   * @param evt  The action event cause by the button.
   */
  public void actionPerformed(ActionEvent evt)
  {
    Object source = evt.getSource();

    // Every EButton press counts as a button press, but only OK sets do_save.
    if (source instanceof EButton)
    {
      button_pressed = true;
    }

    if (source == ok_button)
    {
      do_save = true;
    }
    else
    {
      // Any source other than OK drops pending changes, so closing through Cancel neither saves
      // nor closes the parent.
      changed = false;
    }

    closeWindow();
  }


  /**
   * This routine saves the changes to the host
   */
  private void saveChanges()
  {
    if (changed)
    {
      //-----------------------------------------------------------------------
      // Get actual record to build
      //-----------------------------------------------------------------------
      boolean all_empty = true;
      EDynArray data = new EDynArray();

      if (!userDefinedScreenWest.getDisplayString().isEmpty())
      {
        all_empty = false;
      }

      data.set(1, WEST+1, userDefinedScreenWest.getDisplayString());

      String display = screenKeyWest.getDisplayString();
      String id = screenKeyWest.getID();

      // A blank side writes nothing in attribute 2, so no key is stored without a screen.
      if (userDefinedScreenWest.getDisplayString().isEmpty())
      {
        //---------------------------------------------------------------------
        // Do not set defaults for the keys if the screen is blank
        //---------------------------------------------------------------------
      }
      else
      {
        // A side with a screen but no key is saved as "ACTIVE" with ID "7".
        display = display.isEmpty() ? "ACTIVE" : display;
        id = id.isEmpty() ? "7" : id;

        data.set(2, WEST+1, 1, display);
        data.set(2, WEST+1, 2, id);
      }

      if (!userDefinedScreenEast.getDisplayString().isEmpty())
      {
        all_empty = false;
      }

      data.set(1, EAST+1, userDefinedScreenEast.getDisplayString());

      display = screenKeyEast.getDisplayString();
      id = screenKeyEast.getID();

      if (userDefinedScreenEast.getDisplayString().isEmpty())
      {
        //---------------------------------------------------------------------
        // Do not set defaults for the keys if the screen is blank
        //---------------------------------------------------------------------
      }
      else
      {
        display = display.isEmpty() ? "ACTIVE" : display;
        id = id.isEmpty() ? "7" : id;

        data.set(2, EAST+1, 1, display);
        data.set(2, EAST+1, 2, id);
      }

      if (!userDefinedScreenSouth.getDisplayString().isEmpty())
      {
        all_empty = false;
      }

      data.set(1, SOUTH+1, userDefinedScreenSouth.getDisplayString());

      display = screenKeySouth.getDisplayString();
      id = screenKeySouth.getID();

      if (userDefinedScreenSouth.getDisplayString().isEmpty())
      {
        //---------------------------------------------------------------------
        // Do not set defaults for the keys if the screen is blank
        //---------------------------------------------------------------------
      }
      else
      {
        display = display.isEmpty() ? "ACTIVE" : display;
        id = id.isEmpty() ? "7" : id;

        data.set(2, SOUTH+1, 1, display);
        data.set(2, SOUTH+1, 2, id);
      }

      //-----------------------------------------------------------------------
      // Save the changes
      //-----------------------------------------------------------------------
      String screen_id = contentPane.getScreenID();
    
      // When all three sides are blank the record is deleted instead of written empty.
      if (all_empty)
      {
        Tools.deleteRecord(SCREEN_FILE, screen_id);
      }
      else
      {
        Tools.writeRecord(SCREEN_FILE, screen_id, data);
      }
    }
  }


  /**
   * This routine requests the focus on the input component
   */
  private void requestComponentFocus(final Component comp)
  {
    // Focus is requested later through the thread pool, after the input event handling has
    // finished.
    Runnable r = new Runnable()
    {
      public void run()
      {
        comp.requestFocus();
      }
    };

    // Throw the runnable to the Application Thread Pool.
    ApplicationThreadPool.submit(r);
  }


  /**
   * This routine handles change events on input fields that
   * the content pane is listening to.
   * 
   * @param evt The InputChangeEvent fired by the inputs
   */
  public void inputValueChanged(InputChangeEvent evt)
  {
  	//---------------------------------------------------------------------------
  	// First set flag stating change has occured
  	//---------------------------------------------------------------------------
  	changed = true;
  
    String display = "";
	  Object source = evt.getSource();

    if (source == userDefinedScreenWest)
    {
      display = userDefinedScreenWest.getDisplayString();

      //---------------------------------------------------------------------
      // Make sure the same screen ID is not present on the other 2 sides
      //---------------------------------------------------------------------
      if (!display.isEmpty() && userDefinedScreenSouth.getDisplayString().equals(display))
      {
        showDuplicateError(display, "south");

        // The previous value is put back and focus returns so the user must pick another screen.
        userDefinedScreenWest.setValue(evt.getOldDisplayString());
        userDefinedScreenWest.requestFocus();
        return;
      }
      else if (!display.isEmpty() && userDefinedScreenEast.getDisplayString().equals(display))
      {
        showDuplicateError(display, "east");

        userDefinedScreenWest.setValue(evt.getOldDisplayString());
        userDefinedScreenWest.requestFocus();
        return;
      }

      //---------------------------------------------------------------------
      // Set authorization fields
      //---------------------------------------------------------------------
    	setAuthorizationLabels(userDefinedScreenWest, viewAuthKeyWest, editAuthKeyWest);

    	//---------------------------------------------------------------------
    	// If the description has not been set, do not allow entering key
    	//---------------------------------------------------------------------
    	if (display.isEmpty() == true)
      {
    		screenKeyWest.setValue("");
    		screenKeyWest.setEnabled(false);
    		requestComponentFocus(userDefinedScreenWest);
    	}
      else
      {
    		screenKeyWest.setEnabled(true);
    		requestComponentFocus(screenKeyWest);
    	}

    }
    else if (source == userDefinedScreenSouth)
    {
      display = userDefinedScreenSouth.getDisplayString();
      
      //---------------------------------------------------------------------
      // Make sure the same screen ID is not present on the other 2 sides
      //---------------------------------------------------------------------
      if (!display.isEmpty() && userDefinedScreenWest.getDisplayString().equals(display))
      {
        showDuplicateError(display, "west");

        userDefinedScreenSouth.setValue(evt.getOldDisplayString());
        userDefinedScreenSouth.requestFocus();
        return;
      }
      else if (!display.isEmpty() && userDefinedScreenEast.getDisplayString().equals(display))
      {
        showDuplicateError(display, "east");

        userDefinedScreenSouth.setValue(evt.getOldDisplayString());
        userDefinedScreenSouth.requestFocus();
        return;
      }

      //---------------------------------------------------------------------
      // Set authorization fields
      //---------------------------------------------------------------------
    	setAuthorizationLabels(userDefinedScreenSouth, viewAuthKeySouth, editAuthKeySouth);
    	
    	//---------------------------------------------------------------------
    	// If the description has not been set, do not allow entering key
    	//---------------------------------------------------------------------
    	if (userDefinedScreenSouth.getDisplayString().isEmpty() == true)
      {
    		screenKeySouth.setValue("");
    		screenKeySouth.setEnabled(false);
    		requestComponentFocus(userDefinedScreenSouth);
    	}
      else
      {
    		screenKeySouth.setEnabled(true);
    		requestComponentFocus(screenKeySouth);
    	}
    }
    else if (source == userDefinedScreenEast)
    {
      display = userDefinedScreenEast.getDisplayString();

      //---------------------------------------------------------------------
      // Make sure the same screen ID is not present on the other 2 sides
      //---------------------------------------------------------------------
      if (!display.isEmpty() && userDefinedScreenSouth.getDisplayString().equals(display))
      {
        showDuplicateError(display, "south");

        userDefinedScreenEast.setValue(evt.getOldDisplayString());
        userDefinedScreenEast.requestFocus();
        return;
      }
      else if (!display.isEmpty() && userDefinedScreenWest.getDisplayString().equals(display))
      {
        showDuplicateError(display, "west");

        userDefinedScreenEast.setValue(evt.getOldDisplayString());
        userDefinedScreenEast.requestFocus();
        return;
      }

      //---------------------------------------------------------------------
      // Set authorization fields
      //---------------------------------------------------------------------
    	setAuthorizationLabels(userDefinedScreenEast, viewAuthKeyEast, editAuthKeyEast);
    	
    	//---------------------------------------------------------------------
    	// If the description has not been set, do not allow entering key
    	//---------------------------------------------------------------------
    	if (userDefinedScreenEast.getDisplayString().isEmpty() == true)
      {
    		screenKeyEast.setValue("");
    		screenKeyEast.setEnabled(false);
    		requestComponentFocus(userDefinedScreenEast);
    	}
      else
      {
    		screenKeyEast.setEnabled(true);
    		requestComponentFocus(screenKeyEast);
    	}
    }
	}


  /**
   * This routine displays an error message that a duplicate UD Screen ID was added.
   *
   * @param screen The name of the screen id
   * @param location The side of the core screen already showing the screen
   */
  private void showDuplicateError(String screen, String location)
  {
    String error_message = "The UD Screen " + screen + " will already be displayed on the " + location + " side of the core screen.";
    EclipseOptionPane.showErrorMessage("duplicate~error", this, error_message);
  }

}
