/*
 * Keeps one cached UserInfo per user id and refreshes its name, schedule, messaging flag, group
 * flag and online status in batches. getUserInfo creates instances on demand and requests a first
 * load. statusUpdatedFor queues an id for a daemon thread, which forces a refresh. Refresh
 * requests collect ids in a shared static set, and startRequstedUpdates submits a pool task that
 * drains the whole set at once. Images load lazily on the pool and show a placeholder meanwhile.
 * Every change of data or image notifies registered listeners, each on its own worker.
 */
package com.obnedor.messaging.fx.datamodel;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.UserInformation;
import com.obnedor.laf.EclipseColorManager;
import com.obnedor.messaging.fx.EclipseConversationHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.util.EclipseIcon;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Random;
import java.util.WeakHashMap;

import javax.swing.Icon;

/**
 * A representation class for Message participants
 */
@SuppressWarnings("serial")
public class UserInfo implements MessagingDataProvider
{
	
	/**
	 * Minimum gap in milliseconds between two non-forced refreshes of the same user.
	 */
	private static long UPDATE_GRACE = 15000;
	
	/**
	 * Ids waiting for the next batch refresh. updateDataImpl replaces the set rather than clearing
	 * it, so it must only be read or swapped under needsUpdateListLock.
	 */
	private static HashSet<String> needingStatusUpdate = new HashSet<>();
	private static final Object needsUpdateListLock = new Object();
	
	private static final Object serialUpdateLock = new Object();
	private static final Object updateInProgressLock = new Object();
	/**
	 * Guarded by updateInProgressLock and ensures that at most one refresh task runs
	 * updateDataImpl at a time.
	 */
	private static volatile boolean isUpdateInProgress = false;
	private static final LinkedList<String> updatePendingQueue = new LinkedList<>();
	private static final Object queueLock = new Object();

	/**
	 * Runs before the static block below, so createNullUser must not touch instances or rng, which
	 * are still null at this point.
	 */
	public static final UserInfo NULLUSER = createNullUser();
	
	static {

		Runnable worker = new Runnable() {

			@Override
			public void run() {
				while(true) {

					String userId = null;
					//Wait until a user is pending an update, or there are users in the needingStatusUpdate list
					synchronized(queueLock) {
						// Forced refreshes queued by statusUpdatedFor are taken one at a time,
						// oldest first.
						userId = updatePendingQueue.poll();

						if(userId == null) {
							
							//Start pending updates if any users still need one
							//Synchronize these two so no threads "clobber"
							boolean requiresUpdate;
							synchronized(needsUpdateListLock) {
								requiresUpdate = !needingStatusUpdate.isEmpty();
							}
							
							// This only submits a task; the task re-checks isUpdateInProgress
							// itself, so a duplicate submission simply returns.
							if(requiresUpdate && !isUpdateInProgress) {
								synchronized(updateInProgressLock) {
									if(!isUpdateInProgress) {
										startRequstedUpdates();										
									}
								}
							}
							
							try {
								queueLock.wait();
							} catch (InterruptedException ignored) {
								Thread.currentThread().interrupt();							
							}
						}
					}

					//No update yet needs to be run, try waiting for a random interval
					if(userId == null) {												
						// After a wake-up userId is still null, so the thread sleeps a random
						// delay before polling the queue again. A queued id can therefore wait up
						// to about 15 seconds.
						try {
							Thread.sleep(getStatusUpdateDelay());
						} catch (InterruptedException ignore) {
							Thread.currentThread().interrupt();
						}
					} else {
						// This only marks the user as needing a refresh. The batch starts on a
						// later pass, once the queue is empty.
						statusUpdatedForImpl(userId);
					}

				}
			}

			/**
			 * Gets a random delay to wait before checking for updates again
			 */
			private long getStatusUpdateDelay() {				
				long delay;
				synchronized(rng) {
					// The delay is uniform in 0 to 14999 ms, which spreads out polling.
					delay = rng.nextInt(15000);
				}
				
				return delay;
			}

		};
		Thread thread = new Thread(worker, "UserInfoQueue worker");
		thread.setDaemon(true);
		thread.start();
		 
		instances = new Hashtable<>();
		rng = new Random();
	}

	/**
	 * Synchronized on the class so that two callers cannot create separate instances for one id. A
	 * soft reference cleared by the collector is treated like a miss, and a fresh instance is
	 * built and stored.
	 */
	public static synchronized UserInfo getUserInfo(String userId) {
		SoftReference<UserInfo> userReference = instances.get(userId);
		UserInfo userInfo = null;
		if(userReference != null) {			
			userInfo = userReference.get();
		}
		
		if(userInfo == null)  {
			userInfo = new UserInfo(userId);
			instances.put(userId, new SoftReference<>(userInfo));
		}

		if(!userInfo.hasData()) {
			userInfo.updateData();
		}
		
		return userInfo;
	}	
		
