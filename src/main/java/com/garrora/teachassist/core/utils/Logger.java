/*
 * Static logging wrappers that prefix each message with the caller's class, method and line, in
 * the form [MainActivity:onCreate:42]: . The d overloads write at verbose priority, like v, and
 * overloads without a tag use the tag teach.
 */
package com.garrora.teachassist.core.utils;

import android.text.TextUtils;
import android.util.Log;

public final class Logger {

  private final static String TAG = "teach";

  public static void d() {
    Log.v(TAG, getLocation());
  }
 
  public static void d(String message) {
    Log.v(TAG, getLocation() + message);
  }

  public static void d(String tag, String message) {
    Log.v(tag, getLocation() + message);
  }
 
  public static void i(String tag, String message) {
    Log.i(tag, getLocation() + message);
  }

  public static void i(String message) {
    Log.i(TAG, getLocation() + message);
  }
 
  public static void i() {
    Log.i(TAG, getLocation());
  }

  public static void w(String tag, String message) {
    Log.w(tag, getLocation() + message);
  }

  public static void v(String message) {
    Log.v(TAG, getLocation() + message);
  }
 
  public static void v(String tag, String message) {
    Log.v(tag, getLocation() + message);
  }
 
  public static void e(String message) {
    Log.e(TAG, getLocation() + message);
  }
 
  public static void e(String tag, String message) {
    Log.e(tag, getLocation() + message);
  }
 
  public static void e(String message, Throwable e) {
    Log.e(TAG, getLocation() + message, e);
  }
 
  public static void e(Throwable e) {
    Log.e(TAG, getLocation(), e);
  }
 
  public static void e(Throwable e, String message) {
    Log.e(TAG, getLocation() + message, e);
  }
 
  public static void e() {
    Log.e(TAG, getLocation());
  }

  /**
   * Walks the current stack. Frames before the first Logger frame, such as getStackTrace itself,
   * are skipped, and the first frame after that outside Logger is the caller. startsWith also
   * treats Logger's nested classes as Logger frames.
   */
  private static String getLocation() {
    final String logClassName = Logger.class.getName();
    final StackTraceElement[] traces = Thread.currentThread().getStackTrace();
    boolean found = false;
 
    for (StackTraceElement trace : traces) {
      try {
        if (found) {
          if (!trace.getClassName().startsWith(logClassName)) {
            // The class is loaded only to get its simple name. If it cannot be found, the error is
            // logged and the walk moves on to the next frame.
            Class<?> clazz = Class.forName(trace.getClassName());
            return "[" + getClassName(clazz) + ":" + trace.getMethodName() + ":" + trace.getLineNumber() + "]: ";
          }

        } else if (trace.getClassName().startsWith(logClassName)) {
          found = true;
        }
      } catch (ClassNotFoundException e) {
        Log.e("ClassNotFoundException", e.getMessage());
      }

    }
 
    // Returned when no caller frame follows the Logger frames.
    return "[]: ";
  }
 
  private static String getClassName(Class<?> clazz) {
    if (clazz != null) {
      if (!TextUtils.isEmpty(clazz.getSimpleName())) {
        return clazz.getSimpleName();
      }
 
      // Anonymous classes have an empty simple name, so the search climbs to the enclosing class;
      // a Runnable inside MainActivity is logged as MainActivity.
      return getClassName(clazz.getEnclosingClass());
    }
 
    return "";
  }
}
