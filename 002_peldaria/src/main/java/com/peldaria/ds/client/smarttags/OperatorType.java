/*
 * Enumerates comparison, text-matching, element-state, static-text and custom script operators as
 * lowercase constants.
 */
package com.peldaria.ds.client.smarttags;

public enum OperatorType {
equals,
notEquals,
contains,
doesNotContain,
lessThan,
greaterThan,
lessOrEqual,
greaterOrEqual,
startsWith,
endsWith,
staticText,
elementExists,
elementNotExists,
customJS,
elementEnabled,
elementDisabled;
}
