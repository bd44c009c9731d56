/*
 * Modal Swing dialog for editing message bar preferences. init loads the stored values from
 * UserPreferences into checkboxes and two color buttons. actionPerformed handles every control:
 * auto display enables or disables the rest, the color buttons open a chooser and keep the pick in
 * bgC and fgC, OK writes all six preferences back, and Cancel just closes. Chosen colors live only
 * in the dialog until OK, so Cancel discards them.
 */
package com.obnedor;

import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class MessageBarOptionDialog extends JDialog implements ActionListener
{
    public MessageBarOptionDialog(JDialog parent)
    {
        // init runs before setLocationRelativeTo because the pack() inside it gives the dialog the
        // size that centering relies on.
        super(parent);
        init();
        setLocationRelativeTo(parent);
        setTitle("Message Bar Options");
        setModal(true);
    }

    private void init()
    {
        boolean display = UserPreferences.getBooleanField(UserPreferences.NEW_MESSAGE_DISP);
        autoDisplay = new JCheckBox();
        autoDisplay.addActionListener(this);
        autoDisplay.setSelected(display);
        String bg = UserPreferences.getField(UserPreferences.MESSAGE_BAR_BG);
        String fg = UserPreferences.getField(UserPreferences.MESSAGE_BAR_FG);

        // Colors are stored as the decimal string of Color.getRGB, and an empty or non-numeric
        // value falls back to a white background and a black foreground. White, for example, saves
        // as "-1", because getRGB includes the full alpha byte.
        bgC = Color.white;
        if(!bg.equals("") && Tools.isNumeric(bg))
            bgC = new Color(Tools.uniInt(bg));

        fgC = Color.BLACK;
        if(!fg.equals("") && Tools.isNumeric(fg))
            fgC = new Color(Tools.uniInt(fg));

        bgColor = new JButton(" ");
        bgColor.addActionListener(this);
        // Swatch icons are drawn only while auto display is on; otherwise the buttons show just
        // their blank text.
        if(autoDisplay.isSelected())
            bgColor.setIcon(new ColorImage(bgC));


        fgColor = new JButton(" ");
        fgColor.addActionListener(this);
        if(autoDisplay.isSelected())
            fgColor.setIcon(new ColorImage(fgC));

        allowFloatable = new JCheckBox();
        if(UserPreferences.getBooleanField(UserPreferences.MESSAGE_BAR_FLOATABLE))
            allowFloatable.setSelected(true);
        displayAsDialog = new JCheckBox();
        if(UserPreferences.getBooleanField(UserPreferences.MESSAGE_BAR_FLOATABLE_DIALOG))
            displayAsDialog.setSelected(true);
        // The color buttons and floating options start enabled only when auto display is stored as
        // on, matching what toggling the checkbox does later.
        bgColor.setEnabled(display);
        fgColor.setEnabled(display);
        allowFloatable.setEnabled(display);
        displayAsDialog.setEnabled(display);
        if(displayAsDialog.isEnabled() && !allowFloatable.isEnabled())
        	displayAsDialog.setEnabled(false);
        
        
        flashOnMessage = new JCheckBox();
        flashOnMessage.setEnabled(autoDisplay.isSelected());
        flashOnMessage.setSelected(UserPreferences.getBooleanField(UserPreferences.MESSAGE_BAR_FLASHING));
        
        InputPanel panel = new InputPanel();
        panel.add("Auto Display Message Bar", autoDisplay);
        panel.add("Message Bar Background Color", bgColor);
        panel.add("Message Bar Foreground Color", fgColor);
        panel.add("Allow Message Bar to be Floatable", allowFloatable);
        panel.add("Display Floating Message Bar as Dialog", displayAsDialog);
        panel.add("Flash Message Bar On New Message", flashOnMessage);

        Container contentPane = getContentPane();
        
        contentPane.setLayout(new BorderLayout());
        contentPane.add(panel, BorderLayout.NORTH);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        JButton ok = new JButton("OK");
        ok.setMnemonic('O');
        ok.addActionListener(this);
        JButton cancel = new JButton("Cancel");
        cancel.setMnemonic('C');
        cancel.addActionListener(this);
        buttonPanel.add(ok);
        buttonPanel.add(cancel);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);

        pack();
    }

    /**
     * Branches are tested in order: the auto display checkbox by source, OK and Cancel by action
     * command (for these buttons, their text), then the two color buttons by source. The color
     * buttons' command is a single space, so it never matches OK or Cancel.
     */
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource().equals(autoDisplay))
        {
            boolean b = autoDisplay.isSelected();
            // Turning auto display off clears the swatches but keeps bgC and fgC, so turning it
            // back on redraws the same colors.
            if(!b)
            {
                bgColor.setIcon(null);
                fgColor.setIcon(null);
            }
            else
            {
                bgColor.setIcon(new ColorImage(bgC));
                fgColor.setIcon(new ColorImage(fgC));
            }
            bgColor.setEnabled(b);
            fgColor.setEnabled(b);
            allowFloatable.setEnabled(b);
            displayAsDialog.setEnabled(b);
            flashOnMessage.setEnabled(b);
        }
        else if(e.getActionCommand().equals("OK"))
        {
            // All six values are saved even when auto display is off, including colors that could
            // not be edited then.
            UserPreferences.setBooleanField(UserPreferences.NEW_MESSAGE_DISP, autoDisplay.isSelected());
            UserPreferences.setField(UserPreferences.MESSAGE_BAR_BG, "" + bgC.getRGB());
            UserPreferences.setField(UserPreferences.MESSAGE_BAR_FG, "" + fgC.getRGB());
            UserPreferences.setBooleanField(UserPreferences.MESSAGE_BAR_FLOATABLE, allowFloatable.isSelected());
            UserPreferences.setBooleanField(UserPreferences.MESSAGE_BAR_FLOATABLE_DIALOG, displayAsDialog.isSelected());
            UserPreferences.setBooleanField(UserPreferences.MESSAGE_BAR_FLASHING, flashOnMessage.isSelected());

            setVisible(false);
            dispose();
        }
        else if(e.getActionCommand().equals("Cancel"))
        {
            setVisible(false);
            dispose();
        }
        else if(e.getSource().equals(bgColor))
        {
            // JColorChooser returns null when the chooser is cancelled, which leaves the current
            // color and icon unchanged.
            Color c = JColorChooser.showDialog(this, "Choose Background Color", bgC);
            if(c != null)
            {
                bgC = c;
                bgColor.setIcon(new ColorImage(c));
            }
        }
        else if(e.getSource().equals(fgColor))
        {
            Color c = JColorChooser.showDialog(this, "Choose Foreground Color", fgC);
            if(c != null)
            {
                fgC = c;
                fgColor.setIcon(new ColorImage(c));
            }
        }
    }

    private JCheckBox autoDisplay;
    private JButton bgColor;
    private JButton fgColor;
    private JCheckBox allowFloatable;
    private JCheckBox displayAsDialog;
    private JCheckBox flashOnMessage;
    
    private Color bgC;
    private Color fgC;

    /**
     * Icon that paints a solid rectangle inset 5 pixels from each edge of the component it is
     * drawn on, ignoring the given x and y. A 40 by 24 button gets a 30 by 14 swatch at (5, 5).
     */
    private class ColorImage extends ImageIcon
    {
        public ColorImage(Color c)
        {
            color = c;
        }

        public synchronized void paintIcon(Component comp, Graphics g, int x, int y)
        {
            g.setColor(color);
            g.fillRect(5, 5, comp.getWidth() - 10, comp.getHeight() - 10);
        }

        private Color color;
    }
}
