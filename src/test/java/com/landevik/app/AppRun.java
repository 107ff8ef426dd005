package com.landevik.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.landevik.app.base.BaseActivity;
import com.landevik.app.model.Model;
import com.landevik.app.model.database.DBSupport;
import com.landevik.app.model.network.TumblrHelper;
import com.landevik.app.ui.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import tumblr.TumblrStandIn;

/**
 * Runs the app as a phone would under Robolectric: storage mounted, a network up, and the Tumblr
 * stand-in on this machine as the app's account. Each run starts with the app's static state as a
 * new process has it.
 */
public abstract class AppRun {
	protected TumblrStandIn tumblr;
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void startPhone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (Object[] field : new Object[][] { { BaseActivity.class, "model", null }, { DBSupport.class, "instance", null },
				{ DBSupport.class, "tableCreated", false }, { TumblrHelper.class, "isGettingTumblrList", false },
				{ HomeActivity.class, "showHint", true }, { HomeActivity.class, "saveInfo", true },
				{ Model.class, "currentItem", null }, { Model.class, "currentItems", null },
				{ com.landevik.app.ui.home.FavoriteFragment.class, "isEditMode", false },
				{ com.landevik.app.ui.home.CustomFragment.class, "isEditMode", false },
				{ com.landevik.app.ui.tagfolder.TagFolderActivity.class, "isEditMode", false },
				{ com.landevik.app.model.Task.class, "isPreparingLandevikThumbnailsImages", false } }) {
			Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
			f.setAccessible(true);
			f.set(null, field[2]);
		}
		controllers.clear();
		Configs.TUMBLR_ACCOUNTS[0] = "localhost";
		tumblr = new TumblrStandIn(80, Paths.get("stubs", "tumblr", "posts.tsv"));
	}

	@After
	public void stopPhone() throws Exception {
		try {
			waitForTasks();
		} finally {
			TimeZone.setDefault(zone);
			try {
				tumblr.stop();
			} catch (IllegalStateException alreadyStopped) {
			}
		}
	}

	/**
	 * Runs the main looper until the condition holds, for at most the given seconds.
	 */
	public static boolean until(BooleanSupplier condition, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Waits until the app's background tasks, the model's and its screens' own, are done and their
	 * results are delivered, so that none reaches the next test.
	 */
	public static void waitForTasks() throws Exception {
		Field field = Model.class.getDeclaredField("modelExecutor");
		field.setAccessible(true);
		final ThreadPoolExecutor[] executors = { (ThreadPoolExecutor) field.get(null), (ThreadPoolExecutor) Model.getUiExecutor(),
				(ThreadPoolExecutor) Model.getDetailUiExecutor(), (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR };
		BooleanSupplier idle = () -> {
			for (ThreadPoolExecutor executor : executors) {
				if (executor.getActiveCount() != 0 || !executor.getQueue().isEmpty()
						|| executor.getCompletedTaskCount() != executor.getTaskCount()) {
					return false;
				}
			}
			return true;
		};
		// a delivered result may start the next task
		do {
			until(idle, 60);
			shadowOf(Looper.getMainLooper()).idle();
		} while (!idle.getAsBoolean());
	}

	/**
	 * Starts the activity the given one asked for, as Android would, and returns it on screen.
	 */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return launch(type, intent).get();
	}

	/**
	 * Whether the activity asked for a result from a screen of the given type last.
	 */
	public static boolean started(Activity from, Class<? extends Activity> type) {
		ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
		return next != null && type.getName().equals(next.intent.getComponent().getClassName());
	}

	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> controllerOf(T activity) {
		return (ActivityController<T>) controllers.get(activity);
	}

	/**
	 * The activity as it goes to the back and comes to the front again.
	 */
	public static <T extends Activity> T backTo(T activity) {
		controllers.get(activity).pause().stop().restart().start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		return controller;
	}

	/**
	 * Starts the app at its launcher screen and waits until it hands over to the home screen.
	 */
	public static HomeActivity startApp(int seconds) {
		Activity splash = Robolectric.buildActivity(com.landevik.app.ui.splash.SplashActivity.class).setup().get();
		if (!until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, seconds)) {
			throw new AssertionError("the splash screen did not hand over");
		}
		return follow(splash, HomeActivity.class);
	}

	/**
	 * Drags a finger across the pager, to the next page or back to the previous one, and lets the
	 * page settle.
	 */
	public static void swipe(View pager, boolean toNext) {
		shadowOf(Looper.getMainLooper()).idle();
		float width = pager.getWidth(), y = pager.getHeight() / 2f;
		float from = toNext ? width * 0.9f : width * 0.1f, to = toNext ? width * 0.1f : width * 0.9f;
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, to, y, 0));
		drawFrames(pager);
	}

	/**
	 * Lets a second of frames pass, drawing the window each time as the screen would.
	 */
	public static void drawFrames(View view) {
		View root = view.getRootView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
			root.draw(canvas);
		}
	}

	/**
	 * Clicks the view and lets what it posted run.
	 */
	public static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A first run: the splash waits for the first download, then hands over to home.
	 */
	public static HomeActivity startWithPosts() throws Exception {
		HomeActivity home = startApp(30);
		waitForTasks();
		return home;
	}

	/**
	 * Taps the grid's item at the position, as a finger would.
	 */
	public static void tapItem(AbsListView grid, int position) {
		drawFrames(grid);
		View item = grid.getChildAt(position - grid.getFirstVisiblePosition());
		grid.performItemClick(item, position, grid.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes a JPEG of one colour, as a camera or another app would leave it.
	 */
	public static File picture(File dir, String name, int color) throws Exception {
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	/**
	 * Old pictures lying in the app's picture folders (a custom folder and Favorites), then an
	 * offline first start that scans them in and reaches home.
	 */
	public static HomeActivity startWithPictures(int custom, int favorites) throws Exception {
		File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		for (int i = 0; i < custom; i++) {
			picture(new File(pictures, "Old"), "custom" + i + ".jpg", 0xFF000000 | (0x30 * (i + 1)) << 16);
		}
		for (int i = 0; i < favorites; i++) {
			picture(new File(pictures, "Favorites"), "favorite" + i + ".jpg", 0xFF000000 | (0x30 * (i + 1)));
		}
		StartTest.goOffline();
		HomeActivity home = startApp(10);
		waitForTasks();
		return home;
	}

	/**
	 * The phone's time zone set so that it is now about 15:00 there.
	 */
	public static void afternoon() {
		int offset = 15 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
	}

	/**
	 * Whether a stored date ("yyyy-MM-dd HH:mm:ss") gives an afternoon hour as such.
	 */
	public static boolean afternoonIn(String date) {
		return Integer.parseInt(date.substring(11, 13)) >= 13;
	}

	public static void screenshot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target", "screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
