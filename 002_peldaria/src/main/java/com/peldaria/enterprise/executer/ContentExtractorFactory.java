package com.peldaria.enterprise.executer;

import com.peldaria.ds.util.HttpStreamHandler;
import com.peldaria.enterprise.tool.RequestDetails;
import com.peldaria.enterprise.util.MD5Utility;
import com.peldaria.servicesuite.html.HtmlManager;
import com.gargoylesoftware.htmlunit.html.DomNode;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The content extractors by type:
 * <ul>
 * <li>regex: the first group (or the whole match) of the target pattern in the body, null if none;</li>
 * <li>xpath: the text of the first node at the target XPath of the HTML body, null if none;</li>
 * <li>header: the value of the response header named by the target, null if none;</li>
 * <li>md5: the MD5 of the body, or of its first target bytes.</li>
 * </ul>
 */
public class ContentExtractorFactory {

	public static ContentExtractor getContentExtrator(String type) {
		switch (type) {
		case "regex":
			return (rd, target) -> {
				Matcher matcher = Pattern.compile(target).matcher(body(rd));
				if (!matcher.find())
					return null;
				return matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
			};
		case "xpath":
			return (rd, target) -> {
				List<?> nodes = HtmlManager.createPage(body(rd)).getByXPath(target);
				return nodes.isEmpty() ? null : ((DomNode) nodes.get(0)).asText();
			};
		case "header":
			return (rd, target) -> HttpStreamHandler.headerValue(rd.responseHeaders.split("\r\n"), target);
		case "md5":
			return (rd, target) -> new MD5Utility().getContent(rd.response,
					target == null || target.isEmpty() ? null : Integer.valueOf(target));
		default:
			throw new IllegalArgumentException("Unknown content extractor " + type);
		}
	}

	private static String body(RequestDetails rd) {
		return new String(rd.response, StandardCharsets.UTF_8);
	}
}
