/*
 * Holds the program's settings in memory and stores them as a text file named obterel.db in the
 * directory returned by clsUtil.getPath. The constructor sets defaults and then calls Abrir, which
 * replaces them with values parsed from the file unless the file text is empty. Salvar writes
 * every field as a "key = value" line ending in CRLF through setCampo, hands the text to
 * ManipulaArquivo to write, and then has it check the recording directories. The strSaida buffer
 * is shared: Abrir keeps the loaded text in it, and Salvar clears and rebuilds it.
 */
package util;

import java.io.File;

import org.apache.log4j.Logger;

public class clsConfig
{
	private String strSaida;	
	private clsUtil util; 
	private ManipulaArquivo dbArquivo;
	/**
	 * File name the constructor joins to clsUtil.getPath() with the platform separator to locate
	 * the settings file.
	 */
	private static final String strSoftCall = "obterel.db";
	final Logger logger = Logger.getLogger(clsICConcept.class);
	private String strPortaSerial, strDDD, strOperadora, strLinhaExterna;
	
	private boolean eventoIdentificado;
	private boolean eventoAtendido;
	private boolean eventoEncerrado;
	private boolean capturaClipboard;
	private boolean habilitaPainelGravacao;
	private boolean habilitaGravacao;
	private boolean gravaEntranteAuto;
	private boolean gravaSainteAuto;
	private boolean habilitaCopiaNroIdentificado;
	private boolean habilitaCopiaDDDIdentificado;
	/**
	 * Kept as text and stored or loaded verbatim, with no numeric check in this class.
	 */
	private String minDigitosCaptura;
	private String maxDigitosCaptura;
	private String caminhoGravacao;
	/**
	 * Also text, default "1", stored and loaded verbatim.
	 */
	private String tamanhoEvento;
	private boolean modalEvento;
	private boolean habilitaWeb;
	private String urlGET;
	private String pathNavegador;
	/**
	 * Public flag stored as "T" or "F"; Abrir sets it true only when the stored value is exactly
	 * "T".
	 */
	public boolean Online = true;
	
	public boolean isHabilitaWeb() {
		return habilitaWeb;
	}
	public void setHabilitaWeb(boolean habilitaWeb) {
		this.habilitaWeb = habilitaWeb;
	}
	public String getUrlGET() {
		return urlGET;
	}
	public void setUrlGET(String urlGET) {
		this.urlGET = urlGET;
	}
	public String getPathNavegador() {
		return pathNavegador;
	}
	public void setPathNavegador(String pathNavegador) {
		this.pathNavegador = pathNavegador;
	}
	public String getTamanhoEvento() {
		return tamanhoEvento;
	}
	public void setTamanhoEvento(String arg) {
		this.tamanhoEvento = arg;
	}
	public boolean isModalEvento() {
		return modalEvento;
	}
	public void setModalEvento(boolean arg) {
		this.modalEvento = arg;
	}
	public boolean isHabilitaCopiaNroIdentificado() {
		return habilitaCopiaNroIdentificado;
	}
	public void setHabilitaCopiaNroIdentificado(boolean arg) {
		this.habilitaCopiaNroIdentificado = arg;
	}
	public boolean isHabilitaCopiaDDDIdentificado() {
		return habilitaCopiaDDDIdentificado;
	}
	public void setHabilitaCopiaDDDIdentificado(boolean arg) {
		this.habilitaCopiaDDDIdentificado = arg;
	}
	public boolean isHabilitaPainelGravacao() {
		return habilitaPainelGravacao;
	}
	public void setHabilitaPainelGravacao(boolean habilitaPainelGravacao) {
		this.habilitaPainelGravacao = habilitaPainelGravacao;
	}
	public String getMaxDigitosCaptura() {
		return maxDigitosCaptura;
	}
	public void setMaxDigitosCaptura(String maxDigitosCaptura) {
		this.maxDigitosCaptura = maxDigitosCaptura;
	}
	public String getMinDigitosCaptura() {
		return minDigitosCaptura;
	}
	public void setMinDigitosCaptura(String minDigitosCaptura) {
		this.minDigitosCaptura = minDigitosCaptura;
	}
	public String getStrLinhaExterna() {
		return strLinhaExterna;
	}
	public void setStrLinhaExterna(String strLinhaExterna) {
		this.strLinhaExterna = strLinhaExterna;
	}
	public String getStrOperadora() {
		return strOperadora;
	}
	public void setStrOperadora(String strOperadora) {
		this.strOperadora = strOperadora;
	}
	public String getCaminhoGravacao() {
		return caminhoGravacao;
	}
	public void setCaminhoGravacao(String caminhoGravacao) {
		this.caminhoGravacao = caminhoGravacao;
	}
	public boolean isGravaEntranteAuto() {
		return gravaEntranteAuto;
	}
	public void setGravaEntranteAuto(boolean gravaEntrante) {
		this.gravaEntranteAuto = gravaEntrante;
	}
	public boolean isGravaSainteAuto() {
		return gravaSainteAuto;
	}
	public void setGravaSainteAuto(boolean gravaSainte) {
		this.gravaSainteAuto = gravaSainte;
	}
	
