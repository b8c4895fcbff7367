/*
 * Declares a public class in the model package with no fields or methods.
 */
package com.obbenex.sdk.model;

public class DkmBindModel {
	
}
