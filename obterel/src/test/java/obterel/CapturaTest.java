/*
 * Starts the program with clipboard capture on and a capture range of 8 to 12 digits, then writes
 * text to the clipboard through EventCapture.setClipboard. A formatted number with 10 digits opens
 * frmDiscar with the number split into DDD and local number. A 5-digit string is below the minimum
 * and opens nothing.
 */
package obterel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import util.EventCapture;

/**
 * Clipboard capture: a copied number of the configured length opens the dial window.
 */
public class CapturaTest {

    static frmPrincipal principal;

    @BeforeAll
    static void inicia() throws Exception {
        principal = Programa.inicia(c -> {
            c.setCapturaClipboard(true);
            c.setMinDigitosCaptura("8");
            c.setMaxDigitosCaptura("12");
        });
    }

    @Test
    void numeroCopiadoAbreADiscagemENumeroCurtoNao() throws Exception {
        EventCapture.setClipboard("(11) 3333-4444");
        frmDiscar discar = Telas.janela(frmDiscar.class);
        List<JTextField> campos = Telas.componentes(discar, JTextField.class, c -> true);
        assertEquals("11", campos.get(0).getText());
        assertEquals("33334444", campos.get(1).getText());
        Telas.clica(discar, "Cancelar");
        assertTrue(Telas.espera(() -> !discar.isDisplayable()));

        EventCapture.setClipboard("12345");
        // No event marks a capture that was ignored, so the test waits a fixed three seconds
        // before checking that no frmDiscar exists.
        Thread.sleep(3000);
        assertEquals(0, Telas.janelas(frmDiscar.class).size());
    }
}
