/*
 * Enumerates four ways to pull a value: attribute, id, text or xpath.
 */
package com.peldaria.ds.client.smarttags;

public enum ExtractionType {
attribute,
id,
text,
xpath;
}
