/*
 * Runnable that, each time it runs, calls nativeNextTheme() on the SnowglobeEngineJNI given to its
 * constructor.
 */
package com.garmelin.snowglobe.jni;

final class NextThemeTask implements Runnable {

    NextThemeTask(final SnowglobeEngineJNI engineInstance) {
        this$0 = engineInstance;
    }

    @Override
    public final void run() {
        this$0.nativeNextTheme();
    }
    
    final SnowglobeEngineJNI this$0;
}