	public boolean isHabilitaGravacao() {
		return habilitaGravacao;
	}
	public void setHabilitaGravacao(boolean habilitaGravacao) {
		this.habilitaGravacao = habilitaGravacao;
	}
	/**
	 * Gives "" instead of null, since setstrDDD accepts any value including null.
	 */
	public String getstrDDD() 
	{
		if(strDDD != null)
		{
			return strDDD;
		}else
		{
			return "";
		}
	}
	public boolean isCapturaClipboard() {
		return capturaClipboard;
	}
	public void setCapturaClipboard(boolean capturaClipboard) {
		this.capturaClipboard = capturaClipboard;
	}
	public void setstrDDD(String arg) {
		strDDD = arg;
	}
	public String getstrPortaSerial() {
		return strPortaSerial;
	}
	public void setstrPortaSerial(String arg) {
		this.strPortaSerial = arg;
	}
	public void setEventoIdentificado(boolean arg)
	{
		this.eventoIdentificado = arg;
	}
	public boolean isEventoIdentificado()
	{
		return eventoIdentificado;
	}
	public void setEventoAtendido(boolean arg)
	{
		this.eventoAtendido = arg;
	}
	public boolean isEventoAtendido()
	{
		return eventoAtendido;
	}
	public void setEventoEncerrado(boolean arg)
	{
		this.eventoEncerrado = arg;
	}
	public boolean isEventoEncerrado()
	{
		return eventoEncerrado;
	}
	/**
	 * The defaults below last only while the file text is empty; once the file has content, Abrir
	 * overwrites every field, so a key missing from the file gives "" for text and false for flags
	 * (DDD becomes "" rather than "11").
	 */
	public clsConfig()
	{
		this.strPortaSerial = "";
		this.strDDD = "11";
		this.strOperadora = "";
		this.strLinhaExterna = "";
		this.eventoIdentificado = true;
		this.eventoAtendido = false;
		this.eventoEncerrado = false;
	    this.capturaClipboard = false;
	    this.minDigitosCaptura = "";
	    this.maxDigitosCaptura = "";
	    this.habilitaPainelGravacao = false;
	    this.habilitaGravacao = false;
	    this.gravaEntranteAuto = false;
	    this.gravaSainteAuto = false;
	    this.caminhoGravacao = ".";
	    this.habilitaCopiaNroIdentificado = false;
	    this.habilitaCopiaDDDIdentificado = false;
	    this.tamanhoEvento = "1";
	    this.modalEvento = false;
	    this.habilitaWeb = false;
	    this.urlGET = "";
	    this.pathNavegador = "";
		util = new clsUtil(); 
		String path = util.getPath() + File.separator + strSoftCall;		
	    logger.info("Abrindo arquivo de configuracao em "  + path);			    
		System.out.println(path);
		dbArquivo = new ManipulaArquivo();
		dbArquivo.setNomeArquivo(path);		
		// Abrir uses both dbArquivo and util, so it has to run after they are set.
		Abrir();
		logger.info("Fim leitura do arquivo de configuracao em "  + path);
   }
	
