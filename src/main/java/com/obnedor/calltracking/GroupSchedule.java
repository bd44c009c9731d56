/*
 * Shows the schedule of the group entered in the Group field in a GroupTable. A File menu prints
 * the table, sets the page format and saves the table as a JPG, and the two Options check boxes
 * are passed to the server. Update calls getData, which skips an empty group; otherwise
 * getDataImpl calls the UD.JT.GROUP.SCHEDULE subroutine and loads its outputs into the table. When
 * the window is built with a group id, initContent fills the field and frameOpened loads the data
 * at once. Double-clicking an assignment opens its tracker entry.
 */
package com.obnedor.calltracking;

import com.obnedor.ComponentPrintable;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseSuffixFileFilter;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.system.EFileChooser;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class GroupSchedule
	extends ContentPane
	implements InputChangeListener,ActionListener, MouseListener
{
	public GroupSchedule()
	{
		super("Group Schedule");
	}

	/**
	 * The given push value replaces the saved Push to expected date setting in buildMenus, and a
	 * non-null group id makes frameOpened load data right away.
	 */
	public GroupSchedule(String group_id, boolean push_toexp)
	{
		super("Group Schedule");
		grp_id = group_id;
		push_exp = push_toexp;
	}

	/**
	 * Stores "1" for a checked box and "" otherwise, the form buildMenus reads back with
	 * Tools.uniBoolean; closing is never refused.
	 */
	public boolean windowCloseAllowed () {
		setScreenSetting("push_box", push_box.isSelected() ? "1" : "");
		setScreenSetting("include_empty_box", include_empty_box.isSelected() ? "1" : "");
		return true;
	}

	/**
	 * Created on first use and kept, so Print and Page Format act on the same print job.
	 */
	private ComponentPrintable getPrintJob() 
	{
		if (print_job == null) 
			print_job = new ComponentPrintable(table, 0);
		return print_job;
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		return menus;
	}

	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (cmd.equals("Update")) {
			getData();
		}
		else if (cmd.equals("Print")) {
			getPrintJob().startPrint(this);
		}
		else if (cmd.equals("Page Format")) {
			getPrintJob().showPageDialog();	
		}
		else if (cmd.equals("Save as JPG")) {
			saveTable();
		}
		else if (cmd.equals("Exit")) {
			closeWindow();
		}
	}

	public void frameOpened(EclipseFrameEvent e) {
		if (grp_id != null) {
			getData();
		}
	}

	/**
	 * The saved last_path is the path as chosen, without the ".jpg" that is added when missing;
	 * for example, "C:\sched" is written to "C:\sched.jpg". Failures while writing are only
	 * printed.
	 */
	private void saveTable() {
		EFileChooser chooser = new EFileChooser(getScreenSetting("last_path"),GroupSchedule.class);
		EclipseSuffixFileFilter filter = new EclipseSuffixFileFilter("JPG Files","jpg");
		chooser.setFileFilter(filter);
		int ans = chooser.showSaveDialog(this);
		if (ans != JFileChooser.APPROVE_OPTION) return;
		File file = chooser.getSelectedFile();
		String name = file.getAbsolutePath();
		if (!name.endsWith(".jpg"))
			name = name + ".jpg";
		setScreenSetting("last_path",file.getAbsolutePath());
		try (FileOutputStream stream = new FileOutputStream(name)) {
			BufferedImage image = getImage();
			ImageIO.write(image,"jpg",stream);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the table into an RGB image sized to its print dimension, restoring the graphics color
	 * afterwards.
	 */
	private BufferedImage getImage()  {
		Dimension image_size = table.getPrintDimension();
		BufferedImage image = new BufferedImage(image_size.width,image_size.height,BufferedImage.TYPE_INT_RGB);		
		Graphics g = image.getGraphics();
		Color save_color = g.getColor();
		table.print(g);
		g.setColor(save_color);
		return image;
	}

	protected void getData()
	{
		if (group_field.getID().equals("")) return;

		getDataImpl();
	}
	
	private static final String CLASS_NAME = GroupSchedule.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	/**
	 * Arguments 0 to 2 send the group id and the two option states. After the call, arguments 3 to
	 * 7 hold the users, days and availability arrays, the day count and the start value that
	 * GroupTable.setData takes. A SessionException is shown in an error dialog and logged, and the
	 * table is not loaded.
	 */
	protected void getDataImpl()
	{
	
		try {
			EclipseSubroutine subr = new EclipseSubroutine("UD.JT.GROUP.SCHEDULE",9);
			subr.setArg(0,group_field.getID());
			subr.setArg(1,push_box.isSelected());
			subr.setArg(2,include_empty_box.isSelected());
			subr.call();

			EDynArray users = new EDynArray(subr.getArg(3));
			EDynArray days = new EDynArray(subr.getArg(4));
			EDynArray avail = new EDynArray(subr.getArg(5));
			int num_days = Tools.uniInt(subr.getArg(6));
			String start = subr.getArg(7);
			table.setData(users,days,avail,num_days,start);
			table.setTitle("Group Schedule for "+group_field.getID());
		} 
		catch (SessionException e) {
			String msg = "Error encountered while calling UD.JT.GROUP.SCHEDULE.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);			
		}
	}

	/**
	 * The group id can only be set after createTopPanel has made group_field.
	 */
	public void initContent() {
		buildMenus();
		Container top_panel = createTopPanel();
		Container main_panel = createMainPanel();
		setLayout(new BorderLayout());
		add(top_panel,BorderLayout.NORTH);
		add(main_panel,BorderLayout.CENTER);
		if (grp_id != null) group_field.setValue(grp_id);
	}

	private void buildMenus() {
		menus = new EMenu[2];
		menus[0] = new EMenu("File",'F',this,this);
		menus[0].addItem("Print",KeyEvent.VK_P,KeyEvent.VK_P,false,false);
		menus[0].addItem("Page Format",KeyEvent.VK_F,0,false,false);
		menus[0].addSeparator();
		menus[0].addItem("Save as JPG",KeyEvent.VK_S,0,false,false);
		menus[0].addSeparator();
		menus[0].addExitItem();

		menus[1] = new EMenu("Options",'O',this,this);
		push_box = menus[1].addCheckBoxItem("Push to expected date",KeyEvent.VK_P,0,false,false);
		include_empty_box = menus[1].addCheckBoxItem("Include empty schedules",KeyEvent.VK_I,0,false,false);
		// The saved setting is applied first, then replaced by push_exp when the window was opened
		// for a given group.
		push_box.setSelected(Tools.uniBoolean(getScreenSetting("push_box")));
		if (grp_id != null) push_box.setSelected(push_exp);
		include_empty_box.setSelected(Tools.uniBoolean(getScreenSetting("include_empty_box")));
	}

	protected Container createMainPanel() {
		table = new GroupTable(this);
		JScrollPane pane = new JScrollPane(table);
		pane.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
		return pane;
	}

	protected JPanel createTopPanel()
	{
		group_field = new InputField("",new Validation("S:VERF.USER.ID","MCU"),-1,true);
		group_field.setPreferredWidth(6);
		group_field.addInputChangeListener(this);
		EButton button = new EButton("","Update",'p',this);
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = 0;
		c.weightx = 0.0;
		panel.add(new JLabel("Group"),c);
		c.weightx = 1.0;
		panel.add(group_field,c);
		c.weightx = 0.0;
		panel.add(button,c);
		return panel;
	}

	/**
	 * Only double clicks on an AssignmentComponent act. Its id is a dynamic array with tracker ids
	 * in attribute 1 and their display text in attribute 2, which are offered in a selection
	 * dialog. A chosen id with a dot after its first character is split into id and revision, so
	 * "1234.2" opens entry 1234 at revision 2. An empty choice opens nothing.
	 */
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() <= 1) return;
		if (!(e.getSource() instanceof AssignmentComponent)) return;
		EDynArray data = new EDynArray(((AssignmentComponent)e.getSource()).getID());
		EDynArray ids = data.get(1);
		EDynArray disp = data.get(2);
		String title = "Select Tracker";
		MenuTableDialog dialog = new MenuTableDialog(this,title,disp,ids);
		dialog.showDialog();
		String id = dialog.getSelectedID();
		String revision = "";
		int rev_pos = id.indexOf('.');
		if (rev_pos > 0) {
			revision = Tools.field(id,".",2);
			id = Tools.field(id,".",1);
		}
		if (!id.equals("")) {
			if (!revision.equals("")) {
				EclipseWindowController.createWindow(this,new CallTrackingEntry(id,false,revision));
			}
			else
				EclipseWindowController.createWindow(this,new CallTrackingEntry(id));
		}
	}

	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseDragged(MouseEvent e) {}
	public void mouseMoved(MouseEvent e) {}

	private InputField group_field;
	private GroupTable table;
	private ComponentPrintable print_job;
	private EMenu[] menus;
	private ECheckBoxMenuItem push_box;
	private ECheckBoxMenuItem include_empty_box;
	/**
	 * Set only by the two-argument constructor; null means the window waits for the user to enter
	 * a group.
	 */
	private java.lang.String grp_id;
	private boolean push_exp;
}
