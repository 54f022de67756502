/*
 * Drives a screen robot through a RobotManager and locates target images or text on screenshots,
 * returning Rhino NativeObject and NativeArray results that hold x/y centre points. Every screen
 * action first needs startUX to have created the manager. Lookups go through the findImageXY
 * overloads, which convert script arrays and lists to Object[] and then dispatch on the current
 * comparison type. The bitmap type goes to ImageManager, the ocr type goes to word-box matching
 * over the HTML that OcrManager returns, and the openImage type goes to SIFT keypoint matching
 * with OpenIMAJ. The threshold and type fields are shared by all lookups.
 */
package com.peldaria.robot;

import com.peldaria.image.ImageManager;
import com.peldaria.image.JaroWinklerDistance;
import com.peldaria.mobile.MobileEventListener;
import com.peldaria.servicesuite.ocr.OcrManager;
import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.DomNodeList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.openimaj.feature.local.list.LocalFeatureList;
import org.openimaj.feature.local.matcher.BasicMatcher;
import org.openimaj.feature.local.matcher.FastBasicKeypointMatcher;
import org.openimaj.feature.local.matcher.LocalFeatureMatcher;
import org.openimaj.feature.local.matcher.consistent.ConsistentLocalFeatureMatcher2d;
import org.openimaj.image.ImageUtilities;
import org.openimaj.image.MBFImage;
import org.openimaj.image.feature.local.engine.DoGSIFTEngine;
import org.openimaj.image.feature.local.keypoints.Keypoint;
import org.openimaj.math.geometry.transforms.HomographyRefinement;
import org.openimaj.math.geometry.transforms.estimation.RobustHomographyEstimator;
import org.openimaj.math.model.fit.RANSAC;
import org.openimaj.util.pair.Pair;

public abstract class RobotClient {

    /**
     * Names must match the strings passed to setImgComparisonType exactly, because valueOf is
     * case-sensitive.
     */
    private static enum ImageComparisonType {bitmap, ocr, openImage};

	/**
	 * Stays null until startUX succeeds; checkRobotManager guards most entry points against that.
	 */
	private RobotManager manager;

	/**
	 * openImage is the default type, and it never reads imgComparisonThreshold.
	 */
	private ImageComparisonType imageComparisonType = ImageComparisonType.openImage;
    /**
     * Used as the minimum score by the bitmap lookups and by every Jaro-Winkler comparison in OCR
     * mode.
     */
    private double imgComparisonThreshold = 0.95;

    /**
     * takeScreenshot notifies these listeners, in list order, with each JPEG it encodes.
     */
    public final ArrayList<MobileEventListener> eventListeners = new ArrayList<MobileEventListener>();
    public final OcrManager ocr = new OcrManager();
    /**
     * A single scorer instance is shared by all OCR text comparisons.
     */
    private final JaroWinklerDistance jw;

    public RobotClient() {
        jw = new JaroWinklerDistance();
    }

    /**
     * Throws when startUX has not been called or has failed, so callers get a readable message
     * instead of a NullPointerException.
     */
    public void checkRobotManager() throws Exception {
        if (manager == null) {
            throw new Exception("Please start ux support with startUX();");
        }
    }

    /**
     * Any failure while building the manager is wrapped, and the field keeps its previous value.
     */
    public void startUX() throws Exception {
        try {
            manager = new RobotManager();
        } catch (Exception e) {
            throw new Exception("UX not supported.", e);
        }
    }

    public void clickXY(int x, int y) throws Exception {
        checkRobotManager();
        manager.clickXY(x, y);
    }

    /**
     * Returns the raw image; only the listeners receive the JPEG bytes.
     */
    public BufferedImage takeScreenshot() throws Exception {
        checkRobotManager();
        BufferedImage bi = manager.takeScreenshot();
        // Encodes a lossy JPEG copy for the listeners, so what they receive can differ from the
        // returned pixels.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageIO.write(bi, "jpg", baos);        
        snapshotTaken(baos.toByteArray());
        return bi;
    }
    
    /**
     * Writes a lossless PNG and, unlike takeScreenshot, does not notify listeners.
     */
    public void saveScreenshot(String file) throws Exception {
        checkRobotManager();
        BufferedImage bi = manager.takeScreenshot();
        ImageIO.write(bi, "png", new File(file));
    }
    
