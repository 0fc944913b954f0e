package com.garmelin.snowglobe.jni;

import java.util.logging.Logger;

/**
 * JNI bridge to the native snowglobe engine.
 *
 * Calls that touch the GL state are serialized through glLocker.
 */
public class SnowglobeEngineJNI {

	private static final Logger LOGGER = Logger.getLogger(SnowglobeEngineJNI.class.getName());

	/**
	 * Notified when native code reports a crash.
	 */
	private static NativeCrashListener nativeCrashListener;

	/**
	 * "Release done" flag.
	 */
	private volatile boolean released;
	
	/**
	 * Release is in progress.
	 */
	private volatile boolean releaseRequest;

    /**
     * Surface is created.
     */
    private volatile boolean surfaceCreated;

    /**
     * Surface is initialized at least once since creation.
     */
    private volatile boolean surfaceInitialized;

	/**
	 * Set while a synchronized request runs; drawing is skipped meanwhile.
	 */
	private volatile boolean syncRequest;


    /**
     * Full-blown synchronization for engine calls.
     */
    private Object glLocker = new Object();

    static {
        // Runs when the class loads, so every native method below is bound before any instance
        // exists.
        System.loadLibrary("snowglobe-engine");
    }

    private native void nativeCrashMe();

    private native int nativeGetTheme();

    final native void nativeNextTheme();

    private native void nativeOnDraw();

    private native void nativeOnSensorChanged(float x, float y, float z);

    private native void nativeOnSurfaceChange(int width, int height);

    private native void nativeOnSurfaceCreate();

    private native void nativeOnTouchCancelled(int pointerIndex, float x, float y);

    private native void nativeOnTouchMoved(int pointerIndex, float x, float y);

    private native void nativeOnTouchStarted(int pointerIndex, float x, float y);

    private native void nativeOnTouchStopped(int pointerIndex, float x, float y);

    private native void nativeOnTrackballMoved(float x, float y);

    final native void nativePrevTheme();

    private native void nativeRelease();

    final native void nativeRemoveUserImage();

    private native void nativeSetLogging(boolean logging);

    private native void nativeSetTheme(int themeIndex);

    final native void nativeSetUserImage(String path);

    /**
     * Runs the task under glLocker, unless the engine is released or releasing.
     */
    private void syncRequest(Runnable task) {
        // The flags are checked outside the lock, so a release starting just afterwards still
        // waits for this task on glLocker.
        if (!released && !releaseRequest) {
            // Set before taking the lock so onDraw stops queuing new frames while this request
            // waits.
            syncRequest = true;

            synchronized (glLocker) {
                task.run();
                syncRequest = false;
            }
        }
    }

    /**
     * Makes native code crash.
     */
	public void crashMe() {
    	nativeCrashMe();
    }

	/**
	 * @see #nativeGetTheme()
	 *
	 * @return zero, when surface is not created or not initialized, or release
	 *      is in progress; proxy to native method, otherwise
	 */
	public int getTheme() {
        // Returns 0 instead of calling native code before the surface is sized or during release.
        // A real theme 0 looks the same.
        return surfaceCreated && surfaceInitialized &&
        		!releaseRequest ? nativeGetTheme() : 0;
	}

	/**
	 * Activates next theme.
	 */
	public void nextTheme() {
		syncRequest(new NextThemeTask(this));
    }

    /**
     * Draws a frame unless released, releasing or a synchronized request is running.
     */
	public void onDraw() {
		// Draws are dropped, not waited for, while a request or release is pending; that frame is
		// simply skipped.
		if (released || releaseRequest || syncRequest) {
			return;
		}

		synchronized (glLocker) {
			nativeOnDraw();
		}
    }

	/**
	 * Accelerometer change handler.
     *
     * @see #onSensorChanged(float[])
	 */
	public void onSensorChanged(float x, float y, float z) {
		// Input is dropped, unlocked, until both surface flags are set, and during release.
		if (surfaceCreated && surfaceInitialized && !releaseRequest) {
			nativeOnSensorChanged(x, y, z);
		}
	}

    /**
     * Accelerometer change handler. Accepts "values" float array from Android SensorManager object.
     *
     * @param values must have at least 3 elements!
     */
    public void onSensorChanged(float[] values) {
        if (surfaceCreated && surfaceInitialized && !releaseRequest) {
            nativeOnSensorChanged(values[0], values[1], values[2]);
        }
    }
	
