package com.obnedor.browser.chrome;

import com.obnedor.ContentPane;
import com.obnedor.EclipseSession;
import com.obnedor.SolarLauncher;
import com.obnedor.Tools;
import com.obnedor.client.ClientResources;
import com.obnedor.laf.EclipseColorManager;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.OSVersion;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.bind.DatatypeConverter;

import me.friwi.jcefmaven.CefInitializationException;
import me.friwi.jcefmaven.UnsupportedPlatformException;
import me.friwi.jcefmaven.impl.step.init.CefInitializer;
import me.friwi.jcefmaven.natives.CefNativeBundle;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.poi.util.IOUtils;
import org.cef.CefApp;
import org.cef.CefClient;
import org.cef.CefSettings;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.browser.CefRequestContext;
import org.cef.callback.CefCallback;
import org.cef.callback.CefContextMenuParams;
import org.cef.callback.CefMenuModel;
import org.cef.handler.CefContextMenuHandler;
import org.cef.handler.CefContextMenuHandlerAdapter;
import org.cef.handler.CefFocusHandler;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefRequestHandlerAdapter;
import org.cef.network.CefCookieManager;
import org.cef.network.CefRequest;

/**
 * Process-wide manager for the embedded JCEF runtime. It unpacks the native
 * bundle, initializes the shared {@link CefApp} and hands out {@link Client}
 * and {@link Browser} wrappers. Obtain it through {@link #getInstance()}.
 */
public class ChromeBrowserManager {

	private static volatile boolean isUnpacking = false;
	private static volatile boolean isUnpacked = false;
	
	private static volatile boolean isLoaded = false;
	private static volatile boolean isLoading = false;
	
	private static final Object listLock = new Object();
	
	private static ChromeBrowserManager instance = null;
	
	private CefApp appInstance = null;
	private FileLock cacheLock = null;

	private static final HashMap<String,HashMap<CefClient,WeakReference<Client>>> clientList = new HashMap<>();
	private static final HashMap<CefClient,MessageRouter> routerXrefList = new HashMap<>();

	/**
	 * Weakly held Browser wrappers, so tracking them does not keep them from
	 * being garbage collected.
	 */
	private static final WeakHashMap<Browser,Void> browserList = new WeakHashMap<>();

	private static final HashMap<CefClient,EclipseJcefLoadHandler> loadHandlers = new HashMap<>();
	private static final HashMap<CefClient,EclipseJcefRequestHandler> requestHandlers = new HashMap<>();
	
	private ChromeBrowserManager() {
		try {
			
			CefSettings settings = new CefSettings();
			settings.log_severity = CefSettings.LogSeverity.LOGSEVERITY_ERROR;
			settings.log_file = getLogFile();
			settings.cache_path = discoverCachePath();

			System.out.println("settings.cache_path "+settings.cache_path);

			settings.persist_session_cookies = true;
			settings.command_line_args_disabled = true;

			settings.locale = Locale.getDefault().toLanguageTag();
			// A negative port keeps remote debugging switched off.
			settings.remote_debugging_port = -1;
			
			settings.windowless_rendering_enabled = false;

			// --- location of the unpacked native installation
			File dllDir = getResourceDir();
			
			// --- add arguments to regulate the underlying process model
			ArrayList<String> args = new ArrayList<>();
			// Passed as a Chromium switch; command_line_args_disabled above keeps switches from
			// the process command line out, so this list is the only source.
			args.add("--process-per-site");		
						
			// Initializes CEF from the unpacked native directory; getInstance unpacks before
			// constructing, so this directory is expected to be filled at this point.
			appInstance = CefInitializer.initialize(dllDir, args, settings);
		}
		catch(UnsupportedPlatformException upe) {
			// Any initialization failure ends the application through throwFatalError, so the
			// constructor never returns with a null appInstance unless that call returns.
			throwFatalError(upe, "Browser Initilization Failure");
		}
		catch(CefInitializationException cie) {
			throwFatalError(cie, "Browser Initilization Failure");
		}
		catch(IOException ioe) {
			throwFatalError(ioe, "Browser Initilization Failure");
		}
	}

