package com.garmelin.snowglobe;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;

import com.garmelin.snowglobe.image.UserImagePrefs;
import com.garmelin.snowglobe.jni.SnowglobeEngineJNI;
import com.garmelin.snowglobe.logging.LogCatHandler;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Main application class.
 */
public class DowSnowglobeApp extends Application implements SnowglobeEngineJNI.NativeCrashListener
{
	/**
	 * Clears old files from the user image directory.
	 */
	@SuppressWarnings("boxing")
	public final void clearOldFiles()
	{
		final UserImagePrefs pref = new UserImagePrefs(this);
		final String imagePath;
		if (pref.hasUserImage())
		{
			imagePath = pref.getUserImagePath();
		}
		else
		{
			imagePath = "";
		}

		final String noMediaPath = noMediaFile.getAbsolutePath();
		// listFiles returns null if the directory is missing or unreadable; nothing is deleted
		// then.
		final File[] files = getAppDir().listFiles();
		if (files != null)
		{
			for (final File f : files)
			{
				final String path = f.getAbsolutePath();
				if (path.equals(imagePath) == false && path.equals(noMediaPath) == false)
				{
					f.delete();
				}
			}
		}
	}

	private static File appDir;

	/**
	 * Returns the app-specific directory in the external storage in which user images are saved; if this is called
	 * for the first time, the directory is created if necessary and a nomedia file is created so that pictures
	 * aren't picked up by Media Scanner.
	 */
	public static File getAppDir()
	{
		if (noMediaReady == false && (appDir.exists() || appDir.mkdirs()))
		{
			try
			{
				noMediaReady = noMediaFile.exists() || noMediaFile.createNewFile();
			}
			catch (final IOException ex)
			{
				LOG.log(Level.SEVERE, "", ex); //$NON-NLS-1$
			}
		}

		return appDir;
	}

	private static File noMediaFile;
	private static boolean noMediaReady;

	@Override
	public void onCreate()
	{
		super.onCreate();

		LogCatHandler.install("dow-snowglobe"); //$NON-NLS-1$

		assets = getAssets();

		final File external = Environment.getExternalStorageDirectory();
		// Built on every application start; must run before getAppDir or clearOldFiles is used.
		appDir = new File(external, "/Android/data/" + getPackageName() + "/"); //$NON-NLS-1$ //$NON-NLS-2$
		noMediaFile = new File(appDir, ".nomedia"); //$NON-NLS-1$

		// set engine exception handler
		SnowglobeEngineJNI.setNativeCrashListener(this);
	}

	public static AssetManager assets;

	@Override
	public void onNativeCrashHandled()
	{
		startActivity(new Intent(this, CrashHandlerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private static final Logger LOG = Logger.getLogger(DowSnowglobeApp.class.getName());
}
