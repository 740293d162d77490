/*
 * Shows a single string resource as the whole screen. Subclasses choose which one by overriding
 * textId, and onCreate reads it once.
 */
package com.velvaria.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvaria.vika.R;

/** The FAQ screen: its text from the string resources. */
public class Faq extends AppCompatActivity {

    /**
     * Resource id of the text to show. Settings overrides this.
     */
    protected int textId() {
        return R.string.faq_text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(textId());
        setContentView(text);
    }
}
