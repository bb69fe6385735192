/*
 * Frees a sensor whose MATCH got no reply: it polls the sensor's received flag roughly every
 * millisecond and, after 500 polls (at least 500 ms), clears wait and sets received itself, which
 * also ends the loop.
 */
package sdis_2015;

public class Timeout implements Runnable {

    int id_sensor;

    public Timeout(int sensor) {
        this.id_sensor = sensor;
    }

    @Override
    public void run() {

        int n = 0;
        // An ACK1 that arrives first sets received and ends the loop here without touching wait,
        // which UPDATE clears instead.
        while (SDIS_2015.sensores[id_sensor].received==false) {
            try {
                Thread.sleep(1);
                if (n == 500) {
                    SDIS_2015.sensores[id_sensor].wait = false;
                    if(SDIS_2015.sensores[id_sensor].DEBUG==true){
                    System.out.println("Timeout" + id_sensor);
                    }
                    SDIS_2015.sensores[id_sensor].received= true;
                    
                }
                n++;
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
