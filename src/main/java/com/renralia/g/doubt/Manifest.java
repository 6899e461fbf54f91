/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.renralia.g.doubt;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "com.renralia.g.doubt.permission.C2D_MESSAGE";
  }
}
