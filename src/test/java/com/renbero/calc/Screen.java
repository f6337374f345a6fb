/*
 * start runs MainActivity through create, start and resume; press clicks each key in order and
 * then idles the main looper once, so posted work finishes before any assert; text reads a
 * TextView's current text.
 */
package com.renbero.calc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** Starts MainActivity as Robolectric does and presses its keys as a user would. */
final class Screen {
    private Screen() {
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void press(Activity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int view) {
        return ((TextView) activity.findViewById(view)).getText().toString();
    }
}
