package com.obnedor.eis;

import com.obnedor.ContentPane;
import com.obnedor.DynArray;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.graphing.GraphContainer;
import com.obnedor.graphing.GraphOptions;
import com.obnedor.logging.ErrorLogDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * The EIS report window opened from an EIS drill-down menu (EISInterface). It asks the host for
 * the report of the graph settings it is given and draws it: one series per measure of the graph
 * data, one category per X label, showing detail-level labels from the start position at a time.
 * Options changes the settings and asks the host again; Next and Previous page through the labels.
 */
public class SolarEIS extends ContentPane
{
   /**
    * @param eis_data the graph settings; this window works on (and changes) this object
    */
   public SolarEIS(EISGraph eis_data)
   {
      this.eis_data = eis_data;
   }

   @Override
   public void initContent()
   {
      graph_opts = new GraphOptions();
      setLayout(new BorderLayout());
      add(new GraphContainer(graph_opts, true), BorderLayout.CENTER);
      setTitle(getWindowTitle());
   }

   @Override
   public void frameOpened(EclipseFrameEvent e)
   {
      getData();
   }

   @Override
   public boolean hasExternalMenus()
   {
      return true;
   }

   @Override
   public Component[] getExternalMenus()
   {
      EMenu[] menus = new EMenu[1];
      menus[0] = new EMenu("File", 'F');
      menus[0].addItem("Options", KeyEvent.VK_O, KeyEvent.VK_O, this);
      menus[0].addSeparator();
      menus[0].addItem("Previous", KeyEvent.VK_P, KeyEvent.VK_PAGE_UP, this);
      menus[0].addItem("Next", KeyEvent.VK_N, KeyEvent.VK_PAGE_DOWN, this);
      menus[0].addSeparator();
      menus[0].addItem("Exit", KeyEvent.VK_F9, 0, this);
      return menus;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      String cmd = e.getActionCommand();
      if (cmd.equals("Exit"))
      {
         closeWindow();
      }
      else if (cmd.equals("Options"))
      {
         SolarEISOptions options = new SolarEISOptions(eis_data);
         EclipseWindowController.showDialog(this, options, true);
         // "OK" means a setting changed; the report is asked for again from the first label.
         if ("OK".equals(options.getReturnValue()))
         {
            eis_data.setStartPos(1);
            getData();
         }
      }
      else if (cmd.equals("Next"))
      {
         int label_ct = labelCount();
         // The start only moves forward while labels are left to show.
         if (eis_data.getStartPos() + detailLevel() <= label_ct)
         {
            eis_data.incrementStartPos();
            showGraph();
         }
      }
      else if (cmd.equals("Previous"))
      {
         if (eis_data.getStartPos() > 1)
         {
            eis_data.decrementStartPos();
            if (eis_data.getStartPos() < 1)
               eis_data.setStartPos(1);
            showGraph();
         }
      }
   }

   /**
    * JAVA.EIS.GET.DATA arguments:
    * 0 : in/out : the EIS graph data (EISGraph.getAllData / setAllData)
    * 1 : in     : the current data id (customer, salesperson, branch, ...)
    * 2 : out    : error message
    */
   protected void getData()
   {
      EclipseSubroutine sub = new EclipseSubroutine("JAVA.EIS.GET.DATA", 3);
      try
      {
         sub.setArg(0, eis_data.getAllData());
         sub.setArg(1, eis_data.getCurrentDataID() == null ? "" : eis_data.getCurrentDataID());
         sub.call();
      }
      catch (SessionException ex)
      {
         String msg = "Error encountered while calling JAVA.EIS.GET.DATA.";
         String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
         LOGGER.error(msg, ex, addlInfo);
         return;
      }

      String err_msg = sub.getArg(2);
      if (err_msg != null && !err_msg.equals(""))
      {
         EclipseOptionPane.showErrorMessage("getData", this, err_msg, getTitle());
         return;
      }
      eis_data.setAllData(new EDynArray(sub.getArg(0)));
      if (eis_data.getStartPos() < 1)
         eis_data.setStartPos(1);
      setTitle(getWindowTitle());
      showGraph();
   }

   /**
    * Puts the window of detail-level labels from the start position into the graph. Data set
    * attribute i holds the values of series i, one per X label.
    */
   protected void showGraph()
   {
      DynArray data_set = eis_data.getDataSet();
      if (data_set == null)
         data_set = new DynArray();
      String[] x_labels = listOf(eis_data.getXLabels());
      String[] series = listOf(eis_data.getYLabels());
      if (series.length == 0)
         series = listOf(new DynArray(eis_data.getGraphData()));

      int first = Math.max(1, eis_data.getStartPos());
      int last = Math.min(x_labels.length, first + detailLevel() - 1);

      // The graph takes its labels one per attribute.
      DynArray graph_data = new DynArray();
      DynArray categories = new DynArray();
      DynArray series_labels = new DynArray();
      for (int i = 1; i <= series.length; i++)
         series_labels.set(i, series[i - 1]);
      for (int j = first; j <= last; j++)
      {
         int col = j - first + 1;
         categories.set(col, x_labels[j - 1]);
         for (int i = 1; i <= series.length; i++)
            graph_data.set(i, col, data_set.get(i, j).toString());
      }

      graph_opts.setNorthTitle(eis_data.getGraphTitle());
      graph_opts.setWestTitle(eis_data.getYTitle() == null ? "" : eis_data.getYTitle());
      graph_opts.setSouthTitle(eis_data.getXTitle() == null ? "" : eis_data.getXTitle());
      graph_opts.setPrimaryLabels(series_labels);
      graph_opts.setSecondaryLabels(categories);
      graph_opts.setGraphData(graph_data);
   }

   /**
    * The entries of a label list: its attributes when it has several, else the values of
    * attribute 1.
    */
   private static String[] listOf(DynArray list)
   {
      if (list == null || list.toString().equals(""))
         return new String[0];
      int am_ct = list.count();
      String[] result;
      if (am_ct > 1)
      {
         result = new String[am_ct];
         for (int i = 1; i <= am_ct; i++)
            result[i - 1] = list.get(i).toString();
      }
      else
      {
         int vm_ct = list.count(1);
         result = new String[vm_ct];
         for (int i = 1; i <= vm_ct; i++)
            result[i - 1] = list.get(1, i).toString();
      }
      return result;
   }

   private int labelCount()
   {
      return listOf(eis_data.getXLabels()).length;
   }

   private int detailLevel()
   {
      int level = Tools.uniInt(eis_data.getDetailLevel());
      return level > 0 ? level : 1;
   }

   private String getWindowTitle()
   {
      String title = "Solar EIS";
      String primary = eis_data.getPrimarySelect();
      String id = eis_data.getCurrentDataID();
      if (primary != null && !primary.equals(""))
         title += " - " + primary + (id == null || id.equals("") ? "" : " " + id);
      String secondary = eis_data.getSecondarySelect();
      if (secondary != null && !secondary.equals(""))
         title += " by " + secondary;
      return title;
   }

   private final EISGraph eis_data;
   private GraphOptions graph_opts;

   private static final String CLASS_NAME = SolarEIS.class.getName();
   private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
