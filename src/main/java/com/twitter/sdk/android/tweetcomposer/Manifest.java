/*
 * Exposes the app's C2D_MESSAGE permission name under this package's Manifest class.
 */
package com.twitter.sdk.android.tweetcomposer;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "com.renralia.g.doubt.permission.C2D_MESSAGE";
  }
}
