/*
 * Declares an empty class with no fields or methods.
 */
package com.dordero.android.idrivesync;

public class MyCustomService {
}
