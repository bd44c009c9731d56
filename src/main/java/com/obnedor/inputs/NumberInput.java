package com.obnedor.inputs;

import com.obnedor.Currency;
import com.obnedor.EComponent;
import com.obnedor.EDynArray;
import com.obnedor.EFocusHandler;
import com.obnedor.EFocusTraversalPolicy;
import com.obnedor.Tools;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.math.BigDecimal;
import java.text.NumberFormat;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * The <code>NumberInput</code> class is used to represent data field 
 * in user interface where numbers can be entered and pass through 
 * a validation rules.
 */
public class NumberInput extends InputField
{

     

   /**
    * Creates a NumberInput object without specifying the number of decimal places.
    * @param help_id an ID of the field.
    */
   public NumberInput(String help_id)
   {                   
      this(help_id, 0, 0, false, (Validation)null);
   }

   /**
    * Creates a NumberInput object with the given number of decimal places.
    * @param help_id an ID of the field.
    * @param decimal_places number of decimal places
    */
   public NumberInput(String help_id, int decimal_places)
   {                   
      this(help_id, decimal_places, 0, false, (Validation)null);
   }

   /**
    * Creates a NumberInput object with the given number of decimal places.
    * @param help_id an ID of the field.
    * @param decimal_places number of decimal places
    * @param display_all if is true, then zeroes fill decimal places
    */
   public NumberInput(String help_id, int decimal_places, boolean display_all)
   {                   
      this(help_id, decimal_places, 0, display_all, (Validation)null);
   }

   /**
    * Creates a NumberInput object with specified the number of decimal places.
    * @param help_id an ID of the field.
    * @param decimal_places number of decimal places
    * @param mr_conversion M-R, D-R or similar number conversion to a long value. 
    * The value entered still displays without any conversion, but the value is converted 
    * to the format before storing. For example, when the mr_conversion is set to 2, 
    * the entry of 1 is stored as 100. It continues to display as 1. 
    * @param display_all if is true, then zeroes fill decimal places
    * 
    */
   public NumberInput(String help_id, int decimal_places, int mr_conversion, boolean display_all)
   {                   
      this(help_id, decimal_places, mr_conversion, display_all, (Validation)null);
   }

   /**
    * Creates a NumberInput object with a currency.
    * @param help_id an ID of the field.
    * @param decimal_places number of decimal places
    * @param mr_conversion M-R, D-R or similar number conversion to a long value. 
    * The value entered still displays without any conversion, but the value is converted 
    * to the format before storing. For example, when the mr_conversion is set to 2, 
    * the entry of 1 is stored as 100. It continues to display as 1.
    * @param display_all if is true, then zeroes fill decimal places
    * @param currency a Currency object with rate
    */
   public NumberInput(String help_id, int decimal_places, int mr_conversion, boolean display_all, Currency currency)
   {                   
      this(help_id, decimal_places, mr_conversion, display_all, (Validation)null, currency);
   }

   /**
    * Creates a NumberInput object with specified the number of decimal places.
    * @param help_id an ID of the field.
    * @param decimal_places number of decimal places
    * @param mr_conversion M-R, D-R or similar number conversion to a long value. 
    * The value entered still displays without any conversion, but the value is converted 
    * to the format before storing. For example, when the mr_conversion is set to 2, 
    * the entry of 1 is stored as 100. It continues to display as 1.
    * @param display_all if is true, then zeroes fill decimal places
    * @param val validation to be performed on the data
    */
   public NumberInput(String help_id, int decimal_places, int mr_conversion, boolean display_all, Validation val)
   {                   
      this(help_id, decimal_places, mr_conversion, display_all, val, null);
   }

   /**
    * Creates a NumberInput object with a currency.
    * @param help_id an ID of the field.
    * @param decimal_places number of decimal places
    * @param mr_conversion M-R, D-R or similar number conversion to a long value. 
    * The value entered still displays without any conversion, but the value is converted 
    * to the format before storing. For example, when the mr_conversion is set to 2, 
    * the entry of 1 is stored as 100. It continues to display as 1.
    * @param display_all if is true, then zeroes fill decimal places
    * @param val validation to be performed on the data
    * @param currency a Currency object with rate
    * @see com.obnedor.Currency
    */
   public NumberInput(String help_id, int decimal_places, int mr_conversion, boolean display_all, Validation val, Currency currency)
   {  
      // The field is created before any of this class's own fields are set, so configureEditor
      // sees decimals as 0 and display_all as false; the document is therefore reconfigured below
      // once the real values are known.
      super(help_id,null,-1,true);
      super.setValidation(new NumberValidation(val));
   
      decimals = decimal_places;
      this.display_all = display_all;
      this.mr_conversion = mr_conversion;
      this.currency = currency;
      
      // The cast holds because configureEditor always installs a NumberDocument; format is taken
      // from the document so that the setters below change the same formatter the document uses.
      NumberDocument doc = (NumberDocument)getEditor().getDocument();
      doc.configureFormater(decimal_places, display_all);
      format = doc.getFormat();
      this.help_id = help_id;
   }
   
