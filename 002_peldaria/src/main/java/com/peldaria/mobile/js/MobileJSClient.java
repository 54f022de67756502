/*
 * Hosts a Rhino JavaScript scope for mobile test scripts and runs validations against the client's
 * current screen. The constructor puts the mobile, HTTP, locker and JSON objects into one scope
 * and loads three bundled scripts. Later eval calls reuse that scope, so globals set by one script
 * stay visible to the next. File helpers resolve paths through the file manager, and several of
 * them detect a failed lookup by the text "File Not Found" in the result. A validation goes
 * through a trigger check, an execution step and a result step, which logs the outcome, may throw,
 * and otherwise records a smart-tag result.
 */
package com.peldaria.mobile.js;

import com.peldaria.ds.client.smarttags.SubActionType;
import com.peldaria.ds.client.validations.Validation;
import com.peldaria.ds.client.validations.ValidationException;
import com.peldaria.ds.file.FileManager;
import com.peldaria.enterprise.util.Pair;
import com.peldaria.enterprise.tool.util.StreamUtils;
import com.peldaria.enterprise.sql.SQLClient;
import com.peldaria.enterprise.tool.dpl.provided.HashDPL;
import com.peldaria.enterprise.tool.dpl.provided.JsDPL;
import com.peldaria.enterprise.tool.dpl.provided.TheLocker;
import com.peldaria.mobile.client.MobileClient;
import com.peldaria.mobile.client.MobileDesignerElement;
import com.peldaria.mobile.client.MobileElementInterface;
import com.peldaria.mobile.xml.JSExp;
import com.peldaria.servicesuite.http.HttpClient;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Subclasses supply processScript(file, extension); put, evalFile and evalString are synchronized
 * on this instance while they use the shared scope.
 */
public abstract class MobileJSClient {

    /**
     * Reassigned by each Context.enter call in the constructor, put, evalFile and evalString; JSON
     * uses whatever context is held here for parse and stringify.
     */
    public Context cx;
    /**
     * Created once in the constructor, so every property set on it lasts for the life of this
     * object.
     */
    public final Scriptable scope;
    public final MobileClient client;
    protected FileManager fileManager;

    public MobileJSClient(MobileClient theClient) throws Exception {
        // Builds the HTTP client from the mobile client's ocr field and delegates to the
        // two-argument constructor.
        this(theClient, new HttpClient(theClient.ocr));
    }

