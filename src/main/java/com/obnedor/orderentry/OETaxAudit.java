/*
 * Shows a read-only tax address audit for one order. initContent places a disabled text area
 * inside a labelled border. When the frame opens, frameOpened calls the host subroutine
 * AUDIT.TAX.ADDRESS with the order's ID and generation, and shows the subroutine's fourth argument
 * in that text area. frameOpened writes to the text area that initContent creates. The File menu
 * and its Exit item are built on first request, and the "Exit" command closes the window.
 */
package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseSubroutine;
import com.obnedor.LabelBorder;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.TextAreaInput;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class OETaxAudit extends ContentPane
{
	public OETaxAudit(Ledger order)
	{
		this.order = order;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		
		if(cmd.equals("Exit"))
			closeWindow();
	}
	
	public void initContent()
	{
		textArea = new TextAreaInput("audit", 10, 50);
		textArea.setEnabled(false);
		setLayout(new BorderLayout());
		add(createTitledBox("Tax Address Audit", textArea, 'A'), BorderLayout.CENTER);
	}

	private JPanel createTitledBox(String title, Component com1, char mnemonic)
	{
		JPanel p = new JPanel(new BorderLayout());
		JLabel label = new JLabel(title);
		label.setDisplayedMnemonic(mnemonic);
		// Binding the label to the component makes the mnemonic move focus to the text area.
		label.setLabelFor(com1);
		LabelBorder lb = new LabelBorder(p, label, 2);
		p.setBorder(lb);
		p.add(com1, BorderLayout.CENTER);

		return p;
	}
	
	public void frameOpened(EclipseFrameEvent evt) 
	{
		try
		{
			EclipseSubroutine subr = new EclipseSubroutine("AUDIT.TAX.ADDRESS",4);
			subr.setArg(0, order.getID());
			subr.setArg(1, order.getGen());

			String avalaraDate = Tools.readRecord("CONTROL","AVALARA.OPTIONS").get(1).toString();
			String shipDate = "0";
			if (order != null) {
				shipDate = order.getField(Ledger.SHIP_DATE, order.getGen());
			}

			// True only when both values are non-empty and the control value is numerically no
			// greater than the ship date field. For example, "100" and "150" give true, and an
			// empty control value gives false.
			boolean	useAvalara =!avalaraDate.equals("") && !shipDate.equals("") && Integer.parseInt(avalaraDate) <= Integer.parseInt(shipDate);
			// The flag is sent inverted: "0" when useAvalara is true, "1" otherwise.
			subr.setArg(2, useAvalara ?"0":"1");
			
			subr.call();
			textArea.setValue(subr.getArg(3));
		}
		catch(SessionException e)
		{
			LOGGER.error("Error encountered calling AUDIT.TAX.ADDRESS");
		}
		
	}
	
	
    public boolean hasExternalMenus()
    {
        return true;
    }
    
    public Component[] getExternalMenus()
    {
        // The menu array is built on the first request and the same array is returned after that.
        if(menus == null)
            createMenus();
        
        return menus;
    }

    private void createMenus()
    {
        menus = new EMenu[1];
        menus[0] = new EMenu("File", 'F');
        menus[0].addExitItem(this);
    }
    
    public String getTitle()
    {
        return "Tax Audit";
    }
	
	private TextAreaInput textArea;
	private EMenu[] menus;
	private Ledger order;
	private static final Logger LOGGER = Logger.getLogger(OETaxAudit.class);
}
