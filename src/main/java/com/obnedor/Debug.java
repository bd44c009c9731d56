package com.obnedor;

import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;

import java.util.Date;
import java.util.Hashtable;

/**
 * This class contains debug functionality for backend code. If debugging is on by
 * calling: Debug.startDebugging(), or debugging is on and this userid is sent a debug
 * message from the debug screen or another backend class, then debugging will be turned
 * on. You can call the println() statements at strategic line locations in your
 * process or in this base class and it will print to the debug window's list control.
 *
 */
public class Debug {
    /**
     * KEEP reads a timer and leaves it running, STOP reads it and then removes it, and RESTART
     * reads it and then starts it again from zero.
     */
    public enum TimerAction {KEEP, STOP, RESTART}

    /**
     * These settings are static and shared by the whole process, set by the latest startDebugging
     * call.
     */
    private static boolean use_std_err = false;                 // true = write to System.err
    private static boolean auto_open_window = false;            // true = auto-open
    private static boolean dflt_open_exp = false;               // expand list item when added?
    private static MessageListener message_listener = null; // Holds DebugMessageListener object when debugging
    private static DebugMessageWindow message_window = null;    // Contains instance of DebugMessageWindow class

    /**
     * This table is keyed by timer id. Hashtable synchronizes each call on its own, but a read
     * followed by a change, as in getTimer, is not atomic.
     */
    private static Hashtable<String, DebugTimer> debug_timers;

    /**
     * Call this function to start debugging.
     * @param use_err_stream     boolean: true = write output to System.err,
     *                           false = write output to debugging window
     * @param auto_open_debug_window boolean: set to true to automatically open the
     *                           debug window when the first message is written, set
     *                           to false to *not* automatically open the window
     * @param dflt_open_exp_lines boolean: set to true to automatically display
     *                           expanable lines in the debug window.
     */
    public static void startDebugging(boolean use_err_stream, boolean auto_open_debug_window, boolean dflt_open_exp_lines)
    {
        // The listener's constructor registers for this user's DEBUG messages. Its being non-null
        // is the one flag isDebugging() checks, so debugging stays on from here on. Calling this
        // method again creates and registers one more listener.
        message_listener = new DebugMessageListener();
        use_std_err = use_err_stream;
        auto_open_window = auto_open_debug_window;
        dflt_open_exp = dflt_open_exp_lines;
    }

    /**
     * Call this function to start a timer.  Once the timer is stopped, you can call
     * printTimer() to print the timer value.
     * @param id The timer id.
     */
    public static void startTimer(String id) {
        // The table is created on first use, so the timer readers must treat a null table as "no
        // timer".
        if (debug_timers == null)
            debug_timers = new Hashtable<>();

        // A repeated id replaces any existing timer, so the total accumulated so far for that id
        // is lost. Note that stopTimer itself never restarts a timer.
        DebugTimer timer = new DebugTimer();
        timer.total_time = 0;
        // Time is wall-clock milliseconds. A start_time of 0 is reserved to mean "stopped", so it
        // must never be a real start time.
        timer.start_time = new Date().getTime();
        debug_timers.put(id, timer);
    }

    /**
     * Stop the timer.  To restart the timer, call startTimer() with the same id.  Then, call getTimer() to
     * retrieve the timer *or* call printTimer() to print the current time to the output device.
     * @param id The timer id.
     */
    public static void stopTimer(String id) {
        if (debug_timers == null)
            return;
        DebugTimer timer = debug_timers.get(id);
        // Only a running timer is stopped. start_time is set to 0 afterwards so that a second
        // stopTimer, or a later getTimer, does not count the same interval twice.
        if (timer != null && timer.start_time > 0) {
            // Stopping folds the elapsed interval into total_time. Example: start at 1000 and stop
            // at 1250 adds 250 ms to the total.
            timer.total_time = timer.total_time + (new Date().getTime() - timer.start_time);
            timer.start_time = 0;
        }
    }

