package com.obnedor.userdefined.queues;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.files.QueueDesign;
import com.obnedor.inputs.AddlDataFieldIcon;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A switchable panel that listens to cell edits and row events from its own table; all of its
 * state lives in the fields declared at the end of the class.
 */
public class QueueBuilderSelect extends Switchable 
                             implements TableInputChangeListener, TableRowListener
{
  /**
   * The validation fields are initialised before this body runs, so createTable can already hand
   * them to its columns.
   */
  public QueueBuilderSelect(QueueBuilder queueBuilder)
  {
    this.queueBuilder = queueBuilder;
    this.setLayout(new BorderLayout());  
    this.setBorder(BorderFactory.createBevelBorder(-1));
    add(createTable(), BorderLayout.CENTER);
    add(createTestPanel(), BorderLayout.SOUTH);
  } 
  
  /**
   * Array slots come from the COL_ constants, so the slots and the constants must stay in step.
   * The editability verifier also refreshes the value column's validation each time editability is
   * checked for a value cell.
   */
  private Container createTable()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[9];
    cols[COL_NUMBER] = TableColumnFactory.createNumberColumn("Number", 1, 0, 0, true, 6);
    cols[COL_COUNT] = TableColumnFactory.createNumberColumn("Count", 15, 0, 0, false, 10);
    // The And/Or column uses the inner conditionValidation, which offers Get only on the first
    // row.
    cols[COL_CONDITION] = TableColumnFactory.createInputTableColumn("And/Or", conditionValidation, 6, true, false, 6);
    cols[COL_FILE] = TableColumnFactory.createInputTableColumn("File", queueBuilder.getLinkedFileValidation(), -1, true, false, 20);
    cols[COL_DICT] = TableColumnFactory.createInputTableColumn("Dictionary ID", dictValidation, -1, true, false, 20);
    cols[COL_OPERATION] = TableColumnFactory.createInputTableColumn("Filter Operation", queueBuilder.getOperationValidation(), 25, true, false, 25);
    // Filter type is a fixed list; the rest of the class only tests whether it starts with Dict.
    cols[COL_FILTER_TYPE] = TableColumnFactory.createInputTableColumn("Filter Type", new DataValidation(new EDynArray("Value\u00fdDictionary")), 10, true, false, 10);
    cols[COL_VALUE] = TableColumnFactory.createInputTableColumn("Filter Value/Dictionary", filterValidation, -1, true, false, 25);
    cols[COL_FORMULA] = TableColumnFactory.createInputTableColumn("Formula",null, -1, true, false, 20);
 
    // The tooltip and the icon both key off the WARN_PROMPTS extra data that setData and
    // dictionary edits store on each row.
    EToolTipCondition tip = new EToolTipCondition("columnPromptWarning", "WARN_PROMPTS");
    tip.setToolTipOnAnyMatch("WARNING! Column Prompts!");

    cols[COL_DICT].installFieldIcon(new AddlDataFieldIcon("images/application_error.png", "WARN_PROMPTS"));
    cols[COL_DICT].addToolTipCondition(tip);  
    
    table = new EclipseTable(cols);
    table.setToolTipEnabled(true); 
    table.addTableInputChangeListener(this);
    table.addTableRowListener(this);
    table.setEnterToTabMap();
    table.setHelpID("selectTable");
    table.addPopupItem("Select Link ID", queueBuilder);
    table.addPopupItem("Select Prompts", queueBuilder);
    // Saved as the default row colour, used whenever a selection number has no colour option.
    backGroundColor = table.getSelectionBackground();
    
    table.setEditabilityVerifier(new EditabilityVerifier()
    {
      public boolean verifyEditability(int row, int col)
      {
        // For the value column, a Dict filter type loads the dictionary names of the row's file as
        // the allowed entries; any other type clears that list.
        if(col == COL_VALUE)
        {
          if(table.getIDValueAtAbsolute(row, COL_FILTER_TYPE).toString().startsWith("Dict"))
          {
            String file = table.getIDValueAtAbsolute(row, COL_FILE);
            setFilterValidation(file);
          }
          else
            filterValidation.setValidationString("");
        }
        else if(col == COL_FORMULA)
        {
          // Formulas are editable only for Dict filter types, which matches getCommandPath reading
          // the formula only for those rows.
          if(!table.getIDValueAtAbsolute(row, COL_FILTER_TYPE).toString().startsWith("Dict"))
            return(false);
        }
        else if(table.getIDValueAtAbsolute(row, COL_CONDITION).equals("Get"))
        {
          // On a Get row only the condition column is reported editable from here, because the
          // value column was already handled by the first branch.
          if(col == COL_CONDITION || col == COL_VALUE) return(true);
          return(false);
        }
        return(true);
      } 
    });
    
    queueBuilder.addViewOnlyComponent(table);
    queueBuilder.addIDOnlyComponent(table);
    return(table.getScrollContainer());
  } 
  
  /**
   * Count and time are read-only outputs filled by setCount and setTime; the blank labels pad the
   * five-cell grid so the button and both fields sit in the middle.
   */
  private JPanel createTestPanel()
  {
    countField = new InputField("Count", null, 15, true);
    countField.setEditable(false);
    JPanel countInput = new InputPanel(); 
    countInput.add("Count", countField);
    timeField = new InputField("Time", null, 15, true);
    timeField.setEditable(false);
    JPanel timeInput = new InputPanel(); 
    timeInput.add("Time", timeField);
    JPanel panel = new JPanel(new GridLayout(1, 5, 2, 2));
    panel.setBorder(BorderFactory.createEmptyBorder(5,0,3,0));
    panel.add(new JLabel(" "));
    panel.add(queueBuilder.selectButton);
    panel.add(countInput);
    panel.add(timeInput);
    panel.add(new JLabel(" "));
    return(panel);
  } 
  
  /**
   * Value n of each SELECT_ field belongs to table row n. Clearing changed means a freshly loaded
   * design keeps its stored raw command when getData runs.
   */
  public void setData(QueueDesign design)
  {
    String file = design.getField(QueueDesign.QUEUE_FILE).toString();
    EDynArray linkIDs = new EDynArray(design.getField(QueueDesign.SELECT_LINK_IDS));
    EDynArray promptKeys = new EDynArray(design.getField(QueueDesign.SELECT_DICT_PROMPTS));
    dictCommon = new EDynArray(design.getField(QueueDesign.SELECT_DICT_COMMON));
    setDictValidation(file);
    filterValidation.setValidationString("");
    changed = false;
    resetDictCommon = false;
   
    String dict_id = "";  
    EDynArray tableData = new EDynArray();
    EDynArray warnPrompts = new EDynArray();
    EDynArray links = new EDynArray();
    EDynArray dictPrompts = new EDynArray();
    int row;
    // The row count comes from the dictionary field, or from the raw command when there are no
    // dictionary values; for example, a design holding only a two-value raw command still yields
    // two mostly empty rows.
    int field_count = design.getField(QueueDesign.SELECT_DICT).dcount(1);

    if(field_count==0) field_count = design.getField(QueueDesign.SELECT_RAW_COMMAND).dcount(1); 

    for(row=1; row <=field_count; row++)
    {
      dict_id = design.getField(QueueDesign.SELECT_DICT).toString(1, row);
      // tableData positions are the column index plus one; position 2, the count column, is left
      // empty.
      tableData.set(row, 1, design.getField(QueueDesign.SELECT_NUMBER).toString(1, row));
      tableData.set(row, 3, design.getField(QueueDesign.SELECT_CONDITION).toString(1, row));
      tableData.set(row, 4, design.getField(QueueDesign.SELECT_FILE).toString(1, row));
      tableData.set(row, 5, dict_id);
      tableData.set(row, 6, design.getField(QueueDesign.SELECT_OPERATION).toString(1, row));
      tableData.set(row, 7, design.getField(QueueDesign.SELECT_FILTER_TYPE).toString(1, row));
      tableData.set(row, 8, design.getField(QueueDesign.SELECT_VALUE).toString(1, row));
      tableData.set(row, 9, design.getField(QueueDesign.SELECT_FORMULA).toString(1, row));
      
      links.set(row, linkIDs.toString(1, row));
      dictPrompts.set(row, promptKeys.toString(1, row));
      
      // A row is flagged with its dictionary ID only when the queue file and dictionary are set
      // and its prompt keys still hold text after one marker character is blanked and the text is
      // trimmed.
      if(!file.isEmpty() && !dict_id.isEmpty() && !dictPrompts.get(row).toString().replace('\u00fc',' ').trim().isEmpty()) warnPrompts.set(row, dict_id);
    }
    
    // The keys and the extra-data arrays are parallel; each key names one kind of per-row data the
    // table keeps beside the visible cells.
    Object[] keys = new Object[]{LINKS,DICT_PROMPTS,WARN_PROMPTS};
    Object[] addl = new Object[]{links,dictPrompts, warnPrompts};      
    
    table.setData(tableData, true, keys, addl);
    setTableColor();
  } 
  
  /**
   * Colours are reloaded from the builder first. Value n of the options' first field is parsed as
   * an integer RGB; for example, number 2 with option 255 gives blue, while number 0 or an empty
   * option falls back to the default colour.
   */
  public void setTableColor()
  {
    colorOptions = queueBuilder.getColorOptions();
    int row;
    int cnt = table.getRowCount();
    
    for(row = 0; row < cnt; row++)
    {
      int number = Tools.uniInt(table.getIDValueAtAbsolute(row, COL_NUMBER));
      String color = colorOptions.toString(1, number);

      if((number > 0) && !color.equals(""))
        table.setRowColor(row, new Color(Tools.uniInt(color)));
      else
        table.setRowColor(row, backGroundColor);
    }
  } 
  
  /**
   * These overloads only resolve the row's selection number. setRowColor(int,int) then uses the
   * cached colorOptions without reloading them.
   */
  public void setRowColor(int row)
  {
    int number = Tools.uniInt(table.getIDValueAtAbsolute(row, COL_NUMBER));
    setRowColor(row, number);
  } 
  
  public void setRowColor(int row, String selNumber)
  {
    int number = Tools.uniInt(selNumber);
    setRowColor(row, number);
  } 
  
  public void setRowColor(int row, int number)
  {
    String color = colorOptions.toString(1, number);

    if((number > 0) && !color.equals(""))
      table.setRowColor(row, new Color(Tools.uniInt(color)));
    else
      table.setRowColor(row, backGroundColor);
  } 
  
  /**
   * Only rows with a dictionary ID or a Get condition are kept, so blank rows drop out. Kept rows
   * are renumbered 1, 2, and so on in the value positions; for example, filled table rows 0 and 2
   * around a blank row 1 become values 1 and 2.
   */
  public QueueDesign getData(QueueDesign design)
  {
    EDynArray tableData = new EDynArray();
    int row;
    int row_count = table.getRowCount();
    int vm = 0;
    
    for(row = 0; row < row_count; row++)
    {
      if(!table.getIDValueAtAbsolute(row, COL_DICT).isEmpty() || table.getIDValueAtAbsolute(row, COL_CONDITION).equals("Get"))
      {
        vm++;
        tableData.set(1, vm, table.getIDValueAtAbsolute(row, COL_NUMBER));
        tableData.set(2, vm, table.getIDValueAtAbsolute(row, COL_CONDITION));
        tableData.set(3, vm, table.getIDValueAtAbsolute(row, COL_FILE));
        tableData.set(4, vm, table.getIDValueAtAbsolute(row, COL_DICT));
        tableData.set(5, vm, table.getIDValueAtAbsolute(row, COL_OPERATION));
        tableData.set(6, vm, table.getIDValueAtAbsolute(row, COL_FILTER_TYPE));
        tableData.set(7, vm, table.getIDValueAtAbsolute(row, COL_VALUE));
        tableData.set(8, vm, table.getIDValueAtAbsolute(row, COL_FORMULA));
        
        EDynArray addl = table.getAdditionalData(LINKS, row);
        
        // Link IDs are stored as text and prompt keys as the whole array; a row without this extra
        // data leaves a gap at its value position.
        if(addl != null) tableData.set(9, vm, addl.toString());
        
        addl = table.getAdditionalData(DICT_PROMPTS, row);
        
        if(addl != null) tableData.set(10, vm, addl);
      }
    }
    design.setField(QueueDesign.SELECT_NUMBER, tableData.get(1));
    design.setField(QueueDesign.SELECT_CONDITION, tableData.get(2));
    design.setField(QueueDesign.SELECT_FILE, tableData.get(3));
    design.setField(QueueDesign.SELECT_DICT, tableData.get(4));
    design.setField(QueueDesign.SELECT_OPERATION, tableData.get(5));
    design.setField(QueueDesign.SELECT_FILTER_TYPE, tableData.get(6));
    design.setField(QueueDesign.SELECT_VALUE, tableData.get(7));
    design.setField(QueueDesign.SELECT_FORMULA, tableData.get(8));
    design.setField(QueueDesign.SELECT_LINK_IDS, tableData.get(9));
    design.setField(QueueDesign.SELECT_DICT_PROMPTS, tableData.get(10));
    
    // The raw command and path info are rebuilt only after an edit, so a design that is loaded and
    // saved untouched keeps its stored command.
    if(changed)
    {
      EDynArray commandPath = new EDynArray(getCommandPath());
      design.setField(QueueDesign.SELECT_RAW_COMMAND, commandPath.get(1));
      design.setField(QueueDesign.SELECT_PATH_INFO, commandPath.get(2));
    }
    
    // Prompts are recomputed first if a number, file or dictionary edit has invalidated them.
    if(resetDictCommon) updateDictCommon();
    if(dictCommon != null) design.setField(QueueDesign.SELECT_DICT_COMMON, dictCommon);
    return(design);
  } 
  
  /**
   * Builds one command per selection number. Value n of field 1 holds the clauses for selection n,
   * and field 2 holds the link keys and paths for clauses on linked files. Rows are read top to
   * bottom, so each selection's clauses are joined in table order.
   */
  public EDynArray getCommandPath()
  {
    String oper,value,operValue,type,mainFile;
    mainFile = queueBuilder.getFileName();
    String cond, cmd="", file, dict, number;
    int row,cnt;
    EDynArray command = new EDynArray();
    EDynArray linkInfo = new EDynArray();
    EDynArray dictIDs = new EDynArray();
    int linkCnt = 0;
    
    cnt = table.getRowCount();
    
    for(row = 0; row < cnt; row++)
    {
      number = table.getIDValueAtAbsolute(row, COL_NUMBER);
      int selectionNum = Tools.uniInt(number);

      if(selectionNum<1)  //if there is no number found default to 1
      {
        selectionNum=1;
      }
      
      cond = table.getIDValueAtAbsolute(row, COL_CONDITION).toUpperCase();
      file = table.getIDValueAtAbsolute(row, COL_FILE);
      dict = table.getIDValueAtAbsolute(row, COL_DICT);
      oper = table.getIDValueAtAbsolute(row, COL_OPERATION);
      value = table.getIDValueAtAbsolute(row, COL_VALUE); 
      type = table.getIDValueAtAbsolute(row, COL_FILTER_TYPE);
      
      // A Get row replaces its selection's command outright with a GET-LIST of the value; an empty
      // value adds nothing.
      if(cond.equals("GET"))
      {
        if(!value.isEmpty())
          command.set(1, selectionNum, "GET-LIST " + value);
      }
      else if(!dict.isEmpty() && !oper.isEmpty())
      {
        // A row contributes only when it has both a dictionary and an operation, and its clause is
        // appended to what its selection already holds.
        cmd = command.get(1, selectionNum).toString();
        
        // Values shaped like MO/... or .../YR are wrapped in exclamation marks before any quoting
        // or formula handling.
        if(value.startsWith("MO/") || value.endsWith("/YR"))
          value = "!" + value + "!";
        
        if(type.startsWith("Dict"))
        {
          String comp = table.getIDValueAtAbsolute(row, COL_FORMULA);
          
          // A leading arithmetic sign is moved to the end of the formula before the formula is
          // prefixed to the dictionary name; for example, formula +5 with value AMT gives 5+AMT,
          // so Greater Than yields " > 5+AMT".
          if(comp.startsWith("+") || comp.startsWith("-") || comp.startsWith("*") || comp.startsWith("/"))
          {
            String c = comp.substring(0,1);
            comp = comp.substring(1,comp.length()) + c;
          }
          
          value = comp + value;
                    
          // Dictionary comparisons are unquoted. Containing and Not Containing fall back to plain
          // equality here, and any unlisted operation also becomes an equality.
          if(oper.equals("Is Null"))
            operValue = " = ''";
          else if(oper.equals("Is Not Null"))
            operValue = " # ''";
          else if(oper.equals("Equal To"))
            operValue = " = " + value;
          else if(oper.equals("Not Equal To"))
            operValue = " # " + value;
          else if(oper.equals("Less Than"))
            operValue = " < " + value;
          else if(oper.equals("Greater Than"))
            operValue = " > " + value;
          else if(oper.equals("Less Than or Equal To"))
            operValue = " <= " + value;
          else if(oper.equals("Greater Than or Equal To"))
            operValue = " >= " + value;
          else if(oper.equals("Containing"))
            operValue = " = " + value;
          else if(oper.equals("Not Containing"))
            operValue = " # " + value;
          else
            operValue = " = " + value;  //equivalent to an IS
        }
        else
        {
          // Literal values are quoted, and brackets mark the open side of a match; for example,
          // Starts With AB gives " = 'AB]'" and Containing gives " = '[AB]'". An unlisted
          // operation yields an empty result, and the row is skipped.
          if(oper.equals("Is Null"))
            operValue = " = ''";
          else if(oper.equals("Is Not Null"))
            operValue = " # ''";
          else if(oper.equals("Equal To"))
            operValue = " = '" + value + "'";
          else if(oper.equals("Not Equal To"))
            operValue = " # '" + value + "'";
          else if(oper.equals("Less Than"))
            operValue = " < '" + value + "'";
          else if(oper.equals("Greater Than"))
            operValue = " > '" + value + "'";
          else if(oper.equals("Less Than or Equal To"))
            operValue = " <= '" + value + "'";
          else if(oper.equals("Greater Than or Equal To"))
            operValue = " >= '" + value + "'";
          else if(oper.equals("Containing"))
            operValue = " = '[" + value + "]'";
          else if(oper.equals("Not Containing"))
            operValue = " # '[" + value + "]'";
          else if(oper.equals("Starts With"))
            operValue = " = '" + value + "]'";
          else if(oper.equals("Ends With"))
            operValue = " = '[" +  value + "'";
          else if(oper.isEmpty() && !value.isEmpty())
            operValue = " = '" +  value + "'";
          else
          {
            operValue = "";
          }
        }
        
        if(!operValue.isEmpty())
        {
          // A joining word is added only between clauses, and a blank condition becomes AND; for
          // example, a first clause WITH ST = 'A' followed by an Or row gives WITH ST = 'A' OR
          // WITH TP = 'B'.
          if(!cmd.isEmpty())
          {
            if(cond.isEmpty()) cond = "AND";
            cmd = cmd + " " + cond + " ";
          }

          // Clauses on the queue's own file use the bare dictionary name; clauses on other files
          // are written as !file~dict and recorded in the link info.
          if(mainFile.equals(file))
          {
            cmd = cmd + "WITH " + dict + operValue;
          }
          else
          { 
            //we have a linked file
            cmd = cmd + "WITH !" + file + "~"  + dict + operValue;
            int occur = 1;
            // dictIDs counts how often each dictionary ID has appeared across all linked rows so
            // far, so a repeated ID gets the next occurrence number in its key; a negative
            // position means not yet seen.
            int dPos = Tools.locate(dict, dictIDs, 1);
            if(dPos<0)
            {
              //not found, insert it
              dictIDs.insert(1, dict);
              dictIDs.insert(2, occur); 
            }
            else
            {
              //found just add one more occurrance
              occur += dictIDs.get(2, dPos).toInt();
              dictIDs.set(2,dPos,occur);
            }

            // For example, file ORDERS, dictionary CUST, selection 2 and first use give
            // !ORDERS~CUST~2~1.
            String key = "!" + file + "~" + dict + "~" + selectionNum + "~" + occur; //occur counts repeated uses of the same dictionary ID
            String linkID = "";
            
            EDynArray addl = table.getAdditionalData(LINKS, row);
            
            if(addl != null) linkID = addl.toString();
            
            // The path joins the main file, the linked file, the row's link ID and the dictionary
            // with fixed separator characters; a missing link ID leaves its slot empty.
            String path = mainFile + "\u00fa" + file + "\u00fb" + linkID + "\u00fa" + dict;
            
            linkCnt++;
            // The key and path are inserted under the same counter, linkCnt, so each linked clause
            // keeps its key paired with its path.
            linkInfo.insert(1, 2, linkCnt, key);
            linkInfo.insert(1, 3, linkCnt, path);
          }  

          command.set(1, selectionNum, cmd);
        }
      }
    }
    
    EDynArray commandPath = new EDynArray();
    commandPath.set(1, command);
    commandPath.set(2, linkInfo.toString());
    return(commandPath);
  } 
  
  /**
   * Clears the table, both output fields and changed; resetDictCommon and dictCommon are left as
   * they are.
   */
  public void clearDisplay()
  {
    table.clearTable();
    countField.setValue("");
    timeField.setValue("");
    changed = false;
  } 
  
  /**
   * Reacts to a committed cell edit by correcting related cells in the same row, then marks this
   * panel and the builder as changed. An edit that leaves the ID unchanged is ignored.
   */
  public void inputValueChanged(TableInputChangeEvent evt)
  {
    int row = evt.getRow();
    int col = evt.getColumn();
    String new_val = evt.getNewID();
    String old_val = evt.getOldID();

    if(new_val.equals(old_val)) return;

    if(col == COL_NUMBER) 
    {
      // Only the first row may be a Get, and it must stand alone as selection 1, so renumbering
      // another row to 1 is rolled back to its old value.
      if(table.getIDValueAtAbsolute(0,COL_CONDITION).equals("Get") && new_val.equals("1") && row>0)
      {
        queueBuilder.displayError("The Get List Must be Alone on the First Selection!");
        table.setValueAtAbsolute(old_val, row, col, false);
        return;
      }
      
      // Renumbering recolours the row, refreshes its condition marker and invalidates the shared
      // prompts.
      setRowColor(row, new_val);
      checkCondition(row);
      resetDictCommon = true;
    } 
    else if(col == COL_CONDITION)
    {
      // Turning a row into a Get wipes its file, dictionary, operation, formula and extra data. It
      // then forces selection 1 and filter type List, and moves the cursor to the value cell for
      // the list name.
      if(new_val.equals("Get"))
      {
        table.setValueAtAbsolute("", row, COL_FILE, false);
        table.setValueAtAbsolute("", row, COL_DICT, false);
        table.setValueAtAbsolute("", row, COL_OPERATION, false);
        table.setValueAtAbsolute("", row, COL_FORMULA, false);
        
        table.setAdditionalData(LINKS, "", row);
        table.setAdditionalData(DICT_PROMPTS, "", row);
        table.setAdditionalData(WARN_PROMPTS, "", row);
        
        table.setValueAtAbsolute("1", row, COL_NUMBER, false);
        table.setValueAtAbsolute("List", row, COL_FILTER_TYPE, false);
        setRowColor(row, 1);
        setRowDefaults(row);
        table.selectCellAt(row, COL_VALUE);
      }
      else if(old_val.equals("Get")) //was get
      {
        // Leaving Get clears the List filter type and the list name, so the row starts again as an
        // ordinary filter.
        table.setValueAtAbsolute("", row, COL_FILTER_TYPE, false);
        table.setValueAtAbsolute("", row, COL_VALUE, false);
        setRowDefaults(row);
      }
      else
      {
        setRowDefaults(row);
      }
    }
    else if(col == COL_FILE)
    {
      // A new file invalidates the dictionary and its prompts. For a file other than the queue's
      // own, a link is fetched from the builder and stored with the row.
      table.setValueAtAbsolute("", row, COL_DICT, false);
      table.setAdditionalData(LINKS, "", row);
      table.setAdditionalData(DICT_PROMPTS, "", row);
      table.setAdditionalData(WARN_PROMPTS, "", row);

      setRowDefaults(row);
      
      if(!new_val.isEmpty() && !new_val.equals(queueBuilder.getFileName()))
      {
        final String selLink = queueBuilder.getSelectLink(new_val, false);
        table.setAdditionalData(LINKS, selLink, row);
      }
      
      resetDictCommon = true;
    }
    else if(col == COL_DICT)
    {
      // The dictionary defaults supply the prompt keys from value 6 and the warning from value 7;
      // a blank file cell is filled with the queue's own file.
      final String fileName = getFileName(row);
      EDynArray defaultVals = queueBuilder.getDictDefaults(fileName, new_val, "Select");
      
      if(table.getIDValueAtAbsolute(row, COL_FILE).isEmpty()) table.setValueAtAbsolute(fileName, row, COL_FILE, false);
      table.setAdditionalData(DICT_PROMPTS, defaultVals.toString(6), row);
      table.setAdditionalData(WARN_PROMPTS, defaultVals.toString(7), row);
      setRowDefaults(row);
      resetDictCommon = true;
    }
    else if(col == COL_OPERATION)
    {
      // Null tests take no value, so the value cell is emptied.
      if(new_val.contains("Null")) table.setValueAtAbsolute("", row, COL_VALUE, false);
    }
    else if(col == COL_FILTER_TYPE)
    {
      // Value and formula are cleared because their meaning depends on the filter type.
      table.setValueAtAbsolute("", row, COL_VALUE, false);
      table.setValueAtAbsolute("", row, COL_FORMULA, false);
    }
    else if(col == COL_VALUE)
    {
      // Quotes and brackets are stripped because getCommandPath wraps values in them; for example,
      // [AB]' becomes AB. Entering a value also fills a blank operation with Equal To and a blank
      // type with Value.
      String value = new_val.replace('"',' ');
      value = value.replace("'","");
      value = value.replace("[","");
      value = value.replace("]","");
      value = value.trim();
      
      if(!value.equals(new_val)) table.setValueAtAbsolute(value, row, COL_VALUE, false); 
      
      if(table.getValueAtAbsolute(row, COL_OPERATION).toString().trim().isEmpty())
        table.setValueAtAbsolute("Equal To", row, COL_OPERATION, false);

      if(table.getValueAtAbsolute(row, COL_FILTER_TYPE).toString().trim().isEmpty())
        table.setValueAtAbsolute("Value", row, COL_FILTER_TYPE, false);
      
    }
    
    changed = true;    
    queueBuilder.markChanged();    
  } 
  
  /**
   * The number must be filled first, because checkCondition returns early when the number is
   * blank.
   */
  private void setRowDefaults(int row)
  {
    setSelectNumber(row);
    checkCondition(row);
  } 
  
  /**
   * A new row inherits the number of the row above, or 1 on the first row; if the row above is a
   * Get numbered 1, the new row gets 2 instead, since Get must stand alone.
   */
  private void setSelectNumber(int row)    
  {
    String selNum;
    if(table.getIDValueAtAbsolute(row, COL_NUMBER).isEmpty()) //we only set it if its not already set
    {
      selNum = "1"; 
      
      if(row>0)
      {
        selNum = table.getIDValueAtAbsolute(row-1,COL_NUMBER).toString();
      
        if(table.getIDValueAtAbsolute(row-1,COL_CONDITION).equals("Get") && selNum.equals("1"))
        {
          selNum = "2";
        }
      }
      table.setValueAtAbsolute(selNum, row, COL_NUMBER, false);
      setRowColor(row, selNum);
    }  
  } 
  
  /**
   * The first row of a selection shows ***, and later rows of it get And when they are blank or
   * ***. For a Get row whose next row shares its number, every following nonzero number is bumped
   * by one; for example, numbers 1,1,2 starting at a Get become 1,2,3.
   */
  private void checkCondition(int currentRow)  
  {
    String condition;
    int rowCnt,nextRow,firstSelRow, chkRow, selNum;
    String selNumber = table.getIDValueAtAbsolute(currentRow, COL_NUMBER);
    if(selNumber.isEmpty()) return;

    condition = table.getIDValueAtAbsolute(currentRow, COL_CONDITION);
    firstSelRow = getFirstSelectRow(selNumber);

    if(condition.equals("Get"))
    {
      nextRow = currentRow + 1;
      if(nextRow < table.getRowCount())
      {
        if(table.getIDValueAtAbsolute(currentRow, COL_NUMBER).equals(table.getIDValueAtAbsolute(nextRow, COL_NUMBER)))
        {
          rowCnt = table.getRowCount();

          for(chkRow = nextRow; chkRow < rowCnt; chkRow++)
          {
            selNum = Tools.uniInt(table.getIDValueAtAbsolute(chkRow, COL_NUMBER));
          
            if(selNum != 0)
            {
              selNum++;
              table.setValueAtAbsolute(Integer.valueOf(selNum), chkRow, COL_NUMBER, false); 
              setRowColor(chkRow, selNum);
            }
          }  
          checkNextCondition(nextRow);
        }
      }
    }
    else
    {
      if(currentRow == firstSelRow)  // if this is the first row of this selection make it the *** marker
      {
        table.setValueAtAbsolute("***", currentRow, COL_CONDITION, false); 
        checkNextCondition(currentRow);
      }
      else if(condition.isEmpty() || condition.equals("***"))
      {
        table.setValueAtAbsolute("And", currentRow, COL_CONDITION, false); 
        checkNextCondition(currentRow);
      }
    }
  } 
  
  /**
   * A following row of the same selection that still shows *** is demoted to And, so only one row
   * per selection carries the marker.
   */
  public void checkNextCondition(int currentRow)  
  {
    int nextRow = currentRow + 1;
    if(nextRow < table.getRowCount())
    {
      if(table.getIDValueAtAbsolute(currentRow, COL_NUMBER).equals(table.getIDValueAtAbsolute(nextRow, COL_NUMBER)) && 
        table.getIDValueAtAbsolute(nextRow, COL_CONDITION).equals("***"))
        table.setValueAtAbsolute("And", nextRow, COL_CONDITION, false); 
    }  
  } 
  
  /**
   * Matches the number by exact text, scanning from the top, and returns -1 when no row has it.
   */
  public int getFirstSelectRow(String selNumber)
  {
    int row;
    int rowCnt = table.getRowCount();
    
    for(row = 0; row < rowCnt; row++)
    {
      if(selNumber.equals(table.getIDValueAtAbsolute(row, COL_NUMBER))) return(row);
    }  
    return(-1);
  } 
  
  /**
   * Event type 0 fills defaults for the row it names, unless the row below is a Get; in that case
   * the named row is deleted and colours are refreshed, because nothing may precede the Get. Type
   * 1 marks a row that is now first in its selection with *** and demotes a following *** to And.
   */
  public void tableRowChanged(TableRowEvent evt)
  {
    if(evt.getType() == 0)
    {
      int currentRow = evt.getRow();
      int nextRow = currentRow + 1;
      if(nextRow<table.getRowCount())
      {
        if(table.getIDValueAtAbsolute(nextRow,COL_CONDITION).equals("Get"))
        {
          queueBuilder.displayError("The Get List Must be Alone on the First Selection!");
          table.deleteRow(currentRow, false);
          setTableColor();
          return;
        }  
      }
      changed = true;
      queueBuilder.markChanged();
      setRowDefaults(evt.getRow());
    }
    else if(evt.getType() == 1)
    {
      int nextRow;
      int currentRow = evt.getRow();
      String selNumber = table.getIDValueAtAbsolute(currentRow, COL_NUMBER);
      if(selNumber.isEmpty()) 
      {
        //do nothing because we might have deleted a row that wasn't valid
      }
      else
      {
        int firstSelRow = getFirstSelectRow(selNumber);
        if(currentRow == firstSelRow) //no matter what we are on the first row
        {
          table.setValueAtAbsolute("***", currentRow, COL_CONDITION, false);
          setTableColor();
        }
      }  
      nextRow = currentRow + 1;
      if(nextRow < table.getRowCount())
      {
        if(table.getIDValueAtAbsolute(currentRow, COL_NUMBER).equals(table.getIDValueAtAbsolute(nextRow, COL_NUMBER)) && 
          table.getIDValueAtAbsolute(nextRow, COL_CONDITION).equals("***"))
          table.setValueAtAbsolute("And", nextRow, COL_CONDITION, false); 
      }
      changed = true;
      queueBuilder.markChanged();  
    }
  }  
  
  /**
   * The list is reset on every validate call from the currently selected row, so only row 0 offers
   * Get alongside And and Or.
   */
  public class conditionValidation extends DataValidation
  {
    public conditionValidation()
    {
      super("");
    } 
    
    public int validate(InputField field, Object word, boolean help, String validation_mode)
    {
      if(table.getSelectedRow() == 0)
        super.setDataList("And\u00fdOr\u00fdGet");
      else
        super.setDataList("And\u00fdOr");
      
      return(super.validate(field, word, help, validation_mode));
    } 
  }
    
  /**
   * Rebuilds the allowed dictionary list from the selected row's file on every validate, so rows
   * on different files each get their own list.
   */
  public class dictValidation extends Validation
  {
    public dictValidation()
    {
      super("", "MCU");
    } 
    
    public int validate(InputField field, Object word, boolean help, String validation_mode)
    {
      int row = table.getSelectedRow();
      String file = table.getIDValueAtAbsolute(row, COL_FILE);
      EDynArray validDicts = getValidDictionaries(file);
      super.setValidationString("" + validDicts);
      
      return(super.validate(field, word, help, validation_mode));
    } 
  }
  
  public EDynArray getValidDictionaries(String file)
  {
    return(queueBuilder.getValidDictionaries(file, ""));
  }
  
  /**
   * Presets the dictionary list for a given file when a design loads, before any row-specific
   * validate call.
   */
  public void setDictValidation(String file)
  {
    dictValidation.setValidationString("" + getValidDictionaries(file));
  }
  
  /**
   * For Dict filter types, builds its list from dictionary names of the row's file with a D
   * appended, and uses MCU conversion; for other types it clears both.
   */
  public class dictFilterValidation extends Validation
  {
    public dictFilterValidation()      
    {
      super("","");
    } 
    
    public int validate(InputField field, Object word, boolean help, String validation_mode)
    {
      int row = table.getSelectedRow();
      EDynArray validDicts;

      if(table.getIDValueAtAbsolute(row, COL_FILTER_TYPE).toString().startsWith("Dict"))
      {
        String file = table.getIDValueAtAbsolute(row, COL_FILE);
        validDicts = getValidFilterDictionaries(file);
        super.setValidationString(validDicts +"D");
        super.setConversion("MCU");
      }
      else
      {
        super.setValidationString("");
        super.setConversion("");
      }    

      return(super.validate(field, word, help, validation_mode));
    } 
  }
  
  public EDynArray getValidFilterDictionaries(String file)
  {
    return(queueBuilder.getValidDictionaries(file, "D"));
  }
  
  public void setFilterValidation(String file)
  {
    filterValidation.setValidationString("" + getValidDictionaries(file));
  }
  
  /**
   * Returns true as soon as any row names a file; a table holding only a Get row counts as empty,
   * because Get clears the file.
   */
  public boolean hasData()
  {
    int row, cnt;
    
    cnt = table.getRowCount();
    
    for(row = 0; row < cnt; row++)
    {
      if(!table.getIDValueAtAbsolute(row, COL_FILE).isEmpty()) return(true);
    }
    return(false);
  }
  
  /**
   * Falls back to the queue's own file when the selected row's file cell is blank, and returns
   * empty when no row is selected.
   */
  public String getSelectedFile()
  {
    int row = table.getSelectedRow();
    
    if(row > -1)
      return(getFileName(row));
    else
      return("");
  }
  
  /**
   * Stores a link ID chosen elsewhere on the selected row; the call does nothing when no row is
   * selected.
   */
  public void setSelectLink(String selLink)
  {
    int row = table.getSelectedRow();
    
    if(row > -1)
      table.setAdditionalData(LINKS, selLink, row);
  }
  
  private String getFileName(int row)
  {
    String fileName = table.getIDValueAtAbsolute(row, COL_FILE).toString(); //if select linked file is empty then use home file
    if(fileName.isEmpty()) fileName = queueBuilder.getFileName();
    return(fileName);
  }
  
  /**
   * Value n of counts is the count for selection n, and the last value is the total. For example,
   * counts 10, 4, 14 put 10 on selection 1 rows, 4 on selection 2 rows, and 14 in the Count field.
   */
  public void setCount(EDynArray counts)
  {
    int row, number, total_counts;
    
    total_counts = counts.dcount(1);
    int cnt = table.getRowCount();
    
    for(row = 0; row < cnt; row++)
    {
      number = Tools.uniInt(table.getIDValueAtAbsolute(row, COL_NUMBER));
      
      if(number > 0)
        table.setValueAtAbsolute(counts.toString(1, number), row, COL_COUNT, false);
    }
    countField.setValue(counts.toString(1, total_counts));
  }
  
  public void setCount(String count)
  {
    countField.setValue(count);
  }
  
  /**
   * Only rows with a dictionary lose their count, so Get rows keep theirs.
   */
  public void clearCounts()
  {
    int row;
    
    int cnt = table.getRowCount();
    
    for(row = 0; row < cnt; row++)
    {
      if(!table.getIDValueAtAbsolute(row, COL_DICT).toString().isEmpty()) table.setValueAtAbsolute("", row, COL_COUNT, false);
    }
    countField.setValue("");
  } 
  
  public void setTime(String time)
  {
    timeField.setValue(time);
  } 
  
  public void setTableFocus()
  {
    table.requestFocus();
  }
  
  /**
   * Lets the builder set colours without a reload; setRowColor reads this field directly.
   */
  public void setColorOptions(EDynArray colorOptions)
  {
    this.colorOptions = colorOptions;
  }
  
  /**
   * Collects prompt keys from rows that have a dictionary, numbered in table order. The builder
   * then merges them with the current dictCommon under the label Select Prompts, and the reset
   * flag is cleared.
   */
  public void updateDictCommon()
  {
    EDynArray prompts = new EDynArray();
    int row, am;
    int row_count = table.getRowCount();
    am = 0;
    
    for(row = 0; row < row_count; row++)
    {
      if(!table.getIDValueAtAbsolute(row, COL_DICT).isEmpty())
      {
        am++;
        EDynArray keys = table.getAdditionalData(DICT_PROMPTS, row);
        if(keys!=null) prompts.set(am, keys);
      }
    }
    dictCommon = new EDynArray(queueBuilder.getDictCommon(prompts, dictCommon, "Select Prompts"));
    resetDictCommon = false;
  }
  
  /**
   * Shared prompt data written to SELECT_DICT_COMMON by getData; loaded by setData and replaced by
   * updateDictCommon.
   */
  public EDynArray dictCommon;
  private QueueBuilder queueBuilder;
  private EclipseTable table;
  protected InputField countField;
  protected InputField timeField;
  /**
   * Set by any edit or row event and cleared on load or clear; getData rebuilds the raw command
   * only while it is true.
   */
  private boolean changed;
  /**
   * Set when a number, file or dictionary edit may change the prompts; getData then calls
   * updateDictCommon before saving.
   */
  private boolean resetDictCommon;
  
  /**
   * Created in field initialisers so that createTable, called from the constructor, can pass them
   * to the columns.
   */
  private Validation conditionValidation = new conditionValidation();
  private Validation dictValidation = new dictValidation();
  private Validation filterValidation = new dictFilterValidation();
  private EDynArray colorOptions;
  private Color backGroundColor;
  
  /**
   * Keys for the per-row extra data that the table keeps beside the visible cells.
   */
  public static final String LINKS = "LINKS";
  public static final String DICT_PROMPTS = "DICT_PROMPTS"; 
  public static final String WARN_PROMPTS = "WARN_PROMPTS";  

  /**
   * Column indices into the table; setData's tableData positions are these values plus one.
   */
  public static final int COL_NUMBER = 0,
                          COL_COUNT = 1,
                          COL_CONDITION = 2,
                          COL_FILE = 3,
                          COL_DICT = 4,
                          COL_OPERATION = 5,
                          COL_FILTER_TYPE = 6,
                          COL_VALUE = 7,
                          COL_FORMULA = 8;
}
