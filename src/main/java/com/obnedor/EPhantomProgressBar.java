package com.obnedor;

import com.intuit.dms.framework.logging.Logger;

import java.util.regex.Matcher;

import javax.swing.JProgressBar;
import javax.swing.event.EventListenerList;

/**
 * Polls records in the Cache Manager, keyed by getUniqueID(), and draws the progress they report.
 * Subclasses keep the host status through getHostStatus and updateHostStatus.
 */
public abstract class EPhantomProgressBar extends JProgressBar 
	implements Runnable, EclipseFrameListener
/***** EPhantomProgressBar CLASS *****/
{
  public enum Status
    {
    UNKNOWN,
    RUNNING,
    STOPPED,
    SCHEDULED,
    }

  /***** EPhantomProgressBar METHOD *****/
  /**
   * Instantiates a default <code>EPhantomProgressBar</code> object.
   *
   * @param  parent  content pane associated with this progress bar
   */
  public EPhantomProgressBar(ContentPane parent)
    {
    this(parent, "");
    }

  /***** EPhantomProgressBar METHOD *****/
  /**
   * Instantiates a default <code>EPhantomProgressBar</code> object.
   *
   * @param  parent  content pane associated with this progress bar
   * @param  bar_id  custom ID for this instance
   */
  public EPhantomProgressBar(ContentPane parent, String bar_id)
    {
    // If the Cache Manager cannot be created, the bar is marked offline. run() then only paints
    // the offline text and returns.
    try
      { cacheManager = new UniverseCacheClientManager(); }
    catch (UniverseCacheException uce)
      {
      LOGGER.error("Unable to retrieve the Cache Manager for the Progress Bar!", uce);
      progress_bar_offline = true;
      }
    this.parent = parent;

    setBarID(bar_id);

    // Percentages from getCurrentPercentage() fall in 0..100, which matches this maximum.
    setMaximum(100);
    }


  /***** setBarID METHOD *****/
  /**
   * Sets the bar ID used to uniquely identify this progress bar in the Cache Manager.
   *
   * @param  bar_id  custom ID for this instance
   */
  public void setBarID(String bar_id)
    {
    // The cache records are keyed by the old ID, so a running poll is asked to stop first.
    // terminate() only sets a flag, and the loop sees it on its next pass.
    if (is_running)
      terminate();

    this.bar_id = bar_id;
    reset();
    }

  /***** getBarID METHOD *****/
  /**
   * Gets the custom ID used to uniquely identify this progress bar in the Cache Manager.
   *
   * @return  bar_id  custom ID for this instance
   */
  public String getBarID()
    { return bar_id; }

  /***** getUniqueID METHOD *****/
  /**
   * This should not be called unless absolutely necessary.  The
   * unique ID contained within this instance is used to retrieve values from
   * the Cache Manager and is automatically concatenated to the records we expect
   * within it.  Don't mess with it.  You have been warned.
   */
  protected String getUniqueID()
    {
    // Example: screen setting "S1" with bar ID "A" gives "S1~PB~A", and an empty bar ID gives
    // "S1~PB". Each record name appends a suffix to this, e.g. "S1~PB~A~CURRENT".
    String unique_id = parent.getScreenSettingID() + "~PB";
    if (!bar_id.isEmpty())
      unique_id += "~" + bar_id;

    return unique_id;
    }

  /***** getCurrentID METHOD *****/
  /**
   * Another to-be-ignored method.
   */
  private String getCurrentID()
    { return getUniqueID() + "~CURRENT"; }

  /***** getEndID METHOD *****/
  /**
   * Another to-be-ignored method.
   */
  private String getEndID()
    { return getUniqueID() + "~END"; }

  /***** getCompleteID METHOD *****/
  /**
   * Another to-be-ignored method.
   */
  private String getCompleteID()
    { return getUniqueID() + "~COMPLETE"; }

  /***** getPidID METHOD *****/
  /**
   * Another to-be-ignored method.
   */
  private String getPidID()
    { return getUniqueID() + "~PID"; }

  /***** getAdditionalText METHOD *****/
  /**
   * If additional information would like to be added to the progress bar, then send a
   * pipe-delimited string to the Cache Manager using this record ID.
   */
  private String getAdditionalText()
    { return getUniqueID() + "~ADDL"; }

  /***** getCurrentCount METHOD *****/
  /**
   * Gets the current number of processes run for whatever item we are progressing through.
   * @return current process count
   */
  public long getCurrentCount()
    { return current_count; }

  /***** getEndCount METHOD *****/
  /**
   * Gets the number of processes to be run for whatever item we are progressing through.
   * @return end process count
   */
  public long getEndCount()
    { return end_count; }

  /***** getCurrentPercentage METHOD *****/
  /**
   * Gets the current percentage value for this progress.
   * @return current percent processed for this thread
   */
  public int getCurrentPercentage()
    {
    // Integer truncation: 25 of 200 gives 12. An end count of zero or less gives 0 rather than
    // dividing by zero.
    int percent = 0;
    if (end_count > 0)
      percent = (int)(((double)current_count / (double)end_count) * 100);
    else
      percent = 0;

    return percent;
    }

  /***** isRunning METHOD *****/
  /**
   * Determines whether or not this progress bar is currently running
   * @return true if running
   */
  public boolean isRunning()
    {  return is_running; }

  /***** start METHOD *****/
  /**
   * Starts a progress bar thread, if one is not already running
   */
  public void start()
    {
    // The task manager runs run() asynchronously, so polling and listener callbacks happen off the
    // caller's thread.
    if (shouldBeStarted())
      parent.getTaskManager().submitAsynchronousTask(this);
    }
    

  /***** updateProgressBarText METHOD *****/
  /**
   * Updates text strings on the progress bar
   */
  private synchronized void updateProgressBarText()
    {
    if (progress_bar_offline)
      {
      setValue(0);
      setString("Progress Bar OFFLINE");
      setStringPainted(true);
      setIndeterminate(false);
      }
    else
      {
      String text = getProgressBarRootText();
      if (text.isEmpty())
        {
        setString("");
        setStringPainted(false);
        return;
        }
      String loop_text;
      String element;
      // "&1+" matches "&" followed by one or more "1"s. Example: "&1 of &2" with counts 3 and 10
      // becomes "3 of 10".
      loop_text = text.replaceAll("&1+", ""+current_count);
      loop_text = loop_text.replaceAll("&2+", ""+end_count);
      if (additionalData != null)
        {
        // Element n replaces "&" + (n+3), so the first element fills "&3". An empty element leaves
        // its placeholder as it is. quoteReplacement keeps "$" and "\" in the data from being read
        // as group references.
        for (int addl=0; addl<additionalData.length; addl++)
          {
          element = additionalData[addl];
          if (!element.isEmpty())
            { loop_text = loop_text.replaceAll("&" + (addl+3), Matcher.quoteReplacement(element)); }
          }
        }
      // While indeterminate, the string set by the selection-text branch of run() is kept.
      if (!isIndeterminate())
        {
        setString(loop_text);
        setStringPainted(true);
        }
      }
    } // updateProgressBarText() METHOD


  /***** clearCacheValues METHOD *****/
  /**
   * Clears all available values from the Cache Manager.
   */
  private synchronized void clearCacheValues()
    {
    try
    	{
      cacheManager.clearData(getPidID());
      cacheManager.clearData(getCompleteID());
      cacheManager.clearData(getCurrentID());
      cacheManager.clearData(getEndID());
      cacheManager.clearData(getAdditionalText());
    	}
    catch (UniverseCacheException uce)
      { LOGGER.error("Unable to clear Cache Manager values!", uce); }
    }

  /***** clearProgressBarText METHOD *****/
  /**
   * Clears text strings on the progress bar
   */
  private synchronized void clearProgressBarText()
    {
    setString("");
    setStringPainted(false);
    }

  /***** addProgressListener METHOD *****/
  /**
   * Adds a listener that will be called each time a progress update is made.
   * @param  listener  object implementing the EPhantomProgressListener interface
   */
  public synchronized void addProgressListener(EPhantomProgressListener listener)
    {
    listenerList.add(EPhantomProgressListener.class, listener);
    }

  /***** removeProgressListener METHOD *****/
  /**
   * Removes a listener that will be called each time a progress update is made.
   * @param  listener  object implementing the EPhantomProgressListener interface
   */
  public synchronized void removeProgressListener(EPhantomProgressListener listener)
    {
    listenerList.remove(EPhantomProgressListener.class, listener);
    }

  /***** fireEPhantomProgressEvent METHOD *****/
  /**
   * Fires a progress event of the given type to all registered listeners.
   */
  protected void fireEPhantomProgressEvent(EPhantomProgressEvent.ProgressType progressType)
    {
    EPhantomProgressEvent event = new EPhantomProgressEvent(progressType);
    // Listeners are called on the thread that fires, which for run() is the polling thread.
    for (EPhantomProgressListener listener : listenerList.getListeners(EPhantomProgressListener.class))
      listener.progressUpdated(event);
    } // fireEPhantomProgressEvent() METHOD


  /***** getPID METHOD *****/
  /**
   * Returns the host process ID stored in the Cache Manager
   * @return process ID, or an empty string if it could not be read
   */
  private String getPID()
    {
    // On failure the bar goes offline and callers see an empty PID, which they treat as no host.
    try
      { return cacheManager.getData(getPidID()); }
    catch (UniverseCacheException uce)
      {
      LOGGER.error("Unable to retrieve host Process ID!", uce);
    	progress_bar_offline = true;
    	return "";
    	}
    }

  /***** isStartAllowed METHOD *****/
  /**
   * Identifies whether or not this thread can be kicked off.  If it can be, it returns
   * true.  If it cannot be, it returns false.  A few things can be evaluated and
   * taken in account as to whether the job can be run or not.
   */
  public boolean isStartAllowed()
    {
    if (is_running)
      return false;

    // Stores the PID in the field that isHostAlive() reads.
    pid = getPID();

    // With no PID, start is allowed unless the host already reports RUNNING. With a PID whose EPID
    // record is gone, the host is set to STOPPED and start is allowed.
    if (pid.isEmpty())
      {
      Status status = getHostStatus();
      return status != Status.RUNNING;
      }
    else
      {
      if (!this.isHostAlive())
        {
        updateHostStatus(Status.STOPPED);
        return true;
        }
      else
        return false;
      }
    } // isStartAllowed() METHOD


  /***** shouldBeStarted METHOD *****/
  /**
   * Identifies whether or not this thread needs to be kicked off, or if it was already started.
   */
  public boolean shouldBeStarted()
    {
    if (isRunning())
      return false;

    // A host reported as RUNNING is watched again. A PID whose EPID record is gone is stale: its
    // records are cleared and the host is set to STOPPED.
    Status status = getHostStatus();
    if (status == Status.RUNNING)
      return true;

    pid = getPID();

    if (pid.isEmpty())
      return false;
    else
      {
      if (this.isHostAlive())
        return true;

      clearCacheValues();
      updateHostStatus(Status.STOPPED);
      return false;
      }
    } // shouldBeStarted() METHOD


  /***** terminate METHOD *****/
  /**
   * Stops this thread from executing.
   */
  public synchronized void terminate()
    {
    // Has no effect when nothing is running. The loop stops within about one sleep interval.
    if (is_running)
      do_terminate = true;
    }


  /***** reset METHOD *****/
  /**
   * Resets the various progress bar elements
   */
  private synchronized void reset()
    {
    setValue(0);
    current_count = 0;
    clearProgressBarText();
    }


  /***** isHostAlive METHOD *****/
  /**
   * Returns whether or not the host process is still running
   * @return true if alive
   */
  private boolean isHostAlive()
    {
    if (pid.isEmpty())
      return false;

    // The host counts as alive only while an EPID record exists for its PID.
    EDynArray test = Tools.readRecord("EPID", pid);
    return (test != null);
    }

  /***** doComplete METHOD *****/
  /**
   * Performs some cleanups
   */
  private synchronized void doComplete(boolean was_terminated)
    {
    // Listeners run before reset(), while is_running is still true and the counts still hold their
    // last values.
    fireEPhantomProgressEvent(was_terminated? EPhantomProgressEvent.ProgressType.TERMINATED: EPhantomProgressEvent.ProgressType.COMPLETE);

    reset();
    do_terminate = false;
    is_running = false;
    } // doComplete() METHOD


  /***** run METHOD *****/
  /**
   * Kicks off this thread
   */
  public void run()
    {
    // STARTED fires before is_running is set, and it also fires when the bar turns out to be
    // offline.
    fireEPhantomProgressEvent(EPhantomProgressEvent.ProgressType.STARTED);
    is_running = true;

    int percent = 0;
    String complete_flag = "";
    String current_value = "";
    String end_value = "";
    String additional = "";
    // -1 equals the value used for "no current count". A job that never reports a count therefore
    // builds up stall time from the first pass.
    long last_count = -1;
    long duplicate_ms = 0;

    // Registered once, so that closing the frame terminates polling. If there is no frame yet, the
    // next run tries again.
    if (!frame_listener_set)
      {
      EclipseFrame frame = parent.getParentFrame();
      if (frame != null)
        {
        frame.addEclipseFrameListener(this);
        frame_listener_set = true;
        }
      }

    // The offline path ends without COMPLETE, TERMINATED or TIMED_OUT events.
    if (progress_bar_offline)
      {
      updateProgressBarText();
      is_running = false;
      return;
      }

    // A COMPLETE record left over from an earlier job would otherwise end this run on its first
    // pass.
    try
      { cacheManager.clearData(getCompleteID()); }
    catch (UniverseCacheException uce)
      {
      LOGGER.error("Unable to clear Cache Manager complete value!", uce);
      }

    while (is_running)
      {
      percent = 0;

      if (do_terminate)
        {
        doComplete(true);
        return;
        }

      try
        {
        complete_flag = cacheManager.getData(getCompleteID());
        current_value = cacheManager.getData(getCurrentID());
        end_value = cacheManager.getData(getEndID());
        additional = cacheManager.getData(getAdditionalText());
        pid = getPID();
        }
      catch (UniverseCacheException uce)
        {
        complete_flag = "";
        current_value = "";
        end_value = "";
        additional = "";

        progress_bar_offline = true;
        updateProgressBarText();
        is_running = false;

        LOGGER.error("Unable to retrieve progress information from the Universe Cache!", uce);
        return;
    	  }

      // Any non-empty value means the job finished. The flag is cleared so the next run does not
      // stop at once.
      if (!complete_flag.isEmpty())
        {
        try
          { cacheManager.clearData(getCompleteID()); }
        catch (UniverseCacheException uce)
          { LOGGER.error("Unable to clear complete ID from the Universe Cache!", uce); }

        doComplete(false);
        return;
        }

      // An empty current count becomes -1, which selects the indeterminate display below. An empty
      // end count becomes 0.
      if (current_value .isEmpty())
        current_value = "-1";

      if (end_value.isEmpty())
        end_value = "0";

      // Values that cannot be parsed count as 0.
      try
        { current_count = Long.parseLong(current_value); }
      catch (NumberFormatException nfe)
        {
        current_count = 0;
        setIndeterminate(true);
        }

      try
        { end_count = Long.parseLong(end_value); }
      catch (NumberFormatException nfe)
        {
        end_count = 0;
        setIndeterminate(true);
        }

      if (!additional.isEmpty())
        additionalData = additional.split("\\|");
      else
        additionalData = null;

      // An end count with no PID record means the host has finished and gone, so this counts as
      // completion.
      if ((end_count > 0) && pid.isEmpty())
        {
        updateHostStatus(Status.STOPPED);
        doComplete(false);
        return;
        }

      if (current_count >= 0)
        {
        setIndeterminate(false);
        if (end_count > 0)
          percent = getCurrentPercentage();

        setValue(percent);
        updateProgressBarText();
        }
      else
        {
        String selection_text = getProgressBarSelectionText();
        if (!selection_text.isEmpty())
          {
          if (additionalData != null)
            {
            String element;
            for (int addl=0; addl<additionalData.length; addl++)
              {
              element = additionalData[addl];
              if (!element.isEmpty())
                {
                selection_text = selection_text.replaceAll("&" + (addl+3), Matcher.quoteReplacement(element));
                }
              }
            }

          setString(selection_text);
          setStringPainted(true);
          }
        else
          {
          setStringPainted(false);
          }

        setIndeterminate(true);
        }

      // Stall time grows by one sleep interval per unchanged poll. With the defaults of 500 ms and
      // 10 s, a count that stays the same for 20 polls reaches the limit.
      if (current_count == last_count)
        duplicate_ms += getSleepIntervalInMilliseconds();
      else
        {
        last_count = current_count;
    		duplicate_ms = 0;
        }

      int duplicate_sec = (int)(duplicate_ms / 1000);
      if (duplicate_sec >= getStalledTimeInSeconds())
        {
        // A live host resets the stall timer, so a long step only times out once its EPID record
        // is gone.
        if (!isHostAlive())
          {
          is_running = false;
          updateHostStatus(Status.STOPPED);
          setValue(0);
          clearProgressBarText();
          setIndeterminate(true);
          clearCacheValues();

          fireEPhantomProgressEvent(EPhantomProgressEvent.ProgressType.TIMED_OUT);
          return;
          }
        else
          duplicate_ms = 0;
        }

      // An interrupt is only logged and polling continues. The interrupt status is cleared by the
      // exception.
      try
        { Thread.sleep(getSleepIntervalInMilliseconds()); }
      catch (InterruptedException ex)
        { LOGGER.warn("Refresh sleep interval interrupted : " + ex.getMessage(), ex); }
      }
    } // run() METHOD

  /***** public frame METHODS *****/
  public void frameActivated(EclipseFrameEvent evt)
    {}

  /**
   * Closing the owning frame stops polling.
   */
  public void frameClosed(EclipseFrameEvent evt)
    { terminate(); }

  public void frameClosing(EclipseFrameEvent evt)
    {}

  public void frameDeactivated(EclipseFrameEvent evt)
    {}

  public void frameDeiconified(EclipseFrameEvent evt)
    {}

  public void frameIconified(EclipseFrameEvent evt)
    {}

  public void frameOpened(EclipseFrameEvent evt)
    {}

  /***** public getProgressBarRootText METHOD *****/
  /**
   * Gets the text that will show up on the progress bar when it has a determinate value.
   * This string may contain the placeholders &1 and &2, which will be replaced with the
   * current count and end count for the progress, and &3 onwards for the additional values.
   * @return  <code>String</code>  text that will be displayed on the progress bar during the run
   */
  protected String getProgressBarRootText()
    { return ""; }


  /***** public getProgressBarSelectionText METHOD *****/
  /**
   * Gets the text that will show up on the progress bar when it has an indeterminate value.
   * @return  <code>String</code>  text that will be displayed on the progress bar during the run
   */
  protected String getProgressBarSelectionText()
    { return ""; }


  /***** getSleepIntervalInMilliseconds METHOD *****/
  /**
   * Returns the interval in milliseconds that this frame will pause inbetween refreshes.
   * @return interval in milliseconds between refreshes
   */
  protected long getSleepIntervalInMilliseconds()
    { return 500; }


  /***** getStalledTimeInSeconds METHOD *****/
  /**
   * Returns the number of seconds a job must not change a counter before it is
   * considered dead and shuts down.  By default, this is 10 seconds.
   */
  protected int getStalledTimeInSeconds()
    { return 10; }


  /***** implemented methods *****/
  /**
   * Returns the status of a frame listener's listener host.
   * @return Status value
   */
  public abstract Status getHostStatus();

  /**
   * Allows the listener host to update it's own status value
   * @param stat status value
   */
  public abstract void updateHostStatus(Status stat);


  /***** class variables *****/
  private String bar_id = "";
  private long current_count = 0;
  private long end_count = 0;
  private String[] additionalData = null;
  private String pid = "";

  private boolean is_running = false;
  private boolean do_terminate = false;
  private boolean progress_bar_offline = false;
  private boolean frame_listener_set = false;

  private ContentPane parent;
	private EventListenerList listenerList = new EventListenerList();
	private UniverseCacheClientManager cacheManager;
  private Logger LOGGER = Logger.getLogger(EPhantomProgressBar.class);
  } // EPhantomProgressBar CLASS
