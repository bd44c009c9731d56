/*
 * One-row standard input on row yPos covering columns xPos to xPos + width - 1, the span that
 * isWithinBound tests.
 */
package com.obnedor.userdefined;

public class UDInput extends AbstractUDField
{
    public UDInput(int xPos, int ypos, int length) {
        super(xPos, ypos, length, 1);
        this.inputType = UDForm.STANDARD;
    }

    public boolean isWithinBound(int x, int y) {
        return (y == yPos && (x >= xPos && x < xPos + getWidth()));
    }
}
