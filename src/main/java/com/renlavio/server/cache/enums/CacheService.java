/*
 * Each constant holds one mutable service object, shared JVM-wide and set at startup by
 * CacheServiceInjector.
 */
package com.renlavio.server.cache.enums;

public enum CacheService {
    LOGIN_SERVICE,
    REPORT_SERVICE;

    private Object service;

    public void setService(Object service) {
        this.service = service;
    }

    public Object getService() {
        return service;
    }
}
