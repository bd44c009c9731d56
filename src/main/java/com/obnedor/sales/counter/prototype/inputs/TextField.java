/*
 * Text input built on FieldComponent with a TextFieldEditor, which turns edits into deferred
 * validation requests. Each document edit restarts a one-shot 1000 ms Swing Timer and shows the
 * error icon. When the timer fires, the text is classified and a CANCEL_POPUP or INITIAL
 * ValidationEvent goes to ValidationListeners, while an action from the editor sends SELECTION at
 * once. Events are built and delivered on ApplicationThreadPool threads. Without a timer, each
 * edit instead makes the editor fire an ESC focus key.
 */
package com.obnedor.sales.counter.prototype.inputs;

import com.obnedor.EComponentDelegate;
import com.obnedor.Tools;
import com.obnedor.client.ClientResources;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

public class TextField extends FieldComponent<TextFieldEditor> implements DocumentListener, ActionListener {

	/**
	 * Holds ValidationListeners; it hides the inherited field of the same name, which still holds
	 * the help listeners.
	 */
	protected EventListenerList listenerList = new EventListenerList();
	protected Timer 			validationTimer;
	/**
	 * Assigned in createEditor during the super constructor; having no initializer, it isn't reset
	 * when TextField's fields initialize.
	 */
	protected EComponentDelegate eCompDelegate;	

	public TextField() {
		this(-1, null);
	}
	
	public TextField(int charWidth, FieldValue value) {
		super(charWidth, value);
		// The editor stays read-only until the worker has created the timer and re-enabled
		// editing.
		this.getEditorComponent().setEditable(false);

		EclipseThreadWorker timerWorker = new EclipseThreadWorker() {
			@Override
			protected Void run() {
				createValidationTimer();
				getEditorComponent().setEditable(true);				
				return null;
			}
			
		};
		
		// The worker runs directly when the helper reports a non-UI thread; otherwise it goes
		// through executeWithoutUI.
		if (!EclipseThreadHelper.isThreadForNonUI()) {
			EclipseThreadHelper.executeWithoutUI(timerWorker);
		} else {
			timerWorker.execute();
		}
			
		
		// Every TextField gets this default help listener, so double-clicking its info icon shows
		// a plain message dialog.
		addFieldHelpListener(new FieldHelpListener(){
			public void fieldHelpActivated(FieldHelpEvent e) {
				JOptionPane.showMessageDialog(getEditorComponent(), "Field Help");
			}
		});
	}
	
	public void setText(String text){
		//TODO: disable validation search
		if (validationTimer != null) validationTimer.stop();
		// Detaching the document listener keeps programmatic text from restarting the timer or
		// raising the error icon.
		this.getEditorComponent().getDocument().removeDocumentListener(this);
		this.getEditorComponent().setText(text);
		if (validationTimer != null) validationTimer.stop();
		this.getEditorComponent().getDocument().addDocumentListener(this);
	}
	
	public void setHelpID(String helpID) {
		this.getEditorComponent().setHelpID(helpID);
	}
	
	public String getHelpID() {
		return this.getEditorComponent().getHelpID();
	}
	
	public static final int VALIDATION_PAUSE_INTERVAL = 1000; //milliseconds
	protected void createValidationTimer() {
		// The timer exists only when the control record doesn't deactivate it and auto validation
		// is enabled; otherwise it stays null and isAutoValidation is false.
		boolean isDeactivated = Tools.readControlRecord("OVERRIDE.AUTO.COMPLETE").toBoolean();
		if (!isDeactivated && ClientResources.getEnableAutoValidation()) {
			this.validationTimer = new Timer(VALIDATION_PAUSE_INTERVAL, this);
			// Fires once per restart, 1000 ms after the last edit.
			this.validationTimer.setRepeats(false);
		}
	}
	
