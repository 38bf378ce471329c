package com.soldavik.familyphotoframe;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
