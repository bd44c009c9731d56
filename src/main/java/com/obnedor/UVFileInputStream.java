/*
 * Downloads a remote file into a local target file by running a remote subroutine on a background
 * thread and letting a nested listener write each Base64 "Data:" message into the target stream.
 * readAll opens the target, waits for one of at most four download slots shared by every instance,
 * starts the call, and polls up to ten seconds for the listener to report "Ready". The listener
 * moves the shared state from STARTING to READY or ERROR, appends decoded chunks, fires transfer
 * events, and on "Complete" sets downloadComplete and wakes close(). close() blocks until that
 * completion or an error, then closes the target and frees the slot.
 */
package com.obnedor;

import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.HashSet;
import java.util.Vector;

/**
 * Class to support reading files from UniVerse as a file input stream.
 *
 */
public class UVFileInputStream extends InputStream {
	/**
	 * Volatile because the listener and the background call thread write it while readAll polls it
	 * from the caller's thread.
	 */
	private volatile State state;

	/**
	 * Set by each failure path and appended to the IOException thrown by readAll.
	 */
	private String errorMessage;

	private EclipseSubroutine subroutine;

	private DownloadListener downloadListener;

	private static enum State {
		STARTING, READY, ERROR;
	}

	/**
	 * Guarded by listenersLockObject; the fire methods copy it to an array before calling out.
	 */
	private HashSet<FileTransferListener> fileTransferListeners = new HashSet<FileTransferListener>();

	/**
	 * Guards downloadComplete and the ERROR transitions so that close() can wait on it and be
	 * woken.
	 */
	private Object downloadCompleteLockObject = new Object();
	private Object listenersLockObject = new Object();
	private boolean downloadComplete = false;

	// 128KB Block Size to start
	private static final int BLOCK_SIZE_START = 1024 * 128;
	private File target;

	private FileOutputStream targetStream;

	private String uvFilePath;

	private static final int MAX_CONCURRENT_DOWNLOADS = 4;
	/**
	 * Shared by all instances: its size is the number of active downloads, and its monitor is what
	 * waiting downloads block on until a slot is released.
	 */
	private static final Vector<UVFileInputStream> downloadStreamList = new Vector<UVFileInputStream>(
			MAX_CONCURRENT_DOWNLOADS);

	private static final Logger logger = Logger.getLogger(UVFileInputStream.class);

	public UVFileInputStream(String uvFilePath, File targetFile) {
		this.uvFilePath = uvFilePath;
		target = targetFile;
	}

	public void addFileTransferListener(FileTransferListener listener) {
		synchronized (listenersLockObject) {

			fileTransferListeners.add(listener);
		}
	}

	public synchronized void removeFileTransferListener(FileTransferListener listener) {
		synchronized (listenersLockObject) {

			fileTransferListeners.remove(listener);
		}

	}

	private void fireTransferStartEvent() {
		FileTransferListener[] localListeners = null;
		// Make local copy of listeners
		synchronized (listenersLockObject) {

			// The copy is taken under the lock so callbacks run outside it and may add or remove
			// listeners without disturbing the set being iterated.
			localListeners = fileTransferListeners.toArray(new FileTransferListener[0]);
		}

		for (FileTransferListener listener : localListeners) {
			listener.transferStarted();
		}

	}

	private void fireTransferSuccessfulEvent() {
		FileTransferListener[] localListeners = null;
		// Make local copy of listeners
		synchronized (listenersLockObject) {
			localListeners = fileTransferListeners.toArray(new FileTransferListener[0]);
		}

		for (FileTransferListener listener : localListeners) {
			listener.transferSuccessful();
		}
	}

	private void fireTransferFaliedEvent() {
		FileTransferListener[] localListeners = null;
		// Make local copy of listeners
		synchronized (listenersLockObject) {

			localListeners = fileTransferListeners.toArray(new FileTransferListener[0]);
		}

		for (FileTransferListener listener : localListeners) {
			listener.transferFailed();
		}

	}

	private void fireTransferProgressedEvent(long bytesSent, long totalBytesTransfered) {
		FileTransferListener[] localListeners = null;
		// Make local copy of listeners
		synchronized (listenersLockObject) {

			localListeners = fileTransferListeners.toArray(new FileTransferListener[0]);
		}

		for (FileTransferListener listener : localListeners) {
			listener.transferProgressed(bytesSent, totalBytesTransfered);
		}

	}

	@Override
	public int read() throws IOException {
		// Bytes are not handed out through this method; readAll delivers them into the target file
		// instead.
		return 0;
	}

