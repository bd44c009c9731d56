package com.obnedor.inquiry;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

//*****************************************************************************************************
//TITLE:       ARAuditDisc
//
//DESCRIPTION: Remind operator of discounts available on AR Audit
//
//*****************************************************************************************************

public class ARAuditDisc extends ContentPane implements
     ActionListener {


   /**
    * The amounts are matched by position with the dates in dts.
    */
   private String amts;   // discount amounts, \u00fd separated

   private String dts;   // discount dates, \u00fd separated

   public ARAuditDisc(String amounts, String dates) {

      super("Discounts Available");
      amts = amounts;
      dts = dates;     
      initContents();

   }


   public void actionPerformed(ActionEvent ev) {
         closeWindow();
   }


   public void initContents() {

      EclipseTableColumn cols[] = new EclipseTableColumn[2];

      cols[0] = TableColumnFactory.createReadOnlyColumn("Discount Dates",
              false, 20);
      cols[1] = TableColumnFactory.createReadOnlyColumn("Discount Amounts",
              false, 20);

      EButton ok = new EButton("", "OK");
      ok.setMnemonic('O');
      ok.addActionListener(this);

      JPanel okpanel = new JPanel();
      okpanel.add(ok);

      EclipseTable datatable = new EclipseTable(cols);

      setLayout(new BorderLayout());
      setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      add(datatable.getScrollContainer(), BorderLayout.NORTH);
      add(okpanel,BorderLayout.SOUTH);

      // The dates drive the loop; each date is paired with the amount at its position, which
      // may be empty.
      int count = Tools.dcount(dts,'\u00fd');

      String datastring="";

      // one row per date, paired with its amount
      for (int i = 1; i <= count; i++)
        datastring = datastring+Tools.field(dts,'\u00fd',i)+"\u00fd"+
                                Tools.field(amts,'\u00fd',i)+"\u00fe";

      datatable.setData(new EDynArray(Tools.trim(datastring,'\u00fe')));


   }

}
