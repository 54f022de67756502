package com.peldaria.mobile.client;

import com.peldaria.ds.client.smarttags.SmartTagElement;
import com.peldaria.ds.client.smarttags.SmartTagExtractor;
import com.peldaria.ds.client.smarttags.SmartTagSubAction;
import com.peldaria.ds.client.smarttags.SmartTagValidationResult;
import com.peldaria.ds.client.smarttags.SmartTagValidator;
import com.peldaria.ds.client.smarttags.SmartTagsLibrary;
import com.peldaria.ds.client.smarttags.SubActionType;
import com.peldaria.ds.client.smarttags.ValidationSet;
import com.peldaria.ds.client.smarttags.WhenShouldEval;
import com.peldaria.ds.client.validations.BehaviorType;
import com.peldaria.ds.client.validations.CSVExtractor;
import com.peldaria.ds.client.validations.CustomAction;
import com.peldaria.ds.client.validations.Validation;
import com.peldaria.ds.client.validations.ValidationsWorkbench;
import com.peldaria.ds.config.HttpRequestResponse;
import com.peldaria.ds.file.FileManager;
import com.peldaria.ds.file.LocalFileSystemManager;
import com.peldaria.enterprise.util.FileUtils;
import com.peldaria.mobile.MobileEventListener;
import com.peldaria.mobile.XMLExtractor;
import com.peldaria.servicesuite.http.RequestListener;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.NativeObject;
import org.openqa.selenium.Rectangle;
import org.openqa.selenium.logging.LogEntries;
import org.openqa.selenium.logging.LogEntry;

public class MobileClient extends MobileClientAsserter implements RequestListener {

    private MobileOS clientType;
    private URL url;
    private final HashMap<String, String> options;
    private BaseMobileClient client;
    private final FileManager fileManager;

    protected final SmartTagsLibrary smartTagsLibrary;
    protected final ValidationsWorkbench validationLibrary;

    private long tick;
    private static final Color black = new Color(0f, 0f, 0f, 0.6f);

    public String scanType = Tags;
    public static final String SmartTags = "Smarttags";
    public static final String Tags = "Tags";

    private final ArrayList<SmartTagValidationResult> smartTagsValidationResults;

    public MobileClient() {
        this(new LocalFileSystemManager());
    }

    public MobileClient(FileManager theFileManager) {
        clientType = MobileOS.None;
        options = new HashMap<>();
        this.fileManager = theFileManager;
        this.smartTagsValidationResults = new ArrayList<>();
        this.smartTagsLibrary = new SmartTagsLibrary();
        this.validationLibrary = new ValidationsWorkbench();

    }

    public void setClientType(String type) {
        clientType = MobileOS.valueOf(type);
    }

    public XMLExtractor processXML(String source) throws Exception {
        return new XMLExtractor(clientType, source);

    }

    public void setServerURL(URL serverURL) {
        this.url = serverURL;
    }

    public void setServerURL(String serverURL) throws Exception {
        this.url = new URL(serverURL);
    }

    public void setCapability(String key, String value) {
        options.put(key, value);
    }

    public void setCapabilities(HashMap<String, String> caps) {
        for (Map.Entry<String, String> entry : caps.entrySet()) {
            setCapability(entry.getKey(), entry.getValue());
        }
    }

    public void setCapabilities(NativeObject obj) {
        for (Map.Entry<Object, Object> entry : obj.entrySet()) {
            setCapability(entry.getKey().toString(), entry.getValue().toString());
        }
    }

    public void setCapabilities(String caps) throws Exception {
        setCapabilities(new JSONObject(caps));
    }

    public void setCapabilities(JSONObject obj) throws Exception {
        Iterator keys = obj.keys();
        while (keys.hasNext()) {
            Object key = keys.next();

            String keyString = key.toString();
            setCapability(keyString, obj.getString(keyString));
        }
    }

    private void checkClient() throws Exception {
        if (client == null) {
            throw new Exception("Client not started");
        }
    }

    public void start() throws Exception {
        if (client != null) {
            warning("Client already started");
            return;
        }

        switch (clientType) {
            case Android:
                log("Starting Android Client\n");
                client = new AndroidPlaybackClient(url, options);
                client.addSmartTagsLibrary(smartTagsLibrary);
                if (scanType.contains(SmartTags)) {
                    System.out.println("MobileClient.java || start || enableSmartTags");
                    client.enableSmartTags();
                } else if (scanType.contains(Tags)) {
                    System.out.println("MobileClient.java || start || enableTags");
                    client.enableTags();
                }
                break;
            case iOS:
                log("Starting iOS Client\n");
                client = new IOSPlaybackClient(url, options);
                client.addSmartTagsLibrary(smartTagsLibrary);
                break;
            case None:
                throw new Exception("Please set Client Type");
            default:
                throw new Exception("Unknown Client Type: " + client);
        }
        tick = System.currentTimeMillis();
        Thread.sleep(5000);
        client.checkStability();
    }

    public JSONArray getAllElements() throws Exception {
        System.out.println("MobileClient.java || getAllElements");
        checkClient();
        return client.getAllElements();
    }

    public JSONArray getSmartTags() throws Exception {
        System.out.println("MobileClient.java || getSmartTags");
        checkClient();
        return client.getAllSmartTags();
    }

    public void addSmartTagsLibrary(JSONObject jsonSmartTag) throws Exception {
        scanType = SmartTags;
        System.out.println("MobileClient.java|| addSmartTagsLibrary JSONObject");
        smartTagsLibrary.addLibrary(jsonSmartTag);
    }

