/*
 * Uploads bytes to a remote file through a remote subroutine, exposing the transfer as an
 * OutputStream. Each constructor picks a target (a path, a file plus record id, or a temporary
 * file) and calls startCall, which takes one of four upload slots shared by every instance, starts
 * the call on a background thread and polls up to ten seconds for READY. The write methods copy
 * the caller's bytes into the listener's bounded queue in 64KB pieces. close queues a null end
 * marker and blocks until the listener reports completion. The listener answers each "Continue"
 * from the remote side with "More" plus a Base64 block built from the queue. It adapts the block
 * size to the reply pace and returns "Done" once the end marker has drained.
 */
package com.obnedor;

import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class wraps calls to the SOLAR.UV.FILE.WRITE Eclipse subroutine to give
 * an output java.io.OutputStream like functionality to transfer the contents of
 * a file from the Eclipse application to an arbitrary file on the UniVerse
 * host, in its native operating environment.
 *
 */
public class UVFileOutputStream extends OutputStream {

	/**
	 * This is the only value the int constructor accepts; any other value throws SessionException.
	 */
	public static final int UVFILE_TEMPORARY = 1;

	public static enum State {
		STARTING, READY, ERROR;
	};

	public static final int MAX_CONCURRENT_UPLOADS = 4;

	/**
	 * Bounds for the adaptive block size: it starts at 64KB and stays between 4KB and 11MB.
	 */
	private static final int BLOCK_SIZE_MIN = 1024 * 4;
	private static final int BLOCK_SIZE_START = 1024 * 64;
	private static final int BLOCK_SIZE_MAX = 1024 * 1024 * 11;
	/**
	 * Capacity of the inbound queue; with 64KB pieces about 20MB can be queued before writers
	 * block.
	 */
	private static final int QUEUE_CHUNKS = 320;

	/**
	 * Null marks end of file; it travels wrapped in TrivialWrapper because LinkedBlockingQueue
	 * rejects null elements.
	 */
	private static final byte[] EoF = null;

	private EclipseSubroutine subr;
	private UploadListener uploadListener;
	private String fileCreated;
	private String errorMessage;
	private State state;

	/**
	 * Shared by all instances; its size caps concurrent uploads and its monitor is what waiting
	 * uploads block on.
	 */
	private static final Vector<UVFileOutputStream> uploadStreamList = new Vector<UVFileOutputStream>(
			MAX_CONCURRENT_UPLOADS);

	private static final Logger logger = Logger.getLogger(UVFileOutputStream.class);

	private HashSet<FileTransferListener> fileTransferListeners = new HashSet<FileTransferListener>();

	private Object uploadCompleteLockObject = new Object();
	private Object listenersLockObject = new Object();

	private boolean uploadComplete = false;

	public UVFileOutputStream(String filePath) throws SessionException, IOException {
		startCall(filePath, "", "", "");
	}

	public UVFileOutputStream(String fileName, String recordId) throws SessionException, IOException {
		startCall("", fileName, recordId, "");

	}

