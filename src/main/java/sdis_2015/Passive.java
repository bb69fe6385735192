/*
 * Runs the receiving side of one sensor: once the shared start flag is set it waits for a
 * multicast datagram and passes each one to that sensor's processing, repeating until the shared
 * end flag is set.
 */
package sdis_2015;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Passive implements Runnable {

    int id_sensor;
    int i = 0;

    public Passive(int sensor) {
        this.id_sensor = sensor;

    }

    @Override
    public void run() {

        while (!SDIS_2015.end) {
            try {
                Thread.sleep(0, 1);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            if (SDIS_2015.start) {

                try {
                    //try receive
                    String aux = SDIS_2015.sensores[id_sensor].receive_multicast();
                    // The receive can block for up to the 3 s socket timeout and returns null when
                    // it expires, so end is checked again before a late message is processed.
                    if (SDIS_2015.end == false && aux != null) {
                        //if not null
                        SDIS_2015.sensores[id_sensor].processing(aux);
                    }

                } catch (IOException | InterruptedException ex) {
                    Logger.getLogger(Passive.class.getName()).log(Level.SEVERE, null, ex);
                }

            }
        }
        if (SDIS_2015.sensores[id_sensor].DEBUG == true) {
            System.out.println("morri Passive" + id_sensor);

        }

    }
}
