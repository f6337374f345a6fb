/*
 * Shared constants: LaTeX and HTML fragments labelling input, output and derivative lines,
 * separators, and integer codes for the differentiate and numeric operations.
 */
package com.renbero.calc;

final class Code {
    static final String OP_IN_HEAD_DERIV = "\\( {f(x) = } \\)";
    static final String OP_OUT_HEAD_DERIV = "\\( { \\large\\frac{d}{dx}} {f(x) = } \\)";
    static final String OP_IN = "<code>in[]: </code>";
    static final String OP_OUT = "<code>out[]: </code>";
    static final String LINE_BREAK = "<br><br>";
    static final String LINE_BAR = "<hr>";
    static final int OP_DIFFERENTIATE = 0;
    static final int OP_NUMERIC = 2;

    /**
     * Not instantiable; every member is static.
     */
    private Code() {
    }
}
