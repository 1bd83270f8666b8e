/*
 * Response wrapper extending BaseRsp whose data payload is a single TaskInfo.
 */
package com.zalrovo.wenmingcc.entity.response;

public class TaskInfoRsp extends BaseRsp {

    TaskInfo data;

    public TaskInfo getData() {
        return data;
    }

    public void setData(TaskInfo data) {
        this.data = data;
    }
}
