// Stand-in for Fabric (Crashlytics' host, not served): the first Fabric set up with
// with() is kept with its kits and debug flag.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;
    public final Context context;
    public final Object[] kits;
    public final boolean debuggable;

    private Fabric(Builder builder) {
        context = builder.context;
        kits = builder.kits;
        debuggable = builder.debuggable;
    }

    public static synchronized Fabric with(Fabric fabric) {
        if (singleton == null) {
            // This stub never starts the kits it keeps, unlike Fabric, which initializes each kit
            // on the first with().
            singleton = fabric;
        }
        return singleton;
    }

    public static class Builder {
        private final Context context;
        private Object[] kits = new Object[0];
        private boolean debuggable;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder kits(Object... kits) {
            this.kits = kits;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(this);
        }
    }
}
