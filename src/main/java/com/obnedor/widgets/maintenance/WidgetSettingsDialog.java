/*
 * Presents a small settings window for the widget container: a check box for enabling widgets, and
 * buttons that refresh or auto-arrange the widgets at once. The check box starts from user
 * preference field 29 and is written back to that same field only on Save & Close, which also
 * shows or hides the container to match. Cancel closes without saving, but any refresh or
 * arrangement already done remains.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.Tools;
import com.obnedor.UserPreferences;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.widgets.SolarWidgetContainer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class WidgetSettingsDialog extends ContentPane implements ActionListener {

	private static final long serialVersionUID = 6232510367632509139L;
	
	protected EclipseCheckBox enableBox;
	
	/**
	 * Refresh Now and Auto Arrange act immediately and leave the dialog open.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand().equals("Refresh Now")) {
			SolarWidgetContainer.getInstance().refreshWidgets();
		} else if (evt.getActionCommand().equals("Auto Arrange")) {
			SolarWidgetContainer.getInstance().autoArrangeWidgets();
		} else if (evt.getActionCommand().equals("Save & Close")) {
			// The container is shown or hidden to match the box before the preference is stored.
			if (!enableBox.isSelected()) {
				SolarWidgetContainer.getInstance().hideContainer();
			} else {
				SolarWidgetContainer.getInstance().showContainer();
			}
			UserPreferences.setBooleanField(29, enableBox.isSelected());
			closeWindow();
		} else if (evt.getActionCommand().equals("Cancel")) {
			closeWindow();
		}
	}

	@Override
	public void initContent() {
		enableBox = new EclipseCheckBox("e1","Enable Widgets",UserPreferences.getBooleanField(29));
		enableBox.addActionListener(this);
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridy = 0;
		p.add(enableBox,gc);
		gc.gridx = 0;
		gc.gridy = 1;
		p.add(new EButton("b1","Refresh Now",'R',this),gc);
		gc.gridx = 0;
		gc.gridy = 2;
		p.add(new EButton("b2","Auto Arrange",'A',this),gc);
		p.setBorder(BorderFactory.createTitledBorder("Widget Settings"));
		this.setLayout(new BorderLayout());
		this.add(p,BorderLayout.CENTER);
		JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
		bp.add(new EButton("Cancel","Cancel",'C',this));
		bp.add(new EButton("Save & Close","Save & Close",'S',this),gc);
		this.add(bp,BorderLayout.SOUTH);
		setTitle("Widget Settings");
	}

	/**
	 * Pairs a display label with a duration in milliseconds. toString returns only the label. The
	 * constructor overwrites both field defaults, where 600000 ms is 10 minutes.
	 */
	protected class RefreshInterval {
		public String text = "10 Minutes";
		public int milliseconds = 600000;
		
		public RefreshInterval(String text, int milli) {
			this.text = text;
			this.milliseconds = milli;
		}
		
		public String toString() {
			return text;
		}
	}
}
