/*
 * Runs the calculator screen: button presses edit the formula field through an EditorText, every
 * text change refreshes a preview line from the Engine, and solving turns the Engine's answer into
 * a rendered MathView in the results list. The formula field and formulaText are kept in step.
 * onClick syncs formulaText from the field before each key, and each editing call returns the
 * EditText that textInput then holds. The two arrow buttons share one cursorHandler, which repeats
 * cursor moves while a button is held. Settings come from the default shared preferences: they are
 * cached in fields on resume and written back on pause. Results can be exported as one image and
 * shared, and each solved calculation is logged to Firebase Analytics.
 */
package com.renbero.calc;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.kexanie.library.MathView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    // Static
    private static final int REQUEST_WRITE_STORAGE = 777;

    // Constants
    private static final String TAG = "MainActivity";


    // Variables
    private boolean secondOption = false;
    /**
     * Variable name inserted by the x, x², x³ and 1/x keys and passed to every function key's
     * EditorText builder; nothing in this class changes it.
     */
    private String modeVar = "x";
    private String preResultS[], precalc, correction;
    private FirebaseAnalytics mFirebaseAnalytics;

    // User Settings
    public static final String PREF_KEY_TACTILE_FEEDBACK = "pref_tactile_feedback";
    /**
     * Cached by loadPreferences; when true, every key press in onClick vibrates for 35 ms.
     */
    private boolean prefTactileFeedback;

    public static final String PREF_KEY_COLORED_TEXT = "pref_colored_text";
    /**
     * This and the other cached settings below are only loaded and saved here. The code that acts
     * on the fraction, angle, screen-type and direction settings reads the stored preferences
     * directly instead.
     */
    private boolean prefColoredText;

    public static final String PREF_KEY_INVERT_RESULTS_DIRECTION = "pref_output_direction";
    private boolean prefInvertResultsDirection;

    public static final String PREF_KEY_SCREEN_TYPE = "pref_screen_type";
    private boolean prefScreenType;

    public static final String PREF_KEY_INPUT_EVALUATION = "pref_input_evaluation";
    private boolean prefInputEvaluation;

    public static final String PREF_KEY_FRACTION_OUTPUT_MODE = "pref_fraction_output_mode";
    private boolean prefFractionOutputMode;

    public static final String PREF_KEY_ANGLE_OUTPUT_MODE = "pref_angle_output_mode";
    private boolean prefAngleOutputMode;

    // Elements
    private TextView preSolution;
    private EditText textInput;
    private AdView adView;
    /**
     * Produces both the live preview (pre_result) and the full answer (solution) from the formula
     * string and the two mode strings.
     */
    private Engine engine;
    /**
     * Formats the Engine's answer for MathView and keeps the state of the last solve (solved flag,
     * operation, input, solution), which getSolution and FireLogCalcEventSave read afterwards.
     */
    private EngineCalc engineCalc;
    private EditorText formulaText;
    private Vibrator vibrator;
    private MathViewUtils mathViewUtils;
    /**
     * Rendered results in the order they were solved; shareAll joins them in this order and
     * resetApp destroys them.
     */
    private List<MathView> mathViewResults;
    /**
     * Non-null only while an arrow button is held. It acts as a lock so only one arrow repeats at
     * a time, and it is the handler the repeat runnables post to.
     */
    private Handler cursorHandler;

    /**
     * Inicia a Aplicação.
     */
    private void init() {
        // Inicia o Engine
        engine = new Engine(this);
        loadPreferences();

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Inicia o EditorText
        formulaText = new EditorText();
        mathViewUtils = new MathViewUtils(this);
        // The watermark is set once on the shared BitmapUtils and applied later by generateImage
        // when results are shared.
        mathViewUtils.getBitmapUtils().configWatermark(this, R.drawable.watermark);
        engineCalc = new EngineCalc();

        // Captured by the text watcher, which reads the fraction and angle settings on every
        // change, so a changed setting applies from the next keystroke.
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Seta referências para os campos da interface
        textInput = findViewById(R.id.editTextInput);
        // The arrow keys' repeat moves the cursor through formulaText without onClick, so it needs the
        // field from the start.
        formulaText.setFormula(textInput);

        textInput.setTypeface(FontCache.get("smwtnr.ttf", this));

        // Atualiza o pré-resultado a cada alteração da fórmula
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Default true gives "fractions" and "rad"; false gives "decimals" and "deg", the
                // same mapping getSolution uses.
                String fractionMode = defaultSharedPreferences.getBoolean(PREF_KEY_FRACTION_OUTPUT_MODE, true) ? "fractions" : "decimals";
                String angleMode = defaultSharedPreferences.getBoolean(PREF_KEY_ANGLE_OUTPUT_MODE, true) ? "rad" : "deg";
                // Double quotes are stripped from the preview text. preSolution is only assigned
                // at the end of init, so this relies on no text change reaching the watcher before
                // init finishes.
                preSolution.setText(engine.pre_result(editable.toString(), fractionMode, angleMode).replace("\"", ""));
            }
        });

        // Impede que o teclado virtual apareça ao tocar na caixa de fórmulas.
        textInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event is forwarded so the EditText still places the cursor and selection.
                // Returning true stops the default handling from running a second time and
                // reopening the keyboard. A touch moves the selection, so the last key's selection
                // flags no longer apply to it.
                v.onTouchEvent(event);
                formulaText.unsetAll();

                // The soft keyboard is closed after every touch so only the on-screen calculator
                // keys edit the formula.
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                return true;
            }
        });

        Button leftCursor = findViewById(R.id.buttonLeft);
        leftCursor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Already repeating, from this arrow or the other one: the press is
                        // consumed and no second repeat starts.
                        if (cursorHandler != null) return true;
                        cursorHandler = new Handler();
                        // The first move comes 150 ms after the press; moveCursorToLeft then
                        // reposts itself every 150 ms. A release within 150 ms cancels it before
                        // the repeat moves the cursor at all.
                        cursorHandler.postDelayed(moveCursorToLeft, 150);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // All callbacks, the other arrow's too, are removed before the handler is
                        // nulled, so a runnable never runs with a null cursorHandler.
                        if (cursorHandler == null) return true;
                        cursorHandler.removeCallbacksAndMessages(null);
                        cursorHandler = null;
                        break;
                }
                // Returning false lets the button's own touch handling run as well.
                return false;
            }
        });

        Button rightCursor = findViewById(R.id.buttonRight);
        rightCursor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Same lock as the left arrow: while either arrow repeats, a press here is
                        // consumed.
                        if (cursorHandler != null) return true;
                        cursorHandler = new Handler();
                        // Same timing as the left arrow: first move after 150 ms, then every 150
                        // ms until release.
                        cursorHandler.postDelayed(moveCursorToRight, 150);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (cursorHandler == null) return true;
                        cursorHandler.removeCallbacksAndMessages(null);
                        cursorHandler = null;
                        break;
                }
                return false;
            }
        });

        mathViewResults = new ArrayList<>();

        // Seta o campo do preResultado
        preSolution = findViewById(R.id.preResultado);
        // Uses the same cached typeface as the formula field.
        preSolution.setTypeface(FontCache.get("smwtnr.ttf", this));
    }

    /**
     * Define as configurações dos anúncios.
     */
    private void ads_init() {
        // Inicia a referência aos campos de anúncios
        // AdView.
        adView = findViewById(R.id.adView);

        // Ads are initialised with the APP_K string resource before the first request below.
        MobileAds.initialize(this, getString(R.string.APP_K));

        // define a requisição de um anúncio.
        AdRequest adRequest1 = new AdRequest.Builder().build();
        // Postar a requisição de um anúncio.
        adView.loadAd(adRequest1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the layout inflated next uses it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // init runs after setContentView because every findViewById in it needs the inflated
        // layout; ads_init depends on the layout the same way.
        init();

        ads_init();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cria o menu com os dados contidos no menu xml.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Trata a seleção dos itens do menu.
        switch (item.getItemId()) {
            case R.id.plot: {
                // The plot is built from the preview line's text, not from the typed formula.
                showPlotDialog(preSolution.getText().toString());
                break;
            }
            case R.id.settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.help:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
            case R.id.share:
                shareAll();
                break;
        }
        // Handled items still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Writes the cached setting fields back to the default preferences each time the activity
        // leaves the foreground.
        savePreferences();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reloads on every resume, so values written to the default preferences while another
        // activity was in front are picked up.
        loadPreferences();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Runnables
    final Runnable moveCursorToLeft = new Runnable() {
        public void run() {
            // Runs on cursorHandler. It posts itself again so the move repeats every 150 ms until
            // the arrow's ACTION_UP or ACTION_CANCEL clears all callbacks and nulls the handler.
            textInput = formulaText.leftCursor();
            cursorHandler.postDelayed(this, 150);
        }
    };
    final Runnable moveCursorToRight = new Runnable() {
        public void run() {
            // Mirror of moveCursorToLeft, moving the cursor one step right per tick.
            textInput = formulaText.rightCursor();
            cursorHandler.postDelayed(this, 150);
        }
    };

    /**
     * Método OnClick para cada botão da interface.
     *
     * @param view botão tocado
     */
    public void onClick(View view) {
        // Every key press, including solve and clear, vibrates when tactile feedback is on.
        if (prefTactileFeedback) {
            vibrator.vibrate(35);
        }
        // Permite pegar a posição do cursor para ajustar posição de texto inserido.
        int cursorPosition = textInput.getSelectionStart();

        // Executa atualização do Editor de Texto com a fórmula atual
        // para receber o comando abaixo tratado.
        formulaText.setFormula(textInput);

        // Responde aos cliques dos botões da interface.
        switch (view.getId()) {
            case R.id.buttonAdvancedMode:
                // Alterna o botão.
                secondOption = !secondOption;
                // The button labels follow the new mode. The 8 and 9 keys read secondOption when
                // pressed, so they insert "e" and "pi" while it is true.
                changeKeyboardMode(secondOption);
                break;

            case R.id.buttonX:
                textInput = formulaText.keyboardInput(cursorPosition, modeVar);
                break;

            case R.id.buttonX2:
                // With modeVar "x" this inserts "x^2" at the cursor position captured before
                // setFormula.
                textInput = formulaText.keyboardInput(cursorPosition, modeVar + "^2");
                break;

            case R.id.buttonX3:
                textInput = formulaText.keyboardInput(cursorPosition, modeVar + "^3");
                break;

            case R.id.buttonOneOverX:
                // With modeVar "x" this inserts "1/x".
                textInput = formulaText.keyboardInput(cursorPosition, "1/" + modeVar);
                break;

            case R.id.buttonZero:
                textInput = formulaText.keyboardInput(cursorPosition, "0");
                break;
            case R.id.buttonOne:
                textInput = formulaText.keyboardInput(cursorPosition, "1");
                break;

            case R.id.buttonTwo:
                textInput = formulaText.keyboardInput(cursorPosition, "2");
                break;

            case R.id.buttonThree:
                textInput = formulaText.keyboardInput(cursorPosition, "3");
                break;

            case R.id.buttonFour:
                textInput = formulaText.keyboardInput(cursorPosition, "4");
                break;

            case R.id.buttonFive:
                textInput = formulaText.keyboardInput(cursorPosition, "5");
                break;

            case R.id.buttonSix:
                textInput = formulaText.keyboardInput(cursorPosition, "6");
                break;

            case R.id.buttonSeven:
                textInput = formulaText.keyboardInput(cursorPosition, "7");
                break;

            case R.id.buttonEightAndE:
                if (secondOption) {
                    textInput = formulaText.keyboardInput(cursorPosition, "e");
                } else {
                    textInput = formulaText.keyboardInput(cursorPosition, "8");
                }
                break;

            case R.id.buttonNineAndPi:
                if (secondOption) {
                    textInput = formulaText.keyboardInput(cursorPosition, "pi");
                } else {
                    textInput = formulaText.keyboardInput(cursorPosition, "9");
                }
                break;

            case R.id.buttonSin:
                // Function keys pass only modeVar and no cursor position; where the text goes is
                // left to EditorText.
                textInput = formulaText.seno(modeVar);
                break;

            case R.id.buttonCosin:
                textInput = formulaText.cosseno(modeVar);
                break;

            case R.id.buttonTangent:
                textInput = formulaText.tangente(modeVar);
                break;

            case R.id.buttonArcSin:
                textInput = formulaText.asen(modeVar);
                break;

            case R.id.buttonArcCosin:
                textInput = formulaText.acos(modeVar);
                break;

            case R.id.buttonArcTan:
                textInput = formulaText.atan(modeVar);
                break;

            case R.id.buttonLog:
                textInput = formulaText.logaritmoNatural(modeVar);
                break;

            case R.id.buttonLog10:
                textInput = formulaText.logaritmoBase10(modeVar);
                break;

            case R.id.buttonDot:
                textInput = formulaText.keyboardInput(cursorPosition, ".");
                break;

            case R.id.buttonDelete:
                // Deletion also goes through EditorText, which works on the formula synced just
                // above.
                textInput = formulaText.delete();
                break;

            case R.id.buttonSqrt:
                textInput = formulaText.raiz(modeVar);
                break;

            case R.id.buttonSqrtN:
                textInput = formulaText.raizCubica(modeVar);
                break;

            case R.id.buttonLeft:
                textInput = formulaText.leftCursor();
                break;

            case R.id.buttonRight:
                textInput = formulaText.rightCursor();
                break;

            case R.id.buttonSum:
                textInput = formulaText.keyboardInput(cursorPosition, "+");
                break;

            case R.id.buttonMinus:
                textInput = formulaText.keyboardInput(cursorPosition, "-");
                break;

            case R.id.buttonMult:
                textInput = formulaText.keyboardInput(cursorPosition, "*");
                break;

            case R.id.buttonDivide:
                textInput = formulaText.keyboardInput(cursorPosition, "/");
                break;

            case R.id.buttonParenLeft:
                textInput = formulaText.keyboardInput(cursorPosition, "(");
                break;

            case R.id.buttonParenRight:
                textInput = formulaText.keyboardInput(cursorPosition, ")");
                break;

            case R.id.buttonExponent:
                textInput = formulaText.potencia(modeVar);
                break;

            case R.id.buttonSolve:
                // Solve and clear do not go through EditorText; they act on the field and the
                // result list directly.
                getSolution();
                break;

            case R.id.buttonClear:
                resetApp();
                break;
        }
    }

    /**
     * Altera o modo de teclado e visualização dos botões da interface.
     *
     * @param second Define se teclado deve ser do modo avançado
     */
    private void changeKeyboardMode(boolean second) {

        // Altera cor do botão do modo avançado
        Button advancedMode = findViewById(R.id.buttonAdvancedMode);

        // In advanced mode, the second symbol of each key moves to the centre and the digit to the
        // left corner; normal mode reverses both.
        if (second) {
            ((CalcButton) findViewById(R.id.buttonEightAndE)).setmTextCenter("e");
            ((CalcButton) findViewById(R.id.buttonEightAndE)).setmTextLeft("8");
            ((CalcButton) findViewById(R.id.buttonNineAndPi)).setmTextCenter("\u010d");
            ((CalcButton) findViewById(R.id.buttonNineAndPi)).setmTextLeft("9");
            // The pressed background marks advanced mode as on; the plain one at the end of the
            // else branch marks it off.
            advancedMode.setBackground(getResources().getDrawable(R.drawable.button_pressed_green));
        } else {
            ((CalcButton) findViewById(R.id.buttonEightAndE)).setmTextCenter("8");
            ((CalcButton) findViewById(R.id.buttonEightAndE)).setmTextLeft("e");
            ((CalcButton) findViewById(R.id.buttonNineAndPi)).setmTextCenter("9");
            ((CalcButton) findViewById(R.id.buttonNineAndPi)).setmTextLeft("\u010d");
            advancedMode.setBackground(getResources().getDrawable(R.drawable.button_green));
        }
    }

    /**
     * Limpa e reseta os dados da aplicação.
     */
    private void resetApp() {
        // Clearing the field also fires the text watcher, which refreshes the preview for an empty
        // formula.
        textInput.setText("");
        textInput.setVisibility(View.VISIBLE);

        for (int i = 0; i < mathViewResults.size(); i++) {
            // Each MathView is destroyed before the list is replaced, so no rendered result
            // outlives the clear.
            mathViewResults.get(i).destroy();
        }
        mathViewResults = new ArrayList<>();

        ((LinearLayout) findViewById(R.id.linearLayoutResultados)).removeAllViews();

        // After this, the next MathView id starts at 1 again.
        mathViewUtils.resetMvIdsList();
    }

    private void startShare(String filePath, int messageId) {
        Intent share = new Intent();

        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(messageId));
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
        share.setType("image/png");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A chooser always opens, even when only one app can receive the share.
        share = Intent.createChooser(share, getResources().getString(R.string.share_intent_name));
        startActivity(share);
    }

    private void shareAll() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Without storage write permission, this call only requests it under REQUEST_WRITE_STORAGE
        // and returns; nothing is shared on that call.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            // generateImage reads the first entry, so an empty result list is turned away here
            // with a toast.
            if (!mathViewResults.isEmpty()) {
                // Concatena os resultados para gerar um imagem.
                Bitmap completeScreen = mathViewUtils.generateImage(mathViewResults);

                // Armazena a imagem gerada e retorna o path
                String file = mathViewUtils.getBitmapUtils().saveImage(completeScreen);

                // compartilha a imagem gerada; a null path means it could not be written
                if (file != null) {
                    startShare(file, R.string.share_all_message);
                } else {
                    Toast.makeText(this, R.string.erro_saving_image, Toast.LENGTH_LONG).show();
                }
            } else {
                // Return Error
                Toast.makeText(this, R.string.erro_empty_sharing, Toast.LENGTH_LONG).show();
            }

        } else {
            // Primeiro requisita permissão para escrita no armazenamento externo.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        }
    }

    /**
     * Captura as configurações do usuário.
     */
    private void loadPreferences() {
        // Pegar as preferências do usuário
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Colored text is the only setting that defaults to false; the other defaults match those
        // used by the direct preference reads elsewhere.
        prefColoredText = preferences.getBoolean(PREF_KEY_COLORED_TEXT, false);
        prefInputEvaluation = preferences.getBoolean(PREF_KEY_INPUT_EVALUATION, true);
        prefTactileFeedback = preferences.getBoolean(PREF_KEY_TACTILE_FEEDBACK, true);
        prefInvertResultsDirection = preferences.getBoolean(PREF_KEY_INVERT_RESULTS_DIRECTION, true);
        prefScreenType = preferences.getBoolean(PREF_KEY_SCREEN_TYPE, true);
        prefFractionOutputMode = preferences.getBoolean(PREF_KEY_FRACTION_OUTPUT_MODE, true);
        prefAngleOutputMode = preferences.getBoolean(PREF_KEY_ANGLE_OUTPUT_MODE, true);
    }

    /**
     * Salva as configurações do usuário.
     */
    private void savePreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // All seven cached values are written under the same keys loadPreferences reads.
        SharedPreferences.Editor ed = preferences.edit();

        ed.putBoolean(PREF_KEY_TACTILE_FEEDBACK, prefTactileFeedback);
        ed.putBoolean(PREF_KEY_COLORED_TEXT, prefColoredText);
        ed.putBoolean(PREF_KEY_INPUT_EVALUATION, prefInputEvaluation);
        ed.putBoolean(PREF_KEY_INVERT_RESULTS_DIRECTION, prefInvertResultsDirection);
        ed.putBoolean(PREF_KEY_SCREEN_TYPE, prefScreenType);
        ed.putBoolean(PREF_KEY_FRACTION_OUTPUT_MODE, prefFractionOutputMode);
        ed.putBoolean(PREF_KEY_ANGLE_OUTPUT_MODE, prefAngleOutputMode);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // onPause does not block.
        ed.apply();
    }

    private void getSolution() {

        // converte para string da fórmula digitada.
        String entrada = textInput.getText().toString();
        // The defaults apply when the stored settings are false, matching the watcher's mapping:
        // fraction setting false gives decimals, angle setting false gives degrees.
        String fractionMode = "decimals";
        String angleMode = "deg";

        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_KEY_FRACTION_OUTPUT_MODE, true))
            fractionMode = "fractions";

        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_KEY_ANGLE_OUTPUT_MODE, true))
            angleMode = "rad";

        // Verifica se entrada está vazia.
        if (!entrada.isEmpty()) {
            // Apenas executa operações se houver algo.
            String result = engineCalc.buildMathViewSintaxResult(engine.solution(entrada, fractionMode, angleMode));
            // A formula that the engine cannot solve stays as typed, with no result and no event.
            if (!engineCalc.isSolved()) return;
            // Only solved results are rendered. generateMathView adds the new view to the layout;
            // the list keeps it for sharing and reset.
            mathViewResults.add(mathViewUtils.generateMathView(result));

            // The solution replaces the formula, so the next keys continue from the answer. This
            // setText also refreshes the preview through the watcher.
            textInput.setText(engineCalc.getCurrentSolution());
            // The cursor goes to the end of the solution so further input is appended.
            textInput.setSelection(textInput.length());

            // Logged after the solve, so engineCalc holds this calculation's operation, input and
            // solution.
            FireLogCalcEventSave();

        } else {
            // Return Error
            Toast.makeText(getBaseContext(), R.string.erro_empty_calculation, Toast.LENGTH_LONG).show();
        }
    }

    private void FireLogCalcEventSave() {

        Bundle bundle = new Bundle();
        // Operation codes other than derivative and numeric are labelled "inexistente" by
        // OperationName.
        bundle.putString("Operation", OperationName(engineCalc.getCurrentOperation()));
        bundle.putString("Entrada", engineCalc.getCurrentInput());
        bundle.putString("Saida", engineCalc.getCurrentSolution());

        mFirebaseAnalytics.logEvent("CalculateEvent", bundle);
    }

    private void showPlotDialog(String equation) {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Remove o diálogo anterior, se já existir.
        final Fragment fragment = getFragmentManager().findFragmentByTag("dialog");
        if (fragment != null) {
            ft.remove(fragment);
        }
        // The back-stack entry lets Back undo this transaction and dismiss the dialog.
        ft.addToBackStack(null);

        // Cria e exibe o diálogo personalizado
        DialogPlotFragment dialogFragment = DialogPlotFragment.newInstance(equation);
        // show adds the dialog under the tag "dialog" and commits ft. The removal of any old
        // dialog and the back-stack entry therefore apply in the same transaction.
        dialogFragment.show(ft, "dialog");
    }

    /**
     * Maps engine operation codes to the labels sent with the analytics event.
     */
    private String OperationName(int OperationCode) {
        switch (OperationCode) {

            case Code.OP_DIFFERENTIATE:
                return "Derivada";

            case Code.OP_NUMERIC:
                return "Numerico";
        }

        return "inexistente";
    }

}
