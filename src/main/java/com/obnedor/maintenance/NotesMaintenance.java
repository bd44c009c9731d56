/*
 * Edits the notes record of one customer, vendor or product: a list of note titles chooses which
 * attribute of the record appears in a text area. frameOpened calls init, which resolves the
 * display name, picks the notes file from the note type, loads and trims the title control record
 * and reads the whole notes record into all_data. Selecting a title finds its position among
 * titles and shows that attribute, and each edit is written straight back into all_data at that
 * position and sets changed. Save writes the whole record back, and closing with unsaved edits
 * asks whether to save first.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EList;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.TextAreaInput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class NotesMaintenance extends ContentPane implements InputChangeListener, ActionListener, ListSelectionListener
{
   //class attributes
   private String   type;
   private String   id;
   private boolean  view_only;
   /**
    * Attribute to open on; a value below 1 means the title list is filled and used instead.
    */
   private int      note_number;
   private String   file_name="";

   private EDynArray titles;
   private TextAreaInput text;
   private String heading;
   private TitledBorder border;

   /**
    * 1-based attribute of all_data that the text area currently shows and that inputValueChanged
    * writes into.
    */
   private int position=0;
   private boolean changed = false;

   private String name;
   private EList title_list;

   /**
    * Whole notes record for id, one attribute per title, held in memory until save.
    */
   private EDynArray all_data;

   private static final long serialVersionUID=1L;

   //
   //statics
   //
   public static final String  CUS_NOTE="C";
   public static final String VENDOR_NOTE="V";
   public static final String PROD_NOTE="P";

   //
   //constructors
   //
   /**
    * Creates a new instance of <code>NotesMaintenance</code> without the note number
    */
   public NotesMaintenance()
   {
      this("","","",0,false);
   }

   /**
    * Creates a new instance of <code>NotesMaintenance</code> without the note number
    * @param note_type  Customer or Vendor Notes
    * @param id  Entity ID
    */
   public NotesMaintenance(String note_type,String id,boolean view_only)
   {
      this(note_type,id,"",0,view_only);
   }

   /**
    * Creates a new instance of <code>NotesMaintenance</code> with the note number
    * @param note_type  Customer or Vendor Notes
    * @param id  Entity ID
    * @param note_number  Position of note to start on
    */
   public NotesMaintenance(String note_type,String id, String name, int note_number,boolean view_only)
   {
      type          = note_type;
      this.id       = id;
      this.name     = name;
      this.note_number=note_number;
      this.view_only=view_only;
      if(view_only) setViewOnly(true);
   }

   /**
    * Loads the name, the note titles and the notes record
    */
   protected void init()
   {
      // read in or build name argument
      if((name==null || name.trim().equals("")) && id!=null && !id.trim().equals(""))
      {
         // The display name is attribute 1 of the ENTITY or PRODUCT record; a missing record gives
         // an empty name.
         String f = "ENTITY";
         if(type.equals(PROD_NOTE)) f = "PRODUCT";
         EDynArray name_u = Tools.readRecord(f,id,1);
         if(name_u==null) name_u=new EDynArray("");
         name = name_u.get(1,1,1).toString();
      }

      //load variables into screen
      // setup titles etc
      if (type.equals(CUS_NOTE) || type.equals(VENDOR_NOTE)) {
         EDynArray test = Tools.readRecord("ENTITY",id,35);
         if(test==null) test = new EDynArray("");
         // A customer whose ENTITY attribute 35 reads CLIENT, in any case, uses XENTITY.NOTES;
         // every other customer or vendor uses ENTITY.NOTES.
         if (type.equals(CUS_NOTE) && test.toString().toUpperCase().equals("CLIENT")) {
            file_name = "XENTITY.NOTES";
            titles = Tools.readRecord("ADMIN.CTRL",type+".NOTES");
            titles = new EDynArray("");
            cleanTitles();
         }
         else {
            titles = Tools.readControlRecord(type+".NOTES");
            if (titles == null) titles = new EDynArray(" ");
            cleanTitles();
            file_name = "ENTITY.NOTES";
         }

      }
      else if(type.equals(PROD_NOTE))
      {
         file_name = "PRODUCT.NOTES";
         titles = Tools.readControlRecord(type + ".NOTES");
         if (titles == null) titles = new EDynArray(" ");
         cleanTitles();
      }

      all_data = Tools.readRecord(file_name,id);
      if(all_data==null) all_data = new EDynArray();
   }

   public String getTitle()
   {
      String title = "";
      if (type.equals(VENDOR_NOTE)) title = "Vendor Notes - " + name;
      else if (type.equals(CUS_NOTE)) title = "Customer Notes - "+name;
      else if (type.equals(PROD_NOTE)) title = "Product Notes - "+name;
      else title = "Notes";

      return title;
   }

   public void valueChanged(ListSelectionEvent e) {
      // Each selection event starts its own one-shot 200 ms timer, whose action runs on the event
      // dispatch thread and updates the text, the border heading and the repaint together.
      Timer timer = new Timer(200, new ActionListener(){

         public void actionPerformed(ActionEvent e) {

            displayNotes();
            border.setTitle(heading);
            repaint();

         }

      });
      timer.setRepeats(false);
      timer.start();
   }

   public void initContent() {
      setLayout(new BorderLayout());

      text = new TextAreaInput("NotesDesc", 10, 38);
      text.addInputChangeListener(this);
      this.addViewOnlyComponent(text);

      title_list = new EList();
      title_list.addActionListener(this);
      title_list.addListSelectionListener(this);
      FontMetrics fm = title_list.getFontMetrics(title_list.getFont());
      // The fixed cell width is 25 times the width of an 'A' in the list's font, so titles are
      // sized by character count.
      int cols = 25 * fm.stringWidth("A");
      title_list.setFixedCellWidth(cols);

      JPanel comment_panel = new JPanel(new BorderLayout());
      JPanel list_panel = new JPanel(new BorderLayout());
      JPanel center_panel = new JPanel(new BorderLayout(3,3));

      JScrollPane list_pane = new JScrollPane(title_list, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

      list_panel.add(list_pane, BorderLayout.CENTER);

      comment_panel.add(new JScrollPane(text), BorderLayout.CENTER);

      list_panel.setBorder(BorderFactory.createTitledBorder("Available Titles"));
      border = BorderFactory.createTitledBorder(null, "Notes", TitledBorder.CENTER, TitledBorder.TOP);
      comment_panel.setBorder(border);

      center_panel.add(list_panel, BorderLayout.WEST);
      center_panel.add(comment_panel, BorderLayout.CENTER);
      add(center_panel, BorderLayout.CENTER);

      add(createStatusBar(), BorderLayout.SOUTH);
   }

   /**
    * actionPerformed
    * @param e ActionEvent
    */
   public void actionPerformed(ActionEvent e)
   {
      String cmd=e.getActionCommand();

      if (cmd.equals("Save")) {
         save();
         // save already clears changed, but it also returns early without clearing when nothing
         // changed, so this keeps the flag false either way.
         changed = false;
      }
      else if (cmd.equals("Exit")) closeWindow();
   }

   public boolean windowCloseAllowed()
   {
      // YES saves and then closes, CANCEL keeps the window open, and any other answer closes and
      // discards the in-memory edits.
      if (changed) {
         int op = EclipseOptionPane.showSaveDialog("save", this);
         if (op == EclipseOptionPane.YES_OPTION) save();
         else if (op == EclipseOptionPane.CANCEL_OPTION) return false;
      }
      return true;
   }

   public void inputValueChanged(InputChangeEvent e)
   {
      changed = true;
      // Replacing the attribute at position keeps an edit in memory when the user switches to
      // another title, so one save writes all edited notes.
      all_data.set(position,e.getNewID());
   }

   public String getReturnValue()
   {
    return "";
   }

  public boolean hasExternalMenus(){
      return true;
  }

   public Component[] getExternalMenus() {
      EMenu[] menus = new EMenu[1];
      menus[0] = new EMenu("File",'F');
      menus[0].setParentPane(this);
      menus[0].addItem("Save", KeyEvent.VK_S, 0, this, true, false);
      menus[0].addExitItem(this);
      return menus;
   }

   public EclipseStatusBar createStatusBar()
   {
      EclipseStatusBar bar=new EclipseStatusBar();
      JLabel view_label=new JLabel();
      view_label.setName("viewOnlyLbl");
      String entity = "";
      if (type.equals(CUS_NOTE)) entity = "Customer : "+id;
      else if (type.equals(VENDOR_NOTE)) entity = "Vendor : "+id;
      else if (type.equals(PROD_NOTE)) entity = "Product : "+id;

      if(view_only)
      {
         view_label.setForeground(Color.red);
         view_label.setText("View Only");
      }

      // The status bar is split 60/40 between the entity label and the view-only marker, which
      // stays empty unless view_only is set.
      bar.add(entity,new JLabel(),.60);
      bar.add("",view_label,.40);

      return bar;
   }

   /**
    * Keeps the first attribute, drops trailing empty titles and turns the
    * '\u00fc' delimiters into '\u00fd'
    */
   private void cleanTitles()
   {
      // Walks from the last value backwards and stops at the first non-empty one; with values
      // Phone, Terms, empty, empty it removes the last two and stops at Terms, while empty titles
      // in the middle are kept.
      titles = titles.get(1);
      int count = Tools.dcount(titles,'\u00fc');
      for (int i = count-1; i >= 0; --i) {
         if (titles.get(1,1,i+1).toString().equals("")) titles.remove(1,1,i+1);
         else break;
      }

      titles = new EDynArray(titles.toString().replace('\u00fc', '\u00fd'));
   }

   /**
    * Save notes information
    */
   public void save()
   {
      if(!changed) return;
      Tools.writeRecord(file_name, id, all_data);
      changed = false;
   }

   protected void displayNotes()
   {
      if (title_list.getSelectedIndex() >= 0) {
         heading = title_list.getSelectedValue().toString();
         // The title's position in titles doubles as the attribute index into all_data, so titles
         // and notes must stay in the same order.
         position = Tools.locate(heading,titles,1,0);
      }

      // No selection or an unmatched heading falls back to attribute 1.
      if(position<1) position=1;
      text.setID(all_data.toString(position));
      text.setCaretPosition(0);
      // A missing or blank heading shows a blank, non-editable text area even when the pane is not
      // view-only.
      if (heading == null || heading.trim().equals("")) {
         text.setEditable(false);
         text.setID(" ");
      }
      else text.setEditable(!view_only);
   }

   public void frameOpened(EclipseFrameEvent e) {
      init();
      // A positive note_number opens directly on that attribute without filling the title list,
      // and edits then go to that attribute.
      position=note_number;

      if(position<1) {
         Vector<String> v = new Vector<>();
         int ct = Tools.dcount(titles,'\u00fd');
         for (int i=1; i<=ct; ++i) {
            // Empty titles become a single space so the list still shows a row for them;
            // displayNotes then treats that blank heading as read-only.
            if (titles.get(1,i).toString().equals("")) titles.set(1,i, " ");
            v.addElement(titles.get(1,i).toString());
         }
         title_list.setListData(v);
         title_list.requestFocus();
         // Selecting the first row also fires valueChanged, while the direct displayNotes call
         // fills the text at once instead of waiting for the timer.
         if (!v.isEmpty()) title_list.setSelectionInterval(0,0);

         displayNotes();
      }
      else {
         // A missing attribute is shown as an empty note.
         EDynArray data = all_data.get(note_number);
         if(data==null) data = new EDynArray("");
         text.setID(data.toString());
      }

   }
}
