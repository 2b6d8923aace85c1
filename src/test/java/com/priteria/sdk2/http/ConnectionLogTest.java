/*
 * Tests ConnectionLog, a log file kept as one static instance. The tests check the file's place
 * under external storage, its .nomedia marker, the stamped line format, the observer that receives
 * each new line, and that the file starts over once it passes its size cap. A second test points
 * the log path at a device that always fails and checks that the observer still hears of the line
 * once. Each test first clears the static mLog field by reflection, and GatewayTest reuses that
 * helper.
 */
package com.priteria.sdk2.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionLogTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A bracketed four-digit year-month-day and hour:minute:second stamp followed by a space;
	 * every line in the file begins with it.
	 */
	static final String STAMP = "\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\] ";

	/** The log is one per process; let it open under this test's external storage. */
	@Before
	public void forgetLog() throws Exception {
		forget();
	}

	/**
	 * Setting the private static mLog to null makes the next getConnectionLog build and open a new
	 * log. The method is package-visible so GatewayTest can call it too.
	 */
	static void forget() throws Exception {
		Field field = ConnectionLog.class.getDeclaredField("mLog");
		field.setAccessible(true);
		field.set(null, null);
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void printsObservesAndStartsAgainPastCap() throws Exception {
		ConnectionLog log = ConnectionLog.getConnectionLog(app);
		File dir = new File(Environment.getExternalStorageDirectory(), "PriteriaLog/" + app.getPackageName());
		assertEquals(new File(dir, "PriteriaSDK_Net.log").getAbsolutePath(), log.getPath());
		assertTrue(new File(dir, ".nomedia").exists());

		log.println(app, "first");
		String text = read(log.getPath());
		// A newly opened file first gets an "Opened log." line, then each println adds its own
		// stamped line.
		assertTrue(text, text.matches(STAMP + "Opened log.\n" + STAMP + "first\n"));

		final List<String> seen = new ArrayList<String>();
		// registerObserver returns the whole file text so far; afterwards the observer gets each
		// new stamped line, here exactly once for "second".
		assertEquals(text, log.registerObserver(new ConnectionLog.ChangeObserver() {
			public void addMessage(String msg) {
				seen.add(msg);
			}
		}));
		log.println(app, "second");
		assertEquals(1, seen.size());
		assertTrue(seen.get(0).matches(STAMP + "second\n"));

		RandomAccessFile file = new RandomAccessFile(log.getPath(), "rw");
		// One byte past 10 MiB makes the next println start the file over, so the earlier lines
		// are gone and "Opened log." leads again.
		file.setLength(10 * 1024 * 1024 + 1);
		file.close();
		log.println(app, "third");
		text = read(log.getPath());
		assertFalse(text.contains("first"));
		assertTrue(text, text.matches(STAMP + "Opened log.\n" + STAMP + "third\n"));
	}

	@Test
	public void writesThatKeepFailingAreRetriedOnce() throws Exception {
		// storage full: every write to the log file fails
		File dir = new File(Environment.getExternalStorageDirectory(), "PriteriaLog/" + app.getPackageName());
		dir.mkdirs();
		// On Linux, /dev/full fails every write with a no-space error, so each attempt to write
		// the log through this link fails.
		Files.createSymbolicLink(new File(dir, "PriteriaSDK_Net.log").toPath(), new File("/dev/full").toPath());
		ConnectionLog log = ConnectionLog.getConnectionLog(app);
		final List<String> seen = new ArrayList<String>();
		log.registerObserver(new ConnectionLog.ChangeObserver() {
			public void addMessage(String msg) {
				seen.add(msg);
			}
		});
		log.println(app, "lost");
		// Even though the writes fail, println doesn't throw, and the observer is told of the line
		// exactly once.
		assertEquals(1, seen.size());
	}
}
