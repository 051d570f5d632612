// Part of the stand-in trading server (stubs/): points the app, running under Robolectric, at the
// stand-in through the app's own custom-server setting, and stores the stand-in's account the
// way the app's login screen stores it (Account.dat, and Password.dat holding the SHA-256).
package stubs;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StandInApp {
	private StandInApp() {
	}

	/** serverUrl is "127.0.0.1:port". */
	public static void pointAt(String serverUrl, String account, String password) throws IOException, NoSuchAlgorithmException {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("Preference_apn", 0).edit()
				.putString("apn", "0")
				.putString("server_url", serverUrl)
				.commit();
		try (FileOutputStream out = context.openFileOutput("Account.dat", 0)) {
			out.write(account.getBytes(StandardCharsets.UTF_8));
		}
		try (FileOutputStream out = context.openFileOutput("Password.dat", 0)) {
			out.write(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
		}
		// the app keeps its alert-condition store in a static (PortfolioManager.fdb), opened with the
		// first application it saw; under Robolectric each test has an application and databases of its own
		try {
			java.lang.reflect.Field store = Class.forName("com.quadetec.android.quadetec.data.cache.PortfolioManager").getDeclaredField("fdb");
			store.setAccessible(true);
			store.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
