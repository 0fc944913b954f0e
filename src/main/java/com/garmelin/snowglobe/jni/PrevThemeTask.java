/*
 * Runnable that, each time it runs, calls nativePrevTheme() on the SnowglobeEngineJNI given to its
 * constructor.
 */
package com.garmelin.snowglobe.jni;

final class PrevThemeTask implements Runnable {

    PrevThemeTask(final SnowglobeEngineJNI engineInstance) {
        this$0 = engineInstance;
    }

    @Override
    public final void run() {
        this$0.nativePrevTheme();
    }
    
    final SnowglobeEngineJNI this$0;
}