    /**
     * Same as saveScreenshot, but the image is first shrunk by ImageManager.scaleDown using the
     * given pixel value.
     */
    public void saveScreenshot(String file, int scaledPixels) throws Exception {
        checkRobotManager();
        BufferedImage bi = manager.takeScreenshot();
        ImageIO.write(ImageManager.scaleDown(bi,scaledPixels), "png", new File(file));
    }    

    /**
     * Listeners all receive the same byte array.
     */
    public void snapshotTaken(byte[] data) {
        for (MobileEventListener listener : eventListeners) {
            listener.snapshotTaken(data);
        }
    }

    /**
     * Takes a fresh screenshot for each call, so every lookup sees the current screen.
     */
    public NativeObject findImageXY(Object target) throws Exception {           
        checkRobotManager();
        BufferedImage source = manager.takeScreenshot();
        return findImageXY(target, source);
    }
    
    /**
     * A String target goes only through the ocr case; the bitmap and openImage cases pass the
     * object or cast it to BufferedImage.
     */
    public NativeObject findImageXY(Object target, BufferedImage source) throws Exception {           
        System.out.println("Tipo: "+ imageComparisonType);
        switch (imageComparisonType) {
            case bitmap : return ImageManager.getXY(target, source, imgComparisonThreshold);
            // In OCR mode an image target is first read into text, so both kinds end up in the
            // text overload findImageXY(String, BufferedImage).
            case ocr : return findImageXY(target instanceof String ? (String) target : ocr.doOcr((BufferedImage) target), source);                
            case openImage : return findImageXYOpenImage((BufferedImage)target, (BufferedImage)source);
            default : throw new Exception("Image comparison type not implemented yet " + imageComparisonType);
        }        
    }

    /**
     * Array form: each mode returns one slot per target, and the OCR and openImage variants stop
     * at the first target found.
     */
    public NativeArray findImageXY(Object[] targets, BufferedImage source) throws Exception {           
        switch (imageComparisonType) {
            case bitmap : return ImageManager.getXY(targets, source, imgComparisonThreshold);
            case ocr : return findImageXYOcr(targets, source);
            case openImage : return findImageXYOpenImages(targets, source);
            default : throw new Exception("Image comparison type not implemented yet " + imageComparisonType);
        }        
    }
    
    /**
     * Copies the Rhino array into a plain Object[] so that script callers reach the same code as
     * Java callers; the copy order makes no difference.
     */
    public NativeArray findImageXY(NativeArray targets) throws Exception {
        Object[] targetArray = new Object[targets.size()];
        
        for (int i = targets.size()-1; i >= 0 ; i--) {
            targetArray[i] = targets.get(i);
        }
        
        return findImageXY(targetArray);
    }
    
    public NativeArray findImageXY(NativeArray targets, BufferedImage source) throws Exception {
        Object[] targetArray = new Object[targets.size()];
        
        for (int i = targets.size()-1; i >= 0 ; i--) {
            targetArray[i] = targets.get(i);
        }
        
        return findImageXY(targetArray, source);
    }
    
    /**
     * Raw ArrayList overloads let callers pass mixed String and BufferedImage targets.
     */
    public NativeArray findImageXY(ArrayList targets) throws Exception {
        return findImageXY(targets.toArray(new Object[targets.size()]));
    }    
    
    public NativeArray findImageXY(ArrayList targets, BufferedImage source) throws Exception {
        return findImageXY(targets.toArray(new Object[targets.size()]), source);
    }        
    
    /**
     * Reads the screenshot straight from the manager, so startUX must already have been called.
     */
    public NativeArray findImageXY(Object[] targets) throws Exception {
        BufferedImage source = manager.takeScreenshot(); 
        return findImageXY(targets, source);
    }
    
