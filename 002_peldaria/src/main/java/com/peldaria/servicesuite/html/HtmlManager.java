package com.peldaria.servicesuite.html;

import com.gargoylesoftware.htmlunit.StringWebResponse;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HTMLParser;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.net.URL;

public class HtmlManager {
	private static final WebClient client = new WebClient();
        private static URL url;
	static {
		client.getOptions().setJavaScriptEnabled(false);
		client.getOptions().setCssEnabled(false);
                try {
                    url = new URL("http://localhost/");
                } catch(Exception e) {}
                
	}

	public static HtmlPage createPage(String response) throws Exception {
		
            StringWebResponse webResponse = new StringWebResponse(response, url);
            return HTMLParser.parseHtml(webResponse, client.getCurrentWindow());
	
	}
}
