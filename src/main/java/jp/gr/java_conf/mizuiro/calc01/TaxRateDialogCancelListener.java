/*
 * Handles the tax-rate dialog's cancel button by doing nothing, so the rate, the menu title and
 * the saved file all stay unchanged.
 */
package jp.gr.java_conf.mizuiro.calc01;

import android.content.DialogInterface;

/**
 * 消費税ダイアログのキャンセル待ち受け
 */
class TaxRateDialogCancelListener implements DialogInterface.OnClickListener {
	@SuppressWarnings("unused")
	private final CalcMainActivity activity;

	TaxRateDialogCancelListener(CalcMainActivity activity) {
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int whichButton) {
		// 処理しない
	}
}
