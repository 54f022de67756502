package com.peldaria.ds.client.smarttags;

/**
 * Kind of element a smart tag stands for.
 */
public enum SmartTagType {
button,
input,
text,
image,
container;
}
