package com.brinedor.instapage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brinedor.instapage.R;
import com.brinedor.softkeyboard.KeyboardListenRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsDialogsTest {

	/**
	 * JUnit makes a new instance per test, so each test gets a fresh activity and an empty calls
	 * list.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> calls = new ArrayList<String>();

	/**
	 * Runs the main-looper tasks that show, redraw and cancel post.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void popWindowDialogAnswersItsButtons() {
		PopWindowDialog.Builder builder = new PopWindowDialog.Builder(activity);
		builder.setButtonAtrr(R.string.mark_as_public, R.string.delete_album);
		builder.setListener(new PopWindowDialog.ButtonListener() {
			@Override
			public void listenrCall(int index, Dialog dialog) {
				// Indexes are 1-based, and cancel reaches the same listener as index 3.
				calls.add(index + "");
				dialog.dismiss();
			}
		});
		PopWindowDialog dialog = builder.create();
		dialog.show();
		TextView top = (TextView) dialog.findViewById(R.id.btn_view_one);
		assertEquals("Make public", top.getText().toString());
		top.performClick();
		dialog.findViewById(R.id.btn_view_two).performClick();
		dialog.findViewById(R.id.btn_cancel).performClick();
		// The listener dismisses on the first click, yet the later clicks are still delivered.
		assertEquals("[1, 2, 3]", calls.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void circleStyleDialogDrawsItsProgressAndCancels() {
		CircleStyleDialog.Builder builder = new CircleStyleDialog.Builder(activity);
		builder.setText("Loading");
		CircleStyleDialog dialog = builder.create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				calls.add("cancel");
			}
		});
		dialog.show();
		// Progress is set through the builder after show, and idle() lets the ring redraw.
		builder.setProgress(50);
		idle();
		assertEquals("Loading", ((TextView) dialog.findViewById(R.id.upload)).getText().toString());

		// half the ring is drawn: the right side (a quarter turn from the top) is done, the left side is not
		View ring = dialog.findViewById(R.id.progress_bar);
		Bitmap bm = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
		ring.draw(new Canvas(bm));
		// Samples sit width/15 px in from each side, at least 2. A 60 px ring is sampled 4 px in,
		// at 3 and 9 o'clock.
		int edge = Math.max(2, (int) (ring.getWidth() / 15f));
		int mid = ring.getHeight() / 2;
		assertEquals(Color.WHITE, bm.getPixel(ring.getWidth() - edge, mid));
		assertEquals(Color.GRAY, bm.getPixel(edge, mid));

		dialog.cancel();
		idle();
		assertEquals("[cancel]", calls.toString());
	}

	@Test
	public void longDialogAnswersItsButton() {
		LongDialog.Builder builder = new LongDialog.Builder(activity);
		builder.setText(R.string.delete_album);
		builder.setListener(new LongDialog.LongClickDialogListener() {
			@Override
			public void longClickDialogListener(Dialog dialog) {
				calls.add("long");
				dialog.dismiss();
			}
		});
		LongDialog dialog = builder.create();
		dialog.show();
		assertEquals("Delete", ((TextView) dialog.findViewById(R.id.long_text)).getText().toString());
		dialog.findViewById(R.id.long_layout).performClick();
		assertEquals("[long]", calls.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void keyBoardDialogLimitsTheTextSendsItAndClosesWithTheKeyboard() {
		final KeyBoardDialog.Builder builder = new KeyBoardDialog.Builder(activity);
		// Text is cut to 10 characters, so "hello world, how are you" is sent as "hello worl".
		builder.setCharNum(10);
		builder.setEditorListener(new KeyBoardDialog.EditorTextListener() {
			@Override
			public void dismissCurrentDialog() {
				calls.add("dismiss");
			}

			@Override
			public void closeKeyBoardCall() {
				calls.add("send:" + builder.getEditText().getText());
			}
		});
		KeyBoardDialog dialog = builder.create();
		dialog.show();
		idle();
		View send = dialog.findViewById(R.id.textModifyButton);

		// Whitespace-only text is not sent, and neither callback runs.
		builder.getEditText().setText("   ");
		send.performClick();
		assertTrue(calls.isEmpty());

		builder.getEditText().setText("hello world, how are you");
		send.performClick();
		assertEquals("[send:hello worl]", calls.toString());

		// the keyboard takes part of the window, then goes away: the dialog is told to close
		KeyboardListenRelativeLayout keyboard = (KeyboardListenRelativeLayout) dialog.findViewById(R.id.keyboard);
		int w = keyboard.getWidth();
		int h = keyboard.getHeight();
		// Halving the height stands for the keyboard opening, which must not call back. Restoring
		// the full height stands for it closing.
		keyboard.layout(0, 0, w, h / 2);
		assertEquals(1, calls.size());
		keyboard.layout(0, 0, w, h);
		assertEquals("dismiss", calls.get(1));
	}
}
