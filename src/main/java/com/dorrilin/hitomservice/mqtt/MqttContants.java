/*
 * Defines MQTT QoS levels, numeric codes for topic operations attempted while not connected, and
 * connection states, plus a lookup that turns a state into a readable reason string. The nested
 * status codes run from 0 to 7, and the topic-operation codes run from 1 to 9. Each value is the
 * previous one plus one, so inserting a constant in the middle shifts every later value and breaks
 * anything that stored the old numbers.
 */
package com.dorrilin.hitomservice.mqtt;

/**
 * MQTT常量类<br>
 *
 *         此类定义MQTT通信所需的常用常量
 */
public class MqttContants {
	// 服务质量-表示消息发送为最多一次,此等级下消息可能不会被传送
	public static final int QOS_AT_MOST_ONCE = 0x00;

	// 服务质量-表示消息发送为至少一次，此等级消息可能被送到多次
	public static final int QOS_AT_LEAST_ONCE = 0x01;

	// 服务质量-表示消息发送为最多最少一次，此等级表示消息只被发送一次
	public static final int QOS_ONLY_ONCE = 0x02;

	// 与未连接情况相关的消息常量
	// 未连接情况下抛出的异常:topic正在主题订阅
	public static final int NOTCONNECTED_TOPIC_SUBCRIBING = 1;
	// 未连接情况下抛出的异常:topic主题订阅成功
	public static final int NOTCONNECTED_TOPIC_SUBCRIBE_SUCCESS = NOTCONNECTED_TOPIC_SUBCRIBING + 1;
	// 未连接情况下抛出的异常:topic主题订阅失败
	public static final int NOTCONNECTED_TOPIC_SUBCRIBE_FAILURE = NOTCONNECTED_TOPIC_SUBCRIBE_SUCCESS + 1;
	// 未连接情况下抛出的异常:topic正在取消主题
	public static final int NOTCONNECTED_TOPIC_UNSUBCRIBING = NOTCONNECTED_TOPIC_SUBCRIBE_FAILURE + 1;
	// 未连接情况下抛出的异常:topic主题成功取消
	public static final int NOTCONNECTED_TOPIC_UNSUBCRIBE_SUCCESS = NOTCONNECTED_TOPIC_UNSUBCRIBING + 1;
	// 未连接情况下抛出的异常:topic主题取消失败
	public static final int NOTCONNECTED_TOPIC_UNSUBCRIBE_FAILURE = NOTCONNECTED_TOPIC_UNSUBCRIBE_SUCCESS + 1;
	// 未连接情况下抛出的异常:topic正在发布主题
	public static final int NOTCONNECTED_PUBLISHING_TOPIC = NOTCONNECTED_TOPIC_UNSUBCRIBE_FAILURE + 1;
	// 未连接情况下抛出的异常:topic主题发布成功
	public static final int NOTCONNECTED_PUBLISH_TOPIC_SUCCESS = NOTCONNECTED_PUBLISHING_TOPIC + 1;
	// 未连接情况下抛出的异常:topic主题发布失败
	public static final int NOTCONNECTED_PUBLISH_TOPIC_FAILURE = NOTCONNECTED_PUBLISH_TOPIC_SUCCESS + 1;

	/**
	 * 连接状态的常量类<br>
	 *
	 *         此类定义连接状态所需的常量
	 **/
	public static final class ConnectionStatus {
		// 初始化状态
		public static final int INITIAL = 0;
		// 正在连接中...
		public static final int CONNECTING = INITIAL + 1;
		// 已连接状态
		public static final int CONNECTED = CONNECTING + 1;
		// 未连接状态
		public static final int NOTCONNECTED_WAITINGFORINTERNET = CONNECTED + 1;
		// 用户调用断开方法
		public static final int NOTCONNECTED_USERDISCONNECT = NOTCONNECTED_WAITINGFORINTERNET + 1;
		// 未启用数据流量
		public static final int NOTCONNECTED_DATADISABLED = NOTCONNECTED_USERDISCONNECT + 1;
		// 改变连接状态的原因未知
		public static final int NOTCONNECTED_UNKNOWNREASON = NOTCONNECTED_DATADISABLED + 1;
		// 未连接状态。服务异常
		public static final int NOTCONNECTED_DISCONNECT = NOTCONNECTED_UNKNOWNREASON + 1;

		/**
		 * Maps a ConnectionStatus code to its display text. Any value outside 0 to 7 falls to the
		 * default branch and yields an empty string. That includes the -1 that
		 * MqttHandler.getConnectStatus returns when no service is bound, so callers cannot tell an
		 * unknown code from the unbound case by the text alone.
		 */
		public static final String getStatusReason(int status) {
			switch(status) {
			case INITIAL:
				return "mqtt_正在初始化...";
			case CONNECTING:
				return "mqtt_正在连接中...";
			case CONNECTED:
				return "mqtt_已连接...";
			case NOTCONNECTED_WAITINGFORINTERNET:
				return "mqtt_未连接，网络未连接...";
			case NOTCONNECTED_USERDISCONNECT:
				return "mqtt_未连接，用户正常断开...";
			case NOTCONNECTED_DATADISABLED:
				return "mqtt_未连接，未启用数据流量...";
			case NOTCONNECTED_UNKNOWNREASON:
				return "mqtt_未连接...";
			case NOTCONNECTED_DISCONNECT:
				return "mqtt_未连接,服务异常...";
			default:
				return "";
			}
		}
	}
}
