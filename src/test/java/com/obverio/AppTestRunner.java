package com.obverio;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all 15 carries stray org.apache.http.* classes, and the sandbox class loader prefers android-all over the
 * class path, which mixes them with httpclient 4.5.14: keep org.apache.http out of the sandbox so that those classes
 * come from the class path. The local replacement server (stubs.backend) and {@link TestBackend} stay outside
 * too, so that every test class shares the one server, started before any app code reads its address.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // The shared server starts when the runner is built, before any sandboxed app class reads
        // its address.
        TestBackend.get();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // This only adds exclusions to Robolectric's default configuration. The trailing dots make
        // the package names match as prefixes.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("stubs.backend.")
                .doNotAcquireClass("com.obverio.TestBackend")
                .build();
    }
}
