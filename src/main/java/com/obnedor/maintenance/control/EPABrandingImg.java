/*
 * Edits the CONTROL record EPA.BRANDING.IMG, where field 1 lists the image ids, field 2 holds one
 * Base64-encoded image per id position, and field 3 holds the "send to EPA" flag. The user picks
 * an image type from a drop-down and then a PNG file. The file is size-checked and previewed in
 * ImagePanel, which paints according to the shared `option` state. On save, getNewRecord encodes
 * the file into the record and sets the fields that saveImpl reads. saveImpl then optionally sends
 * the image through EPAProcessing before writing the record. A failed send stops the write.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSuffixFileFilter;
import com.obnedor.FileUtils;
import com.obnedor.Tools;
import com.obnedor.addon.creditcard.epa.EPAProcessing;
import com.obnedor.imaging.JpegReader;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.FileChooserValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import javax.swing.JPanel;

public class EPABrandingImg extends ControlRecordEditor 
       implements ActionListener, InputChangeListener {

	/**
	 * Set when a PNG that passes the size check is picked, and cleared after a confirmed type
	 * switch or a successful save.
	 */
	private boolean 	changed = false;
	private static final String IMAGES_IDS = "Idle.PNG\u00fdBlank.PNG";
	private static final String IMAGES_DESCRIPTIONS = "Idle Image\u00fdTransaction Image";
	private EDynArray imagesTypes = new EDynArray(IMAGES_DESCRIPTIONS);
	private EDynArray imagesFiles = new EDynArray(IMAGES_IDS);
	private InputField fileType;
	private InputField fileChooser;
	private Image image;
	/**
	 * Shared with ImagePanel: Found draws `image`, and every other value paints a status message
	 * instead.
	 */
	private ImageOptions option = ImageOptions.None;
    private String image_string;    
	private boolean smallPane = false;
	private ImagePanel imagePanel;
	private String encodedImage;
	private String idImage;
	
	private enum ImageOptions{
		Found,
		NotFound,
		Checking,
		InvalidPath,
		InvalidImage,
		None,
		Uploading,
		NotSupported,
		EPAError,
		SizeError;
	}

	//EPA Section	
	private EPAProcessing epaProcessing = new EPAProcessing(true);
	private EclipseCheckBox sendToEPAInput;
	/**
	 * Send flag as stored in the record, compared against the checkbox to decide whether a
	 * flag-only change needs saving.
	 */
	private String epaSentImage;
	private boolean changedSaveEPA = false;
	/**
	 * Set by getNewRecord and read right after by saveImpl.
	 */
	private boolean sendImageToEPA;


	@Override
	protected JPanel buildUI(){
		setTitle("EPA Branding Image");
		
		JPanel panel = new JPanel(new BorderLayout());
		
    	fileType = new InputField("fileType", 
    			new DataValidation(imagesFiles,imagesTypes), -1, true);
    	fileType.addInputChangeListener(this);  	
    	
    	FileChooserValidation inFileValidation = new FileChooserValidation(true,
              new EclipseSuffixFileFilter("PNG File","PNG"));
		fileChooser = new InputField("PNG Image",inFileValidation,-1,true);
		fileChooser.addInputChangeListener(this); 
		
		sendToEPAInput = new EclipseCheckBox("send_flag","Send image to EPA");
		sendToEPAInput.addInputChangeListener(this); 
		
    	InputPanel p = new InputPanel();
    	p.add("File Type to submit", fileType);
    	p.add("Select File", fileChooser);
    	p.add("", sendToEPAInput);
    	
    	panel.add(p, BorderLayout.NORTH); 
    	
    	imagePanel = new ImagePanel();
    	panel.add(imagePanel,BorderLayout.CENTER);
    	
    	panel.setPreferredSize(new Dimension(400, 280));
    	panel.setMinimumSize(new Dimension(400, 280));
		
		//Fill the send image to EPA checkbox
		EDynArray epaRecord = Tools.readRecord("CONTROL", "EPA.BRANDING.IMG");
		// Field 3 holds the send flag; a missing record or a blank value both become "0".
		epaSentImage = epaRecord == null ? "" : epaRecord.get(3).toString();
		epaSentImage = epaSentImage.isBlank() ? "0" : epaSentImage;
		sendToEPAInput.setValue(epaSentImage);
		
    	return panel;
	}
		
	/**
	 * Starts from the old record and overwrites it only when a file type is chosen and a new file
	 * was picked. Otherwise the stored record comes back with only the send flag updated, so
	 * saveImpl can persist a flag-only change.
	 */
	public EDynArray getNewRecord() {
    	EDynArray newRec = getOldRecord();
    	if(checkIfSelected() && changed) {    	
    		// This and idImage/encodedImage are left for saveImpl, which reads them after this
    		// call to decide on and perform the EPA send.
    		sendImageToEPA = sendToEPAInput.getValue().equalsIgnoreCase("1");
    		idImage = fileType.getID();
    		// Position of the chosen id in the id list, e.g. Blank.PNG gives its second position,
    		// which becomes the value slot in field 2; loadCurrentImage uses the same lookup.
    		int pos = imagesFiles.locate(idImage, 1, 1);
    		String pathToImage = fileChooser.getDisplayString();
    		try {
				encodedImage = getImageConverted(pathToImage);
			} catch (IOException e) {
				EclipseOptionPane.showErrorMessage("errorAtLoadConvert", this, e.getMessage());
				// On a read or size failure the record goes back without the new image or flag,
				// and saveImpl still writes it.
				return newRec;
			}
    		if(encodedImage != null && !encodedImage.isBlank()) {
				newRec.set(2, pos, encodedImage);
			}
    		// Field 1 is rewritten with the full id list so the value positions in field 2 keep
    		// matching the ids.
    		newRec.set(1, imagesFiles);
    		newRec.set(3, sendToEPAInput.getValue());
    	} else {
    		sendImageToEPA = false;
    		newRec.set(3, sendToEPAInput.getValue());
    	}
    	return newRec;
	}

	/**
	 * A file type counts as chosen when its display text is non-blank.
	 */
	private boolean checkIfSelected() {
		boolean selected = false;
		if(!fileType.getDisplayString().isBlank()) {
			return true;
		}
		return selected;
	}
	
    protected int saveImpl(){
    	// Nothing to save; 3 is the same code returned after a successful write.
    	if((!changed && !changedSaveEPA)) {
    		return 3;
    	} 
    	int reasonRetVal = 1;
        StringBuffer reason = new StringBuffer();
    	boolean wasImageSent = false;
    	reasonRetVal = EclipseOptionPane.showReasonForChangeDialog(getTitle(), this, false, reason);
        if(reasonRetVal == EclipseOptionPane.YES_OPTION) {
        	option = ImageOptions.Uploading;
        	refresh();
        	// Must run before the sendImageToEPA test, because it is what sets that flag and the
        	// id and data to send.
        	EDynArray newRecord = getNewRecord();
        	if(sendImageToEPA) {
        		wasImageSent = epaProcessing.doSendImageToEPA(idImage, encodedImage);
        	}
        	// A failed send shows the EPA error in the panel, skips the record write and returns
        	// the YES result unchanged.
        	if(!wasImageSent && sendImageToEPA) {
        		option = ImageOptions.EPAError;
        		refresh();
        	}else {
        		try {
					// Repaints the preview from the record about to be written.
					loadCurrentImage(newRecord);
				} catch (Exception e) {
					e.printStackTrace();
				}
        		String changeReason = reason.toString(); 
        		// A blank reason is stored as "**".
        		if(changeReason.equals("")) {
        			changeReason = "**";
        		}
        		String errMsg = Tools.updateRecord(this, controlID,
        				newRecord, getOldRecord(), false, changeReason,"CONTROL", false, true);
        		// An empty message from updateRecord means the write succeeded.
        		if (!errMsg.equals("")) {
        			reasonRetVal = 0;
        			String message = "Control file could not be updated: "+errMsg;
        			EclipseOptionPane.showMessageDialog("ErrDialog",null,
        					message,getTitle(),EclipseOptionPane.ERROR_MESSAGE);
        		}
        		else {
        			this.changed = false;
        			reasonRetVal = 3;
            	}
        	}
        }
    	return reasonRetVal;
    }

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		if (evt.getSource().equals(fileChooser)) {
			String path = fileChooser.getDisplayString();
			// A file is only accepted once a type is chosen, because the type decides which slot
			// it fills.
			if (!checkIfSelected()) {
				EclipseOptionPane.showErrorMessage("errorAtSelection", this,
						"Select a file type before selecting a file");
				fileChooser.setValue("", "", false);
				return;
			}
			// Rejected files are cleared from the chooser and `changed` is reset, so nothing is
			// saved for them.
			if (!isValidSize(path)) {
				option = ImageOptions.SizeError;
				refresh();
				EclipseOptionPane.showErrorMessage("errorAtSelection", this,
						"The image exceeds 1Mb of allowed size");
				changed = false;
				fileChooser.setValue("", "", false);
				return;
			}
			try {
				loadFutureImage(path);
			} catch (IOException e) {
				EclipseOptionPane.showErrorMessage("errorAtLoading", this, 
						"Error at trying to load the image.");
			}
			// Set even when the preview load threw, so the file will still be encoded on save.
			changed = true;
		}
		if (evt.getSource().equals(fileType)) {
			// Switching type would drop the picked file. On No, the old id and text are restored
			// so the type still matches the chosen file.
			if(changed) {
				String message = "You have unsaved changes, do you want to continue?";
				int op = EclipseOptionPane.showConfirmDialog("unsavedChages",this,message,getTitle(),
						EclipseOptionPane.YES_NO_OPTION);
				if(op != EclipseOptionPane.YES_OPTION) {
					fileType.setDisplayString(evt.getOldDisplayString());
					fileType.setID(evt.getOldID());
					return;
				}
				fileChooser.setValue("", "", false);
				changed = false;
			}
			try {
				// Shows the stored image for the newly selected type.
				loadCurrentImage();
			}catch(Exception e) {
				System.out.println(e.getMessage());
			}
		}
		if(evt.getSource().equals(sendToEPAInput)) {
			String currentValue = sendToEPAInput.getValue();
			// Only a difference from the stored flag counts, so toggling back clears the pending
			// change.
			if(!epaSentImage.equalsIgnoreCase(currentValue)) {
				changedSaveEPA = true;
			}else {
				changedSaveEPA = false;
			}
		}
	}
	
	private void loadCurrentImage() throws IOException {
		EDynArray oldRecord = getOldRecord();
		loadCurrentImage(oldRecord);
	}
	
	/**
	 * Decodes the Base64 in field 2 at the type's position and writes it to a file named after the
	 * id in a new temporary directory. That file is read back with JpegReader. A null image shows
	 * InvalidPath.
	 */
	private void loadCurrentImage(EDynArray currentRecord) throws IOException {
		
		String idImage = fileType.getID();
		int pos = imagesFiles.locate(idImage, 1, 1);
		String imgBase64 = currentRecord.get(2,pos).toString();
		byte[] fileContent = Base64.getDecoder().decode(imgBase64);
		
		File tmpdir = Files.createTempDirectory("epicor").toFile();
		String tempPath = tmpdir.getCanonicalPath() + "\\" + idImage;
		File file = new File(tempPath);
		FileUtils.writeFile(file,fileContent);
		//try to load as jpeg
		image = JpegReader.readImage(file);
		
		if(image != null){
			option = ImageOptions.Found;
			setImage(image);
		}else{
			option = ImageOptions.InvalidPath;
		}
		refresh();
	}
	
	private void loadFutureImage(String path) throws IOException {
		File file = new File(path);
		//try to load as jpeg
		image = JpegReader.readImage(file);
		
		if(image != null){
			option = ImageOptions.Found;
			setImage(image);
		}else{
			option = ImageOptions.InvalidPath;
		}
		refresh();
	}
	
	/* Method to convert image to Base64 */
	
	private String getImageConverted(String path) throws IOException {
		byte[] fileContent = null;
		if (isValidSize(path)) {
			fileContent = FileUtils.readFileAsBytes(new File(path));
			return Base64.getEncoder().encodeToString(fileContent);
		}else {
			option = ImageOptions.SizeError;
			refresh();
			throw new IOException("The image exceeds 1Mb of allowed size");
		}
	}
	
	private boolean isValidSize(String path){
	    try {
	        // Integer division truncates: 1,049,599 bytes gives 1024 KB and passes, while
	        // 1,049,600 gives 1025 and fails. An unreadable path also fails.
	        long kbytes = Files.size(Paths.get(path)) / 1024;
	        if(kbytes <= 1024){
	            return true;
	        }
	    } catch (IOException e) {}
	    return false;
	}
	
	public void refresh(){imagePanel.repaint();}	
	public void setImage(Image image){this.image = image; refresh();}
	
	private class ImagePanel extends JPanel {
        public ImagePanel(){ setBackground(Color.white); }
		
        /**
         * Clears the panel. It then either scales the image to fit while keeping its aspect ratio,
         * or draws a centred status message chosen by `option`.
         */
        public void paint(Graphics g) {
            Graphics2D g2d = (Graphics2D)g;

            g2d.setColor(getBackground());
            g2d.fillRect(0, 0, getWidth(), getHeight());

            if (option == ImageOptions.Found){
            	int width = image.getWidth(this);
            	int height = image.getHeight(this);    

            	boolean landscape = (width > height);
                double ratio;
                int bigger,smaller;
                if(landscape){
                    bigger = width;
                    smaller = height;
                }else{
                    bigger = height;
                    smaller = width;
                }    
            	// For an 800x300 image, bigger is 800, smaller is 300 and ratio is 0.375.
            	ratio = ((double)smaller) /  ((double)bigger);
            	Dimension size = this.getSize();
                int widthOver,heightOver,maxImageSize=0;
                widthOver = width - size.width;
                heightOver = height - size.height;
                // image fits inside the panel
                if (widthOver <= 0 && heightOver <= 0){
                	maxImageSize = (landscape)? width : height;
                }else{
                    // The axis that overflows more sets the limit. In an 800x300 image on a
                    // 400x200 panel, widthOver 400 beats heightOver 100, so the limit is the width
                    // of 400.
                    if (widthOver > heightOver){
                        landscape = true;
                        maxImageSize = size.width;
                    }else{
                    	landscape = false;
                        maxImageSize = size.height;
                    }
                }
                // Scaling happens only when the longer side exceeds the limit. In the example,
                // width becomes 400 and height 400*0.375 = 150.
                if(bigger > maxImageSize){
                    if (landscape){
                        width = maxImageSize;
                        height = (int)(((double)maxImageSize)*ratio);
                    }else{
                        height = maxImageSize;
                        width = (int)(((double)maxImageSize) *ratio);
                    }
                }
                g2d.drawImage(image,0,0,width,height,this);
            }else{
            	switch (option){
            		case NotFound: 
            			image_string = (smallPane ? "None" : "No Image Found");
            			g2d.setColor(Color.red);
            			break;
            		case InvalidPath:
            			image_string = (smallPane ? "None" : "No Image Found (Invalid Path)");
            			g2d.setColor(Color.red);
            			break;
            		case EPAError:
            			image_string = (smallPane ? "None" : "Error at Uploading the Image to EPA");
            			g2d.setColor(Color.red);
            			break;
            		case SizeError:
            			image_string = (smallPane ? "None" : "The image exceeds 1Mb of allowed size");
            			g2d.setColor(Color.red);
            			break;
            		case InvalidImage: 
            			// InvalidImage keeps whatever text image_string already held.
            			image_string = (smallPane ? "None" : image_string);
            			g2d.setColor(Color.red);
            			break;
            		case Checking: 
            			image_string = (smallPane ? "" : "Checking For Image...");
            			g2d.setColor(Color.blue);
            			break;
            		case Uploading: 
            			image_string = (smallPane ? "" : "Uploading Image...");
            			g2d.setColor(Color.blue);
            			break;
            		case NotSupported: 
            			image_string = (smallPane ? "" : "Image type not supported...");
            			g2d.setColor(Color.blue);
            			break;
            		default: 
            			image_string = (smallPane ? "" : "No Image Loaded");
            			g2d.setColor(Color.blue);
            			break;
            	}
                
            	FontMetrics fontMetrics = g2d.getFontMetrics();
                Rectangle2D bounds = fontMetrics.getStringBounds(image_string,g2d);
                // x centres the text horizontally. y adds the text height to the centred top,
                // since drawString takes the baseline.
                g2d.drawString(image_string, 
                		(int)(getWidth()-bounds.getWidth())/2,
                		(int)((getHeight()-bounds.getHeight())/2.0+bounds.getHeight()));
            }
        }
    }

}
