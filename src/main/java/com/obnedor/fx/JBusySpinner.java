package com.obnedor.fx;

import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.Timer;
import java.util.TimerTask;

import javafx.util.Duration;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * A Busy Spinner icon.  It shows a spinning icon glyph, which can be varied
 * by color, icon, size and spin rate.  This is to be added to screens and widgets
 * as needed to show that the screen is busy.
 * 
 * This is not a widget to show "psuedo-progress bars" because there is no estimation
 * of progress.
 */
public class JBusySpinner extends JPanel {
    private static final long serialVersionUID = 1L;
	private SpinnerIcon icon;
    private int size;
    private Duration spinRate;
    private Duration idleTime;
    private SpinnerTask timer;

    /**
     * Create a JBusySpinner icon, default on 36-pixels
     */
    public JBusySpinner(){
        this("36");
    }
    
    /**
     * Create a JBusySpinner with the specified string equivalent size
     * @param size
     */
    public JBusySpinner(String size){
        this(EclipseIcon.SPINNER, size);
    }

    /**
     * Instantiate a spinner with the given size, and icon with some defaults
     * @param icon
     * @param size
     */
    public JBusySpinner(EclipseIcon icon, String size){
    	this(icon, size, Duration.millis(1500));
    }
    
    /**
     * Create a spinner with the specified size and spin rate
     * @param size
     * @param spinRate
     */
    public JBusySpinner(String size, Duration spinRate){
        this(EclipseIcon.SPINNER, size, spinRate);
    }
    
    /**
     * Create a new spinner with the specified icon, size and spin rate
     * @param icon
     * @param size
     * @param spinRate
     */
    public JBusySpinner(EclipseIcon icon, String size, Duration spinRate){
    	this(icon, size, spinRate, Duration.millis(250));
    }

    /**
     * Create a new spinner with the specified icon, size, spin rate and idle time
     * @param icon
     * @param size
     * @param spinRate
     * @param fadeDuration
     */
    public JBusySpinner(EclipseIcon icon, String size, Duration spinRate, Duration fadeDuration){
    	this(icon, size, spinRate, fadeDuration, Color.WHITE);
    }
    
    /**
     * Create a new spinner with the specified size, spin rate and foreground color
     * @param size
     * @param spinRate
     * @param foreground
     */
    public JBusySpinner(String size, Duration spinRate, Color foreground){
        this(EclipseIcon.SPINNER, size, spinRate, Duration.millis(250), foreground);
    }
    
    /**
     * Create a new spinner with the specified size, spin rate, idle time and foreground color
     * @param size
     * @param spinRate
     * @param fadeDuration
     * @param foreground
     */
    public JBusySpinner(String size, Duration spinRate, Duration fadeDuration, Color foreground){
        this(EclipseIcon.SPINNER, size, spinRate, fadeDuration, foreground);
    }

    /**
     * Create a new spinner with the specified icon, size, spin rate, idle time and foreground color
     * @param icon
     * @param size
     * @param spinRate
     * @param fadeDuration
     * @param foreground
     */
    public JBusySpinner(EclipseIcon icon, String size, Duration spinRate, Duration fadeDuration, Color foreground){
        super();
        // Size is given as a string and must parse as a positive integer, or construction fails.
        this.size = Integer.parseInt(size);
        this.spinRate = spinRate;
        this.idleTime = fadeDuration;
        
        this.icon = new SpinnerIcon(icon, this.size, spinRate, idleTime, foreground);
        Dimension dims = new Dimension(this.size, this.size);
        this.setMinimumSize(dims);
        this.setPreferredSize(dims);
        this.setMaximumSize(dims);
        this.setOpaque(true);
        // Opaque with a fixed background so the area is cleared when the spinner stops and paints
        // nothing.
        this.setBackground(new Color(2, 80, 100));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Stopped spinners paint only the background, so stop followed by repaint hides the glyph.
        if(isSpinning){
            icon.paintIcon(this, g, 0, 0);
        }
    }

    
    /**
     * Cancelling and decrementing together under clockLock keeps spinnersSpinning equal to the
     * number of live tasks.
     */
    public void disposeSpinner() {
    	synchronized (clockLock) {
			if(timer != null){
	            timer.cancel();
	            spinnersSpinning--;
	            timer = null;
	        
	        }
			isSpinning = false;
		}
    }
    
    /**
     * Set the color of the spinner
     */

    public void setSpinnerColor(Color color){
    	icon.setForeground(color);
    }

    /**
     * Start this spinner.  This just turns it on.
     */
    public void start() {
    	synchronized (clockLock) {
    		// One shared daemon clock serves all spinners; IdleOffTask checks every 10 seconds and
    		// shuts it down once no spinner runs.
    		if(spinnerClock == null){
	            spinnerClock = new Timer("SpinnerClock", true);
	            spinnerClock.schedule(new IdleOffTask(), 10000, 10000);
	            spinnersSpinning = 0;
	        }
	        // Restarting replaces the old task so one spinner never counts twice.
	        if(timer != null){
	            timer.cancel();
	            spinnersSpinning--;
	            timer = null;
	            
	        }
	        timer = new SpinnerTask();
	        // About 30 frames a second (every 33 ms).
	        spinnerClock.schedule(timer, 33, 33);
	        spinnersSpinning++;
	        isSpinning = true;
		}
    }
    
