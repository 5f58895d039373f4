/*
 * Holds one API reply body of code, message and data; toResponse builds it through the
 * all-arguments constructor.
 */
package com.renlavio.server.api.dto.base;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * API 응답 body (code, message, data)
 */
@Getter
@ToString
@AllArgsConstructor
public class ApiResponse {
	private int code;
	private String message;
	private Object data;

	public static ApiResponse toResponse(int code, String message, Object data) {
		return new ApiResponse(code, message, data);
	}
}
