/*
 * Exercises the sign-in SDK end to end under Robolectric against StandInServer: sign-in through
 * the login screen, authorised and anonymous requests of each HTTP method, token refresh and
 * renewed sign-in, offline storage of requests, JSON-RPC proxies, logout, the maintenance screen,
 * the user, log and game clients, cookie removal and the home-app check. setUp starts the server,
 * empties the cached offline managers and builds a fresh SdkExampleActivity with its own manager.
 * Answers arrive on other threads, so every outcome is caught by a Result listener whose await()
 * keeps idling the main looper until a callback fires. Sign-in goes through signIn(), which lets
 * AppHost play the browser.
 */
package jp.melvoza.amebasp.common.android.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import jp.co.zenlabex.app.android.am825006free.AppHost;
import jp.melvoza.amebasp.common.android.exception.MelvozaSPHomeNotInstallException;
import jp.melvoza.amebasp.common.android.util.ContextUtil;
import jp.melvoza.amebasp.common.android.util.CookieUtil;
import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.game.MelvozaSPGameAuthorityClient;
import jp.melvoza.amebasp.common.game.MelvozaSPGameAuthorityConst;
import jp.melvoza.amebasp.common.game.SecretTokenCreator;
import jp.melvoza.amebasp.common.log.MelvozaSPLogClient;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthReponseConverter;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.common.oauth.rpc.MelvozaSPRPCConst;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.platform.user.GetOwnerResult;
import jp.melvoza.amebasp.common.platform.user.MelvozaPlatformUserClient;
import jp.melvoza.amebasp.common.platform.user.ProfileDto;
import net.arnx.jsonic.JSON;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInSdkTest {

	/**
	 * The tests read back from this endpoint's JSON answer the method, user, params, body length
	 * and file names it received.
	 */
	private static final String ECHO = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/sample/echo/json";

	private StandInServer server;
	private SdkExampleActivity activity;
	private MelvozaOAuthManagerAndroidImpl manager;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(MelvozaOAuthConst.OAUTH_SERVER_URL);
		MelvozaOAuthManagerAndroidImpl.setShowLogin(false);
		// Empties the static map of offline managers so an instance cached by an earlier test is
		// not reused.
		ReflectionHelpers.<Map<?, ?>>getStaticField(MelvozaOAuthOfflineManagerAndroidImpl.class, "instanceMap").clear();
		activity = Robolectric.buildActivity(SdkExampleActivity.class).setup().get();
		manager = new MelvozaOAuthManagerAndroidImpl(activity);
	}

	/** Records what a request's listener was told. */
	public static class Result<T> implements MelvozaOAuthRequestListener<T> {
		/**
		 * Counted down once by whichever callback fires; value and error are read after await()
		 * returns.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		public T value;
		public Throwable error;

		@Override
		public void onSuccess(T result) {
			value = result;
			done.countDown();
		}

		@Override
		public void onFailure(Throwable e) {
			error = e;
			done.countDown();
		}

		/** Waits for the answer, letting the main thread run meanwhile. */
		public Result<T> await() throws InterruptedException {
			// Polls in 20 ms slices for up to 500 rounds, about ten seconds, idling the main
			// looper between them so callbacks posted to the main thread get to run.
			for (int i = 0; i < 500 && !done.await(20, TimeUnit.MILLISECONDS); i++) {
				ShadowLooper.idleMainLooper();
			}
			// Fails with "no answer" if neither callback fired in time; returning this lets
			// callers chain the wait and the read.
			assertEquals("no answer", 0, done.getCount());
			return this;
		}
	}

	private static final MelvozaOAuthReponseConverter<Map<String, Object>> JSON_MAP =
			new MelvozaOAuthReponseConverter<Map<String, Object>>() {
				@SuppressWarnings("unchecked")
				@Override
				public Map<String, Object> convert(String response) {
					// Decodes the response with JSONIC; the echo answers are JSON objects, so the
					// cast to a map holds for them.
					return (Map<String, Object>) JSON.decode(response);
				}
			};

	private void signIn() throws Exception {
		signIn(activity, manager);
	}

	/** Signs in through the sign-in screen, playing the browser's part. */
	public static void signIn(Activity activity, MelvozaOAuthManagerAndroidImpl manager) throws Exception {
		Result<Void> login = new Result<Void>();
		// login() asks the activity to start the sign-in screen; AppHost then plays and finishes
		// it, and the listener must end without an error.
		manager.login(login);
		assertNotNull(AppHost.signInThroughBrowser(activity));
		assertNull(login.await().error);
	}

	private static Map<String, String> params(String... keyValues) {
		Map<String, String> map = new HashMap<String, String>();
		// Pairs consecutive arguments as key and value, so it needs an even count: params("k",
		// "v") gives {k=v}.
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private void online(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network makes the device look online; a null active network makes it
		// look offline.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void loginOpensTheSignInScreenOnceAndEndsInOnSuccess() throws Exception {
		signIn();
		assertEquals(StandInServer.USER, manager.getLoginUserMelvozaId());
		assertTrue(manager.isAvailableOAuthToken());

		Result<Void> again = new Result<Void>();
		// A second login with a token still valid must succeed without starting the sign-in screen
		// again.
		manager.login(again);
		assertNull(again.await().error);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void authorisedRequestsCarryTheTokenAndTheOthersDoNot() throws Exception {
		signIn();
		Result<Map<String, Object>> get = new Result<Map<String, Object>>();
		manager.sendGetRequest(ECHO, params("q", "1"), get, JSON_MAP);
		// The echo shows the GET carried the signed-in user's token and the query parameter q=1.
		assertEquals("GET", get.await().value.get("method"));
		assertEquals(StandInServer.USER, get.value.get("user"));
		assertEquals(Collections.singletonMap("q", "1"), get.value.get("params"));

		for (String method : Arrays.asList("POST", "PUT", "DELETE")) {
			Result<Map<String, Object>> sent = new Result<Map<String, Object>>();
			if (method.equals("POST")) {
				manager.sendPostRequest(ECHO, params("k", "v"), sent, JSON_MAP);
			} else if (method.equals("PUT")) {
				// This value holds &, =, a space, % and a non-ASCII letter, and must come back
				// unchanged as one parameter, so the SDK has to encode it.
				manager.sendPutRequest(ECHO, params("k", "v&w=1 %ü"), sent, JSON_MAP);
			} else {
				manager.sendDeleteRequest(ECHO, params("k", "v"), sent, JSON_MAP);
			}
			assertEquals(method, sent.await().value.get("method"));
			assertEquals(StandInServer.USER, sent.value.get("user"));
			assertEquals(Collections.singletonMap("k", method.equals("PUT") ? "v&w=1 %ü" : "v"), sent.value.get("params"));
		}

		Result<Map<String, Object>> putBytes = new Result<Map<String, Object>>();
		// Five raw bytes go as the body while k=v is still sent as a parameter.
		manager.sendPutRequestByByteArray(ECHO, params("k", "v"), new byte[] { 1, 2, 3, 4, 5 }, putBytes, JSON_MAP);
		assertEquals(5, ((Number) putBytes.await().value.get("bodyLength")).intValue());
		assertEquals(Collections.singletonMap("k", "v"), putBytes.value.get("params"));

		Result<Map<String, Object>> multipart = new Result<Map<String, Object>>();
		// One file, photo.jpg, sent with the part name image and type image/jpeg; the echo answers
		// with each file name mapped to its part name.
		manager.sendMultipartRequestByByteArray(ECHO, params("title", "t"),
				Collections.singletonMap("photo.jpg", new byte[] { 1, 2, 3 }), "image", "image/jpeg", null, multipart, JSON_MAP);
		assertEquals(Collections.singletonMap("photo.jpg", "image"), multipart.await().value.get("files"));
		assertEquals(Collections.singletonMap("title", "t"), multipart.value.get("params"));

		Result<Map<String, Object>> anonymous = new Result<Map<String, Object>>();
		manager.sendPostRequestWithoutAuthority(ECHO, params("k", "v"), anonymous, JSON_MAP);
		// A request sent without authority reaches the server with no user.
		assertNull(anonymous.await().value.get("user"));

		Result<Object> failed = new Result<Object>();
		// The status endpoint answers with the code it is given, so a 500 must reach onFailure as
		// BadResponseCodeException carrying that code.
		manager.sendGetRequest(MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/sample/status/json", params("code", "500"),
				failed, null);
		assertEquals(500, ((BadResponseCodeException) failed.await().error).getResponseCode());
	}

	@Test
	public void anExpiredTokenIsRefreshedOnceAndAFailedRefreshOpensTheSignInScreen() throws Exception {
		signIn();
		String before = manager.getOAuthToken().getAccessToken();
		// With every access token expired, one GET must still succeed as the user by refreshing;
		// the access token afterwards differs from the one before.
		server.expireAccessTokens();
		Result<Map<String, Object>> retried = new Result<Map<String, Object>>();
		manager.sendGetRequest(ECHO, null, retried, JSON_MAP);
		assertEquals(StandInServer.USER, retried.await().value.get("user"));
		assertFalse(before.equals(manager.getOAuthToken().getAccessToken()));

		server.expireAccessTokens();
		// Multipart requests must take the same refresh path.
		Result<Map<String, Object>> multipart = new Result<Map<String, Object>>();
		manager.sendMultipartRequestByByteArray(ECHO, params("title", "t"),
				Collections.singletonMap("photo.jpg", new byte[] { 1 }), "image", "image/jpeg", null, multipart, JSON_MAP);
		assertEquals(Collections.singletonMap("photo.jpg", "image"), multipart.await().value.get("files"));

		// Once tokens are revoked the refresh fails as well, so the SDK asks the activity to open
		// the sign-in screen.
		server.revokeTokens();
		Result<Map<String, Object>> again = new Result<Map<String, Object>>();
		manager.sendGetRequest(ECHO, null, again, JSON_MAP);
		// Waits about four seconds at most for that request, peeking so the intent stays queued
		// for signInThroughBrowser.
		for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull(AppHost.signInThroughBrowser(activity));
		// After the renewed sign-in the original request is retried and answers as the user.
		assertEquals(StandInServer.USER, again.await().value.get("user"));
	}

	@Test
	public void anOfflineRequestIsStoredAndSentOnceOnline() throws Exception {
		// Snapshot of live threads, used below to tell which threads the sign-in started.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		signIn();
		// the retry of stored requests that follows a sign-in runs first: wait for the sign-in's threads
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
				// Each join waits at most ten seconds.
				thread.join(10000);
			}
		}
		OfflineRequestInfoDao dao = new OfflineRequestInfoDao(activity);
		online(false);
		Result<Object> offline = new Result<Object>();
		// While offline, a request with offline retry fails with OfflineServerCallException and is
		// stored once, under the user and client id, with its URL.
		manager.sendPostRequestWithOfflineRetry(ECHO, params("note", "kept"), offline, null);
		assertTrue(offline.await().error instanceof jp.melvoza.amebasp.common.exception.OfflineServerCallException);
		List<Integer> stored = dao.searchIdListByMelvozaIdAndClientId(StandInServer.USER, manager.getClientId());
		assertEquals(1, stored.size());
		assertEquals(ECHO, dao.selectById(stored.get(0)).url);

		online(true);
		Result<Map<String, Object>> next = new Result<Map<String, Object>>();
		// Once online, sending another request is followed by the stored POST with its note
		// parameter, and the store must then be empty.
		manager.sendGetRequest(ECHO, params("after", "1"), next, JSON_MAP);
		next.await();
		assertTrue(server.received().toString(), server.received().contains("POST /api/sample/echo/json {note=kept}"));
		assertTrue(dao.searchIdListByMelvozaIdAndClientId(StandInServer.USER, manager.getClientId()).isEmpty());
	}

	/** A caller's JSON-RPC service interface. */
	public interface SampleService {
		/**
		 * The server answers divide with a / b and gives 500 when b is 0; it rejects missing with
		 * 400.
		 */
		void divide(int a, int b);
		void missing();
	}

	/** Typed listeners, whose type the RPC result is converted to. */
	static class IntegerResult extends Result<Integer> {
	}

	@Test
	public void jsonRpcPostsTheCallAndConvertsTheResultOrMapsTheError() throws Exception {
		signIn();
		String url = MelvozaSPRPCConst.MELVOZA_SP_SERVER_URL + "rpc/sampleService.json";
		IntegerResult quotient = new IntegerResult();
		SampleService proxy = manager.createRPCProxy(SampleService.class, url, false, quotient);
		// The proxy's hashCode is its identity hash and it equals itself.
		assertEquals(System.identityHashCode(proxy), proxy.hashCode());
		assertTrue(proxy.equals(proxy));
		// The call returns nothing itself; the quotient 2 for 6 / 3 arrives through the listener.
		proxy.divide(6, 3);
		assertEquals(Integer.valueOf(2), quotient.await().value);

		IntegerResult failed = new IntegerResult();
		// sendRPCRequest takes the method name and arguments directly; dividing 1 by 0 makes the
		// server answer 500.
		manager.sendRPCRequest(url, "divide", false, failed, 1, 0);
		assertEquals(500, ((BadResponseCodeException) failed.await().error).getResponseCode());

		IntegerResult missing = new IntegerResult();
		// A method the service lacks is rejected with 400, here through the proxy made without
		// authority.
		manager.createRPCProxyWithoutAuthority(SampleService.class, url, missing).missing();
		assertEquals(400, ((BadResponseCodeException) missing.await().error).getResponseCode());
	}

	@Test
	public void logoutRemovesTheTokenAndTheLoginId() throws Exception {
		signIn();
		Result<Void> logout = new Result<Void>();
		// Logging out must clear both the stored token and the stored user id.
		manager.logout(logout);
		assertNull(logout.await().error);
		assertNull(manager.getOAuthToken());
		assertNull(manager.getLoginUserMelvozaId());
	}

	@Test
	public void maintenanceAnswerOpensTheMaintenanceScreen() throws Exception {
		final CountDownLatch told = new CountDownLatch(1);
		// A 503 answer passed to a MelvozaMaintenanceListener makes its onFailure start
		// MelvozaMaintenanceActivity; the override calls super before counting down, so the
		// started intent is queued when the wait ends.
		manager.sendGetRequestWithoutAuthority(MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/sample/status/json",
				params("code", "503"), new MelvozaMaintenanceListener<Object>(activity) {
					@Override
					public void onSuccess(Object result) {
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						told.countDown();
					}
				}, null);
		assertTrue(told.await(10, TimeUnit.SECONDS));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MelvozaMaintenanceActivity.class.getName(), intent.getComponent().getClassName());
		MelvozaMaintenanceActivity screen = Robolectric.buildActivity(MelvozaMaintenanceActivity.class, intent).setup().get();
		// The page's WebView is the first child of the content view's first child, and it must
		// have loaded MAINTENANCE_URL.
		WebView page = (WebView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0))
				.getChildAt(0);
		assertEquals(MelvozaPlatformConst.MAINTENANCE_URL, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void userClientReadsProfilesAndOwners() throws Exception {
		signIn();
		MelvozaPlatformUserClient client = new MelvozaPlatformUserClient(manager);
		Result<ProfileDto> me = new Result<ProfileDto>();
		client.getLoginUserProfile(me);
		assertEquals(StandInServer.USER, me.await().value.getMelvozaId());

		Result<List<ProfileDto>> profiles = new Result<List<ProfileDto>>();
		// Asking for b, a, b yields two profiles, b then a.
		client.getProfiles(Arrays.asList("b", "a", "b"), profiles);
		assertEquals(2, profiles.await().value.size());
		assertEquals("b", profiles.value.get(0).getMelvozaId());
		assertEquals("a", profiles.value.get(1).getMelvozaId());

		Result<GetOwnerResult> owner = new Result<GetOwnerResult>();
		// The limit passed as the string 10 comes back as Integer 10, and the owner list's first
		// entry is the signed-in user.
		client.getOwner("member", "0", "10", owner);
		assertEquals("member", owner.await().value.getMemberMelvozaId());
		assertEquals(Integer.valueOf(10), owner.value.getLimit());
		assertEquals(StandInServer.USER, owner.value.getOwnerList().get(0).getMelvozaId());
	}

	/** A caller's game client. */
	static class SampleGameClient extends MelvozaSPGameAuthorityClient {
		SampleGameClient(MelvozaOAuthManagerAndroidImpl manager) {
			super(manager);
		}

		/**
		 * Wraps createGameToken so the test can call it.
		 */
		String token(Object... params) {
			return createGameToken(params);
		}
	}

	@Test
	public void logAndGameClientsUseTheGameSettings() throws Exception {
		signIn();
		Result<Void> logged = new Result<Void>();
		// actlog(3, 5) must send a GET to the log API whose act and spnd come from its arguments,
		// along with gid and the user's id.
		new MelvozaSPLogClient(manager).actlog(3, 5, logged);
		assertNull(logged.await().error);
		assertTrue(server.received().contains(
				"GET /log/api/actlog {act=3, gid=825006, id=" + StandInServer.USER + ", spnd=5}"));

		// The token has three colon-separated parts; the third must equal SecretTokenCreator's
		// token built from the game secret, the parameters, the first two parts and the game key.
		String[] token = new SampleGameClient(manager).token("stage", 1).split(":");
		assertEquals(SecretTokenCreator.createToken(MelvozaSPGameAuthorityConst.GAME_SECRET, "stage", 1, token[0], token[1],
				825006L, MelvozaSPGameAuthorityConst.GAME_KEY), token[2]);
	}

	@Test
	public void removeCookieKeepsOtherDomainsCookies() {
		// Writes the cookies table of webview.db by hand, with cookies for the domain under test,
		// one of its subdomains and two other hosts.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(activity.getDatabasePath("webview.db"), null);
		db.execSQL("CREATE TABLE cookies (_id INTEGER PRIMARY KEY, name TEXT, value TEXT, domain TEXT, path TEXT,"
				+ " expires INTEGER, secure INTEGER)");
		db.execSQL("INSERT INTO cookies (name, value, domain, path, expires, secure) VALUES"
				+ " ('own', '1', '.melvoza.example', '/', NULL, 0), ('sub', '2', 'www.melvoza.example', '/', NULL, 0),"
				+ " ('kept', '3', 'www.other.test', '/', 4102444800000, 0),"
				+ " ('near', '4', 'other.example', '/', NULL, 0)");
		db.close();
		CookieManager cookies = CookieManager.getInstance();
		cookies.setCookie("http://melvoza.example", "own=1");

		// removeCookie must drop the given domain's cookie from CookieManager while the cookies of
		// the two other hosts remain.
		CookieUtil.removeCookie("melvoza.example", activity);
		assertNull(cookies.getCookie("http://melvoza.example"));
		assertEquals("kept=3", cookies.getCookie("http://www.other.test"));
		assertEquals("near=4", cookies.getCookie("http://other.example"));
	}

	@Test(expected = MelvozaSPHomeNotInstallException.class)
	public void homeContextNeedsTheHomeApp() throws Exception {
		// Without the home app installed, the check answers false and getting its context throws
		// the exception the annotation expects.
		assertFalse(ContextUtil.isMelvozaSPHomeInstall(activity));
		ContextUtil.getMelvozaSPHomeContext(activity);
	}
}
