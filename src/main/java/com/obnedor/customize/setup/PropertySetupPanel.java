package com.obnedor.customize.setup;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.customize.EclipseCustomizableComponent;
import com.obnedor.customize.EclipsePickBasicCustomCaller;
import com.obnedor.customize.properties.PropertyConstants;
import com.obnedor.files.SolarFieldUDConfig;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.TextAreaInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// This panel is displayed in the CustomizationPropertiesSetup dialog when the user selects which property
// they want to customize.
public class PropertySetupPanel extends JPanel implements InputChangeListener
{
	private SolarFieldUDConfig fieldConfig;
	private ContentPane rootPane;
	private CustomizationPropertiesSetup setupPane;
	private EclipseCheckBox enabledBox, maskedBox;
	private JEditorPane htmlPane;
	private String property_id;
	private TextAreaInput requiredPrompt;
	private JColorChooser colorChooser;

	public PropertySetupPanel(CustomizationPropertiesSetup setupPane, ContentPane rootPane, SolarFieldUDConfig fieldConfig)
	{
		this.rootPane = rootPane;
		this.setupPane = setupPane;
		this.property_id = fieldConfig.getPropertyID();

		this.fieldConfig = fieldConfig;

		// Create the layout
		setLayout(new BorderLayout());

		// Add a titled border showing the property name
		setBorder(BorderFactory.createTitledBorder("General Settings for Property \"" + PropertyConstants.getPropertyDescription(property_id) + "\""));

		// Add an enabling/disabling checkbox
		enabledBox = new EclipseCheckBox("enabled_box", "This Property is Enabled");
		enabledBox.addInputChangeListener(this);
		// A new item is forced enabled in fieldConfig before the checkbox reads it, so a fresh
		// property starts ticked.
		if (fieldConfig.isNewItem())
		{
			// Default to true for newly added properties
			fieldConfig.setPropertyEnabled(true);
		}
		enabledBox.setSelected(fieldConfig.isPropertyEnabled());
		add(createEnabledPanel(), BorderLayout.NORTH);

		// Depending on the property, we may need to add a sub-panel to the center
		if (property_id.equals("BGC") || property_id.equals("FGC"))
		{
			// Color property - add a color chooser
			add(createColorPanel(), BorderLayout.CENTER);
		}
		else if (property_id.equals("REQ"))
		{
			// IsRequired property - this property needs a required prompt
			add(createRequiredTextPanel(), BorderLayout.CENTER);
		}
		else if (property_id.equals("VO") && (fieldConfig.getComponentType() == EclipseCustomizableComponent.ComponentTypes.InputField))
		{
			// Only input fields support value masking when disabled
			add(createMaskedPanel(), BorderLayout.CENTER);
		}
	}

