package com.branoro.aircondition.obm;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

/** Runs a test class as the app under the package name com.branoro.toshiba (the build's second resources file). */
public class ToshibaRunner extends RobolectricTestRunner {

    public ToshibaRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties properties = loadBuildSystemApiProperties();
        properties.setProperty("android_resource_apk",
                properties.getProperty("android_resource_apk").replace("resources.ap_", "resources-toshiba.ap_"));
        return properties;
    }
}
