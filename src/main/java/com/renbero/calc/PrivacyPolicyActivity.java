/*
 * Shows the privacy policy string resource, as HTML, in two views. A TextView gets the text parsed
 * by Html.fromHtml, and a WebView loads the same raw HTML with no base URL.
 */
package com.renbero.calc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.TextView;

public class PrivacyPolicyActivity extends AppCompatActivity {
    private static final String TAG = "PrivacyPolicyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        String data = getString(R.string.privacy_policy);
        Spanned spanned = Html.fromHtml(data);


        TextView tv_help = findViewById(R.id.help_privacy_policy_text_view);
        tv_help.setText(spanned);

        WebView wv_help = findViewById(R.id.help_privacy_policy_web_view);
        wv_help.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }
}