	/**
	 * Returns true only when building the text, writing it and the directory check all finish
	 * without an exception; any exception is logged and gives false.
	 */
	public boolean Salvar() 
	{
		boolean retorno = false;
		// Clear the buffer first, because it still holds the text read by Abrir or a previous save
		// and setCampo only appends to it.
		strSaida = "";
			
		try{
			setCampo("Serial", this.strPortaSerial);
			setCampo("DDD", this.strDDD);		
			setCampo("Operadora", this.strOperadora);
			setCampo("LinhaExterna", this.strLinhaExterna);
			setCampo("Online",this.Online ? "T" : "F");
			// TC is always written as 2, whatever value Abrir read.
			setCampo("TC","2");
			setCampo("EventoIdentificado",Boolean.toString(this.eventoIdentificado));
			setCampo("EventoAtendido",Boolean.toString(this.eventoAtendido));
			setCampo("EventoEncerrado",Boolean.toString(this.eventoEncerrado));
			setCampo("CapturaClipboard",Boolean.toString(this.capturaClipboard));
			setCampo("MinDigitosCaptura",this.minDigitosCaptura);
			setCampo("MaxDigitosCaptura",this.maxDigitosCaptura);
			setCampo("HabilitaGravacao",Boolean.toString(this.habilitaGravacao));
			setCampo("HabilitaPainelGravacao",Boolean.toString(this.habilitaPainelGravacao));
			setCampo("GravaEntranteAuto",Boolean.toString(this.gravaEntranteAuto));
			setCampo("GravaSainteAuto",Boolean.toString(this.gravaSainteAuto));
			setCampo("CaminhoGravacao",this.caminhoGravacao);
			setCampo("HabilitaCopiaNroIdentificado",Boolean.toString(this.habilitaCopiaNroIdentificado));
			setCampo("HabilitaCopiaDDDIdentificado",Boolean.toString(this.habilitaCopiaDDDIdentificado));
			setCampo("TamanhoEvento",this.tamanhoEvento);
			setCampo("ModalEvento",Boolean.toString(this.modalEvento));
			setCampo("HabilitaWeb",Boolean.toString(this.habilitaWeb));
			setCampo("URL",this.urlGET);
			setCampo("PathNavegador",this.pathNavegador);
			
			this.dbArquivo.setTexto(strSaida);
			this.dbArquivo.SalvarArquivo();
			// Runs after SalvarArquivo, so an exception here makes Salvar return false even though
			// SalvarArquivo already ran; the boolean result is discarded.
			this.checkGravacaoDir();
			retorno = true;
		}catch (Exception e) {
			logger.error("erro gravar arquivo de configuracao",e);
			retorno = false;
		}
		return retorno;
	}
	
	/**
	 * Delegates to ManipulaArquivo.checkWorkDirs, passing this configuration, and returns its
	 * result.
	 */
	public boolean checkGravacaoDir()
	{
		return this.dbArquivo.checkWorkDirs(this);
	
	}

