package sdis_2015;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The pair exchange of Gsensor.processing, with two sensors on the multicast group in this JVM. */
class GsensorTest {

    @Test
    void pairExchangeAveragesOnceAndDropsOtherMessages() throws Exception {
        // Static, so these settings are shared by every sensor in this JVM.
        SDIS_2015.MAX_COUNT_SENSORS = 2;
        SDIS_2015.PAIR_SELECTION = true;
        Gsensor a = new Gsensor(0, 0, 0, 1, 0.25f);
        Gsensor b = new Gsensor(0, 1, 1, 1, 0.75f);
        SDIS_2015.sensores = new Gsensor[]{a, b};
        a.Multicast_Init();
        b.Multicast_Init();
        SDIS_2015.start = true;
        new Thread(new Passive(0)).start();
        new Thread(new Passive(1)).start();

        // As Active does: MATCH to b; b answers ACK1, a answers ACK2, both take the average.
        a.wait = true;
        a.send_multicast("MATCH", 1, a.stateP, false);
        // Up to 100 polls of 100 ms each; 0.5 is the mean of 0.25 and 0.75.
        for (int n = 0; n < 100 && (a.wait || b.wait || a.stateP != 0.5f || b.stateP != 0.5f); n++) {
            Thread.sleep(100);
        }
        SDIS_2015.end = true;
        assertEquals(0.5f, a.stateP);
        assertEquals(0.5f, b.stateP);
        assertFalse(a.wait || b.wait);

        // A repeated ACK1, and the one Timer resends, do not update again.
        a.processing("ACK1 1 0 0.9 false ");
        a.processing("ACK1 1 0 0.9 true ");
        assertEquals(0.5f, a.stateP);

        // A MATCH while busy, one for another id, and short or non-numeric ones are dropped.
        b.wait = true;
        // b is busy for this message only; the next three are dropped for their id, length or
        // number.
        b.processing("MATCH 0 1 0.9 false ");
        b.wait = false;
        b.processing("MATCH 0 5 0.9 false ");
        b.processing("MATCH 0 1");
        b.processing("MATCH x 1 0.9 false ");
        // b.stateQ still holds 0.25, the value from a's first MATCH.
        assertEquals(0.25f, b.stateQ);
        assertFalse(b.wait);
    }
}
