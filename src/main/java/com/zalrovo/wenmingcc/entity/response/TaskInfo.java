/*
 * Task data parsed by Gson from the server's JSON; field names match its keys and the getters
 * expose them read-only.
 */
package com.zalrovo.wenmingcc.entity.response;

import java.util.List;

/**
 * An inspection task; times are in milliseconds.
 */
public class TaskInfo {
    int id;
    String describe;
    String frequency;
    int status;
    long created_at;
    /**
     * A millisecond value, comparable with System.currentTimeMillis() rather than with seconds.
     */
    long deadline;
    UserInfo creator;
    /**
     * Null when the JSON has no inspectors key.
     */
    List<UserInfo> inspectors;

    public int getId() {
        return id;
    }

    public String getDescribe() {
        return describe;
    }

    public String getFrequency() {
        return frequency;
    }

    public int getStatus() {
        return status;
    }

    public long getCreated_at() {
        return created_at;
    }

    public long getDeadline() {
        return deadline;
    }

    public UserInfo getCreator() {
        return creator;
    }

    public List<UserInfo> getInspectors() {
        return inspectors;
    }
}
