package com.evvoria.ilocallife.bean;

/**
 * @name BaseEvent
 * @describe 事件基类
 */

public class BaseEvent {

}