    public MobileJSClient(MobileClient theClient, HttpClient httpClient) throws Exception {
        this.fileManager = theClient.getFileManager();
        this.client = theClient;
        // Context.enter binds a Rhino context to the current thread; the Context.exit at the end
        // of the constructor releases it once the bundled scripts have run.
        cx = Context.enter();

        // Optimization level -1 makes Rhino interpret scripts instead of compiling them to Java
        // classes.
        cx.setOptimizationLevel(-1);

        // initStandardObjects supplies the standard JavaScript globals, such as Object, Array and
        // the built-in JSON.
        scope = cx.initStandardObjects();
        Object wrappedMobileClient = Context.javaToJS(client, scope);
        Object wrappedXMLClient = Context.javaToJS(this, scope);
        // The listener is set before wrapping, so HTTP requests made from scripts go to the mobile
        // client as listener.
        httpClient.setRequestListener(client);
        Object wrappedHttpClient = Context.javaToJS(httpClient, scope);
        Object wrappedTheLocker = Context.javaToJS(new TheLocker(), scope);
        Object json = Context.javaToJS(new JSON(this), scope);

        // The same wrapped objects are published under two names each: mobileClient and
        // robotClient, and xmlClient and _jsClient.
        ScriptableObject.putProperty(scope, "mobileClient", wrappedMobileClient);
        ScriptableObject.putProperty(scope, "xmlClient", wrappedXMLClient);
        ScriptableObject.putProperty(scope, "_jsClient", wrappedXMLClient);
        ScriptableObject.putProperty(scope, "robotClient", wrappedMobileClient);
        ScriptableObject.putProperty(scope, "_httpClient", wrappedHttpClient);
        ScriptableObject.putProperty(scope, "locker", wrappedTheLocker);
        // This replaces the standard JSON global from initStandardObjects with the Java wrapper,
        // so script calls to JSON.parse and JSON.stringify go through the JSON class.
        ScriptableObject.putProperty(scope, "JSON", json);

        // Lookup table from constant name to capability key, so a script can write
        // MobileCapabilityType.DEVICE_NAME and get "deviceName".
        NativeObject mobileCapabilityType = new NativeObject();
        mobileCapabilityType.put("PLATFORM_VERSION", mobileCapabilityType, "platformVersion");
        mobileCapabilityType.put("DEVICE_NAME", mobileCapabilityType, "deviceName");
        mobileCapabilityType.put("APP_PACKAGE", mobileCapabilityType, "appPackage");
        mobileCapabilityType.put("APP_ACTIVITY", mobileCapabilityType, "appActivity");
        mobileCapabilityType.put("UDID", mobileCapabilityType, "udid");
        mobileCapabilityType.put("NEW_COMMAND_TIMEOUT", mobileCapabilityType, "newCommandTimeout");
        mobileCapabilityType.put("APP", mobileCapabilityType, "app");
        mobileCapabilityType.put("CLEAR_SYSTEM_FILES", mobileCapabilityType, "clearSystemFiles");
        mobileCapabilityType.put("APPIUM_VERSION", mobileCapabilityType, "appiumVersion");
        mobileCapabilityType.put("FULL_RESET", mobileCapabilityType, "fullReset");
        mobileCapabilityType.put("LANGUAGE", mobileCapabilityType, "language");
        mobileCapabilityType.put("BROWSER_NAME", mobileCapabilityType, "browserName");
        mobileCapabilityType.put("BROWSER_VERSION", mobileCapabilityType, "browserVersion");
        mobileCapabilityType.put("ACCEPT_INSECURE_CERTS", mobileCapabilityType, "acceptInsecureCerts");
        mobileCapabilityType.put("ACCEPT_SSL_CERTS", mobileCapabilityType, "acceptSslCerts");
        mobileCapabilityType.put("AUTO_WEBVIEW", mobileCapabilityType, "autoWebview");
        mobileCapabilityType.put("NO_RESET", mobileCapabilityType, "noReset");
        mobileCapabilityType.put("ORIENTATION", mobileCapabilityType, "orientation");
        mobileCapabilityType.put("SYSTEM_PORT", mobileCapabilityType, "systemPort");
        mobileCapabilityType.put("BUNDLE_ID", mobileCapabilityType, "bundleId");
        ScriptableObject.putProperty(scope, "MobileCapabilityType", mobileCapabilityType);


        // The three bundled scripts run in this order in the same scope, so a later script can use
        // globals defined by an earlier one.
        String include = StreamUtils.readStream("com/peldaria/robot/robot.js");
        cx.evaluateString(scope, include, "robot.js", 1, null);

        include = StreamUtils.readStream("com/peldaria/mobile/js/mobile.js");
        cx.evaluateString(scope, include, "mobile.js", 1, null);

        include = StreamUtils.readStream("com/peldaria/servicesuite/js/servicesuite.js");
        cx.evaluateString(scope, include, "servicesutie.js", 1, null);

        Context.exit();
    }

    /**
     * When false, processValidations returns without checking anything; forceValidations and
     * processValidation(String) ignore this flag.
     */
    public boolean realtimeValidations = true;

    public void setRealtimeValidations(boolean isRealtimeValidations) {
        realtimeValidations = isRealtimeValidations;
    }

    /**
     * The value is wrapped with javaToJS so scripts can call the Java object's methods under the
     * given global name.
     */
    public synchronized void put(String value, Object elem) {
        cx = Context.enter();
        try {
            Object wrappedOut = Context.javaToJS(elem, scope);
            ScriptableObject.putProperty(scope, value, wrappedOut);
        } finally {
            Context.exit();
        }
    }

    /**
     * Returns null when there is no dot, an empty string when the text contains
     * "org.mozilla.javascript", and otherwise the text after the last dot; for example
     * "lib/a.min.js" gives "js".
     */
    public String getFileExtn(String fileStr) {
        int index = fileStr.lastIndexOf(".");
        if (index == -1) {
            return null;
        }
        String ext = "";
        if (!fileStr.contains("org.mozilla.javascript")) {
            ext = fileStr.substring(index + 1);
        }
        return ext;
    }

