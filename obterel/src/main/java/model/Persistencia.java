/*
 * Stores contacts and call events in an embedded HSQLDB file database through one JDBC Connection
 * that every method shares. The constructor opens that connection and, when the EN_EVENTO table is
 * missing, creates both tables and the SEQ_LIGACAO sequence. Writes come in through clsContato and
 * clsAvisoOnline objects, and reads map rows back into new objects through getContato and
 * getEvento. Dates and times cross the boundary as text: dd/MM/yyyy for dates and HH:mm:ss for
 * times. Most methods log their failures and return a default, so callers get 0, an empty object
 * or a partial Vector rather than an exception.
 */
package model;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

import org.apache.log4j.Logger;

import util.clsAvisoOnline;
import util.clsContato;

public class Persistencia {

    final Logger logger = Logger.getLogger(Persistencia.class);
    /**
     * The single connection used by every query, assigned only in startBD; it stays null when the
     * database could not be opened.
     */
    Connection conn;

    /**
     * startBD logs failures instead of throwing them, so a failed open still returns an instance
     * whose conn is null.
     */
    public Persistencia(String db_file_name_prefix) throws Exception {
        startBD(db_file_name_prefix);
    }

    /**
     * Closes a statement, and with it its result set; a statement that was never prepared is
     * passed over.
     */
    private void fecha(Statement st) {
        try {
            if (st != null) {
                st.close();
            }
        } catch (SQLException e) {
            logger.error(e);
        }
    }

