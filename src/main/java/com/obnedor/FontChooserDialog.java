package com.obnedor;

import com.obnedor.util.EclipseIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class is a modal dialog box that allows the user to select a new font
 * from a list of available fonts for the Eclipse program. The dialog box then
 * returns the new font to the calling program.
 */
public class FontChooserDialog extends JDialog implements ListSelectionListener, WindowListener, ActionListener, ChangeListener {

	/**
	 * Built with a DefaultListModel in createContentPanel; setFontNameList casts the model back to
	 * that type, so a different model class would fail there.
	 */
	private JList<String>    fontNameList;
	private PreviewLabel     previewLabel;

	private Font        initialFont;

	private JCheckBox   boldBox;
	private JCheckBox   italicBox;
	
	private boolean     hideStyleBox = false;

	/**
	 * Stays -1 until OK or Cancel is pressed, so closing the window from its frame leaves
	 * getReturnValue at -1, not OK or CANCEL.
	 */
	private int         retVal = -1;
	/**
	 * Signed step count, not a point size; getSelectedFontScale turns it into "+2" or "-1" for
	 * EclipseFontManager.parseSize.
	 */
	private int         fontScale = 0;

	public final static int OK = 0;
	public final static int CANCEL = 1;

	// Constructors for when the parent is a JFrame and for when the parent
	// is a JDialog
	public FontChooserDialog( JFrame f, Font initialFont, String fontScale ) {
		// Style checkboxes are shown unless the four-argument form asks to hide them.
		this(f, initialFont, fontScale, false);
	}

	public FontChooserDialog( JFrame f, Font initialFont, String fontScale, boolean hideStyleBox ) {

		// The parent of this JDialog is the frame passed in
		super( f );

		// Set the title of the dialog
		setTitle("Font Chooser");

		// Set a reference to the initial font
		this.initialFont = initialFont;

		// Set the initial font scale
		this.fontScale = Tools.uniInt(fontScale);

		// Set whether to hide the "Bold" and "Italic" checkboxes
		this.hideStyleBox = hideStyleBox;

		// Load the GUI and add a listener for window events
		init();
		// The listener must be added after init, since windowActivated calls doPreview, which
		// needs previewLabel and the checkboxes.
		this.addWindowListener(this);

		// Center the dialog relative to its parent window
		setLocationRelativeTo(f);

		// Set the initial font (overrides the default in the constructor)
		setFont(initialFont);
	}

	public FontChooserDialog( JDialog d, Font initialFont, String fontScale ) {
		this(d, initialFont, fontScale, false);
	}

	public FontChooserDialog( JDialog d, Font initialFont, String fontScale, boolean hideStyleBox ) {
		// Same setup order as the JFrame constructor; keep them matched.
		super( d );

		setTitle("Font Chooser");
		this.initialFont = initialFont;
		this.fontScale = Tools.uniInt(fontScale);
		this.hideStyleBox = hideStyleBox;

		init();
		this.addWindowListener(this);
		setLocationRelativeTo(d);

		// Set the initial font (overrides the default in the constructor)
		setFont(initialFont);
	}

	protected void init() {
		// Create the OK and Cancel buttons to add to a JPanel on the dialog
		// box
		JButton ok = new JButton("OK");
		ok.setMnemonic('O');
		ok.addActionListener(this);

		JButton cancel = new JButton("Cancel");
		cancel.setMnemonic('C');
		cancel.addActionListener(this);

		// Create the panel that will hold both of the buttons
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(ok);
		p.add(cancel);

		// Add the JPanel that is holding both of the buttons to the bottom of
		// the dialog box
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(createContentPanel(), BorderLayout.CENTER);
		this.getContentPane().add(p, BorderLayout.SOUTH);

		// Top gap is half the program font height, e.g. a 14.0 height gives a 7 pixel gap above
		// the buttons.
		p.setBorder(BorderFactory.createEmptyBorder((int)(EclipseFontManager.getEclipseFontHeight() / 2.0f), 0, 0, 0));

		// Runs before pack so the preview has already sized itself to the selected font.
		doPreview();

		// Sizes the dialog based on the size of all of the components added to
		// it
		this.pack();
	}

