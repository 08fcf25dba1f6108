/*
 * Wraps android.util.Log, tagging each message with the simple name of the given class. Only e and
 * d append a caller file name and line number, and LOGLEVEL decides which methods write anything.
 * The fd methods send an analytics event to FlurryAgent, with optional string parameters, and also
 * write it at debug level.
 */
package lorveRel.belvizo.util;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class Log {

    /**
     * Error logging needs level 0 or above; every other level needs 2 or above.
     */
    public static final int LOGLEVEL = 2;

    public static void e(Class<?> c, String info){
        // Reads the file name and line number from frame 3 of the current thread's stack trace;
        // the trace is captured even when the level check below suppresses the message.
        String callerSrcFileName = Thread.currentThread().getStackTrace()[3].getFileName();
        int callerLineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();
        if (LOGLEVEL >= 0)
            android.util.Log.e(c.getSimpleName(), info + "["+ callerSrcFileName + "|"  + callerLineNumber + "]");
    }

    public static void d(Class<?> c, String info){
        String callerSrcFileName = Thread.currentThread().getStackTrace()[3].getFileName();
        int callerLineNumber = Thread.currentThread().getStackTrace()[3].getLineNumber();
        if (LOGLEVEL >= 2)
            android.util.Log.d(c.getSimpleName(), info + "["+ callerSrcFileName + "|" + callerLineNumber + "]");
    }

    public static void i(Class<?> c, String info){
        if (LOGLEVEL >= 2)
            android.util.Log.i(c.getSimpleName(), info);
    }

    public static void w(Class<?> c, String info){
        if (LOGLEVEL >= 2)
            android.util.Log.w(c.getSimpleName(), info);
    }

    public static void v(Class<?> c, String info){
        if (LOGLEVEL >= 2)
            android.util.Log.v(c.getSimpleName(), info);
    }

    //fd = flurry debug
    public static void fd(String eventId) {
        // The event is sent to FlurryAgent whatever LOGLEVEL is, since only the debug echo checks
        // it.
        FlurryAgent.logEvent(eventId);
        d(FlurryAgent.class, eventId);
    }

    public static void fd(String eventId, String name, String value){
        // Each overload packs its name-value pairs into a new map and delegates to fd(eventId,
        // params); a repeated name keeps only its last value.
        HashMap<String, String> map = new HashMap<>();
        map.clear();
        map.put(name, value);
        fd(eventId, map);
    }

    public static void fd(String eventId, String name1, String value1, String name2, String value2){
        HashMap<String, String> map = new HashMap<>();
        map.clear();
        map.put(name1, value1);
        map.put(name2, value2);
        fd(eventId, map);
    }

    public static void fd(String eventId, String name1, String value1, String name2, String value2, String name3, String value3){
        HashMap<String, String> map = new HashMap<>();
        map.clear();
        map.put(name1, value1);
        map.put(name2, value2);
        map.put(name3, value3);
        fd(eventId, map);
    }

    public static void fd(String eventId, Map<String, String> params) {
        FlurryAgent.logEvent(eventId, params);
        d(FlurryAgent.class, eventId + params.toString());
    }

}
