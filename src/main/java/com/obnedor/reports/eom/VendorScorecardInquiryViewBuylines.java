/*
 * Shows a read-only, two-column table of the buy lines passed in at construction, and marks
 * flagged rows with a centered image and a tooltip. initContent builds the table through
 * createTablePanel and then lays out the table and a status bar. Rows are filled only when the
 * frame opens: display looks up each buy line's description in BUY.LINE and hands the rows, plus a
 * status array keyed BUILD_STATUS, to the table. The status column's renderer turns a "1" cell
 * into the image that createTablePanel loads into the shared static infoImg.
 */
package com.obnedor.reports.eom;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.ImageObserver;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;

public class VendorScorecardInquiryViewBuylines extends ContentPane {

	protected EclipseTable table;
	protected EDynArray buylines;
	
	protected static final String BUILD_STATUS = "BUILD_STATUS";
	/**
	 * Static, so every instance shares it, and each createTablePanel call reassigns it; the
	 * renderer's paint reads it.
	 */
	protected static Image infoImg;

	protected static final long serialVersionUID = 1L;
	protected static final String TOOLTIP_STATUS = 
		"Scorecard information exists for this buy line.";
	
	/**
	 * The array is only stored here and is not read until display runs: in each 1-based row,
	 * position 1 holds the buy line id and position 2 a flag.
	 */
	public VendorScorecardInquiryViewBuylines(final EDynArray buylines){
		this.buylines = buylines;
	}
	
	@Override
	public void initContent() {
		this.setLayout(new BorderLayout());
		createTablePanel();
		// This needs table to be set already, so createTablePanel must run first.
		this.add(table.getScrollContainer(), BorderLayout.NORTH);
		this.add(createStatusBar(), BorderLayout.SOUTH);
	}
	
	public void createTablePanel(){
		infoImg = ImageLoader.getImage( "accept.png" );
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Status", false, 8);
		cols[0].setCellRenderer(new BuildStatusCellRenderer());
		cols[1] = TableColumnFactory.createReadOnlyColumn("Buy Line - Description", false, 50);
		// This matches against the status array that display hands to the table under the
		// BUILD_STATUS key, so only flagged rows show TOOLTIP_STATUS.
		EToolTipCondition condition = new EToolTipCondition("buildStatus", BUILD_STATUS);
		condition.setToolTipOnAnyMatch(TOOLTIP_STATUS);
		cols[0].addToolTipCondition(condition);
		
		table = new EclipseTable(cols, false, true, false);
		table.setVisibleRowCount(10);
		table.addTableInputChangeListener(this);
		table.setToolTipEnabled(true);
		table.setHelpID("buylineTable");
	}
	
	private EclipseStatusBar createStatusBar(){
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add( new JLabel(), 1.0 );
		bar.add( table.getLineInfoComponent(), 8, 0.0);
		return bar;
	}
	
	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].addExitItem(this);
		return menus;
	}

	@Override
	public String getTitle() {
		return "Buy Lines";
	}

	@Override
	public void frameOpened(EclipseFrameEvent e) {
		// Data is loaded when the frame opens, not in the constructor, so the BUY.LINE reads
		// happen once the window is shown.
		this.display();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if(cmd.equals("Exit")) closeWindow();
	}

	@Override
	public boolean windowCloseAllowed() {
		return true;
	}
	
	public void display(){
		EDynArray status = new EDynArray();
		EDynArray tableData = new EDynArray();
		String blineDisp;
		// The count drives a 1-based, inclusive loop, matching the 1-based get and set calls on
		// EDynArray.
		int bcnt = Tools.dcount(buylines,'\u00fe');
		for(int i = 1; i <= bcnt; i++){
			blineDisp = "";
			String bline = buylines.get(i,1).toString();
			String blineDesc = Tools.readRecord("BUY.LINE", bline, 1).toString();
			blineDisp = bline + " - " + blineDesc;
			// Only flagged rows get a status entry and a "1" in column 1; other rows leave column
			// 1 unset, so the renderer draws no image for them.
			if(buylines.get(i,2).toBoolean()){
				status.set(i,"1");
				tableData.set(i, 1, "1");
			}
			//place in table data
			tableData.set(i, 2, blineDisp);
		}

		Object[] keys = {BUILD_STATUS};
		Object[] addl_data = {status};
		// keys and addl_data are matched by index, so BUILD_STATUS pairs with status.
		table.setData(tableData,true,keys,addl_data);
	}

	public class BuildStatusCellRenderer extends EclipseDisplayRenderer implements ImageObserver{
		
		private boolean hasInfoImg = false;
		
		@Override
		public Component getTableCellRendererComponent(JTable jtable,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			// The renderer instance is reused for every cell, so the flag is reset before each
			// cell is judged.
			hasInfoImg = false;
			super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);

			// This reads the text set by the superclass, then blanks it so that only the image,
			// not the "1", appears.
			if(getTextLabel().getText().equals("1")) hasInfoImg = true;
			else hasInfoImg = false;
			getTextLabel().setText("");
			return this;
		}
		
		@Override
		public void paint(Graphics g){
			super.paint(g);
			// The image is drawn after super.paint so it sits on top of the painted cell
			// background.
			if(hasInfoImg) drawImageInCellCenter(infoImg, g, this);
		}
		
		private void drawImageInCellCenter(final Image img, final Graphics g, final JComponent comp){
			//get the height and width of the image
			int w = img.getWidth(comp);
			int h = img.getHeight(comp);
			
			int x = (comp.getWidth() / 2) - (w/2);
			// This centers the image vertically with integer division: for a cell height of 21 and
			// an image height of 16, y = 21 - 16 - 2 = 3, so the odd spare pixel goes above the
			// image; x works the same way, and a width of 40 with an image width of 16 gives 12.
			int y = comp.getHeight() - h - ((comp.getHeight() - h) / 2);
			
			g.drawImage(img, x, y, comp);
		}
	}
}
