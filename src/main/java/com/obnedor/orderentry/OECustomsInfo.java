/*
 * Edits the customs details of one order line, named by the order ledger and a line id, by trading
 * a single positional array with the subroutines OE.CUSTOMS.INFO.INIT and OE.CUSTOMS.INFO.UPD
 * through OESubroutine. Opening the frame loads the array in getData, and display copies its
 * positions into labels and inputs. Before every update call, updateVars copies the inputs back
 * into it. Edits to the harmonizing code, country or ship date each send an update at once, keyed
 * by what changed. Save sends the UPDATE key, may copy the change to other lines, and clears the
 * shared changed flag that decides whether closing asks to save.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

//====================================================================
//       Class OECustomsInfo
//====================================================================
// A content pane for editing customs information for a line item
//--------------------------------------------------------------------
public class OECustomsInfo extends ContentPane
  implements ActionListener, InputChangeListener
{
  /**
   * Fully qualified class name
   */
  private static final String CLASS_NAME = OECustomsInfo.class.getName();

  /**
   * Class-level Logger
   */
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

   /**
    * Read-only labels that display fills from vars; the cost labels show "***" when the user lacks
    * cost authority.
    */
   protected JLabel order_label, item_label, 
                 oqty_label, rqty_label, rate_label, cogs_label, curr_label,
                 ccogs_label, famt_label, duty_label, oamt_label, cost_label;
   /**
    * Editable fields; each reports edits through inputValueChanged, and updateVars copies their
    * IDs into vars positions 8 to 17 in this order.
    */
   protected InputField harmonizing_input, entry_input, tariff_input, port_input, 
                        lot_input, country_input, vname_input, vnumber_input;
   protected DateInput paid_dt_input, ship_dt_input;
   protected JCheckBox certificate_cb;
   protected Ledger order;
   protected String ldid;
   protected JLabel view_only_label;
   /**
    * Positional array shared by getData, display, updateVars and update: 2 to 7 hold header
    * values, 8 to 18 the editable fields, and 19 to 24 the cost amounts. It is replaced whole by
    * each subroutine result.
    */
   protected EDynArray vars;
   /**
    * Set by any field or checkbox edit and by the INIT result, and cleared only by an update sent
    * with the UPDATE key that succeeds.
    */
   protected boolean changed;

   /**
    * Keys sent as argument 4 of OE.CUSTOMS.INFO.UPD; only UPDATE triggers the copy-to-lines prompt
    * and clears changed.
    */
   public static final String HARMONIZING_CODE = "DCODE",
                              SHIP_DATE = "SDT",
                              COUNTRY = "COUNTRY",
                              UPDATE = "UPD" ;

//-------------------------------------------------------------------
   public OECustomsInfo(Ledger order, String ldid)
//-------------------------------------------------------------------
   {
      setNoWindowCloseIfUnvalidated(true);
      this.order = order;
      this.ldid = ldid;
   }

//-------------------------------------------------------------------
   public void actionPerformed(ActionEvent ev)
//-------------------------------------------------------------------
   {
      String cmd = ev.getActionCommand();
      Object src = ev.getSource();
      // The checkbox reports through this listener rather than inputValueChanged, so its edits are
      // flagged here. Its default action command is its text, which matches neither command below.
      if (src.equals(certificate_cb))
         changed = true;
      if (cmd.equals("Save"))
         update(UPDATE);
      else if (cmd.equals("Exit"))
         closeWindow();
   }

//-------------------------------------------------------------------
   public boolean windowCloseAllowed()
//-------------------------------------------------------------------
   {
      int ret_val;
      // A harmonizing code with no manufacture country blocks closing before the save prompt is
      // shown, so even discarding needs a country; with no code, the country may stay empty.
      if( !"".equals(harmonizing_input.getID()) )
      {
         if( "".equals(country_input.getID()) )
         {
            EclipseOptionPane.showErrorMessage("OECustomsInfo",this,
               "Please Enter a Manufacture Country");
            country_input.requestFocus();
            return false;
         }
      }
      if (changed)
      {
         ret_val = EclipseOptionPane.showSaveDialog("saveDialog",this);
         // Yes saves, No closes and discards the edits, and any other answer, such as cancel,
         // keeps the window open.
         if (ret_val == EclipseOptionPane.YES_OPTION)
         {
            // Saving sends key UPDATE, so update() clears the changed flag when the call succeeds
            // and only then may the window close.
            update(UPDATE);
            return !changed;
         }
         else if (ret_val == JOptionPane.NO_OPTION)
            return true;
         else return false;
      }
      return true;
   }

