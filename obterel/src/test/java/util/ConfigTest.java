/*
 * Checks that clsConfig reads an empty settings file as its defaults, and that every value set and
 * saved comes back on a fresh read of the same file in the working folder.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * obterel.db, read and written by clsConfig in the working folder.
 */
public class ConfigTest {

    @Test
    void arquivoVazioMantemOsPadroes() throws Exception {
        // Overwrites any settings left by an earlier test, so the defaults below come from an
        // empty file rather than a missing one.
        Files.writeString(new File("obterel.db").toPath(), "");
        clsConfig config = new clsConfig();
        assertEquals("", config.getstrPortaSerial());
        assertEquals("11", config.getstrDDD());
        assertTrue(config.isEventoIdentificado());
        assertFalse(config.isEventoAtendido());
        assertEquals("1", config.getTamanhoEvento());
        assertEquals(".", config.getCaminhoGravacao());
        assertTrue(config.Online);
    }

    @Test
    void salvarELerDevolveOsMesmosValores() {
        // Only the recording folder is made here; the Entrada and Saida folders checked at the end
        // are not.
        new File("gravacoes").mkdir();
        clsConfig config = new clsConfig();
        config.setstrPortaSerial("/dev/ttyUSB0");
        config.setstrDDD("21");
        config.setStrOperadora("15");
        config.setStrLinhaExterna("0P");
        config.setEventoAtendido(true);
        config.setEventoIdentificado(false);
        config.setCapturaClipboard(true);
        config.setMinDigitosCaptura("8");
        config.setMaxDigitosCaptura("12");
        config.setHabilitaGravacao(true);
        config.setGravaEntranteAuto(true);
        config.setCaminhoGravacao("gravacoes");
        config.setTamanhoEvento("5");
        config.setUrlGET("http://localhost/?n=");
        config.Online = false;
        assertTrue(config.Salvar());

        // A new instance reads from the file, so matching values prove the save rather than the
        // first object's memory.
        clsConfig lida = new clsConfig();
        assertEquals("/dev/ttyUSB0 21 15 0P 8 12 gravacoes 5 http://localhost/?n=",
                String.join(" ", lida.getstrPortaSerial(), lida.getstrDDD(), lida.getStrOperadora(), lida.getStrLinhaExterna(), lida.getMinDigitosCaptura(), lida.getMaxDigitosCaptura(), lida.getCaminhoGravacao(), lida.getTamanhoEvento(), lida.getUrlGET()));
        assertTrue(lida.isEventoAtendido() && lida.isCapturaClipboard() && lida.isHabilitaGravacao() && lida.isGravaEntranteAuto());
        // GravaSainteAuto was never set, so it must stay false after the round trip.
        assertFalse(lida.isEventoIdentificado() || lida.isGravaSainteAuto() || lida.Online);
        assertTrue(new File("gravacoes/Entrada").isDirectory() && new File("gravacoes/Saida").isDirectory());
    }
}
