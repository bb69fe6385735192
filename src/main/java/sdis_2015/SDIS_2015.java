package sdis_2015;

import java.util.Random;

/**
 * Holds the global settings and state that every sensor thread reads; main sets them up from the
 * command line and then runs the cycles.
 */
public class SDIS_2015 {

    public static int MAX_GRID;
    public static int MAX_COUNT_SENSORS;
    public static boolean PAIR_SELECTION;
    public static boolean UNIFORM_OR_PEAK;
    public static int RANGE;

    public static int sensor_count = 0;
    public static int id_sensor;
    public static int[] coordenada_x;
    public static int[] coordenada_y;
    public static Gsensor[] sensores;
    public static int ciclo = 0;
    public static int tempociclo;
    public static int Nciclos;
    public static volatile boolean start = false;
    public static volatile int start_ciclo = 0;
    public static volatile boolean end = false;
    public static Thread[] ActTh;
    public static Thread[] PassTh;

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Exactly seven arguments are expected, in the order shown by the usage text.
        if (args.length != 7) {
            System.out.println("Insira <Modo> <Distribuição> <Rede> <Sensores> <Alcance> <Ciclo> <Nciclos>");
            System.out.println("Modo: AL(aleatório) or DS(distribuido)");
            System.out.println("Distribuição: UNI(uniforme) or PK(pico)");
            System.out.println("Rede: tamanho da rede desejada (nxn)");
            System.out.println("Sensores: número de sensores desejados");
            System.out.println("Alcance: Alcence fisico dos sensores");
            System.out.println("Ciclo: Tempo de ciclo em ms");
            System.out.println("NCiclos: Número de ciclos desejados");
            return;
        }



//AL ou DS 
        if (args[0].equals("AL")) {

            PAIR_SELECTION = false;

        } else if (args[0].equals("DS")) {
            PAIR_SELECTION = true;

        } else {
            System.out.println("Insira um modo disponibilizado: AL ou DS");
            return;

        }





        //uniform or peak (UNI or PK)

        if (args[1].equals("UNI")) {
            UNIFORM_OR_PEAK = false;

        } else if (args[1].equals("PK")) {
            UNIFORM_OR_PEAK = true;

        } else {
            System.out.println("Insira uma distribuição disponibilizada: UNI ou PK");
            return;

        }


        //Tamanho da rede
        MAX_GRID = Integer.valueOf(args[2]);


        //numero de sensores 
        MAX_COUNT_SENSORS = Integer.valueOf(args[3]);



        //Range do sensor 
        RANGE = Integer.valueOf(args[4]);

        //Tempo de ciclo
        tempociclo = Integer.valueOf(args[5]);
        //num ciclos
        Nciclos = Integer.valueOf(args[6]);


        //verifica se o Grid suporta os sensores desejados
        if (MAX_GRID * MAX_GRID < MAX_COUNT_SENSORS) {
            System.out.println("Reduza número de sensores para a rede escolhida");
            return;



        }

        coordenada_x = new int[MAX_COUNT_SENSORS];
        coordenada_y = new int[MAX_COUNT_SENSORS];
        sensores = new Gsensor[MAX_COUNT_SENSORS];
        ActTh = new Thread[MAX_COUNT_SENSORS];
        PassTh = new Thread[MAX_COUNT_SENSORS];

        float number;


        // PK gives the whole total, MAX_COUNT_SENSORS, to the first sensor placed and zero to the
        // rest, so the network average is 1; UNI gives each sensor a random value in [0,1).
        if (UNIFORM_OR_PEAK == true) {
            number = MAX_COUNT_SENSORS;
        } else {
            number = (float) (Math.random());
        }
        if (PAIR_SELECTION != true) {
            if (UNIFORM_OR_PEAK == true) {
                System.out.println(" Try GetPair Random uniform");
                return;

            }
        }

// SDIS_2015.sensores ============================================================ //
        for (int i = 0; i < MAX_COUNT_SENSORS; i++) {
            coordenada_x[i] = 0;
            coordenada_y[i] = 0;
            // Placeholders so that every slot is non-null before placement.
            sensores[i] = new Gsensor(0, 0, 0, 0, 0);



        }


        Random randomGenerator = new Random();

