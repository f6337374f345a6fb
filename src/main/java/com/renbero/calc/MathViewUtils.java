/*
 * Builds the MathView widgets that show each solved result in the activity's results layout, and
 * merges a list of them into one watermarked bitmap for sharing. generateMathView picks the
 * rendering engine and the insertion end from the stored settings, gives each view a sequential id
 * and adds tap-to-scroll. resetMvIdsList restarts the id count after the layout is cleared.
 * BitmapUtils is owned here and exposed through getBitmapUtils; it converts views to bitmaps,
 * joins and watermarks them, and saves the result.
 */
package com.renbero.calc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import io.github.kexanie.library.MathView;

import java.util.ArrayList;
import java.util.List;

/**
 * Manuseia os resultados e expressões da aplicação por meio
 * do MathView.
 */

class MathViewUtils {
    /**
     * Inline math is delimited by $...$ or \(...\), display math by $$...$$ or \[...\]. Long lines
     * break automatically at the container width.
     */
    static final String MATH_JAX_CONFIG = "MathJax.Hub.Config({ extensions: [\"tex2jax.js\"],   jax: [\"input/TeX\", \"output/HTML-CSS\"],       tex2jax: {           inlineMath: [ ['$','$'], [\"\\\\(\",\"\\\\)\"] ],           displayMath: [ ['$$','$$'], [\"\\\\[\",\"\\\\]\"] ],           processEscapes: true       },   \"HTML-CSS\": {       linebreaks: {           automatic: true,           width: \"container\"       },   } })";

    LinearLayout linearLayoutResultados;
    LinearLayout.LayoutParams paramsMathView;
    private Context context;
    private ArrayList<Integer> mvIdsList = new ArrayList<>();
    private BitmapUtils bmpUtils = new BitmapUtils();

    MathViewUtils(Context context) {
        this.context = context;
    }

    /**
     * The list must not be empty, since entry 0 seeds the image. Later views are joined in list
     * order, and the watermark is applied once to the final bitmap.
     */
    Bitmap generateImage(List<MathView> listMathView) {
        Bitmap result = bmpUtils.convertView(listMathView.get(0));
        Bitmap figure2;

        for (int i = 1; i < listMathView.size(); i++) {
            figure2 = bmpUtils.convertView(listMathView.get(i));
            result = bmpUtils.joinImage(result, figure2);
        }

        return bmpUtils.insertWatermark(result);
    }

    MathView generateMathView(String mathExpression) {
        MathView mathView;
        // context must be an Activity whose layout holds linearLayoutResultados.
        linearLayoutResultados = ((Activity) context).findViewById(R.id.linearLayoutResultados);
        paramsMathView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // The screen-type setting, default true, selects KaTeX; false selects MathJax with
        // MATH_JAX_CONFIG.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.PREF_KEY_SCREEN_TYPE, true)) {
            mathView = katexMv();
        } else {
            mathView = mathjaxMv();
        }

        mathView.setLayoutParams(paramsMathView);
        mathView.setText(mathExpression);

        final MathView mv = mathView;
        mathView.setOnTouchListener(new View.OnTouchListener() {
            float x;
            int w;
            int third;
            int quartile;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                x = event.getX();
                w = v.getWidth();
                third = w / 3;
                // For a 600 px wide view, third is 200 and quartile 100. A tap past x 400 scrolls
                // right 100 px, a tap before x 200 scrolls left 100 px, and the middle does
                // nothing.
                quartile = third / 2; // Cada toque rola 1/6 da largura.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (x > third * 2) { // Clique na parte direita da tela.
                            // Right scroll.
                            if (mv.canScrollHorizontally(1)) {
                                mv.scrollBy(quartile, 0);
                            }
                        } else if (x < third) { // Clique na parte esquerda da tela.
                            // Left scroll.
                            if (mv.canScrollHorizontally(-1)) {
                                mv.scrollBy(-quartile, 0);
                            }
                        }
                        break;
                }
                // Returning false leaves the touch to the MathView's own handling too.
                return false;
            }
        });

        // Ids run 1, 2, 3… in creation order until resetMvIdsList clears the list.
        final int mvId = mvIdsList.size() + 1;
        mathView.setId(mvId);
        mvIdsList.add(mvId);

        // The default true inserts at index 0, so the newest result is shown first.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.PREF_KEY_INVERT_RESULTS_DIRECTION, true)) {
            linearLayoutResultados.addView(mathView, 0);
        } else {
            linearLayoutResultados.addView(mathView);
        }

        return mathView;
    }

    MathView katexMv() {
        MathView katexMV = new MathView(context, null);
        katexMV.setEngine(0); // KaTeX

        katexMV.setLayoutParams(paramsMathView);
        return katexMV;
    }

    MathView mathjaxMv() {
        MathView mathjaxMv = new MathView(context, null);
        mathjaxMv.setEngine(1); // MathJax
        mathjaxMv.config(MATH_JAX_CONFIG);

        return mathjaxMv;
    }

    BitmapUtils getBitmapUtils() {
        return bmpUtils;
    }

    private static final String TAG = "MathViewUtils";

    public void resetMvIdsList() {
        mvIdsList.clear();
    }
}
