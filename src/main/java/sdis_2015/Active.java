package sdis_2015;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Drives one sensor's outgoing side: each cycle, while the sensor is free and still allowed to
 * talk, it picks a neighbour, sends MATCH and starts a Timeout that releases the sensor if no ACK1
 * arrives.
 */
public class Active implements Runnable {

    int id_sensor;
    Thread timeout;

    public Active(int sensor) {
        this.id_sensor = sensor;


    }

    @Override
    public void run() {


        try {
            Thread.sleep(0, 1);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }

        while (!SDIS_2015.end) {

            try {
                Thread.sleep(0, 1);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            if (SDIS_2015.start) {
                // Skipped when the sensor is already in an exchange or, in DS mode, has already
                // exchanged this cycle.
                if (SDIS_2015.sensores[id_sensor].wait == false && SDIS_2015.sensores[id_sensor].ciclo == true) {
                    try {

                        // Random 0 to 9 ms delay spreads the sends out; wait is re-checked
                        // afterwards because the Passive thread may have accepted a MATCH
                        // meanwhile, and checked and set under the lock that processing holds.
                        Thread.sleep((long) (Math.random() * 10));
                        synchronized (SDIS_2015.sensores[id_sensor]) {
                            if (SDIS_2015.sensores[id_sensor].wait == false) {
                                int ip_remote;
                                // Set before picking a neighbour so this sensor refuses incoming MATCH
                                // requests while it is initiating.
                                SDIS_2015.sensores[id_sensor].wait = true;
                                ip_remote = SDIS_2015.sensores[id_sensor].GetNeighbor();
                                if (SDIS_2015.sensores[id_sensor].DEBUG == true) {
                                    System.out.println(id_sensor + " sending to " + ip_remote);
                                }
                                if (ip_remote != -1) {

                                    // Reset before the Timeout start and the send, so that only the
                                    // first ACK1 triggers ACK2 and an update, and Timeout waits for it;
                                    // Timeout also frees the sensor if the send fails.
                                    SDIS_2015.sensores[id_sensor].cnt = 0;
                                    SDIS_2015.sensores[id_sensor].received = false;
                                    timeout = new Thread(new Timeout(id_sensor));
                                    timeout.start();
                                    SDIS_2015.sensores[id_sensor].send_multicast("MATCH", ip_remote, SDIS_2015.sensores[id_sensor].stateP, false);
                                } else {
                                    // No free neighbour was found, so the sensor is released to try
                                    // again on a later loop.
                                    SDIS_2015.sensores[id_sensor].wait = false;
                                }
                            }
                        }

                    } catch (InterruptedException | IOException ex) {
                        Logger.getLogger(Active.class.getName()).log(Level.SEVERE, null, ex);
                    }





                }
            }

        }
        if (SDIS_2015.sensores[id_sensor].DEBUG == true) {
            System.out.println("morri Active" + id_sensor);
        }

    }
}
