/*
 * Starts each listed class's main in a separate java process, using this JVM's executable and
 * class path with all output discarded. Each process must end with exit code 0 within 60 seconds.
 */
package com.renlavio.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.renlavio.server.server.sample.Main;
import com.renlavio.server.util.CommonUtil;
import com.renlavio.server.util.JobFileFactory;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Each plain main runs in a JVM of its own, as a user starts it, and must end there. */
class PlainMainTest {

    @ParameterizedTest
    @ValueSource(classes = {Main.class, CommonUtil.class, JobFileFactory.class})
    void mainRunsAndEnds(Class<?> mainClass) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), mainClass.getName())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            assertThat(process.waitFor(60, TimeUnit.SECONDS)).as(mainClass.getName() + " ended").isTrue();
            assertThat(process.exitValue()).isZero();
        } finally {
            // destroyForcibly in finally stops any process that ran past the wait, so no child JVM
            // outlives the test.
            process.destroyForcibly();
        }
    }
}
