/*
 * Editable ComboBox that filters its drop-down while the user types: after each key release it
 * rebuilds the item list from the list given at construction, keeping entries that contain the
 * typed text regardless of case, and opens the list if anything matched. When focus leaves,
 * isValidSelection decides whether to close the list or reopen it and take focus back. caretPos
 * carries the caret from Backspace or Delete across the refresh to moveCaret.
 */
package com.obnedor.inputs.fx;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class AutoCompleteComboBox extends ComboBox<String>
{

  private ObservableList<String> initialList;
  private boolean nullAllowed = false;
  private boolean validateSelection = true;
  private int     caretPos;


  public AutoCompleteComboBox(ObservableList<String> list)
  {
    // Kept as the unfiltered source for every later filter and for the validity check.
    initialList = list;
    this.setEditable(true);
    this.setItems(list);
    this.setPrefSize(200, 25);

    setOnKeyReleased(handleKeyEvents());

    this.focusedProperty().addListener((observable, oldValue, newValue) ->
    {
      if (!newValue)
      {
    	if (isValidSelection())
    	{
          hide();
    	}
    	else
    	{
    	  show();
    	  requestFocus();
    	}
      }
    });


  }


  public void setNullAllowed(boolean alllow)
  {
	nullAllowed = alllow;
  }

  public boolean nullAllowed()
  {
	return nullAllowed;
  }

  public void setValidateSelection(boolean validate)
  {
	validateSelection = validate;
  }

  public boolean getValidateSelection()
  {
	return validateSelection;
  }

  /**
   * Empty text fails unless nullAllowed; with validateSelection the text must equal an entry
   * exactly, so "apple" fails against ["Apple"] while "Apple" passes.
   */
  public boolean isValidSelection()
  {
    if (!nullAllowed)
    {
      if (getEditor().getText().equals(""))
      {
  	    return false;
      }
    }
    if (validateSelection)
    {
      if (!initialList.contains(getEditor().getText()))
      {
  	    return false;
      }
    }
    return true;
  }


  public EventHandler<KeyEvent> handleKeyEvents()
  {
	EventHandler<KeyEvent> r = new EventHandler<KeyEvent>()
     {
        @Override
        public void handle(KeyEvent event)
  	    {

  	    	 if (event.getCode() == KeyCode.UP)
  	    	 {
  	    		 // -1 tells moveCaret to put the caret at the end of the text.
  	    		 caretPos = -1;
  	    		 moveCaret(getEditor().getText().length());
  	    		 return;
  	    	 }
  	    	 else if (event.getCode() == KeyCode.DOWN)
  	    	 {
  	    		 if (!isShowing())
  	    			 show();
  	    		 caretPos = -1;
  	    		 moveCaret(getEditor().getText().length());
  	    		 return;
  	    	 }
  	    	 else if (event.getCode() == KeyCode.BACK_SPACE)
  	    	 {
  	    		 //capture caret_pos
  	    		 caretPos = getEditor().getCaretPosition();
  	    	 }
  	    	 else if (event.getCode() == KeyCode.DELETE)
  	    	 {
  	    		 //capture caret_pos
  	    		 caretPos = getEditor().getCaretPosition();
  	    	 }

  	    	 // Navigation keys, Tab and any Control combination return before filtering, leaving
  	    	 // the item list unchanged.
  	    	 if (event.getCode() == KeyCode.RIGHT || event.getCode() == KeyCode.LEFT || event.isControlDown() || event.getCode() == KeyCode.HOME
  	                  || event.getCode() == KeyCode.END || event.getCode() == KeyCode.TAB
  	                || event.getCode() == KeyCode.PAGE_UP || event.getCode() == KeyCode.PAGE_DOWN)
  	    	 {
  	    		 return;
  	    	 }

  	    	 ObservableList<String> list = FXCollections.observableArrayList();


  	    	 for (int i = 0; i < initialList.size(); i++)
  	    	 {
  	    		 // Case-insensitive substring match: typing "an" keeps "Banana" and "Mango" and
  	    		 // drops "Kiwi".
  	    		 if (initialList.get(i).toString().toLowerCase().contains(getEditor().getText().toLowerCase()))
  	    		 {
  	    			 list.add(initialList.get(i));
  	    		 }
  	    	 }

  	    	 // The text is saved because replacing the items can change the editor text; it is
  	    	 // restored with the caret below.
  	    	 String t = getEditor().getText();


  	    	 setItems(null);
  	    	 setItems(list);

  	    	 getEditor().setText(t);
  	    	 moveCaret(t.length());

  	    	 if (!list.isEmpty())
  	    	 {
  	    		 show();
  	    	 }

  	    }
  };
  return r;
  }

  private void moveCaret(int textLength)
  {
	    // -1 means end of text; otherwise the position captured on Backspace or Delete is
	    // restored, then reset so only this refresh uses it.
	    if (caretPos == -1)
	    {
	        getEditor().positionCaret(textLength);
	    } else
	    {
	        getEditor().positionCaret(caretPos);
	    }
	    caretPos = -1;
  }

}
