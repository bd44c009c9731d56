/*
 * A Swing text document that screens every insert so the field holds only a number that fits a
 * configured format, sign rule and range, and that also works as a small calculator. Each insert
 * is checked for allowed characters, then for digit limits taken from the NumberFormat, then for
 * the value the text would have afterwards; any failure beeps and drops the whole insert. Typing
 * one of + - / * on its own, other than a minus at the start, stores the current value and that
 * operator instead of inserting it. The next operator, or a call to doComputation, applies the
 * stored operator and replaces the text with the result.
 */
package com.obnedor.inputs;

import java.awt.Toolkit;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class NumberDocument extends PlainDocument 
{
	
	public NumberDocument(NumberInput parent, int decimal_places, 
		boolean display_all) 
	{
		this.parent = parent;
		format = createFormater(decimal_places, display_all);
	}


	/**
	 * Unlike the first constructor, this one also caps the number of integer digits.
	 */
	public NumberDocument(NumberInput parent, int maxIntegerPlaces, 
			int maxDecimalPlaces, boolean displayAll)
	{
		this.parent = parent;
		format = createFormater(maxIntegerPlaces, maxDecimalPlaces, displayAll);
	}
	

	public boolean isNegativesAllowed() 
	{
		return negs_allowed;
	}


	public void setNegativesAllowed(boolean negs_allowed) 
	{
		this.negs_allowed = negs_allowed;
	}


	public void setMaximumRange(double value)
	{
		this.upper_range = value;
	}

	
	public double getMaximumRange()
	{
		return this.upper_range;
	}


	public void setMinimumRange(double value)
	{
		this.lower_range = value;
	}

	
	public double getMinimumRange()
	{
		return this.lower_range;
    	}


	public void insertString(int offset, String ins, 
							 AttributeSet attribute_set)
		throws BadLocationException
	{
		int currentLength = getLength();
		String old = getText(0,currentLength);
		int len = ins.length();
		boolean hasDot = old.indexOf('.') != -1;

		for (int i = 0; i < len; i++)
		{
			char c = ins.charAt(i);
			if (!Character.isDigit(c) && !(c == '.'  && !hasDot) && 
				(VALID_OPS.indexOf(c) == -1) && (c != ',')) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
		}

		if (ins.length() == 1) 
		{
			char c = ins.charAt(0);

			if(c == '.' && format.getMaximumFractionDigits() == 0)
			{
				Toolkit.getDefaultToolkit().beep();
            	return;
			}
			if (Character.isDigit(c))
			{
				int dotIndex = old.indexOf(".");
				int digitsPastDot;
				if (dotIndex == -1)
				{
					digitsPastDot = 0;
				} 
				else
				{
					// digitsPastDot also counts the dot itself: with a maximum of 2 fraction
					// digits, "1.2" gives 2 and accepts a third digit, while "1.25" gives 3 and
					// rejects it.
					digitsPastDot = (currentLength - dotIndex);
				}

				if (dotIndex != -1) 
				{
					if (offset > dotIndex && digitsPastDot > format.getMaximumFractionDigits()) 
					{
						Toolkit.getDefaultToolkit().beep();
						return;
					}
				} 
				else if (currentLength == format.getMaximumIntegerDigits())
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}

			// An operator starts a calculation, except a leading minus sign
			if(((c != '-') || (offset != 0)) && (VALID_OPS.indexOf(c) != -1)) 
			{
				String new_value;
	
				// 64 is the code of '@', the NO_OP marker; a pending operator is applied first, so
				// typing "2", "+", "3", "*" shows 5 before the multiplication starts.
				if(op != 64) 
				{
					new_value = doComputation();
					super.remove(0, getLength());
					super.insertString(0, new_value, attribute_set);
				}
	
				op = c;
				// The operator character is never inserted; the current value becomes the left
				// operand, and the text is selected so that the next digits typed replace it.
				sv_value = convertToDouble(getText(0, getLength()));
				((DefaultInputEditor) parent.getEditor()).selectAll();
				((DefaultInputEditor) parent.getEditor()).repaint();
				return;	
			}
		} 


		String full;
		if (offset < 1)
		{
			full = ins;
		} 
		else
		{
			// full is the text as it would read after the insert, e.g. old "12", offset 1 and ins
			// "5" give "152".
			full = old.substring(0,offset) + ins;
		}
		if (old.length() > offset)
		{
			full += old.substring(offset);
		}

		if (!negs_allowed && full.startsWith("-"))
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		// An entry with fewer characters than the minimum's whole part may still grow into range,
		// so only a negative entry or one at least that long is held to the minimum.
		double value = convertToDouble(full);
		// For a minimum of 100, "5" is accepted because it is shorter than three characters, but
		// "050" is rejected because it has three characters and the value 50.
		if(value < this.lower_range && (value < 0 || full.length() >= String.valueOf((long) this.lower_range).length()))
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		else if(value > this.upper_range)
		{
			Toolkit.getDefaultToolkit().beep();
	    		return;
		} 

		super.insertString(offset, ins, attribute_set);
	}


	public NumberFormat getFormat() 
	{
		return format;
	}


	public char getOperation() 
	{
		return op;
	}


	/**
	 * The stored value is the left operand, e.g. sv_value 10, op '-' and text "4" give "6"; a
	 * negative result becomes 0 when negatives are not allowed, unparseable text is returned
	 * unchanged, and in every case the operator is reset to NO_OP.
	 */
	public String doComputation() throws BadLocationException 
	{
		String result = getText(0, getLength());

		try
		{
			double v2 = format.parse(result).doubleValue();

			switch(op) 
			{
				case '+':
					v2 = sv_value + v2;
				break;

				case '-':
					v2 = sv_value - v2;
				break;

				case '/':
					v2 = sv_value / v2;
				break;

				case '*':
					v2 = sv_value * v2;
				break;

				default:
			}

			if(v2 < 0 && !negs_allowed) 
			{
				v2 = 0.00;
			} 

			result = format.format(v2);
		}
		catch(Exception e)
		{}

		op = '@';
		return result;
	}

	
	/**
	 * Unparseable text such as "" or a lone "-" counts as 0 in the range checks.
	 */
	private double convertToDouble(String value) 
	{
		double result = 0.00;
		
		try 
		{
			result = format.parse(value).doubleValue();
		}
		catch(ParseException e)
		{}
		
		return result;
	}


	/**
	 * Changes the shared format in place, so later inserts are checked against the new limits;
	 * this variant leaves the integer-digit maximum as it was.
	 */
	public void configureFormater(int decimal_places, boolean display_all)
    	{
		format.setGroupingUsed(false);
		format.setMinimumIntegerDigits(1);
		format.setMaximumFractionDigits(decimal_places);

		if (display_all) 
		{
			format.setMinimumFractionDigits(decimal_places);
		} 
		else 
		{
			format.setMinimumFractionDigits(0);
		}
    	}

    
	public void configureFormater(int maxIntegerPlaces, int decimal_places, boolean display_all)
	{
		format.setGroupingUsed(false);
		format.setMinimumIntegerDigits(1);
		format.setMaximumIntegerDigits(maxIntegerPlaces);
		format.setMaximumFractionDigits(decimal_places);
	
		if (display_all) 
		{
			format.setMinimumFractionDigits(decimal_places);
	    	} 
		else 
		{
	    		format.setMinimumFractionDigits(0);
		}
	}
	

	public static NumberFormat createFormater(int decimal_places, boolean display_all) 
	{
		return createFormater(decimal_places, display_all, false);
	}


	public static NumberFormat createFormater(int maxIntegerPlaces, int maxDecimalPlaces, 
			boolean displayAll)
	{
		NumberFormat formatter = createFormater(maxDecimalPlaces, displayAll, false);

		formatter.setMaximumIntegerDigits(maxIntegerPlaces);

		return formatter;
	}
	

	public static DecimalFormat createFormater(int maxIntegerPlaces, int maxDecimalPlaces, 
		boolean displayAll, boolean useGrouping)
	{
		DecimalFormat formatter = createFormater(maxDecimalPlaces, displayAll, useGrouping);

		formatter.setMaximumIntegerDigits(maxIntegerPlaces);

		return formatter;
	}


	/**
	 * Every overload builds its format here; with display_all, the minimum fraction digits equal
	 * the maximum, so 2 places format 5 as "5.00" rather than "5".
	 */
	public static DecimalFormat createFormater(int decimal_places, boolean display_all, 
			boolean use_grouping)
	{
		DecimalFormat format = new DecimalFormat();
		format.setGroupingUsed(false);
		format.setMinimumIntegerDigits(1);

		format.setMaximumFractionDigits(decimal_places);

		if (display_all)
		{
			format.setMinimumFractionDigits(decimal_places);
		} 
		else 
		{
			format.setMinimumFractionDigits(0);
		}

		if(use_grouping)
			format.setGroupingUsed(true);

		return format;
	}


	/**
	 * The pending operator and its left operand persist between inserts until doComputation resets
	 * the operator.
	 */
	private char op = '@';
	private double sv_value = 0.00;
	private boolean negs_allowed	= false;
	private NumberInput parent;
	private NumberFormat format;

	/**
	 * The defaults leave the value unbounded until setMinimumRange or setMaximumRange is called.
	 */
	private double lower_range	= -Double.MAX_VALUE;
	private double upper_range = Double.MAX_VALUE;
    
	private static final String VALID_OPS = "+-/*";
	public static final char NO_OP		= '@';
}
