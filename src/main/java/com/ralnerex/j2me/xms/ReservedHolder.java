/*
 * Empty class with no members or behaviour.
 */
package com.ralnerex.j2me.xms;

public final class ReservedHolder
{
}
