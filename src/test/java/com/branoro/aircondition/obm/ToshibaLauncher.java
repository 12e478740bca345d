package com.branoro.aircondition.obm;

import org.junit.runner.RunWith;

/**
 * The start of the app as com.branoro.toshiba (the old home list), the same as Launcher.
 * Run with: mvn -B -q test -Dtest=ToshibaLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(ToshibaRunner.class)
public class ToshibaLauncher extends Launcher {
}
