// Globals of a test script for HTTP (_httpClient, the servicesuite HttpClient bound by MobileJSClient).
var httpClient = _httpClient;

__delegate(_httpClient, ["open", "submit", "get", "head", "options", "post", "put", "baseURL", "formData",
	"setProxy", "addGlobalHeader", "removeGlobalHeader", "getGlobalHeaders", "getCookies", "getCookie",
	"getCookieValue"]);
