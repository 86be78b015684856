/*
 * Holds the names of the app's two custom permissions as string constants for code to refer to.
 */
package com.android.marrym;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.android.marrym.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.android.marrym.permission.MIPUSH_RECEIVE";
  }
}
