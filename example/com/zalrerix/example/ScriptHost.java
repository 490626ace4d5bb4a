/*
 * Stands up the library inside Robolectric and gives the script one method for each thing the JS
 * side or the user can do. The constructor builds the application, an activity, a React context,
 * the package's modules keyed by name and the first view manager's view, lays that view out at 720
 * px square and fires its surface callbacks. ShadowReactContext.reset routes every event the
 * library sends toward JS into print. call, prop and command find annotated methods by reflection
 * and turn JSON text into Java and React values through convert and readable; tap and drag
 * dispatch MotionEvents. Almost every action ends in idle, which runs the main looper and prints
 * activities started, so output follows the action that caused it.
 */
package com.zalrerix.example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zalrerix.aws.cropper.react.LDReactPackage;
import com.zalrerix.stubs.ShadowReactContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * The React Native host's part, under Robolectric: the app, an Activity, a ReactApplicationContext,
 * the modules and view managers from LDReactPackage, and one RCTMapView. Each method does what the
 * JS side or the user would do; every event the library emits goes to the printer.
 */
public class ScriptHost {
    /**
     * View id given to the map view.
     */
    public static final int VIEW_TAG = 11;
    /**
     * Width and height in pixels used for layout, the surface size and snapshots.
     */
    public static final int VIEW_SIZE = 720;

    public final Application application;
    public final Activity activity;
    public final ReactApplicationContext reactContext;
    /**
     * Keeps the package's module order; a later module reporting the same name replaces the
     * earlier one.
     */
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    public final ViewManager mapManager;
    public final View mapView;
    /**
     * HTML escaping is off so characters such as <, > and = print literally in JSON output.
     */
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final StringBuilder out;

