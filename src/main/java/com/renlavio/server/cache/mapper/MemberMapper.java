/*
 * Declares the MyBatis member queries: last-modified times per table schema, listing, lookup by
 * id, and status update.
 */
package com.renlavio.server.cache.mapper;

import com.renlavio.server.cache.dto.MemberDto;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MemberMapper {
    String getMemberLastModifiedTime(final String tableSchema);
    String getConfigLastModifiedTime(final String tableSchema);
    List<MemberDto> list();
    MemberDto get(final String mberId);
    int updateStts(final MemberDto params);
}
