/*
 * Dagger binding for MainActivity. attach looks up the bindings for FFmpeg and for ReactActivity's
 * members, and getDependencies reports both as member-injection needs. injectMembers assigns the
 * ffmpeg field and then lets the supertype binding inject the inherited members. get creates a new
 * activity and injects it the same way.
 */
package com.norrarex;

import com.facebook.react.ReactActivity;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MainActivity$$InjectAdapter extends Binding<MainActivity> implements Provider<MainActivity>, MembersInjector<MainActivity> {
  private Binding<FFmpeg> ffmpeg;
  private Binding<ReactActivity> supertype;

  public MainActivity$$InjectAdapter() {
    super("com.norrarex.MainActivity", "members/com.norrarex.MainActivity", false, MainActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    ffmpeg = (Binding<FFmpeg>) linker.requestBinding("com.github.hiteshsondhi88.libffmpeg.FFmpeg", MainActivity.class, getClass().getClassLoader());
    supertype = (Binding<ReactActivity>) linker.requestBinding("members/com.facebook.react.ReactActivity", MainActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(ffmpeg);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MainActivity get() {
    MainActivity result = new MainActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MainActivity object) {
    // This line writes the package-private field directly, so this class must stay in
    // MainActivity's package.
    object.ffmpeg = ffmpeg.get();
    supertype.injectMembers(object);
  }

}
