/*
 * Shows a draggable message note with a drop shadow, a read-only scrolling text body and a bottom
 * row holding a Close or Next button. The constructor builds the text area inside a scroll pane,
 * then a bottom panel. NoteLayout pins the bottom panel to the lower border and gives the scroll
 * pane the rest of the space. For a read-requested note, closing is gated: an addition puzzle
 * stays disabled until the text is scrolled near its end, and only the correct sum enables the
 * button and sets closeAllowed. The body, text and hover-icon colors are all derived from bgColor,
 * and callers react to the button through addActionListener.
 */
package com.obnedor;

import com.obnedor.laf.EclipseColorManager;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ContentPaneNote extends JComponent implements MouseListener, MouseMotionListener {

    private static final long serialVersionUID = 1L;

    /**
     * A null bgColor keeps the default pale yellow. A null reminderIDs leaves the reminder list
     * empty and hides the report icon. text is used directly, so a null text fails at the first
     * replace call.
     */
    public ContentPaneNote(EclipseFrame parent_frame, String text, Color bgColor, boolean requestToRead, EDynArray reminderIDs) {
        // This has to happen before the color calculations just below, because every one of them
        // reads bgColor.
        if (bgColor != null)
            this.bgColor = bgColor;
        Color bgColor2 = calculateBackgroundSecondary();
        Color foreground = calculateForeground();

        float fontHeight = EclipseFontManager.getEclipseFontMetric(EclipseFontManager.EclipseFontMetric.ASCENT);
        // The border thickness scales with the font ascent. For example, an ascent of 10 gives
        // (int)(10 * 1.1) = 11, and the text area then gets 11 / 2 = 5 pixels of padding on each
        // side.
        int borderSpan = (int) (fontHeight * BORDER_SIZE);
        if (reminderIDs != null)
        	this.reminderIDs.setValue(reminderIDs);
    	this.requestToRead = requestToRead;
        // Closing starts out allowed, and the read-request branch below revokes it until the
        // puzzle is solved.
        this.closeAllowed = true;

        setLayout(new NoteLayout());
        setRequestFocusEnabled(false);

        text = text.replace('\u00FE', '\u00FD');
        text = Tools.fold(text, 80);
        text = text.replace('\u00FD', '\n');
        message_comp = new JTextArea(null, text, 0, 0);
        message_comp.setName("msgNote");
        message_comp.setDisabledTextColor(foreground);
        message_comp.setEnabled(true);
        // The area is read-only but stays enabled, so it keeps its normal foreground color.
        message_comp.setEditable(false);
        message_comp.setOpaque(true);
        message_comp.setBackground(bgColor2);
        Border border = BorderFactory.createEmptyBorder(borderSpan / 2, borderSpan / 2, borderSpan / 2, borderSpan / 2);
        message_comp.setBorder(border);
        message_comp.setForeground(foreground);

        scrollPane = new JScrollPane();
        // This runs on every viewport move or resize. Once the visible bottom passes 98% of the
        // scrollbar range, a disabled puzzle field is enabled and focused. For example, with
        // maximum 1000 and visible amount 300, any value above 680 triggers it. For other notes
        // the field is already enabled, so the check does nothing.
        scrollPane.getViewport().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                JScrollBar scrollbar = scrollPane.getVerticalScrollBar();
                if (scrollbar.getValue() + scrollbar.getVisibleAmount() > (double) scrollbar.getMaximum() * .98) {
                    if (puzzleAnswerField.isEnabled() == false) {
                        puzzleAnswerField.setEnabled(true);
                        puzzleAnswerField.requestFocus();
                    }
                }
            }
        });
        // The scroll pane and its viewport are transparent, so the rounded background painted by
        // paint shows around the text.
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBorder(null);
        scrollPane.setViewportView(message_comp);
        // There is no horizontal scrolling, so the width depends on the 80-column folding above.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        add(scrollPane);

        // The field is created for every note, because the viewport listener reads it whether or
        // not a puzzle is shown.
        puzzleAnswerField = new JTextField(2);
        JPanel questionPanel = new JPanel(new FlowLayout());
        if (requestToRead) {
            this.closeAllowed = false;
            // Generate two random numbers between 0 and 8
            Random rand = new Random();
            int upperbound = 9; // rand will get a number between 0-8 (upper bound exclusive)
            final int intRandom1 = rand.nextInt(upperbound);
            final int intRandom2 = rand.nextInt(upperbound);
            // The sum lies in the range 0 to 16, so at most two digits are ever needed.
            final int sum = intRandom1 + intRandom2;
            // The field starts disabled, so nothing can be entered until the message has been
            // scrolled to its end.
            puzzleAnswerField.setEnabled(false);
            puzzleAnswerField.addKeyListener(new KeyAdapter() {
                public void keyTyped(KeyEvent e) {
                    char c = e.getKeyChar();
                    // Drops any keystroke that is not a digit or that would make the text longer
                    // than two characters. For example, after "1" the key "2" is kept, and a third
                    // digit is dropped.
                    if ((puzzleAnswerField.getText() + c).length() > 2) {
                        e.consume();
                    }
                    if (c < '0' || c > '9') {
                        e.consume();
                    }
                }
            });

            // Add an event listener, so if a user has the correct puzzle answer,
            // let them close the note.
            puzzleAnswerField.getDocument().addDocumentListener(new DocumentListener() {
                // Compares the field text, parsed by Tools.uniInt, with the sum on every document
                // change. A match enables the button, locks the field and allows closing. For
                // example, for 7 + 5, typing "1" does not match but "12" does.
                public void validatePuzzle() {
                    if (sum == Tools.uniInt(puzzleAnswerField.getText())) {
                        button.setEnabled(true);
                        puzzleAnswerField.setEnabled(false);
                        closeAllowed = true;
                    }
                }
                public void insertUpdate(DocumentEvent e) {
                      validatePuzzle();
                }
                public void removeUpdate(DocumentEvent e) {
                      validatePuzzle();
                }
                public void changedUpdate(DocumentEvent e) {
                      validatePuzzle();
                }
            });

            JLabel puzzleLabel = new JLabel();
            puzzleLabel.setForeground(Color.blue);
            puzzleLabel.setText(intRandom1 + " + " + intRandom2 + " =");
            questionPanel.setOpaque(false);
            JPanel innerQuestionPanel = new JPanel(new FlowLayout());
            Border empty = new EmptyBorder(10, 10, 10, 10);
            innerQuestionPanel.setBorder(empty);
            innerQuestionPanel.add(puzzleLabel);
            innerQuestionPanel.add(puzzleAnswerField);
            questionPanel.add(innerQuestionPanel);
        }

        // The button is assigned here, after the puzzle listener that uses it was registered; that
        // listener only runs on typing, by which time button is set.
        button = new NoteButton("Close");
        button.setFont(message_comp.getFont());
        button.setForeground(EclipseColorManager.BLACK);
        button.setOpaque(false);
        if (requestToRead) {
            // The button stays disabled until validatePuzzle enables it.
            button.setEnabled(false);
        }
        // A BorderLayout is used so that the report icon can sit to the EAST of the centered
        // button.
        final JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setOpaque(false);
        JPanel innerButtonPanel = new JPanel(new FlowLayout());
        innerButtonPanel.setOpaque(false);
        innerButtonPanel.add(button);
        buttonPanel.add(innerButtonPanel, BorderLayout.CENTER);

        // Only offer the reporting action when a user has been assigned to receive
        // reminder reports (USER.TO.REPORT.REMINDER is not empty) and there are reminders to report.
        String userToReport = Tools.readControlRecord("USER.TO.REPORT.REMINDER").get(1).toString();
        if (!userToReport.equals("") && reminderIDs != null && !reminderIDs.equalsString("") ) {

            // The size argument, (ascent * 2) / 2, works out to the ascent itself. The neutral
            // icon uses the text color and the armed icon uses the hover color.
            reportIconNeutral = EclipseIcon.FLAG_ISSUE.getImage((EclipseFontManager.getEclipseFontMetric(EclipseFontManager.EclipseFontMetric.ASCENT)*2) / 2, calculateForeground());
            reportIconArmed = EclipseIcon.FLAG_ISSUE.getImage((EclipseFontManager.getEclipseFontMetric(EclipseFontManager.EclipseFontMetric.ASCENT)*2) / 2, calculateArmed());
            final JLabel moreActions = new JLabel(reportIconNeutral) {
                // Places the tooltip to the right of the label, relative to the label itself. For
                // example, with width 12 and ascent 10, x = 24 + 7 + 11 = 42, and y is a quarter
                // of the label height.
                public Point getToolTipLocation(MouseEvent event) {
                    float fontHeight = EclipseFontManager.getEclipseFontMetric(EclipseFontManager.EclipseFontMetric.ASCENT);
                    int shadowSpan = (int) (fontHeight * SHADOW_SIZE);
                    int borderSpan = (int) (fontHeight * BORDER_SIZE);
                    int y = 0 + getHeight() / 4;
                    int x = 0 + ((getWidth()*4) / 2) + shadowSpan + borderSpan;
                    return new Point(x, y);
                }
            };
            moreActions.setToolTipText("Report Outdated Reminder");
            moreActions.addMouseListener(new MouseListener() {
                public void mouseReleased(MouseEvent evt) {}
                public void mousePressed(MouseEvent evt) {}
                public void mouseExited(MouseEvent evt) {
                    moreActions.setIcon(reportIconNeutral);
                }
                public void mouseEntered(MouseEvent evt) {
                    moreActions.setIcon(reportIconArmed);
                }
                // Opens ReportReminderDialog for this note's own reminderIDs, through a worker run
                // against the content pane of the constructor's parent_frame argument.
                public void mouseClicked(MouseEvent evt) {
                    EclipseThreadWorker doRun = new EclipseThreadWorker() {
                        @Override
                        protected Void run() {
                            ReportReminderDialog reportReminder = new ReportReminderDialog( ContentPaneNote.this.reminderIDs);
                            EclipseWindowController.showDialog(parent_frame.getContentPane(), reportReminder, true);
                            return null;
                        }
                    };
                    EclipseThreadHelper.executeContentPaneWorker(parent_frame.getContentPane(), doRun);

                }
            });

            buttonPanel.add(moreActions,BorderLayout.EAST);
        }

        bottomPanel = new JPanel(new BorderLayout());
        bottomPanel.setOpaque(false);
        // With a puzzle, the question sits above the buttons, and the button row gets 10 pixels of
        // top padding to separate them.
        if (requestToRead) {
            buttonPanel.setBorder(new EmptyBorder(10, 10, 0, 10));
            bottomPanel.add(questionPanel, BorderLayout.NORTH);
            bottomPanel.add(buttonPanel, BorderLayout.SOUTH);
        } else {
            bottomPanel.add(buttonPanel, BorderLayout.NORTH);
        }
        add(bottomPanel);

        // The note listens to its own mouse events so it can be dragged by its background.
        addMouseListener(this);
        addMouseMotionListener(this);
    }

	/**
	 * Only the button label changes here; what Close or Next does is up to the action listeners.
	 * Any other mode value leaves the label as it is.
	 */
	public void setMode(int mode) { switch (mode) {
		case SINGLE_MODE:
			button.setText("Close");
			break;
		case MULTIPLE_MODE:
			button.setText("Next");
			break;
		}
	}

    public boolean isFocusTraversable() {
        return false;
    }

    /**
     * Returns false for a read-requested note until the puzzle has been answered correctly, and
     * true otherwise.
     */
    public boolean isCloseAllowed() {
        return closeAllowed;
    }

	/**
	 * Only a left press records the anchor point, in the note's own coordinates.
	 */
	public void mousePressed(MouseEvent e) { if (SwingUtilities.isLeftMouseButton(e))
		click = e.getPoint();
	}

	public void mouseReleased(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}

	/**
	 * Moves the note by the pointer's offset from the press point, clamped inside the parent,
	 * while letting the shadow strip hang past the right and bottom edges. Because e's coordinates
	 * move with the note, each call applies only the step since the last move. For example, with
	 * parent width 500, note width 207 and shadow 7, x is capped at 500 - 200 = 300.
	 */
	public void mouseDragged(MouseEvent e) {
		float fontHeight = EclipseFontManager.getEclipseFontMetric(EclipseFontManager.EclipseFontMetric.ASCENT);
		int shadowSpan = (int) (fontHeight * SHADOW_SIZE);
		Dimension size = getSize();
		Dimension p_size = getParent().getSize();
		Point m_loc = e.getPoint();
		Point w_loc = getLocation();
		int deltax = m_loc.x - click.x;
		int deltay = m_loc.y - click.y;
		int new_x = w_loc.x + deltax;
		if (new_x < 0) {
			new_x = 0;
		}
		int new_y = w_loc.y + deltay;
		if (new_y < 0) {
			new_y = 0;
		}
		if (new_x + (size.width - shadowSpan) > p_size.width) {
			new_x = p_size.width - (size.width - shadowSpan);
		}
		if (new_y + (size.height - shadowSpan) > p_size.height) {
			new_y = p_size.height - (size.height - shadowSpan);
		}
		setLocation(new_x, new_y);
	}

	public void mouseMoved(MouseEvent e) {}

    /**
     * Listeners are attached to the button itself; the note fires no actions of its own.
     */
    public void addActionListener(ActionListener l) {
    	button.addActionListener(l);
    }

    public void removeActionListener(ActionListener l) {
    	button.removeActionListener(l);
    }

    public Color calculateBackgroundPrimary() {
        return bgColor;
    }

    /**
     * Bisects an adjustment factor, in [-1, 0] or in [0, 1], for at most eight rounds, aiming 0.1
     * below or above bgColor's brightness and accepting any result within 0.025. For example, at
     * brightness 0.6 the target is 0.7 and the first trial is 0.5; if that gives 0.78, delta is
     * -0.08, so high becomes 0.5 and the next trial is 0.25.
     */
    public Color calculateBackgroundSecondary() {
        double gamma = 1.0;
        double targetBrightness;
        double brightness = EclipseColorManager.calculateBrightness(bgColor, gamma);
        // We need a color that is somewhat distinct from the original, but one that has enough of the
        // same inflections so that it looks related to the original in terms of brightness.
        // We'll do a "binary chop" starting in either the darker or lighter area, depending on the
        // original brightness
        double low;
        double high;

        if (brightness > 0.8) {
        	targetBrightness = brightness - 0.1;
            low = -1.0;
            high = 0.0;
        } else if (brightness > 0.5) {
        	targetBrightness = brightness + 0.1;
            low = 0.0;
            high = 1.0;
        } else if (brightness > 0.2) {
        	targetBrightness = brightness - 0.1;
            low = -1.0;
            high = 0.0;
        } else {
        	targetBrightness = brightness + 0.1;
            low = 0.0;
            high = 1.0;
        }

		int loops = 0;
        Color ret = null;
        while (loops++ < 8) {
            double trialChange = (high + low) / 2;
            ret = EclipseColorManager.adjustBrightness(bgColor, trialChange);
            double newBrightness = EclipseColorManager.calculateBrightness(ret, gamma);
            double delta = targetBrightness - newBrightness;
            if (Math.abs(delta) < 0.025)
            	return ret;
            else if (delta < 0.0)
            	high = trialChange;
            else
            	low = trialChange;
        }
        // The loop always runs at least once, so ret is never null here; it is the last trial when
        // no round came close enough.
        return ret;
    }

    /**
     * Picks black text on backgrounds brighter than 0.5 and white text otherwise, using a gamma of
     * 2.5.
     */
    public Color calculateForeground() {
        double brightness = EclipseColorManager.calculateBrightness(bgColor, 2.5);
        if (brightness > 0.5) {
        	return Color.black;
        } else {
        	return Color.white;
        }
    }

    /**
     * Uses the same brightness test as calculateForeground, so the hover color contrasts in the
     * same way as the text.
     */
    public Color calculateArmed() {
        double brightness = EclipseColorManager.calculateBrightness(bgColor, 2.5);
        if (brightness > 0.5) {
        	return EclipseColorManager.RED;
        } else {
        	return EclipseColorManager.PEACH;
        }
    }

	/**
	 * Both rounded rectangles are shrunk by shadowSpan, so the shadow, offset by that span, stays
	 * inside the bounds. The children are painted over the filled body.
	 */
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Dimension size = getSize();

		float fontHeight = EclipseFontManager.getEclipseFontMetric(EclipseFontManager.EclipseFontMetric.ASCENT);
		int shadowSpan = (int) (fontHeight * SHADOW_SIZE);
		int width = size.width - shadowSpan;
		int height = size.height - shadowSpan;
		g2.setColor(SHADOW_COLOR);
		g2.fillRoundRect(shadowSpan, shadowSpan, width, height, 5, 5);
		g2.setPaint(bgColor);
		g2.fillRoundRect(0, 0, width, height, 5, 5);
		g2.setComposite(AlphaComposite.SrcOver);
		super.paint(g2);
		g2.dispose();
	}

	/**
	 * Lays the note out with sizes derived from the current font ascent, so a change of font
	 * rescales the gaps, borders and shadow.
	 */
	protected class NoteLayout implements LayoutManager {
		public void addLayoutComponent(String name, Component comp) {}

		public void removeLayoutComponent(Component comp) {}

		/**
		 * The minimum size is the preferred size, so the note does not ask to be shrunk below its
		 * content.
		 */
		public Dimension minimumLayoutSize(Container container) {
			return preferredLayoutSize(container);
		}

		/**
		 * The width is the wider of the text and the bottom panel, plus the scrollbar, two borders
		 * and the shadow; the height stacks the text, the gap and the bottom panel, plus borders
		 * and shadow. Both are clamped to the container's maximum size. For example, with ascent
		 * 10, text 300x200, bottom panel 120x40 and scrollbar 15, the result is 344x273.
		 */
		public Dimension preferredLayoutSize(Container container) {
			float fontHeight = EclipseFontManager.getEclipseFontMetric(EclipseFontManager.EclipseFontMetric.ASCENT);
			int hGapSpan = (int) (fontHeight * HGAP);
			int shadowSpan = (int) (fontHeight * SHADOW_SIZE);
			int borderSpan = (int) (fontHeight * BORDER_SIZE);
			Dimension message_size = scrollPane.getPreferredSize();
			Dimension vertical_scrollbar_size = scrollPane.getVerticalScrollBar().getPreferredSize();

			Dimension buttomPanel_size = bottomPanel.getPreferredSize();

			Dimension result = new Dimension();
			Dimension limits = container.getMaximumSize();

			result.width = Math.max(message_size.width, buttomPanel_size.width) + vertical_scrollbar_size.width + 2 * borderSpan + shadowSpan;
			result.height = message_size.height + hGapSpan + buttomPanel_size.height + 2 * borderSpan + shadowSpan;

			result.height = Math.min(result.height, limits.height);
			result.width = Math.min(result.width, limits.width);
			return result;
		}

		/**
		 * The bottom panel is pinned to the bottom at its preferred height, and the scroll pane
		 * fills from the top border down to the gap above it. When the height is clamped, only the
		 * text area shrinks and it scrolls.
		 */
		public void layoutContainer(Container container) {
			float fontHeight = EclipseFontManager.getEclipseFontMetric(EclipseFontManager.EclipseFontMetric.ASCENT);
			int hGapSpan = (int) (fontHeight * HGAP);
			int shadowSpan = (int) (fontHeight * SHADOW_SIZE);
			int borderSpan = (int) (fontHeight * BORDER_SIZE);
			Dimension size = container.getSize();
			Dimension buttomPanel_size = bottomPanel.getPreferredSize();
			int working_width = size.width - (shadowSpan + 2 * borderSpan);
			int bottomPanelY = size.height - borderSpan - shadowSpan - buttomPanel_size.height;
			int buttomPanelX = borderSpan;

			bottomPanel.setBounds(buttomPanelX, bottomPanelY, working_width, buttomPanel_size.height);
			int paneBottom = bottomPanelY - hGapSpan;
			int x = borderSpan;
			int y = borderSpan;
			scrollPane.setBounds(x, y, working_width, paneBottom - y);
		}
	}

	/**
	 * The button draws a rounded outline in place of the look-and-feel border.
	 */
	protected class NoteButton extends JButton {

		private static final long serialVersionUID = 1L;

		public NoteButton(String text) {
			super(text);
			setFocusPainted(false);
			setMargin(new Insets(0, 5, 0, 5));
			setRolloverEnabled(true);
			setRequestFocusEnabled(false);
		}

		public void paintBorder(Graphics g) {
			Color sv_color = g.getColor();
			Dimension size = getSize();

			g.setColor(Color.lightGray);

			// While hovered and not pressed, the button gets a white, black and gray layered
			// outline; otherwise it gets a single gray one.
			if (!model.isPressed() && model.isRollover()) {
				g.setColor(Color.white);
				g.drawRoundRect(0, 0, size.width - 2, size.height - 2, 5, 5);
				g.setColor(Color.black);
				g.drawRoundRect(1, 1, size.width - 2, size.height - 2, 5, 5);
				g.setColor(Color.lightGray);
				g.drawRoundRect(1, 1, size.width - 3, size.height - 3, 5, 5);
			} else {
				g.drawRoundRect(0, 0, size.width - 1, size.height - 1, 5, 5);
			}

			// Restores the caller's color, because the same Graphics is reused for later painting.
			g.setColor(sv_color);
		}

		public boolean isFocusTraversable() {
			return false;
		}
    }

    /**
     * The press point in note coordinates, which mouseDragged reads as its anchor.
     */
    protected Point click = new Point(0, 0);
    protected JScrollPane scrollPane;
    protected Color bgColor = new Color(255, 255, 150);
    protected boolean requestToRead;
    protected boolean closeAllowed;
    /**
     * The note keeps its own instance, and the constructor copies the given reminders into it with
     * setValue.
     */
    protected EDynArray reminderIDs = new EDynArray();


    protected EclipseFrame parent_frame;

	protected Icon reportIconNeutral;
	protected Icon reportIconArmed;

	/**
	 * These are multipliers of the font ascent, used for the shadow offset, the border padding and
	 * the gap between text and buttons.
	 */
	protected static final double	SHADOW_SIZE			= 0.73;
	protected static final double	BORDER_SIZE			= 1.1;
	protected static final double  HGAP				= 0.45;
	/**
	 * The shadow is black with an alpha of 100 out of 255.
	 */
	protected static final Color	SHADOW_COLOR		= new Color(0, 0, 0, 100);

	public final static int SINGLE_MODE = 0;
	public final static int MULTIPLE_MODE = 1;
	public final static int NOTE_CENTER = -1;

	protected JTextArea	message_comp;
	protected JButton	button;
	protected JPanel bottomPanel;
	protected JTextField puzzleAnswerField;
}
