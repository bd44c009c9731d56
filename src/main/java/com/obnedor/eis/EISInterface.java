package com.obnedor.eis;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * EIS_Interface is the class used by objects with dropdowns that
 * want to be able to go to an EIS graph.  This handles the passing of
 * data and the dropdown menu item creation.
 *
 */
public class EISInterface implements ActionListener
{
   /**
    * This holds all of the EIS graph data saved for this object 
    */
   protected EISGraph eis_data;
   
   /**
    * The initial ID for this object
    */
   protected String initial_id;
   
   /**
    * Parent object
    */
   protected ContentPane parent;
   
   /**
    * This is the primary type of this object. Values will be things like 
    * 'Customer', 'Sales Rep.', 'Branch', ect...
    */
   protected String primary_type;
   
   /**
    * This is the title of the graph for the object to display in the graph's 
    * title bar.
    */
   protected String graph_data;
   
   /**
    * Constructor for the EISInterface class.  Stores the parent contentPane
    * and initializes the graph object.
    * 
    * @param parent
    */
   public EISInterface(ContentPane parent)
   {
      this.parent = parent;
      eis_data = new EISGraph();
   }
   
   /**
    * Constructor for EISInterface in which all initial fields are populated.
    * 
    * @param parent
    * @param initial_id
    * @param data_type
    * @param graph_data
    */
   public EISInterface(ContentPane parent, String initial_id, 
                       String data_type, String graph_data)
   {
      this(parent);
      this.initial_id = initial_id;
      setPrimaryType(data_type);
      setGraphData(graph_data);
   }
   
   /**
    * This will get all of the valid EIS definitions and paths from the data
    * base for this object.
    *
    */
   public String initializeEISGraph()
   {
      // If eis_data is null, a new EISGraph is created here before calling into it.
      if(eis_data == null)
      {
         eis_data = new EISGraph();
      }
      return eis_data.initializeEIS();
   }
   
   /**
    * Sets the branch of this EIS object.
    * 
    * @param branch
    */
   public void setBranch(String branch)
   {
      eis_data.setBranch(branch);
   }
   
   /**
    * Sets the initial id that this class is to use.  Values for this will be
    * things like customer number, salesrep ids, etc.
    * 
    * @param init_id
    */
   public void setInitialId(String init_id)
   {
      initial_id = init_id;
   }
  
   /**
    * Returns the initial id for this class
    */
   public String getInitialId()
   {
      return initial_id;
   }
   
   /**
    * Sets the primary type of this object (ie 'customer', 'salesrep', etc...)
    * 
    * @param new_primary_type
    */
   public void setPrimaryType(String new_primary_type)
   {
      primary_type = new_primary_type;
   }
   
   /**
    * Returns the primary type of this class.
    * 
    * @return String
    */
   public String getPrimaryType()
   {
      return primary_type;
   }
   
   /**
    * Sets the graph data of this class.  This is the title of the graph
    * object for display in the graph's titlebar
    * 
    * @param new_graph_data
    */
   public void setGraphData(String new_graph_data)
   {
      graph_data = new_graph_data;
   }
   
   /**
    * Returns the graph data for this create_eis object.
    * @return String
    */
   public String getGraphData()
   {
      return graph_data;
   }
   
   /**
    * takes the menu passed in and populates it with the valid EIS drill
    * downs. These drill downs will be the EIS drill downs for the secondary
    * level of drill downs.
    * 
    * If EIS JAVA.EIS.INIT has not been run, then disable the menu
    * 
    * @param eis_menu a <code>JMenu</code> the menu to populate
    * 
    */
   public void getEISMenu(JMenu eis_menu)
   {      
      // Without an initial id and a primary type there is nothing to drill into, so the menu is
      // disabled.
      if(initial_id == null || initial_id.equals("") || primary_type == null ||
         primary_type.equals(""))
      {
         eis_menu.setEnabled(false);
      }
      else if((eis_data == null || eis_data.getValidPrimaryList() == null || 
              eis_data.getValidPrimaryList().equals("")) &&
              !eis_data.initializeEIS().equals(""))
      {
         eis_menu.setEnabled(false);
      }
      else
      {
         //call to tell eis_data to set the required drill downs on it's own
         eis_data.setPrimarySelect(primary_type);
         eis_data.setCurrentDataID(initial_id);
         eis_data.setGraphData(graph_data);
         // This builds the secondary drill downs from the primary type set just above, so it must
         // come after setPrimarySelect.
         eis_data.setValidSecondaryList();
         
         //now do local work to create the dropdown
         EDynArray drill_downs = new EDynArray(eis_data.getValidSecondaryList());
         int ct = Tools.dcount(drill_downs.get(1), '\u00fd');
                  
         for(int i = 0; i < ct; i++)
         {
            JMenuItem temp = new JMenuItem(drill_downs.get(1,i+1).toString());        
            temp.addActionListener(this);
            eis_menu.add(temp);
         }
      }
   }
   
   /**
    * This fires when a particular drill down has been selected from the menu.
    * It is used to indicate there that a drill down has been selected and
    * a logic path can be made off into the ECS for the actual data.
    *  
    * @param evt the ActionEvent fired by the menu item
    */
   @Override
   public void actionPerformed(ActionEvent evt)
   {
      String cmd = evt.getActionCommand();
      
      startSolarEIS(cmd);
      
   }
   
   /**
    * This is what pretty much starts up the whole solar eis screen.  It sets
    * the initial data in the graph and then call for a new eis report
    */
   
   public void startSolarEIS(String drill_down)
   {
          //      call to reset required values
         if((initial_id == null || initial_id.equals("")) || 
            (primary_type == null || primary_type.equals("")))
         {
            // Nothing opens without both an initial id and a primary type.
            return;
         }
         else if((eis_data == null || eis_data.getValidPrimaryList() == null || 
                 eis_data.getValidPrimaryList().equals("")))
         {
            // The returned error message is ignored here, and the window is opened anyway.
            eis_data.initializeEIS();
         }
         
         eis_data.setPrimarySelect(primary_type);        
         eis_data.setCurrentDataID(initial_id);        
         eis_data.setGraphData(graph_data);
         eis_data.setSecondarySelect(drill_down);
     
         //Opens the EIS Report window
         SolarEIS s = new SolarEIS(eis_data);
         EclipseWindowController.createWindow(parent, s);
   }
}
