/*
 * Declares an empty final class with no fields or methods.
 */
package com.cyririx.common;

public final class PlaceholderHolder {
}
