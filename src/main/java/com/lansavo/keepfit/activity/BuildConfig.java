package com.lansavo.keepfit.activity;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
