/*
 * Builds the model of a user defined form from a record fetched through the JAVA.UD.GET.DATA
 * subroutine, and turns it into positioned inputs, text areas, labels, tables and hot keys. The
 * constructor loads the record and then calls init, which clears and rebuilds the component list
 * and the hot key table, so loadData must run before init. Tables from VIEW_DATA are added first.
 * Then each screen row gets its inputs, followed by labels cut from the screen text that no
 * component covers. getComponentStructure later turns each stored field, in list order, into a
 * Swing-backed UDComponent and attaches hot keys to the labels they fall within.
 */
package com.obnedor.userdefined;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.files.EDictionary;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Encapsulates logical data need to describe a user defined form
 * Note the logical data comprises of both the screen layout and
 * the definition of the fields
 */
public class UDForm
{
    public static final String SCREEN_TOP_LEFT_CORNER = "\u00ef\u00bf\u00bd";
    public static final String SCREEN_TOP_RIGHT_CORNER = "\u00ef\u00bf\u00bd";
    public static final String SCREEN_BOTTOM_LEFT_CORNER = "\u00ef\u00bf\u00bd";
    public static final String SCREEN_BOTTOM_RIGHT_CORNER = "\u00ef\u00bf\u00bd";
    public static final String SCREEN_VERTICAL_BORDER = "\u00ef\u00bf\u00bd";
    public static final String SCREEN_HORIZONTAL_BORDER = "\u00ef\u00bf\u00bd";


    /**
     * Form record, indexed by the attribute constants below; it is replaced by each loadData call
     * that completes without an exception.
     */
    private EDynArray data;
    private String id;
    private boolean isNew = false;
    /**
     * Fields in creation order: tables, then for each screen row its inputs followed by its
     * labels. Label placement depends on this order, because isWithinFieldBound only sees what has
     * been added so far.
     */
    private Vector<AbstractUDField> components = new Vector<AbstractUDField>();
    private String errorMessage = "";
    /**
     * Hot keys keyed by their "x~y" screen position; a second hot key at the same position
     * replaces the first.
     */
    private Hashtable<String, EDynArray> hotKeyTable = new Hashtable<String, EDynArray>();
    /**
     * When true, inputs and text areas whose dictionary name is KEY are created invisible.
     */
    boolean hide_key = false;
    /**
     * Attribute numbers within data, passed to getField and setField.
     */
    public static final int TITLE = 1, SCREEN_WIDTH = 2, SCREEN_LENGTH = 3, FILE_NAME = 4;

    public static final int VIEW_AUTH_KEY = 5;
    public static final int VIEW_AUTH_LEVEL = 6;
    public static final int EDIT_AUTH_KEY = 7;
    public static final int EDIT_AUTH_LEVEL = 8;
    public static final int VIEW_DATA = 9;

    public static final int XYDATA = 10;
    public static final int INPUT_DATA = 11;
    public static final int X_POSITION = 12, Y_POSITION = 13;
    public static final int XY_HOTKEY = 14;
    public static final int HOTKEY_POSITION = 15;
    public static final int HOT_KEY_CHARACTERS = 16;
    public static final int FORM_TO_RUN_ON_HOTKEY = 17;
    public static final int KEY_FOR_NEXT_FORM = 18;
    public static final int SCREEN_DATA = 19;
    public static final int VERSION = 20;
    public static final int VALIDATION_DATA = 30;
    public static final int DISPLAY_DATA = 31;
    public static final int TABLE_COLUMN_HEADERS = 32;

    /**
     * Input type codes held in subvalue 3 of each INPUT_DATA value; VSCROLL_1 to VSCROLL_5 belong
     * to the five VIEW_DATA table slots in order, so slot 1 is 3 and slot 5 is 7.
     */
    public static final int STANDARD = 1, WORD_WRAP = 2, VSCROLL_1 = 3, VSCROLL_2 = 4, VSCROLL_3 = 5, VSCROLL_4 = 6, VSCROLL_5 = 7;

    public UDForm(String id) {
        this(id, false);
    }

