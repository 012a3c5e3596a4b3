// Stand-in for the launcher's progress callback of a backup (the launcher is outside code): the app reports
// to it while it packs its data, then hands it the packed file's uri.
package com.evmerel.launcher2.transfer.pack;

import android.net.Uri;

interface IPackageProgress {
    void packageProgress(int progress);
    void finishPackage(in Uri uri);
}
