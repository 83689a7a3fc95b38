package com.renladex.bike.testutil;

import backendstub.BackendServer;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the backend stand-in started before the application is created. The stand-in's
 * classes (and the push service's) stay outside the sandbox, so every test and the app share the one
 * server and its state.
 */
public class BikeTestRunner extends RobolectricTestRunner {

    public BikeTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        BackendServer.startOnce();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(org.junit.runners.model.FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backendstub.")
                .doNotAcquirePackage("pushstub.")
                .build();
    }
}