        for (int i = 0; i < MAX_COUNT_SENSORS; i++) {

            int aux_x = randomGenerator.nextInt(MAX_GRID);

            int aux_y = randomGenerator.nextInt(MAX_GRID);


            // A clash with an earlier position retries the same index; a cell that clashes with
            // none of them, sensor 0 included, places sensor i.
            boolean livre = true;
            for (int j = 0; j < i; j++) {
                if (aux_x == coordenada_x[j] && aux_y == coordenada_y[j]) {
                    i--;//todo podia ter algum erro de geração de random
                    livre = false;
                    break;
                }
            }
            if (livre) {

                coordenada_x[i] = aux_x;
                coordenada_y[i] = aux_y;

                sensores[i] = new Gsensor(coordenada_x[i], coordenada_y[i], i, RANGE, number);

                if (UNIFORM_OR_PEAK == true) {
                    number = 0;

                } else {
                    number = (float) (Math.random());

                }

            }
        }

        for (int i = 0; i < MAX_COUNT_SENSORS; i++) {





            System.out.println(i + " X: " + SDIS_2015.sensores[i].x + " Y: " + SDIS_2015.sensores[i].y);


        }



        /*Criar vizinhança dos sensores*/
        for (int i = 0; i < MAX_COUNT_SENSORS; i++) {
            /*refistar o numero de vizinhos*/
            int cnt = 0;

            for (int j = 0; j < MAX_COUNT_SENSORS; j++) {

                double result;

                if (sensores[j].ID_local != sensores[i].ID_local) {
                    //if e está no alcance da coordenada
                    result = Math.pow(sensores[j].x - sensores[i].x, 2) + Math.pow(sensores[j].y - sensores[i].y, 2);
                    double result_range = Math.pow(RANGE, 2);
                    // A neighbour lies within Euclidean distance RANGE, compared in squared form;
                    // for example, with RANGE 2, a point at (1,1) away is a neighbour because 2 <=
                    // 4.
                    if (result <= result_range) {

                        // Entries are sensor ids, which are also indexes into sensores.
                        sensores[i].DB_vizinhos[cnt] = sensores[j].ID_local;//guarda ip do sensor
                        cnt++;
                        sensores[i].cnt_NEIGHBOR = cnt;
                    }


                }
            }
            System.out.println("ID " + i + "  " + cnt);
        }

        //Inicializar todas as threads
        for (int i = 0; i < MAX_COUNT_SENSORS; i++) {
            ActTh[i] = new Thread(new Active(i));
            PassTh[i] = new Thread(new Passive(i));
            sensores[i].Multicast_Init();
            ActTh[i].start();
            PassTh[i].start();
        }


         Thread show_ciclos = new Thread(new show());
         show_ciclos.start();
         int vezciclo=0;
         int Comunica=MAX_COUNT_SENSORS;
         //De x em x tempo (tempo ciclo) imprime todos
         
         while (show_ciclos.isAlive()) {
               
            try {
                Thread.sleep(0, 1);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            if (start_ciclo == 1) {
                    // In DS mode each sensor should have exchanged once in the previous cycle; a
                    // shortfall is reported as a cycle time that is too short. Before the first
                    // cycle (start still false) there is no previous cycle to report.
                    if((Comunica!=MAX_COUNT_SENSORS) && PAIR_SELECTION==true && start==true){
                    System.out.println("Aumente ao tempo de ciclo");
                    System.out.println("Falha na comunicação de " + (MAX_COUNT_SENSORS-Comunica));
                
                   }
                    System.out.println("Novo ciclo");

                start_ciclo = 0;
                vezciclo=0;
                          
                start = true;
                //reset a comunicaçãon de todos
                for (int i = 0; i < MAX_COUNT_SENSORS; i++) {
                    sensores[i].ciclo = true;
                } //verificar se todos comunicaram

            }
           Comunica=0;
           for(int i=0;i<MAX_COUNT_SENSORS;i++){
               if(sensores[i].ciclo==false){
                   Comunica++;
               }
           }
           if(Comunica==MAX_COUNT_SENSORS && vezciclo==0){
               System.out.println("todos comunicaram");
               vezciclo=1;
           }
            
             
              
         
        }
        
         // Signals the Active and Passive threads to leave their loops.
         end= true;
         
        
       

        }
    }
