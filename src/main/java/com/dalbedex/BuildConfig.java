package com.dalbedex;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
