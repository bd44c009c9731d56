/*
 * Edits the freight settings kept on a SHIP.VIAS record, which the user picks with the ship-via
 * input. Picking a via loads fields 40 to 43 of that record into the strategic-freight check box,
 * the markup input and the FreightCubeSettings panel. That panel holds the modifier and factor
 * tables and tracks its own edits, while edits to the other inputs set isChanged. The Save menu
 * item, a via switch, deselection and window close all go through saveData, and a false result
 * from it vetoes the switch, the deselection or the close. It writes back the record last read by
 * getData, under the key read at that time.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Freight maintenance per ship via, shown as a switchable panel.
 */
public class SprcFreightMaintenance extends Switchable implements ActionListener, TableInputChangeListener, InputChangeListener {

	private InputField shipViaInput;
	private EclipseCheckBox flagInput;
	private FreightCubeSettings freightCubeSettings;
	private boolean isChanged;
	/**
	 * Whole record read by getData; saveData builds its output from it, so fields other than 40 to
	 * 43 go back as they were read.
	 */
	private EDynArray shipViaData;
	/**
	 * Key of the loaded record, captured by getData; it still names the previous via while
	 * inputValueChanged handles a switch, so pending edits are saved to the record they were made
	 * on.
	 */
	private String shipViaKey;
	protected NumberInput markupInput;	
	
	
	
