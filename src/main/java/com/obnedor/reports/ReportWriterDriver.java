package com.obnedor.reports;

import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Report driver pane. Loads a report design by its ID and shows its user
 * inputs, column data, selection data and notes in tabs.
 */
@SuppressWarnings("serial")
public class ReportWriterDriver extends AbstractReportPane 
      implements InputChangeListener {
   
/** Gui: the main input panel. */ 
   private InputField report_input, sample_input, file_input; 
   private TextAreaInput title_input;
   private DateInput created_input;
   private NumberInput width_input;
   private InputField writer_input;
   private EclipseTabbedPane tabs;
   protected ReportWriterPromptData report_prompt_tab;
   protected ReportWriterColumnData report_column_tab;
   protected ReportWriterSelectionData report_selection_tab;
   protected ReportWriterNoteData report_note_tab;
   
/** The data file object, stores all the information to present the report. */
   private ReportData report_data;
   
/** The Report ID to set on initial frame open. */
   private String init_id;
   
/** Default constructor. */
   public ReportWriterDriver() {
   }

/** Constructor taking report id parameter to open report immediately if desired. */
   public ReportWriterDriver(String report_id) {
      super();
      init_id = report_id;
      // for report frame title/menu
      setMenuConstructorParameters(report_id);
   }

/** Implementation of InputChangeListener class. 
    Designed to respond to value changes by loading designs and 
    displaying the report.
    */
   public void inputValueChanged(InputChangeEvent ev) {
      Object src = ev.getSource();
      // Selecting a new design reloads everything and returns to the first tab so the user inputs
      // are filled first.
      if (src.equals(report_input)) {
         // pull up the record here, reload prompts here
         getReportData();
         // so they will actually get prompts
         tabs.setSelectedIndex(0);
      } else if (src.equals(sample_input) && report_data != null) {
         report_data.setSampleCount(ev.getNewID());
      }
   }
   
/** Method which handles getting the data based on the input value
    for the id field, then populates the tabs.
    */
   protected void getReportData() {
      try {
         String id = report_input.getID();
//       report data
         report_data = ReportData.readReportData(id);
//       set data objects into panels
         if (report_data != null) {
            report_prompt_tab.setReportData(report_data);
            report_column_tab.setReportData(report_data);
            report_selection_tab.setReportData(report_data);
            report_note_tab.setReportData(report_data);
         } 
         if (report_data != null) {
            displayReport();
         } else {
            String msg = "The report " + id + " does not exist.";
            EclipseOptionPane.showErrorMessage(
                  "getReportData", this, msg);
            // The unknown ID is cleared from the field so the field and the loaded data do not
            // disagree.
            report_input.clearValue();
         }
      } catch (Exception e) {
         String msg = "Error encountered while reading the report data.";
         String addlInfo = ErrorLogDialog.showDialog(this, msg,
               CLASS_NAME, e); 
         LOGGER.error(msg, e, addlInfo);
      }
   }
   
/** Methods which handles displaying a Report, and handling the
  details of populating the panel and its table.  
  <br><br>
  Displaying in the user inputs tab also takes place.
  */
   private void displayReport() { 
//    implicit: report_data refers to a report already read
      title_input.setID(report_data.getTitle()); 
      file_input.setValue(report_data.getFileName());
      created_input.setDate(report_data.getCreatedDate());                            
      writer_input.setValue(report_data.getWriter());
      width_input.setValue(String.valueOf(report_data.getTotalWidth()));
      sample_input.setID(report_data.getSampleCount());
      // Only the first tab is refreshed here; the other tabs refresh when they are selected.
      report_prompt_tab.displayInformation();
      sample_input.requestFocus();
   }
// ----------------------------------------------------------------------------
// METHODS HANDLING SETUP OF TAB AND CONTENT PANELS -- START
// ----------------------------------------------------------------------------
   /**  Creates the actual components */
   public void buildComponents() {
//    build main (top) content panel
      JPanel input_panel = buildInputPanel();
      
//    build tabbed panels
      buildTabPanels();
      
//    build central display panel
      setLayout(new BorderLayout());
      add(input_panel, BorderLayout.NORTH);
      add(tabs, BorderLayout.CENTER);
                        
   }
   
/**
  * Builds the title panel; exist in own separate method for better organization.
  */
  protected JPanel buildInputPanel() { 
//     report input field
       report_input = new InputField("REPORT.ID", 
             new Validation("REP.DESIGNS,9", "MCU"), 20, false);
       report_input.setPreferredWidth(15);
       // This is the initial ID field of the pane; reportFrameOpened fills it when an ID was
       // passed in.
       report_input.setAsInitialIDField(true);
       
//     gui members for data fields
       file_input = new InputField("file_input", null, -1, true);
       file_input.setEnabled(false);
       file_input.setPreferredWidth(10);
       created_input = new DateInput("created_input");
       created_input.setEnabled(false);
       writer_input = new InputField("writer_input", null, -1, true);
       writer_input.setEnabled(false);
       title_input = new TextAreaInput("title_input", 2, 50);
       title_input.setEditable(false);
       width_input = new NumberInput("width_input");
       width_input.setEnabled(false);
       width_input.setPreferredWidth(10);
       // Sample count input; each change is written straight to the report data as the sample
       // count.
       sample_input = new NumberInput("SAMPLE", 0);
   
//     add listeners
       report_input.addInputChangeListener(this);
       sample_input.addInputChangeListener(this);
   
//     build data panel, adding the widgets and their labels 
       JPanel p = new JPanel(new GridBagLayout());
       GridBagConstraints gc = Tools.createConstraints();
       
       // report input fields 
       gc.gridy = 0;
       p.add(new JLabel("Design ID"), gc);
       gc.gridy++;
       p.add(new JLabel("Sample"), gc);
       gc.gridy = 0;
       gc.gridx++; 
       p.add(report_input, gc);  
       gc.gridy = 1; 
       p.add(sample_input, gc); 
       gc.gridy = 0;
       gc.gridx++;
       p.add(new JLabel("File Name"), gc);
       gc.gridy = 1; 
       p.add(new JLabel("Created"), gc); 
       gc.gridx++;
       gc.gridy = 0;
       p.add(file_input, gc);
       gc.gridy = 1;
       p.add(created_input, gc);
       gc.gridy = 0;
       gc.gridx++;
       p.add(new JLabel("Width"), gc);
       gc.gridy = 1;
       p.add(new JLabel("By"), gc);
       gc.gridy = 0;
       gc.gridx++;
       p.add(width_input, gc);
       gc.gridy = 1;
       p.add(writer_input, gc);
       gc.gridx = 0;
       gc.gridy = 2;
       p.add(new JLabel("Title"), gc);
       gc.gridx = 1;
       gc.weightx = 1.0;
       gc.fill = GridBagConstraints.HORIZONTAL;
       gc.gridwidth = 5;
       p.add(title_input, gc);
       p.setBorder(BorderFactory.createTitledBorder(""));
   return p;
}
/** Method which creates the tabbed panels. */
   private void buildTabPanels() {
//    tabbed panes
      report_prompt_tab = new ReportWriterPromptData(this);
      report_column_tab = new ReportWriterColumnData(this);
      report_selection_tab = new ReportWriterSelectionData(this);
      report_note_tab = new ReportWriterNoteData(this);
      
//    central tabbed pane
      tabs = new EclipseTabbedPane();
      tabs.addTab("User Inputs", report_prompt_tab);
      tabs.addTab("Column Data", report_column_tab);
      tabs.addTab("Selection Data", report_selection_tab);
      tabs.addTab("Notes", report_note_tab);
      setTabMnemonics();
   
//    add the change listener to display tab info
      tabs.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent event) {
            createMenus();
            fireMenuChangeEvent();
//            show tab info
            tabs.displayInformation();
         }
      });
   }
   