	// Call the setFont method of the JDialog class to set the initial font
	// that is being used by this dialog box
	public void setFont( Font f ) {

		// The dialog's own font is set to the argument even if it is null; only the list and
		// checkboxes fall back to the program font.
		super.setFont(f);
		if (f == null) {
			f = EclipseFontManager.getEclipseFont();
			// With no font given, the scale passed to the constructor is replaced by the program's
			// current scale.
			this.fontScale = EclipseFontManager.getEclipseFontScale();
		}

		if (f != null) {
			// Selecting the name fires valueChanged, which refreshes the preview; a family not in
			// the list leaves the selection unchanged.
			fontNameList.setSelectedValue(f.getName(), true);
			int style = f.getStyle();
			// Checkboxes are only ever ticked here, never cleared, so a plain font keeps whatever
			// was ticked before.
			if ((style & Font.BOLD) == Font.BOLD) {
				boldBox.setSelected(true);
			}
			if ((style & Font.ITALIC) == Font.ITALIC) {
				italicBox.setSelected(true);
			}
		}
	}

	public void showDialog() {
		// Blocks until OK or Cancel hides the dialog; read getReturnValue and getSelectedFont
		// afterwards.
		setModal(true);
		setVisible(true);
	}

	/* start WindowListener interface implementation */

	public void windowActivated( WindowEvent e ) {
		// Refreshing on activation keeps the preview current when the dialog regains focus.
		this.toFront();
		doPreview();
	}

	public void windowClosed( WindowEvent e ) {}
	public void windowClosing( WindowEvent e ) {}
	public void windowDeactivated( WindowEvent e ) {}
	public void windowDeiconified( WindowEvent e ) {}
	public void windowIconified( WindowEvent e ) {}
	public void windowOpened( WindowEvent e ) {}

	protected void setFontNameList() {
		String[]         names   = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		@SuppressWarnings("unchecked")
		DefaultListModel<String> nModel  = (DefaultListModel<String>) fontNameList.getModel();

		for (int i = 0; i < names.length; i++)
			nModel.addElement(names[i]);
	}

	private JPanel createFontStyleBox() {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

		boldBox = new JCheckBox("Bold");
		boldBox.setAlignmentX(Component.LEFT_ALIGNMENT);

		italicBox = new JCheckBox("Italic");
		italicBox.setAlignmentX(Component.LEFT_ALIGNMENT);

		p.add(boldBox);
		p.add(italicBox);

		// Hidden checkboxes still exist and are still read by getSelectedFont, so a ticked box
		// still adds its style.
		boldBox.setVisible( !this.hideStyleBox );
		italicBox.setVisible( !this.hideStyleBox );

		float fontHeight = EclipseFontManager.getEclipseFontHeight();

		// Create font adjustment buttons
		JPanel sizingPanel = new JPanel();
		sizingPanel.setLayout(new BoxLayout(sizingPanel, BoxLayout.LINE_AXIS));
		
		EButton enlargeButton = new EButton("Enlarge Font", EclipseIcon.FONT_ENLARGE.getAsIcon());
		enlargeButton.setMargin(new Insets((int)(fontHeight/6f), (int)(fontHeight/3f), (int)(fontHeight/6f), (int)(fontHeight/3f)));
		enlargeButton.setToolTipText("Enlarge Font");
		enlargeButton.setActionCommand("Enlarge Font");
		enlargeButton.addActionListener(this);

		EButton shrinkButton = new EButton("Shrink Font", EclipseIcon.FONT_SHRINK.getAsIcon());
		shrinkButton.setMargin(new Insets((int)(fontHeight/6f), (int)(fontHeight/3f), (int)(fontHeight/6f), (int)(fontHeight/3f)));
		shrinkButton.setToolTipText("Shrink Font");
		shrinkButton.setActionCommand("Shrink Font");
		shrinkButton.addActionListener(this);
		
		sizingPanel.add(enlargeButton);
		sizingPanel.add(shrinkButton);
		sizingPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		p.add(sizingPanel);

		return p;
	}

