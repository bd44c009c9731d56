/*
 * Provides a dialog that edits the report parameters of an existing SSRS widget and turns the
 * answers into query-string text. initContent builds one input for each parameter row of the
 * report's "SSRS.SETUP.WIDGET" record, then fills the inputs from the widget's saved names and
 * values; the saved "reportId" entry is the key to that record. OK or Cancel stores "OK" or
 * "CANCEL" as the return value and closes the window, and a close with no value stored counts as
 * "CANCEL". getNewUrl builds "&label=value" pairs from the inputs. createInputPanel must run
 * before addValues and getNewUrl, because it sets widgetParam, widgetValues, reportData and
 * inputs.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.DynamicInputValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.widgets.files.WidgetData;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SSRSWidgetChangeParams extends ContentPane implements ActionListener{
  private EButton    okButton;
  private EButton    cancelButton;
  private WidgetData wd;
  private InputField[] inputs;
  
  private DynamicInputValidation dynamicValidation;
  private EDynArray widgetParam;
  private EDynArray widgetValues;
  private EDynArray reportData;
  
  public SSRSWidgetChangeParams(WidgetData wd){
    this.wd = wd;
  }

  @Override
  public void initContent() {
    this.dynamicValidation = new DynamicInputValidation();
    setLayout(new BorderLayout());
    add(createInputPanel(), BorderLayout.CENTER);
    // This runs after createInputPanel because it reads the arrays and inputs that method creates.
    addValues();

    okButton = new EButton("okButton", "OK", 'O', this);
    cancelButton = new EButton("cancelButton", "Cancel", 'C', this);

    JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
    p.add(okButton);
    p.add(cancelButton);
    add(p, BorderLayout.SOUTH);
  }

  @Override
  public String getTitle() {
    return "SSRS Widget Parameters";
  }

  private InputPanel createInputPanel() {
    InputPanel ip = new InputPanel();
    WidgetParameters params = wd.getParameters();
    
    // Tools.raise with level 3 reverses the Tools.lower(…, 3) that SSRSWidgetParams.getParameters
    // applies when saving, giving parallel arrays of names and values.
    this.widgetParam = new EDynArray(Tools.raise(params.getNonNullParamValue("params"), 3));
    this.widgetValues = new EDynArray(Tools.raise(params.getNonNullParamValue("values"), 3));
    
    // The position of the "reportId" name selects its saved value, and the first subvalue of that
    // value is the record key.
    int reportPos = Tools.locate("reportId", widgetParam, 0);
    this.reportData = Tools.readRecord("SSRS.SETUP.WIDGET", widgetValues.get(reportPos,1).toString());
    
    // Field 4 holds one label per parameter, so its count sets the number of inputs; fields 5, 6
    // and 7 at the same position give the validation, conversion and enabled flag.
    int rows = reportData.dcount(4);
    this.inputs = new InputField[rows];

    // add inputs to ip
    for (int pos=0;pos<rows;pos++){
      String field_label = reportData.get(4,pos+1).toString();
      String field_validation = reportData.get(5,pos+1).toString(); 
      String field_conversion = reportData.get(6,pos+1).toString();
      
      // The tests run in order, validation text before conversion code, so a row with validation
      // "Date" and conversion "MR2" gets a DateInput and never reaches the NumberInput case.
      if (field_validation.equals("Branch (No Territories)")){
        inputs[pos] = new BranchInputField("Branch", 10, false, false, true);
      }else if (field_validation.equals("Branch (All)")){
        inputs[pos] = new BranchInputField("Branch", 10, true, false, true);
      }else if (field_validation.equals("Date")){
        inputs[pos] = new DateInput(field_label, true);
      }else if (field_validation.equals("Time")){
        inputs[pos] = new InputField("Time", new TimeValidation(false), -1, true);
      
      }else if (field_conversion.equals("YN_")){
        inputs[pos] = new InputField("YesNo", dynamicValidation.getYNValidation(), -1, true);
      }else if (field_conversion.startsWith("MR")){
        // The digits after "MR" give the decimal count; for example "MR2" gives 2, which is used
        // for both decimal arguments.
        int decimals = Tools.uniInt(field_conversion.substring(2));
        inputs[pos] = new NumberInput(field_label, decimals, decimals, true);
      }else if (field_validation.equals("Numeric")){
        inputs[pos] = new NumberInput(field_label, 0, 0, true);
      }else if (field_validation.startsWith("Advanced Forecast")){
        inputs[pos] = new InputField("Forecast", dynamicValidation.getForecastValidation(), -1, true);
      }else{
        // Fallback: a plain field gets a validation built from the raw validation and conversion
        // text, and the label becomes its help ID.
        inputs[pos] = new InputField("",null,-1,true);
        inputs[pos].setValidation(dynamicValidation.getFieldValidation(field_validation, field_conversion));
        inputs[pos].setHelpID(field_label);
      }
      // Only a stored "1" enables the input; any other value leaves it disabled.
      inputs[pos].setEnabled(reportData.get(7,pos+1).equals("1"));
      ip.add(new JLabel(field_label), inputs[pos]);
    }
    return ip;
  }
  
  private void addValues(){
    int size = widgetParam.dcount();
    for (int i = 0; i < size; i++){
      if (!widgetParam.get(i+1).equals("reportId")){
        // Each saved name other than reportId is matched against the labels in field 4. A positive
        // pos is 1-based, hence inputs[pos-1], and a name no longer in the record gives 0 and is
        // skipped.
        int pos = Tools.locate(widgetParam.get(i+1), reportData, 4, 0);
        if (pos > 0) inputs[pos-1].setValue(widgetValues.get(i+1, 1).toString(), widgetValues.get(i+1, 2).toString());
      }
    }    
  }
  
  public String getNewUrl(){
    String newUrl = "";
    int size = inputs.length;
    for (int i = 0; i < size; i++){
      // Date inputs send their display text after realDate and convertEclipseDate; all other
      // inputs send getID. Every pair starts with "&", so the result is either empty or looks like
      // "&Branch=<id>&Start=<date>".
      if (reportData.get(5, i+1).toString().equals("Date")){
           newUrl += "&"+ reportData.get(4,i+1) +"=" + ToolsDateTime.convertEclipseDate(ToolsDateTime.realDate(inputs[i].getDisplayString()));
      }else{
           newUrl += "&" + reportData.get(4,i+1) + "=" + inputs[i].getID();
      }
    }
    return newUrl;
  }

  @Override
  public void actionPerformed(ActionEvent ev) {
    // Any other source stores nothing before the close, leaving the empty value that
    // windowCloseAllowed turns into "CANCEL".
    if (ev.getSource().equals(okButton)) {
      setReturnValue("OK");
    }else if (ev.getSource().equals(cancelButton)){
      setReturnValue("CANCEL");
    }
    closeWindow();
  }
  
  @Override
  public boolean windowCloseAllowed() {
    // An empty return value means no button set one, so it is recorded as "CANCEL"; closing itself
    // is never refused.
    if (getReturnValue().isEmpty()){
      setReturnValue("CANCEL");
    }
    return true;
  }

}