	protected TextFieldEditor createEditor() {
		TextFieldEditor field = null;
		// A width of 0 or less, including the default -1, falls back to 10 columns.
		if (this.characterWidth > 0){
			field = new TextFieldEditor(this.characterWidth, "");
		} else {
			field = new TextFieldEditor(10, "");
		}
		
		field.getDocument().addDocumentListener(this);
		field.addActionListener(this);
		
		eCompDelegate = new EComponentDelegate(field);
		return field;
	}
	
	/**
	 * Removing before adding leaves exactly one registration on the current document.
	 */
	public void refreshDocumentListener(){
		this.getEditorComponent().getDocument().removeDocumentListener(this);
		this.getEditorComponent().getDocument().addDocumentListener(this);
	}
	
	//Listener support
	public synchronized void addValidationListener(ValidationListener listener) {
	     listenerList.add(ValidationListener.class, listener);
	}
	 
	public synchronized void removeValidationListener(ValidationListener listener) {
	     listenerList.remove(ValidationListener.class, listener);
	}
	
	protected void fireValidationEvents(final ValidationEvent.EventType type, final boolean help) {
		Runnable r = new Runnable(){
		     public void run(){
		     	fireValidationEventsImpl(type, help);
		     }
		};
		// Listeners run on a pool thread, not the caller's, so they can't assume the Swing event
		// thread.
		ApplicationThreadPool.submit(r);
	}
	
	protected void raiseInvalidFlag() {
		if (validationTimer != null) {
			// restart resets the countdown, so typing "abcd" quickly gives one firing about 1000
			// ms after the last key rather than four.
			validationTimer.restart();
			this.setErrorIconEnabled(true);
		} else {
			// Simulate the user hitting escape on a pending search popup
			// in order to raise the invalid flag.
			TextField.this.getEditorComponent().fireKeyFocusEvent(FocusKeyEvent.KeyType.ESC, new KeyEvent(TextField.this.getEditorComponent(),
					KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, 0, '\u001b'));
		}
	}

	protected void fireValidationEventsImpl(final ValidationEvent.EventType type, final boolean help) {
	     // Guaranteed to return a non-null array
		ValidationEvent e = new ValidationEvent(this, getEditorComponent().getText());
		e.setHelp(help);
		e.setType(type);

		ValidationListener[] listeners = listenerList.getListeners(ValidationListener.class);
	     for (ValidationListener listener : listeners){
	    	 listener.validate(e);
	     }
	}
	
	public boolean isAutoValidation() {
		return validationTimer != null;
	}

	public void changedUpdate(DocumentEvent e) {
		raiseInvalidFlag();
	}

	public void insertUpdate(DocumentEvent e) {
		raiseInvalidFlag();
	}

	public void removeUpdate(DocumentEvent e) {
		raiseInvalidFlag();
	}

	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource().equals(validationTimer)) {
			validationTimer.stop();
			
			// Examples: "abc" (length 3, no '#'), "abcd" and ".." go to INITIAL; "ab" and "#ab"
			// send CANCEL_POPUP unless Tools.uniDouble gives a value strictly between 0 and 1.
			String searchString = getEditorComponent().getText();
			
			double numeric = Tools.uniDouble(searchString);
			
			// Short inputs cancel the search popup, except ".." and fractions between 0 and 1
			if ( searchString.length() < 4 &&
					(
						(searchString.length() < 3 ||
							searchString.startsWith("#")
						)
						
					&&
							!searchString.equals("..") &&
							
							!(numeric > 0 && numeric < 1) 
					)
			) {
				fireValidationEvents(ValidationEvent.EventType.CANCEL_POPUP, false);
				
			} else {
				fireValidationEvents(ValidationEvent.EventType.INITIAL, false);
			}
			
		} else if (e.getSource().equals(getEditorComponent())) {
			if (validationTimer != null) {
				validationTimer.stop();
			} 
			
			// An action from the editor stops any pending timer, so the same text isn't also sent
			// as INITIAL, then requests SELECTION.
			fireValidationEvents(ValidationEvent.EventType.SELECTION, false);
		}
	}


	public EComponentDelegate getECompDelegate() {
		return eCompDelegate;
	}


}
