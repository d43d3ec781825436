/*
 * Applies the rate typed into the tax-rate dialog: it parses the text into taxRate, shows the rate
 * in the menu title and saves it to the private taxRateFile. The two try blocks are independent.
 * If the input fails to parse, the previous rate stays in place and that rate is still written to
 * the file.
 */
package jp.gr.java_conf.mizuiro.calc01;

import android.content.Context;
import android.content.DialogInterface;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import jp.gr.java_conf.mizuiro.R;

/**
 * 消費税ダイアログのOK待ち受け
 */
class TaxRateDialogOkListener implements DialogInterface.OnClickListener {
	private final CalcMainActivity activity;

	TaxRateDialogOkListener(CalcMainActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		try {
			// エントリを取得
			String entry = activity.taxRateEdit.getText().toString();

			// 消費税率を修正
			activity.taxRate = new BigDecimal(entry);

			// メニュー項目へ表示させる
			String strTaxRate = activity.getResources().getString(R.string.str_settaxrate)
					+ "... (" + activity.taxRate.toString() + "%)";
			// For example, a rate of 8 produces the string resource followed by "... (8%)".
			activity.taxRateMenuItem.setTitle(strTaxRate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// ファイルへ出力する
			FileOutputStream fos = activity.openFileOutput(activity.taxRateFile, Context.MODE_PRIVATE);
			fos.write(activity.taxRate.toString().getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
