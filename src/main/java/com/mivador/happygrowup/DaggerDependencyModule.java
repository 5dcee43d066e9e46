/*
 * Dagger module that lists MainActivity and VideoDubActivity as injection targets and supplies
 * FFmpeg built from the module's context.
 */
package com.mivador.happygrowup;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.mivador.happygrowup.activity.VideoDubActivity;
import com.norrarex.MainActivity;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(injects = {MainActivity.class, VideoDubActivity.class})
public class DaggerDependencyModule {

    private final Context context;

    public DaggerDependencyModule(Context context) {
        this.context = context;
    }

    // Singleton scope gives one FFmpeg per object graph, created on first request.
    @Provides
    @Singleton
    FFmpeg provideFFmpeg() {
        return FFmpeg.getInstance(context);
    }
}
