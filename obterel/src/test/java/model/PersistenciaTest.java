/*
 * Tests Persistencia against an HSQLDB database that is new for every test and is shut down after
 * it. The helpers contato and evento build records with fixed defaults, and nomes reduces a result
 * Vector to comma-joined names so one assertEquals can check both membership and order. The tests
 * cover adding and editing contacts, searching by name and phone, the call-id sequence, and
 * writing, grouping and deleting call events.
 */
package model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import util.clsAvisoOnline;
import util.clsContato;

/**
 * Persistencia on a fresh HSQLDB database per test.
 */
public class PersistenciaTest {

    /**
     * The text an untouched masked date field holds, used here to mean "no birthday".
     */
    public static final String SEM_ANIVERSARIO = "  /  /    ";
    Persistencia bd;

    @BeforeEach
    void abre() throws Exception {
        // The nanoTime suffix gives each test its own database name, so no data carries over from
        // one test to the next.
        bd = new Persistencia("PersistenciaTest" + System.nanoTime());
    }

    @AfterEach
    void fecha() throws Exception {
        bd.shutdown();
    }

    public static clsContato contato(String nome, String aniversario, String... telefones) {
        clsContato c = new clsContato();
        c.Classificacao = "T";
        c.Nome = nome;
        c.Aniversario = aniversario;
        // Six slots, DDD1 to Fone3, filled in order from the arguments; any not given stay ""
        // rather than null. Passing more than six makes arraycopy throw.
        String[] t = new String[6];
        java.util.Arrays.fill(t, "");
        System.arraycopy(telefones, 0, t, 0, telefones.length);
        c.DDD1 = t[0];
        c.Fone1 = t[1];
        c.DDD2 = t[2];
        c.Fone2 = t[3];
        c.DDD3 = t[4];
        c.Fone3 = t[5];
        return c;
    }

    static String nomes(Vector contatos) {
        // Names are joined in the order the search returned them; an empty result gives "".
        return ((List<?>) contatos).stream().map(c -> ((clsContato) c).Nome).collect(Collectors.joining(","));
    }

    @Test
    void contatoComESemAniversarioIncluidoEAlterado() {
        int ana = bd.adicionaContato(contato("Ana", "15/03/1985", "11", "33334444"));
        int bruno = bd.adicionaContato(contato("Bruno", SEM_ANIVERSARIO, "11", "55556666"));
        // Codes are expected to be positive and to grow in insertion order.
        assertTrue(ana > 0 && bruno > ana);
        assertEquals("15/03/1985", bd.getContatoByCodigo(ana).Aniversario);
        // The empty mask is stored and read back as "".
        assertEquals("", bd.getContatoByCodigo(bruno).Aniversario);

        // Editing with the empty mask keeps the saved birthday, while a real date, as for Bruno
        // below, replaces it.
        bd.editaContato(contato("Ana Maria", SEM_ANIVERSARIO, "11", "33334444"), ana);
        assertEquals("Ana Maria", bd.getContatoByCodigo(ana).Nome);
        assertEquals("15/03/1985", bd.getContatoByCodigo(ana).Aniversario);
        bd.editaContato(contato("Bruno", "01/01/2000", "21", "55556666"), bruno);
        assertEquals("01/01/2000", bd.getContatoByCodigo(bruno).Aniversario);
        assertEquals("21", bd.getContatoByCodigo(bruno).DDD1);
        // An unknown code returns a contact with an empty Nome, not null.
        assertEquals("", bd.getContatoByCodigo(999).Nome);
    }

    @Test
    void buscaPorNomeExataOuParcialEmQualquerCaixa() {
        bd.adicionaContato(contato("Maria Silva", SEM_ANIVERSARIO, "11", "33334444"));
        bd.adicionaContato(contato("Mariana Souza", SEM_ANIVERSARIO, "11", "55556666"));
        // An exact search ignores case but needs the whole name, so "Maria" alone finds nothing.
        assertEquals("Maria Silva", nomes(bd.getBuscaContatosPorNome(true, "maria SILVA")));
        assertEquals("", nomes(bd.getBuscaContatosPorNome(true, "Maria")));
        assertEquals("Maria Silva,Mariana Souza", nomes(bd.getBuscaContatosPorNome(false, "MARIA")));
        // A partial search matches a piece anywhere in the name, not only at the start.
        assertEquals("Mariana Souza", nomes(bd.getBuscaContatosPorNome(false, "souz")));
    }

