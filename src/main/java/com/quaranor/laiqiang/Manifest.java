package com.quaranor.laiqiang;

/** Permissions of this application. */
public final class Manifest {
  /** Permissions that this application requires. */
  public static final class permission {
    /**
     * Permission that we must use the MIPUSH_RECEIVE.
     */
    public static final String MIPUSH_RECEIVE = "com.quaranor.laiqiang.permission.MIPUSH_RECEIVE";
  }
}
