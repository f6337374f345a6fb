/*
 * Stand-in for LiquidCore's JSContext, whose JavaScript engine is native Android code that cannot run here: the
 * members that Engine calls, handing the work to Mozilla Rhino in interpreted mode. One global scope lasts as
 * long as the context.
 */
package org.liquidplayer.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class JSContext {
    private final ScriptableObject scope;

    public JSContext() {
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.setInterpretedMode(true);
        return cx;
    }

    public JSValue evaluateScript(String script) {
        Context cx = enter();
        try {
            // Script errors surface as Rhino's own exceptions, not as LiquidCore's JSException.
            return new JSValue(cx.evaluateString(scope, script, "script", 1, null));
        } finally {
            Context.exit();
        }
    }

    public JSValue property(String name) {
        return new JSValue(ScriptableObject.getProperty(scope, name));
    }
}
