package com.tellalia.jinqu;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
