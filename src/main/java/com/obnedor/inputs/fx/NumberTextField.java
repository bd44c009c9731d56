/*
 * Edits a decimal amount held in a BigDecimal property, reconciling the typed text with that value
 * when the user presses Enter or leaves the field. parseAndFormatInput reads the text with the
 * input format, falls back to the output format, then writes the value back with the output
 * format. Setting the number directly writes it with the input format through a property listener.
 * Key filters limit typing and turn Enter into Tab, and with flagOverride on, the text turns bold
 * while it differs from the formatted default.
 */
package com.obnedor.inputs.fx;

import com.obnedor.Tools;

import java.awt.AWTException;
import java.awt.Robot;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javafx.animation.FadeTransition;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.Duration;

public class NumberTextField extends TextField {
	
	/**
	 * Formatting characters count too: in a US-English locale "1,234,567.89" already has 12
	 * characters, so further typing is blocked unless the whole text is selected.
	 */
	private int maxLength = 12;
	private final DecimalFormat inputFormat;
	private final DecimalFormat outputFormat;
	private ObjectProperty<BigDecimal> number;
	private FadeTransition fadeIn;
	private String defaultValue;
	private boolean flagOverride;
	private boolean negativesAllowed;
	private String allowedCharacters;
	public NumberTextField() {
		this(BigDecimal.ZERO);
		// The value stays zero but the field shows empty text, which parseAndFormatInput leaves
		// alone until the user types.
		this.setText("");
	}
	public NumberTextField(BigDecimal defaultValue) {
		this(defaultValue, DecimalFormat.getInstance(), DecimalFormat.getInstance(), true);
	}
	public NumberTextField(NumberFormat inputFormat, NumberFormat outputFormat) {
		this(BigDecimal.ZERO, inputFormat, outputFormat, false);
		this.setText("");
	}
	public NumberTextField(BigDecimal defaultValue, NumberFormat inputFormat, NumberFormat outputFormat, boolean flagOverride) {
		this.number = new SimpleObjectProperty<BigDecimal>();
		this.fadeIn = new FadeTransition(Duration.millis(500));
		this.inputFormat = (DecimalFormat)inputFormat;
		this.outputFormat = (DecimalFormat)outputFormat;
		this.flagOverride = flagOverride;
		this.allowedCharacters = "[%$,.0-9]";
		this.negativesAllowed = false;
		if (defaultValue == null) {
			defaultValue = BigDecimal.ZERO;
		}
		// The number listener is not attached yet, so this call writes no text.
		this.setNumber(defaultValue);
		initHandlers();
		this.setPrefSize(110.0, 25.0);
		this.addEventFilter(KeyEvent.KEY_TYPED, handleKeyEvents());
		this.addEventFilter(KeyEvent.KEY_PRESSED, handleKeyEvents());
		this.setAlignment(Pos.CENTER);
		this.setText(defaultValue.toPlainString());
		parseAndFormatInput();
		// The remembered default is the formatted text, because flagUserOverride compares text,
		// not numbers.
		this.defaultValue = this.getText();
		// Create an opacity fade in transition.
		fadeIn.setNode(this);
		fadeIn.setFromValue(0.0);
		fadeIn.setToValue(1.0);
		fadeIn.setCycleCount(1);
		fadeIn.setAutoReverse(false);
	}
	
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	public int getMaxLength() {
		return maxLength;
	}
	private void initHandlers() {
		this.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				parseAndFormatInput();
				flagUserOverride();
			}
		});
		this.focusedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(
					ObservableValue<? extends Boolean> observable,
					Boolean oldValue, Boolean newValue) {
				// Losing focus commits the typed text; gaining focus selects it all so the next
				// keystroke replaces the value.
				if (!newValue) {
					parseAndFormatInput();
					flagUserOverride();
				} else{
					NumberTextField.this.selectAll();
				}
			}
		});

		this.numberProperty().addListener(new ChangeListener<BigDecimal>() {

			@Override
			public void changed(
					ObservableValue<? extends BigDecimal> obserable,
					BigDecimal oldValue, BigDecimal newValue) {
				// Any value change, including the one inside parseAndFormatInput, rewrites the
				// text in the input format; this format call does not accept a null value.
				NumberTextField.this.setText(inputFormat.format(newValue));
			}
		});
	}
	protected void flagUserOverride() {
		if (this.flagOverride){
			// Bold the text while it differs from the default value.
			String newValue = this.getText();
			if (!newValue.equals(this.defaultValue)) {
				if (!this.getStyleClass().contains("bold"))
					this.getStyleClass().add("bold");
			} else {
				this.getStyleClass().remove("bold");
			}
		}
	}
	public void parseAndFormatInput() {
		try {
			String input = this.getText();
			if(input == null || input.length() == 0) {
				return;
			}
			// DecimalFormat.parse reads from the start and may stop early, so "12abc" yields 12;
			// text it cannot begin, such as "$5", throws and goes to the fallback.
			Number parsedNumber = inputFormat.parse(input);
			BigDecimal newValue = new BigDecimal(parsedNumber.toString());
			setNumber(newValue);
			this.selectAll();
		}
		catch (Exception ex) {
			try {
				Number parsedNumber = outputFormat.parse(this.getText());
				BigDecimal newValue = new BigDecimal(parsedNumber.toString());
				setNumber(newValue);
				this.selectAll();
			}catch (ParseException e) {
				// When neither format can read the text, it reverts to the current value;
				// exceptions other than ParseException are not caught here.
				setText(inputFormat.format(number.get()));
			}
		}
		// Runs after both paths, replacing the input-format text that the number listener just
		// wrote with the output format.
		String newFormat = outputFormat.format(number.getValue());
		this.setText(newFormat);
	}
	public boolean validateText() {
		if(this.getText().equals("")) // Empty 
		{
			// This red style replaces any inline style, and the fade brings the field back from
			// fully transparent over 500 ms.
			this.setStyle("-fx-background-color: red,linear-gradient(to bottom,derive(red,70%) 5%,derive(red,90%) 40%);");
			fadeIn.playFromStart();
			return false;
		} else {
			this.setStyle("");
			return true;
		}
	}
	public EventHandler<KeyEvent> handleKeyEvents() {
		return new EventHandler<KeyEvent>() {
			@Override
			public void handle(final KeyEvent evt) {
				if(evt.getEventType().equals(KeyEvent.KEY_PRESSED)) {
					if (evt.isAltDown() || evt.isControlDown() || evt.isShortcutDown()) {
						return;
					}
					if (evt.getCode().equals(KeyCode.ENTER)) {
						// Enter becomes a synthetic Tab, which normally moves focus on and commits
						// the value through the focus listener; consuming Enter keeps the field's
						// own action from running. If the Robot cannot be created, Enter passes
						// through.
						Robot eventRobot;
						try {
							eventRobot = new Robot();
							eventRobot.keyPress(java.awt.event.KeyEvent.VK_TAB);
							eventRobot.keyRelease(java.awt.event.KeyEvent.VK_TAB);
							evt.consume();
						} catch (AWTException e) {
							return;
						}
					}
				} else {
					// At the length limit a typed character is dropped unless it replaces the
					// whole text, which focus gain selects.
					if(NumberTextField.this.getText().length() >= maxLength &&
							!NumberTextField.this.getSelectedText().equals(NumberTextField.this.getText())) {
						evt.consume();
					}
					// Each typed character must match allowedCharacters as a one-character regex;
					// "-" gets through only when negatives are allowed.
					if(!evt.getCharacter().matches(allowedCharacters)) {
						if (evt.getCharacter().equals("-") && negativesAllowed)
							return;
						evt.consume();
					}
				}
			}
		};
	}
	public long getLongValue() {
		return Tools.uniLong(Tools.iconvMR(getNumber().toString(), 2));
	}
	public double getDoubleValue() {
		return Tools.uniDouble(getNumber().toString());
	}
	public boolean isNegativesAllowed() {
		return negativesAllowed;
	}
	public void setNegativesAllowed(boolean negativesAllowed) {
		this.negativesAllowed = negativesAllowed;
	}
	public String getAllowedCharacters() {
		return allowedCharacters;
	}
	public void setAllowedCharacters(String allowedCharacters) {
		this.allowedCharacters = allowedCharacters;
	}
	public final BigDecimal getNumber() {
		return number.get();
	}

	public final void setNumber(BigDecimal value) {
		number.set(value);
	}

	public ObjectProperty<BigDecimal> numberProperty() {
		return number;
	}
}
