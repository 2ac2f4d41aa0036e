/*
 * Adds nothing, so it gives a concrete class for SlidingMenuBuilderBase.
 */
package com.milario.prilelix.utilities.slidingmenu;

public class SlidingMenuBuilderConcrete extends SlidingMenuBuilderBase{
}
