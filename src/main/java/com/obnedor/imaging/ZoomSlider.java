/*
 * Combines a text field, two arrow buttons and a slider to edit a zoom scale, and keeps the field
 * and slider in step. The slider's integer value is the stored state: getScale maps it to a scale,
 * and setScale maps a scale back to it. Registered listeners get an action event only for user
 * changes. These are a finished slider drag, a valid field entry or an arrow press, and not
 * programmatic setScale(…, false) calls.
 */
package com.obnedor.imaging;

import com.obnedor.EclipseArrowButton;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.AWTEventMulticaster;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ZoomSlider
extends JPanel
implements ActionListener, ChangeListener, InputChangeListener
{
	/**
	 * Range 1 to 200 maps to scale 0.01 to 5.0, and the start value of 100 means a scale of 1.0.
	 */
	private JSlider slider = new JSlider(JSlider.HORIZONTAL, 1, 200, 100);
	private EclipseArrowButton up_button = new EclipseArrowButton(0);
	private EclipseArrowButton down_button = new EclipseArrowButton(1);
	private NumberInput field = new NumberInput("zoomInput", 0, 0, true, new ZoomValidation());
	private ActionListener action_listener;

	public ZoomSlider(double scale)
	{
		this(scale, null);
	}

	public ZoomSlider(double scale, ActionListener listener) {
		slider.addChangeListener(this);

		up_button.addActionListener(this);
		down_button.addActionListener(this);
		field.addInputChangeListener(this);
		field.setPreferredWidth(3);
		field.setMinimumSize(field.getPreferredSize());

		buildLayout();
		// Passes false so that setting the initial value fires no event.
		setScale(scale, false);
		if (listener != null) {
			addActionListener(listener);
		}
	}

	public void addActionListener(ActionListener l) {
		// The multicaster chains listeners and returns null once the last one is removed, which is
		// why fireActionEvent checks for null.
		action_listener = AWTEventMulticaster.add(action_listener, l);
	}

	public void removeActionListener(ActionListener l) {
		action_listener = AWTEventMulticaster.remove(action_listener, l);
	}

	private void fireActionEvent() {
		if (action_listener != null) {
			action_listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ZoomSlider"));
		}
	}

	public void buildLayout()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();
		c.gridy = 0;
		// A gridx of -1 is GridBagConstraints.RELATIVE, so each add goes to the right of the
		// previous one in row 0.
		c.gridx = -1;
		c.weightx = 0;

		add(new JLabel("Zoom:"), c);
		add(field, c);
		c.insets = new Insets(0,0, 0, 0);
		add(down_button, c);
		// Only the slider has weight, so it takes all extra width.
		c.weightx = 1;
		add(slider, c);
		c.weightx = 0;
		add(up_button, c);
	}

	public double getScale()
	{
            // Below 100 the scale is linear (50 gives 0.5). Above 100 it rises four times as fast
            // (150 gives 1 + 50*4/100 = 3.0, 200 gives 5.0).
            int value = slider.getValue();
            if(value == 100)
                return 1.0;
            else if(value < 100)
                return value/100.0;
            else // value > 100
                return 1+((value-100.0)*(4.0))/100.0;
	}

	public void setScale(double value)
	{
            setScale(value, true);
	}

	public void setScale(double scale, boolean fire_event)
	{
            int value;
            // This inverts getScale with truncation: 3.0 gives (2*100/4)+100 = 150, and 0.333
            // gives 33. Values past the range are clamped by the JSlider model.
            if(scale == 1.0)
                value = 100;
            else if(scale < 1)
                value = (int)(scale*100.0); //scale = value/100.0
            else //scale > 1
                value = (int)((scale - 1)*100.0/4.0 + 100.0); // scale = 1 + (value-100)*4/100
            // Marks the slider change as programmatic so that stateChanged skips firing. If the
            // value is unchanged, JSlider fires nothing, so the flag is cleared after the call.
            local_is_adjusting = !fire_event;
            slider.setValue(value);
            local_is_adjusting = false;
            // The field shows the requested scale as a truncated percent (0.67 gives 67), even if
            // the slider clamped it.
            field.setValue(""+(int)(scale*100));
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		if(evt.getSource().equals(field))	{
			// The field holds a percent, so 250 becomes scale 2.5 and fires an event.
			setScale(field.getLongValue() / 100.0);
		}
	}

	private boolean local_is_adjusting = false;

	@Override
	public void stateChanged(ChangeEvent evt)
	{
		if(evt.getSource().equals(slider)) {
			field.setValue(""+(int)(getScale() * 100));
			// Drags fire once at release, and programmatic changes with fire_event false never
			// fire.
			if (!slider.getValueIsAdjusting() && !local_is_adjusting) {
				fireActionEvent();
			}
			if (local_is_adjusting == true) {
				local_is_adjusting = false;
			}
		}
	}

	public void actionPerformed(ActionEvent evt)
	{
		Object source = evt.getSource();
		if(source.equals(up_button)) {
			increaseScale();
		} else if(source.equals(down_button)) {
			decreaseScale();
		}
	}

	public void increaseScale()
	{
		double scale = getScale();
		// Steps to the first preset strictly above the current scale: 0.4 goes to 0.5, and 1.0
		// goes to 2.0. At 5.0 or more the scale is unchanged.
		if(scale < 0.25)
			scale = 0.25;
		else if(scale < 0.33)
			scale = 0.33;
		else if(scale < 0.5)
			scale = 0.5;
		else if(scale < 0.67)
			scale = 0.67;
		else if(scale < 1)
			scale = 1.0;
		else if(scale < 2)
			scale = 2.0;
		else if(scale < 3)
			scale = 3.0;
		else if(scale < 4)
			scale = 4.0;
		else if(scale < 5)
			scale = 5.0;

		setScale(scale);
	}

	public void decreaseScale()
	{
		double scale = getScale();
		// Steps to the first preset strictly below: 0.3 goes to 0.25, and anything at or below
		// 0.25 but above 0.01 goes to 0.01.
		if(scale > 4)
			scale = 4.0;
		else if(scale > 3)
			scale = 3.0;
		else if(scale > 2)
			scale = 2.0;
		else if(scale > 1)
			scale = 1.0;
		else if(scale > 0.67)
			scale = 0.67;
		else if(scale > 0.5)
			scale = 0.5;
		else if(scale > 0.33)
			scale = 0.33;
		else if(scale > 0.25)
			scale = 0.25;
		else if(scale > 0.01)
			scale = 0.01;

		setScale(scale);
	}

	public class ZoomValidation
	extends Validation
	{
		/**
		 * Validates that the data is a whole number from 1 to 500 and fires the matching events.
		 *
		 * @param source The input field being validated.
		 * @param data The data to validate upon.
		 * @param quiet Not used by this validation.
		 * @param label Not used by this validation.
		 *
		 * @return 0 if the data is valid, 1 if it is not.
		 */
		public int validate(InputField source, Object data, boolean quiet, String label)
		{
			int value = 0;
			try {
				// Only whole numbers parse, so "1.5" is rejected here as invalid.
				value = Integer.parseInt(data.toString());
			} catch(NumberFormatException err) {
				LOGGER.error("Failed to convert the string to an integer.", err);
				fireInvalidData(source);
				return 1;
			}

			// The range 1 to 500 percent matches the slider's scale range of 0.01 to 5.0.
			if(value < 1 || value > 500) {
				fireInvalidData(source);
				return 1;
			}

			fireAllData(source, ""+value, ""+value);
			return 0;
		}
	}

	private static final Logger	LOGGER	= Logger.getLogger(ZoomSlider.class);
}