	/**
	 * lastUpdate is set to Long.MAX_VALUE, so now minus lastUpdate is negative and always below
	 * UPDATE_GRACE. A non-forced refresh of this user therefore never happens.
	 */
	private static UserInfo createNullUser() {
		UserInfo nullUser = new UserInfo("Null-User");
		nullUser.userId = "Null-User";
		nullUser.name = "Null / Invalid";
		nullUser.schedule = "N/A";
		nullUser.isMessageOk = false;
		nullUser.isLoggedOn = false;
		nullUser.lastUpdate = Long.MAX_VALUE;
		nullUser.hasData = true;
		nullUser.isGroup = false;
		
		Icon icon = EclipseIcon.FAILED_WINDOW.getImage(75, EclipseColorManager.CONVERSATION_USER, EclipseColorManager.CONVERSATION_BACKGROUND);
		// Paints the icon into an RGB image so that the placeholder user has a Swing image without
		// a fetch.
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.createGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		
		nullUser.imageSwing = image;

		return nullUser;		
	}
	
	
	public static void wipeState() {
		
	}
		
	/**
	 * Ids with no live cached instance are ignored, since nobody can be showing them.
	 */
	public static void statusUpdatedFor(String userId) {

		
		SoftReference<UserInfo> userReference = instances.get(userId);
		if(userReference == null) {
			return;
		}
		
		UserInfo user = userReference.get();
		if(user == null) {
			return;
		}
		
		synchronized(queueLock) {
			updatePendingQueue.add(userId);
			queueLock.notifyAll();
		}
		
	}
	
	private static void statusUpdatedForImpl(String userId) {

		
		SoftReference<UserInfo> userReference = instances.get(userId);
		if(userReference == null) {
			return;
		}
		
		UserInfo user = userReference.get();
		if(user == null) {
			return;
		}
		
		user.requestDataUpdate(true);
	}
	
	/**
	 * Name falls back to the id and isLoggedOn starts as null, which getOnlineStatus reports as
	 * "Checking...". Ids that isPhantom matches get the PHANTOM image up front instead of a
	 * profile fetch.
	 */
	private UserInfo(String userId) {
		this.userId = userId;
		this.name = userId;
		this.schedule = "";
		this.isMessageOk = true;
		this.isLoggedOn = null;
		this.imageSwing = null;
		this.imageFx = null;
		this.isGroup = false;
		
		if(userId.equalsIgnoreCase("PHANTOM")) {
			this.name = "The Phantom";
			this.imageSwing = UserInformation.getUserImage("PHANTOM", 75, 75);
			this.imageFx = UserInformation.getUserImageFx("PHANTOM", 75, 75);
		} else if(isPhantom()) {
			this.imageSwing = UserInformation.getUserImage("PHANTOM", 75, 75);
			this.imageFx = UserInformation.getUserImageFx("PHANTOM", 75, 75);
		}
	}
	
	public String getUserId() {
		return userId;
	}
	
	public String getName() {
		if(name == null || name.trim().isEmpty()) {
			return userId;
		}
		
		return name;	
	}
	
	public String getSchedule() {
		return schedule;
	}
	
	public boolean isMessageOk() {
		return isMessageOk;
	}
	
	/**
	 * Gets the user's profile picture as a Swing image
	 */
	public Image getImageSwing() {
		// Returns the generic no-profile image at once and loads the real one on the pool. The
		// load fires an update event, so listeners can redraw.
		if(imageSwing == null) {
			updateImageSwing();
			return UserInformation.getNoProfileImage();
		}
		
		return imageSwing;
	}

	public javafx.scene.image.Image getImageFX() {
		if(imageFx == null) {
			updateImageFx();
			return UserInformation.getNoProfileImageFx();
		}

		return imageFx;
	}
	
	public Boolean isLoggedOn() {
		return isLoggedOn;
	}
	
	public String getOnlineStatus() {
		if(isGroup()) {
			return "Message Group";
		}
		if(isLoggedOn == null) {
			return "Checking...";
		}

		if(isLoggedOn) {
			return "Online";
		}

		return "Offline";
	}
	
	public Boolean isGroup() {
		return isGroup;
	}
	
