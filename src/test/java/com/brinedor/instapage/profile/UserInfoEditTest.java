package com.brinedor.instapage.profile;

import static com.brinedor.instapage.profile.ProfileJobs.idle;
import static com.brinedor.instapage.profile.ProfileJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.instapage.CropPhotoActivity;
import com.brinedor.instapage.NetTestServer;
import com.brinedor.instapage.R;
import com.brinedor.instapage.UserInfoActivity;
import com.brinedor.instapage.server.InstaPageServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics make Bitmap.compress write a real PNG that the crop screen can decode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoEditTest {

	private InstaPageServer server;
	private String[] me;
	private UserInfoActivity info;

	@Before
	public void setUp() throws Exception {
		server = NetTestServer.get();
		me = ProfileJobs.signIn("Mia");
	}

	private void openInfo(Intent intent) throws Exception {
		info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
		// The name row shows the signed-in name only once the user info has loaded.
		waitFor(() -> "Mia".equals(row(R.id.name_include)));
	}

	private String row(int include) {
		return ((TextView) info.findViewById(include).findViewById(R.id.example_text)).getText().toString();
	}

	/** Opens the editor of a row; returns the editor fragment's view. */
	private View editor(int row) {
		info.findViewById(row).performClick();
		idle();
		return info.getSupportFragmentManager().findFragmentById(R.id.content).getView();
	}

	private void settle() {
		// idleFor moves the looper clock forward 300 ms, so the slide-out runs to its end before
		// the next row is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the editor slides away
	}

	private String me(String key) throws Exception {
		// Reads back what the server stored, using the app user's token.
		return new org.json.JSONObject(server.call("/users/me", me[1])).getJSONObject("data").getString(key);
	}

	@Test
	public void nameSignatureGenderAndAvatarEditedAndShownOnTheProfile() throws Exception {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).create().start();
		FragmentActivity host = c.get();
		ProfileFragment pf = ProfileJobs.showProfile(c, new ProfileFragment());
		pf.getView().findViewById(R.id.user_edit_btn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(UserInfoActivity.class.getName(), started.intent.getComponent().getClassName());
		// The profile opens the info screen for a result, with UPDATE_PROFILE_CODE.
		assertEquals(ProfileFragment.UPDATE_PROFILE_CODE, started.requestCode);
		openInfo(started.intent);

		View name = editor(R.id.name_id);
		((TextView) name.findViewById(R.id.name_view).findViewById(R.id.textEditor)).setText("Mia Rose");
		name.findViewById(R.id.next_btn).performClick();
		waitFor(() -> "Mia Rose".equals(row(R.id.name_include)));
		settle();
		View desc = editor(R.id.desc_id);
		((TextView) desc.findViewById(R.id.desc_view).findViewById(R.id.textEditor)).setText("out and about");
		desc.findViewById(R.id.next_btn).performClick();
		waitFor(() -> "out and about".equals(row(R.id.desc_include)));
		settle();
		editor(R.id.gender_id).findViewById(R.id.frameLayout2).performClick();
		// The second gender option shows as girl_gender and is stored as "2".
		waitFor(() -> info.getString(R.string.girl_gender).equals(row(R.id.gender_include)));
		settle();
		assertEquals("Mia Rose", me("uname"));
		assertEquals("out and about", me("desc"));
		assertEquals("2", me("gender"));

		File photo = new File(info.getCacheDir(), "photo.png");
		Bitmap bitmap = Bitmap.createBitmap(500, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		info.findViewById(R.id.user_info_ui).findViewById(R.id.head_view).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_view_two).performClick(); // choose_from_photos
		Intent pick = shadowOf(info).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// Stands in for the gallery answering the pick with the PNG file.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent cropIntent = shadowOf(info).peekNextStartedActivityForResult().intent;
		assertEquals(CropPhotoActivity.class.getName(), cropIntent.getComponent().getClassName());
		CropPhotoActivity crop = Robolectric.buildActivity(CropPhotoActivity.class, cropIntent).setup().get();
		crop.findViewById(R.id.next_btn).performClick(); // complete
		// The crop screen answers with RESULT_CROP_PHOTO, not RESULT_OK, and that code is what the
		// info screen is handed.
		assertEquals(UserInfoActivity.RESULT_CROP_PHOTO, shadowOf(crop).getResultCode());
		shadowOf(info).receiveResult(cropIntent, UserInfoActivity.RESULT_CROP_PHOTO, shadowOf(crop).getResultIntent());
		// The icon becomes a server path once the cropped photo is uploaded.
		waitFor(() -> UserManager.getInstance().getCurrentUser().icon.contains("/uploads/"));
		assertEquals(me("icon"), UserManager.getInstance().getCurrentUser().icon);

		info.onBackPressed();
		assertTrue(info.isFinishing());
		// Going back returns the edited user under "userInfo". The profile is updated from that
		// result, not from a reload.
		BTUserInfo edited = (BTUserInfo) shadowOf(info).getResultIntent().getSerializableExtra("userInfo");
		pf.updateUserInfo(edited); // as MainActivity does with the result
		assertEquals("Mia Rose", ((TextView) pf.getView().findViewById(R.id.txt_username)).getText().toString());
		assertEquals("out and about", ((TextView) pf.getView().findViewById(R.id.signature_text)).getText().toString());
		assertEquals(View.VISIBLE, pf.getView().findViewById(R.id.signature_layout).getVisibility());
		assertEquals(R.drawable.gr_female, shadowOf(((ImageView) pf.getView().findViewById(R.id.gender)).getDrawable()).getCreatedFromResId());
		assertEquals(me("icon"), edited.icon);
	}

	@Test
	public void nameStopsAtTwentyCharactersAndARefusedSaveOrLoadIsShown() throws Exception {
		openInfo(new Intent());
		View name = editor(R.id.name_id);
		TextView field = (TextView) name.findViewById(R.id.name_view).findViewById(R.id.textEditor);
		field.setText("abcdefghijklmnopqrstuvwxyz");
		// 26 letters are cut to the first 20. The counter then shows 0 left, in red.
		assertEquals("abcdefghijklmnopqrst", field.getText().toString());
		TextView count = (TextView) name.findViewById(R.id.name_view).findViewById(R.id.count_text);
		assertEquals("0", count.getText().toString());
		assertEquals(info.getResources().getColor(R.color.red), count.getCurrentTextColor());

		// With the token unknown to the server, the save is refused: a toast appears and the row
		// keeps the old name.
		server.call("/users/logout", me[1]); // the server no longer knows the app's token
		name.findViewById(R.id.next_btn).performClick();
		waitFor(() -> info.getString(R.string.edit_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Mia", row(R.id.name_include));

		info = Robolectric.buildActivity(UserInfoActivity.class).setup().get(); // the user info is refused too
		// A refused user-info load must still hide the progress bar.
		waitFor(() -> info.findViewById(R.id.progressbar_layout).getVisibility() == View.GONE);
	}
}
