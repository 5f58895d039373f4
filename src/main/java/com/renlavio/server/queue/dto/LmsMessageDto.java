/*
 * Redeclares userSubject, so its generated accessors use this field rather than the inherited one.
 */
package com.renlavio.server.queue.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class LmsMessageDto extends BasicMessageDto {

    //LMS or MMS
    private String userSubject = "";

}