   /**
    * Creates a NumberInput object with specified the number of decimal places and max integer places.
    * @param help_id an ID of the field.
    * @param decimal_places number of decimal places
    * @param max_int_places maximum number of places before decimal point
    * @param mr_conversion M-R, D-R or similar number conversion to a long value. 
    * The value entered still displays without any conversion, but the value is converted 
    * to the format before storing. For example, when the mr_conversion is set to 2, 
    * the entry of 1 is stored as 100. It continues to display as 1.
    * @param display_all if is true, then zeroes fill decimal places
    * @param val validation to be performed on the data
    * @param currency a Currency object with rate
    * @see com.obnedor.Currency
    */
   public NumberInput(String help_id, int max_int_places, int decimal_places, int mr_conversion, boolean display_all, Validation val, Currency currency)
   {  
      super(help_id,null,-1,true);
      super.setValidation(new NumberValidation(val));
      
      m_maxIntegerPlaces = max_int_places;
      decimals = decimal_places;
      this.display_all = display_all;
      this.mr_conversion = mr_conversion;
      this.currency = currency;
      
      NumberDocument doc = (NumberDocument)getEditor().getDocument();
      // Same order as the other full constructor, but the formatter is also given the
      // integer-digit limit and help_id is left to the superclass.
      doc.configureFormater(max_int_places, decimal_places, display_all);
      format = doc.getFormat();
   }
   
   /**
    * Changes the number of decimal places for this object
    * @param decimal_places number of decimal places
    */
   public void setDecimalPlaces(int decimal_places)
   {
   	  decimals = decimal_places;
      // Only the maximum is changed unless display_all is set, so a value like 1.5 with 3 places
      // shows as 1.5 rather than 1.500.
      format.setMaximumFractionDigits(decimals);
	  if(display_all)
            format.setMinimumFractionDigits(decimals);
   }
   
    /**
    * Changes the number of integer places for this object.
    * @param integerPlaces the number of integer places
    */   
   public void setIntegerPlaces(int integerPlaces)
   {
   	  m_maxIntegerPlaces = integerPlaces;
   	  format.setMaximumIntegerDigits(integerPlaces);
   }
   
   
   /**
    * Changes the number of decimal places and the M-R, D-R or similar number conversion 
    * for this object.
    * @param conv  M-R, D-R or similar number conversion to a long value. 
    * The value entered still displays without any conversion, but the value is converted 
    * to the format before storing. This value also sets the number of decimal places.
    */
   public void setMRAndDecimalPlaces(int conv)
   {
      // Forcing display_all makes every converted place visible: with conv 2, an entry stored as
      // 100 displays as 1.00.
      display_all = true;
      setDecimalPlaces(conv);
      setMRConversion(conv);
   }
   
   /**
    * Changes the M-R conversion for this object
    * @param mr_conv M-R, D-R or similar number conversion to a long value. 
    * The value entered still displays without any conversion, but the value is converted 
    * to the format before storing.
    */
   public void setMRConversion(int mr_conv)
   {
      mr_conversion = mr_conv;
   }
   
   /**
    * {@inheritDoc} 
    */
   protected void configureEditor()
   {
      // Called while the superclass is still being constructed, before this class's field
      // initializers and constructor body have run.
      DefaultInputEditor def = ((DefaultInputEditor)editor);
      def.setDocument(new NumberDocument(this,decimals, display_all));
      setHorizontalAlignment(JTextField.RIGHT);   
      // The margin is cloned so the Insets held by the editor is not changed in place; the wider
      // left margin leaves room for the operation marker painted in the editor.
      Insets m = (Insets)def.getMargin().clone();
      m.left = 7;
      def.setMargin(m);      
   }
   