	public JPanel createContentPanel() {
		previewLabel = new PreviewLabel();
		// The preview label is created first because setFontNameList and the list listener paths
		// end in doPreview.
		fontNameList = new JList<String>(new DefaultListModel<String>());
		fontNameList.setCellRenderer(new FontRender());

		JPanel p = new JPanel(new BorderLayout());

		// Load the list of available fonts
		setFontNameList();

		JScrollPane p1 = new JScrollPane(fontNameList);
		p1.setBorder(BorderFactory.createTitledBorder("Font Name"));

		JPanel right = new JPanel(new BorderLayout());
		right.add(createFontStyleBox(), BorderLayout.EAST);

		p.add(p1, BorderLayout.CENTER);
		p.add(right, BorderLayout.EAST);
		p.add(previewLabel, BorderLayout.SOUTH);

		ListSelectionModel m = fontNameList.getSelectionModel();
		m.addListSelectionListener(this);

		Dimension d1 = fontNameList.getPreferredSize();
		// Fixes only the width; the height stays what the full font list needs so the scroll pane
		// can scroll.
		d1.width = 150;
		fontNameList.setPreferredSize(d1);

		// Checkbox clicks carry the action command "Bold" or "Italic", which fall through to the
		// final branch of actionPerformed and only refresh the preview.
		italicBox.addActionListener(this);
		boldBox.addActionListener(this);

		return p;
	}

	public void valueChanged( ListSelectionEvent e ) {
		doPreview();
	}

	protected void doPreview() {
		previewLabel.updateFont();
	}

	public Font getSelectedFont() {
		// Guards the call from PreviewLabel's constructor, which runs before the list exists.
		if (fontNameList == null)
			return initialFont;
		else {
			String fontName = fontNameList.getSelectedValue();
			if (fontName == null)
				fontName = (new JLabel()).getFont().getName();

			String name = "" + fontName;

			String fontScale = getSelectedFontScale();
			int fontSize = EclipseFontManager.parseSize(fontScale);
				
			// Starts plain so the style comes only from the checkboxes, e.g. both ticked gives
			// BOLD|ITALIC.
			Font f = new Font(name, Font.PLAIN, fontSize);
			
			int style = f.getStyle();

			if (boldBox.isSelected())
				style |= Font.BOLD;

			if (italicBox.isSelected())
				style |= Font.ITALIC;

			f = f.deriveFont(style);

			return f;
		}
	}
	
	public String getSelectedFontScale() {
		String fontScale = "";
		
		int z = this.fontScale;
		
		if (z < 0) {
			// Negative numbers already carry their sign; zero and above get "+", so 0 becomes
			// "+0".
			fontScale = "" + z;
		}
		else {
			fontScale = "+" + z;
		}
		
		return fontScale;
	}
	
	public void setFontScale(String fontScale) {
		this.fontScale = Tools.uniInt(fontScale);
	}

	public void actionPerformed( ActionEvent e ) {
		if (e.getActionCommand().equals("OK")) {
			retVal = OK;
			setVisible(false);
		}
		else if (e.getActionCommand().equals("Cancel")) {
			retVal = CANCEL;
			setVisible(false);
		}
		else if ("Enlarge Font".contentEquals(e.getActionCommand())) {
			// No bounds are applied here; the range is whatever parseSize makes of the result.
			this.fontScale++;
			doPreview();
		}
		else if ("Shrink Font".contentEquals(e.getActionCommand())) {
			this.fontScale--;
			doPreview();
		}
		else
			doPreview();
	}

	public int getReturnValue() {
		return retVal;
	}

	private class FontRender extends DefaultListCellRenderer {

		public FontRender() {}

		public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
			JLabel l = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			Font f = l.getFont();

			// Each row is drawn in its own family at the list's size and style, so the list
			// doubles as a sample.
			Font ff = new Font(value.toString(), f.getStyle(), f.getSize());
			l.setFont(ff);

