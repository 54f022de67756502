package com.peldaria.ds.client.smarttags;

public enum SubActionType {
Extractor,
Validator;
}
