/*
 * Splits a colon-separated engine result into an input, a solution and two TeX fragments, then
 * formats them as inline-math markup. solve stores the fields, the chosen operation and the solved
 * flag in instance fields; buildMathViewSintaxResult calls solve and then reads those same fields,
 * and the getters report what the last solve left.
 */
package com.renbero.calc;

public class EngineCalc {

    /**
     * Holds the fields of the last split: index 0 is the input, 2 the solution, and 1 and 3 the
     * input and result TeX.
     */
    private String[] nEngineOutput= new String[4];
    private String inputTex;
    private String resultTex;
    private String currentSolution;
    private String currentInput;
    private int currentOperation;
    private String fullSolution;
    /**
     * Keeps its initial text until a solve fails, and a later success does not clear it.
     */
    private String erroMsg="no Input";
    private boolean isSolved=false;


    EngineCalc(){
    }

    boolean solve(String engineResult){

        // String.split drops trailing empty fields, so "a:b::" yields two entries; reading index 2
        // below then throws, and the catch sets isSolved to false.
        nEngineOutput = engineResult.split(":");
        currentInput = nEngineOutput[0];
        currentOperation = operation(currentInput);
        switch (currentOperation)
        {
            case Code.OP_DIFFERENTIATE:
            {//derivative
                try {
                    // With "a:b:c:d" the solution becomes "c"; on failure it keeps the value from
                    // the previous call.
                    currentSolution=nEngineOutput[2];
                    isSolved=true;
                }catch (Exception e){
                    isSolved=false;
                    erroMsg=e.getMessage();
                }
            }break;
            case Code.OP_NUMERIC:
            {
                try {
                    currentSolution=nEngineOutput[2];
                    isSolved=true;
                }catch (Exception e){
                    isSolved=false;
                    erroMsg=e.getMessage();
                }
            }break;
            default:
            {
                erroMsg="No Implemented";
                return false;
            }
        }

        return isSolved;
    }

    String buildMathViewSintaxResult(String engineResult)
    {
        if (solve(engineResult))
        {
            StringBuilder builder = new StringBuilder();
            // Requires at least four fields, read here outside any try; each doubled backslash is
            // collapsed to one so the TeX commands reach the view unescaped.
            inputTex = nEngineOutput[1].replace("\\\\", "\\");
            resultTex = nEngineOutput[3].replace("\\\\", "\\");
            switch (currentOperation)
            {
                case Code.OP_DIFFERENTIATE:
                {
                    return builder.append(Code.OP_IN).append(Code.OP_IN_HEAD_DERIV).append(texFE(inputTex)).append(Code.LINE_BREAK).append(Code.OP_OUT).append(Code.OP_OUT_HEAD_DERIV).append(texFE(resultTex)).append(Code.LINE_BAR).toString();
                }
                case Code.OP_NUMERIC:
                {
                    // The numeric case shows only the result, without the input line.
                    return builder.append(Code.OP_OUT).append(texFE(resultTex)).append(Code.LINE_BAR).toString();
                }
                default:
                {
                    return builder.append(Code.OP_IN).append(texFE(inputTex)).append(Code.LINE_BREAK).append(Code.OP_OUT).append(texFE(resultTex)).append(Code.LINE_BAR).toString();
                }
            }
        }
        else
        {
            return "";
        }

    }


    /**
     * Wraps s in the \( and \) inline-math delimiters, so "x^2" becomes "\(x^2\)".
     */
    private String texFE(String s)
    {
        return "\\(" + s + "\\)";
    }
    private void setResults(String res)
    {

    }
    /**
     * Assigns currentOperation itself as well as returning it; solve stores the returned value
     * again.
     */
    private int operation(String input)
    {

        // A lowercase "x" outside a function's name selects derivative mode (0), as in
        // Engine.solution; everything else gets 2.
        if (Engine.containsVariableX(input))
        {
            currentOperation = Code.OP_DIFFERENTIATE;
            return Code.OP_DIFFERENTIATE;
        }
        else
        {
            //other rules
            currentOperation = Code.OP_NUMERIC;
            return Code.OP_NUMERIC;
        }
    }

    String getCurrentSolution(){
        return currentSolution;
    }

    boolean isSolved(){
        return isSolved;
    }

    String getErroMsg() {
        return erroMsg;
    }

    public int getCurrentOperation() {
        return currentOperation;
    }

    public String getCurrentInput() {
        return currentInput;
    }
}
