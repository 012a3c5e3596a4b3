/*
 * An IOException with an integer error code and its own message field; getMessage returns that
 * field, not a message passed to the superclass.
 */
package app.sysinfo;

import androidx.annotation.NonNull;

import java.io.IOException;

public final class CustomException extends IOException {
    public int errorCode;
    public String message;

    @Override // java.io.IOException, java.lang.Throwable
    public final String getMessage() {
        return this.message;
    }

    @Override // java.lang.Object
    @NonNull
    public final String toString() {
        // For errorCode 3 and message "timeout" this gives CustomException[error=3, msg=timeout].
        StringBuilder sb2 = new StringBuilder("CustomException[error=");
        sb2.append(this.errorCode);
        sb2.append(", msg=");
        sb2.append(this.message);
        sb2.append("]");
        return sb2.toString();
    }
}
