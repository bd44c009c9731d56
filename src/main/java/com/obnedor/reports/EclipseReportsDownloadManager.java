package com.obnedor.reports;

import com.obnedor.EclipseSuffixFileFilter;
import com.obnedor.system.EFileChooser;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.widgets.fx.EclipseBrowser;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.filechooser.FileFilter;

/**
 * A manager class for handling downloads from the Eclipse Reports application, abstracting
 * away answering of file prompts, converting of paths, downloading and saving.
 */
public class EclipseReportsDownloadManager
{

	private static final Logger LOGGER = Logger.getLogger("com.obnedor.reports.EclipseReportsDownloadManager");

	// Aliased by children
	private URL url;
	private DownloadType downloadType;
	private DownloadHandler handler = null;
	private File saveAs = null;
	private EclipseBrowser owner;

	private EclipseReportsDownloadManager(URL url, EclipseBrowser owner)
	{
		this.url = url;
		this.owner = owner;
		// Fails here with IllegalArgumentException for a non-report URL or an unrecognized export,
		// before any prompt or download starts.
		this.downloadType = DownloadType.getDownloadType(url);
	}

	/**
	 * An enum for determining which file types are supported presently
	 */
	public static enum DownloadType
	{
		CSV("csv"), PDF("pdf"), XLSX("xlsx"), IQY("iqy");

		final String extension;

		DownloadType(String extension)
		{
			this.extension = extension;
		}

		/**
		 * Returns the file type that the download manager should treat this download request as,
		 * according to the provided URL.
		 */
		public static DownloadType getDownloadType(URL url)
		{
			String inputURL = url.toString();
			// Sanity check - are we a reporting URL?
			if (!inputURL.contains("/reporting-application/")) { throw new IllegalArgumentException(
					"Non-reports server URL, cannot download from it: " + url); }

			// Checks run in this order and the first match wins, so a URL containing several
			// markers gets the earliest type listed.
			if (inputURL.contains("iqyExport.exportIQYFile")) { return IQY; }

			if (inputURL.contains("pdf/reportPreview")) { return PDF; }

			if (inputURL.contains("reportOutput.exportReportToExcel")) { return XLSX; }

			if (inputURL.contains("reportOutput.exportReportToCsv")) { return CSV; }

			throw new IllegalArgumentException("Could not determine download type from the provided URL, " + url);
		}

		/**
		 * Returns the {@link FileFilter} to use with this download type, for display in a file dialog.
		 */
		public FileFilter getFileFilter()
		{
			switch (this)
			{
				case CSV:
					return new EclipseSuffixFileFilter("Comma Separated File (.csv)", "csv");
				case IQY:
					return new EclipseSuffixFileFilter("Excel Web Query File (.iqy)", "iqy");
				case PDF:
					return new EclipseSuffixFileFilter("PDF File (.pdf)", "pdf");
				case XLSX:
					return new EclipseSuffixFileFilter("Excel File (.xlsx)", "xlsx");
				default:
					return null;
			}

		}

	}

	/**
	 * Handles one download of a file of potentially unknown size, which the user wishes to save to disk.
	 */
	private class DownloadHandler
	{
		private volatile boolean isDone = false;
		private volatile boolean mustAbort = false;
		// Variable for files this download has been saved to
		public final File tempFile;

		protected DownloadHandler()
		{
			try
			{
				// The extension has no leading dot, so the temp name ends in, for example,
				// "...csv" rather than ".csv".
				tempFile = File.createTempFile("ScratchReport", downloadType.extension);
			} catch (IOException err)
			{
				throw new Error("Fatal error attempting to create temp file", err);
			}
			tempFile.deleteOnExit();
		}

		public void cancelDownload()
		{
			// Only marks an abort if the download has not already finished, so a late cancel keeps
			// a completed file.
			mustAbort = !isDone;
			synchronized (this)
			{
				notifyAll();
			}
		}

		public void startDownload()
		{
			new EclipseThreadWorker()
			{
				protected Void run()
				{
					try
					{
						switch (downloadType)
						{
							default:
								// Buffer input
								InputStream inStream = new BufferedInputStream(url.openStream());
								OutputStream outStream = new BufferedOutputStream(new FileOutputStream(
										tempFile));
								byte[] buff = new byte[0x4000];
								try
								{
									int bytesRead;
									// The abort flag is checked once per 16 KB block, so a cancel
									// takes effect after at most one more write.
									while ((bytesRead = inStream.read(buff)) != -1 && !mustAbort)
									{
										outStream.write(buff, 0, bytesRead);
									}
								} finally
								{
									// Always close the streams
									inStream.close();
									outStream.close();
								}
								break;
						}
					} catch (Throwable err)
					{
						mustAbort = true;
						throw new Error("Error downloading report", err);
					} finally
					{
						// Runs on success, failure and abort alike: a failed or aborted download
						// deletes its partial file and wakes any thread waiting in saveDownload.
						isDone = !mustAbort;
						// Clear the file on error
						if (!isDone)
						{
							tempFile.delete();
						}
						// Wake the wakers
						synchronized (DownloadHandler.this)
						{
							DownloadHandler.this.notifyAll();
						}
					}
					return null;
				}
			}.runLaterWithoutUI();
		}
	}

