/*
 * Adds a decimal point to the number being typed. When a fresh entry or a tax result is on screen,
 * it starts a new entry of "0." instead. Afterwards it clears the tax flags and any finished "＝",
 * so the next operator key treats the entry as a new left operand.
 */
package jp.gr.java_conf.mizuiro.calc01;

import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

/**
 * 「．」ボタンタッチリスナー
 */
class DecimalPointListener implements View.OnTouchListener {
	private final CalcMainActivity activity;

	DecimalPointListener(CalcMainActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v,MotionEvent e) { 
		if(e.getAction() == MotionEvent.ACTION_DOWN) {
			activity.vibrateAndBeep();
			activity.memoryRecalled = false;
			if ( ! activity.errorState) {
				if ( ! activity.newEntry && ! activity.taxExclude && ! activity.taxInclude) {
					// 新規エントリではない場合
					
					// エントリーは.で終わりの場合は無視します
					// エントリーが.で終わらない場合は以下の処理をします
					if (activity.entry.indexOf(".") != (activity.entry.length() - 1)) {
						activity.workValue = new BigDecimal(activity.entry);
						// エントリに小数点表示が無い場合
						if (activity.workValue.toPlainString().indexOf(".") == -1) {
							// エントリーの末尾に小数点を追加
							activity.entry = activity.entry + ".";
						}
						// エントリに小数点表示がすでにある場合は何もしません
					}
				} else {
					activity.entry = "0.";
					activity.newEntry = false;
				}
				if (activity.operator == "＝") {
					activity.operator = "";
					activity.equalsPressed = false;
				}
				activity.taxInclude = false;
				activity.taxExclude = false;
				activity.taxActive = false;
				
				// 画面更新
				activity.refreshDisplay();
			}
		}
		return false;
	}
}
