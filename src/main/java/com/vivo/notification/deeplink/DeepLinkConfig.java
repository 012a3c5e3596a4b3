/*
 * Declares a namespace interface with six nested interfaces, each paired with a Companion holder
 * class that exposes one static instance. No type here declares constants or methods beyond that
 * instance.
 */
package com.vivo.notification.deeplink;

public interface DeepLinkConfig {

    public static final class Companion {
        /**
         * Created once when the class initializes; the private constructor keeps it the only
         * instance, and every nested Companion below repeats the same pattern.
         */
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }

    /**
     * Like its five siblings below, this nested interface declares nothing except its own
     * Companion holder.
     */
    public interface DeeplinkPurpose {

        public static final class Companion {
            static final Companion $$INSTANCE = new Companion();

            private Companion() {
            }
        }
    }

    public interface DeepLinkType {

        public static final class Companion {
            static final Companion $$INSTANCE = new Companion();

            private Companion() {
            }
        }
    }

    public interface OpParamKey {

        public static final class Companion {
            static final Companion $$INSTANCE = new Companion();

            private Companion() {
            }
        }
    }

    public interface OperatePath {

        public static final class Companion {
            static final Companion $$INSTANCE = new Companion();

            private Companion() {
            }
        }
    }

    public interface ParamKey {

        public static final class Companion {
            static final Companion $$INSTANCE = new Companion();

            private Companion() {
            }
        }
    }

    public interface NegativeScreenId {

        public static final class Companion {
            static final Companion $$INSTANCE = new Companion();

            private Companion() {
            }
        }
    }
}
