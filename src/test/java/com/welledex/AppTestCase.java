package com.welledex;

import android.app.Activity;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.welledex.activity.main.MainActivity;
import com.welledex.api.UserInfoBean;
import com.welledex.util.BeanUtil;
import com.welledex.util.CommonUtil;
import com.welledex.util.JsonUtil;

import gameserver.GameServer;
import host.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests: the game server stand-in runs on this machine, the app runs under Robolectric
 * through the host (stubs/host), and a test drives it as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	static {
		Peer.captureSms();
		GameServer.start(Integer.getInteger("gameserver.port", 8931));
	}

	/** Each test is a fresh start of the app: no user in memory from the test before. */
	@Before
	public void freshProcess() {
		BeanUtil.copyProperties(new UserInfoBean(), App.globalUserInfo);
	}

	/** Signs the app in as the given user the way a relaunch does: the saved user, then the launcher. */
	protected MainActivity launchSignedIn(Peer me) {
		CommonUtil.spPutString(RuntimeEnvironment.getApplication(), "userInfo", JsonUtil.toJson(me.userInfo()));
		Screen.launch();
		return await(MainActivity.class);
	}

	/** Runs the app until the activity of that type is on top, and returns it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T await(Class<T> type) {
		until(type.getSimpleName() + " on screen", () -> type.isInstance(Screen.current()));
		return (T) Screen.current();
	}

	/** Runs the app until the condition holds; fails with what is on screen if it never does. */
	protected static void until(String what, BooleanSupplier condition) {
		boolean held = Screen.runUntil(condition, 15000);
		assertTrue("expected " + what + ", but the screen was\n" + Screen.describe(), held);
	}

	protected static boolean toasted(String text) {
		return Screen.toasts().contains(text);
	}

	@After
	public void closeApp() throws InterruptedException {
		Screen.closeAll();
		CountDownLatch done = new CountDownLatch(1);
		EMClient.getInstance().logout(false, new EMCallBack() {
			@Override
			public void onSuccess() {
				done.countDown();
			}

			@Override
			public void onError(int code, String error) {
				done.countDown();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		done.await(5, TimeUnit.SECONDS);
	}
}
