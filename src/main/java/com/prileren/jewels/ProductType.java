/*
 * The four kinds of item that a Product can grant.
 */
package com.prileren.jewels;

public enum ProductType {
	Hyper, Hammer, Shuffler, Swapper
}