//-------------------------------------------------------------------
   public void inputValueChanged(InputChangeEvent ev)
//-------------------------------------------------------------------
   {
      Object src = ev.getSource();
      changed = true;
      // Only these three inputs send an update right away, and the country reuses the
      // HARMONIZING_CODE key of the code itself; other inputs just mark the pane changed and wait
      // for Save.
      if (src.equals(harmonizing_input)) 
          update(HARMONIZING_CODE);
      else if (src.equals(ship_dt_input)) 
          update(SHIP_DATE);
      else if (src.equals(country_input)) 
          update(HARMONIZING_CODE);
   }

//-------------------------------------------------------------------
   protected void updateVars()
//-------------------------------------------------------------------
   {
      // Positions 8 to 18 must match the positions display reads back, or a round trip through the
      // subroutine would move values between fields.
      vars.set( 8,harmonizing_input.getID()) ;
      vars.set( 9,entry_input.getID()      );
      vars.set(10,tariff_input.getID()     );
      vars.set(11,port_input.getID()       );
      vars.set(12,lot_input.getID()        );
      vars.set(13,paid_dt_input.getID()    );
      vars.set(14,ship_dt_input.getID()    );
      vars.set(15,country_input.getID()    );
      vars.set(16,vname_input.getID()      );
      vars.set(17,vnumber_input.getID()    );
      // The certificate is stored as "1" or empty, and display turns it back into a tick with
      // Tools.uniBoolean.
      vars.set(18,(certificate_cb.isSelected() ? "1" : ""));
   }

//-------------------------------------------------------------------
   protected void update(String key)
//-------------------------------------------------------------------
   {
      // Copying the inputs first makes the subroutine see what is on screen, including edits not
      // yet saved.
      updateVars();
      try{
         // Arguments: 0 order id, 1 line id, 2 the vars array (sent and returned), 3 the order's
         // QSign as text, 4 the key, 5 the generation, 6 the line ids to copy to.
         OESubroutine sbr = new OESubroutine(order,"OE.CUSTOMS.INFO.UPD",7);
         sbr.setArg(0,order.getID());
         sbr.setArg(1,ldid);
         sbr.setArg(2,vars);
         sbr.setArg(3,order.getQSign()+"");
         sbr.setArg(4,key);
         sbr.setArg(5,order.getGen()+"");
         // This may show a dialog, but only for the UPDATE key; every other key sends an empty
         // array.
         sbr.setArg(6,getCopyLdids(key));
         sbr.call();
         // The returned array replaces vars and display redraws from it, so any values the
         // subroutine fills in appear at once.
         vars.setValue(sbr.getArg(2));
         display();
         // The changed flag is cleared only after a successful save, so a failed Save keeps the
         // unsaved change in the close check.
         if (key.equals(UPDATE))
            changed = false;
      } catch (Exception e) {
          // On failure the error dialog's extra text goes into the log, vars keeps the screen
          // values and changed is left as it was.
          String msg = "Error encountered while calling OE.CUSTOMS.INFO.UPD.";
          String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
          LOGGER.error(msg, e, addlInfo);
      }
   }

//-------------------------------------------------------------------          
   public EDynArray getCopyLdids(String key)
//-------------------------------------------------------------------
   {
      EDynArray ldids;
      int option;
      // The copy prompt appears only for Save on orders with more than one line id. For example,
      // three lines and Yes returns all three ids, while No, or an order with a single line,
      // returns an empty array.
      if (key.equals(UPDATE))
      {
         ldids = OrderTools.getLDIDList(order);
         if (ldids.dcount(1) > 1) {
            option = EclipseOptionPane.showConfirmDialog("copyAllItems",this,
               "Copy Changes to All Line Items?",getTitle(),EclipseOptionPane.YES_NO_OPTION);
            if (option == EclipseOptionPane.YES_OPTION)
               return ldids;
         }
      }
      return new EDynArray();
   }
   
//-------------------------------------------------------------------
   public void getData()
