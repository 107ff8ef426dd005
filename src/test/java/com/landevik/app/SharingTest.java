/*
 * Checks the screens that other apps reach through intents. Pickers answer ACTION_GET_CONTENT and
 * ACTION_PICK with a picture from a tag folder, the favorites or the custom pictures. Pictures
 * sent with ACTION_SEND and ACTION_SEND_MULTIPLE are imported as custom pictures, and intents
 * carrying this app's own share extra are refused. openedBy resolves each intent through the
 * package manager, builds the one matching activity with Robolectric and keeps its controller in
 * opened. assertPicked then checks the result a picker leaves behind.
 */
package com.landevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.GridView;

import com.landevik.app.model.database.DBSupport;
import com.landevik.app.sharing.ImageSharePreviewActivity;
import com.landevik.app.sharing.home.SharingHomeActivity;
import com.landevik.app.sharing.tagfolder.SharingTagFolderActivity;
import com.landevik.app.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharingTest extends AppRun {

	@Test
	public void anotherAppPicksAPictureFromATagFolder() throws Exception {
		SharingHomeActivity picker = openedBy(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), SharingHomeActivity.class);
		waitForTasks();
		// Twelve photo posts are in the database once the picker's tasks are done.
		assertEquals(12, DBSupport.getInstance(picker).getAllTumblrImages().size());
		tapItem((GridView) picker.findViewById(R.id.reactticonsGridView), 1);
		// Tapping the second folder starts the folder screen for a result, carrying the tapped
		// position 1 under the extra key "1".
		ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(1, request.intent.getIntExtra("1", -1));
		// The folder screen is launched by hand with the request's intent, since the started
		// activity does not run by itself here.
		SharingTagFolderActivity folder = launch(SharingTagFolderActivity.class, request.intent).get();
		assertTrue(until(() -> ((GridView) folder.findViewById(R.id.tagfolderGridView)).getAdapter().getCount() == 3, 10));
		tapItem((GridView) folder.findViewById(R.id.tagfolderGridView), 0);
		assertTrue(until(folder::isFinishing, 10));
		// The folder's result code and intent are handed back to the picker, as Android would
		// deliver them, so the picker can finish with the chosen file.
		shadowOf(picker).receiveResult(request.intent, shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
		assertPicked(picker);
	}

	@Test
	public void anotherAppPicksAFavoriteOrACustomPicture() throws Exception {
		// One custom and one favorite picture are prepared, so each tab has a first picture to
		// tap.
		startWithPictures(1, 1);
		for (int[] tab : new int[][] { { R.id.menu_favorite, R.id.favoriteGridView }, { R.id.menu_custom, R.id.cusomsGridView } }) {
			SharingHomeActivity picker = openedBy(new Intent(Intent.ACTION_PICK).setType("image/*"), SharingHomeActivity.class);
			// The menu item turns the picker's pager to the tab whose first picture is then
			// tapped.
			picker.onOptionsItemSelected(new RoboMenuItem(tab[0]));
			drawFrames(picker.getViewPager());
			tapItem((GridView) picker.findViewById(tab[1]), 0);
			assertPicked(picker);
		}
	}

	@Test
	public void sentPicturesBecomeCustomPictures() throws Exception {
		HomeActivity home = startWithPictures(0, 0);
		File one = picture(new File(home.getCacheDir(), "other-app"), "sunset.jpg", 0xFFFF5722);
		// Toasts are reset so the count below covers this import alone.
		ShadowToast.reset();
		ImageSharePreviewActivity preview = openedBy(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(one)), ImageSharePreviewActivity.class);
		// turned away from and back to while it imports: the import is not made again
		opened.pause().resume();
		assertTrue(until(preview::isFinishing, 10));
		// A second toast must not appear within the shorter wait, and exactly one toast is
		// counted, so the pause and resume did not start a second import.
		assertFalse(until(() -> ShadowToast.shownToastCount() > 1, 3));
		assertEquals(1, ShadowToast.shownToastCount());
		// Gallery is registered for the media authority and given the same file for both content
		// URIs below.
		Robolectric.setupContentProvider(Gallery.class, "media");
		Gallery.file = one;
		ArrayList<Uri> several = new ArrayList<>();
		several.add(Uri.parse("content://media/external/images/media/8"));
		several.add(Uri.parse("content://media/external/images/media/9"));
		preview = openedBy(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, several), ImageSharePreviewActivity.class);
		assertTrue(until(preview::isFinishing, 10));
		assertEquals(home.getString(R.string.sharing_import_success), ShadowToast.getTextOfLatestToast());
		backTo(home);
		// Home's custom page now holds three pictures: the one sent alone and the two sent
		// together.
		assertEquals(3, TabsTest.showPage(home, 2, R.id.cusomsGridView).getAdapter().getCount());
	}

	@Test
	public void thisAppsOwnShareIsRefused() throws Exception {
		for (Intent intent : new Intent[] { new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
				new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///x.jpg")) }) {
			// The share extra set to the app's name marks the intent as this app's own. The screen
			// must finish at once and explain why with the sharing_import_reacticon toast.
			Activity screen = openedBy(intent.putExtra("share", "Landevik"), Activity.class);
			assertTrue(screen.isFinishing());
			assertEquals(screen.getString(R.string.sharing_import_reacticon), ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Controller of the last screen that openedBy built, kept so a test can drive that screen's
	 * lifecycle further.
	 */
	private ActivityController<? extends Activity> opened;

	/**
	 * The screen of this app that Android chooses for another app's intent, started with it.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T openedBy(Intent intent, Class<T> expected) throws Exception {
		// Exactly one activity of the app must answer the intent, and it must be the expected
		// class or a subclass of it.
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
		assertEquals(1, found.size());
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		assertTrue(expected.isAssignableFrom(screen));
		// The intent is aimed at the resolved class before building, so the activity receives it
		// as its own start intent.
		ActivityController<? extends Activity> controller = opened = Robolectric.buildActivity(screen,
				intent.setClassName(RuntimeEnvironment.getApplication(), screen.getName())).create();
		// as Android does, a screen that finishes in onCreate goes no further
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		T activity = (T) controller.get();
		// The screen's background tasks are waited for before it is returned.
		waitForTasks();
		return activity;
	}

	/**
	 * A finished picker must report RESULT_OK with a file URI that points to an existing file, and
	 * an image MIME type.
	 */
	private static void assertPicked(Activity picker) {
		assertTrue(until(picker::isFinishing, 10));
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals("file", picked.getData().getScheme());
		assertTrue(new File(picked.getData().getPath()).exists());
		assertTrue(picked.getType().startsWith("image/"));
	}
}
