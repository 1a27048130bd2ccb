/*
 * Checks two list screens that open the gallery viewer: the thumbnail grid of ActivityImageList
 * and the title list of ActivityTableContents. setUp stores an app version and a guidebook setting
 * through CommonSetting before each screen is built. Both tests click an item, check through
 * opened() that the gallery was started for a result with the from-list code and the expected
 * position, then feed a back-to-view result in and check that the back button reopens the gallery
 * at the position that result carried.
 */
package jp.co.zenlabex.app.android.am825006free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

	private CommonSetting setting;

	@Before
	public void setUp() {
		setting = new CommonSetting(RuntimeEnvironment.getApplication());
		setting.setSettingString(CommonSetting.SETTING_KEY_APP_VERSION, "1.0");
		// A comma-separated list; the contents test below changes it to show which rows carry the
		// guidebook mark.
		setting.setSettingString(CommonSetting.SETTING_KEY_GUIDEBOOK, "-1,1");
	}

	private static ShadowActivity.IntentForResult opened(Activity activity) {
		// Reading the next started intent removes it from the shadow's queue, so each call checks
		// a new opening.
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ActivityGalleryView.class.getName(), next.intent.getComponent().getClassName());
		// Using -1 as the default makes a missing extra fail the check.
		assertEquals(CommonConst.REQUEST_FROM_LIST, next.intent.getIntExtra(CommonConst.REQUEST_EXTRA_FROM, -1));
		return next;
	}

	@Test
	public void imageListShowsThumbnailsOpensOneAndReturnsToTheGalleryWhereItWas() {
		ActivityImageList list = Robolectric.buildActivity(ActivityImageList.class).setup().get();
		GridView grid = (GridView) list.findViewById(R.id.myGrid);
		// With these settings the grid holds six cells; cell 1 gets an image and a non-colour
		// background, while cell 2 gets only a plain colour background.
		assertEquals(6, grid.getAdapter().getCount());
		ImageView second = (ImageView) grid.getAdapter().getView(1, null, grid);
		assertNotNull(second.getDrawable());
		assertTrue(second.getBackground() != null && !(second.getBackground() instanceof ColorDrawable));
		assertTrue(grid.getAdapter().getView(2, null, grid).getBackground() instanceof ColorDrawable);
		// The back button stays invisible until the gallery has returned a position to go back to.
		assertEquals(View.INVISIBLE, list.findViewById(R.id.backButton).getVisibility());

		// Clicking cell 4 opens the gallery at position 4, so in the grid a cell's index is its
		// image position.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		ShadowActivity.IntentForResult next = opened(list);
		assertEquals(4, next.intent.getIntExtra(CommonConst.REQUEST_EXTRA_POSITION, -1));

		// A RESULT_BACKVIEW answer carrying position 3 makes the back button visible, and pressing
		// it reopens the gallery at 3 rather than at the 4 first opened.
		shadowOf(list).receiveResult(next.intent, CommonConst.RESULT_BACKVIEW,
				new Intent().putExtra(CommonConst.REQUEST_EXTRA_POSITION, 3));
		assertEquals(View.VISIBLE, list.findViewById(R.id.backButton).getVisibility());
		list.findViewById(R.id.backButton).performClick();
		assertEquals(3, opened(list).intent.getIntExtra(CommonConst.REQUEST_EXTRA_POSITION, -1));

		// A RESULT_GOTOP answer makes the list finish itself.
		shadowOf(list).receiveResult(next.intent, CommonConst.RESULT_GOTOP, new Intent());
		assertTrue(list.isFinishing());
	}

	@Test
	public void tableOfContentsListsTitlesOpensTheirImagesAndMarksGuidebookPages() {
		// With the contents flag on, the list has four rows; row 1 is titled Yellow and, under
		// -1,0, only row 0 carries the guidebook mark.
		setting.setSettingBoolean(CommonSetting.SETTING_KEY_CONTENTS_FLAG, true);
		setting.setSettingString(CommonSetting.SETTING_KEY_GUIDEBOOK, "-1,0");
		ActivityTableContents contents = Robolectric.buildActivity(ActivityTableContents.class).setup().get();
		ListView list = (ListView) contents.findViewById(R.id.table_of_caption_list);
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Yellow", ((TextView) row.findViewById(R.id.content_title)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.guide_book_image).getVisibility());
		assertEquals(View.VISIBLE,
				list.getAdapter().getView(0, null, list).findViewById(R.id.guide_book_image).getVisibility());
		// Setting changed while the screen is up: a freshly built row 1 now shows the mark, so the
		// adapter reads the setting each time it builds a row, and row 1 is the one that opens
		// image 2.
		setting.setSettingString(CommonSetting.SETTING_KEY_GUIDEBOOK, "-1,0,2");
		assertEquals(View.VISIBLE,
				list.getAdapter().getView(1, null, list).findViewById(R.id.guide_book_image).getVisibility());

		list.performItemClick(row, 1, 1);
		ShadowActivity.IntentForResult next = opened(contents);
		// Row 1 opens position 2, so here a row's index and its image position differ, unlike in
		// the grid.
		assertEquals(2, next.intent.getIntExtra(CommonConst.REQUEST_EXTRA_POSITION, -1));
		// A back-to-view result with position 5 makes the back button reopen the gallery at 5.
		shadowOf(contents).receiveResult(next.intent, CommonConst.RESULT_BACKVIEW,
				new Intent().putExtra(CommonConst.REQUEST_EXTRA_POSITION, 5));
		contents.findViewById(R.id.backButton).performClick();
		assertEquals(5, opened(contents).intent.getIntExtra(CommonConst.REQUEST_EXTRA_POSITION, -1));
	}
}