	public void readAll() throws IOException, FileNotFoundException {

		// Opened before a slot is taken, so a target that cannot be created fails without
		// occupying a slot.
		this.targetStream = new FileOutputStream(target);

		this.state = State.STARTING;
		synchronized (downloadStreamList) {
			// Interrupts are swallowed and the size is checked again, so only a released slot ends
			// the wait.
			while (downloadStreamList.size() >= MAX_CONCURRENT_DOWNLOADS) {
				try {
					downloadStreamList.wait();
				} catch (InterruptedException e) {
					// continue on
				}
			}

			downloadStreamList.add(this);
			logger.info("Starting download to [" + target.getPath() + "] Concurrent downloads: "
				+ downloadStreamList.size());
		}

		// The remote path is its only argument, set at index 0.
		this.subroutine = new EclipseSubroutine("SOLAR.UV.FILE.READ", 1, true);
		this.downloadListener = new DownloadListener();
		this.subroutine.setUvSubroutineListener(this.downloadListener);
		this.subroutine.setArg(0, this.uvFilePath);

		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					fireTransferStartEvent();
					subroutine.call();
				} catch (SessionException e) {
					// Setting ERROR under the lock and notifying wakes a close() that is waiting,
					// whose loop ends once the state is no longer READY.
					errorMessage = e.toString();
					synchronized (downloadCompleteLockObject) {
						state = State.ERROR;
						downloadCompleteLockObject.notifyAll();
					}
				}
			}
		};

		Thread t = new Thread(r);
		t.start();
		// The loop ends only on READY or on the deadline, so an early ERROR still waits out the
		// full ten seconds; polling once a second means READY may be noticed up to a second late.
		long stopTime = System.currentTimeMillis() + 10 * 1000;

		// wait up to 10 seconds for READY status
		while (!this.state.equals(State.READY) && System.currentTimeMillis() < stopTime) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// continue on
			}
		}

		// The slot is freed before throwing; a second release elsewhere does no harm because
		// removing an absent entry leaves the list unchanged.
		if (!this.state.equals(State.READY)) {
			releaseConcurrentDownloadLock();
			throw new IOException("Never received reply from SOLAR.UV.FILE.READ: " + errorMessage);
		}
	}

	private void releaseConcurrentDownloadLock() {
		synchronized (downloadStreamList) {
			downloadStreamList.remove(this);
			downloadStreamList.notifyAll();
			logger.info("Download concluded.  Concurrent downloads: " + downloadStreamList.size());
		}
	}

	@Override
	public void close() throws IOException {

		// Blocks while the download is in progress, until the listener has seen "Complete" or
		// the download has ended in error.
		synchronized (downloadCompleteLockObject) {
			// Waits only while READY and not complete; if the state never reached READY, close()
			// goes straight on to cleanup.
			while (!this.downloadComplete && this.state == State.READY) {
				try {
					downloadCompleteLockObject.wait();
				} catch (InterruptedException e) {

					// no problem
				}
			}
		}

		if (targetStream != null) {
			targetStream.close();
			targetStream = null;
		}

		// The listener may already have released the slot; repeating the release is harmless.
		releaseConcurrentDownloadLock();

	}

	/**
	 * Replies steer the remote call: in STARTING it returns an empty string, a "Data:" message
	 * returns "Ready" to ask for the next chunk, "Complete" returns "unused", and every failure
	 * returns "Done".
	 */
	private class DownloadListener implements UvSubroutineListener {
		private static final long serialVersionUID = 1L;

		private final static String EOF_MARKER = "Done";

		private long bytesDownloaded;

		public DownloadListener() {
		}

		@Override
		public String onMessage(String message) {
			logger.info("onMessage: " + message.substring(0, 5));

			if (state.equals(State.STARTING)) {
				if (message.startsWith("Error:")) {
					// The substring drops the six-character "Error:" prefix.
					errorMessage = message.substring(6);
					state = State.ERROR;
					releaseConcurrentDownloadLock();
				} else if (message.equals("Ready")) {
					state = State.READY;
					logger.info("Transition to READY state");
				} else {
					errorMessage = "Unexpected state received from Eclipse: " + message;
					state = State.ERROR;
					releaseConcurrentDownloadLock();
				}

				return "";
			} else if (state.equals(State.READY)) {

				if (message.equals("Complete")) {
					fireTransferSuccessfulEvent();
					synchronized (downloadCompleteLockObject) {
						downloadComplete = true;
						downloadCompleteLockObject.notifyAll();

					}

					releaseConcurrentDownloadLock();
					return "unused";

				} else if (message.startsWith("Data:")) {
					// The substring drops "Data:"; for example, "Data:QUJD" decodes to 3 bytes and
					// adds 3 to bytesDownloaded.
					byte[] data = Base64.getDecoder().decode(message.substring(5));

					bytesDownloaded += data.length;

					fireTransferProgressedEvent(data.length, bytesDownloaded);

					logger.info("Downloaded chunk: " + data.length + " total: " + bytesDownloaded);
					// write data to file
					try {
						// A failed write marks ERROR, wakes close(), and answers "Done" so the
						// remote side stops sending.
						targetStream.write(data);
						return "Ready";
					} catch (IOException e) {
						fireTransferFaliedEvent();
						errorMessage = "Cannot write to file " + target.getPath();
						synchronized (downloadCompleteLockObject) {
							state = State.ERROR;
							downloadCompleteLockObject.notifyAll();
						}
						releaseConcurrentDownloadLock();

						return EOF_MARKER;
					}

				} else {
					fireTransferFaliedEvent();
					errorMessage = "Expected to receive data block but instead received: " + message;
					synchronized (downloadCompleteLockObject) {
						state = State.ERROR;
						downloadCompleteLockObject.notifyAll();
					}
					releaseConcurrentDownloadLock();

					return EOF_MARKER;
				}
			}

			// Messages that arrive after an ERROR free the slot and end the call.
			releaseConcurrentDownloadLock();
			return EOF_MARKER;
		}

	}

}
