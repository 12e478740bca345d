package com.branoro.aircondition.obm.activity.base;

/**
 * The screen contract under the name the activity.base classes use. It is the same contract as
 * newversion.action.IBaseAction and adds nothing, so every implementer is one of those too.
 */
public interface IBaseAction extends com.branoro.aircondition.obm.newversion.action.IBaseAction {
}