	public boolean isPhantom() {
		boolean isPhantom = userId.equalsIgnoreCase("PHANTOM");
		isPhantom |= userId.equalsIgnoreCase("Report Phantom");
		isPhantom |= userId.equalsIgnoreCase("REPORT PHANTOM");
		isPhantom |= userId.equalsIgnoreCase("*EDI*");
		isPhantom |= userId.equalsIgnoreCase("EDI");
		isPhantom |= userId.equalsIgnoreCase("SYSTEM");
		isPhantom |= userId.equalsIgnoreCase("CREDIT.CARD");
		isPhantom |= userId.equalsIgnoreCase("RFLOGGED");
		
		return isPhantom;
	}
	
	public synchronized void updateData() {
		requestDataUpdate(false);
		startRequstedUpdates();
	}
	
	/**
	 * Example: lastUpdate 10000 and now 20000 give a gap of 10000, which is below 15000, so the
	 * request is skipped. The initial value of -1 lets the first request through. Forced requests
	 * skip the check but still restart the grace window.
	 */
	private void requestDataUpdate(boolean forceUpdate) {
		if(forceUpdate == false) {
			if ((System.currentTimeMillis() - lastUpdate) < UPDATE_GRACE) {
				return;
			}		
			lastUpdate = System.currentTimeMillis();
		} else {
			lastUpdate = System.currentTimeMillis();
		}
		
		synchronized(needsUpdateListLock) {
			needingStatusUpdate.add(userId);
		}
	}
	
	/**
	 * Enqueues an EclipseThreadWorker to perform the requested updates
	 */

	private static void startRequstedUpdates() {

		EclipseThreadWorker doRun = new EclipseThreadWorker() {
			@Override
			protected Void run() {

				synchronized(updateInProgressLock) {
					if(isUpdateInProgress) {
						return null;
					}

					isUpdateInProgress = true;
				}

				try {
					updateDataImpl();			
				} finally {
					synchronized(updateInProgressLock) {
						isUpdateInProgress = false;
						if(!needingStatusUpdate.isEmpty()) {
							startRequstedUpdates();
						}
					}

				}

				return null;
			}				
		};

		MessagingThreadPool.submitTask(doRun);
	}	
	/**
	 * Fetches user data from Eclipse, and updates local representations
	 * of this data, firing an update notice if something has changed
	 */
	private static void updateDataImpl() {
		
		try {			
			//Wait to allow the requesting thread to dump all of its requests so we can dedupe
			Thread.sleep(250);
		} catch (InterruptedException e) {
			//Ignore, quick and dirty wait
		}		
		
		// Keeps batches strictly one after another, even if two tasks reach this point.
		synchronized(serialUpdateLock) {
			HashSet<String> updateList;			
			synchronized(needsUpdateListLock) {
				updateList = needingStatusUpdate;	
				if(updateList.isEmpty()) {
					return;
				}
				// Swaps in a new set so that requests made during the remote calls go to the next
				// batch. If schedData comes back null, the ids taken here are not put back.
				needingStatusUpdate = new HashSet<String>();
			}

			EDynArray userList = new EDynArray();
			EDynArray userOnlyList = new EDynArray();
			for(String userId : updateList) {
				userList.append(userId);
			}
			EDynArray schedData = EclipseConversationHelper.getUserSchedules(userList);
			if(schedData == null) {
				//Something went wrong, just do nothing
				return;
			}

			String oldName;
			String oldSchedule;
			boolean oldIsMessageOk;
			boolean oldIsGroup;
			
			long now = System.currentTimeMillis();
			
			// EDynArray values are 1-based. Column i of schedData matches the i-th id in userList:
			// attribute 1 holds the name, 2 the schedule, 3 a flag whose true value makes
			// isMessageOk false, and 4 the group flag.
			for(int i = 1, userCount = userList.dcount();
					i <= userCount;
					i++) {

				String userId = userList.toString(i);
				UserInfo info = UserInfo.getUserInfo(userId);
				oldName = info.name;
				oldSchedule = info.schedule;
				oldIsMessageOk = info.isMessageOk;
				oldIsGroup = info.isGroup;

				info.lastUpdate = now;
				info.name = schedData.toString(1, i);

				if(userId.equalsIgnoreCase("PHANTOM")) {
					info.name = "The Phantom";
				}
				info.schedule = schedData.toString(2, i);
				// A true in attribute 3 means the user cannot be messaged.
				info.isMessageOk = (schedData.toBoolean(3, i) != true);
				info.isGroup = schedData.toBoolean(4, i);
				// Groups have no login state, so only plain users go to the status subroutine.
				if(!info.isGroup) {
					userOnlyList.append(userId);
				}

				info.hasData = true;

				// An event fires only when a field actually differs from its old value.
				boolean changes = false;
				changes |= (!oldName.equals(info.name));
				changes |= (!oldSchedule.equals(info.schedule));
				changes |= (oldIsMessageOk != info.isMessageOk);
				changes |= (oldIsGroup != info.isGroup);

				if(changes) {

					info.fireUpdateEvent();
				}
			}

			if(userOnlyList.length() > 0) {
				// Argument 0 carries the ids in, and argument 1 returns one online flag per id in
				// the same order.
				EclipseSubroutine subr = new EclipseSubroutine("MSG.GET.USER.STATUS", 2);
				subr.setArg(0, userOnlyList);
				try {
					subr.call();
				} catch (SessionException se) {
					// A session failure escapes as an Error and ends the refresh task. The finally
					// block in startRequstedUpdates still clears isUpdateInProgress.
					throw new Error("Unable to call MSG.GET.USER.STATUS to check " + userOnlyList.dcount() + " user statuses!", se);
				}

				EDynArray onlineFlags = new EDynArray(subr.getArg(1));

				for(int i = 1, userCount = userOnlyList.dcount();
						i <= userCount;
						i++) {

					String userId = userOnlyList.toString(i);
					UserInfo info = UserInfo.getUserInfo(userId);
					Boolean wasLoggedOn = info.isLoggedOn;

					info.isLoggedOn = onlineFlags.toBoolean(i);
					// A null previous value counts as a change, so the first known status always
					// fires an event.
					if(wasLoggedOn == null || !wasLoggedOn.equals(info.isLoggedOn)) {
						info.fireUpdateEvent();
					}
				}

			}
		}

	}
	
