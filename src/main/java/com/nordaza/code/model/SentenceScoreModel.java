/*
 * Declares a serializable type with no fields or methods.
 */
package com.nordaza.code.model;

import java.io.Serializable;

public class SentenceScoreModel implements Serializable {
}