    /**
     * Tries the text targets in priority order against one OCR pass of the source and stops at the
     * first hit, so the result puts later fallbacks behind earlier ones.
     */
    public NativeArray findImageXY(String[] targets, BufferedImage source) throws Exception {
    	NativeArray ba = new NativeArray(targets.length);    	
    	// OCR runs only once, and every target reuses the same span list.
    	DomNodeList<DomElement> nodeList = ocr.doHtmlOcr(source).getElementsByTagName("span");
        
        int counter=0;
    	for (;counter < targets.length; counter++) {
    		// Slots for misses are stored as null, so the returned array keeps its indexes aligned
    		// with the targets.
    		NativeObject no = findImageXY(targets[counter], nodeList);  
                ba.put(counter, ba, no);
                // Advances past the hit before the break so that the fill loop below starts at the
                // next slot; e.g. with 3 targets and a hit at 0, slots 1 and 2 become null.
                if (no != null) {
                    counter++;
                    break;
                }
    	}
        
        //Fill the remaining entries with null
        for (;counter < targets.length; counter++) {
            ba.put(counter, ba, null);
        }    
        
    	return ba;
    }

    /**
     * Runs OCR on the source and then matches one phrase against all of its span elements.
     */
    public NativeObject findImageXY(String target, BufferedImage source) throws Exception {
        DomNodeList<DomElement> nodeList = ocr.doHtmlOcr(source).getElementsByTagName("span");
        return findImageXY(target, nodeList);
    }

    /**
     * Turns image targets into text by OCR while String targets pass through unchanged, so all
     * targets can use the String[] overload.
     */
    private NativeArray findImageXYOcr(Object[] targets, BufferedImage source) throws Exception {
        String[] newTargets = new String[targets.length];
        
        for (int i = targets.length-1; i >= 0 ; i--) {
            Object obj = targets[i];
            
            if (obj instanceof String) {
                newTargets[i] = (String) obj;
            }
            else {
                newTargets[i] = ocr.doOcr((BufferedImage) obj);
            }                
        }
        
        return findImageXY(newTargets, source);
    }

    /**
     * Word spans next to each other that match any token of the target are grouped until a span of
     * another class ends the group. Each group is merged by getDataXY and scored as a whole phrase
     * against the target. The group with the best mean word score wins, and the result is null
     * when no group passes.
     */
    public NativeObject findImageXY(String target, DomNodeList<DomElement> nodeList) throws Exception {
    	NativeObject result = new NativeObject();
    	// Double.MIN_VALUE is the smallest positive double, and it serves as the "nothing found"
    	// sentinel checked at the end.
    	result.put("threshold", result, Double.MIN_VALUE);
    	
    	List<DomElement> listReview = new ArrayList<DomElement>();
    	
        // Strips left single quotation marks and newlines, so OCR-style punctuation does not split
        // or spoil the tokens.
        target = cleanString(target);
    	
    	// Tokens come from splitting on single spaces, so any word of the target can start a
    	// group.
    	List<String> targets = Arrays.asList(target.split(" "));
    	
	    for (DomElement object : nodeList) {
               
            // Only spans of this class count as words; any other span closes the current group.
            if (object.getAttribute("class").equals("ocrx_word")) {
                for (String st : targets) {
                    // An exact token match scores 1 and stops checking the other tokens for this
                    // word.
                    if (st.contentEquals(object.getTextContent().trim())) {
                        object.setAttribute("threshold", "1");
                        listReview.add(object);
                        break;
                    }
                    else {
                        // On a fuzzy pass the word is added once for each token it passes, and its
                        // threshold attribute keeps the last passing score.
                        Double res = jw.apply(object.getTextContent(), st);
                        if (res.compareTo(imgComparisonThreshold) >= 0) {
                            object.setAttribute("threshold",res.toString());
                            listReview.add(object);
                        }
                    }
                }
            }
            else {
                // Ends the group: the merged phrase must itself pass the threshold against the
                // full target, and only a higher mean score replaces the current best.
                if (!listReview.isEmpty()) {
                    NativeObject no = getDataXY(listReview);
                    Double res = jw.apply(no.get("word").toString(), target);
                    if (res.compareTo(imgComparisonThreshold) >= 0) {
                        if ((Double) no.get("threshold") > (Double) result.get("threshold")) {
                            result = no;
                        }
                    }
                    // Starts a new group so that words are never merged across separate runs.
                    listReview = new ArrayList<DomElement>(); 
                }
            }
    	}
    	
        // Handles a group that runs to the end of the list, where no closing span triggers the
        // check above.
        if (!listReview.isEmpty()) {
            NativeObject no = getDataXY(listReview);
            Double res = jw.apply(no.get("word").toString(), target);
            if (res.compareTo(imgComparisonThreshold) >= 0) {
                if ((Double) no.get("threshold") > (Double) result.get("threshold")) {
                    result = no;
                }
            }
        }
    	
        // An unchanged sentinel means no group passed both checks.
        if (((Double) result.get("threshold")) == Double.MIN_VALUE) {
            return null;
        }
        else {
            return result;
        }
    }