   /**
    * {@inheritDoc} 
    */
   protected InputFieldEditor createEditor()
   {
      return new DefaultInputEditor(this)
      {
         public void paintComponent(Graphics g)
         {
            super.paintComponent(g);
            Color sv = g.getColor();
            g.setColor(Color.red);
            // The marker is drawn at the border's top-left corner, inside the margin, by moving
            // the origin there for the duration of the paint.
            Insets insets = getBorder().getBorderInsets(this);            
            insets.left -= getMargin().left;
            g.translate(insets.left,insets.top);            
            // draws a small marker of the pending arithmetic operation
            switch(((NumberDocument)getDocument()).getOperation())
            {	
            // '*' falls through into '/', so multiplication draws both diagonals as an X and
            // division draws one.
            case '*':               	  
               g.drawLine(1,1,5,5);                  
	      case '/':                  
	   	   g.drawLine(5,1,1,5);   
	   	break;
	      // '+' falls through into '-', so addition draws a vertical stroke plus the horizontal
	      // one, forming a cross.
	      case '+':
	   	   g.drawLine(3,1,3,5);
	      case '-':	   	   
	   	   if(!isFirstClick)
	           g.drawLine(1,3,5,3);
	   	   break;
            }
            // The origin and colour are restored so later painting by Swing is not shifted or
            // tinted red.
            g.translate(-insets.left,-insets.top);
            g.setColor(sv);
         }
         
         public void replaceSelection(String content)
         {
         	// A single "-" is counted; on the second one the text saved at the first "-" is
         	// restored and the minus is appended as an operator.
         	if(content.length() == 1 && "-".indexOf(content.charAt(0)) >= 0)
         	   countClick++;         	   
            if(content.length() == 1 && "-".indexOf(content.charAt(0)) >= 0 && countClick == 2)            
               this.setText(compContent);
         	// Operator characters are appended at the end of the text whatever the selection is,
         	// and never replace selected text.
         	if((content.length() == 1 && "-".indexOf(content.charAt(0)) >= 0 && countClick == 2) || 
         	   (content.length() == 1 && "+*/".indexOf(content.charAt(0)) >= 0))
         	{         		
         	   try{getDocument().insertString(this.getText().length(), content, null);}
         	   catch(Exception e){}
         	   return;            
            }
            else
            {	
               // The first "-" is passed to normal replacement so it can act as a sign, and the
               // text before it is saved for the second press.
               if(content.length() == 1 && "-".indexOf(content.charAt(0)) >= 0 && NumberInput.this.isFirstClick)
               {            	
            	   NumberInput.this.isFirstClick = false;            	
            	   NumberInput.this.compContent = this.getText();            	   
               }
         	}
         	super.replaceSelection(content);
         }
         
      };
   }
   
   /**
    * Changes a horizontal alignment of text in the editor.
    * @param justification constant from JTextField
    * @see javax.swing.JTextField
    * @see javax.swing.SwingConstants
    */
   public void setHorizontalAlignment(int justification)
   {
      ((DefaultInputEditor)editor).setHorizontalAlignment(justification);
   }

   
   /** Returns the maximum range value that this field can contain.
    * @return maximum range value, or 0 if the editor has no number document
    * @see #setMaximumRange
    */
   public double getMaximumRange()
   {
      Document d = editor.getDocument();
      if(d instanceof NumberDocument)
         return ((NumberDocument)d).getMaximumRange();
      return 0;
   }

   /** Sets the maximum range value that this field can contain.
    * @param n maximum range value
    * @see #setMinimumRange
    */
   public void setMaximumRange(double n)
   {
      Document d = editor.getDocument();
      if(d instanceof NumberDocument)
         ((NumberDocument)d).setMaximumRange(n);
   }
   
   /** Returns the minimum range value that this field can contain.
    * @return minimum range value, or 0 if the editor has no number document
    * @see #setMinimumRange
    */
   public double getMinimumRange()
   {
      Document d = editor.getDocument();
      if(d instanceof NumberDocument)
         return ((NumberDocument)d).getMinimumRange();
      return 0;
   }

   /** Sets the minimum range value that this field can contain.
    * @param n minimum range value
    * @see #setMaximumRange
    */   
   public void setMinimumRange(double n)
   {
      Document d = editor.getDocument();
      if(d instanceof NumberDocument)
         ((NumberDocument)d).setMinimumRange(n);
   }
   
   /**
    * Returns the ID of the field as a long.
    * @return ID of the field as a long
    */
   public long getLongValue()
   {
      return Tools.uniLong(getID());
   }
   
   /**
    * Sets an ID or text value of the field.
    * @param text value to set in the field
    */
   public void setText(String text)
   {
      setID(text);
   }
   
