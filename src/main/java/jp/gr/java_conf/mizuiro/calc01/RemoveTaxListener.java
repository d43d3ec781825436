/*
 * Handles the tax-exclusive key. A first press splits the shown amount into a net part and a tax
 * part using taxRate, then shows the net part. Each further press alternates between the tax part
 * and the net part. The mode flags taxExclude and taxActive are shared with the tax-inclusive key,
 * and the entry is rounded before it is shown.
 */
package jp.gr.java_conf.mizuiro.calc01;

import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 税抜き計算ボタンタッチリスナー
 */
class RemoveTaxListener implements View.OnTouchListener {
	private final CalcMainActivity activity;

	RemoveTaxListener(CalcMainActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v,MotionEvent e) {
		if(e.getAction() == MotionEvent.ACTION_DOWN) {
			activity.vibrateAndBeep();
			activity.memoryRecalled = false;
			
			// Leaving tax-included mode makes this key compute afresh on the value on display.
			if (activity.taxInclude) {
				// Example: with 6.4 shown as a tax-inclusive result, this key computes 6.4 ÷ 1.08,
				// which rounds up to 5.925925926.
				activity.taxInclude = false;
				activity.taxActive = false;
			}
			
			if ( ! activity.errorState) {
				if ( ! activity.taxExclude) {
					// 未計算の状態の場合
					activity.workValue = new BigDecimal(activity.entry);
					// Dividing by 100 is always exact. At a rate of 8 the divisor is 1.08, so 1080
					// splits into 1000 net and 80 tax.
					activity.operand = BigDecimal.ONE.add(activity.taxRate.divide(new BigDecimal("100")));
					// UP rounds away from zero, so the net part is never smaller than the exact
					// quotient.
					activity.taxResult = activity.workValue.divide(
							activity.operand, activity.precision, RoundingMode.UP).stripTrailingZeros();
					// The tax part is the gross minus the rounded net, so the two parts always add
					// back to the shown amount, as in 1080 = 1000 + 80.
					activity.taxAmount = activity.workValue.subtract(activity.taxResult);
					activity.entry = activity.taxResult.stripTrailingZeros().toString();
					activity.taxExclude =true;
				} else if (activity.taxExclude) {
					// 既に除税計算済みの場合
					// 税抜き額と税額の切り替えを行います
					if (activity.taxActive) {
						// taxActive true means the tax part is on screen, so the key switches back
						// to the net part.
						activity.entry = activity.taxResult.stripTrailingZeros().toString();
						activity.taxActive = false;
					} else {
						activity.entry = activity.taxAmount.stripTrailingZeros().toString();
						activity.taxActive = true;
					}
				}
				
				// 丸め処理
				activity.roundEntry();
				// The display is refreshed only when roundEntry set no error.
				if ( ! activity.errorState) {
					// 画面更新
					activity.refreshDisplay();
				}
			}
		}
		
		return false;
	}
}
