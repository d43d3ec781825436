/*
 * Handles the M+ key and mirrors the M− listener, with add in place of subtract. On finger-down it
 * beeps, clears recall and tax modes, and adds either the shown result after "＝" or the typed
 * entry to the activity's memory. Typed input first completes any pending operation. A total whose
 * magnitude reaches maxValue sets errorState and leaves memory unchanged.
 */
package jp.gr.java_conf.mizuiro.calc01;

import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

/**
 * 「Ｍ＋」ボタンタッチリスナー
 */
class MemoryPlusListener implements View.OnTouchListener {
	/**
	 * Shared calculator state lives in this activity; the listener keeps no state of its own.
	 */
	private final CalcMainActivity activity;

	MemoryPlusListener(CalcMainActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v,MotionEvent e) { 
		if(e.getAction() == MotionEvent.ACTION_DOWN) {
			activity.vibrateAndBeep();
			// Without this, an MRC pressed right after recalling would clear memory instead of
			// recalling the new total.
			activity.memoryRecalled = false;
			activity.taxInclude = false;
			activity.taxExclude = false;
			activity.taxActive = false;
			// In error the key does nothing beyond the beep and clearing the flags above.
			if ( ! activity.errorState) {
				// Kept so that an overflowing result can be undone.
				BigDecimal oldMemory = activity.memory;
				// After "＝" the shown result is added directly.
				if (activity.equalsPressed) {
					// 数値入力されたエントリを「メモリ」へ追加します
					activity.memory = activity.memory.add(new BigDecimal(activity.entry));
					activity.hasMemory = true;
					// Leaving equalsPressed set would make every later press add the same result
					// through this branch.
					activity.equalsPressed = false;
					activity.operator = "";
					
					// 桁数変更によるエラー判定をします
					if (activity.memory.abs().compareTo(activity.maxValue) >= 0) {
						// Reaching maxValue in magnitude sets errorState, and the old memory is
						// restored. errorState was false on entry, so the restore only follows
						// this check.
						activity.errorState = true;
					}
					
					// エラー発生の場合には修正を戻します
					if (activity.errorState) {
						activity.memory = oldMemory;
					}

					// 画面更新
					activity.refreshDisplay();
				} else {
					// 既存エントリを「メモリ」へ積み上げる
					if ( ! activity.newEntry) {
						// Typed input first completes any pending operation, so its result goes
						// into memory. Every press leaves newEntry set, so the next digit starts a new
						// number, and each press adds the entry again.
						activity.newEntry = true;
						if (activity.hasPending) {
							activity.hasPending = false;
							activity.calculate();
						}
					} else {
						activity.newEntry = true;
					}
					// Example "2 + 3 = M+ 4 M+": the ＝ branch adds 5, then 4 is typed with nothing
					// pending and this line adds it, so MRC shows 9.
					activity.memory = activity.memory.add(new BigDecimal(activity.entry));
					activity.hasMemory = true;
					activity.operator = "";
					
					// 桁数変更によるエラー判定をします
					if (activity.memory.abs().compareTo(activity.maxValue) >= 0) {
						activity.errorState = true;
					}
					
					// エラー発生の場合には修正を戻します
					if (activity.errorState) {
						// Only the check just above can reach this, because errorState was false
						// when the key was pressed.
						activity.memory = oldMemory;
					}
					
					// 画面更新
					activity.refreshDisplay();
				}
			}
		}
		
		// False leaves the event unconsumed for the view.
		return false;
	}
}