    /**
     * Prints the time of the timer and stops the timer.
     */
    public static void printTimer(String id) {
        printTimer(id, TimerAction.STOP);
    }

    /**
     * Prints the time of the timer.
     */
    public static void printTimer(String id, TimerAction action) {
        printTimer("", id, action);
    }

    /**
     * Prints the time of the timer.
     */
    public static void printTimer(String label, String id, TimerAction action) {
        String message;

        // A null label throws here; the two-argument overload passes an empty string to get the
        // short "id: " form.
        if (! label.isEmpty())
            message = label + " [" + id + "]: ";
        else
            message = id + ": ";

        // Timer output always goes to System.err, whether or not debugging is on and regardless of
        // use_std_err. Because the default action is STOP, printTimer(id) removes the timer.
        System.err.println(message + Debug.getTimer(id, action) + " (ms)");
    }

    /**
     * Gets the timer value and stops (removes) the timer.  Use the other version of this method
     * if you want to keep the timer running.
     * @param id The timer id.
     * @return The time since the timer  first started.
     */
    public static long getTimer(String id) {
        return getTimer(id, TimerAction.STOP);
    }

    /**
     * This method allows for finer control over the timer.
     * @param id The timer id.
     * @param action neither, stop and delete or restart immediatly.
     * @return The time since the timer  first started.
     */
    public static long getTimer(String id, TimerAction action) {
        if (debug_timers == null)
            return -1;

        DebugTimer timer = debug_timers.get(id);
        if (timer != null) {
            long time = timer.total_time;
            // A start_time of 0 marks a stopped timer, and only then is its total final. A running
            // timer adds the time elapsed since it last started. Example: total 300 with a start
            // 50 ms ago reads 350.
            if (timer.start_time > 0)
                time = time +  (new Date().getTime() - timer.start_time);

            // KEEP leaves the timer untouched. STOP and RESTART both remove it, and RESTART then
            // puts in a fresh timer with a zero total, so the value returned is the last reading
            // of the old timer.
            switch (action) {
                case STOP:
                case RESTART:
                    debug_timers.remove(id);
                    if (action == TimerAction.RESTART)
                        startTimer(id);
                    break;
            }

            return time;
        }

        // -1 means no timers were ever created or no timer has this id. Callers cannot tell it
        // apart from a real reading except by its sign.
        return -1;

    }

    /**
     * Calling this function will print an expandable line when debugging
     * @param line           String: the line to print
     * @param expandable_data String: data to add to expandable list item
     */
    public static void printExpandableLine(String line, String expandable_data)
    {
        // On System.err there is no expandable item, so the detail is printed as a second line
        // right after the line itself.
        if (isDebugging())
            if (use_std_err)
            {
                println(line);
                println(expandable_data);
            }
            else
                printToWindow(line, expandable_data);
    }

