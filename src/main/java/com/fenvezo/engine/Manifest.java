package com.fenvezo.engine;

public final class Manifest {
  /**
   * The two names differ in form: only C2D_MESSAGE has a ".permission" segment.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.fenvezo.engine.permission.C2D_MESSAGE";
    public static final String INTERNAL_RECEIVER = "com.fenvezo.engine.INTERNAL_RECEIVER";
  }
}
