package com.obnedor;

import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * TestingWindowOpener is a tool used to open a ContentPane specified by class name loaded from a local classpath.
 */
public class TestingWindowOpener extends ContentPane
{
    private JTextArea prefixes;
    private JTextField test_classpath, window_to_open;
    private ClassLoader loader;

    /**
     * Constructor
     * 
     */
    public TestingWindowOpener()
    {
	super("Testing Window Opener");
    }

    /**
     * Creates the basic screen and inserts it into the window's content pane.
     */
    public void initContent()
    {
	test_classpath = new JTextField();
	// Returning false lets Tab move focus out of the text area instead of inserting a tab
	// character.
	prefixes = new JTextArea(15, 75)
	{
	    public boolean isManagingFocus()
	    {
		return false;
	    }
	};
	window_to_open = new JTextField();

	setLayout(new BorderLayout());
	JPanel p = new JPanel(new BorderLayout());
	p.setBorder(BorderFactory.createTitledBorder("Local Classpath"));
	p.add(test_classpath, BorderLayout.NORTH);
	add(p, BorderLayout.NORTH);

	p = new JPanel(new BorderLayout());
	p.setBorder(BorderFactory.createTitledBorder("Prefixes of Classes to Reload"));
	p.add(new JScrollPane(prefixes));
	add(p, BorderLayout.CENTER);

	p = new JPanel(new BorderLayout());
	p.setBorder(BorderFactory.createTitledBorder("ContentPane to Open"));
	p.add(window_to_open, BorderLayout.CENTER);
	JButton b = new JButton("Open Window");
	b.setMnemonic('O');
	b.addActionListener(this);
	p.add(b, BorderLayout.EAST);
	add(p, BorderLayout.SOUTH);
    }

    /**
     * Restores the previous class-opening settings to the screen when the screen is opened
     * 
     * @param e
     *            the event that occurred when this window opened
     */
    public void frameOpened(EclipseFrameEvent e)
    {
	String pref = getScreenSetting("last-prefixes");
	if (pref != null)
	    prefixes.setText(pref.replace('\u00fb', '\n'));

	String open = getScreenSetting("last-open-class");
	if (open != null)
	    window_to_open.setText(open);

	String cp = getScreenSetting("last-classpath");
	if (cp != null)
	    test_classpath.setText(cp);
    }

    /**
     * Called when the close is requested to save these fields to the ScreenSettings object.
     */
    public boolean windowCloseAllowed()
    {
	String prefs = prefixes.getText().replace('\n', '\u00fb');
	String open = window_to_open.getText();
	String cp = test_classpath.getText();

	setScreenSetting("last-prefixes", prefs);
	setScreenSetting("last-open-class", open);
	setScreenSetting("last-classpath", cp);
	return true;
    }

    /**
     * Opens the specified window
     */
    public void actionPerformed(ActionEvent e)
    {
	String classpath = test_classpath.getText();
	String to_open = window_to_open.getText();

	// Nothing happens unless both the classpath and the class name are filled in.
	if (!classpath.equals("") && !to_open.equals(""))
	{
	    // load the prefixes into a Classloader
	    Vector<String> reload_classes = new Vector<String>();
	    String prefs = prefixes.getText();
	    // One prefix per line. StringTokenizer skips blank lines.
	    if (prefs.indexOf('\n') >= 0)
	    {
		StringTokenizer tok = new StringTokenizer(prefs, "\n");
		while (tok.hasMoreTokens())
		    reload_classes.addElement(tok.nextToken());
	    }
	    else if (!prefs.equals(""))
		reload_classes.addElement(prefs);

	    try
	    {
		// A new loader on each click, so edited classes are reloaded fresh. Earlier windows keep
		// their old loader.
		loader = new TestingClassLoader(classpath, reload_classes.toArray(new String[0]));

		// open the window
		Class c = loader.loadClass(to_open);
		// Needs a public no-argument constructor. A class that is not a ContentPane fails with
		// ClassCastException, which is logged.
		ContentPane cp = (ContentPane) c.newInstance();
		EclipseWindowController.createWindow(this, cp);
	    }
	    catch (Exception exc)
	    {
		LOGGER.error("Error loading class to populate Fabrikam Main Window.", exc);
	    }
	}
    }

    /**
     * An extension of URLClassLoader that always searches the local classpath for the specified classes.
     * 
     * 
     */
    private static class TestingClassLoader extends URLClassLoader
    {
	private String[] class_list;

	public TestingClassLoader(String classpath, String[] testing_classes) throws java.net.MalformedURLException
	{
	    // A single classpath entry, a directory or jar, turned into a URL.
	    super(new URL[]
	    { new File(classpath).toURI().toURL() });
	    class_list = testing_classes;
	}

	protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException
	{
	    Class c = findLoadedClass(name);
	    if (c == null)
	    {
		boolean found = false;
		for (int i = 0; i < class_list.length; i++)
		{
		    // A leading "!" means an exact class name. Its inner classes also match because the
		    // name is cut at '$'. For example, "!a.B" matches a.B and a.B$1.
		    if (class_list[i].startsWith("!"))
		    {
			int temp_pos = name.indexOf('$');
			String temp_name = name.substring(0, temp_pos > 0 ? temp_pos : name.length());
			if (temp_name.equals(class_list[i].substring(1)))
			{
			    found = true;
			    break;
			}
		    }
		    else if (name.startsWith(class_list[i]))
		    {
			found = true;
			break;
		    }
		}

		if (found)
		{
		    // Chosen classes are defined from the local URL before asking the parent. That is what
		    // lets changed classes replace already-loaded ones.
		    c = findClass(name);
		    if (resolve)
			resolveClass(c);
		}
		else
		{
		    // use non-URLClassLoader search
		    c = super.loadClass(name, resolve);
		}
	    }
	    return c;
	}
    }

    private static final Logger LOGGER = Logger.getLogger(TestingWindowOpener.class);
}
