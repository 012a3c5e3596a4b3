package utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.core.ModuleManager;
import com.vivo.vcodeimpl.db.interf.VersionInfo;
import com.vivo.vcodeimpl.net.PostEventDataDto;

import java.util.List;

/**
 * Stand-in for the analytics (vcode) SDK: the common upload parameters of a module.
 */
public final class ParamsUtil {
    /** The version of the module's package, or null when it is not installed. */
    public static VersionInfo getVersionInfo(String moduleId) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(moduleId, 0);
            return new VersionInfo(String.valueOf(info.versionCode), info.versionName);
        } catch (Exception e) {
            return null;
        }
    }

    /** Fills the module and device parameters; the requested identifiers are the caller's part. */
    public static void fillCommonParams(PostEventDataDto dto, ModuleManager.ModuleConfig config, VersionInfo versionInfo, List<String> params) {
        dto.setMid(config.moduleId);
        if (versionInfo != null) {
            dto.setMvc(versionInfo.versionCode);
            dto.setMvn(versionInfo.versionName);
        }
        dto.setAdro(Build.VERSION.RELEASE);
        dto.setCm(Build.MODEL);
    }
}
