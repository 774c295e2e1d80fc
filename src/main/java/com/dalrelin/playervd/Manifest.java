/*
 * Holds the app's custom permission name, built on its own package prefix.
 */
package com.dalrelin.playervd;

public final class Manifest {
  public static final class permission {
    /**
     * For push notification
     */
    public static final String C2D_MESSAGE = "com.dalrelin.playervd.permission.C2D_MESSAGE";
  }
}
