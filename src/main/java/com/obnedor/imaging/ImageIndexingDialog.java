/*
 * Runs a Swing pane that collects indexing data for one image attachment and sends it to two
 * server subroutines. frameOpened asks for a file when none is set, then init calls
 * JAVA.IMAGE.INDEX.INIT on a worker thread to fill the inputs, the index-point table and
 * image_data. Later edits in the fields and the table are written back into image_data by
 * position. The Index buttons run a runnable that uploads the file, passes image_data to
 * JAVA.INDEX.IMAGE, may delete the local file and closes the pane. The table's rows and per-row
 * validations come from the nested AttachmentControlRecord.
 */
package com.obnedor.imaging;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.FileRegistry;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.UVFileOutputStream;
import com.obnedor.files.IndexedImage;
import com.obnedor.inputs.CallTrackingValidation;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.LedgerIDValidation;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.system.EFileChooser;
import com.obnedor.table.EclipseButtonRenderer;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseInputFieldEditor;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * A frame used to index an image attachment to an ID on a ledger.
 */

public class ImageIndexingDialog extends ContentPane implements InputChangeListener, TableInputChangeListener {
	
	/** The Serial Version UID */
	private static final long serialVersionUID = 1L;
	/**
	 * Supplies IMG_PATH, DESC and the record sent as the first argument to the init subroutine.
	 */
	protected IndexedImage file;
	protected InputField image_id, image_desc, doc_profile, view_auth_key;
	protected EclipseCheckBox index_for_recall;
	protected EclipseTable table;
	/**
	 * Created in createTable, so it is null until initContent has run; frameOpened and the
	 * editability verifier both read it.
	 */
	protected AttachmentControlRecord attach_control;
	protected ContentPane source_pane;
	/**
	 * Passed on only when source_pane is null; source_pane's own active IDs take precedence.
	 */
	protected EDynArray active_ids;
	protected String doc_id;
	
	
	/**
	 * Creates an image Indexing Dialog with an empty image.
	 */
	
	public ImageIndexingDialog() {
		this.file = new IndexedImage();
	}
	
	/**
	 * Creates an image Indexing Dialog with an image built from the given data.
	 */
	
	public ImageIndexingDialog(EDynArray passer) {
		this.file = new IndexedImage(passer);
	}
	
	/**
	 * Creates an image Indexing Dialog with a source_pane and an empty image.
	 */
	
	public ImageIndexingDialog(ContentPane source) {
		this.file = new IndexedImage();
		this.source_pane = source;
	}
	
	/**
	 * Creates an image Indexing Dialog with a source_pane and an image built
	 *  from the given data.
	 */
	
	public ImageIndexingDialog(ContentPane source, EDynArray passer) {
	    this.source_pane = source;
	    this.file = new IndexedImage(passer);
	}
	
	/**
	 * Creates an image Indexing Dialog with a source_pane and an image.
	 */
	
	public ImageIndexingDialog(ContentPane source, IndexedImage file) {
	    this.source_pane = source;
	    this.file = file;
	}
	
	/**
	 * Creates a new ImageIndexingDialog.
	 * @param file An IndexedImage object containing basic information on the
	 * file to be displayed.
	 * @param active_ids The active IDs.
	 */
	public ImageIndexingDialog(IndexedImage file, EDynArray active_ids) {
	    super();
		this.file = file;
		this.active_ids = active_ids;
	}
	
