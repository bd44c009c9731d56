/*
 * Provides a content-pane form for adding or editing a widget toolbar category name and its icon.
 * A null category means add mode; otherwise initContent loads the given name and icon into the
 * form. Ok, by click or Enter, runs validInputFields, which rejects an empty name, a name already
 * in the container's categories and a missing icon. On success, Ok marks the result valid and
 * closes; Cancel marks it invalid. Callers read isValid, getCategory and getImageIcon once the
 * pane closes.
 */
package com.obnedor.widgets.maintenance.fx;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.fx.ContentPaneFX;
import com.obnedor.fx.EclipseWidgetContainerFX;
import com.obnedor.imaging.fx.ImageIcon;
import com.obnedor.inputs.fx.ImageComboBox;
import com.obnedor.widgets.files.WidgetIcon;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class WidgetToolbarCategoryEdit extends ContentPaneFX implements EventHandler<ActionEvent>
{
	// Layout Fields
	private VBox layout = new VBox();

	// Field-Components
	private ImageComboBox categoryIconComboBox;	
	private TextField categoryField;
	
	// Vars
	private String category;
	private String categoryIconName;
	private EDynArray toolbarCategories;
	/**
	 * Read through isValid; it becomes true only after validInputFields passes on an Ok action.
	 */
	private boolean validCategory = false;
	
	public WidgetToolbarCategoryEdit()
	{
		this(null, null);
	}
	
	/**
	 * Constructor
	 * @param category - Category to edit
	 * @param iconName - Category Icon
	 */
	public WidgetToolbarCategoryEdit(String category, String iconName)
	{
		// Only stores the arguments. The form is built later in initContent, so the input fields
		// stay null until that runs.
		super("");
		setId("categoryEditWindow");
		
		// Init Category
		this.category = category;
		this.categoryIconName = iconName;
	}
	
	@Override
	public void initContent() 
	{	
		layout.setSpacing(10);
		layout.setPadding(new Insets(10));
		layout.setMinHeight(150);
		layout.setMinWidth(350);
			
		layout.getChildren().addAll(createContent(), createControls());
		
		// No category given means a new category is being added
		if (category == null)
		{
			setTitle("Add New Widget Category");
		}
		else
		{
			setTitle("Edit Widget Category");
			
			// Load the category into the form
			loadCategory(category, categoryIconName);
		}
		
		// Get all the current categories for validation
		toolbarCategories = EclipseWidgetContainerFX.getInstance().getWidgetCategories();
			
		// The categories fetched just above back the duplicate-name check in validInputFields, so
		// they must be loaded before any Ok can be handled.
		categoryField.requestFocus();	
		setCenter(layout);
	}
	
	private GridPane createContent()
	{
		GridPane gridPane = new GridPane();
		gridPane.setPadding(new Insets(5, 5, 5, 5));
		gridPane.setHgap(10);
		gridPane.setVgap(10);

		// Category Image Icon
		categoryIconComboBox = new ImageComboBox();
		categoryIconComboBox.setId("categoryImageIcon");
		categoryIconComboBox.setMinHeight(40D);
		// Registers keyPressHandler, so Enter in this field is turned into a TAB press and any key
		// clears the red error borders.
		this.addKeyPressListener(categoryIconComboBox);
		
		// Category Name
		categoryField = new TextField();
		categoryField.setId("categoryName");
		categoryField.setPromptText("Enter Category Name");
		categoryField.setMinHeight(20D);
		this.addKeyPressListener(categoryField);
		
		// Layout Components
		int col = 0;
		int row = 0;

		gridPane.add(new Label("Widget Category"), col, row);
		col++;
		gridPane.add(categoryField, col, row);
		row++;
		col = 0;

		gridPane.add(new Label("Widget Category Image Icon"), col, row);
		col++;
		gridPane.add(categoryIconComboBox, col, row);

		gridPane.setStyle("-fx-font-size: 1em");

		// Initialization
		categoryIconComboBox.fillAwesomIcons(null);

		return gridPane;
	}
	
	/**
	 * Both buttons share this pane as their action handler and also get their own Enter-key
	 * handlers.
	 */
	private HBox createControls()
	{
		Button ok = new Button("_Ok");
		ok.setId("ok");
		ok.setMnemonicParsing(true);
		ok.setDefaultButton(true);
		ok.setOnAction(this);
		// Handles Enter on the focused Ok button by validating first. Only on success does it
		// consume the event, set the result valid and close; a failed check leaves the event
		// unconsumed.
		ok.setOnKeyPressed(new EventHandler<KeyEvent>() 
		{
			@Override
			public void handle(KeyEvent keyEvent) 
			{
				if (keyEvent.getCode() == KeyCode.ENTER)
				{
					if (!validInputFields())
						return;
					
					keyEvent.consume();		
					setValid(true);
					closeWindow();
				}
			}				
		});
		
		Button cancel = new Button("_Cancel");
		cancel.setId("cancel");
		cancel.setMnemonicParsing(true);
		cancel.setOnAction(this);
		// Enter on Cancel closes with an invalid result and skips validation.
		cancel.setOnKeyPressed(new EventHandler<KeyEvent>() 
		{
			@Override
			public void handle(KeyEvent keyEvent) 
			{
				if (keyEvent.getCode() == KeyCode.ENTER)
				{
					keyEvent.consume();		
					setValid(false);
					closeWindow();
				}
			}				
		});

		HBox controls = new HBox(10);
		controls.getChildren().addAll(ok, cancel);
		controls.setAlignment(Pos.BOTTOM_CENTER);
		
		return controls;
	}
	
	/**
	 * Tells the buttons apart by an id starting with "ok". The other button, Cancel, sets the
	 * result invalid and calls closeWindow(false), while a valid Ok calls closeWindow() with no
	 * argument.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) 
	{
	    if (evt.getSource() instanceof Button)
	    {
	    	evt.consume();
			if (((Button) evt.getSource()).getId().startsWith("ok"))
			{
				if (!validInputFields())
					return;
				
				setValid(true);
				closeWindow();			
			}
			else
			{ 
				setValid(false);			
				closeWindow(false);
			}
	    }
	}
	
	/**
	 * Reports the form's validity through validInputFields, with the same red borders and focus
	 * moves as an Ok.
	 */
	@Override
	public boolean windowCloseAllowed()
	{
		if (!validInputFields())
			return false;
		
		return true;
	}

	private void loadCategory(String category, String iconName)
	{
		categoryField.setText(category);

		WidgetIcon icon;
		try
		{
			// WidgetIcon.valueOf throws both for a name with no matching constant and for a null
			// name, so both cases fall back to ICON_NOT_FOUND.
			icon = WidgetIcon.valueOf(iconName);
		} 
		catch (Exception e)
		{
			icon = WidgetIcon.ICON_NOT_FOUND;
		}

		categoryIconComboBox.fillAwesomIcons(icon);		
	}
	
	/**
	 * Runs three checks in order and stops at the first failure, putting a red border on the
	 * failing field; the duplicate case only refocuses the name field. The duplicate check is
	 * skipped when editing with the name unchanged, so saving "Sales" as "Sales" passes. A new or
	 * changed name fails when Tools.locate returns a positive position for it in
	 * toolbarCategories.
	 */
	private boolean validInputFields()
	{
		if (categoryField.getText().equals(""))
		{
			categoryField.setStyle("-fx-border-color: red; -fx-border-width:2; -fx-border-style:solid;-fx-border-radius: 0.25em;");
			categoryField.requestFocus();
			return false;			
		}
		
		// Make sure category isn't already in the list.
		if( ((category == null) || (!category.equals(categoryField.getText()))) && (Tools.locate(categoryField.getText(), toolbarCategories, 0)>0) )
		{
			categoryField.requestFocus();
			return false;
		}
				
		if (categoryIconComboBox.getSelectionModel().getSelectedItem() == null)
		{
			categoryIconComboBox.setStyle("-fx-border-color: red; -fx-border-width:2; -fx-border-style:solid;-fx-border-radius: 0.25em;");
			categoryIconComboBox.requestFocus();
			return false;						
		}
		
		return true;
	}
	
	// Validation
	public boolean isValid()
	{
		return validCategory;
	}
	
	private void setValid(boolean valid) 
	{
		validCategory = valid;
	}
	
	// Accessors
	public String getCategory()
	{
		return categoryField.getText();
	}
	
	public WidgetIcon getImageIcon()
	{
		// Expects an icon to be selected, which validInputFields requires before Ok succeeds.
		ImageIcon categoryImageIcon = categoryIconComboBox.getSelectionModel().getSelectedItem();
		WidgetIcon imageIcon = categoryImageIcon.getAwesomeIcon();
		return imageIcon;
	}
	
	/**
	 * Add a key press handler to the given input field
	 * @param field
	 */
	  private void addKeyPressListener(Node field)
	  {
	        // Only text fields, combo boxes, check boxes and date pickers get the handler
	        if (field instanceof TextField || field instanceof ComboBox || field instanceof CheckBox || field instanceof DatePicker)
	        	field.setOnKeyPressed(keyPressHandler);	                
	  }
	    
	    /**
	     * The event that handles the key press by firing off a tab key press if needed
	     */
	    protected EventHandler<KeyEvent> keyPressHandler = new EventHandler<KeyEvent>()
	    {	
	    	// Enter is consumed and replaced by a synthetic TAB key press fired on the same node.
	    	// Every key press, Enter or not, resets both red borders that validInputFields may
	    	// have set.
	    	@Override
	        public void handle( KeyEvent event )
	        {
	        	// If the event is the enter key, fire off a tab
	        	if (event.getCode() == KeyCode.ENTER)
	        	{
	        		event.consume();
	                ((Node)event.getSource()).fireEvent(new KeyEvent(event.getSource(), event.getTarget(), event.getEventType(), null, "TAB", KeyCode.TAB, false, false, false, false));
	        	}
	        	
	        	// Remove red borders from the nodes
	        	categoryField.setStyle("-fx-border-color: transparent; -fx-border-width:1; -fx-border-style:solid;-fx-border-radius: 0.25em;");
	        	categoryIconComboBox.setStyle("");
	        }
	    };
	
}
