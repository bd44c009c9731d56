/*
 * Swing panel that edits a shared Properties object of version-control settings: a check-out
 * destination, a default source database file, two classpaths, a verbose-compile flag and three
 * JavaDoc paths. initContent must run first to build the fields and tabs. frameOpened then copies
 * the property values into those fields. The OK handler validates the paths and writes the values
 * back into the same Properties object, which getProperties hands back to the caller. The document
 * listener on the destination field keeps OK enabled only while that field holds non-blank text.
 */
package com.obnedor.release.versioncontrol;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.PathInput;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/********************************************************************
* Dialog for maintaining the version control properties
********************************************************************/
public class VersionControlPropertiesDialog extends ContentPane implements ActionListener, DocumentListener
{
	/**
	 * Shared with the caller: the OK handler writes into this same object, so the caller sees the
	 * edits through its own reference or through getProperties.
	 */
	private Properties props;
	private PathInput dest_path;
	private PathInput network_cls_path;
	private PathInput local_cls_path;
	private PathInput src_arch_path;
	private PathInput doc_dest_path;
	private PathInput java_doc_path;
	private InputField src_file;
	private JButton ok_button;
	private JButton cancel_button;
	private JCheckBox verbose_compile;

	public VersionControlPropertiesDialog(Properties properties)
	{
		props = properties;
	}

	public Properties getProperties()
	{
		return props;
	}