	/**
	 * Builds a two-column table with one row per prompt name in the control record: a read-only
	 * "Type" column and an editable "Index Points" column. Every row shares one column-1 editor,
	 * so the editability verifier below re-targets its validation each time a row is checked.
	 */
	private void createTable() {
	    this.attach_control = new AttachmentControlRecord();
	    Validation val = new Validation("  ", "MCU");
	    
        EclipseTableColumn[] cols = new EclipseTableColumn[2];
        cols[0] = TableColumnFactory.createReadOnlyColumn("Type", false, 15, 15, 15);
        cols[0].setCellRenderer(new EclipseButtonRenderer(SwingConstants.LEFT));
        cols[1] = new EclipseTableColumn("Index Points", new EclipseInputFieldEditor(val, -1, true,
                "Multiple Entries", ""),
                new EclipseDisplayRenderer(), null, true, 35);
        this.table = new EclipseTable(cols, false, false, false) {
        	
			/** Version ID. */
			private static final long serialVersionUID = 1L;
			
			/** {@inheritDoc} */
			@Override
			public void initializeColorFilters(EclipseTable tab) {}
		};
                
        // The row count comes from dcount of the prompt names, so four prompts give four visible
        // rows in control-record order.
        int ct = this.attach_control.getPromptNames().dcount();
        this.table.setVisibleRowCount(ct);
        for (int i = 1; i <= ct; i++) {
            this.table.addRow(this.attach_control.getPromptNames().get(i));
        }
        this.table.addTableInputChangeListener(this);
        // Changes the shared editor's validation before it reports editability. The verification
        // at index row+1 decides which validation is used, so row 0 takes verification 1. This
        // happens even for column 0, which is never editable.
        this.table.setEditabilityVerifier(new EditabilityVerifier() {
           public boolean verifyEditability(int row, int col) {
               int index = row + 1;
               TableColumn column = ImageIndexingDialog.this.table.getColumnModel().getColumn(1);
               String validation_name = ImageIndexingDialog.this.attach_control.getVerifications().
                       get(index).toString();               
               EclipseInputFieldEditor editor = (EclipseInputFieldEditor)column.getCellEditor();
               InputField field = (InputField)editor.getEditor();
               // These three verification names get dedicated validation classes. Any other name
               // builds a generic Validation from the verification and the conversion at the same
               // index.
               if (validation_name.equals("S:VERF.LEDGER.ID") 
                       || validation_name.equals("S:VERF.TRACK.LAST")
                       || validation_name.equals("S:VERF.PRD.ID"))
               {                 
                 if (validation_name.equals("S:VERF.LEDGER.ID")) {
                     field.setValidation(new LedgerIDValidation());
                 } else if (validation_name.equals("S:VERF.TRACK.LAST")) {
                     field.setValidation(new CallTrackingValidation(ImageIndexingDialog.this,
                             true));
                 } else if (validation_name.equals("S:VERF.PRD.ID")) {
                     field.setValidation(new ProductValidation());
                 }
               } else {
                 field.setValidation(new Validation(ImageIndexingDialog.this.attach_control.getVerifications().
                   toString(index), ImageIndexingDialog.this.attach_control.getConversions().toString(index)));
               }
               
              if (col == 0) {
                return false;
              } else {
                return true;
              }
           }
        });
	}
	
	// Create the input field panel
	private JPanel createInputs() {
		this.image_id = new InputField("", null, -1, true);
		this.image_id.setPreferredWidth(15);
		this.image_id.setEditable(false);
		
		this.image_desc = new InputField("", null, -1, true);
		this.image_desc.addInputChangeListener(this);
		
		this.doc_profile = new InputField("", new Validation("IMG.PROFILE,1", "MCU"),
				-1, true);
		this.doc_profile.setPreferredWidth(15);
		this.doc_profile.addInputChangeListener(this);
		this.index_for_recall = new EclipseCheckBox("recallCheckBox",
				"Index Description For Recall");
		this.index_for_recall.addInputChangeListener(this);
		// The auth-key validation depends on VALID.IMG.AUTH.KEYS. If that control record exists
		// and Tools.uniBoolean is true for it, a ControlValidation is used; otherwise, including
		// when the record is null, a plain S:VERF.AUTH.KEY validation is used.
		Validation auth_val = null;
		EDynArray e = Tools.readControlRecord("VALID.IMG.AUTH.KEYS");
		if (e != null && Tools.uniBoolean(e)) {
			auth_val = new ControlValidation("VALID.IMG.AUTH.KEYS");
		} else {
			auth_val = new Validation("S:VERF.AUTH.KEY", "");
		}
		this.view_auth_key = new InputField("", auth_val, -1, true);
		this.view_auth_key.addInputChangeListener(this);
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		
		gc.gridx = 0;
		gc.weightx = 0;
		gc.gridy = 0;
		p.add(new JLabel("Image ID"), gc);
		gc.gridx++;
		gc.weightx = 0.5;
		p.add(this.image_id, gc);
		gc.gridx++;
		gc.weightx = 0.5;
		p.add(new JLabel(), gc);
		gc.gridx++;
		gc.weightx = 0;
		p.add(this.index_for_recall, gc);
		gc.gridx = 0;
		gc.weightx = 0;
		gc.gridy++;
		p.add(new JLabel("Image Description"), gc);
		gc.gridx++;
		gc.weightx = 1;
		// The description spans three columns of its row. gridwidth is reset to 1 on the next row
		// so the profile and auth-key cells stay single-width.
		gc.gridwidth = 3;
		p.add(this.image_desc, gc);
		gc.gridx = 0;
		gc.weightx = 0;
		gc.gridy++;
		gc.gridwidth = 1;
		p.add(new JLabel("Document Profile"), gc);
		gc.gridx++;
		gc.weightx = 0.5;
		p.add(this.doc_profile, gc);
		gc.gridx++;
		gc.weightx = 0;
		p.add(new JLabel("View Auth Key"), gc);
		gc.gridx++;
		gc.weightx = 0.5;
		p.add(this.view_auth_key, gc);
		
		p.setBorder(BorderFactory.createTitledBorder(""));
		return p;
		
	}
	
