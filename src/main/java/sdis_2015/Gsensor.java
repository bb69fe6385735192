package sdis_2015;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One sensor node: its position, neighbour list, current value stateP, and the UDP multicast
 * endpoint through which all sensors share one group and port.
 */
public class Gsensor {

    public float stateP = -1;//consoante o modo de selecção seleciona um random
    public float stateQ = -1;
    public int ID_local = -1;
    public int x, y, range;//posição e alcance fisico do sensor   
    public int cnt_NEIGHBOR;
    public int[] DB_vizinhos = new int[SDIS_2015.MAX_COUNT_SENSORS];//conversão id->ip
    //multicast
    public MulticastSocket socket;
    public InetAddress group;
    public String[] buffer;
    int Local_id;
    int Neighbor_id;
    float Neighbor_status;
    public static Thread TimerTh;
    public volatile boolean Server_receive = false;
    public boolean DEBUG = false;
    public volatile boolean wait = false; //quando a um estado trocado com um vizinho
    public volatile boolean ciclo = true; //comunica no ciclo se false não comunica no ciclo
    volatile boolean received = false;
    public volatile int cnt = 0;
    public float[] state_vector = new float[SDIS_2015.Nciclos];//guarda estado a cada ciclo
    public float media = 0;
    public float var = 0;

    public Gsensor(int x, int y, int id, int range, float val) {
        this.x = x;
        this.y = y;
        this.ID_local = id;
        this.range = range;
        this.stateP = val;





    }

    public void Multicast_Init() {
        try {
            socket = new MulticastSocket(4446);
            group = InetAddress.getByName("228.5.6.7");
            // -Dsdis.interface=lo keeps the group on this machine; unset, the default interface.
            if (System.getProperty("sdis.interface") != null) {
                socket.setNetworkInterface(NetworkInterface.getByName(System.getProperty("sdis.interface")));
            }
            socket.joinGroup(group);
            //timeout de socket para 3 s apos isto excepção
            socket.setSoTimeout(3000);
        } catch (IOException ex) {
            Logger.getLogger(Gsensor.class.getName()).log(Level.SEVERE, null, ex);
            // A sensor without its socket cannot take part, so the run stops here.
            System.exit(1);
        }



    }

    //Code, ID(local), ID(remoto), Status do primeiro, END(acabam de fazer match)   
    public void send_multicast(String op, int ip_remote, float value, boolean flag) throws IOException {


        String message = op + " " + ID_local + " " + ip_remote + " " + value + " " + flag + " ";

        byte[] buf = message.getBytes();
        DatagramPacket packet = new DatagramPacket(buf, buf.length, group, 4446);
        socket.send(packet);



    }

    public String receive_multicast() throws IOException {

        byte[] buf = new byte[256];
        try {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            socket.receive(packet);
            // Only the received length is decoded; the rest of the 256-byte buffer stays out of
            // the string.
            String recebido = new String(buf, 0, packet.getLength());

            return recebido;
        } catch (SocketTimeoutException e) {
        }
        return null;  // caso o socket dê timeout  
    }

    //Code, ID(remoto), ID(local), Status do primeiro, END(acabam de fazer match),    
    synchronized void processing(String recebido) throws IOException, InterruptedException {
        buffer = recebido.split(" ");
        // Fewer than five fields cannot carry a flag; short or non-numeric messages are dropped
        // quietly.
        if (buffer.length < 5) {
            return;
        }
        try {
            Local_id = Integer.valueOf(buffer[2]);
            Neighbor_id = Integer.valueOf(buffer[1]);
            Neighbor_status = Float.valueOf(buffer[3]);
        } catch (NumberFormatException e) {
            return;
        }
// verificar se mensagem destinada a ele        
        if (Local_id == ID_local) {
            if (DEBUG == true) {
                System.out.println(ID_local + " recebi do " + Neighbor_id + " " + recebido);
            }
            if (buffer[0].equals("ACK2")) {
                Server_receive = true;
                UPDATE();
            } else {
                //diz se foi ACK para nao gerar update
                if (buffer[0].equals("ACK1")) {
                    received = true;
                    // A "true" flag marks the ACK1 resent by Timer after 250 ms; its value is adopted
                    // only when the original ACK1 was lost and this is the first one.
                    if (buffer[4].equals("false") || cnt == 0) {
                        stateQ = Neighbor_status;

                    }
                    cnt++;
                    // Duplicate ACK1s, such as the Timer resend, raise cnt past 1 and do not
                    // update twice.
                    if (cnt == 1) {

                        //Gerar Update
                        send_multicast("ACK2", Neighbor_id, stateP, false);

                        UPDATE();

                    }
                } else {
                    // A MATCH that arrives while busy is ignored, and the initiator's Timeout
                    // frees it.
                    if (buffer[0].equals("MATCH") && wait == false) {
                        wait = true;
                        if (DEBUG == true) {
                            System.out.println(ID_local + " Ouvi " + Neighbor_id);
                        }
                        stateQ = Neighbor_status;
                        send_multicast("ACK1", Neighbor_id, stateP, false);
                        Server_receive = false;
                        // Timer resends ACK1 if ACK2 has not arrived within about 250 ms.
                        TimerTh = new Thread(new Timer(ID_local, Neighbor_id, stateP));
                        TimerTh.start();
                    }

                }
            }
        }
    }

    /**
     * Pairwise averaging, for example 0.2 and 0.6 both become 0.4; the 500 ms pause keeps the
     * sensor busy before it becomes free again.
     */
    public void UPDATE() throws InterruptedException {

        stateP = (stateP + stateQ) / 2;
        Thread.sleep(500);
        wait = false;
        if (SDIS_2015.PAIR_SELECTION == true) {
            ciclo = false;
        }


    }

    //Modo alternativo para todos os sensores
    public int GetNeighbor() throws InterruptedException {
        Random randomGenerator = new Random();
        int id_random_neighbor;



        for (int i = 0; i < cnt_NEIGHBOR; i++) {
            id_random_neighbor = randomGenerator.nextInt(cnt_NEIGHBOR);
            // ir buscar ip do remoto a db dos vizinhos
            id_random_neighbor = DB_vizinhos[id_random_neighbor];
            if (SDIS_2015.sensores[id_random_neighbor].wait == false) {
                return id_random_neighbor;

            }
        }

        return -1;
    }
}
