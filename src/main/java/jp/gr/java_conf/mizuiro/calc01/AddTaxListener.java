/*
 * Applies the tax rate to the entry on the first press, then switches between the tax-included
 * total and the tax amount on later presses. All state lives in shared activity fields: taxInclude
 * marks that a result has been computed, and taxActive records which of the two values is shown. A
 * prior tax-exclude state is cleared before anything else.
 */
package jp.gr.java_conf.mizuiro.calc01;

import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

/**
 * 税込み計算ボタンタッチリスナー
 */
class AddTaxListener implements View.OnTouchListener {
	private final CalcMainActivity activity;

	AddTaxListener(CalcMainActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v,MotionEvent e) {
		if(e.getAction() == MotionEvent.ACTION_DOWN) {
			activity.vibrateAndBeep();
			activity.memoryRecalled = false;
			if (activity.taxExclude) {
				activity.taxExclude = false;
				activity.taxActive = false;
			}
			if ( ! activity.errorState) {
				if ( ! activity.taxInclude) {
					// 未計算の状態の場合
					activity.workValue = new BigDecimal(activity.entry);
					// The rate is a percentage. A rate of 8 gives 1 + 8/100 = 1.08, so an entry of
					// 150 yields taxResult 162.00, taxAmount 12.00 and entry "162". Division by
					// 100 always terminates, so the exact divide cannot fail.
					activity.operand = BigDecimal.ONE.add(activity.taxRate.divide(new BigDecimal("100")));
					activity.taxResult = activity.workValue.multiply(activity.operand);
					activity.taxAmount = activity.taxResult.subtract(activity.workValue);
					activity.entry = activity.taxResult.stripTrailingZeros().toString();
					activity.taxInclude = true;
				} else if (activity.taxInclude) {
					// 既に税込み計算済みの場合
					// 税込み額と税額の切り替えを行います
					if (activity.taxActive) {
						activity.entry = activity.taxResult.stripTrailingZeros().toString();
						activity.taxActive = false;
					} else {
						activity.entry = activity.taxAmount.stripTrailingZeros().toString();
						activity.taxActive = true;
					}
				}
				
				// 丸め処理
				activity.roundEntry();
				// The display is refreshed only if errorState is still clear after rounding.
				if ( ! activity.errorState) {
					// 画面更新
					activity.refreshDisplay();
				}
			}
		}
		
		return false;
	}
}
