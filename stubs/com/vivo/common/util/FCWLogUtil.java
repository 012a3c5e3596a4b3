// Temporary copy of the app's own logger com/vivo/common/util/FCWLogUtil.kt (core area), which
// does not compile in this worktree yet: only the member OkHttpDns calls. Drop it at the merge.
package com.vivo.common.util;

import vivo.util.VLog;

public final class FCWLogUtil {
    public static final FCWLogUtil INSTANCE = new FCWLogUtil();

    public void e(String tag, String msg) {
        VLog.e(tag, msg);
    }
}
