/*
 * Registers this app's native parts with React Native: one view manager, ReactMapViewManager, and
 * two modules, ControlApiModule and ConfigApiModule. Each class is created by reflection through a
 * public constructor that takes a ReactApplicationContext, so every listed class must declare one.
 * The two factory methods handle failures differently: a view manager that fails is skipped on its
 * own, while a module failure stops the loop and returns only the modules built before it.
 */
package com.zalrerix.aws.cropper.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class LDReactPackage implements ReactPackage {

    /**
     * @return 列表ViewManager,就是我们所说的ReactNative可以使用的view,封装成一个类集合
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<Class<? extends SimpleViewManager>> viewList = new ArrayList<>();

        // Further SimpleViewManager classes added to this list are created the same way.
        viewList.add(ReactMapViewManager.class);

        List<ViewManager> viewManagers = new ArrayList<>();
        for (Class<? extends SimpleViewManager> viewClass : viewList) {
            try {
                Constructor constructor = viewClass.getConstructor(ReactApplicationContext.class);
                SimpleViewManager viewManager = (SimpleViewManager)constructor.newInstance(reactContext);
                viewManagers.add(viewManager);
            }  catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return viewManagers;
    }


    /**
     * @return 列表Module , 就是我们所说的ReactNative可以调用的 java方法模块
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // One try wraps the whole loop, so if ControlApiModule fails, ConfigApiModule is never
        // created.
        try {
            List<Class<? extends ReactContextBaseJavaModule>> moduleList = new ArrayList<>();
            moduleList.add(ControlApiModule.class);
            moduleList.add(ConfigApiModule.class);
            for (Class<? extends ReactContextBaseJavaModule> moduleClass : moduleList) {
                Constructor constructor = moduleClass.getConstructor(ReactApplicationContext.class);
                ReactContextBaseJavaModule baseModule = (ReactContextBaseJavaModule)constructor.newInstance(reactContext);
                modules.add(baseModule);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return modules;
    }
}
