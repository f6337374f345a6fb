/*
 * Robolectric tests of the keypad's effect on the formula field: typing, function keys that insert
 * a template with its argument selected, delete, the arrow keys' taps and hold-to-repeat, advanced
 * mode's second key meanings, and clear. Touch events are dispatched by hand, and the paused main
 * looper's clock is advanced with idleFor, so repeat timing follows Robolectric's clock rather
 * than real time.
 */
package com.renbero.calc;

import static com.renbero.calc.R.id.*;
import static com.renbero.calc.Screen.press;
import static com.renbero.calc.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

    @Test
    public void opensWithKeypadFormulaPreResultResultsAndBanner() {
        MainActivity activity = Screen.start();
        assertTrue(activity.findViewById(editTextInput) instanceof EditText);
        assertEquals("", text(activity, preResultado));
        assertEquals(0, ((ViewGroup) activity.findViewById(linearLayoutResultados)).getChildCount());
        // The layout's banner is the AdView stub, which loads nothing.
        assertTrue(activity.findViewById(adView) instanceof AdView);
        for (int key : new int[] {buttonZero, buttonSolve, buttonClear, buttonSin, buttonAdvancedMode}) {
            assertTrue(activity.findViewById(key) instanceof CalcButton);
        }
    }

    @Test
    public void keysTypeTheFormula() {
        MainActivity activity = Screen.start();
        press(activity, buttonParenLeft, buttonOne, buttonDot, buttonFive, buttonSum, buttonX2, buttonParenRight,
                buttonMult, buttonX3, buttonMinus, buttonOneOverX, buttonDivide, buttonX, buttonSix, buttonSeven,
                buttonEightAndE, buttonNineAndPi, buttonFour, buttonZero, buttonTwo, buttonThree);
        // Outside advanced mode the 8 and 9 keys type digits; the 1/x key types "1/x", and the
        // square and cube keys type "x^2" and "x^3".
        assertEquals("(1.5+x^2)*x^3-1/x/x67894023", text(activity, editTextInput));
    }

    @Test
    public void functionKeysWrapAndSelectTheVariableAndDeleteRemovesThem() {
        MainActivity activity = Screen.start();
        EditText input = activity.findViewById(editTextInput);
        // Parallel to typed: key i inserts typed[i] after the leading 2.
        int[] keys = {buttonSin, buttonCosin, buttonTangent, buttonArcSin, buttonArcCosin, buttonArcTan, buttonLog,
                buttonLog10, buttonSqrt, buttonSqrtN, buttonExponent};
        String[] typed = {"sin(x)", "cos(x)", "tan(x)", "asin(x)", "acos(x)", "atan(x)", "log(x)", "log10(x)",
                "sqrt(x)", "x^(1/3)", "^(x)"};
        for (int i = 0; i < keys.length; i++) {
            press(activity, buttonTwo, keys[i]);
            assertEquals("2" + typed[i], text(activity, editTextInput));
            // The variable (the cube root's 3) is selected, and a key typed replaces it.
            assertEquals(typed[i].length(), input.getSelectionEnd());
            assertEquals(input.getSelectionStart() + 1, input.getSelectionEnd());
            // With a template just inserted, one delete removes all of it; the second delete
            // removes the 2.
            press(activity, buttonDelete);
            assertEquals("2", text(activity, editTextInput));
            press(activity, buttonDelete);
            assertEquals("", text(activity, editTextInput));
        }
        press(activity, buttonSin, buttonFive);
        // Typing over the selected x replaces it.
        assertEquals("sin(5)", text(activity, editTextInput));

        // A range then selected by touch is deleted as it stands.
        press(activity, buttonClear, buttonTwo, buttonSin);
        // Touching the field ends the template state, so the delete below acts on the selection
        // alone.
        touch(input, MotionEvent.ACTION_DOWN, 0);
        touch(input, MotionEvent.ACTION_UP, 0);
        // Selects "in" of "2sin(x)", leaving "2s(x)" once deleted.
        input.setSelection(2, 4);
        press(activity, buttonDelete);
        assertEquals("2s(x)", text(activity, editTextInput));
    }

    private static void touch(View key, int action, long thenMillis) {
        // Down and event times are both 0, at (1, 1) inside the view; idleFor then runs whatever
        // the view posted within thenMillis, such as repeat steps.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(thenMillis));
    }

    @Test
    public void arrowKeysMoveTheCursorOneStepATapAndRepeatWhileHeld() {
        MainActivity activity = Screen.start();
        EditText input = activity.findViewById(editTextInput);
        View right = activity.findViewById(buttonRight);
        // Held before any other key: nothing to move over yet.
        touch(right, MotionEvent.ACTION_DOWN, 200);
        touch(right, MotionEvent.ACTION_UP, 0);
        // On an empty field, neither the hold nor the tap moves the cursor.
        assertEquals(0, input.getSelectionStart());
        press(activity, buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive, buttonLeft, buttonLeft);
        // The cursor starts at 5 after "12345"; two taps bring it to 3.
        assertEquals(3, input.getSelectionStart());
        press(activity, buttonRight, buttonRight, buttonRight);
        // The third right tap stops at the end of the text.
        assertEquals(5, input.getSelectionStart());

        View left = activity.findViewById(buttonLeft);
        // A 310 ms hold gives two steps (5 to 3) before release.
        touch(left, MotionEvent.ACTION_DOWN, 310);
        assertEquals(3, input.getSelectionStart());
        touch(left, MotionEvent.ACTION_UP, 1000);
        // The release is also a tap: one more step, and no repeat after it.
        assertEquals(2, input.getSelectionStart());
        press(activity, buttonZero);
        // The 0 goes in at cursor 2, giving 12 0 345.
        assertEquals("120345", text(activity, editTextInput));
    }

    @Test
    public void arrowRepeatStopsWhenTheTouchIsCancelledOrTheOtherArrowIsReleased() {
        MainActivity activity = Screen.start();
        EditText input = activity.findViewById(editTextInput);
        View left = activity.findViewById(buttonLeft), right = activity.findViewById(buttonRight);
        press(activity, buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive, buttonSix);
        touch(left, MotionEvent.ACTION_DOWN, 160);
        touch(left, MotionEvent.ACTION_CANCEL, 1000);
        // From 6, a 160 ms hold gives one step; the cancel adds no tap step, and nothing repeats
        // over the next second.
        assertEquals(5, input.getSelectionStart());

        // Still held, left repeats; right is pressed and released meanwhile.
        touch(left, MotionEvent.ACTION_DOWN, 310);
        touch(right, MotionEvent.ACTION_DOWN, 0);
        touch(right, MotionEvent.ACTION_UP, 1000);
        // From 5, the held left reaches 3; after the right press and release, the cursor stays at
        // 3 through the next second.
        assertEquals(3, input.getSelectionStart());
    }

    @Test
    public void advancedModeEntersEAndPiSwapsLabelsAndColour() {
        MainActivity activity = Screen.start();
        View mode = activity.findViewById(buttonAdvancedMode);
        CalcButton eight = activity.findViewById(buttonEightAndE);
        // Colour of the mode key's background at its top-left pixel, compared before and after the
        // toggle.
        int offColour = ((BitmapDrawable) mode.getBackground()).getBitmap().getPixel(0, 0);

        press(activity, buttonAdvancedMode, buttonEightAndE, buttonMult, buttonNineAndPi);
        // In advanced mode the 8 and 9 keys type e and pi.
        assertEquals("e*pi", text(activity, editTextInput));
        assertEquals("e", eight.getmTextCenter());
        // The labels swap: the centre shows e and the corner shows 8.
        assertEquals("8", eight.getmTextLeft());
        int onColour = ((BitmapDrawable) mode.getBackground()).getBitmap().getPixel(0, 0);
        assertNotEquals(offColour, onColour);

        press(activity, buttonAdvancedMode, buttonEightAndE, buttonNineAndPi);
        // A second press leaves advanced mode, and the keys type digits again.
        assertEquals("e*pi89", text(activity, editTextInput));
        assertEquals("8", eight.getmTextCenter());
        // The nine key's corner label returns to its normal-mode value.
        assertEquals("\u010d", ((CalcButton) activity.findViewById(buttonNineAndPi)).getmTextLeft());
        assertEquals(offColour, ((BitmapDrawable) mode.getBackground()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void clearEmptiesTheFormulaAndTheResults() {
        MainActivity activity = Screen.start();
        press(activity, buttonTwo, buttonSolve, buttonX, buttonSolve, buttonThree);
        ViewGroup results = activity.findViewById(linearLayoutResultados);
        // Each solve adds one result view.
        assertEquals(2, results.getChildCount());
        WebView first = (WebView) results.getChildAt(0);

        press(activity, buttonClear);
        assertEquals("", text(activity, editTextInput));
        assertEquals("", text(activity, preResultado));
        // Clear also removes every result view.
        assertEquals(0, results.getChildCount());
        press(activity, buttonFour, buttonSolve);
        // Result view ids restart at 1 after clear, and a new view is made rather than the old one
        // reused.
        assertEquals(1, results.getChildAt(0).getId());
        assertNotEquals(first, results.getChildAt(0));
    }
}
