/*
 * Stand-in for LiquidCore's JSValue: a value that Rhino gave, read as a string.
 */
package org.liquidplayer.javascript;

import org.mozilla.javascript.Context;

public class JSValue {
    private final Object value;

    JSValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return Context.toString(value);
    }
}
