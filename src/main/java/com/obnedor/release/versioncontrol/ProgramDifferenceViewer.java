/*
 * An empty JTextPane subclass that adds no behaviour or state.
 */
package com.obnedor.release.versioncontrol;

import javax.swing.JTextPane;

public class ProgramDifferenceViewer extends JTextPane {}
