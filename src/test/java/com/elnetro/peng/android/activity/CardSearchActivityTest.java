/*
 * Drives the card-search, group, group-search and online-search screens under Robolectric against
 * PengServer, with the data seeded through the app's own upload calls. The @Before method
 * registers three phones in turn. Each one wipes the local database and posts its own card, so
 * only the last phone's identity and store remain on this device; the other two leave their cards
 * on the server. Tests open a screen, click and type in it, then replay the intent it started into
 * the next screen. Background tasks answer on the main looper, so waitFor idles that looper until
 * a condition holds and fails the test if it never does.
 */
package com.elnetro.peng.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnetro.peng.PengApplication;
import com.elnetro.peng.PengSettings;
import com.elnetro.peng.R;
import com.elnetro.peng.android.newactivity.FriendCardActivity;
import com.elnetro.peng.android.newactivity.GroupCardActivity;
import com.elnetro.peng.data.CompanyCard;
import com.elnetro.peng.data.Contact;
import com.elnetro.peng.data.ContactPhone;
import com.elnetro.peng.db.DBHelper;
import com.elnetro.peng.http.CardPostUtils;
import com.elnetro.peng.model.ContactManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PengServer;

/**
 * The search screens and a group, as the app joins them against the server stand-in: the card
 * search (its friends, group tiles, a new group, the online search and its exchange request), a
 * company group from its tile, the search in a group from a member's card, the online search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PengApplication.class)
public class CardSearchActivityTest {

	/**
	 * The Robolectric application, used to build intents, read preferences and reach system
	 * services.
	 */
	private Application app;
	/**
	 * The same preferences file that doRegisterRecord is handed, so what registration writes can
	 * be read back.
	 */
	private SharedPreferences prefs;
	private DBHelper db;
	/**
	 * The second phone's uuid, used to look up the exchange request logged against that phone.
	 */
	private String wang;

	/** Collects what the tasks send back; await runs the main looper until a message comes. */
	private static class Replies extends Handler {
		/**
		 * The message codes in arrival order; await removes from the front, so replies are taken
		 * first in, first out.
		 */
		final List<Integer> got = new ArrayList<Integer>();

		/**
		 * Bound to the main looper, so handleMessage runs only when waitFor idles that looper and
		 * never on the task's own thread.
		 */
		Replies() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			got.add(msg.what);
		}

		/**
		 * Fails through waitFor's final assertion if no message arrives; otherwise it returns the
		 * oldest code not yet taken.
		 */
		int await() throws Exception {
			waitFor(() -> !got.isEmpty());
			return got.remove(0);
		}
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked before each idle, so one that is already true returns at once;
		// otherwise there are up to 500 rounds, each an idle plus a 20 ms sleep.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The last check turns a timeout into an assertion failure instead of a silent return.
		assertTrue(condition.call());
	}

	/** A phone registers, saves its card from the first-run form and posts it; returns its uuid. */
	private String phone(String imei, String name, String company, String mobile) throws Exception {
		// Clearing the database and the settings fields keeps the previous phone's store and
		// identity out of this registration.
		db.deleteDatabase();
		PengSettings.imei = imei;
		PengSettings.uuid = null;
		PengSettings.token = null;
		Replies r = new Replies();
		CardPostUtils.doRegisterRecord(r, db, prefs);
		// A first registration is expected to answer 101, while the repeat in phones() expects
		// 100, so a wrong path fails the setup here.
		assertEquals(101, r.await());
		Contact card = new Contact();
		// By the time await returns, registration has filled PengSettings.uuid, and the card is
		// keyed by it.
		card.setUuid(PengSettings.uuid);
		card.setDisplayName(name);
		card.setDefaultCompany(company);
		card.setDefaultPhone(mobile);
		ContactPhone p = new ContactPhone();
		p.setType("mobile");
		p.setValue(mobile);
		card.setPhones(Collections.singletonList(p));
		// The card is saved locally before it is posted, and both steps use the same object.
		db.saveMyContact(card, true);
		CardPostUtils.doPostContactRecord(r, card, 0, 0);
		assertEquals(102, r.await());
		// Read after both replies, so the uuid belongs to this phone; the next call to phone()
		// clears it.
		return PengSettings.uuid;
	}

	/**
	 * 李四 and 王五 post their cards from their phones; on this phone 张三 of 远航科技 (a company on
	 * the server) sends his card to 李四's number, then registers again as WelcomeActivity's data
	 * upgrade does: 李四's card and the company's cards are stored as registration stores them.
	 */
	@Before
	public void phones() throws Exception {
		// reset runs every time, so each test starts from PengServer's reset state even though
		// start may find the server already running.
		PengServer.start();
		PengServer.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("pengParamsSave", Context.MODE_PRIVATE);
		DBHelper.initContext(app);
		db = DBHelper.getInstance();
		// Dropping the singleton keeps the next getInstance from returning a manager left over
		// from an earlier test.
		ContactManager.instance = null;
		// the host's part: screen metrics as WelcomeActivity keeps them, media for the card sounds
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		PengApplication.getInstance().putKeyValue("SCREEN_WIDTH", dm.widthPixels);
		PengApplication.getInstance().putKeyValue("SCREEN_HEIGHT", dm.heightPixels);
		// Every media source reports a 100 ms length and no preparation delay, so the card sounds
		// can be prepared with no real files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));

		// The order matters: the phone registered last stays as this device, and its database and
		// settings are what the screens read.
		phone("860000000000202", "李四", "星光传媒", "13911110002");
		wang = phone("860000000000203", "王五", "海蓝设计", "13911110003");
		phone("860000000000201", "张三", "远航科技", "13911110001");
		Replies r = new Replies();
		// This device's card is sent to the first phone's number; the expected reply code is 105.
		CardPostUtils.doPostMobileRecord(r, ContactManager.getInstance().getMyCard(), "13911110002", "my");
		assertEquals(105, r.await());
		// The same Replies handler is reused; its queue is empty here because each await above has
		// taken its message.
		CardPostUtils.doRegisterRecord(r, db, prefs);
		assertEquals(100, r.await());
		// Reloads the manager after the re-registration's writes, so the screens opened next read
		// the refreshed lists.
		ContactManager.getInstance().initData();
	}

	/**
	 * setup runs the activity through create, start, resume and visible, so its views are laid out
	 * before any click.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The activity `from` started last, checked to be `screen` (null: any, e.g. the host's). */
	private static Intent started(Activity from, Class<?> screen) {
		// getNextStartedActivity removes the intent it returns, so the next call gives the one
		// started after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (screen != null) {
			assertEquals(screen.getName(), intent.getComponent().getClassName());
		}
		return intent;
	}

	/**
	 * Each call builds a new row from the adapter, so a row read again after a change shows its
	 * new state, as the exchange button check does.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The card search as the home menu opens it, once its lists are loaded. */
	private CardSearchActivity search() throws Exception {
		CardSearchActivity s = open(CardSearchActivity.class, new Intent(app, CardSearchActivity.class));
		// The group grid gets its adapter only after the screen has loaded, so the test never
		// reads half-filled lists.
		waitFor(() -> ((AdapterView<?>) s.findViewById(R.id.card_search_grid_view)).getAdapter() != null);
		return s;
	}

	private static void type(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.search_menu_input)).setText(text);
	}

	/**
	 * Clicks OK on the newest dialog, then idles once so the work the click posted runs before the
	 * next assertion.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchFiltersTheFriendsShowsTheGroupsMakesOneAndFindsOthersOnline() throws Exception {
		CardSearchActivity s = search();
		AdapterView<?> friends = (AdapterView<?>) s.findViewById(R.id.card_search_grid_view2);
		AdapterView<?> groups = (AdapterView<?>) s.findViewById(R.id.card_search_grid_view);
		TextView tips = (TextView) s.findViewById(R.id.card_search_bottom_tips);
		// The tips line shows the total count before any search is typed.
		assertEquals("共1张名片", tips.getText().toString());
		// the pending group, 远航科技, the add-group tile
		assertEquals(3, groups.getAdapter().getCount());

		// 李四's card came from the server: found by pinyin and company
		type(s, "lisi");
		// Typing filters at once with no search button; while a filter is active the group grid is
		// hidden, and empty text shows it again.
		assertEquals(1, friends.getAdapter().getCount());
		assertEquals(View.GONE, groups.getVisibility());
		type(s, "星光");
		assertEquals("找到1张名片", tips.getText().toString());
		type(s, "");
		assertEquals(View.VISIBLE, groups.getVisibility());

		// Position 2 is the last tile, the add-group one, so the click opens the name dialog
		// rather than a group.
		groups.performItemClick(null, 2, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialog_change_group_name_input)).setText("客户");
		confirm();
		// The new group reaches GroupCardActivity as a serialized extra under groupContact, and it
		// is also written to the database.
		CompanyCard made = (CompanyCard) started(s, GroupCardActivity.class).getSerializableExtra("groupContact");
		assertEquals("客户", made.getCompanyName());
		assertTrue(db.isExistGroup("客户"));

		// no card here holds 王五: the server's does, and is asked for an exchange
		type(s, "王五");
		ListView online = (ListView) s.findViewById(R.id.listView);
		// The online list is filled by a background request, so row 0 is read only once the
		// adapter exists.
		waitFor(() -> online.getAdapter() != null);
		assertEquals(View.VISIBLE, s.findViewById(R.id.onlineui).getVisibility());
		TextView exchange = (TextView) row(online, 0).findViewById(R.id.exchange_btn);
		assertEquals("交换名片", exchange.getText().toString());
		// The request is sent only after the confirm dialog; its log entry is written
		// asynchronously, hence the wait.
		exchange.performClick();
		confirm();
		waitFor(() -> db.getExchangeReuestLogByUuid(wang) != null);
		// The row is built again from the adapter to read the button's label after the request.
		assertEquals("请求已发", ((TextView) row(online, 0).findViewById(R.id.exchange_btn)).getText().toString());
	}

	@Test
	public void companyGroupFromItsTileOpensItsBoardAndMailsItsMembers() throws Exception {
		CardSearchActivity s = search();
		AdapterView<?> groups = (AdapterView<?>) s.findViewById(R.id.card_search_grid_view);
		// Position 1 is the company tile, right after the pending group.
		groups.performItemClick(null, 1, 1);
		// Robolectric does not launch started activities by itself, so the intent is replayed into
		// a new one.
		GroupCardActivity group = open(GroupCardActivity.class, started(s, GroupCardActivity.class));
		// The title holds the company name and its member count, 3 here; the settings button is
		// hidden for a company group.
		assertEquals("远航科技(3)", ((TextView) group.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, group.findViewById(R.id.group_setting).getVisibility());

		group.findViewById(R.id.group_msg).performClick();
		Intent board = started(group, MessageBoardActivity.class);
		// The board is opened with the company's uuid, c-1001, as held in the server's data.
		assertEquals("c-1001", board.getStringExtra("companyUUID"));

		// the members' addresses, not my own card
		group.findViewById(R.id.group_email).performClick();
		// The send button in the select screen starts a mailto intent outside the app, so
		// started() accepts any target here.
		CardSelectActivity mail = open(CardSelectActivity.class, started(group, CardSelectActivity.class));
		mail.findViewById(R.id.visi).performClick();
		Intent sent = started(mail, null);
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		// Two member addresses joined by a semicolon; this device's own card is left out.
		assertEquals("mailto:lina@yuanhang.example;wanglei@yuanhang.example", sent.getDataString());
	}

	@Test
	public void groupSearchFromAMembersCardFiltersTheGroupAndOpensACard() throws Exception {
		Intent intent = new Intent(app, GroupCardActivity.class);
		// The group screen is opened straight from ContactManager's group list rather than through
		// the search screen.
		intent.putExtra("groupContact", ContactManager.getInstance().getBasicGroupList().get(1));
		GroupCardActivity group = open(GroupCardActivity.class, intent);
		ListView members = (ListView) group.findViewById(R.id.my_gallery);
		members.performItemClick(row(members, 0), 0, 0);
		FriendCardActivity card = Robolectric.buildActivity(FriendCardActivity.class,
				started(group, FriendCardActivity.class)).setup().visible().get();
		// The card's title fills in after a load, so the drag waits until the title has text.
		waitFor(() -> ((TextView) card.findViewById(R.id.top_title)).length() > 0);

		// pull the card down, a finger's way
		View scroll = card.findViewById(R.id.peng_api_vertical_card_scroll_view);
		// The drag length comes from the screen height that phones() stored, so the gesture scales
		// with the screen.
		int h = (Integer) PengApplication.getInstance().getValueByKey("SCREEN_HEIGHT");
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Steps of a twentieth of the height from y 10 to half the height: with h 800 that gives
		// 10, 50, up to 370, which is ten moves, then the up at 400.
		for (int y = 10; y <= h / 2; y += h / 20) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, h / 2, 0));
		// peek leaves the intent queued, so started() below can still take it.
		waitFor(() -> shadowOf(card).peekNextStartedActivity() != null);

		GroupCardSearchActivity search = open(GroupCardSearchActivity.class, started(card, GroupCardSearchActivity.class));
		AdapterView<?> grid = (AdapterView<?>) search.findViewById(R.id.gridView);
		// The group search lists 3 members; a two-letter pinyin abbreviation narrows the grid to
		// one.
		assertEquals(3, grid.getAdapter().getCount());
		type(search, "wl");
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Intent opened = started(search, FriendCardActivity.class);
		assertEquals("s-2001", opened.getStringExtra("uuid"));
		// The default of 0 makes a missing parentGroupId extra fail the assertion instead of
		// passing by chance.
		assertEquals(-15, opened.getIntExtra("parentGroupId", 0));
	}

	@Test
	public void onlineSearchNeedsAWordThenListsTheServersCardsWithTheirActions() throws Exception {
		OnlineSearchActivity s = open(OnlineSearchActivity.class, new Intent(app, OnlineSearchActivity.class));
		ListView list = (ListView) s.findViewById(R.id.listView);
		View go = s.findViewById(R.id.search_btn);
		// With no word typed the button only shows a toast, and no adapter is ever set.
		go.performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertNull(list.getAdapter());

		// a part of their numbers: 李四, a friend, to call or text; 王五 to ask for an exchange
		type(s, "1391111000");
		go.performClick();
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View li = row(list, 0);
		// Row 0 is a friend, with the exchange button hidden; row 1 is not a friend, so exchange
		// shows and call is hidden.
		assertEquals(View.GONE, li.findViewById(R.id.exchange_btn).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.exchange_btn).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.phone_btn).getVisibility());
		li.findViewById(R.id.phone_btn).performClick();
		// Item 1 of the phone dialog starts ACTION_CALL to the friend's mobile number.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent call = started(s, null);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13911110002", call.getDataString());
		li.findViewById(R.id.sms_btn).performClick();
		assertEquals("smsto:13911110002", started(s, null).getDataString());

		// A name no card holds makes the error view visible, and its text repeats the word
		// searched for.
		type(s, "钱七");
		go.performClick();
		TextView error = (TextView) s.findViewById(R.id.error_message);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertTrue(error.getText().toString().contains("钱七"));
	}

	@Test
	public void aNewGroupTakesAFreeNameAndAnEmptyOneIsCalledUnnamed() throws Exception {
		CardSearchActivity s = search();
		AdapterView<?> groups = (AdapterView<?>) s.findViewById(R.id.card_search_grid_view);
		// Confirming with the name field left empty creates the group under the default name.
		groups.performItemClick(null, 2, 2);
		confirm();
		started(s, GroupCardActivity.class);
		assertTrue(db.isExistGroup("未命名"));

		// taken: the dialog comes back and nothing is made or opened
		groups.performItemClick(null, 2, 2);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		confirm();
		// Compared by identity: the clash opens a new dialog and shows it, rather than keeping the
		// first one.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != first);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("组名未命名已存在，请重新修改组名", ShadowToast.getTextOfLatestToast());
		// The intent started by the first creation was already taken by started(), so null proves
		// nothing new was opened.
		assertNull(shadowOf(s).getNextStartedActivity());
		// The failed attempt adds no group, so the list keeps the count it had after the first
		// creation.
		assertEquals(4, ContactManager.getInstance().getBasicGroupList().size());
	}

	@Test
	public void anExchangeRequestWithoutANetworkFailsAndIsNotLogged() throws Exception {
		OnlineSearchActivity s = open(OnlineSearchActivity.class, new Intent(app, OnlineSearchActivity.class));
		ListView list = (ListView) s.findViewById(R.id.listView);
		type(s, "王五");
		s.findViewById(R.id.search_btn).performClick();
		waitFor(() -> list.getAdapter() != null);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is cleared only after the list has loaded, so only the exchange request runs
		// offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		row(list, 0).findViewById(R.id.exchange_btn).performClick();
		confirm();
		waitFor(() -> "请求交换失败".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog is dismissed after the failure, and no request is logged for the
		// second phone.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(db.getExchangeReuestLogByUuid(wang));
	}
}
