/*
 * Hosts the GL snow globe. onCreate wires a SnowglobeRenderer to the surface view for drawing,
 * keys and touches, loads the stored image and theme preferences, and attaches the button
 * listeners. Image picks go to ImageSelectionActivity and come back as a file path, which is
 * stored and passed to the renderer. Pausing stops the sensors, saves the theme index and pauses
 * the GL view, and resuming undoes this. The splash logo is hidden by SplashHideTask once the
 * surface is ready, and the saved instance state keeps it hidden after the activity is recreated.
 */
package com.garmelin.snowglobe;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.garmelin.snowglobe.image.UserImagePrefs;
import com.garmelin.snowglobe.render.SnowglobeRenderer;
import com.garmelin.snowglobe.render.SurfaceListener;
import com.garmelin.snowglobe.theme.ThemePrefs;

/**
 * Main activity hosting the snow globe GL view.
 */
public class SnowglobeActivity extends Activity
{
	SnowglobeRenderer renderer;

	@SuppressWarnings("boxing")
	final void updateRemoveButton()
	{
		this.removeImageButton.setEnabled(this.selectedImage.hasUserImage());
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// The pick button is re-enabled for every result, including a cancel; only RESULT_OK
		// carries an "image_path" extra.
		if (requestCode == SELECT_IMAGE)
		{
			this.pickImageButton.setEnabled(true);
			if (resultCode == RESULT_OK)
			{
				final String imagePath = data.getStringExtra("image_path"); //$NON-NLS-1$

				this.selectedImage.setUserImagePath(imagePath);
				this.renderer.setUserImage(imagePath);
				updateRemoveButton();
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onContentChanged()
	{
		super.onContentChanged();

		// These lookups run inside setContentView, so the fields are ready for the rest of
		// onCreate.
		this.surfaceView = findViewById(R.id.gl_surface);
		this.pickImageButton = findViewById(R.id.pick_image_button);
		this.removeImageButton = findViewById(R.id.remove_image_button);
		this.nextThemeButton = findViewById(R.id.next_theme_button);
		this.prevThemeButton = findViewById(R.id.prev_theme_button);
		this.logoButton = findViewById(R.id.logo_button);
		this.splashLogo = findViewById(R.id.splash_logo);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		((DowSnowglobeApp) getApplication()).clearOldFiles();

		this.handler = new Handler();

		// The preferences must exist before the renderer's surface callbacks fire, because
		// RendererCallbacks reads them.
		this.selectedImage = new UserImagePrefs(this);
		this.themeSettings = new ThemePrefs(this);

		this.renderer = new SnowglobeRenderer(this);
		this.renderer.enableSensorRotation();
		this.renderer.setSurfaceListener(this.rendererListener);

		this.surfaceView.setRenderer(this.renderer);
		this.surfaceView.setOnKeyListener(this.renderer);
		this.surfaceView.setOnTouchListener(this.renderer);

		updateRemoveButton();

		this.pickImageButton.setOnClickListener(new PickImageButtonListener(this));
		this.nextThemeButton.setOnClickListener(new NextThemeClickListener(this));
		this.prevThemeButton.setOnClickListener(new PrevThemeClickListener(this));
		this.removeImageButton.setOnClickListener(new RemoveImageClickListener(this));
		this.logoButton.setOnClickListener(new LogoClickListener(this));
		// Skips the splash when the activity is recreated after the logo had already been hidden.
		if (savedInstanceState != null && savedInstanceState.getBoolean("splash_was_shown", false))
		{
			this.splashLogo.setVisibility(View.GONE);
		}
		// Start time read by SplashHideTask, which keeps the logo up for a minimum time.
		this.startTime = SystemClock.uptimeMillis();
	}

	@Override
	protected void onPause()
	{
		this.renderer.stopSensors();
		// Theme is saved on every pause, and GL resources freed only on a real exit. The release is
		// queued to the GL thread before onPause stops it.
		this.themeSettings.setThemeIndex(this.renderer.getTheme());
		if (isFinishing())
		{
			this.surfaceView.queueEvent(new RendererReleaseTask(this));
		}
		this.surfaceView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		this.surfaceView.onResume();
		this.renderer.startSensors();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (this.splashLogo.getVisibility() != View.VISIBLE)
		{
			outState.putBoolean("splash_was_shown", true); //$NON-NLS-1$
		}
	}

	@Override
	public boolean onTrackballEvent(final MotionEvent evt)
	{
		// Falls back to the default handling only when the renderer doesn't consume the trackball
		// event.
		return this.renderer.handleTrackballEvent(evt) || super.onTrackballEvent(evt);
	}

	Button pickImageButton;
	private Button removeImageButton;
	private Button nextThemeButton;
	private Button prevThemeButton;
	private Button logoButton;
	/**
	 * Field initialisers run before onCreate, so this listener exists when setSurfaceListener is
	 * called.
	 */
	private SurfaceListener rendererListener = new RendererCallbacks(this);
	private GLSurfaceView surfaceView;
	UserImagePrefs selectedImage;
	ThemePrefs themeSettings;
	View splashLogo;
	long startTime;
	Handler handler;
	/**
	 * Created with the activity, so it is ready before RendererCallbacks posts it.
	 */
	Runnable hideSplashTask = new SplashHideTask(this);

	private static final int SELECT_IMAGE = 1123;
}
