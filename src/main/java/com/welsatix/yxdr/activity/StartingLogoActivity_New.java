package com.welsatix.yxdr.activity;

/**
 * 启动页(启动器, 通知和签到弹窗打开的入口), 与StartingLogoActivity相同
 */
public class StartingLogoActivity_New extends StartingLogoActivity {
}
