/*
 * Declares an empty public class with no fields or methods.
 */
package com.sysalix.trepn.protocol;

public class Placeholder
{
}
