package com.peldaria.ds.client.smarttags;

public enum WhenShouldEval {
preAction,
postAction;
}
