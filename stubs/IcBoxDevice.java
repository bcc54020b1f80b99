/*
 * Stand-in for the ICBox, the caller-ID box that ObteRel talks to over a serial port. It is not
 * the device: it runs on the other end of a pseudo-terminal pair (made by socat) and answers the
 * commands that icbox.IcBoxCommand sends, from the line state it keeps. Lines typed on its
 * standard input drive the phone line, and it reports them with the 47-byte call frame that
 * util.clsICConcept.EventoAvisoOnline reads:
 *   chamada <number>   a call comes in (frame E, I)
 *   atende             the handset goes off hook (frame E, A when a call is ringing)
 *   desliga            the handset goes on hook (frame D of the call in progress)
 *   disca <number>     the handset goes off hook and dials on the phone itself (frame S, I)
 * While audio capture is on (@CC1 or @CC2) and the handset is off hook it streams 16-bit
 * big-endian mono samples of a 440 Hz tone at 8000 samples a second. The tone stays below 0x0D00,
 * so no sample ends a write in CR LF, which the program would take for the end of a frame.
 *
 * Usage: java stubs/IcBoxDevice.java <pty>
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class IcBoxDevice {

    private static final int TAXA = 8000;

    private final OutputStream saida;
    private volatile boolean foraDoGancho = false;
    private volatile boolean tocando = false;
    private volatile String numeroChamada = null;
    private volatile String direcaoChamada = null;
    private volatile int nivelRx = 4;
    private volatile int modoRx = 1;
    private volatile String id = "001";
    private volatile int modoCaptura = 0;

    IcBoxDevice(OutputStream saida) {
        this.saida = saida;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("uso: java stubs/IcBoxDevice.java <pty>");
            System.exit(2);
        }
        IcBoxDevice box = new IcBoxDevice(new FileOutputStream(args[0]));
        InputStream entrada = new FileInputStream(args[0]);
        Thread comandos = new Thread(() -> box.leComandos(entrada));
        comandos.setDaemon(true);
        comandos.start();
        Thread audio = new Thread(box::transmiteAudio);
        audio.setDaemon(true);
        audio.start();
        System.err.println("ICBox (stand-in) em " + args[0] + ": chamada <numero> | atende | desliga | disca <numero>");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String linha;
        while ((linha = console.readLine()) != null) {
            box.controle(linha.trim());
        }
        System.exit(0);
    }

    private synchronized void envia(byte[] dados) {
        try {
            saida.write(dados);
            saida.flush();
        } catch (IOException e) {
            System.err.println("erro ao escrever na porta: " + e);
        }
    }

    private void envia(String texto) {
        System.err.println(">> " + texto.trim());
        envia(texto.getBytes());
    }

    /** Commands end in CR LF; each is answered as a whole in one write. */
    private void leComandos(InputStream entrada) {
        StringBuilder linha = new StringBuilder();
        try {
            int b;
            while ((b = entrada.read()) != -1) {
                if (b == '\n') {
                    comando(linha.toString().trim());
                    linha.setLength(0);
                } else {
                    linha.append((char) b);
                }
            }
        } catch (IOException e) {
            System.err.println("porta fechada: " + e);
        }
    }

    void comando(String c) {
        System.err.println("<< " + c);
        if (c.equals("@CX")) {
            envia("F\r\n");
        } else if (c.equals("@CV")) {
            envia("ICB 3.2\r\n");
        } else if (c.equals("@CG?")) {
            envia(foraDoGancho ? "1\r\n" : "0\r\n");
        } else if (c.equals("@CN?")) {
            envia(nivelRx + "\r\n");
        } else if (c.equals("@CM?")) {
            envia(modoRx + "\r\n");
        } else if (c.equals("@CS?")) {
            envia(id + "\r\n");
        } else if (c.startsWith("@CN")) {
            int valor = valor(c, 1, 8);
            if (valor > 0) {
                nivelRx = valor;
            }
            envia(valor > 0 ? "F\r\n" : "E\r\n");
        } else if (c.startsWith("@CM")) {
            int valor = valor(c, 1, 3);
            if (valor > 0) {
                modoRx = valor;
            }
            envia(valor > 0 ? "F\r\n" : "E\r\n");
        } else if (c.startsWith("@CS")) {
            int valor = valor(c, 1, 999);
            if (valor > 0) {
                id = String.format("%03d", valor);
            }
            envia(valor > 0 ? "F\r\n" : "E\r\n");
        } else if (c.startsWith("@CI") && c.length() > 3) {
            envia("F\r\n");
        } else if (c.startsWith("@CC")) {
            int valor = valor(c, 0, 2);
            if (valor >= 0) {
                modoCaptura = valor;
            }
            envia(valor >= 0 ? "F\r\n" : "E\r\n");
        } else {
            envia("E\r\n");
        }
    }

    /** The number after the three command letters, or -1 when it is not one in [min, max]. */
    private static int valor(String comando, int min, int max) {
        try {
            int v = Integer.parseInt(comando.substring(3).trim());
            return (v >= min && v <= max) ? v : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    void controle(String linha) throws InterruptedException {
        String[] partes = linha.split("\\s+");
        if (partes[0].equals("chamada") && partes.length == 2) {
            numeroChamada = partes[1];
            direcaoChamada = "E";
            tocando = true;
            envia(quadro("I"));
        } else if (partes[0].equals("atende")) {
            foraDoGancho = true;
            if (tocando) {
                tocando = false;
                envia(quadro("A"));
            }
        } else if (partes[0].equals("desliga")) {
            boolean gravando = foraDoGancho && modoCaptura != 0;
            foraDoGancho = false;
            if (modoCaptura == 1) {
                modoCaptura = 0;
            }
            if (numeroChamada != null) {
                if (gravando) {
                    // the program reads frames again only once its capture has seen silence
                    Thread.sleep(1000);
                }
                envia(quadro("D"));
            }
            numeroChamada = null;
            tocando = false;
        } else if (partes[0].equals("disca") && partes.length == 2) {
            foraDoGancho = true;
            numeroChamada = partes[1];
            direcaoChamada = "S";
            envia(quadro("I"));
        } else if (!linha.isEmpty()) {
            System.err.println("comandos: chamada <numero> | atende | desliga | disca <numero>");
        }
    }

    /**
     * Category digit 1 and the number right-aligned in 22 characters, then direction, line 001,
     * time HHMM, date DDMMYYYY, kind, duration MMSS and answer time: 47 bytes with CR LF. The box's
     * clock is never set, so every time field is zero.
     */
    private String quadro(String tipo) {
        return String.format("%22s", "1" + numeroChamada) + direcaoChamada + "001" + "0000" + "00000000" + tipo + "0000" + "00" + "\r\n";
    }

    /** Streams the tone in real time, in writes of at most 20 ms of audio. */
    private void transmiteAudio() {
        long inicio = 0;
        long enviadas = 0;
        long fase = 0;
        while (true) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            if (modoCaptura == 0 || !foraDoGancho) {
                inicio = 0;
                continue;
            }
            if (inicio == 0) {
                // the stream starts 100 ms after the capture command, once its reply was read
                inicio = System.nanoTime() + 100000000L;
                enviadas = 0;
            }
            long decorrido = System.nanoTime() - inicio;
            if (decorrido < 0) {
                continue;
            }
            int devidas = (int) (decorrido * TAXA / 1000000000L - enviadas);
            byte[] dados = new byte[2 * devidas];
            for (int i = 0; i < devidas; i++, fase++) {
                short amostra = (short) (3000 * Math.sin(2 * Math.PI * 440 * fase / TAXA));
                dados[2 * i] = (byte) (amostra >> 8);
                dados[2 * i + 1] = (byte) amostra;
            }
            enviadas += devidas;
            envia(dados);
        }
    }
}
