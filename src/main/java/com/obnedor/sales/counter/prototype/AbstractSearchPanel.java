package com.obnedor.sales.counter.prototype;

import com.obnedor.sales.counter.prototype.table.SearchTreeTable;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * Result panel of a search popup: a tree of results with a table beside it, and an error line
 * for host messages ("Loading...", "Request timed out.").
 */
public abstract class AbstractSearchPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	protected JLabel errorLabel = new JLabel("");

	public AbstractSearchPanel() {
		super(new BorderLayout());
		errorLabel.setForeground(Color.red);
		errorLabel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
	}

	public abstract SearchTreeTable getTable();

	public abstract JTree getTree();

	/**
	 * Removes all results from the tree.
	 */
	public abstract void clearResults();

	/**
	 * Shows the message in the error line; an empty message hides it.
	 */
	public void setErrorLabel(final String message) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				errorLabel.setText(message == null ? "" : message);
				errorLabel.setVisible(message != null && !message.equals(""));
				revalidate();
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		}
		else {
			SwingUtilities.invokeLater(r);
		}
	}
}
