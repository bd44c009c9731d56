/*
 * Lets the user pick a local file and an optional title. It copies the file into the hold area
 * through a UVFileOutputStream on a background worker, writes a REPORTS record describing it, then
 * refreshes the given ReportQueue. The pane listens to its own inputs and buttons. doUpload checks
 * the file, opens a progress dialog that refuses to close while the state is WORKING, and shows it
 * until the worker or the transfer callbacks move uploadState to SUCCESS or IDLE. Transfer
 * callbacks feed a ten-sample speed history shown in the dialog title, and a daemon thread adds
 * zero-speed samples when no progress arrives for seven seconds.
 */
package com.obnedor.reports;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseProgressDialog;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseWindowController;
import com.obnedor.FileTransferListener;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UVFileOutputStream;
import com.obnedor.inputs.FileChooserValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FileUploadDialog extends ContentPane implements FileTransferListener {
	
	private String filename;
	private String reportTitle;
	
	private InputField inputReportFile;
	private InputField inputFileTitle;
	
	/**
	 * These four fields are volatile because the upload worker, the transfer callbacks, the
	 * idle-watch thread and the UI all read them.
	 */
	private volatile long uploadSize = 0;
	private volatile long uploadedBytes = 0;
	private String uploadBasename = "";
	private volatile UploadState uploadState = UploadState.IDLE;
	private volatile EclipseProgressDialog progressDialog;
	/**
	 * Binary guess set by countNewlines: null until decided, then true or false, and only true
	 * yields "1" in the record.
	 */
	private Boolean isBinary = null;
	/**
	 * Recent transfer speeds in bytes per second, oldest first; each writer trims it to the ten
	 * newest samples.
	 */
	private ArrayList<Float> speedBuckets = new ArrayList<Float>(10);
	/**
	 * Time of the last progress callback, or a time shifted back by an idle check; the idle
	 * watcher sleeps relative to it.
	 */
	private long lastProgressTime;
	/**
	 * The watcher Runnable currently in charge; a watcher that finds a different value here exits,
	 * so a new upload retires the previous watcher.
	 */
	private Runnable idleSpeedAlerts;

	private ReportQueue reportQueue;
	
	//######################## Constructor ########################
	
	public FileUploadDialog(ReportQueue queue) {
		filename = "";
		reportTitle = "";
		reportQueue = queue;
	}

	/** Creates the components of the upload dialog and lays them out. */
	@Override
	public void initContent() {
		setTitle("Upload File");
		createComponents();
		createLayout();
	}
	
	/** Creates the core components that this panel uses. */
	private void createComponents() {
		FileChooserValidation fcv = new FileChooserValidation(false);
		inputReportFile = new InputField("FILE_TO_UPLOAD", fcv, -1, true);
		inputReportFile.setPreferredWidth(35);
		inputReportFile.addInputChangeListener(this);
		
		inputFileTitle = new InputField("FILE_TITLE", null, 40, true);
		inputFileTitle.addInputChangeListener(this);
	}

	/** Creates the layout of the file and title inputs. This is a custom layout using GridBagLayout. */
	private void createLayout() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(6, 5, 0, 0));
		
		JPanel p = new JPanel(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.BASELINE_LEADING;
		c.fill = GridBagConstraints.BOTH;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets = new Insets(0, 0, 5, 5);
		c.weightx = 0.0;
		c.weighty = 0.0;

		c.gridx = 0;
		c.gridy = 0;
		p.add(new JLabel("File to Upload"), c);

		c.gridx = 1;
		c.weightx = 1.0;
		c.gridwidth = 2;
		p.add(inputReportFile, c);

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.gridwidth = 1;
		p.add(new JLabel("Title"), c);

		c.gridx = 1;
		c.weightx = 1.0;
		c.gridwidth = 1;
		p.add(inputFileTitle, c);
		
		add(p, BorderLayout.CENTER);
		
		add(createButtonPanel(), BorderLayout.SOUTH);
	}

	/** Returns the button panel that houses the upload and cancel buttons. */
	private Container createButtonPanel() {
		JPanel p = new JPanel();
		EButton b = new EButton("UPLOAD_BUTTON", "Upload File");
		b.addActionListener(this);
		p.add(b);
		b = new EButton("CANCEL_BUTTON", "Cancel");
		b.addActionListener(this);
		p.add(b);
		return p;
	}
	
	private void vettFileName() {
		// The field value is stored before any check, so a blank or unreadable entry still
		// replaces the previous filename; doUpload repeats the existence and readability checks.
		String filename = inputReportFile.getValue().toString(1);
		this.filename = filename;
		if(filename.isBlank()) {
			return;
		}
		File file = new File(filename);
		
		if(!file.exists() || !file.isFile() || !file.canRead()) {
			inputReportFile.clearValue();
		}
		String cannonName;
		// If the canonical path can't be computed, the field is cleared. Otherwise a differing
		// path is written back, so a relative name is shown in its absolute canonical form.
		try {
			cannonName = file.getCanonicalPath();
		} catch (IOException e) {
			LOGGER.error(e);
			inputReportFile.clearValue();
			return;
		}
		if(!cannonName.equals(filename)) {
			inputReportFile.setValue(cannonName);
		}
	}

	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();
		if(src == inputReportFile) {
			vettFileName();
		}
		if(src == inputFileTitle) {
			// The title comes from the event's new ID rather than from re-reading the field.
			reportTitle = evt.getNewID();
		}
	}
	
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		// Commands are compared with the same strings passed as labels to the EButton constructors
		// in createButtonPanel.
		if(cmd.equals("Upload File")) {
			doUpload();
		} else if(cmd.equals("Cancel")) {
			closeWindow();
		}
	}
	
	/**
	 * Counter used only to give each idle-watch thread a distinct name.
	 */
	private static int workerNum = 0;

	/**
	 * IDLE means no upload or a failed one. WORKING blocks closing the progress dialog and keeps
	 * the idle watcher looping. SUCCESS lets doUpload close this pane.
	 */
	private enum UploadState {IDLE, WORKING, SUCCESS};
	
	private void doUpload() {
		if(filename.isBlank()) {
			EclipseOptionPane.showErrorMessage("NO_FILENAME", this, "You must select a file to upload.");
			return;
		}
		File file = new File(filename);
		try {
			if(!file.isFile()) {
				EclipseOptionPane.showErrorMessage("NO_FILE", this, "No such file:\n" + file.getCanonicalPath());
				return;
			}
			if(!file.canRead()) {
				EclipseOptionPane.showErrorMessage("NOT_READABLE", this, "Unable to read file:\n" + file.getCanonicalPath());
				return;
			}
		} catch (IOException e) {
			EclipseOptionPane.showErrorMessage("BAD_FILE", this, "Filename could not be parsed.");
			return;
		}
		uploadSize = file.length();
		uploadBasename = file.getName();
		// The suffix keeps its dot and is appended to the hold ID, so "report.txt" gives ".txt". A
		// name with no dot, or whose only dot is the first character such as ".profile", gets no
		// suffix.
		int extensionStart = uploadBasename.lastIndexOf('.');
		String suffix;
		if (extensionStart > 0) {
			suffix = uploadBasename.substring(extensionStart);
		} else {
			suffix = "";
		}
		
		// Falls back to "File Upload: " plus the basename, then keeps only the first 40
		// characters, the width given to the title input.
		String workingTitle = !reportTitle.isBlank() ? reportTitle : "File Upload: " + uploadBasename;
		if(workingTitle.length() > 40) {
			workingTitle = workingTitle.substring(0, 40);
		}
		final String title = workingTitle;
		uploadState = UploadState.WORKING;
		// The dialog range is 10000 steps, matching the scaling in transferProgressed; closing is
		// refused while uploadState is WORKING.
		progressDialog = new EclipseProgressDialog("Hold File Upload", progressAsPercent() + " - " + uploadBasename, 10000, false, false) {
			@Override
			public boolean windowCloseAllowed() {
				if(uploadState == UploadState.WORKING) {
					return false;
				} else {
					return super.windowCloseAllowed();
				}
			}
		};
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				try {
					// The hold ID carries the original suffix. The listener and transferStarted
					// are set up before write so that progress samples and the idle watcher have a
					// starting timestamp.
					String holdFileID = Tools.getNewID("NEXT.SPOOLER", "UP:", "R%5", "&HOLD&", false);
					holdFileID += suffix;
					UVFileOutputStream out = new UVFileOutputStream("&HOLD&", holdFileID);
					out.addFileTransferListener(FileUploadDialog.this);
					transferStarted();
					startSpeedAlerts();
					out.write(file);
					out.close();
					if(uploadState == UploadState.SUCCESS) {
					}

					// countNewlines reads the local file again and also sets isBinary, so it must
					// run before isBinary() is stored at 59.
					EDynArray ra = new EDynArray();
					ra.set(1, title);
					ra.set(2, 100);
					ra.set(3, 60);
					ra.set(4, EclipseSession.getUserID());

					ra.set(10, countNewlines(file));
					ra.set(11, ToolsDateTime.getHostDate());
					ra.set(12, ToolsDateTime.getHostTime());
					
					ra.set(36, EclipseSession.getUserID());
					ra.set(59, isBinary());
					ra.set(64, uploadBasename);

					Tools.writeRecord("REPORTS", holdFileID, ra);
					// SUCCESS is set only after the record is written; the queue refresh then runs
					// on the queue's own pane.
					uploadState = UploadState.SUCCESS;
					new EclipseThreadWorker() {
						@Override
						protected Void run() {
							reportQueue.doRefresh(null);
							return null;
						}
					}.runWithContentPane(reportQueue);
				} catch (IOException err) {
					LOGGER.error("I/O Fault encountered attempting file upload.", err);
				} catch (SessionException err) {
					LOGGER.error("Session error encountered attempting file upload.", err);
					EclipseSession.getInstance().handleFatalException(err, "Invalid session state.");
				} finally {
					// Some defunct, unspecified state??  Emit error and attempt to clean up.
					if(uploadState == UploadState.WORKING) {
						LOGGER.error("Unspecified defunct state encountered.  Progress dialog closed, assumed failed.  Check for other errors.", new IllegalStateException("Invalid upload state after upload complete."));
						// Resetting to IDLE also ends the idle watcher's loop and lets the
						// progress dialog close.
						uploadState = UploadState.IDLE;
					}
				}
				return null;
			}
		}.runLaterWithoutUI();
		
		// The worker is queued first. Once showDialog returns, a state still WORKING is treated as
		// a failure and the dialog is closed, while SUCCESS closes this pane too.
		EclipseWindowController.showDialog(this, progressDialog, true);
		if(uploadState == UploadState.WORKING) {
			// Some defunct, unspecified state??  Emit error and attempt to clean up.
			LOGGER.error("Unspecified defunct state encountered.  Progress dialog closed, assumed failed.  Check for other errors.", new IllegalStateException("Invalid upload state after upload complete."));
			uploadState = UploadState.IDLE;
			if(progressDialog != null) {
				progressDialog.closeWindow(false);
			}
		}
		if(uploadState == UploadState.SUCCESS) {
			closeWindow();
		}
	}
	
	private long countNewlines(File file) {
		long count = 0;
		byte[] buffer = new byte[128 * 1024];
		// Counts '\n' bytes in 128 KB chunks. The first byte valued 129 to 244 marks the file
		// binary, and reaching a chunk index past 2048 without one marks it text; isBinary is only
		// set while it is null. On a read error it logs and returns 0.
		try (InputStream is = new BufferedInputStream(new FileInputStream(file))) {
			int bytesRead;
			while ((bytesRead = is.read(buffer)) != -1) {
				for (int i = 0; i < bytesRead; i++) {
					if (buffer[i] == '\n') {
						count++;
					}
					if(isBinary == null) {
						if((0xFF & buffer[i]) > 128 && (0xFF & buffer[i]) < 245) {
							isBinary = true;
						} else if(i > 2048) {
							isBinary = false;
						}
					}
				}
			}
		} catch (IOException err) {
			LOGGER.error("Could not read line count.", err);
			return 0;
		}
		return count;
	}
	
	/**
	 * Maps the guess to the record value: "1" for binary, and an empty string for both text and
	 * undecided.
	 */
	private String isBinary() {
		if(isBinary == null) {
			return "";
		} else if(isBinary) {
			return "1";
		} else {
			return "";
		}
	}
	
	private String progressAsPercent() {
		// Uses integer tenths of a percent: 512 of 2048 bytes gives 1000*512/2048 = 250, shown as
		// "25.0%". A size of 0 shows "0.0%".
		long progress = uploadSize > 0 ? 1000 * uploadedBytes / uploadSize : 0;
		float progressFloat = (float)progress / 10.0F;
		DecimalFormat format = new DecimalFormat("#0.0");
		return format.format(progressFloat) + "%";
	}

	@Override
	public void transferStarted() {
		// The worker calls this itself before writing, which resets the speed clock so the first
		// sample measures from the start.
		uploadState = UploadState.WORKING;
		lastProgressTime = System.currentTimeMillis();
	}

	@Override
	public void transferSuccessful() {
		// Closing the progress dialog on its own pane is what lets showDialog in doUpload return.
		uploadState = UploadState.SUCCESS;
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
			progressDialog.setTitle("Hold File Upload");
			progressDialog.setComplete(filename);
			progressDialog.closeWindow(false);
			return null;
		}}.runWithContentPane(progressDialog);
	}

	@Override
	public void transferFailed() {
		// Setting IDLE allows the dialog to close and stops the idle watcher; doUpload then sees
		// neither WORKING nor SUCCESS.
		progressDialog.setComplete("Upload Stopped.");
		progressDialog.setTitle("Hold File Upload");
		uploadState = UploadState.IDLE;
	}

	@Override
	public void transferProgressed(final long bytesSent, final long totalBytesTransfered) {
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				
				// A callback arriving while IDLE puts the state back to WORKING, but SUCCESS is
				// kept.
				if(!(uploadState == UploadState.WORKING || uploadState == UploadState.SUCCESS)) {
					uploadState = UploadState.WORKING;
				}
				uploadedBytes = totalBytesTransfered;
				// Scales to the dialog's 0 to 10000 range and caps it, so 3000 of 4000 bytes gives
				// 7500.
				long value = 10000 * uploadedBytes / uploadSize;
				value = value > 10000 ? 10000 : value;
				long now = System.currentTimeMillis();
				// Each sample is the bytes in this callback divided by the seconds since the
				// previous one, with 1 ms added so the divisor is never zero: 4096 bytes after 999
				// ms gives 4096 B/s.
				speedBuckets.add(((float)bytesSent / ((float)(1 + now - lastProgressTime) / 1000.0F)));
				lastProgressTime = now;
				if(speedBuckets.size() > 10) {
					speedBuckets.remove(0);
				}
				String speedString = getSpeedText();
				progressDialog.setMessage(progressAsPercent() + " - " + uploadBasename);
				progressDialog.setValue((int)value);
				if(uploadState == UploadState.WORKING) {
					progressDialog.setTitle("Hold File Upload" + speedString);
				} else {
					progressDialog.setTitle("Hold File Upload");
				}
				return null;
			} }.runWithContentPane(progressDialog);
	}

	private String getSpeedText() {
		Float[] buckets = speedBuckets.toArray(new Float[0]);
		float sumSpeeds = 0;
		float sumWeights = 0;
		// Weighted mean with weights 0.1, 0.2 and so on in list order, so newer samples count
		// more. Samples 1000 and 2000 give (100+400)/0.3 ≈ 1667 B/s, shown as " - 1.63KB/s". An
		// empty list gives an empty string.
		float currentWeight = 0.1F;
		
		for (float rawSpeed : buckets) {
			sumSpeeds += rawSpeed * currentWeight;
			sumWeights += currentWeight;
			currentWeight += 0.1F;
		}
		if(sumWeights == 0) {
			return "";
		}
		
		float rawSpeed = sumSpeeds / sumWeights;
		float speed = rawSpeed;
		// Each later branch divides by 1024 once more. Below 1024 B/s a whole number is shown;
		// from KB/s upward, three significant digits.
		if(speed < 1024) {
			return " - " + flatSig(speed) + "B/s";
		}
		speed = speed / 1024;
		if(speed < 1024) {
			return " - " + threeSig(speed) + "KB/s";
		}
		speed = speed / 1024;
		if(speed < 1024) {
			return " - " + threeSig(speed) + "MB/s";
		}
		speed = speed / 1024;
		if(speed < 1024) {
			return " - " + threeSig(speed) + "GB/s";
		}
		speed = speed / 1024;
		if(speed < 1024) {
			return " - " + threeSig(speed) + "TB/s";
		}
		speed = speed / 1024;
		if(speed < 1024) {
			return " - " + threeSig(speed) + "PB/s";
		}
		speed = speed / 1024;
		if(speed < 1024) {
			return " - " + threeSig(speed) + "EB/s";
		}
		speed = speed / 1024;
		if(speed < 1024) {
			return " - " + threeSig(speed) + "ZB/s";
		}
		speed = speed / 1024;
		return " - " + threeSig(speed) + "YB/s";
	}
	
	public String threeSig(float number) {
		// %g keeps three significant digits, so 1.6276 becomes "1.63".
		return String.format("%.3g", number);
		
	}

	public String flatSig(float number) {
		DecimalFormat format = new DecimalFormat("#0");
		return format.format(number);
	}


	private static final Logger LOGGER = Logger.getLogger(FileUploadDialog.class);
	private void checkForIdleSpeed() {
		long now = System.currentTimeMillis();
		// Acts only after seven seconds without progress. Each firing adds one zero-speed sample,
		// which pulls the weighted average down over repeated idle periods.
		long napUntil = lastProgressTime + 7000;
		if (now > napUntil) {
			lastProgressTime = now - 2000; // We scooch the lastProgressTime so that further idle speed checks must wait longer to appear since the last transfer.
			speedBuckets.add(0F);
			if(speedBuckets.size() > 10) {
				speedBuckets.remove(0);
			}
			String speedString = getSpeedText();
			if(uploadState == UploadState.WORKING) {
				progressDialog.setTitle("Hold File Upload" + speedString);
			} else {
				progressDialog.setTitle("Hold File Upload");
			}
		}
	}
		
	private void startSpeedAlerts() {
		// Each check runs through this worker on the progress dialog's pane, while the loop below
		// runs on its own daemon thread.
		final EclipseThreadWorker idleSpeedWorker = new EclipseThreadWorker() {
			@Override
			protected Void run() {
				checkForIdleSpeed();
				return null;
			}};
			
		Runnable idleSpeedAlerts = new Runnable() {
			@Override
			public void run() {
				int allowedLogEvents = 5;
				long lastCheckTimstamp = 0;
				long napUntil = 0;
				while (uploadState == UploadState.WORKING) {
					if(FileUploadDialog.this.idleSpeedAlerts != this) {
						return;
					}
					long now = System.currentTimeMillis();
					long lastProgressTime = FileUploadDialog.this.lastProgressTime;
					// Sleep until 7s after the last progress, then run one idle check per progress timestamp.
					napUntil = lastProgressTime + 7000 + 1;
					long napTime = napUntil - now;
					try {
						if(napTime > 0) {
							Thread.sleep(napTime);
						} else if(lastCheckTimstamp == lastProgressTime) {
							Thread.sleep(100);
						} else {
							idleSpeedWorker.runWithContentPane(progressDialog);
							lastCheckTimstamp = lastProgressTime;
						}
					} catch (InterruptedException e) {
						// An interrupt ends the watcher. Any other error keeps the loop running,
						// with logging limited by allowedLogEvents.
						if(allowedLogEvents >= 0) {
							LOGGER.error("Unexpected Interrupt.", e);
							allowedLogEvents--;
						}
						return;
					} catch (Throwable err) {
						if(allowedLogEvents > 0) {
							allowedLogEvents--;
							LOGGER.error("Unhandled error.", err);
						}
					}
				}
			}};
		
		// Registered before the thread starts so the first loop pass sees itself as current; the
		// daemon flag keeps the thread from holding the JVM open.
		this.idleSpeedAlerts = idleSpeedAlerts;
		
		final Thread thread = new Thread(idleSpeedAlerts, "FileUploadIdleResponse-" + workerNum++);
		thread.setDaemon(true);
		thread.start();
	}
}
