package com.obnedor.addon.avalara.certcapture;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Creates an exemption certificate in Avalara for one customer. The exempt reasons and exposure
 * zones are the lists the Avalara customer queue caches (AVA.CERT.EXMPT.REASONS and
 * AVA.CERT.EXPOSURE.ZONES). The certificate is sent with AVA.CERT.CREATE; the pane returns the
 * customer code Avalara reports for the new certificate, or CANCEL.
 */
public class AvalaraCertificateWizard extends ContentPane {

	private static final long serialVersionUID = 1L;

	public static final String CANCEL = "CANCEL";

	private String customerId;
	private String exemptReasons;
	private String exposureZones;
	private String branch;
	private boolean hasImages;

	private InputField exposureZone;
	private InputField exemptReason;
	private DateInput signedDate;
	private DateInput expirationDate;
	private InputField exemptionNumber;
	private EclipseCheckBox attachImages;

	/**
	 * @param customerId the customer the certificate is for
	 * @param exemptReasons the exempt reasons to choose from
	 * @param exposureZones the exposure zones to choose from
	 * @param branch the branch whose Avalara settings are used
	 * @param hasImages whether the customer has images that can go with the certificate
	 */
	public AvalaraCertificateWizard(String customerId, String exemptReasons, String exposureZones, String branch,
			boolean hasImages) {
		super("Add Avalara Certificate - " + customerId);
		this.customerId = customerId;
		this.exemptReasons = exemptReasons == null ? "" : exemptReasons;
		this.exposureZones = exposureZones == null ? "" : exposureZones;
		this.branch = branch;
		this.hasImages = hasImages;
		setReturnValue(CANCEL);
	}

	@Override
	public void initContent() {
		exposureZone = new InputField("exposureZone", new DataValidation(exposureZones), -1, true);
		exposureZone.setPreferredWidth(30);
		exemptReason = new InputField("exemptReason", new DataValidation(exemptReasons), -1, true);
		exemptReason.setPreferredWidth(30);
		signedDate = new DateInput("signedDate", new Date());
		expirationDate = new DateInput("expirationDate");
		exemptionNumber = new InputField("exemptionNumber", null, -1, true);
		exemptionNumber.setPreferredWidth(20);
		attachImages = new EclipseCheckBox("attachImages", "Attach Customer Images", false);
		attachImages.setEnabled(hasImages);

		InputPanel p = new InputPanel();
		p.add("Exposure Zone", exposureZone);
		p.add("Exempt Reason", exemptReason);
		p.add("Signed Date", signedDate);
		p.add("Expiration Date", expirationDate);
		p.add("Exemption Number", exemptionNumber);
		p.add("", attachImages);
		p.setBorder(BorderFactory.createTitledBorder("Certificate"));

		JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
		bp.add(new EButton("create", "Create", 'R', this));
		bp.add(new EButton("cancel", "Cancel", 'C', this));

		setLayout(new BorderLayout());
		add(p, BorderLayout.CENTER);
		add(bp, BorderLayout.SOUTH);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Cancel")) {
			setReturnValue(CANCEL);
			closeWindow();
		} else if (cmd.equals("Create")) {
			if (exposureZone.getID().equals("") || exemptReason.getID().equals("") || signedDate.getID().equals("")) {
				EclipseOptionPane.showErrorMessage("required", this,
						"Exposure zone, exempt reason and signed date are required.");
				return;
			}
			String customerCode = createCertificate();
			if (customerCode != null) {
				setReturnValue(customerCode);
				closeWindow();
			}
		}
	}

	/**
	 * Sends the certificate to Avalara. Argument 2 carries the certificate: exposure zone, exempt
	 * reason, signed date, expiration date, exemption number and the attach-images flag in
	 * attributes 1 to 6. Argument 3 returns the customer code and argument 4 an error.
	 *
	 * @return the customer code, or null when the certificate was not created
	 */
	private String createCertificate() {
		EDynArray cert = new EDynArray();
		cert.set(1, exposureZone.getID());
		cert.set(2, exemptReason.getID());
		cert.set(3, signedDate.getID());
		cert.set(4, expirationDate.getID());
		cert.set(5, exemptionNumber.getID());
		cert.set(6, attachImages.isSelected() ? "1" : "0");
		try {
			EclipseSubroutine sub = new EclipseSubroutine("AVA.CERT.CREATE", 5);
			sub.setArg(0, branch);
			sub.setArg(1, customerId);
			sub.setArg(2, cert);
			sub.call();
			String err = sub.getArg(4);
			if (!err.isEmpty()) {
				EclipseOptionPane.showErrorMessage("createError", this, err);
				return null;
			}
			return sub.getArg(3);
		} catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine AVA.CERT.CREATE.", ex);
			EclipseOptionPane.showErrorMessage("createFailed", this, "The certificate could not be created.");
			return null;
		}
	}

	private static final Logger LOGGER = Logger.getLogger(AvalaraCertificateWizard.class);
}
