package jp.gr.java_conf.mizuiro.calc01;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Locale;

import jp.gr.java_conf.mizuiro.R;

/**
 * Calculator screen with a 10-digit limit. The touch listeners read and write the package-visible
 * state fields below directly, then call refreshDisplay() to redraw.
 */
public class CalcMainActivity extends Activity {

	// declare member variables
	private TextView taxView, memoryView, operatorView, displayView;
	private Button buttonClear;
	private Button buttonTaxEx, buttonTaxIn;
	private Button buttonMrc, buttonMMinus, buttonMPlus, buttonDivide;
	private Button button7, button8, button9, buttonMultiply;
	private Button button4, button5, button6, buttonMinus;
	private Button button1, button2, button3, buttonPlus;
	private Button button0, button00;
	private Button buttonPoint, buttonEqual;
	private Vibrator vibrator;
	private ToneGenerator toneGenerator;
	private AudioManager audioManager;
	private boolean soundEnabled, vibEnabled;
	private MenuItem soundMenuItem, vibMenuItem;
	MenuItem taxRateMenuItem;
	EditText taxRateEdit;
	private MenuItem aboutMenuItem;

	/**
	 * entry is the displayed number and accumulator is the left operand, both as plain decimal
	 * text. Both must always parse as BigDecimal, because roundEntry, calculate and refreshDisplay
	 * parse them without a check.
	 */
	String entry;
	String accumulator;
	Boolean newEntry;
	Boolean hasPending;
	/**
	 * Listeners compare operator with ==. That only matches because every value assigned is a
	 * string literal, and literals are interned; a built or copied string would never match.
	 */
	String operator;
	Boolean equalsPressed;
	Boolean errorState;
	int precision;
	BigDecimal memory;
	Boolean hasMemory;
	Boolean memoryRecalled;
	BigDecimal taxRate;
	BigDecimal workValue, operand, maxValue;
	BigDecimal taxResult, taxAmount;
	Boolean taxActive;	// shows the tax indicator
	Boolean taxExclude;	// shows the tax-excluded indicator
	Boolean taxInclude;	// shows the tax-included indicator
	/**
	 * These files hold exactly "true", "false" or the tax-rate text. onMenuItemSelected writes the
	 * flags and onCreate reads all three back.
	 */
	private final String soundFile = "file_sound.txt";
	private final String vibFile = "file_vib.txt";
	final String taxRateFile = "file_taxrate.txt";


