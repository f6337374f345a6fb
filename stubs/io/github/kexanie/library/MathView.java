/*
 * Stand-in for the MathView TeX renderer, which cannot be had here: a WebView that loads the TeX it is given in a
 * plain HTML page naming the engine chosen (0 KaTeX, 1 MathJax, with its configuration), and renders no maths.
 */
package io.github.kexanie.library;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MathView extends WebView {
    private int engine;
    private String config = "";
    private String text = "";

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEngine(int engine) {
        this.engine = engine;
    }

    public void config(String config) {
        this.config = config;
    }

    public void setText(String text) {
        this.text = text;
        String head = engine == 0 ? "<!-- KaTeX -->"
                : "<!-- MathJax --><script type=\"text/x-mathjax-config\">" + config + "</script>";
        loadDataWithBaseURL(null, "<html><head>" + head + "</head><body>" + text + "</body></html>",
                "text/html", "utf-8", null);
    }

    /** Where the WebView measures nothing (no page is laid out here), it takes the size that its text needs. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
            Paint paint = new Paint();
            String[] lines = text.split("<br>");
            float width = 1;
            for (String line : lines) {
                width = Math.max(width, paint.measureText(line));
            }
            // Sizes come from the raw markup measured with a default Paint, tags and TeX included,
            // not from rendered maths.
            setMeasuredDimension((int) Math.ceil(width), (int) Math.ceil(lines.length * paint.getFontSpacing()));
        }
    }
}
