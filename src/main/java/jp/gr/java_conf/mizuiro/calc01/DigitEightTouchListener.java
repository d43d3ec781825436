/*
 * Handles presses of the 8 key. It beeps and clears the memory-recalled flag, then, outside the
 * error state, starts or extends the entry, clears any finished equals and tax mode, and redraws
 * the display.
 */
package jp.gr.java_conf.mizuiro.calc01;

import android.view.MotionEvent;
import android.view.View;

class DigitEightTouchListener implements View.OnTouchListener{
	final CalcMainActivity activity;

	DigitEightTouchListener(final CalcMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			activity.vibrateAndBeep();
			activity.memoryRecalled = false;
			if(!activity.errorState){
				// After an operator, result or tax figure, the digit replaces the entry instead of
				// being appended.
				if(activity.newEntry || activity.taxExclude || activity.taxInclude){
					activity.entry = "8";
					activity.newEntry = false;
				}
				else{
					// a decimal point does not count towards the ten-digit limit
					int limit = activity.precision;
					if(activity.entry.indexOf(".") != -1){
						limit = activity.precision + 1;
					}
					if(activity.entry.length()<limit) activity.entry += "8";
				}
				// Drops one leading zero unless the entry starts with "0.", so "08" becomes "8"
				// while "0.8" stays.
				if(activity.entry.length() >= 2 && activity.entry.substring(0,2).compareTo("0.") != 0 && activity.entry.substring(0,1).compareTo("0") == 0)activity.entry = activity.entry.substring(1);
				if(activity.operator == "＝"){
					activity.operator = "";
					activity.equalsPressed = false;
				}
				activity.taxInclude = false;
				activity.taxExclude = false;
				activity.taxActive = false;

				activity.refreshDisplay();
			}
		}
		// Returning false leaves the event unconsumed.
		return false;
	}
}
