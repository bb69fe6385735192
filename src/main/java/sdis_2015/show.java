/*
 * Paces the cycles and reports the results: each cycle it prints and records every sensor's
 * stateP, sets start_ciclo for the main loop and sleeps tempociclo ms. After Nciclos cycles it
 * prints each sensor's variance over the recorded states, and its return lets the main loop set
 * end.
 */
package sdis_2015;

public class show implements Runnable{

    @Override
    public void run() {

        while (SDIS_2015.ciclo < SDIS_2015.Nciclos) {

            System.out.println("-----------Ciclo " + SDIS_2015.ciclo + " -----------");
            for (int i = 0; i < SDIS_2015.MAX_COUNT_SENSORS; i++) {
                System.out.println(" estado do sensor: " + i + " " + SDIS_2015.sensores[i].stateP + " Vizinhos: " + SDIS_2015.sensores[i].cnt_NEIGHBOR);
                
                // state_vector has Nciclos slots and ciclo is below Nciclos inside this loop, so
                // the index stays in range.
                SDIS_2015.sensores[i].state_vector[SDIS_2015.ciclo]=SDIS_2015.sensores[i].stateP;
                
            }

            SDIS_2015.start_ciclo = 1;

            try {
                Thread.sleep(SDIS_2015.tempociclo);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            SDIS_2015.ciclo++;


        }
        /*calculo da média dos estados a cada ciclo*/
        int aux = SDIS_2015.ciclo;
        for (int i = 0; i < SDIS_2015.MAX_COUNT_SENSORS; i++) {
            for(int j=0; j<aux; j++)
            {                
                SDIS_2015.sensores[i].media = SDIS_2015.sensores[i].media + SDIS_2015.sensores[i].state_vector[j];
            }
            
        SDIS_2015.sensores[i].media = SDIS_2015.sensores[i].media/aux;
        
        for (int l = 0; l < aux; l++)//calculo da variancia 
        {
           
            // The squared deviations are summed, then divided by the count like the mean.
            SDIS_2015.sensores[i].var = SDIS_2015.sensores[i].var + ((SDIS_2015.sensores[i].state_vector[l] - SDIS_2015.sensores[i].media) 
                    * (SDIS_2015.sensores[i].state_vector[l] - SDIS_2015.sensores[i].media));
        }
        // Example: states 1, 0.5, 0.5 give a mean of 2/3, squared deviations 4/36, 1/36, 1/36 and
        // a variance of 1/18.
        SDIS_2015.sensores[i].var = SDIS_2015.sensores[i].var/aux;
            
        System.out.println("Variancia do sensor "+ i + ": " + SDIS_2015.sensores[i].var);       
        }



    }
}
