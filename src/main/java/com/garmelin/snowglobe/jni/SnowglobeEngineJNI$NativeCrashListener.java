package com.garmelin.snowglobe.jni;

/**
 * Notified after native code has reported a crash.
 */
public interface SnowglobeEngineJNI$NativeCrashListener {

	public void onNativeCrashHandled();
}
