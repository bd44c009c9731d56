/*
 * Shows a read-only summary of the pricing service: data, pricing and customer/SKU service levels
 * plus three service dates. The constructor only lays out empty labels. The first time the screen
 * is selected, loadSystemData fills the dates from the SPRC.GET.SYSTEM.SETTINGS subroutine and the
 * levels from the level classes' getLevel values. After that the values are not refreshed.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.switcher.Switchable;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class SprcSystemSettings extends Switchable
    {
        private        Logger    logger = Logger.getLogger(SprcSystemSettings.class);
        private        JLabel    dataLevel;
        private        JLabel    pricingLevel;
        private        JLabel    customerLevel;
        private        JLabel    sprcEffectiveDate;
        private        JLabel    sprcExpireDate;
        private        JLabel    sensitivityExpireDate;
        /**
         * Guards against reloading on every selection; it is set even when the load fails, so a
         * failed load is not retried.
         */
        private       boolean   dataLoaded;

	 public SprcSystemSettings()
        {
        super();

        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        this.add(createPanel(), BorderLayout.NORTH);
        dataLoaded = false;
        }

    @Override
    protected void wasSelected()
        {
        if (dataLoaded != true)
	        {
		    loadSystemData();
		    dataLoaded = true;
	        }
	    }

	/**
	 * Builds two titled grid-bag panels, levels and dates, each with captions in column 0 and
	 * value labels in column 1. They are stacked in a two-row grid, which gives both panels equal
	 * height.
	 */
	private Container createPanel()
        {
        dataLevel             = createValueLabel();
        pricingLevel          = createValueLabel();
        customerLevel         = createValueLabel();
        sprcEffectiveDate     = createValueLabel();
        sprcExpireDate        = createValueLabel();
        sensitivityExpireDate = createValueLabel();


        JPanel levelPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();

        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.insets = new Insets(0, 10, 5, 5);

        levelPanel.setBorder(BorderFactory.createTitledBorder("Service Levels"));

        // The caption column gets weight 0.1 and the value column 1, so most extra width goes to
        // the values.
        gc.weightx = .1;
        gc.gridx = 0; gc.gridy = 0;
        levelPanel.add(new JLabel("Data Service Level"), gc);
        gc.gridy++;
        levelPanel.add(new JLabel("Pricing Service Level"), gc);
        gc.gridy++;
        levelPanel.add(new JLabel("Customer/SKU Service Level"), gc);

        gc.weightx = 1;
        gc.gridx = 1; gc.gridy = 0;
        levelPanel.add(dataLevel, gc);
        gc.gridy++;
        levelPanel.add(pricingLevel, gc);
        gc.gridy++;
        levelPanel.add(customerLevel, gc);

        JPanel datePanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(0, 10, 5, 5);

        datePanel.setBorder(BorderFactory.createTitledBorder("Service Dates"));

        gbc.weightx = .1;
        gbc.gridx = 0; gbc.gridy = 0;
        datePanel.add(new JLabel("Data Service Effective Date"), gbc);
        gbc.gridy++;
        datePanel.add(new JLabel("Data Service Expiration Date"), gbc);
        gbc.gridy++;
        datePanel.add(new JLabel("Sensitivity Expiration Date"), gbc);
        gbc.weightx = 1;
        gbc.gridx = 1; gbc.gridy = 0;
        datePanel.add(sprcEffectiveDate, gbc);
        gbc.gridy++;
        datePanel.add(sprcExpireDate, gbc);
        gbc.gridy++;
        datePanel.add(sensitivityExpireDate, gbc);


        JPanel p = new JPanel(new GridLayout(2, 1));
        p.add(levelPanel);
        p.add(datePanel);

        return p;
        }

    private JLabel createValueLabel()
        {

        JLabel result = new JLabel();
        // The value color comes from a look-and-feel key, so it depends on how the look and feel
        // was set up.
        result.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        return result;
        }

    private void loadSystemData()
        {
        try
            {
            EclipseSubroutine loadSubroutine = new EclipseSubroutine("SPRC.GET.SYSTEM.SETTINGS", 1);
            loadSubroutine.call();
            // Fields 4, 5 and 6 of attribute 1 hold the effective, expiration and sensitivity
            // expiration dates; the other fields of the returned record are not read here.
            EDynArray systemData = new EDynArray(loadSubroutine.getArg(0));

            sprcEffectiveDate.setText(systemData.get(1, 4).toString());
            sprcExpireDate.setText(systemData.get(1, 5).toString());
            sensitivityExpireDate.setText(systemData.get(1, 6).toString());


            // The three level labels come from the level classes rather than from the returned
            // record.
            dataLevel.setText(SprcDataLevel.getLevel().getLevelDisplay());
            pricingLevel.setText(SprcPricingLevel.getLevel().getLevelDisplay());
            customerLevel.setText(SprcCustomerSKULevel.getLevel().getLevelDisplay());
            }
        catch (Exception e)
            {
            EclipseOptionPane.showErrorMessage("SystemSettingsLoadError", getContentPane(),  "Error loading system setting data: " + e.getMessage());
            logger.error(e.getMessage(), e);
            }
        }
    }
