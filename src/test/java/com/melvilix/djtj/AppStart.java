/*
 * Drives the SDK through its main screens under Robolectric and records each one, as a visual
 * walk-through with no assertions. start builds the launcher activity, clicks login_now to bring
 * up the floating ball window, opens the panel and clicks each of five tabs in turn. save gives
 * each view a fixed size, draws it off-screen into a PNG, and prints the text that collectText
 * gathers from the view tree.
 */
package com.melvilix.djtj;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvilix.djtj.floatviewfinal.sample.FloatMainActivity;
import com.melvilix.djtj.floatviewfinal.widget.FloatView;
import com.melvilix.djtj.floatviewfinal.widget.SDKView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: runs the SDK as its host does, against the gateway stand-in. Robolectric builds the
 * launcher, login_now is pressed, the ball is tapped and each tab of the panel is opened; every
 * screen is saved as a PNG under target/screens and its text is printed.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends SdkTestBase {

    @Test
    public void start() throws IOException {
        System.out.println("gateway stand-in: " + GATEWAY.baseUrl());
        startService();
        FloatMainActivity launcher = Robolectric.buildActivity(FloatMainActivity.class).setup().get();
        await(() -> true);
        save("1-launcher", launcher.getWindow().getDecorView(), 720, 1280);
        find(launcher.getWindow().getDecorView(), "login_now").performClick();
        save("2-ball", window(FloatView.class), 120, 120);
        SDKView panel = openPanel();
        String[] tabs = {"radio1", "radio2", "radio3", "radio4", "radio5"};
        for (int i = 0; i < tabs.length; i++) {
            View tab = find(panel, tabs[i]);
            await(() -> tab.getVisibility() == View.VISIBLE);
            tab.performClick();
            // Lets the tab's gateway answers (and their pictures) arrive before the shot.
            long end = System.currentTimeMillis() + 1500;
            // The deadline is a local computed outside the lambda because a lambda may only
            // capture effectively final values.
            await(() -> System.currentTimeMillis() > end);
            // Names continue after 1-launcher and 2-ball; i = 0 gives "3-panel-" plus radio1's
            // label, through 7 for radio5, so the files sort in visiting order.
            save((i + 3) + "-panel-" + ((TextView) tab).getText(), panel, 720, 1280);
        }
    }

    private void save(String name, View view, int width, int height) throws IOException {
        // EXACTLY specs followed by layout at 0,0 give the view a known size even when it is
        // detached or still unsized; the ball is drawn at 120 by 120 and the full screens at 720
        // by 1280.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill goes first, so transparent areas of the view come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on first use, relative to the directory the test runs in.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        // Prints for example "== 2-ball (target/screens/2-ball.png): [text]", or "(no text)" when
        // no visible view had text.
        System.out.println("== " + name + " (" + file + "):" + (text.length() > 0 ? text : " (no text)"));
    }

    private static void collectText(View view, StringBuilder text) {
        // An invisible or gone view is skipped together with all its children, so text on hidden
        // tabs is not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
