/*
 * Launches and drives CalcMainActivity under Robolectric for the test class and for a printed run.
 * Parallel label tables map key and menu words to view and item ids. The helpers touch a view,
 * pick a menu item, answer the dialog or read a text view, and each action ends by idling the main
 * looper so that posted work is done before the next step. start reads words from the "keys"
 * property and, after each one, prints the screen, the menu titles, any open dialog, and whether a
 * beep, vibration or started activity followed.
 */
package jp.gr.java_conf.mizuiro.calc01;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.google.android.gms.ads.AdRequest;

import jp.gr.java_conf.mizuiro.R;

/**
 * The start: launches CalcMainActivity under Robolectric as the system does, then acts out each
 * space-separated word of the system property "keys" as a person would and prints what the
 * screen shows after it. Not a test; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class CalcStart {

	/**
	 * KEYS and KEY_IDS are matched by index: the label at position i touches the button at
	 * position i, so a new key must be added to both at the same place.
	 */
	static final List<String> KEYS = Arrays.asList("C", "TAXEX", "TAXIN", "MRC", "M-", "M+", "/",
			"7", "8", "9", "*", "4", "5", "6", "-", "1", "2", "3", "+", "0", "00", ".", "=");
	static final int[] KEY_IDS = { R.id.ButtonC, R.id.ButtonTaxex, R.id.ButtonTaxin, R.id.ButtonMRC,
			R.id.ButtonMminus, R.id.ButtonMplus, R.id.ButtonDivide, R.id.Button7, R.id.Button8,
			R.id.Button9, R.id.ButtonMultiply, R.id.Button4, R.id.Button5, R.id.Button6,
			R.id.ButtonMinus, R.id.Button1, R.id.Button2, R.id.Button3, R.id.ButtonPlus, R.id.Button0,
			R.id.Button00, R.id.ButtonPoint, R.id.ButtonEqual };
	/**
	 * MENU and MENU_IDS are likewise matched by index.
	 */
	static final List<String> MENU = Arrays.asList("menu:sound", "menu:vib", "menu:taxrate", "menu:about");
	static final int[] MENU_IDS = { R.id.item_sound, R.id.item_vib, R.id.item_taxrate, R.id.item_about };

	/** Launches the activity: create, start, resume and visible, with its options menu made. */
	static ActivityController<CalcMainActivity> launch() {
		// setup runs create, start, resume and makes the activity visible. The idle call then runs
		// whatever those steps posted.
		ActivityController<CalcMainActivity> controller = Robolectric.buildActivity(CalcMainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Ends the activity and launches a new one in the same app. */
	static ActivityController<CalcMainActivity> restart(ActivityController<CalcMainActivity> controller) {
		// Files in the app's files directory survive the destroy, so the new activity reads the
		// saved settings.
		controller.pause().stop().destroy();
		return launch();
	}

	/** Touches the key with that label. */
	static void press(CalcMainActivity activity, String label) {
		// A label missing from KEYS gives index −1, and the array lookup throws.
		touch(activity.findViewById(KEY_IDS[KEYS.indexOf(label)]));
	}

	/** A finger-down, then a finger-up, on the view. */
	static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		// The point (1, 1) lies inside the view. The listeners act only on this down event; the up
		// event follows 50 ms later.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The options menu that the window made through onCreateOptionsMenu. */
	static Menu menu(CalcMainActivity activity) {
		// The menu is taken from the options panel state through the window's non-public
		// getPanelState, found by reflection.
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}

	/** Picks an item of that menu, which hands it to the activity as the framework does. */
	static void pick(CalcMainActivity activity, int itemId) {
		// performIdentifierAction passes the item to the activity's item handler, as a real tap
		// would.
		menu(activity).performIdentifierAction(itemId, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the open tax-rate dialog, typing text into its field first if given. */
	static void answer(String text, int button) {
		// Assumes that the latest dialog is the tax-rate AlertDialog that pick opened.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// A null text leaves the field as it is, which the cancel word uses.
		if (text != null) ((EditText) dialog.findViewById(R.id.etTaxrate)).setText(text);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(CalcMainActivity activity, int id) {
		// Trimmed so that padding around the text does not affect comparisons.
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}

	@Test
	public void start() {
		ActivityController<CalcMainActivity> controller = launch();
		show("start", controller.get());
		// The stub AdView keeps the request as its tag, so its presence shows that loadAd ran.
		boolean requested = controller.get().findViewById(R.id.adView).getTag() instanceof AdRequest;
		System.out.println("             ad view " + (requested ? "got its ad request" : "got no ad request"));
		// Without the property there are no words, and only the start line is printed.
		String keys = System.getProperty("keys", "").trim();
		for (String word : keys.isEmpty() ? new String[0] : keys.split("\\s+")) {
			// Clearing the recorded tones and vibration makes show report only what this word
			// caused.
			ShadowToneGenerator.reset();
			ShadowVibrator.reset();
			CalcMainActivity activity = controller.get();
			// Key labels are matched without regard to case, so "m+" works; menu and dialog words
			// must match exactly.
			if (KEYS.contains(word.toUpperCase())) {
				press(activity, word.toUpperCase());
			} else if (MENU.contains(word)) {
				pick(activity, MENU_IDS[MENU.indexOf(word)]);
			} else if (word.startsWith("ok:")) {
				// "ok:10" types 10 into the field and presses OK.
				answer(word.substring(3), DialogInterface.BUTTON_POSITIVE);
			} else if (word.equals("cancel")) {
				answer(null, DialogInterface.BUTTON_NEGATIVE);
			} else if (word.equals("restart")) {
				// The controller is replaced, so the next word acts on the new activity.
				controller = restart(controller);
			} else {
				System.out.println(word + ": not a key, menu item or dialog answer");
				// An unknown word prints this note and skips the state line.
				continue;
			}
			show(word, controller.get());
		}
	}

	static void show(String word, CalcMainActivity activity) {
		// The word is padded to twelve characters so that the printed lines line up.
		StringBuilder line = new StringBuilder(String.format("%-12s display [%s]  operator [%s]  memory [%s]  tax [%s]",
				word, text(activity, R.id.TextviewDisplay), text(activity, R.id.TextViewOpe),
				text(activity, R.id.TextViewMemory), text(activity, R.id.TextViewTax)));
		Menu menu = menu(activity);
		for (int id : MENU_IDS) line.append(" | ").append(menu.findItem(id).getTitle());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Only a dialog that is still open is reported, together with the text in its field.
		if (dialog != null && dialog.isShowing()) line.append(" | dialog ").append(shadowOf(dialog).getTitle())
				.append(" [").append(((EditText) dialog.findViewById(R.id.etTaxrate)).getText()).append(']');
		if (!ShadowToneGenerator.getPlayedTones().isEmpty()) line.append(" | beep");
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (shadowOf(vibrator).getMilliseconds() > 0) line.append(" | vibrate");
		// getNextStartedActivity removes the intent it returns, so each started activity is
		// reported once.
		Intent started = shadowOf(activity).getNextStartedActivity();
		if (started != null) line.append(" | started ").append(started.getAction()).append(' ').append(started.getData());
		System.out.println(line);
	}
}
