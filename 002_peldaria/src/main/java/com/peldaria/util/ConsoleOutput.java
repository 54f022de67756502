/*
 * Prints text to standard output between two divider lines, one bordered row per line.
 */
package com.peldaria.util;

public class ConsoleOutput {

	public static void print(String text) {
		String[] lines = text.split("\n");
		String divider ="==============================================================================";
		int segment = divider.length();
		
		System.out.println(divider);
		for (int i=0; i < lines.length; i++) {
			System.out.print("| ");
			System.out.print(lines[i]);
			// Pads so a row of up to divider width minus three characters, prefix and bar
			// included, matches the divider.
			for (int j=lines[i].length(); j <= segment-4 ; j++) {
				System.out.print(" ");
			}
			System.out.println("|");
		}
		System.out.println(divider);
	}
	
}