    public UDForm(String id, boolean hide_key) {
        this(id, null, false, hide_key);
    }

    public UDForm(String id, EDynArray initialData, boolean isNew) {
        this(id, initialData, isNew, false);
    }

    /**
     * Loads the record before init, because init reads every layout attribute from data.
     */
    public UDForm(String id, EDynArray initialData, boolean isNew, boolean hide_key) {
        this.id = id;
        this.isNew = isNew;
        this.hide_key = hide_key;
        loadData(initialData);
        init();
    }

    public boolean isNew() { return isNew; }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public EDynArray getData() {
        return data;
    }

    /**
     * Copies attributes 1 to 21 into a new array; attributes past 21, such as VALIDATION_DATA
     * (30), DISPLAY_DATA (31) and TABLE_COLUMN_HEADERS (32), are left out.
     */
    public EDynArray getUpdateData() {
        EDynArray e = new EDynArray();
        for (int i = 1; i <= 21; i++) {
            e.set(i, data.get(i));
        }
        return e;
    }

    public String getID() {
        return id;
    }

    /**
     * Stores charPos, action and key as values 1, 2 and 3 of attribute 1, the order in which
     * createUDComponent reads them back.
     */
    public void addHotKey(int x, int y, int charPos, String action, String key) {
        String keyName = x + "~" + y;
        EDynArray e = new EDynArray(charPos + "\u00fd" + action + "\u00fd" + key);
        hotKeyTable.put(keyName, e);
    }

