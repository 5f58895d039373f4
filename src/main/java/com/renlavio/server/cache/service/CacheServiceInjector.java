/*
 * After Spring injects both services, postConstruct stores them in the CacheService constants:
 * LOGIN_SERVICE gets MemberService and REPORT_SERVICE gets ReportService. Code that holds only the
 * enum can then reach the beans, but getService() returns null until this has run.
 */
package com.renlavio.server.cache.service;

import com.renlavio.server.cache.enums.CacheService;

import jakarta.annotation.PostConstruct;

import java.util.EnumSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CacheServiceInjector {

    @Autowired
    private MemberService memberService;

    @Autowired
    private ReportService reportService;

    @PostConstruct
    public void postConstruct() {
        for (CacheService svc : EnumSet.allOf(CacheService.class)) {
            // A constant with no case here keeps a null service.
            switch (svc) {
                case LOGIN_SERVICE:
                    svc.setService(memberService);
                    break;
                case REPORT_SERVICE:
                    svc.setService(reportService);
                    break;
            }
        }
    }
}