	/**
	 * Finds the first numbered cache folder whose lock file can be locked, so
	 * concurrent instances each get their own cache. The lock is held for the
	 * lifetime of the process.
	 */
	private String discoverCachePath() {
		String cachePath = null;
		try {
			String defaultCachePath = ClientResources.getInstance().getPathLocalUserProp()+File.separator+"JcefCache";
			// Tries folders JcefCache1 to JcefCache99; a second running instance finds folder 1
			// locked and moves on to folder 2.
			for (int idx=1; idx < 100; idx++) {
				cachePath = defaultCachePath+idx;
				File cacheFolder = new File(cachePath);
				if (!cacheFolder.exists()) {
					cacheFolder.mkdirs();
				}
				File lockFile = new File(cachePath+File.separator+"solar.lock");
				// The file is never closed here, so the channel and its lock stay open for the
				// rest of the process.
				RandomAccessFile raf = new RandomAccessFile(lockFile, "rw");
				// tryLock returns null rather than blocking when another process holds the lock.
				cacheLock = raf.getChannel().tryLock();
				if (cacheLock != null) {
					LOGGER.warn("Browser cachepath = "+cachePath);
					lockFile.deleteOnExit();
					return cachePath;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new Error("Browser initialization failure - cache path could not be found. -" + cachePath);
		}
		// Reached when all 99 folders are locked; the cache path is then null.
		return null;
	}
	
	private String getLogFile() {
		String sharedPath = System.getProperty("com.intuit.dms.solar.configLocalShared", "C:\\ProgramData\\AcmeVendor\\SolarEclipse\\eclipse");
		File pathFile = new File(sharedPath);
		// Places chrome.log in the parent of the shared config folder.
		return pathFile.getParent() + File.separatorChar + "chrome.log";
	}
	
	/**
	 * Starts unpacking the native assets on a background thread, unless that
	 * has already been started or finished.
	 */
	public static synchronized void  preload() {
		// Synchronized together with this check, so only one unpack worker is started.
		if (!isUnpacking && !isUnpacked) {
			isUnpacking = true;
			new EclipseThreadWorker() {
				@Override
				protected Void run() {
					try {
						preload_impl();
					} catch (IOException err) {
						// A failed unpack is fatal; the finally in preload_impl still marks the
						// unpack as finished first.
						throwFatalError(err, "The application assets failed to unpack.\nThe application will now close.");
					}
					return null;
				}
			}.runLaterWithoutUI();
		}
	}

	/**
	 * Reports a fatal asset or browser failure and shuts the application down.
	 * @param err
	 * @param message
	 */
	private static void throwFatalError(Throwable err, String message) {
		if (EclipseSession.amILoggedIn()) {
			EclipseSession.getInstance().handleFatalException(err, message);
			// With a session the session handles the failure and the Error stops the caller from
			// going on.
			throw new Error("Fatal Error with valid session encountered, normal handling applied", err);

		} else {

			// --- forced exit after ten seconds in case the dialog below is never dismissed
			new EclipseThreadWorker() {
				@Override
				protected Void run() {

					try {
						// The ten second guard exits even if the modal dialog below is never
						// dismissed.
						Thread.sleep(10000);
					} catch (InterruptedException ignore) { }

					SolarLauncher.exitJvm(99, SolarLauncher.ExitMode.QUIT, SolarLauncher.CommonPreservation.ABANDON);
					return null;
				}
			}.runLaterWithoutUI();
			
			LOGGER.fatal(message + " -- Attempting to notify user before forced exit.", err);
			JOptionPane.showMessageDialog(null, "Critical Failure: "+message, "Solar Asset Failure", JOptionPane.ERROR_MESSAGE);
			// Reached once the dialog is closed; exits at once without waiting for the guard
			// thread.
			SolarLauncher.exitJvm(99, SolarLauncher.ExitMode.QUIT, SolarLauncher.CommonPreservation.ABANDON);
		}
	}

	/**
	 * Scans the jar holding {@link CefNativeBundle} for the native *.tar.gz archive
	 * and unpacks it into the resource directory.
	 * 
	 * @throws IOException
	 */
	public static void preload_impl() throws IOException {

			try {
				Class<CefNativeBundle> resourceClass = CefNativeBundle.class;

				String bDebug = System.getProperty("eclipse.jcef.debug", "false");
				boolean debug = Boolean.parseBoolean(bDebug);
				
				CodeSource codeSource = resourceClass.getProtectionDomain().getCodeSource();
				if(codeSource != null) {
					URL jarUrl = codeSource.getLocation();
					// The jar that holds CefNativeBundle is read as a plain zip stream, so the
					// stream is left positioned at the archive entry once found.
					try(ZipInputStream zip = new ZipInputStream(jarUrl.openStream())) {
						boolean haveArchive = false;
						while(true) {
							ZipEntry e = zip.getNextEntry();
							
							if (debug) {
								System.out.println("Inspecting CBM Zip Entry of "+e );
								if (e != null){
									System.out.println("  isDirectory: "+e.isDirectory());
									System.out.println("  size/cSize: "+e.getSize()+"/"+e.getCompressedSize());
								}
							}
							
							if(e == null) {
								break;
							}
							
							long size = e.getSize();
							long cSize = e.getCompressedSize();
							
							// --- the archive is a large (or unknown-size) *.tar.gz entry
							if(!e.isDirectory() && (size <= 0 || size >= 1000000) &&
													(cSize <= 0 || cSize >= 1000000) && 
										e.getName().endsWith(".tar.gz")) {
								haveArchive = true;
								
								if (debug) {
									System.out.println("  -- Archive found.");
								}
								
								// found archive, abort loop and use beneath
								break;
							}
						}
						// If found it, set it up for unpack
						if(haveArchive) {
							// The zip stream is positioned at the start of the found entry, so
							// reading it yields only that entry's bytes.
							unpackTarGz(zip);
						} else {
							LOGGER.error("CefNative archive not found - This may render the browser defunct.");
						}
					}
				} else {
					LOGGER.error("CefNative CodeSource not found - This may render the browser defunct.");
				}
			} finally {
				// Set in finally so ensureUnpacked stops waiting even when unpacking fails or
				// finds no archive.
				isUnpacked = true;
				isUnpacking = false;
			}
	}

	/**
	 * Unzips the tar.gz input stream.
	 *
	 * @param gzippedStream The GZipped tarball.
	 * @throws IOException
	 */
	private static void unpackTarGz(InputStream gzippedStream) throws IOException {

		File unpackToDir = getResourceDir();
		String unpackToPath = unpackToDir.getCanonicalPath();
		
		// --- nothing to do if the installed release already matches
		if(isInstallGood(unpackToDir)) {
			return;
		}
		
		// --- remove any stale installation before unpacking
		if(unpackToDir.exists()) {
			// A folder with a missing or different thumbprint is deleted so no files of another
			// release remain.
			deleteDirectory(unpackToDir);
		}
		
		if (! unpackToDir.exists()) {
			boolean createdCefDir = unpackToDir.mkdirs();
			if (! createdCefDir) {
				LOGGER.error("Unspecified failure to create Chrome Bin Dir: " + unpackToPath);
			}
		}
		
		try(
			BufferedInputStream bis = new BufferedInputStream(gzippedStream);
			GZIPInputStream unzipper = new GZIPInputStream(bis);
			TarArchiveInputStream tarStream = new TarArchiveInputStream(unzipper)) {

			for(TarArchiveEntry entry = tarStream.getNextTarEntry(); entry != null; entry = tarStream.getNextTarEntry()) {
				// Entry names are joined to the target path as given in the archive.
				File entryFile = new File(unpackToPath + File.separatorChar + entry.getName());
				if(entry.isDirectory()) {
					entryFile.mkdirs();
				} else {
					// Copies only the current entry's data; the tar stream stops at the end of the
					// entry.
					try(OutputStream outputFileStream = new FileOutputStream(entryFile)) {
						IOUtils.copy(tarStream, outputFileStream);
					}
				}
			}
			
			// --- record the unpacked release so later runs can skip unpacking
			Path thumbPrintFile = Path.of(unpackToPath + File.separatorChar + "THUMBPRINT.mdx");
	        Files.writeString(thumbPrintFile, CefNativeBundle.getReleaseTagString());
		}
	}
	
	/**
	 * Starts unpacking if needed and blocks until it has finished.
	 */
	private static void ensureUnpacked() {
		if(isUnpacked) {
			return;
		}
		ChromeBrowserManager.preload();
		// Polls every 10 ms until the unpack worker clears isUnpacking.
		while(isUnpacking) {
			try {
				Thread.sleep(10L);
			} catch (InterruptedException ignore) { }
		}
	}

	/**
	 * Creates the shared instance on first use, waiting if another thread is
	 * already creating it.
	 * @return the shared instance
	 */
	private static ChromeBrowserManager ensureLoaded() {
		if(ChromeBrowserManager.instance != null) {
			return ChromeBrowserManager.instance;
		}
		
		// Set once a load attempt has ended, even a failed one, so a missing instance is created
		// here under the class lock.
		if(isLoaded) {
			synchronized(ChromeBrowserManager.class) {
				if(ChromeBrowserManager.instance == null) {
					ChromeBrowserManager.instance = new ChromeBrowserManager();
				}
				return ChromeBrowserManager.instance;
			}
		}
		
		boolean doLoad;
		synchronized(ChromeBrowserManager.class) {
			// Only the thread that finds neither flag set does the load; the rest poll below.
			doLoad = !isLoaded && !isLoading;
			if(doLoad) {
				isLoading = true;
			}
		}
		if(doLoad) {
			try {
				ChromeBrowserManager.instance = new ChromeBrowserManager();
			} finally {
				// Set in finally so waiting threads wake even if construction throws; instance may
				// then still be null.
				isLoaded = true;
				isLoading = false;
			}
		} else {
			// Polls every 10 ms until the loading thread finishes.
			while(!isLoaded) {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException ignore) { }
			}
		}
		
		return ChromeBrowserManager.instance;
	}

	/**
	 * Flushing cookies is not supported yet.
	 */
	public void flushCookies() {
		throw new UnsupportedOperationException("Not (yet) implemented.");
	}

	/**
	 * Returns the shared manager, unpacking and initializing the natives first if needed.
	 */
	public static ChromeBrowserManager getInstance() {
		ensureUnpacked();
		return ensureLoaded();
	}

	/**
	 * Deletes the CEF4j install directory.
	 *
	 * @param deleteMe	The directory to delete (recursively).
	 * @return			Whether or not the directory deleted.
	 */
	private static boolean deleteDirectory(File deleteMe) {

		final File[] allContents = deleteMe.listFiles();
		if(allContents != null) {
			for(File file : allContents) {
				deleteDirectory(file);
			}
		}
		
		return deleteMe.delete();
	}

	/**
	 * Determines whether the installation at the given location matches the
	 * release of the bundled {@link CefNativeBundle}.
	 * @param chromeInstallFolder - the local filesystem location of the installation
	 * @return true if the recorded release matches, otherwise false
	 * @throws IOException method may access the filesystem
	 */
	private static boolean isInstallGood(File chromeInstallFolder) throws IOException {
		
		Path thumbPrintFile = Path.of(chromeInstallFolder.getCanonicalPath() + File.separatorChar + "THUMBPRINT.mdx"); 
		if(!thumbPrintFile.toFile().exists()) {
			return false;
		}
		
		String content = Files.readString(thumbPrintFile);
		return CefNativeBundle.getReleaseTagString().equals(content);
	}
	
	/**
	 * Determines the directory the CEF natives are unpacked to: a fixed cache
	 * folder in development, otherwise the first directory found above the jar
	 * location. The folder name carries an MD5 hash of the native release.
	 *
	 * @return	The resource directory to which the CEF resources have been extracted.
	 * @throws IOException
	 */
	private static File getResourceDir() throws IOException {

		ClientResources clientResources = ClientResources.getInstance();
		String bootVer = clientResources.getBootstrapVersion();
		boolean isIde = "Development".equalsIgnoreCase(bootVer);

		String baseDir;
		if(isIde) {
			baseDir = "C:/ProgramData/AcmeVendor/SolarEclipse/cache";
		} else {
			String path = ChromeBrowserManager.class.getProtectionDomain().getCodeSource().getLocation().getPath();
			
			// --- strip the leading slash of the URL path on Windows
			if(OSVersion.getInstance().isWindows() && path.startsWith("/")) {
				path =  path.substring(1);
			}
			
			File fileRef = new File(path);

			// Steps up two levels at a time until a directory is reached.
			while(!fileRef.isDirectory()) {
				fileRef = fileRef.getParentFile().getParentFile();
			}
			baseDir = fileRef.getCanonicalPath();
		}
		
		String resourceVersion = CefNativeBundle.getReleaseTagString();

		MessageDigest digester = null; 
		try {
			digester = MessageDigest.getInstance("MD5");
		}  
		catch (NoSuchAlgorithmException noSuchAddress) {
			noSuchAddress.printStackTrace();
		} 

		// The MD5 of the release tag names the folder, for example baseDir/Chr- followed by 32 hex
		// digits, so each release unpacks to its own folder.
		digester.update(resourceVersion.getBytes());
		String hash = DatatypeConverter.printHexBinary(digester.digest());
		String ret = baseDir + File.separatorChar + "Chr-" + hash;
		return new File(ret);
	}

	public static void tearDownNatives() {
		// Does nothing unless CEF is initialized and the instance still owns the app.
		if(instance == null || instance.appInstance == null || CefApp.getState() != CefApp.CefAppState.INITIALIZED) {
			return;
		}
		// --- the teardown runs on a separate thread; the caller waits at most ten seconds for it

		CountDownLatch doneLatch = new CountDownLatch(1);
		new EclipseThreadWorker()
		{
			@Override
			protected Void run()
			{
				if(instance != null) {
					CefApp nativeComponent = instance.appInstance;
					// Cleared first so createClient and getUIComponent refuse further use while
					// teardown runs.
					instance.appInstance = null;

					if(nativeComponent != null) {
						HashSet<CefClient> clientNatives = new HashSet<>();
						HashSet<Client> clientWrappers = new HashSet<>();
						HashSet<CefBrowser> browserNatives = new HashSet<>();
						// Copies the natives and live wrappers under the lock, then disposes them
						// outside it.
						synchronized(listLock) {
							Collection<HashMap<CefClient,WeakReference<Client>>> valueSets = clientList.values();
							for(HashMap<CefClient,WeakReference<Client>> valueSet : valueSets) {
								clientNatives.addAll(valueSet.keySet());
								for(WeakReference<Client> value : valueSet.values()) {
									Client hardRef = value.get();
									if(hardRef != null) {
										clientWrappers.add(hardRef);
									}
								}
							}
							
							for(Browser browser : browserList.keySet().toArray(new Browser[0])) {
								browserNatives.add(browser.browserInstance);
							}
						}

						// Session cookies persist by setting, so they are deleted here when the
						// cache is not meant to persist.
						if (!ClientResources.getChromeBrowserCachePersists()) {
							CefCookieManager cookieManager = CefCookieManager.getGlobalManager();
							boolean isCookiesDeleted = cookieManager.deleteCookies(null, null);
							LOGGER.debug("isCookiesDeleted -"+isCookiesDeleted);
						}

						// Wrappers are disposed first, then the native clients, then the browsers
						// are closed by force.
						for (Client clientWrapper : clientWrappers){
							clientWrapper.disposeAll();
							clientWrapper = null;
						}

						for(CefClient clientNative : clientNatives) {
							clientNative.dispose();
							clientNative = null;
						}

						for(CefBrowser browser : browserNatives) {
							browser.close(true);
							browser = null;
						}

						clientWrappers.clear();
						clientWrappers = null;

						clientNatives.clear();
						clientNatives = null;

						browserNatives.clear();
						browserNatives = null;

						nativeComponent = null;

						clientList.clear();
						browserList.clear();

						System.gc();
						System.gc();
					}
				}
				
				System.gc();
				System.gc();
				doneLatch.countDown();

			    return null;

			}
		}.runLaterWithoutUI();

		EclipseThreadResultsWorker<Void> doRun = new EclipseThreadResultsWorker<Void>() {
			@Override
			protected Void run() {
				try {
					// Waits at most ten seconds; teardown may still be running when this returns.
					doneLatch.await(10, TimeUnit.SECONDS);
				}
				catch (InterruptedException e) { /* No action desired */ }
				return null;
			}
		};

		// On the UI thread the wait runs at once without UI; otherwise it runs as a worker and the
		// caller blocks on its result.
		if(EclipseThreadHelper.isThreadForUI()) {
			doRun.runNowWithoutUI();
		} else {
			doRun.execute();
			doRun.getResult();
		}

		LOGGER.error("Method End");
	}

	/**
	 * Returns a client for the calling package, re-using a native client whose
	 * previous wrapper has been collected, or creating a new one.
	 */
	public Client createClient() {

		// Read once into a local so a concurrent teardown cannot null it between check and use.
		CefApp appInstance = this.appInstance;
		if(appInstance == null) {
			throw new IllegalStateException("Browser component has been destroyed and may not be used.");
		}
		
		// Clients are grouped by the calling package, so a native client is only re-used by code
		// in the same package.
		String contextName = getContextName();
		LOGGER.warn("Browser Client requested for " + contextName);
		
		// Asks for a collection one second later, so wrappers that are dropped can be cleared and
		// their native clients re-used on later calls.
		gcWithoutStrings();

		Client nativeClient;
		
		synchronized(listLock) {
			// --- create a code context-specific list the first time it is created
			HashMap<CefClient,WeakReference<Client>> subList = clientList.get(contextName);
			if(subList == null) {
				subList = new HashMap<>();
				clientList.put(contextName, subList);
			}
			
			// A native client whose wrapper has been collected is wrapped again rather than a new
			// one being created.
			for (CefClient client : subList.keySet()){
				Client wrapper = subList.get(client).get();
				if (wrapper != null) {
					continue;
				}
				wrapper = new Client(client);
				subList.put(client, new WeakReference<>(wrapper));
				return wrapper;
			}
		}
		
		// Created outside the lock; two callers at once may both create new native clients.
		nativeClient = new Client(appInstance);

		synchronized(listLock) {
			// --- create a code context-specific list the first time it is created
			HashMap<CefClient,WeakReference<Client>> subList = clientList.get(contextName);
			if(subList == null) {
				subList = new HashMap<>();
				clientList.put(contextName, subList);
			}
			subList.put(nativeClient.clientInstance,new WeakReference<>(nativeClient));
		}
		
		return nativeClient;
	}

	/**
	 * Returns the package of the first caller on the stack outside java.lang and this package.
	 */
	private String getContextName() {
		String currentPackage = this.getClass().getPackage().getName();
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		
		for(int idx=0; idx< trace.length; idx++) {
			StackTraceElement frame = trace[idx];
			String frameClass = frame.getClassName();
			// Skips java.lang frames such as Thread.getStackTrace and frames of this package, so
			// the first frame left is the outside caller.
			if(!frameClass.startsWith("java.lang") && !frameClass.startsWith(currentPackage)) {
				String framePackage = frameClass.substring(0, frameClass.lastIndexOf('.'));
				return framePackage;
			}
		}
		// Returned when every frame is in java.lang or this package.
		return "NoMatch-Match";
	}
	
	public Component getUIComponent() {

		CefApp appInstance = this.appInstance;
		if(appInstance == null)
		{
			throw new IllegalStateException("Browser component has been destroyed and may not be used.");
		}

		// TODO - finish implementation.
		return null;
	}

	/**
	 * The shared manager may not be disposed.
	 */
	public void dispose() {
		throw new UnsupportedOperationException("Disposal of managed component is forbidden");
	}

	/**
	 * Requests a garbage collection about one second from now on a background thread.
	 */
	public static void gcWithoutStrings() {
		new GcLater();
	}
	
	/**
	 * See method {@link #gcWithoutStrings()}
	 */
	private static class GcLater extends EclipseThreadWorker {
		
		GcLater() {
			runLaterWithoutUI();
		}
		
		@Override
		public Void run() {
			long now = System.currentTimeMillis();
			long doneAt = now + 1000;

			// Sleeps again after an interrupt until a full second has passed.
			while(now < doneAt) {
				try {
					Thread.sleep(doneAt - now);
					now = System.currentTimeMillis();
				} catch (InterruptedException ignore) { }
			}

			System.gc();
			return null;
		}
	}
	

	
	/**
	 * Wrapper around a native {@link CefClient} together with its standard
	 * load, request and message router handlers.
	 */
	public static class Client implements Finalizable {
		
		private CefClient clientInstance;
		private WeakHashMap<CefBrowser,Void> browsers = new WeakHashMap<>();
		
		private WeakHashMap<CefBrowser,Void> browsersDoResize = new WeakHashMap<>();
		private WeakHashMap<ChromeLoadHandler,Void> loadHandlerList = new WeakHashMap<>();

		private final ClientInterface clientProxy;
		private final MessageRouter messageRouter;

		public Client(CefApp appInstance) {
			LOGGER.warn("New Chrome Browser Client created");

			this.clientInstance = appInstance.createClient();
			// Registered before the proxy and handlers are built, so the native client is tracked
			// from the start.
			ClientFinalizer.monitorClient(this);

			clientProxy = ClientProxy.createProxy(clientInstance,this);

			// --- Construct and add standard handler functions onto the client
            EclipseJcefLoadHandler loadHandler = new EclipseJcefLoadHandler(this);
			EclipseJcefRequestHandler requestHandler = new EclipseJcefRequestHandler();
			messageRouter = new MessageRouter(this);
			
            clientInstance.addLoadHandler(loadHandler);
            clientInstance.addRequestHandler(requestHandler);
            clientInstance.addMessageRouter(messageRouter.getNativeInstance());

            // --- keep the handlers keyed by native client so a later wrapper can re-use them
            synchronized(listLock) {
            	loadHandlers.put(clientInstance, loadHandler);
            	routerXrefList.put(this.clientInstance, messageRouter);
            	requestHandlers.put(clientInstance, requestHandler);
            }
		}
		
		/**
		 * Wraps an existing native client, re-binding its registered handlers to this wrapper.
		 * @see Client#Client(CefApp)
		 */
		public Client(CefClient clientInstance) {
			LOGGER.warn("Re-using Chrome Browser Client");
			
			this.clientInstance = clientInstance;
			ClientFinalizer.monitorClient(this);

			clientProxy = ClientProxy.createProxy(clientInstance,this);

			EclipseJcefLoadHandler loadHandler = null;
			EclipseJcefRequestHandler requestHandler = null;
			
			synchronized(listLock) {
				this.messageRouter = routerXrefList.get(clientInstance);
				loadHandler = loadHandlers.get(clientInstance);
				requestHandler = requestHandlers.get(clientInstance);
			}
			// --- reset the handlers' state for this wrapper
			messageRouter.resetListeners();
			// Throws if the previous wrapper is still reachable.
			loadHandler.setClient(this);
			requestHandler.setClient(this);
		}

		/**
		 * Returns the live wrapper for the given native client, or null if there is none.
		 * @param clientNative
		 * @return
		 */
		protected static Client clientFor(CefClient clientNative) {
			synchronized(listLock) {
				Collection<HashMap<CefClient, WeakReference<Client>>> domainsContents = clientList.values();
				for(HashMap<CefClient,WeakReference<Client>> domainContents : domainsContents) {
					WeakReference<Client> clientReference = domainContents.get(clientNative);
					if(clientReference == null) {
						continue;
					}
					Client clientObj = clientReference.get();
					// Skips a wrapper that has been disposed or now wraps another native.
					if(clientObj == null || clientObj.clientInstance != clientNative) {
						continue;
					}
					return clientObj;
				}
			}
			
			return null;
		}

		/**
		 * Returns a proxy of the native client bound to this wrapper.
		 */
		@Deprecated
		public ClientInterface getNativeProxy() {
			return clientProxy;
		}
		

		public Browser createBrowser(String url, boolean useOffScreenRendering, boolean isTransparent) {
			return createBrowser(url, useOffScreenRendering, isTransparent, AutoResizePolicy.AUTO_FIRST_LOAD);
		}
		
		/**
		 * @param url
		 * @param useOffScreenRendering
		 * @param isTransparent
		 * @param resizePolicy
		 * @return
		 */
		public synchronized Browser createBrowser(String url, boolean useOffScreenRendering, boolean isTransparent,
																				AutoResizePolicy resizePolicy) {
			CefBrowser browserNative = clientInstance.createBrowser(url, useOffScreenRendering, isTransparent);
			// Tracked so disposeAll can send close notification for each browser of this client.
			browsers.put(browserNative, null);
			
			Browser browser = new Browser(browserNative);
			ChromeBrowserManager.browserList.put(
					browser,
					null
                    );
			
			// Only first-load browsers are marked; mustResize removes the mark so the resize
			// happens once.
			if(resizePolicy.equals(AutoResizePolicy.AUTO_FIRST_LOAD)) {
				browsersDoResize.put(browserNative, null);
			}
			
			return browser;
		}
		
		public Browser createBrowser(String url, boolean useOffScreenRendering, boolean isTransparent, CefRequestContext context) {
			return createBrowser(url, useOffScreenRendering, isTransparent, context, AutoResizePolicy.AUTO_FIRST_LOAD);
		}
		
		public synchronized Browser createBrowser(String url, boolean useOffScreenRendering,
				boolean isTransparent, CefRequestContext context, AutoResizePolicy resizePolicy) {
			CefBrowser browserNative = clientInstance.createBrowser(url, useOffScreenRendering, isTransparent, context);
			browsers.put(browserNative, null);
			
			Browser browser = new Browser(browserNative);
			browserList.put(
					browser,
					null
                    );
			
			if(resizePolicy.equals(AutoResizePolicy.AUTO_FIRST_LOAD)) {
				browsersDoResize.put(browserNative, null);
			}
			
			return browser;
		}
		
		/**
		 * Adds a MessageRouterListener to the client.
		 * @param messageListener the listener to add
		 * @param first whether the listener is placed before the others
		 */
		public void addMessageRouterListener(MessageRouterListener messageListener, boolean first) {
			messageRouter.addListener(messageListener, first);
		}
		
		/**
		 * Removes a MessageRouterListener from the client.
		 * @param messageListener the listener to remove
		 */
		public void removeMessageRouterListener(MessageRouterListener messageListener) {
			messageRouter.removeListener(messageListener);
		}
		
		/**
		 * Resets message router listeners.
		 */
		protected void resetMessageRouterListener() {
			messageRouter.resetListeners();
		}
		
		public void addLoadHandler(ChromeLoadHandler loadHandler) {
			loadHandlerList.put(loadHandler, null);
		}

		public void addFocusHandler(CefFocusHandler focusHandler) {
			clientInstance.addFocusHandler(focusHandler);
		}

		public void removeLoadHandler(ChromeLoadHandler loadHandler) {
			loadHandlerList.remove(loadHandler);
		}

		/**
		 * Removes all context menus.
		 */
		public void disableContextMenu() {
			addOnContextMenuHandler(new ContextMenuHandler());
		}

		protected void addOnContextMenuHandler(CefContextMenuHandler handler) {
			clientInstance.addContextMenuHandler(handler);
		}

		/**
		 * Disposes the native client and notifies it of the closing of the
		 * browsers created through this wrapper.
		 */
		@SuppressWarnings("deprecation")
		public synchronized void disposeAll() {
			CefClient clientInstance = this.clientInstance;
			// Cleared before disposing, so a second call does nothing.
			this.clientInstance = null;
			if(clientInstance != null){
				ArrayList<CefBrowser> browserList = null;
				synchronized(listLock) {
					browserList = new ArrayList<>(browsers.keySet());
				}

				// Notification is sent for each browser after the native client is disposed.
				clientInstance.dispose();

				for(CefBrowser browser : browserList) {
					clientInstance.onBeforeClose(browser);
				}

				loadHandlerList.clear();
			}
		}
		
		/**
		 * Retrieves the matching browser for the input native, or returns null.
		 * @param cefBrowser a native browser to look up
		 * @return A {@link ChromeBrowserManager.Browser} browser wrapping the native
		 */
		public Browser getBrowserFor(CefBrowser cefBrowser) {
			for(Browser browser : ChromeBrowserManager.browserList.keySet()) {
				if(browser.usesNative(cefBrowser)) {
					return browser;
				}
			}
			return null;
		}
	}
	
	public static class EclipseJcefRequestHandler extends CefRequestHandlerAdapter {
		
		public boolean onCertificateError(CefBrowser browser,
	                                      CefLoadHandler.ErrorCode certError,
	                                      String requestUrl,
	                                      CefCallback callback) {
			// Drops the alpha byte of the ARGB value, leaving six hex digits of RGB.
			String backgroundColor = Integer.toHexString(EclipseColorManager.LIGHT_GREY.getRGB()).substring(2);
			StringBuilder errorDoc = new StringBuilder();
			errorDoc.append("data:text/html,");
			errorDoc.append("<html><head><title>Solar: Certificate Error</title></head>");
			errorDoc.append("<body style=\"background-color:"+backgroundColor+";\"><H2>Network request failed.</H2><br/>");
			errorDoc.append("Certificate Error(" + certError + ")<br/>");
			errorDoc.append("URL: " + Tools.protectSpecialXmlCharacters(requestUrl) + 
								"</body></html>");
			
			browser.loadURL(errorDoc.toString());
			LOGGER.error(
					"Certificate error loading page.", 
					new IOException("Certificate Error: '" +  
							certError + "', " +
							"url='" + requestUrl + "'"));
			
			// Returning false does not continue the request; the error page loaded above is shown
			// instead.
			return false;
		}

		/**
		 * Does nothing; the request handler keeps no client state.
		 */
		public void setClient(Client ignored) {
		}
	}
	
	/**
	 * Forwards JCEF load events to the {@link ChromeLoadHandler}s registered on a
	 * {@link Client}, and shows an error page when a page fails to load.
	 */
	public static class EclipseJcefLoadHandler extends CefLoadHandlerAdapter {

		private WeakReference<Client> client;
		private final WeakHashMap<ChromeLoadHandler,Void> loadHandlerList;
		
		public EclipseJcefLoadHandler(Client client) {
			this.client = new WeakReference<Client>(client);
			// Shares the wrapper's map, so handlers added later through the wrapper are seen here.
			this.loadHandlerList = client.loadHandlerList;
		}
		
		/**
		 * Rebinds this handler to a new wrapper once the previous one has been
		 * collected, dropping the old registered load handlers.
		 */
		private void setClient(Client client) {
			if(this.client.get() != null) {
				throw new IllegalStateException("Cannot update a live client");
			}
			this.client = new WeakReference<Client>(client);
			
			// Clears the map shared with the old wrapper; the new wrapper has its own, separate
			// map.
			this.loadHandlerList.clear();
		}
		
		@Override
		public void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack,
		        boolean canGoForward) {
			super.onLoadingStateChange(browser, isLoading, canGoBack, canGoForward);
			// With no registered handlers a collected wrapper is not an error.
			if(loadHandlerList.size() > 0) {
				Client client = this.client.get();
				if(client == null) {
					throw new IllegalStateException("Cannot use a discarded Browser Client Dom");
				}
				
				for(ChromeLoadHandler handler : this.loadHandlerList.keySet()) {
					handler.onLoadingStateChange(client.getBrowserFor(browser), isLoading, canGoBack, canGoForward);
				}
			}
		}
		
		@Override
		public void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transition) {
			super.onLoadStart(browser, frame, transition);
			if(loadHandlerList.size() > 0) {
				Client client = this.client.get();
				if(client == null) {
					throw new IllegalStateException("Cannot use a discarded Browser Client Dom");
				}
				
				for(ChromeLoadHandler handler : this.loadHandlerList.keySet()) {
					handler.onLoadStart(client.getBrowserFor(browser), TransitionType.getFor(transition));
				}
			}
		}
		