    public void addValidationsWorkbench(JSONObject jsonSmartTag) throws Exception {
        validationLibrary.addLibrary(jsonSmartTag);
    }

    public void addValidationsWorkbench(ValidationsWorkbench validationsWorkbench) throws Exception {
        validationLibrary.addLibrary(validationsWorkbench);
    }

    public void addValidationsWorkbench(String file) throws Exception {
        file = fileManager.getFile(fileManager.getFullPath(file));
        if (file.endsWith("csv")) {
            addValidationsWorkbench(CSVExtractor.fromCSVtoStags(file));
        } else {
            addValidationsWorkbench(new JSONObject(FileUtils.readFile(file)));
        }
    }

    public void addSmartTagsLibrary(String file) throws Exception {
        scanType = SmartTags;
        System.out.println("MobileClient.java || addSmartTagsLibrary String");
        JSONObject fileContent = new JSONObject(FileUtils.readFile(fileManager.getFile(fileManager.getFullPath(file))));
        addSmartTagsLibrary(fileContent);
    }

    public void addSmartTagsLibrary(SmartTagsLibrary library) throws Exception {
        smartTagsLibrary.addLibrary(library);
    }

    public ArrayList<String> getCustomActions() {
        ArrayList<String> cas = new ArrayList<>();
        for (CustomAction ca : validationLibrary.customActions.values()) {
            cas.add(ca.content);
        }
        return cas;
    }

    public ArrayList<String> getSmartTagsNames() {
        return smartTagsLibrary.getSmartTagsNames();
    }

    public SmartTagElement getSmartTag(String name) {
        return smartTagsLibrary.smartTags.get(name);
    }

    private void addExtractions(ArrayList<SmartTagExtractor> extractors, String smartTagName, ArrayList<SmartTagSubAction> actions) {
        for (SmartTagExtractor extractor : extractors) {
            SmartTagSubAction subAction = new SmartTagSubAction();
            actions.add(subAction);
            subAction.smartTagName = smartTagName;
            subAction.name = extractor.name;
            subAction.type = SubActionType.Extractor;
            subAction.jsCode = "$" + extractor.variable + "= (function(){" + extractor.value + "})()";
        }
    }

    public synchronized void addSmartTagValidationResult(String smartTagName, String name, String error, SubActionType type, String jsCode) {
        SmartTagValidationResult result = new SmartTagValidationResult();
        result.validationName = name;
        result.error = error;
        result.smartTagName = smartTagName;
        result.type = type;
        smartTagsValidationResults.add(result);
    }

    public synchronized void addValidationResult(String name, String error, SubActionType type, String jsCode) {
        addSmartTagValidationResult(null, name, error, type, jsCode);
    }

    public ValidationSet createSmartTagSubActions(MobileDesignerElement obj, String actionName) throws Exception {
        checkClient();

        ValidationSet set = new ValidationSet();

        if (!obj.wasNotFound() && obj.isSmartTag()) {

            addExtractions(getPreprocessExtractors(obj.smartTag), obj.smartTag.name, set.preAction);

            addExtractions(getPostprocessExtractors(obj.smartTag), obj.smartTag.name, set.postAction);

            addValidations(getPreprocessValidators(obj.smartTag), obj.smartTag.name, set.preAction);

            addValidations(getPostprocessValidators(obj.smartTag), obj.smartTag.name, set.postAction);

        }
        return set;
    }

    public ArrayList<SmartTagValidator> createValidation(String validationName, WhenShouldEval filter) throws Exception {
        return getValidation(validationName, filter);
    }

    private ArrayList<SmartTagValidator> getValidation(String validationName, WhenShouldEval filter) throws Exception {
        ArrayList<SmartTagValidator> validators = new ArrayList<>();

        SmartTagValidator validator = smartTagsLibrary.validators.get(validationName);
        if (validator == null) {
            throw new Exception("Validation '" + validationName + "' was not found inside SmartTagLibrary.");
        }
        if (!validator.disabled && validator.when == filter) {
            validators.add(validator);
        }
        return validators;
    }

    public Collection<Validation> getValidations() throws Exception {
        return validationLibrary.validations.values();
    }
    
    public Validation getValidation(String name) throws Exception {
        return validationLibrary.validations.get(name);
    }
    
    public SmartTagSubAction createSmartTagSubAction(SmartTagValidator validator, String smartTagName) {
        SmartTagSubAction subAction = new SmartTagSubAction();
        subAction.smartTagName = smartTagName;
        subAction.name = validator.name;
        subAction.type = SubActionType.Validator;
        subAction.jsCode = validator.value;
        switch (validator.operator) {
            case staticText:
                switch (validator.where) {
                    case presentWholePage:
                        subAction.jsCode = "assertTextPresent(" + validator.target + ")";
                        break;
                    case notPresentWholePage:
                        subAction.jsCode = "assertTextNotPresent(" + validator.target + ")";
                        break;
                    case locator:
                        subAction.jsCode = "assertContainsText(" + validator.target + ", " + validator.locator + ")";
                        break;
                }
                break;
            case elementExists:
                subAction.jsCode = "assertExists(" + validator.locator + ")";
                break;
            case elementNotExists:
                subAction.jsCode = "assertDoesNotExist(" + validator.locator + ")";
                break;
            case customJS:
                subAction.jsCode = validator.postprocessing;
                break;
        }
        return subAction;
    }

