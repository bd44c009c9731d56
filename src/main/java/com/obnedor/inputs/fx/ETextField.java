package com.obnedor.inputs.fx;

import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.UserPreferences;
import com.obnedor.client.ClientResources;
import com.obnedor.sales.counter.prototype.inputs.ValidationEvent;
import com.obnedor.sales.counter.prototype.inputs.ValidationListener;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;

import java.awt.Color;
import java.awt.event.ActionListener;

import javafx.animation.FadeTransition;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import javax.swing.Timer;
import javax.swing.event.EventListenerList;

import org.controlsfx.control.textfield.CustomTextField;

/**
 * Text field that schedules validation after a pause in typing. When the one-shot timer fires,
 * listeners get INITIAL or CANCEL_POPUP, and pressing Enter sends SELECTION. The field listens to
 * its own text changes, its own action events and the Swing timer ticks.
 */
public class ETextField extends CustomTextField implements ActionListener, EventHandler<ActionEvent>, ChangeListener<String> {

	protected EventListenerList listenerList = new EventListenerList();
	
	protected Timer validationTimer;
	
	protected String helpID;
	protected String oldText;
	
	/** To store duration of the fade in the animation */
	private static final Duration FADE_DURATION = Duration.millis(350);
	
	public static final int VALIDATION_PAUSE_INTERVAL = 1000;
	
