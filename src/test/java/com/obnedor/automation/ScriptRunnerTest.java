package com.obnedor.automation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An automation script runs in Ruby with the runner's global variables and test data.
 */
class ScriptRunnerTest
{
	@Test
	void aRubyScriptReadsItsGlobalsAndTestData(@TempDir Path dir) throws IOException
	{
		Path script = Files.writeString(dir.resolve("sum.rb"), "$total = $base + $test_data.to_i\n$total\n");
		ScriptRunner runner = new ScriptRunner();
		runner.setGlobalVariable("base", 40);
		runner.setTestData("2");

		assertEquals(42L, runner.runScript(script.toFile()));
	}
}
