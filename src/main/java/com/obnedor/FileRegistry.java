package com.obnedor;

import com.obnedor.client.ClientResources;
import com.obnedor.imaging.ImagingPreferences;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.FileChooserValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.util.OSVersion;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JPanel;

/**
 * This class keeps track of which program is used to open any given file
 * type. Files are distinguished according to their extension. An optional
 * program may also be set for network drives and files.
 */
public class FileRegistry
{
  /**
   * Registry key for the network-path program; extension keys are upper-cased, so a file extension
   * cannot collide with this key unless it spells it exactly.
   */
  public static final String PATH_EXT = "NETWORK_PATH_EXPLORER";

  private FileRegistry()
  {
  }

  private static Properties getRegistry()
  {
    return ClientResources.getFileRegProps();
  }

  public static Iterator getExtensions()
  {
    return getRegistry().keySet().iterator();
  }

  public static String getProgramForExtension(String ext)
  {
    if ((ext == null) || (ext.equals(""))) return null;
    // Keys are stored upper-cased, so lookups are case-insensitive: "pdf" and "PDF" find the same
    // program.
    return getRegistry().getProperty(ext.toUpperCase());
  }
  
  public static String getProgramForFilename(String filename) {
    String result = null;
    result = getProgramForExtension(getProgramExtension(filename));
    return result;
  }
  
  private static String getProgramExtension(String filename) {
    // lastIndexOf returns -1 when there is no dot, so pos is 0 and the extension stays empty;
    // "report." gives pos equal to the length and also yields empty.
    int pos = filename.lastIndexOf('.') + 1;
    String ext = "";
    if ((pos > 0) 
        && pos < filename.length()) {
      ext = filename.substring(pos);
    }
    return ext;
  }

  public static void clearRegistry()
  {
    getRegistry().clear();
  }

  public static void setProgramForExtension(String ext, String program)
  {
    if ((ext == null) || (ext.equals(""))) return;
    // A null program here would throw from Properties.setProperty, since Properties rejects null
    // values.
    getRegistry().setProperty(ext.toUpperCase(), program);
  }

  public static void setProgramForNetworkPath(String program)
  {
    getRegistry().setProperty(PATH_EXT, program);
  }
  
  public static String getNetworkPathProgram()
  {
    Properties reg = getRegistry();
    // Returns an empty string rather than null, so callers can test with isBlank alone.
    if(reg == null) return "";
    String ret = reg.getProperty(PATH_EXT);
    return ret==null?"":ret;
  }
  
  public static Process openNetworkProgram(ContentPane parent_pane, String parameters) {
    Process result = null;
    
    /* Get the name of the program we're to use to open network files */
    String program = getNetworkPathProgram();
    if (program == null || program.isBlank()) return result; /* No program to open non-URL */
    
    /* Create and run the process */
    try {
      // The program is passed as a single element so a path containing spaces stays whole; the
      // parameters are still split on whitespace.
      List<String> command = new ArrayList<String>();
      command.add(program);
      StringTokenizer tokens = new StringTokenizer(parameters);
      while (tokens.hasMoreTokens()) command.add(tokens.nextToken());
      result = Runtime.getRuntime().exec(command.toArray(new String[0]));
    } catch (Exception e) {
        String msg = "There was an error opening " + program + " " + parameters;
        String addlInfo = ErrorLogDialog.showDialog(parent_pane, msg, CLASS_NAME, e);
        LOGGER.error(msg, e, addlInfo);
    }
    return result;
  }

  public static Process openFile(ContentPane parent_pane, String full_filename)
  {
    return openFile(parent_pane, full_filename, "");
  }
  
