/*
 * Acts as the GL renderer that drives the native engine: GLSurfaceView callbacks create, size and
 * draw it, while touches pass through a multi-touch listener and EngineTouchCallback, trackball
 * moves go directly, and accelerometer readings arrive through AccelerometerListener, which reads
 * this object's engine and rotation flag. Theme and user-image calls pass straight to the engine.
 * A SurfaceListener hears of creation and size changes only after the engine has handled them.
 */
package com.garmelin.snowglobe.render;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.garmelin.snowglobe.jni.SnowglobeEngineJNI;
import com.garmelin.snowglobe.touch.MultiTouchListener;
import com.garmelin.snowglobe.touch.TouchCallback;
import com.garmelin.snowglobe.touch.TouchEventSink;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer. Drives the native engine and forwards touch, trackball and
 * accelerometer input to it.
 */
public final class SnowglobeRenderer implements GLSurfaceView.Renderer, View.OnTouchListener, View.OnKeyListener {

    /**
     * Listeners gets called, when GL context is created and changed.
     */
    private SurfaceListener surfaceListener;

    private FpsCounter fpsCounter;

    /**
     * Native engine.
     */
    SnowglobeEngineJNI engine;

    /**
     * Touch listener.
     */
    private TouchEventSink touchListener;

    /**
     * Touch callback for notifying engine about touch actions.
     */
    private TouchCallback touchCallback = new EngineTouchCallback(this);

    /**
     * Is rotation with device enabled (accelerometer).
     */
    boolean sensorRotationEnabled;

    /**
     * Sensor manager.
     */
    private SensorManager sensorManager;

    /**
     * Accelerometer.
     */
    private Sensor accelerometer;

    /**
     * Sensor listener.
     */
    private SensorEventListener sensorListener = new AccelerometerListener(this);

    /**
     * Display for screen orientation detection.
     */
    private Display display;

    /**
     * Context.
     */
    private Context context;

    public SnowglobeRenderer(Context context) {
        this.context = context;

        engine = new SnowglobeEngineJNI();
        engine.setLogging(false);

        fpsCounter = new FpsCounter();

        // create touch listener (and all required subobjects)
        touchListener = new MultiTouchListener();
        // Touches reach the engine as slot indices through touchCallback; wiring it here means it
        // is set before any onTouch.
        touchListener.setListener(touchCallback);

        // create sensor stuff
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Construction fails with NullPointerException when the device reports no default
        // accelerometer.
        if (accelerometer == null) {
            throw new NullPointerException("accelerometer is null");
        }

        initDisplay(context);
    }

    /**
     * Store display object for easiness of its proper orientation obtaining.
     */
    private void initDisplay(Context context) {
        display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        getDisplayRotation();
    }

    final int getDisplayRotation() {
        // Display.getRotation exists from Froyo on; older releases fall back to getOrientation.
        // AccelerometerListener compares the result with Surface rotation constants.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ?
                display.getRotation() : display.getOrientation();
    }

    // setters

    public final void enableSensorRotation() {
        sensorRotationEnabled = true;
    }

    public final void setTheme(int themeIndex) {
        // Applied only between onSurfaceCreated and onSurfaceChanged, the one state where the
        // engine accepts a theme; otherwise it is silently ignored, so
        // SurfaceListener.onSurfaceCreated is the place to call it.
        engine.setTheme(themeIndex);
    }

    public final void setSurfaceListener(SurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    public final void setUserImage(String path) {
        // Runs under the engine's GL lock, holding off drawing, and is skipped while the engine is
        // released or releasing; nextTheme, prevTheme and removeUserImage work the same way.
        engine.setUserImage(path);
    }

    /**
     * @see View#onTrackballEvent(MotionEvent)
     */
    public final boolean handleTrackballEvent(MotionEvent event) {

        // Only moves are consumed; other trackball actions return false so the view handles them.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float trackballY = event.getY();
            float trackballX = event.getX();

            engine.onTrackballMoved(trackballX, trackballY);

            return true;
        }

        return false;
    }

    /**
     * Releases the engine.
     */
    public final void release() {
        // Afterwards drawing and synchronized engine calls are skipped until onSurfaceCreated runs
        // again.
        engine.release();
    }

    /**
     * Stops listening to the accelerometer.
     */
    public final void stopSensors() {
        sensorManager.unregisterListener(sensorListener);
    }

    /**
     * Starts listening to the accelerometer.
     */
    public final void startSensors() {
        // Uses the fastest rate; pair with stopSensors, as the registration lasts until
        // unregistered.
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Next theme.
     */
    public final void nextTheme() {
        engine.nextTheme();
    }

    /**
     * Previous theme.
     */
    public final void prevTheme() {
        engine.prevTheme();
    }

    public final void removeUserImage() {
        engine.removeUserImage();
    }

    public final int getTheme() {
        // Zero until the surface is created and sized, and while a release is pending.
        return engine.getTheme();
    }

    /* (non-Javadoc)
     * @see android.opengl.GLSurfaceView.Renderer#onDrawFrame(javax.microedition.khronos.opengles.GL10)
     */
    @Override
    public final void onDrawFrame(GL10 gl) {
        engine.onDraw();

        // Counted even when the engine skipped the frame because it was released, releasing or
        // busy with a synchronized request.
        fpsCounter.countFrame();
    }

    /* (non-Javadoc)
     * @see android.opengl.GLSurfaceView.Renderer#onSurfaceChanged(javax.microedition.khronos.opengles.GL10, int, int)
     */
    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // Refreshed because a size change can come with a new display rotation.
        initDisplay(context);

        // After this the engine accepts input and getTheme, and ignores setTheme; the listener is
        // told afterwards.
        engine.onSurfaceChange(width, height);

        if (surfaceListener != null) {
            surfaceListener.onSurfaceChanged(this);
        }
    }

    /* (non-Javadoc)
     * @see android.opengl.GLSurfaceView.Renderer#onSurfaceCreated(javax.microedition.khronos.opengles.GL10, javax.microedition.khronos.egl.EGLConfig)
     */
    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs first so the listener's onSurfaceCreated sees a created but unsized surface, where
        // setTheme takes effect.
        engine.onSurfaceCreate();

        if (surfaceListener != null) {
            surfaceListener.onSurfaceCreated(this);
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // MultiTouchListener always returns true, so touches are consumed.
        return touchListener.onTouch(view, event);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
     */
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        return false;
    }
}
