package com.obnedor.maintenance.menu;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * Pop-up window allowing the establishment of the specifics defined
 * in a menu record.
 */
public class MenuCustom
extends ContentPane
{
 private MenuDetail menu;
 /**
  * Holds the menu ID typed by the user; its validation comes from the menu type chosen in the
  * constructor.
  */
 private InputField menuId;
 private InputField title;
 private InputField shortCut;
 /**
  * Shortcut letters already taken on the active tab; a letter found here is never offered as this
  * menu's shortcut.
  */
 EDynArray usedShortcuts;
 private DataValidation shortCutVal;
 private boolean changed;
 /**
  * Put in front of the menu ID to form the Eterm program name, so an ID of ABC on a CUSTOM menu
  * gives FORM-ABC.
  */
 private String prefix;
 private Validation val; // validation for the field menuId's value
 private String menuName; //menu option
 private String screenName; //name of the screen shown in the header.
 private MenuType menuType;
 
 public enum MenuType {REPORT, CUSTOM, ADVANCED, MASS_LOAD, EGRAPH, GL_REPORT, GENERAL, UD_QUEUE};

 /**
  * Constructor
  * @param usedShortcuts shortcuts used by other menu options on the active tab
  */
 public MenuCustom(EDynArray usedShortcuts, MenuType type)
 {   
  this.menuType = type;
  this.usedShortcuts = usedShortcuts; 
        
  // Each menu type sets its own ID prefix, ID validation, field label and window title; any type
  // not listed here, such as REPORT, takes the default branch.
  switch(type)
  {     
   case GENERAL:
    this.prefix = "";
    this.val = new Validation("MENUS,1", "MCU");
    this.menuName = "Name";
    this.screenName = "New Menu";
    break;
   case UD_QUEUE:
    this.prefix = "";
    this.val = new Validation("QUEUE.DESIGN,1", "MCU");
    this.menuName = "Queue ID";
    this.screenName = "New Queue Menu";
    break;
   case CUSTOM:
    this.prefix = "FORM-";
    this.val = new Validation("UD.FORMS,1", "MCU");
    this.menuName = "Custom Name";
    this.screenName = "New Custom Menu";
    break;
   case ADVANCED:
    this.prefix = "";
    this.val = new Validation();
    this.menuName = "Advanced Name";
    this.screenName = "New Advanced Menu";
    break;
   case MASS_LOAD:
    this.prefix = "LOAD-";
    this.val = new Validation("REP.DESIGNS,9", "MCU");
    this.menuName = "Mass Load Name";
    this.screenName = "New Mass Load Menu";
    break;
   case EGRAPH:
    this.prefix = "EGRAPH-";
    this.val = new Validation ("WORK.MISC,2,,GRF~", "MCU");
    this.menuName = "EGraph Name";
    this.screenName = "New EGraph Menu";
    break;
   case GL_REPORT:
    this.prefix = "GL-";
    this.val = new Validation ("S:VERF.GET.KEYS", "MCU");
    this.menuName = "GL Report Name";
    this.screenName = "New GL Report Menu";
    break;
   default:
    this.prefix = "LREP-";
    this.val = new Validation("REP.DESIGNS,9", "MCU");
    this.menuName = "Report Writer Name";
    this.screenName = "New Report Writer Menu";
  }
          
  // CUSTOM menus always open the form screen class, so the package and class are filled in before
  // the user types anything.
  this.menu = new MenuDetail();
  if(MenuType.CUSTOM.equals(type))
  {
   this.menu.setJavaPackage("com.obnedor.userdefined");
   this.menu.setJavaClass("FormScreen");
  }
  this.changed = false;
  setTitle(this.screenName);
  createContent();  
 }
 
 /**
  * Creates the main content of the menu popup window
  */
 private void createContent()
 {
  setLayout(new BorderLayout());
  add(createInputPanel(), BorderLayout.CENTER);
  add(createButtonPanel(), BorderLayout.SOUTH);

  setPreferredSize(new Dimension(250,120));
 }

 /**
  * Creates the input panel containing the input fields for the 
  * menu page
  */
 private JPanel createInputPanel()
 {
  InputPanel ip = new InputPanel();
  
  // The menu ID field is built first because the title and shortcut fields are built after it, and
  // the shortcut list reads the title field.
  this.menuId = new InputField("menuId", this.val, 20, false);
  this.menuId.addInputChangeListener(this);
  this.menuId.setAsInitialIDField(true);
  
  this.title = new InputField("menuTitle", new Validation(), 35, true);
  this.title.addInputChangeListener(this);

  // Must run after the title field is created and before the shortcut field, because it reads the
  // title and sets shortCutVal, which the shortcut field needs.
  createValidationList();
  
  this.shortCut = new InputField("shortCut", shortCutVal, 2, true);
  this.shortCut.addInputChangeListener(this);
  
  ip.add(this.menuName, 'N',this.menuId);
  ip.add("Title", 'T', this.title);
  ip.add("Shortcut Key", 'S', this.shortCut);  
  
  return ip;  
 }
 
 /**
  * Creates the shortCut validation list
  */
 private void createValidationList()
 {
  // Builds the list of allowed shortcut letters. An empty title allows A to Z and 1 to 9;
  // otherwise only the title's own characters, in upper case, each used once, skipping blanks and
  // letters already taken. A title of "Sales" gives S, A, L, E.
  EDynArray hotkeyValid = new EDynArray();
  String name;
  if(this.title.getID().equals(""))
      name = "ABCDEFGHIJKLMNOPQRSTUVWXYZ123456789";
  else
   name = this.title.getID();
  String hotKeyChar;
  int hotKeyItem = 1;

  for(int currChar = 1; currChar <= name.length(); currChar ++)
  {
   hotKeyChar = name.substring(currChar-1, currChar);
   hotKeyChar = hotKeyChar.toUpperCase();
   
   // The locate checks drop letters already taken on the tab and letters already added here, and
   // the trim check drops spaces.
   if(this.usedShortcuts.locate(hotKeyChar, 1, 1) < 0
    && !hotKeyChar.trim().equals("")
    && hotkeyValid.locate(hotKeyChar, 1, 1) < 0)
   {
    hotkeyValid.set(1, hotKeyItem, hotKeyChar);
    hotKeyItem++;
   }
  }
  this.shortCutVal = new DataValidation(hotkeyValid);
 }
 
 /**
  * Processes a value change on the input fields
  * @ev InputChangeEvent
  */
 @Override
 public void inputValueChanged(InputChangeEvent ev)
 {
  // determine input field that has changed and act accordingly
  if(ev.getSource().equals(this.menuId))
  {
   //The menu ID/name was changed
   this.title.setValue("");
   // A new ID clears the title and shortcut, so the shortcut list has to be rebuilt from the now
   // empty title.
   this.shortCut.setValue("");
   createValidationList();
   this.shortCut.setValidation(this.shortCutVal);
   if(MenuType.UD_QUEUE.equals(this.menuType))
   {
    this.menu.setJavaPackage("com.obnedor.userdefined.queues");
    this.menu.setJavaClass("QueueGenerator");
    this.menu.setJavaPasser(this.menuId.getID());
    this.menu.setShow(MenuDetail.ShowMenuIn.SOLAR);
    
    if(!this.menuId.getID().isEmpty())
    {
     // For queue menus the title is read from the queue design record, and the shortcut list is
     // rebuilt again from that title.
     String queueTitle = Tools.readRecord("QUEUE.DESIGN", this.menuId.getID() , 1).toString();
     this.title.setValue(queueTitle);
     createValidationList();
     this.shortCut.setValidation(this.shortCutVal);
     this.menu.setEtermTitle(queueTitle);
     this.menu.setJavaTitle(queueTitle);
     this.menu.setTitleMenuName(queueTitle);
    }
   }    
   else
   {
    // For every type except queues the Eterm program name is the prefix plus the ID, and the menu
    // is shown in both places.
    this.menu.setEtermProgramName(this.prefix +this.menuId.getID());
    this.menu.setShow(MenuDetail.ShowMenuIn.BOTH);
   }
  }
  else if(ev.getSource().equals(this.title))
  {
   // The menu title was changed
   createValidationList();
   this.shortCut.setValidation(this.shortCutVal);
   this.menu.setEtermTitle(this.title.getID());
   this.menu.setJavaTitle(this.title.getID());
   this.menu.setTitleMenuName(this.title.getID());   
   if(MenuType.CUSTOM.equals(this.menuType))
   {
    this.menu.setJavaPasser(this.menuId.getID());
   }
  }
  else if(ev.getSource().equals(this.shortCut))
  {
   // shortcut key added to title
   String newTitle = this.title.getID();
   // If the chosen letter is not yet in the title but the saved title holds it after the first
   // character, the first lower case copy is turned to upper case. The name shown in the menu
   // title follows only when it matched the old title.
   if(newTitle.indexOf(this.shortCut.getID()) < 0 &&
    this.menu.getEtermTitle().toUpperCase().indexOf(this.shortCut.getID()) > 0)
   {
    // the shortcut hasn't been added to the title so add in the first occurance
    newTitle = this.menu.getEtermTitle().replaceFirst(shortCut.getID().toLowerCase(), shortCut.getID().toUpperCase()); 
    if(this.menu.getEtermTitle().equals(this.menu.getTitleMenuName()))   
    {
     this.menu.setTitleMenuName(newTitle);
    }
    this.menu.setEtermTitle(newTitle);
    this.menu.setJavaTitle(newTitle);
    this.title.setValue(newTitle);
   }
   // The hotkey is the 1-based position of the letter in the upper-cased title, so S in "Sales"
   // gives 1, and a letter that is not found gives 0.
   this.menu.setEtermHotkey(Integer.toString(newTitle.toUpperCase().indexOf(this.shortCut.getID())+1).toString());
   this.menu.setJavaHotkey(Integer.toString(newTitle.toUpperCase().indexOf(this.shortCut.getID())+1).toString());   
  }  
  
  // Any change to any field marks the form as changed, even if the value ends up the same.
  this.changed = true;  
 }
 
 /**
  * Creates the panel containing OK and CANCEL buttons and return items.
  */
 private JPanel createButtonPanel()
 {
  JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
  EButton ok = new EButton("", "OK");
  EButton cancel = new EButton("", "Cancel");
  
  // Set up the OK button
  ok.setMnemonic('O');
  ok.setActionCommand("OK");
  ok.addActionListener(this);
  
  //Set up the CANCEL button
  cancel.setMnemonic('C');
  cancel.setActionCommand(CANCEL_OPTION);
  cancel.addActionListener(this);
  
  //Add buttons to the panel
  panel.add(ok);
  panel.add(cancel);
  
  return panel;
 }
 
 /**
  * Actions on OK and CANCEL button clicks
  */
 @Override
 public void actionPerformed(ActionEvent evt)
 {
  String command = evt.getActionCommand();
  
  if(command.equals("OK"))
  {
   // OK_OPTION is "Ok", not the "OK" action command string, so callers must compare against
   // OK_OPTION.
   returnValue = OK_OPTION;
   closeWindow();
  }
  
  else if(command.equals(CANCEL_OPTION))
  {
   returnValue = CANCEL_OPTION;
   closeWindow();
  }
 }

 /**
  * Returns the value OK or CANCEL
  */
 @Override
 public String getReturnValue()
 {
  return returnValue;
 }

 /**
  * isChanged
  * Returns a flag to indicate if the MenuDetail was changed in this form
  */
 public boolean isChanged()
 {
  return changed;
 }
 
 /**
  * getMenu()
  * Returns the menu definition that was created in this form. 
  */
 public MenuDetail getMenu()
 {
  return this.menu;
 }
 public static final String OK_OPTION = "Ok";
 public static final String CANCEL_OPTION = "Cancel";
 public static final String CLOSE_OPTION = "Close";
 protected String returnValue;
}
