package com.peldaria.servicesuite.http;

import com.peldaria.ds.config.HttpRequestResponse;
import com.peldaria.ds.config.HttpResponse;
import com.peldaria.enterprise.executer.ContentExtractor;
import com.peldaria.enterprise.executer.ContentExtractorFactory;
import com.peldaria.enterprise.tool.RequestDetails;
import com.peldaria.servicesuite.ocr.OcrManager;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtractorClient {
	

	public final OcrManager ocr;

	public ExtractorClient(OcrManager ocrManager) {
		this.ocr = ocrManager;
	}

	/**
	 * <p>
	 * Extract the content from the HTTP response using the ContentExtractor
	 * of the given type.
	 * </p>
	 * @param type - the id of the ContentExtractor to be used.
	 * @param resp - the HTTP response to extract from
	 * @param target - passed to the ContentExtractor as its target
	 * @return The output depends on the ContentExtractor.
	 * @throws Exception
	 */
        public Object extract(String type, HttpResponse resp, String target) throws Exception {
            
            ContentExtractor contentExtrator=ContentExtractorFactory.getContentExtrator(type);
            RequestDetails rd=new RequestDetails();
            rd.responseHeaders = resp.recreateHeader();
            if ( resp.modifiedData != null ) {
                rd.response = resp.modifiedData;
            } else {
                int count = resp.data.length - resp.dataOffset;
                rd.response = new byte[count];
                System.arraycopy(resp.data, resp.dataOffset, rd.response, 0, count);
            }
            return contentExtrator.getContent(rd, target);
        }
       
        public HtmlElement extractHTML(HttpRequestResponse resp) throws Exception {
            return new HtmlElement(resp);
        }
        
        
	/**
	 * <p>
	 * Extract the content from the HTTP response, with JSON format.
	 * </p>
	 * @param resp - HTTP response to extract from.
	 * @return either a JSONObject or a JSONArray
	 * @throws Exception
	 */
	public Object extractJSON(HttpResponse resp) throws Exception {
            String st = resp.getDataString().trim();
            if ( st.startsWith("[") ) {
                return new JSONArray(st);
            }
            return new JSONObject(st);
        }
        
        /**
	 * <p>
	 * Extract the content from the HTTP response as HTML.
	 * </p>
	 * @param resp - HTTP response to extract from.
	 * @return the root element of the html
	 * @throws Exception
	 */
        public Object extractHTML(HttpResponse resp) throws Exception {
            return new HtmlElement(resp);
        }
        
        public HtmlPage doHtmlOcr(byte[] data) throws Exception {
		return ocr.doHtmlOcr(data);
	}

	public HtmlPage doHtmlOcr(InputStream data) throws Exception {
		return ocr.doHtmlOcr(data);
	}
	
	
	public String doOcr(byte[] data) throws Exception {
		return ocr.doOcr(data);
	}

	public String doOcr(InputStream data) throws Exception {
		return ocr.doOcr(data);
	}
}
