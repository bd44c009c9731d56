/*
 * Shows one bar per routine from a shared SubroutineStatsMap, with the bar height in seconds for
 * either the routine's latest call or its current average, chosen by two radio buttons.
 * initContent builds the graph and fills it from the map; while the frame is open the pane listens
 * to the map and adds, updates or clears bars as events arrive. Bars are kept slot by slot in
 * three parallel DynArrays starting at 1, with nextPosition marking the first free slot. After
 * each change, display pushes the labels and data into the graph options.
 */
package com.obnedor.networkmonitor;

import com.obnedor.ContentPane;
import com.obnedor.DynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.graphing.GraphContainer;
import com.obnedor.graphing.GraphOptions;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SubroutineCallsMonitor extends ContentPane
	implements ActionListener, SubroutineStatsListener
{
	/**
	 * Each label serves as radio-button text and as its action command, which actionPerformed
	 * matches against; the hotkey becomes the button mnemonic.
	 */
	public enum Mode
	{
		LAST ("Last", 'L'),
	    AVERAGE ("Average", 'A');
	   
	    private final String label;
	    private final int hotkey;
	   
	    private Mode (String label, int hotkey) {
	        this.label = label;
	        this.hotkey = hotkey;
	    }

	    public int hotkey() {
	        return hotkey;
	    }

	    public String toString ()
	    {
	        return label;
	    }
	}
	
	protected Mode display_mode = Mode.LAST;
	
	static Logger LOGGER = Logger.getLogger(SubroutineCallsMonitor.class);

	private SubroutineStatsMap statsMap;
	private GraphOptions graphOptions;
    
    private DynArray primaryLabels;
    private DynArray graphData;
    private DynArray secondaryLabels;

    /**
     * The next free bar slot. It is reset to 1 whenever the graph data is cleared.
     */
    private int nextPosition = 1;

	public SubroutineCallsMonitor(SubroutineStatsMap statsMap)
	{
		setTitle("Subroutine Calls");
		this.statsMap = statsMap;
	}

    /**
     * Registers for map events only while the frame is open, then redraws with the data already
     * held.
     */
    @Override
	public void frameOpened(EclipseFrameEvent evt)
	{
		statsMap.addSubroutineStatsListener(this);
    	display();
    }
    
    @Override
	public void frameClosed(EclipseFrameEvent evt)
    {
		statsMap.removeSubroutineStatsListener(this);
    	// The existing labels are kept, so the slot counter stays just past the last used bar.
    	if( primaryLabels!=null )
    		nextPosition = primaryLabels.count() + 1;
    }
    
    public void actionPerformed(ActionEvent evt)
 	{
    	String cmd = evt.getActionCommand();
		// A command matching neither label leaves the mode as it is but still rebuilds every bar.
		if( cmd.equals(Mode.AVERAGE.toString()))
 		{
 			if( display_mode!=Mode.AVERAGE )
 				display_mode = Mode.AVERAGE;
 		}
 		else if( cmd.equals( Mode.LAST.toString() ))
 		{
 			if( display_mode!=Mode.LAST )
 				display_mode = Mode.LAST;
 		}
 		
 		@SuppressWarnings("unchecked")
		Hashtable<String, SubroutineStats> statsTable = (Hashtable<String, SubroutineStats>) statsMap.getAll();
		// Each routine is written back into its existing slot, so switching mode recalculates
		// every bar in the new unit without adding slots; Hashtable order does not matter here
		// because slots are found by name.
		SubroutineStats[] coll = statsTable.values().toArray(new SubroutineStats[0]);
		for (SubroutineStats subCall : coll) {
			setSubrGraphData( subCall, true );
		}
		
 		display();
    }
    
	public void subroutineAdded(SubroutineStats addedSubroutine)
	{
		// A newly added routine takes the next free slot without a name search.
		setSubrGraphData(addedSubroutine, false);
		display();
	}

	public void subroutineUpdated(SubroutineStats updatedSubroutine)
	{
		setSubrGraphData(updatedSubroutine, true);
		display();
	}
	
	/**
	 * Before initContent the arrays are null and there is nothing to clear, so the call returns
	 * without touching the graph.
	 */
	public void allDataCleared( SubroutineStatsMap instance )
    {
		if( primaryLabels==null )
			return;
		
    	primaryLabels = new DynArray();
        secondaryLabels = new DynArray();
        graphData = new DynArray();

    	// Slots restart at 1, so the next routine written fills the first bar.
    	nextPosition = 1;
    	display();
    }
	
	public void currentDataCleared( SubroutineStatsMap instance )
	{
		// Clearing current data empties the whole graph as well; bars come back as routines are
		// added or updated again.
		allDataCleared( instance );
	}
	
    @Override
	public void initContent()
    {
    	//
    	// init graph
    	//
	    graphOptions = new GraphOptions();
	    graphOptions.setGraphType(1);
	    graphOptions.setDisplayFooterText(true);
	    graphOptions.setFooterAngle(-90);
	    GraphContainer graphContainer = new GraphContainer(graphOptions,false);
	    
        primaryLabels = new DynArray();
        secondaryLabels = new DynArray();
        graphData = new DynArray();
        
        @SuppressWarnings("unchecked")
		Hashtable<String, SubroutineStats> statsTable = (Hashtable<String, SubroutineStats>) statsMap.getAll();
		SubroutineStats[] coll = statsTable.values().toArray(new SubroutineStats[0]);
		for (SubroutineStats subCall : coll) {
			// Each routine from the map gets a new slot, in whatever order the Hashtable yields
			// them.
			setSubrGraphData(subCall,false);
		}
	    
	    setLayout(new BorderLayout());
	    add(graphContainer, BorderLayout.CENTER);
	    add( createButtonPanel(), BorderLayout.SOUTH);

	    display();
    }
    
    public JPanel createButtonPanel()
	{
		JRadioButton lastCallButton = new JRadioButton(Mode.LAST.toString());
		lastCallButton.setMnemonic(Mode.LAST.hotkey());
		lastCallButton.setActionCommand(Mode.LAST.toString());
		// Preselected to match the starting display_mode of LAST.
		lastCallButton.setSelected(true);
 
  		JRadioButton avgsButton = new JRadioButton(Mode.AVERAGE.toString());
  		avgsButton.setMnemonic(Mode.AVERAGE.hotkey());
  		avgsButton.setActionCommand(Mode.AVERAGE.toString());
  	    
  		//Group the radio buttons.
  		ButtonGroup group = new ButtonGroup();
  		// Because both buttons are in one ButtonGroup, selecting one deselects the other.
  		group.add(lastCallButton);
  		group.add(avgsButton);
  	    
  		//Register a listener for the radio buttons.
  		lastCallButton.addActionListener(this);
  		avgsButton.addActionListener(this);
  		
	    JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

	    panel.add(lastCallButton);
	    panel.add(avgsButton);

		return( panel );
	}
    
    /**
     * Finds the slot for subCall and writes its name, a millisecond label and a seconds value
     * there. With updateExisting, slots 1 to count are searched for an equal name and a match is
     * reused; otherwise, or when nothing matches, nextPosition is used. Example: with A in slot 1,
     * B in slot 2 and nextPosition 3, updating B writes slot 2 and leaves nextPosition at 3, while
     * adding C writes slot 3 and moves it to 4.
     */
    private void setSubrGraphData( SubroutineStats subCall, boolean updateExisting )
    {
    	int graphPosition = nextPosition;
    	
    	if( updateExisting )
    	{
    		// look to see if this subroutine call already exists in the graph
    		// and save that position so it gets updated in place
    		for( int i=1; i<=primaryLabels.count(); i++ )
    		{
    			if( primaryLabels.get(i).equals( subCall.getName() ) )
    			{
    				graphPosition = i;
    				break;
    			}
    		}
    	}
    	
    	// set / update graph data
		primaryLabels.set(graphPosition, subCall.getName() );
		if( display_mode==Mode.AVERAGE )
		{
			secondaryLabels.set(graphPosition, String.valueOf( subCall.currentAvgDuration() ) );
			// Average duration in ms turned into seconds: a current average of 2500 gives 2.5.
			graphData.set(graphPosition, "" + (subCall.currentAvgDuration() / 1000 ));
		}
		else
		{
			// Requires at least one logged call, because lastElement throws on an empty Vector;
			// the last entry is the per-call record most recently added by logCall.
			Vector<SubroutineStats> allCalls = subCall.getAllCalls();
	    	SubroutineStats lastCall = allCalls.lastElement();
			secondaryLabels.set(graphPosition, String.valueOf( lastCall.getCurrentDuration() ) );
			// The cast keeps the fraction, so 1200 ms gives 1.2.
			graphData.set(graphPosition, "" + ((double) lastCall.getCurrentDuration() / 1000 ));
		}
		
		// if this is a new subroutine, the next position has to be incremented
		if( graphPosition==nextPosition )
			nextPosition++;
    }
    
    /**
     * Requires initContent to have run, since graphOptions is created there.
     */
    private void display()
    {
	   // the pane keeps its secondaryLabels (durations in ms); the graph gets one series, named by the mode
	   graphOptions.setSecondaryLabels(new DynArray(display_mode.toString()));
	   graphOptions.setGraphData(graphData);
	   graphOptions.setPrimaryLabels(primaryLabels);
	 }
}
