package jp.gr.java_conf.mizuiro.calc01;

import android.view.MotionEvent;
import android.view.View;

/**
 * 9 key: appends a 9, or starts a new number. Ignored while errorState is set, until C clears it.
 */
class Digit9TouchListener implements View.OnTouchListener {

	final CalcMainActivity activity;

	Digit9TouchListener(CalcMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent me) {

		if (me.getAction() == MotionEvent.ACTION_DOWN) {

			activity.vibrateAndBeep();
			activity.memoryRecalled = false;

			if (activity.errorState) return false;

			int fudgeFactor;

			// A tax result on display is replaced by the digit rather than extended.
			if (activity.newEntry || activity.taxExclude || activity.taxInclude) {
				activity.entry = "9";
				activity.newEntry = false;
			} else {
				// with a decimal point, one extra digit needs to be accounted for
				fudgeFactor = 0;
				if (activity.entry.indexOf(".") != -1) fudgeFactor++;
				// Caps typed input at 10 characters, or 11 with a point. A leading zero counts, so
				// "0.123456789" accepts no more digits.
				if (activity.entry.length() < activity.precision + fudgeFactor) {
					activity.entry += "9";
				}
			}

			// delete leading zero, except in cases like "0."
			if (activity.entry.length() >= 2)
				if (activity.entry.substring(0, 2).compareTo("0.") != 0)	// keeps "0." while typing
					if (activity.entry.substring(0, 1).compareTo("0") == 0)
						activity.entry = activity.entry.substring(1);

			if (activity.operator == "＝") {
				// an "=" key was pressed before entering this digit
				activity.operator = "";
				activity.equalsPressed = false;
			}
			activity.taxInclude = false;
			activity.taxExclude = false;
			activity.taxActive = false;
			activity.refreshDisplay();

		}// end action down
		return false;
	}

}
