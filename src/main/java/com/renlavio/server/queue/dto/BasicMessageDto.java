/*
 * Holds one queued message's fields as strings with defaults, so most unset values are empty or
 * "0" rather than null; Lombok generates the accessors and toString, and the type-specific classes
 * extend it.
 */
package com.renlavio.server.queue.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class BasicMessageDto {

    protected String id;
    protected String userId = "";
    /**
     * Final, so Lombok generates only a getter; every instance reports "A".
     */
    protected final String feeType = "A";

    protected String unitCost = "";
    protected String msgGroupID = "0";
    protected String userMsgID = "";
    protected String serviceType = "";
    protected String sendStatus = "0";
    protected String userSender = "";
    protected String userReceiver = "";
    protected String reserveDt = "";
    protected String requestDt;
    protected String remoteIP = "127.0.0.1";
    protected String routerSeq = "0";

    protected String userMessage = "";

    //LMS or MMS
    protected String userSubject = "";

    //MMS
    protected int userFileCnt = 0;
    /**
     * Unlike the MmsMessageDto copies, these default to null, not empty.
     */
    protected String userFileName01;
    protected String userFileName02;
    protected String userFileName03;
    protected int userFileSize01 = 0;
    protected int userFileSize02 = 0;
    protected int userFileSize03 = 0;

    //KAKAO
    private String kakaoSenderKey;
    private String kakaoTemplateCode;
    private String kakaoJsonFile;

}
