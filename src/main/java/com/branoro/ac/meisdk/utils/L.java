package com.branoro.ac.meisdk.utils;

/**
 * The chat module logs through the app's log manager (com.branoro.util.L), whose static
 * d/i/e methods it inherits.
 */
public class L extends com.branoro.util.L {
}
