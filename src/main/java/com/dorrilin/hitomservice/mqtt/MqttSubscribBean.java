/*
 * Topic and QoS pair that MqttHandler queues until the service connects.
 */
package com.dorrilin.hitomservice.mqtt;

public class MqttSubscribBean {
	public String topic;
	public int qos;
	public MqttSubscribBean(String in_topic,int in_qos) {
		this.topic = in_topic;
		this.qos = in_qos;
	}
}
