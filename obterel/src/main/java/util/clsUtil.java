/*
 * Groups helpers for a Swing program: centering windows on screen, an Ok/Cancel dialog, pausing
 * the current thread, running a command, and converting date, time and phone-number strings. Dates
 * move between three text shapes: dd/MM/yyyy for display and validation, yyyyMMdd produced by
 * LimpaStrData and read by dataAdiciona and dataDiferenca, and ddMMyyyy written by the formatting
 * methods. Times are read by fixed character positions (hour at 0-1, minute at 3-4, second at
 * 6-7), so callers must pass zero-padded values. clsAvisoOnline objects supply Data and Hora
 * strings to the interval methods and receive the number and DDD split out by
 * FormataNumeroTelefone.
 */
package util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class clsUtil {

    /**
     * Pattern fields are read by the formatting methods; each call builds a new SimpleDateFormat
     * from them, so no formatter instance is shared between calls or threads.
     */
    private String data = "ddMMyyyy";
    private String dataFormatada = "dd/MM/yyyy";
    private String hora = "HHmmss";
    private String horaFormatada = "HH:mm:ss";
    /**
     * Button labels for getRetornoConfirmacao; the dialog returns the index of the pressed label,
     * so 0 means Ok and 1 means Cancelar.
     */
    private Object[] options = {"Ok", "Cancelar"};

    public void Centralizar(JFrame pTela) {
        Dimension tela = Toolkit.getDefaultToolkit().getScreenSize();
        // Uses the window's current size, so it must already be sized (setSize or pack) before
        // this call. Example: a 1920x1080 screen and an 800x600 window give location (560, 240); a
        // window larger than the screen gets negative coordinates.
        pTela.setLocation((tela.width - pTela.getSize().width) / 2, (tela.height - pTela.getSize().height) / 2);
    }

    public void Centralizar(JDialog pTela) {
        Dimension tela = Toolkit.getDefaultToolkit().getScreenSize();
        pTela.setLocation((tela.width - pTela.getSize().width) / 2, (tela.height - pTela.getSize().height) / 2);
    }

    public int getRetornoConfirmacao(Component comp, String mensagem, String titulo) {
        // Because a custom options array is passed, the buttons come from it rather than from
        // YES_NO_OPTION; closing the dialog without choosing returns JOptionPane.CLOSED_OPTION
        // (-1).
        int selecionado = JOptionPane.showOptionDialog(comp, mensagem, titulo,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, options, options[0]);

        return selecionado;
    }

    public String LimpaStrFone(String fone) {
        long aux = 0L;
        String saida = fone.replace("(", "");
        saida = saida.replace(")", "");
        saida = saida.replace("-", "");
        saida = saida.replace(" ", "");
        // The parse round trip drops leading zeros: "(011) 3333-4444" becomes "01133334444" and
        // then "1133334444". Text that still holds other characters, or exceeds the long range, is
        // returned only stripped.
        if (isNumeric(saida)) {
            aux = Long.parseLong(saida);
            saida = String.valueOf(aux);
        }
        return saida;
    }

    public boolean isNumeric(String valor) {
        // A null value also lands in the catch, since Long.parseLong throws NumberFormatException
        // for it, so null gives false.
        try {
            Long.parseLong(valor);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void CentralizarDialog(JDialog pTela) {
        Dimension tela = Toolkit.getDefaultToolkit().getScreenSize();
        pTela.setLocation((tela.width - pTela.getSize().width) / 2, (tela.height - pTela.getSize().height) / 2);
    }

    public void delay_s(int pTempo) {
        delay_ms(pTempo * 1000);
    }

    public void delay_ms(int pTempo) {
        try {
            // Any exception, including interruption or a negative duration, is caught, so the
            // method simply returns, possibly before the full wait.
            Thread.sleep(pTempo);
        } catch (Exception ex) {
            // nada a fazer
        }
    }

    /**
     * Expects "date time" separated by one space. Returns "D" for a bad date, "H" for a bad or
     * missing time, and "" when both pass.
     */
    public String verificaDataHora(String DataHora) {
        String[] DataeHora;

        // Splitting on one space means two spaces leave an empty second element, which fails
        // verificaHora and yields "H"; an empty input fails the date check and yields "D".
        DataeHora = DataHora.split(" ");
        if (!verificaData(DataeHora[0])) {
            return "D";
        }
        if (DataeHora.length < 2 || !verificaHora(DataeHora[1])) {
            return "H";
        }

        return "";
    }

    public static boolean verificaHora(String hora) {
        return verificaHora(hora, false);
    }

    public static boolean verificaHora(String hora, boolean ignorarValor) {
        int lhora, minuto, segundo;

        // Only positions 0-1, 3-4 and, for exactly eight characters, 6-7 are parsed; separators
        // are not examined. A four-character value such as "1230" makes substring(3, 5) throw,
        // which the catch turns into false. With ignorarValor true only the digits must parse, so
        // "25:70" passes.
        if (hora.length() >= 4 && hora.length() <= 8) {
            try {
                lhora = Integer.valueOf(hora.substring(0, 2));
                if (lhora > 23 && !ignorarValor) {
                    return false;
                }
                minuto = Integer.valueOf(hora.substring(3, 5));
                if (minuto > 59 && !ignorarValor) {
                    return false;
                }
                if (hora.length() == 8) {
                    segundo = Integer.valueOf(hora.substring(6, 8));
                    if (segundo > 59 && !ignorarValor) {
                        return false;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public String HoraAtual() {
        Date agora = new Date();
        SimpleDateFormat formata = new SimpleDateFormat(this.hora);
        return formata.format(agora);
    }

    public String HoraAtualFormatada() {
        Date agora = new Date();
        SimpleDateFormat formata = new SimpleDateFormat(this.horaFormatada);
        return formata.format(agora);
    }

    public String TempoDecorridoFormatado(long tempo) {
        // Elapsed milliseconds are truncated to whole seconds and shown as HH:MM:SS by
        // msecsToHora.
        return msecsToHora(tempo);
    }

    public String getAgora() {
        Date agora = new Date();
        SimpleDateFormat formata = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return formata.format(agora);
    }

    public String getAgoraNomeArquivo() {
        Date agora = new Date();
        // No slashes or colons appear in this pattern, so the result can be embedded in a file
        // name.
        SimpleDateFormat formata = new SimpleDateFormat("ddMMyyyy_HHmmss");
        return formata.format(agora);
    }

    public String DataAtual() {
        Date agora = new Date();
        SimpleDateFormat formata = new SimpleDateFormat(this.data);
        return formata.format(agora);
    }

    public String DataAtualFormatada() {
        Date agora = new Date();
        SimpleDateFormat formata = new SimpleDateFormat(this.dataFormatada);
        return formata.format(agora);
    }

    /**
     * Writes ddMMyyyy without separators, e.g. 05032021, not the slashed form.
     */
    public String getDataFormatada(Date valor) {
        SimpleDateFormat formata = new SimpleDateFormat(this.data);
        return formata.format(valor);
    }

    public String dataAdiciona(String pdata, int adicionar) {
        // Input is yyyyMMdd (as LimpaStrData produces), but the result is ddMMyyyy: "20210228"
        // plus 1 day gives "01032021", since add rolls over months and years. A negative value
        // moves backwards.
        int dia = Integer.parseInt(pdata.substring(6, 8));
        int mes = Integer.parseInt(pdata.substring(4, 6));
        int ano = Integer.parseInt(pdata.substring(0, 4));

        // mes do Calendar comeca em zero
        Calendar date = new GregorianCalendar(ano, mes - 1, dia);
        date.add(Calendar.DATE, adicionar);

        SimpleDateFormat formata = new SimpleDateFormat(this.data);
        return formata.format(date.getTime());
    }

    public int horaDiferenca(String phora, String phora2) {
        int dif = 0;
        // Result is phora minus phora2 in seconds, with no wrap at midnight: "10:30:15" and
        // "09:45:00" give (60 - 15) minutes = 45, times 60 = 2700, plus 15 = 2715; an earlier
        // phora gives a negative number.
        int hora = Integer.parseInt(phora.substring(0, 2));
        int minuto = Integer.parseInt(phora.substring(3, 5));
        int segundo = 0;
        if (phora.length() == 8) {
            segundo = Integer.parseInt(phora.substring(6, 8));
        }

        int hora2 = Integer.parseInt(phora2.substring(0, 2));
        int minuto2 = Integer.parseInt(phora2.substring(3, 5));
        int segundo2 = 0;
        if (phora2.length() == 8) {
            segundo2 = Integer.parseInt(phora2.substring(6, 8));
        }

        //horas para minutos
        dif = ((hora - hora2) * 60);
        dif += (minuto - minuto2);
        //minutos para segundos
        dif *= 60;
        dif += (segundo - segundo2);
        return dif;
    }

    public String LimpaStrData(String pdata) {
        String saida;
        pdata = pdata.replace("/", "");
        // After removing slashes, "25/12/2021" becomes "25122021" and is reordered to "20211225",
        // the yyyyMMdd shape the day-arithmetic methods read.
        saida = pdata.substring(4, 8) + pdata.substring(2, 4) + pdata.substring(0, 2);
        return saida;
    }

    public String subtraiDatas(clsAvisoOnline atual, clsAvisoOnline anterior) {
        String retorno = "";
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        long difference;
        long milliseconds1;
        long milliseconds2;
        // Any all-zero placeholder in either record skips the arithmetic and returns "00:00",
        // which has only two fields unlike the HH:MM:SS result. Data must be dd/MM/yyyy and Hora
        // exactly HH:mm:ss, or substring throws.
        if (!"00/00/0000".equals(atual.Data) && !"00:00:00".equals(atual.Hora) && !"00/00/0000".equals(anterior.Data) && !"00:00:00".equals(anterior.Hora)) {
            // Calendar months count from 0, so the month from dd/MM/yyyy is taken down by one.
            calendar1.set(Integer.parseInt(anterior.Data.substring(6, 10)), Integer.parseInt(anterior.Data.substring(3, 5)) - 1, Integer.parseInt(anterior.Data.substring(0, 2)), Integer.parseInt(anterior.Hora.substring(0, 2)), Integer.parseInt(anterior.Hora.substring(3, 5)), Integer.parseInt(anterior.Hora.substring(6, 8)));
            calendar2.set(Integer.parseInt(atual.Data.substring(6, 10)), Integer.parseInt(atual.Data.substring(3, 5)) - 1, Integer.parseInt(atual.Data.substring(0, 2)), Integer.parseInt(atual.Hora.substring(0, 2)), Integer.parseInt(atual.Hora.substring(3, 5)), Integer.parseInt(atual.Hora.substring(6, 8)));

            milliseconds1 = calendar1.getTimeInMillis();
            milliseconds2 = calendar2.getTimeInMillis();
            // The interval runs from anterior to atual, then msecsToHora renders it.
            difference = milliseconds2 - milliseconds1;

            retorno = msecsToHora(difference);
        } else {
            retorno = "00:00";
        }
        return retorno;
    }

    public String subtraiSegundos(clsAvisoOnline atual, int segundos) {
        String retorno = "";
        long milisecs_referencia = 0;
        long diff;
        // Only the time of day is used; Data is checked just for the placeholder. Example: Hora
        // "10:00:00" and 90 seconds give 36000000 - 90000 = 35910000 ms, shown as "09:58:30".
        if (!"00/00/0000".equals(atual.Data) && !"00:00:00".equals(atual.Hora) && (segundos != 0)) {
            milisecs_referencia = (Integer.parseInt(atual.Hora.substring(0, 2)) * 60 * 60 * 1000) + (Integer.parseInt(atual.Hora.substring(3, 5)) * 60 * 1000) + (Integer.parseInt(atual.Hora.substring(6, 8)) * 1000);
            diff = milisecs_referencia - (segundos * 1000);

            retorno = msecsToHora(diff);
        } else {
            retorno = "00:00";
        }
        return retorno;
    }

    private String msecsToHora(long timeMillis) {
        // Example: 3725000 ms is 3725 s, giving seconds 5, minutes 2, hours 1, so "01:02:05".
        // Hours are not capped at 24, so 100 hours prints "100".
        long time = timeMillis / 1000;
        String seconds = Integer.toString((int) (time % 60));
        String minutes = Integer.toString((int) ((time % 3600) / 60));
        String hours = Integer.toString((int) (time / 3600));
        // One padding pass already makes single digits two characters long; the second pass leaves
        // them unchanged.
        for (int i = 0; i < 2; i++) {
            if (seconds.length() < 2) {
                seconds = "0" + seconds;
            }
            if (minutes.length() < 2) {
                minutes = "0" + minutes;
            }
            if (hours.length() < 2) {
                hours = "0" + hours;
            }
        }
        return hours + ":" + minutes + ":" + seconds;
    }

    public int dataDiferenca(String pdata, String pdata2) {
        int dia = Integer.parseInt(pdata.substring(6, 8));
        int mes = Integer.parseInt(pdata.substring(4, 6));
        int ano = Integer.parseInt(pdata.substring(0, 4));
        // Inputs are yyyyMMdd; the Date constructor takes years since 1900 and zero-based months.
        Date dataLow = new Date(ano - 1900, mes - 1, dia);

        dia = Integer.parseInt(pdata2.substring(6, 8));
        mes = Integer.parseInt(pdata2.substring(4, 6));
        ano = Integer.parseInt(pdata2.substring(0, 4));
        Date dataHigh = new Date(ano - 1900, mes - 1, dia);

        GregorianCalendar startTime = new GregorianCalendar();
        GregorianCalendar endTime = new GregorianCalendar();

        GregorianCalendar curTime = new GregorianCalendar();
        GregorianCalendar baseTime = new GregorianCalendar();

        startTime.setTime(dataLow);
        endTime.setTime(dataHigh);

        int dif_multiplier = 1;

        // Verifica a ordem de inicio das datas
        if (dataLow.compareTo(dataHigh) < 0) {
            baseTime.setTime(dataHigh);
            curTime.setTime(dataLow);
            dif_multiplier = 1;
        } else {
            baseTime.setTime(dataLow);
            curTime.setTime(dataHigh);
            dif_multiplier = -1;
        }

        int result_years = 0;
        int result_months = 0;
        int result_days = 0;

        // Para cada mes e ano, vai de mes em mes pegar o ultimo dia acumulando 
        // no total de dias. Ja leva em consideracao ano bissexto
        while (curTime.get(GregorianCalendar.YEAR)
                < baseTime.get(GregorianCalendar.YEAR)
                || curTime.get(GregorianCalendar.MONTH)
                < baseTime.get(GregorianCalendar.MONTH)) {

            int max_day = curTime.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
            result_months += max_day;
            curTime.add(GregorianCalendar.MONTH, 1);

        }

        // Marca que é um resultado negativo ou positivo
        result_months = result_months * dif_multiplier;

        // Retira a diferenca de dias do total dos meses
        result_days += endTime.get(GregorianCalendar.DAY_OF_MONTH) - startTime.get(GregorianCalendar.DAY_OF_MONTH);

        // result_years is never changed, so the value is the signed number of days from pdata to
        // pdata2.
        return result_years + result_months + result_days;

    }

    /**
     * Today shifted by adicionar days, as ddMMyyyy; a negative value gives a past date.
     */
    public String DataAtual(int adicionar) {
        Calendar date = GregorianCalendar.getInstance();
        date.add(Calendar.DATE, adicionar);
        SimpleDateFormat formata = new SimpleDateFormat(this.data);
        return formata.format(date.getTime());
    }

    public static boolean verificaData(String texto) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // Non-lenient parsing rejects impossible dates such as 31/02/2021; parse reads from the
        // start, so characters after a valid date are not checked.
        sdf.setLenient(false);

        try {
            sdf.parse(texto);
        } catch (ParseException ex) {
            return false;
        }

        return true;
    }

    public static String getDataFormat(Date valor) {
        // hh is the 1-12 clock hour and no AM/PM marker is written, so 15:00 prints as 03.
        SimpleDateFormat formata = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
        return formata.format(valor);
    }

    public String getSO() {
        return (System.getProperty("os.name"));
    }

    public String getPath() {
        // user.dir is the directory the JVM was started from.
        return (System.getProperty("user.dir"));
    }

    public void FormataNumeroTelefone(clsAvisoOnline aOnline, String numero, String ddd_config) {
        String retorno = "";

        if ((numero != null) && (!numero.equals(""))) {
            // Only the trimmed literal "00000000" is kept as-is with DDD "00"; other inputs are
            // used untrimmed, and null or empty leaves aOnline unchanged.
            if (numero.trim().equals("00000000")) {
                aOnline.Numero = numero.trim();
                aOnline.DDD = "00";
                return;
            }

            //Tirar os zeros iniciais
            while (numero.startsWith("0")) {
                numero = numero.substring(1, numero.length());
            }

            //completo com 9 dig
            switch (numero.length()) {
                // Nine digits starting with 9 are kept; otherwise the first digit is dropped, e.g.
                // "312345678" becomes "12345678".
                case 9:
                    if (numero.substring(0, 1).equals("9")) {
                        aOnline.Numero = numero;
                    } else {
                        aOnline.Numero = numero.substring(1, numero.length());
                    }
                    aOnline.DDD = ddd_config;
                    break;
                // Ten or eleven digits start with the DDD: "11987654321" gives DDD "11" and Numero
                // "987654321".
                case 10:
                case 11:
                    aOnline.Numero = numero.substring(2, numero.length());
                    aOnline.DDD = numero.substring(0, 2);
                    break;
                // Twelve or thirteen digits: the first two are skipped and the next two are the
                // DDD, so "5511987654321" gives DDD "11" and Numero "987654321".
                case 12:
                case 13:
                    aOnline.Numero = numero.substring(4, numero.length());
                    aOnline.DDD = numero.substring(2, 4);
                    break;
                default:
                    aOnline.Numero = numero;
                    aOnline.DDD = ddd_config;
                    break;
            }
        }
    }

    public boolean naListaExclusao(String numero) {
        // Matches on the raw prefix, so a number whose leading zero was removed, as
        // FormataNumeroTelefone does, no longer matches "0800".
        if (numero.startsWith("0800")) {
            return true;
        }

        if (numero.startsWith("4004")) {
            return true;
        }

        return false;
    }

    public String extractNumber(String stringIcBox) {
        // The first "E" takes precedence over any "S", so "12S34E" yields "12S34"; with neither
        // letter the result is "".
        int pos = stringIcBox.indexOf("E");
        String numero = "";

        if (pos == -1) {
            pos = stringIcBox.indexOf("S");
            if (pos == -1) {
                return "";
            }

        }

        numero = stringIcBox.substring(0, pos);
        return numero;
    }

    public String RunCmd(String cmd) {
        Process resp = null;

        try {
            // The single string is split on whitespace and run directly, not through a shell. On
            // failure the exception message is returned in place of output.
            resp = Runtime.getRuntime().exec(cmd);

        } catch (Exception e) {
            System.err.println("Util.RunCmd.Error: " + e.getMessage());
            return e.getMessage();
        }

        try {
            // After a 100 ms pause only the bytes already buffered are read in one call; output
            // written later, and anything on the error stream, is not returned.
            delay_ms(100);
            if (resp.getInputStream().available() <= 0) {
                return "";
            } else {
                byte data[] = new byte[resp.getInputStream().available()];
                resp.getInputStream().read(data);
                return new String(data);
            }

        } catch (Exception e) {
            System.err.println("Util.RunCmd.Process: " + e.getMessage());
        }
        return "";

    }

}
