package com.android.txt.bean;

/**
 * Both constants describe failures. There is no success value.
 */
public enum TxtMsg {
    InitError,  //初始化错误
    FileNoExist //文件不存在
}
