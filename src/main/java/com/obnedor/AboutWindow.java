package com.obnedor;

import com.obnedor.client.ClientResources;
import com.obnedor.client.webservicelocator.WebServiceConfiguration;
import com.obnedor.client.webservicelocator.WebServiceLocator;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.laf.EclipseColorManager;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.messaging.broker.J2eeMessageBroker;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.font.FontRenderContext;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class AboutWindow extends ContentPane {
    /**
     * Filled by readProperties, and it must be set before createAboutPanel reads it, which is why
     * initContent calls readProperties first.
     */
    private Properties prop;
    /**
     * These two labels are kept as fields so updateVolatiles can rewrite them on each timer tick.
     */
    private JLabel serverPingLabel;
    private JLabel clientRamLabel;
    /**
     * Created in initContent and cancelled from the event thread when the pane stops showing.
     */
    private Timer heartbeat;
    
    public AboutWindow() {
        setTitle("About Solar Eclipse");
    }

    @Override
	public void initContent() {
        /* Read in application about */
        readProperties();

        /* Create buttons and button panel */
    	JButton ok_button = new EButton("OK Button", "OK");
                // actionPerformed dispatches on the same strings passed as the second constructor
                // argument here ("OK", "Support Information", "3rd Party Licenses"), so a changed
                // label must be mirrored there.
                ok_button.setMnemonic('O');
                ok_button.addActionListener(this);
                ok_button.setBackground(Color.white);
        
        EButton support_button = new EButton("Support Information Button", "Support Information", 's', this);
                // actionPerformed tests the ALT modifier on this button's event, and paint then
                // logs the render context.
                support_button.setToolTipText("Alt-click this button to log this monitor's font render context.");
                support_button.setBackground(Color.white);
        
        EButton license_button = new EButton("license_button", "3rd Party Licenses", 'L', this);
                license_button.setBackground(Color.white);
                
        JPanel about_panel = createAboutPanel();

        JPanel p = new JPanel();
        p.add(ok_button);
        p.add(support_button);
        p.add(license_button);
        p.setOpaque(false);
        
        /* Populate content panel */
        setLayout(new BorderLayout());
        // The string constraints "Center" and "South" are the values of BorderLayout.CENTER and
        // BorderLayout.SOUTH.
        add(about_panel, "Center");
        add(p, "South");
        
        /* Set appearance */
        setBackground(Color.white);
        addF12Action();
        
        /* Setup periodic refresh of server ping and memory usage */
        heartbeat = new Timer("About Screen Heartbeat", true);
        // The true argument makes the timer thread a daemon, so it does not keep the JVM alive.
        // The first run comes after 2.5 seconds, and createAboutPanel has already filled the
        // labels once.
        heartbeat.schedule(getUpdateTask(), 2500, 2500);
    }


	public void readProperties()
    {
        // A new Properties object is made on every call. A file in the working directory wins, and
        // the classpath copy is read only when opening that file throws, since
        // FileNotFoundException is an IOException.
        prop = new Properties();

        try {
        	prop.load(new FileInputStream("about_solar.ini"));
        }
        catch(IOException e) {
            try {
            	// A relative resource name resolves against this class's package.
            	prop.load(this.getClass().getResourceAsStream("about_solar.ini"));
            }
            catch(IOException ex) {
            	LOGGER.error("Could not determine the current version of Eclipse and Solar.", ex);
            }
        }
    }

	/**
	 * Returns the about information in a JPanel for inclusion into this
	 * AboutWindow.
	 *
	 * @return The populated JPanel populated with the 'about' information.
	 */
    private JPanel createAboutPanel() {
    	/* Get platform info */
    	String release   = Tools.getReleaseVersion(true);
        String build     = Tools.getBuildNumber(true);
        String copyright = prop.getProperty("Copyright");
        String company   = prop.getProperty("Company");
        
        String os_name    = System.getProperty("os.name");
        String os_arch    = System.getProperty("os.arch");
        String os_version = System.getProperty("os.version");
        // The two system properties are joined into one display string, with the VM build in
        // parentheses.
        String java_version = System.getProperty("java.version") + " (JVM: " + System.getProperty("java.vm.version") + ")";
        String bootstrap_version = ClientResources.getInstance().getBootstrapVersion();
        // These sun.* properties may be absent. String concatenation then shows the text "null" in
        // the label.
        String os_patch   = System.getProperty("sun.os.patch.level");
        String cpu        = System.getProperty("sun.cpu.isalist");
        String processors = "" + Runtime.getRuntime().availableProcessors();

	    /* Create the Swing JPanel to draw into */
        JPanel p = new JPanel(new BorderLayout());

        /* Generate the panel */
	    serverPingLabel = new JLabel("     Ping: accumulating data...");
	    clientRamLabel = new JLabel("     Memory: ---% used");
	    char c_symbol = '\u00a9';

	    ImageIcon eclipse_logo = ImageLoader.getImageIcon("about_logo.gif");
	    ImageLoader.ScaledImageIcon scaledLogo = new ImageLoader.ScaledImageIcon(eclipse_logo);
	    // The logo height is tied to six times the font height, so it scales with the user's font
	    // size.
	    scaledLogo.setHeight(EclipseFontManager.getEclipseFontHeight() * 6f);

        JLabel image_label = new JLabel(scaledLogo);
        p.add(image_label, BorderLayout.NORTH);

        // Center panel will show versions/etc.
        JPanel center_panel = new JPanel(new GridLayout(14,2));

        center_panel.add(new JLabel("  System:"));
        center_panel.add(new JLabel("  Solar Eclipse:"));
        center_panel.add(new JLabel("     " + os_name));
        center_panel.add(new JLabel("     Version " + release));
        center_panel.add(new JLabel("     OS Architecture: " + os_arch));
        center_panel.add(new JLabel("     Build " + build));
        center_panel.add(new JLabel("     OS Version: " + os_version));
        center_panel.add(new JLabel("     Java " + java_version));
        center_panel.add(new JLabel(" "));
        center_panel.add(new JLabel("     Launcher: " + bootstrap_version));
        center_panel.add(new JLabel(" "));
        center_panel.add(clientRamLabel);
        center_panel.add(new JLabel("     " + os_patch));
        center_panel.add(new JLabel(" "));
        center_panel.add(new JLabel(" "));
        center_panel.add(new JLabel(" "));
        center_panel.add(new JLabel("  Hardware: "));
        center_panel.add(new JLabel("  Application Server:"));
        center_panel.add(new JLabel("     CPU: " + cpu));
        center_panel.add(new JLabel("     " + ClientResources.getServerAddress()));
        center_panel.add(new JLabel("     Processors: " + processors));
        // This cell is a small panel with an icon, not a plain label.
        center_panel.add(getServerSecurityLabel());
        center_panel.add(new JLabel(" "));
        center_panel.add(serverPingLabel);
        center_panel.add(new JLabel(" "));
        center_panel.add(new JLabel(" "));
        center_panel.add(new JLabel(" "));
        center_panel.add(new JLabel(" "));
        center_panel.setOpaque(false);

        p.add(center_panel, BorderLayout.CENTER);
        
        // Bottom panel will have company name 
        JLabel copy_line   = new JLabel(SplashIcon.getCopyrightText().split("\\.")[0]);
        JLabel rights_line = new JLabel("All Rights Reserved");
        
        copy_line.setHorizontalAlignment(SwingConstants.CENTER);
        copy_line.setVerticalAlignment(SwingConstants.CENTER);
        rights_line.setHorizontalAlignment(SwingConstants.CENTER);
        rights_line.setVerticalAlignment(SwingConstants.CENTER);

        JPanel info_panel = new JPanel(new GridLayout(2,1));
        
        info_panel.add(copy_line);
        info_panel.add(rights_line);
        info_panel.setOpaque(false);
        
        p.add(info_panel, BorderLayout.SOUTH);
        
        /* Populate the content pane with about information */
        p.setOpaque(false);
        
        // Fills the ping and memory labels at once, so they don't wait for the first timer tick.
        updateVolatiles();
        
        return p;
    }
    
    private JComponent getServerSecurityLabel() {
    		// A GridBag row puts a five-space spacer in column 1, matching the indent of the other
    		// grid labels, and the icon label in column 2.
    		JPanel panel = new JPanel(new GridBagLayout());
    		panel.setOpaque(false);
    		GridBagConstraints gbc = new GridBagConstraints();
    		gbc.gridx = 1;
    		gbc.gridy = 1;
    		gbc.anchor = GridBagConstraints.NORTHWEST;
    		
    		// Leading line for column number 1
    		panel.add(new JLabel("     "), gbc);
    	
    		// Icon and text for column number 2
    		Icon securityIcon = null;
    		String securityText = null;
    		// The icon is four points smaller than the font, for example 8 for a 12-point font.
    		int iconSize = EclipseFontManager.getEclipseFont().getSize() - 4;
    		// Four outcomes: a secure connection, then "https:" that is not secure, then plain
    		// with no usable launcher version (red icon), then plain.
    		if (WebServiceLocator.isServerConnectionSecure()) {
    			securityIcon = EclipseIcon.SAFE_ENCRYPTED.getAsIcon(iconSize);
    			securityText = "Securely Encrypted";
    		}
    		else if ("https:".equals(WebServiceLocator.getServerConnectionType())) {
	    		securityIcon = EclipseIcon.WEAK_ENCRYPTED.getAsIcon(iconSize);
	    		securityText = "Untrusted Encryption";
    		}
    		else {
    			String bootstrap = WebServiceConfiguration.getBootstrapVersion();
    			// The "N/A".equals form accepts null, and the null test comes before isEmpty so
    			// isEmpty is never called on null.
    			if ("N/A".equals(bootstrap) || bootstrap == null || bootstrap.isEmpty()) {
    				securityIcon = EclipseIcon.NOT_ENCRYPTED.getAsIcon(iconSize, EclipseColorManager.RED);
    				securityText = "Encryption Unavailable";
    			}
    			else {
    				securityIcon = EclipseIcon.NOT_ENCRYPTED.getAsIcon(iconSize);
    				securityText = "Unencrypted";
    			}
    		}
    		gbc.gridx++;
    		// A weight of 1 gives the text column all spare width, so the row stays left-aligned.
    		gbc.weightx = 1;
    		panel.add(new JLabel(securityText, securityIcon, SwingConstants.LEFT), gbc);
    		
    		return panel;
    }
    
    @Override
	public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        
        // Process the buttons
        if(cmd.equals("OK")) {
            closeWindow();
        } else if (cmd.equals("Support Information")) {
            // The modifier bit test is true for an Alt-click. The flag is set and a repaint is
            // asked for within 50 ms, and the support dialog still opens as usual.
            if ((evt.getModifiers() & ActionEvent.ALT_MASK) != 0) {
                captureRenderContext = true;
                repaint(50);
            }
            
            SupportInfoWindow support = new SupportInfoWindow();
            EclipseWindowController.showDialog(this, support, true);
        } else if (cmd.equals("3rd Party Licenses")) {
            displayLicenses();
        }
    }

    @Override
    public void paint(Graphics g) {
        if (captureRenderContext) {
            // The flag is cleared before logging, so each Alt-click logs only once.
            captureRenderContext = false;

            // Swing paints with a Graphics2D, which is what this cast relies on.
            FontRenderContext frc = ((Graphics2D)g).getFontRenderContext();
            StringBuilder frcState = new StringBuilder();
            
            frcState.append( "\nDisplay: " ).append( EclipseDisplayController.getMonitorNameForComponent( this ) );
            frcState.append( '\n' );
            frcState.append( frc.getClass().getCanonicalName() );
            frcState.append( "[AA_HINT=" ).append( frc.getAntiAliasingHint() );
            frcState.append( ", FM_HINT=" ).append( frc.getFractionalMetricsHint() );
            frcState.append( ", TRANSFORM_TYPE=" ).append( frc.getTransformType() );
            frcState.append( ", TRANSFORM=" ).append( frc.getTransform() );
            frcState.append( "]" );
            
            LOGGER.error("Processing request to log render state: " + frcState);
        }
        super.paint(g);
    }
    
    private void displayLicenses() {
        TextAreaInput field = new TextAreaInput( "3rd_party_licenses", 25, 80 );
                      // The licence text is shown read-only. Putting the caret at 0 scrolls the
                      // 25-row, 80-column area to the top.
                      field.setEditable( false, 1 );
                      field.setDisplayString( getLicenseText() );
                      field.getEditor().setCaretPosition( 0 );
        
        // The dialog has one option, "OK", with mnemonic 'O', and index 0 is its default.
        EclipseOptionPane.showOptionDialog( "AboutWindow.displayLicenses", this, field,
                                            "3rd Party Licenses", EclipseOptionPane.PLAIN_MESSAGE,
                                            new String [] { "OK" }, 
                                            new char   [] { 'O' },
                                            0 );
    }
    
    private String getLicenseText() {
        try {
            InputStream    file   = getLicenseStream();
            // A null stream means neither the file nor the classpath resource was found. It is
            // turned into FileNotFoundException so both cases share one error path.
            if ( file == null ) {
            	throw new FileNotFoundException("Could not find the 3rd Party Licenses file.");
            }
        	
        	BufferedReader stream = new BufferedReader( new InputStreamReader( file ) );
            StringBuilder  text   = new StringBuilder();
            String         line   = "";
            
            // readLine drops line terminators and each line gets "\n", so the shown text has
            // uniform line endings.
            while ( (line = stream.readLine()) != null )
                text.append( line + "\n" );
            
            // The first argument is the six-character text backslash-u-00AE, because a backslash
            // after an odd number of backslashes does not start a Unicode escape. The second is
            // the registered sign itself, so escapes written in the file render as the symbol.
            return text.toString().replace("\\u00AE", "\u00AE");
        } catch ( FileNotFoundException e ) {
        	String msg = "Could not find the 3rd Party Licenses file.";
        	String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
        	LOGGER.error(msg, e, addlInfo);
        	
            // On failure an empty string is returned, so the licence dialog still opens, with no
            // text.
            return "";
        } catch ( IOException e ) {
        	String msg = "Error encountered while attempting to read the 3rd Party Licenses file.";
        	String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
        	LOGGER.error(msg, e, addlInfo);
        	
            return "";
        }
    }
    
    private TimerTask getUpdateTask() {
        return new TimerTask() {
            // Used only on the timer thread. It counts ticks to skip after a forced GC.
            private int gcThrottleCounter = 0;
            
            @Override
            public void run() {
                Runnable doRun = new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the event thread, so isShowing and the label updates are
                        // safe Swing calls. Cancelling here stops further ticks once the dialog
                        // closes.
                        if (isShowing() == false) {
                            heartbeat.cancel();
                            return;
                        }
                        updateVolatiles();
                    }
                };
                
                // Swing components must be changed on the event thread, so the timer thread only
                // queues the work.
                SwingUtilities.invokeLater(doRun);
                
                if (gcThrottleCounter > 0) {
                    gcThrottleCounter--;
                } else if (getRamUsage() > 90.0f) {
                    System.gc();
                    // After a forced GC the next 23 ticks only count down, and the 24th checks
                    // memory again, about 60 seconds later (24 × 2.5 s).
                    gcThrottleCounter = 23;
                }
            }
        };
    }
    
    private void updateVolatiles() {
        // The two divisions keep one decimal place. If the broker returns an integer, the first
        // division truncates, so 9876 becomes 987 and then 98.7.
        float pingSuccessRate = (J2eeMessageBroker.getPingSuccessRate() / 10) / 10f;
        long pingTime = J2eeMessageBroker.getPingTime();
        String serverPing;
        // A negative ping time is treated as no data yet, and the placeholder text set at creation
        // is shown again.
        if (pingTime < 0) {
            serverPing = "     Ping: accumulating data...";
        } else {
            serverPing = "     Ping: " + pingTime + "ms (" + pingSuccessRate + "%)";
        }

        float percentUsed = getRamUsage();
        String clientRam = "     Memory: " + percentUsed + "% used";

        Color ramColor;
        if (percentUsed > 95.0f) {
            ramColor = Color.RED;
        } else if (percentUsed > 90.0f) {
            ramColor = Color.MAGENTA;
        } else {
            // Copying the ping label's colour restores the normal colour after usage drops below
            // 90%. Otherwise an earlier red or magenta would stay.
            ramColor = serverPingLabel.getForeground();
        }
        
        serverPingLabel.setText(serverPing);
        clientRamLabel.setText(clientRam);
        clientRamLabel.setForeground(ramColor);        
    }
    
    private float getRamUsage() {
        Runtime runtime = Runtime.getRuntime();
        long freeRam  = runtime.freeMemory();
        long totalRam = runtime.totalMemory();
        long maxRam   = runtime.maxMemory();
        
        long usedRam     = totalRam - freeRam;
        // Integer math gives a percentage of the maximum heap with one decimal. For 900 MB used of
        // a 1000 MB maximum, 900×1000/1000 = 900, and 900/10 = 90.0, which does not exceed the
        // 90.0 threshold.
        float percentUsed = ((usedRam * 1000L) / maxRam) / 10f;
        return percentUsed;
    }

    private InputStream getLicenseStream() {
        try {
            return new FileInputStream("3rd_party_licenses.txt");
        } catch (IOException e) {
            // Falls back to the classpath copy and may return null, which getLicenseText handles.
            return this.getClass().getResourceAsStream("3rd_party_licenses.txt");
        }
    }
    
    private int labelHeight = new JLabel().getHeight();
    /**
     * Written by actionPerformed and read and cleared by paint. Marking it volatile keeps the flag
     * visible across threads.
     */
    private volatile boolean captureRenderContext = false;
    private static final String CLASS_NAME = AboutWindow.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
