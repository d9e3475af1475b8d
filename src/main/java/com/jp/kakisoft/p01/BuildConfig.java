package com.jp.kakisoft.p01;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
