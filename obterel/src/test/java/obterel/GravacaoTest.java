/*
 * Ordered tests share one frmPrincipal with the recording panel enabled, the IcBoxStandIn held in
 * linha, and the absolute gravacoes folder, which inicia deletes first. Test 1 picks that folder
 * in Configurações so that its Entrada and Saida subfolders exist. Tests 2 to 5 make calls through
 * Programa.passo or linha.controle and count the .wav files each subfolder gains, so every count
 * depends on the tests before it. confereWav parses each file's 44-byte header and its samples to
 * check format, length and level.
 */
package obterel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import icbox.IcBoxStandIn;

/**
 * Call recording with the ICBox stand-in streaming its tone, and the recordings folder icon.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class GravacaoTest {

    static frmPrincipal principal;
    static IcBoxStandIn linha;
    /**
     * Kept absolute so that getPath() matches the text shown in Configurações and the explorer
     * command line.
     */
    static File pasta = new File("gravacoes").getAbsoluteFile();

    @BeforeAll
    static void inicia() throws Exception {
        Programa.apaga(pasta);
        principal = Programa.inicia(c -> c.setHabilitaPainelGravacao(true));
        linha = Programa.icbox;
    }

    static File[] wavs(String sentido) {
        // listFiles returns null for a folder that does not exist; that case becomes an empty
        // array so counts start at zero.
        File[] arquivos = new File(pasta, sentido).listFiles((d, nome) -> nome.endsWith(".wav"));
        return arquivos == null ? new File[0] : arquivos;
    }

    static void clicaMicrofone() {
        // Left-clicks at 5,5 inside the microphone button, which starts or stops a manual
        // recording.
        Telas.clicaMouse(principal.getbtGravacao(), 5, 5, 1, MouseEvent.BUTTON1);
    }

    /** Checks the RIFF header against the file and returns the recorded seconds. */
    static double confereWav(File wav) throws Exception {
        byte[] dados = Files.readAllBytes(wav.toPath());
        ByteBuffer cabecalho = ByteBuffer.wrap(dados).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(dados, 0, 4));
        // Offset 4 holds the RIFF size: the file length minus the 8 bytes of "RIFF" and the size
        // field itself.
        assertEquals(dados.length - 8, cabecalho.getInt(4));
        assertEquals("WAVEfmt ", new String(dados, 8, 8));
        // Offset 22 holds the channel count, which must be 1.
        assertEquals(1, cabecalho.getShort(22));
        int taxa = cabecalho.getInt(24);
        // The sample rate only has to be near 8000 Hz, strictly between 7200 and 8800.
        assertTrue(taxa > 7200 && taxa < 8800, "taxa " + taxa);
        // The byte rate must be the rate times 2, which matches one channel of the 16-bit samples
        // required at offset 34.
        assertEquals(taxa * 2, cabecalho.getInt(28));
        assertEquals(16, cabecalho.getShort(34));
        assertEquals("data", new String(dados, 36, 4));
        // The data size at offset 40 must cover every byte after the 44-byte header.
        assertEquals(dados.length - 44, cabecalho.getInt(40));
        int maior = 0;
        // Scans each 16-bit little-endian sample after the header; the i + 1 bound skips a
        // trailing odd byte.
        for (int i = 44; i + 1 < dados.length; i += 2) {
            maior = Math.max(maior, Math.abs(cabecalho.getShort(i)));
        }
        // The peak must be above 2900 and at most 3000.
        assertTrue(maior > 2900 && maior <= 3000, "amplitude " + maior);
        // Seconds equal data bytes / 2 bytes per sample / rate; for example, 64000 data bytes at
        // 8000 Hz give 4.0 s.
        return (dados.length - 44) / 2.0 / taxa;
    }

    @Test
    @Order(1)
    void configurarGravacaoCriaEntradaESaida() throws Exception {
        // The folder must exist before it can be chosen in the JFileChooser.
        pasta.mkdir();
        Telas.clica(Telas.componente(principal, JButton.class, b -> "Configurações".equals(b.getToolTipText())));
        frmConfig config = Telas.janela(frmConfig.class);
        Telas.clica(Telas.componente(config, JCheckBox.class, c -> c.getText().equals("Habilitar gravação de ligações")));
        Telas.clica(config, "...");
        assertTrue(Telas.espera(() -> Telas.janelas(JDialog.class).stream().anyMatch(d -> !Telas.componentes(d, JFileChooser.class, f -> true).isEmpty())));
        // The chooser is taken from whichever open JDialog holds one, then approved with the
        // folder selected.
        JFileChooser escolha = Telas.janelas(JDialog.class).stream().flatMap(d -> Telas.componentes(d, JFileChooser.class, f -> true).stream()).findFirst().get();
        Telas.naTela(() -> {
            escolha.setSelectedFile(pasta);
            escolha.approveSelection();
        });
        // The read-only text field in Configurações shows the chosen path.
        assertTrue(Telas.espera(() -> pasta.getPath().equals(Telas.componente(config, JTextField.class, t -> !t.isEditable()).getText())));
        Telas.clica(config, "Salvar");
        Telas.responde("Configurações salvas com sucesso.", null);
        assertTrue(principal.getConfig().isHabilitaGravacao());
        // Saving creates Entrada and Saida inside the chosen folder.
        assertTrue(new File(pasta, "Entrada").isDirectory() && new File(pasta, "Saida").isDirectory());
    }

    @Test
    @Order(2)
    void gravacaoManualDeUmaChamadaAtendidaGeraUmWav() throws Exception {
        // The call rings and is answered before the microphone is clicked, because test 3 shows
        // that recording is refused while the handset is on hook.
        Programa.passo("chamada 1133334444", 1);
        Programa.passo("atende", 2);
        clicaMicrofone();
        // The start of recording shows on the line as "@CC1".
        assertTrue(linha.recebeu("@CC1"));
        // About four seconds are recorded; the check below allows 3.5 to 4.6 s to absorb start and
        // stop delays.
        Thread.sleep(4150);
        clicaMicrofone();
        assertTrue(Telas.espera(() -> wavs("Entrada").length == 1));
        File wav = wavs("Entrada")[0];
        // The name holds DDD-number and the direction, followed by 8 digits and then 6 digits,
        // each part between underscores.
        assertTrue(wav.getName().matches("_11-33334444_Entrada_\\d{8}_\\d{6}_\\.wav"), wav.getName());
        // Waits until the file is longer than three seconds at the lowest accepted rate, 44 + 2 *
        // 7200 * 3 = 43244 bytes, and its header passes confereWav.
        assertTrue(Telas.espera(() -> wav.length() > 44 + 2 * 7200 * 3 && confereWav(wav) > 0));
        double segundos = confereWav(wav);
        assertTrue(segundos > 3.5 && segundos < 4.6, segundos + " s");
        // Hanging up records the incoming call's three events.
        assertEquals("EI EA ED", Programa.tipos(Programa.passo("desliga", 3)));
    }

    @Test
    @Order(3)
    void noGanchoNaoGrava() throws Exception {
        // With the handset on hook, the click is refused with a message and the lock is released,
        // so no new file appears.
        clicaMicrofone();
        Telas.responde("Não é possível iniciar a gravação com o telefone no gancho.", null);
        assertTrue(Telas.espera(() -> !principal.isGravacaLock()));
        assertEquals(1, wavs("Entrada").length);
    }

    @Test
    @Order(4)
    void gravacaoAutomaticaDeEntradaTerminaAoDesligar() throws Exception {
        // Automatic incoming recording starts on answer without any click; it is switched off
        // again at the end so later tests are not affected.
        principal.getConfig().setGravaEntranteAuto(true);
        Programa.passo("chamada 1144445555", 1);
        linha.controle("atende");
        assertTrue(linha.recebeu("@CC1"));
        Thread.sleep(2500);
        Vector eventos = Programa.passo("desliga", 3);
        assertEquals("EI EA ED", Programa.tipos(eventos));
        // The second Entrada file comes from this call; the first came from test 2.
        assertTrue(Telas.espera(() -> wavs("Entrada").length == 2));
        principal.getConfig().setGravaEntranteAuto(false);
    }

    @Test
    @Order(5)
    void gravacaoAutomaticaDeSaidaAoDiscarDoPrograma() throws Exception {
        principal.getConfig().setGravaSainteAuto(true);
        Telas.clica(Telas.botaoComImagem(principal, "/img/dial48.png"));
        frmDiscar discar = Telas.janela(frmDiscar.class);
        Telas.naTela(() -> {
            Telas.componentes(discar, JTextField.class, c -> true).get(0).setText("11");
            Telas.componentes(discar, JTextField.class, c -> true).get(1).setText("55556666");
        });
        // The line is answered before Discar is clicked.
        linha.controle("atende");
        Telas.clica(discar, "Discar");
        assertTrue(linha.recebeu("@CC1"));
        Thread.sleep(2500);
        linha.controle("desliga");
        // The recording ends when the line hangs up, leaving one file in Saida named after the
        // dialled number.
        assertTrue(Telas.espera(() -> wavs("Saida").length == 1));
        assertTrue(wavs("Saida")[0].getName().startsWith("_11-55556666_Saida_"));
        // An outgoing call stores two events, SI and SD.
        assertEquals("SI SD", Programa.tipos(Programa.eventosDaUltimaLigacao(2)));
    }

    @Test
    @Order(6)
    void iconeDaPastaAbreOExplorer() throws Exception {
        File registro = new File("explorer.log");
        // The log is deleted first so that its contents can only come from this click.
        registro.delete();
        JLabel icone = Telas.componente(principal, JLabel.class, l -> l.getIcon() != null && String.valueOf(((javax.swing.ImageIcon) l.getIcon()).getDescription()).endsWith("/img/folder.png"));
        Telas.clicaMouse(icone, 5, 5, 1, MouseEvent.BUTTON1);
        // The log must show explorer.exe run with the recordings folder, and it must also name
        // Entrada.
        assertTrue(Telas.espera(() -> registro.exists() && Files.readString(registro.toPath()).contains("explorer.exe " + pasta.getPath())));
        assertTrue(Files.readString(registro.toPath()).contains("Entrada"));
    }
}