			return l;
		}
	}

	// This is a sub-class of the JPanel class used to display the preview in
	// the font chooser dialog box.
	public class PreviewLabel extends JPanel {
		private String SAMPLE_TEXT = "XyZ AaBc 123"; // String used to preview
														// the font

		private Color  TEXT_COLOR = Color.BLACK; // The color of the preview
													// text

		private Color  BACKGROUND_COLOR = Color.WHITE; // The background color
														// for the preview
														// window

		// The default size of the preview area
		private Dimension baseSize = null;
		private Dimension prefSize = null;

		// The constructor is responsible for sizing the preview area
		// based on
		// the size of the SAMPLE_TEXT string.
		// It also sets up this preview region with an EmptyBorder.
		public PreviewLabel() {
			setOpaque(false);

			// Compute the default preview size using the default font
			recalcPreferredSize();
			// The first measurement, taken with the initial font, is kept as the floor for the
			// preview area.
			baseSize = (Dimension) prefSize.clone();

			// Make this component's size 150% of the default component size
			baseSize.height *= 1.5f;
			baseSize.width *= 1.5f;

			// Padding is one fifth of the scaled height, e.g. 22 gives 4 pixels on each side.
			int spacerWidth = baseSize.height / 5;
			Border outerBorder = BorderFactory.createEmptyBorder(spacerWidth, spacerWidth, spacerWidth, spacerWidth);
			this.setBorder(outerBorder);
		}

		/*
		 * Overridden paintComponent method used to paint the text using the new
		 * font (and the selected color)
		 */
		protected void paintComponent( Graphics g ) {
			// A copy is used so the clip and hints do not affect the caller's Graphics.
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);

			Point location = new Point();
			Dimension size = null;

			location.x = 0;
			location.y = 0;
			size = getSize();

			Insets insets = getInsets();

			location.x += insets.left;
			location.y += insets.top;

			size.height -= insets.top + insets.bottom;
			size.width -= insets.left + insets.right;

			g2d.setClip(location.x, location.y, size.width, size.height);

			// Paint the background color using the selected background color
			g2d.setColor(BACKGROUND_COLOR);
			g2d.fillRect(location.x, location.y, size.width, size.height);

			// Paint the text in the selected color
			g2d.setColor(TEXT_COLOR);

			// Draw the text near the bottom of the padded region in which it is
			// being drawn
			int baseline = location.y + ((size.height * 8) / 10);

			// Center the text horizontally
			int stringWidth = g2d.getFontMetrics().stringWidth(SAMPLE_TEXT);
			g2d.drawString(SAMPLE_TEXT, location.x +
										( (size.width - stringWidth) / 2), baseline);
		}

		/*
		 * The minimum size is the base size plus the insets.
		 * 
		 * @see javax.swing.JComponent#getMinimumSize()
		 */
		public Dimension getMinimumSize() {
			Dimension ret = (Dimension) baseSize.clone();
			Insets insets = getInsets();
			ret.height += insets.top + insets.bottom;
			ret.width += insets.left + insets.right;
			return ret;
		}

		/*
		 * (non-Javadoc) Return the current preferred size if it is bigger than
		 * the base size, else the base size is used.
		 * 
		 * @see javax.swing.JComponent#getPreferredSize()
		 */
		public Dimension getPreferredSize() {
			Dimension ret = null;
			// Only grows past baseSize when both sides are at least as large; otherwise the whole
			// base size is used.
			if (prefSize.width >= baseSize.width && prefSize.height >= baseSize.height) {
				ret = (Dimension) prefSize.clone();
			}
			else {
				ret = (Dimension) baseSize.clone();
			}

			Insets insets = getInsets();
			ret.height += insets.top + insets.bottom;
			ret.width += insets.left + insets.right;
			return ret;
		}

		/*
		 * (non-Javadoc) The maximum size is the same as the preferred size.
		 * 
		 * @see javax.swing.JComponent#getMaximumSize()
		 */
		public Dimension getMaximumSize() {
			// Equal to preferred so layouts do not stretch the preview.
			return getPreferredSize();
		}

		/**
		 * A utility method that recalculates the preferred size, by using a
		 * scratch label and, if necessary, calls revalidate
		 */
		private void recalcPreferredSize() {
			int oldH = 0;
			int oldW = 0;
			if (prefSize != null) {
				oldH = prefSize.height;
				oldW = prefSize.width;
			}

			// Calculate the size of the sample text in the selected font
			// using a scratch label
			JLabel scratchLabel = new JLabel(SAMPLE_TEXT);
			Font f = getSelectedFont();
			if (f != null) {
				scratchLabel.setFont(f);
			}
			scratchLabel.setBorder(null);

			// Get the preferred size of the scratch label.
			// This is what the font dialog's preview region needs.
			prefSize = scratchLabel.getPreferredSize();

			// if it is different, recalculate the layout (revalidate)
			if (baseSize != null
					&& (oldH != prefSize.height || oldW != prefSize.width)) {
				revalidate();
			}
		}

		/*
		 * (non-Javadoc) Update the selected font, recalculating the preferred
		 * size in case we have to override the default preferred size
		 * (baseSize) for the preview area to handle larger fonts.
		 */
		public void updateFont() {
			Font f = getSelectedFont();
			if (f != null) {
				this.setFont(f);
				recalcPreferredSize();
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e)
	{
		doPreview();
	}

}
