/*
 * Runs Tesseract OCR on images and returns either plain text or an HtmlPage built from hOCR
 * output. A static initializer copies the English trained data from the classpath into a temporary
 * directory once per class load, and each instance points its own Tesseract at that shared
 * directory. Every OCR method decodes or takes an image, sets the hOCR flag, then calls doOCR.
 */
package com.peldaria.servicesuite.ocr;

import com.peldaria.enterprise.tool.util.StreamUtils;
import com.peldaria.servicesuite.html.HtmlManager;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.sourceforge.tess4j.Tesseract;

public class OcrManager {

	/**
	 * Per-instance engine whose hOCR flag persists between calls, which is why each OCR method
	 * sets it just before doOCR.
	 */
	private final Tesseract tesseract = new Tesseract();
	private static File tessdata;
    
    static {
    	// Failures are printed and not rethrown, so the class still loads even if the data could
    	// not be extracted.
    	try {
    		Path tempDirWithPrefix = Files.createTempDirectory("ocr");
    		tessdata = tempDirWithPrefix.toFile();
    		byte[] data = StreamUtils.readBynaryStream(OcrManager.class.getResourceAsStream("/com/peldaria/servicesuite/ocr/tessdata/eng.traineddata"));
    		File eng = new File(tessdata.getAbsoluteFile()+"/eng.traineddata");
			try ( FileOutputStream fos = new FileOutputStream(eng); ) {
				fos.write(data);
			}
			// The same bytes are also written into a tessdata subfolder, so the file exists both
			// directly in the datapath and in datapath/tessdata.
			File tessdataDir = new File(tessdata.getAbsoluteFile()+"/tessdata/");
			tessdataDir.mkdir();
			File engCopy = new File(tessdata.getAbsoluteFile()+"/tessdata/eng.traineddata");
			try ( FileOutputStream fos = new FileOutputStream(engCopy); ) {
				fos.write(data);
			}
			eng.deleteOnExit();
			engCopy.deleteOnExit();
			tessdataDir.deleteOnExit();
			tessdata.deleteOnExit();
    	} catch (Exception e) {
    		e.printStackTrace();
    	} 
    }
    
    public OcrManager(){
    	tesseract.setDatapath(tessdata.getAbsolutePath());
    	tesseract.setLanguage("eng");
    	tesseract.setHocr(true);
    }
    
	public String doOcr(byte[] io) throws Exception{
		return doOcr(new ByteArrayInputStream(io));
	}
	
	public String doOcr(InputStream io) throws Exception{
		// ImageIO.read returns null when no installed reader recognizes the stream's format.
		BufferedImage priceImg = ImageIO.read(io);
		tesseract.setHocr(false);
		return tesseract.doOCR(priceImg);
	}
	
	public String doOcr(BufferedImage priceImg) throws Exception{
		tesseract.setHocr(false);
		return tesseract.doOCR(priceImg);
	}
	
	
	
	
	public HtmlPage doHtmlOcr(byte[] io) throws Exception{
		return doHtmlOcr(new ByteArrayInputStream(io));
	}
	
	public HtmlPage doHtmlOcr(InputStream io) throws Exception{
		BufferedImage priceImg = ImageIO.read(io);
		tesseract.setHocr(true);
		// With hOCR on, doOCR returns HTML markup, which HtmlManager.createPage turns into the
		// page.
		return HtmlManager.createPage(tesseract.doOCR(priceImg));
	}
	
	public HtmlPage doHtmlOcr(BufferedImage priceImg) throws Exception{
		tesseract.setHocr(true);
		return HtmlManager.createPage(tesseract.doOCR(priceImg));
	}
}
