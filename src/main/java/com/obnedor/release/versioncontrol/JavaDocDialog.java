/*
 * A Swing dialog that runs the external javadoc tool over a set of packages and shows the tool's
 * output as it runs. The caller calls showDialog with a base source directory and package names.
 * initContent builds two path fields, prefilled from the shared Properties, plus an output area
 * and two buttons. Pressing Run starts a DocThread, which checks the destination directory, builds
 * the javadoc command line and starts the process. It then hands the process's output and error
 * streams to an OutputReaderThread, which copies them character by character into the output area
 * on the event thread. Cancel writes both paths back into the Properties before closing.
 */
package com.obnedor.release.versioncontrol;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseMainWindow;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.PathInput;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class JavaDocDialog extends ContentPane implements ActionListener {

	/** Construct a JavaDocDialog */
	public JavaDocDialog(Properties v_c_props)
	{
		super("JavaDoc Wizard");
		// The same Properties object is read when the fields are built and by DocThread for
		// network_paths, and both paths are written back to it on cancel.
		props_ = v_c_props;
	}
	
	
	/** Gets the return value from this dialog as a string. */
	public String getReturnValue() { return("");}
	
	/** Show the JavaDoc Dialog */
	public void showDialog(ContentPane parent, String base_dir, String[] packages)
	{
		// These must be set before Run is pressed, since DocThread reads them, and packages_ must
		// be non-null because DocThread loops over it.
		parent_ = parent;
		base_dir_ = base_dir;
		packages_ = packages;
		EclipseMainWindow.showDialog(parent, this, true);
	}

	/**
	 * Frame Opened
	 */
	public void frameOpened(EclipseFrameEvent evt)
	{
		// Clears output left from an earlier run and restores the button label, which DocThread
		// changes to Close when a run ends.
		detail_.setText("");
		cancel_button_.setText("Cancel");
	}

	/**
	 * Invoked when an action occurs.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		if(src.equals(cancel_button_))
		{
			// Saving the current paths here lets initContent prefill them the next time the dialog
			// is built from the same Properties.
			props_.setProperty("ecl_doc_dir", ecl_doc_dir_.getValue());
			props_.setProperty("java_doc_dir", java_doc_dir_.getValue());
			closeWindow();
		}
		else if(src.equals(run_button_))
		{
			// The job runs off the event dispatch thread so the dialog keeps repainting while
			// javadoc runs.
			doDoc();
		}
	}
	
	/**
	 * Run the JavaDoc as a separate thread
	 */
	private void doDoc()
	{
		// Each press creates and starts a new DocThread; thread_ holds only the most recent one.
		thread_ = new DocThread();
		setBusy(true);
		thread_.start();
		
	}
	
	/**
	 * Initialize the content of this component.
	 */
	@Override
	public void initContent()
	{
		setLayout(new BorderLayout(0, 5));
		setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
		
		ecl_doc_dir_ = new PathInput(20);
		java_doc_dir_= new PathInput(20);
		
		// An empty-string default keeps the later comparisons with "" valid when the property is
		// absent.
		ecl_doc_dir_.setValue(props_.getProperty("ecl_doc_dir", ""));
		java_doc_dir_.setValue(props_.getProperty("java_doc_dir", ""));

		detail_ = new JTextArea(15, 70);
		detail_.setEditable(false);
		
		run_button_ = new EButton("", "Run JavaDoc");
		run_button_.setMnemonic('R');
		run_button_.addActionListener(this);
		
		cancel_button_ = new EButton("", "Cancel");
		cancel_button_.setMnemonic('C');
		cancel_button_.addActionListener(this);
	
		// The top panel stacks two label-and-field pairs, one to the north and one to the south.
		JPanel p = new JPanel(new BorderLayout(0, 5));
		JPanel p1 = new JPanel(new BorderLayout(0, 3));
		
		JLabel l = new JLabel("Eclipse Documentation Directory");
		l.setDisplayedMnemonic('E');
		// Linking the label to the field makes its mnemonic move focus to that field.
		l.setLabelFor(ecl_doc_dir_);
		p1.add(l, BorderLayout.NORTH);
		p1.add(ecl_doc_dir_, BorderLayout.SOUTH);
		p.add(p1, BorderLayout.NORTH);
		
		p1 = new JPanel(new BorderLayout(0, 3));
		
		l = new JLabel("Java Documentation Directory");
		l.setDisplayedMnemonic('J');
		l.setLabelFor(java_doc_dir_);
		p1.add(l, BorderLayout.NORTH);
		p1.add(java_doc_dir_, BorderLayout.SOUTH);
		p.add(p1, BorderLayout.SOUTH);
		
		add(p, BorderLayout.NORTH);
		
		p = new JPanel(new BorderLayout());
		p.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Output"),
				BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		p.add(new JScrollPane(detail_), BorderLayout.CENTER);
		add(p, BorderLayout.CENTER);
		
		p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		p.add(run_button_);
		p.add(cancel_button_);
		add(p, BorderLayout.SOUTH);
		
	}
	
	/**
	 * OutputReaderThread
	 */
	private class OutputReaderThread extends Thread
	{
		
		/** Construct a new OutputReaderThread */
		public OutputReaderThread(InputStream out, InputStream error)
		{
			// The flag starts true, so run keeps polling until stopReading is called or an
			// IOException occurs.
			out_ = out;
			err_ = error;
			continue_reading_ = true;
		}
		
		@Override
		public void run() {
			// available() is used so that reading never blocks: both streams are drained in turn
			// on every pass, with a 50 ms pause between passes.
			while(continue_reading_)
			{
				try {
					while ( out_.available() > 0 ) {
						// Each byte read becomes one char; for example, byte 65 appends 'A'.
						appendDetail( (char)out_.read() );
					}
					while ( err_.available() > 0 ) {
						appendDetail( (char)err_.read() );
					}
					try { Thread.sleep(50); } catch (InterruptedException e) {}
				}
				catch (IOException e) {
					e.printStackTrace();
					continue_reading_ = false;
				}
			}
			// After the loop stops, one last drain collects output that arrived after the final
			// pass.
			try { 
				while ( out_.available() > 0 ) {
					appendDetail( (char)out_.read() );
				}
				while ( err_.available() > 0 ) {
					appendDetail( (char)err_.read() );
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
		public void stopReading() { continue_reading_ = false; }
		
		private void appendDetail(final char s) 
		{
			// Each character is appended on the event dispatch thread, and the event queue keeps
			// the characters in the order they were read.
			SwingUtilities.invokeLater(new Runnable(){
				public void run () {
					detail_.append("" + s);
				}
			});
		}
	
		/**
		 * The flag is volatile because DocThread clears it through stopReading while this thread
		 * reads it.
		 */
		private volatile boolean continue_reading_;
		private InputStream out_;
		private InputStream err_;
	}
	
	/**
	 * This is the Doc thread, it is the job itself.
	 */
	private class DocThread extends Thread
	{
		@Override
		public void run()
		{
			String dest = ecl_doc_dir_.getValue();
			// A blank destination shows an error, moves focus back to the field on the event
			// thread, clears the busy state and abandons the run.
			if(dest.equals(""))
			{
				EclipseOptionPane.showErrorMessage("DocThread1", parent_, 
					"You must enter the Eclipse Documentation Directory!", "Error");
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run() { ecl_doc_dir_.requestFocus(); }
				});
				setBusy(false);
				return;
			}
			File dest_dir = new File(dest);
			if(!dest_dir.exists())
			{
				int ret = EclipseOptionPane.showConfirmDialog("DocThread2", parent_, 
					dest + " does not exist.\nCreate it?", "Create Directory", 
					EclipseOptionPane.YES_NO_OPTION);
				// Any answer other than OK_OPTION cancels the run without creating the directory.
				if(ret != EclipseOptionPane.OK_OPTION)
				{
					setBusy(false);
					return;
				}
					
				dest_dir.mkdirs();
			}
			
			// The running JVM's class path and the network_paths property are joined with the
			// platform separator; if the property is unset, the text "null" is appended.
			String classpath = System.getProperty("java.class.path") + File.pathSeparatorChar +
						props_.getProperty("network_paths");
						
			ArrayList<String> args = new ArrayList<String>();
			
			// Commands
			args.add("javadoc");
			// The arguments give javadoc the source root, classpath and output directory, a fixed
			// 200 MB heap for its own JVM through -J, private members and a window title.
			args.add("-sourcepath");
			args.add(base_dir_);
			args.add("-classpath");
			args.add(classpath);
			args.add("-d");
			args.add("" + dest);
			args.add("-J-Xms200m");
			args.add("-J-Xmx200m");
			args.add("-private");
			args.add("-windowtitle");
			args.add("Eclipse Objects");
			
			// j_dir stays empty when the field is blank or the URL conversion throws, and in that
			// case -link is left out.
			String j_dir = "";
			if ( !java_doc_dir_.getValue().equals("") )
			{
				try
				{
					File tmp = new File(java_doc_dir_.getValue());
					// The directory is converted to a file URL, and -link is then given this URL.
					j_dir = tmp.toURI().toURL().toString();
				}
				catch(MalformedURLException e) { }
			}
			if ( !j_dir.equals("") ) {
				args.add("-link");
				args.add(j_dir);
			}
			
			// Package names go last, after all the options.
			for(int i = 0; i < packages_.length; i++)
			{
				args.add(packages_[i]);
			}
			String[] passer = args.toArray(new String[0]);
			try
			{
				// Passing an array makes each element one argument, so paths containing spaces are
				// not split.
				Process proc = Runtime.getRuntime().exec(passer);
				
				// The reader starts before waitFor so the child's output is consumed while the
				// process runs.
				OutputReaderThread reader = new OutputReaderThread(proc.getInputStream(), proc.getErrorStream());
				reader.start();
				
				try {	proc.waitFor();	} catch (InterruptedException e) {}
				
				// Stop the output reader thread
				reader.stopReading();
				
				// Destroy the process
				if(proc.exitValue() != 0) proc.destroy();
					
				} 
			catch (IOException e) 
			{
				// A failed launch is only logged, and control falls through to the UI reset below.
				LOGGER.error("Failed to read input stream.", e);
			}
			
			
			// Runs after every attempted launch, but not after the early returns, which clear the
			// busy state themselves.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run() 
				{
					cancel_button_.setText("Close");
					setBusy(false);
				}
			});
		}
	
	}
	
	/** The parent frame that started this wizard.
	 */
	private ContentPane parent_;
	
	/** The Eclipse documentation directory
	 */
	private PathInput ecl_doc_dir_;
	
	/** The java documentation directory
	 */
	private PathInput java_doc_dir_;
	
	/** The output text area
	 */
	private JTextArea detail_;
	
	/** The run button.
	 */
	private EButton run_button_;

	/** The cancel button.
	 */
	private EButton cancel_button_;
	
	
	/** The doc thread
	 */
	private Thread thread_;
	
	/** The base directory for the run 
	 */
	private String base_dir_;
	
	/** The packages to javadoc
	 */
	private String[] packages_;
	
	/** The properties of the Version Control Application.
	 */
	private Properties props_;
	
	/** Reference to the system logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(JavaDocDialog.class);
	
}
