/*
 * Runs MainActivity under Robolectric with the billing store bound, and waits until the connect
 * button has a drawable. It then draws the whole window into a bitmap, writes it as
 * target/main-screen.png, and prints the file's path and the connection state text.
 */
package com.velvaria.app.activity;

import android.graphics.*;
import android.view.View;
import android.widget.*;

import com.velvaria.vika.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

import java.io.*;

/** The app's start here (not a test): Robolectric hosts MainActivity as Android does; its window goes to a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        AppTest.registerStore();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AppTest.waitFor(() -> ((ImageView) activity.findViewById(R.id.connect_button)).getDrawable() != null);
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/main-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + file.getAbsolutePath());
        System.out.println("State: " + ((TextView) activity.findViewById(R.id.connection_state)).getText());
    }
}
