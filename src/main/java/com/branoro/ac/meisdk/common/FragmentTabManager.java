package com.branoro.ac.meisdk.common;

/**
 * The manager of a BaseFragment tab. BaseFragment only keeps a reference to it
 * (getManager()/setManager()); nothing in the app switches tabs through it.
 */
public class FragmentTabManager {
}