		public void onLoadError(CefBrowser browser, CefFrame frame,
                                CefLoadHandler.ErrorCode errorCode,
                                String errorText, String requestUrl)
		{
			// --- ignore errors on blank pages and aborted loads
			if(browser.getURL().isBlank() || errorCode.equals(CefLoadHandler.ErrorCode.ERR_ABORTED)) {
				return;
			}

			String backgroundColor = Integer.toHexString(EclipseColorManager.LIGHT_GREY.getRGB()).substring(2);
			StringBuilder errorDoc = new StringBuilder();
			errorDoc.append("data:text/html,");
			errorDoc.append("<html><head><title>Solar: Failed to load page</title></head>");
			errorDoc.append("<body style=\"background-color:"+backgroundColor+";\"><H2>Failed to load page.</H2><br/>");
			errorDoc.append("Page load error - ").append(errorText).append("<br/>");
			errorDoc.append("URL: " + Tools.protectSpecialXmlCharacters(requestUrl) +
								"</body></html>");
			
			browser.loadURL(errorDoc.toString());
			LOGGER.error(
					"Browser error loading page.", 
					new IOException("Page Load Error: '" +  
							errorText + "', " +
							"url='" + requestUrl + "'"));
			
			if(loadHandlerList.size() > 0) {
				Client client = this.client.get();
				if(client == null) {
					throw new IllegalStateException("Cannot use a discarded Browser Client Dom");
				}
				
				for(ChromeLoadHandler handler : this.loadHandlerList.keySet()) {
					handler.onLoadError(client.getBrowserFor(browser), errorCode, errorText, requestUrl);
				}
			}
		}
		
