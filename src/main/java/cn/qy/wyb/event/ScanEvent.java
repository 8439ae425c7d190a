package cn.qy.wyb.event;

/**
 * Posted on EventBus to ask MainActivity to start a scan.
 */
public class ScanEvent {
}
