package com.obnedor.inputs;

import com.obnedor.Common;
import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ViewUserHistory;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

/**
 * This class is used to validate Products.
 * It handles the regular function of validating, and also lets the user pick
 * a price/family line ("/") or buy line ("//").
 *
 * The ViewUserHistory class is used to allow the user to select their history terms.
 */
public class ProductValidation extends Validation{


  public ProductValidation(){
    this(null);
  }


	public ProductValidation(String passer)
	{
		// A non-null passer is appended after a comma.
		super("S:VERF.PRD.ID" + (passer != null ? "," + passer : ""), "");
  }

  public ProductValidation(boolean respect_line){
    this();
    this.respect_line_family = respect_line;
  }

  public int validate(InputField field, Object word, boolean help_request, String validation_mode)
  {
    setShowPopupAlways(false);
    int returnStatus = 0;
    boolean reValidate = true;

    // Help on an empty entry offers the user history; a pick is prefixed "." to be read as a
    // product number.
    if(help_request && word.toString().equals("")){
      // Pop up the ViewUserHistory dialog so that user may choose a product from the history list.
      ViewUserHistory history = new ViewUserHistory(ViewUserHistory.PRODUCTS);
      word = EclipseWindowController.showDialog(field.getContentPane(), history, true);

      if (!word.equals("")){
        word = "." + word;
      }
      else{
        returnStatus = 1;
      }
    }

    else if (word.toString().equals("."))
    {
      returnStatus = 0;
    }
    else if (word.toString().startsWith("."))
    {
			String pn_id = Tools.field(word.toString(), ".", 2);
			//if pn_id is an int and is not 0 or if it is 0 itself
      if (Tools.uniInt(pn_id) != 0 || pn_id.equals("0"))
      {
        EDynArray tst = Tools.readRecord("PRODUCT", pn_id, 1);
        if (tst == null)
          returnStatus = 1;
      }
    }
    else if (word.toString().startsWith("/"))
    {
      String line = "";
      String prefix = "";
      String title = "";
      String subroutine = "";
      EDynArray heading = new EDynArray("");

      // using buy line
      if (word.toString().length() >= 2 && word.toString().substring(0,2).equals("//")) {
	    title = "Buy Line IDs";
		prefix = "//";
		subroutine = "OE.GET.BUY.LIST";
		word = word.toString().substring(2, word.toString().length());
      }
      // using price line
      else
      {
	    title = "Family / Price Line IDs";
		prefix = "/";
		subroutine = "OE.GET.FAMILY.LIST";
		word = word.toString().substring(1, word.toString().length());

	    heading.set(1, 1, "Family / Price Line");
	    heading.set(1, 2, "Description");
	    heading.set(1, 3, "Qty");

      }
      try
      {
		// look up the buy line or price line list
	    EclipseSubroutine subr = new EclipseSubroutine(subroutine, 3);
		subr.setArg(0,word.toString());
		subr.call();
		EDynArray id_list = new EDynArray(subr.getArg(2));
		EDynArray display_list = new EDynArray(subr.getArg(1));

        // With more than one match the user picks from a list at most 20 rows tall, 15 pixels
        // each: 30 matches give 300 by 300.
        if (id_list.dcount(1) > 1)
        {
          MenuTableDialog table = new MenuTableDialog(field.getContentPane(), title, heading, display_list, id_list);
          int ct = id_list.dcount(1);
          if (ct > 20)
            ct = 20;
          table.setTableSize(300, ct * 15);
          table.showDialog();
          line = table.getSelectedID();
        }
        else
        {
          line = id_list.get(1).toString();
        }

        if (line.equals(""))
          returnStatus = 1;
        else
	      word = prefix + line;

	    // Unless line or family is respected, the chosen line is sent straight back as value and
	    // display, skipping the regular validation.
	    if (!respect_line_family){
	      fireAllData(field, new EDynArray(word.toString()+"\u00fe"+word.toString()));
	      reValidate = false;
	    }
      }

      catch(Exception e)
      {
        String msg = "Unable to validate price/buy line";
        String addlInfo = ErrorLogDialog.showDialog(field.getContentPane(), msg, CLASS_NAME, e);
        LOGGER.error(msg, e, addlInfo);
        returnStatus = 1;
      }
    }

    if (returnStatus == 0)
    {
      if (reValidate)
        returnStatus = super.validate(field, word, help_request, validation_mode);
    }
    else
    {
      // Any failure above clears the field's data.
      fireInvalidData(field);
    }
    return returnStatus;
  }

  /**
   * Override this fire method to strip the "&PN.CAT&" entry, if present,
   * and force the popup to be shown, before firing the data.
   */
  protected synchronized void fireAllData(InputField input, EDynArray data)
  {
    // Locate the PN.CAT field in the text string.  If it is there discard it and continue on to process the validation method's method.
    int pos = data.locate("&PN.CAT&", 1, 1);
    // The marker is taken from both the value and display lists, and the popup is then always
    // shown.
    if (pos>0){
      data.delete(1, pos);
      data.delete(2, pos);
      setShowPopupAlways(true);
    }
    super.fireAllData(input, data);
  }

  public String[] getValidationModes(){
    // Control field 28 adds "Active Products" at the front, which shifts every other mode's index
    // by one.
    if (Tools.uniBoolean(Common.getField(28))){
      return new String[]{"Active Products", "Primary Index", "Catalog Index"};
    }
    return new String[]{"Primary Index", "Catalog Index"};
  }
  /**
   * The increment must be presevered since we're dealing with the 0,1-based
   * index and the number => caption reference for the called program.
   */
  public int getDefaultHelpMode(){
    // Moves to the next mode, wrapping to 0 past the last: with three modes, mode 2 gives 0.
    if (Tools.uniInt(getValidationMode()) + 1 >= getValidationModes().length){
      return 0;
    }
    return Tools.uniInt(getValidationMode()) + 1;
  }

  public String getMultiConversion(){
    return "CALL SEL.CONV.PRD";
  }

  protected String translateMode(String mode_index){
    int index = 0;
    try{
      index = java.lang.Integer.parseInt(mode_index);
    }
    catch (java.lang.NumberFormatException e){
      index = 0;
    }
    //Alter the mode by the portion for the index that Eclipse uses.
    return "" + (index + 1);
  }

  protected boolean respect_line_family = true;

  private static final String CLASS_NAME = ProductValidation.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
