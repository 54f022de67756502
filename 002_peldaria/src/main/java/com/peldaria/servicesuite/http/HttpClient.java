/*
 * Sends HTTP and HTTPS requests over pooled sockets, keeping a cookie store, global headers and a
 * response cache across calls, and wraps fetched pages as HTML together with their resources. Each
 * request builder (createGet, createPost, createPut and the rest) yields an HttpRequest that
 * process sends: it attaches stored cookies and global headers, goes through incognito to the
 * socket code, then stores the cookies from the response. Plain HTTP shares one lazily built
 * socket manager, while HTTPS gets one manager per host, and both are built from the current proxy
 * config, which each proxy setter pushes to or discards. open and submit follow redirects and load
 * page resources through the cache. Each request sent through incognito or forward is reported to
 * the optional listener and to APCStepListener.
 */
package com.peldaria.servicesuite.http;

import com.peldaria.ds.config.HeaderElements;
import com.peldaria.ds.config.HttpRequest;
import com.peldaria.ds.config.HttpRequestResponse;
import com.peldaria.ds.config.HttpResponse;
import com.peldaria.ds.config.HttpSocketManager;
import com.peldaria.ds.config.HttpsSocketManager;
import com.peldaria.ds.util.HeaderExtractor;
import com.peldaria.ds.util.HttpStreamHandler;
import com.peldaria.enterprise.util.Pair;
import com.peldaria.ds.util.SocketUtils;
import com.peldaria.enterprise.tool.util.StreamUtils;
import com.peldaria.ds.util.URLUtils;
import com.peldaria.enterprise.tool.APCStepListener;
import com.peldaria.enterprise.tool.RequestDetails;
import com.peldaria.platform.ProxyConfig;
import com.peldaria.servicesuite.ocr.OcrManager;
import com.gargoylesoftware.htmlunit.html.DomElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;

public class HttpClient extends ExtractorClient
{

    /**
     * Plain-HTTP socket manager, created on the first HTTP request from whatever proxy config is
     * current then; close sets it back to null so a later request builds a new one.
     */
    HttpSocketManager                       http;
    /**
     * Headers added to every request by addCookies, after the cookie headers; the map is handed
     * out live by getGlobalHeaders, so changes made through it affect later requests.
     */
    private final HashMap<String, String>   globalHeaders;
    /**
     * In-memory cookie store taken from a fresh CookieManager; process fills it from Set-Cookie
     * headers and reads it back for each outgoing request.
     */
    private final CookieStore               cookieStore  = new CookieManager().getCookieStore();
    /**
     * HTTPS socket managers keyed by the host data string of the URL, so each host has its own
     * manager; entries are dropped when the proxy changes or a response asks to close the
     * connection.
     */
    private final HashMap<String, HttpsSocketManager> httpS;
    /**
     * Cached responses keyed by canonical URL; open and submit store cacheable pages here and
     * getOrCache reads resources from it, and only clearing the whole client object discards them
     * since nothing here removes entries.
     */
    private final HashMap<String, HttpResponse> cache;
    /**
     * Current proxy settings, null when no proxy is set; passed to new socket managers and to
     * streamOut for plain HTTP requests.
     */
    private ProxyConfig                     config;
    public  RequestListener                          reqListener;
    /**
     * The forwardClient fields hold the state of a forward session between startForward and
     * stopForward: the helper client, the proxy service host and port, and the socket port that
     * service opened.
     */
    private HttpClient 				forwardClient;
    private String 				forwardHost;
    private int 				forwardHostPort;
    private int 				forwardPort;

    public HttpClient()
    {
        this(null);
    }

    public HttpClient(OcrManager ocr)
    {
        super(ocr);
        globalHeaders = new HashMap<String, String>();
        cache = new HashMap<String, HttpResponse>();
        httpS = new HashMap<String, HttpsSocketManager>();
    }
    
    /**
     * Both port arguments of ProxyConfig get the same value. The HTTP manager, if any, is switched
     * in place, while HTTPS managers are released and forgotten, so the next HTTPS request to each
     * host builds a new manager with the new config.
     */
    public void setProxy(String hostname, int port, String username, String password) throws Exception
    {
        config = new ProxyConfig(hostname, port, port, username, password);
        if(http != null)
            http.setProxy(config);
        for(HttpsSocketManager s : httpS.values()) s.releaseSocket();
        httpS.clear();
    }
    
    /**
     * After this the client can still be used: the next HTTP request recreates the socket manager,
     * and HTTPS managers are created per host again, both without a proxy.
     */
    public void close() throws Exception
    {
        config = null;
        if(http != null)
            http.close();
        http = null;
        for(HttpsSocketManager s : httpS.values()) s.releaseSocket();
        httpS.clear();
    }

