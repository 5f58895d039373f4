/*
 * Passes report lookups and deletions straight to ReportMapper, with no caching or transaction
 * settings of its own. The two-argument deleteBulkReport packs its values into a map under the
 * exact keys "msgId" and "userId" and delegates to the map overload, so those key names are the
 * contract with the mapper call.
 */
package com.renlavio.server.cache.service;

import com.renlavio.server.cache.mapper.ReportMapper;
import com.renlavio.server.server.dto.ReportDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ReportService {
    private static final Logger log = LoggerFactory.getLogger(ReportService.class);

    private final ReportMapper reportMapper;

    public ReportDto getReportForUser(final String userId) {
        return reportMapper.getReportForUser(userId);
    }

    public List<ReportDto> getReportListForUser(final String userId) {
        return reportMapper.getReportListForUser(userId);
    }

    public int deleteReport(final String msgId) {
        return reportMapper.deleteReport(msgId);
    }

    public int deleteBulkReport(final String msgId, final String userId) {
        // A null msgId or userId is stored as it is, because HashMap accepts null values.
        Map<String, String> reqMap = new HashMap<>();
        reqMap.put("msgId", msgId);
        reqMap.put("userId", userId);
        return deleteBulkReport(reqMap);
    }

    public int deleteBulkReport(final Map<String, String> reqMap) {
        return reportMapper.deleteBulkReport(reqMap);
    }
}
