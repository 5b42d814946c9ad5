// The start command's host: brings up the game server stand-in on 127.0.0.1, then launches the app from its
// launcher activity under Robolectric (Android's part here) and prints the screen it reaches. Not a test.
package host;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	public static void main(String[] args) {
		GameServer.start(Integer.getInteger("gameserver.port", 8931));
		org.junit.runner.Result result = new JUnitCore().run(AppHost.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() {
		Screen.launch();
		long seconds = Long.getLong("host.seconds", 8);
		Screen.run(seconds * 1000);
		System.out.println(Screen.describe());
	}
}
