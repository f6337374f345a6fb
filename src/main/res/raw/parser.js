/*
 * The app's own evaluation code, loaded by Engine after nerdamer and its modules.
 * pre_evaluation gives the live pre-result; fullevaluation gives the fields that EngineCalc splits on ':'.
 */

// In degrees, sin, cos and tan read degrees and asin, acos and atan give degrees.
nerdamer.setFunction('sind', ['a'], 'sin(pi/180*a)');
nerdamer.setFunction('cosd', ['a'], 'cos(pi/180*a)');
nerdamer.setFunction('tand', ['a'], 'tan(pi/180*a)');
nerdamer.setFunction('asind', ['a'], '180/pi*asin(a)');
nerdamer.setFunction('acosd', ['a'], '180/pi*acos(a)');
nerdamer.setFunction('atand', ['a'], '180/pi*atan(a)');

function withAngles(expression, angleMode) {
    return angleMode === 'deg' ? expression.replace(/\b(a?(?:sin|cos|tan))\(/g, '$1d(') : expression;
}

// 'fractions' keeps the exact form; 'decimals' evaluates to decimal numbers.
function inMode(value, fractionMode) {
    return fractionMode === 'fractions' ? value : value.evaluate();
}

function text(value, fractionMode) {
    return fractionMode === 'fractions' ? value.toString() : value.text('decimals');
}

// EngineCalc collapses each doubled backslash of the TeX fields to one.
function tex(latex) {
    return latex.replace(/\\/g, '\\\\');
}

// A formula that is empty or still incomplete gives an empty pre-result.
function pre_evaluation(expression, fractionMode, angleMode) {
    if (expression === '') return '';
    try {
        return text(inMode(nerdamer(withAngles(expression, angleMode)), fractionMode), fractionMode);
    } catch (e) {
        return '';
    }
}

// operation 'diff' gives the derivative by x, 'numerical' the value: input, input TeX, solution, solution TeX.
function fullevaluation(expression, fractionMode, operation, angleMode) {
    try {
        var input = withAngles(expression, angleMode);
        var result = inMode(operation === 'diff' ? nerdamer.diff(input, 'x') : nerdamer(input), fractionMode);
        var resultTex = fractionMode === 'fractions' ? result.toTeX() : result.toTeX('decimal');
        return [expression, tex(nerdamer(expression).toTeX()), text(result, fractionMode), tex(resultTex)].join(':');
    } catch (e) {
        // A single field: EngineCalc.solve takes its error path.
        return expression;
    }
}
