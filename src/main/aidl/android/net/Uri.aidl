// The framework's Uri, declared for the aidl tool.
package android.net;

parcelable Uri;
