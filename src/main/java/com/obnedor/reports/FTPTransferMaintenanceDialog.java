/*
 * Edits one FTP transfer set kept in row 1 of a shared EDynArray. initContent builds the fields
 * and fills them from positions 1–5 and 9. The OK button checks that address and filename are
 * present, then writes the same positions back and sets the return value "OK". Choosing a
 * communication profile reloads the connection fields from a COMM.PROFILE record. When the frame
 * opens, blank credentials are replaced with anonymous defaults.
 */
package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class FTPTransferMaintenanceDialog extends ContentPane
{
   
   // private fields
   
   
   private InputField remoteAddress;
   private InputField remoteDirectory;
      
   private InputField remoteFilename;   
   private InputField remoteLogin;
   private EPasswordField remotePassword;
   
   private InputField communicationProfile;
   
   /**
    * Owned by the caller and edited in place: row 1 positions 1 to 5 hold address, directory,
    * filename, login and password, and position 9 holds the profile; positions 6 to 8 are never
    * touched here.
    */
   private EDynArray ftpData;
      
   // public constants
   
   public static final String REQD_ADDR = "Internet address for FTP site must be specified.";
   public static final String REQD_FLNM = "Filename must be specified.";
   public static final String REQD_LOGIN = "Login for FTP site must be specified.";
   public static final String REQD_PSWD = "Password for FTP site login must be specified.";
   
   
   
   // public methods 
      
   public FTPTransferMaintenanceDialog(EDynArray ftpData) 
   {
      super();
      // Must be set before initContent runs, because createComponents reads the starting values
      // from this array.
      this.ftpData=ftpData;
   }


   public void initContent()
   {
      setTitle("FTP Transfer Maintenance");
      // createComponents has to come first, since createLayout adds the fields it creates.
      createComponents();
      createLayout();
   }

   /* (non-Javadoc)
    * @see com.obnedor.ContentPane#frameOpened(com.obnedor.EclipseFrameEvent)
    */
   public void frameOpened(EclipseFrameEvent evt)
   {
      // Set the User and Password fields to anonymous if they are currently blank
      if ( remoteLogin.getID().isEmpty() || 
            (new String(remotePassword.getPassword())).isEmpty() ) {
         // Either field being empty replaces both, so a login saved with an empty password is also
         // changed to anonymous.
         remoteLogin.setValue("anonymous");
         remotePassword.setText("anonymous@nosite.com");
      }

   }


   private void createComponents()
   {
      remoteAddress = new InputField("address", null, -1, false);     
      remoteAddress.setPreferredWidth(30);
      // The required flag is not relied on alone; actionPerformed checks this field for an empty
      // value again before saving.
      remoteAddress.setIsRequired(true);
   
      remoteDirectory = new InputField("directory", null, -1, true);     
      remoteDirectory.setPreferredWidth(30);
      
      remoteFilename = new InputField("filename", null, -1, false);     
      remoteFilename.setPreferredWidth(30);  
      remoteFilename.setIsRequired(true);
      
      remoteLogin = new InputField("login", null, -1, true);     
      remoteLogin.setPreferredWidth(30);
      
      remotePassword = new EPasswordField("password", 30);      

      communicationProfile = new InputField("profile", new Validation("S:VERF.FTP.PROFILE", "MCU"), 32, true);     
      communicationProfile.setPreferredWidth(32);     
      // Makes inputValueChanged run when the profile changes, which copies that profile's
      // connection details over the fields below.
      communicationProfile.addInputChangeListener(this);    
      
      // --- Set initial values taken from input
      remoteAddress.setValue(ftpData.get(1, 1).toString());
      // Each position is read with toString, so all six positions of row 1 are expected to hold a
      // value.
      remoteDirectory.setValue(ftpData.get(1, 2).toString());
      remoteFilename.setValue(ftpData.get(1, 3).toString());
      remoteLogin.setValue(ftpData.get(1, 4).toString());
      remotePassword.setText(ftpData.get(1, 5).toString());      
      communicationProfile.setValue(ftpData.get(1, 9).toString());
   }
   
   
   private void createLayout() 
   {
      InputPanel p = new InputPanel();
      
      p.add("Communication Profile", communicationProfile);
      
      p.add("Remote Address", remoteAddress);
      p.add("Remote Directory", remoteDirectory);      
      p.add("Remote Filename", remoteFilename);      
      p.add("Remote Login", remoteLogin);
      p.add("Remote Password", remotePassword);
           
      JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
      bp.add(new EButton("", "OK", 'O', this));
      bp.add(new EButton("", "Cancel", 'C', this));

      setLayout(new BorderLayout());
      add(p, BorderLayout.NORTH);
      add(bp, BorderLayout.SOUTH);
      
   }
   
   
   public void actionPerformed(ActionEvent e)
   {
      // Any other command, Cancel included, skips saving and falls through to closeWindow with no
      // return value set.
      if ( e.getActionCommand().equals("OK") )
      {
         // The address is checked before the filename. The first one found empty shows its
         // message, takes focus and returns without closing, so ftpData stays unchanged.
         if ( remoteAddress.getID().equals("") ) 
         {  // if no value in control, show error message and display prompt 
            EclipseOptionPane.showErrorMessage("requiredAddress", this, REQD_ADDR);
            remoteAddress.requestFocus();
            return;
         }
         
         if ( remoteFilename.getID().equals("") )
         {  // if no value in control, show error message and display prompt 
            EclipseOptionPane.showErrorMessage("requiredFilename", this, REQD_FLNM);
            remoteFilename.requestFocus();
            return;
         }   
              
         //set values back to input
         ftpData.set(1, 1, remoteAddress.getID());
         // Directory, login and password are written back even when empty, because only address
         // and filename are checked.
         ftpData.set(1, 2, remoteDirectory.getID());
         ftpData.set(1, 3, remoteFilename.getID());
         ftpData.set(1, 4, remoteLogin.getID());
         ftpData.set(1, 5, (new String(remotePassword.getPassword())));
         ftpData.set(1, 9, communicationProfile.getID());

         // Lets the caller tell a saved edit from a cancel.
         setReturnValue("OK");
      }
      
      closeWindow();
   }
   
   
   public void inputValueChanged(InputChangeEvent evt)
   {
      String id =   communicationProfile.getID(); 
      // A null or empty profile leaves the current field values as they are, so clearing the
      // profile does not blank the connection.
      if (!(id == null || id.equals(""))) {
         EDynArray profile =   Tools.readRecord("COMM.PROFILE", id);
         // The profile record supplies address at 1, directory at 3, filename at 4, login at 5 and
         // password at 6; position 2 is not used.
         remoteAddress.setValue(profile.get(1).toString());
         remoteDirectory.setValue(profile.get(3).toString());
         remoteFilename.setValue(profile.get(4).toString());
         remoteLogin.setValue(profile.get(5).toString());
         remotePassword.setText(profile.get(6).toString());
         
      }
      
   }
   
   
   // accessors
   
   public EDynArray getFtpData()
   { 
      // Returns the same array given to the constructor, which holds the edits only after a
      // successful OK.
      return ftpData;
   }
}
