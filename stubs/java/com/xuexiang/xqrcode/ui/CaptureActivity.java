package com.xuexiang.xqrcode.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import cn.renridex.voice.R;

import com.xuexiang.xqrcode.XQRCode;

/**
 * Stand-in for the XQRCode camera scanner screen: the text typed in stands for the scanned code.
 * OK returns it as result_type 1 / result_data; cancel returns nothing.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stub_qrcode_capture);
        EditText text = findViewById(R.id.scan_text);
        Button ok = findViewById(R.id.scan_ok);
        Button cancel = findViewById(R.id.scan_cancel);
        ok.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra(XQRCode.RESULT_TYPE, XQRCode.RESULT_SUCCESS);
            data.putExtra(XQRCode.RESULT_DATA, text.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        });
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }
}
