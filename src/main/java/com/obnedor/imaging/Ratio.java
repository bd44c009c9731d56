package com.obnedor.imaging;

/**
 * A mutable pair of x and y factors. The multiply methods change this instance and return it for
 * chaining.
 */
public class Ratio
{
	public double x = 0;
	public double y = 0;

	//-----------------------------------------------------------------------------------------------------------------
	// Contructors
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Creates a new ratio based on the x and y values provided
	 *
	 * @param x
	 * @param y
	 */
	public Ratio(double x, double y)
	{
		this.setValue(x, y);
	}

	/**
	 * Creates a new ratio based on the other ratio. (Constructor Copy)
	 *
	 * @param r
	 */
	public Ratio(Ratio r)
	{
		this.setValue(r);
	}

	//-----------------------------------------------------------------------------------------------------------------
	// PUBLIC METHODS
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Checks to see if the other value matches this value
	 */
	public boolean equals(Ratio value)
	{
		// This overloads Object.equals rather than overriding it, so hash-based collections will
		// not use it. A null argument throws.
		return value.x == this.x && value.y == this.y;
	}

	/**
	 * Sets the value of this ratio
	 *
	 * @param x
	 * @param y
	 */
	public void setValue(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	/**
	 * Multiplies the ratio values by x
	 *
	 * @param x
	 * @return
	 */
	public Ratio multiply(double x)
	{
		this.x *= x;
		this.y *= x;
		return this;
	}

	/**
	 * Multiplies this value by the x and y value.
	 *
	 * @param x
	 * @param y
	 * @return
	 */
	public Ratio multiply(double x, double y)
	{
		this.x *= x;
		this.y *= y;
		return this;
	}

	/**
	 * Multiplies this value by the ratio value.
	 *
	 * @param r
	 * @return
	 */
	public Ratio multiply(Ratio r)
	{
		this.x *= r.x;
		this.y *= r.y;
		return this;
	}

	public String toString()
	{
		return "Ratio[" + this.x + ", " + this.y + "]";
	}

	/**
	 * Copies the x and y values of the other ratio.
	 *
	 * @param r
	 */
	public void setValue(Ratio r)
	{
		this.x = r.x;
		this.y = r.y;
	}

	/**
	 * Returns an independent copy, unlike the multiply methods, which change this instance.
	 */
	public Ratio getRatio()
	{
		return new Ratio(x, y);
	}
}
