package com.garmelin.snowglobe.jni;

/**
 * Sets the user image on the engine.
 */
final class UserImageTask implements Runnable {

	/**
	 * Run under glLocker through syncRequest, so the native call does not overlap a draw.
	 */
	final SnowglobeEngineJNI jni;
	private final String path;

	UserImageTask(SnowglobeEngineJNI jni, String path) {
		this.jni = jni;
		this.path = path;
	}

	@Override
	public final void run() {
		jni.nativeSetUserImage(path);
	}
}