    /**
     * Stop this spinner.  It turns off the spinner, and hides it.
     */
    public void stop() {
        disposeSpinner();
        this.repaint();
    }

    public class SpinnerTask extends TimerTask{
        int stopCheck = 1000;
        long epoch = 0;
        /**
         * Read once per task from the spinner's fields, e.g. 1500 ms spin rate and 250 ms idle by
         * default.
         */
        final int spinRateInMillis = (int) JBusySpinner.this.spinRate.toMillis();
        final int idleMillis = (int) JBusySpinner.this.idleTime.toMillis();

        @Override
        public void run() {
            long now = System.currentTimeMillis();
            long epochPoint = now % spinRateInMillis;
            long newEpoch = now / spinRateInMillis;
            // during the idle part of a revolution, repaint only once per revolution
            if(epochPoint < idleMillis){
                if(newEpoch == epoch)return;
                epoch = newEpoch;
               
            }
            JBusySpinner.this.repaint();
            // About every 1000 ticks (roughly 33 seconds) the spinner checks, on the Swing thread,
            // whether it is still on screen and stops itself if not.
            if(stopCheck-- <= 0){
            	new EclipseThreadWorker() {
					@Override
					protected Void run() {
						if(! JBusySpinner.this.isShowing()){
							LOGGER.error("Spinner not on screen, spinning down to prevent resource leaks");
							disposeSpinner();
						}
						return null;
					}
				}.runLaterWithSwingUI();
                
                stopCheck = 1000;
            }
        }
    }

    public static class IdleOffTask extends TimerTask{
        @Override
        public void run() {
        	synchronized (clockLock) {
				// Only cancels when no spinner runs; start recreates the clock on next use.
				if(spinnersSpinning <= 0){
	                spinnerClock.cancel();
	                spinnerClock = null;
	            }
			}
        }
    }

	public class SpinnerIcon implements Icon {
	        
	        /**
	         * Number of distinct frames per revolution; both caches are indexed by frame number.
	         */
	        private final int granularity = 100; // this should be supplied
	        private Float[] buffAngles = new Float[granularity];
	        private LineMetrics[] buffLineMetrics = new LineMetrics[granularity];
	        
	        private EclipseIcon icon;
	        private final int size;
	        private float halfWidth;
	        private Duration spinRate;
	        private Duration idleTime;
	        private Color foreground; 
	        
	        private Font font;
	        private String iconString;
	        
	        private int renderDetailsCacheRefreshInterval = 300; // rate at which to check to see if rendering details have changed during on-spin
	        private int renderDetailsCacheAge = Integer.MAX_VALUE; // age of cache; start with a pessimistic high age
	        private FontRenderContext cachedRenderContext = null;
	        
	        /**
	         * Return an instance properly constructed
	         * @param icon
	         * @param size
	         * @param spinRate
	         * @param idleTime
	         * @param foreground
	         */
	        public SpinnerIcon(EclipseIcon icon, int size, Duration spinRate, Duration idleTime, Color foreground){
	            if(foreground == null) throw new IllegalArgumentException("Spinner colors must not be null");
	            if(size < 1) throw new IllegalArgumentException("Spinner size must be positive");
	            // The spin rate must be finite; the idle time must be at least 250 ms and shorter
	            // than the spin rate so the moving part of a revolution has positive length.
	            if(spinRate == null || Double.isNaN(spinRate.toMillis()) || spinRate.toMillis() == Double.POSITIVE_INFINITY) {
	                throw new IllegalArgumentException("Spin rate invalid, got: " + spinRate);
	            }
	            if(idleTime.lessThan(Duration.millis(250))) {
	                throw new IllegalArgumentException("idle span may not be less than 250ms");
	            }
	            if(idleTime.greaterThanOrEqualTo(spinRate)) {
	                throw new IllegalArgumentException("spin rate may not be less than idleTime of " + idleTime);
	            }
	            this.icon = icon;
	            this.size = size;
	            this.halfWidth = size / 2f;
	            this.spinRate = spinRate;
	            this.idleTime = idleTime;
	            this.foreground = foreground;
	            // The font always comes from EclipseIcon.SPINNER and is sized in points equal to
	            // the pixel size, while the glyph comes from the given icon.
	            this.font = Font.decode(EclipseIcon.SPINNER.getFontName()).deriveFont((float)size);
	            this.iconString = ""+this.icon.getChar();
	        }
	        
	        public void setForeground(Color color){
	        	foreground = color;
	        }
	        
