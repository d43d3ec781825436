package jp.gr.java_conf.mizuiro.calc01;

import android.view.MotionEvent;
import android.view.View;

/**
 * C key: resets everything after an error, does an all-clear when no number is being typed, and
 * otherwise clears only the typed number.
 */
class ClearTouchListener implements View.OnTouchListener {

	final CalcMainActivity activity;

	ClearTouchListener(CalcMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent me) {

		if (me.getAction() == MotionEvent.ACTION_DOWN) {

			activity.vibrateAndBeep();
			activity.memoryRecalled = false;

			activity.taxInclude = false;
			activity.taxExclude = false;
			activity.taxActive = false;

			if (activity.errorState) {
				// reset everything after an error
				activity.errorState = false;
				activity.entry = "0";
				activity.accumulator = "0";
				activity.hasPending = false;
				// newEntry stays false, yet the next digit still replaces "0", since the leading
				// zero is dropped: "0" plus "7" gives "7".
				activity.newEntry = false;
				activity.operator = "";
				activity.equalsPressed = false;
				activity.refreshDisplay();
			} else if (activity.newEntry) {
				// a second clear clears the pending calculation
				activity.entry = "0";
				activity.accumulator = "0";
				activity.hasPending = false;
				activity.newEntry = true;
				activity.operator = "";
				activity.equalsPressed = false;
				activity.refreshDisplay();
			} else {
				// clear the last-entered number
				activity.entry = "0";
				activity.newEntry = true;
				activity.equalsPressed = false;
				// also clear the operator display if the last operator was "="
				if (activity.operator == "＝") activity.operator = "";
				activity.refreshDisplay();
			}
		} // end action down
		// Returning false leaves the event unconsumed, so the button still shows its pressed
		// state.
		return false;
	}

}