    private void addValidations(ArrayList<SmartTagValidator> validations, String smartTagName, ArrayList<SmartTagSubAction> actions) {

        for (SmartTagValidator validator : validations) {
            SmartTagSubAction subAction = createSmartTagSubAction(validator, smartTagName);
            actions.add(subAction);
        }
    }

    private ArrayList<SmartTagValidator> getPreprocessValidators(SmartTagElement e) {
        return getValidators(e, WhenShouldEval.preAction);
    }

    private ArrayList<SmartTagValidator> getPostprocessValidators(SmartTagElement e) {
        return getValidators(e, WhenShouldEval.postAction);
    }

    private ArrayList<SmartTagExtractor> getPreprocessExtractors(SmartTagElement e) {
        return getExtractors(e, WhenShouldEval.preAction);
    }

    private ArrayList<SmartTagExtractor> getPostprocessExtractors(SmartTagElement e) {
        return getExtractors(e, WhenShouldEval.postAction);
    }

    private ArrayList<SmartTagValidator> getValidators(SmartTagElement e, WhenShouldEval at) {
        ArrayList<SmartTagValidator> validators = new ArrayList<>();
        for (String validatorName : e.validators) {
            SmartTagValidator validator = smartTagsLibrary.validators.get(validatorName);
            if (!validator.disabled && validator.when.equals(at)) {
                validators.add(validator);
            }
        }
        return validators;
    }

    private ArrayList<SmartTagExtractor> getExtractors(SmartTagElement e, WhenShouldEval at) {
        ArrayList<SmartTagExtractor> extractors = new ArrayList<>();
        for (String validatorName : e.extractors) {
            SmartTagExtractor validator = smartTagsLibrary.extractors.get(validatorName);
            if (!validator.disabled && validator.when.equals(at)) {
                extractors.add(validator);
            }
        }
        return extractors;
    }

    public ArrayList<SmartTagValidator> getValidations(ArrayList<String> validationNames) {
        ArrayList<SmartTagValidator> validations = new ArrayList<>();
        for (String validationName : validationNames) {
            validations.add(smartTagsLibrary.validators.get(validationName));
        }
        return validations;
    }

    public ArrayList<SmartTagExtractor> getExtrations(ArrayList<String> exectionNames) {
        ArrayList<SmartTagExtractor> extrations = new ArrayList<>();
        for (String validationName : exectionNames) {
            extrations.add(smartTagsLibrary.extractors.get(validationName));
        }
        return extrations;
    }

    public synchronized ArrayList<SmartTagValidationResult> consumeSmartTagValidationResults() {
        ArrayList<SmartTagValidationResult> temp = new ArrayList<>();
        temp.addAll(smartTagsValidationResults);
        smartTagsValidationResults.clear();
        return temp;
    }

    public FileManager getFileManager() {
        return this.fileManager;
    }

    public void warning(String message) {
        for (MobileEventListener listener : eventListeners) {
            listener.warning(message);
        }
    }

    private void stepStarted(MobileEventListener.StepData data) {
        for (MobileEventListener listener : eventListeners) {
            listener.stepStarted(data);
        }
    }

    public void stepCompleted() {
        for (MobileEventListener listener : eventListeners) {
            listener.stepCompleted();
        }
    }

    public void addMobileEventListener(MobileEventListener mobileEventListener) {
        eventListeners.add(mobileEventListener);
    }

    @Override
    public void requestProcessed(HttpRequestResponse reqRes) {
        for (MobileEventListener mel : eventListeners) {
            byte[] data = reqRes.request.data;
            mel.requestProcessed(reqRes);
        }
    }

    public String getSource() throws Exception {
        return client.getSource();
    }

    public int pageHashCode() throws Exception {
        checkClient();
        return client.pageHashCode();
    }

    public void checkStability() {
        client.checkStability();
    }

    public void useTags() {
        client.useTags();
    }

    public void useSmartTags() {
        client.useSmartTags();
    }

    public String takeOcr() throws Exception {
        checkClient();
        return ocr.doOcr(client.takeSnapshot());
    }

    public HtmlPage takeHtmlOcr() throws Exception {
        checkClient();
        return ocr.doHtmlOcr(client.takeSnapshot());
    }

    /**
     * @step Take snapshot
     * @output Bufffer
     * @return Bufffer
     */
    public byte[] takeSnapshot() throws Exception {
        checkClient();
        byte[] data = client.takeSnapshot();
        snapshotTaken(data);
        return data;
    }

    /**
     * @step Take snapshot
     * @output Bufffer
     * @return Bufffer
     */
    public BufferedImage takeSnapshotSilent() throws Exception {
        ByteArrayInputStream bis = new ByteArrayInputStream(client.takeSnapshot());
        BufferedImage image = ImageIO.read(bis);
        return image;
    }

    /**
     * @step Take snapshot
     * @output Bufffer
     * @return Bufffer
     * @param resize
     */
    public byte[] takeSnapshot(double resize) throws Exception {
        try {
            checkClient();
            byte[] data = client.takeSnapshot();
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            return snapshotTaken(resize(img, resize));
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }
    }

    private BufferedImage resize(BufferedImage img, double resize) {
        int scaledWidth = (int) (img.getWidth() * resize);
        int scaledHeight = (int) (img.getHeight() * resize);
        BufferedImage outputImage = new BufferedImage(scaledWidth, scaledHeight, img.getType());
        Graphics2D g2d = outputImage.createGraphics();
        g2d.drawImage(img, 0, 0, scaledWidth, scaledHeight, null);
        g2d.dispose();
        return outputImage;
    }

    int count = 0;

