/*
 * Declares an empty public class with no members of its own.
 */
package com.telsatix.lib;

public class a {
}
