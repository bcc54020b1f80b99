package icbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * IcBox and IcBoxCommand over a pseudo-terminal, with the ICBox stand-in on the other end.
 */
public class IcBoxTest {

    static IcBoxStandIn standIn;
    static IcBox icBox;

    @BeforeAll
    static void conecta() throws Exception {
        standIn = new IcBoxStandIn();
        icBox = new IcBox();
        // RXTX only lists ports named in the gnu.io.rxtx.SerialPorts property, which is where
        // PORTA comes from, so the socat link must show up here before it can be opened.
        assertTrue(icBox.getPortList().contains(IcBoxStandIn.PORTA));
        assertTrue(icBox.openCOMPort(IcBoxStandIn.PORTA));
    }

    @AfterAll
    static void fecha() {
        icBox.closeCOMPort();
        standIn.close();
    }

    @Test
    void conectarLeAVersaoEDesconectarFechaAPorta() throws Exception {
        IcBox outra = new IcBox();
        // The shared box must give up the port first, since the second box can only open it once
        // it is free.
        icBox.closeCOMPort();
        assertFalse(icBox.getIsConnected());
        assertTrue(outra.openCOMPort(IcBoxStandIn.PORTA));
        assertTrue(outra.getIsConnected());
        assertEquals("ICB 3.2\r\n", outra.getVersionInfo());
        assertTrue(outra.checkConnectionStatus());
        outra.closeCOMPort();
        // Closing should stop the watchdog thread, which can take a moment, so this polls for up
        // to 3 s and puts the live count in the failure message.
        assertTrue(IcBoxStandIn.espera(() -> vigias() == 0, 3000), "vigias: " + vigias());
        assertTrue(icBox.openCOMPort(IcBoxStandIn.PORTA));
        // With only the shared box open again, exactly one watchdog should be running, which shows
        // each open box runs one.
        assertEquals(1, vigias());
    }

    /** The IcBoxCommand watchdog threads still running. */
    static long vigias() {
        // Looks at every live thread in the JVM and counts those that are IcBoxCommand instances.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof IcBoxCommand).count();
    }

    @Test
    void caixaQueNaoAbriuFalhaSemRespostaEReabreAPortaQuandoLivre() throws Exception {
        IcBox outra = new IcBox();
        // The shared box still holds the port, so this open fails, and a command sent afterwards
        // through the unopened box must return false rather than block.
        assertFalse(outra.openCOMPort(IcBoxStandIn.PORTA));
        assertFalse(outra.setAudioCaptureOff());
        icBox.closeCOMPort();
        // Once the port is free, the box that failed to open reports on-hook again.
        assertTrue(outra.getOnHook());
        outra.closeCOMPort();
        assertTrue(icBox.openCOMPort(IcBoxStandIn.PORTA));
    }

    @Test
    void respostaQueChegaEmDuasPartesELidaInteira() throws Exception {
        try (FileOutputStream ponta = new FileOutputStream(IcBoxStandIn.PORTA + "-dispositivo")) {
            ponta.write('F');
            Thread.sleep(100);
            Thread resto = new Thread(() -> {
                try {
                    Thread.sleep(150);
                    ponta.write("\r\n".getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            resto.start();
            assertEquals("F\r\n", new String(icBox.getBufferByte(3, 500)));
            // The join makes sure the second write has finished before try-with-resources closes
            // the stream.
            resto.join();
        }
    }

    @Test
    void ganchoSegueOTelefone() throws Exception {
        assertTrue(icBox.getOnHook());
        standIn.controle("atende");
        assertTrue(IcBoxStandIn.espera(() -> !icBox.getOnHook(), 3000));
        standIn.controle("desliga");
        assertTrue(IcBoxStandIn.espera(() -> icBox.getOnHook(), 3000));
    }

    @Test
    void nivelModoEIdentificadorSaoGuardadosNaCaixa() {
        assertTrue(icBox.setRXLevel(6));
        assertEquals(6, icBox.getRXLevel());
        assertTrue(icBox.setRXMode(3));
        assertEquals(3, icBox.getRXMode());
        assertTrue(icBox.setIdNumber("042"));
        assertEquals("042", icBox.getIdNumber());
    }

    @Test
    void valorRecusadoPelaCaixaDaFalsoENaoMudaONivel() {
        assertTrue(icBox.setRXLevel(2));
        assertFalse(icBox.setRXLevel(9));
        assertEquals(2, icBox.getRXLevel());
    }

    @Test
    void discarEnviaONumeroACaixa() throws Exception {
        assertTrue(icBox.dialNumber("033334444"));
        assertTrue(standIn.recebeu("@CI033334444"));
    }

    @Test
    void portaQueNaoEstaNaListaNaoAbre() {
        // A path that is missing from the RXTX port list and an empty name must both fail instead
        // of throwing.
        assertFalse(new IcBox().openCOMPort("/tmp/obterel-porta-inexistente"));
        assertFalse(new IcBox().openCOMPort(""));
    }
}