//-------------------------------------------------------------------
   {
      try{
         // INIT arguments: 0 line id, 1 generation, 2 QSign, 5 the view-only flag; the result
         // comes back in argument 4 (the array) and argument 6 (the initial changed state).
         OESubroutine sbr = new OESubroutine(order,"OE.CUSTOMS.INFO.INIT",7);
         sbr.setArg(0,ldid);
         sbr.setArg(1,order.getGen()+"");
         sbr.setArg(2,order.getQSign()+"");
         sbr.setArg(5,order.isViewOnly());
         sbr.call();
         vars = new EDynArray(sbr.getArg(4));
         display();
         // The opening changed state comes from the subroutine, so the pane can open already
         // marked unsaved.
         changed = Tools.uniBoolean(sbr.getArg(6));
      } catch (Exception e) {
          String msg = "Error encountered while calling OE.CUSTOMS.INFO.INIT.";
          String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
          LOGGER.error(msg, e, addlInfo);
      }
   }
   
//-------------------------------------------------------------------
   public void display()
//-------------------------------------------------------------------
   {
      order_label.setText("Order :  " + order.getID());
      item_label.setText( "Item   :  " + vars.get(2));
      oqty_label.setText( "" + vars.get(3)) ;
      rqty_label.setText( "" + vars.get(4)) ;
      rate_label.setText( "" + vars.get(5)) ;
      // Positions 6 and 7 share one label, separated by spaces.
      curr_label.setText( vars.get(6) + "       " + vars.get(7)) ;
      harmonizing_input.setValue( vars.get( 8).toString() );
      entry_input.setValue(       vars.get( 9).toString() );
      tariff_input.setValue(      vars.get(10).toString() );
      port_input.setValue(        vars.get(11).toString() );
      lot_input.setValue(         vars.get(12).toString() );
      paid_dt_input.setDate(      vars.get(13).toString());
      ship_dt_input.setDate(      vars.get(14).toString());
      country_input.setValue(     vars.get(15).toString() );
      vname_input.setValue(       vars.get(16).toString() );
      vnumber_input.setValue(     vars.get(17).toString() );
      certificate_cb.setSelected( Tools.uniBoolean(vars.get(18)));
      // Without cost authority, positions 19 to 24 are overwritten in vars itself, not just in the
      // labels, so every later read of those positions sees "***".
      if (!OrderTools.orderEntryWriterCostAuth(order))
      {
         vars.set(19,"***");
         vars.set(20,"***");
         vars.set(21,"***");
         vars.set(22,"***");
         vars.set(23,"***");
         vars.set(24,"***");
      }
      cogs_label.setText("$" + vars.get(19));
      ccogs_label.setText("$" + vars.get(20));
      famt_label.setText("$" + vars.get(21));
      duty_label.setText("$" + vars.get(22));
      oamt_label.setText("$" + vars.get(23));
      cost_label.setText("$" + vars.get(24));

      // View-only is only ever switched on here, never off.
      if (order.isViewOnly())
      {
         setViewOnly(true);
         view_only_label.setText("View Only");
      }
   }
   
//-------------------------------------------------------------------
   public void frameOpened(EclipseFrameEvent ev)
//-------------------------------------------------------------------
   {
      // display writes to components created by initContent, so loading waits until the frame
      // opens.
      getData();
   }

//-------------------------------------------------------------------
   public boolean hasExternalMenus()
//-------------------------------------------------------------------
   {
      return true;
   }
   
//-------------------------------------------------------------------
   public Component[] getExternalMenus()
//-------------------------------------------------------------------
   {
      // The item texts "Save" and "Exit" are the commands that actionPerformed matches.
      EMenu[] menu = new EMenu[1];
      menu[0] = new EMenu("File",'F');
      menu[0].setParentPane(this);
      menu[0].addItem("Save",115,0,this,true,false);
      menu[0].addSeparator();
      menu[0].addItem("Exit",120,0,this);
      return menu;
   }

//-------------------------------------------------------------------
   public void initContent()
