/*
 * Holds the shared constants for the widget detectors. Event ids and detect levels pick timing
 * limits, and there are millisecond thresholds for run time and view drawing. For memory reports
 * there are size limits, a minimum interval between reports, broadcast prefixes and intent extra
 * keys. DetectorHelper maps event ids onto the millisecond limits, and FFPMCollectManager reads
 * the memory limits and the special-widget list.
 */
package com.evmerel.widget.common.util.detector;

import java.util.ArrayList;

public final class DetectorConstant {

    public static final int DEFAULT_DETECT_ID = 201505;

    public static final String DETECTOR_TAG_INVALID = "";

    public static final int DETECTOR_ID_INVALID = -1;

    /**
     * Matched by the switches in DetectorHelper; any other value takes each switch's default
     * branch.
     */
    public static final class EVENT_ID{
        public static final int EVENT_INVALID = -1;

        public static final int EVENT_INIT = 0;

        public static final int EVENT_UPDATE = 1;

        public static final int EVENT_ANIM = 2;
    }

    /**
     * The values 0, 1 and 2 line up with the EVENT_ID values, so a level passed to
     * DetectorHelper.getRuntimeMills selects the strict, normal or lenient limit.
     */
    public static final class DETECT_LEVEL{

        public static final int LEVEL_STRICT = 0;

        public static final int LEVEL_NORMAL = 1;

        public static final int LEVEL_LENIENT = 2;
    }

    public static final class RUN_TIME_DESC {
        public static final int SCALE_FRACTION = 2;

        //strict level
        public static final int STRICT_MILLS = 60;

        //normal level
        public static final int NORMAL_MILLS = 120;

        //lenient level
        public static final int LENIENT_MILLS = 200;
    }

    public static final class VIEW_DRAW_DESC{
        public static final int SCALE_FRACTION = 1;

        //strict level
        public static final int STRICT_MILLS = 60;

        //normal level
        public static final int NORMAL_MILLS = 150;

        //lenient level
        public static final int LENIENT_MILLS = 200;

        /**
         * default detect frames for continue view drawing
         */
        public static final int DEFAULT_DETECT_FRAMES = 1;

    }

    public static final class MEMORY_INFO {
        /**
         * if over max memory size, the widget process memory is reported
         */
        public static final long WIDGET_MAX_MEMORY_SIZE = 35 * 1024; //35M

        /**
         * widgets that use the special max memory size
         */
        public static final ArrayList<String> SPECIAL_WIDGET_LIST = new ArrayList<>();

        /**
         * special widget max memory size
         */
        public static final long SPECIAL_WIDGET_MAX_MEMORY_SIZE = 100 * 1024; //100M

        /**
         * 1000 * 3600 * 24 = 86,400,000 ms, compared against SystemClock.elapsedRealtime()
         * differences; the product fits in an int.
         */
        public static final long MEMORY_MIN_REPORT_TIME_INTERVAL = 1000 * 3600 * 24;

        /**
         * A prefix; DetectorHelper appends the widget name to build the full action, and does the
         * same with the permission prefix below.
         */
        public static final String MEMORY_NOTIFY_ACTION = "com.vivo.widget.memory_action_";

        public static final String MEMORY_NOTIFY_PERMISSION = "com.vivo.widget.memory_permission_";

        /**
         * Intent extra keys for the memory snapshot and the optional caller bundle.
         */
        public static final String KEY_MEMORY_INFO = "key_memory_info";

        public static final String KEY_MEMORY_BUNDLE = "key_memory_bundle";
    }
}
