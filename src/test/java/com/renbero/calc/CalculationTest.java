/*
 * Robolectric tests of evaluation as the user sees it: keys are pressed through Screen, then the
 * pre-result, the rewritten formula, the HTML the result views loaded, and the analytics log lines
 * are checked. Settings are written straight into the default shared preferences, either before
 * Screen.start or mid-test, where the next edit already follows them. Robolectric gives each test
 * a fresh application, log and toast record, so every test starts from the default settings.
 */
package com.renbero.calc;

import static com.renbero.calc.R.id.*;
import static com.renbero.calc.Screen.press;
import static com.renbero.calc.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalculationTest {

    /**
     * Writes to the same default preferences that MainActivity and SettingsActivity use; commit
     * returns once the value is stored.
     */
    private static void setting(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(key, value).commit();
    }

    /**
     * Result views are MathView WebViews; this returns the last page loaded into the one at index,
     * which holds the engine's marker and the TeX.
     */
    private static String page(ViewGroup results, int index) {
        return shadowOf((WebView) results.getChildAt(index)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void preResultFollowsEachEditInFractionsOrDecimals() {
        MainActivity activity = Screen.start();
        // In fraction mode, the default, 1/2+1/3 = 3/6+2/6 gives 5/6.
        press(activity, buttonOne, buttonDivide, buttonTwo, buttonSum, buttonOne, buttonDivide, buttonThree);
        assertEquals("5/6", text(activity, preResultado));
        press(activity, buttonSum);
        // A trailing operator makes the formula incomplete, so the pre-result is emptied rather
        // than left at 5/6.
        assertEquals("", text(activity, preResultado));

        setting(MainActivity.PREF_KEY_FRACTION_OUTPUT_MODE, false);
        press(activity, buttonZero);
        // The setting changed mid-test is read on this edit: 1/2+1/3+0 shows in decimals.
        assertEquals("0.833333333333333333", text(activity, preResultado));
    }

    @Test
    public void anglesInDegreesWhenTheSettingIsOff() {
        // Both are set before start; with angles off, sin(30) is taken in degrees and gives 0.5.
        setting(MainActivity.PREF_KEY_ANGLE_OUTPUT_MODE, false);
        setting(MainActivity.PREF_KEY_FRACTION_OUTPUT_MODE, false);
        MainActivity activity = Screen.start();
        press(activity, buttonSin, buttonThree, buttonZero);
        // A tolerance is used because the decimal text may be rounded.
        assertEquals(0.5, Double.parseDouble(text(activity, preResultado)), 1e-12);
        // Clear first, so the formula is atan(1) alone, which is 45 in degrees.
        press(activity, buttonClear, buttonArcTan, buttonOne);
        assertEquals(45, Double.parseDouble(text(activity, preResultado)), 1e-12);
    }

    @Test
    public void solveGivesTheDerivativeOrTheValueAndLogsOneEventEach() {
        MainActivity activity = Screen.start();
        ViewGroup results = activity.findViewById(linearLayoutResultados);
        // x^3 is differentiated: the input is replaced by 3*x^2, and a single result view is
        // added.
        press(activity, buttonX3, buttonSolve);
        assertEquals("3*x^2", text(activity, editTextInput));
        assertEquals(1, results.getChildCount());
        assertTrue(page(results, 0).contains("KaTeX"));
        // The page holds the derivative as TeX, d/dx f(x) = 3·x².
        assertTrue(page(results, 0).contains("\\frac{d}{dx}} {f(x) = } \\)\\(3 \\cdot x^{2}\\)"));

        press(activity, buttonClear, buttonTwo, buttonMult, buttonThree, buttonSolve);
        // A numeric solve replaces the input with the value, so further keys continue from 6.
        assertEquals("6", text(activity, editTextInput));
        // Index 0 is the newest result under the default ordering; a numeric result shows only its
        // output, with no in[] line.
        assertTrue(page(results, 0).contains("<code>out[]: </code>\\(6\\)<hr>"));
        assertFalse(page(results, 0).contains("in[]"));

        // The analytics stub writes each event as a log line under this tag, one per solved
        // formula.
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertEquals(2, events.size());
        assertTrue(events.get(0).msg.contains("Operation=Derivada"));
        // The fields appear in the Bundle's key=value text.
        for (String field : new String[] {"CalculateEvent ", "Operation=Numerico", "Entrada=2*3", "Saida=6"}) {
            assertTrue(events.get(1).msg.contains(field));
        }
    }

    @Test
    public void aFunctionWhoseNameHasAnXIsEvaluatedNotDifferentiated() {
        MainActivity activity = Screen.start();
        ((EditText) activity.findViewById(editTextInput)).setText("exp(2)");
        press(activity, buttonSolve);
        // Evaluated to e^2 instead of being treated as a formula in x.
        assertEquals("e^2", text(activity, editTextInput));
        assertFalse(page(activity.findViewById(linearLayoutResultados), 0).contains("in[]"));
    }

    @Test
    public void emptyOrIncompleteFormulaAddsNothing() {
        MainActivity activity = Screen.start();
        // Solving an empty formula only shows a toast.
        press(activity, buttonSolve);
        assertEquals(activity.getString(R.string.erro_empty_calculation), ShadowToast.getTextOfLatestToast());
        press(activity, buttonTwo, buttonSum, buttonSolve);
        // An incomplete formula is left as typed: no result view and no analytics event.
        assertEquals("2+", text(activity, editTextInput));
        assertEquals(0, ((ViewGroup) activity.findViewById(linearLayoutResultados)).getChildCount());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void settingsPutNewResultsLastAndUseMathJax() {
        // Off puts new results last; the screen type off selects MathJax, whose configuration the
        // MathView stub writes into the page.
        setting(MainActivity.PREF_KEY_INVERT_RESULTS_DIRECTION, false);
        setting(MainActivity.PREF_KEY_SCREEN_TYPE, false);
        MainActivity activity = Screen.start();
        ViewGroup results = activity.findViewById(linearLayoutResultados);
        // The second solve works on 2+1, because the first result 2 replaced the input.
        press(activity, buttonTwo, buttonSolve, buttonSum, buttonOne, buttonSolve);
        assertTrue(page(results, 0).contains("\\(2\\)"));
        assertTrue(page(results, 1).contains("\\(3\\)"));
        assertTrue(page(results, 1).contains("MathJax.Hub.Config"));
    }

    @Test
    public void engineOutputIsSplitIntoFieldsAndTooFewFieldsFail() {
        EngineCalc calc = new EngineCalc();
        // The engine output is split on ':' into input, input TeX, result and result TeX; the
        // doubled backslashes of the TeX fields come out single, so \\frac becomes \frac.
        assertEquals("<code>out[]: </code>\\(\\frac{5}{6}\\)<hr>",
                calc.buildMathViewSintaxResult("1/2+1/3:\\\\frac{1}{2}+\\\\frac{1}{3}:5/6:\\\\frac{5}{6}"));
        // The third field is kept as the solution; the formula has no x, so the operation is
        // numeric.
        assertEquals("5/6", calc.getCurrentSolution());
        assertEquals(Code.OP_NUMERIC, calc.getCurrentOperation());

        // A single field gives an empty page and no solution, yet the x still chooses
        // differentiation.
        assertEquals("", calc.buildMathViewSintaxResult("x+"));
        assertFalse(calc.isSolved());
        assertEquals(Code.OP_DIFFERENTIATE, calc.getCurrentOperation());
    }
}
