/*
 * Makes subtraction the pending operation, folding in any operation already waiting. After "＝", or
 * when an operator key is pressed again with no new number, the entry becomes the accumulator.
 * After a number is typed, the key either calculates or starts the accumulator.
 */
package jp.gr.java_conf.mizuiro.calc01;

import android.view.MotionEvent;
import android.view.View;

/**
 * 「−」ボタンタッチリスナー
 */
class MinusListener implements View.OnTouchListener {
	private final CalcMainActivity activity;

	MinusListener(CalcMainActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v,MotionEvent e) {
		if(e.getAction() == MotionEvent.ACTION_DOWN) {
			activity.vibrateAndBeep();
			activity.memoryRecalled = false;
			activity.taxInclude = false;
			activity.taxExclude = false;
			activity.taxActive = false;
			if ( ! activity.errorState) {
				if (activity.equalsPressed) {
					activity.accumulator = activity.entry;
					activity.hasPending = true;
					activity.equalsPressed = false;
				} else if ( ! activity.newEntry) {
					if (activity.hasPending) {
						// Runs while operator still holds the previous symbol. For example, 9 ＋ 4
						// − calls it with "＋" still set.
						activity.calculate();
					} else {
						activity.accumulator = activity.entry;
						activity.hasPending = true;
					}
				} else {
					activity.accumulator = activity.entry;
					activity.hasPending = true;
				}
				activity.operator = "\uff0d";
				activity.newEntry = true;
				
				// 画面更新
				activity.refreshDisplay();
			}
		}
		
		return false;
	}
}