	/**
	* The initialization method. Must be called someplace before the dialog displays
	*/
	public void initContent()
	{
		// Is this a java developer? Test the PROGRAMMER flag.
		EDynArray tmp = UserInformation.getField(Initials.PROGRAMMER_FLAG);
		// A locate result above zero means "JAVA" was found in the flag values. When it is false,
		// the compile and JavaDoc tabs are never added, but their fields are still created here,
		// so displayData and the OK handler can use them without null checks.
		boolean is_java_developer = Tools.locate("JAVA", tmp, 1, 0) > 0;
		setLayout(new BorderLayout(0, 5));
		setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		// general input fields
		dest_path = new PathInput(30);
		// Only the destination field is listened to, because OK's enabled state depends on that
		// field alone.
		dest_path.getDocument().addDocumentListener(this);
		network_cls_path = new PathInput(30);
		local_cls_path = new PathInput(30);
		// The OK handler stores this field's ID, not its displayed text, as db_file.
		src_file = new InputField("", new Validation("C:EXT.VER.CTRL.FILES",""), 15, false);
		// general buttons
		ok_button = new EButton("", "OK");
		ok_button.setMnemonic('O');
		ok_button.addActionListener(this);
		cancel_button = new EButton("", "Cancel");
		cancel_button.setMnemonic('C');
		cancel_button.addActionListener(this);
		JLabel label;
		JPanel panel;
		JPanel sub_panel;
		// general label
		label = new JLabel("Check Out Destination Path");
		label.setDisplayedMnemonic('D');
		label.setLabelFor(dest_path);
		JLabel p_label=new JLabel("Default Source Database File");
		p_label.setDisplayedMnemonic('S');
		p_label.setLabelFor(src_file);
		// network label
		JLabel n_label = new JLabel("Network Classpath");
		n_label.setDisplayedMnemonic('N');
		n_label.setLabelFor(network_cls_path);
		// local label
		JLabel l_label = new JLabel("Client Classpath");
		l_label.setDisplayedMnemonic('L');
		l_label.setLabelFor(local_cls_path);
		// verbose compile
		verbose_compile = new EclipseCheckBox("compileCheckBox", "Compile using verbose");
		verbose_compile.setMnemonic('V');
		verbose_compile.setForeground(UIManager.getColor("Label.foreground"));

		// javadoc tab
		// source archive
		src_arch_path = new PathInput(30);
		JLabel src_arch_label = new JLabel("Source Archive Path");
		src_arch_label.setDisplayedMnemonic('S');
		src_arch_label.setLabelFor(src_arch_path);
		// javadoc destination
		doc_dest_path = new PathInput(30);
		JLabel doc_label = new JLabel("JavaDoc Destination Path");
		doc_label.setDisplayedMnemonic('D');
		doc_label.setLabelFor(doc_dest_path);
		// java documentation
		java_doc_path = new PathInput(30);
		JLabel jdoc_label = new JLabel("Java Documentaion Path");
		jdoc_label.setDisplayedMnemonic('J');
		jdoc_label.setLabelFor(java_doc_path);

		JTabbedPane tabs = new JTabbedPane();
		// general tab contains Destination PATH choosers
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		// destination path
		sub_panel = new JPanel(new BorderLayout(0, 2));
		sub_panel.add(label, BorderLayout.NORTH);
		sub_panel.add(dest_path, BorderLayout.SOUTH);
		// Caps the row at its preferred height so BoxLayout stretches it only horizontally; the
		// vertical glue added after the last row takes up the spare height.
		sub_panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, sub_panel.getPreferredSize().height));
		panel.add(sub_panel);
		panel.add(Box.createVerticalStrut(10));

		//add default database file for various project
		sub_panel=new JPanel(new BorderLayout(0,2));
		sub_panel.add(p_label,BorderLayout.NORTH);
		sub_panel.add(src_file,BorderLayout.SOUTH);
		sub_panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, sub_panel.getPreferredSize().height));
		panel.add(sub_panel);
		panel.add(Box.createVerticalGlue());
		tabs.addTab("General Options", panel);
		if (is_java_developer)
		{
			// compile tab contains the CLASSPATH choosers
			panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
			// network
			sub_panel = new JPanel(new BorderLayout(0, 2));
			sub_panel.add(n_label, BorderLayout.NORTH);
			sub_panel.add(network_cls_path, BorderLayout.SOUTH);
			panel.add(sub_panel);
			panel.add(Box.createVerticalStrut(5));
			// local
			sub_panel = new JPanel(new BorderLayout(0, 2));
			sub_panel.add(l_label, BorderLayout.NORTH);
			sub_panel.add(local_cls_path, BorderLayout.SOUTH);
			panel.add(sub_panel);
			panel.add(Box.createVerticalStrut(5));

			sub_panel = new JPanel(new BorderLayout());
			sub_panel.add(verbose_compile, BorderLayout.NORTH);
			panel.add(sub_panel);
			tabs.addTab("Compile Options", panel);

			//javadoc option
			panel=new JPanel();
			panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
			panel.setBorder(BorderFactory.createEmptyBorder(0,5,5,5));
			//source archive
			sub_panel=new JPanel(new BorderLayout(0,2));
			sub_panel.add(src_arch_label,BorderLayout.NORTH);
			sub_panel.add(src_arch_path,BorderLayout.SOUTH);
			panel.add(sub_panel);
			// javadoc destination path
			sub_panel=new JPanel(new BorderLayout(0,2));
			sub_panel.add(doc_label,BorderLayout.NORTH);
			sub_panel.add(doc_dest_path,BorderLayout.SOUTH);
			panel.add(sub_panel);
			// java documentation path
			sub_panel=new JPanel(new BorderLayout(0,2));
			sub_panel.add(jdoc_label,BorderLayout.NORTH);
			sub_panel.add(java_doc_path,BorderLayout.SOUTH);
			panel.add(sub_panel);
			// JTabbedPane.add(String, Component) also uses the string as the tab title, so this
			// has the same effect as addTab.
			tabs.add("JavaDoc Options",panel);

		} // if java
		// buttons
		panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panel.add(ok_button);
		panel.add(cancel_button);
		add(tabs, BorderLayout.CENTER);
		add(panel, BorderLayout.SOUTH);
	}

	/**
	* Displays the current property values
	*/
	public void frameOpened(EclipseFrameEvent e)
	{
		displayData();
	}

	private void displayData()
	{
		// A missing key shows as an empty field, except db_file, which falls back to "JP".
		String src_dir = props.getProperty("src_dir", "");
		String db_file = props.getProperty("db_file", "JP");
		String network_dir = props.getProperty("destination_classpath", "");
		String local_dir = props.getProperty("client_classpath", "");
		String use_verbose = props.getProperty("verbose_compile", "");
		String src_arch = props.getProperty("source_archive", "");
		String doc_dir = props.getProperty("ecl_doc_dir", "");
		String jdoc_dir = props.getProperty("java_doc_dir", "");

		dest_path.setValue(src_dir);
		src_file.setValue(db_file);
		network_cls_path.setValue(network_dir);
		local_cls_path.setValue(local_dir);
		// Only the exact string "true" selects the box; any other stored value, including "TRUE"
		// or an empty string, leaves it cleared.
		verbose_compile.setSelected(use_verbose.equals("true"));
		src_arch_path.setValue(src_arch);
		doc_dest_path.setValue(doc_dir);
		java_doc_path.setValue(jdoc_dir);
		// Sets OK's starting state from the loaded destination value, so a blank destination opens
		// the dialog with OK disabled.
		ok_button.setEnabled(!src_dir.equals(""));
	}

	/**
	* Action listener for OK or CANCEL
	*/
	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		if (src == ok_button)
		{
			String path = dest_path.getValue();
			// Guards against a blank destination even though OK is normally disabled in that case.
			if (path.equals(""))
			{
				EclipseOptionPane.showErrorMessage("actionPerformed", this, "You must enter a program file destination path.", "Error");
				dest_path.requestFocus();
				return ;
			}
			// If the path is missing and the user declines to create it, the dialog stays open
			// with the field focused and its text selected. Values written before the failing
			// check stay in props: for example, rejecting the network classpath leaves the new
			// src_dir and db_file already set.
			File f = new File(path);
			if (!isValidFile(f))
			{
				dest_path.requestFocus();
				dest_path.selectAll();
				return ;
			}
			// Stored as an absolute path, so a relative entry such as "out" is resolved against
			// the process working directory.
			path = f.getAbsolutePath();
			props.setProperty("src_dir", path);
			//save the default database file
			props.setProperty("db_file", src_file.getID());
			// network
			path = network_cls_path.getValue();
			// A blank classpath leaves any earlier destination_classpath value untouched rather
			// than clearing it; the client classpath below works the same way.
			if (!path.equals(""))
			{
				File f1 = new File(path);
				if (!isValidFile(f1))
				{
					network_cls_path.requestFocus();
					network_cls_path.selectAll();
					return ;
				}
				path = f1.getAbsolutePath();
				props.setProperty("destination_classpath", path);
			}
			// local
			path = local_cls_path.getValue();
			if (!path.equals(""))
			{
				File f1 = new File(path);
				if (!isValidFile(f1))
				{
					local_cls_path.requestFocus();
					local_cls_path.selectAll();
					return ;
				}
				path = f1.getAbsolutePath();
				props.setProperty("client_classpath", path);
			}
			// use verbose
			props.setProperty("verbose_compile", (verbose_compile.isSelected()) ? "true" : "false");

			// The JavaDoc paths are stored as typed, with no existence check and no absolute
			// conversion, and a blank value does overwrite the earlier one.
			props.setProperty("source_archive", src_arch_path.getValue());
			props.setProperty("ecl_doc_dir",doc_dest_path.getValue());
			props.setProperty("java_doc_dir",java_doc_path.getValue());
			// The window closes only after every write succeeds; Cancel closes without touching
			// props.
			closeWindow();
		}
		else if (src == cancel_button)
		{
			closeWindow();
		}
	}

	public void insertUpdate(DocumentEvent e)
	{
		// The value is trimmed, so whitespace-only text disables OK.
		ok_button.setEnabled(!dest_path.getValue().trim().equals(""));
	}
	public void removeUpdate(DocumentEvent e)
	{
		ok_button.setEnabled(!dest_path.getValue().trim().equals(""));
	}
	/**
	 * Attribute changes don't alter the text, so OK's state cannot change here.
	 */
	public void changedUpdate(DocumentEvent e)
	{
	}

	protected boolean isValidFile(File file)
	{
		String path = file.getPath();
		// Any existing path is accepted, whether it is a file or a directory.
		if (!file.exists())
		{
			// offers to create the missing directory; 6 is the "yes" answer
			int result = EclipseOptionPane.showConfirmDialog("isValidFile", this, path + " does not exist.  Would you like to create it?", "Create File", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			if (result == EclipseOptionPane.YES_OPTION)
			{
				// mkdirs creates the path and any missing parents as directories, so a path meant
				// as a file ends up as a directory.
				file.mkdirs();
				return true;
			}
			return false;
		}
		return true;
	}
}
