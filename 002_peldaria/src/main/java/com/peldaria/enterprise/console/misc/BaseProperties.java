package com.peldaria.enterprise.console.misc;

import com.peldaria.enterprise.console.data.TMData;
import com.peldaria.enterprise.console.misc.xml.OptionsetT;

import java.io.File;
import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.transform.stream.StreamSource;

/**
 * The console's options, loaded from the encrypted properties file that PeldariaProperties saves.
 * The file is {@code peldaria.properties} in the directory the console started in, or the path given
 * by the system property {@code peldaria.properties.file}.
 */
public class BaseProperties {
	public static String currentDir = System.getProperty("user.dir");
	public static File file = new File(System.getProperty("peldaria.properties.file",
			new File(currentDir, "peldaria.properties").getPath()));
	public static BaseProperties properties = new BaseProperties();

	public TMOptionSet options = new TMOptionSet();

	private BaseProperties() {
		updateAux();
	}

	public static synchronized TMOptionSet getOptionSet(String name) {
		TMOptionSet set = properties.options.optionSets.get(name);
		if (set == null) {
			set = new TMOptionSet();
			properties.options.optionSets.put(name, set);
		}
		return set;
	}

	/**
	 * Reads the options again from the properties file (none when there is no file yet).
	 */
	public synchronized void updateAux() {
		if (!file.exists()) {
			return;
		}
		try {
			String xml = TMData.longDecrypt(file);
			OptionsetT root = JAXBContext.newInstance(OptionsetT.class).createUnmarshaller()
					.unmarshal(new StreamSource(new StringReader(xml)), OptionsetT.class).getValue();
			options = PeldariaProperties.process(root);
		} catch (Exception e) {
			System.out.println("Unable to load options");
			e.printStackTrace();
		}
	}
}
