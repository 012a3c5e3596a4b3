/*
 * Declares a set of marker types nested in one interface: two plain interfaces and nine annotation
 * types retained at runtime, which reflection can therefore read from whatever they mark. Every
 * nested type holds only a Companion class with a private constructor and one static instance,
 * $$INSTANCE. None of them declares any other member, and nothing here reads or sets values.
 */
package com.vivo.common.dataReport.version;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface DataCollectKey {
    interface ParamKey{
        /**
         * The private constructor makes $$INSTANCE the only Companion that can exist. The field is
         * package-private because it sits in a class rather than in the interface itself.
         */
        final class Companion {
            private Companion(){}
            static final Companion $$INSTANCE=new Companion();
        }
    }

    interface SingleID{
        final class Companion {
            private Companion(){}
            static final Companion $$INSTANCE=new Companion();
        }

    }
    /**
     * It declares no elements, so applying it conveys nothing beyond its presence on the marked
     * element.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface WhereWidgetViewFrom
    {
        final class Companion{
            private Companion(){}
            static final Companion $$INSTANCE=new  Companion();
        }

    }


    @Retention(RetentionPolicy.RUNTIME)
    @interface HorizontalSliding
    {
        final class Companion{
            private Companion(){}
            static final Companion $$INSTANCE=new  Companion();
        }

    }


    @Retention(RetentionPolicy.RUNTIME)
    @interface ResourceDownloadSucceed
    {
        final class Companion{
            private Companion(){}
            static final Companion $$INSTANCE=new  Companion();
        }
    }


    @Retention(RetentionPolicy.RUNTIME)
    @interface IsLogin
    {
        final class Companion{
            private Companion(){}
            static final Companion $$INSTANCE=new  Companion();
        }
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface ResourceIsDownload
    {
        final class Companion{
            private Companion(){}
            static final Companion $$INSTANCE=new  Companion();
        }
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface  ResourceDownloadDialogClickValue
    {
        final class Companion{
            private Companion(){}
            static final Companion $$INSTANCE=new  Companion();
        }
    }


    @Retention(RetentionPolicy.RUNTIME)
    @interface NetWorkValue
    {
        final class Companion{
            private Companion(){}
            static final Companion $$INSTANCE=new  Companion();
        }
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface ResourceDownloadDialogExpValue
    {
        final class Companion{
            private Companion(){}
            static final Companion $$INSTANCE=new  Companion();
        }
    }





    @Retention(RetentionPolicy.RUNTIME)
    @interface WidgetStatusValue
    {
        final class Companion{
            private Companion(){}
            static final Companion $$INSTANCE=new  Companion();
        }
    }
}
