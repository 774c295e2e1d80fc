/*
 * Declares an empty class with no fields or methods.
 */
package com.dalrelin.playervd.youtube.utils;

public class FullScreenHelperService {
}
