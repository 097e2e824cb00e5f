/*
 * Shows the text passed in the QR_SCANNER_RESULT intent extra under a result title. getExtras() is
 * not null-checked, so the starting intent must carry extras.
 */
package com.torvizo.wkremote.client.zxing;

import android.os.Bundle;
import android.widget.TextView;

import com.torvizo.wkremote.client.R;
import com.torvizo.wkremote.client.activity.BaseActivity2;

public class QRScannerResultActivity extends BaseActivity2 {

  private TextView resultDataView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_qr_scanner_result);
    setTitle(getString(R.string.txt_qrscanner_result));
    this.resultDataView = (TextView) findViewById(R.id.tv_qr_result_data);
    String value = getIntent().getExtras().getString("QR_SCANNER_RESULT");
    this.resultDataView.setText(value);
  }

}
