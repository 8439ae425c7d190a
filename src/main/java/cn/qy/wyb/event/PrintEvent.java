package cn.qy.wyb.event;

/**
 * Posted on EventBus when WeChat reports a paid order.
 */
public class PrintEvent {
}
