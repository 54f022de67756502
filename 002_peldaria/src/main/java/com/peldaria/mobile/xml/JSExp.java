package com.peldaria.mobile.xml;

public class JSExp {

	/**
	 * Escapes a value so that it can be put between double quotes in a JavaScript string literal.
	 */
	public static String escapeJS(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
				case '\\' :
					sb.append("\\\\");
					break;
				case '"' :
					sb.append("\\\"");
					break;
				case '\'' :
					sb.append("\\'");
					break;
				case '\n' :
					sb.append("\\n");
					break;
				case '\r' :
					sb.append("\\r");
					break;
				case '\t' :
					sb.append("\\t");
					break;
				case '\u2028' :
					sb.append("\\u2028");
					break;
				case '\u2029' :
					sb.append("\\u2029");
					break;
				default :
					sb.append(c);
			}
		}
		return sb.toString();
	}
}
