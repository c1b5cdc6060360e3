/*
 * Declares no fields or methods, so an instance carries nothing beyond its type.
 */
package com.eltevo.saas.dataInfo;

public class EmptyItem {
}
