/*
 * A welfare entry built by hand through its constructor rather than by Gson, holding the same
 * fields as the activity and gift entries plus an int type.
 */
package com.lorretra.xysdk.bean;

public class WelfareInfoBean {
    private String id;
    private String status;
    private String code;
    private int type;
    private String name;
    private String startDate;
    private String endDate;
    private String desc;
    private String url;
    private String method;

    /**
     * Argument order differs from field order: type comes first and status and code come last, so
     * swapping two adjacent Strings would still compile and fill the wrong fields without any
     * error.
     */
    public WelfareInfoBean(int type, String id, String name, String startDate, String endDate, String desc,
                           String url, String method, String status, String code) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.desc = desc;
        this.url = url;
        this.method = method;
        this.status = status;
        this.code = code;
    }

    public String getId() {
        return id;
    }
    /**
     * status and code are the only mutable fields, so an entry can take a new status or code after
     * it was built.
     */
    public void setStatus(String status) {
        this.status = status;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public int getType() {
        return type;
    }
    public String getName() {
        return name;
    }
    public String getStartDate() {
        return startDate;
    }
    public String getEndDate() {
        return endDate;
    }
    public String getDesc() {
        return desc;
    }
    public String getStatus() {
        return status;
    }
    public String getCode() {
        return code;
    }
    public String getUrl() {
        return url;
    }
    public String getMethod() {
        return method;
    }
}
