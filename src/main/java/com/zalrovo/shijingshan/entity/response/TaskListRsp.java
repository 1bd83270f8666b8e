package com.zalrovo.shijingshan.entity.response;

import java.util.List;

/**
 * Response carrying the user's tasks in data.
 */
public class TaskListRsp extends BaseRsp {
    List<TaskInfo> data;

    public List<TaskInfo> getData() {
        return data;
    }
}
