/*
 * Exposes Rhino's JSON parse and stringify to scripts, and runs each call with the context and
 * scope held by the given MobileJSClient. A parse failure is rethrown with the input text in its
 * message.
 */
package com.peldaria.mobile.js;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class JSON {
	private final MobileJSClient client;
	private final Callable nullCallable;

	public JSON(MobileJSClient theClient) {
		client = theClient;
		// A reviver is called with (key, value), so returning args[1] leaves every parsed value as
		// it was, which makes a one-argument parse behave like a parse with no reviver.
		nullCallable = new Callable() {
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				return args[1];
			}
		};
	}

	public Object parse(String text) throws Exception {
		return parse(text, nullCallable);
	}

	public Object parse(String text, Callable reviver) throws Exception {
		try {
			return NativeJSON.parse(client.cx, client.scope, text, reviver);
		} catch (Exception e) {
			throw new Exception("Unable to parse " + text + ": " + e.getMessage());
		}
	}

	public String stringify(Object obj) {
		// Passing Undefined as replacer and space means no filtering and no indentation, as in
		// JavaScript's JSON.stringify(obj).
		return NativeJSON.stringify(client.cx, client.scope, obj, Undefined.instance, Undefined.instance).toString();
	}

	public String stringify(Object obj, Object replacer) {
		return NativeJSON.stringify(client.cx, client.scope, obj, replacer, Undefined.instance).toString();
	}

	public String stringify(Object obj, Object replacer, Object space) {
		return NativeJSON.stringify(client.cx, client.scope, obj, replacer, space).toString();
	}
}
