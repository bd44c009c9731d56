/*
 * Captures the current window as an image and attaches it to a call tracker. saveScreen runs
 * openDialogImplementation, which grabs the window with a shared Robot, writes it to a temporary
 * JPEG and asks for a tracker ID through TrackerDialog. From TrackerDialog the user can preview
 * the image, copy it to the system clipboard via ClipImage, or create a tracker through
 * NewTrackerDialog and a CallTrackingEntry. With an ID chosen, the image is passed to
 * ImageIndexingDialog, and the tracker ID, image path and machine name are returned.
 */
package com.obnedor;

import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.files.IndexedImage;
import com.obnedor.files.TrackingLog;
import com.obnedor.fx.EclipseMainWindowFX;
import com.obnedor.imaging.ImageIndexingDialog;
import com.obnedor.inputs.CallTrackingValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ScreenCapture
{
  private static final Logger LOGGER = Logger
      .getLogger(ScreenCapture.class);

  private Robot robot;

  private static ScreenCapture instance;

  /**
   * If the Robot cannot be created, the error is only logged and robot stays null.
   */
  private ScreenCapture()
  {
    try
    {
      robot = new Robot();
    }
    catch (Exception ex)
    {
      LOGGER.error("Screen capture failed.", ex);
    }
  }

  /**
   * The single instance is created on the first call and reused afterwards, so every capture
   * shares one Robot.
   */
  public static ScreenCapture getInstance()
  {
    if (instance == null)
    {
      instance = new ScreenCapture();
    }

    return instance;
  }

  /**
   * Returns null if an exception occurs before the result array is built, an empty array if the
   * user cancels, and otherwise tracker ID, image path and upper-cased host name at positions 1 to
   * 3.
   */
  public EDynArray openDialogImplementation(EclipseFrame f)
  {
    EDynArray e = null;
    BufferedImage image = captureScreen(f);
    File file=null;

    if(f!=null)
    {
      String name = f.getContentPane().getClass().getName();
      // The file name comes from the class name, with a relative path, so it lands in the
      // process's working directory.
      file = new File(name+".jpg");
    }
    else
    {
      String name = EclipseMainWindowFX.getInstance().getClass().getName();
      file = new File(name+".jpg");
    }
    try
    {
      file.createNewFile();
      file.deleteOnExit();
      ImageIO.write(image,"JPEG",file);
    
      String abs_path = file.getAbsolutePath();
      ContentPane parent = null;
  
      if (f != null)
      {
        parent = f.getContentPane();
      }
  
      String tracker_id = "";
  
      tracker_id = EclipseWindowController.showDialog(parent,
          new TrackerDialog(abs_path,image), true);
      // TrackerDialog returns null only on Cancel.
      if (tracker_id == null)
      {
        file.delete();
        // this means cancel.
        return new EDynArray();
      }
  
      String local_machine_name = "";
  
      try
      {
        InetAddress address = InetAddress.getLocalHost();
        local_machine_name = address.getHostName().toUpperCase();
      }
      catch (Exception ex)
      {
        LOGGER.error("Failed getting inet addres and local machine name.", ex);
      }
  
      e = new EDynArray();
      e.set(1, tracker_id);
      e.set(2, abs_path);
      e.set(3, local_machine_name);
      // Two rows of name/value pairs, TRACKER_ID and ACTIVE_ID, both set to the chosen tracker ID.
      EDynArray active_ids = new EDynArray();
      active_ids.set(1, 1, "TRACKER_ID");
      active_ids.set(1, 2, tracker_id);
      active_ids.set(2, 1, "ACTIVE_ID");
      active_ids.set(2, 2, tracker_id);
  
      IndexedImage ifile = new IndexedImage();
  
      ifile.setField(IndexedImage.IMG_PATH, abs_path);
      ifile.setField(IndexedImage.TRACKER_ID, tracker_id);
  
      ImageIndexingDialog index_dialog = null;
      index_dialog = new ImageIndexingDialog(ifile, active_ids);
      ContentPane pane = null;
  
      if (f != null)
      {
        pane = f.getContentPane();
      }
  
      EclipseWindowController.showDialog(pane, index_dialog, true);
    }
    catch (Exception ex)
    {
      LOGGER.error("Save screen failed.", ex);
      return e;
    }
    finally
    {
      // Runs on every exit, so the image file is removed once the indexing dialog has returned.
      if(file.exists())
      {
        file.delete();
      }
    }

    return e;
  }

  /**
   * Asks for an entity or user ID; the toggle buttons change which verification routine the field
   * uses.
   */
  protected class NewTrackerDialog extends ContentPane
  {
    public NewTrackerDialog()
    { }

    private InputField field;
    private boolean cancelled;
    // this is for both entity and user
    private EToggleButton entity, user;

    @Override
    public void initContent()
    {
      field = new InputField("", new Validation("S:VERF.ENT.ID", ""), -1, true);
      field.setPreferredWidth(20);
      entity = new EToggleButton("", "Entity", true);
      entity.setMnemonic('E');
      entity.addActionListener(this);
      user = new EToggleButton("", "User");
      user.setMnemonic('U');
      user.addActionListener(this);
      
      JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
      ButtonGroup g = new ButtonGroup();
      g.add(user);
      g.add(entity);
     
      p.add(new EButton("", "OK", 'O', this));
      p.add(new EButton("", "Cancel", 'C', this));

      JPanel gp = new JPanel(new GridBagLayout());
      GridBagConstraints gc = Tools.createConstraints();

      gc.gridx = 0;
      gc.gridy = 0;
      gc.weightx = 0;

      gp.add(entity, gc);
      gc.gridx++;
      gp.add(user, gc);
      gc.gridx++;
      gc.weightx = 1;
      gc.gridwidth = 3;
      gp.add(field, gc);

      setLayout(new BorderLayout());
      add(gp, BorderLayout.NORTH);
      add(p, BorderLayout.SOUTH);
      setBorder(BorderFactory.createTitledBorder("Create New Tracker For"));
      setTitle("Create new Tracker");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      String cmd = e.getActionCommand();

      if (cmd.equals("OK"))
      {
        // An empty ID keeps the dialog open, beeps and returns focus to the field.
        if (field.getID().equals(""))
        {
          java.awt.Toolkit.getDefaultToolkit().beep();
          field.requestFocus();
        }
        else
        {
          closeWindow();
        }
      }
      else if (cmd.equals("Cancel"))
      {
        cancelled = true;
        closeWindow();
      }
      else if (cmd.equals("Entity"))
      {
        field.setValidation(new Validation("S:VERF.ENT.ID", ""));
        field.requestFocus();
      }
      else if (cmd.equals("User"))
      {
        field.setValidation(new Validation("S:VERF.USER.ID", "MCU"));
        field.requestFocus();
      }
    }

    @Override
    public String getReturnValue()
    {
      // An empty string tells TrackerDialog that the user cancelled.
      return cancelled ? "" : field.getID();
    }

    @Override
    public void frameOpened(EclipseFrameEvent e)
    {
      field.requestFocus();
    }
  }

  /**
   * With no frame, it captures the bounds of the main window controller instead.
   */
  public BufferedImage captureScreen(EclipseFrame frame)
  {
    BufferedImage image = null;

    if (frame != null)
    {
      image = robot.createScreenCapture(frame.getActualContainer().getBounds());
    }
    else
    {
      image = robot.createScreenCapture(EclipseWindowController.getInstance().getBounds());
    }

    return image;
  }

  // given a Frame, captures the screen and returns the attachment details
  // (tracker id, image path, machine name) at position 1.
  public EDynArray saveScreen(final EclipseFrame f)
  {
    final EDynArray returnValue = new EDynArray();
    ContentPane parent = null;
    
    if(f != null)
    {
      parent = f.getContentPane();
    }

    // The dialog work runs through a worker only when called on the Swing UI thread; otherwise the
    // returned array stays empty.
    if (EclipseThreadHelper.isThreadForSwingUI())
    {
      EclipseThreadWorker doRun = new EclipseThreadWorker()
      {
        @Override
        protected Void run()
        {
          // Position 1 holds the whole result of openDialogImplementation, which may be null.
          returnValue.set(1,openDialogImplementation(f));
          return null;
        }
        
      };
      doRun.runWithContentPane(parent);
    }

    return returnValue;
  }
  
  /**
   * Its return value is the chosen tracker ID, or null when cancelled.
   */
  protected class TrackerDialog extends ContentPane
      implements ClipboardOwner
  {
    private InputField tracker_field;
    private String tracker_id;
    private String path = "";
    private JPopupMenu option_menus;
    private EButton option_button;
    private BufferedImage image;
    
    public TrackerDialog(String path, BufferedImage image)
    {
      super("Image Attachment");
      this.path = path;
      this.image = image;
    }

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
    }

    @Override
    public void initContent()
    {
      tracker_field = new InputField("", new CallTrackingValidation(this, true),
          -1, true);
      tracker_field.setPreferredWidth(20);
      InputPanel p = new InputPanel();

      p.add("Enter Tracker ID", tracker_field);
      
      JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
      bp.add(new EButton("", "OK", 'O', this));
      bp.add(new EButton("", "Cancel", 'C', this));
      option_button = new EButton("", "Options >>");
      option_button.setMnemonic('P');
      option_button.addActionListener(this);
      bp.add(option_button);
      
      setLayout(new BorderLayout());
      add(p, BorderLayout.NORTH);
      add(bp, BorderLayout.SOUTH);
      
      // update the options button text when the menu is shown or hidden.
      option_menus = new JPopupMenu()
      {
        @Override
        public void setVisible(boolean b)
        {
          super.setVisible(b);
          
          if(b)
          {
            option_button.setText("Options");
          }
          else
          {
            option_button.setText("Options >>");
          }
        }
      };
      
      JMenuItem preview = new JMenuItem("Preview Image");
      
      preview.addActionListener(this);
      option_menus.add(preview);
      
      JMenuItem copy_image = new JMenuItem("Copy Image To System Clipboard");
      
      copy_image.addActionListener(this);
      option_menus.add(copy_image);
      option_menus.addSeparator();
      
      JMenuItem new_tracker = new JMenuItem("Create New Tracker");
      
      new_tracker.addActionListener(this);
      option_menus.add(new_tracker);
      option_menus.setSize(150, 50);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      // Menu items send their own text as the action command, which is what the branches below
      // compare against.
      String cmd = e.getActionCommand();

      if (cmd.equals("Cancel"))
      {
        tracker_id = null;
        closeWindow();
      }
      else if (cmd.equals("OK"))
      {
        tracker_id = tracker_field.getID();
        closeWindow();
      }
      else if (cmd.equals("Create New Tracker"))
      {
        String id = EclipseWindowController.showDialog(this,
            new NewTrackerDialog(), true);

        // An empty ID means the new-tracker dialog was cancelled.
        if(id.equals(""))
        {
          return;
        }
        TrackingLog log = TrackingLog.createNew(id);
        CallTrackingEntry entry = new CallTrackingEntry(log);
        String ret_val = EclipseWindowController.showDialog(this, entry, true);
        // Only a saved entry closes this dialog, using the new log's ID; otherwise the user stays
        // here to pick an ID.
        if(ret_val.equals("SAVED"))
        {
          tracker_id = log.getID();
          closeWindow();
        }
      }
      else if (cmd.equals("Preview Image"))
      {
        if (path != null && (!path.equals("")))
        {
          FileRegistry.openFile(this, path);
        }
      }
      else if(cmd.equals("Options >>"))
      {
        if(!option_menus.isVisible())
        {
          option_menus.show(option_button, 0, option_button.getHeight());
        }
      }
      else if(cmd.equals("Copy Image To System Clipboard"))
      {
        clipImage();
      }
    }

    @Override
    public String getReturnValue()
    {
      return tracker_id;
    }
    
    private void clipImage()
    {
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
          new ClipImage(image),this);
    }
  }
  
  /**
   * Offers the captured image in the image flavor only.
   */
  private class ClipImage implements Transferable
  {
    private DataFlavor flavors[] =
    {
      DataFlavor.imageFlavor
    };
    
    private BufferedImage image;
    
    public ClipImage(BufferedImage img)
    {
      image = img;
    }
    
    @Override
    public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException
    {
      // The flavor is compared by identity with the library constant, and any other flavor is
      // rejected.
      if(flavor != DataFlavor.imageFlavor)
      {
        throw new UnsupportedFlavorException(flavor);
      }
      
      return image;
    }

    @Override
    public DataFlavor [] getTransferDataFlavors()
    {
      return flavors;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
      return flavor == DataFlavor.imageFlavor;
    }
    
  }
}
