/*
 * Maps numeric status and role codes for tasks, cases and users to display labels and colors. Each
 * method starts from the label or color of its first listed code, so an unknown code gets that
 * default instead of an error. The color methods resolve a color resource through MyApplication's
 * resources and return the color value itself, so the application instance must already exist.
 */
package com.zalrovo.wenmingcc.common.base;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.zalrovo.wenmingcc.R;

public class NameConfig {

    /**
     * @param taskStatusCode 任务状态
     *                       0 执行中
     *                       1 结束
     */
    @NonNull
    public static final String getTaskStatus(int taskStatusCode) {
        String result = "执行中";
        switch (taskStatusCode) {
            case 0:
                result = "执行中";
                break;
            case 1:
                result = "结束";
                break;
        }
        return result;
    }

    /**
     * 事件状态码
     * 0:待审核   1:审核未通过   2:待整改  3:待复核   4:结案
     */
    @NonNull
    public static final String getCaseStatus(int caseStatusCode) {
        // These labels carry a leading " • " separator, unlike the task labels.
        String result = " • 待审核";
        switch (caseStatusCode) {
            case 0:
                result = " • 待审核";
                break;
            case 1:
                result = " • 审核未通过";
                break;
            case 2:
                result = " • 待整改";
                break;
            case 3:
                result = " • 待复核";
                break;
            case 4:
                result = " • 结案";
                break;
        }
        return result;
    }

    /**
     * @param userRole 用户角色
     *                 1 检查员
     *                 2 审核员
     */
    @NonNull
    public static final String getUserIdentity(int userRole) {
        // Roles other than 2, including 0, show 检查员.
        String result = "检查员";
        switch (userRole) {
            case 1:
                result = "检查员";
                break;
            case 2:
                result = "审核员";
                break;
        }
        return result;
    }

    /**
     * @param taskStatusCode 任务状态
     *                       0 执行中
     *                       1 结束
     */
    @ColorInt
    public static final int getTaskColor(int taskStatusCode) {
        // Picks a resource id first and then resolves it: status 1 uses color_4, and every other
        // code uses color_1.
        int result = R.color.color_1;
        switch (taskStatusCode) {
            case 0:
                result = R.color.color_1;
                break;
            case 1:
                result = R.color.color_4;
                break;
        }
        return MyApplication.getInstance().getResources().getColor(result);
    }

    /**
     * 事件状态码
     * 0:待审核   1:审核未通过   2:待整改  3:待复核   4:结案
     */
    @ColorInt
    public static final int getCaseColor(int caseStatusCode) {
        // Codes 0 and 3 share color_1; 1 maps to color_3, 2 to color_2 and 4 to color_4; any other
        // code falls back to color_1.
        int result = R.color.color_1;
        switch (caseStatusCode) {
            case 0:
            case 3:
                result = R.color.color_1;
                break;
            case 1:
                result = R.color.color_3;
                break;
            case 2:
                result = R.color.color_2;
                break;
            case 4:
                result = R.color.color_4;
                break;
        }
        return MyApplication.getInstance().getResources().getColor(result);
    }

}
