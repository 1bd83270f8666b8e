package com.zalrovo.shijingshan.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

/**
 * A task cached for a user as JSON; one row per user and task.
 */
@Entity(indexes = {@Index(value = "userId,taskId", unique = true)})
public class UserTask {

    @Id(autoincrement = true)
    private Long id;
    private String userId;
    private int taskId;
    private String taskJson;

    @Generated(hash = 1455718442)
    public UserTask(Long id, String userId, int taskId, String taskJson) {
        this.id = id;
        this.userId = userId;
        this.taskId = taskId;
        this.taskJson = taskJson;
    }

    @Generated(hash = 1187706225)
    public UserTask() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getTaskJson() {
        return taskJson;
    }

    public void setTaskJson(String taskJson) {
        this.taskJson = taskJson;
    }
}
