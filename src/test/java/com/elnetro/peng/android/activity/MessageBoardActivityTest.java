/*
 * Seeds comments on company c-1001 through HomeSyncTest's call helper, then opens
 * MessageBoardActivity and checks the first page, paging back by a pull, posting, and the offline
 * view. PengStart.settle follows every step that reaches the server, so the board's background
 * work has answered before anything is asserted. Rows are counted and read past the list's header
 * views, which come before them in adapter positions.
 */
package com.elnetro.peng.android.activity;

import static com.elnetro.peng.android.newactivity.HomeSyncTest.call;
import static com.elnetro.peng.android.newactivity.HomeSyncTest.with;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnetro.peng.R;
import com.elnetro.peng.android.newactivity.HomeSyncTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PengServer;
import stubs.start.PengStart;

/**
 * Job 16: a company's message board. The newest 20 comments show, older pages come on a pull, a
 * new comment is posted (an empty one refused) and shows; the kept comments show without the server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MessageBoardActivityTest {

	/**
	 * Static and used twice, so each call builds a new activity with the same extras, including
	 * the offline check at the end.
	 */
	private static MessageBoardActivity open() throws InterruptedException {
		// as the home screen's board notice opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageBoardActivity.class);
		intent.putExtra("companyUUID", "c-1001");
		intent.putExtra("companyName", "远航科技");
		MessageBoardActivity board = Robolectric.buildActivity(MessageBoardActivity.class, intent).setup().get();
		PengStart.settle();
		return board;
	}

	/** The comments shown, oldest first. */
	private static String shown(ListView list, int row) {
		// Header views take the first adapter positions, so the row index is shifted by their
		// count.
		int position = list.getHeaderViewsCount() + row;
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.comment)).getText().toString();
	}

	private static int rows(ListView list) {
		// getCount includes the headers, so they are taken off.
		return list.getCount() - list.getHeaderViewsCount();
	}

	/** Pulled down from the top. */
	private static void pull(ListView list) throws InterruptedException {
		// The list is moved to its top and idled, so the gesture starts from the first row.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moves to 200 and then 400, up at 400: a downward drag of 390 pixels, all
		// at the same x.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 400 },
				{ MotionEvent.ACTION_UP, 400 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), e[0], 100, e[1], 0));
		}
		PengStart.settle();
	}

	@Test
	public void commentsShowPostAndPageBack() throws Exception {
		PengStart.host();
		PengServer.reset();
		HomeSyncTest.registered("远航科技");
		JsonObject member = HomeSyncTest.phone("860000000000201", "周杰", "远航科技", "13911114444");
		for (int i = 1; i <= 24; i++) {
			// Each call adds comment number i, 24 in all, before the board is opened.
			call("getgroupcomments", with(member, "{companyUUID:'c-1001',comment:'第" + i + "条'}"));
		}

		MessageBoardActivity board = open();
		ListView list = (ListView) board.findViewById(R.id.listView);
		assertEquals("远航科技", ((TextView) board.findViewById(R.id.companyNameTextView)).getText().toString());
		// The server holds a greeting plus the 24 seeded, 25 in all; the newest 20 are comments 5
		// to 24, shown oldest first.
		assertEquals(20, rows(list));
		assertEquals("第5条", shown(list, 0));
		assertEquals("第24条", shown(list, 19));

		EditText comment = (EditText) ((View) board.findViewById(R.id.btn_send).getParent()).findViewById(R.id.comment);
		// A comment of spaces only counts as empty and is refused with a toast.
		comment.setText("  ");
		board.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入您的留言", ShadowToast.getTextOfLatestToast());
		comment.setText("收到");
		board.findViewById(R.id.btn_send).performClick();
		PengStart.settle();
		// A successful post clears the field, and the new comment becomes the last row.
		assertEquals("", comment.getText().toString());
		assertEquals("收到", shown(list, 19));
		// 26 on the server: the greeting, the 24 seeded and the one just posted.
		assertEquals(26, call("getgroupcomments", with(member, "{companyUUID:'c-1001'}")).getAsJsonArray("comments").size());

		// pulled down from the top: the 6 older ones above
		pull(list);
		// One pull loads all 6 older comments, greeting first, so 26 rows show.
		assertEquals(26, rows(list));
		assertEquals("欢迎大家加入远航科技群组", shown(list, 0));
		// a new comment shows the newest 20 again, and a pull brings back the 7 older ones
		comment.setText("好的");
		board.findViewById(R.id.btn_send).performClick();
		PengStart.settle();
		// Posting again resets the list to the newest 20, and the next pull adds the 7 older ones
		// for 27.
		assertEquals(20, rows(list));
		pull(list);
		assertEquals(27, rows(list));

		// the server out of reach: the kept comments show
		String port = System.getProperty("http.proxyPort");
		// Port 1 sends requests to a proxy that cannot be reached, so the board must show the
		// comments stored on the device; finally puts the old value back.
		System.setProperty("http.proxyPort", "1");
		try {
			list = (ListView) open().findViewById(R.id.listView);
			assertEquals(20, rows(list));
			assertEquals("好的", shown(list, 19));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
