/*
 * Input field that offers the menu paths indexed from the given pane as its choices, with the
 * popup list always shown. The editor it creates reports the indexer's pane as its ContentPane,
 * tying the field to the pane whose menus it searches.
 */
package com.obnedor.widgets.menus;

import com.obnedor.ContentPane;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputFieldEditor;

import javax.swing.UIManager;

public class MenuSearchInput extends InputField {

	private static final long serialVersionUID = 1L;
	
	protected MenuIndexer indexer;
	
	public MenuSearchInput(ContentPane content) {	
		indexer = new MenuIndexer(content);
		
		help_id="h1";
		
		initComponents();
		
		active_bg = UIManager.getColor("InputField.highlight");
		disabled_bg = UIManager.getColor("control");
		
		allow_multiples=false;
		
		removeSecondaryButton();
		
		installKeyboardActions();
		installListeners();
		
		setMaximumCharacters(-1);
		setNullsAllowed(nulls_allowed);
		setPreferredWidth(35);

		// Menu paths serve as the validation data, so a chosen value is a path that
		// getComponentForMenu can resolve.
		DataValidation val = new DataValidation(indexer.getMenuData(),indexer.getMenuData() );
		val.setShowPopupAlways(true);
		setValidation(val);
	}

	@Override
	protected InputFieldEditor createEditor() {		
		return new DefaultInputEditor(this) {

			@Override
			public ContentPane getContentPane() {
				return MenuSearchInput.this.indexer.getContentPane();
			}
			
		};

	}

	public MenuIndexer getMenuIndexer(){
		return indexer;
	}
	
}
