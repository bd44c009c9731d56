package com.obnedor.perftest;

import java.util.HashMap;
import java.util.Map;

/**
 * This class holds the statistics of a given run of a sequence of tests.
 */
public class TestRunStatistics {

    /**
     * An inner class to contain results
     */
    public class TestResults {
        public String[] results;

        public int[] counts;

        TestResults(String[] results, int[] counts) {
            this.results = results;
            this.counts = counts;
        }
    }

    /**
     * returns the results for this object
     */
    public TestResults getResults() {
        // The two arrays are parallel: counts[i] is the tally for results[i]. Order follows
        // HashMap iteration and is not stable.
        String[] results = new String[_results.size()];
        int[] counts = new int[_results.size()];

        int i = 0;
        for (String result : _results.keySet()) {
            results[i] = result;
            counts[i] = _results.get(result);

            i += 1;
        }

        return new TestResults(results, counts);
    }

    public void addResult(String result) {
        Integer count = _results.get(result);

        // The first occurrence of a result starts from zero, so its count becomes 1.
        if (count == null) {
            count = new Integer(0);
        }

        _results.put(result, count + 1);
    }

    public void addResult(String result, int count) {
        // Replaces any existing tally instead of adding to it.
        _results.put(result, count);
    }

    private Map<String, Integer> _results = new HashMap<String, Integer>();
}
