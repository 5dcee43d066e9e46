/*
 * Dagger binding that creates VideoDubActivity and injects its FFmpeg field and the members
 * BaseActivity declares. attach must run first, because it resolves both bindings from the Linker.
 * Until then, get and injectMembers would find null bindings. getDependencies reports the two
 * bindings as member-injection dependencies so the graph can check them.
 */
package com.mivador.happygrowup.activity;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.mivador.happygrowup.customview.BaseActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<VideoDubActivity>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Creating new instances via {@code VideoDubActivity()}
 * <li>Injecting fields declared in this type and its supertypes.
 * <li>Satisfying the {@link Provider} contract.
 * </ul>
 */
public final class VideoDubActivity$$InjectAdapter extends Binding<VideoDubActivity>
    implements Provider<VideoDubActivity>, MembersInjector<VideoDubActivity> {
  private Binding<FFmpeg> ffmpeg;
  private Binding<BaseActivity> supertype;

  public VideoDubActivity$$InjectAdapter() {
    // Passes the provide key, the members key, false for not being a singleton, and the class that
    // needs the binding.
    super("com.mivador.happygrowup.activity.VideoDubActivity", "members/com.mivador.happygrowup.activity.VideoDubActivity", false, VideoDubActivity.class);
  }

  @Override public void attach(Linker linker) {
    ffmpeg = (Binding<FFmpeg>) linker.requestBinding("com.github.hiteshsondhi88.libffmpeg.FFmpeg", VideoDubActivity.class, getClass().getClassLoader());
    // The BaseActivity members binding is requested with the flags false and true, unlike the
    // plain request used for FFmpeg.
    supertype = (Binding<BaseActivity>) linker.requestBinding("members/com.mivador.happygrowup.customview.BaseActivity", VideoDubActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(ffmpeg);
    injectMembersBindings.add(supertype);
  }

  @Override public VideoDubActivity get() {
    // Creates the activity through its no-argument constructor, then injects its fields before
    // returning it.
    VideoDubActivity result = new VideoDubActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(VideoDubActivity object) {
    // This class's own field is set first, then injection is handed to the BaseActivity members
    // binding for inherited fields.
    object.ffmpeg = ffmpeg.get();
    supertype.injectMembers(object);
  }

}
