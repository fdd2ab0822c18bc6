/*
 * Gates android.util.Log calls on one static level: info prints only at level 3 or above, error
 * prints above 0, and the default is 1.
 */
package com.garrirex.util;

import android.util.Log;

public final class AppLog {
    private static int logLevel = 1; 
    
    public static void setLogLevel(int level){
    	logLevel = level;
    }
    
    public static void info(String logTag,String message){
        if (logLevel >= 3) {
            Log.i(logTag, message);
        }
    }
    
    public static void error(String logTag,String message){
        if (logLevel > 0) {
            Log.e(logTag, message);
        }
    }
}