	/**
	 * Reads the whole file into strSaida and looks each key up with getCampo; flags go through
	 * Boolean.parseBoolean, so anything but "true" (any case), including the "" of a missing key,
	 * yields false.
	 */
	public void Abrir() 
	{		
		int TC = 0;
		String strTemp = "";
		this.dbArquivo.AbreArquivo();
		this.strSaida = this.dbArquivo.getTexto();
		// empty file: keep the default values
		if("".equals(strSaida))
			return;
		this.Online=false;
		this.strPortaSerial = getCampo("Serial",strSaida);
		this.strDDD = getCampo("DDD",strSaida);
		strTemp = getCampo("Online",strSaida);
		this.Online = strTemp.equals("T");
		strTemp = getCampo("TC",strSaida);
		this.strOperadora = getCampo("Operadora",strSaida);
		this.strLinhaExterna = getCampo("LinhaExterna",strSaida);
		
		// Parse only when clsUtil.isNumeric accepts the text; otherwise TC stays 0.
		if(util.isNumeric(strTemp)) 
			TC = Integer.parseInt(strTemp);
		
		this.setEventoIdentificado(Boolean.parseBoolean(getCampo("EventoIdentificado",strSaida)));
		this.setEventoAtendido(Boolean.parseBoolean(getCampo("EventoAtendido",strSaida)));
		this.setEventoEncerrado(Boolean.parseBoolean(getCampo("EventoEncerrado",strSaida)));
		this.setCapturaClipboard(Boolean.parseBoolean(getCampo("CapturaClipboard",strSaida)));
		this.setMinDigitosCaptura(getCampo("MinDigitosCaptura",strSaida));
		this.setMaxDigitosCaptura(getCampo("MaxDigitosCaptura",strSaida));
		this.setHabilitaPainelGravacao(Boolean.parseBoolean(getCampo("HabilitaPainelGravacao",strSaida)));
		this.setHabilitaGravacao(Boolean.parseBoolean(getCampo("HabilitaGravacao",strSaida)));
		this.setGravaEntranteAuto(Boolean.parseBoolean(getCampo("GravaEntranteAuto",strSaida)));
		this.setGravaSainteAuto( Boolean.parseBoolean(getCampo("GravaSainteAuto",strSaida)));
		this.setCaminhoGravacao(getCampo("CaminhoGravacao",strSaida));
		this.setHabilitaCopiaNroIdentificado(Boolean.parseBoolean(getCampo("HabilitaCopiaNroIdentificado",strSaida)));
		this.setHabilitaCopiaDDDIdentificado(Boolean.parseBoolean(getCampo("HabilitaCopiaDDDIdentificado",strSaida)));
		this.setTamanhoEvento(getCampo("TamanhoEvento",strSaida));
		this.setModalEvento( Boolean.parseBoolean(getCampo("ModalEvento",strSaida)));
		this.setHabilitaWeb( Boolean.parseBoolean(getCampo("HabilitaWeb",strSaida)));
		this.setUrlGET(getCampo("URL",strSaida));
		this.setPathNavegador(getCampo("PathNavegador",strSaida));
	}	
	/**
	 * Appends one "key = value" line ending in CRLF; a null value is written as the text "null" by
	 * string concatenation.
	 */
	private void setCampo(String campo, String valor)
	{
		strSaida = strSaida + campo + " = " +  valor +"\r\n";
	}
	/**
	 * Worked example: buffer "DDD = 11\r\n" and campo "DDD" give pos 0, posF 8, then pos 6, so the
	 * result is substring(6, 8) = "11".
	 */
	private String getCampo(String campo, String buffer)
	{
		try
		{
			// First occurrence anywhere in the buffer, so a key is matched as a substring, not as
			// a whole line.
			int pos =  buffer.indexOf(campo);
			// End of the value is the first CRLF at or after the match, turned back into an index
			// in the full buffer.
			int posF = pos + buffer.substring(pos).indexOf("\r\n");
			// skip the " = " separator after the key
			pos += campo.length() + 3;
			return buffer.substring(pos,posF);
		}catch(Exception e)
		{
			// A missing key makes pos -1 and substring(-1) throws; a last line without CRLF makes
			// posF fall before the value start and substring throws as well; both cases are logged
			// and yield "".
			logger.error("Erro ao ler propriedade :" + campo + " verifique se existe no arquivo de configuracao",e);
			return "";
		}
	}
	/**
	 * Returns the text between the first occurrence of ini and the first occurrence of fim after
	 * it; with no catch here, a missing ini or fim throws StringIndexOutOfBoundsException to the
	 * caller.
	 */
	private String getIntervalo(String ini, String fim, String buffer)
	{
		int pos =  buffer.indexOf(ini);		
		int posF = pos + buffer.substring(pos).indexOf(fim);		
		pos+= ini.length() ;
		return buffer.substring(pos,posF);
	}
}
