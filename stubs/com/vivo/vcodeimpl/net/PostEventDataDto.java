package com.vivo.vcodeimpl.net;

import java.util.LinkedHashMap;

/**
 * Stand-in for the analytics (vcode) SDK: the common parameters sent with an upload, kept by their short names.
 */
public final class PostEventDataDto {
    public final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public void setE(String value) { values.put("e", value); }
    public void setDid(String value) { values.put("did", value); }
    public void setSn(String value) { values.put("sn", value); }
    public void setVaid(String value) { values.put("vaid", value); }
    public void setOaid(String value) { values.put("oaid", value); }
    public void setAaid(String value) { values.put("aaid", value); }
    public void setGaid(String value) { values.put("gaid", value); }
    public void setGuid(String value) { values.put("guid", value); }
    public void setAsid(String value) { values.put("asid", value); }
    public void setAdro(String value) { values.put("adro", value); }
    public void setCm(String value) { values.put("cm", value); }
    public void setTr(String value) { values.put("tr", value); }
    public void setMid(String value) { values.put("mid", value); }
    public void setMvc(String value) { values.put("mvc", value); }
    public void setMvn(String value) { values.put("mvn", value); }
}
