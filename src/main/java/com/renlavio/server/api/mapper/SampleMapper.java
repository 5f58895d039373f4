/*
 * MyBatis mapper interface whose single query returns an int.
 */
package com.renlavio.server.api.mapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SampleMapper {
	int get();
}