    /**
     * Same effect as setProxy but takes a ready-made config; passing null leaves new managers
     * without a proxy while the existing HTTP manager gets setProxy(null).
     */
    public void setProxyConfig(ProxyConfig pc) throws Exception
    {
        config = pc;
        if(http != null)
            http.setProxy(config);
        for(HttpsSocketManager s : httpS.values()) s.releaseSocket();
        httpS.clear();        
    }
    
    /**
     * Drops the proxy and all HTTPS managers; unlike close, the HTTP manager is kept and only has
     * its proxy removed.
     */
    public void cleanProxy()
    {
        config = null;
        if(http != null) http.cleanProxy();
        for(HttpsSocketManager s : httpS.values()) s.releaseSocket();
        httpS.clear();
    }

    @Deprecated
    public void setHttpSocketManager(HttpSocketManager manager)
    {
        this.http = manager;
    }

    @Deprecated
    public void setHttpsSocketManager(String domain, HttpsSocketManager manager)
    {
        this.httpS.put(domain, manager);
    }

    public void setRequestListener(RequestListener listener)
    {
        reqListener = listener;
    }

    private SSLSocketFactory getFactory() throws Exception
    {
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, new TrustManager[]
        { new X509TrustManager()
        {
            public java.security.cert.X509Certificate[] getAcceptedIssuers()
            {
                return null;
            }

            public void checkClientTrusted(X509Certificate[] certs, String authType)
            {
            }

            public void checkServerTrusted(X509Certificate[] certs, String authType)
            {
            }
        } }, new SecureRandom());
        SSLSocketFactory factory = sslContext.getSocketFactory();
        return factory;
    }

    /**
     * Builds a deferred request that process(HtmlRequest) later turns into a GET; nothing is sent
     * here.
     */
    public HtmlRequest createOpen(String url)
    {
        return new HtmlRequest("open", url);
    }

    /**
     * The post object is kept as given and only converted when process calls createPost(String,
     * Object).
     */
    public HtmlRequest createSubmit(String url, Object post)
    {
        HtmlRequest postRequest = new HtmlRequest("submit", url);
        postRequest.post = post;
        return postRequest;
    }

    /**
     * Dispatch by runtime type: JSON objects and arrays are sent as application/json, anything
     * else is cast to a Map and sent form-encoded; a non-Map object fails the cast, and a null
     * post passes the cast but fails when its entries are read.
     */
    public HttpRequest createPost(String url, Object post) throws Exception
    {
        if (post instanceof JSONObject)
            return createPost(url, (JSONObject) post);
        else if (post instanceof JSONArray)
            return createPost(url, (JSONArray) post);
        return createPost(url, (Map) post);
    }

    /**
     * Builds the real HttpRequest first, then copies the headers held in the HtmlRequest onto it
     * before sending, so those headers reach the server along with the cookies that process adds.
     */
    public HtmlResponse process(HtmlRequest req) throws Exception
    {
        HttpRequest request;
        switch (req.method)
        {
            case "open":
                request = this.createGet(req.url);
                req.addHeaders(request);
                return open(request);
            case "submit":
                request = this.createPost(req.url, req.post);
                req.addHeaders(request);
                return submit(request, req.post);
            default:
                throw new RuntimeException("Unknown req " + req.method);
        }
    }

    public String baseURL(String urlS) throws Exception
    {
        URL url = new URL(urlS);
        String baseURL = url.getProtocol() + "://" + url.getHost();
        if (url.getPort() != -1) baseURL += ":" + url.getPort();
        return baseURL;
    }
    
    public HtmlResponse open(String url) throws Exception
    {
        return open(createGet(url));
    }

    /**
     * Each of 302, 303 and 307 is followed with a fresh GET by calling open again, which in turn
     * follows further redirects.
     */
    public HtmlResponse open(HttpRequest req) throws Exception
    {
        HttpResponse resp = process(req);
        HttpRequestResponse reqRes = new HttpRequestResponse(req, resp);
        switch (resp.status)
        {
            // redirect
            case 302:
            case 303:
            case 307:
                return open(getRedirectURL(req, resp));
            default:
                // Any other status is parsed as HTML; the page is cached only when the response
                // allows it, under its canonical URL, so later getOrCache calls for the same page
                // reuse it.
                HtmlElement elem = this.extractHTML(reqRes);
                if(resp.canBeCached()) cache.put(URLUtils.getCanonicalURL(req.url()), resp);
                HtmlResponse htmlResp = new HtmlResponse(resp, elem);
                // Every resource the page refers to is fetched or taken from the cache and
                // attached to its DOM element in the result.
                for(Map.Entry<DomElement, String> resource : elem.getAllResources().entrySet())
                {
                    htmlResp.children.put(resource.getKey(), getOrCache(resource.getValue()));
                }
                return htmlResp;
        }
    }

    private String getRedirectURL(HttpRequest req, HttpResponse resp) throws Exception
    {
        String attributeValue = resp.getHeader("Location");
        URL url = new URL(req.url());
        if (attributeValue.startsWith("/"))
        {
            return URLUtils.getHostData(url, true) + attributeValue;
        }
        else
        {
            try
            {
                // Only parsed to test whether the value is an absolute URL; a
                // MalformedURLException sends control to the catch.
                URL redirectURL = new URL(attributeValue);
                return attributeValue;
            }
            catch (Exception e)
            {
                return URLUtils.getHostData(url, true) + "/" + attributeValue;
            }
        }
    }

    public HtmlResponse submit(String url, Object post) throws Exception
    {
        return submit(createPost(url, post), post);
    }

    /**
     * Unlike open, a 307 here re-sends the same post body to the new location, while 302 and 303
     * switch to a GET through open.
     */
    public  HtmlResponse submit(HttpRequest req, Object post) throws Exception
    {
        HttpResponse resp = process(req);
        switch (resp.status)
        {
            // redirect
            case 302:
            case 303:
                return open(getRedirectURL(req, resp));
            case 307:
                // Goes through submit(String, Object), so the body is rebuilt from the original
                // post object with createPost.
                return submit(getRedirectURL(req, resp), post);
            default:
                HttpRequestResponse reqRes = new HttpRequestResponse(req, resp);
                if(resp.canBeCached()) cache.put(URLUtils.getCanonicalURL(req.url()), resp);
                HtmlElement elem = this.extractHTML(reqRes);
                HtmlResponse htmlResp = new HtmlResponse(resp, elem);
                for(Map.Entry<DomElement, String> resource : elem.getAllResources().entrySet())
                {
                    htmlResp.children.put(resource.getKey(), this.getOrCache(resource.getValue()));
                }
                return htmlResp;
        }
    }
    
    /**
     * Cache lookup and fill share the canonical form of the URL, so differently written forms of
     * the same address hit one entry; a miss is fetched with a GET through process, so cookies are
     * sent and stored as usual.
     */
    private HttpResponse getOrCache(String url) throws Exception
    {
        url = URLUtils.getCanonicalURL(url);
        HttpResponse response = cache.get(url);
        if(response == null)
        {
            response = this.get(url);
            if(response.canBeCached())
            {
                cache.put(url, response);
            }
            return response;
        }
        return response;
    }
    
    public HttpResponse get(String url) throws Exception
    {
    	// The GET, HEAD and OPTIONS helpers all go through process, so stored cookies and global
    	// headers are added and response cookies kept.
    	return process(this.createGet(url));
    }
    
    public HttpResponse head(String url) throws Exception
    {
    	return process(this.createHead(url));
    }
    
    public HttpResponse options(String url) throws Exception
    {
    	return process(this.createOptions(url));
    }
    
    /**
     * True only for Rhino script arrays and objects.
     */
    public boolean isNative(Object obj)
    {
        return obj instanceof NativeArray || obj instanceof NativeObject;
    }
    
    /**
     * The post, put, patch and delete helpers pair with the matching create methods below; the
     * JSON forms send the text of the object as application/json and the Map forms send
     * form-encoded data.
     */
    public HttpResponse post(String url) throws Exception
    {
        return process(this.createPost(url));
    }
    
    public HttpResponse post(String url, Map<String, String> data) throws Exception
    {
        return process(this.createPost(url, data));
    }
    
    public HttpResponse post(String url, JSONObject obj) throws Exception
    {
        return process(this.createPost(url, obj.toString(), "application/json"));
    }
    
    public HttpResponse post(String url, JSONArray obj) throws Exception
    {
        return process(this.createPost(url, obj.toString(), "application/json"));
    }
    
    public HttpResponse post(String url, String data, String mimeType) throws Exception
    {
        return process(this.createPost(url, data, mimeType));
    }

    /**
     * Sends no body and no Content-Type; see createBodyRequest(String, String).
     */
    public HttpRequest createPost(String url) throws Exception
    {
        return this.createBodyRequest(url, "POST");
    }
    
    public HttpRequest createPost(String url, JSONObject obj) throws Exception
    {
        return this.createPost(url, obj.toString(), "application/json");
    }
    
    public HttpRequest createPost(String url, JSONArray obj) throws Exception
    {
        return this.createPost(url, obj.toString(), "application/json");
    }
    
    public HttpRequest createPost(String url, Map<String, String> data) throws Exception
    {
        return this.createBodyRequest("POST", url, data);
    }
    
    /**
     * The text is encoded as UTF-8 and the Content-Type gets ";charset=utf-8" appended, for
     * example "application/json;charset=utf-8".
     */
    public HttpRequest createPost(String url, String data, String mimeType) throws Exception
    {
        return this.createPost(url, data.getBytes("UTF-8"), mimeType, "charset=utf-8");
    }
    
    /**
     * The last argument is placed after the ";" in the Content-Type as given, so it can carry a
     * charset or a multipart boundary parameter.
     */
    public HttpRequest createPost(String url, byte[] data, String mimeType, String charsetOrBoundary) throws Exception
    {
        return this.createBodyRequest("POST", url, data, mimeType, charsetOrBoundary);
    }
    
    public HttpResponse put(String url) throws Exception
    {
        return process(this.createPut(url));
    }
    
    public HttpResponse put(String url, Map<String, String> data) throws Exception
    {
        return process(this.createPut(url, data));
    }
    
    public HttpResponse put(String url, JSONObject obj) throws Exception
    {
        return process(this.createPut(url, obj.toString(), "application/json"));
    }
    
    public HttpResponse put(String url, JSONArray obj) throws Exception
    {
        return process(this.createPut(url, obj.toString(), "application/json"));
    }
    
    public HttpResponse put(String url, String data, String mimeType) throws Exception
    {
        return process(this.createPut(url, data, mimeType));
    }

    public HttpRequest createPut(String url) throws Exception
    {
        return this.createBodyRequest(url, "PUT");
    }
    
    public HttpRequest createPut(String url, Map<String, String> data) throws Exception
    {
        return this.createBodyRequest("PUT", url, data);
    }
    
    public HttpRequest createPut(String url, String data, String mimeType) throws Exception
    {
        return this.createPut(url, data.getBytes("UTF-8"), mimeType, "charset=utf-8");
    }
    
    public HttpRequest createPut(String url, byte[] data, String mimeType, String charsetOrBoundary) throws Exception
    {
        return this.createBodyRequest("PUT", url, data, mimeType, charsetOrBoundary);
    }
    
    public HttpResponse patch(String url) throws Exception
    {
        return process(this.createPatch(url));
    }
    
    public HttpResponse patch(String url, Map<String, String> data) throws Exception
    {
        return process(this.createPatch(url, data));
    }
    
    public HttpResponse patch(String url, JSONObject obj) throws Exception
    {
        return process(this.createPatch(url, obj.toString(), "application/json"));
    }
    
    public HttpResponse patch(String url, JSONArray obj) throws Exception
    {
        return process(this.createPatch(url, obj.toString(), "application/json"));
    }
    
    public HttpResponse patch(String url, String data, String mimeType) throws Exception
    {
        return process(this.createPatch(url, data, mimeType));
    }

    public HttpRequest createPatch(String url) throws Exception
    {
        return this.createBodyRequest(url, "PATCH");
    }
    
    public HttpRequest createPatch(String url, Map<String, String> data) throws Exception
    {
        return this.createBodyRequest("PATCH", url, data);
    }
    
    public HttpRequest createPatch(String url, String data, String mimeType) throws Exception
    {
        return this.createPatch(url, data.getBytes("UTF-8"), mimeType, "charset=utf-8");
    }
    
    public HttpRequest createPatch(String url, byte[] data, String mimeType, String charsetOrBoundary) throws Exception
    {
        return this.createBodyRequest("PATCH", url, data, mimeType, charsetOrBoundary);
    }
    
    public HttpResponse delete(String url) throws Exception
    {
        return process(this.createDelete(url));
    }
    
    public HttpResponse delete(String url, Map<String, String> data) throws Exception
    {
        return process(this.createDelete(url, data));
    }
    
    public HttpResponse delete(String url, JSONObject obj) throws Exception
    {
        return process(this.createDelete(url, obj.toString(), "application/json"));
    }
    
    public HttpResponse delete(String url, JSONArray obj) throws Exception
    {
        return process(this.createDelete(url, obj.toString(), "application/json"));
    }
    
    public HttpResponse delete(String url, String data, String mimeType) throws Exception
    {
        return process(this.createDelete(url, data, mimeType));
    }

    public HttpRequest createDelete(String url) throws Exception
    {
        return this.createBodyRequest(url, "DELETE");
    }
    
    public HttpRequest createDelete(String url, Map<String, String> data) throws Exception
    {
        return this.createBodyRequest("DELETE", url, data);
    }
    
    public HttpRequest createDelete(String url, String data, String mimeType) throws Exception
    {
        return this.createDelete(url, data.getBytes("UTF-8"), mimeType, "charset=utf-8");
    }
    
    public HttpRequest createDelete(String url, byte[] data, String mimeType, String charsetOrBoundary) throws Exception
    {
        return this.createBodyRequest("DELETE", url, data, mimeType, charsetOrBoundary);
    }
        
    private HttpRequest createBodyRequest(String method, String urlS, byte[] data, String mimeType, String charsetOrBoundary) throws Exception
    {
        URL url = new URL(urlS);
        HttpRequest req = new HttpRequest(method+" " + url.getFile() + " HTTP/1.1", url.getHost(), "https".equalsIgnoreCase(url.getProtocol()));
        HeaderElements reqHeaders = new HeaderElements();
        req.headers = reqHeaders;
        reqHeaders.addHeader("Host", URLUtils.getHostData(url, false));
        // The mime type and parameter are stored as a pair as well as written into the header
        // text.
        reqHeaders.contentType = new Pair(mimeType, charsetOrBoundary);
        reqHeaders.addHeader("Content-Type", mimeType + ";" + charsetOrBoundary);
        // The whole array is the body, starting at offset 0.
        req.setBinary(data, 0);
        return req;
    }
    
    /**
     * The request line carries the full URL rather than only the path, and there are no body
     * bytes; the offset is set to 0 so addRequest sees an empty body.
     */
    private HttpRequest createBodyRequest(String urlS, String reqType) throws Exception
    {
        URL url = new URL(urlS);
        HttpRequest req = new HttpRequest(reqType+" " + urlS + " HTTP/1.1", url.getHost(), "https".equalsIgnoreCase(url.getProtocol()));
        HeaderElements reqHeaders = new HeaderElements();
        req.headers = reqHeaders;
        reqHeaders.addHeader("Host", URLUtils.getHostData(url, false));
        req.dataOffset = 0;
        return req;
    }
    
    /**
     * Each entry is written as encoded key, "=", encoded value and "&" in the map's iteration
     * order, so {a: "1 2"} becomes "a=1+2&", with the trailing "&" kept; an empty map gives an
     * empty body.
     */
    private HttpRequest createBodyRequest(String method, String urlS, Map<String, String> data) throws Exception
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for(Map.Entry<String, String> en : data.entrySet())
        {
            bos.write(URLEncoder.encode(en.getKey(), "UTF-8").getBytes());
            bos.write('=');
            bos.write(URLEncoder.encode(en.getValue(), "UTF-8").getBytes());
            bos.write('&');
        }
        URL url = new URL(urlS);
        HttpRequest req = new HttpRequest(method+" " + urlS + " HTTP/1.1", url.getHost(), "https".equalsIgnoreCase(url.getProtocol()));
        HeaderElements reqHeaders = new HeaderElements();
        req.headers = reqHeaders;
        reqHeaders.addHeader("Host", URLUtils.getHostData(url, false));
        // The pair records UTF-8 while the header text carries only the mime type.
        reqHeaders.contentType = new Pair("application/x-www-form-urlencoded", "UTF-8");
        reqHeaders.addHeader("Content-Type", "application/x-www-form-urlencoded");
        req.setFormData(bos.toByteArray(), 0);
        return req;
    }
    
    public HashMap<String, String> formData()
    {
        return new HashMap<>();
    }

    /**
     * Decodes with UTF-8.
     */
    public HashMap<String, String> formData(String content) throws Exception
    {
        return formData(content, "UTF-8");
    }

    /**
     * Splits on "&" and then on the first "=" only, so "a=1&b&c=x=y" gives a="1", b="" and
     * c="x=y"; a repeated key keeps its last value, and an empty string gives one entry with an
     * empty key and value.
     */
    public HashMap<String, String> formData(String content, String format) throws Exception
    {
        HashMap<String, String> data = formData();
        for (String element : content.split("&"))
        {
            String[] parts = element.split("=", 2);
            data.put(URLDecoder.decode(parts[0], format), parts.length > 1 ? URLDecoder.decode(parts[1], format) : "");
        }
        return data;
    }

    public void addGlobalHeader(String key, String value)
    {
        globalHeaders.put(key, value);
    }

    public void removeGlobalHeader(String key)
    {
        globalHeaders.remove(key);
    }

    public void clearGlobalHeaders()
    {
        globalHeaders.clear();
    }

    public HashMap<String, String> getGlobalHeaders()
    {
        return globalHeaders;
    }

    /**
     * Each Set-Cookie header is rebuilt as a full header line for the parser, and every cookie it
     * yields is stored under the request URI, which the store uses for cookies that carry no
     * domain of their own.
     */
    private void processCookies(URI uri, HeaderElements headers)
    {
        for (Pair<String, String> header : headers.headers)
        {
            if (header.first.equalsIgnoreCase("Set-Cookie"))
            {
                for (ServiceSuiteCookie cookie : ServiceSuiteCookie.parse(header.first + ": " + header.second))
                {
                    cookieStore.add(uri, clone(cookie));
                }
            }
        }

    }

    /**
     * Copies every attribute of the parsed cookie into a standard HttpCookie so it can go into the
     * CookieStore.
     */
    private HttpCookie clone(ServiceSuiteCookie cookie)
    {
        HttpCookie clone = new HttpCookie(cookie.getName(), cookie.getValue());
        clone.setComment(cookie.getComment());
        clone.setCommentURL(cookie.getCommentURL());
        clone.setDiscard(cookie.getDiscard());
        clone.setDomain(cookie.getDomain());
        clone.setHttpOnly(cookie.isHttpOnly());
        clone.setMaxAge(cookie.getMaxAge());
        clone.setPath(cookie.getPath());
        clone.setPortlist(cookie.getPortlist());
        clone.setSecure(cookie.getSecure());
        clone.setVersion(cookie.getVersion());
        return clone;
    }

    /**
     * The string must parse as a URI; the store returns the cookies that match it, and only those
     * with exactly the given name are removed.
     */
    public void clearCookie(String domain, String cookieName) throws Exception
    {
        URI uri = new URI(domain);
        for (HttpCookie cookie : cookieStore.get(uri))
        {
            if (cookie.getName().equals(cookieName))
            {
                cookieStore.remove(uri, cookie);
            }
        }
    }

    public void clearCookies(String domain) throws Exception
    {
        URI uri = new URI(domain);
        for (HttpCookie cookie : cookieStore.get(uri))
        {
            cookieStore.remove(uri, cookie);
        }
    }

    public void clearCookies() throws Exception
    {
        cookieStore.removeAll();
    }
    
    /**
     * Returns the stored cookies the store matches for this URL; getCookie returns the first one
     * with the name, or null, and getCookieValue returns its value or null.
     */
    public List<HttpCookie> getCookies(String url) throws Exception 
    {
        return cookieStore.get(new URI(url));
    }
    
    public HttpCookie getCookie(String url, String name) throws Exception
    {
        for(HttpCookie cookie : this.getCookies(url))
        {
            if(cookie.getName().equals(name))
            {
                return cookie;
            }
        }
        return null;
    }
    
    public String getCookieValue(String url, String name) throws Exception
    {
        HttpCookie cookie = this.getCookie(url, name);
        if(cookie != null)
        {
            return cookie.getValue();
        }
        return null;
    }
    
    public void addCookies(HttpRequest req) throws Exception
    {
        addCookies(new URI(req.url()), req);
    }
    
    /**
     * Each matching cookie becomes its own "Cookie" header, written with HttpCookie.toString, and
     * the global headers come after them; nothing here checks whether the request already carries
     * these headers, so calling it twice adds them twice.
     */
    public void addCookies(URI uri, HttpRequest req) throws Exception
    {
        HeaderElements he = req.headers;
        for (HttpCookie cookie : cookieStore.get(uri))
        {
            he.addHeader("Cookie", cookie.toString());
        }
        for(Map.Entry<String, String> entry : globalHeaders.entrySet())
        {
            req.addHeader(entry.getKey(), entry.getValue());
        }
    }

    public HttpRequest createGet(String request) throws Exception
    {
    	return createBodylessRequest("GET", request);
    }
    
    public HttpRequest createHead(String request) throws Exception
    {
    	return createBodylessRequest("HEAD", request);
    }
    
    public HttpRequest createOptions(String request) throws Exception
    {
    	return createBodylessRequest("OPTIONS", request);
    }
    
    public HttpRequest createBodylessRequest(String method, String request) throws Exception
    {
        URL url = new URL(request);
        if (url.getFile() == null || url.getFile().isEmpty()) 
        {
            request += "/";
            url = new URL(request);
        }
        String hostData = URLUtils.getHostData(url, false);
        HttpRequest req = new HttpRequest(method + " " + url.getFile() + " HTTP/1.1", hostData, "https".equalsIgnoreCase(url.getProtocol()));
        HeaderElements headers = new HeaderElements();
        headers.addHeader("Host", hostData);
        req.headers = headers;
        return req;
    }
    
    /**
     * Order matters: cookies and global headers are added before sending, and Set-Cookie headers
     * from the response are stored afterwards, under the same URI.
     */
    public HttpResponse process(HttpRequest request) throws Exception
    {
        URL url = new URL(request.url());
        URI uri = url.toURI();
        addCookies(uri, request);
        HttpResponse response = this.incognito(url, request);
        processCookies(uri, response.headers);
        return response;
    }
    
    /**
     * Sends the request as it stands, without adding stored cookies or global headers and without
     * storing response cookies, though it is still reported through addRequest.
     */
    public HttpResponse incognito(HttpRequest request) throws Exception 
    {
    	return incognito(new URL(request.url()), request);
    }
    
    public HttpResponse incognito(URL url, HttpRequest request) throws Exception
    {
    	HttpResponse res = incognitoAux(url, request);
    	addRequest(request, res);
    	return res;
    }
    
    /**
     * The https flag chosen when the request was built decides the route; the HTTP manager is
     * created lazily with the current config, while HTTPS managers are created per host in
     * processHttps, and both start with an attempt count of 1.
     */
    private HttpResponse incognitoAux(URL url, HttpRequest request) throws Exception
    {
        HttpResponse response;
        if (request.https)
        {
            response = processHttps(url, request, 1);
        }
        else
        {
            if(http == null)
                http = new HttpSocketManager(config);
            response = processHttp(url, request, 1);
        }
        return response;
    }
    
    /**
     * Asks the proxy service at host and port to open a socket on socketPort, and returns true
     * only when the reply body is that same number; a non-numeric body throws
     * NumberFormatException.
     */
    public  boolean startTestDesignerProxy(String host, int port, int socketPort) throws Exception
    {
        String request = "http://"+host+":"+port+"/ds/dyn/socket/startSocket?portNumber="+socketPort;
        HttpRequest req = this.createGet(request);
        HttpResponse response = this.process(req);
        return Integer.parseInt(response.getDataString()) == socketPort;
    }
    
    /**
     * Lets the service choose the port and returns the number it replies with.
     */
    public  Integer startTestDesignerProxy(String host, int port) throws Exception
    {
        String request = "http://"+host+":"+port+"/ds/dyn/socket/startAnySocket";
        HttpRequest req = this.createGet(request);
        HttpResponse response = this.process(req);
        return Integer.parseInt(response.getDataString());
    }
    
    public  void stopTestDesignerProxy(String host, int port, int socket) throws Exception
    {
        String request = "http://"+host+":"+port+"/ds/dyn/socket/stopSocket?stoptSocket="+socket;
        HttpRequest req = this.createGet(request);
        this.process(req);
    }
    
    /**
     * The recording calls return the reply body parsed as a boolean, so any body other than "true"
     * in any case gives false.
     */
    public  boolean startTestDesignerProxyRercording(String host, int port, int socket) throws Exception
    {
        String request = "http://"+host+":"+port+"/ds/dyn/socket/startSocketRecording?portNumber="+socket;
        HttpRequest req = this.createGet(request);
        return Boolean.parseBoolean(this.process(req).getDataString());
    }
    
    public  boolean stopTestDesignerProxyRercording(String host, int port, int socket) throws Exception
    {
        String request = "http://"+host+":"+port+"/ds/dyn/socket/stopSocketRecording?portNumber="+socket;
        HttpRequest req = this.createGet(request);
        return Boolean.parseBoolean(this.process(req).getDataString());
    }
    
    /**
     * The reply body must be a JSON array or the JSONArray constructor throws.
     */
    public  JSONArray consumeTestDesignerProxyHAR(String host, int port, int socket) throws Exception
    {
        String request = "http://"+host+":"+port+"/ds/dyn/socket/consumeSocketHAR?portNumber="+socket;
        HttpRequest req = this.createGet(request);
        return new JSONArray(this.process(req).getDataString());
    }
    
    /**
     * Single-use forward: a new client opens a socket on the service, uses it as its proxy for
     * this one request, then removes the proxy, stops the socket and closes. The response is
     * reported on this client as well as on the helper client.
     */
    public  HttpResponse forward(HttpRequest request, String ds3Server, int ds3port) throws Exception
    {
        HttpClient forward = new HttpClient();
        int socketPort = forward.startTestDesignerProxy(ds3Server, ds3port);
        forward.setProxy(ds3Server, socketPort, null, null);
        HttpResponse res = forward.process(request);
        addRequest(request, res);
        forward.cleanProxy();
        forward.stopTestDesignerProxy(ds3Server, ds3port, socketPort);
        forward.close();
	return res;
    }

    /**
     * Keeps the helper client and the ports in fields so forward(HttpRequest) can reuse one
     * proxied socket for many requests; stopForward must be called before starting again.
     */
    public  void startForward(String ds3Server, int ds3port) throws Exception
    {
	if(forwardClient != null) throw new Exception("Forward already started");
	forwardClient = new HttpClient();
        forwardHost = ds3Server;
        forwardHostPort = ds3port;
        forwardPort = forwardClient.startTestDesignerProxy(ds3Server, ds3port);
        forwardClient.setProxy(ds3Server, forwardPort, null, null);
    }
    
    /**
     * Sends through the helper client's process, so its cookie store is used, not this client's.
     */
    public  HttpResponse forward(HttpRequest request) throws Exception
    {
	if(forwardClient == null) throw new Exception("Forward not started");
        HttpResponse res = forwardClient.process(request);
        addRequest(request, res);
	return res;
    }
    
    /**
     * Clearing forwardClient last allows startForward to be called again afterwards.
     */
    public  void stopForward() throws Exception
    {
	if(forwardClient == null) throw new Exception("Forward not started");
        forwardClient.cleanProxy();
        forwardClient.stopTestDesignerProxy(forwardHost, forwardHostPort, forwardPort);
        forwardClient.close();
        forwardClient = null;
    }
    
    /**
     * Notifies the listener first, then builds a RequestDetails record and passes it to
     * APCStepListener; duration is the response time in milliseconds measured in the socket
     * methods.
     */
    private void addRequest(HttpRequest req, HttpResponse res) throws Exception
    {
        if (reqListener != null){
        	HttpRequestResponse reqRes = new HttpRequestResponse(req, res);
        	byte[] data = reqRes.request.data;
        	reqListener.requestProcessed(reqRes);
        }
	RequestDetails rd = new RequestDetails();
	rd.actualURL = req.url();
	rd.reportURL = req.url();
	rd.duration = res.time;
	rd.responseHeaders = res.recreateHeader();
	rd.responseCode = res.status;
	rd.requestHeaders = req.recreateHeader();
        // The body is the part of the data after dataOffset, for example 20 bytes with offset 5
        // give 15 bytes; a null or empty body is recorded as an empty array.
        if(req.data != null && req.data.length - req.dataOffset > 0)
            rd.requestBody = StreamUtils.readBynaryStream(new ByteArrayInputStream(req.data, req.dataOffset, req.data.length - req.dataOffset));
        else
            rd.requestBody = new byte[0];
        // The mime type is the first item of the Content-Type pair, or an empty string when the
        // response has none.
        if(res.headers.contentType != null) rd.mime = res.headers.contentType.first;
        else rd.mime = "";
	// A modified body, when present, is recorded in place of the bytes received, and the received
	// bytes are likewise read from dataOffset to the end.
	if(res.modifiedData != null)
            rd.response = StreamUtils.readBynaryStream(new ByteArrayInputStream(res.modifiedData));
        else
            rd.response = StreamUtils.readBynaryStream(new ByteArrayInputStream(res.data, res.dataOffset, res.data.length - res.dataOffset));
	APCStepListener.addRequest(rd);
    }
    
    /**
     * The timer starts before a socket is taken, so the measured time includes getting the
     * connection. If the raw reply is a close request, the socket is closed and the request
     * re-sent on a new one; attempts run with count 1 to 4 and a fourth close reply throws.
     */
    private HttpResponse processHttp(URL url, HttpRequest request, int count) throws Exception
    {
        long initTime = System.currentTimeMillis();
        System.out.println("processHttp: " + url.getHost() + url.getPath());
        Socket socket = http.getSocket(url);
        OutputStream out = socket.getOutputStream();
        // The proxy flag and config tell streamOut how to write the request when this URL goes
        // through a proxy.
        request.streamOut(out, http.usesProxy(url), config);
        InputStream in = socket.getInputStream();
        byte[] data = HttpStreamHandler.getHTTPData(in);
        if(HeaderExtractor.isCloseRequest(data))
        {
            if (count > 3)
            {
                throw new Exception("Connection reset on " + url);
            }
            SocketUtils.closeAll(socket, in, out);
            return processHttp(url, request, count + 1);
        }
        HttpResponse rs = HeaderExtractor.getResponse(data, getTime(initTime));
        // A response that asks to close the connection closes the socket; otherwise it goes back
        // to the manager for reuse.
        if (rs.close())
        {
            SocketUtils.closeAll(socket, in, out);
        }
        else
        {
            http.returnSocket(url, socket);
        }
        return rs;
    }

    /**
     * Gets or creates the manager for this host, then follows the same send, read and retry steps
     * as processHttp, with count 1 to 4 allowed before it throws.
     */
    private HttpResponse processHttps(URL url, HttpRequest request, int count) throws Exception
    {
        String domain = URLUtils.getHostData(url, false);
        if (!httpS.containsKey(domain))
        {
            httpS.put(domain, new HttpsSocketManager(config, getFactory()));
        }
        HttpsSocketManager hsm = httpS.get(domain);
        long initTime = System.currentTimeMillis();
        Socket socket = hsm.getSocket(url);
        OutputStream out = socket.getOutputStream();
        request.streamOut(out, hsm.usesProxy(url), null); // the tunnel's CONNECT carried the credentials
        InputStream in = socket.getInputStream();
        byte[] data = HttpStreamHandler.getHTTPData(in);
        if(HeaderExtractor.isCloseRequest(data))
        {
            if(count > 3)
                throw new Exception("Connection reset on " + url);
            // A close reply discards the whole manager for this host, so the retry and later
            // requests build a new one.
            hsm.releaseSocket();
            httpS.remove(domain);
            return processHttps(url, request, count + 1);
        }
        HttpResponse rs = HeaderExtractor.getResponse(data, getTime(initTime));
        // Same rule as a close reply: the manager is released and removed, otherwise the socket is
        // returned to it.
        if(rs.close())
        {
            hsm.releaseSocket();
            httpS.remove(domain);
        }
        else
        {
            hsm.returnSocket(url, socket);
        }
        return rs;
    }
    
    /**
     * Milliseconds since initTime, narrowed to int.
     */
    private int getTime(long initTime)
    {
            return (int) (System.currentTimeMillis() - initTime);
    }
    /**
     * Marks the start of a named step in APCStepListener, which receives the request records sent
     * by addRequest.
     */
    public void startStep(String stepName) {
      APCStepListener.startStep(stepName);
    }
}