		public void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode) {
			
			// Runs once per browser that was created with AUTO_FIRST_LOAD.
			if(mustResize(browser)) {
				Component browserUi = browser.getUIComponent();

				Component contentPane = browserUi.getParent();
				// Walks up to the enclosing ContentPane, falling back to the browser component
				// when there is none.
				while(contentPane != null && !(contentPane instanceof ContentPane)) {
					contentPane = contentPane.getParent();
				}
				if (contentPane == null) {
					contentPane = browserUi;
				}

				// --- grow the enclosing pane slightly after the first load so the browser repaints
				Dimension oldSize = contentPane.getSize();
				// Adds two pixels in each direction, for example 800x600 becomes 802x602.
				Dimension dummysize = new Dimension(oldSize.width+2, oldSize.height+2);
				contentPane.setSize(dummysize);
				browserUi.setSize(dummysize);
			}
			if(loadHandlerList.size() > 0) {
				Client client = this.client.get();
				if(client == null) {
					throw new IllegalStateException("Cannot use a discarded Browser Client Dom");
				}
				
				for(ChromeLoadHandler handler : this.loadHandlerList.keySet()) {
					handler.onLoadEnd(client.getBrowserFor(browser), httpStatusCode);
				}
			}
		}
		
		private boolean mustResize(CefBrowser browser) {
			Client client = this.client.get();
			if(client == null) {
				throw new IllegalStateException("Cannot use a discarded Browser Client Dom");
			}
			// Removes the mark and returns true only if it was present, so only the first load
			// resizes.
			return client.browsersDoResize.remove(browser, null);
		}
	}

	/**
	 * Context menu handler that removes all menu entries.
	 */
	public static class ContextMenuHandler extends CefContextMenuHandlerAdapter {
		
		public void onBeforeContextMenu(CefBrowser browser, CefFrame frame, CefContextMenuParams params,
			    CefMenuModel model) {
			model.clear();
		}
	}

	/**
	 * Wrapper around a native {@link CefBrowser}.
	 */
	public static class Browser implements Finalizable {

		private CefBrowser browserInstance;
		private final CefBrowser browserProxy;
		
		private Browser(CefBrowser browserNative) {
			this.browserInstance = browserNative;
			browserProxy = BrowserProxy.createProxy(browserNative,this);
			BrowserFinalizer.monitorBrowser(this);
		}

		/**
		 * Returns a proxy of the native browser bound to this wrapper.
		 */
		@Deprecated
		public CefBrowser getNative() {
			return browserProxy;
		}

		/**
		 * Returns true if the given native browser is the one wrapped by this instance.
		 * @return
		 */
		public boolean usesNative(CefBrowser cefBrowser) {
			// Compares by identity, not equals.
			return cefBrowser == this.browserInstance;
		}

		public Component getUIComponent() {
			return browserInstance.getUIComponent();
		}

		/**
		 * Notifies the native client that the browser is closing and releases the native browser.
		 */
		@SuppressWarnings("deprecation")
		public void dispose() {
			if(browserInstance != null) {
				// Clears the field afterwards, so later calls do nothing and other methods then
				// see a null native.
				this.browserInstance.getClient().onBeforeClose(this.browserInstance);
				this.browserInstance = null;
			}
		}

		public String getUrl() {
			return browserInstance.getURL();
		}

		/**
		 * Executes JavaScript in the browser.
		 * @param script JavaScript to eval
		 * @param url URL reported for the script
		 * @param line line number reported for the script
		 */
		public void executeScript(String script, String url, int line) {
			browserInstance.executeJavaScript(script, url, line);
		}

		public void createImmediately() {
			browserInstance.createImmediately();
		}

		public void loadUrl(final String url) {
			// Loading is handed to the Swing event thread, so it happens after this call returns.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					browserInstance.loadURL(url);
				}
			});
		}
		
		/**
		 * Returns the wrapper of the given native browser, or null if there is none.
		 */
		public static Browser getInstanceFor(CefBrowser nativeBrowser) {
			synchronized(listLock) {
				Iterator<Browser> iterator = browserList.keySet().iterator();
				while(iterator.hasNext()) {
					Browser browser = iterator.next();
					if(browser != null && browser.usesNative(nativeBrowser)) {
						return browser;
					}
				}
			}
			
			return null;
		}
	}

	/**
	 * Daemon thread that cleans up natives once their wrappers have been garbage collected.
	 */
	private static class FinalThread extends Thread {

		private static int threadIndex = 0;
		/**
		 * Read and written only inside the synchronized getQueue, so at most one finalizer thread
		 * is ever started.
		 */
		private static boolean isRunning = false;
		private static ReferenceQueue<Finalizable> queue = new ReferenceQueue<Finalizable>();
		/**
		 * Holds every finalizer reference strongly; a PhantomReference that is itself collected is
		 * never enqueued, so without this set the native cleanup would not run.
		 */
		private static HashSet<PhantomReference<?>> phantomStack = new HashSet<PhantomReference<?>>();

		private FinalThread() {
			// The index is incremented only when a thread is created, which getQueue allows once.
			super("jcef-BrowserFinalizer-" + threadIndex++);
			this.setDaemon(true);
		}
		
		public static synchronized ReferenceQueue<Finalizable> getQueue() {
			if(!isRunning) {
				FinalThread thread = new FinalThread();
				thread.start();
				isRunning = true;
			}
			return queue;
		}
		
		public static synchronized void preserveInStack(PhantomReference<?> keepMe) {
			phantomStack.add(keepMe);
		}

		@Override
		public void run() {
			Reference<? extends Finalizable> reference;
			while(true) {
				try {
					// Blocks until a Client or Browser wrapper has become phantom reachable; the
					// interrupt is swallowed so the loop never ends, which is why the thread is a
					// daemon.
					reference = queue.remove();
					if(reference instanceof ClientFinalizer) {
						((ClientFinalizer) reference).cleanUpNative();
					} else if(reference instanceof BrowserFinalizer) {
						((BrowserFinalizer) reference).cleanUpNative();
					}

					synchronized(FinalThread.class) {
						// Dropping the reference from the set only after cleanup is what lets it
						// be collected; until then the set keeps it alive so it can still be
						// enqueued.
						phantomStack.remove(reference);
					}
					
				} catch (InterruptedException ignore) { }
			}
		}
	}
	
	private static interface Finalizable { }
	private static class ClientFinalizer extends PhantomReference<Client> {
		
		private CefClient nativeClient;
		
		public ClientFinalizer(Client referent) {
			// Registering against the shared queue starts the finalizer thread on first use.
			super(referent, FinalThread.getQueue());

			// Captures the native now, because a phantom reference cannot return its referent once
			// it is enqueued.
			this.nativeClient = referent.clientInstance;
		}
		
		public synchronized void cleanUpNative() {
			if(nativeClient != null) {
				ArrayList<Browser> myBrowsers = new ArrayList<>();
				synchronized(listLock) {
					for(Browser browser : browserList.keySet()) {
						if(browser.browserInstance == nativeClient) {
							myBrowsers.add(browser);
						}
					}
					for(Browser browser : myBrowsers) {
						browserList.remove(browser);
					}
				}
				
				for(Browser browser : myBrowsers) {
					nativeClient.onBeforeClose(browser.browserInstance);
				}
			}
		}

		public static void monitorClient(Client manager) {
			FinalThread.preserveInStack(new ClientFinalizer(manager));
		}
	}
	private static class BrowserFinalizer extends PhantomReference<Browser> {

		private CefBrowser nativeBrowser;
		
		public BrowserFinalizer(Browser referent) {
			super(referent, FinalThread.getQueue());

			// Captures the native now for the same reason; cleanup runs after the wrapper is gone.
			this.nativeBrowser = referent.browserInstance;
		}

		public synchronized void cleanUpNative() {
			if (nativeBrowser != null) {
				this.nativeBrowser.getClient().onBeforeClose(this.nativeBrowser);
				// Runs close notification and then the close itself for the captured native; the
				// field is cleared so a second call does nothing.
				this.nativeBrowser.getClient().doClose(nativeBrowser);
				this.nativeBrowser = null;
			}
		}

		public static void monitorBrowser(Browser manager) { FinalThread.preserveInStack(new BrowserFinalizer(manager)); }
	}

	public final static Logger LOGGER = Logger.getLogger(ChromeBrowserManager.class);

	public enum AutoResizePolicy {
		AUTO_FIRST_LOAD,
		OFF,
	}
}