	        /** 
	         * Perform the rotations needed to spin... this is handled all on AWT EDT
	         * 
	         * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
	         */
	        @Override
	        public void paintIcon(Component c, Graphics g, int x, int y) {
	            Graphics2D g2d = (Graphics2D) g.create();
	            
	            g2d.setColor(foreground);
	            g2d.setFont(this.font);
	            // Line metrics depend on the render context, so a changed context invalidates the
	            // metrics cache; angles do not and stay cached.
	            if(isFontRenderContextUpdated(g2d)) {
					this.buffLineMetrics = new LineMetrics[granularity]; // discard on demand render cache
	            }
	            
	            int frame = getFrameNumber(granularity, spinRate, idleTime);
	            if(buffAngles[frame] == null) buffAngles[frame] = getFrameAngle(frame); // cache angle
	            float angle = buffAngles[frame]; // retrieve cached angle (may have been precomputed)
				// Rotation is around the centre of a size x size square.
				g2d.rotate(angle, halfWidth, halfWidth); // rotate at center of spinner

				if(this.buffLineMetrics[frame] == null) this.buffLineMetrics[frame] = font.getLineMetrics(this.iconString, cachedRenderContext); // calculate and cache line metrics
				LineMetrics lineMetrics = this.buffLineMetrics[frame]; // retrieve cached line metrics
				float xOffset = lineMetrics.getAscent();
                // Drawing at the ascent puts the glyph's top at the top edge of the square.
                g2d.drawString(this.iconString, 0, xOffset);
                
                g2d.dispose();
	        }
	        
	        /**
	         * Get the un-rotated bezier angle for this frame
	         * @param frameNumber
	         * @return
	         */
	        private float getFrameAngle(int frameNumber){
	            // Eases the angle through a curve in t = frame / granularity, ending at
	            // 2*pi*(t*t*(1-t) + (2t - t*t)*t); t = 0 gives 0, t = 0.5 gives pi.
	            float beizerPoint = frameNumber / ((float) granularity); // point on line, from 0 to 1
	            float invertedBeizerPoint = 1f - beizerPoint; // opposite point, from 1 to 0, heading towards 0 as point heads towards 1
	            float bc = beizerPoint; // just a convenience, can use straight 
	            float abc = bc * beizerPoint; // point squared
	            float bcd = bc * invertedBeizerPoint + beizerPoint;
	            float abcd = abc * invertedBeizerPoint + bcd * beizerPoint;
	            return (float) (2 * Math.PI * abcd);
	        }
	        
	        /**
	         * Get the frame number for this spin rate and time
	         * @param granularity
	         * @param spinRate
	         * @param idleTime
	         * @return
	         */
	        private int getFrameNumber(int granularity, Duration spinRate, Duration idleTime){
	        	// With 1500 ms rate and 250 ms idle, 875 ms into the cycle gives (875 - 250) * 100
	        	// / 1250 = frame 50; the result stays in 0..99.
	        	int msPerRev = (int) spinRate.toMillis();
				int msIdle = (int) idleTime.toMillis();
				int sliceMoment = (int) (System.currentTimeMillis() % msPerRev);
	            if(sliceMoment < msIdle){
	                return 0;
	            }
	            sliceMoment -= msIdle;
	            msPerRev -= msIdle;
	            int frame = (int) (sliceMoment * granularity / ((float) msPerRev));
	            return frame;
	        }
	        
	        private boolean isFontRenderContextUpdated(Graphics2D g2d) {
	        	boolean isContextChanged = false;
				// Checks the context at most once every 300 paints after the first, to avoid
				// comparing it every frame.
				if(cachedRenderContext == null || renderDetailsCacheAge++ > renderDetailsCacheRefreshInterval) {
					renderDetailsCacheAge = 0; // reset age of cache
					FontRenderContext newRenderContext = g2d.getFontRenderContext();
					if(cachedRenderContext == null || !newRenderContext.equals(cachedRenderContext)) {
						cachedRenderContext = newRenderContext;
						isContextChanged = true;
					}
				}
				return isContextChanged;
			}
	        
	        /**
	         * Return size of icon width
	         * @see javax.swing.Icon#getIconWidth()
	         */
	        @Override
	        public int getIconWidth() {
	            return size;
	        }

	        /**
	         * Return icon height (same as width)
	         * @see javax.swing.Icon#getIconHeight()
	         */
	        @Override
	        public int getIconHeight() {
	            return size;
	        }
	    }
	    
	    /**
	     * Written under clockLock but read on the paint thread without it.
	     */
	    private boolean isSpinning = false;
	    
	    private static Timer spinnerClock = null;
	    private static final Object clockLock = new Object();
	    private static int spinnersSpinning = 0;
	    
	    
	    /**
	     * Integrated logger instance used this class
	     */
	    final static Logger LOGGER;
		
		static  {
			LOGGER = Logger.getLogger(JBusySpinner.class);
		}
	    
}
