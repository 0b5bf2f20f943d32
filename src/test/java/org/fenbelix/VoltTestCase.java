package org.fenbelix;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import org.fenbelix.activities.PlayerActivity;

import volt.server.VoltServerStub;

/**
 * Runs a test on the app as Robolectric hosts it, with a MediaStore provider for the device's
 * music. The app keeps much in static fields; they are cleared after each test, as a new
 * process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VoltTestCase {

	@Before
	public void setUpMediaStore() {
		// Background tasks run at once on the thread that starts them
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MediaStoreProvider.clear();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/** The Volt server stand-in, when a test started it. */
	protected VoltServerStub server;

	/** Starts the Volt server stand-in on a free loopback port and points the app's settings at it. */
	protected void startServer(PlayerActivity activity) throws Exception {
		server = VoltServerStub.start(new File("stubs/server/catalog.json"), 0);
		activity.getPreferences(Context.MODE_PRIVATE).edit().putString("server.address", "127.0.0.1")
				.putInt("server.port", server.getPort()).commit();
	}

	@After
	public void clearStatics() throws Exception {
		if (server != null)
			server.stop();
		File classes = new File("target/classes");
		clearStatics(classes, new File(classes, "org/fenbelix"));
	}

	private void clearStatics(File root, File dir) throws Exception {
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				clearStatics(root, file);
				continue;
			}
			String name = root.toURI().relativize(file.toURI()).getPath();
			if (!name.endsWith(".class"))
				continue;
			Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, getClass().getClassLoader());
			for (Field field : type.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic())
					continue;
				field.setAccessible(true);
				Class<?> t = field.getType();
				field.set(null, t == boolean.class ? false : t == int.class ? 0 : t == long.class ? 0L : t.isPrimitive() ? field.get(null) : null);
			}
		}
	}

	/** Starts the launcher activity as the device would. */
	protected PlayerActivity startPlayer() {
		ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class).setup();
		idle();
		return controller.get();
	}

	/** Runs what the background tasks posted to the main thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