    /**
     * Commits and then closes the shared connection. Any error is only logged, and nothing may use
     * this instance afterwards.
     */
    public void endDb() {
        try {
            conn.commit();
            conn.close();
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Adiciona um evento a tabela
     *
     * @param evento
     */
    public void adicionaEvento(clsAvisoOnline evento) {
        java.util.Date duracao = null;
        java.util.Date dataInicio = null;
        java.util.Date horaInicio = null;
        java.sql.Time sqlDuracao = null;
        java.text.SimpleDateFormat formato;

        // Parse failures are caught by the inner try, so the insert below still runs. The values
        // that were not parsed go in as null, and since duration is parsed first, a bad duration
        // leaves all three null.
        try {//formata data e hora
            try {
                DateFormat sdf = null;
                // A duration of exactly "00:00" is parsed with the two-field pattern, giving
                // 00:00:00. Any other value must be HH:mm:ss, for example "00:01:30".
                if (evento.Duracao.equals("00:00")) {
                    sdf = new SimpleDateFormat("HH:mm");
                } else {
                    sdf = new SimpleDateFormat("HH:mm:ss");
                }
                duracao = sdf.parse(evento.Duracao);
                sqlDuracao = new Time(duracao.getTime());
                sdf = new SimpleDateFormat("HH:mm:ss");
                duracao = sdf.parse(evento.Hora);
                horaInicio = new Time(duracao.getTime());
                formato = new SimpleDateFormat("dd/MM/yyyy");
                duracao = formato.parse(evento.Data);
                dataInicio = new java.sql.Date(duracao.getTime());
            } catch (Exception e) {
                logger.error("Erro ao formatar data/hora ", e);
            }
            String SQL_INSERT = "INSERT INTO EN_EVENTO (TIPO_EVENTO, TIPO_LIGACAO, CODIGO_LIGACAO, CATEGORIA,CODIGO_CONTATO,FONE_DDD,FONE_NUMERO,DATA_EVENTO,HORA_EVENTO,DURACAO_EVENTO) values "
                    + "(?,?,?,?,?,?,?,?,?,?)";
            logger.info(SQL_INSERT);
            PreparedStatement sqlPS = conn.prepareStatement(SQL_INSERT);
            try {
                sqlPS.setString(1, evento.Tipo);
                sqlPS.setString(2, evento.TipoInformacao);
                sqlPS.setObject(3, evento.codigoLigacao);
                sqlPS.setObject(4, evento.Categoria);
                sqlPS.setObject(5, evento.CodigoContato);
                sqlPS.setString(6, evento.DDD);
                sqlPS.setString(7, evento.Numero);
                // dataInicio and horaInicio are still null when parsing failed, and these
                // ternaries pass that null through instead of dereferencing it.
                sqlPS.setDate(8, dataInicio == null ? null : new java.sql.Date(dataInicio.getTime()));
                sqlPS.setTime(9, horaInicio == null ? null : new Time(horaInicio.getTime()));
                sqlPS.setTime(10, sqlDuracao);
                sqlPS.executeUpdate();
            } finally {
                sqlPS.close();
            }
        } catch (Exception e) {
            logger.error("Erro ao executar SQL", e);
        }
    }

    /**
     * @param contato
     * @return codigo gerado para o contato, ou 0
     */
    public int adicionaContato(clsContato contato) {
        int chave_gerada = 0;
        java.sql.Date aniversario = null;
        String SQL_INSERT_CONTATO = "INSERT INTO EN_CONTATO (TIPO_CONTATO, NOME, CPF, ENDERECO, CEP, BAIRRO, CIDADE, ESTADO , FONE1_DDD, FONE1_NUMERO, FONE2_DDD, FONE2_NUMERO, FONE3_DDD, FONE3_NUMERO, EMAIL,OBSERVACAO";

        // This literal is the dd/MM/yyyy layout with every digit blank, which counts as no
        // birthday. A null Aniversario throws NullPointerException here, outside any try. An empty
        // string, which getContato stores for a missing date, counts as present: its parse then
        // fails and the column gets null.
        boolean temAniversario = !contato.Aniversario.equals("  /  /    ");
        if (temAniversario) {
            SQL_INSERT_CONTATO += ",ANIVERSARIO) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        } else {
            SQL_INSERT_CONTATO += ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }
        PreparedStatement sqlPS = null;
        // The date is parsed before the statement is prepared. A parse failure leaves aniversario
        // null, and placeholder 17 is still bound with it.
        if (temAniversario) {
            try {
                DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                aniversario = new java.sql.Date(sdf.parse(contato.Aniversario).getTime());
            } catch (Exception e) {
                logger.error("ao na conversao de data", e);
            }
        }
        try {
            // Asking for generated keys lets the new IDENTITY value of CODIGO be read back after
            // the insert.
            sqlPS = conn.prepareStatement(SQL_INSERT_CONTATO, Statement.RETURN_GENERATED_KEYS);
            sqlPS.setString(1, contato.Classificacao);
            sqlPS.setString(2, contato.Nome);
            sqlPS.setString(3, contato.CPF);
            sqlPS.setString(4, contato.Endereco);
            sqlPS.setString(5, contato.CEP);
            sqlPS.setString(6, contato.Bairro);
            sqlPS.setString(7, contato.Cidade);
            sqlPS.setString(8, contato.Estado);
            sqlPS.setString(9, contato.DDD1);
            sqlPS.setString(10, contato.Fone1);
            sqlPS.setString(11, contato.DDD2);
            sqlPS.setString(12, contato.Fone2);
            sqlPS.setString(13, contato.DDD3);
            sqlPS.setString(14, contato.Fone3);
            sqlPS.setString(15, contato.Email);
            sqlPS.setString(16, contato.OBS);
            // Placeholder 17 exists only in the longer SQL text built above, so binding it without
            // a birthday would fail.
            if (temAniversario) {
                sqlPS.setDate(17, aniversario);
            }
            sqlPS.executeUpdate();
            // fecha(sqlPS) also closes this result set, because closing a statement closes its
            // results.
            ResultSet rs = sqlPS.getGeneratedKeys();
            if (rs.next()) {
                chave_gerada = rs.getInt(1);
                logger.info("chave_gerada: " + chave_gerada);
            }
        } catch (Exception e) {
            logger.error("erro ao executar SQL", e);
        } finally {
            fecha(sqlPS);
        }
        // This is 0 when the insert failed or returned no key. startBD removes the row that takes
        // CODIGO 0, so 0 never names a stored contact.
        return chave_gerada;
    }

    /**
     * @param contato
     * @param id
     */
    public void editaContato(clsContato contato, int id) {
        java.sql.Date aniversario = null;
        String SQL_INSERT_CONTATO = "UPDATE EN_CONTATO set TIPO_CONTATO=? "
                + ",NOME=?,"
                + "CPF= ?, ENDERECO=?, CEP=?, BAIRRO=?, CIDADE=?, ESTADO=? , "
                + " FONE1_DDD=?, FONE1_NUMERO=?, FONE2_DDD=?, FONE2_NUMERO=?, FONE3_DDD=?, FONE3_NUMERO=?, EMAIL = ?,OBSERVACAO=? ";

        // The same blank-mask test as in adicionaContato decides whether ANIVERSARIO is updated.
        // With no birthday, the stored birthday is left as it is rather than cleared.
        boolean temAniversario = !contato.Aniversario.equals("  /  /    ");

        if (temAniversario) {
            SQL_INSERT_CONTATO += ",  ANIVERSARIO=?  WHERE CODIGO=? ";
        } else {
            SQL_INSERT_CONTATO += " WHERE CODIGO=? ";
        }

        PreparedStatement sqlPS = null;

        if (temAniversario) {
            try {
                DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                aniversario = new java.sql.Date(sdf.parse(contato.Aniversario).getTime());
            } catch (Exception e) {
                logger.error("erro ao converter data", e);
            }
        }
        try {
            sqlPS = conn.prepareStatement(SQL_INSERT_CONTATO);
            sqlPS.setString(1, contato.Classificacao);
            sqlPS.setString(2, contato.Nome);
            sqlPS.setString(3, contato.CPF);
            sqlPS.setString(4, contato.Endereco);
            sqlPS.setString(5, contato.CEP);
            sqlPS.setString(6, contato.Bairro);
            sqlPS.setString(7, contato.Cidade);
            sqlPS.setString(8, contato.Estado);
            sqlPS.setString(9, contato.DDD1);
            sqlPS.setString(10, contato.Fone1);
            sqlPS.setString(11, contato.DDD2);
            sqlPS.setString(12, contato.Fone2);
            sqlPS.setString(13, contato.DDD3);
            sqlPS.setString(14, contato.Fone3);
            sqlPS.setString(15, contato.Email);
            sqlPS.setString(16, contato.OBS);
            // The WHERE placeholder follows the optional ANIVERSARIO one, so the id moves between
            // position 18 and position 17.
            if (temAniversario) {
                sqlPS.setDate(17, aniversario);
                sqlPS.setInt(18, id);
            } else {
                sqlPS.setInt(17, id);
            }
            sqlPS.execute();
        } catch (Exception e) {
            logger.error("erro ao converter data", e);
        } finally {
            fecha(sqlPS);
        }
    }

    /**
     * Abre o banco de dados e cria as tabelas se ainda nao existirem
     */
    private void startBD(String db_file_name_prefix) {
        boolean existeTabela = false;
        try {
            // Carrega o drive do banco
            Class.forName("org.hsqldb.jdbcDriver");

            // This opens a file database under a db folder relative to the working directory,
            // named by the prefix given to the constructor, as user sa with an empty password.
            conn = DriverManager.getConnection("jdbc:hsqldb:.\\db\\" + db_file_name_prefix, "sa", "");
        } catch (Exception ex1) {
            // A failure without a cause gives "null" here, and only the generic log lines follow.
            String teste = String.valueOf(ex1.getCause());
            if (teste.contains("Database lock acquisition failure")) {
                logger.error("bd error: Database lock acquisition failure");
            }
            ex1.printStackTrace();
            logger.error("erro ", ex1);
            return;
        }
        try {
            // This probe throws SQLException when EN_EVENTO is missing, and that is what triggers
            // table creation. Only EN_EVENTO is checked, so EN_CONTATO and the sequence are
            // assumed to exist whenever it does.
            query("SELECT 1 FROM EN_EVENTO");
            existeTabela = true; //banco  da base existe
            logger.info("Banco de dados inicializado com sucesso");
        } catch (SQLException e) {
            logger.info("não há arquivos de Banco de dados - Criar um novo.");
        }
        // A failure in any statement below skips all the statements after it, and this branch does
        // not run again on later opens while EN_EVENTO exists.
        if (!existeTabela) { // não há dados gravados. Cria as tabelas e a sequence de ligações
            try {
                update("CREATE TABLE EN_EVENTO ( "
                        + "CODIGO INTEGER IDENTITY, "
                        + "CODIGO_LIGACAO INTEGER,"
                        + "TIPO_EVENTO VARCHAR(1),"
                        + "TIPO_LIGACAO VARCHAR(1),"
                        + "CATEGORIA INTEGER,"
                        + "CODIGO_CONTATO INTEGER,"
                        + "FONE_DDD VARCHAR(5),"
                        + "FONE_NUMERO VARCHAR(25),"
                        + "DATA_EVENTO DATE,"
                        + "HORA_EVENTO TIME,"
                        + "DURACAO_EVENTO TIME"
                        + ")");

                update("CREATE TABLE EN_CONTATO ( "
                        + "CODIGO INTEGER IDENTITY, "
                        + "TIPO_CONTATO VARCHAR(1),"
                        + "NOME VARCHAR(256),"
                        + "CPF VARCHAR(12),"
                        + "ANIVERSARIO DATE,"
                        + "ENDERECO VARCHAR(256),"
                        + "CEP VARCHAR(10),"
                        + "BAIRRO VARCHAR(100),"
                        + "CIDADE VARCHAR(256),"
                        + "ESTADO VARCHAR(50),"
                        + "FONE1_DDD VARCHAR(5),"
                        + "FONE1_NUMERO VARCHAR(25),"
                        + "FONE2_DDD VARCHAR(5),"
                        + "FONE2_NUMERO VARCHAR(25),"
                        + "FONE3_DDD VARCHAR(5),"
                        + "FONE3_NUMERO VARCHAR(25),"
                        + "EMAIL VARCHAR(256),"
                        + "OBSERVACAO VARCHAR(10000)"
                        + ")");

                // This row takes the first IDENTITY value. When that value is 0, the DELETE below
                // removes it, and real contacts then start above 0.
                update("INSERT INTO EN_CONTATO ("
                        + "NOME, FONE1_NUMERO, FONE1_DDD) "
                        + "VALUES('TESTE', '123','123')");

                update("DELETE   FROM  EN_CONTATO WHERE CODIGO =0");
                // Starting at 1 leaves 0 free to mean failure in getNextValIdLigacao.
                update("CREATE SEQUENCE PUBLIC.SEQ_LIGACAO START WITH 1 INCREMENT BY 1");

            } catch (SQLException ex2) {
                logger.error(ex2);
            }
        }
    }

    /**
     * Carrega uma lista de todos os contatos
     *
     * @return lista de clsContato
     */
    public Vector getContatos() {
        Vector lista = null;
        String expression = "SELECT * FROM EN_CONTATO ORDER BY CODIGO";
        Statement st = null;
        ResultSet rs = null;
        try {
            // The list is created before the query runs, so a failure part-way returns the
            // contacts read so far. Only a failure before this line returns null.
            lista = new Vector();
            st = conn.createStatement();
            rs = st.executeQuery(expression);
            while (rs.next()) {
                lista.add(getContato(rs));
            }
            st.close();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
        return lista;
    }

    /**
     * Extrai e preenche o Contato do resultado de uma query
     *
     * @return clsContato
     */
    private clsContato getContato(ResultSet rs) {
        clsContato contato = new clsContato();
        try {
            // Each field is read in turn, and an exception stops the reading. The object is still
            // returned, with the fields after the failing column left unset.
            contato.codigo = rs.getInt("CODIGO");
            contato.Classificacao = rs.getString("TIPO_CONTATO");
            contato.Nome = rs.getString("NOME");
            contato.CPF = rs.getString("CPF");
            try {
                // A NULL ANIVERSARIO makes format throw, and the birthday becomes the empty string
                // instead of a date.
                contato.Aniversario = new SimpleDateFormat("dd/MM/yyyy").format(rs.getDate("ANIVERSARIO"));
            } catch (Exception e) {
                contato.Aniversario = "";
            }
            contato.Endereco = rs.getString("ENDERECO");
            contato.Bairro = rs.getString("BAIRRO");
            contato.CEP = rs.getString("Cep");
            contato.Cidade = rs.getString("CIDADE");
            contato.Estado = rs.getString("ESTADO");
            contato.DDD1 = rs.getString("FONE1_DDD");
            contato.Fone1 = rs.getString("FONE1_NUMERO");
            contato.DDD2 = rs.getString("FONE2_DDD");
            contato.Fone2 = rs.getString("FONE2_NUMERO");
            contato.DDD3 = rs.getString("FONE3_DDD");
            contato.Fone3 = rs.getString("FONE3_NUMERO");
            contato.Email = rs.getString("EMAIL");
            contato.OBS = rs.getString("OBSERVACAO");

        } catch (Exception e) {
            logger.error(e);
        }
        return contato;
    }

    /**
     * A contact matches when any of its three phone slots has both this DDD and this number. When
     * several contacts match, ORDER BY CODIGO makes the oldest one win.
     */
    public clsContato getContatoByNumeroTel(String DDD, String numero) {
        String expression = "SELECT * FROM EN_CONTATO WHERE (FONE1_DDD=? AND FONE1_NUMERO=?) "
                + " OR (FONE2_DDD=? AND FONE2_NUMERO=?) "
                + " OR (FONE3_DDD=? AND FONE3_NUMERO=?) "
                + "ORDER BY CODIGO ";
        ResultSet rs = null;
        PreparedStatement sqlPS = null;
        try {
            sqlPS = conn.prepareStatement(expression);
            sqlPS.setString(1, DDD);
            sqlPS.setString(2, numero);
            sqlPS.setString(3, DDD);
            sqlPS.setString(4, numero);
            sqlPS.setString(5, DDD);
            sqlPS.setString(6, numero);
            rs = sqlPS.executeQuery();
            // Only the first row is used. When nothing matches, or on error, a new empty
            // clsContato is returned instead of null.
            if (rs.next()) {
                return getContato(rs);
            }
        } catch (Exception e) {
            logger.error(e);
        } finally {
            fecha(sqlPS);
        }
        return new clsContato();
    }

    /**
     * Each call advances SEQ_LIGACAO, so two calls never return the same code. The first value is
     * 1, and 0 is returned on error.
     */
    public int getNextValIdLigacao() {
        String expression = "CALL NEXT VALUE FOR PUBLIC.SEQ_LIGACAO";
        ResultSet rs = null;
        PreparedStatement sqlPS = null;
        try {
            sqlPS = conn.prepareStatement(expression);
            rs = sqlPS.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            }

        } catch (Exception e) {
            logger.error("bd error:", e);
        } finally {
            fecha(sqlPS);
        }
        return 0;
    }

    /**
     * @param codigo
     * @return o contato encontrado ou um contato vazio
     */
    public clsContato getContatoByCodigo(int codigo) {
        String expression = "SELECT * FROM EN_CONTATO WHERE CODIGO=?";
        ResultSet rs = null;
        PreparedStatement sqlPS = null;
        try {
            sqlPS = conn.prepareStatement(expression);
            sqlPS.setInt(1, codigo);
            rs = sqlPS.executeQuery();

            if (rs.next()) {
                return getContato(rs);
            }
        } catch (Exception e) {
            // Errors here go to standard error rather than to the logger, and the caller receives
            // an empty clsContato.
            e.printStackTrace();
        } finally {
            fecha(sqlPS);
        }
        return new clsContato();
    }

    /* Carrega a tabela de eventos como lista de clsAvisoOnline */
    public Vector getEventos() {
        Vector lista = null;
        String expression = "SELECT * FROM EN_EVENTO ORDER BY CODIGO";
        Statement st = null;
        ResultSet rs = null;
        try {
            lista = new Vector();
            st = conn.createStatement();
            // Rows are converted with getEvento, so the phone number comes back already formatted
            // by getNumero and the times come back as HH:mm:ss.
            rs = st.executeQuery(expression);
            while (rs.next()) {
                lista.add(getEvento(rs));
            }
            st.close();
        } catch (Exception e) {
            logger.error(e);
        }
        return lista;
    }

    public Vector getEventosbyCodigoLigacao(int id) {
        Vector lista = null;
        // The id is an int, so this concatenation can only add a number to the SQL. The events
        // come back in no stated order.
        String expression = "select * from en_evento where codigo_ligacao=" + id;
        Statement st = null;
        ResultSet rs = null;
        try {
            lista = new Vector();
            st = conn.createStatement();
            rs = st.executeQuery(expression);
            while (rs.next()) {
                lista.add(getEvento(rs));
            }
            st.close();
        } catch (Exception e) {
            logger.error(e);
        }
        return lista;
    }

    /**
     * Carrega a tabela de ids de ligações para marcar um callflow
     *
     * @return lista de codigos de ligacao
     */
    public Vector getEventosIdLigacao() {
        Vector lista = null;
        String expression = "select  codigo_ligacao from en_evento  group by  codigo_ligacao";
        Statement st = null;
        ResultSet rs = null;
        try {
            lista = new Vector();
            st = conn.createStatement();
            rs = st.executeQuery(expression);
            while (rs.next()) {
                // Grouping yields each distinct call code once. A NULL CODIGO_LIGACAO group reads
                // as 0 through getInt.
                lista.add(rs.getInt("CODIGO_LIGACAO"));
            }
            st.close();
        } catch (Exception e) {
            logger.error(e);
        }
        return lista;
    }

    /**
     * SHUTDOWN makes HSQLDB close the database before the connection itself is closed. Unlike
     * endDb, errors here reach the caller.
     */
    public void shutdown() throws SQLException {
        Statement st = conn.createStatement();
        st.execute("SHUTDOWN");
        conn.close();
    }

    /**
     * Executa uma query de pesquisa (SELECT)
     *
     * @param expression
     */
    public synchronized void query(String expression) throws SQLException {
        // The result is discarded; the only use of this method is whether executeQuery throws.
        // Only query and update are synchronized, so they serialize with each other but not with
        // the other methods.
        Statement st = null;
        ResultSet rs = null;
        st = conn.createStatement();
        rs = st.executeQuery(expression);
        st.close();
    }

    /**
     * Executa um comando SQL que altera a tabela
     *
     * @param expression
     */
    public synchronized void update(String expression) throws SQLException {
        Statement st = null;
        st = conn.createStatement();
        // For DDL statements executeUpdate returns 0, so only -1 is reported as an error. Real
        // failures arrive as SQLException.
        int i = st.executeUpdate(expression);
        if (i == -1) {
            logger.error("Erro no BD :" + expression);
        }
        st.close();
    }

    /**
     * Exibe os dados de um resultSet
     *
     * @param rs
     */
    public static void dump(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        int colmax = meta.getColumnCount();
        Object o = null;

        // This walks the result set to its end and prints each row's columns, separated by spaces,
        // to standard output. The cursor is left after the last row.
        while (rs.next()) {
            for (int i = 0; i < colmax; ++i) {
                o = rs.getObject(i + 1);
                System.out.print(o.toString() + " ");
            }

            System.out.println(" ");
        }
    }

    /**
     * Recebe o objeto Evento preenchido
     */
    private clsAvisoOnline getEvento(ResultSet rs) {
        clsAvisoOnline evento = new clsAvisoOnline();

        try {
            evento.codigo = rs.getInt("CODIGO");
            evento.codigoLigacao = rs.getInt("CODIGO_LIGACAO");
            evento.Categoria = rs.getInt("CATEGORIA");
            evento.CodigoContato = rs.getInt("CODIGO_CONTATO");
            evento.Tipo = rs.getString("TIPO_EVENTO");
            evento.TipoInformacao = rs.getString("TIPO_LIGACAO");
            // A duration stored from "00:00" reads back as "00:00:00". A NULL time or date makes
            // format throw, which leaves the later fields, Numero among them, unset.
            evento.Duracao = new SimpleDateFormat("HH:mm:ss").format(rs.getTime("DURACAO_EVENTO"));
            evento.Hora = new SimpleDateFormat("HH:mm:ss").format(rs.getTime("HORA_EVENTO"));
            evento.Data = new SimpleDateFormat("dd/MM/yyyy").format(rs.getDate("DATA_EVENTO"));
            // Numero receives the combined display form built by getNumero. DDD is not filled in
            // from the row.
            evento.Numero = getNumero(rs.getString("FONE_DDD"), rs.getString("FONE_NUMERO"));
        } catch (Exception e) {
            logger.error("bd error:", e);
        }
        return evento;
    }

    /**
     * Formata a data como dd/MM/yyyy
     */
    private String toDate(java.util.Date date) {
        // This formats with the same dd/MM/yyyy pattern that adicionaEvento and getContato use for
        // dates.
        return new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    public void deletaEventos() {
        // CODIGO is an IDENTITY column, so this deletes every event. SEQ_LIGACAO is not reset, so
        // new call codes keep counting up.
        String expression = "DELETE FROM EN_EVENTO WHERE CODIGO IS NOT NULL";
        Statement st = null;
        try {
            st = conn.createStatement();
            st.execute(expression);
            st.close();
        } catch (Exception e) {
            logger.error("bd error:", e);
        }
    }

    /**
     * Deleting a code that matches no row is not an error. Events that refer to the contact
     * through CODIGO_CONTATO are left in place.
     */
    public void deletaContatoById(int codigo) {
        String expression = "DELETE FROM EN_CONTATO  WHERE CODIGO=?";
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(expression);
            ps.setInt(1, codigo);
            ps.execute();
            ps.close();
        } catch (Exception e) {
            logger.error("bd error:", e);
        }
    }

    public Vector getBuscaContatosPorNome(boolean buscaExata, String txtPesquisar) {
        Vector lista = null;
        // Upper-casing the text here and the column through UCASE makes both searches ignore case.
        // A null txtPesquisar throws outside the try.
        txtPesquisar = txtPesquisar.toUpperCase();
        String expression = "SELECT * FROM EN_CONTATO WHERE UCASE(NOME) ";
        if (buscaExata) {
            expression += " = ? ORDER BY NOME ";
        } else {
            expression += " LIKE ? ";
            // Wrapping the text in % makes this a substring match. For example, "ana" becomes
            // "%ANA%" and matches "MARIANA". Any % or _ typed by the user keeps its wildcard
            // meaning. Unlike the exact search, the LIKE branch has no ORDER BY.
            txtPesquisar = "%" + txtPesquisar + "%";
        }
        ResultSet rs = null;

        try {

            lista = new Vector();
            PreparedStatement st = conn.prepareStatement(expression);
            st.setString(1, txtPesquisar);
            st.execute();
            rs = st.executeQuery();
            while (rs.next()) {
                lista.add(getContato(rs));
            }
            st.close();
        } catch (Exception e) {
            System.out.println("db error : " + e);
        }
        return lista;
    }

    public Vector getBuscaContatosPorFone(boolean buscaExata, String txtPesquisar) {
        Vector lista = null;
        String expressionExata = "SELECT * FROM EN_CONTATO WHERE (FONE1_NUMERO=?) "
                + "OR  (FONE2_NUMERO=?) "
                + "OR (FONE3_NUMERO=?) ORDER BY NOME ";
        String expression = "SELECT * FROM EN_CONTATO WHERE (FONE1_NUMERO LIKE ?) "
                + "OR  (FONE2_NUMERO  LIKE ?) "
                + "OR (FONE3_NUMERO LIKE ?) ORDER BY NOME ";

        ResultSet rs = null;

        try {

            lista = new Vector();
            PreparedStatement st;
            String parametro;
            if (buscaExata) {
                st = conn.prepareStatement(expressionExata);
                parametro = txtPesquisar;
            } else {
                st = conn.prepareStatement(expression);
                // Only the number columns are searched, never the DDDs. For example, "4321"
                // becomes "%4321%" and matches any contact whose phone number contains those
                // digits in any of the three slots.
                parametro = "%" + txtPesquisar + "%";
            }
            st.setString(1, parametro);
            st.setString(2, parametro);
            st.setString(3, parametro);
            st.execute();
            rs = st.getResultSet();
            while (rs.next()) {
                lista.add(getContato(rs));
            }
            st.close();
        } catch (Exception e) {
            System.out.println("db error : " + e);
        }
        return lista;
    }

    /*
     * Formata o numero com o DDD entre parenteses quando o DDD nao e vazio
     * e o numero tem 6 ou mais digitos
     */
    private String getNumero(String DDD, String Numero) {
        String retorno = "";
        // A null DDD or Numero throws NullPointerException here, which getEvento catches and logs.
        if (DDD.equals("")) {
            retorno = Numero;
        } else if (Numero.length() < 6) {
            retorno = Numero;
        } else {
            retorno = "(" + DDD + ")" + Numero;
        }
        return retorno;
    }
}
