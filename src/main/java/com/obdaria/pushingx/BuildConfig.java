package com.obdaria.pushingx;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