    /**
     * Calling this function will print an expandable line when debugging
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param line            String: the line to print
     * @param expandable_data String: data to add to expandable list item
     */
    public static void printExpandableLine(String user_id, String line, String expandable_data) {
        // A null user_id prints for everyone. Otherwise the id is compared without regard to case
        // against the session user, and output still goes through the isDebugging() check.
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id))
            Debug.printExpandableLine(line, expandable_data);
    }

    /**
     * Calling this function will print a boolean value
     * @param value boolean: Boolean to print
     */
    public static void println(boolean value)
    {
        if (isDebugging())
            if (use_std_err)
                System.err.println(value);
            else
                printToWindow(Boolean.toString(value) + "\n");
    }

    /**
     * Calling this function will print a char value
     * @param value char: char to print
     */
    public static void println(char value)
    {
        if (isDebugging())
            if (use_std_err)
                System.err.println(value);
            else
                printToWindow(Character.toString(value) + "\n");
    }

    /**
     * Calling this function will print a char array
     * @param value char: char[] to print
     */
    public static void println(char[] value)
    {
        if (isDebugging())
            if (use_std_err)
                System.err.println(value);
            else
                printToWindow(String.valueOf(value) + "\n");
    }

    /**
     * Calling this function will print a double value
     * @param value double: double to print
     */
    public static void println(double value)
    {
        if (isDebugging())
            if (use_std_err)
                System.err.println(value);
            else
                printToWindow(Double.toString(value) + "\n");
    }

    /**
     * Calling this function will print a float value
     * @param value float: float to print
     */
    public static void println(float value)
    {
        if (isDebugging())
            if (use_std_err)
                System.err.println(value);
            else
                printToWindow(Float.toString(value) + "\n");
    }

    /**
     * Calling this function will print an int value
     * @param value int: int to print
     */
    public static void println(int value)
    {
        if (isDebugging())
            if (use_std_err)
                System.err.println(value);
            else
                printToWindow(Integer.toString(value) + "\n");
    }

    /**
     * Calling this function will print a long value
     * @param value long: long to print
     */
    public static void println(long value)
    {
        if (isDebugging())
            if (use_std_err)
                System.err.println(value);
            else
                printToWindow(Long.toString(value) + "\n");
    }

    /**
     * Calling this function will print a String value
     * @param value String: String to print
     */
    public static void println(String value)
    {
        if (isDebugging())
            if (use_std_err)
                System.err.println(value);
            else
                printToWindow(value + "\n");
    }

    /**
     * Calling this function will print an object value
     * @param value Object: data to print
     */
    public static void println(Object value)
    {
        if (isDebugging())
            if (use_std_err)
                System.err.println(value);
            else
                printToWindow(value + "\n");
    }

    /**
     * Calling this function will print a boolean value
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param value boolean: Boolean to print
     */
    public static void println(String user_id, boolean value ) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id))
            Debug.println(value);
    }

    /**
     * Calling this function will print a char value
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param value char: char to print
     */
    public static void println(String user_id, char value ) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id))
            Debug.println(value);
    }

    /**
     * Calling this function will print a char array
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param value char: char[] to print
     */
    public static void println(String user_id, char[] value ) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id))
            Debug.println(value);
    }

    /**
     * Calling this function will print a double value
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param value double: double to print
     */
    public static void println(String user_id, double value ) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id))
            Debug.println(value);
    }

    /**
     * Calling this function will print a float value
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param value float: float to print
     */
    public static void println(String user_id, float value ) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id))
            Debug.println(value);
    }

    /**
     * Calling this function will print an int value
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param value int: int to print
     */
    public static void println(String user_id, int value ) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id))
            Debug.println(value);
    }

    /**
     * Calling this function will print a long value
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param value long: long to print
     */
    public static void println(String user_id, long value ) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id))
            Debug.println(value);
    }

    /**
     * Calling this function will print a String value
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param value String: String to print
     */
    public static void println(String user_id, String value ) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id))
            Debug.println(value);
    }

    /**
     * Calling this function will print an object value
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param value Object: data to print
     */
    public static void println(String user_id, Object value ) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id))
            Debug.println(value);
    }

    /**
     * Calling this function will print a boolean value
     * @param value boolean: Boolean to print
     */
    public static void print(boolean value)
    {
        if (isDebugging())
            if (use_std_err)
                System.err.print(value);
            else
                printToWindow(Boolean.toString(value));
    }

    /**
     * Calling this function will print a char value
     * @param value char: char to print
     */
    public static void print(char value)
    {
        if (isDebugging())
            if (use_std_err)
                System.err.print(value);
            else
                printToWindow(Character.toString(value));
    }

    /**
     * Calling this function will print a char array
     * @param value char: char[] to print
     */
    public static void print(char[] value)
    {
        if (isDebugging())
            if (use_std_err)
                System.err.print(value);
            else
                printToWindow(String.valueOf(value));
    }

    /**
     * Calling this function will print a double value
     * @param value double: double to print
     */
    public static void print(double value)
    {
        if (isDebugging())
            if (use_std_err)
                System.err.print(value);
            else
                printToWindow(Double.toString(value));
    }

    /**
     * Calling this function will print a float value
     * @param value float: float to print
     */
    public static void print(float value)
    {
        if (isDebugging())
            if (use_std_err)
                System.err.print(value);
            else
                printToWindow(Float.toString(value));
    }

    /**
     * Calling this function will print an int value
     * @param value int: int to print
     */
    public static void print(int value)
    {
        if (isDebugging())
            if (use_std_err)
                System.err.print(value);
            else
                printToWindow(Integer.toString(value));
    }

    /**
     * Calling this function will print a long value
     * @param value long: long to print
     */
    public static void print(long value)
    {
        if (isDebugging())
            if (use_std_err)
                System.err.print(value);
            else
                printToWindow(Long.toString(value));
    }

    /**
     * Calling this function will print a String value
     * @param value String: String to print
     */
    public static void print(String value)
    {
        if (isDebugging())
            if (use_std_err)
                System.err.print(value);
            else
                printToWindow(value);
    }

    /**
     * Calling this function will print an object value
     * @param value Object: data to print
     */
    public static void print(Object value)
    {
        if (isDebugging())
            if (use_std_err)
                System.err.print(value);
            else
                printToWindow(String.valueOf(value));
    }

    /**
     * Calling this function will print a boolean value
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param value boolean: Boolean to print
     */
    public static void print(String user_id, boolean value ) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id))
            Debug.print(value);
    }

    /**
     * Calling this function will print a char value
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param value char: char to print
     */
    public static void print(String user_id, char value ) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id))
            Debug.print(value);
    }

    /**
     * Calling this function will print a char array
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param value char: char[] to print
     */
    public static void print(String user_id, char[] value ) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id))
            Debug.print(value);
    }

    /**
     * Calling this function will print a double value
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param value double: double to print
     */
    public static void print(String user_id, double value ) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id))
            Debug.print(value);
    }

    /**
     * Calling this function will print a float value
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param value float: float to print
     */
    public static void print(String user_id, float value ) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id))
            Debug.print(value);
    }

    /**
     * Calling this function will print an int value
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param value int: int to print
     */
    public static void print(String user_id, int value ) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id))
            Debug.print(value);
    }

    /**
     * Calling this function will print a long value
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param value long: long to print
     */
    public static void print(String user_id, long value ) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id))
            Debug.print(value);
    }

    /**
     * Calling this function will print a String value
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param value String: String to print
     */
    public static void print(String user_id, String value ) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id))
            Debug.print(value);
    }

    /**
     * Calling this function will print an object value
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param value Object: data to print
     */
    public static void print(String user_id, Object value ) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id))
            Debug.print(value);
    }

    /*
     * This function is useful for debugging to display the contents of an
     * EDynArray
     * @param value Object
     */
    public static void treePrint(Object value) {
        Debug.treePrint(null, null, value);
    }

    /*
     * This function is useful for debugging to display the contents of an
     * EDynArray
     * @param header   Object
     * @param value    Object
     */
    public static void treePrint(Object header, Object value) {
        Debug.treePrint(null, header, value);
    }

    /**
     * This function is useful for debugging to display the contents of an EDynArray
     *
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param header String    The data header.  Print this without formatting.
     * @param value Object     The data to format.  This should be an EDynArray or a string that
     *                         contains Eclipse array data (which will be converted to an EDynArray)
     */
    public static void treePrint(String user_id, Object header, Object value ) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id)) {
            EDynArray data;

            // Any value that is not already an EDynArray is wrapped in one; null stays null so
            // that the "null" marker is printed below.
            if ( value instanceof EDynArray)
                data = (EDynArray) value;
            else
                data = value == null ? (EDynArray) null : new EDynArray(value);

            if ( header != null )
                println(header);

            // Null prints "null" and an empty array prints "blank", so an empty result never looks
            // like missing output.
            if (data == null)
                println("null");
            else if (data.equals(""))
                println("blank");
            else {
                // Indexes are 1-based. An attribute with one value and one subvalue prints on one
                // line as its number, padded to 3 columns, and ")".
                for (int a = 1; a <= data.dcount(); a++)
                {
                    String am_str = Tools.padRight("" + a ,' ',3);
                    if (data.dcount(a) < 2 && data.dcount(a, 1) < 2)
                        println(am_str + ") " + data.toString(a));
                    else {
                        // Multi-valued attributes print one line per value, labelled "a,v". A
                        // value with several subvalues gets one line per subvalue, with s padded
                        // to 4 columns after "a,v".
                        for (int v = 1; v <= data.dcount(a); v++)
                        {
                            String vm_str = am_str + "," + Tools.padRight("" + v, ' ', 3);
                            // The same rule one level down: a single subvalue prints the whole
                            // value on one line.
                            if (data.dcount(a, v) < 2)
                                println(vm_str + ") " + data.toString(a, v));
                            else
                                for (int s = 1; s <= data.dcount(a, v); s++)
                                {
                                    String svm_str = vm_str + Tools.padRight("" + s,' ',4);
                                    println(svm_str + ") " + data.toString(a,v,s));
                                }
                        }
                    }
                }
            }
        }
    }

    /**
     * Prints the location from which this command was called.
     */
    public static void printCallAt() {
        Debug.printCallAtImpl(null, false, "");
    }

    /**
     * Prints the location from which this command was called.
     * @param addl Additional information to be addes as the parameters for the call.
     */
    public static void printCallAt(String addl) {
        Debug.printCallAtImpl(null, false, addl);
    }

    /**
     * Prints the location from which this command was called.
     * @param include_thread Whether or no the thread should be printed.
     */
    public static void printCallAt(boolean include_thread) {
        Debug.printCallAtImpl(null, include_thread, "");
    }

    /**
     * Prints the location from which this command was called.
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param include_thread Whether or no the thread should be printed.
     */
    public static void printCallAt(String user_id, boolean include_thread) {
        Debug.printCallAtImpl(user_id, include_thread, "");
    }

    /**
     * Prints the location from which this command was called.
     * @param include_thread Whether or no the thread should be printed.
     * @param addl Additional information to be addes as the parameters for the call.
     */
    public static void printCallAt(boolean include_thread, String addl) {
        Debug.printCallAtImpl(null, include_thread, addl);
    }

    /**
     *
     * Prints the location from which this command was called.
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param include_thread Whether or no the thread should be printed.
     * @param addl Additional information to be addes as the parameters for the call.
     */
    public static void printCallAt(String user_id, boolean include_thread, String addl) {
        Debug.printCallAtImpl(user_id, include_thread, addl);
    }

    /**
     * Internal implementation of the printCallAt methods.
     *
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param include_thread Whether or no the thread should be printed.
     * @param addl Additional information to be addes as the parameters for the call.
     */
    private static void printCallAtImpl(String user_id, boolean include_thread, String addl) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id)) {
            // Index 2 skips two frames, Throwable's own frame in printCallAtImpl and the public
            // printCallAt overload, so this names the method that called printCallAt. It holds
            // only while every public overload calls printCallAtImpl directly; an extra wrapper
            // layer would shift the reported caller by one frame.
            StackTraceElement stack_line = new Throwable().getStackTrace()[2];
            String result = stack_line.getClassName() + "." + stack_line.getMethodName() + "(" + addl + ")";
            if ( include_thread )
                result += ", thread = " + Thread.currentThread();

            Debug.println(result);
        }
    }

    /*
     * Prints the call stack. This will print the calling function and all
     * methods that are above the calling method in the frame stack.  The
     * level determines how deep the print job goes.  Level 1 prints one line,
     * level 2 prints two lines, etc.
     */
    public static void printCallStack() {
        Debug.printCallStackImpl(null, Integer.MAX_VALUE, "Call stack for:");
    }

    /**
     * Prints the call stack. This will print the calling function and all
     * methods that are above the calling method in the frame stack.  The
     * level determines how deep the print job goes.  Level 1 prints one line,
     * level 2 prints two lines, etc.
     *
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     */
    public static void printCallStack(String user_id) {
        Debug.printCallStackImpl(user_id, Integer.MAX_VALUE, "Call stack for:");
    }

    /**
     * Prints the call stack. This will print the calling function and all
     * methods that are above the calling method in the frame stack.  The
     * level determines how deep the print job goes.  Level 1 prints one line,
     * level 2 prints two lines, etc.
     * @param level The levels of calls to include in the stack print.
     */
    public static void printCallStack(int level) {
        Debug.printCallStackImpl(null, level, "Call stack for:");
    }

    /**
     * Prints the call stack. This will print the calling function and all
     * methods that are above the calling method in the frame stack.  The
     * level determines how deep the print job goes.  Level 1 prints one line,
     * level 2 prints two lines, etc.
     *
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param level The levels of calls to include in the stack print.
     */
    public static void printCallStack(String user_id, int level) {
        Debug.printCallStackImpl(user_id, level, "Call stack for:");
    }

    /**
     * Prints the call stack. This will print the calling function and all
     * methods that are above the calling method in the frame stack.  The
     * level determines how deep the print job goes.  Level 1 prints one line,
     * level 2 prints two lines, etc.
     * @param result Title text to print at the head of the stack.  Note that a new line
     *               will be added to this automatically at the end of the title after the
     *               output of this call, so there's no need to add the "\n" character.
     */
    public static void printCallStack(String user_id, String result) {
        Debug.printCallStackImpl(user_id, Integer.MAX_VALUE, result);
    }

    /**
     * Prints the call stack. This will print the calling function and all
     * methods that are above the calling method in the frame stack.  The
     * level determines how deep the print job goes.  Level 1 prints one line,
     * level 2 prints two lines, etc.
     * @param level Number of levels of the stack to print.
     * @param result Title text to print at the head of the stack.  Note that a new line
     *               will be added to this automatically at the end of the title after the
     *               output of this call, so there's no need to add the "\n" character.
     */
    public static void printCallStack(int level, String result) {
        Debug.printCallStackImpl(null, level, result);
    }

    /**
     * Prints the call stack. This will print the calling function and all
     * methods that are above the calling method in the frame stack.  The
     * level determines how deep the print job goes.  Level 1 prints one line,
     * level 2 prints two lines, etc.
     * @param level Number of levels of the stack to print.
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param result Title text to print at the head of the stack.  Note that a new line
     *               will be added to this automatically at the end of the title after the
     *               output of this call, so there's no need to add the "\n" character.
     */
    public static void printCallStack(String user_id, int level, String result) {
        Debug.printCallStackImpl(user_id, level, result);
    }

    /**
     * Implementation of the printCallStack methods.
     * @param level Number of levels of the stack to print.
     * @param user_id         The user id.  If the user id is not null, only print to the debugger if this
     *                        user id is turned on.
     * @param result Title text to print at the head of the stack.  Note that a new line
     *               will be added to this automatically at the end of the title after the
     *               output of this call, so there's no need to add the "\n" character.
     */
    private static void printCallStackImpl(String user_id, int level, String result) {
        if (user_id == null || EclipseSession.getUserID().equalsIgnoreCase(user_id)) {
            // This is the only public entry point that checks isDebugging() itself, because it
            // builds a stack trace before printing. The other paths leave that check to println
            // and print.
            if (Debug.isDebugging())
            {
                StackTraceElement[] stack = new Throwable().getStackTrace();

                // The title always ends with a newline. On System.err it is passed to println,
                // which adds a second one, so a blank line follows the title there.
                if (!result.endsWith("\n"))
                    result +=  "\n";

                if (use_std_err)
                {
                    Debug.println(result);
                    // The loop starts at index 2 to skip printCallStackImpl and the public
                    // printCallStack overload, so the first printed frame is the caller's. With
                    // level 3 and a 10-frame stack, frames 2, 3 and 4 are printed;
                    // Integer.MAX_VALUE means the whole remaining stack.
                    for (int i = 2, lvl = 0; i < stack.length && lvl < level; i++, lvl++)
                        Debug.println("\tat " + stack[i]);
                }
                else
                {
                    StringBuffer exp_data = new StringBuffer();
                    // Window output uses the same frame selection as the System.err branch, but
                    // gathers the frames into one expandable item under the title instead of
                    // separate lines.
                    for (int i = 2, lvl = 0; i < stack.length && lvl < level; i++, lvl++)
                        exp_data.append("\tat ").append(stack[i]).append('\n');
                    printToWindow(result, exp_data.toString());
                }
            }
        }
    }

    /**
     * Returns true if debugging has been turned on.
     * @return boolean
     */
    public static boolean isDebugging() {
        // Every output method checks this, so nothing goes to the window or to System.err until
        // startDebugging has run.
        return message_listener != null;
    }

    /**
     * Calling this function will print a String value to the debugging window.  If the debugging
     * window is not open and auto-open is set, an automatic attempt will be made to open the
     * debugging window.
     * @param value String: String to print
     */
    private static void printToWindow(String value) {
        printToWindow(value, null);
    }

    /**
     * Calling this function will print a String value to the debugging window.  If the debugging
     * window is not open and auto-open is set, an automatic attempt will be made to open the
     * debugging window.  If expandable_data is not null, an expandable line will be added to
     * the debugger instead of a simple line.
     * @param value           String: String to print
     * @param expandable_data String: Expandable data associated with the debug value to be printed.
     */
    private static void printToWindow(String value, String expandable_data)
    {
        // The window is fetched lazily on first output and then kept for the rest of the process.
        if (message_window == null)
            message_window = DebugMessageWindow.getInstance();

        // Without auto-open, text is still appended to a window that is not open.
        if (auto_open_window && !message_window.isOpen())
            message_window.open();

        // A null expandable_data is what selects a plain line over an expandable item, so callers
        // must not pass null to mean "empty detail".
        if (expandable_data != null)
            message_window.append(value, expandable_data, dflt_open_exp);
        else
            message_window.append(value);
    }

    /**
     *  Internal class to hold information about a timer.
     */
    public static class DebugTimer {
        /**
         * Accumulated milliseconds from earlier running intervals.
         */
        public long total_time;
        /**
         * Wall-clock start of the current interval, or 0 when the timer is stopped.
         */
        public long start_time;
    }

    /**
     * Debug message listener implementation
     */
    private static class DebugMessageListener implements MessageListener {
        /**
         * Add this object as a listener.
         */
        public DebugMessageListener() {
            // The subscription key is the session user id followed by ".DEBUG", so only messages
            // sent to this user reach the listener.
            MessageDispatcher.addMessageListener(EclipseSession.getUserID() + ".DEBUG", this);
        }

        /**
         * Handles the messageReceived() method and prints the contents of a message
         * to the debug output.
         * @param e MessageEvent contains information about the message.
         */
        @Override
        public void messageReceived(MessageEvent e)
        {
            // Print out the message data
            EDynArray msg = e.getMessageData();
            int ct = msg.dcount();
            String s;

            for (int j = 1; j <= ct; j++)
            {
                // Only the first value of each attribute is read; any further values in a message
                // attribute are ignored.
                s = msg.raiseString(j, 1);
                // The "*UD*" prefix marks data to be shown as a tree. The prefix is removed and
                // the rest is passed as a string, which treePrint turns into an EDynArray. That
                // call has no user_id, so it prints for any user.
                if (s.startsWith("*UD*"))
                    Debug.treePrint(s.substring(4));
                else
                    Debug.println(s);
            }
        }

        /**
         * return null
         * @return ContentPane null
         * */
        @Override
        public ContentPane getMessageReceiverContentPane()
        {
            // This listener has no content pane; its messages go only to the debug output.
            return null;
        }
    }

}
