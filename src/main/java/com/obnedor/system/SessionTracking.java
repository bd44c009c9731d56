/*
 * Tracks per-user session activity and the timing of auto-logoff, using one lazily created
 * instance. Setup waits for the first call made after login. init then reads the inactivity limit
 * and the daily logoff time, and checks the tracking control record for the user. If the user is
 * listed, init creates a bounded in-memory log and may hook subroutine calls into it. By default
 * each tracking entry also marks the session active, and entries are appended on the application
 * thread pool rather than on the caller's thread. isActive and isAutologoffTime are polled to
 * decide whether the session has been idle too long or has reached its daily logoff time.
 */
package com.obnedor.system;

import com.obnedor.EDynArray;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.SessionListener;
import com.obnedor.Tools;
import com.obnedor.networkmonitor.SubroutineCallStats;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SessionTracking {
	 
     
	//
	// Control record SOLAR.SESSION.TRACKING.ENABLED is read on first use once the session is logged in.
	// If the user ID is found in attribute 1, tracking is enabled and the block size and the subroutine
	// tracking flag are read from attributes 2 and 3 at the same position.
	// Tracking information itself is stored in an in-memory block of that size; it defaults to 100 rows and is
	// limited to a max of 10000.
	//



	 private SessionTracking() {
		   						tracking_enabled = false;
		   						doInit = true;
		   						}


     /**
      * Records a completed subroutine call. Whether the call counts as activity is decided by the
      * call's own stats.
      */
     private void logSubroutineCall(SubroutineCallStats callStats) {
		 addTrackingInformation("Subroutine Call Completed to \"" + callStats.getName() + "\".", callStats.doResetInactivity());
	 }

     /**
      * Reports false until getInstance has created the instance. It does not run init, so it stays
      * false until some other call has finished setup after login.
      */
     public static boolean isTrackingEnabled() {
    	 if (sessionTracking == null) return false;
     	 return sessionTracking.tracking_enabled;
     }


	 public void addTrackingInformation(String information)
                                                                     {
          addTrackingInformation(information, true);

	 }

	 /**
	  * init runs first so the inactivity settings are loaded before any activity is recorded. The
	  * activity timestamp is updated even when tracking is off. The entry itself is appended later
	  * on a pool thread, so the caller does not wait for it.
	  */
	 public void addTrackingInformation(String information, boolean resetInactivity)
                                                                                      {
		 if (doInit) init();

		 if (resetInactivity) resetInactive();

		 if (!tracking_enabled) return;
         ApplicationThreadPool.submit( new Runnable() {
                                                           @Override
                                                           public void run() { addTrackingInformationImpl(information); }
                                       });
	 }


	 private void addTrackingInformationImpl(String information) {
         informationArray.push( information );
	 }


     /**
      * When the user is not yet logged in, doInit stays set, so every public entry point retries
      * setup until login. After that check, setup never runs again. A positive position from
      * locate means the user ID is in attribute 1; attributes 2 and 3 at that same position hold
      * the log size and the subroutine-tracking flag. A size of 0 or below becomes 100, and
      * anything above 10000 is capped, so 25000 gives 10000 rows.
      */
     private void init() {
						 if (!doInit) return;
						 if (!EclipseSession.amILoggedIn()) return;

						 doInit = false;

						 resetInactiveSettings();

						 EDynArray users = Tools.readControlRecord("SOLAR.SESSION.TRACKING.ENABLED");
						 int user_loc = users.locate(EclipseSession.getUserID(), 1, 1);
						 if (user_loc > 0) {
								            tracking_enabled = true;
								            int track_size = users.toInt( 2, user_loc );
								            if (track_size <= 0) track_size = 100;
								            if (track_size > 10000) track_size = 10000;
								            boolean track_sub_calls = users.toBoolean( 3, user_loc );

                                            informationArray = new InformationArray( track_size );
								            
								            if (track_sub_calls) {
									            // The listener adds an entry for every subroutine
									            // call the session reports and ignores open and
									            // close events.
									            EclipseSession.getInstance().addSessionListener( new SessionListener() { 

																									@Override
																									public void sessionOpened() { }
																									@Override
																							        public void sessionClosed() { }
																									@Override
																									public void subroutineCalled(SubroutineCallStats callStats) { logSubroutineCall(callStats); }
									 		             								          });
								                                }
						                    }

                        }


     static final int GRACE_TIME = 60;

     /**
      * Attribute 1, value 1, subvalue 1 holds the inactivity limit in minutes, so 15 gives 900000
      * ms. A value of 0 turns off the idle check in isActive.
      */
     private void resetInactiveSettings() {
									 // Get Inactive Parameters to find out when to Auto Logoff
									 EDynArray inactiveParams = Tools.readControlRecord("SOLAR.PROMPT.INACTIVE");
									 millisInactive = inactiveParams.toLong( 1, 1, 1 ) * 60000L;

									 // If subvalue 2 holds no time of day, the method returns here
									 // and leaves any daily logoff set earlier unchanged.
									 if (inactiveParams.toString( 1, 1, 2 ).isEmpty()) return;

									 // Time of day for the daily Autologoff
									 String timeOfDay = inactiveParams.toString( 1, 1, 2 );
									 if (timeOfDay.isEmpty()) {
										                       logoffTimeNext = null;
										                       logoffTimeDaily = null;
										                       return;
									                         }

									 // The value from Tools.uniInt is taken as seconds after
									 // midnight, and setNextLogoff then schedules its next
									 // occurrence.
									 logoffTimeDaily = new Time( Tools.uniInt( timeOfDay ) );
									 setNextLogoff();
                                     }


     /**
      * Returns a copy of only the filled slots, oldest first. When tracking is off it returns an
      * empty array.
      */
     public String[] getTrackingInformation() {
                                               if (!tracking_enabled) return new String[0];

		                                       int size = informationArray.getCurrentSize();
		                                       String[] all_information = informationArray.getInformationArray();

		                                       String[] information = new String[size];
 		                                       for (int ct = 0; ct < size; ct++) { information[ct] = all_information[ct]; }

		                                       return information;
	                                          }

     /**
      * This method and getSize need the log, which exists only once init has enabled tracking.
      */
     public int getMaxSize() {
                              return informationArray.getMaxSize();
                             }

     public int getSize() {
                           return informationArray.getCurrentSize();
                          }

     public void resetInactive() {
		                        if (doInit) init();
		                        lastActive = (new Date()).getTime();
	                            }

     /**
      * A session with no recorded activity (lastActive 0) or with a limit of 0 counts as active.
      * Otherwise idle time is compared with the limit, so 16 minutes idle against a 15-minute
      * limit is inactive.
      */
     public boolean isActive() {
			     			if (doInit) init();

			     			if (lastActive == 0) return true;
			     			if (millisInactive == 0) return true;

			     			long inactive = getSolarInactiveTime();
			     			return (inactive <= millisInactive);
	                          }

     /**
      * Gives the milliseconds elapsed since resetInactive last ran.
      */
     public long getSolarInactiveTime() {
		 								 long now = (new Date()).getTime();
		 								 return (now-lastActive);
		 	                            }

     public String getSolarInactiveTimeFormatted() {
		                 return getSolarInactiveTimeFormatted(60000L);
                        }

     /**
      * While idle time is below the threshold, one minute by default, the session is reported as
      * active instead of showing an elapsed time.
      */
     public String getSolarInactiveTimeFormatted(long inactiveTimeThreshold) {
			if (getSolarInactiveTime() < inactiveTimeThreshold) return "Session Currently Active";

		    return Tools.calcLapseTimeFromMillis(getSolarInactiveTime());
	                                                                        }

     /**
      * Returns true at most once per scheduled time, because once that time has passed the next
      * day's time is scheduled first. A subroutine call to the server is then made. If it throws
      * SessionException, the error is logged and false is returned, so a session that cannot
      * answer is not reported as due.
      */
     public boolean isAutologoffTime() {
		     if (doInit) init();

		     if (logoffTimeNext == null) return false;

		     long now = System.currentTimeMillis();
		     if (now > logoffTimeNext.getTime()) {
				 setNextLogoff();
				 try {
					   EclipseSubroutine oconv = new EclipseSubroutine("JAVA.OCONV", 3);
					   oconv.setArg( 1, "1234" );
					   oconv.setArg( 2, "R0#4" );
					   oconv.call();

				 } catch (SessionException err) {
					 LOGGER.error("Scheduled Logoff provoke error - session dead?", err);
					 return false;
                 }
				 return true;
		     } else {
		               return false;
		             }
	                                        }


    /**
     * Uses a reference point one minute ahead, so a logoff time that has passed or is less than a
     * minute away moves to the next day. For example, at 21:59:30 with a 22:00:00 logoff, the
     * reference is 22:00:30, so the target becomes 22:00:00 tomorrow. With no daily time, the
     * schedule is cleared.
     */
    private void setNextLogoff() {
								if (logoffTimeDaily == null) {
									                          logoffTimeNext = null;
									                          return;
								                             }
								Time logoffTime = logoffTimeDaily;
								GregorianCalendar cal = new GregorianCalendar();
								long now = System.currentTimeMillis() + 60000;

								// Set calendar's time to the logoff time specified
								setCalendarClock(logoffTime, cal);

								if (cal.getTimeInMillis() <= now) {
												                   // Moves the calendar to noon before stepping one day
												                   // forward, then sets the clock again for the new
												                   // date.
												                   cal.set(Calendar.HOUR_OF_DAY, 12);
												                   cal.add(Calendar.DATE, 1);

												                   setCalendarClock(logoffTime, cal);
								                                  }

								logoffTimeNext = cal.getTime();
								LOGGER.info("Next TimeOfDay autologoff check will be at " + logoffTimeNext);
                                }


    /**
     * If the zone skips the requested hour on this date, the lenient calendar lands on another
     * hour. The check then falls back to the top of that hour instead of applying the minute and
     * second.
     */
    private void setCalendarClock(Time logoffTime, GregorianCalendar cal) {
													cal.set(Calendar.MINUTE, 31);
													cal.set(Calendar.SECOND,  0);
													cal.set(Calendar.HOUR_OF_DAY, logoffTime.getHour());
													if (cal.get(Calendar.HOUR_OF_DAY) == logoffTime.getHour()) {
																										       cal.set(Calendar.MINUTE, logoffTimeDaily.getMinute());
																										       cal.set(Calendar.SECOND, logoffTimeDaily.getSecond());
                                                                                                               } else {
                                                                                                                       cal.set(Calendar.MINUTE, 0);
                                                                                                                       cal.set(Calendar.SECOND, 0);
                                                                                                               }
                                          }


	 /**
	  * Creates the instance on the first call; later calls return the same one.
	  */
	 public static SessionTracking getInstance() {
		                                          if (sessionTracking == null) {
		                                        	                             sessionTracking = new SessionTracking();
		                                                                      }
		                                          return sessionTracking;
	                                             }


	 private boolean tracking_enabled = false;
     private InformationArray informationArray;

	 private boolean doInit = true;
	 /**
	  * Holds epoch milliseconds of the last activity, and stays 0 until resetInactive first runs.
	  */
	 private long lastActive = 0L;
	 /**
	  * Idle limit in milliseconds, where 0 means no limit.
	  */
	 private long millisInactive = 0L;
	 private Time logoffTimeDaily = null;
	 /**
	  * Next moment the daily logoff falls due, or null when no daily time is configured.
	  */
	 private Date logoffTimeNext = null;
	 private static SessionTracking sessionTracking;

     static final Logger LOGGER = Logger.getLogger(SessionTracking.class);


     /**
      * Splits a seconds-after-midnight count into clock parts, so 45296 gives 12:34:56.
      */
     private static class Time {
							 private int secondsAfterMidnight;
							 private int hour;
							 private int minute;
							 private int second;

							 public Time(int secondsAfterMidnight) {
								                                    this.secondsAfterMidnight = secondsAfterMidnight;
								                                    hour = (secondsAfterMidnight / 60) / 60;
								                                    minute = (secondsAfterMidnight / 60) % 60;
								                                    second = secondsAfterMidnight % 60;
							                                       }

							 public int getSecondsAfterMidnight() { return secondsAfterMidnight; }
							 public int getHour() { return hour; }
							 public int getMinute() { return minute; }
							 public int getSecond() { return second; }
                              }



     /**
      * Fixed-capacity log of the most recent entries, kept in arrival order in the low slots of
      * the backing array.
      */
     private class InformationArray {
	                                 private String[] informationArray;

	                                 public InformationArray(int max_size) {
									                                        informationArray = new String[max_size];
									                                        this.max_size = max_size;
	                                                                       }

                                     public void push(String information) {
		                                                                   pushImpl(information);
 	                                                                      }


                                     // When full, the oldest entry is dropped and the rest shift down by one
                                     private void pushImpl(String information) {
 	                                                                          // Example with capacity 3 holding a, b, c: pushing d
 	                                                                          // makes size 4, and the shift leaves b, c, c. Size
 	                                                                          // then returns to 3 and d lands in the last slot,
 	                                                                          // giving b, c, d.
 	                                                                          size++;
 	                                                                          if (size > max_size) {
		                                                                      for (int ct = 0; ct < max_size-1; ct++) {
			                                                                      informationArray[ct] = informationArray[ct + 1];
		                                                                      }
		                                                                      size = max_size;
	                                                                          }

	                                                                  informationArray[size-1] = information;
	                                                                  }

	                                 public int getMaxSize() {
		                                                      return max_size;
	                                                         }

	                                 public int getCurrentSize() {
		                                                          return size;
	                                    	                     }

	                                 /**
	                                  * Returns the backing array itself, which may hold unused
	                                  * null slots past getCurrentSize.
	                                  */
	                                 public String[] getInformationArray() {
		                                                                    return informationArray;
	                                      	                               }


	                                 private int size = 0;
	                                 private int max_size;
                                   }



}
