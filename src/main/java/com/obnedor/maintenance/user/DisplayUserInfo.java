/*
 * Shows a read-only, filterable table for one ID: either the users that hold an authorization key
 * or the keys assigned to a user, as chosen by the type constant. The constructor stores the ID
 * and type and sets the window title. initContent builds the table and then calls display, which
 * fetches the rows through a named subroutine. The File menu and the toolbar buttons send "Print"
 * and "Email" commands to actionPerformed, which runs printIt with the table's displayed rows and
 * the current filter text.
 */
package com.obnedor.maintenance.user;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.email.EmailSettings;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.FilterFieldContainer;
import com.obnedor.table.FilterableEclipseTable;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class DisplayUserInfo extends ContentPane implements ActionListener  {


    private String id="";
    /**
     * Must be USERS_WITH_THIS_KEY or USER_ASSIGNED_KEYS; any other value gives an empty title, a
     * table with zero columns and no data load.
     */
    private int type;
    private FilterableEclipseTable table;
    private FilterFieldContainer find_input;

    public DisplayUserInfo(String id,int type){
      super();
      this.id=id;
      this.type=type;
      // getTitle switches on the type field, so both fields must be assigned before this call.
      setTitle(getTitle(this.id));
   }

   public void initContent(){
      setLayout(new BorderLayout());
      // The table has to exist before display runs, because display fills it.
      add (createTable(),BorderLayout.CENTER);
      setViewOnly(true);
      display();
   }

   private void display() {
      String subName=getSubName();
      // An unknown type has no subroutine, so the table stays empty.
      if(subName.equals("")){return;}
      // The subroutine has three arguments: 0 carries the ID in, 1 returns the rows and 2 returns
      // error text.
      EclipseSubroutine sub=new EclipseSubroutine(subName,3);
      sub.setArg(0,id);
      try {
        sub.call();
        String err=sub.getArg(2).toString();
        // Non-empty error text is shown in a dialog and the table is left as it was.
        if(!err.equals("")){ EclipseOptionPane.showErrorMessage("displayRecord",this,err); return;}
        table.setData(new EDynArray(sub.getArg(1)));
      } catch (SessionException e) {
         // A session failure is only logged; the user sees an empty table and no message.
         LOGGER.error("Error calling "+subName);
      }
   }

   private String getSubName(){
      switch(type){
         case USERS_WITH_THIS_KEY : return "JAVA.KEY.ASSIGNED.USERS";
         case USER_ASSIGNED_KEYS : return "JAVA.USER.ASSIGNED.KEYS";
      }
      return "";
   }

   private String getTitle(String id){
      switch(type){
         case USERS_WITH_THIS_KEY : return "Users with " +id;
         case USER_ASSIGNED_KEYS : return "Authorization keys for "+id;
      }
      return "";
   }


   private Container createTable() {
      EclipseTableColumn[] cols=getCols();
      table=new FilterableEclipseTable(cols,false);
      // getReportData later reads this filter's text, so the report matches what the user has
      // filtered.
      find_input=table.getFilterFieldContainerForColumn();
      InputPanel ip=new InputPanel();
      ip.add(find_input.getPanel());
	   JPanel p=new JPanel(new BorderLayout());
	   p.add(ip,BorderLayout.NORTH);
      p.add(table.getScrollContainer(),BorderLayout.CENTER);
      table.addTableInputChangeListener(this);
      addIDOnlyComponent(table);
      addViewOnlyComponent(table);
	   return p;
   }

   
   /**
    * Builds one column for USERS_WITH_THIS_KEY, three for USER_ASSIGNED_KEYS and none otherwise;
    * all are read-only.
    */
   private EclipseTableColumn[] getCols(){
      EclipseTableColumn[] cols;
      switch(type){
         case USERS_WITH_THIS_KEY:{
            cols=new EclipseTableColumn[1];
            cols[0]=TableColumnFactory.createReadOnlyColumn("User",false,30);
            break;}
         case USER_ASSIGNED_KEYS:{
            cols=new EclipseTableColumn[3];
            cols[0]=TableColumnFactory.createReadOnlyColumn("Key",false,30);
            cols[1]=TableColumnFactory.createReadOnlyColumn("Description",false,30);
            cols[2]=TableColumnFactory.createReadOnlyColumn("Level",false,30);
            break;}
         default: cols=new EclipseTableColumn[0]; break;
      }
      return cols;
   }

   public boolean hasExternalMenus(){ return true;}

   public Component[] getExternalMenus(){
      EMenu[] menus=new EMenu[1];
      menus[0]=new EMenu("File",'F');
      menus[0].setParentPane(this);
      // The item labels double as the command strings matched in actionPerformed.
      menus[0].addItem("Print",112,112,this);
      menus[0].addItem("Email",KeyEvent.VK_E,101,this);
      menus[0].addSeparator();
      menus[0].addItem("Exit",120,120,this);
      return menus;
   }

   public void actionPerformed(ActionEvent ev){
      String cmd=ev.getActionCommand();
		// There is no default case, so commands other than the three listed are ignored.
		switch(cmd){
			case "Print":  printIt(1); break;
			case "Email":  printIt(5); break;
			case "Exit": closeWindow(); break;
		}
   }

   public boolean windowCloseAllowed(){
      return true;
   }

   public EButton[] getPredefinedToolbarButtons(){
      ImageIcon print_icon= ImageLoader.getImageIcon("print.gif");
      // Without the print icon no toolbar buttons are offered and null is returned; the Email
      // button never gets an icon.
      if(print_icon!=null){
         EButton[] buttons=new EButton[2];
         // The buttons use the same "Print" and "Email" texts as the menu, so clicks take the same
         // path through actionPerformed.
         buttons[0]=new EButton("","Print",' ',this);
         buttons[0].setIcon(print_icon);
         buttons[1]=new EButton("","Email",' ',this);
         buttons[0].setMargin(new Insets(2,2,2,2));
         buttons[1].setMargin(new Insets(2,2,2,2));
         buttons[0].setBorderPainted(false);
         buttons[1].setBorderPainted(false);
         buttons[0].setFocusPainted(false);
         buttons[1].setFocusPainted(false);
         buttons[0].setFocusable(false);
         buttons[1].setFocusable(false);
         buttons[0].setHoverEnabled(true);
         buttons[1].setHoverEnabled(true);
         return buttons;
      } else return null;
   }

   private void printIt(int option){
   	String routines="DISP.USER.INFO.PHR";
   	routines+="\u00fd"+"\u00fd"+getScreenID();
   	ReportOptions report_options = new ReportOptions(this,getTitle(id),routines);
   	// option 5 sends the report by e-mail
   	if(option==5){
   		EmailSettings emailSet=new EmailSettings();
   		emailSet.setEmailData(new EDynArray());
   		emailSet.setEmailBody(new EDynArray());
   		report_options.setEmailSettings(emailSet);
   	}
   	PhantomExecute.startReport(this,option,getTitle(id),routines, getReportData(), report_options, "");
   }

    private EDynArray getReportData() {
        EDynArray report_data = new EDynArray();
        // Positions 1 to 4 hold the ID, the type, the rows currently displayed (after the filter,
        // passed through Tools.lower) and the filter text.
        report_data.set(1, id);
        report_data.set(2, type);
        report_data.set(3, new EDynArray(Tools.lower(table.getDisplayedData())));
        report_data.set(4, find_input.getFilterField().getText());
        return report_data;
    }

   private static final String CLASS_NAME = DisplayUserInfo.class.getName();
   private static final Logger LOGGER=Logger.getLogger(CLASS_NAME);

   public static final int USERS_WITH_THIS_KEY=1;
   public static final int USER_ASSIGNED_KEYS=2;
}
