package com.peldaria.enterprise.tool.dpl.provided;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Data pool of a CSV file whose cells are JavaScript expressions: each value is the result of its cell.
 */
public class JsDPL extends HashDPL {

	public JsDPL() {
	}

	@Override
	protected String value(String cell) throws Exception {
		if (cell.isEmpty()) {
			return cell;
		}
		Context cx = Context.enter();
		try {
			cx.setOptimizationLevel(-1);
			Scriptable scope = cx.initStandardObjects();
			return Context.toString(cx.evaluateString(scope, cell, "JsDPL", 1, null));
		} finally {
			Context.exit();
		}
	}
}
