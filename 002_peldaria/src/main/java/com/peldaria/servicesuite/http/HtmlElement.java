package com.peldaria.servicesuite.http;

import com.peldaria.ds.config.HttpRequestResponse;
import com.peldaria.ds.config.HttpResponse;
import com.peldaria.ds.util.URLUtils;
import com.peldaria.enterprise.util.Pair;
import com.peldaria.servicesuite.html.HtmlManager;
import com.gargoylesoftware.htmlunit.html.DomAttr;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.DomNodeList;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HtmlElement {
	private static final HashMap<String, String> defaultMap = new HashMap<String, String>();
	static {
		defaultMap.put("link", "href");
		defaultMap.put("img", "src");
		defaultMap.put("script", "src");

	}
	public final HtmlPage page;
	private final URL url;

	
	public HtmlElement(HttpResponse response) throws Exception {
		this.url = new URL("http://localhost/");
		this.page = HtmlManager.createPage(response.getDataString());
	}
        
        public HtmlElement(HttpRequestResponse reqRes) throws Exception {
		this.url = new URL(reqRes.request.url());
		this.page = HtmlManager.createPage(reqRes.response.getDataString());
	}


	public DomElement getByXPath(String xpath) {
		List obs = page.getByXPath(xpath);
		if (obs == null || obs.isEmpty())
			return null;
		return (DomElement) obs.get(0);
	}
        
        public DomElement find(TagElement tag) {
            List<DomElement> obs = (List<DomElement>)(page.getElementsByTagName(tag.tagName));
            if ( obs==null || obs.isEmpty() ) return null;
            if ( tag.value != null ) return findFirst(obs, tag.value);
            return findFuzzy(obs, tag.fuzzy);
        }
        
        
        private DomElement findFirst(List<DomElement> list, String value) {
            for(DomElement de: list) {
                for(Map.Entry<String, DomAttr> e : de.getAttributesMap().entrySet() ) {
                    if ( e.getValue().getValue().equals(value) ) return de;
                }
            }
            return null;
        }
        
        private DomElement findFuzzy(List<DomElement> list, ArrayList<String> values) {
            ArrayList<Pair<DomElement,Integer>> scored = new ArrayList<Pair<DomElement,Integer>>();
            ArrayList<String> valuesLowerCase = new ArrayList<String>();
            for(String value: values ) {
                valuesLowerCase.add(value.toLowerCase());
            }
            for(DomElement de: list ) {
                String txt = de.toString();
                int fuzzy=0;
                for(String value : values ) {
                    if ( value.equals(txt) ) fuzzy += 2;
                    if ( value.contains(txt) || txt.contains(value) ) fuzzy += 2;
                }
                txt = txt.toLowerCase();
                for(String value : valuesLowerCase ) {
                    if ( value.equals(txt) ) fuzzy += 1;
                    if ( value.contains(txt) || txt.contains(value) ) fuzzy += 1;
                }
                scored.add(new Pair(de,fuzzy));
            }
            Collections.sort(scored, new Comparator<Pair<DomElement, Integer>>() {
                public int compare(Pair<DomElement,Integer> a, Pair<DomElement,Integer> b) {
                    return b.second - a.second;
                }
            });
            Pair<DomElement,Integer> entry = scored.get(0);
            if ( entry.second < values.size() * 2 ) return null;
            return entry.first;
        }
        

	public String getAttrByXPath(String xpath) {
		List obs = page.getByXPath(xpath);
		if (obs == null || obs.isEmpty())
			return null;
		return ((DomAttr) obs.get(0)).getValue();
	}

	public HashMap<DomElement, String> getAllResources() {
		HashMap<DomElement, String> resources = new HashMap<DomElement, String>();
		for (Map.Entry<String, String> entry : defaultMap.entrySet()) {
			getAllResources(entry, resources);
		}
		return resources;
	}

	private void getAllResources(Map.Entry<String, String> element,
			HashMap<DomElement, String> resources) {
		String elementType = String.valueOf(element.getKey());
		String attributeType = String.valueOf(element.getValue());

		DomNodeList<DomElement> links = page.getElementsByTagName(elementType);
		boolean isLink = elementType.equals("link");
		for (DomElement link : links) {
			String attributeValue = link.getAttribute(attributeType);

			if (!isLink || !"canonical".equals(link.getAttribute("rel"))) {
				if (attributeValue != null && !attributeValue.isEmpty()) {
					if (attributeValue.startsWith("//")) {
						resources.put(link, url.getProtocol() + ":" + attributeValue);
					} else if (attributeValue.startsWith("/")) {
						String req = URLUtils.getHostData(url, true) + attributeValue;
						resources.put(link, req);
					} else {
						try {
							new URL(attributeValue);
							resources.put(link, attributeValue);
						} catch (Exception e) {
							// Relative url
							String path = url.getPath();
							path = path.substring(0,
									path.lastIndexOf("/") + 1);
							String req = URLUtils.getHostData(url, true) + path + attributeValue;
							resources.put(link, req);
						}
					}
				}
			}

		}
	}
}