    @Test
    void buscaPorTelefoneEPorNumeroNasTresColunas() {
        bd.adicionaContato(contato("Um", SEM_ANIVERSARIO, "11", "33334444"));
        bd.adicionaContato(contato("Dois", SEM_ANIVERSARIO, "11", "12121212", "21", "55556666"));
        // Tres leaves the second slot empty and has its number only in the third, so the searches
        // must look at all three columns.
        bd.adicionaContato(contato("Tres", SEM_ANIVERSARIO, "11", "13131313", "", "", "31", "77778888"));
        assertEquals("Dois", nomes(bd.getBuscaContatosPorFone(true, "55556666")));
        // An exact phone search needs the full number, so a prefix finds nothing.
        assertEquals("", nomes(bd.getBuscaContatosPorFone(true, "5555")));
        assertEquals("Tres", nomes(bd.getBuscaContatosPorFone(false, "7777")));

        assertEquals("Um", bd.getContatoByNumeroTel("11", "33334444").Nome);
        assertEquals("Dois", bd.getContatoByNumeroTel("21", "55556666").Nome);
        assertEquals("Tres", bd.getContatoByNumeroTel("31", "77778888").Nome);
        // DDD and number must match within the same slot: Tres has "11" in DDD1 but "77778888" in
        // Fone3 next to DDD "31", so nothing is found.
        assertEquals("", bd.getContatoByNumeroTel("11", "77778888").Nome);
    }

    @Test
    void sequenciaDeLigacaoComecaEmUmESobe() {
        // A new database starts the call sequence at 1, and each call takes the next value.
        assertEquals(1, bd.getNextValIdLigacao());
        assertEquals(2, bd.getNextValIdLigacao());
    }

    public static clsAvisoOnline evento(int ligacao, String tipo, String informacao, int contato, String ddd, String numero, String data, String hora, String duracao) {
        clsAvisoOnline e = new clsAvisoOnline();
        e.codigoLigacao = ligacao;
        e.Tipo = tipo;
        e.TipoInformacao = informacao;
        e.CodigoContato = contato;
        e.DDD = ddd;
        e.Numero = numero;
        e.Data = data;
        e.Hora = hora;
        e.Duracao = duracao;
        // Category is fixed at 1 for every event built here.
        e.Categoria = 1;
        return e;
    }

    @Test
    void eventosGravadosSaoLidosDeVoltaEAgrupadosPorLigacao() {
        bd.adicionaEvento(evento(1, "E", "I", 5, "11", "33334444", "10/12/2026", "09:15:30", "00:00"));
        bd.adicionaEvento(evento(1, "E", "D", 5, "11", "33334444", "10/12/2026", "09:17:40", "00:02:10"));
        bd.adicionaEvento(evento(2, "S", "I", 5, "", "0800123456", "10/12/2026", "10:00:00", "00:00:00"));

        Vector eventos = bd.getEventos();
        assertEquals(3, eventos.size());
        clsAvisoOnline primeiro = (clsAvisoOnline) eventos.get(0);
        // The short duration "00:00" is read back as "00:00:00", and Numero is read back with the
        // DDD in front as "(11)33334444".
        assertEquals("E I 1 1 5 10/12/2026 09:15:30 00:00:00 (11)33334444", primeiro.Tipo + " " + primeiro.TipoInformacao + " " + primeiro.codigoLigacao + " " + primeiro.Categoria + " " + primeiro.CodigoContato + " " + primeiro.Data + " " + primeiro.Hora + " " + primeiro.Duracao + " " + primeiro.Numero);
        assertEquals("00:02:10", ((clsAvisoOnline) eventos.get(1)).Duracao);
        assertEquals("0800123456", ((clsAvisoOnline) eventos.get(2)).Numero);

        // Each call id appears once, in ascending order, even though call 1 has two events.
        assertEquals(List.of(1, 2), bd.getEventosIdLigacao());
        assertEquals(2, bd.getEventosbyCodigoLigacao(1).size());
        // Deletes every event, not only those of one call.
        bd.deletaEventos();
        assertEquals(0, bd.getEventos().size());
    }
}
