/*
 * Request body for the sample endpoint, carrying only the inherited fields.
 */
package com.renlavio.server.api.dto;

import com.renlavio.server.api.dto.base.BaseDto;
import lombok.ToString;

@ToString
public class SampleDto extends BaseDto {
}
