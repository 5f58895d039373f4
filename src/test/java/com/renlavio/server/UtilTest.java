/*
 * Checks that strings are cut by their UTF-8 byte length, not their character count, and that a
 * log file which cannot be created falls back to standard output without closing that stream. It
 * needs no running server.
 */
package com.renlavio.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.renlavio.server.util.CommonUtil;
import com.renlavio.server.util.LogUtil;
import com.renlavio.server.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The string and log helpers that the packets and services rest on. */
class UtilTest {

    @Test
    void stringsAreCutToTheirByteLimit() {
        // three bytes a Korean character in UTF-8
        assertThat(CommonUtil.cutString("가나다", 7)).isEqualTo("가나");
        // "ab" takes 2 bytes and 가 takes 3, making 5; adding 나 would make 8, so the cut stops
        // after 가.
        assertThat(CommonUtil.cutString("ab가나", 5)).isEqualTo("ab가");
        // An end index past the string's length is allowed and yields everything from index 2.
        assertThat(StringUtil.substring("abcdef", 2, 10)).isEqualTo("cdef");
    }

    @Test
    void aLogFileThatCannotBeOpenedWritesToStandardOutputAndLeavesItOpen() throws Exception {
        // A plain file stands where the log directory should be, so the log file beneath it cannot
        // be created.
        File notADirectory = new File(ServerTestSupport.ROOT, "not-a-directory");
        notADirectory.getParentFile().mkdirs();
        Files.writeString(notADirectory.toPath(), "");
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        PrintStream stdout = new PrintStream(captured, true);
        // Standard output is redirected before the call so the fallback writes land in the capture
        // buffer.
        System.setOut(stdout);
        try {
            LogUtil.log(notADirectory + "/SERVICE", "first line");
            System.out.println("second line");
        } finally {
            System.setOut(original);
        }
        // A false error flag shows the stream still accepted the second line after LogUtil wrote
        // to it.
        assertThat(stdout.checkError()).isFalse();
        assertThat(captured.toString()).contains("first line").contains("second line");
    }
}