//-------------------------------------------------------------------
   {
       order_label = new JLabel("Order : ");
       item_label = new JLabel("Item  : ");
       oqty_label = new JLabel();
       rqty_label = new JLabel();
       rate_label = new JLabel();
       cogs_label = new JLabel();
       curr_label = new JLabel();
       ccogs_label = new JLabel();
       famt_label = new JLabel();
       duty_label = new JLabel();
       oamt_label = new JLabel();
       cost_label = new JLabel();

       // Five rows of four cells take the ten label/value pairs added below two to a row, 20
       // components in all.
       JPanel top = new JPanel(new GridLayout(5,4));
       JPanel info = new JPanel(new GridLayout(2,1));
       
       info.add(order_label);
       info.add(item_label);
       
       top.add(new JLabel("Order Quantity : "));
       top.add(oqty_label);
       top.add(new JLabel("Received Quantity : "));
       top.add(rqty_label);
       top.add(new JLabel("Exchange Rate : "));
       top.add(rate_label);
       top.add(new JLabel("Currency : "));
       top.add(curr_label);
       top.add(new JLabel("Item COGS : "));
       top.add(cogs_label);
       top.add(new JLabel("Currency COGS : "));
       top.add(ccogs_label);
       top.add(new JLabel("Freight Amount : "));
       top.add(famt_label);
       top.add(new JLabel("Duty Amount : "));
       top.add(duty_label);
       top.add(new JLabel("Other Amount : "));
       top.add(oamt_label);
       top.add(new JLabel("Total Landed Cost  : "));
       top.add(cost_label);
       
       // The order and item lines sit above the grid of amounts.
       JPanel toppanel = new JPanel(new BorderLayout());
       toppanel.add(info,"North");
       toppanel.add(top,"Center");
       toppanel.setBorder(BorderFactory.createTitledBorder(""));


       // Only the harmonizing code carries a non-empty Validation and a preferred width; the other
       // text fields take blank validations.
       harmonizing_input = new InputField("",new Validation("HARM.CODE,O","MCU"),35,true);
       harmonizing_input.setPreferredWidth(20);
       harmonizing_input.addInputChangeListener(this);
       
       entry_input = new InputField("",new Validation("",""),25,true);
       entry_input.addInputChangeListener(this);

       tariff_input = new InputField("",new Validation("",""),25,true);
       tariff_input.addInputChangeListener(this);

       port_input = new InputField("",new Validation("",""),25,true);
       port_input.addInputChangeListener(this);

       lot_input = new InputField("",new Validation("",""),25,true);
       lot_input.addInputChangeListener(this);

       paid_dt_input = new DateInput("");
       paid_dt_input.addInputChangeListener(this);

       ship_dt_input = new DateInput("");
       ship_dt_input.addInputChangeListener(this);

       country_input = new InputField("",new Validation("",""),25,true);
       country_input.addInputChangeListener(this);

       vname_input = new InputField("",new Validation("",""),25,true);
       vname_input.addInputChangeListener(this);

       vnumber_input = new InputField("",new Validation("",""),25,true);
       vnumber_input.addInputChangeListener(this);
       
       // The checkbox uses an ActionListener rather than an input-change listener, so
       // actionPerformed handles its changes.
       certificate_cb = new JCheckBox("Certificate of Origin");
       certificate_cb.setHorizontalTextPosition(SwingConstants.LEFT);
       certificate_cb.addActionListener(this);
       
       // Registering every editable control lets setViewOnly(true) in display cover all of them at
       // once.
       addViewOnlyComponent(harmonizing_input);
       addViewOnlyComponent(entry_input);
       addViewOnlyComponent(tariff_input);
       addViewOnlyComponent(port_input);
       addViewOnlyComponent(lot_input);
       addViewOnlyComponent(paid_dt_input);
       addViewOnlyComponent(ship_dt_input);
       addViewOnlyComponent(country_input);
       addViewOnlyComponent(vname_input);
       addViewOnlyComponent(vnumber_input);
       addViewOnlyComponent(certificate_cb);
       
       // The labels here give the on-screen order of the fields, which matches the vars positions
       // 8 to 18.
       InputPanel ip = new InputPanel();
       ip.add("Harmonizing Code",harmonizing_input);
       ip.add("Customs Entry #",entry_input);
       ip.add("Tariff #",tariff_input);
       ip.add("Port of Entry",port_input);
       ip.add("Lot #",lot_input);
       ip.add("Date Duty Paid",paid_dt_input);
       ip.add("Shipment Date",ship_dt_input);
       ip.add("Manufacture Country",country_input);
       ip.add("Vendor Name",vname_input);
       ip.add("Vendor Number",vnumber_input);
       ip.add(certificate_cb);
       ip.setBorder(BorderFactory.createTitledBorder(""));
       
       // bottom status bar
       view_only_label = new JLabel();
       // The label stays empty unless display finds the order view-only.
       view_only_label.setForeground(Color.red);
       EclipseStatusBar sbar = new EclipseStatusBar();
       // A blank label fills the left of the status bar ahead of the view-only label.
       sbar.add(new JLabel(),10,1.0);
       sbar.add(view_only_label,10,0.5);

       // Header at the top, inputs in the centre, status bar at the bottom.
       setLayout(new BorderLayout());
       add(toppanel, "North");
       add(ip, "Center");
       add(sbar, "South");
       // pack sizes the window to the components just added, before the title is set.
       pack();
       setTitle("Customs Drawback Information");
   }
}
