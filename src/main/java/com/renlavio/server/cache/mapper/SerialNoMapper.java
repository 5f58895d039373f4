/*
 * Declares the MyBatis queries on the serial-number row that SerialNoService uses.
 */
package com.renlavio.server.cache.mapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SerialNoMapper {
    String getSerialNoForLock();
    int insert();
    int update();
    String getSerialNo();
}
