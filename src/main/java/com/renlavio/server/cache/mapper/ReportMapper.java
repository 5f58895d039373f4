/*
 * Declares the MyBatis report queries per user, plus single and bulk deletes; the bulk delete
 * takes a string-keyed parameter map.
 */
package com.renlavio.server.cache.mapper;

import com.renlavio.server.server.dto.ReportDto;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ReportMapper {
    ReportDto getReportForUser(final String userId);
    List<ReportDto> getReportListForUser(final String userId);
    int deleteReport(final String msgId);
    int deleteBulkReport(final Map<String, String> reqMap);
}