/** Sets alt key mnemonics on the tabbed pane variants, and also manually
    creates pieces of code for processing alt keypresses on the variants.
    */
   private void setTabMnemonics() {
      tabs.setMnemonicAt(0, KeyEvent.VK_U);
      tabs.setMnemonicAt(1, KeyEvent.VK_C);
      tabs.setMnemonicAt(2, KeyEvent.VK_S);
      tabs.setMnemonicAt(3, KeyEvent.VK_N);

//    define actions
      ActionMap amap = getActionMap();
      amap.put("user", 
            new EAction(this) {
               public void runAction(ActionEvent e) {
                  tabs.setSelectedIndex(0);
               }
            });
      amap.put("coldata", new EAction(this) { 
         public void runAction(ActionEvent e) {
            tabs.setSelectedIndex(1);
         }
         });
      amap.put("seldata", new EAction(this) { 
         public void runAction(ActionEvent e) {
            tabs.setSelectedIndex(2);
         }
         });
      amap.put("notes", new EAction(this) { 
         public void runAction(ActionEvent e) {
            tabs.setSelectedIndex(3);
         }
         });
   
//    input map 
      InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_U, 
            InputEvent.ALT_MASK), "user");
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, 
            InputEvent.ALT_MASK), "coldata");
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, 
            InputEvent.ALT_MASK), "seldata");
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_N, 
            InputEvent.ALT_MASK), "notes");

   }
   