	/** {@inheritDoc} */
	public void frameOpened(EclipseFrameEvent e) {
	    // The result defaults to cancel, so every close before a successful index reports
	    // INDEX_CANCELED.
	    setReturnValue(INDEX_CANCELED);
	    // A non-empty message from the control record aborts the pane before any file is chosen.
	    if (!this.attach_control.getErrorMessage().equals("")) {
	        EclipseOptionPane.showErrorMessage("imageAttach", this, this.attach_control.getErrorMessage());
	        closeWindow(false);
	        return;
	    }
        // An empty path or "*" means no file is set yet, so the chooser opens. If nothing is
        // picked, the pane closes instead of running init.
        if (file.getField(IndexedImage.IMG_PATH).toString().equals("")
                || file.getField(IndexedImage.IMG_PATH).toString().equals("*")) {
            if (showFileChooser()) {
                init();
            } else {
                closeWindow(false);
            }
        } else {
            init();
        }
	}
	
	/**
	 * Returns true only when the user approves a selection. The absolute path is then stored in
	 * both the DOC_PROFILE and IMG_PATH fields. A HeadlessException is logged and returns false,
	 * so frameOpened closes the pane.
	 */
	private boolean showFileChooser() {
	    boolean b = false;
	    try {
	        EFileChooser fc = new EFileChooser(ImageIndexingDialog.class);
	        fc.setMultiSelectionEnabled(false);
	        int res = fc.showOpenDialog(this);
	        if (res == JFileChooser.APPROVE_OPTION) {
	            String path = fc.getSelectedFile().getAbsolutePath();
	            this.file.setField(IndexedImage.DOC_PROFILE, path);
	            this.file.setField(IndexedImage.IMG_PATH, path);
	            b = true;
	        }
	    } catch (HeadlessException he) {
    		LOGGER.error("Unable to attach image", he);
	    }
	    return b;
	}

