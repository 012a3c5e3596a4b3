/*
 * Builds endpoint addresses by appending fixed paths to one base address from
 * URLConfig.INSTANCE.getPHONE_GUARD_PARENT(). The public ones are exposed both as static constants
 * and through getters on a single instance.
 */
package com.vivo.common.net;

public final class URL {

    /**
     * The base is read once, when this class initialises, so a later change to URLConfig's value
     * does not reach these strings.
     */
    public final static String PARENT_DEVICE_BIND = URLConfig.INSTANCE.getPHONE_GUARD_PARENT() + "/v2/account/access";

    private final static String GET_MESSAGE_HISTORY = URLConfig.INSTANCE.getPHONE_GUARD_PARENT() + "/messageHistory";

    private final static String GET_CHILD_ACCOUNT_LISTS = URLConfig.INSTANCE.getPHONE_GUARD_PARENT() + "/bindList";

    public final static String PUSH_MESSAGE_CONFIRM = URLConfig.INSTANCE.getPHONE_GUARD_PARENT() + "/push/receive/confirm";

    public final static String GET_ACCOUNT_ROLE = URLConfig.INSTANCE.getPHONE_GUARD_PARENT() + "/account/role";

    public final static String GET_ANIM_RESOURCE_URL= URLConfig.INSTANCE.getPHONE_GUARD_PARENT() + "/v3/animation";

    public final static String GET_ALL_CHILD_INFO= URLConfig.INSTANCE.getPHONE_GUARD_PARENT() + "/widget/childList";

    private URL() {
    }

    /**
     * The getters return the same static strings, so URL.INSTANCE.getGET_ACCOUNT_ROLE() equals
     * URL.GET_ACCOUNT_ROLE.
     */
    public static final URL INSTANCE = new URL();

    public final String getPARENT_DEVICE_BIND() {
        return PARENT_DEVICE_BIND;
    }

    public final String getPUSH_MESSAGE_CONFIRM() {
        return PUSH_MESSAGE_CONFIRM;
    }

    public final String getGET_ACCOUNT_ROLE() {
        return GET_ACCOUNT_ROLE;
    }

    public final String getGET_ANIM_RESOURCE_URL() {
        return GET_ANIM_RESOURCE_URL;
    }

    public final String getGET_ALL_CHILD_INFO() {
        return GET_ALL_CHILD_INFO;
    }
}