	/**
	 * Notify native code of screen width and height.
	 */
	public void onSurfaceChange(int x, int y) {
		// surfaceInitialized is set only after native code has the size, so input is never
		// forwarded before that.
		synchronized (glLocker) {
			nativeOnSurfaceChange(x, y);
            surfaceInitialized = true;
		}
    }

    /**
     * Creates native surface state under glLocker and resets release flags.
     */
	public void onSurfaceCreate() {
		synchronized (glLocker) {
            // Both flags are cleared first so input and getTheme stay off while native state is
            // rebuilt.
            surfaceInitialized = false;
            surfaceCreated = false;

            nativeOnSurfaceCreate();

			// A new surface revives an engine released earlier.
			released = false;
			releaseRequest = false;
			
			surfaceCreated = true;
		}
    }

    /**
     * @see #nativeOnTouchCancelled(int, float, float)
     */
    public void onTouchCancelled(int pointerIndex, float x, float y) {
        if (surfaceCreated && surfaceInitialized && !releaseRequest) {
            nativeOnTouchCancelled(pointerIndex, x, y);
        }
    }

    /**
     * @see #nativeOnTouchMoved(int, float, float)
     */
    public void onTouchMoved(int pointerIndex, float x, float y) {
        if (surfaceCreated && surfaceInitialized && !releaseRequest) {
            nativeOnTouchMoved(pointerIndex, x, y);
        }
    }

    /**
     * @see #nativeOnTouchStarted(int, float, float)
     */
    public void onTouchStarted(int pointerIndex, float x, float y) {
        if (surfaceCreated && surfaceInitialized && !releaseRequest) {
            nativeOnTouchStarted(pointerIndex, x, y);
        }
    }

    /**
     * @see #nativeOnTouchStopped(int, float, float)
     */
    public void onTouchStopped(int pointerIndex, float x, float y) {
        if (surfaceCreated && surfaceInitialized && !releaseRequest) {
            nativeOnTouchStopped(pointerIndex, x, y);
        }
    }

	/**
	 * @see #nativeOnTrackballMoved(float, float)
	 */
	public void onTrackballMoved(float x, float y) {
		if (surfaceCreated && surfaceInitialized && !releaseRequest) {
			nativeOnTrackballMoved(x, y);
		}
	}
	
	/**
	 * Activates previous theme.
	 */
	public void prevTheme() {
		syncRequest(new PrevThemeTask(this));
    }

	/**
	 * Releases native resources under glLocker.
	 */
	public void release() {
        // no more synchronized requests
		releaseRequest = true;

		synchronized(glLocker) {
            surfaceInitialized = false;
            surfaceCreated = false;

            nativeRelease();
			
			// now it IS released, so reset request
			released = true;
			releaseRequest = false;
		}
    }

	/**
	 * Removes current user image.
	 */
	public void removeUserImage() {
		syncRequest(new RemoveUserImageTask(this));
    }

    /**
     * Enables or disables native logging.
     */
    public void setLogging(boolean logging) {
    	nativeSetLogging(logging);
    }

    /**
     * Sets theme. Is possible while surface is created, but not yet passed
     * through onSurfaceChanged.
     *
     * NOTE: UI/preference unsynchronized.
     */
    public void setTheme(int themeIndex) {
        // Applies only in the window between onSurfaceCreate and the first onSurfaceChange; at
        // other times the call is ignored.
        if (surfaceCreated && !surfaceInitialized) {
            nativeSetTheme(themeIndex);
        }
    }

    /**
     * Sets the user image under glLocker.
     *
     * @param path image path
     */
    public void setUserImage(String path) {
    	syncRequest(new UserImageTask(this, path));
    }



    /**
     * Called from native code. Prints the Java stack at that point, then notifies the listener if
     * one is set.
     */
    public static void onNativeCrashReport() {
	    new RuntimeException().printStackTrace();

	    if (nativeCrashListener != null) {
		    nativeCrashListener.onNativeCrashHandled();
	    }
    }

	public static void setNativeCrashListener(NativeCrashListener listener) {
		nativeCrashListener = listener;
    }

	/**
	 * Notified after native code has reported a crash.
	 */
	public interface NativeCrashListener {

		public void onNativeCrashHandled();
	}
}
