package com.velvaria.app.activity;

import com.velvaria.vika.R;

/** The settings screen: a text screen like Faq, since the app has no setting to change. */
public class Settings extends Faq {

    @Override
    protected int textId() {
        // Only the text differs; Faq builds the screen.
        return R.string.settings_text;
    }
}
