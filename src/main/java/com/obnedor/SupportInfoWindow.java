package com.obnedor;

import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * SupportInfoWindow is the class used to display support and system information(via Java Properties) on the Support Information window.
 * 
 */
public class SupportInfoWindow extends ContentPane
{
    // Private Members
    private Properties prop;
    /**
     * Both stay null if about_solar.ini could not be loaded or lacks the key. The labels then show
     * empty.
     */
    private String online_support;
    private String phone_support;

    /**
     * Constructor.
     */
    public SupportInfoWindow()
    {
	setTitle("Support Information");
    }

    /**
     * The method called by ContentPane.
     */
    @Override
    public void initContent()
    {
	// Must run before createSupportInfo, which builds labels from these fields.
	getProperties();

	JButton ok_button = new EButton("OK Button", "OK");
	ok_button.setMnemonic('O');
	ok_button.addActionListener(this);

	JScrollPane info_panel = createSupportInfo();

	JPanel p = new JPanel();
	p.add(ok_button);
	p.setOpaque(false);

	setLayout(new BorderLayout());
	add(info_panel, java.awt.BorderLayout.CENTER);
	add(p, java.awt.BorderLayout.SOUTH);

	addF12Action();
    }

    /**
     * Sets up the Java properties objects.
     */
    public void getProperties()
    {
	readProperties();
	online_support = prop.getProperty("OnlineSupport");
	phone_support = prop.getProperty("PhoneSupport");
    }

    /**
     * Loads application properties from about_solar.ini. The online address to contact the company as well as the support
     * phone number are in this file.
     */
    public void readProperties()
    {
	prop = new Properties();

	// The working-directory file wins over the resource on the classpath.
	try
	{
	    // First try to load it like a normal file.
	    prop.load(new FileInputStream("about_solar.ini"));
	}
	catch (IOException e)
	{
	    // If the resource is absent, getResourceAsStream returns null, and Properties.load throws
	    // NullPointerException rather than IOException. So a null stream is reported as IOException.
	    try
	    {
		// if that doesn't work, try loading it like a resource.
		InputStream in = this.getClass().getResourceAsStream("about_solar.ini");
		if (in == null)
		{
		    throw new IOException("Resource about_solar.ini not found.");
		}
		prop.load(in);
	    }
	    catch (IOException ex)
	    {
		LOGGER.error("Failed to load properties from about_solar.ini.", ex);
	    }
	}
    }

    /**
     * Builds and returns a panel containing the contact and other support related contact information.
     * 
     * @return A JScrollPane containing the panel.
     */
    private JScrollPane createSupportInfo()
    {
	JPanel panel = new JPanel(new BorderLayout());

	JPanel p = new JPanel(new GridLayout(5, 1));
	p.add(new JLabel(online_support));
	p.add(new JLabel(phone_support));
	p.add(new JLabel(" "));
	p.add(new JLabel(contact_message));
	p.add(new JLabel(contact_message2));

	panel.add(p, java.awt.BorderLayout.NORTH);

	//Set up table column names
	String[] columnNames =
	{ "Properties", "Value" };
	//Create the table (system properties)
	Properties systemProps = System.getProperties();
	// Sized once from the system properties. Rows are filled in keySet order, which is unordered.
	String[][] tableData = new String[systemProps.size()][2];
	int rowCount = 0;
	for (Object key : systemProps.keySet())
	{
	    int row = rowCount++;
	    tableData[row][0] = key.toString();
	    tableData[row][1] = systemProps.getProperty(key.toString());
	}
	JTable infoTable = new JTable(tableData, columnNames);

	// Reflection lets the window still open on a JTable lacking this method. The table is then
	// just unsortable.
	tryAutoSort(infoTable);
	//Add the scroll pane to this panel at the bottom.
	JScrollPane table_scroll = new JScrollPane(infoTable);
	panel.add(table_scroll, java.awt.BorderLayout.SOUTH);

	//Finally, add the panel to a JScrollPane.
	JScrollPane info_pane = new JScrollPane(panel);

	return info_pane;
    }

    /**
     * Tries to make the table sortable. The table doesn't need to be sortable if this fails.
     * 
     * @param table The table to sort.
     */
    private void tryAutoSort(JTable table)
    {
	try
	{
	    //setAutoCreateRowSorter enables row sorting by clicking on the column header
	    Method method = table.getClass().getDeclaredMethod("setAutoCreateRowSorter", boolean.class);
	    method.invoke(table, Boolean.TRUE);
	}
	catch (Exception e)
	{
	    //if this method didn't exist or failed, we do nothing. 
	}
    }

    /**
     * Action event handler.
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
	String cmd = evt.getActionCommand();

	// Matches the "OK" action command given to the button in initContent.
	if (cmd.equals("OK"))
	{
	    closeWindow();
	}
    }

    /**
     * Instance initializers run before the constructor body, so these are set before initContent
     * uses them.
     */
    private String contact_message = "When contacting Fabrikam for support, please have";
    private String contact_message2 = "the following information available:";
    private static final Logger LOGGER = Logger.getLogger(SupportInfoWindow.class);
}
