package com.obnedor.messaging;

import com.obnedor.Tools;
import com.obnedor.UserPreferences;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * A Swing component which shows the most recent message received.
 *
 */
public class EclipseMessageTickerTape extends JPanel implements ActionListener,
                                                        HierarchyBoundsListener {
   /**
    * Single shared panel that shows the latest sender and message, and scrolls the text when it is
    * wider than the visible area.
    */
   private String messageData; 
   private String user; 

   private Timer timer = null;
   private int stOffset = 0;

   private JLabel fromLabel;
   private Scroller scroller;
   
   /**
    * Set by updateScroller and read by the Scroller to decide whether "..." is appended as a
    * separator before the text wraps around.
    */
   private boolean scrolling = false; 
   private String userMsg;
   private Timer attentionTimer;
   private Color bgColor = Color.WHITE;
   private Color fgColor = Color.BLACK;
   private Color svBgColor = null;
   private Color svFgColor = null;
   
   /**
    * Lazily created singleton, and clearInstance drops it so the next getInstance builds a new
    * panel with fresh preference colors.
    */
   private static EclipseMessageTickerTape instance = null;
 
   private static final Logger LOGGER = Logger.getLogger(EclipseMessageTickerTape.class);

   /**
    * Private constructor.
    */
   private EclipseMessageTickerTape() 
   {
	  messageData = "";
	  user = "";
      // Background and foreground color preferences
      String s1 = UserPreferences.getField(22);
      String s2 = UserPreferences.getField(23);
      // The color preferences are used only when non-empty and numeric, otherwise white background
      // and black foreground stay. The values are assumed non-null here.
      if (!s1.equals("") && Tools.isNumeric(s1))
      {
         bgColor = new Color(Tools.uniInt(s1));
      }
      
      if (!s2.equals("") && Tools.isNumeric(s2))
      {
         fgColor = new Color(Tools.uniInt(s2));
      }
	  init();
   }

   /**
    * Display the new message from the user.
    * @param user the user sending the message
    * @param message the actual message
    */
   public static void showNewMessage(final String user, final String message) {
	   // Goes through getInstance, so the first message ever shown creates the panel.
	   getInstance().setData(user, message);
   }

   /**
    * Clears all the existing messages by setting it blank.
    */
   public static void clearMessages() {
	   getInstance().setData("","");
	   getInstance().stopFlashing(); 
	   // stopFlashing runs before cancelTimer because it only restores the saved colors while
	   // attentionTimer still exists and is running, and cancelTimer nulls it.
	   getInstance().cancelTimer(); 
   }

   /**
    * Set up the class to show the data.
    * @param sendingUser the user sending the message
    * @param message the message to show
    */
   private void setData(final String sendingUser, String message) {
	   user = sendingUser; 
	   // The message must be non-null, as a null message throws here. The two marker characters
	   // become spaces so the text stays on one line.
	   messageData = message.replace('\u00fc',' '); // Replace EOL character with blanks
	   messageData = messageData.replace('\u00fb',' '); // Replace EOP character with blanks
	   // Scrolling stops first, and updateScroller then decides from the new text width whether to
	   // restart it.
	   if(timer != null) {
		   timer.stop();
	   }
       
       userMsg = (user.equals(""))? "" : "From : " + user;
       if (fromLabel != null) fromLabel.setText(userMsg);
       
	   updateScroller(); 
   }

   public void cancelTimer()
   {
      // Clean up existing timers
      if (timer != null)
      {
         timer.stop();
         timer = null;
      }
      
      if (attentionTimer != null)
      {  
         attentionTimer.stop(); 
         attentionTimer = null; 
      }	   	   
   }

   public void attentionFlash()
   {
      // The timer is created once and reused, so repeated calls never stack extra flashing timers.
      if(attentionTimer == null)
      {
         // Swaps the foreground and background colors on each tick
         attentionTimer = new Timer(400,
                                    new ActionListener()
                                    {
                                       @Override
                                       public void actionPerformed(ActionEvent e)
                                       {
                                    	  // The current colors are swapped on every 400 ms tick,
                                    	  // so the panel alternates between the two color pairs.
                                    	  Color fg = fgColor;
                                    	  Color bg = bgColor;
                                    	  updateBackgroundColor(fg); 
                                    	  updateForegroundColor(bg);
                                       }
                                    });
         attentionTimer.setRepeats(true);
      }
       
      // Colors are saved only when flashing starts, so stopFlashing restores the colors from
      // before the first swap and not a swapped pair.
      if(!attentionTimer.isRunning())
      {
    	 svBgColor = new Color(bgColor.getRGB());
    	 svFgColor = new Color(fgColor.getRGB());
         attentionTimer.start();
      }
   }
   
   /**
    * The preference has change. Update the color
    */ 
   public void updateBackgroundColor(Color c)
   {
	  bgColor = c; 
      setBackground(bgColor);
      scroller.setBackground(c); 
      repaint(); 
   }

   
   /**
    * The preference has change. Update the color
    */ 
   public void updateForegroundColor(Color c)
   {
	  fgColor = c; 
      fromLabel.setForeground(c);
      scroller.setForeground(c);
      repaint(); 
   }
   
   /**
    * Adjusts the width when it changes.
    * @param width the width to update
    */ 
   public void updateWidth(int width)
   {
      Font f = UIManager.getFont("Label.font");
      FontMetrics fm = getFontMetrics(f);
      // Space is reserved for the sender label sized to "From : " plus eight wide characters, and
      // the scroller gets the rest of the width.
      int fromWidth = fm.stringWidth("From : WWWWWWWW");
       
      // Update the scroller width for text showing
      scroller.updateWidth(width-fromWidth); 
   }
   
   /** 
    * Setup the component.
    */
   public void init() {
      // Create User Label
      fromLabel = new JLabel();
      fromLabel.setBackground(bgColor);
      fromLabel.setForeground(fgColor);
	   
      scroller = new Scroller();
      // Resizes of the scroller's ancestors trigger ancestorResized, which re-measures whether the
      // text still fits.
      scroller.addHierarchyBoundsListener(this);

      Font f = UIManager.getFont("Label.font");
      FontMetrics fm = getFontMetrics(f);
      Dimension sz = new Dimension();
      // Must match the width reserved in updateWidth, or the label and the scroller overlap or
      // leave a gap.
      sz.width = fm.stringWidth("From : WWWWWWWW");
      sz.height = fm.getHeight() ;
      fromLabel.setPreferredSize(sz);
      Border border = BorderFactory.createCompoundBorder(UIManager.getBorder("TextField.border"), BorderFactory.createEmptyBorder(0, 2, 0, 2));
      fromLabel.setBorder(border);
       
      JPanel p = new JPanel(new GridBagLayout());
      p.setBorder(border);
      p.setOpaque(false);

      GridBagConstraints gc = new GridBagConstraints();
      gc.fill = GridBagConstraints.BOTH;
      gc.anchor = GridBagConstraints.CENTER;
      gc.gridx = GridBagConstraints.RELATIVE;
      gc.gridy = 0;
      // Only the scroller sits in this panel, and a weight of 1.0 lets it take all the horizontal
      // space.
      gc.weightx = 1.0;
      gc.weighty = 0;
      p.add(scroller, gc);
 
      setLayout(new BorderLayout());
      add(fromLabel, BorderLayout.WEST);
      add(p, BorderLayout.CENTER);
 
      setOpaque(true); 
      setBackground(bgColor);
       
      scroller.setForeground(fgColor);
   }
   
   public void stopFlashing() {
		if (attentionTimer != null && attentionTimer.isRunning()) {
			attentionTimer.stop();
			if(svBgColor != null && svFgColor != null)
			{
				updateBackgroundColor(svBgColor); 
				updateForegroundColor(svFgColor);
			}
		}
   }

   /**
    * The actionPerformed method in this class
    * is called each time the Timer "goes off".
    * @param e the associated event
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      if (e.getSource() instanceof Timer) {
         try {
            int message_length = messageData.length();
            if (message_length > 0) {
               // Each tick moves the start one character further, wrapping at the message length.
               // An empty message resets the start to 0 to avoid a modulo by zero.
               stOffset = (stOffset+1) % message_length;
            } else {
               stOffset = 0;
            }
           
            scroller.updateText();
         } catch (Exception exc) {
            // Errors are logged and not rethrown, so one bad tick does not break the Swing timer
            // thread.
            LOGGER.error("Failed to handle the scrolling animation.",exc);
         }
      }
   }

   @Override
   public void ancestorResized(HierarchyEvent e) {
      updateScroller();
   }

   @Override
   public void ancestorMoved(HierarchyEvent e) {}  
   
   /**
    * The choice is by pixel width, not character count. If the text is wider than the scroller, a
    * 200 ms timer scrolls it, otherwise any timer is stopped.
    */
   private synchronized void updateScroller() {
      if (scroller == null) return;

      FontMetrics fm = scroller.getFontMetrics(scroller.getFont());

      int m_width = fm.stringWidth( messageData);
      int s_width = scroller.getSize().width;

      if (m_width > s_width) {
         if (timer == null) {
            // The Timer constructor already registers this listener, and the extra add registers
            // it a second time, so each tick fires actionPerformed twice.
            timer = new Timer(200, this);
            timer.addActionListener(this);
         }
         timer.start();
         scrolling = true; 
      } else {
        scrolling = false; 	  
         if ((timer != null) && (timer.isRunning())) {
            timer.stop();
         }
      }
      // Every update restarts the display from the first character.
      stOffset = 0;
      scroller.updateText();
   }
   
   /**
    * Returns an instance of this MessageTickerTape. 
    * @return the instance of this MessageTickerTape. 
    */
   public static EclipseMessageTickerTape getInstance()
   {
      if (instance == null)
      {
         instance = new EclipseMessageTickerTape();
      }
      return instance; 
   }
   
   /**
    * Clear the instance.
    */
   public static void clearInstance()
   {
	  instance = null;
   }

   /**
    * Returns the user associated with the current message displayed.
    * @return the user of the current message
    */
   public String getCurrentMessageUser()
   {
      return user; 
   }
    
   private class Scroller extends JLabel 
    {
       		
      private FontMetrics     fm;
      

      public Scroller() {
         Font f = getFont();
         fm = getFontMetrics(f);

         pref_size = new Dimension();
         // Starts at 40 'm' widths of the label font until updateWidth replaces it.
         pref_size.width = 40*fm.charWidth('m');
         pref_size.height = fm.getHeight() + 6;
         setDoubleBuffered(true);
      }
      
      private Dimension pref_size;
       
      public void updateWidth(int width)
      {
         pref_size.width = width; 
      }

      @Override
      public Dimension getPreferredSize() {
         return pref_size;
      }

      public void updateText() {
         String msg = messageData;          
         if(scrolling)
         {
        	msg += "...";
         }
         // The text is rebuilt from stOffset, wrapping to the start, and stops before a character
         // would reach the label width. At most one full pass of the message is drawn.
         int width  = getWidth();
         int len    = msg.length();
         int x      = 0; 
         int offset = stOffset;

         // Fill the visible width starting at the current offset, wrapping around the message
         StringBuffer buffer = new StringBuffer();
         for(int i = 0; i < len; i++) {
             char c = msg.charAt(offset);
             int char_width = fm.charWidth(c);
             // A zero width before layout renders nothing, as does a message whose first character
             // does not fit.
             if (x + char_width >= width) break;
             buffer.append(c);
             x += char_width;
             offset = (offset+1) % len;
          }
          setText(buffer.toString());
       }
   }  
}
