/*
 * Covers apiService's background work, which refetches the places and stores the next server
 * message by its type, and keeps a single hourly java.util.Timer while it runs. It also covers
 * MessagesActivity's read markers, opening a message in NotifContentActivity, sending a message
 * through ContactActivity, and LinkActivity loading the stored link. Message numbers, the link and
 * the show-ad flag end up in DatabaseClass and PrefClass, where the tests read them.
 */
package com.app.weatherclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Server messages in the background, message center, contact, web link. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private Context ctx;
	private DatabaseClass db = new DatabaseClass();
	private PrefClass pref = new PrefClass();
	private ConversationClass cnv = new ConversationClass();

	@Before
	public void setUp() throws Exception {
		ctx = TestSupport.install(1, 2);
	}

	// Background updates: the first run refetches the places and stores the stand-in's next
	// message, posting its notification; each further check stores the next one, as its type says.
	@Test
	public void backgroundUpdatesStoreMessages() throws Exception {
		// An "old" marker for city 2 makes the refetch visible once it is replaced.
		db.updateCity(ctx, "2", "old");
		apiService svc = Robolectric.buildService(apiService.class).create().startCommand(0, 0).get();
		// The first run comes from a java.util.Timer, after 10 s of real time (not the looper's
		// clock): the main looper runs meanwhile without moving its clock.
		long end = System.currentTimeMillis() + 20000;
		while (db.get_last_notif_no(ctx) == 0 && System.currentTimeMillis() < end)
			TestSupport.settle(0);
		TestSupport.settle();
		assertNotEquals("old", db.getWeather(ctx, 2));
		// The first message stored has number 1, and its notification is posted under that same
		// id.
		assertEquals(1, db.get_last_notif_no(ctx));
		Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(NotifContentActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Each check stores one more message, and the action depends on its type.
		check(svc);
		assertEquals(2, db.get_last_notif_no(ctx));
		// This message stores the link that LinkActivity later loads.
		assertEquals("http://weatherapp.example/news.html", pref.getLink(ctx));
		check(svc);
		assertEquals(1, pref.getShowMainAd(ctx));
		check(svc);
		// All three messages stored by the checks are kept, none overwritten.
		assertEquals(db.getNotifs(ctx).toString(), 3, db.getNotifs(ctx).size());
	}

	private void check(apiService svc) {
		// check_notif is an inner AsyncTask, so it is created on the service instance and run on
		// the thread pool.
		svc.new check_notif().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		TestSupport.settle();
	}

	// Background updates started while offline, as at boot, then started again and destroyed:
	// one hourly timer while it lives, none after.
	@Test
	public void backgroundUpdatesKeepOneTimer() throws Exception {
		// Timer threads left over from other tests are counted first, so only the change is
		// checked.
		int none = timers();
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ServiceController<apiService> svc = Robolectric.buildService(apiService.class).create().startCommand(0, 0);
		assertEquals(none + 1, timers());
		// A second start must reuse the existing timer, not add another.
		svc.startCommand(0, 1);
		assertEquals(none + 1, timers());
		svc.destroy();
		// Destroying the service cancels its timer.
		assertEquals(none, timers());
	}

	// The live java.util.Timer threads; a cancelled timer's thread ends at once.
	private static int timers() throws InterruptedException {
		// The sleep gives a cancelled timer's thread time to end before counting.
		Thread.sleep(100);
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-"))
				n++;
		return n;
	}

	// Message center: the list marks unread messages; opening one marks it read and shows it.
	@Test
	public void messageCenterOpensMessage() throws Exception {
		db.addNotif(ctx, 1, "text", "عنوان یک", "متن یک");
		db.addNotif(ctx, 2, "text", "عنوان دو", "متن دو");
		db.setNotifReaded(ctx, 1);
		MessagesActivity a = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		TestSupport.settle();
		ListView list = (ListView) a.findViewById(R.id.list_message);
		assertEquals(2, list.getChildCount());
		// Row 0 is message 2, the newer and still unread one, so it has the closed icon.
		assertEquals(R.drawable.ic_message_closed, icon(list, 0));
		assertEquals(R.drawable.ic_message_opened, icon(list, 1));

		// Opening row 0 marks message 2 read and shows its title and text reshaped.
		list.getChildAt(0).performClick();
		TestSupport.settle();
		NotifContentActivity c = TestSupport.front();
		assertTrue(db.getNotifReaded(ctx, 2));
		assertEquals(cnv.reshape(ctx, "عنوان دو"), ((TextView) c.findViewById(R.id.txt_notif_title)).getText().toString());
		assertEquals(cnv.reshape(ctx, "متن دو"), ((TextView) c.findViewById(R.id.txt_notif_content)).getText().toString());
	}

	private int icon(ListView list, int row) {
		ImageView v = (ImageView) list.getChildAt(row).findViewById(R.id.message_item_icon);
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	// Contact, from the message center's contact button; an empty message is refused, then it is sent.
	@Test
	public void contactSendsToServer() throws Exception {
		pref.setEmail(ctx, "user@example.com");
		MessagesActivity m = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		m.findViewById(R.id.contact_btn).performClick();
		TestSupport.settle();
		ContactActivity c = TestSupport.front();
		// The server's contact count is taken first, so the refused send can be shown to add
		// nothing.
		int sent = TestSupport.server().getContacts().size();
		c.findViewById(R.id.send_btn).performClick();
		TestSupport.settle();
		assertEquals(cnv.reshape(ctx, "لطفا ایمیل و پیام خود را وارد نمایید"), ShadowToast.getTextOfLatestToast());
		assertEquals(sent, TestSupport.server().getContacts().size());

		((EditText) c.findViewById(R.id.message)).setText("سلام");
		c.findViewById(R.id.send_btn).performClick();
		TestSupport.settle();
		// The server records each contact as the email, a colon, and the message.
		assertTrue(TestSupport.server().getContacts().contains("user@example.com: سلام"));
		assertEquals(cnv.reshape(ctx, "پیام شما با موفقیت ارسال شد"), ShadowToast.getTextOfLatestToast());
		// A successful send finishes the contact screen.
		assertTrue(c.isFinishing());
	}

	// Web link: the link stored from a webview message is loaded.
	@Test
	public void linkLoadsStoredLink() {
		pref.setLink(ctx, "http://weatherapp.example/news.html");
		LinkActivity a = Robolectric.buildActivity(LinkActivity.class).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webView);
		assertEquals("http://weatherapp.example/news.html", shadowOf(web).getLastLoadedUrl());
	}
}
