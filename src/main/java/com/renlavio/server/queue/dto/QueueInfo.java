/*
 * Carries a queue's path, names, service type and XML file name, built through the Lombok builder.
 */
package com.renlavio.server.queue.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
public class QueueInfo {

    private String queuePath;
    private String queueName;
    private String queueFileName;
    private String serviceType;
    private String readXMLFileName;

    /**
     * Package-private; the builder's build() calls it with its values in field order, any unset
     * one left null.
     */
    QueueInfo(final String queuePath, final String queueName, final String queueFileName, final String serviceType, final String readXMLFileName) {
        this.queuePath = queuePath;
        this.queueName = queueName;
        this.queueFileName = queueFileName;
        this.serviceType = serviceType;
        this.readXMLFileName = readXMLFileName;
    }


}
