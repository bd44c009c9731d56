package com.obnedor.maintenance.product;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.BuyLineBranch;
import com.obnedor.files.Product;
import com.obnedor.files.ProductBranch;
import com.obnedor.inputs.DynamicInputValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

/**
 * Advanced demand forecast analysis of a product at a branch: the demand each forecast method
 * gives (from the product's calculated branch record, attribute 30: one value a method, value 8
 * the best fitting method), and the method the branch uses, which can be changed.
 */
public class AdvancedDemandForecast extends ContentPane implements ActionListener, InputChangeListener
{
  /** The demand methods: one an attribute, value 1 the name, value 2 the id. */
  public static final String demandMethods = "Standard\u00FD1\u00FESeasonal\u00FD2\u00FESeasonal with Auto-Trend\u00FD3"
    + "\u00FESingle Exponential Smoothing\u00FD4\u00FEHolt\u00FD5\u00FEHolt-Winters\u00FD6";

  /** The number of demand methods. */
  public static final int demandMethodsLength = 6;

  /** Value of attribute 30 of the calculated branch record holding the best fitting method. */
  private static final int BEST_FIT_POS = 8;

  /**
   * Returns the demand method a branch uses for a product: the product's own, else its buy
   * line's.
   * @param branch the branch
   * @param prodBr the product's branch record
   * @param buyLineBr the buy line's branch record, or null
   * @return the method id (0 for none)
   */
  public static int getDemandMethod(String branch, ProductBranch prodBr, BuyLineBranch buyLineBr)
  {
    String method = prodBr.getField(branch, ProductBranch.FORECAST_METHOD, true);
    if (method.trim().isEmpty() && buyLineBr != null) {
      method = buyLineBr.getField(branch, BuyLineBranch.FORECAST_METHOD, true);
    }
    return Tools.uniInt(method);
  }

  private final Product product;
  private final ProductBranch prodBr;
  private final String branch;
  private final EDynArray calcRec;
  private EclipseTable table;
  private InputField methodField;
  private JLabel bestFitLabel;
  private boolean changed = false;

  /**
   * @param product the product
   * @param prodBr its branch record
   * @param branch the branch
   * @param calcRec the product's calculated branch record (PRDC.BR)
   * @param view_only true to only show the analysis
   */
  public AdvancedDemandForecast(Product product, ProductBranch prodBr, String branch, EDynArray calcRec, boolean view_only)
  {
    this.product = product;
    this.prodBr = prodBr;
    this.branch = branch;
    this.calcRec = calcRec;
    setViewOnly(view_only);
  }

  private static String methodName(String id)
  {
    EDynArray methods = new EDynArray(demandMethods);
    for (int i = 1; i <= methods.dcount(); i++) {
      if (methods.toString(i, 2).equals(id)) return methods.toString(i, 1);
    }
    return "";
  }

  @Override
  public void initContent()
  {
    EclipseTableColumn[] cols = new EclipseTableColumn[2];
    cols[0] = TableColumnFactory.createReadOnlyColumn("Forecast Method", false, 30);
    cols[1] = TableColumnFactory.createNumberColumn("Demand", 2, false, false);
    table = new EclipseTable(cols, false);
    table.setVisibleRowCount(demandMethodsLength);

    methodField = new InputField("demandMethod", new DynamicInputValidation().getForecastValidation(), 30, false);
    methodField.addInputChangeListener(this);
    addViewOnlyComponent(methodField);
    bestFitLabel = new JLabel("");
    InputPanel ip = new InputPanel();
    ip.add(new JLabel("Method Used"), methodField);
    ip.add(new JLabel("Best Fit"), bestFitLabel);

    EclipseStatusBar bar = new EclipseStatusBar();
    bar.add("Product : ", new JLabel(product.getID()), .5);
    bar.add("Branch : ", new JLabel(branch), .5);
    setLayout(new BorderLayout());
    add(table.getScrollContainer(), BorderLayout.CENTER);
    add(ip, BorderLayout.SOUTH);
    add(bar, BorderLayout.NORTH);
  }

  @Override
  public String getTitle()
  {
    return "Advanced Demand Forecast - " + product.getID();
  }

  @Override
  public void frameOpened(EclipseFrameEvent evt)
  {
    EDynArray methods = new EDynArray(demandMethods);
    EDynArray data = new EDynArray();
    for (int i = 1; i <= demandMethodsLength; i++) {
      data.set(i, 1, methods.get(i, 1));
      data.set(i, 2, calcRec.get(30, i));
    }
    table.setData(data);
    methodField.setValue(prodBr.getField(branch, ProductBranch.FORECAST_METHOD, true));
    bestFitLabel.setText(methodName(calcRec.toString(30, BEST_FIT_POS)));
    prodBr.startChanges();
  }

  public void inputValueChanged(InputChangeEvent evt)
  {
    changed = true;
  }

  private void save()
  {
    prodBr.setField(branch, ProductBranch.FORECAST_METHOD, methodField.getID());
    prodBr.commitChanges();
    prodBr.startChanges();
    changed = false;
  }

  @Override
  public boolean windowCloseAllowed()
  {
    if (isViewOnly() || !changed) {
      prodBr.ignoreChanges();
      return true;
    }
    int op = EclipseOptionPane.showSaveDialog(this);
    if (op == EclipseOptionPane.YES_OPTION) {
      save();
      return true;
    } else if (op == EclipseOptionPane.NO_OPTION) {
      prodBr.ignoreChanges();
      return true;
    }
    return false;
  }

  @Override
  public boolean hasExternalMenus()
  {
    return true;
  }

  @Override
  public Component[] getExternalMenus()
  {
    EMenu[] menu = new EMenu[1];
    menu[0] = new EMenu("File", 'F');
    menu[0].setParentPane(this);
    menu[0].addItem("Save", 'S', 'S', this, true, false);
    menu[0].addExitItem(this);
    return menu;
  }

  public void actionPerformed(ActionEvent evt)
  {
    String cmd = evt.getActionCommand();
    if (cmd.equals("Save")) {
      if (!isViewOnly()) save();
    } else if (cmd.equals("Exit")) {
      closeWindow();
    }
  }
}
