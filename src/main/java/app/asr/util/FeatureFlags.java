/*
 * Compile-time boolean switches grouped into debug and trace options, all currently DISABLED. As
 * static final constants their values are inlined into the code that reads them, so changing one
 * needs that code recompiled.
 */
package app.asr.util;

public class FeatureFlags {

    public static final boolean ENABLED = true;
    public static final boolean DISABLED = false;

    public static class DebugFlags {
        public static final boolean OPTION_ONE = DISABLED;
        public static final boolean OPTION_TWO = DISABLED;

    }

    public static class TraceFlags {
        public static final boolean OPTION_ONE = DISABLED;
        public static final boolean OPTION_TWO = DISABLED;
        public static final boolean OPTION_THREE = DISABLED;

    }
}
