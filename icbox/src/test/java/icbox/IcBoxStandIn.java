package icbox;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Runs socat and the ICBox stand-in (stubs/IcBoxDevice.java) for a test. The program's end of the
 * pty pair is PORTA, the port that the surefire settings list to RXTX.
 */
public class IcBoxStandIn implements AutoCloseable {

    /**
     * Null when the property is not set, and the constructor then fails at the File call.
     */
    public static final String PORTA = System.getProperty("gnu.io.rxtx.SerialPorts");

    private final Process socat;
    private final Process dispositivo;
    private final Writer controle;
    /**
     * StringBuffer, because the reader thread appends while test threads search it.
     */
    private final StringBuffer registro = new StringBuffer();

    public IcBoxStandIn() throws Exception {
        // Removes a link left from an earlier run before socat creates PORTA again.
        new File(PORTA).delete();
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + PORTA, "pty,raw,echo=0,link=" + PORTA + "-dispositivo").start();
        espera(() -> new File(PORTA + "-dispositivo").exists(), 5000);
        String java = System.getProperty("java.home") + "/bin/java";
        String fonte = System.getProperty("obterel.raiz") + "/stubs/IcBoxDevice.java";
        // The java launcher runs the single source file directly, with the device end of the pty
        // as its argument.
        dispositivo = new ProcessBuilder(java, fonte, PORTA + "-dispositivo").redirectErrorStream(true).start();
        controle = new OutputStreamWriter(dispositivo.getOutputStream());
        Thread leitor = new Thread(() -> {
            try (BufferedReader saida = new BufferedReader(new InputStreamReader(dispositivo.getInputStream()))) {
                String linha;
                while ((linha = saida.readLine()) != null) {
                    System.out.println("[icbox] " + linha);
                    registro.append(linha).append('\n');
                }
            } catch (Exception e) {
                registro.append(e).append('\n');
            }
        });
        // Daemon, so the log reader does not keep the JVM alive.
        leitor.setDaemon(true);
        leitor.start();
        espera(() -> registro.indexOf("ICBox (stand-in)") >= 0, 30000);
        // Ends both processes even if a test run exits without close; destroy may then run twice.
        Runtime.getRuntime().addShutdownHook(new Thread(this::close));
    }

    /** A control line: chamada NUMERO, atende, desliga, disca NUMERO. */
    public void controle(String linha) throws Exception {
        controle.write(linha + "\n");
        controle.flush();
    }

    /** Waits up to 5 s for the stand-in to receive a command line, e.g. "@CI33334444". */
    public boolean recebeu(String comando) throws Exception {
        return espera(() -> registro.indexOf("<< " + comando + "\n") >= 0, 5000);
    }

    @Override
    public void close() {
        dispositivo.destroy();
        socat.destroy();
    }

    public interface Condicao {
        boolean verdade() throws Exception;
    }

    /** Polls the condition every 50 ms for up to the given time; true when it held. */
    public static boolean espera(Condicao condicao, long ms) throws Exception {
        long fim = System.currentTimeMillis() + ms;
        while (!condicao.verdade()) {
            if (System.currentTimeMillis() > fim) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }
}
