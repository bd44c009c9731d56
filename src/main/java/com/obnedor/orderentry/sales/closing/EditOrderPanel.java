/*
 * Asks whether the order has changes and offers a single Yes button. Pressing it fires an order
 * close event of type EDIT_ORDER with an empty value through the inherited fireOrderCloseEvent.
 * init lays out a blank label row, the enlarged bold question and the button with a GridBagLayout.
 * All the enabling methods toggle only that button, so init must have run before any of them,
 * because yesButton is assigned only there.
 */
package com.obnedor.orderentry.sales.closing;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.Tools;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class EditOrderPanel extends BodyPanel implements ActionListener {

	private static final long serialVersionUID = 8944380136433790283L;
	private EButton yesButton;
	private JLabel question;

	public EditOrderPanel(ContentPane contentPane) {
		super(contentPane, new GridBagLayout());
	}

	@Override
	protected void init() {
		GridBagConstraints gc = Tools.createConstraints();

		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1;
		gc.gridwidth = 2;
		question = new JLabel("Does the order have changes?");
		// The base size is read before the font is replaced, so the question ends up two points
		// larger; for example, 12 becomes 14.
		float size = question.getFont().getSize2D();
		// The empty label fills row 0 across both columns, which puts the question in row 1.
		add(new JLabel(""), gc);

		gc.gridx = 0;
		gc.gridy++;
		question.setFont(question.getFont().deriveFont(size + 2f).deriveFont(Font.BOLD));
		add(question, gc);

		gc.gridx = 0;
		// Adding 3 moves the button from row 1 to row 4 in a single column, with no stretch and
		// pinned to the top-left.
		gc.gridy += 3;
		gc.gridwidth = 1;
		gc.fill = GridBagConstraints.NONE;
		gc.weightx = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		yesButton = new EButton("y", "Yes - Edit Order", 'Y', this);
		add(yesButton, gc);

		setBorder(BorderFactory.createEmptyBorder(10, 1, 1, 1));
	}
	
	public void clearData() {
		
	}

	public void frameOpened(EclipseFrameEvent evt) {

	}

	@Override
	public boolean setAllBodyEnabled(boolean enable)
	{
		yesButton.setEnabled(enable);
		return true;
	}
	@Override
	public boolean setBodyEnabled(boolean enable) {
		return setAllBodyEnabled(enable);
	}
	
	public void enableButtons(boolean enable) {
		yesButton.setEnabled(enable);
	}

	public void actionPerformed(ActionEvent e) {
		// Only clicks whose source is yesButton fire an event; any other action reaching this
		// listener is ignored.
		if(e.getSource().equals(yesButton)) {
			fireOrderCloseEvent(CloseCounterEventType.EDIT_ORDER, "");
		}

	}
}