	/**
	 * Constructor.
	 */
	public SprcFreightMaintenance() {
		
		setLayout(new BorderLayout(0, 5));
		
		// Create the data inputs
		add(createInputs(),BorderLayout.NORTH);
		add(createFreightCubeSettings(),BorderLayout.CENTER);
	}

	
	/**
	 * actionPerformed acts only on the "Save" command, so this item's command must stay "Save".
	 */
	protected JMenuItem[] getAdditionalFileMenuItems(){
		EMenuItem [] items = new EMenuItem[1];
		
		items[0] = new EMenuItem("Save");
		items[0].setMnemonic('S');
		items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK,false));
		items[0].addActionListener(this);
		
		return items;
		
	}

	
	@Override
	protected boolean willBeDeselected(){
		// Switching away runs the same save prompt as closing, so cancelling or an incomplete
		// range table keeps this panel selected.
		return windowCloseAllowed();
	}
	
	@Override
	protected boolean windowCloseAllowed() {
		return saveData();
	}



  /**
   * TableInputChangedListener method.
   */
	public void inputValueChanged(TableInputChangeEvent evt) {
		isChanged = true;
	}

  /**
   * Implementation of InputChangeListener interface.
   */
	public void inputValueChanged(InputChangeEvent ev) {
		
		// Changing the ship via first offers to save the edits made under the previous via, then
		// clears the inputs and loads the new record; the previous via and its pending edits are
		// kept if the user cancels the save prompt.
		if (ev.getSource().equals(shipViaInput)) {
			if (!saveData()) {
				// Restores both the old ID and its display text so the input again shows the via
				// whose record is still loaded.
				shipViaInput.setValue(ev.getOldID(), ev.getOldDisplayString());
				return;
			}
			clearData();
			getData();
		} else 
			isChanged = true;
	}
	
	
	
	/**
	 * Method to implement ActionListener
	 */
	public void actionPerformed(ActionEvent ev) {
	
		String cmd = ev.getActionCommand();
		
		if (cmd.equals("Save")){
			saveData();
		}
	}

	// private methods

  /**
   * Asks whether to save pending changes; returns false if the user cancels
   * or the range table is incomplete.
   */
	private boolean saveData() {

		// Stays true when nothing is pending, so callers go ahead without a prompt.
		boolean retVal=true;

	    if (isChanged || freightCubeSettings.isChanged()) {
	    
	    		// Checked before the prompt, so an incomplete range table blocks discarding as
	    		// well as saving.
	    		if (!freightCubeSettings.isRangeTableComplete()) {
	    			EclipseOptionPane.showErrorMessage("incomplete_table", getContentPane(),
	    			"All maximum values must be specified!");
	    			return false;
	    		}
	    	
    			int ans = EclipseOptionPane.showSaveDialog("save_cube", getContentPane());
    			// save dialog answers: 6 = save, 1 = discard, 0 = cancel
    			switch (ans) {
    				case EclipseOptionPane.YES_OPTION:
    					EDynArray settings = new EDynArray(shipViaData);
    					// Field 40 takes the modifier data, 41 the factor data, 42 "1" or "0" from
    					// the check box and 43 the markup ID; getData reads the same positions.
    					settings.set(40, freightCubeSettings.getModifierData().lower(1));
    					settings.set(41, freightCubeSettings.getFactorData().lower(1));
    					settings.set(42, flagInput.isSelected() ? "1" : "0");
    					settings.set(43, markupInput.getID());
    					Tools.writeRecord("SHIP.VIAS", shipViaKey, settings);
    					
    					// Both change flags are cleared so the next call does not prompt again for
    					// edits already written.
    					freightCubeSettings.resetChanged();
    					isChanged = false;
    					retVal = true;
    					break;
    					
    				case EclipseOptionPane.NO_OPTION:
    					// Discarding writes nothing; the inputs keep their edited values until the
    					// next getData replaces them.
    					freightCubeSettings.resetChanged();
    					isChanged = false;
    					retVal = true;
    					break;
    				case EclipseOptionPane.CANCEL_OPTION:
    					// False vetoes the close, deselection or via switch that called this
    					// method.
    					retVal = false;
    					break;
    			}
	    }
	    
	    return retVal;
	}
	


	private Container createInputs() {
		
		// Validated against SHIP.VIAS; this panel listens to it, so a change of via triggers the
		// save prompt and the reload.
		shipViaInput = new InputField("SHIP_VIA", new Validation("SHIP.VIAS,1","MCU"), -1, true);
		shipViaInput.setPreferredWidth(20);
		shipViaInput.addInputChangeListener(this);
		
		flagInput = new EclipseCheckBox("freight_flag");
		flagInput.addInputChangeListener(this);
		
		markupInput = new NumberInput("freight_markup",3,2,2,true,null,null);
		markupInput.addInputChangeListener(this);
		
		InputPanel p = new InputPanel();
		p.add("Ship Via", 'S', shipViaInput);
		p.add("Use Strategic Freight", flagInput);
		p.add("Freight Markup %",markupInput);
		
		return p;
	}
	
	private void getData() {

		shipViaKey = shipViaInput.getID();
		shipViaData = Tools.readRecord("SHIP.VIAS", shipViaKey);
		
		// Only "1" selects the check box; any other value, including empty, leaves it clear.
		flagInput.setSelected(shipViaData.get(42).equals("1"));
		markupInput.setValue(shipViaData.get(43));
		EDynArray settings = new EDynArray(shipViaData.get(40).toString() 
						+ "\u00fe" + shipViaData.get(41).toString() +
						"\u00fe" + flagInput.toString() + "\u00fe" + markupInput.toString());
				
		if (settings == null)
			settings = new EDynArray();
		freightCubeSettings.setData(settings.raise(1,1),settings.raise(2,1)); // hold the modifiers and factor tables
		
	}


	/**
	 * Empties the tables, the check box and the markup so nothing from the previous via remains
	 * before getData fills them.
	 */
	private void clearData() {
		
		flagInput.clearValue();
		
		freightCubeSettings.setData(new EDynArray(), new EDynArray());
		
		markupInput.clearValue();
	}
	
	private JComponent createFreightCubeSettings() {
		
		// The field is assigned here, so the constructor must build this panel before anything
		// calls saveData, which reads it.
		freightCubeSettings = new FreightCubeSettings(getContentPane());
		return freightCubeSettings;
	}
}
