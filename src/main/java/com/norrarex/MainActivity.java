/*
 * Main React Native activity, hosting the JavaScript component "studyapp". On creation it requests
 * storage permission, has its FFmpeg field filled from the dependency graph, and then loads the
 * FFmpeg binary with that field.
 */
package com.norrarex;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.mivador.happygrowup.DaggerDependencyModule;
import com.mivador.happygrowup.utils.FFmpegUtil;
import com.mivador.happygrowup.utils.PermissionUtil;

import dagger.ObjectGraph;

import javax.inject.Inject;

public class MainActivity extends ReactActivity {
    @Inject
    FFmpeg ffmpeg;


    public static MainActivity mainActivity;
    public static MainActivity getInstance(){
        return mainActivity;
    }
  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   */
 @Override
  protected String getMainComponentName() {
    return "studyapp";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      PermissionUtil.verifyStoragePermissions(this);

      // Injection must finish before the next line, because that line uses the ffmpeg field that
      // injection assigns.
      ObjectGraph.create(new DaggerDependencyModule(this)).inject(this);
      FFmpegUtil.loadFFmpegBinary(ffmpeg,this);

  }
}
