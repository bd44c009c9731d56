/*
 * Lists Eclipse Forms tests in a check-box table and drives them through the server subroutine
 * UT.EFORMS.TEST. Each button passes an action name (RUN.TESTS, GET.DATA, REPORT or CLEAR) and,
 * except for GET.DATA, the IDs of the checked rows. On success the table is rebuilt from the
 * returned rows, and each row's test ID and detail text are stored as additional data under the
 * IDS and DET_DATA keys. Selecting the panel triggers a refresh. Double-clicking a row opens a
 * viewer showing its result and details, and an inner renderer draws a status icon taken from
 * static images.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ETextPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class EclipseFormsTestingQueue extends Switchable implements ActionListener
{
	private EclipseTable table;
	private EButton selectAllButton;
	private EButton clearAllButton;
	private EButton runButton;
	private EButton refreshResultsButton;	
	private EButton holdButton;
	/**
	 * The images are static and shared with the renderer; each construction reloads all four.
	 */
	protected static Image okImg;
	protected static Image warnImg;
	protected static Image errorImg;
	protected static Image pendingImg;
	/**
	 * Both keys index per-row data from 1, matching the loop in update, so readers add 1 to a
	 * zero-based row.
	 */
	private static final String DET_DATA = "DET_DATA";
	private static final String IDS = "IDS";
	private final static Logger LOGGER = Logger.getLogger(EclipseFormsTestingQueue.class);

	public EclipseFormsTestingQueue()
	{
		super();
		EclipseFormsTestingQueue.okImg = ImageLoader.getImage("accept.png");
		EclipseFormsTestingQueue.warnImg = ImageLoader.getImage("error_warn.png");
		EclipseFormsTestingQueue.errorImg = ImageLoader.getImage("delete_small.png");
		EclipseFormsTestingQueue.pendingImg = ImageLoader.getImage("not_busy_img.gif");
		init();
	}
	
	/**
	 * Refreshing here reloads the test results from the server each time the panel is shown.
	 */
	protected void wasSelected()
	{
		refreshResultsAction();
	}

	public String getTitle()
	{
		return "Eclipse Forms Testing Queue";
	}

	protected void init()
	{
		removeAll();

		setLayout(new BorderLayout());

		if (this.table == null)
		{
			createTable();
		}
		add(createTopButtonPanel(), BorderLayout.NORTH);
		add(this.table.getScrollContainer(), BorderLayout.CENTER);
		add(createBottomButtonPanel(), BorderLayout.SOUTH);
	}
	
	private JPanel createTopButtonPanel()
	{
		this.selectAllButton = new EButton("selectAllButton", "Select All");
		this.selectAllButton.setMnemonic('S');
		this.selectAllButton.addActionListener(this);
		this.clearAllButton = new EButton("clearAllButton", "Clear Selected Results");
		this.clearAllButton.setMnemonic('c');
		this.clearAllButton.addActionListener(this);
		JPanel p1, p;
		GridBagConstraints gc;
		
		gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weighty = 0.0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;
		p1 = new JPanel(new GridBagLayout());
		p1.add(this.selectAllButton, gc);
		gc.gridx++;
		p1.add(this.clearAllButton, gc);

		p = new JPanel(new BorderLayout());
		
		p.add(p1, BorderLayout.WEST);

		return p;

	}
	
	private void createTable()
	{
		// Column 0 is the check box, whose value "1" marks a row for getSelectedIDS; column 5
		// holds the result text and column 6 the status code drawn by the renderer.
		EclipseTableColumn[] cols = new EclipseTableColumn[7];

		cols[0] = TableColumnFactory.createCheckBoxColumn("");
		cols[1] = TableColumnFactory.createReadOnlyColumn("Test", false, 20);
		cols[2] = TableColumnFactory.createDateColumn("Date Last Run", false);
		cols[3] = TableColumnFactory.createInputTableColumn("Time Run", new TimeValidation(false), 10, false, false);
		cols[3].setEditable(false);
		cols[4] = TableColumnFactory.createReadOnlyColumn("User", false, 10);
		cols[5] = TableColumnFactory.createReadOnlyColumn("Result", false, 30);
		cols[6] = TableColumnFactory.createReadOnlyColumn("", false, 5);
		cols[6].setCellRenderer(new EclipseFormsTestingCellRenderer());

		this.table = new EclipseTable(cols, false, true)
		{
			public void mouseReleased(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					EDynArray testRecord = EclipseFormsTestingQueue.this.table.getAdditionalData(EclipseFormsTestingQueue.DET_DATA, EclipseFormsTestingQueue.this.table.getSelectedRow()+1).raise(1);
					
					// The dialog title comes from the Test column (1) and the result line from the
					// Result column (5).
					EclipseFormsTestResultViewer testViewer = new EclipseFormsTestResultViewer(getValueAtAbsolute(getSelectedRow(),1).toString(), getValueAtAbsolute(getSelectedRow(),5).toString(),testRecord.toString().replace('\u00FE','\n'));
					
					EclipseWindowController.showDialog(getContentPane(), testViewer, false, true);
				}
				else
				{
					super.mouseReleased(e);
				}
			}
		};
	}
	
	private JPanel createBottomButtonPanel()
	{
		this.runButton = new EButton("runButton", "Run Selected Tests Now");
		this.runButton.setMnemonic('u');
		this.runButton.addActionListener(this);
		this.refreshResultsButton = new EButton("refreshResultsButton", "Refresh Results");
		this.refreshResultsButton.setMnemonic('r');
		this.refreshResultsButton.addActionListener(this);
		this.holdButton = new EButton("holdButton", "Send Reports to Hold File");
		this.holdButton.setMnemonic('h');
		this.holdButton.addActionListener(this);
		JPanel p1, p;
		GridBagConstraints gc;
		
		gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weighty = 0.0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;
		p1 = new JPanel(new GridBagLayout());
		p1.add(this.holdButton, gc);
		gc.gridx++;
		p1.add(this.refreshResultsButton, gc);
		gc.gridx++;
		p1.add(this.runButton, gc);

		p = new JPanel(new BorderLayout());
		
		p.add(p1, BorderLayout.EAST);

		return p;
	}

	public void actionPerformed(ActionEvent evt)
	{
		evt.getActionCommand();

		if (evt.getSource().equals(this.runButton))
		{
			runAction();
		}
		else if (evt.getSource().equals(this.refreshResultsButton))
		{
			refreshResultsAction();
		}
		else if	(evt.getSource().equals(this.holdButton))
		{
			holdAction();
		}
		else if (evt.getSource().equals(this.selectAllButton))
		{
			selectAllAction();
		}
		else if (evt.getSource().equals(this.clearAllButton))
		{
			clearAllAction();
		}
	}
	
	private void runAction()
	{
		update("RUN.TESTS");
	}
	
	private void refreshResultsAction()
	{
		update("GET.DATA");	
	}
	
	private void holdAction()
	{
		update("REPORT");
	}
	
	private void selectAllAction()
	{
		for (int i = 0; i < this.table.getRowCount(); i++)
		{
			// Only the check boxes change; nothing is sent until one of the server actions runs.
			this.table.setValueAt("1", i, 0);
		}
	}
	
	private void clearAllAction()
	{
		update("CLEAR");
	}
	
	/**
	 * Of the six arguments, 0 holds the selected IDs, 1 the action, 2–4 the returned rows, IDs and
	 * details, and 5 an error message.
	 */
	private void update(String action)
	{
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("UT.EFORMS.TEST", 6);
		
			if (!action.equals("GET.DATA"))
			{
				subr.setArg(0, getSelectedIDS());
			}
			subr.setArg(1, action);
			subr.call();
			// A non-empty argument 5 is logged and the current table is left untouched.
			if (!subr.getArg(5).equals(""))
			{
				LOGGER.error(subr.getArg(5).toString());
			}
			else
			{
				this.table.clearTable();
				EDynArray tableData = new EDynArray(subr.getArg(2)).raise(1);
				EDynArray idsData = new EDynArray(subr.getArg(3)).raise(1);
				EDynArray tooltipData = new EDynArray(subr.getArg(4)).raise(1);
				// The loop counts only the table rows and reads the IDs and details at the same
				// index, so all three arrays must line up.
				int count = tableData.dcount();
				for (int i = 1; i <= count; i ++)
				{
					this.table.addRow(tableData.get(i));
					this.table.setAdditionalData(IDS, idsData.get(i), i);
					this.table.setAdditionalData(DET_DATA, tooltipData.get(i), i);
				}	
			}
		}
		catch (Exception e)
		{
			String msg = "Error encountered while calling UT.EFORMS.TEST.";
			LOGGER.error(msg, e);
		}
	}
	
	/**
	 * A row counts as selected when its column-0 ID value is "1"; its test ID is read from the IDS
	 * data at row + 1.
	 */
	private EDynArray getSelectedIDS()
	{
		EDynArray selectedIDS = new EDynArray();
		for (int i = 0; i < this.table.getRowCount(); i++)
		{
			if (this.table.getIDValueAt(i, 0).equals("1"))
			{
				selectedIDS.append(this.table.getAdditionalData(IDS, i+1));
			}
		}
		
		return selectedIDS.lower(1);
	}
	
	/**
	 * One renderer instance serves every cell, so the flags are reset on each call; the values "1"
	 * to "4" choose OK, warning, error or pending, and any other value draws no icon.
	 */
	public class EclipseFormsTestingCellRenderer extends EclipseDisplayRenderer implements ImageObserver
	{
		private boolean isOk;
		private boolean isWarn;
		private boolean isError;
		private boolean isPend;
		
		public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			this.isOk = false;
			this.isWarn = false;
			this.isError = false;
			this.isPend = false;
			
			if (value.equals("1"))
			{
				this.isOk = true;
			}
			else if (value.equals("2"))
			{
				this.isWarn = true;
			}
			else if (value.equals("3"))
			{
				this.isError = true;
			}
			else if (value.equals("4"))
			{
				this.isPend = true;
			}
			super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);
			// The text is cleared so that the cell shows only the icon painted later by paint.
			getTextLabel().setText("");

			return this;
		}

		/**
		 * The default painting runs first so that the icon lands on top of the cell background.
		 */
		public void paint(Graphics g)
		{
			super.paint(g);
			
			if (this.isOk)
			{
				drawImageInCellCenter(EclipseFormsTestingQueue.okImg, g, this);
			}
			else if (this.isWarn)
			{
				drawImageInCellCenter(EclipseFormsTestingQueue.warnImg, g, this);
			}
			else if (this.isError)
			{
				drawImageInCellCenter(EclipseFormsTestingQueue.errorImg, g, this);
			}
			else if (this.isPend)
			{
				drawImageInCellCenter(EclipseFormsTestingQueue.pendingImg, g, this);
			}
		}
		
		/**
		 * Example: a 40×20 cell with a 16×16 image gives x = 20 − 8 = 12 and y = 20 − 16 − (4 / 2)
		 * = 2.
		 */
		private void drawImageInCellCenter(Image img, Graphics g, JComponent comp)
		{
			int w = img.getWidth(comp);
			int h = img.getHeight(comp);
			int x = (comp.getWidth() / 2) - (w / 2);
			int y = comp.getHeight() - h - ((comp.getHeight() - h) / 2);
			g.drawImage(img, x, y, comp);
		}

	}
	
	/**
	 * A read-only result field sits above a scrollable, read-only detail pane, and the window
	 * title is the test label.
	 */
	public class EclipseFormsTestResultViewer extends ContentPane
	{
		private InputField testResultInput;
		private ETextPane testDetailText;
		private String testLabel;
		private String testResult;
		private String testDetail;

		public EclipseFormsTestResultViewer(String testLabel, String testResult, String testDetail)
		{
			this.testLabel = testLabel;
			this.testResult = testResult;
			this.testDetail = testDetail;
			init();
		}

		public String getTitle()
		{
			return this.testLabel;
		}

		protected void init()
		{
			removeAll();

			setLayout(new BorderLayout());

			this.testResultInput = new InputField("errorLogInput", null, -1, false);
			this.testResultInput.setEditable(false);
			this.testDetailText = new ETextPane("errorLogText");
			this.testDetailText.setEditable(false);

			
			this.testResultInput.setValue(this.testResult);
			this.testDetailText.setText(this.testDetail);
			// Moving the caret to 0 makes the scroll pane open at the start of the detail text.
			this.testDetailText.setCaretPosition(0);

			JScrollPane sp = new JScrollPane(this.testDetailText);
			
			add(this.testResultInput, BorderLayout.NORTH);
			add(sp, BorderLayout.CENTER);
		}

		
	}

	
}