	/**
	 * Starts the download, then checks with the user for a place to save it. When saving, does not release this
	 * thread until the download is complete.
	 */
	private void manageDownload()
	{
		// Start download in the background, and prompt in the foreground
		startDownload();
		boolean isSaving = promptUserForSave();
		if (isSaving)
		{
			// Don't release until download complete.
			saveDownload();
		} else
		{
			cancelDownload();
		}
	}

	private void saveDownload()
	{
		synchronized (handler)
		{
			// The timed wait rechecks both flags every 100 ms, so a missed notify cannot hang the
			// caller; interrupts are ignored and the loop continues.
			while (!handler.isDone && !handler.mustAbort)
			{
				try
				{
					handler.wait(100);
				} catch (InterruptedException err)
				{
					;
				}
			}
		}
		if (handler.mustAbort)
		{
			// Log that something went wrong. New exception passed to provide a call stack for review.
			LOGGER.error("Save aborted for unspecified reasons", new javax.resource.spi.IllegalStateException(
					"Continuing save with an aborted download.  Did our download fail?"));
			return;
		}
		File fromFile = handler.tempFile;
		Path fromPath = fromFile.toPath();
		Path toPath = saveAs.toPath();
		// The temp file can be missing here if it was deleted or never written, which is reported
		// as an illegal state rather than copied.
		if (!fromFile.exists())
		{
			throw new IllegalStateException("Unable to copy temp download to final name - " + fromFile
					+ " not found.");
		} else
		{
			try
			{
				// Overwrites any existing file at the chosen path without asking again.
				Files.copy(fromPath, toPath, StandardCopyOption.REPLACE_EXISTING);
				// Now that we've copied the file, clear the temp file
				if (fromFile.exists())
				{
					try
					{
						fromFile.delete();
					} catch (Throwable err2)
					{
						LOGGER.error("Error deleting download scratch file - are handles leaking?", err2);
					}
				}
			} catch (IOException err2)
			{
				throw new Error("Error copying download file from " + fromFile + " to " + saveAs, err2);
			}
		}
	}

	private void cancelDownload()
	{
		handler.cancelDownload();
	}

	/**
	 * Prompts the user for a save name and location, and retrieves the configuration for that save. Returns false if the save
	 * is cancelled.
	 */
	private boolean promptUserForSave()
	{
		EFileChooser chooser = new EFileChooser(EclipseReportsDownloadManager.class);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		FileFilter filter = downloadType.getFileFilter();
		if (filter != null)
		{
			chooser.addChoosableFileFilter(filter);
			chooser.setFileFilter(filter);
		}
		Container parentFrame = owner.getSwingParent();
		if (parentFrame == null)
		{
			// With no parent frame the dialog could open behind other windows; the listener raises
			// it once it is shown.
			chooser.addAncestorListener(new PopTopListener(chooser));
		}
		int choice = chooser.showSaveDialog(parentFrame);
		if (choice == JFileChooser.APPROVE_OPTION)
		{
			File selectedFile = chooser.getSelectedFile();
			// We've got a choice...
			// Does it have a valid extension? If not, append one.
			if (selectedFile != null)
			{
				String name = selectedFile.getName();
				boolean addSuffix = false;
				addSuffix |= name.indexOf(".") < 0;
				// The extension is forced when the name does not already end in ".<type>"
				// (case-insensitive): "report" becomes "report.pdf", "report." becomes
				// "report.pdf", and "report.txt" becomes "report.txt.pdf".
				addSuffix |= !name.toLowerCase().endsWith("." + downloadType.extension.toLowerCase());
				if (addSuffix)
				{
					boolean addSep = !name.endsWith(".");
					String newName = selectedFile.getAbsolutePath();
					if (addSep)
					{
						newName += ".";
					}
					newName += downloadType.extension;
					selectedFile = new File(newName);
				}
			}
			saveAs = selectedFile;
		}
		// Covers both a cancelled dialog and an approved one with no selected file; either way the
		// background download is stopped.
		if (saveAs == null)
		{
			handler.cancelDownload();
			return false;
		}
		return true;
	}

	/**
	 * Issues a download request and writes the temporary file out
	 */
	private void startDownload()
	{
		// Set up to handle the download
		handler = new DownloadHandler();
		handler.startDownload();
	}

	/**
	 * Downloads the file designated by <tt>url</tt>, opened with the application designated by <tt>owner</tt>.
	 * 
	 * @throws IOException
	 */
	public static void handleReport(URL url, EclipseBrowser owner) throws IOException
	{
		EclipseReportsDownloadManager manager = new EclipseReportsDownloadManager(url, owner);
		manager.manageDownload();
	}
	
	public class PopTopListener implements AncestorListener
	{
		JComponent listenee;

		public PopTopListener(JComponent listenee)
		{
			super();
			this.listenee = listenee;
		}

		public void ancestorAdded(AncestorEvent event)
		{
			// Removes itself first so the window is brought forward only the first time the
			// chooser is added to a hierarchy.
			listenee.removeAncestorListener(this);
			new EclipseThreadWorker()
			{
				protected Void run()
				{
					if (listenee.isShowing())
					{
						Component root = SwingUtilities.getRoot(listenee);
						if (root instanceof Window)
						{
							Window frame = (Window) root;
							// Bring it to the foreground
							frame.toFront();
							frame.repaint();
						}
					}
					return null;
				}
			}.runLaterWithSwingUI();
		}

		public void ancestorRemoved(AncestorEvent event)
		{
		}

		public void ancestorMoved(AncestorEvent event)
		{
		}
	}

}