	public ETextField() {
		super();
		setupUI();
		textProperty().addListener(this);
		setOnAction(this);
		// Have this timer running on a non-UI thread
		final EclipseThreadWorker timerWorker = new EclipseThreadWorker() { 
			@Override
			protected Void run() {
				createValidationTimer();
				return null; 
			}
		};
		// The timer is built on a non-UI thread: handed off when called from elsewhere, run in
		// place when already on one.
		if (!EclipseThreadHelper.isThreadForNonUI())
			EclipseThreadHelper.executeWithoutUI(timerWorker);
		else
			timerWorker.execute();
	}
	private void setupUI(){
		getStyleClass().add("default-text-input");
		if(UserPreferences.getBooleanField(UserPreferences.USE_HIGHLIGHT)){
			getStyleClass().add("default-text-input-highlight");
		}
        getStyleClass().add("clearable-field");
        
        // some region that will display the clear button graphic
        Region clearButton = new Region();
        clearButton.getStyleClass().addAll("graphic");
        
        // a stackpane is used to apply a style class to the same
        // component that handles any actions fired in the button
        StackPane clearButtonPane = new StackPane(clearButton);
        clearButtonPane.getStyleClass().addAll("clear-button");
        // The button starts hidden, and the text listener fades it in on the first non-empty text.
        clearButtonPane.setOpacity(0.0);
        clearButtonPane.setCursor(Cursor.DEFAULT);
        // Clearing the text also fires the text listener, which fades the button out again.
        clearButtonPane.setOnMouseReleased(event -> {
            clear();
        });
        
        rightProperty().set(clearButtonPane);
        
     // a fade transition for the clear button
        final FadeTransition fader = new FadeTransition( FADE_DURATION, clearButtonPane );
        fader.setCycleCount( 1 );

        // add listener that will toggle the button display and
        // fade in/out depending on whether the field is empty
        textProperty().addListener( new InvalidationListener() {

            @Override
            public void invalidated( Observable observable ) {
                // get current text in field
                String text = getText();
                
                boolean isTextEmpty = text == null || text.isEmpty();
                // Visibility is read from the current opacity, so a button partway through fading
                // in already counts as visible.
                boolean isButtonVisible = fader.getNode().getOpacity() > 0;
                
                if( isTextEmpty && isButtonVisible ) {
                    // text is empty and the button is visible
                    // so fade button out
                    setButtonVisible( false );
                    
                } else if( !isTextEmpty && !isButtonVisible ) {
                    // text is not empty and the button is invisible
                    // so fade button in
                    setButtonVisible( true );
                    
                }
                
            }
            
            private void setButtonVisible( boolean visible ) {
                // configure fader to fade in from current opacity to 
                // opacity value of 1 (or 0 if fading out)
                fader.setFromValue( visible ? 0 : 1);
                fader.setToValue( visible ? 1 : 0 );
                
                // play the fader
                fader.play();
                // This replaces the previous finish handler, so only the handler from the latest
                // fade runs.
                fader.setOnFinished(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						if(visible) {
							getStyleClass().add("text-field-no-background-image");
						} else {
							getStyleClass().remove("text-field-no-background-image");
						}
					}
				});
            }
            
        });
	}
	protected void createValidationTimer() {
		boolean isDeactivated = Tools.readControlRecord("OVERRIDE.AUTO.COMPLETE").toBoolean();
		if (!isDeactivated && ClientResources.getEnableAutoValidation()) {
			// The timer exists only when OVERRIDE.AUTO.COMPLETE is off and auto validation is
			// enabled. Otherwise it stays null, isAutoValidation returns false, and typing sends
			// Escape instead. It does not repeat, so one pause gives one tick.
			validationTimer = new Timer(VALIDATION_PAUSE_INTERVAL, this);
			validationTimer.setRepeats(false);
		}
	}

	/**
	 * Afterwards isAutoValidation is false, and raiseInvalidFlag closes popups instead of
	 * scheduling validation.
	 */
	public void disableValidationTimer() {
		if (validationTimer!=null) {
			validationTimer.stop();
			validationTimer = null;
		}
	}
	
	public synchronized void addValidationListener(ValidationListener listener) {
		listenerList.add(ValidationListener.class, listener);
	}
	public synchronized void removeValidationListener(ValidationListener listener) {
		listenerList.remove(ValidationListener.class, listener);
	}
	
	protected void fireValidationEvents(final ValidationEvent.EventType type, final boolean help) {
		Runnable r = new Runnable() {
			public void run() {
				fireValidationEventsImpl(type, help);
			}
		};
		// Listeners are called from a task submitted to ApplicationThreadPool, not on the thread
		// that fired the event.
		ApplicationThreadPool.submit(r);
	}
	protected void fireValidationEventsImpl(ValidationEvent.EventType type, boolean help) {
		String currText = getText();
		ValidationEvent e = new ValidationEvent(this, currText);
		e.setHelp(help);
		e.setType(type);
		// Each event carries the text from the previous firing as its old text, and this is
		// updated before the listeners run.
		e.setOldText(oldText);
		oldText = currText;
		// getListeners returns an array copy, so adding or removing listeners during dispatch does
		// not affect this round.
		ValidationListener[] listeners = listenerList.getListeners(ValidationListener.class);
		for (ValidationListener listener : listeners)
			listener.validate(e);
	}

	public boolean isAutoValidation() {
		return (validationTimer != null);
	}
	public String getHelpID() {
		return helpID;
	}
	public void setHelpID(String helpID) {
		this.helpID = helpID;
	}
	
	/**
	 * Each restart pushes validation back a full VALIDATION_PAUSE_INTERVAL (1000 ms), so it fires
	 * only after a second without changes.
	 */
	protected void raiseInvalidFlag() {
		if (validationTimer!=null)
			validationTimer.restart();
		else
			cancelPopup();
	}
	private void cancelPopup() {
		KeyEvent keyEvent = new KeyEvent(KeyEvent.KEY_RELEASED, "\u001b", "\u001b", KeyCode.ESCAPE, false, false, false,
                false);
		fireEvent(keyEvent);
	}
	@Override
	public void changed(
			ObservableValue<? extends String> observable, String oldValue,	String newValue) {
		// An empty new value only stops the timer, so clearing the field schedules no validation.
		if (!oldValue.equals(newValue)) {
			if (validationTimer != null) { // if the suggestions process is running then stop it
				validationTimer.stop();
			}
			if((newValue != null) && (!newValue.isEmpty())) {
				raiseInvalidFlag();
			}
		}
	}
	@Override
	public void actionPerformed(java.awt.event.ActionEvent e) {
		// Only ticks from the validation timer are acted on.
		if (e.getSource().equals(validationTimer)) {
			validationTimer.stop();
			String searchString = this.getText();
			// The numeric rule only matters below 3 characters, because any 3-character entry not
			// starting with "#" already passes. "#12" is cancelled, while "abc" searches.
			double numeric = Tools.uniDouble(searchString);
			// Searching is allowed when the entry:
			// 1. has at least 4 characters,
			// 2. has at least 3 characters and does not start with "#",
			// 3. is exactly "..",
			// 4. or is a number between 0 and 1.
			if (searchString.length() >= 4
					|| (searchString.length() >= 3 && !searchString.startsWith("#"))
					|| searchString.equals("..")
					|| (numeric > 0 && numeric < 1)) {
				// ALLOW TO SEARCH
				fireValidationEvents(ValidationEvent.EventType.INITIAL, false);
			} else {
				// Cancel any existing popups
				fireValidationEvents(ValidationEvent.EventType.CANCEL_POPUP, false);
			}	
		}
	}
	@Override
	public void handle(ActionEvent event) {
		// Only this field's own action (Enter) counts. The pending timer is stopped so no INITIAL
		// event follows the SELECTION.
		if (event.getSource().equals(this)) {
			if (validationTimer != null) { // if the suggestions process is running then stop it
				validationTimer.stop();
			}
			fireValidationEvents(ValidationEvent.EventType.SELECTION, false);
		}
	}
	public void removeIcon() {
		this.setStyle("");
	}
	public void addIcon(String imageName) {
		// The image is resolved under images/ next to EclipseWindowController. The whole inline
		// style is replaced, so removeIcon also clears any other inline style.
		String image = EclipseWindowController.class.getResource("images/" + imageName).toExternalForm();
		this.setStyle("-fx-background-image:url('" + image + "');-fx-background-repeat: no-repeat;-fx-background-position: right center;");
	}
	public Color getInActiveColor() {
		return  null;
	}
}
