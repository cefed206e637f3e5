/*
 * Holds only a package-visible kernelID value, with no behaviour of its own.
 */
package com.tallezo.openmaple;

public class KernelObject {
	long kernelID;
}
