/*
 * Common request fields that JSON bodies bind to through generated setters.
 */
package com.renlavio.server.api.dto.base;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@ToString
@Setter
public class BaseDto {
	    protected String command;
	    protected String authKey;     // 호출 Key
}
