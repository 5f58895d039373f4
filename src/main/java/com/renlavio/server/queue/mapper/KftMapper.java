/*
 * MyBatis mapper with one insert method that takes a BasicMessageDto and returns an int.
 */
package com.renlavio.server.queue.mapper;

import com.renlavio.server.queue.dto.BasicMessageDto;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface KftMapper {
    public int insert(BasicMessageDto messageDto);
}
