/*
 * A single test that drives the app by hand: it looks up the launch intent, builds that activity
 * through its full lifecycle, clicks each named key, and then dumps the texts and a PNG of the
 * window. Nothing is asserted, so it passes whenever no step throws.
 */
package com.renbero.calc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as Android does from the manifest's launcher entry, presses the keys whose
 * view ids -Dkeys names (comma-separated), prints the formula, the pre-result and the results, and saves the
 * screen as target/screen.png. Run: mvn -q test -Dtest=Start -Dkeys=buttonTwo,buttonSum,buttonThree,buttonSolve
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // With no property the default "" splits into one empty name, which is skipped, as are
        // empty entries such as in "a,,b".
        for (String key : System.getProperty("keys", "").split(",")) {
            if (!key.isEmpty()) {
                // getIdentifier maps a name such as buttonSolve to the same int as
                // R.id.buttonSolve.
                activity.findViewById(activity.getResources().getIdentifier(key, "id", app)).performClick();
                // Idled after each click, so work posted by one key finishes before the next.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        System.out.println("formula:    " + ((TextView) activity.findViewById(R.id.editTextInput)).getText());
        System.out.println("pre-result: " + ((TextView) activity.findViewById(R.id.preResultado)).getText());
        ViewGroup results = activity.findViewById(R.id.linearLayoutResultados);
        for (int i = 0; i < results.getChildCount(); i++) {
            // Each result view is the MathView stub; what is printed is the HTML page it loaded.
            System.out.println("result:     " + shadowOf((android.webkit.WebView) results.getChildAt(i)).getLastLoadDataWithBaseURL().data);
        }
        View screen = activity.getWindow().getDecorView();
        // Sized to the laid-out window; NATIVE graphics mode makes draw fill in real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory, which Maven's test runner sets to the module root.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen:     target/screen.png");
    }
}
