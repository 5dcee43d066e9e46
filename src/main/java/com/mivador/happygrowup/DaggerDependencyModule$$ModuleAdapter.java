/*
 * Dagger module adapter for DaggerDependencyModule, written by hand because annotation processing
 * is off. It names the two activities the module injects and contributes the FFmpeg binding.
 */
package com.mivador.happygrowup;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class DaggerDependencyModule$$ModuleAdapter extends ModuleAdapter<DaggerDependencyModule> {
  private static final String[] INJECTS = {"members/com.norrarex.MainActivity", "members/com.mivador.happygrowup.activity.VideoDubActivity"};
  private static final Class<?>[] STATIC_INJECTIONS = {};
  private static final Class<?>[] INCLUDES = {};

  public DaggerDependencyModule$$ModuleAdapter() {
    super(DaggerDependencyModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override
  public void getBindings(BindingsGroup bindings, DaggerDependencyModule module) {
    bindings.contributeProvidesBinding("com.github.hiteshsondhi88.libffmpeg.FFmpeg", new ProvideFFmpegProvidesAdapter(module));
  }

  /**
   * Provides the FFmpeg instance through DaggerDependencyModule.provideFFmpeg, once per graph.
   */
  public static final class ProvideFFmpegProvidesAdapter extends ProvidesBinding<FFmpeg> implements Provider<FFmpeg> {
    private final DaggerDependencyModule module;

    public ProvideFFmpegProvidesAdapter(DaggerDependencyModule module) {
      super("com.github.hiteshsondhi88.libffmpeg.FFmpeg", true, "com.mivador.happygrowup.DaggerDependencyModule", "provideFFmpeg");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public FFmpeg get() {
      return module.provideFFmpeg();
    }
  }
}
