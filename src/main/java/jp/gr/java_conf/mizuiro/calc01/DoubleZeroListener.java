/*
 * Appends two zeros by running the single-zero digit step twice, each pass with its own length
 * limit and leading-zero trim. Afterwards, like the other digit keys, it clears the tax flags and
 * any finished "＝", then refreshes the display.
 */
package jp.gr.java_conf.mizuiro.calc01;

import android.view.MotionEvent;
import android.view.View;

/**
 * 「００」ボタンタッチリスナー
 */
class DoubleZeroListener implements View.OnTouchListener {
	private final CalcMainActivity activity;

	DoubleZeroListener(CalcMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Acts on finger-down only. Every key except the memory key resets memoryRecalled, so clearing
	 * memory needs two memory presses in a row.
	 */
	public boolean onTouch(View v,MotionEvent e) { 
		if(e.getAction()==MotionEvent.ACTION_DOWN) {
			activity.vibrateAndBeep();
			activity.memoryRecalled = false;
			if ( ! activity.errorState) {
				// Without a point, the entry grows only while it is shorter than 10 characters;
				// with a point, only while it is shorter than 11. So "123456789" gains just one
				// zero from this key.
				if ( ! activity.newEntry && ! activity.taxExclude && ! activity.taxInclude) {
					// 新規エントリではない場合

					// 桁数判定します。
					int columnLength = 0;
					if (activity.entry.indexOf(".") != -1) {
						// 小数点があるので、桁数は12桁です。
						columnLength = 12;
					} else {
						// 小数点がないので、桁数は11桁です。
						columnLength = 11;
					}
					
					// 桁数判定します。
					if (activity.entry.length() < columnLength - 1) {
						// 処理可能桁数に余裕があるものと判断できました。
						// エントリーへの追加が可能です。
						activity.entry = activity.entry + "0";
					}
				} else {
					// From a fresh entry this pass yields "0". With no tax flag set, the second
					// pass then makes "00", which its trim turns back into "0". With a tax flag
					// still set, the second pass simply sets "0" again.
					activity.entry = "0";
					activity.newEntry = false;
				}
				
				// エントリーが2桁以上あるとき
				if (activity.entry.length() >= 2) {
					// エントリーの必要な桁数が2桁以上がすでにあるとき
					
					// "0."をNOT判定します
					if (activity.entry.substring(0, 2).compareTo("0.") != 0) {
						// エントリーの1桁めが"0"であるとき
						if (activity.entry.substring(0, 1).compareTo("0") == 0) {
							// 余分な0を整理
							activity.entry = activity.entry.substring(1);
						}
					}
				}
				
				// newEntry is already false here, so this pass appends unless a tax flag is still
				// set. For example, "12" becomes "120" and then "1200".
				if ( ! activity.newEntry && ! activity.taxExclude && ! activity.taxInclude) {
					// 新規エントリではない場合

					// 桁数判定します。
					int columnLength = 0;
					if (activity.entry.indexOf(".") != -1) {
						// 小数点があるので、桁数は12桁です。
						columnLength = 12;
					} else {
						// 小数点がないので、桁数は11桁です。
						columnLength = 11;
					}
					
					// 桁数判定します。
					if (activity.entry.length() < columnLength - 1) {
						// 処理可能桁数に余裕があるものと判断できました。
						// エントリーへの追加が可能です。
						activity.entry = activity.entry + "0";
					}
				} else {
					activity.entry = "0";
					activity.newEntry = false;
				}
				
				// エントリーが2桁以上あるとき
				if (activity.entry.length() >= 2) {
					// エントリーの必要な桁数が2桁以上がすでにあるとき
					
					// "0."をNOT判定します
					if (activity.entry.substring(0, 2).compareTo("0.") != 0) {
						// エントリーの1桁めが"0"であるとき
						if (activity.entry.substring(0, 1).compareTo("0") == 0) {
							// 余分な0を整理
							activity.entry = activity.entry.substring(1);
						}
					}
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
