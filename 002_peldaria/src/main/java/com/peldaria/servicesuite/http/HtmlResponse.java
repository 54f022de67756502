package com.peldaria.servicesuite.http;

import com.peldaria.ds.config.HttpResponse;
import com.gargoylesoftware.htmlunit.html.DomElement;

import java.util.HashMap;

/**
 * <p>An HTTP response together with its parsed HTML page and the responses
 * of the page's resources.
 * </p>
 */
public class HtmlResponse {
   
    /**
     * The HTTP response.
     */
    public HttpResponse resp;
    /**
     * The HTML representation of the page.
     */
    public HtmlElement page;
    /**
     * The resources for the page.
     */
    public HashMap<DomElement,HttpResponse> children;
    
    public HtmlResponse(HttpResponse theRes, HtmlElement thePage) {
        this.resp = theRes;
        this.page = thePage;
        this.children = new HashMap<DomElement,HttpResponse>();
    }
    
    /**
     * <p>Find the resp of a resource for the element at a specified XPath.</p>
     * @param element XPath of the element.
     * @return The response of the referenced resource, null if the XPath is not found
     *   or no response is stored for the element.
     */
    public HttpResponse get(String element) {
        return children.get(page.getByXPath(element));
        
    }
    
    /**
     * <p>Find the resp of a resource for a specified TagElement.</p>
     * @param element TagElement of the element.
     * @return The response of the referenced resource, null if the element is not found
     *   or no response is stored for the element.
     */
    public HttpResponse get(TagElement element) {
        return children.get(page.find(element));
    }
    
}