    /**
     * Clears both collections so a repeated call rebuilds from the current data. initTables runs
     * before initComponents so that table areas are already in components when labels are cut.
     */
    private void init() {
        hotKeyTable.clear();
        components.clear();


        initTables();
        initComponents();

        // The hot key attributes are parallel lists: value i of HOT_KEY_CHARACTERS, XY_HOTKEY,
        // HOTKEY_POSITION, FORM_TO_RUN_ON_HOTKEY and KEY_FOR_NEXT_FORM all describe the same hot
        // key.
        int menuCount = getField(UDForm.HOT_KEY_CHARACTERS).dcount(1);
        for (int i = 0; i < menuCount; i++) {
            int hor = Tools.uniInt(Tools.field(getField(UDForm.XY_HOTKEY).get(1, i + 1), "~", 1)); // horizontal start of hotkey
            int ver = Tools.uniInt(Tools.field(getField(UDForm.XY_HOTKEY).get(1, i + 1), "~", 2)); // vertical position of hotkey
            // Example: hot key text starting at column 5 with a subvalue 2 of 3 gives pos 7, the
            // absolute column; createUDComponent later turns this into an offset within the label.
            int pos = (hor - 1) + (getField(UDForm.HOTKEY_POSITION).get(1, i + 1, 2).toInt()); // position of the character to select which makes the hotkey.
            String formToRun = getField(UDForm.FORM_TO_RUN_ON_HOTKEY).toString(1, i + 1);
            String formKey = getField(UDForm.KEY_FOR_NEXT_FORM).toString(1, i + 1);

            // The action is the form to run, with "~" and the next form's key appended when
            // Tools.uniBoolean accepts that key.
            String action = formToRun;
            if (Tools.uniBoolean(formKey))
                action += "~" + formKey;

            String key = getField(UDForm.HOT_KEY_CHARACTERS).toString(1, i + 1);
            addHotKey(hor, ver, pos, action, key);
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Passes id and the serialised initial data (empty when null) as arguments 0 and 3. After the
     * call, argument 1 holds the form record and argument 2 the error message. An exception is
     * printed and swallowed, leaving data and errorMessage as they were.
     */
    public void loadData(EDynArray initialData) {
        String initData = "";
        if (initialData != null)
            initData = initialData.toString();

        try {
            EclipseSubroutine sub = new EclipseSubroutine("JAVA.UD.GET.DATA", 4);
            sub.setArg(0, id);
            sub.setArg(3, initData);
            sub.call();
            String errMsg = sub.getArg(2);
            errorMessage = errMsg;
            data = new EDynArray(sub.getArg(1));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public EDynArray getField(int field) {
        return data.get(field);
    }

    public void setField(int field, Object value) {
        data.set(field, value);
    }

    /**
     * Each non-blank value among the first five of VIEW_DATA becomes a table, and value n gets
     * input type VSCROLL_1 + n - 1.
     */
    protected void initTables() {
        EDynArray tableData = getField(VIEW_DATA);
        for (int i = 0; i < 5; i++) {
            EDynArray td = tableData.get(1, i + 1);
            if (!td.toString().trim().equals("")) {
                UDTable t = new UDTable(td);
                t.setInputType(VSCROLL_1 + i);
                findAndSetTableProperties(t);
                addComponent(t); 
            }
        }
    }

    /**
     * Gathers every input whose type matches the table's. Each one is stored as a column of
     * columnData with values 1 to 10: dictionary name, file name, editable flag, length, width,
     * max lines, value mark, subvalue mark, validation data and XY data. createUDComponent later
     * reads value 5 as the width and value 9 for the dictionary.
     */
    private void findAndSetTableProperties(UDTable t) {
        EDynArray xData = new EDynArray();
        int inpC = this.getField(INPUT_DATA).dcount(1);
        EDynArray columnData = new EDynArray();
        for (int i = 1; i <= inpC; i++) {
            if (t.getInputType() == getInputType(i)) {
                // The column slot is chosen from the input's x column, found with Tools.locate
                // against the x columns collected in xData.
                String x = Tools.field(this.getField(XYDATA).toString(1, i), "~", 1);
                int pos = Tools.locate(x, xData, 1, "AR");
                xData.set(pos, x);
                if (pos < 1) pos = columnData.dcount() + 1;

                columnData.set(pos, 1, getDictionaryName(i));
                columnData.set(pos, 2, getFileName(i));
                columnData.set(pos, 3, this.isInputEditable(i));
                columnData.set(pos, 4, this.getInputLength(i));
                columnData.set(pos, 5, this.getInputWidth(i));
                columnData.set(pos, 6, this.getInputMaxLine(i));
                columnData.set(pos, 7, this.getInputValueMark(i));
                columnData.set(pos, 8, this.getInputSubValueMark(i));
                columnData.set(pos, 9, this.getField(VALIDATION_DATA).get(1, i));
                columnData.set(pos, 10, this.getField(XYDATA).get(1, i));
            }
        }

        t.setColumnData(columnData);

    }

    private void addComponent(AbstractUDField field) {
        components.add(field);
    }

    protected void initComponents() {
        int length = getField(SCREEN_LENGTH).toInt();
        int width = getField(SCREEN_WIDTH).toInt();
        EDynArray screenData = getField(SCREEN_DATA);
        int ct = screenData.dcount(1);

        char[][] matrix = new char[length][width];
        int x = 0;
        int y = 0;

        // Exactly length screen lines are read, however many SCREEN_DATA holds: screen row r is
        // value r + 2, so with length 20 values 3 to 22 are copied.
        if (ct != length + 3) {
            ct = length + 3;
        }

        for (int i = 3; i < ct; i++) {
            String s = screenData.toString(1, i);
            // Short lines are padded with spaces towards width so that every row has characters to
            // copy.
            if (s.length() < width)
                s = s + Tools.padLeft("", ' ', width - s.length());

            char[] chars = s.toCharArray();
            x = 0;

            // skip the border characters at both ends of the line
            for (int k = 1; k < chars.length - 1; k++) {
                // A line of width + 2 characters fills matrix row y exactly, once the first and
                // last characters are dropped.
                matrix[y][x] = chars[k];
                x++;
            }

            y++;
        }

        // Rows are handled one at a time so that a row's inputs are already in components before
        // its labels are cut.
        for (int i = 1; i <= length; i++) {
            EDynArray xyData = getField(XYDATA);
            int inpCt = xyData.dcount(1);

            for (int k = 1; k <= inpCt; k++) {
                // XYDATA value k is "x~y" for input k, parallel to INPUT_DATA value k.
                int yy = Tools.uniInt(Tools.field(xyData.get(1, k), "~", 2));
                int xx = Tools.uniInt(Tools.field(xyData.get(1, k), "~", 1));

                if (yy == i) {
                    String dictionary_name = getDictionaryName(k);
                    // Only STANDARD and WORD_WRAP inputs are built here; VSCROLL inputs become
                    // columns of the tables from initTables.
                    if (getInputType(k) == STANDARD) {
                        int wid = getInputWidth(k);
                        UDInput input = new UDInput(xx, yy, wid);
                        input.setDictData(new EDictionary(dictionary_name, getField(VALIDATION_DATA).get(1, k).raise(2)));
                        input.setFileName(getFileName(k));
                        input.setDictionaryName(dictionary_name);
                        input.setFieldEditable(isInputEditable(k));
                        input.setVMark(this.getInputValueMark(k));
                        input.setSMark(this.getInputSubValueMark(k));
                        
                        if (dictionary_name.equals("KEY") && hide_key) {
                            input.setVisible(false); 
                        }
                        
                        addComponent(input);
                    } else if (getInputType(k) == WORD_WRAP) {
                        int len = getInputLength(k);
                        int wid = getInputWidth(k);
                        UDTextArea area = new UDTextArea(xx, yy, wid, len);
                        area.setDictData(new EDictionary(dictionary_name, getField(VALIDATION_DATA).get(1, k).raise(2)));
                        area.setVMark(this.getInputValueMark(k));
                        area.setFieldEditable(isInputEditable(k));
                        area.setDictionaryName(dictionary_name);
                        area.setFileName(getFileName(k));
                        area.setSMark(this.getInputSubValueMark(k));
                        area.setMaxLine(getInputMaxLine(k));
                               
                        if (dictionary_name.equals("KEY") && hide_key) {
                            area.setVisible(false); 
                        }
                                                
                        addComponent(area);                       
                    }
                }
            }

            // Collects runs of screen characters that lie outside every component. A run is
            // emitted as a label when a covered cell is reached, starting at j - text.length();
            // for example, "Name: " gathered over columns 1 to 6 with an input at column 7 gives a
            // label at x 1.
            String text = "";
            for (int j = 1; j <= width; j++) {
                if (isWithinFieldBound(j, i)) {
                    if (!text.trim().equals("")) {
                        addComponent(new UDLabel(text, j - text.length(), i));
                        text = "";
                    }
                } else {
                    text = text + matrix[i - 1][j - 1];
                }
            }


            // Text that runs to the end of the row is placed so that it ends at width: with width
            // 80, "Total" starts at column 76.
            if (!text.trim().equals("")) {
                UDLabel t = new UDLabel(text, width - text.length() + 1, i);
                addComponent(t);
                text = "";
            }
        }
    }

    /**
     * Returns true as soon as any component, including labels already added, claims the cell; an
     * empty list gives false.
     */
    public boolean isWithinFieldBound(int x, int y) {
        for (int i = 0; i < components.size(); i++) {
            AbstractUDField f = components.get(i);
            if (f.isWithinBound(x, y))
                return true;
        }

        return false;
    }

    /**
     * The structure is named after FILE_NAME and holds one UDComponent per field, in components
     * order.
     */
    public UDComponentStructure getComponentStructure() {
        UDComponentStructure struct = new UDComponentStructure(getField(FILE_NAME).toString());

        for (int i = 0; i < components.size(); i++) {
            struct.addUDComponent(createUDComponent(components.get(i)));
        }

        return struct;
    }

    /**
     * Builds the Swing widget for one field. Dictionary attribute 21 is read as oconv, 14 as the
     * editable flag, 6 as eConv, 7 as conv and 13 as the validation name.
     */
    private UDComponent createUDComponent(AbstractUDField o) {
        UDComponent comp = null;

        if (o instanceof UDInput) {
            UDInput inp = (UDInput) o;
            inp.setHeight(1);

            EDictionary dict = inp.getDictData();
            String oconv = dict.getField(21).toString();
            boolean editable = dict.getField(14).toBoolean();
            UDFieldType.FieldType fType = UDFieldType.getFieldType(dict);
            String eConv = dict.getField(6).toString();
            String conv = dict.getField(7).toString();
            // Each widget is made read-only or disabled when either the dictionary or the input
            // says it is not editable.
            if (fType.equals(UDFieldType.FieldType.CHECK_BOX)) {
                EclipseCheckBox box = new EclipseCheckBox("e1");
                if (!editable || !inp.isFieldEditable()) 
                    box.setEnabled(false);
                
                box.setBorder(null);
                box.setMargin(new Insets(1, 1, 1, 1));
                FontMetrics fm = box.getFontMetrics(UDFont.LABEL_FONT);
                box.setFont(UDFont.FIELD_FONT);
                // The check box is sized to a square as wide as one label-font "A".
                int bw = fm.stringWidth("A");
                box.setPreferredSize(new Dimension(bw, bw));
                comp = new UDComponent(box, inp);
            } else if (fType.equals(UDFieldType.FieldType.DATE)) {
                DateInput dateInput = new DateInput("f1");
                if (!editable || !inp.isFieldEditable()) 
                    dateInput.setEditable(false);
                dateInput.setFont(UDFont.FIELD_FONT);
                dateInput.getEditor().setFont(UDFont.FIELD_FONT);
                // A two-digit year is shown when eConv or conv is exactly "D2/".
                dateInput.setDisplay2DigitYear(eConv.equals("D2/") || conv.equals("D2/"));
                comp = new UDComponent(dateInput, inp);
                ((DefaultInputEditor) dateInput.getEditor()).setMargin(new Insets(2, 0, 2, 0));
            } else if (fType.equals(UDFieldType.FieldType.NUMERIC) && (oconv.equals("") || editable)) {
                // A numeric widget is used only when oconv is empty or the field is editable;
                // otherwise the field falls through to a text input.
                NumberInput num = new NumberInput("n1");
                if (!editable || !inp.isFieldEditable()) 
                    num.setEditable(false);
                
                // The MR conversion is read from conv's third character on, so "MR2" gives 2; the
                // decimal places are read from eConv's second character on.
                num.setMRConversion(Tools.uniInt(Tools.subString(3, 99, conv)));
                num.setDecimalPlaces(Tools.uniInt(Tools.subString(2, 99, eConv)));
                num.setFont(UDFont.FIELD_FONT);
                num.getEditor().setFont(UDFont.FIELD_FONT);
                num.setNegativesAllowed(true);
                comp = new UDComponent(num, inp);
                ((DefaultInputEditor) num.getEditor()).setMargin(new Insets(2, 0, 2, 0));
            } else {
                String validation = dict.getField(13).toString();

                int fieldWidth = inp.getWidth();
                // A width of zero or less is passed on as -1.
                if (fieldWidth <= 0) fieldWidth = -1;
                InputField field = new InputField("What ever", null, fieldWidth, true);
                if (!editable || !inp.isFieldEditable()) 
                    field.setEditable(false);
                
                ((DefaultInputEditor) field.getEditor()).setMargin(new Insets(2, 0, 2, 0));
                if (validation != null && !validation.trim().equals("")) {
                    int inpWidth = inp.getWidth();
                    // The validation indicator is shown only for editable fields that are at least
                    // three characters wide.
                    boolean showValidation = field.isEditable() && inpWidth >= 3;
                    Validation val = UDValidationMap.getValidation(validation, oconv, field.getContentPane(), showValidation);

                    // A TIME field falls back to TimeValidation only when the map returns nothing.
                    if (val == null && fType.equals(UDFieldType.FieldType.TIME))
                        val = new TimeValidation();

                    field.setValidation(val);
                }

                field.setFont(UDFont.FIELD_FONT);
                field.getEditor().setFont(UDFont.FIELD_FONT);

                comp = new UDComponent(field, inp);
            }
        } else if (o instanceof UDLabel) {
            UDLabel t = (UDLabel) o;
            t.setHeight(1);
            UDLabelComponent label = new UDLabelComponent(t.getText());

            // Each hot key on the label's row whose x lies from xPos to xPos + width, inclusive,
            // is attached. The offset is charPos - xPos + 1, so charPos 7 on a label at x 5 gives
            // 3.
            Enumeration knum = hotKeyTable.keys();
            while (knum.hasMoreElements()) {
                String key = knum.nextElement().toString();
                int kx = Tools.uniInt(Tools.field(key, "~", 1));
                int ky = Tools.uniInt(Tools.field(key, "~", 2));

                if (ky == t.getYPos() && (kx >= t.getXPos() && kx <= t.getXPos() + t.getWidth())) {
                    Object hot = hotKeyTable.get(key);
                    if (hot != null) {
                        EDynArray e = (EDynArray) hot;
                        label.setHotKeyData(e.toString(1, 2), e.toString(1, 3), e.toInt(1, 1) - t.getXPos() + 1);
                    }
                }
            }
            label.setFont(UDFont.LABEL_FONT);
            Dimension d = label.getPreferredSize();
            // Height is fixed to one character row, whatever the preferred size reports.
            d.height = UDFont.CHAR_HEIGHT;
            label.setPreferredSize(d);
            comp = new UDComponent(label, t);
        } else if (o instanceof UDTable) {

            // Header renderer that draws an empty label; it is used when the table shows no
            // headers.
            DefaultTableCellRenderer renderer =
                new DefaultTableCellRenderer() {
                    public Component getTableCellRendererComponent(
                    JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                        return new JLabel("");
                    }
                };

            UDTable t = (UDTable) o;
            t.setHeight(t.getVisibleRowCount());
            EclipseTableColumn[] cols = new EclipseTableColumn[t.getColumnCount()];
            FontMetrics fm = (new JLabel()).getFontMetrics(UDFont.LABEL_FONT);
            int charSize = fm.stringWidth("A");
            int colW = 0;
            boolean tableEditable = false;
            for (int i = 0; i < cols.length; i++) {
                // Column i + 1 takes its dictionary from value 9 and its width from value 5 of the
                // column data built in findAndSetTableProperties.
                EDictionary dict = new EDictionary(t.getDictionaryName(i + 1), t.getColumnData(i + 1, 9).raise(2));
                String eConv = dict.getField(6).toString();
                String oconv = dict.getField(21).toString();

                // Plain "D/" is treated as "D2/", so a date column shows four-digit years only
                // when conv or eConv is "D4/".
                if (eConv.equals("D/"))
                    eConv = "D2/";

                String conv = dict.getField(7).toString();
                if (conv.equals("D/"))
                    conv = "D2/";

                boolean editable = dict.getField(14).toBoolean();
                // The table is editable if any column's dictionary is editable.
                if (editable) {
                    tableEditable = true;
                }

                UDFieldType.FieldType fType = UDFieldType.getFieldType(dict);
                if (fType.equals(UDFieldType.FieldType.DATE)) {
                    cols[i] = TableColumnFactory.createDateColumn("", editable, t.getColumnData(i + 1, 5).toInt(), conv.equals("D4/") || eConv.equals("D4/"));
                } else if (fType.equals(UDFieldType.FieldType.CHECK_BOX)) {
                    cols[i] = TableColumnFactory.createCheckBoxColumn("", editable, t.getColumnData(i + 1, 5).toInt());
                } else if (fType.equals(UDFieldType.FieldType.NUMERIC) && (oconv.equals("") || editable)) {
                    int mrConv = Tools.uniInt(Tools.subString(3, 99, conv));
                    int dec = Tools.uniInt(Tools.subString(2, 99, eConv));
                    cols[i] = TableColumnFactory.createNumberColumn("", dec, mrConv, editable, t.getColumnData(i + 1, 5).toInt());
                } else {
                    String validation = dict.getField(13).toString();

                    int w = t.getColumnData(i + 1, 5).toInt();
                    Validation val = null;
                    if (validation != null && !validation.trim().equals("")) {
                        val = UDValidationMap.getValidation(validation, oconv, null, w > 3);
                        // Unlike single inputs, a TIME column always uses TimeValidation when a
                        // validation name is set, replacing whatever the map returned.
                        if (fType.equals(UDFieldType.FieldType.TIME))
                            val = new TimeValidation();
                    }

                    cols[i] = TableColumnFactory.createInputTableColumn("", val, w, true, false);
                }

                if (!t.useHeaders()) {
                    cols[i].setHeaderRenderer(renderer);
                } else {
                    cols[i].setHeaderValue(t.getColumnHeaderName(i + 1));
                }

                // Preferred width is the character count times the width of "A", plus 4: 10
                // characters at 7 pixels gives 74.
                int w = (t.getColumnData(i + 1, 5).toInt() * charSize) + 4;
                colW += w;
                cols[i].setPreferredWidth(w);
            }

            EclipseTable table = new EclipseTable(cols, tableEditable);
            
            table.setVisibleRowCount(t.getVisibleRowCount());
            table.setFont(UDFont.FIELD_FONT);

            comp = new UDComponent(table, t);

        } else if (o instanceof UDTextArea) {
            UDTextArea area = (UDTextArea) o;

            TextAreaInput inp = new TextAreaInput("ff", area.getHeight(), area.getWidth());
            if (!area.getDictData().getField(14).toBoolean() || !area.isFieldEditable())
                inp.setEditable(false);

            inp.getEditor().setFont(UDFont.FIELD_FONT);
            comp = new UDComponent(inp, area);
        }

        // A field marked invisible, such as a hidden KEY input, hides its widget.
        if (!o.isVisible())
            comp.getComp().setVisible(false);
        
        return comp;
    }

    /**
     * Input n is value n of INPUT_DATA; its subvalues 1 to 9 are file name, dictionary name, input
     * type, width, length, max lines, editable flag, value mark and subvalue mark.
     */
    public String getFileName(int inpPos) {
        return getField(INPUT_DATA).toString(1, inpPos, 1);
    }

    public String getDictionaryName(int inpPos) {
        return getField(INPUT_DATA).toString(1, inpPos, 2);
    }

    public int getInputType(int inpPos) {
        return getField(INPUT_DATA).toInt(1, inpPos, 3);
    }

    public int getInputWidth(int inpPos) {
        return getField(INPUT_DATA).toInt(1, inpPos, 4);
    }

    public int getInputLength(int inpPos) {
        return getField(INPUT_DATA).toInt(1, inpPos, 5);
    }

    public int getInputMaxLine(int inpPos) {
        return getField(INPUT_DATA).toInt(1, inpPos, 6);
    }

    public boolean isInputEditable(int inpPos) {
        return getField(INPUT_DATA).toBoolean(1, inpPos, 7);
    }

    public int getInputValueMark(int inpPos) {
        return getField(INPUT_DATA).toInt(1, inpPos, 8);
    }

    public int getInputSubValueMark(int inpPos) {
        return getField(INPUT_DATA).toInt(1, inpPos, 9);
    }

    /**
     * Screen row verPos is value verPos + 2 of SCREEN_DATA, and the border character at each end
     * is cut off before length characters are taken from horPos. The result then grows one
     * character at a time until the next character is blank after UDLabel.cleanString, so length 3
     * at the start of "Customer list" returns "Customer".
     */
    public String getHotKeyText(int length, int horPos, int verPos) {
        EDynArray data = getField(SCREEN_DATA);
        String text = data.toString(1, verPos + 2);
        text = Tools.subString(2, text.length() - 2, text);
        String ret = Tools.subString(horPos, length, text);

        String next = Tools.subString(horPos + ret.length(), 1, text);
        while (!UDLabel.cleanString(next).trim().equals("")) {
            ret += next;
            next = Tools.subString(horPos + ret.length(), 1, text);
        }

        return ret;
    }
}
