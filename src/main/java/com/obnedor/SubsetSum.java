package com.obnedor;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JProgressBar;

/**
 *  SubsetSum takes in an EDynArray & finds the best subsets to match the
 *  target.
 */
public class SubsetSum {

	/**
	 * Each line of lines holds a value in field 1 and a line index in field 2. The result holds
	 * the best sum in field 1, followed by the contributing indexes. An exact single-line match
	 * instead returns "EXACT", a char 253 mark, the target, and then the matching indexes.
	 */
	public static EDynArray findBestFit(EDynArray lines, int target, double accuracy,
	                                    JProgressBar progress_bar) throws OutOfMemoryError {

		int count = lines.dcount( );
		double approx_per = accuracy;
		int last_ct = 1;

		ArrayComparator comparator = new ArrayComparator();
		ValueNode[] list = new ValueNode[1];

		EDynArray exact = new EDynArray( );
		for (int i = 1; i <= count; ++i) {
			if (lines.toInt(i, 1) == target) {
				exact.set(1, "EXACT" + (char) 253 + target);
				exact.set(-1, lines.get(i, 2));
			}
		}
		if (!exact.equals("")) return exact;

		// The tolerance is spread across the lines. For example, accuracy 0.9 with 10 lines gives
		// 1 - 0.1/10 = 0.99 per pass, so the pruning errors compound back to about 0.9.
		if( approx_per < 1.0 )
			approx_per = 1.0 - ((1.0-approx_per)/((double)count));

		if (progress_bar != null) {
			progress_bar.setMaximum(count);
			progress_bar.setValue(0);
		}
		// Sentinel node with sum 0 and index -1. Chains end here, and the result loop skips it.
		list[0] = new ValueNode(0, (short) -1, null);
		outer:
		for (int i = 0; i < count; ++i) {
			if (progress_bar != null) // Update progress bar
				progress_bar.setValue(i);
			if (i % 10 == 0)
				Thread.yield();
			int cur_value = Tools.uniInt(lines.get(i+1,1));
			// The index is narrowed to short, so line numbers above 32767 wrap around.
			short cur_index = (short) Tools.uniInt(lines.get(i+1,2));

			// Get a new list that is larger by the last_ct elements just read in
			ValueNode[] old_list = list;
			// Doubles the list: every kept partial sum, both with and without the current value.
			list = new ValueNode[last_ct*2];  // Could possibly run out memory at this point
			System.arraycopy( old_list,0,list,0,last_ct );
			for (int j = 0; j < last_ct; ++j)
				list[last_ct+j] = list[j].add(cur_value,cur_index); // Add current value

			old_list = null;
			System.gc(); // Force Garbage collection to make room for below elements

			// Sort the elements so that the smallest are at the top
			Arrays.sort(list, comparator);

			// Run list & discard elements that no longer add value
			// When a useless list is encountered, get rid of it
			int ct = list.length;
			int last_value = 0;
			// Slot 0, the smallest sum, is always kept. Sums above the target are cut off, and a
			// sum is kept only when it exceeds the last kept sum by the accuracy factor.
			last_ct = 1;
			for (int j = 1; j < ct; ++j) {
				cur_value = list[j].value;
				if (cur_value == target) {
					last_ct = j+1;
					// last_ct now points to the exact sum, so the result below is built from it.
					break outer; // Exact match found, stop processing lines
				}
				if (cur_value > target) break;
				if (last_value < approx_per*cur_value) {
					list[last_ct++] = list[j];
					last_value = cur_value;
				}
			}
		}
		if (last_ct > 0) {
			// The last kept node holds the largest sum that is no more than the target. Its chain
			// gives the contributing line indexes.
			ValueNode node = list[last_ct-1];
			EDynArray result = new EDynArray("" + node.value);
			int line = 0;
			while (node != null) {
				if (node.index > 0) {
					++line;
					result.set(line+1, "" + node.index);
				}
				node = node.next;
			}

			return result;
		}
		else {
			return new EDynArray( );
		}
	}

	/**
	 * Internal helper class to store data in a linked list.
	 */
	protected static class ValueNode {
		public int value;
		public short index; // Line number contributed to this value
		public ValueNode next;

		public ValueNode(int value, short index, ValueNode next) {
			this.value = value;
			this.index = index;
			this.next = next;
		}

		public ValueNode add(int value,short index) {
			return new ValueNode(value+this.value, index, this);
		}
	}

	/**
	 * Helper class to compare stored linked lists by their value.
	 */
	protected static class ArrayComparator implements Comparator {

		public int compare (Object o1, Object o2) {
			int value_one = ((ValueNode)o1).value;
			int value_two = ((ValueNode)o2).value;

			if (value_one < value_two) {
				return -1;
			} else if (value_one == value_two) {
				return 0;
			} else {
				return 1;
			}
		}

		/**
		 * Defers to obj.equals(this). This is only meaningful when obj has its own equality test.
		 */
		public boolean equals (Object obj) {
			return obj.equals (this);
		}
	}
}