	public synchronized void updateImageSwing() {
		if(imageSwing != null) {
			return;
		}
		
		EclipseThreadWorker doRun = new EclipseThreadWorker() {
			@Override
			protected Void run() {			
				updateImageImplSwing();
				return null;
			}				
		};
		
		MessagingThreadPool.submitTask(doRun);
	}
	
	/**
	 * Fetches user profile image, and stores it locally before
	 * firing a profile image update event
	 */
	private void updateImageImplSwing() {
		if(imageSwing != null) {
			return;
		}
		// Double-checked under imageSync so that two pool tasks submitted for the same user fetch
		// the image only once.
		synchronized(imageSync) {
			if(imageSwing != null) {
				return;
			}
			imageSwing = UserInformation.getUserImage(userId, 75, 75);
		}
		fireUpdateEvent();		
	}

	public synchronized void updateImageFx() {
		if(imageFx != null) {
			return;
		}

		EclipseThreadWorker doRun = new EclipseThreadWorker() {
			@Override
			protected Void run() {			
				updateImageImplFx();
				return null;
			}				
		};

		MessagingThreadPool.submitTask(doRun);
	}

	/**
	 * Fetches user profile image, and stores it locally before
	 * firing a profile image update event
	 */
	private void updateImageImplFx() {
		if(imageFx != null) {
			return;
		}
		synchronized(imageSync) {
			if(imageFx != null) {
				return;
			}
			imageFx = UserInformation.getUserImageFx(userId, 75, 75);
		}
		fireUpdateEvent();		
	}
	
	/**
	 * Each listener is called on its own worker, so a slow listener neither blocks others nor runs
	 * while this monitor is held. notifyAll wakes any thread waiting on this instance.
	 */
	private synchronized void fireUpdateEvent() {			
		for(MessagingDataListener listener : listeners.keySet()) {

			new EclipseThreadWorker() {

				@Override
				protected Void run() {
					listener.dataUpdated(UserInfo.this);					
					return null;
				}			
			}.runLaterWithoutUI();
		}		
		notifyAll();
	}
	
	public String toString() {
		return this.getClass().getSimpleName() + "[" + userId + "]";
	}
	
	public boolean hasData() {
		return hasData;
	}

	@Override
	public synchronized void addListener(MessagingDataListener listener) {
		listeners.put(listener, null);
	}

	private String userId;	
	private volatile String name;
	private volatile String schedule;
	private volatile boolean isMessageOk;
	private volatile Boolean isLoggedOn;
	private volatile long lastUpdate = -1;
	private volatile boolean hasData = false;
	private volatile boolean isGroup;
	private volatile Image imageSwing;
	private volatile javafx.scene.image.Image imageFx;
	private Object imageSync = new Object();
	/**
	 * A weak-key map that holds no strong reference to its listeners, so registering here does not
	 * keep a listener alive.
	 */
	private WeakHashMap<MessagingDataListener, Void> listeners = new WeakHashMap<>();
	private static Hashtable<String, SoftReference<UserInfo>> instances;
	private static Random rng;
}
