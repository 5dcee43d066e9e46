/*
 * Stand-in for React Native's ReactNativeHost. It builds the native modules of the application's
 * packages and keeps them by their names. callNativeMethod is JavaScript's side of the bridge
 * (NativeModules.<module>.<method>(...)): it runs a @ReactMethod off the UI thread, as React
 * Native does, turning JavaScript objects (Maps) into ReadableMaps.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableNativeMap;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ReactNativeHost {
    private final Application application;
    private final Map<String, NativeModule> modules = new HashMap<>();
    private final ExecutorService nativeModulesThread = Executors.newSingleThreadExecutor();

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected abstract List<ReactPackage> getPackages();

    void createNativeModules(Activity currentActivity) {
        ReactApplicationContext context = new ReactApplicationContext(application);
        context.onHostResume(currentActivity);
        modules.clear();
        for (ReactPackage reactPackage : getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
        }
    }

    public void callNativeMethod(String moduleName, String methodName, Object... args) throws Exception {
        NativeModule module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Map) {
                args[i] = new ReadableNativeMap((Map<?, ?>) args[i]);
            }
        }
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                // Blocks with get() until the method has returned, so callJs is synchronous for
                // the tests. In React Native, a JavaScript call to a void @ReactMethod is queued,
                // and JavaScript goes on without waiting.
                nativeModulesThread.submit(() -> method.invoke(module, args)).get();
                return;
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + methodName + " in " + moduleName);
    }
}
