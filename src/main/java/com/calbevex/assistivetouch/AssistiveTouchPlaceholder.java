/*
 * An empty public class with no fields, methods or behavior.
 */
package com.calbevex.assistivetouch;

public class AssistiveTouchPlaceholder {
}
