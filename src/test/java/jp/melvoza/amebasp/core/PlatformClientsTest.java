/*
 * Drives each platform client end to end against a StandInServer started at the OAuth server URL,
 * after a sign-in done once per test in setUp. Each test builds a client on the shared manager and
 * gives every call a fresh Result. It then blocks on that Result through ok or refused, so the
 * calls run in the written order and each read checks the effect of the writes before it. Because
 * the server is reset per test, the counts and balances asserted below start from its reset state.
 * The gold test also drives a browser sign-in of its own.
 */
package jp.melvoza.amebasp.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import jp.co.zenlabex.app.android.am825006free.AppHost;
import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthManagerAndroidImpl;
import jp.melvoza.amebasp.common.android.oauth.SdkExampleActivity;
import jp.melvoza.amebasp.common.android.oauth.SignInSdkTest;
import jp.melvoza.amebasp.common.android.oauth.SignInSdkTest.Result;
import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.core.friend.GetAcceptStatusResult;
import jp.melvoza.amebasp.core.friend.GetFriendsResult;
import jp.melvoza.amebasp.core.friend.MelvozaSPFriendClient;
import jp.melvoza.amebasp.core.home.GetCheckListResult;
import jp.melvoza.amebasp.core.home.GetCommentHistoryResult;
import jp.melvoza.amebasp.core.home.GetNotifyResult;
import jp.melvoza.amebasp.core.home.MelvozaHomeClient;
import jp.melvoza.amebasp.core.platform.blog.EditEntryResult;
import jp.melvoza.amebasp.core.platform.blog.GetEntryResult;
import jp.melvoza.amebasp.core.platform.blog.MelvozaPlatformBlogClient;
import jp.melvoza.amebasp.core.platform.blog.PostEntryResult;
import jp.melvoza.amebasp.core.platform.blog.ThemeDto;
import jp.melvoza.amebasp.core.platform.gold.CancelHistoryResult;
import jp.melvoza.amebasp.core.platform.gold.DrawPointResult;
import jp.melvoza.amebasp.core.platform.gold.GetHistoryIdResult;
import jp.melvoza.amebasp.core.platform.gold.GetTotalPointResult;
import jp.melvoza.amebasp.core.platform.gold.MelvozaPlatformGoldClient;
import jp.melvoza.amebasp.core.platform.image.MelvozaPlatformImageClient;
import jp.melvoza.amebasp.core.platform.image.RegistImageResult;
import jp.melvoza.amebasp.core.platform.image.RegistMiscImageResult;
import jp.melvoza.amebasp.core.platform.message.GetReceivedDetailResult;
import jp.melvoza.amebasp.core.platform.message.GetReceivedListResult;
import jp.melvoza.amebasp.core.platform.message.HasNewMessageResult;
import jp.melvoza.amebasp.core.platform.message.MelvozaPlatformMessageClient;
import jp.melvoza.amebasp.core.platform.message.SendMessageResult;
import jp.melvoza.amebasp.core.platform.now.EntryDto;
import jp.melvoza.amebasp.core.platform.now.GetFollowingAndFlagResult;
import jp.melvoza.amebasp.core.platform.now.GetFollowerResult;
import jp.melvoza.amebasp.core.platform.now.GetReplyListResult;
import jp.melvoza.amebasp.core.platform.now.GetTalentEntryListResult;
import jp.melvoza.amebasp.core.platform.now.GetTimelineListResult;
import jp.melvoza.amebasp.core.platform.now.GetUserResult;
import jp.melvoza.amebasp.core.platform.now.MelvozaPlatformNowClient;
import jp.melvoza.amebasp.core.platform.peta.GetTodayPetaCountResult;
import jp.melvoza.amebasp.core.platform.peta.MelvozaPlatformPetaClient;
import jp.melvoza.amebasp.core.platform.pigg.MelvozaPlatformPiggClient;
import jp.melvoza.amebasp.core.platform.profile.image.ChangeImageResult;
import jp.melvoza.amebasp.core.platform.profile.image.DeleteImageResult;
import jp.melvoza.amebasp.core.platform.profile.image.GetImagesResult;
import jp.melvoza.amebasp.core.platform.profile.image.MelvozaPlatformProfileImageClient;
import jp.melvoza.amebasp.core.platform.sppoint.AddUserActivityPointResult;
import jp.melvoza.amebasp.core.platform.sppoint.DrawUserActivityPointResult;
import jp.melvoza.amebasp.core.platform.sppoint.GetTotalActivityPointResult;
import jp.melvoza.amebasp.core.platform.sppoint.MelvozaPlatformSpPointClient;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformClientsTest {

	/**
	 * The signed-in user's id on the server; messages, replies, follows and reads all target this
	 * id, so one account acts as both sender and receiver.
	 */
	private static final String ME = StandInServer.USER;

	/**
	 * Recreated in setUp for every test; the gold test reads its received() request log.
	 */
	private StandInServer server;
	/**
	 * Hosts the sign-in flow, and is the activity the gold client starts its own sign-in from; the
	 * manager holds the session that every client built in a test shares.
	 */
	private SdkExampleActivity activity;
	private MelvozaOAuthManagerAndroidImpl manager;

	@Before
	public void setUp() throws Exception {
		// Start and reset run before any sign-in, so the server listens at the URL the OAuth code
		// uses and each test begins from its reset state rather than what an earlier test left.
		server = StandInServer.start(MelvozaOAuthConst.OAUTH_SERVER_URL);
		server.reset();
		// A static setting, so it is already in force when the manager below is constructed and
		// signs in.
		MelvozaOAuthManagerAndroidImpl.setShowLogin(false);
		// The offline manager keeps instances in a static map that outlives a single test, so it
		// is cleared by reflection to stop an instance cached by an earlier test from being reused
		// here.
		ReflectionHelpers.<Map<?, ?>>getStaticField(
				Class.forName("jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthOfflineManagerAndroidImpl"), "instanceMap").clear();
		activity = Robolectric.buildActivity(SdkExampleActivity.class).setup().get();
		manager = new MelvozaOAuthManagerAndroidImpl(activity);
		// Sign-in happens here once, so every client built in a test starts on a manager that
		// already holds a session.
		SignInSdkTest.signIn(activity, manager);
	}

	/**
	 * Blocks until the call finishes and fails the test if it carried an error, using the error's
	 * text as the assertion message so the cause shows in the report; returns the value, which is
	 * null for Void calls.
	 */
	private static <T> T ok(Result<T> result) throws InterruptedException {
		assertNull(String.valueOf(result.await().error), result.error);
		return result.value;
	}

	/**
	 * Blocks for the call and returns the HTTP status from its BadResponseCodeException; a call
	 * that succeeded (null error) or failed some other way makes this throw and fail the test, so
	 * it is used only where a refusal is expected.
	 */
	private static int refused(Result<?> result) throws InterruptedException {
		return ((BadResponseCodeException) result.await().error).getResponseCode();
	}

	@Test
	public void friendServiceLinksListsAndDeletesFriends() throws Exception {
		MelvozaSPFriendClient client = new MelvozaSPFriendClient(manager);
		Result<Integer> linked = new Result<Integer>() {};
		// The first link with these tokens answers 0 and repeating the identical call answers 2,
		// so the returned code tells a new link from a repeat.
		client.mixiAccept("mixi-token", "mixi-refresh", linked);
		assertEquals(Integer.valueOf(0), ok(linked));
		Result<Integer> again = new Result<Integer>() {};
		client.mixiAccept("mixi-token", "mixi-refresh", again);
		assertEquals(Integer.valueOf(2), ok(again));
		Result<GetAcceptStatusResult> status = new Result<GetAcceptStatusResult>() {};
		client.getAcceptStatus(status);
		assertNotNull(ok(status).getLastModified());

		Result<Integer> added = new Result<Integer>() {};
		client.addFriend("pal", "t", "r", added);
		assertEquals(Integer.valueOf(0), ok(added));
		Result<GetFriendsResult> friends = new Result<GetFriendsResult>() {};
		// Arguments are the user id, a page size of 10 and offset 0; the list must be exactly the
		// one friend added above.
		client.getFriends(ME, 10, 0L, friends);
		assertEquals(Collections.singletonList("pal"), ok(friends).getFriendList());

		Result<Void> deleted = new Result<Void>() {};
		// Deletion takes an array of ids and yields no value, so only the missing error and the
		// empty list read afterwards confirm it.
		client.deleteFriends(new String[] { "pal" }, deleted);
		ok(deleted);
		Result<GetFriendsResult> none = new Result<GetFriendsResult>() {};
		client.getFriends(ME, 10, 0L, none);
		assertTrue(ok(none).getFriendList().isEmpty());
	}

	@Test
	public void blogEntriesAndThemesArePostedListedReadEditedAndDeleted() throws Exception {
		MelvozaPlatformBlogClient client = new MelvozaPlatformBlogClient(manager);
		Result<ThemeDto> theme = new Result<ThemeDto>();
		// The theme id returned here is passed into both the post and the edit, and is read back
		// from the entry at the end.
		client.postTheme("Travel", theme);
		String themeId = ok(theme).getThemeId();
		Result<List<ThemeDto>> themes = new Result<List<ThemeDto>>();
		client.getThemeList(themes);
		// The new theme sits at index 1, so after reset the list already holds one theme ahead of
		// it.
		assertEquals("Travel", ok(themes).get(1).getThemeName());

		Result<PostEntryResult> posted = new Result<PostEntryResult>();
		// Argument order is text, "0", theme id, title, null, callback: the reads below find the
		// first argument as the entry text and the fourth as the title.
		client.postEntry("A day by the sea", "0", themeId, "Trip", null, posted);
		String entryId = ok(posted).getEntryId();
		Result<jp.melvoza.amebasp.core.platform.blog.GetEntryListResult> list =
				new Result<jp.melvoza.amebasp.core.platform.blog.GetEntryListResult>();
		client.getEntryList("0", list);
		assertEquals("Trip", ok(list).getEntryList().get(0).getTitle());
		// Reading list.value directly is sound because ok has already awaited the same Result;
		// with one entry no next offset is returned.
		assertNull(list.value.getNextOffset());

		Result<EditEntryResult> edited = new Result<EditEntryResult>();
		// Edit takes the same fields as post plus the entry id before the trailing null, and
		// replaces both the text and the title.
		client.editEntry("Two days by the sea", "0", themeId, "Trip 2", entryId, null, edited);
		ok(edited);
		Result<GetEntryResult> read = new Result<GetEntryResult>();
		client.getEntry(entryId, read);
		assertEquals("Two days by the sea", ok(read).getEntryText());
		assertEquals(themeId, read.value.getThemeId());

		Result<Void> deleted = new Result<Void>();
		client.deleteEntry(entryId, deleted);
		ok(deleted);
		Result<GetEntryResult> gone = new Result<GetEntryResult>();
		client.getEntry(entryId, gone);
		// Reading the deleted entry must fail with HTTP 404 rather than return an empty entry.
		assertEquals(404, refused(gone));
	}

	@Test
	public void goldIsTotalledDrawnAndCancelledAndAnOverdrawIsRefused() throws Exception {
		MelvozaPlatformGoldClient client = new MelvozaPlatformGoldClient(manager);
		Result<DrawPointResult> drawn = new Result<DrawPointResult>();
		// Amount "30", a note and "pm1"; the same "pm1" goes to the cancel and the overdraw below.
		client.drawPoint("30", "a stamp", "pm1", drawn);
		// gold has its own client: the first draw signs in for it
		for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
			// Each pass waits 20 ms and idles the main looper so the client's posted work can run,
			// for up to 200 passes (about 4 s), until the sign-in activity has been started for
			// result.
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Completes that pending sign-in, which lets the draw queued above go through.
		assertNotNull(AppHost.signInThroughBrowser(activity));
		assertEquals(Integer.valueOf(30), ok(drawn).getDrawPoint());
		Result<GetTotalPointResult> total = new Result<GetTotalPointResult>();
		client.getTotalPoint(total);
		// The balance starts at 100, so drawing 30 leaves 70.
		assertEquals(Integer.valueOf(70), ok(total).getPoint());

		Result<CancelHistoryResult> cancelled = new Result<CancelHistoryResult>();
		client.cancelHistory(drawn.value.getHistoryId(), "pm1", cancelled);
		ok(cancelled);
		Result<DrawPointResult> overdraw = new Result<DrawPointResult>();
		client.drawPoint("500", "too much", "pm1", overdraw);
		// 500 exceeds the balance, so the server answers 400 and takes nothing: the total read
		// below is 100, that is 70 plus the cancelled 30.
		assertEquals(400, refused(overdraw));
		// The server's request log must contain the cancel-log path, showing such a request was
		// sent by this point.
		assertTrue(server.received().toString().contains("/log/api/cancelLog"));
		Result<GetTotalPointResult> after = new Result<GetTotalPointResult>();
		client.getTotalPoint(after);
		assertEquals(Integer.valueOf(100), ok(after).getPoint());
		Result<GetHistoryIdResult> history = new Result<GetHistoryIdResult>();
		client.getHistoryId(history);
		assertNotNull(ok(history).getHistoryId());
	}

	@Test
	public void imagesUpload() throws Exception {
		MelvozaPlatformImageClient client = new MelvozaPlatformImageClient(manager);
		byte[] picture = { 1, 2, 3, 4 };
		Result<RegistImageResult> image = new Result<RegistImageResult>();
		// The image bytes come from a stream, and the four bytes fetched back from the returned
		// URL must match them exactly.
		client.registImage("Sea", "sea.jpg", new ByteArrayInputStream(picture), image);
		assertEquals("Sea", ok(image).getTitle());
		InputStream stored = new URL(image.value.getImageUrl()).openStream();
		assertArrayEquals(picture, IOUtils.toByteArray(stored));
		stored.close();

		Result<RegistMiscImageResult> misc = new Result<RegistMiscImageResult>();
		// The fifth and sixth arguments are thumbnail sizes, and the fifth comes back as the thumb
		// width.
		client.registMiscImage("Icon", "icon.png", new ByteArrayInputStream(picture), "48", "32", misc);
		assertEquals("48", ok(misc).getThumbWidth());
		assertNotNull(misc.value.getThumbnailUrl());
	}

	@Test
	public void aSentMessageArrivesInTheReceiversListAndDetail() throws Exception {
		MelvozaPlatformMessageClient client = new MelvozaPlatformMessageClient(manager);
		Result<SendMessageResult> sent = new Result<SendMessageResult>();
		// Sending to ME makes the signed-in user the receiver, so the same client can read the
		// inbox.
		client.sendMessage(ME, "Hello", "See you", sent);
		assertEquals(ME, ok(sent).getToMelvozaId());
		Result<HasNewMessageResult> news = new Result<HasNewMessageResult>();
		client.hasNewMessage(news);
		assertEquals("1", ok(news).getHasNewMessage());

		Result<GetReceivedListResult> list = new Result<GetReceivedListResult>();
		// Page "1" of the received list holds the message just sent, and its message code opens
		// the detail.
		client.getReceivedList("1", list);
		assertEquals("Hello", ok(list).getList().get(0).getTitle());
		Result<GetReceivedDetailResult> detail = new Result<GetReceivedDetailResult>();
		// Opening the detail marks the message read, so hasNewMessage goes from "1" to "0" below.
		client.getReceivedDetail(list.value.getList().get(0).getMessageCode(), detail);
		assertEquals("See you", ok(detail).getBody());
		Result<HasNewMessageResult> read = new Result<HasNewMessageResult>();
		client.hasNewMessage(read);
		assertEquals("0", ok(read).getHasNewMessage());
	}

	@Test
	public void nowPostsRepliesFollowsAndSettingsShowInTheReads() throws Exception {
		MelvozaPlatformNowClient client = new MelvozaPlatformNowClient(manager);
		Result<Void> posted = new Result<Void>();
		// The "#travel" tag is what getTalentEntryList("travel") matches near the end of this
		// test.
		client.postNow("At the beach #travel", null, "android", posted);
		ok(posted);
		Result<EntryDto> newest = new Result<EntryDto>();
		// ME's newest entry is the post just made, and its id is reused for the reply, the
		// talent-list check and the delete.
		client.getNewEntry(ME, newest);
		String entryId = ok(newest).getEntryId();
		Result<Void> replied = new Result<Void>();
		// Replying to one's own entry raises the new-reply count to 1 and puts this entry id into
		// the reply list as the replied-to entry.
		client.postReply("Nice", null, ME, entryId, "android", replied);
		ok(replied);
		Result<String> replyCount = new Result<String>();
		client.getNewReplyCount(replyCount);
		assertEquals("1", ok(replyCount));
		Result<GetReplyListResult> replies = new Result<GetReplyListResult>();
		client.getReplyList("10", null, replies);
		assertEquals(entryId, ok(replies).getEntryList().get(0).getReplyEntryId());

		Result<Void> followed = new Result<Void>();
		client.follow("talent", followed);
		ok(followed);
		Result<GetFollowingAndFlagResult> following = new Result<GetFollowingAndFlagResult>();
		client.getFollowingAndFlag(ME, "10", "0", following);
		assertEquals("1", ok(following).getFollowersList().get(0).getIsFollowingFlag());
		Result<GetFollowerResult> followers = new Result<GetFollowerResult>();
		client.getFollower("talent", "10", "0", followers);
		// The talent's follower list must be exactly ME, and the first row of ME's following list
		// above is flagged "1".
		assertEquals(Collections.singletonList(ME), ok(followers).getFollowersList());

		Result<Void> setting = new Result<Void>();
		// After these settings getUser reports reply denial as "1", and a further reply to the
		// same entry is refused with 403.
		client.setting("1", "1", "0", "1", "0", setting);
		ok(setting);
		Result<GetUserResult> user = new Result<GetUserResult>();
		client.getUser(ME, user);
		assertEquals("1", ok(user).getDenyReplyFlag());
		// The following count is 1, from the single follow above.
		assertEquals(Integer.valueOf(1), user.value.getFollowingCount());
		Result<Void> denied = new Result<Void>();
		client.postReply("Again", null, ME, entryId, "android", denied);
		assertEquals(403, refused(denied));

		Result<GetTimelineListResult> timeline = new Result<GetTimelineListResult>();
		client.getTimelineList("10", null, timeline);
		// The timeline totals 2 here and falls to 1 once the post is deleted, so the delete
		// removes exactly one entry.
		assertEquals(Integer.valueOf(2), ok(timeline).getTotalCount());
		Result<GetTalentEntryListResult> talent = new Result<GetTalentEntryListResult>();
		client.getTalentEntryList("travel", "10", null, talent);
		assertEquals(entryId, ok(talent).getEntryList().get(0).getEntryId());
		Result<Void> deleted = new Result<Void>();
		client.deleteNow(entryId, deleted);
		ok(deleted);
		Result<GetTimelineListResult> left = new Result<GetTimelineListResult>();
		client.getTimelineList("10", null, left);
		assertEquals(Integer.valueOf(1), ok(left).getTotalCount());
	}

	@Test
	public void petaPiggAndHomeAnswerForTheSignedInUser() throws Exception {
		MelvozaPlatformNowClient now = new MelvozaPlatformNowClient(manager);
		// Setup for the reads below: one Now post, one reply to it and a blog entry titled "Diary"
		// with a null theme id.
		Result<Void> posted = new Result<Void>();
		now.postNow("Hello", null, "android", posted);
		ok(posted);
		Result<EntryDto> entry = new Result<EntryDto>();
		now.getNewEntry(ME, entry);
		Result<Void> replied = new Result<Void>();
		now.postReply("Hi", null, ME, ok(entry).getEntryId(), "android", replied);
		ok(replied);
		Result<PostEntryResult> blog = new Result<PostEntryResult>();
		new MelvozaPlatformBlogClient(manager).postEntry("Text", "0", null, "Diary", null, blog);
		ok(blog);

		Result<GetTodayPetaCountResult> peta = new Result<GetTodayPetaCountResult>();
		new MelvozaPlatformPetaClient(manager).getTodayPetaCount(peta);
		// Today's peta count is "1" after this setup.
		assertEquals("1", ok(peta).getTodayPetaCount());

		MelvozaPlatformPiggClient pigg = new MelvozaPlatformPiggClient(manager);
		Result<jp.melvoza.amebasp.core.platform.pigg.GetUserResult> piggUser =
				new Result<jp.melvoza.amebasp.core.platform.pigg.GetUserResult>();
		pigg.getUser(ME, piggUser);
		assertEquals(Integer.valueOf(1), ok(piggUser).getExistpigg());
		Result<String> face = new Result<String>();
		pigg.getImageFace(ME, "1", "left", "stand", face);
		// The face URL ends with the user id as a directory, then the three arguments joined by
		// underscores and ".png".
		assertTrue(ok(face).endsWith("/" + ME + "/1_left_stand.png"));

		MelvozaHomeClient home = new MelvozaHomeClient(manager);
		Result<GetCheckListResult> checkList = new Result<GetCheckListResult>();
		home.getCheckList(checkList);
		// The check list's first row is the blog entry and the comment history's first row is the
		// replied-to Now post, while the notify comment count of "1" matches the single reply.
		assertEquals("Diary", ok(checkList).getCheckList().get(0).getEntryTitle());
		Result<GetCommentHistoryResult> comments = new Result<GetCommentHistoryResult>();
		home.getCommentHistory(comments);
		assertEquals("Hello", ok(comments).getCommentHistory().get(0).getEntryTitle());
		Result<GetNotifyResult> notify = new Result<GetNotifyResult>();
		home.getNotify(notify);
		assertEquals("1", ok(notify).getCommentCount());
	}

	@Test
	public void profileImagesRegisterListChangeAndDelete() throws Exception {
		MelvozaPlatformProfileImageClient client = new MelvozaPlatformProfileImageClient(manager);
		// A temp file of three bytes is uploaded by path, and both registrations reuse it.
		File file = File.createTempFile("face", ".png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 9, 8, 7 });
		out.close();
		Result<jp.melvoza.amebasp.core.platform.profile.image.RegistImageResult> first =
				new Result<jp.melvoza.amebasp.core.platform.profile.image.RegistImageResult>();
		// The first argument is the main flag: "1" makes this image the main one, and "0"
		// registers the second as non-main.
		client.registImage("1", "face.png", file.getPath(), first);
		assertEquals("1", ok(first).getProfileImage().getMainFlag());
		Result<jp.melvoza.amebasp.core.platform.profile.image.RegistImageResult> second =
				new Result<jp.melvoza.amebasp.core.platform.profile.image.RegistImageResult>();
		client.registImage("0", "face.png", file.getPath(), second);
		String secondId = ok(second).getProfileImage().getPictureId();

		Result<ChangeImageResult> changed = new Result<ChangeImageResult>();
		// Changing to the second image makes it the main one, flag "1".
		client.changeImage(secondId, changed);
		assertEquals(secondId, ok(changed).getProfileImage().getPictureId());
		assertEquals("1", changed.value.getProfileImage().getMainFlag());
		Result<DeleteImageResult> deleted = new Result<DeleteImageResult>();
		// Deleting the first image leaves only the second, which the list must show as its single
		// entry.
		client.deleteImage(first.value.getProfileImage().getPictureId(), deleted);
		ok(deleted);
		Result<GetImagesResult> images = new Result<GetImagesResult>();
		client.getImages(images);
		assertEquals(1, ok(images).getProfileImages().size());
		assertEquals(secondId, images.value.getProfileImages().get(0).getPictureId());
	}

	@Test
	public void spPointsAddDrawAndTotalAndAnOverdrawIsRefused() throws Exception {
		MelvozaPlatformSpPointClient client = new MelvozaPlatformSpPointClient(manager);
		Result<AddUserActivityPointResult> added = new Result<AddUserActivityPointResult>();
		// Every call passes the same "app1" and "2" so they all act on one balance, and the third
		// argument is the amount.
		client.addUserActivityPoint("app1", "2", "10", "login", added);
		assertEquals(Integer.valueOf(10), ok(added).getPoint());
		Result<DrawUserActivityPointResult> drawn = new Result<DrawUserActivityPointResult>();
		client.drawUserActivityPoint("app1", "2", "4", "use", drawn);
		ok(drawn);
		Result<DrawUserActivityPointResult> overdraw = new Result<DrawUserActivityPointResult>();
		client.drawUserActivityPoint("app1", "2", "100", "use", overdraw);
		// 100 exceeds the 6 left after adding 10 and drawing 4, so the server answers 400; the
		// total read below is still 6, so the refused draw took nothing.
		assertEquals(400, refused(overdraw));
		Result<GetTotalActivityPointResult> total = new Result<GetTotalActivityPointResult>();
		client.getTotalActivityPoint("app1", "2", total);
		assertEquals(Integer.valueOf(6), ok(total).getPoint());
	}
}