    private byte[] snapshotTaken(BufferedImage outputImage) throws Exception {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(outputImage, "PNG", bos);
        byte[] data = bos.toByteArray();
        snapshotTaken(data);
        return data;
    }

    /**
     * @step Save snapshot
     * @param fileName
     */
    public void saveSnapshot(String fileName) throws Exception {
        try ( FileOutputStream file = new FileOutputStream(fileName)) {
            file.write(takeSnapshot());
        }
    }

    /**
     *
     * @param file1 File name image 1
     * @param file2 File name image 2
     * @param downXBound Left side coordinate to analyze
     * @param upXBound Rigth side coordinate to analyze
     * @param downYBound Top side coordinate to analyze
     * @param upYBound Bottom side coordinate to analyze
     * @throws Exception Excpection in loadind image or compare
     */
    public boolean compareImages(String file1, String file2, int downXBound, int upXBound, int downYBound, int upYBound) throws Exception {
        BufferedImage image1 = ImageIO.read(new File(file1));
        BufferedImage image2 = ImageIO.read(new File(file2));
        return BaseMobileClient.compareImages(image1, image2, downXBound, upXBound, downYBound, upYBound);
    }

    /**
     * @step Highlight
     * @input Size
     * @param resize
     */
    public void highlightScrolling(double resize) throws Exception {
        BufferedImage img = client.highlightScrolling();
        int scaledWidth = (int) (img.getWidth() * resize);
        int scaledHeight = (int) (img.getHeight() * resize);
        BufferedImage outputImage = new BufferedImage(scaledWidth, scaledHeight, img.getType());
        Graphics2D g2d = outputImage.createGraphics();
        g2d.drawImage(img, 0, 0, scaledWidth, scaledHeight, null);

        g2d.dispose();
        snapshotTaken(outputImage);
    }

    /**
     * @step Highlight scrolling
     */
    public void highlightScrolling() throws Exception {
        snapshotTaken(client.highlightScrolling());
    }

    /**
     * @step Highlight
     * @param elem
     * @return
     */
    public byte[] highlight(com.peldaria.mobile.client.MobileDesignerElement elem) throws Exception {
        BufferedImage img = highlightAux(elem);
        return snapshotTaken(img);
    }

    /**
     * @step Highlight element
     * @param resize
     * @return
     */
    public byte[] highlight(MobileDesignerElement elem, double resize) throws Exception {
        BufferedImage img = highlightAux(elem);
        return snapshotTaken(resize(img, resize));
    }

    private BufferedImage highlightAux(MobileDesignerElement elem) throws Exception {
        checkClient();
        if (elem.wasNotFound()) {
            throw new Exception("Element not found " + elem.name);
        }

        byte[] data = client.takeSnapshot();
        Rectangle rect = elem.element.getRect();
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        Graphics2D g2d = img.createGraphics();

        int w = img.getWidth();
        int h = img.getHeight();

        g2d.setColor(black);

        g2d.setBackground(black);

        g2d.fillRect(0, 0, rect.x, h);
        g2d.fillRect(rect.x + rect.width, 0, w - (rect.x + rect.width), h);
        g2d.fillRect(rect.x, 0, rect.width, rect.y);
        g2d.fillRect(rect.x, rect.y + rect.height, rect.width, h - (rect.y + rect.height));

        g2d.drawRect(0, 0, w, h);
        return img;
    }

    /**
     * @step Start Recording
     */
    public void startRecording() {
        client.startRecording();
    }

    /**
     * @step Stop Recording
     */
    public void stopRecording() throws Exception {

        String content = client.stopRecording();
        byte[] data = Base64.getDecoder().decode(content);
        for (MobileEventListener mel : eventListeners) {
            mel.videoTaken(data, "video/mp4");
        }

    }

    /**
     * @step Sleep
     * @input Numbers
     * @param duration
     */
    public void sleep(int duration) throws Exception {
        Thread.sleep(duration);
    }

    private MobileEventListener.StepData createStepData(String stepName, String target) {
        return createStepData(stepName, target, null);
    }

    private MobileEventListener.StepData createStepData(String stepName, String target, String value) {
        MobileEventListener.StepData data = new MobileEventListener.StepData();
        data.step = stepName;
        data.target = target;
        data.value = value;
        return data;
    }

    /**
     * @step Get title
     * @output String
     * @return String
     */
    public String getTitle() throws Exception {
        checkClient();
        return client.getTitle();
    }

    /**
     * @step Get current activity
     * @output String
     * @return String
     */
    public String getCurrentActivity() {
        return ((AndroidPlaybackClient) client).getCurrentActivity();
    }

    /**
     * @step Get tags
     * @output JsonArray
     * @return JsonArray of Tags
     */
    public JSONArray getAllTags() throws Exception {
        checkClient();
        return client.getAllTags();
    }

    /**
     * @step Click
     * @input Element
     * @param locator
     */
    public void click(MobileDesignerElement locator) throws Exception {
        if (locator.wasNotFound()) {
            throw new Exception("Element " + locator.name + " was not found");
        }
        stepStarted(createStepData("click", locator.name));
        checkClient();
        client.click(locator);
        stepCompleted();
    }

    /**
     * @step Click image
     * @input Bufffer
     * @throws java.io.IOException
     */
    public void clickImage(String path) throws Exception {
        path = fileManager.getFile(fileManager.getFullPath(path));
        clickImage(ImageIO.read(new File(path)));
    }

    /**
     * @step Tap image
     * @input Bufffer
     * @throws java.io.IOException
     */
    public void tapImage(String path) throws Exception {
        path = fileManager.getFile(fileManager.getFullPath(path));
        tapImage(ImageIO.read(new File(path)));
    }