    public void include(String file) throws Exception {
        // The extension passed on may be null or empty, depending on getFileExtn.
        processScript(file, getFileExtn(file));
    }

    public void addValidationsWorkbench(String file) throws Exception {
        client.addValidationsWorkbench(file);
        // After the workbench is loaded, each custom action string held by the client is evaluated
        // in the shared scope.
        for (String c_customAction : client.getCustomActions()) {
            evalString(c_customAction);
        }
    }

    public void addValidationsWorkbench(JSONObject validations) throws Exception {
        client.addValidationsWorkbench(validations);
        for (String c_customAction : client.getCustomActions()) {
            evalString(c_customAction);
        }
    }

    /**
     * scriptName is the source name Rhino uses in error messages, with lines counted from 1; the
     * script's result is discarded.
     */
    public synchronized void evalFile(String scriptName, String content) {
        cx = Context.enter();
        cx.setOptimizationLevel(-1);
        cx.evaluateString(scope, content, scriptName, 1, null);
    }

    /**
     * Returns the underlying Java object when the script result wraps one, and otherwise the
     * JavaScript value unchanged.
     */
    public Object evalAndUnwrap(String content) {
        Object obj = evalString(content);
        if (obj instanceof NativeJavaObject) {
            return ((NativeJavaObject) obj).unwrap();
        }
        return obj;
    }

    /**
     * The finally block calls Context.exit even when the script throws; the source name
     * "inline.js" is what appears in Rhino error messages.
     */
    public synchronized Object evalString(String content) {
        cx = Context.enter();
        cx.setOptimizationLevel(-1);
        try {
            return cx.evaluateString(scope, content, "inline.js", 1, null);
        } finally {
            Context.exit();
        }
    }

    public byte[] readAllBytes(String file) throws Exception {
        // Reads from the location in updatePath(file).first.
        return Files.readAllBytes(Paths.get(updatePath(file).first));
    }

    public void processScript(String file) throws Exception {
        // With no dot, lastIndexOf gives -1, so the whole name becomes the extension: "setup" is
        // passed as "setup", while "a/b.js" is passed as "js".
        processScript(file, file.substring(file.lastIndexOf(".") + 1));
    }

    public abstract void processScript(String file, String extension) throws Exception;

    /**
     * first is the location returned by getFile and second the full path; on any exception first
     * holds the exception message and second the original path, which is why readBytes, readImage
     * and getDataByIndex search first for "File Not Found".
     */
    public Pair<String, String> updatePath(String path) {
        try {
            String fullpath = fileManager.getFullPath(path);
            return new Pair<>(fileManager.getFile(fullpath), fullpath);
        } catch (Exception ex) {
            return new Pair(ex.getMessage(), path);
        }
    }

    public void processSQLFile(String file) throws Exception {
        // The existence check runs before SQLClient, so a missing file fails with a message that
        // names both the requested and the resolved path.
        String finalPath = fileManager.getFile(fileManager.getFullPath(file));
        if (!(new File(finalPath).exists())) {
            throw new Exception("File doesn't exist " + file + ". Tried " + finalPath);
        }
        SQLClient.processSQLFile(finalPath);
    }

