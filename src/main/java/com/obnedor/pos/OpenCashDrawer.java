/*
 * Asks for confirmation before opening the cash drawer. The pane is offered only while POSTools
 * reports POS as enabled, shows a question prompt with Yes and No buttons, and on Yes closes
 * itself before handing off to POSTools.openCashDrawer.
 */
package com.obnedor.pos;

import com.obnedor.ContentPane;
import com.obnedor.EButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Prompts the user with a "Are you sure?" dialog, and opens the cash
 * drawer if the user answers yes.
 */
public class OpenCashDrawer extends ContentPane
{
    public boolean shouldShowPane(ContentPane parent)
    {
        return POSTools.isPOSEnabled();
    }


    public void initContent()
    {
        EButton yes = new EButton("Yes", "Yes", 'Y', this);
        EButton no = new EButton("No", "No", 'N', this);

        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p.add(yes);
        p.add(no);

        Icon icon = UIManager.getIcon("OptionPane.questionIcon");
        JPanel ip = new JPanel(new BorderLayout());
        // The look and feel may supply no question icon, so the icon label is added only when one
        // exists.
        if(icon != null)
           ip.add(new JLabel(icon), BorderLayout.WEST);
        ip.add(new JLabel("Are you sure you want to open the cash drawer?"));

        setLayout(new BorderLayout());
        add(ip, BorderLayout.NORTH);
        add(p, BorderLayout.SOUTH);

        setTitle("Open Cash Drawer");
    }

    // handles button selection
    public void actionPerformed(ActionEvent e)
    {
        if(e.getActionCommand().equals("Yes"))
        {
            closeWindow();
            // Null is passed as the parent because this pane has already been closed.
            POSTools.openCashDrawer(null);
        }
        else
           closeWindow();
    }
}
