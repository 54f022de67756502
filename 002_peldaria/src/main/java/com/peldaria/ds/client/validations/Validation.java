package com.peldaria.ds.client.validations;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Objects;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * A check of the page: when its trigger holds (text or element in the source, image on the screen, js, always,
 * manual), its target is checked; passType "pass" wants the check to hold, "fail" wants it not to, "js:expr" says
 * which one. Images are base64 encoded in the JSON form.
 */
public class Validation {

	public enum TriggerType {
	text,
	element,
	image,
	js,
	always,
	manual;
	}

	public enum ValidationType {
	text,
	image,
	element,
	elementText,
	js;
	}

	public String name;
	public boolean disabled;
	public TriggerType triggerType;
	public String match;
	public BufferedImage imageMatch;
	public ValidationType validationType;
	public String target;
	public String locator;
	public BufferedImage imageTarget;
	public String passType;

	/** Equal for validations with the same trigger, so that the trigger is evaluated once. */
	public int matchId() {
		return Objects.hash(triggerType, triggerType == TriggerType.image ? imageMatch : match);
	}

	public JSONObject toJSON() throws Exception {
		final JSONObject jsonObj = new JSONObject();
		jsonObj.put("name", name);
		jsonObj.put("disabled", disabled);
		jsonObj.put("triggerType", triggerType.toString());
		jsonObj.put("match", match);
		jsonObj.put("imageMatch", encode(imageMatch));
		jsonObj.put("validationType", validationType.toString());
		jsonObj.put("target", target);
		jsonObj.put("locator", locator);
		jsonObj.put("imageTarget", encode(imageTarget));
		jsonObj.put("passType", passType);
		return jsonObj;
	}

	public static Validation fromJSON(final JSONObject obj) throws Exception {
		final Validation validation = new Validation();
		validation.name = obj.getString("name");
		validation.disabled = obj.optBoolean("disabled");
		validation.triggerType = TriggerType.valueOf(obj.getString("triggerType"));
		validation.match = obj.optString("match", null);
		validation.imageMatch = decode(obj.optString("imageMatch", null));
		validation.validationType = ValidationType.valueOf(obj.getString("validationType"));
		validation.target = obj.optString("target", null);
		validation.locator = obj.optString("locator", null);
		validation.imageTarget = decode(obj.optString("imageTarget", null));
		validation.passType = obj.optString("passType", "pass");
		return validation;
	}

	private static String encode(BufferedImage image) throws Exception {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}

	private static BufferedImage decode(String base64) throws Exception {
		if (base64 == null || base64.isEmpty()) {
			return null;
		}
		return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
	}
}
