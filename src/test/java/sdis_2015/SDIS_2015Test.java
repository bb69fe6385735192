/*
 * Runs the SDIS_2015 program in a separate JVM with given arguments and checks its printed output
 * with regular expressions. run returns the merged console text of one process. checkRun rebuilds
 * placement, neighbour counts, per-cycle states and variances from that text and compares each
 * against what the printed data implies. The tests then use its values to check bad arguments, an
 * AL run and two DS runs.
 */
package sdis_2015;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/**
 * Runs the program as a user does, one JVM per run (main keeps its state in static fields), one
 * run after another since all share port 4446.
 */
class SDIS_2015Test {

    static String run(String... args) throws Exception {
        // The child uses the java binary of the running JVM, so it runs on the same runtime as the
        // test.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dsdis.interface=lo", "-Dfile.encoding=UTF-8", "-cp", "target/classes", "sdis_2015.SDIS_2015"));
        cmd.addAll(List.of(args));
        File out = File.createTempFile("sdis", ".out");
        out.deleteOnExit();
        // Output and errors go to one file rather than a pipe, so an unread pipe can never fill
        // and block the child; the text is read only after it exits.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
        // A run still going after 120 seconds is killed and fails the test, so one hung run cannot
        // stall the suite.
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail("no exit: " + String.join(" ", args));
        }
        return Files.readString(out.toPath(), StandardCharsets.UTF_8);
    }

    /** Checks placement, neighbours, the per-cycle values and the variance; returns values[cycle][sensor]. */
    static float[][] checkRun(String out, int grid, int sensors, int range, int cycles) {
        // Entries are indexed by the sensor id on each placement line, so an id with no line stays
        // null and fails in the neighbour loop.
        int[][] pos = new int[sensors][];
        Set<String> cells = new HashSet<>();
        Matcher m = Pattern.compile("(?m)^(\\d+) X: (\\d+) Y: (\\d+)$").matcher(out);
        while (m.find()) {
            int x = Integer.parseInt(m.group(2)), y = Integer.parseInt(m.group(3));
            assertTrue(x < grid && y < grid, out);
            // Set.add returns false for a coordinate pair already seen, which catches two sensors
            // on one cell.
            assertTrue(cells.add(x + "," + y), "two sensors at one cell\n" + out);
            pos[Integer.parseInt(m.group(1))] = new int[]{x, y};
        }
        assertEquals(sensors, cells.size(), out);
        m = Pattern.compile("(?m)^ID (\\d+)  (\\d+)$").matcher(out);
        int seen = 0;
        while (m.find()) {
            int i = Integer.parseInt(m.group(1)), count = 0;
            for (int[] q : pos) {
                int dx = q[0] - pos[i][0], dy = q[1] - pos[i][1];
                // A neighbour is any other sensor within Euclidean range, compared squared; with
                // range 2, (0,0) to (1,1) gives 2 ≤ 4 and counts, while (0,0) to (2,2) gives 8 > 4
                // and does not.
                if (q != pos[i] && dx * dx + dy * dy <= range * range) {
                    count++;
                }
            }
            assertEquals(count, Integer.parseInt(m.group(2)), "neighbours of " + i + "\n" + out);
            seen++;
        }
        assertEquals(sensors, seen, out);
        float[][] values = new float[cycles][sensors];
        m = Pattern.compile("(?m)^ estado do sensor: (\\d+) (\\S+) Vizinhos: \\d+$").matcher(out);
        // State lines must come in blocks of one per sensor, ids in order; with 8 sensors, k = 13
        // is cycle 1, sensor 5.
        for (int k = 0; k < cycles * sensors; k++) {
            assertTrue(m.find(), out);
            assertEquals(k % sensors, Integer.parseInt(m.group(1)), out);
            values[k / sensors][k % sensors] = Float.parseFloat(m.group(2));
        }
        // An extra state line beyond cycles times sensors fails the run.
        assertFalse(m.find(), out);
        m = Pattern.compile("(?m)^Variancia do sensor (\\d+): (\\S+)$").matcher(out);
        for (int i = 0; i < sensors; i++) {
            assertTrue(m.find(), out);
            assertEquals(i, Integer.parseInt(m.group(1)), out);
            // Population variance over the cycles, dividing by cycles rather than cycles - 1, with
            // a tolerance that grows with the variance.
            double mean = 0, var = 0;
            for (float[] cycle : values) {
                mean += cycle[i] / (double) cycles;
            }
            for (float[] cycle : values) {
                var += (cycle[i] - mean) * (cycle[i] - mean) / cycles;
            }
            assertEquals(var, Float.parseFloat(m.group(2)), 1e-5 * (1 + var), "variance of " + i + "\n" + out);
        }
        // No shortfall is reported before the first cycle has run.
        int first = out.indexOf("Novo ciclo");
        // Requiring first > 0 also fails a run that never prints the cycle marker.
        assertTrue(first > 0 && !out.substring(0, first).contains("Falha"), out);
        return values;
    }

    @Test
    void rejectsBadInputWithoutRunning() throws Exception {
        // Entries come in pairs: the arguments, then a line the output must contain.
        String[][] cases = {
            {"DS", "UNI", "4"}, {"Insira <Modo> <Distribuição> <Rede> <Sensores> <Alcance> <Ciclo> <Nciclos>"},
            {"DS", "UNI", "2", "5", "1", "500", "2"}, {"Reduza número de sensores para a rede escolhida"},
            {"AL", "PK", "4", "5", "2", "1000", "2"}, {" Try GetPair Random uniform"},
            {"XX", "UNI", "4", "5", "2", "1000", "2"}, {"Insira um modo disponibilizado: AL ou DS"},
            {"AL", "XX", "4", "5", "2", "1000", "2"}, {"Insira uma distribuição disponibilizada: UNI ou PK"},
        };
        for (int c = 0; c < cases.length; c += 2) {
            String out = run(cases[c]);
            assertTrue(out.contains(cases[c + 1][0]), out);
            // No cycle may start after a rejected input.
            assertFalse(out.contains("Ciclo 0"), out);
        }
    }

    @Test
    void alUniformRunAveragesNeighbours() throws Exception {
        float[][] v = checkRun(run("AL", "UNI", "4", "8", "2", "1000", "3"), 4, 8, 2, 3);
        // -Float.MAX_VALUE, not Float.MIN_VALUE, since the latter is the smallest positive float.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (float f : v[0]) {
            // Sensor 0 too gets a random value, not its placeholder's 0.
            assertTrue(f > 0 && f < 1);
            min = Math.min(min, f);
            max = Math.max(max, f);
        }
        boolean changed = false;
        double[] sums = new double[3];
        for (int i = 0; i < 8; i++) {
            // An average of values can never leave the range of the first cycle's values.
            assertTrue(v[2][i] >= min && v[2][i] <= max);
            // At least one sensor must differ from its first value, proving an exchange took
            // place.
            changed |= v[2][i] != v[0][i];
            for (int c = 0; c < 3; c++) {
                sums[c] += v[c][i];
            }
        }
        assertTrue(changed);
        // A sensor in an exchange takes no other until it ends, so each average keeps the total.
        assertEquals(sums[0], sums[1], 1e-4);
        assertEquals(sums[0], sums[2], 1e-4);
    }

    @Test
    void dsRunExchangesOncePerCycle() throws Exception {
        // A 3x3 grid with range 3 makes every sensor a neighbour of every other.
        String out = run("DS", "UNI", "3", "6", "3", "1500", "3");
        checkRun(out, 3, 6, 3, 3);
        assertTrue(out.contains("todos comunicaram"), out);

        out = run("DS", "PK", "3", "4", "3", "1500", "4");
        float[][] v = checkRun(out, 3, 4, 3, 4);
        assertTrue(out.contains("todos comunicaram"), out);
        // Sensor 0, the first placed, holds the whole total.
        assertArrayEquals(new float[]{4, 0, 0, 0}, v[0], out);
        int holders = 0;
        for (int i = 0; i < 4; i++) {
            // Averaging keeps every value between 0 and the total of 4; more than one positive
            // holder shows the total spread beyond sensor 0.
            assertTrue(v[3][i] >= 0 && v[3][i] <= 4, out);
            holders += v[3][i] > 0 ? 1 : 0;
        }
        assertTrue(holders > 1, out);
    }
}
