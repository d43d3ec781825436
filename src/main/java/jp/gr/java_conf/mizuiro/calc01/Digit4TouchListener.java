package jp.gr.java_conf.mizuiro.calc01;

import android.view.MotionEvent;
import android.view.View;

/**
 * 4 key: appends a 4 or starts a new number. It does nothing while errorState is set, until C
 * clears it.
 */
class Digit4TouchListener implements View.OnTouchListener {

	final CalcMainActivity activity;

	Digit4TouchListener(CalcMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent me) {

		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			
			activity.vibrateAndBeep();
			activity.memoryRecalled = false;

			if (activity.errorState) return false;

			int fudgeFactor;

			// A new number also starts after a tax result, so that result is replaced instead of
			// extended.
			if (activity.newEntry || activity.taxExclude || activity.taxInclude) {
				activity.entry = "4";
				activity.newEntry = false;
			} else {
				// with a decimal point, one extra digit needs to be accounted for
				fudgeFactor = 0;
				if (activity.entry.indexOf(".") != -1) fudgeFactor++;
				// At most 10 characters, 11 with a point. A leading zero takes a slot, so
				// "0.123456789" is already full.
				if (activity.entry.length() < activity.precision + fudgeFactor) {
					activity.entry += "4";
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
