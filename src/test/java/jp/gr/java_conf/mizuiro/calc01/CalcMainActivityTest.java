/*
 * Robolectric tests that drive CalcMainActivity only through CalcStart's helpers, as a user would:
 * key labels become touches, menu items are picked, and the tax-rate dialog is answered. Each
 * assertion reads what the screen shows or what the app saved in its files directory, never the
 * activity's fields. Before each test the activity is launched fresh, and restart relaunches it so
 * that saved settings are read again. The first group checks one job per test, and the second
 * checks the digit, error, rounding and file rules those jobs depend on.
 */
package jp.gr.java_conf.mizuiro.calc01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToneGenerator;

import com.google.android.gms.ads.AdRequest;

import jp.gr.java_conf.mizuiro.R;

/** Each job of the calculator through its real keys, menu and dialog, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CalcMainActivityTest {

	/**
	 * restart replaces this controller, and activity must be re-read with it, or later presses
	 * would reach the destroyed activity.
	 */
	private ActivityController<CalcMainActivity> controller;
	private CalcMainActivity activity;

	@Before
	public void launch() {
		controller = CalcStart.launch();
		activity = controller.get();
	}

	private void restart() {
		controller = CalcStart.restart(controller);
		activity = controller.get();
	}

	/**
	 * Labels are split on single spaces and must appear in CalcStart.KEYS; any other word makes
	 * the id lookup fail with an out-of-range index.
	 */
	private void press(String keys) {
		for (String key : keys.split(" ")) {
			CalcStart.press(activity, key);
		}
	}

	/** The display, operator, memory and tax marks, as a person reads them. */
	private String screen() {
		// Each part is trimmed and joined by one space, so the start screen "0." with three empty
		// marks reads "0.   ".
		return CalcStart.text(activity, R.id.TextviewDisplay) + " " + CalcStart.text(activity, R.id.TextViewOpe) + " "
				+ CalcStart.text(activity, R.id.TextViewMemory) + " " + CalcStart.text(activity, R.id.TextViewTax);
	}

	private String display() {
		return CalcStart.text(activity, R.id.TextviewDisplay);
	}

	private String title(int itemId) {
		return CalcStart.menu(activity).findItem(itemId).getTitle().toString();
	}

	private String file(String name) throws IOException {
		// Reads the whole file that the app wrote with openFileOutput.
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()));
	}

	private void setTaxRate(String text) {
		// Opens the dialog through the menu, types the text into it and presses OK.
		CalcStart.pick(activity, R.id.item_taxrate);
		CalcStart.answer(text, DialogInterface.BUTTON_POSITIVE);
	}

	// --- one test a job ---

	@Test
	public void startShowsZeroLoadsAnAdAndTheDefaultSettings() {
		assertEquals("0.   ", screen());
		// The stub AdView keeps the request it is given as its tag, so this shows that loadAd was
		// called with an AdRequest.
		assertTrue(activity.findViewById(R.id.adView).getTag() instanceof AdRequest);
		assertEquals("Sound(ON)", title(R.id.item_sound));
		assertEquals("Vibration(OFF)", title(R.id.item_vib));
		assertEquals("Tax rate... (8%)", title(R.id.item_taxrate));
	}

	@Test
	public void everyDigitKeyEntersItsDigit() {
		press("1 2 3 4 5 6 7 8 9 0");
		assertEquals("1'234'567'890.", display());
		// The first C clears the number. "00" appends two zeros and "0" appends one more, so 4
		// becomes 4000.
		press("C 4 00 0");
		assertEquals("4'000.", display());
	}

	@Test
	public void decimalPointKeyStartsTheFractionOnce() {
		// The second point is ignored, giving 1.25 rather than starting a new fraction.
		press("1 . 2 . 5");
		assertEquals("1.25", display());
		// A point typed first starts at 0, so ". 5" is 0.5, and 1.25 + 0.5 = 1.75.
		press("+ . 5 =");
		assertEquals("1.75", display());
	}

	@Test
	public void operatorKeysCalculate() {
		press("8 + 4 =");
		assertEquals("12. ＝", screen().trim());
		press("9 - 4 =");
		assertEquals("5.", display());
		press("6 * 7 =");
		assertEquals("42.", display());
		press("9 / 4 =");
		assertEquals("2.25", display());
	}

	@Test
	public void clearKeyClearsTheTypedNumberThenEverything() {
		// The first C clears only the typed 3 and keeps "12 +", so 4 = gives 16. Two C presses
		// clear everything, so only 4 remains.
		press("1 2 + 3 C");
		assertEquals("0. ＋", screen().trim());
		press("4 =");
		assertEquals("16.", display());
		press("1 2 + 3 C C 4 =");
		assertEquals("4. ＝", screen().trim());
	}

	@Test
	public void memoryKeysAddSubtractRecallAndClear() {
		// 5 + 9 − 4 leaves 10 in memory. C clears the entry but not the memory, so the M mark
		// stays.
		press("5 M+ 9 M+ 4 M- C");
		assertEquals("0.  M", screen().trim());
		press("MRC");
		assertEquals("10.  M", screen().trim());
		// A second MRC straight after a recall clears memory, and the recalled 10 stays on
		// display.
		press("MRC");
		assertEquals("10.", screen().trim());
		press("2 M+ MRC");
		assertEquals("2.  M", screen().trim());
		// Each M key makes the next digit start a new number, so 3 and 4 replace the entry instead
		// of being appended to it.
		press("C 5 M+ M+ 3");
		assertEquals("3.", display());
		press("M- M- 4");
		assertEquals("4.", display());
	}

	@Test
	public void taxInclusiveKeyShowsTotalThenTaxThenTotal() {
		// At the default 8%, 1000 × 1.08 = 1080.
		press("1 0 0 0 TAXIN");
		assertEquals("1'080.   TAX IN", screen());
		press("TAXIN");
		assertEquals("80.   TAX", screen());
		press("TAXIN");
		assertEquals("1'080.   TAX IN", screen());
	}

	@Test
	public void taxExclusiveKeyShowsNetThenTax() {
		press("1 0 8 0 TAXEX");
		assertEquals("1'000.   TAX EX", screen());
		press("TAXEX");
		assertEquals("80.   TAX", screen());
	}

	@Test
	public void soundMenuTogglesTheBeepAndSavesIt() throws IOException {
		press("1");
		// ShadowToneGenerator records every tone played, so with sound off, pressing 2 adds
		// nothing to the list.
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		CalcStart.pick(activity, R.id.item_sound);
		press("2");
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertEquals("Sound(OFF)", title(R.id.item_sound));
		assertFalse(CalcStart.menu(activity).findItem(R.id.item_sound).isChecked());
		// Settings are saved as the text "true" or "false" in the app's files directory.
		assertEquals("false", file("file_sound.txt"));
		CalcStart.pick(activity, R.id.item_sound);
		assertEquals("true", file("file_sound.txt"));
	}

	@Test
	public void vibrationMenuTogglesTheVibrationAndSavesIt() throws IOException {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		press("1");
		// Vibration is off by default, so no milliseconds are recorded; once it is on, a key
		// vibrates for 35 ms.
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		CalcStart.pick(activity, R.id.item_vib);
		press("2");
		assertEquals(35, shadowOf(vibrator).getMilliseconds());
		assertEquals("Vibration(ON)", title(R.id.item_vib));
		assertEquals("true", file("file_vib.txt"));
	}

	@Test
	public void taxRateDialogSetsKeepsOrRefusesTheRate() throws IOException {
		CalcStart.pick(activity, R.id.item_taxrate);
		// Cancel discards the typed 10 and keeps the 8% rate.
		CalcStart.answer("10", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Tax rate... (8%)", title(R.id.item_taxrate));
		setTaxRate("10");
		assertEquals("Tax rate... (10%)", title(R.id.item_taxrate));
		assertEquals("10", file("file_taxrate.txt"));
		// Text that is not a number is refused, so both the title and the saved file keep 10.
		setTaxRate("ten");
		assertEquals("Tax rate... (10%)", title(R.id.item_taxrate));
		assertEquals("10", file("file_taxrate.txt"));
		// At 10%, 25 × 1.10 = 27.5.
		press("2 5 TAXIN");
		assertEquals("27.5", display());
	}

	@Test
	public void updateMenuOpensTheStorePage() {
		CalcStart.pick(activity, R.id.item_about);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=jp.gr.java_conf.mizuiro", intent.getDataString());
	}

	@Test
	public void restartBringsBackTheSavedSettings() throws IOException {
		CalcStart.pick(activity, R.id.item_sound);
		CalcStart.pick(activity, R.id.item_vib);
		setTaxRate("5");
		restart();
		assertEquals("Sound(OFF)", title(R.id.item_sound));
		assertEquals("Vibration(ON)", title(R.id.item_vib));
		assertEquals("Tax rate... (5%)", title(R.id.item_taxrate));
		press("2 0 TAXIN");
		// The rate of 5% read back after the restart gives 20 × 1.05 = 21, and the saved sound-off
		// setting means no tone is played.
		assertEquals("21.", display());
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
		// an interrupted write leaves the tax-rate file empty
		activity.openFileOutput("file_taxrate.txt", Context.MODE_PRIVATE).close();
		restart();
		assertEquals("Tax rate... (8%)", title(R.id.item_taxrate));
	}

	/** Keeps the volume that the app's ToneGenerator is made with. */
	@Implements(ToneGenerator.class)
	public static class VolumeToneGenerator extends ShadowToneGenerator {
		/**
		 * The value −1 means no ToneGenerator has been made yet. It is static because the test
		 * reads it without a handle on the shadow instance.
		 */
		static int volume = -1;

		@Implementation
		protected void __constructor__(int streamType, int volume) {
			VolumeToneGenerator.volume = volume;
		}
	}

	@Test
	@Config(shadows = VolumeToneGenerator.class)
	public void resumeSetsTheBeepVolumeFromTheRingVolume() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		// Pausing and resuming runs onResume again, which makes the ToneGenerator anew.
		controller.pause().resume();
		// The expected volume is 100 × ring volume ÷ the stream's maximum, in integer division; a
		// maximum of 7 would give 300 / 7 = 42.
		assertEquals(100 * 3 / audio.getStreamMaxVolume(AudioManager.STREAM_RING), VolumeToneGenerator.volume);
	}

	// --- the rules the jobs rest on ---

	@Test
	public void entryStopsAtTenDigitsWithOrWithoutAPointAndDropsALeadingZero() {
		// The leading 0 is replaced by the 7 rather than kept in front of it.
		press("0 7");
		assertEquals("7.", display());
		// Twenty digits are typed, but only the first ten are kept, and "00" then adds nothing.
		press("C 9 8 7 6 5 4 3 2 1 0 1 2 3 4 5 6 7 8 9 0 00");
		assertEquals("9'876'543'210.", display());
		// The 0 before the point counts as one of the ten digits, so only nine decimals fit.
		press("C 0 . 0 1 2 3 4 5 6 7 8 9 0 00");
		assertEquals("0.012345678", display());
	}

	@Test
	public void operatorsChainAndSwap() {
		// Pressing * first completes 2 + 3, so 5 is shown with the new operator.
		press("2 + 3 *");
		assertEquals("5. ×", screen().trim());
		// A second operator replaces the first, so "−" becomes "+": 5 × 4 = 20, then 20 + 1 = 21.
		press("4 - + 1 =");
		assertEquals("21.", display());
		// An operator right after ＝ continues from the result: 21 × 2 = 42.
		press("* 2 =");
		assertEquals("42.", display());
		// 2 ÷ 3 shows nine decimals, with the last one not rounded up.
		press("2 / 3 =");
		assertEquals("0.666666666", display());
	}

	@Test
	public void divideByZeroAndOverflowShowErrorAndBlockKeysUntilClear() {
		// After 7 ÷ 0, every key except C leaves the screen at "0." with the Error mark.
		press("7 / 0 = 0 00 1 2 3 4 5 6 7 8 9 . + - * / = M+ M- MRC TAXIN TAXEX");
		assertEquals("0. Error", screen().trim());
		press("C");
		assertEquals("0.", screen().trim());
		// 9,999,999,999 + 1 needs eleven digits, so it shows Error.
		press("9 9 9 9 9 9 9 9 9 9 + 1 =");
		assertEquals("Error", CalcStart.text(activity, R.id.TextViewOpe));
		press("C 9 9 9 9 9 9 9 9 9 9 * 9 =");
		assertEquals("Error", CalcStart.text(activity, R.id.TextViewOpe));
		press("C 3");
		assertEquals("3.", screen().trim());
	}

	@Test
	public void memoryKeysTakeTheResultAfterEqualsAndKeepTheOldMemoryOnOverflow() {
		// The ＝ branch of M+ adds 5, and the typed 4 is then added, so memory holds 9.
		press("2 + 3 = M+ 4 M+ MRC");
		assertEquals("9.  M", screen().trim());
		press("C 9 9 9 9 9 9 9 9 9 0 M+ 1 M+");
		assertEquals("Error", CalcStart.text(activity, R.id.TextViewOpe));
		press("C 1 = M+");
		assertEquals("Error", CalcStart.text(activity, R.id.TextViewOpe));
		press("C MRC");
		assertEquals("9'999'999'999.  M", screen().trim());
	}

	@Test
	public void taxResultRoundsHalfDownToTenDigitsOrShowsError() {
		// 777,777,777 × 1.08 = 839,999,999.16, which has eleven digits, so one decimal is dropped.
		press("7 7 7 7 7 7 7 7 7 TAXIN");
		assertEquals("839'999'999.2", display());
		press("C 9 9 9 9 9 9 9 9 9 9 TAXIN");
		assertEquals("Error", CalcStart.text(activity, R.id.TextViewOpe));
	}

	@Test
	public void taxKeysSwitchFromOneToTheOther() {
		// After TAXEX TAXEX the tax 80 is on display, so TAXIN works on 80 and gives 80 × 1.08 =
		// 86.4.
		press("1 0 8 0 TAXEX TAXEX TAXIN");
		assertEquals("86.4   TAX IN", screen());
		// TAXIN shows the tax part 6.4, and TAXEX then starts afresh on it: 6.4 ÷ 1.08, rounded
		// up, gives 5.925925926.
		press("TAXIN TAXEX");
		assertEquals("5.925925926   TAX EX", screen());
	}

	@Test
	public void displayGroupsDigitsAndKeepsTheSign() {
		// 0.5 − 1 = −0.5, and the display keeps the minus sign and the leading 0.
		press("0 . 5 - 1 =");
		assertEquals("-0.5", display());
		press("1 - 1 2 3 4 5 =");
		assertEquals("-12'344.", display());
	}

	@Test
	public void onlyTheExactSavedTextsChangeTheSettings() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		// "FALSE" and "yes" are not the exact texts "false" or "true", so those defaults stay.
		// "7.5" is a valid rate and is used.
		for (String[] saved : new String[][] { { "file_sound.txt", "FALSE" }, { "file_vib.txt", "yes" },
				{ "file_taxrate.txt", "7.5" } }) {
			try (FileOutputStream out = context.openFileOutput(saved[0], Context.MODE_PRIVATE)) {
				out.write(saved[1].getBytes());
			}
		}
		restart();
		assertEquals("Sound(ON)", title(R.id.item_sound));
		assertEquals("Vibration(OFF)", title(R.id.item_vib));
		assertEquals("Tax rate... (7.5%)", title(R.id.item_taxrate));
	}
}