    /**
     * No range check is done; with values above 1, exact-only matches are the only ones that can
     * still pass.
     */
    public void setImgComparisonThreshold(double threshold) {
        this.imgComparisonThreshold = threshold;
    }
    
    /**
     * SIFT features of the screenshot are computed once and reused for each target. Slots fill up
     * to and including the first target found; later targets are not tried and their slots are not
     * set.
     */
    public NativeArray findImageXYOpenImages(Object[] targets, BufferedImage s) throws IOException, Exception {
        NativeArray result = new NativeArray(1);       
        final DoGSIFTEngine engine = new DoGSIFTEngine();                
        
        // The image is re-encoded to PNG bytes because OpenIMAJ reads images from a stream.
        MBFImage query = ImageUtilities.readMBF(getInputStream(s));
        LocalFeatureList<Keypoint> sourceKeypoints = engine.findFeatures(query.flatten());    
        
        for (int i = 0; i < targets.length; i++) {
            Object obj = targets[i];
            // Each target must be a BufferedImage; a String causes a ClassCastException here.
            NativeObject n = findImageXYOpenImage((BufferedImage) targets[i], sourceKeypoints, query, s.getWidth(), s.getHeight());
            result.put(i, result, n);
            if (n != null) break;            
        }
        
        return result;
    }    
    
    /**
     * Matches one target image against keypoints already computed for the screenshot, using the
     * same acceptance rules as findImageXYOpenImage(BufferedImage, BufferedImage).
     */
    public NativeObject findImageXYOpenImage(BufferedImage target, LocalFeatureList<Keypoint> sourceKeypoints, MBFImage query, int maxW, int maxH) throws Exception {
        NativeObject result = new NativeObject();
        List<Pair<Keypoint>> match = new ArrayList<Pair<Keypoint>>();
        final DoGSIFTEngine engine = new DoGSIFTEngine();
                
        MBFImage t = ImageUtilities.readMBF(getInputStream(target));
        int w = target.getWidth();
        int h = target.getHeight() ;         
        
        LocalFeatureList<Keypoint> targetKeypoints = engine.findFeatures(t.flatten());
        match = getLocalMatches(sourceKeypoints, targetKeypoints);
        // The match count may not be larger than the number of target keypoints.
        if (match != null && match.size() <= targetKeypoints.size()) {
            result = getNeighbors(w,h, match);
            
            // A hit needs more than a quarter of the target keypoints (integer division) inside
            // the best window, e.g. 37 keypoints gives 9, so at least 10 are needed; the centre
            // must also lie within the screenshot.
            if (result != null && (Integer) result.get("v") > targetKeypoints.size()/4
                    && (Integer) result.get("x") <= query.getWidth()
                    && (Integer) result.get("y") <= query.getHeight()) {
                System.out.println("Imagen SI existe");
                return result;
            }
        }
        
        System.out.println("Imagen NO existe");
        return null;
    }

    /**
     * Keeps only the keypoint matches that agree with a single homography fitted by RANSAC, which
     * removes scattered false matches.
     */
    private List<Pair<Keypoint>> getLocalMatches(LocalFeatureList<Keypoint> sourceKeypoints,
                                                 LocalFeatureList<Keypoint> targetKeypoints) {
        new BasicMatcher(50);
        // RANSAC with a residual limit of 5.0, at most 1500 iterations, stopping once half the
        // matches are inliers, with no refinement.
        RobustHomographyEstimator modelFitter = new RobustHomographyEstimator(5.0,1500,
                                                                              new RANSAC.PercentageInliersStoppingCondition(0.5), HomographyRefinement.NONE);                
        // The basic matcher, built with a threshold of 8, proposes candidate pairs, and the
        // consistent matcher filters them through the model fitter.
        LocalFeatureMatcher<Keypoint> matcher = new ConsistentLocalFeatureMatcher2d<Keypoint>(new FastBasicKeypointMatcher<Keypoint>(8),modelFitter);
        
        System.out.println("SourcePoints: "+ sourceKeypoints);
        System.out.println("TargetPoints: "+ targetKeypoints);
        
        // The screenshot keypoints are the model and the target keypoints are the query.
        matcher.setModelFeatures(sourceKeypoints);    
        matcher.findMatches(targetKeypoints);
        
        System.out.println("Matches: "+ matcher.getMatches().size());
        System.out.println("Targets: "+ targetKeypoints.size());
        
        return matcher.getMatches();
    }
    
