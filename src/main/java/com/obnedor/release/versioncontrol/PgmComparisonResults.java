package com.obnedor.release.versioncontrol;

import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.ThreadManager;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class PgmComparisonResults extends ContentPane implements AdjustmentListener {


	private JPanel		 composite_detail_panel;
	private JPanel		 separate_detail_panel;
	private JPanel		 summary_panel;
	private JSplitPane     split_pane;
	private JTextArea      summary_area;
	private DiffTextPane composite_detail_area, new_detail_area, old_detail_area;
	private JScrollPane	 new_scrollpane, old_scrollpane;
	private ECheckBoxMenuItem comp_view_menuitem;
	private ECheckBoxMenuItem multi_view_menuitem;
	private ECheckBoxMenuItem hide_summary_menuitem;
	private JLabel 		 pgm1_label;
	private JLabel 		 pgm2_label;
	private String base_file, base_name, base_ver;
	private String cmp_file, cmp_name, cmp_ver;
	private String acct;

	
	
	public PgmComparisonResults(String base_file, String base_name, String base_ver,
								String cmp_file,  String cmp_name,  String cmp_ver,
								String acct) {
    	super("Program Comparison Results");
		
		this.base_file = base_file;
		this.base_name = base_name;
		this.base_ver  = base_ver;
		this.cmp_file  = cmp_file;
		this.cmp_name  = cmp_name;
		this.cmp_ver   = cmp_ver;
		this.acct	   = acct;
    }


    public void initContent() {
		setLayout(new BorderLayout(0, 5));
		setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
		
		// define the panels
		split_pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
        split_pane.setDividerSize(10);
        // The summary gets about one third of any extra height and the details get the rest.
        split_pane.setResizeWeight(0.33);
        split_pane.setOneTouchExpandable(true);

        summary_area 		   = new JTextArea(8, 50);
		summary_area.setTabSize(4);
		composite_detail_area  = new DiffTextPane(12, 50);
		new_detail_area		   = new DiffTextPane(12, 25);
		old_detail_area 	   = new DiffTextPane(12, 25);
		pgm1_label = new JLabel();
		pgm2_label = new JLabel();

		// display the program labels
		JPanel label_panel = new JPanel(new GridLayout(2, 1, 0, 3));
		label_panel.add(pgm1_label);
		label_panel.add(pgm2_label);
		add(label_panel, BorderLayout.NORTH);

		// set the summary panel at the top
		summary_panel = new JPanel(new BorderLayout(0, 5));
		summary_panel.add(new JLabel("Difference Summary"), BorderLayout.NORTH);
		summary_panel.add(new JScrollPane(summary_area), BorderLayout.CENTER);
		split_pane.setTopComponent(summary_panel);

		// build the composite and side by side detail panels
		composite_detail_panel = new JPanel(new BorderLayout(0, 5));
		composite_detail_panel.add(new JLabel("Source Comparison"), BorderLayout.NORTH);
		composite_detail_panel.add(new JScrollPane(composite_detail_area), BorderLayout.CENTER);
		
		separate_detail_panel = new JPanel(new BorderLayout(0, 5));
		separate_detail_panel.add(new JLabel("Source Comparison"), BorderLayout.NORTH);	
		
			JSplitPane detail_split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
			detail_split.setResizeWeight(0.5);
		
				new_scrollpane = new JScrollPane(new_detail_area);
				// Both side panes share this listener so their vertical scrolling stays in step.
				new_scrollpane.getVerticalScrollBar().addAdjustmentListener(this);
			
			JPanel side_panel = new JPanel(new BorderLayout(0, 5));	
			side_panel.add(new JLabel("New"), BorderLayout.NORTH);
			side_panel.add(new_scrollpane, BorderLayout.CENTER);
			detail_split.setLeftComponent(side_panel);

				old_scrollpane = new JScrollPane(old_detail_area);
				old_scrollpane.getVerticalScrollBar().addAdjustmentListener(this);
			
			side_panel = new JPanel(new BorderLayout(0, 5));	
			side_panel.add(new JLabel("Old"), BorderLayout.NORTH);
			side_panel.add(old_scrollpane, BorderLayout.CENTER);
			detail_split.setRightComponent(side_panel);
		
		separate_detail_panel.add(detail_split, BorderLayout.CENTER);

		split_pane.setBottomComponent(separate_detail_panel);
		
		add(split_pane, BorderLayout.CENTER);
    }


	/** 
	 * Window is ready to close. Save the screen settings.
	 * 
	 * @return boolean <B>true</B> if this frame can be closed.
	 */
	public boolean windowCloseAllowed() {
		// save the screen state settings
        setScreenSetting("VIEW_TYPE",    comp_view_menuitem.isSelected() ? "C" : "S");
        // An empty string is stored for "not hidden", and frameOpened reads it back through
        // Tools.uniBoolean.
        setScreenSetting("HIDE_SUMMARY", hide_summary_menuitem.isSelected() ? "1" : "");
		
        return true;	// let the window close
    }
    
    /**
     * This relies on getExternalMenus having already created the menu items. A missing or unknown
     * VIEW_TYPE setting falls back to the composite view.
     */
    public void frameOpened(EclipseFrameEvent evt) {
       	String view = getScreenSetting("VIEW_TYPE");
		if (view != null && view.equals("S"))
			multi_view_menuitem.setSelected(true);
		else
			comp_view_menuitem.setSelected(true);

		hide_summary_menuitem.setSelected(Tools.uniBoolean(getScreenSetting("HIDE_SUMMARY")));
		
		setView();			// display the view corresponding to the selection
			
		// set the program names
		String at_who = EclipseSession.getAtVariable(0);
		final String pgm1_name = base_file + " : " + base_name + " " + at_who + " version " + base_ver;
		final String pgm2_name = cmp_file  + " : " + cmp_name  + " " + acct    + " version " + cmp_ver;
			
		pgm1_label.setText("New : " + pgm1_name);
		pgm2_label.setText("Old : " + pgm2_name);
		
		// post the differences
        Runnable job = new Runnable() {
            public void run() {
                try {
					// call the subroutine to get the differences
					EclipseSubroutine subr = new EclipseSubroutine("JAVA.PGM.COMPARE", 12);
					subr.setArg(0, base_file);
					subr.setArg(1, base_name);
					subr.setArg(2, base_ver);
					subr.setArg(3, cmp_file);
					subr.setArg(4, cmp_name);
					subr.setArg(5, cmp_ver);
					subr.setArg(6, acct);
					subr.call();
					
					// A non-empty error skips the parsing, so the panes stay empty.
					String err = subr.getArg(11);
					if (!err.equals(""))
						EclipseOptionPane.showErrorMessage("frameOpened", PgmComparisonResults.this, err);
					else {
						EDynArray change_list = new EDynArray(subr.getArg(7));
						int change_ct = Tools.uniInt(subr.getArg(8));
						EDynArray pgm1 = new EDynArray(subr.getArg(9));
						EDynArray pgm2 = new EDynArray(subr.getArg(10));
							
						// parse the differences into the text areas
						parseDiffResults(change_list, change_ct, pgm1, pgm2);
					}

				} catch (SessionException e) {
                    LOGGER.error("Failed to complete call to subroutine JAVA.PGM.COMPARE.", e);
					EclipseOptionPane.showErrorMessage("frameOpened", PgmComparisonResults.this,
							"Failed to complete call to subroutine JAVA.PGM.COMPARE: " + e.getMessage());
				} finally {
					// The busy state is cleared in every case, including errors and exceptions,
					// and always pairs with the setBusy(true) below.
					setBusy(false);
				}
            }
        };
    	setBusy(true);
    	ThreadManager.startJob("PgmComparisonResults.frameOpened()", job);
	}
	
	
	private void parseDiffResults(final EDynArray change_list, final int change_ct, 
								  final EDynArray pgm1, final EDynArray pgm2) {
		// The subroutine runs on a worker thread, so all document updates are queued onto the
		// Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {		
				// Each change_list row has these fields: 1 = type ("S" same or "D" difference), 2
				// = start line in pgm1, 3 = count in pgm1, 4 = start line in pgm2, 5 = count in
				// pgm2. Line numbers index the EDynArrays directly, which are 1-based like
				// change_list.
				for (int i = 1; i <= change_ct; i++) {
					String dif_type = change_list.get(i, 1).toString();

					if (dif_type.equals("S")) {
                        // add the lines that are the same
                        int st_ln  = Tools.uniInt(change_list.get(i, 2));
                        int end_ln = st_ln + Tools.uniInt(change_list.get(i, 3));
                        for (int line = st_ln; line < end_ln; line++)
                            addReportLine(SAME, line, pgm1.get(line));

					} else if (dif_type.equals("D")) {
						// insert the difference lines
                        String type;
						int st_ln  = Tools.uniInt(change_list.get(i, 2));
						int end_ln = st_ln + Tools.uniInt(change_list.get(i, 3));
						
						// check if the first difference is an add
						if (change_list.get(i, 5).equals("0")) 
                            type = ADD;
						else 
                            type = NEW;
                        
                        for (int line = st_ln; line < end_ln; line++)
                            addReportLine(type, line, pgm1.get(line));
						
						int offst_ct = end_ln - st_ln;
						
						st_ln  = Tools.uniInt(change_list.get(i, 4));
						end_ln = st_ln + Tools.uniInt(change_list.get(i, 5));

						// check if the second difference is a delete
						if (change_list.get(i, 3).equals("0")) 
                            type = DEL;
						else 
                            type = WAS;
						
                        for (int line = st_ln; line < end_ln; line++)
                            addReportLine(type, line, pgm2.get(line));

						offst_ct -= (end_ln - st_ln);	
						
						// Padding is applied only when both sides of a difference have lines (NEW
						// against WAS), so the New and Old panes stay line-for-line aligned for
						// scrolling. For example, 5 new lines against 3 old lines gives offst_ct =
						// 5 - 3 = 2, so the old pane gets two blank lines.
						if (offst_ct != 0 && type == WAS) {
							// pad the shorter side so both panes stay aligned
							DiffTextPane tp;
							// A positive count means the new side was longer, so the old pane is
							// padded. A negative count pads the new pane, after flipping the sign
							// so the loop count is positive.
							if (offst_ct > 0) tp = old_detail_area;
							else { 
								tp = new_detail_area;
								offst_ct *= -1;
							}
							
							// insert offset lines into the text panel
							for (int ln = 0; ln < offst_ct; ln++)
								tp.insertLineSame("\n");
						}
					}
				}
				
				// Move the caret to the top of the documents.
				summary_area.setCaretPosition(0);
				// Each insert leaves the caret at the end of the document, so carets are reset
				// only after all lines have been appended.
				composite_detail_area.setCaretPosition(0);
				new_detail_area.setCaretPosition(0);
				old_detail_area.setCaretPosition(0);
			}
		});
	}
	
    
    public void actionPerformed(ActionEvent e) {
        // Any menu action other than Exit is one of the view check boxes, so the layout is simply
        // rebuilt from their current states.
        if (e.getActionCommand().equals("Exit")) 
			closeWindow();
		else
			setView();
    }
	
	
    public boolean hasExternalMenus() {
		return true;
    }


    public Component[] getExternalMenus() {

		// The check box items are created here and read by setView, frameOpened and
		// windowCloseAllowed.
		EMenu file_menu = new EMenu("File", 'F', this, this);
		comp_view_menuitem  = file_menu.addCheckBoxItem("Composite View", KeyEvent.VK_C, 0, false, false);
		multi_view_menuitem = file_menu.addCheckBoxItem("Separate View",  KeyEvent.VK_S, 0, false, false);
		file_menu.addSeparator();
		hide_summary_menuitem = file_menu.addCheckBoxItem("Hide Summary", KeyEvent.VK_H, 0, false, false);
		file_menu.addSeparator();
		file_menu.addExitItem();

	        // The button group makes Composite and Separate view mutually exclusive. Hide Summary
	        // stays independent.
	        ButtonGroup grp = new ButtonGroup();
        grp.add(comp_view_menuitem);
        grp.add(multi_view_menuitem);

        return new JMenu[] { file_menu };
    }


	/**
	 * Mirrors the vertical scroll of one side pane onto the other. Setting the other bar to the
	 * same value fires no further event, so the two listeners do not loop.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		Adjustable source = e.getAdjustable();
		JScrollBar old_bar = old_scrollpane.getVerticalScrollBar();
		JScrollBar new_bar = new_scrollpane.getVerticalScrollBar();
			
		if (source == new_bar)
			old_bar.setValue(e.getValue());
		else if (source == old_bar)
			new_bar.setValue(e.getValue());
	}
	
	
	private void addReportLine(String type, int line_number, Object text) {
		String disp_line = type;

		// The number is padded to 4 characters, so line 7 becomes "7   " and the line reads "New
		// >>7     text". Numbers with more than 4 digits widen the line and break column
		// alignment.
		disp_line += Tools.padRight(Integer.toString(line_number), ' ', 4) + "  " + text + "\n";
		
		// SAME lines go to all three panes and never to the summary. Every other type goes to the
		// summary, the composite pane, and the one side pane it belongs to.
		if (type == SAME) {
			composite_detail_area.insertLineSame(disp_line);
			old_detail_area.insertLineSame(disp_line);
			new_detail_area.insertLineSame(disp_line);
		}
		
		else if (type == NEW) {
			summary_area.append(disp_line);
			composite_detail_area.insertLineNew(disp_line);
			new_detail_area.insertLineNew(disp_line);
		}
		
		else if (type == WAS) {
			summary_area.append(disp_line);
			composite_detail_area.insertLineWas(disp_line);	
			old_detail_area.insertLineWas(disp_line);	
		}
		
		else if (type == ADD) {
			summary_area.append(disp_line);
			composite_detail_area.insertLineAdd(disp_line);
			new_detail_area.insertLineAdd(disp_line);
		}
		
		else if (type == DEL) {
			summary_area.append(disp_line);
			composite_detail_area.insertLineDel(disp_line);
			old_detail_area.insertLineDel(disp_line);
			// For a pure delete the new pane gets a blank line carrying only the line number, so
			// it keeps the same number of lines as the old pane.
			new_detail_area.insertLineSame(SAME + Tools.padRight(Integer.toString(line_number), ' ', 4)+ "\n");
		}
	}
		

    /**
     * Change the view type to composite, side by side multi document, or hide summary.
     * All are controlled via check boxes.
     */
    private void setView() {
        if (comp_view_menuitem.isSelected())
            split_pane.setBottomComponent(composite_detail_panel);
        else
            split_pane.setBottomComponent(separate_detail_panel);

		if (hide_summary_menuitem.isSelected()) {
			if (summary_panel.isVisible()) {
				summary_panel.setVisible(false);
	       		// A divider location of 0 gives the whole height to the detail panel. When the summary
	       		// is shown again, the previous divider position is restored.
	       		split_pane.setDividerLocation(0);
			}
		} else if (!summary_panel.isVisible()) {
			summary_panel.setVisible(true);
       		split_pane.setDividerLocation(split_pane.getLastDividerLocation());
		}

        split_pane.invalidate();
        split_pane.revalidate();
    }


	/**
	 * Custom text pane class for displaying the text diff info.
	 */
	private static class DiffTextPane extends JTextPane {
		private Style same_style, new_style, was_style, add_style, del_style;
		private int preferred_height;
		private int preferred_width;


		/**
		 * Creates a new text pane with a minimum preferred size using the styles
		 * for displaying the differences.
		 * 
		 * @param rows The height of the pane in rows.
		 * @param cols The width of the pane in columns.
		 */
		public DiffTextPane(int rows, int cols) {
			this.setEditorKit(new DiffEditorKit());
			StyledDocument doc = this.getStyledDocument();

			// define several styles as needed for displaying difference source code
			same_style = doc.getStyle("default");
			StyleConstants.setFontFamily(same_style, "Courier");

			new_style = doc.addStyle("NewStyle",    same_style);
			was_style = doc.addStyle("WasStyle",    same_style);
			add_style = doc.addStyle("AddStyle",    same_style);
			del_style = doc.addStyle("DeleteStyle", same_style);

			StyleConstants.setForeground(new_style, Color.blue);
			StyleConstants.setBackground(new_style, Color.yellow);
			StyleConstants.setForeground(was_style, Color.white);
			StyleConstants.setBackground(was_style, Color.red);
			StyleConstants.setForeground(add_style, Color.blue);
			StyleConstants.setBackground(add_style, Color.green);
			StyleConstants.setForeground(del_style, Color.white);
			StyleConstants.setBackground(del_style, Color.gray);

			
			FontMetrics metrics = getFontMetrics(getFont());
			// The minimum preferred size comes from the font: cols times the width of 'm', and
			// rows times the line height.
			preferred_width = cols * metrics.charWidth('m');
			preferred_height = rows * metrics.getHeight();
		}


		/**
		 * The pane can grow with its content but never reports less than the size given at
		 * construction.
		 */
		public Dimension getPreferredSize() {
			Dimension size = super.getPreferredSize();
			size.width = Math.max(size.width, preferred_width);
			size.height = Math.max(size.height, preferred_height);
			return size;
		}


		/** 
		 * Insert a line of text to this text pane with no difference style. Just for line matches.
		 * 
		 * @param line The line of text to insert in this text pane.
		 */
		public void insertLineSame(String line) {
			insertLine(line, same_style);
		}

		
		/**
		 * Insert a line of text to this text pane which was newly inserted.
		 * Highlight the text appropriately.
		 * 
		 * @param line The line of text to insert in this text pane.
		 */
		public void insertLineNew(String line) {
			insertLine(line, new_style);
		}


		/**
		 * Insert a line of text to this text pane which was replaced.
		 * Highlight the text appropriately.
		 * 
		 * @param line The line of text to insert in this text pane.
		 */
		public void insertLineWas(String line) {
			insertLine(line, was_style);
		}


		/**
		 * Insert a line of text to this text pane which was added.
		 * Highlight the text appropriately.
		 * 
		 * @param line The line of text to insert in this text pane.
		 */
		public void insertLineAdd(String line) {
			insertLine(line, add_style);
		}


		/**
		 * Insert a line of text to this text pane which was deleted.
		 * Highlight the text appropriately.
		 * 
		 * @param line The line of text to insert in this text pane.
		 */
		public void insertLineDel(String line) {
			insertLine(line, del_style);
		}


		private void insertLine(String line, Style style) {
			// With an empty selection this sets the input attributes, so the text inserted next
			// takes the style. Tabs are expanded to four spaces so character columns match across
			// panes.
			this.setCharacterAttributes(style, true);
			this.replaceSelection(Tools.replace(line, "\t", "    "));
		}
	}
	
	
	private static class DiffEditorKit extends StyledEditorKit implements ViewFactory {
		public ViewFactory getViewFactory() {
			return this;
		}

		
		/**
		 * Every element kind not matched below, including a null name, is shown as plain text that
		 * never wraps.
		 */
		public View create(Element elem) {
			String kind = elem.getName();
			if (kind != null) {
				if (kind.equals("content")) {
					return new DiffLabelView(elem);
				} else if (kind.equals("paragraph")) {
					return new ParagraphView(elem);
				} else if (kind.equals("section")) {
					return new BoxView(elem, View.Y_AXIS);
				} else if (kind.equals("component")) {
					return new ComponentView(elem);
				} else if (kind.equals("icon")) {
					return new IconView(elem);
				}
			}

			// default to text display
			return new DiffLabelView(elem);
		}
	}


	private static class DiffLabelView extends LabelView {
		
		public DiffLabelView(Element elem) {
			super(elem);
		}


		/**
		 * Lines are never wrapped, so one source line always stays one display line and the
		 * side-by-side panes stay aligned.
		 */
		public int getBreakWeight(int axis, float pos, float len) {
			// never wrap lines horizontally
			if (axis == View.X_AXIS) 
				return View.BadBreakWeight;
			else	
				return super.getBreakWeight(axis, pos, len);
		}
	}


    // line type prefixes, compared by identity
    private static final String SAME = "      ".intern(); 
    private static final String NEW  = "New >>".intern();
    private static final String WAS  = "Was >>".intern();
    private static final String ADD  = "Add >>".intern();
    private static final String DEL  = "Del >>".intern();

	private static final Logger LOGGER = Logger.getLogger(PgmComparisonResults.class);
}
