// Stand-in for the launcher's backup/restore binder interface (the launcher is outside code): the app's
// LauncherTranslateDataService implements it, the launcher calls it.
package com.evmerel.launcher2.transfer.pack;

import com.evmerel.launcher2.transfer.pack.IPackageProgress;

interface ILauncherTranslateData {
    void packageData(IPackageProgress progress);
    void restore();
    void write(in byte[] data, int start, int end);
    void writeFinish();
    long getPackageDataSize();
}
