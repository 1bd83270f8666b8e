/*
 * Extends BaseRsp with a single TaskInfo in its data field, read and written through a getter and
 * setter.
 */
package com.zalrovo.shijingshan.entity.response;

public class TaskInfoRsp extends BaseRsp {

    TaskInfo data;

    public TaskInfo getData() {
        return data;
    }

    public void setData(TaskInfo data) {
        this.data = data;
    }
}
