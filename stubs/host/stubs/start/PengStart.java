/*
 * The start: the host's part of running the app, as a phone and its launcher do it, with Robolectric
 * as the phone; all else is the app's own code. host() readies the device: the app's server
 * stand-in (PengServer) and the push server (prosody, stubs/prosody.sh) up, the app's process
 * created with the real PengApplication once the manifest's permissions are granted, external
 * storage is mounted, the phone has its device id and accelerometer, then the phone book
 * (ContactsProvider). launch() starts the manifest's launcher activity as a launcher does;
 * settle() does Android's part while the app runs (creates the services it starts, brings up the
 * activities it starts, runs the main looper and its AsyncTasks) until the screen has settled.
 * The job tests start the app the same way: @LazyApplication(LazyLoad.ON) on the class (the
 * process is created by host(), not before the test), then host() and launch().
 *
 * Run: mvn -q test -Dtest=PengStart   (writes target/peng-start.png; prints its path and the activity)
 */
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.elnetro.peng.PengSettings;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.model.ContactManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import stubs.contacts.ContactsProvider;
import stubs.server.PengServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PengStart {

	/** The phone's device id (IMEI). */
	public static final String DEVICE_ID = "356938035643809";

	private static ActivityController<? extends Activity> shown;
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private static int startId;
	/** AsyncTask.execute's executor: one task after another, as on Android. */
	private static ThreadPoolExecutor asyncTasks;
	private static Object processStart;

	@Test
	public void start() throws Exception {
		host();
		Activity activity = launch();
		File png = screenshot(activity, new File("target/peng-start.png"));
		System.out.println("[start] screen: " + png.getAbsolutePath());
		System.out.println("[start] activity: " + activity.getClass().getName());
	}

	/** Readies the device and creates the app's process; returns the application. */
	public static Application host() throws Exception {
		PengServer.start();
		if (new ProcessBuilder("bash", "stubs/prosody.sh", "start").inheritIO().start().waitFor() != 0) {
			throw new IOException("prosody did not start");
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the app's sounds play as half-second clips
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		asyncTasks = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		ShadowPausedAsyncTask.overrideExecutor(asyncTasks);
		// A phone starts the app in a new process; here the app's classes stay loaded from the last
		// test, so what they hold of the last process (its open object store, its cards) goes.
		DBHelper.getInstance().close();
		ContactManager.instance = null;
		PengSettings.isLoadDBOver = false;
		shown = null;
		services.clear();
		beforeAppCreate(app -> {
			try {
				shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
						PackageManager.GET_PERMISSIONS).requestedPermissions);
			} catch (PackageManager.NameNotFoundException e) {
				throw new IllegalStateException(e);
			}
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
			SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
			if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
				shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
			}
		});
		Application app = RuntimeEnvironment.getApplication();
		ContactsProvider.install();
		return app;
	}

	/**
	 * Has {@code device} run when the app's process starts, before Application.onCreate: Robolectric's
	 * instrumentation signals androidx.test's PRE_ON_CREATE stage (the androidx.test monitor is on
	 * the run classpath only, hence reflection).
	 */
	private static void beforeAppCreate(Consumer<Application> device) throws Exception {
		Class<?> callback = Class.forName("androidx.test.runner.lifecycle.ApplicationLifecycleCallback");
		Object monitor = Class.forName("androidx.test.runner.lifecycle.ApplicationLifecycleMonitorRegistry")
				.getMethod("getInstance").invoke(null);
		processStart = Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[] { callback }, (p, m, args) -> {
			if (m.getName().equals("onApplicationLifecycleChanged") && "PRE_ON_CREATE".equals(String.valueOf(args[1]))) {
				device.accept((Application) args[0]);
			}
			return null;
		});
		// the monitor holds it weakly: processStart keeps it
		monitor.getClass().getMethod("addLifecycleCallback", callback).invoke(monitor, processStart);
	}

	/** Starts the manifest's launcher activity as a launcher does; returns the screen it settles on. */
	public static Activity launch() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setComponent(new ComponentName(launcher.activityInfo.packageName, launcher.activityInfo.name))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open(main);
		return settle();
	}

	/**
	 * Android's part while the app runs: the services the app started are created (once) and
	 * started, the activity it started last is brought up over the one shown (which pauses and
	 * stops, and is destroyed once it has finished), the main looper runs with the clock and the
	 * AsyncTasks run in the background. Returns the activity shown once nothing has happened for a
	 * second, both on the wall clock and on the looper's clock (so that animations end on a slow
	 * machine): no start, no task due on the main looper, no AsyncTask.
	 */
	public static Activity settle() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		long quietSince = System.currentTimeMillis();
		int quietTicks = 0;
		for (long end = quietSince + 60000; System.currentTimeMillis() < end;) {
			// the looper runs first, so what it starts is seen before the quiet is judged
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || asyncTasks.getActiveCount() > 0
					|| !asyncTasks.getQueue().isEmpty();
			for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; busy = true) {
				String name = app.getPackageManager().resolveService(service, 0).serviceInfo.name;
				if (!services.containsKey(name)) {
					// Each service is created once and kept, unlike Android: stopSelf or
					// stopService never destroys it here, so a later start reuses the same
					// instance.
					services.put(name, Robolectric.buildService(component(name, Service.class), service).create());
				}
				// Unlike Android, where each service's start ids begin at 1 and count only its own
				// starts, startId here counts across all services and all tests, and the flags are
				// always 0.
				services.get(name).withIntent(service).startCommand(0, ++startId);
			}
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; busy = true) {
				open(next);
			}
			if (busy) {
				quietSince = System.currentTimeMillis();
				quietTicks = 0;
			} else if (++quietTicks > 10 && System.currentTimeMillis() - quietSince > 1000) {
				break;
			}
			Thread.sleep(20);
		}
		return shown.get();
	}

	/** Brings up the activity an intent names (by its class or its action) over the one shown. */
	private static void open(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		String name = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
		// Only the newest activity is tracked. When it finishes, the one below is not resumed as
		// on Android, and settle still returns the finished activity.
		ActivityController<? extends Activity> below = shown;
		if (below != null) {
			below.pause();
		}
		shown = Robolectric.buildActivity(component(name, Activity.class), intent).setup();
		if (below != null) {
			below.stop();
			if (below.get().isFinishing()) {
				below.destroy();
			}
		}
	}

	private static <T> Class<? extends T> component(String name, Class<T> type) {
		try {
			return Class.forName(name).asSubclass(type);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static File screenshot(Activity activity, File png) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}
}