    public ScriptHost(StringBuilder out) throws Exception {
        this.out = out;
        // Set before anything is created, so events emitted while modules and the view are built
        // below are printed too.
        ShadowReactContext.reset(event -> print(describe(event)));
        application = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext = new ReactApplicationContext(application);
        // Resuming with the activity lets modules that need the current activity find it.
        reactContext.onHostResume(activity);
        LDReactPackage reactPackage = new LDReactPackage();
        for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
            modules.put(module.getName(), module);
        }
        // Only the first view manager is used.
        mapManager = reactPackage.createViewManagers(reactContext).get(0);
        // createViewInstance is protected; reflection yields a view without going through a UI
        // manager.
        Method create = ViewManager.class.getDeclaredMethod("createViewInstance", ThemedReactContext.class);
        create.setAccessible(true);
        mapView = (View) create.invoke(mapManager, new ThemedReactContext(reactContext, activity));
        mapView.setId(VIEW_TAG);
        activity.setContentView(mapView, new ViewGroup.LayoutParams(VIEW_SIZE, VIEW_SIZE));
        // Measuring and laying out here gives the view its size before the surface callbacks
        // report the same size.
        mapView.measure(View.MeasureSpec.makeMeasureSpec(VIEW_SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(VIEW_SIZE, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, VIEW_SIZE, VIEW_SIZE);
        ShadowSurfaceView.FakeSurfaceHolder holder = surfaceHolder();
        // Walks a copy so callbacks that add or remove callbacks while running don't change the
        // list being iterated.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            // Created then changed with the same 720 x 720 RGBA_8888 size, in the order a real
            // surface reports them.
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, VIEW_SIZE, VIEW_SIZE);
        }
        idle(0);
    }

    private ShadowSurfaceView.FakeSurfaceHolder surfaceHolder() {
        return ((ShadowSurfaceView) shadowOf(mapView)).getFakeSurfaceHolder();
    }

    /**
     * Calls a @ReactMethod by name with JSON arguments; a Promise parameter gets one that reports
     * its outcome. Returns the resolved value, or "reject: code" for a rejection, or null when the
     * promise is not settled yet.
     */
    public Object call(String moduleName, String methodName, String jsonArgs) throws Exception {
        NativeModule module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no module " + moduleName);
        }
        JsonElement[] args = jsonArray(jsonArgs);
        // The first public method, inherited ones included, with this name and @ReactMethod wins;
        // overloads are not told apart.
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            AtomicReference<Object> settled = new AtomicReference<>();
            int next = 0;
            // JSON arguments are consumed in order by non-Promise parameters only: for (String,
            // int, Promise) and ["a"], the values are "a", 0 and a reporting proxy.
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Promise.class) {
                    values[i] = promise(moduleName + "." + methodName, settled);
                } else {
                    values[i] = convert(next < args.length ? args[next++] : null, types[i]);
                }
            }
            method.invoke(module, values);
            idle(0);
            // Only a promise settled before idle(0) returns is seen here; one settled later still
            // prints but this returns null.
            return settled.get();
        }
        throw new IllegalArgumentException("no method " + moduleName + "." + methodName);
    }

    /**
     * Sets a view prop by its @ReactProp name.
     */
    public void prop(String name, String jsonValue) throws Exception {
        for (Method method : mapManager.getClass().getMethods()) {
            ReactProp reactProp = method.getAnnotation(ReactProp.class);
            if (reactProp != null && reactProp.name().equals(name)) {
                // Parameter 0 of a prop setter is the view, parameter 1 the value, converted to
                // that type.
                method.invoke(mapManager, mapView, convert(JsonParser.parseString(jsonValue), method.getParameterTypes()[1]));
                idle(0);
                return;
            }
        }
        throw new IllegalArgumentException("no prop " + name);
    }

    /**
     * Sends a view command by its name in getCommandsMap.
     */
    @SuppressWarnings("unchecked")
    public void command(String name, String jsonArgs) {
        Integer id = ((Map<String, Integer>) mapManager.getCommandsMap()).get(name);
        if (id == null) {
            throw new IllegalArgumentException("no command " + name);
        }
        // The arguments should be a JSON array; "null" passes null as the arguments.
        mapManager.receiveCommand(mapView, id, (ReadableArray) convert(JsonParser.parseString(jsonArgs), ReadableArray.class));
        idle(0);
    }

    public void tap(float x, float y) {
        // Both events share the down time, so they form one gesture.
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        touch(down, MotionEvent.ACTION_UP, x, y);
    }

    public void drag(float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x1, y1);
        // Ten moves evenly spaced: from (0, 0) to (100, 0) they land at x = 10, 20 … 100, and UP
        // follows at the end point.
        for (int i = 1; i <= 10; i++) {
            touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        touch(down, MotionEvent.ACTION_UP, x2, y2);
    }

    private void touch(long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        mapView.dispatchTouchEvent(event);
        // The event is recycled only after dispatch has returned.
        event.recycle();
        idle(0);
    }

    /**
     * The user comes back from a screen that the library opened for a result.
     */
    public void activityResult(int requestCode, int resultCode) {
        // No result data is passed; the Intent is null.
        reactContext.onActivityResult(activity, requestCode, resultCode, null);
        idle(0);
    }

    public void surfaceDestroyed() {
        ShadowSurfaceView.FakeSurfaceHolder holder = surfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        idle(0);
    }

    /**
     * Lets ms pass, in real time for the library's threads and in the main looper's clock.
     */
    public void idle(long ms) {
        // The looper clock follows real elapsed time, capped at ms: for ms = 100 and about 30 ms
        // elapsed, it advances 30, then the rest on later passes until it has advanced 100.
        // Sleeping 10 ms between passes gives the library's own threads real time. For ms = 0 it
        // advances 0 and stops after one pass.
        long start = System.currentTimeMillis();
        long advanced = 0;
        while (true) {
            long due = Math.min(ms, System.currentTimeMillis() - start);
            ShadowLooper.idleMainLooper(due - advanced, TimeUnit.MILLISECONDS);
            advanced = due;
            printStartedActivities();
            if (advanced >= ms) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and the final idle below is skipped.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Runs tasks that became due now, including ones posted during the last pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public Bitmap snapshot() {
        Bitmap bitmap = Bitmap.createBitmap(VIEW_SIZE, VIEW_SIZE, Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void savePng(String file) throws Exception {
        try (FileOutputStream stream = new FileOutputStream(file)) {
            snapshot().compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        print("saved " + file);
    }

    private void printStartedActivities() {
        Intent intent;
        // Drains both the activity's and the application's queues of started activities, so each
        // Intent prints once.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            print("started " + describe(intent));
        }
        while ((intent = shadowOf(application).getNextStartedActivity()) != null) {
            print("started " + describe(intent));
        }
    }

    private String describe(Intent intent) {
        // An Intent with no action prints as "null".
        StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            sb.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            sb.append(" type=").append(intent.getType());
        }
        return sb.toString();
    }

    private Promise promise(String name, AtomicReference<Object> settled) {
        return (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[]{Promise.class},
                (proxy, method, args) -> {
                    // Object methods are answered by the proxy itself: toString gives "Promise",
                    // the rest null.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("toString") ? "Promise" : null;
                    }
                    if (method.getName().equals("resolve")) {
                        // A null resolution is stored as the text "null" so it differs from the
                        // null of an unsettled promise.
                        settled.set(args[0] == null ? "null" : args[0]);
                        print(name + " resolve " + json(args[0]));
                    } else {
                        // Any method other than resolve counts as a rejection, with its first
                        // argument as the code.
                        settled.set("reject: " + args[0]);
                        print(name + " reject " + json(args[0]));
                    }
                    return null;
                });
    }

    private String describe(ShadowReactContext.Event event) {
        if (event.method.equals("emit")) {
            // For emit, args[0] is the event name and args[1] its payload.
            return "event " + event.args[0] + " " + json(event.args.length > 1 ? event.args[1] : null);
        }
        if (event.method.equals("receiveEvent")) {
            // For receiveEvent, args[1] is the event name and args[2] its payload.
            return "view-event " + event.args[1] + " " + json(event.args.length > 2 ? event.args[2] : null);
        }
        return "js " + event.module + "." + event.method;
    }

    public void print(String line) {
        // Locked because callbacks from threads other than the test thread may print at the same
        // time.
        synchronized (out) {
            out.append(line).append('\n');
        }
        System.out.println(line);
    }

    /**
     * JSON text of what the JS side would get; whole numbers print without a fraction.
     */
    public String json(Object value) {
        return gson.toJson(plain(value));
    }

    private Object plain(Object value) {
        if (value instanceof ReadableMap) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((ReadableMap) value).toHashMap().entrySet()) {
                map.put(entry.getKey(), plain(entry.getValue()));
            }
            return map;
        }
        if (value instanceof ReadableArray) {
            List<Object> list = new ArrayList<>();
            for (Object item : ((ReadableArray) value).toArrayList()) {
                list.add(plain(item));
            }
            return list;
        }
        // Whole doubles become longs, so 3.0 prints as 3 while 2.5 stays 2.5.
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return ((Double) value).longValue();
        }
        return value;
    }

    private JsonElement[] jsonArray(String text) {
        List<JsonElement> list = new ArrayList<>();
        // Null or blank text means no arguments; anything else must parse as a JSON array.
        if (text != null && !text.trim().isEmpty()) {
            JsonParser.parseString(text).getAsJsonArray().forEach(list::add);
        }
        return list.toArray(new JsonElement[0]);
    }

    private Object convert(JsonElement element, Class<?> type) {
        // An absent element and JSON null both count as missing: primitives then get 0 or false,
        // every other type null.
        boolean missing = element == null || element.isJsonNull();
        if (type == int.class) {
            return missing ? 0 : element.getAsInt();
        } else if (type == float.class) {
            return missing ? 0f : element.getAsFloat();
        } else if (type == double.class) {
            return missing ? 0d : element.getAsDouble();
        } else if (type == boolean.class) {
            return !missing && element.getAsBoolean();
        } else if (missing) {
            return null;
        } else if (type == String.class) {
            // A String parameter given an object or array receives its JSON text.
            return element.isJsonPrimitive() ? element.getAsString() : element.toString();
        }
        // Every other parameter type gets readable's result as it is.
        return readable(element);
    }

    private Object readable(JsonElement element) {
        if (element.isJsonArray()) {
            JavaOnlyArray array = new JavaOnlyArray();
            for (JsonElement item : element.getAsJsonArray()) {
                Object value = readable(item);
                if (value == null) {
                    array.pushNull();
                } else if (value instanceof ReadableMap) {
                    array.pushMap((ReadableMap) value);
                } else if (value instanceof ReadableArray) {
                    array.pushArray((ReadableArray) value);
                } else if (value instanceof Boolean) {
                    array.pushBoolean((Boolean) value);
                } else if (value instanceof Double) {
                    array.pushDouble((Double) value);
                } else {
                    array.pushString((String) value);
                }
            }
            return array;
        }
        if (element.isJsonObject()) {
            JavaOnlyMap map = new JavaOnlyMap();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object value = readable(entry.getValue());
                if (value == null) {
                    map.putNull(entry.getKey());
                } else if (value instanceof ReadableMap) {
                    map.putMap(entry.getKey(), (ReadableMap) value);
                } else if (value instanceof ReadableArray) {
                    map.putArray(entry.getKey(), (ReadableArray) value);
                } else if (value instanceof Boolean) {
                    map.putBoolean(entry.getKey(), (Boolean) value);
                } else if (value instanceof Double) {
                    map.putDouble(entry.getKey(), (Double) value);
                } else {
                    map.putString(entry.getKey(), (String) value);
                }
            }
            return map;
        }
        if (element.isJsonNull()) {
            return null;
        }
        if (element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        if (element.getAsJsonPrimitive().isNumber()) {
            // Every JSON number becomes a Double, whole numbers included.
            return element.getAsDouble();
        }
        return element.getAsString();
    }
}
