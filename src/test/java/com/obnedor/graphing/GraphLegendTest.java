package com.obnedor.graphing;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnedor.DynArray;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The legend of a graph that shows: a change of its labels is laid out at once.
 */
class GraphLegendTest
{
	@Test
	void clearingTheLabelsWhileTheLegendShowsLaysItOutAgain() throws Exception
	{
		GraphOptions options = new GraphOptions();
		options.setSecondaryLabels(new DynArray("North"));
		GraphLegend[] legend = new GraphLegend[1];
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			legend[0] = new GraphLegend(options, null);
			frame[0] = new JFrame("legend");
			frame[0].add(legend[0]);
			frame[0].setSize(300, 200);
			frame[0].setVisible(true);
		});
		// once the window shows and its first layout is done
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> options.setSecondaryLabels(new DynArray("")));
		// once the layout that the change queued has run
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});

		boolean[] valid = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			valid[0] = legend[0].isValid();
			frame[0].dispose();
		});
		assertTrue(valid[0]);
	}
}
