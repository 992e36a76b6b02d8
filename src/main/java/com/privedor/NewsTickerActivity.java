package com.privedor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the news that HomePage fetched. HomePage finished itself to open this screen, so Back
 * starts it again.
 */
public class NewsTickerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_ticker);
        setTitle(R.string.news_title);
        ((TextView) findViewById(R.id.news_text)).setText(BaseActivity.newsText.replace("..", "\n\n").trim());
    }

    @Override
    public void onBackPressed() {
        // With CLEAR_TOP, a HomePage already in the task is brought up and the screens above it
        // close.
        startActivity(new Intent(this, HomePage.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }
}
