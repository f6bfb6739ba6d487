// Stand-in for the desugar build tool's runtime ThrowableExtension (build-tool runtime, not served,
// see PLAN.md): on this JVM a throwable prints its own stack trace.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