    /**
     * @step Click image
     * @input Target image
     */
    public void clickImage(byte[] image) throws Exception {
        clickImage(ImageIO.read(new ByteArrayInputStream(image)));
    }

    /**
     * @step Type by coordinates
     * @input x
     * @input y
     * @input Text
     * @param x Target coordinate in X
     * @param y Target coordinate in Y
     * @param text Text to type
     */
    public void typeByCoordinates(int x, int y, String text) throws Exception {
        pressByCoordinates(x, y);
        client.pressKeyCodes(text);
    }

    /**
     * @step Type by percentage
     * @input x
     * @input y
     * @input Text
     * @param widthPercentage Target percentage in X
     * @param heightPercentage Target percentage in Y
     * @param text Text to type
     */
    public void typeByPercentages(double widthPercentage, double heightPercentage, String text) throws Exception {
        tapByPercentages(widthPercentage, heightPercentage);
        client.pressKeyCodes(text);
    }

    /**
     * @step Type by image
     * @input Target image
     * @input Text
     * @param path Target image
     * @param text Text to type
     */
    public void typeByImage(String path, String text) throws Exception {
        tapImage(path);
        client.pressKeyCodes(text);
    }

    /**
     * @step Type by image
     * @input Target image
     * @input Text
     * @param image Target image
     * @param text Text to type
     */
    public void typeByImage(byte[] image, String text) throws Exception {
        tapImage(ImageIO.read(new ByteArrayInputStream(image)));
        client.pressKeyCodes(text);
    }

    public void clickImage(BufferedImage imgTarget) throws Exception {
        BufferedImage imgSource = takeSnapshotSilent();
        NativeObject natObject = findImageXY(imgTarget, imgSource);
        if (natObject != null) {
            double x = (Integer) natObject.get("x");
            double y = (Integer) natObject.get("y");
            x = x / imgSource.getWidth();
            y = y / imgSource.getHeight();
            client.pressByPercentages(x, y);
        } else {
            throw new Exception("Image not found");
        }
    }

    public void tapImage(BufferedImage imgTarget) throws Exception {
        BufferedImage imgSource = takeSnapshotSilent();
        NativeObject natObject = findImageXY(imgTarget, imgSource);
        if (natObject != null) {
            double x = (Integer) natObject.get("x");
            double y = (Integer) natObject.get("y");
            x = x / imgSource.getWidth();
            y = y / imgSource.getHeight();
            client.tapByPercentages(x, y);
        } else {
            throw new Exception("Image not found");
        }
    }

    public void press(MobileDesignerElement locator) throws Exception {
        if (locator.wasNotFound()) {
            throw new Exception("Element " + locator.name + " was not found");
        }
        stepStarted(createStepData("click", locator.name));
        checkClient();
        client.press(locator);
        stepCompleted();

    }

    /**
     * @step Set value
     * @input Element
     * @input Value
     * @param locator
     * @param value
     */
    public void setValue(MobileDesignerElement locator, String value) throws Exception {
        if (locator.wasNotFound()) {
            throw new Exception("Element " + locator.name + " was not found");
        }
        stepStarted(createStepData("setValue", locator.name));
        checkClient();
        client.setValue(locator, value);
        stepCompleted();
    }

    /**
     * @step Set selected
     * @input Element
     * @input String
     * @param locator
     * @param value
     */
    public void setSelected(MobileDesignerElement locator, String value) throws Exception {
        if (locator.wasNotFound()) {
            throw new Exception("Element " + locator.name + " was not found");
        }
        stepStarted(createStepData("setSelected", locator.name));
        checkClient();
        client.setSelected(locator, value);
        stepCompleted();
    }

    /**
     * @step Picker scroll up
     */
    public void pickerScrollUp() {
        ((IOSPlaybackClient) client).pickerScrollUp(null);
    }

    /**
     * @step Picker scroll down
     */
    public void pickerScrollDown() {
        ((IOSPlaybackClient) client).pickerScrollDown(null);
    }

    /**
     * @step Click keyboard search
     */
    public void clickKeyboardSearch() {
        ((AndroidPlaybackClient) client).clickKeyboardSearch();
    }

    /**
     * @step Scroll
     * @input Element
     * @input x
     * @input y
     * @param locator
     * @param x
     * @param y
     */
    public void scroll(MobileDesignerElement locator, int x, int y) throws Exception {
        if (locator.wasNotFound()) {
            throw new Exception("Element " + locator.name + " was not found");
        }
        stepStarted(createStepData("scroll", locator.name));
        checkClient();
        client.scroll(locator, x, y);
        checkStability();
        stepCompleted();
    }

    /**
     * @step Element by ID
     * @input ID
     * @output Element
     * @param byId
     */
    public MobileDesignerElement byId(String byId) throws Exception {
        checkClient();
        return client.byId(byId);
    }

    /**
     * @step Element by accessibility ID
     * @input Accesibility ID
     * @output Element
     * @param byId
     */
    public MobileDesignerElement byAccessibilityId(String byId) throws Exception {
        checkClient();
        return client.byAccessibilityId(byId);
    }

    /**
     * @step Element by text
     * @input Text
     * @output Element
     * @param text
     */
    public MobileDesignerElement byText(String text) throws Exception {
        checkClient();
        return client.byText(text);
    }

    /**
     * @step Element by xpaht
     * @input xpath
     * @output Element
     * @param byId
     */
    public MobileDesignerElement byXPath(String byId) throws Exception {
        checkClient();
        return client.byXPath(byId);
    }

