/*
 * Describes one pending file upload as a database row. On top of the base entity's id, rid,
 * module, event and time fields, it carries a server-issued file id, a running retry count, the
 * upload address and a map of shared report parameters. Every instance reports the same type tag,
 * "file", and toString joins all these fields into one line for logging.
 */
package app.filedb;

import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodeimpl.db.interf.DbEntity;

import java.util.Map;

/**
 * 统一文件存储类
 *
 */
public final class FileDbEntity extends DbEntity {
    /**
     * 文件后端返回文件ID
     */
    public String fileId;
    /**
     * 文件上传累加重试次数
     */
    public int retryTimes;
    /**
     * 文件上传地址
     */
    public String url;
    /**
     * 文件上报公共参数
     */
    public Map<String, String> params;

    public FileDbEntity() {
        super();
    }

    /**
     * Sets only rid from the base class; the upload fields stay null or zero until their setters
     * run.
     */
    public FileDbEntity(String rid) {
        this.rid = rid;
    }

    @Override
    public final String getType() {
        return "file";
    }

    public final void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public final void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setParams(Map<String, String> params) {
        this.params = params;
    }

    public final String getFileId() {
        return fileId;
    }

    public final int getRetryTimes() {
        return retryTimes;
    }

    public final String getUrl() {
        return url;
    }

    public final Map<String, String> getParams() {
        return params;
    }

    @Override
    public final String toString() {
        return StringUtil.concat("FileDbEntity{", "id=", id, ", moduleId='", moduleId,
                ", eventId='", eventId, ", startTime='", eventTime, ", fileId=", fileId,
                ", retryTimes=", retryTimes, ", url=", url, ", mParams =", params, '}');
    }
}