   /**
    * Sets a value to be used as an ID for the field.
    * @param id ID to set in to the field.
    */
   public void setID(String id)
   {
      resetSubtractionValues();
      String display;
      // "***" is shown as is, with no conversion or formatting.
      if(id.equals("***"))
         display = "***";
      else
      {
         if(mr_conversion > 0)
            display = Tools.oconvMR(id, mr_conversion);
         else
            display = id;
         // A rate of 0 or 1 leaves the value unchanged; otherwise the stored value is divided by
         // the rate for display, the inverse of the multiply done in validation.
         if(currency != null && currency.getRate() != 1 && currency.getRate() != 0)
            display = ""+Tools.uniDouble(display)/(currency.getRate());
        
         // An empty value stays blank unless disp_null_as_zero is set, in which case it is
         // formatted as a number.
         if( ! disp_null_as_zero && display.equals(""))
            ; // without any modification 
         else if (display.length() > 12)
            display = format.format(new BigDecimal(display));
         else
            display = format.format(Tools.uniDouble(display));
      }
      // The unconverted id is stored while the converted, formatted text is displayed.
      super.setID(id);
      super.setDisplayString(display);
   }
   
   /**
    * The display argument is ignored; the display is always rebuilt from the id.
    */
   public void setValue(String id, String display)
   {
      setID(id); 
   }
   
   /**
    * Sets a value to be used for the ID and a value for the display. 
    * @param value id or display string
    */
   public void setValue(String value)
   {
      setID(value);      
   }

   public void setValue(EDynArray value)
   {
      // Element 1 is used as the id and element 3 as the overridden flag.
      setID(value.toString(1));
      setOverriden(value.toBoolean(3));
   }
   
   /**
    * Sets a validation for the field. The validation is wrapped and
    * processed as an internal validation.
    * @param v validation object to be associated with the field.
    * @see #getValidation
    */
   public void setValidation(Validation v)
   {
      super.setValidation(new NumberValidation(v));
   }

   /**
    * Returns validation associated with the field.
    * @return instance of Validation
    * @see #setValidation
    */
   public Validation getValidation()
   {
      // Returns the wrapped validation, which may be null, not the NumberValidation wrapper.
      return ((NumberValidation)super.getValidation()).getValidation();
   }
   
   public int getMRConversion()
   {
      return mr_conversion;
   }
   
   public int getDecimalPlaces()
   {
      return decimals;
   }
   
   public void setNegativesAllowed(boolean negs_allowed)
   {
      ((NumberDocument)getEditor().getDocument()).setNegativesAllowed(negs_allowed);
   }
   
   public boolean isNegativesAllowed()
   {
      return ((NumberDocument)getEditor().getDocument()).isNegativesAllowed();
   }
   

   /**
    * Wraps any caller validation so pending arithmetic, M-R conversion and currency rate are
    * applied to the text before the wrapped validation sees it.
    */
   protected class NumberValidation extends Validation
   {
      public NumberValidation(Validation val)
      {
         internal_val = val;
      }      

      public int validate(InputField field, Object word, boolean help, String validation_mode)
      {
         String result, display = word.toString();
            
         NumberDocument doc = (NumberDocument)field.getEditor().getDocument();
         // '@' means no operation is pending; otherwise the computed result replaces the typed
         // text. A failed computation is logged and the typed text is validated instead.
         if(doc.getOperation() != '@')
         {
            try
            {
               display = doc.doComputation();
            }
            catch(Exception e)
            {
            	LOGGER.error("Failed to do computation for the doc.", e);
            }
         }
         if(mr_conversion > 0)
         {
            // A lone sign or point cannot be converted, so it is rejected with 1 before
            // conversion.
            if(display.trim().equals("-") || display.trim().equals("."))
               return 1;
            result = Tools.iconvMR(display, mr_conversion);
         }
         else
            result = display;
         
         // Multiplies by the rate and rounds through a 2-place M-R round trip; as in display, a
         // zero rate is excluded here.
         if(currency != null && currency.getRate() != 1 && currency.getRate() != 0)
            result = "" + Tools.iconvMR(Tools.oconvMR(Tools.uniDouble(result) * currency.getRate(), 2), 2);
                  
         if(internal_val != null)
            return internal_val.validate(field, result, help, validation_mode);
         else
         {
            if(result.equals(""))
            {
               fireInvalidData(field);
               return 1;
            }
            else
            {
               EDynArray array = new EDynArray(result);
               fireAllData(field, array);
            
               // Returns 2 when the result holds more than one value in its first attribute, 0 for
               // a single value, 1 for empty.
               if(array.dcount(1) > 1)
                  return 2;
               else
                  return 0;
            }
         }
      }
      public boolean hasButton()
      {
         if(internal_val != null)
            return internal_val.hasButton();
         else
            return false;
      }
      