    /**
     * @step Scroll up
     */
    public void scrollUp() {
        client.scrollUp();
    }

    /**
     * @step Scroll down
     */
    public void scrollDown() {
        client.scrollDown();
    }

    /**
     * @step Scroll up with coordinates
     * @input x1
     * @input y1
     * @input x2
     * @input y2
     * @param x1 Start coordinate X
     * @param y1 Start coordinate Y
     * @param x2 End coordinate X
     * @param y2 End coordinate Y
     */
    public void scrollUpXY(int x1, int y1, int x2, int y2) {
        client.scrollUpXY(x1, y1, x2, y2);
    }

    /**
     * @step Scroll down with coordinates
     * @input x1
     * @input y1
     * @input x2
     * @input y2
     * @param x1 Start coordinate X
     * @param y1 Start coordinate Y
     * @param x2 End coordinate X
     * @param y2 End coordinate Y
     */
    public void scrollDownXY(int x1, int y1, int x2, int y2) {
        client.scrollDownXY(x1, y1, x2, y2);
    }

    /**
     * @step Scroll left
     */
    public void scrollLeft() {
        client.scrollLeft();
    }

    /**
     * @step Scroll right
     */
    public void scrollRight() {
        client.scrollRight();
    }

    /**
     * @step Scroll left with coordinates
     * @input x1
     * @input y1
     * @input x2
     * @input y2
     * @param x1 Start coordinate X
     * @param y1 Start coordinate Y
     * @param x2 End coordinate X
     * @param y2 End coordinate Y
     */
    public void scrollLeftXY(int x1, int y1, int x2, int y2) {
        client.scrollLeftXY(x1, y1, x2, y2);
    }

    /**
     * @step Scroll right with coordinates
     * @input x1
     * @input y1
     * @input x2
     * @input y2
     * @param x1 Start coordinate X
     * @param y1 Start coordinate Y
     * @param x2 End coordinate X
     * @param y2 End coordinate Y
     */
    public void scrollRightXY(int x1, int y1, int x2, int y2) {
        client.scrollRightXY(x1, y1, x2, y2);
    }

    /**
     * @step Scroll top
     */
    public void scrollToTop() throws Exception {
        client.scrollToTop();
    }

    /**
     * @step Scroll bottom
     */
    public void scrollToBottom() throws Exception {
        client.scrollToBottom();
    }

    /**
     * @step Scroll left
     */
    public void scrollToLeft() throws Exception {
        client.scrollToLeft();
    }

    /**
     * @step Scroll right
     */
    public void scrollToRight() throws Exception {
        client.scrollToRight();
    }

    /**
     * @step Activate
     * @input String
     * @param id
     */
    public void activateApp(String id) {
        client.activateApp(id);
    }

    /**
     * @step Open settings
     */
    public void openSettings() {
        client.openSettings();
    }

    /**
     * @step Open app
     */
    public void openApp() {
        client.openApp();
    }

    /**
     * @step Get contexts
     * @output JsonArray
     * @return
     */
    public JSONArray getContexts() throws Exception {
        return client.getContexts();
    }

    /**
     * @step Get Web view
     * @output String
     * @return
     */
    public String getWebView() {
        return client.getWebView();
    }

    /**
     * @step Enter in context
     * @input String
     * @param handle
     */
    public void enterContext(String handle) {
        client.enterContext(handle);
    }

