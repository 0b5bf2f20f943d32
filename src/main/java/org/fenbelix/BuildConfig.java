package org.fenbelix;

public final class BuildConfig { public static final boolean DEBUG = false; }
