/*
 * Handles touch-down on the multiply key. Unless an error is shown, it either starts a pending
 * operation with the displayed number as accumulator or, when a new number follows an earlier
 * operator, folds it in through calculate(), then makes "×" the operator applied to the next
 * entry.
 */
package jp.gr.java_conf.mizuiro.calc01;

import android.view.MotionEvent;
import android.view.View;

class MultiplyTouchListener implements View.OnTouchListener {

	final CalcMainActivity activity;

	MultiplyTouchListener(CalcMainActivity activity) {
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

			if (activity.errorState) return false;

			if (activity.equalsPressed) {
				activity.accumulator = activity.entry;
				activity.hasPending = true;
				activity.equalsPressed = false;
			} else {

				if (activity.newEntry) {
					activity.accumulator = activity.entry;
					activity.hasPending = true;
				} else {

					if (activity.hasPending) {
						// Must run before operator is replaced below, since calculate() applies
						// the previous operator, e.g. 3 + 4 × gives 7.
						activity.calculate();
					} else {
						activity.accumulator = activity.entry;
						activity.hasPending = true;
					}

				} // new entry

			} // pressed

			activity.operator = "×";

			activity.newEntry = true;

			activity.refreshDisplay();

		}// end action down
		return false;
	}

}
