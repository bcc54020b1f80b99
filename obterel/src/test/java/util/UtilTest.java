/*
 * Exercises clsUtil's phone formatting, extraction of the number from a frame, time differences,
 * the exclusion list and the date and hour checks the report filters use, each with fixed inputs
 * and expected outputs.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The number, frame and time rules of clsUtil that the call jobs rest on.
 */
public class UtilTest {

    clsUtil util = new clsUtil();

    /**
     * Formats with the default DDD 11 and joins the DDD and number that the call fills in on the
     * aviso.
     */
    String formata(String numero) {
        clsAvisoOnline aviso = new clsAvisoOnline();
        util.FormataNumeroTelefone(aviso, numero, "11");
        return aviso.DDD + " " + aviso.Numero;
    }

    @Test
    void formataNumeroTelefoneSeparaDDDPeloTamanho() {
        // Traced by length: nine digits keep the default DDD, ten or eleven take the first two as
        // DDD, a leading 0 or 15 is dropped first, and eight keep the default; 333344445 keeps its
        // last eight digits.
        assertEquals("11 987654321", formata("987654321"));
        assertEquals("11 33344445", formata("333344445"));
        assertEquals("21 33334444", formata("2133334444"));
        assertEquals("21 987654321", formata("21987654321"));
        assertEquals("21 33334444", formata("02133334444"));
        assertEquals("21 33334444", formata("152133334444"));
        assertEquals("21 987654321", formata("1521987654321"));
        assertEquals("11 33334444", formata("33334444"));
        assertEquals("00 00000000", formata("00000000"));
        // An empty number leaves both fields unset, so they join as null null.
        assertEquals("null null", formata(""));
    }

    @Test
    void extractNumberPegaOTextoAntesDaDirecao() {
        // The digits before the direction letter E or S are the number; a lone F gives an empty
        // string.
        assertEquals("11133334444", util.extractNumber("11133334444E001000000000000I000000"));
        assertEquals("11155556666", util.extractNumber("11155556666S001000000000000D000000"));
        assertEquals("", util.extractNumber("F"));
    }

    @Test
    void subtraiDatasDaOIntervaloEZeroQuandoNaoHaHora() {
        clsAvisoOnline anterior = new clsAvisoOnline();
        anterior.Data = "10/12/2026";
        anterior.Hora = "23:59:50";
        clsAvisoOnline atual = new clsAvisoOnline();
        atual.Data = "11/12/2026";
        atual.Hora = "01:04:20";
        // From 23:59:50 to 01:04:20 the next day is 10 seconds plus 1:04:20, so 01:04:30; crossing
        // a month end gives the same result.
        assertEquals("01:04:30", util.subtraiDatas(atual, anterior));
        anterior.Data = "31/01/2026";
        atual.Data = "01/02/2026";
        assertEquals("01:04:30", util.subtraiDatas(atual, anterior));
        anterior.Hora = "00:00:00";
        // A start time of 00:00:00 is treated as no time and gives 00:00.
        assertEquals("00:00", util.subtraiDatas(atual, anterior));
    }

    @Test
    void listaDeExclusaoTem0800E4004() {
        assertTrue(util.naListaExclusao("08001234567"));
        assertTrue(util.naListaExclusao("40041234"));
        assertFalse(util.naListaExclusao("1133334444"));
    }

    @Test
    void datasEHorasDoFiltroDoRelatorio() {
        assertEquals("20261231", util.LimpaStrData("31/12/2026"));
        // dataDiferenca counts days from the first date to the second, negative when the second is
        // earlier; 365 across a non-leap year.
        assertEquals(1, util.dataDiferenca("20260331", "20260401"));
        assertEquals(-1, util.dataDiferenca("20260401", "20260331"));
        assertEquals(0, util.dataDiferenca("20260401", "20260401"));
        assertEquals(365, util.dataDiferenca("20260101", "20270101"));
        // horaDiferenca is the first time minus the second, in seconds: 10:05:00 − 09:00:30 = 3600
        // + 270 = 3870; an HH:MM first value still gives −60 against 09:01:00.
        assertEquals(3870, util.horaDiferenca("10:05:00", "09:00:30"));
        assertEquals(-60, util.horaDiferenca("09:00", "09:01:00"));
        // 29 February passes only in a leap year, and an unfilled mask is rejected.
        assertTrue(clsUtil.verificaData("29/02/2024"));
        assertFalse(clsUtil.verificaData("29/02/2026"));
        assertFalse(clsUtil.verificaData("  /  /    "));
        assertTrue(clsUtil.verificaHora("23:59"));
        assertFalse(clsUtil.verificaHora("24:00"));
        assertFalse(clsUtil.verificaHora("12:60"));
        assertFalse(clsUtil.verificaHora("12:30:75"));
        // With the flag set, 99:99 passes while a bare hour does not.
        assertTrue(clsUtil.verificaHora("99:99", true));
        assertFalse(clsUtil.verificaHora("12", true));
    }

    @Test
    void limpaStrFoneTiraMascaraEZerosAEsquerda() {
        // The mask and a leading zero are removed, while letters stay.
        assertEquals("1133334444", util.LimpaStrFone("(011) 3333-4444"));
        assertEquals("", util.LimpaStrFone("(  )    -    "));
        assertEquals("abc", util.LimpaStrFone("(a)b-c"));
    }
}