  public static Process openFile(ContentPane parent_pane, String full_filename, String description)
  {
    Process result = null;
    boolean retry = false;
        
    String overrideProgramCommand = "";

    // Loops only when the association dialog returns a new program other than DEFAULT or NATIVE;
    // the next pass then uses that override instead of the registry.
    do {
    
      retry = false;
      boolean forceNativeOpener = false; /* Clicking Default/Native won't learn this file type */

      String cmd_str = "";
      
      if (!overrideProgramCommand.equals(""))   /* Use optional program */
        cmd_str = overrideProgramCommand;
      else
        cmd_str = getProgramForFilename(full_filename);
        
      // DEFAULT and NATIVE are markers, not programs: both fall through to the operating system
      // opener and stop the association dialog from being offered again.
      if (cmd_str != null && ("DEFAULT".equals(cmd_str.toUpperCase()) ||  /* Don't go to any program in the registry */
                              "NATIVE".equals(cmd_str.toUpperCase()))) {  /* Go to the program this file type is registered for */ 
        cmd_str = null;      /* No program to go to */
        forceNativeOpener = true;
        }
      
      /* If the operating system is MacOS, we deal with this separately */
      if ( (cmd_str != null && !cmd_str.equals("")) || 
           (!OSVersion.getInstance().isMac())) {
            /* If there is a program for this extension, use it */
            if (cmd_str != null && !cmd_str.equals("")) {
              try {
                // The file name is wrapped in double quotes so paths with spaces stay one
                // argument; a name that itself contains a quote is rejected below before exec.
                cmd_str = cmd_str + " \"" + full_filename + '\"';
                if (full_filename.indexOf('"') >= 0) {
                  throw new IOException("Invalid file name: " + full_filename);
                }
                result = Runtime.getRuntime().exec(cmd_str);
              } catch (IOException e) {
                String msg = "An error was encountered while opening " + cmd_str;
                msg += ("\n" + e.getLocalizedMessage());
                /* Create a little string to display to user on dialog, with details */
                String addlInfo = ErrorLogDialog.showDialog(parent_pane, msg, CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
              } 
            } else {
              /* First see if we're supposed to open internally */
              boolean found = false;
              // The internal viewer is tried only when the preference is on and resetList returns
              // 0; otherwise the desktop opener is used.
              if (ImagingPreferences.getAlternateViewer() && (EtermViewer.resetList()==0) ) {
                found = openFileInternally(parent_pane, full_filename, description);
              }
              /* If unsuccessful, try opening externally */
              if (!found) {
                /* No program for this extension, let the operating system handle it */
                if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                  try {
                    File file = new File(full_filename);
                    URI uri = null;
                    uri = pathToURI(file.getPath());
                    Desktop.getDesktop().browse(uri);
                  } catch(IOException ioex){
                    /* If something goes wrong here, show a dialog */
                    LOGGER.warn("Error opening file " + full_filename, ioex);
                    /* Create a little string to display to user on dialog, with details */
                    String bonusText = "";
                    String errText = ioex.getMessage();
                    // A split with more than one piece means the phrase occurs in the message;
                    // this adds a hint for the user without changing the flow.
                    if(errText.split("parameter is incorrect", 3).length > 1){
                        bonusText = "\n\nThis may be caused by a missing or incorrect File Type Association.";
                    }else if(errText.split("cannot find the (path|file)", 3).length > 1){
                        bonusText =  "\n\nThis may indicate a missing file or unavailable network resource.";
                        // A missing file is not a missing association, so the error is shown
                        // plainly instead of offering the association dialog.
                        forceNativeOpener = true;
                    }
                    // Keeps only the text after " Error message:" when present, trimming the
                    // platform prefix from what the user sees.
                    String[] bits = errText.split(" Error message:", 3);
                    if(bits.length > 1){
                      errText = bits[1].trim();
                    }
                    String message = "An error was encountered while opening ";
                    message += (full_filename + "\n" + errText + bonusText);
                    /* If we launched from "Native" button, just show the error */
                    if (forceNativeOpener) {
                      EclipseOptionPane.showErrorMessage("FR1", parent_pane, message);
                    } else {
                      /* If we launched ad-hoc, allow the user to specify an association here */
                      FileAssociationViewer viewer = new FileAssociationViewer(getProgramExtension(full_filename), message);
                      // The dialog returns the chosen program, DEFAULT or NATIVE, or an empty
                      // string when cancelled.
                      overrideProgramCommand = EclipseWindowController.showDialog(parent_pane, viewer, true);
                      if (!overrideProgramCommand.equals("") &&   /* If OK got pressed and a program entered or */
                          !"DEFAULT".equals(overrideProgramCommand.toUpperCase()) && /* Default got clicked (retry) */
                          !"NATIVE".equals(overrideProgramCommand.toUpperCase()))
                        retry = true;
                      else if(!"".equals(overrideProgramCommand)){
                        // With DEFAULT or NATIVE chosen after a failure, Windows gets one more
                        // attempt through the shell's start command; failures here are ignored.
                        String operatingSystem = System.getProperty("os.name");
                        if(operatingSystem.startsWith("Windows")){
                          try{
                            if (full_filename.indexOf('"') >= 0) {
                              throw new IOException("Invalid file name: " + full_filename);
                            }
                            Runtime.getRuntime().exec("cmd.exe /c start \"REDIR\" \"" + full_filename + "\"");
                          }catch(Exception ex2){
                            //if we make it here, all hope is lost.
                          }
                        }
                        System.out.println(System.getProperties().toString());
                      } 
                    }
                  } catch (Exception ex)  {
                    LOGGER.warn("Error opening file " + full_filename, ex);
                    EclipseOptionPane.showErrorMessage("FR1", parent_pane, "An error was encountered while opening " + full_filename + '\n' + ex.getMessage());
                  }
                } 
              }
          }
        }
      else { // macos
        try {
          // The path is passed as an array element, so spaces need no quoting; only paths with a
          // backslash are converted by getVolumesPath, others are opened as given.
          Runtime.getRuntime().exec(new String[]{"open",
              full_filename.indexOf('\\') >= 0 ? getVolumesPath(full_filename) : full_filename});
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    } while (retry);
    return result;
  }
  
  /**
   * This method converts a file path, UNC path or URL into a URI
   * @param filePath The path to convert
   * @return The URI for the path
   * @throws IOException If the path can't be parsed
   */
  private static URI pathToURI(String filePath) throws IOException {
    String rawInput = filePath;
    URI result = null;
    filePath = filePath.trim();
    /* If we're passed a URL, just adjust the string if necessary */
    if (filePath.indexOf("http") == 0 || filePath.indexOf("\\") == 0) {
        if(filePath.indexOf("\\") == 0){
            if(OSVersion.getInstance().isWindows())
                filePath = "file:"+filePath;
            else
                filePath = "smb:"+filePath;
            }
        
        /* Build a URI from filePath */
        try {
          if(OSVersion.getInstance().isMac()){
            // On a Mac the backslashes become forward slashes and spaces become %20, because URI
            // rejects raw spaces and backslashes.
            result = new URI (filePath.replaceAll("\\\\", "/").replaceAll(" ", "%20"));
            }else{
              filePath = filePath.replaceAll(" ", "%20");
              URL url = new URL(filePath);
              result = url.toURI();
            }
        } catch (MalformedURLException err) {
          // Both parse failures are rethrown as IOException with the untrimmed input, so callers
          // handle a single exception type.
          throw new IOException("Could not parse file name and path: " + rawInput, err);
        } catch (URISyntaxException err) {
          throw new IOException("Could not parse file name and path: " + rawInput, err);
        }
    } else {
    /* Else we just have a path and file name, and the File method is easy */
      result = new File(filePath).toURI();
    }
    return result;
  }
  
  /**
   * This method converts a network path to a mac volumes path
   * @param fullPath The network path
   * @return The matching path under /Volumes
   */
  public static String getVolumesPath(String fullPath) {
    // Example: "\\server\share\dir\a.txt" drops the leading "\\" to give "server\share\dir\a.txt",
    // then keeps from the first backslash, giving "/Volumes/share/dir/a.txt".
    String volumeString = "/Volumes";
    String workingString = "";
    
    workingString = fullPath.replace("\\\\", "");
    // Throws StringIndexOutOfBoundsException when no backslash is left after the leading pair is
    // removed.
    volumeString += workingString.substring(workingString.indexOf("\\")).replace("\\", "/");
    return volumeString;
  }
  
  public static Process runProgram(ContentPane parent_pane, String program, String[] arguments, boolean show_errors)
  {
    /* If the program is not set, just return null */
    if ((program == null) || (program.equals(""))) return null;
    
    List<String> commands = new ArrayList<String>();
    commands.add(program);
    
    if(arguments != null && arguments.length > 0) {
        commands.addAll(Arrays.asList(arguments));
    }
    
    /* Create and run the process */
    Process result = null;

    // ProcessBuilder passes each element as its own argument, so arguments with spaces need no
    // quoting here, unlike the exec-string methods.
    ProcessBuilder builder = new ProcessBuilder(commands);
    
    try {
        result = builder.start(); 
    } catch (IOException e) {
        if (show_errors) {
           String msg = "There was an error running the program  " + program;
           String addlInfo = ErrorLogDialog.showDialog(parent_pane, msg, CLASS_NAME, e);
           LOGGER.error(msg, e, addlInfo);
        } else {
          LOGGER.error("There was an error running the program  " + program, e);
        }

    }
    return result;
}
  
  /**
   * This method runs a program without any arguments
   */
  public static Process runProgram(ContentPane parent_pane, String program_path, boolean show_errors)
  {
    return runProgram(parent_pane, program_path, null, show_errors);
  }

  /**
   * This method runs a program passing it the given arguments asssuming no single or double quotes
   * were given around the arguments.
   */
  public static Process runProgramWithoutQuotedArguments(ContentPane parent_pane, String program, String[] arguments, boolean show_errors)
  {
    /* If the program is not set, just return null */
    if ((program == null) || (program.equals(""))) return null;
    
    StringBuilder builder = new StringBuilder();
    
    // The program is quoted only where it is not already quoted, so a path with spaces is not
    // doubly quoted.
    if(!program.startsWith("\""))
        builder.append("\"");
    
    builder.append(program);
    
    if(!program.endsWith("\""))
        builder.append("\"");
    
    // A null arguments array throws NullPointerException here, unlike runProgram, which accepts
    // null.
    for(String argument : arguments) {
       builder.append(" ");
       builder.append(argument);
    }
    
    /* Create and run the process */
    Process result = null;
    try {
        result = Runtime.getRuntime().exec(builder.toString());
    } catch (IOException e) {
        if (show_errors) {
           String msg = "There was an error running the program  " + program;
           String addlInfo = ErrorLogDialog.showDialog(parent_pane, msg, CLASS_NAME, e);
           LOGGER.error(msg, e, addlInfo);
        } else {
          LOGGER.error("There was an error running the program  " + program, e);
        }
        
    }
    return result;
}
  public static boolean openFileInternally(ContentPane parent_pane, String full_filename, String description)
  {
    // With no dot, pos is -1 and the whole name is compared as the extension, which matches none
    // of the image types.
    int pos = full_filename.lastIndexOf('.');
    String ext = full_filename.substring(pos+1);
    // PNG is not in this list, although FileUtils.isImage counts it as an image.
    if ( (!ext.equalsIgnoreCase("tif")) && 
          (!ext.equalsIgnoreCase("tiff")) && 
          (!ext.equalsIgnoreCase("gif")) && 
          (!ext.equalsIgnoreCase("jpg"))  && 
          (!ext.equalsIgnoreCase("jpeg")) && 
          (!ext.equalsIgnoreCase("bmp")) )
  {
      return false; // not opened.
  }else{
      EtermViewer.addList(full_filename, description);
      EtermViewer.displayList();
      return true; // opened
  }
  }

  /**
   * This class lets the user pick a program for the application to
   * use to open a given file type, optionally remembering the choice
   * in the registry.
   */
  private static class FileAssociationViewer extends ContentPane
  {
    InputField fileChooser;
    EclipseCheckBox checkBox;
    String extension = ""; /* Pass right through to file registry functions if
      user does not input an extension */
    String errText;

    public FileAssociationViewer(String extension)
    {
      this(extension, null);
    }

    /**
     * A non-null errText means the dialog was opened after a failed open; it then shows the error
     * and pre-fills DEFAULT.
     */
    public FileAssociationViewer(String extension, String errText)
    {
      super();
      this.extension = extension;
      this.errText = errText;
    }

    @Override
    public String getTitle()
    {
      return "Choose File Association";
    }

    @Override
    public void initContent()
    {
      setLayout(new BorderLayout());
      InputPanel panel = new InputPanel();
      
      fileChooser = new InputField("Program File", new FileChooserValidation(false), -1, true);
      fileChooser.setPreferredWidth(30);

      /* Add a non-editable field showing the error text, if we're passed any, and
       * set the Default value to "DEFAULT". If no error text is passed, the user
       * came here from the files explorer
       */
      if (errText != null) {
        ETextPane err = new ETextPane("ErrorText");
        err.setText(errText);
        err.setEnabled(false);
        err.setBackground(panel.getBackground());
        err.setOpaque(false);
        err.setFocusable(false);
        panel.add("Error encountered opening file:",err);
        /* Default it */
        fileChooser.setValue("DEFAULT");
      }

      panel.add("Choose the program you want to use to open this file:",
        fileChooser);
      checkBox = new EclipseCheckBox("Default Program",
        "Always use the selected program to open this kind of file",
        true);
      panel.add(checkBox);
      add(panel, BorderLayout.CENTER);

      JPanel buttonPanel = new JPanel();
      EButton okButton = new EButton("OK", "OK");
      okButton.addActionListener(this);
      EButton cancelButton = new EButton("Cancel", "Cancel");
      cancelButton.addActionListener(this);
      buttonPanel.add(okButton);
      buttonPanel.add(cancelButton);

      add(buttonPanel, BorderLayout.SOUTH);
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
      if (evt.getActionCommand().equals("OK")) {
        String programName = fileChooser.getID();
        /* If the checkbox is checked, set the program in the registry */
        if (!programName.equals("") && checkBox.isSelected()) {
          String pgm = programName;
          FileRegistry.setProgramForExtension(extension, pgm);
        }
        closeWindow();
      } else { /* Cancel out */
        // Clearing makes getReturnValue give an empty string, which openFile treats as cancel.
        fileChooser.clearValue();
        closeWindow();
      }
    }

    @Override
    public String getReturnValue()
    {
      return fileChooser.getID();
    }
  }
  
  private static final String CLASS_NAME = FileRegistry.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
