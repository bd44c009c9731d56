/*
 * Builds the parameter panel for configuring an SSRS widget: the user picks a report in the top
 * field, and the scrollable area below is rebuilt with one input per parameter row of that
 * report's "SSRS.SETUP.WIDGET" record. A change to the report field rebuilds the inputs and fills
 * them with the record's defaults. loadData instead rebuilds without defaults and copies in the
 * saved values. getParameters saves parallel lists of names and ID/display pairs, with "reportId"
 * first, in the layout SSRSWidgetChangeParams reads back. reportData and inputs are shared state
 * set only by doInputsChange, and they stay null until a report has been chosen or loaded.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.DynamicInputValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class SSRSWidgetParams extends AbstractWidgetParamPanel implements InputChangeListener {
  private EDynArray reportData;
  
  private InputPanel inputsPanel;
  /**
   * This is the report chooser; its change events reach doInputsChange through inputValueChanged.
   */
  private InputField reportId = new InputField("ReportsPath",new Validation("S:VERF.SSRS.REPORTS",""), 100, true);
  private InputField[] inputs;
  
  private DynamicInputValidation dynamicValidation; 
  
  public SSRSWidgetParams(){
    this.reportId.setPreferredWidth(20);
    this.reportId.addInputChangeListener(this);
    this.dynamicValidation = new DynamicInputValidation();    
    
    setLayout(new BorderLayout());
    InputPanel ip = new InputPanel();
    ip.add(new JLabel("Reports"), reportId);
    ip.setBorder(BorderFactory.createTitledBorder(""));
    add(ip, BorderLayout.NORTH);
    
    this.inputsPanel = new InputPanel();
    // The parameter inputs sit in a scroll pane, so a long list of parameters can be scrolled.
    JScrollPane sp = new JScrollPane(inputsPanel);
    add(sp, BorderLayout.CENTER);
  }
  
  @Override
  public WidgetParameters getParameters() {
    WidgetParameters param = new WidgetParameters();
    // With no record loaded or no report chosen, empty parameters are returned; this also keeps
    // the loop below from reading a null inputs array.
    if (this.reportData == null || reportId.getID().isEmpty()) return param; 
    EDynArray widgetParams = new EDynArray();
    EDynArray widgetValues = new EDynArray();
    int size = inputs.length;
    // The loop runs size+1 times: i = 0 writes the reportId entry, and each later i writes label i
    // from field 4 with input i-1, so two inputs give the names [reportId, label1, label2].
    for (int i = 0; i <= size; i++){
      if (i == 0){
        widgetParams.append("reportId");
        EDynArray value = new EDynArray();
        // Each value holds the ID at subvalue 1 and the display text at subvalue 2, which is where
        // loadData and SSRSWidgetChangeParams read them.
        value.append(1, 1, reportId.getID());
        value.append(1, 2, reportId.getDisplayString());
        widgetValues.append(value);
      }else{
        widgetParams.append(this.reportData.get(4,i));
        EDynArray value = new EDynArray();
        value.append(1,1,inputs[i-1].getID());
        value.append(1,2,inputs[i-1].getDisplayString());
        widgetValues.append(value);  
      }
     
    }
    // Tools.lower(…, 3) flattens the nested arrays into strings for storage, and loadData undoes
    // it with Tools.raise(…, 3).
    param.addParameter("params",Tools.lower(widgetParams,3));
    param.addParameter("values",Tools.lower(widgetValues,3));
    
    return param;
  }

  @Override
  public void loadData(WidgetParameters param) {
    EDynArray widgetParam = new EDynArray(Tools.raise(param.getNonNullParamValue("params"), 3));
    EDynArray widgetValues = new EDynArray(Tools.raise(param.getNonNullParamValue("values"), 3));
    
    int reportPos = Tools.locate("reportId", widgetParam, 0);
    // The report is set first and the inputs are rebuilt with false, so the record defaults are
    // not applied; the saved values are then copied over them.
    reportId.setValue(widgetValues.get(reportPos,1).toString(),widgetValues.get(reportPos,2).toString());
    this.doInputsChange(false);
    
    int size = widgetParam.dcount();
    for (int i = 0; i < size; i++){
      if (!widgetParam.get(i+1).equals("reportId")){
        // Saved names are matched to the current labels; positive positions are 1-based, and a
        // name that is not found (0) is skipped.
        int pos = Tools.locate(widgetParam.get(i+1), this.reportData, 4, 0);
        if (pos > 0)
          inputs[pos-1].setValue(widgetValues.get(i+1, 1).toString(), widgetValues.get(i+1, 2).toString());
      }
    }
    
  }

  @Override
  public boolean windowCloseAllowed(ContentPane contentPane) {
    return true;
  }

  @Override
  public void inputValueChanged(InputChangeEvent evt) {
    // Only a change in the report field causes a rebuild, and that rebuild applies the record's
    // defaults.
    if (reportId.equals(evt.getSource())){
      this.doInputsChange(true);
    }    
  }
  
  private void doInputsChange(boolean addDefaultValue){
    // The old inputs are removed first; with an empty report ID the panel stays empty, while
    // reportData and inputs keep what they held before.
    inputsPanel.removeAll();
    if (!reportId.getID().isEmpty()){
      this.reportData = Tools.readRecord("SSRS.SETUP.WIDGET", reportId.getID());
      int rows = reportData.dcount(4);
      this.inputs = new InputField[rows];
  
      // add inputs to inputsPanel
      for (int pos=0;pos<rows;pos++){
        String field_label = reportData.get(4,pos+1).toString();
        String field_validation = reportData.get(5,pos+1).toString(); 
        String field_conversion = reportData.get(6,pos+1).toString();
        
        // Validation text is tested before conversion code, so an earlier match wins; for example
        // a "Date" row with an "MR" conversion still gets a DateInput.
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
          int decimals = Tools.uniInt(field_conversion.substring(2));
          inputs[pos] = new NumberInput(field_label, decimals, decimals, true);
        }else if (field_validation.equals("Numeric")){
          inputs[pos] = new NumberInput(field_label, 0, 0, true);
        }else if (field_validation.startsWith("Advanced Forecast")){
          inputs[pos] = new InputField("Forecast", dynamicValidation.getForecastValidation(), -1, true);
        }else{
          inputs[pos] = new InputField("",null,-1,true);
          inputs[pos].setValidation(dynamicValidation.getFieldValidation(field_validation, field_conversion));
          inputs[pos].setHelpID(field_label);
        }
        // Defaults come from field 8 at the row, with subvalue 1 as the ID and subvalue 2 as the
        // display text; they are applied only on a rebuild triggered by the report field.
        if ( addDefaultValue )
          inputs[pos].setValue(reportData.get(8,pos+1,1).toString(),reportData.get(8,pos+1,2).toString());
        // Only a stored "1" in field 7 enables the input.
        inputs[pos].setEnabled(reportData.get(7,pos+1).equals("1"));
        inputsPanel.add(new JLabel(field_label), inputs[pos]);
      }
    }
  }

}
