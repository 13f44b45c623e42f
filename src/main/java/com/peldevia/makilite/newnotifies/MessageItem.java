/*
 * Empty class with no fields or methods, holding no state.
 */
package com.peldevia.makilite.newnotifies;

public class MessageItem
{
}
