/*
 * Handles the MRC key. A first press copies the stored memory into the entry, and a press straight
 * after a recall empties memory. Both paths then round and redraw the entry through the activity.
 */
package jp.gr.java_conf.mizuiro.calc01;

import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

/**
 * メモリ呼び出し・消去ボタンタッチリスナー
 */
class MemoryRecallListener implements View.OnTouchListener {
	private final CalcMainActivity activity;

	MemoryRecallListener(CalcMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * memoryRecalled is read here rather than reset. A first press recalls memory and sets it, and
	 * an immediate second press clears memory. Without stored memory nothing changes.
	 */
	public boolean onTouch(View v,MotionEvent e) { 
		if(e.getAction() == MotionEvent.ACTION_DOWN) {
			activity.vibrateAndBeep();
			// Unlike the M± keys, the tax flags are cleared only outside error state.
			if ( ! activity.errorState) {
				activity.taxInclude = false;
				activity.taxExclude = false;
				activity.taxActive = false;
				// メモリの呼び出し／消去
				if (activity.memoryRecalled) {
					// 直前に呼び出し済みの時はメモリを消去
					activity.hasMemory = false;
					activity.memoryRecalled = false;
					// The entry keeps the recalled value, so the number stays on screen and only
					// the memory mark goes.
					activity.memory = BigDecimal.ZERO;
				} else {
					if (activity.hasMemory) {
						activity.entry = activity.memory.toString();
						activity.memoryRecalled = true;
					}
				}
				
				// 丸め処理
				activity.roundEntry();
				// roundEntry may set errorState, and then the display is left as it was.
				if ( ! activity.errorState) {
					// 画面更新
					activity.refreshDisplay();
				}
			}
		}
		
		return false;
	}
}
