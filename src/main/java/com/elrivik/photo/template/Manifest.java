/*
 * Declares one permission-name string constant inside a nested permission class.
 */
package com.elrivik.photo.template;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.cta.cute.mini.stickers.permission.C2D_MESSAGE"; 
  }
}
