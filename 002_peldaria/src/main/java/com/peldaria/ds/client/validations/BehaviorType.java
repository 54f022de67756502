package com.peldaria.ds.client.validations;

/**
 * What a failed check does: fail now, fail when the script ends, or only warn.
 */
public enum BehaviorType {
Fail,
FailAtEnd,
Warning;
}
