// Host for the app here: Android itself is not on this machine, so Robolectric runs the app. This class
// plays the device's part: it launches the app's launcher activity, runs the main looper in real time (the
// app's HTTP and chat answers come from other threads), starts each activity the app starts and tells what
// is on screen. AppHost (the start command) and the tests drive the app through it.
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Screen {
	private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
	private static final List<String> toasts = new ArrayList<>();
	private static Toast lastToast;
	private static Object answeredPermissions;
	/** What the user answers when the app asks for permissions (the system's dialog): grant, unless set false. */
	public static boolean grantPermissions = true;

	private Screen() {
	}

	/** Starts the activity that the manifest names as the launcher, as Android does when the icon is tapped. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/** Starts an activity from an intent the way the system would (create, start, resume). */
	public static Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity running = runningSingleTask(intent);
			if (running != null) {
				return running;
			}
			// The device's media player plays the sounds the app gives it (its raw sounds are half a second).
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			Activity top = current();
			if (top != null) {
				for (ActivityController<? extends Activity> c : controllers) {
					if (c.get() == top) {
						c.pause();
					}
				}
			}
			controllers.add(controller);
			controller.setup();
			if (top != null && !top.isFinishing()) {
				for (ActivityController<? extends Activity> c : controllers) {
					if (c.get() == top) {
						c.stop();
					}
				}
			}
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A singleTask activity that runs already gets the intent (onNewIntent) and those above it close, as on a device. */
	private static Activity runningSingleTask(Intent intent) {
		try {
			if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
					!= ActivityInfo.LAUNCH_SINGLE_TASK) {
				return null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		for (int i = controllers.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = controllers.get(i);
			if (c.get().getClass().getName().equals(intent.getComponent().getClassName()) && !c.get().isFinishing()) {
				for (int j = controllers.size() - 1; j > i; j--) {
					controllers.get(j).get().finish();
				}
				c.newIntent(intent);
				return c.get();
			}
		}
		return null;
	}

	/** Runs the main looper for about ms milliseconds of real time, starting the activities the app starts. */
	public static void run(long ms) {
		runUntil(() -> false, ms);
	}

	/** Runs the main looper until the condition holds or ms milliseconds pass; returns the condition. */
	public static boolean runUntil(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** One turn: the main looper catches up with the real clock, then started and finished activities are followed. */
	public static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		if (ShadowToast.getLatestToast() != lastToast) {
			lastToast = ShadowToast.getLatestToast();
			toasts.add(ShadowToast.getTextOfLatestToast());
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				start(next);
			}
		}
		answerPermissions();
		for (int i = controllers.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = controllers.get(i);
			if (c.get().isFinishing()) {
				controllers.remove(i);
				c.pause().stop().destroy();
				Activity top = current();
				if (top != null && i == controllers.size()) {
					for (ActivityController<? extends Activity> under : controllers) {
						if (under.get() == top) {
							under.restart().resume();
						}
					}
				}
			}
		}
	}

	/** Plays the system's permission dialog: the user grants (or denies) what the top activity asked for. */
	private static void answerPermissions() {
		Activity top = current();
		ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
		if (request == null || request == answeredPermissions) {
			return;
		}
		answeredPermissions = request;
		int[] results = new int[request.requestedPermissions.length];
		if (grantPermissions) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		} else {
			shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
			java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
		}
		top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	/** The activity on top, or null when the app shows none. */
	public static Activity current() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			if (!controllers.get(i).get().isFinishing()) {
				return controllers.get(i).get();
			}
		}
		return null;
	}

	/** Closes every activity the host started (between runs of the app). */
	public static void closeAll() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = controllers.get(i);
			if (!c.get().isDestroyed()) {
				c.get().finish();
				c.pause().stop().destroy();
			}
		}
		controllers.clear();
		toasts.clear();
		lastToast = null;
		answeredPermissions = null;
		grantPermissions = true;
	}

	/** The texts shown on screen, in layout order, and the toasts shown so far. */
	public static String describe() {
		StringBuilder sb = new StringBuilder();
		Activity top = current();
		sb.append("activity: ").append(top == null ? "none" : top.getClass().getName()).append('\n');
		if (top != null) {
			List<String> texts = new ArrayList<>();
			texts(top.getWindow().getDecorView(), texts);
			sb.append("texts: ").append(texts).append('\n');
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			List<String> texts = new ArrayList<>();
			texts(dialog.getWindow().getDecorView(), texts);
			sb.append("dialog: ").append(texts).append('\n');
		}
		sb.append("toasts: ").append(toasts);
		return sb.toString();
	}

	/** Collects the visible texts below a view. */
	public static void texts(View view, List<String> into) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				into.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), into);
			}
		}
	}

	/** The texts of the toasts shown while the host ran the looper, oldest first. */
	public static List<String> toasts() {
		return toasts;
	}
}
