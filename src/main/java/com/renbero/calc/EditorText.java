/*
 * Edits a calculator's formula EditText. Insert helpers wrap an argument in a function template,
 * put it at the cursor in place of any selection, and select one character inside it, recording
 * the template in type or derivate along with selecionado. delete reads that state to remove the
 * whole template at once, and otherwise removes one character or the selection; unsetAll clears
 * the state. setFormula must be called before the other methods.
 */
package com.renbero.calc;

import android.text.Editable;
import android.widget.EditText;

class EditorText {

    private static final String TAG = "EditorText";

    private EditText formula;
    /**
     * substituiSelecao deletes the selection only while this is true.
     */
    private boolean selecionado = false;
    private boolean derivate = false;
    /**
     * Number of characters before the selection start that belong to the last buttonInput
     * template; 0 means none.
     */
    private int type;

    boolean isSelecionado() {
        return selecionado;
    }

    boolean isDerivate() {
        return derivate;
    }

    int getType() {
        return type;
    }

    private void setType(int type) { this.type = type; }

    private void setDerivate() {
        this.derivate = true;
    }

    private void setSelecionado() {
        this.selecionado = true;
    }

    EditText getFormula() {
        return formula;
    }

    void setFormula(EditText formula) {
        this.formula = formula;
    }

    void unsetAll() {
        this.selecionado = false;
        this.derivate = false;
        setType(0);
    }

    EditText substituiSelecao() {
        int i = formula.getSelectionStart();
        if (selecionado) {
            formula.getText().delete(i, formula.getSelectionEnd());
            formula.setSelection(i);
            unsetAll();
        }
        return formula;
    }

    /**
     * With a collapsed cursor it removes the character before it; with a range it removes the
     * recorded template, or else the selected text. At position 0, or with no cursor (-1), nothing
     * changes.
     */
    public EditText delete(){

        int i = formula.getSelectionStart();

        if (i > formula.getText().length()) {
            // do nothing
        } else if (i > 0) {
            if (i == formula.getSelectionEnd()) {
                // After setText the cursor is set again explicitly, to where the removed character
                // was.
                formula.setText(formula.getText().delete(i - 1, i));
                formula.setSelection(i - 1);
                unsetAll();
            } else {
                // Setting the flag makes the last branch catch any range not matched by type or
                // derivate.
                setSelecionado();
                if (getType() == 1) {
                    formula.setText(formula.getText().delete(i - 1, i + 1));
                    formula.setSelection(i - 1);
                    unsetAll();
                } else if (getType() > 1) {
                    ajustaSelecaoType(getType());
                } else if (isDerivate()) {
                    // Derivative rule: two characters before the selection start and four from it.
                    formula.setText(formula.getText().delete(i - 2, i + 4));
                    formula.setSelection(i - 2);
                    unsetAll();
                } else if (isSelecionado()) {
                    formula.setText(formula.getText().delete(formula.getSelectionStart(), formula.getSelectionEnd()));
                    formula.setSelection(i);
                    unsetAll();
                }
            }
        }
        return formula;
    }

    EditText rightCursor() {
        if (formula.getSelectionStart() < formula.getText().length()) {
            formula.setSelection(formula.getSelectionStart() + 1);
        }
        return formula;
    }

    EditText leftCursor() {
        if (formula.getSelectionStart() > 0) {
            formula.setSelection(formula.getSelectionStart() - 1);
        }
        return formula;
    }

    EditText raiz(String arg) {
        return buttonInput("sqrt(" + arg + ")");
    }

    EditText raizCubica(String arg) {
        // For arg "x" this inserts "x^(1/3)" with type 5 and the "3" selected; delete then removes
        // all seven characters.
        return buttonInput(arg + "^(1/3)");
    }

    EditText potencia(String arg) {
        return buttonInput("^(" + arg + ")");
    }

    EditText seno(String arg) {
        return buttonInput("sin(" + arg + ")");
    }

    EditText cosseno(String arg) {
        return buttonInput("cos(" + arg + ")");
    }

    EditText tangente(String arg) {
        return buttonInput("tan(" + arg + ")");
    }

    EditText logaritmoNatural(String arg) {
        return buttonInput("log(" + arg + ")");
    }

    EditText logaritmoBase10(String arg) {
        return buttonInput("log10(" + arg + ")");
    }

    EditText asen(String arg){
        return buttonInput("asin(" + arg + ")");
    }

    EditText acos(String arg){
        return buttonInput("acos(" + arg + ")");
    }

    EditText atan(String arg){
        return buttonInput("atan(" + arg + ")");
    }

    /**
     * Inserts at index i, first deleting the selection when i is not its end; records no template
     * state.
     */
    EditText keyboardInput(int i, String simbolo) {
        if (i != formula.getSelectionEnd()) {
            //substitui a seleção pela constante
            setSelecionado();
            setFormula(substituiSelecao());
        }
        getFormula().getText().insert(i, simbolo);
        return getFormula();
    }

    EditText buttonInput(String simbolo) {
        if (formula.getSelectionStart() != formula.getSelectionEnd()) {
            //substitui a seleção pela constante
            setSelecionado();
            setFormula(substituiSelecao());
        }
        formula.getText().insert(formula.getSelectionStart(), simbolo);
        // With the cursor after the insertion, this selects the character two before it: "sin(x)"
        // inserted at 0 selects the x at 4..5.
        formula.setSelection(formula.getSelectionStart() - 2, formula.getSelectionStart() - 1);
        unsetAll();
        // "sin(x)" gives type 4, so ajustaSelecaoType removes 4 characters before the selection
        // start and 2 from it, which is the whole template.
        setType(simbolo.length() - 2);
        setSelecionado();
        return formula;
    }

    EditText buttonDerivate(String simbolo) {
        if (formula.getSelectionStart() != formula.getSelectionEnd()) {
            //substitui a seleção pela constante
            setSelecionado();
            setFormula(substituiSelecao());
        }
        formula.getText().insert(formula.getSelectionStart(), simbolo);
        formula.setSelection(formula.getSelectionStart() - 4, formula.getSelectionStart() - 3);
        unsetAll();
        setDerivate();
        return formula;
    }

    EditText buttonIntegrate(String simbolo) {
        if (formula.getSelectionStart() != formula.getSelectionEnd()) {
            //substitui a seleção pela constante
            setSelecionado();
            setFormula(substituiSelecao());
        }
        // Same steps as buttonDerivate, so delete applies the derivative rule here too.
        formula.getText().insert(formula.getSelectionStart(), simbolo);
        formula.setSelection(formula.getSelectionStart() - 4, formula.getSelectionStart() - 3);
        unsetAll();
        setDerivate();
        return formula;
    }

    /**
     * Removes from type characters before the selection start to two after it, and puts the cursor
     * where the removal began.
     */
    void ajustaSelecaoType(int type){
        // seleciona antes do parenteses
        int i = formula.getSelectionStart();
        formula.setText(formula.getText().delete(i - type, i + 2));
        formula.setSelection(i - type);
        unsetAll();
    }

}