    /**
     * Works like the precomputed overload, but extracts the screenshot features on each call, so
     * repeated lookups on one screen cost more.
     */
    public NativeObject findImageXYOpenImage(BufferedImage target, BufferedImage source) throws Exception {
        NativeObject result = new NativeObject();
        List<Pair<Keypoint>> match = new ArrayList<Pair<Keypoint>>();
        final DoGSIFTEngine engine = new DoGSIFTEngine();
        
        MBFImage query = ImageUtilities.readMBF(getInputStream(source));
        MBFImage t = ImageUtilities.readMBF(getInputStream(target));
        
        LocalFeatureList<Keypoint> sourceKeypoints = engine.findFeatures(query.flatten());
        
        LocalFeatureList<Keypoint> targetKeypoints = engine.findFeatures(t.flatten());
        match = getLocalMatches(sourceKeypoints, targetKeypoints);
        int w = target.getWidth();
        int h = target.getHeight();            
        
        if (match != null && match.size() <= targetKeypoints.size()) {
            result = getNeighbors(w,h, match);
            
            if (result != null && (Integer) result.get("v") > targetKeypoints.size()/4
                    && (Integer) result.get("x") <= query.getWidth()
                    && (Integer) result.get("y") <= query.getHeight()) {
                System.out.println("Imagen SI existe");
                return result;
            }
        }
        
        System.out.println("Imagen NO existe");
        return null;
    }

    /**
     * Only these two characters are removed; other punctuation stays in the target.
     */
    private String cleanString(String value) {
        value = value.replace("‘", "");
        value = value.replace("\n", "");
        return value;
    }

    /**
     * Merges a group of word spans into one phrase. The coordinates are taken from each title
     * attribute, between its first five characters and its last semicolon. The result is the
     * centre of the box from the first word's top-left to the last word's bottom-right, together
     * with the mean threshold attribute. The list must not be empty.
     */
    private NativeObject getDataXY(List<DomElement> list) {
        NativeObject result = new NativeObject();
        int cont=0;
        Double sum = 0.0;
        String word ="";
        
        for (DomElement domElement : list) {
            cont++;
            String d = domElement.getAttribute("title");
            
            word = word.isEmpty() ? domElement.getTextContent() : 
                    word + " " + domElement.getTextContent();
            
            // Expects four space-separated integers in the order x1 y1 x2 y2.
            String[] currencies = 
                    d.substring(5, d.lastIndexOf(";")).split(" ");
           
            // The first word sets all four corners; later words only move the bottom-right corner.
            if (result.get("x1") == null || result.get("y1") == null) {
                result.put("x1", result, currencies[0]);
                result.put("y1", result, currencies[1]);
                result.put("x2", result, currencies[2]);
                result.put("y2", result, currencies[3]);
            }
            else {
                // Stored as Integer here but as String above, which is why the centre is read back
                // through toString.
                result.put("x2", result, Integer.parseInt(currencies[2]));
                result.put("y2", result, Integer.parseInt(currencies[3]));
            }
            
            // Every span must carry the threshold attribute that the matching loop sets, or
            // parseDouble fails.
            sum = sum + Double.parseDouble(domElement.getAttribute("threshold"));
        }
        
        // For example, with a first box of 10 20 50 40 and a last box of 60 22 120 42, the centre
        // is x=(10+120)/2=65 and y=(20+42)/2=31.
        int x = (Integer.parseInt(result.get("x1").toString()) + 
                Integer.parseInt(result.get("x2").toString()))/2;
        int y = (Integer.parseInt(result.get("y1").toString()) + 
                Integer.parseInt(result.get("y2").toString()))/2;
            
        // Replaces the corner map with a fresh object, so callers only see threshold, word, x and
        // y.
        result = new NativeObject();
        result.put("threshold", result, sum/cont);
        result.put("word", result, word);
        result.put("x", result, x);
        result.put("y", result, y);
        
        return result;
    }

