/*
 * Runnable that, each time it runs, calls nativeRemoveUserImage() on the SnowglobeEngineJNI given
 * to its constructor.
 */
package com.garmelin.snowglobe.jni;

final class RemoveUserImageTask implements Runnable {

    RemoveUserImageTask(final SnowglobeEngineJNI engine) {
        this.this$0 = engine;
    }

    @Override
    public final void run() {
        this$0.nativeRemoveUserImage();
    }
    
    final SnowglobeEngineJNI this$0;
}
