// Stand-in for the analytics (vcode) SDK's upload callback, the members SingleUploader implements.
package request;

public interface Callback {
    void onSuccess(Object json);

    void onFailure(int errorCode, String msg);
}
