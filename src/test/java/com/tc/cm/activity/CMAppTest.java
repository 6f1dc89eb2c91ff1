/*
 * Drives the app's screens under Robolectric: tests open activities, click views, hand started
 * intents and results between screens themselves, and assert on visible text, dialogs and intents.
 * Helpers flush the main looper so posted work, such as web bridge calls, runs before checks.
 */
package com.tc.cm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tc.cm.CMData;
import com.tc.cm.fragment.CMMainFragment;
import com.tc.cm.fragment.CMTileMapFragment;
import com.tc.cm.fragment.CMWebviewFragment;
import com.tc.metro.seoul.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class CMAppTest {
	/**
	 * setup() runs create, start and resume; visible() attaches the window so clicks reach a
	 * laid-out tree.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().visible().get();
	}

	/**
	 * Pops the oldest unread started intent, so each call consumes one and repeated calls return
	 * launches in order.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Idling first runs queued main-thread work, such as runnables the web bridge posts, before
	 * reading the newest dialog; some callers use it only for that flush.
	 */
	private static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Collects the view's text and that of visible descendants depth first, each prefixed by a
	 * space; a hidden group is skipped with all its children, so a group holding visible "A" and
	 * hidden "B" gives " A".
	 */
	private static String texts(View view) {
		String texts = view instanceof TextView ? " " + ((TextView) view).getText() : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View child = ((ViewGroup) view).getChildAt(i);
			texts += child.getVisibility() == View.VISIBLE ? texts(child) : "";
		}
		return texts;
	}

	private static View child(Activity screen, int index) {
		return ((ViewGroup) screen.findViewById(R.id.tc_simple_container)).getChildAt(index);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void start() throws IOException {
		View root = open(CMMainActivity.class, null).getWindow().getDecorView();
		System.out.println("Shown:" + texts(root));
		assertEquals(" 首尔地铁 定位 车站 搜索", texts(root));
		// NATIVE graphics mode makes draw render real pixels, so the PNG saved under target shows
		// the screen.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		shot.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/start.png"));
	}

	@Test
	public void sideMenuRows() {
		CMMainActivity main = open(CMMainActivity.class, null);
		// Items 1 and 2 each launch an intent; showLeft reopens the menu before item 0, after
		// which the menu is expected hidden.
		main.findViewById(R.id.tc_action_bar_left_btn).performClick();
		ListView menu = (ListView) ((ViewGroup) main.findViewById(R.id.cm_main_left)).getChildAt(0);
		menu.performItemClick(null, 1, 0);
		menu.performItemClick(null, 2, 0);
		main.showLeft();
		menu.performItemClick(null, 0, 0);
		// The two started() calls run left to right, giving item 1's launch, then item 2's.
		assertEquals("market://details?id=com.tc.metro.seoul mailto: false", started().getDataString() + " " + started().getDataString() + " " + menu.isShown());
	}

	@Test
	public void zoomPickAndRoute() {
		CMMainActivity main = open(CMMainActivity.class, null);
		ImageView zoomIn = (ImageView) main.findViewById(R.id.mainmap_zoom_in);
		for (int i = 0; i < 4; i++) {
			zoomIn.performClick();
		}
		assertEquals(150, zoomIn.getImageAlpha());
		CMTileMapFragment map = (CMTileMapFragment) main.getFragmentManager().findFragmentById(R.id.mainmap_fragment_container);
		// Station 4 confirmed with the positive button, then station 9 with the negative, set the
		// two route ends; the bare dialog() call flushes the resulting work.
		map.showPopView(CMData.getInstance().getMetro().stations.get(4));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		map.showPopView(CMData.getInstance().getMetro().stations.get(9));
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		dialog();
		View title = main.findViewById(R.id.tc_action_bar_middle_container);
		assertEquals(" 钟路3街 → 乙支路3街 清除", texts(title));
		// The route screen is opened with the intent the main screen launched, and is expected to
		// list the stops in order.
		assertEquals(" 钟路3街 钟阁 市厅 乙支路入口 乙支路3街", texts(child(open(CMRouteActivity.class, started()), 0)));
		((ViewGroup) title).getChildAt(1).performClick();
		assertEquals(" 首尔地铁", texts(title));
	}

	@Test
	public void stationsSearchAndLocate() {
		CMMainActivity main = open(CMMainActivity.class, null);
		main.findViewById(R.id.mainmap_stations).performClick();
		assertEquals(14, ((ListView) child(open(CMLinesActivity.class, started()), 0)).getCount());
		main.findViewById(R.id.mainmap_search).performClick();
		Intent request = started();
		CMMultiSearchActivity search = open(CMMultiSearchActivity.class, request);
		((TextView) child(search, 0)).setText("乙支路");
		((ListView) child(search, 1)).performItemClick(null, 1, 0);
		// The search screen's result code and intent are handed to the main screen with the
		// original request, as an activity result.
		shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals("乙支路3街", shadowOf(dialog()).getTitle());
		View locate = main.findViewById(R.id.mainmap_locate);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(37.5661);
		location.setLongitude(126.9829);
		// The click comes before the simulated fix because the shadow location manager delivers a
		// fix only to listeners already registered.
		locate.performClick();
		shadowOf((LocationManager) locate.getContext().getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(location);
		assertEquals("乙支路入口", shadowOf(dialog()).getTitle());
	}

	@Test
	public void mainPageActions() throws Exception {
		// A local HTTPS server on port 443: paths ending in /3 get 404, ending in /1 get an OK
		// body echoing the path as action, others get status GONE.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/businesssvcs/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				exchange.sendResponseHeaders(path.endsWith("/3") ? 404 : 200, 0);
				exchange.getResponseBody().write((path.endsWith("/1") ? "{status:'OK',action:'" + path + "'}" : "{status:'GONE'}").getBytes());
				exchange.close();
			}
		});
		server.start();
		// The echoed actions show the path each call requested; id 2 yields null from the GONE
		// body and id 3 from the 404.
		assertEquals("/businesssvcs/promotion/id/1 /businesssvcs/adSlide/id/1 null null", CMMainFragment.getMainPageActionById(false, 1) + " "
				+ CMMainFragment.getMainPageActionById(true, 1) + " " + CMMainFragment.getMainPageActionById(false, 2) + " " + CMMainFragment.getMainPageActionById(true, 3));
		server.stop(0);
		// The openUrl target is percent-encoded and expected decoded in the extra.
		Intent web = CMMainFragment.getMainPageActionIntent(RuntimeEnvironment.getApplication(), 1, "app://openUrl/http%3A%2F%2Fb%2Fa%3Fb%3D1", false);
		assertEquals("http://b/a?b=1", web.getStringExtra(CMWebViewActivity.INTENT_KEY_URL));
	}

	/**
	 * Calls the bridge as page script would; the calls are posted, so dialog() runs them before
	 * the screen is returned.
	 */
	private static CMWebViewActivity detail() {
		CMWebViewActivity web = open(CMWebViewActivity.class, new Intent().putExtra("WEBVIEW_URL", "https://b/d7"));
		CMWebviewFragment.CMWebBridge page = (CMWebviewFragment.CMWebBridge) shadowOf((WebView) child(web, 0)).getJavascriptInterface("CMWebApp");
		page.detailInfo("d7", "景福宫");
		page.setTitle("景福宫门票");
		dialog();
		return web;
	}

	@Test
	public void webScreen() {
		CMWebViewActivity web = detail();
		// With history reported, back should call goBack once instead of leaving, and the
		// bridge-set title stays in the action bar.
		shadowOf((WebView) child(web, 0)).setCanGoBack(true);
		web.onBackPressed();
		assertEquals(" 景福宫门票 1", texts(web.findViewById(R.id.tc_action_bar)) + " " + shadowOf((WebView) child(web, 0)).getGoBackInvocations());
		web = open(CMWebViewActivity.class, new Intent().setData(Uri.parse("app://order/42")));
		assertEquals("42", Uri.parse(shadowOf((WebView) child(web, 0)).getLastLoadedUrl()).getQueryParameter("orderno"));
	}

	@Test
	public void favouriteThroughLoginShowsInThePanel() {
		CMWebViewActivity web = detail();
		// Favouriting launches login; its result goes back to the web screen, then a fresh main
		// screen's right panel is expected to list the name.
		web.findViewById(R.id.tc_action_bar_right_btn).performClick();
		Intent request = started();
		CMLoginActivity login = open(CMLoginActivity.class, request);
		((TextView) child(login, 0)).setText("kim");
		child(login, 1).performClick();
		shadowOf(web).receiveResult(request, shadowOf(login).getResultCode(), null);
		CMMainActivity main = open(CMMainActivity.class, null);
		main.findViewById(R.id.tc_action_bar_right_btn).performClick();
		dialog();
		assertEquals(" 景福宫", texts(main.findViewById(R.id.cm_main_right)));
	}

	/**
	 * Installing the package offers that share target; the share button opens a chooser, the item
	 * at index target is clicked, and the launched intent is returned.
	 */
	private static Intent share(Activity web, int target, String installed) {
		PackageInfo app = new PackageInfo();
		app.packageName = installed;
		shadowOf(web.getPackageManager()).installPackage(app);
		web.findViewById(R.id.tc_action_bar_right_second_btn).performClick();
		shadowOf(dialog()).clickOnItem(target);
		return started();
	}

	@Test
	public void shareTargets() {
		CMWebViewActivity web = detail();
		// Expected shared text is the name, a message and the page URL, joined by newlines.
		assertEquals("景福宫\n我在#首尔地铁#发现了[景福宫]\nhttps://b/d7", share(web, 1, "com.tencent.mm").getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("com.tencent.mobileqq", share(web, 5, "com.tencent.mobileqq").getPackage());
		// Item 3 goes through the bind screen first; once its result reaches the web screen, the
		// share launches with the target package.
		Intent request = share(web, 3, "com.sina.weibo");
		CMBindActivity bind = open(CMBindActivity.class, request);
		((TextView) child(bind, 0)).setText("kim");
		child(bind, 1).performClick();
		shadowOf(web).receiveResult(request, shadowOf(bind).getResultCode(), null);
		assertEquals("com.sina.weibo", started().getPackage());
	}
}
