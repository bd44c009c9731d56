package com.obnedor.table;

import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DatetimeInputManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Shows a datetime cell as a date on the left and a time on the right of the same panel, both
 * formatted in one display time zone.
 */
public class EclipseDatetimeRenderer extends EclipseDisplayRenderer
{
   private JLabel timeLabel;
   private String currentDate;
   private String currentTime;
   private DateFormat dateFormat;
   private DateFormat timeFormat;
   private JTable lastTable;
   
public EclipseDatetimeRenderer()
{
   super();

   // The formats are built before setDisplayTimeZone is called, because that method writes the
   // zone into both of them.
   TimeZone displayTz = DatetimeInputManager.getUsersDefaultTimeZone().toTimeZone();
   dateFormat = new SimpleDateFormat("MM/dd/yyyy"); // need to make sensitive to user prefences
   timeFormat = new SimpleDateFormat("h:mm a");
   setDisplayTimeZone(displayTz);
   
   timeLabel = new JLabel();
   // Shares the main label's UI so the time half looks the same as the date half.
   timeLabel.setUI(label.getUI());
   timeLabel.setHorizontalAlignment(SwingConstants.TRAILING);

   // Swaps the inherited panel layout for date WEST and time EAST.
   panel.removeAll();
   panel.setLayout(new BorderLayout());
   panel.add(label, BorderLayout.WEST);
   panel.add(timeLabel, BorderLayout.EAST);
}


/** setDisplayTimeZone - define which timezone to display the datetime in
 * 
 */
public void setDisplayTimeZone(TimeZone displayTz)
{
   dateFormat.setTimeZone(displayTz);
   timeFormat.setTimeZone(displayTz);
   
   // lastTable is only set once a cell has been rendered, so a zone change before that needs no
   // repaint.
   if (lastTable != null)
   {
     // kinda ugly, but I don't know of a better way to tell the GUI it needs to repaint
     lastTable.revalidate();
     lastTable.repaint();      
   }
}

public String getDisplayValue(Object src)
{
   // Also fills currentTime, which the table renderer reads after super has called this method.
   this.calcDisplayValues(src.toString());
   
   // Only the date half is returned; the time half is shown through timeLabel.
   return currentDate;
}

public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
               boolean hasFocus, int row, int col)
{
   // fix up last table
   lastTable = table;
   
   // get base class stuff done first
   Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
   
   // upate time component of display
   timeLabel.setBackground(label.getBackground());
   timeLabel.setForeground(label.getForeground());
   timeLabel.setFont(label.getFont());
   // Depends on super having called getDisplayValue first, which refreshed currentTime for this
   // value.
   timeLabel.setText(currentTime);
   
   // return final component
   return result;
}

/** calcDisplayValues - split the datetime into its date and time display texts
 *
 */
private void calcDisplayValues(String value)
{
   try
   {
      // An empty value leaves both halves blank instead of failing to parse.
      if (value.equals(""))
      {
         currentDate = currentTime = "";
      }
      else
      {
         Date datetime = ToolsDateTime.fromEclipseDatetime(value).getTime();
         
         currentDate = dateFormat.format(datetime);
         currentTime = timeFormat.format(datetime);
      }
   }
   catch (Exception e)
   {
      // Any parse or format failure shows "Unknown" with no time, so one bad value never breaks
      // the table paint.
      currentDate = "Unknown";
      currentTime = "";
   }
}

}
