/*
 * Declares this app's C2D_MESSAGE permission name as a string constant.
 */
package de.quarotor.geile_karre;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "de.quarotor.geile_karre.permission.C2D_MESSAGE";
  }
}
