package com.obnedor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * Creates the arrow buttons panel for a columntable
 */
public class ExcelColumnButtonPanelFactory {

    /**
     * Builds a vertical column of add, remove, move up and move down buttons that all report to
     * one listener, told apart by action command.
     */
    public static JPanel createButtonPanel( ActionListener listener, String addActionCommand, String removeActionCommand,
                                                String moveUpActionCommand, String moveDownActionCommand ) {

        //Create a panel for the buttons:  add, remove, move up, move down
        JPanel buttonPanel = new JPanel( new GridBagLayout() );

        //create the buttons with labeled ordinal arrows
        OrdinalArrowButton addButton = new OrdinalArrowButton( 2, "Add" );
        // The first argument picks each button's arrow for OrdinalArrowButton; each button keeps
        // its own value.
        OrdinalArrowButton removeButton = new OrdinalArrowButton( 4, "Remove" );
        OrdinalArrowButton upButton = new OrdinalArrowButton( 1, "Move Up" );
        OrdinalArrowButton downButton = new OrdinalArrowButton( 0, "Move Down" );

        //set the commands for the buttons
        addButton.setActionCommand( addActionCommand );
        // The listener can only distinguish buttons by these commands, so the four strings should
        // differ.
        removeButton.setActionCommand( removeActionCommand );
        upButton.setActionCommand( moveUpActionCommand );
        downButton.setActionCommand( moveDownActionCommand );

        //set buttons to have no margin
        addButton.setMargin( new Insets( 0, 0, 0, 0 ) );
        // Zero insets keep the arrow buttons compact in the narrow column.
        removeButton.setMargin( new Insets( 0, 0, 0, 0 ) );
        upButton.setMargin( new Insets( 0, 0, 0, 0 ) );
        downButton.setMargin( new Insets( 0, 0, 0, 0 ) );

        //set the mnemonics for the buttons
        addButton.setMnemonic( 'A' );
        // Move Down uses 'M' because 'U' is taken by Move Up and 'D' is not used.
        removeButton.setMnemonic( 'R' );
        upButton.setMnemonic( 'U' );
        downButton.setMnemonic( 'M' );

        //set the button listeners
        addButton.addActionListener( listener );
        removeButton.addActionListener( listener );
        upButton.addActionListener( listener );
        downButton.addActionListener( listener );

        //create the gridbag constraints and add the buttons
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        // Top and bottom glue each take weight 0.5 while the buttons take 0, so spare height is
        // split evenly and the buttons stay centred vertically.
        gc.weighty = 0.5;
        gc.weightx = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.CENTER;
        buttonPanel.add( Box.createVerticalGlue(), gc );
        gc.weighty = 0;
        gc.gridy++;
        buttonPanel.add( addButton, gc );
        gc.gridy++;
        buttonPanel.add( removeButton, gc );
        gc.gridy++;
        // A 40-pixel strut separates the add and remove pair from the move pair.
        buttonPanel.add( Box.createVerticalStrut( 40 ), gc );
        gc.gridy++;
        buttonPanel.add( upButton, gc );
        gc.gridy++;
        buttonPanel.add( downButton, gc );
        gc.weighty= 0.5;
        gc.gridy++;
        buttonPanel.add( Box.createVerticalGlue(), gc );

        //return the new button panel
        return buttonPanel;
    }


}
