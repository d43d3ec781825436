/*
 * Finishes the pending calculation, if there is one, and marks the result as complete.
 * equalsPressed lets the next operator key reuse the result as its left operand, and the "＝"
 * operator lets the next digit key clear that state.
 */
package jp.gr.java_conf.mizuiro.calc01;

import android.view.MotionEvent;
import android.view.View;

/**
 * 「＝」ボタンタッチリスナー
 */
class EqualsListener implements View.OnTouchListener {
	private final CalcMainActivity activity;

	EqualsListener(CalcMainActivity activity) {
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
				if (activity.hasPending) {
					activity.calculate();
				}
				activity.hasPending = false;
				activity.operator = "＝";
				activity.newEntry = true;
				activity.equalsPressed = true;

				// 画面更新
				activity.refreshDisplay();
			}
		}
		
		return false;
	}
}
