/*
 * Declares an empty class with no fields or methods.
 */
package com.valleto.classes.valleto.utils;

public class EmptyPlaceholder {
}