      public Validation getValidation()
      {
         return internal_val;
      }
      
      public void buildHeader(EDynArray list)
      {
         if(internal_val != null)
            internal_val.buildHeader(list);
         else
            super.buildHeader(list);
      }
      
      public String getConversion()
      {
         if(internal_val != null)
            return internal_val.getConversion();
         else
            return super.getConversion();
      }
      
      public int getDefaultHelpMode()
      {
         if(internal_val != null)
            return internal_val.getDefaultHelpMode();
         else
            return super.getDefaultHelpMode();
      }
      
      public EDynArray getHeaderInfo()
      {
         if(internal_val != null)
            return internal_val.getHeaderInfo();
         else
            return super.getHeaderInfo();
      }
      
      public String[] getValidationModes()
      {
         if(internal_val != null)
            return internal_val.getValidationModes();
         else
            return super.getValidationModes();
      }
      
      public String getValidationString()
      {
         if(internal_val != null)
            return internal_val.getValidationString();
         else
            return super.getValidationString();
      }
      
      private Validation internal_val = null;
   }

   /**
    * oldId is null when called directly; then the current values are the old ones and the new id
    * must still be set. doSelectionMadeTask passes the old values after it has already set the id.
    */
   protected void selectionMade(String new_id, String new_disp, String oldId, String oldDisplay, boolean doTransfer)
   {       
      String old_id = id;
      String old_disp = internalGetDisplayString();

      if(oldId != null)
      {
         old_id = oldId;
         old_disp = oldDisplay;
      }

      if(oldId == null)
         setID(new_id);

      unlockValidation();
      // as in InputField.selectionMade: a component clicked while the number validated gets the
      // focus (a pressed button the click too) instead of the next field
      EFocusTraversalPolicy eftp = (getContentPane() == null || isTableCellEditor()) ? null : getContentPane().getEFocusTraversalPolicy();
      EComponent target = eftp == null ? null : eftp.getTransferStateNewTarget();
      Component trigger = eftp == null ? null : eftp.getTransferTriggerTarget();
      if(doTransfer && target == null)
          focusTransferHandler();
      handleFocusAfterSelect();
      
      // With display-null-as-zero, changing from empty to zero shows no visible change, so no
      // change event is fired.
      if( ! (disp_null_as_zero && old_id.equals("") && Tools.uniDouble(new_id) == 0.0) )
          if( ! old_id.equals(new_id))
              fireInputChangedWithoutTask(old_id, old_disp, new_id, getDisplayString());
              
      if(! isTableCellEditor())
         EFocusHandler.runTransferTargetAction(this); 
      if(doTransfer && target instanceof AbstractButton && target == trigger)
         ((AbstractButton) target).doClick(200);
   }

   /**
    * The id is set at once on the calling thread; the follow-up work runs on the content pane's
    * task manager unless there is none or validation is forced onto the same thread.
    */
   protected void doSelectionMadeTask(final String newID, final String disp, final boolean doTransfer)
   {
      final String oldId = id;
      final String oldDisplay = internalGetDisplayString();
      setID(newID);
      
      Runnable r = new Runnable()
      {
          public void run()
          {
              selectionMade(newID, disp, oldId, oldDisplay, doTransfer);
          }
      };      
      if(getContentPane() != null && doValidationOnSameThread == false)
         getContentPane().getTaskManager().submitTask(r);
      else
        r.run();
   }
   
    public NumberFormat getNumberFormater()
    {
        return format;
    }
   
    public void setGroupingUsed(boolean value)
    {
    	format.setGroupingUsed(value);
    }
    
    public void displayNullAsZero(boolean as_zero)
    {
        disp_null_as_zero = as_zero;
        // Re-applies the current id so the display is redrawn with the new empty-value rule.
        setID(getID());
    }
    
   protected int mr_conversion = 0;
   protected NumberFormat format;
   protected boolean display_all;
   protected int m_maxIntegerPlaces;
   protected int decimals;
   protected Currency currency;
   protected boolean disp_null_as_zero = false;

   
   private boolean isFirstClick = true;
   private int countClick = 0;
   private String compContent = "";
   
   private static final Logger LOGGER = Logger.getLogger(NumberInput.class);
   
   /**
    * Clears the two-minus state so each newly set value starts fresh.
    */
   private void resetSubtractionValues()
   {
      isFirstClick = true;
      countClick = 0;
      compContent = "";
   }
   
    public void setCurrency(Currency currency)
    {
        this.currency = currency;
    }
    
   public Currency getCurrency()
   {
      return currency;
   }
}
