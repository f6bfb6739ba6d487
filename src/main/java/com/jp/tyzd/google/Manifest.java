/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.jp.tyzd.google;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.jp.tyzd.google.permission.C2D_MESSAGE";
  }
}