	public UVFileOutputStream(int fileType) throws SessionException, IOException {
		switch (fileType) {
		case UVFILE_TEMPORARY:
			startCall("", "", "", "temp");
			break;
		default:
			throw new SessionException("Invalid output file type");
		}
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

	public String getCreatedFile() {
		return fileCreated;
	}

	private void startCall(String filePath, String fileName, String recordId, String fileType) throws SessionException,
			IOException {

		this.state = State.STARTING;
		// Stays empty unless the remote side answers with a "File:" message.
		this.fileCreated = "";

		synchronized (uploadStreamList) {
			while (uploadStreamList.size() >= MAX_CONCURRENT_UPLOADS) {
				try {
					uploadStreamList.wait();
				} catch (InterruptedException e) {
					// Do nothing, continue
				}
			}

			uploadStreamList.add(this);
			logger.info("Starting upload.  Cuncurrent count=" + uploadStreamList.size());
		}
		// The four arguments are, in order, path, file name, record id and file type; unused ones
		// are passed as empty strings.
		subr = new EclipseSubroutine("SOLAR.UV.FILE.WRITE", 4, true);
		uploadListener = new UploadListener();
		subr.setUvSubroutineListener(uploadListener);
		subr.setArg(0, filePath);
		subr.setArg(1, fileName);
		subr.setArg(2, recordId);
		subr.setArg(3, fileType);

		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					fireTransferStartEvent();
					subr.call();
				} catch (SessionException se) {
					errorMessage = se.toString();
					state = State.ERROR;
					// Marking the upload complete keeps a later close() from waiting forever after
					// the call fails.
					signalUploadComplete();
				}
			}
		};
		Thread t = new Thread(r);
		t.start();

		// Only READY or the deadline ends this loop, so an early ERROR still waits out the ten
		// seconds.
		long stopTime = System.currentTimeMillis() + 10 * 1000;
		// wait up to 10 seconds for READY status
		while (!state.equals(State.READY) && System.currentTimeMillis() < stopTime) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Do nothing, continue
			}
		}

		if (!state.equals(State.READY)) {
			releaseConcurrentUploadLock();
			throw new IOException("Unable to start call to SOLAR.UV.FILE.WRITE:" + errorMessage);
		}

	}

	public void write(File file) throws IOException {
		if (file.exists()) {
			BufferedInputStream ins = new BufferedInputStream(new FileInputStream(file));
			int readCt;
			// Reads at most 64KB at a time until available() reports 0; for example, a
			// 150,000-byte file goes out as blocks of 65,536, 65,536 and 18,928 bytes.
			for (readCt = Math.min(BLOCK_SIZE_START, ins.available()); readCt > 0; readCt = Math.min(BLOCK_SIZE_START,
					ins.available())) { // Read in 64k blocks.
				byte[] tmp = new byte[readCt];

				ins.read(tmp, 0, readCt);
				write(tmp);
			}
			ins.close();
		} else {
			// close() queues the end marker and waits for the remote side before the exception is
			// thrown.
			close(); // clean up now that we know the file doesn't exist
			throw new IOException("unable to access file");
		}

	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] bytes) throws IOException {
		write(bytes, 0, bytes.length);

	}

	@Override
	public void write(byte[] bytes, int off, int len) throws IOException {
		if (bytes == null) {
			throw new NullPointerException();
		} else if (off < 0 || off > bytes.length || len < 0 || off + len > bytes.length || off + len < 0) {
			throw new IndexOutOfBoundsException();
		}

		else if (len == 0) {
			return;
		}
		// A failure recorded by the listener surfaces on the next write.
		if (state.equals(State.ERROR)) {
			throw new IOException("Upload to SOLAR.UV.FILE.WRITE failed:" + errorMessage);
		}
		byte[] reply;
		// Copying lets the caller reuse its array after return, since the listener sends the
		// queued data later.
		if (off == 0)
			reply = Arrays.copyOf(bytes, len);
		else
			reply = Arrays.copyOfRange(bytes, off, off + len);
		uploadListener.write(reply);

	}

	@Override
	public void close() throws IOException {
		// In ERROR no marker is queued; completion must then come from a failure path that already
		// signalled it.
		if (!state.equals(State.ERROR)) {
			uploadListener.write(EoF); // Send an end of file marker
		}

		// Wait for reply from UV that the upload is complete
		synchronized (uploadCompleteLockObject) {
			while (!uploadComplete) {
				try {
					uploadCompleteLockObject.wait();
				} catch (InterruptedException e) {
					// Do nothing
				}
			}
		}

		// The slot may already have been released by the listener; releasing again is harmless.
		releaseConcurrentUploadLock();
	}

	private void signalUploadComplete() {
		synchronized (uploadCompleteLockObject) {
			uploadComplete = true;
			uploadCompleteLockObject.notifyAll();
		}
	}

	private void releaseConcurrentUploadLock() {
		synchronized (uploadStreamList) {
			uploadStreamList.remove(this);

			uploadStreamList.notifyAll();
			logger.info("Download concluded.  Cuncurrent count=" + uploadStreamList.size());
		}
	}

	/**
	 * buff holds bytes taken from the queue but not yet sent, buffBytes counts them, and
	 * bytesInTransit is the size of the last block sent, confirmed when the next reply arrives.
	 */
	private class UploadListener implements UvSubroutineListener {
		private static final long serialVersionUID = 1L;
		private final String EOF_MARKER = "Done";
		LinkedBlockingQueue<TrivialWrapper<byte[]>> dataToSend;
		long lastBlockTimestamp = System.currentTimeMillis();
		boolean isBlockFull = false;
		boolean isEoF = false;
		boolean didIdlePause = false;
		int blockSize = BLOCK_SIZE_START;
		/**
		 * Starts at twice the block size and grows when a queued piece does not fit.
		 */
		byte[] buff = new byte[blockSize * 2];
		int buffBytes = 0;
		long bytesSent = 0;
		long bytesInTransit = 0;

		{
			dataToSend = new LinkedBlockingQueue<TrivialWrapper<byte[]>>(QUEUE_CHUNKS);
		}

		public UploadListener() {

		}

		/**
		 * Splits data into 64KB pieces. A 150,000-byte array is queued as 65,536, 65,536 and
		 * 18,928 bytes. An array of exactly 65,536 bytes is queued whole without copying. put
		 * blocks while the queue is full.
		 */
		public void write(byte[] data) {
			if (data == null) {
				try {
					dataToSend.put(new TrivialWrapper<byte[]>(data));
				} catch (InterruptedException e) {
					// Interrupt ignored; end of file marker is dropped
				}
				return;
			}
			try {
				for (int idx = 0; idx < data.length; idx += BLOCK_SIZE_START) {
					if (idx + BLOCK_SIZE_START >= data.length) {
						if (idx == 0) {
							dataToSend.put(new TrivialWrapper<byte[]>(data));
							return;
						}
						dataToSend.put(new TrivialWrapper<byte[]>(Arrays.copyOfRange(data, idx, data.length)));
						return;
					} else {
						dataToSend.put(
								new TrivialWrapper<byte[]>(Arrays.copyOfRange(data, idx, idx + BLOCK_SIZE_START)));
					}
				}
			} catch (InterruptedException unpossible) {
				state = State.ERROR;
				releaseConcurrentUploadLock();
				// An interrupt during put marks ERROR, frees the slot and is raised as an Error.
				throw new Error("Internal State Error.", unpossible);
			}
		}
		@Override
		public String onMessage(String message) {
			if (state.equals(State.STARTING)) {
				if (message.startsWith("Error:")) {
					errorMessage = message.substring(6);
					state = State.ERROR;
					releaseConcurrentUploadLock();
				} else if (message.startsWith("File:")) {
					// The created file name follows the five-character "File:" prefix and is read
					// back with getCreatedFile.
					fileCreated = message.substring(5);
					state = State.READY;
				} else if (message.equals("Ready")) {
					state = State.READY;
				} else {
					errorMessage = "Unknown status received from UV:" + message;
					state = State.ERROR;
					releaseConcurrentUploadLock();
				}

				return "";
			} else if (state.equals(State.READY)) {
				if (message.equals("Complete")) {
					// This reply confirms the previous block, so its size is counted as sent
					// before success is reported.
					if (bytesInTransit > 0) {
						bytesSent += bytesInTransit;
						fireTransferProgressedEvent(bytesInTransit, bytesSent);
						bytesInTransit = 0;
					}

					fireTransferSuccessfulEvent();
					synchronized (uploadCompleteLockObject) {
						uploadComplete = true;

						uploadCompleteLockObject.notifyAll();
					}

					releaseConcurrentUploadLock();
					return "not used";
				}

				// Anything other than "Continue" or "Complete" ends the transfer and unblocks
				// close().
				if (!message.equals("Continue")) {
					fireTransferFaliedEvent();
					errorMessage = "We expected to receive the string 'Continue', but instead received:" + message;
					state = State.ERROR;
					signalUploadComplete();
					releaseConcurrentUploadLock();

					return EOF_MARKER;
				}

				if (bytesInTransit > 0) {
					bytesSent += bytesInTransit;
					fireTransferProgressedEvent(bytesInTransit, bytesSent);
					bytesInTransit = 0;
				}

				// Attempt to adjust block size as bytes are sent so that
				// blocks can be sent at least once per second and keep
				// the data flowing.
				long now = System.currentTimeMillis();
				// A full block answered within a second grows the size by 10%, for example 65,536
				// to 72,089. A gap over two seconds shrinks it, for example 65,536 to 59,578. Gaps
				// of one to two seconds leave it unchanged.
				if (isBlockFull && (now - lastBlockTimestamp) < 1000) {
					blockSize = (int) Math.min(blockSize * 1.1, BLOCK_SIZE_MAX);
				} else if ((now - lastBlockTimestamp) > 2000) {
					blockSize = (int) Math.max(blockSize / 1.1, BLOCK_SIZE_MIN);
				}

				//Build next block for output.
				while (buffBytes < blockSize) {
					byte[] datum = null;
					if (!isEoF) {
						try {
// Attempt to get more data for internal buffer...try twice if inbound queue is empty.
							if (buffBytes > 0 && dataToSend.isEmpty()) {
								if (didIdlePause) {
									break; // Already paused once; send what we have.
								} else {
									didIdlePause = true;
									Thread.sleep(250);
									if (dataToSend.isEmpty())
										break; // Still no data; send what we have. 
								}
							}
							// take blocks only when the buffer is empty, so the remote side waits
							// until data or the end marker arrives.
							datum = dataToSend.take().content;
						} catch (InterruptedException ex) {
							// An interrupt retries the loop without losing buffered bytes.
							continue;
						}
					}
					if (datum != null) {
						if (buffBytes + datum.length > buff.length) {
							byte[] oldBuff = buff;
							// The new buffer is 1.25 times the needed size; for example, 100,000
							// buffered plus a 65,536-byte piece gives a length of 206,920.
							buff = new byte[(int)((buffBytes + datum.length) * 1.25)];
							System.arraycopy(oldBuff, 0, buff, 0, buffBytes);
						}
						System.arraycopy(datum, 0, buff, buffBytes, datum.length);
						buffBytes += datum.length;
					} else { // No data object? It means EOF (i.e. a null object) came in 
						// After EOF, later calls stop taking from the queue: they drain the
						// remaining bytes, then return "Done" once the buffer is empty.
						isEoF = true;
						if (buffBytes > 0)
							break;
						return EOF_MARKER;
					}
				}

				// At most blockSize bytes go out; any surplus is shifted to the front of the
				// buffer for the next reply.
				int chunkLen = Math.min(buffBytes, blockSize);
				isBlockFull = (chunkLen == blockSize);
				lastBlockTimestamp = System.currentTimeMillis();
				didIdlePause = false; // Delay honored, reset flag.

				byte[] replyBytes = new byte[chunkLen];
				System.arraycopy(buff, 0, replyBytes, 0, chunkLen);
				if (chunkLen < buffBytes) // Shift any remaining bytes left.
					System.arraycopy(buff, chunkLen, buff, 0, buffBytes - chunkLen);

				buffBytes = buffBytes - chunkLen;

				String reply = "More"
						+ Base64.getEncoder().encodeToString(replyBytes);

				// Counted as sent only when the next "Continue" or "Complete" confirms it.
				bytesInTransit = chunkLen;

				return reply;
			}
			// Messages arriving in ERROR free the slot and end the call.
			releaseConcurrentUploadLock();
			return EOF_MARKER;
		}

	}

	/**
	 * Lets null (end of file) travel through the queue, which rejects bare nulls.
	 */
	private static class TrivialWrapper<T> {
		public final T content;
		public TrivialWrapper(T content) {
			this.content = content;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + Objects.hash(content);
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			TrivialWrapper other = (TrivialWrapper) obj;
			return Objects.equals(content, other.content);
		}
	}
}
