/*
 * MyBatis mapper exposing one query method, get, returning an int.
 */
package com.renlavio.server.scheduler.mapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SchedulerMapper {
    int get();
}