	// vibration and beep feedback for a key press
	final void vibrateAndBeep() {

		// make that vibration!
		if (vibEnabled)
		vibrator.vibrate(35);

		// make that sound!
		if (soundEnabled)
		toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 25);

	}


	// --- roundEntry() method ---
	final void roundEntry() {

		// Cuts entry to 10 significant digits and 10 display characters, plus one each for a point
		// and a sign. A magnitude of 10^10 or more sets errorState and leaves entry unchanged.
		workValue = new BigDecimal(entry);

		// BigDecimal.compareTo returns exactly -1, 0 or 1, so these cases cover every result; 0
		// and 1 mean |value| >= 10^10.
		switch(workValue.abs().compareTo(maxValue)) {

		case -1:
			// Rounds half down here, while calculate truncates with DOWN.
			workValue = workValue.round(new MathContext(precision, RoundingMode.HALF_DOWN));
			break;
		case 0:
			errorState = true;
			operatorView.setText("Error");
			return;
		case 1:
			errorState = true;
			operatorView.setText("Error");
			return;

		}


		// make sure "0" isn't negative
		if (workValue.compareTo(BigDecimal.ZERO) == 0) workValue = BigDecimal.ZERO;

		// toPlainString avoids exponent form: 1000 stripped is 1E+3, but it prints as "1000".
		entry = workValue.stripTrailingZeros().toPlainString();

		// a decimal point or a minus sign takes one extra character
		int fudgeFactor = 0;
		if (entry.indexOf(".") != -1) fudgeFactor++;
		if (entry.indexOf("-") != -1) fudgeFactor++;

		// A leading "0" counts as a digit, so "0.0123456789" (12 chars, limit 11) becomes
		// "0.012345678". Cutting can leave a negative zero, e.g. "-0.0000000001" becomes
		// "-0.000000000", which the next check turns into "0".
		if (entry.length() > precision + fudgeFactor) entry = entry.substring(0, precision + fudgeFactor);

		// make sure "0" isn't negative, redux
		if (new BigDecimal(entry).compareTo(BigDecimal.ZERO) == 0) entry = "0";

	} // --- end roundEntry() ---


	// --- refreshDisplay() method ---
	@SuppressLint("DefaultLocale")
	final void refreshDisplay() {

		String displayText = null;

		// Redraws the number, operator, memory mark and tax mark from the current state. Every
		// Boolean field must be non-null, or unboxing throws.
		workValue = new BigDecimal(entry);

		displayText = workValue.toPlainString();

		// if the number has no decimal part, add a "."
		if (displayText.indexOf(".") == -1) {
			// Makes sure a fraction part, even a bare ".", gets attached below, so 1234 shows as
			// "1'234.". The width of 3 pads small integers with spaces, so 5 shows as "  5.".
			displayText += ".";
		}

		// group the integer part's digits, with a single quote mark for the delimiter
		displayText = String.format(Locale.US, "%1$,3d", workValue.longValue()).replace(",", "'")
				// attach the fractional portion
				.concat(displayText.indexOf(".") != -1 ? displayText.substring(displayText.indexOf(".")) : "");

		// explicitly insert negative if needed
		if (workValue.signum() == -1) {
			// longValue() loses the sign between -1 and 0: -0.5 formats as "  0" plus ".5". So the
			// minus is added here and the padding removed, giving "-0.5".
			if (displayText.indexOf("-") == -1) {
				displayText = "-".concat(displayText).replace(" ", "");
			}
		}

		// add a space at the end
		displayText += " ";
		displayView.setText(displayText);

		if (errorState) {
			operatorView.setText("Error");
		} else {
			operatorView.setText(operator + "  "); // 2 trailing spaces
		}

		if (hasMemory) {
			memoryView.setText("M");
		} else {
			memoryView.setText("");
		}

		// Cleared first. Later lines win, so taxActive overrides taxExclude, which overrides
		// taxInclude.
		taxView.setText("");

		if (taxInclude) taxView.setText(getResources().getString(R.string.str_taxin));
		if (taxExclude) taxView.setText(getResources().getString(R.string.str_taxex));
		if (taxActive) taxView.setText(getResources().getString(R.string.str_tax));

	} // --- end refreshDisplay() ---


	// --- calculate() method ---
	final void calculate() {

		// Applies operator to accumulator (left) and entry (right), and leaves the result in both.
		// With any other operator, such as "" or "＝", the accumulator passes through unchanged. On
		// divide by zero or overflow only errorState changes.
		workValue = new BigDecimal(accumulator);
		operand = new BigDecimal(entry);

		if (operator == "＋") workValue = workValue.add(operand).stripTrailingZeros();
		if (operator == "－") workValue = workValue.subtract(operand).stripTrailingZeros();
		if (operator == "×") workValue = workValue.multiply(operand).stripTrailingZeros();

		if (operator == "÷") {
			if (operand.compareTo(BigDecimal.ZERO) == 0) {
				errorState = true;
				refreshDisplay();
				return;
			}
			// Divides to 12 decimal places, and the step below cuts that to 10 significant digits.
			// For example, 2 ÷ 3 gives 0.666666666666, then 0.6666666666, and the character limit
			// leaves "0.666666666".
			workValue = workValue.divide(operand, precision + 2, RoundingMode.DOWN).stripTrailingZeros();
		}

		// check for an overflow condition
		switch(workValue.abs().compareTo(maxValue)) {

		case -1:
			// Truncates rather than rounding, unlike roundEntry.
			workValue = workValue.round(new MathContext(precision, RoundingMode.DOWN));
			break;
		case 0:
			errorState = true;
			refreshDisplay();
			return;
		case 1:
			errorState = true;
			refreshDisplay();
			return;

		}

		// make sure "0" isn't negative
		if (workValue.compareTo(BigDecimal.ZERO) == 0) workValue = BigDecimal.ZERO;

		entry = workValue.stripTrailingZeros().toPlainString();

		// a decimal point or a minus sign takes one extra character
		int fudgeFactor = 0;
		if (entry.indexOf(".") != -1) fudgeFactor++;
		if (entry.indexOf("-") != -1) fudgeFactor++;

		if (entry.length() > precision + fudgeFactor) entry = entry.substring(0, precision + fudgeFactor);

		// make sure "0" isn't negative, redux
		if (new BigDecimal(entry).compareTo(BigDecimal.ZERO) == 0) entry = "0";

		refreshDisplay();

		// The result becomes the next left operand; newEntry makes the next digit start a new
		// number instead of appending.
		accumulator = entry;
		newEntry = true;

	} // --- end calculate() ---


	// --- method called when the activity is created ---
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_calc_main);

		// load an ad into the ad view
		AdView adView = findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());


		// assign View items
		taxView = findViewById(R.id.TextViewTax);
		memoryView = findViewById(R.id.TextViewMemory);
		operatorView = findViewById(R.id.TextViewOpe);
		displayView = findViewById(R.id.TextviewDisplay);
		buttonClear = findViewById(R.id.ButtonC);
		buttonTaxEx = findViewById(R.id.ButtonTaxex);
		buttonTaxIn = findViewById(R.id.ButtonTaxin);
		buttonMrc = findViewById(R.id.ButtonMRC);
		buttonMMinus = findViewById(R.id.ButtonMminus);
		buttonMPlus = findViewById(R.id.ButtonMplus);
		buttonDivide = findViewById(R.id.ButtonDivide);
		button7 = findViewById(R.id.Button7);
		button8 = findViewById(R.id.Button8);
		button9 = findViewById(R.id.Button9);
		buttonMultiply = findViewById(R.id.ButtonMultiply);
		button4 = findViewById(R.id.Button4);
		button5 = findViewById(R.id.Button5);
		button6 = findViewById(R.id.Button6);
		buttonMinus = findViewById(R.id.ButtonMinus);
		button1 = findViewById(R.id.Button1);
		button2 = findViewById(R.id.Button2);
		button3 = findViewById(R.id.Button3);
		buttonPlus = findViewById(R.id.ButtonPlus);
		button0 = findViewById(R.id.Button0);
		button00 = findViewById(R.id.Button00);
		buttonPoint = findViewById(R.id.ButtonPoint);
		buttonEqual = findViewById(R.id.ButtonEqual);

		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);


		// --- retrieve persisted user settings, and set defaults ---
		soundEnabled = true;
		// Defaults: sound on, vibration off, 8% tax. Only the exact file contents checked below
		// change them.
		vibEnabled = false;
		// default tax rate: 8%
		taxRate = new BigDecimal("8");

		// retrieve persisted settings
		String fileString = "";
		try {
			FileInputStream fileInputStream = openFileInput(soundFile);

			byte[] inputBuffer = new byte[fileInputStream.available()];
			fileInputStream.read(inputBuffer);
			fileString = new String(inputBuffer);

			fileInputStream.close();
		} catch (FileNotFoundException e) {
			// if file isn't found, assume it's the first run
			e.printStackTrace();
		} catch (IOException e) {
			// if file can't be read, keep the default
			e.printStackTrace();
		}

		// Only the exact text "false" turns sound off; a missing, empty or different file leaves
		// it on.
		if (fileString.contentEquals("false")) soundEnabled = false;

		fileString = "";
		try {
			FileInputStream fileInputStream = openFileInput(vibFile);

			byte[] inputBuffer = new byte[fileInputStream.available()];
			fileInputStream.read(inputBuffer);
			fileString = new String(inputBuffer);

			fileInputStream.close();
		} catch (FileNotFoundException e) {
			// if file isn't found, assume it's the first run
			e.printStackTrace();
		} catch (IOException e) {
			// if file can't be read, keep the default
			e.printStackTrace();
		}

		// Only the exact text "true" turns vibration on.
		if (fileString.contentEquals("true")) vibEnabled = true;

		fileString = "";
		try {
			FileInputStream fileInputStream = openFileInput(taxRateFile);

			byte[] inputBuffer = new byte[fileInputStream.available()];
			fileInputStream.read(inputBuffer);
			fileString = new String(inputBuffer);

			fileInputStream.close();
			// Parsed only after a successful read; otherwise, or when the text is no number, taxRate
			// keeps 8.
			taxRate = new BigDecimal(fileString);
		} catch (FileNotFoundException e) {
			// if file isn't found, keep the default tax rate
			e.printStackTrace();
		} catch (IOException e) {
			// if file can't be read, assume the default tax rate and go on
			e.printStackTrace();
		} catch (NumberFormatException e) {
			// if file holds no number, such as after an interrupted write, keep the default tax rate
			e.printStackTrace();
		}
		// --- end retrieve persisted user settings ---

		// --- initialize variables and display ---
		maxValue = new BigDecimal("10000000000");
		// With maxValue at 10^10, results up to 9'999'999'999 fit, and 10'000'000'000 or more sets
		// errorState.
		precision = 10;		// up to 10 digits
		taxInclude = false;
		taxExclude = false;
		taxActive = false;
		hasMemory = false;
		memory = BigDecimal.ZERO;
		memoryRecalled = false;
		entry = "0";
		accumulator = "0";
		hasPending = false;
		newEntry = true;
		operator = "";
		equalsPressed = false;
		errorState = false;
		// Must run after every field above is set, since refreshDisplay reads them all and a null
		// Boolean would throw on unboxing.
		refreshDisplay();
		// --- end initialize variables and display ---

		// --- set button listener methods ---

		// --- clear ---
		buttonClear.setOnTouchListener(new ClearTouchListener(this));

		// --- tax exclusive ---
		buttonTaxEx.setOnTouchListener(new RemoveTaxListener(this));

		// --- tax inclusive ---
		buttonTaxIn.setOnTouchListener(new AddTaxListener(this));

		// --- memory recall ---
		buttonMrc.setOnTouchListener(new MemoryRecallListener(this));

		// --- memory minus ---
		buttonMMinus.setOnTouchListener(new MemoryMinusListener(this));

		// --- memory plus ---
		buttonMPlus.setOnTouchListener(new MemoryPlusListener(this));

		// --- divide key ---
		buttonDivide.setOnTouchListener(new DivideListener(this));

		// --- enter 7 on the display ---
		button7.setOnTouchListener(new DigitSevenListener(this));

		// --- enter 8 on the display ---
		button8.setOnTouchListener(new DigitEightTouchListener(this));

		// --- enter 9 in the display ---
		button9.setOnTouchListener(new Digit9TouchListener(this));

		// --- multiply key ---
		buttonMultiply.setOnTouchListener(new MultiplyTouchListener(this));

		// --- enter 4 on the display ---
		button4.setOnTouchListener(new Digit4TouchListener(this));

		// --- enter 5 on the display ---
		button5.setOnTouchListener(new Digit5TouchListener(this));

		// --- enter 6 on the display ---
		button6.setOnTouchListener(new DigitSixListener(this));

		// --- minus key ---
		buttonMinus.setOnTouchListener(new MinusListener(this));

		// --- enter 1 on the display ---
		button1.setOnTouchListener(new DigitOneListener(this));

		// --- enter 2 on the display ---
		button2.setOnTouchListener(new DigitTwoListener(this));

		// --- enter 3 on the display ---
		button3.setOnTouchListener(new DigitThreeListener(this));

		// --- plus key ---
		buttonPlus.setOnTouchListener(new PlusListener(this));

		// --- enter 00 on the display ---
		button00.setOnTouchListener(new DoubleZeroListener(this));

		// --- enter 0 on the display ---
		button0.setOnTouchListener(new DigitZeroListener(this));

		// --- decimal key ---
		buttonPoint.setOnTouchListener(new DecimalPointListener(this));

		// --- equals key ---
		buttonEqual.setOnTouchListener(new EqualsListener(this));
		// --- end button listeners ---


	}


	// --- method called when the main option menu is loaded ---
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.calc_main, menu);

		// Titles show the current state as (ON)/(OFF); onMenuItemSelected retitles through these
		// saved references.
		soundMenuItem = menu.findItem(R.id.item_sound);
		soundMenuItem.setChecked(soundEnabled);
		if (soundEnabled) soundMenuItem.setTitle(getResources().getString(R.string.menu_sound) + "(ON)");
		else soundMenuItem.setTitle(getResources().getString(R.string.menu_sound) + "(OFF)");

		vibMenuItem = menu.findItem(R.id.item_vib);
		vibMenuItem.setChecked(vibEnabled);
		if (vibEnabled) vibMenuItem.setTitle(getResources().getString(R.string.menu_vib) + "(ON)");
		else vibMenuItem.setTitle(getResources().getString(R.string.menu_vib) + "(OFF)");

		// -- tax rate --
		taxRateMenuItem = menu.findItem(R.id.item_taxrate);
		taxRateMenuItem.setTitle(getResources().getString(R.string.str_settaxrate) + "... (" + taxRate.toString() + "%)");

		aboutMenuItem = menu.findItem(R.id.item_about);
		aboutMenuItem.setTitle(getResources().getString(R.string.str_update) + "...");

		return true;
	}


	// --- main options menu selection listener(s) ---
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {

		case R.id.item_sound:

			item.setChecked(!item.isChecked());
			// The flag and the check mark are flipped separately; they agree only because
			// onCreateOptionsMenu checked the item from soundEnabled.
			soundEnabled = !soundEnabled;

			if (soundEnabled) soundMenuItem.setTitle(getResources().getString(R.string.menu_sound) + "(ON)");
			else soundMenuItem.setTitle(getResources().getString(R.string.menu_sound) + "(OFF)");

			// save preference on disk, regardless of its value
			// converts boolean soundEnabled to String to save on disk
			String stringToWrite = soundEnabled ? "true" : "false";

			// persist the sound preference
			FileOutputStream fileOutputStream;
			try {
				fileOutputStream = openFileOutput(soundFile, Context.MODE_PRIVATE);
				// Writes exactly "true" or "false", the texts onCreate looks for. MODE_PRIVATE
				// replaces the earlier file.
				fileOutputStream.write(stringToWrite.getBytes());
				fileOutputStream.close();
			} catch (FileNotFoundException e) {
				// if there's a problem saving preferences, it's not catastrophic
				// allow the program to continue, and forget about the file I/O
				e.printStackTrace();
			} catch (IOException e) {
				// see above
				e.printStackTrace();
			}

			break;

		case R.id.item_vib:

			item.setChecked(!item.isChecked());
			vibEnabled = !vibEnabled;

			if (vibEnabled) vibMenuItem.setTitle(getResources().getString(R.string.menu_vib) + "(ON)");
			else vibMenuItem.setTitle(getResources().getString(R.string.menu_vib) + "(OFF)");

			// save preference on disk, regardless of its value
			// converts boolean vibEnabled to String to save on disk
			stringToWrite = vibEnabled ? "true" : "false";

			// persist the vibration preference
			try {
				fileOutputStream = openFileOutput(vibFile, Context.MODE_PRIVATE);
				fileOutputStream.write(stringToWrite.getBytes());
				fileOutputStream.close();
			} catch (FileNotFoundException e) {
				// if there's a problem saving preferences, it's not catastrophic
				// allow the program to continue, and forget about the file I/O
				e.printStackTrace();
			} catch (IOException e) {
				// see above
				e.printStackTrace();
			}

			break;

			// change the tax rate
		case R.id.item_taxrate:

			// inflate an edittext into an alertdialog
			View dialogView = LayoutInflater.from(this).inflate(R.layout.set_taxrate, null);
			taxRateEdit = dialogView.findViewById(R.id.etTaxrate);
			taxRateEdit.setText(taxRate.toString());

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getResources().getString(R.string.str_settaxrate));
			alertDialog.setView(dialogView);

			// react to OK button
			alertDialog.setPositiveButton(getResources().getString(R.string.str_ok), new TaxRateDialogOkListener(this));

			// react to Cancel button
			alertDialog.setNegativeButton(getResources().getString(R.string.str_cancel), new TaxRateDialogCancelListener(this));

			alertDialog.show();

			break;

		case R.id.item_about:

			Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.gr.java_conf.mizuiro"));
			store.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(store);

			break;

		}	// end switch item ID

		// Handled items still fall through to the superclass call, whose result is returned.
		return super.onMenuItemSelected(featureId, item);

	}	// end onMenuItemSelected


	@Override
	protected void onResume() {

		super.onResume();

		// sync app volume with system volume
		int systemCurrentVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		int systemMaxVolumeLevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		// Multiplies before dividing so integer division keeps precision: ring volume 5 of 7 gives
		// 71.
		int volumePercent = 100 * systemCurrentVolumeLevel / systemMaxVolumeLevel;
		// The tone generator is created here rather than in onCreate, so vibrateAndBeep relies on
		// onResume, which runs before the screen takes touches. The one from the last resume is
		// released first.
		if (toneGenerator != null) toneGenerator.release();
		toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, volumePercent);

	}


}	// end class
