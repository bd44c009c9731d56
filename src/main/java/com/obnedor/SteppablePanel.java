/*
 * Shows a series of JPanels one at a time, wizard style, in a BorderLayout panel with a caption
 * label and Back/Next buttons, plus Cancel/OK when ok_cancel_button is set. Every constructor
 * funnels into the six-argument one, which stores the options before setupComponents reads them.
 * addStep keeps panels and labels in parallel lists, and the first panel is shown at once.
 * Back/Next clicks reach both the parent ContentPane and this object, whose actionPerformed calls
 * switchScreen to swap the shown panel, the caption and the button states. Steps must be added
 * before any navigation, since switchScreen indexes into panels.
 */
package com.obnedor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SteppablePanel implements ActionListener  {

	public SteppablePanel(ContentPane parent) {
		this(parent, false);
	}
	public SteppablePanel(ContentPane parent, float label_font_size) {
		this(parent, label_font_size, -1, null);
	}
	public SteppablePanel(ContentPane parent, float label_font_size, int label_font_style) {
		this(parent, label_font_size, label_font_style, null);
	}
	public SteppablePanel(ContentPane parent, Color label_font_color) {
		this(parent, -1, -1, label_font_color);
	}
	public SteppablePanel(ContentPane parent, float label_font_size, Color label_font_color) {
		// A value of -1 for size or style means the label's own font is left as is.
		this(parent, false, true, label_font_size, -1, label_font_color);
	}
	public SteppablePanel(ContentPane parent, float label_font_size, int label_font_style, Color label_font_color) {
		this(parent, false, true, label_font_size, label_font_style, label_font_color);
	}
	public SteppablePanel(ContentPane parent, boolean view_only) {
		this(parent, view_only, true, -1, -1, null);
	}
	public SteppablePanel(ContentPane parent, boolean view_only, float label_font_size) {
		this(parent, view_only, true, label_font_size, -1, null);
	}
	public SteppablePanel(ContentPane parent, boolean view_only, float label_font_size, int label_font_style) {
		this(parent, view_only, true, label_font_size, label_font_style, null);
	}
	public SteppablePanel(ContentPane parent, boolean view_only, Color label_font_color) {
		this(parent, view_only, true, -1, -1, label_font_color);
	}
	public SteppablePanel(ContentPane parent, boolean view_only, float label_font_size, Color label_font_color) {
		this(parent, view_only, true, label_font_size, -1, label_font_color);
	}
	public SteppablePanel(ContentPane parent, boolean view_only, float label_font_size, int label_font_style,
			Color label_font_color) {
		this(parent, view_only, true, label_font_size, label_font_style, label_font_color);
	}
	public SteppablePanel(ContentPane parent, boolean view_only, boolean ok_cancel_button, float label_font_size,
			int label_font_style, Color label_font_color) {
		this.parent = parent;
		this.view_only = view_only;
		this.ok_cancel_button = ok_cancel_button;
		this.label_font_size = label_font_size;
		this.label_font_style = label_font_style;
		this.label_font_color = label_font_color;

		// Must run after the fields above are set, because it reads every one of them.
		setupComponents( );
	}

	private void setupComponents( ) {
		// Steppable Panel
		this.steppablePanel = new JPanel(new BorderLayout());

		// Current Label
		this.currentLabel = new JLabel( );
		// The style is only applied alone when it is above zero, so style 0 changes the font only
		// together with a size, e.g. size 14 and style 0 give a plain 14-point font.
		if( this.label_font_size > 0 || this.label_font_style > 0 ) {
			Font font = this.currentLabel.getFont( );
			if( this.label_font_size > 0 ) { font = font.deriveFont( this.label_font_size ); }
			if( this.label_font_style >= 0 ) { font = font.deriveFont( this.label_font_style ); }
			this.currentLabel.setFont( font );
		}
		// When no color is given, the caption defaults to blue.
		if( this.label_font_color != null ) { this.currentLabel.setForeground( this.label_font_color ); }
		else { this.currentLabel.setForeground(Color.blue); }

		// Buttons
		this.cancelButton = new EButton ("cancel_button", "Cancel");
		this.okButton = new EButton("ok_button", "OK");
		// Back ignores any enable request while the first step is shown, so callers cannot enable
		// it at index 0.
		this.backButton = new EButton ("back_button", "< Back") {
			public void setEnabled( boolean enabled ) {
				if( screen_index <= 0 ) { super.setEnabled( false ); }
				else { super.setEnabled( enabled ); }
			}
		};
		// Next is forced off once the index reaches screen_count, which with no steps added is
		// already true at index 0.
		this.nextButton = new EButton ("next_button", "Next >") {
			public void setEnabled( boolean enabled ) {
				if( screen_index >= screen_count ) { super.setEnabled( false ); }
				else { super.setEnabled( enabled ); }
			}
		};

		// Listeners
		if( this.ok_cancel_button ) {
			// The parent only hears OK and Cancel when those buttons are part of the layout.
			this.cancelButton.addActionListener( this.parent );
			this.okButton.addActionListener( this.parent );
		}
		this.backButton.addActionListener( this.parent );
		this.nextButton.addActionListener( this.parent );

		// The parent sees Back/Next clicks for its own use, and this listener does the actual step
		// switch.
		this.backButton.addActionListener(this);
		this.nextButton.addActionListener(this);

		// Enabled
		this.backButton.setEnabled( false );

		// OK
		this.okButton.setEnabled( false );

		// View Only
		if( this.view_only ) {
			this.okButton.setEnabled( false );
		}
	}

	/**
	 * switchScreen still enables OK on reaching the last step whichever value is set here.
	 */
	public void setOKEnabledOnlyAfterAllPanelsViewed( boolean ok_after_viewed ) {
		this.ok_only_after_viewed = ok_after_viewed;
		if( this.ok_only_after_viewed ) { this.okButton.setEnabled( false ); }
		else { this.okButton.setEnabled( !this.view_only ); }
	}

	public void addStep (JPanel panel) {
		this.addStep (panel, null);    // No label
	}
	/**
	 * A panel already in the list, by equals, is ignored together with its label, so labels stay
	 * index-aligned with panels.
	 */
	public void addStep (JPanel panel, String label) {
		boolean panel_added = false;
		if (panel == null) {
			throw new NullPointerException("JPanel must be specified!");
		}
		// The first panel creates the list and is shown at once with its caption; later panels are
		// only queued.
		if (this.panels == null) {
			this.panels = new ArrayList<>();
			this.panels.add ( panel );
			this.steppablePanel.add( this.panels.get(0), BorderLayout.CENTER );
			this.currentLabel.setText( (label == null ) ? "" : label );
			panel_added = true;
		}
		else if( !this.panels.contains( panel ) ) {
			this.panels.add ( panel );
			panel_added = true;
		}
		if( panel_added ) {
			// A null label is stored as "" so switchScreen can always set the caption text.
			this.labels.add( (label == null ) ? "" : label ); // Need to add label, even if null
		}
		// Refreshed on every call, even when the panel was a duplicate.
		this.screen_count = this.panels.size( );
	}

	public JLabel getCurrentLabel( ) {
		return this.currentLabel;
	}

	public JPanel getSteppablePanel( ) {
		return this.steppablePanel;
	}

	/**
	 * Builds a new panel on each call around the same button instances, so a second call moves
	 * them out of the first panel.
	 */
	public JPanel getButtonPanel( ) {
		JPanel panel = new JPanel( new BorderLayout( ) );
		JPanel buttonPanel = new JPanel( new GridBagLayout( ) );
		GridBagConstraints gc = new GridBagConstraints( );
		if( this.ok_cancel_button ) {
			gc.fill = GridBagConstraints.HORIZONTAL;
			// Buttons run left to right as Cancel, Back, Next, OK, and EAST pushes the group to
			// the right edge.
			gc.gridx = 0; gc.gridy = 0; gc.insets = new Insets( 5,0,5,5 );
			buttonPanel.add( this.cancelButton, gc );
			gc.gridx = 1; gc.insets = new Insets( 5,0,5,0 );
			buttonPanel.add( this.backButton, gc );
			gc.gridx = 2;
			buttonPanel.add( this.nextButton, gc );
			gc.gridx = 3; gc.insets = new Insets( 5,5,5,5 );
			buttonPanel.add( this.okButton, gc );
		}
		else {
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.gridx = 0; gc.gridy = 0; gc.insets = new Insets( 5,5,5,0 );
			buttonPanel.add( this.backButton, gc );
			gc.gridx = 1; gc.insets = new Insets( 5,0,5,5 );
			buttonPanel.add( this.nextButton, gc );
		}
		panel.add( buttonPanel, BorderLayout.EAST );
		return panel;
	}

	/**
	 * Example: with 3 steps at index 1, going forward makes the index 2, enables Back, clamps at 2
	 * and disables Next, then swaps panel 1 for panel 2 and enables OK unless view only.
	 */
	private void switchScreen( boolean is_forward ) {
		int original_screen_index = this.screen_index;
		if( is_forward && (this.screen_index < (this.screen_count-1) ) ) {
			++this.screen_index;
		}
		else if( !is_forward && (this.screen_index > 0) ) {
			--this.screen_index;
		}
		if( this.screen_index <= 0 ) {
			this.screen_index = 0;
			this.backButton.setEnabled( false );
		}
		else {
			this.backButton.setEnabled( true );
		}

		if( this.screen_index >= (this.screen_count-1) ) {
			this.screen_index = this.screen_count-1;
			this.nextButton.setEnabled( false );
		}
		else {
			this.nextButton.setEnabled( true );
		}
		if( this.screen_index != original_screen_index ) {
			// The old panel is removed first so the container holds only one step component.
			this.steppablePanel.remove( this.panels.get( original_screen_index ) );
			this.steppablePanel.add( this.panels.get( this.screen_index), BorderLayout.CENTER );
			this.currentLabel.setText( this.labels.get( this.screen_index ) );
			// Revalidate makes the layout pick up the new center component.
			this.steppablePanel.revalidate( );
			if( this.screen_index == (this.screen_count-1) && this.okButton != null ) {
				this.okButton.setEnabled( !this.view_only );
			}
		}
	}

	@Override
	public void actionPerformed ( ActionEvent evt ) {
		// Sources are compared by identity, so only these two buttons switch steps.
		if ( evt.getSource () == this.backButton ) {
			this.switchScreen( false );
		}
		else if ( evt.getSource () == this.nextButton ) {
			this.switchScreen( true );
		}
	}

	/**
	 * A value of -1 means no size or style was requested.
	 */
	private float label_font_size = -1;
	private int label_font_style = -1;
	private Color label_font_color = null;
	private boolean view_only = false;
	private boolean ok_cancel_button;
	/**
	 * Zero-based index of the step being shown.
	 */
	private int screen_index = 0;
	private int screen_count = 0;
	private boolean ok_only_after_viewed = true;

	private ContentPane parent;
	private JPanel steppablePanel;
	private EButton cancelButton;
	private EButton okButton;
	private EButton backButton;
	private EButton nextButton;
	private JLabel currentLabel;
	/**
	 * Stays null until the first addStep call.
	 */
	private ArrayList<JPanel> panels;
	private ArrayList<String> labels = new ArrayList<>( );
}
