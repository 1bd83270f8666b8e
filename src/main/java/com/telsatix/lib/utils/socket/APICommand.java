/*
 * Integer codes for socket messages, grouped by range. 9999 is the connection itself, 1000x are
 * token and status replies, 2000x are in-meeting actions such as joining, leaving and switching
 * views or devices, and 3000x cover calling. A separate 1–6 series gives camera movement
 * directions and zoom.
 */
package com.telsatix.lib.utils.socket;

public class APICommand {
    //Socket连接
    public static final int SOCKET_CONNECT = 9999;

    //命令Token返回
    public static final int MTU_TOKEN = 10001;

    //返回CPU的型号和系统版本
    public static final int MTU_STATUS = 10002;

    //返回MTU-Helper运行状态
    public static final int MTUHELPER_STATUS = 10003;

    //加入会议
    public static final int MTU_JOIN_MEETING = 20001;

    //离开会议
    public static final int MTU_LEAVE_MEETING = 20002;

    //切换会议画面
    public static final int MTU_SWITCH_GALLERY = 20011;

    //MIC设备开关切换
    public static final int MTU_SWITCH_MIC = 20012;

    /**
     * Sits in the 2001x series of in-meeting device and view switches, next to MTU_SWITCH_MIC.
     */
    public static final int MTU_SWITCH_CAMERA = 20013;

    //远程控制会议端摄像机移动
    public static final int MTU_MOVE_CAMERA = 20014;

    //分享端自动接受呼叫
    public static final int MTU_AUTO_ACCEPT_CALLING = 30001;

    //分享端主动发起呼叫
    public static final int MTU_CALLING = 30002;

    //主动呼叫过程中的其它操作
    public static final int MTU_CALLING_DEAL = 30003;


    //摄像机控制-镜头向上移动
    public static final int CAMERA_MOVE_MODE_UP = 1;

    //摄像机控制-镜头向下移动
    public static final int CAMERA_MOVE_MODE_DOWN = 2;

    //摄像机控制-镜头向左移动
    public static final int CAMERA_MOVE_MODE_LEFT = 3;

    //摄像机控制-镜头向右移动
    public static final int CAMERA_MOVE_MODE_RIGHT = 4;

    //摄像机控制-镜头放大
    public static final int CAMERA_MOVE_MODE_FAR = 5;

    //摄像机控制-镜头缩小
    public static final int CAMERA_MOVE_MODE_CLOSER = 6;

}
