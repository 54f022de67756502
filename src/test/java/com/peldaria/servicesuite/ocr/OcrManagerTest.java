package com.peldaria.servicesuite.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.junit.Test;

import com.gargoylesoftware.htmlunit.html.DomElement;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

public class OcrManagerTest {

	/**
	 * Draws the text black on white in 32-point sans-serif, with its baseline at y=50 inside the
	 * 80-pixel height. It starts at x=20, so anything past 620 pixels of text width falls outside
	 * the 640-pixel image and is lost.
	 */
	static BufferedImage line(String text) {
		BufferedImage image = new BufferedImage(640, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 640, 80);
		g.setColor(Color.BLACK);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 32));
		g.drawString(text, 20, 50);
		g.dispose();
		return image;
	}

	@Test
	public void readsARenderedLineAndItsHocrPage() throws Exception {
		OcrManager ocr = new OcrManager();
		BufferedImage image = line("Invoice total due today");
		assertEquals("Invoice total due today", ocr.doOcr(image).trim());

		HtmlPage page = ocr.doHtmlOcr(image);
		StringBuilder words = new StringBuilder();
		// In hOCR only spans of class ocrx_word are words, and each word's title must start with
		// its bounding box. Joined by single spaces, the words must give back the same line that
		// plain OCR read.
		for (DomElement span : page.getElementsByTagName("span")) {
			if (span.getAttribute("class").equals("ocrx_word")) {
				assertTrue(span.getAttribute("title").startsWith("bbox "));
				words.append(span.getTextContent().trim()).append(' ');
			}
		}
		assertEquals("Invoice total due today", words.toString().trim());
	}
}
