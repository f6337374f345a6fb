/*
 * Robolectric tests of the options menu. Plot opens a dialog that draws the formula; settings
 * starts SettingsActivity, whose changes MainActivity picks up on resume; help starts the privacy
 * policy; share first asks for the storage permission, then joins the result views into one PNG
 * and offers it through a chooser. Menu items are clicked through the activity's shadow, and
 * started activities are read back with getNextStartedActivity, which consumes each one, so a
 * following null means nothing else was started.
 */
package com.renbero.calc;

import static com.renbero.calc.R.id.*;
import static com.renbero.calc.Screen.press;
import static com.renbero.calc.Screen.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void plotDrawsThePreResultAndLeavesOutWhatDoesNotEvaluate() {
        MainActivity activity = Screen.start();
        press(activity, buttonOneOverX);
        shadowOf(activity).clickMenuItem(plot);
        // No keys: this only idles the main looper, so the dialog's fragment transaction runs.
        press(activity);
        DialogPlotFragment dialog = (DialogPlotFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        // The dialog plots the pre-result's form of 1/x.
        assertEquals("x^(-1)", dialog.formula);
        CanvasView canvas = dialog.getView().findViewById(plotview);
        // x runs from -10 to 10 in steps of 0.25; 1/0 has no value, so x = 2 comes 47th.
        assertEquals(80, canvas.points.size());
        // (2 - (-10)) / 0.25 = 48 samples precede x = 2; one of them, x = 0, is dropped, leaving
        // index 47.
        PointF point = canvas.points.get(47);
        assertEquals(2F, point.x, 0F);
        assertEquals(0.5F, point.y, 1e-6F);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsScreenChangesTheNextPreResultAndResult() {
        // The controller is kept so MainActivity can be paused and resumed by hand around the
        // settings change.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(settings);
        // Robolectric records the intent without launching anything, so the settings screen is
        // built from that same intent below.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // Pause, then resume after the change, as leaving for settings and coming back would;
        // MainActivity rereads the preferences on resume.
        main.pause();

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        String[] keys = {MainActivity.PREF_KEY_TACTILE_FEEDBACK, MainActivity.PREF_KEY_COLORED_TEXT,
                MainActivity.PREF_KEY_INVERT_RESULTS_DIRECTION, MainActivity.PREF_KEY_SCREEN_TYPE,
                MainActivity.PREF_KEY_INPUT_EVALUATION, MainActivity.PREF_KEY_FRACTION_OUTPUT_MODE,
                MainActivity.PREF_KEY_ANGLE_OUTPUT_MODE};
        for (String key : keys) {
            // Every box starts checked except coloured text.
            assertEquals(!key.equals(MainActivity.PREF_KEY_COLORED_TEXT),
                    ((CheckBoxPreference) screen.findPreference(key)).isChecked());
        }
        ((CheckBoxPreference) screen.findPreference(MainActivity.PREF_KEY_FRACTION_OUTPUT_MODE)).setChecked(false);
        main.resume();

        press(main.get(), buttonOne, buttonDivide, buttonTwo);
        // After the resume, 1/2 is shown as a decimal.
        assertEquals("0.5", text(main.get(), preResultado));
        press(main.get(), buttonSolve);
        assertEquals("0.5", text(main.get(), editTextInput));
    }

    @Test
    public void helpShowsThePrivacyPolicy() {
        MainActivity activity = Screen.start();
        shadowOf(activity).clickMenuItem(help);
        Intent started = shadowOf(activity).getNextStartedActivity();
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, started).setup().get();
        assertTrue(text(policy, help_privacy_policy_text_view).contains("one analytics event is sent"));
        // The web view's page is the privacy_policy string itself.
        assertEquals(policy.getString(R.string.privacy_policy),
                shadowOf((WebView) policy.findViewById(help_privacy_policy_web_view))
                        .getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void shareAsksForThePermissionFirst() {
        MainActivity activity = Screen.start();
        press(activity, buttonTwo, buttonSolve);
        shadowOf(activity).clickMenuItem(share);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as a started activity with this action; no
        // share chooser follows it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareWithNoResultsShowsTheErrorToast() {
        // Granted before start, so share goes straight to the check for results.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Screen.start();
        shadowOf(activity).clickMenuItem(share);
        assertEquals(activity.getString(R.string.erro_empty_sharing), ShadowToast.getTextOfLatestToast());
        // With no results, nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Grants the storage permission, presses the keys and shares the results. */
    private static MainActivity shareAfter(int... keys) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Screen.start();
        press(activity, keys);
        // The results are laid out before the user can share them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(activity).clickMenuItem(share);
        return activity;
    }

    /**
     * NATIVE graphics makes Robolectric draw into real bitmaps, so the joined image can be saved,
     * read back and its pixels checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareShowsTheErrorToastWhenTheImageCannotBeSaved() throws Exception {
        // The storage's path names a file, so no file can be made under it.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempFile("storage", ""));
        MainActivity activity = shareAfter(buttonTwo, buttonSolve);
        // The failed save shows a toast and starts no chooser.
        assertEquals(activity.getString(R.string.erro_saving_image), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareJoinsAllResultsIntoOneImageWithTheWatermark() throws Exception {
        MainActivity activity = shareAfter(buttonTwo, buttonSolve, buttonX, buttonSolve);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, which carries the share_all_message text and the
        // image's file URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_all_message), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", image.getScheme());
        byte[] png = Files.readAllBytes(new File(image.getPath()).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        ViewGroup results = activity.findViewById(linearLayoutResultados);
        View first = results.getChildAt(0), second = results.getChildAt(1);
        // Width of the wider result view; height of both views plus 10 px more.
        assertEquals(Math.max(first.getMeasuredWidth(), second.getMeasuredWidth()), saved.getWidth());
        assertEquals(first.getMeasuredHeight() + second.getMeasuredHeight() + 10, saved.getHeight());
        // The watermark's colour, 5 px in from the bottom-right corner.
        assertEquals(0xFF1565C0, saved.getPixel(saved.getWidth() - 7, saved.getHeight() - 7));
    }
}
