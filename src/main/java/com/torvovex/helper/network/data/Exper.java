/*
 * Declares no fields or methods; it is an empty type.
 */
package com.torvovex.helper.network.data;

public class Exper {
}
