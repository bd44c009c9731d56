/*
 * Shows one error log record as colored HTML below a read-only label and can save that HTML to a
 * file. formatDisplayInfo splits the record on semicolons and reads each entry as Type=Value. It
 * groups the entries into blocks, each opened by a Description entry. A block that contains
 * Error=Yes gets a red heading and all other blocks get a black one. The Download menu item builds
 * the same HTML again and writes it to a file chosen with a save dialog.
 */
package com.obnedor.maintenance.forms;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.ETextPane;
import com.obnedor.EclipseOptionPane;
import com.obnedor.FileUtils;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.system.EFileChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

public class EclipseFormsErrorLogViewer extends ContentPane implements ActionListener {
	private InputField errorLogInput;
	private ETextPane errorLogText;
	
	private String errorLogLabel;
	private EDynArray errorLogRecord;
	
	public EclipseFormsErrorLogViewer (String errorLogLabel, EDynArray errorLogRecord) {
		this.errorLogLabel = errorLogLabel;
		this.errorLogRecord = errorLogRecord;
		// The view is built in the constructor from the label and record given here.
		init();
	}
	
	public String getTitle() {
       return "Eclipse Forms Error Log Viewer";
    }
	public boolean hasExternalMenus() {
       return true;
    }
	
    public Component[] getExternalMenus () {
    	EMenu fileMenu = new EMenu("File",'F');

    	EMenuItem downloadMenu = new EMenuItem("Download");
    	downloadMenu.setMnemonic('D');
    	downloadMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,ActionEvent.CTRL_MASK,false));
    	downloadMenu.addActionListener(this);
    	fileMenu.add(downloadMenu);
    	
    	fileMenu.addSeparator();
    	fileMenu.addExitItem(this);
        Component menus[] = new EMenu[1];
        menus[0] = fileMenu;
        
        return menus;
        
    }

    
    protected void init() {
    	// removeAll lets init run again without stacking a second set of components.
    	this.removeAll();
        setLayout(new BorderLayout());
        
        errorLogInput = new InputField("errorLogInput",null,-1,false);
        errorLogInput.setEditable(false);
        errorLogText = new ETextPane("errorLogText");
        errorLogText.setContentType("text/html");
        errorLogText.setEditable(false);
        
        errorLogInput.setValue(errorLogLabel);
        errorLogText.setText(formatDisplayInfo());
        // Puts the caret back at the start, so the view opens scrolled to the top.
        errorLogText.setCaretPosition(0);
        
        JScrollPane sp = new JScrollPane(errorLogText);
                
        add(errorLogInput, BorderLayout.NORTH);
        add(sp, BorderLayout.CENTER);
    }
    
    public String formatDisplayInfo () {
    	// Pre and post data for HTML display
    	String errorLogRecordString = "<html><body bgcolor='#FFFFFF'>";
    	
    	// Field Layout
    	EDynArray errorLogs = new EDynArray(Tools.replace(errorLogRecord, ";", (char) 254));
		int errorLineCt = errorLogs.dcount();
		String currentLogBlockDescValue = "";
		String currentLogBlock = "";
		boolean hasError = false;
		
		// Loop through each line in record and setup display 
		for (int linePos=1;linePos<=errorLineCt;linePos++) {
			// For example, "Error=Yes" gives lineType "Error" and lineValue "Yes".
			String lineType = Tools.field(errorLogs.get(linePos), "=", 1);
			String lineValue = Tools.field(errorLogs.get(linePos), "=", 2);
			
		    // A Description entry closes the block gathered so far and starts a new one. For
		    // "Description=A;Error=Yes;Description=B", the first entry writes an empty black
		    // heading. The second Description writes a red A heading and the Error line. The final
		    // flush writes a black B heading with no lines.
		    if (lineType.equals("Description")) {
		    	// When the new Description is LiveMon, nothing is written here, and the reset
		    	// below drops the lines gathered so far.
		    	if (!lineValue.equals("LiveMon")) {
			    	if (hasError) {
	    				errorLogRecordString += "<br><font color='red'>" + currentLogBlockDescValue + "</font><br>";
	    			} else {
	    				// A block headed LiveMon is written without the leading line break.
	    				if (!currentLogBlockDescValue.equals("LiveMon")) {
	    					errorLogRecordString += "<br>";
	    				}
	    				
	    				errorLogRecordString += "<font color='black'>" + currentLogBlockDescValue + "</font><br>";
	    			}
	  
	    			errorLogRecordString += currentLogBlock;
	    		}				    		
		    	currentLogBlock = "";
		    	currentLogBlockDescValue = lineValue;
    			hasError = false;
		    } else if (lineType.equals("Error") && lineValue.equals("Yes")) {
	    		hasError = true;
	    		currentLogBlock += "<font color='green'>" + lineType + ": </font><font color='blue'>" + lineValue + "</font><br>";
			} else {
				currentLogBlock += "<font color='green'>" + lineType + ": </font><font color='blue'>" + lineValue + "</font><br>";
			}
		}
		
		// Write out the final block, which no later Description entry closes
		if (hasError) {
			errorLogRecordString += "<br><font color='red'>" + currentLogBlockDescValue + "</font><br>";
		} else {
			if (!currentLogBlockDescValue.equals("LiveMon")) {
				errorLogRecordString += "<br>";
			}
			errorLogRecordString += "<font color='black'>" + currentLogBlockDescValue + "</font><br>";
		}
		errorLogRecordString += currentLogBlock;
		
		errorLogRecordString += "</body></html>";
		return errorLogRecordString;
    }
    public void actionPerformed(ActionEvent evt) {
        String cmd = evt.getActionCommand();
        if( cmd.equals("Download") ) {
        	downloadFile();
        }
    }
    private void downloadFile () {
    	EFileChooser fileChooser = new EFileChooser(EclipseFormsErrorLogViewer.class);
		fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("HTML", "html", "htm"));
		int ans = fileChooser.showSaveDialog(this);
		if (ans !=  JFileChooser.APPROVE_OPTION)
			return;
			
		File file = fileChooser.getSelectedFile();
		String name = file.getAbsolutePath();
		
		// The extension check is case sensitive: "log" becomes "log.html", and "log.HTML" becomes
		// "log.HTML.html".
		if(!name.endsWith(".html") && !name.endsWith(".htm")) {
			name += ".html";
			file = new File(name);
		}
		
		if(file.exists()) {
			String msg = file.getName() + " already exists.  Overrite the existing file?";;
			int opt = EclipseOptionPane.showConfirmDialog("overwrite_confirm",this,msg,getTitle(),EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.QUESTION_MESSAGE);
			// Any answer other than Yes cancels the download.
			if(opt != EclipseOptionPane.YES_OPTION)
				return;
		}
		
		try {
			// The HTML is built again from the record rather than read from the text pane; a write
			// failure is only printed.
			FileUtils.writeFile(file, formatDisplayInfo());
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
