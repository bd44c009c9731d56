/*
 * Keeps an ordered list of sort keys in two parallel vectors, column numbers and directions. Index
 * i in both vectors belongs to the same key, and lower indices come first. Every way of adding a
 * key goes through addColumn, which checks the direction and moves an existing column to the end,
 * so a column appears at most once. The setSortValue forms replace the whole list, and clone
 * rebuilds a copy the same way.
 */
package com.obnedor.table;

import com.obnedor.EDynArray;

import java.io.Serializable;
import java.util.Vector;

/**
 * Multiple column sort information for a table.
 * <p>
 * This class is mutable.
 */
public class TableSortDescriptor implements Serializable, Cloneable
{
    public static final int ASCENDING = 0;
    public static final int DESCENDING = 1;

    public int getColumnCount()
    {
        return cols.size();
    }

    /**
     * i is a position in key order, not a column number. A position outside 0..getColumnCount()-1
     * makes the Vector throw.
     */
    public int getColumn(int i)
    {
        return (cols.elementAt(i));
    }

    public int getDirection(int i)
    {
        return (dirs.elementAt(i));
    }

    public void setSortValue(EDynArray values)
    {
        int i, col_ct;

        int[] cols;
        int[] dirs;

        // Each entry of field 1 is one key: its first sub-part is read as the column and its
        // second as the direction.
        col_ct = values.dcount(1);
        cols   = new int[col_ct];
        dirs   = new int[col_ct];

        for (i = 0; i < col_ct; i++)
        {
			cols[i] = values.toInt(1, i+1, 1);
			dirs[i] = values.toInt(1, i+1, 2);
        }

        setSortValue(cols, dirs);
	}

    public void setSortValue(int col, int dir)
    {
        setSortValue(new int[] { col }, new int[] { dir });
    }

    public void setSortValue(int[] c, int[] d)
    {
        clear();

        // d must be at least as long as c. The list is already cleared before the loop, so a
        // failure part-way leaves only the keys added so far.
        for (int col_ct = 0; col_ct < c.length; col_ct++)
                addColumn(c[col_ct], d[col_ct]);
    }

    public void addColumn(int col, int dir)
    {
        Integer c;

        // The direction is checked before anything is removed, so a bad direction leaves the
        // descriptor unchanged.
        if (dir != ASCENDING && dir != DESCENDING)
            throw new IllegalArgumentException("Invalid direction");

        c = new Integer(col);

        // Re-adding a column moves it to the end. For example, keys [3 ascending, 5 descending]
        // plus addColumn(3, DESCENDING) become [5 descending, 3 descending].
        removeColumn(col);

        cols.addElement(c);
        dirs.addElement(new Integer(dir));
    }

    public void removeColumn(int col)
    {
        int i = cols.indexOf(new Integer(col));

        // Removing a column that is not present does nothing.
        if (i != -1)
        {
            cols.removeElementAt(i);
            dirs.removeElementAt(i);
        }
    }

    public void clear()
    {
        cols.removeAllElements();
        dirs.removeAllElements();
    }

    /**
     * Returns the key position of column c, or -1 when the column is not a sort key.
     */
    public int indexOf(int c)
    {
        return cols.indexOf(new Integer(c));
    }

    public Object clone()
    {
        // Builds a new descriptor through setSortValue instead of super.clone, so the copy never
        // shares the vectors with this one.
        TableSortDescriptor sd = new TableSortDescriptor();
        int                 cc = getColumnCount();
        int[]               cs = new int[cc];
        int[]               ds = new int[cc];

        for ( int i = 0; i < cc; ++i )
        {
            cs[ i ] = getColumn( i );
            ds[ i ] = getDirection( i );
        }

        sd.setSortValue( cs, ds );

        return ( sd );
    }

        public boolean containsColumn(int check_column)
        {
                return cols.contains(new Integer(check_column));
        }

	public EDynArray getSortData()
	{
		EDynArray sortData = new EDynArray();

		int colCt = getColumnCount();

		for(int col = 0; col<colCt; col++)
		{
			int column = getColumn(col);
			int direction = getDirection(col);

			// Each key becomes one string: the column, a fixed separator character, then the
			// direction. For example, column 4 descending gives "4", the separator, then "1".
			sortData.set(1, -1, column+"\u00fc"+direction);
		}

		return sortData;
	}

    /* <code>cols</code> Vector of integers contain the columns in which to sort by. */
	protected Vector<Integer> cols = new Vector<Integer>();
    /* <code>dirs</code> Vector of integers contain the directions of the sort columns. */
    protected Vector<Integer> dirs = new Vector<Integer>();
}
