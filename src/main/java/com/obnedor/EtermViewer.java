package com.obnedor;

import com.intuit.dms.framework.logging.Logger;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The internal image viewer ("alternate viewer" imaging preference): image files are collected
 * with addList and shown together, one tab each, by displayList.
 */
public class EtermViewer
{
	private static final List<String[]> files = new ArrayList<String[]>();

	private EtermViewer()
	{
	}

	/**
	 * Empties the list of files to show.
	 *
	 * @return 0, the list is empty
	 */
	public static synchronized int resetList()
	{
		files.clear();
		return 0;
	}

	public static synchronized void addList(String fullFilename, String description)
	{
		files.add(new String[] { fullFilename, description });
	}

	/**
	 * Shows the listed images in a viewer window and empties the list.
	 */
	public static void displayList()
	{
		final List<String[]> shown;
		synchronized(EtermViewer.class)
		{
			shown = new ArrayList<String[]>(files);
			files.clear();
		}
		if(shown.isEmpty())
		{
			return;
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				JTabbedPane tabs = new JTabbedPane();
				for(String[] file : shown)
				{
					String title = (file[1] == null || file[1].isEmpty()) ? new File(file[0]).getName() : file[1];
					JLabel label;
					try
					{
						BufferedImage image = ImageIO.read(new File(file[0]));
						label = (image == null) ? new JLabel("Cannot show " + file[0]) : new JLabel(new ImageIcon(image));
					}
					catch(Exception ex)
					{
						LOGGER.warn("Could not read " + file[0], ex);
						label = new JLabel("Cannot show " + file[0]);
					}
					tabs.addTab(title, new JScrollPane(label));
				}
				JDialog dialog = new JDialog((java.awt.Frame) null, "Image Viewer", false);
				dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				dialog.getContentPane().add(tabs);
				dialog.setSize(new Dimension(800, 600));
				dialog.setLocationRelativeTo(null);
				dialog.setVisible(true);
			}
		});
	}

	private static final Logger LOGGER = Logger.getLogger(EtermViewer.class);
}
