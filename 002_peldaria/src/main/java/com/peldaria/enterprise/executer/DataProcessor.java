package com.peldaria.enterprise.executer;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used to execute a function on data<br>
 * Functions are called like characters in a string and are separated by comma:<br>
 * <b>f1( f2( f3() , f4( 'somestring' ) ) )</b><br>
 * This will execute f4(), then f3(); both those results become parameters
 * into f2, whose result becomes the parameter into f1.
 * A constant string is indicated by putting in quotes (') around it.
 * By default, when no data string is set, then it means it would work only with constant strings.
 */
public class DataProcessor {
	/**
	 * Returned by value(). While it is null, value() yields null and process returns the text
	 * "null".
	 */
	private String value;

	/**
	 * test method. Does NOT need to be called
	 * 
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		DataProcessor dp = new DataProcessor();
		dp.test();
	}

	public void test() throws Exception {
		value = "34=45)";
		System.out.println(process("substring(value(), 0, -1)"));
		System.out.println(process("append(value(), '(ABC')"));
		System.out.println(process("URLEncode(value())"));
		System.out.println(process("URLDecode('c%3D25')"));
		System.out.println(process("substring(URLEncode(value()),2)"));
		value = "http://www.sample-host.example/?id=5";
		System.out.println(process("URLParam(value(),'id')"));
	}

	/**
	 * Used to set a string on which functions can operate on
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * This is the MAIN method to process a function exp
	 * 
	 * @param fx
	 * @return
	 * @throws Exception
	 */
	public String process(String fx) throws Exception {
		// A leading quote marks a constant, and one character is cut from each end, so 'abc' gives
		// abc. Text not starting with a letter comes back unchanged, which is how numbers such as
		// 0 or -1 pass through. An empty expression throws.
		fx = fx.trim();
		if (fx.startsWith("'"))// its constant string
			return fx.substring(1, fx.length() - 1);
		char c = fx.charAt(0);
		if (!Character.isLetter(c))
			return fx;
		// lastIndexOf matches the outer call's closing parenthesis rather than a nested one. A
		// name without parentheses throws.
		int startParams = fx.indexOf("(");
		int endParams = fx.lastIndexOf(")");
		String name = fx.substring(0, startParams).trim();
		String pm = fx.substring(startParams + 1, endParams).trim();
		if (pm.isEmpty()) // no parameters
			return process(name, new String[] {});
		String[] params = splitParameters(pm);
		// Arguments are evaluated recursively, last to first, before the outer function runs.
		for (int i = params.length - 1; i >= 0; i--)
			params[i] = process(params[i]);
		return process(name, params);
	}

	/**
	 * Splits parameters at the commas that are neither inside a nested call nor inside a quoted constant
	 */
	private static String[] splitParameters(String pm) {
		// Depth counts only unquoted parentheses. For example, "f(a, b), 'x,y'" splits into "f(a,
		// b)" and " 'x,y'". Pieces keep their spaces, and process trims them.
		List<String> params = new ArrayList<String>();
		int depth = 0, start = 0;
		boolean quoted = false;
		for (int i = 0; i < pm.length(); i++) {
			char c = pm.charAt(i);
			if (c == '\'')
				quoted = !quoted;
			else if (!quoted && c == '(')
				depth++;
			else if (!quoted && c == ')')
				depth--;
			else if (!quoted && depth == 0 && c == ',') {
				params.add(pm.substring(start, i));
				start = i + 1;
			}
		}
		params.add(pm.substring(start));
		return params.toArray(new String[params.size()]);
	}

	/**
	 * This does the actual function call
	 * 
	 * @param n
	 * @param p
	 * @return
	 * @throws Exception
	 */
	public String process(String n, String[] p) throws Exception {
		// Any public method taking String[] can be named. Names are case-sensitive, and an unknown
		// name throws NoSuchMethodException. A null result becomes "null" through the + "".
		Method m = DataProcessor.class.getMethod(n, String[].class);
		return m.invoke(this, new Object[] { p }) + "";
	}

	public String URLEncode(String[] p) throws UnsupportedEncodingException {
		return URLEncoder.encode(p[0], "UTF-8");
	}

	public String URLDecode(String[] p) throws UnsupportedEncodingException {
		return URLDecoder.decode(p[0], "UTF-8");
	}

	public String substring(String[] p) {
		String word = p[0];
		int l = p.length;
		if (l > 2) {
			int start = Integer.parseInt(p[1]);
			int end = Integer.parseInt(p[2]);
			// A negative end counts back from the length. For "34=45)" with end -1, end becomes 5
			// and the result is "34=45". With two parameters the rest of the word from start is
			// returned.
			if (end < 0)
				end += word.length();
			return word.substring(start, end);
		}
		return word.substring(Integer.parseInt(p[1]));
	}

	public String length(String[] p) {
		int length = p[0].length();
		return length + "";
	}

	public String append(String[] p) {
		for (int i = 1; i < p.length; i++)
			p[0] = p[0] + p[i];
		return p[0];
	}

	public String value(String[] p) {
		return value;
	}

	public static String URLParam(String[] p) {
		String url = p[0];
		String param = p[1];
		return splitQuery(url).get(param);
	}

	/**
	 * Takes a full URL, not a bare query string. Pairs without = are skipped, and a repeated name
	 * keeps its last value. Any failure, including a URL without a query, is swallowed and leaves
	 * an empty or partial map, so URLParam returns null for a missing name.
	 */
	public static Map<String, String> splitQuery(String query) {
		Map<String, String> query_pairs = new HashMap<String, String>();
		try {
			String[] pairs = new URL(query).getQuery().split("&");
			for (String pair : pairs) {
				int idx = pair.indexOf("=");
				if (idx != -1)
					query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
			}
		} catch (Exception e) {
			// do nothing, its failed
		}
		return query_pairs;
	}
}