	// This function builds the required text panel
	private JPanel createRequiredTextPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());

		// HTML formatted text for the description text
		String html = "<html><body>" +
						"When a user attempts to close a window, Solar will check for any required fields that have not been filled in. " +
						"In order to properly notify the user which field needs to be correct, Solar displays a prompt. " +
						"Use this field to specify the prompt the user will see. " +
						"This must be provied in order for this property to be enabled." +
						"<p><b>For example: \"Inside salesperson is required\"</b><br>" +
						"</body></html>";

		htmlPane = new JEditorPane();
		htmlPane.setBackground(getBackground());
		htmlPane.setOpaque(false);
		htmlPane.setContentType("text/html");
		htmlPane.setEditable(false);
		htmlPane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
		htmlPane.setCaretPosition(0);
		htmlPane.setText(html);

		// Control to contain the prompt text
		requiredPrompt = new TextAreaInput("required_prompt", 5, 50);
		requiredPrompt.addInputChangeListener(this);

		JPanel reqPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1;
		gc.gridheight = requiredPrompt.getPreferredSize().height;
		gc.anchor = GridBagConstraints.LINE_START;
		gc.fill = GridBagConstraints.BOTH;
		reqPanel.add(requiredPrompt, gc);

		// The empty label below takes all the spare vertical space, keeping the prompt pinned to
		// the top.
		gc.gridy = 1;
		gc.weighty = 1;
		reqPanel.add(new JLabel(), gc);

		panel.add(htmlPane, BorderLayout.NORTH);
		panel.add(reqPanel, BorderLayout.CENTER);

		// Initialize with the current required text value
		requiredPrompt.setDisplayString(fieldConfig.getRequiredText());

		requiredPrompt.requestFocus();

		return(panel);
	}

	// This function builds the masked panel (for the ViewOnly property)
	private JPanel createMaskedPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());

		maskedBox = new EclipseCheckBox("masked_field", "Mask the value of this field when it is disabled");
		maskedBox.addInputChangeListener(this);
		maskedBox.setSelected(fieldConfig.isMasked());

		panel.add(maskedBox, BorderLayout.NORTH);

		return(panel);
	}

	// This function builds the color selection panel
	private JPanel createColorPanel()
	{
		PickColor color = fieldConfig.getColor();
		JPanel panel = new JPanel(new BorderLayout());

		// Initialize the Color chooser
		colorChooser = new JColorChooser(new Color(254, 254, 254)); // Use white rather than Java's default blue

		// Add a custom PickBASIC hook
		colorChooser.addChooserPanel(new SubroutineColorChooserPanel(setupPane, rootPane));

		if (color != null)
		{
			colorChooser.setColor(color);
		}
		else
		{
			// No existing color; default to white
			colorChooser.setColor(new Color(255, 255, 255));
		}

		// The listener is attached only after the initial color is set, so loading the panel does
		// not write back to fieldConfig.
		ColorSelectionModel colorModel = colorChooser.getSelectionModel();
		colorModel.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				boolean set_color = true; // Normally set this color on the parent
				Color color = colorChooser.getColor();
				// A PickColor with no caller or empty code is treated as static. clearColor runs
				// first, and setColor below still stores the chosen color.
				if (color instanceof PickColor)
				{
					// This color was a PickBASIC color. Set the pick code on the fieldConfig object.
					EclipsePickBasicCustomCaller caller = ((PickColor)color).getPickCaller();
					String pickCode = "";
					EDynArray lastUpdate = new EDynArray();
					if (caller != null)
					{
						pickCode = caller.getPickCode();
						lastUpdate = caller.getLastUpdate();
					}

					if (pickCode == null || pickCode.isEmpty())
					{
						// No pick code, so we are just setting it to a static color
						fieldConfig.clearColor();
					}
					else
					{
						// A PickBASIC code was defined
						fieldConfig.setPropertyPickCode(pickCode, lastUpdate);
						set_color = false; // The color will be set by the evaluator in this case
					}
				}

				if (set_color)
				{
					// Set the color on the fieldConfig object for the parent
					fieldConfig.setColor(colorChooser.getColor());
				}
			}
		});
		panel.add(colorChooser, BorderLayout.CENTER);

		return(panel);
	}

	// Return the current color on the colorChooser
	public Color getColorFromPanel()
	{
		// The chooser is built only for BGC and FGC, so other properties return null.
		if (colorChooser == null)
			return(null);

		return(colorChooser.getColor());
	}

	// This function creates the panel that contains the enabled checkbox
	private JPanel createEnabledPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(enabledBox, BorderLayout.WEST);
		return(panel);
	}

	// Listener for input changes
	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		// Stays false for sources that are not checkboxes; only checkbox events carry "1" or "0"
		// as the new ID.
		boolean enabled = false;

		Object source = evt.getSource();

		if (source instanceof EclipseCheckBox)
		{
			enabled = evt.getNewID().equals("1");
		}

		if (source == enabledBox)
		{
			// The prompt check applies only to REQ, and requiredPrompt is built only for that
			// property, so it is never null here.
			if (enabled && property_id.equals("REQ") && requiredPrompt.getDisplayString().isEmpty())
			{
				// The IsRequired property cannot be enabled unless a prompt was specified
				String message = "This property cannot be enabled unless a \"required prompt\" is specified.";
				EclipseOptionPane.showErrorMessage("required_error", setupPane, message);
				// The box is unticked and the method returns before setPropertyEnabled, so
				// fieldConfig is not updated by this click.
				enabledBox.setSelected(false);
				requiredPrompt.requestFocus();
				return;
			}

			fieldConfig.setPropertyEnabled(enabled);
		}
		else if (source == maskedBox)
		{
			// The ViewOnly property has a masking option
			fieldConfig.setIsMasked(enabled);
		}
		else if (source == requiredPrompt)
		{
			// Every edit to the prompt is written through, so the enabled check and fieldConfig
			// read the same text.
			fieldConfig.setRequiredText(requiredPrompt.getDisplayString());
		}
	}
}