/***  returns additional file menu list items; delegates over to tabbed pane */
   public EMenuItem[] addAdditionalFileMenuItems() {
      // Returns null until the tabs exist or while no tab is selected.
      if (tabs == null) return null;
      Component comp = tabs.getSelectedComponent();
      if (comp == null) return null;
      // Every tab added in buildTabPanels is an AbstractReportTabPanel, so this cast holds.
      return ((AbstractReportTabPanel)comp).addAdditionalFileMenuItems();
   }
   
/**  Checks that all required values are set before running the report.  */
   protected boolean runReportAllowed() {
      boolean valid_data = report_data.allRequiredValuesSet();
      if (!valid_data) {
         EclipseOptionPane.showErrorMessage("runReportAllowed", 
               this, "All values must be filled in first.");
         // Jumps to the User Inputs tab, where the required values are entered.
         tabs.setSelectedIndex(0);
      }
      return valid_data;
   }
   
/** Overrides run to perform additional operations after run. */
   protected void runReport(int option) {
      super.runReport(option);
      // if was run, then clear out the selection data prompts
      if (report_was_run) {
         report_data.setSSData(new EDynArray());
         report_data.loadPrompts();
         tabs.displayInformation();         
      }
   }

/** Overriden getTitle for content pane host. */
   public String getTitle() {
      return "Report Driver";
   }
   
   protected EDynArray getParameterList() {
      return report_data.getReportPhantomParameters();
   }
   
   protected String getPhantomRoutine() {
      // Two routine names, separated by a value mark.
      return "REP.PHR.WRITER2\u00fdREP.DVR.WRITER2";
   }

   /**
    * Implementation of reportFrameOpened which sets and 
    * loads in the Design ID and moves the focus to the sample input
    * if an initial Design ID was given.
   * @param ev Frame event from the content pane
   */
   public void reportFrameOpened(EclipseFrameEvent ev) {
      if (init_id != null && !init_id.equals("")) {
         // The value is set without firing a change event, so getReportData below runs exactly
         // once.
         report_input.setValue(init_id, init_id, false);
         // now disable this so that it canot be edited 
         try {
            // Waits on the event thread for the field to be locked, so an ID given at opening
            // cannot be changed.
            SwingUtilities.invokeAndWait(new Runnable() {
               public void run() {
                  report_input.setEnabled(false);
                  sample_input.requestFocus();
               }});
         } catch (Exception e) {
            LOGGER.error("exception from SwingUtilities.invokeAndWait()", e);
         }
         // pull up the data for the Report ID entered
         getReportData();
      }
   }

   /** Overriden to return the report title. */
   protected String getReportTitle() {
      return "Report Driver";
   }

   private static final String CLASS_NAME = ReportWriterDriver.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