    /**
     * Converts the entries of the JSON object to string parameters and processes the SQL file with them.
     */
    public void processSQLFile(String file, JSONObject obj) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // Each key of the JSON object becomes a parameter name with its getString value, then the
        // Map overload does the resolving.
        Iterator iter = obj.keys();
        while (iter.hasNext()) {
            String key = iter.next().toString();
            params.put(key, obj.getString(key));
        }
        processSQLFile(file, params);
    }

    public void processSQLFile(String file, Map<String, String> entries) throws Exception {
        // Same resolution and existence check as the one-argument overload, with the entries also
        // passed to SQLClient.
        String finalPath = fileManager.getFile(fileManager.getFullPath(file));
        if (!(new File(finalPath).exists())) {
            throw new Exception("File doesn't exist " + file + ". Tried " + finalPath);
        }
        SQLClient.processSQLFile(finalPath, entries);
    }

    public byte[] readBytes(String dplPath) throws Exception {
        String file = updatePath(dplPath).first;
        // A failed lookup becomes a RuntimeException that names the path the caller passed, not
        // the resolved one.
        if (!file.contains("File Not Found")) {
            return StreamUtils.readBynaryStream(new FileInputStream(file));
        } else {
            throw new RuntimeException("File Not Found: " + dplPath);
        }
    }

    public Collection<String> getFiles(String directory) throws Exception {
        String fullpath = fileManager.getFullPath(directory);
        // The replacement pair is fetched for the unresolved directory, and only applied when the
        // file manager returns one.
        Pair<String, String> replacement = fileManager.getReplacement(directory);
        if (!fullpath.contains("File Not Found")) {
            Collection<String> files = fileManager.getFiles(fullpath);
            if (replacement != null) {
                //array copy here
                ArrayList<String> newList = new ArrayList<>();
                for (String file : files) {
                    // Each occurrence of replacement.second in a listed path becomes
                    // replacement.first: with the pair (x, y), the entry y/a.txt comes back as
                    // x/a.txt. The new list leaves the manager's collection as it was.
                    newList.add(file.replace(replacement.second, replacement.first));
                }
                return newList;
            }
            return files;
        } else
            throw new RuntimeException("File Not Found: " + directory);
    }

    public HashMap<String, String> getFileDetails(String directory) throws Exception {
        String fullpath = fileManager.getFullPath(directory);
        Pair<String, String> replacement = fileManager.getReplacement(directory);
        if (!fullpath.contains("File Not Found")) {
            HashMap<String, String> files = fileManager.getFileDetails(fullpath);
            if (replacement != null) {
                HashMap<String, String> newList = new HashMap<>();
                for (Map.Entry<String, String> fileDetails : files.entrySet()) {
                    String file = fileDetails.getKey();
                    String type = fileDetails.getValue();
                    // Keys are rewritten the same way as in getFiles and the type values are kept;
                    // if two rewritten keys become equal, the later put replaces the earlier
                    // entry.
                    newList.put(file.replace(replacement.second, replacement.first), type);
                }
                return newList;
            }
            return files;
        } else
            throw new RuntimeException("File Not Found: " + directory);
    }

    public BufferedImage readImage(String dplPath) throws Exception {
        String file = updatePath(dplPath).first;
        if (!file.contains("File Not Found")) {
            // ImageIO.read returns null, not an exception, when no registered reader can decode
            // the file.
            return ImageIO.read(new FileInputStream(file));
        } else {
            throw new RuntimeException("File Not Found: " + dplPath);
        }
    }

    /**
     * Loads row rowId from a data file and defines a $-prefixed script variable for each column
     * that is not yet defined, echoing an assignment statement for each column. Every exception
     * ends up printed to standard output, so nothing is thrown to the caller.
     */
    public void getDataByIndex(String dplPath, String dplType, int rowId) {
        HashMap<String, String> entries = null;
        try {
            if (!updatePath(dplPath).first.contains("File Not Found")) {
                dplPath = updatePath(dplPath).first;
                HashDPL dpl = null;
                // Exactly "HashDPL" selects HashDPL; any other type string, including one with
                // different case, selects JsDPL.
                if (dplType.equals("HashDPL")) {
                    dpl = new HashDPL();
                } else {
                    dpl = new JsDPL();
                }
                dpl.setup(dplPath);
                entries = dpl.getDataByIndex(rowId);
                for (Map.Entry<String, String> entry : entries.entrySet()) {
                    try {
                        // Evaluating "$key" succeeds when the variable already exists, so its
                        // current value is printed and kept rather than overwritten by the file's
                        // value.
                        client.println("$" + entry.getKey() + " = \"" + evalString("$" + entry.getKey()) + "\";");
                    } catch (Exception ex) {
                        // An undefined variable raises a ReferenceError, and only then is it
                        // assigned the escaped file value; other evaluation errors are dropped for
                        // that column.
                        if (ex.getMessage().contains("ReferenceError")) {
                            String eval = "$" + entry.getKey() + " = \"" + JSExp.escapeJS(entry.getValue()) + "\";";
                            evalString(eval);
                            client.println(eval);
                        }
                    }
                }
            } else {
                client.println("file not found");
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    public HashMap<String, String> hashmap(String fileName) throws Exception {
        // Defaults to row 0 of the file.
        return hashmap(fileName, 0);
    }

    public HashMap<String, String> hashmap(String fileName, int line) throws Exception {
        fileName = updatePath(fileName).first;
        HashDPL dpl = new HashDPL();
        dpl.setup(fileName);
        return dpl.getDataByIndex(line);
    }

    public void HashDPL(String fileName) throws Exception {
        HashDPL(fileName, 0);
    }

    /**
     * Each column becomes a string global: keys are trimmed, inner spaces become underscores and
     * "$" is prefixed, so " first name " gives "$first_name"; keys that are blank after trimming
     * are skipped.
     */
    public void HashDPL(String fileName, int line) throws Exception {
        for (Map.Entry<String, String> entry : hashmap(fileName, line).entrySet()) {
            String c_entryKey = entry.getKey();
            c_entryKey = c_entryKey.trim();
            if (!c_entryKey.isEmpty()) {
                String key = "$" + c_entryKey.replace(" ", "_");
                ScriptableObject.putProperty(scope, key, entry.getValue());
            }
        }
    }

    public void set(String name, Object ob) {
        // Unlike put, the object is stored without javaToJS wrapping.
        ScriptableObject.putProperty(scope, name, ob);
    }

    public void processValidation(String validationName) throws Exception {
        // Runs the named validation with a fresh cache, without its trigger check and regardless
        // of realtimeValidations.
        processValidation(client.getValidation(validationName), new ValidationCache());
    }

    public void processValidations() throws Exception {
        if (!realtimeValidations) return;
        forceValidations();
    }

    /**
     * Runs every enabled validation whose trigger matches, sharing one cache so the page source
     * and snapshot are each fetched at most once per pass. The trigger result is stored per
     * matchId: if two validations share matchId 7, only the first checks its trigger and the
     * second reuses the answer.
     */
    public void forceValidations() throws Exception {
        HashMap<Integer, Boolean> c_matchingValidations = new HashMap<>();
        ValidationCache c_cache = new ValidationCache();
        for (Validation validation : client.getValidations()) {
            if (validation.disabled) continue;
            int matchId = validation.matchId();
            if (!c_matchingValidations.containsKey(matchId)) {
                c_matchingValidations.put(matchId, shouldExecuteValidation(validation, c_cache));
            }
            if (c_matchingValidations.get(matchId)) {
                processValidation(validation, c_cache);
            }
        }
    }

    /**
     * Page source and screenshot captured lazily during one validation pass; null means not yet
     * fetched.
     */
    private class ValidationCache {
        String source;
        BufferedImage snapshot;

        private ValidationCache() {
            source = null;
            snapshot = null;
        }

        private void setSource(String source) {
            this.source = source;
        }

        private void setSnapshot(BufferedImage snapshot) {
            this.snapshot = snapshot;
        }
    }

    private boolean shouldExecuteValidation(Validation validation, ValidationCache cache) throws Exception {
        // The first switch only fills the cache: text and element triggers need the page source,
        // image triggers need a snapshot.
        switch (validation.triggerType) {
            case text:
            case element:
                if (cache.source == null) cache.setSource(client.getSource());
                break;
            case image:
                if (cache.snapshot == null) cache.setSnapshot(client.takeSnapshotSilent());
                break;
        }
        switch (validation.triggerType) {
            case text:
                return cache.source.contains(validation.match);
            case element: {
                // The cached source is parsed and published as the global fromSrc, then match is
                // evaluated as an expression on it; the element must report wasFound for the
                // trigger to hold.
                put("fromSrc", client.processXML(cache.source));
                MobileElementInterface element = (MobileElementInterface) ((NativeJavaObject) evalString("fromSrc." + validation.match)).unwrap();
                if (element != null) {
                    return element.wasFound();
                }
                return false;
            }
            case image:
                if (client.findImageXY(validation.imageMatch, cache.snapshot) != null) return true;
                return false;
            case js:
                try {
                    // The script result is turned into text and parsed, so only "true", in any
                    // case, counts; any Throwable counts as false.
                    return Boolean.parseBoolean(evalString(validation.match).toString());
                } catch (Throwable e) {
                    return false;
                }
            case always:
                return true;
            case manual:
                return false;
        }
        // Reached only for a trigger type that none of the cases returns for.
        throw new Exception("Not done " + validation.name);
    }

    private void processValidation(Validation validation, ValidationCache cache) throws Exception {
        // Only text and image checks read the cache, so only they fill it here; the element,
        // elementText and js checks evaluate scripts instead.
        switch (validation.validationType) {
            case text:
                if (cache.source == null) {
                    cache.setSource(client.getSource());
                }
                break;
            case image:
                if (cache.snapshot == null) {
                    cache.setSnapshot(client.takeSnapshotSilent());
                }
                break;
        }
        client.log("Processing validation " + validation.name);

        String passType = validation.passType;
        // A "js:" prefix makes the pass type dynamic: the rest is evaluated and the result cast to
        // String, for example "js:flag ? 'pass' : 'fail'".
        if (passType.startsWith("js:")) {
            passType = (String) evalString(passType.substring(3));
        }
        if ("pass".equals(passType)) {
            // In pass mode a successful check needs no exception, and a failed check becomes a
            // failure-flagged ValidationException carrying the check's message.
            Exception result = execValidation(validation, cache);
            if (result == null) processValidationResult(validation, null);
            else
                processValidationResult(validation, new ValidationException(result.getMessage(), true));
        } else if ("fail".equals(passType)) {
            // Fail mode inverts the check: a passing check means the unwanted condition is present
            // and is reported as a failure, while a failing check gives an exception with the flag
            // false, which processValidationResult logs as success.
            Exception result = execValidation(validation, cache);
            ValidationException objValidation = null;
            if (result == null) {
                String baseError = "Failing condition found: ";
                switch (validation.validationType) {
                    case text: {
                        // The target is evaluated again only to build the message with the text
                        // that was looked for.
                        Object obj = evalString(validation.target);
                        String targetString;
                        if (obj instanceof NativeJavaObject) {
                            targetString = ((NativeJavaObject) obj).unwrap().toString();
                        } else {
                            targetString = obj.toString();
                        }
                        objValidation = new ValidationException(baseError + "Text \"" + targetString + "\" was found", true);
                        break;
                    }
                    case image:
                        objValidation = new ValidationException(baseError + "Image was found", true);
                        break;
                    case element:
                        objValidation = new ValidationException(baseError + "Element " + validation.target + " was found", true);
                        break;
                    case elementText: {
                        Object obj = evalString(validation.target);
                        String targetString;
                        if (obj instanceof NativeJavaObject) {
                            targetString = ((NativeJavaObject) obj).unwrap().toString();
                        } else {
                            targetString = obj.toString();
                        }
                        objValidation = new ValidationException(baseError + "Element " + validation.locator
                                + " was found and contains text \"" + targetString + "\"", true);
                        break;
                    }
                    case js:
                        objValidation = new ValidationException(baseError + "JS succeed but was expected to fail", true);
                        break;
                }
            } else {
                String baseError = "Failing condition not found: ";
                switch (validation.validationType) {
                    case text: {
                        Object obj = evalString(validation.target);
                        String targetString;
                        if (obj instanceof NativeJavaObject) {
                            targetString = ((NativeJavaObject) obj).unwrap().toString();
                        } else {
                            targetString = obj.toString();
                        }
                        objValidation = new ValidationException(baseError + "Text \"" + targetString + "\" was not found", false);
                        break;
                    }
                    case image:
                        objValidation = new ValidationException(baseError + "Image was not found", false);
                        break;
                    case element:
                        objValidation = new ValidationException(baseError + "Element " + validation.target + " was not found", false);
                        break;
                    case elementText: {
                        Object obj = evalString(validation.target);
                        String targetString;
                        if (obj instanceof NativeJavaObject) {
                            targetString = ((NativeJavaObject) obj).unwrap().toString();
                        } else {
                            targetString = obj.toString();
                        }
                        objValidation = new ValidationException(baseError + "Element " + validation.locator
                                + " does not contains text \"" + targetString + "\"", false);
                        break;
                    }
                    case js:
                        objValidation = new ValidationException(baseError + "JS returned false or failure as expected", false);
                        break;
                }
            }
            processValidationResult(validation, objValidation);
        } else {
            // Any pass type other than exactly "pass" or "fail", after the js: evaluation, is
            // rejected here.
            throw new Exception("Unknow pass type " + passType);
        }
    }

    private void processValidationResult(Validation validation, ValidationException exception) throws Exception {
        // An exception whose shouldBeReportedAsFailure flag is false is still logged as success,
        // with its message as explanation.
        if (exception == null) {
            client.log("Validation " + validation.name + " succeed.");
        } else {
            if (exception.shouldBeReportedAsFailure) {
                client.log("Validation " + validation.name + " failed: " + exception.getMessage() + ". ");
            } else {
                client.log("Validation " + validation.name + " succeed: " + exception.getMessage() + ". ");
            }
        }
        // Throws only when the client fails on validations and the exception is flagged; in that
        // case the smart-tag result on the next line is not recorded.
        if (client.failOnValidations() && exception != null && exception.shouldBeReportedAsFailure) throw exception;
        // The message is passed only for a flagged failure; success and expected-failure outcomes
        // are both recorded with null.
        client.addSmartTagValidationResult(null, validation.name, exception == null ? null : exception.shouldBeReportedAsFailure ? exception.getMessage() : null, SubActionType.Validator, validation.target);
    }

    /**
     * Returns null when the check passes and an Exception describing the failure otherwise. Any
     * Exception raised inside, including script errors, is caught and returned as a new Exception
     * with the same message instead of being thrown.
     */
    private Exception execValidation(Validation validation, ValidationCache cache) {
        try {
            switch (validation.validationType) {
                case text: {
                    Object obj = evalString(validation.target);
                    String targetString;
                    if (obj instanceof NativeJavaObject) {
                        targetString = ((NativeJavaObject) obj).unwrap().toString();
                    } else {
                        targetString = obj.toString();
                    }
                    // cache.source was filled by processValidation for text validations, so the
                    // search runs against the source captured for this pass.
                    Boolean result = cache.source.contains(targetString);
                    if (result) return null;
                    return new Exception("Text: " + targetString + " not found");
                }
                case image: {
                    // Searches for imageTarget in the cached snapshot; a null position means the
                    // image was not found.
                    NativeObject obj = client.findImageXY(validation.imageTarget, cache.snapshot);
                    if (obj != null) return null;
                    return new Exception("Image not found");
                }
                case element: {
                    // target is a script expression that must evaluate to a wrapped element
                    // object.
                    MobileElementInterface element = (MobileElementInterface) ((NativeJavaObject) evalString(validation.target)).unwrap();
                    if (element == null || !element.wasFound()) return new Exception("Element: " + validation.target + " not found");
                    return null;
                }
                case elementText: {
                    Object obj = evalString(validation.target);
                    String targetString;
                    if (obj instanceof NativeJavaObject) {
                        targetString = ((NativeJavaObject) obj).unwrap().toString();
                    } else {
                        targetString = obj.toString();
                    }

                    // locator gives the element and target gives the expected text; the element's
                    // current text must contain that text.
                    MobileDesignerElement element = (MobileDesignerElement) ((NativeJavaObject) evalString(validation.locator)).unwrap();
                    if (element == null || !element.wasFound()) return new Exception("Element: " + validation.target + " not found");
                    String elemText = client.getText(element);
                    Boolean assertResult = elemText.contains(targetString);
                    if (assertResult) return null;
                    return new Exception("Element " + validation.target + " does not contain \"" + targetString + "\". Current text of the element: \"" + elemText + "\"");
                }
                case js: {
                    // Any completion without an exception counts as a pass, and the script's
                    // return value is ignored.
                    evalString(validation.target);
                    return null;
                }
            }
            // Reached for a validation type with no case; the catch below turns it into the
            // returned Exception.
            throw new Exception("Invalid validation  " + validation.name + " Unknown validation type " + validation.validationType);
        } catch (Exception e) {
            return new Exception(e.getMessage());
        }
    }

}
