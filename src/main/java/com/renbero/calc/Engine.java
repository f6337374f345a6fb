/*
 * Evaluates calculator expressions with a JavaScript math library run in a LiquidCore JSContext.
 * The constructor creates the context and evaluates six raw resource scripts in a fixed order.
 * pre_result and solution then build a call to pre_evaluation or fullevaluation with escaped
 * arguments, run it, and read the result back from the global variable a, which each call
 * overwrites.
 */
package com.renbero.calc;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;

import org.liquidplayer.javascript.JSContext;

public class Engine {

    private JSContext jscontext;
    private Context context;

    public Engine(Context context){
        this.context=context;
        init();
    }

    private void init() {
        jscontext = new JSContext();
        loadlib();
    }

    private String importJsFile(int idx) {
        InputStreamReader isr =
                new InputStreamReader(context.getResources().openRawResource(idx));
        StringBuilder builder = new StringBuilder();
        final int bufferSize = 1024;
        char[] buffer = new char[bufferSize];
        int read;
        try {
            // Reads in 1024-character chunks until read returns no characters; an IOException
            // becomes an unchecked RuntimeException.
            while ((read=isr.read(buffer, 0, buffer.length)) > 0) {
                builder.append(buffer, 0, read);
            }
            isr.close();
        } catch (IOException e) {
            throw new RuntimeException("Failed to evaluate JavaScript from resources file.");
        }
        return builder.toString();
    }

    private void loadlib(){
        // The scripts run in this order in the one shared context.
        jscontext.evaluateScript(importJsFile(R.raw.nerdamercore));
        jscontext.evaluateScript(importJsFile(R.raw.algebra));
        jscontext.evaluateScript(importJsFile(R.raw.calculus));
        jscontext.evaluateScript(importJsFile(R.raw.extra));
        jscontext.evaluateScript(importJsFile(R.raw.solve));
        jscontext.evaluateScript(importJsFile(R.raw.parser));
    }

    // Escapes a value so it stays inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) {
            // A null argument comes back null and is concatenated as the text "null".
            return null;
        }
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again; for example, it's becomes it\'s.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    public String pre_result (String expressao, String fractionMode, String angleMode) {
        String command = "var a = pre_evaluation(\'" + escapeJs(expressao) + "\', '" + escapeJs(fractionMode) + "\', '" + escapeJs(angleMode) + "')";
        jscontext.evaluateScript(command);
        // The script assigns the result to the global a, so it is read back as a property of the
        // context.
        return jscontext.property("a").toString();
    }

    /**
     * True when x stands outside a function's name: "2x" and "exp(x)" hold it, "exp(2)" does not.
     */
    static boolean containsVariableX(String expressao) {
        // The regex strips identifiers of two or more characters together with their opening
        // parenthesis, so an x joined to such a name also vanishes: "2xsin(1)" becomes "21)" and
        // is treated as numeric.
        return expressao.replaceAll("[A-Za-z_]\\w+\\(", "").contains("x");
    }

    public String solution (String expressao, String fractionMode, String angleMode) {
        String command;

        // An x outside a function's name chooses the differentiation path, so "exp(x)" goes there
        // while "exp(2)" and "2+3" are evaluated numerically.
        if (containsVariableX(expressao)) {
            // The two branches differ only in the mode argument, "diff" or "numerical".
            command = "var a = fullevaluation('" + escapeJs(expressao) + "', '" + escapeJs(fractionMode) + "', '" + "diff" + "','" + escapeJs(angleMode) + "')";
            jscontext.evaluateScript(command);
            return jscontext.property("a").toString();
        } else {
            command = "var a = fullevaluation('" + escapeJs(expressao) + "', '" + escapeJs(fractionMode) + "', '" + "numerical" + "','" + escapeJs(angleMode) + "')";
            jscontext.evaluateScript(command);
            return jscontext.property("a").toString();
        }

    }
}
