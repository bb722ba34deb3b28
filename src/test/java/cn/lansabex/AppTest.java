/*
 * Base class for the Robolectric screen tests, run against the stub server. Before each test,
 * startServer starts the server and copies a stub photo into the app cache. It then registers
 * Media as the media store and resets static flags on Tools and the dialog and main activities, so
 * no state carries over from an earlier test in the same sandbox. waitFor pumps the main looper
 * until a condition holds. holdRequests and drainRequests put Marker requests into the app's
 * one-at-a-time network queue to pause it and to flush it. The other helpers act out user steps;
 * subclasses usually call signIn first and then launch screens.
 */
package cn.lansabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansabex.activity.ChargebackDialogActivity;
import cn.lansabex.activity.MapDialogActivity;
import cn.lansabex.protocols.ProtocolBase;
import cn.lansabex.tools.HttpsNetWork;
import cn.lansabex.tools.Tools;
import cn.lansabex.yrkj.LoginActivity;
import cn.lansabex.yrkj.MainActivity;
import cn.lansabex.yrkj.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Runs the app's screens under Robolectric against the stub server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The device's media store, holding one picture taken with another app. */
	public static class Media extends ContentProvider {

		/**
		 * Nothing to set up: query reads the static picture field, which startServer assigns
		 * before registering this provider.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Uri, projection, selection and sort order are all ignored. Every query gets the same
			// single row: the DATA path of picture with the bucket name "Camera". A picker
			// therefore always finds exactly the file startServer copied.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME });
			cursor.addRow(new Object[] { picture.getAbsolutePath(), "Camera" });
			return cursor;
		}

		/** Asked to scan a camera file (its path in arg), the store answers with the file itself. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The method name and extras are ignored. Any call returns a file Uri built from arg
			// under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri is reported as PNG, which matches the stub images copied into place.
			return "image/png";
		}

		/**
		 * Writes are no-ops: insert gives no uri, and delete and update report zero rows changed.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A picture taken with another app, in the device's media store. */
	protected static File picture;

	/**
	 * The order matters. picture must be assigned before Media is registered, because a query may
	 * read it as soon as the provider exists.
	 */
	@Before
	public void startServer() throws Exception {
		StubServer.start();
		picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		// REPLACE_EXISTING is needed because the cache directory can still hold picked.png from an
		// earlier test, and Files.copy would throw FileAlreadyExistsException without it.
		Files.copy(new File("stubs/images/photo2.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Registering under MediaStore.AUTHORITY routes the app's media store queries and calls to
		// the Media class above.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// These flags are static, so they must be reset here; otherwise values left by one test
		// would change the next test's screens.
		Tools.getInstance().setRefreshOrder(false);
		Tools.getInstance().setOrderResume(false);
		MapDialogActivity.isShow = false;
		ChargebackDialogActivity.isShow = false;
		MainActivity.isNewIntent = false;
	}

	/** Each test class may run in its own sandbox, with its own copy of the server class. */
	@After
	public void stopServer() {
		StubServer.stop();
	}

	/** Lets the main looper run until the condition holds; network replies come on another thread. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 10 seconds of wall-clock time from the first call.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idleFor moves the paused main looper's clock forward 10 ms and runs what is due, so
			// posted replies and delayed handlers fire. The condition is checked only after that
			// pass, which is why waitFor(() -> true) runs exactly one pass.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.call()) {
				return;
			}
			// The assertion fails only once the condition is still false after the deadline. The
			// real sleep below gives background network threads time to answer.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** A request in the app's queue, which sends one request at a time. */
	private static class Marker extends ProtocolBase {
		/**
		 * getUrl blocks on this latch. holdRequests gives it a count of 1; drainRequests gives it
		 * a count of 0, so the await returns at once.
		 */
		private final CountDownLatch go;
		/**
		 * Counted down when the reply reaches parseProtocol; drainRequests waits on it.
		 */
		final CountDownLatch answered = new CountDownLatch(1);

		Marker(CountDownLatch go) {
			this.go = go;
		}

		@Override
		public String getUrl() {
			// Blocking here holds up the sending thread. Because requests go out one at a time,
			// every request queued after this one waits too. An interrupt restores the flag and
			// lets the request go on.
			try {
				go.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return "http://www.server.example:6001/";
		}

		@Override
		public String packageProtocol() {
			return "{}";
		}

		@Override
		public boolean parseProtocol(String strResponse) {
			// The reply body is ignored; only the fact that an answer arrived is recorded.
			answered.countDown();
			return false;
		}

		@Override
		public JSONObject jsonObject() {
			return null;
		}

		@Override
		public byte[] imageByte() {
			return null;
		}
	}

	/** Holds back the app's next requests until the returned latch is counted down. */
	protected static CountDownLatch holdRequests() {
		// With a count of 1, the marker, and everything queued behind it, stays blocked until the
		// caller calls countDown once.
		CountDownLatch go = new CountDownLatch(1);
		new HttpsNetWork().send(new Marker(go), 1);
		return go;
	}

	/** Returns once the requests sent so far are answered and the main looper has taken their replies. */
	protected static void drainRequests() throws Exception {
		// A count of 0 lets this marker through as soon as its turn comes. Since the queue sends
		// one request at a time, its answer means every earlier request has been answered too.
		Marker marker = new Marker(new CountDownLatch(0));
		new HttpsNetWork().send(marker, 1);
		// Fails the test if no answer arrives within 10 seconds.
		assertTrue(marker.answered.await(10, TimeUnit.SECONDS));
		// One looper pass, so that replies posted to the main thread are handled before returning.
		waitFor(() -> true);
	}

	/** The text of the app's last toast (MyToast puts it in a custom view). */
	protected static String toast() {
		// Null when no toast has been shown since Robolectric last reset its shadow state.
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView();
		// A toast with a custom view is read from R.id.textView1; a plain text toast is read
		// through the shadow.
		return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(R.id.textView1)).getText().toString();
	}

	/**
	 * text.equals(...) rather than toast().equals(...) means no toast yet simply gives false, so
	 * waitFor keeps polling.
	 */
	protected static Callable<Boolean> toastIs(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(toast());
			}
		};
	}

	/** Waits for the activity (or the application) to start another one and returns that intent. */
	protected static Intent nextStarted(final ContextWrapper context) throws Exception {
		// A one-element array holds the result, because the anonymous class can only capture
		// effectively final locals.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity removes the intent from the shadow's queue, so each
				// started intent is returned only once.
				next[0] = shadowOf(context).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup drives the activity through create, start, post-create, resume and visible. A null
		// intent is allowed, as signIn uses for the login screen.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * A finger pulling the view down far enough to refresh, then letting go. The first move is the
	 * one a list takes over from a row it started on.
	 */
	protected static void pullDown(View view) {
		// The same time is used for the down and event times of every event in the gesture.
		long now = SystemClock.uptimeMillis();
		// y goes 10 → 40 → 400. The first move is 30 px; the second brings the total pull to 390
		// px before the finger lifts at 400.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** Draws the screen once; view animations (the drawer, the 3D flip) only move while drawn. */
	protected static boolean render(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// Math.max(1, ...) is needed because a view that was never laid out reports a width or
		// height of 0, and Bitmap.createBitmap rejects zero sizes.
		view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
		// Always returns true so it can be chained with && inside a waitFor condition, drawing
		// once on every poll.
		return true;
	}

	/** Plays the camera app: writes a picture where the capture intent asks, and returns RESULT_OK. */
	protected static void takePicture(Activity activity, Intent capture) throws Exception {
		// The test fails here if the app sent anything other than an image capture intent.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The app names the output file through EXTRA_OUTPUT. photo1 is written there, while the
		// media store serves photo2, so the two sources stay distinguishable.
		File file = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(new File("stubs/images/photo1.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The result carries no data intent; the app has to read the picture from the file it
		// asked for.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
	}

	/** Signs in through the login screen, as a driver does, and returns the intent it opens. */
	protected static Intent signIn(String account, String password) throws Exception {
		// A fresh login screen with no intent.
		LoginActivity login = launch(LoginActivity.class, null);
		((TextView) login.findViewById(R.id.et_user_name)).setText(account);
		((TextView) login.findViewById(R.id.et_user_pwd)).setText(password);
		// The login goes through the stub server, so the next activity is started asynchronously;
		// nextStarted waits up to 10 seconds for it.
		login.findViewById(R.id.bt_login).performClick();
		Intent next = nextStarted(login);
		assertNotNull(next);
		return next;
	}
}
