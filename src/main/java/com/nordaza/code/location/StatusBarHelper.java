package com.nordaza.code.location;

/**
 * Declares no fields or methods.
 */
public class StatusBarHelper {
}
