package com.peldaria.image;

import org.apache.commons.text.similarity.JaroWinklerSimilarity;

/**
 * Jaro-Winkler of two strings as a similarity (1.0 equal, 0.0 nothing in common): RobotClient keeps the words
 * whose value is at least its threshold. commons-text calls this measure JaroWinklerSimilarity.
 */
public class JaroWinklerDistance extends JaroWinklerSimilarity {
}