    /**
     * Draws on the given image itself, not a copy, and then saves it as PNG; xy must hold Integer
     * x and y values, as the lookups produce.
     */
    public void drawCircle(NativeObject xy, BufferedImage bi, String file) throws Exception {
        Graphics2D g = bi.createGraphics();
                
        int x = (Integer) xy.get("x");
        int y = (Integer) xy.get("y");

        g.setColor(Color.RED);
        // A filled dot of radius 5 with rings of radius 5, 10, 20 and 40 around the point.
        g.fillOval(x-5, y-5, 10, 10);
        
        g.setColor(Color.RED);        
        
        g.drawOval(x-5, y-5, 10, 10);
        g.drawOval(x-10, y-10, 20, 20);
        g.drawOval(x-20, y-20, 40, 40);
        g.drawOval(x-40, y-40, 80, 80);
              
        g.dispose();
        ImageIO.write(bi, "png", new File(file));
    }
    
    
    /**
     * An unknown name throws IllegalArgumentException and leaves the current type unchanged.
     */
    public void setImgComparisonType(String type) throws Exception {
        imageComparisonType = ImageComparisonType.valueOf(type);
    }    

        
    /**
     * Places a window the size of the target around the second keypoint of each pair and counts
     * how many pairs' second keypoints fall strictly inside it. The densest window wins, ties keep
     * the earliest, and an empty list gives null.
     */
    private NativeObject getNeighbors(int w, int h, List<Pair<Keypoint>> sourceList) throws Exception {
        NativeObject no = null;
        int max = 0;
        
        for(Pair<Keypoint> pair : sourceList) {
            Keypoint target = pair.getFirstObject();
            Keypoint source = pair.getSecondObject();
            int cont = 0;
            // Integer halves keep the window centred: with a keypoint at (100.7, 50.2), w=40 and
            // h=20, the window is 80..120 by 40..60 and the reported centre is (100, 50).
            int x1 = (int) source.getX() - (w/2);
            int y1 = (int) source.getY() - (h/2);
            int x2 = (int) source.getX() + (w/2);
            int y2 = (int) source.getY() + (h/2);
            
            for(Pair<Keypoint> pair1 : sourceList) {          
                Keypoint source1 = pair1.getSecondObject();
                int x = (int) source1.getX();
                int y = (int) source1.getY();

                // The bounds are exclusive, so a point lying exactly on the window edge is not
                // counted.
                if (x > x1 && x < x2 && y > y1 && y < y2) {
                    cont++;
                }                
            }
            
            // The strict comparison keeps the first window found among equal counts.
            if (cont > max) {
                max = cont;
                no = new NativeObject();
                no.put("x", no, (x1+x2)/2);
                no.put("y", no, (y1+y2)/2);
                no.put("v", no, cont);
            }
        }
        
        return no;
        
    }    
    
    /**
     * Averages the centres of every neighbour whose count v equals max, and returns null when max
     * is zero or below.
     */
    private NativeObject getMaxNeighbors(int max, List<NativeObject> listNeighbors) throws Exception {
        int x = 0;
        int y = 0;
        int cont = 0;

        for (NativeObject neighbor: listNeighbors) {
            if (max == (Integer) neighbor.get("v")) {
                x += (Integer) neighbor.get("x");
                y += (Integer) neighbor.get("y");
                cont++;
            }
        }

        if (max > 0) {
            NativeObject result = new NativeObject();
            result.put("x", result, x/cont);
            result.put("y", result, y/cont);

            return result;
        }
        else {
            return null;
        }
    }

    /**
     * PNG keeps the pixels lossless through the byte round trip; closing a ByteArrayOutputStream
     * has no effect on the bytes already copied.
     */
    private InputStream getInputStream(BufferedImage buffer) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        ImageIO.write(buffer, "png", baos);
        baos.flush();
        byte[] imageInByte = baos.toByteArray();
        baos.close();
        InputStream in = new ByteArrayInputStream(imageInByte);
        
        return in;
    }
    
}
