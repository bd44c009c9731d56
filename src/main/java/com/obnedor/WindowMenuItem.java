/*
 * A menu item tied to one EclipseFrame: choosing it brings that frame to the front, and the
 * constructors can also add a mnemonic and a Ctrl accelerator.
 */
package com.obnedor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class WindowMenuItem extends JMenuItem implements ActionListener {
    public WindowMenuItem(String text, EclipseFrame f) {
        super(text);
        frame = f;

        this.addActionListener(this);
    }

    public WindowMenuItem(String text, EclipseFrame f, char mneumonic) {
        super(text,mneumonic);
        frame = f;

        this.addActionListener(this);
    }

    public WindowMenuItem(String text, EclipseFrame f, char mneumonic, char ctrl_char) {
        super(text,mneumonic);
        frame = f;

        // The character is uppercased so the key name parses; 'x' becomes "control X".
        String tmp = new String(""+ctrl_char);
        setAccelerator(KeyStroke.getKeyStroke("control "+tmp.toUpperCase()));

        this.addActionListener(this);
    }

    public void actionPerformed(ActionEvent evt) {
        frame.toFront();
    }

    private EclipseFrame frame;
}
