// Globals of a mobile test script: mobileClient (MobileClient) and xmlClient (MobileXMLClient) bound by
// MobileJSClient. The smart-tag code that MobileClient generates calls the locators and assert functions.

// set up, finders, gestures, queries and capture
__delegate(mobileClient, ["setClientType", "setServerURL", "setCapability", "setCapabilities", "start", "close",
	"byId", "byAccessibilityId", "byText", "byXPath", "searchSmartTag",
	"cell", "navigationBar", "staticText", "linkButton", "textField", "toggleSwitch", "webView", "view",
	"viewGroup", "linearLayout", "relativeLayout", "frameLayout", "actionBar", "tab", "imageButton", "image",
	"imageView", "radioGroup", "spinner", "editText", "checkBox", "switchButton", "toggleButton", "textView",
	"button",
	"scrollUp", "scrollDown", "scrollLeft", "scrollRight", "scrollUpXY", "scrollDownXY", "scrollLeftXY",
	"scrollRightXY", "scrollToTop", "scrollToBottom", "scrollToLeft", "scrollToRight", "pickerScrollUp",
	"pickerScrollDown", "pressByCoordinates", "pressByPercentages", "tapByCoordinates", "tapByPercentages",
	"clickImage", "tapImage", "typeByCoordinates", "typeByPercentages", "typeByImage", "setText",
	"setTextXpath", "pressKeyCodes", "keySearch", "clickKeyboardSearch", "activateApp", "openApp",
	"openSettings", "getContexts", "getWebView", "enterContext",
	"getSource", "getTitle", "getCurrentActivity", "getText", "getAttribute", "getSelectValues",
	"getAllElements", "getAllTags", "getSmartTags", "getAllMetrics", "getLogTypes", "getLogs",
	"getLogsWithType", "getLogsWithTypeLevel", "getLogsWithTypeContainingMessage",
	"getLogsWithTypeLevelContainingMessage", "getDevicePixelRatio", "pageHashCode", "checkStability",
	"takeSnapshot", "saveSnapshot", "highlight", "highlightScrolling", "startRecording", "stopRecording",
	"takeOcr", "takeHtmlOcr", "compareImages", "pushFile", "pullFolder", "pullFile",
	"enableTags", "enableSmartTags", "useTags", "useSmartTags", "tick", "sleep", "println", "printJSONArray",
	"log", "warning", "setVerifyType", "getVerifyType", "setFailOnValidations"]);

// assert (always fails the script) and verify (follows setVerifyType: Fail, FailAtEnd or Warning)
__delegate(mobileClient, ["assertTextPresent", "assertTextNotPresent", "assertRange", "verifyRange",
	"assertNull", "verifyNull", "assertNotNull", "verifyNotNull", "assertTrue", "verifyTrue", "assertFalse",
	"verifyFalse", "assertStartsWith", "verifyStartsWith", "assertEndsWith", "verifyEndsWith",
	"assertLessThan", "verifyLessThan", "assertLessOrEqual", "verifyLessOrEqual", "assertGreaterThan",
	"verifyGreaterThan", "assertGreaterOrEqual", "verifyGreaterOrEqual", "assertEquals", "verifyEquals",
	"assertNotEquals", "verifyNotEquals", "assertContains", "verifyContains", "assertDoesNotContain",
	"verifyDoesNotContain", "assertExists", "verifyExists", "assertDoesNotExist", "verifyDoesNotExist",
	"assertContainsText", "verifyContainsText", "assertDoesNotContainText", "verifyDoesNotContainText"]);

// scripts, data pools, files and validations
__delegate(xmlClient, ["include", "HashDPL", "hashmap", "getDataByIndex", "processSQLFile", "readBytes",
	"readAllBytes", "readImage", "getFiles", "getFileDetails", "processValidations", "forceValidations",
	"processValidation", "setRealtimeValidations"]);

// Actions on an element run the smart-tag extractors and validators of the element before and after,
// and the validations of the workbench after.
(function (names) {
	for (var i = 0; i < names.length; i++) {
		(function (name) {
			__global[name] = function (element) {
				var postAction = xmlClient.processPreAction(element, name);
				var result = mobileClient[name].apply(mobileClient, arguments);
				xmlClient.processPostAction(element, postAction);
				return result;
			};
		})(names[i]);
	}
})(["click", "press", "setValue", "setSelected", "scroll"]);

function __toJSONObject(obj) {
	return obj instanceof org.json.JSONObject ? obj : new org.json.JSONObject(JSON.stringify(obj));
}

// a validations workbench: a JSON or CSV file, or the workbench as an object
function addValidationsWorkbench(workbench) {
	if (typeof workbench == "string" || workbench instanceof java.lang.String) {
		xmlClient.addValidationsWorkbench(String(workbench));
	} else {
		xmlClient.addValidationsWorkbench(__toJSONObject(workbench));
	}
}

// a smart-tags library: a JSON file, or the library as an object
function addSmartTagsLibrary(library) {
	if (typeof library == "string" || library instanceof java.lang.String) {
		mobileClient.addSmartTagsLibrary(String(library));
		processSmartTagsLibrary();
	} else {
		xmlClient.addSmartTagsLibrary(__toJSONObject(library));
	}
}

// Each smart tag of the library becomes a finder named after it: Tag("text") or Tag(index).
function processSmartTagsLibrary() {
	var names = mobileClient.getSmartTagsNames();
	for (var i = 0; i < names.size(); i++) {
		(function (name) {
			__global[name] = function (content) {
				return mobileClient.searchSmartTag(name, content);
			};
		})(String(names.get(i)));
	}
}