	/** {@inheritDoc} */
	public void initContent() {
	    // The table must exist before createInputs and the layout calls run, because its scroll
	    // container is added to the centre.
	    createTable();
		setLayout(new BorderLayout());
		add(createInputs(), BorderLayout.NORTH);
		add(this.table.getScrollContainer(), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
		setTitle("Attachment Indexing");
	}
	
	/**
	 * Creates the button panel to be displayed at the bottom of the 
	 * frame.
	 * @return The button panel.
	 */
	protected JPanel createButtonPanel() {
		// The "Index" and "Index Without Delete" labels must keep the "Index" prefix, because
		// actionPerformed dispatches on it.
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(new EButton("", "Index", 'I', this));
		p.add(new EButton("", "Index Without Delete", 'W', this));
		p.add(new EButton("", "Cancel", 'C', this));
		p.add(new EButton("", "Preview", 'P', this));
		return p;
	}
	
	/** {@inheritDoc} */
	public void inputValueChanged(InputChangeEvent e) {
	    // Maps each header field to an image_data position: view auth key to 3, recall flag to 4
	    // and description to 6. A profile change goes through docProfileInput, which also
	    // refreshes the others.
	    String new_id = e.getNewID();
		if (e.getSource().equals(this.doc_profile)) {
			docProfileInput(new_id);
		} else if (e.getSource().equals(this.view_auth_key)) {
			this.image_data.set(3, new_id);
		} else if (e.getSource().equals(this.index_for_recall)) {
			this.image_data.set(4, new_id);
		} else if (e.getSource().equals(this.image_desc)) {
			this.image_data.set(6, new_id);
		}
	}
	
	/**
	 * Reads the IMG.PROFILE record for the new profile. A missing record becomes an empty array,
	 * so the reads below still work and the fields get blank values. A non-empty description is
	 * replaced only if the user answers yes. An empty one is replaced without asking.
	 */
	private void docProfileInput(String new_id) {
		this.file.setField(IndexedImage.DOC_PROF, new_id);
		boolean do_replace = true;
		EDynArray e = Tools.readRecord("IMG.PROFILE", new_id);
		if (e == null) {
			e = new EDynArray();
		}
		if (!file.getField(IndexedImage.DESC).toString().equals("")) {
			int op =
				EclipseOptionPane.showConfirmDialog("imageDesc", this,
					"Do you want to replace current description with " +
					"the default description for this profile?",
					getTitle(),
					EclipseOptionPane.YES_NO_OPTION);
			if (op != EclipseOptionPane.YES_OPTION) {
				do_replace = false;
			}
		}
		if (do_replace) {
			this.file.setField(IndexedImage.DESC, e.get(1));
			this.image_desc.setValue(e.get(1).toString());
		}
		// Attributes 7 and 9 of the profile always overwrite the auth key and recall flag, with no
		// confirmation.
		this.view_auth_key.setValue(e.toString(7));
		this.index_for_recall.setValue(e.toString(9));
		// Re-syncs image_data positions 2, 3 and 6 from the fields' current IDs after the changes
		// above.
		this.image_data.set(2, this.doc_profile.getID());
		this.image_data.set(3, this.view_auth_key.getID());
		this.image_data.set(6, this.image_desc.getID());
	}

	/** {@inheritDoc} */
	public void inputValueChanged(TableInputChangeEvent evt) {
        // Only column 1 is editable, so only its edits are stored. Row r goes to value r+1 of
        // image_data position 5; for example, row 2 goes to value 3.
        int row = evt.getRow();
        int col = evt.getColumn();
        if (col == 1) {
            int index = row + 1;
            EDynArray real_data = this.image_data.get(5).raise(1);
            EDynArray new_id = new EDynArray(evt.getNewID());
            real_data.set(index, new_id.raise(2));
            this.image_data.set(5, real_data.lower(1));
        }
	}
	
	/**
	 * The starting point for the frame.  Runs the initialization on a new thread.
	 */
	private void init() {
        // initImpl calls a server subroutine, so it runs on an EclipseThreadWorker attached to
        // this pane.
        EclipseThreadWorker doRun = new EclipseThreadWorker() {
        	@Override
        	protected Void run() {
        		initImpl(); 
        		return null;
        	}
        };
        doRun.runWithContentPane(this);
	}
	
	/**
	 * Calls JAVA.IMAGE.INIT with the image record in argument 0 and the active IDs in argument 3.
	 * It reads back an error text from argument 1, display data from argument 2 and image_data
	 * from argument 4. image_data is replaced before the error check, and any exception resets it
	 * to an empty array.
	 */
	private void initImpl() {
	    try {
    		EclipseSubroutine sub = new EclipseSubroutine("JAVA.IMAGE.INDEX.INIT", 5);
    		sub.setArg(0, this.file.getRec());
    		if (this.source_pane != null) {
    		    sub.setArg(3, this.source_pane.getActiveIDs().parseToArray());
    		} else if (this.active_ids != null) {
    		    sub.setArg(3, this.active_ids);
    		}
    		// The call is synchronized on the class, so subroutine calls and control-record reads
    		// from all instances run one at a time.
    		synchronized(ImageIndexingDialog.class) {
    			sub.call();
    		}
            String error_msg = sub.getArg(1);
    		EDynArray data = new EDynArray(sub.getArg(2));
    		this.image_data = new EDynArray(sub.getArg(4));
    		if (!error_msg.equals("")) {
                EclipseOptionPane.showErrorMessage("profileError", this, error_msg);
                closeWindow(false);
            } else {
        		this.image_id.setValue(data.toString(1));
        		this.image_desc.setValue(data.toString(2));
        		this.doc_profile.setValue(data.toString(3));
        		this.index_for_recall.setValue(data.toString(4));
        		this.view_auth_key.setValue(data.toString(5));
        		// Display data positions 1–5 fill the header fields, position 6 fills the table
        		// and position 7 is the auto-index flag.
        		boolean auto_index = data.toBoolean(7);
        		this.table.clearTable();
        		this.table.setData(new EDynArray(data.get(6).raise(1)));
        		this.image_desc.requestFocus();
        		// When auto-indexing is requested, the archive runs at once with deletion of the
        		// local file enabled, as if Index had been pressed.
        		if (auto_index) {
        			EclipseOptionPane.showProcessingDialog("autoIndexingDialog",
        							this, "Indexing ...    Please wait ...",
        							"Indexing Image", getArchiveRunnable(true));
        		}
            }
	    } catch (Exception e) {
    		LOGGER.error(this, e);
            this.image_data = new EDynArray();
	    }
	}
	
	/**
	 * Builds the work done under the processing dialog. It uploads the file at IMG_PATH and puts
	 * the created file into value 2 of position 1 of a new array built from image_data. It then
	 * calls JAVA.INDEX.IMAGE with that array. An upload SessionException is only logged and an
	 * IOException shows the error-log dialog; either way it returns with the pane still open.
	 */
	private Runnable getArchiveRunnable(final boolean delete) {
		Runnable r = new Runnable() {
			public void run() {
			    EDynArray modImageData = new EDynArray(ImageIndexingDialog.this.image_data);
			    try {
			        UVFileOutputStream destination = new UVFileOutputStream(1);
			        destination.write(new File(file.getField(IndexedImage.IMG_PATH).toString()));
			        modImageData.set(1, 2, destination.getCreatedFile());
			        destination.close();
			    } catch (SessionException ex) {
		    		LOGGER.error("Unable to attach image", ex);
			        return;
			    } catch (IOException ioException) {
			        String error_message = "Unable to access attachment";
			        String addlInfo =
		                ErrorLogDialog.showDialog(ImageIndexingDialog.this, error_message,
							CLASS_NAME, ioException);
			        LOGGER.error(error_message, ioException, addlInfo);
			        return;
			    }
			    
			    EclipseSubroutine sub = new EclipseSubroutine("JAVA.INDEX.IMAGE", 5);
			    sub.setArg(0, modImageData);
			    // Unlike initImpl, active_ids is passed here only when its string form is
			    // non-empty.
			    if (source_pane != null) {
			        sub.setArg(2, source_pane.getActiveIDs().parseToArray());
			    } else if (active_ids != null && !active_ids.toString().equals("")) {
			        sub.setArg(2, active_ids);
			    }
			    try {
	    			sub.call();
	    			String error = sub.getArg(1);
	    			// A non-empty error from the subroutine shows a message and returns. The local
	    			// file is then kept and the pane stays open.
	    			if (!error.equals("")) {
	    				EclipseOptionPane.showErrorMessage("profileError",
	    						ImageIndexingDialog.this, error);
	    				return;
	    			}
	    			// The source file is deleted only after the subroutine reports no error, and
	    			// only for the plain Index action.
	    			if (delete) {
	    				File src = new File(file.getField(IndexedImage.IMG_PATH).toString());
	    				src.delete();
	    			}
    				// This is the only place INDEX_SUCCESSFUL is set. The source pane is also
    				// marked as having images.
    				setReturnValue(INDEX_SUCCESSFUL);
    				if (source_pane != null) {
    				    source_pane.setHasImages(true);
    				}
    			    closeWindow(false);
		    	} catch (SessionException ex) {
		    		LOGGER.error("Unable to attach image", ex);
		    	}
			}
		};
		return r;
	}
	
	/** {@inheritDoc} */
	public void actionPerformed(ActionEvent e) {		
		String cmd = e.getActionCommand();
		// Both index buttons match the prefix. Only the exact "Index" command passes delete=true;
		// "Index Without Delete" passes false.
		if (cmd.startsWith("Index")) {
			EclipseOptionPane.showProcessingDialog("indexingDialog",
											this, "Indexing ...    Please wait ...",
											"Indexing Image", getArchiveRunnable(cmd.equals("Index")));
		} else if (cmd.equals("Cancel")) {
			closeWindow();
		} else if (cmd.equals("Preview")) {
		    String img_path = file.getField(IndexedImage.IMG_PATH).toString();
		    FileRegistry.openFile(this, img_path);
		}
	}
	
	/**
	 * Closing is allowed only when the user answers yes to the warning that the image will not be
	 * attached.
	 */
	public boolean windowCloseAllowed() {
		int op =
			EclipseOptionPane.showConfirmDialog("indexExit", this,
				"Are you sure you want to exit ?\nYour image will not be " +
				"attached and could be lost!!!", getTitle(),
				EclipseOptionPane.YES_NO_OPTION);
				return (op == EclipseOptionPane.YES_OPTION);
	}
	
	/**
	 * Reads the IMG.ATTACH.TYPES control record and exposes its attributes as parallel per-row
	 * arrays: 1 prompts, 2 positions, 3 verifications, 4 prefixes, 5 attach lengths, 6 conversions
	 * and 7 OID data. Each getter returns its attribute with raise(1) applied.
	 */
	public static class AttachmentControlRecord {
	    private EDynArray control_rec;
	    
	    public AttachmentControlRecord() {
            this(false);
	    }
	    
	    public AttachmentControlRecord(boolean check_user_defined) {
	        synchronized(ImageIndexingDialog.class) {
	            control_rec = Tools.readControlRecord("",
	                    "IMG.ATTACH.TYPES", true);
	        }
	        // A missing record gets an error message and an empty array, so the getters never see
	        // a null record.
	        if (this.control_rec == null) {
                this.error_message = "Control Record IMG.ATTACH.TYPES is not loaded!";
	        	this.control_rec = new EDynArray();
	        }
            // If no "L~" entry is located, this message is set. It replaces the not-loaded message
            // when both conditions hold.
            int pos = Tools.locate("L~", this.control_rec, 4, 1);
            if (pos <= 0) {
                this.error_message = "Control Record IMG.ATTACH.TYPES does not " +
                		"contain a ledger attachment point!";
            }
            // When requested and IMG.USER.DEFINE exists, its values 1, 2 and 3 are written into
            // attributes 3, 1 and 5 of the line located for "UD~". The position -1 is used when no
            // such line is found.
            if (check_user_defined) {
            	EDynArray e;
            	synchronized(ImageIndexingDialog.class) {
            		e = Tools.readControlRecord("",
            				"IMG.USER.DEFINE", true);
	           	}
                if (e != null) {
                    int line_pos = Tools.locate("UD~", this.control_rec, 4, 0);
                    if (line_pos <= 0) {
                    	line_pos = -1;
                    }
                    this.control_rec.set(3, line_pos, e.get(1));
                    this.control_rec.set(1, line_pos, e.get(2));
                    this.control_rec.set(5, line_pos, e.get(3));
                }
            }
	    }
	    
        public EDynArray getRecord() {
            return this.control_rec;
        }
	    
	    public String getErrorMessage() {
	        return error_message;
	    }
	    
        public EDynArray getPos() {
            return this.control_rec.get(2).raise(1);
        }
        
        public EDynArray getPromptNames() {
            return this.control_rec.get(1).raise(1);
        }
        
        public EDynArray getVerifications() {
            return this.control_rec.get(3).raise(1);
        }
        
        public EDynArray getPrefixes() {
            return this.control_rec.get(4).raise(1);
        }
        
        public EDynArray getAttachLengths() {
            return this.control_rec.get(5).raise(1);
        }
        
        public EDynArray getConversions() {
            return this.control_rec.get(6).raise(1);
        }
        
        public EDynArray getOIDData() {
            return this.control_rec.get(7).raise(1);
        }
	    
        /**
         * An empty string means the record passed both checks; frameOpened treats any other value
         * as fatal.
         */
        private String  error_message = "";	    	    
	}
	
	/**
	 * Positional record sent to JAVA.INDEX.IMAGE. It is filled by initImpl and then updated by
	 * field edits (2, 3, 4 and 6) and table edits (5).
	 */
	protected EDynArray image_data = new EDynArray();
	/**
	 * Return values for the pane. frameOpened sets the first before anything else and the archive
	 * runnable sets the second on success.
	 */
	public static final String INDEX_CANCELED = "Cancel";
	public static final String INDEX_SUCCESSFUL = "OK";
	
	/** Name of this class for identification purpose. */
	private static final String CLASS_NAME = ImageIndexingDialog.class.getName();
	
	/** Logger Instance for the framework. */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
