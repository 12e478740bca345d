/*
 * Abstract subclass of DataCollection that adds no members of its own.
 */
package com.branoro.aircondition.obm.newversion.application;

public abstract class MethodCollection extends DataCollection {

}
