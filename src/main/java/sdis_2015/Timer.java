package sdis_2015;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Responder side: if no ACK2 arrives within about 250 ms, it resends ACK1 with flag true and stops
 * waiting.
 */
public class Timer implements Runnable {

    int timer;
    int id_local;
    int id_remote;
    float status;

    public Timer(int id_local, int id_remote, float status) {
        this.id_local = id_local;
        this.id_remote = id_remote;
        this.status = status;


    }

    @Override
    public void run() {
        int n = 0;
        while (SDIS_2015.sensores[id_local].Server_receive == false) {



            try {
                Thread.sleep(1);
                if (n == 250) {
                    if(SDIS_2015.sensores[id_local].DEBUG==true){
                    System.out.println("END " + id_local);
                    }
                    // Marks the exchange as closed so the loop ends, although UPDATE is not run on
                    // this path; set before the send, so a failed resend is not retried.
                    SDIS_2015.sensores[id_local].Server_receive = true;
                    SDIS_2015.sensores[id_local].send_multicast("ACK1", id_remote, status, true);
                }
                n++;
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            } catch (IOException ex) {
                Logger.getLogger(Timer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
