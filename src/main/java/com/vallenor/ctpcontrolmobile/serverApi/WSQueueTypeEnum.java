/*
 * Maps queue names and exposure statuses onto three queue kinds; lookup yields null for a null or
 * unmatched name.
 */
package com.vallenor.ctpcontrolmobile.serverApi;

import com.vallenor.ctpcontrolmobile.modelsNew.Job;

public enum WSQueueTypeEnum {
	RUNNING("Running"),
	HOLD("Hold"),
	WAITING("Waiting");

	private String value;

	WSQueueTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static WSQueueTypeEnum getWSQueueType(String queueName){
		if(queueName != null){
			for (WSQueueTypeEnum value : WSQueueTypeEnum.values()) {
				// The argument is the regex pattern, so a plain name must equal the value exactly,
				// case included.
				if (value.getValue().matches(queueName)) {
					return value;
				}
			}
		}

		return null;
	}

	public boolean isMatchingExposureStatusEnum(Job.ExposureStatusEnum exposureStatusEnum) {
		return getValue().matches(exposureStatusEnum.toString());
	}
}
