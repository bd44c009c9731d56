package com.obnedor.inputs;

import java.awt.Color;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.EventListenerList;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class EclipseHtmlLabel extends JEditorPane implements HyperlinkListener {

	/**
	 * An EclipseHtmlLabel is a JEditorPane configured for the purpose of showing
	 * HTML content in a label-like display component.
	 */
	public EclipseHtmlLabel() {
		this(null);
	}
	
	/**
	 * An EclipseHtmlLabel is a JEditorPane configured for the purpose of showing
	 * HTML content in a label-like display component.
	 */
	public EclipseHtmlLabel(Color bgcolor) {
		super();
		if(bgcolor != null){
			setBackground(bgcolor);
		}
		
		setOpaque(true);

		setContentType("text/html");
		setEditable(false);
		// Makes the HTML render with the component's own font and foreground color.
		putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		setCaretPosition(0);
		addHyperlinkListener(this);
	}
	
	//Listener stuff.
	public synchronized void addHyperlinkListener(EclipseHyperlinkListener l) {
		listeners.add(EclipseHyperlinkListener.class, l);
	}

	public synchronized void removeHyperlinkListener(EclipseHyperlinkListener l) {
		listeners.remove(EclipseHyperlinkListener.class, l);
	}

	/**
	 * Creates an action event with the specified hyperlink as an argument and delivers
	 * it directly to every EclipseHyperlinkListener registered with this EclipseHtmlLabel.
	 * 
	 * @param hyperlink the given hyperlink
	 */
	protected void fireHyperlinkAction(String hyperlink) {
		EclipseHyperlinkAction hyperlinkEvent = new EclipseHyperlinkAction(this, hyperlink);
		// Listeners are called in registration order on the thread that delivered the hyperlink
		// event.
		for (EclipseHyperlinkListener listener : listeners.getListeners(EclipseHyperlinkListener.class)) {
			listener.hyperlinkClicked(hyperlinkEvent);
		}
	}

	/**
	 * Sets the text of this component to the specified content, which is wrapped in
	 * "<html><body>" tags if it does not already contain "<html>".
	 * 
	 * @param t the content of this component
	 */
	public void setText(String t) {
		// A null t throws here. Text containing "<html>" anywhere is passed through unchanged.
		if (t.contains("<html>")) {
			super.setText(t);
		}
		else {
			super.setText("<html><body>" + t + "</body></html>");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Only clicks (ACTIVATED) are forwarded, not hover enter/exit; links with an empty
		// description are ignored.
		boolean eventTypeValid = e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED);
		String hyperlink = e.getDescription();
		if (eventTypeValid && !hyperlink.isEmpty()) {
			fireHyperlinkAction(hyperlink);
		}
	}
	
	/**
	 * Creates a scroll pane view of the EclipseHtmlLabel's content
	 * @return pane
	 */
	public JScrollPane getScrollPane() {
		JScrollPane pane = new JScrollPane(this);
		
		return pane;
	}

	protected EventListenerList listeners = new EventListenerList();
}
