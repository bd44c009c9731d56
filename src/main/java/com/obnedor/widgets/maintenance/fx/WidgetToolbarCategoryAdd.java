/*
 * Shows a modal dialog window that asks for a new widget category name and icon, and keeps the
 * outcome for the caller. The constructor builds the form and the Ok/Cancel row. Ok runs
 * validInputFields and, if the form is valid, records true in selectedOk and closes; Cancel
 * records false and closes. After the window closes, the caller reads isOk or selectedProperty,
 * then getCategory and getImageIcon.
 */
package com.obnedor.widgets.maintenance.fx;

import com.obnedor.EclipseOptionPane;
import com.obnedor.imaging.fx.ImageIcon;
import com.obnedor.inputs.fx.ImageComboBox;
import com.obnedor.widgets.files.WidgetIcon;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class WidgetToolbarCategoryAdd extends Stage
{
	// Layout Fields
	private VBox layout = new VBox();
	
	/**
	 * Records whether the dialog ended through a valid Ok. It starts false, so closing the window
	 * any other way also reads as not ok.
	 */
	private ReadOnlyBooleanWrapper selectedOk = new ReadOnlyBooleanWrapper();
	
	// Field-Components
	private ImageComboBox categoryIconComboBox;	
	private TextField categoryField;

	/**
	 * Constructor
	 */
	public WidgetToolbarCategoryAdd()
	{
		initStyle(StageStyle.DECORATED);
		initModality(Modality.APPLICATION_MODAL);
		
		layout.setSpacing(10);
		layout.setPadding(new Insets(10));
		
		layout.setMinHeight(150);
		layout.setMinWidth(350);
		
		layout.getChildren().addAll(createContent(), createControls());
		
		setTitle("Add New Widget Category");
		setScene(new Scene(layout));
		sizeToScene();
		
		// createContent has already created categoryField at this point, which is why the focus
		// request comes after the scene is built.
		categoryField.requestFocus();
	}
		
	private GridPane createContent()
	{
		GridPane gridPane = new GridPane();
		gridPane.setPadding(new Insets(5, 5, 5, 5));
		gridPane.setHgap(10);
		gridPane.setVgap(10);

		// Category Image Icon
		categoryIconComboBox = new ImageComboBox();
		categoryIconComboBox.setMinHeight(40D);
		
		// Category Name
		categoryField = new TextField();
		categoryField.setMinHeight(20D);
		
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

		// The icon combo box is filled with icons just after this, passing WidgetIcon.QUESTION to
		// fillAwesomIcons.
		gridPane.setStyle("-fx-font-size: 1em");

		// Initialization
		categoryIconComboBox.fillAwesomIcons(WidgetIcon.QUESTION);

		return gridPane;
	}
		
	private HBox createControls()
	{
		Button ok = new Button("Ok");
		ok.setOnAction(new EventHandler<ActionEvent>() 
		{
			@Override
			public void handle(ActionEvent event) 
			{
				// An invalid form leaves the dialog open with selectedOk unchanged.
				if (!validInputFields())
					return;
				
				selectedOk.set(true);
				close();
			}
		});
		
		Button cancel = new Button("Cancel");
		cancel.setOnAction(new EventHandler<ActionEvent>() 
		{
			@Override
			public void handle(ActionEvent event) 
			{
				selectedOk.set(false);
				close();
			}
		});

		HBox controls = new HBox(10);
		controls.getChildren().addAll(ok, cancel);
		controls.setAlignment(Pos.BOTTOM_CENTER);
		
		return controls;
	}
	
	/**
	 * Checks the name first and the icon second, shows an error for the first failure and moves
	 * focus there. An empty name is rejected, but a name of only spaces passes.
	 */
	private boolean validInputFields()
	{
		if (categoryField.getText().equals(""))
		{
			EclipseOptionPane.showErrorMessage("categoryReq", null, "Please specify a Category name.");
			categoryField.requestFocus();
			return false;			
		}
		
		if (categoryIconComboBox.getValue() == null)
		{
			EclipseOptionPane.showErrorMessage("categoryIconReq", null, "Please specify an icon for this new category.");
			categoryIconComboBox.requestFocus();
			return false;						
		}
		
		return true;
	}
	
	public boolean isOk()
	{
		return selectedOk.get();
	}
	
	public String getCategory()
	{
		return categoryField.getText();
	}
	
	/**
	 * Expects an icon to be selected, which Ok's validation requires before it reports success.
	 */
	public WidgetIcon getImageIcon()
	{
		ImageIcon categoryImageIcon = categoryIconComboBox.getSelectionModel().getSelectedItem();
		WidgetIcon imageIcon = categoryImageIcon.getAwesomeIcon();
		return imageIcon;
	}
	
	/**
	 * Exposes a read-only view of selectedOk so callers can listen for the result without being
	 * able to set it.
	 */
	public ReadOnlyBooleanProperty selectedProperty()
	{
		return selectedOk.getReadOnlyProperty();
	}
}
