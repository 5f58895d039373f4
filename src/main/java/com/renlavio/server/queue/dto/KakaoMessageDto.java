/*
 * Adds nothing to the base class; its Kakao fields are inherited from it.
 */
package com.renlavio.server.queue.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class KakaoMessageDto extends BasicMessageDto {
}
