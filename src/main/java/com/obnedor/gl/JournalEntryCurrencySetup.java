/*
 * Dialog for choosing a journal entry's display currency, exchange rate and recalculation basis.
 * It starts from values passed to the constructor, and picking a currency fetches its rate for the
 * ship date from the XCURR.RATE.GET subroutine. Rate edits are checked against a pattern and must
 * not be zero. The Change Currency button copies the three fields into the getter-backed state,
 * sets the changed flag and closes. Callers then read isChanged and the getters.
 */
package com.obnedor.gl;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.CurrencyInputField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class JournalEntryCurrencySetup extends ContentPane 
  implements ActionListener, InputChangeListener {
  private static final long serialVersionUID = 1L;
  private boolean isChanged;

  protected InputField displayCurrency;
  protected InputField exchangeRate;
  protected InputField recalculate;
  protected EButton changeCurrency;
  protected String currencyType;
  protected String excRate;
  protected String recalc;
  protected String shipDate;
  /**
   * Set once a zero rate has been rejected and cleared only by a later non-empty valid rate. While
   * set, changeCurrency reports no change.
   */
  protected boolean emptyRate;

  public JournalEntryCurrencySetup(String currencyType, String exc_rate, 
                                   String recalculate, String shipDate){ 
    super("Journal Entry Currency Setup");
    try {
      setCurrencyType(currencyType);
      setExchangeRate(exc_rate);
      
      // An empty recalculation basis defaults to "Base". A null one throws here and falls into the
      // catch, leaving shipDate unassigned.
      if (recalculate.isEmpty())
        setRecalculate("Base");
      else
        setRecalculate(recalculate);

      this.shipDate = shipDate;
    } catch ( Exception e ) {
      exc_rate = "";
      EclipseOptionPane.showErrorMessage("EXH Err",this, 
                                         "Error Formatting Exchange Rate");
    }
  }
  
  public void initContent() {
    setLayout(new BorderLayout());
    add(createMainPanel(), BorderLayout.CENTER);
    // Reset here so only a Change Currency press made after the content is built reports a change.
    isChanged = false;
  }

  protected JPanel createMainPanel() {
    JPanel main_panel = new JPanel(new BorderLayout());
    main_panel.setBorder(BorderFactory.createEtchedBorder());

    displayCurrency = new CurrencyInputField("displayCurrency", true, false);
    exchangeRate = new InputField("Exchange Rate", null, 10, false);
    recalculate = new InputField("recalculate",
                                 new Validation("D:,Base,Foreign", ""), 75,
                                 false);
    changeCurrency = new EButton("changeCurrency", "Change Currency");
    
    // The currency and rate fields are prefilled only when a currency type was supplied. Otherwise
    // both start blank and excRate is not shown.
    if (currencyType != null && !currencyType.equals("")) {
      displayCurrency.setDisplayString(currencyType);
      exchangeRate.setDisplayString(excRate);
    }

    displayCurrency.addInputChangeListener(this);
    exchangeRate.addInputChangeListener(this);
    recalculate.addInputChangeListener(this);
    changeCurrency.addActionListener(this);
    changeCurrency.setMnemonic('C');

    InputPanel main_input_panel = new InputPanel();
    main_input_panel.add("Display Currency", displayCurrency);
    main_input_panel.add("Exchange Rate", exchangeRate);
    main_input_panel.add("Recalculate", recalculate);
    main_input_panel.add(changeCurrency);

    main_panel.add(main_input_panel, BorderLayout.CENTER);

    return main_panel;
  }

  public void inputValueChanged(InputChangeEvent ev) {
    if (ev.getSource() == displayCurrency) {
      // Clearing the currency fetches nothing and leaves the current rate in place.
      if (!displayCurrency.getID().isEmpty()) {
        EclipseSubroutine subr = 
          new EclipseSubroutine("XCURR.RATE.GET", 3);
        
        subr.setArg(1, displayCurrency.getID());
        subr.setArg(2, shipDate);

        try {
          subr.call();
          // Argument 0 holds the subroutine's result, which is converted with the MR4 format
          // before it is shown and stored as excRate. A session failure is only logged, so the old
          // rate stays.
          excRate = Tools.oconv(subr.getArg(0).toString(), "MR4");
          exchangeRate.setValue(excRate);
        } catch (SessionException e) {
          LOGGER.error("Failed to complete call to subroutine XCURR.RATE.GET.",
                       e);
        }
      }
    } else if (ev.getSource() == exchangeRate) {
      String input = exchangeRate.getID();
      // Checks the format is right
      if (!input.matches("^(?!-)(\\d+\\.?\\d{0,4})?$")) {
        EclipseOptionPane.showErrorMessage("Number", getDialogParent(), 
                                           "Exchange Rate needs to be a non negative number",
                                           "Valid Exchange Rate");
        exchangeRate.setValue("");
      }
      // Checks its not a zero
      else if (!input.isEmpty() && Double.parseDouble(input) == 0) {
        EclipseOptionPane.showErrorMessage("Number", getDialogParent(), 
                                           "Exchange Rate cannot be zero",
                                           "Valid Exchange Rate");
          
        exchangeRate.setValue("");
        emptyRate = true;
      }
      else if (!input.isEmpty()) {
        emptyRate = false;
      }
    }
  }
  
  public void actionPerformed(ActionEvent evt) {
    String cmd = evt.getActionCommand();

    if (cmd.equals("Change Currency"))
      changeCurrency(true);
  } 

  public boolean windowCloseAllowed() {
    return true;
  }

  protected String getCurrencyType() {
    return currencyType;
  }

  protected void setCurrencyType(String currencyType) {
    this.currencyType = currencyType;
  }

  protected String getExchangeRate() {
    return excRate;
  }
  protected String getRecalculate() {
    return recalc;
  }

  protected void setExchangeRate(String exchangeRate) {
    excRate = exchangeRate;
  }
  protected void setRecalculate(String recalculate) {
    recalc = recalculate;
  }

  public boolean isChanged() {
    return isChanged;
  }

  public void setChanged(boolean isChanged) {
    this.isChanged = isChanged;
  }

  /**
   * Copies all three fields into the state even when a zero rate was rejected. Only the changed
   * flag reflects that case.
   */
  private void changeCurrency(boolean closeWindow) {
    String newCurrencyType = displayCurrency.getID();
    setCurrencyType(newCurrencyType);
    setChanged(true);

    String newExchangeRate = exchangeRate.getID();
    setExchangeRate(newExchangeRate);
    setChanged(true);

    String recal = recalculate.getID();
    setRecalculate(recal);
    setChanged(true);
    
    // After a zero rate has been entered, the changes are reported as not made until a valid rate
    // is typed.
    if (emptyRate)
      setChanged(false);
    
    if (closeWindow)
      closeWindow();
  }

  private static final String CLASS_NAME = 
    JournalEntry.class.getName();
  private static final Logger LOGGER =
    Logger.getLogger(CLASS_NAME);
}
