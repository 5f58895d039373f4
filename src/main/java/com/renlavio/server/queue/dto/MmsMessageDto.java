/*
 * Redeclares the subject and file fields with its own accessors; file names here default to empty
 * rather than null as in the base class.
 */
package com.renlavio.server.queue.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class MmsMessageDto extends BasicMessageDto {

    private String userSubject = "";

    //MMS
    private int userFileCnt = 0;
    private String userFileName01 = "";
    private String userFileName02 = "";
    private String userFileName03 = "";
    private int userFileSize01 = 0;
    private int userFileSize02 = 0;
    private int userFileSize03 = 0;

}