    /**
     * @step Close
     */
    public synchronized void close() {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    /**
     * @brief Search with Smart Tag
     * @step Search Smart Tags
     * @input Smart Tag
     * @input Text
     * @output Element
     * @param tag Smart TAg name
     * @param content Text content to search
     * @return
     * @throws java.lang.Exception
     */
    public MobileDesignerElement searchSmartTag(String tag, String content) throws Exception {
        client.checkStability();
        return client.searchSmartTag(tag, content);
    }

    /**
     * @brief Search with Smart Tag
     * @step Search Smarttag
     * @input Element
     * @input Int
     * @output Smart Tag
     * @param tag Smart Tag Name to search
     * @param index
     */
    public MobileDesignerElement searchSmartTag(String tag, int index) throws Exception {
        client.checkStability();
        return client.searchSmartTag(tag, index);
    }

    /**
     * @step Search Cell
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement cell(String attribute) throws Exception {
        return ((IOSPlaybackClient) client).cell(attribute);
    }

    /**
     * @step Search navigation Bar
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement navigationBar(String attribute) throws Exception {
        return ((IOSPlaybackClient) client).navigationBar(attribute);
    }

    /**
     * @step Search static text
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement staticText(String attribute) throws Exception {
        return ((IOSPlaybackClient) client).staticText(attribute);
    }

    /**
     * @step Search link button
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement linkButton(String attribute) throws Exception {
        return ((IOSPlaybackClient) client).linkButton(attribute);
    }

    /**
     * @step Search text field
     * @input Attribute
     * @output Text
     * @param attribute
     */
    public MobileDesignerElement textField(String attribute) throws Exception {
        return ((IOSPlaybackClient) client).textField(attribute);
    }

    /**
     * @step Search toggle switch
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement toggleSwitch(String attribute) throws Exception {
        return ((IOSPlaybackClient) client).toggleSwitch(attribute);
    }

    //---------------------- Android Functions ----------------------//
    /**
     * @step Search web view
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement webView(String attribute) throws Exception {
        return ((AndroidPlaybackClient) client).webView(attribute);
    }

    /**
     * @step Search view
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement view(String attribute) throws Exception {
        return ((AndroidPlaybackClient) client).view(attribute);
    }

    /**
     * @step Search view group
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement viewGroup(String attribute) throws Exception {
        return ((AndroidPlaybackClient) client).viewGroup(attribute);
    }

    /**
     * @step Search linear layout
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement linearLayout(String attribute) throws Exception {
        return ((AndroidPlaybackClient) client).linearLayout(attribute);
    }

    /**
     * @step Search relative layout
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement relativeLayout(String attribute) throws Exception {
        return ((AndroidPlaybackClient) client).relativeLayout(attribute);
    }

    /**
     * @step Search frame layout
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement frameLayout(String attribute) throws Exception {
        return ((AndroidPlaybackClient) client).frameLayout(attribute);
    }

    /**
     * @step Search action bar
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement actionBar(String attribute) throws Exception {
        return ((AndroidPlaybackClient) client).actionBar(attribute);
    }

    /**
     * @step Search tab
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement tab(String attribute) throws Exception {
        return ((AndroidPlaybackClient) client).tab(attribute);
    }

    /**
     * @step Search image button
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement imageButton(String attribute) throws Exception {
        return ((AndroidPlaybackClient) client).imageButton(attribute);
    }

    /**
     * @step Search image
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement image(String attribute) throws Exception {
        return ((AndroidPlaybackClient) client).image(attribute);
    }

    /**
     * @step Search image view
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement imageView(String attribute) throws Exception {
        return ((AndroidPlaybackClient) client).imageView(attribute);
    }

    /**
     * @step Search radio group
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement radioGroup(String attribute) throws Exception {
        return ((AndroidPlaybackClient) client).radioGroup(attribute);
    }

    /**
     * @step Search spinner
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement spinner(String attribute) throws Exception {
        return ((AndroidPlaybackClient) client).spinner(attribute);
    }

    /**
     * @step Search EditText
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement editText(String attribute) throws Exception {
        return ((AndroidPlaybackClient) client).editText(attribute);
    }

    /**
     * @step Search checkbox
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement checkBox(String attribute) throws Exception {
        return ((AndroidPlaybackClient) client).checkBox(attribute);
    }

    /**
     * @step Search switch button
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement switchButton(String attribute) throws Exception {
        return ((AndroidPlaybackClient) client).switchButton(attribute);
    }

    /**
     * @step Search toggle button
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement toggleButton(String attribute) throws Exception {
        return ((AndroidPlaybackClient) client).toggleButton(attribute);
    }

    /**
     * @step Search text view
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement textView(String attribute) throws Exception {
        return client.textView(attribute);
    }

    /**
     * @step Search button
     * @input Attribute
     * @output Element
     * @param attribute
     */
    public MobileDesignerElement button(String attribute) throws Exception {
        return client.button(attribute);
    }

    /**
     * @step Get all metrics
     * @output JSONs
     * @return
     * @throws java.lang.Exception
     */
    public JSONObject getAllMetrics() throws Exception {
        HashMap<String, HashMap<String, String>> data = client.getAllMetrics();
        JSONObject json = new JSONObject();
        for (String resource : data.keySet()) {
            HashMap<String, String> recordings = data.get(resource);
            JSONObject jsonRecordings = new JSONObject();
            for (String name : recordings.keySet()) {
                jsonRecordings.put(name, recordings.get(name));
            }
            json.put(resource, jsonRecordings);
        }
        return json;
    }

    /**
     * @step Get log types
     * @output JsonArray
     * @return
     */
    public JSONArray getLogTypes() {
        JSONArray json = new JSONArray();
        try {
            Set<String> types = client.driver.manage().logs().getAvailableLogTypes();
            for (String name : types) {
                json.put(name);
            }
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * @step Get all logs
     * @output JSON
     * @return
     * @throws java.lang.Exception
     */
    public JSONObject getLogs() throws Exception {
        JSONObject json = new JSONObject();
        try {
            Set<String> types = client.driver.manage().logs().getAvailableLogTypes();
            for (String name : types) {
                JSONArray jsonEntries = new JSONArray();
                LogEntries logs = null;
                try {
                    logs = client.driver.manage().logs().get(name);
                } catch (Exception e) {

                }
                if (logs != null) {
                    List<LogEntry> entries = logs.getAll();
                    for (LogEntry le : entries) {
                        jsonEntries.put(le.toJson());
                    }
                }
                json.put(name, jsonEntries);
            }
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * @step Get logs with type
     * @input Type
     * @output String
     * @return
     */
    public String getLogsWithType(String type) {
        StringBuilder sb = new StringBuilder();
        List<LogEntry> entries = client.driver.manage().logs().get(type).getAll();
        for (LogEntry le : entries) {
            sb.append(le.toString()).append("\n");
        }
        return sb.toString();
    }

    /**
     * @step Get logs with type and level
     * @input Type
     * @input Level
     * @output String
     * @return
     */
    public String getLogsWithTypeLevel(String type, String level) {
        StringBuilder sb = new StringBuilder();
        List<LogEntry> entries = client.driver.manage().logs().get(type).getAll();
        Level grade = Level.parse(level);
        for (LogEntry le : entries) {
            if (le.getLevel().equals(grade)) {
                sb.append(le.toString()).append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * @step Get logs with type
     * @input Type
     * @iuput Message
     * @output String
     * @return
     */
    public String getLogsWithTypeContainingMessage(String type, String message) {
        StringBuilder sb = new StringBuilder();
        List<LogEntry> entries = client.driver.manage().logs().get(type).getAll();
        for (LogEntry le : entries) {
            if (le.getMessage().contains(message)) {
                sb.append(le.toString()).append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * @step Get logs with type and level
     * @input Type
     * @input Level
     * @iuput Message
     * @output String
     * @return
     */
    public String getLogsWithTypeLevelContainingMessage(String type, String level, String message) {
        StringBuilder sb = new StringBuilder();
        List<LogEntry> entries = client.driver.manage().logs().get(type).getAll();
        Level grade = Level.parse(level);
        for (LogEntry le : entries) {
            if (le.getLevel().equals(grade) && le.getMessage().contains(message)) {
                sb.append(le.toString()).append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * @step Tick
     * @output Numbers
     * @return
     */
    public int tick() {
        long temp = System.currentTimeMillis();
        int returnTick = (int) (temp - tick);
        tick = temp;
        return (returnTick / 1000);
    }

    /**
     * @step Push file
     * @param remotePath
     * @param localFile
     */
    public void pushFile(String remotePath, String localFile) throws Exception {
        client.pushFile(remotePath, localFile);
    }

    /**
     * @step Pull folder
     * @input path
     * @param remotePath
     */
    public byte[] pullFolder(String remotePath) throws Exception {
        return client.pullFolder(remotePath);
    }

    /**
     * @step Pull file
     * @input String
     * @output Filw
     * @param remotePath
     */
    public byte[] pullFile(String remotePath) throws Exception {
        return client.pullFile(remotePath);
    }

    /**
     * @step Enable tags
     */
    public void enableTags() {
        scanType = Tags;
    }

    /**
     * @step Enable smart tags
     */
    public void enableSmartTags() throws Exception {
        scanType = SmartTags;
    }

    /**
     * @step Press by coordinate
     * @input x coordinate
     * @input y coordinate
     * @param x position in X
     * @param y position in Y
     */
    public void pressByCoordinates(int x, int y) throws Exception {
        client.pressByCoordinates(x, y);
    }

    /**
     * @step Press by percentage
     * @input percent x
     * @input percent y
     * @param widthPercentage position in X
     * @param heightPercentage position in Y
     */
    public void pressByPercentages(double widthPercentage, double heightPercentage) throws Exception {
        client.pressByPercentages(widthPercentage, heightPercentage);
    }

    /**
     * @step Tap by coordinate
     * @input x coordinate
     * @input y coordinate
     * @param x position in X
     * @param y position in Y
     */
    public void tapByCoordinates(int x, int y) throws Exception {
        client.tapByCoordinates(x, y);
    }

    /**
     * @step Tap by percentage
     * @input percent x
     * @input percent y
     * @param widthPercentage position in X
     * @param heightPercentage position in Y
     */
    public void tapByPercentages(double widthPercentage, double heightPercentage) throws Exception {
        client.tapByPercentages(widthPercentage, heightPercentage);
    }

    /**
     * @step Get element values
     * @input Location
     * @output JsonArray
     * @param locator Get values from options
     * @return
     */
    public JSONArray getSelectValues(MobileDesignerElement locator) throws Exception {
        return client.getSelectValues(locator);
    }

    /**
     * @step Get element attribute
     * @input Element
     * @input Attribute
     * @output String
     * @param locator Element location
     * @param name Attribute name
     * @return
     */
    public String getAttribute(MobileDesignerElement locator, String name) {
        return locator.element.getAttribute(name);
    }

    /**
     * @step Get text
     * @input Location
     * @output String
     * @param locator Element location
     * @return
     */
    public String getText(MobileDesignerElement locator) {
        return locator.element.getText();
    }

    /**
     * @step Set text
     * @input String
     * @param s
     */
    public void setText(String s) throws Exception {
        client.setText(s);
    }

    /**
     * @step Press key codes
     * @input Text
     * @param s Text to type using key codes
     */
    public void pressKeyCodes(String s) throws Exception {
        client.pressKeyCodes(s);
    }

    /**
     * @step Set text Xpath
     * @input Xpath
     * @inpus Text
     * @param s
     * @param xpath
     */
    public void setTextXpath(String s, String xpath) throws Exception {
        client.setTextXpath(s, xpath);
    }

    /**
     * @step Key search
     */
    public void keySearch() {
        client.keySearch();
    }

    /**
     * @step Get device pixel ratio
     * @output Numbers
     */
    public double getDevicePixelRatio() {
        return client.getDevicePixelRatio();
    }

    /**
     * @step Assert text present
     * @input Text
     * @param text
     * @return
     * @throws java.lang.Exception
     */
    public boolean assertTextPresent(String text) throws Exception {
        String source = getSource();

        if (source.contains(text)) {
            printAssertion("AssertTextPresent success - Text present: " + text);
            return true;
        } else {
            printAssertion("AssertTextPresent fails - Text not present: " + text);
            assertCompleted(false, "Source does not contain: " + text, BehaviorType.Fail);
            return false;
        }
    }

    /**
     * @step Assert text not present
     * @input Text
     * @param text
     * @return
     * @throws Exception
     */
    public boolean assertTextNotPresent(String text) throws Exception {
        String source = getSource();

        if (!source.contains(text)) {
            printAssertion("AssertTextNotPresent success - Text no present: " + text);
            return true;
        } else {
            printAssertion("AssertTextNotPresent fails - Text present: " + text);
            assertCompleted(false, "Source contains: " + text, BehaviorType.Fail);
            return false;
        }
    }

}
